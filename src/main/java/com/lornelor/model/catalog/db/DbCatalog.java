/*
 * Persists one catalog node as a row of table LBK, keeps its parent link in column SJ, and tracks
 * the data rows linked to it through table CPLBK. The constructors that take a name fill the row
 * fields and call create() from DbObject, which runs the overridden hooks: checkData, saveMainToDB
 * and saveOtherToDB. Data links are staged in memory by addData and deleteData and written on save
 * by saveCPLBtoDb, while addCatalogData inserts a link immediately. The subtree below a node is
 * read lazily into m_objTreeDown, one query per node. Start, end and modification times are
 * written straight to the database by their setters, each on a connection of its own.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.b2c.util.LongTree;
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
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.database.DbObject;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.LongList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A catalog node whose row fields mirror the LBK columns one to one. Link and subtree state are
 * cached lazily and reset by loadOtherFromDB.
 */
public class DbCatalog
extends DbObject
implements Catalog, Serializable {

	public final static long serialVersionUID = 1L;
	
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.b2c.catalog.db.DbCatalog");
	
	public static final String FIELD_NAME_NAME = "name";
	
    /**
     * Column order must match the order in which saveMainToDB binds parameters (YHH first, ZT
     * last), so reorder both together or values land in the wrong columns.
     */
    protected static final String[] TABLE_FIELDS_MAIN = new String[]{
        "YHH",
        "LBM",
        "LBSM",
        "SJ", 
        "XJ",
        "CSSJ",
        "LBLX",
        "XGSJ",
        "KSSJ",
        "JSSJ",
        "PLCX",
        "ZT"
    };
    protected static final String[] BACKUP_TABLE_NAME = new String[] {
        "CPLBK"
    };
    
    protected static final String[] BACKUP_TABLE_KEY_NAME = new String[] {
        "LBH"
    };
    
    protected static final String TABLE_NAME_MAIN = "LBK";
    protected static final String TABLE_NAME_PROP = "LBCSK";
    protected static final String TABLE_NAME_PROPTEXT = "LBCSWBK";
    protected static final String TABLE_KEY_NAME = "LBH";
    protected static final String TABLE_USER_KEY_NAME = "YHH";
    
    private static final String LOAD_CPLBH =
        "SELECT CPLBH FROM CPLBK WHERE CPH = ? AND LBH = ?";
    private static final String LOAD_CPH_FROM_CPLBK =
        "SELECT CPH FROM CPLBK WHERE CPLBH = ? AND LBH = ?";
    /**
     * New relation ids are computed as this maximum plus one, both in saveCPLBtoDb and in
     * addCPLBtoDb.
     */
    private static final String LOAD_MAX_CPLBH =
        "SELECT MAX(CPLBH) FROM CPLBK";
    private static final String SAVE_XGSJ =
        "UPDATE LBK SET XGSJ = ? WHERE LBH=?";
    private static final String ADD_PRODUCT_TO_CATALOG =
        "INSERT INTO CPLBK(CPH, LBH) values (?, ?)";
    private static final String ADD_DATA_TO_CATALOG =
        "INSERT INTO CPLBK(CPLBH, CPH, LBH) values (?, ?, ?)";
    private static final String DELETE_PRODUCT_FROM_CATALOG =
        "DELETE FROM CPLBK WHERE CPH = ? AND LBH = ?";
    /**
     * Read by checkData to place a new catalog after its siblings: the same YHH and the same
     * parent SJ.
     */
    private static final String MAX_ORDER_BY_YHH =
        "SELECT MAX(PLCX) FROM LBK WHERE YHH=? AND SJ=?";
    private static final String PRODUCTS_BY_CATALOG =
        "SELECT * FROM CPLBK WHERE LBH = ?";
    private static final String UPDATE_LBGX =
        "UPDATE LBK SET SJ=? WHERE LBH=?";
    private static final String UPDATE_LBXX_TIME =
        "UPDATE LBK SET XGSJ=? WHERE LBH=?";
    private static final String UPDATE_KSSJ_TIME =
        "UPDATE LBK SET KSSJ=? WHERE LBH=?";
    private static final String UPDATE_JSSJ_TIME= 
        "UPDATE LBK SET JSSJ=? WHERE LBH=?";
    /**
     * Direct children of one parent, sorted by PLCX, so every subtree level is read in display
     * order.
     */
    private static final String LOAD_LBGX =
        "SELECT LBH FROM LBK WHERE SJ=? ORDER BY PLCX";
    private static final String DELETE_LBCP =
        "DELETE FROM CPLBK WHERE LBH = ?";
    
    private long YHH;
    private String LBM;
    private String LBSM;
    private String LBLX;
    /**
     * Parent catalog id; initData sets -1 and getUp treats any value of 0 or less as having no
     * parent.
     */
    private long SJ;
    private long XJ;
    private long CSSJ;
    private long XGSJ;
    private long KSSJ;
    private long JSSJ;
    /**
     * Sort position among siblings; a negative value asks checkData to compute the next free
     * position before the row is written.
     */
    private int PLCX;
    private int ZT;

    /**
     * Data id to relation id (a Long), or a null value while the relation id is unknown; -1 when
     * the CPLBH column is missing. A null map means the links have not been loaded yet.
     */
    private LongHashMap m_lstProduct;
    /**
     * Data ids whose link rows still have to be inserted on save; deleteData cancels entries here
     * rather than staging a removal.
     */
    private LongHashMap m_lstProductAdd = null;
    /**
     * Data ids whose link rows still have to be deleted on save; addData cancels entries here
     * rather than staging an add.
     */
    private LongHashMap m_lstProductRemove = null;
    /**
     * Relation id to CatalogDataRelation object, filled lazily; a key with a null value means the
     * object has not been fetched yet.
     */
    private LongHashMap m_lstDataRelation;
    /**
     * Whole subtree rooted at this catalog, built on demand by loadDownTreeFromDb; null means it
     * must be rebuilt.
     */
    private LongTree m_objTreeDown;
    /**
     * Set when setUp changes the parent, so that saveOtherToDB also saves the parent object.
     */
    private boolean m_bUpChange = false;
    
    /**
     * Wraps an existing row by id; no fields are set here and nothing is created.
     */
    public DbCatalog(Connection objCon, BaseObjectMgrAbstract<?> objMgr, long lID) {
    	super(objCon, objMgr, null, lID);
    }
    
    /**
     * A blank name sets an error and returns before create(), so no row is written. SJ stays -1
     * (top level) and PLCX stays 0, so checkData does not compute an order.
     */
    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, long lUserID, String strName) {
        super(null, objMgr, null, -1L);
        initData();
        if (strName == null || strName.trim().equals("")) {
            setErrorMessage("类别名不能为空。");
            return;
        }
        YHH = lUserID;
        LBM = strName;
        long lNow = System.currentTimeMillis();
        KSSJ = lNow;
        JSSJ = lNow;
        ZT = 0;
        create();
    }
    
    /**
     * The property map is copied into a Hashtable, which throws NullPointerException on a null key
     * or value in mapNewProp.
     */
    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, long lUserID, String strName, Map mapNewProp) {
        super(null, objMgr, null, -1L);
        initData();
        if (strName == null || strName.trim().equals("")) {
            setErrorMessage("类别名不能为空。");
            return;
        }
        YHH = lUserID;
        LBM = strName;
        long now = System.currentTimeMillis();
        KSSJ = now;
        JSSJ = now;
        ZT = 0;
        m_lstProp = mapNewProp != null ? new Hashtable(mapNewProp) : null;
        create();
    }

    /**
     * A start or end time of exactly 0 is replaced by the current time; any other value, even a
     * negative one, is stored unchanged.
     */
    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, long lUserID, String strName,
                   String strNote, String strType, long lStartTime, long lEndTime, int nStatus) {
        super(null, objMgr, null, -1L);
        initData();
        if (strName == null || strName.trim().equals("")) {
            setErrorMessage("类别名不能为空。");
            return;
        }
        YHH = lUserID;
        LBM = strName;
        LBSM = strNote;
        LBLX = strType;
        long lNow = System.currentTimeMillis();
        if (lStartTime == 0)
            KSSJ = lNow;
        else
            KSSJ = lStartTime;
        if (lEndTime == 0)
            JSSJ = lNow;
        else
            JSSJ = lEndTime;
        ZT = nStatus;
        create();
    }
    
    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, long lUserID, String strName,
            String strNote, String strType, long lStartTime, long lEndTime, int nStatus,
            Map mapNewProp) {
        super(null, objMgr, null, -1L);
        initData();
        if (strName == null || strName.trim().equals("")) {
            setErrorMessage("类别名不能为空。");
            return;
        }
        YHH = lUserID;
        LBM = strName;
        LBSM = strNote;
        LBLX = strType;
        long lNow = System.currentTimeMillis();
        if (lStartTime == 0)
            KSSJ = lNow;
        else
            KSSJ = lStartTime;
        if (lEndTime == 0)
            JSSJ = lNow;
        else
            JSSJ = lEndTime;
        ZT = nStatus;
        m_lstProp = mapNewProp != null ? new Hashtable(mapNewProp) : null;
        create();
    }

    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, long lUserID, String strName,
            String strNote, String strType, long lStartTime, long lEndTime, int nStatus,
            Map mapProp, long lUpCatalogID) {
        // Passes -1 as the catalog id so that create() makes a new row.
        this(objMgr, -1, lUserID, strName, strNote, strType, lStartTime, lEndTime,
             nStatus, mapProp, null, lUpCatalogID);
    }
    
    /**
     * Full form used by copyTo: it checks that a positive parent id exists before storing it, and
     * assigns m_lID again right before create() so that the given id is the one the insert uses.
     */
    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, long lCatalogID, long lUserID, String strName,
                   String strNote, String strType, long lStartTime, long lEndTime, int nStatus,
                   Map mapProp, Map mapPropText, long lUpCatalogID) {
        super(null, objMgr, null, lCatalogID);
        initData();
        if (strName == null || strName.trim().equals("")) {
            setErrorMessage("类别名不能为空。");
            return;
        }

        Catalog objUp = null;
        // Parent ids of 0 or less skip the existence check and are stored as they are, giving a
        // top-level catalog.
        if (lUpCatalogID > 0) {
            CatalogMgr objMgrLb = ModelFactory.getCatalogMgr(getProviderName());
            objUp = objMgrLb.get(new Long(lUpCatalogID));
            if (objUp == null) {
                setErrorMessage("上级不存在：" + objMgrLb.getErrorMessage());
                return;
            }
        }
        SJ = lUpCatalogID;
        YHH = lUserID;
        LBM = strName;
        LBSM = strNote;
        LBLX = strType;
        long lNow = System.currentTimeMillis();
        if (lStartTime == 0)
            KSSJ = lNow;
        else
            KSSJ = lStartTime;
        if (lEndTime == 0)
            JSSJ = lNow;
        else
            JSSJ = lEndTime;
        ZT = nStatus;
        m_lstProp = mapProp != null ? new Hashtable(mapProp) : null;
        m_lstPropText = mapPropText != null ? new Hashtable(mapPropText) : null;
        m_lID = lCatalogID;
        create();
    }

    /**
     * Loosely typed form. A user id that is not a Long leaves YHH at 0, which checkData rejects. A
     * status of -1 or less keeps ZT at 0. An order of 0 gives PLCX 1 and a positive value is used
     * directly (5 gives 5). A negative order gives PLCX -1, which makes checkData append the
     * catalog after its siblings.
     */
    public DbCatalog(BaseObjectMgrAbstract<?> objMgr, String strName, Object objUserID,
    		Object objUpID, Map mapProp, int nStatus, long lOrderBefore) {
        super(null, objMgr, null, -1L);
        initData();
        Catalog objUp = null;
    	LBM = strName;
        long lUpCatalogID;
        // Any parent id that is not a Long, including null, makes the catalog top level.
        if (objUpID instanceof Long)
        	lUpCatalogID = ((Long)objUpID).longValue();
        else
        	lUpCatalogID = -1;
        if (lUpCatalogID > 0) {
            CatalogMgr objMgrLb = ModelFactory.getCatalogMgr(getProviderName());
            objUp = objMgrLb.get(new Long(lUpCatalogID));
            if (objUp == null) {
                setErrorMessage("上级不存在：" + objMgrLb.getErrorMessage());
                return;
            }
        }
        SJ = lUpCatalogID;
        if (objUserID instanceof Long)
        	YHH = ((Long)objUserID).longValue();
        long lNow = System.currentTimeMillis();
        if (nStatus > -1)
        	ZT = nStatus;
        m_lstProp = mapProp != null ? new Hashtable(mapProp) : null;
        if (lOrderBefore == 0)
        	PLCX = 1;
        else if (lOrderBefore > 0)
        	PLCX = (int)lOrderBefore;
        else
        	PLCX = -1;
        create();
    }

    /**
     * Rejects a missing user or a blank name, and fills in the order and creation time that the
     * insert needs. Example: siblings under the same parent and user with PLCX 1, 2 and 3 give MAX
     * 3, so the new PLCX is 4. With no siblings, MAX yields SQL NULL, getLong returns 0, and PLCX
     * becomes 1.
     */
    @Override
    protected final boolean checkData(Connection objCon) {
    	if (YHH <= 0) {
            setErrorMessage("必须指定用户号。");
            return false;
    	}
        if (LBM == null || LBM.trim().length() <= 0) {
            setErrorMessage("必须指定类别名。");
            return false;
        }
        
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        long lCatalogOrder = 0;
    	try {
            if (PLCX < 0) {
                objPstmt = objCon.prepareStatement(MAX_ORDER_BY_YHH);
                objPstmt.setLong(1, YHH);
                objPstmt.setLong(2, SJ);
                objRs = objPstmt.executeQuery();
                if (objRs.next())
                    lCatalogOrder = objRs.getLong(1);
                ++lCatalogOrder;
               	try {
                    if (objPstmt != null)
                        objPstmt.close();
                } catch (Exception ex) {
                	log.error("插入类别关闭数据异常", ex);
                }
                PLCX = (int)lCatalogOrder;
            }
            // The creation time is set only once; a copy or a reload that already carries CSSJ
            // keeps it.
            if (CSSJ <= 0)
                CSSJ = System.currentTimeMillis();
        } catch (SQLException eSQL) {
            log.warn("计算排列次序时异常。", eSQL);
            return false;
        } catch (Exception e) {
            log.error("计算排列次序时异常。", e);
            return false;
        } finally {
        	ConnectionManager.close(null, objPstmt, objRs);
        }
        
        return true;
    }
    
    /**
     * SJ -1 marks "no parent" until a constructor or loadMainFromDB sets it.
     */
    private final void initData() {
    	SJ = -1;
    }
    
    public String[] getKeys() {return null; }
    
    @Override
    protected final String getSQLPropDelete() {
        // The statement is left open after "IN (" so that the caller can append the list of
        // property names.
        return "DELETE FROM LBCSK WHERE LBH=? AND CSM IN (";
    }
    
    @Override
    protected final String getSQLPropInsert() {
        return "INSERT INTO LBCSK(LBH,CSM,CSZ) VALUES(?,?,?)";
    }
    
    @Override
    protected final String getSQLPropLoad() {
        return "SELECT CSM, CSZ FROM LBCSK WHERE LBH=? ORDER BY CSM";
    }
                
    @Override
    protected final String getSQLPropTextDelete() {
        return "DELETE FROM LBCSWBK WHERE LBH=? AND CSM IN (";
    }
    
    @Override
    protected final String getSQLPropTextInsert() {
        return "INSERT INTO LBCSWBK(LBH,CSM,CSZ) VALUES(?,?,?)";
    }
    
    @Override
    protected final String getSQLPropTextLoad() {
        return "SELECT CSM, CSZ FROM LBCSWBK WHERE LBH=? ORDER BY CSM";
    }
                
    @Override
    protected final String getSQLPropTextUpdate() {
        return "UPDATE LBCSWBK SET CSZ=? WHERE LBH=? AND CSM=?";
    }

    @Override
    protected boolean insertOtherToDB(Connection objCon, long lID)
    throws SQLException {
        return true;
    }
    
    /**
     * Reports link or parent changes that the main row does not cover, so that a save is not
     * skipped when only these changed.
     */
    @Override
    protected final boolean isChangeOther() {
        return m_bUpChange || (m_lstProductAdd != null && !m_lstProductAdd.isEmpty()) ||
               (m_lstProductRemove != null && !m_lstProductRemove.isEmpty());
    }
    
    /**
     * Clears change tracking after a save. The staged maps are dropped only when they are
     * non-empty; empty maps are kept as they are.
     */
    @Override
    protected final void resetOtherStatus() {
        if (m_isChange)
            m_isChange = false;
        if (m_lstProductAdd != null && !m_lstProductAdd.isEmpty()) {
            m_lstProductAdd = null;
        }
        if (m_lstProductRemove != null && !m_lstProductRemove.isEmpty()) {
            m_lstProductRemove = null;
        }
        m_bUpChange = false;
    }
    
    /**
     * Deletes children before this catalog: each direct child is passed to delete(), which in turn
     * deletes that child's own children. Then the link rows in CPLBK go. Finally the in-memory
     * subtree of every ancestor is updated, walking up the parent chain.
     */
    @Override
    protected boolean deleteOtherFromDB(Connection objCon, long lID)
    throws SQLException {
        long lUpCatalogID = -1;
        DbCatalogMgr objMgr = (DbCatalogMgr)getMgr();
        // Reloaded through the manager on the caller's connection, so that the subtree and parent
        // reflect the row about to be removed.
        DbCatalog objCatalog = (DbCatalog)objMgr.getCatalog(objCon, lID);
        PreparedStatement objPstmt = null;
        if (objCatalog != null) {
        	long lUserID = objCatalog.getUserID();
        	// 删除下级类别
        	Object[] arrayIDs = objCatalog.findDownIDs(objCon, 1);
        	lUpCatalogID = objCatalog.getUpID();
        	if (arrayIDs != null) {
        		for (int n=0; n<arrayIDs.length; n++) {
        			log.debug("删除" + objCatalog.getID() + "的下级类别" + arrayIDs[n]);
        			// One failing child stops the whole delete and returns false before any link
        			// rows are removed.
        			if (!delete(objCon, ((Long)arrayIDs[n]).longValue()))
        				return false;
        		}
        	}
            objMgr.removeCache(lUserID, objCatalog.getID());
        }
        try {
            objPstmt = objCon.prepareStatement(DELETE_LBCP);
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            throw eSQL;
        } catch (Exception e) {
            log.error("删除其他数据异常。", e);
            throw new SQLException(e.getMessage());
        } finally {
            if (objPstmt != null)
                objPstmt.close();
        } 
        // Each ancestor's tree holds the whole subtree, so removing the edge from the direct
        // parent to this id is done in every ancestor; lstUpID stops the walk if the parent chain
        // loops back on itself.
        if (lUpCatalogID > 0) {
            LongHashMap lstUpID = new LongHashMap();
	        Catalog objUp = objMgr.getCatalog(objCon, lUpCatalogID);
	        while (objUp != null && !lstUpID.containsKey((Long)objUp.getObjectId())) {
	            ((DbCatalog)objUp).delDown(lUpCatalogID, lID);
	            lstUpID.put((Long)objUp.getObjectId(), (Object)null);
	            objUp = ((DbCatalog)objUp).getUp(objCon);
	        }
        }
        return true;
    }

    /**
     * Binds the twelve main columns starting at nParNum, in the order of TABLE_FIELDS_MAIN. XGSJ
     * is always written as the current time, and the field is updated only after all bindings have
     * been made.
     */
    @Override
    protected boolean saveMainToDB(PreparedStatement objPstmt, int nParNum)
    throws SQLException {
        long lNow = System.currentTimeMillis();
        ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
        
        objPstmt.setLong(nParNum++, YHH);
        objPstmt.setString(nParNum++, LBM);
        objPstmt.setString(nParNum++, LBSM);
        objPstmt.setLong(nParNum++, SJ);
        objPstmt.setLong(nParNum++, XJ);
        objProvider.setTimeLong(objPstmt, nParNum++, CSSJ);
        objPstmt.setString(nParNum++, LBLX);
        objProvider.setTimeLong(objPstmt, nParNum++, lNow);
        objProvider.setTimeLong(objPstmt, nParNum++, KSSJ);
        objProvider.setTimeLong(objPstmt, nParNum++, JSSJ);
        objPstmt.setLong(nParNum++, PLCX);
        objPstmt.setInt(nParNum++, ZT);
        XGSJ = lNow;
        return true;
    }
    
    /**
     * Link rows are written first; if the parent changed, the parent object returned by getUp() is
     * then saved and any failure of it is reported as this catalog's error.
     */
    @Override
    protected final boolean saveOtherToDB(Connection objCon) throws SQLException {
        if (((m_lstProductAdd != null && !m_lstProductAdd.isEmpty()) ||
            (m_lstProductRemove != null && !m_lstProductRemove.isEmpty())) &&
            !saveCPLBtoDb(objCon)) {
        	return false;
        }
        if (m_bUpChange) {
            Catalog objUp = getUp();
            if (objUp != null && !objUp.save()) {
                setErrorMessage(objUp.getErrorMessage());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Writes the current time to XGSJ on the caller's connection; failures are logged and rethrown
     * so the caller can abort its transaction.
     */
    @Override
    protected final boolean updateModifyTimeToDB(Connection objCon) throws SQLException {
        PreparedStatement objPstmt = null;
        try {
            objPstmt = objCon.prepareStatement(SAVE_XGSJ);
            ConnectionManager.getConnectionProvider(getProviderName()).setTimeLong(objPstmt, 1, System.currentTimeMillis());
            objPstmt.setLong(2, m_lID);
            objPstmt.executeUpdate();
            try {
                objPstmt.close();
            } catch (Exception e) {
            	log.error("更新修改时间时关闭数据库对象错误。", e);
            }
            return true;
        } catch (SQLException eSQL) {
            log.error("更新数据修改时间出错。", eSQL);
            throw eSQL;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }
    }
    
    public long getUserID() {
		return YHH;
	}

    /**
     * 获取类别所属用户，用户管理器找不到时为null。
     */
    public User getUser() {
        BaseObjectMgr<?> mgr = getMgr();
        UserMgr objMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), mgr.getTransactionID());
        return objMgr.get(new Long(YHH));
    }
	
	/**
	 * The user must exist in UserMgr before YHH changes; the change reaches the database only on
	 * the next save.
	 */
	public boolean setUserID(long lUserID) {
		if (lUserID <= 0) {
			setErrorMessage("用户号不能小于等于0。");
			return false;
		}
		
		// 检查用户存在性
		BaseObjectMgr<?> objMgr = getMgr();
		UserMgr objUserMgr = objMgr.getProvider().getUserMgr(objMgr.getOperator(), objMgr.getTransactionID());
		User objUser = objUserMgr.get(new Long(lUserID));
		if (objUser == null) {
			setErrorMessage(objUserMgr.getErrorMessage());
			return false;
		}
		YHH = lUserID;
	    m_isChange = true;
	    return true;
	}
    
    public String getName() {
    	// When the row is not loaded this returns null with an error message, which a caller
    	// cannot tell apart from a stored null name unless it checks the error.
    	if (!m_isLoad) {
    		setErrorMessage("类别信息未装载。");
    		return null;
    	}
        return LBM;
    }
    
    public boolean setName(String strName) {
    	if (strName == null || strName.trim().equals("")) {
    		setErrorMessage("类别名不能够为空");
    		return false;
    	}
    	LBM = strName;
	    m_isChange = true;
	    return true;
    }
    
    public String getNote() {
    	if (!m_isLoad) {
    		setErrorMessage("类别信息未装载。");
    		return null;
    	}
        return LBSM;
    }
    
    public boolean setNote(String note) {
    	// Blank notes are refused, so this setter cannot clear a note.
    	if (note == null || note.trim().equals("")) {
    		setErrorMessage("类别说明不能够为空");
    		return false;
    	}
    	LBSM = note;
	    m_isChange = true;
	    return true;
    }
    
    public String getType() {
    	if (!m_isLoad) {
    		setErrorMessage("类别信息未装载。");
    		return null;
    	}
        return LBLX;
    }
    
    public boolean setType(String strType) {
    	if (strType == null || strType.trim().equals("")) {
    		setErrorMessage("类别类型不能够为空");
    		return false;
    	}
    	LBLX = strType;
	    m_isChange = true;
	    return true;
    }
    
    @Override
    public final long getGenTime() {
        return CSSJ;
    }

    /**
     * Changes the time only when Globals enables automatic modification times; otherwise it does
     * nothing but still returns true.
     */
    public boolean setModTime() {
    	if (Globals.isAutoSaveModifyTime()) {
    		XGSJ = System.currentTimeMillis();
    		m_isChange = true;
    	}
    	return true;
    }
    
    @Override
    public final long getModTime() {
        return XGSJ;
    }

    /**
     * Writes straight to the database outside save(); a value of 0 or less means now. The field
     * changes only after the update succeeds.
     */
    public synchronized boolean setModTime(long lModTime) {
        long lNewModTime = lModTime;
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        if (lNewModTime <= 0)
            lNewModTime = System.currentTimeMillis();
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(UPDATE_LBXX_TIME);
            ConnectionManager.getConnectionProvider(getProviderName()).setTimeLong(objPstmt, 1, lNewModTime);
            objPstmt.setLong(2, m_lID);
            objPstmt.executeUpdate();
            XGSJ = lNewModTime;
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error(getErrorMessage(), sqle);
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error(getErrorMessage(), e);
            return false;
        } finally {
            ConnectionManager.close(objCon, objPstmt, null);
        }
        return true;
    }
    
    public long getStartTime() {
    	return KSSJ;
    }
    
    /**
     * Written immediately on its own connection. Values of 0 or less are refused, and KSSJ changes
     * only after executeUpdate succeeds.
     */
    public synchronized boolean setStartTime(long lStartTime) {
        Connection objCon = null;
    	PreparedStatement objPstmt = null;
        if (lStartTime <= 0) {
            setErrorMessage("开始时间小于零！");
            return false;
        }
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
            objPstmt = objCon.prepareStatement(UPDATE_KSSJ_TIME);
            objProvider.setTimeLong(objPstmt, 1, lStartTime);
            objPstmt.setLong(2, m_lID);
            objPstmt.executeUpdate();
            KSSJ = lStartTime;
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error(getErrorMessage(), sqle);
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error(getErrorMessage(), e);
            return false;
        } finally {
            ConnectionManager.close(objCon, objPstmt, null);
        }
        return true;
    }
    
    public String getStartTimeStr() {
        return formatDate(new Date(KSSJ));
    }
    
    /**
     * A new SimpleDateFormat is built on each call with the locale from Globals; an invalid
     * pattern throws IllegalArgumentException.
     */
    public String getStartTimeStr(String strFormat) {
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
        return objFormatter.format(new Date(KSSJ));
    }
    
    /**
     * Same immediate-write rules as setStartTime, applied to JSSJ.
     */
    public synchronized boolean setEndTime(long lEndTime) {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        if (lEndTime <= 0) {
            setErrorMessage("结束时间小于零！");
            return false;
        }
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
            objPstmt = objCon.prepareStatement(UPDATE_JSSJ_TIME);
            objProvider.setTimeLong(objPstmt, 1, lEndTime);
            objPstmt.setLong(2, m_lID);
            objPstmt.executeUpdate();
            JSSJ = lEndTime;
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error(getErrorMessage(), sqle);
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error(getErrorMessage(), e);
            return false;
        } finally {
            ConnectionManager.close(objCon, objPstmt, null);
        }
        return true;
    }
    
    public long getEndTime() { return JSSJ; }
    
    public String getEndTimeStr() {
        return formatDate(new Date(JSSJ));
    }
    
    public String getEndTimeStr(String strFormat) {
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
        return objFormatter.format(new Date(JSSJ));
    }
    
    public int getStatus() {
    	// -1 signals "not loaded", so a stored status of -1 cannot be told apart from that case
    	// without the error message.
    	if (!m_isLoad) {
    		setErrorMessage("类别信息未装载。");
    		return -1;
    	}
        return ZT;
    }
    
    public boolean setStatus(int status) {
    	ZT = status;
	    m_isChange = true;
	    return true;
    }

    public int getOrder() {
    	if (!m_isLoad) {
    		setErrorMessage("类别信息未装载。");
    		return -1;
    	}
        return PLCX;
    }
    
    public boolean setOrder(int order) {
    	PLCX = order;
	    m_isChange = true;
	    return true;
    }

	public boolean addDown(Catalog objDownCatalog, int nOrderBefore) {
        log.error("未实现代码！");
		return false;
	}

	/**
	 * Accepts a Long id or a numeric String id; a non-numeric String throws NumberFormatException
	 * from Long.parseLong, and other id types are logged and return null.
	 */
	public CatalogDataRelation addData(Data objData) {
		if (objData != null) {
			Object objDataID = objData.getObjectId();
			if (objDataID instanceof Long)
				return addCatalogData(((Long)objDataID).longValue());
			if (objDataID instanceof String)
				return addCatalogData(Long.parseLong((String)objDataID));
			log.error("ID对象不支持：" + objDataID);
		}
		return null;
	}
	
	public boolean removeData(Data objData) {
        log.error("未实现代码！");
		return false;
	}

	public FindResult<CatalogDataRelation> findData() {
        log.error("未实现代码！");
		return null;
	}
	
	public FindResult<CatalogDataRelation> findData(FindProperty objPropCondition) {
        log.error("未实现代码！");
		return null;
	}
	
	public FindResult<CatalogDataRelation> findData(LinkedList lstPropCondition) {
        log.error("未实现代码！");
		return null;
	}
	
    /**
     * Reordering is handled by DbCatalogMgr, which swaps PLCX with the neighbouring sibling.
     */
    public boolean moveOrderDown() {
        return ((DbCatalogMgr)getMgr()).setOrderDown(null, this);
    }
    
    public boolean moveOrderUp() {
        return ((DbCatalogMgr)getMgr()).setOrderUp(this);
    }
    
    /**
     * Siblings come from the parent's direct children, or from the user's top-level catalogs when
     * there is no parent. The result is the sibling with the smallest order above PLCX; lMin 0
     * means none found yet. Example: own order 3 with siblings 7, 5 and 4 picks 7, then 5, then
     * returns 4 early because 4 equals 3 plus 1. When no sibling has a larger order, null is
     * returned without an error message.
     */
    public Catalog getNextCatalog() {
    	Catalog objUp = getUp();
        Catalog arrayCatalog[];
    	if (objUp != null)
        	arrayCatalog = objUp.findDown(1);
        else {
        	DbCatalogMgr objMgr = (DbCatalogMgr)getMgr();
        	arrayCatalog = objMgr.catalogs(getUserID(), (Catalog)null);
        }
    	if (arrayCatalog != null && arrayCatalog.length > 0) {
	        Catalog objCatalog = null;
	        long lMin = 0;
	        for (int n=0; n<arrayCatalog.length; n++) {
	        	if (arrayCatalog[n].getOrder() > this.PLCX) {
		        	if (arrayCatalog[n].getOrder() < lMin || lMin == 0) {
		        		lMin = arrayCatalog[n].getOrder();
		        		objCatalog = arrayCatalog[n];
		        		if (lMin == this.PLCX + 1)
		        			return objCatalog;
		        	}
	        	}
	        }
	        return objCatalog;
    	}
        setErrorMessage("没有分类。");
        return null;
    }
    
    /**
     * Mirror of getNextCatalog: it takes the largest order below PLCX and returns early on PLCX
     * minus 1; lMax 0 means none found yet.
     */
    public Catalog getPreviousCatalog() {
    	Catalog objUp = getUp();
        Catalog arrayCatalog[];
    	if (objUp != null)
        	arrayCatalog = objUp.findDown(1);
        else {
        	DbCatalogMgr objMgr = (DbCatalogMgr)getMgr();
        	arrayCatalog = objMgr.catalogs(getUserID(), (Catalog)null);
        }
    	if (arrayCatalog != null && arrayCatalog.length > 0) {
	        Catalog objCatalog = null;
	        long lMax = 0;
	        for (int n=0; n<arrayCatalog.length; n++) {
	        	if (arrayCatalog[n].getOrder() < this.PLCX) {
		        	if (arrayCatalog[n].getOrder() > lMax || lMax == 0) {
		        		lMax = arrayCatalog[n].getOrder();
		        		objCatalog = arrayCatalog[n];
		        		if (lMax == this.PLCX - 1)
		        			return objCatalog;
		        	}
	        	}
	        }
	        return objCatalog;
    	}
        setErrorMessage("没有分类。");
        return null;
    }

	@Override
	protected void copyOther(BaseObject objCopyFrom) {
	}
	
	/**
	 * Columns are read by name, so their order in the select does not matter; time columns go
	 * through the provider so that each database's time type converts to milliseconds.
	 */
	@Override
	protected void loadMainFromDB(ResultSet objRs) throws SQLException {
		ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
        YHH = objRs.getLong("YHH");
        LBM = objRs.getString("LBM");
        LBSM = objRs.getString("LBSM");
        LBLX = objRs.getString("LBLX");
        SJ = objRs.getLong("SJ");
        XJ = objRs.getLong("XJ");
        CSSJ = objProvider.getTimeLong(objRs, "CSSJ");
        XGSJ = objProvider.getTimeLong(objRs, "XGSJ");
        KSSJ = objProvider.getTimeLong(objRs, "KSSJ");
        JSSJ = objProvider.getTimeLong(objRs, "JSSJ");
        PLCX = objRs.getInt("PLCX");
        ZT = objRs.getInt("ZT");
	}
	
	/**
	 * Drops the cached links and subtree so that they are reread lazily after the main row
	 * reloads.
	 */
	@Override
	protected void loadOtherFromDB(Connection objCon, long lID) throws SQLException {
		m_objTreeDown = null; 
		m_lstDataRelation = null;
		m_lstProduct = null;
	}
	
	public int getSize() { return 1; }
	
	public final Catalog getUp() {
		return getUp(null);
	}
	
	public Catalog getUp(Connection objCurCon) {
		// A catalog that names itself as parent is treated as having none; this also stops
		// getAllUp from looping on it.
		if (SJ == m_lID) {
			log.error("类别具有相同的上级：" + m_lID);
			return null;
		}
		if (SJ > 0) {
			DbCatalogMgr objMgr = (DbCatalogMgr)ModelFactory.getCatalogMgr(getProviderName());
			Catalog objUp = objMgr.getCatalog(objCurCon, SJ);
			if (objUp == null) {
				setErrorMessage(objMgr.getErrorMessage());
			}
			return objUp;
		}
		setErrorMessage("无上级。");
		return null;
	}
	
    public long getUpID() {
    	return SJ;
    }
    
	/**
	 * 得到这个类别的所有上级。
	 * @param bAddSelf - 是否在结果末尾加入自身
	 * @return 从直接上级开始逐级向上的类别数组
	 */
	public Catalog[] getAllUp(boolean bAddSelf) {
		LinkedList lstUp = new LinkedList();
		for (Catalog obj=getUp(); obj!=null; obj=obj.getUp())
			lstUp.add(obj);
		if (bAddSelf)
			lstUp.add(this);
		
		Catalog arrayResult[] = new Catalog[lstUp.size()];
		for (int n=0; n<arrayResult.length; n++)
			arrayResult[n] = (Catalog)lstUp.get(n);
		
		return arrayResult;
	}

    /**
     * Loads the links only once, and only for a stored catalog. When m_lID is 0 or less the map
     * stays null and true is still returned. Both maps are created before any row is read; after a
     * failure they are reset to null only if nothing was read, so a partly loaded set is kept.
     */
    private synchronized boolean loadProductFromDb() {
        if (m_lstProduct == null && m_lID > 0) {
        	Connection objCon = null;
            PreparedStatement objPstmt = null;
            ResultSet objRs = null;
            try {
                objCon = ConnectionManager.getConnection(getProviderName());
                objPstmt = objCon.prepareStatement(PRODUCTS_BY_CATALOG);
                objPstmt.setLong(1, m_lID);
                objRs = objPstmt.executeQuery();
                m_lstProduct = new LongHashMap();
                m_lstDataRelation = new LongHashMap();
                while (objRs.next()) {
                    long lDataID = objRs.getLong("CPH");
                    long lRelationID;
                    try {
                    	// Tables without the CPLBK column CPLBH fail here for every row; each such
                    	// link is kept with relation id -1 and the problem is logged once per row.
                    	lRelationID = objRs.getLong("CPLBH");
                    	m_lstDataRelation.put(lRelationID, null);
                    } catch (SQLException ex) {
                    	lRelationID = -1;
                    	log.error("数据连接" + getProviderName() + "的数据表CPLBK缺少字段CPLBH！请升级数据库。");
                    }
                    m_lstProduct.put(lDataID, new Long(lRelationID));
                }
            } catch (SQLException sqle) {
                setErrorMessage("发生意外：" + sqle.getMessage());
                log.error("装载类别产品数据库异常", sqle);
                if (m_lstProduct != null && m_lstProduct.isEmpty())
                    m_lstProduct = null;
                return false;
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                log.error("装载类别产品异常", e);
                if (m_lstProduct != null && m_lstProduct.isEmpty())
                    m_lstProduct = null;
                return false;
            } finally {
                ConnectionManager.close(objCon, objPstmt, objRs);
            }
        }
        return true;
    }

    /**
     * Returns the CPLBH of the first matching row, or -1 when the catalog is not stored, no row
     * matches or the query fails.
     */
    private long loadCPLBFromDb(long lDataID) {
    	Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        if (m_lID <= 0) {
            log.error("没有装载类别数据便获取数据关系：" + lDataID);
            return -1;
        }
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(LOAD_CPLBH);
            objPstmt.setLong(1, lDataID);
            objPstmt.setLong(2, m_lID);
            objRs = objPstmt.executeQuery();
            if (objRs.next()) {
                return objRs.getLong(1);
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            log.error("获取类别" + m_lID + "与数据" + lDataID + "关系异常。", e);
            return -1;
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }
        return -1;
    }
    
    /**
     * Reverse lookup from relation id to data id, limited to this catalog; -1 covers "not stored",
     * "no such relation" and errors.
     */
    private long loadCPLBCPHFromDb(long lRelationID) {
    	Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        if (m_lID <= 0) {
            setErrorMessage("没有装载类别数据便获取数据关系。");
            log.error("没有装载类别数据便获取数据关系：" + lRelationID);
            return -1;
        }
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(LOAD_CPH_FROM_CPLBK);
            objPstmt.setLong(1, lRelationID);
            objPstmt.setLong(2, m_lID);
            objRs = objPstmt.executeQuery();
            if (objRs.next()) {
                return objRs.getLong(1);
            } else {
                setErrorMessage("类别中不存在关系。");
                return -1;
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            log.error("获取类别" + m_lID + "与数据" + lRelationID + "关系异常。", e);
            return -1;
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }
    }

    /**
     * Runs on the caller's connection and leaves it open. New relation ids continue from
     * MAX(CPLBH): with MAX 10 and two data ids to add, they get 11 and 12. Data ids that DataMgr
     * cannot find are skipped and use up no id. If the MAX query fails, rows are inserted without
     * CPLBH and m_lstProduct keeps no relation ids for them. Errors are caught and turned into a
     * false return with a message.
     */
    private synchronized boolean saveCPLBtoDb(Connection objCon) throws SQLException {

    	PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        BaseObjectMgr<?> objMgr = getMgr();
        DataMgr objMgrLb= objMgr.getProvider().getDataMgr(objMgr.getOperator(),
                                                          objMgr.getTransactionID());
        try {
            // 保存新增的关系
            if (m_lstProductAdd != null && !m_lstProductAdd.isEmpty()) {
                boolean bNewVersion = true;
                long lRelationID = -1;
                
                // 生成关系号
                try {
                    objPstmt = objCon.prepareStatement(LOAD_MAX_CPLBH);
                    objRs = objPstmt.executeQuery();
                    if (objRs.next())
                        lRelationID = objRs.getLong(1) + 1;
                    else
                        lRelationID = 1;
                } catch (SQLException ex) {
                	log.error("请升级" + getProviderName() + "的CPLBK结构！" + ex.getMessage());
                	bNewVersion = false;
                } finally {
                    ConnectionManager.close(null, objPstmt, objRs);
                }
                
                if (bNewVersion) {
                	objPstmt = objCon.prepareStatement(ADD_DATA_TO_CATALOG);
                } else {
                	objPstmt = objCon.prepareStatement(ADD_PRODUCT_TO_CATALOG);
                }
                
                // Relation ids are recorded in m_lstProduct only after the insert succeeded, so a
                // failure partway through leaves the earlier ids recorded.
                long[] lstID = m_lstProductAdd.keys();
                for (int n=0; n<lstID.length; n++) {
                	long lProductID = lstID[n];
                    if (objMgrLb.get(new Long(lProductID)) != null) {
                        // 每条记录写入后语句会被关闭，需重新准备
                        if (objPstmt == null)
                            objPstmt = objCon.prepareStatement(bNewVersion ? ADD_DATA_TO_CATALOG : ADD_PRODUCT_TO_CATALOG);
                        if (bNewVersion) {
                        	objPstmt.setLong(1, lRelationID);
                        	objPstmt.setLong(2, lProductID);
                        	objPstmt.setLong(3, m_lID);
                        } else {
                        	objPstmt.setLong(1, lProductID);
                        	objPstmt.setLong(2, m_lID);                        	
                        }
                        objPstmt.executeUpdate();
                        try {
                            if (objPstmt != null) {
                                objPstmt.close();
                                objPstmt = null;
                            }
                            if (bNewVersion) {
                                m_lstProduct.put(lProductID, new Long(lRelationID));
                                ++lRelationID;
                            }
                        } catch (Exception e) {
                        	log.warn(e.getMessage(), e);
                        }
                                
                    }
                }
            }
            
            // 保存删除的关系
            if (m_lstProductRemove != null && !m_lstProductRemove.isEmpty()) {
                // Each removal uses a fresh statement, so a removed data id is deleted even if
                // others fail to close.
                long[] lstID = m_lstProductRemove.keys();
                for (int n=0; n<lstID.length; n++) {
                	objPstmt = objCon.prepareStatement(DELETE_PRODUCT_FROM_CATALOG);
                	objPstmt.setLong(1, lstID[n]);
                	objPstmt.setLong(2, m_lID);
                	objPstmt.executeUpdate();
                	try {
	                    objPstmt.close();
	                    objPstmt = null;
                	} catch (Exception e) {
                		log.warn(e.getMessage(), e);
                	}
                }
            }
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("保存产品类别异常", e);
            return false;
        } finally {
        	ConnectionManager.close(null, objPstmt, null);
        }
        return true;
    }
    
    /**
     * Runs in its own transaction connection: it reads MAX(CPLBH), adds 1, and inserts one link
     * row, returning the new relation id. On failure the abort flag is passed to
     * ConnectionManager.close together with the connection and -1 is returned.
     */
    private long addCPLBtoDb(long lDataID) {
    	Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        boolean bAbortTransaction = false;
        if (m_lID <= 0) {
            log.error("没有装载类别数据便添加数据关系：" + lDataID);
            return -1;
        }
        try {
            objCon = ConnectionManager.getTransactionConnection(getProviderName());
            objPstmt = objCon.prepareStatement(LOAD_MAX_CPLBH);
            objRs = objPstmt.executeQuery();
            long lRelationID;
            if (objRs.next())
                lRelationID = objRs.getLong(1) + 1;
            else
                lRelationID = 1;
            
            objRs.close();
            objPstmt.close();
            objPstmt = objCon.prepareStatement(ADD_DATA_TO_CATALOG);
            objPstmt.setLong(1, lRelationID);
            objPstmt.setLong(2, lDataID);
            objPstmt.setLong(3, m_lID);
            objPstmt.executeUpdate();
            return lRelationID;
        } catch (Exception e) {
        	bAbortTransaction = true;
            setErrorMessage(e.getMessage());
            log.error("添加类别" + m_lID + "到数据" + lDataID + "关系异常。", e);
            return -1;
        } finally {
            ConnectionManager.close(getProviderName(), objCon, objPstmt, objRs, bAbortTransaction);
        }
    }

	public boolean addData(long lDataID) {
		return addData(lDataID, true);
	}

	/**
	 * Membership always changes in memory. If the id was staged for removal, that removal is
	 * cancelled and nothing is staged, because the row still exists. Only when bDb is true is an
	 * insert staged. Example: deleteData(7) followed by addData(7) leaves both pending maps
	 * without 7 and 7 back in m_lstProduct.
	 */
	public boolean addData(long lDataID, boolean bDb) {
        loadProductFromDb();
        if (m_lstProduct != null && m_lstProduct.containsKey(lDataID))
            return true;
        if (m_lstProductRemove != null && m_lstProductRemove.containsKey(lDataID))
            m_lstProductRemove.removeKey(lDataID);
        else if (bDb) {
            if (m_lstProductAdd == null)
                m_lstProductAdd = new LongHashMap();
            if  (!m_lstProductAdd.containsKey(lDataID))
               m_lstProductAdd.put(lDataID, (Object)null);
        }
        if (m_lstProduct == null)
            m_lstProduct = new LongHashMap();
        // Stored with a null relation id, which getDataRelation and addCatalogData later resolve
        // from the database.
        m_lstProduct.put(lDataID, (Object)null);
        return true;
	}
    
	/**
	 * Cancels a pending add for the same id instead of staging a delete, so an add followed by a
	 * delete before save touches no rows.
	 */
	public boolean deleteData(long productID) {
        loadProductFromDb();
        if (m_lstProduct != null && m_lstProduct.containsKey(productID)) {
            if (m_lstProductAdd != null && m_lstProductAdd.containsKey(productID))
                m_lstProductAdd.removeKey(productID);
            else {
            	if (m_lstProductRemove == null)
                    m_lstProductRemove = new LongHashMap();
                m_lstProductRemove.put(productID, (Object)null);
            }
            m_lstProduct.removeKey(productID);
            return true;
        } 
        setErrorMessage("不属于此分类。");
        return false;
	}

	/**
	 * Writes the relation at once instead of waiting for save. A data id that is in memory with no
	 * relation id is looked up in the database first; one not found there (a pending add) is
	 * inserted now and dropped from the pending adds, so a later save does not insert it twice.
	 * Relation objects are cached in m_lstDataRelation by relation id.
	 */
	public CatalogDataRelation addCatalogData(long lDataID) {
		loadProductFromDb();
		CatalogDataRelationMgr objMgr = getMgr().getProvider().getCatalogDataRelationMgr(getMgr().getOperator(),
				getMgr().getTransactionID());
		if (m_lstProduct.containsKey(lDataID)) {
			Long objRelationID = (Long)m_lstProduct.get(lDataID);
			long lRelationID;
			if (objRelationID == null) {
				lRelationID = loadCPLBFromDb(lDataID);
				if (lRelationID <= 0)
					lRelationID = addCPLBtoDb(lDataID);
				if (lRelationID > 0) {
					m_lstProduct.put(lDataID, new Long(lRelationID));
					if (m_lstProductAdd != null)
						m_lstProductAdd.removeKey(lDataID);
				}
			} else
				lRelationID = objRelationID.longValue();
			if (lRelationID > 0) {
				CatalogDataRelation objRelation = (CatalogDataRelation)m_lstDataRelation.get(lRelationID);
				if (objRelation != null)
					return objRelation;
				objRelation = objMgr.get(Long.valueOf(lRelationID));
				m_lstDataRelation.put(lRelationID, objRelation);
				return objRelation;
			}
		} else {
			// Not a member yet: the link row is inserted at once, and both caches are updated with
			// the new relation.
			long lRelationID = addCPLBtoDb(lDataID);
			if (lRelationID > 0) {
				CatalogDataRelation objRelation = objMgr.get(Long.valueOf(lRelationID));
				m_lstProduct.put(lDataID, new Long(lRelationID));
				m_lstDataRelation.put(lRelationID, objRelation);
				return objRelation;
			}
		}
		return null;
	}

	public Data[] getProducts() {
		return getProducts(null);
	}

	public Data[] getProducts(String strProductName) {
		Data[] arrayProduct = null;
		loadProductFromDb();
		if (m_lstProduct != null) {
			BaseObjectMgr<?> objMgr = getMgr();
			DataMgr objDataMgr = objMgr.getProvider().getDataMgr(objMgr.getOperator(), objMgr.getTransactionID());
			long[] lstID = m_lstProduct.keys();
			List<Data> lstProduct = new ArrayList<Data>();
			for (int n=0; n<lstID.length; n++) {
				Data product = objDataMgr.get(new Long(lstID[n]));
				if (product == null)
					continue;
				if (strProductName != null && strProductName.length() != 0) {
					// 未取得产品名称，按名称查询时不返回任何产品
					String[] lstName = null;
					if (lstName != null) {
						int i;
						for (i=0; i<lstName.length && lstName[i].indexOf(strProductName) < 0; i++) {
						}
						if (i < lstName.length)
							lstProduct.add(product);
					}
				} else
					lstProduct.add(product);
			}
			arrayProduct = new Data[lstProduct.size()];
			for (int n=0; n<arrayProduct.length; n++)
				arrayProduct[n] = lstProduct.get(n);
		}
		return arrayProduct;
	}

	/**
	 * Pending adds are first written through addCatalogData so that each gets a relation id. The
	 * array then holds one entry per member, and an entry is null when its relation cannot be
	 * found.
	 */
	public CatalogDataRelation[] getDataRelation() {
		List lstData = new ArrayList();
		loadProductFromDb();
		if (m_lstProductAdd != null && m_lstProductAdd.size() > 0) {
			long[] arrayDataID = m_lstProductAdd.keys();
			for (int n=0; n<arrayDataID.length; n++)
				addCatalogData(arrayDataID[n]);
		}
		long[] arrayDataID = m_lstProduct.keys();
		for (int n=0; n<arrayDataID.length; n++)
			lstData.add(getDataRelation(arrayDataID[n]));
		return (CatalogDataRelation[])lstData.toArray(new CatalogDataRelation[0]);
	}

	public CatalogDataRelation getDataRelation(Object objDataID) {
		log.error("未实现代码！");
		return null;
	}

	/**
	 * A relation id of 0 or less, including -1 from a table without CPLBH, is looked up again in
	 * the database. A success is cached in both m_lstProduct and m_lstDataRelation.
	 */
	public CatalogDataRelation getDataRelation(long lDataID) {
		loadProductFromDb();
		Long objRelationID = (Long)m_lstProduct.get(lDataID);
		long lRelationID;
		if (objRelationID != null && objRelationID.longValue() > 0)
			lRelationID = objRelationID.longValue();
		else {
			lRelationID = loadCPLBFromDb(lDataID);
			if (lRelationID <= 0) {
				setErrorMessage("关系不存在。");
				log.error("类别" + m_lID + "不存在与" + lDataID + "的关系。");
				return null;
			}
			m_lstProduct.put(lDataID, new Long(lRelationID));
		}
		CatalogDataRelation objRelation = (CatalogDataRelation)m_lstDataRelation.get(lRelationID);
		if (objRelation == null) {
			CatalogDataRelationMgr objMgr = getMgr().getProvider().getCatalogDataRelationMgr(getMgr().getOperator(),
					getMgr().getTransactionID());
			objRelation = objMgr.get(Long.valueOf(lRelationID));
			m_lstDataRelation.put(lRelationID, objRelation);
		}
		return objRelation;
	}

	/**
	 * Looks in three places in turn: the relation cache, then the relation ids held in
	 * m_lstProduct, then the database. A database hit for a data id missing from memory is logged
	 * and added to m_lstProduct. The argument must be a Long or a ClassCastException is thrown.
	 */
	public CatalogDataRelation getCatalogDataRelation(Object objRelationID) {
		long lRelationID = ((Long)objRelationID).longValue();
		loadProductFromDb();
		CatalogDataRelationMgr objMgr = getMgr().getProvider().getCatalogDataRelationMgr(getMgr().getOperator(),
				getMgr().getTransactionID());
		if (m_lstDataRelation.containsKey(lRelationID)) {
			CatalogDataRelation objRelation = (CatalogDataRelation)m_lstDataRelation.get(lRelationID);
			if (objRelation != null)
				return objRelation;
			objRelation = objMgr.get(Long.valueOf(lRelationID));
			m_lstDataRelation.put(lRelationID, objRelation);
			return objRelation;
		}
		if (m_lstProduct.containsValue(new Long(lRelationID))) {
			CatalogDataRelation objRelation = objMgr.get(Long.valueOf(lRelationID));
			m_lstDataRelation.put(lRelationID, objRelation);
			return objRelation;
		}
		long lDataID = loadCPLBCPHFromDb(lRelationID);
		if (lDataID > 0) {
			if (!m_lstProduct.containsKey(lDataID)) {
				log.info("发现类别" + m_lID + "与数据" + lDataID + "有关系，但对象中没有加载！");
				m_lstProduct.put(lDataID, new Long(lRelationID));
			}
			CatalogDataRelation objRelation = objMgr.get(Long.valueOf(lRelationID));
			m_lstDataRelation.put(lRelationID, objRelation);
			return objRelation;
		}
		return null;
	}
	
    public boolean removeDown(Catalog objDownCatalog){
    	if (objDownCatalog == null || !objDownCatalog.isLoad()) {
    		 setErrorMessage("下级信息未加载。");
    		 return false;
    	}
    	if (!loadDownTreeFromDb(null))
    		return false;
    	if (!m_objTreeDown.contains((Long)objDownCatalog.getObjectId())) {
    		setErrorMessage("不包含下级ID：" + objDownCatalog.getObjectId());
    		return false;
    	}
    	
    	m_objTreeDown.delChild((Long)objDownCatalog.getUp().getObjectId(),
    						   (Long)objDownCatalog.getObjectId());

    	log.error("未完成写库及刷新相关对象操作。");
    	return true;
    }

    public boolean removeDown(long lDownCatalogID) {
		CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
		return removeDown((Catalog)objMgr.get(new Long(lDownCatalogID)));
    }
    
    private final boolean addDown(long upID, long downID) {
    	return addDown(null, upID, downID, true);
    }
    
    public final boolean addDown(long lUpID, long lDownID, boolean bAutoLoad) {
    	return addDown(null, lUpID, lDownID, bAutoLoad);
    }
    
    /**
     * When the subtree is not built and bAutoLoad is false, nothing needs updating because a later
     * load reads the edge from the database, so true is returned. An IllegalArgumentException from
     * the tree makes this return false without logging.
     */
    public boolean addDown(Connection objCurCon, long lUpID, long lDownID, boolean bAutoLoad) {
        try {
	        if (m_objTreeDown == null) {
	        	if (!bAutoLoad)
	        		return true;
	        	if (!loadDownTreeFromDb(objCurCon))
	        		return false;
	        }
	        
	    	m_objTreeDown.addChild(lUpID, lDownID);
	    	
	    	if (getUpID() > 0) {
	    		DbCatalogMgr objMgr = (DbCatalogMgr)getMgr();
	    	}
	        
	        return true;
        } catch(IllegalArgumentException e) {
        } catch (Exception e) {
        	log.debug("Catalog addDown upID=" + lUpID + " downID=" + lDownID + " " + e.getMessage(), e);
        }
    	return false;
    }

    public final boolean addDown(Catalog objDownCatalog) {
    	return addDown(null, objDownCatalog);
    }
    
    /**
     * Steps run in this order: in-memory tree, the child's SJ in the database, then the child
     * object's parent via setUp. A child whose parent in the tree is already this catalog returns
     * true with a message and no writes.
     */
    public boolean addDown(Connection objCurCon, Catalog objDownCatalog) {
    	if (objDownCatalog == null)
    		return false;
    	
    	if (loadDownTreeFromDb(objCurCon) && m_objTreeDown != null) {
	    	if (m_objTreeDown.getParent(((Long)objDownCatalog.getObjectId()).longValue()) == m_lID) {
	    		setErrorMessage("关系已经存在。");
	    		return true;
	    	}
	    	if (!addDown(this.m_lID, ((Long)objDownCatalog.getObjectId()).longValue()))
	    		return false;
	    	// 立即写入数据库
	    	if (!addDownDb(this.m_lID, ((Long)objDownCatalog.getObjectId()).longValue()))
	    		return false;
	    	// 设置下级的上级
	    	objDownCatalog.setUp((Catalog)this);
	    	return true;
    	}
    	return false;
    }
    
    public boolean addDown(long lDownCatalogID) {
    	return addDown((Catalog)ModelFactory.getCatalogMgr(getProviderName()).get(new Long(lDownCatalogID)));
    }

    /**
     * With bWriteDb false only a subtree that is already loaded is updated; nothing is written and
     * the child object is left unchanged.
     */
    public boolean addDown(long lDownCatalogID, boolean bWriteDb) {
    	if (bWriteDb)
    		return addDown((Catalog)ModelFactory.getCatalogMgr(getProviderName()).get(new Long(lDownCatalogID)));
    	if (m_objTreeDown == null)
    		return true;
    	if (!addDown(m_lID, lDownCatalogID))
    		return false;
    	return true;
    }

    public final Catalog createDown(String strName) {
    	// Defaults to the owner of this catalog, status 0 and order -1, which asks for placement
    	// after the existing siblings.
    	return createDown(strName, new Long(getUserID()), null, 0, -1);
    }

    public final Catalog createDown(String strName, Map mapProp) {
    	return createDown(strName, new Long(getUserID()), mapProp, 0, -1);
    }

    public final Catalog createDown(String strName, Object objUserID, Map mapProp) {
    	return createDown(strName, objUserID, mapProp, 0, -1);
    }

    public final Catalog createDown(String strName, Object objUserID, Map mapProp, int nStatus) {
    	return createDown(strName, objUserID, mapProp, nStatus, -1);
    }

    public Catalog createDown(String strName, Object objUserID, Map mapProp, int nStatus, int nOrderBefore) {
    	log.error("未实现");
    	return null;
    }

    /**
     * In-memory only; returns true when the subtree has not been built, because there is nothing
     * to update.
     */
    public boolean delDown(long lUpID, long lDownID) {
    	if (m_objTreeDown != null)
    		return m_objTreeDown.delChild(lUpID, lDownID);
    	return true;
    }

    /**
     * A null parent detaches this catalog: it is removed from the old parent's tree and SJ becomes
     * -1. A parent whose id is 0 or less is refused. Otherwise the new parent is checked so that
     * no cycle forms, this catalog is placed after the parent's direct children, and the database
     * change waits for save().
     */
    public boolean setUp(Catalog objUp) {
    	long lUpID;
    	if (objUp != null)
    		objUp = (Catalog)objUp.getRealObject();
    	if (objUp == null || ((lUpID = ((Long)objUp.getObjectId()).longValue()) <= 0)) {
    		if (objUp == null && SJ > 0) {
    			Catalog objUpCatalog = getUp();
    			if (objUpCatalog != null)
	    			((DbCatalog)objUpCatalog.getRealObject()).delDown(this.SJ, this.m_lID);
	    		SJ = -1;
	    	    m_bUpChange = m_isChange = true;
	    	    return true;
    		}
    		return false;
    	}
    	
    	if (SJ != lUpID) {
	    	int nOrder = 0;
	    	// 检查当前类别是否已经是指定类别的下级
	    	LongList lstID = new LongList(((DbCatalog)objUp).findDownIDs(-1));
	    	int nLen = lstID.size();
	    	for (int n=0; n<nLen; n++) {
	    		if (lstID.get(n) == m_lID) {
	    			setErrorMessage("当前类别已经是指定类别的下级：" + objUp.getObjectId());
	    			return false;
	    		}
	    	}
	
	    	// 检查是否是当前类别上级
	    	lstID = new LongList(((DbCatalog)objUp).findDownIDs(1));
	    	int nLen1 = lstID.size();
	    	for (int n=0; n<nLen1; n++) {
	    		if (lstID.get(n) == m_lID) {
	    			return true;
	    		}
	    	}
	    	
	    	// The new order is one past the number of direct children: a parent with 3 children
	    	// gives PLCX 4.
	    	nOrder = lstID.size();
	    	
	    	// 检查是否是当前类别的下级
	    	lstID = new LongList(findDownIDs(-1));
	    	int nLen2 = lstID.size();
	    	for (int n=0; n<nLen2; n++) {
	    		if (lstID.get(n) == lUpID) {
	    			setErrorMessage("当前类别已包含下级：" + objUp.getObjectId());
	    			return false;
	    		}
	    	}
	    	
	    	SJ = lUpID;
	    	PLCX = nOrder + 1;
	    	((DbCatalog)objUp).addDown(this.SJ, this.getID(), false);
	    	m_bUpChange = m_isChange = true;
    	}
    	return true;
    }
    
    /**
     * The next subtree query rebuilds the tree from the database.
     */
    public boolean reloadDownRelation() {
    	m_objTreeDown = null;
    	return true;
    }
    
    public final Object[] findDownIDs(int nLevel) {
    	return findDownIDs(null, nLevel);
    }
    
    /**
     * A level of 0 or less returns every descendant, while 1 returns direct children only; depth
     * is measured from this catalog in the tree. Returns null when the tree cannot be built.
     */
    public Object[] findDownIDs(Connection objCurCon, int nLevel) {
    	
    	if (!loadDownTreeFromDb(objCurCon))
    		return null;
    	
    	/* 递归的获取大类的子类 */
    	long[] arrayDownID = m_objTreeDown.getAllChild();
    	LongList lstID = new LongList();
    	for (int i=0; i<arrayDownID.length; i++) {
    		if (nLevel <= 0 || m_objTreeDown.getDepth(arrayDownID[i]) <= nLevel) {
    			lstID.add(arrayDownID[i]);
    		}
    	}
    	
    	return lstID.toObjectArray();
    }
    
    /**
     * Returns all descendants, and if arrayDepth has a slot, fills arrayDepth[0] with each id's
     * depth at the same index.
     */
    public Object[] findDownIDs(long[][] arrayDepth) {
    	if (!loadDownTreeFromDb(null))
    		return null;
    	
    	/* 递归的获取大类的子类 */
    	LongList lstDownID = new LongList(m_objTreeDown.getAllChild());
    	if (arrayDepth != null && arrayDepth.length > 0) {
    		int nLen = lstDownID.size();
    		long[] depths = new long[nLen];
    		for (int i=0; i<nLen; i++) {
    			depths[i] = m_objTreeDown.getDepth(lstDownID.get(i));
    		}
    		arrayDepth[0] = depths;
    	}
    	
    	return lstDownID.toObjectArray();
    }
    
    /**
     * Unlike the single-argument form, a level of 0 or less keeps no ids here. Ids the catalog
     * manager cannot load are dropped, and the depth output stays index-aligned with the ids that
     * are kept.
     */
    public Object[] findDownIDs(int nLevel, long[][] arrayDepth) {
    	
    	if (!loadDownTreeFromDb(null))
    		return null;
    	
    	/* 递归的获取大类的子类 */
    	long[] arrayDownID = m_objTreeDown.getAllChild();
    	LongList lstID = new LongList();
    	LongList lstDepth = new LongList();
    	CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
    	for (int i=0; i<arrayDownID.length; i++) {
    		long lDepth = m_objTreeDown.getDepth(arrayDownID[i]);
    		if (lDepth <= nLevel) {
    			if (objMgr.get(new Long(arrayDownID[i])) != null) {
		    		lstID.add(arrayDownID[i]);
		    		lstDepth.add(lDepth);
    			}
    		}
    	}
    	if (arrayDepth != null && arrayDepth.length > 0) {
	    	arrayDepth[0] = lstDepth.toLongArray();
		}
    	
    	return lstID.toObjectArray();
    }
    
    /**
     * For level 1 the children are insertion-sorted by getOrder, and equal orders keep their tree
     * order (example: orders 2, 1, 2 come out as 1, 2, 2). Catalogs that cannot be loaded leave
     * null slots. Only trailing nulls are trimmed, and only when the last slot is null.
     */
    public Catalog[] findDown(int nLevel) {
        Object[] arrayDownID = findDownIDs(nLevel);
        if (arrayDownID == null)
        	return null;
    	Catalog[] lstDown = new Catalog[arrayDownID.length];
    	CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
    	if (nLevel == 1) {
	    	for (int i=0; i<arrayDownID.length; i++) {
	    		Catalog objCatalog = (Catalog)objMgr.get(arrayDownID[i]);
	        	if (objCatalog == null)
	        		continue;
	        	int j = 0;
                while (j < i && lstDown[j] != null && objCatalog.getOrder() >= lstDown[j].getOrder()) {
                    j++;
                }
                for (int n=i; n>j; n--)
                    lstDown[n] = lstDown[n-1];
                lstDown[j] = objCatalog;
	    	}
    	} else {
    		for (int n=0; n<arrayDownID.length; n++)
    	    	lstDown[n] = (Catalog)objMgr.get(arrayDownID[n]);
    	}
    	
    	// 除去空的元素
    	if (lstDown.length > 0 && lstDown[lstDown.length - 1] == null) {
	    	int n = lstDown.length - 1;
    		while (n>=0 && lstDown[n] == null)
    			n--;
    		Catalog[] lstResult = new Catalog[n+1];
    		for (n=0; n<lstResult.length; n++) {
    			lstResult[n] = lstDown[n];
    		}
    		return lstResult;
    	}
    	
    	return lstDown;
    }
    
    /**
     * Results stay in tree order and may contain null for ids the manager cannot load.
     */
    public Catalog[] findDown(long[][] depth) {
        Object[] downIDs = findDownIDs(depth);
        if (downIDs == null)
        	return null;
    	Catalog[] lstDown = new Catalog[downIDs.length];
    	CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
    	for (int n=0; n<downIDs.length; n++)
	    	lstDown[n] = (Catalog)objMgr.get(downIDs[n]);
    	return lstDown;
    }
    
    /**
     * For level 1 the children are insertion-sorted ascending by order; other levels keep tree
     * order.
     */
    public Catalog[] findDown(int nLevel, long[][] arrayDepth) {
        Object[] arrayDownID = findDownIDs(nLevel, arrayDepth);
        if (arrayDownID == null)
        	return null;
    	Catalog[] lstDown = new Catalog[arrayDownID.length];
    	CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
    	if (nLevel == 1) {
	    	for (int n=0; n<arrayDownID.length; n++) {
	    		Catalog objCatalog = (Catalog)objMgr.get(arrayDownID[n]);
	        	if (objCatalog == null)
	        		continue;
	        	int j = 0;
	        	while (j < n && objCatalog.getOrder() >= lstDown[j].getOrder()) {
	        		j++;
	        	}
	        	for (int k=n; k>j; k--)
	        		lstDown[k] = lstDown[k-1];
	        	lstDown[j] = objCatalog;
	    	}
    	} else {
    		for (int i=0; i<arrayDownID.length; i++) {
    			lstDown[i] = (Catalog)objMgr.get(arrayDownID[i]);
    		}
    	}
    	
    	return lstDown;
    }

    /**
     * Sets the SJ column of the child row to upID on a connection of its own, outside any save
     * transaction.
     */
    private synchronized boolean addDownDb(long upID, long downID) {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(UPDATE_LBGX);
            objPstmt.setLong(1, upID);
            objPstmt.setLong(2, downID);
            objPstmt.executeUpdate();
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.warn(getErrorMessage(), sqle);
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.warn(getErrorMessage(), e);
            return false;
        } finally {
            ConnectionManager.close(objCon, objPstmt, null);
        }
        return true;
    }

    /**
     * Needs a loaded row, and builds the tree only once until it is reset. Children are read depth
     * first. A failure below one child is logged and that branch is skipped, so the tree can be
     * partial. A catalog without children still gets a tree holding only itself, so callers never
     * see null after a true return.
     */
    private synchronized boolean loadDownTreeFromDb(Connection objCurCon) {
    	if (!m_isLoad) {
    		setErrorMessage("类别信息未装载。");
    		return false;
    	}
    	if (m_objTreeDown != null)
    		return true;
    	long[] downIDs = getDownIDs(objCurCon, m_lID);
    	if (downIDs != null && downIDs.length > 0) {
    		// The node count is not known in advance; the number of direct children plus 20 is
    		// only the starting capacity.
    		m_objTreeDown = new LongTree(m_lID, downIDs.length + 20);
    		log.debug("loadDownTreeFromDb LBH:" + m_lID);
    		for (int i=0; i<downIDs.length; i++) {
    			try {
    				addDownTree(objCurCon, m_objTreeDown, downIDs[i], m_lID);
    			} catch (Exception e) {
    				log.warn("addDownTree 失败：" + e.getMessage(), e);
    			}
    		}
    		return true;
    	}
    	m_objTreeDown = new LongTree(m_lID, 1);
    	return true;
    }

    /**
     * Adds the edge first, then recurses into the child's own children, issuing one query per
     * node.
     */
    private void addDownTree(Connection objCurCon, LongTree objTree, long lDownID, long lUpID) {
    	objTree.addChild(lUpID, lDownID);
    	long[] arrayDownID = getDownIDs(objCurCon, lDownID);
    	if (arrayDownID == null)
    		return;
    	for (int i=0; i<arrayDownID.length; i++) {
    		try {
    			addDownTree(objCurCon, objTree, arrayDownID[i], lDownID);
    		} catch (Exception e) {
    			log.warn("addDownTree时:" + e.getMessage(), e);
    		}
    	}
    }

    /**
     * Ids of 0 or less have no children. A connection passed in by the caller is reused and not
     * closed. A failed query returns null with an error message, which the callers treat as no
     * children.
     */
    private long[] getDownIDs(Connection objCurCon, long lUpID) {
    	if (lUpID <= 0)
    		return new long[0];
    	long[] arrayResult = null;
    	Connection objCon = objCurCon;
    	PreparedStatement objPstmt = null;
    	ResultSet objRs = null;
    	try {
    		if (objCon == null)
    			objCon = ConnectionManager.getConnection(getProviderName());
    		objPstmt = objCon.prepareStatement(LOAD_LBGX);
    		objPstmt.setLong(1, lUpID);
    		objRs = objPstmt.executeQuery();
    		if (objRs.next()) {
    			LongList lstID = new LongList();
    			do {
    				lstID.add(objRs.getLong(1));
    			} while (objRs.next());
    			arrayResult = lstID.toLongArray();
    		} else
    			arrayResult = new long[0];
    		objRs.close();
    		objRs = null;
    	} catch (SQLException sqle) {
    		setErrorMessage("发生意外：" + sqle.getMessage());
    		log.warn(getErrorMessage(), sqle);
    		return arrayResult;
    	} catch (Exception e) {
    		setErrorMessage("发生意外：" + e.getMessage());
    		log.warn(getErrorMessage(), e);
    		return arrayResult;
    	} finally {
    		// 只关闭本方法自行打开的连接
    		ConnectionManager.close(objCurCon == null ? objCon : null, objPstmt, objRs);
    	}
    	if (arrayResult == null)
    		return new long[0];
    	return arrayResult;
    }

	@Override
	public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
		if (objCopyFrom instanceof Catalog)
			return copy((Catalog)objCopyFrom, bWithID);
		setErrorMessage("对象类型不支持。");
		return false;
	}
    
	/**
	 * Copies order, status, owner and both property sets onto this catalog; name, note, type and
	 * times are left unchanged. Copying a catalog onto itself, meaning the same id on a provider
	 * whose name matches ignoring case, is refused.
	 */
	public boolean copy(Catalog objCatalog, boolean bWithID) {
		if (objCatalog == null || !objCatalog.isLoad()) {
			setErrorMessage("分类不存在。");
			return false;
		}
        if (m_lID == ((Long)objCatalog.getObjectId()).longValue() &&
            (getProviderName() == null ? "" :getProviderName()).equalsIgnoreCase(
                objCatalog.getProviderName())) {
        	setErrorMessage("不能对自身进行复制。");
        	return false;
        }
		setOrder(objCatalog.getOrder());
		setStatus(objCatalog.getStatus());
		
		if (objCatalog.getUser() != null)
			setUserID(objCatalog.getUser().getObjectId());
		
		Map lstProp = objCatalog.getProp();
		if (lstProp != null) {
			for (Iterator iterName=lstProp.keySet().iterator(); iterName.hasNext();) {
				String strName = (String)iterName.next();
		    	setProp(strName, (String[])lstProp.get(strName));
			}
		}
		
		lstProp = objCatalog.getPropText();
		if (lstProp != null) {
			for (Iterator iterName=lstProp.keySet().iterator(); iterName.hasNext();) {
				String strName = (String)iterName.next();
				setPropText(strName, (String)lstProp.get(strName));
			}
		}
		
    	return true;			
	}
	
	public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
		return copyTo(strNewProviderName, bWithID, -1);
	}
	
    /**
     * A null provider means the current one. Copying with the same id to the same provider is
     * refused, and so is copying with the id when the target already has that id. Without bWithID,
     * an existing target id makes the copy take a new id (-1): if catalog 42 exists in the target,
     * the copy gets a fresh id. The new row is written by the full constructor, and success is
     * judged by isLoad().
     */
    @Override
    public BaseObject copyTo(String strNewProviderName, boolean bWithID, int nTranID) {
        if (strNewProviderName == null)
            strNewProviderName = getProviderName();
        if (getProviderName().equals(strNewProviderName) && bWithID) {
            setErrorMessage("数据连接相同，不能复制。");
            return null;
        }
        
        CatalogMgr objMgr = ModelFactory.getCatalogMgr(strNewProviderName);
        Catalog objData = (Catalog)objMgr.get(new Long(getID()));
        
        boolean bExist = objData != null;
        if (bWithID && bExist) {
            setErrorMessage("数据" + getID() + "已存在。");
            return null;
        }
        long lNewID;
        if (!bWithID && bExist)
            lNewID = -1;
        else
            lNewID = getID();
        
        objData = new DbCatalog((BaseObjectMgrAbstract<?>)objMgr, lNewID, getUserID(), getName(), getNote(), getType(),
    		getStartTime(), getEndTime(), getStatus(), getProp(), getPropText(), getUpID());
        if (objData.isLoad())
            return objData;
        setErrorMessage(objData.getErrorMessage());
        return null;
    }
}
