/*
 * Manages users kept in a relational database reached through a named connection provider. It
 * creates users with given or generated login names, loads them by ID, login name or session,
 * deletes them, searches them by USERS columns, YHCSK property conditions and DDK/DDCPK data, and
 * keeps relation names with their root users in YHGXMK. Generated numeric names come from a serial
 * in an XML file under Globals.getHome(), read, advanced and saved under an instance lock, while
 * every createUser overload holds one class-wide lock so the name check, any generation and the
 * DbCoreUser construction happen as one step. The search overloads all lead into one long userIDs
 * method that chains queries in AND or OR mode, then filters by an upper user, counts and pages;
 * the users overloads load each ID through getUser. Failures return null, false or -1 and leave
 * text in m_strErrorMessage, which any later call may overwrite.
 */
package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelException;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.model.database.ConnectionManager;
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
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户信息\基本实现程序
 */
public class DbCoreUserMgr implements UserMgr, Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * ModuleLog
	 */
	private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.yh.db.DbCoreUserMgr");
	private LogMgr m_objLogMgr = null;
	/**
	 * Provider name handed to ConnectionManager, DbCoreUser and ModelFactory.getLogin, and also
	 * used as the first segment of every key this class reads or writes in the login-number
	 * configuration file.
	 */
	private String m_strProviderName = null;
	/**
	 * 错误信息
	 */
	private String m_strErrorMessage = null;
	/**
	 * 构造函数
	 */
	public DbCoreUserMgr() {
		// Default provider; with it the serial key read by genLoginName becomes
		// coreProvider.curserial.
		m_strProviderName = "coreProvider";
	}

	/**
	 * 构造函数
	 */
	public DbCoreUserMgr(String strProviderName) {
		// Taken as given, with no check; a null or empty name drops the provider segment from the
		// config keys, so the serial key becomes plain curserial.
		m_strProviderName = strProviderName;
	}
	public final XMLProperties getConfig() {
		return this.getConfig("def");
	}
	public XMLProperties getConfig(String strConfigName) {
		log.error("未实现getConfig(String strConfigName)");
		return new XMLProperties();
	}

	public String getErrorMessage() {
		// Never returns null, so callers may append or test the text directly. The field is shared
		// by every call on this instance and no method clears it on success, so read it right
		// after the failing call.
		if(m_strErrorMessage == null) {
			return "";
		}
		else {
			return m_strErrorMessage;
		}
	}
	public final String getPropIndexType(String strPropName) {
		log.error("未实现getPropMapName(String strPropName)");
		return null;
	}
	public final void setPropIndexType(String strPropName, String strIndexType) {
		log.error("未实现getPropMapName(String strPropName)");
	}
	public String getProviderName() {
		return m_strProviderName;
	}
	public void setProviderName(String strProviderName) {
		m_strProviderName = strProviderName;
	}
	public final User get(Object objID) {
		// Keys for this manager are Long user IDs: the cast throws ClassCastException for any
		// other type and unboxing a null throws NullPointerException, both before any database
		// access.
		return getUser(((Long)objID).longValue());
	}

	/**
	 * 用户配置文件名。
	 */
	private static final String USER_CONFIG_FILENAME = "coreuser.xml";
	/**
	 * Static and opened lazily on first use by genLoginName or resetGenerator, then reused; every
	 * instance and provider shares this one file, so the provider and prefix segments in each key
	 * are what keep their serials apart.
	 */
	private static XMLProperties m_objProperty = null;
	/**
	 * 配置文件中保存登录名当前系列号的属性名。
	 */
	private static final String USERNAME = "curserial";
	/**
	 * 最新随机用户号属性名。添加此属性表明启用随机用户号。的字段。
	 */
	private static final String RANDOMLOGINID = "maxrandomserial";
	/**
	 * Lower bound of the random range; when the key is absent it is read as 0, so random numbers
	 * may start at 0.
	 */
	private static final String RANDOMMINLOGINID = "minrandomserial";

	/**
	 * 私有数据修改加锁对象。用于控制私有资源的并发处理。
	 */
	private byte[] m_objSync = new byte[0];
	/**
	 * 创建用户登录名加锁对象。用于控制创建时生成用户登录名的同步。
	 */
	private static byte[] m_objCreateSync = new byte[0];

	/**
	 * 生成登录名。<br>
	 * 配置了maxrandomserial且当前系列号小于它时，在minrandomserial与maxrandomserial之间随机生成未被使用的号码。<br>
	 * 编号是按顺序生成，但是删除了的号码将不能再用。
	 * @return String 返回新的用户登录名。错误时号码为-1。
	 */	
	private String genLoginName() {
		// No prefix, so the result is a bare number such as 42, which is the form the createUser
		// overloads parse and require to be positive.
		return genLoginName(null);
	}
	/**
	 * 生成登录名。<br>
	 * 配置了maxrandomserial且当前系列号小于它时，在minrandomserial与maxrandomserial之间随机生成未被使用的号码。<br>
	 * 编号是按顺序生成，但是删除了的号码将不能再用。
	 * @param strPrefix String 生成登录名的前缀，不加带缀码不加“.”。
	 * @return String 返回新的用户登录名。错误时号码为-1。
	 */	
	private String genLoginName(String strPrefix) {
		// Holds the serial to hand out; -1 is the failure value that becomes the returned name,
		// which callers reject because it is not a positive number.
		long lCurrent = 0;
		long lMaxRandom = 0;
		long lMinRandom = 0;

		// The read of curserial, the write of curserial plus one and the save all happen under
		// this instance lock, so two calls on the same manager never receive the same sequential
		// number.
		synchronized(m_objSync) {
			//1、如果配置数据对象未打开则打开。
			try {
				// Opened once and kept in the static field; if the file cannot be opened the
				// method returns the failure name at once and nothing is read or saved.
				if(m_objProperty == null) {
					m_objProperty = new XMLProperties(Globals.getHome()+File.separatorChar+USER_CONFIG_FILENAME);
				}
			}catch(Exception exopen) {
				System.err.println("配置文件" + Globals.getHome() + File.separatorChar + USER_CONFIG_FILENAME + "操作异常:" + exopen.toString());
				//2、如果打开不成功，则返回错误。
				lCurrent = -1;
				// The failure name keeps the prefix shape, e.g. prefix vip gives vip.-1, and no
				// prefix gives -1.
				return (strPrefix != null && strPrefix.length() > 0) ? strPrefix + "." + lCurrent : String.valueOf(lCurrent);
			}

			try {
				// The key path is provider, then prefix, then the property name, each followed by
				// a dot; e.g. provider coreProvider and prefix vip give
				// coreProvider.vip.curserial, while no prefix gives coreProvider.curserial.
				StringBuffer sbufPath = new StringBuffer();
				if(m_strProviderName != null && m_strProviderName.length() > 0) {
					sbufPath.append(m_strProviderName).append('.');
				}
				if(strPrefix != null && strPrefix.length() > 0) {
					sbufPath.append(strPrefix).append('.');
				}

				//3、得到登录系列号
				String strLoginName = m_objProperty.getProperty(sbufPath + USERNAME);
				// A missing serial starts numbering at 1.
				if(strLoginName == null)
					strLoginName = "1";
				lCurrent = Long.parseLong(strLoginName);//curserial

				//4、得到随机生成用户标识的最大最小值
				String strMaxRandom = m_objProperty.getProperty(sbufPath + RANDOMLOGINID);
				// A missing maxrandomserial reads as 0, which turns the random branch below off
				// and leaves plain sequential numbering.
				if(strMaxRandom == null) {
					strMaxRandom = "0";
				}
				lMaxRandom = Long.parseLong(strMaxRandom);

				String strMinRandom = m_objProperty.getProperty(sbufPath + RANDOMMINLOGINID);
				if(strMinRandom == null) {
					strMinRandom = "0";
				}
				lMinRandom = Long.parseLong(strMinRandom);

				//5、保存下次登录系列号以避免以后出现相同登录名。
				m_objProperty.setProperty(sbufPath + USERNAME, String.valueOf(lCurrent + 1));
				m_objProperty.save();
			}catch(Exception ex) {
				System.err.println("配置文件" + Globals.getHome()+File.separatorChar + USER_CONFIG_FILENAME + "操作异常:" + ex.toString());
				lCurrent = -1;
				if (log != null) { log.error("产生登录名异常：", ex); }
			}

			//3、随机生成代码
			if(lMaxRandom > 0 && lCurrent < lMaxRandom) {
				long lRetry = 0;
				Random random = new Random();
				// nextInt excludes its bound, so results fall from min up to max minus one, e.g.
				// 1000 to 9998 for the range above. The difference is cast to int and must be
				// positive; if minrandomserial is not below maxrandomserial, nextInt throws
				// IllegalArgumentException, which is not caught here.
				long lNewID = random.nextInt((int)(lMaxRandom - lMinRandom)) + lMinRandom;
				if (log != null) {
					log.debug("\r\n" + "lNewID=" + strPrefix + lNewID);
				}
				// Each probe builds a DbCoreUser through getUser, so every retry is a database
				// lookup; the loop ends on the first number for which no user loads.
				while(getUser(strPrefix != null && strPrefix.length() > 0 ? strPrefix + "." + lNewID : String.valueOf(lNewID)) != null) {
					lNewID = random.nextInt((int)(lMaxRandom - lMinRandom)) + lMinRandom;
					if (log != null) {
						log.debug("\r\n" + "lNewID=" + strPrefix + lNewID);
					}
					lRetry++;
					// Random retries are capped at four fifths of maxrandomserial using integer
					// division; e.g. with max 9999 the bound is 7999, so the 8000th failed draw
					// switches to a downward scan instead of drawing again.
					if(lRetry <= 4 * lMaxRandom / 5) {
						continue;
					}else {
						//直接取可能存在且未被使用的编号
						lNewID = lMaxRandom;
						while(getUser(strPrefix != null && strPrefix.length() > 0 ? strPrefix + "." + lNewID : String.valueOf(lNewID)) != null) {
							lNewID--;
							if (log != null) {
								log.debug("\r\n" + "直接取lNewID=" + strPrefix + lNewID);
							}
						}
						break;
					}
				}
				// The random number replaces the sequential one as the result, while curserial has
				// already been advanced above.
				lCurrent = lNewID;
			}
		}

		if (log != null) {
			log.debug("\r\n" + "新的号码:" + lCurrent);
		}
		// Result shape is prefix, dot and number, e.g. vip.1205, or the bare number when no prefix
		// is given.
		return (strPrefix != null && strPrefix.length() > 0) ? strPrefix + "." + lCurrent : String.valueOf(lCurrent);
	}

	//根据上级用户生成新用户的登录名
	private String genLoginName(String strDownName,long lUpUserID) {
		//得到上级用户的登录名
		User upUser = getUser(lUpUserID);
		// Without an upper user the relation-based scheme cannot be used, so the serial generator
		// runs with the relation name as prefix, e.g. agent.42; the error message is still set
		// even though a name is returned.
		if (upUser == null) {
			m_strErrorMessage = "上级用户不存在。";
			log.debug("上级用户" + lUpUserID + "不存在。");
			return genLoginName(strDownName);
		}
		// The length of the ID array findDown returns for this relation, with 1 as its second
		// argument, seeds the first suffix to try; a null result counts as zero.
		long[] downUsersID = ((DbCoreUser)upUser).findDown(strDownName, 1);
		if (downUsersID == null) {
			downUsersID = new long[0];
		}

		String[] arrayUpUserLoginName = upUser.getLoginName();
		// The name stem is two dashes, the upper user's first login name (or its object ID when it
		// has none) and a dash, e.g. --1001-; it is cut to 25 characters so long login names keep
		// the total length bounded.
		String strPreLoginName = "--" + (arrayUpUserLoginName != null && arrayUpUserLoginName.length > 0 ? arrayUpUserLoginName[0] : String.valueOf(upUser.getObjectId())) + "-";
		if (strPreLoginName.length() > 25) {
			strPreLoginName = strPreLoginName.substring(0, 25);
		}
		String strLoginName = strPreLoginName;
		// Suffixes start just past the length of that ID array and rise until getUser finds
		// nothing; e.g. three IDs give --1001-4 first, then --1001-5 if that name is taken.
		long i = downUsersID.length + 1;
		while(i <= 999999999) {
			strLoginName = strPreLoginName + i;
			User existingUser = getUser(strLoginName);
			if (existingUser == null) {
				//找到不存在的登录名
				break;
			}
			i++;
		}
		// Reaching the cap only logs; the last name tried is returned either way.
		if(i >= 999999999) {
			log.error("自动生成登录名循环次数太多:" + i + " 结果" + strLoginName);
		}
		return strLoginName;
	}
   /**
	* 重置登录名生成参数对象。将登录系列号设置为数据库中最大用户ID加一。
	* @param strPrefix String 生成登录名的前缀，不加带缀码不加“.”。
	*/	
	private void resetGenerator(String strPrefix) {
		// Takes the same instance lock as genLoginName, so a reset cannot interleave with a
		// read-increment-save of the serial on this manager.
		synchronized(m_objSync) {
			//1、如果配置数据对象未打开则打开。
			try {
				if(m_objProperty == null) {
					m_objProperty = new XMLProperties(Globals.getHome()+File.separatorChar+USER_CONFIG_FILENAME);
				}
			}catch(Exception exopen) {
				System.err.println("配置文件" + Globals.getHome() + File.separatorChar + USER_CONFIG_FILENAME + "操作异常:" + exopen.toString());
				//2、如果打开不成功，则返回。
				return;
			}

			//3、设置登录系列号
			Connection objCon = null;
			PreparedStatement objPstmt = null;
			ResultSet objRs = null;
			try {
				StringBuffer sbufPath = new StringBuffer();
				if(m_strProviderName != null && m_strProviderName.length() > 0) {
					sbufPath.append(m_strProviderName).append('.');
				}
				if(strPrefix != null && strPrefix.length() > 0) {
					sbufPath.append(strPrefix).append('.');
				}

				// Uses a transaction connection from the provider; the reset value comes from the
				// largest USER_ID in USERS.
				objCon = ConnectionManager.getTransactionConnection(m_strProviderName);
				objPstmt = objCon.prepareStatement("SELECT MAX(USER_ID) FROM USERS");
				objRs = objPstmt.executeQuery();
				// MAX over an empty table still yields one row holding SQL NULL, which getLong
				// reports as 0, so the serial becomes 1. E.g. a largest ID of 1204 stores 1205.
				// The prefix argument decides which key is reset.
				if(objRs.next()) {
					m_objProperty.setProperty(sbufPath.toString() + USERNAME, objRs.getLong(1)+1);
					m_objProperty.save();
				}
			}catch(Exception ex) {
				System.err.println("配置文件" + Globals.getHome()+File.separatorChar + USER_CONFIG_FILENAME + "操作异常:" + ex.toString());
				if (log != null) { log.error("重置登录名产生规则异常：", ex); }
			}finally {
				// Releases connection, statement and result set together whether the query
				// succeeded or not.
				ConnectionManager.close(objCon,objPstmt,objRs);
			}
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。用户此用户类型的具体实现类根据创建的数据自动产生用户登录名。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String password, String name, Map<String, Object> newProp) {
		User objNewUser = null;

		// Static lock shared by all instances and every createUser overload, so the existence
		// check, any name generation and the DbCoreUser construction run as one step across the
		// whole process.
		synchronized(m_objCreateSync) {
			String strLoginName = genLoginName();
			try {
				// A generated name must parse as a positive number; -1 from a failed generator is
				// rejected with a message, and a parse failure copies the exception's message
				// instead.
				if(strLoginName == null || Long.parseLong(strLoginName) <= 0) {
					m_strErrorMessage = "自动获取用户号发生错误。";
					return null;
				}
			}catch(Exception e) {
				m_strErrorMessage = e.getMessage();
				return null;
			}

			// A generated number can already be taken when curserial lags behind the stored users;
			// then the serial is reset from the database maximum and exactly one more number is
			// generated and checked before giving up.
			objNewUser = getUser(strLoginName);
			if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
				//假如重复则重新生成
				//重新调用配置信息初始化创建账号参数。
				resetGenerator(null);
				strLoginName = genLoginName();

				objNewUser = getUser(strLoginName);
				if(objNewUser != null) {
					m_strErrorMessage = "登录名" + strLoginName + "已存在。";
					return null;
				}
			}

			// The created object reports failure through isLoad(); when it is false its own error
			// text is copied here and null is returned.
			objNewUser = new DbCoreUser(m_strProviderName, strLoginName, password, name, newProp);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param strLoginName String 管理员 管理员登录名。
	 * @param password String 登录密码。
	 * @param name String 管理员等级显示名称
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String strLoginName, String password, String name) {
		synchronized(m_objCreateSync) {
			// A null or empty login name skips the existence check and is passed to DbCoreUser
			// unchanged; no name is generated in this overload.
			if(strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					m_strErrorMessage = "登录名" + strLoginName + "已存在。";
					return null;
				}
			}

			User objNewUser = new DbCoreUser(m_strProviderName, strLoginName, password, name);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	public User createUser(String strLoginName, String password, String name, boolean isPasswordDigital) {
		synchronized(m_objCreateSync) {
			// Same flow as the three-argument overload, with the isPasswordDigital flag passed
			// through to DbCoreUser unchanged.
			if(strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					m_strErrorMessage = "登录名" + strLoginName + "已存在。";
					return null;
				}
			}

			User objNewUser = new DbCoreUser(m_strProviderName, strLoginName, password, name, isPasswordDigital);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param strLoginName String 管理员 管理员登录名。
	 * @param password String 登录密码。
	 * @param name String 管理员等级显示名称
	 * @param newProp Map<String, Object> 初始化时需要加入到属性列表中的初始属性。
	 * @return User 用户对象，错误则置为空。
	 */

	public User createUser(String strLoginName, String password, String name, Map<String, Object> newProp) {
		synchronized(m_objCreateSync) {
			// Same existence check as above; newProp is handed to the DbCoreUser constructor as
			// the initial property map.
			if(strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					m_strErrorMessage = "登录名" + strLoginName + "已存在。";
					return null;
				}
			}

			User objNewUser = new DbCoreUser(m_strProviderName, strLoginName, password, name, newProp);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param arrayLoginName String [] 用户登录名列表。
	 * @param strPassword String 密码。
	 * @param strName String 用户显示名称都。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName) {
		synchronized(m_objCreateSync) {
			String[] arrayNewLoginName = null;

			// Every supplied name is checked and the first one that already exists aborts the
			// call; an empty array passes the check untouched. Only a null array makes the method
			// generate a single numeric name.
			if(arrayLoginName != null) {
				for(int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						m_strErrorMessage = "登录名" + arrayLoginName[i] + "已存在。";
						return null;
					}
				}
				arrayNewLoginName = arrayLoginName;
			}else {
				// Generation follows the same validate, check, reset and retry sequence as the
				// overload taking password, name and properties.
				String strLoginName = genLoginName();
				try {
					if(strLoginName == null || Long.parseLong(strLoginName) <= 0) {
						m_strErrorMessage = "自动获取用户号发生错误。";
						return null;
					}
				}catch(Exception e) {
					m_strErrorMessage = e.getMessage();
					return null;
				}

				User objNewUser = getUser(strLoginName);
				if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
					//重复则重新生成
					//重新调用配置信息初始化创建账号参数。
					resetGenerator(null);
					strLoginName = genLoginName();
					objNewUser = getUser(strLoginName);
					if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
						m_strErrorMessage = "登录名" + strLoginName + "已存在。";
						return null;
					}
				}
				arrayNewLoginName = new String[1];
				arrayNewLoginName[0] = strLoginName;
			}

			User objNewUser = new DbCoreUser(m_strProviderName, arrayNewLoginName, strPassword, strName);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param arrayLoginName String [] 用户登录名列表。
	 * @param password String 密码。
	 * @param name String 用户显示名称都。
	 * @param newProp Map<String, Object> 初始化时需要加入到属性列表中的初始属性。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String[] arrayLoginName, String password, String name, Map<String, Object> newProp) {
		synchronized(m_objCreateSync) {
			// Unlike the array overload without properties, a null array is passed on to
			// DbCoreUser as null; no name is generated here.
			if(arrayLoginName != null) {
				for(int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						m_strErrorMessage = "登录名" + arrayLoginName[i] + "已存在。";
						return null;
					}
				}
			}

			User objNewUser = new DbCoreUser(m_strProviderName, arrayLoginName, password, name, newProp);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}


	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param strLoginName String 管理员 管理员登录名。
	 * @param strPassword String 登录密码。
	 * @param strName String 管理员等级显示名称。
	 * @param strDownName String 下级用户关系名称。
	 * @param lUpUserID Object 上级用户ID。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String strLoginName, String strPassword, String strName, String strDownName,Object lUpUserID) {
		synchronized(m_objCreateSync) {
			if(strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					m_strErrorMessage = "登录名" + strLoginName + "已存在。";
					return null;
				}
			}

			// The upper user ID arrives as an Object and is converted with Util.toLong, giving -1
			// as its default argument.
			User objNewUser = new DbCoreUser(m_strProviderName, strLoginName, strPassword, strName, strDownName, Util.toLong(lUpUserID, -1));
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}
	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param loginName String 管理员 管理员登录名。
	 * @param password String 登录密码。
	 * @param name String 管理员等级显示名称。
	 * @param upUserID Object 上级用户ID。
	 * @param newProp Map<String, Object>  初始化时需要加入到属性列表中的初始属性。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String loginName, String password, String name, String downName, Object upUserID,Map<String, Object> newProp) {
		// Delegates with automatic naming off, so a null or empty login name is not replaced by a
		// generated one.
		return createUser(loginName, password, name, downName, upUserID, newProp, false);
	}
	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param strLoginName String 管理员 管理员登录名。
	 * @param strPassword String 登录密码。
	 * @param strName String 管理员等级显示名称。
	 * @param strDownName String 下级用户关系名称。
	 * @param lUpUserID Object 上级用户ID。
	 * @param lstProp Map<String, Object>  初始化时需要加入到属性列表中的初始属性。
	 * @param bIsAutoLoginName boolean 是否是自动生成用户号。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String strLoginName, String strPassword, String strName, String strDownName,Object lUpUserID, Map<String, Object> lstProp,boolean bIsAutoLoginName) {
		synchronized(m_objCreateSync) {
			String strNewLoginName = null;

			// A generated name is used only when automatic naming is on and no name was supplied;
			// a supplied name always wins. Only a null result is rejected here, and the value is
			// not parsed.
			if (bIsAutoLoginName && (strLoginName == null || strLoginName.length() <= 0)) {
				//自动获取用户号码
				strNewLoginName = genLoginName();
				if(strNewLoginName == null) {
					return null;
				}
			}else if(strLoginName != null && strLoginName.length() > 0) {
				User existingUser = getUser(strLoginName);
				if (existingUser != null) {
					m_strErrorMessage = "登录名" + strLoginName + "已存在。";
					return null;
				}
				strNewLoginName = strLoginName;
			}

			// A supplied name that exists has already returned above, so a hit here comes from a
			// generated number; the serial is then reset from the database and one more number is
			// tried.
			User objNewUser = getUser(strNewLoginName);
			if(objNewUser != null) {
				//同步运行时同一个id应该不会出现重复情况。假如重复则重新生成
				//重新调用配置信息初始化创建账号参数。
				resetGenerator(null);
				strNewLoginName = genLoginName();
				objNewUser = getUser(strNewLoginName);
				if(objNewUser != null) {
					m_strErrorMessage = "登录名" + strNewLoginName + "已存在。";
					return null;
				}
			}

			// The relation name and converted upper user ID go to DbCoreUser together with the
			// property map.
			objNewUser = new DbCoreUser(m_strProviderName, strNewLoginName, strPassword, strName, strDownName,Util.toLong(lUpUserID, -1), lstProp);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param arrayLoginName String [] 用户登录名列表。
	 * @param strPassword String 密码。
	 * @param strName String 用户显示名称都。
	 * @param strDownName String 下级用户关系名称。
	 * @param lUpUserID Object 上级用户ID。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName, String strDownName,Object lUpUserID) {
		synchronized(m_objCreateSync) {
			String[] arrayNewLoginName = null;
			// Same name handling as the array overload without relation arguments: check each
			// supplied name, or generate one number when the array is null.
			if(arrayLoginName != null) {
				for(int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						m_strErrorMessage = "登录名" + arrayLoginName[i] + "已存在。";
						return null;
					}
				}
				arrayNewLoginName = arrayLoginName;
			}else {
				String strLoginName = genLoginName();
				try {
					if(strLoginName == null || Long.parseLong(strLoginName) <= 0) {
						m_strErrorMessage = "自动获取用户号发生错误。";
						return null;
					}
				}catch(Exception e) {
					m_strErrorMessage = e.getMessage();
					return null;
				}

				User objNewUser = getUser(strLoginName);
				if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
					//重复则重新生成
					//重新调用配置信息初始化创建账号参数。
					resetGenerator(null);
					strLoginName = genLoginName();
					objNewUser = getUser(strLoginName);
					if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
						m_strErrorMessage = "登录名" + strLoginName + "已存在。";
						return null;
					}
				}
				arrayNewLoginName = new String[1];
				arrayNewLoginName[0] = strLoginName;
			}

			User objNewUser = new DbCoreUser(m_strProviderName, arrayNewLoginName, strPassword, strName,strDownName,Util.toLong(lUpUserID, -1));
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param arrayLoginName String [] 用户登录名列表。
	 * @param strPassword String 密码。
	 * @param strName String 用户显示名称都。
	 * @param strDownName String 下级用户关系名称。
	 * @param lUpUserID Object 上级用户ID。
	 * @param lstProp Map<String, Object>  初始化时需要加入到属性列表中的初始属性。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName, String strDownName,Object lUpUserID, Map<String, Object> lstProp) {
		synchronized(m_objCreateSync) {
			String[] arrayNewLoginName = null;
			// Identical to the previous overload except that lstProp is also passed on to
			// DbCoreUser.
			if(arrayLoginName != null) {
				for(int i = 0; i < arrayLoginName.length; i++) {
					User existingUser = getUser(arrayLoginName[i]);
					if (existingUser != null) {
						m_strErrorMessage = "登录名" + arrayLoginName[i] + "已存在。";
						return null;
					}
				}
				arrayNewLoginName = arrayLoginName;
			}else {
				String strLoginName = genLoginName();
				try {
					if(strLoginName == null || Long.parseLong(strLoginName) <= 0) {
						m_strErrorMessage = "自动获取用户号发生错误。";
						return null;
					}
				}catch(Exception e) {
					m_strErrorMessage = e.getMessage();
					return null;
				}

				User objNewUser = getUser(strLoginName);
				if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
					//重复则重新生成
					//重新调用配置信息初始化创建账号参数。
					resetGenerator(null);
					strLoginName = genLoginName();
					objNewUser = getUser(strLoginName);
					if(objNewUser != null) {//同步运行时同一个id应该不会出现重复情况。
						m_strErrorMessage = "登录名" + strLoginName + "已存在。";
						return null;
					}
				}
				arrayNewLoginName = new String[1];
				arrayNewLoginName[0] = strLoginName;
			}

			User objNewUser = new DbCoreUser(m_strProviderName, arrayNewLoginName, strPassword, strName,strDownName,Util.toLong(lUpUserID, -1), lstProp);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 创建一个对用户对象进行操作的对象。
	 * @param arrayLoginName String [] 用户登录名列表。
	 * @param strPassword String 密码。
	 * @param strName String 用户显示名称都。
	 * @param strDownName String 下级用户关系名称。
	 * @param lUpUserID Object 上级用户ID。
	 * @param lstProp Map<String, Object> 初始化时需要加入到属性列表中的初始属性。
	 * @param bIsAutoLoginName boolean 是否是自动生成用户号。
	 * @return User 用户对象，错误则置为空。
	 */
	public User createUser(String[] arrayLoginName, String strPassword, String strName, String strDownName,Object lUpUserID, Map<String, Object> lstProp,boolean bIsAutoLoginName) {
		synchronized(m_objCreateSync) {
			String[] arrayNewLoginName = null;

			// With automatic naming off, supplied names are checked and passed on as given,
			// including a null array.
			if (bIsAutoLoginName == false) {
				if(arrayLoginName != null) {
					for(int i = 0; i < arrayLoginName.length; i++) {
						User existingUser = getUser(arrayLoginName[i]);
						if (existingUser != null) {
							m_strErrorMessage = "登录名" + arrayLoginName[i] + "已存在。";
							return null;
						}
					}
				}
				arrayNewLoginName = arrayLoginName;
			}else {
				// With automatic naming on, any supplied names are ignored and a single name is
				// derived from the upper user and relation, e.g. --1001-4, through the
				// relation-based generator.
				arrayNewLoginName = new String[1];
				arrayNewLoginName[0] = genLoginName(strDownName,Util.toLong(lUpUserID, -1));
				if(arrayNewLoginName[0] == null) {
					return null;
				}
			}

			User objNewUser = new DbCoreUser(m_strProviderName, arrayNewLoginName, strPassword, strName,strDownName,Util.toLong(lUpUserID, -1), lstProp);
			if(objNewUser.isLoad() == false) {
				m_strErrorMessage = objNewUser.getErrorMessage();
				return null;
			}
			return objNewUser;
		}
	}

	/**
	 * 根据用户ID返回对用户对象进行操作的对象。
	 * @param lID long 用户ID。
	 * @return User 用户对象，错误则置为空。
	 */
	public User getUser(long lID) {
		// No caching: each call constructs a new DbCoreUser for this provider and ID, and a failed
		// load turns into null with the object's error text copied into this manager.
		User objData = new DbCoreUser(m_strProviderName, lID);
		if(objData.isLoad() == false) {
			m_strErrorMessage = objData.getErrorMessage();
			return null;
		}
		return objData;
	}

	/**
	 * 根据用户登录名返回对用户对象进行操作的对象。
	 * @param strLoginName String 用户登录名。
	 * @return User 用户对象，错误则置为空。
	 */
	public User getUser(String strLoginName) {
		// Also serves throughout this class as the existence test for login names: a non-null
		// result means the name is taken.
		User objUser = new DbCoreUser(m_strProviderName, strLoginName);
		if(objUser.isLoad() == false) {
			m_strErrorMessage = objUser.getErrorMessage();
			return null;
		}
		return objUser;
	}

	/**
	 * 根据登录SessionID和IP返回对对应用户对象进行操作的对象。
	 * @param strSID String 会话ID。
	 * @param strLoginIP String 登录IP。
	 * @return User 用户代理对象，错误则置为空。
	 */
	public User getUser(String strSID, String strLoginIP) {
		User objUser = null;
		//根据SessionID
		Login objLogin = ModelFactory.getLogin(m_strProviderName, this);
		// The returned value is cast to Long and unboxed, so a null or non-Long result throws; a
		// negative ID means no login, a wrong one, or one that has timed out.
		long lUserID = (Long)objLogin.getUserID(strSID, strLoginIP);
		if(lUserID < 0) {
			m_strErrorMessage = "用户没有登录或登录信息错误或登录已超时。" + objLogin.getErrorMessage();
			return null;
		}else {
			objUser = getUser(lUserID);
			if (objUser == null) {
				m_strErrorMessage = "无此用户" + lUserID;
				return null;
			}
		}

		// The loaded user is wrapped in a UserProxy carrying the session ID and this manager, so
		// the caller receives the proxy rather than the DbCoreUser itself.
		User objUserProxy = new UserProxy(objUser,strSID, this);
		return objUserProxy;
	}

   /**
	* 删除用户信息。
	* @param lUserID long 要删除的用户ID。
	* @return boolean 删除成功为真，错误返回假。
	*/
	public boolean deleteUser(long lUserID) {
		User objUser = getUser(lUserID);
		// A user that cannot be loaded counts as already gone and is reported as success; false
		// comes only from delete() failing on a loaded user.
		if (objUser != null && objUser.delete() == false) {
			m_strErrorMessage = objUser.getErrorMessage();
			return false;
		}
		return true;
	}

   /**
	* 删除用户信息。
	* @param loginName String 要删除的用户登录名。
	* @return boolean 删除成功为真，错误返回假。
	*/
	public boolean deleteUser(String loginName) {
		User objUser = getUser(loginName);
		if (objUser != null) {
			// Resolves the name to its object ID, whose text must parse as a long, and reuses the
			// ID path; an unknown login name returns false here, unlike the ID overload.
			return deleteUser(Long.parseLong(objUser.getObjectId().toString()));
		}
		else {
			return false;
		}
	}

	/**
	 * 用户数量，未实现。
	 * @return 总是返回-1。
	*/
	public long getUserCount() {
		return -1L;
	}
	public FindResult<User> findUser(String realm, boolean isOrderASC, int pageNum, int pageSize) {
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * 列出所有用户ID。
	 * @return 返回用户ID列表.
	 */
	public long[] userIDs() {
		// The 500 is only an initial capacity; the list grows as rows arrive.
		LongList allUsersID = new LongList(500);
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(m_strProviderName);
			// IDs come from YHXXK.YHH with duplicates removed by the query itself.
			pstmt = con.prepareStatement("SELECT DISTINCT YHH FROM YHXXK");
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				allUsersID.add(rs.getLong(1));
			}
		}catch(SQLException sqle) {
			// Any failure returns null rather than a partial list; an empty table gives an empty
			// array.
			log.error("列出所有用户时SQL异常", sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return null;
		}catch(Exception e) {
			log.error("列出所有用户时异常", e);
			m_strErrorMessage = "发生意外：" + e.getMessage();
			return null;
		}finally {
			// Each close is wrapped on its own, so a null statement or connection after a failed
			// getConnection only logs and the second close still runs.
			try { pstmt.close(); }catch(Exception e) {
				log.error("列出所有用户关闭数据库对象异常", e);
			}
			try { con.close(); }catch(Exception e) {
				log.error("列出所有用户关闭数据库异常", e);
			}
		}

		return allUsersID.toLongArray();
	}

	/**
	 * 根据属性和值查询用户ID。
	 * @param strPropName	属性名称。
	 * @param strPropValue	属性值。
	 * @return	返回用户ID列表。错误返回null。
	 */
	public long[] userIDs(String strPropName, String strPropValue) {
		LongList lstID = new LongList(500);
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try
		{
			objCon = ConnectionManager.getConnection(m_strProviderName);
			// Exact match on property name CSM and value CSZ in YHCSK, both bound as strings; no
			// match gives an empty array and a database failure gives null.
			objPstmt = objCon.prepareStatement("SELECT DISTINCT YHH FROM YHCSK WHERE CSM=? AND CSZ=?");
			objPstmt.setString(1, strPropName);
			objPstmt.setString(2, strPropValue);
			objRs = objPstmt.executeQuery();
			while(objRs.next()) {
				lstID.add(objRs.getLong(1));
			}
		}catch(SQLException sqlexception) {
			log.error("查找用户SQL异常", sqlexception);
			m_strErrorMessage = "数据库异常：" + sqlexception.getMessage();
			return null;
		}catch(Exception exception) {
			log.error("查找用户异常", exception);
			m_strErrorMessage = "发生异常：" + exception.getMessage();
			return null;
		}finally {
			ConnectionManager.close(objCon,objPstmt,objRs);
		}
		return lstID.toLongArray();
	}

	/**
	 * 根据属性名、值、范围和查询方式查询用户ID。
	 * @param objPropCondition	查找条件。
	 * @return	返回用户ID列表。错误返回null。
	 */
	public long[] userIDs(FindProperty objPropCondition) {
		// Chooses how values after the property name are bound: false sends them through
		// fillConditionValue, true through setRangeValues with literal mode off.
		boolean bValueSQL = false;
		StringBuffer sbufSQL = new StringBuffer();
		sbufSQL.append("SELECT YHH FROM YHCSK WHERE CSM=?");
		// Every compare type needs a non-empty value (or, for the less-than and between types, a
		// value or a maximum); without one the method returns an empty array without touching the
		// database, and an unsupported type does the same after logging.
		switch (objPropCondition.getCompareType()) {
			case COMPARE_EQU:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ=?");
				}else {
					log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_NOT_EQU:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ<>?");
				}else {
					log.debug("匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_LEFT_EQU:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					// The wildcard is not written into the SQL; it is added to the bound value,
					// e.g. LEFT_EQU with 13 binds 13% through fillConditionValue.
					sbufSQL.append(" AND CSZ LIKE ?");
				}else {
					log.debug("左匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_RIGHT_EQU:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ LIKE ?");
				}else {
					log.debug("右匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_MIDDLE_EQU:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ LIKE ?");
				}else {
					log.debug("中间匹配查找属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_GRT:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ > ?");
					bValueSQL = true;
				}else {
					log.debug("大于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_GRT_EQU:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ >= ?");
					bValueSQL = true;
				}else {
					log.debug("大于等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			case COMPARE_LES:
				if((objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) ||
						(objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() != 0)) {
					// Both branches write the same text; which number is bound is decided later by
					// setRangeValues, which takes the value if present and otherwise the maximum.
					if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
						sbufSQL.append(" AND CSZ < ?");
					}else {
						sbufSQL.append(" AND CSZ < ?");
					}
					bValueSQL = true;
				}else {
					log.debug("小于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
					return new long[0];
				}
				break;
			case COMPARE_LES_EQU:
				if((objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) ||
						(objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() != 0)) {
					if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
						sbufSQL.append(" AND CSZ <= ?");
					}else {
						sbufSQL.append(" AND CSZ <= ?");
					}
					bValueSQL = true;
				}else {
					log.debug("小于等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
					return new long[0];
				}
				break;
			case COMPARE_MID:
				if((objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) ||
						(objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() != 0)) {
					// Either bound may be missing: value 10 with maximum 20 gives CSZ > ? AND CSZ
					// < ? bound at positions 2 and 3, while a maximum alone gives just CSZ < ?.
					if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
						sbufSQL.append(" AND CSZ > ?");
						bValueSQL = true;
					}
					if(objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() > 0) {
						sbufSQL.append(" AND CSZ < ?");
						bValueSQL = true;
					}
				}else {
					log.debug("中间值属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
					return new long[0];
				}
				break;
			case COMPARE_MID_EQU:
				if((objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) ||
						(objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() != 0)) {
					if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() > 0) {
						sbufSQL.append(" AND CSZ >= ?");
						bValueSQL = true;
					}
					if(objPropCondition.getMaxValue() != null && objPropCondition.getMaxValue().toString().length() > 0) {
						sbufSQL.append(" AND CSZ <= ?");
						bValueSQL = true;
					}
				}else {
					log.debug("中间等于属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue() + "\t大值：" + objPropCondition.getMaxValue());
					return new long[0];
				}
				break;
			case COMPARE_IN:
				if(objPropCondition.getValue() != null && objPropCondition.getValue().toString().length() != 0) {
					sbufSQL.append(" AND CSZ IN (");
					// One placeholder per non-empty comma-separated item, e.g. a, b,,c gives
					// three; the same split is repeated when binding, so the counts match.
					appendPlaceholders(sbufSQL, splitInValues(objPropCondition.getValue()).size());
					sbufSQL.append(')');
					bValueSQL = true;
				}else {
					log.debug("IN属性：" + objPropCondition.getPropertyName() + "\t值：" + objPropCondition.getValue());
					return new long[0];
				}
				break;
			default:
				log.error("不支持的比较方式：" + objPropCondition.getCompareType());
				return new long[0];
		}

		LongList lstID = new LongList(500);
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try
		{
			objCon = ConnectionManager.getConnection(m_strProviderName);
			objPstmt = objCon.prepareStatement(sbufSQL.toString());
			// Position 1 always holds the property name; condition values start at position 2.
			objPstmt.setString(1, objPropCondition.getPropertyName());

			// Range and IN types bind through setRangeValues with literal mode off, so bounds go
			// in as strings while IN items still pass through setLiteral and may bind as numbers.
			if(!bValueSQL) {
				// fillConditionValue binds nothing for NOT_EQU and returns 0, so this fallback
				// binds the raw value for CSZ<>?; for EQU and the LIKE types it has already bound
				// one value, e.g. %abc% for MIDDLE_EQU.
				if(fillConditionValue(objPstmt, 2, objPropCondition) == 0)
					objPstmt.setString(2, objPropCondition.getValue().toString());
			}
			else
				setRangeValues(objPstmt, 2, objPropCondition, false);
			objRs = objPstmt.executeQuery();
			while(objRs.next()) {
				lstID.add(objRs.getLong(1));
			}
		}catch(SQLException sqlexception) {
			log.error("查找用户SQL异常", sqlexception);
			m_strErrorMessage = "数据库异常：" + sqlexception.getMessage();
			return null;
		}catch(Exception exception) {
			log.error("查找用户异常", exception);
			m_strErrorMessage = "发生异常：" + exception.getMessage();
			return null;
		}finally {
			ConnectionManager.close(objCon,objPstmt,objRs);
		}
		return lstID.toLongArray();
	}

	/**
	 * 根据查找条件列出用户ID。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户ID列表。错误返回null。如果无查询条件则倒出所有用户ID。
	 */
	public long[] userIDs(String loginName,String name, long thisLoginTimeFrom,
		long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
		int logout, int status, int style, long genTimeFrom, long genTimeTo,
		LinkedList<FindProperty> condition, FindProperty buyProduct, FindProperty orderTime, int range,
		int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		return userIDs(loginName, false, name, false, thisLoginTimeFrom,
				thisLoginTimeTo, lastLoginTimeFrom, lastLoginTimeTo, loginIP, false,
				lastLoginIP, false, logout, status, style, genTimeFrom, genTimeTo,
				condition, buyProduct, orderTime, range, startPage, sort, sortdesc, result, nFindType);
	}

	/**
	 * 根据查找条件列出用户ID。
	 * @param loginName	登录名。
	 * @param bEquLoginName	登录名match类型：false包含(LIKE "%"+loginName+"%")，true确定相等(=loginName)。
	 * @param name		用户显示名称。
	 * @param bEquName	用户显示名称match类型：false包含(LIKE "%"+name+"%")，true确定相等(=name)。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param bEquLoginIP	此次登录时的IPmatch类型：false开始值(LIKE+loginIP+"%")，true确定相等(=loginIP)。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param bEquLastLoginIP	此次之前登录时的IPmatch类型：false开始值(LIKE+lastLoginIP+"%")，true确定相等(=lastLoginIP)。
	 * @param logout	是否已退出0为假，1为真。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param upUser	上级用户，用于只保留其下级用户。
	 * @param downName	下级关系名。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户ID列表。错误返回null。如果无查询条件则倒出所有用户ID。
	 */
	public long[] userIDs(String loginName,boolean bEquLoginName, String name ,boolean bEquName ,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, boolean bEquLoginIP,
			String lastLoginIP,boolean bEquLastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> lstCondition, FindProperty buyProduct, FindProperty orderTime, User upUser, String downName,
			int range, int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// Holds the final IDs; each later stage either replaces this list (AND) or merges into it
		// (OR).
		LongList lstAllID = new LongList(500);
		LongList lstBaseID = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String strOrderByItem = null;
		FindProperty fndDeptCode = null;
		StringBuffer sbufSQL = null;
		// bQuery records that some query has run, even one with no hits; later stages use it to
		// tell an empty list that means nothing can match from one that simply has no restriction
		// yet.
		boolean bQuery = false;
		boolean bBaseQuery = false;
		boolean bLoginQuery = false;
		boolean bPropQuery = false;

		// DEPT_CODE conditions are taken out of the caller's list, so the caller's LinkedList is
		// changed, and the last one found is applied as a column test on USERS instead of a YHCSK
		// property query.
		if(lstCondition != null) {
			for(int i = 0; i < lstCondition.size(); i++) {
				FindProperty fndProp = (FindProperty)lstCondition.get(i);
				if(fndProp != null && "DEPT_CODE".equals(fndProp.getPropertyName())) {
					fndDeptCode = fndProp;
					// The index steps back after removal so the element shifted into this slot is
					// still examined.
					lstCondition.remove(i);
					i--;
				}
			}
		}
		try {
			conn = ConnectionManager.getConnection(m_strProviderName);
			// The USERS query runs only when a login name, display name, non-negative status or
			// department condition is given.
			if((loginName != null && loginName.length() > 0) || (name != null && name.length() > 0) || status >= 0
					|| fndDeptCode!= null) {
				sbufSQL = new StringBuffer();
				sbufSQL.append("SELECT DISTINCT USER_ID");
				strOrderByItem = null;
				// Sort codes are strings: 2 sorts by LOGIN_NAME, 3 by USER_NAME, 9 by IS_ACTIVE,
				// and a few column names are accepted as given; any other value adds no ORDER BY.
				if(sort != null && sort.length() > 0) {
					if(sort.equals(String.valueOf(2))) {
						//按登录名排序
						strOrderByItem = "LOGIN_NAME";
					}else if(sort.equals(String.valueOf(3))) {
						//按显示名称
						strOrderByItem = "USER_NAME";
					}else if(sort.equals(String.valueOf(9))) {
						//人员状态
						strOrderByItem = "IS_ACTIVE";
					}else if("IS_LAST_LEVEL".equals(sort)) {
						strOrderByItem = "IS_LAST_LEVEL";
					}else if("DEPT_CODE".equals(sort)) {
						//部门ID
						strOrderByItem = "DEPT_CODE";
					}else if("IS_DEPT_ENTITY".equals(sort)) {
						strOrderByItem = "IS_DEPT_ENTITY";
					}else if("LICENSE_NUMBER".equals(sort)) {
						strOrderByItem = "LICENSE_NUMBER";
					}
				}
				if(strOrderByItem != null) {
					// The sort column is also selected because the query uses DISTINCT, and SQL
					// then requires ORDER BY items to appear in the select list.
					sbufSQL.append(',').append(strOrderByItem);
				}
				sbufSQL.append(" FROM USERS WHERE");
				boolean bAddAnd = false;
				if(loginName != null && loginName.length() > 0) {
					if(bEquLoginName) {
						sbufSQL.append(" LOGIN_NAME=?");
					}
					else {
						sbufSQL.append(" LOGIN_NAME LIKE ?");
					}
					bAddAnd = true;
				}
				if(name != null && name.length() > 0) {
					// Base conditions after the first are joined by AND or OR according to
					// nFindType, so OR returns users matching any of them.
					if(bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						}
						else {
							sbufSQL.append(" OR");
						}
					}
					else {
						bAddAnd = true;
					}
					if(bEquName) {
						sbufSQL.append(" USER_NAME=?");
					}
					else {
						sbufSQL.append(" USER_NAME LIKE ?");
					}
				}
				if(status >= 0) {
					if(bAddAnd) {
						if (nFindType == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						}
						else {
							sbufSQL.append(" OR");
						}
					}
					else {
						bAddAnd = true;
					}
					sbufSQL.append(" IS_ACTIVE=?");
				}
				if(fndDeptCode != null) {
					if(bAddAnd) {
						// The department condition uses its own find type for the joiner, not
						// nFindType.
						if (fndDeptCode.getFindType() == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND");
						}
						else {
							sbufSQL.append(" OR");
						}
					}
					else {
						bAddAnd = true;
					}
					// makeCondition writes the column test with placeholders only; the matching
					// values are bound later by fillConditionValue in the same order.
					sbufSQL.append(makeCondition(fndDeptCode, "DEPT_CODE"));
				}
				if(strOrderByItem != null) {
					sbufSQL.append(" ORDER BY ");
					sbufSQL.append(strOrderByItem);
					if(sortdesc) {
						if(sbufSQL.indexOf(" ORDER") > 0) {
							sbufSQL.append(" DESC");
						}
					}
				}
				if (log != null) {
					log.debug("find Users : " + sbufSQL.toString());
				}
				pstmt = conn.prepareStatement(sbufSQL.toString());
				// Parameters must be bound in the order the conditions were appended: login name,
				// display name, status, then department values.
				int i = 1;
				if(loginName != null && loginName.length() > 0) {
					if(bEquLoginName) {
						pstmt.setString(i, loginName);
					}
					else {
						// Non-exact matches search anywhere in the text, e.g. li becomes %li%.
						pstmt.setString(i, "%" + loginName + "%");
					}
					i++;
				}
				if(name != null && name.length() > 0) {
					if(bEquName) {
						pstmt.setString(i, name);
					}
					else {
						pstmt.setString(i, "%" + name + "%");
					}
					i++;
				}
				if(status >= 0) {
					pstmt.setInt(i, status);
					i++;
				}
				if(fndDeptCode != null) {
					// Advances past however many department values were bound, e.g. two for a
					// between condition with both bounds.
					i += fillConditionValue(pstmt, i, fndDeptCode);
				}
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					lstAllID.add(rs.getLong(1));
				}
				rs.close();
				pstmt.close();
				// Both flags are set even when the query matched nothing; with AND, an empty USERS
				// result then keeps later property conditions from running unrestricted.
				bQuery = true;
				bLoginQuery = true;
			}

			if(thisLoginTimeFrom <= 0 && thisLoginTimeTo <= 0 && (loginIP == null || loginIP.length() <= 0) &&
					(lastLoginIP == null || lastLoginIP.length() <= 0) &&
					logout < 0 && status < 0 && style < 0 && genTimeFrom <= 0 && genTimeTo > 0) {
			}
			// Each property condition becomes its own YHCSK query; hits gather in lstPropID
			// without duplicates and are folded into lstAllID after the loop.
			if(lstCondition != null && lstCondition.size() > 0) {
				LongList lstPropID = new LongList(500);
				Object obj;
				FindProperty cmpProp;
				StringBuffer sbufPropNameSQL = new StringBuffer();

				for(int n = 0; n < lstCondition.size(); n++) {
					obj = lstCondition.get(n);
					if(obj != null && (obj instanceof FindProperty)) {
						cmpProp = (FindProperty)obj;
						if(cmpProp.getPropertyName() == null || cmpProp.getPropertyName().length() == 0) {
							log.debug("跳过查找的属性：" + cmpProp.getPropertyName());
							continue;
						}
						sbufSQL = new StringBuffer();
						sbufSQL.append("SELECT YHH FROM YHCSK WHERE");
						LongList lstOldID;
						// For AND chaining each query is limited to the IDs found so far by
						// writing them as literal numbers into YHH IN(...); the first condition is
						// limited by the USERS results, later ones by the property results.
						if (nFindType == FindType.FIND_TYPE_AND ||
								cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
							if(n == 0) {
								lstOldID = lstAllID;
							}
							else if (cmpProp.getFindType() == FindType.FIND_TYPE_OR) {
								//如果当前是或则，则需要判断基本查询的结果
								//如果有基本查询则基本查询控制结果返回
								if (lstBaseID != null) {
									lstOldID = lstBaseID;
								}
								else {
									lstOldID = lstPropID;
								}
							}
							else {
								lstOldID = lstPropID;
							}
							if(lstOldID.size() > 0) {
								// E.g. earlier hits 5 and 9 give SELECT YHH FROM YHCSK WHERE YHH
								// IN(5,9) AND CSM=? AND CSZ=?; the numbers written are longs read
								// from earlier queries.
								sbufSQL.append(" YHH IN(");
								for(int i = 0; i < lstOldID.size(); i++) {
									if(i > 0) {
										sbufSQL.append(',');
									}
									sbufSQL.append(lstOldID.get(i));
								}
								sbufSQL.append(") AND");
							}
							else if(bQuery && (bLoginQuery || bBaseQuery ||
									cmpProp.getFindType() == FindType.FIND_TYPE_AND)) {
								// With no earlier hits, the condition is skipped when a query has
								// already run and either the USERS query ran or this condition is
								// itself AND; with no query yet it runs unrestricted.
								log.trace("与的方式查找属性：" + cmpProp.getPropertyName() + "\t并前面已经没有匹配项。");
								continue;
							}
						}

						// The name fragment buffer is reused across conditions, so it is cleared
						// first.
						sbufPropNameSQL.delete(0, sbufPropNameSQL.length());
						// The property name CSM has its own compare type; between types are not
						// supported for names and fall back to equality after logging, and IN
						// splits the property name on commas.
						switch(cmpProp.getNameCompareType()) {
							case COMPARE_EQU:
								sbufPropNameSQL.append(" CSM=?");
								break;
							case COMPARE_NOT_EQU:
								sbufPropNameSQL.append(" CSM<>?");
								break;
							case COMPARE_LEFT_EQU:
								sbufPropNameSQL.append(" CSM LIKE ?");
								break;
							case COMPARE_RIGHT_EQU:
								sbufPropNameSQL.append(" CSM LIKE ?");
								break;
							case COMPARE_MIDDLE_EQU:
								sbufPropNameSQL.append(" CSM LIKE ?");
								break;
							case COMPARE_GRT:
								sbufPropNameSQL.append(" CSM>?");
								break;
							case COMPARE_GRT_EQU:
								sbufPropNameSQL.append(" CSM>=?");
								break;
							case COMPARE_LES:
								sbufPropNameSQL.append(" CSM<?");
								break;
							case COMPARE_LES_EQU:
								sbufPropNameSQL.append(" CSM<=?");
								break;
							case COMPARE_MID:
								//您不能对这种属性名称使用查询条件符。
								log.error("查找用户时属性名称不支持中间匹配。");
								sbufPropNameSQL.append(" CSM=?");
								break;
							case COMPARE_MID_EQU:
								//您不能对这种属性名称使用查询条件符。
								log.error("查找用户时属性名称不支持中间并相等的匹配。");
								sbufPropNameSQL.append(" CSM=?");
								break;
							case COMPARE_IN:
								sbufPropNameSQL.append(" CSM IN (");
								appendPlaceholders(sbufPropNameSQL, splitInValues(cmpProp.getPropertyName()).size());
								sbufPropNameSQL.append(')');
								break;
							default:
								//您不能对这种属性名称使用查询条件符。
								sbufPropNameSQL.append(" CSM=?");
								break;
						}
						// A condition without a usable value is skipped with continue, so it
						// neither runs nor resets the collected IDs.
						switch(cmpProp.getCompareType()) {
							case COMPARE_EQU:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ=?");
								}else {
									log.debug("匹配查找属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_NOT_EQU:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ<>?");
								}else {
									log.debug("匹配查找属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_LEFT_EQU:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
								}else {
									log.debug("左匹配查找属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_RIGHT_EQU:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
								}else {
									log.debug("右匹配查找属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_MIDDLE_EQU:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ LIKE ?");
								}else {
									log.debug("中间匹配查找属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_GRT:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ > ?");
								}else {
									log.debug("大于属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_GRT_EQU:
								if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ >= ?");
								}else {
									log.debug("大于等于属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							case COMPARE_LES:
								if((cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) ||
										(cmpProp.getMaxValue()!=null && cmpProp.getMaxValue().toString().length()!=0)) {
									sbufSQL.append(sbufPropNameSQL);
									if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()>0) {
										sbufSQL.append(" AND CSZ < ?");
									}else {
										sbufSQL.append(" AND CSZ < ?");
									}
								}else {
									log.debug("小于属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
									continue;
								}
								break;
							case COMPARE_LES_EQU:
								if((cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) ||
										(cmpProp.getMaxValue()!=null && cmpProp.getMaxValue().toString().length()!=0)) {
									sbufSQL.append(sbufPropNameSQL);
									if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()>0) {
										sbufSQL.append(" AND CSZ <= ?");
									}else {
										sbufSQL.append(" AND CSZ <= ?");
									}
								}else {
									log.debug("小于等于属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
									continue;
								}
								break;
							case COMPARE_MID:
								if((cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) ||
										(cmpProp.getMaxValue()!=null && cmpProp.getMaxValue().toString().length()!=0)) {
									sbufSQL.append(sbufPropNameSQL);
									if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()>0) {
										sbufSQL.append(" AND CSZ > ?");
									}
									if(cmpProp.getMaxValue()!=null && cmpProp.getMaxValue().toString().length()>0) {
										sbufSQL.append(" AND CSZ < ?");
									}
								}else {
									log.debug("中间值属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
									continue;
								}
								break;
							case COMPARE_MID_EQU:
								if((cmpProp.getValue()!=null && cmpProp.getValue().toString().length()!=0) ||
										(cmpProp.getMaxValue()!=null && cmpProp.getMaxValue().toString().length()!=0)) {
									sbufSQL.append(sbufPropNameSQL);
									if(cmpProp.getValue()!=null && cmpProp.getValue().toString().length()>0) {
										sbufSQL.append(" AND CSZ >= ?");
									}
									if(cmpProp.getMaxValue()!=null && cmpProp.getMaxValue().toString().length()>0) {
										sbufSQL.append(" AND CSZ <= ?");
									}
								}else {
									log.debug("中间等于属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue() + "\t大值：" + cmpProp.getMaxValue());
									continue;
								}
								break;
							case COMPARE_IN:
								if(cmpProp.getValue() != null && cmpProp.getValue().toString().length() != 0) {
									sbufSQL.append(sbufPropNameSQL).append(" AND CSZ IN (");
									appendPlaceholders(sbufSQL, splitInValues(cmpProp.getValue()).size());
									sbufSQL.append(')');
								}else {
									log.debug("IN属性：" + cmpProp.getPropertyName() + "\t值：" + cmpProp.getValue());
									continue;
								}
								break;
							default:
								log.error("不支持的比较方式：" + cmpProp.getCompareType());
								continue;
						}
						// For an AND condition the collected IDs are emptied before this query's
						// hits are added; because the query was limited by YHH IN to the earlier
						// IDs, what remains is their intersection. OR conditions add to the list
						// instead.
						if (cmpProp.getFindType() == FindType.FIND_TYPE_AND) {
							lstPropID.empty();
						}
						if (log != null) {
							log.debug("查找类型=" + nFindType + " 属性查找类型=" + cmpProp.getFindType() + " 比较方式=" + cmpProp.getCompareType() + " 查找属性名=" + cmpProp.getPropertyName() + "\t查找属性值=" + cmpProp.getValue() + "\r\nSQL=" + sbufSQL.toString());
						}
						pstmt = conn.prepareStatement(sbufSQL.toString());
						int nValIndex;
						// Binding mirrors the name fragment: LEFT_EQU binds name%, RIGHT_EQU binds
						// %name, and IN binds each comma-separated name and moves the value
						// position past them, e.g. names a,b bind at 1 and 2 and the value at 3.
						switch(cmpProp.getNameCompareType()) {
							case COMPARE_EQU:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_NOT_EQU:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_LEFT_EQU:
								pstmt.setString(1, cmpProp.getPropertyName() + "%");
								nValIndex = 2;
								break;
							case COMPARE_RIGHT_EQU:
								pstmt.setString(1, "%" + cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_MIDDLE_EQU:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_GRT:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_GRT_EQU:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_LES:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_LES_EQU:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_MID:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_MID_EQU:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
							case COMPARE_IN:
								nValIndex = 1 + setInValues(pstmt, 1, cmpProp.getPropertyName());
								break;
							default:
								pstmt.setString(1, cmpProp.getPropertyName());
								nValIndex = 2;
								break;
						}
						// Value binding mirrors the value fragment: LEFT_EQU binds abc%, RIGHT_EQU
						// %abc, MIDDLE_EQU %abc%; GRT binds through setLiteral, so 100 goes in as
						// a number and quoted text as a string, while the remaining types bind
						// their bounds as strings.
						switch(cmpProp.getCompareType()) {
							case COMPARE_EQU:
								pstmt.setString(nValIndex, cmpProp.getValue().toString());
								break;
							case COMPARE_NOT_EQU:
								pstmt.setString(nValIndex, cmpProp.getValue().toString());
								break;
							case COMPARE_LEFT_EQU:
								pstmt.setString(nValIndex, cmpProp.getValue() + "%");
								break;
							case COMPARE_RIGHT_EQU:
								pstmt.setString(nValIndex, "%" + cmpProp.getValue());
								break;
							case COMPARE_MIDDLE_EQU:
								pstmt.setString(nValIndex, "%" + cmpProp.getValue() + "%");
								break;
							case COMPARE_GRT:
								setRangeValues(pstmt, nValIndex, cmpProp, true);
								break;
							default:
								setRangeValues(pstmt, nValIndex, cmpProp, false);
								break;
						}
						ResultSet rs = pstmt.executeQuery();
						// Linear duplicate check, so cost grows with the square of the hit count;
						// an ID returned by several rows is kept once.
						while(rs.next()) {
							boolean bAlreadyHave = false;
							long lCurrentID = rs.getLong(1);
							for(int i = 0; i < lstPropID.size(); i++) {
								if(lCurrentID == lstPropID.get(i)) {
								   bAlreadyHave = true;
								}
							}
							if(!bAlreadyHave) {
								lstPropID.add(lCurrentID);
							}
						}
						rs.close();
						pstmt.close();
						// In an AND search an empty result after any earlier query ends the whole
						// search with an empty array; result[0] is not written on this path.
						if (nFindType == FindType.FIND_TYPE_AND &&
								lstPropID.size() <= 0 && bQuery) {
							return new long[0];
						}
						bQuery = true;
						bPropQuery = true;
					}
				}
				// AND: the property results become the answer, replacing the USERS results they
				// were limited by. OR: property hits are merged into the USERS hits without
				// duplicates.
				if (nFindType == FindType.FIND_TYPE_AND) {
					lstAllID = lstPropID;
				}
				else {
					for(int i = 0; i < lstPropID.size(); i++) {
						boolean bAlreadyHave = false;
						long lCurrentID = lstPropID.get(i);
						for(int j = 0; j < lstAllID.size(); j++) {
							if(lCurrentID == lstAllID.get(j)) {
							   bAlreadyHave = true;
							}
						}
						if(!bAlreadyHave) {
							lstAllID.add(lCurrentID);
						}
					}
				}
			}
			//查询条件
			if(buyProduct != null && orderTime != null && buyProduct.getValue() != null &&
				buyProduct.getValue().toString().length() > 0 &&
				((orderTime.getValue() != null && orderTime.getValue().toString().length() > 0) ||
				(orderTime.getMaxValue() != null && orderTime.getMaxValue().toString().length() > 0))) {
				// Values that do not parse as a long stay 0 and count as not given for the product
				// and both time bounds.
				long lProductID = 0;
				long lFromTime = 0;
				long lToTime = 0;
				try {
					lProductID = Long.parseLong(buyProduct.getValue().toString());
				}catch(Exception e){
				}
				try {
					lFromTime = Long.parseLong(orderTime.getValue().toString());
				}catch(Exception e){
				}
				try {
					lToTime = Long.parseLong(orderTime.getMaxValue().toString());
				}catch(Exception e){
				}

				sbufSQL = new StringBuffer();
				// With both a product and a time bound, DDK and DDCPK are joined on DDH and
				// filtered by b.CPH and b.CSSJ.
				sbufSQL.append("SELECT YHH FROM DDK a,DDCPK b WHERE a.DDH=b.DDH");
				if(lProductID > 0) {
					// With product 7 and times 100 to 200, an OR order-time condition gives AND
					// (b.CPH=? OR ( b.CSSJ >= ? AND b.CSSJ <= ?)), while an AND one gives AND
					// b.CPH=? AND b.CSSJ >= ? AND b.CSSJ <= ?.
					sbufSQL.append((orderTime.getFindType() != FindType.FIND_TYPE_AND) &&
							(lFromTime > 0 || lToTime > 0) ? " AND (b.CPH=?" : " AND b.CPH=?");
				}
				if((orderTime.getFindType() == FindType.FIND_TYPE_AND) &&
						(lFromTime > 0 || lToTime > 0)) {
					sbufSQL.append(" AND");
				}
				else if(lFromTime > 0 && lToTime > 0) {
					sbufSQL.append(lProductID > 0 ? " OR (" : " AND (");
				}
				else if (lFromTime > 0 || lToTime > 0) {
					sbufSQL.append(lProductID > 0 ? " OR" : " AND");
				}
				if(lFromTime > 0) {
					sbufSQL.append(" b.CSSJ >= ?");
				}
				if(lToTime > 0) {
					if(lFromTime > 0) {
						sbufSQL.append(" AND");
					}
					sbufSQL.append(" b.CSSJ <= ?");
				}
				// Closes the time group opened by OR ( or AND (.
				if((orderTime.getFindType() != FindType.FIND_TYPE_AND) &&
						lFromTime > 0 && lToTime > 0) {
					sbufSQL.append(')');
				}
				// Closes the group opened with AND (b.CPH=?.
				if((orderTime.getFindType() != FindType.FIND_TYPE_AND) && lProductID > 0 &&
						(lFromTime > 0 || lToTime > 0)) {
					sbufSQL.append(')');
				}
				// With an AND product condition the query is limited to the IDs found so far and
				// lstAllID is emptied, so these hits replace them; otherwise the hits are merged
				// in as an OR.
				if (lstAllID.size() > 0) {
					if (buyProduct.getFindType() == FindType.FIND_TYPE_AND) {
						sbufSQL.append(" AND a.YHH IN(");
						for(int i = 0; i < lstAllID.size(); i++) {
							if(i > 0) {
								sbufSQL.append(',');
							}
							sbufSQL.append(lstAllID.get(i));
						}
						sbufSQL.append(')');
						lstAllID.empty();
					}
				}
				// Nothing parsed to a positive number, so no query is prepared for this stage.
				if(lProductID <= 0 && lFromTime <= 0 && lToTime <= 0) {
					pstmt = null;
				}else {
					if (log != null) {
						log.debug("find by Product on time : " + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					// Parameters follow the SQL order: product, then from time, then to time.
					int i = 1;
					if(lProductID > 0) {
						pstmt.setLong(i, lProductID);
						i++;
					}
					if(lFromTime > 0) {
						pstmt.setLong(i, lFromTime);
						i++;
					}
					if(lToTime > 0) {
						pstmt.setLong(i, lToTime);
						i++;
					}
				}
			}
			else if(buyProduct != null && (buyProduct.getValue() != null &&
				buyProduct.getValue().toString().length() > 0)) {
				long lProductID = 0;
				try {
					lProductID = Long.parseLong(buyProduct.getValue().toString());
				}catch(Exception e){
				}
				// Product alone: rows of the DDK and DDCPK join whose b.CPH equals the product ID,
				// limited to the current IDs when the product condition is AND.
				if(lProductID > 0) {
					sbufSQL = new StringBuffer();
					sbufSQL.append("SELECT YHH FROM DDK a,DDCPK b WHERE a.DDH=b.DDH AND b.CPH=?");
					if (lstAllID.size() > 0) {
						if (buyProduct.getFindType() == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND a.YHH IN(");
							for(int i = 0; i < lstAllID.size(); i++) {
								if(i > 0) {
									sbufSQL.append(',');
								}
								sbufSQL.append(lstAllID.get(i));
							}
							sbufSQL.append(')');
							lstAllID.empty();
						}
					}
					if (log != null) {
						log.debug("find buy product : " + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					pstmt.setLong(1, lProductID);
				}
				else {
					pstmt = null;
				}
			}
			else if(orderTime != null && ((orderTime.getValue() != null &&
				orderTime.getValue().toString().length() > 0) ||
				(orderTime.getMaxValue() != null && orderTime.getMaxValue().toString().length() > 0))) {
				long lFromTime = 0;
				long lToTime = 0;
				try {
					Long.parseLong(buyProduct.getValue().toString());
				}catch(Exception e){
				}
				try {
					lFromTime = Long.parseLong(orderTime.getValue().toString());
				}catch(Exception e){
				}
				try {
					lToTime = Long.parseLong(orderTime.getMaxValue().toString());
				}catch(Exception e){
				}
				// Order time alone queries DDK.CSSJ directly without DDCPK; at least one positive
				// bound is needed.
				if(lFromTime <= 0 && lToTime <= 0) {
					pstmt = null;
				}else {
					sbufSQL = new StringBuffer();
					sbufSQL.append("SELECT YHH FROM DDK WHERE");
					if(lFromTime > 0) {
						sbufSQL.append(" CSSJ >= ?");
					}
					if(lToTime > 0) {
						if(lFromTime > 0) {
							sbufSQL.append(" AND");
						}
						sbufSQL.append(" CSSJ <= ?");
					}
					if (lstAllID.size() > 0) {
						// The limiting IN list here follows orderTime's find type.
						if (orderTime.getFindType() == FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND YHH IN(");
							for(int i = 0; i < lstAllID.size(); i++) {
								if(i > 0) {
									sbufSQL.append(',');
								}
								sbufSQL.append(lstAllID.get(i));
							}
							sbufSQL.append(')');
							lstAllID.empty();
						}
					}
					if (log != null) {
						log.debug("find buy time : " + sbufSQL.toString());
					}
					pstmt = conn.prepareStatement(sbufSQL.toString());
					int i = 1;
					if(lFromTime > 0) {
						pstmt.setLong(i, lFromTime);
						i++;
					}
					if(lToTime > 0) {
						pstmt.setLong(i, lToTime);
					}
				}
			}else {
				pstmt = null;
			}
			// Hits are added without duplicates to whatever lstAllID holds at this point, which is
			// empty when an AND limit was applied above.
			if(pstmt != null) {
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					boolean bAlreadyHave = false;
					long lCurrentID = rs.getLong(1);
					for(int i = 0; i < lstAllID.size(); i++) {
						if(lCurrentID == lstAllID.get(i)) {
						   bAlreadyHave = true;
						}
					}
					if(!bAlreadyHave) {
						lstAllID.add(lCurrentID);
					}
				}
				rs.close();
				pstmt.close();
				bQuery = true;
			}
			// No stage ran any query, so there is no filter: with an upper user and relation the
			// answer is the upper user's findDown result, otherwise every USER_ID in USERS; the
			// first path returns before filtering and paging.
			if(!bQuery) {
            	log.trace("未指定查询条件，列出所有用户。");
				if (upUser != null && downName != null && downName.length() > 0) {
					long[] downUserIDs = ((DbCoreUser)upUser).findDown(downName);
					if (result != null && result.length > 0) {
						// The caller's result array, when given, receives the total count in slot
						// 0.
						result[0] = downUserIDs.length;
					}
					return downUserIDs;
				}

				//列出所有用户
				pstmt = conn.prepareStatement("SELECT DISTINCT USER_ID FROM USERS");
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					lstAllID.add(rs.getLong(1));
				}
				pstmt.close();
			}
			// Keeps only IDs that the upper user's isDown accepts for the relation; the index
			// steps back after each removal so the next ID is not skipped.
			if(upUser != null && downName != null && downName.length() > 0 && lstAllID.size() > 0) {
				//过滤掉非下级用户
				for(int i = 0; i < lstAllID.size(); i++) {
					if (((DbCoreUser)upUser).isDown(downName, lstAllID.get(i)) == false) {
						lstAllID.remove(i);
						i--;
					}
				}
			}
			// The total is recorded before paging, so callers get the full match count alongside
			// one page.
			if (result != null && result.length > 0) {
				result[0] = lstAllID.size();
			}

			// Paging applies only when the page size is smaller than the result; startPage counts
			// from 1. E.g. 25 IDs, range 10 and page 3 start at index 20 and take 5; page 4 starts
			// at 30 and returns an empty array.
			if (range > 0 && (range < lstAllID.size())) {
				int i = (startPage - 1) * range;
				if (i >= lstAllID.size()) {
					return new long[0];
				}
				int nSize;
				if (range < lstAllID.size() - i) {
					nSize = range;
				}
				else {
					nSize = lstAllID.size() - i;
				}
				LongList allUsersID = new LongList(nSize);
				for (int n = 0; n < nSize; n++) {
					allUsersID.add(lstAllID.get(i+n));
				}
				lstAllID = allUsersID;
			}
		}catch(SQLException sqle) {
			// Any failure returns null, not a partial list, with the failing SQL text logged when
			// one was built.
			log.error("查找用户SQL错误。" + (sbufSQL == null ? "" : ("SQL=" + sbufSQL.toString())), sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return null;
		}catch(Exception e) {
			log.error("用户查找异常", e);
			m_strErrorMessage = "发生意外：" + e.getMessage();
			return null;
		}
		finally {
			// Closes the last statement and the connection; each close failure is only logged.
			try{
				if (pstmt != null) {
					pstmt.close();
				}
			}catch(Exception e) {
				log.error("查找用户关闭数据异常", e);
			}
			try {
				conn.close();
			}catch(Exception e) {
				log.error("查找用户关闭数据库连接异常", e);
			}
		}

		log.trace("查找用户返回结果：" + lstAllID.size());
		return lstAllID.toLongArray();
	}

	/**
	 * 根据查找条件列出用户ID。
	 * @param loginName	登录名。
	 * @param bEquLoginName	登录名match类型：false包含(LIKE "%"+loginName+"%")，true确定相等(=loginName)。
	 * @param name		用户显示名称。
	 * @param bEquName	用户显示名称match类型：false包含(LIKE "%"+name+"%")，true确定相等(=name)。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param bEquLoginIP	此次登录时的IPmatch类型：false开始值(LIKE+loginIP+"%")，true确定相等(=loginIP)。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param bEquLastLoginIP	此次之前登录时的IPmatch类型：false开始值(LIKE+lastLoginIP+"%")，true确定相等(=lastLoginIP)。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户ID列表。错误返回null。如果无查询条件则倒出所有用户ID。
	 */
	public long[] userIDs(String loginName,boolean bEquLoginName, String name ,boolean bEquName ,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, boolean bEquLoginIP,
			String lastLoginIP,boolean bEquLastLoginIP, int logout,int status,int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// Same search with no upper user or relation filter.
		return userIDs(loginName,bEquLoginName, name ,bEquName,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,loginIP,bEquLoginIP,
				lastLoginIP,bEquLastLoginIP,logout,status,style,genTimeFrom,genTimeTo,
				condition,buyProduct,orderTime, null, null, range,startPage,sort,sortdesc, result, nFindType);
	}

	/**
	 * 根据查找条件列出用户ID。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真,-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户ID列表。错误返回null。
	 */
	public long[] userIDs(String loginName,String name,long thisLoginTimeFrom,
			long thisLoginTimeTo,long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
			int logout,int status,int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// Exact matching off for every text field, and no product or order-time filter.
		return userIDs(loginName,name,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,loginIP,lastLoginIP,
				logout,status,style,genTimeFrom,genTimeTo,condition,null,null,range,
				startPage,sort,sortdesc, result, nFindType);
	}

	/**
	 * 根据查找条件列出用户ID。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真,-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户ID列表。错误返回null。
	 */
	public long[] userIDs(String loginName,String name,long thisLoginTimeFrom,
			long thisLoginTimeTo,long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
			int logout,int status,int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, int range,
			int startPage, String sort, boolean sortdesc, long[] result) {
		// Defaults the search mode to AND, so every given condition must hold.
		return userIDs(loginName,name,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,loginIP,lastLoginIP,
				logout,status,style,genTimeFrom,genTimeTo,condition,range,
				startPage,sort,sortdesc, result, FindType.FIND_TYPE_AND);
	}

	/**
	 * 列出所有用户对象。
	 * @return 返回用户对象数组。错误返回null。
	 */
	public User[] users() {
		// Loads every ID from userIDs() one by one; IDs that cannot be loaded are logged and left
		// out, so the array can be shorter than the ID list.
		long[] arrayUserID = userIDs();
		if(arrayUserID == null)
			return null;
		List lstUser = new ArrayList();
		User objUser;

		for(int i = 0; i < arrayUserID.length; i++) {
			objUser = getUser(arrayUserID[i]);
			if(objUser == null) {
				log.error("列出所有用户时不能装载用户" + arrayUserID[i] + m_strErrorMessage);
			}else {
				lstUser.add(objUser);
			}
		}

		return (User[])lstUser.toArray(new User[0]);
	}

	/**
	 * 根据属性和值查询用户对象。
	 * @param strPropName	属性名称。
	 * @param strPropValue	属性值。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(String strPropName, String strPropValue) {
		// Unlike users(), an ID that fails to load leaves a null entry, so the array length always
		// equals the number of IDs found.
		long[] al = userIDs(strPropName, strPropValue);
		if(al == null)
			return null;
		User[] auser = new User[al.length];
		for(int i=0 ; i<al.length ; i++) {
			auser[i] = getUser(al[i]);
		}
		return auser;
	}

	/**
	 * 根据属性名、值、范围和查询方式查询用户对象。
	 * @param objPropCondition	查找条件。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(FindProperty objPropCondition) {
		// One getUser per ID, with null entries for IDs that cannot be loaded.
		long[] arrayID = userIDs(objPropCondition);
		if(arrayID == null)
			return null;

		User[] arrayUser = new User[arrayID.length];
		for(int i = 0; i < arrayUser.length; i++) {
			arrayUser[i] = getUser(arrayID[i]);
		}
		return arrayUser;
	}

	/**
	 * 根据查找条件列出用户对象。
	 * @param loginName	登录名。
	 * @param bEquLoginName	登录名match类型：false包含(LIKE "%"+loginName+"%")，true确定相等(=loginName)。
	 * @param name		用户显示名称。
	 * @param bEquName	用户显示名称match类型：false包含(LIKE "%"+name+"%")，true确定相等(=name)。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param bEquLoginIP	此次登录时的IPmatch类型：false开始值(LIKE+loginIP+"%")，true确定相等(=loginIP)。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param bEquLastLoginIP	此次之前登录时的IPmatch类型：false开始值(LIKE+lastLoginIP+"%")，true确定相等(=lastLoginIP)。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(String loginName,boolean bEquLoginName, String name,boolean bEquName,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, boolean bEquLoginIP,
			String lastLoginIP,boolean bEquLastLoginIP, int logout,int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// No upper user or relation filter.
		return users(loginName,bEquLoginName, name,bEquName,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,loginIP,bEquLoginIP,
				lastLoginIP,bEquLastLoginIP,logout,status,style,genTimeFrom,genTimeTo,
				condition,buyProduct,orderTime,null,null,range,startPage,sort,sortdesc, result, nFindType);
	}

	/**
	 * 根据查找条件列出用户对象。
	 * @param loginName	登录名。
	 * @param bEquLoginName	登录名match类型：false包含(LIKE "%"+loginName+"%")，true确定相等(=loginName)。
	 * @param name		用户显示名称。
	 * @param bEquName	用户显示名称match类型：false包含(LIKE "%"+name+"%")，true确定相等(=name)。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param bEquLoginIP	此次登录时的IPmatch类型：false开始值(LIKE+loginIP+"%")，true确定相等(=loginIP)。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param bEquLastLoginIP	此次之前登录时的IPmatch类型：false开始值(LIKE+lastLoginIP+"%")，true确定相等(=lastLoginIP)。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param upUser	上级用户，用于只保留其下级用户。
	 * @param downName	下级关系名。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户对象列表。错误返回null。如果无查询条件则列出所有用户。
	 */
	public User[] users(String loginName,boolean bEquLoginName, String name,boolean bEquName,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, boolean bEquLoginIP,
			String lastLoginIP,boolean bEquLastLoginIP, int logout, int status, int style, long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, FindProperty buyProduct, FindProperty orderTime, User upUser, String downName,
			int range, int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// Gets IDs from the full search, which already records the total in result[0] and cuts the
		// page, then loads each one.
		long[] al = userIDs(loginName,bEquLoginName, name,bEquName,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,loginIP,bEquLoginIP,
				lastLoginIP,bEquLastLoginIP,logout,status,style,genTimeFrom,genTimeTo,
				condition,buyProduct,orderTime,upUser,downName,range,startPage,sort,sortdesc, result, nFindType);
		if(al == null) {
			return null;
		}
		User[] auser = new User[al.length];
		for(int i = 0; i < al.length; i++) {
			auser[i] = getUser(al[i]);
		}
		if(sort != null && sort.length() > 0) {
			// When a sort key is given the loaded users are ordered with UserComparator using the
			// same key and direction flag.
			Arrays.sort(auser, new UserComparator(sort, sortdesc));
		}
		// Same page arithmetic as the ID search: startPage from 1, an empty array past the end,
		// and a short last page.
		if (range > 0 && (range < auser.length)) {
			int i = (startPage - 1) * range;
			if (i >= auser.length) {
				return new User[0];
			}
			User[] objResult;
			if (range < auser.length - i) {
				objResult = new User[range];
			}
			else {
				objResult = new User[auser.length - i];
			}
			for (int n = 0; n < objResult.length; n++) {
				objResult[n] = auser[i+n];
			}
			return objResult;
		}
		return auser;
	}

	/**
	 * 根据查找条件列出用户对象。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(String loginName,String name,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
			int logout,int status,int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {

		// Delegates to the plain-argument ID search, then loads, sorts and pages as the overload
		// above.
		long[] al = userIDs(loginName,name,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,
				loginIP,lastLoginIP,logout,status,style,
				genTimeFrom,genTimeTo, condition,
				buyProduct,orderTime,range,startPage,sort,sortdesc, result, nFindType);
		if(al == null) {
			return null;
		}
		User[] auser = new User[al.length];
		for(int i = 0; i < al.length; i++) {
			auser[i] = getUser(al[i]);
		}
		if(sort != null && sort.length() > 0) {
			Arrays.sort(auser, new UserComparator(sort, sortdesc));
		}
		if (range > 0 && (range < auser.length)) {
			int i = (startPage - 1) * range;
			if (i >= auser.length) {
				return new User[0];
			}
			User[] objResult;
			if (range < auser.length - i) {
				objResult = new User[range];
			}
			else {
				objResult = new User[auser.length - i];
			}
			for (int n = 0; n < objResult.length; n++) {
				objResult[n] = auser[i+n];
			}
			return objResult;
		}
		return auser;
	}

	/**
	 * 根据查找条件列出用户对象。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(String loginName,String name,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
			int logout,int status, int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, FindProperty buyProduct, FindProperty orderTime, int range,
			int startPage, String sort, boolean sortdesc, long[] result) {
		// Defaults to AND search mode.
		return users(loginName,name,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo, 
				loginIP,lastLoginIP,logout,status,style,genTimeFrom,genTimeTo,
				condition,buyProduct,orderTime,range,startPage,sort,sortdesc, result, FindType.FIND_TYPE_AND);
	}

	/**
	 * 根据查找条件列出用户对象。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(String loginName,String name,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
			int logout,int status, int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, int range,
			int startPage, String sort, boolean sortdesc, long[] result, FindType nFindType) {
		// No product or order-time filter.
		return users(loginName,name,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,
				loginIP,lastLoginIP,logout,status,style,genTimeFrom,genTimeTo,
				condition,null,null,range,startPage,sort,sortdesc, result, nFindType);
	}

	/**
	 * 根据查找条件列出用户对象。
	 * @param loginName	登录名。
	 * @param name		用户显示名称。
	 * @param thisLoginTimeFrom	本次登录时间从。
	 * @param thisLoginTimeTo	本次登录时间到。
	 * @param lastLoginTimeFrom	上次登录时间从。
	 * @param lastLoginTimeTo	上次登录时间到。
	 * @param loginIP	此次登录时的IP地址。
	 * @param lastLoginIP	此次之前登录时的IP地址。
	 * @param logout	是否已退出0为假，1为真，-1为不区分。
	 * @param status	是否已激活。
	 * @param style		管理员等级（0：系统管理员,1：普通用户和其它管理员）
	 * @param genTimeFrom	产生时间从。
	 * @param genTimeTo	产生时间到。
	 * @param condition	其他查找的属性的查找条件。
	 * @param range		一页显示数量。
	 * @param startPage	当查找结果过多时分页显示页的页号，从1开始，（当返回是数组时无效）。
	 * @param sort		排序的字段，不设为空null。
	 * @param sortdesc	是否倒序排序，默认为顺序排序。
	 * @param result	查询结果列表，取查心结果使用。（当返回是数组时无效）。
	 * @return	返回用户对象列表。错误返回null。
	 */
	public User[] users(String loginName,String name,long thisLoginTimeFrom,
			long thisLoginTimeTo, long lastLoginTimeFrom, long lastLoginTimeTo,String loginIP, String lastLoginIP,
			int logout,int status, int style,long genTimeFrom, long genTimeTo,
			LinkedList<FindProperty> condition, int range,
			int startPage, String sort, boolean sortdesc, long[] result) {
		// Defaults to AND search mode.
		return users(loginName,name,thisLoginTimeFrom,
				thisLoginTimeTo,lastLoginTimeFrom,lastLoginTimeTo,
				loginIP,lastLoginIP,logout,status,style,genTimeFrom,genTimeTo,
				condition,range,startPage,sort,sortdesc, result, FindType.FIND_TYPE_AND);
	}

	/**
	 * 根据用户ID退出用户登录。此类不支持。
	 * @param lUserID long 要退出的用户ID。
	 * @return boolean 总是返回假。
	 */
	public boolean userLogout(long lUserID) {
		//用户下线功能放在Login对象中实现
		log.error("程序实现错误！不应该使用DbCoreUserMgr退出登录。");
		// Logging out is not handled by this manager; both logout overloads log an error and
		// return false.
		return false;
	}

	/**
	 * 根据登录名退出用户登录。此类不支持。
	 * @param loginName String 要退出的用户登录名。
	 * @return boolean 总是返回假。
	 */
	public boolean userLogout(String loginName) {
		//用户下线功能放在Login对象中实现
		log.error("程序实现错误！不应该使用DbCoreUserMgr退出登录。");
		return false;
	}

	/**
	 * 返回用户数。
	 * @return 返回用户数，固定为1。
	 */
	public int getSize() {
		int nSize = 1;
		return nSize;
	}

	/**
	 * 生成条件SQL语句
	 * @param fndProp FindProperty
	 * @param strKey String 字段名
	 * @return String
	 */
	private String makeCondition(FindProperty fndProp, String strKey) {
		// Builds one column test with placeholders; strKey is written into the SQL as is, so it
		// must be a fixed column name such as DEPT_CODE. Types without a case here, or without a
		// value, give an empty string.
		StringBuffer sbufSQL = new StringBuffer();
		switch (fndProp.getCompareType()) {
			case COMPARE_EQU:
				if(fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) {
					sbufSQL.append(' ').append(strKey).append("=?");
				}
				break;
			case COMPARE_LEFT_EQU:
				if(fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) {
					sbufSQL.append(' ').append(strKey).append(" LIKE ?");
				}
				break;
			case COMPARE_RIGHT_EQU:
				if(fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) {
					sbufSQL.append(' ').append(strKey).append(" LIKE ?");
				}
				break;
			case COMPARE_MIDDLE_EQU:
				if(fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) {
					sbufSQL.append(' ').append(strKey).append(" LIKE ?");
				}
				break;
			case COMPARE_GRT:
				if(fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) {
					sbufSQL.append(' ').append(strKey).append(" > ?");
				}
				break;
			case COMPARE_LES:
				if((fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) ||
						(fndProp.getMaxValue() != null && fndProp.getMaxValue().toString().length() != 0)) {
					sbufSQL.append(' ').append(strKey).append(" < ?");
				}
				break;
			case COMPARE_MID:
				if((fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) ||
						(fndProp.getMaxValue() != null && fndProp.getMaxValue().toString().length() != 0)) {
					if(fndProp.getValue() != null && fndProp.getValue().toString().length() > 0) {
						// Between with both bounds gives e.g. DEPT_CODE > ? AND DEPT_CODE < ?;
						// with only one bound just that test is written.
						sbufSQL.append(' ').append(strKey).append(" > ?");
					}
					if(fndProp.getMaxValue() != null && fndProp.getMaxValue().toString().length() > 0) {
						if(fndProp.getValue() != null && fndProp.getValue().toString().length() > 0) {
							sbufSQL.append(" AND");
						}
						sbufSQL.append(' ').append(strKey).append(" < ?");
					}
				}
				break;
			case COMPARE_MID_EQU:
				if((fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) ||
						(fndProp.getMaxValue() != null && fndProp.getMaxValue().toString().length() != 0)) {
					if(fndProp.getValue() != null && fndProp.getValue().toString().length() > 0) {
						sbufSQL.append(' ').append(strKey).append(" >= ?");
					}
					if(fndProp.getMaxValue() != null && fndProp.getMaxValue().toString().length() > 0) {
						if(fndProp.getValue() != null && fndProp.getValue().toString().length() > 0) {
							sbufSQL.append(" AND");
						}
						sbufSQL.append(' ').append(strKey).append(" <= ?");
					}
				}
				break;
			case COMPARE_IN:
				if(fndProp.getValue() != null && fndProp.getValue().toString().length() != 0) {
					sbufSQL.append(' ').append(strKey).append(" IN (");
					appendPlaceholders(sbufSQL, splitInValues(fndProp.getValue()).size());
					sbufSQL.append(')');
				}
				break;
			default:
				break;
		}
		return sbufSQL.toString();
	}

	/**
	 * 填充条件值
	 * @param pstmt PreparedStatement
	 * @param nIndex int
	 * @param fndProp FindProperty
	 * @return int 返回填充参数数
	 */
	int fillConditionValue(PreparedStatement pstmt, int nIndex, FindProperty fndProp) throws SQLException {
		// Binds the values makeCondition wrote placeholders for, starting at nIndex, and returns
		// how many it bound so the caller can advance; e.g. EQU binds one and returns 1. Types in
		// the default branch bind nothing and return 0, matching makeCondition, which writes no
		// test for them.
		int nCurrent = nIndex;
		switch (fndProp.getCompareType()) {
			case COMPARE_EQU:
				pstmt.setString(nCurrent, fndProp.getValue().toString());
				nCurrent++;
				break;
			case COMPARE_LEFT_EQU:
				// The wildcard goes into the value, so LEFT_EQU with A1 matches anything starting
				// with A1.
				pstmt.setString(nCurrent, fndProp.getValue() + "%");
				nCurrent++;
				break;
			case COMPARE_RIGHT_EQU:
				pstmt.setString(nCurrent, "%" + fndProp.getValue());
				nCurrent++;
				break;
			case COMPARE_MIDDLE_EQU:
				pstmt.setString(nCurrent, "%" + fndProp.getValue() + "%");
				nCurrent++;
				break;
			case COMPARE_GRT:
			case COMPARE_LES:
			case COMPARE_MID:
			case COMPARE_MID_EQU:
			case COMPARE_IN:
				// Range and IN values bind through setRangeValues in literal mode, so numeric text
				// is bound as a number.
				nCurrent += setRangeValues(pstmt, nCurrent, fndProp, true);
				break;
			default:
				break;
		}
		return nCurrent - nIndex;
	}

	/**
	 * 填充范围比较及IN条件的值。
	 * @param pstmt PreparedStatement
	 * @param nIndex int 起始参数位置
	 * @param fndProp FindProperty
	 * @param bLiteral boolean 值是否按原样的SQL字面量处理（数字按数字比较）
	 * @return int 返回填充参数数
	 */
	private static int setRangeValues(PreparedStatement pstmt, int nIndex, FindProperty fndProp, boolean bLiteral) throws SQLException {
		// Binds zero, one or two values, or one per IN item, starting at nIndex and returns the
		// count; bLiteral selects typed binding through setLiteral or plain strings.
		int nCurrent = nIndex;
		switch (fndProp.getCompareType()) {
			case COMPARE_GRT:
			case COMPARE_GRT_EQU:
				if(hasText(fndProp.getValue())) {
					setRangeValue(pstmt, nCurrent++, fndProp.getValue(), bLiteral);
				}
				break;
			case COMPARE_LES:
			case COMPARE_LES_EQU:
				if(hasText(fndProp.getValue())) {
					// Less-than takes the value when present and otherwise the maximum, matching
					// the single placeholder its SQL has.
					setRangeValue(pstmt, nCurrent++, fndProp.getValue(), bLiteral);
				}else if(hasText(fndProp.getMaxValue())) {
					setRangeValue(pstmt, nCurrent++, fndProp.getMaxValue(), bLiteral);
				}
				break;
			case COMPARE_MID:
			case COMPARE_MID_EQU:
				// Between binds the lower value first and then the maximum, in the order the SQL
				// tests were appended.
				if(hasText(fndProp.getValue())) {
					setRangeValue(pstmt, nCurrent++, fndProp.getValue(), bLiteral);
				}
				if(hasText(fndProp.getMaxValue())) {
					setRangeValue(pstmt, nCurrent++, fndProp.getMaxValue(), bLiteral);
				}
				break;
			case COMPARE_IN:
				if(hasText(fndProp.getValue())) {
					// IN items always go through setLiteral, whatever bLiteral says.
					nCurrent += setInValues(pstmt, nCurrent, fndProp.getValue());
				}
				break;
			default:
				break;
		}
		return nCurrent - nIndex;
	}

	private static boolean hasText(Object objValue) {
		// Any object whose text is non-empty counts, including whitespace-only text.
		return objValue != null && objValue.toString().length() > 0;
	}

	private static void setRangeValue(PreparedStatement pstmt, int nIndex, Object objValue, boolean bLiteral) throws SQLException {
		if(bLiteral) {
			setLiteral(pstmt, nIndex, objValue);
		}else {
			pstmt.setString(nIndex, objValue.toString());
		}
	}

	/**
	 * 按SQL字面量的含义填充值：带单引号的为字符串，数字为数值，其余为字符串。
	 */
	private static void setLiteral(PreparedStatement pstmt, int nIndex, Object objValue) throws SQLException {
		// Number objects are bound with setObject so the driver keeps their numeric type.
		if(objValue instanceof Number) {
			pstmt.setObject(nIndex, objValue);
			return;
		}
		String strValue = String.valueOf(objValue).trim();
		// Text wrapped in single quotes is bound as a string without the quotes and with doubled
		// quotes collapsed, e.g. 'it''s' becomes it's; a lone quote character is too short to
		// count.
		if(strValue.length() > 1 && strValue.charAt(0) == '\'' && strValue.charAt(strValue.length() - 1) == '\'') {
			pstmt.setString(nIndex, strValue.substring(1, strValue.length() - 1).replace("''", "'"));
			return;
		}
		try {
			// Other text is tried as a decimal, e.g. 12.50 binds as BigDecimal 12.50, and falls
			// back to the trimmed string, e.g. abc.
			pstmt.setBigDecimal(nIndex, new BigDecimal(strValue));
		}catch(NumberFormatException e) {
			pstmt.setString(nIndex, strValue);
		}
	}

	/**
	 * 拆分IN条件中以逗号分隔的值列表。
	 */
	private static List<String> splitInValues(Object objValue) {
		// Splits on commas, trims each item and drops empty ones, e.g. a, b,,c gives a, b and c;
		// null gives an empty list. Placeholder counts and bindings both come from this split,
		// which keeps them equal.
		List<String> lstValue = new ArrayList<String>();
		if(objValue != null) {
			String[] arrayValue = objValue.toString().split(",");
			for(int i = 0; i < arrayValue.length; i++) {
				String strItem = arrayValue[i].trim();
				if(strItem.length() > 0) {
					lstValue.add(strItem);
				}
			}
		}
		return lstValue;
	}

	private static int setInValues(PreparedStatement pstmt, int nIndex, Object objValue) throws SQLException {
		// Binds each item at consecutive positions from nIndex and returns the count so callers
		// can move the next position past them.
		List<String> lstValue = splitInValues(objValue);
		for(int i = 0; i < lstValue.size(); i++) {
			setLiteral(pstmt, nIndex + i, lstValue.get(i));
		}
		return lstValue.size();
	}

	private static void appendPlaceholders(StringBuffer sbuf, int nCount) {
		// Writes nCount question marks separated by commas, e.g. 3 gives ?,?,?; 0 writes nothing.
		for(int i = 0; i < nCount; i++) {
			if(i > 0) {
				sbuf.append(',');
			}
			sbuf.append('?');
		}
	}

	/**
	 * 系统中已经定义的用户上下级关系名。
	 * @return String []  用户上下级关系名数组。
	 */
	public String[] getDownName() {
		String[] arrayDownName;
		// Loads the relation cache on demand; a failed load yields an empty array rather than
		// null. Only relation names with at least one root user are listed.
		if (loadYHGXMFromDb()) {
			StringList lstResult = new StringList();
			for (Enumeration enuKeys = m_mapDownName.keys();enuKeys.hasMoreElements();) {
				String strDownName = (String)enuKeys.nextElement();
				LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName);
				if (mapUser != null && mapUser.size() > 0) {
					lstResult.add(strDownName);
				}
			}
			arrayDownName = lstResult.toStringArray();
		}
		else {
			arrayDownName = new String[0];
		}
		return arrayDownName;
	}
	/**
	 * 某个用户的下级用户的关系名。
	 * @param lRootUserID long  用户ID。
	 * @return String []  用户上下级关系名数组。
	 */
	public String[] getDownName(long lRootUserID) {
		String[] arrayDownName;
		if (loadYHGXMFromDb()) {
			StringList lstResult = new StringList();
			for (Enumeration enuKeys = m_mapDownName.keys();enuKeys.hasMoreElements();) {
				String strDownName = (String)enuKeys.nextElement();
				LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName);
				// Keeps the relation names in which the given user is a root.
				if (mapUser != null && mapUser.containsKey(lRootUserID)) {
					lstResult.add(strDownName);
				}
			}
			arrayDownName = lstResult.toStringArray();
		}
		else {
			arrayDownName = new String[0];
		}
		return arrayDownName;
	}
	/**
	 * 根据用户ID和关系名取得此关系中的标题。
	 * @param strDownName String  用户关系名。
	 * @param lRootUserID long  用户ID，不需要限定用户ID则请填写-1。
	 * @return String 此关系的标题。
	 */
	public String getDownNameTitle(String strDownName, long lRootUserID) {
		// A null or blank relation name gives an empty string without touching the cache.
		if (strDownName == null || strDownName.trim().length() == 0) {
			return "";
		}
		String strValue = "";
		if (loadYHGXMFromDb()) {
			LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				// A negative user ID means no user is specified, so the title of the first entry
				// returned by keys() is used; cached entries hold the title at index 0 and the
				// description at index 1, with null stored as empty text.
				if (lRootUserID < 0L) {
					strValue = ((String[])mapUser.get(mapUser.keys()[0]))[0];
				}else {
					String[] arrayValue = (String[])mapUser.get(lRootUserID);
					if (arrayValue != null && arrayValue.length > 0) {
						strValue = arrayValue[0];
					}
				}
			}
		}
		return strValue;
	}
	/**
	 * 根据用户ID和关系名取得此关系中的描述。
	 * @param strDownName String  用户关系名。
	 * @param lRootUserID long  用户ID，不需要限定用户ID则请填写-1。
	 * @return String 此关系的描述。
	 */
	public String getDownNameDescription(String strDownName, long lRootUserID) {
		if (strDownName == null || strDownName.trim().length() == 0) {
			return "";
		}
		String strValue = "";
		if (loadYHGXMFromDb()) {
			LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				if (lRootUserID < 0L) {
					// Same lookup as the title, reading index 1 of the cached pair.
					strValue = ((String[])mapUser.get(mapUser.keys()[0]))[1];
				}else {
					String[] arrayValue = (String[])mapUser.get(lRootUserID);
					if (arrayValue != null && arrayValue.length > 1) {
						strValue = arrayValue[1];
					}
				}
			}
		}
		return strValue;
	}
	/**
	 * 根据关系名取出此关系中最上级用户ID列表。
	 * @param strDownName String  用户关系名。
	 * @return long [] 用户列表。
	 */
	public long[] getRootUserID(String strDownName) {
		long[] arrayUserID;
		if (loadYHGXMFromDb()) {
			// The relation name must not be null; it is trimmed before the lookup because the
			// cache keys are stored trimmed.
			LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				arrayUserID = mapUser.keys();
			}else {
				arrayUserID = new long[0];
			}
		}else {
			arrayUserID = new long[0];
		}
		return arrayUserID;
	}
	/**
	 * 根据关系名取出此关系中最上级用户列表。
	 * @param strDownName String  用户关系名。
	 * @return User [] 用户列表。
	 */
	public User[] getRootUser(String strDownName) {
		User[] arrayUser;
		if (loadYHGXMFromDb()) {
			LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName.trim());
			if (mapUser != null && mapUser.size() > 0) {
				List lstResult = new ArrayList();
				long[] arrayID = mapUser.keys();
				User objUser;

				for(int n = 0; n < arrayID.length; n++) {
					// Roots that cannot be loaded are left out, so the array may be shorter than
					// the ID list.
					objUser = getUser(arrayID[n]);
					if (objUser != null) {
						lstResult.add(objUser);
					}
				}
				arrayUser = (User[])lstResult.toArray(new User[0]);
			}else {
				arrayUser = new User[0];
			}
		}else {
			arrayUser = new User[0];
		}
		return arrayUser;
	}
	/**
	 * 对用户添加一个下级的关系名。
	 * @param strDownName String 下级关系名。
	 * @param lUserID long 上级用户ID。
	 * @return boolean  添加成功为真，添加错误为假。错误码置空为正确。
	 */
	public boolean addRootUser(String strDownName, long lUserID) {
		// Only negative IDs are rejected here; the overload that also takes a title and
		// description rejects 0 as well.
		if (lUserID < 0L) {
			m_strErrorMessage = "必须指定添加关系名的根用户。";
			return false;
		}
		return addYHGXMIntoDb(strDownName, lUserID, null, null);
	}
	/**
	 * 对用户添加一个下级的关系名。
	 * @param strDownName String 下级关系名。
	 * @param lUserID long 上级用户ID。
	 * @param strTitle String 标题。
	 * @param strDescription String 描述。
	 * @return boolean  添加成功为真，添加错误为假。错误码置空为正确。
	 */
	public boolean addRootUser(String strDownName, long lUserID, String strTitle, String strDescription) {
		if (lUserID <= 0L) {
			m_strErrorMessage = "必须指定添加关系名的根用户。";
			return false;
		}
		return addYHGXMIntoDb(strDownName, lUserID, strTitle, strDescription);
	}
	/**
	 * 对用户添加一个下级的关系名。
	 * @param strDownName String 下级关系名。
	 * @param objUser User 上级根用户。
	 * @return boolean  添加成功为真，添加错误为假。错误码置空为正确。
	 */
	public boolean addRootUser(String strDownName, User objUser) {
		if (objUser == null || objUser.getObjectId() == null) {
			m_strErrorMessage = "必须指定添加关系名的根用户。";
			return false;
		}
		// The user's object ID text must parse as a long; a non-numeric ID throws
		// NumberFormatException.
		return addYHGXMIntoDb(strDownName, Long.parseLong(objUser.getObjectId().toString()), null, null);
	}
	/**
	 * 对用户添加一个下级的关系名。
	 * @param strDownName String 下级关系名。
	 * @param objUser User 上级根用户。
	 * @param strTitle String 标题。
	 * @param strDescription String 描述。
	 * @return boolean  添加成功为真，添加错误为假。错误码置空为正确。
	 */
	public boolean addRootUser(String strDownName, User objUser, String strTitle, String strDescription) {
		if (objUser == null || objUser.getObjectId() == null) {
			m_strErrorMessage = "必须指定添加关系名的根用户。";
			return false;
		}
		return addYHGXMIntoDb(strDownName, Long.parseLong(objUser.getObjectId().toString()), strTitle, strDescription);
	}
	/**
	 * 删除一个用户关系限制的根用户。
	 * @param strDownName String 下级关系名。
	 * @param lUserID long 指定的根用户ID。
	 * @return boolean  删除成功为真，删除错误为假。错误码置空为正确。
	 */
	public boolean removeRootUser(String strDownName, long lUserID) {
		// A negative ID is refused here because -1 means every root of the relation in
		// removeYHGXMFromDb.
		if (lUserID < 0L) {
			m_strErrorMessage = "必须指定删除关系名的根用户。";
			return false;
		}
		return removeYHGXMFromDb(strDownName, lUserID);
	}
	/**
	 * 删除一个用户关系限制的根用户。
	 * @param strDownName String 下级关系名。
	 * @param objUserID User 指定的根用户。
	 * @return boolean  删除成功为真，删除错误为假。错误码置空为正确。
	 */
	public boolean removeRootUser(String strDownName, User objUserID) {
		if (objUserID == null || objUserID.getObjectId() == null) {
			m_strErrorMessage = "必须指定删除关系名的根用户。";
			return false;
		}
		return removeYHGXMFromDb(strDownName, Long.parseLong(objUserID.getObjectId().toString()));
	}
	/**
	 * 删除一个用户关系对应的所有的根用户。
	 * @param strDownName String 下级关系名。
	 * @return boolean  删除成功为真，删除错误为假。错误码置空为正确。
	 */
	public boolean removeRootUser(String strDownName) {
		// -1 removes every root of the relation from the table and drops the relation from the
		// cache.
		return removeYHGXMFromDb(strDownName, -1L);
	}
	/**
	 * 清空缓存的用户上下级关系，下次使用时重新从数据库读取。
	 * @return boolean  清空成功为真，否则为假。
	 */
	public boolean reloadRootUser() {
		synchronized(m_mapDownName) {
			// Clearing makes loadYHGXMFromDb read the table again on its next call.
			m_mapDownName.clear();
			if (m_mapDownName.size() <= 0) {
				return true;
			}else {
				return false;
			}
		}
	}
	/** 私有资源，保存系统中已经定义的用户上下级关系名以及用户列表。 */
	private Hashtable m_mapDownName = new Hashtable();
	/**
	 * 从数据库中读取系统中所有的用户关系。 
	 * @return boolean  是否读取成功。
	 */
	private boolean loadYHGXMFromDb() {
		synchronized(m_mapDownName) {
			// A non-empty cache counts as loaded; when the table has no rows the cache stays
			// empty, so every call queries again.
			if (m_mapDownName.size() > 0) {
				return true;
			}else {
				LongHashMap lstUserID = null;

				Connection con = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {
					con = ConnectionManager.getConnection(m_strProviderName);
					// The rows are read by position: column 1 as the relation name, 2 as the user
					// ID, 3 as the title and 4 as the description, so the table's column order
					// must match.
					pstmt = con.prepareStatement(LOAD_YHGXMK);
					rs = pstmt.executeQuery();
					long lUserID;
					String[] arrayValue;
					String strDownName;
					String strLastDownName = "";

					while(rs.next()) {
						strDownName = rs.getString(1);
						lUserID = rs.getLong(2);
						arrayValue = new String[2];
						arrayValue[0] = rs.getString(3);
						arrayValue[1] = rs.getString(4);
						// Rows with a null or blank relation name are skipped; names are trimmed
						// before grouping.
						if (strDownName == null || (strDownName = strDownName.trim()).length() <= 0) {
							continue;
						}
						if (arrayValue[0] == null) {
							arrayValue[0] = "";
						}
						if (arrayValue[1] == null) {
							arrayValue[1] = "";
						}

						// ORDER BY keeps rows of one relation together, so a change of name closes
						// the previous group; names are compared ignoring case, so adjacent names
						// differing only in case share the first spelling as key.
						if (!strLastDownName.equalsIgnoreCase(strDownName)) {
							// The length check also keeps the first row from touching the
							// still-null map.
							if (strLastDownName.length() > 0 && lstUserID.size() > 0) {
								m_mapDownName.put(strLastDownName, lstUserID);
							}
							lstUserID = new LongHashMap(20);
							strLastDownName = strDownName;
						}
						lstUserID.put(lUserID, arrayValue);
					}
					rs.close();
					// Stores the last group, which the loop never closes.
					if (lstUserID != null && lstUserID.size() > 0) {
						m_mapDownName.put(strLastDownName, lstUserID);
					}
				}catch(SQLException sqle) {
					log.error("读取用户上下级关系名时SQL异常", sqle);
					m_strErrorMessage = "发生意外：" + sqle.getMessage();
					return false;
				}catch(Exception e) {
					log.error("读取用户上下级关系名时异常", e);
					m_strErrorMessage = "发生意外：" + e.getMessage();
					return false;
				}finally {
					try { pstmt.close(); }catch(Exception e) {
						log.error("读取用户上下级关系名关闭数据库对象异常", e);
					}
					try { con.close(); }catch(Exception e) {
						log.error("读取用户上下级关系名关闭数据库异常", e);
					}
				}

				// True even when the table held no rows.
				return true;
			}
		}
	}
	private static final String LOAD_YHGXMK = "SELECT * FROM YHGXMK ORDER BY GXM,YHH";
	/**
	 * 添加用户关系名到数据库。
	 * @param strDownName String 关系名。
	 * @param lUserID long 上级用户ID
	 * @param strTitle String 标记。
	 * @param strDescription String 描述。
	 * @return boolean  是否添加成功。
	 */
	private boolean addYHGXMIntoDb(String strDownName, long lUserID, String strTitle, String strDescription) {
		// The relation name is trimmed so it matches the trimmed cache keys; null or blank is
		// refused.
		if (strDownName == null || (strDownName = strDownName.trim()).length() <= 0) {
			m_strErrorMessage = "关系名不能为空。";
			return false;
		}
		// Loads the cache before the duplicate check so existing roots are seen; the load takes
		// the same lock itself.
		if (m_mapDownName.size() <= 0) {
			loadYHGXMFromDb();
		}
		synchronized(m_mapDownName) {
			Connection con = null;
			PreparedStatement pstmt = null;
			LongHashMap mapUserID = (LongHashMap)m_mapDownName.get(strDownName);
			// Duplicates are detected from the cache only, keyed by trimmed name and user ID.
			if (mapUserID != null && mapUserID.containsKey(lUserID)) {
				m_strErrorMessage = "用户已经是根用户。";
				return false;
			}
			try {
				con = ConnectionManager.getConnection(m_strProviderName);
				pstmt = con.prepareStatement(ADD_YHGXMK);
				pstmt.setString(1, strDownName);
				pstmt.setLong(2, lUserID);
				pstmt.setString(3, strTitle);
				pstmt.setString(4, strDescription);
				// Title and description may be null in the table; the cache below stores empty
				// text instead.
				pstmt.executeUpdate();
			}catch(SQLException sqle) {
				log.error("添加用户上下级关系名时SQL异常", sqle);
				m_strErrorMessage = "发生意外：" + sqle.getMessage();
				return false;
			}catch(Exception e) {
				log.error("添加用户上下级关系名时异常", e);
				m_strErrorMessage = "发生意外：" + e.getMessage();
				return false;
			}finally {
				try { pstmt.close(); }catch(Exception e) {
					log.error("添加用户上下级关系名关闭数据库对象异常", e);
				}
				try { con.close(); }catch(Exception e) {
					log.error("添加用户上下级关系名关闭数据库异常", e);
				}
			}

			// The cache is updated only after the insert succeeded; a new relation gets a fresh
			// map.
			LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strDownName);
			if (mapUser == null) {
				mapUser = new LongHashMap(10);
			}
			mapUser.put(lUserID, new String[] {strTitle == null ? "" : strTitle, strDescription == null ? "" : strDescription});
			m_mapDownName.remove(strDownName);
			// Remove then put stores the map under the trimmed name whether it was new or already
			// present.
			m_mapDownName.put(strDownName, mapUser);

			return true;
		}
	}
	private static final String ADD_YHGXMK = "INSERT INTO YHGXMK (GXM,YHH,BT,SM) VALUES (?,?,?,?)";
	/**
	 * 从数据库中删除一个用户关系限制的根用户。
	 * @param strDownName String 下级关系名。
	 * @param lUserID long 指定的根用户ID，-1为删除所有。
	 * @return boolean  删除成功为真，删除错误为假。错误码置空为正确。
	 */
	private boolean removeYHGXMFromDb(String strDownName, long lUserID) {
		// Makes sure the cache is loaded so the in-memory removal below has something to update.
		if (m_mapDownName.size() <= 0) {
			loadYHGXMFromDb();
		}
		synchronized(m_mapDownName) {
			Connection con = null;
			PreparedStatement pstmt = null;
			// Trimmed like the cache keys; a null name throws before any database work.
			String strName = strDownName.trim();
			try {
				con = ConnectionManager.getConnection(m_strProviderName);
				if (lUserID >= 0L) {
					pstmt = con.prepareStatement(DELETE_YHGXMK);
					// Parameter 2 may be bound before parameter 1 because JDBC binds by position,
					// not by order of calls.
					pstmt.setLong(2, lUserID);
				}else {
					pstmt = con.prepareStatement(DELETE_YHGXMK_BY_NAME);
				}
				pstmt.setString(1, strName);
				pstmt.executeUpdate();
			}catch(SQLException sqle) {
				log.error("删除用户上下级关系名时SQL异常", sqle);
				m_strErrorMessage = "发生意外：" + sqle.getMessage();
				return false;
			}catch(Exception e) {
				log.error("删除用户上下级关系名时异常", e);
				m_strErrorMessage = "发生意外：" + e.getMessage();
				return false;
			}finally {
				try { pstmt.close(); }catch(Exception e) {
					log.error("删除用户上下级关系名关闭数据库对象异常", e);
				}
				try { con.close(); }catch(Exception e) {
					log.error("删除用户上下级关系名关闭数据库异常", e);
				}
			}

			// The cache changes only after the delete succeeded: -1 drops the whole relation,
			// otherwise only that root.
			if (lUserID < 0L) {
				m_mapDownName.remove(strName);
			}else {
				LongHashMap mapUser = (LongHashMap)m_mapDownName.get(strName);
				if (mapUser != null) {
					mapUser.removeKey(lUserID);
				}
			}

			return true;
		}
	}
	private static final String DELETE_YHGXMK = "DELETE FROM YHGXMK WHERE GXM=? AND YHH=?";
	private static final String DELETE_YHGXMK_BY_NAME = "DELETE FROM YHGXMK WHERE GXM=?";
	/**
	 * 设置字符串中的绑定变量。
	 * @param strSrc String
	 * @param nPos int
	 * @param strValue String
	 */
	private String setString(String strSrc,int nPos, String strValue){
		if(strSrc != null){
			strSrc += " ";
			String[] arrayStr = strSrc.split("\\?");
			StringBuffer sb = new StringBuffer();
			if(arrayStr.length > nPos){
				for(int j=0;j<arrayStr.length;j++){
					sb.append(arrayStr[j]);
					if(j == nPos -1)
						sb.append(strValue);
					if(j != arrayStr.length -1)
						sb.append("?");
				}
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * 清除字符串中的绑定变量。
	 * @param strSrc String
	 */
	private String clearString(String strSrc){
		if(strSrc != null){
			StringBuffer sb = new StringBuffer();
			String[] arrayStr = strSrc.split("\\?");
			if(arrayStr.length > 1){
				for(int i=0;i<arrayStr.length;i++){
					sb.append(arrayStr[i]);
				}
			}
			if(sb.toString().length()>0){
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * Manual check against the default coreProvider: removes one root from the dataex relation,
	 * then logs each relation name with its root users.
	 */
	public static void main(String[] args) {
		UserMgr objMgr = new DbCoreUserMgr();
		String[] arrayDownName = null;
		User[] arrayUser = null;
		User[] arrayDownUser = null;
		User objUser = null;

		log.debug("删除根用户：" + objMgr.removeRootUser("dataex",18776));
		arrayDownName = objMgr.getDownName();
		for (int n = 0; n < arrayDownName.length; n++) {
			log.debug("DownName"+(n+1)+": "+arrayDownName[n]);

			arrayUser = objMgr.getRootUser(arrayDownName[n]);
			for (int i = 0; i < arrayUser.length; i++) {
				log.debug("根用户为："+arrayUser[i].getName()+" ID:"+arrayUser[i].getObjectId());
			}
		}
	}

	//0 表示有效
	//1 表示 尚未生效，小于有效开始时间
	//2 表示 过期，大于有效结束时间
	private int isUserExpired(User objUser) {
		Date dateCurrent = new Date(System.currentTimeMillis());
		long lCurrent = dateCurrent.getTime();

		long lVaildFrom = objUser.getPropLong("VALID_FROM", 0L);
		if (lVaildFrom > 0) {
			if (lCurrent < lVaildFrom) {
				return 1;
			}
		}
		long lVaildTo = objUser.getPropLong("VALID_TO", 0L);
		if (lVaildTo > 0) {
			if (lCurrent > lVaildTo) {
				return 2;
			}
		}

		return 0;
	}

	private static final String LOAD_ALL_YHH = "SELECT DISTINCT YHH FROM YHXXK";
	private static final String LOAD_YHH_BY_CS = "SELECT DISTINCT YHH FROM YHCSK WHERE CSM=? AND CSZ=?";
	private static final String LOAD_ALL_YHH_FROM_YHXXK = "SELECT DISTINCT USER_ID FROM USERS";
	private static final String DELETE_YHCSK = "DELETE FROM YHCSK WHERE YHH=?";
	private static final String DELETE_USERINFOS = "DELETE FROM USERINFOS WHERE USER_ID=?";
	private static final String DELETE_USERS = "DELETE FROM USERS WHERE USER_ID=?";
	private static final String LOAD_MAX_YHH = "SELECT MAX(USER_ID) FROM USERS";

	public long getID() {
		return -1;
	}
	@Override
	public void beginTransactions() {
	}
	public void close() {
	}
	@Override
	public void commit() {
	}
	@Override
	public User create(User objFrom, boolean bWithID) {
		return null;
	}
	@Override
	public User newObject() {
		// Returns a DbCoreUser bound to this provider without loading any user.
		return new DbCoreUser(m_strProviderName);
	}
	@Override
	public User create(String strName) {
		return null;
	}
	@Override
	public boolean delete(List<Object> lstID) {
		return false;
	}
	@Override
	public boolean deleteByUser(Object objUserID) {
		return false;
	}
	public FindResult<User> find(Object objUserID, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
		return null;
	}
	@Override
	public FindResult<User> find(FindProperty objPropCondition, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
		return null;
	}
	public FindResult<User> find(Object objUserID, Object objCreatorUserID, String strName, int nStatus, FindProperty propCondition, int nFindType, String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
		return null;
	}
	public BaseObject getBaseObject(Object objID) {
		return null;
	}
	@Override
	public User getOperator() {
		return null;
	}
	@Override
	public void setOperatorUserId(Object userId) {
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
	}
	@Override
	public long getTotal() {
		return 0;
	}
	@Override
	public long getTotal(Object objUserID) {
		return 0;
	}
	@Override
	public int getTransactionID() {
		return 0;
	}
	public boolean hasNext() {
		return false;
	}
	public void resetCursor() {
	}
	@Override
	public void rollback() {
	}
	public final boolean setOrderBy(String strOrderBy) {
		return setOrderBy(strOrderBy, false);
	}
	public boolean setOrderBy(String strOrderBy, boolean bDESC) {
		return false;
	}
	public void setPage(int nPageNum, int nPageSize) {
	}
	public User next() {
		return null;
	}
	public Object nextID() {
		return null;
	}
	public Iterator<User> iterator() {
		return null;
	}
	public void remove() {
	}
	@Override
	public boolean delete(Object objectID) {
		return false;
	}
	@Override
	public User findOne(FindProperty propCondition) {
		return null;
	}

	@Override
	public boolean save(User object) {
		return false;
	}
	@Override
	public MgrProvider getProvider() {
		return null;
	}
	@Override
	public User create(String strName,
			Map<String, Object> mapProp) {
		return null;
	}
	@Override
	public User create(String strName, Object objUserID, Map<String, Object> mapProp) {
		return null;
	}
	@Override
	public User create(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus) {
		return null;
	}
	@Override
	public StatResult<Map<String, Object>> stat(StageOperator[] operators, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
		log.error("未实现！", new Exception("未实现"));
		return null;
	}
}
