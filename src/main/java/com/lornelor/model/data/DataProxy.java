/*
 * Wraps a Data object together with its manager and forwards each Data-specific call to the
 * wrapped object, returning its result unchanged.
 */
package com.lornelor.model.data;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectProxy;
import com.lornelor.model.catalog.Catalog;

import java.io.Serializable;

/**
 * 数据的代理类。
 *
 */
public class DataProxy extends BaseObjectProxy<Data, BaseObjectMgr<? extends BaseObject>>
    implements Data, Serializable
{
    public static final long serialVersionUID = 1L;

    /**
     * The object and manager go to BaseObjectProxy; the methods below call the inherited m_data
     * field.
     */
    public DataProxy(Data objData, BaseObjectMgr<? extends BaseObject> objMgr){
        super(objData, objMgr);
    }

    public final Catalog[] getCatalogs(){
        return m_data.getCatalogs();
    }

    public final boolean setProp(String strPropName, String strPropData) {
        return m_data.setProp(strPropName, strPropData);
    }

    public final boolean setProp(String strPropName, String[]strPropData) {
        return m_data.setProp(strPropName, strPropData);
    }

    public final boolean copy(Data objCopyFrom, boolean bWithID) {
        return m_data.copy(objCopyFrom, bWithID);
    }

    public final boolean addCatalog(Catalog objCatalog){
        return m_data.addCatalog(objCatalog);
    }

    public final boolean removeCatalog(Object objCatalogID) {
        return m_data.removeCatalog(objCatalogID);
    }
}
