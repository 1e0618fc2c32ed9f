/*
 * Manages catalogs stored in the "CATALOG" MongoDB collection. Every create overload funnels into
 * the six-argument create, with status 0 and orderBefore -1 as defaults. That method constructs a
 * MongoDBCatalog and, once it reports loaded, wraps it in a CatalogProxy. find and findRoot turn
 * owner, parent and property arguments into one FindProperty and delegate to the inherited find,
 * defaulting the sort field to "_order". findRoot sets the instance flag m_searchRoot only while
 * its find runs. While the flag is set, fillConditionFind wraps the condition with a "no parent"
 * clause, so the flag is state shared between these two methods.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.catalog.CatalogProxy;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.mongodb.BasicDBObject;

import java.io.Serializable;
import java.util.Map;

/**
 * Catalog类的管理类。
 *
 */
public class MongoDBCatalogMgr extends MongoDBObjectMgr<Catalog> implements CatalogMgr, Serializable
{
    public static final long serialVersionUID = 1L;

    public static final String COLLECTION_NAME = "CATALOG";

    //----------------------------------------------------------------------------------
    /**
     * 构造函数. 
     *
     * @param objProvider 数据提供者。
     * @param objUserMgr 用户管理对象，DBObject可依靠它进行对象间的关联。可以为null，表示不进行对象间的关联。
     * @param objOperUser 当前的操作用户，可以为null，表示没有限制往来数据控制
     * @param nTranID 事务号，见MgrProvider
     */
    public MongoDBCatalogMgr(MgrProvider objProvider, UserMgr objUserMgr, User objOperUser, int nTranID)
    {
        super(objProvider, "catalog", objUserMgr, objOperUser, nTranID);
    }

    /**
     * 获取目录－数据关联对象。
     *
     * @param relationID 关联对象的ID
     * @return 相应的目录关联对象
     */
    public CatalogDataRelation getCatalogDataRelation(Object relationID){
        // The relation manager is obtained from the provider with this manager's operator user and
        // transaction number, so the lookup runs in the same transaction.
        return getProvider().getCatalogDataRelationMgr(m_operUser, m_nTranID).get(relationID);
    }

    /**
     * These three return fixed values and read no state of the manager.
     */
    public int getSize(){
        int nSize = 1;
        return nSize;
    }

    public long getID(){
        return -1L;
    }

    public String[] getKeys(){
        return null;
    }

    //----------------------------------------------------------------------------------
    /**
     * 主数据表的名字。
     *
     * @return 返回表的名称。
     */
    @Override
    public final String getTableNameMain(){
        return COLLECTION_NAME;
    }

    @Override
    public Catalog getFromDB(Object id){
        // A catalog that fails to load yields null, and its error message is copied onto this
        // manager for getErrorMessage.
        Catalog data = new MongoDBCatalog(this, getUserMgr(), id);

        if(!data.isLoad()){
            setErrorMessage(data.getErrorMessage());
            return null;
        }
        return data;
    }

    @Override
    public Catalog getProxy(Catalog dbObject){
        return new CatalogProxy(dbObject, this);
    }

    @Override
    public final BaseObject getBaseObject(Object objID){
        return get(objID);
    }

    @Override
    public Catalog newObject(){
        // A null id is passed, and the object is wrapped without the isLoad check that create
        // performs.
        Catalog objCatalog = new MongoDBCatalog(this, getUserMgr(), null);

        return new CatalogProxy(objCatalog, this);
    }

    /**
     * 创建一个目录。
     * 
     * @param strName 源目录名
     * @return 创建的目录对象
     */
    public final Catalog create(String strName){
        // Defaults: no owner, no parent, no properties, status 0, orderBefore -1.
        return create(strName, (Object)null, (Object)null, null, 0, -1);
    }

    /**
     * 创建一个目录。
     * 
     * @param strName 源目录名
     * @param mapProp 属性值
     * @return 创建的目录对象
     */
    public final Catalog create(String strName, Map<String, Object> mapProp){
        return create(strName, (Object)null, (Object)null, mapProp, 0, -1);
    }

    /**
     * 创建一个目录。
     * 
     * @param strName 源目录名
     * @param objUserID 用户ID
     * @param mapProp 属性值
     * @return 创建的目录对象
     */
    public final Catalog create(String strName, Object objUserID, Map<String, Object> mapProp){
        return create(strName, objUserID, (Object)null, mapProp, 0, -1);
    }

    /**
     * 创建一个目录。
     * 
     * @param strName 源目录名
     * @param objUserID 用户ID
     * @param mapProp 属性值
     * @param nStatus 状态
     * @return 创建的目录对象
     */
    public final Catalog create(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus){
        return create(strName, objUserID, (Object)null, mapProp, nStatus, -1);
    }

    /**
     * 创建一个目录。
     * 
     * @param strName 源目录名
     * @param objUserID 用户ID
     * @param objUpID 上一级目录的ID
     * @param mapProp 属性值
     * @return 创建的目录对象
     */
    public final Catalog create(String strName, Object objUserID, Object objUpID, Map<String, Object> mapProp){
        return create(strName, objUserID, objUpID, mapProp, 0, -1);
    }

    public Catalog create(String name, Object ownerUserID, Object upID, Map<String, Object> props, int status, int orderBefore){
        // The id argument is null; the name, owner, parent, properties, status and order position
        // are handed to MongoDBCatalog along with the current transaction number.
        Catalog objData = new MongoDBCatalog(this, getUserMgr(), null, name, ownerUserID, upID, props, status, orderBefore, getTransactionID());

        if(!objData.isLoad()){
            setErrorMessage(objData.getErrorMessage());
            return null;
        }
        return new CatalogProxy(objData, this);
    }

    /**
     * Static, so every MongoDBCatalogMgr returns the same monitor from getSyncObject; the
     * zero-length array holds no data, and only its identity matters.
     */
    private static byte[]g_objSync = new byte[0];

    /**
     * Find操作的读写锁
     *
     * @return 同步对象
     */
    public byte[] getSyncObject(){
        return g_objSync;
    }

    @Override
    protected BasicDBObject fillConditionFind(BasicDBObject objCondition, Object filterUserID){
        // A root catalog is one whose "_up_id" is missing, -1 or null. A catalog with "_up_id" 5
        // matches none of the three and is left out, and the caller's condition is kept whole as
        // the second operand of $and.
        if(m_searchRoot){
            // 仅仅一级目录

            BasicDBObject objRC = new BasicDBObject();
            BasicDBObject[] objFilter = new BasicDBObject[2];
            BasicDBObject[] objOR = new BasicDBObject[3];

            objOR[0] = new BasicDBObject("_up_id", new BasicDBObject("$exists", new Boolean(false)));
            objOR[1] = new BasicDBObject("_up_id", Integer.valueOf(-1));
            objOR[2] = new BasicDBObject("_up_id", null);
            objFilter[0] = new BasicDBObject("$or", objOR);
            objFilter[1] = objCondition;
            objRC.put("$and", objFilter);
            return objRC;
        }
        else return objCondition;
    }

    /**
     * 查找符合条件的数据列表。
     *
     * @param objOwnerUserID   创建用户ID。可以为null。
     * @param objUpID           上一级目录id。可以为null
     * @param propCondition 属性数据条件。
     * @param strOrderBy 排序字段。可以为null
     * @param bOrderASC 升序。true：升序， false：降序
     * @param nPageNum 数据页码。从1开始。
     * @param nPageSize 每页的数据条数。
     * @return FindResult[Catalog] 符合条件的数据的列表。
     */
    public FindResult<Catalog> find(Object objOwnerUserID, Object objUpID, FindProperty propCondition, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize){
        // 增加检索条件：查找目录
        FindProperty cond = objOwnerUserID != null ? new FindProperty("_owner", objOwnerUserID, FindProperty.CompareType.COMPARE_EQU) : new FindProperty();
        // The parent id is matched by equality only; descendants below the direct children are not
        // included.
        if(objUpID != null){
            cond.append(new FindProperty("_up_id", objUpID, (String)null, FindProperty.CompareType.COMPARE_EQU));
        }
        if(propCondition != null){
            // When an owner or parent term is present, the property condition is added as its own
            // AND block rather than mixed into those terms. With neither present, cond is empty
            // and the property condition is appended as is.
            boolean bNeedAddBlock = objOwnerUserID != null || objUpID != null;

            if(bNeedAddBlock) cond.appendBlockStart(FindProperty.FindType.FIND_TYPE_AND);
            cond.append(propCondition);
            if(bNeedAddBlock) cond.appendBlockEnd();
        }
        // A null or empty sort field falls back to "_order", so results keep the stored catalog
        // order by default.
        return find(cond,
                (strOrderBy == null || strOrderBy.length() == 0) ? "_order" : strOrderBy,
                bOrderASC, nPageNum, nPageSize);
    }


    /**
     * 只查找根目录的方法。用于 find 方法查找条件加上只查找根目录的条件
     */
    private boolean m_searchRoot = false;
    /**
     * 查找符合条件的根数据列表。
     *
     * @param objOwnerUserID   创建用户ID。可以为null。
     * @param propCondition 属性数据条件。
     * @param strOrderBy 排序字段。可以为null
     * @param bOrderASC 升序。true：升序， false：降序
     * @param nPageNum 数据页码。从1开始。
     * @param nPageSize 每页的数据条数。
     * @return FindResult[Catalog] 符合条件的数据的列表。
     */
    public FindResult<Catalog> findRoot(Object objOwnerUserID, FindProperty propCondition, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize){
        try{
            // The flag is set inside try so that the finally block clears it even if find throws;
            // otherwise later plain finds would stay restricted to roots.
            m_searchRoot = true;                                                        // 只查询根目录

            FindProperty cond = objOwnerUserID != null ? new FindProperty("_owner", objOwnerUserID, FindProperty.CompareType.COMPARE_EQU) : new FindProperty();
            if(propCondition != null){
                // Unlike find, the property condition is always wrapped in a block here, even when
                // no owner term precedes it.
                cond.appendBlockStart(FindProperty.FindType.FIND_TYPE_AND);
                cond.append(propCondition);
                cond.appendBlockEnd();
            }
            return find(cond, (strOrderBy == null || strOrderBy.length() == 0) ? "_order" : strOrderBy, bOrderASC, nPageNum, nPageSize);
        } finally{
            m_searchRoot = false;
        }
    }

}
