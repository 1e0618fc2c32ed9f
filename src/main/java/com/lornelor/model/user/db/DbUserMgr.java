/*
 * Keeps users in relational tables and lets callers create them, load them by ID, login name or
 * session, delete them, and search for user IDs. New login names come either from a counter or
 * from a parent user's login name. The counter is kept per provider and prefix in an XML file
 * under the home directory, and its read-increment-save runs under a lock. Every createUser
 * overload holds one static lock across its name check and the DbUser construction. Searches build
 * SQL text and its bound values in the same order. The multi-criteria search runs its stages in
 * sequence, and each later stage either restricts its query to the IDs found so far or adds its
 * matches to them, by find type. Relationship names and their root users are cached in a table
 * loaded lazily from YHGXMK and updated after each insert or delete.
 */
package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelException;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.DbObjectMgr;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.login.Login;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserComparator;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.UserProxy;
import com.lornelor.model.util.Globals;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description: 实现一个用数据库保存用户的UserMgr类
 * </p>
 */

public class DbUserMgr extends DbObjectMgr<User> implements UserMgr, Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * The logger is looked up by a fixed name string, not by this class, so its log settings
	 * follow that name.
	 */
	private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.yh.db.DbUserMgr");

	/**
	 * This is a static lock, so getSyncObject hands the same object to every DbUserMgr instance.
	 */
	private static byte[] g_objSync = new byte[0];

	private LogMgr m_objLogMgr = null;

	/** 用户对象参数配置文件名 */
	private static final String USER_CONFIG_FILENAME = "user.xml";

	/** 用户对象参数配置文件 */
	private static XMLProperties m_objProperty = null;

	/** 配置文件中存放当前用户号码的属性名 */
	private static final String USERNAME = "curserial";

	/**
	 * These are config keys read next to the counter key. When the max value is above zero and the
	 * counter is still below it, genLoginName draws a random number between min and max in place
	 * of the sequential one.
	 */
	private static final String RANDOMLOGINID = "maxrandomserial";
	private static final String RANDOMMINLOGINID = "minrandomserial";

	/**
	 * This is a per-instance lock that serializes the counter file work in genLoginName and
	 * resetGenerator on this manager.
	 */
	private byte[] m_objSync = new byte[0];

	/**
	 * This lock is static, so user creation through any createUser overload on any manager runs
	 * one call at a time. Each overload holds it from its existence check until the DbUser is
	 * built, so two callers cannot both see the same login name as free.
	 */
	private static byte[] m_objCreateSync = new byte[0];

	/**
	 * 建立的用户上下级关系名
	 */
	private Hashtable m_mapDownName = new Hashtable();

	/**
	 * 装入所有的用户ID的SQL
	 */
	private static final String LOAD_ALL_YHH = "SELECT DISTINCT YHH FROM YHXXK";

	/**
	 * 按属性名和属性值装入用户ID的SQL
	 */
	private static final String LOAD_YHH_BY_CS = "SELECT DISTINCT YHH FROM YHCSK WHERE CSM=? AND CSZ=?";

	/**
	 * 装入所有的用户ID的SQL
	 */
	private static final String LOAD_ALL_YHH_FROM_YHXXK = "SELECT DISTINCT YHH FROM YHXXK";

	/**
	 * These deletes are keyed by YHH and target the property table, the main table and the YHSY
	 * table.
	 */
	private static final String DELETE_YHCSK = "DELETE FROM YHCSK WHERE YHH=?";

	private static final String DELETE_YHXXK = "DELETE FROM YHXXK WHERE YHH=?";

	private static final String DELETE_YHSYK = "DELETE FROM YHSY WHERE YHH=?";

	/**
	 * 装入所有用户层次关系名的SQL
	 */
	private static final String LOAD_YHGXMK = "SELECT GXM,YHH,BT,SM FROM YHGXMK ORDER BY GXM,YHH";

	/**
	 * 添加用户层次关系名
	 */
	private static final String ADD_YHGXMK = "INSERT INTO YHGXMK (GXM,YHH,BT,SM) VALUES (?,?,?,?)";

	/**
	 * 删除用户层次关系名
	 */
	private static final String DELETE_YHGXMK = "DELETE FROM YHGXMK WHERE GXM=? AND YHH=?";

	/**
	 * 删除所有指定名称的用户层次关系
	 */
	private static final String DELETE_YHGXMK_BY_NAME = "DELETE FROM YHGXMK WHERE GXM=?";

	/**
	 * 读取最大用户ID
	 */
	private static final String LOAD_MAX_YHH = "SELECT MAX(YHH) FROM YHXXK";

	/**
	 * 构造函数
	 * 
	 * @param provider
	 *            所属供应商
	 * @param objOperUserID
	 *            操作用户ID
	 * @param nTranID
	 *            事务ID
	 */
	public DbUserMgr(MgrProvider provider, Object objOperUserID, int nTranID) {
		// The base class gets the type name "user", no parent manager and the transaction ID. The
		// operator is then resolved through the inherited get, so the manager must already be able
		// to load a user at this point.
		super(provider, "user", (UserMgr) null, null, nTranID);
		setOperator(get(objOperUserID));
	}

	/**
	 * 取得备份表的名称。
	 * 
	 * @return 备份表的名称。
	 */
	@Override
	public final String[] getBackupTableName() {
		// The backup table names come from DbUser, so the manager and the user object agree on
		// them.
		return DbUser.BACKUP_TABLE_NAME;
	}

	/**
	 * 取得备份表主键的名称。
	 * 
	 * @return 备份表主键的名称。
	 */
	@Override
	public final String[] getBackupTableKeyName() {
		return DbUser.BACKUP_TABLE_KEY_NAME;
	}

	/**
	 * 取得当前类的同步对象
	 */
	@Override
	public byte[] getSyncObject() {
		// This returns the static lock, so every instance shares it.
		return g_objSync;
	}

	/**
	 * 取得主表的字段列表。
	 * 
	 * @return 主表字段列表。
	 */
	@Override
	protected final String[] getTableFieldsMain() {
		// The main table's column list is defined once in DbUser and shared with it.
		return DbUser.TABLE_FIELDS_MAIN;
	}

	/**
	 * This table and the key column below match the literal table and column used in this class's
	 * own SQL constants.
	 */
	@Override
	public final String getTableNameMain() {
		return "YHXXK";
	}

	/**
	 * 取得主键名称。
	 * 
	 * @return 主键名称。
	 */
	@Override
	public final String getTableKeyName() {
		return "YHH";
	}

	/**
	 * The property table is queried directly by the userIDs search overloads through its CSM and
	 * CSZ columns.
	 */
	@Override
	public final String getTableNameProp() {
		return "YHCSK";
	}

	@Override
	public final String getTableNamePropText() {
		return "YHCSWBK";
	}

	/**
	 * In the property tables the owner column is the user's own YHH.
	 */
	@Override
	protected final String getTableUserKeyName() {
		return "YHH";
	}

	/**
	 * Nothing beyond the user tables has to be removed for a user here. It reports success so the
	 * base deletion goes on.
	 */
	@Override
	protected final boolean deleteOtherByUserFromDB(Connection objCon, long lUserID) throws SQLException {
		return true;
	}

	/**
	 * 自动产生一个“用户登录名”，根据配置文件中的设置，用户登录名是可以动态增长的长整数， 手工生成的用户登录名是用户号码。
	 * 
	 * @return “用户登录名”String类型。
	 */
	private String genLoginName() {
		// Passing a null prefix means the counter key is scoped only by the provider name.
		return genLoginName(null);
	}

	/**
	 * 自动产生一个与用户对象相关的“用户登录名”，根据配置文件中的设置，用户登录名是可以动态增长的长整数， 手工生成的用户登录名是用户号码。
	 * 
	 * @param strPrefix
	 *            用户对象名称，可以为null。
	 * @return “用户登录名”String类型。
	 */
	private String genLoginName(String strPrefix) {
		// The result is a decimal counter value, or a random number when a random range is
		// configured, with the prefix prepended as "prefix.N" when one is given. -1 marks a
		// failure to read the config file.
		long lCurrent = 0;
		long lMaxRandom = 0;
		long lMinRandom = 0;
		// The whole read, increment and save sequence runs under the instance lock, so two calls
		// on this manager never read the same counter value.
		synchronized (m_objSync) {
			try {
				// The XML file is opened once and kept in a static field that all instances then
				// share.
				if (m_objProperty == null) {
					m_objProperty = new XMLProperties(Globals.getHome() + File.separatorChar
							+ USER_CONFIG_FILENAME);
				}
			} catch (Exception exopen) {
				System.err.println("配置文件" + Globals.getHome() + File.separatorChar
						+ USER_CONFIG_FILENAME + "操作异常:" + exopen.toString());
				// If the file can't be opened, the method returns -1 (or "prefix.-1") without
				// touching the counter. The numeric createUser overload rejects this because it is
				// not above zero.
				lCurrent = -1;
				return (strPrefix != null && strPrefix.length() > 0) ? strPrefix + '.' + lCurrent
						: String.valueOf(lCurrent);
			}
			try {
				// The key path is built from the non-empty parts. For example, provider "p1" and
				// prefix null give "p1.curserial", and provider "p1" with prefix "g" gives
				// "p1.g.curserial".
				StringBuffer sbufPath = new StringBuffer();
				if (getProviderName() != null && getProviderName().length() > 0) {
					sbufPath.append(getProviderName()).append('.');
				}
				if (strPrefix != null && strPrefix.length() > 0) {
					sbufPath.append(strPrefix).append('.');
				}
				String strLoginName = m_objProperty.getProperty(sbufPath.toString() + USERNAME);
				// A missing counter key starts numbering at 1. A missing min or max key reads as
				// 0, which turns the random mode off.
				if (strLoginName == null) {
					strLoginName = "1";
				}
				lCurrent = Long.parseLong(strLoginName);
				String strMaxRandom = m_objProperty.getProperty(sbufPath.toString() + RANDOMLOGINID);
				if (strMaxRandom == null) {
					strMaxRandom = "0";
				}
				lMaxRandom = Long.parseLong(strMaxRandom);
				String strMinRandom = m_objProperty.getProperty(sbufPath.toString() + RANDOMMINLOGINID);
				if (strMinRandom == null) {
					strMinRandom = "0";
				}
				lMinRandom = Long.parseLong(strMinRandom);

				// The counter is advanced and saved before the number is handed out. For example,
				// a stored value of 41 returns 41 and leaves 42 in the file, so a later failure in
				// the caller never hands out 41 again.
				m_objProperty.setProperty(sbufPath.toString() + USERNAME, String.valueOf(lCurrent + 1));
				m_objProperty.save();
			} catch (Exception ex) {
				System.err.println("配置文件" + Globals.getHome() + File.separatorChar
						+ USER_CONFIG_FILENAME + "操作异常:" + ex.toString());
				// A parse or save failure is logged, and the sequential value becomes -1.
				lCurrent = -1;
				if (log != null) {
					log.error("产生登录名异常：", ex);
				}
			}
			// Random mode applies only while the sequential counter is below the configured max.
			// For example, with min 1000, max 9999 and counter 5, the result is drawn from 1000 to
			// 9998. Once the counter reaches 9999, plain sequential numbers are returned.
			if (lMaxRandom > 0 && lCurrent < lMaxRandom) {
				long lRetry = 0;
				Random random = new Random();
				// Random.nextInt treats its bound as exclusive, so draws never reach lMaxRandom.
				// The max minus min range must be positive and must fit in an int.
				long lNewID = random.nextInt((int) (lMaxRandom - lMinRandom)) + lMinRandom;
				if (log != null) {
					log.debug("\r\nlNewID=" + strPrefix + lNewID);
				}
				// The method draws again for as long as a user with the candidate login name (with
				// prefix if any) already exists.
				while (getUser((strPrefix != null && strPrefix.length() > 0) ? strPrefix + '.'
						+ lNewID : String.valueOf(lNewID)) != null) {
					lNewID = random.nextInt((int) (lMaxRandom - lMinRandom)) + lMinRandom;
					if (log != null) {
						log.debug("\r\nlNewID=" + strPrefix + lNewID);
					}
					lRetry++;

					// After more than four fifths of max retries have failed (more than 800 when
					// max is 1000), random drawing stops.
					if (lRetry <= lMaxRandom * 4 / 5) {
						continue;
					}

					// The fallback scans downward from lMaxRandom itself, a value random draws
					// never produce, and takes the first login name that has no user.
					lNewID = lMaxRandom;
					while (getUser((strPrefix != null && strPrefix.length() > 0) ? strPrefix + '.'
							+ lNewID : String.valueOf(lNewID)) != null) {
						lNewID -= 1;
						if (log != null) {
							log.debug("\r\n直接取lNewID=" + strPrefix + lNewID);
						}
					}
					break;
				}

				// The random or scanned number replaces the sequential one, although the file
				// counter has already been advanced.
				lCurrent = lNewID;
			}
		}
		if (log != null) {
			log.debug("\r\n新的号码:" + lCurrent);
		}
		return (strPrefix != null && strPrefix.length() > 0) ? strPrefix + '.' + lCurrent
				: String.valueOf(lCurrent);
	}

	/**
	 * 自动产生一个与上级用户相关的“用户登录名”，由上级用户登录名加序号组成。
	 * 
	 * @param strDownName
	 *            上下级关系名，不可为null。
	 * @param lUpUserID
	 *            上一级用户ID
	 * @return “用户登录名”String类型。
	 */
	private String genLoginName(String strDownName, long lUpUserID) {
		// This builds a child login name from the parent's login name and a sequence number. The
		// result is always a non-null string.
		User upUser = getUser(lUpUserID);
		if (upUser == null) {
			setErrorMessage("上级用户不存在。");
			log.debug("上级用户" + lUpUserID + "不存在。");
			// If the parent cannot be loaded, the method falls back to the counter scheme, using
			// the relationship name as the prefix.
			return genLoginName(strDownName);
		}
		// Only the length of the IDs that findDown returns is used here, as the starting sequence
		// number. A null result counts as zero.
		long[] downUsersID = ((DbUser) upUser).findDown(strDownName, 1);
		if (downUsersID == null) {
			downUsersID = new long[0];
		}
		String[] arrayUpUserLoginName = upUser.getLoginName();
		// The prefix is "--", then the parent's first login name (or its object ID when it has
		// none), then "-". For example, a parent whose login is "a01" gives "--a01-".
		String strPreLoginName = "--"
				+ ((arrayUpUserLoginName == null || arrayUpUserLoginName.length <= 0) ? String
						.valueOf(upUser.getObjectId()) : arrayUpUserLoginName[0]) + '-';
		// 登录名前缀最长25位
		if (strPreLoginName.length() > 25) {
			// The prefix is cut to 25 characters. A long parent login therefore loses its tail,
			// and the sequence number is appended after the cut.
			strPreLoginName = strPreLoginName.substring(0, 25);
		}
		String strLoginName = strPreLoginName;
		// Numbering starts one past the existing child count and moves up until no user has the
		// name. For example, with 3 children it tries "--a01-4", then "--a01-5", and so on.
		long i = downUsersID.length + 1;
		for (; i <= 999999999; i++) {
			strLoginName = strPreLoginName + i;
			User existingUser = getUser(strLoginName);
			if (existingUser == null) {
				break;
			}
		}
		// Reaching the upper bound is only logged, and the last name tried is still returned.
		if (i >= 999999999) {
			log.error("自动生成登录名循环次数太多:" + i + " 结果" + strLoginName);
		}
		return strLoginName;
	}

	/**
	 * 重置登录名生成规则，追加到最大的用户号码后面继续生成。
	 * 
	 * @param strPrefix
	 *            用户对象名称，可以为null。
	 */
	private void resetGenerator(String strPrefix) {

		// This sets the counter for the provider and prefix key to MAX(YHH) + 1, so numbering
		// resumes after the largest existing user ID. For example, a maximum of 120 stores 121.
		synchronized (m_objSync) {
			Connection objCon = null;
			PreparedStatement objPstmt = null;
			ResultSet objRs = null;
			try {
				if (m_objProperty == null) {
					m_objProperty = new XMLProperties(Globals.getHome() + File.separatorChar
							+ USER_CONFIG_FILENAME);
				}
			} catch (Exception exopen) {
				System.err.println("配置文件" + Globals.getHome() + File.separatorChar
						+ USER_CONFIG_FILENAME + "操作异常:" + exopen.toString());
				return;
			}
			try {
				StringBuffer sbufPath = new StringBuffer();
				if (getProviderName() != null && getProviderName().length() > 0) {
					sbufPath.append(getProviderName()).append('.');
				}
				if (strPrefix != null && strPrefix.length() > 0) {
					sbufPath.append(strPrefix).append('.');
				}
				// This path uses the transaction connection from ConnectionManager, not the plain
				// one that the search methods use. It is closed in the finally block together with
				// the statement and result set.
				objCon = ConnectionManager.getTransactionConnection(getProviderName());
				objPstmt = objCon.prepareStatement(LOAD_MAX_YHH);
				objRs = objPstmt.executeQuery();
				// On an empty table, MAX returns a single NULL row, which JDBC getLong reads as 0,
				// so the counter becomes 1.
				if (objRs.next()) {
					m_objProperty.setProperty(sbufPath.toString() + USERNAME,
							(objRs.getLong(1) + 1L));
					m_objProperty.save();
				}
			} catch (Exception ex) {
				System.err.println("配置文件" + Globals.getHome() + File.separatorChar
						+ USER_CONFIG_FILENAME + "操作异常:" + ex.toString());
				if (log != null) {
					log.error("重置登录名产生规则异常：", ex);
				}
			} finally {
				ConnectionManager.close(objCon, objPstmt, objRs);
			}
		}
	}

	/**
	 * *创建一个用户（使用相同的事务)
	 * 
	 * @param password
	 *            密码
	 * @param name
	 *            用户名
	 * @param newProp
	 *            属性表
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String password, String name, Map<String, Object> newProp) {
		// This creates a user whose login name is the next generated number, with no prefix, so
		// the name is plain digits.
		synchronized (m_objCreateSync) {
			User objNewUser = null;
			String strLoginName = genLoginName();
			try {
				// The generated name must parse as a positive long. This rejects the -1 that the
				// generator returns on a config failure.
				if (strLoginName == null || Long.parseLong(strLoginName) <= 0) {
					setErrorMessage("自动获取用户号发生错误。");
					return null;
				}
			} catch (Exception e) {
				setErrorMessage(e.getMessage());
				return null;
			}
			// If the number is already taken as a login name, the counter is reset from MAX(YHH)
			// and one more number is tried. A second clash is reported as an error rather than
			// retried.
			objNewUser = getUser(strLoginName);
			if (objNewUser != null) {
				// 重置一次按规则生成
				resetGenerator(null);
				strLoginName = genLoginName();
				objNewUser = getUser(strLoginName);
				if (objNewUser != null) {
					setErrorMessage("登录名" + strLoginName + "已存在。");
					return null;
				}
			}
			// DbUser signals failure through isLoad, so its error message is copied to the manager
			// and null is returned.
			objNewUser = new DbUser(this, strLoginName, password, name, newProp);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个用户（使用相同的事务)
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param password
	 *            用户密码
	 * @param name
	 *            用户名
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String strLoginName, String password, String name) {
		// A null or empty login name skips the existence check and is passed to DbUser unchanged.
		synchronized (m_objCreateSync) {
			if (strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					setErrorMessage("登录名" + strLoginName + "已存在。");
					return null;
				}
			}
			User objNewUser = new DbUser(this, strLoginName, password, name);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个用户（使用相同的事务)
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param password
	 *            用户密码
	 * @param name
	 *            用户名
	 * @param isPasswordDigital
	 *            登录口令是否是模拟口令
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String strLoginName, String password, String name,
			boolean isPasswordDigital) {
		// This does the same as the three-argument form, and also passes the flag that says
		// whether the password is a simulated one.
		synchronized (m_objCreateSync) {
			if (strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					setErrorMessage("登录名" + strLoginName + "已存在。");
					return null;
				}
			}
			User objNewUser = new DbUser(this, strLoginName, password, name, isPasswordDigital);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个用户
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param password
	 *            用户密码
	 * @param name
	 *            用户名
	 * @param newProp
	 *            要设置属性列表
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String strLoginName, String password, String name,
			Map<String, Object> newProp) {
		// This does the same check as the three-argument form, and also passes the property map to
		// DbUser.
		synchronized (m_objCreateSync) {
			if (strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					setErrorMessage("登录名" + strLoginName + "已存在。");
					return null;
				}
			}
			User objNewUser = new DbUser(this, strLoginName, password, name, newProp);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个用户
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            用户密码
	 * @param strName
	 *            用户名
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName) {
		// Every login name in the array is checked, and the first one that is already in use
		// aborts creation. A null array skips the check.
		synchronized (m_objCreateSync) {
			if (arrayLoginName != null) {
				for (int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						setErrorMessage("登录名" + arrayLoginName[i] + "已存在。");
						return null;
					}
				}
			}
			User objNewUser = new DbUser(this, arrayLoginName, strPassword, strName);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个用户
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param password
	 *            用户密码
	 * @param name
	 *            用户名
	 * @param newProp
	 *            要设置属性列表
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String[] arrayLoginName, String password, String name,
			Map<String, Object> newProp) {
		synchronized (m_objCreateSync) {
			if (arrayLoginName != null) {
				for (int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						setErrorMessage("登录名" + arrayLoginName[i] + "已存在。");
						return null;
					}
				}
			}
			User objNewUser = new DbUser(this, arrayLoginName, password, name, newProp);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个下级用户
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            用户密码
	 * @param strName
	 *            用户名
	 * @param strDownName
	 *            下级用户层次
	 * @param lUpUserID
	 *            上级用户ID
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String strLoginName, String strPassword, String strName,
			String strDownName, Object lUpUserID) {
		// The parent ID may be any object. It is converted with Util.toLong using -1 as the
		// default before it reaches DbUser.
		synchronized (m_objCreateSync) {
			if (strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					setErrorMessage("登录名" + strLoginName + "已存在。");
					return null;
				}
			}
			User objNewUser = new DbUser(this, strLoginName, strPassword, strName, strDownName,
					Util.toLong(lUpUserID, -1));
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * This delegates with automatic login naming turned off, so the given name is checked and used
	 * as is.
	 */
	public User createUser(String loginName, String password, String name, String downName,
			Object upUserID, Map<String, Object> newProp) {
		return createUser(loginName, password, name, downName, upUserID, newProp, false);
	}

	/**
	 * 创建一个用户（使用相同的事务)
	 * 
	 * @param strLoginName
	 *            登录名
	 * @param strPassword
	 *            用户密码
	 * @param strName
	 *            用户名
	 * @param strDownName
	 *            下级用户上下级关系名
	 * @param lUpUserID
	 *            上级用户ID
	 * @param lstProp
	 *            属性列表
	 * @param bIsAutoLoginName
	 *            是否自动产生登录名
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String strLoginName, String strPassword, String strName,
			String strDownName, Object lUpUserID, Map<String, Object> lstProp,
			boolean bIsAutoLoginName) {
		// A name is generated only when the flag is set and no name was given. Otherwise a given
		// name must be unused, and an empty one is passed on as null.
		synchronized (m_objCreateSync) {
			User objNewUser;
			if (bIsAutoLoginName && (strLoginName == null || strLoginName.length() <= 0)) {
				// This uses the counter scheme without a prefix.
				strLoginName = genLoginName();
				if (strLoginName == null) {
					return null;
				}
			} else {
				if (strLoginName != null && strLoginName.length() != 0) {
					User existingUser = getUser(strLoginName);
					if (existingUser != null) {
						setErrorMessage("登录名" + strLoginName + "已存在。");
						return null;
					}
				} else {
					strLoginName = null;
				}
			}
			objNewUser = new DbUser(this, strLoginName, strPassword, strName, strDownName,
					Util.toLong(lUpUserID, -1), lstProp);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个下级用户
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            用户密码
	 * @param strName
	 *            用户名
	 * @param strDownName
	 *            下级用户层次
	 * @param lUpUserID
	 *            上级用户ID
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName,
			String strDownName, Object lUpUserID) {
		synchronized (m_objCreateSync) {
			if (arrayLoginName != null) {
				for (int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						setErrorMessage("登录名" + arrayLoginName[i] + "已存在。");
						return null;
					}
				}
			}
			User objNewUser = new DbUser(this, arrayLoginName, strPassword, strName, strDownName,
					Util.toLong(lUpUserID, -1));
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个下级用户
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            用户密码
	 * @param strName
	 *            用户名
	 * @param strDownName
	 *            下级用户层次
	 * @param lUpUserID
	 *            上级用户ID
	 * @param lstProp
	 *            属性列表
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName,
			String strDownName, Object lUpUserID, Map<String, Object> lstProp) {
		synchronized (m_objCreateSync) {
			if (arrayLoginName != null) {
				for (int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						setErrorMessage("登录名" + arrayLoginName[i] + "已存在。");
						return null;
					}
				}
			}
			User objNewUser = new DbUser(this, arrayLoginName, strPassword, strName, strDownName,
					Util.toLong(lUpUserID, -1), lstProp);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个下级用户
	 * 
	 * @param arrayLoginName
	 *            登录名数组
	 * @param strPassword
	 *            用户密码
	 * @param strName
	 *            用户名
	 * @param strDownName
	 *            下级用户层次
	 * @param lUpUserID
	 *            上级用户ID
	 * @param lstProp
	 *            属性列表
	 * @param bIsAutoLoginName
	 *            是否自动产生登录名
	 * @return 成功返回用户对象，不成功返回null
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName,
			String strDownName, Object lUpUserID, Map<String, Object> lstProp,
			boolean bIsAutoLoginName) {
		// When automatic naming is on, the given array is ignored, and a single name derived from
		// the parent's login name is used instead.
		synchronized (m_objCreateSync) {
			String[] arrayNewLoginName;
			if (!bIsAutoLoginName) {
				if (arrayLoginName != null) {
					for (int i = 0; i < arrayLoginName.length; i++) {
						User existingUser = getUser(arrayLoginName[i]);
						if (existingUser != null) {
							setErrorMessage("登录名" + arrayLoginName[i] + "已存在。");
							return null;
						}
					}
				}
				arrayNewLoginName = arrayLoginName;
			} else {
				// 取得与上级层次相关联的登录名
				arrayNewLoginName = new String[1];
				// The parent ID goes through the same Util.toLong conversion with -1 as the
				// default that the DbUser constructor call receives.
				arrayNewLoginName[0] = genLoginName(strDownName, Util.toLong(lUpUserID, -1));
				if (arrayNewLoginName[0] == null) {
					return null;
				}
			}
			User objNewUser = new DbUser(this, arrayNewLoginName, strPassword, strName, strDownName,
					Util.toLong(lUpUserID, -1), lstProp);
			if (!objNewUser.isLoad()) {
				setErrorMessage(objNewUser.getErrorMessage());
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * An ID whose text is not a long makes this throw NumberFormatException, not return null.
	 */
	@Override
	public final User getFromDB(Object objID) {
		// objID is a Long or its text, as DbFindResult gives the IDs.
		return getUser(Long.parseLong(objID.toString()));
	}

	@Override
	public final User getProxy(User dbObject) {
		// The proxy wraps the loaded user together with this manager.
		return new UserProxy(dbObject, this);
	}

	/**
	 * 从数据库中的用户信息构造一个存在的用户
	 * 
	 * @param lUserID
	 *            系统生成的用户ID
	 * @return 成功返回“用户”对象，不成功返回null
	 */
	public User getUser(long lUserID) {
		// The user is loaded by constructing a DbUser. A load failure leaves null and copies the
		// DbUser's error message into the manager's. Every existence check in this class goes
		// through the getUser overloads.
		DbUser objData = new DbUser(this, lUserID);
		if (!objData.isLoad()) {
			setErrorMessage(objData.getErrorMessage());
			return null;
		}
		return objData;
	}

	/**
	 * 从数据库中的用户信息构造一个存在的用户
	 * 
	 * @param strLoginName
	 *            登录名
	 * @return 成功返回“用户”对象，不成功返回null
	 */
	public User getUser(String strLoginName) {
		// Because any load failure returns null, the create methods treat a name as free whenever
		// loading by that name fails, not only when no row exists.
		DbUser objUser = new DbUser(this, strLoginName);
		if (!objUser.isLoad()) {
			setErrorMessage(objUser.getErrorMessage());
			return null;
		}
		return objUser;
	}

	/**
	 * 判断一个用户是否登录，如果已经登录返回该用户对象
	 * 
	 * @param strSID
	 *            登录的SessionID
	 * @param strLoginIP
	 *            登录用户IP
	 * @return 如果登录返回用户对象，未登录或登录已经超时返回null
	 */
	public User getUser(String strSID, String strLoginIP) {
		// The session is resolved to a user ID by the provider's Login object, and that ID is
		// unboxed as a Long. A value of zero or below means not logged in or expired, and the
		// Login's message is appended to the error.
		Login objLogin = ModelFactory.getLogin(getProviderName(), this);
		long lUserID = (Long) objLogin.getUserID(strSID, strLoginIP);
		if (lUserID <= 0) {
			setErrorMessage("用户没有登录或登录信息错误或登录已超时。" + objLogin.getErrorMessage());
			return null;
		}
		User objUser = getUser(lUserID);
		if (objUser == null) {
			setErrorMessage("无此用户" + lUserID);
			return null;
		}
		// The returned proxy carries the session ID along with the user.
		User objUserProxy = new UserProxy(objUser, strSID, this);
		return objUserProxy;
	}

	public boolean deleteUser(long lUserID) {
		// A user that cannot be loaded counts as deleted, so the method returns true. It returns
		// false only when delete itself fails.
		User objUser = getUser(lUserID);
		if (objUser != null) {
			if (!objUser.delete()) {
				setErrorMessage(objUser.getErrorMessage());
				return false;
			}
		}
		return true;
	}

	public boolean deleteUser(String loginName) {
		// Unlike the ID form, an unknown login name returns false. A found user is deleted through
		// its parsed object ID.
		User objUser = getUser(loginName);
		if (objUser != null) {
			return deleteUser(Long.parseLong(objUser.getObjectId().toString()));
		}
		return false;
	}

	/**
	 * 不统计用户个数，固定返回-1
	 * 
	 * @return -1
	 */
	public long getUserCount() {
		return -1;
	}

	public FindResult<User> findUser(String realm, boolean isOrderASC, int pageNum, int pageSize) {
		// Paged search by realm is not supported. It always throws a not-implemented
		// ModelException.
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * 列出所有有效的用户对象
	 * 
	 * @return 所有有效的用户ID的整型数组
	 */
	public long[] userIDs() {
		// This returns every distinct YHH in the main table. The list starts with room for 500. An
		// error gives null, not an empty array.
		LongList allUsersID = new LongList(500);
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(getProviderName());
			pstmt = con.prepareStatement(LOAD_ALL_YHH_FROM_YHXXK);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				allUsersID.add(rs.getLong(1));
			}
		} catch (SQLException sqle) {
			log.error("列出所有用户时SQL异常", sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return null;
		} catch (Exception e) {
			log.error("列出所有用户时异常", e);
			setErrorMessage("发生意外：" + e.getMessage());
			return null;
		} finally {
			// Each close runs in its own try, so a failure to close the statement still lets the
			// connection close. Close errors, including those for objects that were never opened,
			// are only logged.
			try {
				pstmt.close();
			} catch (Exception e) {
				log.error("列出所有用户关闭数据库对象异常", e);
			}
			try {
				con.close();
			} catch (Exception e) {
				log.error("列出所有用户关闭数据库异常", e);
			}
		}
		return allUsersID.toLongArray();
	}

	/**
	 * 列出拥有指定属性名/值对的用户ID整型数组
	 * 
	 * @param strPropName
	 *            指定“属性名”字符串
	 * @param strPropValue
	 *            指定“属性值”字符串
	 * @return 目前数据库中设定了指定“属性”的所有用户ID，没有符合条件的用户返回长度为0的数组，出错返回null
	 */
	public long[] userIDs(String strPropName, String strPropValue) {
		// This matches rows whose property name and value both equal the arguments. No match gives
		// a length-0 array, and a database error gives null.
		LongList lstID = new LongList(500);
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			objPstmt = objCon.prepareStatement(LOAD_YHH_BY_CS);
			objPstmt.setString(1, strPropName);
			objPstmt.setString(2, strPropValue);
			objRs = objPstmt.executeQuery();
			while (objRs.next()) {
				lstID.add(objRs.getLong(1));
			}
		} catch (SQLException sqlexception) {
			log.error("查找用户SQL异常", sqlexception);
			setErrorMessage("数据库异常：" + sqlexception.getMessage());
			return null;
		} catch (Exception exception) {
			log.error("查找用户异常", exception);
			setErrorMessage("发生异常：" + exception.getMessage());
			return null;
		} finally {
			ConnectionManager.close(objCon, objPstmt, objRs);
		}
		return lstID.toLongArray();
	}

	public long[] userIDs(FindProperty objPropCondition) {
		// Property name is always parameter 1. When bValueSQL is false, one value is bound at
		// parameter 2, wrapped with % for the LIKE types. When it is true, the values gathered in
		// lstValue are bound in order from parameter 2.
		boolean bValueSQL = false;
		List<String> lstValue = new ArrayList<String>();
		StringBuffer sbufSQL = new StringBuffer();
		sbufSQL.append("SELECT YHH FROM YHCSK WHERE CSM=?");

		// For every compare type, an empty or null value returns an empty array without querying,
		// so a missing value never widens the match to all values.
		switch (objPropCondition.getCompareType()) {
			case COMPARE_EQU:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ=?");
				break;
			case COMPARE_NOT_EQU:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ<>?");
				break;
			case COMPARE_LEFT_EQU:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("左匹配查找属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				// The LIKE forms get their % when the value is bound.
				sbufSQL.append(" AND CSZ LIKE ?");
				break;
			case COMPARE_RIGHT_EQU:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("右匹配查找属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ LIKE ?");
				break;
			case COMPARE_MIDDLE_EQU:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("中间匹配查找属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ LIKE ?");
				break;
			case COMPARE_GRT:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("大于属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ > ?");
				lstValue.add(objPropCondition.getValue().toString());
				bValueSQL = true;
				break;
			case COMPARE_GRT_EQU:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("大于等于属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ >= ?");
				lstValue.add(objPropCondition.getValue().toString());
				bValueSQL = true;
				break;
			// A "less than" search uses the value, or the max value when the value is empty. For
			// example, value "" with max "50" gives CSZ < ? bound to "50". All values are bound as
			// strings.
			case COMPARE_LES:
				if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString()
						.length() == 0)
						&& (objPropCondition.getMaxValue() == null || objPropCondition
								.getMaxValue().toString().length() == 0)) {
					log
							.debug("小于属性：" + objPropCondition.getPropertyName() + "\t值："
									+ objPropCondition.getValue() + "\t大值："
									+ objPropCondition.getMaxValue());
					return new long[0];
				}
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() <= 0) {
					sbufSQL.append(" AND CSZ < ?");
					lstValue.add(objPropCondition.getMaxValue().toString());
					bValueSQL = true;
					break;
				}
				sbufSQL.append(" AND CSZ < ?");
				lstValue.add(objPropCondition.getValue().toString());
				bValueSQL = true;
				break;
			case COMPARE_LES_EQU:
				if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString()
						.length() == 0)
						&& (objPropCondition.getMaxValue() == null || objPropCondition
								.getMaxValue().toString().length() == 0)) {
					log.debug("小于等于属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue() + "\t大值："
							+ objPropCondition.getMaxValue());
					return new long[0];
				}
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() <= 0) {
					sbufSQL.append(" AND CSZ <= ?");
					lstValue.add(objPropCondition.getMaxValue().toString());
					bValueSQL = true;
					break;
				}
				sbufSQL.append(" AND CSZ <= ?");
				lstValue.add(objPropCondition.getValue().toString());
				bValueSQL = true;
				break;
			// A range search adds a lower bound, an upper bound, or both, depending on which is
			// set. For example, value "10" with max "20" gives CSZ > ? AND CSZ < ? bound to "10"
			// and "20".
			case COMPARE_MID:
				if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString()
						.length() == 0)
						&& (objPropCondition.getMaxValue() == null || objPropCondition
								.getMaxValue().toString().length() == 0)) {
					log.debug("中间值属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue() + "\t大值："
							+ objPropCondition.getMaxValue());
					return new long[0];
				}
				if (objPropCondition.getValue() != null
						&& objPropCondition.getValue().toString().length() > 0) {
					sbufSQL.append(" AND CSZ > ?");
					lstValue.add(objPropCondition.getValue().toString());
					bValueSQL = true;
				}
				if (objPropCondition.getMaxValue() != null
						&& objPropCondition.getMaxValue().toString().length() > 0) {
					sbufSQL.append(" AND CSZ < ?");
					lstValue.add(objPropCondition.getMaxValue().toString());
					bValueSQL = true;
				}
				break;
			case COMPARE_MID_EQU:
				if ((objPropCondition.getValue() == null || objPropCondition.getValue().toString()
						.length() == 0)
						&& (objPropCondition.getMaxValue() == null || objPropCondition
								.getMaxValue().toString().length() == 0)) {
					log.debug("中间等于属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue() + "\t大值："
							+ objPropCondition.getMaxValue());
					return new long[0];
				}
				if (objPropCondition.getValue() != null
						&& objPropCondition.getValue().toString().length() > 0) {
					sbufSQL.append(" AND CSZ >= ?");
					lstValue.add(objPropCondition.getValue().toString());
					bValueSQL = true;
				}
				if (objPropCondition.getMaxValue() != null
						&& objPropCondition.getMaxValue().toString().length() > 0) {
					sbufSQL.append(" AND CSZ <= ?");
					lstValue.add(objPropCondition.getMaxValue().toString());
					bValueSQL = true;
				}
				break;
			// The value is parsed as a comma list with one placeholder per item. For example,
			// "'a','b'" becomes IN (?,?) with parameters a and b.
			case COMPARE_IN:
				if (objPropCondition.getValue() == null
						|| objPropCondition.getValue().toString().length() == 0) {
					log.debug("IN属性：" + objPropCondition.getPropertyName() + "\t值："
							+ objPropCondition.getValue());
					return new long[0];
				}
				sbufSQL.append(" AND CSZ IN ");
				appendInParams(sbufSQL, objPropCondition.getValue().toString(), lstValue);
				bValueSQL = true;
				break;
			// An unsupported compare type is logged and gives an empty array, not null.
			default:
				log.error("不支持的比较方式：" + objPropCondition.getCompareType());
				return new long[0];
		}
		LongList lstID = new LongList(500);
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			objPstmt = objCon.prepareStatement(sbufSQL.toString());
			objPstmt.setString(1, objPropCondition.getPropertyName());
			if (!bValueSQL) {
				switch (objPropCondition.getCompareType()) {
					case COMPARE_LEFT_EQU:
						objPstmt.setString(2, objPropCondition.getValue() + "%");
						break;
					case COMPARE_RIGHT_EQU:
						objPstmt.setString(2, "%" + objPropCondition.getValue());
						break;
					case COMPARE_MIDDLE_EQU:
						objPstmt.setString(2, "%" + objPropCondition.getValue() + "%");
						break;
					// The equality and inequality types bind the value's text unchanged.
					default:
						objPstmt.setString(2, objPropCondition.getValue().toString());
						break;
				}
			} else {
				// The offset of 2 skips the property name, which is already bound at parameter 1.
				for (int n = 0; n < lstValue.size(); n++) {
					objPstmt.setString(n + 2, lstValue.get(n));
				}
			}
			objRs = objPstmt.executeQuery();
			while (objRs.next()) {
				lstID.add(objRs.getLong(1));
			}
		} catch (SQLException sqlexception) {
			log.error("查找用户SQL异常", sqlexception);
			setErrorMessage("数据库异常：" + sqlexception.getMessage());
			return null;
		} catch (Exception exception) {
			log.error("查找用户异常", exception);
			setErrorMessage("发生异常：" + exception.getMessage());
			return null;
		} finally {
			ConnectionManager.close(objCon, objPstmt, objRs);
		}
		return lstID.toLongArray();
	}

	public long[] userIDs(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// This delegates with every exact-match flag false, so the login name, user name and both
		// IPs are matched by substring with LIKE.
		return userIDs(loginName, false, name, false, thisLoginTimeFrom, thisLoginTimeTo,
				lastLoginTimeFrom, lastLoginTimeTo, loginIP, false, lastLoginIP, false, logout,
				status, style, genTimeFrom, genTimeTo, condition, buyProduct, orderTime, range,
				startPage, sort, sortdesc, result, nFindType);
	}

	/**
	 * 根据给定的用户扩展属性查询用户。（在性能上，不建议第一个参数使用模糊查询）
	 * 
	 * @param loginName
	 *            查找用户登录名，长度大于0有效
	 * @param bEquLoginName
	 *            是否精确匹配登录名
	 * @param name
	 *            查找用户名字，长度大于0有效
	 * @param bEquName
	 *            是否精确匹配用户名
	 * @param thisLoginTimeFrom
	 *            本次登录开始时间，大于0有效
	 * @param thisLoginTimeTo
	 *            本次登录结束时间，大于0有效
	 * @param lastLoginTimeFrom
	 *            上次登录开始时间，大于0有效
	 * @param lastLoginTimeTo
	 *            上次登录结束时间，大于0有效
	 * @param loginIP
	 *            登录IP地址，长度大于0有效
	 * @param bEquLoginIP
	 *            是否精确匹配登录IP
	 * @param lastLoginIP
	 *            上次登录IP地址，长度大于0有效
	 * @param bEquLastLoginIP
	 *            是否精确匹配上次登录IP
	 * @param logout
	 *            退出标志，大于等于零有效
	 * @param status
	 *            状态，大于等于零有效
	 * @param style
	 *            用户样式，大于等于零有效
	 * @param genTimeFrom
	 *            注册用户开始时间，大于零有效
	 * @param genTimeTo
	 *            注册用户结束时间，大于零有效
	 * @param lstCondition
	 *            属性列表，有效长度
	 * @param buyProduct
	 *            查找购买产品，长度大于0有效
	 * @param orderTime
	 *            查找定单时间，大于0有效
	 * @param upUser
	 *            上级用户，与downName一起限定为其下级用户
	 * @param downName
	 *            上下级关系名
	 * @param result
	 *            返回参数指向结果数的指针
	 * @param nFindType
	 *            查找类型
	 * @return 用户ID列表
	 */
	public long[] userIDs(String loginName, boolean bEquLoginName, String name, boolean bEquName,
			long thisLoginTimeFrom, long thisLoginTimeTo, long lastLoginTimeFrom,
			long lastLoginTimeTo, String loginIP, boolean bEquLoginIP, String lastLoginIP,
			boolean bEquLastLoginIP, int logout, int status, int style, long genTimeFrom,
			long genTimeTo, LinkedList lstCondition, FindProperty buyProduct,
			FindProperty orderTime, User upUser, String downName, int range, int startPage,
			String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// lstAllID collects the result across the stages: login names, base record fields,
		// properties, orders, and then the parent filter and paging. lstBaseID is set from
		// lstAllID after the base stage when the search type is AND.
		LongList lstAllID = new LongList(500);
		LongList lstBaseID = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		StringBuffer sbufSQL = null;
		String strStateSQL = null;

		boolean bStatement = false;
		boolean bQuery = false; // 指定了查询，不需要全部查找
		boolean bBaseQuery = false;
		boolean bLoginQuery = false; // 指定了登录名查询
		boolean bPropQuery = false;

		try {
			conn = ConnectionManager.getConnection(getProviderName());
			// The login stage searches YHSY by DLM, either exactly or as %loginName%.
			if (loginName != null && loginName.length() > 0) {
				sbufSQL = new StringBuffer();
				if (bEquLoginName) {
					sbufSQL.append("SELECT DISTINCT YHH FROM YHSY WHERE DLM=?");
				} else {
					sbufSQL.append("SELECT DISTINCT YHH FROM YHSY WHERE DLM LIKE ?");
				}
				if (log != null) {
					log.debug("find loginName : " + sbufSQL.toString());
				}
				pstmt = conn.prepareStatement(sbufSQL.toString());
				if (bEquLoginName) {
					pstmt.setString(1, loginName);
				} else {
					pstmt.setString(1, '%' + loginName + '%');
				}
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					lstAllID.add( rs.getLong(1) );
				}
				rs.close();
				pstmt.close();
				bQuery = true;
				bLoginQuery = true;
				// In AND mode, a login search with no match ends the whole search with an empty
				// array. In OR mode the search goes on.
				if (nFindType == FindType.FIND_TYPE_AND && lstAllID.size() <= 0) {
					return new long[0];
				}
			}
			// A base field counts as set when it is positive (times), non-empty (strings), or zero
			// or above (logout, status, style). Callers pass -1 to leave a numeric field unset.
			if ( (name != null && name.length() > 0) || thisLoginTimeFrom > 0
					|| thisLoginTimeTo > 0 || lastLoginTimeFrom > 0 || lastLoginTimeTo > 0
					|| (loginIP != null && loginIP.length() > 0)
					|| (lastLoginIP != null && lastLoginIP.length() > 0) || logout >= 0
					|| status >= 0 || style >= 0 || genTimeFrom > 0 || genTimeTo > 0) {
				sbufSQL = new StringBuffer();
				sbufSQL.append(LOAD_ALL_YHH_FROM_YHXXK).append(" WHERE");
				boolean bAddAnd;
				// In AND mode with earlier matches, the query is restricted to them with a literal
				// IN list. In OR mode, earlier IDs are not used here, and base matches are added
				// to them.
				if (lstAllID.size() > 0 && nFindType == FindType.FIND_TYPE_AND) {
					sbufSQL.append(" YHH IN(");
					for (int i = 0; i < lstAllID.size(); i++) {
						if (i > 0) {
							sbufSQL.append(',');
						}
						sbufSQL.append(lstAllID.get(i));
					}
					sbufSQL.append(')');
					bAddAnd = true;
				} else {
					bAddAnd = false;
				}
				// The first condition gets no connector, and each later one gets AND or OR by find
				// type. For example, AND mode with prior IDs 3 and 7, a name and status 1 gives
				// "... WHERE YHH IN(3,7) AND YHXM LIKE ? AND ZT=1".
				if (name != null && name.length() > 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					} else {
						bAddAnd = true;
					}
					if (bEquName) {
						sbufSQL.append(" YHXM=?");
					} else {
						sbufSQL.append(" YHXM LIKE ?");
					}
				}
				// Current login times are written into the SQL as literal numbers, not
				// placeholders. In OR mode a two-sided range is parenthesised so that its inner
				// AND binds first.
				if (thisLoginTimeFrom > 0 || thisLoginTimeTo > 0) {
					if (nFindType == FindType.FIND_TYPE_AND) {
						if (bAddAnd) {
							sbufSQL.append(" AND");
						}
						if (thisLoginTimeFrom > 0 && thisLoginTimeTo > 0) {
							sbufSQL.append(" BCDLSJ > ").append(thisLoginTimeFrom).append(
									" AND BCDLSJ < ").append(thisLoginTimeTo);
						} else if (thisLoginTimeFrom > 0) {
							sbufSQL.append(" BCDLSJ > ").append(thisLoginTimeFrom);
						} else {
							sbufSQL.append(" BCDLSJ < ").append(thisLoginTimeTo);
						}
					} else {
						if (bAddAnd) {
							sbufSQL.append(" OR");
						}
						if (thisLoginTimeFrom > 0 && thisLoginTimeTo > 0) {
							sbufSQL.append(" (BCDLSJ > ").append(thisLoginTimeFrom).append(
									" AND BCDLSJ < ").append(thisLoginTimeTo).append(')');
						} else if (thisLoginTimeFrom > 0) {
							sbufSQL.append(" BCDLSJ > ").append(thisLoginTimeFrom);
						} else {
							sbufSQL.append(" BCDLSJ < ").append(thisLoginTimeTo);
						}
					}
					bAddAnd = true;
				}
				// Last login times use placeholders, which the binding block below fills in this
				// same order.
				if (lastLoginTimeFrom > 0 || lastLoginTimeTo > 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					if (lastLoginTimeFrom > 0 && lastLoginTimeTo > 0) {
						sbufSQL.append(" (SCDLSJ > ? AND SCDLSJ < ?)");
					} else if (lastLoginTimeFrom > 0) {
						sbufSQL.append(" SCDLSJ > ?");
					} else {
						sbufSQL.append(" SCDLSJ < ?");
					}
					bAddAnd = true;
				}
				if (loginIP != null && loginIP.length() > 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					if (bEquLoginIP) {
						sbufSQL.append(" BCDLDZ=?");
					} else {
						sbufSQL.append(" BCDLDZ LIKE ?");
					}
					bAddAnd = true;
				}
				if (lastLoginIP != null && lastLoginIP.length() > 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					if (bEquLastLoginIP) {
						sbufSQL.append(" SCDLDZ=?");
					} else {
						sbufSQL.append(" SCDLDZ LIKE ?");
					}
					bAddAnd = true;
				}
				// Logout, status, style and the registration times are appended as literal numbers
				// and take no parameter.
				if (logout >= 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					sbufSQL.append(" TCBJ=").append(logout);
					bAddAnd = true;
				}
				if (status >= 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					sbufSQL.append(" ZT=").append(status);
					bAddAnd = true;
				}
				if (style >= 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					sbufSQL.append(" YMFG=").append(style);
					bAddAnd = true;
				}
				if (genTimeFrom > 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					sbufSQL.append(" ZCSJ>").append(genTimeFrom);
					bAddAnd = true;
				}
				if (genTimeTo > 0) {
					if (bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						} else {
							sbufSQL.append(" OR");
						}
					}
					sbufSQL.append(" ZCSJ<").append(genTimeTo);
					bAddAnd = true;
				}
				if (log != null) {
					log.debug("find YHXX : " + sbufSQL.toString());
				}
				pstmt = conn.prepareStatement(sbufSQL.toString());
				// Placeholders are bound in the order they were appended: name, then last login
				// times, then login IP, then last login IP. The other fields are literal numbers and
				// take no parameter, so a new parameterised field must keep this order.
				int i = 1;
				if (name != null && name.length() > 0) {
					if (bEquName) {
						pstmt.setString(i, name);
					} else {
						pstmt.setString(i, '%' + name + '%');
					}
					i++;
				}
				if (lastLoginTimeFrom > 0) {
					pstmt.setLong(i, lastLoginTimeFrom);
					i++;
				}
				if (lastLoginTimeTo > 0) {
					pstmt.setLong(i, lastLoginTimeTo);
					i++;
				}
				if (loginIP != null && loginIP.length() > 0) {
					if (bEquLoginIP) {
						pstmt.setString(i, loginIP);
					} else {
						pstmt.setString(i, '%' + loginIP + '%');
					}
					i++;
				}
				if (lastLoginIP != null && lastLoginIP.length() > 0) {
					if (bEquLastLoginIP) {
						pstmt.setString(i, lastLoginIP);
					} else {
						pstmt.setString(i, '%' + lastLoginIP + '%');
					}
					i++;
				}
				// Each ID the query returns is appended only if lstAllID does not hold it yet. The
				// check is a linear scan, so cost grows with both list sizes.
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					boolean bAlreadyHave = false;
					long lCurrentID = rs.getLong(1);
					for (int n = 0; n < lstAllID.size(); n++) {
						if (lCurrentID == lstAllID.get(n)) {
							bAlreadyHave = true;
						}
					}
					if (!bAlreadyHave) {
						lstAllID.add(lCurrentID);
					}
				}
				rs.close();
				pstmt.close();
				// In AND mode, a base query that leaves no IDs ends the search with an empty
				// array.
				if (nFindType == FindType.FIND_TYPE_AND && lstAllID.size() <= 0) {
					return new long[0];
				}
				bQuery = true;
				bBaseQuery = true;
				if (lstAllID.size() > 0 && nFindType == FindType.FIND_TYPE_AND) {
					// This captures the IDs held after the base stage. OR-typed properties are
					// later restricted to this list instead of to earlier property results.
					lstBaseID = new LongList(lstAllID.toArray());
				}
			}
			// Each FindProperty in the list gets its own query on the property table. Entries that
			// are not FindProperty objects, and entries with a blank property name, are skipped.
			if (lstCondition != null && lstCondition.size() > 0) {
				LongList lstPropID = new LongList(500);
				StringBuffer sbufPropNameSQL = new StringBuffer();
				FindProperty cmpProp;
				LongList lstOldID;
				for (int n = 0; n < lstCondition.size(); n++) {
					Object obj = lstCondition.get(n);
					if (obj instanceof FindProperty) {
						cmpProp = (FindProperty) obj;
					} else {
						continue;
					}
					if (cmpProp.getPropertyName() == null
							|| cmpProp.getPropertyName().length() == 0) {
						log.debug("跳过查找的属性：" + cmpProp.getPropertyName());
						continue;
					}
					sbufSQL = new StringBuffer();
					sbufSQL.append("SELECT YHH FROM YHCSK WHERE");
					// A restriction list applies when either the search or this property is
					// AND-typed. It is lstAllID for the first entry, lstBaseID (or lstPropID if
					// that is null) for a later OR-typed property, and otherwise lstPropID, which
					// holds the earlier property results.
					if (nFindType == FindType.FIND_TYPE_AND
							|| cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
						if (n == 0) {
							lstOldID = lstAllID;
						} else if (cmpProp.getFindType() == FindType.FIND_TYPE_OR) {
							if (lstBaseID != null) {
								lstOldID = lstBaseID;
							} else {
								lstOldID = lstPropID;
							}
						} else {
							lstOldID = lstPropID;
						}
						// If the restriction list is empty after an earlier query, the property is
						// skipped rather than run over all rows. That earlier query must have been
						// the login or base stage, or the property itself must be AND-typed.
						if (lstOldID.size() <= 0
								&& bQuery
								&& (bLoginQuery || bBaseQuery || cmpProp.getFindType() == FindType.FIND_TYPE_AND)) {
							log.trace("与的方式查找属性：" + cmpProp.getPropertyName() + "\t并前面已经没有匹配项。");
							continue;
						}
						// An empty restriction list that did not cause a skip adds no IN clause,
						// so this property's query covers all users.
						if (lstOldID.size() > 0) {
							sbufSQL.append(" YHH IN(");
							for (int i = 0; i < lstOldID.size(); i++) {
								if (i > 0) {
									sbufSQL.append(',');
								}
								sbufSQL.append(lstOldID.get(i));
							}
							sbufSQL.append(") AND");
						}
					}
					// The name clause buffer is reused for each property. Its parameters go into
					// lstParam first and the value parameters follow, matching the placeholder
					// order in sbufSQL.
					sbufPropNameSQL.delete(0, sbufPropNameSQL.length());
					List<String> lstParam = new ArrayList<String>();
					// The property name uses its own compare type. The two range types cannot
					// apply to a single name, so they fall back to equality and log an error. IN
					// parses the name as a comma list.
					switch (cmpProp.getNameCompareType()) {
						case COMPARE_EQU:
							sbufPropNameSQL.append(" CSM=?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_NOT_EQU:
							sbufPropNameSQL.append(" CSM<>?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_LEFT_EQU:
							sbufPropNameSQL.append(" CSM LIKE ?");
							lstParam.add(cmpProp.getPropertyName() + '%');
							break;
						case COMPARE_RIGHT_EQU:
							sbufPropNameSQL.append(" CSM LIKE ?");
							lstParam.add('%' + cmpProp.getPropertyName());
							break;
						case COMPARE_MIDDLE_EQU:
							sbufPropNameSQL.append(" CSM LIKE ?");
							lstParam.add("%" + cmpProp.getPropertyName() + "%");
							break;
						case COMPARE_GRT:
							sbufPropNameSQL.append(" CSM>?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_GRT_EQU:
							sbufPropNameSQL.append(" CSM>=?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_LES:
							sbufPropNameSQL.append(" CSM<?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_LES_EQU:
							sbufPropNameSQL.append(" CSM<=?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_MID:
							log.error("查找用户时属性名称不支持中间匹配。");
							sbufPropNameSQL.append(" CSM=?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_MID_EQU:
							log.error("查找用户时属性名称不支持中间并相等的匹配。");
							sbufPropNameSQL.append(" CSM=?");
							lstParam.add(cmpProp.getPropertyName());
							break;
						case COMPARE_IN:
							sbufPropNameSQL.append(" CSM IN ");
							appendInParams(sbufPropNameSQL, cmpProp.getPropertyName(), lstParam);
							break;
						default:
							sbufPropNameSQL.append(" CSM=?");
							lstParam.add(cmpProp.getPropertyName());
							break;
					}
					// The value clause is built as in the single-condition userIDs. An empty value
					// skips the property, and the name clause built for it is discarded.
					switch (cmpProp.getCompareType()) {
						case COMPARE_EQU:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("匹配查找属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ=?");
							lstParam.add(cmpProp.getValue().toString());
							break;
						case COMPARE_NOT_EQU:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("匹配查找属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ<>?");
							lstParam.add(cmpProp.getValue().toString());
							break;
						case COMPARE_LEFT_EQU:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("左匹配查找属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
							lstParam.add(cmpProp.getValue() + "%");
							break;
						case COMPARE_RIGHT_EQU:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("右匹配查找属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
							lstParam.add('%' + cmpProp.getValue().toString());
							break;
						case COMPARE_MIDDLE_EQU:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("中间匹配查找属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
							lstParam.add("%" + cmpProp.getValue() + "%");
							break;
						case COMPARE_GRT:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("大于属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ > ?");
							lstParam.add(cmpProp.getValue().toString());
							break;
						case COMPARE_GRT_EQU:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("大于等于属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ >= ?");
							lstParam.add(cmpProp.getValue().toString());
							break;
						case COMPARE_LES:
							if ((cmpProp.getValue() == null || cmpProp.getValue().toString()
									.length() == 0)
									&& (cmpProp.getMaxValue() == null || cmpProp.getMaxValue()
											.toString().length() == 0)) {
								log.debug("小于属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL);
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() <= 0) {
								sbufSQL.append(" AND CSZ < ?");
								lstParam.add(cmpProp.getMaxValue().toString());
								break;
							}
							sbufSQL.append(" AND CSZ < ?");
							lstParam.add(cmpProp.getValue().toString());
							break;
						case COMPARE_LES_EQU:
							if ((cmpProp.getValue() == null || cmpProp.getValue().toString()
									.length() == 0)
									&& (cmpProp.getMaxValue() == null || cmpProp.getMaxValue()
											.toString().length() == 0)) {
								log.debug("小于等于属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL);
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() <= 0) {
								sbufSQL.append(" AND CSZ <= ?");
								lstParam.add(cmpProp.getMaxValue().toString());
								break;
							}
							sbufSQL.append(" AND CSZ <= ?");
							lstParam.add(cmpProp.getValue().toString());
							break;
						case COMPARE_MID:
							if ((cmpProp.getValue() == null || cmpProp.getValue().toString()
									.length() == 0)
									&& (cmpProp.getMaxValue() == null || cmpProp.getMaxValue()
											.toString().length() == 0)) {
								log.debug("中间值属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL);
							if (cmpProp.getValue() != null
									&& cmpProp.getValue().toString().length() > 0) {
								sbufSQL.append(" AND CSZ > ?");
								lstParam.add(cmpProp.getValue().toString());
							}
							if (cmpProp.getMaxValue() != null
									&& cmpProp.getMaxValue().toString().length() > 0) {
								sbufSQL.append(" AND CSZ < ?");
								lstParam.add(cmpProp.getMaxValue().toString());
							}
							break;
						case COMPARE_MID_EQU:
							if ((cmpProp.getValue() == null || cmpProp.getValue().toString()
									.length() == 0)
									&& (cmpProp.getMaxValue() == null || cmpProp.getMaxValue()
											.toString().length() == 0)) {
								log.debug("中间等于属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL);
							if (cmpProp.getValue() != null
									&& cmpProp.getValue().toString().length() > 0) {
								sbufSQL.append(" AND CSZ >= ?");
								lstParam.add(cmpProp.getValue().toString());
							}
							if (cmpProp.getMaxValue() != null
									&& cmpProp.getMaxValue().toString().length() > 0) {
								sbufSQL.append(" AND CSZ <= ?");
								lstParam.add(cmpProp.getMaxValue().toString());
							}
							break;
						case COMPARE_IN:
							if (cmpProp.getValue() == null
									|| cmpProp.getValue().toString().length() == 0) {
								log.debug("IN属性：" + cmpProp.getPropertyName() + "\t值："
										+ cmpProp.getValue());
								continue;
							}
							sbufSQL.append(sbufPropNameSQL).append(" AND CSZ IN ");
							appendInParams(sbufSQL, cmpProp.getValue().toString(), lstParam);
							break;
						default:
							log.error("不支持的比较方式：" + cmpProp.getCompareType());
							continue;
					}
					// An AND-typed property clears lstPropID before collecting, so the list then
					// holds only its own matches. OR-typed properties add to what is already
					// there.
					if (cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
						lstPropID.empty();
					}
					if (log != null) {
						log
								.debug("查找类型=" + nFindType + " 属性查找类型=" + cmpProp.getFindType()
										+ " 比较方式=" + cmpProp.getCompareType() + " 查找属性名="
										+ cmpProp.getPropertyName() + "\t查找属性值="
										+ cmpProp.getValue() + "\r\nSQL=" + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					for (int i = 0; i < lstParam.size(); i++) {
						pstmt.setString(i + 1, lstParam.get(i));
					}
					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						boolean bAlreadyHave = false;
						long lCurrentID = rs.getLong(1);
						for (int i = 0; i < lstPropID.size(); i++) {
							if (lCurrentID == lstPropID.get(i)) {
								bAlreadyHave = true;
							}
						}
						if (!bAlreadyHave) {
							lstPropID.add(lCurrentID);
						}
					}
					rs.close();
					pstmt.close();
					// In AND mode, a property with no match after any earlier query ends the
					// search with an empty array.
					if (nFindType == FindType.FIND_TYPE_AND && lstPropID.size() <= 0 && bQuery) {
						return new long[0];
					}
					bQuery = true;
					bPropQuery = true;
				}
				// In AND mode the property results replace the list. In OR mode they are merged
				// into lstAllID without duplicates.
				if (nFindType == FindType.FIND_TYPE_AND) {
					lstAllID = lstPropID;
				} else {
					// 合并到ID结果
					for (int i = 0; i < lstPropID.size(); i++) {
						boolean bAlreadyHave = false;
						long lCurrentID = lstPropID.get(i);
						for (int j = 0; j < lstAllID.size(); j++) {
							if (lCurrentID == lstAllID.get(j)) {
								bAlreadyHave = true;
							}
						}
						if (!bAlreadyHave) {
							lstAllID.add(lCurrentID);
						}
					}
				}
			}
			// When both a product and an order time are given, the orders table DDK is joined with
			// DDCPK on DDH. A value that does not parse as a long stays 0 and counts as unset.
			if (buyProduct != null
					&& orderTime != null
					&& (buyProduct.getValue() != null && buyProduct.getValue().toString().length() > 0)
					&& ((orderTime.getValue() != null && orderTime.getValue().toString().length() > 0) || (orderTime
							.getMaxValue() != null && orderTime.getMaxValue().toString().length() > 0))) {
				long lProductID = 0;
				long lFromTime = 0;
				long lToTime = 0;
				try {
					lProductID = Long.parseLong(buyProduct.getValue().toString());
				} catch (Exception ex) {
				}
				try {
					lFromTime = Long.parseLong(orderTime.getValue().toString());
				} catch (Exception ex) {
				}
				try {
					lToTime = Long.parseLong(orderTime.getMaxValue().toString());
				} catch (Exception ex) {
				}
				sbufSQL = new StringBuffer();
				sbufSQL
						.append("SELECT YHH FROM DDK a,DDCPK b WHERE a.DDH=b.DDH");
				// With product 5 and times 100 to 200, a non-AND order time gives " AND (b.CPH=?
				// OR ( b.CSSJ >= ? AND b.CSSJ <= ?))". An AND order time gives " AND b.CPH=? AND
				// b.CSSJ >= ? AND b.CSSJ <= ?".
				if (lProductID > 0) {
					sbufSQL.append((orderTime.getFindType() != FindType.FIND_TYPE_AND) &&
							(lFromTime > 0 || lToTime > 0) ? " AND (b.CPH=?" : " AND b.CPH=?");
				}
				if (orderTime.getFindType() == FindType.FIND_TYPE_AND
						&& (lFromTime > 0 || lToTime > 0)) {
					sbufSQL.append(" AND");
				} else if (lFromTime > 0 && lToTime > 0) {
					// With a non-AND order time, the range is joined to the product by OR inside
					// the join, and parenthesised when both bounds exist.
					sbufSQL.append(lProductID > 0 ? " OR (" : " AND (");
				} else if (lFromTime > 0 || lToTime > 0) {
					sbufSQL.append(lProductID > 0 ? " OR" : " AND");
				}
				if (lFromTime > 0) {
					sbufSQL.append(" b.CSSJ >= ?");
				}
				if (lToTime > 0) {
					if (lFromTime > 0) {
						sbufSQL.append(" AND");
					}
					sbufSQL.append(" b.CSSJ <= ?");
				}
				if (orderTime.getFindType() != FindType.FIND_TYPE_AND && lFromTime > 0
						&& lToTime > 0) {
					sbufSQL.append(')');
				}
				if (orderTime.getFindType() != FindType.FIND_TYPE_AND && lProductID > 0
						&& (lFromTime > 0 || lToTime > 0)) {
					sbufSQL.append(')');
				}
				// When buyProduct is AND-typed, the order query is restricted to the current IDs,
				// and the list is emptied so that the query's result becomes the new list.
				if (lstAllID.size() > 0 && buyProduct.getFindType() == FindType.FIND_TYPE_AND) {
					sbufSQL.append(" AND a.YHH IN(");
					for (int i = 0; i < lstAllID.size(); i++) {
						if (i > 0) {
							sbufSQL.append(',');
						}
						sbufSQL.append(lstAllID.get(i));
					}
					sbufSQL.append(')');
					lstAllID.empty();
				}
				// If neither the product nor the times parsed to a positive value, no order query
				// runs.
				if (lProductID <= 0 && lFromTime <= 0 && lToTime <= 0) {
					pstmt = null;
				} else {
					if (log != null) {
						log.debug("find by Product on time : " + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					// Parameters are bound in the same order the placeholders were appended:
					// product, then from time, then to time.
					int i = 1;
					if (lProductID > 0) {
						pstmt.setLong(i, lProductID);
						i++;
					}
					if (lFromTime > 0) {
						pstmt.setLong(i, lFromTime);
						i++;
					}
					if (lToTime > 0) {
						pstmt.setLong(i, lToTime);
						i++;
					}
				}
			} else if (buyProduct != null && buyProduct.getValue() != null
					&& buyProduct.getValue().toString().length() > 0) {
				long lProductID = 0;
				try {
					lProductID = Long.parseLong(buyProduct.getValue().toString());
				} catch (Exception ex) {
				}
				// A product-only search runs only for a positive parsed product ID. Otherwise this
				// stage is skipped.
				if (lProductID > 0) {
					sbufSQL = new StringBuffer();
					sbufSQL
							.append("SELECT YHH FROM DDK a,DDCPK b WHERE a.DDH=b.DDH AND b.CPH=?");
					if (lstAllID.size() > 0
							&& buyProduct.getFindType() == FindType.FIND_TYPE_AND) {
						sbufSQL.append(" AND a.YHH IN(");
						for (int i = 0; i < lstAllID.size(); i++) {
							if (i > 0) {
								sbufSQL.append(',');
							}
							sbufSQL.append(lstAllID.get(i));
						}
						sbufSQL.append(')');
						lstAllID.empty();
					}
					if (log != null) {
						log.debug("find buy product : " + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					pstmt.setLong(1, lProductID);
				} else {
					pstmt = null;
				}
			} else if (orderTime != null
					&& ((orderTime.getValue() != null && orderTime.getValue().toString().length() > 0) || (orderTime
							.getMaxValue() != null && orderTime.getMaxValue().toString().length() > 0))) {
				// A time-only search reads CSSJ straight from DDK with no join. It is restricted
				// to the current IDs, and then replaces them, when orderTime is AND-typed.
				long lFromTime = 0;
				long lToTime = 0;
				try {
					lToTime = Long.parseLong(orderTime.getMaxValue().toString());
				} catch (Exception ex) {
				}
				try {
					lFromTime = Long.parseLong(orderTime.getValue().toString());
				} catch (Exception ex) {
				}
				if (lFromTime <= 0 && lToTime <= 0) {
					pstmt = null;
				} else {
					sbufSQL = new StringBuffer();
					sbufSQL.append("SELECT YHH FROM DDK WHERE");
					if (lFromTime > 0) {
						sbufSQL.append(" CSSJ >= ?");
					}
					if (lToTime > 0) {
						if (lFromTime > 0) {
							sbufSQL.append(" AND");
						}
						sbufSQL.append(" CSSJ <= ?");
					}
					if (lstAllID.size() > 0
							&& orderTime.getFindType() == FindType.FIND_TYPE_AND) {
						sbufSQL.append(" AND YHH IN(");
						for (int i = 0; i < lstAllID.size(); i++) {
							if (i > 0) {
								sbufSQL.append(',');
							}
							sbufSQL.append(lstAllID.get(i));
						}
						sbufSQL.append(')');
						lstAllID.empty();
					}
					if (log != null) {
						log.debug("find buy time : " + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					int i = 1;
					if (lFromTime > 0) {
						pstmt.setLong(i, lFromTime);
						i++;
					}
					if (lToTime > 0) {
						pstmt.setLong(i, lToTime);
					}
				}
			} else {
				pstmt = null;
			}
			// The single order query, if one was built, is merged into lstAllID without
			// duplicates, and it counts as a query run.
			if (pstmt != null) {
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					boolean bAlreadyHave = false;
					long lCurrentID = rs.getLong(1);
					for (int i = 0; i < lstAllID.size(); i++) {
						if (lCurrentID == lstAllID.get(i)) {
							bAlreadyHave = true;
						}
					}
					if (!bAlreadyHave) {
						lstAllID.add(lCurrentID);
					}
				}
				rs.close();
				pstmt.close();
				bQuery = true;
			}
			if (!bQuery) {
				// 没有任何设定也就是全部查找
				log.trace("未指定查询条件，列出所有用户。");
				// With no criteria at all, a parent and relationship name make the method return
				// the parent's findDown IDs directly, so both the full-table scan and paging are
				// skipped.
				if (upUser != null && downName != null && downName.length() > 0) {
					long[] downUserIDs = ((DbUser) upUser).findDown(downName);
					if (result != null && result.length > 0) {
						result[0] = downUserIDs.length;
					}
					return downUserIDs;
				}
				pstmt = conn.prepareStatement(LOAD_ALL_YHH);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					lstAllID.add(rs.getLong(1));
				}
				pstmt.close();
			}
			// This keeps only IDs that the parent reports as its downline under downName.
			// Decrementing the index after a removal makes the loop check the element that moved
			// into that slot.
			if (upUser != null && downName != null && downName.length() > 0 && lstAllID.size() > 0) {
				for (int i = 0; i < lstAllID.size(); i++) {
					if (!((DbUser) upUser).isDown(downName, lstAllID.get(i))) {
						lstAllID.remove(i);
						i--;
					}
				}
			}
			// The caller passes result as a one-slot output. It gets the total match count before
			// paging.
			if (result != null && result.length > 0) {
				result[0] = lstAllID.size();
			}
			// Paging uses a 1-based startPage. For example, 25 IDs with range 10 and startPage 3
			// give offset 20 and return 5 IDs. A page past the end gives an empty array, and a
			// range of zero or below, or one no smaller than the count, returns everything.
			if (range > 0 && range < lstAllID.size()) {
				int i = (startPage - 1) * range;
				if (i >= lstAllID.size()) {
					return new long[0];
				} else {
					int nSize;
					if (range < lstAllID.size() - i) {
						nSize = range;
					} else {
						nSize = lstAllID.size() - i;
					}
					LongList allUsersID = new LongList(nSize);
					for (int n = 0; n < nSize; n++) {
						allUsersID.add(lstAllID.get(i + n));
					}
					lstAllID = allUsersID;
				}
			}
		} catch (SQLException sqlexception) {
			// Any failure returns null, and the last SQL text built is logged for diagnosis.
			log.error("查找用户SQL错误。" + (sbufSQL == null ? "" : "SQL=" + sbufSQL.toString()),
					sqlexception);
			setErrorMessage("发生意外：" + sqlexception.getMessage());
			return null;
		} catch (Exception exception) {
			log.error("用户查找异常", exception);
			setErrorMessage("发生意外：" + exception.getMessage());
			return null;
		} finally {
			// Early returns also pass through this block, so the last prepared statement and the
			// connection are closed on every path.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception ex) {
				log.error("查找用户关闭数据异常", ex);
			}
			try {
				conn.close();
			} catch (Exception ex) {
				log.error("查找用户关闭数据库连接异常", ex);
			}
		}
		log.trace("查找用户返回结果：" + lstAllID.size());
		return lstAllID.toLongArray();
	}

	/**
	 * This delegates with no parent user or relationship name, so no downline filter is applied.
	 */
	public long[] userIDs(String loginName, boolean bEquLoginName, String name, boolean bEquName,
			long thisLoginTimeFrom, long thisLoginTimeTo, long lastLoginTimeFrom,
			long lastLoginTimeTo, String loginIP, boolean bEquLoginIP, String lastLoginIP,
			boolean bEquLastLoginIP, int logout, int status, int style, long genTimeFrom,
			long genTimeTo, LinkedList condition, FindProperty buyProduct, FindProperty orderTime,
			int range, int startPage, String sort, boolean sortdesc, long[] result,
			FindType nFindType) {
		return userIDs(loginName, bEquLoginName, name, bEquName, thisLoginTimeFrom, thisLoginTimeTo,
				lastLoginTimeFrom, lastLoginTimeTo, loginIP, bEquLoginIP, lastLoginIP,
				bEquLastLoginIP, logout, status, style, genTimeFrom, genTimeTo, condition,
				buyProduct, orderTime, null, null, range, startPage, sort, sortdesc, result,
				nFindType);
	}

	/**
	 * This delegates with no product or order time conditions.
	 */
	public long[] userIDs(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, int range, int startPage, String sort, boolean sortdesc,
			long[] result, FindType nFindType) {
		return userIDs(loginName, name, thisLoginTimeFrom, thisLoginTimeTo, lastLoginTimeFrom,
				lastLoginTimeTo, loginIP, lastLoginIP, logout, status, style, genTimeFrom,
				genTimeTo, condition, null, null, range, startPage, sort, sortdesc, result,
				nFindType);
	}

	/**
	 * This defaults the find type to AND.
	 */
	public long[] userIDs(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, int range, int startPage, String sort, boolean sortdesc,
			long[] result) {
		return userIDs(loginName, name, thisLoginTimeFrom, thisLoginTimeTo, lastLoginTimeFrom,
				lastLoginTimeTo, loginIP, lastLoginIP, logout, status, style, genTimeFrom,
				genTimeTo, condition, range, startPage, sort, sortdesc, result, FindType.FIND_TYPE_AND);
	}

	/**
	 * 列出所有有效的用户对象
	 * 
	 * @return 所有有效的用户对象数组
	 */
	public User[] users() {
		// A user that cannot be loaded is logged and left out, so the array can be shorter than
		// the ID list.
		long[] arrayUserID = userIDs();
		if (arrayUserID == null) {
			return null;
		}
		List lstUser = new ArrayList();
		for (int i = 0; i < arrayUserID.length; i++) {
			User objUser = getUser(arrayUserID[i]);
			if (objUser == null) {
				log.error("列出所有用户时不能装载用户:{} {}", new Object[]{ arrayUserID[i], getErrorMessage()});
			} else {
				lstUser.add(objUser);
			}
		}
		return (User[]) lstUser.toArray(new User[0]);
	}

	/**
	 * 列出拥有指定属性名/值对的用户数组
	 * 
	 * @param strPropName
	 *            指定“属性名”字符串
	 * @param strPropValue
	 *            指定“属性值”字符串
	 * @return 目前数据库中设定了指定“属性”的所有用户对象，没有符合条件的用户返回长度为0的数组，出错返回null
	 */
	public User[] users(String strPropName, String strPropValue) {
		// Unlike users(), an ID that cannot be loaded leaves a null slot in the array.
		long[] arrayID = userIDs(strPropName, strPropValue);
		if (arrayID == null) {
			return null;
		}
		User[] arrayUser = new User[arrayID.length];
		for (int i = 0; i < arrayID.length; i++) {
			arrayUser[i] = getUser(arrayID[i]);
		}
		return arrayUser;
	}

	/**
	 * An ID that cannot be loaded leaves a null slot, and a query error gives null.
	 */
	public User[] users(FindProperty objPropCondition) {
		long[] arrayID = userIDs(objPropCondition);
		if (arrayID != null) {
			User[] arrayUser = new User[arrayID.length];
			for (int n = 0; n < arrayUser.length; n++) {
				arrayUser[n] = getUser(arrayID[n]);
			}
			return arrayUser;
		}
		return null;
	}

	/**
	 * IDs are fetched with range 0, so the whole match set comes back. Sorting then covers every
	 * match before a page is cut. result[0] still receives the full count.
	 */
	public User[] users(String loginName, boolean bEquLoginName, String name, boolean bEquName,
			long thisLoginTimeFrom, long thisLoginTimeTo, long lastLoginTimeFrom,
			long lastLoginTimeTo, String loginIP, boolean bEquLoginIP, String lastLoginIP,
			boolean bEquLastLoginIP, int logout, int status, int style, long genTimeFrom,
			long genTimeTo, LinkedList condition, FindProperty buyProduct, FindProperty orderTime,
			User upUser, String downName, int range, int startPage, String sort, boolean sortdesc,
			long[] result, FindType nFindType) {
		long[] arrayID = userIDs(loginName, bEquLoginName, name, bEquName, thisLoginTimeFrom,
				thisLoginTimeTo, lastLoginTimeFrom, lastLoginTimeTo, loginIP, bEquLoginIP,
				lastLoginIP, bEquLastLoginIP, logout, status, style, genTimeFrom, genTimeTo,
				condition, buyProduct, orderTime, upUser, downName, 0, startPage, sort,
				sortdesc, result, nFindType);
		if (arrayID == null) {
			return null;
		}
		User[] arrayUser = new User[arrayID.length];
		for (int i = 0; i < arrayID.length; i++) {
			arrayUser[i] = getUser(arrayID[i]);
		}
		// Sorting uses UserComparator with the given sort key and direction. An empty key keeps
		// the order of the ID query.
		if (sort != null && sort.length() > 0) {
			Arrays.sort(arrayUser, new UserComparator(sort, sortdesc));
		}
		// userIDs returns the whole list unpaged, so the page is taken here after sorting.
		if (range > 0 && range < arrayUser.length) {
			// The page offset is (startPage - 1) * range. For example, 12 users with range 5 and
			// page 3 start at index 10 and return 2 users.
			int i = (startPage - 1) * range;
			if (i >= arrayUser.length) {
				return new User[0];
			} else {
				User[] objResult;
				if (range < arrayUser.length - i) {
					objResult = new User[range];
				} else {
					objResult = new User[arrayUser.length - i];
				}
				for (int n = 0; n < objResult.length; n++) {
					objResult[n] = arrayUser[i + n];
				}
				return objResult;
			}
		}
		return arrayUser;
	}

	/**
	 * This delegates with no parent user or relationship name.
	 */
	public User[] users(String loginName, boolean bEquLoginName, String name, boolean bEquName,
			long thisLoginTimeFrom, long thisLoginTimeTo, long lastLoginTimeFrom,
			long lastLoginTimeTo, String loginIP, boolean bEquLoginIP, String lastLoginIP,
			boolean bEquLastLoginIP, int logout, int status, int style, long genTimeFrom,
			long genTimeTo, LinkedList condition, FindProperty buyProduct, FindProperty orderTime,
			int range, int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		return users(loginName, bEquLoginName, name, bEquName, thisLoginTimeFrom, thisLoginTimeTo,
				lastLoginTimeFrom, lastLoginTimeTo, loginIP, bEquLoginIP, lastLoginIP,
				bEquLastLoginIP, logout, status, style, genTimeFrom, genTimeTo, condition,
				buyProduct, orderTime, null, null, range, startPage, sort, sortdesc, result,
				nFindType);
	}

	/**
	 * This uses the same fetch, sort and page sequence, through the search that takes no parent
	 * user.
	 */
	public User[] users(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		long[] arrayID = userIDs(loginName, name, thisLoginTimeFrom, thisLoginTimeTo,
				lastLoginTimeFrom, lastLoginTimeTo, loginIP, lastLoginIP, logout, status, style,
				genTimeFrom, genTimeTo, condition, buyProduct, orderTime, 0, startPage, sort,
				sortdesc, result, nFindType);
		if (arrayID == null) {
			return null;
		}
		User[] arrayUser = new User[arrayID.length];
		for (int i = 0; i < arrayID.length; i++) {
			arrayUser[i] = getUser(arrayID[i]);
		}
		if (sort != null && sort.length() > 0) {
			Arrays.sort(arrayUser, new UserComparator(sort, sortdesc));
		}
		// userIDs returns the whole list unpaged, so the page is taken here after sorting.
		if (range > 0 && range < arrayUser.length) {
			int i = (startPage - 1) * range;
			if (i >= arrayUser.length) {
				return new User[0];
			} else {
				User[] arrayResult;
				if (range < arrayUser.length - i) {
					arrayResult = new User[range];
				} else {
					arrayResult = new User[arrayUser.length - i];
				}
				for (int n = 0; n < arrayResult.length; n++) {
					arrayResult[n] = arrayUser[i + n];
				}
				return arrayResult;
			}
		}
		return arrayUser;
	}

	/**
	 * This defaults the find type to AND.
	 */
	public User[] users(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result) {
		return users(loginName, name, thisLoginTimeFrom, thisLoginTimeTo, lastLoginTimeFrom,
				lastLoginTimeTo, loginIP, lastLoginIP, logout, status, style, genTimeFrom,
				genTimeTo, condition, buyProduct, orderTime, range, startPage, sort, sortdesc,
				result, FindType.FIND_TYPE_AND);
	}

	/**
	 * This delegates with no product or order time conditions.
	 */
	public User[] users(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, int range, int startPage, String sort, boolean sortdesc,
			long[] result, FindType nFindType) {
		return users(loginName, name, thisLoginTimeFrom, thisLoginTimeTo, lastLoginTimeFrom,
				lastLoginTimeTo, loginIP, lastLoginIP, logout, status, style, genTimeFrom,
				genTimeTo, condition, null, null, range, startPage, sort, sortdesc, result,
				nFindType);
	}

	/**
	 * This defaults the find type to AND.
	 */
	public User[] users(String loginName, String name, long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo, String loginIP,
			String lastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList condition, int range, int startPage, String sort, boolean sortdesc,
			long[] result) {
		return users(loginName, name, thisLoginTimeFrom, thisLoginTimeTo, lastLoginTimeFrom,
				lastLoginTimeTo, loginIP, lastLoginIP, logout, status, style, genTimeFrom,
				genTimeTo, condition, range, startPage, sort, sortdesc, result, FindType.FIND_TYPE_AND);
	}

	/**
	 * 退出用户登录，此类不支持，总是返回false
	 * 
	 * @param lUserID
	 *            用户ID
	 * @return false
	 */
	public boolean userLogout(long lUserID) {
		// Logout is not handled by this manager. Both overloads only log an error and return
		// false.
		log.error("程序实现错误！不应该使用DbUserMgr退出登录。");
		return false;
	}

	/**
	 * 退出用户登录，此类不支持，总是返回false
	 * 
	 * @param loginName
	 *            用户登录名
	 * @return false
	 */
	public boolean userLogout(String loginName) {
		log.error("程序实现错误！不应该使用DbUserMgr退出登录。");
		return false;
	}

	/**
	 * 取得保存用户数据库的信息大小，固定返回1.
	 * 
	 * @return 用户对象大小
	 */
	public int getSize() {
		int nSize = 1;
		return nSize;
	}

	/**
	 * 列出所有的用户上下级关系名，如果失败返回长度为0的数组。
	 * 
	 * @return 所有的用户上下级关系名
	 */
	public String[] getDownName() {
		// The cache is loaded on demand. Only names that have at least one root user are listed,
		// in the Hashtable's key order.
		if (loadYHGXMFromDb()) {
			StringList lstResult = new StringList();
			Enumeration enuKeys = m_mapDownName.keys();
			String strDownName;
			LongHashMap mapUser;
			while (enuKeys.hasMoreElements()) {
				strDownName = (String) enuKeys.nextElement();
				mapUser = (LongHashMap) m_mapDownName.get(strDownName);
				if (mapUser != null && mapUser.size() > 0) {
					lstResult.add(strDownName);
				}
			}
			return lstResult.toStringArray();
		}
		return new String[0];
	}

	/**
	 * 列出某个用户根目录上下级关系名，如果失败返回长度为0的数组。
	 * 
	 * @param lRootUserID
	 *            根用户ID。
	 * @return 某个用户根目录上下级关系名
	 */
	public String[] getDownName(long lRootUserID) {
		// This lists the names for which the given user is one of the root users.
		if (loadYHGXMFromDb()) {
			StringList lstResult = new StringList();
			Enumeration enuKeys = m_mapDownName.keys();
			String strDownName;
			LongHashMap mapUser;
			while (enuKeys.hasMoreElements()) {
				strDownName = (String) enuKeys.nextElement();
				mapUser = (LongHashMap) m_mapDownName.get(strDownName);
				if (mapUser != null && mapUser.containsKey(lRootUserID)) {
					lstResult.add(strDownName);
				}
			}
			return lstResult.toStringArray();
		}
		return new String[0];
	}

	/**
	 * 根据关系名取这个关系名的标题。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param lRootUserID
	 *            指定关系名对应的根用户ID，如果小于0则取第一个根用户ID。
	 * @return 关系名的标题。
	 */
	public String getDownNameTitle(String strDownName, long lRootUserID) {
		// The title is slot 0 of the cached pair. A negative root ID picks the first key
		// LongHashMap reports. A blank name, an unknown name or an unknown root gives "".
		if (strDownName == null || strDownName.trim().length() == 0) {
			return "";
		}
		if (loadYHGXMFromDb()) {
			String[] arrayValue = null;
			LongHashMap mapUser = (LongHashMap) m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				if (lRootUserID < 0) {
					arrayValue = (String[]) mapUser.get(mapUser.keys()[0]);
					return arrayValue[0];
				} else {
					arrayValue = (String[]) mapUser.get(lRootUserID);
					if (arrayValue != null && arrayValue.length > 0) {
						return arrayValue[0];
					}
				}
			}
		}
		return "";
	}

	/**
	 * 根据关系名取这个关系名的描述。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param lRootUserID
	 *            指定关系名对应的根用户ID，如果小于0则取第一个根用户ID。
	 * @return 关系名的描述。
	 */
	public String getDownNameDescription(String strDownName, long lRootUserID) {
		// The description is slot 1 of the cached pair, chosen by the same rules as the title.
		if (strDownName == null || strDownName.trim().length() == 0) {
			return "";
		}
		if (loadYHGXMFromDb()) {
			String[] arrayValue = null;
			LongHashMap mapUser = (LongHashMap) m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				if (lRootUserID < 0) {
					arrayValue = (String[]) mapUser.get(mapUser.keys()[0]);
					return arrayValue[1];
				} else {
					arrayValue = (String[]) mapUser.get(lRootUserID);
					if (arrayValue != null && arrayValue.length > 1) {
						return arrayValue[1];
					}
				}
			}
		}
		return "";
	}

	/**
	 * 列出某一用户上下级关系名对应的根用户ID，如果失败返回长度为0的数组。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @return 根用户ID。
	 */
	public long[] getRootUserID(String strDownName) {
		// This returns the root IDs as held in the cached map for the trimmed name, or an empty
		// array.
		if (loadYHGXMFromDb()) {
			LongHashMap mapUser = (LongHashMap) m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				return mapUser.keys();
			}
		}
		return new long[0];
	}

	/**
	 * 列出某一用户上下级关系名对应的根用户，如果失败返回长度为0的数组。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @return 根用户列表。
	 */
	public User[] getRootUser(String strDownName) {
		// Root users that cannot be loaded are left out of the result.
		if (loadYHGXMFromDb()) {
			LongHashMap mapUser = (LongHashMap) m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				List lstResult = new ArrayList();
				long[] arrayID = mapUser.keys();
				User objUser;
				for (int n = 0; n < arrayID.length; n++) {
					objUser = getUser(arrayID[n]);
					if (objUser != null) {
						lstResult.add(objUser);
					}
				}
				return (User[]) lstResult.toArray(new User[0]);
			}
		}
		return new User[0];
	}

	/**
	 * 为用户上下级关系名添加根用户。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param lUserID
	 *            根用户ID。
	 * @return 返回成功或失败。
	 */
	public boolean addRootUser(String strDownName, long lUserID) {
		// The ID must be positive. Null title and description go into the database as null, but
		// are cached as "".
		if (lUserID <= 0) {
			setErrorMessage("必须指定添加关系名的根用户。");
			return false;
		}
		return addYHGXMIntoDb(strDownName, lUserID, null, null);
	}

	/**
	 * 为用户上下级关系名添加根用户。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param lUserID
	 *            根用户ID。
	 * @param strTitle
	 *            用户关系名标题。
	 * @param strDescription
	 *            用户关系名描述。
	 * @return 返回成功或失败。
	 */
	public boolean addRootUser(String strDownName, long lUserID, String strTitle,
			String strDescription) {
		if (lUserID <= 0) {
			setErrorMessage("必须指定添加关系名的根用户。");
			return false;
		}
		return addYHGXMIntoDb(strDownName, lUserID, strTitle, strDescription);
	}

	/**
	 * 为用户上下级关系名添加根用户。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param objUser
	 *            根用户对象。
	 * @return 返回成功或失败。
	 */
	public boolean addRootUser(String strDownName, User objUser) {
		// The root user's object ID is parsed as a long before insertion.
		if (objUser == null || objUser.getObjectId() == null) {
			setErrorMessage("必须指定添加关系名的根用户。");
			return false;
		}
		return addYHGXMIntoDb(strDownName, Long.parseLong(objUser.getObjectId().toString()), null,
				null);
	}

	/**
	 * 为用户上下级关系名添加根用户。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param objUser
	 *            根用户对象。
	 * @param strTitle
	 *            用户关系名标题。
	 * @param strDescription
	 *            用户关系名描述。
	 * @return 返回成功或失败。
	 */
	public boolean addRootUser(String strDownName, User objUser, String strTitle,
			String strDescription) {
		if (objUser == null || objUser.getObjectId() == null) {
			setErrorMessage("必须指定添加关系名的根用户。");
			return false;
		}
		return addYHGXMIntoDb(strDownName, Long.parseLong(objUser.getObjectId().toString()),
				strTitle, strDescription);
	}

	/**
	 * 删除一个用户关系名的根用户。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param lUserID
	 *            根用户ID。
	 * @return 返回成功或失败。
	 */
	public boolean removeRootUser(String strDownName, long lUserID) {
		// Only positive IDs are accepted here, so a whole relationship name is removed only
		// through the single-argument form.
		if (lUserID <= 0) {
			setErrorMessage("必须指定删除关系名的根用户。");
			return false;
		}
		return removeYHGXMFromDb(strDownName, lUserID);
	}

	/**
	 * 删除一个用户关系名的根用户。
	 * 
	 * @param strDownName
	 *            上下级关系名。
	 * @param objUserID
	 *            根用户对象。
	 * @return 返回成功或失败。
	 */
	public boolean removeRootUser(String strDownName, User objUserID) {
		if (objUserID == null || objUserID.getObjectId() == null) {
			setErrorMessage("必须指定删除关系名的根用户。");
			return false;
		}
		return removeYHGXMFromDb(strDownName, Long.parseLong(objUserID.getObjectId().toString()));
	}

	/**
	 * 删除一个用户关系名。
	 * 
	 * @param strDownName
	 *            删除的关系名。
	 * @return 返回成功或失败。
	 */
	public boolean removeRootUser(String strDownName) {
		// -1 tells removeYHGXMFromDb to delete every root row for the name.
		return removeYHGXMFromDb(strDownName, -1);
	}

	/**
	 * Clearing the cache makes the next read reload it from YHGXMK.
	 */
	public boolean reloadRootUser() {
		synchronized (m_mapDownName) {
			m_mapDownName.clear();
			if (m_mapDownName.size() <= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取所有的用户上下级关系名相关用户。
	 * 
	 * @return 返回成功或失败。
	 */
	private boolean loadYHGXMFromDb() {
		// A non-empty cache counts as loaded, so an empty YHGXMK is queried again on every call.
		// Rows come sorted by name and user, so each name's rows arrive together and are grouped
		// into a root ID to [title, description] map.
		synchronized (m_mapDownName) {
			if (m_mapDownName.size() > 0) {
				return true;
			}
			long lUserID;
			LongHashMap lstUserID = null;
			String[] arrayValue;
			String strDownName;
			Connection con = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection(getProviderName());
				pstmt = con.prepareStatement(LOAD_YHGXMK);
				rs = pstmt.executeQuery();
				String strLastDownName = "";
				while (rs.next()) {
					strDownName = rs.getString(1);
					lUserID = rs.getLong(2);
					arrayValue = new String[2];
					arrayValue[0] = rs.getString(3);
					arrayValue[1] = rs.getString(4);
					if (strDownName == null) {
						continue;
					}
					strDownName = strDownName.trim();
					if (strDownName.length() <= 0) {
						continue;
					}
					if (arrayValue[0] == null) {
						arrayValue[0] = "";
					}
					if (arrayValue[1] == null) {
						arrayValue[1] = "";
					}
					// Name changes are compared ignoring case. Adjacent rows "Ab" and "ab" share
					// one map stored under the first spelling. The empty starting name keeps the
					// first row from flushing a null group.
					if (!strLastDownName.equalsIgnoreCase(strDownName)) {
						if (strLastDownName.length() > 0 && lstUserID.size() > 0) {
							m_mapDownName.put(strLastDownName, lstUserID);
						}
						lstUserID = new LongHashMap(20);
						strLastDownName = strDownName;
					}
					lstUserID.put(lUserID, arrayValue);
				}
				rs.close();
				// The group built last is stored after the loop, since no later name change
				// flushes it.
				if (lstUserID != null && lstUserID.size() > 0) {
					m_mapDownName.put(strLastDownName, lstUserID);
				}
			} catch (SQLException sqle) {
				log.error("读取用户上下级关系名时SQL异常", sqle);
				setErrorMessage("发生意外：" + sqle.getMessage());
				return false;
			} catch (Exception e) {
				log.error("读取用户上下级关系名时异常", e);
				setErrorMessage("发生意外：" + e.getMessage());
				return false;
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
					log.error("读取用户上下级关系名关闭数据库对象异常", e);
				}
				try {
					con.close();
				} catch (Exception e) {
					log.error("读取用户上下级关系名关闭数据库异常", e);
				}
			}
			return true;
		}
	}

	/**
	 * 为用户上下级关系名添加根用户，用户已经是根用户时失败。
	 * 
	 * @param strDownName
	 *            上下级关系名
	 * @param lUserID
	 *            根用户ID
	 * @param strTitle
	 *            关系名标题
	 * @param strDescription
	 *            关系名描述
	 * @return 返回成功或失败。
	 */
	private boolean addYHGXMIntoDb(String strDownName, long lUserID, String strTitle,
			String strDescription) {
		String strName;
		// The name is trimmed before use, so the database row and the cache key are the same text.
		if (strDownName == null || (strName = strDownName.trim()).length() <= 0) {
			setErrorMessage("关系名不能为空。");
			return false;
		}
		// The cache is loaded before taking the lock, and the check for an existing root is then
		// made under the lock against the loaded map.
		if (m_mapDownName.size() <= 0) {
			loadYHGXMFromDb();
		}
		synchronized (m_mapDownName) {
			Connection con = null;
			PreparedStatement pstmt = null;
			LongHashMap mapUserID = (LongHashMap) m_mapDownName.get(strName);
			if (mapUserID != null) {
				if (mapUserID.containsKey(lUserID)) {
					setErrorMessage("用户已经是根用户。");
					return false;
				}
			}
			try {
				con = ConnectionManager.getConnection(getProviderName());
				pstmt = con.prepareStatement(ADD_YHGXMK);
				pstmt.setString(1, strName);
				pstmt.setLong(2, lUserID);
				pstmt.setString(3, strTitle);
				pstmt.setString(4, strDescription);
				// The row is inserted first, and the cache is updated only after that succeeds, so
				// a failed insert leaves the cache unchanged.
				pstmt.executeUpdate();
			} catch (SQLException sqle) {
				log.error("添加用户上下级关系名时SQL异常", sqle);
				setErrorMessage("发生意外：" + sqle.getMessage());
				return false;
			} catch (Exception e) {
				log.error("添加用户上下级关系名时异常", e);
				setErrorMessage("发生意外：" + e.getMessage());
				return false;
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
					log.error("添加用户上下级关系名关闭数据库对象异常", e);
				}
				try {
					con.close();
				} catch (Exception e) {
					log.error("添加用户上下级关系名关闭数据库异常", e);
				}
			}

			// A new name gets a fresh map. Either way, the root is stored with null text replaced
			// by "".
			LongHashMap mapUser = (LongHashMap) m_mapDownName.get(strName);
			if (mapUser == null) {
				mapUser = new LongHashMap(10);
			}
			mapUser.put(lUserID, new String[] { strTitle == null ? "" : strTitle,
					strDescription == null ? "" : strDescription });

			m_mapDownName.remove(strName);
			m_mapDownName.put(strName, mapUser);
		}
		return true;
	}

	/**
	 * 删除一个用户关系名。
	 * 
	 * @param strDownName
	 *            要删除的关系名
	 * @param lUserID
	 *            根用户ID，小于0时删除整个关系名
	 * @return 返回成功或失败。
	 */
	private boolean removeYHGXMFromDb(String strDownName, long lUserID) {
		if (m_mapDownName.size() <= 0) {
			loadYHGXMFromDb();
		}
		synchronized (m_mapDownName) {
			Connection con = null;
			PreparedStatement pstmt = null;
			String strName = strDownName.trim();
			try {
				con = ConnectionManager.getConnection(getProviderName());
				// Zero or above deletes one root row, with parameter 2 bound before the name at
				// parameter 1. A negative ID deletes every row with the name.
				if (lUserID >= 0) {
					pstmt = con.prepareStatement(DELETE_YHGXMK);
					pstmt.setLong(2, lUserID);
				} else {
					pstmt = con.prepareStatement(DELETE_YHGXMK_BY_NAME);
				}
				pstmt.setString(1, strName);
				pstmt.executeUpdate();
			} catch (SQLException sqle) {
				log.error("删除用户上下级关系名时SQL异常", sqle);
				setErrorMessage("发生意外：" + sqle.getMessage());
				return false;
			} catch (Exception e) {
				log.error("删除用户上下级关系名时异常", e);
				setErrorMessage("发生意外：" + e.getMessage());
				return false;
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
					log.error("删除用户上下级关系名关闭数据库对象异常", e);
				}
				try {
					con.close();
				} catch (Exception e) {
					log.error("删除用户上下级关系名关闭数据库异常", e);
				}
			}

			// The cache is changed only after the database delete succeeds, and the same way: the
			// whole name, or just one root key.
			if (lUserID < 0) {
				m_mapDownName.remove(strName);
			} else {
				LongHashMap mapUser = (LongHashMap) m_mapDownName.get(strName);
				if (mapUser != null) {
					mapUser.removeKey(lUserID);
				}
			}
		}
		return true;
	}

	/**
	 * 把SQL中第nPos个问号参数之前插入指定的值。
	 */
	private String setString(String strSrc, int nPos, String strValue) {
		// The value is inserted just before the nPos-th '?'. The trailing space keeps the split
		// from dropping the part after a final '?'. For example, "a=? AND b=?" with nPos 2 and "X"
		// gives "a=? AND b=X? ". Too few placeholders gives null.
		if (strSrc != null) {
			strSrc += ' '; // 解决最后一个参数为空的情况
			String[] arrayStr = strSrc.split("\\?");
			StringBuffer sb = new StringBuffer();
			if (arrayStr.length > nPos) {
				for (int j = 0; j < arrayStr.length; j++) {
					sb.append(arrayStr[j]);
					if (j == nPos - 1) {
						sb.append(strValue);
					}
					if (j != arrayStr.length - 1) {
						sb.append("?");
					}
				}
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * 把逗号分隔的值列表转换为IN子句的问号参数，并把各个值加入参数列表。
	 */
	private static void appendInParams(StringBuffer sbufSQL, String strList, List<String> lstParam) {
		// One placeholder is written per parsed item, and the items are added to lstParam in the
		// same order. lstParam must therefore already hold the parameters of every placeholder
		// written before this point.
		List<String> lstItem = parseInValues(strList);
		sbufSQL.append('(');
		for (int i = 0; i < lstItem.size(); i++) {
			if (i > 0) {
				sbufSQL.append(',');
			}
			sbufSQL.append('?');
		}
		sbufSQL.append(')');
		lstParam.addAll(lstItem);
	}

	/**
	 * 解析逗号分隔的值列表，单引号括起的值去掉引号，两个连续单引号表示一个单引号。
	 */
	private static List<String> parseInValues(String strList) {
		// Unquoted items are trimmed. Quoted items are kept exactly, with a doubled quote read as
		// one quote. For example, "'O''Neil', b ,'x'" gives O'Neil, b and x. An empty string gives
		// one empty item.
		List<String> lstItem = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean bInQuote = false;
		boolean bQuoted = false;
		for (int i = 0; i < strList.length(); i++) {
			char c = strList.charAt(i);
			if (bInQuote) {
				if (c == '\'') {
					if (i + 1 < strList.length() && strList.charAt(i + 1) == '\'') {
						sb.append('\'');
						i++;
					} else {
						bInQuote = false;
					}
				} else {
					sb.append(c);
				}
			} else if (c == '\'') {
				// Text in front of an opening quote is thrown away, and text after the closing
				// quote is ignored up to the next comma. For example, "ab'c'd" gives c.
				if (!bQuoted) {
					sb.setLength(0);
				}
				bInQuote = true;
				bQuoted = true;
			} else if (c == ',') {
				lstItem.add(bQuoted ? sb.toString() : sb.toString().trim());
				sb.setLength(0);
				bQuoted = false;
			} else if (!bQuoted) {
				sb.append(c);
			}
		}
		lstItem.add(bQuoted ? sb.toString() : sb.toString().trim());
		return lstItem;
	}

	/**
	 * 去掉SQL中所有的问号参数。
	 */
	private String clearString(String strSrc) {
		// This removes every '?'. It returns null when the text has no '?' or nothing is left.
		if (strSrc != null) {
			StringBuffer sb = new StringBuffer();
			String[] arrayStr = strSrc.split("\\?");
			if (arrayStr.length > 1) {
				for (int i = 0; i < arrayStr.length; i++) {
					sb.append(arrayStr[i]);
				}
				if (sb.toString().length() > 0) {
					return sb.toString();
				}
			}
		}
		return null;
	}

	/**
	 * 此类没有标志号，固定返回－1
	 * 
	 * @return －1
	 */
	public long getID() {
		// This manager has no ID of its own, so it returns -1.
		return -1;
	}

	/**
	 * 此类没有主键，固定返回null
	 * 
	 * @return null
	 */
	public String[] getKeys() {
		return null;
	}

	/**
	 * This runs a sample search: two AND-typed property conditions, one of them an IN with a
	 * quoted value, on a named provider, with every other filter unset through -1 or null and no
	 * paging.
	 */
	public static void main(String[] arrayArg) {
		LinkedList lstCondition = new LinkedList();
		lstCondition.add(new FindProperty("PeiXunJiGouId", "15", null,
				FindProperty.CompareType.COMPARE_EQU, FindType.FIND_TYPE_AND));
		lstCondition.add(new FindProperty("JianDingJiHuaId", "'28'", null,
				FindProperty.CompareType.COMPARE_IN, FindType.FIND_TYPE_AND));
		DbUserMgr objMgr = (DbUserMgr) ModelFactory.getUserMgr("jiandingProvider");
		long[] arrayUser = objMgr.userIDs(null, null, -1, -1, -1, -1, null, null, -1, -1, -1, -1,
				-1, lstCondition, -1, -1, null, false, null, FindType.FIND_TYPE_AND);
		log.debug("结果数：" + arrayUser.length);
	}

	/**
	 * Bulk deletion by an ID list and deletion by owner are not done here. Both report false.
	 */
	@Override
	public boolean delete(List lstID) {
		return false;
	}

	@Override
	public boolean deleteByUser(Object objUserID) {
		return false;
	}

	/**
	 * The cursor-style find and getTotal methods return 0, and hasNext reports no rows.
	 */
	public int find(Object objUserID) {
		return 0;
	}

	public int find(FindProperty objPropCondition) {
		return 0;
	}

	public int find(Object objUserID, int nStatus, LinkedList lstPropCondition, FindType nFindType) {
		return 0;
	}

	@Override
	public long getTotal(Object objUserID) {
		return 0;
	}

	public boolean hasNext() {
		return false;
	}

	public void resetCursor() {
	}

	/**
	 * The generic creation methods return null. Users are created through the createUser overloads
	 * instead.
	 */
	@Override
	public User newObject() {
		return null;
	}

	public User create(String strName) {
		return null;
	}

	public User create(String strName, Map mapProp) {
		return null;
	}

	public User create(String strName, Object objUserID, Map mapProp) {
		return null;
	}

	public User create(String strName, Object objUserID, Map mapProp, int nStatus) {
		return null;
	}
}
