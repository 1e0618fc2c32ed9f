/*
 * Drives PermissionCli in child JVMs against defaultProvider and parses ids out of its printed
 * text to chain commands. It adds a resource tree, a permission, a role with that permission and a
 * user, and reads them back. It then removes everything, users and permissions first and resources
 * last.
 */
package com.lornelor.model.tools;

import static org.junit.Assert.*;

import com.lornelor.model.mongodb.TestMongo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** 权限维护命令行工具：PermissionCli */
public class PermissionCliTest {
	private static String cli(String... args) throws Exception {
		// Every call here must end with exit 0; the outcome of an operation shows only in the
		// output text.
		String out = TestMongo.runTool(PermissionCli.class, args);
		assertTrue(out, out.startsWith("exit=0"));
		return out;
	}

	private static String id(String out, String prefix) {
		// Takes the run of non-space characters after the prefix, such as the id printed after
		// ID：.
		Matcher m = Pattern.compile(prefix + "(\\S+)").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}

	@Test
	public void addGetDel() throws Exception {
		String key = "cli" + System.nanoTime();
		String p = "defaultProvider";
		String shop = id(cli(p, "add", "resource", key), "ID：");
		String order = id(cli(p, "add", "resource", shop, key + ".order"), "ID：");
		// Operation argument 4 appears as MODIFY in the role output checked below.
		String perm = id(cli(p, "add", "permission", order, "4"), "权限：");
		String role = id(cli(p, "add", "role", key + "admin"), "ID：");
		assertTrue(cli(p, "add", "permission", role, perm).contains("1. " + role + " " + key + "admin"));
		assertTrue(cli(p, "add", "roleuser", role, "u" + key).contains("添加用户成功"));

		String out = cli(p, "get", "role", role);
		assertTrue(out, out.contains(key + ".order MODIFY") && out.contains("分配的用户：1. u" + key));
		out = cli(p, "get", "resource", key);
		assertTrue(out, out.contains("下级资源：\r\n1. " + order + " " + key + ".order"));
		// A blank key still yields output naming this key in parentheses.
		assertTrue(cli(p, "get", "resource", " ").contains("(" + key + ")"));

		assertTrue(cli(p, "del", "roleuser", role, "u" + key).contains("删除用户成功"));
		assertFalse(cli(p, "del", "permission", role, perm).contains("失败"));
		assertTrue(cli(p, "del", "permission", perm).contains("已删除。"));
		assertTrue(cli(p, "get", "permission", perm).contains("权限不存在：" + perm));
		assertTrue(cli(p, "del", "role", role).contains("成功。"));
		assertTrue(cli(p, "del", "resource", key).contains("已删除资源：" + shop));
		assertTrue(cli(p, "get", "resource", key + ".order").contains("无法加载资源："));
	}

	@Test
	public void helpAndWrongArguments() throws Exception {
		assertTrue(cli("help").contains("权限维护命令行工具"));
		assertTrue(cli("defaultProvider", "put", "role", "x").contains("权限维护命令行工具"));
		// An unknown verb or object type prints the usage text, and the tool still exits 0.
		assertTrue(cli("defaultProvider", "get", "user", "x").contains("权限维护命令行工具"));
	}
}
