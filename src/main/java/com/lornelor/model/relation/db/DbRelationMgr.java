/*
 * Stores and finds orders kept in three tables: the DDK main table, the DDCSK property table and
 * the DDCPK order-product table. It plugs into DbObjectMgr through the table-name and key hooks it
 * overrides. Order creation and single loads go through DbRelation constructors and their isLoad()
 * flag, and any failure becomes a null return plus setErrorMessage. The finder methods build SQL
 * on a connection from ConnectionManager and return arrays of DDH order numbers; the orders and
 * findOrders wrappers turn those numbers into Relation objects through get(), then may sort them
 * with RelationComparator and cut out one page. The fourteen-argument orderIDs rewrites the
 * caller's condition list, then either runs one joined query or runs base, property and product
 * queries in turn and merges their ID lists.
 */
package com.lornelor.model.relation.db;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.DbObjectMgr;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.relation.RelationComparator;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.relation.RelationProxy;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.DbCoreUser;
import com.lornelor.model.user.db.DbUser;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库关系管理器
 */
public class DbRelationMgr extends DbObjectMgr<Relation> implements RelationMgr, Serializable {

    public static final long serialVersionUID = 1L;

    /** 类日志对象 */
    private static Logger log = LoggerFactory.getLogger(DbRelationMgr.class);

    /**
     * One static lock object shared by every DbRelationMgr instance. getSyncObject returns this
     * same array, so any code that synchronizes on what it returns is serialized across all
     * managers of this type in the JVM, not per instance.
     */
    private static byte[] g_objSync = new byte[0];

    private HashMap m_mapFieldMaxNum = new HashMap();

    /** 产品号字段名 */
    public static final String FIELD_NAME_DATAID = "CPH";

    /**
     * Fixed SQL for the ID finders. These strings name DDK, DDH, YHH, DDCPK and CPH literally
     * instead of going through getTableNameMain() and the other hooks, so renaming a table or key
     * means editing these strings too. DISTINCT keeps an order number once even when several of
     * its DDCPK rows match the product.
     */
    private static final String LOAD_ALL_DDH = "SELECT DDH FROM DDK";
    private static final String LOAD_DDH_BY_YHH = "SELECT DDH FROM DDK WHERE YHH=?";
    private static final String LOAD_DDH_BY_CPH = "SELECT DISTINCT DDH FROM DDCPK WHERE CPH=?";

    /**
     * Statements that remove one order table by table: property rows in DDCSK, product rows in
     * DDCPK, then the DDK main row. deleteOrder runs them in that order on one transaction
     * connection.
     */
    private static final String DELETE_DDCSK = "DELETE FROM DDCSK WHERE DDH=?";
    private static final String DELETE_DDCPK = "DELETE FROM DDCPK WHERE DDH=?";
    /**
     * Removes the DDCPK rows of every order a user owns by finding the order numbers through
     * DDK.YHH. It can only match while that user's DDK rows still exist, so it has to run before
     * they are deleted.
     */
    private static final String DELETE_DDCPK_BY_USER = "DELETE FROM DDCPK WHERE DDH IN (SELECT DDH FROM DDK WHERE YHH=?)";
    private static final String DELETE_DDK = "DELETE FROM DDK WHERE DDH=?";

    /**
     * 创建关系管理器对象
     *
     * @param provider 所属提供者
     * @param objUserMgr 用户管理器
     * @param objOperUser 操作用户
     * @param nTranID 事务ID
     */
    public DbRelationMgr(MgrProvider provider, UserMgr objUserMgr, User objOperUser, int nTranID) {
        // "relation" is the name passed to DbObjectMgr for this manager. The user manager,
        // operator and transaction ID also go to the base class; the finders later call
        // getUserMgr(), getOperator() and getTransactionID() when they need a user manager.
        super(provider, "relation", objUserMgr, objOperUser, nTranID);
    }

    /**
     * 获取备份表名
     */
    @Override
    final public String[] getBackupTableName() {
        return DbRelation.BACKUP_TABLE_NAME;
    }

    /**
     * 获取备份表名的主键名
     */
    @Override
    final public String[] getBackupTableKeyName() {
        return DbRelation.BACKUP_TABLE_KEY_NAME;
    }

    /**
     * 获取同步信息的对象
     *
     * @return byte[0]同步对象
     */
    @Override
    public byte[] getSyncObject() {
        // Returns the shared static g_objSync rather than a per-instance object, so every manager
        // of this type reports the same sync object.
        return g_objSync;
    }

    /**
     * 获取主表字段
     */
    @Override
    protected final String[] getTableFieldsMain() {
        return DbRelation.TABLE_FIELDS_MAIN;
    }

    /**
     * 获取主表名称
     *
     * @return DDK
     */
    @Override
    final public String getTableNameMain() {
        // DDK is also hard-coded in the SQL constants and in the literal queries below, so this
        // value and those strings must change together.
        return "DDK";
    }

    /**
     * 获取主表主键名称
     */
    @Override
    final public String getTableKeyName() {
        // DDH is the order-number column. Every finder returns values read from it, and the fixed
        // SQL strings name it directly.
        return "DDH";
    }

    /**
     * 获取属性表名称
     *
     * @return DDCSK
     */
    @Override
    final public String getTableNameProp() {
        // In DDCSK each row pairs an order number DDH with a property name in CSM and its value in
        // CSZ. Every property search below compares against these two columns.
        return "DDCSK";
    }

    /**
     * 获取属性文本表名称
     *
     * @return DDCSWBK
     */
    @Override
    final public String getTableNamePropText() {
        return "DDCSWBK";
    }

    /**
     * 获取表的用户主键
     */
    @Override
    final protected String getTableUserKeyName() {
        // YHH links an order to its owning user. genBaseExtSQL and findDDHFromDb build their user
        // filters from this name, while LOAD_DDH_BY_YHH and DELETE_DDCPK_BY_USER spell it out
        // literally.
        return "YHH";
    }

    /**
     * 删除与用户有关的其它数据
     *
     * @param objCon 数据库连接
     * @param lUserID 用户号
     * @return 删除成功返回true，否则返回false
     * @throws java.sql.SQLException SQL异常
     */
    @Override
    protected final boolean deleteOtherByUserFromDB(Connection objCon, long lUserID)
            throws SQLException {
        // Works on a connection supplied by the caller, so the delete runs inside whatever
        // transaction that connection carries. The method never opens, commits or closes the
        // connection; it closes only the statement it prepares.
        PreparedStatement objPstmt = null;
        try {
            // 删除与用户订单有关的产品
            objPstmt = objCon.prepareStatement(DELETE_DDCPK_BY_USER);
            // Binds the user number into the subquery. A user with no orders makes the delete
            // touch zero rows, and that still counts as success.
            objPstmt.setLong(1, lUserID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            // SQL failures pass through unchanged, so the caller sees the driver's own exception.
            throw eSQL;
        } catch (Exception e) {
            log.error("删除其他数据异常。", e);
            // Any other failure is logged and wrapped with only its message, so callers need to
            // handle SQLException alone.
            throw new SQLException(e.getMessage());
        } finally {
            // The statement is closed whether or not the delete worked. The null check is needed
            // because prepareStatement may have thrown before the assignment.
            if (objPstmt != null) {
                objPstmt.close();
            }
        }
        // Returns true whenever no exception escaped; the number of rows deleted is not checked.
        return true;
    }

    /**
     * 创建默认订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param sum 订单金额
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, float sum) {
        // Each createOrder overload passes its arguments straight to the matching DbRelation
        // constructor. Whether the order was created is judged only by the object's isLoad()
        // afterwards.
        Relation objOrder = new DbRelation(this, userID, sum);
        // A failed construction leaves its reason on the DbRelation. Copying it to this manager
        // lets a caller who received null read the reason from the manager.
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建默认订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param sum 订单金额
     * @param status 状态
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, float sum, int status) {
        // Same as the two-argument form, but also passes an initial status to the constructor.
        Relation objOrder = new DbRelation(this, userID, sum, status);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param sum 订单金额
     * @param status 状态
     * @param newProp 创建时的属性值，可为null
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, float sum, int status, Hashtable newProp) {
        // newProp may be null. The table is handed to DbRelation without being examined here.
        Relation objOrder = new DbRelation(this, userID, sum, status, newProp);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建默认订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号
     * @param amount 数量
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long productID, float amount) {
        // Product-based form: one product number and an amount, with no price argument.
        Relation objOrder = new DbRelation(this, userID, productID, amount);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建默认订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号
     * @param price 单价
     * @param amount 数量
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long productID, float price, float amount) {
        // Adds a unit price to the single-product form. Price and amount are floats, so they keep
        // only float precision.
        Relation objOrder = new DbRelation(this, userID, productID, price, amount);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号
     * @param price 单价
     * @param amount 数量
     * @param status 状态
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long productID, float price, float amount, int status) {
        Relation objOrder = new DbRelation(this, userID, productID, price, amount, status);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号
     * @param price 单价
     * @param amount 数量
     * @param status 状态
     * @param newProp 创建时的属性值，可为null
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long productID, float price, float amount, int status, Hashtable newProp) {
        Relation objOrder = new DbRelation(this, userID, productID, price, amount, status, newProp);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号
     * @param price 单价
     * @param amount 数量
     * @param status 状态
     * @param createTime 定单生成时间
     * @param newProp 创建时的属性值，可为null
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long productID, float price, float amount, int status, long createTime, Hashtable newProp) {
        // createTime is forwarded as given; the array overload without it passes 0 instead.
        Relation objOrder = new DbRelation(this, userID, productID, price, amount, status, createTime, newProp);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号组
     * @param price 单价组
     * @param amount 数量组
     * @param status 状态
     * @param newProp 创建时的属性值，可为null
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long[] productID, float[] price, float[] amount, int status, Hashtable newProp) {
        // Passes 0 as the creation time to the same eight-argument constructor the next overload
        // uses, so this form differs from that one only in that value.
        Relation objOrder = new DbRelation(this, userID, productID, price, amount, status, 0, newProp);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 创建订单对象，并保存到数据库
     *
     * @param userID 用户号
     * @param productID 产品号组
     * @param price 单价组
     * @param amount 数量组
     * @param status 状态
     * @param createTime 订单生成时间
     * @param newProp 创建时的属性值，可为null
     * @return 创建失败返回null
     */
    public Relation createOrder(long userID, long[] productID, float[] price, float[] amount, int status, long createTime, Hashtable newProp) {
        // The product, price and amount arrays are forwarded without any length check in this
        // method.
        Relation objOrder = new DbRelation(this, userID, productID, price, amount, status, createTime, newProp);
        if (objOrder.isLoad() == false) {
            setErrorMessage(objOrder.getErrorMessage());
            return null;
        }
        return objOrder;
    }

    /**
     * 查找订单
     *
     * @param lID 订单号
     * @return 查找失败返回null
     */
    public Relation get(long lID) {
        // Loads one order by number through the DbRelation constructor. The object returned is the
        // DbRelation itself, not the RelationProxy that newObject and getProxy produce.
        Relation objData = new DbRelation(this, lID);
        // When the load fails, null is returned and the object's error message is copied here. The
        // list methods below either keep this null in their arrays or skip it.
        if (objData.isLoad() == false) {
            setErrorMessage(objData.getErrorMessage());
            return null;
        }
        return objData;
    }

    /**
     * 删除订单
     *
     * @param lOrderID 订单号
     * @return 删除成功返回true，否则返回false
     */
    public boolean deleteOrder(long lOrderID) {
        // Deletes one order, preferring the loaded object's own delete(); raw SQL is used only
        // when get() returns null.
        boolean abortTransaction = false;
        Connection con = null;
        PreparedStatement pstmt = null;
        // get() records its own error message when it fails, and a later SQL error on the fallback
        // path replaces it.
        Relation objData = get(lOrderID);
        if (objData != null) {
            // 对象加载成功，使用对象的删除方法
            if (objData.delete()) {
                // 删除成功
                return true;
            }
            setErrorMessage(objData.getErrorMessage());
            return false;
        }
        // 对象加载失败，直接删除数据库记录
        try {
            // The fallback runs on a transaction connection. In finally,
            // closeTransactionConnection is told through abortTransaction whether an exception
            // occurred.
            con = ConnectionManager.getTransactionConnection(getProviderName());
            // Property rows go first, then product rows, then the DDK row. Each statement is
            // closed before the next one is prepared into the same variable, so only the last one
            // is left for finally.
            pstmt = con.prepareStatement(DELETE_DDCSK);
            pstmt.setLong(1, lOrderID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = con.prepareStatement(DELETE_DDCPK);
            pstmt.setLong(1, lOrderID);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = con.prepareStatement(DELETE_DDK);
            pstmt.setLong(1, lOrderID);
            pstmt.executeUpdate();
            // Returns true even when the order number matched no rows, because the update counts
            // are ignored.
            return true;
        } catch (SQLException sqle) {
            log.error("删除订单时SQL异常", sqle);
            // Setting the flag makes the finally block report a failure to
            // closeTransactionConnection.
            abortTransaction = true;
            setErrorMessage("发生意外：" + sqle.getMessage());
            return false;
        } catch (Exception e) {
            log.error("删除订单时异常", e);
            setErrorMessage("发生意外：" + e.getMessage());
            abortTransaction = true;
            return false;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("关闭数据库对象时异常", e);
            }
            ConnectionManager.closeTransactionConnection(getProviderName(), con, abortTransaction);
        }
    }

    /**
     * 获取订单数量
     *
     * @return 单据数量
     */
    public long getOrderCount() {
        return -1;
    }

    /**
     * 获取订单数量
     *
     * @param userID 用户号
     * @return 单据数量
     */
    public long getOrderCount(long userID) {
        return -1;
    }

    /**
     * 获取所有订单ID
     *
     * @return 订单号数组，null发生异常
     */
    public long[] orderIDs() {
        // Reads every DDH in DDK with no ORDER BY, so the numbers come back in whatever order the
        // database yields them.
        LongList allID = new LongList(500);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            // Uses getConnection, not the transaction variant that deleteOrder uses. The statement
            // and the connection are closed in finally, each in its own try, so a failure closing
            // one does not skip the other.
            con = ConnectionManager.getConnection(getProviderName());
            pstmt = con.prepareStatement(LOAD_ALL_DDH);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // The ResultSet is never closed explicitly here; closing the statement in finally
                // closes it too.
                allID.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找订单数据库异常", sqle);
            // Any failure returns null rather than an empty array, so callers can tell an error
            // from having no orders.
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找订单异常", e);
            return null;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("保存订单关闭数据异常", e);
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("保存订单关闭数据库连接异常", e);
            }
        }
        return allID.toLongArray();
    }

    /**
     * 按条件查找订单ID
     *
     * @param objPropCondition 查找条件
     * @return 订单号数组
     */
    public long[] orderIDs(FindProperty objPropCondition) {
        // 构造SQL
        boolean bValueSQL = false;
        // Searches DDCSK alone for one property condition. The compare type decides the CSZ clause
        // and which values follow the property name. For most types, a missing or empty value
        // makes the method return an empty array at once, without touching the database.
        StringBuffer sbufSQL = new StringBuffer();
        // Holds the range values (greater, less, between), which are bound from parameter 2 on.
        // The equality and LIKE types leave it empty and bind their single value in the second
        // switch instead.
        StringList lstValue = new StringList(2);
        sbufSQL.append("SELECT DDH FROM DDCSK WHERE CSM=?");
        switch (objPropCondition.getCompareType()) {
            case COMPARE_EQU:
                // Equality needs a non-empty value. An empty string counts as null here, so this
                // method cannot search for an empty CSZ.
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                sbufSQL.append(" AND CSZ=?");
                break;
            case COMPARE_NOT_EQU:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                sbufSQL.append(" AND CSZ<>?");
                break;
            case COMPARE_LEFT_EQU:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("左匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                // Left match: the second switch appends % to the value, so "ab" is bound as "ab%"
                // and finds values that start with ab.
                sbufSQL.append(" AND CSZ LIKE ?");
                break;
            case COMPARE_RIGHT_EQU:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("右匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                // Right match: "ab" is bound as "%ab" and finds values that end with ab.
                sbufSQL.append(" AND CSZ LIKE ?");
                break;
            case COMPARE_MIDDLE_EQU:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("中间匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                // Middle match: "ab" is bound as "%ab%" and finds values that contain ab anywhere.
                sbufSQL.append(" AND CSZ LIKE ?");
                break;
            case COMPARE_GRT:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("大于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                // Strict greater-than puts its value in lstValue instead of the second switch, and
                // it ends up as parameter 2.
                sbufSQL.append(" AND CSZ > ?");
                lstValue.add(objPropCondition.getValue().toString());
                break;
            case COMPARE_GRT_EQU:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("大于等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
                    return new long[0];
                }
                sbufSQL.append(" AND CSZ >= ?");
                lstValue.add(objPropCondition.getValue().toString());
                break;
            case COMPARE_LES:
                if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0)
                        && (objPropCondition.getMaxValue() == null || objPropCondition.getMaxValue().toString().length() == 0)) {
                    log.debug("小于属性：" + objPropCondition.getPropertyName() + "\t值："
                            + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
                    return new long[0];
                }
                // Less-than accepts its bound from either the value or the max value, and prefers
                // the value. With the value empty and a max value of 20, the clause becomes CSZ <
                // ? bound to "20".
                if (objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
                    sbufSQL.append(" AND CSZ < ?");
                    lstValue.add(objPropCondition.getValue().toString());
                } else {
                    sbufSQL.append(" AND CSZ < ?");
                    lstValue.add(objPropCondition.getMaxValue().toString());
                }
                break;
            case COMPARE_LES_EQU:
                if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0)
                        && (objPropCondition.getMaxValue() == null || objPropCondition.getMaxValue().toString().length() == 0)) {
                    log.debug("小于等于属性：" + objPropCondition.getPropertyName() + "\t值："
                            + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
                    return new long[0];
                }
                if (objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
                    sbufSQL.append(" AND CSZ <= ?");
                    lstValue.add(objPropCondition.getValue().toString());
                } else {
                    sbufSQL.append(" AND CSZ <= ?");
                    lstValue.add(objPropCondition.getMaxValue().toString());
                }
                break;
            // Between: each bound is optional, but at least one must be present. With value 10 and
            // max value 20 the SQL ends in " AND CSZ > ? AND CSZ < ?", bound as name, "10", "20";
            // with only 20 it ends in " AND CSZ < ?".
            case COMPARE_MID:
                if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0)
                        && (objPropCondition.getMaxValue() == null || objPropCondition.getMaxValue().toString().length() == 0)) {
                    log.debug("中间值属性：" + objPropCondition.getPropertyName() + "\t值："
                            + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
                    return new long[0];
                }
                if (objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
                    sbufSQL.append(" AND CSZ > ?");
                    lstValue.add(objPropCondition.getValue().toString());
                }
                if (objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() > 0) {
                    sbufSQL.append(" AND CSZ < ?");
                    lstValue.add(objPropCondition.getMaxValue().toString());
                }
                break;
            // Same as COMPARE_MID but with >= and <=, so both ends are included.
            case COMPARE_MID_EQU:
                if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0)
                        && (objPropCondition.getMaxValue() == null || objPropCondition.getMaxValue().toString().length() == 0)) {
                    log.debug("中间等于属性：" + objPropCondition.getPropertyName() + "\t值："
                            + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
                    return new long[0];
                }
                if (objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
                    sbufSQL.append(" AND CSZ >= ?");
                    lstValue.add(objPropCondition.getValue().toString());
                }
                if (objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() > 0) {
                    sbufSQL.append(" AND CSZ <= ?");
                    lstValue.add(objPropCondition.getMaxValue().toString());
                }
                break;
            case COMPARE_IN:
                if (objPropCondition.getValue() == null || objPropCondition.getValue().toString().length() == 0) {
                    log.debug("IN属性：" + objPropCondition.getPropertyName() + "\t值："
                            + objPropCondition.getValue());
                    return new long[0];
                }
                // The value text becomes the body of the IN list directly, so only the property
                // name is bound for this type. A value such as 'a','b' must already be written in
                // SQL form.
                sbufSQL.append(" AND CSZ IN (").append(objPropCondition.getValue()).append(')');
                break;
            default:
                // Compare types not listed above are logged and return an empty array, so the
                // caller just sees no matches.
                log.error("不支持的比较方式：" + objPropCondition.getCompareType());
                return new long[0];
        }
        // 连接查找
        LongList lstID = new LongList(500);
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(sbufSQL.toString());
            // Parameter 1 is the property name for every compare type that reaches this point.
            objPstmt.setString(1, objPropCondition.getPropertyName());
            if (bValueSQL == false) {
                // Binds parameter 2 for the equality and LIKE types and adds the % wildcards here.
                // The range and IN types are skipped because their values, if any, are in
                // lstValue.
                switch (objPropCondition.getCompareType()) {
                    case COMPARE_EQU:
                    case COMPARE_NOT_EQU:
                        objPstmt.setString(2, objPropCondition.getValue().toString());
                        break;
                    case COMPARE_LEFT_EQU:
                        objPstmt.setString(2, objPropCondition.getValue() + "%");
                        break;
                    case COMPARE_RIGHT_EQU:
                        objPstmt.setString(2, "%" + objPropCondition.getValue().toString());
                        break;
                    case COMPARE_MIDDLE_EQU:
                        objPstmt.setString(2, "%" + objPropCondition.getValue() + "%");
                        break;
                    case COMPARE_GRT:
                    case COMPARE_GRT_EQU:
                    case COMPARE_LES:
                    case COMPARE_LES_EQU:
                    case COMPARE_MID:
                    case COMPARE_MID_EQU:
                    case COMPARE_IN:
                        break;
                    default:
                        objPstmt.setString(2, objPropCondition.getValue().toString());
                        break;
                }
            }
            // Range values follow the property name, so list index 0 goes to parameter 2 and index
            // 1 to parameter 3. For equality and the LIKE types the list is empty and nothing is
            // bound here.
            for (int i = 0; i < lstValue.size(); i++) {
                objPstmt.setString(i + 2, lstValue.getString(i));
            }
            objRs = objPstmt.executeQuery();
            while (objRs.next()) {
                lstID.add(objRs.getLong(1));
            }
        } catch (SQLException sqlexception) {
            log.error("查找关系SQL异常", sqlexception);
            setErrorMessage("数据库异常：" + sqlexception.getMessage());
            return null;
        } catch (Exception exception) {
            log.error("查找关系异常", exception);
            setErrorMessage("发生异常：" + exception.getMessage());
            return null;
        } finally {
            // ConnectionManager.close receives all three objects, including any still null after
            // an early failure.
            ConnectionManager.close(objCon, objPstmt, objRs);
        }
        return lstID.toLongArray();
    }

    /**
     * 获取用户的订单号
     *
     * @param lUserID 用户号
     * @return 订单IDs
     */
    public long[] orderIDs(long lUserID) {
        // Rejects zero and negative user numbers before opening a connection, returning null with
        // a message rather than an empty array.
        if (lUserID <= 0) {
            setErrorMessage("用户号非法。");
            return null;
        }
        LongList allID = new LongList(500);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection(getProviderName());
            pstmt = con.prepareStatement(LOAD_DDH_BY_YHH);
            pstmt.setLong(1, lUserID);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                allID.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("查找订单异常", sqle);
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找订单异常", e);
            return null;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("查找订单关闭数据异常", e);
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("查找订单关闭数据库连接异常", e);
            }
        }
        return allID.toLongArray();
    }

    /**
     * 获取一组用户的订单号
     *
     * @param arrayUserID 用户号数组
     * @param lUpUserID 上级用户号
     * @param strDownName 下级用户名
     * @param nDownLevel 下级用户层数
     * @return 订单IDs
     */
    public long[] orderIDs(long[] arrayUserID, long lUpUserID, String strDownName, int nDownLevel, LinkedList lstCondition, long[] arrayProducts) {
        // Short form of the full finder. Passing -1 for every time, sum and status argument turns
        // those filters off, because genBaseExtSQL adds a time or sum clause only for values above
        // 0 and a status clause only for values of 0 or more. The remaining conditions are
        // combined with AND.
        return orderIDs(arrayUserID, lUpUserID, strDownName, nDownLevel, -1, -1, -1, -1, -1, -1, -1, lstCondition, arrayProducts, FindType.FIND_TYPE_AND);
    }

    /**
     * 获取一组用户的订单号
     *
     * @param userID 用户号数组
     * @param lUpUserID 上级用户号
     * @param downName 下级用户名
     * @param downLevel 下级用户层数
     * @param genTimeFrom 生成时间起始
     * @param genTimeTo 生成时间结束
     * @param modTimeFrom 修改时间起始
     * @param modTimeTo 修改时间结束
     * @param sumFrom 订单金额起始
     * @param sumTo 订单金额结束
     * @param status 状态
     * @param lstPropCondition 属性列表
     * @param products 产品号
     * @param nFindType 查找类型
     * @return 订单IDs
     */
    public long[] orderIDs(long[] userID, long lUpUserID, String downName, int downLevel, long genTimeFrom, long genTimeTo, long modTimeFrom, long modTimeTo, float sumFrom, float sumTo, int status, LinkedList lstPropCondition, long[] products, FindType nFindType) {
        // Returns the DDH numbers of orders that match the user, down-user, time, sum, status,
        // property and product filters, combined by nFindType. It works in three steps: move
        // @ext... conditions into base-table conditions, decide whether one joined SELECT can
        // express the request, and otherwise run base, property and product queries in turn. With
        // AND the ID lists are intersected, with OR they are united. If no filter produced a
        // query, every DDH in DDK is returned; errors return null.
        LongList lstAllID = new LongList(500);
        LongList lstBaseID = null;
        Connection objConn = null;
        PreparedStatement objPstmt = null;
        Statement objStmt = null;
        ResultSet objRs = null;
        StringBuffer sbufSQL = new StringBuffer();
        boolean bQuery = false;
        long[] arrayDownUser = null;
        // Maps a DDK column name such as ZFC3 or SZ2 to the FindProperty that filters it.
        // genBaseExtSQL turns each entry into a clause on that column, in Hashtable enumeration
        // order.
        Hashtable mapBaseCondition = new Hashtable(); // 额外的基本表查询

        // Lifts conditions on extension columns out of the property list. The caller's LinkedList
        // is edited in place: entries are removed and FindProperty names may be rewritten. A
        // caller that reuses the list afterwards will not find its original content.
        if (lstPropCondition != null && lstPropCondition.size() > 0) {
            // 判断是否是基本表查找
            for (int n = 0; n < lstPropCondition.size(); n++) {
                Object obj = lstPropCondition.get(n);
                if (obj instanceof FindProperty) {
                    FindProperty objCmpCondition = (FindProperty) obj;
                    String strFindName = objCmpCondition.getPropertyName();
                    // Only names that begin with @ are candidates. They are lowercased locally, so
                    // @ExtStr3 and @extstr3 both match, but the lowercase form is written back
                    // only in the out-of-range branches.
                    if (strFindName.startsWith("@")) {
                        strFindName = strFindName.toLowerCase();
                        if (strFindName.startsWith("@extstr")) {
                            try {
                                // The text after the prefix gives the column index; for @extstr3
                                // that is 3. A name such as @extstrx throws in parseInt; the
                                // exception is caught and the condition stays in the list
                                // unchanged.
                                int nValIndex = Integer.parseInt(strFindName.substring("@extstr".length(), strFindName.length()));
                                // The index must lie between 1 and the column count getFieldNumber
                                // reports for ZFC. Inside that range, @extstr3 becomes key ZFC3
                                // and leaves the list. Outside it, the name loses its @ and stays
                                // a property search, for example extstr99.
                                if (nValIndex > 0 && nValIndex <= getFieldNumber("ZFC")) {
                                    mapBaseCondition.put("ZFC" + String.valueOf(nValIndex), objCmpCondition);
                                    // n steps back after each removal, so the element that shifts
                                    // into this position is not skipped.
                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception e) {
                                // 无需处理
                            }
                        } else if (strFindName.startsWith("@extint")) {
                            try {
                                int nValIndex = Integer.parseInt(strFindName.substring("@extint".length(), strFindName.length()));
                                // @extint maps to SZ columns the same way; for example, @ExtInt2
                                // becomes key SZ2 when getFieldNumber("SZ") is at least 2.
                                if (nValIndex > 0 && nValIndex <= getFieldNumber("SZ")) {
                                    mapBaseCondition.put("SZ" + String.valueOf(nValIndex), objCmpCondition);
                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception e) {
                                // 无需处理
                            }
                        } else if (strFindName.startsWith("@extlong")) {
                            try {
                                int nValIndex = Integer.parseInt(strFindName.substring("@extlong".length(), strFindName.length()));
                                // @extlong maps to BH columns the same way; for example, @extlong1
                                // becomes key BH1.
                                if (nValIndex > 0 && nValIndex <= getFieldNumber("BH")) {
                                    mapBaseCondition.put("BH" + String.valueOf(nValIndex), objCmpCondition);
                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception e) {
                                // 无需处理
                            }
                        } else if (strFindName.startsWith("@extbool")) {
                            try {
                                int nValIndex = Integer.parseInt(strFindName.substring("@extbool".length(), strFindName.length()));
                                if (nValIndex > 0 && nValIndex <= getFieldNumber("BE")) {
                                    // For @extbool, the text true or enable becomes "1" and false
                                    // or disable becomes "0", ignoring case; any other value is
                                    // kept as given. A null value throws here, the catch absorbs
                                    // it, and the condition stays in the list.
                                    if ("true".equalsIgnoreCase(objCmpCondition.getValue().toString()) || "enable".equalsIgnoreCase(objCmpCondition.getValue().toString())) {
                                        objCmpCondition.setValue("1");
                                    } else if ("false".equalsIgnoreCase(objCmpCondition.getValue().toString()) || "disable".equalsIgnoreCase(objCmpCondition.getValue().toString())) {
                                        objCmpCondition.setValue("0");
                                    }
                                    mapBaseCondition.put("BE" + String.valueOf(nValIndex), objCmpCondition);
                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception e) {
                                // 无需处理
                            }
                        }
                    }
                } else {
                    // Entries that are not FindProperty objects are dropped from the caller's
                    // list.
                    lstPropCondition.remove(n);
                    n--;
                }
            }
        }
        try {
            // One connection serves every query this method runs. It is opened before the
            // down-user lookup and handed to ConnectionManager.close in finally.
            objConn = ConnectionManager.getConnection(getProviderName());
            boolean bDownUser;
            // Down users are looked up only when both an upper user and a non-empty down name are
            // given; otherwise arrayDownUser stays null and adds no user filter.
            if (lUpUserID > 0 && downName != null && downName.length() > 0) {
                User objParent;
                if (getUserMgr() != null) {
                    // The user manager passed to the constructor is preferred. Without one, the
                    // provider supplies a user manager for the same operator and transaction.
                    objParent = (User) getUserMgr().get(new Long(lUpUserID));
                } else {
                    objParent = (User) getProvider().getUserMgr(getOperator(), getTransactionID()).get(new Long(lUpUserID));
                }
                if (objParent != null) {
                    // The type checks run on the result of getRealObject(). User types other than
                    // DbCoreUser and DbUser are logged and leave arrayDownUser null.
                    objParent = (User) objParent.getRealObject();
                    if (objParent instanceof DbCoreUser) {
                        arrayDownUser = ((DbCoreUser) objParent).findDown(downName, downLevel);
                    } else if (objParent instanceof DbUser) {
                        arrayDownUser = ((DbUser) objParent).findDown(downName, downLevel);
                    } else {
                        log.error("未实现：{}", objParent, new Exception("未实现"));
                    }
                    bDownUser = (arrayDownUser != null && arrayDownUser.length > 0);
                } else {
                    bDownUser = false;
                }
            } else {
                bDownUser = false;
            }

            // A down-user search counts even when there are no down users; it then finds nothing.
            boolean bBase = ((userID != null && userID.length > 0) || arrayDownUser != null || genTimeFrom > 0 || genTimeTo > 0 || modTimeFrom > 0 || modTimeTo > 0 || sumFrom > 0 || sumTo > 0 || status >= 0 || mapBaseCondition.size() > 0);
            boolean bProp;
            // Drops conditions that cannot produce a clause: those with no property name, and
            // those whose value and max value are both missing. An empty string counts as missing
            // unless isAllowEmpty() is true.
            if (lstPropCondition != null && lstPropCondition.size() > 0) {
                // 去除属性名为空或值为空的条件
                int n = 0;
                for (int i = 0; i < lstPropCondition.size(); i++) {
                    Object obj = lstPropCondition.get(i);
                    if (obj instanceof FindProperty) {
                        FindProperty objCmpProp = (FindProperty) obj;
                        if (objCmpProp.getPropertyName() == null || objCmpProp.getPropertyName().length() == 0 || ((objCmpProp.getValue() == null || (objCmpProp.getValue().toString().length() == 0 && objCmpProp.isAllowEmpty() == false)) && (objCmpProp.getMaxValue() == null || (objCmpProp.getMaxValue().toString().length() == 0 && objCmpProp.isAllowEmpty() == false)))) {
                            lstPropCondition.remove(i);
                            i--;
                        }
                    } else {
                        lstPropCondition.remove(i);
                        i--;
                    }
                }
                // bProp is true only if at least one usable property condition survives the
                // clean-up.
                bProp = (lstPropCondition.size() > 0);
            } else {
                bProp = false;
            }
            // bProduct depends only on the array. Both paths below write the product numbers into
            // the SQL as literal longs.
            boolean bProduct = (products != null && products.length > 0);
            boolean bQueryOne = true; // 是否是一次查询
            // Chooses between one joined query and step-by-step queries. One query is used when
            // every property condition is OR except possibly the last, which may be AND: [OR, OR,
            // AND] keeps bQueryOne true, while [AND, OR] or [AND, AND] sets it false. A single
            // property condition always uses one query.
            if (bProp && lstPropCondition.size() > 1) {
                int n = 0;
                for (int i = 0; i < lstPropCondition.size(); i++) {
                    Object obj = lstPropCondition.get(i);
                    if (obj instanceof FindProperty) {
                        FindProperty cmpProp = (FindProperty) obj;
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

            // Single-query path: DDK is aliased a, DDCSK b and DDCPK c, and each join is added
            // only when needed. All parameters collect in listValue in the order their ? marks
            // appear.
            if (bQueryOne) {
                LinkedList listValue = new LinkedList();
                sbufSQL.append("SELECT DISTINCT");
                // DISTINCT is needed because a join to DDCSK or DDCPK returns one row per matching
                // property or product row, which would repeat an order number.
                sbufSQL.append(" a.").append("DDH").append(" FROM ").append(getTableNameMain()).append(" a");
                if (bProp) {
                    // Only one DDCSK alias is joined, so each joined row carries a single property
                    // row. OR across properties works, but requiring two properties at once needs
                    // the step-by-step path chosen when bQueryOne is false.
                    sbufSQL.append(',').append(getTableNameProp()).append(' ').append('b');
                    bQuery = true;
                }
                if (bProduct) {
                    sbufSQL.append(",DDCPK c");
                    bQuery = true;
                }
                // WHERE is written before it is known whether any clause follows. With no filters
                // at all, bQuery stays false and this text is never executed.
                sbufSQL.append(" WHERE");
                if (bProp) {
                    sbufSQL.append(" b.DDH=a.DDH");
                }
                if (bProduct) {
                    if (bProp) {
                        sbufSQL.append(" AND");
                    }
                    sbufSQL.append(" c.DDH=a.DDH");
                }
                boolean bAddAnd = false;
                if (bBase) {
                    // 生成基本表查找
                    final boolean[] arrayReturnAddAnd = new boolean[1];
                    // Base filters are written with the a. prefix. bWithOtherQuery is true when a
                    // join was added, so the first base clause opens with " AND (" after the join
                    // condition; that parenthesis is closed just before execution.
                    bQuery = genBaseExtSQL(userID, arrayDownUser, genTimeFrom, genTimeTo, modTimeFrom, modTimeTo, sumFrom, sumTo, status, nFindType, mapBaseCondition, sbufSQL, bAddAnd, (bProp || bProduct), "a.", arrayReturnAddAnd, listValue);
                    log.debug("基本表查询：" + sbufSQL.toString());
                    // The helper reports its final bAddAnd through the one-element array. The
                    // property and product parts use it to decide whether they need a connector or
                    // must open the group themselves.
                    bAddAnd = arrayReturnAddAnd[0];
                }
                if (bProp) {
                    // 生成属性表查找
                    StringBuffer sbufPropNameSQL = new StringBuffer();
                    // If base clauses were written, property clauses join them with AND or OR,
                    // chosen by nFindType, inside the group that is already open; otherwise " AND
                    // (" opens the group here.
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
                    int i = 0;
                    for (int n = 0; n < lstPropCondition.size(); n++) {
                        Object obj = lstPropCondition.get(n);
                        if (obj instanceof FindProperty) {
                            FindProperty objCmpProp = (FindProperty) obj;
                            if (objCmpProp.getPropertyName() == null || objCmpProp.getPropertyName().length() == 0) {
                                continue;
                            }
                            sbufPropNameSQL.delete(0, sbufPropNameSQL.length());
                            // The name comparison becomes a CSM clause bound to the property name.
                            // For the LIKE types the name is bound as given, so any % wildcard
                            // must be part of the name itself. The between types are not supported
                            // for names; they fall back to equality and log an error.
                            switch (objCmpProp.getNameCompareType()) {
                                case COMPARE_EQU:
                                    sbufPropNameSQL.append(" b.CSM=?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_NOT_EQU:
                                    sbufPropNameSQL.append(" b.CSM<>?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_LEFT_EQU:
                                    sbufPropNameSQL.append(" b.CSM LIKE ?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_RIGHT_EQU:
                                    sbufPropNameSQL.append(" b.CSM LIKE ?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_MIDDLE_EQU:
                                    sbufPropNameSQL.append(" b.CSM LIKE ?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_GRT:
                                    sbufPropNameSQL.append(" b.CSM>?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_GRT_EQU:
                                    sbufPropNameSQL.append(" b.CSM>=?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_LES:
                                    sbufPropNameSQL.append(" b.CSM<?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_LES_EQU:
                                    sbufPropNameSQL.append(" b.CSM<=?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_MID:
                                    log.error("查找用户时属性名称不支持中间匹配。");
                                    sbufPropNameSQL.append(" b.CSM=?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_MID_EQU:
                                    log.error("查找用户时属性名称不支持中间并相等的匹配。");
                                    sbufPropNameSQL.append(" b.CSM=?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                                case COMPARE_IN:
                                    sbufPropNameSQL.append(" b.CSM IN (");
                                    // For IN, the property name is read as a comma-separated list
                                    // and split by appendInValues; numeric items are written
                                    // inline and the others are bound.
                                    appendInValues(sbufPropNameSQL, objCmpProp.getPropertyName(), listValue);
                                    sbufPropNameSQL.append(')');
                                    break;
                                default:
                                    log.error("属性名的比较方式 " + objCmpProp.getCompareTypeStr() + "未支持！按‘＝’进行匹配！");
                                    sbufPropNameSQL.append(" b.CSM=?");
                                    listValue.add(objCmpProp.getPropertyName());
                                    break;
                            }
                            // The value comparison follows the name clause inside the same
                            // parentheses. A condition whose value fails the null-or-empty test is
                            // skipped with continue, so it adds no SQL and does not advance i.
                            switch (objCmpProp.getCompareType()) {
                                case COMPARE_EQU:
                                    if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) {
                                        sbufPropNameSQL.append(" AND b.CSZ=? ");
                                        listValue.add(objCmpProp.getValue());
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_LEFT_EQU:
                                    if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) {
                                        sbufPropNameSQL.append(" AND b.CSZ LIKE ? ");
                                        listValue.add(objCmpProp.getValue() + "%");
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_RIGHT_EQU:
                                    if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) {
                                        sbufPropNameSQL.append(" AND b.CSZ LIKE ? ");
                                        listValue.add("%" + objCmpProp.getValue());
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_MIDDLE_EQU:
                                    if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) {
                                        sbufPropNameSQL.append(" AND b.CSZ LIKE ? ");
                                        listValue.add("%" + objCmpProp.getValue() + '%');
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_GRT:
                                    if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) {
                                        try {
                                            Float.parseFloat(objCmpProp.getValue().toString());
                                            // Greater-than: a value that parses as a float is
                                            // written into the SQL inside quotes; otherwise it is
                                            // bound. For example, 5 gives " AND b.CSZ > '5'" and
                                            // adds nothing to listValue.
                                            sbufPropNameSQL.append(" AND b.CSZ > '").append(objCmpProp.getValue()).append('\'');
                                        } catch (Exception ef) {
                                            sbufPropNameSQL.append(" AND b.CSZ > ?");
                                            listValue.add(objCmpProp.getValue());
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_LES:
                                    // Less-than takes the value if it is usable and the max value
                                    // otherwise, the same order of preference the other finders
                                    // use.
                                    if ((objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) || (objCmpProp.getMaxValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getMaxValue().toString().length() != 0))) {
                                        if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() > 0)) {
                                            try {
                                                Float.parseFloat(objCmpProp.getValue().toString());
                                                sbufPropNameSQL.append(" AND b.CSZ < '").append(objCmpProp.getValue()).append('\'');
                                            } catch (Exception ef) {
                                                sbufPropNameSQL.append(" AND b.CSZ < ?");
                                                listValue.add(objCmpProp.getValue());
                                            }
                                        } else {
                                            try {
                                                Float.parseFloat(objCmpProp.getMaxValue().toString());
                                                sbufPropNameSQL.append(" AND b.CSZ < '").append(objCmpProp.getMaxValue()).append('\'');
                                            } catch (Exception ef) {
                                                sbufPropNameSQL.append(" AND b.CSZ < ?");
                                                listValue.add(objCmpProp.getMaxValue());
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_MID:
                                    // Between writes a lower bound from the value and an upper
                                    // bound from the max value, each only when present. Value 10
                                    // and max value 20 give " AND b.CSZ > '10' AND b.CSZ < '20'".
                                    if ((objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) || (objCmpProp.getMaxValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getMaxValue().toString().length() != 0))) {
                                        if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() > 0)) {
                                            try {
                                                Float.parseFloat(objCmpProp.getValue().toString());
                                                sbufPropNameSQL.append(" AND b.CSZ > '").append(objCmpProp.getValue()).append('\'');
                                            } catch (Exception ef) {
                                                sbufPropNameSQL.append(" AND b.CSZ > ?");
                                                listValue.add(objCmpProp.getValue());
                                            }
                                        }
                                        if (objCmpProp.getMaxValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getMaxValue().toString().length() > 0)) {
                                            try {
                                                Float.parseFloat(objCmpProp.getMaxValue().toString());
                                                sbufPropNameSQL.append(" AND b.CSZ < '").append(objCmpProp.getMaxValue()).append('\'');
                                            } catch (Exception ef) {
                                                sbufPropNameSQL.append(" AND b.CSZ < ?");
                                                listValue.add(objCmpProp.getMaxValue());
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_MID_EQU:
                                    if ((objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) || (objCmpProp.getMaxValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getMaxValue().toString().length() != 0))) {
                                        if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() > 0)) {
                                            try {
                                                Float.parseFloat(objCmpProp.getValue().toString());
                                                sbufPropNameSQL.append(" AND b.CSZ >= '").append(objCmpProp.getValue()).append('\'');
                                            } catch (Exception ef) {
                                                sbufPropNameSQL.append(" AND b.CSZ >= ?");
                                                listValue.add(objCmpProp.getValue());
                                            }
                                        }
                                        if (objCmpProp.getMaxValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getMaxValue().toString().length() > 0)) {
                                            try {
                                                Float.parseFloat(objCmpProp.getMaxValue().toString());
                                                sbufPropNameSQL.append(" AND b.CSZ <= '").append(objCmpProp.getMaxValue()).append('\'');
                                            } catch (Exception ef) {
                                                sbufPropNameSQL.append(" AND b.CSZ <= ?");
                                                listValue.add(objCmpProp.getMaxValue());
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_GRT_EQU:
                                case COMPARE_LES_EQU:
                                case COMPARE_NOT_EQU:
                                    if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) {
                                        // Three compare types share this branch. The nested
                                        // conditional picks >=, <= or <> from the type, and the
                                        // value is always bound.
                                        sbufPropNameSQL.append(objCmpProp.getCompareType() == CompareType.COMPARE_GRT_EQU ? " AND b.CSZ >= ?"
                                                : objCmpProp.getCompareType() == CompareType.COMPARE_LES_EQU ? " AND b.CSZ <= ?" : " AND b.CSZ <> ?");
                                        listValue.add(objCmpProp.getValue());
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_IN:
                                    // IN reads its comma-separated list from the value, or from
                                    // the max value when the value is unusable, and expands it
                                    // through appendInValues.
                                    if ((objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() != 0)) || (objCmpProp.getMaxValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getMaxValue().toString().length() != 0))) {
                                        if (objCmpProp.getValue() != null && (objCmpProp.isAllowEmpty() || objCmpProp.getValue().toString().length() > 0)) {
                                            sbufPropNameSQL.append(" AND b.CSZ IN ( ");
                                            appendInValues(sbufPropNameSQL, objCmpProp.getValue(), listValue);
                                            sbufPropNameSQL.append(')');
                                        } else {
                                            Float.parseFloat(objCmpProp.getMaxValue().toString());
                                            sbufPropNameSQL.append(" AND b.CSZ IN ( ");
                                            appendInValues(sbufPropNameSQL, objCmpProp.getMaxValue(), listValue);
                                            sbufPropNameSQL.append(')');
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                default:
                                    log.error("属性值的比较方式未找到匹配项！");
                                    continue;
                            }
                            // Each finished condition is wrapped in its own parentheses and joined
                            // by its own find type, not by nFindType. i counts only emitted
                            // conditions, so the first one gets no connector even if earlier
                            // entries were skipped. Two OR equality conditions give "( b.CSM=? AND
                            // b.CSZ=? ) OR ( b.CSM=? AND b.CSZ=? )".
                            if (objCmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                                if (i > 0) {
                                    sbufSQL.append(" AND (").append(sbufPropNameSQL).append(')');
                                } else {
                                    sbufSQL.append('(').append(sbufPropNameSQL).append(')');
                                }
                            } else {
                                if (i > 0) {
                                    sbufSQL.append(" OR (").append(sbufPropNameSQL).append(')');
                                } else {
                                    sbufSQL.append('(').append(sbufPropNameSQL).append(')');
                                }
                                log.debug(sbufSQL.toString());
                            }
                            i++;
                        }
                    }
                }
                // Products join the same group. If base or property clauses were already written,
                // they are connected by nFindType; otherwise " AND (" opens the group. The numbers
                // go in as literals, e.g. c.CPH IN(7,9).
                if (bProduct) {
                    // 构造产品查找
                    if (bAddAnd) {
                        if (nFindType == FindType.FIND_TYPE_AND) {
                            sbufSQL.append(" AND");
                        } else {
                            sbufSQL.append(" OR");
                        }
                    } else {
                        sbufSQL.append(" AND (");
                    }
                    sbufSQL.append(" c.CPH IN(");
                    for (int i = 0; i < products.length; i++) {
                        if (i > 0) {
                            sbufSQL.append(',');
                        }
                        sbufSQL.append(products[i]);
                    }
                    sbufSQL.append(')');
                }
                if (bQuery) {
                    // 执行查询
                    if (bProp || bProduct) {
                        // Closes the parenthesis opened by the first clause after a join
                        // condition; without a join no group was opened. For user 5, status 2 and
                        // product 7 under AND, the final text is "SELECT DISTINCT a.DDH FROM DDK
                        // a,DDCPK c WHERE c.DDH=a.DDH AND ( a.YHH=5 AND a.ZT=2 AND c.CPH IN(7))".
                        sbufSQL.append(')');
                    }
                    log.debug("执行的SQL:" + sbufSQL.toString());
                    // A PreparedStatement is used only when there are parameters; when everything
                    // is inline, a plain Statement runs the text. Each parameter is cast to String
                    // before binding, so listValue has to hold String entries.
                    if (listValue.size() > 0) {
                        objPstmt = objConn.prepareStatement(sbufSQL.toString());
                        for (int i = 1; i <= listValue.size(); i++) {
                            objPstmt.setString(i, (String) listValue.get(i - 1));
                            log.debug(" 参数" + i + "=" + listValue.get(i - 1));
                        }
                        objRs = objPstmt.executeQuery();
                    } else {
                        objStmt = objConn.createStatement();
                        objRs = objStmt.executeQuery(sbufSQL.toString());
                    }
                    while (objRs.next()) {
                        lstAllID.add(objRs.getLong(1));
                    }
                    // The result set and statement are closed and set to null here, so only
                    // objects that are still open reach ConnectionManager.close in finally.
                    objRs.close();
                    objRs = null;
                    if (listValue.size() > 0) {
                        objPstmt.close();
                        objPstmt = null;
                    } else {
                        objStmt.close();
                        objStmt = null;
                    }
                }
            } else {
                // Step-by-step path, first step: base filters alone on DDK, with no table prefix.
                // bWithOtherQuery is false, so no parenthesis is opened, and every base parameter
                // goes into lstBaseValue.
                if (bBase) {
                    // 生成基本表查找
                    final boolean[] arrayReturnAddAnd = new boolean[1];
                    sbufSQL.append("SELECT DISTINCT DDH FROM DDK WHERE");
                    boolean bAddAnd = false;
                    StringList lstBaseValue = new StringList();
                    bQuery = genBaseExtSQL(userID, arrayDownUser, genTimeFrom, genTimeTo, modTimeFrom, modTimeTo, sumFrom, sumTo, status, nFindType, mapBaseCondition, sbufSQL, bAddAnd, false, "", arrayReturnAddAnd, lstBaseValue);

                    log.debug("基本表查询：" + sbufSQL.toString());
                    bAddAnd = arrayReturnAddAnd[0];
                    // Base values are bound as strings starting at parameter 1, because this query
                    // has no name clause before them.
                    objPstmt = objConn.prepareStatement(sbufSQL.toString());
                    for (int i = 0; i < lstBaseValue.size(); i++) {
                        objPstmt.setString(i + 1, lstBaseValue.get(i));
                    }
                    objRs = objPstmt.executeQuery();
                    while (objRs.next()) {
                        long lCurrentID = objRs.getLong(1);
                        lstAllID.add(lCurrentID);
                    }
                    objRs.close();
                    objRs = null;
                    objPstmt.close();
                    objPstmt = null;
                    // Under AND, an empty base result means no order can match, so the method
                    // returns before querying properties or products.
                    if (nFindType == FindType.FIND_TYPE_AND && lstAllID.size() <= 0) {
                        return new long[0];
                    }
                    bQuery = true;
                    // Under AND, the base IDs are copied into lstBaseID. Later OR property
                    // conditions narrow their query to these IDs instead of to the running
                    // property result.
                    if (lstAllID.size() > 0 && nFindType == FindType.FIND_TYPE_AND) {
                        lstBaseID = new LongList(lstAllID.toArray());
                    }
                }
                if (bProp) {
                    // 生成属性表查找
                    // 逐个条件进行查找，然后将查找结果合并获得最终的结果。
                    StringList lstValue = new StringList(500);
                    // Property step: one DDCSK query per condition, merged into lstPropID. Each
                    // query is narrowed by an IN list of the IDs found so far when the overall
                    // find type or the condition's own find type is AND.
                    LongList lstPropID = new LongList(500);
                    StringBuffer sbufPropNameSQL = new StringBuffer();
                    for (int n = 0; n < lstPropCondition.size(); n++) {
                        Object obj = lstPropCondition.get(n);
                        if (obj instanceof FindProperty) {
                            FindProperty cmpProp = (FindProperty) obj;
                            if (cmpProp.getPropertyName() == null || cmpProp.getPropertyName().length() == 0) {
                                continue;
                            }
                            lstValue.clear();
                            sbufSQL.delete(0, sbufSQL.length());
                            sbufSQL.append("SELECT DDH FROM DDCSK WHERE");
                            if (nFindType == FindType.FIND_TYPE_AND || cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                                // 整体或本次是并列，把前面的ID也查一遍
                                LongList lstOldID;
                                // Picks which earlier IDs narrow this query. The first condition
                                // uses the base result. A later OR condition under an overall AND
                                // uses the base IDs if there were any, else the property IDs so
                                // far. A later AND condition uses the property IDs so far. If the
                                // chosen list is empty, no IN clause is written and the query is
                                // not narrowed.
                                if (n == 0) {
                                    lstOldID = lstAllID;
                                } else if (cmpProp.getFindType() == FindType.FIND_TYPE_OR) {
                                    if (lstBaseID != null) {
                                        lstOldID = lstBaseID;
                                    } else {
                                        lstOldID = lstPropID;
                                    }
                                } else {
                                    lstOldID = lstPropID;
                                }
                                // The IDs are written as literals, e.g. " DDH IN(4,8) AND", and
                                // the name clause follows.
                                if (lstOldID.size() > 0) {
                                    sbufSQL.append(" DDH IN(");
                                    for (int i = 0; i < lstOldID.size(); i++) {
                                        if (i > 0) {
                                            sbufSQL.append(',');
                                        }
                                        sbufSQL.append(lstOldID.get(i));
                                    }
                                    sbufSQL.append(") AND");
                                }
                            }
                            sbufPropNameSQL.delete(0, sbufPropNameSQL.length());
                            // The name clauses here mirror the single-query path without the b.
                            // alias. Their parameters start this query's lstValue, which is
                            // cleared for each condition.
                            switch (cmpProp.getNameCompareType()) {
                                case COMPARE_EQU:
                                    sbufPropNameSQL.append(" CSM=?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_NOT_EQU:
                                    sbufPropNameSQL.append(" CSM<>?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_LEFT_EQU:
                                    sbufPropNameSQL.append(" CSM LIKE ?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_RIGHT_EQU:
                                    sbufPropNameSQL.append(" CSM LIKE ?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_MIDDLE_EQU:
                                    sbufPropNameSQL.append(" CSM LIKE ?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_GRT:
                                    sbufPropNameSQL.append(" CSM>?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_GRT_EQU:
                                    sbufPropNameSQL.append(" CSM>=?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_LES:
                                    sbufPropNameSQL.append(" CSM<?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_LES_EQU:
                                    sbufPropNameSQL.append(" CSM<=?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_MID:
                                    log.error("查找用户时属性名称不支持中间匹配。");
                                    sbufPropNameSQL.append(" CSM=?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_MID_EQU:
                                    log.error("查找用户时属性名称不支持中间并相等的匹配。");
                                    sbufPropNameSQL.append(" CSM=?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                                case COMPARE_IN:
                                    sbufPropNameSQL.append(" CSM IN (");
                                    appendInValues(sbufPropNameSQL, cmpProp.getPropertyName(), lstValue);
                                    sbufPropNameSQL.append(')');
                                    break;
                                default:
                                    sbufPropNameSQL.append(" CSM=?");
                                    lstValue.add(cmpProp.getPropertyName());
                                    break;
                            }
                            switch (cmpProp.getCompareType()) {
                                case COMPARE_EQU:
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) {
                                        sbufSQL.append(sbufPropNameSQL).append(" AND CSZ=?");
                                        lstValue.add(cmpProp.getValue().toString());
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_LEFT_EQU:
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) {
                                        sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                        lstValue.add(cmpProp.getValue() + "%");
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_RIGHT_EQU:
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) {
                                        sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                        lstValue.add("%" + cmpProp.getValue());
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_MIDDLE_EQU:
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) {
                                        sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
                                        lstValue.add("%" + cmpProp.getValue() + "%");
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_GRT:
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) {
                                        sbufSQL.append(sbufPropNameSQL);
                                        // appendCompareValue decides per value: 5 is written
                                        // inline as " AND CSZ > 5", while abc becomes " AND CSZ >
                                        // ?" with abc bound.
                                        appendCompareValue(sbufSQL, " AND CSZ > ", cmpProp.getValue(), lstValue);
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_LES:
                                    if ((cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) || (cmpProp.getMaxValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getMaxValue().toString().length() != 0))) {
                                        if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() > 0)) {
                                            sbufSQL.append(sbufPropNameSQL);
                                            appendCompareValue(sbufSQL, " AND CSZ < ", cmpProp.getValue(), lstValue);
                                        } else {
                                            sbufSQL.append(sbufPropNameSQL);
                                            appendCompareValue(sbufSQL, " AND CSZ < ", cmpProp.getMaxValue(), lstValue);
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_MID:
                                    if ((cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) || (cmpProp.getMaxValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getMaxValue().toString().length() != 0))) {
                                        sbufSQL.append(sbufPropNameSQL);
                                        if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() > 0)) {
                                            appendCompareValue(sbufSQL, " AND CSZ > ", cmpProp.getValue(), lstValue);
                                        }
                                        if (cmpProp.getMaxValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getMaxValue().toString().length() > 0)) {
                                            appendCompareValue(sbufSQL, " AND CSZ < ", cmpProp.getMaxValue(), lstValue);
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_MID_EQU:
                                    if ((cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) || (cmpProp.getMaxValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getMaxValue().toString().length() != 0))) {
                                        sbufSQL.append(sbufPropNameSQL);
                                        if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() > 0)) {
                                            appendCompareValue(sbufSQL, " AND CSZ >= ", cmpProp.getValue(), lstValue);
                                        }
                                        if (cmpProp.getMaxValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getMaxValue().toString().length() > 0)) {
                                            appendCompareValue(sbufSQL, " AND CSZ <= ", cmpProp.getMaxValue(), lstValue);
                                        }
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_GRT_EQU:
                                case COMPARE_LES_EQU:
                                case COMPARE_NOT_EQU:
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() != 0)) {
                                        sbufSQL.append(sbufPropNameSQL);
                                        appendCompareValue(sbufSQL, cmpProp.getCompareType() == CompareType.COMPARE_GRT_EQU ? " AND CSZ >= "
                                                : cmpProp.getCompareType() == CompareType.COMPARE_LES_EQU ? " AND CSZ <= " : " AND CSZ <> ", cmpProp.getValue(), lstValue);
                                    } else {
                                        continue;
                                    }
                                    break;
                                case COMPARE_IN:
                                    // IN expands the value list through appendInValues into this
                                    // query's parameters.
                                    if (cmpProp.getValue() != null && (cmpProp.isAllowEmpty() || cmpProp.getValue().toString().length() > 0)) {
                                        sbufSQL.append(sbufPropNameSQL).append(" AND CSZ IN (");
                                        appendInValues(sbufSQL, cmpProp.getValue(), lstValue);
                                        sbufSQL.append(')');
                                    }
                                    break;
                                default:
                                    continue;
                            }
                            // empty() is called on lstPropID only when both the overall find type
                            // and this condition's find type are AND. The IN list already carries
                            // the earlier IDs, so this condition's hits are the narrowed set. In
                            // every other case the new IDs are appended to those already held.
                            if (nFindType == FindType.FIND_TYPE_AND && cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
                                lstPropID.empty();
                            }
                            log.debug("findType=" + nFindType + " and cmpProp.getFindType()=" + cmpProp.getFindType() + " cmpProp.getPropertyName() = " + cmpProp.getPropertyName() + " cmpProp.getValue()=" + cmpProp.getValue() + "\r\nSQL=" + sbufSQL.toString());

                            // A new statement is prepared for each condition and closed right
                            // after reading, so at most one is open at a time.
                            objPstmt = objConn.prepareStatement(sbufSQL.toString());
                            int i;
                            for (i = 1; i <= lstValue.size(); i++) {
                                objPstmt.setString(i, lstValue.getString(i - 1));
                            }

                            objRs = objPstmt.executeQuery();
                            while (objRs.next()) {
                                boolean bAlreadyHave = false;
                                long lCurrentID = objRs.getLong(1);
                                // A linear duplicate check against lstPropID keeps each order
                                // number once; its cost grows with the square of the result size.
                                for (i = 0; i < lstPropID.size(); i++) {
                                    if (lCurrentID == lstPropID.get(i)) {
                                        bAlreadyHave = true;
                                    }
                                }
                                if (bAlreadyHave == false) {
                                    lstPropID.add(lCurrentID);
                                }
                            }
                            objRs.close();
                            objRs = null;
                            objPstmt.close();
                            objPstmt = null;
                            // Under AND, an empty result ends the search with an empty array once
                            // some earlier query has run. For the first query of the whole method
                            // bQuery is still false, so an empty first property result does not
                            // stop here.
                            if (nFindType == FindType.FIND_TYPE_AND && lstPropID.size() <= 0 && bQuery) {
                                return new long[0];
                            }
                            bQuery = true;
                        }
                    }
                    // Under AND, the property result replaces lstAllID, since the IN lists have
                    // already narrowed it. Under OR, the property IDs are added to the base IDs
                    // and duplicates are skipped.
                    if (nFindType == FindType.FIND_TYPE_AND) {
                        lstAllID = lstPropID;
                    } else {
                        for (int i = 0; i < lstPropID.size(); i++) {
                            boolean bAlreadyHave = false;
                            long lCurrentID = lstPropID.get(i).longValue();
                            for (int j = 0; j < lstAllID.size(); j++) {
                                if (lCurrentID == lstAllID.get(j).longValue()) {
                                    bAlreadyHave = true;
                                }
                            }
                            if (bAlreadyHave == false) {
                                lstAllID.add(lCurrentID);
                            }
                        }
                    }
                }
                if (bProduct) {
                    // 构造产品查找
                    sbufSQL.delete(0, sbufSQL.length());
                    sbufSQL.append("SELECT DDH FROM DDCPK WHERE");
                    // Product step. Under AND with IDs already found, the query is limited to
                    // those IDs, empty() is called on lstAllID, and the DDCPK rows refill it.
                    // Under OR, or when there are no IDs yet, products are searched alone and
                    // their orders are added to lstAllID.
                    if (lstAllID.size() > 0 && nFindType == FindType.FIND_TYPE_AND) {
                        // 整体是并列，把前面的ID也查一遍
                        sbufSQL.append(" DDH IN(");
                        for (int i = 0; i < lstAllID.size(); i++) {
                            if (i > 0) {
                                sbufSQL.append(',');
                            }
                            sbufSQL.append(lstAllID.get(i));
                        }
                        sbufSQL.append(") AND");
                        lstAllID.empty();
                    }
                    // Product numbers are long literals; products {7, 9} give " CPH IN(7,9)", and
                    // no parameters are bound.
                    sbufSQL.append(" CPH IN(");
                    for (int i = 0; i < products.length; i++) {
                        if (i > 0) {
                            sbufSQL.append(',');
                        }
                        sbufSQL.append(products[i]);
                    }
                    sbufSQL.append(')');
                    log.debug("\r\nSQL=" + sbufSQL.toString());

                    objPstmt = objConn.prepareStatement(sbufSQL.toString());
                    objRs = objPstmt.executeQuery();
                    while (objRs.next()) {
                        boolean bAlreadyHave = false;
                        long lCurrentID = objRs.getLong(1);
                        for (int n = 0; n < lstAllID.size(); n++) {
                            if (lCurrentID == lstAllID.get(n).longValue()) {
                                bAlreadyHave = true;
                            }
                        }
                        if (bAlreadyHave == false) {
                            lstAllID.add(lCurrentID);
                        }
                    }
                    objRs.close();
                    objRs = null;
                    objPstmt.close();
                    objPstmt = null;
                    if (nFindType == FindType.FIND_TYPE_AND && lstAllID.size() <= 0) {
                        return new long[0];
                    }
                    bQuery = true;
                }
            }
            // When no query ran at all, because no usable filter was given, every order number in
            // DDK is returned instead of none.
            if (bQuery == false) {
                // 未查找，查询所有
                objPstmt = objConn.prepareStatement("SELECT DDH FROM DDK");
                objRs = objPstmt.executeQuery();
                while (objRs.next()) {
                    lstAllID.add(objRs.getLong(1));
                }
                objRs.close();
                objRs = null;
                objPstmt.close();
                objPstmt = null;
            }

        } catch (SQLException sqlexception) {
            // Any failure returns null and logs the message together with the SQL built so far.
            // The orders overloads that call this method turn that null into an empty array.
            long[] noIDs = null;
            setErrorMessage("发生意外：" + sqlexception.getMessage());
            log.error("查找Order异常" + sbufSQL.toString(), sqlexception);
            return noIDs;
        } catch (Exception exception) {
            long[] noIDs = null;
            setErrorMessage("发生意外：" + exception.getMessage());
            log.error("查找Order异常" + sbufSQL.toString(), exception);
            return noIDs;
        } finally {
            ConnectionManager.close(objConn, objPstmt, objRs);
        }
        return lstAllID.toLongArray();
    }

    /**
     * Numeric text is written into the SQL as a plain number, so CSZ is compared as a number; any
     * other text becomes a parameter and is compared as text.
     */
    private static void appendCompareValue(StringBuffer sbufSQL, String strCompare, Object objValue, List<String> lstValue) {
        // objValue must not be null, because toString() is called on it before any check.
        String strValue = objValue.toString();
        try {
            // The trimmed text is parsed as a BigDecimal and written back in plain form, so " 7.50
            // " appears as 7.50 and 1e3 as 1000. The number goes into the SQL with no quotes and
            // no parameter.
            String strNumber = new BigDecimal(strValue.trim()).toPlainString();
            sbufSQL.append(strCompare).append(strNumber);
        } catch (NumberFormatException ef) {
            // Non-numeric text keeps its original spacing and goes into lstValue, whose order must
            // match the ? marks already in the SQL.
            sbufSQL.append(strCompare).append('?');
            lstValue.add(strValue);
        }
    }

    /**
     * Writes the items of a comma-separated IN list. An item in single quotes becomes a parameter
     * without them ('' for '); any other item goes through appendCompareValue.
     */
    private static void appendInValues(StringBuffer sbufSQL, Object objValue, List<String> lstValue) {
        // Items are split at every comma, so a quoted item cannot itself contain a comma. The
        // input "'a''b', 12, x" gives "?,12,?" with a'b and x bound.
        String[] arrayItem = objValue.toString().split(",");
        for (int i = 0; i < arrayItem.length; i++) {
            String strItem = arrayItem[i].trim();
            // An item counts as quoted only if it has at least two characters and a quote at each
            // end; a lone ' is handled as ordinary text and bound.
            if (strItem.length() >= 2 && strItem.charAt(0) == '\'' && strItem.charAt(strItem.length() - 1) == '\'') {
                sbufSQL.append(i > 0 ? ",?" : "?");
                lstValue.add(strItem.substring(1, strItem.length() - 1).replace("''", "'"));
            } else {
                // The separator is passed as the compare prefix, so a numeric item becomes a
                // literal after the comma and any other item becomes ? with its text bound.
                appendCompareValue(sbufSQL, i > 0 ? "," : "", strItem, lstValue);
            }
        }
    }

    /**
     * 生成基本表字段查找
     *
     * @param arrayUserID 用户号数组
     * @param arrayDownUser 下级用户数组
     * @param lGenTimeFrom 生成时间起始
     * @param lGenTimeTo 生成时间结束
     * @param lModTimeFrom 修改时间起始
     * @param lModTimeTo 修改时间结束
     * @param fSumFrom 订单金额起始
     * @param fSumTo 订单金额结束
     * @param nStatus 状态
     * @param nFindType 查找类型
     * @param mapBaseCondition 基本表查找条件
     * @param sbufSQL 待返回的SQL
     * @param bAddAnd 是否已添加"AND"
     * @param bWithOtherQuery 是否还有其它查询关键字
     * @param strTableName 表名
     * @param arrayReturnAddAnd 返回结果是否需要加上AND
     * @param lstValue 查找条件值，按SQL中参数的顺序添加
     * @return 添加了查找条件返回true，否则返回false
     */
    private boolean genBaseExtSQL(long[] arrayUserID, long[] arrayDownUser, long lGenTimeFrom, long lGenTimeTo, long lModTimeFrom, long lModTimeTo, float fSumFrom, float fSumTo, int nStatus, FindType nFindType, Hashtable mapBaseCondition, StringBuffer sbufSQL, boolean bAddAnd, boolean bWithOtherQuery, String strTableName, boolean[] arrayReturnAddAnd, List<String> lstValue) {
        // Appends base-table clauses in this order: user, creation time CSSJ, change time XGSJ,
        // sum DDJE, status ZT, then extension columns. Each clause is preceded by a connector
        // chosen from nFindType (or, for extension columns, the condition's own find type),
        // bAddAnd and bWithOtherQuery. When bWithOtherQuery is set, the first clause opens " AND
        // (" for the caller to close.
        boolean bQuery = false;
        // UserID处理
        if ((arrayUserID != null && arrayUserID.length > 0) || arrayDownUser != null) {
            // User-filter connector: under AND it is " AND" after an earlier clause, or " AND ("
            // when a join comes before. Under OR only the group opening is written, because the
            // user clause is always the first one considered.
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
            } else if (bWithOtherQuery) {
                sbufSQL.append(" AND (");
            }
            // A down-user search with no down users and no explicit users yields " 1=0", which
            // matches nothing. One explicit user with no down search gives an equality such as "
            // a.YHH=5"; every other case builds an IN list.
            if ((arrayUserID == null || arrayUserID.length == 0) && arrayDownUser.length == 0) {
                sbufSQL.append(" 1=0");
            } else if (arrayUserID != null && arrayUserID.length == 1 && arrayDownUser == null) {
                sbufSQL.append(' ').append(strTableName).append(getTableUserKeyName()).append('=').append(arrayUserID[0]);
            } else {
                // The IN list puts explicit users first, then down users. i holds the number of
                // explicit users, so the first down user gets a comma only if something came
                // before it; users {1,2} with down users {9} give " YHH IN (1,2,9)".
                sbufSQL.append(' ').append(strTableName).append(getTableUserKeyName()).append(" IN (");
                int i = 0;
                if (arrayUserID != null && arrayUserID.length > 0) {
                    for (; i < arrayUserID.length; i++) {
                        if (i != 0) {
                            sbufSQL.append(',');
                        }
                        sbufSQL.append(arrayUserID[i]);
                    }
                }
                if (arrayDownUser != null) {
                    for (int n = 0; n < arrayDownUser.length; n++) {
                        if (i > 0 || n != 0) {
                            sbufSQL.append(',');
                        }
                        sbufSQL.append(arrayDownUser[n]);
                    }
                }
                sbufSQL.append(')');
            }
            // From here on, every clause needs a connector in front of it.
            bAddAnd = true;
            bQuery = true;
        }
        // 生成时间
        if (lGenTimeFrom > 0 || lGenTimeTo > 0) {
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                // Under AND, both time bounds are written bare and joined by AND inside the AND
                // chain; a from-value of 100 and a to-value of 200 give " CSSJ >= 100 AND CSSJ <=
                // 200". Bounds of 0 or less are ignored.
                if (lGenTimeFrom > 0 && lGenTimeTo > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ").append(" >= ").append(lGenTimeFrom).append(" AND ").append(strTableName).append("CSSJ").append(" <= ").append(lGenTimeTo);
                } else if (lGenTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ").append(" >= ").append(lGenTimeFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ").append(" <= ").append(lGenTimeTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                // Under OR, the pair is wrapped in parentheses so that its inner AND binds before
                // the OR connector, giving " OR (CSSJ >= 100 AND CSSJ <= 200)".
                if (lGenTimeFrom > 0 && lGenTimeTo > 0) {
                    sbufSQL.append(" (").append(strTableName).append("CSSJ").append(" >= ").append(lGenTimeFrom).append(" AND ").append(strTableName).append("CSSJ").append(" <= ").append(lGenTimeTo).append(')');
                } else if (lGenTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ").append(" >= ").append(lGenTimeFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("CSSJ").append(" <= ").append(lGenTimeTo);
                }
            }
            bAddAnd = true;
            bQuery = true;
        }
        // 修改时间
        if (lModTimeFrom > 0 || lModTimeTo > 0) {
            // The change time XGSJ follows the same pattern as CSSJ, including the parentheses
            // under OR.
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                if (lModTimeFrom > 0 && lModTimeTo > 0) {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ").append(" >= ").append(lModTimeFrom).append(" AND ").append(strTableName).append("XGSJ").append(" <= ").append(lModTimeTo);
                } else if (lModTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ").append(" >= ").append(lModTimeFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ").append(" <= ").append(lModTimeTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                if (lModTimeFrom > 0 && lModTimeTo > 0) {
                    sbufSQL.append(" (").append(strTableName).append("XGSJ").append(" >= ").append(lModTimeFrom).append(" AND ").append(strTableName).append("XGSJ").append(" <= ").append(lModTimeTo).append(')');
                } else if (lModTimeFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ").append(" >= ").append(lModTimeFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("XGSJ").append(" <= ").append(lModTimeTo);
                }
            }
            bAddAnd = true;
            bQuery = true;
        }
        // 订单金额处理
        if (fSumFrom > 0 || fSumTo > 0) {
            // Sums use the same pattern on DDJE. The float bounds are written with Java's
            // float-to-text conversion, so 99.5f appears as 99.5.
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                if (fSumFrom > 0 && fSumTo > 0) {
                    sbufSQL.append(' ').append(strTableName).append("DDJE").append(" >= ").append(fSumFrom).append(" AND ").append(strTableName).append("DDJE").append(" <= ").append(fSumTo);
                } else if (fSumFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("DDJE").append(" >= ").append(fSumFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("DDJE").append(" <= ").append(fSumTo);
                }
            } else {
                if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                if (fSumFrom > 0 && fSumTo > 0) {
                    sbufSQL.append(" (").append(strTableName).append("DDJE").append(" >= ").append(fSumFrom).append(" AND ").append(strTableName).append("DDJE").append(" <= ").append(fSumTo).append(')');
                } else if (fSumFrom > 0) {
                    sbufSQL.append(' ').append(strTableName).append("DDJE").append(" >= ").append(fSumFrom);
                } else {
                    sbufSQL.append(' ').append(strTableName).append("DDJE").append(" <= ").append(fSumTo);
                }
            }
            bAddAnd = true;
            bQuery = true;
        }
        // 状态处理
        if (nStatus >= 0) {
            // Status 0 is a valid filter; only negative values such as -1 leave ZT unfiltered.
            if (nFindType == FindType.FIND_TYPE_AND) {
                if (bAddAnd) {
                    sbufSQL.append(" AND");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
            } else if (bAddAnd) {
                sbufSQL.append(" OR");
            } else if (bWithOtherQuery) {
                sbufSQL.append(" AND (");
            }
            sbufSQL.append(' ').append(strTableName).append("ZT").append('=').append(nStatus);
            bAddAnd = true;
            bQuery = true;
        }
        // 条件处理
        if (mapBaseCondition.size() > 0) {
            // Extension-column conditions are written in the Hashtable's enumeration order. Each
            // one is connected by its own find type rather than by nFindType.
            Enumeration enuKeys = mapBaseCondition.keys();
            while (enuKeys.hasMoreElements()) {
                String strFindName = (String) enuKeys.nextElement();
                FindProperty objCmpCondition = (FindProperty) mapBaseCondition.get(strFindName);
                if (objCmpCondition.getFindType() == FindType.FIND_TYPE_AND) {
                    if (bAddAnd) {
                        sbufSQL.append(" AND");
                    } else if (bWithOtherQuery) {
                        sbufSQL.append(" AND (");
                    }
                } else if (bAddAnd) {
                    sbufSQL.append(" OR");
                } else if (bWithOtherQuery) {
                    sbufSQL.append(" AND (");
                }
                bAddAnd = true;

                switch (objCmpCondition.getCompareType()) {
                    case COMPARE_EQU:
                        sbufSQL.append(' ').append(strTableName).append(strFindName);
                        boolean bHaveMaxValue;
                        // ZFC columns always bind the value as a parameter, keeping it as text.
                        // Other extension columns go through appendCompareValue, so a numeric
                        // value such as 42 is written inline.
                        if (strFindName.toLowerCase().startsWith("zfc")) {
                            bHaveMaxValue = true;
                        } else {
                            bHaveMaxValue = false;
                        }
                        if (bHaveMaxValue) {
                            sbufSQL.append("=?");
                            lstValue.add(objCmpCondition.getValue().toString());
                        } else {
                            appendCompareValue(sbufSQL, "=", objCmpCondition.getValue(), lstValue);
                        }
                        break;
                    case COMPARE_LEFT_EQU:
                        // The LIKE types add the wildcard to the bound value; a left match on ab
                        // binds "ab%".
                        sbufSQL.append(' ').append(strTableName).append(strFindName).append(" LIKE ?");
                        lstValue.add(objCmpCondition.getValue() + "%");
                        break;
                    case COMPARE_RIGHT_EQU:
                        sbufSQL.append(' ').append(strTableName).append(strFindName).append(" LIKE ?");
                        lstValue.add("%" + objCmpCondition.getValue());
                        break;
                    case COMPARE_MIDDLE_EQU:
                        sbufSQL.append(' ').append(strTableName).append(strFindName).append(" LIKE ?");
                        lstValue.add("%" + objCmpCondition.getValue() + "%");
                        break;
                    case COMPARE_GRT:
                        sbufSQL.append(' ').append(strTableName).append(strFindName);
                        appendCompareValue(sbufSQL, ">", objCmpCondition.getValue(), lstValue);
                        break;
                    case COMPARE_LES:
                        if (objCmpCondition.getValue() != null && objCmpCondition.getValue().toString().length() > 0) {
                            sbufSQL.append(' ').append(strTableName).append(strFindName);
                            appendCompareValue(sbufSQL, "<", objCmpCondition.getValue(), lstValue);
                        } else {
                            sbufSQL.append(' ').append(strTableName).append(strFindName);
                            appendCompareValue(sbufSQL, "<", objCmpCondition.getMaxValue(), lstValue);
                        }
                        break;
                    // Between on a column: with both bounds, the two comparisons are wrapped in
                    // parentheses so an OR connector cannot split them, e.g. " (SZ2>10 AND
                    // SZ2<20)". With one bound, only that comparison is written, without
                    // parentheses.
                    case COMPARE_MID:
                        sbufSQL.append(' ');
                        boolean bHaveValue = (objCmpCondition.getValue() != null && objCmpCondition.getValue().toString().length() > 0);
                        bHaveMaxValue = (objCmpCondition.getMaxValue() != null && objCmpCondition.getMaxValue().toString().length() > 0);
                        if (bHaveValue) {
                            if (bHaveMaxValue) {
                                sbufSQL.append('(');
                            }
                            sbufSQL.append(strTableName).append(strFindName);
                            appendCompareValue(sbufSQL, ">", objCmpCondition.getValue(), lstValue);
                        }
                        if (bHaveMaxValue) {
                            if (bHaveValue) {
                                sbufSQL.append(" AND ");
                            }
                            sbufSQL.append(strTableName).append(strFindName);
                            appendCompareValue(sbufSQL, "<", objCmpCondition.getMaxValue(), lstValue);
                            if (bHaveValue) {
                                sbufSQL.append(')');
                            }
                        }
                        break;
                    case COMPARE_MID_EQU:
                        // The inclusive between uses the same shape with >= and <=.
                        bHaveValue = (objCmpCondition.getValue() != null && objCmpCondition.getValue().toString().length() > 0);
                        bHaveMaxValue = (objCmpCondition.getMaxValue() != null && objCmpCondition.getMaxValue().toString().length() > 0);
                        if (bHaveValue) {
                            if (bHaveMaxValue) {
                                sbufSQL.append('(');
                            }
                            sbufSQL.append(strTableName).append(strFindName);
                            appendCompareValue(sbufSQL, ">=", objCmpCondition.getValue(), lstValue);
                        }
                        if (bHaveMaxValue) {
                            if (bHaveValue) {
                                sbufSQL.append(" AND ");
                            }
                            sbufSQL.append(strTableName).append(strFindName);
                            appendCompareValue(sbufSQL, "<=", objCmpCondition.getMaxValue(), lstValue);
                            if (bHaveValue) {
                                sbufSQL.append(')');
                            }
                        }
                        break;
                    // IN expands the value through appendInValues, so one list can mix inline
                    // numbers and bound text.
                    case COMPARE_IN:
                        sbufSQL.append(' ').append(strTableName).append(strFindName).append(" IN (");
                        appendInValues(sbufSQL, objCmpCondition.getValue(), lstValue);
                        sbufSQL.append(')');
                        break;
                }
            }
            bQuery = true;
        }
        // bAddAnd was passed by value, so its final state is reported back through the first array
        // slot when an array is supplied.
        if (arrayReturnAddAnd != null && arrayReturnAddAnd.length > 0) {
            arrayReturnAddAnd[0] = bAddAnd;
        }
        return bQuery;
    }

    /**
     * 获取产品的订单号
     *
     * @param lDataID 产品号
     * @return 订单IDs
     */
    public long[] orderIDsProduct(long lDataID) {
        // Product numbers of 0 or less are rejected with null and a message before any connection
        // is opened.
        if (lDataID <= 0) {
            setErrorMessage("产品号非法。");
            return null;
        }
        LongList allID = new LongList(500);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection(getProviderName());
            pstmt = con.prepareStatement(LOAD_DDH_BY_CPH);
            pstmt.setLong(1, lDataID);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                allID.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("指定订单产品数据库异常", sqle);
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("指定订单产品异常", e);
            return null;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("指定订单产品关闭数据异常", e);
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("指定订单产品数据库连接异常", e);
            }
        }

        return allID.toLongArray();
    }

    /**
     * 获取订单号
     *
     * @param propFind 查找参数
     * @return 订单IDs数组
     */
    public long[] findOrderIDs(Properties propFind) {
        // Turns a flat Properties map into a FindStructure. UserID, UpUserID, DownName and
        // DownLevel set the user fields. Keys prefixed Prop_, PropMin_ and PropMax_ add equality,
        // lower-bound and upper-bound conditions keyed by the rest of the name. Other keys are
        // ignored.
        FindStructure objFind = new FindStructure();
        Enumeration keys = propFind.keys();
        while (keys.hasMoreElements()) {
            String Name = ((String) keys.nextElement()).trim();
            String Value = propFind.getProperty(Name);
            // Empty values are skipped. Numbers that fail to parse are ignored, leaving the
            // defaults of -1 for user numbers and 0 for the level, so UserID=abc behaves as if no
            // user were given.
            if (Value != null && Value.length() > 0) {
                if ("UserID".equals(Name)) {
                    try {
                        objFind.userID = Long.parseLong(Value);
                    } catch (Exception e) {
                        // 无需处理
                    }
                } else if ("UpUserID".equals(Name)) {
                    try {
                        objFind.upUserID = Long.parseLong(Value);
                    } catch (Exception e) {
                        // 无需处理
                    }
                } else if ("DownName".equals(Name)) {
                    objFind.downName = Value;
                } else if ("DownLevel".equals(Name)) {
                    try {
                        objFind.downLevel = Integer.parseInt(Value);
                    } catch (Exception e) {
                        // 无需处理
                    }
                } else if (Name.startsWith("Prop_")) {
                    // Prop_color=red becomes the equality color=red. PropMin_size=3 with
                    // PropMax_size=9 later becomes a range on size, and either half on its own is
                    // dropped. Each Properties object is created on first use.
                    String strPropName = Name.substring("Prop_".length());
                    if (objFind.propEquals == null) {
                        objFind.propEquals = new Properties();
                    }
                    objFind.propEquals.put(strPropName, Value);
                } else if (Name.startsWith("PropMin_")) {
                    String strPropName = Name.substring("PropMin_".length());
                    if (objFind.propMin == null) {
                        objFind.propMin = new Properties();
                    }
                    objFind.propMin.put(strPropName, Value);
                } else if (Name.startsWith("PropMax_")) {
                    String strPropName = Name.substring("PropMax_".length());
                    if (objFind.propMax == null) {
                        objFind.propMax = new Properties();
                    }
                    objFind.propMax.put(strPropName, Value);
                }
            }
        }
        return findDDHFromDb(objFind);
    }

    /**
     * 获取订单对象集合
     *
     * @return 订单对象数组
     */
    public Relation[] orders() {
        // Loads each order through get(). An order that fails to load leaves null in its slot, so
        // the array length always equals the number of IDs.
        long[] IDs = this.orderIDs();
        if (IDs == null) {
            return null;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        return objs;
    }

    /**
     * 按条件查找订单对象集合
     *
     * @param objPropCondition 查找条件
     * @return 订单对象数组
     */
    public Relation[] orders(FindProperty objPropCondition) {
        long[] arrayID = orderIDs(objPropCondition);
        if (arrayID == null) {
            return null;
        }
        Relation[] arrayOrder = new Relation[arrayID.length];
        for (int i = 0; i < arrayOrder.length; i++) {
            arrayOrder[i] = this.get(arrayID[i]);
        }
        return arrayOrder;
    }

    /**
     * 获取订单对象集合
     *
     * @param sort 排序属性，null或""不进行排序
     * @param sortdesc 是否是降序
     * @return 订单对象数组
     */
    public Relation[] orders(String sort, boolean sortdesc) {
        long[] IDs = this.orderIDs();
        if (IDs == null) {
            return null;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        if (sort != null && sort.length() > 0) {
            // Sorting happens after every order is loaded, using RelationComparator with this
            // provider's name, the sort property and the direction.
            Arrays.sort(objs, new RelationComparator(getProviderName(), sort, sortdesc));
        }
        return objs;
    }

    /**
     * 获取用户的订单对象集合
     *
     * @param userID 用户号
     * @return 订单对象数组
     */
    public Relation[] orders(long userID) {
        // A user number of 0 or less makes orderIDs return null, which this method passes on.
        long[] IDs = this.orderIDs(userID);
        if (IDs == null) {
            return null;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        return objs;
    }

    /**
     * 获取用户的订单对象集合
     *
     * @param userID 用户号
     * @param sort 排序属性，null或""不进行排序
     * @param sortdesc 是否是降序
     * @return 订单对象数组
     */
    public Relation[] orders(long userID, String sort, boolean sortdesc) {
        long[] IDs = this.orderIDs(userID);
        if (IDs == null) {
            return null;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        if (sort != null && sort.length() > 0) {
            Arrays.sort(objs, new RelationComparator(getProviderName(), sort, sortdesc));
        }
        return objs;
    }

    /**
     * 获取用户的订单对象集合
     *
     * @param arrayUserID 用户号数组
     * @param lUpUserID 上级用户号
     * @param strDownName 下级用户名
     * @param nDownLevel 下级用户层数
     * @return 订单对象数组
     */
    public Relation[] orders(long[] arrayUserID, long lUpUserID, String strDownName, int nDownLevel, LinkedList lstCondition, long[] arrayProducts) {
        // Unlike the single-user forms, a failed search gives an empty array rather than null.
        // Orders that fail to load are left out, so the result can be shorter than the ID list.
        long[] arrayIDs = this.orderIDs(arrayUserID, lUpUserID, strDownName, nDownLevel, lstCondition, arrayProducts);
        if (arrayIDs == null) {
            return new Relation[0];
        }
        List lstResult = new ArrayList();

        for (int i = 0; i < arrayIDs.length; i++) {
            Relation objData = this.get(arrayIDs[i]);
            if (objData != null) {
                lstResult.add(objData);
            }
        }
        return (Relation[]) lstResult.toArray(new Relation[0]);
    }

    /**
     * 获取用户的订单对象集合
     *
     * @param userID 用户号数组
     * @param upUserID 上级用户号
     * @param downName 下级用户查找
     * @param downLevel 下级用户层数
     * @param genTimeFrom 创建时间起始
     * @param genTimeTo 创建时间结束
     * @param modTimeFrom 修改时间起始
     * @param modTimeTo 修改时间结束
     * @param sumFrom 金额起始
     * @param sumTo 金额结束
     * @param status 状态
     * @param lstPropCondition 属性列表
     * @param products 产品号
     * @param range 每页大小，小于等于0不分页
     * @param startPage 开始页
     * @param sort 排序属性，null或“”不进行排序
     * @param sortdesc 是否是降序
     * @param result 返回查找结果，为null不要求返回
     * @param findType 查找的匹配形式
     * @return 订单对象数组
     */
    public Relation[] orders(long[] userID, long upUserID, String downName, int downLevel, long genTimeFrom, long genTimeTo, long modTimeFrom, long modTimeTo, float sumFrom, float sumTo, int status, LinkedList lstPropCondition, long[] products, int range, int startPage, String sort, boolean sortdesc, long[] result, FindType findType) {
        // Filters, loads, sorts, then pages, in that order. Paging therefore applies to the sorted
        // list, and result[0] reports the total before paging.
        long[] IDs = orderIDs(userID, upUserID, downName, downLevel, genTimeFrom, genTimeTo, modTimeFrom, modTimeTo, sumFrom, sumTo, status, lstPropCondition, products, findType);
        if (IDs == null) {
            // After a failed search, result[0] is 0 and an empty array comes back, the same as for
            // no match; the reason stays in the manager's error message.
            if (result != null && result.length > 0) {
                result[0] = 0;
            }
            return new Relation[0];
        }
        if (result != null && result.length > 0) {
            result[0] = IDs.length;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        if (sort != null && sort.length() > 0) {
            Arrays.sort(objs, new RelationComparator(getProviderName(), sort, sortdesc));
        }
        // Paging runs only when range is positive and smaller than the list, and startPage counts
        // from 1. With 25 orders, range 10 and startPage 3, i is 20 and the page holds the last 5
        // orders. startPage 4 gives i 40, past the end, so an empty array is returned.
        if (range > 0 && range < objs.length) {
            Relation[] objResult;
            int i = (startPage - 1) * range;
            if (i >= objs.length) {
                return new Relation[0];
            }
            if (range < objs.length - i) {
                objResult = new Relation[range];
            } else {
                objResult = new Relation[objs.length - i];
            }
            for (int n = 0; n < objResult.length; n++) {
                objResult[n] = objs[i + n];
            }
            return objResult;
        }
        return objs;
    }

    /**
     * 获取产品订单对象集合
     *
     * @param productID 产品号
     * @return 订单对象数组
     */
    public Relation[] ordersProduct(long productID) {
        long[] IDs = this.orderIDsProduct(productID);
        if (IDs == null) {
            return null;
        }
        // Collects into a LinkedList so that orders that fail to load are dropped, then copies
        // into an array of exactly that size.
        LinkedList objs = new LinkedList();
        for (int i = 0; i < IDs.length; i++) {
            Relation obj = this.get(IDs[i]);
            if (obj != null) {
                objs.add(obj);
            }
        }
        Relation[] objArray = new Relation[objs.size()];
        for (int i = 0; i < objArray.length; i++) {
            objArray[i] = (Relation) objs.get(i);
        }
        return objArray;
    }

    /**
     * 获取产品订单对象集合
     *
     * @param productID 产品号
     * @param sort 排序属性，null或””不进行排序
     * @param sortdesc 是否是降序
     * @return 订单对象数组
     */
    public Relation[] ordersProduct(long productID, String sort, boolean sortdesc) {
        long[] IDs = this.orderIDsProduct(productID);
        if (IDs == null) {
            return null;
        }
        LinkedList objs = new LinkedList();
        for (int i = 0; i < IDs.length; i++) {
            Relation obj = this.get(IDs[i]);
            if (obj != null) {
                objs.add(obj);
            }
        }
        Relation[] objArray = new Relation[objs.size()];
        for (int i = 0; i < objArray.length; i++) {
            objArray[i] = (Relation) objs.get(i);
        }
        if (sort != null && sort.length() > 0) {
            // The sort runs on the filtered array, so no null entry reaches the comparator here.
            Arrays.sort(objArray, new RelationComparator(getProviderName(), sort, sortdesc));
        }
        return objArray;
    }

    /**
     * 按条件查找订单集合
     *
     * @param propFind 查找属性
     * @return 订单对象数组
     */
    public Relation[] findOrders(Properties propFind) {
        // Goes through findOrderIDs and findDDHFromDb; an order that fails to load stays as a null
        // entry.
        long[] IDs = findOrderIDs(propFind);
        if (IDs == null) {
            return null;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        return objs;
    }

    /**
     * 按条件查找订单集合
     *
     * @param propFind 查找属性
     * @param sort 排序属性，null或””不进行排序
     * @param sortdesc 是否是降序
     * @return 订单对象数组
     */
    public Relation[] findOrders(Properties propFind, String sort, boolean sortdesc) {
        long[] IDs = findOrderIDs(propFind);
        if (IDs == null) {
            return null;
        }
        Relation[] objs = new Relation[IDs.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = this.get(IDs[i]);
        }
        if (sort != null && sort.length() > 0) {
            Arrays.sort(objs, new RelationComparator(getProviderName(), sort, sortdesc));
        }
        return objs;
    }

    /**
     * 按条件查找订单集合
     *
     * @param propFind 查找属性
     * @param range 每页大小
     * @param startPage 开始页
     * @param sort 排序属性，null或“”不进行排序
     * @param sortdesc 是否是降序
     * @param result 返回查找结果，为null不要求返回
     * @return 订单对象数组
     */
    public Relation[] findOrders(Properties propFind, int range, int startPage, String sort, boolean sortdesc, long[] result) {
        // Reuses the sorting overload, then pages the sorted array by the same rules as the long
        // orders method; result[0] gets the full count before paging.
        Relation[] objs = findOrders(propFind, sort, sortdesc);
        if (objs == null) {
            if (result != null && result.length > 0) {
                result[0] = 0;
            }
            return new Relation[0];
        }
        if (result != null && result.length > 0) {
            result[0] = objs.length;
        }
        if (range > 0 && range < objs.length) {
            Relation[] objResult;
            int i = (startPage - 1) * range;
            if (i >= objs.length) {
                return new Relation[0];
            }
            if (range < objs.length - i) {
                objResult = new Relation[range];
            } else {
                objResult = new Relation[objs.length - i];
            }
            for (int n = 0; n < objResult.length; n++) {
                objResult[n] = objs[i + n];
            }
            return objResult;
        }
        return objs;
    }

    /**
     * 获取订单对象集合的大小，不包括属性
     *
     * @return 大小
     */
    public int getSize() {
        int nSize = 1;

        return nSize;
    }

    /**
     * Builds one SELECT over DDK, joined to DDCSK when a property filter exists. User and
     * down-user filters are written inline and property filters are bound as parameters. Equality
     * pairs are ORed with each other, range triples likewise, and the two groups are ANDed. An
     * error yields null with a message.
     */
    private long[] findDDHFromDb(FindStructure objFind) {
        if (objFind == null) {
            return new long[0];
        }
        // Empty maps are turned into null first, so the SQL builder below only has to test for
        // null.
        if (objFind.propEquals != null && objFind.propEquals.isEmpty() == true) {
            objFind.propEquals = null;
        }
        if (objFind.propMin != null && objFind.propMin.isEmpty()) {
            objFind.propMin = null;
        }
        // A lower bound with an empty upper-bound map cannot form a range, so propMin is dropped
        // too. When propMax is missing altogether, an empty one is created; every range then lacks
        // its maximum and is skipped, and the clean-up after the range loop removes the empty
        // group.
        if (objFind.propMin != null && objFind.propMax != null && objFind.propMax.isEmpty()) {
            objFind.propMin = null;
        }
        if (objFind.propMin != null && objFind.propMax == null) {
            objFind.propMax = new Properties();
        }

        LongList ddIDList = new LongList(100);
        long[] userIDList = null;
        UserMgr objMgr;
        // Down users are found as in orderIDs, with two differences: a missing upper user returns
        // null with the user manager's message, and a down level of 0 or less calls findDown with
        // the name alone.
        if (objFind.upUserID > 0 && objFind.downName != null && objFind.downName.length() > 0) {
            if (getUserMgr() != null) {
                objMgr = getUserMgr();
            } else {
                objMgr = getProvider().getUserMgr(getOperator(), getTransactionID());
            }
            User objUser = objMgr.get(new Long(objFind.upUserID));
            if (objUser == null) {
                setErrorMessage(objMgr.getErrorMessage());
                return null;
            }
            objUser = (User) objUser.getRealObject();
            if (objUser instanceof DbCoreUser) {
                if (objFind.downLevel > 0) {
                    userIDList = ((DbCoreUser) objUser).findDown(objFind.downName, objFind.downLevel);
                } else {
                    userIDList = ((DbCoreUser) objUser).findDown(objFind.downName);
                }
            } else if (objUser instanceof DbUser) {
                if (objFind.downLevel > 0) {
                    userIDList = ((DbUser) objUser).findDown(objFind.downName, objFind.downLevel);
                } else {
                    userIDList = ((DbUser) objUser).findDown(objFind.downName);
                }
            } else {
                log.error("未实现：{}", objUser, new Exception("未实现"));
            }
            // With no down users, including when the user type is neither DbCoreUser nor DbUser,
            // no order can match, so an empty array is returned without any query.
            if (userIDList == null || userIDList.length <= 0) {
                return new long[0];
            }
        }
        String strTmp = null;
        StringBuffer sbufSQL = new StringBuffer();
        // 属性查找条件的参数，按出现顺序绑定
        List<String> lstParam = new ArrayList<>();
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection(getProviderName());
            // DDCSK is joined as b only when equality or range filters exist. Whether the text
            // ends in WHERE decides if the next clause needs a leading "and".
            sbufSQL.append("SELECT DISTINCT a.").append("DDH").append(" FROM ").append(getTableNameMain()).append(" a");
            if (objFind.propEquals != null || objFind.propMin != null) {
                sbufSQL.append(',').append(getTableNameProp()).append(' ').append('b');
            }
            sbufSQL.append(" WHERE");
            if (objFind.userID > 0) {
                if (sbufSQL.toString().endsWith("WHERE") == false) {
                    sbufSQL.append(" and");
                }
                sbufSQL.append(" a.").append(getTableUserKeyName()).append('=').append(objFind.userID);
            }
            if (userIDList != null && userIDList.length > 0) {
                if (sbufSQL.toString().endsWith("WHERE") == false) {
                    sbufSQL.append(" and");
                }
                // Down users become a parenthesized chain of equalities joined by or, e.g. "
                // (a.YHH=4 or a.YHH=9)".
                sbufSQL.append(" (");
                for (int i = 0; i < userIDList.length; i++) {
                    if (i > 0) {
                        sbufSQL.append(" or ");
                    }
                    sbufSQL.append("a.").append(getTableUserKeyName()).append('=').append(userIDList[i]);
                }
                sbufSQL.append(')');
            }
            if (objFind.propEquals != null) {
                if (sbufSQL.toString().endsWith("WHERE") == false) {
                    sbufSQL.append(" and");
                }
                // Equality filters: each name and value pair becomes (b.CSM=? and b.CSZ=?), joined
                // by or. The name and then the value are added to lstParam, matching the order of
                // the marks.
                sbufSQL.append(" a.DDH=b.DDH and (");
                Enumeration keys = objFind.propEquals.keys();
                while (keys.hasMoreElements()) {
                    String Name = (String) keys.nextElement();
                    String Value = objFind.propEquals.getProperty(Name);
                    if (sbufSQL.toString().endsWith("(") == false) {
                        sbufSQL.append(" or ");
                    }
                    sbufSQL.append("(b.CSM=? and b.CSZ=?)");
                    lstParam.add(Name);
                    lstParam.add(Value);
                }
                sbufSQL.append(')');
            }
            if (objFind.propMin != null) {
                if (sbufSQL.toString().endsWith("WHERE") == false) {
                    sbufSQL.append(" and");
                }
                if (objFind.propEquals == null) {
                    sbufSQL.append(" a.DDH=b.DDH and");
                }
                sbufSQL.append(" (");
                Enumeration keys = objFind.propMin.keys();
                while (keys.hasMoreElements()) {
                    String Name = (String) keys.nextElement();
                    String ValueMin = objFind.propMin.getProperty(Name);
                    String ValueMax = objFind.propMax.getProperty(Name);
                    // Ranges are written only for names that have both a minimum and a maximum.
                    // The minimum is inclusive and the maximum exclusive: size from 3 to 9 becomes
                    // CSZ>=? bound to 3 and CSZ<? bound to 9.
                    if (ValueMax != null && ValueMin != null) {
                        if (sbufSQL.toString().endsWith("(") == false) {
                            sbufSQL.append(" or ");
                        }
                        sbufSQL.append("(b.CSM=? and b.CSZ>=? and b.CSZ<?)");
                        lstParam.add(Name);
                        lstParam.add(ValueMin);
                        lstParam.add(ValueMax);
                    }
                }
                sbufSQL.append(')');
                strTmp = sbufSQL.toString();
                // If no range pair was written, the empty group and the connectors that opened it
                // are cut off. For example, "... WHERE a.DDH=b.DDH and ()" loses its last 18
                // characters, leaving text that ends in WHERE for the next step.
                if (strTmp.endsWith(" and a.DDH=b.DDH and ()")) {
                    strTmp = strTmp.substring(0, strTmp.length() - " and a.DDH=b.DDH and ()".length());
                } else if (strTmp.endsWith("a.DDH=b.DDH and ()")) {
                    strTmp = strTmp.substring(0, strTmp.length() - 18);
                } else if (strTmp.endsWith("and ()")) {
                    strTmp = strTmp.substring(0, strTmp.length() - 6);
                } else if (strTmp.endsWith("()")) {
                    strTmp = strTmp.substring(0, strTmp.length() - 2);
                } else {
                    strTmp = null;
                }
                if (strTmp != null) {
                    sbufSQL.delete(0, sbufSQL.length());
                    sbufSQL.append(strTmp);
                }
            }
            strTmp = sbufSQL.toString().trim();
            // A WHERE with no clause after it is removed along with the space before it, so a
            // search with no filters reads every DDH.
            if (strTmp.endsWith("WHERE")) {
                strTmp = strTmp.substring(0, strTmp.length() - 6);
            }

            log.debug("\r\nSQL=" + strTmp);

            pstmt = con.prepareStatement(strTmp);
            // Parameters are bound in the order they were appended, which matches the order of the
            // ? marks because both come from the same loops.
            for (int i = 0; i < lstParam.size(); i++) {
                pstmt.setString(i + 1, lstParam.get(i));
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                ddIDList.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("数据库异常SQL=" + strTmp + sqle.getMessage(), sqle);
            return null;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("发生异常：" + e.getMessage(), e);
            return null;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return ddIDList.toLongArray();
    }

    /**
     * Plain holder for the criteria that findOrderIDs parses and findDDHFromDb reads. A user
     * number of -1 means not set, the Properties fields start as null, and findDDHFromDb may set
     * the maps to null or replace them while normalizing.
     */
    private class FindStructure {

        long userID = -1;      // 用户号
        long upUserID = -1;    // 上级用户号
        String downName;    // 下级用户查找
        int downLevel = 0;     // 下级用户层数
        /**
         * Equality filters keyed by property name; null when none were given.
         */
        Properties propEquals = null;
        Properties propMin = null;
        Properties propMax = null;
    }

    /**
     * 测试函数
     *
     * @param args
     */
    public static void main(String[] args) {
        RelationMgr objMgr = ModelFactory.getRelationMgr("jianding360000Provider");
        LinkedList lstCondition = new LinkedList();

        Relation objData = ((DbRelationMgr) objMgr).get(3);
        if (objData != null) {
            log.info("ExtStr57=" + objData.getPropString("@ExtStr57"));
            objData.save();
        }
        lstCondition.add(new FindProperty("@ExtLong6", "6666666", null, FindProperty.CompareType.COMPARE_EQU, FindProperty.FindType.FIND_TYPE_OR));
        Relation[] arrayData = ((DbRelationMgr) objMgr).orders(new long[]{1, 3}, -1, null, -1, lstCondition, null);
        log.debug("结果：" + arrayData.length);
    }

    public long getID() {
        return -1;
    }

    public String[] getKeys() {
        return null;
    }

    public boolean deleteByUser(long lUserID) {
        return false;
    }

    @Override
    public Relation newObject() {
        // A blank order built with ID -1 is wrapped in a RelationProxy through getProxy, unlike
        // get(), which returns the DbRelation directly.
        final Relation objData = new DbRelation(this, -1);
        return getProxy(objData);
    }

    public final Relation create(String strName) {
        return create(strName, null, null, null, 0);
    }

    public final Relation create(String strName, Map mapProp) {
        return create(strName, null, null, mapProp, 0);
    }

    public final Relation create(String strName, Object objUserID, Map mapProp) {
        return create(strName, objUserID, null, mapProp, 0);
    }

    public final Relation create(String strName, Object objUserID, Map mapProp, int nStatus) {
        return create(strName, objUserID, null, mapProp, nStatus);
    }

    public Relation create(String strName, Object objUserID, Object objDataID, Map mapProp, int nStatus) {
        return null;
    }

    @Override
    public Relation getFromDB(Object objID) {
        // Accepts a Long or a numeric String. A String that is not a number makes Long.parseLong
        // throw NumberFormatException, and any other ID type is logged and gives null.
        if (objID instanceof Long) {
            return get((long) ((Long) objID));
        } else if (objID instanceof String) {
            return get(Long.parseLong(objID.toString()));
        } else {
            log.error("未实现");
            return null;
        }
    }

    @Override
    final public Relation getProxy(Relation dbObject) {
        // Each call builds a new RelationProxy around the given object and passes this manager to
        // it.
        return new RelationProxy(dbObject, this);
    }

    public FindResult<Relation> find(FindProperty propCondition, Object ownerUserId, Object dataId, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
        FindProperty condition;
        if (propCondition != null) {
            // The appends below go to a clone, not to the caller's object; with no condition, an
            // empty FindProperty is used.
            condition = (FindProperty) propCondition.clone();
        } else {
            condition = new FindProperty();
        }
        // An owner given as null or as the empty String adds no _owner condition; any other value
        // is matched by equality.
        if (ownerUserId != null && !"".equals(ownerUserId)) {
            condition.append(new FindProperty("_owner", ownerUserId, null, CompareType.COMPARE_EQU));
        }
        if (dataId != null && !"".equals(dataId)) {
            // The data ID is matched by equality against the CPH name from FIELD_NAME_DATAID.
            condition.append(new FindProperty(FIELD_NAME_DATAID, dataId, null, CompareType.COMPARE_EQU));
        }
        // Delegates to the five-argument find, passing the sort and page arguments through
        // unchanged.
        return find(condition, orderBy, isOrderASC, pageNum, pageSize);
    }
}
