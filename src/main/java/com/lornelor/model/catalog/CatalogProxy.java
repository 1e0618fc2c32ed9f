/*
 * Wraps a Catalog and its manager and forwards each Catalog method to the wrapped object. Only the
 * methods returning CatalogDataRelation rewrap their result, in a CatalogDataRelationProxy built
 * from the result's getRealObject and the same manager. Catalogs, arrays, ids and find results
 * come back exactly as the wrapped catalog returns them, with no CatalogProxy around them. The
 * proxy keeps no state of its own beyond the wrapped object and manager held by its base class.
 */
package com.lornelor.model.catalog;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectProxy;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.data.Data;

import java.io.Serializable;
import java.util.Map;

public class CatalogProxy extends BaseObjectProxy<Catalog, BaseObjectMgr<? extends BaseObject>> implements Catalog, Serializable
{
	public static final long serialVersionUID = 1L;
	
	public CatalogProxy(Catalog objData, BaseObjectMgr<? extends BaseObject> objMgr)
	{
		super(objData, objMgr);
	}

	
	/**
	 * The new link is rewrapped with the manager from getObjectMgr(), so callers keep working
	 * through proxies for the link as well as the catalog.
	 */
	public final CatalogDataRelation addData(Data objData)
	{
		CatalogDataRelation objRelationData = m_data.addData(objData);
		return new CatalogDataRelationProxy((CatalogDataRelation)objRelationData.getRealObject(), getObjectMgr());
	}

	public final boolean addDown(Catalog objDownCatalog) {
		return m_data.addDown(objDownCatalog);
	}

	public final boolean addDown(Catalog objDownCatalog, int nOrderBefore) {
		return m_data.addDown(objDownCatalog, nOrderBefore);
	}

	public final boolean copy(Catalog objCopyFrom, boolean bWithID) {
		return m_data.copy(objCopyFrom, bWithID);
	}

	public final Catalog createDown(String strName) {
		return m_data.createDown(strName);
	}

	public final Catalog createDown(String strName, Map<String, Object> mapProp) {
		return ((Catalog)m_data).createDown( strName, mapProp);
	}

	public final Catalog createDown(String strName, Object objUserID, Map<String, Object> mapProp) {
		return ((Catalog)m_data).createDown( strName, objUserID, mapProp);
	}

	public final Catalog createDown(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus) {
		return ((Catalog)m_data).createDown( strName, objUserID, mapProp, nStatus);
	}

	public final Catalog createDown(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus, int lOrderBefore) {
		return ((Catalog)m_data).createDown( strName, objUserID, mapProp, nStatus, lOrderBefore);
	}

	public final FindResult<CatalogDataRelation> findData() {
		return ((Catalog)m_data).findData();
	}

	public final FindResult<CatalogDataRelation> findData(FindProperty objPropCondition) {
		return ((Catalog)m_data).findData(objPropCondition);
	}

	/**
	 * The nLevel and arrayDepth arguments go through unchanged; how depth limits are read is
	 * decided by the wrapped catalog.
	 */
	public final Catalog[] findDown(int nLevel) {
		return m_data.findDown(nLevel);
	}

	public final Catalog[] findDown(long[][] arrayDepth) {
		return m_data.findDown(arrayDepth);
	}

	public final Catalog[] findDown(int nLevel, long[][] arrayDepth) {
		return m_data.findDown(nLevel, arrayDepth);
	}

	/**
	 * Returns ids as Object values rather than catalogs; their runtime type is whatever the
	 * wrapped catalog supplies.
	 */
	public final Object[] findDownIDs(int nLevel) {
		return m_data.findDownIDs(nLevel);
	}

	public final Object[] findDownIDs(long[][] arrayDepth) {
		return m_data.findDownIDs(arrayDepth);
	}

	public final Object[] findDownIDs(int nLevel, long[][] arrayDepth) {
		return m_data.findDownIDs(nLevel, arrayDepth);
	}

	public final Catalog[] getAllUp(boolean bAddSelf) {
		return m_data.getAllUp(bAddSelf);
	}

	/**
	 * Both relation lookups return null when the wrapped catalog finds nothing, and otherwise a
	 * new proxy per call around the found link.
	 */
	public final CatalogDataRelation getCatalogDataRelation(Object objCatalogDataRelationID)
	{
		CatalogDataRelation objData = m_data.getCatalogDataRelation(objCatalogDataRelationID);
		if(objData!=null)
			return new CatalogDataRelationProxy((CatalogDataRelation)objData.getRealObject(), m_objMgr);
		return null;
	}

	public final CatalogDataRelation getDataRelation(Object objDataID) {
		CatalogDataRelation objData = m_data.getDataRelation(objDataID);
		if(objData!=null)
			return new CatalogDataRelationProxy((CatalogDataRelation)objData.getRealObject(), m_objMgr);
		return null;
	}

	public final Catalog getNextCatalog() {
		return m_data.getNextCatalog();
	}

	public final int getOrder() {
		return m_data.getOrder();
	}
	
	public final Catalog getPreviousCatalog() {
		return m_data.getPreviousCatalog();
	}

	public final Catalog getUp() {
		return m_data.getUp();
	}

	public final boolean moveOrderDown() {
		return m_data.moveOrderDown();
	}

	public final boolean moveOrderUp() {
		return m_data.moveOrderUp();
	}

	/**
	 * Only forwards; the proxy caches no child catalogs, so there is nothing here to refresh.
	 */
	public final boolean reloadDownRelation() {
		return m_data.reloadDownRelation();
	}

	/**
	 * removeData and removeDown receive the argument as the caller passed it, proxy or not; any
	 * unwrapping is left to the wrapped catalog.
	 */
	public final boolean removeData(Data objData) {
		return m_data.removeData(objData);
	}

	public final boolean removeDown(Catalog objDownCatalog) {
		return m_data.removeDown(objDownCatalog);
	}

	public final boolean setOrder(int nOrder) {
		return m_data.setOrder(nOrder);
	}

	/**
	 * setUp and setOrder report success as the wrapped catalog's own boolean result.
	 */
	public final boolean setUp(Catalog objUp) {
		return m_data.setUp(objUp);
	}

}
