/*
 * Manages the links between catalogs and data records, stored in the "CATALOG_DATA" MongoDB
 * collection, on top of the generic MongoDBObjectMgr. The catalog lookups build a Document
 * condition on "_cat_id", optionally merged with a property condition. They pass a cursor that
 * projects only "_id" to MongoDBFindResult, together with this manager. The data-id lookup instead
 * builds a FindProperty on "_data_id" and uses the inherited find. Single records are loaded by
 * constructing MongoDBCatalogDataRelation; on a failed load its error message is copied onto the
 * manager and null is returned.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogDataRelationProxy;
import com.lornelor.model.mongodb.MongoDBFindResult;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.mongodb.Operator;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MongoDBCatalogDataRelation类的管理类。
 *
 */
public class MongoDBCatalogDataRelationMgr extends MongoDBObjectMgr<CatalogDataRelation> implements CatalogDataRelationMgr 
{
    /**
     * 日志对象
     */
    private static final Logger log = LoggerFactory.getLogger(MongoDBCatalogDataRelationMgr.class);
    public static final long serialVersionUID = 1L;

    /**
     * Returned by getTableNameMain; the constructor below does not use it and passes an empty
     * string to super instead.
     */
    public static final String COLLECTION_NAME = "CATALOG_DATA";

    //----------------------------------------------------------------------------------
    /**
     * 构造函数. 
     *
     * @param objProvider 数据提供者。
     * @param objUserMgr 用户管理对象，MySQLBaseObject可依靠它进行对象间的关联。可以为null，表示不进行对象间的关联。
     * @param objOperUser 当前的操作用户，可以为null，表示没有限制往来数据控制
     * @param nTranID 事务号，见MgrProvider
     */
    public MongoDBCatalogDataRelationMgr(MgrProvider objProvider, UserMgr objUserMgr, User objOperUser, int nTranID)
    {
        // The second argument is the empty string here, where MongoDBCatalogMgr passes "catalog".
        super(objProvider, "", objUserMgr, objOperUser, nTranID);
    }

    @Override
    public CatalogDataRelation newObject() {
        log.error("未实现MongoDBCatalogDataRelationMgr.create()");
        return null;
    }

    @Override
    protected BasicDBObject fillConditionFind(BasicDBObject objCondition, Object filterUserID) {
        // Returns the caller's condition unchanged, so finds through this manager get no extra
        // filter.
        return objCondition;
    }

    /**
     * 查找某目录中的数据
     *
     * @param objParentCatalog  PO类对象，要查找的目录。
     * @return FindResultf<CatalogDataRelation> 符合条件的数据的列表。
     */
    public FindResult<CatalogDataRelation> findByCatalog(Catalog objParentCatalog){
        // A null catalog yields null, not an empty result, so callers must check for null.
        if(objParentCatalog != null){
            Document objCondition = new Document();
            MongoCollection<Document> tblData = getCollection();

            objCondition.put("_cat_id", objParentCatalog.getObjectId());
            // Only "_id" is projected from the cursor, and the manager itself is handed to the
            // result object; "_order" and true are the ordering arguments.
            return new MongoDBFindResult<>(this, tblData, objCondition,
                    tblData.find(objCondition).projection(new BasicDBObject("_id", new Boolean(true))), "_order", true, 1, 0);
        }
        return null;
    }

    /**
     * 查找某目录中的数据
     *
     * @param objParentCatalog  PO类对象，要查找的目录。
     * @param propCondition 属性数据条件
     * @return FindResultf<CatalogDataRelation> 符合条件的数据的列表。
     */
    public FindResult<CatalogDataRelation> findByCatalog(Catalog objParentCatalog, FindProperty propCondition){
        // Both arguments are required: a null property condition returns null rather than behaving
        // like the one-argument overload.
        if(objParentCatalog != null && propCondition != null){
            Document objCondition = new Document();
            MongoCollection<Document> tblData = getCollection();

            objCondition.put("_cat_id", objParentCatalog.getObjectId());
            // putAll uses Map semantics, so a "_cat_id" key produced by the property condition
            // would replace the catalog id set just above.
            objCondition.putAll(Operator.toQueryObject(propCondition));
            return new MongoDBFindResult<>(this, tblData, objCondition,
                    tblData.find(objCondition).projection(new BasicDBObject("_id", new Boolean(true))), "_order", true, 1, 0);
        }
        return null;
    }

    public FindResult<CatalogDataRelation> findByDataId(Object objDataID, FindProperty propCondition, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize){
        // Without a data id the condition starts empty, so only propCondition filters. For
        // example, findByDataId(null, null, null, true, 1, 20) pages through every relation.
        FindProperty cond = objDataID != null ? new FindProperty("_data_id", objDataID, FindProperty.CompareType.COMPARE_EQU) : new FindProperty();

        if(propCondition != null){
            cond.append(propCondition);
        }
        return find(cond, strOrderBy, bOrderASC, nPageNum, nPageSize);
    }

    @Override
    public BaseObject getBaseObject(Object objID){
        return get(objID);
    }

    @Override
    public String getTableNameMain(){
        return COLLECTION_NAME;
    }

    @Override
    public CatalogDataRelation getFromDB(Object objID){
        // Unlike get(catalogID, dataID) below, this returns the bare object; wrapping is left to
        // getProxy.
        CatalogDataRelation objData = new MongoDBCatalogDataRelation(this, getUserMgr(), objID);

        if(!objData.isLoad()){
            setErrorMessage(objData.getErrorMessage());
            return null;
        }
        return objData;
    }

    @Override
    public final CatalogDataRelation getProxy(CatalogDataRelation dbObject){
        return new CatalogDataRelationProxy(dbObject, this);
    }

    /**
     * 根据目录和数据的id获取目录－数据关联对象。
     *
     * @param objCatalogID  目录ID
     * @param objDataID     数据ID
     * @return 相应的目录关联对象
     */
    public CatalogDataRelation get(Object objCatalogID, Object objDataID){
        // Loads the relation by its catalog/data id pair within this manager's transaction, then
        // wraps it in a proxy; a failed load leaves the reason in the manager's error message.
        CatalogDataRelation objData = new MongoDBCatalogDataRelation(this, getUserMgr(), objCatalogID, objDataID, getTransactionID());

        if(!objData.isLoad()){
            setErrorMessage(objData.getErrorMessage());
            return null;
        }
        return new CatalogDataRelationProxy(objData, this);
    }

}
