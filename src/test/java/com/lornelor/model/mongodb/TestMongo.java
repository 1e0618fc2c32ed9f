package com.lornelor.model.mongodb;

import com.lornelor.model.util.Globals;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * 测试用的MongoDB服务器：每个JVM在127.0.0.1的空闲端口上启动一个内存服务器（mongo-java-server），
 * 并在提供者第一次使用前把设置中defaultProvider的mongodb.serverURL指向它。
 */
public final class TestMongo {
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
			server.bind("127.0.0.1", 0);
			Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
			g_strServerURL = "127.0.0.1:" + server.getLocalAddress().getPort();
			Globals.setProperty("database.defaultProvider.mongodb.serverURL", g_strServerURL);
		}
		return g_strServerURL;
	}
}
