/*
 * Keeps one shared MongoClient per provider name and dbClass, built from the XML database
 * configuration that is loaded when the class initialises. getMongo serves clients from a
 * Hashtable cache; on a miss it reads the "<provider>.mongodb" node, parses it into a
 * ServerSetting, and reuses any client already registered under an identical setting key before
 * building a new one. Both maps are written together under g_objLock. getDB and getRealDbName
 * resolve the database name from "<provider>.mongodb.<dbClass>.dbName", falling back to
 * DEFAULT_DB_NAME. A shutdown hook registered in the static initializer closes every cached client
 * and empties the cache.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.ModelException;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * MongoDB数据库连接管理器。
 */
public class MongoDBManager
{
	/** 日志记录 */
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.MongoDBManager");

	/** 默认数据库名 */
	public static String DEFAULT_DB_NAME = "main";

	/** 默认DB类型 */
	public static String DEFAULT_DB_CLASS = "main";

	/** 保存DB连接提供者的集合(key: "<Mongo节点名称>" + '#' + dbClass, value: MongoClient) */
	private static Hashtable<String, MongoClient> g_lstConnectionProvider = new Hashtable<String, MongoClient>();

	/** 保存DB连接服务器URL配置到Mongodb节点配置名称的映射(key: ServerSetting.getKey(), value: "<Mongo节点名称>" + '#' + dbClass) */
	private static Hashtable<String, String> g_mapServerURLToProvider = new Hashtable<String, String>();

	/** 锁 */
	private static byte[] g_objLock = new byte[0];

	/** 数据库配置 */
	private static Node g_objDatabaseSetting;

	// 初始化数据库关闭监听线程
	static
	{
		// The hook is registered through reflection, so a runtime without addShutdownHook only
		// reaches the ignored NoSuchMethodException branch and class loading still succeeds.
		java.lang.Runtime objRuntime = java.lang.Runtime.getRuntime();
		@SuppressWarnings("rawtypes")
		Class objClass = objRuntime.getClass();
		try
		{
			Method m = objClass.getMethod("addShutdownHook", new Class[] { Thread.class });
			ShutdownThread objThread = new ShutdownThread();
			// Priority, daemon flag and name are set before the thread is handed to the runtime;
			// setDaemon is only allowed on a thread that has not started.
			objThread.setThreadInfo();
			m.invoke(objRuntime, new Object[] { objThread });
		}
		catch (NoSuchMethodException | IllegalArgumentException objNoException)
		{
			// 忽略JVM不支持
		}
		catch (Exception objException)
		{
			log.error("创建MongoDB连接关闭监控线程时异常：", objException);
		}
		// The configuration node is read once at class load, and getMongo, getDB and getRealDbName
		// all read this field, so later changes to the configuration are not picked up.
		g_objDatabaseSetting = Globals.getDatabaseConfig();
	}

	/**
	 * "关闭"数据库连接的线程。
	 */
	private static class ShutdownThread extends Thread
	{
		/**
		 * 设置线程信息。
		 */
		private void setThreadInfo()
		{
			try
			{
				this.setPriority(NORM_PRIORITY);
			}
			catch (java.lang.NullPointerException | java.lang.SecurityException objNoException)
			{
			}
			try
			{
				// Any failure here is swallowed, so the hook is still registered with the default
				// daemon setting.
				this.setDaemon(true);
			}
			catch (Exception objNoException)
			{
			}
			this.setName("MongoDB连接关闭线程");
		}

		/**
		 * 释放数据库连接。
		 */
		public void run()
		{
			log.debug("开始关闭MongoDB...");
			com.lornelor.util.ShutdownThreadAbstract.finishAll();
			// Each close is wrapped on its own, so one failing client does not stop the remaining
			// clients from being closed.
			Enumeration<MongoClient> enu = g_lstConnectionProvider.elements();
			if (enu != null)
			{
				MongoClient mongo;
				while (enu.hasMoreElements())
				{
					mongo = (MongoClient) enu.nextElement();
					if (mongo != null)
					{
						try
						{
							mongo.close();
						}
						catch (Throwable objException)
						{
						}
					}
				}
			}
			// The clear takes the same lock that getMongo holds while it adds entries.
			synchronized (g_objLock)
			{
				g_lstConnectionProvider.clear();
			}
		}
	}

	/**
	 * MongoDB数据库服务器配置。
	 */
	private static class ServerSetting
	{
		/** 服务器URL列表：主转辅。 */
		private StringList m_lstServerURL;

		/** 连接选项 */
		private MongoClientOptions m_options;

		/** 默认数据库名称 */
		private String m_dbName;

		/** 用户名 */
		private String m_userName;

		/** 用户密码 */
		private String m_password;

		/** MongoClientOptions的完整配置Key */
		private StringBuffer m_sbufOptionsKey;

		/**
		 * 构造函数。
		 * 
		 * @param mongoDbSetting
		 *            Mongodb配置
		 * @param dbClass DB类型
		 * @throws ModelException 如果缺少serverURL配置，将抛出异常。
		 */
		private ServerSetting(Node mongoDbSetting, String dbClass) throws ModelException
		{
			// #region 读取配置
			int connectionsPerHost = -1;
			int threadsAllowedToBlockForConnectionMultiplier = -1;
			int maxWaitTime = -1;
			int connectTimeout = -1;
			long maxAutoConnectRetryTime = -1;
			String autoConnectRetry = null;
			String readPreference = null;

			// A dbClass-prefixed serverURL takes priority, and in that case every connection
			// option is read with the same prefix. Otherwise the unprefixed serverURL and options
			// are used. For example, with dbClass "log" and log.serverURL set,
			// log.connectionsPerHost is read; without log.serverURL, connectionsPerHost is read. A
			// value of -1 marks an option as unset.
			String serverURL = XMLProperties.getText(mongoDbSetting, dbClass + ".serverURL", false);
			if (serverURL == null || serverURL.length() <= 0)
			{
				serverURL = XMLProperties.getText(mongoDbSetting, "serverURL", true);
				if (serverURL != null && serverURL.length() > 0)
				{
					//读取serverURL成功才获取其它选项设置

					//读取加密设置
					if (XMLProperties.getTextBool(mongoDbSetting, "encrypt", true))
					{
						try
						{
							// When the encrypt flag is true (its default), the URL is passed
							// through the native JMDZ. If the native library is missing, only a
							// warning is logged and the URL is used as read.
							serverURL = g_objInstance.JMDZ(serverURL);
						}
						catch (UnsatisfiedLinkError objError)
						{
							//没有本地库，不支持设置加密。
							log.warn("没有本地库，不支持设置加密。");
						}
					}

					connectionsPerHost = XMLProperties.getTextInt(mongoDbSetting, "connectionsPerHost", -1);
					threadsAllowedToBlockForConnectionMultiplier = XMLProperties.getTextInt(mongoDbSetting, "threadsAllowedToBlockForConnectionMultiplier", -1);
					maxWaitTime = XMLProperties.getTextInt(mongoDbSetting, "maxWaitTime", -1);
					connectTimeout = XMLProperties.getTextInt(mongoDbSetting, "connectTimeout", -1);
					maxAutoConnectRetryTime = XMLProperties.getTextLong(mongoDbSetting, "maxAutoConnectRetryTime", -1);
					autoConnectRetry = XMLProperties.getText(mongoDbSetting, "autoConnectRetry", true);
					readPreference = XMLProperties.getText(mongoDbSetting, "readPreference", true);
				}
			}
			else
			{
				//读取加密设置
				if (XMLProperties.getTextBool(mongoDbSetting, dbClass + ".encrypt", true))
				{
					try
					{
						serverURL = g_objInstance.JMDZ(serverURL);
					}
					catch (UnsatisfiedLinkError objError)
					{
						//没有本地库，不支持设置加密。
						log.warn("没有本地库，不支持设置加密。");
					}
				}

				connectionsPerHost = XMLProperties.getTextInt(mongoDbSetting, dbClass + ".connectionsPerHost", -1);
				threadsAllowedToBlockForConnectionMultiplier = XMLProperties.getTextInt(mongoDbSetting, dbClass + ".threadsAllowedToBlockForConnectionMultiplier", -1);
				maxWaitTime = XMLProperties.getTextInt(mongoDbSetting, dbClass + ".maxWaitTime", -1);
				connectTimeout = XMLProperties.getTextInt(mongoDbSetting, dbClass + ".connectTimeout", -1);
				maxAutoConnectRetryTime = XMLProperties.getTextLong(mongoDbSetting, dbClass + ".maxAutoConnectRetryTime", -1);
				autoConnectRetry = XMLProperties.getText(mongoDbSetting, dbClass + ".autoConnectRetry", true);
				readPreference = XMLProperties.getText(mongoDbSetting, dbClass + ".readPreference", true);
			}
			// Reached when neither the prefixed nor the unprefixed key yields a URL. The message
			// names the parent node of the mongodb configuration.
			if (serverURL == null || serverURL.length() == 0)
			{
				String strReason;
				strReason = ((mongoDbSetting != null) ? mongoDbSetting.getParentNode().getNodeName() + "的" : "") + dbClass + "没有设置服务器地址。";
				throw new ModelException(strReason, ModelException.ErrorCode.ERR_CONFIG);
			}
			// Each comma-separated entry is split at an ASCII or full-width colon, and entries
			// with no colon get port 27017. For example, "a:1,b" becomes "a:1" and "b:27017". A
			// non-numeric port fails the whole setting.
			String[] urls = serverURL.split(",");
			m_lstServerURL = new StringList(urls.length);
			int n, nPort, index;
			String strHost;
			for (n = 0; n < urls.length; n++)
			{
				index = urls[n].indexOf(':');
				if (index < 0)
				{
					index = urls[n].indexOf('：');
				}
				if (index > 0)
				{
					strHost = urls[n].substring(0, index).trim();
					try
					{
						nPort = Integer.parseInt(urls[n].substring(index + 1).trim());
					}
					catch (NumberFormatException objException)
					{
						String strReason;
						strReason = dbClass + "的serverURL端口配置无效：" + serverURL;
						log.warn(strReason);
						throw new ModelException(strReason, ModelException.ErrorCode.ERR_CONFIG);
					}
				}
				else
				{
					strHost = urls[n].trim();
					nPort = 27017;
				}
				// Blank entries, such as the empty tail of "a:1,", are dropped. Every stored entry
				// is rebuilt with an ASCII colon, which createConnection splits on.
				if (strHost.length() != 0) m_lstServerURL.add(strHost + ':' + nPort);
			}
			//#endregion 读取配置

			//过滤配置项
			if (autoConnectRetry != null && (autoConnectRetry = autoConnectRetry.trim()).length() == 0)
			{
				autoConnectRetry = null;
			}
			if (readPreference != null && (readPreference = readPreference.trim()).length() == 0)
			{
				readPreference = null;
			}

			//设置MongoClientOptions
			m_sbufOptionsKey = new StringBuffer();
			// Each option that is zero or greater is applied to the builder and also appended to
			// m_sbufOptionsKey, so getKey tells settings apart. An unset option keeps the driver
			// default and adds nothing to the key. For example, connectionsPerHost 50 and
			// connectTimeout 3000 give "ph=50to=3000".
			MongoClientOptions.Builder builder = new MongoClientOptions.Builder();
			if (connectionsPerHost >= 0)
			{
				builder.connectionsPerHost(connectionsPerHost);
				m_sbufOptionsKey.append("ph=").append(connectionsPerHost);
			}
			if (threadsAllowedToBlockForConnectionMultiplier >= 0)
			{
				builder.threadsAllowedToBlockForConnectionMultiplier(threadsAllowedToBlockForConnectionMultiplier);
				m_sbufOptionsKey.append("tab=").append(threadsAllowedToBlockForConnectionMultiplier);
			}
			if (maxWaitTime >= 0)
			{
				builder.maxWaitTime(maxWaitTime);
				m_sbufOptionsKey.append("mwt=").append(maxWaitTime);
			}
			if (connectTimeout >= 0)
			{
				builder.connectTimeout(connectTimeout);
				m_sbufOptionsKey.append("to=").append(connectTimeout);
			}
			if (maxAutoConnectRetryTime >= 0)
			{
				//只计入配置Key，不设置到连接选项
				m_sbufOptionsKey.append("rt=").append(maxAutoConnectRetryTime);
			}
			if (autoConnectRetry != null)
			{
				//只计入配置Key，不设置到连接选项
				boolean bRetry = StringUtils.toBool(autoConnectRetry, true);
				m_sbufOptionsKey.append("rt=").append(bRetry);
			}
			// The value is read as a boolean with false as the fallback. True selects
			// secondaryPreferred, anything else selects primary.
			if (readPreference != null)
			{
				if (StringUtils.toBool(readPreference, false))
				{
					builder.readPreference(ReadPreference.secondaryPreferred());
					m_sbufOptionsKey.append("rp=1");
				}
				else
				{
					builder.readPreference(ReadPreference.primary());
					m_sbufOptionsKey.append("rp=0");
				}
			}
			m_options = builder.build();

			//设置默认数据名称
			m_dbName = XMLProperties.getText(mongoDbSetting, dbClass + ".dbName", true);
			// After this step m_dbName is never null or blank; it falls back to DEFAULT_DB_NAME.
			if (m_dbName == null || (m_dbName = m_dbName.trim()).length() == 0)
			{
				m_dbName = DEFAULT_DB_NAME;
			}

			//设置登录信息
			m_userName = XMLProperties.getText(mongoDbSetting, dbClass + ".username", false);
			if (m_userName != null && (m_userName = m_userName.trim()).length() == 0)
			{
				m_userName = null;
			}
			m_password = XMLProperties.getText(mongoDbSetting, dbClass + ".password", true);
			// A username without a password gets an empty password, so createConnection can call
			// toCharArray on it.
			if (m_password == null && m_userName != null)
			{
				m_password = "";
			}

			//解密登录信息
			if (m_userName != null && XMLProperties.getTextBool(mongoDbSetting, "encrypt", true))
			{
				try
				{
					m_userName = g_objInstance.JMYH(m_userName);
					m_password = g_objInstance.JMMM(m_password);
				}
				catch (UnsatisfiedLinkError objError)
				{
					//没有本地库，不支持设置加密。
					log.warn("没有本地库，不支持设置加密。");
				}
			}
		}

		/**
		 * 创建并返回连接。
		 * 
		 * @return Mongo对象
		 * @throws ModelException 服务器url设置错误时，将抛出异常
		 */
		protected MongoClient createConnection()
		{
			MongoClient result;
			List<ServerAddress> addrs;
			List<MongoCredential> auths;
			int n, nLen;
			String strServerURL, strHost;
			int nPort, nIndex;

			//初始化参数
			nLen = m_lstServerURL.size();
			addrs = new ArrayList<ServerAddress>();
			auths = new ArrayList<MongoCredential>();

			for (n = 0; n < nLen; n++)
			{
				//解析URL
				strServerURL = m_lstServerURL.getString(n);
				// Entries always contain an ASCII colon here, because the constructor rebuilt them
				// as host plus ':' plus port.
				nIndex = strServerURL.indexOf(':');
				strHost = strServerURL.substring(0, nIndex);
				try
				{
					nPort = Integer.parseInt(strServerURL.substring(nIndex + 1));
				}
				catch (NumberFormatException objException)
				{
					throw new ModelException(objException, ModelException.ErrorCode.ERR_CONFIG);
				}

				//服务器地址
				try
				{
					// A ServerAddress failure is rethrown as an ERR_CONNECT ModelException, so no
					// client is built for a partly valid list.
					addrs.add(new ServerAddress(strHost, nPort));
				}
				catch (Exception objException)
				{
					String strReason;
					strReason = "连接Mongo异常：" + objException.getMessage();
					log.warn(strReason);
					throw new ModelException(strReason, objException, ModelException.ErrorCode.ERR_CONNECT);
				}

				//登录用户
				if (m_userName != null)
				{
					// One credential is added per server address, all with the same user,
					// SCRAM-SHA-1 mechanism and m_dbName as the authentication database. The
					// two-argument MongoClient constructor is used only when no username is set.
					auths.add(MongoCredential.createScramSha1Credential(m_userName, m_dbName, m_password.toCharArray()));
				}
			}

			// 创建Mongo连接
			result = auths.size() > 0 ? new MongoClient(addrs, auths, m_options) : new MongoClient(addrs, m_options);

			return result;
		}

		/**
		 * 获取DB连接唯一标识。
		 *
		 * @return DB连接唯一标识
		 */
		protected String getKey()
		{
			// The server list is sorted on a copy, so the same servers in a different order give
			// the same key. For example, "b:1,a:2" and "a:2,b:1" both start with "a:2&b:1@". The
			// key then adds the options, the database name and the user and password, so different
			// credentials to the same servers produce separate clients.
			StringList lstServerURL = (StringList) m_lstServerURL.clone();
			StringBuffer sbufResult = new StringBuffer();
			lstServerURL.sort();
			for (Object objURL : lstServerURL)
			{
				if (sbufResult.length() > 0)
				{
					sbufResult.append('&');
				}
				sbufResult.append(objURL);
			}
			sbufResult.append('@');
			sbufResult.append(m_sbufOptionsKey);
			sbufResult.append('@').append(m_dbName);
			if (m_dbName != null && m_dbName.length() > 0)
			{
				sbufResult.append('@').append(m_userName).append('\t').append(m_password);
			}
			return sbufResult.toString();
		}
	}

	/** 实例对象 */
	private static final MongoDBManager g_objInstance;
	/**
	 * This block runs after the first static block. The native methods are instance methods, so
	 * ServerSetting calls them through this object.
	 */
	static
	{
		g_objInstance = new MongoDBManager();
	}

	/** 本地库：加密地址 */
	private native String JMDZ(String strUrl);

	/** 本地库：加密用户名 */
	private native String JMYH(String strUserName);

	/** 本地库：加密密码 */
	private native String JMMM(String strPassword);

	/** 错误信息 */
	protected String m_strErrorMessage;

	/**
	 * 取错误信息。
	 * 
	 * @return 错误信息
	 */
	public final String getErrorMessage()
	{
		return m_strErrorMessage;
	}

	/**
	 * 返回指定类型连接。
	 * 
	 * @return Mongo数据库连接
	 * @throws ModelException 服务器url设置错误时将抛出
	 */
	public static final MongoClient getMongo(String providerName, String dbClass)
	{
		// A null or empty provider name becomes "defaultProvider", giving cache keys such as
		// "defaultProvider#main".
		if (providerName == null || providerName.length() == 0)
		{
			providerName = "defaultProvider";
		}

		// 初始化参数
		String key = providerName + '#' + dbClass;

		// 获取连接
		MongoClient result = g_lstConnectionProvider.get(key);
		if (result == null)
		{
			// 读取服务配置
			Node mongoDbConfig = XMLProperties.getChildNode(g_objDatabaseSetting, providerName + ".mongodb");
			// A missing provider node is a configuration error and is raised here, before any
			// ServerSetting is parsed.
			if (mongoDbConfig == null)
			{
				String reason = "没有配置：" + providerName + ".mongodb";
				log.warn(reason);
				throw new ModelException(reason, ModelException.ErrorCode.ERR_CONFIG);
			}
			ServerSetting setting = new ServerSetting(mongoDbConfig, dbClass);
			String serverUrlKey = setting.getKey();
			// If another provider and dbClass pair already built a client with an identical
			// setting key, that client is returned. It is not stored under the new key, so later
			// calls with this pair parse the configuration again.
			String sameProviderKey = g_mapServerURLToProvider.get(serverUrlKey);
			if (sameProviderKey != null)
			{
				//若有已经创建的连接，直接使用
				return g_lstConnectionProvider.get(sameProviderKey);
			}
			//创建Mongo连接
			result = setting.createConnection();
			if (result != null)
			{
				//若成功，添加到连接提供者集合中
				synchronized (g_objLock)
				{
					// The client and its setting key are registered together under the lock, so a
					// setting key always maps to a cache key that was stored at the same moment.
					g_lstConnectionProvider.put(key, result);
					g_mapServerURLToProvider.put(serverUrlKey, key);
				}
			}
		}

		return result;

	}

	/**
	 * 取DB。
	 * 
	 * @param providerName 提供者名称
	 * @param dbClass 配置
	 * @throws ModelException 服务器url设置错误时将抛出
	 * @return DB
	 */
	public static final MongoDatabase getDB(String providerName, String dbClass)
	{
		try
		{
			if (providerName == null || providerName.length() == 0)
			{
				providerName = "defaultProvider";
			}

			// 获取MongoDB连接
			MongoClient conn = MongoDBManager.getMongo(providerName, dbClass);
			if (conn == null)
			{
				return null;
			}

			// 获取数据库
			String realDBName;
			try
			{
				// The database name comes from the top-level configuration path
				// "<provider>.mongodb.<dbClass>.dbName", with DEFAULT_DB_NAME used when it is
				// blank or absent.
				realDBName = XMLProperties.getText(g_objDatabaseSetting, String.format("%s.mongodb.%s.dbName", providerName, dbClass), false);
			}
			catch (Exception objException)
			{
				log.error("获取数据库配置节点：{} 的属性值：{}.mongodb.{}.dbName 失败：{}", StringUtils.toString(g_objDatabaseSetting), providerName, dbClass, objException.getMessage(), objException);
				throw new ModelException("获取设置异常", ModelException.ErrorCode.ERR_CONFIG);
			}
			if (realDBName == null || realDBName.length() == 0) realDBName = DEFAULT_DB_NAME;
			MongoDatabase db = conn.getDatabase(realDBName);

			return db;
		}
		catch (Throwable e)
		{
			// Every failure, including ModelException and Errors, is logged together with the
			// class path and rethrown wrapped in a RuntimeException.
			log.error("获取{}的MongoDB数据库（{}）{}异常：{} 类路径：{}", providerName, dbClass, e.getClass().getName(), e.getMessage(), System.getProperty("java.class.path"), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取数据库实际名称。
	 * 
	 * @param providerName 提供者名称
	 * @param dbName 配置
	 * @return 数据库实际名称
	 */
	public static final String getRealDbName(String providerName, String dbName)
	{
		String realDBName;
		try
		{
			// Uses the same path and fallback as getDB, but without opening a connection, so it
			// can name the database before any client exists.
			realDBName = XMLProperties.getText(g_objDatabaseSetting, String.format("%s.mongodb.%s.dbName", providerName, dbName), false);
		}
		catch (Exception objException)
		{
			log.error("获取数据库配置节点：{} 的属性值：{}.mongodb.{}.dbName 失败：{}", StringUtils.toString(g_objDatabaseSetting), providerName, dbName, objException.getMessage(), objException);
			throw new ModelException("获取设置异常", ModelException.ErrorCode.ERR_CONFIG);
		}
		if (realDBName == null || realDBName.length() == 0) realDBName = DEFAULT_DB_NAME;
		return realDBName;
	}
	
	/**
	 * 入口方法（无操作）。
	 * 
	 * @param args 参数
	 */
	public static void main(String[] args)
	{
	}
}
