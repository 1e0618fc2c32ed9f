/*
 * Checks the login-name upgrade tool. A MongoDB user whose login names exist only in its
 * _login_name property becomes findable by each of those names after the tool runs. The login-name
 * collection also gains an index containing _realm. Against a SQL provider the tool exits 1.
 */
package com.lornelor.model.tools;

import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.MongoDBUserMgr;

import org.bson.Document;
import org.junit.Test;

/** 登录名升级工具：MongoDBUserLoginNameUpgrade */
public class MongoDBUserLoginNameUpgradeTest {
	@Test
	public void oldLoginNamesBecomeLoginNames() throws Exception {
		TestMongo.start();
		UserMgr mgr = ModelFactory.getUserMgr(null);
		String name = "old" + System.nanoTime();
		// 老格式：登录名只在用户的_login_name属性中
		User user = mgr.create("老用户", null);
		assertTrue(user.setPropString("_login_name", new String[] {name, "qq:" + name}));
		assertTrue(user.save());
		// Before the upgrade the old-format name isn't found by getUser.
		assertNull(mgr.getUser(name));

		String out = TestMongo.runTool(MongoDBUserLoginNameUpgrade.class, "defaultProvider");
		assertTrue(out, out.startsWith("exit=0"));
		assertEquals(user.getObjectId(), mgr.getUser(name).getObjectId());
		assertEquals(user.getObjectId(), mgr.getUser("qq:" + name).getObjectId());
		boolean bIndex = false;
		for (Document index : ((MongoDBUserMgr) mgr).getLoginNameCollection().listIndexes()) {
			// Any index whose key document includes _realm satisfies the check.
			bIndex |= index.get("key", Document.class).containsKey("_realm");
		}
		assertTrue(bIndex);
	}

	@Test
	public void notMongoDB() throws Exception {
		String out = TestMongo.runTool(MongoDBUserLoginNameUpgrade.class, "sqlProvider");
		assertTrue(out, out.startsWith("exit=1") && out.contains("sqlProvider 非MongoDB配置"));
	}
}
