/*
 * Manages catalog records in the LBK table, with their property rows in LBCSK and LBCSWBK and
 * their product links in CPLBK, as the catalog implementation of DbObjectMgr. The create and
 * createCatalog methods build DbCatalog objects and append each new ID to two static per-user ID
 * caches, which the listing methods read first and fill from the database on a miss. The
 * catalogIDs overloads return ID arrays, and the catalogs overloads return the matching Catalog
 * objects sorted by CatalogComparator. The largest catalogIDs overload first queries LBK for user,
 * parent and column filters, then applies property conditions in list order, keeping the running
 * result in ## tables so that AND intersects and OR adds. Ordering methods find the sibling with
 * the next or previous PLCX under the same YHH and SJ and swap the two order values. The caches,
 * the transaction counter and the sync object are static, so every instance shares them whatever
 * provider it serves.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogComparator;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.catalog.CatalogProxy;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.database.DbObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.LongList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 持久化类别管理
 */
public class DbCatalogMgr
        extends DbObjectMgr<Catalog>
        implements CatalogMgr, Serializable {
    /**
     * 序列化UID
     */
    public static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(DbCatalogMgr.class);

    /**
     * Returned by getSyncObject; because it is static, every DbCatalogMgr instance hands out this
     * same object, whatever provider it serves. It holds no data, so only its identity can matter
     * to whoever receives it.
     */
    private static byte[] g_objSync = new byte[0];                 // 同步数据

    /**
     * Per-user cache of all catalog IDs: the key is the user ID and the value is a LongList of LBH
     * values in the order the load query returned them (SJ, then PLCX), with IDs created later
     * appended at the end. Only catalogIDs(long, String) puts lists in. The create methods and
     * removeCache only change a list that already exists, so an absent key means not loaded yet
     * rather than no catalogs.
     */
    private static LongHashMap m_lstUserCatalog = new LongHashMap();       // 用户类别
    /**
     * Per-user cache of root catalog IDs, filled by catalogIDs(long, Catalog) when no parent is
     * given. The create methods append to it only when the new catalog has no positive parent ID,
     * so each loaded list keeps holding top-level entries alone.
     */
    private static LongHashMap m_lstUserRootCatalog = new LongHashMap();   // 用户根类别
    /**
     * Counter behind genTranID: the first call returns 1000000, the next 1000001, and so on. The
     * value only tags the log lines of one query run so they can be grouped when several queries
     * interleave.
     */
    private static int g_nTranID = 1000000;
    /**
     * Every LBK ID sorted by SJ then PLCX; catalogIDs(long, String) uses it when neither a
     * positive user nor a name is given, and its result is not cached.
     */
    private final static String LOAD_ALL_LBH = "SELECT LBH FROM LBK ORDER BY SJ,PLCX";
    /**
     * The same listing limited to one YHH value; this is the result that catalogIDs(long, String)
     * stores in m_lstUserCatalog.
     */
    private final static String LOAD_ALL_LBH_BY_YH = "SELECT LBH FROM LBK WHERE YHH = ? ORDER BY SJ,PLCX";
    /**
     * Children of one SJ value for one YHH, sorted by PLCX only since they all share SJ; used for
     * the root listing in catalogIDs(long, Catalog), where SJ is bound to -1 when no parent is
     * given.
     */
    private final static String LOAD_LBH_BY_YH_SJ = "SELECT LBH FROM LBK WHERE YHH = ? AND SJ = ? ORDER BY PLCX";
    // 根据上级ID查找类别
    private final static String LOAD_LBH_BY_SJ = "SELECT LBH FROM LBK WHERE SJ = ? ORDER BY PLCX";
    /**
     * User listing filtered by LBM LIKE; callers wrap the name as %name% so it matches anywhere in
     * LBM.
     */
    private final static String LOAD_ALL_LBH_BY_YH_LBM = "SELECT LBH FROM LBK WHERE YHH = ? AND LBM LIKE ? ORDER BY SJ,PLCX";
    /**
     * Name filter across all users, bound the same way as the user-limited form above.
     */
    private final static String LOAD_ALL_LBH_BY_LBM = "SELECT LBH FROM LBK WHERE LBM LIKE ? ORDER BY SJ,PLCX";
    /**
     * Reads the LBH of the CPLBK row whose CPLBH equals the relation ID;
     * getRelationCatalogIDFromDb uses only the first row returned.
     */
    private final static String LOAD_CPLBK_CPH = "SELECT LBH FROM CPLBK WHERE CPLBH=?";

    // 查找类别
    private final static String SELECT_LBH = "SELECT LBH FROM LBK";
    /**
     * Offset just past the text SELECT LBH, which is exactly 10 characters long. The main query of
     * the largest catalogIDs overload starts with that text, so inserting INTO ##... at this
     * offset turns it into SELECT LBH INTO ##... FROM LBK. Changing how that query begins requires
     * changing this value too.
     */
    private final static int SELECT_LBH_FIELD_NAME_INDEX = 10;

    /**
     * Exact match on both CSM and CSZ; DISTINCT collapses a catalog with several matching property
     * rows into one ID.
     */
    private final static String LOAD_LBH_BY_CS = "SELECT DISTINCT LBH FROM LBCSK WHERE CSM=? and CSZ=?";
    /**
     * LIKE match on both columns; the caller decides where the % wildcards go in the bound values.
     */
    private final static String SEARCH_LBH_BY_CS = "SELECT DISTINCT LBH FROM LBCSK WHERE CSM LIKE ? and CSZ LIKE ?";
    /**
     * Start of the IN query without a user filter; SEARCH_LBH_BY_IN_CS_2, a placeholder list and a
     * closing parenthesis are appended to it at run time.
     */
    private final static String SEARCH_LBH_BY_IN_CS_1 = "SELECT DISTINCT LBH FROM LBCSK WHERE CSM LIKE ?";
    private final static String SEARCH_LBH_BY_IN_CS_2 = " and CSZ IN (";
    // 按属性查找用户类别
    private final static String LOAD_LBH_BY_CS_YHH = "SELECT DISTINCT a.LBH AS LBH FROM LBCSK a,LBK b WHERE a.CSM=? AND a.CSZ=? AND a.LBH=b.LBH AND b.YHH=?";
    /**
     * The same LIKE search joined to LBK, so only catalogs whose YHH equals the third parameter
     * are returned.
     */
    private final static String SEARCH_LBH_BY_CS_YHH = "SELECT DISTINCT a.LBH AS LBH FROM LBCSK a,LBK b WHERE a.CSM LIKE ? AND a.CSZ LIKE ? AND a.LBH=b.LBH AND b.YHH=?";
    /**
     * The three fragments below are joined in the order 1, 2, 3, so the bound parameters run CSM,
     * then YHH, then the IN values. Reordering the fragments would require reordering the bind
     * calls in catalogIDs as well.
     */
    private final static String SEARCH_LBH_BY_IN_CS_YHH_1 = "SELECT DISTINCT a.LBH AS LBH FROM LBCSK a,LBK b WHERE a.CSM LIKE ?";
    private final static String SEARCH_LBH_BY_IN_CS_YHH_2 = " AND a.LBH=b.LBH AND b.YHH=?";
    private final static String SEARCH_LBH_BY_IN_CS_YHH_3 = " AND a.CSZ IN (";
    // 删除类别
    private final static String DELETE_LBXX = "DELETE FROM LBK WHERE LBH = ?";
    /**
     * Removes the property rows of one catalog; deleteCatalog runs this together with the other
     * three deletes on a single transaction connection.
     */
    private final static String DELETE_LBCS = "DELETE FROM LBCSK WHERE LBH = ?";
    private final static String DELETE_LBCSWB = "DELETE FROM LBCSWBK WHERE LBH = ?";
    /**
     * Removes the product links of one catalog from CPLBK.
     */
    private final static String DELETE_LBCP = "DELETE FROM CPLBK WHERE LBH = ?";
    // 删除某用户的类别产品关系
    private final static String DELETE_LBCP_BY_USER = "DELETE FROM CPLBK WHERE LBH IN (SELECT LBH FROM LBK WHERE YHH=?)";

    /**
     * Nearest following sibling: same YHH and SJ, and the smallest PLCX above the given order,
     * taken as the first row of this ascending sort.
     */
    private final static String ORDER_NEXT = "SELECT LBH FROM LBK WHERE YHH = ? AND SJ = ? AND PLCX > ? ORDER BY PLCX";
    /**
     * Nearest preceding sibling: DESC puts the largest PLCX below the given order first, so the
     * first row is the immediate neighbour.
     */
    private final static String ORDER_PREVIOUS = "SELECT LBH FROM LBK WHERE YHH = ? AND SJ = ? AND PLCX < ? ORDER BY PLCX DESC";

    /**
     * 构造类别管理
     */
    public DbCatalogMgr(
            MgrProvider provider,  UserMgr objUserMgr, User objOperUser, int nTranID) {
        super(provider, "catalog", objUserMgr, objOperUser, nTranID);
    }

    /**
     * Synchronized and static so concurrent queries from any instance never receive the same
     * number; the post-increment returns the current value, then advances it.
     */
    private synchronized static int genTranID() {
        return g_nTranID++;
    }

    /**
     * 新建空类别.
     * <p/>
     * <p/>
     * 此方法主要用于Mgr内部使用
     *
     * @return 新建类别的代理.
     */
    @Override
    public Catalog newObject() {
        // Built with no connection and ID -1, then wrapped in CatalogProxy so callers get the same
        // kind of object that create returns.
        Catalog objCatalog = new DbCatalog(null, this, (long) -1);
        return new CatalogProxy(objCatalog, this);
    }

    /**
     * 添加类别
     *
     * @param strName 类别名称
     * @return 操作结果 如果不为null-添加的新类别.为null-查询方法错误信息.
     */
    public final Catalog create(String strName) {
        // The short create overloads forward to the six-argument create with status 0 and
        // orderBefore -1.
        return create(strName, null, null, null, 0, -1);
    }

    /**
     * 添加类别
     *
     * @param strName 类别名称
     * @param mapProp 属性名
     * @return 操作结果 如果不为null-添加的新类别.为null-查询方法错误信息.
     */
    public final Catalog create(String strName, Map<String, Object> mapProp) {
        return create(strName, null, null, mapProp, 0, -1);
    }

    /**
     * 添加类别.
     *
     * @param strName  类别名称
     * @param objUserID 用户ID
     * @param mapProp 属性名
     * @return 操作结果 如果不为null-添加的新类别.为null-查询方法错误信息.
     */
    public final Catalog create(String strName, Object objUserID, Map<String, Object> mapProp) {
        return create(strName, objUserID, null, mapProp, 0, -1);
    }

    /**
     * 添加类别
     *
     * @param strName  类别名称
     * @param objUserID 用户ID
     * @param mapProp 属性名
     * @return 操作结果 如果不为null-添加的新类别.为null-查询方法错误信息.
     */
    public final Catalog create(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus) {
        return create(strName, objUserID, null, mapProp, 0, -1);
    }

    /**
     * 添加类别.
     *
     * @param strName  类别名称
     * @param objUserID 用户ID
     * @param objUpID   上级类别
     * @param mapProp 属性名
     * @return 操作结果 如果不为null-添加的新类别.为null-查询方法错误信息.
     */
    public final Catalog create(String strName, Object objUserID, Object objUpID, Map<String, Object> mapProp) {
        return create(strName, objUserID, objUpID, mapProp, 0, -1);
    }

    /**
     * 添加类别
     *
     * @param name  类别名称
     * @param ownerUserID 用户ID
     * @param upID   上级类别
     * @param props 类别属性
     * @param status 状态
     * @param orderBefore 插入到指定ID之前
     * @return 操作结果 如果不为null-添加的新类别.为null-查询方法错误信息.
     */
    public Catalog create(String name, Object ownerUserID, Object upID,
            Map<String, Object> props, int status, int orderBefore) {
        // The DbCatalog constructor receives every value; isLoad below tells whether it produced a
        // usable catalog, and if not its error message is copied to this manager so a caller that
        // gets null can read it.
        Catalog objCatalog = new DbCatalog(this, name, ownerUserID, upID, props, status, orderBefore);
        // Computed up front so the cache update below can tell root from child: any upID that is
        // not a Long, null included, counts as no parent and becomes -1.
        long lUpCatalogID = (upID instanceof Long) ? ((Long) upID).longValue() : -1;
        if (!objCatalog.isLoad()) {
            setErrorMessage(objCatalog.getErrorMessage());
            return null;
        }

        // Caches change only when the owner is a Long; an owner given as another type leaves both
        // lists untouched. Lists are appended to only when already loaded, so a user whose lists
        // were never loaded sees the new catalog on the next database read instead.
        if (ownerUserID instanceof Long) {
            long lUserID = (Long) ownerUserID;
            LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
            if (lstCatalogsID != null) {
                lstCatalogsID.add(((Long) objCatalog.getObjectId()).longValue());
            }
            // A parent ID of 0 or less means a root catalog, so the ID also goes into the root
            // list; children stay out of it because catalogIDs(long, Catalog) lists children
            // through findDown rather than this cache.
            if (lUpCatalogID <= 0) {
                lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
                if (lstCatalogsID != null) {
                    lstCatalogsID.add(((Long) objCatalog.getObjectId()).longValue());
                }
            }
        }

        // Returns a proxy around the DbCatalog, whereas the createCatalog overloads return the
        // DbCatalog itself.
        return new CatalogProxy(objCatalog, this);
    }

    /**
     * 备份类别文件名
     *
     * @return 备份类别文件名
     */
    @Override
    public final String[] getBackupTableName() {
        return DbCatalog.BACKUP_TABLE_NAME;
    }

    /**
     * 备份类别表关键字键名组
     *
     * @return 备份类别表关键字键名组.
     */
    @Override
    public final String[] getBackupTableKeyName() {
        return DbCatalog.BACKUP_TABLE_KEY_NAME;
    }

    /**
     * 同步数据.
     * <p/>
     * <p/>
     * 此方法主要用于Model内部使用
     */
    @Override
    public byte[] getSyncObject() {
        return g_objSync;
    }

    /**
     * 主表字段集
     *
     * @return 主表字段集
     */
    @Override
    protected final String[] getTableFieldsMain() {
        return DbCatalog.TABLE_FIELDS_MAIN;
    }

    /**
     * 主表名
     *
     * @return 主表名
     */
    @Override
    public final String getTableNameMain() {
        // The SQL constants in this class spell LBK out rather than calling this method, so
        // renaming the table means editing both places.
        return "LBK";
    }

    /**
     * 关键字名称
     *
     * @return 关键字名称
     */
    @Override
    public final String getTableKeyName() {
        // The key column LBH is also written literally in every query and temporary-table
        // statement in this class.
        return "LBH";
    }

    /**
     * 属性表名
     *
     * @return 属性表名
     */
    @Override
    public final String getTableNameProp() {
        // LBCSK is also named directly in the property search queries and in the per-condition SQL
        // of the largest catalogIDs overload.
        return "LBCSK";
    }

    /**
     * 属性文本表名
     *
     * @return 属性文本表名
     */
    @Override
    public final String getTableNamePropText() {
        // LBCSWBK is also named directly in DELETE_LBCSWB.
        return "LBCSWBK";
    }

    /**
     * 属性表用户关键字名称.
     *
     * @return 属性表用户关键字名称.
     */
    @Override
    protected final String getTableUserKeyName() {
        // YHH is the column that every user-filtered query in this class binds or writes the user
        // ID into.
        return "YHH";
    }

    /**
     * 删除指定用户的所有类别关系
     *
     * @param objCon  连接.
     * @param lUserID 用户ID
     * @return 删除结果 如果为true-删除成功.为false-删除失败.
     */
    @Override
    protected final boolean deleteOtherByUserFromDB(Connection objCon, long lUserID) throws SQLException {
        PreparedStatement objPstmt = null;

        try {
            // The subquery reads the user's rows in LBK, so this must run while those rows still
            // exist; after they are deleted it matches nothing and the CPLBK links are left in
            // place.
            objPstmt = objCon.prepareStatement(DELETE_LBCP_BY_USER);
            objPstmt.setLong(1, lUserID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            // SQLExceptions pass through unchanged; any other exception is logged and rethrown as
            // an SQLException carrying only its message, so the caller deals with a single
            // exception type.
            throw eSQL;
        } catch (Exception e) {
            log.error("删除其他数据异常。", e);
            throw new SQLException(e.getMessage());
        } finally {
            // 关闭pstmt
            if (objPstmt != null) {
                // Only the statement is closed here; the connection belongs to the caller and
                // stays open for the rest of its work.
                objPstmt.close();
            }
        }

        // Returns true whenever no exception occurred, including when no rows were deleted.
        return true;
    }

    /**
     * 删除Cache
     *
     * @param lUserID 用户ID
     * @param lID     ID
     */
    public void removeCache(long lUserID, long lID) {
        // Removes the ID from both cached lists of that user; a user with no cached list needs
        // nothing, because the next load reads the database.
        LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.remove(lID);
        }

        lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.remove(lID);
        }
    }

    /**
     * 添加类别.
     *
     * @param lUserID 用户ID
     * @param strName 类别名称
     */
    public Catalog createCatalog(long lUserID, String strName) {
        Catalog newCatalog = new DbCatalog(this, lUserID, strName);
        if (!newCatalog.isLoad()) {
            setErrorMessage(newCatalog.getErrorMessage());
            return null;
        }

        // This constructor takes no parent, so the new catalog is treated as a root one and its ID
        // goes into both cached lists, where those are loaded.
        LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }
        lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }

        // Returns the DbCatalog directly, not wrapped in a CatalogProxy as create does.
        return newCatalog;
    }

    /**
     * 添加类别.
     *
     * @param lUserID 用户ID
     * @param strName 类别名称
     */
    public Catalog createCatalog(long lUserID, String strName, Hashtable newProp) {
        Catalog newCatalog = new DbCatalog(this, lUserID, strName, newProp);
        if (!newCatalog.isLoad()) {
            setErrorMessage(newCatalog.getErrorMessage());
            return null;
        }

        // Same cache update as the two-argument overload: both lists, since no parent is given.
        LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }
        lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }

        return newCatalog;
    }

    /**
     * 创建类别
     *
     * @param lUserID    用户ID
     * @param strName    类别名称
     * @param strNote    说明
     * @param strType    类别类型
     * @param lStartTime 创建时间
     * @param lEndTime   结束时间
     * @param nStatus    状态
     * @return 操作结果 如果不为null-创建成功.为null-创建失败.
     */
    public Catalog createCatalog(
            long lUserID, String strName, String strNote,
            String strType, long lStartTime, long lEndTime, int nStatus) {
        Catalog newCatalog = new DbCatalog(this, lUserID, strName, strNote, strType, lStartTime, lEndTime, nStatus);
        if (!newCatalog.isLoad()) {
            setErrorMessage(newCatalog.getErrorMessage());
            return null;
        }

        // No parent here either, so the ID is appended to both the full and the root list of the
        // user, if cached.
        LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }
        lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }

        return newCatalog;
    }

    /**
     * 创建类别.
     *
     * @param lUserID    用户ID
     * @param strName    类别名称
     * @param strNote    说明
     * @param strType    类别类型
     * @param lStartTime 创建时间
     * @param lEndTime   结束时间
     * @param nStatus    状态
     * @param newProp    属性集
     * @return 操作结果 如果不为null-创建成功.为null-创建失败.
     */
    public Catalog createCatalog(
            long lUserID, String strName, String strNote,
            String strType, long lStartTime, long lEndTime, int nStatus,
            Hashtable newProp) {
        Catalog newCatalog = new DbCatalog(this, lUserID, strName, strNote, strType, lStartTime, lEndTime, nStatus, newProp);
        if (!newCatalog.isLoad()) {
            setErrorMessage(newCatalog.getErrorMessage());
            return null;
        }

        // Same cache handling as the overload above; the property set only goes to the DbCatalog
        // constructor.
        LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }
        lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) newCatalog.getObjectId()).longValue());
        }

        return newCatalog;
    }

    /**
     * 创建类别
     *
     * @param lUserID    用户ID
     * @param strName    类别名称
     * @param strNote    说明
     * @param strType    类别类型
     * @param lStartTime 创建时间
     * @param lEndTime   结束时间
     * @param nStatus    状态
     * @param newProp    属性集
     * @param upCatalogID  上级类别ID
     * @return 操作结果 如果不为null-创建成功.为null-创建失败.
     */
    public Catalog createCatalog(
            long lUserID, String strName, String strNote,
            String strType, long lStartTime, long lEndTime, int nStatus,
            Hashtable newProp, long upCatalogID) {
        Catalog objCatalog = new DbCatalog(this, lUserID, strName, strNote, strType, lStartTime, lEndTime, nStatus, newProp, upCatalogID);
        if (!objCatalog.isLoad()) {
            setErrorMessage(objCatalog.getErrorMessage());
            return null;
        }

        LongList lstCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        if (lstCatalogsID != null) {
            lstCatalogsID.add(((Long) objCatalog.getObjectId()).longValue());
        }
        // Only a parent ID of 0 or less puts the catalog in the root list; a positive upCatalogID
        // leaves it in the full list alone.
        if (upCatalogID <= 0) {
            lstCatalogsID = (LongList)m_lstUserRootCatalog.get(lUserID);
            if (lstCatalogsID != null) {
                lstCatalogsID.add(((Long) objCatalog.getObjectId()).longValue());
            }
        }

        return objCatalog;
    }

    /**
     * 删除类别
     *
     * @param lID 类别ID
     * @return 操作结果 如果为true-删除成功.为false-删除失败.
     */
    public synchronized boolean deleteCatalog(long lID) {

        long upCatalogID = -1;
        // If get can load the catalog, its own delete does the removal and this method returns its
        // outcome; the SQL below runs only for an ID that get cannot load.
        Catalog objCatalog = get(new Long(lID));
        if (objCatalog != null) {
            if (objCatalog.delete()) {
                return true;
            } else {
                setErrorMessage(objCatalog.getErrorMessage());
                return false;
            }
        }
        PreparedStatement objPstmt = null;
        Connection objCon = null;
        boolean bAbortTransaction = false;

        try {
            // A transaction connection, so the four deletes below are handed to
            // ConnectionManager.close together with the abort flag when the method ends.
            objCon = ConnectionManager.getTransactionConnection(getProviderName());

            // 删除类别主表
            objPstmt = objCon.prepareStatement(DELETE_LBXX);
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
            // Each statement is closed before the variable is reused; only the last one is left
            // for the finally block to close.
            objPstmt.close();

            // 删除类别属性
            objPstmt = objCon.prepareStatement(DELETE_LBCS);
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
            objPstmt.close();

            // 删除类别属性文本
            objPstmt = objCon.prepareStatement(DELETE_LBCSWB);
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
            objPstmt.close();

            // 删除类别包含的产品关系
            objPstmt = objCon.prepareStatement(DELETE_LBCP);
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
        } catch (SQLException sqle) {
            // Setting the flag before returning lets the finally block pass the failure to
            // ConnectionManager.close along with the connection; the finally block still runs
            // after this return.
            bAbortTransaction = true;

            setErrorMessage("发生意外：" + sqle.getMessage());

            log.error("删除类别数据库异常", sqle);
            return false;
        } catch (Exception e) {
            bAbortTransaction = true;

            setErrorMessage("发生意外：" + e.getMessage());

            log.error("删除类别异常", e);
            return false;
        } finally {
            ConnectionManager.close(getProviderName(), objCon, objPstmt, null, bAbortTransaction);
        }

        if (upCatalogID > 0) {
            LongHashMap lstUpID = new LongHashMap();
            objCatalog = get(new Long(upCatalogID));
            while (objCatalog != null && !lstUpID.containsKey((Long) objCatalog.getObjectId())) {
                ((DbCatalog) objCatalog).delDown(upCatalogID, lID);
                lstUpID.put((Long) objCatalog.getObjectId(), null);

                objCatalog = objCatalog.getUp();
            }
        }

        return true;
    }

    /**
     * 根据类别ID获取类别
     *
     * @param objID 类别ID
     * @return 查询的类别，null—出现异常
     */
    @Override
    public final Catalog getFromDB(Object objID) {
        // Util.toInteger falls back to -1 when objID cannot be converted, and getCatalog rejects
        // any ID of 0 or less, so a bad ID yields null with an error message set.
        return getCatalog(null, Util.toInteger(objID, -1));
    }

    /**
     * 获取类别的代理.
     * <p/>
     * <p/>
     * 此方法主要用于Mgr内部使用.
     *
     * @return 获取类别的代理.
     */
    @Override
    public final Catalog getProxy(Catalog dbObject) {
        // Wraps any catalog, including one loaded by getFromDB, in the same proxy type that create
        // returns.
        return new CatalogProxy(dbObject, this);
    }

    /**
     * 根据ID，获取类别
     *
     * @param lID 类别ID
     * @return 查询的类别，null—出现异常
     */
    public Catalog getCatalog(Connection objCurCon, long lID) {
        // IDs of 0 or less are rejected before any database work; getNextCatalog relies on this,
        // since it passes 0 when it read no neighbour.
        if (lID <= 0) {
            setErrorMessage("无效的数据ID。");
            return null;
        }

        // objCurCon may be null; it is passed to the constructor so setOrderDown can load the
        // neighbour through the caller's connection.
        Catalog objData = new DbCatalog(objCurCon, this, lID);
        if (!objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());
            return null;
        }

        // Returns the loaded DbCatalog unwrapped.
        return objData;
    }

    /**
     * 获取所有类别.
     *
     * @return 所有类别ID还有, null-出现异常.
     */
    public long[] catalogIDs() {
        return find();
    }

    /**
     * 获取所有类别数据ID.
     *
     * @return 所有类别数据ID还有, null-出现异常.
     */
    public long[] catalogIDs(FindProperty objPropCondition) {
        return findID(objPropCondition);
    }

    /**
     * 获取某用户所有类别.
     *
     * @param lUserID 用户ID
     * @return 所有类别ID还有, null-出现异常.
     */
    public long[] catalogIDs(long lUserID) {
        // An empty name means no name filter, so this call both reads and, on a miss, fills the
        // user's cache entry.
        return catalogIDs(lUserID, "");
    }

    /**
     * 获取某用户所有类别，支持用类别名查询.
     *
     * @param lUserID 用户ID
     * @param strName 查找类别名，null-不模糊条件.
     * @return 所有类别ID还有, null-出现异常.
     */
    public long[] catalogIDs(long lUserID, String strName) {
        // 获取用户所有类别
        LongList allCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        // A cache hit never touches the database: with a name it loads each catalog through get
        // and checks its name in memory. indexOf is a case-sensitive literal match, so % or _ in
        // strName are matched as plain characters here, while the database path below treats them
        // as LIKE wildcards.
        if (allCatalogsID != null) {
            // 若指定了模糊条件
            if (strName != null && strName.length() != 0) {
                LongList arrayID = new LongList(allCatalogsID.size());
                Catalog objCatalog;
                String strCatalogName;
                for (int n = 0; n < allCatalogsID.size(); ++n) {
                    objCatalog = get(new Long(allCatalogsID.get(n)));
                    // IDs that get cannot load are left out of the filtered result without an
                    // error.
                    if (objCatalog != null) {
                        // 取类别名
                        strCatalogName = objCatalog.getName();
                        if (strCatalogName != null && strCatalogName.indexOf(strName) >= 0) {
                            arrayID.add(allCatalogsID.get(n).longValue());
                        }
                    }
                }
                // 返回模糊查询结果
                return arrayID.toLongArray();
            }

            // 返回查询结果
            return allCatalogsID.toLongArray();
        }

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        allCatalogsID = new LongList(500);
        try {
            objCon = ConnectionManager.getConnection(getProviderName());

            // Four statement choices: with or without a positive user, and with or without a name.
            // For strName ab the bound pattern is %ab%, so an LBM value such as xaby matches.
            if (lUserID > 0) {
                // 模糊查找条件
                if (strName != null && strName.length() > 0) {
                    objPstmt = objCon.prepareStatement(LOAD_ALL_LBH_BY_YH_LBM);
                    objPstmt.setLong(1, lUserID);
                    objPstmt.setString(2, "%" + strName + "%");
                } else {
                    objPstmt = objCon.prepareStatement(LOAD_ALL_LBH_BY_YH);
                    objPstmt.setLong(1, lUserID);
                }
            } else {
                // 模糊查找条件
                if (strName != null && strName.length() > 0) {
                    objPstmt = objCon.prepareStatement(LOAD_ALL_LBH_BY_LBM);
                    objPstmt.setString(1, "%" + strName + "%");
                } else {
                    objPstmt = objCon.prepareStatement(LOAD_ALL_LBH);
                }
            }

            objRs = objPstmt.executeQuery();
            while (objRs.next()) {
                allCatalogsID.add(objRs.getLong(1));
            }
            // The result set is set to null after closing so the finally block does not close it a
            // second time.
            objRs.close();
            objRs = null;
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找类别数据库异常", sqle);
            // Errors return null rather than an empty array, so callers can tell a failure from a
            // user with no catalogs; the cause is kept as the manager's error message.
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找类别异常", e);
            return null;
        } finally {
            // A plain connection, not a transaction one, since this method only reads.
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        // 没有模糊匹配,存入Cache
        if ((strName == null || strName.length() == 0) && lUserID > 0) {
            // Only unfiltered results are cached, so a cached entry always holds every catalog of
            // that user. The key is the user ID alone; the list of all catalogs (user ID 0 or
            // less) is not cached and is read from the database every time.
            m_lstUserCatalog.put(lUserID, allCatalogsID);
        }

        return allCatalogsID.toLongArray();
    }

    /**
     * 查找类别数据ID.
     *
     * @param lUserID       用户ID，值小于等于0，不指定用户
     * @param strPropName  查找字段名称，null-不比较.
     * @param nNameCompare 字段名称匹配方式
     * @param strPropValue 查找字段值，null-不比较.
     * @param nValueCompare 字段值匹配方式
     * @return 查询的数据ID集, null-出现异常.
     */
    public long[] catalogIDs(
            long lUserID,
            String strPropName, CompareType nNameCompare,
            String strPropValue, CompareType nValueCompare) {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        Statement stmt = null;
        ResultSet objRs = null;

        // Name and value must both be non-null and the name non-empty; an empty value is allowed
        // and, with the default match, becomes %%, which matches every non-null CSZ.
        if (strPropName == null || strPropValue == null || strPropName.length() == 0) {
            setErrorMessage("必须指定属性名称。");
            return null;
        }

        // nValueCompare must not be null: this switch runs before the try block, so a null would
        // throw out of the method instead of returning null. The value is always compared with
        // LIKE, so COMPARE_EQU binds it without wildcards and matches exactly unless it contains %
        // or _.
        String strSearchValue;
        // 设置查询用的值
        switch (nValueCompare) {
            case COMPARE_EQU:
                strSearchValue = strPropValue;
                break;
            // The wildcard goes in front, so abc becomes %abc and matches values ending in abc;
            // the left match below gives abc% for values starting with it.
            case COMPARE_RIGHT_EQU:
                strSearchValue = "%" + strPropValue;
                break;
            case COMPARE_LEFT_EQU:
                strSearchValue = strPropValue + "%";
                break;
            // For IN the raw list text is kept here and split into separate values inside the try
            // block.
            case COMPARE_IN:
                strSearchValue = strPropValue;
                break;
            default:
                strSearchValue = "%" + strPropValue + "%";
        }

        final LongList lstID = new LongList(500);

        try {
            objCon = ConnectionManager.getConnection(getProviderName());

            // 取采用IN指定符合属性值的类别
            if (nValueCompare == CompareType.COMPARE_IN) {
                // IN example with a positive user and value text 'a','b': the SQL becomes ...WHERE
                // a.CSM LIKE ? AND a.LBH=b.LBH AND b.YHH=? AND a.CSZ IN (?,?), and the binds run
                // name, user ID, a, b, following the order the fragments were joined in.
                StringBuffer sbufSQL = new StringBuffer();
                List<String> lstInValue = splitInValues(strSearchValue);
                if (lUserID > 0) {
                    sbufSQL.append(SEARCH_LBH_BY_IN_CS_YHH_1).append(
                            SEARCH_LBH_BY_IN_CS_YHH_2).append(
                            SEARCH_LBH_BY_IN_CS_YHH_3);
                } else {
                    sbufSQL.append(SEARCH_LBH_BY_IN_CS_1).append(SEARCH_LBH_BY_IN_CS_2);
                }
                // An empty list produces IN (NULL), which is valid SQL but matches no row, so the
                // caller gets an empty array rather than a syntax error.
                appendPlaceholders(sbufSQL, lstInValue.size());
                sbufSQL.append(')');
                // A forward-only, read-only result set is enough because the rows are read once in
                // order.
                objPstmt = objCon.prepareStatement(sbufSQL.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                int nIndex = 1;
                objPstmt.setString(nIndex++, strPropName);
                // The user ID is bound right after the name because the YHH fragment comes before
                // the IN list in the SQL text.
                if (lUserID > 0) {
                    objPstmt.setLong(nIndex++, lUserID);
                }
                for (String strInValue : lstInValue) {
                    objPstmt.setString(nIndex++, strInValue);
                }
                objRs = objPstmt.executeQuery();
            } else {
                // strPropName is bound as given to CSM LIKE, so a wildcard in the name is applied
                // only if the caller puts one there.
                if (lUserID > 0) {
                    objPstmt = objCon.prepareStatement(SEARCH_LBH_BY_CS_YHH);

                    objPstmt.setString(1, strPropName);
                    objPstmt.setString(2, strSearchValue);
                    objPstmt.setLong(3, lUserID);
                } else {
                    objPstmt = objCon.prepareStatement(SEARCH_LBH_BY_CS);

                    objPstmt.setString(1, strPropName);
                    objPstmt.setString(2, strSearchValue);
                }
                objRs = objPstmt.executeQuery();
            }

            // 保存查询的类别ID
            while (objRs.next()) {
                lstID.add(objRs.getLong(1));
            }

            objRs.close();
            objRs = null;
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找类别数据库异常", sqle);
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找类别异常", e);
            return null;
        } finally {
            // 关闭objRs，pstmt，con
            ConnectionManager.close(null, stmt, objRs);
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        // IDs come back in the order the database returns them; these queries have no ORDER BY.
        return lstID.toLongArray();
    }

    /**
     * 查找类别数据ID.
     *
     * @param lUserID      用户ID，值小于等于0，不指定用户
     * @param strPropName 查找字段名称，null-不比较.
     * @param strPropValue 查找字段值，null-不比较.
     * @return 查询的数据ID集, null-出现异常.
     */
    public long[] catalogIDs(long lUserID, String strPropName, String strPropValue) {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        // Same argument checks as the overload above; here both name and value are compared with =
        // on CSM and CSZ, so no wildcards apply.
        if (strPropName == null || strPropValue == null || strPropName.length() == 0) {
            setErrorMessage("必须指定属性名称。");
            return null;
        }

        LongList lstID = new LongList(500);

        try {
            objCon = ConnectionManager.getConnection(getProviderName());

            if (lUserID > 0) {
                objPstmt = objCon.prepareStatement(LOAD_LBH_BY_CS_YHH);

                objPstmt.setString(1, strPropName);
                objPstmt.setString(2, strPropValue);
                objPstmt.setLong(3, lUserID);
            } else {
                objPstmt = objCon.prepareStatement(LOAD_LBH_BY_CS);

                objPstmt.setString(1, strPropName);
                objPstmt.setString(2, strPropValue);
            }

            objRs = objPstmt.executeQuery();

            // 保存查询的类别ID
            while (objRs.next()) {
                lstID.add(objRs.getLong(1));
            }

            objRs.close();
            objRs = null;
        } catch (SQLException sqle) {
            // Failures are logged at warn level with the SQL error code and state, then reported
            // to the caller as null.
            log.warn("SQL异常：" + sqle.getErrorCode() + " State:" + sqle.getSQLState() + sqle.getMessage(), sqle);
            setErrorMessage("发生意外：" + sqle.getMessage());
            return null;
        } catch (Exception e) {
            log.warn("SQL异常：" + e.getMessage(), e);
            setErrorMessage("发生意外：" + e.getMessage());
            return null;
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        return lstID.toLongArray();
    }

    /**
     * 根据上级类别获取所有类别.
     *
     * @param lUserID 用户ID，值小于等于0，不指定用户
     * @param objUp   上级类别，null-无上级类别
     * @return 所有类别ID还有, null-出现异常.
     */
    public long[] catalogIDs(long lUserID, Catalog objUp) {
        // lUpID is -1 when objUp is null; only a positive parent ID selects the child path below.
        long lUpID = -1;
        if (objUp != null) {
            lUpID = ((Long) objUp.getObjectId()).longValue();
        }
        if (lUpID > 0) {
            // Children come from the parent object rather than SQL and are kept only if their
            // owner's ID equals lUserID, so children without an owner are dropped. This child
            // result is not cached.
            Catalog[] arrayDown = objUp.findDown(1);
            LongList lstAllCatalogsID = new LongList(200);
            //  循环取出
            User objUser;
            for (int n = 0; n < arrayDown.length; ++n) {
                objUser = arrayDown[n].getUser();
                if (objUser != null && ((Long) objUser.getObjectId()).longValue() == lUserID) {
                    lstAllCatalogsID.add(((Long) arrayDown[n].getObjectId()).longValue());
                }
            }

            return lstAllCatalogsID.toLongArray();
        }

        // The root cache is read only for positive user IDs; otherwise the query runs on every
        // call.
        LongList lstAllCatalogsID = (lUserID > 0) ? ((LongList)m_lstUserRootCatalog.get(lUserID)) : null;

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        if (lstAllCatalogsID == null) {
            // 获取所有类别
            lstAllCatalogsID = new LongList(200);
            try {
                objCon = ConnectionManager.getConnection(getProviderName());

                // With a user, LOAD_LBH_BY_YH_SJ limits the rows to that YHH; otherwise
                // LOAD_LBH_BY_SJ returns every user's catalogs under lUpID, which is -1 for the
                // root listing.
                if (lUserID > 0) {
                    objPstmt = objCon.prepareStatement(LOAD_LBH_BY_YH_SJ);
                    log.debug(LOAD_LBH_BY_YH_SJ);
                    objPstmt.setLong(1, lUserID);
                    objPstmt.setLong(2, lUpID);
                } else {
                    objPstmt = objCon.prepareStatement(LOAD_LBH_BY_SJ);
                    log.debug(LOAD_LBH_BY_SJ);
                    objPstmt.setLong(1, lUpID);
                }
                objRs = objPstmt.executeQuery();
                while (objRs.next()) {
                    lstAllCatalogsID.add(objRs.getLong(1));
                }
                objRs.close();
                objRs = null;
            } catch (SQLException sqle) {
                setErrorMessage("发生意外：" + sqle.getMessage());
                log.error("查找类别数据库异常", sqle);
                return null;
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                log.error("查找类别异常", e);
                return null;
            } finally {
                ConnectionManager.close(objCon, objPstmt, objRs);
            }

            // The loaded list is cached under lUserID; create and the createCatalog overloads then
            // append new root IDs to this same list.
            m_lstUserRootCatalog.put(lUserID, lstAllCatalogsID);
        }

        return lstAllCatalogsID.toLongArray();
    }

    /**
     * 取指定类别数据Relation ID集
     *
     * @param lUserID       用户ID，值小于等于0，不指定
     * @param lUpID         上级类别ID，值小于等于-2，不指定
     * @param strName       要查找类别的名称
     * @param nNameCompare  名称匹配方式
     * @param strNote       要查找类别的说明
     * @param nNoteCompare  说明匹配方式
     * @param strType       要查找类别的类别类型
     * @param nTypeCompare  类别类型匹配方式
     * @param lStartTime    开始时间，指定大于此时间的数据
     * @param nStartTimeCompare 开始时间匹配方式
     * @param lEndTime      结束时间，指定小于此时间的数据
     * @param nEndTimeCompare 结束时间匹配方式
     * @param nStatus       要查找类别的状态
     * @param nStatusCompare 状态匹配方式
     * @param nFindType     查找类别类型
     * @return 指定类别数据Relation ID集
     */
    public long[] catalogIDs(
            long lUserID, long lUpID,
            String strName, CompareType nNameCompare,
            String strNote, CompareType nNoteCompare,
            String strType, CompareType nTypeCompare,
            long lStartTime, CompareType nStartTimeCompare,
            long lEndTime, CompareType nEndTimeCompare,
            int nStatus, CompareType nStatusCompare,
            FindType nFindType) {

        LongList allCatalogsID = new LongList(500);

        Connection objConn = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        StringBuffer sbufSQL = new StringBuffer();

        // 查询时设置的条件关系
        String strRelation = (nFindType == FindType.FIND_TYPE_OR ? " OR" : " AND");
        // bAddAnd tells whether a condition is already written in the current group, so the next
        // one needs a joining AND or OR in front.
        boolean bAddAnd = false;
        // bHaveCondition covers only the column filters; user and parent are handled separately
        // and joined by AND, while these filters are joined by strRelation inside their own
        // parentheses.
        boolean bHaveCondition =
            (((strName != null && strName.length() > 0) ||
            (strNote != null && strNote.length() > 0) ||
            (strType != null && strType.length() > 0) ||
            lStartTime > 0 || lEndTime > 0 || nStatus >= 0));

        // 下一个SQL索引位置.
        long nParameterIndex = 0;
        // Maps placeholder index to value; each key is its own index, so the order in which keys()
        // returns them later does not matter.
        LongHashMap mapParameter = new LongHashMap();

        try {
            // 设置查询的主表SQL
            sbufSQL.append("SELECT LBH FROM LBK");
            // An lUpID of -2 or less means no parent filter, while -1 is a real value here and
            // produces SJ=-1.
            if (lUserID > 0 || lUpID > -2 || bHaveCondition) {
                sbufSQL.append(" WHERE");
            }

            // 设置用户ID
            if (lUserID > 0) {
                // User and parent IDs are written into the SQL text as numbers instead of
                // placeholders, so they never use a parameter index.
                sbufSQL.append(" (YHH=").append(lUserID);
                bAddAnd = true;
            }

            // 设置上级ID
            if (lUpID > -2) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else {
                    sbufSQL.append(" (");
                }
                sbufSQL.append(" SJ=").append(lUpID);
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }
            // 连接用户和上级条件
            if (lUserID > 0 || lUpID > -2) {
                // Closes the user and parent group and opens the column group. Example: lUserID 5,
                // lUpID -1, strName ab, nStatus 1 and AND give SELECT LBH FROM LBK WHERE (YHH=5
                // AND SJ=-1) AND ( LBM LIKE ? AND ZT=1) ORDER BY SJ,PLCX with %ab% at index 1;
                // with OR only the inner AND becomes OR.
                sbufSQL.append(')');
                if (bHaveCondition) {
                    sbufSQL.append(" AND (");
                    // Reset so the first column filter inside the new parenthesis is written
                    // without a leading AND or OR.
                    bAddAnd = false;
                }
            }
            // 设置要查找类别的名称
            if (strName != null && strName.length() > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                // The name is wrapped as %name% below, a contains match, whatever nNameCompare
                // holds.
                sbufSQL.append(" LBM LIKE ?");
                mapParameter.put(++nParameterIndex, "%" + strName + "%");
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的说明
            if (strNote != null && strNote.length() > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                sbufSQL.append(" LBSM LIKE ?");
                mapParameter.put(++nParameterIndex, "%" + strNote + "%");
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的类别类型
            if (strType != null && strType.length() > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                // The type filter distinguishes only not-equal; every other compare type produces
                // LBLX=?.
                if (nTypeCompare == CompareType.COMPARE_NOT_EQU) {
                    sbufSQL.append(" LBLX<>?");
                } else {
                    sbufSQL.append(" LBLX=?");
                }
                mapParameter.put(++nParameterIndex, strType);
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的开始时间
            if (lStartTime > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                // Start and end times are stored as Long so the binding loop sends them through
                // the provider's setTimeLong instead of setString; that type test is what
                // separates time values from text values.
                sbufSQL.append(" KSSJ>=?");

                // 设置时间索引，以及值
                mapParameter.put(++nParameterIndex, new Long(lStartTime));

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的结束时间
            if (lEndTime > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                sbufSQL.append(" JSSJ<=?");

                // 设置时间索引，以及值
                mapParameter.put(++nParameterIndex, new Long(lEndTime));

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的状态
            if (nStatus >= 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                // Status is written as a literal number; a negative nStatus means no status
                // filter.
                sbufSQL.append(" ZT=").append(nStatus);
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置查找的SQL结束符
            if ((lUserID > 0 || lUpID > -2) && bHaveCondition) {
                // The inner group was opened only when both a user or parent filter and a column
                // filter exist, so it is closed under the same condition to keep the parentheses
                // balanced.
                sbufSQL.append(')');
            }
            sbufSQL.append(" ORDER BY SJ,PLCX");

            log.debug("主表查询: " + sbufSQL.toString());

            objConn = ConnectionManager.getConnection(getProviderName());
            objPstmt = objConn.prepareStatement(sbufSQL.toString());

            // 设置参数值
            if (nParameterIndex > 0) {
                Object objParData;

                long[] arrayKey = mapParameter.keys();

                // The provider registered under this manager's provider name decides how a long
                // time value is bound.
                ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());

                for (int n = 0; n < arrayKey.length; ++n) {
                    objParData = mapParameter.get(arrayKey[n]);
                    if (objParData instanceof Long) {
                        objProvider.setTimeLong(objPstmt, (int) arrayKey[n], ((Long) objParData).longValue());
                    } else if (objParData instanceof String) {
                        objPstmt.setString((int) arrayKey[n], (String) objParData);
                    }
                }
            }

            objRs = objPstmt.executeQuery();

            // 保存查询的类别ID
            while (objRs.next()) {
                allCatalogsID.add(objRs.getLong(1));
            }
            objRs.close();
            objRs = null;
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找类别数据库异常", sqle);
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找类别异常", e);
            return null;
        } finally {
            ConnectionManager.close(objConn, objPstmt, objRs);
        }

        return allCatalogsID.toLongArray();
    }

    /**
     * 取指定类别数据Relation ID集
     *
     * @param lUserID          用户ID，值小于等于0，不指定
     * @param lUpID            上级类别ID，值小于等于-2，不指定
     * @param strName          要查找类别的名称
     * @param nNameCompare     名称匹配方式
     * @param strNote          要查找类别的说明
     * @param nNoteCompare     说明匹配方式
     * @param strType          要查找类别的类型
     * @param nTypeCompare     类别类型匹配方式
     * @param lStartTimeBegin  开始时间，指定开始时间数据
     * @param nStartTimeCompare 开始时间匹配方式
     * @param lEndTimeBegin    结束时间，指定结束时间数据
     * @param nEndTimeCompare  结束时间匹配方式
     * @param nStatus          要查找类别的状态
     * @param nStatusCompare   状态匹配方式
     * @param lstPropCondition 查找属性条件
     * @param nFindType        查找类别类型
     * @return 指定类别数据Relation ID集
     */
    public long[] catalogIDs(
            long lUserID, long lUpID,
            String strName, CompareType nNameCompare,
            String strNote, CompareType nNoteCompare,
            String strType, CompareType nTypeCompare,
            long lStartTimeBegin, CompareType nStartTimeCompare,
            long lEndTimeBegin, CompareType nEndTimeCompare,
            int nStatus, CompareType nStatusCompare,
            LinkedList lstPropCondition, FindType nFindType) {
        // Forwards to the full overload with generation-time filtering switched off (a begin of -1
        // fails the greater-than-zero test) and no upper bounds for start and end times.
        return catalogIDs(
                lUserID, lUpID, strName, nNameCompare,
                strNote, nNoteCompare, strType, nTypeCompare,
                -1, -1, CompareType.COMPARE_ERROR,
                lStartTimeBegin, -1, nStartTimeCompare,
                lEndTimeBegin, -1, nEndTimeCompare,
                nStatus, nStatusCompare,
                lstPropCondition, nFindType);
    }

    /**
     * 取指定类别数据Relation ID集
     *
     * @param lUserID          用户ID，值小于等于0，不指定
     * @param lUpID            上级类别ID，值小于等于-2，不指定
     * @param strName          要查找类别的名称
     * @param nNameCompare     名称匹配方式
     * @param strNote          要查找类别的说明
     * @param nNoteCompare     说明匹配方式
     * @param strType          要查找类别的类别类型
     * @param nTypeCompare     类别类型匹配方式
     * @param lGenTimeBegin    生成开始时间，指定开始时间数据
     * @param lGenTimeEnd      生成结束时间，指定结束时间数据
     * @param nGenTimeCompare  生成时间匹配方式
     * @param lStartTimeBegin  开始时间，指定开始时间数据
     * @param lStartTimeEnd    开始结束时间，指定结束时间数据
     * @param nStartTimeCompare 开始时间匹配方式
     * @param lEndTimeBegin    结束时间，指定结束时间数据
     * @param lEndTimeEnd      结束结束时间，指定结束时间数据
     * @param nEndTimeCompare  结束时间匹配方式
     * @param nStatus          要查找类别的状态
     * @param nStatusCompare   状态匹配方式
     * @param lstPropCondition 查找属性条件
     * @param nFindType        查找类别类型
     * @return 指定类别数据Relation ID集
     */
    public long[] catalogIDs(
            long lUserID, long lUpID,
            String strName, CompareType nNameCompare,
            String strNote, CompareType nNoteCompare,
            String strType, CompareType nTypeCompare,
            long lGenTimeBegin, long lGenTimeEnd, CompareType nGenTimeCompare,
            long lStartTimeBegin, long lStartTimeEnd, CompareType nStartTimeCompare,
            long lEndTimeBegin, long lEndTimeEnd, CompareType nEndTimeCompare,
            int nStatus, CompareType nStatusCompare,
            LinkedList lstPropCondition, FindType nFindType) {
        LongList lstAllID = new LongList(500);

        Connection objConn = null;
        PreparedStatement objPstmt = null;
        Statement objStmt = null;
        ResultSet objRs = null;
        StringBuffer sbufSQL = new StringBuffer();

        // 查询时设置的条件关系
        String strRelation = (nFindType == FindType.FIND_TYPE_OR ? " OR " : " AND ");
        // Suffix added to both ## table names; it stays null when no temporary table is needed.
        String strTmpTableKey = null;
        boolean bAddAnd = false;
        // Becomes true once the main LBK query has run, which tells the property loop that an
        // earlier result exists to intersect with.
        boolean bBaseQuery = false;
        // These two flags record whether ##LBH and ##LASTLBH exist yet, which decides between
        // SELECT INTO (create) and INSERT INTO (append) and whether old rows must be deleted
        // first.
        boolean bCreateTableID = false;
        boolean bCreateTableLastID = false;

        // nTotalSize tracks how many rows the running result holds, a sum under OR that may count
        // duplicates; nLastSize is the row count of the most recent statement.
        int n = 0, nCurCondition, nTotalSize = 0, nLastSize;
        FindProperty objCmpProp = null;
        Object obj;
        // 下一个SQL索引位置.
        int nParameterIndex = 0;
        long lTagTime = 0, lTagTimeTotal, lTagStartTime = System.currentTimeMillis();

        LongHashMap mapParameter = new LongHashMap();
        // filterExtCondition turns lstPropCondition into extra main-table conditions, which
        // appendExtQuerySQL later writes into the WHERE clause; it runs before the list is pruned
        // below.
        LinkedHashMap mapBaseCondition = filterExtCondition(lstPropCondition);

        boolean bBase;
        // One number per call, prefixed to every log line of this query run.
        int nTranID = genTranID();
        StringBuffer sbufDebug;
        if (log.isDebugEnabled()) {
            sbufDebug = new StringBuffer();
        } else {
            sbufDebug = null;
        }

        try {
            boolean[] arrayReturnAddAnd = new boolean[1];

            // bBase marks any filter on LBK columns, the extra conditions included; user and
            // parent are tracked separately.
            if ((strName != null && strName.length() > 0) ||
                    (strNote != null && strNote.length() > 0) ||
                    (strType != null && strType.length() > 0) ||
                    lGenTimeBegin > 0 || lStartTimeBegin > 0 || lEndTimeBegin > 0 ||
                    nStatus >= 0 || mapBaseCondition.size() > 0) {
                bBase = true;
            } else {
                bBase = false;
            }

            // Prunes the caller's list in place, so the caller sees the removals: entries that are
            // not FindProperty, that use COMPARE_ERROR, that have no property name, or whose value
            // and maximum are both empty. The --i after each removal keeps the loop on the element
            // that shifted into the freed slot.
            if (lstPropCondition != null && lstPropCondition.size() > 0) {
                log.debug(nTranID + "\t属性条件数=" + lstPropCondition.size());
                for (int i = 0; i < lstPropCondition.size(); ++i) {
                    obj = lstPropCondition.get(i);
                    if (obj instanceof FindProperty) {
                        objCmpProp = (FindProperty) obj;
                        log.debug(nTranID + "\t条件" + (i + 1)
                                + " 属性名=" + objCmpProp.getPropertyName()
                                + " 属性查找类型=" + objCmpProp.getFindTypeStr()
                                + " 匹配方式=" + objCmpProp.getCompareTypeStr()
                                + " 匹配值=" + objCmpProp.getValue()
                                + " 匹配值(最大)=" + objCmpProp.getMaxValue());
                        if (objCmpProp.getCompareType() == CompareType.COMPARE_ERROR ||
                                objCmpProp.getPropertyName() == null || objCmpProp.getPropertyName().length() == 0 ||
                                ((objCmpProp.getValue() == null || objCmpProp.getValue().toString().length() == 0) &&
                                        (objCmpProp.getMaxValue() == null || objCmpProp.getMaxValue().toString().length() == 0))) {
                            lstPropCondition.remove(i);
                            --i;
                        }
                    } else {
                        lstPropCondition.remove(i);
                        --i;
                    }
                }
            }

            sbufSQL.append("SELECT LBH FROM LBK");
            // Only an lUpID of -2 or less leaves the parent unfiltered; 0 and -1 become a root
            // filter below.
            if (lUserID > 0 || lUpID > -2 || bBase) {
                sbufSQL.append(" WHERE ");
            }

            if (lUserID > 0) {
                // The trailing space matters because the next fragment starts with AND without a
                // leading space.
                sbufSQL.append("(YHH=").append(lUserID).append(' ');
                bAddAnd = true;
            }

            if (lUpID > -2) {
                if (bAddAnd) {
                    sbufSQL.append("AND ");
                } else {
                    sbufSQL.append("(");
                }
                // A positive lUpID selects its children; 0 or -1 selects root catalogs with SJ<=0,
                // unlike the shorter overload above, which writes SJ=-1.
                if (lUpID > 0) {
                    sbufSQL.append("SJ=").append(lUpID);
                } else {
                    sbufSQL.append("SJ<=0");
                }
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            if (lUserID > 0 || lUpID > -2) {
                sbufSQL.append(')');
                if (bBase) {
                    // Example with lUserID 5, lUpID 0, strName ab under COMPARE_LEFT_EQU and
                    // nStatus 1: SELECT LBH FROM LBK WHERE (YHH=5 AND SJ<=0)AND (LBM LIKE ? AND
                    // ZT=1), with ab% bound at index 1.
                    sbufSQL.append("AND (");
                    bAddAnd = false;
                }
            }

            // 设置要查找类别的名称-------------------------------------------------------------------------------
            if (strName != null && strName.length() > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                // Name match follows nNameCompare: equal uses =, right and left put % before or
                // after the name, and any other value, COMPARE_MIDDLE_EQU included, gives %name%.
                switch (nNameCompare) {
                    case COMPARE_EQU:
                        sbufSQL.append("LBM = ?");

                        // 设置参数索引，以及值
                        mapParameter.put(++nParameterIndex, strName);

                        break;
                    case COMPARE_RIGHT_EQU:
                        sbufSQL.append("LBM LIKE ?");

                        // 设置参数索引，以及值
                        mapParameter.put(++nParameterIndex, ('%' + strName));

                        break;
                    case COMPARE_LEFT_EQU:
                        sbufSQL.append("LBM LIKE ?");

                        // 设置参数索引，以及值
                        mapParameter.put(++nParameterIndex, (strName + '%'));

                        break;
                    default:
                        sbufSQL.append("LBM LIKE ?");

                        // 设置参数索引，以及值
                        mapParameter.put(++nParameterIndex, ('%' + strName + '%'));

                        break;
                }
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的说明-------------------------------------------------------------------------------
            if (strNote != null && strNote.length() > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                sbufSQL.append("LBSM LIKE ?");

                // 设置参数索引，以及值
                mapParameter.put(++nParameterIndex, ('%' + strNote + '%'));

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的类别类型-------------------------------------------------------------------------------
            if (strType != null && strType.length() > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                if (nTypeCompare == CompareType.COMPARE_NOT_EQU) {
                    sbufSQL.append("LBLX<>?");
                } else {
                    sbufSQL.append("LBLX=?");
                }

                // 设置参数索引，以及值
                mapParameter.put(++nParameterIndex, strType);

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的生成时间-------------------------------------------------------------------------------
            if (lGenTimeBegin > 0) {
                // appendTimeQuerySQL writes the CSSJ clause for the begin, end and compare values
                // and returns the next free parameter index, which must be stored back so later
                // placeholders continue the numbering.
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }

                // 设置时间索引，以及值
                nParameterIndex = appendTimeQuerySQL(
                        sbufSQL, mapParameter, nParameterIndex,
                        "CSSJ", lGenTimeBegin, lGenTimeEnd, nGenTimeCompare);

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的开始时间-------------------------------------------------------------------------------
            if (lStartTimeBegin > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }

                // 设置时间索引，以及值
                nParameterIndex = appendTimeQuerySQL(
                        sbufSQL, mapParameter, nParameterIndex,
                        "KSSJ", lStartTimeBegin, lStartTimeEnd, nStartTimeCompare);

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置要查找类别的结束时间-------------------------------------------------------------------------------
            if (lEndTimeBegin > 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }

                // 设置时间索引，以及值
                nParameterIndex = appendTimeQuerySQL(
                        sbufSQL, mapParameter, nParameterIndex,
                        "JSSJ", lEndTimeBegin, lEndTimeEnd, nEndTimeCompare);

                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置状态----------------------------------------------------------------------------------
            if (nStatus >= 0) {
                if (bAddAnd) {
                    sbufSQL.append(strRelation);
                }
                sbufSQL.append("ZT=").append(nStatus);
                if (!bAddAnd) {
                    bAddAnd = true;
                }
            }

            // 设置扩展属性条件----------------------------------------------------------------------------------
            long[] arrayParameterIndex = { nParameterIndex };
            // Arrays carry values in and out of appendExtQuerySQL: arrayParameterIndex holds the
            // next index before the call and the updated one after it.
            appendExtQuerySQL(
                    sbufSQL, mapBaseCondition,
                    mapParameter, bAddAnd, false, "",
                    arrayParameterIndex,
                    arrayReturnAddAnd);
            nParameterIndex = (int) arrayParameterIndex[0];

            // 结束符
            if ((lUserID > 0 || lUpID > -2) && bBase) {
                sbufSQL.append(')');
            }

            // -------------------------------------------------------------------------------------------------
            // 查找属性
            objConn = ConnectionManager.getConnection(getProviderName());

            // The main query runs when there are no property conditions, returning every matching
            // LBK row (all of them if nothing filters), or when any user, parent or column filter
            // exists. With only property conditions it is skipped and the first property query
            // starts the result.
            if ((lstPropCondition == null || lstPropCondition.size() <= 0) ||
                    lUserID > 0 || lUpID > -2 || bBase) {
                boolean bQueryOne;

                // 没有属性条件时一次查询,否则主表结果存入临时表
                bQueryOne = lstPropCondition == null || lstPropCondition.size() <= 0;
                // With property conditions the main rows go into a temporary table instead of
                // being read. If the first condition is AND they go to ##LASTLBH, which the AND
                // filter reads through LBH IN (...); if it is OR they go to ##LBH, to which OR
                // rows are then added.
                if (!bQueryOne) {
                    objStmt = objConn.createStatement();
                    strTmpTableKey = getTmpTableKey();

                    // 设置创建表类型
                    if (((FindProperty) lstPropCondition.get(0)).getFindType() == FindType.FIND_TYPE_AND) {
                        bCreateTableLastID = true;
                    } else {
                        bCreateTableID = true;
                    }
                    // Inserts right after SELECT LBH, giving SELECT LBH INTO ##LBH<key> FROM LBK
                    // WHERE ... or the same with LASTLBH.
                    sbufSQL.insert(
                            SELECT_LBH_FIELD_NAME_INDEX,
                            " INTO ##" + (bCreateTableLastID ? ("LAST" + "LBH") : "LBH") + strTmpTableKey);
                }
                sbufSQL.append(" ORDER BY SJ,PLCX");

                if (log.isDebugEnabled()) {
                    sbufDebug.delete(0, sbufDebug.length()).append(bQueryOne ? "一次查询" : "分多次查询").append(
                            "，属性条件数=");
                    if (lstPropCondition != null) {
                        sbufDebug.append(lstPropCondition.size());
                    }
                    sbufDebug.append("\t主表SQL=").append(sbufSQL);
                    log.debug(nTranID + "\t" + sbufDebug.toString());
                }

                objPstmt = objConn.prepareStatement(sbufSQL.toString());

                // Parameters are bound once for the main statement, then the map and index are
                // reset; the property queries below number their own placeholders from 1.
                if (nParameterIndex > 0) {
                    setParameterToPreparedStatement(mapParameter, objPstmt);
                    mapParameter.clear();
                    nParameterIndex = 0;
                }

                if (log.isDebugEnabled()) {
                    lTagTime = System.currentTimeMillis();
                }

                if (!bQueryOne) {
                    // For SELECT INTO the update count is taken as the number of rows copied,
                    // which seeds nTotalSize for the empty-result test of later AND conditions.
                    nLastSize = objPstmt.executeUpdate();
                    nTotalSize = nLastSize;
                } else {
                    // 查找结果
                    objRs = objPstmt.executeQuery();
                    nLastSize = 0;
                    while (objRs.next()) {
                        lstAllID.add(objRs.getLong(1));
                        ++nLastSize;
                    }
                    objRs.close();
                    objRs = null;
                    nTotalSize = nLastSize;
                }

                objPstmt.close();

                if (log.isDebugEnabled()) {
                    sbufDebug.delete(0, sbufDebug.length()).append("主表结果数：").append(
                            lstAllID.size()).append("查询历时：").append(
                            StringUtils.timeToStr(System.currentTimeMillis() - lTagTime));
                    log.debug(nTranID + "\t" + sbufDebug.toString());
                }

                bBaseQuery = true;
            } else {
                // 只有属性条件，多个属性条件时使用临时表
                nLastSize = 0;
                // A single property condition with no main query reads its rows straight into
                // lstAllID and needs no statement or temporary table; two or more conditions need
                // both.
                if (lstPropCondition.size() > 1) {
                    objStmt = objConn.createStatement();
                    strTmpTableKey = getTmpTableKey();
                }
            }

            if (lstPropCondition != null && lstPropCondition.size() > 0) {
                // 保存查询的类别ID
                LongList lstPropID = new LongList(500);

                StringBuffer sbufPropNameSQL = new StringBuffer();

                if (log.isDebugEnabled()) {
                    sbufDebug.delete(0, sbufDebug.length()).append("属性条件数=").append(lstPropCondition.size());
                    log.debug(nTranID + "\t" + sbufDebug.toString());
                }

                // nCurCondition counts conditions that actually ran; skipped ones do not advance
                // it, so the first condition that runs is still treated as the first.
                nCurCondition = 0;
                for (n = 0; n < lstPropCondition.size(); ++n) {
                    obj = lstPropCondition.get(n);
                    if (obj instanceof FindProperty) {
                        objCmpProp = (FindProperty) obj;

                        if (log.isDebugEnabled()) {
                            sbufDebug.delete(0, sbufDebug.length())
                                .append("条件").append(n + 1);
                            if (nCurCondition > 0) {
                                sbufDebug.append(" 上次匹配:").append(nLastSize).append("查询耗时：").append(
                                        StringUtils.timeToStr(System.currentTimeMillis() - lTagTime));
                            } else {
                                if (bBaseQuery) {
                                    sbufDebug.append(" 主表匹配:").append(nLastSize).append("查询耗时：").append(
                                            StringUtils.timeToStr(System.currentTimeMillis() - lTagTime));
                                }
                            }
                            sbufDebug.append(" 属性名=").append(objCmpProp.getPropertyName()).append(
                                    " 属性查找类型=").append(objCmpProp.getFindTypeStr()).append(
                                    " 匹配方式=").append(objCmpProp.getCompareTypeStr()).append(
                                    " 匹配值=").append(objCmpProp.getValue()).append(
                                    " 匹配值(最大)=").append(objCmpProp.getMaxValue());
                            log.debug(nTranID + "\t" + sbufDebug.toString());
                        }

                        if (objCmpProp.getPropertyName() == null || objCmpProp.getPropertyName().length() == 0) {
                            if (log.isDebugEnabled()) {
                                sbufDebug.delete(0, sbufDebug.length()).append("跳过查找的属性：").append(
                                        objCmpProp.getPropertyName());
                                log.debug(nTranID + "\t" + sbufDebug.toString());
                            }
                            continue;
                        }

                        sbufSQL.delete(0, sbufSQL.length());
                        // Temporary tables are used unless this is the only condition with no main
                        // query. Conditions apply left to right: each AND intersects the running
                        // result and each OR adds to it. Example, main query plus A (OR) then B
                        // (AND): main rows go to ##LBH, A inserts more, then B copies ##LBH into
                        // ##LASTLBH, empties ##LBH and inserts only rows also in ##LASTLBH, giving
                        // (main or A) and B.
                        if (bBaseQuery || lstPropCondition.size() != 1) {
                            // 与条件，先把上次结果转入上次数据临时表
                            if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                                if (nCurCondition > 0) {
                                    // 与查询时前面查询结果已经为空，则跳过该属性
                                    if (nTotalSize <= 0) {
                                        if (log.isDebugEnabled()) {
                                            sbufDebug.delete(0, sbufDebug.length())
                                                .append("前面查询结果为0跳过第").append(n + 1).append("个属性：").append(objCmpProp.getPropertyName());
                                            log.debug(nTranID + "\t" + sbufDebug.toString());
                                        }
                                        continue;
                                    }

                                    // 删除该上次数据临时表
                                    if (bCreateTableLastID) {
                                        // A failed delete is only logged at debug level and
                                        // processing continues.
                                        try {
                                            objStmt.execute("DELETE FROM ##LASTLBH" + strTmpTableKey);

                                        } catch (SQLException eUpdate) {
                                            if (log.isDebugEnabled()) {
                                                sbufDebug.delete(0, sbufDebug.length()).append("删除上次数据临时表失败：").append(eUpdate);
                                                log.debug(nTranID + "\t" + sbufDebug.toString());
                                            }
                                        }
                                    }

                                    // The previous result in ##LBH becomes the new ##LASTLBH:
                                    // created by SELECT INTO the first time, otherwise appended
                                    // after the delete above emptied it.
                                    if (!bCreateTableLastID) {
                                        // 创建上次临时表
                                        bCreateTableLastID = true;
                                        objStmt.executeUpdate(
                                                "SELECT " + "LBH" +
                                                " INTO ##" + "LASTLBH" + strTmpTableKey +
                                                " FROM ##" + "LBH" + strTmpTableKey);

                                    } else {
                                        objStmt.executeUpdate(
                                                "INSERT INTO ##" + "LASTLBH" + strTmpTableKey +
                                                " SELECT " + "LBH" +
                                                " FROM ##" + "LBH" + strTmpTableKey);
                                    }

                                    // ##LBH is then emptied so this condition's matches replace
                                    // the previous result instead of adding to it.
                                    if (bCreateTableID) {
                                        try {
                                            objStmt.execute("DELETE FROM ##" + "LBH" + strTmpTableKey);
                                        } catch (SQLException eUpdate) {
                                            if (log.isDebugEnabled()) {
                                                sbufDebug.delete(0, sbufDebug.length()).append(
                                                        "删除临时表失败：").append(eUpdate);
                                                log.debug(nTranID + "\t" + sbufDebug.toString());
                                            }
                                        }
                                    }
                                } // if
                            }

                            // The first insert creates ##LBH with SELECT INTO; later ones append
                            // with INSERT INTO ... SELECT.
                            if (!bCreateTableID) {
                                // 创建查询ID临时表
                                bCreateTableID = true;
                                sbufSQL.append(
                                        "SELECT LBH" +
                                        " INTO ##" + "LBH" + strTmpTableKey);
                            } else {
                                sbufSQL.append(
                                        "INSERT INTO ##" + "LBH" + strTmpTableKey +
                                        " SELECT LBH");
                            }
                            sbufSQL.append(" FROM LBCSK WHERE");
                        } else {
                            // 只有一个属性，直接返回查询结果
                            sbufSQL.append("SELECT LBH FROM LBCSK WHERE");
                        }

                        // An AND condition is restricted to IDs in ##LASTLBH only if something
                        // earlier filled it: the main query or a condition that already ran. A
                        // first AND without a main query has nothing to intersect with and simply
                        // collects its matches.
                        if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                            // 主表有查询结果或者第二次查询及以后查询
                            if (bBaseQuery || nCurCondition > 0) {
                                // 查询上次查询结果
                                sbufSQL.append(" LBH IN(SELECT LBH FROM ##LASTLBH").append(strTmpTableKey).append(") AND");
                            }
                        }

                        List<String> lstNameIn = null;
                        List<String> lstValueIn = null;
                        sbufPropNameSQL.delete(0, sbufPropNameSQL.length());

                        // The CSM clause is built apart so each value case below can prepend it.
                        // Right and left name matches use LIKE with % added at bind time, IN turns
                        // the name text into a placeholder list, and COMPARE_MID and
                        // COMPARE_MID_EQU are logged as unsupported and fall back to equality.
                        switch (objCmpProp.getNameCompareType()) {
                            case COMPARE_EQU:
                                sbufPropNameSQL.append(" CSM=?");
                                break;
                            case COMPARE_RIGHT_EQU:
                                sbufPropNameSQL.append(" CSM LIKE ?");
                                break;
                            case COMPARE_LEFT_EQU:
                                sbufPropNameSQL.append(" CSM LIKE ?");
                                break;
                            case COMPARE_IN:
                                // The property name text is split like a value list, so 'x','y'
                                // becomes CSM IN (?,?).
                                lstNameIn = splitInValues(objCmpProp.getPropertyName());
                                sbufPropNameSQL.append(" CSM IN (");
                                appendPlaceholders(sbufPropNameSQL, lstNameIn.size());
                                sbufPropNameSQL.append(')');
                                break;
                            case COMPARE_MIDDLE_EQU:
                                sbufPropNameSQL.append(" CSM LIKE ?");
                                break;
                            case COMPARE_NOT_EQU:
                                sbufPropNameSQL.append(" CSM<>?");
                                break;
                            case COMPARE_GRT:
                                sbufPropNameSQL.append(" CSM>?");
                                break;
                            case COMPARE_GRT_EQU:
                                sbufPropNameSQL.append(" CSM>=?");
                                break;
                            case COMPARE_LES:
                                sbufPropNameSQL.append(" CSM<?");
                                break;
                            case COMPARE_LES_EQU:
                                sbufPropNameSQL.append(" CSM<=?");
                                break;
                            case COMPARE_MID:
                                log.error(nTranID + "\t查找用户时属性名称不支持中间匹配。");
                                sbufPropNameSQL.append(" CSM=?");
                                break;
                            case COMPARE_MID_EQU:
                                log.error(nTranID + "\t查找用户时属性名称不支持中间并相等的匹配。");
                                sbufPropNameSQL.append(" CSM=?");
                                break;
                            default:
                                sbufPropNameSQL.append(" CSM=?");
                        }

                        // Each case adds the CSZ test, or skips the condition with continue when
                        // the needed value is missing; a skipped condition runs no SQL and does
                        // not advance nCurCondition.
                        switch (objCmpProp.getCompareType()) {
                            case COMPARE_EQU:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ=?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append("跳过相等查找属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_RIGHT_EQU:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过右匹配查找属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_LEFT_EQU:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过左匹配查找属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_IN:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    lstValueIn = splitInValues(objCmpProp.getValue().toString());
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ IN (");
                                    appendPlaceholders(sbufSQL, lstValueIn.size());
                                    sbufSQL.append(')');
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过IN匹配属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_MIDDLE_EQU:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过中间匹配查找属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_NOT_EQU:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ<>?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过不等查找属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_GRT:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ > ?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过大于属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }
                                break;
                            case COMPARE_GRT_EQU:
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() != 0) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ >= ?");
                                } else {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过大于等于属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(objCmpProp.getValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                break;
                            case COMPARE_LES:
                                // Less-than accepts either the value or the maximum; when the
                                // value is empty, the maximum is the bound used at bind time.
                                if ((objCmpProp.getValue() == null || "".equals(objCmpProp.getValue())) &&
                                        (objCmpProp.getMaxValue() == null || "".equals(objCmpProp.getMaxValue()))) {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过小于属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(
                                                objCmpProp.getValue()).append("\t大值：").append(
                                                objCmpProp.getMaxValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() > 0) {
                                    sbufSQL.append(" AND CSZ < ?");
                                } else {
                                    sbufSQL.append(" AND CSZ < ?");
                                }

                                break;
                            case COMPARE_LES_EQU:
                                if ((objCmpProp.getValue() == null || objCmpProp.getValue().toString().length() == 0) &&
                                        (objCmpProp.getMaxValue() == null || objCmpProp.getMaxValue().toString().length() == 0)) {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过小于等于属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(
                                                objCmpProp.getValue()).append("\t大值：").append(
                                                objCmpProp.getMaxValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() > 0) {
                                    sbufSQL.append(" AND CSZ <= ?");
                                } else {
                                    sbufSQL.append(" AND CSZ <= ?");
                                }

                                break;
                            case COMPARE_MID:
                                // A range: CSZ > value is added only when a value is given and CSZ
                                // < max only when a maximum is given, so either side may be open;
                                // the binding code skips the same empty sides so the indices line
                                // up.
                                if ((objCmpProp.getValue() == null || "".equals(objCmpProp.getValue())) &&
                                        (objCmpProp.getMaxValue() == null || "".equals(objCmpProp.getMaxValue()))) {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过中间值匹配属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(
                                                objCmpProp.getValue()).append("\t大值：").append(
                                                objCmpProp.getMaxValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() > 0) {
                                    sbufSQL.append(" AND CSZ > ?");
                                }

                                if (objCmpProp.getMaxValue() != null && objCmpProp.getMaxValue().toString().length() > 0) {
                                    sbufSQL.append(" AND CSZ < ?");
                                }

                                break;
                            // Same as COMPARE_MID but inclusive, using >= and <=.
                            case COMPARE_MID_EQU:
                                if ((objCmpProp.getValue() == null || "".equals(objCmpProp.getValue())) &&
                                        (objCmpProp.getMaxValue() == null || "".equals(objCmpProp.getMaxValue()))) {
                                    if (log.isDebugEnabled()) {
                                        sbufDebug.delete(0, sbufDebug.length()).append(
                                                "跳过中间等于匹配属性：").append(
                                                objCmpProp.getPropertyName()).append("\t值：").append(
                                                objCmpProp.getValue()).append("\t大值：").append(
                                                objCmpProp.getMaxValue());
                                        log.debug(nTranID + "\t" + sbufDebug.toString());
                                    }
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() > 0) {
                                    sbufSQL.append(" AND CSZ >= ?");
                                }

                                if (objCmpProp.getMaxValue() != null && objCmpProp.getMaxValue().toString().length() > 0) {
                                    sbufSQL.append(" AND CSZ <= ?");
                                }

                                break;
                            // Any other compare type is logged as unsupported and the condition is
                            // skipped.
                            default: {
                                log.error(nTranID + "\t不支持的比较方式：" + objCmpProp.getCompareType());
                                continue;
                            }
                        }

                        // 与条件查询时，清空查询结果
                        if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                            lstPropID.empty();
                        }

                        if (log.isDebugEnabled()) {
                            sbufDebug.delete(0, sbufDebug.length()).append('第').append(
                                    n + 1).append("个属性：").append(objCmpProp.getPropertyName());
                            if (n > 0) {
                                obj = lstPropCondition.get(n - 1);
                                if (obj instanceof FindProperty) {
                                    FindProperty objLastCmpProp = (FindProperty) obj;
                                    sbufDebug.append(" 第").append(n).append("个属性：").append(objLastCmpProp.getPropertyName());
                                    sbufDebug.append(
                                            " 匹配结果：").append(nLastSize);
                                }
                                sbufDebug.append("查询历时：").append(
                                        StringUtils.timeToStr(System.currentTimeMillis() - lTagTime));
                            } else {
                                if (bBaseQuery) {
                                    sbufDebug.append(" 主表匹配结果：").append(nLastSize);
                                }
                            }
                            if (n + 1 < lstPropCondition.size()) {
                                obj = lstPropCondition.get(n + 1);
                                if (obj instanceof FindProperty) {
                                    FindProperty objNextCmpProp = (FindProperty) obj;
                                    sbufDebug.append(" 第").append(n + 2).append("个属性：").append(objNextCmpProp.getPropertyName());
                                }
                            }

                            sbufDebug.append(" 基本查找类型=").append(FindProperty.getFindTypeStr(nFindType));
                            sbufDebug.append(" 本属性查找类型=").append(objCmpProp.getFindTypeStr());
                            sbufDebug.append(" 匹配方式=").append(objCmpProp.getCompareTypeStr());
                            sbufDebug.append(" 匹配值=").append(objCmpProp.getValue());
                            sbufDebug.append(" 匹配大值=").append(objCmpProp.getMaxValue());
                            sbufDebug.append(" \r\nSQL=").append(sbufSQL);
                            log.debug(nTranID + "\t" + sbufDebug.toString());
                        }

                        objPstmt = objConn.prepareStatement(sbufSQL.toString());

                        int nValIndex;
                        // 设置属性名
                        switch (objCmpProp.getNameCompareType()) {
                            case COMPARE_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_RIGHT_EQU:
                                objPstmt.setString(1, "%" + objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_LEFT_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName() + "%");
                                nValIndex = 2;
                                break;
                            case COMPARE_IN:
                                nValIndex = 1;
                                for (String strInName : lstNameIn) {
                                    objPstmt.setString(nValIndex++, strInName);
                                }
                                break;
                            case COMPARE_MIDDLE_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_NOT_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_GRT:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_GRT_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_LES:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_LES_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_MID:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            case COMPARE_MID_EQU:
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                                break;
                            default: {
                                objPstmt.setString(1, objCmpProp.getPropertyName());
                                nValIndex = 2;
                            }
                        }

                        // 设置属性值
                        switch (objCmpProp.getCompareType()) {
                            // Values are bound with setString in every case, the greater and less
                            // comparisons included.
                            case COMPARE_EQU:
                                objPstmt.setString(nValIndex, objCmpProp.getValue().toString());
                                break;
                            case COMPARE_RIGHT_EQU:
                                // The wildcards added here match the LIKE written above: right
                                // gives %v, left v% and middle %v%.
                                objPstmt.setString(nValIndex, "%" + objCmpProp.getValue());
                                break;
                            case COMPARE_LEFT_EQU:
                                objPstmt.setString(nValIndex, objCmpProp.getValue() + "%");
                                break;
                            case COMPARE_MIDDLE_EQU:
                                objPstmt.setString(nValIndex, "%" + objCmpProp.getValue() + "%");
                                break;
                            case COMPARE_NOT_EQU:
                                objPstmt.setString(nValIndex, objCmpProp.getValue().toString());
                                break;
                            case COMPARE_IN:
                                for (String strInValue : lstValueIn) {
                                    objPstmt.setString(nValIndex++, strInValue);
                                }
                                break;
                            case COMPARE_GRT:
                            case COMPARE_GRT_EQU:
                                objPstmt.setString(nValIndex, String.valueOf(objCmpProp.getValue()));
                                break;
                            case COMPARE_LES:
                            case COMPARE_LES_EQU:
                                // Mirrors the SQL built above: the single CSZ < or <= placeholder
                                // receives the value if present, otherwise the maximum.
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() > 0) {
                                    objPstmt.setString(nValIndex, objCmpProp.getValue().toString());
                                } else {
                                    objPstmt.setString(nValIndex, String.valueOf(objCmpProp.getMaxValue()));
                                }
                                break;
                            case COMPARE_MID:
                            case COMPARE_MID_EQU:
                                // nValIndex advances only past a bound that was written, matching
                                // the optional > and < parts appended above.
                                if (objCmpProp.getValue() != null && objCmpProp.getValue().toString().length() > 0) {
                                    objPstmt.setString(nValIndex++, objCmpProp.getValue().toString());
                                }
                                if (objCmpProp.getMaxValue() != null && objCmpProp.getMaxValue().toString().length() > 0) {
                                    objPstmt.setString(nValIndex, objCmpProp.getMaxValue().toString());
                                }
                                break;
                            default:
                                break;
                        }

                        if (log.isDebugEnabled()) {
                            lTagTime = System.currentTimeMillis();
                        }

                        // 只有一个属性，直接返回查询结果
                        if (bBaseQuery || lstPropCondition.size() != 1) {
                            // executeUpdate on INSERT or SELECT INTO gives the rows written. After
                            // an AND the table holds only this condition's rows, so the count
                            // replaces nTotalSize; after an OR rows were added, so it is summed.
                            // Example: 3 main rows, then an OR adding 4, gives 7, possibly
                            // counting an ID twice.
                            nLastSize = objPstmt.executeUpdate();
                            // 计算总的临时表记录数
                            // 与的关系，最后一次的临时表记录数为结果集个数
                            // 或的关系，则叠加
                            if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                                nTotalSize = nLastSize;
                            } else {
                                nTotalSize += nLastSize;
                            }

                        } else {
                            // The lone condition is read directly, one ID per matching LBCSK row,
                            // since this SQL has no DISTINCT.
                            objRs = objPstmt.executeQuery();
                            while (objRs.next()) {
                                lstAllID.add(objRs.getLong(1));
                            }

                            objRs.close();
                            objRs = null;

                            nTotalSize = lstAllID.size();
                        }

                        objPstmt.close();

                        ++nCurCondition;
                    }
                } // for

                // The final result is each distinct ID left in ##LBH; DISTINCT removes repeats
                // that OR conditions may have inserted.
                if (bBaseQuery || lstPropCondition.size() > 1) {

                    if (log.isDebugEnabled()) {
                        lTagTimeTotal = System.currentTimeMillis() - lTagTime;
                        lTagTime = System.currentTimeMillis();
                    } else {
                        lTagTimeTotal = 0;
                    }

                    // 取临时表中的ID
                    objRs = objStmt.executeQuery("SELECT DISTINCT " +
                            "LBH" +
                            " FROM ##" + "LBH" + strTmpTableKey);
                    while (objRs.next()) {
                        lstAllID.add(objRs.getLong(1));
                    }

                    objRs.close();
                    objRs = null;

                    if (log.isDebugEnabled()) {
                        sbufDebug.delete(0, sbufDebug.length()).append(
                                "查询总结果数：").append(lstAllID.size());

                        if (objCmpProp != null) {
                            sbufDebug.append('第').append(n + 1).append("个属性：").append(objCmpProp.getPropertyName());
                        } else {
                            sbufDebug.append("主表");
                        }

                        sbufDebug.append("查询结果：").append(nLastSize).append(
                                "上次查询历时：").append(
                                StringUtils.timeToStr(lTagTimeTotal)).append(
                                "获取最后数据历时：").append(
                                StringUtils.timeToStr(System.currentTimeMillis() - lTagTime)).append(
                                " 总耗时：").append(
                                StringUtils.timeToStr(System.currentTimeMillis() - lTagStartTime));
                        log.debug(nTranID + "\t" + sbufDebug.toString());
                    }

                } else if (log.isDebugEnabled()) {
                    sbufDebug.delete(0, sbufDebug.length()).append(
                            "属性查询总结果数：").append(lstAllID.size()).append(" 历时：").append(
                            StringUtils.timeToStr(System.currentTimeMillis() - lTagTime));
                    log.debug(nTranID + "\t" + sbufDebug.toString());
                }
            } else {
                // 没有查询条件
                if (log.isDebugEnabled()) {
                    sbufDebug.delete(0, sbufDebug.length()).append(nTranID).append('\t').append(getProviderName()).append(
                            "主表查询总结果数：").append(lstAllID.size()).append(" 历时：").append(
                            StringUtils.timeToStr(System.currentTimeMillis() - lTagTime)).append(
                            " 总耗时：").append(StringUtils.timeToStr(System.currentTimeMillis() - lTagStartTime));
                    log.debug(sbufDebug.toString());
                }
            }
        } catch (SQLException eSQL) {
            setErrorMessage("发生意外：" + eSQL.getMessage());
            // n is the loop position at the time of the error, so the log names the failing
            // condition by its 1-based number; an error before the loop reports 1.
            log.error(nTranID + "\t第" + (n + 1) + "个属性条件查询异常。\r\nSQL=" + sbufSQL.toString(), eSQL);
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error(nTranID + "\t第" + (n + 1) + "个属性条件查询异常", e);
            return null;
        } finally {
            // 删除临时表
            if (objStmt != null) {
                try {
                    // Both temporary tables are dropped on every exit path, errors included; a
                    // DROP for a table that was never created fails and is only logged at debug
                    // level.
                    objStmt.execute("DROP TABLE ##LBH" + strTmpTableKey);
                } catch (SQLException eUpdate) {
                    log.debug(nTranID + "\t查询完成时不存在临时表。");
                }

                try {
                    objStmt.execute("DROP TABLE ##LASTLBH" + strTmpTableKey);
                } catch (SQLException eUpdate) {
                    log.debug(nTranID + "\t查询完成时不存在上次数据临时表。");
                }
                ConnectionManager.close(null, objStmt, null);
            }

            // 关闭objRs，pstmt，objCon
            ConnectionManager.close(objConn, objPstmt, objRs);
        }

        // IDs keep the order they were read in: SJ, PLCX for the main query alone, otherwise the
        // order returned from the temporary table or the property query.
        return lstAllID.toLongArray();
    }

    /**
     * 获取全部类别
     *
     * @return 全部类别
     */
    public Catalog[] catalogs() {
        // Turns the IDs into objects through get and keeps a null ID list as null; each catalogs
        // overload sorts its result with CatalogComparator(14, false) instead of keeping the ID
        // order.
        long[] catalogIDList = catalogIDs();
        if (catalogIDList == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[catalogIDList.length];
        for (int i = 0; i < catalogIDList.length; ++i) {
            arrayResult[i] = get(new Long(catalogIDList[i]));
        }

        // Because of this sort, the array from catalogs can be ordered differently from the
        // matching catalogIDs result.
        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 取指定类别数据
     *
     * @param objPropCondition 查询条件
     * @return 指定类别数据
     */
    public Catalog[] catalogs(FindProperty objPropCondition) {
        long[] catalogIDList = catalogIDs(objPropCondition);
        if (catalogIDList == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[catalogIDList.length];
        for (int i = 0; i < catalogIDList.length; ++i) {
            arrayResult[i] = get(new Long(catalogIDList[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 获取某用户所有类别.
     *
     * @param lUserID 用户ID
     * @return 所有类别, null-出现异常.
     */
    public Catalog[] catalogs(long lUserID) {
        // An empty name takes the unfiltered path, which reads or fills the user's cache entry.
        return catalogs(lUserID, "");
    }

    /**
     * 获取某用户所有类别，支持用类别名查询.
     *
     * @param lUserID 用户ID
     * @param strName 查找类别名，null-不模糊条件.
     * @return 所有类别, null-出现异常.
     */
    public Catalog[] catalogs(long lUserID, String strName) {
        // 获取用户所有类别
        LongList allCatalogsID = (LongList)m_lstUserCatalog.get(lUserID);
        // Repeats the cache logic of catalogIDs(long, String) but keeps the loaded objects, so a
        // cache hit with a name loads each catalog once instead of again after filtering.
        if (allCatalogsID != null) {
            // 若指定了模糊条件
            if (strName != null && strName.length() != 0) {
                LinkedList lstCatalog = new LinkedList();
                Catalog objCatalog;
                String strCatalogName;
                for (int n = 0; n < allCatalogsID.size(); ++n) {
                    objCatalog = get(new Long(allCatalogsID.get(n)));
                    if (objCatalog != null) {
                        // 取类别名
                        strCatalogName = objCatalog.getName();
                        if (strCatalogName != null && strCatalogName.indexOf(strName) >= 0) {
                            lstCatalog.add(objCatalog);
                        }
                    }
                }
                // 返回模糊查询结果
                Catalog[] arrayResult = new Catalog[lstCatalog.size()];
                for (int n = 0; n < arrayResult.length; ++n) {
                    arrayResult[n] = (Catalog)lstCatalog.get(n);
                }

                Arrays.sort(arrayResult, new CatalogComparator(14, false));

                return arrayResult;
            }

            // 返回查询结果
            Catalog[] arrayResult = new Catalog[allCatalogsID.size()];
            for (int n = 0; n < arrayResult.length; ++n) {
                arrayResult[n] = get(new Long(allCatalogsID.get(n)));
            }

            Arrays.sort(arrayResult, new CatalogComparator(14, false));

            return arrayResult;
        }
        // On a cache miss catalogIDs reads the database and, for an unfiltered call with a
        // positive user, fills the cache for the next call.
        long[] catalogIDList = catalogIDs(lUserID, strName);
        if (catalogIDList == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[catalogIDList.length];
        for (int i = 0; i < catalogIDList.length; ++i) {
            arrayResult[i] = get(new Long(catalogIDList[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 查找类别数据.
     *
     * @param lUserID       用户ID，值小于等于0，不指定用户
     * @param strPropName  查找字段名称，null-不比较.
     * @param nNameCompare 字段名称匹配方式
     * @param strPropValue 查找字段值，null-不比较.
     * @param nValueCompare 字段值匹配方式
     * @return 所有类别, null-出现异常.
     */
    public Catalog[] catalogs(
            long lUserID,
            String strPropName, CompareType nNameCompare,
            String strPropValue, CompareType nValueCompare) {
        long[] arrayIDs = catalogIDs(lUserID, strPropName, nNameCompare, strPropValue, nValueCompare);
        if (arrayIDs == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[arrayIDs.length];
        for (int i = 0; i < arrayIDs.length; ++i) {
            arrayResult[i] = get(new Long(arrayIDs[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 查找类别数据.
     *
     * @param lUserID      用户ID，值小于等于0，不指定用户
     * @param strPropName 查找字段名称，null-不比较.
     * @param strPropValue 查找字段值，null-不比较.
     * @return 所有类别, null-出现异常.
     */
    public Catalog[] catalogs(long lUserID, String strPropName, String strPropValue) {
        long[] arrayIDs = catalogIDs(lUserID, strPropName, strPropValue);
        if (arrayIDs == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[arrayIDs.length];
        for (int i = 0; i < arrayIDs.length; ++i) {
            arrayResult[i] = get(new Long(arrayIDs[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 获取某用户所有类别.
     *
     * @param objUp   上级类别，null-无上级类别
     * @param lUserID 用户ID
     * @return 所有类别, null-出现异常.
     */
    public Catalog[] catalogs(long lUserID, Catalog objUp) {
        // With a parent the children come from findDown, and a null from it is returned as null;
        // only children whose owner ID equals lUserID are kept, by first collecting their
        // positions and then copying those entries.
        if (objUp != null) {
            Catalog[] arrayDown = objUp.findDown(1);
            if (arrayDown == null) {
                return null;
            }

            LongList arrayIndex = new LongList(arrayDown.length);
            //  循环取出
            User objUser;
            for (int n = 0; n < arrayDown.length; ++n) {
                objUser = arrayDown[n].getUser();
                if (objUser != null && ((Long) objUser.getObjectId()).longValue() == lUserID) {
                    arrayIndex.add(n);
                }
            }

            Catalog[] arrayResult = new Catalog[arrayIndex.size()];
            for (int n = 0; n < arrayResult.length; ++n) {
                // Positions were stored as longs in the LongList and are cast back to int array
                // indexes here.
                arrayResult[n] = arrayDown[(int) arrayIndex.getLong(n)];
            }

            Arrays.sort(arrayResult, new CatalogComparator(14, false));

            return arrayResult;
        }

        // Without a parent the IDs come from the root cache path of catalogIDs(long, Catalog).
        long[] catalogIDList = catalogIDs(lUserID, objUp);
        if (catalogIDList == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[catalogIDList.length];
        for (int i = 0; i < catalogIDList.length; ++i) {
            arrayResult[i] = get(new Long(catalogIDList[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 获取类别
     *
     * @param lUserID       用户ID，值小于等于0，不指定
     * @param lUpID         上级类别ID，值小于等于-2，不指定
     * @param strName       要查找类别的名称
     * @param nNameCompare  名称匹配方式
     * @param strNote       要查找类别的说明
     * @param nNoteCompare  说明匹配方式
     * @param strType       要查找类别的类别类型
     * @param nTypeCompare  类别类型匹配方式
     * @param lStartTime    开始时间，指定大于此时间的数据
     * @param nStartTimeCompare 开始时间匹配方式
     * @param lEndTime      结束时间，指定小于此时间的数据
     * @param nEndTimeCompare 结束时间匹配方式
     * @param nStatus       要查找类别的状态
     * @param nStatusCompare 状态匹配方式
     * @param nFindType     查找类别类型
     * @return 匹配的类别
     */
    public Catalog[] catalogs(
            long lUserID, long lUpID,
            String strName, CompareType nNameCompare,
            String strNote, CompareType nNoteCompare,
            String strType, CompareType nTypeCompare,
            long lStartTime, CompareType nStartTimeCompare,
            long lEndTime, CompareType nEndTimeCompare,
            int nStatus, CompareType nStatusCompare,
            FindType nFindType) {
        long[] catalogIDList = catalogIDs(
                lUserID, lUpID, strName, nNameCompare,
                strNote, nNoteCompare, strType, nTypeCompare,
                lStartTime, nStartTimeCompare, lEndTime, nEndTimeCompare,
                nStatus, nStatusCompare, nFindType);
        if (catalogIDList == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[catalogIDList.length];
        for (int i = 0; i < catalogIDList.length; ++i) {
            arrayResult[i] = get(new Long(catalogIDList[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 取指定类别
     *
     * @param lUserID          用户ID，值小于等于0，不指定
     * @param lUpID            上级类别ID，值小于等于-2，不指定
     * @param strName          要查找类别的名称
     * @param nNameCompare     名称匹配方式
     * @param strNote          要查找类别的说明
     * @param nNoteCompare     说明匹配方式
     * @param strType          要查找类别的类别类型
     * @param nTypeCompare     类别类型匹配方式
     * @param lStartTimeBegin  开始时间，指定开始时间数据
     * @param nStartTimeCompare 开始时间匹配方式
     * @param lEndTimeBegin    结束时间，指定结束时间数据
     * @param nEndTimeCompare  结束时间匹配方式
     * @param nStatus          要查找类别的状态
     * @param nStatusCompare   状态匹配方式
     * @param condition 查找属性条件
     * @param nFindType        查找类别类型
     * @return 指定类别
     */
    public final Catalog[] catalogs(
            long lUserID, long lUpID,
            String strName, CompareType nNameCompare,
            String strNote, CompareType nNoteCompare,
            String strType, CompareType nTypeCompare,
            long lStartTimeBegin, CompareType nStartTimeCompare,
            long lEndTimeBegin, CompareType nEndTimeCompare,
            int nStatus, CompareType nStatusCompare,
            LinkedList condition, FindType nFindType) {
        // Same defaults as the matching catalogIDs overload: generation time off and no upper
        // bounds for start and end times.
        return catalogs(
                lUserID, lUpID, strName, nNameCompare,
                strNote, nNoteCompare, strType, nTypeCompare,
                -1, -1, CompareType.COMPARE_ERROR,
                lStartTimeBegin, -1, nStartTimeCompare,
                lEndTimeBegin, -1, nEndTimeCompare,
                nStatus, nStatusCompare,
                condition, nFindType);
    }

    /**
     * 取指定类别数据Relation
     *
     * @param lUserID          用户ID，值小于等于0，不指定
     * @param lUpID            上级类别ID，值小于等于-2，不指定
     * @param strName          要查找类别的名称
     * @param nNameCompare     名称匹配方式
     * @param strNote          要查找类别的说明
     * @param nNoteCompare     说明匹配方式
     * @param strType          要查找类别的类别类型
     * @param nTypeCompare     类别类型匹配方式
     * @param lGenTimeBegin    生成开始时间，指定开始数据
     * @param lGenTimeEnd      生成结束时间，指定结束数据
     * @param nGenTimeCompare  生成开始时间匹配方式
     * @param lStartTimeBegin  开始时间，指定开始数据
     * @param lStartTimeEnd    开始结束时间，指定结束数据
     * @param nStartTimeCompare 开始时间匹配方式
     * @param lEndTimeBegin    结束时间，指定结束数据
     * @param lEndTimeEnd      结束结束时间，指定结束数据
     * @param nEndTimeCompare  结束时间匹配方式
     * @param nStatus          要查找类别的状态
     * @param nStatusCompare   状态匹配方式
     * @param lstPropCondition 查找属性条件
     * @param nFindType        查找类别类型
     * @return 指定类别
     */
    public Catalog[] catalogs(
            long lUserID, long lUpID,
            String strName, CompareType nNameCompare,
            String strNote, CompareType nNoteCompare,
            String strType, CompareType nTypeCompare,
            long lGenTimeBegin, long lGenTimeEnd, CompareType nGenTimeCompare,
            long lStartTimeBegin, long lStartTimeEnd, CompareType nStartTimeCompare,
            long lEndTimeBegin, long lEndTimeEnd, CompareType nEndTimeCompare,
            int nStatus, CompareType nStatusCompare,
            LinkedList lstPropCondition, FindType nFindType) {
        long[] catalogIDList = catalogIDs(
                lUserID, lUpID, strName, nNameCompare,
                strNote, nNoteCompare, strType, nTypeCompare,
                lGenTimeBegin, lGenTimeEnd, nGenTimeCompare,
                lStartTimeBegin, lStartTimeEnd, nStartTimeCompare,
                lEndTimeBegin, lEndTimeEnd, nEndTimeCompare,
                nStatus, nStatusCompare,
                lstPropCondition, nFindType);
        if (catalogIDList == null) {
            return null;
        }

        Catalog[] arrayResult = new Catalog[catalogIDList.length];
        for (int i = 0; i < catalogIDList.length; ++i) {
            arrayResult[i] = get(new Long(catalogIDList[i]));
        }

        Arrays.sort(arrayResult, new CatalogComparator(14, false));

        return arrayResult;
    }

    /**
     * 获取类別數據關係對象
     *
     * @return 类别数据关系对象，null-出现异常.
     */
    public CatalogDataRelation getCatalogDataRelation(Object relationID) {
        // Util.toLong turns an unconvertible relationID into -1 before the lookup.
        return getCatalogDataRelation(Util.toLong(relationID, -1));
    }

    /**
     * 获取類別數據關係對象
     *
     * @return 类别数据关系对象，null-出现异常.
     */
    public CatalogDataRelation getCatalogDataRelation(long lRelationID) {
        // Two steps: CPLBK gives the catalog that owns the relation, then that catalog is asked
        // for the relation object. A relation with no CPLBK row, or a failed lookup, yields -1 and
        // so null.
        long lCatalogID = getRelationCatalogIDFromDb(lRelationID);
        if (lCatalogID > 0) {
            Catalog objCatalog = get(new Long(lCatalogID));
            if (objCatalog != null) {
                CatalogDataRelation objRelation = objCatalog.getDataRelation(new Long(lRelationID));
                // The error message is copied only when the catalog fails to return the relation;
                // a catalog that get cannot load leads to null without setting a message here.
                if (objRelation == null) {
                    setErrorMessage(objCatalog.getErrorMessage());
                }

                return objRelation;
            }
        }

        return null;
    }

    /**
     * 类别向上排序
     *
     * @param objCatalog 原始类别
     * @return 操作结果 如果为true-上排成功.为false-上排失败.
     */
    public boolean setOrderUp(
            Catalog objCatalog) {
        // The previous sibling is the one with the largest PLCX below this catalog's order under
        // the same user and parent; without one nothing is swapped and false is returned.
        Catalog objDestCatalog = getPreviousCatalog(objCatalog);

        if (objDestCatalog != null) {
            return exchangeOrder(objCatalog, objDestCatalog);
        } else {
            return false;
        }
    }

    /**
     * 类别向下排序
     *
     * @param objCatalog 原始类别
     * @return 操作结果 如果为true-下排成功.为false-下排失败.
     */
    public final boolean setOrderDown(Catalog objCatalog) {
        return setOrderDown(null, objCatalog);
    }

    /**
     * 类别向下排序
     *
     * @param objCurCon 当前连接
     * @param objCatalog  原始类别
     * @return 操作结果 如果为true-下排成功.为false-下排失败.
     */
    public boolean setOrderDown(Connection objCurCon, Catalog objCatalog) {
        // objCurCon is passed to both the neighbour lookup and the saves, so a caller's connection
        // is used for the whole move.
        Catalog objDestCatalog = getNextCatalog(objCurCon, objCatalog);

        if (objDestCatalog != null) {
            return exchangeOrder(objCurCon, objCatalog, objDestCatalog);
        } else {
            return false;
        }
    }

    /**
     * 交换两个类别的排列顺序.
     *
     * @return 操作结果 如果为true-成功.为false-失败.
     */
    public final boolean exchangeOrder(Catalog objSrcCatalog, Catalog objDestCatalog) {
        return exchangeOrder(null, objSrcCatalog, objDestCatalog);
    }

    /**
     * 交换两个类别的排列顺序.
     *
     * @param objSrcCatalog  源类别
     * @param objDestCatalog 目标类别
     * @return 操作结果 如果为true-成功.为false-失败.
     */
    public boolean exchangeOrder(Connection objCurCon, Catalog objSrcCatalog, Catalog objDestCatalog) {
        // Example: source order 3 and destination order 5; the source is saved with 5, then the
        // destination with 3. If a save fails, the in-memory orders of the objects are set back
        // and false is returned.
        if (objSrcCatalog != null && objDestCatalog != null && objSrcCatalog.getObjectId() != objDestCatalog.getObjectId()) {
            int nSrcOrder = objSrcCatalog.getOrder();
            int nDestOrder = objDestCatalog.getOrder();

            boolean bResult;

            objSrcCatalog.setOrder(nDestOrder);
            // DbCatalog objects save through objCurCon, which may be null; proxies and other types
            // use their own save.
            if (objSrcCatalog instanceof DbCatalog) {
                bResult = ((DbCatalog)objSrcCatalog).save(objCurCon);
            } else {
                bResult = objSrcCatalog.save();
            }
            if (!bResult) {
                objSrcCatalog.setOrder(nSrcOrder);
                return false;
            }

            objDestCatalog.setOrder(nSrcOrder);
            if (objDestCatalog instanceof DbCatalog) {
                bResult = ((DbCatalog)objDestCatalog).save(objCurCon);
            } else {
                bResult = objDestCatalog.save();
            }
            if (!bResult) {
                objSrcCatalog.setOrder(nSrcOrder);
                objDestCatalog.setOrder(nDestOrder);
                return false;
            }

            return true;
        }
        // Reached when either catalog is null or both getObjectId calls return the same object.
        log.warn("类别不存在。");

        return false;
    }

    /**
     * 取下一个类别
     *
     * @param objCurCon 当前连接
     * @param objCatalog     类别
     * @return 查询结果 如果不为null-查询的类别.为null-出现意外.
     */
    private Catalog getNextCatalog(Connection objCurCon, Catalog objCatalog) {
        if (objCatalog == null) {
            return null;
        }

        Catalog objUp;

        // A DbCatalog can resolve its parent through the caller's connection; other
        // implementations use getUp.
        if (objCatalog instanceof DbCatalog) {
            objUp = ((DbCatalog)objCatalog).getUp(objCurCon);
        } else {
            objUp = objCatalog.getUp();
        }

        Connection objCon = objCurCon;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        long lDestCatalogID = 0;
        try {
            if (objCon == null) {
                objCon = ConnectionManager.getConnection(getProviderName());
            }
            objPstmt = objCon.prepareStatement(ORDER_NEXT);
            // A catalog with no user binds -1 for YHH and one with no parent binds -1 for SJ, the
            // same value the root listing queries with.
            objPstmt.setLong(1, (objCatalog.getUser() != null ? ((Long) objCatalog.getUser().getObjectId()).longValue() : -1));
            objPstmt.setLong(2, (objUp == null ? -1 : ((Long) objUp.getObjectId()).longValue()));
            objPstmt.setLong(3, objCatalog.getOrder());

            objRs = objPstmt.executeQuery();
            if (objRs.next()) {
                lDestCatalogID = objRs.getLong(1);

                objRs.close();
                objRs = null;
            } else {
                objRs.close();
                objRs = null;

                return null;
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("取下一类别数据库异常", sqle);
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("取下一类别异常", e);
        } finally {
            // Only a connection opened here is closed; a caller's connection is passed as null so
            // it stays open for the caller.
            ConnectionManager.close(
                (objCurCon == null ? objCon : null),
                objPstmt, objRs);
        }

        // If an exception occurred, lDestCatalogID is still 0, so getCatalog returns null and its
        // invalid-ID message replaces the one set in the catch.
        return getCatalog(objCurCon, lDestCatalogID);
    }

    /**
     * 取前一个类别
     *
     * @param objCatalog 类别
     * @return 查询结果 如果不为null-查询的类别.为null-出现意外.
     */
    private Catalog getPreviousCatalog(Catalog objCatalog) {
        if (objCatalog == null) {
            return null;
        }

        // Unlike getNextCatalog, this always opens its own connection and resolves the result
        // through get rather than getCatalog.
        Catalog objUp = objCatalog.getUp();

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        long destCatalogID = 0;
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(ORDER_PREVIOUS);
            objPstmt.setLong(1, (objCatalog.getUser() != null ? ((Long) objCatalog.getUser().getObjectId()).longValue() : -1));
            objPstmt.setLong(2, (objUp == null ? -1 : ((Long) objUp.getObjectId()).longValue()));
            objPstmt.setLong(3, objCatalog.getOrder());

            objRs = objPstmt.executeQuery();
            if (objRs.next()) {
                destCatalogID = objRs.getLong(1);

                objRs.close();
                objRs = null;
            } else {
                objRs.close();
                objRs = null;

                return null;
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("取前一类别数据库异常", sqle);
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("取前一类别异常", e);
        } finally {
            ConnectionManager.close(
                objCon,
                objPstmt, objRs);
        }

        return get(new Long(destCatalogID));
    }

    /**
     * 获取类别ID从数据库
     *
     * @return 类别ID，-1表示不存在.
     */
    private long getRelationCatalogIDFromDb(long lRelationID) {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(LOAD_CPLBK_CPH);
            objPstmt.setLong(1, lRelationID);
            objRs = objPstmt.executeQuery();
            // Only the first row is used; returning inside try still runs the finally block, so
            // the connection is closed on every path.
            if (!objRs.next()) {
                return -1;
            } else {
                return objRs.getLong(1);
            }
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            log.error("获取类别数据关系" + lRelationID + "的类别ID时异常。", e);
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        // Reached only after an exception, whose message is kept as the manager's error message.
        return -1;
    }

    /**
     * 取缓存的类别个数
     *
     * @return 缓存的类别个数
     */
    public int getSize() {
        // Returns the constant 1 and does not look at either cache.
        return 1;
    }

    /**
     * 取ID.
     *
     * @return 固定返回-1.
     */
    public long getID() {
        return -1;
    }

    public String[] getKeys() {
        return null;
    }

    /**
     * 拆分IN条件值列表，如 'a','b',3
     *
     * @param strList 值列表
     * @return 各个值
     */
    private static List<String> splitInValues(String strList) {
        // Example: 'a','b',3 gives a, b and 3; 'it''s' gives it's, because a doubled quote inside
        // quotes stands for one quote; an empty or separator-only string gives an empty list.
        // strList must not be null, and the callers here check it before calling.
        List<String> lstValue = new ArrayList<String>();
        int nLen = strList.length();
        int i = 0;
        while (i < nLen) {
            char c = strList.charAt(i);
            // Commas and whitespace between values are skipped, so ' a' , 'b' and 'a','b' give the
            // same two values.
            if (c == ',' || Character.isWhitespace(c)) {
                ++i;
                continue;
            }
            StringBuilder sbufValue = new StringBuilder();
            if (c == '\'') {
                // Reads up to the closing quote; if none is found, the rest of the string becomes
                // the value.
                for (++i; i < nLen; ++i) {
                    c = strList.charAt(i);
                    if (c == '\'') {
                        if (i + 1 < nLen && strList.charAt(i + 1) == '\'') {
                            sbufValue.append(c);
                            ++i;
                        } else {
                            ++i;
                            break;
                        }
                    } else {
                        sbufValue.append(c);
                    }
                }
                lstValue.add(sbufValue.toString());
            } else {
                // Unquoted values run to the next comma and are then trimmed, so an inner space,
                // as in x y, is kept.
                for (; i < nLen && strList.charAt(i) != ','; ++i) {
                    sbufValue.append(strList.charAt(i));
                }
                lstValue.add(sbufValue.toString().trim());
            }
        }
        return lstValue;
    }

    /**
     * 添加参数占位符
     *
     * @param sbuf   SQL
     * @param nCount 参数个数
     */
    private static void appendPlaceholders(StringBuffer sbuf, int nCount) {
        // A count of zero or less writes NULL so the surrounding IN (...) stays valid SQL while
        // matching no rows; a count of 3 writes ?,?,?.
        if (nCount <= 0) {
            sbuf.append("NULL");
            return;
        }
        for (int i = 0; i < nCount; ++i) {
            if (i > 0) {
                sbuf.append(',');
            }
            sbuf.append('?');
        }
    }

    /**
     * 测试程序
     */
    public static void main(String args[]) {
        // Manual test: builds three property conditions, an IN list and two date bounds, then runs
        // the largest catalogIDs path for a second provider and logs how many IDs came back.
        LinkedList lstCondition = new LinkedList();

        DbCatalogMgr objMgr = (DbCatalogMgr)ModelFactory.getCatalogMgr("defaultProvider");

        Catalog objData = objMgr.get(new Long(8369));

        log.debug("UserID=" + objData.getUser());
        lstCondition.add(new FindProperty(
                "JianDingJiHuaOrgnization", "'0','1','2','3','4','5','6','299','1391','1392','1393','1468','1540','1597','1638','1717','1807','1897','1924','1940','2105','2311', '2363','2371','2385','2426','2563','2872','2901','2915','2919','2923','5048','5049','5064','5067','5069','5071','5083'",
                null, CompareType.COMPARE_IN, FindType.FIND_TYPE_OR));
        lstCondition.add(new FindProperty(
                "JianDingJiHuaStartTime", "'2006-04-15'", null, CompareType.COMPARE_LES_EQU, FindType.FIND_TYPE_AND));
        lstCondition.add(new FindProperty(
                "JianDingJiHuaEndTime", "'2006-04-15'", null, CompareType.COMPARE_GRT_EQU, FindType.FIND_TYPE_AND));

        objMgr = (DbCatalogMgr)ModelFactory.getCatalogMgr("jiandingProvider");
        // lUpID -1 becomes the root filter SJ<=0, the null name, note and type add no column
        // filter, and status 30 becomes ZT=30; the property conditions are then applied in list
        // order.
        long[] arrayCatalog = objMgr.catalogIDs(
                2, -1, null, CompareType.COMPARE_MIDDLE_EQU,
                null, CompareType.COMPARE_MIDDLE_EQU, null, CompareType.COMPARE_ERROR,
                -1, CompareType.COMPARE_ERROR, -1, CompareType.COMPARE_ERROR,
                30, CompareType.COMPARE_EQU, lstCondition, FindType.FIND_TYPE_AND);

        log.debug("结果：" + arrayCatalog.length);
    }

    /**
     * 根据条件查询记录，并分页显示
     *
     * @param ownerId       集合对象ID（上级对象）
     * @param upId          上级分类
     * @param propCondition 查询条件
     * @param orderBy       排序字段
     * @param isOrderASC    是否升序排序
     * @param pageNum       页码
     * @param pageSize      分页大小
     * @return 分页查询结果
     */
    @Override
    public FindResult<Catalog> find(Object ownerId, Object upId,  FindProperty propCondition,
            String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
        // TODO 需实现此功能
        log.error("未实现 find()", new Exception());
        return null;
    }

    /**
    * 根据条件查询根目录（上级目录则为空值）下的记录，并分页显示
    *
    * @param ownerId 集合对象ID（上级对象），如果为null，则查找所有ownerId
    * @param condition 查询条件
    * @param orderBy 排序字段
    * @param orderASC 是否升序排序
    * @return 分页查询结果
    */
    @Override
    public FindResult<Catalog> findRoot(Object ownerId,  FindProperty condition,
            String orderBy, boolean orderASC, int pageNum, int pageSize) {
        // TODO 需实现此功能
        log.error("未实现 findRoot()", new Exception());
        return null;
    }
}
