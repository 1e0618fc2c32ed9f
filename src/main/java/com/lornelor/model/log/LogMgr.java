package com.lornelor.model.log;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.ParamUtils;

import java.io.Serializable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供对系统使用过程中各种事件的数据维护功能的基类。
 * 实现日志包含的各种操作意义:
 * ACTION_USER_LOGIN 用户登录时
 * ACTION_USER_LOGIN_SYNC 用户同步登录/分表操作时
 * ACTION_USER_ADD 添加用户时
 * ACTION_USER_DEL 删除用户时
 * ACTION_USER_MODIFY 修改用户时
 */
public abstract class LogMgr implements Serializable {
    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 1;

    private static Logger log = LoggerFactory.getLogger("com.lornelor.model.log.LogMgr");

    /**
     * 用户登录
     */
    public static final int ACTION_USER_LOGIN = 1;
    /**
     * 用户登录操作（同步/分表）
     */
    public static final int ACTION_USER_LOGIN_SYNC = 2;
    /**
     * 添加用户
     */
    public static final int ACTION_USER_ADD = 3;
    /**
     * 删除用户
     */
    public static final int ACTION_USER_DEL = 4;
    /**
     * 修改用户
     */
    public static final int ACTION_USER_MODIFY = 5;

    /**
     * 操作成功
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 操作失败
     */
    public static final int RESULT_FAIL = 1;

    /**
     * 日志记录中note字段的长度
     */
    public static final int B2C_LOG_LENGTH_NOTE = 255;
    /**
     * 日志记录中address字段的长度
     */
    public static final int B2C_LOG_LENGTH_ADDRESS = 16;
    /**
     * 日志记录中client字段的长度
     */
    public static final int B2C_LOG_LENGTH_CLIENT = 255;
    /**
     * 日志记录中pageinfo字段的长度
     */
    public static final int B2C_LOG_LENGTH_PAGEINFO = 100;

    private String m_strProviderName = null;

    protected String m_strErrorMessage = "";

    private UserMgr m_userMgr = null;
    /**
     * The buffer is guarded by m_objSync. getProcLogData and restoreProcLogData replace the list
     * object itself, so read it only through this field while holding the lock.
     */
    private LinkedList m_lstCurLogData = new LinkedList();
    /**
     * An empty byte array serves as the lock object; unlike a plain Object, it is serializable.
     */
    private byte[] m_objSync = new byte[0];
    private LogThread m_objProcThread = null;

    /**
     * These codes index LOG_NAME, whose entry 0 is unused; for example, B2C_LOG_REGISTER (3) shows
     * as LOG_NAME[3].
     */
    public static final int B2C_LOG_LOGIN = 1;
    public static final int B2C_LOG_LOGOUT = 2;
    public static final int B2C_LOG_REGISTER = 3;
    public static final int B2C_LOG_MODIFYUSER = 4;
    public static final int B2C_LOG_LOGINFOMGR = 5;

    /**
     * Aliases of RESULT_SUCCESS and RESULT_FAIL, which index LOG_RESULT (0 and 1).
     */
    public static final int B2C_LOG_SUCCESS = RESULT_SUCCESS;
    public static final int B2C_LOG_FAIL = RESULT_FAIL;

    /**
     * 日志动作的显示名称。
     */
    public static final String[] LOG_NAME = new String[]{"未使用", "登录", "退出", "注册", "修改用户资料", "维护日志"};
    public static final String[] LOG_RESULT = new String[]{"成功", "失败"};


    // 排序字段
    public static final int B2C_LOG_ORDER_LOGID = 0;
    /**
     * Values passed as nOrderBy to getLogData.
     */
    public static final int B2C_LOG_ORDER_ACTION = 1;
    public static final int B2C_LOG_ORDER_RESULT = 2;
    public static final int B2C_LOG_ORDER_TIME = 3;
    public static final int B2C_LOG_ORDER_USERID = 4;
    public static final int B2C_LOG_ORDER_SID = 5;
    public static final int B2C_LOG_ORDER_ADDRESS = 6;
    public static final int B2C_LOG_ORDER_CLIENT = 7;
    public static final int B2C_LOG_ORDER_PAGEINFO = 8;


    /**
     * 构造器。
     *
     * @param strProviderName String provider的名称
     */
    public LogMgr(String strProviderName) {
        m_strProviderName = strProviderName;
        m_userMgr = ModelFactory.getUserMgr(m_strProviderName);

        // log.interval is in seconds. If it is missing or not a number, the parse throws and the
        // interval falls back to 90 seconds.
        long lInterval;
        try {
            lInterval = (Long.parseLong(Globals.getProperty("log.interval")));
        } catch (Exception e) {
            lInterval = 90;
        }
        // Built last because the thread starts at once and reads the provider name from this
        // manager.
        m_objProcThread = new LogThread(this, lInterval);
    }


    /**
     * 构造器。
     *
     * @param strProviderName String provider的名称
     * @param objUserMgr      用户管理对象
     */
    public LogMgr(String strProviderName, UserMgr objUserMgr) {
        m_strProviderName = strProviderName;

        // A null manager falls back to the one the factory gives for this provider.
        if (objUserMgr != null) {
            m_userMgr = objUserMgr;
        } else {
            m_userMgr = ModelFactory.getUserMgr(strProviderName);
        }
        long lInterval;
        try {
            lInterval = (Long.parseLong(Globals.getProperty("log.interval")));
        } catch (Exception e) {
            lInterval = 90;
        }

        m_objProcThread = new LogThread(this, lInterval);
    }

    /**
     * 获取错误信息。
     *
     * @return String 错误信息
     */
    public final String getErrorMessage() {
        return m_strErrorMessage;
    }


    /**
     * 获取Provider名称。
     *
     * @return String Provider名称
     */
    public final String getProviderName() {
        return m_strProviderName;
    }

    /**
     * 获取用户管理对象。
     *
     * @return UserMgr 用户管理对象
     */
    public final UserMgr getUserMgr() {
        return m_userMgr;
    }

    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param strProviderName String provider名称
     * @param request         HttpServletRequest
     * @param nActionID       int 日志动作代号
     * @param nResult         int 操作结果代号
     * @param objUserID       Object 日志生成者的编号
     * @param strSID          String 会话ID
     * @param strNote         String 附加信息
     * @return boolean 是否书写成功
     */
    public final static boolean add(String strProviderName, HttpServletRequest request, int nActionID, int nResult, Object objUserID, String strSID, String strNote) {
        // The static form writes to the manager the factory returns for the given provider, not to
        // any instance.
        if (request != null) {
            String strPathInfo = request.getPathInfo();
            // A null path info becomes "", so the page info never contains the text "null". For
            // example, "/app" + "/log" + "" gives "/app/log".
            if (strPathInfo == null) strPathInfo = "";
            return ModelFactory.getLogMgr(strProviderName).add(nActionID, nResult, System.currentTimeMillis(), objUserID,
                    strSID, strNote, request.getRemoteAddr(), request.getHeader("User-Agent"),
                    (request.getContextPath() + request.getServletPath() + strPathInfo));
        } else {
            // Without a request, the address, client and page info are stored as null.
            log.debug("写入日志时指定的request为空");
            return ModelFactory.getLogMgr(strProviderName).add(nActionID, nResult, System.currentTimeMillis(), objUserID,
                    strSID, strNote, null, null, null);
        }
    }

    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param strProviderName String provider名称
     * @param nActionID       int 日志动作代号
     * @param nResult         int 操作结果代号
     * @param objUserID       Object 日志生成者的编号
     * @param strSID          String 会话ID
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @return boolean 是否书写成功
     */
    public final static boolean add(String strProviderName, int nActionID, int nResult, Object objUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo) {
        return ModelFactory.getLogMgr(strProviderName).add(nActionID, nResult, System.currentTimeMillis(), objUserID,
                strSID, strNote, strAddress, strClient, strPageInfo);

    }

    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param nActionID   int 日志动作代号
     * @param nResult     int 操作结果代号
     * @param lTime       long 日志时间
     * @param objUserID   Object 日志生成者的编号
     * @param strSID      String 会话ID
     * @param strNote     String 附加信息
     * @param strAddress  String 日志生成者的地址
     * @param strClient   String 日志生成者的客户端信息
     * @param strPageInfo String 日志生成者的页面信息
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, long lTime, Object objUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo) {
        boolean bResult = true;
        try {
            LogData objData = new LogData(m_userMgr);
            objData.setActionID(nActionID);
            objData.setResult(nResult);
            objData.setTime(lTime);
            // The user is looked up only when both the manager and the id are present. If the
            // lookup throws, the whole entry is dropped and false is returned.
            if (m_userMgr != null && objUserID != null) objData.setUser(m_userMgr.get(objUserID));
            objData.setUserID(objUserID);
            objData.setSID(strSID);
            objData.setNote(strNote);
            objData.setAddress(strAddress);
            objData.setClient(strClient);
            objData.setPageInfo(strPageInfo);

            // Only the list append is locked; building the LogData happens outside the lock.
            synchronized (m_objSync) {
                bResult = m_lstCurLogData.add(objData);
            }
        } catch (Exception e) {
            // Any failure leaves nothing queued.
            bResult = false;
        }
        return bResult;
    }

    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param nActionID int 日志动作代号
     * @param nResult   int 操作结果代号
     * @param userID    Object 用户标识
     * @param note      String 附加信息
     * @param request   HttpServletRequest
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, Object userID, String note, HttpServletRequest request) {
        if (request != null) {
            String strPathInfo = request.getPathInfo();
            if (strPathInfo == null) strPathInfo = "";
            return add(nActionID, nResult, System.currentTimeMillis(), userID,
                    ParamUtils.getParameter(request, "sid", false), note,
                    request.getRemoteAddr(), request.getHeader("User-Agent"),
                    (request.getContextPath() + request.getServletPath() + strPathInfo));
        } else
            return add(nActionID, nResult, System.currentTimeMillis(), userID, null, note, null, null, null);
    }

    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param nActionID int 日志动作代号
     * @param nResult   int 操作结果代号
     * @param note      String 附加信息
     * @param request   HttpServletRequest
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, String note, HttpServletRequest request) {
        if (request != null) {
            String strPathInfo = request.getPathInfo();
            if (strPathInfo == null) strPathInfo = "";
            return add(nActionID, nResult, System.currentTimeMillis(), null,
                    ParamUtils.getParameter(request, "sid", false), note,
                    request.getRemoteAddr(), request.getHeader("User-Agent"),
                    (request.getContextPath() + request.getServletPath() + strPathInfo));
        } else
            return add(nActionID, nResult, System.currentTimeMillis(), null, null, note, null, null, null);
    }

    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param nActionID int 日志动作代号
     * @param nResult   int 操作结果代号
     * @param note      String 附加信息
     * @param sid       String 会话ID
     * @param request   HttpServletRequest
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, String note, String sid, HttpServletRequest request) {
        // Needs a non-null m_userMgr. The session lookup uses sid exactly as passed; the request's
        // sid parameter below only fills the stored session id.
        Login login = ModelFactory.getLogin(m_userMgr.getProviderName());
        LoginInfo loginInfo = login.getLoginInfo(sid);

        User objUser = (loginInfo != null) ? loginInfo.getUser() : null;

        Object userID;
        if (objUser != null)
            userID = objUser.getObjectId();
        else userID = -1;

        if (request != null) {
            String strPathInfo = request.getPathInfo();
            if (strPathInfo == null) strPathInfo = "";
            if ((sid == null) || (sid.length() == 0)) {
                sid = ParamUtils.getParameter(request, "sid", false);
            }
            return add(nActionID, nResult, System.currentTimeMillis(), userID,
                    sid, note,
                    request.getRemoteAddr(), request.getHeader("User-Agent"),
                    (request.getContextPath() + request.getServletPath() + strPathInfo));
        } else
            return add(nActionID, nResult, System.currentTimeMillis(), userID, sid, note, null, null, null);
    }


    /**
     * 在内存中的日志缓存中增加一条数据。
     *
     * @param nActionID int 日志动作代号
     * @param nResult   int 操作结果代号
     * @param userID    Object 用户标识
     * @param note      String 附加信息
     * @param sid       String 会话ID
     * @param request   HttpServletRequest
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, Object userID, String note, String sid, HttpServletRequest request) {
        User objUser = null;
        Login login = null;
        LoginInfo loginInfo = null;
        // Resolve sid from the request first, so that a sid given only as a request parameter can
        // still identify the user below.
        if (((sid == null) || (sid.length() == 0)) && (request != null)) {
            sid = ParamUtils.getParameter(request, "sid", false);
        }
        // The session is consulted only when no user id was given. If no session user is found,
        // userID stays null.
        if (userID == null && sid != null) {
            login = ModelFactory.getLogin(m_userMgr.getProviderName());
            loginInfo = login.getLoginInfo(sid);
            objUser = (loginInfo != null) ? loginInfo.getUser() : null;
            if (objUser != null)
                userID = objUser.getObjectId();
        }
        if (request != null) {
            String strPathInfo = request.getPathInfo();
            if (strPathInfo == null) strPathInfo = "";
            return add(nActionID, nResult, System.currentTimeMillis(), userID, sid, note,
                    request.getRemoteAddr(), request.getHeader("User-Agent"),
                    (request.getContextPath() + request.getServletPath() + strPathInfo));
        } else
            return add(nActionID, nResult, System.currentTimeMillis(), userID, sid, note, null, null, null);
    }

    /**
     * 在内存中的日志缓存中增加一条数据，时间为当前时间。
     * （利用此函数必须将LogMgr指定某个特定的提供者，否则user为空）
     *
     * @param nActionID   int    日志动作代号
     * @param nResult     int    操作结果代号
     * @param note        String 附加信息
     * @param address     String 日志生成者的地址
     * @param client      String 日志生成者的客户端信息
     * @param pageInfo    String 日志生成者的页面信息
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, String note, String address, String client, String pageInfo) {
        // No user id or session id is stored.
        return add(nActionID, nResult, System.currentTimeMillis(), null, null, note,
                address, client, pageInfo);
    }

    /**
     * 在内存中的日志缓存中增加一条数据，时间为当前时间，用户编号固定为-1。
     *
     * @param nActionID   int    日志动作代号
     * @param nResult     int    操作结果代号
     * @param note        String 附加信息
     * @param sid         String 会话ID
     * @param address     String 日志生成者的地址
     * @param client      String 日志生成者的客户端信息
     * @param pageInfo    String 日志生成者的页面信息
     * @return boolean 是否书写成功
     */
    public boolean add(int nActionID, int nResult, String note, String sid, String address, String client, String pageInfo) {
        Object userid = null;
        User objUser = null;
        // objUser is always null here, so userid is always -1.
        if (objUser != null)
            userid = objUser.getObjectId();
        else userid = -1;
        return add(nActionID, nResult, System.currentTimeMillis(), userid, sid, note, address, client, pageInfo);
    }

    /**
     * 获取内存中缓存的日志数据。
     *
     * @return LogData[] 日志数据
     */
    public LogData[] getCurLogData() {
        // Returns a snapshot array; entries added later do not appear in it.
        synchronized (m_objSync) {
            m_strErrorMessage = "";

            LogData[] arrayResult = new LogData[m_lstCurLogData.size()];
            for (int i = 0; i < arrayResult.length; i++) {
                arrayResult[i] = (LogData) m_lstCurLogData.get(i);
            }
            return arrayResult;
        }
    }

    /**
     * 从内存中缓存的日志数据里删除所有满足条件的数据。
     * 参数中的-1、null和""是参与查询的数据。
     * 0是指所有此类型的数据都参与查询。
     *
     * @param lRZH     long 日志序号
     * @param nAction  int 操作代号
     * @param nResult  int 操作结果代号
     * @param nUser    Object 用户标识
     * @param strSID   String 会话ID
     * @param strNote  String 附加信息
     * @param strAddress String 日志生成者的地址
     * @param strClient String 日志生成者的客户端信息
     * @param strPageInfo String 日志生成者的页面信息
     * @return int 满足删除条件的个数
     */
    public int delCurLogData(long lRZH, int nAction, int nResult, Object nUser, String strSID, String strNote, String strAddress, String strClient, String strPageInfo) {
        synchronized (m_objSync) {
            int iResult = 0;
            m_strErrorMessage = "";

            try {
                // lRZH 0 clears the whole buffer. A value from 1 to size removes that 1-based
                // position, so 3 removes the third entry; any other value removes nothing here.
                // The filter pass below runs either way.
                if (lRZH == 0) {
                    iResult = m_lstCurLogData.size();
                    m_lstCurLogData.clear();
                } else if ((lRZH > 0) && (lRZH <= m_lstCurLogData.size())) {
                    m_lstCurLogData.remove((int) (lRZH - 1));
                    iResult = 1;
                }

                // After each removal, i is stepped back so the element that shifts into slot i is
                // checked too.
                for (int i = 0; i < m_lstCurLogData.size(); i++) {
                    LogData objData = (LogData) m_lstCurLogData.get(i);
                    if (objData == null) {
                        m_lstCurLogData.remove(i);
                        i--;
                        iResult++;
                    } else if ((objData.getActionID() == nAction) || (objData.getResult() == nResult) || ((nUser != null) && nUser.equals(objData.getUserID())) || ((strSID != null) && strSID.equals(objData.getSID()))) {
                        m_lstCurLogData.remove(i);
                        i--;
                        iResult++;
                    } else if ((objData.getNote() != null) && (objData.getNote().indexOf(strNote) >= 0)) {
                        m_lstCurLogData.remove(i);
                        i--;
                        iResult++;
                    } else if ((objData.getAddress() != null) && (objData.getAddress().indexOf(strAddress) >= 0)) {
                        m_lstCurLogData.remove(i);
                        i--;
                        iResult++;
                    } else if ((objData.getClient() != null) && (objData.getClient().indexOf(strClient) >= 0)) {
                        m_lstCurLogData.remove(i);
                        i--;
                        iResult++;
                    } else if ((objData.getPageInfo() != null) && (objData.getPageInfo().indexOf(strPageInfo) >= 0)) {
                        m_lstCurLogData.remove(i);
                        i--;
                        iResult++;
                    }
                }
            } catch (Exception e) {
                // The returned count still includes the entries removed before the failure.
                m_strErrorMessage = e.getMessage();
                log.error("删除日志数据异常", e);
            }

            return iResult;
        }
    }

    /**
     * 获取日志处理线程启动间隔时间。
     *
     * @return long 日志处理线程启动间隔时间
     */
    public long getProcInterval() {
        // In seconds.
        return m_objProcThread.getInterval();
    }

    /**
     * 设置日志处理线程启动间隔时间。
     *
     * @param Interval long 日志处理线程启动间隔时间
     * @return boolean 处理是否成功
     */
    public boolean setProcInterval(long Interval) {
        // Always reports success; the new value applies after the current sleep.
        return m_objProcThread.setInterval(Interval);
    }

    /**
     * 获取需要处理的日志数据，并从当前数据存储中移除。
     *
     * @return LinkedList 获取到的日志数据
     */
    public LinkedList getProcLogData() {
        synchronized (m_objSync) {
            LinkedList objResult = null;
            // An empty buffer yields null, not an empty list, so the writer thread skips
            // writeLogToDB when nothing is queued.
            if (m_lstCurLogData.size() > 0) {
                // Hand the whole buffer to the caller and start a fresh list, rather than copying
                // it. The caller owns the returned list from here on, and it is never touched
                // under the lock again.
                objResult = m_lstCurLogData;
                m_lstCurLogData = new LinkedList();
            }
            return objResult;
        }
    }

    /**
     * 恢复未能处理的日志数据到当前数据存储中
     *
     * @param lstData LinkedList 需要恢复的日志数据
     * @return boolean 恢复是否成功
     */
    public boolean restoreProcLogData(LinkedList lstData) {
        boolean bResult = false;
        try {
            // Copy the returned batch first, so the restored entries come before anything queued
            // since it was taken. This keeps the buffer in time order.
            LinkedList lstNew = new LinkedList(lstData);
            synchronized (m_objSync) {
                bResult = lstNew.addAll(m_lstCurLogData);
                // Swap in the merged list only if addAll reports success. Otherwise the current
                // buffer is left as it was.
                if (bResult) {
                    m_lstCurLogData = lstNew;
                }
            }
        } catch (Exception e) {
            bResult = false;
        }
        return bResult;
    }

    /**
     * 从数据库中获取满足条件的日志数据。
     * 参数中的-1、null和""是参与查询的数据。
     * 0是指所有此类型的数据都参与查询。
     *
     * @param lRZH            long 日志信息
     * @param nActionID       int 操作ID
     * @param nResult         int 操作结果
     * @param lCZSJ_From      long 开始操作时间
     * @param lCZSJ_To        long 结束操作时间
     * @param arrayUserID     long[] 用户组
     * @param strSID          String 会话id
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @param nOrderBy        int 排序字段
     * @param bIsDesc         boolean 是否倒叙
     * @param lFromPage       long 从第几页开始显示查询结果
     * @param lRange          long 每页显示多少条数据
     * @param arrayTotalPage  long[] 获取数据分几页显示（结果输出为arrayTotalPage[0]）
     * @param arrayTotal      long[] 获取数据总共多少条记录（结果输出为arrayTotal[0]）
     * @return LogData[] 符合条件的日志数据
     */
    public abstract LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long[] arrayUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy, boolean bIsDesc, long lFromPage, long lRange, long[] arrayTotalPage, long[] arrayTotal);

    /**
     * 从数据库中获取满足条件的日志数据。
     * 参数中的-1、null和""是参与查询的数据。
     * 0是指所有此类型的数据都参与查询。
     *
     * @param lRZH            long 日志信息
     * @param nActionID       int 操作ID
     * @param nResult         int 操作结果
     * @param lCZSJ_From      long 开始操作时间
     * @param lCZSJ_To        long 结束操作时间
     * @param arrayUserID     long[] 用户组
     * @param strSID          String 会话id
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @param nOrderBy        int 排序字段
     * @param lFromPage       long 从第几页开始显示查询结果
     * @param lRange          long 每页显示多少条数据
     * @param arrayTotalPage  long[] 获取数据分几页显示（结果输出为arrayTotalPage[0]）
     * @param arrayTotal      long[] 获取数据总共多少条记录（结果输出为arrayTotal[0]）
     * @return LogData[] 符合条件的日志数据
     */
    public LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long[] arrayUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy, long lFromPage, long lRange, long[] arrayTotalPage, long[] arrayTotal) {
        // Defaults to ascending order.
        return getLogData(lRZH, nActionID, nResult, lCZSJ_From, lCZSJ_To, arrayUserID, strSID, strNote, strAddress, strClient, strPageInfo, nOrderBy, false, lFromPage, lRange, arrayTotalPage, arrayTotal);
    }

    /**
     * 从数据库中获取满足条件的日志数据。
     * 参数中的-1、null和""是参与查询的数据。
     * 0是指所有此类型的数据都参与查询。
     *
     * @param lRZH            long 日志信息
     * @param nActionID       int 操作ID
     * @param nResult         int 操作结果
     * @param lCZSJ_From      long 开始操作时间
     * @param lCZSJ_To        long 结束操作时间
     * @param lUserID         long 用户
     * @param strSID          String 会话id
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @param nOrderBy        int 排序字段
     * @param lFromPage       long 从第几页开始显示查询结果
     * @param lRange          long 每页显示多少条数据
     * @param arrayTotalPage  long[] 获取数据分几页显示（结果输出为arrayTotalPage[0]）
     * @param arrayTotal      long[] 获取数据总共多少条记录（结果输出为arrayTotal[0]）
     * @return LogData[] 符合条件的日志数据
     */
    public LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long lUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy, long lFromPage, long lRange, long[] arrayTotalPage, long[] arrayTotal) {
        // A single user is wrapped as a one-element array.
        return getLogData(lRZH, nActionID, nResult, lCZSJ_From, lCZSJ_To, new long[]{lUserID}, strSID, strNote, strAddress, strClient, strPageInfo, nOrderBy, false, lFromPage, lRange, arrayTotalPage, arrayTotal);
    }

    /**
     * 从数据库中获取满足条件的日志数据。
     * 参数中的-1、null和""是参与查询的数据。
     * 0是指所有此类型的数据都参与查询。
     *
     * @param lRZH            long 日志信息
     * @param nActionID       int 操作ID
     * @param nResult         int 操作结果
     * @param lCZSJ_From      long 开始操作时间
     * @param lCZSJ_To        long 结束操作时间
     * @param lUserID         long 用户
     * @param strSID          String 会话id
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @param nOrderBy        int 排序字段
     * @param bIsDesc         boolean 是否倒叙
     * @param lFromPage       long 从第几页开始显示查询结果
     * @param lRange          long 每页显示多少条数据
     * @param arrayTotalPage  long[] 获取数据分几页显示（结果输出为arrayTotalPage[0]）
     * @param arrayTotal      long[] 获取数据总共多少条记录（结果输出为arrayTotal[0]）
     * @return LogData[] 符合条件的日志数据
     */
    public LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long lUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy, boolean bIsDesc, long lFromPage, long lRange, long[] arrayTotalPage, long[] arrayTotal) {
        return getLogData(lRZH, nActionID, nResult, lCZSJ_From, lCZSJ_To, new long[]{lUserID}, strSID, strNote, strAddress, strClient, strPageInfo, nOrderBy, bIsDesc, lFromPage, lRange, arrayTotalPage, arrayTotal);
    }

    /**
     * 从数据库中获取满足条件的日志数据，不限结束时间，不分页。
     *
     * @param lRZH            long 日志信息
     * @param nActionID       int 操作ID
     * @param nResult         int 操作结果
     * @param lCZSJ_From      long 开始操作时间
     * @param lUserID         long 用户
     * @param strSID          String 会话id
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @param nOrderBy        int 排序字段
     * @return LogData[] 符合条件的日志数据
     */
    public LogData[] getLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo, int nOrderBy) {
        // -1 leaves the end time and paging open, and null asks for no page or total counts.
        return getLogData(lRZH, nActionID, nResult, lCZSJ_From, -1L, lUserID, strSID, strNote, strAddress, strClient, strPageInfo, nOrderBy, false, -1L, -1L, null, null);
    }

    /**
     * 从数据库中获取全部日志数据。
     *
     * @return LogData[] 日志数据
     */
    public LogData[] getLogData() {
        // Every filter is set to -1 or null, and no order field is chosen.
        return getLogData(-1L, -1, -1, -1L, -1L, -1L, null, null, null, null, null, -1, -1L, -1L, null, null);
    }

    /**
     * 从数据库中删除满足条件的日志数据。
     * 参数中的-1、null和""是参与查询的数据。
     * 0是指所有此类型的数据都参与查询。
     *
     * @param lRZH            long 日志信息
     * @param nActionID       int 操作ID
     * @param nResult         int 操作结果
     * @param lCZSJ_From      long 开始操作时间
     * @param lCZSJ_To        long 结束操作时间
     * @param lUserID         long 用户
     * @param strSID          String 会话id
     * @param strNote         String 附加信息
     * @param strAddress      String 日志生成者的地址
     * @param strClient       String 日志生成者的客户端信息
     * @param strPageInfo     String 日志生成者的页面信息
     * @return int 删除的日志数据
     */
    public abstract int delLogData(long lRZH, int nActionID, int nResult, long lCZSJ_From, long lCZSJ_To, long lUserID, String strSID, String strNote, String strAddress, String strClient, String strPageInfo);

    /**
     * 将需要保存的数据写入数据库中。
     *
     * @param lstLogData LinkedList 需要保存的数据
     * @return boolean 写入是否成功
     * @throws Exception 抛出数据库操作异常供线程提前结束使用。
     */
    protected abstract boolean writeLogToDB(LinkedList lstLogData) throws Exception;

    /**
     * 日志存贮线程。
     */
    private class LogThread extends Thread implements Serializable {
        /**
         * serialVersionUID
         */
        public static final long serialVersionUID = 1;

        private String m_strProviderName = null;
        private LogMgr m_objLogMgr = null;
        private long m_lInterval;
        private boolean m_bRunning = true;
        private LinkedList m_lstLogData = null;


        /**
         * 构造器。
         *
         * @param objLogMgr LogMgr 触发当前日志线程的日志对象
         * @param Interval  long 日志线程的启动间隔
         */
        public LogThread(LogMgr objLogMgr, long Interval) {
            if (objLogMgr != null) {
                m_objLogMgr = objLogMgr;
                m_strProviderName = m_objLogMgr.getProviderName();
            } else {
                log.error("构造日志线程时没有指定日志管理对象。", new Exception());
            }
            // The interval is given in seconds and stored in milliseconds; the default 90 becomes
            // 90000.
            m_lInterval = Interval * 1000l;
            setThreadInfo();

            // The thread starts as soon as it is built. This constructor is the last step of both
            // LogMgr constructors, so the provider name is already set when setThreadInfo reads
            // it.
            start();
        }

        /**
         * 线程对象回收时，将还未处理的数据恢复到日志管理器的缓存中。
         *
         * @throws Throwable
         */
        protected void finalize() throws Throwable {
            // Clear the flag before interrupting. The sleep catch swallows the interrupt, and the
            // loop must still see that it should stop.
            m_bRunning = false;
            interrupt();

            // Hand back a batch that was taken but not yet written, so its entries return to the
            // front of the manager's buffer.
            if ((m_lstLogData != null) && (m_lstLogData.size() > 0)) {
                m_objLogMgr.restoreProcLogData(m_lstLogData);
            }

            super.finalize();
        }

        /**
         * 获取线程休眠时间（秒）
         *
         * @return long 线程休眠时间（秒）
         */
        public long getInterval() {
            // Returned in seconds, the same unit setInterval takes.
            return m_lInterval / 1000l;
        }

        /**
         * 设置线程休眠时间（秒）
         *
         * @param Interval long 线程休眠时间（秒）
         * @return boolean 是否设置成功
         */
        public boolean setInterval(long Interval) {
            // The new value takes effect after the current sleep ends. Always returns true.
            m_lInterval = Interval * 1000l;

            return true;
        }

        private void setThreadInfo() {
            // 优先级设置为5，与前台线程相同。
            try {
                // Failures to set the priority are ignored, and the thread runs at the default
                // priority.
                setPriority(5);
            } catch (NullPointerException npe) {
            } catch (SecurityException se) {
            }

            // As a daemon, this thread does not keep the JVM from exiting.
            setDaemon(true);
            // A null provider name gives a thread name with no suffix.
            setName("日志线程" + ((m_objLogMgr.getProviderName() == null) ? "" : m_objLogMgr.getProviderName()));
        }

        public void run() {
            // A batch taken from the manager stays in m_lstLogData until writeLogToDB returns
            // true. A false result retries the same batch on the next cycle, while new entries
            // keep collecting in the manager's buffer.
            while (m_bRunning && (!isInterrupted())) {
                try {
                    // Fetch a new batch only once the previous one has been written.
                    if (m_lstLogData == null) {
                        m_lstLogData = m_objLogMgr.getProcLogData();
                    }
                    if (m_lstLogData != null) {
                        if (writeLogToDB(m_lstLogData)) {
                            m_lstLogData = null;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from fetching or writing ends this thread for good. After it
                    // returns, nothing in this class drains the manager's buffer again.
                    log.info("数据库写入异常，退出日志写入线程，将不会记录日志信息。");
                    return;
                }

                try {
                    // The interval is held in milliseconds. An InterruptedException clears the
                    // interrupt flag, so only m_bRunning reliably stops the loop after a wake-up.
                    sleep(m_lInterval);
                } catch (InterruptedException ie) {
                    log.error("LogThread sleep Error.. " + m_lInterval, ie);
                }
            }
        }
    }
}
