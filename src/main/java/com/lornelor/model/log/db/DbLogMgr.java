/*
 * Stores and queries operation log records in the CZRZK table over JDBC connections that
 * ConnectionManager returns for the provider name held by LogMgr. writeLogToDB drains a queued
 * list of LogData and inserts one row per entry, writing an optional column only when that entry
 * has a value for it. delLogData and getLogData build their WHERE clause from the same filters:
 * either a positive RZH alone, or any mix of the other filters joined by AND. In that clause
 * numbers are written into the SQL, times and SID are bound as placeholders, and text filters are
 * matched with LIKE. Both methods catch every failure, put the reason in m_strErrorMessage and
 * return a sentinel value instead of throwing.
 */
package com.lornelor.model.log.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.log.LogData;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统Log信息管理类
 */
public class DbLogMgr extends LogMgr
{
    private static Logger log = LoggerFactory.getLogger(DbLogMgr.class);

    /**
     * Only the table prefix; writeLogToDB appends a column list and placeholder list built for
     * each entry.
     */
    private final static String INSERT_CZRZK = "INSERT INTO CZRZK";
    /**
     * The column order here fixes the ResultSet indexes 1 to 10 read back in getLogData.
     */
    private final static String SELECT_CZRZK = "SELECT RZH,CZH,CZJG,CZSJ,YHH,DLH,CZXX,CZDZ,LLQXX,YMXX FROM CZRZK";
    /**
     * The WHERE clause is always appended by delLogData, which refuses to run this prefix on its
     * own.
     */
    private final static String DELETE_CZRZK = "DELETE FROM CZRZK";

    /**
     * LogMgr构造方法
     * @param strProviderName Provider名
     */
    public DbLogMgr(String strProviderName) {
        super(strProviderName);
    }
    public DbLogMgr(String strProviderName, UserMgr objUserMgr) {
        super(strProviderName, objUserMgr);
    }

    /**
     * 将Log写入数据库
     * @param listLogData LinkedList 要写入数据库的List
     * @return boolean 是否成功
     */
    @Override
    protected boolean writeLogToDB(LinkedList listLogData) throws SQLException
    {
        // Entries are taken from the head of the caller's list, so a full success leaves that list
        // empty. If an insert fails, the failing entry has already been removed and the entries
        // behind it stay queued.
        LogData objData = null;
        String strSQL = null;
        Connection objCon = null;
        PreparedStatement objPstmt = null;

        try
        {
            if (listLogData.size() <= 0)
            {
                return true;
            }

            // One connection serves every insert in the batch; the finally block hands it and the
            // last statement to ConnectionManager.close.
            objCon = ConnectionManager.getConnection(getProviderName());

            // 将Log的List循环写入数据库
            while (listLogData.size() > 0)
            {
                objData = (LogData)listLogData.removeFirst();

                // CZH, CZJG, CZSJ, CZXX and CZDZ are always written. YHH and DLH are added when
                // non-null, LLQXX and YMXX only when non-empty. An entry with a user ID and page
                // info but no SID or client gives (CZH,CZJG,CZSJ,CZXX,CZDZ,YHH,YMXX) VALUES
                // (?,?,?,?,?,?,?).
                strSQL = INSERT_CZRZK+"(CZH,CZJG,CZSJ,CZXX,CZDZ";
                String strValue = ") VALUES (?,?,?,?,?";
                if (null != objData.getUserID()) {
                    strSQL = strSQL+",YHH";
                    strValue = strValue+",?";
                }
                if (null != objData.getSID()) {
                    strSQL = strSQL+",DLH";
                    strValue = strValue+",?";
                }
                if (null != objData.getClient() && 0 < objData.getClient().length()) {
                    strSQL = strSQL+",LLQXX";
                    strValue = strValue+",?";
                }
                if (null != objData.getPageInfo() && 0 < objData.getPageInfo().length()) {
                    strSQL = strSQL+",YMXX";
                    strValue = strValue+",?";
                }
                strSQL = strSQL+strValue+")";

                // The column list can differ from entry to entry, so a statement is prepared on
                // each pass and the previous one is closed first.
                if (null != objPstmt)
                {
                    objPstmt.close();
                }

                objPstmt = objCon.prepareStatement(strSQL);

                objPstmt.setInt(1, objData.getActionID());
                objPstmt.setInt(2, objData.getResult());
                objPstmt.setLong(3, objData.getTime());
                // A note longer than 255 characters keeps its first 254, so a 300-character note
                // is stored as 254. An address longer than 16 keeps its first 15. A null is bound
                // as null.
                objPstmt.setString(4, (null != objData.getNote()) ?
                        ((objData.getNote().length() > 255) ? objData.getNote().substring(0, 254) : objData.getNote()) : null);
                objPstmt.setString(5, (null != objData.getAddress()) ?
                        ((objData.getAddress().length() > 16) ? objData.getAddress().substring(0, 15) : objData.getAddress()) : null);

                // Placeholder numbering goes on from 6. The optional values must be bound in the
                // same order and under the same tests as their columns were appended above, or
                // values land in the wrong columns. With only a user ID and page info, the user ID
                // binds to 6 and the page info to 7.
                int i = 6;
                if (null != objData.getUserID()) {
                    objPstmt.setString(i, objData.getUserID().toString());
                    i++;
                }
                if (null != objData.getSID()) {
                    objPstmt.setString(i, objData.getSID());
                    i++;
                }
                if (null != objData.getClient() && 0 < objData.getClient().length()) {
                    // Client text over 255 characters keeps its first 254; page info over 100
                    // characters keeps its first 99.
                    objPstmt.setString(i, (null != objData.getClient()) ?
                            ((objData.getClient().length() > 255) ? objData.getClient().substring(0, 254) : objData.getClient()) : null);
                    i++;
                }
                if (null != objData.getPageInfo() && 0 < objData.getPageInfo().length()) {
                    objPstmt.setString(i, (null != objData.getPageInfo()) ?
                            ((objData.getPageInfo().length() > 100) ? objData.getPageInfo().substring(0, 99) : objData.getPageInfo()) : null);
                    i++;
                }

                objPstmt.executeUpdate();

                // Reset after each insert that succeeds; the catch blocks read objData to describe
                // the entry that failed.
                objData = null;
            }
        }
        catch (java.sql.SQLException e)
        {
            StringBuffer sbufMsg = new StringBuffer();
            // The message starts with the provider name, or a default label when that name is null
            // or empty, followed by the SQL of the failing entry.
            sbufMsg.append(((null != getProviderName()) && (getProviderName().length() > 0) ? getProviderName() : "默认Provider")+"写日志异常:").append(strSQL);
            // 22001 is the standard SQLSTATE for string data right truncation. For it, the failing
            // entry's values are appended tab-separated in column order, truncated the same way as
            // when they were bound.
            if (0 == e.getErrorCode() && "22001".equals(e.getSQLState())) {
                sbufMsg.append("\r\n").append(objData.getActionID())
                    .append('\t').append(objData.getResult())
                    .append('\t').append(objData.getTime())
                    .append('\t').append((null != objData.getNote()) ? ((objData.getNote().length() > 255) ? objData.getNote().substring(0, 254) : objData.getNote()) : null)
                    .append('\t').append((null != objData.getAddress()) ? ((objData.getAddress().length() > 16) ? objData.getAddress().substring(0, 15) : objData.getAddress()) : null);
                if (null != objData.getUserID()) {
                    sbufMsg.append('\t').append(objData.getUserID());
                }
                if (null != objData.getSID()) {
                    sbufMsg.append('\t').append(objData.getSID());
                }
                if (null != objData.getClient() && 0 < objData.getClient().length()) {
                    sbufMsg.append('\t').append((null != objData.getClient()) ? ((objData.getClient().length() > 255) ? objData.getClient().substring(0, 254) : objData.getClient()) : null);
                }
                if (null != objData.getPageInfo() && 0 < objData.getPageInfo().length()) {
                    sbufMsg.append('\t').append((null != objData.getPageInfo()) ? ((objData.getPageInfo().length() > 100) ? objData.getPageInfo().substring(0, 99) : objData.getPageInfo()) : null);
                }
            }
            // This one error code and state pair is rethrown to the caller. Every other
            // SQLException is logged and turned into a false return.
            if ((1 == e.getErrorCode()) && ("NoProiderClass".equals(e.getSQLState()))) {
                throw e;
            }
            DbLogMgr.log.error(sbufMsg.toString(), e);
            return false;
        }
        catch (Exception e)
        {
            // Failures that are not SQLExceptions are logged with the SQL that was being run and
            // also return false.
            StringBuffer sbufMsg = new StringBuffer();
            sbufMsg.append("写日志异常:").append(strSQL);
            DbLogMgr.log.error(sbufMsg.toString(), e);
            return false;
        }
        finally
        {
            ConnectionManager.close(objCon, objPstmt, null);
        }
        // Reached only when the loop has drained the whole list without an error.
        return true;
    }

    /**
     * 删除日志信息(当RZH>0时，RZH有效，其他条件无效)
     * @param lRZH 日志号
     * @param nActionID 操作号
     * @param nResult 操作结果
     * @param lCZSJ_From 操作时间段起始时间
     * @param lCZSJ_To 操作时间段结束时间
     * @param lUser 操作者
     * @param strSID 窗口会话标识
     * @param strNote 操作描述
     * @param strAddress IP地址
     * @param strClient 客户端信息
     * @param strPageInfo 页面信息
     * @return -1:失败 其他:删除日志数
     */
    @Override
    public int delLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long lUser, String strSID, String strNote, String strAddress, String strClient, String strPageInfo)
    {
        // Records whether WHERE has been written yet, so each later filter knows whether to prefix
        // it with AND or WHERE.
        boolean bAddWhere = false;
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        // Counts placeholders. mapParameter maps each 1-based placeholder index to its Long time
        // or String SID, to be bound after the statement is prepared.
        long nParameterIndex = 0;
        LongHashMap mapParameter = new LongHashMap();

        try
        {
            // Cleared at the start so that a message from an earlier call is not reported for this
            // one.
            m_strErrorMessage = "";

            StringBuffer sbufSQL = new StringBuffer(DELETE_CZRZK);
            // A positive lRZH deletes that single row and every other argument is ignored.
            if (lRZH > 0) {
                sbufSQL.append(" WHERE RZH=").append(lRZH);
                bAddWhere = true;
            } else {
                if (nActionID > 0) {
                    sbufSQL.append(" WHERE CZH=").append(nActionID);
                    bAddWhere = true;
                }

                // Unlike the other numeric filters, zero is a valid value here; pass a negative
                // nResult to leave CZJG unfiltered.
                if (nResult >= 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZJG=").append(nResult);
                }

                // Time bounds are bound as parameters, and zero or less means no bound. With
                // nActionID 0, a negative nResult, lCZSJ_From=100 and lCZSJ_To=200, the clause is
                // WHERE CZSJ>=? AND CZSJ<=? and the map is {1:100, 2:200}.
                if (lCZSJ_From > 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZSJ>=?");
                    nParameterIndex++;
                    mapParameter.put(nParameterIndex, new Long(lCZSJ_From));
                }

                if (lCZSJ_To > 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZSJ<=?");
                    nParameterIndex++;
                    mapParameter.put(nParameterIndex, new Long(lCZSJ_To));
                }

                // The user number is written straight into the SQL; a value of 0 or less applies
                // no user filter.
                if (lUser > 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" YHH=").append(lUser);
                }

                if ((null != strSID) && (strSID.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" DLH=?");
                    nParameterIndex++;
                    mapParameter.put(nParameterIndex, strSID);
                }

                // Each text filter matches anywhere in its column through LIKE '%...%', with every
                // single quote doubled inside the literal, so O'Neil becomes '%O''Neil%'.
                if ((null != strNote) && (strNote.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZXX like '%").append(StringUtils.replace(strNote, "'", "''")).append("%'");
                }

                if ((null != strAddress) && (strAddress.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZDZ like '%").append(StringUtils.replace(strAddress, "'", "''")).append("%'");
                }

                if ((null != strClient) && (strClient.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" LLQXX like '%").append(StringUtils.replace(strClient, "'", "''")).append("%'");
                }

                if ((null != strPageInfo) && (strPageInfo.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" YMXX like '%").append(StringUtils.replace(strPageInfo, "'", "''")).append("%'");
                }
            }

            // When no filter produced a condition, the call will not run an unconditional DELETE.
            // It returns -1 with a message instead.
            if (!bAddWhere) {
                m_strErrorMessage = "不允许删除所有日志！";
                return -1;
            }

            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(sbufSQL.toString());

            // Each value is bound at the index it got when its placeholder was appended, so the
            // order in which keys() returns them does not matter. Times go through the provider's
            // setTimeLong and SIDs through setString.
            if (nParameterIndex > 0) {
                long[] arrayKey = mapParameter.keys();
                ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
                for (int n=0; n<arrayKey.length; n++) {
                    Object objParData = mapParameter.get(arrayKey[n]);
                    if (objParData instanceof Long) {
                        objProvider.setTimeLong(objPstmt, (int)arrayKey[n], ((Long)objParData).longValue());
                    } else if (objParData instanceof String) {
                        objPstmt.setString((int)arrayKey[n], (String)objParData);
                    }
                }
            }

            // The result is the driver's count of affected rows.
            return objPstmt.executeUpdate();
        }
        catch (Exception e)
        {
            // Any failure, including a failure to connect or prepare, gives -1, with the exception
            // message kept for the caller.
            m_strErrorMessage = "LogMgr delLogData发生意外："+e.getMessage();
            DbLogMgr.log.error("删除日志数据异常",e);
            return -1;
        }
        finally
        {
            ConnectionManager.close(objCon, objPstmt, null);
        }
    }

    /**
     * 获取日志信息(当RZH>0时，RZH有效，其他条件无效)
     * @param lRZH long 日志号
     * @param nActionID int 操作号
     * @param nResult int 操作结果
     * @param lCZSJ_From long 操作时间段起始时间
     * @param lCZSJ_To long 操作时间段结束时间
     * @param arrayUserID long[] 操作者
     * @param strSID String 窗口会话标识
     * @param strNote String 操作描述
     * @param strAddress String IP地址
     * @param strClient String 客户端信息
     * @param strPageInfo String 页面信息
     * @param nOrderBy int 排序方式(0:RZH 1:CZH 2:CZJG 3:CZSJ 4:YHH 5:DLH 6:CZDZ 7:LLQXX
     *                              8:YMXX)
     * @param bSortDESC boolean 是否倒序
     * @param lFromPage long 起始页面序号(注意:从1开始)
     * @param lRange long 每页记录数(0表示所有)
     * @param arrayTotalPage long[] 总页数(=null不获取总页数)
     * @param arrayTotal long[] 总记录数(=null不获取总记录数)
     * @return LogData[] 日志数组
     */
    @Override
    public LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long[] arrayUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy, boolean bSortDESC, long lFromPage, long lRange, long[] arrayTotalPage, long[] arrayTotal)
    {
        // Tracked only for the filters other than RZH; the RZH branch never has to join another
        // condition.
        boolean bAddWhere = false;
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        long lCount = 0;
        long nParameterIndex = 0;
        LongHashMap mapParameter = new LongHashMap();

        try
        {
            m_strErrorMessage = "";

            StringBuffer sbufSQL = new StringBuffer(SELECT_CZRZK);
            // A positive lRZH selects only that row and ignores the other filters. Ordering and
            // paging still apply.
            if (lRZH > 0) {
                sbufSQL.append(" WHERE RZH=").append(lRZH);
            } else {
                if (nActionID > 0) {
                    sbufSQL.append(" WHERE CZH=").append(nActionID);
                    bAddWhere = true;
                }
                if (nResult >= 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZJG=").append(nResult);
                }
                if (lCZSJ_From > 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZSJ>=?");
                    nParameterIndex++;
                    mapParameter.put(nParameterIndex, new Long(lCZSJ_From));
                }
                if (lCZSJ_To > 0) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZSJ<=?");
                    nParameterIndex++;
                    mapParameter.put(nParameterIndex, new Long(lCZSJ_To));
                }
                // User IDs are numbers written straight into an IN list, so {3, 7} gives YHH IN(3,
                // 7). A null or empty array applies no user filter.
                if ((null != arrayUserID) && (arrayUserID.length > 0)) {
                    StringBuffer sbufUserID = new StringBuffer();
                    for (int n=0; n<arrayUserID.length; n++) {
                        if (n > 0) {
                            sbufUserID.append(", ");
                        }
                        sbufUserID.append(arrayUserID[n]);
                    }
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" YHH IN(").append(sbufUserID).append(')');
                }
                if ((null != strSID) && (strSID.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" DLH=?");
                    nParameterIndex++;
                    mapParameter.put(nParameterIndex, strSID);
                }
                if ((null != strNote) && (strNote.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZXX like '%").append(StringUtils.replace(strNote, "'", "''")).append("%'");
                }
                if ((null != strAddress) && (strAddress.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" CZDZ like '%").append(StringUtils.replace(strAddress, "'", "''")).append("%'");
                }
                if ((null != strClient) && (strClient.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" LLQXX like '%").append(StringUtils.replace(strClient, "'", "''")).append("%'");
                }
                if ((null != strPageInfo) && (strPageInfo.length() > 0)) {
                    if (bAddWhere) {
                        sbufSQL.append(" AND");
                    }
                    else {
                        sbufSQL.append(" WHERE");
                        bAddWhere = true;
                    }
                    sbufSQL.append(" YMXX like '%").append(StringUtils.replace(strPageInfo, "'", "''")).append("%'");
                }
            }
            // nOrderBy 0 to 8 picks the sort column and bSortDESC adds DESC. Any other value adds
            // no ORDER BY at all.
            switch (nOrderBy) {
            case 0:
                sbufSQL.append(" ORDER BY RZH");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 1:
                sbufSQL.append(" ORDER BY CZH");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 2:
                sbufSQL.append(" ORDER BY CZJG");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 3:
                sbufSQL.append(" ORDER BY CZSJ");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 4:
                sbufSQL.append(" ORDER BY YHH");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 5:
                sbufSQL.append(" ORDER BY DLH");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 6:
                sbufSQL.append(" ORDER BY CZDZ");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 7:
                sbufSQL.append(" ORDER BY LLQXX");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            case 8:
                sbufSQL.append(" ORDER BY YMXX");
                if (bSortDESC) {
                    sbufSQL.append(" DESC");
                }
                break;
            }

            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(sbufSQL.toString());

            // Binding works as in delLogData: each value goes in by the placeholder index it was
            // stored under.
            if (nParameterIndex > 0) {
                long[] arrayKey = mapParameter.keys();
                ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
                for (int n=0; n<arrayKey.length; n++) {
                    Object objParData = mapParameter.get(arrayKey[n]);
                    if (objParData instanceof Long) {
                        objProvider.setTimeLong(objPstmt, (int)arrayKey[n], ((Long)objParData).longValue());
                    } else if (objParData instanceof String) {
                        objPstmt.setString((int)arrayKey[n], (String)objParData);
                    }
                }
            }

            ResultSet objRs = objPstmt.executeQuery();

            LinkedList lstResult = new LinkedList();
            LogData objData = null;
            // Paging is done in Java. Every matching row is read and counted, but only rows
            // lFromCount+1 through lFromCount+lRange become LogData. For lFromPage=3 and
            // lRange=10, lFromCount is 20 and rows 21 to 30 are kept. An lRange of 0 or less keeps
            // every row, and an lFromPage of 1 or less starts at the first row.
            long lFromCount = (lFromPage-1)*lRange;

            // 只保留请求页范围内的记录，其余记录仅计数
            while (objRs.next()) {
                lCount++;
                if (((lFromPage <= 1) || (lRange <= 0) || (lCount > lFromCount))
                        && ((lRange <= 0) || (lCount <= lFromCount + lRange))) {
                    objData = new LogData(getUserMgr());
                    objData.setLogID(objRs.getLong(1));
                    objData.setActionID(objRs.getInt(2));
                    objData.setResult(objRs.getInt(3));
                    objData.setTime(objRs.getLong(4));
                    // JDBC getLong reads a NULL YHH as 0.
                    objData.setUserID(objRs.getLong(5));
                    // The user object is looked up only when a UserMgr was supplied; otherwise
                    // only the ID is set.
                    if (null != getUserMgr()) {
                        objData.setUser(getUserMgr().get(objData.getUserID()));
                    }
                    objData.setSID(objRs.getString(6));
                    objData.setNote(objRs.getString(7));
                    objData.setAddress(objRs.getString(8));
                    objData.setClient(objRs.getString(9));
                    objData.setPageInfo(objRs.getString(10));

                    lstResult.add(objData);

                    objData = null;
                }
            }
            // Total pages is lCount divided by lRange, rounded up: 25 rows at 10 per page give 2,
            // plus 1 for the remainder, so 3. Without a page size the result is 1, even when no
            // rows match.
            if ((null != arrayTotalPage) && (arrayTotalPage.length > 0)) {
                if (lRange > 0) {
                    arrayTotalPage[0] = (lCount / lRange);
                    if ((lCount % lRange) > 0) {
                        arrayTotalPage[0]++;
                    }
                }
                else {
                    arrayTotalPage[0] = 1;
                }
            }
            // Totals are returned through the first element of the arrays the caller passes, and
            // null or empty arrays are skipped. lCount covers every matching row, not just the
            // page returned.
            if ((null != arrayTotal) && (arrayTotal.length > 0)) {
                arrayTotal[0] = lCount;
            }

            // The typed array keeps the order in which rows were read, which is the ORDER BY order
            // when one was chosen.
            LogData[] arrayResult = new LogData[lstResult.size()];
            for (int i=0; i<arrayResult.length; i++)
            {
                arrayResult[i] = (LogData)lstResult.get(i);
            }
            return arrayResult;
        }
        catch (Exception e)
        {
            // On failure the caller gets an empty array, not null, and the reason in
            // m_strErrorMessage.
            m_strErrorMessage = "LogMgr getLogData发生意外："+e.getMessage();
            DbLogMgr.log.error("获取日志数据异常",e);
            return new LogData[0];
        }
        finally
        {
            ConnectionManager.close(objCon, objPstmt, null);
        }
    }
}
