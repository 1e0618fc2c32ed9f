package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongTree;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 核心网站用户信息
 * 这里决定是否进行相应的数据操作，直接进行数据操作
 */
public class DbCoreUser implements User, Serializable {

    private static Logger log = LoggerFactory.getLogger("com.lornelor.model.user.db.DbCoreUser");

    private String m_strProviderName = null;

    public String m_strErrorMessage = "";

    /**
     * 登录名数组
     */
    private StringList DLM;

    /**
     * 密码数组，和登录名一一照应
     */
    private StringList YHMM;

    /**
     * 主登录名
     */
    private String m_strLoginName;

    /**
     * 主密码
     */
    private String m_strPassword;

    /**
     * 删除的登录名
     */
    private LinkedList DLMDeleted = null;

    /**
     * 修改登录名
     */
    StringList DLMModify = null;

    /**
     * 新登录名
     */
    private LinkedList DLMNew = null;

    private long YHH = -1;	//用户号			int
    private String YHXM;    //用户中文名		varchar(50)
    private int ZT;			//状态			tinyint
    ///////////////////////////USERS
    private long PARENT_ID = -1;
    private long ROOT_REF = -1;
    private int CURRENT_LEVEL = 0;		//0表示最顶层，数字字越大层越高
    private boolean IS_LAST_LEVEL = true;
    private long LAST_MODIFIED_BY;
    private Date LAST_MODIFIED_DATE;
    //password在前面
    private String DEPT_CODE;
    private boolean IS_DEPT_ENTITY;
    private long LICENSE_NUMBER;
    private String SORT_BY;
    private boolean IS_VISIBLE = true;
    private boolean m_bHaveIsVisible = true;
    private String DESCRIPTION;
    ///////////////////////////USERINFOS
    private String SEX;				//性别
    private java.sql.Date BIRTHDAY;		//出生日期
    private String IDENTITY_CARD_ID;	//身份证
    private String EMAIL;			//电子邮件
    private String TELEPHONE;		//办公电话
    private String FAX;				//传真
    private String MOBILE;			//移动电话
    private String ZIP;				//邮编
    private String STREET;			//街道
    private String TRUE_NAME;		//真实姓名
    private String TEL_HOME;		//家庭电话
    private String WEB_SITE_URL;	//个人页面
    private String DUTY_NAME;		//职务名称
    //最后修改人，日期
    private long INFOS_LAST_MODIFIED_BY;
    private Date INFOS_LAST_MODIFIED_DATE;

    /**
     * 记录这个对象是否发生过变化，以决定是否需要保存到数据库中
     */
    private boolean m_bChange = false;

    /**
     * 记录用户信息表的信息是否发生过变化，以决定是否需要保存到数据库中
     */
    private boolean m_bInfoChange = false;

    /**
     * 记录登录名信息是否发生过变化，以决定是否需要保存到数据库中
     */
    private boolean m_bDLMChange = false;

    /**
     * 当改变用户层次关系的时候，必须重新装入数据，为了防止去装入表中还没有的数据
     */
    private boolean m_bLoad = false;

    /**
     * 用户的下层用户树，可以更加方便的查找相应的结果
     * 每一种树以树名加以区别，如：DLGL（登录管理）的但以树
     */
    private Hashtable m_objDownTrees = null;

    ////////////////////////////////////////////////////
    ////数据层
    ///////////////////////////////////////////////////

    /**
     * 将登录信息保存到数据库
     */
    private synchronized boolean saveYHSYtoDb() {

        if ((DLMDeleted == null || DLMDeleted.isEmpty()) &&
                (DLMNew == null || DLMNew.isEmpty()) &&
                (DLMModify == null || DLMModify.isEmpty())) {

            //没有改变
            if (log != null) {
                log.debug("保存登录名没有改变");
            }
            return true;
        }

        Connection con = null;
        PreparedStatement pstmt = null;

        boolean abortTransaction = false;
        try {
            if (log != null) {
                log.debug("开始保存用户" + YHH + "登录信息");
            }

            //
            // 删除不使用的登录名，用事务控制
            //
            if (DLMDeleted != null && !DLMDeleted.isEmpty()) {

                String strData = "";

                con = ConnectionManager.getTransactionConnection(m_strProviderName);

                pstmt = con.prepareStatement("DELETE FROM YHSY WHERE YHH=? AND DLM=?");

                pstmt.setLong(1, YHH);
                for (int i = 0; i < DLMDeleted.size(); i++) {

                    pstmt.setString(2, (String) DLMDeleted.get(i));

                    try {
                        pstmt.executeUpdate();
                    } catch (SQLException eSQL) {
                        if (i == 0) {
                            //旧版数据库，视为成功
                            log.error(m_strProviderName + "的用户数据库需要更新！");
                            return true;
                        }
                        throw eSQL;
                    }
                }
            }

            //
            // 添加登录名数据，事务控制
            //
            if (DLMNew != null && !DLMNew.isEmpty() && DLM.size() > 1) {

                //执行数据库操作
                if (con == null) {
                    con = ConnectionManager.getTransactionConnection(m_strProviderName);
                } else {
                    //关闭
                    try {
                        pstmt.close();
                    } catch (Exception e) {
                        if (log != null) {
                            log.warn("关闭删除登录信息数据集时错误:", e);
                        }
                    }
                }

                pstmt = con.prepareStatement("INSERT INTO YHSY(DLM,YHH,YHMM,YMFWQ,SJKFWQ) VALUES(?,?,?,1,1)");

                pstmt.setLong(2, YHH);
                for (int n = 0; n < DLMNew.size(); n++) {

                    //没有对应密码时使用主密码
                    if (n < YHMM.size()) {
                        pstmt.setString(3, YHMM.getString(n));
                    } else {
                        pstmt.setString(3, m_strPassword);
                    }

                    pstmt.setString(1, (String) DLMNew.get(n));
                    pstmt.executeUpdate();
                    if (log != null) {
                        log.debug("添加" + (String) DLMNew.get(n) + "完成");
                    }
                }
            }

            //
            // 修改登录名对应的密码，事务控制
            //
            if (DLMModify != null && !DLMModify.isEmpty()) {
                if (con == null) {
                    con = ConnectionManager.getTransactionConnection(m_strProviderName);
                } else {
                    //关闭
                    try {
                        pstmt.close();
                    } catch (Exception e) {
                        if (log != null) {
                            log.warn("关闭删除登录信息数据集时错误:", e);
                        }
                    }
                }

                pstmt = con.prepareStatement("UPDATE YHSY SET YHMM=? WHERE YHH=? AND DLM=?");

                pstmt.setLong(2, YHH);
                for (int n = 0; n < DLMModify.size(); n++) {

                    String strCurrent = DLMModify.getString(n);
                    int i = 0;
                    for (; i < DLM.size(); i++) {
                        if (strCurrent.equals(DLM.get(i)) && i < YHMM.size()) {
                            pstmt.setString(1, YHMM.getString(i));
                            pstmt.setString(3, strCurrent);
                            pstmt.executeUpdate();

                            if (log != null) {
                                log.debug("修改" + strCurrent + "密码完成");
                            }
                            break;
                        }
                    }
                    if (i >= DLM.size()) {
                        if (log != null) {
                            log.debug("修改" + strCurrent + "密码时找不到对应的登录名数据");
                        }
                    }
                }
            }

            new DbCoreUserMgr(m_strProviderName);

            m_bDLMChange = false;

            //将新登录名并入登录名列表
            if (DLMNew != null) {
                for (int n = 0; n < DLMNew.size(); n++) {
                    String strLoginName = (String) DLMNew.get(n);
                    if (!DLM.contains(strLoginName, true)) {
                        DLM.add(strLoginName);
                        YHMM.add(m_strPassword);
                    }
                }
                //重新初始化
                DLMNew.clear();
            }
            if (DLMDeleted != null) {
                DLMDeleted.clear();
            }
            if (DLMModify != null) {
                DLMModify.clear();
            }
        }//执行更新
        catch (SQLException sqle) {
            log.error("数据库异常：", sqle);
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            if (log != null) {
                if (sqle.getMessage().indexOf("YHSY") > 0) {
                    log.warn("请升级用户数据库：" + sqle.getMessage());
                } else {
                    log.warn("删除登录名SQL错误:", sqle);
                }
            }
            abortTransaction = true;
            return false;
        } catch (Exception e) {
            m_strErrorMessage = "发生意外：" + e.getMessage();
            if (log != null) {
                log.warn("删除登录名错误:", e);
            } else {
                e.printStackTrace();
            }
            abortTransaction = true;
            return false;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (log != null) {
                    log.warn("保存登录信息关闭数据集时错误:", e);
                }
            }
            ConnectionManager.closeTransactionConnection(m_strProviderName, con, abortTransaction);
        }

        return true;
    }

    /**
     * 将用户基本信息保存到数据库
     */
    private synchronized boolean saveUSERStoDb() {

        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

            con = ConnectionManager.getConnection(m_strProviderName);
            if (m_bHaveIsVisible) {
                pstmt = con.prepareStatement(
                        "UPDATE USERS SET PARENT_ID=?,ROOT_REF=?,CURRENT_LEVEL=?," +
                                "IS_LAST_LEVEL=?,USER_NAME=?,LOGIN_NAME=?,PASSWORD=?," +
                                "IS_ACTIVE=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?,DEPT_CODE=?,IS_DEPT_ENTITY=?," +
                                "LICENSE_NUMBER=?,SORT_BY=?,IS_VISIBLE=?" +
                        " WHERE USER_ID=?");

                pstmt.setBoolean(15, IS_VISIBLE);
                pstmt.setLong(16, YHH);
            } else {
                pstmt = con.prepareStatement(
                        "UPDATE USERS SET PARENT_ID=?,ROOT_REF=?,CURRENT_LEVEL=?," +
                                "IS_LAST_LEVEL=?,USER_NAME=?,LOGIN_NAME=?,PASSWORD=?," +
                                "IS_ACTIVE=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?,DEPT_CODE=?,IS_DEPT_ENTITY=?," +
                                "LICENSE_NUMBER=?,SORT_BY=?" +
                        " WHERE USER_ID=?");

                pstmt.setLong(15, YHH);
            }

            pstmt.setLong(1, PARENT_ID);
            pstmt.setLong(2, ROOT_REF);
            pstmt.setInt(3, CURRENT_LEVEL);
            pstmt.setInt(4, IS_LAST_LEVEL?1:0);
            pstmt.setString(5, YHXM);
            //主登录名，就是第一个登录名
            pstmt.setString(6, DLM.size() > 0 ? DLM.getString(0) : m_strLoginName);
            pstmt.setString(7, m_strPassword);
            pstmt.setInt(8, ZT);
            pstmt.setLong(9, LAST_MODIFIED_BY);
            pstmt.setDate(10, currentDate);
            pstmt.setString(11, DEPT_CODE);
            pstmt.setBoolean(12, IS_DEPT_ENTITY);
            pstmt.setLong(13, LICENSE_NUMBER);
            pstmt.setString(14, SORT_BY);

            pstmt.executeUpdate();
            LAST_MODIFIED_DATE = currentDate;
        }//执行更新
        catch (SQLException sqle) {
            log.error("修改用户基本信息数据库异常：" + sqle.getMessage(), sqle);
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            return false;
        } catch (Exception e) {
            log.error("修改用户基本信息异常：" + e.getMessage(), e);
            m_strErrorMessage = "发生意外：" + e.getMessage();
            return false;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("关闭数据对象异常：" + e.getMessage(), e);
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("关闭数据连接异常：" + e.getMessage(), e);
            }
        }

        //登录名有增删时创建用户管理对象
        if (m_bChange && ((DLMNew != null && DLMNew.size() > 0) || (DLMDeleted != null && DLMDeleted.size() > 0))) {
            new DbCoreUserMgr(m_strProviderName);
        }

        m_bChange = false;

        return true;
    }

    /**
     * 将用户详细信息保存到数据库中
     */
    private synchronized boolean saveUSERINFOStoDb() {

        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            Calendar objCalender = Calendar.getInstance();
            java.sql.Date currentDate = new java.sql.Date(objCalender.getTimeInMillis());

            con = ConnectionManager.getConnection(m_strProviderName);
            pstmt = con.prepareStatement("UPDATE USERINFOS SET DESCRIPTION=?,SEX=?,BIRTHDAY=?,IDENTITY_CARD_ID=?,EMAIL=?,TELEPHONE=?," +
                    "FAX=?,MOBILE=?,ZIP=?,STREET=?,TRUE_NAME=?,TEL_HOME=?," +
                    "WEB_SITE_URL=?,DUTY_NAME=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?" +
                    " WHERE USER_ID=?");

            pstmt.setString(1, DESCRIPTION);
            pstmt.setString(2, SEX);
            pstmt.setDate(3, BIRTHDAY);
            pstmt.setString(4, IDENTITY_CARD_ID);
            pstmt.setString(5, EMAIL);
            pstmt.setString(6, TELEPHONE);

            pstmt.setString(7, FAX);
            pstmt.setString(8, MOBILE);
            pstmt.setString(9, ZIP);
            pstmt.setString(10, STREET);
            pstmt.setString(11, TRUE_NAME);
            pstmt.setString(12, TEL_HOME);

            pstmt.setString(13, WEB_SITE_URL);
            pstmt.setString(14, DUTY_NAME);
            pstmt.setLong(15, INFOS_LAST_MODIFIED_BY);
            pstmt.setDate(16, currentDate);
            pstmt.setLong(17, YHH);

            pstmt.executeUpdate();
            INFOS_LAST_MODIFIED_DATE = currentDate;
        }//执行更新
        catch (SQLException sqle) {
            log.error("数据库异常：", sqle);
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            return false;
        } catch (Exception e) {
            m_strErrorMessage = "发生意外：" + e.getMessage();
            log.error("保存用户信息异常", e);
            return false;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("保存用户信息关闭数据异常", e);
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("保存用户信息关闭数据库连接异常", e);
            }
        }

        m_bInfoChange = false;

        return true;
    }

    /**
     * 保存密码到数据库
     */
    private synchronized boolean saveYHMMtoDb() {

        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection(m_strProviderName);
            pstmt = con.prepareStatement("UPDATE USERS SET PASSWORD=? WHERE USER_ID=?");

            pstmt.setString(1, m_strPassword);
            pstmt.setLong(2, YHH);

            pstmt.executeUpdate();

        }//执行更新
        catch (SQLException sqle) {
            log.error("保存用户密码数据库异常：" + sqle.getMessage(), sqle);
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            return false;
        } catch (Exception e) {
            log.error("保存用户密码异常：" + e.getMessage(), e);
            m_strErrorMessage = "发生意外：" + e.getMessage();
            return false;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                log.error("关闭数据对象异常：" + e.getMessage(), e);
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("关闭数据连接异常：" + e.getMessage(), e);
            }
        }

        return true;
    }

    /**
     * 从数据库装入指定下层用户
     */
    private synchronized boolean loadDownTreeFromDb(String strDownName) {

        if (!m_bLoad) {
            //用户没有装入
            m_strErrorMessage = "用户信息未装载。";
            return false;
        }

        if (m_objDownTrees == null) {
            m_objDownTrees = new Hashtable();
        }

        //处理下层名
        if (strDownName != null) {
            strDownName = strDownName.trim().toUpperCase();
        } else {
            strDownName = "default".toUpperCase();
        }

        //如果已经存在，要删除
        if (m_objDownTrees.containsKey(strDownName)) {
            m_objDownTrees.remove(strDownName);
        }

        long[] arrayDownIDs = getDownUserIDs(YHH, strDownName);
        if (arrayDownIDs != null && arrayDownIDs.length > 0) {
            LongTree objDownTree = new LongTree(YHH, arrayDownIDs.length + 2);
            for (int i = 0; i < arrayDownIDs.length; i++) {
                try {
                    //向树中加入这个节点
                    addDownTree(objDownTree, arrayDownIDs[i], YHH, strDownName);
                } catch (Exception e) {
                    log.error("添加下级树异常：" + e.getMessage(), e);
                }
            }

            m_objDownTrees.put(strDownName, objDownTree);
            return true;
        } else {
            //防止不断地再去查找
            m_objDownTrees.put(strDownName, new LongTree(YHH, 1));
            return true;
        }
    }


}
