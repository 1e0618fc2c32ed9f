/*
 * Represents one data record stored through the MongoDB object layer and links it to catalogs
 * through a catalog–data relation manager. The full constructor fills in name, owner, creator,
 * properties and status, saves under the given transaction, and touches the catalog link only
 * after a successful save, because the record has no ID before then. Catalog lookup, listing and
 * removal all go through one relation manager, which is built lazily from this record's manager's
 * provider, operator and transaction and then reused. Copying transfers only property values and
 * property texts from another loaded record.
 */
package com.lornelor.model.data.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.Data;
import com.lornelor.model.mongodb.MongoDBObject;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.UserMgr;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * MONGODB数据库实现
 * 
 *
 */

@SuppressWarnings("serial")
public class MongoDBData extends MongoDBObject implements Data, Serializable {

    /**
     * 类ID
     * 
     */
	public static final long serialVersionUID = 1L;

    /**
     * 类别数据关联管理对象
     */
    private CatalogDataRelationMgr m_objCatalogDataRelationMgr = null;

	/**
	 * MongoDBDataMgr.getFromDB builds records with this constructor and then checks isLoad() to
	 * decide whether the ID was found.
	 */
	public MongoDBData(BaseObjectMgrAbstract<?> mgr, UserMgr objUserMgr, Object objDataID) {
		super(mgr, objUserMgr, objDataID);
	}


	public MongoDBData(BaseObjectMgrAbstract<?> mgr, UserMgr objUserMgr, Object objDataID, String strName, Object objUserID, Object objCreatorUserID, Object objCatalogID,
			Map<String, Object> lstProp, int nStatus, int nTranID) {
		super(mgr, objUserMgr, objDataID);
		if (objUserID != null) setUserID(objUserID);
		if (strName != null) setName(strName);
		if (objCreatorUserID != null) setCreatorUserID(objCreatorUserID);
		Catalog objCatalog = null;
		// A catalog ID that does not resolve to a loaded catalog sets an error and returns before
		// properties are set or anything is saved, which leaves the message for the creating
		// manager to read.
		if (objCatalogID != null) {
    		CatalogMgr objCatalogMgr = ModelFactory.getCatalogMgr(this.getProviderName());
    		objCatalog = objCatalogMgr.get(objCatalogID);
    		if (objCatalog == null || !objCatalog.isLoad()) {
    		    setErrorMessage("类别不存在：" + objCatalogID);
    		    return;
    		}
		}
		// An empty map is skipped just like null, so it never reaches setProp.
		if (lstProp != null && lstProp.size() > 0) {
		    setProp(lstProp);
		}
		// A negative status keeps whatever the base object holds; create passes 0 when the caller
		// gives no status, and that 0 is applied.
		if (nStatus > -1) {
			setStatus(nStatus);
		}
		
		// Saving under the caller's transaction ID lets creation join that transaction.
		// 保存后才有数据ID，再关联类别
		if (this.save(nTranID) && objCatalog != null) {
			addCatalog(objCatalog);
		}
	}


	public String[] getKeys() {
		return null;
	}


	@Override
	public boolean addCatalog(Catalog objCatalog) {
		// Looks up the relation keyed by (catalog ID, this data ID) and returns true only when
		// that relation already exists; nothing is written here.
		CatalogDataRelation rel = getCatalogDataRelationMgr().get(objCatalog.getObjectId(), getObjectId());
		if (rel != null) return true;
		return false;
	}


	@Override
	public Catalog[] getCatalogs() {
		// The array is sized from size() and filled in iteration order, so it holds one catalog
		// per relation found for this data ID.
		FindResult<CatalogDataRelation> findRes = getCatalogDataRelationMgr().findByDataId(getObjectId(), null, null, true, 1, 0);
		Catalog[] results = new Catalog[(int)findRes.size()];
		int n = 0;
		for (CatalogDataRelation rel : findRes) {
			results[n++] = rel.getCatalog();
		}
		return results;
	}


	@Override
	public boolean removeCatalog(Object objCatalogID) {
		// Each failure path leaves a message: a null ID, no relation for the (catalog, data) pair,
		// or the relation's own delete error.
		if (objCatalogID != null) {
    		CatalogDataRelation rel = getCatalogDataRelationMgr().get(objCatalogID, getObjectId());
    		if (rel != null) {
    			if (rel.delete()) return true;
    			this.setErrorMessage(rel.getErrorMessage());
    		} else {
    			this.setErrorMessage("不存在关联关系");
    		}
		} else {
			this.setErrorMessage("指定的类别ID为空。");
		}
		return false;
	}



	/**
	 * 返回文件大小
	 */
	public int getSize() {
		// Reports 1 regardless of the record's content.
		int nSize = 1;
		return nSize;
	}

	@Override
	public boolean copy(Data objCopyFrom, boolean bWithID) {
		// The source must be loaded. Self-copy is refused when both object IDs are the same
		// reference and the provider names match ignoring case; a null provider name on this side
		// is compared as an empty string.
		if (objCopyFrom == null || !objCopyFrom.isLoad()) {
			this.setErrorMessage("数据未初始化。");
			return false;
		}
		if (this.getObjectId() == objCopyFrom.getObjectId()
				&& (this.getProviderName() == null ? "" : this.getProviderName()).equalsIgnoreCase(objCopyFrom.getProviderName())) {
			this.setErrorMessage("不能对自身进行复制。");
			return false;
		}
		
		// 复制属性
		Map<String, ?> lstProp = objCopyFrom.getProp();
		if (lstProp != null) {
    		Iterator<String> iterName = lstProp.keySet().iterator();
    		while(iterName.hasNext()) {
    			String strName = iterName.next();
    			this.setProp(strName, (String[]) lstProp.get(strName));
    		}
		}
		// 复制属性文本
		lstProp = objCopyFrom.getPropText();
		if (lstProp != null) {
    		Iterator<String> iterName = lstProp.keySet().iterator();
    		while(iterName.hasNext()) {
    			String strName = iterName.next();
    			this.setPropText(strName, (String) lstProp.get(strName));
    		}
		}
		return true;
	}

	/**
	 * 复制其他数据
	 */
	@Override
	protected void copyOther(BaseObject objCopyFrom) {

	}


	/**
	 * 删除其他数据
	 */
	@Override
	protected boolean deleteOtherFromDB(Object objID) {
		return true;
	}


	@Override
	public MongoDBObjectMgr<? extends BaseObject> getMgr() {
		return super.getMgr();
	}


	@Override
	protected final MongoDBObjectMgr<? extends BaseObject> getMgr(String strProviderName) {
		// Looks up the data manager registered for the provider name and casts it, which throws
		// ClassCastException if that provider's data manager is not MongoDB based.
		return (MongoDBObjectMgr<? extends BaseObject>) ModelFactory.getDataMgr(strProviderName);
	}


	@Override
	protected final boolean isSystemProp(String strPropName) {
		return false;
	}


	@Override
	protected boolean loadOtherFromDB(Object objID) {
		return true;
	}



	@Override
	protected boolean saveOtherToDB(Object objID) {
		return true;
	}


	/**
     * 获取关联管理对象
     * 
     * @return 关联管理对象
     */
	private final CatalogDataRelationMgr getCatalogDataRelationMgr() {
		// Created on first use and cached in the field, so every relation call on this object uses
		// the operator and transaction ID that the manager had at that first call.
		if (m_objCatalogDataRelationMgr == null) {
			BaseObjectMgr<?> mgr = this.getMgr();
			m_objCatalogDataRelationMgr = mgr.getProvider().getCatalogDataRelationMgr(mgr.getOperator(), mgr.getTransactionID());
		}
		return m_objCatalogDataRelationMgr;
	}
}
