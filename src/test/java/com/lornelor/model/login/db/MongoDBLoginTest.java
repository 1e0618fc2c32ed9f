/*
 * Tests MongoDBLogin, the default login, which keeps online sessions as documents in the ONLINE
 * collection keyed by session id. The file also provides the helpers await, request and login that
 * DbLoginTest reuses. login drives a browser-style flow: a cookie-less request that issues an
 * httpOnly sid cookie, then a password check, then acceptLogin. The tests cover finding a session
 * again by cookie or from another MongoDBLogin instance, the per-user session limit that forces
 * the oldest sessions out, logout by web request, and blocking an address after repeated failed
 * logins.
 */
package com.lornelor.model.login.db;

import static org.junit.Assert.*;

import com.lornelor.model.ModelException;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.servlet.http.Cookie;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** 网页登录：MongoDBLogin，在线记录在集合ONLINE */
public class MongoDBLoginTest {
	/**
	 * MongoDB must be running before any test here touches a Login or ONLINE.
	 */
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	/** 等到条件成立，最多10秒 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Evaluates the condition first. On each false result it fails with "超时" once the 10000 ms
		// deadline has passed, and otherwise sleeps 50 ms, so there are about 200 polls at most.
		// An exception from the condition ends the wait at once.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
			assertTrue("超时", System.currentTimeMillis() < end);
		}
	}

	/** 浏览器从ip发来的请求，带着已有的cookie */
	public static MockHttpServletRequest request(String ip, Cookie... cookies) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr(ip);
		request.addHeader("User-Agent", "junit");
		request.setCookies(cookies);
		return request;
	}

	/** 新的浏览器会话：取得sid cookie，校验密码后确认登录，limit为同一用户的最多登录数 */
	public static Cookie login(Login login, String name, String password, int limit, List<LoginInfo> logouts) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The request carries no cookies and the third argument is false, so a new session opens
		// with no user attached yet.
		LoginInfo info = login.getLoginInfo(request("127.0.0.1"), response, false);
		Cookie cookie = response.getCookie("sid" + info.getSid());
		// The sid travels in the cookie's name and the value is just "1", which is why callers
		// take getName().substring(3).
		assertEquals("1", cookie.getValue());
		assertTrue(cookie.isHttpOnly());
		assertNull(info.getUser());
		User user = login.getUserMgr().getUser(name);
		assertTrue(user.checkPassword(password));
		// With a null first argument the login is confirmed by name only; the password was checked
		// by checkPassword just above. limit and logouts pass straight through.
		assertTrue(login.getErrorMessage(), login.acceptLogin((String) null, name, info, limit, logouts));
		return cookie;
	}

	static MongoCollection<Document> online() {
		// Null provider and database "main", the store MongoDBLogin writes to; documents are
		// matched by _id equal to the sid.
		return MongoDBManager.getDB(null, "main").getCollection(MongoDBLogin.ONLINE_TABLE_NAME);
	}

	@Test
	public void webLoginLimitAndStore() throws Exception {
		Login login = ModelFactory.getLogin(null);
		assertTrue(login instanceof MongoDBLogin);
		String name = "web" + System.nanoTime();
		User user = login.getUserMgr().createUser(name, "pw", name);
		assertFalse(user.checkPassword("wrong"));

		List<LoginInfo> logouts = new ArrayList<LoginInfo>();
		Cookie first = login(login, name, "pw", 1, logouts);
		String sid1 = first.getName().substring(3);
		// 浏览器再来时由cookie找回会话
		LoginInfo again = login.getLoginInfo(request("127.0.0.1", first), new MockHttpServletResponse(), false);
		// Sending the first cookie back resolves to the same sid, already carrying the logged-in
		// user.
		assertEquals(sid1, again.getSid());
		assertEquals(user.getObjectId(), again.getUser().getObjectId());
		assertEquals(user.getObjectId(), login.getUserID(sid1));
		await(() -> online().countDocuments(new Document("_id", sid1)) == 1);

		// 每个用户最多1个登录：第二个登录让最早的退出
		String sid2 = login(login, name, "pw", 1, logouts).getName().substring(3);
		// With limit 1 and one session already open, the new login displaces sid1. sid1 becomes
		// the only entry in logouts, and its ONLINE document is removed.
		assertEquals(1, logouts.size());
		assertEquals(sid1, logouts.get(0).getSid());
		await(() -> online().countDocuments(new Document("_id", sid1)) == 0
				&& online().countDocuments(new Document("_id", sid2)) == 1);
		assertFalse(login.isLogin(sid1));

		// 另一个服务器（登录对象）从存储中找到会话
		Login other = new MongoDBLogin(null, login.getUserMgr());
		// A fresh MongoDBLogin holds no sessions of its own, so finding sid2 shows that it is read
		// from ONLINE.
		assertEquals(user.getObjectId(), other.getUserID(sid2));
		assertTrue(login.logout(sid2));
		await(() -> online().countDocuments(new Document("_id", sid2)) == 0);
		assertFalse(new MongoDBLogin(null, login.getUserMgr()).isLogin(sid2));
		assertTrue(user.delete());
	}

	@Test
	public void passwordLoginLogoutAndSessionLimit() throws Exception {
		Login login = ModelFactory.getLogin(null);
		String name = "pwd" + System.nanoTime();
		User user = login.getUserMgr().createUser(name, "pw", name);
		User other = login.getUserMgr().createUser(name + "o", "pw2", name);
		// 用户以登录名和密码登录，登录名须是这个用户的
		String sid = user.login(null, name, "pw", "127.0.0.1");
		assertNotNull(user.getErrorMessage(), sid);
		// That name belongs to the other account, so it is refused for this user with "登录名错误。" and
		// no session opens.
		assertNull(user.login(null, name + "o", "pw", "127.0.0.1"));
		assertEquals("登录名错误。", user.getErrorMessage());
		// 网页退出结束这个会话
		assertTrue(login.logout(request("127.0.0.1"), new MockHttpServletResponse(), login.getLoginInfo(sid)));
		// Logout is done through a request and response, passing the LoginInfo looked up by sid.
		await(() -> online().countDocuments(new Document("_id", sid)) == 0);
		assertFalse(login.isLogin(sid));

		// 每个用户最多2个登录：已有6个时，最早的5个退出
		List<String> sids = new ArrayList<String>();
		// Limit 0 puts no cap here: all six sessions stay online, as the later logouts list shows
		// by holding the first five.
		for (int n = 0; n < 6; n++) {
			sids.add(login(login, name, "pw", 0, null).getName().substring(3));
			// Keeps the six login times apart, so which sessions are earliest is never a tie.
			Thread.sleep(2);
		}
		List<LoginInfo> logouts = new ArrayList<LoginInfo>();
		// Worked count: 6 open sessions plus this one make 7. Limit 2 keeps the newest open
		// session, sids[5], and the new one, and forces out sids[0] to sids[4].
		String last = login(login, name, "pw", 2, logouts).getName().substring(3);
		Set<String> setLogout = new HashSet<String>();
		for (LoginInfo info : logouts) {
			setLogout.add(info.getSid());
		}
		assertEquals(new HashSet<String>(sids.subList(0, 5)), setLogout);
		// findSid lists the sessions still open for the user. Comparing as sets ignores their
		// order.
		assertEquals(new HashSet<String>(Arrays.asList(sids.get(5), last)),
				new HashSet<String>(Arrays.asList(login.findSid(user.getObjectId()))));
		assertTrue(user.delete());
		assertTrue(other.delete());
	}

	@Test
	public void repeatedFailuresBlockTheAddress() throws Exception {
		Login login = ModelFactory.getLogin(null);
		UserMgr mgr = login.getUserMgr();
		String ip = "192.0.2." + (System.nanoTime() % 200 + 1);
		List<User> users = new ArrayList<User>();
		// Records one failure per fresh user, limit.ip.maxfail times (5 when unset), all from the
		// same address. The users are kept for cleanup and to supply a login name.
		for (int n = Globals.getPropertyInt("limit.ip.maxfail", 5); n > 0; n--) {
			User user = mgr.createUser("fail" + n + System.nanoTime(), "pw", "失败" + n);
			users.add(user);
			assertFalse(user.checkPassword("wrong"));
			login.reportLoginFail(user, ip);
		}
		// 监视线程每分钟统计一次，打断它的等待即刻统计
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("登录IP信息处理线程")) {
				thread.interrupt();
			}
		}
		// The block is decided by the monitor thread, so it is polled for.
		await(() -> Login.isBlockIP(ip));
		LoginInfo info = new LoginInfo("test", mgr, ip, "junit");
		String name = users.get(0).getLoginName()[0];
		try {
			// While the address is blocked, acceptLogin throws ModelException with ERR_DENY
			// instead of returning false.
			login.acceptLogin((String) null, name, info, 0, null);
			fail();
		} catch (ModelException e) {
			assertEquals(ModelException.ErrorCode.ERR_DENY, e.getErrorCode());
		}
		// A non-null result shows that a block was present. After its removal the same LoginInfo
		// logs in.
		assertNotNull(Login.removeBlockIP(ip));
		assertTrue(login.acceptLogin((String) null, name, info, 0, null));
		// 换了地址的访问者不是同一登录，回环地址总是可信的
		assertFalse(login.isLogin(info.getSid(), "192.0.2.250"));
		assertTrue(login.isLogin(info.getSid(), "127.0.0.1"));
		for (User user : users) {
			assertTrue(user.delete());
		}
	}
}
