/*
 * Tests web login through DbLogin for "sqlProvider", where online sessions are rows in the table
 * DLXXK keyed by session ID. onlineUser reads the user number in a session's row. The tests poll
 * it with await until a login or logout shows up there. A second DbLogin built on the same user
 * manager plays another server that sees only the table. Every created user is deleted in a
 * finally block.
 */
package com.lornelor.model.login.db;

import static com.lornelor.model.login.db.MongoDBLoginTest.await;
import static com.lornelor.model.login.db.MongoDBLoginTest.login;
import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.rbac.Operation;
import com.lornelor.model.user.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** 网页登录：DbLogin，在线记录在表DLXXK */
public class DbLoginTest {
	/** DLXXK中sid的记录的用户号，没有记录时为null */
	static Object onlineUser(String sid) throws Exception {
		Connection con = ConnectionManager.getConnection("sqlProvider");
		try (PreparedStatement pstmt = con.prepareStatement("SELECT YHH FROM DLXXK WHERE DLH=?")) {
			pstmt.setString(1, sid);
			ResultSet rs = pstmt.executeQuery();
			// Returns a Long for a found row and null otherwise, comparable with this provider's
			// object IDs.
			return rs.next() ? rs.getLong(1) : null;
		} finally {
			ConnectionManager.close(con, null, null);
		}
	}

	@Test
	public void webLoginIsStoredInDLXXK() throws Exception {
		Login login = ModelFactory.getLogin("sqlProvider");
		assertTrue(login instanceof DbLogin);
		assertTrue(Arrays.asList(ModelFactory.getAllLogin()).contains(login));
		String name = "web" + System.nanoTime();
		User user = login.getUserMgr().createUser(name, "pw", name);
		assertNotNull(login.getUserMgr().getErrorMessage(), user);
		try {
			// 没有权限管理的提供者也能登录（权限为空）
			String sid = login(login, name, "pw", 0, new ArrayList<LoginInfo>()).getName().substring(3);
			assertEquals(user.getObjectId(), login.getUserID(sid));
			// The row is awaited rather than read at once, so the test does not depend on when it
			// gets written.
			await(() -> user.getObjectId().equals(onlineUser(sid)));
			// 另一个服务器由表中的记录找到会话
			assertEquals(user.getObjectId(), new DbLogin("sqlProvider", login.getUserMgr()).getUserID(sid));
			assertTrue(login.logout(sid));
			await(() -> onlineUser(sid) == null);
			// A second logout of the same session returns false.
			assertFalse(login.logout(sid));
		} finally {
			assertTrue(user.delete());
		}
	}

	@Test
	public void sessionOfAnotherServerKeepsItsUser() throws Exception {
		Login login = ModelFactory.getLogin("sqlProvider");
		String name = "web" + System.nanoTime();
		User user = login.getUserMgr().createUser(name, "pw", name);
		try {
			// 会话登录在另一个服务器上，这里只有表DLXXK中的记录
			String sid = login(new DbLogin("sqlProvider", login.getUserMgr()), name, "pw", 0, null).getName()
					.substring(3);
			await(() -> user.getObjectId().equals(onlineUser(sid)));
			// A fresh DbLogin builds the session's LoginInfo from the table row alone.
			LoginInfo info = new DbLogin("sqlProvider", login.getUserMgr()).getLoginInfo(sid);
			assertEquals(user.getObjectId(), info.getUser().getObjectId());
			// 没有权限管理的提供者：没有角色，资源在defaultProvider中查找
			TestMongo.start();
			// With no roles, access to "demo" is denied.
			assertFalse(info.hasPermission("demo", Operation.ACCESS));
		} finally {
			assertTrue(user.delete());
		}
	}
}
