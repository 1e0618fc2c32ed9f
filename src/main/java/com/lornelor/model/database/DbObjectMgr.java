/*
 * Provides the JDBC base for managers of BaseObject subclasses whose data sits in a main table, a
 * property table and a text property table; subclasses supply the table names, key columns and any
 * related tables. Every query gets a connection from ConnectionManager by provider name. Queries
 * cover counts, ID lists, property searches and paged results handed to DbFindResult. A property
 * search goes either to the property table's CSM/CSZ columns or to numbered ZFC, SZ, BH and BE
 * columns of the main table. Deleting a user's data first probes once for *_DEL copies of each
 * table, then copies the rows into them, deletes related, property, text and main rows in one
 * transaction, and commits or aborts when the connection is closed. The filterExtCondition,
 * appendExtQuerySQL and appendTimeQuerySQL helpers build WHERE fragments plus a 1-based
 * LongHashMap of parameters, which setParameterToPreparedStatement binds by Java type.
 */
package com.lornelor.model.database;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据管理器抽象类，继承自 BaseObjectMgrAbstract，实现 BaseObjectMgr 接口，提供在数据库中删除、查询系统中的对象。
 *
 * @param <DataClass> 数据对象类型，必须继承自 BaseObject
 */
public abstract class DbObjectMgr<DataClass extends BaseObject> extends BaseObjectMgrAbstract<DataClass> implements Serializable, BaseObjectMgr<DataClass> {
    public static final long serialVersionUID = 1;
    /**
     * One logger is shared by every instance and every subclass, under a fixed category name
     * rather than the runtime class name.
     */
    private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.DbObjectMgr");

    /**
     * May be null. getUserMgr then asks the provider for a user manager on each call instead of
     * caching one here.
     */
    private UserMgr m_userMgr;
    /**
     * Also passed to the provider when getUserMgr has to obtain a user manager, so changing the
     * operator changes which user manager is created later.
     */
    private User m_operUser;

    /**
     * Cache from a lower-case column prefix to the highest numeric suffix found among the main
     * table's columns. getFieldNumber fills it on first use and never refreshes it. For example,
     * columns ZFC1, ZFC2 and ZFC8 give zfc→8.
     */
    private HashMap m_mapFieldMaxNum = new HashMap();

    /**
     * Becomes true only after checkBackupTable finishes all its probes without an outer exception,
     * so a failed check is retried on the next call.
     */
    private boolean m_bBackupTableCheck = false;

    /**
     * These three flags hold the probe results for the main, property and text property *_DEL
     * tables. They stay false until checkBackupTable runs, so backup copies nothing from those
     * tables before then.
     */
    private boolean m_bBackupMain;
    private boolean m_bBackupProp;
    private boolean m_bBackupPropText;

    /**
     * Shared by all instances in the process. Only getTmpTableKey changes it, under the class
     * lock.
     */
    private static long m_lCurTmpTableKey = 0L; //临时表名的序号
    /**
     * The char 'A' concatenated with the start time in milliseconds modulo 600000, giving a suffix
     * between "A0" and "A599999". For example, a start 123456 ms past a ten-minute boundary gives
     * "A123456".
     */
    private static String m_strCurThreadKey = 'A' + String.valueOf(System.currentTimeMillis() % (10 * 60 * 1000)); //系统开始时用该值的余数避免不同系统之间字段重复，保证唯一的字段名

    /**
     * Appended to a source table name to form its backup copy; a table T is copied into T_DEL.
     */
    private static final String BACKUP_TABLE_NAME_SUFFIX = "_DEL";

    /**
     * Maps a related table name to a Boolean set by checkBackupTable. canBackup reads a missing
     * entry as false.
     */
    private HashMap m_mapCanBackup = new HashMap();

    /**
     * 构造函数，继承自 BaseObjectMgrAbstract
     *
     * @param provider     提供者，如果指定了事务则为事务提供者，没指定事务则为数据库提供者，可在 MgrProvider 中等待获取当前有效的提供者
     * @param typeName     本管理器中数据对象的类名
     * @param objUserMgr   用户管理器，提供访问用户的接口，可以仅在后台数据层通过初始化参数获得
     * @param objOperUser  操作者，即调用该管理器的系统用户，为 null 表示为系统调用
     * @param nTranID      事务ID，大于 0 表示在事务中，否则为不在事务中。
     */
    public DbObjectMgr(MgrProvider provider, String typeName, UserMgr objUserMgr, User objOperUser, int nTranID) {
        super(provider, typeName);

        // A null objUserMgr is accepted here; nothing is looked up until getUserMgr is called.
        m_userMgr = objUserMgr;
        m_operUser = objOperUser;
        m_nTranID = nTranID;
    }

    /**
     * 获得调用该管理器的系统用户，即当前登录的用户
     *
     * @return 返回系统用户，为 null 表示为系统调用
     */
    public User getOperator() {
        return m_operUser;
    }

    /**
     * 设置调用该管理器的系统用户，即当前登录的用户
     *
     * @param operatorUser 系统用户，为 null 表示为系统调用
     */
    public void setOperator(User operatorUser) {
        m_operUser = operatorUser;
    }

    /**
     * 设置调用该管理器的系统用户的ID，即当前登录的用户ID
     *
     * @param userId 系统用户的ID，为 null 表示为系统调用
     */
    public void setOperatorUserId(Object userId) {
        // Looks up a user only when the ID differs from the current operator's. A null ID is
        // ignored rather than clearing the operator, and an ID that getUserMgr().get cannot
        // resolve leaves the current operator unchanged.
        if ((userId != null) && ((m_operUser == null) || !userId.equals(m_operUser.getObjectId()))) {
            User user = getUserMgr().get(userId);

            if (user != null) m_operUser = user;
        }
    }

    /**
     * 在数据库连接上事务开始
     */
    public void beginTransactions() {
        log.error("未实现");
    }

    /**
     * 在数据库连接上回滚事务
     */
    public void rollback() {
        log.error("未实现");
    }

    /**
     * 提交数据库连接上的事务
     */
    public void commit() {
        log.error("未实现");
    }

    /**
     * 返回配置对象
     *
     * @param strConfigName 配置对象名称
     * @return 返回 XMLProperties 对象
     */
    @Override
    public XMLProperties getConfig(String strConfigName) {
        log.error("未实现getConfig(String strConfigName)");

        return (new XMLProperties());
    }

    /**
     * 获得要备份的表名
     *
     * @return 如果需要备份，返回表名的列表，主、辅等表名由 getTableXXX 获得
     */
    protected abstract String[] getBackupTableName();

    /**
     * 获得要备份的表的主键
     *
     * @return 如果需要备份，返回字段名的列表，与表名列表对应
     */
    public abstract String[] getBackupTableKeyName();

    /**
     * 该数据管理器不允许同人进行操作时返回一个public static byte[0]，允许同步操作时，返回null
     *
     * @return 不允许同人进行操作时返回一个public static byte[0]，允许同步操作时，返回null
     */
    public abstract byte[] getSyncObject();

    /**
     * 主表要使用的字段列表
     *
     * @return 数据表字段列表
     */
    protected abstract String[] getTableFieldsMain();

    /**
     * 添加辅助数据时用的表名
     *
     * @return 数据表名
     */
    public abstract String getTableNameProp();

    /**
     * 添加文本辅助数据时用的表名
     *
     * @return 数据表名
     */
    public abstract String getTableNamePropText();

    /**
     * 数据的唯一标识，用来作为数据的主键的字段名。
     *
     * @return 数据表的主键字段名
     */
    public abstract String getTableKeyName();

    /**
     * 数据表存储的对应用户编号的字段名。
     *
     * @return 数据表存储的对应用户编号的字段名
     */
    protected abstract String getTableUserKeyName();

    /**
     * 在数据库中删除该用户下的其它表中的数据，主表和辅表在父类中删除
     *
     * @param objCon 数据库连接，由父类在同一事务中处理
     * @param lUserID 指定用户
     * @return 返回 true 表示成功
     * @throws SQLException SQL语句执行时的异常
     */
    protected abstract boolean deleteOtherByUserFromDB(Connection objCon, long lUserID) throws SQLException;

    /**
     * 获取数据表中记录的总数。
     *
     * @return 数据库连接不可用返回-1，否则返回数据表中数据的总数
     */
    public final long getTotal() {
        Connection objCon = null;
        PreparedStatement objStmt = null;
        ResultSet objRs = null;

        try {
            // Takes a plain connection, not the transaction connection. The finally block releases
            // connection, statement and result set even after the return inside try.
            objCon = ConnectionManager.getConnection(getProviderName());
            objStmt = objCon.prepareStatement("SELECT COUNT(*) FROM " + getTableNameMain());
            objRs = objStmt.executeQuery();

            // COUNT(*) without GROUP BY yields one row, so the 0 branch only applies if the driver
            // returns no row at all.
            return (objRs.next() ? objRs.getLong(1) : 0);
        } catch (SQLException e) {
            log.error("获取总数异常。", e);
        } finally {
            ConnectionManager.close(objCon, objStmt, objRs);
        }

        // Reached only after an SQLException was caught and logged, which lets callers tell a
        // failure (-1) from an empty table (0).
        return (-1);
    }

    /**
     * 获取数据表中记录的总数。
     *
     * @param objUserID 该用户下的共数，为 null 表示为所有用户
     * @return -1表示数据库连接不可用或有不支持的用户ID类型，否则返回数据表中数据的总数
     */
    public long getTotal(Object objUserID) {
        Connection objCon = null;
        PreparedStatement objStmt = null;
        ResultSet objRs = null;

        // Only Long IDs are counted per user. For example, Integer 5 or the String "5" does not
        // take this branch and ends with -1 and an error message.
        if (objUserID instanceof Long) {
            long lUserID = ((Long) objUserID);

            try {
                objCon = ConnectionManager.getConnection(getProviderName());
                // The user column is the fixed name YHH here, not getTableUserKeyName.
                objStmt = objCon.prepareStatement("SELECT COUNT(*) FROM " + getTableNameMain() + " WHERE YHH=?");
                objStmt.setLong(1, lUserID);
                objRs = objStmt.executeQuery();

                return (objRs.next() ? objRs.getLong(1) : 0);
            } catch (SQLException e) {
                log.error("获取总数异常。", e);
            } finally {
                ConnectionManager.close(objCon, objStmt, objRs);
            }

            //异常
            return (-1);
        }

        // A null ID means all users and delegates to the unfiltered count.
        if (objUserID == null) return (getTotal());

        if (objUserID != null) {
            // The class of the rejected ID goes into the error message so callers can read it
            // through getErrorMessage.
            setErrorMessage("不支持用户ID类型：" + objUserID.getClass());
            log.error(getErrorMessage());
        }

        return (-1);
    }

    /**
     * 返回用户数据管理器，提供访问用户的接口
     *
     * @return 如果在创建本类时用参数传递进来则直接返回，否则重新获取一个
     */
    public final UserMgr getUserMgr() {
        //如果在创建本类时用参数传递进来则直接返回
        if (m_userMgr != null) return (m_userMgr);

        // Without an injected manager, a new one is requested on every call for the current
        // operator and transaction ID, so callers should keep the result if they need it
        // repeatedly.
        return (getProvider().getUserMgr(getOperator(), getTransactionID()));
    }

    /**
     * 根据字段前缀获得该字段的数量
     *
     * @param strFieldPrefix 字段前缀
     * @return 字段数量，如果遇到异常就返回0
     */
    protected final int getFieldNumber(String strFieldPrefix) {
        // Normalizing lets "ZFC" and "zfc" share one cache entry. A null prefix throws
        // NullPointerException here, before any database access.
        strFieldPrefix = strFieldPrefix.toLowerCase().trim(); //只能是小写

        Integer objNum = (Integer) m_mapFieldMaxNum.get(strFieldPrefix);

        // A cache hit never touches the database, so the counts reflect the schema as this
        // instance first saw it.
        if (objNum != null) return (objNum);

        Connection objCon = null;
        Statement objStmt = null;
        ResultSet objRs = null;

        try {
            String strColumnName;
            int nNum;

            objCon = ConnectionManager.getConnection(getProviderName());
            objStmt = objCon.createStatement();
            // Only the metadata of this result is used; its rows are never read, so the key value
            // in the condition only affects how much the database returns.
            objRs = objStmt.executeQuery("SELECT * FROM " + getTableNameMain() + " WHERE " + getTableKeyName() + "=0");

            ResultSetMetaData objRMD = objRs.getMetaData();
            int nNumColumns = objRMD.getColumnCount();

            String strKey;

            // Each column is checked against the requested prefix first and then against the four
            // extension prefixes, so one scan also fills the zfc, sz, bh and be entries whatever
            // prefix was asked for.
            for (int n = 1; n <= nNumColumns; n++) {
                strColumnName = objRMD.getColumnName(n).toLowerCase();

                if (strColumnName.startsWith(strFieldPrefix)) {
                    strKey = strFieldPrefix;
                } else if (strColumnName.startsWith("zfc")) {
                    strKey = "zfc";
                } else if (strColumnName.startsWith("sz")) {
                    strKey = "sz";
                } else if (strColumnName.startsWith("bh")) {
                    strKey = "bh";
                } else if (strColumnName.startsWith("be")) {
                    strKey = "be";
                } else {
                    continue;
                }

                try {
                    //strKey长度后面跟的就是数字
                    nNum = Integer.parseInt(strColumnName.substring(strKey.length()));

                    objNum = (Integer) m_mapFieldMaxNum.get(strKey);

                    // Keeps the largest suffix, not a count. Columns sz1, sz2 and sz5 give 5 even
                    // though sz3 and sz4 do not exist, so callers still compare indexes against a
                    // maximum.
                    if ((objNum == null) || (objNum.intValue() < nNum)) {
                        m_mapFieldMaxNum.put(strKey, new Integer(nNum));
                    }
                } catch (Exception ex) {
                }
            }

            // Records 0 for any extension prefix with no column, so later calls for these four
            // prefixes come from the cache.
            if (!m_mapFieldMaxNum.containsKey("zfc")) m_mapFieldMaxNum.put("zfc", new Integer(0));

            if (!m_mapFieldMaxNum.containsKey("sz")) m_mapFieldMaxNum.put("sz", new Integer(0));

            if (!m_mapFieldMaxNum.containsKey("bh")) m_mapFieldMaxNum.put("bh", new Integer(0));

            if (!m_mapFieldMaxNum.containsKey("be")) m_mapFieldMaxNum.put("be", new Integer(0));

            // A requested prefix that matched no column is not cached, so every later call for it
            // runs the metadata query again and returns 0.
            objNum = (Integer) m_mapFieldMaxNum.get(strFieldPrefix);

            if (objNum == null) {
                return (0);
            } else {
                return (objNum);
            }
        } catch (SQLException eSQL) {
            log.warn("获取属性数量异常：" + strFieldPrefix, eSQL);
        } finally {
            ConnectionManager.close(objCon, objStmt, objRs);
        }

        // Reached after an SQLException. The failure is not cached, so the next call retries.
        return (0);
    }

    /**
     * 设置 PreparedStatement 中的参数
     *
     * @param mapParameter 参数的位置和内容
     * @param objPstmt 设置该 PreparedStatement 的参数
     * @throws SQLException 当向数据库添加数据出错时抛出异常
     */
    protected final void setParameterToPreparedStatement(LongHashMap mapParameter, PreparedStatement objPstmt) throws SQLException {
        // Keys are the 1-based parameter positions. Each value is bound at its own position, so
        // the order in which keys come back does not matter.
        long[] arrayKey = mapParameter.keys();

        Object objParData;

        // Dates are bound through the provider's setTimeLong with their epoch milliseconds, so the
        // provider decides how a time value is written for its database.
        ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());

        // A value whose type is not in the chain below, including null, is skipped, and its
        // position is left without a bound value.
        for (int nIndex = 0; nIndex < arrayKey.length; nIndex++) {
            objParData = mapParameter.get(arrayKey[nIndex]);

            if (objParData instanceof java.util.Date) {
                objProvider.setTimeLong(objPstmt, (int) arrayKey[nIndex], ((java.util.Date) objParData).getTime());
            } else if (objParData instanceof Long) {
                objPstmt.setLong((int) arrayKey[nIndex], (Long) objParData);
            } else if (objParData instanceof String) {
                objPstmt.setString((int) arrayKey[nIndex], (String) objParData);
            } else if (objParData instanceof Integer) {
                objPstmt.setInt((int) arrayKey[nIndex], (Integer) objParData);
            } else if (objParData instanceof Boolean) {
                objPstmt.setBoolean((int) arrayKey[nIndex], (Boolean) objParData);
            } else if (objParData instanceof java.math.BigDecimal) {
                objPstmt.setBigDecimal((int) arrayKey[nIndex], (java.math.BigDecimal) objParData);
            }
        }
    }

    /**
     * 往参数表中写扩展属性值
     *
     * @param nExtPropType 扩展属性类型
     * @param mapParameter 参数表
     * @param nParameterIndex 参数索引
     * @param strValue 扩展属性值
     */
    private final void putExtPropValue(int nExtPropType, LongHashMap mapParameter, long nParameterIndex, String strValue) {
        // The type codes are those of getExtPropTypeByFieldName: 2 becomes Integer, 3 becomes
        // Long, 4 becomes Boolean, and 1 or any other code keeps the string. A non-numeric text
        // for code 2 or 3 throws NumberFormatException to the caller.
        switch (nExtPropType) {
            case 2:
                mapParameter.put(nParameterIndex, new Integer(strValue));
                break;

            case 3:
                mapParameter.put(nParameterIndex, new Long(strValue));
                break;

            case 4:
                // True only for "1", "true" or "enable", and the two words ignore case. For
                // example, "0", "yes" and "TRUE " with a trailing space all give false.
                mapParameter.put(nParameterIndex, new Boolean(("1".equals(strValue)) || ("true".equalsIgnoreCase(strValue)) || ("enable".equalsIgnoreCase(strValue))));
                break;

            case 1:
            default:
                mapParameter.put(nParameterIndex, strValue);
                break;
        }
    }

    /**
     * 将 IN 查询的值（1,2,3 的格式）拆分为单个的值，值两边的单引号会被去掉
     *
     * @param objValue IN 查询的值
     * @return 拆分后的值列表
     */
    private static List<String> splitInValues(Object objValue) {
        // Produces one entry per comma, so "a,,b" yields an empty middle entry, and a quoted value
        // that contains a comma is split apart.
        List<String> lstValue = new ArrayList<String>();

        // String.valueOf turns a null value into the text "null", which becomes a single entry.
        for (String strItem : String.valueOf(objValue).split(",")) {
            strItem = strItem.trim();

            // Strips one pair of outer single quotes and turns doubled quotes back into one. For
            // example, "'it''s'" becomes "it's", while a lone "'" or an unquoted "x" is kept as it
            // is.
            if ((strItem.length() >= 2) && (strItem.charAt(0) == '\'') && (strItem.charAt(strItem.length() - 1) == '\'')) {
                strItem = strItem.substring(1, strItem.length() - 1).replace("''", "'");
            }

            lstValue.add(strItem);
        }

        return (lstValue);
    }

    /**
     * 根据扩展属性名获得该扩展属性字段名
     *
     * @param strPropName 扩展属性名
     * @return 该属性所用的字段名
     */
    public static final String getExtPropFieldName(String strPropName) {
        // The lower-cased name chooses the prefix, but the suffix is cut from the original, so
        // "@ExtInt3" maps to "SZ3". Any text after the prefix, numeric or not, is copied
        // unchanged.
        if (isExtProp(strPropName)) {
            String strPropNameLower = strPropName.toLowerCase();

            // None of the four prefixes starts another, so the order of these tests does not
            // change the result.
            if (strPropNameLower.startsWith("@extstr")) {
                return ("ZFC" + strPropName.substring("@extstr".length()));
            } else if (strPropNameLower.startsWith("@extint")) {
                return ("SZ" + strPropName.substring("@extint".length()));
            } else if (strPropNameLower.startsWith("@extlong")) {
                return ("BH" + strPropName.substring("@extlong".length()));
            } else if (strPropNameLower.startsWith("@extbool")) {
                return ("BE" + strPropName.substring("@extbool".length()));
            }
        }

        // Also returned for names that start with @ but match none of the four prefixes, for
        // example "@other".
        return (null);
    }

    /**
     * 根据扩展字段名获得该扩展属性类型
     *
     * @param strFieldName 扩展属性字段名
     * @return 该属性的类型
     */
    public static final int getExtPropTypeByFieldName(String strFieldName) {
        // Matches only the leading letters, so any column whose name starts with "sz" also yields
        // 2. A result of 0 means the name is not an extension column, and null gives 0 too.
        if (strFieldName != null) {
            String strFieldNameLower = strFieldName.toLowerCase();

            if (strFieldNameLower.startsWith("zfc")) {
                return 1;
            } else if (strFieldNameLower.startsWith("sz")) {
                return 2;
            } else if (strFieldNameLower.startsWith("bh")) {
                return 3;
            } else if (strFieldNameLower.startsWith("be")) {
                return 4;
            }
        }

        return (0);
    }

    /**
     * 根据扩展属性名获得该扩展属性类型
     *
     * @param strPropName 扩展属性名
     * @return 该属性的类型
     */
    public static final int getExtPropTypeByPropName(String strPropName) {
        // Uses the same 1 to 4 codes as getExtPropTypeByFieldName, so a code from either method
        // can be passed to putExtPropValue.
        if (isExtProp(strPropName)) {
            String strPropNameLower = strPropName.toLowerCase();

            if (strPropNameLower.startsWith("@extstr")) {
                return 1;
            } else if (strPropNameLower.startsWith("@extint")) {
                return 2;
            } else if (strPropNameLower.startsWith("@extlong")) {
                return 3;
            } else if (strPropNameLower.startsWith("@extbool")) {
                return 4;
            }
        }

        return (0);
    }

    /**
     * 根据属性名称判断是否时扩展属性的查询
     *
     * @param strPropName 属性名称
     * @return 属性名为扩展属性，第一个字符为 @ 且长度大于 4 则返回 true，否则返回 false
     */
    public static final boolean isExtProp(String strPropName) {
        // The length test covers the whole name including the @, so "@abcd" passes and "@ab"
        // fails. The callers test the actual prefixes.
        return ((strPropName != null) && (strPropName.length() > 4) && (strPropName.charAt(0) == '@'));
    }

    /**
     * 获得一个临时表的名字，该名字一个系统最多使用 10 分钟，避免重复
     *
     * @return 临时表的名字（字段）
     */
    protected static synchronized String getTmpTableKey() {
        // The counter comes first, then the start-time key. For example, the third call in a
        // process whose key is "A123456" returns "3A123456". Synchronization keeps concurrent
        // increments distinct.
        return (String.valueOf(++m_lCurTmpTableKey) + m_strCurThreadKey);
    }

    /**
     * 将本类存数据的相关表中某个对象的数据全部备份，在当前事务中
     *
     * @param objCon 数据库连接，由父类在同一事务中处理
     * @param strTableKey 表的主键，为 null 表示使用默认的主键，不为 null 表示使用本表的相关表的主键。只适用于同键为 long 类型的数据
     * @param lID 主键值
     * @return 备份成功返回 true，否则抛出异常
     * @throws SQLException 如果出错，抛出异常
     */
    protected final boolean backup(Connection objCon, String strTableKey, long lID) throws SQLException {
        // The order of steps matters: related tables, then the property table, then the text
        // property table, and the main table last. Copies that locate rows through a subquery on
        // the main table need those main rows to still be there.
        String[] arrayTableName = getBackupTableName();

        PreparedStatement objPstmt = null;
        StringBuffer sbufSQL = new StringBuffer();

        try {
            //备份所有类对象相关表数据
            SimpleDateFormat objFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"); //时间格式
            String strTime = objFormat.format(new java.util.Date());
            int n;

            //备份相关表
            if ((arrayTableName != null) && (arrayTableName.length > 0)) {
                String[] arrayKeyName = getBackupTableKeyName();

                String strKeyName;

                //先备份从表，需要通过主表索引
                for (n = 0; n < arrayTableName.length; n++) {
                    // A related table whose *_DEL copy checkBackupTable did not confirm is skipped
                    // silently. Before any check has run, every related table is skipped.
                    if (!canBackup(arrayTableName[n])) continue;

                    // The key column of each related table comes from the parallel array of
                    // getBackupTableKeyName. When that array is null or too short, the main key
                    // column is used.
                    strKeyName = (arrayKeyName != null) && (arrayKeyName.length > n) ? arrayKeyName[n] : getTableKeyName();

                    sbufSQL
                        .delete(0, sbufSQL.length())
                        .append("INSERT INTO ")
                        .append(arrayTableName[n])
                        .append(getBackupTableNameSuffix())
                        .append(" SELECT '")
                        .append(strTime)
                        .append("',* FROM ")
                        .append(arrayTableName[n])
                        .append(" WHERE ")
                        .append(strKeyName);

                    // With no strTableKey, related rows are matched directly by lID. Otherwise lID
                    // is a value of strTableKey in the main table, such as a user number, and the
                    // main keys under it select the related rows.
                    if (strTableKey == null) {
                        sbufSQL.append('=').append(lID);
                    } else {
                        sbufSQL.append(" IN (SELECT ").append(getTableKeyName()).append(" FROM ").append(getTableNameMain()).append(" WHERE ").append(strTableKey).append('=').append(lID).append(')');
                    }

                    // Closes the statement of the previous table before preparing the next one;
                    // the finally block closes the last one.
                    ConnectionManager.close(null, objPstmt, null);
                    objPstmt = objCon.prepareStatement(sbufSQL.toString());

                    int nChange = objPstmt.executeUpdate();

                    // Copying zero rows is normal when the object has no rows in that table, and
                    // it only logs at debug level.
                    if (nChange <= 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("没有插入备份数据");
                        }
                    }
                }
            }

            // From here on, a null key means the main key, so the main-table copy below matches
            // key = lID.
            if (strTableKey == null) strTableKey = getTableKeyName();

            // For a main key K and strTableKey "YHH", lID 7 gives " IN (SELECT K FROM <main> WHERE
            // YHH=7)". When strTableKey is K itself, the result is just "=7".
            String strPropWhere = getTableKeyName().equalsIgnoreCase(strTableKey) ? ("=" + lID) : (" IN (SELECT " + getTableKeyName() + " FROM " + getTableNameMain() + " WHERE " + strTableKey + "=" + lID + ")");

            //备份辅表
            if (m_bBackupProp) {
                //备份辅表数据
                sbufSQL.
                delete(0, sbufSQL.length()).
                append("INSERT INTO ").append(getTableNameProp()).append(getBackupTableNameSuffix()).append(" SELECT '").append(strTime).append("',* FROM ").
                append(getTableNameProp()).
                append(" WHERE ").append(getTableKeyName()).append(strPropWhere);

                // Reuses one statement variable for each step, closing the previous statement
                // first so at most one is open at a time.
                ConnectionManager.close(null, objPstmt, null);
                objPstmt = objCon.prepareStatement(sbufSQL.toString());

                int nChange = objPstmt.executeUpdate();

                if (nChange <= 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("没有插入备份数据");
                    }
                }
            }

            //备份文本辅表
            if (m_bBackupPropText) {
                //备份文本辅表数据
                sbufSQL.
                delete(0, sbufSQL.length()).
                append("INSERT INTO ").append(getTableNamePropText()).append(getBackupTableNameSuffix()).append(" SELECT '").append(strTime).append("',* FROM ").
                append(getTableNamePropText()).
                append(" WHERE ").append(getTableKeyName()).append(strPropWhere);

                ConnectionManager.close(null, objPstmt, null);
                objPstmt = objCon.prepareStatement(sbufSQL.toString());

                int nChange = objPstmt.executeUpdate();

                if (nChange <= 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("没有插入文本属性数据");
                    }
                }
            }

            //备份主表
            if (m_bBackupMain) {
                //备份本表数据
                sbufSQL.
                delete(0, sbufSQL.length()).
                append("INSERT INTO ").append(getTableNameMain()).append(getBackupTableNameSuffix()).append(" SELECT '").append(strTime).append("',* FROM ").
                append(getTableNameMain()).
                append(" WHERE ").append(strTableKey).append('=').append(lID);

                // The main table is copied by the strTableKey column directly, with no subquery,
                // because that column belongs to the main table.
                ConnectionManager.close(null, objPstmt, null);
                objPstmt = objCon.prepareStatement(sbufSQL.toString());

                int nChange = objPstmt.executeUpdate();

                if (nChange <= 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("没有插入主表数据");
                    }
                }
            }
        } catch (SQLException eSQL) {
            // For this one combination of error code and SQL state, the warning names the tables
            // involved in the failing statement and asks for their column layout to be checked;
            // every other error gets a generic warning. Both paths rethrow, so the caller's
            // transaction can abort.
            if ((eSQL.getErrorCode() == 213) && ("42000".equals(eSQL.getSQLState()))) {
                StringBuffer sbufMsg = new StringBuffer("请检查库");
                StringList lstTableName = new StringList();
                sbufMsg.append(getProviderName()).append("中的表：");

                if ((arrayTableName != null) && (arrayTableName.length > 0)) {
                    for (int n = 0; n < arrayTableName.length; n++) {
                        if (!canBackup(arrayTableName[n])) {
                            continue;
                        }

                        lstTableName.add(arrayTableName[n]);
                    }
                }

                if (m_bBackupProp) {
                    lstTableName.add(getTableNameProp());
                }

                if (m_bBackupPropText) {
                    lstTableName.add(getTableNamePropText());
                }

                if (m_bBackupMain) {
                    lstTableName.add(getTableNameMain());
                }

                int nNum = 0;

                for (int n = 0; n < lstTableName.size(); n++) {
                    if (nNum > 0) sbufMsg.append(',');

                    // A table is named only if its name occurs in the SQL text built last, which
                    // is the statement that failed. Because the SQL may contain a subquery on the
                    // main table, the main table can be named alongside the table actually being
                    // copied.
                    if (sbufSQL.indexOf(lstTableName.getString(n)) >= 0) {
                        sbufMsg.append(lstTableName.get(n)).append(getBackupTableNameSuffix());
                        nNum++;
                    }
                }

                sbufMsg.append("是否包含表：");
                nNum = 0;

                for (int n = 0; n < lstTableName.size(); n++) {
                    if (nNum > 0) sbufMsg.append(',');

                    if (sbufSQL.indexOf(lstTableName.getString(n)) >= 0) {
                        sbufMsg.append(lstTableName.get(n));
                        nNum++;
                    }
                }

                sbufMsg.append("的所有字段并顺序一致！");

                log.warn(sbufMsg.toString());
            } else {
                log.warn("备份" + getProviderName() + "的相关表失败：" + eSQL.getMessage());
            }

            throw eSQL;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }

        // Only returned on success; every failure leaves by throwing.
        return (true);
    }

    /**
     * 查询支持备份的表名，可以正常备份则表示支持备份
     *
     * @param strTableName 表名
     * @return 如果可以正常备份则返回 true，否则返回 false
     */
    final boolean canBackup(String strTableName) {
        //找不到默认为不支持
        Boolean bResult = (Boolean) m_mapCanBackup.get(strTableName);

        // A table that was never probed counts as not backed up, as does one probed by a run that
        // failed after the map was cleared.
        return ((bResult != null) && bResult) ? true : false;
    }

    /**
     * 是否支持备份主表，可以正常备份主表则表示支持备份主表
     *
     * @return 如果可以正常备份则返回 true，否则返回 false
     */
    final boolean canBackupMain() {
        return (m_bBackupMain);
    }

    /**
     * 是否支持备份辅表，可以正常备份辅表则表示支持备份辅表
     *
     * @return 如果可以正常备份则返回 true，否则返回 false
     */
    final boolean canBackupProp() {
        return (m_bBackupProp);
    }

    /**
     * 是否支持备份文本辅表，可以正常备份文本辅表则表示支持备份文本辅表
     *
     * @return 如果可以正常备份则返回 true，否则返回 false
     */
    final boolean canBackupPropText() {
        return (m_bBackupPropText);
    }

    /**
     * 备份和删除表的后缀
     *
     * @return 备份和删除表的后缀
     */
    final static String getBackupTableNameSuffix() {
        return (BACKUP_TABLE_NAME_SUFFIX);
    }

    /**
     * 检查各相关表、主表、辅表和文本辅表是否存在有效的备份表，只检查一次
     */
    protected final void checkBackupTable() {
        //只确认一次存在性就行
        if (!m_bBackupTableCheck) {
            Connection objCon = null;
            Statement objStmt = null;
            ResultSet objRs = null;

            StringBuffer sbufSQL = new StringBuffer();

            String[] arrayTableName = getBackupTableName();

            try {
                objCon = ConnectionManager.getTransactionConnection(getProviderName());
                objStmt = objCon.createStatement();

                // Clearing first means a rerun after an earlier failure rebuilds the related-table
                // results from scratch.
                m_mapCanBackup.clear();

                //检查相关表的备份表
                if ((arrayTableName != null) && (arrayTableName.length > 0)) {
                    String strKeyName;

                    String[] arrayKeyName = getBackupTableKeyName();

                    int n;

                    for (n = 0; n < arrayTableName.length; n++) {
                        // Uses the same key-column choice as backup, so the probe and the later
                        // copy use the same column.
                        strKeyName = (arrayKeyName != null) && (arrayKeyName.length > n) ? arrayKeyName[n] : getTableKeyName();

                        // The probe selects SCSJ and the key column from the *_DEL table. Rows are
                        // never read; only whether the query runs matters, and any SQLException
                        // marks the table as unusable.
                        sbufSQL.
                        delete(0, sbufSQL.length()).
                        append("SELECT SCSJ,").
                        append(strKeyName).
                        append(" FROM ").
                        append(arrayTableName[n]).
                        append(getBackupTableNameSuffix()).
                        append(" WHERE ").
                        append(strKeyName).
                        append("=-1");

                        try {
                            objRs = objStmt.executeQuery(sbufSQL.toString());

                            m_mapCanBackup.put(arrayTableName[n], new Boolean(true));
                        } catch (SQLException eSQL) {
                            m_mapCanBackup.put(arrayTableName[n], new Boolean(false));

                            log.info(getProviderName() + "中不存在有效的备份表：" + arrayTableName[n] + getBackupTableNameSuffix());
                        } finally {
                            // Only the result set is closed here, because the statement is reused
                            // for the next probe.
                            ConnectionManager.close(null, null, objRs);
                            objRs = null;
                        }
                    }
                }

                //检查主表的备份表
                sbufSQL.
                delete(0, sbufSQL.length()).
                append("SELECT SCSJ,").
                append(getTableKeyName()).
                append(" FROM ").
                append(getTableNameMain()).
                append(getBackupTableNameSuffix()).
                append(" WHERE ").
                append(getTableKeyName()).
                append("=-1");

                try {
                    objRs = objStmt.executeQuery(sbufSQL.toString());

                    // From now on backup copies main rows, which needs a *_DEL table whose columns
                    // line up with the main table.
                    m_bBackupMain = true;
                } catch (SQLException eSQL) {
                    m_bBackupMain = false;

                    log.info(getProviderName() + "中不存在有效的备份表：" + getTableNameMain() + getBackupTableNameSuffix());
                } finally {
                    ConnectionManager.close(null, null, objRs);
                    objRs = null;
                }

                //检查辅表的备份表
                sbufSQL.
                delete(0, sbufSQL.length()).
                append("SELECT SCSJ,").
                append(getTableKeyName()).
                append(" FROM ").
                append(getTableNameProp()).
                append(getBackupTableNameSuffix()).
                append(" WHERE ").
                append(getTableKeyName()).
                append("=-1");

                try {
                    objRs = objStmt.executeQuery(sbufSQL.toString());

                    m_bBackupProp = true;
                } catch (SQLException eSQL) {
                    m_bBackupProp = false;

                    log.info(getProviderName() + "中不存在有效的备份表：" + getTableNameProp() + getBackupTableNameSuffix());
                } finally {
                    ConnectionManager.close(null, null, objRs);
                    objRs = null;
                }

                //检查文本辅表的备份表
                sbufSQL.
                delete(0, sbufSQL.length()).
                append("SELECT SCSJ,").
                append(getTableKeyName()).
                append(" FROM ").
                append(getTableNamePropText()).
                append(getBackupTableNameSuffix()).
                append(" WHERE ").
                append(getTableKeyName()).
                append("=-1");

                try {
                    objRs = objStmt.executeQuery(sbufSQL.toString());

                    m_bBackupPropText = true;
                } catch (SQLException eSQL) {
                    m_bBackupPropText = false;

                    log.info(getProviderName() + "中不存在有效的备份表：" + getTableNamePropText() + getBackupTableNameSuffix());
                } finally {
                    ConnectionManager.close(null, null, objRs);
                    objRs = null;
                }

                // Set only after all probes have run. An exception while getting the connection or
                // the statement skips this line, and the check runs again next time.
                m_bBackupTableCheck = true;
            } catch (SQLException eSQL) {
                setErrorMessage("发生意外：" + eSQL.getMessage());
                log.error("检查备份表结构数据库异常", eSQL);
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                log.error("检查备份表结构异常", e);
            } finally {
                ConnectionManager.close(objCon, objStmt, objRs);
            }
        }
    }

    /**
     * 按照参数指定的 ID 删除数据，当前未实现
     *
     * @param lstID 指定删除的数据对象的 ID
     * @return 总是返回 false
     */
    public boolean delete(List<Object> lstID) {
        return false;
    }

    /**
     * 删除指定的数据对象。
     *
     * @param objectID 指定删除的数据对象的 ID
     * @return 如果指定的数据对象正常删除了，则返回true，否则false
     */
    public boolean delete(Object objectID) {
        return false;
    }

    /**
     * 删除指定的数据对象。
     *
     * @param lID 指定删除的数据对象的 ID
     * @return 如果指定的数据对象正常删除了，则返回true，否则false
     */
    public boolean delete(long lID) {
        // Loads the object with get and lets it delete itself; get must return a DbObject or the
        // cast throws. On failure the object's error message is copied here. A missing object
        // returns false and leaves the message unchanged.
        DbObject objData = (DbObject) get(lID);

        if (objData != null) {
            if (objData.delete()) {
                return (true);
            }

            setErrorMessage(objData.getErrorMessage());
        }

        return false;
    }

    /**
     * 删除某用户下的所有数据，一般用在当删除某用户时，删除该用户的所有数据
     *
     * @param objUserID 要删除的用户的ID
     * @return 执行正确返回true，否则返回false
     */
    public boolean deleteByUser(Object objUserID) {
        // Only Long IDs are handled. Null returns false without setting a message, and any other
        // type sets an error message.
        if (objUserID instanceof Long) {
            long lUserID = (Long) objUserID;

            //相同就不转换了
            if (getTableKeyName().equalsIgnoreCase(getTableUserKeyName())) {
                return (delete(lUserID));
            }

            // An ID of zero or below sets the not-loaded message and returns false without any
            // database work.
            if (lUserID > 0) {
                //指定了用户
                Connection objCon = null;
                // Decides between commit and abort in the finally block. Every early return and
                // every exception sets it first, and ConnectionManager.close then acts on it.
                boolean bAbortTransaction = false;

                Statement objStmt = null;
                ResultSet objRs = null;

                StringBuffer sbufSQL = new StringBuffer();

                // Must run before backup so the *_DEL flags are known; unchecked flags would make
                // backup skip every table.
                checkBackupTable(); //确保有效备份表，本方法只在第一次时被调用

                try {
                    //开始事务
                    objCon = ConnectionManager.getTransactionConnection(getProviderName());

                    //按条件备份所有类对象数据
                    if (!backup(objCon, getTableUserKeyName(), lUserID)) {
                        bAbortTransaction = true;

                        // The return inside try still passes through finally, which aborts because
                        // the flag was set just before.
                        return (false);
                    }

                    //在数据库中删除相关表中该用户下的数据
                    if (!deleteOtherByUserFromDB(objCon, lUserID)) {
                        bAbortTransaction = true;

                        return (false);
                    }

                    //删除所有类对象相关表数据
                    //1.删除辅表，此时主表数据还存在
                    objStmt = objCon.createStatement();

                    // Property rows are found through the main table's user column, so they must
                    // be deleted before the main rows.
                    sbufSQL.delete(0, sbufSQL.length()).append("DELETE FROM ").append(getTableNameProp()).append(" WHERE ").append(getTableKeyName()).append(" IN (SELECT ").append(getTableKeyName()).append(" FROM ").append(getTableNameMain()).append(" WHERE ").append(getTableUserKeyName()).append('=').append(lUserID).append(')');

                    int nChange = objStmt.executeUpdate(sbufSQL.toString());

                    // Deleting nothing is not an error; the transaction goes on and the method can
                    // still return true.
                    if (nChange <= 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("没有删除属性数据");
                        }
                    }

                    //2.删除文本辅表，此时主表数据还存在
                    sbufSQL.delete(0, sbufSQL.length()).append("DELETE FROM ").append(getTableNamePropText()).append(" WHERE ").append(getTableKeyName()).append(" IN (SELECT ").append(getTableKeyName()).append(" FROM ").append(getTableNameMain()).append(" WHERE ").append(getTableUserKeyName()).append('=').append(lUserID).append(')');

                    nChange = objStmt.executeUpdate(sbufSQL.toString());

                    if (nChange <= 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("没有删除文本属性数据");
                        }
                    }

                    //3.读取所有主表ID，然后删除主表数据
                    LongList lstID = new LongList();
                    sbufSQL.delete(0, sbufSQL.length()).append("SELECT ").append(getTableKeyName()).append(" FROM ").append(getTableNameMain()).append(" WHERE ").append(getTableUserKeyName()).append('=').append(lUserID);

                    // The keys are read before the main delete, while the main rows still exist.
                    objRs = objStmt.executeQuery(sbufSQL.toString());

                    while (objRs.next()) {
                        lstID.add(objRs.getLong(1));
                    }

                    //删除主表
                    sbufSQL.delete(0, sbufSQL.length()).append("DELETE FROM ").append(getTableNameMain()).append(" WHERE ").append(getTableUserKeyName()).append('=').append(lUserID);

                    // The main rows go last, after every table that finds its rows through them.
                    nChange = objStmt.executeUpdate(sbufSQL.toString());

                    if (nChange <= 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("没有删除主表数据");
                        }
                    }
                } catch (SQLException eSQL) {
                    // Sets the abort flag so the backup copies and partial deletes made so far are
                    // rolled back with the rest.
                    bAbortTransaction = true;
                    setErrorMessage("发生意外：" + eSQL.getMessage());
                    log.error("删除时数据库异常:" + sbufSQL, eSQL);
                } catch (Exception e) {
                    setErrorMessage("发生意外：" + e.getMessage());
                    bAbortTransaction = true;
                    log.error("删除时异常", e);
                } finally {
                    //根据情况决定是否提交或消毁
                    ConnectionManager.close(getProviderName(), objCon, objStmt, objRs, bAbortTransaction);
                }

                // True is returned only here. An aborted transaction falls through to the final
                // false, and the error message has already been set.
                if (!bAbortTransaction) {
                    return (!bAbortTransaction);
                }
            } else {
                setErrorMessage("数据未加载。");
            }
        } else if (objUserID != null) {
            setErrorMessage("不支持用户ID类型：" + objUserID.getClass());
            log.error(getErrorMessage());
        }

        return (false);
    }

    /**
     * 根据指定的条件查询数据记录
     *
     * @param objUserID 为 null 或 0 表示不区分用户，否则只查询指定用户的数据
     * @param strOrderBy 根据什么字段排序，为 null 或空串不排序
     * @param bOrderASC 是否按顺序，false 表示按反序。仅当 strOrderBy 不为 null 或空串有用
     * @param nPageNum 要获取的当前页
     * @param nPageSize 每页显示的数量，-1表示按系统默认的大小
     * @return 查询结果
     */
    public FindResult<DataClass> find(Object objUserID, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
        log.error("未实现代码！");

        return (null);
    }

    /**
     * 使用 IN 时，值用 1,2,3 的格式
     *
     * @param objPropCondition 查询条件。当为 null 时，所有记录都匹配。此时，默认按主键排序
     * @param strOrderBy 排序字段，未使用，结果按主键排序
     * @param bOrderASC 是否按顺序，false 表示按反序
     * @param nPageNum 要获取的当前页
     * @param nPageSize 每页显示的数量，-1表示按系统默认的大小
     * @return 查询到的记录数据
     */
    public FindResult<DataClass> find(FindProperty objPropCondition, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        // Holds everything after the SELECT list. The select list and ORDER BY are wrapped around
        // it when the statement is prepared.
        StringBuffer sbufSQL = new StringBuffer();
        // Parameter values in the order of their ? marks. All are bound as strings below, whatever
        // the column type.
        List<String> lstCondition = new StringList();

        int nCount = 0;

        try {
            String strSelectName;
            String strOrderBySQL;

            if (objPropCondition != null) {
                boolean bIsExtProp = isExtProp(objPropCondition.getPropertyName()); //是否查询扩展属性
                String strColName;

                // A plain property is searched in the property table by name CSM and value CSZ.
                // DISTINCT collapses an object with several matching rows to one key.
                if (!bIsExtProp) {
                    //CSM是属性表中的字段
                    strSelectName = "DISTINCT " + getTableKeyName();
                    // The text ends with the column CSZ, so the operator appended by the switch
                    // completes the condition.
                    sbufSQL.append(" FROM ").append(getTableNameProp()).append(" WHERE CSM=? AND CSZ");
                    lstCondition.add(objPropCondition.getPropertyName());
                    strColName = "CSZ";
                    // Ordering is always by key, ascending or descending by bOrderASC; strOrderBy
                    // is not read anywhere in this method.
                    strOrderBySQL = " ORDER BY " + getTableKeyName() + (bOrderASC ? "" : " DESC");
                } else {
                    strSelectName = getTableKeyName();
                    strColName = getExtPropFieldName(objPropCondition.getPropertyName());

                    // Only a name that maps to letters followed by digits is accepted, because the
                    // column name goes into the SQL text. For example, "@extint3" gives SZ3 and
                    // passes, while "@extintX" gives SZX and is rejected with an SQLException.
                    if ((strColName == null) || !strColName.matches("[A-Za-z]+[0-9]+")) {
                        throw new SQLException("扩展属性名无效：" + objPropCondition.getPropertyName());
                    }

                    sbufSQL.append(" FROM ").append(getTableNameMain()).append(" WHERE ").append(strColName);
                    strOrderBySQL = " ORDER BY " + strSelectName + (bOrderASC ? "" : " DESC");
                }

                // Each case appends its operator and ? marks and adds the values to lstCondition
                // in the same order. A null value makes toString throw, which the generic catch
                // turns into a null result.
                switch (objPropCondition.getCompareType()) {
                    case COMPARE_EQU: //匹配
                        sbufSQL.append("=?");
                        lstCondition.add(objPropCondition.getValue().toString());
                        break;

                    case COMPARE_IN: //IN
                        sbufSQL.append(" IN (");

                        // A comma goes before every ? except the first, which follows "(". For
                        // example, "1,'a',3" gives " IN (?,?,?)" with the values 1, a and 3.
                        for (String strInValue : splitInValues(objPropCondition.getValue())) {
                            if (sbufSQL.charAt(sbufSQL.length() - 1) == '?') sbufSQL.append(',');

                            sbufSQL.append('?');
                            lstCondition.add(strInValue);
                        }

                        sbufSQL.append(')');
                        break;

                    case COMPARE_MIDDLE_EQU: //中间匹配
                        sbufSQL.append(" LIKE ?");
                        // Wildcards are added to the value, not the SQL, so % or _ inside the
                        // caller's value also act as wildcards.
                        lstCondition.add('%'+objPropCondition.getValue().toString()+'%');
                        break;

                    case COMPARE_LEFT_EQU: //左匹配
                        sbufSQL.append(" LIKE ?");
                        lstCondition.add(objPropCondition.getValue().toString() + '%');
                        break;

                    case COMPARE_RIGHT_EQU: //右匹配
                        sbufSQL.append(" LIKE ?");
                        lstCondition.add('%'+objPropCondition.getValue().toString());
                        break;

                    case COMPARE_NOT_EQU: //不匹配
                        sbufSQL.append(" <> ?");
                        lstCondition.add(objPropCondition.getValue().toString());
                        break;

                    case COMPARE_GRT: //大于
                        sbufSQL.append(">?");
                        lstCondition.add(objPropCondition.getValue().toString());
                        break;

                    case COMPARE_GRT_EQU: //大于等于
                        sbufSQL.append(">=?");
                        lstCondition.add(objPropCondition.getValue().toString());
                        break;

                    case COMPARE_LES: //小于
                        sbufSQL.append("<?");
                        // When the value is null or empty, the max value is used instead, so an
                        // upper bound alone can also be given as COMPARE_LES.
                        lstCondition.add((((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() <= 0)) ? objPropCondition.getMaxValue() : objPropCondition.getValue()).toString());
                        break;

                    case COMPARE_LES_EQU: //小于等于
                        sbufSQL.append("<=?");
                        lstCondition.add((((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() <= 0)) ? objPropCondition.getMaxValue() : objPropCondition.getValue()).toString());
                        break;

                    case COMPARE_MID: //picValue1  <  CODE 和 picValue2 > CODE
                        // The second bound repeats the column; in the property-table case
                        // strColName is CSZ.
                        sbufSQL.append(">? AND ").append(strColName).append(" <?");
                        lstCondition.add(objPropCondition.getValue().toString());
                        lstCondition.add(objPropCondition.getMaxValue().toString());
                        break;

                    case COMPARE_MID_EQU: //picValue1 <= CODE 和 picValue2 >= CODE
                        sbufSQL.append(">=? AND ").append(strColName).append(" <=?");
                        lstCondition.add(objPropCondition.getValue().toString());
                        lstCondition.add(objPropCondition.getMaxValue().toString());
                        break;

                    default:
                        log.error("属性比较类型不支持：" + objPropCondition.getCompareTypeStr());
                        // An unsupported compare type is logged and then treated as equality
                        // rather than rejected.
                        sbufSQL.append("=?"); //不支持的默认处理
                        lstCondition.add(objPropCondition.getValue().toString());
                        break;
                }
            } else {
                // With no condition every main row matches, in ascending key order regardless of
                // bOrderASC.
                sbufSQL.append(" FROM ").append(getTableNameMain());

                strSelectName = getTableKeyName();
                strOrderBySQL = " ORDER BY " + strSelectName;
            }

            objCon = ConnectionManager.getConnection(getProviderName());

            // The result set is scrollable and read-only, so the reader is not limited to
            // forward-only access when picking a page.
            objPstmt = objCon.prepareStatement("SELECT " + strSelectName + sbufSQL.toString() + strOrderBySQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            int nLen = lstCondition.size();
            for (int n = 0; n < nLen; n++) {
                objPstmt.setString(n + 1, lstCondition.get(n));
            }

            // Fetch size is only a hint to the driver; it does not limit how many rows the query
            // returns.
            if (nPageSize > 0) objPstmt.setFetchSize(nPageSize);

            objRs = objPstmt.executeQuery();

            // Connection, statement and result set pass to DbFindResult, which must close them.
            // They are closed here only on the failure paths below.
            return (new DbFindResult<DataClass>(this, objCon, objPstmt, objRs, nPageNum, nPageSize));
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("列出所有数据库异常", sqle);
            ConnectionManager.close(objCon, objPstmt, objRs);
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("列出所有数据异常", e);
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        return (null);
    }

    /**
     * 根据指定的条件查询数据记录
     *
     * @param objUserID 为 null 或 0 表示不区分用户，否则只查询指定用户的数据
     * @param objCreatorUserID 创建者ID，为 null 表示不区分
     * @param strName 要查询的信息的标题名称的关键字，为 null 和空串表示不区分
     * @param nStatus 要查询的信息的状态，<0表示不区分
     * @param propCondition 可以为空，表示只按时间范围查询
     * @param nFindType 查询类型
     * @param strOrderBy 根据什么字段排序，为 null 或空串不排序
     * @param bOrderASC 是否按顺序，false 表示按反序。仅当 strOrderBy 不为 null 或空串有用
     * @param nPageNum 要获取的当前页
     * @param nPageSize 每页显示的数量，-1表示使用默认值
     * @return 满足条件的记录数据
     */
    public FindResult<DataClass> find(Object objUserID, Object objCreatorUserID, String strName, int nStatus, FindProperty propCondition, int nFindType, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
        log.error("未实现代码！");

        return (null);
    }

    /**
     * 根据指定的条件查询一条数据记录
     *
     * @param propCondition 查询条件，不能为null
     * @return 查到的第一个记录
     */
    public DataClass findOne(FindProperty propCondition) {
        return (null);
    }

    /**
     * 从查询链表中分离出不同的扩展字段
     *
     * @param lstPropCondition 原始查找条件
     * @return 扩展字段匹配的条件，key为扩展属性
     */
    protected LinkedHashMap filterExtCondition(LinkedList lstPropCondition) {
        // Moves each extension condition whose numbered column exists in the main table out of the
        // caller's list and into the returned map, keyed by a column name such as "ZFC3".
        // Conditions on columns that do not exist stay in the list, renamed without the "@".
        // Entries that are not FindProperty are removed from the list.
        LinkedHashMap lstBaseCondition = new LinkedHashMap();

        if ((lstPropCondition != null) && (lstPropCondition.size() > 0)) {
            Object obj;
            FindProperty objCmpCondition; //需要的比较条件
            String strFindName; //临时存储字段名

            int nValIndex;

            // Index-based loop with n-- after each remove, so the element that shifts into
            // position n is not skipped. The caller's list is changed in place.
            for (int n = 0; n < lstPropCondition.size(); n++) {
                obj = lstPropCondition.get(n);

                if (obj instanceof FindProperty) {
                    objCmpCondition = (FindProperty) obj;

                    strFindName = objCmpCondition.getPropertyName();

                    //根据字段的编号分离扩展属性条件
                    if (isExtProp(strFindName)) {
                        // Lower-casing here also lower-cases the name written back when a
                        // condition falls back to the property table.
                        strFindName = strFindName.toLowerCase();

                        if (strFindName.startsWith("@extstr")) {
                            //根据编号将比较条件放到链表
                            try {
                                // For example, "@extstr12" parses to 12. A non-numeric suffix
                                // throws, and the empty catch leaves the condition in the list
                                // with its original "@" name.
                                nValIndex = Integer.parseInt(strFindName.substring("@extstr".length(), strFindName.length()));

                                // An index of 0, or one above the highest ZFC column, renames the
                                // condition to "extstr12" for a property-table search instead.
                                if ((nValIndex > 0) && (nValIndex <= getFieldNumber("ZFC"))) {
                                    // Two conditions on the same column keep only the later one in
                                    // the map, although both are removed from the list.
                                    lstBaseCondition.put("ZFC" + String.valueOf(nValIndex), objCmpCondition);

                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception ex) {
                            }
                        } else if (strFindName.startsWith("@extint")) {
                            //根据编号将比较条件放到链表
                            try {
                                nValIndex = Integer.parseInt(strFindName.substring("@extint".length(), strFindName.length()));

                                if ((nValIndex > 0) && (nValIndex <= getFieldNumber("SZ"))) {
                                    lstBaseCondition.put("SZ" + String.valueOf(nValIndex), objCmpCondition);

                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception ex) {
                            }
                        } else if (strFindName.startsWith("@extlong")) {
                            //根据编号将比较条件放到链表
                            try {
                                nValIndex = Integer.parseInt(strFindName.substring("@extlong".length(), strFindName.length()));

                                if ((nValIndex > 0) && (nValIndex <= getFieldNumber("BH"))) {
                                    lstBaseCondition.put("BH" + String.valueOf(nValIndex), objCmpCondition);

                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception ex) {
                            }
                        } else if (strFindName.startsWith("@extbool")) {
                            //根据编号将比较条件放到链表
                            try {
                                nValIndex = Integer.parseInt(strFindName.substring("@extbool".length(), strFindName.length()));

                                if ((nValIndex > 0) && (nValIndex <= getFieldNumber("BE"))) {
                                    // Boolean words become "1" or "0" before the condition is
                                    // stored; other values such as "1" pass unchanged. The change
                                    // is made on the caller's FindProperty object itself.
                                    if (("true".equalsIgnoreCase(objCmpCondition.getValue().toString())) || ("enable".equalsIgnoreCase(objCmpCondition.getValue().toString()))) {
                                        objCmpCondition.setValue("1");
                                    } else if (("false".equalsIgnoreCase(objCmpCondition.getValue().toString())) || ("disable".equalsIgnoreCase(objCmpCondition.getValue().toString()))) {
                                        objCmpCondition.setValue("0");
                                    }

                                    lstBaseCondition.put("BE" + String.valueOf(nValIndex), objCmpCondition);

                                    lstPropCondition.remove(n);
                                    n--;
                                } else {
                                    objCmpCondition.setPropertyName(strFindName.substring("@".length()));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else {
                    // Removes non-FindProperty entries so that the list left over holds only
                    // conditions for the property table.
                    lstPropCondition.remove(n);
                    n--;
                }
            }
        }

        return (lstBaseCondition);
    }

    /**
     * 将扩展字段匹配条件添加到 SQL 语句中
     *
     * @param sbufSQL 要拼接的 SQL
     * @param mapBaseCondition 扩展字段匹配的条件，必须由 filterExtCondition 方法生成
     * @param mapParameter Statement 的参数表
     * @param bAddAnd 是否已经添加了 WHERE 或 AND，如果是第二次调用本方法要设为 true，且返回值要保存供下次使用
     * @param bWithOtherQuery 本次调用是否在其它查询条件后
     * @param strTableName 要生成 SQL 的表名称，一般为主表名
     * @param arrayParameterIndex 当前已经添加到 Parameter map 中的参数的索引，参数的返回值供下次使用
     * @param arrayReturnAddAnd 是否已经添加到 WHERE 或 AND 的返回值，为 null 表示不需要返回
     * @return 本次操作是否成功，true表示将扩展字段匹配的条件已经添加到了 SQL 和 Parameter map 中
     */
    protected boolean appendExtQuerySQL(StringBuffer sbufSQL, LinkedHashMap mapBaseCondition, LongHashMap mapParameter, boolean bAddAnd, boolean bWithOtherQuery, String strTableName, long[] arrayParameterIndex, boolean[] arrayReturnAddAnd) {
        boolean bResult;

        if (mapBaseCondition.size() > 0) {
            // Numbering continues from arrayParameterIndex[0] and is written back at the end, so
            // several builders can share one parameter map numbered from 1.
            long nParameterIndex = arrayParameterIndex[0];

            Iterator iter = mapBaseCondition.keySet().iterator();

            StringBuffer sbufData;
            String strFindName;
            FindProperty objCmpCondition;
            boolean bHaveMinValue;
            boolean bHaveMaxValue;

            while (iter.hasNext()) {
                //按不同字段处理
                sbufData = new StringBuffer();

                strFindName = (String) iter.next();
                objCmpCondition = (FindProperty) mapBaseCondition.get(strFindName);

                // After a condition has been written, AND or OR joins the next one. When nothing
                // has been added yet but other query text precedes, " AND (" is written for either
                // kind. When neither holds, no connector is written. This method never writes the
                // closing ")".
                if (objCmpCondition.getFindType() == FindProperty.FindType.FIND_TYPE_AND) {
                    //与条件
                    if (bAddAnd) {
                        sbufData.append(" AND");
                    } else if (bWithOtherQuery) {
                        sbufData.append(" AND (");
                    }
                } else //或条件
                if (bAddAnd) {
                    sbufData.append(" OR");
                } else if (bWithOtherQuery) {
                    sbufData.append(" AND (");
                }

                switch (objCmpCondition.getCompareType()) {
                    case COMPARE_EQU: //匹配
                        // The table name goes directly before the column, so it must carry its own
                        // separator; for example, "t." gives "t.ZFC3".
                        sbufData.append(' ').append(strTableName).append(strFindName).append("=?");
                        // The value is converted by the column's type code, so an SZ column gets
                        // an Integer parameter and a BE column a Boolean.
                        putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        break;

                    case COMPARE_IN: //IN
                        // An empty IN value is logged with a stack trace and skipped. continue
                        // leaves bAddAnd unchanged, so the next condition still gets the correct
                        // connector.
                        if ((objCmpCondition.getValue() == null) || (objCmpCondition.getValue().toString().length() == 0)) {
                            String strMsg = strFindName + "进行FindProperty.COMPARE_IN查找的比较值为空，跳过。";
                            log.warn(strMsg, new Exception(strMsg));

                            continue;
                        }

                        sbufData.append(' ').append(strTableName).append(strFindName).append(" IN (");

                        for (String strInValue : splitInValues(objCmpCondition.getValue())) {
                            if (sbufData.charAt(sbufData.length() - 1) == '?') sbufData.append(',');

                            sbufData.append('?');
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, strInValue);
                        }

                        sbufData.append(')');
                        break;

                    case COMPARE_MIDDLE_EQU: //中间匹配
                        sbufData.append(' ').append(strTableName).append(strFindName).append(" LIKE ?");
                        // LIKE values stay strings whatever the column type, with the wildcards
                        // added around the value.
                        mapParameter.put(++nParameterIndex, "%" + objCmpCondition.getValue() + "%");
                        break;

                    case COMPARE_LEFT_EQU: //左匹配
                        sbufData.append(' ').append(strTableName).append(strFindName).append(" LIKE ?");
                        mapParameter.put(++nParameterIndex, objCmpCondition.getValue() + "%");
                        break;

                    case COMPARE_RIGHT_EQU: //右匹配
                        sbufData.append(' ').append(strTableName).append(strFindName).append(" LIKE ?");
                        mapParameter.put(++nParameterIndex, "%" + objCmpCondition.getValue());
                        break;

                    case COMPARE_GRT: //大于
                        sbufData.append(' ').append(strTableName).append(strFindName).append(">?");
                        putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        break;

                    case COMPARE_LES: //小于
                        sbufData.append(' ').append(strTableName).append(strFindName).append("<?");

                        // When the value is empty, the max value is used instead, as in find.
                        if ((objCmpCondition.getValue() == null) || (objCmpCondition.getValue().toString().length() <= 0)) {
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getMaxValue().toString());
                        } else {
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        }

                        break;

                    case COMPARE_MID: //picValue1  <  CODE 和 picValue2 > CODE
                        sbufData.append(' ');

                        // Each bound is optional: a lower bound alone gives "col>?", an upper
                        // bound alone gives "col<?", and both give "(col>? AND col<?)" with two
                        // parameters.
                        bHaveMinValue = (objCmpCondition.getValue() != null) && (objCmpCondition.getValue().toString().length() > 0);
                        bHaveMaxValue = (objCmpCondition.getMaxValue() != null) && (objCmpCondition.getMaxValue().toString().length() > 0);

                        if (bHaveMinValue) {
                            if (bHaveMaxValue) {
                                sbufData.append('(');
                            }

                            sbufData.append(strTableName).append(strFindName).append(">?");
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        }

                        if (bHaveMaxValue) {
                            if (bHaveMinValue) {
                                sbufData.append(" AND ");
                            }

                            sbufData.append(strTableName).append(strFindName).append("<?");
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getMaxValue().toString());

                            if (bHaveMinValue) {
                                sbufData.append(')');
                            }
                        }

                        break;

                    case COMPARE_MID_EQU: //picValue1 <= CODE 和 picValue2 >= CODE
                        sbufData.append(' ');

                        bHaveMinValue = (objCmpCondition.getValue() != null) && (objCmpCondition.getValue().toString().length() > 0);
                        bHaveMaxValue = (objCmpCondition.getMaxValue() != null) && (objCmpCondition.getMaxValue().toString().length() > 0);

                        if (bHaveMinValue) {
                            if (bHaveMaxValue) {
                                sbufData.append('(');
                            }

                            sbufData.append(strTableName).append(strFindName).append(">=?");
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        }

                        if (bHaveMaxValue) {
                            if (bHaveMinValue) {
                                sbufData.append(" AND ");
                            }

                            sbufData.append(strTableName).append(strFindName).append("<=?");
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getMaxValue().toString());

                            if (bHaveMinValue) {
                                sbufData.append(')');
                            }
                        }

                        break;

                    case COMPARE_GRT_EQU: //大于等于
                        sbufData.append(' ').append(strTableName).append(strFindName).append(">=?");
                        putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        break;

                    case COMPARE_LES_EQU: //小于等于
                        sbufData.append(' ').append(strTableName).append(strFindName).append("<=?");

                        if ((objCmpCondition.getValue() == null) || (objCmpCondition.getValue().toString().length() <= 0)) {
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getMaxValue().toString());
                        } else {
                            putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        }

                        break;

                    case COMPARE_NOT_EQU: //不匹配
                        sbufData.append(' ').append(strTableName).append(strFindName).append("<>?");
                        putExtPropValue(getExtPropTypeByFieldName(strFindName), mapParameter, ++nParameterIndex, objCmpCondition.getValue().toString());
                        break;

                    // An unsupported compare type writes nothing, adds no parameter and leaves
                    // bAddAnd as it was.
                    default:
                        //不支持的比较方式不添加条件
                        continue;
                }

                // Set only after a condition has been written, so every later one gets AND or OR
                // instead of the opening text.
                bAddAnd = true;

                sbufSQL.append(sbufData);
            }

            // True means the map held conditions, even if every one of them was skipped.
            bResult = true;
            arrayParameterIndex[0] = nParameterIndex;
        } else {
            bResult = false;
        }

        // The caller keeps this value and passes it as bAddAnd on its next call, so the connectors
        // continue correctly.
        if ((arrayReturnAddAnd != null) && (arrayReturnAddAnd.length > 0)) {
            arrayReturnAddAnd[0] = bAddAnd;
        }

        return (bResult);
    }

    /**
     * 将时间段匹配部分的条件语句添加到 SQL 语句中
     *
     * @param sbufSQL 要拼接的 SQL
     * @param mapParameter Statement 的参数表
     * @param nParameterIndex 当前已经添加到 Parameter map 中的参数的索引，参数的返回值供下次使用
     * @param strColName 要生成 SQL 的表名和列名
     * @param lTimeBegin 时间段的起始时间
     * @param lTimeEnd 时间段的结束时间
     * @param nGenTimeCompare 时间段的比较方式
     * @return 本次操作后的参数索引
     */
    protected int appendTimeQuerySQL(StringBuffer sbufSQL, LongHashMap mapParameter, int nParameterIndex, String strColName, long lTimeBegin, long lTimeEnd, FindProperty.CompareType nGenTimeCompare) {
        // Every single-bound case uses lTimeBegin, including less-than; only the range cases read
        // lTimeEnd. Times are bound as Long milliseconds.
        switch (nGenTimeCompare) {
            case COMPARE_EQU: // "="  //等于
                sbufSQL.append(strColName).append("=?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));
                break;

            case COMPARE_GRT: // ">"  //大于
                sbufSQL.append(strColName).append(">?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));
                break;

            case COMPARE_GRT_EQU: // ">=" //大于等于
                sbufSQL.append(strColName).append(">=?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));
                break;

            case COMPARE_LES: // "<" //小于
                sbufSQL.append(strColName).append("<?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));
                break;

            case COMPARE_LES_EQU: // "<=" //小于等于
                sbufSQL.append(strColName).append("<=?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));
                break;

            // An end time of 0 or less leaves the range open. For example, begin 1000 with end 0
            // gives "col>?" and one parameter, while end 2000 gives "(col>? AND col<?)" and two.
            case COMPARE_MID: // "mid"  //picValue1  <  CODE 和 picValue2 > CODE
                if (lTimeEnd > 0) sbufSQL.append('(');

                sbufSQL.append(strColName).append(">?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));

                if (lTimeEnd > 0) {
                    sbufSQL.append(" AND ").append(strColName).append("<?)");
                    mapParameter.put(++nParameterIndex, new Long(lTimeEnd));
                }

                break;

            case COMPARE_MID_EQU: // "midequ"  //picValue1 <= CODE 和 picValue2 >= CODE
                if (lTimeEnd > 0) sbufSQL.append('(');

                sbufSQL.append(strColName).append(">=?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));

                if (lTimeEnd > 0) {
                    sbufSQL.append(" AND ").append(strColName).append("<=?)");
                    mapParameter.put(++nParameterIndex, new Long(lTimeEnd));
                }

                break;

            // Any other compare type gives a half-open range: at least the begin time and, when an
            // end time above 0 is given, less than the end time.
            default: //大于等于起始时间且小于结束时间
                if (lTimeEnd > 0) sbufSQL.append('(');

                sbufSQL.append(strColName).append(">=?");
                mapParameter.put(++nParameterIndex, new Long(lTimeBegin));

                if (lTimeEnd > 0) {
                    sbufSQL.append(" AND ").append(strColName).append("<?)");
                    mapParameter.put(++nParameterIndex, new Long(lTimeEnd));
                }

                break;
        }

        // The index has advanced by one or two; callers continue numbering from it.
        return (nParameterIndex);
    }

    /**
     * 列出数据表中的所有 ID
     *
     * @return 数据表所有记录的ID列表
     */
    public long[] find() {
        // Reads every key of the main table into memory. 500 is only the starting capacity of the
        // list.
        LongList arrayID = new LongList(500);

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement("SELECT " + getTableKeyName() + " FROM " + getTableNameMain());
            objRs = objPstmt.executeQuery();

            while (objRs.next()) {
                arrayID.add(objRs.getLong(1));
            }
        } catch (SQLException sqle) {
            setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("列出所有数据库异常", sqle);

            // Null, not an empty array, signals failure; an empty table gives a zero-length array.
            return (null);
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("列出所有数据异常", e);

            return (null);
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        return (arrayID.toLongArray());
    }

    /**
     * 根据指定的条件查询数据记录的ID
     *
     * @param objPropCondition 查询条件，不能为 null
     * @return 查到的记录数据ID
     */
    public long[] findID(FindProperty objPropCondition) {
        // Parameters are numbered from 1 as they are added. Above 0 also means some parameter
        // needs binding.
        long nParameterIndex = 0;
        LongHashMap mapParameter = new LongHashMap();

        StringBuffer sbufSQL = new StringBuffer();

        int nPropType;
        String strPropName = objPropCondition.getPropertyName();

        // A null condition or null property name throws NullPointerException here. Only names
        // starting with "@ext" are considered for a numbered column; other "@" names are looked up
        // in the property table exactly as given.
        if (objPropCondition.getPropertyName().toLowerCase().startsWith("@ext")) {
            nPropType = getExtPropTypeByPropName(objPropCondition.getPropertyName());
        } else {
            nPropType = 0;
        }

        if (nPropType != 0) {
            //主表中没有该扩展字段时，与 filterExtCondition 一样查属性表中去掉@的属性
            String strFieldName = getExtPropFieldName(strPropName);
            // Splits the column name into letters and index, for example "BH4" into "BH" and 4, so
            // getFieldNumber can tell whether BH4 exists.
            String strFieldPrefix = strFieldName.replaceAll("[0-9]+$", "");
            try {
                // A non-numeric suffix, or an index above the highest column, sends the search to
                // the property table under the name without "@", for example "extlong9".
                int nValIndex = Integer.parseInt(strFieldName.substring(strFieldPrefix.length()));
                if ((nValIndex <= 0) || (nValIndex > getFieldNumber(strFieldPrefix))) nPropType = 0;
            } catch (NumberFormatException e) {
                nPropType = 0;
            }
            if (nPropType == 0) strPropName = strPropName.substring("@".length());
        }

        if (nPropType == 0) {
            //CSM是属性表中的字段
            sbufSQL.append("SELECT ").append(getTableKeyName()).append(" FROM ").append(getTableNameProp()).append(" WHERE CSM=?");
            mapParameter.put(++nParameterIndex, strPropName);
        } else {
            //从主表中查询
            sbufSQL.append("SELECT ").append(getTableKeyName()).append(" FROM ").append(getTableNameMain()).append(" WHERE ").append(getExtPropFieldName(objPropCondition.getPropertyName()));
        }

        switch (objPropCondition.getCompareType()) {
            case COMPARE_EQU: //匹配
                // An empty value returns no IDs without touching the database. The single-value
                // cases below do the same, and the range cases need at least one bound.
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //属性值等于空值就没结果
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ=?");
                    // For the property table the raw value object is stored, so
                    // setParameterToPreparedStatement binds it by its class; for example, a Long
                    // value is bound with setLong.
                    mapParameter.put(++nParameterIndex, objPropCondition.getValue());
                } else {
                    sbufSQL.append("=?");
                    // An extension column gets the value converted to its type; for example, "5"
                    // becomes Integer 5 for an SZ column.
                    putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                }

                break;

            case COMPARE_IN: //IN
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("IN属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //属性值不能为空值
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ IN (");
                } else {
                    sbufSQL.append(" IN (");
                }

                // Shares the IN splitting with find. Each part is converted to the column type or
                // kept as a string for the property table.
                for (String strInValue : splitInValues(objPropCondition.getValue())) {
                    if (sbufSQL.charAt(sbufSQL.length() - 1) == '?') sbufSQL.append(',');

                    sbufSQL.append('?');

                    if (nPropType == 0) {
                        mapParameter.put(++nParameterIndex, strInValue);
                    } else {
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, strInValue);
                    }
                }

                sbufSQL.append(')');

                break;

            case COMPARE_MIDDLE_EQU: //中间匹配
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("中间匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //不能为空串
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ LIKE ?");
                } else {
                    sbufSQL.append(" LIKE ?");
                }

                // LIKE parameters stay strings even for numeric extension columns.
                mapParameter.put(++nParameterIndex, "%" + objPropCondition.getValue() + '%');

                break;

            case COMPARE_LEFT_EQU: //左匹配
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("左匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //不能为空串
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ LIKE ?");
                } else {
                    sbufSQL.append(" LIKE ?");
                }

                mapParameter.put(++nParameterIndex, objPropCondition.getValue() + "%");

                break;

            case COMPARE_RIGHT_EQU: //右匹配
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("右匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //不能为空串
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ LIKE ?");
                } else {
                    sbufSQL.append(" LIKE ?");
                }

                mapParameter.put(++nParameterIndex, "%" + objPropCondition.getValue());

                break;

            case COMPARE_GRT: //大于
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("大于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //不能为空串
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ > ?");
                    mapParameter.put(++nParameterIndex, objPropCondition.getValue().toString());
                } else {
                    sbufSQL.append(">?");
                    putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                }

                break;

            case COMPARE_GRT_EQU: //大于等于
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("大于等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //不能为空串
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ >= ?");
                    mapParameter.put(++nParameterIndex, objPropCondition.getValue().toString());
                } else {
                    sbufSQL.append(">=?");
                    putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                }

                break;

            case COMPARE_LES: //小于
                // Empty only when both value and max value are empty. Otherwise the value is used
                // when present and the max value when it is not.
                if (((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) && ((objPropCondition.getMaxValue() == null) || (objPropCondition.getMaxValue().toString().length() == 0))) {
                    log.debug("小于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());

                    //不能为空串
                    return (new long[0]);
                }

                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() <= 0)) {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ < ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getMaxValue().toString());
                    } else {
                        sbufSQL.append("<?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getMaxValue().toString());
                    }
                } else {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ < ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getValue().toString());
                    } else {
                        sbufSQL.append("<?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                    }
                }

                break;

            case COMPARE_LES_EQU: //小于等于
                if (((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) && ((objPropCondition.getMaxValue() == null) || (objPropCondition.getMaxValue().toString().length() == 0))) {
                    log.debug("小于等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());

                    //不能为空串
                    return (new long[0]);
                }

                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() <= 0)) {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ <= ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getMaxValue().toString());
                    } else {
                        sbufSQL.append("<=?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getMaxValue().toString());
                    }
                } else {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ <= ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getValue().toString());
                    } else {
                        sbufSQL.append("<=?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                    }
                }

                break;

            case COMPARE_MID: //picValue1  <  CODE 和 picValue2 > CODE
                if (((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) && ((objPropCondition.getMaxValue() == null) || (objPropCondition.getMaxValue().toString().length() == 0))) {
                    log.debug("中间值属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());

                    //不能为空串
                    return (new long[0]);
                }

                // In the property table, value 10 with max 20 gives " AND CSZ > ? AND CSZ < ?"
                // with two parameters. Either bound alone gives one comparison.
                if ((objPropCondition.getValue() != null) && (objPropCondition.getValue().toString().length() > 0)) {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ > ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getValue().toString());
                    } else {
                        sbufSQL.append(">?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                    }
                }

                if ((objPropCondition.getMaxValue() != null) && (objPropCondition.getMaxValue().toString().length() > 0)) {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ < ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getMaxValue().toString());
                    } else {
                        sbufSQL.append("<?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getMaxValue().toString());
                    }
                }

                break;

            case COMPARE_MID_EQU: //picValue1 <= CODE 和 picValue2 >= CODE
                if (((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) && ((objPropCondition.getMaxValue() == null) || (objPropCondition.getMaxValue().toString().length() == 0))) {
                    log.debug("中间等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());

                    //不能为空串
                    return (new long[0]);
                }

                if ((objPropCondition.getValue() != null) && (objPropCondition.getValue().toString().length() > 0)) {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ >= ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getValue().toString());
                    } else {
                        sbufSQL.append(">=?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                    }
                }

                if ((objPropCondition.getMaxValue() != null) && (objPropCondition.getMaxValue().toString().length() > 0)) {
                    if (nPropType == 0) {
                        sbufSQL.append(" AND CSZ <= ?");
                        mapParameter.put(++nParameterIndex, objPropCondition.getMaxValue().toString());
                    } else {
                        sbufSQL.append("<=?");
                        putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getMaxValue().toString());
                    }
                }

                break;

            case COMPARE_NOT_EQU: //不匹配
                if ((objPropCondition.getValue() == null) || (objPropCondition.getValue().toString().length() == 0)) {
                    log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());

                    //属性值等于空值就没结果
                    return (new long[0]);
                }

                if (nPropType == 0) {
                    sbufSQL.append(" AND CSZ<>?");
                    // Like the equality case, the raw value object is bound by its class for the
                    // property table.
                    mapParameter.put(++nParameterIndex, objPropCondition.getValue());
                } else {
                    sbufSQL.append("<>?");
                    putExtPropValue(nPropType, mapParameter, ++nParameterIndex, objPropCondition.getValue().toString());
                }

                break;

            default:
                // An unsupported compare type returns an empty array, not null, so it cannot be
                // told apart from a search with no matches.
                log.error("不支持的比较方式：" + objPropCondition.getCompareType());

                return (new long[0]);
        }

        LongList lstID = new LongList(500);

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(sbufSQL.toString());

            //设置参数
            if (nParameterIndex > 0) {
                setParameterToPreparedStatement(mapParameter, objPstmt);

                mapParameter.clear();
                nParameterIndex = 0;
            }

            objRs = objPstmt.executeQuery();

            while (objRs.next()) {
                lstID.add(objRs.getLong(1));
            }
        } catch (SQLException sqlexception) {
            log.error("查找关系SQL异常", sqlexception);
            setErrorMessage("数据库异常：" + sqlexception.getMessage());

            // Null marks a database failure, while an empty array means no match.
            return (null);
        } catch (Exception exception) {
            log.error("查找关系异常", exception);
            setErrorMessage("发生异常：" + exception.getMessage());

            return (null);
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        return (lstID.toLongArray());
    }

    /**
     * 查询指定用户下数据记录的ID
     *
     * @param lUserID 用户号
     * @return 查到的ID，当用户号异常时返回null
     */
    public long[] find(long lUserID) {
        // An ID of zero or below returns null with an error message. A valid user with no rows
        // gives an empty array.
        if (lUserID <= 0) {
            setErrorMessage("用户号非法。");

            return (null);
        }

        LongList arrayID = new LongList(500);

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            // Filters on the fixed column YHH, as getTotal(Object) does.
            objPstmt = objCon.prepareStatement("SELECT " + getTableKeyName() + " FROM " + getTableNameMain() + " WHERE YHH=?");
            objPstmt.setLong(1, lUserID);

            objRs = objPstmt.executeQuery();

            while (objRs.next()) {
                arrayID.add(objRs.getLong(1));
            }
        } catch (SQLException eSQL) {
            setErrorMessage("发生意外：" + eSQL.getMessage());
            log.error("查找数据库异常", eSQL);

            return (null);
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("查找数据异常", e);

            return (null);
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        return (arrayID.toLongArray());
    }

    /**
     * 按ID顺序检查主表，ID重复的数据删除后只重新添加其中一条
     *
     * @return 检查的结果
     */
    public StringBuffer checkTable() {
        String strSQL = null;

        Connection objCon = null;
        PreparedStatement objPstmt = null;
        Statement objStmt = null;
        ResultSet objRs = null;
        ResultSet objRsData = null;

        // -1 means no key has been read yet. The duplicate handling below starts only once lLastID
        // is 0 or more.
        long lLastID = -1;
        long lCount = 0;
        long lCountID = 0;
        // Holds the rows of the key being examined, each a StringList of column texts, and is
        // filled once per duplicated key.
        List lstData = new ArrayList();
        StringList lstRow = null;
        StringBuffer sbufMsg = new StringBuffer();

        long lStartTime = System.currentTimeMillis();

        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objStmt = objCon.createStatement();

            // Sorting by key places duplicates next to each other, so comparing each key with the
            // previous one finds them in one pass.
            objRs = objStmt.executeQuery("SELECT " + getTableKeyName() + " FROM " + getTableNameMain() + " ORDER BY " + getTableKeyName());

            sbufMsg.
            append("查询").
            append(getProviderName()).
            append("表").
            append(getTableNameMain()).
            append("的所有ID耗时：").
            append(StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));

            lStartTime = System.currentTimeMillis();

            while (objRs.next()) {
                lCount++;

                // On the first repeat of a key, every row with that key is loaded once; later
                // repeats are skipped because lstData is no longer empty. For example, keys 5, 5,
                // 5 load three rows at the second 5 and skip the third.
                if (objRs.getLong(1) == lLastID) {
                    if (lstData.size() > 0) {
                        continue;
                    }

                    objPstmt = objCon.prepareStatement("SELECT * FROM " + getTableNameMain() + " WHERE " + getTableKeyName() + "=?");
                    objPstmt.setLong(1, lLastID);
                    objRsData = objPstmt.executeQuery();

                    while (objRsData.next()) {
                        lstRow = new StringList();

                        //读取所有列，直到列号越界抛出异常
                        try {
                            // The column count is not looked up. Reading stops when getString
                            // throws for an index past the last column, and that exception adds
                            // the finished row.
                            for (int n = 1; true; n++) {
                                lstRow.add(objRsData.getString(n));
                            }
                        } catch (SQLException e) {
                            lstData.add(lstRow);
                        }
                    }

                    objRsData.close();
                    objPstmt.close();
                } else if (lLastID >= 0) {
                    // More than one row means duplicates: every copy is written to the report, all
                    // are deleted, and the first is inserted again.
                    if (lstData.size() > 1) {
                        //出现重复就记录并删除
                        lCountID++;

                        sbufMsg.append("发现ID为").append(lLastID).append("的数据有").append(lstData.size()).append("条！");

                        for (int n = 0; n < lstData.size(); n++) {
                            StringBuffer sbufData = new StringBuffer();
                            lstRow = (StringList) lstData.get(n);

                            sbufData.append(lLastID).append("第").append(n + 1).append("条数据：");

                            for (int i = 0; i < lstRow.size(); i++) {
                                sbufData.append("\r\n").append(lstRow.get(i));
                            }

                            sbufMsg.append(sbufData);
                        }

                        // The first row loaded is the one kept; which row comes first depends on
                        // the order the database returns for SELECT *.
                        lstRow = (StringList) lstData.get(0);

                        objPstmt = objCon.prepareStatement("DELETE FROM " + getTableNameMain() + " WHERE " + getTableKeyName() + "=?");
                        objPstmt.setLong(1, lLastID);

                        sbufMsg.append("共删除ID为").append(lLastID).append("的数据").append(objPstmt.executeUpdate()).append("条");
                        objPstmt.close();

                        // Built once from the first duplicate's column count and reused for every
                        // later duplicate in the same table.
                        if (strSQL == null) {
                            // The INSERT names no columns, so values go in table column order,
                            // which is the order the row was read in.
                            strSQL = "INSERT INTO " + getTableNameMain() + " values (";

                            for (int n = 0; n < lstRow.size(); n++) {
                                if (n > 0) strSQL += ",";

                                strSQL += "?";
                            }

                            strSQL += ")";
                        }

                        objPstmt = objCon.prepareStatement(strSQL);

                        for (int n = 1; n <= lstRow.size(); n++) {
                            // Nulls are written with setObject; every other value is written back
                            // as its string form, leaving any conversion to the driver.
                            if (lstRow.get(n - 1) == null) {
                                objPstmt.setObject(n, null);
                            } else {
                                objPstmt.setString(n, lstRow.getString(n - 1));
                            }
                        }

                        sbufMsg.append("共添加ID为").append(lLastID).append("的数据").append(objPstmt.executeUpdate()).append("条");
                        objPstmt.close();
                    }

                    lstData.clear();
                }

                lLastID = objRs.getLong(1);
            }

            sbufMsg.
            append("完成").
            append(getProviderName()).
            append("表").
            append(getTableNameMain()).
            append("共计").
            append(lCount).
            append("条记录的检查，调整").
            append(lCountID).
            append("条记录，耗时：").
            append(StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
        } catch (SQLException eSQL) {
            // On error the partial report is returned and nothing is thrown; the report gets no
            // note of the failure.
            log.error("获取ID时数据库异常。", eSQL);

            return (sbufMsg);
        } finally {
            // The data statement and result set are closed apart from the main query, which is
            // closed together with the connection.
            ConnectionManager.close(null, objPstmt, objRsData);
            ConnectionManager.close(objCon, objStmt, objRs);
        }

        return (sbufMsg);
    }

    /**
     * 根据指定的条件统计查询数据记录，当前未实现
     *
     * @param operators 统计的字段和优先级
     * @param orderBy 结果集合排序字段
     * @param isOrderASC 结果集合是否升序
     * @param pageNum 要获取的当前页
     * @param pageSize 每页显示的数量，-1表示按系统默认的大小
     * @return 总是返回 null
     */
    public StatResult<Map<String, Object>> stat(StageOperator[] operators, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
        log.error("未实现！", new Exception("未实现"));

        return null;
    }
}
