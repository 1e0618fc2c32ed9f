/*
 * Tests the local-account user manager on localProvider against real OS accounts and groups, using
 * shell commands through Util.execCmd, so it has to run as root. Every name ends with the base-36
 * suffix ID and is recorded before it is created, and removeAccounts deletes all recorded users
 * and then all recorded groups after the last test. REALM is a group made when the class loads,
 * and created() adds accounts to it through mgr.create("group:user"). execCmd results are compared
 * by their "true:" or "false:" prefix followed by the command's output.
 */
package com.lornelor.model.user.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.lornelor.model.ModelException;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.Util;

/**
 * 本机账号(localProvider): 测试自建用户和组(名字唯一), 结束后删除; 需root运行
 */
public class LocalUserUserTest {
	/**
	 * Base 36 keeps the nanoTime suffix short inside account and group names.
	 */
	private static final String ID = Long.toString(System.nanoTime(), 36);
	private static final List<String> g_lstUser = new ArrayList<String>(), g_lstGroup = new ArrayList<String>();
	private static final UserMgr mgr = ModelFactory.getUserMgr("localProvider");
	private static final String REALM = group("r");

	private static String group(String tag) {
		// The name is recorded before groupadd, so cleanup covers it even when the command or the
		// assertion fails.
		g_lstGroup.add("lug" + tag + ID);
		assertTrue(Util.execCmd("groupadd lug" + tag + ID).startsWith("true:"));
		return "lug" + tag + ID;
	}

	/** 经create在REALM组中建用户 */
	private static String created(String tag) {
		g_lstUser.add("lu" + tag + ID);
		assertNotNull(mgr.getErrorMessage(), mgr.create(REALM + ":lu" + tag + ID));
		return "lu" + tag + ID;
	}

	@AfterClass
	public static void removeAccounts() {
		// Users are removed first because groupdel refuses a group that is still some user's
		// primary group.
		for (String name : g_lstUser) {
			Util.execCmd("userdel " + name);
		}
		for (String name : g_lstGroup) {
			Util.execCmd("groupdel " + name);
		}
	}

	@Test
	public void createAddsAnAccountInTheRealm() {
		String name = created("c");
		// REALM is the account's primary group, and the shell is /sbin/nologin.
		assertEquals("true:" + REALM + "\n", Util.execCmd("id -gn " + name));
		assertTrue(Util.execCmd("getent passwd " + name).endsWith(":/sbin/nologin\n"));
		// 组不存在时useradd失败, 结果作为错误信息
		g_lstUser.add("lux" + ID);
		assertNull(mgr.create("lunogroup" + ID + ":lux" + ID));
		assertTrue(mgr.getErrorMessage(), mgr.getErrorMessage().startsWith("false:6:"));
	}

	@Test
	public void getUserReadsTheAccount() {
		String name = created("g");
		// Lookup ignores case: the upper-case realm and name find the account. The login name
		// keeps the realm as given and the name as stored.
		User user = mgr.getUser(REALM.toUpperCase() + ":" + name.toUpperCase());
		assertEquals(name, user.getUserId());
		// The object id is the account's numeric uid.
		assertEquals(Util.execCmd("id -u " + name), "true:" + user.getObjectId() + "\n");
		assertArrayEquals(new String[] { REALM.toUpperCase() + ":" + name }, user.getLoginName());
		assertArrayEquals(new String[] { name, REALM + ":" + name }, mgr.getUser(name).getLoginName());
		// 账号不存在
		assertNull(mgr.getUser("lunone" + ID));
		assertTrue(mgr.getErrorMessage(), mgr.getErrorMessage().contains("No user information"));
	}

	@Test
	public void checkPasswordAsksPam() {
		String name = created("p");
		// The password is set outside the manager with chpasswd. checkPassword accepts the plain
		// password and the realm:NAME login form, and rejects a password that differs only in
		// case.
		assertTrue(Util.execCmd("echo '" + name + ":Pw-" + ID + "' | chpasswd").startsWith("true:"));
		User user = mgr.getUser(name);
		assertTrue(user.getErrorMessage(), user.checkPassword("Pw-" + ID));
		assertTrue(user.getErrorMessage(), user.checkPassword(REALM + ":" + name.toUpperCase(), "Pw-" + ID));
		assertFalse(user.checkPassword("pw-" + ID));
		assertTrue(user.getErrorMessage(), user.getErrorMessage().contains("Authentication failure"));
	}

	@Test
	public void setPasswordThenCheckIt() {
		String name = created("s");
		User user = mgr.getUser(name);
		// 空格、单引号和反斜杠原样传给passwd --stdin
		String password = "it's \\t" + ID;
		assertTrue(user.getErrorMessage(), user.setPassword(password));
		assertTrue(user.getErrorMessage(), user.checkPassword(password));
		// 另一个账号不存在
		try {
			// For an account that does not exist, setPassword throws ModelException with
			// ERR_NOTFOUND instead of returning false.
			user.setPassword("lunone" + ID, password);
			fail();
		} catch (ModelException e) {
			assertEquals(ModelException.ErrorCode.ERR_NOTFOUND, e.getErrorCode());
		}
	}

	@Test
	public void addLoginNameJoinsTheGroup() {
		String name = created("a"), first = group("a"), second = group("b");
		User user = mgr.getUser(name);
		assertTrue(user.getErrorMessage(), user.addLoginName(first + ":" + name));
		// getRealms lists the primary group and the supplementary groups; the comparison uses
		// sets, so order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList(REALM, first)),
				new HashSet<String>(Arrays.asList(mgr.getUser(name).getRealms())));
		// usermod -a -G 追加附加组: 加入second仍留在first
		assertTrue(user.getErrorMessage(), user.addLoginName(second + ":" + name));
		assertEquals(new HashSet<String>(Arrays.asList(REALM, first, second)),
				new HashSet<String>(Arrays.asList(mgr.getUser(name).getRealms())));
		assertFalse(user.addLoginName("lunogroup" + ID + ":" + name));
		assertTrue(user.getErrorMessage(), user.getErrorMessage().startsWith("false:6:usermod:"));
	}

	@Test
	public void findUserByGroupMembersOrAllAccounts() {
		String name = created("f"), other = created("h"), members = group("f");
		assertTrue(mgr.getUser(name).addLoginName(members + ":" + name));
		List<Object> ids = new ArrayList<Object>();
		// A group search returns only the group's members: name, and not other.
		for (User user : mgr.findUser(members, true, 0, 0)) {
			ids.add(user.getUserId());
		}
		assertEquals(Arrays.asList(name), ids);
		ids.clear();
		// A null group returns all accounts except root.
		for (User user : mgr.findUser(null, true, 0, 0)) {
			ids.add(user.getUserId());
		}
		assertTrue(ids.toString(), ids.contains(name) && ids.contains(other) && !ids.contains("root"));
		// A group name with a space is refused with null and a message.
		assertNull(mgr.findUser("a b", true, 0, 0));
		assertEquals("非法的组名：a b", mgr.getErrorMessage());
	}

	@Test
	public void findUserByGroupThatEndsAnotherGroupName() {
		// group("lugt") gives "luglugt"+ID, which ends with the members group name "lugt"+ID; the
		// search matches the whole name, so only name is returned.
		String name = created("t"), other = created("u"), members = group("t"), longer = group("lugt");
		assertTrue(mgr.getUser(name).addLoginName(members + ":" + name));
		assertTrue(mgr.getUser(other).addLoginName(longer + ":" + other));
		List<Object> ids = new ArrayList<Object>();
		for (User user : mgr.findUser(members, true, 0, 0)) {
			ids.add(user.getUserId());
		}
		assertEquals(Arrays.asList(name), ids);
	}
}
