/*
 * Adds user operations to BaseAbstract for model objects whose data is a User managed by a
 * UserMgr. Login names live on the User as single strings of the form realm:name, which the nested
 * LoginName class splits and rebuilds. Creation and searches go through the UserMgr, while
 * login-name, password and hierarchy calls act on the User from getData. Each User found or
 * created is wrapped through get(User).
 */
package com.lornelor.model.base;

import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class UserAbstract<TargetClass extends BaseAbstract<?, ?, ?>>
		extends BaseAbstract<TargetClass, User, UserMgr> implements Serializable {
	public static final long serialVersionUID = 1;
	
	public static class LoginName {
		private String	m_realm;
		private String	m_loginName;
		
		/**
		 * Splits at the first colon only: "corp:alice" gives realm corp and name alice, "a:b:c"
		 * gives realm a and name b:c, ":alice" gives a null realm, and text without a colon is all
		 * name; a null argument throws NullPointerException from indexOf.
		 */
		public LoginName(String loginName) {
			super();
			int index = loginName.indexOf(':');
			if (index >= 0) {
				m_realm = index == 0 ? null : loginName.substring(0, index);
				m_loginName = loginName.substring(index+1);
			} else {
				m_realm = null;
				m_loginName = loginName;
			}
		}
		/**
		 * Parses first, then replaces the realm, so ("hr", "corp:alice") ends as realm hr and name
		 * alice.
		 */
		public LoginName(String realm, String loginName) {
			this(loginName);
			m_realm = realm;
		}
		@Override
		public String toString() {
			// A null or empty realm prints the bare name, so "alice" parses and prints back
			// unchanged; a null name prints null.
			if (m_loginName!=null) {
				if (m_realm!=null && m_realm.length()>0) {
					return m_realm+':'+m_loginName;
				} else {
					return m_loginName;
				}
			}
			return null;
		}
		public String getRealm() {
			return m_realm;
		}
		public void setRealm(String val) {
			m_realm = val;
		}
		public String getLoginName() {
			return m_loginName;
		}
		public void setLoginName(String val) {
			m_loginName = val;
		}
	}
	
	protected UserAbstract(User obj) {
		super(obj);
	}
	
	public UserAbstract(String providerName, int tranID) {
		super(providerName, tranID);
	}

	/**
	 * Accepts every record, so findUser and findDownUsers keep all results unless a subclass
	 * narrows this.
	 */
	@Override
	protected boolean checkData(User data) {
		return true;
	}

	@Override
	protected void createInit(TargetClass data) {
	}

	@Override
	protected UserMgr getMgr(String providerName, int tranID) {
		return ModelFactory.getUserMgr(providerName, tranID);
	}

	public TargetClass create(String realm, String loginName, String password, String userName) {
		UserMgr mgr = (UserMgr)m_mgr;
		// A colon after the first character would be read back as a realm separator, so such names
		// are refused with an error message.
		if (loginName!=null && loginName.indexOf(':') > 0) {
			setErrorMessage("登录名包含非法字符：:");
			return null;
		}
		// Gives "corp:alice" when both parts are present, otherwise the bare name, matching the
		// form LoginName parses.
		String s = realm!=null && loginName!=null ? realm+':'+loginName : loginName;
		User user = mgr.createUser(s, password, userName);
		if (user !=null) {
			TargetClass result = get(user);
			if (result != null)
			{
				// Subclass hook for new objects; it runs only when both creation and wrapping
				// succeed.
				createInit(result);
				return result;
			}
		} else {
			setErrorMessage(mgr.getErrorMessage());
		}
		return null;
	}

	/**
	 * With no data loaded the result is an empty array, not null.
	 */
	public LoginName[] getLoginName() {
		User data = (User)getData();
		if (data != null) {
			String[] loginNames = data.getLoginName();
			int size = loginNames.length;
			LoginName[] rets = new LoginName[size];
			for (int n=0; n<size; n++) {
				rets[n] = new LoginName(loginNames[n]);
			}
			return rets;
		}
		return new LoginName[0];
	}

	/**
	 * Uses the realm:name string from toString, the same string form create passes to the manager
	 * and get(LoginName) looks up.
	 */
	public boolean addLoginName(LoginName loginName) {
		User data = (User)getData();
		if (data!=null) {
			return data.addLoginName(loginName.toString());
		}
		return false;
	}
	
	public boolean deleteLoginName(LoginName loginName) {
		User data = (User)getData();
		if (data!=null) {
			return data.deleteLoginName(loginName.toString());
		}
		return false;
	}
	
	public boolean deleteLoginName(int loginNameIndex) {
		User data = (User)getData();
		if (data!=null) {
			return data.deleteLoginName(loginNameIndex);
		}
		return false;
	}
	
	public TargetClass get(LoginName loginName) {
		if (loginName != null) {
			User find = ((UserMgr)m_mgr).getUser(loginName.toString());
			return find!=null ? get(find) : null;
		}
		return null;
	}

	public boolean setPassword(String password) {
		return ((User)getData()).setPassword(password);
	}
	
	public boolean setPasswordData(String passwordData) {
		return ((User)getData()).setPasswordData(passwordData);
	}

	/**
	 * retTotal[0], if the array is non-null and has a slot, receives the number of objects
	 * returned here after checkData filtering.
	 */
	public TargetClass[] findUser(String realm, boolean isOrderASC, int pageNum, int pageSize, int retTotal[])
	{
		List<TargetClass> result = new ArrayList<TargetClass>();
		
		FindResult<User> findResult = ((UserMgr)m_mgr).findUser(realm, isOrderASC, pageNum, pageSize);
		for (User data: findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		if (retTotal!=null && retTotal.length>0) {
			retTotal[0] = result.size();
		}
		
		return result.toArray(getEmptyArray());
	}

	public boolean addDownUser(String downName, UserAbstract<?> downUser) {
		return ((User)getData()).addDownUser(downName, downUser.getData());
	}

	public boolean addDownUser(String downName, UserAbstract<?> upUser, UserAbstract<?> downUser) {
		return ((User)getData()).addDownUser(downName, upUser.getData(), downUser.getData());
	}

	public TargetClass getUp(String downName) {
		User upUser = ((User)getData()).getUp(downName);
		return upUser!=null ? get(upUser) : null;
	}

	@SuppressWarnings("unchecked")
	public TargetClass[] findDownUsers(int status, String downName, int level, int[][] retDepths, String orderBy, boolean isOrderAsc) {
		// The ascending flag is negated before being handed to User.findDownUsers; a null result
		// becomes an empty array.
		User[] users = ((User)getData()).findDownUsers(status, downName, level, retDepths, orderBy, !isOrderAsc);
		if (users != null) {
			List<TargetClass> result = new ArrayList<TargetClass>(users.length);
			for (User data: users) {
				if (checkData(data)) {
					result.add(get(data));
				}
			}
			return result.toArray(getEmptyArray());
		}
		return getEmptyArray();
	}
}
