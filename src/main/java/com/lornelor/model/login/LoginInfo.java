/*
 * Holds one login session: a random session id bound to the client's user agent, the user it
 * belongs to, the login ip, login and last-action times, a lazily loaded permission session and
 * free-form attributes. The short constructor starts a new session and generates its sid with
 * generateSid. The long constructor rebuilds a session from stored values, finds the user from the
 * login name or from the sid and ip, and stamps the loaded user with the sid. checkSid verifies a
 * presented sid against the same check string that generateSid used. The user and permissions are
 * fetched through the UserMgr on demand rather than held.
 */
package com.lornelor.model.login;

import com.lornelor.model.ModelException;
import com.lornelor.model.rbac.Operation;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.PermissionSession;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.UserProxy;
import com.lornelor.model.util.Globals;
import com.lornelor.util.IPAddress;
import com.lornelor.util.MD5;
import com.lornelor.util.StringUtils;

import java.io.Serializable;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginInfo implements Serializable {

	private static Logger log = LoggerFactory.getLogger(LoginInfo.class.getName());
	/**
	 * Lazy holder: the SecureRandom is created only when generateSid first touches Holder, not
	 * when LoginInfo itself is loaded.
	 */
	static private class Holder {
        static final SecureRandom	numberGenerator = new SecureRandom();
    }

	public static final long serialVersionUID = 1L;
	
	/**
	 * Values for m_actionType; the long constructor maps any negative action type to ACTION_LOGIN.
	 */
	public final static int ACTION_LOGIN			= 0;
	public final static int ACTION_LOGOUT			= 1;
	public final static int ACTION_CHECK			= 2;
	public final static int ACTION_CHECK_TIMEOUT	= 3;
	
	private String 		m_sid;
	private UserMgr		m_userMgr;
	private Object 		m_userId;
	private long 		m_loginTime;
	private long 		m_actionTime;
	/**
	 * Stays 0 for sessions built with the short constructor; only the long constructor sets it.
	 */
	private long 		m_timeout;
	private IPAddress	m_loginIp;
	private String 		m_userAgent;
	private int 		m_actionType;
	private String 		m_serverIdentify;
	private String		m_loginName;
	private PermissionSession	m_permissionSession;
	/**
	 * Created on the first setAttribute, so the getters must cope with a null map.
	 */
	private Map<String, Object> m_attributes; 
	private String		m_errorMessage;

	/**
	 * SimpleDateFormat is not thread-safe and this one instance is shared by all sessions, so each
	 * use below locks on it.
	 */
	static final SimpleDateFormat m_dateFormatter = new SimpleDateFormat("yyyy年 MMMM dd a h:m:s", Globals.getLocale());

	/**
	 * Starts a new session: the sid is derived from userAgent, both times are now and the action
	 * is ACTION_LOGIN; the user id stays unset until setUser or setUserId is called.
	 */
	public LoginInfo(String serverIdentify, UserMgr userMgr, String ip, String userAgent) {
		m_serverIdentify = serverIdentify;
		m_userMgr = userMgr;
		m_sid = generateSid(userAgent);
		setLoginIp(ip);
		m_loginTime = System.currentTimeMillis();
		m_actionTime = m_loginTime;
		m_actionType = ACTION_LOGIN;
	}
	
	/**
	 * Throws ERR_PARAMETER when the sid has five characters or fewer or userMgr is null, and
	 * ERR_NOTFOUND when the login name or the resolved user id has no user.
	 */
	public LoginInfo(String serverIdentify, String sid, Object userId, String loginName,
			UserMgr userMgr, String ip, String userAgent,
			long loginTime, long actionTime, long timeout, int actionType) {
		m_serverIdentify = serverIdentify;
		m_userAgent = userAgent;
		if (sid != null && sid.length() > 5) {
			m_sid = sid;
		} else {
			String msg = "登录标识不合法：" + sid;
			ModelException ex = new ModelException(msg, ModelException.ErrorCode.ERR_PARAMETER);
			log.error(msg, ex);
			throw ex;
		}
		if (userMgr == null) {
			String msg = "用户管理对象为空";
			ModelException ex = new ModelException(msg, ModelException.ErrorCode.ERR_PARAMETER);
			log.error(msg, ex);
			throw ex;
		}
		m_userMgr = userMgr; 
		m_loginName = loginName; 
		m_userId = userId;
		// A login name takes precedence and must resolve to a user (ERR_NOTFOUND otherwise).
		// Without one, the given user id is kept; without that either, it is looked up from the
		// sid and ip and may stay null when the sid is not online.
		if (loginName != null) {
			User user = userMgr.getUser(loginName);
			if (user == null) {
				String msg = "用户登录名不存在：" + loginName;
				ModelException ex = new ModelException(msg, ModelException.ErrorCode.ERR_NOTFOUND);
				log.error(msg);
				throw ex;
			}
			m_userId = user.getObjectId();
		} else if (m_sid != null && m_sid.length() > 0) {
			if (m_userId == null) {
				m_userId = userMgr.getProvider().getLogin(userMgr).getUserID(m_sid, ip);
				if (m_userId == null && log.isTraceEnabled()) {
					log.trace("sid：{}非在线", m_sid);
				}
			}
		} else {
			log.info("构造登录信息时未提供登录名及sid");
		}
		setLoginIp(ip);
		// Zero means not recorded: loginTime falls back to now, and actionTime falls back to the
		// login time.
		m_loginTime = loginTime != 0 ? loginTime : System.currentTimeMillis(); 
		m_actionTime = actionTime != 0 ? actionTime : m_loginTime; 
		m_timeout = timeout; 
		m_actionType = actionType >= 0 ? actionType : ACTION_LOGIN; 
		// Loading the user confirms the id still exists and lets the sid be attached; the manager
		// must return a UserProxy here because the cast is unconditional.
		if (m_userMgr != null && m_userId != null) {
			User user = m_userMgr.get(m_userId);
			if (user == null) {
				String msg = "无法加载用户：" + m_userId;
				ModelException ex = new ModelException(msg, ModelException.ErrorCode.ERR_NOTFOUND);
				log.error(msg);
				throw ex;
			}
			((UserProxy)user).setSID(m_sid);
		} 
	}

    /**
     * Normalizes the check string bound into a sid: null becomes empty, and everything from "
     * NetType" on is dropped, so "Mozilla/5.0 NetType/WIFI" and "Mozilla/5.0 NetType/4G" both give
     * "Mozilla/5.0". A match at position 0 leaves the string whole.
     */
    protected static String fixCheckString(String checkString) {
        if (checkString != null) {
            int index = checkString.indexOf(" NetType");// drop the NetType suffix before checking
            return index > 0 ? checkString.substring(0, index) : checkString;
        } else {
            return "";
        }
    }
	
	/**
	 * Turns 16 secure random bytes into text, with the version-4 and IETF variant bits set as in a
	 * random UUID. It then appends the first five characters of the MD5 of that text's first five
	 * characters plus the normalized check string. checkSid recomputes this tail, so a sid
	 * validates only with the same user agent.
	 */
	public static String generateSid(String checkString) {
        SecureRandom ng = Holder.numberGenerator;

        byte randomBytes[] = new byte[16];
        ng.nextBytes(randomBytes);

        randomBytes[6]  &= 0x0f;  /* clear version        */
        randomBytes[6]  |= 0x40;  /* set to version 4     */
        randomBytes[8]  &= 0x3f;  /* clear variant        */
        randomBytes[8]  |= 0x80;  /* set to IETF variant  */
        String sid = StringUtils.toNumberLetterString(randomBytes);
        String md5 = MD5.hash(String.format("%s%s", sid.substring(0, 5), fixCheckString(checkString)));
        return String.format("%s%s", sid, md5.substring(0, 5));
	}
	
	/**
	 * Recomputes the MD5 tail from the sid's first five characters and the check string and
	 * compares it with the sid's last five characters; a null sid or one of five characters or
	 * fewer is rejected.
	 */
	public static boolean checkSid(String sid, String checkString) {
		int len;
		if (sid != null && (len = sid.length()) > 5) {
			String md5 = MD5.hash(String.format("%s%s", sid.substring(0, 5), fixCheckString(checkString))); 
			String chk = sid.substring(len - 5, len);
			boolean isValid = md5.substring(0, 5).equals(chk);
			return isValid;
		} else {
			return false;
		}
	}
	
	public long getActionTime() {
		return m_actionTime;
	}
	
	public String getActionTimeStr() {
		synchronized (m_dateFormatter) { return m_dateFormatter.format( new Date( m_actionTime) ); }
	}
	
    public Object getAttribute(String name) {
        if (m_attributes != null) {
            return m_attributes.get(name);
        } else {
            return null;
        }
    }
    
    public String getAttributeString(String name) {
        if (m_attributes != null) {
        	Object val = m_attributes.get(name);
        	if (val != null) {
        		return val.toString();
        	}
        } 
        return null;
    }
    
    public void setAttribute(String name, Object value) {
        if (m_attributes == null) {
            m_attributes = new HashMap<String, Object>();
        }
        m_attributes.put(name, value);
    }
	
	public String getErrorMessage() {
		return m_errorMessage;
	}
	
	/**
	 * Formats the action time, not the login time, with a new formatter on each call, so no lock
	 * is needed.
	 */
	public String getGenTimeStr(String format) {
		SimpleDateFormat	formatter = new SimpleDateFormat(format, Globals.getLocale());
		return formatter.format( new Date( m_actionTime) );
	}
	
	public int getActionType() {
		return m_actionType;	
	}
	
	/**
	 * Returns empty text rather than null when no ip was recorded.
	 */
	public String getLoginIp() {
		if (m_loginIp != null) {
			return m_loginIp.getHostAddress();
		} else {
			return "";
		}
	}
	
	public IPAddress getLoginIpAddress() {
		return m_loginIp;
	}
	
	public String getUserAgent() {
		return m_userAgent;
	}
	
	public boolean isLoginIpEquals(String ip) {
		if (m_loginIp != null) {
			return m_loginIp.isMatch(ip);
		} else {
			return false;
		}
	}
	
	/**
	 * On first use, once a user id is known, fetches the permission session from the provider's
	 * PermissionMgr and caches it; with no user id or no session the answer is false.
	 */
	public boolean hasPermission(String resourceKey, Operation oper) {
	    if (m_permissionSession == null && m_userId != null) {
			setPermissionSession(PermissionMgr.getInstance(m_userMgr.getProviderName()).getPermissionSession(m_userId));
	    }
		if (m_permissionSession == null) {
			return false;
		} else {
			return m_permissionSession.hasPermission(resourceKey, oper);
		}
	}
	
	protected void setPermissionSession(PermissionSession permissionSession) {
		m_permissionSession = permissionSession;
	}
	
	/**
	 * Takes the part of the login name before the first colon, so "corp:alice" gives "corp"; with
	 * no colon, a leading colon or no login name it returns null.
	 */
	public String getRealm() {
		String loginName = getLoginName();
		if (loginName != null) {
			int index = loginName.indexOf(':');
			if (index > 0) {
				return loginName.substring(0, index);
			}
		}
		return null;
	}
	
	public long getLoginTime() {
		return m_loginTime;
	}
	
	public String getLoginTimeStr() {
		synchronized (m_dateFormatter) { return m_dateFormatter.format( new Date( m_loginTime) ); }
	}
	
	public String getLoginTimeStr(String format) {
		SimpleDateFormat	formatter = new SimpleDateFormat(format, Globals.getLocale());
		return formatter.format( new Date( m_loginTime) );
	}

	public final String getSid() {
		return m_sid;
	}
	
	public long getTimeout() {
		return m_timeout;
	}
	
	/**
	 * Reloads the user from the manager on every call rather than caching it. The user carries
	 * this session's sid, so its logout() ends this session.
	 */
	public final User getUser() {
		// Null when no user id is set; otherwise the manager is asked on each call.
		User user = m_userId != null ? m_userMgr.get(m_userId) : null;
		if (user instanceof UserProxy) {
			((UserProxy)user).setSID(m_sid);
		}
		return user;
	}

	/**
	 * A null user is ignored and the current id is kept.
	 */
	public final void setUser(User user) {
		if (user != null) {
		   m_userId = user.getObjectId();
		}
	}
	
	public final Object getUserId() {
		return m_userId;
	}
	public final void setUserId(Object userId) {
	    m_userId = userId;
	}
	
	public final UserMgr getUserMgr() {
		return m_userMgr;
	}
	
	public void setActionTime(long actionTime) {
		m_actionTime = actionTime;
	}
	
	public void setActionType(int actionType) {
		m_actionType = actionType;
	}
	
	public void setLoginIp(String loginIp) {
		if (loginIp == null) {
			m_loginIp = null;
		} else {
			m_loginIp = IPAddress.get(loginIp);
		}	
	}
	
	/**
	 * Null or empty values are ignored, so a known agent is not wiped.
	 */
	public void setUserAgent(String userAgent) {
		if (userAgent != null && userAgent.length() > 0) {
			m_userAgent = userAgent;
		}
	}
	
	public void setLoginTime(long loginTime) {
		m_loginTime = loginTime;
	}
	public String getServerIdentify() {
		return m_serverIdentify;
	}
	public String getLoginName() {
		return m_loginName;
	}
	
	public void setLoginName(String loginName) {
		m_loginName = loginName;
	}
	
	/**
	 * Needs a non-null user manager for the provider name, and when a user id is set it reloads
	 * the user through getUser.
	 */
	public String toString() {
		StringBuffer	sbuf = new StringBuffer();
		
		sbuf.append( getClass().getSimpleName() )
				.append('@')
				.append( Integer.toHexString(hashCode()) )
				.append(" SID=")
				.append(m_sid)
				.append(" ProviderName=")
				.append(m_userMgr.getProviderName());
		if (m_loginName != null && m_loginName.length() > 0) {
			sbuf.append(" loginName=")
				.append(m_loginName);
		}
		if (m_userId != null) {
			sbuf.append(" userID=")
				.append(m_userId);
		}
		if (m_serverIdentify != null && m_serverIdentify.length() > 0) {
			sbuf.append(" serverIdentify=")
				.append(m_serverIdentify);
		}
		if (m_loginTime > 0) {
			sbuf.append(" 登录时间:")
				.append(getLoginTimeStr());
		}
		if (m_actionTime > 0) {
			sbuf.append(" 操作时间:")
				.append(getActionTimeStr());
		}

		if (m_userId != null) {
			sbuf.append(" 用户ID:").append(m_userId)
				.append(' ').append(getUser());
		}
		
		return sbuf.toString();
	}
}
