/*
 * Manages messages stored in table XXK, with their properties in XXCSK. It creates messages, loads
 * them by ID, deletes them, counts them and searches their IDs, and keeps an in-memory register of
 * instant messages for each receiver. Every lookup runs SQL through ConnectionManager and turns
 * each XXH found into a Message via getMessage, so the array-returning messages methods are thin
 * wrappers over the messageIDs searches. Failures are logged, stored in m_strErrorMessage and
 * reported as null, -1 or false rather than thrown. Created messages go into a two-level map keyed
 * by receiver and then message ID, which a daemon CheckThread started with each instance sweeps
 * every 60 seconds.
 */
package com.lornelor.model.message.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.FindProperty;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.message.Message;
import com.lornelor.model.message.MessageMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.LongList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbMessageMgr extends com.lornelor.model.database.DbObjectMgr<Message> implements MessageMgr, Serializable {

	public static final long serialVersionUID = 1;

	private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.xx.db.DbMessageMgr");
	/**
	 * Static, so every instance returns the same object from getSyncObject; a zero-length array
	 * holds no data and is useful only as an identity to synchronize on.
	 */
	private static byte[] g_objSync = new byte[0];
	private ModelFactory m_objFactory;
	/**
	 * Holds the text of the most recent failure; methods overwrite it on failure and never reset
	 * it on success, so after a successful call it can still describe an earlier one.
	 */
	private String m_strErrorMessage = "";
	/** 即时信息(key=接收用户号;value=该用户的消息号与消息映射) */
	private LongHashMap m_mapInstantMessage = new LongHashMap();
	/**
	 * Field initializers run after the superclass constructor and in declaration order, so
	 * m_mapInstantMessage already exists when this thread starts. The thread starts from its own
	 * constructor, so each DbMessageMgr instance runs its own sweeper.
	 */
	private CheckThread m_objCheckThread = new CheckThread();

	/** SQL字符串 */
	private static final String LOAD_ALL_XXH = "SELECT XXH FROM XXK";
	/**
	 * The single-column ID queries sort newest first by FSSJ descending, and messageIDs(long) and
	 * the sender/receiver variant pass that order on unchanged.
	 */
	private static final String LOAD_XXH_BY_YHH = "SELECT XXH FROM XXK WHERE YHH=? ORDER BY FSSJ DESC";
	private static final String LOAD_XXH_BY_JSH = "SELECT XXH FROM XXK WHERE JSH=? ORDER BY FSSJ DESC";
	/**
	 * Matches rows where either column equals its parameter; in this class it runs only when both
	 * a sender and a receiver ID are positive.
	 */
	private static final String LOAD_XXH_BY_YHH_JSH = "SELECT XXH FROM XXK WHERE YHH=? OR JSH=? ORDER BY FSSJ DESC";

	private static final String COUNT_ALL_XXGS = "SELECT COUNT(XXH) FROM XXK";
	private static final String COUNT_XXGS_BY_YHH = "SELECT COUNT(XXH) FROM XXK WHERE YHH=?";

	private static final String DELETE_XXXX = "DELETE FROM XXK WHERE XXH = ?";
	private static final String DELETE_XXCS = "DELETE FROM XXCSK WHERE XXH = ?";
	private static final String DELETE_XXCL = "DELETE FROM XXCLK WHERE XXH = ?";
	/**
	 * The subquery limits the delete to XXCLK rows whose message has YHH equal to the given user,
	 * so the message IDs need not be loaded first.
	 */
	private static final String DELETE_XXCL_BY_USER = "DELETE FROM XXCLK WHERE XXH IN (SELECT XXH FROM XXK WHERE YHH=?)";

	/**
	 * Apart from the superclass call, all setup happens in field initializers, which start
	 * CheckThread as soon as the object is built.
	 */
	public DbMessageMgr(com.lornelor.model.MgrProvider provider, UserMgr objUserMgr, User objOperUser,
			int nTranID) {
		super(provider, "", objUserMgr, objOperUser, nTranID);
	}

	/**
	 * Backup table and key names come from DbMessage's constants, so the two classes stay in
	 * agreement.
	 */
	public final String[] getBackupTableName() {
		return DbMessage.BACKUP_TABLE_NAME;
	}

	public final String[] getBackupTableKeyName() {
		return DbMessage.BACKUP_TABLE_KEY_NAME;
	}

	public byte[] getSyncObject() {
		return g_objSync;
	}

	protected final String[] getTableFieldsMain() {
		return DbMessage.TABLE_FIELDS_MAIN;
	}

	/**
	 * XXK, XXH, XXCSK and XXCSWBK returned by these getters are the same names the SQL constants
	 * above hard-code, so renaming a table means changing both places.
	 */
	public final String getTableNameMain() {
		return "XXK";
	}

	public final String getTableKeyName() {
		return "XXH";
	}

	public final String getTableNameProp() {
		return "XXCSK";
	}

	public final String getTableNamePropText() {
		return "XXCSWBK";
	}

	protected final String getTableUserKeyName() {
		return "YHH";
	}

	/**
	 * Runs on the caller's connection and never closes it, so the delete joins whatever
	 * transaction objCon carries. SQL errors propagate unchanged. Any other exception is logged
	 * and rewrapped as an SQLException that carries only its message, so the caller has one
	 * exception type to handle.
	 */
	protected final boolean deleteOtherByUserFromDB(Connection objCon,
			long lUserID) throws SQLException {
		// 删除消息处理结果数据库
		PreparedStatement objPstmt = null;
		try {
			objPstmt = objCon.prepareStatement(DELETE_XXCL_BY_USER);
			objPstmt.setLong(1, lUserID);
			objPstmt.executeUpdate();
		} catch (java.sql.SQLException eSQL) {
			throw eSQL;
		} catch (Exception e) {
			log.error("删除其他数据异常。", e);
			throw new SQLException(e.getMessage());
		} finally {
			// The statement is closed even when executeUpdate throws; the connection is left open
			// for its owner.
			if (objPstmt != null) {
				objPstmt.close();
				objPstmt = null;
			}
		}

		// Returns true whenever no exception was thrown, including when no rows matched.
		return true;
	}

	public int getSize() {
		int nSize = 1;
		return nSize;
	}

	/**
	 * Builds a DbMessage from the fields, and its isLoad result decides success. On failure the
	 * message's own error text is copied here and null is returned. On success the message is
	 * registered as instant under the receiver the message reports, before it is returned.
	 */
	public Message createMessage(long userID, long receiverID, String title,
			String content) {
		Message objMessage = new DbMessage(userID, receiverID, title, content,
				getUserMgr());
		if (!objMessage.isLoad()) {
			m_strErrorMessage = objMessage.getErrorMessage();
			return null;
		}
		addInstantMessage(objMessage);
		return objMessage;
	}

	/**
	 * Same flow as the four-argument form; send time, end time and status are also passed to
	 * DbMessage.
	 */
	public Message createMessage(long userID, String title, long sendTime,
			long endTime, int status, String content, long receiverID) {
		Message objMessage = new DbMessage(userID, title, sendTime, endTime,
				status, content, receiverID, getUserMgr());

		if (!objMessage.isLoad()) {
			m_strErrorMessage = objMessage.getErrorMessage();
			return null;
		}
		addInstantMessage(objMessage);
		return objMessage;
	}

	/**
	 * Each call constructs a new DbMessage for lID, so repeated calls for the same ID produce
	 * separate objects. A failed load returns null and keeps the message's error text.
	 */
	public Message getMessage(long lID) {
		Message objData = new DbMessage(lID, getUserMgr());

		if (!objData.isLoad()) {
			m_strErrorMessage = objData.getErrorMessage();
			return null;
		}
		return objData;
	}

	/**
	 * Takes one of two paths. If the message loads, deletion is left to Message.delete, and its
	 * error text is copied when that fails. If it does not load, rows for lMessageID are removed
	 * directly from XXK, XXCSK and XXCLK, in that order, on one transaction connection. This means
	 * property and XXCLK rows are cleared even when the message itself cannot be loaded.
	 */
	public boolean deleteMessage(long lMessageID) {
		boolean abortTransaction = false;
		Connection con = null;
		PreparedStatement pstmt = null;

		Message objMsg = getMessage(lMessageID);
		if (objMsg != null) {
			if (objMsg.delete()) {
				return true;
			} else {
				m_strErrorMessage = objMsg.getErrorMessage();
				return false;
			}
		} else {
			try {
				// A transaction connection is paired with closeTransactionConnection in the
				// finally block, which receives the abort flag for all three deletes together.
				con = ConnectionManager.getTransactionConnection(getProviderName());
				pstmt = con.prepareStatement(DELETE_XXXX);
				pstmt.setLong(1, lMessageID);
				pstmt.executeUpdate();
				// Each statement is closed before pstmt is reused for the next table; the last one
				// is closed in the finally block.
				pstmt.close();

				pstmt = con.prepareStatement(DELETE_XXCS);
				pstmt.setLong(1, lMessageID);
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = con.prepareStatement(DELETE_XXCL);
				pstmt.setLong(1, lMessageID);
				pstmt.executeUpdate();
			} catch (java.sql.SQLException sqle) {
				// Setting the flag before returning makes the finally block pass true to
				// closeTransactionConnection for the whole group of deletes.
				abortTransaction = true;
				m_strErrorMessage = "发生意外：" + sqle.getMessage();
				log.error("删除消息数据库异常", sqle);
				return false;
			} catch (Exception e) {
				abortTransaction = true;
				m_strErrorMessage = "发生意外：" + e.getMessage();
				log.error("删除消息异常", e);
				return false;
			} finally {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
					log.error("删除消息关闭数据异常", e);
				}
				// Runs on every exit, with abortTransaction still false after a clean run; the
				// returns inside the catch blocks pass through here first.
				ConnectionManager.closeTransactionConnection(getProviderName(), con,
						abortTransaction);
			}

			if (objMsg != null) {
				this.addInstantMessage(objMsg);
			}
			return true;
		}
	}

	/**
	 * Counts all rows of XXK. -1 stands for failure and would also result from an empty result
	 * set, but a COUNT query returns one row, so in practice -1 signals an error.
	 */
	public long getMessageCount() {
		long countAll = -1;
		Connection con = null;
		PreparedStatement pstmt = null;

		try {
			con = ConnectionManager.getTransactionConnection(getProviderName());
			pstmt = con.prepareStatement(COUNT_ALL_XXGS);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				countAll = rs.getLong(1);
			}
		} catch (java.sql.SQLException sqle) {
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			log.error("获取消息数关闭数据库异常", sqle);
			return -1;
		} catch (Exception e) {
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("获取消息数异常", e);
			return -1;
		} finally {
			// pstmt and con are closed in separate try blocks, so a failure while closing the
			// statement does not leave the connection open.
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				log.error("获取消息数关闭数据异常", e);
			}

			try {
				con.close();
				con = null;
			} catch (Exception e) {
				log.error("获取消息数关闭数据库连接异常", e);
			}
		}

		return countAll;
	}

	/**
	 * 获取指定用户发送的消息数。
	 */
	public long getMessageCount(long userID) {
		// Same as the total count, limited to rows whose YHH equals userID. Zero or negative IDs
		// are not rejected; they simply count whatever rows match.
		long countAll = -1;
		Connection con = null;
		PreparedStatement pstmt = null;

		try {
			con = ConnectionManager.getTransactionConnection(getProviderName());
			pstmt = con.prepareStatement(COUNT_XXGS_BY_YHH);
			pstmt.setLong(1, userID);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				countAll = rs.getLong(1);
			}
		} catch (java.sql.SQLException sqle) {
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			log.error("获取消息数关闭数据库异常", sqle);
			return -1;
		} catch (Exception e) {
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("获取消息数异常", e);
			return -1;
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				log.error("获取消息数关闭数据异常", e);
			}

			try {
				con.close();
				con = null;
			} catch (Exception e) {
				log.error("获取消息数关闭数据库连接异常", e);
			}
		}

		return countAll;
	}

	/**
	 * Uses the inherited find() with no arguments; none of the SQL constants here is involved.
	 */
	public long[] messageIDs() {
		return find();
	}

	/**
	 * 根据发送人的用户号获取消息号数组。
	 */
	public long[] messageIDs(long lUserID) {
		// IDs of zero or below are rejected before a connection is taken. Null then means invalid
		// input or an SQL failure, while an empty array means a valid ID with no messages.
		if (lUserID <= 0) {
			m_strErrorMessage = "用户号非法。";
			return null;
		}
		LongList lstID = new LongList(500);
		Connection objCon = null;
		PreparedStatement objStmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			objStmt = objCon
					.prepareStatement(LOAD_XXH_BY_YHH);
			objStmt.setLong(1, lUserID);
			objRs = objStmt.executeQuery();
			while (objRs.next()) {
				lstID.add(objRs.getLong(1));
			}
		} catch (java.sql.SQLException sqle) {
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			log.error("查找消息数据库异常", sqle);
			return null;
		} catch (Exception e) {
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("查找消息数据库异常", e);
			return null;
		} finally {
			// ConnectionManager.close takes all three resources, so cleanup stays in one place on
			// every exit path.
			ConnectionManager.close(objCon, objStmt, objRs);
		}
		return lstID.toLongArray();
	}

	/**
	 * Picks the statement by which IDs are positive: (5, 7) runs YHH=5 OR JSH=7, (5, 0) runs YHH=5
	 * only, (0, 7) runs JSH=7 only, and (0, 0) is rejected with null. Results are newest first by
	 * FSSJ.
	 */
	public long[] messageIDs(long lSenderID, long lReceiverID) {
		if (lSenderID <= 0 && lReceiverID <= 0) {
			m_strErrorMessage = "用户号非法。";
			return null;
		}
		LongList lstID = new LongList(500);
		Connection objCon = null;
		PreparedStatement objStmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			if (lSenderID > 0 && lReceiverID > 0) {
				objStmt = objCon
						.prepareStatement(LOAD_XXH_BY_YHH_JSH);
				objStmt.setLong(1, lSenderID);
				objStmt.setLong(2, lReceiverID);
			} else if (lSenderID > 0) {
				objStmt = objCon
						.prepareStatement(LOAD_XXH_BY_YHH);
				objStmt.setLong(1, lSenderID);
			} else {
				objStmt = objCon
						.prepareStatement(LOAD_XXH_BY_JSH);
				objStmt.setLong(1, lReceiverID);
			}
			objRs = objStmt.executeQuery();
			while (objRs.next()) {
				lstID.add(objRs.getLong(1));
			}
		} catch (java.sql.SQLException sqle) {
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			log.error("查找消息数据库异常", sqle);
			return null;
		} catch (Exception e) {
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("查找消息数据库异常", e);
			return null;
		} finally {
			ConnectionManager.close(objCon, objStmt, objRs);
		}
		return lstID.toLongArray();
	}

	/**
	 * Builds and runs the combined search. Invalid property conditions are first stripped from
	 * propCondition. The remaining conditions then decide between a single query that joins XXK
	 * with XXCSK and a two-stage search: a base query on XXK followed by one XXCSK query per
	 * condition, with the ID lists merged according to nFindType. Returns null on any exception,
	 * and an empty array when an AND search finds nothing at some stage.
	 */
	public long[] messageIDs(long[] userID, long[] receiveID,
			String downUserRelatName, int downLevels, int type, int status,
			long sendTimeFrom, long sendTimeTo, long endTimeFrom,
			long endTimeTo, boolean savedOrNot, boolean sderRead,
			boolean rcverRead, String title,
			FindProperty.CompareType titleFindType, long RefTimes,
			long upMsgID, LinkedList propCondition,
			FindProperty.FindType nFindType) {
		LongList lstAllID = new LongList(500);
		LongList lstBaseID = null;

		Connection con = null;
		PreparedStatement pstmt = null;
		// sbufSQL is reused for every statement text, so the SQL error log shows the last
		// statement built.
		StringBuffer sbufSQL = new StringBuffer();
		boolean bQuery = false;

		long[] arrayDownUser = null;
		// Holds the values for the ? placeholders in the order they were appended to the SQL text.
		// They are bound by position with setString, so appending a placeholder without its value
		// shifts every later binding.
		LinkedList lstValue = new LinkedList();

		try {
			con = ConnectionManager.getConnection(getProviderName());

			boolean bDownUser = false;
			// A non-empty downUserRelatName looks up that user and collects the IDs that findDown
			// returns for downLevels; those IDs join userID in the YHH IN list. If the user is not
			// found, the user manager's error text is kept and the search goes on without these
			// IDs.
			if (downUserRelatName != null && downUserRelatName.length() > 0) {
				// 查询下级虚拟用户
				com.lornelor.model.user.UserMgr objUserMgr = this.getUserMgr();
				// Falls back to the factory's user manager for this provider when none was passed
				// to the constructor.
				if (objUserMgr == null) {
					objUserMgr = com.lornelor.model.ModelFactory.getUserMgr(getProviderName());
				}
				User objParent = objUserMgr.getUser(downUserRelatName);
				if (objParent != null) {
					if (objParent instanceof com.lornelor.model.user.db.DbCoreUser) {
						arrayDownUser = ((com.lornelor.model.user.db.DbCoreUser) objParent)
								.findDown(downUserRelatName, downLevels);
					} else if (objParent instanceof com.lornelor.model.user.db.DbUser) {
						arrayDownUser = ((com.lornelor.model.user.db.DbUser) objParent)
								.findDown(downUserRelatName, downLevels);
					} else {
						log.error("未实现：{}", objParent, new Exception("未实现"));
					}
					// bDownUser is set only when findDown returned at least one ID, so the
					// list-building code below can index arrayDownUser without a null check.
					if (arrayDownUser == null || arrayDownUser.length <= 0) {
						bDownUser = false;
					} else {
						bDownUser = true;
					}
				} else {
					m_strErrorMessage = objUserMgr.getErrorMessage();
					bDownUser = false;
				}
			} else {
				bDownUser = false;
			}

			// RefTimes and upMsgID switch the base query on at 0 and above, but neither adds a
			// clause of its own. A non-null titleFindType other than COMPARE_ERROR switches it on
			// even without a title. A base query without a clause is not run. status switches it on
			// only above 0, yet once the base query is on it adds a ZT clause at 0 and above.
			boolean bBase = false; // 基表
			if ((userID != null && userID.length > 0)
					|| (receiveID != null && receiveID.length > 0) || bDownUser
					|| type > 0 || status > 0 || sendTimeFrom > 0
					|| sendTimeTo > 0 || endTimeFrom > 0 || endTimeTo > 0
					|| (title != null && title.length() > 0)
					|| (titleFindType != null && titleFindType != FindProperty.CompareType.COMPARE_ERROR)
					|| RefTimes >= 0 || upMsgID >= 0) {
				bBase = true;
			} else {
				bBase = false;
			}

			// 确定是否有属性连接
			boolean bProp = false; // 属性
			// Removes entries in place from the caller's own list: every entry that is not a
			// FindProperty, has no property name, or has neither a value nor a max value as
			// non-empty text. i advances only when an entry stays, because remove shifts the next
			// entry into slot i. The caller sees the shortened list afterwards.
			if (propCondition != null && propCondition.size() > 0) {
				this.log.debug("propCondition.size=" + propCondition.size());
				int n = 0;
				for (int i = 0; i < propCondition.size();) {
					Object obj = propCondition.get(i);
					if (obj instanceof FindProperty) {
						FindProperty cmpProp = (FindProperty) obj;
						this.log.debug("cmpProp.getPropertyName()="
								+ cmpProp.getPropertyName() + " cmpProp.getFindType()="
								+ cmpProp.getFindType() + " cmpProp.getValue()="
								+ cmpProp.getValue() + " cmpProp.getMaxValue()="
								+ cmpProp.getMaxValue() + " n=" + n);
						if (cmpProp.getPropertyName() == null
								|| cmpProp.getPropertyName().length() == 0
								|| ((cmpProp.getValue() == null || cmpProp.getValue()
								.toString().length() == 0) && (cmpProp
								.getMaxValue() == null || cmpProp
								.getMaxValue().toString().length() == 0))) {
							// 非法属性名称或者属性值
							propCondition.remove(i);
							continue;
						}
						i++;
					} else {
						// 非法属性名称或者属性值
						propCondition.remove(i);
						continue;
					}
				}

				// bProp reflects the list after clean-up, so a list made only of invalid entries
				// behaves like no property conditions at all.
				if (propCondition.size() > 0) {
					bProp = true;
				} else {
					bProp = false;
				}
			} else {
				bProp = false;
			}

			// 是否只要查询一次
			boolean bQueryOne = true;
			// Decides whether one joined query can express the conditions. n counts AND
			// conditions; a second AND, or any non-AND after an AND, forces the two-stage search.
			// For example, [OR, OR, AND] stays single, while [AND, OR] and [AND, AND] switch to
			// two stages. A single condition always stays single.
			if (bProp && propCondition.size() > 1) {
				int n = 0;
				for (int i = 0; i < propCondition.size(); i++) {
					Object obj = propCondition.get(i);
					if (obj instanceof FindProperty) {
						FindProperty cmpProp = (FindProperty) obj;
						if (cmpProp.getFindType() == FindProperty.FindType.FIND_TYPE_AND) {
							n++;
						} else if (n > 0) {
							// 混合查询，只能查询2次，即基表和属性表各一次
							bQueryOne = false;
							break;
						}
						if (n > 1) {
							// 混合查询，只能查询2次，即基表和属性表各一次
							bQueryOne = false;
							break;
						}
					}
				}
			}

			this.log.debug("bBase=" + bBase + " bProp=" + bProp + " bQueryOne="
					+ bQueryOne);

			// Single-query form. With userID {5}, one condition c EQU v, nFindType AND and status
			// -1, it builds SELECT DISTINCT a.XXH FROM XXK a,XXCSK b WHERE b.XXH=a.XXH AND (
			// a.YHH=5 AND ( b.CSM=? AND b.CSZ=? )), binding c and then v.
			if (bQueryOne) {
				sbufSQL.append("SELECT DISTINCT a.XXH FROM XXK a");
				// Adding the XXCSK join marks the query as needed even before any filter clause is
				// written.
				if (bProp) {
					// 属性搜索存在
					sbufSQL.append(",XXCSK b");
					// 查询属性必须
					bQuery = true;
				}
				sbufSQL.append(" WHERE");
				// 加上连接
				if (bProp) {
					// When properties are present, the first filter clause after this join opens a
					// parenthesis with " AND (", and the final step closes it once. Under OR every
					// filter therefore stays inside it, and the join still applies to every row.
					sbufSQL.append(" b.XXH=a.XXH");
				}

				boolean bAddAnd = false;
				if (bBase) {
					// 用户号不空数组 用户号数组不空
					if ((userID != null && userID.length > 0) || bDownUser) {
						// Each clause follows the same connector rule. Without properties the
						// first clause gets no connector, and with properties it gets " AND (".
						// Later clauses are joined by the global find type. The user clause is
						// always first, so at most the opening parenthesis is written for it.
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						} else {
							if (bProp) {
								sbufSQL.append(" AND (");
							}
						}

						// A single plain user ID is written as an equality; down users or several
						// IDs produce an IN list. These IDs are written into the SQL text as
						// numbers, not bound as parameters.
						if (!bDownUser && userID.length == 1) {
							sbufSQL.append(" a.").append("YHH").append('=').append(
									userID[0]);
						} else {
							sbufSQL.append(" a.").append("YHH").append(
									" IN (");
							int i = 0;

							if (userID != null && userID.length > 0) {
								for (; i < userID.length; i++) {
									if (i != 0) {
										sbufSQL.append(',');
									}
									sbufSQL.append(userID[i]);
								}
							}

							if (bDownUser) {
								for (int n = 0; n < arrayDownUser.length; n++) {
									// The comma test covers both lists: a down-user ID gets a
									// comma if any userID entry was written (i > 0) or if it is
									// not the first down-user ID. For example, userID {5} with
									// down users {8, 9} gives IN (5,8,9).
									if (i > 0 || n != 0) {
										sbufSQL.append(',');
									}

									sbufSQL.append(arrayDownUser[n]);
								}
							}

							sbufSQL.append(')');
						}

						bAddAnd = true;
					}

					if (receiveID != null && receiveID.length > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						} else {
							// Under any find type other than AND, later clauses are joined with
							// OR, so a row needs to meet only one of them.
							if (bAddAnd) {
								sbufSQL.append(" OR");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						}

						if (receiveID.length == 1) {
							sbufSQL.append(" a.JSH=").append(receiveID[0]);
						} else {
							sbufSQL.append(" a.JSH in (");
							for (int n = 0; n < receiveID.length; n++) {
								if (n != 0) {
									sbufSQL.append(',');
								}
								sbufSQL.append(receiveID[n]);
							}
							sbufSQL.append(')');
						}
						bAddAnd = true;
					}

					if (title != null && title.length() > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						}

						// titleFindType picks the title test, and the title itself is always bound
						// as a parameter. Any type not listed here, or none, falls back to a contains
						// match, '%title%'.
						switch (titleFindType != null ? titleFindType
								: FindProperty.CompareType.COMPARE_MIDDLE_EQU) {
						case COMPARE_EQU: {
							sbufSQL.append(" a.BT=?");
							lstValue.add(title);
							break;
						}
						case COMPARE_LEFT_EQU: {
							sbufSQL.append(" a.BT like ?");
							lstValue.add(title + '%');
							break;
						}
						case COMPARE_RIGHT_EQU: {
							sbufSQL.append(" a.BT like ?");
							lstValue.add('%' + title);
							break;
						}
						case COMPARE_GRT: {
							sbufSQL.append(" a.BT>?");
							lstValue.add(title);
							break;
						}
						case COMPARE_LES: {
							sbufSQL.append(" a.BT<?");
							lstValue.add(title);
							break;
						}
						default: {
							sbufSQL.append(" a.BT like ?");
							lstValue.add('%' + title + '%');
						}
						}
						bAddAnd = true;
					}

					// 发送开始时间和结束时间查询范围
					if (sendTimeFrom > 0 || sendTimeTo > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						}
						// Bounds are exclusive. With 100 and 200 the clause is (a.FSSJ < 0 OR
						// (a.FSSJ > 100 AND a.FSSJ < 200)), so rows with a negative FSSJ also
						// pass. With only an upper bound, the plain a.FSSJ < to already admits
						// negatives.
						if (sendTimeFrom > 0 && sendTimeTo > 0) {
							sbufSQL.append(" (a.FSSJ < 0 OR (a.FSSJ > ").append(sendTimeFrom).append(
									" AND a.FSSJ < ").append(sendTimeTo).append("))");
						} else if (sendTimeFrom > 0) {
							sbufSQL.append(" (a.FSSJ < 0 OR a.FSSJ > ").append(sendTimeFrom).append(
									')');
						} else {
							sbufSQL.append(" a.FSSJ < ").append(sendTimeTo);
						}

						bAddAnd = true;
					}

					// 结束开始时间和结束时间查询范围
					if (endTimeFrom > 0 || endTimeTo > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						}
						// The end-time range on JSSJ follows the same pattern and the same
						// exclusive bounds as the send-time range.
						if (endTimeFrom > 0 && endTimeTo > 0) {
							sbufSQL.append(" (a.JSSJ < 0 OR (a.JSSJ > ").append(endTimeFrom).append(
									" AND a.JSSJ < ").append(endTimeTo).append("))");
						} else if (endTimeFrom > 0) {
							sbufSQL.append(" (a.JSSJ < 0 OR a.JSSJ > ").append(endTimeFrom)
							.append(')');
						} else {
							sbufSQL.append(" a.JSSJ < ").append(endTimeTo);
						}

						bAddAnd = true;
					}

					// 消息状态
					if (status >= 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							} else if (bProp) {
								sbufSQL.append(" AND (");
							}
						}

						sbufSQL.append(" a.ZT = ").append(status);
						bAddAnd = true;
					}

					// Only a written clause makes a query; with none, all messages are read below.
					if (bAddAnd) {
						bQuery = true;
					}
				}

				// Property clauses are joined to the filters before them by the global find type,
				// or open the parenthesis when no filter was written.
				if (bProp) {
					if (bAddAnd) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							sbufSQL.append(" AND ");
						} else {
							sbufSQL.append(" OR ");
						}
					} else {
						sbufSQL.append(" AND (");
					}

					bAddAnd = true;

					// 增加连接属性值
					int i = 0;
					// i counts the conditions actually written. The first gets no connector, and
					// each later one is joined by its own find type, not the global one.
					// Conditions whose compare type or values do not fit are skipped with continue
					// before anything is appended, so they leave no stray placeholder or value.
					for (int n = 0; n < propCondition.size(); n++) {
						Object obj = propCondition.get(n);
						String strTmp = null;
						if (obj instanceof FindProperty) {
							FindProperty cmpProp = (FindProperty) obj;
							if (cmpProp.getPropertyName() == null
									|| cmpProp.getPropertyName().length() == 0) {
								// 非法属性名称或者属性值
								continue;
							}

							switch (cmpProp.getCompareType()) {
							case COMPARE_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								// Each clause ties the property name CSM and its value CSZ to the
								// same XXCSK row, and the name is always the first value bound for
								// the clause.
								strTmp = " b.CSM=? AND b.CSZ=? ";
								lstValue.add(cmpProp.getPropertyName());
								lstValue.add(cmpProp.getValue());
								break;
							case COMPARE_LEFT_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								strTmp = " b.CSM=? AND b.CSZ LIKE ? ";
								lstValue.add(cmpProp.getPropertyName());
								lstValue.add(cmpProp.getValue() + "%");
								break;
							case COMPARE_RIGHT_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								strTmp = " b.CSM=? AND b.CSZ LIKE ? ";
								lstValue.add(cmpProp.getPropertyName());
								lstValue.add("%" + cmpProp.getValue());
								break;
							case COMPARE_MIDDLE_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								strTmp = " b.CSM=? AND b.CSZ LIKE ? ";
								lstValue.add(cmpProp.getPropertyName());
								lstValue.add("%" + cmpProp.getValue() + "%");
								break;
							case COMPARE_GRT:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								// A value that parses as a float is written into the SQL as a
								// quoted literal, and only the name is bound; any other value is
								// bound as well. For example, "10" gives b.CSZ > '10' with one
								// bound value, while "abc" gives b.CSZ > ? with two.
								try {
									Float.parseFloat(cmpProp.getValue()
											.toString());
									strTmp = " b.CSM=? AND b.CSZ > '"
										+ cmpProp.getValue() + "'";
									lstValue.add(cmpProp.getPropertyName());
								} catch (Exception ef) {
									strTmp = " b.CSM=? AND b.CSZ > ?";
									lstValue.add(cmpProp.getPropertyName());
									lstValue.add(cmpProp.getValue());
								}
								break;
							case COMPARE_LES:
								if ((cmpProp.getValue() == null || cmpProp
										.getValue().toString().length() == 0)
										&& (cmpProp.getMaxValue() == null || cmpProp
												.getMaxValue().toString().length() == 0)) {
									continue;
								}
								// Uses the value as the upper bound when it is present, otherwise
								// the max value; only one bound is written either way.
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									try {
										Float.parseFloat(cmpProp
												.getValue().toString());
										strTmp = " b.CSM=? AND b.CSZ < '"
											+ cmpProp.getValue() + '\'';
										lstValue.add(cmpProp.getPropertyName());
									} catch (Exception ef) {
										strTmp = " b.CSM=? AND b.CSZ < ?";
										lstValue.add(cmpProp.getPropertyName());
										lstValue.add(cmpProp.getValue());
									}
								} else {
									try {
										Float.parseFloat(cmpProp
												.getMaxValue().toString());
										strTmp = " b.CSM=? AND b.CSZ < '"
											+ cmpProp.getMaxValue() + '\'';
										lstValue.add(cmpProp.getPropertyName());
									} catch (Exception ef) {
										strTmp = " b.CSM=? AND b.CSZ < ?";
										lstValue.add(cmpProp.getPropertyName());
										lstValue.add(cmpProp.getMaxValue());
									}
								}
								break;
							case COMPARE_MID:
								if ((cmpProp.getValue() == null || cmpProp
										.getValue().toString().length() == 0)
										&& (cmpProp.getMaxValue() == null || cmpProp
												.getMaxValue().toString().length() == 0)) {
									continue;
								}
								// Strict range: the value becomes a lower bound and the max value
								// an upper bound, each optional. Each bound is inlined or bound by
								// the same float test as COMPARE_GRT.
								strTmp = " b.CSM=?";
								lstValue.add(cmpProp.getPropertyName());
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									try {
										Float.parseFloat(cmpProp
												.getValue().toString());
										strTmp += " AND b.CSZ > '"
											+ cmpProp.getValue() + '\'';
									} catch (Exception ef) {
										strTmp += " AND b.CSZ > ?";
										lstValue.add(cmpProp.getValue());
									}
								}
								if (cmpProp.getMaxValue() != null
										&& cmpProp.getMaxValue().toString().length() > 0) {
									try {
										Float.parseFloat(cmpProp
												.getMaxValue().toString());
										strTmp += " AND b.CSZ < '"
											+ cmpProp.getMaxValue() + '\'';
									} catch (Exception ef) {
										strTmp += " AND b.CSZ < ?";
										lstValue.add(cmpProp.getMaxValue());
									}
								}
								break;
							case COMPARE_MID_EQU:
								if ((cmpProp.getValue() == null || cmpProp
										.getValue().toString().length() == 0)
										&& (cmpProp.getMaxValue() == null || cmpProp
												.getMaxValue().toString().length() == 0)) {
									continue;
								}
								// Inclusive counterpart of COMPARE_MID, using >= and <=.
								strTmp = " b.CSM=?";
								lstValue.add(cmpProp.getPropertyName());
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									try {
										Float.parseFloat(cmpProp
												.getValue().toString());
										strTmp += " AND b.CSZ >= '"
											+ cmpProp.getValue() + '\'';
									} catch (Exception ef) {
										strTmp += " AND b.CSZ >= ?";
										lstValue.add(cmpProp.getValue());
									}
								}
								if (cmpProp.getMaxValue() != null
										&& cmpProp.getMaxValue().toString().length() > 0) {
									try {
										Float.parseFloat(cmpProp
												.getMaxValue().toString());
										strTmp += " AND b.CSZ <= '"
											+ cmpProp.getMaxValue() + '\'';
									} catch (Exception ef) {
										strTmp += " AND b.CSZ <= ?";
										lstValue.add(cmpProp.getMaxValue());
									}
								}
								break;
							case COMPARE_GRT_EQU:
							case COMPARE_LES_EQU:
							case COMPARE_NOT_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								// These three compare types always bind the value as text, with no
								// float test.
								strTmp = cmpProp.getCompareType() == FindProperty.CompareType.COMPARE_GRT_EQU ? " b.CSM=? AND b.CSZ >= ?"
										: cmpProp.getCompareType() == FindProperty.CompareType.COMPARE_LES_EQU ? " b.CSM=? AND b.CSZ <= ?"
										: " b.CSM=? AND b.CSZ <> ?";
								lstValue.add(cmpProp.getPropertyName());
								lstValue.add(cmpProp.getValue().toString());
								break;
							default:
								continue;
							}

							if (cmpProp.getFindType() == FindProperty.FindType.FIND_TYPE_AND) {
								if (i > 0) {
									sbufSQL.append(" AND (").append(strTmp)
									.append(')');
								} else {
									sbufSQL.append('(').append(strTmp).append(')');
								}
							} else {
								if (i > 0) {
									sbufSQL.append(" OR (").append(strTmp)
									.append(')');
								} else {
									sbufSQL.append('(').append(strTmp).append(')');
								}
							}
							i++;
						}
					}
				}

				// The closing parenthesis matches the " AND (" opened after the join. Parameters
				// are then bound by position in lstValue order.
				if (bQuery) {
					if (bProp) {
						sbufSQL.append(')');
					}
					this.log.debug("SQL=" + sbufSQL.toString() + "\r\nlistValue.size="
							+ lstValue.size());
					pstmt = con.prepareStatement(sbufSQL.toString());
					for (int i = 1; i <= lstValue.size(); i++) {
						pstmt.setString(i, (String) lstValue.get(i - 1));
					}

					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						lstAllID.add(rs.getLong(1));
					}
					pstmt.close();
				}

			} else {
				// Two-stage form; reaching it implies property conditions exist. The base query
				// has no alias and no join, and its connectors never open a parenthesis.
				if (bBase) {
					sbufSQL.delete(0, sbufSQL.length());
					sbufSQL.append("SELECT DISTINCT ").append("XXH").append(
							" FROM XXK").append(" WHERE");
					boolean bAddAnd = false;
					// 用户号不空数组 用户号数组不空
					if ((userID != null && userID.length > 0) || bDownUser) {
						if (!bDownUser && userID.length == 1) {
							sbufSQL.append(" ").append("YHH").append('=').append(userID[0]);
						} else {
							sbufSQL.append(" ").append("YHH").append(" IN (");
							int i = 0;

							if (userID != null && userID.length > 0) {
								for (; i < userID.length; i++) {
									if (i != 0) {
										sbufSQL.append(',');
									}

									sbufSQL.append(userID[i]);
								}
							}

							if (bDownUser) {
								for (int n = 0; n < arrayDownUser.length; n++) {
									if (i > 0 || n != 0) {
										sbufSQL.append(',');
									}

									sbufSQL.append(arrayDownUser[n]);
								}
							}

							sbufSQL.append(')');
						}
						bAddAnd = true;
					}

					if (receiveID != null && receiveID.length > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							}
						}

						if (receiveID.length == 1) {
							sbufSQL.append(" JSH=").append(receiveID[0]);
						} else {
							sbufSQL.append(" JSH in (");
							for (int n = 0; n < receiveID.length; n++) {
								if (n != 0) {
									sbufSQL.append(',');
								}
								sbufSQL.append(receiveID[n]);
							}
							sbufSQL.append(')');
						}
						bAddAnd = true;
					}

					// Mirrors the single form's title test, without the a. prefix, and adds the
					// same bound value.
					if (title != null && title.length() > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							}
						}

						switch (titleFindType != null ? titleFindType
								: FindProperty.CompareType.COMPARE_MIDDLE_EQU) {
						case COMPARE_EQU: {
							sbufSQL.append(" BT=?");
							lstValue.add(title);
							break;
						}
						case COMPARE_LEFT_EQU: {
							sbufSQL.append(" BT like ?");
							lstValue.add(title + '%');
							break;
						}
						case COMPARE_RIGHT_EQU: {
							sbufSQL.append(" BT like ?");
							lstValue.add('%' + title);
							break;
						}
						case COMPARE_GRT: {
							sbufSQL.append(" BT>?");
							lstValue.add(title);
							break;
						}
						case COMPARE_LES: {
							sbufSQL.append(" BT<?");
							lstValue.add(title);
							break;
						}
						default: {
							sbufSQL.append(" BT like ?");
							lstValue.add('%' + title + '%');
						}
						}
						bAddAnd = true;
					}

					// 发送开始时间和结束时间查询范围
					if (sendTimeFrom > 0 || sendTimeTo > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							}
							// Unlike the single query, the time bounds here have no branch for
							// negative values. 100 and 200 give FSSJ > 100 AND FSSJ < 200, and the
							// range is parenthesized only under OR so that it stays together.
							if (sendTimeFrom > 0 && sendTimeTo > 0) {
								sbufSQL.append(" FSSJ > ").append(sendTimeFrom).append(
										" AND FSSJ < ").append(sendTimeTo);
							} else if (sendTimeFrom > 0) {
								sbufSQL.append(" FSSJ > ").append(sendTimeFrom);
							} else {
								sbufSQL.append(" FSSJ < ").append(sendTimeTo);
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							}
							if (sendTimeFrom > 0 && sendTimeTo > 0) {
								sbufSQL.append(" (FSSJ > ").append(sendTimeFrom).append(" AND FSSJ < ")
								.append(sendTimeTo).append(')');
							} else if (sendTimeFrom > 0) {
								sbufSQL.append(" FSSJ > ").append(sendTimeFrom);
							} else {
								sbufSQL.append(" FSSJ < ").append(sendTimeTo);
							}
						}
						bAddAnd = true;
					}

					// 结束开始时间和结束时间查询范围
					if (endTimeFrom > 0 || endTimeTo > 0) {
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
							if (bAddAnd) {
								sbufSQL.append(" AND");
							}
							if (endTimeFrom > 0 && endTimeTo > 0) {
								sbufSQL.append(" JSSJ > ").append(endTimeFrom).append(
										" AND JSSJ < ").append(endTimeTo);
							} else if (endTimeFrom > 0) {
								sbufSQL.append(" JSSJ > ").append(endTimeFrom);
							} else {
								sbufSQL.append(" JSSJ < ").append(endTimeTo);
							}
						} else {
							if (bAddAnd) {
								sbufSQL.append(" OR");
							}
							if (endTimeFrom > 0 && endTimeTo > 0) {
								sbufSQL.append(" (JSSJ > ").append(endTimeFrom).append(" AND JSSJ < ")
								.append(endTimeTo).append(')');
							} else if (endTimeFrom > 0) {
								sbufSQL.append(" JSSJ > ").append(endTimeFrom);
							} else {
								sbufSQL.append(" JSSJ < ").append(endTimeTo);
							}
						}

						bAddAnd = true;
					}

					if (status >= 0) {
						if (bAddAnd) {
							if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
								sbufSQL.append(" AND");
							} else {
								sbufSQL.append(" OR");
							}
						}

						sbufSQL.append(" ZT = ").append(status);
						bAddAnd = true;
					}

					// 查找执行
					// Only a written clause makes a query, as in the single form.
					if (bAddAnd) {
						pstmt = con.prepareStatement(sbufSQL.toString());
						int i = 1;
						for (i = 1; i <= lstValue.size(); i++) {
							pstmt.setString(i, (String) lstValue.get(i - 1));
						}
						if (i > 1) {
							// 注意：lstValue 是存放查询参数的；如下面的程序再次使用就会有问题，所以将其清空
							lstValue.clear();
						}

						ResultSet rs = pstmt.executeQuery();
						while (rs.next()) {
							long lCurrentID = rs.getLong(1);
							lstAllID.add(lCurrentID);
						}
						pstmt.close();
						// Under AND an empty base result cannot be widened by properties, so the
						// search ends here with an empty array.
						if (nFindType == FindProperty.FindType.FIND_TYPE_AND
								&& lstAllID.size() <= 0) {
							return new long[0];
						}

						bQuery = true;
					}
				}

				// lstBaseID keeps a copy of the base IDs. Later OR conditions can then restrict
				// against them, even though lstAllID is replaced at the end under AND.
				if (lstAllID.size() > 0
						&& nFindType == FindProperty.FindType.FIND_TYPE_AND) {
					// 所有查询条件为“与”，则将基表查询结果赋值给[基表查询结果列表]
					lstBaseID = new LongList(lstAllID.toArray());
				}

				// 属性搜索
				if (bProp) {
					// Gathers property results across all conditions, without duplicates.
					LongList lstPropID = new LongList(500);
					for (int n = 0; n < propCondition.size(); n++) {
						Object obj = propCondition.get(n);
						if (obj instanceof FindProperty) {
							FindProperty cmpProp = (FindProperty) obj;
							if (cmpProp.getPropertyName() == null
									|| cmpProp.getPropertyName().length() == 0) {
								// 非法属性名称或者属性值
								continue;
							}
							sbufSQL.delete(0, sbufSQL.length());
							sbufSQL.append("SELECT XXH FROM XXCSK WHERE");

							// 如果全局查询或者此次查询为“与”查询，则限制在已有结果范围内进行查询
							if ((nFindType == FindProperty.FindType.FIND_TYPE_AND)
									|| (cmpProp.getFindType() == FindProperty.FindType.FIND_TYPE_AND)) {
								// A condition is restricted only under a global AND or its own
								// AND. The first condition restricts to the base results. A later
								// OR condition uses the saved base IDs when there are any,
								// otherwise the property results so far. A later AND condition
								// uses the property results so far. When the chosen list is empty,
								// no IN clause is written and the condition searches all of XXCSK.
								LongList lstOldID;

								if (n == 0) {
									lstOldID = lstAllID;
								} else if (cmpProp.getFindType() == FindProperty.FindType.FIND_TYPE_OR) {
									if (lstBaseID != null) {
										lstOldID = lstBaseID;
									} else {
										lstOldID = lstPropID;
									}
								} else {
									lstOldID = lstPropID;
								}

								if (lstOldID.size() > 0) {
									sbufSQL.append(" XXH IN(");
									for (int i = 0; i < lstOldID.size(); i++) {
										if (i > 0) {
											sbufSQL.append(',');
										}
										sbufSQL.append(lstOldID.get(i));
									}
									// The IDs are inlined as literals, so the statement grows with
									// the size of the list.
									sbufSQL.append(") AND");
								}
							}

							// The placeholders appended here must match, case by case, the
							// bindings in the second switch below.
							switch (cmpProp.getCompareType()) {
							case COMPARE_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								sbufSQL.append(" CSM=? AND CSZ=?");
								break;
							case COMPARE_LEFT_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								sbufSQL.append(" CSM=? AND CSZ LIKE ?");
								break;
							case COMPARE_RIGHT_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								sbufSQL.append(" CSM=? AND CSZ LIKE ?");
								break;
							case COMPARE_MIDDLE_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								sbufSQL.append(" CSM=? AND CSZ LIKE ?");
								break;
							case COMPARE_GRT:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								sbufSQL.append(" CSM=? AND CSZ > ?");
								break;
							case COMPARE_LES:
								if ((cmpProp.getValue() == null || cmpProp
										.getValue().toString().length() == 0)
										&& (cmpProp.getMaxValue() == null || cmpProp
												.getMaxValue().toString().length() == 0)) {
									continue;
								}
								sbufSQL.append(" CSM=? AND CSZ < ?");
								break;
							case COMPARE_MID:
								if ((cmpProp.getValue() == null || cmpProp
										.getValue().toString().length() == 0)
										&& (cmpProp.getMaxValue() == null || cmpProp
												.getMaxValue().toString().length() == 0)) {
									continue;
								}
								sbufSQL.append(" CSM=?");
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									sbufSQL.append(" AND CSZ > ?");
								}
								if (cmpProp.getMaxValue() != null
										&& cmpProp.getMaxValue().toString().length() > 0) {
									sbufSQL.append(" AND CSZ < ?");
								}
								break;
							case COMPARE_MID_EQU:
								if ((cmpProp.getValue() == null || cmpProp
										.getValue().toString().length() == 0)
										&& (cmpProp.getMaxValue() == null || cmpProp
												.getMaxValue().toString().length() == 0)) {
									continue;
								}
								sbufSQL.append(" CSM=?");
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									sbufSQL.append(" AND CSZ >= ?");
								}
								if (cmpProp.getMaxValue() != null
										&& cmpProp.getMaxValue().toString().length() > 0) {
									sbufSQL.append(" AND CSZ <= ?");
								}
								break;
							case COMPARE_GRT_EQU:
							case COMPARE_LES_EQU:
							case COMPARE_NOT_EQU:
								if (cmpProp.getValue() == null
										|| cmpProp.getValue().toString().length() == 0) {
									continue;
								}
								sbufSQL.append(cmpProp.getCompareType() == FindProperty.CompareType.COMPARE_GRT_EQU ? " CSM=? AND CSZ >= ?"
										: cmpProp.getCompareType() == FindProperty.CompareType.COMPARE_LES_EQU ? " CSM=? AND CSZ <= ?"
										: " CSM=? AND CSZ <> ?");
								break;
							default:
								continue;
							}

							// 如果此次查询为“与”查询，则其结果覆盖前面的值
							if (cmpProp.getFindType() == FindProperty.FindType.FIND_TYPE_AND) {
								// This runs after the IN list was built from lstPropID, so an AND
								// condition narrows the earlier property results and then replaces
								// them. Under global AND with base {1,2,3}: a first AND condition
								// restricted to IN(1,2,3) yields {2,3}, and a second AND condition
								// is restricted to IN(2,3) and may leave, say, {3}.
								lstPropID.empty();
							}

							pstmt = con.prepareStatement(sbufSQL.toString());
							// The property name is always parameter 1, and the values follow as
							// strings, matching the placeholders appended above.
							pstmt.setString(1, cmpProp.getPropertyName());
							switch (cmpProp.getCompareType()) {
							case COMPARE_EQU:
								pstmt.setString(2, cmpProp.getValue().toString());
								break;
							case COMPARE_LEFT_EQU:
								pstmt.setString(2, cmpProp.getValue() + "%");
								break;
							case COMPARE_RIGHT_EQU:
								pstmt.setString(2, "%" + cmpProp.getValue());
								break;
							case COMPARE_MIDDLE_EQU:
								pstmt.setString(2, "%" + cmpProp.getValue() + "%");
								break;
							case COMPARE_GRT:
							case COMPARE_GRT_EQU:
							case COMPARE_LES_EQU:
							case COMPARE_NOT_EQU:
								pstmt.setString(2, cmpProp.getValue().toString());
								break;
							case COMPARE_LES:
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									pstmt.setString(2, cmpProp.getValue().toString());
								} else {
									pstmt.setString(2, cmpProp.getMaxValue().toString());
								}
								break;
							case COMPARE_MID:
							case COMPARE_MID_EQU: {
								// 范围条件的参数依次为下限和上限
								int nParam = 2;
								// nParam advances only when a lower bound was bound, so a range
								// with only a max value binds that value at position 2.
								if (cmpProp.getValue() != null
										&& cmpProp.getValue().toString().length() > 0) {
									pstmt.setString(nParam++, cmpProp.getValue().toString());
								}
								if (cmpProp.getMaxValue() != null
										&& cmpProp.getMaxValue().toString().length() > 0) {
									pstmt.setString(nParam, cmpProp.getMaxValue().toString());
								}
								break;
							}
							default:
								break;
							}
							ResultSet rs = pstmt.executeQuery();
							while (rs.next()) {
								// 属性结果链表查询结果只需要对当前的[属性查询结果列表]里面检测即可
								boolean bAlreadyHave = false;
								long lCurrentID = rs.getLong(1);
								// Linear duplicate check against the property results so far. The
								// scan does not stop at a match, so each row costs the full length
								// of the list.
								for (int i = 0; i < lstPropID.size(); i++) {
									if (lCurrentID == lstPropID.get(i)) {
										bAlreadyHave = true;
									}
								}
								if (!bAlreadyHave) {
									lstPropID.add(lCurrentID);
								}
							}
							pstmt.close();
							// Under global AND, a condition that leaves no IDs ends the search
							// with an empty array and skips the later conditions.
							if (nFindType == FindProperty.FindType.FIND_TYPE_AND
									&& lstPropID.size() <= 0) {
								return new long[0];
							}

							bQuery = true;
						} else {
							continue;
						}
					}

					// 两次整合
					if (nFindType == FindProperty.FindType.FIND_TYPE_AND) {
						// Under AND, the property results, already restricted to the base IDs,
						// become the answer. Otherwise they are merged into the base IDs without
						// duplicates.
						lstAllID = lstPropID;
					} else {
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
			}

			// Reached when no statement ran at all. The search then returns every XXH in XXK, so
			// an empty filter set means all messages.
			if (!bQuery) {
				// 什么都没有，则进行默认获取
				pstmt = con.prepareStatement(LOAD_ALL_XXH);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					lstAllID.add(rs.getLong(1));
				}
				pstmt.close();
			}

		} catch (java.sql.SQLException sqlexception) {
			// Every failure yields null with the error text set; SQL errors are logged together
			// with the last statement built in sbufSQL.
			m_strErrorMessage = "发生意外："
				+ sqlexception.getMessage();
			log.error("查找信息异常" + sbufSQL.toString(), sqlexception);

			return null;
		} catch (Exception e) {
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("查找消息异常", e);

			return null;
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				log.error("查找消息关闭数据异常", e);
			}

			try {
				con.close();
				con = null;
			} catch (Exception e) {
				log.error("查找消息关闭数据库连接异常", e);
			}
		}

		return lstAllID.toLongArray();
	}

	/**
	 * 获取全部消息。
	 */
	public Message[] messages() {
		// Each ID is loaded through getMessage, so an ID that fails to load leaves a null slot
		// instead of shortening the array.
		long[] IDs = messageIDs();
		if (IDs == null) {
			return null;
		}
		Message[] objs = new Message[IDs.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = getMessage(IDs[i]);
		}
		return objs;
	}

	public Message[] messages(String sort, boolean sortdesc) {
		long[] IDs = messageIDs();
		if (IDs == null) {
			return null;
		}
		Message[] objs = new Message[IDs.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = getMessage(IDs[i]);
		}

		// Sorts with MessageComparator, using the given key and direction, only when sort is
		// non-empty; otherwise the order from the ID lookup is kept.
		if (sort != null && sort.length() > 0) {
			java.util.Arrays.sort(objs, new com.lornelor.model.message.MessageComparator(sort,
					sortdesc));
		}
		return objs;
	}

	/**
	 * 根据发送人的用户号获取消息。
	 */
	public Message[] messages(long userID) {
		// Keeps the newest-first order of messageIDs(long). A null from that call, for an invalid
		// ID or an SQL failure, is passed through as null.
		long[] arrayID = messageIDs(userID);
		if (arrayID == null) {
			return null;
		}
		Message[] arrayMsg = new Message[arrayID.length];
		for (int i = 0; i < arrayMsg.length; i++) {
			arrayMsg[i] = getMessage(arrayID[i]);
		}
		return arrayMsg;
	}

	/**
	 * Same loading pattern over the sender/receiver search: null is passed through, and slots for
	 * IDs that fail to load stay null.
	 */
	public Message[] messages(long lSenderID, long lReceiverID) {
		long[] arrayID = messageIDs(lSenderID, lReceiverID);
		if (arrayID == null) {
			return null;
		}
		Message[] arrayMsg = new Message[arrayID.length];
		for (int i = 0; i < arrayMsg.length; i++) {
			arrayMsg[i] = getMessage(arrayID[i]);
		}
		return arrayMsg;
	}

	public Message[] messages(long userID, String sort, boolean sortdesc) {
		long[] IDs = messageIDs(userID);
		if (IDs == null) {
			return null;
		}

		Message[] objs = new Message[IDs.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = getMessage(IDs[i]);
		}
		if (sort != null && sort.length() > 0) {
			java.util.Arrays.sort(objs, new com.lornelor.model.message.MessageComparator(sort,
					sortdesc));
		}
		return objs;
	}

	/**
	 * Runs the combined search, reports the total match count before paging in result[0],
	 * optionally sorts, then cuts out one page. A failed search comes back as an empty array with
	 * a count of 0, not as null.
	 */
	public Message[] messages(long[] userID, long[] receiveID,
			String downUserRelatName, int downLevels, int type, int status,
			long sendTimeFrom, long sendTimeTo, long endTimeFrom,
			long endTimeTo, boolean savedOrNot, boolean sderRead,
			boolean rcverRead, String title,
			FindProperty.CompareType titleFindType, long RefTimes,
			long upMsgID, LinkedList propCondition, int range, int startPage,
			String sort, boolean sortDesc, long[] result,
			FindProperty.FindType findType) {
		long[] IDs = messageIDs(userID, receiveID, downUserRelatName, downLevels,
				type, status, sendTimeFrom, sendTimeTo, endTimeFrom, endTimeTo,
				savedOrNot, sderRead, rcverRead, title, titleFindType, RefTimes,
				upMsgID, propCondition, findType);

		if (IDs == null) {
			if (result != null && result.length > 0) {
				result[0] = 0;
			}
			return new Message[0];
		}

		if (result != null && result.length > 0) {
			result[0] = IDs.length;
		}
		Message[] objs = new Message[IDs.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = getMessage(IDs[i]);
		}

		if (sort != null && sort.length() > 0) {
			java.util.Arrays.sort(objs, new com.lornelor.model.message.MessageComparator(sort,
					sortDesc));
		}

		// Paging applies only when range is positive and smaller than the number of matches;
		// otherwise all matches are returned whatever startPage is. startPage counts from 1. With
		// 25 matches and range 10, page 3 starts at index 20 and returns 5 messages, and page 4
		// starts at 30 and returns an empty array. With 8 matches and range 10, all 8 are
		// returned.
		if (range > 0 && range < objs.length) {
			int i = (startPage - 1) * range;

			if (i >= objs.length) {
				return new Message[0];
			}

			Message[] objResult;
			// The last page gets only the remainder: starting at index 20 of 25 leaves 5, fewer
			// than a range of 10.
			if (range < objs.length - i) {
				objResult = new Message[range];
			} else {
				objResult = new Message[objs.length - i];
			}

			for (int n = 0; n < objResult.length; n++) {
				objResult[n] = objs[(i + n)];
			}
			return objResult;
		}
		return objs;
	}

	/**
	 * Returns the receiver's unread instant messages and, as a side effect, removes read ones from
	 * that receiver's map. values() is taken as an array first, so removing keys during the loop
	 * does not disturb it. An unknown receiver gets an empty array, never null.
	 */
	public Message[] getInstantMessages(long lReceiverUserID) {
		LongHashMap objData = (LongHashMap) m_mapInstantMessage.get(lReceiverUserID);
		if (objData != null) {
			Object[] arrayData = objData.values();
			List lstResult = new ArrayList(arrayData.length);
			for(int n = 0; n < arrayData.length; n++) {
				Message objMsg = (Message)arrayData[n];
				if(objMsg.isReceiverRead()) {
					objData.removeKey(objMsg.getID());
					continue;
				}
				lstResult.add(objMsg);
			}
			return (Message[])lstResult.toArray(new Message[0]);
		}

		return new Message[0];
	}

	/**
	 * Get-or-create: an unseen receiver gets a new inner map, which the later put stores, while a
	 * known receiver's map is simply stored again. A message whose ID is already present replaces
	 * the earlier entry.
	 */
	public void addInstantMessage(Message objMsg) {
		LongHashMap objData = (LongHashMap) m_mapInstantMessage.get(objMsg.getReceiverUserID());
		if(objData == null) {
			objData = new LongHashMap();
		}
		objData.put(objMsg.getID(), objMsg);

		m_mapInstantMessage.put(objMsg.getReceiverUserID(), objData);
	}

	/**
	 * An emptied inner map is left in place; CheckThread removes empty maps on its next sweep.
	 */
	public void removeInstantMessage(Message objMsg) {
		LongHashMap objData = (LongHashMap) m_mapInstantMessage.get(objMsg.getReceiverUserID());
		if(objData != null) {
			objData.removeKey(objMsg.getID());
		}
	}

	/**
	 * 即时信息检查线程，定期移除已读或不存在的即时信息
	 */
	private class CheckThread extends Thread {
		/**
		 * Pause between sweeps, in milliseconds.
		 */
		private long m_lInterval;

		public CheckThread() {
			this(60);
		}

		/**
		 * Interval is given in seconds, so 60 becomes 60000 ms. The thread starts itself from the
		 * constructor, so creating it, as the field initializer does, begins the sweeps at once.
		 */
		public CheckThread(long Interval) {
			m_lInterval = Interval * 1000;
			setThreadInfo();
			start();
		}

		private void setThreadInfo() {
			try {
				setPriority(NORM_PRIORITY);
			} catch (NullPointerException ne) {
			} catch (SecurityException se) {
			}

			// A daemon thread does not keep the JVM from exiting.
			setDaemon(true);
			// getProviderName comes from the superclass, which is already constructed when this
			// field initializer runs; a null name appears as (默认) in the thread name.
			setName("即时信息检查线程" + (getProviderName() == null ? "(默认)" : getProviderName()));
		}

		public void run() {
			try {
				while (!isInterrupted()) {
					// Each pass iterates over key arrays taken at its start. A message is dropped
					// when its slot is empty or isReceiverRead reports true, and a receiver whose
					// map ends up empty is removed.
					long[] arrayUserID = m_mapInstantMessage.keys();
					for(int n = 0; n < arrayUserID.length; n++) {
						LongHashMap objData = (LongHashMap) m_mapInstantMessage.get(arrayUserID[n]);
						if(objData != null) {
							long[] arrayMsgID = objData.keys();
							for(int i = 0; i < arrayMsgID.length; i++) {
								Message objMsg = (Message)objData.get(arrayMsgID[i]);
								if(objMsg == null || objMsg.isReceiverRead()) {
									objData.removeKey(arrayMsgID[i]);
								}
							}
							if(objData.size() <= 0) {
								m_mapInstantMessage.removeKey(arrayUserID[n]);
							}
						}
					}

					// The sleep is inside the try, so an interrupt ends the thread quietly. Any
					// other exception is logged and also leaves the loop, which stops further
					// sweeps for this manager.
					sleep(m_lInterval);
				}
			} catch (InterruptedException inex) {
			} catch (Exception e) {
				log.error("检查即时信息异常。", e);
			}
		}
	}


	public long getID() {
		return -1;
	}

	public String[] getKeys() {
		return null;
	}

	/**
	 * Runs a sample combined search on the manager for the named provider: one user ID, one
	 * receiver ID, three property conditions (two OR, one AND) and a global AND, then logs the
	 * number of results. The -1 arguments leave the matching filters off, and by the rule above
	 * [OR, OR, AND] takes the single-query form.
	 */
	public static void main(String[] args) {
		LinkedList lstCondition = new LinkedList();
		MessageMgr objMgr = ModelFactory.getMessageMgr("coreProvider");
		lstCondition.add(new FindProperty("userid", "20933", null,
				FindProperty.CompareType.COMPARE_EQU, FindProperty.FindType.FIND_TYPE_OR));
		lstCondition.add(new FindProperty("receiverid", "20933", null,
				FindProperty.CompareType.COMPARE_EQU, FindProperty.FindType.FIND_TYPE_OR));
		lstCondition.add(new FindProperty("sxxzy", "247", null,
				FindProperty.CompareType.COMPARE_EQU, FindProperty.FindType.FIND_TYPE_AND));
		long[] arrayUser = new long[1];
		arrayUser[0] = 20933;

		long[] arrayReceiver = new long[1];
		arrayReceiver[0] = 20933;
		Message[] arrayData = objMgr.messages(arrayUser, arrayReceiver, null, -1, -1, -1, -1,
				-1, -1, -1, false, false, false, null,
				FindProperty.CompareType.COMPARE_EQU, -1, -1,lstCondition,
				-1, -1, null, false, null, FindProperty.FindType.FIND_TYPE_AND);
		log.info("结果数" + arrayData.length);
	}

	/**
	 * Boxes the ID into a Long to call the superclass's object-keyed deleteByUser.
	 */
	public boolean deleteByUser(long lUserID) {
		return super.deleteByUser(new Long(lUserID));
	}

	/**
	 * @see com.lornelor.model.database.DbObjectMgr#getFromDB(java.lang.Object)
	 */
	public Message getFromDB(Object objID) {
		return null;
	}

	/**
	 * Returns the given object itself, without wrapping it.
	 */
	public Message getProxy(Message dbObject) {
		return dbObject;
	}

	public Message newObject() {
		return null;
	}

	public Message create(String strName) {
		return null;
	}

	public Message create(String strName, Map mapProp) {
		return null;
	}

	public Message create(String strName, Object objUserID, Map mapProp) {
		return null;
	}

	public Message create(String strName, Object objUserID, Map mapProp, int nStatus) {
		return null;
	}
}
