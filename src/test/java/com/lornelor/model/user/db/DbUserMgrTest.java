/*
 * Exercises DbUserMgr of sqlProvider against the UserMgr interface and its own overloads: user
 * life cycle, properties, search by property, down users, rejected duplicate login names, password
 * change and a sorted, paged search. Each test builds its login names from nanoTime so they are
 * unique. Users are deleted in finally, and lookups after deletion must return null.
 */
package com.lornelor.model.user.db;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.FindType;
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
		// The object id is parsed from its text because deleteUser and getUser here take a long.
		long id = Long.parseLong(up.getObjectId().toString());
		// Makes down a down user of up under the relation name DEPT, which both directions are
		// checked against below.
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
			// Save must write both the text property and the changed string property, as the fresh
			// read below proves.
			assertTrue(byLogin.getErrorMessage(), byLogin.save());
			User reread = dbMgr.getUser(id);
			assertEquals("long text " + login, reread.getPropText("note"));
			assertEquals("Shanghai" + login, reread.getPropString("city"));

			// The city value ends in the unique login, so exactly this id can match.
			long[] ids = dbMgr.userIDs(new FindProperty("city", "Shanghai" + login));
			assertArrayEquals(new long[] { id }, ids);
			assertEquals(1, dbMgr.users(new FindProperty("city", "Shanghai" + login)).length);

			User[] downs = reread.findDownUsers("DEPT");
			assertEquals(1, downs.length);
			assertEquals(down.getObjectId(), downs[0].getObjectId());
			// getUp on the down user must lead back to up under the same relation name.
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
			// The rejection message must name the taken login.
			assertTrue(mgr.getErrorMessage(), mgr.getErrorMessage().contains(login));
		} finally {
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser(login));
		}
	}

	@Test
	public void passwordLastLoginAndSortedPage() {
		DbUserMgr mgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String login = "u" + System.nanoTime();
		// Names ending C, A, B are created in this order so that a sorted result differs from
		// creation order.
		User c = mgr.createUser(login + "1", "old", login + "C");
		User a = mgr.createUser(login + "2", "pw", login + "A");
		User b = mgr.createUser(login + "3", "pw", login + "B");
		try {
			assertNotNull(mgr.getErrorMessage(), c);
			assertTrue(c.getErrorMessage(), c.setPassword("new"));
			assertTrue(c.addLoginName(login + "b"));
			assertTrue(c.getErrorMessage(), c.save());
			// A fresh read must accept the new password through the login name added in the same
			// save.
			assertTrue(mgr.get(c.getObjectId()).checkPassword(login + "b", "new"));

			// The exact name alone would match c, so the Long.MAX_VALUE / 2 argument is what must
			// leave the result empty.
			assertEquals(0, mgr.userIDs(null, false, login + "C", true, -1, -1, Long.MAX_VALUE / 2, -1, null, false,
					null, false, -1, -1, -1, -1, -1, null, null, null, 0, 0, null, false, null, FindType.FIND_TYPE_AND).length);

			long[] total = new long[1];
			// Search by the login prefix with page arguments 1, 1 and sort "3"; total[0] receives
			// the count of all matches.
			User[] page = mgr.users(login, false, null, false, -1, -1, -1, -1, null, false, null, false, -1, -1, -1,
					-1, -1, null, null, null, 1, 1, "3", false, total, FindType.FIND_TYPE_AND);
			// All three users match, yet the single user on the page is A, so sort "3" orders A
			// before B and C.
			assertEquals(3, total[0]);
			assertEquals(login + "A", page[0].getName());
		} finally {
			for (User u : new User[] { c, a, b }) {
				// A null user means its creation failed and is skipped; any other user must be
				// deleted.
				assertTrue(mgr.getErrorMessage(), u == null || mgr.deleteUser(Long.parseLong(u.getObjectId().toString())));
			}
		}
	}
}
