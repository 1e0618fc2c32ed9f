package com.lornelor.model.database;

import com.lornelor.model.ModelException;
import com.lornelor.model.util.Globals;
import com.lornelor.util.ProcessUtil;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.SystemNotifyUtils;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;
import com.lornelor.util.management.JMException;
import com.lornelor.util.management.MBeanServerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 默认数据库连接提供者对象。
 */
public class DefaultConnectionProvider implements ConnectionProvider {

	// 日志对象
    protected final static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.DefaultConnectionProvider");
    
    /**
     * 动态反射调用oracle.jdbc.driver.OracleConnection的setSessionTimeZone方法。
     */
    private static Method setTimeZoneMethod = null;
    
    // 数据库链接池
    private ConnectionPool pool = null;

    // 是否加密
    private boolean encrypt = true;

    // 数据库驱动器
    private String driver;

    // 数据库链接URL
    private String serverURL;

    // 数据库用户名称
    private String username;

    // 数据库用户密码
    private String password;

    // 最小连接数量
    private int minConnections;

    // 最大链接数量
    private int maxConnections;

    // 连接超时（天），用于计算连接重置间隔
    private double connectionTimeout;

    // 重试次数
    private int retry;

    // 连接最大使用时长（毫秒）
    private long maxAge;

    // 调试标识
    private boolean debug;

    // 监控标识
    private boolean monitor = false;

    // 时间类型使用标识
    private boolean useDateType = false;

    // 监控写入流
    private PrintWriter monitorWriter;

    // 空字符数组
    private byte[] emptyBytes = new byte[0];

    // Provider名称
    private String m_providerName;

    // 配置节点
    private Node configNode;

    // 提供者节点
    private Node providerNode;

    // 连接池键值
    private String poolKey = "";

    // 是否已经销毁
    private boolean destroyed = false;

    // 是否支持长整型
    private boolean supportsLong = true;

    /**
     * 设置连接池键值。
     * 
     * @param value
     *            键值
     */
    public final void setKey(final String value) {
        // A null value is ignored, so the key keeps its previous value, which starts as the empty
        // string. The pool writes the key into its log header when it starts and puts it in front
        // of most of its log and warning lines, so it tells apart several pools that write to the
        // same log directory.
        if (value != null) {
            poolKey = value;
        }
    }

    /**
     * 构造函数。
     * 
     * @param providerName Provider名称
     * @param config XML配置节点
     * @param provider XML Provide节点
     */
    public DefaultConnectionProvider(final String providerName,
            final Node config, final Node provider) {

        // nativeLoaded starts true, and init() sets it false on every path that returns normally,
        // whether or not the library loaded. So only the first provider built in this class loader
        // tries to load the native library. Later instances go straight to reading their
        // properties.
        if (nativeLoaded)
            init();
        // loadProperties throws ModelException for an empty provider name or a missing node, so a
        // provider is never built without configuration. The pool itself is not created here; a
        // caller must call start() before getConnection(), or getConnection throws an SQLException
        // saying the pool is not initialized.
        this.loadProperties(providerName, config, provider);
    }

    /**
     * 获取次链接提供者是否支持连接池。
     * 
     * @return 是否支持连接池
     */
    public final boolean isPooled() {
        // Returns true unconditionally, because getConnection on this provider hands out only
        // slots taken from its ConnectionPool.
        return true;
    }

    /**
     * 获取数据库连接。
     * 
     * @return 数据库链接对象
     */
    public final java.sql.Connection getConnection() throws SQLException {
        // -1 tells the pool to use its own configured maxAge as the allowed use time for this
        // checkout, instead of a time chosen by the caller.
        return this.getConnection(-1);
    }

    /**
     * 获取数据库连接。
     * 
     * @param maxage
     *            最大年龄
     * @return 数据库链接对象
     */
    public final java.sql.Connection getConnection(final long maxage) throws SQLException {
        // pool is null before start(), when start() could not build it (missing driver or URL, or
        // log and startup I/O failures), and after destroy(). The destroyed flag tells a shut-down
        // provider apart from one that was never started, so the caller gets a different message
        // for each.
        if (pool == null) {
            if (destroyed)
                throw new SQLException("系统已关闭");
            StringBuffer sb = new StringBuffer();
            if (this.m_providerName != null) {
                sb.append("数据库连接池");
                sb.append(this.m_providerName);
            } else {
                sb.append("默认的数据库连接池");
            }
            sb.append("未初始化就调用了获取数据库连接。");
            System.err.println(sb.toString());
            log.error(sb.toString());
            // The text is kept in m_errorMessage as well as in the exception, so a caller can read
            // it later through getErrorMessage().
            this.m_errorMessage = sb.toString();
            throw new java.sql.SQLException(sb.toString());
        } else {
            java.sql.Connection con = null;
            // The pool call scans slots, may open or add connections, and can wait up to ten
            // rounds of 500 ms when every slot is busy. It returns null rather than throwing when
            // nothing becomes free or the pool is shutting down.
            con = pool.getConnection(maxage);
            // Copied whether or not a slot was found. After a first-try success the pool's message
            // is empty. If a slot was found only in a later round, the message left by the earlier
            // exhausted round is still reported here.
            this.m_errorMessage = pool.getErrorMessage();
            if (con != null) {
                // The wrapper's close() returns the slot to the pool instead of closing the
                // physical connection. Statements created from it are wrapped so their SQL can be
                // recorded, timed and checked for broken links.
                return new ConnectionWrapper(con, pool);
            } else {
                // Builds the failure text from the provider name, or the default label when it is
                // null. If the provider was destroyed, the shutdown note is used; otherwise the
                // pool's own error message is appended after a fixed phrase.
                String msg = String.format("%s%s", (this.m_providerName != null) ? this.m_providerName
                        : "默认连接", destroyed ? "系统已关闭" : String.format(" 不能获取有效的数据库连接对象：%s", this.m_errorMessage));
                System.err.println(msg);
                SQLException e = new SQLException(msg);

                // Logged at error with only the provider name; the full reason is carried in the
                // exception and in m_errorMessage.
                log.error("{}获取数据库连接失败", (this.m_providerName != null) ? this.m_providerName
                        : "默认连接");
                this.m_errorMessage = msg;
                throw e;
            }
        }
    }

    /**
     * 获取日志文件路径。
     * 
     * @return 日志文件路径
     */
    private final String logFilePath() {
        // -1 means no numeric suffix, because logFilePath(int) appends one only for indexes above
        // zero.
        return this.logFilePath(-1);
    }

    /**
     * 获取日志文件路径。
     * 
     * @param index
     *            索引号
     * @return 日志文件路径
     */
    private final String logFilePath(final int index) {
        // A two-digit year, month and day pattern gives one log file name per calendar day. A pool
        // started again on the same day appends to that day's file.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        StringBuffer buffer = new StringBuffer();
        // Reads dbProviderClass.jdbc.log from the parent of the provider node. A missing or empty
        // value falls back to a logs directory under Globals.getHome(), the same lookup setMonitor
        // uses for its CSV files.
        String path = XMLProperties.getText(this.providerNode.getParentNode(),
                "dbProviderClass.jdbc.log", false);
        if (path != null && path.length() != 0)
            buffer.append(path);
        else
            buffer.append(Globals.getHome()).append(File.separatorChar).append(
                    "logs");
        File f = new File(buffer.toString());
        // Creates the directory when it is absent. The result of mkdirs is not checked; if
        // creation fails, the later file open fails and start() moves on to numbered file names.
        if (!f.isDirectory() || !f.exists()) {
            f.mkdirs();
            System.out.println("Create Directory " + buffer);
        }
        // Reuses the buffer: the directory text is cleared and rebuilt as the absolute path, a
        // separator, the fixed prefix and the day stamp.
        buffer.delete(0, buffer.length()).append(f.getAbsolutePath()).append(
                File.separatorChar).append("DefaultConnectionProvider.").append(
                sdf.format(new Date()));
        // A positive index adds a dash and the index formatted by StringUtils.numberToStr with
        // width argument 3, before the .log extension. This gives each retry in start() a
        // different file name for the same day.
        if (index > 0)
            buffer.append('-').append(StringUtils.numberToStr(index, 3));
        buffer.append(".log");
        return buffer.toString();
    }

    /**
     * 启动数据库连接。
     */
    public final void start() {
        // Without a driver class or server URL no pool is built. Later getConnection calls then
        // throw the not-initialized SQLException, since pool stays null.
        if (driver == null || this.serverURL == null) {
            String msg = "不能获取" + this.m_providerName + "的数据库配置，驱动：" + driver
                    + " 数据库路径："
                    + ConnectionManager.getShowURL(this.serverURL);
            System.err.println(msg);
            log.error(msg);
            return;
        }
        if (log.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer().append("开始连接 ");
            if (this.m_providerName != null) {
                buffer.append(this.m_providerName).append(' ');
            }
            buffer.append(ConnectionManager.getShowURL(this.serverURL))
                    .append(" ...");
            log.debug(buffer.toString());
        }
        // The ConnectionPool constructor opens the log, writes a pid file next to it, opens the
        // minimum number of connections with retries and starts the monitor thread. A
        // FileNotFoundException that escapes it comes from opening that pid file, because failures
        // to open the log itself are handled inside the constructor.
        try {
            pool = new ConnectionPool(driver, this.serverURL, username,
                    password, minConnections, maxConnections, logFilePath(),
                    connectionTimeout, maxAge, debug);
        } catch (FileNotFoundException e) {
            // i is declared outside the loop so the number of suffixes tried is still known when
            // the loop ends.
            int i;
            // Tries suffixes 1 to 999 in turn. Each try builds a complete new pool, including its
            // startup connections, against a different log path.
            for (i = 1; i < 1000; i++) {
                try {
                    pool = new ConnectionPool(driver, this.serverURL, username,
                            password, minConnections, maxConnections,
                            this.logFilePath(i), connectionTimeout, maxAge,
                            debug);
                    // Stops at the first suffix that yields a pool.
                    break;
                } catch (FileNotFoundException e1) {
                    // 尝试下一个日志文件名
                } catch (IOException e1) {
                    // An I/O failure other than file-not-found is logged, and the loop still moves
                    // on to the next suffix.
                    if (log != null)
                        log.error("Error starting DbConnectionDefaultPool: "
                                + e1, e1);
                    else {
                        System.err
                                .println("Error starting DbConnectionDefaultPool: "
                                        + e1);
                        e1.printStackTrace();
                    }
                }
            }
            // i reaches 1000 only when every suffix failed. The logged message shows the
            // unsuffixed path, and pool stays null.
            if (i >= 1000)
                log.error("不能写入日志：" + this.logFilePath());
        } catch (java.io.IOException e) {
            // Any other I/O failure from the first try also leaves pool null. The provider stays
            // unusable until restart() succeeds.
            if (log != null)
                log.error("Error starting DbConnectionDefaultPool: " + e, e);
            else {
                System.err.println("Error starting DbConnectionDefaultPool: "
                        + e);
                e.printStackTrace();
            }
        }

    }

    /**
     * 重新启动数据库连接。
     */
    public void restart() {
        // The order matters. destroy() marks the provider destroyed and shuts down the current
        // pool. Properties are then read again from the saved XML nodes, so edits to those nodes
        // take effect, and start() builds a new pool. Values set through the setters since loading
        // are replaced by the XML values.
        this.destroy();
        this.loadProperties(this.m_providerName, this.configNode,
                this.providerNode);
        this.start();
    }

    /**
     * 销毁数据库连接。
     */
    public void destroy() {
        // Set before the shutdown, so requests that arrive while the pool closes get the shutdown
        // message, and the pool treats a forced close as expected rather than throwing.
        this.destroyed = true;
        if (pool != null) {
            try {
                // A timeout of 1 ms gives the monitor thread and any borrowers almost no time.
                // Connections still checked out are closed under their borrowers, who then see
                // failures on their next call.
                pool.shutdown(1);
            } catch (Exception ex) {
                // 摧毁时要求不抛异常。
                log.info("销毁时异常。", ex);
            } catch (NoClassDefFoundError ecd) {
            }
        }
        // Cleared even when shutdown threw, so no later call reaches the old pool through this
        // provider.
        pool = null;
    }

    /**
     * 销毁此数据库连接Provider。
     */
    @Override
    public void finalize() {
        // Runs destroy() when the provider is garbage collected, so pooled connections are closed
        // even if no one called destroy().
        this.destroy();
    }

    /**
     * 获取数据库驱动器名称。
     * 
     * @return 数据库驱动器名称
     */
    public final String getDriver() {
        return driver;
    }

    /**
     * 设置数据库驱动器名称。
     * 
     * @param value
     *            驱动器名称
     */
    public final void setDriver(final String value) {
        // Each setter changes the field and then writes every setting into Globals through
        // storeProperties. A running pool keeps the values it was built with until it is rebuilt.
        this.driver = value;
        this.storeProperties();
    }

    /**
     * 获取数据库服务器地址。
     * 
     * @return 数据库服务器地址
     */
    public final String getServerURL() {
        // An empty URL string is reported as null, so callers can treat unset and empty the same
        // way.
        if (this.serverURL != null && this.serverURL.length() > 0)
            return this.serverURL;
        else
            return null;
    }

    /**
     * 设置数据库服务器地址。
     * 
     * @param value
     *            数据库服务器地址
     */
    public final void setServerURL(final String value) {
        // Changing the URL does not touch the running pool; it takes effect only when a new pool
        // is built.
        this.serverURL = value;
        this.storeProperties();
    }

    /**
     * 获取数据库用户名称。
     * 
     * @return 数据库用户名称
     */
    public final String getUsername() {
        return username;
    }

    /**
     * 设置数据库用户名称。
     * 
     * @param value
     *            数据库用户名称
     */
    public final void setUsername(final String value) {
        // With jdbc.encrypt on, storeProperties records the user name after passing it through d,
        // not as given.
        this.username = value;
        this.storeProperties();
    }

    /**
     * 设置数据库用户密码。
     * 
     * @param value
     *            用户密码
     */
    public final void setPassword(final String value) {
        // No getter exists for the password. With encryption on, the copy stored in Globals is the
        // result of f, not the plain value.
        this.password = value;
        this.storeProperties();
    }

    /**
     * 获取最小链接数量。
     * 
     * @return 最小链接数量
     */
    public final int getMinConnections() {
        return minConnections;
    }

    /**
     * 设置最小连接数量。
     * 
     * @param value
     *            最小连接数量
     */
    public final void setMinConnections(final int value) {
        // Only the stored copy changes. The pool sizes its slot arrays once, from maxConnections,
        // when it is created, and starts with minConnections open.
        this.minConnections = value;
        this.storeProperties();
    }

    /**
     * 获取最大连接数量。
     * 
     * @return 最大连接数量
     */
    public final int getMaxConnections() {
        return this.maxConnections;
    }

    /**
     * 设置最大连接数量。
     * 
     * @param value
     *            最大连接数量
     */
    public final void setMaxConnections(final int value) {
        // The running pool's arrays keep their old length. A larger value takes effect only in a
        // pool built later.
        this.maxConnections = value;
        this.storeProperties();
    }

    /**
     * 获取链接超时间。
     * 
     * @return 链接超时时间
     */
    public final double getConnectionTimeout() {
        return this.connectionTimeout;
    }

    /**
     * 获取重试次数。
     * 
     * @return 重试次数
     */
    public final int getRetry() {
        // Used only while a pool is being created, as the number of startup attempts.
        return this.retry;
    }

    /**
     * 获取最大年龄。
     * 
     * @return 最大年龄
     */
    public final long getMaxAge() {
        // maxAge is held in milliseconds, and this getter reports seconds; for example, the
        // default 300000 ms is returned as 300.
        return this.maxAge / 1000;
    }

    /**
     * 光判断SQLException是否是可恢复异常。
     * 
     * @param sqlExcepetion 数据库SQL操作异常
     * @return 是否可以恢复正常
     */
    protected boolean checkConnectioned(ConnectionPool pool, Connection con,
            SQLException sqlExcepetion) {

        // Returns true when the error looks tied to the statement, and false when the connection
        // is judged unusable. In the false case the pool reset below runs and the caller's
        // exception still propagates, since callers here ignore the result and rethrow.
        boolean ok = true;
        // A recoverable SQL exception means the link must be rebuilt, so the code-based checks
        // below are skipped and the pool reset runs.
        if ((sqlExcepetion instanceof SQLRecoverableException)) {
            // SQLRecoverableException 表示连接需要重建
            ok = false;
        }

        if (ok) {
            // The error code and SQL state are vendor values and are matched literally below.
            // Nothing is inferred from them beyond the listed cases.
            int errorCode = sqlExcepetion.getErrorCode();
            String sqlState = sqlExcepetion.getSQLState();
            try {
                String errorMsg = sqlExcepetion.getMessage();
                // ORA-00604 anywhere in the message triggers a full provider restart instead of a
                // pool reset, and ok stays true, so the reset at the end does not run.
                boolean oraIdle = errorMsg.indexOf("ORA-00604") >= 0;
                if (oraIdle) {
                    log
                            .error(
                                    "{}执行查询异常：{} - SQLState={} ErrorCode={} 重置连接",
                                    new Object[] { this.m_providerName, errorMsg, sqlState,
                                    Integer.valueOf(errorCode) });
                    // restart() shuts down the pool the caller's connection belongs to, including
                    // that connection, and builds a fresh pool from the saved XML nodes. The pool
                    // and connection passed in here still refer to the old pool.
                    this.restart();
                } else {
                    // Error code 0 with SQLState 08001 or 08S01, and error codes 17008 and 17002,
                    // close the connection and set ok false. Any other code leaves ok true and the
                    // connection open.
                    switch (errorCode) {
                    case 0: // 08001: SQLServer 不能建立连接。
                            // 08S01: SQLServer 通信链路故障。
                        if ("08001".equals(sqlState)) {
                            if (con != null) {
                                if (log.isDebugEnabled())
                                    log.debug("SQLServer 不能建立连接。");
                                // When con is a ConnectionWrapper, close() rolls back pending
                                // work, frees the slot and drops the wrapper's references; the
                                // physical connection stays in the pool.
                                con.close();
                            }
                            ok = false;
                        } else if ("08S01".equals(sqlState)) {

                            if (con != null) {
                                if (log.isDebugEnabled()) {
                                    if (con.isClosed()) {
                                        log.debug("数据库连接已关闭。");
                                    } else {
                                        log.debug("SQLServer 数据库操作时网络错误。");
                                    }
                                }
                            }
                            con.close();
                            ok = false;
                        }
                        break;
                    // Treated like the link failures above: the connection is closed and the pool
                    // reset follows.
                    case 17008:
                        con.close();
                        ok = false;
                        break;
                    case 17002:
                        con.close();
                        ok = false;
                        break;
                    default:
                    }
                }
            } catch (SQLException sfe) {
                log.error("获取SQL状态异常：{} State：{} ：{}", new Object[] {
                        sfe.getErrorCode(), sfe.getSQLState(),
                        sfe.getMessage() });
            }
        }
        // resetConnections does nothing unless con is found among the pool's current physical
        // connections. Anything it throws is swallowed, so the caller's original SQLException is
        // the one that propagates.
        if (!ok) {
            try {
                pool.resetConnections(con);
            } catch (Exception ex2) {
            }
            // Logged whenever ok is false, whether or not the reset actually changed anything.
            log.error("发现数据库已经不可用。");
        }
        return ok;
    }

    /**
     * 是否属于调试模式。
     * 
     * @return 是否调试模式
     */
    public final boolean isDebug() {
        return this.debug;
    }

    /**
     * 设置调试模式。
     * 
     * @param been
     *            是否调试模式
     */
    public final void setDebug(final boolean been) {
        // Changes only the provider's flag, which the statement wrappers read. The pool copied
        // debug when it was built and keeps its own copy, settable through JMX.
        this.debug = been;
    }

    /**
     * 是否启动监控。
     * 
     * @return 是否启动监控
     */
    public final boolean isMonitor() {
        return this.monitor;
    }

    /**
     * 启动监控。
     * 
     * @param been
     *            是否启动监控
     */
    public final void setMonitor(final boolean been) {
        // Switching monitoring off closes and drops the CSV writer. Switching it on only records
        // the flag; the block below then opens the file.
        if (been != this.monitor) {
            if (this.monitor) {
                if (monitorWriter != null) {
                    monitorWriter.close();
                    monitorWriter = null;
                }
            }
            this.monitor = been;
        }
        // Also runs when monitoring was already on but the writer is null, for example after pool
        // shutdown closed it. Calling setMonitor(true) again then starts a new CSV file.
        if (this.monitor && monitorWriter == null) {
            Date d = new Date();
            // Same directory lookup as logFilePath, but the directory is not created here. If it
            // is missing the open fails, only an error is logged, and monitoring stays effectively
            // off.
            String path = XMLProperties.getText(this.providerNode
                    .getParentNode(), "dbProviderClass.jdbc.log", false);
            if (path == null || path.length() == 0) {
                String pathname = Globals.getHome();
                path = pathname + File.separatorChar + "logs";
            }
            // The timestamp has one-second resolution, so enabling monitoring in a new second
            // starts a new CSV named <provider>-SQL-<timestamp>.csv, and enabling it twice within
            // one second appends to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd_HH.mm.ss");
            String filename = path + File.separatorChar
                    + ((this.m_providerName == null) ? "defaultProvider"
                            : this.m_providerName) + "-SQL-" + sdf.format(d)
                    + ".csv";
            try {
                // Append mode with autoflush, so every println reaches the file at once and an
                // existing file of the same name is extended rather than replaced.
                this.monitorWriter = new PrintWriter(new FileOutputStream(
                        filename, true), true);
                // The header names the three columns that logSql writes: start time, elapsed
                // milliseconds and the quoted SQL.
                monitorWriter.println("调用时间,历时(毫秒),SQL");
            } catch (java.io.IOException e) {
                // monitorWriter stays null, so the statement wrappers skip timing and SQL logging.
                log.error("无法创建SQL监控文件：" + filename);
            }
        }
    }

    /**
     * 获取是否使用时间类函数的标志。
     * 
     * @return 是否使用时间类函数
     */
    public final boolean isUseDateType() {
        return this.useDateType;
    }

    /**
     * 设置是否使用时间类函数的标志。
     * 
     * @param been
     *            是否使用时间类函数
     */
    public final void setUseDateType(final boolean been) {
        // Only changes how later time values are bound and read; data already stored is not
        // converted.
        this.useDateType = been;
    }

    /**
     * 设置连接超时时长。
     * 
     * @param value
     *            连接超时时长
     */
    public final void setConnectionTimeout(final double value) {
        // The value is in days. The pool turns it into a recycle interval in milliseconds; for
        // example, 0.5 becomes 43,200,000 ms, and results under 30,000 ms are raised to 30,000.
        this.connectionTimeout = value;
        this.storeProperties();
    }

    /**
     * 设置重试次数。
     * 
     * @param value
     *            重试次数
     */
    public final void setRetry(final int value) {
        // Read only when a pool is being created. Each attempt there opens the whole starting set,
        // a negative value keeps trying without end, and 0 makes no attempt.
        this.retry = value;
        this.storeProperties();
    }

    /**
     * 设置连接年龄。
     * 
     * @param value
     *            连接年龄
     */
    public final void setMaxAge(final long value) {
        // Takes seconds and stores milliseconds; for example, 300 becomes 300000. The running pool
        // keeps its own value, which JMX setMaxAge can change.
        this.maxAge = value * 1000;
        this.storeProperties();
    }

    /**
     * 设置时间参数。
     * 
     * @param pstmt
     *            执行语句对象
     * @param idx
     *            索引号
     * @param value
     *            要设置的时间参数值
     */
    public final void setTimeLong(PreparedStatement pstmt, int idx, long value) throws SQLException {
        // Statements from this provider's wrappers go through setTimeLong, so the useDateType
        // choice applies to them. Any other PreparedStatement always gets the raw long.
        if (pstmt instanceof PreparedStatementWrapper) {
            ((PreparedStatementWrapper) pstmt).setTimeLong(idx, value);
        } else {
            pstmt.setLong(idx, value);
        }
    }

    /**
     * 从指定的字段中获取时间值。
     * 
     * @param rs
     *            结果集
     * @param index
     *            索引号
     * @return 以毫秒表示的时间 long 整数
     */
    public final long getTimeLong(ResultSet rs, int index) throws SQLException {
        // With useDateType the column is read as a timestamp. Both paths read NULL as 0.
        if (!useDateType) {
            return rs.getLong(index);
        } else {
            // getTimestamp gives null for SQL NULL, which is turned into 0 here to match the
            // plain-long path.
            Timestamp time = rs.getTimestamp(index);
            return time != null ? time.getTime() : 0;
        }
    }

    /**
     * 从指定的字段中获取时间值。
     * 
     * @param rs
     *            结果集
     * @param columnName
     *            字段名称
     * @return 时间对应的毫秒数
     */
    public final long getTimeLong(ResultSet rs, String columnName) throws SQLException {
        // Same two modes as the index version, selected by column name.
        if (!useDateType) {
            return rs.getLong(columnName);
        } else {
            Timestamp time = rs.getTimestamp(columnName);
            return time != null ? time.getTime() : 0;
        }
    }

    /**
     * 加载配置属性。
     * 
     * @param providerName
     *            提供者名称
     * @param config
     *            XML节点
     * @param provider
     *            提提供者XML节点
     */
    public final void loadProperties(final String providerName,
            final Node config, final Node provider) {

        // Validation runs before any field is assigned, so a failed call leaves the previous
        // configuration in place.
        if (providerName == null || providerName.length() == 0) {
            String msg = "Provider名称不能为空";
            log.error(msg);
            throw new ModelException(msg,
                    ModelException.ErrorCode.ERR_CONFIG);
        }
        if (provider == null || config == null) {
            String msg = "config中没有配置Provider：" + providerName;
            log.error(msg);
            throw new ModelException(msg,
                    ModelException.ErrorCode.ERR_CONFIG);
        }

        // The nodes are kept so restart() can read the same configuration again.
        this.m_providerName = providerName;
        this.configNode = config;
        this.providerNode = provider;
        // Most settings are looked up first under a jdbc. prefix on the provider node and then as
        // a plain child of the shared config node; the URL, user and password are read only from
        // the provider node, and the encrypt flag only from the provider node with a default.
        this.driver = XMLProperties.getText(this.providerNode, "jdbc.driver",
                false);
        if (this.driver == null) {
            this.driver = XMLProperties.getText(this.configNode, "driver",
                    false);
        }
        // Encryption is on unless the provider node sets jdbc.encrypt to false.
        this.encrypt = XMLProperties.getTextBool(providerNode, "jdbc.encrypt",
                true);
        this.serverURL = XMLProperties.getText(this.providerNode,
                "jdbc.serverURL", true);
        this.username = XMLProperties.getText(this.providerNode,
                "jdbc.username", true);
        this.password = XMLProperties.getText(this.providerNode,
                "jdbc.password", true);
        // When the native library is not loaded, the first native call throws UnsatisfiedLinkError
        // and the block ends. The URL, user and password then keep the text read from XML, and
        // only a warning is logged.
        if (encrypt) {
            try {
                this.serverURL = this.a(serverURL);
                this.username = this.c(username);
                this.password = this.e(password);
            } catch (java.lang.UnsatisfiedLinkError e) {
                log.warn("没有本地库，不支持设置加密。");
            }
        }
        // -1 marks an absent value. Any negative result falls through to the config node, whose
        // default is 3 connections.
        this.minConnections = XMLProperties.getTextInt(this.providerNode,
                "jdbc.minConnections", -1);
        if (this.minConnections < 0) {
            this.minConnections = XMLProperties.getTextInt(this.configNode,
                    "minConnections", 3);
        }
        // The default is 10. This value also becomes the fixed length of every per-slot array in a
        // pool built from it.
        this.maxConnections = XMLProperties.getTextInt(this.providerNode,
                "jdbc.maxConnections", -1);
        if (this.maxConnections < 0) {
            this.maxConnections = XMLProperties.getTextInt(this.configNode,
                    "maxConnections", 10);
        }
        // Provider value first, then the config node, then 0.5 days.
        this.connectionTimeout = XMLProperties.getTextDouble(this.providerNode,
                "jdbc.connectionTimeout", -1);
        if (this.connectionTimeout < 0) {
            this.connectionTimeout = XMLProperties.getTextDouble(this.configNode,
                    "connectionTimeout", 0.5);
        }
        // Provider value first, then the config node, then 5 startup attempts.
        this.retry = XMLProperties.getTextInt(this.providerNode, "jdbc.retry",
                -1);
        if (this.retry < 0) {
            this.retry = XMLProperties.getTextInt(this.configNode, "retry", 5);
        }
        // The value is multiplied by 1000 before the sign test, so a missing value becomes -1000
        // and falls back; the config default of 300 s becomes 300000 ms. An explicit 0 is kept,
        // and the pool treats an allowed time of 0 as never reclaim.
        this.maxAge = XMLProperties.getTextLong(this.providerNode,
                "jdbc.maxAge", -1) * 1000;
        if (this.maxAge < 0) {
            this.maxAge = XMLProperties.getTextLong(this.configNode, "maxAge",
                    300L) * 1000;
        }
        // The config node's value is the default for the provider lookup, so the provider setting
        // wins whenever both exist and the config node decides only when the provider node has
        // none.
        this.debug = XMLProperties.getTextBool(this.providerNode, "jdbc.debug",
                XMLProperties.getTextBool(this.configNode, "debug", false));
        // Monitoring and date mode are only ever switched on here. A reload where both are absent
        // leaves an earlier true value in place.
        if (XMLProperties.getTextBool(this.providerNode, "jdbc.monitor",
                XMLProperties.getTextBool(this.configNode, "monitor", false))) {
            this.setMonitor(true);
        }
        if (XMLProperties.getTextBool(this.providerNode, "jdbc.useDateType",
                XMLProperties.getTextBool(this.configNode, "useDateType",
                        false))) {
            this.setUseDateType(true);
        }
    }

    /**
     * 保持配置属性到Globals。
     */
    private final void storeProperties() {
        // Keys have the form database.<providerName>.<setting>, or
        // database.defaultProvider.<setting> while no name is set; for example, provider orders
        // writes its driver to database.orders.driver.
        Globals.setProperty(
                (this.m_providerName == null) ? "database.defaultProvider.driver"
                        : "database." + this.m_providerName + ".driver",
                this.driver);
        // With encryption on, the URL, user and password are passed through b, d and f before
        // being stored; otherwise they are stored as held.
        if (encrypt) {
            Globals.setProperty(
                    (this.m_providerName == null) ? "database.defaultProvider.serverURL"
                            : "database." + this.m_providerName + ".serverURL",
                    this.b(this.serverURL));
            Globals.setProperty(
                    (this.m_providerName == null) ? "database.defaultProvider.username"
                            : "database." + this.m_providerName + ".username",
                    this.d(this.username));
            Globals.setProperty(
                    (this.m_providerName == null) ? "database.defaultProvider.password"
                            : "database." + this.m_providerName + ".password",
                    this.f(this.password));
        } else {
            Globals.setProperty(
                    (this.m_providerName == null) ? "database.defaultProvider.serverURL"
                            : "database." + this.m_providerName + ".serverURL",
                    this.serverURL);
            Globals.setProperty(
                    (this.m_providerName == null) ? "database.defaultProvider.username"
                            : "database." + this.m_providerName + ".username",
                    this.username);
            Globals.setProperty(
                    (this.m_providerName == null) ? "database.defaultProvider.password"
                            : "database." + this.m_providerName + ".password",
                    this.password);
        }
        // Numbers are stored as text, and maxAge is divided back to seconds, matching getMaxAge().
        Globals.setProperty(
                (this.m_providerName == null) ? "database.defaultProvider.minConnections"
                        : "database." + this.m_providerName + ".minConnections",
                Integer.toString(this.minConnections));
        Globals.setProperty(
                (this.m_providerName == null) ? "database.defaultProvider.maxConnections"
                        : "database." + this.m_providerName + ".maxConnections",
                Integer.toString(this.maxConnections));
        Globals.setProperty(
                (this.m_providerName == null) ? "database.defaultProvider.connectionTimeout"
                        : "database." + this.m_providerName + ".connectionTimeout",
                Double.toString(this.connectionTimeout));
        Globals.setProperty(
                (this.m_providerName == null) ? "database.defaultProvider.retry"
                        : "database." + this.m_providerName + ".retry",
                Integer.toString(this.retry));
        Globals.setProperty(
                (this.m_providerName == null) ? "database.defaultProvider.retry"
                        : "database." + this.m_providerName + ".maxAge",
                Long.toString(this.maxAge / 1000));
    }

    /**
     * 记录监控的sql语句到监控记录文件中。
     * 
     * @param sql
     *            SQL语句
     * @param start 记录的起始时间
     * @param end 记录的截至时间
     */
    private void logSql(String sql, long start, long end) {
        // Called only when monitorWriter is non-null. Locking on the writer keeps the fields of
        // one statement on a single line when several threads log at once.
        Date d = new Date(start);
        // A new formatter is made per call, since one SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        synchronized (monitorWriter) {
            monitorWriter.print(sdf.format(d));
            monitorWriter.print(',');
            monitorWriter.print(String.valueOf(end - start));
            // The SQL goes last, inside double quotes, so commas inside it stay within one CSV
            // field.
            monitorWriter.print(",\"");
            monitorWriter.print(sql);
            monitorWriter.println('"');
        }
    }

    // ----------------------- 加密相关内容 ---------------------------------
    // 定义自己的密钥
    private byte[] key = null;

    // 三个移位寄存器的初始种子
    private int seedA = 0x13579bdf;

    /**
     * Initial register values; setKey shifts key bytes over them, and they are used again when a
     * derived seed comes out as zero.
     */
    private int seedB = 0x2468ace0;

    private int seedC = 0xfdb97531;

    /**
     * Feedback masks; a register whose low bit is 1 is XORed with its mask before it shifts right.
     */
    private int xorA = 0x80000062;

    private int xorB = 0x40000020;

    private int xorC = 0x10000002;

    /**
     * Masks applied after a plain right shift to clear the bits that the signed shift copied in
     * from the top; A keeps 31 bits, B 30 and C 28.
     */
    private int shiftMaskA = 0x7fffffff;

    private int shiftMaskB = 0x3fffffff;

    private int shiftMaskC = 0x0fffffff;

    /**
     * ORed in after a feedback shift, setting the top one, two or four bits of A, B and C, the
     * same bits the shift masks clear.
     */
    private int topBitA = 0x80000000;

    private int topBitB = 0xc0000000;

    private int topBitC = 0xf0000000;

    private final int maxLength = 70;

    // ----------------------- 方法定义 ------------------------------
    private final void setKey(final byte[] aKey) {
        // Keeps the key and derives the three register seeds from its first twelve bytes, padded
        // when the key is shorter. A null key throws NullPointerException when its length is read.
        this.key = aKey;
        byte[] $tKey;
        // An empty key is replaced by a fixed twelve-byte default so the derivation below always
        // has twelve bytes to read.
        if (key.length == 0) {
            // 默认密钥
            $tKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00 };
        } else {
            $tKey = key;
        }
        int tail = 0;
        // A short key is padded by repeating its own bytes from the start; for example, a
        // five-byte key k0..k4 becomes k0 k1 k2 k3 k4 k0 k1 k2 k3 k4 k0 k1. Bytes past the twelfth
        // are never read.
        while ($tKey.length < 12) {
            byte[] $tKeyBuf = new byte[$tKey.length + 1];
            for (int i = 0; i < $tKey.length; ++i) {
                $tKeyBuf[i] = $tKey[i];
            }
            $tKeyBuf[$tKeyBuf.length - 1] = $tKey[tail];
            $tKey = $tKeyBuf;
            tail++;
        }
        // Bytes 0 to 3 feed A, 4 to 7 feed B and 8 to 11 feed C; four 8-bit shifts push all
        // earlier seed bits out. Bytes are sign-extended when ORed in, so a byte with its top bit
        // set turns on every higher bit at that step.
        for (int i = 0; i < 4; i++) {
            seedA <<= 8;
            seedA |= $tKey[i + 0];
            seedB <<= 8;
            seedB |= $tKey[i + 4];
            seedC <<= 8;
            seedC |= $tKey[i + 8];
        }
        // A zero register would stay zero under both shift paths, so a zero seed is reset to its
        // field's starting value.
        if (0 == seedA) {
            seedA = 0x13579bdf;
        }
        if (0 == seedB) {
            seedB = 0x2468ace0;
        }
        if (0 == seedC) {
            seedC = 0xfdb97531;
        }
    }

    private final byte[] getKey() {
        return key;
    }

    /**
     * Encrypts one character with the next key byte from the three registers, advancing their
     * state. Calls must run in the same order on the decrypting side for the key streams to match.
     */
    private char encryptChar(char in) {
        int a, b, c;
        char keyByte = 0;
        a = 0;
        // b and c start from the current low bits, so each output bit is defined even in a round
        // where only the other register steps.
        b = (seedB & 1);
        c = (seedC & 1);

        /*
         * use the three auto-state machines to generate 8 bits representing
         * the key byte
         */
        for (int i = 0; i < 8; i++) {
            // Each round A steps once, and its low bit picks whether B (when 1) or C (when 0) also
            // steps. The latest output of B and C stays in b and c, and b XOR c becomes the
            // round's key bit, eight rounds per key byte.
            if ((seedA & 1) == 1) { // if a is 1,
                // The signed shift copies the sign bit down, and the top-bit constant then forces
                // the high bit on, so after a feedback step A's top bit is 1.
                seedA = (seedA ^ xorA) >> 1; // xor corresponding bits
                seedA |= topBitA; // shift, then set MSB.
                if ((seedB & 1) == 1) {
                    seedB = (seedB ^ xorB) >> 1;
                    seedB |= topBitB;
                    b = 1;
                } // b is 1
                else {
                    seedB = (seedB >> 1) & shiftMaskB;
                    b = 0;
                } // b is 0
            } // a is 1
            else { // a is 0
                // The mask clears whatever the signed shift copied in, so a plain step brings a 0
                // into the top bit.
                seedA = (seedA >> 1) & shiftMaskA;

                if ((seedC & 1) == 1) {
                    seedC = (seedC ^ xorC) >> 1;
                    seedC |= topBitC;
                    c = 1;
                } // c is 1
                else {
                    seedC = (seedC >> 1) & shiftMaskC;
                    c = 0;
                } // c is 0
            } // a is 0
              // put the resulting b xor c in the appropriate place.
            keyByte = (char) (keyByte << 1 | (b ^ c));
        } // for
        in = (char) (in ^ keyByte);
        // A zero result is XORed with the key byte again, which gives back the input character, so
        // the output is 0 only when the input and key byte are both 0. keyByte holds at most eight
        // bits, so characters above 255 keep their high byte unchanged.
        if (in == 0)
            in = (char) (in ^ keyByte);
        return in;
    }

    /**
     * Builds the same key byte sequence as encryptChar, so after the same setKey call each byte
     * XOR reverses the matching encrypted byte.
     */
    private char decryptByte(final byte in) {
        int a, b, c;
        int i;
        char keyByte = 0;
        a = 0;
        byte out;
        b = (seedB & 1);
        c = (seedC & 1);

        /*
         * use the three auto-state machines to generate 8 bits representing
         * the key byte
         */
        for (i = 0; i < 8; i++) {
            if ((seedA & 1) == 1) { // if a is 1,
                seedA = (seedA ^ xorA) >> 1; // xor corresponding bits
                seedA |= topBitA; // shift, then set MSB.

                if ((seedB & 1) == 1) {
                    seedB = (seedB ^ xorB) >> 1;
                    seedB |= topBitB;
                    b = 1;
                } // b is 1
                else {
                    seedB = (seedB >> 1) & shiftMaskB;
                    b = 0;
                } // b is 0
            } // a is 1
            else { // a is 0
                seedA = (seedA >> 1) & shiftMaskA;

                if ((seedC & 1) == 1) {
                    seedC = (seedC ^ xorC) >> 1;
                    seedC |= topBitC;
                    c = 1;
                } // c is 1
                else {
                    seedC = (seedC >> 1) & shiftMaskC;
                    c = 0;
                } // c is 0
            } // a is 0
              // put the resulting b xor c in the appropriate place.
            keyByte = (char) (keyByte << 1 | (b ^ c));
        } // for
        // The byte is sign-extended to int before the XOR and then cast back to a byte, so only
        // the low eight bits of the key byte take part.
        out = (byte) (in ^ keyByte);
        if (out == 0)
            out = (byte) (out ^ keyByte);
        // Casting a negative byte to char sign-extends it; for example, byte 0x80 becomes char
        // 0xFF80.
        return (char) out;
    }

    private String encryptString(String key, String msg) {
        // Seeds again on every call from the key's bytes in the platform default charset, so the
        // same key and message give the same output each time.
        setKey(key.getBytes());
        int msgSize = msg.length();
        String encryptMsg = "";
        // One character in gives one character out, so the result has the same length as msg.
        for (int i = 0; i < msgSize; i++) {
            char in = msg.charAt(i);
            char result = encryptChar(in);
            encryptMsg += String.valueOf(result);
        }
        return encryptMsg;
    }

    private String decryptBytes(String key, byte[] crypted) {
        // Seeds again from the key exactly as encryptString does, so both sides start their key
        // streams from the same state.
        setKey(key.getBytes());
        String msg = "";
        // Each cipher byte gives one character, so the message length equals the array length.
        for (byte c : crypted) {
            char ch = decryptByte(c);
            msg += String.valueOf(ch);
        }
        return msg;
    }

    // 获取当前调用者堆栈信息
    private final String callerPath() {
        StringBuffer path = new StringBuffer();
        try {
            StackTraceElement[] stackTrace = (new Exception()).getStackTrace();
            if (stackTrace != null) {
                // Stops before index 0, which is callerPath itself, so the last entry is the
                // method that called it.
                for (int i = stackTrace.length - 1; i > 0; i--) {
                    if (i != stackTrace.length - 1) {
                        path.append(" ->");
                    }
                    StackTraceElement ste = stackTrace[i];
                    boolean better = false;
                    // A frame without a file name is written as class and method without the
                    // surrounding parentheses.
                    if (ste.getFileName() != null) {
                        path.append(ste.getFileName()).append('(');
                        better = true;
                    }
                    path.append(ste.getClassName()).append('.').append(
                            ste.getMethodName()).append("()");
                    if (better) {
                        path.append(')');
                    }
                    // Negative line numbers, which mean unknown or native frames, are left out.
                    if (ste.getLineNumber() >= 0) {
                        path.append(':').append(ste.getLineNumber());
                    }
                }
            }
        } catch (Exception ex) {
            log.error("获取调用路径异常!", ex);
        }
        return path.toString();
    }

    // ----------------------- 链接相关处理部分 ----------------------------------
    // 解密URL
    private native String a(String s);

    // 加密URL
    private native String b(String s);

    // 解密用户名
    private native String c(String s);

    // 加密用户名
    private native String d(String s);

    // 解密用户密码
    private native String e(String s);

    // 加密用户密码
    private native String f(String s);

    // 是否需要加载本地库
    private static boolean nativeLoaded = true;

    // 错误信息
    private String m_errorMessage;

    // 获取错误信息
    public final String getErrorMessage() {
        // Returns the empty string instead of null.
        return m_errorMessage == null ? "" : m_errorMessage;
    }

    /**
     * 初始化数据。
     */
    private static final synchronized void init() {
        // Loads the native library by name from the Java library path. An UnsatisfiedLinkError
        // only prints a note; the native methods then fail when they are called, and
        // loadProperties catches that failure.
        try {
            System.loadLibrary("dllinuxj");
        } catch (UnsatisfiedLinkError ule) {
            nativeLoaded = false;
            System.err.println("System: Can't find file!");
        } catch (Exception ex11) {
            System.err.println("file init 其他错误!");
            // Any other exception during loading ends the whole JVM with exit status -1.
            System.exit(-1);
        }
        nativeLoaded = false;
    }

    /**
     * This class represents a Connection pool.
     * 
     * This class implements connection pooling for JDBC connections. When the
     * Pool starts it attempts to set up a minimum number of connections,
     * retrying the configured number of times.
     * 
     * When a client requests a connection, this pool looks for a free connection
     * to grant it. If it cannot find a free connection and the maximum is not
     * exceeded the pool will attempt to grow to meet demand, otherwise it waits
     * and retries.
     */

    private class ConnectionPool implements Runnable,
            DefaultConnectionProviderMXBean {

        // 连接线程
        private Thread thread;

        /** The actual JDBC Connections. */
        private Connection connections[];

        // 链接锁定对象
        private byte[] lock = new byte[0];

        // 链接锁对象
        private byte[] connectionLocks[];

        /**
         * The state of the connections: 0-空闲 1-使用中 2-已检查的空闲。
         */
        private int states[];

        /** Timestamp of last use. */
        private long lastUsed[];

        /**
         * Allowed checkout time per slot in milliseconds. A value of 0 or less means the monitor
         * never reclaims that slot.
         */
        private long maxUseTime[]; // 最大使用时间

        /**
         * Creation time of each slot's connection. Once it is older than maxReset, an idle slot is
         * closed and reopened by the monitor.
         */
        private long createdTime[]; // 创建时间

        /**
         * Identity hash of each physical connection, as text. indexOf matches on this, not on
         * equals().
         */
        private String connectionIds[]; // 连接ID

        /**
         * Caller path recorded when a slot is created or checked out, filled only while the pool's
         * debug flag is on.
         */
        private String createdBy[]; // 创建者

        /**
         * Last statement and caller per slot, written by statement wrappers in debug mode and
         * shown by getStackTrace() and in overdue-checkout messages.
         */
        private String lastCallers[];

        private String driverName;

        private String url;

        private String user;

        private String pass;

        /**
         * Count of live slots. It starts at minConnections and grows under lock up to
         * maxConnections. Slots at or past size are ignored by the monitor, by lookups and by use
         * counts.
         */
        private int size;

        /**
         * The slot handed out last; each search starts just after it, so checkouts rotate through
         * the slots.
         */
        private int lastIndex;

        private int maxConnections;

        /**
         * Recycle interval in milliseconds, 30000 at least.
         */
        private int maxReset;

        /**
         * Default allowed use time in milliseconds for checkouts that pass a negative maxage, and
         * for newly opened slots.
         */
        private long maxAge;

        // 使用标识
        private boolean available = true;

        // 调试标识
        private boolean debug = false;

        // 日志写入流
        private PrintWriter logWriter;

        // record SQL warnings
        private SQLWarning warning;

        // 启动时间
        private String startTime;

        // JMX监控对象名称
        private String objectName;

        // 错误信息
        private String m_errorMessage;

        // 上次访问时间。
        private long lastAccess = System.currentTimeMillis();

        /**
         * Constructor takes a url for the connection, a user to connect as, a
         * password for the user, a minimum number of connections, a maximum number
         * of connections, the refresh time (in days) for each connection and a
         * log.
         */
        public ConnectionPool(String driver, String url, String user,
                String pass, int initialConnections, int maxConnections,
                String logFile, double refreshInDays, long maxAge, boolean debug)
                throws IOException {

            // Every per-slot array is sized to maxConnections up front; size alone decides how
            // many slots are live.
            this.connections = new Connection[maxConnections];
            // One separate lock object per slot, so threads checking different slots do not block
            // each other.
            this.connectionLocks = new byte[maxConnections][];
            for (int i = 0; i < maxConnections; i++) {
                connectionLocks[i] = new byte[0];
            }
            this.states = new int[maxConnections];
            this.lastUsed = new long[maxConnections];
            this.maxUseTime = new long[maxConnections];
            this.createdTime = new long[maxConnections];
            this.connectionIds = new String[maxConnections];
            this.createdBy = new String[maxConnections];
            this.lastCallers = new String[maxConnections];

            // size starts at the minimum, and the startup loop opens exactly that many slots.
            this.size = initialConnections;
            this.maxConnections = maxConnections;
            this.driverName = driver;
            this.url = url;
            this.user = user;
            this.pass = pass;
            this.debug = debug;
            // Days become milliseconds: 0.5 × 86,400,000 = 43,200,000 ms. Any result under 30 s is
            // raised to 30,000 ms. The int cast caps the value at Integer.MAX_VALUE, about 24.8
            // days.
            maxReset = (int) (refreshInDays * (24 * 60 * 60 * 1000));
            if (maxReset < 30000)
                maxReset = 30000;
            this.maxAge = maxAge;
            // A positive maxAge under one second is raised to 60,000 ms; 0 is kept and means
            // checkouts are never reclaimed.
            if (this.maxAge > 0 && this.maxAge < 1000) {
                this.maxAge = 60000;
            }
            try {
                // The log is opened in append mode with autoflush, so lines reach the file as they
                // are written.
                logWriter = new PrintWriter(new FileOutputStream(logFile, true),
                        true);
            } catch (IOException ioe) {
                System.err
                        .println(((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                : (DefaultConnectionProvider.this.m_providerName + " : "))
                                + "Warning: DbConnectionDefaultPool could not open \""
                                + logFile
                                + "\" to write log to. Make sure that your Java "
                                + "process has permission to write to the file and that the directory exists.");

                try {
                    // Fallback log in the process's working directory, named DCB_ plus the current
                    // milliseconds and .log.
                    logWriter = new PrintWriter(new FileOutputStream("DCB_"
                            + System.currentTimeMillis() + ".log"), true);
                } catch (IOException ioe2) {
                    log.warn("不能打开日志文件！", ioe2);
                    // With no log file at all the constructor fails with IOException, and start()
                    // reports it.
                    throw new IOException("Can't open any log file");
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy.MM.dd G 'at' hh:mm:ss a zzz");
            this.startTime = sdf.format(new Date());

            // A file named as the log path plus "pid" receives the start time. Opening it is not
            // caught here, so a FileNotFoundException from it ends construction, and start() then
            // tries numbered log names.
            BufferedWriter pidWriter = new BufferedWriter(new FileWriter(
                    logFile + "pid"));

            pidWriter.write(this.startTime);

            try {
                pidWriter.close();
            } catch (IOException ioe2) {
                log.error("写入连接进程号文件：{}pid 异常：{}", logFile, ioe2
                        .getMessage());
            }

            logWriter.println("Starting ConnectionPool:" + poolKey);
            logWriter
                    .println("Provider = "
                            + ((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                    : DefaultConnectionProvider.this.m_providerName));
            logWriter.println("driver = " + driver);
            logWriter.println("serverURL = " + url);
            logWriter.println("username = " + user);
            logWriter.println("log file = " + logFile);
            logWriter.println("minconnections = " + initialConnections);
            logWriter.println("maxconnections = " + maxConnections);
            logWriter.println("connectionTimeout = "
                    + DefaultConnectionProvider.this.connectionTimeout);
            logWriter.println("retry = " + DefaultConnectionProvider.this.retry);
            logWriter.println("maxAge = " + (this.maxAge / 1000));
            logWriter.println("debug = " + this.debug);
            logWriter.println("minitor = "
                    + DefaultConnectionProvider.this.monitor);
            logWriter.println("Total refresh interval = " + refreshInDays
                    + " days");
            logWriter.println("-----------------------------------------");

            // Set true only when one attempt opens the whole starting set of connections.
            boolean ok = false;

            // Copied from the provider at construction time. A value of 0 makes no attempt at all:
            // ok stays false, every slot stays empty, and the monitor thread or later checkouts
            // open them.
            int detryConnection = DefaultConnectionProvider.this.retry;
            try {

                int attempt = 1;
                // 重试次数为负数时一直重试
                while ((attempt <= detryConnection) || (detryConnection < 0))
                {
                    try {
                        long start = 0;
                        if (log.isInfoEnabled()) {
                            log.info("开始以用户名{}创建{}个驱动为{}的数据库连接{}", new Object[] {
                                    user, initialConnections, driver, url });
                            start = System.currentTimeMillis();
                        }
                        /**
                         * Setup a new connection for every entry in the connection
                         * pool
                         */
                        for (int i = 0; i < size; i++) {
                            long connStart = System.currentTimeMillis();
                            // A failure on any slot abandons the attempt. The next attempt starts
                            // again from slot 0 and opens every slot again, overwriting the
                            // entries made before.
                            createConnection(i, null);
                            if (log.isInfoEnabled()) {
                                log.info("开始以用户名{}创建第{}个连接耗时：{}", new Object[] {
                                        user,
                                        i,
                                        StringUtils.timeToStr(System
                                                .currentTimeMillis()
                                                - connStart) });
                            }
                        }
                        ok = true;
                        if (log.isInfoEnabled()) {
                            log.info("以用户名{}创建{}个驱动为{}的数据库连接{}完成,历时{}",
                                    new Object[] {
                                            user,
                                            size,
                                            driver,
                                            url,
                                            StringUtils.timeToStr(System
                                                    .currentTimeMillis()
                                                    - start) });
                        }
                        // All slots opened, so no further attempts are made.
                        break;
                        // if successful then we're done
                    } catch (SQLException ex3) {
                        StringBuffer sb = new StringBuffer(200);
                        // The retry count logged is the configured value, so a negative setting
                        // shows as "of -1".
                        logWriter
                                .println(new Date().toString()
                                        + " ->Attempt "
                                        + ((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                                : DefaultConnectionProvider.this.m_providerName)
                                        + " (" + String.valueOf(attempt)
                                        + " of " + String.valueOf(detryConnection)
                                        + ") failed to create new connections set at startup: ");
                        logWriter.println("\t" + ex3);
                        logWriter
                                .println("\tWill try again in 0.5 seconds...");
                        sb.append("DefaultConnectionProvider初始化");
                        if (DefaultConnectionProvider.this.m_providerName == null) {
                            sb.append("defaultProvider");
                        } else {
                            sb.append('“').append(
                                    DefaultConnectionProvider.this.m_providerName)
                                    .append('”');
                        }
                        sb
                                .append("第")
                                .append(attempt)
                                .append("次(")
                                .append(DefaultConnectionProvider.this.retry)
                                .append(')');
                        // SQLState 08S01, error 4060 with S1000, and error 18456 with 28000 each
                        // get their own message. Any other failure reports its raw code and state.
                        if ("08S01".equals(ex3.getSQLState())) {
                            sb
                                    .append(
                                            "失败！数据库未启动或网络错误：")
                                    .append(ex3.getMessage())
                                    .append("\r\n")
                                    .append("数据库URL：")
                                    .append(
                                            ConnectionManager
                                                    .getShowURL(url));
                        } else if (ex3.getErrorCode() == 4060
                                && "S1000".equals(ex3.getSQLState())) {
                            sb.append("失败！数据库：").append(
                                    ConnectionManager.getShowURL(url))
                                    .append(" 中未为用户：").append(user).append(
                                            "分配访问权限。\r\n").append(
                                            ex3.getMessage());
                        } else if (ex3.getErrorCode() == 18456
                                && "28000".equals(ex3.getSQLState())) {
                            sb
                                    .append("失败！用户：")
                                    .append(user)
                                    .append(
                                            "密码错误，数据库：")
                                    .append(
                                            ConnectionManager
                                                    .getShowURL(url))
                                    .append("\r\n").append(ex3.getMessage());
                        } else {
                            sb.append("发生SQL错误！ErrorCode=").append(
                                    ex3.getErrorCode()).append(" SQLState=")
                                    .append(ex3.getSQLState());
                        }
                        log.warn(sb.toString());
                        System.err.println(sb);
                        try {
                            // Half a second between attempts, so five failed attempts spend at
                            // least 2.5 seconds asleep.
                            Thread.sleep(500); // take a rest for half a second
                        } catch (InterruptedException ex) {
                        }
                    }
                    attempt++;
                } // while
                // Failing every attempt does not throw. The pool is still built and its monitor
                // started, and slots are opened later by the monitor or by checkouts.
                if (!ok) {
                    m_errorMessage = ((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                            : DefaultConnectionProvider.this.m_providerName)
                            + " 数据库无法连接，请检查数据库是否已启动，网络是否正常，数据库用户名及密码设置是否正确。\r\n数据库URL："
                            + ConnectionManager.getShowURL(url)
                            + " 驱动程序："
                            + driverName
                            + " 用户名："
                            + user;

                    logWriter.println("\r\n" + new Date().toString() + " "
                            + m_errorMessage + "All attempts at connecting to "
                            + "Database exhausted");
                    log.warn(m_errorMessage);
                }
            } /* if connections don't get set up */
            catch (Exception ex2) {
                // Only non-SQL exceptions reach here, such as a runtime failure inside
                // createConnection. They end construction with an IOException that has no message.
                ex2.printStackTrace();
                log.error("初始化连接池异常。", ex2);
                throw new java.io.IOException();
            }
            // The JMX name includes the identity hash of the class loader and of this pool, so
            // pools from different loaders or restarts get different names. Registration happens
            // when the thread starts running.
            objectName = String
                    .format(
                            "com.lornelor:type=base-%s,path=model,provider=provider,providerName=%s,name=%s@%s",
                            Integer.toHexString(getClass().getClassLoader()
                                    .hashCode()),
                            DefaultConnectionProvider.this.m_providerName,
                            "ConnectionPool", Integer
                                    .toHexString(hashCode()));
            this.thread = new Thread(this);
            this.configureThread(this.thread);
            // Started last, after every array and field is set, because run() reads them at once.
            this.thread.start(); // start the thread for monitoring
        }

        // 获取错误信息
        public String getErrorMessage() {
            return (m_errorMessage == null) ? "" : m_errorMessage;
        }

        // 配置线程
        private void configureThread(Thread t) {
            // Normal priority. A failure to set it is ignored and does not stop the pool.
            try {
                t.setPriority(5);
            } catch (NullPointerException e) {
            } catch (SecurityException e) {
            }
            // A daemon thread, so the monitor alone does not keep the JVM alive.
            t.setDaemon(true);
            t
                    .setName("数据库连接池"
                            + ((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                    : DefaultConnectionProvider.this.m_providerName));

        }

        /*
         * This is a separate thread for monitoring the pool and addressing any
         * problems.
         */
        public void run() {
            int i;
            Statement s = null;
            // Pause after a failed reopen of an empty slot. It grows by 500 ms per failure, hovers
            // around ten minutes at most, and drops back to 500 ms after any successful reopen.
            long sleepTime = 500L;
            try {
                // An MBean already registered under the same name is replaced by this pool. JMX
                // errors are logged, and monitoring continues without JMX.
                if (MBeanServerFactory.getMBeanServer().isRegistered(objectName)) {
                    MBeanServerFactory.getMBeanServer().unregisterMBean(
                            objectName);
                    log
                            .info("multiple instances for same host, jmx numbers might be off");
                }
                MBeanServerFactory.getMBeanServer().registerMBean(this,
                        objectName);
            } catch (JMException ex1) {
                log.info("JMX registration error: " + ex1 + "\nContinuing...");
            } catch (AccessControlException ecd) {
                log.info("JMX registration error: " + ecd + "\nContinuing...");
            }
            // shutdown() clears available and interrupts the sleep, so the loop ends within one
            // pass.
            while (this.available) // check the connection pool every ten seconds
            {
                // One timestamp per pass, so every age check below compares against the same
                // moment.
                long now = System.currentTimeMillis();
                /**
                 * count through the connections, if there is a reference to an object
                 * and it has a non-null warning on it print it (warnings are
                 * automatically chained so this will get all the warnings)
                 */
                for (i = 0; i < size; i++) {
                    try {
                        if (connections[i] != null) {
                            // The shared warning field is used only by this thread.
                            warning = connections[i].getWarnings(); // check for new
                            // warnings
                            if (warning != null) { // only do something if there is
                                // a warning
                                logWriter
                                        .println(new Date().toString()
                                                + " "
                                                + DefaultConnectionProvider.this.poolKey
                                                + ((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                                        : (" " + DefaultConnectionProvider.this.m_providerName))
                                                + " Warnings on connection "
                                                + String.valueOf(i) + " "
                                                + warning);
                                // Cleared so the same warnings are not logged again on the next
                                // pass.
                                connections[i].clearWarnings();
                            } // logged that there was a warning

                        } // if there is a connection object
                        else {
                            // A null slot, left by a failed open, a reclaimed checkout or an
                            // unreadable connection, is reopened here on the monitor thread.
                            StringBuffer sb = new StringBuffer()
                                    .append("重新连接");
                            if (DefaultConnectionProvider.this.m_providerName == null) {
                                sb.append("defaultProvider");
                            } else {
                                sb.append('“').append(
                                        DefaultConnectionProvider.this.m_providerName)
                                        .append('“');
                            }
                            sb.append('第').append(i).append("个连接");
                            try {
                                log.warn(sb.toString());
                                createConnection(i);
                                // Reset after a success so the next failure starts the back-off
                                // again at 500 ms.
                                sleepTime = 500L;
                            } catch (SQLException ecd) {
                                sb.delete(0, sb.length())
                                        .append(new Date().toString())
                                        .append(" ->Attempt ")
                                        .append(
                                                DefaultConnectionProvider.this.poolKey)
                                        .append(' ')
                                        .append(
                                                (DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                                        : DefaultConnectionProvider.this.m_providerName)
                                        .append(" (").append(i).append(
                                                ") retry failed to create new connections")
                                        .append("\r\n").append("   ").append(
                                                ecd);
                                logWriter.println(sb.toString());
                                log.warn(sb.toString());
                                try {
                                    // The sleep happens inside the slot loop, so the rest of this
                                    // pass waits too.
                                    Thread.sleep(sleepTime);
                                    if (sleepTime > 10 * 60 * 1000L) {
                                        sleepTime = 10 * 60 * 1000L;
                                    } else {
                                        sleepTime += 500L;
                                    }
                                } catch (InterruptedException ie) {
                                }
                            }
                        }
                    } catch (SQLException ex3) {
                        StringBuffer sb = new StringBuffer().append(
                                DefaultConnectionProvider.this.poolKey);
                        if (DefaultConnectionProvider.this.m_providerName == null) {
                            sb.append("defaultProvider");
                        } else {
                            sb.append(' ').append(DefaultConnectionProvider.this.m_providerName);
                        }
                        sb.append(' ').append(i).append(" Cannot access Warnings: ")
                                .append(ex3);
                        log.warn(sb.toString(), ex3);
                        sb.insert(0, ' ').insert(0, new Date().toString());
                        logWriter.println(sb.toString());
                        // A connection whose warnings cannot be read is dropped from its slot, and
                        // the next pass reopens the slot.
                        connections[i] = null;
                    }

                }

                // Second pass over the live slots: checked-out slots are tested against their
                // allowed time, and free ones are probed and recycled when old or closed.
                for (i = 0; i < size; i++) {
                    // Age since creation in milliseconds, used only by the idle recycle test.
                    long ti = now - this.createdTime[i];
                    // State 1 means checked out and state 2 means under this check. Both count
                    // here, while checkouts take only state 0.
                    if (this.states[i] > 0) // 检查是否超时
                    {
                        // An allowed time of 0 or less leaves this checkout alone however long it
                        // runs.
                        if (this.maxUseTime[i] > 0) {
                            // Time since checkout. A slot that was never handed out has lastUsed
                            // 0, so this becomes time since the epoch: the slot is reclaimed at
                            // once, and the message reports failed initialization instead.
                            long ui = now - this.lastUsed[i];
                            if (ui > this.maxUseTime[i]) // 清理连接
                            {
                                String sql;
                                if (this.connections[i] instanceof ConnectionWrapper) {
                                    sql = ((ConnectionWrapper) this.connections[i])
                                            .getSqlsString();
                                } else {
                                    sql = "";
                                }
                                // The message holds the key, provider, slot index, elapsed and
                                // allowed milliseconds or the initialization text, then the
                                // creator and last caller in debug mode, and finally the recorded
                                // SQL.
                                String txtErr = String
                                        .format(
                                                "%s%s %s%s%s\tSQL:%s",
                                                DefaultConnectionProvider.this.poolKey,
                                                (DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                                        : String
                                                                .format(
                                                                        " %s",
                                                                        DefaultConnectionProvider.this.m_providerName),
                                                i,
                                                (this.lastUsed[i] > 0) ? String
                                                        .format(
                                                                " 连接已使用%s毫秒超过最大值%s毫秒，请检查数据库是否出现死锁现象或增大maxAge的设置或设置为0永远不释放！",
                                                                ui,
                                                                this.maxUseTime[i])
                                                        : " 连接初始化失败！",
                                                this.debug ? String
                                                        .format(
                                                                "创建于%s\r\n最后调用%s",
                                                                this.createdBy[i],
                                                                StringUtils
                                                                        .toString(this.lastCallers[i]))
                                                        : "", sql);
                                logWriter.println(String.format("%s %s",
                                        new Date(), txtErr));
                                log.warn(txtErr);
                                try {
                                    // Closes the physical connection under its borrower, whose
                                    // next calls then fail. When the borrower later releases it,
                                    // no matching id is found, so release only logs it.
                                    this.connections[i].close();
                                } catch (Exception e2) {
                                    log.error("强行关闭连接" + i, e2);
                                }
                                this.connections[i] = null;
                                // Left free and empty; the first pass of the next cycle reopens
                                // the slot.
                                this.states[i] = 0;
                            }
                        }
                    } else {
                        // Marks the free slot as under check, so getConnection, which takes only
                        // state 0, skips it meanwhile.
                        if (this.states[i] != 2) {
                            this.states[i] = 2;
                        }
                        if (this.connections[i] != null) {
                            try {
                                try {
                                    // A connection older than maxReset is sent to the recycle path
                                    // below by throwing.
                                    if (ti > this.maxReset) {
                                        throw new SQLException();
                                    }
                                    if (this.connections[i] != null) {
                                        // A successful createStatement on an open connection
                                        // counts as healthy, and the slot goes back to state 0.
                                        s = this.connections[i]
                                                .createStatement();
                                        // Set before the closed test. If the connection turns out
                                        // closed, the recycle path reopens it, and
                                        // createConnection sets state 0 again.
                                        this.states[i] = 0;
                                        if (this.connections[i].isClosed()) {
                                            throw new SQLException();
                                        }
                                    }
                                } catch (SQLException ex5) {
                                    logWriter
                                            .println(new Date().toString()
                                                    + " "
                                                    + DefaultConnectionProvider.this.poolKey
                                                    + ((DefaultConnectionProvider.this.m_providerName == null) ? " defaultProvider"
                                                            : (" " + DefaultConnectionProvider.this.m_providerName))
                                                    + " ***** Recycling connection "
                                                    + String.valueOf(i) + ":");
                                    if (this.connections[i] != null) {
                                        this.connections[i].close();
                                    }
                                    // Reopening in place gives the slot a new identity id and
                                    // creation time, with state 0.
                                    this.createConnection(i);
                                }
                            } catch (SQLException ex6) {
                                String txtErr = DefaultConnectionProvider.this.poolKey
                                        + ((DefaultConnectionProvider.this.m_providerName == null) ? " defaultProvider"
                                                : (" " + DefaultConnectionProvider.this.m_providerName))
                                        + " Failed: " + ex6;
                                logWriter.println(new Date().toString() + " "
                                        + txtErr);
                                // When closing or reopening fails the slot is still set free, even
                                // if it holds a closed connection. Checkouts skip closed
                                // connections, and the monitor's warning check drops them on the
                                // next pass.
                                this.states[i] = 0;
                                log.warn(txtErr);
                            } finally {
                                try {
                                    // The probe statement is closed on every path, and s is reset
                                    // so the next slot starts clean.
                                    if (s != null) {
                                        s.close();
                                        s = null;
                                    }
                                } catch (SQLException ecd) {
                                }
                            }
                        }
                    } // 空闲处理，检查连接是否超期和失效
                }
                // 空闲超过十分钟且没有使用中的连接时关闭连接池
                if ((now - this.lastAccess > 10 * 60 * 1000)
                        && (this.getUseCount() == 0)) {
                    // More than ten minutes since the last checkout request and no slot in use:
                    // destroy() passes the provider name to ConnectionManager.shutdown, and the
                    // loop ends.
                    this.destroy();
                    break;
                } else {
                    try {
                        // Ten seconds between passes. An interrupt, as sent by shutdown(), ends
                        // the monitor.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException ex7) {
                        break;
                    }
                }
            } /* while( available) */
            // Unregisters the MBean however the loop ended.
            try {
                if (MBeanServerFactory.getMBeanServer().isRegistered(objectName)) {
                    MBeanServerFactory.getMBeanServer().unregisterMBean(
                            objectName);
                }
            } catch (JMException ex8) {
                log.info("jmx de-registration error, continuing", ex8);
            }
        } // run()

        public Connection getConnection(long maxage) {
            Connection c = null;
            boolean tried = false;
            // Every request, even one that fails, counts as activity and postpones the idle
            // shutdown.
            lastAccess = System.currentTimeMillis();
            m_errorMessage = null;
            // A negative maxage means the pool default. 0 gives a checkout that is never
            // reclaimed.
            if (maxage < 0) {
                maxage = this.maxAge;
            }
            // After shutdown() clears available, requests return null at once.
            if (available) // if shutting down give a closed event
            {
                StringBuffer sb = new StringBuffer();
                // Up to ten rounds: each scans every live slot once, then tries to add a slot,
                // then sleeps 500 ms. So a request waits about five seconds before getting null.
                for (int attempt = 1; attempt <= 10; attempt++) {
                    // The scan starts after the last slot handed out and wraps to 0. With size 3
                    // and lastIndex 0, its starting value, a first request tries slot 1, then 2,
                    // then 0.
                    int idx = lastIndex + 1;
                    try {
                        int k = 0;
                        if (idx >= size) {
                            idx = 0;
                        }
                        do // 在已有连接中寻找空闲连接
                        {
                            // Empty slots are opened inline. A failure throws out of the scan into
                            // the catch below, and the round goes on to the growth step.
                            if (connections[idx] == null) {
                                this.createConnection(idx); // 创建不存在的连接
                            }
                            long start = System.currentTimeMillis();
                            // The slot lock makes the free test and the claim one step, so two
                            // threads cannot take the same slot.
                            synchronized (connectionLocks[idx]) {
                                if (log.isTraceEnabled()) {
                                    log.trace("{}等待第{}个连接耗时：{}", new Object[] {
                                            DefaultConnectionProvider.this.m_providerName,
                                            idx,
                                            StringUtils.timeToStr(System
                                                    .currentTimeMillis()
                                                    - start) });
                                }
                                // Only state 0 counts as free; state 2 means the monitor is
                                // probing the slot. A closed connection is passed over and left
                                // for the monitor to recycle.
                                if (states[idx] < 1 && !connections[idx].isClosed()) // if
                                                                                    // available
                                                                                    // allocate
                                {
                                    c = connections[idx];
                                    states[idx] = 1;
                                    lastUsed[idx] = System.currentTimeMillis();
                                    // The checkout's allowed time: the monitor reclaims the slot
                                    // once now − lastUsed exceeds it.
                                    maxUseTime[idx] = maxage;
                                    lastIndex = idx;
                                    tried = true;
                                    break;
                                }
                            }
                            k++;
                            idx++;
                            if (idx >= size) {

                                idx = 0;
                            }

                        } while (!tried && k < size);
                    } catch (SQLException ex) {
                        sb.delete(0, sb.length()).append(new Date().toString())
                                .append(' ').append(
                                        DefaultConnectionProvider.this.poolKey)
                                .append(" SQL异常：").append(ex.getMessage());
                        logWriter.println(sb.toString());
                        m_errorMessage = "获取连接时异常：" + ex.getMessage();
                        log.warn(m_errorMessage + " ErrorCode="
                                + ex.getErrorCode() + " SQLState="
                                + ex.getSQLState());
                    }
                    // In debug mode the slot's creator entry is overwritten with the caller that
                    // just took it.
                    if (tried) {
                        if (this.debug) {
                            createdBy[idx] = DefaultConnectionProvider.this.callerPath();
                        }
                        break;
                    }
                    // Growth is tried only after a full scan finds nothing. size is raised under
                    // the lock before the slow open, so concurrent requests claim different new
                    // slots.
                    if (size < maxConnections) // grow pool if necessary
                    {
                        try {
                            int newIdx = -1;
                            synchronized (lock) {
                                if (size < maxConnections) {
                                    newIdx = size;
                                    size++; // increment size
                                }
                            }
                            // The new connection is not claimed here; a later scan takes it. If
                            // opening fails, size stays raised with an empty slot, and later scans
                            // try to open it again.
                            if (newIdx >= 0)
                                this.createConnection(newIdx);
                        } catch (SQLException e2) {
                            m_errorMessage = "不能创建新的连接："
                                    + e2.getMessage();
                            sb.delete(0, sb.length()).append(
                                    StringUtils.timeFormat(new Date(),
                                            "yyyy-MM-dd HH:mm:ss.S")).append(' ')
                                    .append(
                                            DefaultConnectionProvider.this.poolKey);
                            if (DefaultConnectionProvider.this.m_providerName == null) {
                                sb.append(" defaultProvider");
                            } else {
                                sb.append(' ').append(
                                        DefaultConnectionProvider.this.m_providerName)
                                        .append(" :").append(
                                                m_errorMessage);
                            }
                            logWriter.println(sb.toString());
                            if (log != null) {
                                log.warn(m_errorMessage, e2);
                            }
                        }
                    }

                    // 在以上全部失败后进行重试。
                    m_errorMessage = String.format("%s的%s个连接已经耗尽！",
                            (DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider "
                                    : DefaultConnectionProvider.this.m_providerName,
                            size);
                    // Reached on every round without a slot, including right after a successful
                    // growth. The thread still sleeps 500 ms before the scan that can take the new
                    // slot.
                    sb.delete(0, sb.length()).append(
                            DefaultConnectionProvider.this.poolKey).append(' ');
                    if (DefaultConnectionProvider.this.m_providerName == null) {
                        sb.append("defaultProvider : ");
                    } else {
                        sb.append(DefaultConnectionProvider.this.m_providerName)
                                .append(" : ");
                    }
                    sb.append("-----> 连接已经用完，会等待并且重试第 ").append(attempt).append(
                            " 次，当前连接数").append(size).append("最大连接数").append(
                            maxConnections);

                    if (log != null) {
                        // With trace enabled the retry message includes the full call stack and is
                        // logged at trace instead of warn.
                        if (log.isTraceEnabled()) {
                            StackTraceElement[] p = (new Exception())
                                    .getStackTrace();
                            sb.append("\r\n调用情况：");
                            for (int i = 0; i < p.length; i++) {
                                StackTraceElement e = p[i];
                                String f = e.getFileName();
                                int line = e.getLineNumber();
                                if (i > 0) {
                                    sb.append(" <- ");
                                }
                                sb.append(
                                        (f == null) ? "无源文件" : f)
                                        .append('(')
                                        .append(e.getClassName())
                                        .append('.')
                                        .append(e.getMethodName())
                                        .append("):")
                                        .append(
                                                (line > 0) ? (Object) line
                                                        : "无行号");
                            }
                            log.trace(sb.toString());
                        } else {
                            log.warn(sb.toString());
                        }
                    }
                    sb.insert(0, ' ').insert(0, new Date().toString());
                    logWriter.println(sb.toString());
                    try {
                        Thread.sleep(500);
                    } // take a rest for half a second
                    catch (InterruptedException ex1) {
                        // An interrupt gives up at once and returns null.
                        break;
                    }
                } // retry
            } /* if available */
            else if (!DefaultConnectionProvider.this.destroyed) {
                // A request made while the pool is shut down, but before the provider is marked
                // destroyed, is noted in the pool log.
                logWriter
                        .println(new java.util.Date().toString()
                                + " "
                                + DefaultConnectionProvider.this.poolKey
                                + ((DefaultConnectionProvider.this.m_providerName == null) ? " defaultProvider :"
                                        : (" " + DefaultConnectionProvider.this.m_providerName + " :"))
                                + " Unsuccessful getConnection() request during destroy()");
            }

            if (log != null && c == null) {
                if (log.isDebugEnabled()) {
                    log.debug("返回空的连接available=" + available + " gotOne="
                            + tried);
                }
            }
            // null means no slot was found within ten rounds, or the pool is shut down;
            // getErrorMessage() tells which.
            return c;
        }

        /**
         * Find the index in the connections array of the connection. This will look
         * for an identity. If the connection is not found then return -1.
         */
        public int indexOf(Connection pcon) {
            // Only the physical connection object stored in a slot matches. Two distinct objects
            // can share an identity hash, so a match rests on that hash alone.
            String id;
            try {
                id = String.valueOf(idOf(pcon));
            } catch (NullPointerException ex1) {
                id = "none";
            }
            int index = -1;
            // Searches live slots only, and the first match wins.
            for (int i = 0; i < size; i++) {
                if (id.equals(connectionIds[i])) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        // This method will release a specific connection for use by another transaction
        public void release(Connection rcon) {

            int i = 0;
            if (rcon != null) {
                i = indexOf(rcon);
                if (i >= 0)
                {
                    // Frees the slot without taking its lock and without checking the connection,
                    // which stays open for the next borrower.
                    states[i] = 0;
                } else {
                    // An unknown connection is logged unless the provider is destroyed, then
                    // closed if still open. One whose slot the monitor reclaimed and reopened is
                    // an example.
                    if (!destroyed) {
                        String txtErr = String.format(
                                "%s : 数据库连接对象：%s已被释放",
                                (DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                                        : DefaultConnectionProvider.this.m_providerName,
                                rcon);
                        logWriter.println(String.format("%s -> %s %s",
                                new java.util.Date().toString(),
                                DefaultConnectionProvider.this.poolKey, txtErr));
                        // The exception is passed as the last argument, so the logger prints the
                        // stack of the releasing call.
                        log
                                .info("{}，可能逻辑或性能需要优化：{}", new Object[] { txtErr,
                                        rcon.toString(), new Exception(txtErr) });
                    }

                    // 不属于连接池的连接直接关闭
                    try {
                        if (rcon == null || rcon.isClosed()) {
                            return;
                        }
                        rcon.close();
                        if (log != null) {
                            if (log.isInfoEnabled()) {
                                log.info(String.format("-----> 关闭非连接池连接，%s %s ID：%s%s",
                                        DefaultConnectionProvider.this.poolKey,
                                        DefaultConnectionProvider.this.m_providerName == null ? "defaultProvider"
                                                : DefaultConnectionProvider.this.m_providerName,
                                        i,
                                        rcon != null ? String.format(" %s", rcon
                                                .toString()) : ""));
                            }
                        }
                    } catch (Exception ey4) {
                        log.warn(String.format("-----> 关闭非连接池连接异常，%s %s ID：%s %s %s",
                                DefaultConnectionProvider.this.poolKey,
                                DefaultConnectionProvider.this.m_providerName == null ? "defaultProvider"
                                        : DefaultConnectionProvider.this.m_providerName,
                                i,
                                rcon != null ? String.format(" %s", rcon.toString())
                                        : "", ey4.getMessage()));
                    }
                }

            }
        }

        // This method will reset all the connections in the Pool.
        public void resetConnections(Connection rcon) {
            // Does nothing unless rcon is one of the pool's current physical connections.
            // Otherwise every slot in the array, live or not, is freed and its connection closed;
            // exceptions, such as those from empty slots, are swallowed.
            int r = indexOf(rcon);
            if (r < 0 || r >= connections.length) {
                return;
            }
            for (int i = 0; i < connections.length; i++) {
                try {
                    // Written without a line break, so these entries run together in the log.
                    logWriter
                            .write("重置数据库配置"
                                    + DefaultConnectionProvider.this.poolKey
                                    + ((DefaultConnectionProvider.this.m_providerName == null) ? " defaultProvider"
                                            : (" " + DefaultConnectionProvider.this.m_providerName))
                                    + " 连接" + i);
                    release(connections[i]);
                    // The slot keeps the closed connection. Checkouts skip it, and the monitor's
                    // next warning check drops it and reopens the slot.
                    connections[i].close();
                } catch (Exception e1) {
                    // Just issue a possible warning.
                }
            }
        }

        protected void setLastCaller(int i, String sql) {
            // Indexes out of range, such as the -1 of a wrapper whose connection was not found,
            // are ignored.
            if (i >= 0 && lastCallers != null && i < lastCallers.length) {
                lastCallers[i] = sql;
            }
        }

        private int idOf(Connection c) {
            return System.identityHashCode(c);
        }

        private final void createConnection(int idx) throws SQLException {
            createConnection(idx, null);
        }

        private void createConnection(int idx, String createdBy)
                throws SQLException {
            String poolName = (DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider"
                    : DefaultConnectionProvider.this.m_providerName;
            java.util.Date d = new java.util.Date();
            try {
                logWriter
                        .println(String
                                .format(
                                        "%s %s %s开始第%s个连接",
                                        StringUtils
                                                .timeFormat(d, "yyyy-MM-dd HH:mm:ss.S"),
                                        DefaultConnectionProvider.this.poolKey,
                                        poolName, idx));
                // Loading the driver class lets DriverManager find drivers that register
                // themselves when loaded. A missing class becomes an SQLException below.
                Class.forName(driverName);
                // Opening any slot with the JDBC-ODBC bridge driver switches setLong on every
                // statement wrapper of this provider to bind doubles.
                if (driverName.compareToIgnoreCase("sun.jdbc.odbc.JdbcOdbcDriver") == 0) {
                    DefaultConnectionProvider.this.supportsLong = false;

                }
                Properties info = new Properties();
                info.put("user", user);
                info.put("password", this.pass);

                // Oracle is detected by "oracle" appearing after the first character of the URL,
                // as in jdbc:oracle:thin. A URL that starts with "oracle" does not match.
                boolean oracle = url.indexOf("oracle") > 0;
                if (oracle) {
                    // The session program name becomes <system.app.map.name>-<pool>@<pid>, or
                    // <pool>@<pid> when the property is unset. The machine name is the first entry
                    // of Util.getAllIP().
                    String mapName = System.getProperty("system.app.map.name");
                    if (mapName != null && mapName.length() != 0) {
                        mapName = String.format("%s-%s", mapName, poolName);
                    } else {
                        mapName = poolName;
                    }
                    info.put("v$session.machine", Util.getAllIP()[0]);
                    info.put("v$session.program", String.format("%s@%s",
                            mapName, ProcessUtil.getPid()));
                }

                long start = System.currentTimeMillis();
                // The slot is overwritten only when the open succeeds; on failure the old entry
                // stays as it was.
                connections[idx] = DriverManager.getConnection(url, info); // Get a connection
                if (oracle) {
                    try {
                        // The reflected method is looked up once and kept in a static field shared
                        // by all providers. Any failure, including a missing class, is logged and
                        // the connection is kept.
                        if (setTimeZoneMethod == null) {
                            Class oracleConnectionClass = Class
                                    .forName("oracle.jdbc.driver.OracleConnection");
                            setTimeZoneMethod = oracleConnectionClass.getMethod(
                                    "setSessionTimeZone", String.class);
                        }
                        setTimeZoneMethod.invoke(connections[idx], Globals.getTimeZoneId());
                    } catch (Throwable t) {
                        log.error("设置Oracle连接会话时区异常：{}", t.getMessage());
                    }
                }
                if (log.isTraceEnabled()) {
                    log.trace("{}创建第{}个连接耗时：{}", new Object[] { poolName, idx,
                            StringUtils.timeToStr(System.currentTimeMillis()
                                    - start) });
                }
                // A new slot is free, has a new identity id, has never been checked out (lastUsed
                // 0), gets the default allowed time, and is dated from before the open, so a slow
                // open counts toward its age.
                states[idx] = 0; // state of this connection
                connectionIds[idx] = String.valueOf(idOf(connections[idx]));
                lastUsed[idx] = 0;
                maxUseTime[idx] = this.maxAge;
                createdTime[idx] = d.getTime();
                if (debug) {
                    if (createdBy == null) {
                        this.createdBy[idx] = DefaultConnectionProvider.this.callerPath();
                    } else {
                        this.createdBy[idx] = createdBy;
                    }
                }
                logWriter.println(String.format(
                        "%s %s %s Opening connection %s:%s", StringUtils
                                .timeFormat(d, "yyyy-MM-dd HH:mm:ss.S"),
                        DefaultConnectionProvider.this.poolKey, poolName, idx,
                        connections[idx]));
            } catch (SQLException sqle) {
                StringBuffer sb = new StringBuffer(200);
                sb.append(poolName);
                // Picks the log message: a message mentioning "driver", error 4060, 18456 with
                // 28000, or the link failures (0 with 08S01, 17002 or 1033 with 08006); other
                // errors report their code and state. Every branch then logs, prints, notifies and
                // rethrows the original exception.
                if (sqle.getMessage().indexOf("driver") >= 0) {
                    sb
                            .append("没有合适驱动程序：")
                            .append(driverName)
                            .append(
                                    "请检查连接URL编写是否正确。\r\n数据库URL：")
                            .append(
                                    ConnectionManager
                                            .getShowURL(url));
                    log.error("创建数据库连接异常：{}", sb, sqle.getMessage());
                } else if (sqle.getErrorCode() == 4060) {
                    sb.append("连接数据库：").append(
                            ConnectionManager.getShowURL(url)).append("失败，请确认数据库用户:")
                            .append(user).append("是否正确设置密码和数据库访问权限。");
                    log.error("创建数据库连接异常：{} {}", sb, sqle.getMessage());
                } else if (sqle.getErrorCode() == 18456
                        && "28000".equals(sqle.getSQLState())) {
                    sb
                            .append("用户：")
                            .append(user)
                            .append(
                                    "的登录密码错误，数据库URL：")
                            .append(
                                    ConnectionManager
                                            .getShowURL(url));
                    log.error("创建数据库连接异常：{}", sb, sqle.getMessage());
                } else if ((sqle.getErrorCode() == 0 && "08S01".equals(sqle
                        .getSQLState()))
                        || ((sqle.getErrorCode() == 17002 || sqle.getErrorCode() == 1033) && "08006"
                                .equals(sqle.getSQLState()))
                ) {

                    sb
                            .append("数据库：")
                            .append(
                                    ConnectionManager
                                            .getShowURL(url))
                            .append("不能连接:")
                            .append(sqle.getMessage());
                    log.error(sb.toString());
                } else {
                    log.error("创建数据库连接异常：{}", sqle.getMessage(), sqle);
                    sb.append("创建数据库连接失败ErrorCode=").append(
                            sqle.getErrorCode()).append(" SQLState=").append(
                            sqle.getSQLState()).append("：").append(
                            sqle.getMessage());
                }
                log.error(sb.toString());
                System.err.println(sb);
                // A notification goes out for every failed open, so a database that stays down
                // triggers one on each retry.
                SystemNotifyUtils.sendSystemErrorMessage(String.format("连接池%s",
                        DefaultConnectionProvider.this.m_providerName), sb
                        .toString(), false);
                throw sqle; // Rethrow the exception
            } catch (ClassNotFoundException cle) {
                StringBuffer sb = new StringBuffer(100);
                sb.append("找不到驱动：").append(driverName).append(
                        "请检查配置是否正确或类路径是否正确。").append(cle.getMessage());
                log.warn(sb.toString());
                System.err.println(sb);
                SystemNotifyUtils.sendSystemErrorMessage(String.format("连接池%s",
                        DefaultConnectionProvider.this.m_providerName), sb
                        .toString(), false);
                // A missing driver class is reported as an SQLException carrying only its message,
                // so callers handle both failures the same way.
                throw new SQLException(cle.getMessage()); // Rethrow the exception
            }
        }

        // Shuts down the provider through the connection manager
        public void destroy() {
            // The JMX destroy, and the monitor's idle shutdown, go through ConnectionManager by
            // provider name rather than closing this pool directly.
            ConnectionManager.shutdown(DefaultConnectionProvider.this.m_providerName);
        }

        public void shutdown(int timeOut) throws SQLException {
            /*
             * We need to interrupt the connection watching thread. It may be waiting
             * for clients to return their connections (say through a pool object)
             * therefore we should interrupt this thread rather than wait for natural
             * termination
             */
            synchronized (this) // shutdown() and destroy() should not run
            // simultaneously
            {
                // Cleared first so getConnection stops handing out slots while shutdown waits.
                this.available = false;
                this.thread.interrupt(); // end the monitoring thread nicely through an
                // interruption
                try {
                    // Waits at most timeOut ms for the monitor to end; the interrupt normally ends
                    // its sleep at once.
                    thread.join(timeOut); // wait a little for the thread to terminate
                    // gracefully.
                } catch (InterruptedException ex1) {
                }

                long start = System.currentTimeMillis();
                /*
                 * Wait for the connections to be returned by their clients
                 */
                int i;
                // Checks every 500 ms until no slot is in use or timeOut ms have passed. With
                // destroy's timeOut of 1, this sleeps at most once.
                while (((i = this.getUseCount()) > 0)
                        && ((System.currentTimeMillis() - start) <= timeOut)) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ex1) {
                    }
                }
                // Closes every live slot, whether or not a borrower still holds it.
                for (int j = 0; j < this.size; j++) {
                    try {
                        if (connections[j] != null) {
                            connections[j].close();
                        }
                    } catch (SQLException ey7) {
                        logWriter
                                .println(new java.util.Date().toString()
                                        + " "
                                        + DefaultConnectionProvider.this.poolKey
                                        + " "
                                        + DefaultConnectionProvider.this.m_providerName
                                        + " Cannot close connections on Destroy");
                    }
                } // for ...
                // Also closes the provider's SQL monitor file, so the wrappers stop logging;
                // setMonitor(true) opens a new one.
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    DefaultConnectionProvider.this.monitorWriter.close();
                    DefaultConnectionProvider.this.monitorWriter = null;
                }
                // i holds the in-use count from the last check. When borrowers remain, the close
                // is logged as unsafe, and it throws only if the provider has not been marked
                // destroyed.
                if (i > 0) {
                    String msg = ((DefaultConnectionProvider.this.m_providerName == null) ? "defaultProvider "
                            : (DefaultConnectionProvider.this.m_providerName + " "))
                            + "不安全的关闭: "
                            + i
                            + " 个活动的连接在 "
                            + timeOut + " 毫秒内关闭。";
                    logWriter.println(String.format("%s %s %s",
                            StringUtils.timeFormat(new Date(),
                                    "yyyy-MM-dd HH:mm:ss.S"),
                            DefaultConnectionProvider.this.poolKey, msg));
                    logWriter.close();
                    if (!DefaultConnectionProvider.this.destroyed) {
                        throw new SQLException(msg);
                    }
                }
                logWriter.close();
            }

        } // shutdown()

        /*
         * Returns the number if connections which still have not had close() called
         * on them (these connections are active)
         */
        public final int getUseCount() {
            // Counts every state above 0, so slots the monitor is probing count as in use as well
            // as real checkouts.
            int useCount = 0;
            for (int i = 0; i < size; i++) {
                if (states[i] > 0) {
                    useCount++;
                }
            }
            return useCount;
        }

        public final int getSize() {
            return size;
        }

        public final String getDBDriver() {
            return driverName;
        }

        public final String getDBLoginName() {
            return user;
        }

        public final String getDBServer() {
            return ConnectionManager.getShowURL(url);
        }

        public final String getIdleTimeStr() {
            return StringUtils.timeToStr(System.currentTimeMillis() - lastAccess);
        }

        public final long getMaxAge() {
            return maxAge;
        }

        public final int getMaxConnections() {
            return maxConnections;
        }

        public final int getMaxResetSecond() {
            // Returns maxReset, held in milliseconds.
            return maxReset;
        }

        public String getStackTrace() {
            // Empty unless the pool's own debug flag is on.
            return debug ? StringUtils.toString(lastCallers) : "";
        }

        public final boolean isDebug() {
            return debug;
        }

        public final void setDebug(final boolean been) {
            // Changes only the pool's copy, which controls creator recording and getStackTrace().
            // The statement wrappers read the provider's flag instead.
            this.debug = been;
        }

        /**
         * Values under 1000 are ignored. A new value resets every slot's allowed time, including
         * slots now checked out, and becomes the default for later checkouts.
         */
        public void setMaxAge(long maxage) {
            if ((maxage != this.maxAge) && maxage >= 1000) {
                int l = this.maxUseTime.length;
                for (int i = 0; i < l; i++) {
                    this.maxUseTime[i] = maxage;
                }
                this.maxAge = maxage;
            }
        }

        public void setMaxResetSecond(int second) {
            // Accepts only values of 30000 or more, the same floor used at construction.
            if (maxReset != second && second >= 30000) {
                maxReset = second;
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(this.getClass().getName()).append('@').append(
                    Integer.toHexString(this.hashCode())).append(' ').append(
                    url).append(" dbUser:").append(user);
            return sb.toString();
        }
    }

    // 调试模式下，可进行跟踪调试
    public class ConnectionWrapper implements java.sql.Connection {

        // 实际的连接对象
        private java.sql.Connection connection;

        // 连接池对象
        private ConnectionPool pool;

        // 索引号
        private int m_index = -1;

        // 未提交的任务标识
        private boolean uncommitted = false;

        /**
         * SQL text of the latest statement or batch on this connection, used by the monitor file,
         * debug caller records and overdue messages.
         */
        private StringList sqls;

        public ConnectionWrapper(java.sql.Connection pConnection,
                ConnectionPool pool) {
            this.connection = pConnection;
            this.pool = pool;
            // A null connection or pool is only reported, at debug level; construction still
            // succeeds.
            if (log != null) {
                if (log.isDebugEnabled()) {
                    if (pConnection == null) {
                        StringBuffer errorMessage = new StringBuffer();
                        if (DefaultConnectionProvider.this.m_providerName == null) {
                            errorMessage.append("defaultProvider ");
                        } else {
                            errorMessage.append(
                                    DefaultConnectionProvider.this.m_providerName).append(
                                    ' ');
                        }
                        errorMessage.append("新建的DefaultConnectionProvider连接为空。");
                        log.debug(errorMessage.toString());
                    }
                    if (pool == null) {
                        StringBuffer errorMessage = new StringBuffer();
                        if (DefaultConnectionProvider.this.m_providerName == null) {
                            errorMessage.append("defaultProvider ");
                        } else {
                            errorMessage.append(
                                    DefaultConnectionProvider.this.m_providerName).append(
                                    ' ');
                        }
                        errorMessage.append("新建的DefaultConnectionProvider连接池为空。");
                        log.debug(errorMessage.toString());
                    }
                }
            }
            if (pool != null) {
                // The slot index comes from the physical connection's identity; it is -1 when the
                // connection is not in the pool.
                this.m_index = pool.indexOf(pConnection);
            }
            sqls = new StringList();
        }

        /**
         * Replaces the recorded SQL. Null or empty text leaves it cleared.
         */
        protected void setSql(String sql) {
            sqls.clear();
            if (sql != null && sql.length() > 0)
                sqls.add(sql);
        }

        /**
         * Appends instead, for batches built one statement at a time.
         */
        protected void addSql(String sql) {
            if (sql != null && sql.length() > 0)
                sqls.add(sql);
        }

        protected void cleanSql() {
            sqls.clear();
        }

        public String[] getSqls() {
            return sqls.toStringArray();
        }

        /**
         * One statement is returned as is, several are joined by StringUtils.toString, and none
         * gives an empty string.
         */
        public String getSqlsString() {
            int size = sqls.size();
            if (size == 1) {
                return sqls.get(0);
            } else if (size > 1) {
                return StringUtils.toString(sqls.toStringArray());
            } else {
                return "";
            }
        }

        // 表是否有未提交任务。
        public final boolean hasUnCommitTask() {
            return uncommitted;
        }

        public final int getCurrentIndex() {
            return m_index;
        }

        /**
         * Only a wrapper that found its slot rolls back and releases it. The references are then
         * dropped, so a second close does nothing.
         */
        public void close() throws SQLException {
            if (connection != null) {
                if (m_index >= 0) {
                    try {
                        // Rolls back when auto-commit is off, so unfinished work is not passed to
                        // the next borrower. The finally frees the slot even if the rollback
                        // throws, and that exception then reaches the caller.
                        if (!connection.getAutoCommit())
                            connection.rollback(); // 有未提交的事务即回滚
                    } finally {
                        pool.release(connection);
                        m_index = -1;
                    }
                }
                connection = null;
                pool = null;
            }
            // Cleared on every close, even one that did nothing.
            uncommitted = false;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(this.getClass().getName()).append('@').append(
                    Integer.toHexString(this.hashCode()));
            if (pool != null) {
                sb.append(" Pool:").append(pool.toString());
            }
            if (connection != null) {
                sb.append(" Connection:").append(connection.toString());
            } else {
                sb.append(" Not connected");
            }
            return sb.toString();
        }

        /**
         * Statements are wrapped so their SQL, timing and failures pass through this connection.
         */
        public final java.sql.Statement createStatement() throws SQLException {
            return new StatementWrapper(this);
        }

        public final java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
            return new PreparedStatementWrapper(this, sql);
        }

        /**
         * Callable statements are not wrapped: their SQL is recorded, but they are not timed or
         * checked.
         */
        public final java.sql.CallableStatement prepareCall(String sql) throws SQLException {
            this.setSql(sql);
            return connection.prepareCall(sql);
        }

        public final String nativeSQL(String sql) throws SQLException {
            this.setSql(sql);
            return connection.nativeSQL(sql);
        }

        /**
         * After close the connection is null. Here that is an error, while several other setters
         * just ignore it.
         */
        public final void setAutoCommit(boolean autoCommit) throws SQLException {
            if (connection != null)
                connection.setAutoCommit(autoCommit);
            else {
                String msg = String.format("%s DefaultConnectionProvider " +
                        "发现数据库连接为空！", 
                        DefaultConnectionProvider.this.m_providerName);
                log.warn(msg);
                throw new SQLException(String.format("%s DefaultConnectionProvider " +
                        "setAutoCommit 不能获取连接对象！", 
                        DefaultConnectionProvider.this.m_providerName));
            }
        }

        /**
         * A closed wrapper reports auto-commit off instead of failing.
         */
        public final boolean getAutoCommit() throws SQLException {
            return (connection == null) ? false : connection.getAutoCommit();
        }

        /**
         * uncommitted is cleared even when the wrapper is closed and nothing was committed.
         */
        public final void commit() throws SQLException {
            if (connection != null)
                connection.commit();
            uncommitted = false;
        }

        public final void rollback() throws SQLException {
            if (connection != null)
                connection.rollback();
            uncommitted = false;
        }

        public final void rollback(Savepoint savepoint) throws SQLException {
            if (connection != null)
                connection.rollback(savepoint);
            uncommitted = false;
        }

        /**
         * A closed wrapper has no connection and reports false here, so this call cannot show that
         * close() ran.
         */
        public final boolean isClosed() throws SQLException {
            return (connection == null) ? false : connection.isClosed();
        }

        public final DatabaseMetaData getMetaData() throws SQLException {
            return (connection == null) ? null : connection.getMetaData();
        }

        public final void setReadOnly(boolean b) throws SQLException {
            if (connection != null)
                connection.setReadOnly(b);
        }

        public final boolean isReadOnly() throws SQLException {
            return connection.isReadOnly();
        }

        public final void setCatalog(String catalog) throws SQLException {
            if (connection != null)
                connection.setCatalog(catalog);
        }

        public final String getCatalog() throws SQLException {
            return (connection == null) ? null : connection.getCatalog();
        }

        public final void setTransactionIsolation(int level) throws SQLException {
            if (connection != null)
                connection.setTransactionIsolation(level);
        }

        public final int getTransactionIsolation() throws SQLException {
            return connection.getTransactionIsolation();
        }

        public final java.sql.SQLWarning getWarnings() throws SQLException {
            return connection.getWarnings();
        }

        public final void clearWarnings() throws SQLException {
            connection.clearWarnings();
        }

        public final java.sql.Statement createStatement(int resultSetType,
                int resultSetConcurrency) throws SQLException {
            return new StatementWrapper(this, resultSetType,
                    resultSetConcurrency);
        }

        public final java.sql.Statement createStatement(int resultSetType,
                int resultSetConcurrency, int resultSetHoldability) throws SQLException {
            return new StatementWrapper(this, resultSetType,
                    resultSetConcurrency, resultSetHoldability);
        }

        public final java.sql.PreparedStatement prepareStatement(String sql,
                int resultSetType, int resultSetConcurrency) throws SQLException {
            return new PreparedStatementWrapper(this, sql, resultSetType,
                    resultSetConcurrency);
        }

        public final java.sql.PreparedStatement prepareStatement(String sql,
                String[] columnNames) throws SQLException {
            return new PreparedStatementWrapper(this, sql, columnNames);
        }

        public final java.sql.PreparedStatement prepareStatement(String sql,
                int columnIndex[]) throws SQLException {
            return new PreparedStatementWrapper(this, sql, columnIndex);
        }

        public final java.sql.PreparedStatement prepareStatement(String sql,
                int autoGeneratedKeys) throws SQLException {
            return new PreparedStatementWrapper(this, sql, autoGeneratedKeys);
        }

        public final java.sql.PreparedStatement prepareStatement(String sql,
                int resultSetType, int resultSetConcurrency,
                int resultSetHoldability) throws SQLException {
            return new PreparedStatementWrapper(this, sql, resultSetType,
                    resultSetConcurrency, resultSetHoldability);
        }

        public final java.sql.CallableStatement prepareCall(String sql,
                int resultSetType, int resultSetConcurrency) throws SQLException {
            this.setSql(sql);
            return connection.prepareCall(sql, resultSetType,
                    resultSetConcurrency);
        }

        public final java.sql.CallableStatement prepareCall(String sql,
                int resultSetType, int resultSetConcurrency,
                int resultSetHoldability) throws SQLException {
            this.setSql(sql);
            return connection.prepareCall(sql, resultSetType,
                    resultSetConcurrency, resultSetHoldability);
        }

        public final java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
            return connection.getTypeMap();
        }

        public final void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException {
            connection.setTypeMap(map);
        }

        public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
            connection.releaseSavepoint(savepoint);
        }

        public final Savepoint setSavepoint(String savepoint) throws SQLException {
            return connection.setSavepoint(savepoint);
        }

        public final Savepoint setSavepoint() throws SQLException {
            return connection.setSavepoint();
        }

        public final int getHoldability() throws SQLException {
            return connection.getHoldability();
        }

        public final void setHoldability(int holdability) throws SQLException {
            connection.setHoldability(holdability);
        }

        public final Struct createStruct(String typeName, Object[] attributes) throws SQLException {
            return connection.createStruct(typeName, attributes);
        }

        public final Array createArrayOf(String typeName, Object[] elements) throws SQLException {
            return connection.createArrayOf(typeName, elements);
        }

        public final SQLXML createSQLXML() throws SQLException {
            return connection.createSQLXML();
        }

        public final NClob createNClob() throws SQLException {
            return connection.createNClob();
        }

        public final Blob createBlob() throws SQLException {
            return connection.createBlob();
        }

        public final Clob createClob() throws SQLException {
            return connection.createClob();
        }

        public final java.util.Properties getClientInfo() throws SQLException {
            return connection.getClientInfo();
        }

        public final String getClientInfo(String name) throws SQLException {
            return connection.getClientInfo(name);
        }

        public final void setClientInfo(java.util.Properties properties) throws SQLClientInfoException {
            connection.setClientInfo(properties);
        }

        public final void setClientInfo(String name, String value) throws SQLClientInfoException {
            connection.setClientInfo(name, value);
        }

        public final boolean isValid(int timeout) throws SQLException {
            return connection.isValid(timeout);
        }

        public final <T> T unwrap(Class<T> iface) throws SQLException {
            return connection.unwrap(iface);
        }

        public final boolean isWrapperFor(Class<?> iface) throws SQLException {
            return connection.isWrapperFor(iface);
        }

        public final void setSchema(String schema) throws SQLException {
            connection.setSchema(schema);
        }

        public final String getSchema() throws SQLException {
            return connection.getSchema();
        }

        public final void abort(Executor executor) throws SQLException {
            connection.abort(executor);
        }

        public final void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
            connection.setNetworkTimeout(executor, milliseconds);
        }

        public final int getNetworkTimeout() throws SQLException {
            return connection.getNetworkTimeout();
        }

    }

    /**
     * Wraps a driver PreparedStatement made on the wrapper's physical connection. Execute methods
     * add debug caller records, monitor timing, uncommitted marking and a connection check on
     * SQLException, while the setters pass straight through.
     */
    public class PreparedStatementWrapper implements java.sql.PreparedStatement {

        // 声明准备实例
        private java.sql.PreparedStatement statement;

        // 连接包装对象
        private ConnectionWrapper connection;

        // 连接池对象
        private ConnectionPool pool;

        // 序号
        private int m_index = -1;

        public PreparedStatementWrapper(ConnectionWrapper con, String sql) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            if (con != null) {
                // The SQL is recorded on the connection before preparing, so logs show it even
                // when the prepare fails.
                con.setSql(sql);
                this.statement = con.connection
                        .prepareStatement(sql);
                if (pool != null) {
                    m_index = pool.indexOf(con);
                } else {
                    log.error("初始化PreparedStatement时连接池为空", new Exception("异常"));
                }
            } else {
                log.error("初始化PreparedStatement时连接为空", new Exception("异常"));
            }
        }

        public PreparedStatementWrapper(ConnectionWrapper con, String sql,
                int resultSetType, int resultSetConcurrency,
                int resultSetHoldability) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            // The same as the basic constructor, but with result set type, concurrency and
            // holdability. Here the SQL is recorded only after the prepare succeeds.
            this.statement = con.connection
                    .prepareStatement(sql, resultSetType, resultSetConcurrency,
                            resultSetHoldability);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.setSql(sql);
            }
        }

        public PreparedStatementWrapper(ConnectionWrapper con, String sql,
                int resultSetType, int resultSetConcurrency) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            this.statement = con.connection
                    .prepareStatement(sql, resultSetType, resultSetConcurrency);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.setSql(sql);
            }
        }

        public PreparedStatementWrapper(ConnectionWrapper con, String sql,
                int autoGeneratedKeys) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            this.statement = con.connection
                    .prepareStatement(sql, autoGeneratedKeys);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.setSql(sql);
            }
        }

        public PreparedStatementWrapper(ConnectionWrapper con, String sql,
                String[] columnNames) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            this.statement = con.connection
                    .prepareStatement(sql, columnNames);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.setSql(sql);
            }
        }

        public PreparedStatementWrapper(ConnectionWrapper con, String sql,
                int[] columnIndexes) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            this.statement = con.connection
                    .prepareStatement(sql, columnIndexes);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.setSql(sql);
            }
        }

        /**
         * Passes this statement's pool and connection wrapper to checkConnectioned. The result is
         * ignored by the callers here, which rethrow the original exception.
         */
        private final boolean checkConnection(SQLException sqlExcepetion) {
            return DefaultConnectionProvider.this.checkConnectioned(
                    pool, connection, sqlExcepetion);
        }

        public java.sql.ResultSet executeQuery() throws SQLException {
            long startTime = 0;
            try {
                // In debug mode the slot records the SQL and caller before running, so an overdue
                // query can be traced from the monitor's message.
                if (DefaultConnectionProvider.this.isDebug()) {
                    if (pool != null) {
                        pool.setLastCaller(m_index, String.format(
                                "executeQuery %s: %s", connection.getSqls(),
                                DefaultConnectionProvider.this.callerPath()));
                    } else {
                        log.error("executeQuery() m_objConnectionPool={}",
                                pool);
                    }
                }
                // The start time is taken only while monitoring. logSql in the finally records
                // both successes and failures.
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                try {
                    return statement.executeQuery();
                } catch (SQLException ex) {
                    // The check runs before logging and rethrowing, so a broken link is reset, or
                    // the provider restarted, before the caller sees the exception.
                    checkConnection(ex);
                    log
                            .error("{}执行查询异常：{} - SQLState={} ErrorCode={}",
                                    new Object[] {
                                            DefaultConnectionProvider.this.m_providerName,
                                            ex.getMessage(), ex.getSQLState(),
                                            ex.getErrorCode() });
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(
                                connection.getSqlsString(), startTime, System
                                        .currentTimeMillis());
                    }
                }
            } finally {
            }
        }

        public int executeUpdate() throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    if (pool != null) {
                        pool.setLastCaller(m_index, String.format(
                                "executeUpdate %s: %s", connection
                                        .getSqlsString(),
                                DefaultConnectionProvider.this.callerPath()));
                    } else {
                        log.error("executeUpdate() m_objConnectionPool={}",
                                pool);
                    }
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                try {
                    return statement.executeUpdate();
                } catch (SQLException ex) {
                    checkConnection(ex);
                    // Error 20000 with SQLState 72000 is logged only at debug; every other failure
                    // is logged at error.
                    if (ex.getErrorCode() == 20000
                            && "72000".equals(ex.getSQLState())) {
                        if (log.isDebugEnabled()) {
                            log
                                    .debug(
                                            "{}执行更新语句后收到程序错误返回：{}",
                                            ((DefaultConnectionProvider.this.m_providerName == null || DefaultConnectionProvider.this.m_providerName
                                                    .length() <= 0) ? "默认Provider"
                                                    : DefaultConnectionProvider.this.m_providerName),
                                            ex.getMessage());
                        }
                    } else {
                        log.error("{}执行更新异常：{} ErrorCode={} SQLState={}",
                                new Object[] {
                                        ((DefaultConnectionProvider.this.m_providerName == null || DefaultConnectionProvider.this.m_providerName
                                                .length() <= 0) ? "默认Provider"
                                                : DefaultConnectionProvider.this.m_providerName),
                                        ex.getMessage(),
                                        Integer.valueOf(ex.getErrorCode()),
                                        ex.getSQLState() });
                    }
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(
                                connection.getSqlsString(), startTime, System
                                        .currentTimeMillis());
                    }
                    // Marked uncommitted even when the update failed.
                    connection.uncommitted = true;
                }
            } finally {
            }
        }

        public final void setNull(int parameterIndex, int sqlType) throws SQLException {
            statement.setNull(parameterIndex, sqlType);
        }

        public final void setBoolean(int parameterIndex, boolean x) throws SQLException {
            statement.setBoolean(parameterIndex, x);
        }

        public final void setByte(int parameterIndex, byte x) throws SQLException {
            statement.setByte(parameterIndex, x);
        }

        public final void setShort(int parameterIndex, short x) throws SQLException {
            statement.setShort(parameterIndex, x);
        }

        public final void setInt(int parameterIndex, int x) throws SQLException {
            statement.setInt(parameterIndex, x);
        }

        /**
         * supportsLong is cleared for the whole provider when any slot opens through the JDBC-ODBC
         * bridge. Longs then bind as doubles, which hold integers exactly only up to 2^53.
         */
        public final void setLong(int parameterIndex, long x) throws SQLException {
            if (DefaultConnectionProvider.this.supportsLong) {
                statement.setLong(parameterIndex, x);
            } else
                statement.setDouble(parameterIndex, x);
        }

        public final void setFloat(int parameterIndex, float x) throws SQLException {
            statement.setFloat(parameterIndex, x);
        }

        public final void setDouble(int parameterIndex, double x) throws SQLException {
            statement.setDouble(parameterIndex, x);
        }

        public final void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
            statement.setBigDecimal(parameterIndex, x);
        }

        public final void setString(int parameterIndex, String x) throws SQLException {
            statement.setString(parameterIndex, x);
        }

        public final void setBytes(int parameterIndex, byte[] x) throws SQLException {
            statement.setBytes(parameterIndex, x);
        }

        public final void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
            statement.setDate(parameterIndex, x);
        }

        public final void setTime(int parameterIndex, Time x) throws SQLException {
            statement.setTime(parameterIndex, x);
        }

        public final void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
            statement.setTimestamp(parameterIndex, x);
        }

        public final void setAsciiStream(int parameterIndex, InputStream x,
                int length) throws SQLException {
            statement.setAsciiStream(parameterIndex, x, length);
        }

        public final void setAsciiStream(int parameterIndex, InputStream x,
                long length) throws SQLException {
            statement.setAsciiStream(parameterIndex, x, (int) length);
        }

        public final void setUnicodeStream(int parameterIndex, InputStream x,
                int length) throws SQLException {
            statement.setUnicodeStream(parameterIndex, x, length);
        }

        public final void setBinaryStream(int parameterIndex, InputStream x,
                int length) throws SQLException {
            statement.setBinaryStream(parameterIndex, x, length);
        }

        public final void setBinaryStream(int parameterIndex, InputStream x,
                long length) throws SQLException {
            statement.setBinaryStream(parameterIndex, x, (int) length);
        }

        /**
         * Time values bind as a raw long, or, with useDateType, as a java.sql.Date made from the
         * same milliseconds.
         */
        public final void setTimeLong(int parameterIndex, long x) throws SQLException {
            if (!DefaultConnectionProvider.this.useDateType) {
                this.setLong(parameterIndex, x);
            } else {
                this.setDate(parameterIndex, new java.sql.Date(new Date(x).getTime()));
            }
        }

        public final void clearParameters() throws SQLException {
            statement.clearParameters();
        }

        public final void setObject(int parameterIndex, Object x,
                int targetSqlType, int scale) throws SQLException {
            statement.setObject(parameterIndex, x, targetSqlType, scale);
        }

        public final void setObject(int parameterIndex, Object x,
                int targetSqlType) throws SQLException {
            statement.setObject(parameterIndex, x, targetSqlType);
        }

        public final void setObject(int parameterIndex, Object x) throws SQLException {
            statement.setObject(parameterIndex, x);
        }

        public boolean execute() throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    // The caller is recorded in the pool's slot for this statement's index.
                    pool.setLastCaller(m_index, String.format(
                            "execute %s: %s", connection.getSqlsString(),
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                try {
                    return statement.execute();
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(
                                connection.getSqlsString(), startTime, System
                                        .currentTimeMillis());
                    }
                    // Set in the finally, so a failed execute also marks work as uncommitted.
                    connection.uncommitted = true;
                }
            } finally {
            }
        }

        /**
         * Batch rows do not change the recorded SQL, since the prepared text is already there.
         */
        public final void addBatch() throws SQLException {
            if (DefaultConnectionProvider.this.isDebug()) {
                pool.setLastCaller(m_index, String.format(
                        "addBatch %s: %s", connection.getSqlsString(),
                        DefaultConnectionProvider.this.callerPath()));
            }
            statement.addBatch();
            connection.uncommitted = true;
        }

        public final void setCharacterStream(int parameterIndex, Reader reader,
                int length) throws SQLException {
            statement.setCharacterStream(parameterIndex, reader, length);
        }

        public final void setCharacterStream(int parameterIndex, Reader reader,
                long length) throws SQLException {
            statement.setCharacterStream(parameterIndex, reader, (int) length);
        }

        public final void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
            statement.setCharacterStream(parameterIndex, reader);
        }

        public final void setRef(int parameterIndex, Ref x) throws SQLException {
            statement.setRef(parameterIndex, x);
        }

        public final void setBlob(int parameterIndex, Blob x) throws SQLException {
            statement.setBlob(parameterIndex, x);
        }

        public final void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
            statement.setBlob(parameterIndex, inputStream);
        }

        public final void setBlob(int parameterIndex, InputStream inputStream,
                long length) throws SQLException {
            statement.setBlob(parameterIndex, inputStream, length);
        }

        public final void setClob(int parameterIndex, Clob x) throws SQLException {
            statement.setClob(parameterIndex, x);
        }

        public final void setClob(int parameterIndex, Reader reader) throws SQLException {
            statement.setClob(parameterIndex, reader);
        }

        public final void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
            statement.setClob(parameterIndex, reader, length);
        }

        public final void setArray(int parameterIndex, Array x) throws SQLException {
            statement.setArray(parameterIndex, x);
        }

        public final java.sql.ResultSetMetaData getMetaData() throws SQLException {
            return statement.getMetaData();
        }

        public final void setDate(int parameterIndex, java.sql.Date x,
                Calendar cal) throws SQLException {
            statement.setDate(parameterIndex, x, cal);
        }

        public final void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
            statement.setTime(parameterIndex, x, cal);
        }

        public final void setTimestamp(int parameterIndex, Timestamp x,
                Calendar cal) throws SQLException {
            statement.setTimestamp(parameterIndex, x, cal);
        }

        public final void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
            statement.setNull(paramIndex, sqlType, typeName);
        }

        public final void setURL(int parameterIndex, java.net.URL x) throws SQLException {
            statement.setURL(parameterIndex, x);
        }

        public final java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
            return statement.getParameterMetaData();
        }

        public ResultSet executeQuery(String sql) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeQuery(%s): %s", sql,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                // Text passed here replaces the recorded SQL, so logs show what actually ran
                // instead of the prepared text.
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeQuery(sql);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                }
            } finally {
            }
        }

        public int executeUpdate(String sql) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s): %s", sql,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        /**
         * Closes only the statement; the connection and its slot are untouched.
         */
        public final void close() throws SQLException {
            statement.close();
        }

        public final int getMaxFieldSize() throws SQLException {
            return statement.getMaxFieldSize();
        }

        public final void setMaxFieldSize(int p0) throws SQLException {
            statement.setMaxFieldSize(p0);
        }

        public final int getMaxRows() throws SQLException {
            return statement.getMaxRows();
        }

        public final void setMaxRows(int p0) throws SQLException {
            statement.setMaxRows(p0);
        }

        public final void setEscapeProcessing(boolean p0) throws SQLException {
            statement.setEscapeProcessing(p0);
        }

        public final int getQueryTimeout() throws SQLException {
            return statement.getQueryTimeout();
        }

        public final void setQueryTimeout(int p0) throws SQLException {
            statement.setQueryTimeout(p0);
        }

        public final void cancel() throws SQLException {
            statement.cancel();
        }

        public final SQLWarning getWarnings() throws SQLException {
            return statement.getWarnings();
        }

        public final void clearWarnings() throws SQLException {
            statement.clearWarnings();
        }

        public final void setCursorName(String p0) throws SQLException {
            statement.setCursorName(p0);
        }

        public boolean execute(String sql) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s): %s", sql,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;
                }
            } finally {
            }
        }

        public final ResultSet getResultSet() throws SQLException {
            return statement.getResultSet();
        }

        public final int getUpdateCount() throws SQLException {
            return statement.getUpdateCount();
        }

        public final boolean getMoreResults() throws SQLException {
            return statement.getMoreResults();
        }

        public final void setFetchDirection(int p0) throws SQLException {
            statement.setFetchDirection(p0);
        }

        public final int getFetchDirection() throws SQLException {
            return statement.getFetchDirection();
        }

        public final void setFetchSize(int p0) throws SQLException {
            statement.setFetchSize(p0);
        }

        public final int getFetchSize() throws SQLException {
            return statement.getFetchSize();
        }

        public final int getResultSetConcurrency() throws SQLException {
            return statement.getResultSetConcurrency();
        }

        public final int getResultSetType() throws SQLException {
            return statement.getResultSetType();
        }

        public final void addBatch(String p) throws SQLException {
            if (DefaultConnectionProvider.this.isDebug()) {
                pool.setLastCaller(m_index, String.format(
                        "addBatch %s: %s", p,
                        DefaultConnectionProvider.this.callerPath()));
            }
            // setSql replaces the text, so only the latest batch entry is recorded.
            // StatementWrapper.addBatch appends instead.
            if (this.connection != null)
                connection.setSql(p);
            statement.addBatch(p);
            connection.uncommitted = true;
        }

        /**
         * Clears the recorded SQL together with the batch.
         */
        public final void clearBatch() throws SQLException {
            statement.clearBatch();
            if (this.connection != null)
                connection.cleanSql();
        }

        public int[] executeBatch() throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeBatch %s: %s", connection
                                    .getSqlsString(),
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                try {
                    // Logs the recorded SQL with the batch time when monitoring.
                    return statement.executeBatch();
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(
                                connection.getSqlsString(), startTime, System
                                        .currentTimeMillis());
                        connection.uncommitted = true;
                    }
                }
            } finally {

            }
        }

        public Connection getConnection() throws SQLException {
            try {
                if (statement != null) {
                    return statement.getConnection();
                } else {
                    String msg = DefaultConnectionProvider.this.m_providerName + "的Statement为空！";
                    log.error(msg);
                    throw new SQLException(msg);
                }
            } finally {
            }
        }

        /**
         * These package-private fields have the names and values of the Statement constants and
         * hide them inside this class.
         */
        int CLOSE_CURRENT_RESULT = 1;

        int KEEP_CURRENT_RESULT = 2;

        int CLOSE_ALL_RESULTS = 3;

        int SUCCESS_NO_INFO = -2;

        int EXECUTE_FAILED = -3;

        int RETURN_GENERATED_KEYS = 1;

        int NO_GENERATED_KEYS = 2;

        public final boolean getMoreResults(int p0) throws SQLException {
            return statement.getMoreResults(p0);
        }

        public final ResultSet getGeneratedKeys() throws SQLException {
            return statement.getGeneratedKeys();
        }

        public int executeUpdate(String sql, int p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public int executeUpdate(String sql, int[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public int executeUpdate(String sql, String[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public boolean execute(String sql, int p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public boolean execute(String sql, int[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public boolean execute(String sql, String[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public final int getResultSetHoldability() throws SQLException {
            return statement.getResultSetHoldability();
        }

        // ---------下列不常用的方法-----------------------------------
        public final void setNClob(int parameterIndex, Reader reader) throws SQLException {
            statement.setNClob(parameterIndex, reader);
        }

        public final void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
            statement.setNClob(parameterIndex, reader, length);
        }

        public final void setNClob(int parameterIndex, NClob value) throws SQLException {
            statement.setNClob(parameterIndex, value);
        }

        public final void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
            statement.setNCharacterStream(parameterIndex, value);
        }

        public final void setNCharacterStream(int parameterIndex, Reader value,
                long length) throws SQLException {
            statement.setNCharacterStream(parameterIndex, value, length);
        }

        public final void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
            statement.setBinaryStream(parameterIndex, x);
        }

        public final void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
            statement.setAsciiStream(parameterIndex, x);
        }

        public final void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
            statement.setSQLXML(parameterIndex, xmlObject);
        }

        public final void setNString(int parameterIndex, String value) throws SQLException {
            statement.setNString(parameterIndex, value);

        }

        public final void setRowId(int parameterIndex, RowId x) throws SQLException {
            statement.setRowId(parameterIndex, x);
        }

        public final boolean isPoolable() throws SQLException {
            return statement.isPoolable();
        }

        public final void setPoolable(boolean poolable) throws SQLException {
            statement.setPoolable(poolable);
        }

        public final boolean isClosed() throws SQLException {
            return statement.isClosed();
        }

        public final void closeOnCompletion() throws SQLException {
            statement.closeOnCompletion();
        }

        public final boolean isCloseOnCompletion() throws SQLException {
            return statement.isCloseOnCompletion();
        }

        public final <T> T unwrap(Class<T> iface) throws SQLException {
            return statement.unwrap(iface);
        }

        public final boolean isWrapperFor(Class<?> iface) throws SQLException {
            return statement.isWrapperFor(iface);
        }

    }

    /**
     * A ResultSet pass-through that adds getTimeLong, reading time columns in the same mode as the
     * provider.
     */
    public class ResultSetWrapper implements java.sql.ResultSet {
        private ResultSet resultSet;

        public ResultSetWrapper(ResultSet pResultSet) {
            this.resultSet = pResultSet;
        }

        public final boolean absolute(int p0) throws SQLException {
            return resultSet.absolute(p0);
        }

        public final void afterLast() throws SQLException {
            resultSet.afterLast();
        }

        public final void beforeFirst() throws SQLException {
            resultSet.beforeFirst();
        }

        public final void cancelRowUpdates() throws SQLException {
            resultSet.cancelRowUpdates();
        }

        public final void clearWarnings() throws SQLException {
            resultSet.clearWarnings();
        }

        public final void close() throws SQLException {
            resultSet.close();
        }

        public final void deleteRow() throws SQLException {
            resultSet.deleteRow();
        }

        public final int findColumn(String p0) throws SQLException {
            return resultSet.findColumn(p0);
        }

        public final boolean first() throws SQLException {
            return resultSet.first();
        }

        public final java.sql.Array getArray(int p0) throws SQLException {
            return resultSet.getArray(p0);
        }

        public final java.sql.Array getArray(String p0) throws SQLException {
            return resultSet.getArray(p0);
        }

        public final java.io.InputStream getAsciiStream(int p0) throws SQLException {
            return resultSet.getAsciiStream(p0);
        }

        public final java.io.InputStream getAsciiStream(String p0) throws SQLException {
            return resultSet.getAsciiStream(p0);
        }

        public final java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
            return resultSet.getBigDecimal(p0, p1);
        }

        public final java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
            return resultSet.getBigDecimal(p0);
        }

        public final java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
            return resultSet.getBigDecimal(p0, p1);
        }

        public final java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
            return resultSet.getBigDecimal(p0);
        }

        public final java.io.InputStream getBinaryStream(int p0) throws SQLException {
            return resultSet.getBinaryStream(p0);
        }

        public final java.io.InputStream getBinaryStream(String p0) throws SQLException {
            return resultSet.getBinaryStream(p0);
        }

        public final java.sql.Blob getBlob(int p0) throws SQLException {
            return resultSet.getBlob(p0);
        }

        public final java.sql.Blob getBlob(String p0) throws SQLException {
            return resultSet.getBlob(p0);
        }

        public final boolean getBoolean(int p0) throws SQLException {
            return resultSet.getBoolean(p0);
        }

        public final boolean getBoolean(String p0) throws SQLException {
            return resultSet.getBoolean(p0);
        }

        public final byte getByte(int p0) throws SQLException {
            return resultSet.getByte(p0);
        }

        public final byte getByte(String p0) throws SQLException {
            return resultSet.getByte(p0);
        }

        public final byte[] getBytes(int p0) throws SQLException {
            return resultSet.getBytes(p0);
        }

        public final byte[] getBytes(String p0) throws SQLException {
            return resultSet.getBytes(p0);
        }

        public final java.io.Reader getCharacterStream(int p0) throws SQLException {
            return resultSet.getCharacterStream(p0);
        }

        public final java.io.Reader getCharacterStream(String p0) throws SQLException {
            return resultSet.getCharacterStream(p0);
        }

        public final java.sql.Clob getClob(int p0) throws SQLException {
            return resultSet.getClob(p0);
        }

        public final java.sql.Clob getClob(String p0) throws SQLException {
            return resultSet.getClob(p0);
        }

        public final int getConcurrency() throws SQLException {
            return resultSet.getConcurrency();
        }

        public final String getCursorName() throws SQLException {
            return resultSet.getCursorName();
        }

        public final java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
            return resultSet.getDate(p0, p1);
        }

        public final java.sql.Date getDate(int p0) throws SQLException {
            return resultSet.getDate(p0);
        }

        public final java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
            return resultSet.getDate(p0, p1);
        }

        public final java.sql.Date getDate(String p0) throws SQLException {
            return resultSet.getDate(p0);
        }

        public final double getDouble(int p0) throws SQLException {
            return resultSet.getDouble(p0);
        }

        public final double getDouble(String p0) throws SQLException {
            return resultSet.getDouble(p0);
        }

        public final int getFetchDirection() throws SQLException {
            return resultSet.getFetchDirection();
        }

        public final int getFetchSize() throws SQLException {
            return resultSet.getFetchSize();
        }

        public final float getFloat(int p0) throws SQLException {
            return resultSet.getFloat(p0);
        }

        public final float getFloat(String p0) throws SQLException {
            return resultSet.getFloat(p0);
        }

        public final int getInt(int p0) throws SQLException {
            return resultSet.getInt(p0);
        }

        public final int getInt(String p0) throws SQLException {
            return resultSet.getInt(p0);
        }

        public final long getLong(int p0) throws SQLException {
            return resultSet.getLong(p0);
        }

        public final long getLong(String p0) throws SQLException {
            return resultSet.getLong(p0);
        }

        public final ResultSetMetaData getMetaData() throws SQLException {
            return resultSet.getMetaData();
        }

        public final Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
            return resultSet.getObject(p0, p1);
        }

        public final Object getObject(int p0) throws SQLException {
            return resultSet.getObject(p0);
        }

        public final Object getObject(String p0,
                java.util.Map<String, Class<?>> p1) throws SQLException {
            return resultSet.getObject(p0, p1);
        }

        public final Object getObject(String p0) throws SQLException {
            return resultSet.getObject(p0);
        }

        public final Ref getRef(int p0) throws SQLException {
            return resultSet.getRef(p0);
        }

        public final Ref getRef(String p0) throws SQLException {
            return resultSet.getRef(p0);
        }

        public final int getRow() throws SQLException {
            return resultSet.getRow();
        }

        public final short getShort(int p0) throws SQLException {
            return resultSet.getShort(p0);
        }

        public final short getShort(String p0) throws SQLException {
            return resultSet.getShort(p0);
        }

        public final java.sql.Statement getStatement() throws SQLException {
            return resultSet.getStatement();
        }

        public final String getString(int p0) throws SQLException {
            return resultSet.getString(p0);
        }

        public final String getString(String p0) throws SQLException {
            return resultSet.getString(p0);
        }

        public final Time getTime(int p0, java.util.Calendar p1) throws SQLException {
            return resultSet.getTime(p0, p1);
        }

        public final Time getTime(int p0) throws SQLException {
            return resultSet.getTime(p0);
        }

        public final Time getTime(String p0, java.util.Calendar p1) throws SQLException {
            return resultSet.getTime(p0, p1);
        }

        public final Time getTime(String p0) throws SQLException {
            return resultSet.getTime(p0);
        }

        public final Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
            return resultSet.getTimestamp(p0, p1);
        }

        public final Timestamp getTimestamp(int p0) throws SQLException {
            return resultSet.getTimestamp(p0);
        }

        public final Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
            return resultSet.getTimestamp(p0, p1);
        }

        public final Timestamp getTimestamp(String p0) throws SQLException {
            return resultSet.getTimestamp(p0);
        }

        public final int getType() throws SQLException {
            return resultSet.getType();
        }

        public final java.io.InputStream getUnicodeStream(int p0) throws SQLException {
            return resultSet.getUnicodeStream(p0);
        }

        public final java.io.InputStream getUnicodeStream(String p0) throws SQLException {
            return resultSet.getUnicodeStream(p0);
        }

        public final java.net.URL getURL(int p0) throws SQLException {
            return resultSet.getURL(p0);
        }

        public final java.net.URL getURL(String p0) throws SQLException {
            return resultSet.getURL(p0);
        }

        public final java.sql.SQLWarning getWarnings() throws SQLException {
            return resultSet.getWarnings();
        }

        public final void insertRow() throws SQLException {
            resultSet.insertRow();
        }

        public final boolean isAfterLast() throws SQLException {
            return resultSet.isAfterLast();
        }

        public final boolean isBeforeFirst() throws SQLException {
            return resultSet.isBeforeFirst();
        }

        public final boolean isFirst() throws SQLException {
            return resultSet.isFirst();
        }

        public final boolean isLast() throws SQLException {
            return resultSet.isLast();
        }

        public final boolean last() throws SQLException {
            return resultSet.last();
        }

        public final void moveToCurrentRow() throws SQLException {
            resultSet.moveToCurrentRow();
        }

        public final void moveToInsertRow() throws SQLException {
            resultSet.moveToInsertRow();
        }

        public final boolean next() throws SQLException {
            return resultSet.next();
        }

        public final boolean previous() throws SQLException {
            return resultSet.previous();
        }

        public final void refreshRow() throws SQLException {
            resultSet.refreshRow();
        }

        public final boolean relative(int p0) throws SQLException {
            return resultSet.relative(p0);
        }

        public final boolean rowDeleted() throws SQLException {
            return resultSet.rowDeleted();
        }

        public final boolean rowInserted() throws SQLException {
            return resultSet.rowInserted();
        }

        public final boolean rowUpdated() throws SQLException {
            return resultSet.rowUpdated();
        }

        public final void setFetchDirection(int p0) throws SQLException {
            resultSet.setFetchDirection(p0);
        }

        public final void setFetchSize(int p0) throws SQLException {
            resultSet.setFetchSize(p0);
        }

        public final void updateArray(int p0, java.sql.Array p1) throws SQLException {
            resultSet.updateArray(p0, p1);
        }

        public final void updateArray(String p0, java.sql.Array p1) throws SQLException {
            resultSet.updateArray(p0, p1);
        }

        public final void updateAsciiStream(int columnIndex,
                java.io.InputStream x, int length) throws SQLException {
            resultSet.updateAsciiStream(columnIndex, x, length);
        }

        public final void updateAsciiStream(int columnIndex,
                java.io.InputStream x, long length) throws SQLException {
            resultSet.updateAsciiStream(columnIndex, x, (int) length);
        }

        public final void updateAsciiStream(String columnLabel,
                java.io.InputStream x, int length) throws SQLException {
            resultSet.updateAsciiStream(columnLabel, x, length);
        }

        public final void updateAsciiStream(String columnLabel,
                java.io.InputStream x, long length) throws SQLException {
            resultSet.updateAsciiStream(columnLabel, x, (int) length);
        }

        public final void updateAsciiStream(String columnLabel,
                java.io.InputStream x) throws SQLException {
            resultSet.updateAsciiStream(columnLabel, x);
        }

        public final void updateAsciiStream(int columnIndex,
                java.io.InputStream x) throws SQLException {
            resultSet.updateAsciiStream(columnIndex, x);
        }

        public final void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
            resultSet.updateBigDecimal(p0, p1);
        }

        public final void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
            resultSet.updateBigDecimal(p0, p1);
        }

        public final void updateBinaryStream(int columnIndex,
                java.io.InputStream x, int length) throws SQLException {
            resultSet.updateBinaryStream(columnIndex, x, length);
        }

        public final void updateBinaryStream(int columnIndex,
                java.io.InputStream x, long length) throws SQLException {
            resultSet.updateBinaryStream(columnIndex, x, (int) length);
        }

        public final void updateBinaryStream(String columnLabel,
                java.io.InputStream x, int length) throws SQLException {
            resultSet.updateBinaryStream(columnLabel, x, length);
        }

        public final void updateBinaryStream(String columnLabel,
                java.io.InputStream x, long length) throws SQLException {
            resultSet.updateBinaryStream(columnLabel, x, (int) length);
        }

        public final void updateBinaryStream(String columnLabel,
                java.io.InputStream x) throws SQLException {
            resultSet.updateBinaryStream(columnLabel, x);
        }

        public final void updateBinaryStream(int columnIndex,
                java.io.InputStream x) throws SQLException {
            resultSet.updateBinaryStream(columnIndex, x);
        }

        public final void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
            resultSet.updateBlob(p0, p1);
        }

        public final void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
            resultSet.updateBlob(p0, p1);
        }

        public final void updateBoolean(int p0, boolean p1) throws SQLException {
            resultSet.updateBoolean(p0, p1);
        }

        public final void updateBoolean(String p0, boolean p1) throws SQLException {
            resultSet.updateBoolean(p0, p1);
        }

        public final void updateByte(int p0, byte p1) throws SQLException {
            resultSet.updateByte(p0, p1);
        }

        public final void updateByte(String p0, byte p1) throws SQLException {
            resultSet.updateByte(p0, p1);
        }

        public final void updateBytes(int p0, byte[] p1) throws SQLException {
            resultSet.updateBytes(p0, p1);
        }

        public final void updateBytes(String p0, byte[] p1) throws SQLException {
            resultSet.updateBytes(p0, p1);
        }

        public final void updateCharacterStream(int p0, java.io.Reader p1,
                int p2) throws SQLException {
            resultSet.updateCharacterStream(p0, p1, p2);
        }

        public final void updateCharacterStream(int p0, java.io.Reader p1,
                long p2) throws SQLException {
            resultSet.updateCharacterStream(p0, p1, (int) p2);
        }

        public final void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
            resultSet.updateCharacterStream(p0, p1);
        }

        public final void updateCharacterStream(String p0, java.io.Reader p1,
                int p2) throws SQLException {
            resultSet.updateCharacterStream(p0, p1, p2);
        }

        public final void updateCharacterStream(String p0, java.io.Reader p1,
                long p2) throws SQLException {
            resultSet.updateCharacterStream(p0, p1, (int) p2);
        }

        public final void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
            resultSet.updateCharacterStream(p0, p1);
        }

        public final void updateClob(int p0, java.sql.Clob p1) throws SQLException {
            resultSet.updateClob(p0, p1);
        }

        public final void updateClob(String p0, java.sql.Clob p1) throws SQLException {
            resultSet.updateClob(p0, p1);
        }

        public final void updateDate(int p0, java.sql.Date p1) throws SQLException {
            resultSet.updateDate(p0, p1);
        }

        public final void updateDate(String p0, java.sql.Date p1) throws SQLException {
            resultSet.updateDate(p0, p1);
        }

        public final void updateDouble(int p0, double p1) throws SQLException {
            resultSet.updateDouble(p0, p1);
        }

        public final void updateDouble(String p0, double p1) throws SQLException {
            resultSet.updateDouble(p0, p1);
        }

        public final void updateFloat(int p0, float p1) throws SQLException {
            resultSet.updateFloat(p0, p1);
        }

        public final void updateFloat(String p0, float p1) throws SQLException {
            resultSet.updateFloat(p0, p1);
        }

        public final void updateInt(int p0, int p1) throws SQLException {
            resultSet.updateInt(p0, p1);
        }

        public final void updateInt(String p0, int p1) throws SQLException {
            resultSet.updateInt(p0, p1);
        }

        public final void updateLong(int p0, long p1) throws SQLException {
            resultSet.updateLong(p0, p1);
        }

        public final void updateLong(String p0, long p1) throws SQLException {
            resultSet.updateLong(p0, p1);
        }

        public final void updateNull(int p0) throws SQLException {
            resultSet.updateNull(p0);
        }

        public final void updateNull(String p0) throws SQLException {
            resultSet.updateNull(p0);
        }

        public final void updateObject(int p0, Object p1, int p2) throws SQLException {
            resultSet.updateObject(p0, p1, p2);
        }

        public final void updateObject(int p0, Object p1) throws SQLException {
            resultSet.updateObject(p0, p1);
        }

        public final void updateObject(String p0, Object p1, int p2) throws SQLException {
            resultSet.updateObject(p0, p1, p2);
        }

        public final void updateObject(String p0, Object p1) throws SQLException {
            resultSet.updateObject(p0, p1);
        }

        public final void updateRef(int p0, Ref p1) throws SQLException {
            resultSet.updateRef(p0, p1);
        }

        public final void updateRef(String p0, Ref p1) throws SQLException {
            resultSet.updateRef(p0, p1);
        }

        public final void updateRow() throws SQLException {
            resultSet.updateRow();
        }

        public final void updateShort(int p0, short p1) throws SQLException {
            resultSet.updateShort(p0, p1);
        }

        public final void updateShort(String p0, short p1) throws SQLException {
            resultSet.updateShort(p0, p1);
        }

        public final void updateString(int p0, String p1) throws SQLException {
            resultSet.updateString(p0, p1);
        }

        public final void updateString(String p0, String p1) throws SQLException {
            resultSet.updateString(p0, p1);
        }

        public final void updateTime(int p0, Time p1) throws SQLException {
            resultSet.updateTime(p0, p1);
        }

        public final void updateTime(String p0, Time p1) throws SQLException {
            resultSet.updateTime(p0, p1);
        }

        public final void updateTimestamp(int p0, Timestamp p1) throws SQLException {
            resultSet.updateTimestamp(p0, p1);
        }

        public final void updateTimestamp(String p0, Timestamp p1) throws SQLException {
            resultSet.updateTimestamp(p0, p1);
        }

        public final boolean wasNull() throws SQLException {
            return resultSet.wasNull();
        }

        /**
         * Mirrors the provider's getTimeLong for callers holding this wrapper: a raw long, or a
         * timestamp's milliseconds when useDateType is on.
         */
        public final long getTimeLong(int p0) throws SQLException {
            if (!DefaultConnectionProvider.this.useDateType) {
                return resultSet.getLong(p0);
            } else {
                // In date mode a NULL column gives null from getTimestamp, read as 0.
                Timestamp time = resultSet.getTimestamp(p0);
                return time != null ? time.getTime() : 0;
            }
        }

        public final long getTimeLong(String p0) throws SQLException {
            if (!DefaultConnectionProvider.this.useDateType) {
                return resultSet.getLong(p0);
            } else {
                Timestamp time = resultSet.getTimestamp(p0);
                return time != null ? time.getTime() : 0;
            }
        }

        public final void updateNClob(String columnLabel, Reader reader) throws SQLException {
            resultSet.updateNClob(columnLabel, reader);
        }

        public final void updateNClob(String columnLabel, Reader reader,
                long length) throws SQLException {
            resultSet.updateNClob(columnLabel, reader, length);
        }

        public final void updateNClob(String columnLabel, NClob nClob) throws SQLException {
            resultSet.updateNClob(columnLabel, nClob);
        }

        public final void updateNClob(int columnIndex, Reader reader) throws SQLException {
            resultSet.updateNClob(columnIndex, reader);
        }

        public final void updateNClob(int columnIndex, Reader reader,
                long length) throws SQLException {
            resultSet.updateNClob(columnIndex, reader, length);
        }

        public final void updateNClob(int columnIndex, NClob nClob) throws SQLException {
            resultSet.updateNClob(columnIndex, nClob);
        }

        public final NClob getNClob(String columnLabel) throws SQLException {
            return resultSet.getNClob(columnLabel);
        }

        public final NClob getNClob(int columnIndex) throws SQLException {
            return resultSet.getNClob(columnIndex);
        }

        public final void updateClob(String columnLabel, Reader reader) throws SQLException {
            resultSet.updateClob(columnLabel, reader);
        }

        public final void updateClob(String columnLabel, Reader reader,
                long length) throws SQLException {
            resultSet.updateClob(columnLabel, reader, length);
        }

        public final void updateClob(int columnIndex, Reader reader) throws SQLException {
            resultSet.updateClob(columnIndex, reader);
        }

        public final void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
            resultSet.updateClob(columnIndex, reader, length);
        }

        public final void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
            resultSet.updateBlob(columnLabel, inputStream);
        }

        public final void updateBlob(String columnLabel,
                InputStream inputStream, long length) throws SQLException {
            resultSet.updateBlob(columnLabel, inputStream, length);
        }

        public final void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
            resultSet.updateBlob(columnIndex, inputStream);
        }

        public final void updateBlob(int columnIndex, InputStream inputStream,
                long length) throws SQLException {
            resultSet.updateBlob(columnIndex, inputStream, length);
        }

        public final void updateNCharacterStream(String columnLabel,
                Reader reader) throws SQLException {
            resultSet.updateNCharacterStream(columnLabel, reader);
        }

        public final void updateNCharacterStream(String columnLabel,
                Reader reader, long length) throws SQLException {
            resultSet.updateNCharacterStream(columnLabel, reader, length);
        }

        public final void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
            resultSet.updateNCharacterStream(columnIndex, reader);
        }

        public final void updateNCharacterStream(int columnIndex,
                Reader reader, long length) throws SQLException {
            resultSet.updateNCharacterStream(columnIndex, reader, length);
        }

        public final void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
            resultSet.updateSQLXML(columnLabel, xmlObject);
        }

        public final void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
            resultSet.updateSQLXML(columnIndex, xmlObject);
        }

        public final SQLXML getSQLXML(String columnLabel) throws SQLException {
            return resultSet.getSQLXML(columnLabel);
        }

        public final SQLXML getSQLXML(int columnIndex) throws SQLException {
            return resultSet.getSQLXML(columnIndex);
        }

        public final Reader getNCharacterStream(String columnLabel) throws SQLException {
            return resultSet.getNCharacterStream(columnLabel);
        }

        public final Reader getNCharacterStream(int columnIndex) throws SQLException {
            return resultSet.getNCharacterStream(columnIndex);
        }

        public final String getNString(String columnLabel) throws SQLException {
            return resultSet.getNString(columnLabel);
        }

        public final void updateNString(String columnLabel, String nString) throws SQLException {
            resultSet.updateNString(columnLabel, nString);
        }

        public final String getNString(int columnIndex) throws SQLException {
            return resultSet.getNString(columnIndex);
        }

        public final void updateNString(int columnIndex, String nString) throws SQLException {
            resultSet.updateNString(columnIndex, nString);
        }

        public final void updateRowId(int columnIndex, RowId x) throws SQLException {
            resultSet.updateRowId(columnIndex, x);
        }

        public final void updateRowId(String columnLabel, RowId x) throws SQLException {
            resultSet.updateRowId(columnLabel, x);
        }

        public final RowId getRowId(int columnIndex) throws SQLException {
            return resultSet.getRowId(columnIndex);
        }

        public final RowId getRowId(String columnLabel) throws SQLException {
            return resultSet.getRowId(columnLabel);
        }

        public final boolean isClosed() throws SQLException {
            return resultSet.isClosed();
        }

        public final int getHoldability() throws SQLException {
            return resultSet.getHoldability();
        }

        @Override
        public final <T> T unwrap(Class<T> iface) throws SQLException {
            return resultSet.unwrap(iface);
        }

        @Override
        public final boolean isWrapperFor(Class<?> iface) throws SQLException {
            return resultSet.isWrapperFor(iface);
        }

        @Override
        public final <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
            return resultSet.getObject(columnIndex, type);
        }

        @Override
        public final <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
            return resultSet.getObject(columnLabel, type);
        }

    }

    /**
     * Wraps a plain driver Statement made on the wrapper's physical connection, with the same
     * debug, monitor, uncommitted and failure handling as the prepared-statement wrapper.
     */
    public class StatementWrapper implements java.sql.Statement {

        private Statement statement;

        private ConnectionWrapper connection;

        private ConnectionPool pool;

        private int m_index;

        public StatementWrapper(ConnectionWrapper con) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            if (pool != null) {
                m_index = pool.indexOf(con);
                // If the wrapper no longer holds a physical connection, it tries to reopen the
                // slot at the index found above before creating the statement.
                if (con.connection == null) {
                    log.error("数据连接：{} 真正的连接没有建立，自动创建", con, new Exception());
                    pool.createConnection(m_index);
                }
            } else {
                log.error("数据库连接：{} 的连接池对象为空，可能前面代码自动关闭了数据库连接！", con,
                        new Exception());
            }
            // With still no connection, no statement is created, and only an error is logged.
            if (con.connection == null) {
                log.error("无法建立数据库连接：{} 的真实连接", con);
            } else {
                this.statement = con.connection.createStatement();
            }
            if (con != null) {
                // A new statement starts with empty recorded SQL on its connection.
                con.cleanSql();
            }
        }

        public StatementWrapper(ConnectionWrapper con, int resultSetType,
                int resultSetConcurrency, int resultSetHoldability) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            this.statement = con.connection.createStatement(
                    resultSetType, resultSetConcurrency, resultSetHoldability);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.cleanSql();
            }
        }

        public StatementWrapper(ConnectionWrapper con, int resultSetType,
                int resultSetConcurrency) throws SQLException {
            this.connection = con;
            this.pool = con.pool;
            this.statement = con.connection.createStatement(
                    resultSetType, resultSetConcurrency);
            if (pool != null) {
                m_index = pool.indexOf(con);
            }
            if (con != null) {
                con.cleanSql();
            }
        }

        private final boolean checkConnection(SQLException sqlExcepetion) {
            return DefaultConnectionProvider.this.checkConnectioned(
                    pool, connection, sqlExcepetion);
        }

        public java.sql.ResultSet executeQuery(String sql) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeQuery(%s): %s", sql,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                // The text run replaces the recorded SQL, for the monitor file and overdue
                // messages.
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeQuery(sql);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                }
            } finally {
            }
        }

        public int executeUpdate(String sql) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s): %s", sql,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    // Marked uncommitted even when the update failed.
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        /**
         * Closes only the statement; the connection and its slot stay as they are.
         */
        public final void close() throws SQLException {
            statement.close();
        }

        public final int getMaxFieldSize() throws SQLException {
            return statement.getMaxFieldSize();
        }

        public final void setMaxFieldSize(int p0) throws SQLException {
            statement.setMaxFieldSize(p0);
        }

        public final int getMaxRows() throws SQLException {
            return statement.getMaxRows();
        }

        public final void setMaxRows(int p0) throws SQLException {
            statement.setMaxRows(p0);
        }

        public final void setEscapeProcessing(boolean p0) throws SQLException {
            statement.setEscapeProcessing(p0);
        }

        public final int getQueryTimeout() throws SQLException {
            return statement.getQueryTimeout();
        }

        public final void setQueryTimeout(int p0) throws SQLException {
            statement.setQueryTimeout(p0);
        }

        public final void cancel() throws SQLException {
            statement.cancel();
        }

        public final SQLWarning getWarnings() throws SQLException {
            return statement.getWarnings();
        }

        public final void clearWarnings() throws SQLException {
            statement.clearWarnings();
        }

        public final void setCursorName(String p0) throws SQLException {
            statement.setCursorName(p0);
        }

        public boolean execute(String sql) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s): %s", sql,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public final ResultSet getResultSet() throws SQLException {
            return statement.getResultSet();
        }

        public final int getUpdateCount() throws SQLException {
            return statement.getUpdateCount();
        }

        public final boolean getMoreResults() throws SQLException {
            return statement.getMoreResults();
        }

        public final void setFetchDirection(int p0) throws SQLException {
            statement.setFetchDirection(p0);
        }

        public final int getFetchDirection() throws SQLException {
            return statement.getFetchDirection();
        }

        public final void setFetchSize(int p0) throws SQLException {
            statement.setFetchSize(p0);
        }

        public final int getFetchSize() throws SQLException {
            return statement.getFetchSize();
        }

        public final int getResultSetConcurrency() throws SQLException {
            return statement.getResultSetConcurrency();
        }

        public final int getResultSetType() throws SQLException {
            return statement.getResultSetType();
        }

        public final void addBatch(String p) throws SQLException {
            if (DefaultConnectionProvider.this.isDebug()) {
                pool.setLastCaller(m_index, String.format(
                        "addBatch(%s): %s", p,
                        DefaultConnectionProvider.this.callerPath()));
            }
            statement.addBatch(p);
            // Appends, so the recorded SQL lists every statement in the batch.
            if (this.connection != null)
                connection.addSql(p);
            connection.uncommitted = true;
        }

        /**
         * Clears the recorded list together with the driver batch.
         */
        public final void clearBatch() throws SQLException {
            statement.clearBatch();
            if (this.connection != null)
                connection.cleanSql();
        }

        public int[] executeBatch() throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeBatch : %s",
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                try {
                    return statement.executeBatch();
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        // Logged only while monitoring and only when batch SQL was recorded; in
                        // that case the connection is also marked uncommitted.
                        if (connection.sqls.size() > 0) {
                            DefaultConnectionProvider.this.logSql(connection
                                    .getSqlsString(), startTime, System
                                    .currentTimeMillis());
                            connection.uncommitted = true;
                        }
                    }
                }
            } finally {

            }
        }

        public final Connection getConnection() throws SQLException {
            return statement.getConnection();
        }

        /**
         * These package-private fields have the names and values of the Statement constants and
         * hide them inside this class.
         */
        int CLOSE_CURRENT_RESULT = 1;

        int KEEP_CURRENT_RESULT = 2;

        int CLOSE_ALL_RESULTS = 3;

        int SUCCESS_NO_INFO = -2;

        int EXECUTE_FAILED = -3;

        int RETURN_GENERATED_KEYS = 1;

        int NO_GENERATED_KEYS = 2;

        public final boolean getMoreResults(int p0) throws SQLException {
            return statement.getMoreResults(p0);
        }

        public final ResultSet getGeneratedKeys() throws SQLException {
            return statement.getGeneratedKeys();
        }

        public int executeUpdate(String sql, int p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public int executeUpdate(String sql, int[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public int executeUpdate(String sql, String[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "executeUpdate(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.executeUpdate(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public boolean execute(String sql, int p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public boolean execute(String sql, int[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public boolean execute(String sql, String[] p2) throws SQLException {
            long startTime = 0;
            try {
                if (DefaultConnectionProvider.this.isDebug()) {
                    pool.setLastCaller(m_index, String.format(
                            "execute(%s, %s): %s", sql, p2,
                            DefaultConnectionProvider.this.callerPath()));
                }
                if (DefaultConnectionProvider.this.monitorWriter != null) {
                    startTime = System.currentTimeMillis();
                }
                if (this.connection != null)
                    connection.setSql(sql);
                try {
                    return statement.execute(sql, p2);
                } catch (SQLException ex) {
                    checkConnection(ex);
                    throw ex;
                } finally {
                    if (DefaultConnectionProvider.this.monitorWriter != null) {
                        DefaultConnectionProvider.this.logSql(sql, startTime,
                                System.currentTimeMillis());
                    }
                    connection.uncommitted = true;

                }
            } finally {
            }
        }

        public final int getResultSetHoldability() throws SQLException {
            return statement.getResultSetHoldability();
        }

        // ---------下列不常用的方法-----------------------------------

        public final boolean isPoolable() throws SQLException {
            return statement.isPoolable();
        }

        public final void setPoolable(boolean poolable) throws SQLException {
            statement.setPoolable(poolable);
        }

        public final boolean isClosed() throws SQLException {
            return statement.isClosed();
        }

        @Override
        public final <T> T unwrap(Class<T> iface) throws SQLException {
            return statement.unwrap(iface);
        }

        @Override
        public final boolean isWrapperFor(Class<?> iface) throws SQLException {
            return statement.isWrapperFor(iface);
        }

        @Override
        public final void closeOnCompletion() throws SQLException {
            statement.closeOnCompletion();
        }

        @Override
        public final boolean isCloseOnCompletion() throws SQLException {
            return statement.isCloseOnCompletion();
        }

    }

    // 连接池JMX监控接口
    public interface DefaultConnectionProviderMXBean {

        // 关闭连接提供者
        void destroy();

        /**
         * The MXBean view registered by the pool's monitor thread; ConnectionPool implements it.
         */
        String getDBDriver();

        // 数据库用户名称
        String getDBLoginName();

        // 数据库服务URL
        String getDBServer();

        // 获取错误信息
        String getErrorMessage();

        // 空闲时间。
        String getIdleTimeStr();

        // 最大年龄
        long getMaxAge();

        /**
         * Takes milliseconds. The pool ignores values under 1000 and applies a new value to every
         * slot.
         */
        void setMaxAge(long l);

        // 最大连接
        int getMaxConnections();

        // 最大重置年龄。
        int getMaxResetSecond();

        /**
         * Takes milliseconds. The pool ignores values under 30000.
         */
        void setMaxResetSecond(int second);

        // 获取正在使用的连接数
        int getUseCount();

        // 链接大小
        int getSize();

        // 获取调试模式
        boolean isDebug();

        // 设置调试模式。
        void setDebug(boolean debug);

        // 获取堆栈跟踪
        String getStackTrace();
    }

}
