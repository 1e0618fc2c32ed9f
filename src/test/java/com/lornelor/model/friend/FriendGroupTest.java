/*
 * Tests friend groups of SQL-backed users: before each test three fresh users are created, one
 * owner and two to add as friends, and after each test all three are deleted. Changes go through
 * the in-memory owner and group, while checks read through reload so they see what the database
 * holds.
 */
package com.lornelor.model.friend;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.db.DbUserMgr;

public class FriendGroupTest {
	private DbUserMgr m_objUserMgr;
	private User m_objOwner, m_objAlice, m_objBob;

	@Before
	public void createUsers() {
		m_objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String strKey = "f" + System.nanoTime();
		m_objOwner = m_objUserMgr.createUser(strKey, "pw", "Owner");
		m_objAlice = m_objUserMgr.createUser(strKey + "a", "pw", "Alice");
		m_objBob = m_objUserMgr.createUser(strKey + "b", "pw", "Bob");
	}

	@After
	public void deleteUsers() {
		for (User objUser : new User[] { m_objOwner, m_objAlice, m_objBob }) {
			assertTrue(m_objUserMgr.getErrorMessage(), m_objUserMgr.deleteUser((Long) objUser.getObjectId()));
		}
	}

	/** 每次从数据库重新装载所属用户及其好友组 */
	private User reload() {
		return m_objUserMgr.getUser((Long) m_objOwner.getObjectId());
	}

	@Test
	public void groupWithFriends() {
		FriendGroup objGroup = m_objOwner.addFriendGroup("Mates");
		assertNotNull(m_objOwner.getErrorMessage(), objGroup);
		// One friend is added by user id and the other by User object, covering both forms.
		assertNotNull(objGroup.getErrorMessage(), objGroup.addFriend("Alice", (Long) m_objAlice.getObjectId()));
		Friend objBob = objGroup.addFriend("Bob", m_objBob);
		assertNotNull(objGroup.getErrorMessage(), objBob);
		// The new name is only in memory until save stores it.
		assertTrue(objBob.setName("Robert"));
		assertTrue(objBob.getErrorMessage(), objBob.save());

		// The fragment "Mat" finds the group named "Mates".
		assertEquals(1, reload().findFriendGroups("Mat").length);
		FriendGroup objRead = reload().getFriendGroup(objGroup.getID());
		assertEquals("Mates", objRead.getName());
		Set<String> setName = new HashSet<String>();
		// findFriends(null, false) returns every friend; names are compared as a set because order
		// is not checked.
		for (Friend objFriend : objRead.findFriends(null, false)) {
			setName.add(objFriend.getName());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("Alice", "Robert")), setName);
		assertEquals(objBob.getID(), reload().getFriend((Long) m_objBob.getObjectId()).getID());

		// The removal only reaches the database after save; a reload then shows one friend left.
		assertTrue(objRead.deleteFriend(objBob.getID()));
		assertTrue(objRead.getErrorMessage(), objRead.save());
		assertEquals(1, reload().getFriendGroup(objGroup.getID()).findFriends(null, false).length);

		User objOwner = reload();
		// Deleting the group leaves the owner with a total of 0 groups.
		assertTrue(objOwner.getErrorMessage(), objOwner.deleteFriendGroup(objGroup.getID()));
		assertEquals(0, reload().getFriendGroupTotal());
	}

	@Test
	public void ownerCannotBeHisOwnFriend() {
		FriendGroup objGroup = m_objOwner.addFriendGroup("Self");
		try {
			// Adding the owner by id returns null with the self-friend message; adding the
			// reloaded owner object is refused too, and the group stays empty.
			assertNull(objGroup.addFriend("Me", (Long) m_objOwner.getObjectId()));
			assertEquals("不能添加自己为好友。", objGroup.getErrorMessage());
			assertNull(objGroup.addFriend("Me", reload()));
			assertEquals(0, objGroup.findFriends(null, false).length);
		} finally {
			// The group is deleted in the finally block because the owner's deletion follows in
			// the @After method.
			assertTrue(m_objOwner.deleteFriendGroup(objGroup.getID()));
		}
	}

	@Test
	public void clearedGroupAndGroupWithoutName() {
		// An empty name gives no group.
		assertNull(m_objOwner.addFriendGroup(""));
		FriendGroup objGroup = m_objOwner.addFriendGroup("Clear");
		try {
			assertNotNull(objGroup.getErrorMessage(), objGroup.addFriend("Alice", (Long) m_objAlice.getObjectId()));
			// clear then save empties the group both in memory and in the database.
			assertTrue(objGroup.clear());
			assertTrue(objGroup.getErrorMessage(), objGroup.save());
			assertNull(objGroup.findFriend((Long) m_objAlice.getObjectId()));
			assertEquals(0, reload().getFriendGroup(objGroup.getID()).findFriends(null, false).length);
		} finally {
			assertTrue(m_objOwner.deleteFriendGroup(objGroup.getID()));
		}
	}
}
