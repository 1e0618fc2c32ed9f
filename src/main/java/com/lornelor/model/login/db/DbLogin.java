/*
 * Stores online login sessions in the DLXXK table through JDBC connections fetched by provider
 * name from ConnectionManager. getOtherLoginUser reads one session row by session id and returns a
 * LoginInfo only if the row's last action time is still within the default timeout. writeLogToDB
 * drains a shared queue of LoginInfo entries. For each entry it may update the user table, then
 * updates the cached User, and groups entries by action type and session id. It then writes
 * inserts, deletes and action-time updates as separate passes. Time columns are read and written
 * through the ConnectionProvider's getTimeLong and setTimeLong, never directly.
 */
package com.lornelor.model.login.db;

import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.DbCoreUserMgr;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Db登录，在线登录信息保存在DLXXK表中。
 */
public class DbLogin
extends Login
implements Serializable
{
	/**
	 * SVU: serial Version UID
	 */
	public static final long serialVersionUID = 1L;

	private static Logger log = LoggerFactory.getLogger(
			"com.lornelor.model.login.db.DbLogin");

	/**
	 * The six columns come back in this order, and getOtherLoginUser reads them by position, so
	 * reordering the list changes what each index means.
	 */
	private static final String GET_LOGIN_INFO =
			"SELECT FWQBS,YHH,DLDZ,DLSJ,CZSJ,LLQXX FROM DLXXK WHERE DLH=?";

	//更新用户表中的登录信息
	private static final String LOGIN_UPDATE_YHXXK =
			"UPDATE YHXXK SET TCBJ=1,SCDLSJ=BCDLSJ,SCDLDZ=BCDLDZ,"
			+ "BCDLSJ=?,BCDLDZ=? WHERE YHH=?";

	//更新用户表中的退出信息
	private static final String LOGOUT_UPDATE_YHXXK =
			"UPDATE YHXXK SET TCBJ=0 WHERE YHH=?";

	/**
	 * Parameters bind as session id, server identity, user id, IP, login time, action time; both
	 * the login pass and the lost-row re-add bind them in this order.
	 */
	private static final String ADD_LOGIN_INFO =
			"INSERT INTO DLXXK"
			+ " (DLH,FWQBS,YHH,DLDZ,DLSJ,CZSJ)"
			+ " VALUES (?,?,?,?,?,?)";

	private static final String DEL_LOGIN_INFO =
			"DELETE FROM DLXXK WHERE DLH=?";

	/**
	 * Deletes rows whose last action time is before the bound cutoff; callers pass now minus
	 * 86400000 ms, which is 24 hours.
	 */
	private static final String DEL_EXPIRE_LOGIN_INFO =
			"DELETE FROM DLXXK WHERE CZSJ < ?";

	private static final String DEL_TIMEOUT_LOGIN_INFO =
			"DELETE FROM DLXXK WHERE CZSJ < ?";

	private static final String UPDATE_LOGIN_INFO =
			"UPDATE DLXXK SET CZSJ=? WHERE DLH=?";

	public DbLogin() {
		super();
	}

	public DbLogin(String strProviderName) {
		super(strProviderName);
	}

	/**
	 * Db登录。
	 * @param strProviderName 数据源名称
	 * @param objUserMgr 用户管理类
	 */
	public DbLogin(
			String strProviderName,
			UserMgr objUserMgr)
	{
		super(strProviderName, objUserMgr);
	}

	/**
	 * Finds a session row by id and keeps it only when now minus its CZSJ is at most
	 * getDefaultTimeOut(). For example, with a 1,800,000 ms timeout, a row last touched 1,900,000
	 * ms ago gives null. Column 3 (DLDZ) supplies the IP and column 6 (LLQXX) the slot
	 * MongoDBLogin fills with the user agent.
	 */
	@Override
	protected LoginInfo getOtherLoginUser(String strSID) {
		LoginInfo objResult = null;
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		// The loop body runs exactly once; on a miss the thread still sleeps 200 ms before null is
		// returned, and every exception path breaks out.
		for (int n = 0; n < 1; ++n) {
			try {
				objCon = ConnectionManager.getConnection(getProviderName());
				ConnectionProvider objProvider =
						ConnectionManager.getConnectionProvider(getProviderName());
				objPstmt = objCon.prepareStatement(GET_LOGIN_INFO);
				// A null or empty session id is bound as SQL NULL, and DLH=NULL matches no row, so
				// the result is null.
				objPstmt.setString(1,
						strSID != null && strSID.length() > 0 ? strSID : null);
				ResultSet objRs = objPstmt.executeQuery();
				if (objRs.next()) {
					// Column 5 is CZSJ, the last action time, converted by the provider to epoch
					// milliseconds; column 4 (DLSJ) gives the login time.
					long lActionTime = objProvider.getTimeLong(objRs, 5);
					if (System.currentTimeMillis() - lActionTime <= getDefaultTimeOut()) {
						objResult =
								new LoginInfo(
										objRs.getString(1),
										strSID,
										objRs.getObject(2),
										null,
										this.getUserMgr(),
										objRs.getString(3),
										objRs.getString(6),
										objProvider.getTimeLong(objRs, 4),
										lActionTime,
										0L,
										2);
					}
				}
				objRs.close();
				if (objResult != null) {
					break;
				} else {
					Thread.sleep(200);
				}
			} catch (SQLException eSQL) {
				// If the message contains the table name after its first character, the error is
				// logged as a likely missing table, otherwise as a read failure; both return null.
				if (eSQL.getMessage().indexOf("DLXXK") > 0) {
					log.error(getProviderName() + "的数据库可能缺少DLXXK表。", eSQL);
					break;
				} else {
					log.error("获取" + this.getProviderName()
							+ "登录信息异常：" + eSQL.getMessage(), eSQL);
					break;
				}
			} catch (Exception e) {
				log.error("获取登录信息异常。" + e.getMessage(), e);
				break;
			} finally {
				// Each close has its own guard so a null statement or connection, as after a
				// failed getConnection, does not throw out of finally.
				try {
					objPstmt.close();
				} catch (Exception e) {}
				try {
					objCon.close();
				} catch (Exception e) {}
			}
		}
		return objResult;
	}

	/**
	 * Returns true once the queue has been drained. It returns false when the connection step or
	 * work outside the per-entry guards fails.
	 */
	@Override
	protected boolean writeLogToDB(List<LoginInfo> lstData) throws Exception {
		UserMgr objUserMgr = getUserMgr();
		// Keyed by session id, so several queued entries for one session collapse to the last one,
		// and only that one is written.
		Map<String, LoginInfo> lstLogin = new Hashtable<>();
		Map<String, LoginInfo> lstLogout = new Hashtable<>();
		Map<String, LoginInfo> lstUpdate = new Hashtable<>();
		Map<String, LoginInfo> lstCheckTimeOut = new HashMap<>();
		LoginInfo objCurrent;
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
			// Each removal happens under the list's monitor, and the loop keeps going until the
			// list is empty, including entries added while it runs.
			while (lstData.size() > 0) {
				synchronized(lstData) {
					objCurrent = lstData.remove(0);
				}
				if (objCurrent == null) {
					log.debug(" objCurrent is null");
					continue;
				}
				try {
					// The user-table update runs only with auto-save on and when the user manager
					// is not a DbCoreUserMgr. Its failures are logged and do not stop the
					// session-table work below.
					if (getAutoSaveLog()) {
				    	//如果不是系统管理，则保存日志
				    	if (objUserMgr instanceof DbCoreUserMgr == false) {
					    	try{
						    	switch (objCurrent.getActionType()) {
						    	case 0:
						    		//登录
						    		objPstmt =
						    				objCon.prepareStatement(DbLogin.LOGIN_UPDATE_YHXXK);
						    		// The login update first copies the BCDL columns into the SCDL
						    		// columns, then overwrites them and sets TCBJ to 1; a null IP
						    		// is stored as an empty string here.
						    		objProvider.setTimeLong(objPstmt, 1, objCurrent.getLoginTime());
						    		if (objCurrent.getLoginIp() == null) {
						    			objPstmt.setString(2, "");
						    		} else {
						    			objPstmt.setString(2, objCurrent.getLoginIp());
						    		}
						    		objPstmt.setString(3, String.valueOf(objCurrent.getUserId()));
						    		objPstmt.execute();
						    		break;
						    	case 1:
						    		//退出
						    		objPstmt =
						    				objCon.prepareStatement(DbLogin.LOGOUT_UPDATE_YHXXK);
						    		objPstmt.setString(1, String.valueOf(objCurrent.getUserId()));
						    		objPstmt.execute();
						    	default:
						    	}
					    	} catch (Exception e) {
					    		log.error(" write to DataBase fail", e);
					    	} finally {
					    		try {
					    			objPstmt.close();
					    		} catch (Exception e) {}
					    	}
				    	}
					}
				} catch (Exception ex1) {
					log.error("保存日志到数据库异常。" + ex1.getMessage());
				}
				// For logins (0) and logouts (1) the cached User gets this entry's IP and time,
				// with the logout flag set only for type 1.
				if (objCurrent.getActionType() == 0
						|| objCurrent.getActionType() == 1) {
					User objUser = objUserMgr.get(objCurrent.getUserId());
					if (objUser != null) {
						objUser.setLoginIP(objCurrent.getLoginIp());
						objUser.setLoginTime(objCurrent.getLoginTime());
						objUser.setLogout(objCurrent.getActionType() == 1);
					}
				}
				// Login entries are switched to type 2 on the same LoginInfo object before being
				// queued for insert, so anything else holding it sees an update type.
				switch (objCurrent.getActionType()) {
				case 0:
					objCurrent.setActionType(2);
					lstLogin.put(objCurrent.getSid(), objCurrent);
					break;
				case 1:
					lstLogout.put(objCurrent.getSid(), objCurrent);
					break;
				case 2:
					lstUpdate.put(objCurrent.getSid(), objCurrent);
					break;
				case 3:
					lstCheckTimeOut.put(objCurrent.getSid(), objCurrent);
					break;
				default:
				}
			}

			//处理登录日志
			if (lstLogin.size() > 0) {
				int n = 0;
				for (String strSID : lstLogin.keySet()) {
					objCurrent = lstLogin.get(strSID);
					try {
						// n makes the 24-hour purge run once per pass, before the first insert;
						// three logins give one purge and three inserts.
						if (n == 0) {
							//删除超过24小时未操作的登录信息
							objPstmt =
									objCon.prepareStatement(DbLogin.DEL_EXPIRE_LOGIN_INFO);
							objProvider.setTimeLong(objPstmt, 1, System.currentTimeMillis() - 86400000L);
							objPstmt.execute();
							objPstmt.close();
						}

						objPstmt =
								objCon.prepareStatement(DbLogin.ADD_LOGIN_INFO);
						objPstmt.setString(1, objCurrent.getSid());
						objPstmt.setString(2, objCurrent.getServerIdentify());
						objPstmt.setString(3, String.valueOf(objCurrent.getUserId()));
						objPstmt.setString(4, objCurrent.getLoginIp());
						objProvider.setTimeLong(objPstmt, 5, objCurrent.getLoginTime());
						objProvider.setTimeLong(objPstmt, 6, objCurrent.getActionTime());
						objPstmt.execute();
					} catch (Exception e) {
						boolean bLog;
						if (e instanceof SQLException) {
							if (e.getMessage().indexOf("PRIMARY") > 0) {
								//主关键字重复，则忽略。
								bLog = false;
							} else {
								bLog = true;
							}
						} else {
							bLog = true;
						}
						if (bLog) {
							log.error("数据连接：" + this.getProviderName()
									+ "写登录信息异常。"
									+ (objCurrent != null ? objCurrent.getSid() : -2), e);
						}
					} finally {
						try {
							objPstmt.close();
						} catch (Exception e) {}
						// n is raised in finally, so even a failed first purge is not retried for
						// later logins.
						++n;
					}
				}
			}
			//处理退出登录
			if (lstLogout.size() > 0) {
				log.debug("退出{}个登录" + lstLogout.size());
				// Purges expired rows once, then deletes each logged-out session by id on one
				// reused statement; the first failure stops the remaining deletes and is logged
				// with the count.
				try {
					//删除超过24小时未操作的登录信息
					objPstmt =
							objCon.prepareStatement(DbLogin.DEL_EXPIRE_LOGIN_INFO);
					objProvider.setTimeLong(objPstmt, 1, System.currentTimeMillis() - 86400000L);
					objPstmt.execute();
					objPstmt.close();

					objPstmt =
							objCon.prepareStatement(DbLogin.DEL_LOGIN_INFO);
					for (String strSID : lstLogout.keySet()) {
						objPstmt.setString(1, strSID);
						objPstmt.execute();
					}
				} catch (Exception e) {
					log.error("写{}个退出登录信息异常。", lstLogout.size(), e);
				} finally {
					try {
						objPstmt.close();
					} catch (Exception e) {}
				}
			}
			//处理updateTime
			if (lstUpdate.size() > 0) {
				try {
					// The current time is bound once, so every session in this pass gets the same
					// action time.
					objPstmt = objCon.prepareStatement(DbLogin.UPDATE_LOGIN_INFO);
					objProvider.setTimeLong(objPstmt, 1, System.currentTimeMillis());
					int n;
					for (String strSID : lstUpdate.keySet()) {
						objPstmt.setString(2, strSID);
						n = objPstmt.executeUpdate();
						// No matched row means the session row is gone, for example after the
						// 24-hour purge. It is re-inserted from the queued LoginInfo with its own
						// login and action times.
						if (n <= 0) {
			    			log.info("登录信息：{}已丢失，自动重新添加。" + strSID);
			    			objCurrent = lstUpdate.get(strSID);
			    			PreparedStatement objPstmtAddNew =
									objCon.prepareStatement(DbLogin.ADD_LOGIN_INFO);
			    			//DLH FWQBS YHH DLDZ DLSJ CZSJ
							objPstmtAddNew.setString(1, objCurrent.getSid());
							objPstmtAddNew.setString(2, objCurrent.getServerIdentify());
							objPstmtAddNew.setString(3, String.valueOf(objCurrent.getUserId()));
							objPstmtAddNew.setString(4, objCurrent.getLoginIp());
							objProvider.setTimeLong(objPstmtAddNew, 5, objCurrent.getLoginTime());
							objProvider.setTimeLong(objPstmtAddNew, 6, objCurrent.getActionTime());
							objPstmtAddNew.execute();
							objPstmtAddNew.close();
			    		}
					}
				} catch (Exception e) {
					log.error("更新{}个登录信息异常。", lstUpdate.size(), e);
				} finally {
					try {
						objPstmt.close();
					} catch (Exception e) {}
				}
			}
		} catch (SQLException e) {
			// Only an SQLException with error code 1 and SQL state "NoProiderClass" reaches the
			// caller. Every other SQLException, including one from getConnection, gives false
			// without a log entry.
			if (e.getErrorCode() == 1) {
				if ("NoProiderClass".equals(e.getSQLState())) {
					throw e;
				}
			}
			return false;
		} catch (Exception e) {
			log.error("保存登录信息到数据库异常。" + e.getMessage());
			return false;
		} finally {
			// objPstmt may be null or already closed here; any exception from closing is ignored.
			try {
				objPstmt.close();
			} catch (Exception e) {}
			try {
				objCon.close();
			} catch (Exception e) {}
		}
		return true;
	}

}
