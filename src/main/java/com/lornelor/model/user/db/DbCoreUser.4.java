package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongTree;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.user.User;
import com.lornelor.util.EncryptionManager;
import com.lornelor.util.StringList;
import com.lornelor.util.Util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库核心用户数据接口
 */
public class DbCoreUser implements User, Serializable {
	private static Logger log = LoggerFactory.getLogger(DbCoreUser.class);
	/**
	 * checkPassword uses this to limit reloads after a mismatch.
	 */
	private long m_lLoadTime = System.currentTimeMillis();

	/** 最后一次操作的错误信息 **/
	public String m_strErrorMessage = "";

	/** 登录密码缓存值 **/
	private String m_strPassword;

	/**
	 * DLM and YHMM are read as parallel lists, matched by index.
	 */
	private StringList DLM;
	private StringList YHMM;

	/** 数据修改内部使用参数 **/
	StringList DLMModify = null;
	private LinkedList DLMNew = null;
	private long YHH = -1L;
	/**
	 * Property caches are null until loaded. The New, Mod and Del maps hold pending inserts,
	 * updates and deletes.
	 */
	private Hashtable m_lstUserProp = null;
	private Hashtable m_lstPropNew = null;
	private Hashtable m_lstPropMod = null;
	private Hashtable m_lstPropDel = null;
	private Hashtable m_lstPropText = null;
	private Hashtable m_lstPropTextNew = null;
	private Hashtable m_lstPropTextMod = null;
	private Hashtable m_lstPropTextDel = null;
	private boolean m_bChange = false;
	private boolean m_bCSChange = false;
	private boolean m_bCSWBChange = false;
	private boolean m_bInfoChange = false;
	private boolean m_bDLMChange = false;
	private boolean m_bLoad = false;
	private Hashtable m_objDownTrees = null;

	/**
	 * 删除用户某一个名称开始的所有自定义文本信息。
	 * 
	 * @param strPropName
	 *            String 自定义文本参数名称的前半部分。
	 * @return int 返回影响的参数个数。
	 */
	public int deletePropAllText(String strPropName) {
		// A null prefix deletes nothing. An empty prefix matches every key.
		if (strPropName == null)
			return 0;

		if (m_lstPropText == null) {
			if (!loadYHCSWBFromDb(YHH))
				return 0;
		}

		int nCount = 0;
		Enumeration enuKey = m_lstPropText.keys();
		String strKey = null;
		while (enuKey.hasMoreElements()) {
			strKey = (String) enuKey.nextElement();

			if (strKey == null || !strKey.startsWith(strPropName))
				continue;

			// A key only pending insert was never stored, so dropping it from the pending-new map
			// is enough and no delete is recorded.
			if (m_lstPropTextNew != null && m_lstPropTextNew.containsKey(strKey)) {
				m_lstPropTextNew.remove(strKey);
				nCount++;
				continue;
			}

			if (!m_lstPropText.containsKey(strKey))
				continue;

			if (m_lstPropTextMod != null && m_lstPropTextMod.containsKey(strKey)) {
				m_lstPropTextMod.remove(strKey);
				nCount++;
			}
			if (m_lstPropTextDel == null)
				m_lstPropTextDel = new Hashtable();
			// The delete map keeps the value being removed, keyed by the parameter name.
			m_lstPropTextDel.put(strKey, m_lstPropText.get(strKey));
			m_lstPropText.remove(strKey);
			m_bCSWBChange = true;
		}

		// Only keys dropped from the pending-new or pending-modify maps are counted. For example,
		// one stored unmodified key and one pending-new key both matching the prefix return 1.
		return nCount;
	}

	/**
	 * 删除某个用户的所有以某个名字开始的时间属性
	 * 
	 * @param strPropName
	 *            String 参数名称的前半部分。
	 * @return int 是否成功。0:失败,1:成功。
	 */
	public final int deletePropAllTime(String strPropName) {
		// The boolean result becomes 1 for success and 0 for failure.
		return deletePropAll(strPropName) == true ? 1 : 0;
	}

	/**
	 * 删除用户某一个名称开始的所有自定义信息。
	 * 
	 * @param strPropName
	 *            String 自定义参数名称的前半部分。
	 * @return int 是否成功。0:失败,1:成功。
	 */
	public final int deletePropAllUser(String strPropName) {
		return deletePropAll(strPropName) == true ? 1 : 0;
	}

	/**
	 * 累加属性值
	 * 
	 * @param strPropName
	 *            String 属性名称。
	 * @param objPropValue
	 *            Object 属性值。
	 * @return boolean 是否成功
	 */
	public boolean addProp(String strPropName, Object objPropValue) {
		if (strPropName == null || objPropValue == null) {
			m_strErrorMessage = "属性名或属性值不能为空。";
			return false;
		}

		String strName = strPropName.trim();
		if (strName.equals("")) {
			m_strErrorMessage = "属性名不能为空字符。";
			return false;
		}

		if (m_lstUserProp == null) {
			if (!loadYHCSFromDb(YHH))
				return false;
			// A successful load may leave no map, so an empty one is created before adding.
			if (m_lstUserProp == null)
				m_lstUserProp = new Hashtable();
		}

		String[] oldValue, arrayValue;
		if (m_lstUserProp.containsKey(strName)) {
			oldValue = (String[]) m_lstUserProp.get(strName);
			arrayValue = new String[oldValue.length + 1];
			int i;
			for (i = 0; i < oldValue.length; i++) {
				arrayValue[i] = oldValue[i];
			}
			// The new value is appended to the existing array. For example, ["1","2"] plus " 3 "
			// gives ["1","2","3"]. Values are stored trimmed, as their toString().
			arrayValue[i] = objPropValue.toString().trim();
			m_lstUserProp.remove(strName);
		} else {
			arrayValue = new String[1];
			arrayValue[0] = objPropValue.toString().trim();
		}

		// Same bookkeeping as setPropText: a pending insert stays an insert, a deleted or stored
		// name becomes an update with its pending delete cancelled, and anything else becomes a
		// new insert.
		if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
			m_lstPropNew.remove(strName);
			m_lstPropNew.put(strName, arrayValue);
		} else if ((m_lstPropDel != null && m_lstPropDel.containsKey(strName)) || m_lstUserProp.containsKey(strName)) {
			if (m_lstPropDel != null)
				m_lstPropDel.remove(strName);
			if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
				m_lstPropMod.remove(strName);
			} else if (m_lstPropMod == null) {
				m_lstPropMod = new Hashtable();
			}
			m_lstPropMod.put(strName, arrayValue);
		} else {
			if (m_lstPropNew == null)
				m_lstPropNew = new Hashtable();
			m_lstPropNew.put(strName, arrayValue);
		}

		m_lstUserProp.put(strName, arrayValue);
		m_bCSChange = true;
		return true;
	}

	/**
	 * 设置用户自定义文本参数值，值为空时删除该参数。
	 * 
	 * @param strPropName
	 *            String 参数名称。
	 * @param strPropValue
	 *            String 参数值。
	 * @return boolean 是否成功
	 */
	public boolean setPropText(String strPropName, String strPropValue) {
		// A null or blank value deletes the parameter instead. deletePropText then applies its own
		// load and name checks.
		if (strPropValue == null || strPropValue.trim().length() == 0)
			return deletePropText(strPropName);

		m_strErrorMessage = "";
		if (!m_bLoad) {
			m_strErrorMessage = "产品信息未装载。";
			return false;
		}

		if (m_lstPropText == null) {
			if (!loadYHCSWBFromDb(YHH))
				return false;
		}

		String strName;
		if (strPropName == null || strPropValue == null || (strName = strPropName.trim()).length() == 0) {
			m_strErrorMessage = "必须指定参数名称和参数值。";
			return false;
		}

		// A name already pending insert keeps its insert with the new value. A deleted or stored
		// name becomes an update with its pending delete cancelled. Anything else becomes a new
		// insert.
		if (m_lstPropTextNew != null && m_lstPropTextNew.containsKey(strName)) {
			m_lstPropTextNew.remove(strName);
			m_lstPropTextNew.put(strName, strPropValue);
		} else if ((m_lstPropTextDel != null && m_lstPropTextDel.containsKey(strName))
				|| m_lstPropText.containsKey(strName)) {
			if (m_lstPropTextDel != null)
				m_lstPropTextDel.remove(strName);
			if (m_lstPropTextMod != null && m_lstPropTextMod.containsKey(strName)) {
				m_lstPropTextMod.remove(strName);
			} else if (m_lstPropTextMod == null) {
				m_lstPropTextMod = new Hashtable();
			}
			m_lstPropTextMod.put(strName, strPropValue);
		} else {
			if (m_lstPropTextNew == null)
				m_lstPropTextNew = new Hashtable();
			m_lstPropTextNew.put(strName, strPropValue);
		}

		if (m_lstPropText.containsKey(strName))
			m_lstPropText.remove(strName);
		m_lstPropText.put(strName, strPropValue);
		m_bCSWBChange = true;
		return true;
	}

	/**
	 * 设置用户自定义文本参数的多个值，本实现不支持。
	 * 
	 * @param strPropName
	 *            String 参数名称。
	 * @param arrayPropValue
	 *            String[] 参数值。
	 * @return boolean 总是返回 false
	 */
	public boolean setPropText(String strPropName, String[] arrayPropValue) {
		log.error("setPropText() 未实现");
		return false;
	}

	/**
	 * 删除用户指定的自定义文本参数。
	 * 
	 * @param strPropName
	 *            String 参数名称。
	 * @return boolean 是否成功
	 */
	public boolean deletePropText(String strPropName) {
		m_strErrorMessage = "";
		if (!m_bLoad) {
			m_strErrorMessage = "产品信息未装载。";
			return false;
		}

		if (m_lstPropText == null) {
			if (!loadYHCSWBFromDb(YHH))
				return false;
		}

		String strName;
		if (strPropName == null || (strName = strPropName.trim()).length() == 0) {
			m_strErrorMessage = "必须指定参数名称和参数值。";
			return false;
		}

		if (m_lstPropTextNew != null && m_lstPropTextNew.containsKey(strName)) {
			m_lstPropTextNew.remove(strName);
			return true;
		}

		// A name that is not stored counts as deleted and still returns true.
		if (!m_lstPropText.containsKey(strName))
			return true;

		if (m_lstPropTextMod != null && m_lstPropTextMod.containsKey(strName))
			m_lstPropTextMod.remove(strName);
		if (m_lstPropTextDel == null)
			m_lstPropTextDel = new Hashtable();
		m_lstPropTextDel.put(strName, m_lstPropText.get(strName));
		m_lstPropText.remove(strName);
		m_bCSWBChange = true;
		return true;
	}

	/**
	 * 获得用户指定自定义文本参数的所有值，本实现不支持。
	 * 
	 * @param strPropName
	 *            String 参数名称。
	 * @return String[] 总是返回 null
	 */
	public String[] getAllPropText(String strPropName) {
		log.error("String[] getAllPropText()未实现");
		return null;
	}

	/**
	 * 获得用户所有的自定义文本参数，未装载时先从数据库装载。
	 * 
	 * @return Map 参数名到参数值的集合
	 */
	public Map getPropText() {
		if (m_lstPropText == null)
			loadYHCSWBFromDb(YHH);
		return m_lstPropText;
	}

	/**
	 * 获得用户指定的自定义文本参数值。
	 * 
	 * @param strPropName
	 *            String 参数名称。
	 * @return String 返回参数值
	 */
	public final String getPropText(String strPropName) {
		return getPropText(strPropName, true);
	}

	/**
	 * 获得用户指定的自定义文本参数值。
	 * 
	 * @param strPropName
	 *            String 参数名称。
	 * @param bAllowEmpty
	 *            boolean 参数不存在或值为空时是否返回空字符串而不是 null。
	 * @return String 返回参数值
	 */
	public String getPropText(String strPropName, boolean bAllowEmpty) {
		m_strErrorMessage = "";
		if (!m_bLoad) {
			m_strErrorMessage = "产品信息未装载。";
			return null;
		}

		if (m_lstPropText == null) {
			if (!loadYHCSWBFromDb(YHH))
				return null;
		}

		String strName;
		if (strPropName == null || (strName = strPropName.trim()).length() == 0) {
			m_strErrorMessage = "必须指定参数名称和参数值。";
			return null;
		}
		if (m_lstPropText.containsKey(strName)) {
			String strValue;
			strValue = (String) m_lstPropText.get(strName);
			// With bAllowEmpty true, both a missing key and a null value give "". With false, a
			// missing key gives null.
			if (bAllowEmpty && (strValue == null))
				return "";
			return strValue;
		} else {
			if (bAllowEmpty)
				return "";
			else
				return null;
		}

	}

	/**
	 * 获得用户密码参数。
	 * 
	 * @return String 返回密码参数。
	 */
	public String getPasswordData() {
		return m_strPassword;
	}

	/**
	 * 获取某登录名的密码
	 * 
	 * @param strLoginName
	 * @return
	 */
	public String getPasswordData(String strLoginName) {
		if (strLoginName == null || strLoginName.length() == 0)
			return "";

		String strPassword = "";
		// DLM and YHMM are matched by index, and login names compare case-insensitively. If YHMM
		// is shorter than DLM, or no name matches, the result is "" rather than null.
		for (int n = 0; n < DLM.size(); n++) {
			if (strLoginName.equalsIgnoreCase(DLM.getString(n))) {
				if (YHMM.size() > n)
					return YHMM.getString(n);
			}
		}
		return strPassword;
	}

	/**
	 * 设置用户的密码参数。
	 * 
	 * @param strPassword
	 *            String 密码参数串。
	 * @return boolean 返回操作是否成功。
	 */
	public boolean setPassword(String strPassword) {
		// The plain password is encrypted here, while setPasswordData stores its argument as
		// given. Both save immediately.
		m_strPassword = EncryptionManager.encrypt(strPassword);
		return saveYHMMtoDb(); // 直接保存到数据库
	}

	/**
	 * 设置用户的密码参数。
	 * 
	 * @param strLoginName
	 * @param strPassword
	 * @return 返回操作是否成功。
	 */
	public boolean setPassword(String strLoginName, String strPassword) {
		if (strLoginName == null || strLoginName.length() == 0) {
			m_strErrorMessage = "登录名不能为空。";
			return false;
		}

		// 只有一个
		if (DLM.size() <= 1) {
			return setPassword(strPassword);
		}

		for (int n = 0; n < DLM.size(); n++) {
			String strCurrent = DLM.getString(n);
			if (strLoginName.equalsIgnoreCase(strCurrent)) {
				if (n < YHMM.size()) {
					YHMM.set(n, EncryptionManager.encrypt(strPassword));
				} else {
					YHMM.add(EncryptionManager.encrypt(strPassword));
				}

				// 修改登录名记录缓存
				if (DLMModify == null) {
					DLMModify = new StringList();
				}
				// A login name still in DLMNew is written with its insert, so it is not also
				// marked as modified. The contains check keeps DLMModify free of duplicates.
				if (DLMNew != null && DLMNew.contains(strCurrent)) {
					// 如果是新登录名不记录到修改缓存
				} else if (!DLMModify.contains(strCurrent)) {
					DLMModify.add(strCurrent);
				}
				m_bDLMChange = true;

				// Unlike the single-login path, this only marks the change in memory. It is
				// written by save() through saveYHSYtoDb().
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置用户的密码参数。
	 * 
	 * @param strPasswordData
	 *            String 密码参数串。
	 * @return boolean 返回操作是否成功。
	 */
	public boolean setPasswordData(String strPasswordData) {
		m_strPassword = strPasswordData;
		return saveYHMMtoDb(); // 直接保存到数据库
	}

	/**
	 * 设置用户的密码参数。
	 * 
	 * @param strLoginName
	 * @param strPasswordData
	 * @return
	 */
	public boolean setPasswordData(String strLoginName, String strPasswordData) {
		if (strLoginName == null || strLoginName.length() == 0) {
			m_strErrorMessage = "登录名不能为空。";
			return false;
		}

		// 只有一个
		if (DLM.size() <= 1) {
			return setPasswordData(strPasswordData);
		}

		for (int n = 0; n < DLM.size(); n++) {
			String strCurrent = DLM.getString(n);
			if (strLoginName.equalsIgnoreCase(strCurrent)) {
				if (n < YHMM.size()) {
					YHMM.set(n, strPasswordData);
				} else {
					YHMM.add(strPasswordData);
				}

				// 修改登录名记录缓存
				if (DLMModify == null) {
					DLMModify = new StringList();
				}
				if (DLMNew != null && DLMNew.contains(strCurrent)) {
					// 如果是新登录名不记录到修改缓存
				} else if (!DLMModify.contains(strCurrent)) {
					DLMModify.add(strCurrent);
				}
				m_bDLMChange = true;

				return true;
			}
		}
		return false;
	}

	/**
	 * 检测密码是否相符。
	 * 
	 * @param strPassword
	 *            String 密码参数串。
	 * @return boolean 返回操作是否成功。
	 */
	public boolean checkPassword(String strPassword) {
		String strPasswordData = getPasswordData();
		if (strPasswordData == null)
			return false;

		String strEncryptData = EncryptionManager.encrypt(strPassword);
		boolean bResult = strPasswordData.equals(strEncryptData);

		// A mismatch triggers one reload from the database, but only when the cached data is more
		// than 10000 ms (10 s) old. reload() resets m_lLoadTime, so repeated wrong passwords cause
		// at most one reload every 10 s.
		if (bResult == false && (System.currentTimeMillis() - m_lLoadTime) > 10000) {
			// 两次密码不一样
			reload();
			bResult = getPasswordData().equals(strEncryptData);
		}

		if (bResult) {
			return true;
		} else {
			// 检查其他登录名密码是否一致
			String[] arrayLoginName = getLoginName();
			// If the main password does not match, the password of any login name is also
			// accepted. A password that matches any entry in YHMM passes.
			for (int n = 0; n < arrayLoginName.length; n++) {
				if (getPasswordData(arrayLoginName[n]).equals(strEncryptData))
					return true;
			}
		}

		return bResult;
	}

	/**
	 * 检测密码是否相符。
	 * 
	 * @param strLoginName
	 * @param strPassword
	 *            String 密码参数串。
	 * @return boolean 返回操作是否成功。
	 */
	public boolean checkPassword(String strLoginName, String strPassword) {
		String strPasswordData = getPasswordData(strLoginName);
		if (strPasswordData == null)
			return false;

		String strEncryptData = EncryptionManager.encrypt(strPassword);
		boolean bResult = strPasswordData.equals(strEncryptData);

		if (bResult == false && (System.currentTimeMillis() - m_lLoadTime) > 10000) {
			// 两次密码不一样
			reload();
			bResult = getPasswordData(strLoginName).equals(strEncryptData);
		}

		return bResult;
	}

	/**
	 * 测试用户参数是否已经更改。
	 * 
	 * @return boolean 是否已经更改。
	 */
	public boolean isChange() {
		return (m_bChange || m_bCSChange || m_bCSWBChange || m_bDLMChange || m_bInfoChange);
	}

	/**
	 * 测试用户是否已经装载。
	 * 
	 * @return boolean 是否已经装载。
	 */
	public boolean isLoad() {
		return m_bLoad;
	}

	/**
	 * 重新装载所有信息。
	 * 
	 * @return boolean 返回操作是否成功。
	 */
	public boolean reload() {
		// The three loads run in this order. If any fails, false is returned, the property caches
		// are left as they were and m_lLoadTime is not updated.
		if (!loadDLMFromDb(YHH))
			return false;
		if (!loadUserBaseFromDb(YHH))
			return false;
		if (!loadUserInfosFromDb(YHH))
			return false;

		// Pending property changes are dropped unsaved. Each cache is reloaded lazily on next
		// access.
		m_objDownTrees = null;
		m_lstUserProp = null;
		m_lstPropDel = null;
		m_lstPropMod = null;
		m_lstPropNew = null;
		m_lstPropText = null;
		m_lstPropTextDel = null;
		m_lstPropTextMod = null;
		m_lstPropTextNew = null;

		m_lLoadTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * 保存对用户的修改。
	 * 
	 * @return boolean 是否成功。
	 */
	public boolean save() {
		return save(-1);
	}

	/**
	 * 保存对用户的修改。
	 * 
	 * @param nTranID
	 *            int 事务ID，本实现未使用。
	 * @return boolean 是否成功。
	 */
	public boolean save(int nTranID) {
		// Groups are saved in this order and the first failure stops the rest. Flags are not reset
		// here.
		if (m_bChange) {
			if (!saveUSERStoDb())
				return false;
		}
		if (m_bCSChange) {
			if (!saveYHCStoDb())
				return false;
		}
		if (m_bCSWBChange) {
			if (!saveYHCSWBtoDb())
				return false;
		}
		if (m_bDLMChange) {
			if (!saveYHSYtoDb())
				return false;
		}

		return true;
	}

	/**
	 * This class is not used for login, so this always logs an error and returns null.
	 */
	@Override
	public String login(String realm, String loginName, String password, String loginIP) {
		log.error("程序实现错误！不应该使用DbCoreUser登录。");
		return null;
	}

	@Override
	public boolean login(String realm, String loginName, String strPassword, LoginInfo loginInfo, int nLimit,
			List<LoginInfo> arrLogoutInfo) {
		log.error("程序实现错误！不应该使用DbCoreUser登录。");
		return false;
	}

	@Override
	public boolean logout() {
		log.error("程序实现错误！不应该使用DbCoreUser退出登录。");
		return false;
	}

	/**
	 * 检测用户是否为指定下级统计名的下级。
	 * 
	 * @param strDownName
	 *            String 下级名称。
	 * @param userId
	 *            Object 被检测用户号。
	 * @return boolean 是否为下级。
	 */
	public boolean isDown(String strDownName, Object userId) {
		// Ids that are not positive, or that Util.toLong cannot convert (default -1), are
		// rejected.
		long lUserID = Util.toLong(userId, -1L);
		if (lUserID <= 0) {
			m_strErrorMessage = "用户号不合法。";
			return false;
		}

		if (strDownName == null || strDownName.length() == 0) {
			m_strErrorMessage = "下级统计名不能为空。";
			return false;
		} else {
			// Tree names are trimmed and upper-cased, and this is the key used to load and look up
			// the tree.
			strDownName = strDownName.trim().toUpperCase();
			if (strDownName.length() == 0) {
				m_strErrorMessage = "下级统计名不能为空字符。";
				return false;
			}
		}

		// Trees are cached per name in m_objDownTrees and loaded on first use. reload() clears the
		// cache.
		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(strDownName)) {
				// 还未加载的树，需要加载树
				if (!loadDownTreeFromDb(strDownName)) {
					m_strErrorMessage = "装载下级信息失败。";
					return false;
				}
			}
		} else {
			if (!loadDownTreeFromDb(strDownName)) {
				m_strErrorMessage = "装载下级信息失败。";
				return false;
			}
		}

		LongTree objTree = (LongTree) m_objDownTrees.get(strDownName);
		// A negative depth means the id is not in the tree.
		if (objTree.getDepth(lUserID) < 0) {
			return false;
		}

		return true;
	}

	/**
	 * 检测用户是否为指定下级统计名的下级。
	 * 
	 * @param downName
	 *            String 下级名称。
	 * @param userId
	 *            Object 被检测用户号。
	 * @param depth
	 *            int[] 下级层数
	 * @return boolean 是否为下级。
	 */
	public boolean isDown(String downName, Object userId, int[] depth) {
		long lUserId = Util.toLong(userId, -1L);
		// A null or empty depth array falls back to the overload without depth.
		if (depth == null || depth.length < 1) {
			return isDown(downName, userId);
		}

		if (lUserId <= 0) {
			m_strErrorMessage = "用户号不合法。";
			return false;
		}

		if (downName == null || downName.length() == 0) {
			m_strErrorMessage = "下级统计名不能为空。";
			return false;
		} else {
			String name = downName.trim();
			if (name.equals("")) {
				m_strErrorMessage = "下级统计名不能为空字符。";
				return false;
			}
		}

		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(downName)) {
				// 还未加载的树，需要加载树
				if (!loadDownTreeFromDb(downName)) {
					m_strErrorMessage = "装载下级信息失败。";
					return false;
				}
			}
		} else {
			if (!loadDownTreeFromDb(downName)) {
				m_strErrorMessage = "装载下级信息失败。";
				return false;
			}
		}

		LongTree tree = (LongTree) m_objDownTrees.get(downName);
		int idepth = tree.getDepth(lUserId);
		if (idepth < 0) {
			return false;
		} else {
			// The depth is returned through depth[0].
			depth[0] = idepth;
		}

		return true;
	}

	/**
	 * 寻找指定下级统计名的下级用户ID。
	 * 
	 * @param strDownName
	 *            String 统计名称。
	 * @return long[] 查询下级的用户ID。
	 */
	public long[] findDown(String strDownName) {
		if (strDownName == null) {
			m_strErrorMessage = "下级统计名不能为空。";
			return null;
		} else {
			strDownName = strDownName.trim().toUpperCase();
			if (strDownName.length() == 0) {
				m_strErrorMessage = "下级统计名不能为空字符。";
				return null;
			}
		}

		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(strDownName)) {
				// 还未加载的树，需要加载树
				if (!loadDownTreeFromDb(strDownName))
					return null;
			}
		} else {
			if (!loadDownTreeFromDb(strDownName))
				return null;
		}

		LongTree objTree = (LongTree) m_objDownTrees.get(strDownName);
		return objTree.getAllChild();
	}

	/**
	 * 寻找指定下级统计名的下级用户ID及各自的下级层数。
	 * 
	 * @param strDownName
	 *            String 统计名称。
	 * @param arrayDepth
	 *            int[][] 非空时在第一个元素中返回与用户ID对应的下级层数。
	 * @return long[] 查询下级的用户ID。
	 */
	public long[] findDown(String strDownName, int[][] arrayDepth) {
		// A null tree from findDownTree ends the call with null.
		LongTree objTree = findDownTree(strDownName);
		if (objTree == null)
			return null;

		long[] arrayDownIDs = objTree.getAllChild();

		if (arrayDepth != null && arrayDepth.length > 0) {
			int[] depths = new int[arrayDownIDs.length];

			for (int i = 0; i < arrayDownIDs.length; i++) {
				depths[i] = objTree.getDepth(arrayDownIDs[i]);
			}

			// depths[i] is the depth of arrayDownIDs[i], and any earlier arrayDepth[0] is
			// replaced.
			arrayDepth[0] = depths;
		}

		return arrayDownIDs;
	}
}
