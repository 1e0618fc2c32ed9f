/*
 * Stores and queries data records kept in the main table CPK, the property tables CPCSK and
 * CPCSWBK, and the category link table CPLBK, as a DbObjectMgr subclass that supplies those table
 * and key names. The create overloads build a DbData, treat isLoad() false as failure, and hand
 * back a DataProxy, while get(long) returns the bare DbData. The ID methods run fixed SQL by user
 * or catalog; the large productIDs overload builds SQL from main-table limits (through
 * genBaseExtSQL) and FindProperty conditions, either as one joined SELECT or as a chain of steps
 * through the ## temporary tables ##CPH and ##LASTCPH. The products overloads turn those ID arrays
 * into Data arrays by calling get for each ID, and can sort and page them. Two static fields are
 * shared by every instance: the load lock g_objSync and the counter that tags the log lines of
 * each search.
 */
package com.lornelor.model.data.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataComparator;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.data.DataProxy;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.DbObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.DbCoreUser;
import com.lornelor.model.user.db.DbUser;
import com.lornelor.util.LongList;
import com.lornelor.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据管理器类实现。
 */
public class DbDataMgr extends DbObjectMgr<Data> implements DataMgr, Serializable {
    /**
     * Fixed serialization version for this Serializable manager; changing the value makes
     * instances serialized under the old value unreadable.
     */
    public static final long serialVersionUID = 1;

    /** 日志管理句柄。*/
    /*Private Static*/ private static Logger log =
            LoggerFactory.getLogger("com.lornelor.model.data.db.DbDataMgr");

    /** 数据对象同步句柄。用于所有数据对象同时进行访问时的同步。*/
    /*Private Static*/ private static byte[] g_objSync = new byte[0];

    /** 临时表索引。*/
    /*Private Static*/ private static int g_nTranID = 2000000;

    /** 装载所有产品ID字段。*/
    /*Private Static*/ private final static String LOAD_ALL_CPH =
            "SELECT CPH FROM CPK";

    /** 装载一个用户产品ID字段。*/
    /*Private Static*/ private final static String LOAD_CPH_BY_YHH =
            LOAD_ALL_CPH + " WHERE YHH=?";

    /** 装载一个产品类别全部产品ID字段。*/
    /*Private Static*/ private final static String LOAD_CPH_BY_LBH =
            "SELECT CPK.CPH FROM CPK, CPLBK WHERE CPLBK.LBH=? AND CPK.CPH=CPLBK.CPH";

    /** 按产品名称匹配装载一个产品类别全部产品ID字段。*/
    /*Private Static*/ private final static String LOAD_CPH_BY_LBH_CPM =
            "SELECT CPK.CPH FROM CPK, CPLBK WHERE CPLBK.LBH=? AND CPK.CPH=CPLBK.CPH AND (CPK.CPM1 LIKE ? OR CPK.CPM2 LIKE ?)";

    /** 装载一个用户已分类产品ID字段。*/
    /*Private Static*/ private final static String LOAD_LBK_CPH_BY_YHH =
            "SELECT CPK.CPH FROM CPK, CPLBK WHERE CPK.YHH=? AND CPK.CPH=CPLBK.CPH";

    /** 装载一个用户特定产品类别全部产品ID字段。*/
    /*Private Static*/ private final static String LOAD_LBK_CPH_BY_LBH =
            "SELECT CPK.CPH FROM CPK, CPLBK WHERE CPK.YHH=? AND CPLBK.LBH=? AND CPK.CPH=CPLBK.CPH";

    /** 删除产品基本信息字段。*/
    /*Private Static*/ private final static String DELETE_CPXX =
            "DELETE FROM CPK WHERE CPH = ?";

    /** 删除产品属性字段。*/
    /*Private Static*/ private final static String DELETE_CPCS =
            "DELETE FROM CPCSK WHERE CPH = ?";

    /** 删除产品属性长文本字段。*/
    /*Private Static*/ private final static String DELETE_CPCSWB =
            "DELETE FROM CPCSWBK WHERE CPH = ?";

    /** 删除数据类别信息字段。*/
    /*Private Static*/ private final static String DELETE_CPLB =
            "DELETE FROM CPLBK WHERE CPH = ?";

    /** 根据用户号删除数据类别信息字段。*/
    /*Private Static*/ private final static String DELETE_CPLB_BY_USER =
            "DELETE FROM CPLBK WHERE CPH IN (SELECT CPH FROM CPK WHERE YHH=?)";

    /** 
     *  产品管理器，用户管理器为objUserMgr，操作员为objOperUser。
     *  @param provider 实例提供者。
     *  @param objUserMgr 用户管理器。
     *  @param objOperUser 操作员。
     *  @param nTranID 事务ID。
     */
    public DbDataMgr(MgrProvider provider, UserMgr objUserMgr, /*Null*/User objOperUser,
                     int nTranID) {
        // Passes the fixed type name "data" to DbObjectMgr together with the user manager, the
        // operator (marked as possibly null), and the transaction ID. The table, key and field
        // names are not constructor arguments; they come from the overriding getters below.
        super(provider, "data", objUserMgr, objOperUser, nTranID);
    }

    /** 
     *  获得事务ID。
     *  @return 事务ID。
     */
    private static synchronized int genTranID() {
        // The post-increment runs under the class lock, so two concurrent searches never receive
        // the same value: the first call returns 2000000, the next 2000001. After
        // Integer.MAX_VALUE is reached the int wraps to negative values, which in the shown code
        // show up only in log text.
        return g_nTranID++;
    }

    /** 
     * 获得逻辑删除和逻辑重命名时备份备份表名。<br>
     *  如果需要进行逻辑删除必须重写此方法并返回表名。
     *  @return 备份表名。
     */
    @Override
    public final String[] getBackupTableName() {
        // Returns DbData's array reference itself, not a copy, so a caller that writes into the
        // returned array changes it for every manager. Both backup getters take their values from
        // DbData, so the backup layout is maintained in DbData.
        return DbData.BACKUP_TABLE_NAME;
    }

    /** 
     * 获得逻辑删除和逻辑重命名时原表主关键字名称。<br>
     *  如果需要进行逻辑删除必须重写此方法并返回关键字名称。
     *  @return 原表主关键字名称。
     */
    @Override
    public final String[] getBackupTableKeyName() {
        return DbData.BACKUP_TABLE_KEY_NAME;
    }

    /** 
     *  判断是否允许加载，本方法为加载时的同步对象。
     *  @return 返回同步对象。
     */
    @Override
    public byte[] getSyncObject() {
        // Returns the static g_objSync, so all instances share one lock no matter which provider
        // or operator they serve.
        return g_objSync;
    }

    /** 
     *  主表中字段名称。
     *  @return 表字段名。
     */
    @Override
    protected final String[] getTableFieldsMain() {
        // Returns DbData's field array directly; the superclass uses it as the main-table column
        // list.
        return DbData.TABLE_FIELDS_MAIN;
    }


    /** 
     *  数据库表名称。
     *  @return 表名称。
     */
    @Override
    public final String getTableNameMain() {
        // The search SQL and the SQL constants above write CPK literally instead of calling this
        // method, so a change to the name here alone would leave those statements using the old
        // name.
        return "CPK";
    }

    /** 
     *  动态属性表名称。
     *  @return 数据库表名。
     */
    @Override
    public final String getTableNameProp() {
        // productIDs writes CPCSK literally in both the single-query and the multi-step search, so
        // the value returned here and those SQL strings have to be kept the same by hand.
        return "CPCSK";
    }

    /** 
     *  动态属性长文本表名称。
     *  @return 数据库表名。
     */
    @Override
    public final String getTableNamePropText() {
        return "CPCSWBK";
    }

    /** 
     *  数据库表中主关键字名称。
     *  @return 主关键字名称。
     */
    @Override
    public final String getTableKeyName() {
        // CPH is the key column that every statement in this class selects, joins on or deletes
        // by, including the temporary tables ##CPH and ##LASTCPH, which store only CPH.
        return "CPH";
    }

    /** 
     *  数据库表用户关键字名称。
     *  @return 用户关键字名称。
     */
    @Override
    protected final String getTableUserKeyName() {
        // YHH is the owner column filtered by LOAD_CPH_BY_YHH, by the user conditions written by
        // genBaseExtSQL, and by DELETE_CPLB_BY_USER.
        return "YHH";
    }

    /**
     * 删除其他数据时的方法。<br>
     *  @param objCon       数据库连接。
     *  @param lUserID      用户号。
     *  @return 是否删除成功。
     *  @throws SQLException 数据库操作异常。
     */
    @Override
    protected final boolean deleteOtherByUserFromDB(Connection objCon,
                                                    long lUserID) throws SQLException {
        // The connection is owned by the caller and is never closed here; only the statement
        // created in this method is closed.
        PreparedStatement objPstmt = null;

        try {
            // 删除该用户全部数据的类别关联
            objPstmt = objCon.prepareStatement(DbDataMgr.DELETE_CPLB_BY_USER);
            objPstmt.setLong(1, lUserID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            // SQLExceptions are rethrown unchanged. Any other exception is logged and rewrapped as
            // an SQLException that carries only its message, so the caller sees a single exception
            // type but loses the original stack trace.
            throw eSQL;
        } catch (Exception e) {
            log.error("删除其他数据异常。", e);

            throw new SQLException(e.getMessage());
        } finally {
            if (objPstmt != null) {
                // The statement is closed in finally whether or not the delete threw. A failure in
                // close itself would replace an exception already on its way out.
                objPstmt.close();
            }
        }

        // Returns true whenever no exception occurs, including when the user had no CPLBK rows and
        // zero rows were deleted.
        return true;
    }

    /** 
     * 新建一个数据对象。<br>
     *  @return 返回数据对象。
     */
    @Override
    public Data newObject() {
        // The DbData gets only the manager and the user manager; nothing is loaded or saved. It is
        // wrapped in a DataProxy, like the results of the create methods.
        Data objData = new DbData(this, this.getUserMgr());

        return new DataProxy(objData, this);
    }

    /** 
     *   创建一个数据对象，此对象的数据保存于数据库中。
     *   @param strName      数据名称。
     *   @return 数据对象，如果创建数据对象失败返回null。
     */
    public final Data create(String strName) {
        // Delegates with -1 as the user number. The success check and the proxy wrapping happen in
        // create(long, String).
        return create(-1, strName);
    }

    /**
     *   创建一个数据对象，此对象的数据保存于数据库中。
     *   @param strName      产品名称。
     *   @param mapProp      动态属性Map（属性名-属性值Map）。
     *   @return 产品对象，如果创建产品对象失败返回null。
     */
    public final Data create(String strName, Map mapProp) {
        // Properties are applied only after the record was created. A null map makes this method
        // behave exactly like create(strName), with no extra save call.
        Data objData = create(strName);

        if ((objData != null) && (mapProp != null)) {
            Iterator iterName = mapProp.keySet().iterator();
            Object objProp;
            String strPropName;

            while (iterName.hasNext()) {
                strPropName = (String) iterName.next();

                objProp = mapProp.get(strPropName);

                // String and String[] values keep their types. Any other value is stored as its
                // toString() text, so Integer 5 becomes "5" and Boolean true becomes "true".
                if (objProp instanceof String) {
                    objData.setProp(strPropName, (String) objProp);
                } else if (objProp instanceof String[]) {
                    objData.setProp(strPropName, (String[]) objProp);
                } else {
                    objData.setProp(strPropName, objProp.toString());
                }
            }

            // A single save after all properties are set, so the record receives the whole map in
            // one save instead of one save per property. The result of save is not checked before
            // returning.
            objData.save();
        }

        return objData;
    }

    /**
     *  创建一个数据对象，此对象的数据保存于数据库中。
     *  @param lUserID 用户编号。
     *  @param strName 数据名称。
     *  @return 返回数据对象，如果创建失败返回null。
     */
    public Data create(long lUserID, String strName) {
        // DbData's constructor does the database work. The manager learns of failure only through
        // isLoad() being false.
        Data objData = new DbData(this, lUserID, strName, this.getUserMgr());

        if (!objData.isLoad()) {
            // The object's error message is copied to the manager before returning null, because
            // the failed object is discarded and callers can read the reason only from the
            // manager's getErrorMessage.
            setErrorMessage(objData.getErrorMessage());

            return null;
        }

        // Successful creates return a DataProxy around the DbData, whereas get(long) returns the
        // DbData without a proxy.
        return new DataProxy(objData, this);
    }

    public Data create(long lUserID, long lCatalogID, String strName) {
        // Same failure check and proxy wrapping as create(long, String). The catalog number is
        // handed to DbData, which decides how it is stored.
        Data objData = new DbData(this, lUserID, lCatalogID, strName, this.getUserMgr());

        if (!objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());

            return null;
        }

        return new DataProxy(objData, this);
    }

    public Data create(long userID, String name, float price, String unit, long startTime, long endTime, int status) {
        // Same pattern: DbData receives the price, unit, start and end times and status; this
        // method only checks isLoad and wraps the result.
        Data objData = new DbData(this, userID, name, price, unit, startTime, endTime, status, this.getUserMgr());

        if (!objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());

            return null;
        }

        return new DataProxy(objData, this);
    }


    /**
     * 创建一个数据对象，此对象的数据保存于数据库中。
     *  @param userID 用户编号。
     *  @param names 数据名称。
     *  @param notes 数据说明。
     *  @param weight 重量。
     *  @param fDataLen 长度。
     *  @param width 宽度。
     *  @param high 高度。
     *  @param price 单价。
     *  @param unit 单位。
     *  @param startTime 开始时间。
     *  @param endTime 结束时间。
     *  @param status 状态。
     *  @return 返回数据对象。
     */
    public Data create(long userID, String[] names, String[] notes,
                       float weight, float fDataLen, float width,
                       float high, float price, String unit,
                       long startTime, long endTime, int status) {
        // The sizes, price and times are passed to DbData as given. Failure is again detected only
        // through isLoad(), with the error message copied to the manager.
        Data objData = new DbData(this, userID, names, notes, weight,
                fDataLen, width, high, price, unit,
                startTime, endTime, status, this.getUserMgr());

        if (! objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());

            return null;
        }

        return new DataProxy(objData, this);
    }

    public Data create(long userID, long catalogID, String[] names, String[] notes, 
                float weight, float fDataLen, float width, 
                float high, float price, String unit, 
                long startTime, long endTime, int status) {
        // Same as the previous overload, with a catalog number added. Failure returns null, and
        // the error text is read from the manager.
        Data objData = new DbData(this, userID, catalogID, names, notes, weight, 
                        fDataLen, width, high, price, unit, 
                        startTime, endTime, status, this.getUserMgr());

        if (! objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());

            return null;
        }

        return new DataProxy(objData, this);
    }

    /**
     *  从数据库中获得数据对象，此数据对象不可创建数据。
     *  @param lID 数据号。
     *  @return 返回数据对象。
     */
    public Data get(long lID) {
        // Zero and negative IDs are rejected before any database access: the error message is set
        // and null returned.
        if (lID <= 0) {
            setErrorMessage("无效的数据ID。");

            return null;
        }

        // DbData loads itself in its constructor. The result is returned without a DataProxy
        // wrapper, unlike newObject and the create methods, and getFromDB inherits this.
        Data objData = new DbData(this, lID, this.getUserMgr());

        if (!objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());

            return null;
        }

        return objData;
    }

    /**
     *  从数据库中获得数据对象，此数据对象不可进行数据操作。
     *  @param strID 数据号。
     *  @return 返回数据对象。
     */
    public Data get(String strID) {
        // Long.parseLong is not guarded: get("12a") throws NumberFormatException to the caller,
        // while get("0") or get("-5") returns null through the ID check.
        return get(Long.parseLong(strID));
    }

    /** 
     *  获得全部数据对象ID列表。但不加载该数据对象。
     *  @return 返回数据对象号列表。
     */
    public long[] productIDs() {
        // Delegates to the superclass find() and returns its array as is.
        return find();
    }

    /** 
     *  获得满足查询条件的数据对象列表。
     *  @param objPropCondition 动态属性条件。
     *  @return 返回满足查找条件的数据对象列表。
     */
    public Data[] products(FindProperty objPropCondition) {
        // Each ID is loaded separately through get, one query per ID. An ID that fails to load
        // leaves null at its index instead of shortening the array.
        long[] arrayID = productIDs(objPropCondition);

        Data[] arrayProduct = new Data[arrayID.length];

        for (int i = 0; i < arrayProduct.length; i++) {
            arrayProduct[i] = get(arrayID[i]);
        }

        return arrayProduct;
    }

    /** 
     *  获得满足查询条件的数据对象ID列表。但不加载该数据对象。
     *  @param objPropCondition 动态属性条件。
     *  @return 返回满足查找条件的数据对象号列表。
     */
    public long[] productIDs(FindProperty objPropCondition) {
        return findID(objPropCondition);
    }

    /** 
     *  从数据库获得用户产品ID数组。
     *  @param userID 用户号。
     *  @return 产品全部ID列表。
     */
    public long[] productIDs(long userID) {
        // Non-positive user numbers are rejected without a query. productIDs(long, long) relies on
        // this null to stop its own work for such users.
        if (userID <= 0) {
            setErrorMessage("用户号非法。");

            return null;
        }

        LongList lstAllID = new LongList(500);
        Connection objCon = null;
        PreparedStatement objPstmt = null;

        try {
            // 以下为从数据库中装载
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(DbDataMgr.LOAD_CPH_BY_YHH);
            objPstmt.setLong(1, userID);

            // The rows are read in query order, and each CPH is appended as a long.
            ResultSet rs = objPstmt.executeQuery();

            while (rs.next()) {
                lstAllID.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找数据数据库异常", sqle);

            // Returning null on failure, not an empty array, lets callers such as products(long)
            // tell a failed query (null) from a user with no records (length 0).
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找数据异常", e);

            return null;
        } finally {
            // The connection and the statement are closed on every path, including the early
            // returns in the catch blocks.
            ConnectionManager.close(objCon, objPstmt, null);
        }

        return lstAllID.toLongArray();
    }

    /** 
     *  从数据库获得用户特定产品类别全部ID列表。<br>
     *  类别号小于等于0时返回该用户未分类的产品ID。
     *  @param userID 用户号。
     *  @param catalogID 产品类别号。
     *  @return 产品ID列表。
     */
    public long[] productIDs(long userID, long catalogID) {
        long[] lstUserAllID = null;

        // When catalogID is 0 or negative the result is the user's products that have no category:
        // all of the user's IDs are fetched first, and the classified ones are removed from them
        // below.
        if (catalogID <= 0) {
            lstUserAllID = productIDs(userID);
        }

        // The database is queried again only when a catalog is given, or when the user owns at
        // least one product. Otherwise lstUserAllID is returned as is: null for a rejected user
        // number, or an empty array for a user with no products.
        if ((catalogID > 0) || ((lstUserAllID != null) && (lstUserAllID.length > 0))) {
            LongList lstAllID = new LongList(500);
            LongList lstResult = new LongList(500);
            Connection objCon = null;
            PreparedStatement objPstmt = null;

            try {
                // 以下为从数据库中装载
                objCon = ConnectionManager.getConnection(getProviderName());

                // With a catalog, the user number and catalog number are both bound. Without one,
                // only the user number is bound, to list every classified product of the user.
                if (catalogID > 0) {
                    objPstmt = objCon.prepareStatement(DbDataMgr.LOAD_LBK_CPH_BY_LBH);
                    objPstmt.setLong(1, userID);
                    objPstmt.setLong(2, catalogID);
                } else {
                    objPstmt = objCon.prepareStatement(DbDataMgr.LOAD_LBK_CPH_BY_YHH);
                    objPstmt.setLong(1, userID);
                }

                ResultSet rs = objPstmt.executeQuery();

                while (rs.next()) {
                    lstAllID.add(rs.getLong(1));
                }

                // Set difference by nested linear search: each user ID is kept only when no
                // classified ID equals it, which costs users times classified comparisons.
                // Example: user IDs {1,2,3} and classified {2,2} give {1,3}.
                if (catalogID <= 0) {
                    int n, i;

                    for (n = 0; n < lstUserAllID.length; n++) {
                        // The for loop has an empty body. It only moves i forward to the first
                        // matching classified ID, so i reaching size() means no match was found.
                        for (i = 0;
                             (i < lstAllID.size()) &&
                                     (lstUserAllID[n] != lstAllID.get(i));
                             i++);

                        if (i >= lstAllID.size()) {
                            lstResult.add(lstUserAllID[n]);
                        }
                    }

                    return lstResult.toLongArray();
                } else {
                    // With a catalog, the matched IDs are returned directly, without the
                    // difference step.
                    return lstAllID.toLongArray();
                }
            } catch (SQLException sqle) {
                setErrorMessage("发生意外：" + sqle.getMessage());
                log.error("查找数据数据库异常", sqle);

                return null;
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                log.error("查找数据异常", e);

                return null;
            } finally {
                // Runs before the returns inside try take effect, so the connection is released on
                // the success paths as well.
                ConnectionManager.close(objCon, objPstmt, null);
            }
        } else {
            return lstUserAllID;
        }
    }

    /** 
     *  从数据库获得产品类别全部ID列表。<br>
     *  如果产品名称匹配串存在，只返回产品名称匹配的产品。
     *  @param catalogID 产品类别号。
     *  @param nameMatches 产品名称查询串。
     *  @return 产品全部ID列表。
     */
    public long[] productIDs(long catalogID, String nameMatches) {
        // The catalog must be positive. Unlike productIDs(long, long), this query has no user
        // filter and returns matching products of every user.
        if (catalogID <= 0) {
            setErrorMessage("类别号非法。");

            return null;
        }

        LongList lstAllID = new LongList(500);
        Connection objCon = null;
        PreparedStatement objPstmt = null;

        try {
            // 以下为从数据库中装载
            objCon = ConnectionManager.getConnection(getProviderName());

            // The same non-empty test chooses the SQL and decides the extra bindings, so the
            // number of bound values always matches the placeholders: one for the plain query,
            // three for the name query.
            if ((nameMatches != null) && (nameMatches.length() > 0)) {
                objPstmt = objCon.prepareStatement(DbDataMgr.LOAD_CPH_BY_LBH_CPM);
            } else {
                objPstmt = objCon.prepareStatement(DbDataMgr.LOAD_CPH_BY_LBH);
            }

            objPstmt.setLong(1, catalogID);
            if ((nameMatches != null) && (nameMatches.length() > 0)) {
                // Example: nameMatches "bolt" binds "%bolt%" to both CPM1 and CPM2 and matches
                // names that contain bolt anywhere. A % or _ inside nameMatches is passed through
                // and acts as a LIKE wildcard.
                objPstmt.setString(2, "%" + nameMatches + "%");
                objPstmt.setString(3, "%" + nameMatches + "%");
            }

            ResultSet rs = objPstmt.executeQuery();

            while (rs.next()) {
                lstAllID.add(rs.getLong(1));
            }

            rs.close();
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找数据关闭数据库异常", sqle);

            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找数据异常", e);

            return null;
        } finally {
            // The ResultSet was closed explicitly above on success; here only the connection and
            // the statement are released.
            ConnectionManager.close(objCon, objPstmt, null);
        }

        return lstAllID.toLongArray();
    }

    /**
     * 从数据库获得全部满足条件的ID列表。<br>
     *  单个条件可以不换列查询（当查询条件在'与'关系时），查询字量支持字母型和数值型。<br>
     *  <br><strong>本方法与其他查询方法有所区别：
     *      1、增加单独的条件进行特定查询。
     *      2、查询都在数据库中进行，因此比较适合查询大量数据，小量数据速度不如缓存查询快。
     *  </strong><br><br>
     *  @param arrayUserID      用户号，如果为null表示全部用户。
     *  @param lUpUserID        上级用户号，为小于等于0无效。
     *  @param strDownName      下级用户名称，为空无效。
     *  @param nDownLevel      下级用户查找层数。
     *  @param lGenTimeFrom     创建时间起始值，如果为小于等于0不限制。
     *  @param lGenTimeTo       创建时间结束值，如果为小于等于0不限制。
     *  @param lModTimeFrom     修改时间起始值，如果为小于等于0不限制。
     *  @param lModTimeTo       修改时间结束值，如果为小于等于0不限制。
     *  @param strName1         产品名称1，如果为null不限制。
     *  @param nName1FindType   产品名称1查找方式。
     *  @param strName2         产品名称2，如果为null不限制。
     *  @param nName2FindType   产品名称2查找方式。
     *  @param strNote1         产品说明1，如果为null不限制。
     *  @param nNote1FindType   产品说明1查找方式。
     *  @param strNote2         产品说明2，如果为null不限制。
     *  @param nNote2FindType   产品说明2查找方式。
     *  @param strNote3         产品说明3，如果为null不限制。
     *  @param nNote3FindType   产品说明3查找方式。
     *  @param fWeightFrom      重量起始值，如果为0不限制。
     *  @param fWeightTo        重量结束值，如果为0不限制。
     *  @param fLengthFrom      长度起始值，如果为0不限制。
     *  @param fLengthTo        长度结束值，如果为0不限制。
     *  @param fWidthFrom       宽度起始值，如果为0不限制。
     *  @param fWidthTo         宽度结束值，如果为0不限制。
     *  @param fHighFrom        高度起始值，如果为0不限制。
     *  @param fHighTo          高度结束值，如果为0不限制。
     *  @param fPriceFrom       单价起始值，如果为0不限制。
     *  @param fPriceTo         单价结束值，如果为0不限制。
     *  @param strUnit          单位。
     *  @param nUnitFindType    单位查找方式。
     *  @param lStartTimeFrom   开始时间起始值，如果为小于等于0不限制。
     *  @param lStartTimeTo     开始时间结束值，如果为小于等于0不限制。
     *  @param lEndTimeFrom     结束时间起始值，如果为小于等于0不限制。
     *  @param lEndTimeTo       结束时间结束值，如果为小于等于0不限制。
     *  @param nStatus          产品状态，如果为-1表示查询全部。
     *  @param lstPropCondition 动态属性查找条件项，里面的项为FindProperty类型，可以为空。
     *  @param nFindType        查找条件之间是否为“与”关系，FIND_TYPE_AND表示是。
     * @return 数据对象ID列表。
     */
    public long[] productIDs(
            long[] arrayUserID, long lUpUserID, String strDownName, int nDownLevel,
            long lGenTimeFrom, long lGenTimeTo, long lModTimeFrom, long lModTimeTo,
            String strName1, CompareType nName1FindType, String strName2, CompareType nName2FindType,
            String strNote1, CompareType nNote1FindType, String strNote2, CompareType nNote2FindType,
            String strNote3, CompareType nNote3FindType,
            float fWeightFrom, float fWeightTo, float fLengthFrom, float fLengthTo,
            float fWidthFrom, float fWidthTo, float fHighFrom, float fHighTo,
            float fPriceFrom, float fPriceTo, String strUnit, CompareType nUnitFindType,
            long lStartTimeFrom, long lStartTimeTo, long lEndTimeFrom, long lEndTimeTo,
            int nStatus, LinkedList lstPropCondition, FindType nFindType) {
        // Every search path adds to this list, and it is returned as a long[] at the end. A null
        // return means an exception occurred, not an empty result.
        LongList lstAllID = new LongList(500);
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        Statement objStmt = null;
        ResultSet objRs = null;
        // sbufSQL holds the statement being built for the current step. sbufTmpSQL holds one
        // property condition before it is wrapped in parentheses and appended.
        StringBuffer sbufSQL = new StringBuffer();
        StringBuffer sbufTmpSQL = new StringBuffer();
        // getTmpTableKey comes from the superclass; its value is appended to the temporary table
        // names, so this call works with ##CPH<key> and ##LASTCPH<key>.
        String strTmpTableKey = getTmpTableKey();
        // 基本表或动态属性表是否需要查询
        boolean bQuery = false;
        int n = 0;
        // Taken once per call, this number prefixes every log line of this search.
        int nTranID = genTranID();

        // 以下为需要查找
        // 单步耗时
        long lTagTime = 0;
        long lTagStartTime = System.currentTimeMillis();
        // 查找用户
        long[] arrayDownUser = null;

        // nParameterIndex counts the placeholders written so far. mapParameter maps each index to
        // its bound value and is filled with pre-increment, so the first value lands under 1,
        // which matches JDBC's 1-based parameter numbering.
        long nParameterIndex = 0;
        LongHashMap mapParameter = new LongHashMap();
        // filterExtCondition is a superclass method that derives the base conditions from
        // lstPropCondition. A non-empty result on its own makes the main-table query needed, and
        // genBaseExtSQL hands the map to appendExtQuerySQL.
        LinkedHashMap mapBaseCondition = filterExtCondition(lstPropCondition);

        try {
            objCon = ConnectionManager.getConnection(getProviderName());

            boolean bDownUser;

            {
                // The descendant lookup runs only with a positive parent number and a non-empty
                // name. The parent comes from this manager's user manager, or, when that is null,
                // from a user manager fetched from the provider with the same operator and
                // transaction.
                if ((lUpUserID > 0) && (strDownName != null) && (strDownName.length() > 0)) {
                    User objParent;

                    if (getUserMgr() != null) {
                        objParent = getUserMgr().get(new Long(lUpUserID));
                    } else {
                        objParent = getProvider().getUserMgr(getOperator(), getTransactionID()).get(new Long(lUpUserID));
                    }

                    if (objParent != null) {
                        // getRealObject unwraps the user so the instanceof tests see the concrete
                        // DbCoreUser or DbUser. Any other user type is logged as an error and
                        // yields no descendants.
                        objParent = (User) objParent.getRealObject();
                        if (objParent instanceof DbCoreUser) {
                            arrayDownUser = ((DbCoreUser) objParent).findDown(strDownName,
                                    nDownLevel);
                        } else if (objParent instanceof DbUser) {
                            arrayDownUser = ((DbUser) objParent).findDown(strDownName, nDownLevel);
                        } else {
                            log.error("未实现：{}", objParent,
                                    new Exception("未实现"));
                        }

                        // bDownUser is true only when at least one descendant ID was found. An
                        // empty or missing result drops the descendant limit altogether instead of
                        // making the search match nothing.
                        if ((arrayDownUser != null) && (arrayDownUser.length > 0)) {
                            bDownUser = true;
                        } else {
                            bDownUser = false;
                        }
                    } else {
                        bDownUser = false;
                    }
                } else {
                    bDownUser = false;
                }
            }

            // 判断用户查询是否真的存在有效的用户
            if (arrayUserID != null) {
                // Non-positive user numbers are dropped. If none remain, arrayUserID becomes null
                // and the search covers all users. Example: {0, 7, -3} becomes {7}, and {0}
                // becomes null. The caller's array is not modified; only the local parameter is
                // reassigned.
                LongList lstUserID = new LongList(arrayUserID.length + 1);

                for (n = 0; n < arrayUserID.length; n++) {
                    if (arrayUserID[n] > 0) {
                        lstUserID.add(arrayUserID[n]);
                    }
                }

                if (lstUserID.size() > 0) {
                    arrayUserID = lstUserID.toLongArray();
                } else {
                    arrayUserID = null;
                }
            }

            // 判断是否需要查询主表
            boolean bBase;

            // bBase is true when any main-table field is limited: non-empty texts, positive times
            // or sizes, a status of 0 or more, or any base condition. The sizes are tested with >
            // 0, so -1F, as used in main, means no limit.
            if (((arrayUserID != null) && (arrayUserID.length > 0)) || bDownUser ||
                    (lGenTimeFrom > 0) || (lGenTimeTo > 0) || (lModTimeFrom > 0) || (lModTimeTo > 0) ||
                    ((strName1 != null) && (strName1.length() > 0)) ||
                    ((strName2 != null) && (strName2.length() > 0)) ||
                    ((strNote1 != null) && (strNote1.length() > 0)) ||
                    ((strNote2 != null) && (strNote2.length() > 0)) ||
                    ((strNote3 != null) && (strNote3.length() > 0)) ||
                    (fWeightFrom > 0) || (fWeightTo > 0) || (fLengthFrom > 0) || (fLengthTo > 0) ||
                    (fWidthFrom > 0) || (fWidthTo > 0) || (fHighFrom > 0) || (fHighTo > 0) ||
                    (fPriceFrom > 0) || (fPriceTo > 0) ||
                    ((strUnit != null) && (strUnit.length() > 0)) ||
                    (lStartTimeFrom > 0) || (lStartTimeTo > 0) ||
                    (lEndTimeFrom > 0) || (lEndTimeTo > 0) || (nStatus >= 0) ||
                    (mapBaseCondition.size() > 0)) {
                bBase = true;
            } else {
                bBase = false;
            }

            // 判断列表中检查值是否存在，不存在删除此条件
            boolean bProp;
            // The caller's list itself is cleaned. Items that are not FindProperty, COMPARE_ERROR
            // conditions, conditions without a name, and conditions whose value and max value are
            // both null or empty are removed. Example: [valid, no-name, valid] becomes [valid,
            // valid].
            if ((lstPropCondition != null) && (lstPropCondition.size() > 0)) {
                log.debug(nTranID + "\t属性条件数=" + lstPropCondition.size());

                Object obj;
                FindProperty objCmpProp;

                for (int i = 0; i < lstPropCondition.size(); i++) {
                    obj = lstPropCondition.get(i);

                    if (obj instanceof FindProperty) {
                        objCmpProp = (FindProperty) obj;

                        log.debug(nTranID + "\t条件" + (i + 1) +
                                " 属性名=" + objCmpProp.getPropertyName() + " 属性查找类型=" +
                                objCmpProp.getFindTypeStr() + " 匹配方式=" +
                                objCmpProp.getCompareTypeStr() + " 匹配值=" + objCmpProp.getValue() +
                                " 匹配值(最大)=" + objCmpProp.getMaxValue());

                        if ((objCmpProp.getCompareType() == CompareType.COMPARE_ERROR) ||
                                (objCmpProp.getPropertyName() == null) ||
                                (objCmpProp.getPropertyName().length() == 0) ||
                                (((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) &&
                                        ((objCmpProp.getMaxValue() == null) ||
                                                (objCmpProp.getMaxValue().toString().length() == 0)))) {
                            lstPropCondition.remove(i);
                            // After remove, the next element slides into index i. Stepping i back
                            // makes the loop's i++ land on that element instead of skipping it.
                            i--;
                        }
                    } else {
                        lstPropCondition.remove(i);
                        i--;
                    }
                }

                // bProp is true only if at least one valid condition survived the cleanup.
                if (lstPropCondition.size() > 0) {
                    bProp = true;
                } else {
                    bProp = false;
                }
            } else {
                bProp = false;
            }

            // 判断是可以一次完成查询还是分多次查询
            boolean bQueryOne = true;

            // Each joined CPCSK row b carries one CSM, so two ANDed tests on different property
            // names can never both hold on the same row. Scanning in order, n counts AND
            // conditions; a second AND, or any non-AND condition after an AND, forces the
            // multi-step path. [OR, OR, AND] stays a single query, while [AND, AND] and [AND, OR]
            // do not.
            if (bProp && (lstPropCondition.size() > 1)) {
                n = 0;

                Object obj;
                FindProperty cmpProp;

                for (int i = 0; i < lstPropCondition.size(); i++) {
                    obj = lstPropCondition.get(i);

                    if (obj instanceof FindProperty) {
                        cmpProp = (FindProperty) obj;

                        if (cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                            n++;
                        } else if (n > 0) {
                            bQueryOne = false;

                            break;
                        }

                        if (n > 1) {
                            bQueryOne = false;

                            break;
                        }
                    }
                }
            }

            log.debug(nTranID + "\t主表查询=" + bBase + " 属性表查询=" + bProp + " 只需一次查询=" + bQueryOne);

            // 一次查询完成，否则通过临时表分步查询
            if (bQueryOne) {
                sbufSQL.delete(0, sbufSQL.length());
                // DISTINCT is needed because the join yields one row per matching CPCSK row, which
                // would repeat a CPH once for each property that matches.
                sbufSQL.append("SELECT DISTINCT a.CPH FROM CPK a");

                // 判断是否需要属性表
                if (bProp) {
                    sbufSQL.append(",CPCSK b");
                    bQuery = true;
                }

                sbufSQL.append(" WHERE");

                // 设置关联列
                if (bProp) {
                    // With properties, the WHERE clause starts with the join. The first condition
                    // written after it opens a group with " AND (", and that group is closed by
                    // the ')' appended just before the statement is prepared.
                    sbufSQL.append(" b.CPH=a.CPH");
                }

                boolean bAddAnd = false;

                // 查找基本信息
                if (bBase) {
                    // One-element arrays act as out-parameters, because the updated placeholder
                    // count and AND flag cannot come back through primitive arguments.
                    boolean[] arrayReturnAddAnd = new boolean[1];
                    long[] arrayParameterIndex = new long[1];
                    arrayParameterIndex[0] = nParameterIndex;

                    // Receives the "a." prefix so that its columns refer to the CPK alias; the
                    // same flag bProp tells it whether to open the " AND (" group.
                    bQuery = genBaseExtSQL(arrayUserID, arrayDownUser, strDownName, nDownLevel,
                            lGenTimeFrom, lGenTimeTo, lModTimeFrom, lModTimeTo, strName1,
                            nName1FindType, strName2, nName2FindType, strNote1, nNote1FindType,
                            strNote2, nNote2FindType, strNote3, nNote3FindType, fWeightFrom,
                            fWeightTo, fLengthFrom, fLengthTo, fWidthFrom, fWidthTo, fHighFrom,
                            fHighTo, fPriceFrom, fPriceTo, strUnit, nUnitFindType,
                            lStartTimeFrom, lStartTimeTo, lEndTimeFrom, lEndTimeTo, nStatus,
                            nFindType, mapBaseCondition, mapParameter, sbufSQL, bAddAnd, bProp,
                            bDownUser, "a.", arrayParameterIndex,
                            arrayReturnAddAnd);

                    log.debug(nTranID + "\t基本表查询：" + sbufSQL.toString());

                    // The AND flag comes back through arrayReturnAddAnd, which genBaseExtSQL
                    // passes to appendExtQuerySQL to fill. The placeholder count comes back
                    // through arrayParameterIndex and continues the numbering for the property
                    // tests.
                    bAddAnd = arrayReturnAddAnd[0];
                    nParameterIndex = arrayParameterIndex[0];
                }

                if (bProp) {
                    // 如果前面已添加条件，应该使用and连接
                    if (bAddAnd) {
                        if (nFindType == FindType.FIND_TYPE_AND) {
                            sbufSQL.append(" AND ");
                        } else {
                            sbufSQL.append(" OR ");
                        }
                    } else {
                        sbufSQL.append(" AND (");
                    }

                    bAddAnd = true;

                    Object obj;
                    FindProperty objCmpProp;
                    // i counts property tests actually written. It decides whether a test needs a
                    // leading AND/OR, and i == 0 after the loop means every condition was skipped.
                    int i = 0;

                    for (n = 0; n < lstPropCondition.size(); n++) {
                        obj = lstPropCondition.get(n);

                        if (obj instanceof FindProperty) {
                            objCmpProp = (FindProperty) obj;

                            // 检查属性名和查找值
                            if ((objCmpProp.getPropertyName() == null) ||
                                    (objCmpProp.getPropertyName().length() == 0)) {
                                log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                continue;
                            }

                            // Each case writes a b.CSM=? test plus its value tests into sbufTmpSQL
                            // and stores the property name and then the value(s) under the next
                            // indexes, in the same order as the ? marks. Cases with an empty value
                            // log and continue, leaving i unchanged.
                            switch (objCmpProp.getCompareType()) {
                                case COMPARE_EQU:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=? AND b.CSZ=? ");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());
                                    mapParameter.put(++nParameterIndex, objCmpProp.getValue());

                                    break;

                                case COMPARE_NOT_EQU:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=? AND b.CSZ!=? ");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());
                                    mapParameter.put(++nParameterIndex, objCmpProp.getValue());

                                    break;

                                case COMPARE_LEFT_EQU:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=? AND b.CSZ LIKE ? ");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());
                                    // Prefix match: the value "ab" binds "ab%".
                                    mapParameter.put(++nParameterIndex, objCmpProp.getValue() + "%");

                                    break;

                                case COMPARE_RIGHT_EQU:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=? AND b.CSZ LIKE ? ");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());
                                    // Suffix match: the value "ab" binds "%ab".
                                    mapParameter.put(++nParameterIndex, "%" + objCmpProp.getValue());

                                    break;

                                case COMPARE_MIDDLE_EQU:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=? AND b.CSZ LIKE ? ");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());
                                    // Contains match: the value "ab" binds "%ab%".
                                    mapParameter.put(++nParameterIndex,
                                            "%" + objCmpProp.getValue() + "%");

                                    break;

                                case COMPARE_GRT:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    // The same SQL is built whether or not the value parses as a
                                    // float. A parseable value is bound as a number, and anything
                                    // else as the value object itself.
                                    try {
                                        Float.parseFloat(objCmpProp.getValue().toString());

                                        sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                        sbufTmpSQL.append(" b.CSM=? AND b.CSZ > ?");
                                        mapParameter.put(++nParameterIndex,
                                                objCmpProp.getPropertyName());
                                        // toCompareValue binds numeric text as a BigDecimal
                                        // instead of a String, so "12.5" is sent to the driver as
                                        // a number.
                                        mapParameter.put(++nParameterIndex,
                                                toCompareValue(objCmpProp.getValue()));
                                    } catch (Exception ef) {
                                        sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                        sbufTmpSQL.append(" b.CSM=? AND b.CSZ > ?");
                                        mapParameter.put(++nParameterIndex,
                                                objCmpProp.getPropertyName());
                                        mapParameter.put(++nParameterIndex, objCmpProp.getValue());
                                    }

                                    break;

                                case COMPARE_LES:
                                    // LES needs a value or a max value. The value wins when both
                                    // are set, and the max value is used only when the value is
                                    // empty. Example: value empty and max "10" give CSZ < 10.
                                    if (((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) &&
                                            ((objCmpProp.getMaxValue() == null) ||
                                                    (objCmpProp.getMaxValue().toString().length() == 0))) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    if ((objCmpProp.getValue() != null) &&
                                            (objCmpProp.getValue().toString().length() > 0)) {
                                        try {
                                            Float.parseFloat(objCmpProp.getValue().toString());

                                            sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                            sbufTmpSQL.append(" b.CSM=? AND b.CSZ < ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getPropertyName());
                                            mapParameter.put(++nParameterIndex,
                                                    toCompareValue(objCmpProp.getValue()));
                                        } catch (Exception ef) {
                                            sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                            sbufTmpSQL.append(" b.CSM=? AND b.CSZ < ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getPropertyName());
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getValue());
                                        }
                                    } else {
                                        try {
                                            Float.parseFloat(objCmpProp.getMaxValue().toString());

                                            sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                            sbufTmpSQL.append(" b.CSM=? AND b.CSZ < ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getPropertyName());
                                            mapParameter.put(++nParameterIndex,
                                                    toCompareValue(objCmpProp.getMaxValue()));
                                        } catch (Exception ef) {
                                            sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                            sbufTmpSQL.append(" b.CSM=? AND b.CSZ < ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getPropertyName());
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getMaxValue());
                                        }
                                    }

                                    break;

                                // An open interval whose ends may each be missing. Value 5 with an
                                // empty max gives only CSZ > 5, and value 5 with max 10 gives CSZ
                                // > 5 AND CSZ < 10. The name is always bound first, then each
                                // bound that is present.
                                case COMPARE_MID:
                                    if (((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) &&
                                            ((objCmpProp.getMaxValue() == null) ||
                                                    (objCmpProp.getMaxValue().toString().length() == 0))) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=?");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());

                                    if ((objCmpProp.getValue() != null) &&
                                            (objCmpProp.getValue().toString().length() > 0)) {
                                        try {
                                            Float.parseFloat(objCmpProp.getValue().toString());

                                            sbufTmpSQL.append(" AND b.CSZ > ?");
                                            mapParameter.put(++nParameterIndex,
                                                    toCompareValue(objCmpProp.getValue()));
                                        } catch (Exception ef) {
                                            sbufTmpSQL.append(" AND b.CSZ > ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getValue());
                                        }
                                    }

                                    if ((objCmpProp.getMaxValue() != null) &&
                                            (objCmpProp.getMaxValue().toString().length() > 0)) {
                                        try {
                                            Float.parseFloat(objCmpProp.getMaxValue().toString());

                                            sbufTmpSQL.append(" AND b.CSZ < ?");
                                            mapParameter.put(++nParameterIndex,
                                                    toCompareValue(objCmpProp.getMaxValue()));
                                        } catch (Exception ef) {
                                            sbufTmpSQL.append(" AND b.CSZ < ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getMaxValue());
                                        }
                                    }

                                    break;

                                // The inclusive form of the interval: value 5 with max 10 gives
                                // CSZ >= 5 AND CSZ <= 10, and a missing end simply drops its test.
                                case COMPARE_MID_EQU:
                                    if (((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) &&
                                            ((objCmpProp.getMaxValue() == null) ||
                                                    (objCmpProp.getMaxValue().toString().length() == 0))) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=?");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());

                                    if ((objCmpProp.getValue() != null) &&
                                            (objCmpProp.getValue().toString().length() > 0)) {
                                        try {
                                            Float.parseFloat(objCmpProp.getValue().toString());

                                            sbufTmpSQL.append(" AND b.CSZ >= ?");
                                            mapParameter.put(++nParameterIndex,
                                                    toCompareValue(objCmpProp.getValue()));
                                        } catch (Exception ef) {
                                            sbufTmpSQL.append(" AND b.CSZ >= ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getValue());
                                        }
                                    }

                                    if ((objCmpProp.getMaxValue() != null) &&
                                            (objCmpProp.getMaxValue().toString().length() > 0)) {
                                        try {
                                            Float.parseFloat(objCmpProp.getMaxValue().toString());

                                            sbufTmpSQL.append(" AND b.CSZ <= ?");
                                            mapParameter.put(++nParameterIndex,
                                                    toCompareValue(objCmpProp.getMaxValue()));
                                        } catch (Exception ef) {
                                            sbufTmpSQL.append(" AND b.CSZ <= ?");
                                            mapParameter.put(++nParameterIndex,
                                                    objCmpProp.getMaxValue());
                                        }
                                    }

                                    break;

                                case COMPARE_IN:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    sbufTmpSQL.append(" b.CSM=? AND b.CSZ IN (");
                                    mapParameter.put(++nParameterIndex,
                                            objCmpProp.getPropertyName());

                                    // One placeholder per list item. Example: the value "1,'a',3"
                                    // becomes IN (?,?,?) bound to 1, "a" and 3, after the name.
                                    Object[] arrayInValue = splitInValues(objCmpProp.getValue());

                                    appendPlaceholders(sbufTmpSQL, arrayInValue.length);

                                    for (int nIn = 0; nIn < arrayInValue.length; nIn++) {
                                        mapParameter.put(++nParameterIndex, arrayInValue[nIn]);
                                    }

                                    sbufTmpSQL.append(')');

                                    break;

                                case COMPARE_GRT_EQU:
                                case COMPARE_LES_EQU:
                                    if ((objCmpProp.getValue() == null) ||
                                            (objCmpProp.getValue().toString().length() == 0)) {
                                        log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");

                                        continue;
                                    }

                                    sbufTmpSQL.delete(0, sbufTmpSQL.length());
                                    // The two inclusive comparisons share one case, and the
                                    // compare type picks >= or <=. The value always goes through
                                    // toCompareValue here, without the parseFloat test used by GRT
                                    // and LES.
                                    sbufTmpSQL.append(objCmpProp.getCompareType() == CompareType.COMPARE_GRT_EQU
                                            ? " b.CSM=? AND b.CSZ >= ?" : " b.CSM=? AND b.CSZ <= ?");
                                    mapParameter.put(++nParameterIndex, objCmpProp.getPropertyName());
                                    mapParameter.put(++nParameterIndex, toCompareValue(objCmpProp.getValue()));

                                    break;

                                default:
                                    // A compare type without a case above is logged and skipped,
                                    // and i does not advance.
                                    log.error(nTranID + "\t第" + n +
                                            "个属性查找条件类型：" + objCmpProp.getCompareTypeStr() +
                                            " 不支持被跳过！");

                                    continue;
                            }

                            // After the first written test, each one is prefixed with its own find
                            // type; the first is written bare. Example: [OR x, AND y] gives (x)
                            // AND (y) inside the group.
                            if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                                if (i > 0) {
                                    sbufSQL.append(" AND (").append(sbufTmpSQL.toString()).append(')');
                                } else {
                                    sbufSQL.append('(').append(sbufTmpSQL.toString()).append(')');
                                }
                            } else {
                                if (i > 0) {
                                    sbufSQL.append(" OR (").append(sbufTmpSQL.toString()).append(')');
                                } else {
                                    sbufSQL.append('(').append(sbufTmpSQL.toString()).append(')');
                                }
                            }

                            i++;
                        } else {
                            log.error(nTranID + "\t跳过第" + n + "个属性查找条件。");
                        }
                    }

                    // With no property condition written, a neutral test keeps the group valid.
                    if (i == 0) {
                        // A group opened or continued with " OR " gets 1=0, which adds no rows.
                        // After " AND " or " AND (" it gets 1=1, which removes none.
                        sbufSQL.append(sbufSQL.toString().endsWith(" OR ") ? "1=0" : "1=1");
                    }
                }

                // bQuery is still false only when no condition at all was written, and the
                // fallback further down then lists every CPH instead.
                if (bQuery) {
                    if (bProp) {
                        // Closes the " AND (" group opened after the join b.CPH=a.CPH.
                        sbufSQL.append(')');
                    }

                    log.debug(nTranID + "\tSQL=" + sbufSQL.toString() + "\r\n查询参数个数=" + nParameterIndex);
                    objPstmt = objCon.prepareStatement(sbufSQL.toString());

                    if (nParameterIndex > 0) {
                        // Values are bound from mapParameter by index, and then the map and the
                        // counter are reset so that nothing carries over into another statement.
                        setParameterToPreparedStatement(mapParameter, objPstmt);
                        mapParameter.clear();
                        nParameterIndex = 0;
                    }

                    objRs = objPstmt.executeQuery();

                    while (objRs.next()) {
                        lstAllID.add(objRs.getLong(1));
                    }

                    objRs.close();
                    objPstmt.close();
                }
            } else {
                // Multi-step path. Each step writes CPH values into ##CPH<key>, while
                // ##LASTCPH<key> holds the set that the next AND step must stay within. The final
                // answer is read from ##CPH<key>, and finally drops both tables.
                objStmt = objCon.createStatement();

                // 最后一次查询记录数
                int nLastSize;

                // 查找基本信息
                if (bBase) {
                    boolean[] arrayReturnAddAnd = new boolean[1];
                    long[] arrayParameterIndex = new long[1];
                    arrayParameterIndex[0] = nParameterIndex;

                    lTagTime = System.currentTimeMillis();
                    sbufSQL.delete(0, sbufSQL.length());
                    sbufSQL.append("SELECT DISTINCT CPH INTO ##");

                    // The base result goes to ##LASTCPH<key> when the first property condition is
                    // AND, so that condition can filter within it; otherwise it goes to
                    // ##CPH<key>, where OR steps add to it. After the cleanup every item left in
                    // the list is a FindProperty, which the cast relies on.
                    if (((FindProperty) lstPropCondition.get(0)).getFindType() == FindType.
                            FIND_TYPE_AND) {
                        sbufSQL.append("LAST");
                    }

                    sbufSQL.append("CPH").append(strTmpTableKey).append(" FROM CPK WHERE");

                    // Called with bAddAnd and bProp false and an empty column prefix, because this
                    // statement reads CPK alone, with no joined b table.
                    bQuery = genBaseExtSQL(arrayUserID, arrayDownUser, strDownName, nDownLevel,
                            lGenTimeFrom, lGenTimeTo, lModTimeFrom, lModTimeTo, strName1,
                            nName1FindType, strName2, nName2FindType, strNote1, nNote1FindType,
                            strNote2, nNote2FindType, strNote3, nNote3FindType, fWeightFrom,
                            fWeightTo, fLengthFrom, fLengthTo, fWidthFrom, fWidthTo, fHighFrom,
                            fHighTo, fPriceFrom, fPriceTo, strUnit, nUnitFindType,
                            lStartTimeFrom, lStartTimeTo, lEndTimeFrom, lEndTimeTo, nStatus,
                            nFindType, mapBaseCondition, mapParameter, sbufSQL, false,
                            false, bDownUser, "", arrayParameterIndex,
                            arrayReturnAddAnd);

                    boolean bAddAnd = arrayReturnAddAnd[0];
                    nParameterIndex = arrayParameterIndex[0];
                    objPstmt = objCon.prepareStatement(sbufSQL.toString());

                    if (nParameterIndex > 0) {
                        setParameterToPreparedStatement(mapParameter, objPstmt);
                        mapParameter.clear();
                        nParameterIndex = 0;
                    }

                    if (bProp) {
                        // For SELECT ... INTO, executeUpdate returns the number of rows written.
                        // It is kept in nLastSize only for the log lines.
                        nLastSize = objPstmt.executeUpdate();
                    } else {
                        nLastSize = 0;
                        objRs = objPstmt.executeQuery();

                        long lCurrentID;

                        while (objRs.next()) {
                            lCurrentID = objRs.getLong(1);

                            lstAllID.add(lCurrentID);
                            nLastSize++;
                        }

                        objRs.close();
                    }

                    objPstmt.close();
                    bQuery = true;

                    if (!bProp) {
                        // 如果第一个为与条件，且已无结果，后面的查找毫无意义
                        if ((nFindType == FindType.FIND_TYPE_AND) && (lstAllID.size() <= 0)) {
                            return new long[0];
                        }

                        if ((lstAllID.size() > 0) && (nFindType == FindType.FIND_TYPE_AND)) {
                        }
                    }

                    // The time measured from lTagTime covers only this base step.
                    log.debug(nTranID + "\t基本表查询历时：" +
                            StringUtils.timeToStr(System.currentTimeMillis() - lTagTime) + " SQL:" + sbufSQL);
                } else {
                    nLastSize = 0;
                }

                if (bProp) {
                    LongList lstPropID = new LongList(500);

                    FindProperty objCmpProp;

                    StringBuffer sbufPropNameSQL = new StringBuffer();

                    // Holds the bind values of the current step in placeholder order: the name
                    // values first, then the value tests.
                    LinkedList lstStmtParam = new LinkedList();

                    n = 0;

                    // nCurCondition counts property steps actually executed. 0 means the first
                    // step, which creates ##CPH<key> with SELECT INTO instead of inserting into
                    // it.
                    int nCurCondition = 0;

                    for (; n < lstPropCondition.size(); n++) {
                        Object obj = lstPropCondition.get(n);

                        if (obj instanceof FindProperty) {
                            objCmpProp = (FindProperty) obj;
                        } else {
                            continue;
                        }

                        if ((objCmpProp.getPropertyName() == null) ||
                                (objCmpProp.getPropertyName().length() == 0)) {
                            continue;
                        }

                        sbufSQL.delete(0, sbufSQL.length());

                        // 连接方式为与且不是第一个条件时，将本次结果移入上次结果表
                        if ((objCmpProp.getFindType() == FindType.FIND_TYPE_AND) && (nCurCondition > 0)) {
                            if ((nCurCondition > 1) || bBase) {
                                // 删除上一次查询结果表
                                try {
                                    objStmt.execute("DELETE FROM ##LASTCPH" + strTmpTableKey);
                                } catch (SQLException eUpdate) {
                                    log.debug(nTranID + "\t删除上次数据临时表失败：" + eUpdate);
                                }
                            }

                            // Without a base step, ##LASTCPH does not exist before the second
                            // step, so it is created here by SELECT INTO from ##CPH. In all other
                            // cases it already exists and receives rows by INSERT.
                            if (!bBase && (nCurCondition == 1)) {
                                objStmt.executeUpdate(
                                        "SELECT CPH INTO ##LASTCPH" + strTmpTableKey + " FROM ##CPH" + strTmpTableKey);
                            } else {
                                // 将本次结果移动到上次结果表中
                                objStmt.executeUpdate("INSERT INTO ##LASTCPH" +
                                        strTmpTableKey + " SELECT CPH FROM ##CPH" + strTmpTableKey);
                            }

                            // 删除本次结果表
                            try {
                                objStmt.execute("DELETE FROM ##CPH" + strTmpTableKey);
                            } catch (SQLException eUpdate) {
                                log.debug(nTranID + "\t删除临时表失败：" + eUpdate);
                            }
                        }

                        // 将查询结果放入临时表CPH
                        if ((nCurCondition == 0) && (!bBase || (objCmpProp.getFindType() == FindType.FIND_TYPE_AND))) {
                            sbufSQL.append("SELECT CPH INTO ##CPH").append(strTmpTableKey);
                        } else {
                            sbufSQL.append("INSERT INTO ##CPH").append(strTmpTableKey).
                                    append(" SELECT CPH");
                        }

                        sbufSQL.append(" FROM CPCSK WHERE");

                        if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                            // 本次查找为与条件且不是第一个查找条件
                            if (bBase || (nCurCondition > 0)) {
                                sbufSQL.append(" CPH IN(SELECT CPH FROM ##LASTCPH").
                                        append(strTmpTableKey).append(") AND");
                            }
                        } else {
                            nLastSize = 0;
                        }

                        sbufPropNameSQL.delete(0, sbufPropNameSQL.length());
                        lstStmtParam.clear();

                        // The way the property name is matched comes from getNameCompareType. The
                        // name test goes into sbufPropNameSQL, and its bind values go first into
                        // lstStmtParam. Example: LEFT_EQU with name "color" gives CSM LIKE ? bound
                        // to "color%".
                        switch (objCmpProp.getNameCompareType()) {
                            case COMPARE_EQU:
                                sbufPropNameSQL.append(" CSM=?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_NOT_EQU:
                                sbufPropNameSQL.append(" CSM<>?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_LEFT_EQU:
                                sbufPropNameSQL.append(" CSM LIKE ?");
                                lstStmtParam.add(objCmpProp.getPropertyName() + "%");

                                break;

                            case COMPARE_RIGHT_EQU:
                                sbufPropNameSQL.append(" CSM LIKE ?");
                                lstStmtParam.add("%" + objCmpProp.getPropertyName());

                                break;

                            case COMPARE_MIDDLE_EQU:
                                sbufPropNameSQL.append(" CSM LIKE ?");
                                lstStmtParam.add("%" + objCmpProp.getPropertyName() + "%");

                                break;

                            case COMPARE_GRT:
                                sbufPropNameSQL.append(" CSM>?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_LES:
                                sbufPropNameSQL.append(" CSM<?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_MID:
                                // A range has no meaning for a single name, so MID and MID_EQU are
                                // logged and treated as equality on the name.
                                log.error(nTranID + "\t查找用户时属性名称不支持中间匹配。");
                                sbufPropNameSQL.append(" CSM=?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_MID_EQU:
                                log.error(nTranID + "\t查找用户时属性名称不支持中间并相等的匹配。");
                                sbufPropNameSQL.append(" CSM=?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_IN:
                                // The property name itself may be a list: "a,b" gives CSM IN (?,?)
                                // with both names bound.
                                Object[] arrayInName = splitInValues(objCmpProp.getPropertyName());

                                sbufPropNameSQL.append(" CSM IN (");
                                appendPlaceholders(sbufPropNameSQL, arrayInName.length);
                                sbufPropNameSQL.append(')');
                                lstStmtParam.addAll(Arrays.asList(arrayInName));

                                break;

                            case COMPARE_GRT_EQU:
                                sbufPropNameSQL.append(" CSM>=?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            case COMPARE_LES_EQU:
                                sbufPropNameSQL.append(" CSM<=?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;

                            default:
                                sbufPropNameSQL.append(" CSM=?");
                                lstStmtParam.add(objCmpProp.getPropertyName());

                                break;
                        }

                        // The value test is appended after the name test. EQU and the LIKE forms
                        // bind text, while the ordering tests bind through toCompareValue; unlike
                        // the single-query path there is no parseFloat test. A skipped condition
                        // continues, so nCurCondition does not advance.
                        switch (objCmpProp.getCompareType()) {
                            // 属性值的比较方式
                            case COMPARE_EQU:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL).append(" AND CSZ=?");
                                // EQU binds toString() text, so a numeric value 5 is compared as
                                // "5", not as a number.
                                lstStmtParam.add(objCmpProp.getValue().toString());

                                break;

                            case COMPARE_LEFT_EQU:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                lstStmtParam.add(objCmpProp.getValue() + "%");

                                break;

                            case COMPARE_RIGHT_EQU:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                lstStmtParam.add("%" + objCmpProp.getValue());

                                break;

                            case COMPARE_MIDDLE_EQU:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                lstStmtParam.add("%" + objCmpProp.getValue() + "%");

                                break;

                            case COMPARE_GRT:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL).append(" AND CSZ > ?");
                                lstStmtParam.add(toCompareValue(objCmpProp.getValue()));

                                break;

                            case COMPARE_LES:
                                if (((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) &&
                                        ((objCmpProp.getMaxValue() == null) ||
                                                (objCmpProp.getMaxValue().toString().length() == 0))) {
                                    continue;
                                }

                                // As in the single-query path, LES takes the value when it is
                                // present and falls back to the max value only when the value is
                                // empty.
                                if ((objCmpProp.getValue() != null) &&
                                        (objCmpProp.getValue().toString().length() > 0)) {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ < ?");
                                    lstStmtParam.add(toCompareValue(objCmpProp.getValue()));
                                } else {
                                    sbufSQL.append(sbufPropNameSQL).append(" AND CSZ < ?");
                                    lstStmtParam.add(toCompareValue(objCmpProp.getMaxValue()));
                                }

                                break;

                            case COMPARE_MID:
                                if (((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) &&
                                        ((objCmpProp.getMaxValue() == null) ||
                                                (objCmpProp.getMaxValue().toString().length() == 0))) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);

                                // Either end of the interval may be missing; each end that is
                                // present adds its own test and bind value, in the order lower
                                // then upper.
                                if ((objCmpProp.getValue() != null) &&
                                        (objCmpProp.getValue().toString().length() > 0)) {
                                    sbufSQL.append(" AND CSZ > ?");
                                    lstStmtParam.add(toCompareValue(objCmpProp.getValue()));
                                }

                                if ((objCmpProp.getMaxValue() != null) &&
                                        (objCmpProp.getMaxValue().toString().length() > 0)) {
                                    sbufSQL.append(" AND CSZ < ?");
                                    lstStmtParam.add(toCompareValue(objCmpProp.getMaxValue()));
                                }

                                break;

                            case COMPARE_MID_EQU:
                                if (((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) &&
                                        ((objCmpProp.getMaxValue() == null) ||
                                                (objCmpProp.getMaxValue().toString().length() == 0))) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);

                                if ((objCmpProp.getValue() != null) &&
                                        (objCmpProp.getValue().toString().length() > 0)) {
                                    sbufSQL.append(" AND CSZ >= ?");
                                    lstStmtParam.add(toCompareValue(objCmpProp.getValue()));
                                }

                                if ((objCmpProp.getMaxValue() != null) &&
                                        (objCmpProp.getMaxValue().toString().length() > 0)) {
                                    sbufSQL.append(" AND CSZ <= ?");
                                    lstStmtParam.add(toCompareValue(objCmpProp.getMaxValue()));
                                }

                                break;

                            case COMPARE_IN:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() <= 0)) {
                                    continue;
                                }

                                sbufSQL.append(sbufPropNameSQL);
                                // The value list is split the same way as in the single-query
                                // path, and each item gets its own placeholder after the name
                                // binds.
                                Object[] arrayInValue = splitInValues(objCmpProp.getValue());

                                sbufSQL.append(" AND CSZ IN (");
                                appendPlaceholders(sbufSQL, arrayInValue.length);
                                sbufSQL.append(')');
                                lstStmtParam.addAll(Arrays.asList(arrayInValue));

                                break;

                            case COMPARE_GRT_EQU:
                            case COMPARE_LES_EQU:
                            case COMPARE_NOT_EQU:
                                if ((objCmpProp.getValue() == null) ||
                                        (objCmpProp.getValue().toString().length() == 0)) {
                                    continue;
                                }

                                // NOT_EQU is handled in this shared case as <>; GRT_EQU and
                                // LES_EQU map to >= and <=. The value goes through toCompareValue
                                // for all three.
                                sbufSQL.append(sbufPropNameSQL).append(objCmpProp.getCompareType() == CompareType.COMPARE_GRT_EQU
                                        ? " AND CSZ >= ?" : objCmpProp.getCompareType() == CompareType.COMPARE_LES_EQU
                                        ? " AND CSZ <= ?" : " AND CSZ <> ?");
                                lstStmtParam.add(toCompareValue(objCmpProp.getValue()));

                                break;

                            // Value compare types without a case above end here and the condition
                            // is skipped.
                            default:
                                log.error(nTranID + "\t发现需要对属性：" +
                                        objCmpProp.getPropertyName() + " 的值进行不支持比较方式：" +
                                        objCmpProp.getCompareType());

                                continue;
                        }

                        // 根据连接类型简化列表
                        if ((nFindType == FindType.FIND_TYPE_AND) &&
                                (objCmpProp.getFindType() == FindType.FIND_TYPE_AND)) {
                            lstPropID.empty();
                        }

                        // The elapsed time is measured from lTagTime, which is set only by the
                        // base step, so without a base step it starts at 0 and the logged figure
                        // is meaningless.
                        log.debug(nTranID + "\t第" + (n + 1) + "个属性条件查询历时：" +
                                StringUtils.timeToStr(System.currentTimeMillis() - lTagTime) +
                                " 上次结果" + nLastSize + " 基本查找类型=" + FindProperty.getFindTypeStr(nFindType) +
                                " 本属性查找类型=" + objCmpProp.getFindTypeStr() + " 匹配方式=" +
                                objCmpProp.getCompareTypeStr() + " 属性名=" +
                                objCmpProp.getPropertyName() + " 匹配值=" +
                                objCmpProp.getValue() + " \r\nSQL=" + sbufSQL.toString());

                        objPstmt = objCon.prepareStatement(sbufSQL.toString());

                        // 设置属性名和属性值参数
                        for (int nParam = 0; nParam < lstStmtParam.size(); nParam++) {
                            // Parameters are bound by position, 1-based, in list order: the name
                            // value(s) first, then the value tests.
                            objPstmt.setObject(nParam + 1, lstStmtParam.get(nParam));
                        }

                        // executeUpdate on SELECT INTO or INSERT returns the rows written. The
                        // count is used only for logging, and the step counter advances only after
                        // a successful statement.
                        nLastSize = objPstmt.executeUpdate();
                        objPstmt.close();
                        bQuery = true;
                        nCurCondition++;
                    }

                    log.debug(nTranID + "\t最后一次查询结果：" + nLastSize);

                    // 从临时表中取出最终结果
                    objRs = objStmt.executeQuery("SELECT DISTINCT CPH FROM ##CPH" + strTmpTableKey);

                    while (objRs.next()) {
                        lstAllID.add(objRs.getLong(1));
                    }

                    objRs.close();
                    objRs = null;
                }
            }

            if (!bQuery) {
                // Fallback when no condition was applied, for example when every base limit is
                // unset and the property list is empty: every CPH in CPK is returned.
                objPstmt = objCon.prepareStatement("SELECT CPH FROM CPK");
                objRs = objPstmt.executeQuery();

                while (objRs.next()) {
                    lstAllID.add(objRs.getLong(1));
                }

                objRs.close();
                objRs = null;
                objPstmt.close();
                objPstmt = null;
            }
        } catch (SQLException eSQL) {
            // Any failure sets the error message and returns null. The paged products(...) turns
            // that null into an empty array and a count of 0.
            setErrorMessage("发生意外：" + eSQL.getMessage());
            log.error(nTranID + "\t第" + (n + 1) + "个属性条件查询异常。\r\nSQL=" + sbufSQL.toString(), eSQL);

            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error(nTranID + "\t第" + (n + 1) + "个属性条件查询异常", e);

            return null;
        } finally {
            // objStmt exists only if the multi-step path ran, so only that path drops temporary
            // tables. Each DROP has its own try block, so a missing ##CPH does not prevent
            // dropping ##LASTCPH.
            if (objStmt != null) {
                try {
                    objStmt.execute("DROP TABLE ##CPH" + strTmpTableKey);
                } catch (SQLException eUpdate) {
                    log.debug(nTranID + "\t查询完成时不存在临时表。");
                }

                try {
                    objStmt.execute("DROP TABLE ##LASTCPH" + strTmpTableKey);
                } catch (SQLException eUpdate) {
                    log.debug(nTranID + "\t查询完成时不存在上次数据临时表。");
                }

                ConnectionManager.close(null, objStmt, null);
            }

            // The connection, the last statement and the last ResultSet are released on every
            // path, including the early return inside the multi-step block.
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        // Logs the number of results and the total time measured from lTagStartTime, taken at the
        // start of the call.
        log.debug(nTranID + "\t" + getProviderName() + "查询结果数：" + lstAllID.size() +
                " 总耗时：" + StringUtils.timeToStr(System.currentTimeMillis() - lTagStartTime));

        return lstAllID.toLongArray();
    }

    /**
     * 产生搜索条件。
     *  @param arrayUserID      用户号，如果为null表示全部用户。
     *  @param arrayDownUser    下级用户列表。
     *  @param strDownName      下级用户名称，为空无效。
     *  @param nDownLevel      下级用户查找层数。
     *  @param lGenTimeFrom     创建时间起始值，如果为小于等于0不限制。
     *  @param lGenTimeTo       创建时间结束值，如果为小于等于0不限制。
     *  @param lModTimeFrom     修改时间起始值，如果为小于等于0不限制。
     *  @param lModTimeTo       修改时间结束值，如果为小于等于0不限制。
     *  @param strName1         产品名称1，如果为null不限制。
     *  @param nName1FindType   产品名称1查找方式。
     *  @param strName2         产品名称2，如果为null不限制。
     *  @param nName2FindType   产品名称2查找方式。
     *  @param strNote1         产品说明1，如果为null不限制。
     *  @param nNote1FindType   产品说明1查找方式。
     *  @param strNote2         产品说明2，如果为null不限制。
     *  @param nNote2FindType   产品说明2查找方式。
     *  @param strNote3         产品说明3，如果为null不限制。
     *  @param nNote3FindType   产品说明3查找方式。
     *  @param fWeightFrom      重量起始值，如果为0不限制。
     *  @param fWeightTo        重量结束值，如果为0不限制。
     *  @param fLengthFrom      长度起始值，如果为0不限制。
     *  @param fLengthTo        长度结束值，如果为0不限制。
     *  @param fWidthFrom       宽度起始值，如果为0不限制。
     *  @param fWidthTo         宽度结束值，如果为0不限制。
     *  @param fHighFrom        高度起始值，如果为0不限制。
     *  @param fHighTo          高度结束值，如果为0不限制。
     *  @param fPriceFrom       单价起始值，如果为0不限制。
     *  @param fPriceTo         单价结束值，如果为0不限制。
     *  @param strUnit          单位。
     *  @param nUnitFindType    单位查找方式。
     *  @param lStartTimeFrom   开始时间起始值，如果为小于等于0不限制。
     *  @param lStartTimeTo     开始时间结束值，如果为小于等于0不限制。
     *  @param lEndTimeFrom     结束时间起始值，如果为小于等于0不限制。
     *  @param lEndTimeTo       结束时间结束值，如果为小于等于0不限制。
     *  @param nStatus          产品状态，如果为-1表示查询全部。
     *  @param nFindType        查找条件之间是否为“与”关系，FIND_TYPE_AND表示是。
     *  @param mapBaseCondition 动态属性条件。
     *  @param mapParameter     参数值。
     *  @param sbufSQL          SQL字符串。
     *  @param bAddAnd          是否应加入And。
     *  @param bProp            是否有动态属性条件。
     *  @param bDownUser        是否含有下级用户查找。
     *  @param strTableName     表别名。
     *  @param arrayParameterIndex 参数索引。
     *  @param arrayReturnAddAnd 是否应加入And。
     *  @return 是否需要查询。
     */
    private boolean genBaseExtSQL(long[] arrayUserID, long[] arrayDownUser, String strDownName,
                                  int nDownLevel, long lGenTimeFrom, long lGenTimeTo, long lModTimeFrom,
                                  long lModTimeTo, String strName1, CompareType nName1FindType,
                                  String strName2, CompareType nName2FindType,
                                  String strNote1, CompareType nNote1FindType,
                                  String strNote2, CompareType nNote2FindType,
                                  String strNote3, CompareType nNote3FindType,
                                  float fWeightFrom, float fWeightTo, float fLengthFrom, float fLengthTo,
                                  float fWidthFrom, float fWidthTo, float fHighFrom, float fHighTo,
                                  float fPriceFrom, float fPriceTo, String strUnit,
                                  CompareType nUnitFindType, long lStartTimeFrom, long lStartTimeTo,
                                  long lEndTimeFrom, long lEndTimeTo, int nStatus, FindType nFindType,
                                  LinkedHashMap mapBaseCondition, LongHashMap mapParameter,
                                  StringBuffer sbufSQL, boolean bAddAnd, boolean bProp, boolean bDownUser,
                                  String strTableName, long[] arrayParameterIndex, boolean[] arrayReturnAddAnd) {
        // Writes one condition per limited field, in a fixed order: users, creation time,
        // modification time, names, notes, weight, length, width, height, price, unit, start time,
        // end time, status, and finally appendExtQuerySQL. Each condition is preceded by " AND" or
        // " OR" once something is written, or by " AND (" for the first one when bProp.
        long nParameterIndex = arrayParameterIndex[0];
        boolean bQuery = false;

        // 用户
        if (((arrayUserID != null) && (arrayUserID.length > 0)) || bDownUser) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // A single user with no descendants becomes YHH=n. Otherwise an IN list holds the user
            // numbers followed by the descendant numbers: users {3,4} and descendants {9} give YHH
            // IN (3,4,9). The numbers are written into the SQL as text, not bound.
            if ((arrayUserID != null) && (arrayUserID.length == 1) && !bDownUser) {
                sbufSQL.append(' ').append(strTableName).append("YHH=").append(arrayUserID[0]);
            } else {
                sbufSQL.append(' ').append(strTableName).append("YHH IN (");

                int i = 0;

                if ((arrayUserID != null) && (arrayUserID.length > 0)) {
                    for (; i < arrayUserID.length; i++) {
                        if (i != 0) {
                            sbufSQL.append(',');
                        }

                        sbufSQL.append(arrayUserID[i]);
                    }
                }

                if (bDownUser) {
                    for (int n = 0; n < arrayDownUser.length; n++) {
                        // i is non-zero only when user numbers were written, so the first
                        // descendant gets a leading comma only then. With no users, descendants
                        // {9} give YHH IN (9).
                        if ((i != 0) || (n != 0)) {
                            sbufSQL.append(',');
                        }

                        sbufSQL.append(arrayDownUser[n]);
                    }
                }

                sbufSQL.append(')');
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 创建时间
        if ((lGenTimeFrom > 0) || (lGenTimeTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                // Both bounds are exclusive. The dates are java.util.Date objects built from
                // millisecond values and bound by index. Example: from 1000 and to 2000 give CSSJ
                // > ? AND CSSJ < ?, bound to Date(1000) and Date(2000).
                if ((lGenTimeFrom > 0) && (lGenTimeTo > 0)) {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ > ? AND ").
                            append(strTableName).append("CSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeTo));
                } else if (lGenTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ > ?");
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeTo));
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((lGenTimeFrom > 0) && (lGenTimeTo > 0)) {
                    // In OR mode the two-sided range is put in parentheses, so its inner AND is
                    // not torn apart by the neighbouring ORs.
                    sbufSQL.append(" (").append(strTableName).append("CSSJ > ? AND ").append(strTableName).append("CSSJ < ?)");
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeTo));
                } else if (lGenTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ > ?");
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lGenTimeTo));
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 修改时间
        if ((lModTimeFrom > 0) || (lModTimeTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                // Same pattern as the creation time, applied to XGSJ: exclusive bounds and Date
                // parameters bound in the order from, to.
                if ((lModTimeFrom > 0) && (lModTimeTo > 0)) {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ > ? AND ").
                            append(strTableName).append("XGSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lModTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lModTimeTo));
                } else if (lModTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ > ?");
                    mapParameter.put(++nParameterIndex, new Date(lModTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lModTimeTo));
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((lModTimeFrom > 0) && (lModTimeTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("XGSJ > ? AND ").append(strTableName).
                            append("XGSJ < ?)");
                    mapParameter.put(++nParameterIndex, new Date(lModTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lModTimeTo));
                } else if (lModTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append(
                            "XGSJ > ?");
                    mapParameter.put(++nParameterIndex, new Date(lModTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append(
                            "XGSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lModTimeTo));
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品名称1
        if ((strName1 != null) && (strName1.length() > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // Only EQU, LEFT_EQU, RIGHT_EQU, GRT and LES have their own forms. Every other compare
            // type, MIDDLE_EQU included, falls to the default contains match: "pen" binds "%pen%".
            switch (nName1FindType) {
                case COMPARE_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM1=?");
                    mapParameter.put(++nParameterIndex, strName1);

                    break;

                case COMPARE_LEFT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM1 like ?");
                    mapParameter.put(++nParameterIndex, strName1 + "%");

                    break;

                case COMPARE_RIGHT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM1 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strName1);

                    break;

                case COMPARE_GRT:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM1>?");
                    mapParameter.put(++nParameterIndex, strName1);

                    break;

                case COMPARE_LES:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM1<?");
                    mapParameter.put(++nParameterIndex, strName1);

                    break;

                default:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM1 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strName1 + "%");

                    break;
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品名称2
        if ((strName2 != null) && (strName2.length() > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // Same matching rules as name 1, applied to CPM2 with its own compare type.
            switch (nName2FindType) {
                case COMPARE_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM2=?");
                    mapParameter.put(++nParameterIndex, strName2);

                    break;

                case COMPARE_LEFT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM2 like ?");
                    mapParameter.put(++nParameterIndex, strName2 + "%");

                    break;

                case COMPARE_RIGHT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM2 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strName2);

                    break;

                case COMPARE_GRT:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM2>?");
                    mapParameter.put(++nParameterIndex, strName2);

                    break;

                case COMPARE_LES:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM2<?");
                    mapParameter.put(++nParameterIndex, strName2);

                    break;

                default:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPM2 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strName2 + "%");

                    break;
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品说明1
        if ((strNote1 != null) && (strNote1.length() > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // Same matching rules as the names, applied to CPSM1; unknown compare types become a
            // contains match.
            switch (nNote1FindType) {
                case COMPARE_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM1=?");
                    mapParameter.put(++nParameterIndex, strNote1);

                    break;

                case COMPARE_LEFT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM1 like ?");
                    mapParameter.put(++nParameterIndex, strNote1 + "%");

                    break;

                case COMPARE_RIGHT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM1 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strNote1);

                    break;

                case COMPARE_GRT:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM1>?");
                    mapParameter.put(++nParameterIndex, strNote1);

                    break;

                case COMPARE_LES:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM1<?");
                    mapParameter.put(++nParameterIndex, strNote1);

                    break;

                default:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM1 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strNote1 + "%");

                    break;
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品说明2
        if ((strNote2 != null) && (strNote2.length() > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // Same matching rules, applied to CPSM2.
            switch (nNote2FindType) {
                case COMPARE_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM2=?");
                    mapParameter.put(++nParameterIndex, strNote2);

                    break;

                case COMPARE_LEFT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM2 like ?");
                    mapParameter.put(++nParameterIndex, strNote2 + "%");

                    break;

                case COMPARE_RIGHT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM2 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strNote2);

                    break;

                case COMPARE_GRT:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM2>?");
                    mapParameter.put(++nParameterIndex, strNote2);

                    break;

                case COMPARE_LES:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM2<?");
                    mapParameter.put(++nParameterIndex, strNote2);

                    break;

                default:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM2 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strNote2 + "%");

                    break;
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品说明3
        if ((strNote3 != null) && (strNote3.length() > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // Same matching rules, applied to CPSM3.
            switch (nNote3FindType) {
                case COMPARE_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM3=?");
                    mapParameter.put(++nParameterIndex, strNote3);

                    break;

                case COMPARE_LEFT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM3 like ?");
                    mapParameter.put(++nParameterIndex, strNote3 + "%");

                    break;

                case COMPARE_RIGHT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM3 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strNote3);

                    break;

                case COMPARE_GRT:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM3>?");
                    mapParameter.put(++nParameterIndex, strNote3);

                    break;

                case COMPARE_LES:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM3<?");
                    mapParameter.put(++nParameterIndex, strNote3);

                    break;

                default:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPSM3 like ?");
                    mapParameter.put(++nParameterIndex, "%" + strNote3 + "%");

                    break;
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品重量
        if ((fWeightFrom > 0) || (fWeightTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fWeightFrom > 0) && (fWeightTo > 0)) {
                    // The size and price bounds are written as float literals, not parameters. 2.5
                    // writes CPZL > 2.5, and a value of 10^7 or more is written in E notation such
                    // as 1.0E7, which is how StringBuffer.append(float) prints it.
                    sbufSQL.append(' ').append(strTableName).append("CPZL > ").
                            append(fWeightFrom).append(" AND ").append(strTableName).append("CPZL < ").
                            append(fWeightTo);
                } else if (fWeightFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPZL > ").
                            append(fWeightFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPZL < ").append(fWeightTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fWeightFrom > 0) && (fWeightTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("CPZL > ").append(fWeightFrom).append(" AND ").
                            append(strTableName).append("CPZL < ").append(fWeightTo).append(')');
                } else if (fWeightFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPZL > ").
                            append(fWeightFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPZL < ").
                            append(fWeightTo);
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品长度
        if ((fLengthFrom > 0) || (fLengthTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fLengthFrom > 0) && (fLengthTo > 0)) {
                    // Same exclusive-range pattern as the weight, applied to CPCD, with the
                    // literals written into the SQL.
                    sbufSQL.append(' ').append(strTableName).append("CPCD > ").
                            append(fLengthFrom).append(" AND ").append(strTableName).append("CPCD < ").
                            append(fLengthTo);
                } else if (fLengthFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPCD > ").
                            append(fLengthFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPCD < ").
                            append(fLengthTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fLengthFrom > 0) && (fLengthTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("CPCD > ").append(fLengthFrom).
                            append(" AND ").append(strTableName).append("CPCD < ").
                            append(fLengthTo).append(')');
                } else if (fLengthFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPCD > ").
                            append(fLengthFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPCD < ").
                            append(fLengthTo);
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品宽度
        if ((fWidthFrom > 0) || (fWidthTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fWidthFrom > 0) && (fWidthTo > 0)) {
                    // Same exclusive-range pattern, applied to CPKD.
                    sbufSQL.append(' ').append(strTableName).append("CPKD > ").
                            append(fWidthFrom).append(" AND ").append(strTableName).append("CPKD < ").
                            append(fWidthTo);
                } else if (fWidthFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPKD > ").
                            append(fWidthFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPKD < ").
                            append(fWidthTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fWidthFrom > 0) && (fWidthTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("CPKD > ").append(fWidthFrom).append(" AND ").
                            append(strTableName).append("CPKD < ").append(fWidthTo).append(')');
                } else if (fWidthFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPKD > ").append(fWidthFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPKD < ").append(fWidthTo);
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品高度
        if ((fHighFrom > 0) || (fHighTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fHighFrom > 0) && (fHighTo > 0)) {
                    // Same exclusive-range pattern, applied to CPGD.
                    sbufSQL.append(' ').append(strTableName).append("CPGD > ").
                            append(fHighFrom).append(" AND ").append(strTableName).append("CPGD < ").
                            append(fHighTo);
                } else if (fHighFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPGD > ").
                            append(fHighFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPGD < ").
                            append(fHighTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fHighFrom > 0) && (fHighTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("CPGD > ").append(fHighFrom).append(" AND ").
                            append(strTableName).append("CPGD < ").append(fHighTo).append(')');
                } else if (fHighFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPGD > ").append(fHighFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPGD < ").append(fHighTo);
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品单价
        if ((fPriceFrom > 0) || (fPriceTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fPriceFrom > 0) && (fPriceTo > 0)) {
                    // Same exclusive-range pattern, applied to CPDJ; a price of 0 or less on both
                    // ends adds no condition.
                    sbufSQL.append(' ').append(strTableName).append("CPDJ > ").
                            append(fPriceFrom).append(" AND ").append(strTableName).append("CPDJ < ").
                            append(fPriceTo);
                } else if (fPriceFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPDJ > ").
                            append(fPriceFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPDJ < ").
                            append(fPriceTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((fPriceFrom > 0) && (fPriceTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("CPDJ > ").append(fPriceFrom).
                            append(" AND ").append(strTableName).append("CPDJ < ").
                            append(fPriceTo).append(')');
                } else if (fPriceFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CPDJ > ").
                            append(fPriceFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CPDJ < ").
                            append(fPriceTo);
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 产品单位
        if ((strUnit != null) && (strUnit.length() > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // The unit uses the same compare-type mapping as the names, with a contains match as
            // the default.
            switch (nUnitFindType) {
                case COMPARE_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPDW=?");
                    mapParameter.put(++nParameterIndex, strUnit);

                    break;

                case COMPARE_LEFT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPDW like ?");
                    mapParameter.put(++nParameterIndex, strUnit + "%");

                    break;

                case COMPARE_RIGHT_EQU:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPDW like ?");
                    mapParameter.put(++nParameterIndex, "%" + strUnit);

                    break;

                case COMPARE_GRT:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPDW>?");
                    mapParameter.put(++nParameterIndex, strUnit);

                    break;

                case COMPARE_LES:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPDW<?");
                    mapParameter.put(++nParameterIndex, strUnit);

                    break;

                default:
                    sbufSQL.append(' ').append(strTableName).append(
                            "CPDW like ?");
                    mapParameter.put(++nParameterIndex, "%" + strUnit + "%");

                    break;
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 开始时间
        if ((lStartTimeFrom > 0) || (lStartTimeTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((lStartTimeFrom > 0) && (lStartTimeTo > 0)) {
                    // With a lower bound, rows whose KSSJ is NULL or at or before Date(0) also
                    // match; only the other rows must lie in the range. Example: from F and to T
                    // bind Date(0), Date(F), Date(T). An upper bound alone has no such allowance.
                    sbufSQL.append(" (").append(strTableName).append("KSSJ IS NULL OR ").append(strTableName).append(
                            "KSSJ <= ? OR (").append(strTableName).append("KSSJ > ? AND ").append(strTableName).append("KSSJ < ?))");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeTo));
                } else if (lStartTimeFrom > 0) {
                    sbufSQL.append(" (").append(strTableName).append("KSSJ IS NULL OR ").append(strTableName).append(
                            "KSSJ <= ? OR ").append(strTableName).append("KSSJ > ?)");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("KSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeTo));
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((lStartTimeFrom > 0) && (lStartTimeTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("KSSJ IS NULL OR ").append(strTableName).append(
                            "KSSJ <= ? OR (").append(strTableName).append("KSSJ > ? AND ").append(strTableName).append("KSSJ < ?))");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeTo));
                } else if (lStartTimeFrom > 0) {
                    sbufSQL.append(" (").append(strTableName).append("KSSJ IS NULL OR ").append(strTableName).append(
                            "KSSJ <= ? OR ").append(strTableName).append("KSSJ > ?)");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("KSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lStartTimeTo));
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 结束时间
        if ((lEndTimeFrom > 0) || (lEndTimeTo > 0)) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((lEndTimeFrom > 0) && (lEndTimeTo > 0)) {
                    // Same rule for JSSJ: NULL values and values at or before Date(0) pass
                    // whenever a lower bound is given.
                    sbufSQL.append(" (").append(strTableName).append("JSSJ IS NULL OR ").append(strTableName).append(
                            "JSSJ <= ? OR (").append(strTableName).append("JSSJ > ? AND ").append(strTableName).append("JSSJ < ?))");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeTo));
                } else if (lEndTimeFrom > 0) {
                    sbufSQL.append(" (").append(strTableName).append("JSSJ IS NULL OR ").append(strTableName).append(
                            "JSSJ <= ? OR ").append(strTableName).append("JSSJ > ?)");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("JSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeTo));
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }

                if ((lEndTimeFrom > 0) && (lEndTimeTo > 0)) {
                    sbufSQL.append(" (").append(strTableName).append("JSSJ IS NULL OR ").append(strTableName).append(
                            "JSSJ <= ? OR (").append(strTableName).append("JSSJ > ? AND ").append(strTableName).append("JSSJ < ?))");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeFrom));
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeTo));
                } else if (lEndTimeFrom > 0) {
                    sbufSQL.append(" (").append(strTableName).append("JSSJ IS NULL OR ").append(strTableName).append(
                            "JSSJ <= ? OR ").append(strTableName).append("JSSJ > ?)");
                    mapParameter.put(++nParameterIndex, new Date(0));
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeFrom));
                } else {
                    sbufSQL.append(' ').append(strTableName).append("JSSJ < ?");
                    mapParameter.put(++nParameterIndex, new Date(lEndTimeTo));
                }
            }

            bAddAnd = true;
            bQuery = true;
        }

        // 当前状态
        if (nStatus >= 0) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bProp) {
                    sbufSQL.append(" AND (");
                }
            }

            // Status is written as a literal integer. Any negative value means no status filter,
            // while 0 is a real filter.
            sbufSQL.append(' ').append(strTableName).append("ZT = ").append(nStatus);

            bAddAnd = true;
            bQuery = true;
        }

        // 动态属性
        boolean[] arrayNeedAddAnd;

        // A local flag array is used only when the caller gave none or an empty one; otherwise the
        // caller's array is passed through and filled directly by appendExtQuerySQL.
        if ((arrayReturnAddAnd == null) || (arrayReturnAddAnd.length == 0)) {
            arrayNeedAddAnd = new boolean[1];
        } else {
            arrayNeedAddAnd = null;
        }

        // The count is stored before the call, so the placeholders of the base conditions continue
        // the numbering after the fields above.
        arrayParameterIndex[0] = nParameterIndex;

        if (appendExtQuerySQL(sbufSQL, mapBaseCondition, mapParameter,
                bAddAnd, bProp, strTableName, arrayParameterIndex,
                ((arrayNeedAddAnd == null) ? arrayReturnAddAnd : arrayNeedAddAnd))) {
            bQuery = true;
        }

        if (arrayNeedAddAnd != null) {
            bAddAnd = arrayNeedAddAnd[0];

            if ((arrayReturnAddAnd != null) && (arrayReturnAddAnd.length > 0)) {
                arrayReturnAddAnd[0] = bAddAnd;
            }
        }

        return bQuery;
    }

    /**
     * 将IN条件值拆分为参数值列表。
     * @param objValue 条件值，数组或以逗号分隔的字符串，字符串项可用单引号括起。
     * @return 参数值列表。
     */
    private static Object[] splitInValues(Object objValue) {
        // Arrays are returned as given. Strings are split on commas, and each item is trimmed.
        // Example: "1, 'x', y" gives [BigDecimal 1, "x", "y"].
        if (objValue instanceof Object[]) {
            return (Object[]) objValue;
        }

        String[] arrayItem = objValue.toString().split(",");
        Object[] arrayValue = new Object[arrayItem.length];

        for (int i = 0; i < arrayItem.length; i++) {
            String strItem = arrayItem[i].trim();

            if ((strItem.length() >= 2) && (strItem.charAt(0) == '\'') &&
                    (strItem.charAt(strItem.length() - 1) == '\'')) {
                // Quoted items stay text: the outer quotes are removed and doubled quotes are
                // undone, so 'it''s' becomes it's. A quoted item that contains a comma is split
                // first, and its halves are then no longer quoted.
                arrayValue[i] = strItem.substring(1, strItem.length() - 1).replace("''", "'");
            } else {
                arrayValue[i] = toCompareValue(strItem);
            }
        }

        return arrayValue;
    }

    /**
     * 获得比较参数值，数值按数值比较，其余按字符串比较。
     * @param objValue 比较值。
     * @return 参数值。
     */
    private static Object toCompareValue(Object objValue) {
        try {
            // The text is trimmed before parsing: " 12.50 " becomes 12.50 and "1e3" becomes 1E+3.
            // Anything that does not parse, including "12abc" and an empty string, falls back to
            // the untrimmed toString() text.
            return new BigDecimal(objValue.toString().trim());
        } catch (NumberFormatException e) {
            return objValue.toString();
        }
    }

    /**
     * 添加以逗号分隔的参数占位符。
     * @param sbufSQL SQL字符串。
     * @param nCount 参数个数。
     */
    private static void appendPlaceholders(StringBuffer sbufSQL, int nCount) {
        // Example: nCount 3 appends ?,?,? and nCount 0 appends nothing.
        for (int i = 0; i < nCount; i++) {
            if (i > 0) {
                sbufSQL.append(',');
            }

            sbufSQL.append('?');
        }
    }

    /** 
     *  获得全部产品对象列表。
     *  @return 返回产品对象列表，如果查找失败返回null。
     */
    public Data[] products() {
        long[] IDs = productIDs();

        // A null ID array means the lookup failed and passes through as null; an empty array gives
        // an empty result.
        if (IDs == null) {
            return null;
        }

        Data[] objs = new Data[IDs.length];

        for (int i = 0; i < objs.length; i++) {
            // One get call per ID; an ID that fails to load leaves null at its index.
            objs[i] = get(IDs[i]);
        }

        return objs;
    }

    /** 
     *  获得全部产品对象列表，并对列表按某种关键字排序。
     * @param sort      排序字段，允许名称（名称在上面定义），
     *                   名称和字段号的任意组合，字段号从1开始。例：1;_name。
     * @param sortdesc  是否递减排序。
     * @return 返回产品对象列表，如果查找失败返回null。
     */
    public Data[] products(String sort, boolean sortdesc) {
        long[] IDs = productIDs();

        if (IDs == null) {
            return null;
        }

        Data[] objs = new Data[IDs.length];

        for (int i = 0; i < objs.length; i++) {
            objs[i] = get(IDs[i]);
        }

        if ((sort != null) && (sort.length() > 0)) {
            // Sorting happens after every object is loaded. Arrays.sort on objects is stable, so
            // entries that compare equal keep their order of loading.
            Arrays.sort(objs, new DataComparator(sort, sortdesc));
        }

        return objs;
    }

    /** 
     *  获得特定用户下的产品对象列表。
     *  @param userID 用户号。
     *  @return 返回产品对象列表，如果查找失败返回null。
     */
    public Data[] products(long userID) {
        // productIDs(long) returns null for a non-positive user number, so this method returns
        // null for that case as well.
        long[] IDs = productIDs(userID);

        if (IDs == null) {
            return null;
        }

        Data[] objs = new Data[IDs.length];

        for (int i = 0; i < objs.length; i++) {
            objs[i] = get(IDs[i]);
        }

        return objs;
    }

    /** 
     *  获得特定用户和类别下的产品对象列表。
     *  @param userID 用户号。
     *  @param catalogID 类别号。
     *  @return 返回产品对象列表，如果查找失败返回null。
     */
    public Data[] products(long userID, long catalogID) {
        // With catalogID 0 or less, the list is the user's products that have no category.
        long[] arrayID = productIDs(userID, catalogID);

        if (arrayID == null) {
            return null;
        }

        Data[] objs = new Data[arrayID.length];

        for (int i = 0; i < objs.length; i++) {
            objs[i] = get(arrayID[i]);
        }

        return objs;
    }

    /** 
     *  从数据库获得特定产品类别名称匹配的产品列表。
     *  @param catalogID 产品类别号。
     *  @param nameMatches 产品名称匹配串。
     *  @return 产品列表。
     */
    public Data[] products(long catalogID, String nameMatches) {
        // A non-positive catalog gives null through productIDs(long, String).
        long[] IDs = productIDs(catalogID, nameMatches);

        if (IDs == null) {
            return null;
        }

        Data[] objs = new Data[IDs.length];

        for (int i = 0; i < objs.length; i++) {
            objs[i] = get(IDs[i]);
        }

        return objs;
    }

    /**
     * 获得特定用户下的全部产品对象列表，并对列表按某种关键字排序。
     * @param userID    用户号。
     * @param sort      排序字段，允许名称（名称在上面定义），
     *                   名称和字段号的任意组合，字段号从1开始。例：1;_name。
     * @param sortdesc  是否递减排序。
     * @return 返回产品对象列表，如果查找失败返回null。
     */
    public Data[] products(long userID, String sort, boolean sortdesc) {
        // Same loading as products(long), followed by an optional stable sort when sort is
        // non-empty.
        long[] IDs = productIDs(userID);

        if (IDs == null) {
            return null;
        }

        Data[] objs = new Data[IDs.length];

        for (int i = 0; i < objs.length; i++) {
            objs[i] = get(IDs[i]);
        }

        if ((sort != null) && (sort.length() > 0)) {
            Arrays.sort(objs, new DataComparator(sort, sortdesc));
        }

        return objs;
    }

    /**
     * 获得满足查询条件的分页后的产品对象数组。
     *  @param userID           用户号，如果为null表示全部用户。
     *  @param upUserID         上级用户号，为小于等于0无效。
     *  @param downName         下级用户名称，为空无效。
     *  @param downLevel        下级用户查找层数。
     *  @param genTimeFrom      创建时间起始值，如果为小于等于0不限制。
     *  @param genTimeTo        创建时间结束值，如果为小于等于0不限制。
     *  @param modTimeFrom      修改时间起始值，如果为小于等于0不限制。
     *  @param modTimeTo        修改时间结束值，如果为小于等于0不限制。
     *  @param name1            产品名称1，如果为null不限制。
     *  @param name1FindType    产品名称1查找方式。
     *  @param name2            产品名称2，如果为null不限制。
     *  @param name2FindType    产品名称2查找方式。
     *  @param note1            产品说明1，如果为null不限制。
     *  @param note1FindType    产品说明1查找方式。
     *  @param note2            产品说明2，如果为null不限制。
     *  @param note2FindType    产品说明2查找方式。
     *  @param note3            产品说明3，如果为null不限制。
     *  @param note3FindType    产品说明3查找方式。
     *  @param weightFrom       重量起始值，如果为0不限制。
     *  @param weightTo         重量结束值，如果为0不限制。
     *  @param lengthFrom       长度起始值，如果为0不限制。
     *  @param lengthTo         长度结束值，如果为0不限制。
     *  @param widthFrom        宽度起始值，如果为0不限制。
     *  @param widthTo          宽度结束值，如果为0不限制。
     *  @param highFrom         高度起始值，如果为0不限制。
     *  @param highTo           高度结束值，如果为0不限制。
     *  @param priceFrom        单价起始值，如果为0不限制。
     *  @param priceTo          单价结束值，如果为0不限制。
     *  @param unit             单位。
     *  @param unitFindType     单位查找方式。
     *  @param startTimeFrom    开始时间起始值，如果为小于等于0不限制。
     *  @param startTimeTo      开始时间结束值，如果为小于等于0不限制。
     *  @param endTimeFrom      结束时间起始值，如果为小于等于0不限制。
     *  @param endTimeTo        结束时间结束值，如果为小于等于0不限制。
     *  @param status           产品状态，如果为-1表示查询全部。
     *  @param propCondition    动态属性查找条件项，里面的项为FindProperty类型，可以为空。
     * @param range     每页大小，小于等于0表示不分页。
     * @param startPage 第一页页号。
     * @param sort      排序字段，允许名称（名称在上面定义），名称和字段号的任意组合，字段号从1开始。例：1;_name。
     * @param sortdesc  是否递减排序。
     * @param result    返回结果集。
     * @param findType  查找条件之间是否为“与”关系，FIND_TYPE_AND表示是。
     * @return 产品对象数组。
     */
    public Data[] products(
            long[] userID, long upUserID, String downName, int downLevel,
            long genTimeFrom, long genTimeTo, long modTimeFrom, long modTimeTo,
            String name1, CompareType name1FindType, String name2, CompareType name2FindType,
            String note1, CompareType note1FindType, String note2, CompareType note2FindType,
            String note3, CompareType note3FindType, float weightFrom, float weightTo,
            float lengthFrom, float lengthTo, float widthFrom, float widthTo,
            float highFrom, float highTo, float priceFrom, float priceTo,
            String unit, CompareType unitFindType, long startTimeFrom, long startTimeTo,
            long endTimeFrom, long endTimeTo, int status,
            LinkedList propCondition, int range, int startPage,
            String sort, boolean sortdesc, long[] result, FindType findType) {
        // propCondition is handed on, so productIDs removes invalid conditions from the caller's
        // list.
        long[] IDs = productIDs(userID, upUserID, downName, downLevel,
                genTimeFrom, genTimeTo, modTimeFrom, modTimeTo, name1, name1FindType, name2, name2FindType,
                note1, note1FindType, note2, note2FindType, note3, note3FindType, weightFrom,
                weightTo, lengthFrom, lengthTo, widthFrom, widthTo, highFrom, highTo, priceFrom,
                priceTo, unit, unitFindType, startTimeFrom, startTimeTo, endTimeFrom, endTimeTo,
                status, propCondition, findType);

        if (IDs == null) {
            // Failure writes 0 to result[0] and returns an empty array instead of null, so callers
            // cannot tell a failure from no matches except through getErrorMessage.
            if ((result != null) && (result.length > 0)) {
                result[0] = 0;
            }

            return new Data[0];
        }

        if ((result != null) && (result.length > 0)) {
            // result[0] receives the total before paging, so a caller can compute the page count
            // from it.
            result[0] = IDs.length;
        }

        Data[] objs = new Data[IDs.length];

        for (int i = 0; i < objs.length; i++) {
            // Every match is loaded and sorted before paging, so the chosen page reflects the
            // sorted order of the full list, at the cost of loading every ID.
            objs[i] = get(IDs[i]);
        }

        if ((sort != null) && (sort.length() > 0)) {
            Arrays.sort(objs, new DataComparator(sort, sortdesc));
        }

        int i;

        // Paging applies only when range is positive and smaller than the total, and pages are
        // numbered from 1. Example: 25 results, range 10 and startPage 3 give i = 20 and a page of
        // 5; startPage 4 gives i = 30 >= 25 and an empty array.
        if ((range > 0) && (range < objs.length)) {
            i = (startPage - 1) * range;

            if (i >= objs.length) {
                return new Data[0];
            }

            Data[] objResult;

            if (range < (objs.length - i)) {
                objResult = new Data[range];
            } else {
                objResult = new Data[objs.length - i];
            }

            for (int n = 0; n < objResult.length; n++) {
                objResult[n] = objs[i + n];
            }

            return objResult;
        } else {
            return objs;
        }
    }

    /**
     * 获得大小，固定返回1。
     * @return 记录数。
     */
    public int getSize() {
        int nSize = 1;

        return nSize;
    }

    /**
     *  返回ID，固定返回-1。
     * @return  数据对象ID号。
     */
    public long getID() {
        return -1;
    }

    /** 
     *  取得键名称。
     *  @return 返回键名称。
     */
    public String[] getKeys() {
        return null;
    }

    /**
     * 主函数，测试用。
     * @param args  参数列表。
     */
    public static void main(String[] args) {
        // Test driver: obtains the manager for the named provider from ModelFactory and runs one
        // property search with every base limit set to -1, null or COMPARE_EQU, so only the
        // property condition applies. It then logs the elapsed time and exits with status 1.
        DataMgr objMgr = ModelFactory.getDataMgr("ddxdnetProvider");

        LinkedList lstPropCondition = new LinkedList();

        long lStartTime = System.currentTimeMillis();
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        Statement objStmt = null;
        ResultSet objRs = null;

        // One EQU condition on property @extstr1 with no max value. Being a single condition, it
        // takes the single-query path.
        lstPropCondition.add(new FindProperty("@extstr1", "研发中心", null, CompareType.COMPARE_EQU));

        long[] arrayID = ((DbDataMgr) objMgr).productIDs((long[])null, -1, null, -1,
                                       -1, -1, -1, -1, null, CompareType.COMPARE_EQU,
                                       null, CompareType.COMPARE_EQU, null, CompareType.COMPARE_EQU,
                                       null, CompareType.COMPARE_EQU, null, CompareType.COMPARE_EQU, -1F, -1F, -1F, -1F,
                                       -1F, -1F, -1F, -1F, -1F, -1F, null,
                                       CompareType.COMPARE_EQU, -1, -1, -1, -1,
                                       -1, lstPropCondition, FindType.FIND_TYPE_AND);

        log.debug("查询时间：" + StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));

        System.exit(1);

        try {
            objCon = ConnectionManager.getConnection(objMgr.getProviderName());

            objStmt = objCon.createStatement();
            objPstmt = objCon.prepareStatement(
                    "UPDATE CPK SET ZFC1=? WHERE ZFC1 is null AND CPH=?");

            objRs = objStmt.executeQuery(
                    "SELECT CPH,CSZ FROM CPCSK WHERE CSM='unit_work_name'");

            while (objRs.next()) {
                objPstmt.setString(1, objRs.getString(2));
                objPstmt.setLong(2, objRs.getLong(1));

                if (objPstmt.executeUpdate() <= 0) {
                    log.error(
                            "更新ID为" + objRs.getLong(1) + "的数据失败：" + objRs.getString(2));
                } else {
                    log.error("更新ID为" + objRs.getLong(1));
                }
            }
        } catch (SQLException eSQL) {
            log.error("数据库异常。", eSQL);
        } finally {
            ConnectionManager.close(null, objStmt, objRs);
            ConnectionManager.close(objCon, objPstmt, null);
        }

        lStartTime = System.currentTimeMillis();

        for (int n = 0; n < arrayID.length; n++) {
        }

        log.debug("加载时间：" +
                StringUtils.timeToStr((System.currentTimeMillis() - lStartTime) / arrayID.length));

        lStartTime = System.currentTimeMillis();

        for (int n = 0; n < arrayID.length; n++) {
        }

        log.debug("第二次加载总时间：" +
                StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));

        System.exit(0);
    }

    public Data create(String strName, Object objUserID, Map mapProp) {
        return null;
    }

    public Data create(String strName, Object objUserID, Map mapProp, int nStatus) {
        return null;
    }

    public Data create(String strName, Object objUserID, Object objCatalogID, Map mapProp) {
        return null;
    }

    public Data create(String strName, Object objUserID, Object objCatalogID, Map mapProp, int nStatus) {
        return null;
    }

    /**
     * 在数据库中获得该数据对象。
     *
     * @param objID 数据ID（Long或String）。
     * @return 数据对象，失败返回null。
     */
    @Override
    public /* @Null */ Data getFromDB(Object objID) {
        // Long and String IDs both go through get(long), so a non-numeric String throws
        // NumberFormatException and other types are logged and give null. Like get, the result is
        // not wrapped in a DataProxy.
        if (objID instanceof Long) {
            return get(((Long) objID).longValue());
        } else if (objID instanceof String) {
            return get(Long.parseLong(objID.toString()));
        } else {
            log.error("未实现");

            return null;
        }
    }
    
    /** 
     *  取得Data的代理对象。
     * @param dbObject Data。
     * @return 代理对象。
     */
    @Override
    public Data getProxy(Data dbObject) {
        // Each call wraps the object in a new DataProxy tied to this manager; repeated calls with
        // the same object give distinct proxies.
        return new DataProxy(dbObject, this);
    }

    /**
     * 查找，固定返回0。
     */
    public long find(Object objUserID, int nStatus, Object objCatalogID, FindProperty propCondition, int nFindType) {
        return 0;
    }
}
