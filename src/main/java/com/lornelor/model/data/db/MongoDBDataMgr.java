/*
 * Manages data records kept in the DATA MongoDB collection, building MongoDBData objects for new
 * or existing IDs and handing them out wrapped in DataProxy. Every create overload funnels into
 * the five-argument version, which passes the operator's user ID as creator and the manager's
 * transaction ID, so creation takes part in that transaction. When construction leaves the record
 * unloaded, the record's error message is copied to the manager and null is returned. A static
 * zero-length array serves as one lock object shared by all instances.
 */
package com.lornelor.model.data.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.data.DataProxy;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.mongodb.BasicDBObject;

import java.io.Serializable;
import java.util.Map;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据文件库数据库实现类
 * 
 *
 */
@SuppressWarnings("serial")
public class MongoDBDataMgr extends MongoDBObjectMgr<Data> implements DataMgr, Serializable {


	/**
	 * 类标识
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * 日志输出对象
	 */
	private static Logger log = LoggerFactory.getLogger("com.lornelor.model.data.db.MongoDBDataMgr");


    /**
     * 数据文件Mongo Collection
     */
	public static final String COLLECTION_NAME = "DATA";

	/**
	 * 同步锁定
	 */
	private static byte[] g_objSync = new byte[0];

	public MongoDBDataMgr(MgrProvider provider, UserMgr objUserMgr, User objOperUser, int nTranID) {
		// Registers with the base manager under the type name "data" and hands it the provider,
		// user manager, operator and transaction ID.
		super(provider, "data", objUserMgr, objOperUser, nTranID);
	}

	/**
	 * 获取同步锁定对象。
	 *
	 */
	public byte[] getSyncObject() {
		// Returns the same static array from every instance, so synchronizing on it serializes
		// work across all MongoDBDataMgr objects in the class loader.
		return g_objSync;
	}


	/**
	 * 创建一个新的数据文件对象。
	 *
	 */
	@Override
	public Data newObject() {
		// A null ID gives an empty record, and this constructor does not save it.
		Data objData = new MongoDBData(this, getUserMgr(), null);
		return new DataProxy(objData, this);
	}


	/**
	 * 创建并返回一个新的数据文件对象。
	 */
	public final Data create(String strName) {
		// Owner, catalog and properties are null and the status is 0; for example, create("a")
		// ends as create("a", null, null, null, 0).
		return create(strName, null, null, null, 0);
	}


	/**
	 * 创建并返回一个新的数据文件对象。
	 */
	public final Data create(String strName, Map<String, Object> lstProp) {
		return create(strName, null, null, lstProp, 0);
	}


	/**
	 * 创建并返回一个新的数据文件对象。
	 */
	public final Data create(String strName, Object objUserID, Map<String, Object> lstProp) {
		return create(strName, objUserID, null, lstProp, 0);
	}


	/**
	 * 创建并返回一个新的数据文件对象。
	 */
	public final Data create(String strName, Object objUserID, Map<String, Object> lstProp, int nStatus) {
		return create(strName, objUserID, null, lstProp, nStatus);
	}

	/**
	 * 创建并返回一个新的数据文件对象。
	 */
	@Override
	public final Data create(String strName, Object objUserID, Object objCatalogID, Map<String, Object> lstProp) {
		return create(strName, objUserID, objCatalogID, lstProp, 0);
	}

	/**
	 * 创建并返回一个新的数据文件对象。
	 */
	@Override
	public Data create(String strName, Object objUserID, Object objCatalogID, Map<String, Object> lstProp, int nStatus) {
		Data objData = new MongoDBData(this, this.getUserMgr(), null, strName, objUserID, this.getOperatorUserID(), objCatalogID, lstProp, nStatus, getTransactionID());
		// An error from the record, such as an unknown catalog, is copied onto the manager so that
		// callers who get null can read it here.
		if (!objData.isLoad()) {
			this.setErrorMessage(objData.getErrorMessage());
			return null;
		}
		return new DataProxy(objData, this);
	}

	/**
	 * 返回数据文件索引表名。
	 */
	@Override
	public final String getTableNameMain() {
		return COLLECTION_NAME;
	}


	protected void removeCache(ObjectId objID) {
		
	}


	@Override
	public Data getFromDB(Object objId) {
		// Unlike create and newObject, this returns the bare record without a DataProxy; getProxy
		// wraps it when needed.
		Data data = new MongoDBData(this, this.getUserMgr(), objId);
		if (!data.isLoad()) {
		    this.setErrorMessage(data.getErrorMessage());
		    return null;
		}
		return data;
	}

	@Override
	public final Data getProxy(Data dbObject) {
		return new DataProxy(dbObject, this);
	}


	@Override
	public final BaseObject getBaseObject(Object objID) {
		// Goes through the inherited get rather than calling getFromDB directly.
		return get(objID);
	}

	@Override
	public long find(Object objUserID, int nStatus, Object objCatalogID, FindProperty propCondition, int nFindType) {
		// Logs an error and reports zero matches for any arguments.
		log.error("未实现MongoDBDataMgr#find(java.lang.Object, int, java.lang.Object, java.util.LinkedList, int)！");
		return 0;
	}

	/**
	 * 填充根据指定查询条件查询文件数据时数据查询对象
	 * 
	 * @param objCondition 待查询数据对象（查询条件）
	 * @param objUserID 用户ID
	 */
	@Override
	protected BasicDBObject fillConditionFind(BasicDBObject objCondition, Object objUserID) {
		// Returns the condition unchanged, so the user ID adds no filter.
		return objCondition;
	}
}
