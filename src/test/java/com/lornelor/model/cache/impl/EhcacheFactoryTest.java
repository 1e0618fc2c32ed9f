/*
 * Runs the Ehcache-backed cache factory end to end in a child process. The test copies the
 * settings file into a home directory of its own and starts this class's main with that home. It
 * passes if the child exits with 0 within sixty seconds. main covers a plain cache, the user
 * manager's object cache, and the cache factory's MBean.
 */
package com.lornelor.model.cache.impl;

import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.cache.Cache;
import com.lornelor.model.cache.CacheFactory;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * 缓存：cacheFactory为EhcacheFactory。CacheFactory在类初始化时读取设置，而测试的JVM里缓存早已初始化，
 * 所以main在另一个JVM中用一份自己的设置副本运行（MongoDB仍是本测试的服务器）。
 */
public class EhcacheFactoryTest {
	@Test
	public void cacheAndItsMBean() throws Exception {
		TestMongo.start();
		File home = new File("target/test-home-cache");
		home.mkdirs();
		// The child reads this copy through -Db2c.home, so whatever it changes stays under target.
		Files.copy(new File(Globals.getConfigFileName()).toPath(), new File(home, "b2c_config.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File log = new File(home, "run.log");
		// Output and errors go to run.log, which becomes the assertion message when the child
		// fails.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Db2c.home=" + home, getClass().getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		// waitFor returns false if the child is still running after 60 seconds; destroy then stops
		// it, and the message shows the log so far.
		boolean bEnded = process.waitFor(60, TimeUnit.SECONDS);
		String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		process.destroy();
		// bEnded is tested first, so exitValue, which throws for a running process, is only
		// reached after the child has ended.
		assertTrue(output, bEnded && process.exitValue() == 0);
	}

	public static void main(String[] args) {
		try {
			// These settings are changed before CacheFactory is first used, since it reads them
			// only when it initialises.
			Globals.setProperty("cacheFactory", EhcacheFactory.class.getName());
			// 配置文件不存在时用ehcache的默认配置
			Globals.setProperty("ehcacheConfig", "target/no-such-ehcache.xml");
			Cache cache = CacheFactory.getCache("test");
			assertTrue(cache instanceof EhcacheCache);
			cache.put("k", "v");
			assertEquals("v", cache.get("k"));
			assertTrue(cache.remove("k"));
			assertNull(cache.get("k"));

			// 管理器的对象缓存：第二次取到的是缓存中的同一对象
			UserMgr mgr = ModelFactory.getUserMgr(null);
			String name = "cache" + System.nanoTime();
			Object id = mgr.createUser(name, "pw", name).getObjectId();
			User user = mgr.get(id);
			// assertSame checks identity: both gets return the same cached object, and the
			// defaultProvider-user cache holds it under the same id.
			assertSame(user.getRealObject(), mgr.get(id).getRealObject());
			assertSame(user.getRealObject(), CacheFactory.getCache("defaultProvider-user").get(id));

			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// Exactly one cache-factory MBean must be registered, and its name key must start with
			// the factory class name followed by @.
			Set<ObjectName> names = server.queryNames(new ObjectName("com.lornelor:path=model,provider=cache,*"), null);
			assertEquals(1, names.size());
			ObjectName mbean = names.iterator().next();
			assertTrue(mbean.toString(), mbean.getKeyProperty("name").startsWith("EhcacheFactory@"));
			// Config reads null here, matching the missing file named in ehcacheConfig.
			assertNull(server.getAttribute(mbean, "Config"));
			assertTrue(((String) server.getAttribute(mbean, "CacheNames")).contains("defaultProvider-user"));
			String[] signature = new String[] {"java.lang.String"};
			assertEquals(true, server.invoke(mbean, "cacheExists", new Object[] {"test"}, signature));
			// Clearing by prefix empties every cache whose name starts with defaultProvider, so
			// the cached user is gone afterwards.
			server.invoke(mbean, "clearAllStartingWith", new Object[] {"defaultProvider"}, signature);
			assertNull(CacheFactory.getCache("defaultProvider-user").get(id));
			assertTrue(user.delete());
		} catch (Throwable e) {
			// Any failure, an AssertionError included, prints its trace into run.log and exits
			// with 1, so the parent test fails.
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}
