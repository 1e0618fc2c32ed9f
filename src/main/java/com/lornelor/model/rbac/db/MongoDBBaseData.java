/*
 * Wraps one MongoDB document of the collection a subclass names through getTableName, either
 * loading it by ID in the constructor or starting from a new empty Document. Edits through put and
 * removeField set the change flag. save then replaces the stored document if it was loaded, or
 * inserts it through create, which stamps the _id and the creation and modification times. delete
 * first copies the stored document into the collection named with the "_DEL" suffix, and removes
 * it only when that copy step succeeds. Database handles are fetched lazily, and instances with
 * the same provider and a positive m_tranId share one handle through a static registry.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.b2c.util.IntHashMap;
import com.lornelor.model.ModelException;
import com.lornelor.model.mongodb.MapperUtil;
import com.lornelor.model.mongodb.MongoDBManager;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础数据库数据访问对象的内部处理类。<BR>
 * 提供自动处理默认数据库、事务、集合、文档。<BR>
 * 子类需要定义受管理的集合名称。
 */
public abstract class MongoDBBaseData implements Serializable {
	private static Logger log = LoggerFactory.getLogger(
			"com.lornelor.model.rbac.db.MongoDBBaseData");
	public static final long serialVersionUID = 1L;
	/**
	 * 创建时间字段名称
	 */
	public static final String FIELD_NAME_GEN_TIME = "_gen_time";
	/**
	 * 最后修改时间字段名称
	 */
	public static final String FIELD_NAME_MOD_TIME = "_mod_time";
    /**
     * 默认数据库名称
     */
	public static String DEFAULT_DB_CLASS = "main";
	/**
	 * 删除数据表名称后缀
	 */
	private static final String BACKUP_COLLECTION_NAME_SUFFIX = "_DEL";
	//存放事务ID对应的数据库
	private static HashMap<String, IntHashMap> g_mapTranDB
								= new HashMap<String, IntHashMap>();
	/**
	 * 文档对应的表
	 */
	private transient MongoCollection<Document> m_collection;
	/**
	 * 数据库
	 */
	private transient MongoDatabase m_db;
	/**
	 * 事务ID
	 */
	protected int m_tranId;
	/**
	 * 文档ID
	 */
	protected Object m_id;
	/**
	 * 文档
	 */
	private Document m_data;
	/**
	 * 是否已加载文档
	 */
	private boolean m_isLoad;
	/**
	 * 是否已修改文档
	 */
	protected boolean m_isChange;
	/**
	 * 产生的异常信息
	 */
	protected String m_errorMessage;
	/**
	 * 提供者的名称
	 */
	private String m_providerName;
	/**
	 * 获得管理对象受管理的集合名称。
	 * @return 集合名称
	 */
	protected abstract String getTableName();

	/**
	 * 初始化数据访问对象。<BR>
	 * 指定集合，如果id不为null，从集合中加载文档。
	 * @param strProviderName 提供者名称
	 */
	public MongoDBBaseData(String strProviderName, Object objID) {
		// A null or blank provider name, checked after trimming, becomes "defaultProvider".
		// Otherwise the trimmed value is kept.
		if((strProviderName == null) || ((strProviderName = strProviderName.trim()).length() <= 0)){
			strProviderName = "defaultProvider";
		}
		m_providerName = strProviderName;
		
		m_isChange = false;
		// With a non-null objID, getTableName runs here through loadFromDB before subclass
		// constructors assign their fields, so it must not depend on them.
		if(objID != null){
			if(objID instanceof UUID){
				// On a miss m_id stays null, so a later save inserts under a fresh random ID, not
				// the requested one.
				if(loadFromDB((UUID) objID) == false){
					m_isLoad = false;
					m_data = new Document();
					return;
				}
				m_id = (UUID) objID;
			}
			else if(objID instanceof ObjectId){
				if(loadFromDB((ObjectId) objID) == false){
					m_isLoad = false;
					m_data = new Document();
					return;
				}
				m_id = (ObjectId) objID;
			}
			else if(objID instanceof String){
				String strId = (String) objID;
				// A 36-character string is parsed as a UUID, and UUID.fromString throws
				// IllegalArgumentException if it is malformed. Any other string must be a valid
				// ObjectId hex string or it is treated as not found.
				if(strId.length() == 36){
					UUID uuidId = UUID.fromString(strId);
					if(loadFromDB(uuidId) == false){
						m_isLoad = false;
						m_data = new Document();
						return;
					}
					m_id = uuidId;
				}
				else{
					ObjectId objMongoDbId;
					if((ObjectId.isValid(strId) == false) || (loadFromDB(objMongoDbId = new ObjectId(strId)) == false)){
						m_isLoad = false;
						m_data = new Document();
						return;
					}
					m_id = objMongoDbId;
				}
			}
			else{
				// An ID of any other type records an error and leaves an unloaded empty document.
				m_errorMessage = "ID类型不合法：" + objID;
				m_isLoad = false;
				m_data = new Document();
				return;
			}
			m_isLoad = true;
		}
		else{
			m_isLoad = false;
			m_data = new Document();
		}
	}
	/**
	 * 获得数据提供者名称。
	 * @return 数据提供者名称
	 */
	protected final String getProviderName(){
		return m_providerName;
	}
	/**
	 * 获得文档对应的表。<BR>
	 * 首次调用会初始化文档对应的表。
	 * @return 文档对应的表
	 */
	protected final MongoCollection<Document> getCollection(){
		// An empty or null name returns null without caching anything, so the next call tries
		// again.
		if(m_collection == null){
			String strCollectionName = getTableName();
			if((strCollectionName == null) || (strCollectionName.length() == 0)){
				log.error("管理对象返回的集合名称为空！");
				return null;
			}
			
			m_collection = getDB().getCollection(strCollectionName);
		}
		return m_collection;
	}
	/**
	 * 获得数据库。<BR>
	 * 首次调用会初始化数据库。<BR>
	 * 如果设置了事务ID，则同一事务共享同一数据库。
	 * @return 数据库
	 */
	protected final MongoDatabase getDB(){
		if(m_db == null){
			// Without a positive transaction ID, each instance takes its own handle from
			// MongoDBManager.
			if(m_tranId > 0){
				String strProviderAndDClass = getProviderName() + '-' + DEFAULT_DB_CLASS;
				IntHashMap mapTranIdToDb;
				
				// The first lookup also runs under the lock. The lookup is repeated inside the lock
				// so that two threads cannot register different handles for the same transaction.
				synchronized(g_mapTranDB){
				if(g_mapTranDB.containsKey(strProviderAndDClass)){
					mapTranIdToDb = g_mapTranDB.get(strProviderAndDClass);
					m_db = (MongoDatabase) mapTranIdToDb.get(m_tranId);
					if(m_db != null){
						return m_db;
					}
				}
				else{
					mapTranIdToDb = null;
				}
				}
				
				synchronized(g_mapTranDB){
					if(mapTranIdToDb != null){
						if((m_db = (MongoDatabase) mapTranIdToDb.get(m_tranId)) != null){
							return m_db;
						}
						// The provider already has a transaction map but this transaction has no
						// handle yet, so a new one is registered under it.
						m_db = MongoDBManager.getDB(getProviderName(), DEFAULT_DB_CLASS);
						mapTranIdToDb.put(m_tranId, m_db);
					}
					else{
						// This is the first transaction for this provider, so its map is created
						// with room for 1000 transactions before the handle is stored.
						m_db = MongoDBManager.getDB(getProviderName(), DEFAULT_DB_CLASS);
						mapTranIdToDb = new IntHashMap(1000);
						mapTranIdToDb.put(m_tranId, m_db);
						g_mapTranDB.put(strProviderAndDClass, mapTranIdToDb);
					}
				}
			}
			else{
				m_db = MongoDBManager.getDB(getProviderName(), DEFAULT_DB_CLASS);
			}
		}
		return m_db;
	}
	/**
	 * 备份数据。
	 * @param objID MongoDB对象
	 * @return 是否执行了备份，并不在乎数据表是否已存在对象
	 */
	protected final boolean backup(Object objID){
		FindIterable<Document> cur;
		
		// Reads the currently stored document by objID. If it no longer exists the result is
		// false, and delete then does nothing.
		if((cur = getCollection().find(MapperUtil.fillIDCondition(new BasicDBObject(), "_id", objID))) != null){
		
			Document objDbData = cur.first();
			if(objDbData != null){
				MongoCollection<Document> backupCollection;
				if((backupCollection = getDB().getCollection(getTableName() + "_DEL")) != null){
					try{
						backupCollection.insertOne(objDbData);
					}
					catch(Exception err){
						log.trace("插入备份数据异常：{} 数据：{}", err.getMessage(), objDbData);
					}
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 是否已加载文档。
	 * @return 是否已加载文档
	 */
	public final boolean isLoad(){
		return m_isLoad;
	}
	/**
	 * 从数据库加载文档。
	 * @return 是否已加载文档
	 */
	private boolean loadFromDB(Object objID) {
		// m_data is replaced only when a document is found. On a miss it is left untouched and the
		// constructor installs an empty one.
		if(objID != null){
			BasicDBObject objFilter = MapperUtil.fillIDCondition(new BasicDBObject(), "_id", objID);
			FindIterable<Document> cur = getCollection().find(objFilter);
			if(cur != null){
				Document objDbData = cur.first();
				if(objDbData != null){
					m_data = objDbData;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 创建文档。
	 */
	protected boolean create(){
		MongoCollection<Document> collection = getCollection();
		Date objNow = new Date();
		
		// A new document gets a random UUID string as its _id, and both time fields share one
		// timestamp.
		if(m_id == null){
			m_id = UUID.randomUUID().toString();
		}
		m_data.put("_id", m_id);
		m_data.put(MongoDBBaseData.FIELD_NAME_GEN_TIME, objNow);
		m_data.put(MongoDBBaseData.FIELD_NAME_MOD_TIME, objNow);

		try {
			collection.insertOne(m_data);
			
			m_isChange = false;
			m_isLoad = true;
			
			return true;
		} catch (Exception e) {
			m_errorMessage = String.format("创建数据失败！%s", e.getMessage());
			log.error("{} 数据：{}", m_errorMessage, m_data);
		}
		return false;
	}
	/**
	 * 将已删除文档备份到数据库并删除已加载文档。<BR>
	 * 异常事务ID，表示无事务
	 * @return 是否已删除
	 */
	public boolean delete() {
		// -1 stands for no transaction.
		return delete(-1);
	}
	/**
	 * 将已删除文档备份到数据库并删除已加载文档。
	 * @param nTranId 事务ID
	 * @return 是否已删除
	 */
	public boolean delete(int nTranId) {
		// This needs an ID, which is set only by a successful load or create, and a successful
		// backup. Otherwise it returns false and removes nothing.
		if((m_id != null) && backup(m_id)){
			m_errorMessage = null;
			BasicDBObject objFilter = new BasicDBObject();
			objFilter = MapperUtil.fillIDCondition(objFilter, "_id", m_id);
			DeleteResult result = getCollection().deleteOne(objFilter);
			if(result == null){
				throw new ModelException("MongoDB删除失败", ModelException.ErrorCode.ERR_DELETE);
			}
			// With isLoad now false, a later save would insert the document again through create
			// under the same m_id.
			m_isLoad = false;
			m_isChange = false;
			return true;
		}
		return false;
	}
	/**
	 * 获得对象ID。<BR>
	 * 对象ID是创建文档是生成的。
	 * @return 文档ID
	 */
	public final Object getObjectId(){
		// The ID is read from the document, not from m_id, so it is null on a new object until
		// create runs.
		return m_data.get("_id");
	}
	/**
	 * 根据字段名称获取指定数据。
	 * @param strKey 字段名称
	 * @return 字段值
	 */
	public Object getField(String strKey) {
		return m_data.get(strKey);
	}
	/**
	 * 根据字段获得数据内容列表。<BR>
	 * 如果数据类型为BasicDBList，直接返回；其他集合类型将复制到新的列表中返回；否则将其放入新的列表返回。
	 * @param strKey 字段名称
	 * @return 数据列表
	 */
	public List<Object> getValue(String strKey) {
		Object val = m_data.get(strKey);
		if(val != null){
			// A BasicDBList is returned as the stored instance, so edits to it change the document
			// without setting the change flag. Other collections are copied, a single value is
			// wrapped in a list, and a missing field gives an empty list.
			if(val instanceof BasicDBList){
				return (BasicDBList) val;
			}
			else if(val instanceof Collection){
				@SuppressWarnings("unchecked")
				Collection<Object> vals = (Collection<Object>) val;
				List<Object> results = new ArrayList<Object>(vals.size());
				results.addAll(vals);
				return results;
			}
			else{
				List<Object> results = new ArrayList<Object>(1);
				results.add(val);
				return results;
			}
		}
		return new ArrayList<Object>();
	}
	/**
	 * 设置文档的字段对应数据。
	 * @param strKey 字段名称
	 * @param objData 数据内容
	 */
	public void put(String strKey, Object objData){
		// The comparison is by reference. Putting the same instance skips the write, but the
		// document is still marked changed.
		if(m_data.get(strKey) != objData){
			m_data.put(strKey, objData);
		}
		m_isChange = true;
	}
	/**
	 * 删除文档的字段及对应数据。
	 * @param strKey 字段名称
	 */
	public void removeField(String strKey){
		m_data.remove(strKey);
		m_isChange = true;
	}
	
	/**
	 * 如果数据已修改，保存数据到数据库。<BR>
	 * 否则返回true。<BR>
	 * 异常事务ID，表示无事务
	 * @return 是否已保存
	 */
	public boolean save() {
		return save(-1);
	}
	/**
	 * 如果数据已修改，保存数据到数据库。<BR>
	 * 否则返回true。
	 * @param nTranId 事务ID
	 * @return 是否已保存
	 */
	public boolean save(int nTranId) {
		// An unchanged object returns true without touching the database, and m_errorMessage is
		// cleared in either case.
		boolean result = true;
		m_errorMessage = "";
		if (m_isChange) {
			MongoCollection<Document> collection = getCollection();
			if (collection != null) {
				if (isLoad()) {
					// A loaded document is replaced whole by _id after its modification time is
					// refreshed. The change flag clears only when MongoDB reports a modified
					// document.
					m_data.put(MongoDBBaseData.FIELD_NAME_MOD_TIME, new Date());
					
					UpdateResult res = collection.replaceOne(MapperUtil.fillIDCondition(new BasicDBObject(), "_id", m_id), m_data);
					if((res != null) && (res.getModifiedCount() > 0)){
						m_isChange = false;
						result = true;
					}
				} else {
					// A document that was never loaded is not stored yet, so it is inserted
					// instead.
					result = create();
				}
			} else {
				result = false;
			}
		}
		return result;
	}
	/**
	 * 重载toString方法，返回类名、提供者名称、ID、加载与修改状态及事务ID。
	 */
	public String toString(){
		StringBuffer sbufData = new StringBuffer();
		sbufData.append(getClass().getSimpleName()).append('@')
				.append(Integer.toHexString(this.hashCode()))
				.append(" ProviderName=").append(m_providerName)
				.append(" ID=");
		// m_id is shown first; if it is null, the document's _id is used.
		if(m_id != null){
			sbufData.append(m_id);
		}
		else if(m_data != null){
			sbufData.append(m_data.get("_id"));
		}
		sbufData.append(m_isLoad ? " 已加载" : " 未加载")
				.append(m_isChange ? " 已修改" : " 未修改")
				.append(" 事务=").append(m_tranId);
		return sbufData.toString();
	}
    /**
     * 从Document中获得字符串类型的属性对应的值。
     * @param strKey 键
     * @return 属性值
     */
    protected String getPropString(String strKey){
        Object val = (m_data != null) ? m_data.get(strKey) : null;
        // Any stored type comes back through toString, e.g. a Date field is returned as its text
        // form.
        return (val != null) ? val.toString() : null;
    }
    /**
     * 将字符串变量存入Document中。
     * @param strKey 键
     * @param strVal 值
     */
    protected void setPropString(String strKey, String strVal){
        if(m_data != null){
            m_data.put(strKey, strVal);
        }
    }
}
