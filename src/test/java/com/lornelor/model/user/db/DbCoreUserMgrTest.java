/*
 * Exercises DbCoreUserMgr of coreProvider: several createUser overloads, lookup by id and by login
 * name, extra login names, properties, down users under a relation name, and root users. Login
 * names and relation names carry nanoTime suffixes so that reruns never meet taken names. Every
 * user is deleted in finally, and getErrorMessage serves as the assertion message so that a
 * failure shows the manager's reason.
 */
package com.lornelor.model.user.db;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.util.Globals;

public class DbCoreUserMgrTest {
	@Test
	public void coreUserLifeCycle() {
		DbCoreUserMgr mgr = (DbCoreUserMgr) ModelFactory.getUserMgr("coreProvider");
		String login = "c" + System.nanoTime();
		String downName = "D" + System.nanoTime();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("city", new String[] { login });
		User up = mgr.createUser(login, "secret", "Core Up", props);
		assertNotNull(mgr.getErrorMessage(), up);
		long upId = (Long) up.getObjectId();
		// The five-argument overload makes the new user a down user of upId under the relation
		// name downName.
		User down = mgr.createUser(login + "d", "pw2", "Core Down", downName, upId);
		assertNotNull(mgr.getErrorMessage(), down);
		// This overload takes no login name.
		User auto = mgr.createUser("pw3", "Core Auto", new HashMap<String, Object>());
		assertNotNull(mgr.getErrorMessage(), auto);
		// Creating users must leave a coreuser.xml file in the Globals home folder.
		assertTrue(new File(Globals.getHome(), "coreuser.xml").isFile());
		try {
			User byId = mgr.get(upId);
			assertEquals("Core Up", byId.getName());
			assertEquals(login, byId.getPropString("city"));
			User byLogin = mgr.getUser(login);
			assertEquals(up.getObjectId(), byLogin.getObjectId());
			assertTrue(byLogin.checkPassword("secret"));

			// The added login name finds the same user after save, and the original name stays in
			// getLoginName.
			assertTrue(byLogin.addLoginName(login + "x"));
			byLogin.setPropText("note", "text " + login);
			assertTrue(byLogin.getErrorMessage(), byLogin.save());
			User reread = mgr.getUser(login + "x");
			assertEquals(upId, reread.getObjectId());
			assertEquals("text " + login, reread.getPropText("note"));
			assertTrue(Arrays.asList(reread.getLoginName()).contains(login));

			// findDown on the real DbCoreUser returns the ids under that relation name, here
			// exactly the one down user.
			long[] downs = ((DbCoreUser) reread.getRealObject()).findDown(downName);
			assertArrayEquals(new long[] { (Long) down.getObjectId() }, downs);

			assertTrue(mgr.getErrorMessage(), mgr.addRootUser(downName, upId, "title", "desc"));
			assertEquals(upId, mgr.getRootUser(downName)[0].getObjectId());
			assertTrue(mgr.getErrorMessage(), mgr.removeRootUser(downName, upId));
			// After removal no root user id is left for downName.
			assertEquals(0, mgr.getRootUserID(downName).length);
		} finally {
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser((Long) down.getObjectId()));
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser(upId));
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser((Long) auto.getObjectId()));
		}
		// Once deleted, the login name no longer resolves.
		assertNull(mgr.getUser(login));
	}

	@Test
	public void takenLoginNameIsRejected() {
		DbCoreUserMgr mgr = (DbCoreUserMgr) ModelFactory.getUserMgr("coreProvider");
		String login = "c" + System.nanoTime();
		assertNotNull(mgr.getErrorMessage(), mgr.createUser(login, "pw", "Taken"));
		try {
			assertNull(mgr.createUser(login, "pw", "Again"));
			assertTrue(mgr.getErrorMessage(), mgr.getErrorMessage().contains(login));
		} finally {
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser(login));
		}
	}

	@Test
	public void namesRelationTitleAndPasswordLength() {
		DbCoreUserMgr mgr = (DbCoreUserMgr) ModelFactory.getUserMgr("coreProvider");
		String login = "c" + System.nanoTime();
		String downName = "D" + System.nanoTime();
		// Both names in the array must resolve to the same user.
		User up = mgr.createUser(new String[] { login, login + "b" }, "pw", "Two");
		assertNotNull(mgr.getErrorMessage(), up);
		long upId = (Long) up.getObjectId();
		User down = mgr.createUser(login + "d", "pw", "Down", downName, upId);
		try {
			assertNotNull(mgr.getErrorMessage(), down);
			User second = mgr.getUser(login + "b");
			assertNotNull(mgr.getErrorMessage(), second);
			assertEquals(upId, second.getObjectId());
			// For these arguments the generated password must be exactly 8 characters long.
			assertEquals(8, up.makePassword(3, 8).length());
			// The relation name is lowercased here, so this only passes if names match regardless
			// of case. The int[1] receives a value as an out parameter.
			assertTrue(((DbCoreUser) second.getRealObject()).isDown(downName.toLowerCase(), down.getObjectId(), new int[1]));

			assertTrue(mgr.getErrorMessage(), mgr.addRootUser(downName, upId, "title", "desc"));
			assertEquals("title", mgr.getDownNameTitle(downName, -1));
			assertEquals("desc", mgr.getDownNameDescription(downName, -1));
		} finally {
			// down may be null if its creation failed, while up is always deleted.
			if (down != null) {
				assertTrue(mgr.getErrorMessage(), mgr.deleteUser((Long) down.getObjectId()));
			}
			assertTrue(mgr.getErrorMessage(), mgr.deleteUser(upId));
		}
	}
}
