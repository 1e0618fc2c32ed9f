/*
 * Models one catalog node stored in a MongoDB collection, where each record holds its parent's id
 * under _up_id and its 1-based position among siblings under _order. Direct children come from a
 * query on _up_id sorted by _order. Deeper descendants come from an ObjectTree of ids, built
 * recursively from the database on first need and cached in m_objTreeDown until reloadDownRelation
 * or removeDown drops it. Moving a node, whether by creating it, by setOrder or by setUp, rewrites
 * sibling orders and hands the shifted siblings to change(). Tree lookups need the catalog to be
 * loaded first. Links between catalogs and data go through a CatalogDataRelationMgr that is
 * created lazily and then kept.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.b2c.util.ObjectTree;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.Data;
import com.lornelor.model.mongodb.MapperUtil;
import com.lornelor.model.mongodb.MongoDBObject;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.LongList;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Name, owner, status and properties are set through inherited MongoDBObject members; this class
 * adds only the parent and order fields and the logic that walks and reorders the tree.
 */
public class MongoDBCatalog extends MongoDBObject implements Catalog, Serializable {

    public static final long serialVersionUID = 1;

    private final static Logger log = LoggerFactory.getLogger("com.lornelor.model.catalog.db.MongoDBCatalog");

    /**
     * Key in m_data for the parent's id; when it is absent, getUp returns null and the catalog
     * counts as top-level.
     */
    public final static String FIELD_NAME_UPID = "_up_id";
    /**
     * Key in m_data for the sibling position; it is written as a Long by most paths, but getOrder
     * accepts any Number.
     */
    public final static String FIELD_NAME_ORDER = "_order";

    public MongoDBCatalog(BaseObjectMgrAbstract<?> objMgr, UserMgr objUserMgr, Object objID) {
        super(objMgr, objUserMgr, objID);
    }

    /**
     * Builds and saves a new catalog: it sets owner, name, parent, properties and status when
     * given, then places it among its siblings, then calls save(nTranID).
     */
    public MongoDBCatalog(BaseObjectMgrAbstract<?> objMgr, UserMgr objUserMgr,
                          Object objCatalogID, String strName, Object objUserID, Object objUpID, Map<String,Object> mapProp,
                          int nStatus, long lOrderBefore, int nTranID) {
        super(objMgr, objUserMgr, objCatalogID);

        Catalog objUp = null;

        if (objUserID != null)
            setUserID(objUserID);

        if (strName != null)
            setName(strName);

        // The parent is loaded through the manager; when it cannot be found, _up_id is not set and
        // the catalog falls through as top-level with order 1. reloadDownRelation drops the
        // parent's cached descendant tree so the next lookup rebuilds it.
        if (objUpID != null){
            objUp = (Catalog)((CatalogMgr)getMgr()).get(objUpID);
            if (objUp != null){
                m_data.put(FIELD_NAME_UPID, objUpID);
                objUp.reloadDownRelation();
            }
        }

        if (mapProp != null && mapProp.size()>0)
            setProp(mapProp);

        if (nStatus > -1)
            setStatus(nStatus);

        //计算排序
        if (lOrderBefore == 0 || objUp == null)
            m_data.put(FIELD_NAME_ORDER, new Long(1));

        if (objUp != null){
            Catalog[] arrayDown = null;
            int nLen = 0;

            // Siblings are read here, before this catalog's save at the end of the constructor.
            arrayDown = objUp.findDown(1);
            // A failed sibling lookup copies the parent's error and returns before save is ever
            // called.
            if (arrayDown == null){
                setErrorMessage(objUp.getErrorMessage());
                return;
            }

            nLen = arrayDown.length;
            // Example with siblings at orders 1..3: lOrderBefore -1 or 5 gives order 4 and leaves
            // the others alone. lOrderBefore 2 moves the siblings at 2 and 3 to 3 and 4, and the
            // new catalog takes 2. lOrderBefore 0 matches every sibling, so all shift up by one
            // and the new catalog takes 1.
            if (lOrderBefore < 0 || lOrderBefore > nLen){
                m_data.put(FIELD_NAME_ORDER, new Long(nLen+1));
            }else{
                Catalog objCur = null;
                int nOrder = 0;

                for (int n=0; n<nLen; n++){
                    objCur = arrayDown[n];
                    nOrder = objCur.getOrder();
                    // The sibling gets a positive value, which setOrder stores directly without
                    // reshuffling anything else.
                    if (nOrder >= lOrderBefore){
                        objCur.setOrder(nOrder+1);
                        change(objCur);
                    }
                }

                m_data.put(FIELD_NAME_ORDER, new Long(lOrderBefore>0?lOrderBefore:1));
            }
        }

        if (save(nTranID)){
        }
    }

    /**
     * 分类包含的数据属性名称列表
     */
    public String[] getKeys(){
        // Always returns null, so callers get no key list from this class.
        return null;
    }

    /**
     * 获得排序
     */
    public int getOrder(){
        // Returns -1 when the field is missing or not a Number. Stored values above the int range
        // are truncated by intValue.
        Object objPropData = m_data.get(FIELD_NAME_ORDER);
        if (objPropData instanceof Long){
            return ((Long)objPropData).intValue();
        }else if (objPropData instanceof Integer)
            return ((Integer)objPropData).intValue();
        else if (objPropData instanceof Number)
            return ((Number)objPropData).intValue();
        else
            return -1;
    }

    /**
     * 设置排序
     * @param nOrder 排在谁前。0 - 表示排在同级第一名；-1 - 表示排在最后一名。
     */
    public boolean setOrder(int nOrder){
        int nCurOrder = -1;

        if (nOrder > 0){
            m_data.put(FIELD_NAME_ORDER, new Long(nOrder));
        }else{
            // Because of short-circuiting, nCurOrder is read here only when nOrder is 0; for -1 it
            // is filled in further down.
            if (nOrder == 0 && (nCurOrder = getOrder())==1) return true;

            Catalog objUp = getUp();
            // A catalog with no parent has no siblings to shift, so it simply takes order 1.
            if (objUp == null){
                m_data.put(FIELD_NAME_ORDER, new Long(1));
            }else{
                Catalog[] arrayDown = objUp.findDown(1);
                if (arrayDown == null){
                    setErrorMessage(objUp.getErrorMessage());
                    return false;
                }

                if (nCurOrder < 0) nCurOrder = getOrder();
                // A request for the end is a no-op when the current order already equals the
                // sibling count.
                if (nOrder < 0){
                    if (nCurOrder == arrayDown.length) return true;

                    nOrder = arrayDown.length;
                }
                if (nOrder == 0) nOrder = 1;

                Catalog objCur = null;
                Object objID = getObjectId();
                int nDownOrder = 0;
                // Example with siblings at 1..5 and this catalog at 2: a request of -1 becomes 5,
                // which is a move right, so the siblings at 3..5 drop to 2..4 and this one takes
                // 5. With this catalog at 4, a request of 0 becomes 1, which is a move left, so
                // the siblings at 1..3 rise to 2..4 and this one takes 1.
                boolean bMoveRight = nOrder>nCurOrder;

                int nLen = arrayDown.length;
                for (int n=0; n<nLen; n++){
                    objCur = arrayDown[n];
                    nDownOrder = objCur.getOrder();
                    // Skips this catalog's own entry in the sibling list.
                    if (objCur.getObjectId() != objID){
                        if (bMoveRight){
                            if (nDownOrder > nCurOrder && nDownOrder <= nOrder){
                                objCur.setOrder(nDownOrder-1);
                                change(objCur);
                            }
                        }else{
                            if (nDownOrder >= nOrder && nDownOrder < nCurOrder){
                                objCur.setOrder(nDownOrder+1);
                                change(objCur);
                            }
                        }
                    }
                }

                m_data.put(FIELD_NAME_ORDER, new Long(nOrder));
            }
        }

        m_isChange = true;
        return true;
    }

    /**
     * Delegates to the relation manager's get with this catalog's id and the data's id, the same
     * call getDataRelation makes. objData must not be null, because its id is read directly.
     */
    public CatalogDataRelation addData(Data objData){
        return getCatalogDataRelationMgr().get(getObjectId(), objData.getObjectId());
    }

    /**
     * 添加下级分类
     */
    public final boolean addDown(Catalog objDownCatalog){
        if (isLoad()){
            if (objDownCatalog != null)
                if (objDownCatalog.setUp(this)){
                    reloadDownRelation();
                    change(objDownCatalog);
                    return true;
                }else
                    setErrorMessage(objDownCatalog.getErrorMessage());
            else
                setErrorMessage("需要添加的下级对象为空。");
        }

        return false;
    }

    /**
     * 添加下级分类
     *
     * @param nOrderBefore 添加到哪个Order之前。-1表示添加到同级别的末尾，0表示添加到同级别的头部，N表示添加到Order为第N个的下级之前。
     */
    public boolean addDown(Catalog objDownCatalog, int nOrderBefore){
        if (isLoad()){
            if (objDownCatalog != null)
                if (objDownCatalog.setUp(this))
                    if (objDownCatalog.setOrder(nOrderBefore)){
                        reloadDownRelation();
                        change(objDownCatalog);
                        return true;
                    }else
                        setErrorMessage(objDownCatalog.getErrorMessage());
                else
                    setErrorMessage(objDownCatalog.getErrorMessage());
            else
                setErrorMessage("需要添加的下级对象为空。");
        }
        return false;
    }

    /**
     * 创建下级分类
     */
    public final Catalog createDown(String strName){
        // Uses this catalog's owner when it has one, status 0 and order -1, so the new child goes
        // last.
        return createDown(strName,
                (getUser()!=null?getUser().getObjectId():null),
                null, 0, -1);
    }

    /**
     * 创建下级分类
     */
    public final Catalog createDown(String strName, Map<String,Object> mapProp){
        return createDown(strName,
                (getUser()!=null?getUser().getObjectId():null),
                mapProp, 0, -1);
    }

    /**
     * 创建下级分类
     */
    public final Catalog createDown(String strName, Object objUserID, Map<String,Object> mapProp){
        // Same defaults as above, except that the caller chooses the owner.
        return createDown(strName, objUserID, mapProp, 0, -1);
    }

    /**
     * 创建下级分类
     */
    public final Catalog createDown(String strName, Object objUserID, Map<String,Object> mapProp, int nStatus){
        return createDown(strName, objUserID, mapProp, nStatus, -1);
    }

    /**
     * 创建下级分类
     * @param nOrderBefore 排在哪个排序前面。-1表示排在最后面，0表示排在最前面。
     */
    public Catalog createDown(String strName, Object objUserID, Map<String,Object> mapProp,
                                                                int nStatus, int nOrderBefore){
        // Creation goes through CatalogMgr.create with this catalog's id as parent. Its placement
        // rules are those of the constructor above, if the manager uses it. On a null result, the
        // manager's error is copied here.
        CatalogMgr objMgr = null;

        objMgr = (CatalogMgr)getMgr();
        Catalog objData = objMgr.create(strName, objUserID, getObjectId(), mapProp, nStatus, nOrderBefore);
        if (objData != null)
            return objData;
        else{
            setErrorMessage(getMgr().getErrorMessage());
            return null;
        }
    }

    @Override
    public CatalogDataRelation getDataRelation(Object objDataID){
        // Looks up the relation by the pair of catalog id and data id, not by the relation's own
        // id.
        return getCatalogDataRelationMgr().get(getObjectId(), objDataID);
    }

    /**
     * 获得分类和数据关联对象
     */
    public CatalogDataRelation getCatalogDataRelation(Object objRelationID){
        // Looks up the relation by its own id, unlike getDataRelation.
        return getCatalogDataRelationMgr().get(objRelationID);
    }

    /**
     * 获得上级分类
     */
    public final Catalog getUp(){
        // Returns null both for a top-level catalog and for a parent id that no longer loads. Only
        // the second case sets an error message, so that message is the one way to tell them
        // apart.
        Object objPropData = m_data.get(FIELD_NAME_UPID);
        if (objPropData != null){
            CatalogMgr objMgr = (CatalogMgr)getMgr();
            Catalog objUp = (Catalog)objMgr.get(objPropData);
            if (objUp != null)
                return objUp;
            else{
                setErrorMessage(getMgr().getErrorMessage());
                return null;
            }
        }else
            return null;
    }

    /**
     * 获得所有上级分类，一级级往上。
     *
     * @param bAddSelf 是否包含自己
     */
    public Catalog[] getAllUp(boolean bAddSelf){
        // The list runs from the nearest parent to the root, and self is added last. Example: for
        // C under B under A, getAllUp(true) on C gives [B, A, C]. The loop ends because setUp
        // refuses to make a catalog the child of its own descendant.
        LinkedList<Catalog> lstUp = new LinkedList<Catalog>();
        Catalog obj = getUp();

        while (obj != null){
            lstUp.add(obj);
            obj = obj.getUp();
        }

        if (bAddSelf) lstUp.add(this);

        Catalog[] arrayResult = new Catalog[lstUp.size()];
        for (int n=0; n<arrayResult.length; n++)
            arrayResult[n] = (Catalog)lstUp.get(n);

        return arrayResult;
    }

    /**
     * 获得后面的分类
     */
    public Catalog getNextCatalog(){
        // Siblings come from the parent's sorted direct children. A top-level catalog instead uses
        // the manager's find, filtered on _owner when the catalog has a user. The find result is
        // copied into a list and then closed.
        Catalog objUp = getUp();
        Catalog[] arrayCatalog = null;

        if (objUp != null)
            arrayCatalog = objUp.findDown(1);
        else{
            CatalogMgr objMgr = (CatalogMgr)getMgr();
            User objUser = getUser();

            List<Catalog> lstCatalog = new ArrayList<Catalog>();
            FindResult<Catalog> objResult = objMgr.find(
                    (objUser!=null?new FindProperty("_owner", objUser.getObjectId()):null),
                    null, true, 1, 0);
            for (Catalog objCatalog1:objResult){
                lstCatalog.add(objCatalog1);
            }

            objResult.close();
            arrayCatalog = lstCatalog.toArray(new Catalog[0]);
        }

        if (arrayCatalog != null && arrayCatalog.length > 0){
            Object objID = getObjectId();

            int nLen = arrayCatalog.length;
            // Returns the entry after the one whose id equals this one. The error is set when this
            // catalog is last or is not in the list.
            for (int n=0; n<nLen; n++)
                if (objID.equals(arrayCatalog[n].getObjectId()))
                    if (n+1<nLen)
                        return arrayCatalog[n+1];
        }

        setErrorMessage("后面没有分类。");
        return null;
    }

    /**
     * 获得前面的分类
     */
    public Catalog getPreviousCatalog(){
        // Uses the same sibling lookup as getNextCatalog.
        Catalog objUp = getUp(), objCatalog = null;
        Catalog[] arrayCatalog = null;

        if (objUp != null)
            arrayCatalog = objUp.findDown(1);
        else{
            CatalogMgr objMgr = (CatalogMgr)getMgr();
            User objUser = getUser();

            List<Catalog> lstCatalog = new ArrayList<Catalog>();
            FindResult<Catalog> objResult = objMgr.find(
                    (objUser!=null?new FindProperty("_owner", objUser.getObjectId()):null),
                    null, true, 1, 0);
            for (Catalog objCatalog1:objResult){
                lstCatalog.add(objCatalog1);
            }

            objResult.close();
            arrayCatalog = (Catalog[])lstCatalog.toArray(new Catalog[0]);
        }

        if (arrayCatalog != null && arrayCatalog.length > 0){
            objCatalog = null;
            Object objID = getObjectId();

            int nLen = arrayCatalog.length;
            for (int n=0; n<nLen; n++){
                // When this catalog is first, objCatalog is still null here, so null is returned
                // without setting the "nothing before" message.
                if (objID.equals(arrayCatalog[n].getObjectId())) return objCatalog;
                objCatalog = arrayCatalog[n];
            }
        }

        setErrorMessage("前面没有分类。");
        return null;
    }

    /**
     * @param objUp 上级分类对象，null表示取消上级。
     * @return 是否上级关系改变了，false表示未改变任何关系。
     */
    public boolean setUp(Catalog objUp){
        Catalog objCurUp = getUp();

        if (objUp != null && objUp.isLoad()){
            Object objUpID = objUp.getObjectId();
            // Asking for the current parent again is reported as success with no change.
            if (objCurUp != null && objCurUp.getObjectId()==objUpID) return true;

            long lOrder = 0;
            Object objCurID = getObjectId();
            // The move is refused when this catalog is already among objUp's descendants at any
            // depth.
            Object[] arrayDownID = objUp.findDownIDs(-1);
            if (arrayDownID == null) return false;

            int nLen = arrayDownID.length;
            for (int n=0; n<nLen; n++){
                if (arrayDownID[n] == objCurID){
                    setErrorMessage("当前类别已经是指定类别的下级："+objUp.getObjectId());
                    return false;
                }
            }

            // The count of objUp's direct children plus one becomes the new order, which puts this
            // catalog last.
            arrayDownID = objUp.findDownIDs(1);
            if (arrayDownID == null) return false;

            nLen = arrayDownID.length;
            for (int n=0; n<nLen; n++)
                if (arrayDownID[n] == objCurID) return true;

            lOrder = arrayDownID.length + (long)1;
            // The move is refused when objUp lies below this catalog, since the parent chain would
            // then loop.
            arrayDownID = findDownIDs(-1);
            if (arrayDownID == null) return false;

            nLen = arrayDownID.length;
            for (int n=0; n<nLen; n++){
                if (objUpID.equals(arrayDownID[n])){
                    setErrorMessage("当前类别已包含下级："+objUp.getObjectId());
                    return false;
                }
            }

            m_data.put(FIELD_NAME_UPID, objUpID);
            m_data.put(FIELD_NAME_ORDER, new Long(lOrder));
            m_isChange = true;

            // Only the new parent's cached tree is dropped here. The result of the call is what
            // setUp returns.
            return objUp.reloadDownRelation();
        }else if (objUp == null && objCurUp != null){
            // Detaching removes the parent field and leaves _order as it was.
            if (m_data.remove(FIELD_NAME_UPID) != null){
                m_isChange = true;
                objCurUp.reloadDownRelation();
                return true;
            }else{
                setErrorMessage("设置上级ID数据失败。");
                return false;
            }
        }else{
            // Reached when objUp is given but not loaded, or is null while there is no current
            // parent.
            return false;
        }
    }

    public boolean removeData(Data objData){
        // The link is removed from the data side, through the data object's removeCatalog with
        // this catalog's id.
        if (objData != null)
            return objData.removeCatalog(getObjectId());
        else
            return false;
    }

    /**
     * 去掉指定下级分类与其上级的关系
     */
    public boolean removeDown(Catalog objDownCatalog){
        // A direct child is detached at once. Any deeper descendant, found in this catalog's tree,
        // is detached from its own parent with setUp(null) and becomes top-level. Either way this
        // catalog's cached tree is dropped.
        if (objDownCatalog!=null && objDownCatalog.isLoad()){
            Catalog objUp = objDownCatalog.getUp();
            if (objUp == null){
                setErrorMessage("类别："+objDownCatalog.getObjectId()+"没有上级。");
                return false;
            }else if (objUp.getObjectId()==getObjectId()){
                objDownCatalog.setUp(null);
                m_objTreeDown = null;
                return true;
            }else{
                if (loadDownTreeFromDb()){
                    if (m_objTreeDown.contains(objDownCatalog.getObjectId())){
                        objDownCatalog.setUp(null);
                        m_objTreeDown = null;
                        return true;
                    }else{
                        setErrorMessage("类别："+getObjectId()+"不包含下级："+objDownCatalog.getObjectId());
                        return false;
                    }
                }else
                    return false;
            }
        }else{
            setErrorMessage("下级信息未加载。");
            return false;
        }
    }

    /**
     * 获得当前类别支下指定层次级别下所有类别的ID<br>
     * level为-1，则获取所有层级级别的下级分类
     *
     * @param nLevel 下级类别层数
     */
    public final Object[] findDownIDs(int nLevel){
        // Gives no depth output.
        return findDownIDs(nLevel, (long[][])null);
    }

    /**
     * 获得当前类别支下所有类的ID
     * 
     * @param arrayDepth 加深层次深度值，从1开始，不直接相连即递增，返回参数。
     */
    public final Object[] findDownIDs(long[][] arrayDepth){
        // Covers all levels and writes depths into arrayDepth[0].
        return findDownIDs(-1, arrayDepth);
    }

    /**
     * 获得当前类别支下指定层次级别下所有类别的ID<br>
     * level为-1，则获取所有层级级别的下级分类
     *
     * @param level 下级类别层数
     * @param retDepths 加深层次深度值，从1开始，不直接相连即递增，返回参数
     */
    public Object[] findDownIDs(int level, long[][] retDepths) {
        // An unloaded catalog yields an empty array and leaves retDepths alone. Null is returned
        // only when the descendant tree cannot be built.
        List<Object> result = new ArrayList<>();
        LongList depths = null;

        if (isLoad()) {
            // Level 1 reads the direct children from the collection, sorted by order, with a depth
            // of 1 each. Other levels go through the cached tree and keep only ids whose depth is
            // at most level (any depth when level is -1) and that the manager can still load.
            if (level == 1) {
                FindIterable<Document> cursor = getMgr().getCollection().find(
                        MapperUtil.fillIDCondition(new BasicDBObject(), FIELD_NAME_UPID, getObjectId()))
                        .projection(new Document("_id", new Boolean(true)))
                        .sort(MapperUtil.getSort(FIELD_NAME_ORDER));
                // Depths are collected only when the caller passes an array with at least one
                // slot. Slot 0 receives the result, index-aligned with the returned ids.
                if (retDepths != null && retDepths.length > 0)
                    depths = new LongList();

                MongoCursor<Document> iter = cursor.iterator();
                while (iter.hasNext()) {
                    result.add(iter.next().get("_id"));
                    if (depths != null)
                        depths.add(1L);
                }
                iter.close();
            } else {
                if (!loadDownTreeFromDb())
                    return null;

                Object[] downIds = m_objTreeDown.getAllChild();
                CatalogMgr mgr = (CatalogMgr) getMgr();
                if (retDepths != null && retDepths.length > 0)
                    depths = new LongList();

                int nLen = downIds.length;
                for (int n = 0; n < nLen; n++) {
                    int nDepth = m_objTreeDown.getDepth(downIds[n]);
                    // Each id costs a manager get, so ids whose catalog can no longer be loaded
                    // are left out of both the ids and the depths.
                    if ((level < 0 || nDepth <= level) && mgr.get(downIds[n]) != null) {
                        result.add(downIds[n]);
                        if (depths != null)
                            depths.add(nDepth);
                    }
                }
            }
        }

        if (depths != null)
            retDepths[0] = depths.toLongArray();

        return result.toArray();
    }

    /**
     * 获得当前类别支下指定层次级别下所有类别<br>
     * level为-1，则获取所有层级级别的下级分类
     *
     * @param level 下级类别层数
     */
    public Catalog[] findDown(int level) {
        // The ids are already filtered, but each catalog is loaded again here, and ones that now
        // fail are logged and skipped.
        Object[] downIDs = findDownIDs(level);
        if (downIDs == null)
            return null;
        Catalog[] downs = new Catalog[downIDs.length];
        CatalogMgr mgr = (CatalogMgr) getMgr();

        int i, j;
        if (level == 1) {
            for (i = 0; i < downIDs.length; i++) {
                Catalog catalog = mgr.get(downIDs[i]);
                if (catalog != null) {
                    // Level 1 is re-sorted by the loaded order values with an insertion sort.
                    // Equal orders keep their arrival order because of the >=. The scan also stops
                    // at the first empty slot.
                    for (j = 0; j < i && downs[j] != null && catalog.getOrder() >= downs[j].getOrder(); j++) {
                        continue;
                    }
                    // Example: ids [a, missing, c] with c ordered after a. i=2 finds j=1, shifts
                    // the null from slot 1 to slot 2 and puts c at 1, which gives [a, c, null].
                    // Inserting and shifting this way keeps the loaded catalogs packed at the
                    // front, so empty slots collect at the tail.
                    for (int n = i; n > j; n--) {
                        downs[n] = downs[n - 1];
                    }
                    downs[j] = catalog;
                } else if (log.isInfoEnabled()) {
                    log.info("{}的第一层下级：{} 已不存在", m_id != null ? "上级：" + m_id : "根节点", downIDs[i]);
                }
            }
        } else {
            for (i = 0, j = 0; i < downIDs.length; i++) {
                Catalog catalog = mgr.get(downIDs[i]);
                if (catalog != null) {
                    downs[j] = catalog;
                    j++;
                } else if (log.isInfoEnabled()) {
                    log.info("{}的下级：{} 已不存在", m_id != null ? "上级：" + m_id : "根节点", downIDs[i]);
                }
            }
        }

        // Trailing nulls are cut off by finding the last filled slot. When every catalog is
        // missing, n ends at -1 and an empty array is returned.
        if (downs.length > 0 && downs[downs.length - 1] == null) {
            int n = downs.length - 1;
            for (; n >= 0 && downs[n] == null; n--)
                continue;
            Catalog[] results = new Catalog[n + 1];
            System.arraycopy(downs, 0, results, 0, results.length);
            return results;
        } else {
            return downs;
        }
    }

    /**
     * 获得当前类别支下所有下级类别
     */
    public Catalog[] findDown(long[][] arrayDepth){
        // The array is not compacted, so it stays index-aligned with the depths written into
        // arrayDepth[0].
        Object[] downIDs = findDownIDs(arrayDepth);
        if (downIDs == null)
            return null;
        Catalog[] arrayDown = new Catalog[downIDs.length];
        CatalogMgr objMgr = (CatalogMgr)getMgr();

        for (int n=0; n<downIDs.length; n++)
            arrayDown[n] = (Catalog)objMgr.get(downIDs[n]);

        return arrayDown;
    }

    /**
     * 层次查询下级，可指定层次级别。<br>
     * nLevel为1时返回按排序排列的直接下级；nLevel为-1时返回所有层级的下级。
     *
     * @param nLevel 下级类别层数
     * @param arrayDepth 下级与当前的层次差，返回参数
     */
    public Catalog[] findDown(int nLevel, long[][] arrayDepth){
        // Like findDown(int) but with depth output. Arrays are not trimmed, and a catalog that
        // fails to load leaves a null entry.
        Object[] downIDs = findDownIDs(nLevel, arrayDepth);
        if (downIDs == null)
            return null;

        Catalog[] arrayDown = new Catalog[downIDs.length];
        CatalogMgr objMgr = (CatalogMgr)getMgr();

        if (nLevel == 1){
            Catalog objCatalog = null;
            int i, j;

            for (i=0; i<downIDs.length; i++){
                objCatalog = (Catalog)objMgr.get(downIDs[i]);
                if (objCatalog != null){
                    // This sort breaks at the first empty slot or at a strictly greater order, so
                    // equal orders keep their arrival order. Reordering here cannot misalign the
                    // depth output, because every level-1 depth is 1.
                    for (j=0; j<i; j++)
                        if (arrayDown[j] == null || objCatalog.getOrder()<arrayDown[j].getOrder()) break;

                    for (int n=i; n>j; n--)
                        arrayDown[n] = arrayDown[n-1];

                    arrayDown[j] = objCatalog;
                }
            }
        }else{
            for (int i=0; i<downIDs.length; i++)
                arrayDown[i] = (Catalog)objMgr.get(downIDs[i]);
        }

        return arrayDown;
    }

    @Override
    protected final MongoDBObjectMgr<? extends BaseObject> getMgr(String strProviderName){
        // Resolves the catalog manager for the given provider through ModelFactory.
        return (MongoDBObjectMgr<? extends BaseObject>)ModelFactory.getCatalogMgr(strProviderName);
    }

    @Override
    protected boolean deleteOtherFromDB(Object objID){
        // A catalog keeps no extra records beside its main document, so there is nothing more to
        // delete.
        return true;
    }

    /**
     * The cached tree of descendant ids rooted at this catalog, or null when not built yet.
     * loadDownTreeFromDb fills it; reloadDownRelation and removeDown drop it.
     */
    private ObjectTree m_objTreeDown;

    /**
     * Only drops the cache, and always returns true. The next lookup below level 1 rebuilds the
     * tree from the database.
     */
    public boolean reloadDownRelation(){
        m_objTreeDown = null;
        return true;
    }

    /**
     * 从另外一个分类拷贝信息从自身。可以用来制作索引分类。
     * 
     * @param objCopyFrom 拷贝基础
     * @param bWithID 是否连同ID一同复制。
     */
    public boolean copy(Catalog objCopyFrom, boolean bWithID){
        // An unloaded or missing source is refused with an error message.
        if (objCopyFrom == null || !objCopyFrom.isLoad()){
            setErrorMessage("分类不存在。");
            return false;
        }

        String strProviderName = getProviderName();
        String strCopyProviderName = objCopyFrom.getProviderName();
        // A null provider name is compared as "". Copying onto itself means an equal id under a
        // provider name that matches ignoring case.
        strProviderName = (strProviderName==null?"":strProviderName);

        if (getObjectId() == objCopyFrom.getObjectId() &&
            strProviderName.equalsIgnoreCase(strCopyProviderName)){
            setErrorMessage("不能对自身进行复制。");
            return false;
        }

        // A positive source order is stored directly. A source order of -1 would instead be taken
        // as "move to the end".
        setOrder(objCopyFrom.getOrder());
        setStatus(objCopyFrom.getStatus());
        
        // The name and parent link are not copied by this method.
        if (objCopyFrom.getUser()!=null) setUserID(objCopyFrom.getUser().getObjectId());

        // Property values must be String[] and text values String, as the casts below require.
        Map<String,?> lstProp = objCopyFrom.getProp();
        Iterator<String> iterName = null;

        if (lstProp != null){
            String strName = null;
            iterName = lstProp.keySet().iterator();
            while (iterName.hasNext()){
                strName = iterName.next();
                setProp(strName, (String[])lstProp.get(strName));
            }
        }

        lstProp = objCopyFrom.getPropText();
        if (lstProp != null){
            iterName = lstProp.keySet().iterator();
            String strName = null;
            while (iterName.hasNext()){
                strName = iterName.next();
                setPropText(strName, (String)lstProp.get(strName));
            }
        }

        // Saves under the manager's current transaction id.
        return save(getObjectMgr().getTransactionID(), false);
    }

    @Override
    protected void copyOther(BaseObject objCopyFrom){
        if (objCopyFrom instanceof Catalog){
            Catalog objCatalog = (Catalog)objCopyFrom;
            
            Catalog objUp = objCatalog.getUp();
            if (objUp != null) m_data.put(FIELD_NAME_UPID, objUp.getObjectId());

            m_data.put(FIELD_NAME_ORDER, objCatalog.getOrder());;
            m_isChange = true;
        }
    }

    @Override
    public BaseObject copyTo(String strNewProviderName, boolean bWithID){
        // A null target provider means this catalog's own provider. Copying with the same id into
        // the same provider is refused.
        if (strNewProviderName == null) strNewProviderName = getProviderName();
        if (getProviderName().equals(strNewProviderName) && bWithID){
            setErrorMessage("数据连接相同，不能复制。");
            return null;
        }else{
            CatalogMgr objMgr = (CatalogMgr)ModelFactory.getCatalogMgr(strNewProviderName);
            // Checks whether the target provider already holds a catalog with this id.
            Catalog objData = objMgr.get(getObjectId());
            boolean bExist = objData!=null;

            if (bWithID && bExist){
                setErrorMessage("数据"+getID()+"已存在。");
                return null;
            }else{
                if (!bWithID && bExist){
                    long lNewID = -1;
                }else
                    getID();
                // The copy keeps this id unless the target already holds it; then it gets a new one.
                objData = (Catalog) super.copyTo(strNewProviderName, bWithID || !bExist, -1);

                if (objData == null)
                    return null;
                // The copy is returned only if it ended up loaded; otherwise its error is copied
                // here.
                if (objData.isLoad())
                    return objData;
                else{
                    setErrorMessage(objData.getErrorMessage());
                    return null;
                }
            }
        }
    }

    @Override
    protected final boolean isSystemProp(String strPropName){
        // Marks _up_id and _order as system properties, as opposed to user properties.
        return FIELD_NAME_UPID.equals(strPropName) || FIELD_NAME_ORDER.equals(strPropName);
    }

    @Override
    protected boolean loadOtherFromDB(Object objID){
        // As with delete and save, a catalog has no extra records, so loading succeeds with
        // nothing more to read.
        return true;
    }

    /**
     * 获得指定分类直接下级分类的ID(未加载、未级联加载全部属性，根据order重新排序)
     * */
    private Object[] getDownIDs(Object upId){
        // Runs the same query as the level-1 branch of findDownIDs, but for any parent id,
        // fetching only _id. It returns an empty array when there are no children.
        List<Object> result = new ArrayList<>();
        FindIterable<Document> cursor = getMgr().getCollection().find(
                MapperUtil.fillIDCondition(new BasicDBObject(), FIELD_NAME_UPID, upId)
        ).projection(new Document("_id", new Boolean(true))).sort(MapperUtil.getSort(FIELD_NAME_ORDER));
        MongoCursor<Document> iter = cursor.iterator();
        while (iter.hasNext()){
            result.add(iter.next().get("_id"));
        }

        iter.close();
        return result.toArray();
    }

    /**
     * Depth-first: the edge is recorded first, then each child's own children are queried and
     * added. That costs one query per node, and the recursion is as deep as the tree.
     */
    private void addDownTree(ObjectTree objTree, Object objUpID, Object objDownID){
        objTree.addChild(objUpID, objDownID);

        Object[] arrayDownID = getDownIDs(objDownID);
        if (arrayDownID == null)
            return;
        int nLen = arrayDownID.length;

        for (int n=0; n<nLen; n++)
            addDownTree(objTree, objDownID, arrayDownID[n]);
    }
    
    /**
     * synchronized, so callers sharing this object do not build the tree twice. A tree that is
     * already cached is reused as is.
     */
    private synchronized boolean loadDownTreeFromDb(){
        if (!m_isLoad){
            setErrorMessage("类别信息未装载。");
            return false;
        }

        if (m_objTreeDown != null) return true;

        Object objID = getObjectId();
        Object[] arrayDownID = getDownIDs(objID);
        // A catalog with no children still gets an empty tree, so later calls see a cache instead
        // of querying again.
        if (arrayDownID == null || arrayDownID.length<1){
            m_objTreeDown = new ObjectTree(objID, 1);
            return true;
        }

        m_objTreeDown = new ObjectTree(objID, arrayDownID.length+20);

        if (log.isDebugEnabled())
            log.debug("加载下级树:"+objID);

        int n=0, nLen=arrayDownID.length;
        try{
            for (n=0; n<nLen; n++)
                addDownTree(m_objTreeDown, objID, arrayDownID[n]);
        }catch (Exception e){
            log.error("构建"+objID+"的下级树异常："+e.getMessage(), e);
            m_objTreeDown = null;
            return false;
        }

        return true;
    }

    public FindResult<CatalogDataRelation> findData(){
        // Lists the catalog-data relations for this catalog through the relation manager.
        return getCatalogDataRelationMgr().findByCatalog(this);
    }

    public FindResult<CatalogDataRelation> findData(FindProperty objPropCondition){
        // Same as above, with a further property condition passed on to the relation manager.
        return getCatalogDataRelationMgr().findByCatalog(this, objPropCondition);
    }

    /**
     * 和它之后的分类互换位置
     */
    public boolean moveOrderDown(){
        // Swaps orders with the next sibling. Example: orders 2 and 3 become 3 and 2. Both values
        // are positive, so setOrder stores them without shifting anyone else. Only the neighbour
        // is handed to change(); this catalog is flagged through m_isChange.
        Catalog objNext = getNextCatalog();
        if (objNext != null){
            int nOrder = getOrder();
            if (!setOrder(objNext.getOrder())) return false;
            objNext.setOrder(nOrder);
            change(objNext);
            return true;
        }
        else
            return false;
    }

    /**
     * 和之前的分类互换位置
     */
    public boolean moveOrderUp(){
        // The mirror of moveOrderDown, swapping orders with the previous sibling.
        Catalog objPrev = getPreviousCatalog();
        if (objPrev != null){
            int nOrder = getOrder();
            if (!setOrder(objPrev.getOrder())) return false;
            objPrev.setOrder(nOrder);
            change(objPrev);
            return true;
        }
        else
            return false;
    }

    @Override
    protected boolean saveOtherToDB(Object objID){
        // All fields sit in the main document, so there is nothing more to save.
        return true;
    }

    /**
     * Built on first use by getCatalogDataRelationMgr and reused afterwards.
     */
    private CatalogDataRelationMgr m_objCatalogDataRelationMgr;

    private final CatalogDataRelationMgr getCatalogDataRelationMgr(){
        // Created once from the manager's provider and then kept, so it holds the operator and
        // transaction id that the manager had at first use.
        if (m_objCatalogDataRelationMgr == null){
            BaseObjectMgr<?> objMgr = getMgr();
            m_objCatalogDataRelationMgr = objMgr.getProvider().getCatalogDataRelationMgr(
                    objMgr.getOperator(), objMgr.getTransactionID());
        }
        return m_objCatalogDataRelationMgr;
    }

}
