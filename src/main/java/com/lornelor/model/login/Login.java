/*
 * Tracks signed-in sessions by sid for one provider, decides whether a request carries a live
 * login, and blocks client IPs from which too many distinct users fail or succeed. Every instance
 * keeps its own sid map and its cache of unknown sids, and starts a WriteLoginThread that queues
 * login records, hands the pending list to the subclass's writeLogToDB about once a second and
 * forwards each record to the configured sign-on sync processors. All instances share a static
 * list of recent login attempts: reportLogin, reportLoginFail and reportLoginSuccess append to it.
 * A single static ProcIPInfoThread, started only when a counting window is configured, prunes that
 * list each minute and rebuilds the block list that acceptLogin consults. Subclasses supply the
 * database write and getOtherLoginUser, which is asked about any sid this server does not hold.
 */
package com.lornelor.model.login;

import com.lornelor.model.ModelException;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.IPAddress;
import com.lornelor.util.IPAddressGroup;
import com.lornelor.util.LinkedList;
import com.lornelor.util.LinkedListNode;
import com.lornelor.util.MultipartHttpServletRequest;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 登录验证类。
 * </pre>
 */
public abstract class Login implements java.io.Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * 根据具体的数据库访问，写登录日志
	 * 
	 * @param lstLoginInfo
	 *            待写入的登录信息
	 */
	protected abstract boolean writeLogToDB(List<LoginInfo> lstLoginInfo) throws Exception;

	/**
	 * Called with a sid that is absent from this server's map. isLogin and getLoginInfo(String)
	 * cache a non-null result in m_onlineUsers, and isLogin also caches a null result in
	 * m_invalidSids so that sid is not asked about again.
	 */
	protected abstract LoginInfo getOtherLoginUser(String sid);

	public static final String DEFAULT_LOGININFO_ATTRIBUTE_NAME = "LOGINFO";

	private static Logger log = LoggerFactory.getLogger(Login.class);
	/**
	 * Sid cookies are named with this prefix followed by the sid itself and carry only the value
	 * "1". The prefix length is what gets stripped, so a cookie named "sidXYZ" yields the sid
	 * "XYZ".
	 */
	private static final String COOKIE_NAME_SID = "sid";
	private static final int COOKIE_NAME_SID_PRELEN = COOKIE_NAME_SID.length();

	/**
	 * Created on first use by the server-to-server acceptLogin, with this instance's provider name
	 * and user manager.
	 */
	private LogMgr m_logMgr = null;
	// 无效IP，不能清空
	private static IPAddressGroup g_invalidIPs = new IPAddressGroup(Globals.getProperty("invalidip"));
	// 全局封锁IP，可以被自动清理
	private static IPAddressGroup g_blockIPs = (IPAddressGroup)g_invalidIPs.clone();
	// 同一IP登录失败的用户数达到此值时屏蔽该IP
	private static int g_maxFail = Globals.getPropertyInt("limit.ip.maxfail", 5);
	// 采样时间范围
	private static long g_countFailTime = Globals.getPropertyLong("limit.ip.countfailtime", 0) * 60000L;
	// 同一IP登录成功的用户数达到此值时屏蔽该IP
	private static int g_maxSuccess = Globals.getPropertyInt("limit.ip.maxsuccess", 5);
	// 采样时间范围
	private static long g_countSuccessTime = Globals.getPropertyLong("limit.ip.countsuccesstime", 0) * 60000L;

	/**
	 * Upper bound on the entries the IP thread keeps inside the window before it drops all older
	 * ones; the static block raises any value below 100 to 100.
	 */
	private static long g_ipBuffSize = Globals.getPropertyLong("limit.ip.buffsize", 50000L);

	/**
	 * Shared by every instance and appended at the tail with a node timestamp, so walking back
	 * from last() visits the newest entries first.
	 */
	private static LinkedList<LoginInfo> g_ipInfos = new LinkedList<LoginInfo>();

	/**
	 * Incremented on each append and decremented on each unlink made by the IP thread.
	 */
	private static long g_totalIPInfo = 0;

	/**
	 * Stays null when both counting windows are 0; entries are then still appended to g_ipInfos
	 * but are never pruned or counted.
	 */
	private static ProcIPInfoThread g_procIPInfoThread = null;
	/**
	 * Given in seconds; WriteLoginThread multiplies it by 1000.
	 */
	private static final int WRITE_LOGIN_INTERVAL = 1;
	/**
	 * Daemon thread that, once a minute, ages out old attempts and turns per-IP counts of distinct
	 * users into automatic blocks.
	 */
	private static class ProcIPInfoThread extends Thread implements java.io.Serializable {
		public static final long serialVersionUID = 1L;

		public ProcIPInfoThread() {
			this.setThreadInfo();
			this.start();
		}

		/**
		 * Errors from setting the priority or daemon flag are swallowed so the thread still
		 * starts; as a daemon it does not keep the JVM alive.
		 */
		private void setThreadInfo() {
			// 设置线程优先级
			try {
				this.setPriority(Thread.NORM_PRIORITY);
			} catch (NullPointerException e) {
			} catch (SecurityException e) {
			}
			try {
				// 设置为后台线程
				this.setDaemon(true);
			} catch (Exception e) {
			}
			this.setName("登录IP信息处理线程");
		}

		@Override
		public void run() {
			long lCount;

			// The sleep comes first, so the first pass runs a minute after class initialization.
			// An interrupt during the sleep is caught there, which also clears the flag, so the
			// loop keeps running.
			while (!this.isInterrupted()) {
				try {
					sleep(60000);
				} catch (InterruptedException e) {
				}
				try {
					long currentTime = System.currentTimeMillis();
					// Each map goes from an IP to the distinct user ids seen from it in the
					// matching window. Failures with no user all share the null id and so count as
					// one.
					HashMap<IPAddress, List<Object>> mapIPtoFail = new HashMap<IPAddress, List<Object>>();
					HashMap<IPAddress, List<Object>> mapIPtoSuccess = new HashMap<IPAddress, List<Object>>();

					LinkedListNode<LoginInfo> cur = g_ipInfos.last();
					LinkedListNode<LoginInfo> pre;
					LoginInfo loginInfo;
					// lCount counts only the entries kept in this pass: the removal branch
					// subtracts 1 and the shared increment at the bottom of the loop adds it back.
					lCount = 0;

					// When the list is empty at the start of a pass, the block reset below is
					// skipped as well, so existing blocks stay in place.
					if (cur != null) {
						long p;

						while (!g_ipInfos.isInvalidNode(cur)) {
							// Entries are pruned by the longer of the two windows, both converted
							// from configured minutes to milliseconds. A fail window of 10 (600000
							// ms) and a success window of 5 (300000 ms) give p = 600000, so every
							// entry that either count still needs survives.
							p = (g_countFailTime > 0 && g_countFailTime > g_countSuccessTime)
								? g_countFailTime : g_countSuccessTime;
							// 剔除时间范围外的数据
							if (currentTime - cur.getTimeStamp() > p) {
								// cur is set to pre.next() so that the shared cur.previous() step
								// at the end of the loop continues from the entry before the
								// removed one.
								pre = cur.previous();
								g_ipInfos.unlink(cur);
								cur = pre.next();
								g_totalIPInfo--;
								lCount--;
							} else {
								// A login time below 0 (reportLoginFail) counts as a failure and any
								// other as a success. Each IP maps to its distinct user ids inside the
								// matching window.
								loginInfo = cur.getObject();
								// 统计失败IP
								if (g_countFailTime > 0
									&& currentTime - cur.getTimeStamp() < g_countFailTime
									&& loginInfo.getLoginTime() < 0) {
									List<Object> failUserIds = mapIPtoFail.get(loginInfo.getLoginIpAddress());

									if (failUserIds == null) {
										failUserIds = new ArrayList<Object>();
										failUserIds.add(loginInfo.getUserId());
										mapIPtoFail.put(loginInfo.getLoginIpAddress(), failUserIds);
									} else if (!failUserIds.contains(loginInfo.getUserId())) {
										failUserIds.add(loginInfo.getUserId());
									}
								}
								// 统计成功IP
								if (g_countSuccessTime > 0
									&& currentTime - cur.getTimeStamp() < g_countSuccessTime
									&& loginInfo.getLoginTime() >= 0) {
									List<Object> successUserIds = mapIPtoSuccess.get(loginInfo.getLoginIpAddress());

									if (successUserIds == null) {
										successUserIds = new ArrayList<Object>();
										successUserIds.add(loginInfo.getUserId());
										mapIPtoSuccess.put(loginInfo.getLoginIpAddress(), successUserIds);
									} else if (!successUserIds.contains(loginInfo.getUserId())) {
										successUserIds.add(loginInfo.getUserId());
									}
								}
								// Once more than g_ipBuffSize kept entries have been visited, this
								// entry and every older one are unlinked and the scan stops; the
								// counts gathered so far are still applied below. With the minimum
								// size of 100, the 102nd kept entry counting from the newest
								// triggers the purge.
								if (lCount > g_ipBuffSize) {
									while (!g_ipInfos.isInvalidNode(cur)) {
										pre = cur.previous();
										g_ipInfos.unlink(cur);
										cur = pre.next();
										g_totalIPInfo--;
										// lCount now also grows with each purged entry, so the
										// logged figure is the kept entries plus the purged ones.
										lCount++;
										cur = cur.previous();
									}
									log.error("缓存大小设置为" + g_ipBuffSize + "数据已达到" + lCount + "自动强行清除，可能会造成统计不准确。");
									break;
								}
							}
							cur = cur.previous();
							lCount++;
						}

						IPAddressGroup objOldBlockIP;

						// Automatic blocks are not carried over between passes. When g_blockIPs
						// differs in size from g_invalidIPs, it is rebuilt from g_invalidIPs, and
						// IPs still over a threshold are added back below. An IP therefore drops
						// out once its counts fall back within the limits. The old set is kept
						// only to decide which blocks are new enough to log.
						if (g_blockIPs.size() != g_invalidIPs.size()) {
							objOldBlockIP = (IPAddressGroup)g_blockIPs.clone();
							g_blockIPs.clear();
							g_blockIPs.put(g_invalidIPs);
						} else {
							objOldBlockIP = null;
						}

						IPAddress[] ips = mapIPtoFail.keySet().toArray(new IPAddress[0]);
						List<Object> failUserIds;

						for (int n = 0; n < ips.length; n++) {
							failUserIds = mapIPtoFail.get(ips[n]);
							// An IP is blocked when at least g_maxFail distinct user ids failed
							// from it inside the window, unless it matches the trust group or is
							// already blocked. With g_maxFail 5, five different accounts failing
							// from one IP block it, while one account failing twenty times does
							// not.
							if (failUserIds != null
								&& failUserIds.size() >= g_maxFail
								&& !g_trustIPs.isMatch(ips[n])
								&& !g_blockIPs.isMatch(ips[n])) {

								// An info line is written only when a reset happened in this pass
								// and the IP was not blocked before it.
								if (objOldBlockIP != null && !objOldBlockIP.isMatch(ips[n])) {
									log.info("自动屏蔽指定时间内过多尝试登录用户失败的IP：" + ips[n].getHostAddress());
								}
								g_blockIPs.put(ips[n]);
							}
						}
						// The same rule is applied to successes with g_maxSuccess. Both loops add
						// to one g_blockIPs, so an IP already blocked for failures is skipped
						// here.
						ips = mapIPtoSuccess.keySet().toArray(new IPAddress[0]);
						List<Object> successUserIds;

						for (int n = 0; n < ips.length; n++) {
							successUserIds = mapIPtoSuccess.get(ips[n]);
							if (successUserIds != null
								&& successUserIds.size() >= g_maxSuccess
								&& !g_trustIPs.isMatch(ips[n])
								&& !g_blockIPs.isMatch(ips[n])) {

								if (objOldBlockIP != null && !objOldBlockIP.isMatch(ips[n])) {
									log.info("自动屏蔽指定时间内过多成功登录用户的IP：" + ips[n].getHostAddress());
								}
								g_blockIPs.put(ips[n]);
							}
						}
					}
				} catch (Exception e) {
					// An exception ends only the current pass; the loop goes on to the next sleep.
					log.error("处理IP信息异常。", e);
				}
			}
		}
	}

	/**
	 * An inner (non-static) class, so it can read the outer m_providerName to filter processors
	 * and to name itself; every Login constructor creates one.
	 */
	private class WriteLoginThread extends Thread implements java.io.Serializable {
		public static final long serialVersionUID = 1L;

		private long m_interval;
		private boolean m_isRunning = true;
		/**
		 * Pending login records, added by updateData under a lock on this list and passed whole to
		 * the outer writeLogToDB.
		 */
		private List<LoginInfo> m_datas = new java.util.LinkedList<LoginInfo>();
		/**
		 * Sign-on sync processors loaded from configuration; each one receives every record queued
		 * through updateData.
		 */
		private List<SyncSignOn> m_processors = new ArrayList<SyncSignOn>();
		private Login m_caller;

		public WriteLoginThread(Login caller, long lInterval) {
			int n;
			int i;
			int j;
			int urlIndex;
			String url;
			String className;
			String providerName;

			m_caller = caller;
			// 1 second becomes 1000 ms.
			m_interval = lInterval * 1000;

			n = 1;
			// Processors are numbered from 1 and read until a className key is missing or blank,
			// so a gap in the numbering ends the list: with processor1 and processor3 configured,
			// processor3 is never read.
			while ((className = Globals.getProperty("singleSignOn.processor" + n + ".className")) != null) {
				className = className.trim();
				if (className.length() == 0) {
					break;
				}
				StringList providerNames = new StringList();

				i = 1;
				// Optional providerName1, providerName2 and so on restrict a processor to those
				// providers; they are read the same way, until a missing or blank key.
				while ((providerName = Globals.getProperty("singleSignOn.processor" + n + ".providerName" + i)) != null) {
					providerName = providerName.trim();
					if (providerName.length() == 0) {
						break;
					}
					providerNames.add(providerName);
					i++;
				}
				// A processor that lists provider names is skipped unless this Login's provider is
				// among them. A processor without names, or a Login without a provider name, takes
				// the processor in every case.
				if (m_providerName != null && providerNames.size() > 0) {
					for (j = 0; j < providerNames.size(); j++) {
						if (m_providerName.equals(providerNames.get(j))) {
							break;
						}
					}
					if (j >= providerNames.size()) {
						n++;
						continue;
					}
				}
				// url1, url2 and so on are collected the same way and handed to the processor
				// through setURL.
				StringList urls = new StringList();

				urlIndex = 1;
				while ((url = Globals.getProperty("singleSignOn.processor"
					+ n + ".url" + urlIndex)) != null) {
					url = url.trim();
					if (url.length() == 0) {
						break;
					}
					urls.add(url);
					urlIndex++;
				}
				try {
					// The class needs a public no-argument constructor. If loading or building it
					// fails, the error is logged, that processor is left out and the remaining
					// ones still load.
					Class<?> cls = Class.forName(className);
					SyncSignOn processor = (SyncSignOn)cls.newInstance();

					processor.setURL(urls);
					m_processors.add(processor);
				} catch (Exception e) {
					log.error("加载单点登录同步处理器时异常："
						+ e.getMessage(), e);
				}
				n++;
			}
			// setThreadInfo reads the outer m_providerName for the thread name, which the Login
			// constructors set before they create this thread.
			this.setThreadInfo();
			this.start();
		}

		/**
		 * Stops the loop, interrupts the thread and writes any records still pending when the
		 * thread object is collected.
		 */
		@Override
		protected void finalize() throws Throwable {
			m_isRunning = false;
			this.interrupt();
			if (m_datas != null && m_datas.size() > 0) {
				this.writeLogToDB();
			}
			super.finalize();
		}

		/**
		 * Queues the record for the next write pass and forwards it to the sync processors right
		 * away, on the caller's thread. Returns true whenever the queue exists.
		 */
		public boolean updateData(LoginInfo objLoginInfo) {
			if (m_datas != null) {
				synchronized (m_datas) {
					m_datas.add(objLoginInfo);
				}
				processSync(objLoginInfo);
				return true;
			} else {
				return false;
			}
		}

		public int getDataSize() {
			return m_datas.size();
		}

		private void setThreadInfo() {
			// 设置线程优先级
			try {
				this.setPriority(Thread.NORM_PRIORITY);
			} catch (NullPointerException e) {
			} catch (SecurityException e) {
			}
			try {
				// 设置为后台线程
				this.setDaemon(true);
			} catch (Exception e) {
			}

			this.setName("登录线程" + (m_providerName == null ? "defaultProvider" : m_providerName));
		}

		@Override
		public void run() {
			// A SQLException that reaches here ends the thread, after which queued records are no
			// longer written. Any other exception is logged and the write is tried again after the
			// interval.
			while (m_isRunning && !this.isInterrupted()) {
				try {
					writeLogToDB();
				} catch (SQLException e) {
					log.info("数据库写入异常，退出登录日志写入线程，将不会记录登录信息。");
					return;
				} catch (Exception e) {
					log.error("写入登录信息时异常。", e);
				}
				try {
					sleep(m_interval);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * An empty queue returns true without calling the subclass. Nothing in this class removes
		 * entries from m_datas, so any emptying after a write happens in writeLogToDB.
		 */
		private boolean writeLogToDB() throws SQLException {
			if (m_datas != null) {
				if (m_datas.size() <= 0) {
					return true;
				}
				try {
					if (m_caller.writeLogToDB(m_datas)) {
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					// Exceptions are reduced to a boolean. A message that contains E11000 is
					// reported as success, the same as a normal write; any other exception is
					// logged and gives false.
					String msg = e.getMessage();
					if (msg != null && msg.indexOf("E11000") >= 0) {
						// duplicate key error
						return true;
					}
					log.error("保存登录信息到数据库异常：{}", msg);
					return false;
				}
			}
			return false;
		}

		/**
		 * Each processor gets the provider name, login name, sid and login IP. A processor that
		 * throws is logged with its 1-based position, and the others still run.
		 */
		private boolean processSync(LoginInfo loginInfo) {
			if (loginInfo != null) {
				SyncSignOn processor;
				for (int n = 0; n < m_processors.size(); n++) {
					processor = m_processors.get(n);
					try {
						processor.sync(m_providerName, loginInfo.getLoginName(),
							loginInfo.getSid(), loginInfo.getLoginIpAddress());
					} catch (Exception e) {
						log.error("处理第" + (n + 1) + "个服务器同步时异常："
							+ e.getMessage(), e);
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 返回当前禁止IP的副本
	 * 
	 * @return 禁止IP组
	 */
	public static final IPAddressGroup getBlockIP() {
		// Returns a clone, so callers can inspect the set without changing the live block list.
		return (IPAddressGroup)g_blockIPs.clone();
	}

	/**
	 * 判断指定IP是否在禁止范围之内
	 * 
	 * @param ip
	 *            指定IP
	 */
	public static final boolean isBlockIP(String ip) {
		return g_blockIPs.isMatch(ip);
	}

	public static final boolean isBlockIP(IPAddress ipAddress) {
		return g_blockIPs.isMatch(ipAddress);
	}

	/**
	 * 清除指定禁止IP
	 * 
	 * @param ip
	 *            要清除的IP地址
	 */
	public static final IPAddress removeBlockIP(String ip) {
		return removeBlockIP(IPAddress.get(ip));
	}

	/**
	 * 清除指定禁止IP
	 * 
	 * @param ipAddress
	 *            要清除的IP地址
	 */
	public static final IPAddress removeBlockIP(IPAddress ipAddress) {
		if (ipAddress != null) {
			// The configuration is read again here so that IPs listed under invalidip can never be
			// unblocked at run time. Only IPs added through addBlockIP or by the IP thread can be
			// removed. Returns the result of g_blockIPs.remove, or null when the removal is
			// refused.
			IPAddressGroup invalidIPs = new IPAddressGroup(
				Globals.getProperty("invalidip"));

			if (invalidIPs.isMatch(ipAddress)) {
				return null;
			}
			// Removing the IP from g_invalidIPs as well keeps the IP thread's next reset from
			// restoring a manual block.
			g_invalidIPs.remove(ipAddress);
			return g_blockIPs.remove(ipAddress);
		} else {
			return null;
		}
	}

	/**
	 * 增加一个指定IP为禁止IP
	 * 
	 * @param ip
	 *            要禁止的IP地址
	 */
	public static final void addBlockIP(String ip) {
		addBlockIP(IPAddress.get(ip));
	}

	/**
	 * 增加一个指定IP为禁止IP
	 * 
	 * @param ipAddress
	 *            要禁止的IP地址
	 */
	public static final void addBlockIP(IPAddress ipAddress) {
		// Adding to g_invalidIPs as well as g_blockIPs lets the block survive the IP thread's
		// reset, which rebuilds g_blockIPs from g_invalidIPs. An IP that g_invalidIPs already
		// matches is left as it is.
		if (ipAddress != null && !g_invalidIPs.isMatch(ipAddress)) {
			g_invalidIPs.put(ipAddress);
			g_blockIPs.put(ipAddress);
		}
	}

	static {
		if (g_ipBuffSize < 100) {
			g_ipBuffSize = 100;
		}
		// The IP thread is started only when at least one counting window is above 0.
		if ((g_countFailTime > 0) || (g_countSuccessTime > 0)) {
			g_procIPInfoThread = new ProcIPInfoThread();
		}
		if (g_procIPInfoThread == null && log.isTraceEnabled()) {
			log.trace("不需要启动IP处理线程");
		}
	}

	private String m_providerName = null;

	/**
	 * SimpleDateFormat is not thread-safe, so every use below locks on this shared instance.
	 */
	static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
		"yyyy年 MMMM dd a h:m:s", Globals.getLocale());
	protected String m_errorMessage = null;

	/**
	 * Live sessions keyed by sid. Hashtable synchronizes each call and rejects null keys.
	 */
	private Map<String, LoginInfo> m_onlineUsers = new Hashtable<String, LoginInfo>();
	/**
	 * Sids that are known to be absent both here and from getOtherLoginUser; only the presence of
	 * a key matters. acceptLogin removes a sid from this map when that sid logs in.
	 */
	private Map<String, String> m_invalidSids = new Hashtable<String, String>();
	/**
	 * 0 means not yet resolved; getDefaultTimeOut fills it in from the configuration.
	 */
	private long m_defaultTimeOut = 0;
	private long m_lastCheckTime = System.currentTimeMillis();
	private long m_checkTime = 300000;
	/**
	 * Passed as the first argument of every LoginInfo that this class creates.
	 */
	private String m_serverIdentify;
	/**
	 * Created at the end of each constructor, once the provider name is set, so every Login
	 * instance starts its own writer thread.
	 */
	private WriteLoginThread m_updateThread;
	private boolean m_isAutoSaveLog = true;
	UserMgr m_userMgr;

	/**
	 * The configured trust list plus the loopback addresses. It exempts IPs from automatic
	 * blocking and decides whether a request IP that differs from the login IP is accepted.
	 */
	private static IPAddressGroup g_trustIPs = loadTrustIP("trustip");
	/**
	 * Static, but filled lazily by the first server-to-server acceptLogin on any instance, so all
	 * instances share one list.
	 */
	private static IPAddressGroup m_signOnServerIPs = null;
	// 不同步到各服务器登录状态的登录名
	private StringList m_signOnExcludeLoginNames = null;

	/**
	 * 默认构造函数
	 */
	public Login() {
		m_providerName = null;
		// A missing server name, or one that contains %u% or %U%, is completed with a random
		// number from 0 to 10000. With "web%u%" and Math.random() returning 0.12345, round(1234.5)
		// gives 1235 and the identity becomes "web1235"; with no name at all, the identity is just
		// "1235".
		m_serverIdentify = Globals.getProperty("server.servername");
		if (m_serverIdentify == null
			|| m_serverIdentify.indexOf("%u%") >= 0
			|| m_serverIdentify.indexOf("%U%") >= 0) {
			double random = Math.random();
			String key = String.valueOf(Math.round(random * 10000.0));

			if (m_serverIdentify != null) {
				m_serverIdentify = m_serverIdentify.replaceAll("%u%", key);
				m_serverIdentify = m_serverIdentify.replaceAll("%U%", key);
			} else {
				log.debug("请配置b2c参数 server.servername !");
				m_serverIdentify = key;
			}
		}
		m_userMgr = ModelFactory.getUserMgr(m_providerName);
		loadSignOnExcludeLoginName();
		// Created last, because the writer's constructor reads m_providerName and starts its
		// thread immediately.
		m_updateThread = new WriteLoginThread(this, WRITE_LOGIN_INTERVAL);
	}

	/**
	 * 根据指定的ProviderName创建实例
	 * 
	 * @param strProviderName
	 *            provider名称
	 */
	public Login(String strProviderName) {
		m_providerName = strProviderName;
		m_serverIdentify = Globals.getProperty("server.servername");
		if (m_serverIdentify == null
			|| m_serverIdentify.indexOf("%u%") >= 0
			|| m_serverIdentify.indexOf("%U%") >= 0) {
			double random = Math.random();
			String key = String.valueOf(Math.round(random * 10000.0));

			if (m_serverIdentify != null) {
				m_serverIdentify = m_serverIdentify.replaceAll("%u%", key);
				m_serverIdentify = m_serverIdentify.replaceAll("%U%", key);
			} else {
				log.debug("请配置b2c参数 server.servername !");
				m_serverIdentify = key;
			}
		}
		m_userMgr = ModelFactory.getUserMgr(m_providerName);
		loadSignOnExcludeLoginName();
		m_updateThread = new WriteLoginThread(this, WRITE_LOGIN_INTERVAL);
	}

	/**
	 * 根据指定的ProviderName创建实例
	 * 
	 * @param providerName
	 *            provider名称
	 */
	public Login(String providerName, UserMgr userMgr) {
		m_providerName = providerName;
		// Unlike in the other constructors, an empty name also counts as missing, and a name that
		// needs substitution is trimmed first.
		m_serverIdentify = Globals.getProperty("server.servername");
		if (m_serverIdentify == null
			|| m_serverIdentify.length() == 0
			|| m_serverIdentify.indexOf("%u%") >= 0
			|| m_serverIdentify.indexOf("%U%") >= 0) {
			double random = Math.random();
			String key = String.valueOf(Math.round(random * 10000.0));

			if (m_serverIdentify != null
				&& (m_serverIdentify = m_serverIdentify.trim()).length() > 0) {
				m_serverIdentify = m_serverIdentify.replaceAll("%u%", key);
				m_serverIdentify = m_serverIdentify.replaceAll("%U%", key);
			} else {
				log.debug("请配置b2c参数 server.servername !");
				m_serverIdentify = key;
			}
		}
		log.info("服务器的" + providerName + "登录标识：" + m_serverIdentify);
		// A supplied user manager takes precedence over the factory one. When no provider name was
		// given, the user manager's provider name is adopted, before the writer thread is created,
		// so the thread filters processors and names itself by it.
		if (userMgr != null) {
			m_userMgr = userMgr;
		} else {
			m_userMgr = ModelFactory.getUserMgr(m_providerName);
		}
		// 当前用户管理器确定的ProviderName优先
		if (m_providerName == null || m_providerName.length() == 0) {
			m_providerName = m_userMgr.getProviderName();
		}
		loadSignOnExcludeLoginName();
		m_updateThread = new WriteLoginThread(this, WRITE_LOGIN_INTERVAL);
	}

	/**
	 * 返回错误信息。
	 * 
	 * @return 错误信息
	 */
	public String getErrorMessage() {
		if (m_errorMessage == null) {
			return "";
		} else {
			return m_errorMessage;
		}
	}

	/**
	 * 返回本登录管理器所属的provider，用于选择user管理器。
	 * 
	 * @return provider名称
	 */
	public final String getProviderName() {
		return m_providerName;
	}

	/**
	 * 返回当前服务器区分标识，如ip地址。
	 * 
	 * @return 服务器区分标识
	 */
	public final String getServerIdentify() {
		return m_serverIdentify;
	}

	/**
	 * 返回默认超时时间。如果b2c_config中配置“singleSignOn.defaultTimeout”则使用，
	 * 默认40分钟。
	 */
	public long getDefaultTimeOut() {
		// The configuration is read lazily, and only a valid value of at least 30000 ms is cached.
		// A missing, unparsable or smaller value returns 40 minutes (2400000 ms) without caching,
		// so the property is read and the warning logged again on every call. A configured 600000
		// caches ten minutes.
		if (m_defaultTimeOut <= 0) {
			String timeOut = Globals.getProperty("singleSignOn.defaultTimeout");
			try {
				if (timeOut != null && timeOut.length() > 0) {
					m_defaultTimeOut = Long.parseLong(timeOut);
					log.info("单点登录默认超时时间：" + m_defaultTimeOut);
				}
			} catch (NumberFormatException e) {
				log.warn("b2c_config.xml 中 singleSignOn.defaultTimeout 的时间设置错误。");
				return 40 * 60 * 1000;
			}
			if (m_defaultTimeOut < 30000) {
				log.warn("b2c_config.xml 中 singleSignOn.defaultTimeout 的时间设置不能小于30000。");
				m_defaultTimeOut = 0;
				return 40 * 60 * 1000;
			}
		}
		return m_defaultTimeOut;
	}

	/**
	 * 设定默认超时时间。
	 * 
	 * @param newDefaultTimeOut
	 *            新的默认超时时间。
	 */
	public boolean setDefaultTimeOut(long newDefaultTimeOut) {
		// Uses the same 30-second floor as the configured value. A rejected value leaves the
		// current timeout in place and sets the error message.
		if (newDefaultTimeOut < 30 * 1000) {
			m_errorMessage = "默认超时时长不能小于30秒";
			return false;
		} else {
			m_defaultTimeOut = newDefaultTimeOut;
			return true;
		}
	}

	/**
	 * 返回最后一次运行超时登录检查的时间。
	 */
	public long getLastCheckTime() {
		return m_lastCheckTime;
	}

	/**
	 * 返回超时登录检查的周期。
	 */
	public long getCheckTime() {
		return m_checkTime;
	}

	/**
	 * 设定超时登录检查的周期。
	 * 
	 * @param newCheckTime
	 *            超时登录检查的周期。单位毫秒。不能小于1分钟。最少为1分钟。
	 * @return true设定成功，false设定失败，失败的原因看getErrorMessage()
	 */
	public boolean setCheckTime(long newCheckTime) {
		if (newCheckTime < 60000) {
			m_errorMessage = "检查超时的周期不能小于60秒";
			return false;
		} else {
			m_checkTime = newCheckTime;
			return true;
		}
	}

	/**
	 * 设定是否需要自动向登录日志表中写入相关日志。默认是自动保存日志。
	 * 
	 * @param isSave
	 *            是否自动保存日志
	 */
	public void setAutoSaveLog(boolean isSave) {
		m_isAutoSaveLog = isSave;
	}

	/**
	 * 查询是否自动保存日志
	 * 
	 * @return 是否自动保存日志
	 */
	public boolean getAutoSaveLog() {
		return m_isAutoSaveLog;
	}

	/**
	 * 清理登录信息，超出登录次数的 在这里可以扩展保存累计登录次数、时间等时间。
	 * 
	 * @param objUserID
	 *            清理的对象id
	 */
	private void checkLimit(int nLimitNumber, Object objUserID,
		List<LoginInfo> lstReturnLogOutInfo) {
		// Oldest sessions are logged out until the new login fits. Example: limit 3 with 4
		// sessions open removes 4 - 3 + 1 = 2, leaving 2 plus the new one. Removed entries are
		// marked as removed and are not chosen again.
		if (nLimitNumber > 0) {
			long[] arrayLoginTime;
			long lEarly;
			int nRemoveCount;
			int nRemoveIndex;
			// getLoginTime returns -1 for a sid that has left the map since findSid ran, which
			// makes that sid the first one chosen.
			String[] arraySID = findSid(objUserID);

			// Nothing is removed while there are fewer than nLimitNumber sessions, and a limit of
			// 0 or less turns the check off.
			if (arraySID != null && arraySID.length >= nLimitNumber) {
				arrayLoginTime = new long[arraySID.length];
				boolean[] removed = new boolean[arraySID.length];
				nRemoveCount = arraySID.length - nLimitNumber + 1;
				for (int n = 0; n < arraySID.length; n++) {
					arrayLoginTime[n] = getLoginTime(arraySID[n]);
				}
				for (; nRemoveCount > 0; nRemoveCount--) {
					lEarly = 0;
					nRemoveIndex = -1;
					for (int n = 0; n < arrayLoginTime.length; n++) {
						// Each round scans for the earliest login time not yet marked. On a tie
						// the lower index wins, because the comparison is strict.
						if (!removed[n] && ((nRemoveIndex < 0) || (arrayLoginTime[n] < lEarly))) {
							lEarly = arrayLoginTime[n];
							nRemoveIndex = n;
						}
					}
					if (nRemoveIndex >= 0) {
						removed[nRemoveIndex] = true;
					}
				}

				LoginInfo objRemoveLoginInfo;

				// The records are collected before logout, because logout takes the sid out of
				// m_onlineUsers.
				for (int n = 0; n < arraySID.length; n++) {
					if (removed[n]) {
						if (lstReturnLogOutInfo != null) {
							objRemoveLoginInfo = m_onlineUsers.get(arraySID[n]);
							if (objRemoveLoginInfo != null) {
								lstReturnLogOutInfo.add(objRemoveLoginInfo);
							}
						}
						logout(arraySID[n]);
					}
				}
			}
		}
	}

	/**
	 * 释放对象id为ObjectID的用户，如果request不为空，则更新cookie。
	 * 
	 * 正常释放时返回true，否则无权限未登录等原因无需释放均返回false。
	 */
	public boolean logout(HttpServletRequest request, HttpServletResponse response, LoginInfo loginInfo) {
		User user;

		if (loginInfo != null) {
			user = loginInfo.getUser();
			if (user != null) {
				// The sid cookie is cleared only when user.logout() succeeds. response must be
				// non-null whenever request is, since it receives the expiring cookie. This method
				// does not touch m_onlineUsers.
				if (user.logout()) {
					if (request != null) {
						String sid = loginInfo.getSid();
						Cookie[] cookies = request.getCookies();
						if (cookies != null) {
							for (Cookie cookie : cookies) {
								// Matches the cookie name that getLoginInfo writes, the prefix
								// plus the sid. A null value, path / and max age 0 tell the
								// browser to delete the cookie.
								if (cookie.getName().equals(String.format("%s%s", COOKIE_NAME_SID, sid))) {
									cookie.setValue(null);
									cookie.setPath("/");
									cookie.setMaxAge(0);
									response.addCookie(cookie);
								}
							}
						}
					}
					return true;
				}
				m_errorMessage = user.getErrorMessage();
				log.info("用户：{} 退出失败：{}", user, m_errorMessage);
			} else {
				m_errorMessage = "未登录。";
			}
		} else {
			m_errorMessage = "登录信息为空。";
		}
		return false;
	}

	/**
	 * 通过sid注销一个指定的登录信息。只操作服务器本机的登录信息。
	 * 
	 * @param sid
	 *            登录号
	 * @return true 注销成功，false 注销失败，原因可以使用getErrorMessage()函数得到
	 */
	public boolean logout(String sid) {
		LoginInfo loginInfo;

		// The null check must come first, because Hashtable.get throws NullPointerException on a
		// null key.
		if (sid != null && (loginInfo = m_onlineUsers.get(sid)) != null) {
			m_onlineUsers.remove(sid);
			log.debug("登录退出：" + sid);
			// 释放后立刻保存

			loginInfo.setActionType(1);
			// Action type 1 is the same value that logoutall sets; the writer saves the record on
			// its next pass.
			m_updateThread.updateData(loginInfo);
			return true;
		}
		m_errorMessage = "没有登录信息" + sid;
		return false;
	}

	/**
	 * 注销id为userId用户的所有连接。只操作服务器本机的登录信息。
	 * 
	 * @param userId
	 *            用户id
	 * @return true 注销成功，false 注销失败，原因可以使用getErrorMessage()函数得到
	 */
	public boolean logoutall(Object userId) {
		// Compares with Objects.equals, so passing null matches every session whose user id is
		// null. Always returns true, even when no session matched.
		Collection<LoginInfo> loginInfos = m_onlineUsers.values();
		if (loginInfos != null) {
			LoginInfo objLoginInfo;

			// 遍历副本，避免遍历时删除引起异常
			for (Iterator<LoginInfo> loginInfoIter = new ArrayList<LoginInfo>(loginInfos).iterator(); loginInfoIter.hasNext();) {
				objLoginInfo = loginInfoIter.next();
				if (java.util.Objects.equals(objLoginInfo.getUserId(), userId)) {
					m_onlineUsers.remove(objLoginInfo.getSid());
					objLoginInfo.setActionType(1);
					m_updateThread.updateData(objLoginInfo);
					log.debug("用户的所有连接退出：" + objLoginInfo.getSid());
				}
			}
		}
		return true;
	}

	/**
	 * 登录失败登记，主要用于判断处理ip的限制接入等
	 * 
	 * @param user
	 *            登录失败用户，可能为null
	 * @param ip
	 *            登录者使用的ip
	 */
	public final void reportLoginFail(User user, String ip) {
		// A null user is allowed; the user id and login name are then null, and all such failures
		// from one IP count as a single user in the IP thread.
		LoginInfo loginInfo = new LoginInfo(m_serverIdentify, LoginInfo.generateSid(ip),
			user != null ? user.getObjectId() : null,
			user != null && user.getLoginName().length > 0 ? user.getLoginName()[0] : null,
			m_userMgr,
			ip,
			null,
			-1L,
			0L,
			0L, -1);

		loginInfo.setUser(user);

		// The node, not the LoginInfo, carries the time that the IP thread ages entries by and
		// compares with its windows. A null node leaves the counter unchanged.
		LinkedListNode<LoginInfo> objNode = g_ipInfos.addLast(loginInfo);

		if (objNode != null) {
			objNode.setTimeStamp(System.currentTimeMillis());
			g_totalIPInfo++;
		}
	}

	/**
	 * 登录的通用登记，主要用于判断在线用户总数等
	 * 
	 * @param loginInfo
	 *            登录信息
	 */
	public final void reportLogin(LoginInfo loginInfo) {
		if (loginInfo != null) {
			// The caller's record is appended as it is, so whether the IP thread counts it as a
			// failure or a success depends on its login time.
			LinkedListNode<LoginInfo> node = g_ipInfos.addLast(loginInfo);

			if (node != null) {
				node.setTimeStamp(System.currentTimeMillis());
				g_totalIPInfo++;
			}
		}
	}

	/**
	 * 登录成功登记，用于判断处理ip的限制接入等
	 * 
	 * @param user
	 *            登录用户
	 * @param ip
	 *            登录者使用的ip
	 */
	public final void reportLoginSuccess(User user, String ip) {
		// Built like the record in reportLoginFail, except that it has no login name and passes 0L
		// instead of -1L as the first time argument.
		LoginInfo loginInfo = new LoginInfo(m_serverIdentify,
			LoginInfo.generateSid(ip),
			user != null ? user.getObjectId() : null,
			(String)null,
			m_userMgr,
			ip,
			null,

			0L, 0L, 0L, -1);

		loginInfo.setUser(user);

		LinkedListNode<LoginInfo> node = g_ipInfos.addLast(loginInfo);

		if (node != null) {
			node.setTimeStamp(System.currentTimeMillis());
			g_totalIPInfo++;
		}
	}

	/**
	 * 返回所有当前登录用户的sid。
	 * 
	 * @return sid列表
	 */
	public String[] findSid() {
		return m_onlineUsers.keySet().toArray(new String[0]);
	}

	/**
	 * 根据用户ID查询当前有效的登录号sid。
	 * 
	 * @param objUserID
	 *            用户ID
	 * @return sid列表
	 */
	public String[] findSid(Object objUserID) {
		String[] arraySID = null;
		String[] arrayResult = null;

		// The scratch array is sized to all sessions and then copied down to the matched count.
		// With 5 sessions, 2 of them for this user, the result has 2 elements; with no match it is
		// an empty array, not null.
		arraySID = new String[m_onlineUsers.size()];

		Collection<LoginInfo> lstLoginInfo = m_onlineUsers.values();
		int j;

		if (lstLoginInfo != null) {
			LoginInfo objLoginInfo;
			j = 0;
			for (Iterator<LoginInfo> loginInfoIter = lstLoginInfo.iterator(); loginInfoIter.hasNext();) {
				objLoginInfo = loginInfoIter.next();
				if (objLoginInfo != null && java.util.Objects.equals(objLoginInfo.getUserId(), objUserID)) {
					arraySID[j] = objLoginInfo.getSid();
					j++;
				}
			}
		} else {
			m_errorMessage = "取值为空。";
			j = 0;
		}
		arrayResult = new String[j];
		for (int i = 0; i < j; i++) {
			arrayResult[i] = arraySID[i];
		}
		return arrayResult;
	}

	/**
	 * 返回当前在线用户数
	 * 
	 * @return 在线用户数
	 */
	public long getTotalOnline() {
		return m_onlineUsers.size();
	}

	/**
	 * 获取总处理IP信息数
	 * 
	 * @return 总处理IP信息数
	 */
	protected static long getTotalIPInfo() {
		return g_totalIPInfo;
	}

	/**
	 * 确认使用真实的user登录。由校验accept方法调用。
	 * 
	 * @param user
	 *            登录用户。
	 * @return 登录确认结果：true-确认成功；false-确认失败。
	 */
	public boolean acceptLogin(User user, String loginName, LoginInfo loginInfo, int limit, List<LoginInfo> retLogoutInfo) {
		if (user != null) {
			// The limit check runs before the new sid is stored, so the new session neither counts
			// toward the limit nor gets removed by it. loginInfo must be non-null whenever user
			// is.
			checkLimit(limit, user.getObjectId(), retLogoutInfo);
			loginInfo.setUser(user);
			loginInfo.setLoginName(loginName);
			loginInfo.setLoginTime(System.currentTimeMillis());
			// Storing the sid and removing it from m_invalidSids makes a sid that earlier failed a
			// lookup valid again.
			m_onlineUsers.put(loginInfo.getSid(), loginInfo);
			m_invalidSids.remove(loginInfo.getSid());
			// update queues the record for the writer only when its action time is older than
			// timeout/20.
			update(loginInfo);
			loginInfo
				.setPermissionSession(PermissionMgr.getInstance(user.getProviderName())
					.getPermissionSession(user.getObjectId()));
			return true;
		}
		return false;
	}

	/**
	 * 根据域名和登录名称校验登录情况。
	 * 
	 * @param realm
	 *            域名，可为null或空。
	 * @param loginName
	 *            登录名
	 * @return 登录确认结果：true-确认成功；false-确认失败
	 *         只有realm 不等于0的时候才加上realm作为前缀
	 * @throws ModelException
	 */
	public boolean acceptLogin(String realm, String loginName, LoginInfo loginInfo, int limit, List<LoginInfo> retLogoutInfo) throws ModelException {
		String loginKey;
		User user;

		if (loginInfo == null) {
			throw new ModelException("登录信息参数为空", ModelException.ErrorCode.ERR_PARAMETER);
		}
		// An empty realm is treated as no realm.
		if (realm != null && realm.length() == 0) {
			realm = null;
		}
		// A blocked IP is refused with ERR_DENY before any user lookup.
		if (g_blockIPs.isMatch(loginInfo.getLoginIpAddress())) {
			String msg = "目前使用的地址" + loginInfo.getLoginIp() + "暂时禁止登录。";

			log.info(msg);
			throw new ModelException(msg, ModelException.ErrorCode.ERR_DENY);
		}
		// Realm "corp" and name "alice" give the key "CORP:alice"; without a realm the key is the
		// name itself.
		loginKey = (realm != null) ? realm.toUpperCase() + ':' + loginName : loginName;
		// With no login name, the user already attached to loginInfo is accepted instead.
		if (loginName != null && loginName.length() > 0) {
			user = m_userMgr.getUser(loginKey);
			m_errorMessage = m_userMgr.getErrorMessage();
		} else {
			user = loginInfo.getUser();
			m_errorMessage = loginInfo.getErrorMessage();
		}

		if (user != null) {
			return this.acceptLogin(user, loginKey, loginInfo, limit, retLogoutInfo);
		} else {
			log.info("获取用户失败：{}", m_errorMessage);
		}
		return false;

	}

	/**
	 * 同步登录状态，要求配置指定同步处理器信任的 服务器IP
	 * 
	 * @param serverIP
	 *            同步服务器IP
	 * @param loginNames
	 *            登录名列表，必须同一个用户名，即只用loginNames[0]
	 * @param sid
	 *            登录号
	 * @param loginIP
	 *            登录IP
	 * @return true 同步成功；false 同步失败
	 */
	public boolean acceptLogin(String serverIP, String[] loginNames,
		String sid, String loginIP) {
		// The names are joined with commas only for the log entries written below.
		StringBuffer buf;

		if (loginNames != null) {
			buf = new StringBuffer();
			for (int n = 0; n < loginNames.length; n++) {
				if (n > 0) {
					buf.append(',');
				}
				buf.append(loginNames[n]);
			}
		} else {
			buf = null;
		}

		if (m_logMgr == null) {
			m_logMgr = ModelFactory.getLogMgr(m_providerName, m_userMgr);
		}

		// The checks run in this order: sid present, sid already online, names present, sending
		// server trusted, names not excluded, user found.
		if (sid == null || sid.length() == 0) {
			m_errorMessage = "登录号无效。" + sid;
			m_logMgr.add(2, 1,
				m_errorMessage, sid, loginIP, "服务器" + serverIP,
				buf != null ? buf.toString() : null);
			return false;
		}
		// An existing sid returns true and leaves the stored record untouched, and the message is
		// set even though the call succeeds.
		if (m_onlineUsers.containsKey(sid)) {
			m_errorMessage = "登录号已存在。" + sid;
			return true;
		}
		if (loginNames == null || loginNames.length == 0) {
			m_errorMessage = "必须指定登录名。";
			m_logMgr.add(2, 1,
				m_errorMessage, sid, loginIP, "服务器" + serverIP,
				buf != null ? buf.toString() : null);
			return false;
		}
		// The trust list for sync servers is loaded once, on first use, and includes the loopback
		// addresses.
		if (m_signOnServerIPs == null) {
			m_signOnServerIPs = loadTrustIP("singleSignOn.signOnServerIP");
		}
		if (!m_signOnServerIPs.isAllowIP(serverIP, (IPAddress)null)) {
			m_errorMessage = "不接受服务器" + serverIP + "的登录同步！";
			m_logMgr.add(2, 1,
				m_errorMessage, sid, loginIP, "服务器" + serverIP,
				buf != null ? buf.toString() : null);
			return false;
		}

		// A match of any listed name against the exclusion list refuses the sync without writing a
		// log entry.
		if (m_signOnExcludeLoginNames != null) {
			for (int n = 0; n < loginNames.length; n++) {
				if (m_signOnExcludeLoginNames.contains(loginNames[n], true)) {
					m_errorMessage = "安全设置：不允许同步" + loginNames[n] + "的登录状态。";
					return false;
				}
			}
		}

		User user;

		// Only the first name identifies the user; the other names appear only in the log text.
		user = m_userMgr.getUser(loginNames[0]);
		if (user == null) {
			m_errorMessage = m_userMgr.getErrorMessage();
			m_logMgr.add(2, 1,
				m_errorMessage, sid, loginIP, "服务器" + serverIP,
				buf != null ? buf.toString() : null);
			return false;
		}

		// The record gets this server's identity and the default timeout.
		LoginInfo loginInfo = new LoginInfo(
			m_serverIdentify,
			sid,
			user.getObjectId(),
			loginNames != null && loginNames.length > 0 ? loginNames[0] : null,
			m_userMgr,
			loginIP,
			null,
			0L,
			0L,
			this.getDefaultTimeOut(), -1);

		loginInfo.setUser(user);

		m_onlineUsers.put(loginInfo.getSid(), loginInfo);
		m_invalidSids.remove(loginInfo.getSid());

		// Queues the record for the writer, and updateData also forwards it to the sync
		// processors.
		m_updateThread.updateData(loginInfo);

		m_logMgr.add(2, 0, -1L, user.getObjectId(), sid, "登录状态同步", loginIP,
			"服务器" + serverIP, buf != null ? buf.toString() : null);

		return true;
	}

	/**
	 * 判断登录号是否已登录。
	 * 
	 * @param sid
	 *            登录号
	 * @return 是否已登录
	 */
	public boolean isLogin(String sid) {
		return this.isLogin(sid, true);
	}

	@SuppressWarnings("BusyWait")
	public boolean isLogin(String sid, boolean isSetActionTime) {
		LoginInfo loginInfo = null;
		// Polls up to three times, 333 ms apart (about one second in all), before looking
		// elsewhere; an interrupt ends the wait early. sid must not be null, because Hashtable
		// rejects null keys.
		for (int n = 0; n < 3; n++) {
			loginInfo = m_onlineUsers.get(sid);
			if (loginInfo != null) {
				break;
			}
			try {
				Thread.sleep(333);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (loginInfo == null) {
			// A sid cached as invalid is answered at once, without asking getOtherLoginUser. It
			// leaves the cache only when acceptLogin stores it.
			if (m_invalidSids.get(sid) != null) {
				return false;
			}
			// Both outcomes are cached: a found record in m_onlineUsers and a miss in
			// m_invalidSids.
			loginInfo = this.getOtherLoginUser(sid);
			if (loginInfo != null) {
				m_onlineUsers.put(sid, loginInfo);
			} else {
				m_invalidSids.put(sid, "");
			}
		}
		if (loginInfo != null) {
			// 1/20超时时间更新一次上次操作时间
			if (isSetActionTime && (loginInfo.getActionTime() < System.currentTimeMillis() - this.getDefaultTimeOut() / 20)) {
				// With the 40-minute default, timeout/20 is 120000 ms, so an active session queues
				// at most one record every two minutes.
				loginInfo.setActionTime(System.currentTimeMillis());
				m_updateThread.updateData(loginInfo);
			}
			return true;
		}
		return false;
	}

	/**
	 * 判断登录号是否已登录，并校验登录IP。
	 * 
	 * @param strKey
	 *            登录号
	 * @param strLoginIP
	 *            访问者IP
	 * @return 是否已登录
	 */
	public boolean isLogin(String strKey, String strLoginIP) {
		return isLogin(strKey, strLoginIP, true);
	}

	/**
	 * 判断登录号是否已登录，并校验登录IP。
	 * 
	 * @param strKey
	 *            登录号
	 * @return 是否已登录
	 */
	public boolean isLogin(String strKey, String strLoginIP, boolean isSetActionTime) {
		LoginInfo loginInfo = null;
		boolean bIsTrustIP;

		// Cleared first, so the fallback message at the end is used only when no specific reason
		// was set.
		m_errorMessage = "";

		for (int n = 0; n < 3; n++) {
			loginInfo = m_onlineUsers.get(strKey);
			if (loginInfo != null) {
				break;
			}
			try {
				Thread.sleep(333);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (loginInfo == null) {
			if (m_invalidSids.get(strKey) != null) {
				m_errorMessage = "无效的登录号：" + strKey;
				return false;
			}
			loginInfo = this.getOtherLoginUser(strKey);
			if (loginInfo != null) {
				m_onlineUsers.put(strKey, loginInfo);
			} else {
				m_invalidSids.put(strKey, "");
				m_errorMessage = "其他服务器也无此登录号：" + strKey;
			}
		}
		if (loginInfo != null) {
			// 登录IP范围校验，安全考虑
			bIsTrustIP = g_trustIPs.isAllowIP(strLoginIP, loginInfo.getLoginIpAddress());
			// The request IP is checked through the trust group against the IP recorded at login.
			// A mismatch fails even for a live session.
			if (!bIsTrustIP) {
				log.error("登录IP不符，访问者" + strLoginIP + "已登录者" + loginInfo.getLoginIp());
				m_errorMessage = "登录IP不符：" + strLoginIP + "<!--" + loginInfo.getLoginIp() + "-->";
				return false;
			}
			// 1/20超时时间更新一次上次操作时间
			if (isSetActionTime
				&& (loginInfo.getActionTime() < System.currentTimeMillis() - this.getDefaultTimeOut() / 20)) {
				loginInfo.setActionTime(System.currentTimeMillis());
				m_updateThread.updateData(loginInfo);
			}
			return true;
		}
		if (m_errorMessage.length() == 0) {
			m_errorMessage = "无此登录号：" + strKey;
		}
		return false;
	}

	/**
	 * 读取SessionID对应的UserID
	 * 
	 * @param key
	 *            KEY对应的GUID
	 * @return 成功返回用户ID，失败返回null
	 */
	public Object getUserID(String key) {
		// isLogin also refreshes the action time. The second map read returns null if the session
		// was removed in between.
		if (isLogin(key)) {
			LoginInfo loginInfo = m_onlineUsers.get(key);
			if (loginInfo != null) {
				return loginInfo.getUserId();
			}
		}
		return null;
	}

	/**
	 * 读取SessionID对应的UserID
	 * 
	 * @param key
	 *            KEY对应的GUID
	 * @param strLoginIP
	 *            用户的登录IP
	 * @return 成功返回用户ID，失败返回null
	 */
	public Object getUserID(String key, String strLoginIP) {
		LoginInfo loginInfo;

		if (isLogin(key, strLoginIP)) {
			loginInfo = m_onlineUsers.get(key);
			// Repeats the trust comparison that isLogin made; a mismatch at this point only adds a
			// debug line showing both IPs.
			if (loginInfo != null && g_trustIPs.isAllowIP(strLoginIP, loginInfo.getLoginIpAddress())) {
				return loginInfo.getUserId();
			} else if (loginInfo != null) {
				log.debug("oldIP=" + loginInfo.getLoginIp() + "\tnewIP=" + strLoginIP);
			}
		}
		return null;
	}

	/**
	 * 返回管理用户
	 */
	public UserMgr getUserMgr() {
		return m_userMgr;
	}

	/**
	 * 获取用户登录时间
	 * 
	 * @param key
	 *            登录号
	 * @return 时间
	 */
	public long getLoginTime(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			return loginInfo.getLoginTime();
		} else
			return -1;
	}

	/**
	 * 获取用户登录时间
	 * 
	 * @param key
	 *            登录号
	 * @return 时间
	 */
	public String getLoginTimeStr(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			synchronized (dateFormatter) { return dateFormatter.format(new Date(loginInfo.getLoginTime())); }
		} else
			return null;
	}

	/**
	 * 获取用户动作时间
	 * 
	 * @param key
	 *            登录号
	 * @return 时间
	 */
	public long getActionTime(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			return loginInfo.getActionTime();
		} else
			return -1;
	}

	/**
	 * 获取用户动作时间
	 * 
	 * @param key
	 *            登录号
	 * @return 时间
	 */
	public String getActionTimeStr(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			synchronized (dateFormatter) { return dateFormatter.format(new Date(loginInfo.getActionTime())); }
		} else
			return null;
	}

	/**
	 * 获取用户超时时间
	 * 
	 * @param key
	 *            登录号
	 * @return 超时时间
	 */
	public long getTimeout(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			return loginInfo.getTimeout();
		} else
			return -1;
	}

	/**
	 * 获取用户超时时间
	 * 
	 * @param key
	 *            登录号
	 * @return 超时时间
	 */
	public String getTimeoutStr(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			return StringUtils.timeToStr(loginInfo.getTimeout());
		} else
			return null;
	}

	/**
	 * 从request.cookie中获取loginInfo信息
	 * 
	 * @param isNoUserRequest
	 *            是否不需要取用户
	 * @return 登录信息
	 */
	public final LoginInfo getLoginInfo(HttpServletRequest request,
		HttpServletResponse response, boolean isNoUserRequest) {
		LoginInfo loginInfo;

		// Sids are generated from the User-Agent header and validated against it, so a sid
		// presented by a client with a different User-Agent is rejected.
		String checkString = request.getHeader("User-Agent");

		String ip = MultipartHttpServletRequest.getRemoteAddr(request);

		loginInfo = null;

		// Returns a fresh record that is neither stored in the map nor written to a cookie.
		if (isNoUserRequest) {
			return new LoginInfo(m_serverIdentify, m_userMgr, ip, checkString);
		}
		List<Cookie> sidCookies = new ArrayList<Cookie>();
		List<Cookie> delCookies = new ArrayList<Cookie>();
		String sid = null;
		Cookie saveCookie = null;
		String sidCookieName;

		String logId = log.isTraceEnabled()
			? MultipartHttpServletRequest.getRequestIdLogInfo(request) : null;

		// getCookies returns null when the request carries no cookies; a new anonymous session is
		// then created below.
		Cookie[] cookies = request.getCookies();

		if (cookies != null) {
			for (Cookie cookie : cookies) {
				String name = cookie.getName();

				// A cookie whose suffix is blank, fails checkSid for this User-Agent, or comes
				// after 100 valid ones is queued for deletion.
				if (name.startsWith(COOKIE_NAME_SID)) {
					sidCookieName = name.substring(COOKIE_NAME_SID_PRELEN);
					// 最多保留100个有效sid
					if (sidCookieName == null || (sidCookieName = sidCookieName.trim()).length() == 0
						|| !LoginInfo.checkSid(sidCookieName, checkString) || sidCookies.size() >= 100) {
						delCookies.add(cookie);
					} else {
						sidCookies.add(cookie);
					}
				}
			}
			LoginInfo curLoginInfo;

			if (sidCookies.size() > 0 || delCookies.size() > 0) {
				if (log.isTraceEnabled()) {
					log.trace("{}sid的Cookie有效：{}{}无效：{}{}",
						logId,
						sidCookies.size(),
						sidCookies.size() > 0 ? String.format("（%s）", StringUtils.toString(sidCookies)) : "",
						delCookies.size(),
						delCookies.size() > 0 ? String.format("（%s）", StringUtils.toString(delCookies)) : "");
				}
				// The first record found is taken, and a later one replaces it only if it has a
				// user, so a signed-in session wins over anonymous ones. Cookies whose sid yields
				// no record are deleted.
				for (Cookie cookie : sidCookies) {
					sidCookieName = cookie.getName().substring(COOKIE_NAME_SID_PRELEN);
					// 有效sid值
					curLoginInfo = this.getLoginInfo(sidCookieName, checkString);
					if (curLoginInfo != null) {
						if (loginInfo == null || curLoginInfo.getUser() != null) {
							loginInfo = curLoginInfo;
							sid = sidCookieName;
							saveCookie = cookie;

							if (log.isTraceEnabled()) {
								log.trace("{}找到sid为{}的登录信息，对应的客户端信息：{}",
									logId, sidCookieName, checkString);
							}
						}
					} else {
						// 服务器上不存在的sid不再使用
						delCookies.add(cookie);
					}
				}
				// Deleting needs a response. A null value, path / and max age 0 expire the cookie.
				if (response != null && delCookies.size() > 0) {
					for (Cookie cookie : delCookies) {
						if (log.isTraceEnabled()) {
							log.trace("{}删除sid：{}", logId, cookie.getValue());
						}
						cookie.setValue(null);
						cookie.setPath("/");
						cookie.setMaxAge(0); // 删除
						response.addCookie(cookie);
					}
				}
			}
		}
		// With no usable sid, a new session is generated from the User-Agent and stored in
		// m_onlineUsers. It is sent back as an HttpOnly cookie on path /, named with the prefix
		// plus the sid and holding the value "1".
		if (loginInfo == null) {
			loginInfo = new LoginInfo(m_serverIdentify,
				LoginInfo.generateSid(checkString),
				null,
				null,
				m_userMgr,
				ip,
				checkString,
				-1L,
				0L,
				-1L, 2);

			if (log.isDebugEnabled()) {
				User user = loginInfo.getUser();
				log.debug("{}{}sid：{} {}",
					MultipartHttpServletRequest.getRequestIdLogInfo(request),
					sid == null ? "创建" : "使用",
					loginInfo.getSid(),
					user != null ? String.format("用户：%s(%s)", user.getName(), user.getObjectId()) : "未登录");
			}
			m_onlineUsers.put(loginInfo.getSid(), loginInfo);

			if (response != null) {
				if (saveCookie == null) {
					saveCookie = new Cookie(String.format("%s%s",
						COOKIE_NAME_SID,
						loginInfo.getSid()), "1");
				} else {
					saveCookie.setValue("1");
				}
				saveCookie.setPath("/");
				saveCookie.setHttpOnly(true);
				response.addCookie(saveCookie);
			}
		}
		// Only sessions with a user id get their action time refreshed and queued.
		if (loginInfo.getUserId() != null) {
			this.update(loginInfo);
		}
		return loginInfo;
	}

	public final LoginInfo getLoginInfo(String sid) {
		// Unlike isLogin, a miss from getOtherLoginUser is not cached in m_invalidSids, so the
		// next call asks again.
		LoginInfo loginInfo = m_onlineUsers.get(sid);
		if (loginInfo == null) {
			if (!m_invalidSids.containsKey(sid)) {
				loginInfo = this.getOtherLoginUser(sid);
				if (loginInfo != null) {
					m_onlineUsers.put(sid, loginInfo);
				}
			} else {
				log.debug("SID:{} 已被禁止", sid);
			}
		}
		return loginInfo;
	}

	public final LoginInfo getLoginInfo(String sid, String checkString) {
		LoginInfo loginInfo = getLoginInfo(sid);

		if (loginInfo != null) {
			// Returns null when the stored sid fails checkSid for this check string, even though
			// the session exists.
			if (LoginInfo.checkSid(loginInfo.getSid(), checkString)) {
				return loginInfo;
			}
			if (log.isDebugEnabled()) {
				Object userId = loginInfo.getUserId();
				log.debug("sid：{}{}对于客户端不合法：{}",
					sid,
					userId != null ? String.format(" (用户：%s)", userId) : "",
					checkString);
			}
		}
		return null;
	}

	/**
	 * 获取用户登录IP
	 * 
	 * @param key
	 *            登录号
	 * @return 地址
	 */
	public String getLoginIP(String key) {
		LoginInfo loginInfo = m_onlineUsers.get(key);
		if (loginInfo != null) {
			return loginInfo.getLoginIp();
		} else
			return null;
	}

	/**
	 * 获取数据缓存大小
	 * 
	 * @return 缓存大小
	 */
	public int getDataSize() {
		return m_updateThread.getDataSize();
	}

	/**
	 * The IPv4 and IPv6 loopback addresses are always appended, so every group built here includes
	 * the local host.
	 */
	private static final IPAddressGroup loadTrustIP(String key) {
		return new IPAddressGroup(Globals.getProperty(key)
			+ ",127.0.0.1,0:0:0:0:0:0:0:1,0:0:0:0:0:0:0:1%1");
	}

	protected boolean isTrustIP(StringList trustIPs, String currentIP, String loginIP) {
		// Three tests run in order: an exact match; the same address up to the last dot with last
		// parts less than 10 apart; or a trust entry equal to the IP, or ending in a dot and
		// prefixing it. A login from a.b.c.20 and a request from a.b.c.25 differ by 5 and pass,
		// while a.b.c.35 differs by 15 and moves on to the list.
		if (currentIP != null && currentIP.length() > 0) {
			if (currentIP.equals(loginIP)) {
				return true;
			}

			// More than 7 characters and a dot are needed to split off the last part. A last part
			// that does not parse as a number skips this test.
			if (loginIP != null && loginIP.length() > 7) {
				int indexDot = loginIP.lastIndexOf('.');

				if (indexDot > 0
					&& currentIP.startsWith(loginIP.substring(0, indexDot + 1))) {
					try {
						int n = Integer.parseInt(loginIP.substring(indexDot + 1))
							- Integer.parseInt(currentIP.substring(indexDot + 1));
						if (n < 0) {
							n = 0 - n;
						}
						if (n < 10) {
							log.info("已登录IP" + loginIP + "检查IP" + currentIP);
							return true;
						}
					} catch (Exception e) {
					}
				}
			}

			String trustIP;

			for (int n = 0; n < trustIPs.size(); n++) {
				trustIP = trustIPs.getString(n);
				// An entry such as "a.b." matches every address that starts with it; an entry
				// without a trailing dot must match exactly.
				if (currentIP.equals(trustIP) ||
					(trustIP.endsWith(".") && currentIP.startsWith(trustIP))) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadSignOnExcludeLoginName() {
		int n;
		// Takes comma-separated names, trims each one and drops blanks. With the property missing
		// or blank, the list stays null and the server-to-server acceptLogin skips the exclusion
		// test.
		String exclude = Globals.getProperty("singleSignOn.exclude");

		if (exclude != null && (exclude = exclude.trim()).length() > 0) {
			String[] loginNames = exclude.split(",");
			if (loginNames.length > 0) {
				m_signOnExcludeLoginNames = new StringList(loginNames.length);
				for (n = 0; n < loginNames.length; n++) {
					if (loginNames[n] != null) {
						loginNames[n] = loginNames[n].trim();
						if (loginNames[n].length() > 0) {
							m_signOnExcludeLoginNames.add(loginNames[n]);
						}
					}
				}
			}
		}
	}

	public void update(LoginInfo loginInfo) {
		// Throttled like isLogin: the action time moves only when it is older than timeout/20, and
		// only records with a user id are queued for the writer.
		if (loginInfo.getActionTime() < System.currentTimeMillis() - this.getDefaultTimeOut() / 20) {
			loginInfo.setActionTime(System.currentTimeMillis());
			if (loginInfo.getUserId() != null) {
				m_updateThread.updateData(loginInfo);
			}
		}
	}
}
