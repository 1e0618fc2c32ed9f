/*
 * Keeps named configuration as records in a MongoDB collection. Each save inserts a new document
 * holding the name, the current time and the inherited string form. Construction reads back one
 * document for that name, taken after sorting on _gen_time.
 */
package com.lornelor.model.mongodb;

import com.lornelor.util.XMLProperties;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.io.Serializable;
import java.util.Date;

import org.bson.Document;

public class MongoDBConfig extends XMLProperties implements Serializable
{
	public static final long serialVersionUID = 1L;
    public static final String FIELD_NAME_CONFIG_DATA = "data";
	
	private String		m_configName;
	private MongoCollection<Document> m_collection;
	
	public MongoDBConfig(String configName, MongoCollection<Document> mongoCollection)
	{
		if ( !load(configName, mongoCollection) )
		{
		}
	}
	
	private boolean load(String configName, MongoCollection<Document> mongoCollection)
	{
		FindIterable<Document> cursor;
		Document doc;
		String s;
		Document query = new Document("_name", configName);
		// Because of limit(1), only one of the documents saved under this name is read; which one
		// depends on the sort that MapperUtil.getSort builds for _gen_time with the false flag.
		cursor = mongoCollection.find(query).sort(MapperUtil.getSort("_gen_time", false)).limit(1);
		
		// Name and collection are stored even when no document exists, so a later save writes
		// under the same name.
		m_configName = configName;
		m_collection = mongoCollection;
		if ((doc = (Document) cursor.first()) != null)
		{
            s = (String)doc.get(FIELD_NAME_CONFIG_DATA);
            // A missing or empty data field leaves the inherited state unchanged and still counts
            // as success; only a false from the UTF-8 load overload returns false.
            if (s != null && s.length() > 0) 
            {
            	if ( !load(s, "UTF-8") ) return false;
            }
		}
		return true;
	}
	
	@Override
	public boolean save()
	{
		Date date = new Date();
		Document data = new Document();
				
		data.put("_gen_time", date);
		data.put("_name", m_configName);
		data.put(FIELD_NAME_CONFIG_DATA, super.toString());
		
		try
		{
			// insertOne adds a fresh document on every save, so earlier saves remain in the
			// collection beside the newest one.
			m_collection.insertOne(data);
			return true;
		}
		catch(Exception e)
		{
			log.error("保存配置数据失败：{} {}", e.getClass().getSimpleName(), e.getMessage());
			return false;
		}
	}
}
