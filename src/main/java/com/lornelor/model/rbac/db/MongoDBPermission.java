/*
 * Persists a permission as a document holding the resource's _id and the operation code, in the
 * collection named by PERMISSION_TABLE_NAME. The constructor loads the document through the inner
 * PermissionData and rebuilds the resource and operation from its fields. The ID, load state, save
 * and delete are all delegated to that object. Role lookups go to MongoDBRole by this permission's
 * ID.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.mongodb.MapperUtil;
import com.lornelor.model.rbac.Operation;
import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.Resource;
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
 * MongoDB数据访问的权限对象。
 */
public class MongoDBPermission extends Permission implements Serializable {
	public static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(
			"com.lornelor.model.rbac.db.MongoDBPermission");
	/**
	 * This static field is mutable, and each PermissionData reads it when it first opens its
	 * collection.
	 */
	public static String PERMISSION_TABLE_NAME = "PERMISSION";
	public static final String FIELD_NAME_RESOURCE = "resource";
	public static final String FIELD_NAME_OPERATION = "operation";
	//权限数据
	private PermissionData m_data;

	public MongoDBPermission(String strProviderName, Object objID){
		super(strProviderName);

		m_data = new PermissionData(this, objID);
		// The document is fetched a second time, by the raw objID, to read the resource and
		// operation fields.
		if(m_data.isLoad()){
			BasicDBObject objQuery = new BasicDBObject();
			FindIterable<Document> cur = m_data.getCollection().find(
						MapperUtil.fillIDCondition(objQuery, "_id", objID)
						);
			Document dbData;
			if(cur != null){
				dbData = cur.first();
				if(dbData != null){
					Object resourceId = dbData.get(FIELD_NAME_RESOURCE);
					Object operation = dbData.get(FIELD_NAME_OPERATION);
					
					MongoDBResource resource = new MongoDBResource(getProviderName(), resourceId);
					// The resource is set only if its own document loads. The operation is set
					// from the stored code in any case.
					if(resource.isLoad()){
						setResource(resource);
					}
					setOperation(Operation.get(operation));
				}
			}
		}
	}

	/**
	 * Requires both resource and operation to be set. Their ID and code are written into the
	 * document before it is inserted through PermissionData.
	 */
	protected boolean create(){
		m_data.put(FIELD_NAME_RESOURCE, getResource().getObjectId());
		m_data.put(FIELD_NAME_OPERATION, getOperation().getCode());
		return m_data.create();
	}
	@Override
	protected boolean deleteFromDb() {
		boolean result = m_data.delete();
		return result;
	}
	@Override
	protected Permission getFromDB(Object objID){
		MongoDBPermission perm = new MongoDBPermission(getProviderName(), objID);
		// Returns null when no document exists for objID.
		return perm.isLoad() ? perm : null;
	}
	@Override
	protected List<Object> getRoleIds() {
		// An unloaded MongoDBRole is built only to reach its query by permission ID. The result is
		// the same list as getAssociateRoleIds.
		return (new MongoDBRole(getProviderName(), null)).findByPermissionID(getObjectId());
	}
	@Override
	public Object getObjectId() {
		return m_data.getObjectId();
	}
	@Override
	public boolean isLoad() {
		return m_data.isLoad();
	}
	@Override
	public boolean save() {
		return m_data.save();
	}
	/**
	 * 获取对应资源的全部权限ID结果集。
	 * @param res 资源
	 * @return 权限ID结果集
	 */
	protected List<Object> findByResource(Resource res){
		BasicDBObject objQuery = new BasicDBObject();
		// Only _id is projected, and the cursor is closed in finally.
		FindIterable<Document> cursor = m_data.getCollection().find(
					MapperUtil.fillIDCondition(objQuery, FIELD_NAME_RESOURCE, res.getObjectId())
					).projection(new Document("_id", new Boolean(true)));
		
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
	 * 获得定义了的权限所关联的角色列表。
	 * @return 角色列表
	 */
	@Override
	public List<Object> getAssociateRoleIds(){
		MongoDBRole roleMgr = new MongoDBRole(getProviderName(), null);
		return roleMgr.findByPermissionID(m_data.getObjectId());
	}
	/**
	 * 权限数据访问对象。
	 */
    private class PermissionData extends MongoDBBaseData {
		private static final long serialVersionUID = 1L;

		public PermissionData(MongoDBPermission owner, Object objID){
    		super(owner.getProviderName(), objID);
    	}

		@Override
		protected String getTableName() {
			return MongoDBPermission.PERMISSION_TABLE_NAME;
		}
    }
	@Override
	protected String getPropString(String strKey) {
		// m_data is assigned after super(strProviderName) returns, so calls made during the base
		// constructor see null: reads give null and writes are dropped.
		return (m_data != null) ? m_data.getPropString(strKey) : null;
	}
	@Override
	protected void setPropString(String strKey, String strVal) {
		if(m_data != null){
        	m_data.setPropString(strKey, strVal);
		}
	}
}
