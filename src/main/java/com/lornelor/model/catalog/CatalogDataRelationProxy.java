/*
 * Wraps a catalog-to-data link so that the linked catalog and data are handed out as new proxies
 * bound to this proxy's manager, each built around the object returned by getRealObject. Order
 * reads, sets and moves pass straight to the wrapped link.
 */
package com.lornelor.model.catalog;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectProxy;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataProxy;

public class CatalogDataRelationProxy  extends BaseObjectProxy<CatalogDataRelation, BaseObjectMgr<? extends BaseObject>> implements CatalogDataRelation{

	public static final long serialVersionUID = 1L;

	public CatalogDataRelationProxy(CatalogDataRelation objData, BaseObjectMgr<? extends BaseObject> objMgr) {
		super(objData, objMgr);
	}

	/**
	 * A fresh proxy is made on every call, so two calls return different instances; a missing
	 * catalog or data yields null.
	 */
	public final Catalog getCatalog() {
		Catalog objData = m_data.getCatalog();
		if(objData!=null){
			return new CatalogProxy((Catalog)objData.getRealObject(), m_objMgr);
		}
		return null;
	}

	public final Data getData() {
		Data objData = m_data.getData();
		if(objData!=null){
			return new DataProxy((Data)objData.getRealObject(), m_objMgr);
		}
		return null;
	}

	public int getOrder() 
		{return m_data.getOrder();}
	
	public boolean setOrder(int order) 
		{return m_data.setOrder(order);}
	
	public boolean moveOrderDown() 
		{return m_data.moveOrderDown();}
	
	public boolean moveOrderUp() 
		{return m_data.moveOrderUp();}
}
