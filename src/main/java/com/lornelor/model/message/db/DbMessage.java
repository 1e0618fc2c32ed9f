/*
 * Stores a message in a relational database and maps it to and from rows. The main row in XXK
 * holds sender, receiver, group name, counts, type, times, status, read flags, title and content.
 * Per-user actions, such as read or delete marks, are kept in m_mapUserAction as user ID to a map
 * of action type to note, and are mirrored in table XXCLK. Extra properties use XXCSK and XXCSWBK
 * through the SQL returned by the getSQLProp methods. Setters mark main-row changes in m_isChange,
 * while action methods mark m_bCLChange, which isChangeOther reports.
 */
package com.lornelor.model.message.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.database.DbObject;
import com.lornelor.model.database.DbObjectMgr;
import com.lornelor.model.message.Message;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>消息对象，关系数据库实现类。</b>
 * <br>此对象包含了消息操作信息。
 */
public class DbMessage extends DbObject implements Message, Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * API 对象日志类
     */
    private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.xx.db.DbMessage");
    /**
     * 主表有关字段
     */
    protected static final String[] TABLE_FIELDS_MAIN =
            new String[]{"YHH", "JSH", "GXM", "JS", "LX", "FSSJ", "JSSJ",
                    "ZT", "BCFB", "FJRYD", "SJRYD",
                    "BT", "XX", "YYCS", " XGSJ", "SJXXH"};
    /**
     * 备份表名
     */
    protected static final String[] BACKUP_TABLE_NAME = new String[]{"XXCLK"};
    /**
     * 备份表记录主关键字名称
     */
    protected static final String[] BACKUP_TABLE_KEY_NAME = new String[]{"XXH"};


    /**
     * 消息表名，"XXK"
     */
    protected static final String TABLENAME_MAIN = "XXK";
    /**
     * 消息属性表名,"XXCSK"
     */
    protected static final String TABLENAME_PROP = "XXCSK";
    /**
     * 消息大文本属性表名。
     */
    protected static final String TABLENAME_PROPTEXT = "XXCSWBK";
    /**
     * 消息ID字段名
     */
    protected static final String TABLE_KEY_NAME = "XXH";
    /**
     * 用户ID字段名
     */
    protected static final String TABLE_USER_KEY_NAME = "YHH";
    /**
     * 用户ID号
     */
    private long YHH;
    /**
     * 接收用户ID号。
     */
    private long JSH;
    /**
     * 用户组名
     */
    private String GXM;
    /**
     * 下一级下机数
     */
    private int JS;
    /**
     * 消息类型
     */
    private int LX;
    /**
     * 发送时间
     */
    private long FSSJ;
    /**
     * 结束时间
     */
    private long JSSJ;
    /**
     * 消息状态
     */
    private int ZT;
    /**
     * 是否保存消息副本
     */
    private boolean BCFB;
    /**
     * 发件人是否已读
     */
    private boolean FJRYD;
    /**
     * 收件人是否已读
     */
    private boolean SJRYD;
    /**
     * 消息标题
     */
    private String BT;
    /**
     * 消息内容
     */
    private String XX;
    /**
     * 回复次数
     */
    private long YYCS;
    /**
     * 修改时间
     */
    private long XGSJ;
    /**
     * 引用的相关消息号
     */
    private long SJXXH;

    /**
     * 相关操作信息
     */
    private LongHashMap m_mapUserAction;
    /**
     * True once delete or doAction has changed m_mapUserAction. It is cleared after a successful
     * loadOtherFromDB and by resetOtherStatus, and it is separate from m_isChange, which tracks
     * only the main-row fields.
     */
    private boolean m_bCLChange;

    /**
     * 创建新消息
     */
    public DbMessage(long lUserID, long lReceiverID, String strTitle,
              String strContent, UserMgr objUserMgr) {
        // The manager is looked up by the user manager's provider name, or by a null provider when
        // no user manager is given. The message number passed here is -1, while the load
        // constructor passes an existing number.
        super(null, (BaseObjectMgrAbstract) ModelFactory.getMessageMgr((objUserMgr != null ?
                        objUserMgr.getProviderName() : null)),
                objUserMgr, (long) -1);
        // A null title records an error and returns before any field is set or create() is called,
        // so the object keeps its default field values.
        if (strTitle == null) {
            setErrorMessage("消息标题不能为空。");
            return;
        }
        YHH = lUserID;
        JSH = lReceiverID;
        BT = strTitle;
        // Send time and end time start as the same current timestamp.
        long lNow = System.currentTimeMillis();
        FSSJ = lNow;
        JSSJ = lNow;
        ZT = 0;
        XX = strContent;

        // create() runs only after every field has been assigned.
        create();
    }

    /**
     * 创建新消息，发送时间或结束时间为0时取当前时间
     */
    public DbMessage(long lUserID,
              String strTitle, long lSendTime, long lEndTime, int nStatus, String strContent,
              long lReceiverID, UserMgr objUserMgr) {
        super(null, (BaseObjectMgrAbstract) ModelFactory.getMessageMgr((objUserMgr != null ?
                        objUserMgr.getProviderName() : null)),
                objUserMgr, (long) -1);
        if (strTitle == null) {
            setErrorMessage("消息标题不能为空。");
            return;
        }
        long lNow = System.currentTimeMillis();
        YHH = lUserID;
        JSH = lReceiverID;
        BT = strTitle;
        XX = strContent;
        // Zero means "use the current time". For example, lSendTime=0 and lEndTime=5000 give FSSJ
        // equal to now and JSSJ equal to 5000. Negative times are kept here, and checkData
        // replaces them later.
        if (lSendTime == 0) {
            FSSJ = lNow;
        } else {
            FSSJ = lSendTime;
        }
        if (lEndTime == 0) {
            JSSJ = lNow;
        } else {
            JSSJ = lEndTime;
        }
        // The status is stored as given, with no range check.
        ZT = nStatus;

        create();
    }


    /**
     * 按消息号构造消息对象
     */
    public DbMessage(long lMessageID, UserMgr objUserMgr) {
        // Only the message number is passed on. No field is assigned here.
        super(null, (BaseObjectMgrAbstract) ModelFactory.getMessageMgr((objUserMgr != null ?
                        objUserMgr.getProviderName() : null)),
                objUserMgr, lMessageID);
    }

    /**
     * 拷贝消息对象，暂未实现
     */
    @Override
    public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
        //暂未实现
        log.error("boolean copy(BaseObject objCopyFrom)未实现！");
        return false;
    }

    @Override
    protected void copyOther(BaseObject objCopyFrom) {
    }

    /**
     * 拷贝消息对象，暂未实现
     */
    public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
        // Delegates with -1 as the transaction ID.
        return copyTo(strNewProviderName, bWithID, -1);
    }

    /**
     * 拷贝消息对象，暂未实现
     */
    @Override
    public BaseObject copyTo(String strNewProviderName, boolean bWithID,
                             int nTranID) {
        //暂未实现
        log.error("BaseObject copyTo(String strNewProviderName, boolean bWithID)未实现！");
        return null;
    }

    /**
     * 检查消息对象数据完整性
     *
     * @param objCon 数据库连接
     * @return boolean
     */
    @Override
    protected final boolean checkData(Connection objCon) {
        //检查用户ID为空（在此跳过），损坏（在此跳过）
        if (YHH < 0) {
            // Only negative user IDs are rejected here, so YHH=0 passes this check and is then
            // checked against the user manager below.
            setErrorMessage("必须指定用户号。");
            return false;
        }
        //检查用户消息名为空
        if (BT == null) {
            setErrorMessage("必须指定消息名。");
            return false;
        }

        // When no user manager was supplied, one is looked up by this object's provider name.
        UserMgr objUserMgr = m_userMgr;
        if (objUserMgr == null) {
            log.info("没有指定UserMgr,获取 " + getProviderName());
            objUserMgr = ModelFactory.getUserMgr(getProviderName());
        }

        // The sender must resolve to a user. If not, the user manager's own error message becomes
        // this object's error.
        if (objUserMgr.get(new Long(YHH)) == null) {
            //说明无法获取正确的用户对象
            log.error("找不到用户：" + objUserMgr.getProviderName() + " ID:" + YHH + " " + objUserMgr.toString());
            setErrorMessage(objUserMgr.getErrorMessage());
            return false;
        }

        // This runs only after every check has passed, so a failed check leaves the times as they
        // were. A time of zero or below is replaced with the current time, which means checkData
        // changes the object as well as checking it.
        if (FSSJ <= 0) {
            FSSJ = System.currentTimeMillis();
        }
        if (JSSJ <= 0) {
            JSSJ = System.currentTimeMillis();
        }

        return true;
    }

    //以下应根据数据库表结构进行修改

    @Override
    protected final String getSQLPropDelete() {
        // The statement ends with an open IN list, so the placeholders and the closing parenthesis
        // must be appended before it can run.
        return "DELETE FROM XXCSK WHERE XXH=? AND CSM IN (";
    }

    @Override
    protected final String getSQLPropInsert() {
        // Each property row is keyed by message number (XXH) and property name (CSM).
        return "INSERT INTO XXCSK(XXH,CSM,CSZ) VALUES(?,?,?)";
    }

    @Override
    protected final String getSQLPropLoad() {
        // Rows come back ordered by property name.
        return "SELECT CSM, CSZ FROM XXCSK WHERE XXH=? ORDER BY CSM";
    }

    @Override
    protected final String getSQLPropTextDelete() {
        // Like the short-property delete, this ends with an open IN list that must be completed
        // before use.
        return "DELETE FROM XXCSWBK WHERE XXH=? AND CSM IN (";
    }

    @Override
    protected final String getSQLPropTextInsert() {
        return "INSERT INTO XXCSWBK(XXH,CSM,CSZ) VALUES(?,?,?)";
    }

    @Override
    protected final String getSQLPropTextLoad() {
        return "SELECT CSM, CSZ FROM XXCSWBK WHERE XXH=? ORDER BY CSM";
    }

    @Override
    protected final String getSQLPropTextUpdate() {
        // The parameter order is value first, then message number, then property name.
        return "UPDATE XXCSWBK SET CSZ=? WHERE XXH=? AND CSM=?";
    }

    @Override
    public final DbObjectMgr getMgr() {
        // It is declared final and only delegates, so subclasses cannot change the manager.
        return super.getMgr();
    }

    /**
     * 将对象的其他数据保存到数据库
     *
     * @param objCon Connection
     * @param lID    long
     * @return boolean
     */
    @Override
    protected boolean insertOtherToDB(Connection objCon, long lID) throws SQLException {
        // Nothing is written here. Action rows are written only in saveOtherToDB.
        return true;
    }

    @Override
    protected final boolean isChangeOther() {
        // Reports only changes to the per-user action map, not to main-row fields.
        return m_bCLChange;
    }

    /**
     * 从数据库装载数据
     *
     * @param objRs ResultSet
     */
    @Override
    protected void loadMainFromDB(ResultSet objRs) throws SQLException {
        // The time columns are converted through the connection provider's getTimeLong, so their
        // storage format depends on the provider. All other columns are read directly.
        ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
        YHH = objRs.getLong("YHH");
        JSH = objRs.getLong("JSH");
        GXM = objRs.getString("GXM");
        JS = objRs.getInt("JS");
        LX = objRs.getInt("LX");
        FSSJ = objProvider.getTimeLong(objRs, "FSSJ");
        JSSJ = objProvider.getTimeLong(objRs, "JSSJ");
        ZT = objRs.getInt("ZT");
        BCFB = objRs.getBoolean("BCFB");
        FJRYD = objRs.getBoolean("FJRYD");
        SJRYD = objRs.getBoolean("SJRYD");
        BT = objRs.getString("BT");
        XX = objRs.getString("XX");
        YYCS = objRs.getLong("YYCS");
        XGSJ = objProvider.getTimeLong(objRs, "XGSJ");
        SJXXH = objRs.getLong("SJXXH");
    }

    /**
     * 读取消息操作信息
     *
     * @param objCon Connection 原始连接
     * @param lID    long  消息号
     * @throws SQLException
     */
    @Override
    protected void loadOtherFromDB(Connection objCon, long lID) throws SQLException {
        // Rows are collected into a local map, which is assigned to the field only at the end, so
        // a failed load leaves the previous map in place.
        LongHashMap mapUserAction = new LongHashMap();
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        try {
            objPstmt = objCon.prepareStatement("SELECT YHH, LX, SM FROM XXCLK WHERE XXH=?");
            objPstmt.setLong(1, lID);
            objRs = objPstmt.executeQuery();
            while (objRs.next()) {
                long lUserID = objRs.getLong(1);
                // The action type is read as an int and widened to long because LongHashMap keys
                // are longs.
                long lAction = objRs.getInt(2);
                String strNote = objRs.getString(3);
                try {
                    // Groups rows by user. For example, rows (7,1,"x") and (7,2,null) build 7 ->
                    // {1:"x", 2:""}.
                    LongHashMap lstAction = (LongHashMap) mapUserAction.get(lUserID);
                    if (lstAction == null) {
                        lstAction = new LongHashMap();
                    }
                    // A null note is stored as an empty string, so any recorded action has a
                    // non-null note.
                    if (strNote == null) {
                        strNote = "";
                    }
                    // If two rows share the same user and action, the later row's note overwrites
                    // the earlier one.
                    lstAction.put(lAction, strNote);
                    mapUserAction.put(lUserID, lstAction);
                } catch (Exception ex) {
                    log.error("获取信息处理数据异常。", ex);
                }
            }
            // After a full load the map matches the database, so the action change flag is
            // cleared.
            m_bCLChange = false;
        } catch (SQLException sqle) {
            log.error("装载消息操作数据数据库异常" + sqle.getMessage(), sqle);
            setErrorMessage("发生意外：" + sqle.getMessage());
            // Returning here skips the assignment below, so m_mapUserAction and m_bCLChange keep
            // their earlier values. The finally block still closes the statement.
            return;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("装载消息操作数据异常", e);
            return;
        } finally {
            // Only the statement and the result set are closed. The connection was passed in by
            // the caller and is left open.
            ConnectionManager.close(null, objPstmt, objRs);
        }
        m_mapUserAction = mapUserAction;
    }

    @Override
    protected final void resetOtherStatus() {
        // Clears the action change flag.
        if (m_bCLChange) {
            m_bCLChange = false;
        }
    }

    @Override
    protected boolean deleteOtherFromDB(Connection objCon, long lID) throws SQLException {
        PreparedStatement objPstmt = null;
        try {
            // Removes every action row for this message number.
            objPstmt = objCon.prepareStatement("DELETE FROM XXCLK WHERE XXH=?");
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            // SQL exceptions are rethrown unchanged, and any other exception is wrapped in an
            // SQLException, so callers handle only one exception type.
            throw eSQL;
        } catch (Exception e) {
            log.error("删除其他数据异常。", e);
            throw new SQLException(e.getMessage());
        } finally {
            // Closes only the statement. The connection passed in stays open.
            if (objPstmt != null) {
                objPstmt.close();
            }
        }
        return true;
    }


    /**
     * 将主表数据设置到语句参数中
     *
     * @param objPstmt PreparedStatement
     * @param nParNum  int 起始参数序号
     * @return boolean
     * @throws SQLException
     */
    @Override
    protected boolean saveMainToDB(PreparedStatement objPstmt, int nParNum) throws SQLException {
        // Binds 16 values, from nParNum to nParNum+15, in the same column order as
        // TABLE_FIELDS_MAIN. For nParNum=1 they fill positions 1 to 16, which matches the SET list
        // of SAVE_XXXX and leaves its XXH key at 17.
        long lNow = System.currentTimeMillis();
        ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
        objPstmt.setLong(nParNum, YHH);
        objPstmt.setLong(nParNum + 1, JSH);
        objPstmt.setString(nParNum + 2, GXM);
        objPstmt.setInt(nParNum + 3, JS);
        objPstmt.setInt(nParNum + 4, LX);
        objProvider.setTimeLong(objPstmt, nParNum + 5, FSSJ);
        objProvider.setTimeLong(objPstmt, nParNum + 6, JSSJ);
        objPstmt.setInt(nParNum + 7, ZT);
        objPstmt.setBoolean(nParNum + 8, BCFB);
        objPstmt.setBoolean(nParNum + 9, FJRYD);
        objPstmt.setBoolean(nParNum + 10, SJRYD);
        objPstmt.setString(nParNum + 11, BT);
        objPstmt.setString(nParNum + 12, XX);
        objPstmt.setLong(nParNum + 13, YYCS);
        // The modification time is bound as the current time, not as the stored XGSJ.
        objProvider.setTimeLong(objPstmt, nParNum + 14, lNow);
        objPstmt.setLong(nParNum + 15, SJXXH);
        // The field is updated to the value that was just bound, so the in-memory XGSJ matches
        // what this statement writes.
        XGSJ = lNow;
        return true;
    }

    @Override
    protected final boolean saveOtherToDB(Connection objCon) throws SQLException {

        // A null map means no actions were ever loaded or set. In that case no rows are written
        // and existing XXCLK rows are left unchanged.
        if (m_mapUserAction != null) {
            //保存消息操作相关信息
            PreparedStatement objPstmt = null;

            try {
                ConnectionManager.getConnectionProvider(getProviderName());

                // Deleting and then inserting rewrites the whole set of actions, so an entry
                // missing from the map will also be missing from the table afterwards.
                objPstmt = objCon.prepareStatement("DELETE FROM XXCLK WHERE XXH=?");
                objPstmt.setLong(1, m_lID);
                objPstmt.execute();
                try {
                    // A failure while closing is logged at info level and ignored, so the insert
                    // still goes ahead.
                    objPstmt.close();
                } catch (Exception e) {
                    log.info("删除信息处理数据关闭数据异常");
                }

                objPstmt = objCon.prepareStatement("INSERT INTO XXCLK(XXH,YHH,LX,SM) VALUES(?" + ",?,?,?)");
                // The message number is bound once and reused for every executeUpdate. Only
                // parameters 2 to 4 change from row to row.
                objPstmt.setLong(1, m_lID);

                long[] arrayUserID = m_mapUserAction.keys();
                // Writes one row per user and action pair. For example, {7:{1:"", 2:"x"}} inserts
                // (XXH,7,1,"") and (XXH,7,2,"x").
                for (int n = 0; n < arrayUserID.length; n++) {
                    LongHashMap lstUserAction = (LongHashMap) m_mapUserAction.get(arrayUserID[n]);
                    // A user with a null inner map is skipped.
                    if (lstUserAction != null) {
                        long[] arrayType = lstUserAction.keys();
                        for (int i = 0; i < arrayType.length; i++) {
                            String strNote = (String) lstUserAction.get(arrayType[i]);

                            objPstmt.setLong(2, arrayUserID[n]);
                            // The long key is narrowed back to int, which matches how
                            // loadOtherFromDB reads it.
                            objPstmt.setInt(3, (int) arrayType[i]);
                            objPstmt.setString(4, strNote);
                            objPstmt.executeUpdate();
                        }
                    }
                }
            } catch (SQLException eSQL) {
                setErrorMessage("发生意外：" + eSQL.getMessage());
                // When the database message mentions "truncation", the full main-row data is added
                // to the log so the overlong value can be found.
                log.error("保存信息处理数据库异常：" + (eSQL.getMessage().indexOf("truncation") >= 0 ? ("\r\n数据：" + getMainTableDataMsg()) : ""), eSQL);
                // SQL errors are recorded and then rethrown. Any other error is recorded and makes
                // the method return false instead.
                throw eSQL;
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                log.error("保存主信息异常", e);
                return false;
            } finally {
                // Closes only the statement and leaves the caller's connection open.
                ConnectionManager.close(null, objPstmt, null);
            }
        }
        return true;
    }

    @Override
    protected final boolean updateModifyTimeToDB(Connection objCon) throws SQLException {
        PreparedStatement objPstmt = null;
        try {
            // Touches only XGSJ, using the provider's time conversion. The in-memory XGSJ is not
            // updated here, unlike in saveMainToDB.
            objPstmt = objCon.prepareStatement("UPDATE XXK SET XGSJ=? WHERE XXH=?");
            ConnectionManager.getConnectionProvider(getProviderName()).setTimeLong(objPstmt, 1, System.currentTimeMillis());
            objPstmt.setLong(2, m_lID);
            objPstmt.executeUpdate();
            return true;
        } catch (SQLException eSQL) {
            log.error("更新数据修改时间出错。", eSQL);
            throw eSQL;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }
    }

    /**
     * Builds a tab-separated line of every main field, the extended data and the message number.
     * It is used for the truncation log entry in saveOtherToDB.
     */
    private String getMainTableDataMsg() {
        StringBuffer sbufMsg = new StringBuffer();
        sbufMsg.append(YHH).append('\t').append(JSH).append('\t').append(GXM).append('\t').append(JS).append('\t').append(LX).append('\t')
                .append(FSSJ).append('\t').append(JSSJ).append('\t').append(ZT).append('\t').append(BCFB).append('\t').append(FJRYD).append('\t')
                .append(SJRYD).append('\t').append(BT).append('\t').append(XX).append('\t').append(YYCS).append('\t').append(XGSJ).append('\t')
                .append(SJXXH).append(getExtDataMsg("\t")).append('\t')
                .append(m_lID)
        ;
        return sbufMsg.toString();
    }

    /**
     * 消息产生时间
     *
     * @return long
     */
    @Override
    public final long getGenTime() {
        // The generation time is the send time, FSSJ.
        return FSSJ;
    }

    public String[] getKeys() {
        return null;
    }

    /**
     * 返回发件人号
     *
     * @return long
     */
    public long getUserID() {
        return YHH;
    }

    /**
     * 返回收件人号
     *
     * @return long
     */
    public long getReceiverUserID() {
        return JSH;
    }

    /**
     * 返回消息标题
     *
     * @return String
     */
    public String getTitle() {
        return BT;
    }

    /**
     * 返回消息内容
     *
     * @return String
     */
    public String getContent() {
        return XX;
    }

    /**
     * 返回消息类型
     *
     * @return int
     */
    public int getMessageType() {
        return LX;
    }

    /**
     * 设置消息标题
     *
     * @param title String
     */
    public void setTitle(String title) {
        // A null title is ignored, and an unchanged title leaves the change flag as it was.
        if (title != null && !((String) title).equals(BT)) {
            BT = title;
            m_isChange = true;
        }
    }


    /**
     * 设置消息类型
     *
     * @param type int
     */
    public void setMessageType(int type) {
        // Like the other setters, this marks the object changed only when the value actually
        // differs.
        if (type != LX) {
            LX = type;
            m_isChange = true;
        }
    }

    /**
     * 设置状态
     */
    public boolean setStatus(int status) {
        // The return value is always true, whether or not the status changed.
        if (status != ZT) {
            ZT = status;
            m_isChange = true;
        }
        return true;
    }

    /**
     * 设置收件人是否已读
     *
     * @param bIsRead boolean
     */
    public void setReceiverRead(boolean bIsRead) {
        if (bIsRead != SJRYD) {
            SJRYD = bIsRead;
            m_isChange = true;
        }
    }

    /**
     * 设置发件人是否已读
     *
     * @param bIsRead boolean
     */
    public void setSenderRead(boolean bIsRead) {
        if (bIsRead != FJRYD) {
            FJRYD = bIsRead;
            m_isChange = true;
        }
    }

    /**
     * 设置指定用户是否已读
     *
     * @param bIsRead boolean
     */
    public void setRead(long lUserID, boolean bIsRead) {
        // The receiver is checked before the sender, so when one user is both, only SJRYD changes.
        // Any other user gets an ACTION_READ entry with an empty note. For a message from 5 to 9,
        // setRead(9,true) sets SJRYD, while setRead(3,true) records a read action for user 3.
        if (getReceiverUserID() == lUserID) {
            setReceiverRead(bIsRead);
        } else if (getUserID() == lUserID) {
            setSenderRead(bIsRead);
        } else {
            // 操作类型2：已读
            doAction(lUserID, ACTION_READ, null);
        }
    }

    /**
     * 返回发送时间
     *
     * @return long
     */
    public long getSendTime() {
        return FSSJ;
    }

    /**
     * 以默认格式返回发送时间
     *
     * @return String
     */
    public String getSendTimeStr() {
        // formatDate supplies the default format.
        return formatDate(new Date(FSSJ));
    }

    /**
     * 以自定义格式返回发送时间
     *
     * @return String
     */
    public String getSendTimeStr(String title) {
        // The argument is used as the SimpleDateFormat pattern, together with the locale from
        // Globals. A new formatter is created on each call.
        SimpleDateFormat objFormatter = new SimpleDateFormat(
                title, Globals.getLocale());
        return objFormatter.format(new Date(FSSJ));
    }

    /**
     * 返回结束时间
     *
     * @return long
     */
    public long getEndTime() {
        return JSSJ;
    }

    /**
     * 以默认格式返回到期时间
     *
     * @return String
     */
    public String getEndTimeStr() {
        return formatDate(new Date(JSSJ));
    }

    /**
     * 以自定义格式返回到期时间
     *
     * @return String
     */
    public String getEndTimeStr(String title) {
        // Same approach as getSendTimeStr(String), but applied to JSSJ.
        SimpleDateFormat objFormatter = new SimpleDateFormat(
                title, Globals.getLocale());
        return objFormatter.format(new Date(JSSJ));
    }

    /**
     * 返回修改时间
     *
     * @return long
     */
    @Override
    public long getModTime() {
        return XGSJ;
    }

    /**
     * 以默认格式返回修改时间
     *
     * @return String
     */
    @Override
    public String getModTimeStr() {
        return formatDate(new Date(XGSJ));
    }

    @Override
    public String getModTimeStr(String strFormat) {
        // Same approach as the send-time formatter, applied to XGSJ.
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                Globals.getLocale());
        return objFormatter.format(new Date(XGSJ));
    }

    /**
     * 返回消息状态
     *
     * @return int
     */
    public int getStatus() {
        return ZT;
    }

    /**
     * 返回下一级收件件数
     *
     * @return int
     */

    public int getDownLevelCnt() {
        return JS;
    }

    /**
     * 设置下一级收件件数
     *
     * @param downLevelCnt int
     */
    public void setDownLevelCnt(int downLevelCnt) {
        // JS is set only when the count differs, and only then is the object marked changed.
        if (downLevelCnt != JS) {
            JS = downLevelCnt;
            m_isChange = true;
        }
    }

    /**
     * 保存发件人副本
     */
    public boolean saveCopyOrNot(boolean bChoice) {
        // Saves only when bChoice is true. False returns false without saving, and BCFB is not
        // changed either way.
        if (true == bChoice) {
            return save();
        }
        return false;
    }

    /**
     * 返回发件人是否已读
     *
     * @return boolean
     */
    public boolean senderRead() {
        return FJRYD;
    }

    public boolean isSenderRead() {
        return FJRYD;
    }

    /**
     * 返回收件人是否已读
     *
     * @return boolean
     */
    public boolean receiverRead() {
        return SJRYD;
    }

    /**
     * 返回收件人是否已读
     *
     * @return boolean
     */
    public boolean isReceiverRead() {
        return SJRYD;
    }

    /**
     * 判断是否用户已读
     *
     * @return boolean
     */
    public boolean isRead(long lUserID) {
        // Uses the same receiver-then-sender order as setRead. For other users, the result is true
        // only if their action map contains ACTION_READ, and false when no actions have been
        // loaded or set.
        if (getReceiverUserID() == lUserID) {
            return isReceiverRead();
        } else if (getUserID() == lUserID) {
            return isSenderRead();
        }

        if (m_mapUserAction != null) {
            LongHashMap lstAction = (LongHashMap) m_mapUserAction.get(lUserID);
            if (lstAction != null && lstAction.containsKey(ACTION_READ)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDelete(long lUserID) {
        // Looks only at the action map, even for the sender or receiver. It has no main-row delete
        // flag.
        if (m_mapUserAction != null) {
            LongHashMap lstAction = (LongHashMap) m_mapUserAction.get(lUserID);
            if (lstAction != null && lstAction.containsKey(ACTION_DELETE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除消息。
     *
     * @param lUserID long 指定用户（否则视为管理员删除）。
     * @return <code>true</code> 删除成功。
     */
    public boolean delete(long lUserID) {
        return delete(lUserID, null);
    }

    /**
     * 删除消息。
     *
     * @param lUserID long 指定用户（否则视为管理员删除）。
     * @param strNote 对删除的备注。
     * @return <code>true</code> 删除成功。
     */
    public boolean delete(long lUserID, String strNote) {
        // Creates the user's inner map if needed, so a delete can be recorded before any actions
        // have been loaded.
        if (m_mapUserAction == null) {
            m_mapUserAction = new LongHashMap();
        }
        LongHashMap lstAction = (LongHashMap) m_mapUserAction.get(lUserID);
        if (lstAction == null) {
            lstAction = new LongHashMap();
            m_mapUserAction.put(lUserID, lstAction);
        }
        // 操作类型1：删除
        if (strNote != null) {
            // Records a delete action instead of removing any row. m_bCLChange is set even when
            // the same note was already stored, unlike in doAction.
            lstAction.put(ACTION_DELETE, strNote);
        } else {
            lstAction.put(ACTION_DELETE, "");
        }
        m_bCLChange = true;
        return true;
    }

    /**
     * 返回指定用户对消息的对应操作的备注信息。
     *
     * @param lUserID     long
     * @param nActionType int
     * @return String
     */
    public String getActionNote(long lUserID, int nActionType) {
        // Returns null when the user has no actions or no map exists. Returns "" when the user has
        // actions but none of this type. For example, with 7 -> {1:"x"}, getActionNote(7,2) is ""
        // and getActionNote(8,1) is null.
        if (m_mapUserAction != null) {
            LongHashMap lstAction = (LongHashMap) m_mapUserAction.get(lUserID);
            if (lstAction != null) {
                String strNote = (String) lstAction.get(nActionType);
                if (strNote != null) {
                    return strNote;
                } else {
                    return "";
                }
            }
        }
        return null;
    }

    /**
     * 记录指定用户对消息有相应的操作。
     *
     * @param lUserID     long
     * @param nActionType int
     * @param strNote     String
     */
    public void doAction(long lUserID, int nActionType, String strNote) {
        if (m_mapUserAction == null) {
            m_mapUserAction = new LongHashMap();
        }
        LongHashMap lstAction = (LongHashMap) m_mapUserAction.get(lUserID);
        if (lstAction == null) {
            lstAction = new LongHashMap();
            m_mapUserAction.put(lUserID, lstAction);
        }

        // A null note is stored as an empty string, the same way loadOtherFromDB stores it.
        if (strNote == null) {
            strNote = "";
        }

        // The change flag is set only for a new action type or a different note. Calling
        // doAction(7,2,null) twice changes the map once, because the second call finds "" already
        // stored.
        if (!lstAction.containsKey(nActionType) || !strNote.equals((String) lstAction.get(nActionType))) {
            lstAction.put(nActionType, strNote);
            m_bCLChange = true;
        }
    }

    public int getSize() {
        // The size is always 1.
        int nSize = 1;

        return nSize;
    }

    public String getName() {
        return null;
    }

    public boolean setName(String strName) {
        return false;
    }

    /**
     * SQL语句 ：装载消息信息表SQL语句
     */
    private static final String LOAD_XXK =
            " SELECT YHH, JSH, GXM, JS, LX, ZT, FSSJ, JSSJ, BCFB, " +
                    " FJRYD, SJRYD, BT, XX, YYCS, XGSJ, SJXXH FROM XXK WHERE XXH=?";

    /**
     * SQL语句 ：装载消息属性信息表SQL语句
     */
    private static final String LOAD_XXCS = "SELECT CSM, CSZ FROM XXCSK WHERE XXH=? ORDER BY CSM";

    /**
     * SQL语句 ：装载消息处理信息表SQL语句
     */
    private static final String LOAD_XXCL = "SELECT YHH, LX, SM FROM XXCLK WHERE XXH=?";

    /**
     * SQL语句：获取主信息表记录数据的最大ID值
     */
    private static final String LOAD_MAX_XXH = "SELECT MAX(XXH) FROM XXK";

    /**
     * SQL语句：删除消息属性信息表SQL语句
     */
    private static final String DELETE_XXCS = "DELETE FROM XXCSK WHERE XXH=?";

    /**
     * SQL语句：保存消息属性信息表SQL语句
     */
    private static final String INSERT_XXCS = "INSERT INTO XXCSK(XXH,CSM,CSZ)" + " VALUES(?,?,?)";

    /**
     * SQL语句：删除消息处理信息数据表SQL语句
     */
    private static final String DELETE_XXCL = "DELETE FROM XXCLK WHERE XXH=?";

    /**
     * SQL语句：保存消息操作信息数据表SQL语句
     */
    private static final String INSERT_XXCL = "INSERT INTO XXCLK(XXH,YHH,LX,SM)" + " VALUES(?,?,?)";

    /**
     * SQL语句：保存消息信息数据表SQL语句
     */
    private static final String SAVE_XXXX =
            "UPDATE XXK SET YHH=?,JSH=?,GXM=?,JS=?, LX=?, " +
                    "FSSJ=?,JSSJ=?,ZT=?,BCFB=?,FJRYD=?,SJRYD=?,BT=?,XX=?,YYCS=?, " +
                    "XGSJ=?,SJXXH=? WHERE XXH=?";
    /**
     * Holds the same SET list as SAVE_XXXX, with the WHERE clause kept separately in
     * SAVE_XXXX_END. Joined together, the two strings equal SAVE_XXXX.
     */
    private static final String SAVE_XXXX_BEGIN =
            "UPDATE XXK SET YHH=?,JSH=?,GXM=?,JS=?, LX=?, " +
                    "FSSJ=?,JSSJ=?,ZT=?,BCFB=?,FJRYD=?,SJRYD=?,BT=?,XX=?,YYCS=?, " +
                    "XGSJ=?,SJXXH=?";
    private static final String SAVE_XXXX_END = " WHERE XXH=?";

    /**
     * The same statement that updateModifyTimeToDB builds inline.
     */
    private static final String SAVE_XGSJ = "UPDATE XXK SET XGSJ=? WHERE XXH=?";

    /**
     * SQL语句：插入消息信息数据表SQL语句
     */
    private static final String INSERT_XXXX =
            "INSERT INTO XXK(XXH, YHH, JSH, GXM, JS, LX, FSSJ, JSSJ, " +
                    "ZT, BCFB, FJRYD, SJRYD, BT, XX, YYCS, XGSJ, SJXXH) " +
                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


}
