/*
 * Adds a parent-child structure to the documents of one collection. Each node stores its name in
 * "_name" and its parent's _id in "_up_id", and roots have no "_up_id". addDown finds or inserts a
 * child through a TreeDownData writer bound to the same collection. The subclass's get turns the
 * IDs returned by the lookups back into typed objects.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.mongodb.MapperUtil;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MongoDB数据访问中树型结构数据的基础类。<BR>
 * 传入提供者名称和对象ID进行初始化。
 * @see <A>com.lornelor.model.mongodb.MongoDBManager</A>
 * @see <A>com.lornelor.model.mongodb.MapperUtil</A>
 */
public abstract class MongoDBBaseTreeData<T>
extends MongoDBBaseData implements Serializable {

	private static Logger log = LoggerFactory.getLogger(
			"com.lornelor.model.rbac.db.MongoDBBaseTreeData");
	public static final long serialVersionUID = 1L;
	public static final String FIELD_NAME_UPID = "_up_id";
	public static final String FIELD_NAME_NAME = "_name";
	/**
	 * One lock is shared by every tree instance in the JVM, so the name check and the insert in
	 * addDown cannot interleave across threads.
	 */
	private static byte g_objSync[] = new byte[0];
	/**
	 * 获得指定ID的对象。
	 * @param objID 对象ID
	 * @return 对象
	 */
	protected abstract T get(Object objID);

	public MongoDBBaseTreeData(String strProviderName, Object objID){
		super(strProviderName, objID);
	}
	/**
	 * 添加下级地点。<BR>
	 * 如果已添加，返回已有对象；否则将添加到底层。
	 * @param strKey 下级名称
	 * @return 下级数据对象
	 */
	public T addDown(String strKey){
		// A name containing '|' is refused with a warning and null is returned.
		if((strKey == null) || (strKey.indexOf('|') >= 0)){
			log.warn("名称不能为空或包含|字符。");
			return null;
		}
		
		synchronized(g_objSync){
			// The name is searched across the whole collection, not only under this node. A node
			// with that name is therefore returned even when it has a different parent.
			Object objID = getIDByName(strKey);
			if(objID != null){
				return get(objID);
			}

			MongoDBBaseData objDown = new TreeDownData(this);
			objDown.put(FIELD_NAME_NAME, strKey);
			// When this node is not loaded, the child gets no "_up_id" and so becomes a root.
			if(isLoad()){
				objDown.put(FIELD_NAME_UPID, getObjectId());
			}
			if(objDown.create()){
				return get(objDown.getObjectId());
			}
		}
		return null;
	}
	/**
	 * 获得下级地点对象。<BR>
	 * @return 下级地点对象列表
	 */
	public List<T> getDown() {
		List<Object> lstDownID = getDownID(getObjectId());
		List<T> lstResult = new ArrayList<T>(lstDownID.size());
		for(Object objID : lstDownID){
			lstResult.add(get(objID));
		}
		return lstResult;
	}
	/**
	 * 获取所有下级ID。
	 * @return 下级列表
	 */
	public List<Object> getDownID(Object objUpID){
		BasicDBObject objQuery = new BasicDBObject();
		FindIterable<Document> cursor;
		
		// An unloaded node ignores objUpID and lists the roots, meaning the documents without
		// "_up_id". Only _id is fetched, and the cursor is closed in finally even if iteration
		// fails.
		if(isLoad()){
			cursor = getCollection().find(
						MapperUtil.fillIDCondition(objQuery, FIELD_NAME_UPID, objUpID)
						).projection(new Document("_id", new Boolean(true)));
		}
		else{
			objQuery.put(FIELD_NAME_UPID, new Document("$exists", new Boolean(false)));
			cursor = getCollection().find(objQuery
					).projection(new Document("_id", new Boolean(true)));
		}
		List<Object> results = new ArrayList<Object>();
		
		MongoCursor<Document> iter = cursor.iterator();
		try{
			while (iter.hasNext()) {
				Document objDbData = iter.next();
				results.add(objDbData.get("_id"));
			}
		}
		finally{
			iter.close();
		}
		return results;
	}
	/**
	 * 获得上级地点对象。
	 * @return 上级地点对象
	 */
	public T getUp() {
		return get(getUpID());
	}
	/**
	 * 获得上级ID。
	 * @return 上级ID
	 */
	public final Object getUpID(){
		return this.getField(FIELD_NAME_UPID);
	}
	/**
	 * 获得关键字。
	 * @return 关键字
	 */
	public final String getKey(){
		return (String) this.getField(FIELD_NAME_NAME);
	}
	/**
	 * 根据名称查找集合中名称为strKey的ID。
	 * @param strKey 名称
	 * @return ID
	 */
	protected Object getIDByName(String strKey) {
		FindIterable<Document> cur = getCollection().find(
					new Document(FIELD_NAME_NAME, strKey)
					).projection(new Document("_id", new Boolean(true)));
		
		// A null result means no document in the collection has this name.
		Document data = (cur != null) ? cur.first() : null;
		return (data != null) ? data.get("_id") : null;
	}
	/**
	 * 与当前节点相同的数据表，显示为当前节点的下级节点。
	 *
	 */
	private class TreeDownData extends MongoDBBaseData {
		private static final long serialVersionUID = 1L;
		MongoDBBaseTreeData<?> m_owner;
		
		/**
		 * 初始化下级数据访问对象。
		 * @param owner 所有者
		 */
		public TreeDownData(MongoDBBaseTreeData<?> owner){
			// The ID is null so the base constructor runs no lookup, because getTableName needs
			// m_owner, which is set only after super returns.
			super(owner.getProviderName(), null);
			m_owner = owner;
		}

		@Override
		protected String getTableName() {
			return m_owner.getTableName();
		}
	}
}
