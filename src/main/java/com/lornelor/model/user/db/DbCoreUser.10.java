package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongTree;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.LongList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A User backed by database tables. Up users and down trees are cached per relation name, and
 * friend groups are cached as one map.
 */
public class DbCoreUser implements User, Serializable {

    private static Logger log = LoggerFactory
            .getLogger(DbCoreUser.class);

    private String m_strProviderName = null;
    public String m_strErrorMessage = "";
    private long YHH = -1;
    private Hashtable m_lstFriendGroup = null;
    private Hashtable m_upUsers = null;
    private Hashtable m_objDownTrees = null;

    private boolean loadHYZFromDb() {
        // Loads only once. A false result here means "already loaded", not failure.
        if (m_lstFriendGroup != null) {
            return false;
        }
        Connection con = null;
        java.sql.PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection(m_strProviderName);
            pstmt = con
                    .prepareStatement("SELECT HYZH,HYZM FROM HYZK WHERE YHH=?");
            pstmt.setLong(1, YHH);
            java.sql.ResultSet rs = pstmt.executeQuery();
            m_lstFriendGroup = new Hashtable();
            while (rs.next()) {
                long lNewFriendGroupID = rs.getLong(1);
                FriendGroup oNewFriendGroup = new FriendGroup(lNewFriendGroupID,
                        this, rs.getString(2));
                m_lstFriendGroup.put(new Long(lNewFriendGroupID),
                        oNewFriendGroup);
                log.debug("\t好友组" + lNewFriendGroupID);
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
        } catch (java.sql.SQLException sqle) {
            log.error("装载好友组数据库异常：" + sqle.getMessage(), sqle);
            this.m_strErrorMessage = "发生意外：" + sqle.getMessage();
            // Reset to null so a later call tries the load again instead of keeping a partial map.
            m_lstFriendGroup = null;
            return false;
        } catch (Exception e) {
            log.error("装载好友组异常：" + e.getMessage(), e);
            this.m_strErrorMessage = "发生意外：" + e.getMessage();
            m_lstFriendGroup = null;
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

    public User getUp(String strDownName) {
        if (strDownName == null) {
            return null;
        }
        
        User obj = null; // 初始化为失败
        // Cached per relation name. A lookup that finds no row, a self-link or an error is not
        // cached, so the next call queries again.
        if (this.m_upUsers == null
                || !this.m_upUsers.containsKey(strDownName)) {
            Connection con = null;
            PreparedStatement pstmt = null;
            java.sql.ResultSet rs = null;
            try {
                con = ConnectionManager.getConnection(m_strProviderName);
                // An empty, "default" or "visible" name means the parent stored in USERS rather
                // than a named relation in YHGXK.
                if (strDownName.length() == 0
                        || "default".equalsIgnoreCase(strDownName)
                        || "visible".equalsIgnoreCase(strDownName)) {
                    pstmt = con
                            .prepareStatement("SELECT PARENT_ID FROM USERS WHERE USER_ID=?");
                    pstmt.setLong(1, this.YHH);
                } else {
                    pstmt = con
                            .prepareStatement("SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?");
                    pstmt.setLong(1, this.YHH);
                    pstmt.setString(2, strDownName);
                }
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    UserMgr objMgr = new DbCoreUserMgr(m_strProviderName);
                    obj = objMgr.get(new Long(rs.getLong(1))); // 不允许关联上级为null
                    if (obj == null) {
                        m_strErrorMessage = objMgr.getErrorMessage();
                        return null;
                    }
                    // A user recorded as its own up user is refused, so getAllUp cannot loop on a
                    // direct self-link.
                    if (obj.getObjectId() == this.getObjectId()) {
                        log.error("用户上级是自身：" + strDownName + this.getID(),
                                new Exception("死循环：" + this.getID()));
                        return null;
                    }
                    if (m_upUsers == null) {
                        m_upUsers = new Hashtable();
                    }
                    m_upUsers.put(strDownName, obj);
                }
            } catch (java.sql.SQLException sqle) { // 异常不影响正常访问
                m_strErrorMessage = "发生意外：" + sqle.getMessage();
                log.warn(m_strErrorMessage, sqle);
            } catch (Exception e) { // 异常不影响正常访问
                m_strErrorMessage = "发生意外：" + e.getMessage();
                log.warn(m_strErrorMessage, e);
            } finally {
                try {
                    rs.close();
                } catch (Exception e) {
                }
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached when the name was cached, or after a failed query, where it returns an earlier
        // cached value if there is one.
        if (obj == null && this.m_upUsers != null) {
            obj = (User) this.m_upUsers.get(strDownName);
        }
        return obj;
    }

    /**
     * 取得全部的上级用户。
     * 
     * @param strDownName
     *            关系名称。
     * @param bAddSelf
     *            true则把当前用户也做为上级，false则不。
     * @return 全部的上级用户（顺序：直接上级、上上级、……），无上级则为空数组。
     */
    public User[] getAllUp(String strDownName, boolean bAddSelf) {
        java.util.LinkedList lstUp = new java.util.LinkedList();
        User obj = getUp(strDownName);
        // Each step asks the up user for its own up user under the same name, so the result is
        // ordered nearest first, with this user last when bAddSelf is true.
        while (obj != null) {
            lstUp.add(obj);
            obj = obj.getUp(strDownName);
        }
        if (bAddSelf) {
            lstUp.add(this);
        }
        User[] arrayResult = new User[lstUp.size()];
        for (int n = 0; n < arrayResult.length; n++) {
            arrayResult[n] = (User) lstUp.get(n);
        }
        return arrayResult;
    }

    /**
     * 获取用户所有的关系数据。
     * 
     * @return 用户的所有关系数据。
     */
    public java.util.Map getAllUp() {
        Connection objCon = null;
        java.sql.PreparedStatement objPstmt = null;
        java.sql.ResultSet objRs = null;
        HashMap mapRelation = new HashMap();
        try {
            objCon = ConnectionManager.getConnection(m_strProviderName);
            objPstmt = objCon
                    .prepareStatement("SELECT GXM,YHH FROM YHGXK WHERE XJYHH=?");
            objPstmt.setLong(1, this.YHH);
            objRs = objPstmt.executeQuery();
            while (objRs.next()) {
                // 关系名
                String strDownName = objRs.getString(1).trim().toUpperCase();
                if (!mapRelation.containsKey(strDownName)) {
                    long lUpUserID = objRs.getLong(2);
                    mapRelation.put(strDownName, String.valueOf(lUpUserID));
                } // 已有则保留第一条。
            }
        } catch (java.sql.SQLException sqle) { // SQL异常。
            log.error("装载用户上级关系数据库异常：", sqle);
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
        } catch (Exception e) { // 异常。
            m_strErrorMessage = "发生意外：" + e.getMessage();
            log.error("装载用户上级关系异常", e);
        } finally { // 总是释放数据过程对象和连接
            ConnectionManager.close(objCon, objPstmt, objRs);
        }
        return mapRelation;
    }

    /**
     * 设置上级用户（不写入数据库）。
     */
    public void setUp(String strDownName, User objUp) {
        // A null name, or an up user without an id, is ignored. An existing entry for the name is
        // replaced.
        if (strDownName == null) {
            return;
        }
        if (objUp == null || objUp.getObjectId() == null) {
            return;
        }
        if (this.m_upUsers == null) {
            this.m_upUsers = new Hashtable();
        }
        this.m_upUsers.put(strDownName, objUp);
    }

    /**
     * 增加下级用户，并写入系统数据库。
     * 
     * @param strDownName
     *            关系名称。
     * @param lUserID
     *            用户的标识。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, long lUserID) {
        return addDownUser(strDownName, lUserID, true);
    }

    /**
     * 增加下级用户，并写入系统数据库。
     * 
     * @param strDownName
     *            关系名称。
     * @param objUser
     *            下级用户。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, User objUser) {
        // A null user, a null id or an id that is not numeric makes this return false instead of
        // throwing.
        try {
            return addDownUser(strDownName, Long.parseLong(objUser.getObjectId()
                    .toString()), true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 增加下级用户。
     * 
     * @param strDownName
     *            关系名称。
     * @param lUserID
     *            用户的标识。
     * @param bWriteDb
     *            是否写入数据库，false表示已经写库。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, long lUserID, boolean bWriteDb) {
        // Passing false updates only the in-memory trees, for rows the caller has already written.
        if (bWriteDb) {
            return addDownUserDb(strDownName, this.YHH, lUserID);
        } else {
            return addDownUser(strDownName, this.YHH, lUserID);
        }
    }

    /**
     * 增加下级用户。
     * 
     * @param strDownName
     *            关系名称。
     * @param objUser
     *            下级用户。
     * @param bWriteDb
     *            是否写入数据库，false表示已经写库。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, User objUser,
            boolean bWriteDb) {
        try {
            if (bWriteDb) {
                return addDownUserDb(strDownName, this.YHH, Long
                        .parseLong(objUser.getObjectId().toString()));
            } else {
                return addDownUser(strDownName, this.YHH, Long
                        .parseLong(objUser.getObjectId().toString()));
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 增加下级用户。
     * 
     * @param strDownName
     *            关系名称。
     * @param lUpUserID
     *            上级用户的标识。
     * @param lDownUserID
     *            下级用户的标识。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, long lUpUserID,
            long lDownUserID) {
        return addDownUser(strDownName, lUpUserID, lDownUserID, true);
    }

    /**
     * 增加下级用户。
     * 
     * @param strDownName
     *            关系名称。
     * @param lUpUserID
     *            上级用户的标识。
     * @param lDownUserID
     *            下级用户的标识。
     * @param bAutoLoad
     *            下树若未加载，是否自动装载其数据。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, long lUpUserID,
            long lDownUserID, boolean bAutoLoad) {
        try {
            // 维护用户树
            if (this.m_objDownTrees != null) { // 有加载下树
                // 本树未加载
                if (!this.m_objDownTrees.containsKey(strDownName)) {
                    if (bAutoLoad && !loadDownTreeFromDb(strDownName)) {
                        return false;// 装载数据失败
                    }
                } else {
                    LongTree tree = (LongTree) this.m_objDownTrees
                            .get(strDownName);
                    try {
                        tree.addChild(lUpUserID, lDownUserID);
                    } catch (Exception etree) {
                        return false;// 维护树失败，用户关系异常
                    }
                }
            } else { // 无下树
                if (bAutoLoad && !loadDownTreeFromDb(strDownName)) {
                    return false;
                }
            }
            // 父已有用户树，直接增加用户结点
            if (this.m_upUsers != null && this.m_upUsers.containsKey(strDownName)) {
                User objUp = this.getUp(strDownName);
                if (objUp != null && objUp.getObjectId() != null) {
                    ((DbCoreUser) objUp).addDownUser(strDownName, lUpUserID,
                            lDownUserID, false);
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            log.error("addDownUser Fail downName=" + strDownName + " upUserID="
                    + lUpUserID + " downUserID=" + lDownUserID, e);
            return false;
        }
    }

    /**
     * 增加下级用户。
     * 
     * @param strDownName
     *            关系名称。
     * @param objUser
     *            上级用户。
     * @param objDownUser
     *            下级用户。
     * @return 是否成功。
     */
    public boolean addDownUser(String strDownName, User objUser,
            User objDownUser) {
        try {
            return addDownUser(strDownName, Long.parseLong(objUser
                    .getObjectId().toString()), Long.parseLong(objDownUser
                    .getObjectId().toString()));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean addDownUserDb(String strDownName, long lUpUserID,
            long lDownUserID) {
        // An empty, "default" or "visible" name is read by getUp from USERS.PARENT_ID, not YHGXK,
        // so such links cannot be written here.
        if (strDownName == null || strDownName.length() <= 0
                || "default".equalsIgnoreCase(strDownName)
                || "visible".equalsIgnoreCase(strDownName)) {
            this.m_strErrorMessage = "必须指定关系名称。";
            return false;
        }
        // Relation rows must be acyclic: walking up from lUpUserID must never reach lDownUserID,
        // otherwise adding the link would close a loop and the upward walks in getAllUp would not
        // end.
        if (lUpUserID == lDownUserID) {
            this.m_strErrorMessage = "上下级用户不能一样。";
            return false;
        }
        // 检测下级是否重用
        UserMgr objUserMgr = new DbCoreUserMgr(this.m_strProviderName);
        User objUpUser = objUserMgr.get(new Long(lUpUserID));
        if (objUpUser == null) {
            this.m_strErrorMessage = objUserMgr.getErrorMessage();
            return false;
        }
        objUpUser = objUpUser.getUp(strDownName); // 检查分之下的用户是否产生环路
        while (objUpUser != null && objUpUser.getObjectId() != null) {
            if (Long.parseLong(objUpUser.getObjectId().toString()) == lDownUserID) {
                this.m_strErrorMessage = "指定的下级用户" + lDownUserID + "已经是"
                        + lUpUserID + "上级用户了。";
                return false;
            }
            objUpUser = objUpUser.getUp(strDownName);
        }

        Connection con = null;
        PreparedStatement pstmt = null;
        java.sql.ResultSet rs = null;
        try {
            con = ConnectionManager.getConnection(m_strProviderName);
            pstmt = con
                    .prepareStatement("SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?");
            pstmt.setLong(1, lDownUserID);
            pstmt.setString(2, strDownName);
            rs = pstmt.executeQuery();
            // A user has at most one up user per relation name. A row with another up user is
            // refused; the same pair only refreshes the in-memory trees and counts as success.
            if (rs.next()) {
                if (rs.getLong(1) != lUpUserID) {
                    this.m_strErrorMessage = lDownUserID + "已存在相同的"
                            + strDownName + "上级" + rs.getLong(1);
                    log.warn(m_strErrorMessage);
                    return false;
                } else {
                    this.addDownUser(strDownName, lUpUserID, lDownUserID);
                    return true; // 相同关系用户直接返回成功
                }
            }
            // The SELECT statement is closed before the variable is reused, because the finally
            // block closes only the last one.
            pstmt.close();
            pstmt = con
                    .prepareStatement("INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)");
            pstmt.setLong(1, lUpUserID);
            pstmt.setString(2, strDownName);
            pstmt.setLong(3, lDownUserID);
            pstmt.executeUpdate();
            // The returned value is ignored. Once the row is inserted, this method reports success
            // even if the in-memory update fails.
            this.addDownUser(strDownName, lUpUserID, lDownUserID);
        } catch (java.sql.SQLException sqle) { // SQL异常。
            this.m_strErrorMessage = "发生意外：" + sqle.getMessage();
            log.error("添加下级用户到数据库SQL异常。" + sqle.getMessage(), sqle);
            return false;
        } catch (Exception e) { // 异常。
            this.m_strErrorMessage = "发生意外：" + e.getMessage();
            log.error("添加下级用户到数据库异常。", e);
            return false;
        } finally { // 总是释放数据过程对象和连接
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                pstmt.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 增加下级用户树，递归调用。
     */
    private void addDownTree(LongTree objTree, long lUserID, long lUpUserID,
            String strDownName) {
        // Logs and pauses 100 ms whenever the size is a multiple of 1000, including 0. An
        // interrupt stops loading below this user, but the node is still added.
        if (objTree.size() % 1000 == 0) {
            log.info("用户" + lUserID + "树超过：" + objTree.size());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                log.error("线程被中断！", e);
                return; // 放弃装载本树。
            }
        }
        objTree.addChild(lUpUserID, lUserID); // 将结点加入树，不考虑是否重复。
        // With no valid own id (YHH below 0, -1 by default), only this node is added and no
        // children are fetched.
        if (this.YHH < 0) {
            return;
        }

        // 取得用户的全部下级用户清单。
        long[] arrayDownIDs = getDownUserIDs(lUserID, strDownName);
        if (arrayDownIDs == null) {
            return; // 无法取得用户的下级清单。
        }
        LongList lstDownIDs = new LongList(arrayDownIDs);

        // 去掉树中已存在的下级。
        long[] lstAllID = objTree.getAllChild();
        for (int n = 0; n < lstAllID.length; n++) {
            // 下级增加已经存在的用户
            for (int i = 0; i < lstDownIDs.size(); i++) {
                if (lstAllID[n] == (lstDownIDs.get(i))) {
                    log.error("用户" + lUserID + "包含重复的" + strDownName + "下级"
                            + lstAllID[n]);
                    lstDownIDs.remove(i); // 删除有冲突的结点
                    // Step back after the removal so the element shifted into position i is still
                    // compared.
                    i--;
                    // 下级关系维护
                    this.checkRelation(strDownName, lUserID, lstAllID[n]);
                }
            }
        }
        // 递归取得全部用户树
        for (int i = 0; i < lstDownIDs.size(); i++) {
            // A failure in one child's subtree is logged, and its siblings are still loaded.
            try { // 装载树出现异常，不影响其他用户树数据。
                addDownTree(objTree, (lstDownIDs.get(i)), lUserID,
                        strDownName);
            } catch (Exception e) {
                log.error("addDownTree(LongTree," + lUserID + "," + lUpUserID
                        + "" + strDownName + ")异常：", e);
            }
        }
    }

}
