package com.lornelor.model.user.db;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

public class DbUserMgrTest {
	@Test
	public void userLifeCycle() {
		UserMgr mgr = ModelFactory.getUserMgr("sqlProvider");
		String login = "u" + System.nanoTime();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("city", new String[] { login });
		DbUserMgr dbMgr = (DbUserMgr) mgr;
		User up = dbMgr.createUser(login, "secret", "Up User", props);
		assertNotNull(dbMgr.getErrorMessage(), up);
		long id = Long.parseLong(up.getObjectId().toString());
		User down = dbMgr.createUser(login + "d", "pw2", "Down User", "DEPT", up.getObjectId());
		assertNotNull(dbMgr.getErrorMessage(), down);
		try {
			User byId = mgr.get(up.getObjectId());
			assertEquals("Up User", byId.getName());
			assertEquals(login, byId.getPropString("city"));
			User byLogin = mgr.getUser(login);
			assertEquals(up.getObjectId(), byLogin.getObjectId());
			assertTrue(byLogin.checkPassword("secret"));
			assertFalse(byLogin.checkPassword("wrong"));

			byLogin.setPropText("note", "long text " + login);
			byLogin.setPropString("city", "Shanghai" + login);
			assertTrue(byLogin.getErrorMessage(), byLogin.save());
			User reread = dbMgr.getUser(id);
			assertEquals("long text " + login, reread.getPropText("note"));
			assertEquals("Shanghai" + login, reread.getPropString("city"));

			long[] ids = dbMgr.userIDs(new FindProperty("city", "Shanghai" + login));
			assertArrayEquals(new long[] { id }, ids);
			assertEquals(1, dbMgr.users(new FindProperty("city", "Shanghai" + login)).length);

			User[] downs = reread.findDownUsers("DEPT");
			assertEquals(1, downs.length);
			assertEquals(down.getObjectId(), downs[0].getObjectId());
			assertEquals(up.getObjectId(), mgr.get(down.getObjectId()).getUp("DEPT").getObjectId());
		} finally {
			assertTrue(dbMgr.getErrorMessage(), dbMgr.deleteUser(Long.parseLong(down.getObjectId().toString())));
			assertTrue(dbMgr.getErrorMessage(), dbMgr.deleteUser(id));
		}
		assertNull(mgr.getUser(login));
		assertNull(dbMgr.getUser(id));
	}

	@Test
	public void takenLoginNameIsRejected() {
		DbUserMgr mgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String login = "u" + System.nanoTime();
		assertNotNull(mgr.getErrorMessage(), mgr.createUser(login, "pw", "Taken"));
		try {
			assertNull(mgr.createUser(login, "pw", "Again"));
			assertTrue(mgr.getErrorMessage(), mgr.getErrorMessage().contains(login));
		} finally {
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser(login));
		}
	}
}
