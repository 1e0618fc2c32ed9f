package com.lornelor.model.user.db;

import com.lornelor.model.ModelException;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.EncryptionManager;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A user stored through the named database provider. Each login name in DLM is paired with a
 * password in YHMM at the same index, so both lists must grow and shrink together. m_bLoad becomes
 * true only after a load or insert succeeds.
 */
public class DbCoreUser implements User, Serializable {

	/**
	 * 当用户操作修改了登录名列表，那么每次操作都会临时存储到DLMNew
	 * 和DLMDeleted中，在调用update时，会根据这两个列表生成用户更新用户登录名关系表的
	 * SQL语句，从而更新用户登录名关系表。
	 */
	private java.util.LinkedList DLMDeleted = null;

	/**
	 * 当用户操作修改了登录名列表，那么每次操作都会临时存储到DLMNew
	 * 和DLMDeleted中，在调用update时，会根据这两个列表生成用户更新用户登录名关系表的
	 * SQL语句，从而更新用户登录名关系表。
	 */
	private java.util.LinkedList DLMNew = null;

	// user id
	private long YHH = -1;
	// user name
	private String YHXM;
	private Hashtable m_lstUserProp = null;
	private Hashtable m_lstPropText = null;
	private Date LAST_MODIFIED_DATE;
	private boolean m_bChange = false;
	/**
	 * 标识登录名是否修改了，目前只根据增删登录名时修改此标识位。
	 */
	private boolean m_bDLMChange = false;
	/**
	 * getID, getObjectId and getLoginName check this flag, and setObjectID refuses to run once it
	 * is true.
	 */
	private boolean m_bLoad = false;
	static final SimpleDateFormat DATE_FORMATER =
		new SimpleDateFormat(
			"yyyy\u5e74 MMMM dd a h:m:s",
			Globals.getLocale());
	public static final long serialVersionUID = 1L;

	private static Logger log = LoggerFactory.getLogger(DbCoreUser.class.getName());

	// 用于保存自己所用到的数据库连接驱动名
	private String m_strProviderName = null;

	private long m_lLoadTime = System.currentTimeMillis();

	private static byte[] g_objSync = new byte[0];


	// 以下为相关程序中使用到的数据库字段名或字段内容的变量名，在setProperty中可能需要使用
	/**
	 * 单位状态，未激活。例如，需要审核时的状态。
	 */
	public static final int ORGANIZATION_STATUS_NOT_ACTIVE = 0;
	/**
	 * 单位状态，已激活。
	 */
	public static final int ORGANIZATION_STATUS_ACTIVE = 1;
	/**
	 * 单位缺省下级名称
	 */
	public static final String ORGANIZATION_DEFAULT_DOWN_NAME = "default";
	/**
	 * 单位缺省下级名称，表示在ORGANIZATION_INFOS中显示
	 */
	public static final String ORGANIZATION_DEFAULT_DOWN_NAME_VISIBLE = "visible";
	/**
	 * father id
	 */
	public static final String ORGANIZATION_PARENT_ID = "PARENT_ID";
	// ROOT_REF
	public static final String ORGANIZATION_ROOT_REF = "ROOT_REF";
	/**
	 * whether is last level or not
	 */
	public static final String ORGANIZATION_IS_LAST_LEVEL = "IS_LAST_LEVEL"; 
	// IS_DEPT_ENTITY
	public static final String ORGANIZATION_IS_DEPT_ENTITY = "IS_DEPT_ENTITY";
	// IS_VISIBLE
	public static final String ORGANIZATION_IS_VISIBLE = "IS_VISIBLE";
	// DEPT_CODE
	public static final String ORGANIZATION_DEPT_CODE = "DEPT_CODE";
	// SORT_BY
	public static final String ORGANIZATION_SORT_BY = "SORT_BY";
	// DESCRIPTION
	public static final String ORGANIZATION_DESCRIPTION = "DESCRIPTION";
	// SEX
	public static final String ORGANIZATION_SEX = "SEX";
	// IDENTITY_CARD_ID
	public static final String ORGANIZATION_IDENTITY_CARD_ID = "IDENTITY_CARD_ID";
	// EMAIL
	public static final String ORGANIZATION_EMAIL = "EMAIL";
	// TELEPHONE
	public static final String ORGANIZATION_TELEPHONE = "TELEPHONE";
	// FAX
	public static final String ORGANIZATION_FAX = "FAX";
	// MOBILE
	public static final String ORGANIZATION_MOBILE = "MOBILE";
	// ZIP
	public static final String ORGANIZATION_ZIP = "ZIP";
	// STREET
	public static final String ORGANIZATION_STREET = "STREET";
	// TRUE_NAME
	public static final String ORGANIZATION_TRUE_NAME = "TRUE_NAME";
	// TEL_HOME
	public static final String ORGANIZATION_TEL_HOME = "TEL_HOME";
	// WEB_SITE_URL
	public static final String ORGANIZATION_WEB_SITE_URL = "WEB_SITE_URL";
	// DUTY_NAME
	public static final String ORGANIZATION_DUTY_NAME = "DUTY_NAME";
	// LAST_MODIFIED_BY
	public static final String ORGANIZATION_LAST_MODIFIED_BY =
		"LAST_MODIFIED_BY";
	// LICENSE_NUMBER
	public static final String ORGANIZATION_LICENSE_NUMBER = "LICENSE_NUMBER";
	// INFOS_LAST_MODIFIED_BY
	public static final String ORGANIZATION_INFOS_LAST_MODIFIED_BY =
		"INFOS_LAST_MODIFIED_BY";
	public static final String ORGANIZATION_LAST_MODIFIED_DATE =
		"LAST_MODIFIED_DATE";
	public static final String ORGANIZATION_INFOS_LAST_MODIFIED_DATE =
		"INFOS_LAST_MODIFIED_DATE";
	// BIRTHDAY
	public static final String ORGANIZATION_BIRTHDAY = "BIRTHDAY";
	// VALID_FROM
	public static final String ORGANIZATION_VALID_FROM = "VALID_FROM";
	// VALID_TO
	public static final String ORGANIZATION_VALID_TO = "VALID_TO";

	public DbCoreUser(String strProviderName) {
		m_strProviderName = strProviderName;
	}

	public DbCoreUser(String strProviderName, long lUserID) {
		m_strProviderName = strProviderName;

		// This path loads login names and base data but not user infos, unlike the login-name
		// constructor. Any failure leaves m_bLoad false and YHH at -1.
		if (!loadDLMFromDb(lUserID)) {
			return;
		}

		if (!loadUserBaseFromDb(lUserID)) {
			return;
		}

		YHH = lUserID;

		m_bLoad = true;

	}

	public DbCoreUser(String strProviderName, String loginName) {
		if (loginName != null) {
			long userID = -2;
			m_strProviderName = strProviderName;

			userID = loadYHHFromDb(loginName.trim());

			// Any id greater than -2 counts as an existing login name. Loading stops at the first
			// failing step, which leaves m_bLoad false and YHH at -1.
			if (userID > -2) { // 用户登录名已存在
				if (!loadDLMFromDb(userID)) {
					return;
				}

				if (!loadUserBaseFromDb(userID)) {
					return;
				}

				if (!loadUserInfosFromDb(userID)) {
					return;
				}

				YHH = userID;

				m_bLoad = true;
			}
		}
	}

	public DbCoreUser(
			String strProviderName,
			String strLoginName,
			String strPassword,
			String strName) {
		m_strProviderName = strProviderName;
		m_strPassword = EncryptionManager.encrypt(strPassword);
		DLM = new StringList();
		YHMM = new StringList();

		if (strLoginName != null && strLoginName.length() > 0) {
			m_strLoginName = strLoginName.trim();
			DLM.add(strLoginName.trim());
		} else {
			DLM.add("");
			m_strLoginName = "";
		}
		YHMM.add(m_strPassword);

		// strName must not be null: trim would throw NullPointerException before anything is
		// inserted.
		YHXM = strName.trim();
		if (insertIntoDb()) {
			m_bLoad = true;
		}
	}

	/**
	 * 使用密码和名字创建一个新用户
	 * @param strProviderName java.lang.String
	 * @param strLoginName java.lang.String
	 * @param strPassword java.lang.String
	 * @param strName java.lang.String
	 * @param bIsPasswordDigital boolean
	 * 如果密码是以密文的保存的,则bIsPasswordDigital=true,否则为false
	 */
	public DbCoreUser(
			String strProviderName,
			String strLoginName,
			String strPassword,
			String strName,
			boolean bIsPasswordDigital) {
		m_strProviderName = strProviderName;

		// When bIsPasswordDigital is true, the password is stored as given, already encrypted.
		// Otherwise it is encrypted first.
		if (!bIsPasswordDigital)
			m_strPassword = EncryptionManager.encrypt(strPassword);
		else
			m_strPassword = strPassword;

		DLM = new StringList();
		YHMM = new StringList();

		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			m_strLoginName = strLoginName.trim();
		} else {
			DLM.add("");
			m_strLoginName = "";
		}
		YHMM.add(m_strPassword);

		YHXM = strName.trim();
		if (insertIntoDb()) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String strLoginName,
			String strPassword,
			String strName,
			Map mapNewProp) {
		m_strProviderName = strProviderName;
		m_strPassword = EncryptionManager.encrypt(strPassword);
		DLM = new StringList();
		YHMM = new StringList();

		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			m_strLoginName = strLoginName.trim();
		} else {
			DLM.add("");
			m_strLoginName = "";
		}
		YHMM.add(m_strPassword);

		YHXM = strName.trim();
		m_lstUserProp = parseProp(mapNewProp);

		if (insertIntoDb()) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String[] arrayLoginName,
			String strPassword,
			String strName) {
		m_strProviderName = strProviderName;

		// A null array sets the error message and returns before the password and lists are set.
		// DLM and YHMM stay null and nothing is inserted.
		if (arrayLoginName == null) {
			m_strErrorMessage = "登录名不能为空";
			return;
		}

		m_strPassword = EncryptionManager.encrypt(strPassword);
		DLM = new StringList();
		YHMM = new StringList();

		// Null entries are skipped. Each kept name gets its own copy of the encrypted password in
		// YHMM, so both lists keep the same length. The last kept name becomes m_strLoginName.
		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null) {
				DLM.add(arrayLoginName[i].trim());
				m_strLoginName = arrayLoginName[i].trim();

				YHMM.add(m_strPassword);
			}
		}
		// When no usable name is given, a single "" placeholder paired with the password keeps DLM
		// non-empty.
		if (DLM.size() <= 0) {
			DLM.add("");
			m_strLoginName = "";

			YHMM.add(m_strPassword);
		}

		YHXM = strName.trim();

		if (insertIntoDb()) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String[] arrayLoginName,
			String strPassword,
			String strName,
			Map mapNewProp) {
		m_strProviderName = strProviderName;

		if (arrayLoginName == null) {
			m_strErrorMessage = "登录名不能为空";
			return;
		}
		m_strPassword = EncryptionManager.encrypt(strPassword);
		DLM = new StringList();
		YHMM = new StringList();

		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null) {
				DLM.add(arrayLoginName[i].trim());
				m_strLoginName = arrayLoginName[i].trim();

				YHMM.add(m_strPassword);
			}
		}
		if (DLM.size() <= 0) {
			DLM.add("");
			m_strLoginName = "";

			YHMM.add(m_strPassword);
		}

		YHXM = strName.trim();

		m_lstUserProp = parseProp(mapNewProp);
		if (insertIntoDb()) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String strLoginName,
			String strPassword,
			String strName,
			String strDownName,
			long lUpUserID) {
		m_strProviderName = strProviderName;

		m_strPassword = EncryptionManager.encrypt(strPassword);

		DLM = new StringList();
		YHMM = new StringList();

		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			m_strLoginName = strLoginName.trim();
			YHMM.add(m_strPassword);
		} else {
			DLM.add("");
			m_strLoginName = "";
			YHMM.add(m_strPassword);
		}

		YHXM = strName.trim();

		if (insertIntoDb(strDownName, lUpUserID)) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String strLoginName,
			String strPassword,
			String strName,
			String strDownName,
			long lUpUserID,
			Map mapNewProp) {
		m_strProviderName = strProviderName;
		m_strPassword = EncryptionManager.encrypt(strPassword);

		DLM = new StringList();
		YHMM = new StringList();

		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			m_strLoginName = strLoginName.trim();
			YHMM.add(m_strPassword);
		} else {
			DLM.add("");
			m_strLoginName = "";
			YHMM.add(m_strPassword);
		}

		YHXM = strName.trim();

		m_lstUserProp = parseProp(mapNewProp);

		if (insertIntoDb(strDownName, lUpUserID)) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String[] arrayLoginName,
			String strPassword,
			String strName,
			String strDownName,
			long lUpUserID) {
		m_strProviderName = strProviderName;

		if (arrayLoginName == null) {
			m_strErrorMessage = "登录名不能为空";
			return;

		}
		m_strPassword = EncryptionManager.encrypt(strPassword);
		DLM = new StringList();
		YHMM = new StringList();

		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null) {
				DLM.add(arrayLoginName[i].trim());
				m_strLoginName = arrayLoginName[i].trim();

				YHMM.add(m_strPassword);
			}
		}
		if (DLM.size() <= 0) {
			DLM.add("");
			m_strLoginName = "";

			YHMM.add(m_strPassword);
		}

		YHXM = strName.trim();

		if (insertIntoDb(strDownName, lUpUserID)) {
			m_bLoad = true;
		}
	}

	public DbCoreUser(
			String strProviderName,
			String[] arrayLoginName,
			String strPassword,
			String strName,
			String strDownName,
			long lUpUserID,
			Map mapProp) {
		// The plain password is encrypted here, then passed on with user id -1 and no property
		// text map.
		this(
			strProviderName,
			-1,
			arrayLoginName,
			EncryptionManager.encrypt(strPassword),
			strName,
			strDownName,
			lUpUserID,
			mapProp,
			null);
	}

	public DbCoreUser(
			String strProviderName,
			long lUserID,
			String[] arrayLoginName,
			String strPasswordData,
			String strName,
			String strDownName,
			long lUpUserID,
			Map mapProp,
			Map mapPropText) {
		m_strProviderName = strProviderName;

		if (arrayLoginName == null) {
			m_strErrorMessage = "登录名不能为空";
			return;

		}
		if (strPasswordData == null) {
			m_strErrorMessage = "密码不能为空";
			return;
		}
		m_strPassword = strPasswordData;
		DLM = new StringList();
		YHMM = new StringList();

		for (int i = 0; i < arrayLoginName.length; i++) {
			// Unlike the other array constructors, empty strings are skipped here too. A blank
			// entry such as "  " still passes the check and is stored trimmed as "".
			if (arrayLoginName[i] != null && arrayLoginName[i].length() > 0) {
				m_strLoginName = arrayLoginName[i].trim();
				DLM.add(arrayLoginName[i].trim());

				YHMM.add(m_strPassword);
			}
		}

		if (DLM.size() <= 0) {
			DLM.add("");
			m_strLoginName = "";

			YHMM.add(m_strPassword);
		}

		YHXM = strName.trim();

		m_lstUserProp = parseProp(mapProp);
		if (mapPropText != null) {
			m_lstPropText = new Hashtable(mapPropText);
		}

		// YHH is set before insertIntoDb runs, so that call sees the caller's id. The delegating
		// constructor passes -1.
		YHH = lUserID;

		if (insertIntoDb(strDownName, lUpUserID)) {
			m_bLoad = true;
		}
	}

	public String getProviderName() {
		return m_strProviderName;
	}

	public void setProviderName(String strProviderName) {
		m_strProviderName = strProviderName;
	}

	/**
	 * nType 1 draws digits, 2 draws lowercase letters and 3 draws both. Any other value returns
	 * "".
	 */
	public String makePassword(int nType, int length) {
		String pass = "";
		String numerics = "0123456789";
		String characters = "abcdefghijklmnopqrstuvwxyz";
		SecureRandom rand = new SecureRandom();
		int pos;
		switch (nType) {
			case 1 : // 数字
				for (int i = 0; i < length - 1; i++) {
					pos = rand.nextInt(10);
					pass += numerics.charAt(pos);
				}
				break;
			case 2 : // 字符
				for (int i = 0; i < length - 1; i++) {
					pos = rand.nextInt(26);
					pass += characters.charAt(pos);
				}
				break;
			case 3 : // 混合数字和字符
				for (int i = 0; i < length - 1; i++) {
					// The pool is the 26 letters followed by the 10 digits. Positions 0 to 25 give
					// a letter and 26 to 35 give a digit; for example, pos 27 gives '1'.
					pos = rand.nextInt(36);
					pass += (characters + numerics).charAt(pos);
				}
				break;
		}
		return pass;
	}

	public String m_strErrorMessage = "";
	private StringList DLM;
	private StringList YHMM;
	private String m_strLoginName;
	private String m_strPassword;

	public String getErrorMessage() {
		return m_strErrorMessage;
	}

	public void setErrorMessage(String msg) {
		m_strErrorMessage = msg;
	}

	public final long getID() {
		// -1 signals "not loaded" and is also the default of YHH, so the return value alone cannot
		// tell an unloaded user from an unset id.
		if (!m_bLoad) {
			m_strErrorMessage = "用户信息未装载。";
			return -1;
		}
		return YHH;
	}

	/**
	 * 获取对象唯一标识。
	 */
	public Object getObjectId() {
		if (!m_bLoad) {
			m_strErrorMessage = "用户信息未装载。";
			return new Long(-1);
		}
		return new Long(YHH);
	}
	
	/**
	 * The id can be set only before the object is loaded. A null id resets it to -1, a non-numeric
	 * value is rethrown as ModelException, and any accepted value sets m_bChange.
	 */
	public final void setObjectID(Object id) throws ModelException {
		if (m_bLoad) {
			throw new ModelException(
				"对象ID不能从"+YHH+"改为"+id,ModelException.ErrorCode.ERR_DENY);
		}
		if ( id != null ) {
			try {
				YHH = Long.parseLong(id.toString());
			} catch (NumberFormatException e) {
				throw new ModelException(e);
			}			
		} else {
			YHH = -1;
		}
		m_bChange = true;
	}
	
	public final User getUser() {
		return this;
	}

	/**
	 * 获取验证用户唯一标识。
	 */
	public final Object getUserId() {
		return getObjectId();
	}	

	public boolean setUserID(Object objUserID ) {
		return true;
	}

	public long getGenTime() {
		log.info("不支持获取创建时间");
		return -1;
	}

	/**
	 * 获取对象创建的日期对象
	 */
	public java.util.Date getGenDate() {
		// getGenTime always returns -1, so this always returns null.
		long lTime = getGenTime();
		if ( lTime > 0 ) {
			return new java.util.Date(lTime);
		} else {
			return null;
		}
	}
	
	/**
	 * 获取对象创建的时间字符串
	 */
	public String getGenTimeStr() {
		// getGenTime returns -1, so this formats the instant one millisecond before the epoch.
		return DATE_FORMATER.format(new java.util.Date(getGenTime()));
	}

	/**
	 * 获取创建时间的字符串。
	 * @param strFormat
	 */
	public String getGenTimeStr(String strFormat) {
		SimpleDateFormat objFormatter =
			new SimpleDateFormat(strFormat, Globals.getLocale());
		return objFormatter.format(new java.util.Date(getGenTime()));
	}

	public Date getModDate() {
		return LAST_MODIFIED_DATE;
	}

	public final long getModTime() {
		// Throws NullPointerException while LAST_MODIFIED_DATE is null.
		return LAST_MODIFIED_DATE.getTime();
	}
	
	public String getModTimeStr() {
		return DATE_FORMATER.format(new java.util.Date(getModTime()));
	}

	/**
	 * 获取修改时间字符串。
	 * @param strFormat
	 */
	public String getModTimeStr(String strFormat) {
		SimpleDateFormat objFormatter =
			new SimpleDateFormat(strFormat, Globals.getLocale());
		return objFormatter.format(new java.util.Date(getModTime()));
	}
	
	
	/**
	 * 获取用户主要验证键，即登录名。
	 */
	public String[] getKeys() {
		return getLoginName();
	}	
	
	public String getSid() {
		log.error("程序错误，不应该调用DbCoreUser的getSID()。");
		return null;
	}
	
	/**
	 * 获取登录名。
	 */
	public String[] getLoginName() {
		if (!m_bLoad) {
			m_strErrorMessage = "用户信息未装载。";
		}

		// The result always has at least one element. An empty DLM gets the "" placeholder, and a
		// password is added to YHMM only if that list is empty too.
		if (DLM == null) {
			DLM = new StringList();
		}

		if (DLM.size() <= 0) {
			DLM.add("");

			if (YHMM.size() <= 0) {
				YHMM.add(m_strPassword);
			}
		}

		return DLM.toStringArray();
	}

	/**
	 * 增加登录名。
	 * @param strLoginName
	 */
	public boolean addLoginName(String strLoginName) {
		// 检查参数
		if (strLoginName == null || strLoginName.length() <= 0) {
			m_strErrorMessage = "登录名不能为空。";
			return false;
		}

		String strNewLoginName = strLoginName.trim();
		if (strNewLoginName.length() <= 0) {
			m_strErrorMessage = "登录名不能为空白字符。";
			return false;
		}

		if (DLM == null) {
			DLM = new StringList();
		}

		if (YHMM == null) {
			YHMM = new StringList();
		}

		// 如果刚刚删除，则允许恢复
		if (DLMDeleted != null && DLMDeleted.contains(strNewLoginName)) {
			DLMDeleted.remove(strNewLoginName);
			if (!DLM.contains(strNewLoginName, true)) {
				DLM.add(strNewLoginName);
				YHMM.add(m_strPassword);
			}

			// 如果有空的则剔除
			for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
				if (DLM.getString(nIndex).length() == 0) {
					DLM.remove(nIndex);
					YHMM.remove(nIndex);
					nIndex--;
					break;
				}
			}

			return true;
		}

		// 如果已经存在，则不处理
		if (DLM.contains(strNewLoginName, true)) {
			return true;
		}

		// 检查是否重复
		UserMgr oUserMgr = new DbCoreUserMgr(m_strProviderName);
		User objUser = oUserMgr.getUser(strNewLoginName);
		if (objUser != null && objUser.getObjectId() != this.getObjectId()) {
			m_strErrorMessage =
				"登录名“" + strNewLoginName + "”已被占有。";
			return false;
		}

		// 加入新增队列
		if (DLMNew == null) {
			DLMNew = new java.util.LinkedList();
		}

		// DLMNew holds each name only once, even if the same name is added again.
		if (!DLMNew.contains(strNewLoginName)) {
			DLMNew.add(strNewLoginName);
		}

		// 如果有空的则剔除
		for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
			if (DLM.getString(nIndex).length() == 0) {
				DLM.remove(nIndex);
				YHMM.remove(nIndex);
				nIndex--;
				break;
			}
		}

		// 加入列表
		if (!DLM.contains(strNewLoginName, true)) {
			DLM.add(strNewLoginName);
			YHMM.add(m_strPassword);
		}

		m_strLoginName = strNewLoginName;

		m_bDLMChange = true;
		return true;
	}

}
