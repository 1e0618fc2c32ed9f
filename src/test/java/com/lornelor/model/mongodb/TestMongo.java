/*
 * Starts one in-memory MongoDB server per JVM and points the defaultProvider settings at it.
 * runTool launches a command-line main class in a child JVM that reads the same settings home, so
 * the child reaches this server too. ids maps model objects to their ids so tests can compare
 * ordered results. start must run before any provider is first used, which is why runTool calls it
 * itself.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.util.Globals;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测试用的MongoDB服务器：每个JVM在127.0.0.1的空闲端口上启动一个内存服务器（mongo-java-server），
 * 并在提供者第一次使用前把设置中defaultProvider的mongodb.serverURL指向它。
 */
public final class TestMongo {
	/**
	 * Null until the first start and then holds host:port, which makes start idempotent; the class
	 * monitor of the synchronized start guards it.
	 */
	private static String g_strServerURL;

	private TestMongo() {
	}

	/**
	 * @return 服务器地址 127.0.0.1:端口
	 */
	public static synchronized String start() {
		if (g_strServerURL == null) {
			// 服务器每个连接都记INFO日志，只记警告以上
			System.setProperty("org.slf4j.simpleLogger.log.de.bwaldvogel", "warn");
			final MongoServer server = new MongoServer(new MemoryBackend());
			// Port 0 lets the operating system pick a free port, and the real port is read back
			// from the bound address.
			server.bind("127.0.0.1", 0);
			Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
			g_strServerURL = "127.0.0.1:" + server.getLocalAddress().getPort();
			Globals.setProperty("database.defaultProvider.mongodb.serverURL", g_strServerURL);
		}
		return g_strServerURL;
	}

	/**
	 * 在另一个JVM中运行命令行工具（工具用System.exit结束），使用测试的设置（b2c.home），即本服务器。
	 *
	 * @return "exit=退出码"一行，然后是工具的输出（标准输出和错误输出）
	 */
	public static String runTool(Class<?> mainClass, String... args) throws Exception {
		start();
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Db2c.home=" + Globals.getHome(),
				"-Dfile.encoding=UTF-8", "-Dorg.slf4j.simpleLogger.defaultLogLevel=warn", mainClass.getName()));
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until end of stream, which comes when the child closes its output; draining before
		// waitFor keeps the child from blocking on a full pipe.
		for (int n; (n = process.getInputStream().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return "exit=" + process.waitFor() + "\n" + out.toString("UTF-8");
	}

	/**
	 * @return 各对象的ID，按原顺序
	 */
	public static List<Object> ids(Iterable<? extends com.lornelor.model.BaseObject> objs) {
		List<Object> lst = new ArrayList<Object>();
		for (com.lornelor.model.BaseObject obj : objs) {
			lst.add(obj.getObjectId());
		}
		return lst;
	}
}
