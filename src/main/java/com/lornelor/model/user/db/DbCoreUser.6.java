package com.lornelor.model.user.db;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DbCoreUser implements User, Serializable {
	private static Logger log = LoggerFactory.getLogger(DbCoreUser.class);
	private String m_strProviderName = null;

	/**
	 * 保存与User对象相关的程序中产生的错误信息。
	 */
	public String m_strErrorMessage = "";

	/**
	 * 保存与此用户相关的用户登陆名信息。
	 */
	private StringList DLM;

	/**
	 * 保存与此用户相关的用户密码信息。
	 */
	private StringList YHMM;

	// 初始时设置此属性
	/**
	 * 保存与此用户相关的用户登陆名信息。
	 */
	private String m_strLoginName;

	/**
	 * 保存与此用户相关的用户密码信息。
	 */
	private String m_strPassword;

	/**
	 * 保存用户的ID。 该属性的存储类型为<code>long</code>。
	 */
	private long YHH = -1;

	/**
	 * 保存用户的真实姓名。 该属性的存储类型为<code>String</code>。
	 */
	private String YHXM;

	/**
	 * 保存该用户的状态。
	 */
	private int ZT;

	/**
	 * 保存该用户对象拥有的用户参数。
	 */
	private Hashtable m_lstUserProp = null;

	/**
	 * 保存该用户对象拥有的文本用户参数。
	 */
	private Hashtable m_lstPropText = null;
	private long PARENT_ID = -1;
	private long ROOT_REF = -1;
	private int CURRENT_LEVEL = 0;
	private boolean IS_LAST_LEVEL = true;
	private long LAST_MODIFIED_BY;
	private Date LAST_MODIFIED_DATE;
	private String DEPT_CODE;
	private boolean IS_DEPT_ENTITY;
	private long LICENSE_NUMBER;
	private String SORT_BY;
	private boolean IS_VISIBLE = true;
	private boolean m_bHaveIsVisible = true;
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
	private Date VALID_FROM;
	private Date VALID_TO;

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
	// This is only a prefix. The caller must append the placeholder list and the closing
	// parenthesis.
	private static final String DELETE_YHCSWB = "DELETE FROM YHCSWBK WHERE YHH=? AND CSM IN (";
	private static final String DELETE_USERINFOS = "DELETE FROM USERINFOS WHERE USER_ID=?";
	private static final String DELETE_USERS = "DELETE FROM USERS WHERE USER_ID=?";
	private static final String LOAD_YHGX_INFO="SELECT * FROM YHGXK WHERE YHH=? AND GXM=? AND XJYHH=?";
	// This is only a prefix. The caller must append the GXH placeholders and the closing
	// parenthesis.
	private static final String DELETE_YHGX_INFO="DELETE FROM YHGXK WHERE GXH IN (";
	private static final String LOAD_HYZ="SELECT HYZH,HYZM FROM HYZK WHERE YHH=?";
	private static final int DOWNTREE_SIZE = 10000;
	static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy年 MMMM dd a h:m:s",Globals.getLocale());

	/**
	 * 从数据库中装载用户的ID。
	 * 
	 * @return 用户的ID，失败时返回-2。
	 */
	private long loadYHHFromDb(String loginName) {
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
				// The message is set before the USERS lookup and is not cleared if that lookup
				// finds the user.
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
				// The YHSY statement is closed before pstmt is reassigned, because the finally
				// block closes only the last statement.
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
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(m_strProviderName);
			objPstmt = objCon.prepareStatement("SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?");
			objPstmt.setLong(1, lUserID);
			// A failing query here is logged as a user database that needs updating and reported
			// as success. DLM and YHMM are then left as they were, possibly null.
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
				// Duplicate login names are skipped together with their passwords, so DLM and YHMM
				// stay index-aligned.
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

	// Loads the USERS row and makes its LOGIN_NAME the first entry of DLM, with its password first
	// in YHMM. This works whether or not loadDLMFromDb ran before it. For example, DLM [b, a] with
	// LOGIN_NAME a becomes [a, b]. m_strLoginName is always taken from DLM index 0.
	private boolean loadUserBaseFromDb(long lUserID) {
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;

		// Rejects negative IDs without connecting. This covers -1, the unset value of YHH, and -2,
		// the failure result of loadYHHFromDb.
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
				// IS_VISIBLE may be missing from USERS. m_bHaveIsVisible records whether it could
				// be read, and IS_VISIBLE keeps its earlier value when it could not.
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

	// Returns true even when USERINFOS has no row. In that case the info fields keep their earlier
	// values.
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
		Hashtable props = new Hashtable();
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = ConnectionManager.getConnection(m_strProviderName);
			// Rows must arrive sorted by CSM so that equal names sit next to each other. The loop
			// gathers each run of equal names into one array, e.g. rows (a,1),(a,2),(b,3) give
			// a=[1,2] and b=[3].
			pstmt = con.prepareStatement("SELECT CSM, CSZ FROM YHCSK WHERE YHH=? ORDER BY CSM");
			pstmt.setLong(1, lUserID);
			ResultSet rs = pstmt.executeQuery();
			String propName, propValue, strOldName = "";
			StringList prop = new StringList();
			while (rs.next()) {
				propName = rs.getString(1);
				propValue = rs.getString(2);
				// Rows with a null name or a null value are dropped.
				if (propName == null || propValue == null)
					continue;
				if (strOldName.equals(propName)) {
					prop.add(propValue);
					continue;
				}
				if (!strOldName.equals("")) {
					props.put(strOldName, prop.toArray());
				}
				strOldName = propName;
				prop.clear();
				prop.add(propValue);
			}
			// The last group is flushed only here, after the loop ends. With no usable rows
			// nothing is put and the map stays empty.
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
		// The field is replaced only after a full load. On any exception the method returns early
		// and the previous map stays in place.
		m_lstUserProp = props;
		return true;
	}

	private synchronized boolean loadYHCSWBFromDb(long lID) {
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
				// Reset for each row so that a row whose columns cannot be read is skipped instead
				// of reusing the previous row's values.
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
		// Text parameters keep one value per name. When a name repeats, the later row overwrites
		// the earlier one.
		m_lstPropText = props;
		return true;
	}

	// Inserts with no connection passed in and -1 as the second argument.
	private boolean insertIntoDb() {
		return insertIntoDb(null, -1);
	}
}
