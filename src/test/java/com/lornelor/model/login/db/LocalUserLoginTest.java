/*
 * Exercises LocalUserLogin, the login returned for localProvider. A local account created through
 * its user manager logs in, is found by session id and logs out, and an unknown account is
 * refused. The account is removed in finally by running userdel on its name.
 */
package com.lornelor.model.login.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.user.User;
import com.lornelor.util.Util;

public class LocalUserLoginTest {
	/**
	 * Base-36 nanoTime gives a short suffix shared by every name in one run.
	 */
	private static final String ID = Long.toString(System.nanoTime(), 36);

	@Test
	public void loginAcceptsALocalAccount() {
		Login login = ModelFactory.getLogin("localProvider");
		assertTrue(login instanceof LocalUserLogin);
		String name = "lul" + ID;
		User user = login.getUserMgr().create(name);
		try {
			assertNotNull(login.getUserMgr().getErrorMessage(), user);
			LoginInfo info = new LoginInfo("test", login.getUserMgr(), "127.0.0.1", "junit");
			// The account name is passed as both the first and the second argument, with limit 0
			// and an empty logouts list.
			assertTrue(login.getErrorMessage(), login.acceptLogin(name, name, info, 0, new ArrayList<LoginInfo>()));
			assertEquals(user.getObjectId(), login.getUserID(info.getSid()));
			// 会话的用户由UID找到
			assertEquals(user.getObjectId(), info.getUser().getObjectId());
			// Integer.MAX_VALUE - 1 = 2147483646 serves as an id with no account. The miss returns
			// null and puts that id into the error message.
			assertNull(login.getUserMgr().get(Integer.MAX_VALUE - 1));
			assertEquals("用户不存在：" + (Integer.MAX_VALUE - 1), login.getUserMgr().getErrorMessage());
			assertTrue(login.logout(info.getSid()));
			assertFalse(login.isLogin(info.getSid()));
			// 账号不存在不能登录
			info = new LoginInfo("test", login.getUserMgr(), "127.0.0.1", "junit");
			assertFalse(login.acceptLogin((String) null, "lunone" + ID, info, 0, new ArrayList<LoginInfo>()));
			assertFalse(login.isLogin(info.getSid()));
		} finally {
			Util.execCmd("userdel " + name);
		}
	}
}
