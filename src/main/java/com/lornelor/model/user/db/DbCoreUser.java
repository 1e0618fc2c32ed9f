package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongTree;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.ModelException;
import com.lornelor.model.Property;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserComparator;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.search.InputDocument;
import com.lornelor.util.EncryptionManager;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;

import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every instance is bound to one provider name that each database method passes to
 * ConnectionManager. Apart from the static g_objSync lock and the shared date formatter nothing is
 * shared between instances, so two objects for the same user keep separate caches and pending
 * queues, and changes made through one are not seen by the other until it reloads.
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
	/**
	 * Property name to String[] values read from YHCSK; null means not read yet, and getProp,
	 * setProp, addProp and the delete methods call loadYHCSFromDb on first use. setProp and
	 * addProp update it together with the pending maps, so it shows values as edited rather than
	 * as stored.
	 */
	private Hashtable m_lstUserProp = null;
	/**
	 * Text property name to a single String from YHCSWBK; loaded lazily by loadYHCSWBFromDb, or
	 * seeded by the full constructor from the caller's map so insertIntoDb writes it together with
	 * the new user.
	 */
	private Hashtable m_lstPropText = null;
	/**
	 * Read from USERS on load, set to the current date by insertIntoDb and saveUSERStoDb, and
	 * replaced by setPropLong("LAST_MODIFIED_DATE"). getModTime and getModTimeStr dereference it
	 * directly, so they need one of those steps to have run first.
	 */
	private Date LAST_MODIFIED_DATE;
	/**
	 * Dirty flag for the USERS columns; save calls saveUSERStoDb while it is set, and that method
	 * clears it only after a successful update.
	 */
	private boolean m_bChange = false;
	/**
	 * 标识登录名是否修改了，目前只根据增删登录名时修改此标识位。
	 */
	private boolean m_bDLMChange = false;
	/**
	 * Becomes true only after a constructor has read or inserted the user. Getters that test it
	 * return -1 or null with a message while it is false, and setObjectID refuses to change the ID
	 * once it is true.
	 */
	private boolean m_bLoad = false;
	/**
	 * One formatter shared by every instance. SimpleDateFormat keeps mutable state and is not
	 * thread-safe, so formatDate synchronizes on it; the methods that take a pattern build their
	 * own formatter instead.
	 */
	static final SimpleDateFormat DATE_FORMATER =
		new SimpleDateFormat(
			"yyyy\u5e74 MMMM dd a h:m:s",
			Globals.getLocale());
	public static final long serialVersionUID = 1L;

	private static String formatDate(Date objDate) {
		synchronized (DATE_FORMATER) {
			return DATE_FORMATER.format(objDate);
		}
	}

	private static Logger log = LoggerFactory.getLogger(DbCoreUser.class.getName());

	// 用于保存自己所用到的数据库连接驱动名
	private String m_strProviderName = null;

	/**
	 * Time of the last load. checkPassword rereads the user after a mismatch only when more than
	 * 10000 ms have passed since this value, and reload resets it to the current time.
	 */
	private long m_lLoadTime = System.currentTimeMillis();

	/**
	 * Static monitor held by insertIntoDb around the duplicate-login check, the MAX(USER_ID) read
	 * and the inserts, so two inserts in this JVM cannot compute the same new ID. Java monitors do
	 * not span processes.
	 */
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
	/**
	 * Property names such as this one and ORGANIZATION_VALID_FROM equal the literals that
	 * getPropLong, setPropLong, getPropBoolean and setPropBoolean intercept, so passing them reads
	 * or writes the USERS field rather than a YHCSK row.
	 */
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

	/**
	 * Creates an empty, unloaded object: DLM and YHMM stay null and m_bLoad false, so it holds
	 * only the provider name until an ID is assigned with setObjectID.
	 */
	public DbCoreUser(String strProviderName) {
		m_strProviderName = strProviderName;
	}

	/**
	 * Loads an existing user by ID. YHSY is read first and USERS second because loadUserBaseFromDb
	 * moves the USERS login to index 0 of the list the first step built. The USERINFOS row is not
	 * read here, unlike in the login-name constructor. If either step fails the constructor
	 * returns early with m_bLoad false and the reason in m_strErrorMessage.
	 */
	public DbCoreUser(String strProviderName, long lUserID) {
		m_strProviderName = strProviderName;

		if (!loadDLMFromDb(lUserID)) {
			return;
		}

		if (!loadUserBaseFromDb(lUserID)) {
			return;
		}

		// YHH is assigned only after both reads succeed, so a failed load leaves it at -1 and
		// getID keeps returning -1.
		YHH = lUserID;

		m_bLoad = true;

	}

	/**
	 * Loads an existing user by login name. A null name leaves the object completely empty, not
	 * even the provider name is set.
	 */
	public DbCoreUser(String strProviderName, String loginName) {
		if (loginName != null) {
			// -2 is the not-found value of loadYHHFromDb; any other result, including a real ID,
			// passes the check below.
			long userID = -2;
			m_strProviderName = strProviderName;

			// The name is trimmed before the lookup, so " bob " finds the row stored as "bob".
			userID = loadYHHFromDb(loginName.trim());

			if (userID > -2) { // 用户登录名已存在
				if (!loadDLMFromDb(userID)) {
					return;
				}

				if (!loadUserBaseFromDb(userID)) {
					return;
				}

				// Only this constructor also reads USERINFOS; a user without a detail row still
				// loads, because a missing row counts as success.
				if (!loadUserInfosFromDb(userID)) {
					return;
				}

				YHH = userID;

				m_bLoad = true;
			}
		}
	}

	/**
	 * Creates and inserts a new top-level user with one login name. The plain password is
	 * encrypted once, and the same stored text goes into m_strPassword and YHMM[0], keeping YHMM
	 * aligned with DLM. strName must be non-null because it is trimmed without a check.
	 */
	public DbCoreUser(
			String strProviderName,
			String strLoginName,
			String strPassword,
			String strName) {
		m_strProviderName = strProviderName;
		m_strPassword = EncryptionManager.encrypt(strPassword);
		DLM = new StringList();
		YHMM = new StringList();

		// A null or empty login becomes a single empty entry. A whitespace-only login passes the
		// length test and is stored trimmed, which also yields an empty string. Either way DLM has
		// exactly one element when insertIntoDb runs.
		if (strLoginName != null && strLoginName.length() > 0) {
			m_strLoginName = strLoginName.trim();
			DLM.add(strLoginName.trim());
		} else {
			DLM.add("");
			m_strLoginName = "";
		}
		YHMM.add(m_strPassword);

		YHXM = strName.trim();
		// insertIntoDb reports login clashes and SQL errors through m_strErrorMessage; callers
		// test isLoad to learn whether the user now exists.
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

		// With bIsPasswordDigital true the caller passes text already in stored form, such as a
		// value from getPasswordData, and it is used unchanged in USERS and YHMM.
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

	/**
	 * Like the single-login constructor, but with properties: parseProp moves names that are USERS
	 * columns into fields and returns the rest, which insertIntoDb writes to YHCSK as one row per
	 * value.
	 */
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

	/**
	 * Creates a user with several logins sharing one password. A null array sets an error and
	 * returns before DLM is built, so nothing is inserted. Null entries are skipped: for {"a",
	 * null, " b "} DLM becomes [a, b], YHMM receives two copies of the stored password, and
	 * m_strLoginName ends as b, the last one added. Index 0, here a, becomes USERS.LOGIN_NAME and
	 * the rest go to YHSY.
	 */
	public DbCoreUser(
			String strProviderName,
			String[] arrayLoginName,
			String strPassword,
			String strName) {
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
		// If every entry was null, an empty placeholder keeps DLM non-empty, which insertIntoDb
		// requires.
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

	/**
	 * Array-of-logins variant with properties; login handling matches the constructor above, and
	 * parseProp runs once the name is set.
	 */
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

	/**
	 * Creates a user under parent lUpUserID in relation strDownName. insertIntoDb checks that the
	 * parent exists; for "default", "visible" or an empty name it copies hierarchy columns from
	 * the parent, for any other name it records a YHGXK link.
	 */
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

	/**
	 * Parent-relation variant that also takes properties, split by parseProp before the insert.
	 */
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

	/**
	 * Several logins plus a parent relation; null entries are skipped, and an all-null array still
	 * yields the empty placeholder entry.
	 */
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

	/**
	 * Encrypts the password and delegates to the full constructor with ID -1, so insertIntoDb
	 * allocates MAX(USER_ID) + 1.
	 */
	public DbCoreUser(
			String strProviderName,
			String[] arrayLoginName,
			String strPassword,
			String strName,
			String strDownName,
			long lUpUserID,
			Map mapProp) {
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

	/**
	 * Full constructor, used by copyTo. strPasswordData is stored as given, without encryption. A
	 * positive lUserID becomes the new USERS.USER_ID, while zero or less lets insertIntoDb
	 * allocate one. Unlike the other array constructors, empty strings are skipped along with
	 * nulls, so {"", "x"} yields DLM [x]. mapPropText is copied into m_lstPropText so the text
	 * properties are inserted together with the user.
	 */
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

		// Set before the insert because insertIntoDb reads YHH to decide whether to allocate a new
		// ID.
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
	 * Builds a random string with SecureRandom: nType 1 uses digits, 2 lower-case letters, 3 both.
	 * For type 3 the alphabet is the letters followed by the digits, so index 0 gives 'a' and
	 * index 26 gives '0'. Any other nType, or a length of zero or less, returns the empty string.
	 */
	public String makePassword(int nType, int length) {
		String pass = "";
		String numerics = "0123456789";
		String characters = "abcdefghijklmnopqrstuvwxyz";
		SecureRandom rand = new SecureRandom();
		int pos;
		switch (nType) {
			case 1 : // 数字
				for (int i = 0; i < length; i++) {
					pos = rand.nextInt(10);
					pass += numerics.charAt(pos);
				}
				break;
			case 2 : // 字符
				for (int i = 0; i < length; i++) {
					pos = rand.nextInt(26);
					pass += characters.charAt(pos);
				}
				break;
			case 3 : // 混合数字和字符
				for (int i = 0; i < length; i++) {
					pos = rand.nextInt(36);
					pass += (characters + numerics).charAt(pos);
				}
				break;
		}
		return pass;
	}

	/**
	 * Public and shared by every method: each failure overwrites it and the getProp* parsers
	 * append to it, so read it right after the call whose result failed.
	 */
	public String m_strErrorMessage = "";
	/**
	 * Login names, with index 0 the primary one written to USERS.LOGIN_NAME; YHMM holds the stored
	 * password of the name at the same index. Every method that adds or removes a DLM entry does
	 * the same to YHMM so the indexes stay aligned.
	 */
	private StringList DLM;
	private StringList YHMM;
	/**
	 * Last login set by a constructor or addLoginName; loadUserBaseFromDb resets it to DLM[0], and
	 * saveUSERStoDb falls back to it only when DLM is empty.
	 */
	private String m_strLoginName;
	/**
	 * Stored form of the main password, written to USERS.PASSWORD and used as the password of new
	 * YHSY rows that have no YHMM entry of their own.
	 */
	private String m_strPassword;

	public String getErrorMessage() {
		return m_strErrorMessage;
	}

	public void setErrorMessage(String msg) {
		m_strErrorMessage = msg;
	}

	/**
	 * Returns -1 with a message before load, so -1 means not loaded rather than a real ID.
	 */
	public final long getID() {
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
	 * Allowed only before load, for objects made with the provider-only constructor. The ID's
	 * toString must parse as a long, e.g. Long 42 or "42"; anything else is wrapped in a
	 * ModelException. A null ID resets YHH to -1. m_bChange is raised so a later save updates the
	 * USERS row under that ID.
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
		return formatDate(new java.util.Date(getGenTime()));
	}

	/**
	 * 获取创建时间的字符串。
	 * @param strFormat
	 */
	public String getGenTimeStr(String strFormat) {
		// A new formatter is compiled per call with Globals.getLocale(), so the shared
		// DATE_FORMATER lock is not involved.
		SimpleDateFormat objFormatter =
			new SimpleDateFormat(strFormat, Globals.getLocale());
		return objFormatter.format(new java.util.Date(getGenTime()));
	}

	public Date getModDate() {
		return LAST_MODIFIED_DATE;
	}

	public final long getModTime() {
		return LAST_MODIFIED_DATE.getTime();
	}
	
	public String getModTimeStr() {
		return formatDate(new java.util.Date(getModTime()));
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
		// The keys of this user are its login names, including the empty placeholder when it has
		// none.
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
		// Guarantees at least one entry: an empty DLM receives "" and, if YHMM is also empty, the
		// main password, so callers can read element 0 of the result. Before load it only sets the
		// message and still returns the list.
		if (!m_bLoad) {
			m_strErrorMessage = "用户信息未装载。";
		}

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

		// The name is trimmed before every check, so "  " fails here and " bob " is handled as
		// "bob". From here three paths follow: a name deleted since the last save is restored, a
		// name already present is accepted silently, and a new name is checked against other users
		// and queued in DLMNew for saveYHSYtoDb. Nothing reaches the database before save.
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
			// Restoring a name queued for deletion only cancels that deletion: its YHSY row still
			// exists, so nothing goes into DLMNew. If it had left DLM it comes back with the
			// current main password.
			DLMDeleted.remove(strNewLoginName);
			if (!DLM.contains(strNewLoginName, true)) {
				DLM.add(strNewLoginName);
				YHMM.add(m_strPassword);
			}

			// 如果有空的则剔除
			for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
				// Removes the empty placeholder and its YHMM slot once a real name exists; the
				// break stops after the first empty entry.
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
			// Already in the list, so there is nothing to queue and the call still succeeds.
			return true;
		}

		// 检查是否重复
		UserMgr oUserMgr = new DbCoreUserMgr(m_strProviderName);
		// The name is looked up through a DbCoreUserMgr on the same provider; a user found there
		// makes the call fail with a message naming the login.
		User objUser = oUserMgr.getUser(strNewLoginName);
		if (objUser != null && objUser.getObjectId() != this.getObjectId()) {
			m_strErrorMessage =
				"登录名“" + strNewLoginName + "”已被占有。";
			return false;
		}

		// 加入新增队列
		if (DLMNew == null) {
			// DLMNew records names that need a YHSY insert on save; the contains check keeps
			// repeated adds from queuing two inserts.
			DLMNew = new java.util.LinkedList();
		}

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
			// The name also enters DLM at once with the main password, so getLoginName,
			// getPasswordData and checkPassword see it before save.
			DLM.add(strNewLoginName);
			YHMM.add(m_strPassword);
		}

		// m_strLoginName follows the latest added name, while the primary login stays at index 0.
		m_strLoginName = strNewLoginName;

		// m_bDLMChange makes save call saveYHSYtoDb, which inserts the queued names.
		m_bDLMChange = true;
		return true;
	}

    /**
     * Login names whose YHMM password was changed through the two-argument password setters;
     * saveYHSYtoDb updates their YHSY rows and then empties it.
     */
    StringList DLMModify = null;
    /**
     * BCDLSJ and SCDLSJ are what getLoginTime and getLastTime return, and setLoginTime shifts the
     * first into the second. Like BCDLDZ, SCDLDZ and TCBJ, they live only in memory: saveUSERStoDb
     * does not write them.
     */
    private long BCDLSJ = 0;
    private long SCDLSJ = 0;
    private String BCDLDZ = null;
    private String SCDLDZ = null;
    private int TCBJ = 0;
    /**
     * ZT is read from and written to USERS.IS_ACTIVE. YMFG, ZCSJ and MYXS are not among the USERS
     * columns saved, even though their setters raise m_bChange, which only makes save rewrite the
     * USERS row.
     */
    private int ZT = 0;
    private int YMFG = 0;
    private long ZCSJ = 0;
    private long MYXS = 0;

    /**
     * -1 means no parent in the default hierarchy. insertIntoDb sets it to the parent's ID for the
     * "default" and "visible" relations, and delete uses it to update the parent's IS_LAST_LEVEL.
     */
    private long PARENT_ID = -1;

    /**
     * Root of the default hierarchy: a child inherits its parent's value, and a child of parent 0
     * gets its own ID. getDownUserIDs uses this user's value to filter the "visible" relation.
     */
    private long ROOT_REF = -1;

    /**
     * True until a child is inserted under this user, when insertIntoDb clears it for the parent
     * in USERS; delete sets it back for a parent left without visible children.
     */
    private boolean IS_LAST_LEVEL = true;
    private long LAST_MODIFIED_BY;
    private String DEPT_CODE;
    private boolean IS_DEPT_ENTITY;
    private long LICENSE_NUMBER;
    private String SORT_BY;
    /**
     * Written only when the USERS table has an IS_VISIBLE column, as recorded in m_bHaveIsVisible.
     */
    private boolean IS_VISIBLE = true;
    private Date VALID_FROM;
    private Date VALID_TO;

    /**
     * Removes the login at nIndex; an out-of-range index returns false. A name still pending in
     * DLMNew is forgotten, since it has no YHSY row; otherwise it is queued in DLMDeleted and
     * dropped from DLMModify. Removing index 0 raises m_bChange because USERS.LOGIN_NAME then
     * takes the next name: DLM [a, b] minus index 0 becomes [b], and save writes b to USERS and
     * deletes a from YHSY.
     */
    public boolean deleteLoginName(int nIndex) {
        if (nIndex >= 0 && nIndex < DLM.size()) {
            // No dirty flag is needed in this branch, because nothing about that name has reached
            // the database.
            if (DLMNew != null && DLMNew.contains(DLM.get(nIndex))) {
                DLMNew.remove(DLM.get(nIndex));
                DLM.remove(nIndex);
                YHMM.remove(nIndex);
                return true;
            }
            if (DLMDeleted == null) {
                DLMDeleted = new LinkedList<>();
            }
            // Queued once, so deleting, restoring and deleting again does not produce two DELETE
            // statements.
            if (!DLMDeleted.contains(DLM.get(nIndex))) {
                DLMDeleted.add(DLM.get(nIndex));
            }
            String strLoginName = DLM.getString(nIndex);
            if (DLMModify != null && DLMModify.contains(strLoginName, true)) {
                DLMModify.remove(strLoginName);
            }
            new DbCoreUserMgr(m_strProviderName);
            if (DLM != null) {
                DLM.remove(nIndex);
                YHMM.remove(nIndex);
            }
            else {
                DLM = new StringList();
            }
            // a user always keeps one (possibly empty) login name entry
            if (DLM.size() <= 0) {
                DLM.add("");
                YHMM.add(m_strPassword);
                m_bChange = true;
            }
            // m_bDLMChange makes save run saveYHSYtoDb, which deletes the queued row.
            m_bDLMChange = true;
            if (nIndex == 0) {
                m_bChange = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Removes a login by name and returns false with a message when it is absent. Presence is
     * tested with equals, so case must match, while the removals below compare ignoring case and
     * drop the first such entry. A null or empty name returns false without a message.
     */
    public boolean deleteLoginName(String strLoginName) {
        if (strLoginName != null && strLoginName.length() != 0) {
            if (DLM == null) {
                DLM = new StringList();
            }
            if (YHMM == null) {
                YHMM = new StringList();
            }
            int n;
            for (n = 0; n < DLM.size() && !strLoginName.equals(DLM.get(n)); n++) {
            }
            if (n >= DLM.size()) {
                m_strErrorMessage = "登录名不属于用户。";
                return false;
            }
            if (DLMModify != null && DLMModify.contains(strLoginName, true)) {
                DLMModify.remove(strLoginName);
            }
            // a name added but not yet saved is simply dropped
            if (DLMNew != null && DLMNew.contains(strLoginName)) {
                DLMNew.remove(strLoginName);
                // The YHMM slot is removed with the DLM entry so the index alignment holds.
                for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
                    if (strLoginName.equalsIgnoreCase(DLM.getString(nIndex))) {
                        DLM.remove(nIndex);
                        YHMM.remove(nIndex);
                        break;
                    }
                }
                return true;
            }
            if (DLMDeleted == null) {
                DLMDeleted = new LinkedList<>();
            }
            // Queued once; m_bDLMChange is raised when the name is newly queued and again when the
            // entry is actually removed below.
            if (!DLMDeleted.contains(strLoginName)) {
                DLMDeleted.add(strLoginName);
                m_bDLMChange = true;
            }
            int nIndex = 0;
            // Only the first case-insensitive match is removed, together with its YHMM slot.
            while (nIndex < DLM.size()) {
                if (!strLoginName.equalsIgnoreCase(DLM.getString(nIndex))) {
                    nIndex++;
                    continue;
                }
                if (DLM.remove(nIndex) != null) {
                    new DbCoreUserMgr(m_strProviderName);
                    m_bDLMChange = true;
                }
                YHMM.remove(nIndex);
                break;
            }
            // An empty list gets the placeholder back and raises m_bChange, because
            // USERS.LOGIN_NAME then becomes the empty string on save.
            if (DLM.size() <= 0) {
                DLM.add("");
                YHMM.add(m_strPassword);
                m_bChange = true;
            }
            return true;
        }
        return false;
    }

    public String[] getRealms() {
        throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
    }

    public String getName() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return YHXM;
    }

    /**
     * The name is trimmed; null, empty and blank names are rejected with a message and leave YHXM
     * unchanged.
     */
    public boolean setName(String name) {
        if (name == null) {
            m_strErrorMessage = "用户姓名不能为空。";
            return false;
        }
        String strName = name.trim();
        if (strName != null && strName.length() != 0) {
            YHXM = strName;
            m_bChange = true;
            return true;
        }
        m_strErrorMessage = "用户姓名不能为空白字符。";
        return false;
    }

    public long getLoginTime() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return BCDLSJ;
    }

    public String getLoginTimeStr() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return formatDate(new Date(BCDLSJ));
    }

    public String getLoginTimeStr(String strFormat) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals
                .getLocale());
        return objFormatter.format(new Date(BCDLSJ));
    }

    /**
     * Shifts the current login time into the last one unless lTime equals the stored last time.
     * With BCDLSJ 100 and SCDLSJ 50, setLoginTime(200) leaves SCDLSJ 100 and BCDLSJ 200; a later
     * setLoginTime(100) then does nothing because 100 equals SCDLSJ.
     */
    public void setLoginTime(long lTime) {
        if (lTime != SCDLSJ) {
            SCDLSJ = BCDLSJ;
            BCDLSJ = lTime;
        }
    }

    public long getLastTime() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return SCDLSJ;
    }

    public String getLastTimeStr() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return formatDate(new Date(SCDLSJ));
    }

    public String getLastTimeStr(String strFormat) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals
                .getLocale());
        return objFormatter.format(new Date(SCDLSJ));
    }

    public String getLoginIP() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return BCDLDZ;
    }

    public void setLoginIP(String strIP) {
        BCDLDZ = strIP;
    }

    public String getLastIP() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return SCDLDZ;
    }

    public int getLogout() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return TCBJ;
    }

    /**
     * Stores 1 for true and 0 for false, which getLogout returns unchanged.
     */
    public void setLogout(boolean bLogout) {
        TCBJ = (bLogout) ? 1 : 0;
    }

    public int getStatus() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return ZT;
    }

    /**
     * Any value is accepted; save writes it to USERS.IS_ACTIVE, and the status-filtering
     * findDownUsers overloads compare against getStatus.
     */
    public boolean setStatus(int status) {
        ZT = status;
        m_bChange = true;
        return true;
    }

    public int getStyle() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return YMFG;
    }

    public boolean setStyle(int style) {
        YMFG = style;
        m_bChange = true;
        return true;
    }

    public long getRegTime() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return ZCSJ;
    }

    public String getRegTimeStr() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return formatDate(new Date(ZCSJ));
    }

    public String getRegTimeStr(String strFormat) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals
                .getLocale());
        return objFormatter.format(new Date(ZCSJ));
    }

    public boolean setRegTime(long lNewTime) {
        ZCSJ = lNewTime;
        m_bChange = true;
        return true;
    }

    public long getRange() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return MYXS;
    }

    public boolean setRange(long range) {
        MYXS = range;
        m_bChange = true;
        return true;
    }

    /**
     * Property values are treated as DFile ID strings. Each is resolved through a DFile for this
     * provider and the "USERS" collection, keeping the order, so slot n of the result belongs to
     * value n.
     */
    public DFile[] getAllPropFile(String strPropName) {
        String[] arrayID = getAllPropString(strPropName);
        if (arrayID != null) {
            DFile objMgr = new DFile(getProviderName(),
                    "USERS");
            DFile[] arrayResult = new DFile[arrayID.length];
            for (int n = 0; n < arrayResult.length; n++) {
                arrayResult[n] = objMgr.getFileByID(arrayID[n]);
            }
            return arrayResult;
        }
        return null;
    }

    /**
     * Uses only the first value; a missing or empty ID gives null and a message containing the bad
     * ID.
     */
    public DFile getPropFile(String strPropName) {
        String strID = getPropString(strPropName);
        if ((strID != null) && strID.length() > 0) {
            DFile objMgr = new DFile(getProviderName(),
                    "USERS");
            return objMgr.getFileByID(strID);
        }
        else {
            m_strErrorMessage = "文件ID无效：" + strID;
            return null;
        }
    }

    /**
     * Returns the stored String[] itself for the trimmed name, so changing that array changes the
     * cached value without queuing anything for save.
     */
    public Object getProp(String propName) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        if (propName == null) {
            m_strErrorMessage = "属性名不能为空。";
            return null;
        }
        // First access reads YHCSK; if that read fails the result is null and the message explains
        // why.
        if (m_lstUserProp == null) {
            if (!loadYHCSFromDb(YHH)) {
                return null;
            }
        }
        // Keys are trimmed here, matching how setProp and addProp store them.
        return m_lstUserProp.get(propName.trim());
    }

    public String[] getAllPropString(String strPropName) {
        return (String[]) getProp(strPropName);
    }

    /**
     * DEPT_CODE and SORT_BY come from USERS fields, any other name from the first value of its
     * property. bAllowEmpty picks the result for a missing property, an empty array, or a null or
     * empty first value: "" when true, null when false. A property stored as ["", "x"] therefore
     * reads as "" or null, never "x".
     */
    public String getPropString(String propName, boolean bAllowEmpty) {
        m_strErrorMessage = "";
        String[] arrayValue = null;
        if ("DEPT_CODE".equals(propName)){

            arrayValue = new String[1];
            arrayValue[0] = DEPT_CODE;

        }else
            if ("SORT_BY".equals(propName)){
                arrayValue = new String[1];
                arrayValue[0] = SORT_BY;
            }else{
               arrayValue = (String[]) getProp(propName);
            }
        if (arrayValue == null) {

            if (bAllowEmpty) {
                return "";
            }
            return null;
        }
        if (arrayValue.length <= 0) {
            if (bAllowEmpty) {
                return "";
            }
            return null;
        }
        if ((arrayValue[0] == null) || (arrayValue[0].length() == 0)) {
            if (bAllowEmpty) {
                return "";
            }
            return null;
        }
        return arrayValue[0];
    }

    public String getPropString(String propName) {
        return getPropString(propName, true);
    }

    public int[] getAllPropInt(String strPropName) {
        log.error("String[] getAllPropInt()未实现");
        return null;
    }

    /**
     * Reads the text with bAllowEmpty false, so a missing or empty value gives defaultValue. A
     * value such as "12a" fails Integer.parseInt, appends the parse error to the message and also
     * returns defaultValue.
     */
    public int getPropInt(String propName, int defaultValue) {
        m_strErrorMessage = "";
        String strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(strValue);
        }
        catch (Exception exception) {
            // The message was cleared when the method started, so after a failure it holds only
            // this parse error.
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public long[] getAllPropLong(String strPropName) {
        log.error("String[] getAllPropLong()未实现");
        return null;
    }

    /**
     * Names mapped to USERS columns return the field: LAST_MODIFIED_BY, LICENSE_NUMBER, PARENT_ID
     * and ROOT_REF as numbers, and the three dates as epoch milliseconds, or defaultValue when the
     * date is null. Any other name parses its first property value as a long, with the same
     * fallback rules as getPropInt.
     */
    public long getPropLong(String propName, long defaultValue) {
        m_strErrorMessage = "";
        String strValue = "";
        if ("LAST_MODIFIED_BY".equals(propName)) { return LAST_MODIFIED_BY;}
        if ("LICENSE_NUMBER".equals((propName))){
            return LICENSE_NUMBER;

        }
        if ("LAST_MODIFIED_DATE".equals(propName)) {
            if (LAST_MODIFIED_DATE != null) {
                return LAST_MODIFIED_DATE.getTime();
            }
            return defaultValue;
        }
        if ("VALID_FROM".equals(propName)) {
            if (VALID_FROM != null) {
                return VALID_FROM.getTime();
            }
            return defaultValue;
        }
        if ("VALID_TO".equals(propName)) {
            if (VALID_TO != null) {
                return VALID_TO.getTime();
            }
            return defaultValue;
        }
        // Both return -1 until a USERS row has been read or an insert has copied them from a
        // parent.
        if ("PARENT_ID".equals(propName)) { return PARENT_ID; }
        if ("ROOT_REF".equals(propName)) { return ROOT_REF; }
        strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(strValue);
        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public double[] getAllPropDouble(String strPropName) {
        log.error("String[] getAllPropDouble()未实现");
        return null;
    }

    public double getPropDouble(String propName, double defaultValue) {
        m_strErrorMessage = "";
        String strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(strValue);
        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    /**
     * Flattens the property map into one Property per value: {"tag": ["a", "b"], "x": ["1"]}
     * yields three entries, in Hashtable order, which is unspecified. Names kept as USERS columns,
     * such as DEPT_CODE, are not in the map, so they do not appear; an unloaded user or an empty
     * map gives an empty array.
     */
    public Property[] getAllProp() {
        Map mapAllProp = getProp();

        if ((mapAllProp != null) && (mapAllProp.size() > 0)) {
            List lstResult = new ArrayList(mapAllProp.size() + 20);
            Set lstData = mapAllProp.entrySet();
            Iterator iter = lstData.iterator();

            while (iter.hasNext()) {
                Map.Entry objItem = (Map.Entry) iter.next();
                String strName = (String) objItem.getKey();
                String[] arrayVal = (String[]) objItem.getValue();
                int nLen = arrayVal.length;
                for (int n = 0; n < nLen; n++) {
                    lstResult.add(new Property(strName, arrayVal[n]));
                }
            }
            return (Property[]) lstResult.toArray(new Property[0]);
        }
        return new Property[0];
    }

    public boolean[] getAllPropBoolean(String strPropName) {
        log.error("String[] getAllPropBoolean()未实现");
        return null;
    }

    /**
     * The three USERS flags return their fields. Other names go through Boolean.valueOf, which
     * yields true only for "true" in any letter case, so a stored "1" reads as false even though
     * parseProp accepts "1" for the USERS flags.
     */
    public boolean getPropBoolean(String propName, boolean defaultValue) {
        m_strErrorMessage = "";
        if ("IS_LAST_LEVEL".equals(propName)) { return IS_LAST_LEVEL; }
        if ("IS_DEPT_ENTITY".equals(propName)) { return IS_DEPT_ENTITY; }
        if ("IS_VISIBLE".equals(propName)) { return IS_VISIBLE; }
        String strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Boolean.valueOf(strValue).booleanValue();

        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public Date[] getAllPropDate(String strPropName) {
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            Date[] arrayResult = new Date[arrayTime.length];
            for (int n = 0; n < arrayResult.length; n++) {
                arrayResult[n] = new Date(arrayTime[n]);
            }
            return arrayResult;
        }
        return null;
    }

    /**
     * getPropTime defaults to -1, so a missing value, a time of 0 or anything before the epoch
     * gives null.
     */
    public Date getPropDate(String strPropName) {
        long lTime = getPropTime(strPropName);
        if (lTime > 0) {
            return new Date(lTime);
        }
        else {
            return null;
        }
    }

    public long[] getAllPropTime(String strPropName) {
        long[] arrayVal = getAllPropLong(strPropName);
        if (arrayVal != null) {
            LongList lstResult = new LongList(arrayVal.length);
            for (int n = 0; n < arrayVal.length; n++) {
                if (arrayVal[n] > 0) {
                    lstResult.add(arrayVal[n]);
                }
            }
            return lstResult.toLongArray();
        }
        return null;
    }

    /**
     * Unset times read as -1, the default passed to getPropLong.
     */
    public long getPropTime(String strPropName) {
        return getPropLong(strPropName, -1);
    }

    public String[] getAllPropTimeStr(String strPropName) {
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            StringList lstResult = new StringList(arrayTime.length);
            for (int n = 0; n < arrayTime.length; n++) {
                if (arrayTime[n] > 0) {
                    lstResult.add(formatDate(new Date(arrayTime[n])));
                }
            }
            return lstResult.toStringArray();
        }
        return null;
    }

    /**
     * Missing values default to 0, and any time of 0 or less counts as empty: "" when bAllowEmpty
     * is true, otherwise null.
     */
    public String getPropTimeStr(String propName, boolean bAllowEmpty) {
        long lTime = getPropLong(propName, 0);
        Date objDate = new Date(lTime);
        if (lTime > 0) {
            return formatDate(objDate);
        }
        if (bAllowEmpty) {
            return "";
        }
        return null;
    }

    public String getPropTimeStr(String propName) {
        return getPropTimeStr(propName, true);
    }

    public String[] getAllPropTimeStr(String strPropName, String strFormat) {
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            StringList lstResult = new StringList(arrayTime.length);
            SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                    Globals.getLocale());
            for (int n = 0; n < arrayTime.length; n++) {
                if (arrayTime[n] > 0) {
                    lstResult.add(objFormatter.format(new Date(arrayTime[n])));
                }
            }
            return lstResult.toStringArray();
        }
        return null;
    }

    public String getPropTimeStr(String propName, String strFormat) {
        return getPropTimeStr(propName, strFormat, true);
    }

    /**
     * Same rule as the method above, but with the caller's pattern compiled per call for
     * Globals.getLocale().
     */
    public String getPropTimeStr(String propName, String strFormat,
            boolean bAllowEmpty) {
        long lTime = getPropLong(propName, 0);
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                Globals.getLocale());
        Date objDate = new Date(lTime);
        if (lTime > 0) {
            return objFormatter.format(objDate);
        }
        if (bAllowEmpty) {
            return "";
        }
        return null;
    }
    /**
     * m_bCSChange tells save to run saveYHCStoDb. The three maps queue YHCSK work: m_lstPropNew
     * holds names absent from the database, m_lstPropMod names present there whose values are
     * replaced, and m_lstPropDel names whose rows are removed. saveYHCStoDb deletes the rows of
     * every queued name, then inserts the values held in the Mod and New maps.
     */
    private boolean m_bCSChange = false;
    private Hashtable m_lstPropNew = null;
    private Hashtable m_lstPropMod = null;
    private Hashtable m_lstPropDel = null;

    /**
     * Each getPropTime* method reads the time with default 0 and returns -1 for 0 or less,
     * otherwise one field of a Calendar built for Globals.getLocale() in the default time zone.
     */
    public int getPropTimeYear(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.YEAR);
        }
        return -1;
    }

    public int getPropTimeMonth(String propName) {

        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            // Calendar.MONTH counts from 0, so a January time returns 0 and December returns 11.
            return objCalender.get(Calendar.MONTH);
        }
        return -1;
    }

    public int getPropTimeDay(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.DATE);
        }
        return -1;
    }

    public int getPropTimeHour(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            // HOUR_OF_DAY runs from 0 to 23, so a time at 3 p.m. returns 15.
            return objCalender.get(Calendar.HOUR_OF_DAY);
        }
        return -1;
    }

    public int getPropTimeMinute(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.MINUTE);
        }
        return -1;
    }

    public int getPropTimeSecond(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.SECOND);
        }
        return -1;
    }

    public User[] getAllPropUser(String strPropName) {
        long[] arrayUserID = getAllPropLong(strPropName);
        if(arrayUserID != null){
            java.util.List lstUser = new ArrayList();
            UserMgr objMgr = new DbCoreUserMgr(getProviderName());
            for(int n = 0; n < arrayUserID.length; n ++){
                if(arrayUserID[n] > 0){
                    lstUser.add(objMgr.get(new Long(arrayUserID[n])));
                }
            }
            return (User[])lstUser.toArray(new User[0]);
        }
        return null;
    }

    public final User getPropUser(String propName) {
        return getPropUser(propName,false);
    }

    /**
     * A positive stored ID is fetched through a new DbCoreUserMgr; zero, a negative or a missing
     * value gives null whatever bAllowEmpty says.
     */
    public final User getPropUser(String strPropName, boolean bAllowEmpty) {
        long lUserID = getPropLong(strPropName,0);
        UserMgr objMgr = new DbCoreUserMgr(getProviderName());
        if(lUserID > 0){
            return (User)objMgr.get(new Long(lUserID));
        }
        else if(bAllowEmpty){
            return null;
        }
        return null;
    }

    /**
     * Returns the live cached map, loading it first; the result is null before load or when the
     * first read of YHCSK fails.
     */
    public Map getProp() {
        if (m_bLoad == false) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        if (m_lstUserProp == null) {
            loadYHCSFromDb(this.YHH);
        }
        return this.m_lstUserProp;
    }

    /**
     * Stores the file's ID string as a single value, which getPropFile resolves again later.
     */
    public boolean setPropFile(String strPropName, DFile objFile) {
        if (objFile != null) {
            return setPropString(strPropName, objFile.getIdString());
        }
        m_strErrorMessage = "文件对象无效。";
        return false;
    }

    /**
     * A null file is stored as "", so positions line up with the array; saveYHCStoDb skips empty
     * values, so [f1, null] saves only f1's ID.
     */
    public boolean setPropFile(String strPropName, DFile[] arrayFile) {
        if(arrayFile != null){
            String[] arrayID = new String[arrayFile.length];
            for(int n = 0; n < arrayID.length; n ++){
                if(arrayFile[n] != null){
                    arrayID[n] = arrayFile[n].getIdString();
                }
                else{
                    arrayID[n] = "";
                }
            }
            return setPropString(strPropName, arrayID);
        }
        return false;
    }

    /**
     * Sets one trimmed value. Queue rule: a name already in m_lstPropNew stays new with the new
     * value; a name queued for deletion or present in the map moves to m_lstPropMod; anything else
     * goes to m_lstPropNew. For a loaded "color", setProp("color", "red") queues a Mod, and
     * deleteProp("color") followed by setProp turns the Del back into a Mod. The cached map
     * receives the same array.
     */
    public boolean setProp(String propName, String propValue) {
       if (propName != null && propValue != null) {
          String strName = propName.trim();
          if (strName.equals("")) {
             m_strErrorMessage = "属性名不能为空字符。";
             return false;
          }
          String[] arrayValue = new String[1];
          arrayValue[0] = propValue.trim();
          // If the first YHCSK read fails, this version carries on with an empty map, so the name
          // is queued as new.
          if (m_lstUserProp == null) {
             loadYHCSFromDb(this.YHH);
             if (m_lstUserProp == null) {
                m_lstUserProp = new Hashtable();
             }
          }
          if (m_lstUserProp == null) {
             m_lstUserProp = new Hashtable();
          }
          if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
             m_lstPropNew.remove(strName);
             m_lstPropNew.put(strName, arrayValue);
          }
          else {
             if ((m_lstPropDel != null && m_lstPropDel.containsKey(strName)) ||
                 m_lstUserProp.containsKey(strName)) {
                if (m_lstPropDel != null) {
                   m_lstPropDel.remove(strName);
                }
                if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                   m_lstPropMod.remove(strName);
                }
                else if (m_lstPropMod == null) {
                   m_lstPropMod = new Hashtable();
                }
               m_lstPropMod.put(strName, arrayValue);
            }
            else {
               if (m_lstPropNew == null) {
                  m_lstPropNew = new Hashtable();
               }
               m_lstPropNew.put(strName, arrayValue);
            }
         }
         // The cached map is updated last so the containsKey tests above see the state from before
         // this call.
         if (m_lstUserProp.containsKey(strName)) {
            m_lstUserProp.remove(strName);

         }
         m_lstUserProp.put(strName, arrayValue);
         m_bCSChange = true;
         return true;
      }
      m_strErrorMessage = "属性名或属性值不能为空。";
      return false;
   }

   /**
    * Multi-value version: nulls are dropped and the other values kept untrimmed, so ["a", null, "
    * b"] stores ["a", " b"]. Unlike the single-value form, a failed first read of YHCSK returns
    * false without queuing anything. An empty array is stored as is, which on save deletes the
    * rows and inserts none.
    */
   public boolean setProp(String propName, String[] arrayValue) {
      if (propName != null && arrayValue != null) {
         String strName = propName.trim();
         if (strName.equals("")) {
            m_strErrorMessage = "属性名不能为空字符。";
            return false;
         }
         StringList lstValue = new StringList();
         for (int n = 0; n < arrayValue.length; n++) {
            if (arrayValue[n] != null && arrayValue.length > 0) {
               lstValue.add(arrayValue[n]);
            }
         }
         arrayValue = lstValue.toStringArray();
         if (m_lstUserProp == null) {
            if (loadYHCSFromDb(this.
                               YHH) == false) {
               return false;
            }
         }
         if (m_lstUserProp == null) {
            m_lstUserProp = new Hashtable();
         }
         if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
            m_lstPropNew.remove(strName);
            m_lstPropNew.put(strName, arrayValue);
         }
         else {
            if ( (m_lstPropDel != null && m_lstPropDel.containsKey(strName)) ||
                m_lstUserProp.containsKey(strName)) {
               if (m_lstPropDel != null) {
                  m_lstPropDel.remove(strName);
               }
               if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                  m_lstPropMod.remove(strName);
               }
               else if (m_lstPropMod == null) {
                  m_lstPropMod = new Hashtable();
               }
               m_lstPropMod.put(strName, arrayValue);
            }
            else {
               if (m_lstPropNew == null) {
                  m_lstPropNew = new Hashtable();
               }
               m_lstPropNew.put(strName, arrayValue);
            }
         }
         if (m_lstUserProp.containsKey(strName)) {
            m_lstUserProp.remove(strName);

         }
         m_lstUserProp.put(strName, arrayValue);
         m_bCSChange = true;
         return true;
      }
      m_strErrorMessage = "属性名或属性值不能为空。";
      return false;
   }

    /**
     * DEPT_CODE and SORT_BY go to USERS fields and raise m_bChange; other names become a single
     * trimmed value through setProp. A null value reaches setProp as the text "null" by way of
     * String.valueOf.
     */
    public boolean setPropString(String propName,String propValue){
        if("DEPT_CODE".equals(propName)){
            this.DEPT_CODE = propValue;
            m_bChange = true;
            return true;
        }
        else if("SORT_BY".equals(propName)){
            this.SORT_BY = propValue;
            m_bChange = true;
            return true;
        }
        return setProp(propName,String.valueOf(propValue));
    }

    public boolean setPropString(String strPropName, String[] arrayPropValue) {
        return setProp(strPropName,arrayPropValue);
    }

    /**
     * Stored as decimal text, e.g. 7 becomes "7", which getPropInt parses back.
     */
    public final boolean setPropInt(String strPropName, int nValue) {
        return setProp(strPropName,String.valueOf(nValue));
    }

    public boolean setPropInt(String propName, int[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    /**
     * String.valueOf turns a null element into the text "null", which is kept because setProp
     * drops only Java null values.
     */
    public boolean setPropInt(String propName, Integer[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    /**
     * Names mapped to USERS columns set the field and raise m_bChange; the dates take epoch
     * milliseconds, so setPropLong("VALID_TO", 0) stores 1 January 1970 UTC rather than clearing
     * the date, and getPropDate then returns null for it. Any other name is stored in YHCSK as
     * decimal text.
     */
    public boolean setPropLong(String propName,long lPropValue){
        if("LAST_MODIFIED_BY".equals(propName)){
            this.LAST_MODIFIED_BY = lPropValue;
            m_bChange = true;
            return true;
        }
        else if("LICENSE_NUMBER".equals(propName)){
            this.LICENSE_NUMBER = lPropValue;
            m_bChange = true;
            return true;
        }
        else if("LAST_MODIFIED_DATE".equals(propName)){
            this.LAST_MODIFIED_DATE = new Date(lPropValue);
            m_bChange = true;
            return true;
        }
        else if("VALID_FROM".equals(propName)){
            this.VALID_FROM = new Date(lPropValue);
            m_bChange = true;
            return true;
        }
        else if("VALID_TO".equals(propName)){
            this.VALID_TO = new Date(lPropValue);
            m_bChange = true;
            return true;
        }
        else if("PARENT_ID".equals(propName)){
            this.PARENT_ID = lPropValue;
            m_bChange = true;
            return true;
        }
        else if("ROOT_REF".equals(propName)){
            this.ROOT_REF = lPropValue;
            m_bChange = true;
            return true;
        }
        return setProp(propName,String.valueOf(lPropValue));
    }

    public boolean setPropLong(String propName, long[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropLong(String propName, Long[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropDouble(String propName,double propValue){
        return setProp(propName,String.valueOf(propValue));
    }

    public boolean setPropDouble(String propName, double[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropDouble(String propName, Double[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    /**
     * The three USERS flags go to fields; other names are stored as "true" or "false", the forms
     * getPropBoolean reads back.
     */
    public boolean setPropBoolean(String propName,boolean propValue){
        if("IS_LAST_LEVEL".equals(propName)){
            this.IS_LAST_LEVEL = propValue;
            m_bChange = true;
            return true;
        }
        else if("IS_DEPT_ENTITY".equals(propName)){
                     this.IS_DEPT_ENTITY = propValue;
                     m_bChange = true;
                     return true;
        }
        else if("IS_VISIBLE".equals(propName)){
                           this.IS_VISIBLE = propValue;
                           m_bChange = true;
                           return true;
              }
        return setProp(propName,String.valueOf(propValue));
    }

    public boolean setPropBoolean(String propName, boolean[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropBoolean(String propName, Boolean[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public final boolean setPropTime(String strPropName, long lTime) {
        return setPropLong(strPropName, lTime);
    }

    public final boolean setPropTime(String strPropName, long[] arrayTime) {
        return setPropLong(strPropName, arrayTime);
    }

    /**
     * StringUtils.toDateLong converts the text into a time, which is then stored as a long; the
     * accepted formats are defined there.
     */
    public final boolean setPropTime(String strPropName, String strTime) {
        return setPropLong(strPropName, StringUtils.toDateLong(strTime));
    }

    public final boolean setPropTime(String strPropName, String[] arrayTime) {
        if(arrayTime != null){
            long[] arrayVal = new long[arrayTime.length];
            for(int n = 0; n < arrayVal.length; n ++){
                arrayVal[n] = StringUtils.toDateLong(arrayTime[n]);
            }
            return setPropLong(strPropName,arrayVal);
        }
        m_strErrorMessage = "时间值为空。";
        return false;
    }

    /**
     * Long IDs are stored as numbers through setPropLong, any other ID type through its toString;
     * a null user fails with a message.
     */
    public boolean setPropUser(String strPropName, User objUser) {
        if(objUser != null){
            Object objID = objUser.getObjectId();
            if(objID instanceof Long){
                return setPropLong(strPropName,((Long)objID).longValue());
            }
            return setPropString(strPropName,objID.toString());
        }
        else{
            m_strErrorMessage = "用户对象为空。";
            return false;
        }
    }

    /**
     * The first user's ID type decides the encoding for the whole array, so the first element must
     * be non-null. If it is a Long, every non-null user must also have a Long ID and nulls become
     * -1; otherwise nulls become "". An empty array stores an empty value list.
     */
    public boolean setPropUser(String strPropName, User[] arrayUser) {
        if(arrayUser != null){
            if(arrayUser.length == 0){
                return setPropLong(strPropName,new long[0]);
            }
            Object objID = arrayUser[0].getObjectId();
            if(objID instanceof Long){
                long[] arrayID = new long[arrayUser.length];
                for(int n = 0; n < arrayID.length; n ++){
                    if(arrayUser[n] != null){
                        arrayID[n] = ((Long)arrayUser[n].getObjectId()).longValue();
                    }
                    else{
                        arrayID[n] = -1;
                    }
                }
                return setPropLong(strPropName,arrayID);
            }
            String[] arrayID = new String[arrayUser.length];
            for(int n = 0; n < arrayID.length; n ++){
                if(arrayUser[n] != null){
                    arrayID[n] = arrayUser[n].getObjectId().toString();
                }
                else{
                    arrayID[n] = "";
                }
            }
            return setPropString(strPropName,arrayID);
        }
        return false;
    }

    /**
     * Queues every current name for deletion except names only pending insertion, which never
     * reached YHCSK and are simply discarded. The Mod queue is dropped because the Del entries
     * already cover those rows. Loaded {a, b} plus new c gives Del {a, b}, no inserts and an empty
     * cached map.
     */
    public boolean deleteProp() {
        if (m_lstUserProp == null) {
            if (loadYHCSFromDb(this.YHH) == false) {
                return false;
            }
        }
        if (m_lstPropDel == null) {
            m_lstPropDel = new Hashtable();
        }
        Enumeration enuKeys = m_lstUserProp.keys();
        while (enuKeys.hasMoreElements()) {
            String strPropName = (String) enuKeys.nextElement();
            if (!(m_lstPropNew != null && m_lstPropNew.containsKey(strPropName))) {
                m_lstPropDel.put(strPropName, m_lstUserProp.get(strPropName));
            }
        }
        // A fresh empty map means later reads see no properties and do not reload from the
        // database.
        m_lstUserProp = new Hashtable();
        m_lstPropMod = null;
        m_lstPropNew = null;
        m_bCSChange = true;
        return true;
    }

    public boolean deleteProp(String strPropName) {
        if (m_lstUserProp == null) {
            if (loadYHCSFromDb(this.
                               YHH) == false) {
                return false;
            }
        }
        // The name is trimmed before lookup; a null or blank name fails with a message.
        if (strPropName == null ||
            (strPropName = strPropName.trim()).length() == 0) {
            m_strErrorMessage = "必须指定参数名称和参数值。";
            return false;
        }
        // A name only pending insertion leaves the New queue so save will not insert it.
        if (m_lstPropNew != null && m_lstPropNew.containsKey(strPropName)) {
            m_lstPropNew.remove(strPropName);
            return true;
        }
        // A name not in the map is treated as already deleted and the call succeeds.
        if (m_lstUserProp.containsKey(strPropName) == false) {
            return true;
        }
        if (m_lstPropMod != null && m_lstPropMod.containsKey(strPropName)) {
            m_lstPropMod.remove(strPropName);
        }
        if (m_lstPropDel == null) {
            m_lstPropDel = new Hashtable();
        }
        // The old values travel with the Del entry, but saveYHCStoDb uses only its key.
        m_lstPropDel.put(strPropName, m_lstUserProp.get(strPropName));
        m_lstUserProp.remove(strPropName);
        m_bCSChange = true;
        return true;
    }

    public final boolean deletePropBoolean(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropDouble(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropFile(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropInt(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropLong(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropString(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropTime(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropUser(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * Deletes every property whose name starts with the prefix, under the same queue rules as
     * deleteProp(String); an empty prefix matches every name, and a null prefix returns false.
     */
    public boolean deletePropAll(String strPropNamePrefix) {
        if (strPropNamePrefix == null) {
            return false;
        }
        if (m_lstUserProp == null && loadYHCSFromDb(this.YHH) == false) {
            return false;
        }
        Enumeration keys = m_lstUserProp.keys();
        while (keys.hasMoreElements()) {
            String strPropName = (String) keys.nextElement();
            if (strPropName != null && strPropName.startsWith(strPropNamePrefix)) {
                if (m_lstPropNew != null &&
                    m_lstPropNew.containsKey(strPropName)) {
                    m_lstPropNew.remove(strPropName);
                    continue;
                }
                if (m_lstUserProp.containsKey(strPropName) == false) {
                    continue;
                }
               if (m_lstPropMod != null &&
                   m_lstPropMod.containsKey(strPropName)) {
                  m_lstPropMod.remove(strPropName);
               }
               if (m_lstPropDel == null) {
                  m_lstPropDel = new Hashtable();
               }
               m_lstPropDel.put(strPropName, m_lstUserProp.get(strPropName));
               m_lstUserProp.remove(strPropName);
               m_bCSChange = true;
            }
         }
         return true;
    }

    /**
     * Each typed wrapper returns 1 when deletePropAll succeeds and 0 otherwise, not a count of
     * removed names.
     */
    public final int deletePropAllBoolean(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllDouble(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllFile(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllInt(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllLong(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllString(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

	/**
	 * Pending work for YHCSWBK text properties, queued like the YHCSK maps but saved differently:
	 * saveYHCSWBtoDb deletes Del names, updates Mod names in place and inserts New names while
	 * m_bCSWBChange is set.
	 */
	private Hashtable m_lstPropTextNew = null;
	private Hashtable m_lstPropTextMod = null;
	private Hashtable m_lstPropTextDel = null;
	private boolean m_bCSWBChange = false;
	private boolean m_bInfoChange = false;
	/**
	 * Descendant trees per relation name, keyed in upper case; each tree has this user as root and
	 * the IDs beneath it. reload drops the whole map, and loadDownTreeFromDb replaces one entry.
	 */
	private Hashtable m_objDownTrees = null;

	/**
	 * 删除用户某一个名称开始的所有自定义文本信息。
	 * 
	 * @param strPropName
	 *            String 自定义文本参数名称的前半部分。
	 * @return int 返回影响的参数个数。
	 */
	public int deletePropAllText(String strPropName) {
		// Removes every text property whose name starts with strPropName, loading the map first.
		// nCount grows only for names that had a pending insert or update: matching names x1
		// unchanged, x2 modified and x3 new give a count of 2. A null prefix or a failed load
		// returns 0.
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
			m_lstPropTextDel.put(strKey, m_lstPropText.get(strKey));
			m_lstPropText.remove(strKey);
			m_bCSWBChange = true;
		}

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
		// Appends one trimmed value: ["a"] plus "b" becomes ["a", "b"], and an absent name starts
		// as ["b"]. The old array leaves the map before the queue decision, so an existing name
		// not queued for deletion is queued as new; saveYHCStoDb deletes the rows of new names too
		// before inserting, so the full array still replaces the stored one.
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
			arrayValue[i] = objPropValue.toString().trim();
			m_lstUserProp.remove(strName);
		} else {
			arrayValue = new String[1];
			arrayValue[0] = objPropValue.toString().trim();
		}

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
		// A null or blank value turns the call into deletePropText. Otherwise the value is stored
		// untrimmed and queued under the same New/Mod rule as setProp, against the text maps.
		// Unlike setProp, an unloaded user fails.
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
		// Same queue rules as deleteProp(String), applied to the text maps; an unloaded user
		// fails, and a name that is not present counts as success.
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
		// Loads the text map on first use; the result is null when that read fails.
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
		// The name is trimmed before lookup. bAllowEmpty turns an absent name into "", otherwise
		// the result is null; an unloaded user always gives null.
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
		// Stored form of the main password, as held in USERS.PASSWORD, not the plain text.
		return m_strPassword;
	}

	/**
	 * 获取某登录名的密码
	 * 
	 * @param strLoginName
	 * @return
	 */
	public String getPasswordData(String strLoginName) {
		// Matches the login ignoring case and returns the YHMM entry at that index. An unknown,
		// null or empty name gives "", which checkPassword compares like any other stored value.
		if (strLoginName == null || strLoginName.length() == 0)
			return "";

		String strPassword = "";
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
		// Encrypts and writes USERS.PASSWORD at once through saveYHMMtoDb, outside save(). YHMM
		// and the YHSY rows keep their old values.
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
			// With zero or one login the main password is the only one, so this delegates and
			// writes USERS at once.
			return setPassword(strPassword);
		}

		for (int n = 0; n < DLM.size(); n++) {
			String strCurrent = DLM.getString(n);
			if (strLoginName.equalsIgnoreCase(strCurrent)) {
				if (n < YHMM.size()) {
					// With several logins only that login's YHMM slot changes, even when it is
					// index 0, and the change waits for save. The value is appended when YHMM is
					// shorter than DLM.
					YHMM.set(n, EncryptionManager.encrypt(strPassword));
				} else {
					YHMM.add(EncryptionManager.encrypt(strPassword));
				}

				// 修改登录名记录缓存
				if (DLMModify == null) {
					DLMModify = new StringList();
				}
				// A login still pending in DLMNew needs no update because its insert picks up the
				// YHMM entry. Otherwise DLM's own spelling is queued, which saveYHSYtoDb matches
				// with equals.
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
	 * 设置用户的密码参数。
	 * 
	 * @param strPasswordData
	 *            String 密码参数串。
	 * @return boolean 返回操作是否成功。
	 */
	public boolean setPasswordData(String strPasswordData) {
		// Takes a password already in stored form and writes USERS.PASSWORD immediately.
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
					// Stores the given text unchanged in that login's slot; saveYHSYtoDb writes it
					// to YHSY on save.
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
		// Encrypts the candidate and compares it with the main stored password. On a mismatch more
		// than 10 seconds after the last load, the user is reloaded once in case the stored
		// password changed elsewhere, and reload resets the timer. If the main password still
		// differs, every login's YHMM entry is tried, so a password set for any one login is
		// accepted.
		String strPasswordData = getPasswordData();
		if (strPasswordData == null)
			return false;

		String strEncryptData = EncryptionManager.encrypt(strPassword);
		boolean bResult = strPasswordData.equals(strEncryptData);

		// Example: loaded at t, a wrong password at t+15 s reloads; another wrong password at t+16
		// s does not, because m_lLoadTime is now t+15 s.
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
		// Checks only the named login's password, with the same one-time reload after 10 seconds;
		// an unknown login is compared against "".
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
		// Rereads YHSY, USERS and USERINFOS in that order. A failure stops there, leaving earlier
		// steps applied and the caches untouched.
		if (!loadDLMFromDb(YHH))
			return false;
		if (!loadUserBaseFromDb(YHH))
			return false;
		if (!loadUserInfosFromDb(YHH))
			return false;

		// Dropping the caches and their queues discards unsaved property and text edits; the next
		// access reads them again. Login-name queues and dirty flags are not reset here.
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
		// Writes dirty groups in a fixed order: USERS, YHCSK properties, YHCSWBK texts, then YHSY
		// logins. Each step uses its own connection, so the groups are not one transaction; the
		// first failure returns false and leaves the later groups dirty for another save.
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
		// The user ID goes through Util.toLong, so a Long or numeric text both work; zero or less
		// fails. The relation name is trimmed and upper-cased to match the tree keys, and
		// membership means LongTree.getDepth is not negative.
		long lUserID = Util.toLong(userId, -1L);
		if (lUserID <= 0) {
			m_strErrorMessage = "用户号不合法。";
			return false;
		}

		if (strDownName == null || strDownName.length() == 0) {
			m_strErrorMessage = "下级统计名不能为空。";
			return false;
		} else {
			strDownName = strDownName.trim().toUpperCase();
			if (strDownName.length() == 0) {
				m_strErrorMessage = "下级统计名不能为空字符。";
				return false;
			}
		}

		// A tree is loaded on first use per relation; a relation without children still gets a
		// one-node tree, so later calls skip the database.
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
		// Same as the two-argument form, but depth[0] receives the tree depth of the user. A null
		// or empty depth array falls back to the plain check and writes nothing.
		long lUserId = Util.toLong(userId, -1L);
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
			downName = name.toUpperCase();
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
		// Returns every descendant ID in the tree of the upper-cased relation, as listed by
		// LongTree.getAllChild; a failed tree load gives null.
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
		// When requested, the depths are parallel to the result: arrayDepth[0][i] is the depth of
		// the i-th returned ID.
		LongTree objTree = findDownTree(strDownName);
		if (objTree == null)
			return null;

		long[] arrayDownIDs = objTree.getAllChild();

		if (arrayDepth != null && arrayDepth.length > 0) {
			int[] depths = new int[arrayDownIDs.length];

			for (int i = 0; i < arrayDownIDs.length; i++) {
				depths[i] = objTree.getDepth(arrayDownIDs[i]);
			}

			arrayDepth[0] = depths;
		}

		return arrayDownIDs;
	}

	/**
	 * 本方法用来查找该用户的下级用户的 user IDs.
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @return 表示用户的下级的键值，如果有错误发生，返回null.
	 */
	public long[] findDown(String strDownName, int nLevel) {
		return findDown(strDownName, nLevel, (int[][]) null);
	}

	/**
	 * 本方法用来查找该用户的下级用户的 user IDs.
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数，小于等于0时表示全部下级
	 * @param arrayDepth
	 *            深度信息，外部不用管理，这里获得下级的同时将返回下级所对应的深度。
	 * @return 表示用户的下级的键值，如果有错误发生，返回null.
	 */
	public long[] findDown(String strDownName, int nLevel, int[][] arrayDepth) {
		// 查找下级树
		LongTree objTree = findDownTree(strDownName);
		// findDownTree already loads missing trees, so this second attempt only runs when that
		// lookup returned null.
		if (objTree == null) {
			// 加载指定类型的下级树并将其放置于内存中
			if (!loadDownTreeFromDb(strDownName)) {
				return null;
			}
			// Look the tree up again after loading.
			objTree = findDownTree(strDownName);
			if (objTree == null) {
				return null;
			}
		}
		long[] arrayDownIDs = objTree.getAllChild(); // 获得下级对象
		LongList lstIDs = new LongList(arrayDownIDs.length);
		// 遍历所有的下级，并且根据其下级级数进行判断是否添加到下级列表数组中
		for (int i = 0; i < arrayDownIDs.length; i++) {
			// nLevel zero or less keeps every descendant; otherwise only IDs whose getDepth is at
			// most nLevel remain, in getAllChild order.
			if (nLevel <= 0 || objTree.getDepth(arrayDownIDs[i]) <= nLevel) {
				lstIDs.add(arrayDownIDs[i]);
			}
		}
		// Depths are computed for the filtered list, so arrayDepth[0] stays parallel to the
		// returned IDs.
		if (arrayDepth != null && arrayDepth.length > 0) {
			int size = lstIDs.size();
			int[] depths = new int[size];
			for (int n = 0; n < size; n++) {
				depths[n] = objTree.getDepth(lstIDs.getLong(n));
			}
			arrayDepth[0] = depths;
		}
		return lstIDs.toLongArray();
	}

	/**
	 * 本方法用来查找该用户的下级用户对象。
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @return User [] 表示用户的下级用户对象列表，如果有错误发生，返回null.
	 */
	public User[] findDownUsers(String strDownName)// 全部下级
	{
		// Turns the IDs into users through a DbCoreUserMgr; IDs the manager cannot resolve stay as
		// null slots in the array.
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		return arrayDownUsers;
	}

	public User[] findDownUsers(String strDownName, int[][] arrayDepth) {
		long[] arrayDownIDs = findDown(strDownName, arrayDepth);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] downUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			downUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		return downUsers;
	}

	/**
	 * 本方法用来查找该用户指定级数内的下级用户对象。
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @return User [] 表示用户的下级用户对象列表，如果有错误发生，返回null.
	 */
	public User[] findDownUsers(String strDownName, int nLevel) // 指定下级
	{
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		return arrayDownUsers;
	}

	/**
	 * 本方法根据排序字段顺序来排列用户的下级
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param strSort
	 *            排序字段
	 * @param bSortDESC
	 *            是否降序
	 * @return User []
	 */
	public User[] findDownUsers(String strDownName, String strSort, boolean bSortDESC)// 全部下级
	{
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		// Sorts only when a field name is given; UserComparator orders by strSort, descending when
		// bSortDESC is true.
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	public User[] findDownUsers(String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName, arrayDepth);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		// Sorting moves users away from the positions of the depth array findDown filled, so the
		// depths are recomputed in the new order.
		alignDepths(strDownName, arrayDownUsers, arrayDepth);
		return arrayDownUsers;
	}

	/**
	 * Rewrites arrayDepth[0] to match users index by index; a null user or a missing tree gives -1
	 * for that slot.
	 */
	private void alignDepths(String strDownName, User[] users, int[][] arrayDepth) {
		if (arrayDepth == null || arrayDepth.length < 1)
			return;
		LongTree objTree = findDownTree(strDownName);
		int[] depths = new int[users.length];
		for (int i = 0; i < users.length; i++)
			depths[i] = (users[i] == null || objTree == null) ? -1
					: objTree.getDepth(Util.toLong(users[i].getObjectId(), -1));
		arrayDepth[0] = depths;
	}

	/**
	 * 本方法根据排序字段顺序来排列用户指定的下级
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @param strSort
	 *            排序字段
	 * @param bSortDESC
	 *            是否降序
	 * @return User []
	 */
	public User[] findDownUsers(String strDownName, int nLevel, String strSort, boolean bSortDESC) // 指定下级
	{
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	/**
	 * Keeps only users whose getStatus equals nStatus. The first pass counts misses, null users or
	 * a different status, so the copy is sized exactly: 5 IDs with one unresolved and one of
	 * another status give 3 users.
	 */
	public User[] findDownUsers(int nStatus, String strDownName, String strSort, boolean bSortDESC) // 指定状态，全部下级，排序字段
	{
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) // user得到指定下级的对象
		{
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null) {
				nNot = nNot + 1;
			} else if (arrayDownUsers[i].getStatus() != nStatus) {
				nNot = nNot + 1;
			}
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null) {
					if (arrayDownUsers[i].getStatus() == nStatus) {
						downUsersTmp[j] = arrayDownUsers[i];
						j++;
					}
				}
			}
			if (strSort != null && strSort.length() > 0) {
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			}
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	public User[] findDownUsers(int nStatus, String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		return findDownUsers(nStatus, strDownName, 0, arrayDepth, strSort, bSortDESC);
	}

	/**
	 * Loads IDs limited to nLevel together with their depths, filters by status as above, then
	 * sorts and realigns depths with alignDepths so they match the returned users.
	 */
	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, int[][] arrayDepth, String strSort,
			boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName, nLevel, arrayDepth);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) // user得到指定下级的对象
		{
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null) {
				nNot = nNot + 1;
			} else if (arrayDownUsers[i].getStatus() != nStatus) {
				nNot = nNot + 1;
			}
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null) {
					if (arrayDownUsers[i].getStatus() == nStatus) {
						downUsersTmp[j] = arrayDownUsers[i];
						j++;
					}
				}
			}
			if (strSort != null && strSort.length() > 0) {
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			}
			alignDepths(strDownName, downUsersTmp, arrayDepth);
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		alignDepths(strDownName, arrayDownUsers, arrayDepth);
		return arrayDownUsers;
	}

	/**
	 * 本方法根据排序字段顺序来排列用户指定的下级的指定状态
	 * 
	 * @param nStatus
	 *            用户状态
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @param strSort
	 *            排序字段
	 * @param bSortDESC
	 *            是否降序
	 * @return User []
	 */
	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, String strSort, boolean bSortDESC) // 指定下级
	{
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) // user得到指定下级的对象
		{
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null) {
				nNot = nNot + 1;
			} else if (arrayDownUsers[i].getStatus() != nStatus) {
				nNot = nNot + 1;
			}
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null) {
					if (arrayDownUsers[i].getStatus() == nStatus) {
						downUsersTmp[j] = arrayDownUsers[i];
						j++;
					}
				}
			}
			if (strSort != null && strSort.length() > 0) {
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			}
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	/**
	 * 本方法用来查找该用户的下级用户的 user IDs and return a LongTree.
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @return LongTree
	 */
	public LongTree findDownTree(String strDownName) {
		// 在将要查找的对象为空时返回空
		if (strDownName == null) {
			m_strErrorMessage = "下级统计名不能为空。";
			return null;
		}
		// 对将要查找的统计名称进行处理
		String strName = strDownName.trim().toUpperCase();
		// 对统计名进行判断
		if (strName.length() == 0) {
			m_strErrorMessage = "下级统计名不能为空字符。";
			return null;
		}
		// The first call for any relation creates m_objDownTrees inside loadDownTreeFromDb; a
		// relation missing from an existing map is loaded on demand below.
		if (m_objDownTrees == null && !(loadDownTreeFromDb(strName)))
		{
			return null;
		}
		LongTree objResult = (LongTree) m_objDownTrees.get(strName);
		if (objResult == null) {
			if (!(loadDownTreeFromDb(strName))) {
				return null;
			}
			objResult = (LongTree) m_objDownTrees.get(strName);
		}
		return objResult;
	}

	/**
	 * 取得当前对象的大小。
	 * 
	 * @return 返回当前对象大小。
	 */
	public int getSize() {
		int nSize = 1;

		return nSize;
	}
	/**
	 * Set to the parent's level plus one when a child is created in the default or visible
	 * relation, and written to USERS.CURRENT_LEVEL.
	 */
	private int CURRENT_LEVEL = 0;
	/**
	 * Set by loadUserBaseFromDb according to whether reading IS_VISIBLE succeeds; when false, the
	 * insert and update statements without that column are used. New objects assume true.
	 */
	private boolean m_bHaveIsVisible = true; // 数据库中是否存在IS_VISIBLE字段

	/**
	 * USERINFOS detail fields, read by loadUserInfosFromDb and written only by saveUSERINFOStoDb.
	 */
	private String DESCRIPTION;
	private String SEX;
	private java.sql.Date BIRTHDAY;
	private String IDENTITY_CARD_ID;
	private String EMAIL;
	private String TELEPHONE;
	private String FAX;
	private String MOBILE;
	private String ZIP;
	private String STREET;
	private String TRUE_NAME;
	private String TEL_HOME;
	private String WEB_SITE_URL;
	private String DUTY_NAME;
	private long INFOS_LAST_MODIFIED_BY;
	private Date INFOS_LAST_MODIFIED_DATE;
	/**
	 * Friend groups by Long ID, filled once by loadHYZFromDb; null until the first friend-group
	 * call, and again after a failed read.
	 */
	private Hashtable m_lstFriendGroup = null;

	/**
	 * Parent users cached by relation name exactly as passed to getUp or setUp, without
	 * upper-casing.
	 */
	private Hashtable m_upUsers = null;

	// 装载用户数据所使用的SQL语句

	private static final String LOAD_YHH = "SELECT YHH,YHMM FROM YHSY WHERE DLM=?";
	/**
	 * Most methods repeat these statements as inline literals, while insertIntoDb uses INSERT_DLM
	 * by name, so a table or column change has to be made in the inline literals as well.
	 */
	private static final String LOAD_YHH_FROM_BASE = "SELECT USER_ID,PASSWORD FROM USERS WHERE LOGIN_NAME=?";
	private static final String LOAD_DLM = "SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?";
	private static final String LOAD_USERS = "SELECT * FROM USERS WHERE USER_ID=?";
	private static final String UPDATE_USERS_LEVEL_FLAG = "UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?";
	private static final String LOAD_USERINFOS = "SELECT * FROM USERINFOS WHERE USER_ID=?";
	private static final String LOAD_YHCS = "SELECT CSM, CSZ FROM YHCSK WHERE YHH=? ORDER BY CSM";
	private static final String LOAD_YHCSWB = "SELECT CSM, CSZ FROM YHCSWBK WHERE YHH=? ORDER BY CSM";

	// 用来获得下一个编号所执行的SQL语句
	private static final String LOAD_MAX_YHH = "SELECT MAX(USER_ID) FROM USERS";
	private static final String LOAD_MAX_INFOS = "SELECT MAX(UI_ID) FROM USERINFOS";

	private static final String LOAD_YHGX = "SELECT XJYHH FROM YHGXK WHERE YHH=? AND GXM=?";
	private static final String LOAD_YHGX_BY_YHH_1 =
	"SELECT DISTINCT YHH FROM YHGXK WHERE GXM=? AND YHH IN (";
	private static final String LOAD_ALL_YHGX_BY_YHH =
	"SELECT GXM,YHH FROM YHGXK WHERE XJYHH=?";
	private static final String LOAD_UP_USERID =
	"SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?";

	// 用来读取下级的用户信息所执行的SQL语句
	private static final String LOAD_YHGX_USERS =
	"SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND (USER_ID=ROOT_REF OR ROOT_REF=?) ORDER BY SORT_BY";
	private static final String LOAD_YHGX_USERS_ALL =
	"SELECT USER_ID FROM USERS WHERE PARENT_ID=? ORDER BY SORT_BY";

	// 用来删除下级用户的缓存数据。
	private static final String DELETE_YHGXK_DOWN =
	"DELETE FROM YHGXK WHERE XJYHH=?";
	private static final String DELETE_YHGXK_DOWN_SPECIAL =
	"DELETE FROM YHGXK WHERE XJYHH=? AND YHH=? AND GXM=?";
	private static final String DELETE_YHGXK_UP =
	"DELETE FROM YHGXK WHERE YHH=?";
	private static final String DELETE_YHGXMK =
	"DELETE FROM YHGXMK WHERE YHH=?";

	// 读取下级对象的数据
	private static final String LOAD_YHGXK_DOWN =
	"SELECT YHH,GXM FROM YHGXK WHERE XJYHH=?";
	private static final String LOAD_YHGX_UPUSER =
	"SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?";

	private static final String LOAD_YHGX_UPUSER_USERS =
	"SELECT PARENT_ID FROM USERS WHERE USER_ID=?";
	private static final String LOAD_YHGX_UP =
	"SELECT DISTINCT YHH FROM YHGXK WHERE GXM=? AND XJYHH=?";
	private static final String LOAD_YHGX_UP_USERS =
	"SELECT DISTINCT PARENT_ID FROM USERS WHERE USER_ID=?";

	// 用来读取惠友卡用户信息所使用的SQL语句
	private static final String LOAD_HYZK_YHH = "SELECT HYZH,HYZM FROM HYZK WHERE YHH=?";

	// 用来保存用户数据时所使用的用户SQL语句
	private static final String INSERT_DLM = "INSERT INTO YHSY(DLM,YHH,YHMM,YMFWQ,SJKFWQ) VALUES(?,?,?,1,1)";
	private static final String MODIFY_DLM_YHMM = "UPDATE YHSY SET YHMM=? WHERE YHH=? AND DLM=?";
	private static final String INSERT_USERS =
			"INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY, IS_VISIBLE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String INSERT_USERS_NO_ISVISIBLE =
			"INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String INSERT_USERINFOS =
			"INSERT INTO USERINFOS(UI_ID,USER_ID,DESCRIPTION,SEX,BIRTHDAY,IDENTITY_CARD_ID,EMAIL,TELEPHONE,FAX,MOBILE, ZIP, STREET, TRUE_NAME, TEL_HOME, WEB_SITE_URL, DUTY_NAME, LAST_MODIFIED_BY, LAST_MODIFIED_DATE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String UPDATE_SEQUENCE_USERS = "UPDATE SEQUENCE SET SEQNUMBER=? WHERE SEQNAME='USERS'";
	private static final String UPDATE_SEQUENCE_USERINFOS = "UPDATE SEQUENCE SET SEQNUMBER=? WHERE SEQNAME='USERINFOS'";

	private static final String INSERT_YHCS = "INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)";
	private static final String INSERT_YHCSWB = "INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)";
	private static final String UPDATE_YHCSWB = "UPDATE YHCSWBK SET CSZ=? WHERE YHH=? AND CSM=?";
	/**
	 * Prefix statements: callers append one ? per name and a closing parenthesis.
	 */
	private static final String DELETE_YHCS = "DELETE FROM YHCSK WHERE YHH=? AND CSM IN (";
	private static final String SAVE_USERS =
			"UPDATE USERS SET PARENT_ID=?,ROOT_REF=?,CURRENT_LEVEL=?,IS_LAST_LEVEL=?,USER_NAME=?,LOGIN_NAME=?,PASSWORD=?,IS_ACTIVE=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?,DEPT_CODE=?,IS_DEPT_ENTITY=?,LICENSE_NUMBER=?,SORT_BY=?,IS_VISIBLE=? WHERE USER_ID=?";
	private static final String SAVE_USERS_NO_ISVISIBLE =
			"UPDATE USERS SET PARENT_ID=?,ROOT_REF=?,CURRENT_LEVEL=?,IS_LAST_LEVEL=?,USER_NAME=?,LOGIN_NAME=?,PASSWORD=?,IS_ACTIVE=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?,DEPT_CODE=?,IS_DEPT_ENTITY=?,LICENSE_NUMBER=?,SORT_BY=? WHERE USER_ID=?";

	private static final String SAVE_USERINFOS =
			"UPDATE USERINFOS SET "
					+ "DESCRIPTION=?,SEX=?,BIRTHDAY=?,IDENTITY_CARD_ID=?,EMAIL=?,TELEPHONE=?,FAX=?,MOBILE=?,"
					+ "ZIP=?,STREET=?,TRUE_NAME=?,TEL_HOME=?,WEB_SITE_URL=?,DUTY_NAME=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=? "
					+ "WHERE USER_ID=?";
	private static final String SAVE_YHMM = "UPDATE USERS SET PASSWORD=? WHERE USER_ID=?";
	private static final String INSERT_YHGX = "INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)";
	private static final String DELETE_DLM = "DELETE FROM YHSY WHERE YHH=? AND DLM=?";
	private static final String DELETE_YHCSK = "DELETE FROM YHCSK WHERE YHH=?";
	private static final String DELETE_YHCSWBK = "DELETE FROM YHCSWBK WHERE YHH=?";
	private static final String DELETE_YHCSWB = "DELETE FROM YHCSWBK WHERE YHH=? AND CSM IN (";
	private static final String DELETE_USERINFOS = "DELETE FROM USERINFOS WHERE USER_ID=?";
	private static final String DELETE_USERS = "DELETE FROM USERS WHERE USER_ID=?";
	private static final String LOAD_YHGX_INFO="SELECT * FROM YHGXK WHERE YHH=? AND GXM=? AND XJYHH=?";
	private static final String DELETE_YHGX_INFO="DELETE FROM YHGXK WHERE GXH IN (";
	private static final String LOAD_HYZ="SELECT HYZH,HYZM FROM HYZK WHERE YHH=?";
	private static final int DOWNTREE_SIZE = 10000;

	/**
	 * 从数据库中装载用户的ID。
	 * 
	 * @return 用户的ID，失败时返回-2。
	 */
	private long loadYHHFromDb(String loginName) {
		// Finds a user ID for a login, trying YHSY first and then USERS.LOGIN_NAME. A hit also
		// sets YHH as a side effect. -2 means that neither table had the name or that a database
		// error occurred; the message tells which.
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager.getConnection(m_strProviderName);
			pstmt = con.prepareStatement("SELECT YHH,YHMM FROM YHSY WHERE DLM=?");
			pstmt.setString(1, loginName);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				this.YHH = rs.getLong(1);
				try {
					rs.close();
				} catch (Exception e) {
					;
				}
			} else {
				this.m_strErrorMessage = "无此用户。";
				try {
					rs.close();
				} catch (Exception e) {
					;
				}
				try {
					pstmt.close();
				} catch(Exception e) {
					log.error("关闭数据对象异常："+e.getMessage(),e);
				}
				// Second lookup on the same connection, after the first statement has been closed.
				pstmt = con.prepareStatement("SELECT USER_ID,PASSWORD FROM USERS WHERE LOGIN_NAME=?");
				pstmt.setString(1, loginName);
				rs = pstmt.executeQuery();
				if(rs.next()) {
					this.YHH = rs.getLong(1);
					try {
						rs.close();
					} catch (Exception e) {
						;
					}
				} else {
					this.m_strErrorMessage = "无此用户。";
					try {
						rs.close();
					} catch (Exception e) {
						;
					}
					return -2;
				}
			}
		} catch (SQLException sqle) {
			log.error("数据库异常："+sqle.getErrorCode()
			+sqle.getMessage()+" State:"+sqle.getSQLState(),sqle);
			this.m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return -2;
		} catch (Exception e) {
			this.m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("装载用户号异常",e);
			return -2;
		} finally {
			ConnectionManager.close(con, pstmt, rs);
		}
		return YHH;
	}

	/**
	 * 装载用户登陆名称和密码。
	 */
	private boolean loadDLMFromDb(long lUserID) {
		// Rebuilds DLM and YHMM from the YHSY rows of lUserID, skipping a repeated name so its
		// first password wins. A failing query is taken as a database without YHSY: it is logged
		// and reported as success, and DLM keeps its earlier value, possibly null.
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(m_strProviderName);
			objPstmt = objCon.prepareStatement("SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?");
			objPstmt.setLong(1, lUserID);
			try {
				objRs = objPstmt.executeQuery();
			} catch (SQLException eSQL) {
				log.error(this.m_strProviderName + "的用户数据库需要更新！");
				return true;
			}
			this.DLM = new StringList();
			this.YHMM = new StringList();

			String strLoginName;
			while (objRs.next()) {
				strLoginName = objRs.getString(1);
				if (!this.DLM.contains(strLoginName, true)) {
					// 不允许登陆名重复
					this.DLM.add(strLoginName);
					this.YHMM.add(objRs.getString(2));
				}
			}
		} catch (SQLException sqle) {
			log.error("loadDLMFromDb"+"数据库异常：", sqle);
			this.m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		} catch (Exception e) {
			this.m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("loadDLMFromDb"+"异常：", e);
			return false;
		} finally {
			ConnectionManager.close(objCon, objPstmt, objRs);
		}
		return true;
	}

	/**
	 * Reads the USERS row into fields; a negative ID fails at once and a missing row fails with a
	 * message. The USERS login becomes DLM[0]: YHSY rows [b, a] with USERS login a end as [a, b],
	 * and a login absent from YHSY is inserted in front with the USERS password.
	 */
	private boolean loadUserBaseFromDb(long lUserID) {
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;

		if (lUserID < 0) {
			this.m_strErrorMessage = "用户ID无效。" + lUserID;
			return false;
		}

		try {
			objCon = ConnectionManager.getConnection(m_strProviderName);
			objPstmt = objCon.prepareStatement("SELECT * FROM USERS WHERE USER_ID=?");
			objPstmt.setLong(1, lUserID);
			objRs = objPstmt.executeQuery();

			if (objRs.next()) {
				this.PARENT_ID = objRs.getLong("PARENT_ID");
				this.ROOT_REF = objRs.getLong("ROOT_REF");
				this.CURRENT_LEVEL = objRs.getInt("CURRENT_LEVEL");
				this.IS_LAST_LEVEL = objRs.getBoolean("IS_LAST_LEVEL");
				this.YHXM = objRs.getString("USER_NAME");
				if (this.DLM == null) {
					this.DLM = new StringList();
				}
				if (this.YHMM == null) {
					this.YHMM = new StringList();
				}
				String strLoginName = objRs.getString("LOGIN_NAME");
				this.m_strPassword = objRs.getString("PASSWORD");
				if (!this.DLM.contains(strLoginName, true)) {
					this.DLM.insert(0, strLoginName);
					this.YHMM.insert(0, this.m_strPassword);
				} else if (!this.DLM.getString(0).equalsIgnoreCase(strLoginName)) {
					for (int nIndex = 0; nIndex < this.DLM.size(); nIndex++) {
						if (strLoginName.equalsIgnoreCase(this.DLM.getString(nIndex))) {
							this.DLM.remove(nIndex);
							this.YHMM.remove(nIndex);
							break;
						}
					}
					this.DLM.insert(0, strLoginName);
					this.YHMM.insert(0, this.m_strPassword);
				}
				this.m_strLoginName = this.DLM.getString(0);

				this.ZT = objRs.getInt("IS_ACTIVE");

				this.VALID_FROM = objRs.getDate("VALID_FROM");
				this.VALID_TO = objRs.getDate("VALID_TO");
				this.LAST_MODIFIED_BY = objRs.getLong("LAST_MODIFIED_BY");
				this.LAST_MODIFIED_DATE = objRs.getDate("LAST_MODIFIED_DATE");
				this.DEPT_CODE = objRs.getString("DEPT_CODE");
				this.IS_DEPT_ENTITY = objRs.getBoolean("IS_DEPT_ENTITY");
				this.LICENSE_NUMBER = objRs.getInt("LICENSE_NUMBER");
				this.SORT_BY = objRs.getString("SORT_BY");
				// Reading the column throws when USERS has no IS_VISIBLE, which switches the save
				// and insert statements to the versions without it.
				try {
					this.IS_VISIBLE = objRs.getBoolean("IS_VISIBLE");
					m_bHaveIsVisible = true;
				} catch (Exception e) {
					m_bHaveIsVisible = false;
				}
				return true;
			} else {
				this.m_strErrorMessage = "用户" + lUserID + "不存在";
				return false;
			}
		} catch (SQLException sqle) {
			log.error("loadUserBaseFromDb"+"数据库异常：", sqle);
			this.m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		} catch (Exception e) {
			this.m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("loadUserBaseFromDb"+"异常：", e);
			return false;
		} finally {
			ConnectionManager.close(objCon, objPstmt, objRs);
		}
	}

	/**
	 * Reads the USERINFOS row; when none exists the detail fields keep their current values and
	 * the call still succeeds.
	 */
	private boolean loadUserInfosFromDb(long lUserID) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager.getConnection(m_strProviderName);
			pstmt = con.prepareStatement("SELECT * FROM USERINFOS WHERE USER_ID=?");
			pstmt.setLong(1, lUserID);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				this.DESCRIPTION = rs.getString("DESCRIPTION");
				this.SEX = rs.getString("SEX");
				this.BIRTHDAY = rs.getDate("BIRTHDAY");
				this.IDENTITY_CARD_ID = rs.getString("IDENTITY_CARD_ID");
				this.EMAIL = rs.getString("EMAIL");
				this.TELEPHONE = rs.getString("TELEPHONE");
				this.FAX = rs.getString("FAX");
				this.MOBILE = rs.getString("MOBILE");
				this.ZIP = rs.getString("ZIP");
				this.STREET = rs.getString("STREET");
				this.TRUE_NAME = rs.getString("TRUE_NAME");
				this.TEL_HOME = rs.getString("TEL_HOME");
				this.WEB_SITE_URL = rs.getString("WEB_SITE_URL");
				this.DUTY_NAME = rs.getString("DUTY_NAME");
				INFOS_LAST_MODIFIED_BY = rs.getLong("LAST_MODIFIED_BY");
				INFOS_LAST_MODIFIED_DATE = rs.getDate("LAST_MODIFIED_DATE");
				try {
					rs.close();
				} catch (Exception e) {
					;
				}
				return true;
			}
			try {
				rs.close();
			} catch (Exception e) {
				;
			}
			// 没有附加信息时也视为装载成功
			return true;
		} catch (SQLException sqle) {
			log.error("loadUserInfosFromDb"+"数据库异常：", sqle);
			this.m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		} catch (Exception e) {
			this.m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("loadUserInfosFromDb"+"异常：", e);
			return false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				log.error("loadUserInfosFromDb"+"关闭数据库异常：", e);
			}
			try {
				con.close();
			} catch (Exception e) {
				log.error("loadUserInfosFromDb"+"关闭数据库连接异常：", e);
			}
		}
	}
	/**
	 * <p>
	 * 从数据库中装载用户参数。
	 * </p>
	 * 
	 * @return 如果装载成功，返回true，否则为false。
	 */
	private synchronized boolean loadYHCSFromDb(long lUserID) {
		// Builds a fresh name-to-String[] map from YHCSK. Rows come ordered by CSM, so equal names
		// are adjacent and consecutive values are grouped: (a,1), (a,2), (b,3) give a: [1, 2] and
		// b: [3]. Rows with a null name or value are skipped.
		Hashtable props = new Hashtable();
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(m_strProviderName);
			pstmt = con.prepareStatement("SELECT CSM, CSZ FROM YHCSK WHERE YHH=? ORDER BY CSM");
			pstmt.setLong(1, lUserID);
			ResultSet rs = pstmt.executeQuery();
			String propName, propValue, strOldName = "";
			StringList prop = new StringList();
			while (rs.next()) {
				propName = rs.getString(1);
				propValue = rs.getString(2);
				if (propName == null || propValue == null)
					continue;
				if (strOldName.equals(propName)) {
					prop.add(propValue);
					continue;
				}
				// A change of name flushes the values collected for the previous one; the empty
				// starting name is never stored.
				if (!strOldName.equals("")) {
					props.put(strOldName, prop.toArray());
				}
				strOldName = propName;
				prop.clear();
				prop.add(propValue);
			}
			// The last group is flushed after the loop ends.
			if (prop.size() > 0) {
				props.put(strOldName, prop.toArray());
			}
			try {
				rs.close();
			} catch (Exception e) {
				;
			}
		} catch (SQLException sqle) {
			log.warn("装载用户参数时数据库异常："+sqle.getMessage()+sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		} catch (Exception e) {
			log.warn("装载用户参数时异常："+e.getMessage(),e);
			m_strErrorMessage = "发生意外：" + e.getMessage();
			return false;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				log.error("关闭数据对象异常："+e.getMessage(),e);
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				log.error("关闭数据连接异常："+e.getMessage(),e);
			}
		}
		// The cache is replaced only on success, so a failed read leaves the old map, or null, in
		// place.
		m_lstUserProp = props;
		return true;
	}

	private synchronized boolean loadYHCSWBFromDb(long lID) {
		// Builds a name-to-text map from YHCSWBK; each name keeps one value, a later row
		// overwriting an earlier one, and rows with a null name are skipped.
		Hashtable props = new Hashtable();
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		try {
			objCon = ConnectionManager.getConnection(m_strProviderName);
			objPstmt = objCon.prepareStatement("SELECT CSM, CSZ FROM YHCSWBK WHERE YHH=? ORDER BY CSM");
			objPstmt.setLong(1, lID);
			ResultSet rs = objPstmt.executeQuery();
			String propName, propValue, strOldName = "";
			while (rs.next()) {
				propName = null;
				propValue = "";
				try {
					propName = rs.getString(1);
					propValue = rs.getString(2);
				} catch (Exception e) {
					;
				}
				if (propName == null)
					continue;
				props.put(propName, propValue);
			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				log.error("装载文本参数关闭数据集错误。", e);
			}
		} catch (SQLException sqle) {
			log.error("装载文本参数SQL错误。", sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		} catch (Exception e) {
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("装载文本参数异常。", e);
			return false;
		} finally {
			try {
				if (objPstmt != null) {
					objPstmt.close();
				}
			} catch (Exception e) {
				log.error("装载文本参数关闭数据错误。", e);
			}
			try {
				if (objCon != null) {
					objCon.close();
				}
			} catch (Exception e) {
				log.error("装载文本参数关闭数据库错误。", e);
			}
		}
		// Assigned only on success, as in the property loader.
		m_lstPropText = props;
		return true;
	}

	/**
	 * No parent: the relation becomes "DEFAULT" and pUpID -1 skips every parent step.
	 */
	private boolean insertIntoDb() {
		return insertIntoDb(null, -1);
	}

	/** 功能：新增一个用户
	  * 参数：pDownName 这里只用来获取是否使用关联数据库的标志：如果为空或“default”表示不使用关联数据库，
	  *         如果不为空则表示使用关联数据库，并在上级关联标识中增加此标识。与标识无关的内容如用户密码等信息，因为不需要唯一，所以没有记录。
	  *     pUpID 上级ID，如果小于0表示最高级，每个下级都不可以小于0
	  * 返回：是否成功
	  * 影响：将在用户信息表中增加这个人员，并在用户关联表中增加其上级信息。
	  */
	private synchronized boolean insertIntoDb(String pDownName,long pUpID ) {

		//此处没有检查登录的用户是否具有增加用户的权限，由于各应用可能不同，所以需要在调用此方法前增加此判断。

		if(DLM==null || YHMM==null){	//检查参数合法性
			// Needs DLM and YHMM built by a constructor and at least one login.
			m_strErrorMessage = "登录名和用户密码不能为空。";
			return false;
		}

		if(DLM.size() <= 0){
			m_strErrorMessage = "缺少登录名。";
			return false;
		}

		// A positive YHH set beforehand, as the full constructor does for copyTo, is kept as the
		// new ID; otherwise one is allocated below.
		long lID = YHH;	//读取新的用户ID
		boolean bAbortTransaction = false;
		Connection objCon = null;
		PreparedStatement objPstmt = null;

		// Upper-cased so YHGXK rows use the same key as m_objDownTrees; a null name becomes
		// "DEFAULT".
		if(pDownName != null)
			pDownName = pDownName.trim().toUpperCase();
		else
			pDownName = "default".toUpperCase();

		// The whole check, allocate and insert sequence runs under the static lock; the method's
		// own synchronized modifier only guards this object.
		synchronized(g_objSync){	//保证用户ID不冲突

			try{
				// Every statement shares one transaction connection; the finally block passes
				// bAbortTransaction to closeTransactionConnection, which decides whether the work
				// is kept.
				objCon = ConnectionManager.getTransactionConnection( m_strProviderName );	//打开事务

				//检查登录名重复
				//检查原有系统是否冲突
				if(DLM.size() > 0){
					// One placeholder per login joined by OR: two logins give "SELECT DLM FROM
					// YHSY WHERE DLM=? OR DLM=? ".
					StringBuffer sbufSQL = new StringBuffer();
					sbufSQL.append("SELECT DLM FROM YHSY WHERE ");

					for(int i=0; i<DLM.size(); i++){
						if(i > 0) sbufSQL.append("OR ");
						sbufSQL.append("DLM=? ");
					}
					objPstmt = objCon.prepareStatement( sbufSQL.toString() );

					for(int i=0; i<DLM.size(); i++)
						objPstmt.setString(i + 1, DLM.getString(i));

					try{
						ResultSet objRs = objPstmt.executeQuery();

						// Any row means a login is taken: the message lists every clash and the
						// method returns false before any insert.
						if(objRs.next()){
							m_strErrorMessage = "用户登录名：";
							do{
								m_strErrorMessage += objRs.getString(1) + "  ";
							}while(objRs.next());

							m_strErrorMessage += "已被别人占用。";
							try{
								objRs.close();
							}catch(Exception e3){ }
							return false;
						}
						try{
							objRs.close();
						}catch(Exception e3){ }

						try{
							objPstmt.close();
						}catch(Exception e){
							log.error("关闭数据对象异常：" + e.getMessage(), e);
						}
					}catch(SQLException eSQL){
						// A failing YHSY query is logged and ignored so databases without that
						// table can still add users.
						log.error("缺少 YHSY 表！请升级数据库。");
					}

					//检查当前系统是否冲突
					sbufSQL.delete(0, sbufSQL.length());
					// The same clash check runs against USERS.LOGIN_NAME.
					sbufSQL.append("SELECT LOGIN_NAME FROM USERS WHERE ");

					for(int i=0; i<DLM.size(); i++){
						if(i > 0) sbufSQL.append("OR ");
						sbufSQL.append("LOGIN_NAME=? ");
					}
					objPstmt = objCon.prepareStatement( sbufSQL.toString() );

					for(int i=0; i<DLM.size(); i++)
						objPstmt.setString(i + 1, DLM.getString(i));

					ResultSet objRs = objPstmt.executeQuery();

					if(objRs.next()){
						m_strErrorMessage = "用户登录名：";
						do{
							m_strErrorMessage += objRs.getString(1) + "  ";
						}while(objRs.next());

						m_strErrorMessage += "已被别人占用。";
						try{
							objRs.close();
						}catch(Exception e3){ }
						return false;
					}

					try{
						objRs.close();
					}catch(Exception e3){ }

					try{
						objPstmt.close();
					}catch(Exception e){
						log.error("关闭数据对象异常：" + e.getMessage(), e);
					}
				}

				// Allocates MAX(USER_ID) + 1, so 41 gives 42. An empty table yields SQL NULL,
				// which getLong reads as 0, so the first user gets 1.
				if(YHH <= 0){	//获取最大用户ID编号
					objPstmt = objCon.prepareStatement( "SELECT MAX(USER_ID) FROM USERS" );
					ResultSet objRs = objPstmt.executeQuery();

					if(objRs.next()){
						lID = objRs.getLong(1);
					}
					else
						lID = 0;

					lID ++;

					try{
						objRs.close();
					}catch(Exception e3){ }

					try{
						objPstmt.close();
					}catch(Exception e){	}
				}

				////更新上级关联标识表
				//检查上级是否存在。
				if(pDownName != null && pUpID >= 0){
					// pUpID zero or more means a parent was requested; it must exist in USERS or
					// the insert fails with a message.
					objPstmt = objCon.prepareStatement("SELECT * FROM USERS WHERE USER_ID=?");
					objPstmt.setLong(1, pUpID);

					ResultSet objRs = objPstmt.executeQuery();

					if(!objRs.next()){	//不存在
						m_strErrorMessage = "上级不存在。";
						objRs.close();return false;
					}
					else{
						// For the default and visible relations the hierarchy columns come from
						// the parent: PARENT_ID is the parent, ROOT_REF the parent's root, or the
						// new ID when the parent ID is 0, and CURRENT_LEVEL the parent's plus one.
						// A parent with level 2 and root 7 gives a child with level 3 and root 7.
						if(pDownName.length() <= 0 || "default".equalsIgnoreCase(pDownName) || "visible".equalsIgnoreCase(pDownName)){
							PARENT_ID = pUpID;

							if(pUpID > 0){
								ROOT_REF = objRs.getLong("ROOT_REF");
							}
							else{
								ROOT_REF = lID;
							}
							CURRENT_LEVEL = objRs.getInt("CURRENT_LEVEL") + 1;	//级别等于上级加1
						}
					}

					try{
						objRs.close();
					}catch(Exception e3){ }

					try{
						objPstmt.close();
					}catch(Exception e){	}

					if(pDownName.length() <= 0 || "default".equalsIgnoreCase(pDownName) || "visible".equalsIgnoreCase(pDownName)){
						//设置上级下属标志
						objPstmt = objCon.prepareStatement("UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?");
						// The parent stops being a leaf in the same transaction as the insert.
						objPstmt.setInt(1, 0);
						objPstmt.setLong(2, pUpID);
						objPstmt.executeUpdate();
						try{objPstmt.close();}catch(Exception e){ }
					}
				}

				java.sql.Date objNowDate = new java.sql.Date(System.currentTimeMillis());

				//更新用户ID序号
				objPstmt = objCon.prepareStatement("UPDATE SEQUENCE SET SEQNUMBER=? WHERE SEQNAME='USERS'");
				// The SEQUENCE row named USERS is set to the new ID within the same transaction.
				objPstmt.setLong(1, lID);
				objPstmt.executeUpdate();

				try{ objPstmt.close(); }catch(Exception e){ log.error("更新用户信息库序号关闭数据对象失败。", e); }

				//增加用户记录
				TCBJ = 0;
				// A new user starts logged out and registered now; these values stay in memory
				// only.
				ZCSJ = System.currentTimeMillis();
				if(m_bHaveIsVisible)
					objPstmt = objCon.prepareStatement("INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY, IS_VISIBLE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				else
					objPstmt = objCon.prepareStatement("INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				objPstmt.setLong(1, lID);				//用户ID
				objPstmt.setLong(2, PARENT_ID);			//上级标记
				objPstmt.setLong(3, ROOT_REF);
				objPstmt.setLong(4, CURRENT_LEVEL);
				objPstmt.setBoolean(5, IS_LAST_LEVEL);			//是否最后层次
				objPstmt.setString(6, YHXM);			//用户姓名
				// Index 0 of DLM is the login stored in USERS; it gets no YHSY row.
				objPstmt.setString(7, DLM.size() > 0?DLM.getString(0):"");		//登录名
				objPstmt.setString(8, m_strPassword);	//用户密码
				objPstmt.setInt(9, ZT);					//是否有效
				objPstmt.setLong(10, LAST_MODIFIED_BY);		//最后更新用户
				objPstmt.setDate(11, objNowDate);			//最后更新日期
				objPstmt.setString(12, DEPT_CODE);			//所属机构单位代码
				objPstmt.setBoolean(13, IS_DEPT_ENTITY);		//是否机构实体
				objPstmt.setLong(14, LICENSE_NUMBER);		//排序码
				objPstmt.setString(15, SORT_BY);		//排序号
				if(m_bHaveIsVisible)
					objPstmt.setBoolean(16, IS_VISIBLE);		//是否显示
				objPstmt.executeUpdate();

				try{objPstmt.close();}catch(Exception e){ log.error("增加用户信息库关闭数据对象失败。", e); }

				//其余登录名
				if(DLM.size() > 1){
					// Logins from index 1 go to YHSY, each with its YHMM password, or the main one
					// when YHMM is shorter.
					objPstmt = objCon.prepareStatement(INSERT_DLM);
					objPstmt.setLong(2, lID);
					for(int i=1; i<DLM.size(); i++){
						objPstmt.setString(1, DLM.getString(i));
						objPstmt.setString(3, i < YHMM.size() ? YHMM.getString(i) : m_strPassword);
						objPstmt.executeUpdate();
					}
					try{objPstmt.close();}catch(Exception e){ log.error("增加用户登录名关闭数据对象失败。", e); }
				}

				//系统参数
				if(m_lstUserProp != null && m_lstUserProp.size() > 0){

					try{objPstmt.close();}catch(Exception e){ log.error("关闭数据对象异常：" + e.getMessage(), e); }

					// One YHCSK row per value: {"tag": ["a", "b"]} inserts two rows named tag.
					// Empty names are skipped.
					objPstmt = objCon.prepareStatement("INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)");
					objPstmt.setLong(1, lID);
					String strPropName = null;
					String[] arrayPropValue = null;

					Enumeration enuKey = m_lstUserProp.keys();

					while(enuKey.hasMoreElements()){
						strPropName = (String)enuKey.nextElement();

						if(strPropName != null && strPropName.length() > 0){

							arrayPropValue = (String[])m_lstUserProp.get(strPropName);

							if(arrayPropValue != null){
								for(int i=0; i<arrayPropValue.length; i++){
									objPstmt.setString(2, strPropName);
									objPstmt.setString(3, arrayPropValue[i]);
									objPstmt.executeUpdate();
								}
							}
						}
					}
					try{objPstmt.close();}catch(Exception e){ log.error("增加用户附加信息库关闭数据对象失败。", e); }
				}

				//系统长文本参数
				if(m_lstPropText != null && m_lstPropText.size() > 0){

					try{objPstmt.close();}catch(Exception e){ log.error("关闭数据对象异常：" + e.getMessage(), e); }

					// One YHCSWBK row per text property; null values are skipped.
					objPstmt = objCon.prepareStatement("INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)");
					objPstmt.setLong(1, lID);
					String strPropName = null,strPropValue = null;

					Enumeration enuKey = m_lstPropText.keys();

					while(enuKey.hasMoreElements()){
						strPropName = (String)enuKey.nextElement();

						if(strPropName != null && strPropName.length() > 0){

							strPropValue = (String)m_lstPropText.get(strPropName);

							if(strPropValue != null){
								objPstmt.setString(2, strPropName);
								objPstmt.setString(3, strPropValue);
								objPstmt.executeUpdate();
							}
						}
					}
					try{objPstmt.close();}catch(Exception e){ log.error("增加用户附加文本信息库关闭数据对象失败。", e); }
				}

				////增加关联标识
				//增加上级
				if(pDownName != null && pDownName.length() > 0 &&
						!"default".equalsIgnoreCase(pDownName) && !"visible".equalsIgnoreCase(pDownName) && pUpID >= 0){

					try{objPstmt.close();}catch(Exception e){ log.error("关闭数据对象异常：" + e.getMessage(), e); }

					// Any other relation name links parent and child through a YHGXK row instead
					// of USERS.PARENT_ID.
					objPstmt = objCon.prepareStatement("INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)");
					objPstmt.setLong(1, pUpID);
					objPstmt.setString(2, pDownName);
					objPstmt.setLong(3, lID);

					objPstmt.executeUpdate();
				}

				// The fields mirror what was written, so getModDate works on the new object
				// without a reload.
				LAST_MODIFIED_DATE = objNowDate;
				INFOS_LAST_MODIFIED_DATE = objNowDate;
			}catch(SQLException sqle){
				log.error("增加用户SQL异常。", sqle);
				bAbortTransaction = true;
				m_strErrorMessage = "发生意外：" + sqle.getMessage();

				return false;
			}catch(Exception e){
				m_strErrorMessage = "发生意外：" + e.getMessage();
				log.error("增加用户异常。", e);

				bAbortTransaction = true;
				return false;
			}finally{
				try{
					objPstmt.close();
				}catch(Exception e){
					log.error("增加用户关闭数据对象异常。", e);
				}

				ConnectionManager.closeTransactionConnection( m_strProviderName, objCon, bAbortTransaction );
			}

			// YHH takes the new ID only after the transaction has closed without an error return.
			YHH = lID;

			//逐级在上级中登记新增的下级
			UserMgr objMgr = new DbCoreUserMgr(m_strProviderName);
			if(pDownName != null && pUpID >= 0){
				// Walks from the parent upward through getUp, asking each ancestor object to add
				// the new ID under pUpID in its tree, loading the tree if that object had none, so
				// the cached trees along the chain include the child.
				for(User objUp = objMgr.get(new Long(pUpID)); objUp != null && objUp.getObjectId() != null; objUp = objUp.getUp(pDownName)){
					((DbCoreUser)objUp).addDownUser(pDownName, pUpID, lID);
				}

				// For the default relations the parent object from the manager also gets
				// IS_LAST_LEVEL false in memory, matching the row updated inside the transaction.
				if(pDownName.length() <= 0 || "default".equalsIgnoreCase(pDownName) || "visible".equalsIgnoreCase(pDownName)){
					//设置上级不再是最后层次
					UserMgr oUserMgr = new DbCoreUserMgr(m_strProviderName);
					User objUpUser = oUserMgr.get(new Long(pUpID));
					objUpUser.setPropBoolean("IS_LAST_LEVEL", false);
				}
			}

			return true;
		}//End synchronized
	}


    /**
     * Writes YHCSK changes in one transaction by delete-then-insert: a single DELETE covers every
     * name in the Del, Mod and New queues, then Mod and New values are inserted, one row per
     * non-empty value. Del {a}, Mod {b: [1, 2]} and New {c: [x]} give DELETE ... CSM IN (?,?,?)
     * with a, b, c, then rows b/1, b/2 and c/x. Queues and m_bCSChange are cleared only when
     * everything succeeded.
     */
    private synchronized boolean saveYHCStoDb() {
        // 如果没有更改，直接可以返回
        if (((m_lstPropDel == null) || (m_lstPropDel.isEmpty() == true)) && ((m_lstPropMod == null) || (m_lstPropMod.isEmpty() == true)) &&
                ((m_lstPropNew == null) || (m_lstPropNew.isEmpty() == true))) {
            // Nothing queued counts as success but leaves m_bCSChange as it was.
            m_strErrorMessage = "没有改变。";
            return true;
        }
        java.sql.PreparedStatement pstmt = null;
        boolean abortTransaction = false;
        boolean bResult;
        Connection con = null;
        try {
            bResult = true;
            con = ConnectionManager.getTransactionConnection(m_strProviderName);
            // 首先进行删除
            if ((m_lstPropDel != null && !m_lstPropDel.isEmpty()) || (m_lstPropMod != null && !m_lstPropMod.isEmpty()) ||
                    (m_lstPropNew != null && !m_lstPropNew.isEmpty())) {
                boolean bFirst = true;
                java.util.Enumeration keys;
                String strName;
                StringBuffer sbufNames = new StringBuffer();
                java.util.ArrayList lstNames = new java.util.ArrayList();

                // 生成删除参数语句
                sbufNames.append("DELETE FROM YHCSK WHERE YHH=? AND CSM IN (");
                // 删除的属性
                if (m_lstPropDel != null) {
                    keys = m_lstPropDel.keys();
                    while (keys.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) keys.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                // 修改了的属性
                if (m_lstPropMod != null) {
                    keys = m_lstPropMod.keys();
                    while (keys.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) keys.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                // 新增加的属性
                if (m_lstPropNew != null) {
                    keys = m_lstPropNew.keys();
                    while (keys.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) keys.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                sbufNames.append(')');
                // 执行删除语句
                pstmt = con.prepareStatement(sbufNames.toString());
                pstmt.setLong(1, YHH);
                // 绑定属性名参数
                for (int i = 0; i < lstNames.size(); i++) {
                    // Name parameters start at 2 because parameter 1 is YHH.
                    pstmt.setString(i + 2, (String) lstNames.get(i));
                }
                pstmt.execute();

                // 关闭语句对象
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    log.error("删除参数数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 修改
            if (m_lstPropMod != null && !m_lstPropMod.isEmpty()) {
                pstmt = con.prepareStatement("INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)");
                pstmt.setLong(1, YHH);
                String propName;
                String[] propValue;
                java.util.Enumeration keys = m_lstPropMod.keys();
                while (keys.hasMoreElements()) {
                    propName = (String) keys.nextElement();
                    if (propName != null && propName.length() > 0) {
                        propValue = (String[]) m_lstPropMod.get(propName);
                        if (propValue != null) {
                            for (int i = 0; i < propValue.length; i++) {
                                // 无值不插入数据库
                                if (propValue[i] != null && propValue[i].length() > 0) {
                                    // Null and empty values are skipped, so a property set to ""
                                    // is removed on save and not written back.
                                    try {
                                        pstmt.setString(2, propName);
                                        pstmt.setString(3, propValue[i]);
                                        pstmt.executeUpdate();
                                    } catch (java.sql.SQLException eProp) {
                                        String strMsg = "修改属性“" + propName + "”失败,值为:" + propValue[i];
                                        bResult = false;
                                        m_strErrorMessage = m_strErrorMessage + strMsg + eProp.getMessage();
                                        log.error(strMsg, eProp);
                                        // Rethrown so the outer handler aborts the whole
                                        // transaction, including the DELETE.
                                        throw eProp;
                                    }
                                }
                            }
                        }
                    }
                }
                // 关闭对象
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    log.error("更新参数数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 新增
            if (m_lstPropNew != null && !m_lstPropNew.isEmpty()) {
                pstmt = con.prepareStatement("INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)");
                pstmt.setLong(1, YHH);
                String propName;
                String[] propValue;
                java.util.Enumeration keys = m_lstPropNew.keys();
                while (keys.hasMoreElements()) {
                    propName = (String) keys.nextElement();
                    if (propName != null && propName.length() > 0) {
                        propValue = (String[]) m_lstPropNew.get(propName);
                        if (propValue != null) {
                            for (int i = 0; i < propValue.length; i++) {
                                // 无值不插入数据库
                                if (propValue[i] != null && propValue[i].length() > 0) {
                                    try {
                                        pstmt.setString(2, propName);
                                        pstmt.setString(3, propValue[i]);
                                        pstmt.executeUpdate();
                                    } catch (java.sql.SQLException eProp) {
                                        String strMsg = "添加新属性“" + propName + "”失败,值为:" + propValue[i];
                                        bResult = false;
                                        m_strErrorMessage = m_strErrorMessage + strMsg + eProp.getMessage();
                                        log.error(strMsg, eProp);
                                        throw eProp;
                                    }
                                }
                            }
                        }
                    }
                }
                // 关闭对象
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    log.error("更新参数数据时关闭文本参数数据库对象错误。", e);
                }
            }
        } catch (java.sql.SQLException sqle) {
            log.error("数据库异常：", sqle);
            abortTransaction = true;
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            return false;
        } catch (Exception e) {
            m_strErrorMessage = "发生意外：" + e.getMessage();
            log.error("保存用户属性异常", e);
            abortTransaction = true;
            return false;
        } finally {
            ConnectionManager.closeTransactionConnection(m_strProviderName, con, abortTransaction);
        }
        // 如果执行完成，清除相关属性
        if (bResult) {
            m_bCSChange = false;
            m_lstPropDel = null;
            m_lstPropMod = null;
            m_lstPropNew = null;
        }
        return bResult;
    }

    /**
     * Writes YHCSWBK changes in one transaction: delete Del names, UPDATE each Mod value in place,
     * INSERT each New value. An UPDATE that matches no row changes nothing, and empty values are
     * skipped in both write steps.
     */
    private synchronized boolean saveYHCSWBtoDb() {
        java.sql.PreparedStatement objPstmt = null;
        boolean abortTransaction = false;
        Connection objCon = null;
        // 如果没有更改，直接可以返回
        if (((m_lstPropTextDel == null) || (m_lstPropTextDel.isEmpty())) && ((m_lstPropTextMod == null) || (m_lstPropTextMod.isEmpty()))
                && ((m_lstPropTextNew == null) || (m_lstPropTextNew.isEmpty()))) {
            m_strErrorMessage = "没有改变。";
            return true;
        }

        // 更新数据库
        try {
            System.currentTimeMillis();
            objCon = ConnectionManager.getTransactionConnection(m_strProviderName);

            // 首先进行删除，再增加和修改
            if (m_lstPropTextDel != null && !m_lstPropTextDel.isEmpty()) {
                boolean bFirst = true;
                java.util.Enumeration keys;
                String strName;
                StringBuffer sbufNames = new StringBuffer();
                java.util.ArrayList lstNames = new java.util.ArrayList();

                // 生成删除参数语句
                sbufNames.append("DELETE FROM YHCSWBK WHERE YHH=? AND CSM IN (");
                keys = m_lstPropTextDel.keys();
                while (keys.hasMoreElements()) {
                    if (!bFirst) {
                        sbufNames.append(',');
                    } else {
                        bFirst = false;
                    }
                    strName = (String) keys.nextElement();
                    sbufNames.append('?');
                    lstNames.add(strName);
                }
                sbufNames.append(')');
                // 执行删除语句
                objPstmt = objCon.prepareStatement(sbufNames.toString());
                objPstmt.setLong(1, YHH);
                // 绑定属性名参数
                for (int i = 0; i < lstNames.size(); i++) {
                    objPstmt.setString(i + 2, (String) lstNames.get(i));
                }
                objPstmt.execute();

                // 关闭语句对象
                try {
                    if (objPstmt != null) {
                        objPstmt.close();
                    }
                } catch (Exception e) {
                    log.error("删除文本数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 执行修改
            if (m_lstPropTextMod != null && !m_lstPropTextMod.isEmpty()) {
                // Parameter 2, YHH, is bound once; only the value and the name change per row.
                objPstmt = objCon.prepareStatement("UPDATE YHCSWBK SET CSZ=? WHERE YHH=? AND CSM=?");
                objPstmt.setLong(2, YHH);
                String strName, strValue;
                java.util.Enumeration keys = m_lstPropTextMod.keys();
                while (keys.hasMoreElements()) {
                    strName = (String) keys.nextElement();
                    strValue = (String) m_lstPropTextMod.get(strName);
                    if (strValue != null && strValue.length() > 0) {
                        objPstmt.setString(1, strValue);
                        objPstmt.setString(3, strName);
                        objPstmt.executeUpdate();
                    }
                }
                // 关闭对象
                try {
                    if (objPstmt != null) {
                        objPstmt.close();
                    }
                } catch (Exception e) {
                    log.error("修改文本数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 增加
            if (m_lstPropTextNew != null && !m_lstPropTextNew.isEmpty()) {
                objPstmt = objCon.prepareStatement("INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)");
                objPstmt.setLong(1, YHH);
                String strName, strValue;
                java.util.Enumeration keys = m_lstPropTextNew.keys();
                while (keys.hasMoreElements()) {
                    strName = (String) keys.nextElement();
                    strValue = (String) m_lstPropTextNew.get(strName);
                    if (strValue != null && strValue.length() > 0) {
                        objPstmt.setString(2, strName);
                        objPstmt.setString(3, strValue);
                        objPstmt.executeUpdate();
                    }
                }

                // 关闭对象
                try {
                    if (objPstmt != null) {
                        objPstmt.close();
                    }
                } catch (Exception e) {
                    log.error("增加文本数据时关闭文本参数数据库对象错误。", e);
                }
            }
        } catch (java.sql.SQLException sqle) {
            abortTransaction = true;
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            log.error("保存类别参数数据库异常", sqle);
            return false;
        } catch (Exception e) {
            m_strErrorMessage = "发生意外：" + e.getMessage();
            abortTransaction = true;
            log.error("保存类别参数异常", e);
            return false;
        } finally {
            try {
                if (objPstmt != null) {
                    objPstmt.close();
                    objPstmt = null;
                }
            } catch (Exception e) {
            }
            ConnectionManager.closeTransactionConnection(m_strProviderName, objCon, abortTransaction);
        }
        // 如果执行完成，清除相关属性
        m_bCSWBChange = false;
        m_lstPropTextDel = null;
        m_lstPropTextMod = null;
        m_lstPropTextNew = null;
        return true;
    }


    ////////////////////////////////////////////////////
    ////数据层
    ///////////////////////////////////////////////////

    /**
     * 将登录信息保存到数据库
     */
    private synchronized boolean saveYHSYtoDb() {

        // Returns at once when no login work is queued.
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

                // The transaction connection opens at the first step that needs it, and later
                // steps reuse it after closing the previous statement.
                con = ConnectionManager.getTransactionConnection(m_strProviderName);

                pstmt = con.prepareStatement("DELETE FROM YHSY WHERE YHH=? AND DLM=?");

                pstmt.setLong(1, YHH);
                for (int i = 0; i < DLMDeleted.size(); i++) {

                    pstmt.setString(2, (String) DLMDeleted.get(i));

                    // If the very first DELETE fails, the schema is taken to lack YHSY and the
                    // method reports success; the queues stay as they are and the connection
                    // closes without an abort. A failure on a later name aborts the transaction.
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
            if (DLMNew != null && !DLMNew.isEmpty()) {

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
                // Each new name's password comes from its DLM slot, matched ignoring case, or from
                // the main password when no slot matches.
                for (int n = 0; n < DLMNew.size(); n++) {

                    //没有对应密码时使用主密码
                    String strNewPassword = m_strPassword;
                    for (int i = 0; i < DLM.size() && i < YHMM.size(); i++) {
                        if (((String) DLMNew.get(n)).equalsIgnoreCase(DLM.getString(i))) {
                            strNewPassword = YHMM.getString(i);
                            break;
                        }
                    }
                    pstmt.setString(3, strNewPassword);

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
                        // Matched with equals against DLM, then the YHMM entry at the same index
                        // is written.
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

            // After the statements succeed the flag is cleared, and DLM is reconciled with the
            // queues before they are emptied.
            m_bDLMChange = false;

            //将新登录名并入登录名列表
            if (DLMNew != null) {
                // Names already in DLM, as addLoginName leaves them, are not added twice.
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
                // A message mentioning YHSY is logged as a hint to upgrade the schema.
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

        // Rewrites every USERS column this class keeps, on a plain connection rather than a
        // transaction. The statement variant follows m_bHaveIsVisible, which also moves the
        // USER_ID parameter from position 16 to 15.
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
            // IS_LAST_LEVEL is bound as 1 or 0 here, while the insert binds it with setBoolean.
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
            // The stored modification date becomes the current date, and the field follows it.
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

        // Cleared only after a successful update, so a failed save leaves the USERS group dirty.
        m_bChange = false;

        return true;
    }

    /**
     * 将用户详细信息保存到数据库中
     */
    private synchronized boolean saveUSERINFOStoDb() {

        // Rewrites the USERINFOS row for YHH; with no such row the UPDATE changes nothing and the
        // method still returns true.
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

        // Writes only USERS.PASSWORD from m_strPassword, on its own connection.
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

        // Needs a loaded user. The relation name is normalised, any existing tree for it is
        // discarded, and a new tree rooted at YHH is filled with the direct children from
        // getDownUserIDs, each expanded recursively by addDownTree. A child whose subtree throws
        // is logged and skipped, so the tree can be partial.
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



    /**
     * Returns false both when the groups are already loaded and when the read fails, so callers
     * test m_lstFriendGroup rather than the result. Each HYZK row becomes a FriendGroup keyed by
     * its ID.
     */
    private boolean loadHYZFromDb() {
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
            // A failed read leaves the map null so the next call tries again.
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

    /**
     * Returns the parent in the given relation, cached per name. Default, visible and empty names
     * read USERS.PARENT_ID; any other name reads YHGXK and takes the first row. SQL errors are
     * logged and give null instead of an exception.
     */
    public User getUp(String strDownName) {
        if (strDownName == null) {
            return null;
        }
        
        User obj = null; // 初始化为失败
        if (this.m_upUsers == null
                || !this.m_upUsers.containsKey(strDownName)) {
            Connection con = null;
            PreparedStatement pstmt = null;
            java.sql.ResultSet rs = null;
            try {
                con = ConnectionManager.getConnection(m_strProviderName);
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
                    // A user listed as its own parent is refused, so getAllUp and the ancestor
                    // walks above cannot loop on it.
                    if (this.getObjectId().equals(obj.getObjectId())) {
                        log.error("用户上级是自身：" + strDownName + this.getID(),
                                new Exception("死循环：" + this.getID()));
                        return null;
                    }
                    if (m_upUsers == null) {
                        m_upUsers = new Hashtable();
                    }
                    // Only successful lookups are cached; a user without a parent is queried again
                    // on every call.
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
        // A parent already in the cache is returned without touching the database.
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
        // Follows getUp until it returns null: the direct parent first, then its parent and so on,
        // with this user appended last when bAddSelf is true.
        java.util.LinkedList lstUp = new java.util.LinkedList();
        User obj = getUp(strDownName);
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
        // Collects, for each YHGXK relation where this user is the child, the upper-cased relation
        // name and the parent ID as text; the first row per name wins. Errors are logged and
        // whatever was read is returned. Default-hierarchy parents in USERS.PARENT_ID are not
        // included.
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
        // Caches the parent only; nothing is written. Null names, null users and users without an
        // ID are ignored.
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
        // Writes the link to YHGXK and then updates the cached trees.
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
        // A null user or an ID that is not numeric makes the call return false.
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
        // bWriteDb false means the database already holds the link, so only cached trees change.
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
        // Updates cached trees only. If this object has a tree for the relation, the child is
        // added under lUpUserID; if not and bAutoLoad is true, the tree is loaded instead, which
        // already includes a link written earlier. The change is then passed to a cached parent
        // with bAutoLoad false, so ancestors update trees they already hold without loading new
        // ones.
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
                        // A failing LongTree.addChild makes the call return false.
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
                // Only a parent already in m_upUsers is notified; getUp then returns it from the
                // cache.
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

    /**
     * Adds a YHGXK link after checks: a named relation other than default or visible, distinct
     * IDs, an existing parent, no cycle, and no other parent for the child in this relation.
     */
    private boolean addDownUserDb(String strDownName, long lUpUserID,
            long lDownUserID) {
        if (strDownName == null || strDownName.length() <= 0
                || "default".equalsIgnoreCase(strDownName)
                || "visible".equalsIgnoreCase(strDownName)) {
            this.m_strErrorMessage = "必须指定关系名称。";
            return false;
        }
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
        // Cycle check: walk up from the parent and reject if the would-be child appears. With A
        // above B, making A a child of B finds A among B's ancestors.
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
            // The child already has a parent in this relation: a different one fails, the same one
            // only refreshes caches and succeeds.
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
            pstmt.close();
            pstmt = con
                    .prepareStatement("INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)");
            pstmt.setLong(1, lUpUserID);
            pstmt.setString(2, strDownName);
            pstmt.setLong(3, lDownUserID);
            pstmt.executeUpdate();
            // After the insert the cached trees are updated through the three-argument overload,
            // which may load a tree.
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
        // Adds lUserID under lUpUserID and recurses into its children. Whenever the tree size is a
        // multiple of 1000 it logs and sleeps 100 ms; an interrupt abandons this branch.
        if (objTree.size() % 1000 == 0) {
            log.info("用户" + lUserID + "树超过：" + objTree.size());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                log.error("线程被中断！", e);
                return; // 放弃装载本树。
            }
        }
        // Added without a duplicate check; duplicates among its children are filtered below.
        objTree.addChild(lUpUserID, lUserID); // 将结点加入树，不考虑是否重复。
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
        // Children already anywhere in the tree are dropped before recursion, which stops cycles
        // and repeated links; each one triggers checkRelation to delete extra YHGXK rows for that
        // pair.
        for (int n = 0; n < lstAllID.length; n++) {
            // 下级增加已经存在的用户
            for (int i = 0; i < lstDownIDs.size(); i++) {
                if (lstAllID[n] == (lstDownIDs.get(i))) {
                    log.error("用户" + lUserID + "包含重复的" + strDownName + "下级"
                            + lstAllID[n]);
                    lstDownIDs.remove(i); // 删除有冲突的结点
                    i--;
                    // 下级关系维护
                    this.checkRelation(strDownName, lUserID, lstAllID[n]);
                }
            }
        }
        // 递归取得全部用户树
        for (int i = 0; i < lstDownIDs.size(); i++) {
            // Recursion depth equals the depth of the hierarchy; a failing branch is logged and
            // its siblings continue.
            try { // 装载树出现异常，不影响其他用户树数据。
                addDownTree(objTree, (lstDownIDs.get(i)), lUserID,
                        strDownName);
            } catch (Exception e) {
                log.error("addDownTree(LongTree," + lUserID + "," + lUpUserID
                        + "" + strDownName + ")异常：", e);
            }
        }
    }


   
/**
 * Removes a child of this user from the cached tree, loading it first when bAutoLoad is true, and
 * from YHGXK when bWriteDb is true. The DELETE runs even when the tree step failed, and that
 * failure still makes the result false. The relation name is used exactly as given for both steps.
 */
public boolean removeDownUser(String strDownName,
									long lDownUserID,
									boolean bAutoLoad,
									boolean bWriteDb) {
		com.lornelor.b2c.util.LongTree tree = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.Connection objCon = null;
		boolean bResult = true;

		if(m_objDownTrees != null){
			if(!m_objDownTrees.containsKey(strDownName)){
				if(bAutoLoad){
					if(!loadDownTreeFromDb(strDownName)){
						bResult = false;
					}
				}
				else{
					bResult = true;
				}
			}
		}
		else{
			if(bAutoLoad){
				if(!loadDownTreeFromDb(strDownName)){
					bResult = false;
				}
			}
			else{
				bResult = true;
			}
		}

		if(m_objDownTrees != null){
			tree = (com.lornelor.b2c.util.LongTree)m_objDownTrees.get(strDownName);
			if(!(tree == null)){
				if(!tree.delChild(YHH, lDownUserID)){
					m_strErrorMessage = "删除树节点失败。";
					bResult = false;
				}
			}
		}

		if(bWriteDb){
			try{
				objCon = com.lornelor.model.database.ConnectionManager.getConnection(
					m_strProviderName);
				pstmt = objCon.prepareStatement(
					"DELETE FROM YHGXK WHERE XJYHH=? AND YHH=? AND GXM=?");
				pstmt.setLong(1, lDownUserID);
				pstmt.setLong(2, YHH);
				pstmt.setString(3, strDownName);

				pstmt.executeUpdate();
			}
			catch(java.sql.SQLException sqle){
				log.warn("装载用户参数时数据库异常：" + sqle.getMessage() + sqle);
				m_strErrorMessage = "发生意外：" + sqle.getMessage();
				return false;
			}
			catch(Exception e){
				log.warn("装载用户参数时异常：" + e.getMessage(), e);
				m_strErrorMessage = "发生意外：" + e.getMessage();
				return false;
			}
			finally{
				try{
					pstmt.close();
				}
				catch(Exception e){
					log.error("关闭数据对象异常：" + e.getMessage(), e);
				}

				try{
					objCon.close();
				}
				catch(Exception e){
					log.error("关闭数据连接异常：" + e.getMessage(), e);
				}
			}
		}

		return bResult;
	}

	/**
	 * Cache-only removal of lDownUserID under lUpUserID. With no tree loaded and bAutoLoad false
	 * it succeeds without doing anything.
	 */
	public boolean removeDownUser(String strDownName,
									long lUpUserID,
									long lDownUserID,
									boolean bAutoLoad) {
		com.lornelor.b2c.util.LongTree tree = null;
		// Upper-cased here to match the tree keys.
		strDownName = strDownName.trim().toUpperCase();

		if(m_objDownTrees != null){
			if(!m_objDownTrees.containsKey(strDownName)){
				if(bAutoLoad){
					if(!loadDownTreeFromDb(strDownName)){
						return false;
					}
				}
				else{
					return true;
				}
			}
		}
		else{
			if(bAutoLoad){
				if(!loadDownTreeFromDb(strDownName)){
					return false;
				}
			}
			else{
				return true;
			}
		}

		if(m_objDownTrees != null){
			tree = (com.lornelor.b2c.util.LongTree)m_objDownTrees.get(strDownName);
			if(tree == null){
				return false;
			}
			
			if(!tree.delChild(lUpUserID, lDownUserID)){
				m_strErrorMessage = "删除树节点失败。";
				return false;
			}
		}

		return true;
	}

	public boolean removeDownUser(String downName,
									Object upUserID,
									Object downUserID) {
		return removeDownUser(
			downName,
			com.lornelor.util.Util.toLong(upUserID, -1L),
			com.lornelor.util.Util.toLong(downUserID, -1L),
			true);
	}
	
	/**
	 * Returns direct child IDs: USERS rows by PARENT_ID for empty or default names, the same
	 * filtered by ROOT_REF for visible, or YHGXK links for any other name, ordered by SORT_BY for
	 * the USERS queries. A null name gives an empty array.
	 */
	private long[] getDownUserIDs(long lUserID, String strDownName){
		long[] arrayResult = null;
		java.sql.Connection con = null;
		java.sql.PreparedStatement pstmt = null;

		if(strDownName == null){
			return (new long[0]);
		}

		try{
			con = com.lornelor.model.database.ConnectionManager.getConnection(
				m_strProviderName);

			if(strDownName.length() == 0 || "default".equalsIgnoreCase(strDownName)){
				pstmt = con.prepareStatement(
					"SELECT USER_ID FROM USERS WHERE PARENT_ID=? ORDER BY SORT_BY"
					, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
				pstmt.setLong(1, lUserID);
			}
			else if("visible".equalsIgnoreCase(strDownName)){
				pstmt = con.prepareStatement(
					"SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND (USER_ID=ROOT_REF OR ROOT_REF=?) ORDER BY SORT_BY"
					, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
				pstmt.setLong(1, lUserID);
				// The ROOT_REF bound is this object's own value, even when lUserID is a deeper
				// descendant during the addDownTree recursion.
				pstmt.setLong(2, ROOT_REF);
			}
			else{
				pstmt = con.prepareStatement(
					"SELECT XJYHH FROM YHGXK WHERE YHH=? AND GXM=?"
					, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
				pstmt.setLong(1, lUserID);
				pstmt.setString(2, strDownName);
			}

			java.sql.ResultSet rs = pstmt.executeQuery();
			
			if(rs.next()){
				// The scrollable result lets last() and getRow() give the row count: three rows
				// give an array of 3, and absolute(1) then returns to the first row for the copy
				// loop.
				rs.last();
				arrayResult = new long[rs.getRow()];
				rs.absolute(1);
				
				for(int i=0; i<arrayResult.length; i++){
					arrayResult[i] = rs.getLong(1);
					rs.next();
				}
			}
			else{
				arrayResult = new long[0];
			}

			try{
				rs.close();
			}
			catch(Exception e){
			}
		}
		catch(java.sql.SQLException sqle){
			log.error("数据库异常：", sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			// On an error the partly built array, or null, is returned; loadDownTreeFromDb and
			// addDownTree both handle null.
			return arrayResult;
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("数据库异常：", e);
			return arrayResult;
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
			}

			try{
				con.close();
			}
			catch(Exception ex){
			}
		}

		if(arrayResult == null){
			return (new long[0]);
		}
		else{
			return arrayResult;
		}
	}
	
	private boolean reloadCacheUsersTree(String strDownName, long lUpUserID){
		java.sql.Connection con = null;
		java.sql.PreparedStatement pstmt = null;

		if(strDownName == null){
			return true;
		}

		try{
			new DbCoreUserMgr(m_strProviderName);

			con = com.lornelor.model.database.ConnectionManager.getConnection(
				m_strProviderName);

			if(strDownName.length() == 0
					|| "default".equalsIgnoreCase(strDownName)
					|| "visible".equalsIgnoreCase(strDownName)){
				pstmt = con.prepareStatement("SELECT DISTINCT PARENT_ID FROM USERS WHERE USER_ID=?");
			}
		}
		catch(java.sql.SQLException sqle){
			log.error("数据库异常：", sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error(m_strErrorMessage, e);
			return false;
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
			}

			try{
				con.close();
			}
			catch(Exception ex){
			}
		}

		return true;
	}
	
	/**
	 * Recursively walks the parents of lCurUserID with the caller's prepared statement. Each
	 * parent found in arrayUserID is told about the link through addDownUser and marked -1. The
	 * walk returns false when a parent is not in arrayUserID and no positive ID is left there;
	 * exceptions other than SQLException are logged and count as success.
	 */
	private boolean reloadUp(String strDownName,
								java.sql.PreparedStatement objPstmt,
								long lCurUserID,
								long[] arrayUserID,
								com.lornelor.model.user.UserMgr objMgr,
								long lUpUserID,
								long lDownUserID){
		java.sql.ResultSet rs = null;

		if(lCurUserID < 0){
			return false;
		}

		try{
			// Default relations bind the current user at parameter 1, others at parameter 2, so
			// the statement must have been prepared with that layout.
			if(strDownName.length() == 0
					|| "default".equalsIgnoreCase(strDownName)
					|| "visible".equalsIgnoreCase(strDownName)){
				objPstmt.setLong(1, lCurUserID);
			}
			else{
				objPstmt.setLong(2, lCurUserID);
			}

			com.lornelor.util.LongList lstID = new com.lornelor.util.LongList();
			rs = objPstmt.executeQuery();
			
			while(rs.next()){
				lstID.add(rs.getLong(1));
			}

			try{
				rs.close();
			}
			catch(Exception e){
			}

			boolean bEnd;
			int i;
			for(int n=0; n<lstID.size(); n++){
				bEnd = true;
				for(i=0; i<arrayUserID.length; i++){
					if(arrayUserID[i] >= 0 && arrayUserID[i] == lstID.get(n).longValue()){
						try{
							((DbCoreUser)objMgr.get(new Long(lstID.get(n).longValue()))).addDownUser(strDownName, lUpUserID, lDownUserID);
						}
						catch(Exception e){
						}
						arrayUserID[i] = -1;
						break;
					}
					else if(arrayUserID[i] > 0){
						bEnd = false;
					}
				}
				
				if(i >= arrayUserID.length && bEnd){
					return false;
				}

				if(lstID.get(n).longValue() != lCurUserID){
					if(!reloadUp(strDownName, objPstmt, lstID.get(n), arrayUserID, objMgr, lUpUserID, lDownUserID)){
						return false;
					}
				}
			}

			return true;
		}
		catch(java.sql.SQLException esql){
			log.error("重载上级数据库异常：", esql);
			return false;
		}
		catch(Exception e){
			log.error("重载上级异常：", e);
			return true;
		}
	}
	
	private boolean removeFromCacheUsersTree(String strDownName, long lUpUserID){
		if(strDownName == null){
			return true;
		}

		try{
			new DbCoreUserMgr(m_strProviderName);
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.warn(m_strErrorMessage, e);
			return false;
		}

		return true;
	}

	/** 产生一个好友组，设置组名后保存。
	 * @param strGroupName 组名。
	 * @return 好友组，失败时返回null。
	 * */
	public com.lornelor.model.friend.FriendGroup addFriendGroup(String strGroupName){
		// Makes sure groups are loaded, then names and saves a new FriendGroup; on success it is
		// cached under its new ID, otherwise the group's error message is copied and null
		// returned.
		loadHYZFromDb();

		com.lornelor.model.friend.FriendGroup friendGroup = new com.lornelor.model.friend.FriendGroup(this);

		if(log != null){
			log.debug("创建好友组：" + strGroupName);
		}

		if(friendGroup.setName(strGroupName)
				&& friendGroup.save()){
			m_lstFriendGroup.put(new Long(friendGroup.getID()), friendGroup);
			if(log != null){
				log.debug("创建好友组成功");
			}

			return friendGroup;
		}
		else{
			m_strErrorMessage = friendGroup.getErrorMessage();
			if(log != null){
				log.debug("创建好友组失败：" + m_strErrorMessage);
			}

			return null;
		}
	}

	/** 尚未实现，总是返回null。
	 * @param strGroupName 组名。
	 * @param strPropName 属性名称。
	 * @param strPropValue 属性值。
	 * @return null。
	 * */
	public com.lornelor.model.friend.FriendGroup addFriendGroup(String strGroupName,
		String strPropName,
		String strPropValue){
		
		return null;
	}

	/** 尚未实现，设置错误信息并返回null。
	 * @param strGroupName 组名。
	 * @param arrayPropName 属性名称。
	 * @param arrayPropValue 属性值。
	 * @return null。
	 * */
	public com.lornelor.model.friend.FriendGroup addFriendGroup(String strGroupName,
		String[] arrayPropName,
		String[] arrayPropValue){

		java.util.Hashtable prop = new java.util.Hashtable();

		for(int i=0; i<arrayPropName.length
					&& i<arrayPropValue.length; i++){
			prop.put(arrayPropName[i], arrayPropValue[i]);
		}

		m_strErrorMessage = "未实现。";
		return null;
	}

	/** 查找出所有名称包含指定文字的好友组。
	 * @param strFriendGroupName 好友组名的一部分，为空时返回全部。
	 * @return 好友组。
	 * */
	public com.lornelor.model.friend.FriendGroup[] findFriendGroups(String strFriendGroupName){
		// Keeps groups whose name contains the text, case-sensitively; a null or empty filter
		// returns all, and null comes back when the groups could not be loaded. Hashtable order
		// leaves the result order unspecified.
		loadHYZFromDb();
		if(m_lstFriendGroup != null){
			com.lornelor.model.friend.FriendGroup[] arrFriendGroup = null;
			com.lornelor.model.friend.FriendGroup oFriendGroup = null;
			java.util.LinkedList arrList  = new java.util.LinkedList();
			java.util.Iterator iter = m_lstFriendGroup.values().iterator();
			while(iter.hasNext()){
				oFriendGroup = (com.lornelor.model.friend.FriendGroup)iter.next();
				if(strFriendGroupName == null || strFriendGroupName.length() == 0
					|| oFriendGroup.getName().indexOf(strFriendGroupName) >= 0){

					arrList.add(oFriendGroup);
				}
			}

			arrFriendGroup = new com.lornelor.model.friend.FriendGroup[arrList.size()];
			for(int i=0; i<arrList.size(); i++){
				arrFriendGroup[i] = (com.lornelor.model.friend.FriendGroup)arrList.get(i);
			}

			return arrFriendGroup;
		}
		else{
			return null;
		}
	}

	/** 删除一个好友组。
	 * @param lFriendGroupID 好友组编号。
	 * @return true表示成功删除。
	 * */
	public boolean deleteFriendGroup(long lFriendGroupID){
		// Clears and saves the group first, then removes its HYZK and HYZCSK rows in one
		// transaction and drops it from the cache. Both IDs are longs concatenated into the SQL,
		// so only numbers reach the statement text.
		com.lornelor.model.friend.FriendGroup oFriendGroup = getFriendGroup(lFriendGroupID);

		if(oFriendGroup != null){
			oFriendGroup.clear();
			if(!oFriendGroup.save()){
				m_strErrorMessage = oFriendGroup.getErrorMessage();
				return false;
			}
		}

		boolean abortTransaction = false;
		java.sql.Connection con = null;
		java.sql.PreparedStatement pstmt = null;
		try{
			con = com.lornelor.model.database.ConnectionManager.getTransactionConnection(
				m_strProviderName);

			pstmt = con.prepareStatement("DELETE FROM HYZK WHERE YHH=" + getID() + " AND HYZH=" + lFriendGroupID);
			pstmt.executeUpdate();

			try{
				pstmt.close();
			}
			catch(Exception e){
				log.error("关闭数据对象异常：" + e.getMessage(), e);
			}

			pstmt = con.prepareStatement("DELETE FROM HYZCSK WHERE HYZH=" + lFriendGroupID);
			pstmt.executeUpdate();

			if( m_lstFriendGroup != null )
				m_lstFriendGroup.remove(new Long(oFriendGroup.getID()));
		}
		catch(java.sql.SQLException sqle){
			log.error("数据库异常：", sqle);
			abortTransaction = true;
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("删除好友组异常：", e);
			abortTransaction = true;
			return false;
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
				log.error("关闭数据对象异常：" + e.getMessage(), e);
			}

			com.lornelor.model.database.ConnectionManager.closeTransactionConnection(
				m_strProviderName,
				con,
				abortTransaction);
		}

		return true;
	}
	
	/** 返回好友组的个数。
	 * @return 好友组的个数。
	 * */
	public long getFriendGroupTotal(){
		// Number of cached groups, or 0 when loading failed.
		loadHYZFromDb();
		if(m_lstFriendGroup == null){

			return 0;
		}
		else{

			return m_lstFriendGroup.size();
		}
	}

	/** 返回一个好友组。
	 * @param lFriendGroupID 好友组编号。
	 * @return 好友组。
	 * */
	public com.lornelor.model.friend.FriendGroup getFriendGroup(long lFriendGroupID){
		loadHYZFromDb();
		return (com.lornelor.model.friend.FriendGroup)m_lstFriendGroup.get(
			new Long(lFriendGroupID));
	}

	/** 如果朋友存在，就返回这个朋友。
	 * @param lFriendUserID 好友编号。
	 * @return 如果朋友存在，就返回这个朋友，否则就返回null。
	 * */
	public com.lornelor.model.friend.Friend getFriend(long lFriendUserID){
		// Searches each group for the friend and returns the first hit; with the friend in several
		// groups, which one is returned depends on Hashtable order.
		loadHYZFromDb();
		if(m_lstFriendGroup != null){
			com.lornelor.model.friend.FriendGroup oFriendGroup = null;
			com.lornelor.model.friend.Friend oFriend = null;
			java.util.Iterator iter = m_lstFriendGroup.values().iterator();
			while(iter.hasNext()){
				oFriendGroup = (com.lornelor.model.friend.FriendGroup)iter.next();
				
				oFriend = oFriendGroup.findFriend(lFriendUserID);

				if(oFriend != null){
					return oFriend;
				}
			}
		}

		return null;
	}

	/**
	 * Splits a caller's map whose values must be String[] arrays. Names kept as USERS columns set
	 * fields from the first value and raise m_bChange; other names are copied, and null or empty
	 * arrays are dropped. A null map gives null.
	 */
	private java.util.Hashtable parseProp(java.util.Map objProp){
		if(objProp != null){
			java.util.Iterator iterName = null;
			java.util.Hashtable objNew = new java.util.Hashtable();

			iterName = objProp.keySet().iterator();
			while(iterName.hasNext()){
				String strPropName = (String)iterName.next();

				String[] arrayValue = (String[])objProp.get(strPropName);
				
				if(arrayValue != null && arrayValue.length > 0){
					if("IS_LAST_LEVEL".equals(strPropName)){
						// Only exactly "1" or "true" set the flag, so "TRUE" or "yes" set false.
						IS_LAST_LEVEL = "1".equals(arrayValue[0]) || "true".equals(arrayValue[0]);
						m_bChange = true;
					}
					else if("IS_DEPT_ENTITY".equals(strPropName)){
						IS_DEPT_ENTITY = "1".equals(arrayValue[0]) || "true".equals(arrayValue[0]);
						m_bChange = true;
					}
					else if("LAST_MODIFIED_BY".equals(strPropName)){
						try{
							LAST_MODIFIED_BY = Long.parseLong(arrayValue[0]);
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("LICENSE_NUMBER".equals(strPropName)){
						try{
							LICENSE_NUMBER = Long.parseLong(arrayValue[0]);
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("LAST_MODIFIED_DATE".equals(strPropName)){
						try{
							// Dates arrive as epoch milliseconds in text, e.g. "0" for 1 January
							// 1970 UTC; text that fails to parse leaves the field unchanged.
							LAST_MODIFIED_DATE = new java.util.Date(Long.parseLong(arrayValue[0]));
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("VALID_FROM".equals(strPropName)){
						try{
							VALID_FROM = new java.util.Date(Long.parseLong(arrayValue[0]));
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("VALID_TO".equals(strPropName)){
						try{
							VALID_TO = new java.util.Date(Long.parseLong(arrayValue[0]));
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("DEPT_CODE".equals(strPropName)){
						DEPT_CODE = arrayValue[0];
						m_bChange = true;
					}
					else if("SORT_BY".equals(strPropName)){
						SORT_BY = arrayValue[0];
						m_bChange = true;
					}
					else{
						objNew.put(strPropName, arrayValue);
					}
				}
			}

			return objNew;
		}

		return null;
	}

  public InputDocument getInputDocument() {
    log.error("未实现getInputDocument()");
    return new InputDocument();
  }

  public boolean delete() {
    return delete(-1);
  }

  /**
   * Removes the user in one transaction: YHCSK, YHCSWBK (a failure there is only logged), YHSY,
   * USERINFOS and USERS rows, the parent's leaf flag, and every YHGXK row where the user is child
   * or parent; YHGXMK failures are also only logged. The caches are handled after the transaction
   * closes.
   */
  public boolean delete(int nTranID) {
    boolean abortTransaction = false;
    Connection con = null;
    PreparedStatement pstmt = null;
    StringList lstDownName = new StringList();
    LongList lstUpUserID = new LongList();
    try {
      con = ConnectionManager.getTransactionConnection(m_strProviderName);
      pstmt = con.prepareStatement("DELETE FROM YHCSK WHERE YHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHCSWBK WHERE YHH=?");
      pstmt.setLong(1, YHH);
      // Tolerated so databases without YHCSWBK can still delete users.
      try {
        pstmt.executeUpdate();
      } catch (SQLException exSQL) {
        log.error(getProviderName() + "的数据库中可能缺少表YHCSWBK或没有DELETE权限：" + exSQL.getMessage());
      }
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHSY WHERE YHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM USERINFOS WHERE USER_ID=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM USERS WHERE USER_ID=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();

      // For a user with a default-hierarchy parent, the visible-children query on the parent's ID
      // and this user's ROOT_REF decides whether the parent is now a leaf; with no row left, its
      // IS_LAST_LEVEL is set to 1.
      if (PARENT_ID >= 0) {
        pstmt.close();
        pstmt = con.prepareStatement("SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND (USER_ID=ROOT_REF OR ROOT_REF=?) ORDER BY SORT_BY");
        pstmt.setLong(1, PARENT_ID);
        pstmt.setLong(2, ROOT_REF);
        ResultSet rs = pstmt.executeQuery();
        if (rs.next()) {
          lstUpUserID.add(rs.getLong(1));
        }
        try {
          rs.close();
        } catch (Exception e) {
        }
        if (lstUpUserID.size() <= 0) { //父用户已没有下级
          lstUpUserID.empty();
          pstmt.close();
          pstmt = con.prepareStatement("UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?");
          pstmt.setInt(1, 1);
          pstmt.setLong(2, PARENT_ID);
          pstmt.executeUpdate();
        }
      }

      pstmt.close();
      // The links where this user is a child are read before they are deleted, so their names and
      // parents are still known afterwards.
      pstmt = con.prepareStatement("SELECT YHH,GXM FROM YHGXK WHERE XJYHH=?");
      pstmt.setLong(1, YHH);
      ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        lstUpUserID.add(rs.getLong(1));
        lstDownName.add(rs.getString(2));
      }
      try {
        rs.close();
      } catch (Exception e) {
      }
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHGXK WHERE XJYHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHGXK WHERE YHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      try { //删除根用户关系表
        pstmt.close();
        pstmt = con.prepareStatement("DELETE FROM YHGXMK WHERE YHH=?");
        pstmt.setLong(1, YHH);
        pstmt.executeUpdate();
      }
      catch (Exception sqle1) {
        log.error("删除根用户信息失败。" + sqle1.getMessage(), sqle1);
      }
    }
    catch (SQLException sqle) {
      log.error("删除用户时数据库异常", sqle);
      abortTransaction = true;
      m_strErrorMessage = "发生意外：" + sqle.getMessage();
      return false;
    }
    catch (Exception e) {
      log.error("删除用户时异常", e);
      m_strErrorMessage = "发生意外：" + e.getMessage();
      abortTransaction = true;
      return false;
    } finally {
      try {
        pstmt.close();
      } catch (Exception e) {
        log.error("关闭数据库对象时异常", e);
      }
      ConnectionManager.closeTransactionConnection(m_strProviderName, con, abortTransaction);
    }

    if (DLM != null) {
      new DbCoreUserMgr(m_strProviderName);
    }
    for (int n = 0; n < lstDownName.size(); n++) {
      removeFromCacheUsersTree(lstDownName.getString(n), lstUpUserID.get(n));
    }
    // bCheckDefault records whether m_upUsers held a default or visible entry; if it did not,
    // those two relations are passed for PARENT_ID explicitly.
    boolean bCheckDefault = false;
    if (m_upUsers != null) {
      Enumeration elm = m_upUsers.keys();
      String strName = null;
      User objUpUser = null;
      while (elm.hasMoreElements()) {
        strName = (String) elm.nextElement();
        objUpUser = (User) m_upUsers.get(strName);
        if (objUpUser != null) {
          removeFromCacheUsersTree(strName, Long.parseLong(objUpUser.getObjectId().toString()));
        }
        if ("default".equalsIgnoreCase(strName) || "visible".equalsIgnoreCase(strName)) {
          bCheckDefault = true;
        }
      }
    }
    if (!bCheckDefault) {
      if (PARENT_ID >= 0) {
        removeFromCacheUsersTree("default", PARENT_ID);
        removeFromCacheUsersTree("visible", PARENT_ID);
      }
    }
    return true;
  }

  /**
   *
   * @param objCopyFrom BaseObject
   * @param bWithID boolean
   * @return boolean
   */
  public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
    if (objCopyFrom instanceof User) {
      User objUser = (User) objCopyFrom;
      return copy(objUser, bWithID);
    }
    else {
      m_strErrorMessage = "对象类型不支持。";
      return false;
    }
  }

  /**
   * 从属性来源用户复制属性
   * @param objUser User 属性来源
   * @param bWithID boolean 保持目标ID
   * @return boolean
   */
  public boolean copy(User objUser, boolean bWithID) {
    // Copies the source user's data into this one: name, stored password, range, status, style,
    // properties and text properties. Copying a user onto itself, meaning the same ID and provider
    // compared ignoring case, is refused.
    if (objUser == null || objUser.getObjectId() == null) {
      m_strErrorMessage = "用户不存在。";
      return false;
    }
    else if ( (YHH == Long.parseLong(objUser.getObjectId().toString()) &&
               (m_strProviderName == null ? "" : m_strProviderName).equalsIgnoreCase(
        objUser.getProviderName()))) {
      m_strErrorMessage = "不能对自身进行复制。";
      return false;
    }
    else {
      setName(objUser.getName());
      // setPasswordData writes USERS.PASSWORD at once, while the other copied values wait for
      // save.
      setPasswordData(objUser.getPasswordData());
      setRange(objUser.getRange());
      setStatus(objUser.getStatus());
      setStyle(objUser.getStyle());
      Map lstProp = objUser.getProp();
      if (lstProp != null) {
        String strName = "";
        for (Iterator iterName = lstProp.keySet().iterator(); iterName.hasNext(); ) {
          strName = (String) iterName.next();
          setProp(strName, (String[]) lstProp.get(strName));
        }
      }
      lstProp = objUser.getPropText();
      if (lstProp != null) {
        String strName = null;
        for (Iterator iterName = lstProp.keySet().iterator(); iterName.hasNext(); ) {
          strName = (String) iterName.next();
          setPropText(strName, (String) lstProp.get(strName));
        }
      }
      return true;
    }
  }

  public BaseObject copyTo(String strNewProviderName) {
    return copyTo(strNewProviderName, true, -1);
  }

  public BaseObject copyTo(String strNewProviderName, int nTranID) {
    return copyTo(strNewProviderName, true, nTranID);
  }

  public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
    return copyTo(strNewProviderName, bWithID, -1);
  }

  /**
   * Creates a copy of this user on another provider. The same provider with bWithID fails at once,
   * as does an ID already present on the target with bWithID. Without bWithID an existing ID
   * becomes -2, so insertIntoDb allocates a new one; otherwise the copy keeps this ID.
   */
  public BaseObject copyTo(String strNewProviderName, boolean bWithID, int nTranID) {
    User objData = null;
    long lNewID;
    StringList lstDownName = new StringList();
    LongList lstUpUser = new LongList();

    if (strNewProviderName == null) {
      strNewProviderName = m_strProviderName;
    }
    if (m_strProviderName.equals(strNewProviderName) && bWithID) {
      m_strErrorMessage = "数据连接相同，不能复制。";
      return null;
    }
    else {
      UserMgr objMgr = new DbCoreUserMgr(strNewProviderName);
      objData = objMgr.get(new Long(getID()));
      boolean bExist = objData != null;
      if (bWithID && bExist) {
        m_strErrorMessage = "数据" + getID() + "已存在。";
        return null;
      }
      else {
        if (!bWithID && bExist) {
          lNewID = -2L;
        }
        else {
          lNewID = getID();
        }
      }
      // Only YHGXK relations are carried over: the first becomes the constructor's relation and
      // the rest are added afterwards. PARENT_ID is not copied, so the copy starts outside the
      // default hierarchy.
      Map objRelation = getAllUp();
      if (objRelation.size() > 0) {
        Set lstKey = objRelation.keySet();
        Iterator iter = lstKey.iterator();
        String strDownName = null;
        while (iter.hasNext()) {
          strDownName = (String) iter.next();
          lstDownName.add(strDownName);
          lstUpUser.add(Long.parseLong( (String) objRelation.get(strDownName)));
        }
      }
      // Relations {A: 5, B: 9} give a copy inserted under 5 in A, after which parent 9 adds it in
      // B; HashMap order decides which relation comes first.
      objData = new DbCoreUser(strNewProviderName, lNewID, getLoginName(),
                               getPasswordData(), getName(),
                               (lstDownName.size() > 0 ? lstDownName.getString(0) : null), (lstUpUser.size() > 0 ? lstUpUser.get(0).longValue() : -1L), getProp(), getPropText());
      if (objData.isLoad()) {
        for (int n = 1; n < lstDownName.size(); n++) {
          User objUpUser = (User) objMgr.get(new Long(lstUpUser.get(n).longValue()));
          if (objUpUser != null) {
            objUpUser.addDownUser(lstDownName.getString(n), objData);
          }
        }
        return objData;
      }
      else {
        m_strErrorMessage = objData.getErrorMessage();
        return null;
      }
    }
  }

  //检查用户关系，并删除除第一条以外的重复关系记录
  private boolean checkRelation(String strDownName, long lUpUserID, long lDownUserID) {
    Connection con = null;
    PreparedStatement pstmt = null;
    boolean bResult;

    try {
      con = ConnectionManager.getConnection(m_strProviderName);
      pstmt = con.prepareStatement("SELECT * FROM YHGXK WHERE YHH=? AND GXM=? AND XJYHH=?");
      pstmt.setLong(1, lUpUserID);
      pstmt.setString(2, strDownName);
      pstmt.setLong(3, lDownUserID);
      ResultSet rs = pstmt.executeQuery();
      // Consuming the first row here keeps it; the loop collects GXH only from the second row on,
      // so rows 5, 8 and 9 lead to deleting 8 and 9. A SQLException, as raised without a GXH
      // column, is logged and ignored.
      if (rs.next()) {
        Statement stmt = null;
        LongList lstID = new LongList();
        try {
          while (rs.next()) {
            lstID.add(rs.getLong("GXH"));
          }
          if (lstID.size() > 0) {
            StringBuffer sbufSQL = new StringBuffer();
            rs.close();
            pstmt.close();
            sbufSQL.append("DELETE FROM YHGXK WHERE GXH IN (");
            for (int n = 0; n < lstID.size(); n++) {
              if (n > 0) {
                sbufSQL.append(',');
              }
              sbufSQL.append(lstID.get(n));
            }
            sbufSQL.append(')');
            stmt = con.createStatement();
            log.info("删除重复：" + sbufSQL.toString());
            stmt.execute(sbufSQL.toString());
            stmt.close();
          }
        }
        catch (SQLException esql) {
          log.info("用户关系表结构未升级。");
        }
        finally {
          try {
            if (stmt != null) {
              stmt.close();
            }
          } catch (Exception e) {
          }
        }
      }
      try {
        rs.close();
      } catch (Exception e) {
      }
      bResult = true;
    }
    catch (SQLException sqle) {
      log.error("数据库异常：", sqle);
      m_strErrorMessage = "发生意外：" + sqle.getMessage();
      bResult = false;
    } catch (Exception e) {
      m_strErrorMessage = "发生意外：" + e.getMessage();
      log.error("数据库异常：", e);
      bResult = false;
    } finally {
      try {
        pstmt.close();
      } catch (Exception e) {
      }
      try {
        con.close();
      } catch (Exception e) {
      }
    }
    return bResult;
  }

  /**
   * Manual check using the no-argument DbCoreUserMgr: prints the default-relation descendants of a
   * fixed user with their depths. The second block runs only for IDs below -2 and exercises a
   * custom relation; otherwise the process exits with status 1.
   */
  public static void main(String[] args) {
    UserMgr objMgr = new DbCoreUserMgr();
    User objUser = null;
    User objNewUser = null;
    objUser = (User) objMgr.get(new Long(245));
    if (objUser != null) {
      int[][] arrayLevel = new int[1][];
      User[] arrayDown = objUser.findDownUsers("default", arrayLevel);
      for (int n = 0; n < arrayDown.length; n++) {
        log.info( (n + 1) + " ID=" + arrayDown[n].getObjectId() + " 登录名=" +
                          arrayDown[n].getLoginName()[0] + " 用户名=" + arrayDown[n].getName() + (arrayLevel.length > 0 ? arrayLevel[0][n] : -1) + " ROOT_REF:" + arrayDown[n].getPropLong("ROOT_REF", -2L) + "\r\n");
      }
      log.info("共有下级：" + arrayDown.length);
    }

    if (objUser != null && objUser.getObjectId() != null && Long.parseLong(objUser.getObjectId().toString()) < -2) {
      objUser = (User) objMgr.get(new Long(18777));
      if (objUser != null) {
        User[] arrayDown = objUser.findDownUsers("dataex");
        for (int n = 0; arrayDown != null && n < arrayDown.length; n++) {
          log.debug("下级" + (n + 1) + " ID:" + arrayDown[n].getObjectId() + " Name:" + arrayDown[n].getName());
        }
        if (arrayDown != null && arrayDown.length > 0) {
          arrayDown = objUser.findDownUsers("dataex");
          for (int n = 0; arrayDown != null && n < arrayDown.length; n++) {
            log.debug("删除后下级" + (n + 1) + " ID:" + arrayDown[n].getObjectId() + " Name:" + arrayDown[n].getName());
          }
          log.debug("删除用户失败：" + objMgr.getErrorMessage());
        }
        objNewUser = objMgr.createUser((String[])null, "password", "name2", "dataex", new Long(Long.parseLong(objUser.getObjectId().toString())), new Hashtable(), true);
        if (objNewUser != null) {
          log.debug("添加用户" + objNewUser.getObjectId() + "成功。");
        }
        arrayDown = objUser.findDownUsers("dataex");
        for (int n = 0; arrayDown != null && n < arrayDown.length; n++) {
          log.debug("添加后下级" + (n + 1) + " ID:" + arrayDown[n].getObjectId() + " Name:" + arrayDown[n].getName());
        }
      }
      return;
    }
    System.exit(1);
  }

  public boolean setProp(Map mapProp) {
    return false;
  }

  public boolean setProp(String strPropName, Object objPropValue) {
    return false;
  }

  public User getCreator() {
    return null;
  }

  public User getLastModifiedBy() {
    return null;
  }

  public boolean setLastModifiedByUserID(Object objUserID) {
    return false;
  }

  public BaseObject getRealObject() {
    return this;
  }

  public boolean setCreatorUserID(Object objUserID) {
    return false;
  }

  public BaseObjectMgr getObjectMgr() {
    return null;
  }
  
  public long getLoadTime() {
    return 0;
  }
}
