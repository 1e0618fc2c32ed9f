/*
 * Checks single sign-on between two login objects on the same MongoDB-backed user manager. A
 * loopback HTTP server plays the peer: it hands each sync request to a peer MongoDBLogin and
 * answers 1 or 0. The sending login is built while the processor properties point at that server,
 * then the class name is cleared; logging in must make the peer accept the session, and a request
 * from any other server address must be refused.
 */
package com.lornelor.model.login;

import static com.lornelor.model.login.db.MongoDBLoginTest.await;
import static com.lornelor.model.login.db.MongoDBLoginTest.login;
import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.login.db.MongoDBLogin;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** 单点登录：SyncSignOnImpl把登录发给对端服务器，对端用acceptLogin(serverIP, ...)接受 */
public class SyncSignOnImplTest {
	@Test
	public void loginIsSentToThePeer() throws Exception {
		TestMongo.start();
		UserMgr mgr = ModelFactory.getUserMgr(null);
		String name = "sso" + System.nanoTime();
		User user = mgr.createUser(name, "pw", name);
		// 对端服务器：回环地址上的HTTP服务，把收到的登录交给它的登录对象，接受时回答1
		Login peer = new MongoDBLogin(null, mgr);
		List<Boolean> answers = new ArrayList<Boolean>();
		// Port 0 lets the system choose a free port, read back below for the sync address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sync", exchange -> {
			Map<String, String> params = new HashMap<String, String>();
			for (String param : exchange.getRequestURI().getQuery().split("&")) {
				// putIfAbsent keeps the first value of a repeated parameter; values are used as
				// sent, without URL decoding.
				params.putIfAbsent(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
			}
			boolean accepted = peer.acceptLogin(exchange.getRemoteAddress().getAddress().getHostAddress(),
					new String[] {params.get("username")}, params.get("loginsid"), params.get("ip"));
			// The answer is recorded so the test thread can wait for it.
			answers.add(accepted);
			byte[] body = (accepted ? "\n1\n" : "\n0\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Login login;
		try {
			// The properties must be set before the MongoDBLogin is constructed, since that is
			// when it picks up its processors.
			Globals.setProperty("singleSignOn.processor1.className", SyncSignOnImpl.class.getName());
			Globals.setProperty("singleSignOn.processor1.url1", "http://127.0.0.1:" + server.getAddress().getPort() + "/sync");
			login = new MongoDBLogin(null, mgr);
		} finally {
			// 以后的登录对象不再同步
			Globals.setProperty("singleSignOn.processor1.className", "");
		}
		try {
			// The session id is taken from the returned name after its first three characters.
			String sid = login(login, name, "pw", 0, null).getName().substring(3);
			await(() -> answers.size() > 0);
			assertEquals(Arrays.asList(true), answers);
			// The peer must know the session and map it to the same user.
			assertTrue(Arrays.asList(peer.findSid()).contains(sid));
			assertEquals(user.getObjectId(), peer.getUserID(sid));
			// 不是登录同步服务器的地址发来的不接受
			assertFalse(peer.acceptLogin("192.0.2.9", new String[] {name}, LoginInfo.generateSid("junit"), "127.0.0.1"));
			assertEquals("不接受服务器192.0.2.9的登录同步！", peer.getErrorMessage());
		} finally {
			// The server is stopped and the test user deleted even when an assertion fails.
			server.stop(0);
			assertTrue(user.delete());
		}
	}
}
