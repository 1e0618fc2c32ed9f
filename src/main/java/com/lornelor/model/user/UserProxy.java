/*
 * Wraps a User data object and its UserMgr, and exposes the User interface mostly by forwarding
 * each call unchanged to the wrapped data object, m_data. On top of that it keeps a session ID for
 * the wrapped user. login checks the account's status, its password and its login name against the
 * manager, then asks a Login, looked up through ModelFactory by provider name, to accept the
 * session. logout asks that same kind of Login to end the stored session and then clears it. The
 * SID-taking constructor asks Login about the session it is given but ignores the answer.
 */
package com.lornelor.model.user;

import com.lornelor.model.BaseObjectProxy;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.friend.Friend;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.user.db.DbCoreUser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Implements User by delegation to m_data, so behaviour such as persistence, hierarchy queries and
 * friend groups comes from the wrapped implementation; only session handling and the login checks
 * are written here.
 */
public class UserProxy extends BaseObjectProxy<User, UserMgr> implements User, Serializable{
    /**
     * Fixed so that serialized proxies keep a stable stream identity while the class keeps this
     * field value.
     */
    public static final long serialVersionUID = 1L;
    
    /**
     * Leaves m_strSID null and makes no Login call, so a proxy built this way has no session until
     * setSID or the other constructor supplies one.
     */
    public UserProxy(User objData, UserMgr objMgr) {
        super(objData, objMgr);
    }

    /**
     * When the wrapped user is null, the provider name for the Login lookup is taken from the
     * proxy itself rather than from m_data, so construction does not dereference null data.
     */
    public UserProxy(User objUser, String strSID, UserMgr objMgr) {
        super(objUser, objMgr);
        
        m_strSID = strSID;
        m_objMgr = objMgr;
        
        // 在此判断SID是否有效，结果不作处理。
        Login objLogin = ModelFactory.getLogin(m_data != null ? m_data.getProviderName() : this.getProviderName(), objMgr);
        objLogin.isLogin(strSID, true);
    }
    
    /**
     * Holds the session ID of the wrapped user; it stays null until set and is reset to null by
     * logout.
     */
    private String m_strSID;
    public final String getSid() { return m_strSID;}
    /**
     * Unlike the SID-taking constructor, this setter makes no Login call with the new value.
     */
    public final void setSID(String sid) { m_strSID = sid;}

    /**
     * Each accessor in this block reads or writes m_data directly with no null check, so on a
     * proxy whose data object is null these calls throw NullPointerException.
     */
    public final String[] getLoginName(){ return m_data.getLoginName(); }
    public final boolean addLoginName(String loginName){ return m_data.addLoginName(loginName); }
    public final boolean deleteLoginName(int index){ return m_data.deleteLoginName(index); }
    public final boolean deleteLoginName(String loginName){ return m_data.deleteLoginName(loginName); }
    
    public String[] getRealms(){ return m_data.getRealms(); }
    
    public final long getLoginTime(){  return m_data.getLoginTime(); }
    public final String getLoginTimeStr(){ return m_data.getLoginTimeStr(); } 
    public final String getLoginTimeStr(String strFormat){ return m_data.getLoginTimeStr(strFormat); } 
    public final void setLoginTime(long lTime){ m_data.setLoginTime(lTime); }
    
    public final long getLastTime(){ return m_data.getLastTime(); } 
    public final String getLastTimeStr(){ return m_data.getLastTimeStr(); } 
    public final String getLastTimeStr(String strFormat){ return m_data.getLastTimeStr(strFormat); } 
    
    public final String getLoginIP(){ return m_data.getLoginIP(); } 
    public final void setLoginIP(String strIP){ m_data.setLoginIP(strIP); } 
    public final String getLastIP(){ return m_data.getLastIP(); } 
    
    public final int getLogout(){ return m_data.getLogout(); } 
    public final void setLogout(boolean bLogout){ m_data.setLogout(bLogout); } 
    
    public final int getStyle(){ return m_data.getStyle(); }
    public final boolean setStyle(int style){ return m_data.setStyle(style); }
    
    public final long getRegTime(){ return m_data.getRegTime(); }
    public final boolean setRegTime(long lNewTime){ return m_data.setRegTime(lNewTime); }
    public final String getRegTimeStr(){ return m_data.getRegTimeStr(); }
    public final String getRegTimeStr(String strFormat){ return m_data.getRegTimeStr(strFormat); }
    public final long getRange(){ return m_data.getRange(); }
    public final boolean setRange(long range){ return m_data.setRange(range); }
    
    /**
     * 添加/修改/删除用户描述信息
     * @param propName 描述名
     * @param propValue 描述值
     * @return 是否成功
     */
    public final boolean setProp(String propName, String propValue){ return m_data.setProp(propName, propValue);}
    /**
     * Array overload of setProp; how several values are stored under one name is decided entirely
     * by the wrapped data object.
     */
    public final boolean setProp(String propName, String[] propValue){ return m_data.setProp(propName, propValue);}
    
    public final String getPasswordData(){ return m_data.getPasswordData(); }
    public final String getPasswordData(String strLoginName){ return m_data.getPasswordData(strLoginName); }
    
    /**
     * Both setPassword and setPasswordData forward their arguments untouched, so any difference
     * between a plain password and stored password data is handled by the wrapped object, not
     * here.
     */
    public final boolean setPassword(String password){ return m_data.setPassword(password); }
    public final boolean setPassword(String strLoginName, String strPassword){ return m_data.setPassword(strLoginName, strPassword); }
    
    public final boolean setPasswordData(String strPasswordData){ return m_data.setPasswordData(strPasswordData); }
    public final boolean setPasswordData(String strLoginName, String strPasswordData){ return m_data.setPasswordData(strLoginName, strPasswordData); }

    public final boolean checkPassword(String password){ return m_data.checkPassword(password); }
    public final boolean checkPassword(String strLoginName, String strPassword){ return m_data.checkPassword(strLoginName, strPassword); }

    /**
     * 用户登录
     * @param realm 域名
     * @param loginName 登录名
     * @param password 密码
     * @param loginIp 登录IP
     * @return 登录成功时的SID，失败时为null
     */
    public final String login(String realm, String loginName, String password, String loginIp){
        // Reads the provider name from m_data before the six-argument login runs its null check,
        // so this overload needs non-null data. The Login returned here is used without a null
        // check.
        Login objLogin = ModelFactory.getLogin(m_data.getProviderName(), m_objMgr);

        // 这里需要填充一个登录对象
        LoginInfo loginInfo = new LoginInfo(
            objLogin.getServerIdentify(),
            LoginInfo.generateSid(loginIp),
            this.getObjectId(), 
            loginName, 
            m_objMgr,
            loginIp, null, -1L, 0L, -1L, 2);

        // Passes a limit of 0 and no list for displaced sessions; their meaning is left to
        // Login.acceptLogin. The SID was generated from loginIp before any check, and on failure
        // it is discarded and null is returned.
        if(login(realm, loginName, password, loginInfo, 0, null))
        {
            // The new SID is only returned to the caller; it is not stored in m_strSID.
            return loginInfo.getSid();
        }
        
        return null;
    }

    /**
     * 用户登录
     * @param realm 域名
     * @param loginName 登录名
     * @param password 密码
     * @param loginInfo 用户登录对象
     * @param limit 允许多少人同时登录
     * @param arrLogoutInfo 需要被踢掉的人员信息
     */
    public final boolean login(String realm, String loginName, String password, LoginInfo loginInfo, int limit, List<LoginInfo> arrLogoutInfo){
        // Each failure path records a message through setErrorMessage and returns false instead of
        // throwing.
        if(m_data == null){
            this.setErrorMessage("用户资料未初始化。");
            return false;
        }
        // The inactive status value depends on the implementation: a DbCoreUser is inactive at
        // status 0, any other User at status 1. For example, status 1 lets a DbCoreUser through
        // but rejects other implementations.
        if(m_data instanceof DbCoreUser){
            if (m_data.getStatus() == 0) {
                this.setErrorMessage("用户未激活。");
                return false;
            }
        }
        else{
            if (m_data.getStatus() == 1) {
                this.setErrorMessage("用户未激活。");
                return false;
            }
        }

        // Uses the single-argument checkPassword, so the password is checked against the user's
        // default password data, whatever loginName is given.
        if(!m_data.checkPassword(password)){
            this.setErrorMessage("登录密码错误。");
            return false;
        }
        
        // Only the realm is upper-cased. For example, realm "abc" and name "tom" give "ABC:tom",
        // while a null realm looks up "tom" as is.
        String strLoginName = realm != null ? realm.toUpperCase()+':'+loginName : loginName;

        User user = m_objMgr.getUser(strLoginName);
        // The name must resolve through the manager to this same user's object ID. A known name
        // that belongs to another user is rejected even when the password matched this user.
        if (user == null || !user.getObjectId().equals(m_data.getObjectId())) {
            this.setErrorMessage("登录名错误。");
            return false;
        }
        
        Login objLogin = ModelFactory.getLogin(m_data.getProviderName(), m_objMgr);
        if(objLogin != null)
        {
            // acceptLogin receives the original realm and loginName, not the combined key built
            // above, along with the caller's limit and list of sessions to log out.
            if(objLogin.acceptLogin(realm, loginName, loginInfo, limit, arrLogoutInfo) == false)
            {
                // Prefixes the Login's own error text so the caller sees why the session was
                // refused.
                this.setErrorMessage("登录失败："+objLogin.getErrorMessage());
                return false;
            }
            else
            {
                return true;
            }
        }
        else{
            log.error("无法获取登录对象。");
            this.setErrorMessage("无法获取登录对象。");
            return false;
        }
    }

    /**
     * 退出
     */
    public final boolean logout() {
        // Uses the same provider-name fallback as the SID-taking constructor, and passes m_strSID
        // as it stands, which may be null.
        Login objLogin = ModelFactory.getLogin(m_data != null ? m_data.getProviderName() : this.getProviderName(), m_objMgr);
        objLogin.logout(m_strSID);
        m_strSID = null;
        // Reports true whatever the Login did with the SID.
        return true; 
    }

    /**
     * 获取该用户的直接上级
     * @param downName 关系名
     * @return 直接上级
     */
    public final User getUp(String downName) { return m_data.getUp(downName); }

    /**
     * 获取该用户的所有上级
     * @param downName 关系名
     * @param bAddSelf 是否包含自己
     * @return 所有上级
     */
    public final User[] getAllUp(String downName, boolean bAddSelf) { return m_data.getAllUp(downName, bAddSelf); }
    public final Map<String,?> getAllUp() { return ((User)m_data).getAllUp(); }

    /**
     * 设置直接上级
     * @param downName 关系名
     * @param objUp 上级对象
     */
    public final void setUp(String downName, User objUp) { m_data.setUp(downName, objUp); }

    /**
     * 判断所输入的用户相对于该用户来说是不是直接下级。
     * @param downName 关系名
     * @param userId 用户ID
     * @param retDepths 返回层级深度的容器
     * @return 是否是下级
     */
    public final boolean isDown(String downName, Object userId, int[] retDepths) { return m_data.isDown(downName, userId, retDepths); }

    /**
     * 获取下级用户
     * @param downName 关系名
     * @return 下级用户对象
     */
    public final User[] findDownUsers(String downName) { return m_data.findDownUsers(downName); }

    /**
     * 获取下级用户
     * @param downName 关系名
     * @param depth 需要取几级的下级out开始代表值、in结束代表值
     * @return 下级用户对象
     */
    public final User[] findDownUsers(String downName, int[][] depth) { return m_data.findDownUsers(downName, depth);}

    /**
     * 获取下级用户
     * @param downName 关系名
     * @param iLevel 需要取多少级的下级
     * @return 下级用户对象
     */
    public final User[] findDownUsers(String downName, int iLevel) { return m_data.findDownUsers(downName, iLevel);}

    /**
     * 获取下级用户（按某一列排序）
     * @param downName 关系名
     * @return 下级用户对象
     */
    public final User[] findDownUsers(String downName, String sort, boolean sortDESC) { return m_data.findDownUsers(downName, sort, sortDESC); }

    /**
     * 获取下级用户（按某一列排序）
     * @param downName 关系名
     * @param depth 需要取几级的下级out开始代表值、in结束代表值
     * @return 下级用户对象
     */
    public final User[] findDownUsers(String downName, int[][] depth, String sort, boolean sortDESC) { return m_data.findDownUsers(downName, depth, sort, sortDESC);}

    /**
     * 获取下级用户
     * @param downName 关系名
     * @param iLevel 需要取多少级的下级
     * @return 下级用户对象
     */
    public final User[] findDownUsers(String downName, int iLevel, String sort, boolean sortDESC) { return m_data.findDownUsers(downName, iLevel, sort, sortDESC);}

    /**
     * These overloads add a status filter in front of the plain findDownUsers variants and forward
     * all arguments in order.
     */
    public final User[] findDownUsers(int status, String downName, String sort, boolean sortDESC) { return m_data.findDownUsers(status, downName, sort, sortDESC); }
    public final User[] findDownUsers(int status, String downName, int[][] depth, String sort, boolean sortDESC) { return m_data.findDownUsers(status, downName, depth, sort, sortDESC);}
    public final User[] findDownUsers(int status, String downName, int iLevel, int[][] depth, String sort, boolean sortDESC) { return m_data.findDownUsers(status, downName, iLevel, depth, sort, sortDESC);}
    public final User[] findDownUsers(int status, String downName, int iLevel, String sort, boolean sortDESC) { return m_data.findDownUsers(status, downName, iLevel, sort, sortDESC);}

    /**
     * 在已有下层用户一个关系添加下级用户
     * @param downName 关系名
     * @param objUser 下用户对象
     * @return 是否添加成功
     */
    public final boolean addDownUser(String downName, User objUser) { return m_data.addDownUser(downName, objUser); }
    
    /**
     * 在下层用户一个关系添加下级用户
     * @param downName 关系名
     * @param objUser 下用户对象
     * @param objDownUser 下级用户对象
     * @return 是否添加成功
     */
    public final boolean addDownUser(String downName, User objUser, User objDownUser) { return m_data.addDownUser(downName, objUser, objDownUser); }
    
    /**
     * 删除下级用户
     * @param strDownName 关系名
     * @param lUpUserID 上级
     * @param lDownUserID 下级
     * @return 是否删除成功
     */
    public final boolean removeDownUser(String strDownName, Object lUpUserID, Object lDownUserID) { return m_data.removeDownUser(strDownName, lUpUserID, lDownUserID); }

    /**
     * 生成密码
     * @param nType 密码种类
     * @param length 长度
     * @return 密码
     */
    public final String makePassword(int nType, int length) { return m_data.makePassword(nType, length); }

    /**
     * 添加好友分组。
     * @param groupName 分组名
     * @return 好友分组对象
     */
    public final FriendGroup addFriendGroup(String groupName) { return m_data.addFriendGroup(groupName); }
    
	/**
	 * Single-property form of addFriendGroup, sitting between the no-property overload and the
	 * array overload.
	 */
	public final FriendGroup addFriendGroup(String groupName, String propName, String propValue) { return m_data.addFriendGroup(groupName, propName, propValue); }

    /**
     * 添加分组。
     * @param groupName 分组名
     * @param propName 自定义属性名
     * @param propValue 自定义属性值
     * @return 好友分组对象
     */
    public final FriendGroup addFriendGroup(String groupName, String[] propName, String[] propValue) { return m_data.addFriendGroup(groupName, propName, propValue); }
    
    /**
     * 获取分组
     * @param friendGroupName 分组名
     * @return 好友分组对象
     */
    public final FriendGroup[] findFriendGroups(String friendGroupName) { return m_data.findFriendGroups(friendGroupName); }
    
    /**
     * 删除好友分组
     * @param friendGroupID 好友分组ID
     * @return 是否删除成功
     */
    public final boolean deleteFriendGroup(long friendGroupID) { return m_data.deleteFriendGroup(friendGroupID); }
    
    /**
     * 获取好友分组总数
     * @return 好友分组数
     */
    public final long getFriendGroupTotal() { return m_data.getFriendGroupTotal(); }
    
    /**
     * 获取好友分组
     * @param friendGroupID 分组ID
     * @return 好友分组
     */
    public final FriendGroup getFriendGroup(long friendGroupID) { return m_data.getFriendGroup(friendGroupID); }
    
    /**
     * 获取好友（将遍历所有好友分组）
     * @param friendUserID 好友ID
     * @return 好友
     */
    public final Friend getFriend(long friendUserID) { return m_data.getFriend(friendUserID); }
    
    /**
     * Copies into the wrapped data object, so the proxy's own SID and manager stay as they were.
     */
    public final boolean copy(User objCopyFrom, boolean bWithID) { return m_data.copy(objCopyFrom, bWithID); }
}
