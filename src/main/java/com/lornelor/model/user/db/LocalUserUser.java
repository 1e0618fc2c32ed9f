/*
 * Represents one local operating-system account as a User, looked up through libpam's UnixUser and
 * authenticated through PAM using the service name from the manager's LocalUserMgrProvider. Login
 * names may carry a realm prefix such as "staff:alice"; getRealm and fixLoginName split that form,
 * and checkUserRealm admits a realm only when the account belongs to a Unix group of that name or
 * to root. Password changes and realm membership changes run passwd and usermod through
 * Util.execCmd, and output starting with "true:" counts as success. Most property, hierarchy,
 * friend and persistence methods just return null, false or zero, and failures leave their text in
 * the shared m_errorMessage field for getErrorMessage.
 */
package com.lornelor.model.user.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.ModelException;
import com.lornelor.model.Property;
import com.lornelor.model.friend.Friend;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.localuser.LocalUserMgrProvider;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.search.InputDocument;
import com.lornelor.util.StringList;
import com.lornelor.util.Util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jvnet.libpam.PAM;
import org.jvnet.libpam.PAMException;
import org.jvnet.libpam.UnixUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a single account named at construction; the login and checkPassword(loginName, password)
 * methods overwrite the name and realm fields, so one instance can end up describing a different
 * account than it was built for.
 */
public class LocalUserUser implements User, java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(LocalUserUser.class);

	/**
	 * Source of the provider name and of the provider whose PAM service name every authentication
	 * call uses.
	 */
	private LocalUserUserMgr m_mgr;
	/**
	 * Stays null when the native library could not be loaded; getters then fall back to
	 * m_loginName, and the group-based methods return empty results.
	 */
	private UnixUser m_user;
	/**
	 * Text before the first colon of the login name, or null when there is no prefix.
	 */
	private String m_realm;
	/**
	 * Lowercased name after the first colon; this is the name passed to UnixUser and PAM.
	 */
	private String m_loginName;

	/**
	 * Last failure text, set by failing calls and by the not-supported methods; it is not cleared
	 * on success.
	 */
	private String m_errorMessage;

	/**
	 * Normalizes the name, then resolves the account. For example, "Staff:Alice" gives m_loginName
	 * "alice" and m_realm "Staff". A blank name throws ModelException with ERR_PARAMETER, and a
	 * PAMException from the lookup throws ERR_NOTFOUND.
	 */
	public LocalUserUser(LocalUserUserMgr mgr, String loginName) {
		m_mgr = mgr;
		m_loginName = fixLoginName(loginName);
		m_realm = getRealm(loginName);
		// The trim happens inside the condition and is stored back, so "   " becomes "" and is
		// rejected, while " bob" is kept as "bob".
		if (m_loginName == null || (m_loginName = m_loginName.trim()).length() == 0) {
			String msg = "加载用户时指定的登录名为空";
			ModelException e = new ModelException(msg, ModelException.ErrorCode.ERR_PARAMETER);
			log.error(msg, e);
			throw e;
		}
		try {
			m_user = new UnixUser(m_loginName);
		} catch (PAMException e) {
			this.m_errorMessage = e.getMessage();
			log.error("加载用户：{} ({}) 异常：{}", new Object[] { loginName, m_loginName, e.getMessage() });
			// The PAMException is wrapped as the cause, so callers can tell that the account was
			// not found from a bad argument.
			throw new ModelException(e, ModelException.ErrorCode.ERR_NOTFOUND);
		} catch (UnsatisfiedLinkError e) {
			// A missing native library is not fatal: construction succeeds with m_user null, and
			// the object works from the login name alone.
			log.info("无法加载库：{} 模拟用户加载", e.getMessage());
		} catch (Throwable e) {
			// Any other error is logged and swallowed, also leaving m_user null rather than
			// failing construction.
			log.error("加载用户：{} 异常：{}", loginName, e.getMessage());
		}
	}

	@Override
	public String getErrorMessage() {
		return m_errorMessage;
	}

	@Override
	public void setErrorMessage(String msg) {
		m_errorMessage = msg;
	}

	@Override
	public String getProviderName() {
		return m_mgr.getProviderName();
	}

	/**
	 * The identity comes from the Unix account, so any id passed in is ignored.
	 */
	@Override
	public void setObjectID(Object id) throws ModelException {
	}

	@Override
	public BaseObjectMgr<? extends BaseObject> getObjectMgr() {
		return m_mgr;
	}

	@Override
	public User getUser() {
		return this;
	}

	@Override
	public Object getUserId() {
		// Returns the Unix user name when the account was loaded, otherwise the normalized login
		// name.
		return m_user != null ? m_user.getUserName() : m_loginName;
	}

	@Override
	public boolean setUserID(Object userID) {
		return false;
	}

	@Override
	public User getCreator() {
		return null;
	}

	@Override
	public boolean setCreatorUserID(Object userID) {
		return false;
	}

	@Override
	public User getLastModifiedBy() {
		return null;
	}

	@Override
	public boolean setLastModifiedByUserID(Object userID) {
		return false;
	}

	/**
	 * Creation, modification and status data do not exist for local accounts, so these getters
	 * return null or zero.
	 */
	@Override
	public java.util.Date getGenDate() {
		return null;
	}

	@Override
	public long getGenTime() {
		return 0;
	}

	@Override
	public String getGenTimeStr() {
		return null;
	}

	@Override
	public String getGenTimeStr(String timeFormat) {
		return null;
	}

	@Override
	public java.util.Date getModDate() {
		return null;
	}

	@Override
	public long getModTime() {
		return 0;
	}

	@Override
	public String getModTimeStr() {
		return null;
	}

	@Override
	public String getModTimeStr(String timeFormat) {
		return null;
	}

	@Override
	public BaseObject getRealObject() {
		return this;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public boolean setStatus(int status) {
		return false;
	}

	/**
	 * Property getters up to getPropUser return null, zero or false regardless of name or default;
	 * for example, getPropInt ignores defaultValue and returns 0.
	 */
	@Override
	public DFile[] getAllPropFile(String propName) {
		return null;
	}

	@Override
	public DFile getPropFile(String propName) {
		return null;
	}

	@Override
	public String[] getAllPropString(String propName) {
		return null;
	}

	@Override
	public String getPropString(String propName) {
		return null;
	}

	@Override
	public String getPropString(String propName, boolean isAllowEmpty) {
		return null;
	}

	@Override
	public String[] getAllPropText(String propName) {
		return null;
	}

	@Override
	public String getPropText(String propName) {
		return null;
	}

	@Override
	public String getPropText(String propName, boolean isAllowEmpty) {
		return null;
	}

	@Override
	public int[] getAllPropInt(String propName) {
		return null;
	}

	@Override
	public int getPropInt(String propName, int defaultValue) {
		return 0;
	}

	@Override
	public long[] getAllPropLong(String propName) {
		return null;
	}

	@Override
	public long getPropLong(String propName, long defaultValue) {
		return 0;
	}

	@Override
	public double[] getAllPropDouble(String propName) {
		return null;
	}

	@Override
	public double getPropDouble(String propName, double defaultValue) {
		return 0;
	}

	@Override
	public Property[] getAllProp() {
		return null;
	}

	@Override
	public boolean[] getAllPropBoolean(String propName) {
		return null;
	}

	@Override
	public Map<String, Object> getProp() {
		return null;
	}

	@Override
	public Map<String, String> getPropText() {
		return null;
	}

	@Override
	public boolean getPropBoolean(String propName, boolean defaultValue) {
		return false;
	}

	@Override
	public java.util.Date[] getAllPropDate(String propName) {
		return null;
	}

	@Override
	public java.util.Date getPropDate(String propName) {
		return null;
	}

	@Override
	public long[] getAllPropTime(String propName) {
		return null;
	}

	@Override
	public long getPropTime(String propName) {
		return 0;
	}

	@Override
	public String[] getAllPropTimeStr(String propName) {
		return null;
	}

	@Override
	public String getPropTimeStr(String propName) {
		return null;
	}

	@Override
	public String[] getAllPropTimeStr(String propName, String timeFormat) {
		return null;
	}

	@Override
	public String getPropTimeStr(String propName, String timeFormat) {
		return null;
	}

	@Override
	public String getPropTimeStr(String propName, boolean isAllowReturnNull) {
		return null;
	}

	@Override
	public String getPropTimeStr(String propName, String timeFormat, boolean isAllowReturnNull) {
		return null;
	}

	@Override
	public int getPropTimeYear(String propName) {
		return 0;
	}

	@Override
	public int getPropTimeMonth(String propName) {
		return 0;
	}

	@Override
	public int getPropTimeDay(String propName) {
		return 0;
	}

	@Override
	public int getPropTimeHour(String propName) {
		return 0;
	}

	@Override
	public int getPropTimeMinute(String propName) {
		return 0;
	}

	@Override
	public int getPropTimeSecond(String propName) {
		return 0;
	}

	@Override
	public User[] getAllPropUser(String propName) {
		return null;
	}

	@Override
	public User getPropUser(String propName) {
		return null;
	}

	@Override
	public User getPropUser(String propName, boolean isAllowReturnNull) {
		return null;
	}

	/**
	 * Property setters and deleters through deletePropAllUser report failure or a count of 0
	 * without changing anything.
	 */
	@Override
	public boolean setProp(Map<String, Object> propKeyValueMap) {
		return false;
	}

	@Override
	public boolean setProp(String propName, Object propValue) {
		return false;
	}

	@Override
	public boolean setPropFile(String propName, DFile dfsFile) {
		return false;
	}

	@Override
	public boolean setPropFile(String propName, DFile[] dfsFiles) {
		return false;
	}

	@Override
	public boolean setPropString(String propName, String propValue) {
		return false;
	}

	@Override
	public boolean setPropString(String propName, String[] propValues) {
		return false;
	}

	@Override
	public boolean setPropText(String propName, String propValue) {
		return false;
	}

	@Override
	public boolean setPropText(String propName, String[] propValues) {
		return false;
	}

	@Override
	public boolean setPropInt(String propName, int propValue) {
		return false;
	}

	@Override
	public boolean setPropInt(String propName, int[] propValues) {
		return false;
	}

	@Override
	public boolean setPropInt(String propName, Integer[] propValues) {
		return false;
	}

	@Override
	public boolean setPropLong(String propName, long propValue) {
		return false;
	}

	@Override
	public boolean setPropLong(String propName, long[] propValues) {
		return false;
	}

	@Override
	public boolean setPropLong(String propName, Long[] propValues) {
		return false;
	}

	@Override
	public boolean setPropDouble(String propName, double propValue) {
		return false;
	}

	@Override
	public boolean setPropDouble(String propName, double[] propValues) {
		return false;
	}

	@Override
	public boolean setPropDouble(String propName, Double[] propValues) {
		return false;
	}

	@Override
	public boolean setPropBoolean(String propName, boolean propValue) {
		return false;
	}

	@Override
	public boolean setPropBoolean(String propName, boolean[] propValues) {
		return false;
	}

	@Override
	public boolean setPropBoolean(String propName, Boolean[] propValues) {
		return false;
	}

	@Override
	public boolean setPropTime(String propName, long timeValue) {
		return false;
	}

	@Override
	public boolean setPropTime(String propName, long[] timeValues) {
		return false;
	}

	@Override
	public boolean setPropTime(String propName, String timeValue) {
		return false;
	}

	@Override
	public boolean setPropTime(String propName, String[] timeValues) {
		return false;
	}

	@Override
	public boolean setPropUser(String propName, User user) {
		return false;
	}

	@Override
	public boolean setPropUser(String propName, User[] users) {
		return false;
	}

	@Override
	public boolean deletePropBoolean(String propName) {
		return false;
	}

	@Override
	public boolean deletePropDouble(String propName) {
		return false;
	}

	@Override
	public boolean deletePropFile(String propName) {
		return false;
	}

	@Override
	public boolean deletePropInt(String propName) {
		return false;
	}

	@Override
	public boolean deletePropLong(String propName) {
		return false;
	}

	@Override
	public boolean deletePropString(String propName) {
		return false;
	}

	@Override
	public boolean deletePropText(String propName) {
		return false;
	}

	@Override
	public boolean deletePropTime(String propName) {
		return false;
	}

	@Override
	public boolean deletePropUser(String propName) {
		return false;
	}

	@Override
	public int deletePropAllBoolean(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllDouble(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllFile(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllInt(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllLong(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllString(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllText(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllTime(String propNamePrefix) {
		return 0;
	}

	@Override
	public int deletePropAllUser(String propNamePrefix) {
		return 0;
	}

	/**
	 * Persistence, reload and copy operations return false or null; the account lives in the
	 * operating system, not in a store this object writes to.
	 */
	@Override
	public InputDocument getInputDocument() {
		return null;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean delete(int tranID) {
		return false;
	}

	@Override
	public boolean isChange() {
		return false;
	}

	@Override
	public boolean isLoad() {
		return false;
	}

	@Override
	public boolean reload() {
		return false;
	}

	@Override
	public boolean save() throws ModelException {
		return false;
	}

	@Override
	public boolean save(int tranID) throws ModelException {
		return false;
	}

	@Override
	public boolean copy(BaseObject copyFrom, boolean isWithID) throws ModelException {
		return false;
	}

	@Override
	public BaseObject copyTo(String newProviderName) {
		return null;
	}

	@Override
	public BaseObject copyTo(String newProviderName, int tranID) {
		return null;
	}

	@Override
	public BaseObject copyTo(String newProviderName, boolean isWithID) {
		return null;
	}

	@Override
	public BaseObject copyTo(String newProviderName, boolean isWithID, int isTranID) {
		return null;
	}

	@Override
	public Object getObjectId() {
		// Unlike getUserId, this returns the numeric UID when the account is loaded, and falls
		// back to the login name string otherwise, so the runtime type of the id varies.
		return m_user != null ? m_user.getUID() : m_loginName;
	}

	@Override
	public String getSid() {
		return null;
	}

	/**
	 * Builds "realm:name" entries: one for the current realm, then one per other non-root group.
	 * With realm "staff" and groups {root, staff, dev}, the result is ["staff:alice",
	 * "dev:alice"]. With a null realm, it is ["alice", "staff:alice", "dev:alice"].
	 */
	@Override
	public String[] getLoginName() {
		String loginName = m_user != null ? m_user.getUserName() : m_loginName;
		StringList loginNames = new StringList(2);
		loginNames.add(m_realm != null ? (m_realm + ':' + loginName) : loginName);
		if (m_user != null) {
			Set<String> groups = m_user.getGroups();
			for (String group : groups) {
				// Skipping the current realm avoids listing it twice; equalsIgnoreCase with a null
				// realm is simply false.
				if (!"root".equalsIgnoreCase(group) && !group.equalsIgnoreCase(m_realm)) {
					loginNames.add(group + ':' + loginName);
				}
			}
		}
		return loginNames.toStringArray();
	}

	/**
	 * Adds the account to the Unix group named by the prefix of loginName. The part after the
	 * colon is not used; the account's own user name is always the one added.
	 */
	@Override
	public boolean addLoginName(String loginName) {
		if (m_user == null) {
			this.m_errorMessage = "用户未加载";
			return false;
		}
		String realm = getRealm(loginName);
		if (realm != null) {
			// Membership in root is refused here because checkUserRealm treats root as admitting
			// every realm.
			if ("root".equalsIgnoreCase(realm)) {
				this.m_errorMessage = "不能添加到root域中";
				return false;
			}
			// 尝试添加到组中
			String res = Util.execCmd("usermod -a -G '" + realm.replace("'", "'\\''") + "' " + m_user.getUserName());
			// Success needs output starting with "true:" (any case) and no "usermod:" anywhere in
			// it; otherwise the raw output, possibly null, becomes the error message.
			if (res != null && res.toLowerCase().startsWith("true:") && res.indexOf("usermod:") < 0) {
				return true;
			} else {
				this.m_errorMessage = res;
			}
		} else {
			// A name without a "realm:" prefix has nothing to join, so the call fails with a
			// message naming the input.
			this.m_errorMessage = "登录名：" + loginName + " 中不包含登录域信息";
		}
		return false;
	}

	@Override
	public boolean deleteLoginName(int index) {
		return false;
	}

	@Override
	public boolean deleteLoginName(String loginName) {
		return false;
	}

	/**
	 * Lists the account's groups except root, in the set's iteration order; the result is empty
	 * when no account is loaded.
	 */
	@Override
	public String[] getRealms() {
		StringList loginNames = new StringList(2);
		if (m_user != null) {
			Set<String> groups = m_user.getGroups();
			for (String group : groups) {
				if (!"root".equalsIgnoreCase(group)) {
					loginNames.add(group);
				}
			}
		}
		return loginNames.toStringArray();
	}

	@Override
	public String getName() {
		if (m_user != null) {
			String name = m_user.getGecos();
			// Uses the trimmed GECOS field as the display name, and falls back to the user name
			// when that field is null or blank.
			return name != null && (name = name.trim()).length() > 0 ? name : m_user.getUserName();
		} else {
			return m_loginName;
		}
	}

	@Override
	public boolean setName(String name) {
		return false;
	}

	@Override
	public long getLoginTime() {
		return 0;
	}

	@Override
	public String getLoginTimeStr() {
		return null;
	}

	@Override
	public String getLoginTimeStr(String strFormat) {
		// These login-tracking, style, range and password-data methods keep no data and record a
		// not-supported message before returning null, 0 or false.
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public void setLoginTime(long lTime) {
		m_errorMessage = "未支持方法";
	}

	@Override
	public long getLastTime() {
		m_errorMessage = "未支持方法";
		return 0;
	}

	@Override
	public String getLastTimeStr() {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public String getLastTimeStr(String strFormat) {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public String getLoginIP() {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public void setLoginIP(String strIP) {
		m_errorMessage = "未支持方法";
	}

	@Override
	public String getLastIP() {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public int getLogout() {
		m_errorMessage = "未支持方法";
		return 0;
	}

	@Override
	public void setLogout(boolean bLogout) {
		m_errorMessage = "未支持方法";
	}

	@Override
	public int getStyle() {
		m_errorMessage = "未支持方法";
		return 0;
	}

	@Override
	public boolean setStyle(int nStyle) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public long getRegTime() {
		m_errorMessage = "未支持方法";
		return 0;
	}

	@Override
	public boolean setRegTime(long lRegTime) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public String getRegTimeStr() {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public String getRegTimeStr(String strFormat) {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public long getRange() {
		m_errorMessage = "未支持方法";
		return 0;
	}

	@Override
	public boolean setRange(long lRange) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public Object getProp(String strPropName) {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public boolean setProp(String strPropName, String strPropValue) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public boolean setProp(String strPropName, String[] arrayPropValue) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public boolean deleteProp() {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public boolean addProp(String strPropName, Object objPropValue) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public boolean deleteProp(String strPropName) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public boolean deletePropAll(String strPropNamePrefix) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public String getPasswordData() {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public String getPasswordData(String strLoginName) {
		m_errorMessage = "未支持方法";
		return null;
	}

	@Override
	public boolean setPassword(String strPassword) {
		if (m_user != null) {
			// The password goes to passwd --stdin on its standard input, so no command line shows it.
			String res = Util.execCmd(strPassword + "\n", "passwd", "--stdin", m_user.getUserName());
			// Success requires non-empty output starting with "true:" ignoring case; any other
			// result, including null, is stored as the error message and logged.
			if (res != null && res.length() > 0 && res.toLowerCase().startsWith("true:")) {
				return true;
			} else {
				this.m_errorMessage = res;
				log.error("修改密码失败：{}", res);
			}
		} else {
			// Without a loaded account there is no user name to pass to passwd, so the call fails
			// immediately.
			this.m_errorMessage = "用户未加载";
		}
		return false;
	}

	/**
	 * Loads the target account through a new instance, so a blank or unknown name throws
	 * ModelException from that constructor instead of returning false.
	 */
	@Override
	public boolean setPassword(String loginName, String strPassword) {
		LocalUserUser user = new LocalUserUser(m_mgr, loginName);
		try {
			return user.setPassword(strPassword);
		} finally {
			// Runs even when setPassword succeeds or throws, so this object's error message always
			// mirrors the target's; on success it is whatever the target held, normally null.
			this.m_errorMessage = user.m_errorMessage;
		}
	}

	@Override
	public boolean setPasswordData(String strPasswordData) {
		m_errorMessage = "未支持方法";
		return false;
	}

	@Override
	public boolean setPasswordData(String strLoginName, String strPasswordData) {
		m_errorMessage = "未支持方法";
		return false;
	}

	/**
	 * Opens a new PAM session per call; a non-null UnixUser from authenticate means the password
	 * was accepted. Unlike login, no realm check is done here.
	 */
	@Override
	public boolean checkPassword(String password) {
		try {
			// The manager's provider must be a LocalUserMgrProvider; otherwise the cast fails and
			// the Throwable branch returns false with the exception text.
			PAM pam = new PAM(((LocalUserMgrProvider) this.m_mgr.getProvider()).getServiceName());
			return pam.authenticate(m_user != null ? m_user.getUserName() : m_loginName, password) != null;
		} catch (PAMException e) {
			log.info("用户：{} 检查密码异常：{}", m_user != null ? m_user.getUserName() : "", e.getMessage());
			m_errorMessage = e.getMessage();
		} catch (Throwable e) {
			log.error("{} 登录异常：{}", m_user != null ? m_user.getUserName() : "", e.getMessage());
			m_errorMessage = e.getMessage();
		}
		return false;
	}

	@Override
	public boolean checkPassword(String loginName, String password) {
		// Overwrites this object's name and realm before authenticating, so later fallbacks in
		// getName or getUserId report this name.
		m_loginName = fixLoginName(loginName);
		m_realm = getRealm(loginName);
		try {
			PAM pam = new PAM(((LocalUserMgrProvider) this.m_mgr.getProvider()).getServiceName());
			return pam.authenticate(m_loginName, password) != null;
		} catch (PAMException e) {
			log.info("登录名：{}({}) 检查密码异常：{}", new Object[] { loginName, m_loginName, e.getMessage() });
			m_errorMessage = e.getMessage();
		} catch (Throwable e) {
			log.error("登录名：{} 登录异常：{}", loginName, e.getMessage());
			m_errorMessage = e.getMessage();
		}
		return false;
	}

	/**
	 * Returns the authenticated Unix user name, or null on a failed password, a realm refusal or
	 * any error. The realm argument is only logged; the realm checked comes from the login name's
	 * prefix.
	 */
	@Override
	public String login(String realm, String loginName, String password, String strLoginIP) {
		m_loginName = fixLoginName(loginName);
		m_realm = getRealm(loginName);
		UnixUser user;
		try {
			PAM pam = new PAM(((LocalUserMgrProvider) this.m_mgr.getProvider()).getServiceName());
			user = pam.authenticate(m_loginName, password);
			// With "dev:alice" and groups {staff}, the password succeeds but the check fails and
			// the result is null. With groups {root}, or with no prefix, the user name is
			// returned.
			if (user != null && !checkUserRealm(user, m_realm)) {
				m_errorMessage = "无权限";
				return null;
			} else {
				return user != null ? user.getUserName() : null;
			}
		} catch (PAMException e) {
			log.info("域：{} 登录名：{}({}) 登录异常：{}", new Object[] { realm, loginName, m_loginName, e.getMessage() });
			m_errorMessage = e.getMessage();
		} catch (UnsatisfiedLinkError e) {
			// 处理未能加载库
			log.error("无法加载库：{} 拒绝登录", e.getMessage());
			m_errorMessage = e.getMessage();
		} catch (Throwable e) {
			log.error("域：{} 登录名：{} 登录异常：{}", new Object[] { realm, loginName, e.getMessage() });
			m_errorMessage = e.getMessage();
		}
		return null;
	}

	/**
	 * Returns true only when PAM accepts the password and, when loginInfo is given, the realm
	 * check passes. Each error type stores its message and returns false.
	 */
	@Override
	public boolean login(String realm, String loginName, String password, LoginInfo loginInfo, int nLimit, List<LoginInfo> lstLogoutInfo) {
		m_loginName = fixLoginName(loginName);
		// A non-blank realm argument wins over the prefix. With realm " dev " and "staff:alice",
		// m_realm is "dev"; with realm null, m_realm is "staff".
		m_realm = realm != null && (realm = realm.trim()).length() > 0 ? realm : getRealm(loginName);
		UnixUser user;
		try {
			PAM pam = new PAM(((LocalUserMgrProvider) this.m_mgr.getProvider()).getServiceName());
			user = pam.authenticate(m_loginName, password);
			if (user != null && loginInfo != null) {
				// loginInfo is filled before the realm check, so a refused login still leaves this
				// object and the user name in it.
				loginInfo.setUser(this);
				loginInfo.setUserId(user.getUserName());
				if (!checkUserRealm(user, this.m_realm)) {
					m_errorMessage = "无权限";
					// Clearing user makes the final check return false while keeping the "no
					// permission" message.
					user = null;
				}
			}
		} catch (PAMException e) {
			log.info("域：{} 登录名：{}({}) 登录异常：{}", new Object[] { realm, loginName, m_loginName, e.getMessage() });
			m_errorMessage = e.getMessage();
			return false;
		} catch (UnsatisfiedLinkError e) {
			// 处理未能加载库
			log.error("无法加载库：{} 拒绝登录", e.getMessage());
			m_errorMessage = e.getMessage();
			return false;
		} catch (NoClassDefFoundError e) {
			// 处理未能加载类
			log.error("类加载失败：{} 拒绝访问", e.getMessage());
			m_errorMessage = e.getMessage();
			return false;
		} catch (Throwable e) {
			log.error("域：{} 登录名：{} 登录异常：{}", new Object[] { realm, loginName, e.getMessage() });
			m_errorMessage = e.getMessage();
			return false;
		}
		return user != null;
	}

	/**
	 * Logout, superior lookup and subordinate queries carry no hierarchy for local accounts and
	 * return false or null.
	 */
	@Override
	public boolean logout() {
		return false;
	}

	@Override
	public User getUp(String strDownName) {
		return null;
	}

	@Override
	public User[] getAllUp(String strDownName, boolean bAddSelf) {
		return null;
	}

	@Override
	public Map<String, ?> getAllUp() {
		return null;
	}

	@Override
	public void setUp(String strDownName, User objUp) {
	}

	public boolean isDown(String strDownName, Object lUserID) {
		return false;
	}

	@Override
	public boolean isDown(String downName, Object userId, int[] arrayDepth) {
		return false;
	}

	@Override
	public User[] findDownUsers(String strDownName) {
		// The shorter findDownUsers overloads fill in status -1, level 0, no depth array and no
		// sort, then delegate to the six-argument form, which returns null.
		return findDownUsers(-1, strDownName, 0, (int[][]) null, null, false);
	}

	@Override
	public User[] findDownUsers(String strDownName, int[][] arrayDepth) {
		return findDownUsers(-1, strDownName, 0, arrayDepth, null, false);
	}

	@Override
	public User[] findDownUsers(String strDownName, int iLevel) {
		return findDownUsers(-1, strDownName, iLevel, (int[][]) null, null, false);
	}

	@Override
	public User[] findDownUsers(String strDownName, String strSort, boolean bSortDESC) {
		return findDownUsers(-1, strDownName, 0, (int[][]) null, strSort, bSortDESC);
	}

	@Override
	public User[] findDownUsers(String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		return findDownUsers(-1, strDownName, 0, arrayDepth, strSort, bSortDESC);
	}

	@Override
	public User[] findDownUsers(String strDownName, int nLevel, String strSort, boolean bSortDESC) {
		return null;
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName, String strSort, boolean bSortDESC) {
		return null;
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		return findDownUsers(nStatus, strDownName, 0, arrayDepth, strSort, bSortDESC);
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName, int level, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		return null;
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, String strSort, boolean bSortDESC) {
		return findDownUsers(nStatus, strDownName, nLevel, (int[][]) null, strSort, bSortDESC);
	}

	/**
	 * The add and remove subordinate variants accept their ids and flags but report failure
	 * without doing anything.
	 */
	public boolean addDownUser(String strDownName, long lDownUserID) {
		return false;
	}

	@Override
	public boolean addDownUser(String strDownName, User objDownUser) {
		return false;
	}

	public boolean addDownUser(String strDownName, long lDownUserID, boolean bWriteDb) {
		return false;
	}

	public boolean addDownUser(String strDownName, User objDownUser, boolean bWriteDb) {
		return false;
	}

	public boolean addDownUser(String strDownName, long lUpUserID, long lDownUserID) {
		return false;
	}

	public boolean addDownUser(String strDownName, long lUpUserID, long lDownUserID, boolean bAutoLoad) {
		return false;
	}

	@Override
	public boolean addDownUser(String strDownName, User objupUser, User objDownUser) {
		return false;
	}

	public boolean removeDownUser(String strDownName, long lDownUserID, boolean bAutoLoad, boolean bWriteDb) {
		return false;
	}

	public boolean removeDownUser(String strDownName, long lUpUserID, long lDownUserID, boolean bAutoLoad) {
		return false;
	}

	@Override
	public boolean removeDownUser(String downName, Object upUserID, Object downUserID) {
		return false;
	}

	/**
	 * No password generator is provided for local accounts, so null is returned.
	 */
	@Override
	public String makePassword(int nType, int nLength) {
		return null;
	}

	/**
	 * Friend groups and friends are not kept for local accounts; lookups return null, totals
	 * return 0 and deletion returns false.
	 */
	@Override
	public FriendGroup addFriendGroup(String strGroupName) {
		return null;
	}

	@Override
	public FriendGroup addFriendGroup(String strGroupName, String strPropName, String strPropValue) {
		return null;
	}

	@Override
	public FriendGroup addFriendGroup(String strGroupName, String[] arrayPropName, String[] arrayPropValue) {
		return null;
	}

	@Override
	public FriendGroup[] findFriendGroups(String strFriendGroupName) {
		return null;
	}

	@Override
	public boolean deleteFriendGroup(long lFriendGroupID) {
		return false;
	}

	@Override
	public long getFriendGroupTotal() {
		return 0;
	}

	@Override
	public FriendGroup getFriendGroup(long lFriendGroupID) {
		return null;
	}

	@Override
	public Friend getFriend(long lFriendUserID) {
		return null;
	}

	@Override
	public boolean copy(User objCopyFrom, boolean bWithID) {
		return false;
	}
	
	/**
	 * A null realm admits everyone. Otherwise the account is admitted when any group equals root
	 * or the realm, ignoring case. For example, groups {wheel, Staff} with realm "staff" returns
	 * true. A null user or null group set returns false after logging.
	 */
	private static boolean checkUserRealm(UnixUser user, String realm) {
		if (realm != null) {
			if (user != null) {
				Set<String> groups = user.getGroups();
				if (groups != null) {
					for (String group : groups) {
						if ("root".equalsIgnoreCase(group)) {
							return true;
						} else if (realm.equalsIgnoreCase(group)) {
							return true;
						}
					}
					// The guard avoids building the argument array when debug logging is off.
					if (log.isDebugEnabled()) {
						log.debug("用户：{}({}) 所属组：{} 不能进入域：{}", new Object[] { user.getUserName(), user.getUID(),
								groups, realm });
					}
				} else {
					log.info("用户：{}({}) 组信息为空", user.getUserName(), user.getUID());
				}
			} else {
				log.error("用户参数为空", new Exception("用户参数为空"));
			}
			return false;
		}
		return true;
	}

	/**
	 * 得到登录域名
	 * 
	 * @param loginName
	 *            带域的登录名
	 * @return 返回登录域名，可能为null
	 */
	protected static String getRealm(String loginName) {
		// Trims, then returns the text before the first colon. "staff:alice" gives "staff";
		// ":alice" and "alice" give null because the colon index must be above 0.
		if (loginName != null) {
			int index = (loginName = loginName.trim()).indexOf(':');
			if (index > 0) {
				return loginName.substring(0, index);
			}
		}
		return null;
	}

	/**
	 * 根据带域的登录名取出登录名
	 * 
	 * @param loginName
	 *            带域的登录名
	 * @return 返回处理后的小写登录名，参数为null时返回null
	 */
	protected static String fixLoginName(String loginName) {
		// Keeps everything after the first colon and lowercases it without trimming. "Staff:Alice"
		// gives "alice", ":Bob" gives "bob", and "a:b:c" gives "b:c".
		if (loginName != null) {
			int index = loginName.indexOf(':');
			if (index >= 0) {
				loginName = loginName.substring(index + 1);
			}
			return loginName.toLowerCase();
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		// Produces output such as "LocalUserUser@1b6d3586 UserName=alice UID=1000 Groups:staff,dev
		// Realm=staff LoginName=alice"; the account section appears only when an account is
		// loaded.
		sbuf.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(this.hashCode()));
		if (this.m_user != null) {
			int n = 0;
			sbuf.append(" UserName=").append(this.m_user.getUserName()).append(" UID=").append(this.m_user.getUID()).append(" Groups:");
			Set<String> groups = this.m_user.getGroups();
			for (String group : groups) {
				// The counter puts commas only between group names, never before the first one.
				if (n > 0) {
					sbuf.append(',');
				}
				n++;
				sbuf.append(group);
			}
		}
		if (this.m_realm != null) {
			sbuf.append(" Realm=").append(this.m_realm);
		}
		if (this.m_loginName != null) {
			sbuf.append(" LoginName=").append(this.m_loginName);
		}
		return sbuf.toString();
	}

	@Override
	public long getLoadTime() {
		// No load time is recorded for local accounts, so 0 is returned.
		return 0;
	}

}
