/*
 * Keeps a static table of named connection providers and hands out JDBC connections from them. On
 * the first request for a name, the provider class is read from the XML database settings and
 * built by reflection. Registering it in setConnectionProvider starts the provider, opens one
 * connection to read database metadata into per-name capability tables, and records the same flags
 * globally. Later helpers read those flags to choose between streaming and plain text access, and
 * to decide whether to apply max-rows, fetch-size and transaction handling. The static initializer
 * must load the settings node before any getConnection call, and a JVM shutdown hook destroys
 * every registered provider.
 */
package com.lornelor.model.database;

import com.lornelor.model.ModelException;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringUtils;
import com.lornelor.util.SystemNotifyUtils;
import com.lornelor.util.XMLProperties;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * This class manages ALL database connection.
 */
public class ConnectionManager
{
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.ConnectionManager");

	// 没有提供者类(ClassNotFoundException)
	public static final String STATE_NO_PROVIDER_CLASS = "NoProiderClass";
	/**
	 * SQLState and vendor code put on the SQLException thrown when the configured provider class
	 * cannot be loaded, so callers can tell that case apart from other connection failures.
	 */
	public static final int    CODE_NO_PROVIDER_CLASS  = 1;

	/**
	 * Registered providers keyed by provider name; written under its own lock in getConnection,
	 * replaced in setConnectionProvider and emptied by shutdown.
	 */
	private static Hashtable<String, ConnectionProvider> g_allConnectionProvider = new Hashtable<>();

	private static boolean g_isProfilingEnabled = false;
	/**
	 * Per-name profiling flags; the global g_isProfilingEnabled is used only when the provider
	 * name is null.
	 */
	private static Hashtable<String, Boolean> g_allProfilingEnabled = new Hashtable<>();

	/**
	 * Global capability flags are overwritten by each setMetaData(Connection) call, so they
	 * describe whichever provider was registered last; the matching tables keep one value per
	 * provider name.
	 */
	protected static boolean g_isSupportsTransactions;
	protected static Hashtable<String, Boolean> g_allSupportsTransactions = new Hashtable<>();

	protected static boolean g_isStreamLargeText;
	protected static Hashtable<String, Boolean> g_allStreamLargeText = new Hashtable<>();

	protected static boolean g_isSupportsMaxRows;
	protected static Hashtable<String, Boolean> g_allSupportsMaxRows = new Hashtable<>();

	protected static boolean g_isSupportsFetchSize;
	protected static Hashtable<String, Boolean> g_allSupportsFetchSize = new Hashtable<>();
	protected static boolean g_isSupportsSubqueries;

	/**
	 * Fixed set of database kinds with a private constructor, so the three constants are the only
	 * instances and can be compared with ==.
	 */
	public static class DatabaseType
	{
		private DatabaseType() {}

		public static final DatabaseType ORACLE = new DatabaseType();
		public static final DatabaseType MYSQL  = new DatabaseType();
		public static final DatabaseType OTHER  = new DatabaseType();
	}

	//数据库类型
	private static DatabaseType g_databaseType = DatabaseType.OTHER;
	private static Hashtable<String, DatabaseType> g_allDatabaseTypes = new Hashtable<>();
	/**
	 * Random number, taken once per class load, that setConnectionProvider passes to every
	 * provider through setKey.
	 */
	private static String g_key;

	/**
	 * Root database settings node, loaded by the static initializer and searched by getConnection
	 * for provider and JDBC child nodes.
	 */
	private static Node g_objDatabaseSetting;

	/**
	 * Hook thread that first calls ShutdownThreadAbstract.finishAll and then destroys each
	 * registered provider; unlike shutdown() it leaves the table in place.
	 */
	private static class ShutdownThread extends Thread
	{
		/**
		 * Priority and daemon changes are best effort; a refusal is swallowed so the hook can
		 * still be registered.
		 */
		private void setThreadInfo()
		{
			try
			{
				setPriority(Thread.NORM_PRIORITY);
			}
			catch(NullPointerException | SecurityException ex)
			{
			}

			try
			{
				setDaemon(true);
			}
			catch(Exception ex)
			{
			}

			setName("连接池关闭线程");
		}

		public void run()
		{
			log.trace("开始关闭数据库连接池...");
			com.lornelor.util.ShutdownThreadAbstract.finishAll();

			Enumeration<ConnectionProvider> enu = g_allConnectionProvider.elements();
			// 循环遍历枚举
			if(enu != null)
			{
				ConnectionProvider objProvider;
				while(enu.hasMoreElements())
				{
					objProvider = enu.nextElement();
					if(objProvider != null)
					{
						objProvider.destroy();
					}
				}
			}
		}
	}

	// 注册Jvm 关闭事件
	static
	{
		Runtime objRuntime = Runtime.getRuntime();
		Class<? extends Runtime> objClass = objRuntime.getClass();

		try
		{
			// addShutdownHook is looked up and called by reflection; a runtime without it ends in
			// the silent NoSuchMethodException branch and no hook is installed.
			Method m = objClass.getMethod("addShutdownHook", new Class[] { Thread.class });
			ShutdownThread objThread = new ShutdownThread();
			objThread.setThreadInfo();
			m.invoke(objRuntime, new Object[] { objThread });
		}
		catch(NoSuchMethodException|IllegalArgumentException noSuchMethodException)
		{
			// 不支持
		}
		catch(Exception ex)
		{
			log.error("创建数据库连接关闭监控线程时异常：",ex);
		}
		catch(Error ex)
		{
		}

		try
		{
			//每启动一次用一个新key
			g_key = String.valueOf(Math.abs(new Random().nextLong()) % 1000000L);
			//得到库设置
			g_objDatabaseSetting = Globals.getDatabaseConfig();
		}
		catch(Error ex)
		{
			log.error("初始化数据库配置异常",ex);
		}catch(ModelException e)
		{
			// A configuration error here is tolerated silently and leaves g_objDatabaseSetting
			// unset; any other model error is logged.
			if(e.getErrorCode() == ModelException.ErrorCode.ERR_CONFIG){

			}else{
				log.error("初始化数据库配置异常",e);
			}
		}
	}

	////////////////////////////////////////
	// 简化不同数据库访问类
	////////////////////////////////////////
	/**
	 * Connects to the specified database.
	 * @param providerName the name of the connection provider.
	 * @return Connection the established database connection.
	 * @exception SQLException an error has occured.
	 */
	public static final Connection getConnection(String providerName) throws SQLException
	{
		return getConnection(providerName, false, -1L);
	}

	public static final Connection getConnection(String providerName, boolean readOnly) throws SQLException
	{
		return getConnection(providerName, readOnly, -1L);
	}

	/**
	 * Connects to the specified database.
	 * @param providerName the name of the connection provider.
	 * @return Connection the established database connection.
	 * @exception SQLException an error has occured.
	 */
	@SuppressWarnings("null")
	public static final Connection getConnection(String	providerName,
	                                             boolean	readOnly,
	                                             long		maxAge) throws SQLException, ModelException
	{
		ConnectionProvider connectionProvider;
		// Unlocked fast path: an already registered provider is used without taking the lock.
		if((connectionProvider = g_allConnectionProvider.get(providerName)) == null)
		{
			long startTime = System.currentTimeMillis();
			// Creation is serialized on the provider table; the trace line reports how long this
			// thread waited for the lock.
			synchronized(g_allConnectionProvider)
			{
				if(log.isTraceEnabled())
				{
					log.trace("{}等待初始化连接耗时：{}",providerName,StringUtils.timeToStr(System.currentTimeMillis() - startTime));
				}

				// Second lookup under the lock, so threads that raced for the same name build only
				// one provider.
				if((connectionProvider = g_allConnectionProvider.get(providerName)) == null)
				{
					// The per-name node and the shared "dbProviderClass.jdbc" node are both handed
					// to the provider constructor; the class name comes only from the shared node.
					Node providerNode = XMLProperties.getChildNode(g_objDatabaseSetting, providerName);
					// 提供程序
					Node jdbcNode = XMLProperties.getChildNode(g_objDatabaseSetting, "dbProviderClass.jdbc");
					String className = XMLProperties.getText(jdbcNode, "connectionProvider.className", false);
					if(className != null && className.length() > 0)
					{
						try
						{
							Class<?> connClass = Class.forName(className);
							if(log != null)
							{
								log.debug("设置" + (providerName != null ? providerName : "默认") + "连接提供者为：" + className);
							}
							// The provider class must expose a public (String, Node, Node)
							// constructor taking the name, the JDBC node and the per-name node.
							Constructor<?> connConst = connClass.getConstructor(new Class[] { String.class, Node.class, Node.class });

							setConnectionProvider(providerName,
							                      (ConnectionProvider) connConst.newInstance(new Object[]
							                      { providerName, jdbcNode, providerNode }));
						}
						catch(ClassNotFoundException e)
						{
							// 当ClassNotFound时
							String msg = String.format("数据库连接类找不到：%s",className);
							log.warn(msg);
							System.err.println(msg);
							SystemNotifyUtils.sendSystemErrorMessage(String.format("创建%s连接失败",providerName),msg,false);

							// A missing class is logged, printed and reported as a system error,
							// then rethrown with the dedicated state and code.
							throw new SQLException(msg, STATE_NO_PROVIDER_CLASS, CODE_NO_PROVIDER_CLASS);
						}
						catch(Throwable e)
						{
							if(log != null)
							{
								log.error("{}连接提供者{}失败：{}",providerName != null ? providerName + "创建"
								                           : "创建默认",className,e.getMessage() != null ? e.getMessage() : "",e);
							}
							e.printStackTrace();

							System.err.println("Warning: failed to create the connection.");
							SystemNotifyUtils.sendSystemErrorMessage(String.format("创建%s连接失败",providerName),e.getMessage(),false);
							if(log != null)
							{
								log.debug("重设" + (providerName != null ? providerName : "默认") + "连接提供者。");
							}
							// Any other construction or registration failure is reported the same
							// way and wrapped with its cause.
							throw new SQLException(e);
						}

						// Reads back what setConnectionProvider stored for this name.
						connectionProvider = g_allConnectionProvider.get(providerName);
					}
					else
					{
						String msg = String.format("没有配置%s的数据库连接池类名",providerName != null ? providerName : "默认");
						if(log != null)
						{
							log.error("{}连接提供者没有设置connectionProvider.className jdbc节点：{} 连接配置节点：{} 数据库配置节点：{}",
							          providerName != null ? providerName : "默认",
							          XMLProperties.toString(jdbcNode),
							          XMLProperties.toString(providerNode),
							          XMLProperties.toString(g_objDatabaseSetting));
						}

						SystemNotifyUtils.sendSystemErrorMessage(String.format("创建%s连接失败",providerName),"没有配置数据库连接池类名",false);
						// ModelException propagates through the overloads that declare only
						// SQLException, so it is an unchecked exception.
						throw new ModelException(msg,ModelException.ErrorCode.ERR_CONFIG);
					}
				}
			}
		}

		Connection conn = connectionProvider.getConnection(maxAge);

		// A null connection is only logged; the method carries on and may return null or wrap it.
		if(conn == null)
		{
			System.err.println("WARNING: ConnectionManager.getConnection() failed to obtain a connection.");
			if(log != null)
			{
				log.error("取到的数据库连接为空。");
			}
		}

		if(conn != null)
		{
			// Each caller gets the connection in auto-commit mode, whatever state the provider
			// handed it out in.
			conn.setAutoCommit(true);
		}

		// Profiling is decided per name; an unknown name means off, and only a null name falls
		// back to the global flag.
		boolean isProfilingEnabled = false;

		if(providerName != null)
		{
			Boolean objValue = g_allProfilingEnabled.get(providerName);
			if(objValue != null)
			{
				isProfilingEnabled = objValue;
			}
		}
		else
		{
			isProfilingEnabled = g_isProfilingEnabled;
		}

		if(isProfilingEnabled)
		{
			if(log != null)
			{
				log.debug("创建新的连接(Profiled)。");

			}
			// Profiled connections wrap the real one; ProfiledConnection.start is triggered by
			// setProfilingEnabled, not here.
			return new ProfiledConnection(conn);
		}

		return conn;
	}

	public final void setTimeLong(	String				strProviderName,
	                               PreparedStatement	objPstmt,
	                               int					nParameterIndex,
	                               long					lTime) throws SQLException
	{
		// Instance method that routes the time parameter through the named provider; with no
		// provider registered the parameter is left unset.
		ConnectionProvider objConnectionProvider = g_allConnectionProvider.get(strProviderName);
		if(objConnectionProvider != null){
			objConnectionProvider.setTimeLong(objPstmt, nParameterIndex, lTime);
		}
	}

	public final long getTimeLong(	String		strProviderName,
	                               ResultSet	objRs,
	                               int			columnIndex) throws SQLException
	{
		ConnectionProvider objConnectionProvider = g_allConnectionProvider.get(strProviderName);
		// Returns -1 when no provider is registered under that name.
		return objConnectionProvider != null ? objConnectionProvider.getTimeLong(objRs, columnIndex) : -1L;
	}

	public final long getTimeLong(	String		strProviderName,
	                               ResultSet	objRs,
	                               String		columnName) throws SQLException
	{
		ConnectionProvider objConnectionProvider = g_allConnectionProvider.get(strProviderName);
		return objConnectionProvider != null ? objConnectionProvider.getTimeLong(objRs, columnName) : -1L;
	}

	public static final Connection getTransactionConnection(String providerName) throws SQLException
	{
		return getTransactionConnection(providerName, -1L);
	}

	public static final Connection getTransactionConnection(String	providerName,
	                                                         long	maxAge) throws SQLException
	{
		// Auto-commit is switched off below only when the provider reported transaction support;
		// otherwise the connection stays in auto-commit mode.
		Connection con = getConnection(providerName, false/* not read only */, maxAge);
		boolean bSupportsTransactions = false;

		if(providerName != null)
		{
			// An unknown name yields false here, whereas closeTransactionConnection falls back to
			// the global flag for unknown names.
			Boolean objValue = g_allSupportsTransactions.get(providerName);
			if(objValue != null)
			{
				bSupportsTransactions = objValue;
			}
		}
		else
		{
			bSupportsTransactions = g_isSupportsTransactions;
		}

		if(bSupportsTransactions)
		{
			con.setAutoCommit(false);
		}
		return con;
	}

	public static final void closeTransactionConnection(String		strProviderName,
	                                                    Connection	objCon,
	                                                    boolean		bAbortTransaction)
	{
		if(objCon != null)
		{
			Boolean objValue = null;
			boolean bSupportsTransactions;

			// An empty or null name, or a name with no recorded entry, uses the global transaction
			// flag.
			if(strProviderName != null && strProviderName.length() > 0)
			{
				objValue = g_allSupportsTransactions.get(strProviderName);
			}

			if(objValue != null)
			{
				bSupportsTransactions = objValue;
			}
			else
			{
				bSupportsTransactions = g_isSupportsTransactions;
			}

			if(bSupportsTransactions)
			{
				try
				{
					// Rolls back when the caller aborts and commits otherwise; a failure is logged
					// and the connection is still closed below.
					if(bAbortTransaction)
					{
						objCon.rollback();
					}
					else
					{
						objCon.commit();
					}
				}
				catch(Exception e)
				{
					log.error("关闭事务异常。",e);
					e.printStackTrace();
				}
			}
			try
			{
				// Auto-commit is restored before close, matching the mode getConnection hands out.
				objCon.setAutoCommit(true);
				objCon.close();
			}
			catch(Exception e)
			{
				log.error("设置自动提交异常。",e);
				e.printStackTrace();
			}
		}
	}

	public static final void closeTransactionConnection(Connection	objCon,
	                                                    boolean		bAbortTransaction)
	{
		closeTransactionConnection(null, objCon, bAbortTransaction);
	}

	public static final ConnectionProvider getConnectionProvider(String strProviderName)
	{
		return g_allConnectionProvider.get(strProviderName);
	}

	/**
	 * 注册连接提供者：销毁同名的旧提供者，启动新提供者并读取数据库元数据。
	 */
	public static final void setConnectionProvider(String				providerName,
	                                               ConnectionProvider provider) throws ModelException
	{
		// A null or empty name is refused before anything is started or replaced.
		if(providerName == null || providerName.length() == 0){
			String reason = "Provider名称为空";
			log.error(reason);

			throw new ModelException(reason, ModelException.ErrorCode.ERR_CONFIG);
		}

		Connection conn = null;
		// The key is set before start so the provider has it from the beginning.
		provider.setKey(g_key);
		ConnectionProvider connectionProvider = g_allConnectionProvider.get(providerName);
		// An existing provider of the same name is removed from the table and destroyed before the
		// new one is started.
		if(connectionProvider != null)
		{
			// 将原来的connectionProvider清楚
			g_allConnectionProvider.remove(providerName);

			connectionProvider.destroy();
			connectionProvider = null;
		}

		connectionProvider = provider;

		// 确保数据连接
		connectionProvider.start();
		try
		{
			// Opens one connection only to read metadata; it is closed in the finally block.
			conn = connectionProvider.getConnection();
			setMetaData(providerName, conn);
			// The global flags, which setMaxRows and setFetchSize read, follow the last provider.
			setMetaData(conn);
		}
		catch(SQLException eSQL)
		{
			// 连接失败时不抛出异常，仍然注册提供者
			System.err.println(eSQL.getMessage());
			// A metadata failure is logged and registration goes on, so the capability tables may
			// have no entries for this name.
			log.warn("设置连接失败：" + eSQL);
		}
		catch(Exception e)
		{
			System.err.println(e.getMessage());
			log.error("设置连接提供者异常：" + e,e);
		}
		finally
		{
			try
			{
				if(conn != null)
				{
					conn.close();
				}
			}
			catch(Exception excep)
			{
			}
		}

		// Registration happens even when the metadata probe failed.
		g_allConnectionProvider.put(providerName, provider);

		// 检查数据库连接URL
		if(connectionProvider.getServerURL() == null)
		{
			log.error("数据库提供者：" + providerName + "没有设置数据库连接路径serverURL！");
		}
	}

	public static final String getLargeTextField(String		strProviderName,
	                                             ResultSet	rs,
	                                             int		columnIndex) throws SQLException
	{
		boolean	bStreamLargeText = false;

		// A null or empty name uses the global streaming flag; a named provider with no entry
		// reads as plain text.
		if(strProviderName != null && strProviderName.length() > 0)
		{
			Boolean objValue = g_allStreamLargeText.get(strProviderName);
			if(objValue != null)
			{
				bStreamLargeText = objValue;
			}
		}
		else
		{
			bStreamLargeText = g_isStreamLargeText;
		}

		if(bStreamLargeText)
		{
			Reader bodyReader = null;
			try
			{
				// A null reader means an SQL NULL column, and the method returns null.
				bodyReader = rs.getCharacterStream(columnIndex);
				if(bodyReader != null)
				{
					char buf[] = new char[256];
					StringWriter out = new StringWriter(256);

					int len;
					// Copies 256 characters at a time until read returns -1, so a text of 600
					// characters takes three reads of 256, 256 and 88.
					while((len = bodyReader.read(buf)) >= 0)
					{
						out.write(buf, 0, len);
					}

					String value = out.toString();
					out.close();
					return value;
				}

				return null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any read failure is reported as an SQLException with a fixed message.
				throw new SQLException("Failed to load text field");
			}
			finally
			{
				try
				{
					bodyReader.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		else
		{
			return rs.getString(columnIndex);
		}
	}

	public static final String getLargeTextField(ResultSet	rs,
	                                             int		columnIndex) throws SQLException
	{
		return getLargeTextField(null, rs, columnIndex);
	}

	public static final void setLargeTextField(PreparedStatement	pstmt,
	                                           int				parameterIndex,
	                                           String			value) throws SQLException
	{
		// Chooses between streaming and setString by the global flag only, which follows the last
		// registered provider.
		if(g_isStreamLargeText)
		{
			Reader bodyReader = null;
			try
			{
				bodyReader = new StringReader(value);
				// The stream length passed to the driver is the value's character count.
				pstmt.setCharacterStream(parameterIndex, bodyReader, value.length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new SQLException("Failed to set text field.");
			}
		}
		else
		{
			pstmt.setString(parameterIndex, value);
		}
	}

	public static final void setMaxRows(Statement	stmt,
	                                    int			maxRows) throws SQLException
	{
		// Skipped for drivers flagged as not supporting it; a driver error is swallowed so the
		// query still runs.
		if(g_isSupportsMaxRows)
		{
			try
			{
				stmt.setMaxRows(maxRows);
			}
			catch(java.lang.Throwable t)
			{
			}
		}
	}

	public static final void setFetchSize(ResultSet	rs,
	                                      int		fetchSize) throws SQLException
	{
		// Same pattern as setMaxRows, applied to the fetch-size hint on a result set.
		if(g_isSupportsFetchSize)
		{
			try
			{
				rs.setFetchSize(fetchSize);
			}
			catch(java.lang.Throwable t)
			{
			}
		}
	}

	/**
	 * Rewrites the global flags from one connection's metadata; the database type changes only for
	 * Oracle or MySQL, so any other product keeps the type an earlier provider set.
	 */
	private static final void setMetaData(Connection con) throws SQLException
	{
		DatabaseMetaData metaData = con.getMetaData();
		g_isSupportsTransactions = metaData.supportsTransactions();
		g_isSupportsSubqueries = metaData.supportsCorrelatedSubqueries();

		// Default values.
		g_isStreamLargeText = false;
		g_isSupportsMaxRows = true;
		g_isSupportsFetchSize = true;

		// Names are lowercased and matched by substring; the first matching branch wins, e.g. an
		// Oracle product whose driver name contains "auguro" ends with no streaming, fetch size on
		// and max rows off.
		String dbName = metaData.getDatabaseProductName().toLowerCase();
		String driverName = metaData.getDriverName().toLowerCase();
		if(dbName.indexOf("oracle") != -1)
		{
			g_databaseType = DatabaseType.ORACLE;

			// Stream large text from Oracle drivers.
			g_isStreamLargeText = true;

			if(driverName.indexOf("auguro") != -1)
			{
				g_isStreamLargeText = false;
				g_isSupportsFetchSize = true;
				g_isSupportsMaxRows = false;
			}
		}
		else if(dbName.indexOf("postgres") != -1)
		{
			g_isSupportsFetchSize = false;
		}
		else if(dbName.indexOf("interbase") != -1)
		{
			g_isSupportsFetchSize = false;
			g_isSupportsMaxRows = false;
		}
		else if(dbName.indexOf("sql server") != -1 && driverName.indexOf("una") != -1)
		{
			g_isSupportsFetchSize = true;
			g_isSupportsMaxRows = false;
		}
		else if(dbName.indexOf("mysql") != -1)
		{
			g_databaseType = DatabaseType.MYSQL;
		}
	}

	/**
	 * Per-name counterpart of setMetaData(Connection): the same branch rules fill local values,
	 * and the type starts at OTHER for each provider.
	 */
	private static final void setMetaData(String strProviderName, Connection con) throws SQLException
	{
		DatabaseMetaData metaData = con.getMetaData();
		g_allSupportsTransactions.remove(strProviderName);
		g_allSupportsTransactions.put(strProviderName, new Boolean(metaData.supportsTransactions()));
		g_allSupportsTransactions.remove(strProviderName);
		g_allSupportsTransactions.put(strProviderName, new Boolean(metaData.supportsCorrelatedSubqueries()));

		// Default values.
		boolean	bStreamLargeText = false;
		boolean	bSupportsMaxRows = true;
		boolean	bSupportsFetchSize = true;

		String dbName = metaData.getDatabaseProductName().toLowerCase();
		String driverName = metaData.getDriverName().toLowerCase();
		DatabaseType objDatabaseType = DatabaseType.OTHER;

		if(dbName.indexOf("oracle") != -1)
		{
			objDatabaseType = DatabaseType.ORACLE;

			// Stream large text from Oracle drivers.
			bStreamLargeText = true;

			if(driverName.indexOf("auguro") != -1)
			{
				bStreamLargeText = false;
				bSupportsFetchSize = true;
				bSupportsMaxRows = false;
			}
		}
		else if(dbName.indexOf("postgres") != -1)
		{
			bSupportsFetchSize = false;
		}
		else if(dbName.indexOf("interbase") != -1)
		{
			bSupportsFetchSize = false;
			bSupportsMaxRows = false;
		}
		else if(dbName.indexOf("sql server") != -1 && driverName.indexOf("una") != -1)
		{
			bSupportsFetchSize = true;
			bSupportsMaxRows = false;
		}
		else if(dbName.indexOf("mysql") != -1)
		{
			objDatabaseType = DatabaseType.MYSQL;
		}

		// Old entries for the name are removed and the new values are stored in all four tables.
		g_allStreamLargeText.remove(strProviderName);
		g_allSupportsMaxRows.remove(strProviderName);
		g_allSupportsFetchSize.remove(strProviderName);
		g_allDatabaseTypes.remove(strProviderName);

		g_allStreamLargeText.put(strProviderName, new Boolean(bStreamLargeText));
		g_allSupportsMaxRows.put(strProviderName, new Boolean(bSupportsMaxRows));
		g_allSupportsFetchSize.put(strProviderName, new Boolean(bSupportsFetchSize));
		g_allDatabaseTypes.put(strProviderName, objDatabaseType);
	}

	public static final DatabaseType getDatabaseType()
	{
		return g_databaseType;
	}

	public static final DatabaseType getDatabaseType(String strProviderName)
	{
		// Returns null for a name that was never registered, and the global type for a null name.
		if(strProviderName != null)
		{
			return g_allDatabaseTypes.get(strProviderName);
		}
		else
		{
			return g_databaseType;
		}
	}

	public static final boolean isProfilingEnabled()
	{
		return g_isProfilingEnabled;
	}

	/**
	 * An unknown name reads as false; a null name reads the global flag.
	 */
	public static final boolean isProfilingEnabled(String strProviderName)
	{
		if(strProviderName != null)
		{
			boolean bProfilingEnabled = false;
			Boolean objValue = g_allProfilingEnabled.get(strProviderName);
			if(objValue != null)
			{
				bProfilingEnabled = objValue;
			}
			return bProfilingEnabled;
		}
		else
		{
			return g_isProfilingEnabled;
		}
	}

	/**
	 * ProfiledConnection.start and stop are called only when the flag actually changes, so
	 * enabling twice starts once.
	 */
	public static final void setProfilingEnabled(boolean enable)
	{
		if(!g_isProfilingEnabled && enable)
		{
			ProfiledConnection.start();
		}
		else if(g_isProfilingEnabled && !enable)
		{
			ProfiledConnection.stop();
		}

		g_isProfilingEnabled = enable;
	}

	/**
	 * Only a name that already has a profiling entry is changed; a name without one is left as it
	 * is, and a null or empty name switches the global flag.
	 */
	public static final void setProfilingEnabled(String	strProviderName,
	                                             boolean	enable)
	{
		if(strProviderName != null && strProviderName.length() != 0)
		{
			boolean bProfilingEnabled = false;
			Boolean objValue = g_allProfilingEnabled.get(strProviderName);
			if(objValue != null)
			{
				bProfilingEnabled = objValue;

				if(!bProfilingEnabled && enable)
				{
					ProfiledConnection.start();
				}
				else if(bProfilingEnabled && !enable)
				{
					ProfiledConnection.stop();
				}

				bProfilingEnabled = enable;

				g_allProfilingEnabled.remove(strProviderName);
				g_allProfilingEnabled.put(strProviderName, new Boolean(bProfilingEnabled));
			}
		}
		else
		{
			setProfilingEnabled(enable);
		}
	}

	/**
	 * Strips the ";password=" segment from a URL for display, e.g. "a;password=x;user=u" becomes
	 * "a;user=u"; a URL ending in the password is cut at it, a match at position 0 is left alone,
	 * and null gives "".
	 */
	public static String getShowURL(String strDBURL)
	{
		if(strDBURL != null)
		{
			int nIndex = strDBURL.toLowerCase().indexOf(";password=");
			if(nIndex > 0)
			{
				// The search for the next ';' starts 10 characters on, just past ";password=".
				int nEnd = strDBURL.indexOf(';', nIndex + 10);
				if(nEnd > 0)
				{
					return strDBURL.substring(0, nIndex) + strDBURL.substring(nEnd);
				}
				else
				{
					return strDBURL.substring(0, nIndex);
				}
			}

			return strDBURL;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Closes the result set, then the statement, then the connection, each in its own try so one
	 * failure does not skip the rest.
	 */
	public static final void close(	Connection	objCon,
	                                Statement	objStmt,
	                                ResultSet	objRs)
	{
		try
		{
			if(objRs != null)
			{
				objRs.close();
				objRs = null;
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			if(objStmt != null)
			{
				objStmt.close();
				objStmt = null;
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			if(objCon != null)
			{
				objCon.close();
				objCon = null;
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Like the three-argument close, except that the connection goes through
	 * closeTransactionConnection so it is committed or rolled back first.
	 */
	public static final void close(	String		strProviderName,
	                                Connection	objCon,
	                                Statement	objStmt,
	                                ResultSet	objRs,
	                                boolean		bAbortTransaction)
	{
		try
		{
			if(objRs != null)
			{
				objRs.close();
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			if(objStmt != null)
			{
				objStmt.close();
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			if(objCon != null)
			{
				closeTransactionConnection(strProviderName, objCon, bAbortTransaction);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * 关闭所有的数据库连接
	 */
	public static synchronized void shutdown()
	{
		log.trace("开始关闭数据库连接...");

		// Destroys every provider and then clears the table, so a later getConnection rebuilds
		// providers from the settings.
		Enumeration<ConnectionProvider> enu = g_allConnectionProvider.elements();
		// 循环遍历枚举
		if(enu != null)
		{
			ConnectionProvider objProvider;
			while(enu.hasMoreElements())
			{
				objProvider = enu.nextElement();
				if(objProvider != null)
				{
					objProvider.destroy();
				}
			}

			g_allConnectionProvider.clear();
		}
	}

	/**
	 * 关闭指定的数据连接
	 */
	public static synchronized void shutdown(String strProviderName)
	{
		// Destroys and removes a single provider; the next getConnection for that name builds it
		// again.
		ConnectionProvider objProvider = g_allConnectionProvider.get(strProviderName);
		if(objProvider != null)
		{
			objProvider.destroy();
			g_allConnectionProvider.remove(strProviderName);
			log.info("已关闭连接池："+strProviderName);
		}
	}
}
