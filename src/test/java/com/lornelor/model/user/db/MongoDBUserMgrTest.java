/*
 * Tests users of the manager from getUserMgr(null) once TestMongo has started: login names with a
 * realm prefix and case-insensitive lookup, passwords, properties, search by realm, multi-level
 * down users, and adding and deleting login names within one save. Names carry nanoTime suffixes
 * so that repeated runs don't meet login names already in use.
 */
package com.lornelor.model.user.db;

import static org.junit.Assert.*;

import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

import org.junit.BeforeClass;
import org.junit.Test;

/** 用户：MongoDBUserMgr、MongoDBUser */
public class MongoDBUserMgrTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	@Test
	public void createGetCheckPasswordFindDelete() {
		UserMgr mgr = ModelFactory.getUserMgr(null);
		String name = "u" + System.nanoTime();
		// The realm prefix "WX:" is stored lowercased: lookup works with "wx:", and getRealms
		// returns "wx".
		User user = mgr.createUser("WX:" + name, "pw1", "用户" + name);
		assertNotNull(mgr.getErrorMessage(), user);
		// The name is added in upper case, yet the lowercase lookup below finds it, so login names
		// compare regardless of case.
		assertTrue(user.addLoginName(name.toUpperCase()));
		user.setPropString("city", "杭州");
		assertTrue(user.save());

		User found = mgr.getUser("wx:" + name);
		assertNotNull(found);
		assertEquals(user.getObjectId(), found.getObjectId());
		assertEquals(user.getObjectId(), mgr.getUser(name).getObjectId());
		assertArrayEquals(new String[] {"wx"}, found.getRealms());
		assertTrue(found.checkPassword("pw1"));
		assertFalse(found.checkPassword("pw2"));
		assertEquals("杭州", mgr.get(user.getObjectId()).getPropString("city"));

		// The realm may hold users of earlier runs, so the loop only checks that this user is
		// among the results.
		FindResult<User> result = mgr.findUser("wx", true, 1, 100);
		boolean bFound = false;
		for (User u : result) {
			bFound |= user.getObjectId().equals(u.getObjectId());
		}
		assertTrue(bFound);

		// 登录名已被使用
		assertNull(mgr.createUser(name, "pw", "另一个"));
		// The upper-case login added earlier blocks the lowercase name, and the message names it
		// exactly.
		assertEquals("登录名已被使用：" + name, mgr.getErrorMessage());

		assertTrue(user.delete());
		assertNull(mgr.get(user.getObjectId()));
	}

	@Test
	public void downUsers() {
		UserMgr mgr = ModelFactory.getUserMgr(null);
		User boss = mgr.create("上级", null);
		User agent = mgr.create("代理", null);
		User sub = mgr.create("下级", null);
		assertTrue(boss.addDownUser("agent", agent));
		assertTrue(boss.save());
		// The first call puts agent directly below boss; this one puts sub below agent, giving two
		// levels.
		assertTrue(boss.addDownUser("agent", agent, sub));
		assertTrue(boss.save());

		User reloaded = mgr.get(boss.getObjectId());
		// Two down users in all, but only one at depth 1; isDown reports sub at depth 2 through
		// depth[0].
		assertEquals(2, reloaded.findDownUsers("agent").length);
		assertEquals(1, reloaded.findDownUsers("agent", 1).length);
		int[] depth = new int[1];
		assertTrue(reloaded.isDown("agent", sub.getObjectId(), depth));
		assertEquals(2, depth[0]);
		assertEquals(boss.getObjectId(), mgr.get(agent.getObjectId()).getUp("agent").getObjectId());
		// 上级必须是自己或自己的下级
		assertFalse(agent.addDownUser("agent", boss, sub));
	}

	@Test
	public void loginNamesAddedAndDeleted() {
		UserMgr mgr = ModelFactory.getUserMgr(null);
		String name = "l" + System.nanoTime();
		User user = mgr.createUser(name + "a", "pw", "登录名");
		assertNotNull(mgr.getErrorMessage(), user);
		// 一次保存中删除一个、新增一个
		assertTrue(user.deleteLoginName(name + "a"));
		assertTrue(user.addLoginName(name + "b"));
		assertTrue(user.save());
		// The deleted and the added name are both applied by the same save.
		assertNull(mgr.getUser(name + "a"));
		assertEquals(user.getObjectId(), mgr.getUser(name + "b").getObjectId());
		// 新增未保存的登录名按序号删除后不保存，别人可以使用
		assertTrue(user.addLoginName(name + "c"));
		User other = mgr.createUser(name + "c", "pw", "另一个");
		// After the earlier save the user has only name+"b" at index 0, so index 1 is the unsaved
		// name+"c". Because it was never saved, other could take it.
		assertTrue(user.deleteLoginName(1));
		assertTrue(user.save());
		assertEquals(other.getObjectId(), mgr.getUser(name + "c").getObjectId());
		assertTrue(user.delete());
		assertTrue(other.delete());
	}
}
