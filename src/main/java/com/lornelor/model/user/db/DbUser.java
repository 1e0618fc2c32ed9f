/*
 * Keeps one user's record in step with the database: constructors either find an existing user by
 * login name or assemble a new one and call the inherited create(), while the protected overrides
 * supply the SQL and row handling for the inherited check, insert, load, save and delete steps.
 * Login names (DLM) and password hashes (YHMM) are parallel lists; edits are queued in DLMNew,
 * DLMDeleted and DLMModify, written by saveOtherToDB and cleared by resetOtherStatus. Superior and
 * subordinate links live in YHGXK per relation name and are cached as a superior map and per-name
 * LongTree objects loaded on demand. Friend groups load lazily into a Hashtable.
 */
package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongTree;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelException;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.database.DbObject;
import com.lornelor.model.friend.Friend;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.message.MessageMgr;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserComparator;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录用户实现类
 */
public class DbUser extends DbObject implements User, Serializable {
	public static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(DbUser.class);
	/**
	 * Set once when the object is built; checkPassword reloads before a second comparison only
	 * when more than 10000 ms have passed since this moment, so a mismatch within the first ten
	 * seconds is judged on the data already held.
	 */
	private long m_lLoadTime = System.currentTimeMillis();

	/**
	 * @serial 登录名
	 */
	private StringList DLM; // 登录名
	/**
	 * @serial 登录密码
	 */
	private StringList YHMM; // 登录密码
	/**
	 * @serial 密码
	 */
	private String m_strPassword;

	/**
	 * @serial 已删除的登录名
	 */
	private LinkedList DLMDeleted; // 已删除的登录名
	/**
	 * @serial 已修改密码的登录名
	 */
	StringList DLMModify;
	/**
	 * @serial 新增的登录名
	 */
	private LinkedList DLMNew; // 新增的登录名

	/**
	 * @serial 姓名
	 */
	private String YHXM; // 姓名
	/**
	 * @serial 本次登录时间
	 */
	private long BCDLSJ; // 本次登录时间
	/**
	 * @serial 上次登录时间
	 */
	private long SCDLSJ; // 上次登录时间
	/**
	 * @serial 本次登录地址
	 */
	private String BCDLDZ; // 本次登录地址
	/**
	 * @serial 上次登录地址
	 */
	private String SCDLDZ; // 上次登录地址
	/**
	 * @serial 退出标志
	 */
	private int TCBJ; // 退出标志
	/**
	 * @serial 状态
	 */
	private int ZT; // 状态
	/**
	 * @serial 页面风格
	 */
	private int YMFG; // 页面风格
	/**
	 * @serial 注册时间
	 */
	private long ZCSJ; // 注册时间
	/**
	 * @serial 数据量
	 */
	private long MYXS; // 数据量
	/**
	 * @serial 新建时的下级统计名
	 */
	private String m_strNewDownName;
	/**
	 * @serial 新建上级用户号
	 */
	private long m_lNewUpUserID;
	/**
	 * @serial 修改时间
	 */
	private long XGSJ;
	/**
	 * 好友组缓存
	 */
	private Hashtable m_lstFriendGroup;

	/**
	 * Column order here matches the parameter order saveMainToDB binds: YHXM goes to nParNum and
	 * XGSJ to nParNum + 10, so adding or moving a name means changing that method in the same way.
	 */
	protected static final String[] TABLE_FIELDS_MAIN = { "YHXM", "BCDLSJ", "SCDLSJ", "BCDLDZ", "SCDLDZ", "TCBJ", "ZT",
			"YMFG", "ZCSJ", "MYXS", "XGSJ", };
	/**
	 * BACKUP_TABLE_NAME and BACKUP_TABLE_KEY_NAME are read pairwise by index; YHGXK appears twice,
	 * keyed once by XJYHH and once by YHH, the same two sides deleteOtherFromDB clears for a
	 * removed user.
	 */
	protected static final String[] BACKUP_TABLE_NAME = { "YHSY", "YHGXK", "YHGXK", "YHGXMK" };
	protected static final String[] BACKUP_TABLE_KEY_NAME = { "YHH", "XJYHH", "YHH", "YHH" };

	/**
	 * YHXXK, YHCSK and YHCSWBK are all keyed by YHH, the column the property SQL hooks below
	 * filter on.
	 */
	protected static final String TABLE_NAME_MAIN = "YHXXK";
	protected static final String TABLE_NAME_PROP = "YHCSK";
	static final String TABLE_NAME_PROPTEXT = "YHCSWBK";
	protected static final String TABLE_KEY_NAME = "YHH";
	protected static final String TABLE_USER_KEY_NAME = "YHH";
	/**
	 * Set by login-name edits and per-name password changes, returned by isChangeOther and cleared
	 * by resetOtherStatus; setPassword(String) and setPasswordData(String) write at once and leave
	 * it untouched.
	 */
	private boolean m_bDLMChange = false;

	/**
	 * Wraps an existing user id; this constructor runs no query and does not set m_isLoad itself.
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, long lUserID) {
		super(null, mgr, null, lUserID);
	}

	/**
	 * Loads by login name: the trimmed name is looked up in YHSY, then the inherited two-argument
	 * loadMainFromDB fills the record. m_isLoad becomes true only when both steps succeed; a null
	 * or unknown name leaves the id at -1, while a found id with a failed load keeps the id that
	 * loadYHHFromDb stored but stays unloaded.
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String loginName) {
		super(null, mgr, null, -1);
		if (loginName != null) {
			long lID = loadYHHFromDb(loginName.trim());
			if (lID > 0) {
				if (loadMainFromDB(null, lID)) {
					m_lID = lID;
					m_isLoad = true;
				} else
					return;
			}
		}
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String strLoginName, String strPassword, String strName) {
		super(null, mgr, null, -1);
		// The password is hashed once and the same hash is paired with the login name, keeping
		// YHMM index n as the password of DLM index n. A null or empty login name leaves both
		// lists empty; strName must not be null because it is trimmed.
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			YHMM.add(m_strPassword);
		}
		YHXM = strName.trim();
		// create() is inherited and runs after every field this constructor sets, so the lists and
		// name are in place when it starts.
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param bIsPasswordDigital
	 *            密码是否已经加密
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String strLoginName, String strPassword, String strName,
			boolean bIsPasswordDigital) {
		super(null, mgr, null, -1);
		// With bIsPasswordDigital true the text is stored unchanged, so it must already be in the
		// StringUtils.hash form that checkPassword compares against.
		if (!bIsPasswordDigital)
			m_strPassword = StringUtils.hash(strPassword);
		else
			m_strPassword = strPassword;
		DLM = new StringList();
		YHMM = new StringList();
		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			YHMM.add(m_strPassword);
		}
		YHXM = strName.trim();
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param mapNewProp
	 *            自定义属性
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String strLoginName, String strPassword, String strName, Map mapNewProp) {
		super(null, mgr, null, -1);
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			YHMM.add(m_strPassword);
		}
		YHXM = strName.trim();
		// parseProp turns the caller's map into m_lstProp before create() runs, so the new user
		// carries these properties from the start.
		m_lstProp = parseProp(mapNewProp);
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String[] arrayLoginName, String strPassword, String strName) {
		super(null, mgr, null, -1);
		// A null array stops here before create(), leaving DLM and YHMM null and only an error
		// message set.
		if (arrayLoginName == null) {
			setErrorMessage("登录名不能为空");
			return;
		}
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		// Null entries are skipped but empty strings are kept; the full constructor further down
		// drops empty names too.
		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null) {
				DLM.add(arrayLoginName[i].trim());
				YHMM.add(m_strPassword);
			}
		}
		YHXM = strName.trim();
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param mapNewProp
	 *            自定义属性
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String[] arrayLoginName, String strPassword, String strName,
			Map mapNewProp) {
		super(null, mgr, null, -1);
		if (arrayLoginName == null) {
			setErrorMessage("登录名不能为空");
			return;
		}
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null) {
				DLM.add(arrayLoginName[i].trim());
				YHMM.add(m_strPassword);
			}
		}
		YHXM = strName.trim();
		m_lstProp = parseProp(mapNewProp);
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param strDownName
	 *            上级统计名
	 * @param lUpUserID
	 *            上级用户号
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String strLoginName, String strPassword, String strName,
			String strDownName, long lUpUserID) {
		super(null, mgr, null, -1);
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			YHMM.add(m_strPassword);
		}
		YHXM = strName.trim();
		// m_strNewDownName and m_lNewUpUserID are only read during creation: checkData confirms
		// the superior exists and insertOtherToDB writes the YHGXK row, both only when the name is
		// non-empty and the id is above 0.
		m_strNewDownName = strDownName;
		m_lNewUpUserID = lUpUserID;
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param strDownName
	 *            上级统计名
	 * @param lUpUserID
	 *            上级用户号
	 * @param mapNewProp
	 *            自定义属性
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String strLoginName, String strPassword, String strName,
			String strDownName, long lUpUserID, Map mapNewProp) {
		super(null, mgr, null, -1);
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		if (strLoginName != null && strLoginName.length() > 0) {
			DLM.add(strLoginName.trim());
			YHMM.add(m_strPassword);
		}
		YHXM = strName.trim();
		m_lstProp = parseProp(mapNewProp);
		m_strNewDownName = strDownName;
		m_lNewUpUserID = lUpUserID;
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param strDownName
	 *            上级统计名
	 * @param lUpUserID
	 *            上级用户号
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String[] arrayLoginName, String strPassword, String strName,
			String strDownName, long lUpUserID) {
		super(null, mgr, null, -1);
		if (arrayLoginName == null) {
			setErrorMessage("登录名不能为空");
			return;
		}
		m_strPassword = StringUtils.hash(strPassword);
		DLM = new StringList();
		YHMM = new StringList();
		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null) {
				DLM.add(arrayLoginName[i].trim());
				YHMM.add(m_strPassword);
			}
		}
		YHXM = strName.trim();
		m_strNewDownName = strDownName;
		m_lNewUpUserID = lUpUserID;
		create();
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            登录密码
	 * @param strName
	 *            姓名
	 * @param strDownName
	 *            上级统计名
	 * @param lUpUserID
	 *            上级用户号
	 * @param mapProp
	 *            属性
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, String[] arrayLoginName, String strPassword, String strName,
			String strDownName, long lUpUserID, Map mapProp) {
		// Hashes here and hands the result to the full constructor with id -1 and no text
		// properties, so on this path the full constructor receives hashed data.
		this(mgr, -1, arrayLoginName, StringUtils.hash(strPassword), strName, strDownName, lUpUserID, mapProp, null);
	}

	/**
	 * 构造新登录用户对象
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPasswordData
	 *            经过加密的登录密码
	 * @param strName
	 *            姓名
	 * @param strDownName
	 *            上级统计名
	 * @param lUpUserID
	 *            上级用户号
	 * @param mapProp
	 *            属性
	 * @param mapPropText
	 *            备注属性
	 */
	public DbUser(BaseObjectMgrAbstract<?> mgr, long lUserID, String[] arrayLoginName, String strPasswordData,
			String strName, String strDownName, long lUpUserID, Map mapProp, Map mapPropText) {
		// The id reaches both the base constructor and m_lID before create(); copyTo relies on
		// this to reuse an id. Both null checks return before create(), so a rejected call writes
		// nothing. Empty names are skipped, and text properties are copied into a new Hashtable so
		// later changes to the caller's map do not reach this object.
		super(null, mgr, null, lUserID);
		if (arrayLoginName == null) {
			setErrorMessage("登录名不能为空");
			return;
		}
		if (strPasswordData == null) {
			setErrorMessage("密码不能为空");
			return;
		}
		m_strPassword = strPasswordData;
		DLM = new StringList();
		YHMM = new StringList();
		for (int i = 0; i < arrayLoginName.length; i++) {
			if (arrayLoginName[i] != null && arrayLoginName[i].length() > 0) {
				DLM.add(arrayLoginName[i].trim());
				YHMM.add(m_strPassword);
			}
		}
		YHXM = strName.trim();
		m_lstProp = parseProp(mapProp);
		m_lstPropText = mapPropText != null ? new Hashtable(mapPropText) : null;
		m_lID = lUserID;
		m_strNewDownName = strDownName;
		m_lNewUpUserID = lUpUserID;
		create();
	}

	/**
	 * 由子类实现，检查数据，通过返回真，否则返回假
	 */
	@Override
	protected final boolean checkData(Connection objCon) {
		// Builds one placeholder per login name, so two names give "SELECT DLM FROM YHSY WHERE
		// DLM=? OR DLM=? ", and binds them in DLM order. Any hit fails the check with a message
		// naming every taken name. If a superior was given, its YHH must have a YHSY row. Passing
		// sets TCBJ to 0 and stamps ZCSJ, so the registration time is the moment of this check.
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			if (DLM.size() > 0) {
				StringBuffer sbufSQL = new StringBuffer();
				sbufSQL.append("SELECT DLM FROM YHSY WHERE ");
				for (int i = 0; i < DLM.size(); i++) {
					if (i > 0)
						sbufSQL.append("OR ");
					sbufSQL.append("DLM=? ");
				}
				objPstmt = objCon.prepareStatement(sbufSQL.toString());
				for (int i = 0; i < DLM.size(); i++)
					objPstmt.setString(i + 1, (String) DLM.getString(i));
				// Executes with all names bound; an empty DLM skips the query entirely, so a user
				// with no names is not rejected at this step.
				objRs = objPstmt.executeQuery();
				// The first row starts the message; the do-while then appends that row and each
				// later one, separated by two spaces.
				if (objRs.next()) {
					setErrorMessage("用户登录名：");
					do {
						setErrorMessage(getErrorMessage() + objRs.getString(1) + "  ");
					} while (objRs.next());
					setErrorMessage(getErrorMessage() + "已被别人占用。");
					return false;
				}
				// Closed here because both variables are reused for the superior lookup; the
				// finally block closes whichever pair is open last.
				objRs.close();
				objRs = null;
				objPstmt.close();
				objPstmt = null;
			}
			///// 检查上级是否存在
			if (m_strNewDownName != null && m_strNewDownName.length() > 0 && m_lNewUpUserID > 0) {
				objPstmt = objCon.prepareStatement("SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?");
				objPstmt.setLong(1, m_lNewUpUserID);
				objRs = objPstmt.executeQuery();
				// Only the existence of a row matters; the selected columns are not read.
				if (!objRs.next()) {
					setErrorMessage("上级不存在。");
					return false;
				}
			}
		} catch (SQLException eSQL) {
			setErrorMessage("发生意外：" + eSQL.getMessage());
			log.error("检查数据时异常", eSQL);
			return false;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("检查时异常", e);
			return false;
		} finally {
			ConnectionManager.close(null, objPstmt, objRs);
		}
		// Reached only when no name was taken and any required superior was found.
		TCBJ = 0;
		ZCSJ = System.currentTimeMillis();
		return true;
	}

	/**
	 * 由子类实现，当保存属性时生成删除语句，格式如下：DELETE FROM TABLE_PROP WHERE
	 * XXX_ID=? AND FIELD_NAME IN (....)
	 */
	@Override
	protected final String getSQLPropDelete() {
		// Ends with an open "IN (" list, so the caller must append the property-name placeholders
		// and the closing parenthesis; YHH is the first parameter, the names follow.
		return "DELETE FROM YHCSK WHERE YHH=? AND CSM IN (";
	}

	/**
	 * 由子类实现，当保存属性时生成新记录语句，格式如下： INSERT INTO TABLE_PROP(XXX_ID, CSM, CSZ)
	 * VALUES(?,?,?)
	 */
	@Override
	protected final String getSQLPropInsert() {
		// Parameters bind in the order YHH, CSM, CSZ.
		return "INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)";
	}

	/**
	 * 由子类实现，加载属性表，装载SQL句法，格式如下：SELECT FIELD_NAME, FIELD_DATA FROM
	 * TABLE_PROP WHERE XXX_ID=? ORDER BY FIELD_NAME
	 */
	@Override
	protected final String getSQLPropLoad() {
		// ORDER BY CSM returns properties sorted by name, with the same two columns the
		// text-property loader reads.
		return "SELECT CSM, CSZ FROM YHCSK WHERE YHH=? ORDER BY CSM";
	}

	/**
	 * 由子类实现，当保存属性时生成删除备注属性SQL语句，格式如下： DELETE FROM
	 * TABLE_PROP_TEXT WHERE XXX_ID=? AND FIELD_NAME IN (....)
	 */
	@Override
	protected final String getSQLPropTextDelete() {
		return "DELETE FROM YHCSWBK WHERE YHH=? AND CSM IN (";
	}

	/**
	 * 由子类实现，当保存属性时生成新记录备注属性SQL语句，格式如下： INSERT INTO
	 * TABLE_PROP_TEXT(XXX_ID, CSM, CSZ) VALUES(?,?,?)
	 */
	@Override
	protected final String getSQLPropTextInsert() {
		return "INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)";
	}

	/**
	 * 由子类实现，加载备注属性表，装载SQL句法，格式如下：SELECT FIELD_NAME, FIELD_DATA FROM
	 * TABLE_PROP WHERE XXX_ID=? ORDER BY FIELD_NAME
	 */
	@Override
	protected final String getSQLPropTextLoad() {
		return "SELECT CSM, CSZ FROM YHCSWBK WHERE YHH=? ORDER BY CSM";
	}

	/**
	 * 由子类实现，当保存属性时生成更新备注属性SQL语句，格式如下： UPDATE TABLE_PROP_TEXT SET
	 * CSZ=? WHERE XXX_ID=? AND FIELD_NAME=?
	 */
	@Override
	protected final String getSQLPropTextUpdate() {
		// Text properties have an update form in addition to delete and insert, binding the value
		// first, then YHH, then CSM.
		return "UPDATE YHCSWBK SET CSZ=? WHERE YHH=? AND CSM=?";
	}

	/**
	 * 由子类实现，插入其他相关数据，通过返回真，否则返回假
	 */
	@Override
	protected boolean insertOtherToDB(Connection objCon, long lID) throws SQLException {
		///// 写登录名
		PreparedStatement objPstmt = null;
		// Login rows are written with one prepared INSERT: YHH is bound once at parameter 2 and
		// each pass binds DLM[n] and YHMM[n], so the two lists must be of equal length. YMFWQ and
		// SJKFWQ get the literals in the SQL. Any failure sets the message and returns false.
		if (DLM.size() > 0) {
			try {
				objPstmt = objCon.prepareStatement("INSERT INTO YHSY(DLM,YHH,YHMM,YMFWQ,SJKFWQ) VALUES(?,?,?,1,1)");
				objPstmt.setLong(2, lID);
				for (int n = 0; n < DLM.size(); n++) {
					objPstmt.setString(1, (String) DLM.getString(n));
					objPstmt.setString(3, (String) YHMM.getString(n));
					objPstmt.executeUpdate();
				}
			} catch (SQLException eSQL) {
				setErrorMessage("发生意外：" + eSQL.getMessage());
				log.error("写登录名时异常", eSQL);
				return false;
			} catch (Exception e) {
				setErrorMessage("发生意外：" + e.getMessage());
				log.error("写登录名时异常", e);
				return false;
			} finally {
				// Closed in finally before objPstmt is reused for the relation insert.
				ConnectionManager.close(null, objPstmt, null);
			}
		}

		///// 写上级关系
		boolean bWithUp;
		// bWithUp is assigned inside the condition and reused below, so the relation row and the
		// cache walk follow the same rule: a non-empty relation name and a superior id above 0.
		if (bWithUp = (m_strNewDownName != null && m_strNewDownName.length() > 0 && m_lNewUpUserID > 0)) {
			try {
				// YHH takes the superior and XJYHH the new user, the same direction getUp and
				// getDownUserIDs read.
				objPstmt = objCon.prepareStatement("INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)");
				objPstmt.setLong(1, m_lNewUpUserID);
				objPstmt.setString(2, m_strNewDownName);
				objPstmt.setLong(3, lID);
				objPstmt.executeUpdate();
			} catch (SQLException eSQL) {
				setErrorMessage("发生意外：" + eSQL.getMessage());
				log.error("写上级关系时异常", eSQL);
				return false;
			} catch (Exception e) {
				setErrorMessage("发生意外：" + e.getMessage());
				log.error("写上级关系时异常", e);
				return false;
			} finally {
				ConnectionManager.close(null, objPstmt, null);
			}
		}

		///// 更新缓存的用户树结构
		UserMgr objMgr = (UserMgr) getMgr();
		User objUp;
		if (bWithUp) {
			// Walks from the direct superior upward with getUp, adding the new user under that
			// direct superior in each ancestor's cached tree. For a chain A above B above C with
			// new user D under C, C, B and A each receive addChild(C, D). The walk ends at a null
			// user or one without an object id.
			for (objUp = (User) objMgr.get(new Long(m_lNewUpUserID)); objUp != null
					&& objUp.getObjectId() != null; objUp = objUp.getUp(m_strNewDownName)) {
				((DbUser) objUp.getRealObject()).addDownUser(m_strNewDownName, m_lNewUpUserID, lID);
			}
		}
		return true;
	}

	/**
	 * 由子类实现，判断子对象是否有改变，返回真说明有改变并需要保存
	 */
	@Override
	protected final boolean isChangeOther() {
		// Only login-name state counts here; main-field setters flag m_isChange instead.
		return m_bDLMChange;
	}

	/**
	 * 由子类实现，从数据库中加载主数据
	 */
	@Override
	protected void loadMainFromDB(ResultSet objRs) throws SQLException {
		// Reads columns by name; time columns go through ConnectionProvider.getTimeLong so each
		// provider maps its own time type. XGSJ is not read, so getModTime reports only what
		// saveMainToDB last stored on this object.
		ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
		YHXM = objRs.getString("YHXM");
		BCDLSJ = objProvider.getTimeLong(objRs, "BCDLSJ");
		SCDLSJ = objProvider.getTimeLong(objRs, "SCDLSJ");
		BCDLDZ = objRs.getString("BCDLDZ");
		SCDLDZ = objRs.getString("SCDLDZ");
		TCBJ = objRs.getInt("TCBJ");
		ZT = objRs.getInt("ZT");
		YMFG = objRs.getInt("YMFG");
		ZCSJ = objProvider.getTimeLong(objRs, "ZCSJ");
		MYXS = objRs.getLong("MYXS");
	}

	/**
	 * 由子类实现，从数据库中加载其他数据
	 */
	@Override
	protected void loadOtherFromDB(Connection objCon, long lID) throws SQLException {
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			// Rebuilds both lists from YHSY and takes the first row's password as m_strPassword.
			// The query has no ORDER BY, so which name counts as first is left to the database.
			// Non-SQL errors are rethrown as SQLException with the same message.
			objPstmt = objCon.prepareStatement("SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?");
			objPstmt.setLong(1, lID);
			objRs = objPstmt.executeQuery();
			// Fresh lists replace whatever DLM and YHMM held, while DLMNew, DLMDeleted and
			// DLMModify are not touched here.
			DLM = new StringList();
			YHMM = new StringList();
			while (objRs.next()) {
				DLM.add(objRs.getString(1));
				YHMM.add(objRs.getString(2));
				// Only the first row sets m_strPassword, the hash later given to names added by
				// addLoginName.
				if (YHMM.size() == 1) {
					m_strPassword = YHMM.getString(0);
				}
			}
		} catch (SQLException sqle) {
			log.error("加载登录名数据库异常：", sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			throw sqle;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("加载登录名异常：", e);
			throw new SQLException(e.getMessage());
		} finally {
			ConnectionManager.close(null, objPstmt, objRs);
		}
		// Dropping the tree cache makes the next subordinate lookup rebuild from the reloaded
		// data.
		m_objDownTrees = null;
	}

	/**
	 * 由子类实现，重置所有相关子对象的更新状态
	 */
	@Override
	protected final void resetOtherStatus() {
		// Settles the pending state: names still in DLMNew but missing from DLM are added with
		// m_strPassword, then every pending list is emptied and the change flag cleared, so
		// nothing stays queued for the next save.
		UserMgr objUserMgr = (UserMgr) getMgr();
		m_bDLMChange = false;
		if (DLMNew != null) {
			for (int n = 0; n < DLMNew.size(); n++) {
				String strLoginName = (String) DLMNew.get(n);
				if (!DLM.contains(strLoginName, true)) {
					DLM.add(strLoginName);
					YHMM.add(m_strPassword);
				}
			}
			DLMNew.clear();
		}
		if (DLMDeleted != null) {
			DLMDeleted.clear();
		}
		if (DLMModify != null) {
			DLMModify.clear();
		}
	}

	/**
	 * 删除对象数据
	 */
	@Override
	public boolean delete() {
		// The inherited delete runs first and its failure ends the call. Then data, relations,
		// catalogs and messages are removed through their managers under the same operator and
		// transaction id. A failing step does not stop the later ones; its message is appended and
		// the result becomes false.
		if (!super.delete())
			return false;

		UserMgr objMgr = (UserMgr) getMgr();
		boolean bResult = true;
		// 删除该用户的数据
		DataMgr objDataMgr = objMgr.getProvider().getDataMgr(objMgr.getOperator(), objMgr.getTransactionID());
		if (!objDataMgr.deleteByUser(new Long(this.getID()))) {
			bResult = false;
			this.setErrorMessage(objDataMgr.getErrorMessage());
		} else {
			// Clearing the message after a successful data delete means later failures are
			// appended to an empty string rather than to older text.
			this.setErrorMessage("");
		}
		// 删除该用户的关系
		RelationMgr objRelaMgr = objMgr.getProvider().getRelationMgr(objMgr.getOperator(), objMgr.getTransactionID());
		if (!objRelaMgr.deleteByUser(this.getID())) {
			bResult = false;
			this.setErrorMessage(this.getErrorMessage() + objRelaMgr.getErrorMessage());
		}
		// 删除该用户的目录
		CatalogMgr objCatalogMgr = objMgr.getProvider().getCatalogMgr(objMgr.getOperator(), objMgr.getTransactionID());
		if (!objCatalogMgr.deleteByUser(new Long(this.getID()))) {
			bResult = false;
			this.setErrorMessage(this.getErrorMessage() + objCatalogMgr.getErrorMessage());
		}
		// 删除短信息表
		MessageMgr objMsgMgr = objMgr.getProvider().getMessageMgr(objMgr.getOperator(), objMgr.getTransactionID());
		if (!objMsgMgr.deleteByUser(getID())) {
			bResult = false;
			this.setErrorMessage(this.getErrorMessage() + objMsgMgr.getErrorMessage());
		}
		return bResult;
	}

	/**
	 * 由子类实现，删除其他相关数据，通过返回真，否则返回假
	 */
	@Override
	protected boolean deleteOtherFromDB(Connection objCon, long lID) throws SQLException {
		///// 删除相关数据
		PreparedStatement objPstmt = null;
		// Removes the user's YHSY rows, then records every superior and relation name from YHGXK
		// rows where the user is XJYHH before deleting those rows and the rows where the user is
		// YHH. The list has to be read first because the delete that follows removes the rows it
		// comes from. The collected pairs go to removeFromCacheUsersTree after the statements
		// finish.
		ResultSet objRs = null;
		StringList lstDownName = new StringList();
		LongList lstUpUserID = new LongList();

		DbUserMgr objMgr = (DbUserMgr) getMgr();
		DbUser objUser = (DbUser) objMgr.get(new Long(lID)).getRealObject();
		try {
			///// 删除用户数据
			objPstmt = objCon.prepareStatement("DELETE FROM YHSY WHERE YHH=?");
			objPstmt.setLong(1, lID);
			objPstmt.executeUpdate();
			objPstmt.close();
			objPstmt = objCon.prepareStatement("SELECT YHH,GXM FROM YHGXK WHERE XJYHH=?");
			objPstmt.setLong(1, lID);
			objRs = objPstmt.executeQuery();
			while (objRs.next()) {
				lstUpUserID.add(objRs.getLong(1));
				lstDownName.add(objRs.getString(2));
			}
			// Closes the query pair before objPstmt is reassigned, since the finally block only
			// sees the last statement.
			ConnectionManager.close(null, objPstmt, objRs);
			objPstmt = objCon.prepareStatement("DELETE FROM YHGXK WHERE XJYHH=?");
			objPstmt.setLong(1, lID);
			objPstmt.executeUpdate();
			objPstmt.close();
			objPstmt = objCon.prepareStatement("DELETE FROM YHGXK WHERE YHH=?");
			objPstmt.setLong(1, lID);
			objPstmt.executeUpdate();
			objPstmt.close();
			///// 删除根用户信息，失败时只记录日志，不引发异常。
			try {
				objPstmt = objCon.prepareStatement("DELETE FROM YHGXMK WHERE YHH=?");
				objPstmt.setLong(1, lID);
				objPstmt.executeUpdate();
			} catch (Exception eSQL) {
				log.error("删除根用户信息失败。" + eSQL.getMessage(), eSQL);
			}
		} catch (SQLException eSQL) {
			throw eSQL;
		} catch (Exception e) {
			log.error("删除其他数据异常。", e);
			throw new SQLException(e.getMessage());
		} finally {
			if (objPstmt != null)
				objPstmt.close();
		}
		// Runs after all statements, so the cache step follows only a delete that threw nothing.
		for (int n = 0; n < lstDownName.size(); n++)
			removeFromCacheUsersTree(lstDownName.getString(n), lstUpUserID.get(n));
		return true;
	}

	/**
	 * 保存主要数据
	 */
	@Override
	protected boolean saveMainToDB(PreparedStatement objPstmt, int nParNum) throws SQLException {
		// Binds eleven values starting at nParNum in the TABLE_FIELDS_MAIN order; with nParNum 2,
		// YHXM is parameter 2 and the modification time parameter 12. The same current time is
		// written to the statement and kept in XGSJ, so getModTime matches what was saved.
		long lNow = System.currentTimeMillis();
		ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
		objPstmt.setString(nParNum, YHXM);
		objProvider.setTimeLong(objPstmt, nParNum + 1, BCDLSJ);
		objProvider.setTimeLong(objPstmt, nParNum + 2, SCDLSJ);
		objPstmt.setString(nParNum + 3, BCDLDZ);
		objPstmt.setString(nParNum + 4, SCDLDZ);
		objPstmt.setInt(nParNum + 5, TCBJ);
		objPstmt.setInt(nParNum + 6, ZT);
		objPstmt.setInt(nParNum + 7, YMFG);
		objProvider.setTimeLong(objPstmt, nParNum + 8, ZCSJ);
		objPstmt.setLong(nParNum + 9, MYXS);
		objProvider.setTimeLong(objPstmt, nParNum + 10, lNow);
		XGSJ = lNow;
		return true;
	}

	/**
	 * 保存其他数据
	 */
	@Override
	protected final boolean saveOtherToDB(Connection objCon) throws SQLException {
		// Nothing pending in any of the three lists means no statement runs and the save counts as
		// done.
		if (!(DLMDeleted != null && !DLMDeleted.isEmpty()) && !(DLMNew != null && !DLMNew.isEmpty())
				&& !(DLMModify != null && !DLMModify.isEmpty())) {
			if (log != null) {
				log.debug("保存登录名没有改变");
			}
			return true;
		}
		PreparedStatement objPstmt = null;
		try {
			if (log.isDebugEnabled())
				log.debug("开始保存用户" + m_lID + "登录信息");
			// Deletions run first, then inserts, then password updates, each new statement
			// prepared after the previous one is closed.
			if (DLMDeleted != null && !DLMDeleted.isEmpty()) {
				String strData = "";
				objPstmt = objCon.prepareStatement("DELETE FROM YHSY WHERE YHH=? AND DLM=?");
				objPstmt.setLong(1, m_lID);
				for (int i = 0; i < DLMDeleted.size(); i++) {
					// Each queued name is deleted by exact DLM match together with YHH, so only
					// this user's row is affected.
					objPstmt.setString(2, (String) DLMDeleted.get(i));
					objPstmt.executeUpdate();
				}
			}
			if (DLMNew != null && !DLMNew.isEmpty()) {
				ConnectionManager.close(null, objPstmt, null);
				objPstmt = objCon.prepareStatement("INSERT INTO YHSY(DLM,YHH,YHMM,YMFWQ,SJKFWQ) VALUES(?,?,?,1,1)");
				objPstmt.setLong(2, m_lID);
				// Each new name takes the password from its first case-insensitive match in DLM,
				// or an empty string when none is found.
				for (int n = 0; n < DLMNew.size(); n++) {
					String strCurrent = (String) DLMNew.get(n);
					String strPasswordData = "";
					objPstmt.setString(1, strCurrent);
					for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
						if (strCurrent.equalsIgnoreCase(DLM.getString(nIndex))) {
							strPasswordData = (String) YHMM.getString(nIndex);
							break;
						}
					}
					objPstmt.setString(3, strPasswordData);
					objPstmt.executeUpdate();
					if (log != null)
						log.debug("添加" + (String) DLMNew.get(n) + "完成");
				}
			}
			if (DLMModify != null && !DLMModify.isEmpty()) {
				ConnectionManager.close(null, objPstmt, null);
				// Updates use an exact match against DLM and skip an index past the end of YHMM; a
				// name with no match is only logged at debug level.
				objPstmt = objCon.prepareStatement("UPDATE YHSY SET YHMM=? WHERE YHH=? AND DLM=?");
				objPstmt.setLong(2, m_lID);
				for (int n = 0; n < DLMModify.size(); n++) {
					String strCurrent = DLMModify.getString(n);
					int i = 0;
					for (; i < DLM.size(); i++) {
						if (!strCurrent.equals(DLM.get(i)) || i >= YHMM.size())
							continue;
						objPstmt.setString(1, (String) YHMM.getString(i));
						objPstmt.setString(3, strCurrent);
						objPstmt.executeUpdate();
						if (log != null)
							log.debug("修改" + strCurrent + "密码完成");
						break;
					}
					if (i >= DLM.size() && log != null) {
						log.debug("修改" + strCurrent + "密码时找不到对应的登录名数据");
					}
				}
			}
		} catch (SQLException eSQL) {
			setErrorMessage("发生意外：" + eSQL.getMessage());
			log.warn("删除登录名SQL错误:", eSQL);
			return false;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("更新登录名异常:", e);
			return false;
		} finally {
			ConnectionManager.close(null, objPstmt, null);
		}
		return true;
	}

	/**
	 * 由子类实现，更新最后修改时间
	 */
	@Override
	protected final boolean updateModifyTimeToDB(Connection objCon) throws SQLException {
		// A SQL error is logged and the method still returns true, so a missing XGSJ column does
		// not fail the caller's save.
		PreparedStatement objPstmt = null;
		try {
			objPstmt = objCon.prepareStatement("UPDATE YHXXK SET XGSJ = ? WHERE YHH=?");
			// The current time is bound through the provider's setTimeLong, the same way
			// saveMainToDB writes XGSJ.
			ConnectionManager.getConnectionProvider(getProviderName()).setTimeLong(objPstmt, 1, System.currentTimeMillis());
			objPstmt.setLong(2, m_lID);
			objPstmt.executeUpdate();
			return true;
		} catch (SQLException eSQL) {
			log.error("更新数据修改时间出错，请确认表YHXXK是否存在XGSJ字段。", eSQL);
		} finally {
			ConnectionManager.close(null, objPstmt, null);
		}
		return true;
	}

	/**
	 * Produces one tab-separated line: the eleven main values ending with XGSJ, then the current
	 * time, the extension data from getExtDataMsg and finally the id.
	 */
	private String getMainTableDataMsg() {
		StringBuffer sbufMsg = new StringBuffer();
		sbufMsg.append(YHXM).append('\t').append(BCDLSJ).append('\t').append(SCDLSJ).append('\t').append(BCDLDZ)
				.append('\t').append(SCDLDZ).append('\t').append(TCBJ).append('\t').append(ZT).append('\t').append(YMFG)
				.append('\t').append(ZCSJ).append('\t').append(MYXS).append('\t').append(XGSJ).append('\t')
				.append(System.currentTimeMillis())
				.append(getExtDataMsg("\t")).append('\t').append(m_lID);
		return sbufMsg.toString();
	}

	/**
	 * 自动生成密码，可选的方式有： 1：纯数字型 2：纯字母型 3：数字和字母混合
	 * 
	 * @param nType
	 *            类型 1-3
	 * @param length
	 *            密码长度
	 */
	public String makePassword(int nType, int length) {
		String pass = "";
		String numerics = "0123456789", characters = "abcdefghijklmnopqrstuvwxyz"; // 密码取值范围
		// SecureRandom picks each position independently, so every character in the chosen set is
		// equally likely.
		Random rand = new SecureRandom();
		switch (nType) {
			case 1: // 纯数字型 0-9
				// A length of 0 or less, or a type outside 1 to 3, returns "".
				for (int i = 0; i < length; i++) {
					int pos = rand.nextInt(10);
					pass += numerics.charAt(pos);
				}
				break;
			case 2: // 纯字母型 a-z
				for (int i = 0; i < length; i++) {
					int pos = rand.nextInt(26);
					pass += characters.charAt(pos);
				}
				break;
			// The mixed set is letters followed by digits, 36 characters long: an index of 0 gives
			// "a", 25 gives "z", 26 gives "0" and 35 gives "9".
			case 3: // 数字和字母混合 0-9 a-z
				for (int i = 0; i < length; i++) {
					int pos = rand.nextInt(36);
					pass += (characters + numerics).charAt(pos);
				}
				break;
		}

		return pass;
	}

	/**
	 * Returns the login names, so it yields null with an error message when the user is not
	 * loaded.
	 */
	public String[] getKeys() {
		return (getLoginName());

	}

	@Override
	public final long getGenTime() {
		return ZCSJ;
	}

	@Override
	public final long getModTime() {
		return XGSJ;
	}

	public String getSid() {
		// Logs the call as a program error and returns null.
		log.error("程序错误，不应该调用DbUser的getSID()。");
		return null;
	}

	/**
	 * 获取所有登录名
	 * 
	 * @return 返回登陆名称 数组
	 */
	public String[] getLoginName() {
		// Guarded by m_isLoad; callers such as checkPassword iterate the returned array directly.
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		return DLM.toStringArray();
	}

	/**
	 * Validates, then takes the first matching case: a name queued for deletion is taken off that
	 * queue and put back into DLM without setting the change flag; an exact match already in DLM
	 * succeeds at once; a name held by another user fails. Otherwise the name is queued in DLMNew,
	 * added to DLM with the current password hash and the change flag is set.
	 */
	public boolean addLoginName(String strLoginName) {
		if (strLoginName == null || strLoginName.length() <= 0) {
			setErrorMessage("登录名不能为空。");
			return false;
		}
		String strNewLoginName = strLoginName.trim();
		if (strNewLoginName.length() <= 0) {
			setErrorMessage("登录名不能为空白字符。");
			return false;
		}
		if (DLM == null)
			DLM = new StringList();
		if (YHMM == null)
			YHMM = new StringList();
		if (DLMDeleted != null && DLMDeleted.contains(strNewLoginName)) {
			DLMDeleted.remove(strNewLoginName);
			if (!DLM.contains(strNewLoginName, true)) {
				DLM.add(strNewLoginName);
				YHMM.add(m_strPassword);
			}
			return true;
		}
		// 已经属于该用户的登录名直接返回成功
		for (int n = 0; n < DLM.size(); n++) {
			if (strLoginName.equals(DLM.get(n)))
				return true;
		}
		UserMgr oUserMgr = (UserMgr) getMgr();
		// The manager lookup by name is what detects a name owned by another user before anything
		// is saved.
		User objUser = oUserMgr.getUser(strNewLoginName);
		if (objUser != null && objUser.getObjectId() != getObjectId()) {
			setErrorMessage("登录名“" + strNewLoginName + "”已被占有。");
			return false;
		}
		if (DLMNew == null)
			DLMNew = new LinkedList();
		// DLMNew avoids duplicates with contains, so calling this twice queues the name once.
		if (!DLMNew.contains(strNewLoginName))
			DLMNew.add(strNewLoginName);
		if (!DLM.contains(strNewLoginName, true)) {
			DLM.add(strNewLoginName);
			YHMM.add(m_strPassword);
		}
		m_bDLMChange = true;
		return true;
	}

	/**
	 * A name still waiting in DLMNew was never written, so it is simply removed from DLMNew, DLM
	 * and YHMM. Otherwise it is queued in DLMDeleted, removed from both lists at the same index
	 * and the change flag is set.
	 */
	public boolean deleteLoginName(int nIndex) {
		if (nIndex < 0 || nIndex >= DLM.size())
			return false;
		if (DLM == null)
			DLM = new StringList();
		if (YHMM == null)
			YHMM = new StringList();
		if (DLMNew != null && DLMNew.contains(DLM.get(nIndex))) {
			DLMNew.remove(DLM.get(nIndex));
			// 删除登录名并立即返回。
			DLM.remove(nIndex);
			YHMM.remove(nIndex);
			return true;
		}
		if (DLMDeleted == null)
			DLMDeleted = new LinkedList();
		if (!DLMDeleted.contains(DLM.get(nIndex)))
			DLMDeleted.add(DLM.get(nIndex));
		UserMgr oUserMgr = null;
		if (DLM.remove(nIndex) != null) {
		}
		YHMM.remove(nIndex);
		m_bDLMChange = true;
		return true;
	}

	/**
	 * Ownership is checked with an exact match; the name is then dropped from DLMModify. A name
	 * pending insert is removed locally only. Otherwise it is queued for deletion once and the
	 * first case-insensitive match is removed from DLM and YHMM together, keeping their indexes
	 * aligned.
	 */
	public boolean deleteLoginName(String strLoginName) {
		if (strLoginName == null || strLoginName.length() == 0)
			return false;
		if (DLM == null)
			DLM = new StringList();
		if (YHMM == null)
			YHMM = new StringList();
		int n = 0;
		for (; n < DLM.size(); n++) {
			if (strLoginName.equals(DLM.get(n)))
				break;
		}
		if (n >= DLM.size()) {
			setErrorMessage("登录名不属于用户。");
			return false;
		}
		if (DLMModify != null && DLMModify.contains(strLoginName, true))
			DLMModify.remove(strLoginName);
		if (DLMNew != null && DLMNew.contains(strLoginName)) {
			DLMNew.remove(strLoginName);
			// 删除登录名并立即返回。
			for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
				if (strLoginName.equalsIgnoreCase(DLM.getString(nIndex))) {
					DLM.remove(nIndex);
					YHMM.remove(nIndex);
					break;
				}
			}
			return true;
		}
		if (DLMDeleted == null)
			DLMDeleted = new LinkedList();
		// m_bDLMChange is set when the name is newly queued and again when it leaves DLM.
		if (!DLMDeleted.contains(strLoginName)) {
			DLMDeleted.add(strLoginName);
			m_bDLMChange = true;
		}
		int nIndex = 0;
		while (nIndex < DLM.size()) {
			if (strLoginName.equalsIgnoreCase(DLM.getString(nIndex))) {
				if (DLM.remove(nIndex) != null) {
					UserMgr oUserMgr = (UserMgr) getMgr();
					m_bDLMChange = true;
				}
				YHMM.remove(nIndex);
				break;
			}
			nIndex++;
		}
		return true;
	}

	public String[] getRealms() {
		// Throws ModelException with ERR_NOT_IMPL for every call.
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
	}

	public String getName() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		return YHXM;
	}

	/**
	 * Trims first so a name of only spaces is rejected; a valid name marks the main record changed
	 * through m_isChange.
	 */
	public boolean setName(String name) {
		if (name == null) {
			setErrorMessage("用户姓名不能为空。");
			return false;
		}
		String strName = name.trim();
		if (strName == null || strName.length() == 0) {
			setErrorMessage("用户姓名不能为空白字符。");
			return false;
		}
		YHXM = strName;
		m_isChange = true;
		return true;
	}

	public long getLoginTime() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return BCDLSJ;
	}

	public String getLoginTimeStr() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		// formatDate is inherited; Date reads the stored value as epoch milliseconds.
		return formatDate(new Date(BCDLSJ));
	}

	public String getLoginTimeStr(String strFormat) {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		// A new SimpleDateFormat is created on each call using the locale from Globals.
		SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
		return objFormatter.format(new Date(BCDLSJ));
	}

	/**
	 * Shifts the current login time into the previous one unless lTime equals SCDLSJ: with SCDLSJ
	 * 100 and BCDLSJ 200, setLoginTime(300) leaves SCDLSJ 200 and BCDLSJ 300. m_isChange is not
	 * set here.
	 */
	public void setLoginTime(long lTime) {
		if (lTime != SCDLSJ) {
			SCDLSJ = BCDLSJ;
			BCDLSJ = lTime;
		}
	}

	public long getLastTime() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return SCDLSJ;
	}

	public String getLastTimeStr() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		return formatDate(new Date(SCDLSJ));
	}

	public String getLastTimeStr(String strFormat) {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
		return objFormatter.format(new Date(SCDLSJ));
	}

	public String getLoginIP() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		return BCDLDZ;
	}

	/**
	 * Replaces only BCDLDZ; SCDLDZ keeps its loaded value and m_isChange is not set.
	 */
	public void setLoginIP(String strIP) {
		BCDLDZ = strIP;
	}

	public String getLastIP() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		return SCDLDZ;
	}

	public int getLogout() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return TCBJ;
	}

	public void setLogout(boolean bLogout) {
		// Stored as 1 or 0; checkData also resets it to 0 when a new user is created.
		TCBJ = bLogout ? 1 : 0;
	}

	public int getStatus() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return ZT;
	}

	/**
	 * Any value is accepted; the change is flagged through m_isChange.
	 */
	public boolean setStatus(int status) {
		ZT = status;
		m_isChange = true;
		return true;
	}

	public int getStyle() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return YMFG;
	}

	public boolean setStyle(int style) {
		YMFG = style;
		m_isChange = true;
		return true;
	}

	public long getRegTime() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return ZCSJ;
	}

	public String getRegTimeStr() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		return formatDate(new Date(ZCSJ));
	}

	public String getRegTimeStr(String strFormat) {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return null;
		}
		SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
		return objFormatter.format(new Date(ZCSJ));
	}

	public boolean setRegTime(long lNewTime) {
		ZCSJ = lNewTime;
		m_isChange = true;
		return true;
	}

	public long getRange() {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return -1;
		}
		return MYXS;
	}

	public boolean setRange(long range) {
		MYXS = range;
		m_isChange = true;
		return true;
	}

	/**
	 * Returns the first password entry, or an empty string when YHMM is null or empty, so it does
	 * not return null.
	 */
	public String getPasswordData() {
		if (YHMM == null || YHMM.size() == 0)
			return "";
		return YHMM.getString(0);
	}

	/**
	 * Matches the login name case-insensitively and returns that index of YHMM, or an empty string
	 * when the name is missing or has no password at that index.
	 */
	public String getPasswordData(String strLoginName) {
		if (strLoginName == null || strLoginName.length() == 0)
			return "";
		for (int n = 0; n < DLM.size(); n++) {
			if (strLoginName.equalsIgnoreCase(DLM.getString(n)) && YHMM.size() > n) {
				return (String) YHMM.getString(n);
			}
		}
		return "";
	}

	/**
	 * Hashes the new password, stores it as entry 0 and as m_strPassword, and fills only empty
	 * entries with it; for YHMM [h1, "", h3] the result is [new, new, h3]. The rows are written at
	 * once through saveYHMMtoDb rather than through the queued login changes.
	 */
	public boolean setPassword(String strPassword) {
		String strPasswordData = StringUtils.hash(strPassword);
		if (YHMM == null || YHMM.size() <= 0) {
			setErrorMessage("未设置登录名。");
			return false;
		}
		m_strPassword = strPasswordData;
		YHMM.set(0, strPasswordData);
		for (int n = 1; n < YHMM.size(); n++) {
			if (YHMM.getString(n).length() == 0)
				YHMM.set(n, strPasswordData);
		}
		return saveYHMMtoDb();
	}

	/**
	 * With at most one login name this falls back to the whole-user setPassword. Otherwise the
	 * first case-insensitive match gets the new hash and is queued in DLMModify unless it is still
	 * pending insert, since that insert already reads its password from YHMM. The database changes
	 * only when saveOtherToDB runs; an unknown name returns false.
	 */
	public boolean setPassword(String strLoginName, String strPassword) {
		if (strLoginName == null || strLoginName.length() == 0) {
			setErrorMessage("登录名不能为空。");
			return false;
		}
		if (DLM.size() <= 1)
			return setPassword(strPassword);
		for (int n = 0; n < DLM.size(); n++) {
			String strCurrent = (String) DLM.getString(n);
			if (strLoginName.equalsIgnoreCase(strCurrent)) {
				if (n < YHMM.size()) {
					YHMM.set(n, StringUtils.hash(strPassword));
				} else {
					YHMM.add(StringUtils.hash(strPassword));
				}
				// 修改密码触发同步的登录名中忽略新增的
				if (DLMModify == null)
					DLMModify = new StringList();
				if ((DLMNew == null || !DLMNew.contains(strCurrent)) && !DLMModify.contains(strCurrent))
					DLMModify.add(strCurrent);
				m_bDLMChange = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Same flow as setPassword(String) but takes data already hashed, as copy passes it.
	 */
	public boolean setPasswordData(String strPasswordData) {
		if (YHMM == null || YHMM.size() <= 0) {
			setErrorMessage("未设置登录名。");
			return false;
		}
		m_strPassword = strPasswordData;
		YHMM.set(0, strPasswordData);
		for (int n = 1; n < YHMM.size(); n++) {
			if (YHMM.getString(n).length() == 0)
				YHMM.set(n, strPasswordData);
		}
		return saveYHMMtoDb();

	}

	/**
	 * Per-name version of setPasswordData, with the same queueing through DLMModify as
	 * setPassword(String, String).
	 */
	public boolean setPasswordData(String strLoginName, String strPasswordData) {
		if (strLoginName == null || strLoginName.length() == 0) {
			setErrorMessage("登录名不能为空。");
			return false;
		}
		if (DLM.size() <= 1)
			return setPasswordData(strPasswordData);
		for (int n = 0; n < DLM.size(); n++) {
			String strCurrent = (String) DLM.getString(n);
			if (strLoginName.equalsIgnoreCase(strCurrent)) {
				if (n < YHMM.size()) {
					YHMM.set(n, strPasswordData);
				} else {
					YHMM.add(strPasswordData);
				}
				// 修改密码触发同步的登录名中忽略新增的
				if (DLMModify == null)
					DLMModify = new StringList();
				if ((DLMNew == null || !DLMNew.contains(strCurrent)) && !DLMModify.contains(strCurrent))
					DLMModify.add(strCurrent);
				m_bDLMChange = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the hash with entry 0; on a mismatch after more than ten seconds since construction
	 * it reloads and compares again. If that still fails, each login name's own entry is tried.
	 * With DLM [a, b], YHMM [h1, h2] and input hashing to h2, the first comparison fails and the
	 * loop returns true at b.
	 */
	public boolean checkPassword(String strPassword) {
		String strPasswordData = getPasswordData();
		if (strPasswordData == null)
			return false;
		String strEncryptData = StringUtils.hash(strPassword);
		boolean bResult = strPasswordData.equals(strEncryptData);
		if (!bResult && (System.currentTimeMillis() - m_lLoadTime) > 10000L) {
			reload();
			bResult = getPasswordData().equals(strEncryptData);
		}
		// 当主登录名密码不一致时，其他登录名应该允许登录
		if (!bResult) {
			String[] arrayLoginName = getLoginName();
			for (int n = 0; n < arrayLoginName.length; n++) {
				if (getPasswordData(arrayLoginName[n]).equals(strEncryptData))
					return true;
			}
		}
		return bResult;
	}

	/**
	 * Checks only the named login's entry, with the same delayed reload, and does not fall back to
	 * other names.
	 */
	public boolean checkPassword(String strLoginName, String strPassword) {
		String strPasswordData = getPasswordData(strLoginName);
		if (strPasswordData == null)
			return false;
		String strEncryptData = StringUtils.hash(strPassword);
		boolean bResult = strPasswordData.equals(strEncryptData);
		if (!bResult && (System.currentTimeMillis() - m_lLoadTime) > 10000L) {
			reload();
			bResult = getPasswordData(strLoginName).equals(strEncryptData);
		}
		return bResult;
	}

	/**
	 * These login and logout methods only log a program error and return null or false.
	 */
	public String login(String realm, String loginName, String password, String loginIP) {
		log.error("程序实现错误！不应该使用DbUser登录。");
		return null;
	}

	public boolean login(String realm, String loginName, String strPassword, LoginInfo loginInfo, int nLimit,
			List<LoginInfo> arrLogoutInfo) {
		log.error("程序实现错误！不应该使用DbUser登录。");
		return false;
	}

	public boolean logout() {
		log.error("程序实现错误！不应该使用DbUser退出登录。");
		return false;
	}

	/**
	 * m_upUsers maps a relation name to the direct superior User and is filled by getUp and setUp.
	 * m_objDownTrees maps a relation name to a LongTree rooted at this user; loadDownTreeFromDb
	 * fills it and loadOtherFromDB drops it.
	 */
	private Hashtable m_upUsers;
	private Hashtable m_objDownTrees;

	/**
	 * Trims and upper-cases the name so it matches the key findDown and findDownTree use, loads
	 * the tree on a miss and reports true when the tree gives the id a depth of 0 or more.
	 */
	public boolean isDown(String strDownName, Object userId) {
		long lUserID = Util.toLong(userId, -1);
		if (lUserID <= 0) {
			setErrorMessage("用户号不合法。");
			return false;
		}
		if (strDownName == null || strDownName.length() == 0) {
			setErrorMessage("下级统计名不能为空。");
			return false;
		}
		strDownName = strDownName.trim().toUpperCase();
		if (strDownName.length() == 0) {
			setErrorMessage("下级统计名不能为空字符。");
			return false;
		}
		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(strDownName)) {
				if (!loadDownTreeFromDb(strDownName)) {
					setErrorMessage("装载下级信息失败。");
					return false;
				}
			}
		} else {
			if (!loadDownTreeFromDb(strDownName)) {
				setErrorMessage("装载下级信息失败。");
				return false;
			}
		}
		// The cast relies on loadDownTreeFromDb having stored the tree under exactly this key.
		LongTree objTree = (LongTree) m_objDownTrees.get(strDownName);
		if (objTree.getDepth(lUserID) < 0)
			return false;
		return true;
	}

	/**
	 * Delegates to the two-argument form when no depth slot is given. Otherwise it looks the tree
	 * up by downName exactly as passed, without the trim and upper-casing the other lookups apply,
	 * and writes the found depth to depth[0].
	 */
	public boolean isDown(String downName, Object userId, int[] depth) {
		long id = Util.toLong(userId, -1);
		if (depth == null || depth.length < 1)
			return isDown(downName, Long.valueOf(id));
		if (id <= 0) {
			setErrorMessage("用户号不合法。");
			return false;
		}
		if (downName == null || downName.length() == 0) {
			setErrorMessage("下级统计名不能为空。");
			return false;
		}
		String name = downName.trim();
		if (name.equals("")) {
			setErrorMessage("下级统计名不能为空字符。");
			return false;
		}
		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(downName)) {
				if (!loadDownTreeFromDb(downName)) {
					setErrorMessage("装载下级信息失败。");
					return false;
				}
			}
		} else {
			if (!loadDownTreeFromDb(downName)) {
				setErrorMessage("装载下级信息失败。");
				return false;
			}
		}
		LongTree tree = (LongTree) m_objDownTrees.get(downName);
		int idepth = tree.getDepth(id);
		if (idepth < 0)
			return false;
		depth[0] = idepth;
		return true;
	}

	public long[] findDown(String strDownName) {
		if (strDownName == null) {
			setErrorMessage("下级统计名不能为空。");
			return null;
		}
		strDownName = strDownName.trim().toUpperCase();
		if (strDownName.length() == 0) {
			setErrorMessage("下级统计名不能为空字符。");
			return null;
		}
		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(strDownName)) {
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
	 * depths[i] holds the depth of arrayDownIDs[i], so the two arrays are read together by index;
	 * arrayDepth[0] receives them only when the caller passes a slot.
	 */
	public long[] findDown(String strDownName, int[][] arrayDepth) {
		LongTree objTree = findDownTree(strDownName);
		if (objTree == null)
			return null;
		long[] arrayDownIDs = objTree.getAllChild();
		if (arrayDepth != null && arrayDepth.length > 0) {
			int[] depths = new int[arrayDownIDs.length];
			for (int i = 0; i < arrayDownIDs.length; i++)
				depths[i] = objTree.getDepth(arrayDownIDs[i]);
			arrayDepth[0] = depths;
		}
		return arrayDownIDs;
	}

	public long[] findDown(String strDownName, int nLevel) {
		return findDown(strDownName, nLevel, (int[][]) null);
	}

	/**
	 * An nLevel of 0 or less keeps every id; otherwise only ids whose getDepth is at most nLevel
	 * stay. For depths 1, 2 and 3 and nLevel 2, the first two ids are returned. The depth array,
	 * when requested, is built for the kept ids in the same order.
	 */
	public long[] findDown(String strDownName, int nLevel, int[][] arrayDepth) {
		LongTree objTree = findDownTree(strDownName);
		if (objTree == null) {
			if (!loadDownTreeFromDb(strDownName))
				return null;
			objTree = findDownTree(strDownName);
			if (objTree == null)
				return null;
		}
		long[] arrayDownIDs = objTree.getAllChild();
		LongList lstIDs = new LongList(arrayDownIDs.length);
		for (int i = 0; i < arrayDownIDs.length; i++) {
			if (nLevel <= 0 || objTree.getDepth(arrayDownIDs[i]) <= nLevel)
				lstIDs.add(arrayDownIDs[i]);
		}
		if (arrayDepth != null && arrayDepth.length > 0) {
			int size = lstIDs.size();
			int[] depths = new int[size];
			for (int n = 0; n < size; n++)
				depths[n] = objTree.getDepth(lstIDs.getLong(n));
			arrayDepth[0] = depths;
		}
		return lstIDs.toLongArray();
	}

	/**
	 * Each id is resolved through the user manager, so an id the manager cannot return leaves a
	 * null slot in the result.
	 */
	public User[] findDownUsers(String strDownName) {
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		for (int i = 0; i < arrayDownIDs.length; i++)
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
		return (arrayDownUsers);
	}

	public User[] findDownUsers(String strDownName, int[][] arrayDepth) {
		long[] arrayDownIDs = findDown(strDownName, arrayDepth);
		if (arrayDownIDs == null)
			return null;
		User[] downUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		for (int i = 0; i < arrayDownIDs.length; i++)
			downUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
		return downUsers;
	}

	public User[] findDownUsers(String strDownName, int nLevel) {
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		for (int i = 0; i < arrayDownIDs.length; i++)
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
		return arrayDownUsers;
	}

	/**
	 * Sorting is applied only for a non-empty strSort; UserComparator decides the key and
	 * bSortDESC the direction.
	 */
	public User[] findDownUsers(String strDownName, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		for (int i = 0; i < arrayDownIDs.length; i++)
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
		if (strSort != null && strSort.length() > 0)
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		return arrayDownUsers;
	}

	public User[] findDownUsers(String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName, arrayDepth);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		for (int i = 0; i < arrayDownIDs.length; i++)
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
		if (strSort != null && strSort.length() > 0)
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		// Sorting moves users away from the positions findDown gave their depths, so alignDepths
		// rebuilds arrayDepth[0] in the sorted order.
		alignDepths(strDownName, arrayDownUsers, arrayDepth);
		return arrayDownUsers;
	}

	/**
	 * Recomputes one depth per user from the cached tree, using -1 for a null user or when no tree
	 * is available.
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

	public User[] findDownUsers(String strDownName, int nLevel, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		for (int i = 0; i < arrayDownIDs.length; i++)
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
		if (strSort != null && strSort.length() > 0)
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		return arrayDownUsers;
	}

	public User[] findDownUsers(int nStatus, String strDownName, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		// Two passes: the first counts users that are null or have another status, the second
		// copies the matching ones into an array of the exact size. With five ids of which two do
		// not match, a three-element array is returned, sorted afterwards when strSort is given.
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) {
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null || arrayDownUsers[i].getStatus() != nStatus)
				nNot++;
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null && arrayDownUsers[i].getStatus() == nStatus) {
					downUsersTmp[j] = arrayDownUsers[i];
					j++;
				}
			}
			if (strSort != null && strSort.length() > 0)
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0)
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		return arrayDownUsers;
	}

	public User[] findDownUsers(int nStatus, String strDownName, int[][] arrayDepth, String strSort,
			boolean bSortDESC) {
		// nLevel 0 means no depth limit in the level-aware findDown.
		return findDownUsers(nStatus, strDownName, 0, arrayDepth, strSort, bSortDESC);
	}

	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, int[][] arrayDepth, String strSort,
			boolean bSortDESC) {
		// The depths findDown writes match the unfiltered ids; after filtering and sorting,
		// alignDepths replaces them so arrayDepth[0] lines up with the returned users.
		long[] arrayDownIDs = findDown(strDownName, nLevel, arrayDepth);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) {
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null || arrayDownUsers[i].getStatus() != nStatus)
				nNot++;
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null && arrayDownUsers[i].getStatus() == nStatus) {
					downUsersTmp[j] = arrayDownUsers[i];
					j++;
				}
			}
			if (strSort != null && strSort.length() > 0)
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			alignDepths(strDownName, downUsersTmp, arrayDepth);
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0)
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		alignDepths(strDownName, arrayDownUsers, arrayDepth);
		return arrayDownUsers;
	}

	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null)
			return null;
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = (UserMgr) getMgr();
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) {
			arrayDownUsers[i] = (User) objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null || arrayDownUsers[i].getStatus() != nStatus)
				nNot++;
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null && arrayDownUsers[i].getStatus() == nStatus) {
					downUsersTmp[j] = arrayDownUsers[i];
					j++;
				}
			}
			if (strSort != null && strSort.length() > 0)
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0)
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		return arrayDownUsers;
	}

	/**
	 * Normalizes the name, creates the cache on first use and loads the tree from the database
	 * when it is not cached; null means the name was empty or loading failed.
	 */
	public LongTree findDownTree(String strDownName) {
		if (strDownName == null) {
			setErrorMessage("下级统计名不能为空。");
			return null;
		}
		strDownName = strDownName.trim().toUpperCase();
		if (strDownName.length() == 0) {
			setErrorMessage("下级统计名不能为空字符。");
			return null;
		}
		if (m_objDownTrees == null) {
			if (!loadDownTreeFromDb(strDownName))
				return null;
		}

		LongTree objResult = (LongTree) m_objDownTrees.get(strDownName);
		if (objResult == null) {
			if (!loadDownTreeFromDb(strDownName))
				return null;
			objResult = (LongTree) m_objDownTrees.get(strDownName);
		}
		return objResult;
	}

	public int getSize() {
		int nSize = 1;
		return nSize;
	}

	/**
	 * Statement texts used by the private loaders below: LOAD_YHH finds a user id by exact login
	 * name, LOAD_YHGX lists direct subordinates under one relation name, LOAD_UP_USERID finds the
	 * direct superior and LOAD_YHGX_INFO fetches every row for one superior, relation and
	 * subordinate.
	 */
	private static final String LOAD_YHH = "SELECT YHH,YHMM FROM YHSY WHERE DLM=?";
	private static final String LOAD_DLM = "SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?";
	private static final String LOAD_YHXX = "SELECT YHXM, BCDLSJ, SCDLSJ, BCDLDZ, SCDLDZ, TCBJ, ZT,YMFG, ZCSJ, MYXS FROM YHXXK WHERE YHH=?";
	private static final String LOAD_YHCS = "SELECT CSM, CSZ FROM YHCSK WHERE YHH=? ORDER BY CSM";
	private static final String LOAD_YHCSWB = "SELECT CSM, CSZ FROM YHCSWBK WHERE YHH=? ORDER BY CSM";
	private static final String LOAD_MAX_YHH = "SELECT MAX(YHH) FROM YHXXK";
	private static final String LOAD_YHGX = "SELECT XJYHH FROM YHGXK WHERE YHH=? AND GXM=?";
	private static final String LOAD_YHGX_BY_YHH_1 = "SELECT DISTINCT YHH FROM YHGXK WHERE GXM=? AND YHH IN (";
	private static final String LOAD_ALL_YHGX_BY_YHH = "SELECT GXM,YHH FROM YHGXK WHERE XJYHH=?";
	private static final String LOAD_UP_USERID = "SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?";
	private static final String DELETE_YHCSK = "DELETE FROM YHCSK WHERE YHH=?";
	private static final String DELETE_YHCSWBK = "DELETE FROM YHCSWBK WHERE YHH=?";
	private static final String DELETE_YHCSWB = "DELETE FROM YHCSWBK WHERE YHH=? AND CSM IN (";
	private static final String DELETE_YHXXK = "DELETE FROM YHXXK WHERE YHH=?";
	private static final String DELETE_YHSYK = "DELETE FROM YHSY WHERE YHH=?";
	private static final String DELETE_YHGXK_DOWN = "DELETE FROM YHGXK WHERE XJYHH=?";
	private static final String DELETE_YHGXK_DOWN_SPECIAL = "DELETE FROM YHGXK WHERE XJYHH=? AND YHH=? AND GXM=?";
	private static final String DELETE_YHGXK_UP = "DELETE FROM YHGXK WHERE YHH=?";
	private static final String DELETE_YHGXMK = "DELETE FROM YHGXMK WHERE YHH=?";
	private static final String LOAD_YHGXK_DOWN = "SELECT YHH,GXM FROM YHGXK WHERE XJYHH=?";
	private static final String LOAD_YHGX_UPUSER = "SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?";
	private static final String LOAD_YHGX_UP = "SELECT DISTINCT YHH FROM YHGXK WHERE GXM=? AND XJYHH=?";
	private static final String LOAD_HYZK_YHH = "SELECT HYZH,HYZM FROM HYZK WHERE YHH=?";
	private static final String INSERT_DLM = "INSERT INTO YHSY(DLM,YHH,YHMM,YMFWQ,SJKFWQ) VALUES(?,?,?,1,1)";
	private static final String MODIFY_DLM_YHMM = "UPDATE YHSY SET YHMM=? WHERE YHH=? AND DLM=?";
	private static final String INSERT_YHXX_BEGIN = "INSERT INTO YHXXK(YHH,YHXM,BCDLSJ,SCDLSJ,BCDLDZ,SCDLDZ,TCBJ,ZT,YMFG,ZCSJ,MYXS";
	private static final String INSERT_YHXX_END = ") VALUES(?,?,?,?,?,?,?,?,?,?,?";
	private static final String INSERT_YHCS = "INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)";
	private static final String INSERT_YHCSWB = "INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)";
	private static final String UPDATE_YHCSWB = "UPDATE YHCSWBK SET CSZ=? WHERE YHH=? AND CSM=?";
	private static final String DELETE_YHCS = "DELETE FROM YHCSK WHERE YHH=? AND CSM IN (";
	private static final String SAVE_XGSJ = "UPDATE YHXXK SET XGSJ = ? WHERE YHH=?";
	private static final String SAVE_YHXX = "UPDATE YHXXK SET YHXM=?,ZT=?,YMFG=?,ZCSJ=?,MYXS=? WHERE YHH=?";
	private static final String SAVE_YHXX_BEGIN = "UPDATE YHXXK SET YHXM=?,ZT=?,YMFG=?,ZCSJ=?,MYXS=?,XGSJ=?";
	private static final String SAVE_YHXX_END = " WHERE YHH=?";
	private static final String SAVE_YHMM = "UPDATE YHSY SET YHMM=? WHERE YHH=? AND DLM=?";
	private static final String INSERT_YHGX = "INSERT INTO YHGXK(YHH,GXM,XJYHH) VALUES(?,?,?)";
	private static final String DELETE_DLM = "DELETE FROM YHSY WHERE YHH=? AND DLM=?";
	private static final String LOAD_YHGX_INFO = "SELECT * FROM YHGXK WHERE YHH=? AND GXM=? AND XJYHH=?";
	private static final String DELETE_YHGX_INFO = "DELETE FROM YHGXK WHERE GXH IN (";
	private static final String LOAD_HYZ = "SELECT HYZH,HYZM FROM HYZK WHERE YHH=?";
	private static final int DOWNTREE_SIZE = 10000;

	/**
	 * Uses its own connection, closed in finally. A match stores the YHH in m_lID as a side effect
	 * and returns it; no match or any error returns -1 with an error message.
	 */
	private long loadYHHFromDb(String strLoginName) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(LOAD_YHH);
			pstmt.setString(1, strLoginName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				m_lID = rs.getLong(1);
				try {
					rs.close();
				} catch (Exception e) {
				}
				return m_lID;
			} else {
				setErrorMessage("无此用户。");
				try {
					rs.close();
				} catch (Exception e) {
				}
				return -1;
			}
		} catch (SQLException sqle) {
			log.error("数据库异常：", sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return -1;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("装载用户号关闭数据库异常", e);
			return -1;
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
	}

	/**
	 * Writes every YHMM entry to the YHSY row for the DLM name at the same index, using its own
	 * connection. It is synchronized on this user, so concurrent password changes on the same
	 * object write one after another.
	 */
	private synchronized boolean saveYHMMtoDb() {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(SAVE_YHMM);
			for (int nIndex = 0; nIndex < YHMM.size(); nIndex++) {
				pstmt.setString(1, (String) YHMM.getString(nIndex));
				pstmt.setLong(2, m_lID);
				pstmt.setString(3, (String) DLM.getString(nIndex));
				pstmt.executeUpdate();
			}
		} catch (SQLException sqle) {
			log.error("保存用户密码数据库异常：" + sqle.getMessage(), sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return false;
		} catch (Exception e) {
			log.error("保存用户密码异常：" + e.getMessage(), e);
			setErrorMessage("发生意外：" + e.getMessage());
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
	 * Requires a loaded user. Any cached tree for the name is dropped, then a LongTree rooted at
	 * this user is built from the direct subordinates, each expanded recursively by addDownTree;
	 * an error in one branch is logged and the rest continue. A user with no subordinates gets a
	 * tree holding only itself, so the name still counts as loaded.
	 */
	private synchronized boolean loadDownTreeFromDb(String strDownName) {
		if (!m_isLoad) {
			setErrorMessage("用户信息未装载。");
			return false;
		}
		// A null name returns true without storing a tree.
		if (strDownName == null)
			return true;
		if (m_objDownTrees == null)
			m_objDownTrees = new Hashtable();
		if (m_objDownTrees.containsKey(strDownName))
			m_objDownTrees.remove(strDownName);
		long[] downIDs = getDownUserIDs(m_lID, strDownName);
		if (downIDs != null && downIDs.length > 0) {
			LongTree objDownTree = new LongTree(m_lID, downIDs.length + 2);
			for (int i = 0; i < downIDs.length; i++) {
				try {
					addDownTree(objDownTree, downIDs[i], m_lID, strDownName);
				} catch (Exception e) {
					log.error("添加下级树异常：" + e.getMessage(), e);
				}
			}
			m_objDownTrees.put(strDownName, objDownTree);
			return true;
		} else {
			// 无下级时放入只有自身的树
			m_objDownTrees.put(strDownName, new LongTree(m_lID, 1));
			return true;
		}
	}

	/**
	 * Returns false at once when groups are already cached, so false does not mean failure and
	 * callers ignore the result. On an error the cache is set back to null so a later call tries
	 * again. Each row becomes a FriendGroup keyed by its Long id.
	 */
	private boolean loadHYZFromDb() {
		if (m_lstFriendGroup != null)
			return false;
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(LOAD_HYZ);
			pstmt.setLong(1, m_lID);
			ResultSet rs = pstmt.executeQuery();
			m_lstFriendGroup = new Hashtable();
			FriendGroup oNewFriendGroup;
			Long lNewFriendGroupID;
			while (rs.next()) {
				lNewFriendGroupID = Long.valueOf(rs.getLong(1));
				oNewFriendGroup = new FriendGroup(lNewFriendGroupID.longValue(), this, rs.getString(2));
				m_lstFriendGroup.put(lNewFriendGroupID, oNewFriendGroup);
				log.debug("\t好友组" + lNewFriendGroupID);
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		} catch (SQLException sqle) {
			log.error("装载好友组数据库异常：" + sqle.getMessage(), sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			m_lstFriendGroup = null;
			return false;
		} catch (Exception e) {
			log.error("装载好友组异常：" + e.getMessage(), e);
			setErrorMessage("发生意外：" + e.getMessage());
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
	 * 获取上级
	 *
	 * @param strDownName
	 *            下级统计名称
	 */
	public User getUp(String strDownName) {
		// Looks up the direct superior only when the name is not cached: the first YHGXK row with
		// this user as XJYHH supplies the id, which the manager resolves. A superior equal to this
		// user is logged with a stack trace and null is returned rather than cached. When no row
		// exists nothing is cached, so each call queries again.
		if (strDownName == null)
			return null;
		User obj = null;
		if (m_upUsers == null || !m_upUsers.containsKey(strDownName)) {
			Connection con = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection(getProviderName());
				pstmt = con.prepareStatement(LOAD_UP_USERID);
				pstmt.setLong(1, m_lID);
				pstmt.setString(2, strDownName);
				rs = pstmt.executeQuery();
				// Only the first row is used; a user with several rows for one relation name gets
				// whichever the database returns first.
				if (rs.next()) {
					UserMgr objMgr = (UserMgr) getMgr();
					obj = (User) objMgr.get(new Long(rs.getLong(1)));
					if (obj == null) {
						setErrorMessage(objMgr.getErrorMessage());
						return null;
					}
					if (obj.getObjectId().equals(getObjectId())) {
						log.error("用户上级是自身：" + strDownName + getObjectId(), new Exception("死循环：" + getObjectId()));
						return null;
					}
					if (m_upUsers == null)
						m_upUsers = new Hashtable();
					m_upUsers.put(strDownName, obj);
				}
			} catch (SQLException sqle) {
				setErrorMessage("发生意外：" + sqle.getMessage());
				log.warn(getErrorMessage(), sqle);
			} catch (Exception e) {
				setErrorMessage("发生意外：" + e.getMessage());
				log.warn(getErrorMessage(), e);
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception e1) {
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
		// Falls back to the cache when the query found nothing or was skipped.
		if (obj == null && m_upUsers != null)
			obj = (User) m_upUsers.get(strDownName);
		return obj;
	}

	/**
	 * 获得上级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param bAddSelf
	 *            是否包含自身
	 */
	public User[] getAllUp(String strDownName, boolean bAddSelf) {
		// Collects superiors nearest first by repeated getUp: if B is this user's superior and A
		// is B's, the result is [B, A], with this user appended last when bAddSelf is true.
		LinkedList lstUp = new LinkedList();
		User obj = getUp(strDownName);
		while (obj != null) {
			lstUp.add(obj);
			obj = obj.getUp(strDownName);
		}
		if (bAddSelf)
			lstUp.add(this);
		User[] arrayResult = new User[lstUp.size()];
		for (int n = 0; n < arrayResult.length; n++)
			arrayResult[n] = (User) lstUp.get(n);
		return arrayResult;
	}

	/**
	 * 获取所有上级关系指定用户号
	 *
	 * @return 上级用户号下级关系为Key的Map对象
	 */
	public Map<String, String> getAllUp() {
		// Maps each trimmed, upper-cased relation name to the superior id as a string; when
		// several rows share a name only the first is kept. Errors return whatever was collected
		// so far.
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		String strDownName;
		long lUpUserID;
		HashMap<String, String> mapRelation = new HashMap<String, String>();
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			objPstmt = objCon.prepareStatement(LOAD_ALL_YHGX_BY_YHH);
			objPstmt.setLong(1, m_lID);
			objRs = objPstmt.executeQuery();
			while (objRs.next()) {
				strDownName = objRs.getString(1).trim().toUpperCase();
				if (!mapRelation.containsKey(strDownName)) {
					lUpUserID = objRs.getLong(2);
					mapRelation.put(strDownName, String.valueOf(lUpUserID));
				}
			}
		} catch (SQLException sqle) {
			log.error("装载用户上级关系数据库异常：", sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return mapRelation;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("装载用户上级关系异常", e);
			return mapRelation;
		} finally {
			ConnectionManager.close(objCon, objPstmt, objRs);
		}
		return mapRelation;
	}

	/**
	 * 在缓存中设置用户的指定上级
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param objUp
	 *            指定上级
	 */
	public void setUp(String strDownName, User objUp) {
		// Cache only: no row is written, and a null name, null user or user without an id is
		// ignored.
		if (strDownName == null || objUp == null || objUp.getObjectId() == null)
			return;
		if (m_upUsers == null)
			m_upUsers = new Hashtable();
		m_upUsers.put(strDownName, objUp);
	}

	/**
	 * 添加下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUserID
	 *            下级用户号
	 */
	public boolean addDownUser(String strDownName, long lUserID) {
		return (addDownUser(strDownName, lUserID, true));
	}

	/**
	 * 添加下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param objUser
	 *            下级用户对象
	 */
	public boolean addDownUser(String strDownName, User objUser) {
		try {
			// The object id is parsed from its string form; any parse or null error returns false.
			return (addDownUser(strDownName, Long.parseLong(objUser.getObjectId().toString()), true));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 添加下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUserID
	 *            下级用户号
	 * @param bWriteDb
	 *            是否立即更新数据库
	 */
	public boolean addDownUser(String strDownName, long lUserID, boolean bWriteDb) {
		// With bWriteDb this user becomes the superior in the database and the cache; without it
		// only the cached tree gains the node, placed under this user.
		if (bWriteDb)
			return addDownUserDb(strDownName, m_lID, lUserID);
		else
			return addDownUser(strDownName, m_lID, lUserID);
	}

	/**
	 * 添加下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param objUser
	 *            下级用户对象
	 * @param bWriteDb
	 *            是否立即更新数据库
	 */
	public boolean addDownUser(String strDownName, User objUser, boolean bWriteDb) {
		try {
			if (bWriteDb)
				return (addDownUserDb(strDownName, m_lID, Long.parseLong(objUser.getObjectId().toString())));
			else
				return (addDownUser(strDownName, m_lID, Long.parseLong(objUser.getObjectId().toString())));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 添加下级用户信息，该函数避免了树结构的全部重构，但是要求下级用户的上级部分没有被修改。
	 */
	public boolean addDownUser(String strDownName, long lUpUserID, long lDownUserID) {
		return (addDownUser(strDownName, lUpUserID, lDownUserID, true));
	}

	/**
	 * 添加下级用户信息，该函数避免了树结构的全部重构，但是要求下级用户的上级部分没有被修改。
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUpUserID
	 *            上级用户号
	 * @param lDownUserID
	 *            下级用户号
	 * @param bAutoLoad
	 *            未加载下级树时，是否自动加载
	 */
	public boolean addDownUser(String strDownName, long lUpUserID, long lDownUserID, boolean bAutoLoad) {
		// If the tree is cached the node is added under lUpUserID; if not, bAutoLoad decides
		// whether to build it from the database, which then picks up the relation only if its row
		// already exists. Afterwards the change is passed to a cached superior with bAutoLoad
		// false, so ancestors update only trees they already hold, and the call moves upward
		// through each cached superior.
		try {
			if (m_objDownTrees != null) {
				if (!m_objDownTrees.containsKey(strDownName)) {
					if (bAutoLoad) {
						if (!loadDownTreeFromDb(strDownName))
							return false;
					}
				} else {
					LongTree tree = (LongTree) m_objDownTrees.get(strDownName);
					try {
						tree.addChild(lUpUserID, lDownUserID);
					} catch (Exception etree) {
						return false;
					}
				}
			} else if (bAutoLoad) {
				if (!loadDownTreeFromDb(strDownName))
					return false;
			}
			//// 更新缓存中的该关系的所有上级
			if (m_upUsers != null && m_upUsers.containsKey(strDownName)) {
				User objUp = getUp(strDownName);
				if (objUp != null && objUp.getObjectId() != null) {
					((DbUser) objUp).addDownUser(strDownName, lUpUserID, lDownUserID, false);
				}
			}
			return true;
		} catch (Exception e) {
			log.error("addDownUser Fail downName=" + strDownName
					+ " upUserID=" + lUpUserID + " downUserID=" + lDownUserID, e);
			return false;
		}
	}

	/**
	 * 添加下级用户信息，该函数避免了树结构的全部重构，但是要求下级用户的上级部分没有被修改。
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param objUser
	 *            上级用户对象
	 * @param objDownUser
	 *            下级用户对象
	 */
	public boolean addDownUser(String strDownName, User objUser, User objDownUser) {
		try {
			return (addDownUser(strDownName,
					Long.parseLong(objUser.getObjectId().toString()),
					Long.parseLong(objDownUser.getObjectId().toString())));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 添加下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUpUserID
	 *            上级用户号
	 * @param lDownUserID
	 *            下级用户号
	 */
	private boolean addDownUserDb(String strDownName, long lUpUserID, long lDownUserID) {
		// Rejects a missing name and equal ids, then walks the superiors above lUpUserID: finding
		// lDownUserID among them would close a loop and fails. For B whose superior is A, adding A
		// under B stops at the first step. An existing row with a different superior fails with
		// only a warning; the same superior just refreshes the cache; otherwise the row is
		// inserted and the cache updated.
		if (strDownName == null || strDownName.length() <= 0) {
			setErrorMessage("必须指定关系名称。");
			return false;
		}
		if (lUpUserID == lDownUserID) {
			setErrorMessage("上下级用户不能一样。");
			return false;
		}
		///// 杜绝死循环
		UserMgr objUserMgr = (UserMgr) getMgr();
		User objUpUser = (User) objUserMgr.get(new Long(lUpUserID));
		if (objUpUser == null) {
			setErrorMessage(objUserMgr.getErrorMessage());
			return false;
		}
		// The walk starts at the superior's own superior, since the equal-id case was rejected
		// above.
		objUpUser = objUpUser.getUp(strDownName);
		while (objUpUser != null && objUpUser.getObjectId() != null) {
			if (Long.parseLong(objUpUser.getObjectId().toString()) == lDownUserID) {
				setErrorMessage("指定的下级用户" + lDownUserID + "已经是" + lUpUserID + "上级用户了。");
				return false;
			}
			objUpUser = objUpUser.getUp(strDownName);
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(LOAD_YHGX_UPUSER);
			pstmt.setLong(1, lDownUserID);
			pstmt.setString(2, strDownName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getLong(1) != lUpUserID) {
					log.warn(lDownUserID + "已存在不同的" + strDownName + "上级" + rs.getLong(1));
					return false;
				} else {
					// 关系已存在，只更新上级用户的下级树缓存
					addDownUser(strDownName, lUpUserID, lDownUserID);
					return true;
				}
			}
			// The lookup statement is closed before the insert reuses pstmt; the result set is
			// left for the finally block.
			pstmt.close();
			pstmt = con.prepareStatement(INSERT_YHGX);
			pstmt.setLong(1, lUpUserID);
			pstmt.setString(2, strDownName);
			pstmt.setLong(3, lDownUserID);
			pstmt.executeUpdate();

			// 更新上级用户的下级树缓存
			addDownUser(strDownName, lUpUserID, lDownUserID);

		} catch (SQLException sqle) {
			setErrorMessage("发生意外：" + sqle.getMessage());
			log.error("添加下级用户到数据库SQL异常。" + sqle.getMessage(), sqle);
			return false;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("添加下级用户到数据库异常。", e);
			return false;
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

		return true;
	}

	/**
	 * 递归构造下级树，遇到重复的下级时跳过并检查关系数据
	 */
	private void addDownTree(LongTree objTree, long lUserID, long lUpUserID,
			String strDownName) {
		// Adds the node, then fetches its direct subordinates and drops any already in the tree,
		// logging the duplicate and calling checkRelation to prune repeated rows; only the rest
		// are expanded. If 5 is in the tree and user 7 lists [5, 9], 5 is dropped,
		// checkRelation(name, 7, 5) runs and only 9 is followed. This check is what stops
		// recursion through a loop in the data.
		objTree.addChild(lUpUserID, lUserID);
		long[] arrayDownIDs = getDownUserIDs(lUserID, strDownName);
		if (arrayDownIDs == null)
			return;
		LongList lstDownIDs = new LongList(arrayDownIDs);
		long[] lstAllID = objTree.getAllChild();
		for (int n = 0; n < lstAllID.length; n++) {
			for (int i = 0; i < lstDownIDs.size(); i++) {
				if (lstAllID[n] == lstDownIDs.get(i)) {
					log.error("用户" + lUserID + "包含重复的" + strDownName + "下级" + lstAllID[n]);
					lstDownIDs.remove(i);
					// Stepping i back keeps the element that shifted into slot i from being
					// skipped.
					i--;
					checkRelation(strDownName, lUserID, lstAllID[n]);
				}
			}
		}
		// Each remaining subordinate is expanded in its own try, so an error in one branch does
		// not stop its siblings.
		for (int i = 0; i < lstDownIDs.size(); i++) {
			try {
				addDownTree(objTree, lstDownIDs.get(i), lUserID, strDownName);
			} catch (Exception e) {
				log.error("addDownTree(LongTree," + lUserID + "," + lUpUserID + ""
						+ strDownName + ")异常：", e);
			}
		}
	}

	/**
	 * 删除下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lDownUserID
	 *            下级用户号
	 * @param bAutoLoad
	 *            未加载下级树时，是否自动加载
	 * @param bWriteDb
	 *            是否写入数据库
	 */
	public boolean removeDownUser(String strDownName, long lDownUserID, boolean bAutoLoad, boolean bWriteDb) {
		// Updates the cache first, removing the node under this user; a failed load or delete only
		// turns the result false, and the database row is still deleted when bWriteDb is set. A
		// database error returns false at once.
		LongTree tree = null;
		boolean bResult = true;
		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(strDownName)) {
				if (bAutoLoad) {
					if (!loadDownTreeFromDb(strDownName))
						bResult = false;
				} else
					bResult = true;
			}
		} else if (bAutoLoad) {
			if (!loadDownTreeFromDb(strDownName))
				bResult = false;
		} else
			bResult = true;
		if (m_objDownTrees != null) {
			tree = (LongTree) m_objDownTrees.get(strDownName);
			if (tree != null && !tree.delChild(m_lID, lDownUserID)) {
				setErrorMessage("删除树节点失败。");
				bResult = false;
			}
		}
		if (bWriteDb) {
			Connection con = null;
			PreparedStatement pstmt = null;
			try {
				con = ConnectionManager.getConnection(getProviderName());
				// The delete names subordinate, superior and relation, so other relations of the
				// same subordinate remain.
				pstmt = con.prepareStatement(DELETE_YHGXK_DOWN_SPECIAL);
				pstmt.setLong(1, lDownUserID);
				pstmt.setLong(2, m_lID);
				pstmt.setString(3, strDownName);
				pstmt.executeUpdate();
			} catch (SQLException sqle) {
				log.warn("装载用户参数时数据库异常：" + sqle.getMessage() + sqle);
				setErrorMessage("发生意外：" + sqle.getMessage());
				return false;
			} catch (Exception e) {
				log.warn("装载用户参数时异常：" + e.getMessage(), e);
				setErrorMessage("发生意外：" + e.getMessage());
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
		}
		return bResult;
	}

	/**
	 * 删除下级用户
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUpUserID
	 *            上级用户号
	 * @param lDownUserID
	 *            下级用户号
	 * @param bAutoLoad
	 *            是否自动加载下级树
	 */
	public boolean removeDownUser(String strDownName, long lUpUserID, long lDownUserID, boolean bAutoLoad) {
		// Cache only: with no cached tree and bAutoLoad false it succeeds without doing anything;
		// a tree still missing after loading, or a failed delChild, returns false.
		LongTree tree = null;
		if (m_objDownTrees != null) {
			if (!m_objDownTrees.containsKey(strDownName)) {
				if (bAutoLoad) {
					if (!loadDownTreeFromDb(strDownName))
						return false;
				} else
					return true;
			}
		} else {
			if (bAutoLoad) {
				if (!loadDownTreeFromDb(strDownName))
					return false;
			} else
				return true;
		}

		if (m_objDownTrees != null) {
			tree = (LongTree) m_objDownTrees.get(strDownName);
			if (tree == null)
				return false;
			if (!tree.delChild(lUpUserID, lDownUserID)) {
				setErrorMessage("删除树节点失败。");
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除下级用户指定上级
	 *
	 * @param downName
	 *            下级统计名称
	 * @param upUserID
	 *            上级用户号
	 * @param downUserID
	 *            下级用户号
	 */
	public boolean removeDownUser(String downName, Object upUserID, Object downUserID) {
		// Both ids go through Util.toLong with -1 as the default, and a missing tree is loaded.
		return removeDownUser(downName, Util.toLong(upUserID, -1), Util.toLong(downUserID, -1),
				true);
	}

	/**
	 * 获取相关用户号
	 *
	 * @param lUserID
	 *            上级用户号
	 * @param strDownName
	 *            下级统计名称
	 */
	private long[] getDownUserIDs(long lUserID, String strDownName) {
		// Counts rows with a scrollable result set: last() then getRow() gives the count, e.g. 3
		// for three rows, and absolute(1) returns to the first row before filling the array. A
		// non-positive id, null name or empty result gives an empty array. On an exception the
		// catch returns arrayResult as it stands, which can be null, so callers check for null.
		long[] arrayResult = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		if (lUserID <= 0 || strDownName == null)
			return new long[0];
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(LOAD_YHGX, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			pstmt.setLong(1, lUserID);
			pstmt.setString(2, strDownName);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				rs.last();
				arrayResult = new long[rs.getRow()];
				rs.absolute(1);
				for (int i = 0; i < arrayResult.length; i++) {
					arrayResult[i] = rs.getLong(1);
					rs.next();
				}
			} else {
				arrayResult = new long[0];
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		} catch (SQLException sqle) {
			log.error("数据库异常：", sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return arrayResult;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("数据库异常：", e);
			return arrayResult;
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
		if (arrayResult == null)
			return new long[0];
		return arrayResult;
	}

	/**
	 * 重载用户上级树结构
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUpUserID
	 *            上级用户号
	 */
	private boolean reloadCacheUsersTree(String strDownName, long lUpUserID) {
		Connection con = null;
		PreparedStatement pstmt = null;
		if (strDownName == null)
			return true;
		try {
			pstmt.close();
		} catch (Exception e) {
		}
		try {
			con.close();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Recursive helper: only parameter 2 of objPstmt is bound here, so the caller must have bound
	 * parameter 1. Each returned id found among the positive entries of arrayUserID gets
	 * addDownUser(strDownName, lUpUserID, lDownUserID) and its slot set to -1, so it is handled
	 * once. When an id is not found and no positive entry remains, the walk returns false to stop;
	 * otherwise it recurses into that id unless it is the current one.
	 */
	private boolean reloadUp(String strDownName, PreparedStatement objPstmt, long lCurUserID, long[] arrayUserID,
			UserMgr objMgr, long lUpUserID, long lDownUserID) {
		ResultSet rs = null;
		try {
			objPstmt.setLong(2, lCurUserID);
			LongList lstID = new LongList();
			rs = objPstmt.executeQuery();
			while (rs.next()) {
				lstID.add(rs.getLong(1));
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			for (int n = 0; n < lstID.size(); n++) {
				boolean bEnd = true;
				int i = 0;
				for (; i < arrayUserID.length; i++) {
					if (arrayUserID[i] <= 0) {
						continue;
					}
					if (arrayUserID[i] == lstID.get(n)) {
						// Errors from the superior's addDownUser are ignored so the walk
						// continues.
						try {
							((DbUser) objMgr
									.get(new Long(lstID.get(n)))).addDownUser(strDownName,
											lUpUserID, lDownUserID);
						} catch (Exception e) {
						}
						arrayUserID[i] = -1;
						break;
					} else if (arrayUserID[i] > 0) {
						bEnd = false;
					}
				}
				if (i >= arrayUserID.length && bEnd) {
					return false;
				}
				// Recursion skips an id equal to the current one, which would otherwise query the
				// same rows again.
				if (lstID.get(n) != lCurUserID && !reloadUp(strDownName, objPstmt, lstID.get(n), arrayUserID, objMgr,
						lUpUserID, lDownUserID))
					return false;
			}
		} catch (SQLException esql) {
			// SQL errors stop the walk with false; other errors are logged and reported as true.
			log.error("重载上级数据库异常：", esql);
			return false;
		} catch (Exception e) {
			log.error("重载上级异常：", e);
			return true;
		}
		return true;
	}

	/**
	 * 删除用户上级树结构
	 *
	 * @param strDownName
	 *            下级统计名称
	 * @param lUpUserID
	 *            上级用户号
	 */
	private boolean removeFromCacheUsersTree(String strDownName, long lUpUserID) {
		if (strDownName == null)
			return true;
		return true;
	}

	/**
	 * 添加好友组
	 *
	 * @param strGroupName
	 *            好友组名称
	 * @return 好友组对象
	 */
	public FriendGroup addFriendGroup(String strGroupName) {
		// Makes sure the group cache is loaded, then names and saves a new FriendGroup and caches
		// it under its id only when both steps succeed; otherwise the group's error becomes this
		// user's and null is returned.
		loadHYZFromDb();
		FriendGroup friendGroup = new FriendGroup(this);
		if (log != null)
			log.debug("创建好友组：" + strGroupName);
		if (friendGroup.setName(strGroupName) && friendGroup.save()) {
			m_lstFriendGroup.put(new Long(friendGroup.getID()), friendGroup);
			if (log != null)
				log.debug("创建好友组成功");
			return friendGroup;
		} else {
			setErrorMessage(friendGroup.getErrorMessage());
			if (log != null)
				log.debug("创建好友组失败：" + getErrorMessage());
			return null;
		}
	}

	/**
	 * 添加好友组，未实现，总是返回空
	 *
	 * @param strGroupName
	 *            好友组名称
	 * @param strPropName
	 *            好友组名称属性
	 * @param strPropValue
	 *            好友组参数值
	 * @return 好友组对象
	 */
	public FriendGroup addFriendGroup(String strGroupName, String strPropName, String strPropValue) {
		return null;
	}

	/**
	 * 添加好友组，未实现，总是返回空
	 *
	 * @param strGroupName
	 *            好友组名称
	 * @param arrayPropName
	 *            好友组名称属性数组
	 * @param arrayPropValue
	 *            好友组参数值数组
	 * @return 好友组对象
	 */
	public FriendGroup addFriendGroup(String strGroupName, String[] arrayPropName, String[] arrayPropValue) {
		Hashtable prop = new Hashtable();
		for (int i = 0; i < arrayPropName.length && i < arrayPropValue.length; i++)
			prop.put(arrayPropName[i], arrayPropValue[i]);
		setErrorMessage("未实现。");
		return null;
	}

	/**
	 * 查找好友组
	 *
	 * @param strFriendGroupName
	 *            好友组名称
	 * @return 返回查询到的好友组对象信息
	 */
	public FriendGroup[] findFriendGroups(String strFriendGroupName) {
		// Matches by substring with indexOf, so the test is case-sensitive; a null or empty name
		// returns every cached group. Order follows Hashtable iteration. Null is returned when the
		// cache could not be loaded.
		loadHYZFromDb();
		if (m_lstFriendGroup != null) {
			LinkedList arrList = new LinkedList();
			FriendGroup oFriendGroup;
			for (Iterator iter = m_lstFriendGroup.values().iterator(); iter.hasNext(); ) {
				oFriendGroup = (FriendGroup) iter.next();
				if (strFriendGroupName == null || strFriendGroupName.length() == 0
						|| oFriendGroup.getName().indexOf(strFriendGroupName) >= 0) {
					arrList.add(oFriendGroup);
				}
			}
			FriendGroup[] arrFriendGroup = new FriendGroup[arrList.size()];
			for (int i = 0; i < arrList.size(); i++) {
				arrFriendGroup[i] = (FriendGroup) arrList.get(i);
			}
			return arrFriendGroup;
		}
		return null;
	}

	/**
	 * 删除好友组
	 *
	 * @param lFriendGroupID
	 *            好友组号
	 * @return 操作成功返回真，否则返回假
	 */
	public boolean deleteFriendGroup(long lFriendGroupID) {
		// The group is emptied and saved first through its own save, then a transaction connection
		// deletes its HYZK row for this user and its HYZCSK rows. Any error sets abortTransaction,
		// which closeTransactionConnection receives in finally together with the connection.
		boolean abortTransaction = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		FriendGroup oFriendGroup = getFriendGroup(lFriendGroupID);
		if (oFriendGroup != null) {
			// 清空好友组并保存
			oFriendGroup.clear();
			if (!oFriendGroup.save()) {
				setErrorMessage(oFriendGroup.getErrorMessage());
				return false;
			}

		}
		try {
			con = ConnectionManager.getTransactionConnection(getProviderName());
			// 删除好友组数据
			pstmt = con.prepareStatement("DELETE FROM HYZK WHERE YHH=" + getID() + " AND HYZH=" + lFriendGroupID);
			pstmt.executeUpdate();
			try {
				pstmt.close();
			} catch (Exception e) {
				log.error("关闭数据对象异常：" + e.getMessage(), e);
			}
			// 删除好友组参数数据
			pstmt = con.prepareStatement("DELETE FROM HYZCSK WHERE HYZH=" + lFriendGroupID);
			pstmt.executeUpdate();
			// 从缓存中移除此好友组
			if (m_lstFriendGroup != null) {
				// The group leaves the cache only after both deletes succeed.
				m_lstFriendGroup.remove(new Long(oFriendGroup.getID()));
			}
		} catch (SQLException sqle) {
			log.error("数据库异常：", sqle);
			abortTransaction = true;
			setErrorMessage("发生意外：" + sqle.getMessage());
			return false;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("删除好友组异常：", e);
			abortTransaction = true;
			return false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				log.error("关闭数据对象异常：" + e.getMessage(), e);
			}
			ConnectionManager.closeTransactionConnection(getProviderName(), con, abortTransaction);
		}
		return true;
	}

	/**
	 * 获得好友组总数
	 *
	 * @return 返回好友组总数
	 */
	public long getFriendGroupTotal() {
		// Loads the cache if needed; a failed load counts as zero groups.
		loadHYZFromDb();
		if (m_lstFriendGroup == null)
			return 0;
		else
			return m_lstFriendGroup.size();
	}

	/**
	 * 获得指定的好友组对象
	 *
	 * @return 好友组对象
	 */
	public FriendGroup getFriendGroup(long lFriendGroupID) {
		// Returns null for an unknown id once the cache is loaded.
		loadHYZFromDb();
		return (FriendGroup) m_lstFriendGroup.get(new Long(lFriendGroupID));
	}

	/**
	 * 查找好友
	 *
	 * @param lFriendUserID
	 *            好友用户号
	 * @return 返回好友对象
	 */
	public Friend getFriend(long lFriendUserID) {
		// Searches cached groups in Hashtable order and returns the first match, so a friend in
		// several groups is found in whichever group iteration reaches first.
		loadHYZFromDb();
		if (m_lstFriendGroup != null) {
			FriendGroup oFriendGroup;
			Friend oFriend;
			for (Iterator iter = m_lstFriendGroup.values().iterator(); iter.hasNext(); ) {
				oFriendGroup = (FriendGroup) iter.next();
				oFriend = oFriendGroup.findFriend(lFriendUserID);
				if (oFriend != null) {
					return oFriend;
				}
			}
		}
		return null;
	}

	/**
	 * 根据对象复制更新用户对象
	 * 
	 * @param objCopyFrom
	 *            被复制对象
	 * @param bWithID
	 *            是否复制ID
	 */
	@Override
	public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
		// Only User sources are copied; any other type fails with an error message.
		if (objCopyFrom instanceof User) {
			return copy((User) objCopyFrom, bWithID);
		}
		setErrorMessage("对象类型不支持。");
		return false;
	}

	/**
	 * 根据用户对象复制更新用户对象，包括密码信息
	 * 
	 * @param objUser
	 *            被复制用户
	 * @param bWithID
	 *            是否复制ID
	 */
	public boolean copy(User objUser, boolean bWithID) {
		// Refuses a copy onto itself: same id and same provider name, a null name here counting as
		// empty. Copies name, first password data, range, status, style and both property maps.
		// setPasswordData writes the password rows at once, while the others are only set on this
		// object; login names, relations and registration time are not copied.
		if (objUser == null || objUser.getObjectId() == null) {
			setErrorMessage("用户不存在。");
			return false;
		}
		if (m_lID == Long.parseLong(objUser.getObjectId().toString()) &&
				(getProviderName() == null ? "" : getProviderName()).equalsIgnoreCase(objUser.getProviderName())) {
			setErrorMessage("不能对自身进行复制。");
			return false;
		}
		setName(objUser.getName()); // 姓名
		setPasswordData(objUser.getPasswordData()); // 登录密码
		setRange(objUser.getRange()); // 可用个数
		setStatus(objUser.getStatus()); // 状态
		setStyle(objUser.getStyle()); // 风格
		// Each property key is cast to String and each value to String[]; text properties use
		// String values.
		Map lstProp = objUser.getProp();
		Iterator iterName;
		String strName;
		if (lstProp != null) {
			iterName = lstProp.keySet().iterator();
			while (iterName.hasNext()) {
				strName = (String) iterName.next();
				setProp(strName, (String[]) lstProp.get(strName));
			}
		}
		lstProp = objUser.getPropText();
		if (lstProp != null) {
			iterName = lstProp.keySet().iterator();
			while (iterName.hasNext()) {
				strName = (String) iterName.next();
				setPropText(strName, (String) lstProp.get(strName));
			}
		}
		return true;
	}

	@Override
	protected void copyOther(BaseObject objCopyFrom) {
		// 用户信息，依赖复制，不复制
	}

	/**
	 * 复制数据
	 * 
	 * @param strNewProviderName
	 *            新数据库连接名
	 * @param bWithID
	 *            是否复制ID
	 * @return 复制的新对象
	 */
	public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
		return copyTo(strNewProviderName, bWithID, -1);
	}

	/**
	 * 复制数据
	 * 
	 * @param strNewProviderName
	 *            新数据库连接名
	 * @param bWithID
	 *            是否复制ID
	 * @return 复制的新对象
	 */
	@Override
	public BaseObject copyTo(String strNewProviderName, boolean bWithID, int nTranID) {
		// Refuses the same provider with bWithID, and an existing target id with bWithID. The id
		// is -2 only when the target already holds this id and bWithID is false; otherwise this
		// user's id is reused. The first relation from getAllUp goes to the constructor so its
		// creation step handles it, and the rest are added afterwards through each superior's
		// addDownUser.
		StringList lstDownName = new StringList();
		LongList lstUpUser = new LongList();

		if (strNewProviderName == null)
			strNewProviderName = getProviderName();
		if (getProviderName().equals(strNewProviderName) && bWithID) {
			setErrorMessage("数据连接相同，不能复制。");
			return null;
		}
		UserMgr objMgr = ModelFactory.getUserMgr(strNewProviderName);
		User objData = objMgr.get(getObjectId());
		boolean bExist = objData != null;
		if (bWithID && bExist) {
			setErrorMessage("数据" + getObjectId() + "已存在。");
			return null;
		}
		long lNewID;
		if (!bWithID && bExist)
			lNewID = -2;
		else
			lNewID = getID();

		// getAllUp returns a HashMap, so which relation ends up first, and so in the constructor,
		// follows hash order.
		Map objRelation = getAllUp();
		if (objRelation.size() > 0) {
			Set lstKey = objRelation.keySet();
			String strDownName;
			Object objUps;
			for (Iterator iter = lstKey.iterator(); iter.hasNext(); ) {
				strDownName = (String) iter.next();
				lstDownName.add(strDownName);
				objUps = objRelation.get(strDownName);
				lstUpUser.add(Long.parseLong((String) objUps));
			}
		}
		// Every login name gets the same password data, the first entry of this user, because the
		// constructor pairs one password with all names.
		objData = new DbUser((BaseObjectMgrAbstract<?>) objMgr, lNewID, getLoginName(), getPasswordData(), getName(),
				(lstDownName.size() > 0 ? (String) lstDownName.getString(0) : null),
				(lstUpUser.size() > 0 ? ((Long) lstUpUser.get(0)).longValue() : -1), getProp(), getPropText());
		// Success is judged by isLoad() on the new object; a failure copies its error message and
		// returns null.
		if (objData.isLoad()) {
			for (int n = 1; n < lstDownName.size(); n++) {
				// Relations from index 1 on are written through addDownUser(String, User) on the
				// superior.
				User objUpUser = (User) objMgr.get(new Long(lstUpUser.get(n)));
				if (objUpUser != null)
					objUpUser.addDownUser(lstDownName.getString(n), objData);
			}
		} else {
			setErrorMessage(objData.getErrorMessage());
			return null;
		}
		return objData;
	}

	/**
	 * 检查用户关系，删除重复的关系记录.
	 * 
	 * @param strDownName
	 *            下级统计名
	 * @param lUpUserID
	 *            上级用户id
	 * @param lDownUserID
	 *            下级用户id
	 * @return 操作成功返回真，数据库异常返回假.
	 */
	private boolean checkRelation(String strDownName, long lUpUserID, long lDownUserID) {
		// Loads every YHGXK row for the superior, relation name and subordinate, keeps the first
		// row returned and deletes the others by GXH in one statement, e.g. rows 10, 11 and 12
		// leave 10 and run DELETE ... GXH IN (11,12). No ORDER BY is given, so the database picks
		// which row survives.
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(LOAD_YHGX_INFO);
			pstmt.setLong(1, lUpUserID);
			pstmt.setString(2, strDownName);
			pstmt.setLong(3, lDownUserID);
			ResultSet rs = pstmt.executeQuery();
			// 第一条记录保留，其余重复记录删除
			if (rs.next()) {
				Statement stmt = null;
				LongList lstID = new LongList();
				try {
					// The first row was consumed by the outer next(), so this loop gathers only
					// the rows after it.
					while (rs.next()) {
						lstID.add(rs.getLong("GXH"));
					}
					if (lstID.size() > 0) {
						StringBuffer sbufSQL = new StringBuffer();
						// 关闭之前的记录集和语句对象
						rs.close();
						pstmt.close();

						sbufSQL.append(DELETE_YHGX_INFO);
						for (int n = 0; n < lstID.size(); n++) {
							if (n > 0)
								sbufSQL.append(',');
							sbufSQL.append(lstID.get(n));
						}
						sbufSQL.append(')');
						stmt = con.createStatement();
						log.info("删除重复：" + sbufSQL.toString());
						stmt.execute(sbufSQL.toString());
						stmt.close();
					}
				} catch (SQLException esql) {
					// A SQL error while reading GXH or deleting is logged at info level and
					// swallowed, so the method can still return true.
					log.info("用户关系表结构未升级。");
				} finally {
					try {
						if (stmt != null)
							stmt.close();
					} catch (Exception exeClose) {
					}
				}
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		} catch (SQLException sqle) {
			log.error("数据库异常：", sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return false;
		} catch (Exception e) {
			setErrorMessage("发生意外：" + e.getMessage());
			log.error("数据库异常：", e);
			return false;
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
		return true;
	}
}
