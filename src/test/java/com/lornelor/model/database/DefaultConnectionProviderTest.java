/*
 * Checks what the provider "sqlProvider" exposes through JMX on the platform MBean server. It also
 * checks two helpers of ConnectionManager and DefaultConnectionProvider on a live connection. find
 * queries a name pattern and requires exactly one match. The pool MBean is polled for with await
 * before it is read. Every connection taken is handed back to ConnectionManager.close in a finally
 * block.
 */
package com.lornelor.model.database;

import static com.lornelor.model.login.db.MongoDBLoginTest.await;
import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/** JMX：提供者sqlProvider和它的连接池在平台MBean服务器上 */
public class DefaultConnectionProviderTest {
	static ObjectName find(MBeanServer server, String pattern) throws Exception {
		Set<ObjectName> names = server.queryNames(new ObjectName(pattern), null);
		assertEquals(names.toString(), 1, names.size());
		return names.iterator().next();
	}

	@Test
	public void providerAndPoolMBeans() throws Exception {
		// Loading the provider is what registers its MBean, and the query below relies on that.
		ModelFactory.getMgrProvider("sqlProvider");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		String prefix = "com.lornelor:path=model,provider=provider,providerName=sqlProvider,";
		// The wildcard after "@" and the trailing ",*" accept whatever suffix and extra key
		// properties the registered name carries.
		ObjectName provider = find(server, prefix + "name=DbMgrProvider@*,*");
		assertEquals("sqlProvider", server.getAttribute(provider, "ProviderName"));
		try {
			// Reading an unknown attribute must throw AttributeNotFoundException; fail() marks the
			// case where it does not.
			server.getAttribute(provider, "NoSuchAttribute");
			fail();
		} catch (AttributeNotFoundException e) {
		}

		// 连接池在第一次取连接时建立，它的监视线程启动后注册
		Connection con = ConnectionManager.getConnection("sqlProvider");
		try {
			await(() -> server.queryNames(new ObjectName(prefix + "name=ConnectionPool@*,*"), null).size() == 1);
			ObjectName pool = find(server, prefix + "name=ConnectionPool@*,*");
			// These values match the test database configuration of sqlProvider.
			assertEquals("jdbc:mariadb://127.0.0.1:3306/b2c", server.getAttribute(pool, "DBServer"));
			assertEquals("b2c", server.getAttribute(pool, "DBLoginName"));
			assertEquals(10, server.getAttribute(pool, "MaxConnections"));
			assertTrue((Integer) server.getAttribute(pool, "UseCount") >= 1);
			long maxAge = (Long) server.getAttribute(pool, "MaxAge");
			// MaxAge is raised by 1000 to show that writes take effect, and the original value is
			// written back at the end.
			server.setAttribute(pool, new Attribute("MaxAge", maxAge + 1000));
			assertEquals(maxAge + 1000, server.getAttribute(pool, "MaxAge"));
			// 小于1秒的值不接受
			server.setAttribute(pool, new Attribute("MaxAge", 999L));
			assertEquals(maxAge + 1000, server.getAttribute(pool, "MaxAge"));
			server.setAttribute(pool, new Attribute("MaxAge", maxAge));
			// 数据库支持时设置最大行数
			Statement stmt = con.createStatement();
			// The cap of 3 rows is confirmed through getMaxRows on the same statement.
			ConnectionManager.setMaxRows(stmt, 3);
			assertEquals(3, stmt.getMaxRows());
			stmt.close();
		} finally {
			ConnectionManager.close(con, null, null);
		}
	}

	@Test
	public void dateModeReadsANullTimeAsZero() throws Exception {
		Connection con = ConnectionManager.getConnection("sqlProvider");
		DefaultConnectionProvider provider = (DefaultConnectionProvider) ConnectionManager
				.getConnectionProvider("sqlProvider");
		// Date mode is switched on for the provider object and switched back in finally, so the
		// change does not outlast this test.
		provider.setUseDateType(true);
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT CAST(NULL AS DATETIME) T");
			assertTrue(rs.next());
			// A NULL DATETIME column reads as 0 both by index and by label.
			assertEquals(0, provider.getTimeLong(rs, 1));
			assertEquals(0, provider.getTimeLong(rs, "T"));
			// ResultSetWrapper is an inner class, so it is created through the provider instance,
			// and it gives the same results.
			DefaultConnectionProvider.ResultSetWrapper wrapper = provider.new ResultSetWrapper(rs);
			assertEquals(0, wrapper.getTimeLong(1));
			assertEquals(0, wrapper.getTimeLong("T"));
		} finally {
			provider.setUseDateType(false);
			ConnectionManager.close(con, null, null);
		}
	}
}
