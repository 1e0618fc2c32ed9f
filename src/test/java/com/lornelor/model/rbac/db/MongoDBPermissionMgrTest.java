/*
 * Exercises the MongoDB-backed permission manager on the TestMongo server. It builds a resource
 * tree with a permission on a child and a role tree whose users receive that permission. It then
 * checks PermissionMgr.hasPermission through role inheritance and through its opt-out. Keys are
 * prefixed with System.nanoTime so records from earlier tests in the same in-memory server don't
 * clash.
 */
package com.lornelor.model.rbac.db;

import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.rbac.Operation;
import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.Resource;
import com.lornelor.model.rbac.Role;

import org.junit.BeforeClass;
import org.junit.Test;

/** 权限：MongoDBPermissionMgr和model/rbac */
public class MongoDBPermissionMgrTest {
	/**
	 * Must run before getPermissionMgr so the provider's serverURL already points at the in-memory
	 * server.
	 */
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	@Test
	public void permissionsThroughRoles() {
		PermissionMgr mgr = ModelFactory.getPermissionMgr(null);
		String key = "k" + System.nanoTime();
		Resource shop = mgr.addRootResource(key + ".shop");
		Resource order = shop.addDown(key + ".order");
		// 标识不能包含|
		assertNull(shop.addDown(key + "|x"));
		assertEquals(shop.getObjectId(), mgr.getResourceByKey(key + ".order").getUp().getObjectId());
		Permission modify = order.addPermission(Operation.MODIFY);
		assertEquals(Operation.MODIFY, mgr.getPermission(modify.getObjectId()).getOperation());

		Role admin = mgr.addRootRole(key + "admin");
		Role clerk = admin.addDown(key + "clerk");
		assertTrue(admin.addPermission(modify));
		assertTrue(admin.save());
		assertTrue(admin.addUser("boss" + key));
		assertTrue(clerk.addUser("clerk" + key));
		// clerk is the only child at this point; guest is added further down, so the count is 1.
		assertEquals(1, mgr.getRole(admin.getObjectId()).getDowns().size());
		assertEquals(1, modify.getAssociateRoles().size());

		assertTrue(PermissionMgr.hasPermission(null, "boss" + key, key + ".order", Operation.MODIFY));
		// 下级角色继承上级的权限
		assertTrue(PermissionMgr.hasPermission(null, "clerk" + key, key + ".order", Operation.MODIFY));
		// The grant covers MODIFY only, so DELETE on the same resource is refused.
		assertFalse(PermissionMgr.hasPermission(null, "boss" + key, key + ".order", Operation.DELETE));
		assertFalse(PermissionMgr.hasPermission(null, "nobody" + key, key + ".order", Operation.MODIFY));

		// 不继承上级的角色没有上级的权限
		Role guest = admin.addDown(key + "guest");
		guest.setInherit(false);
		assertTrue(guest.save());
		assertTrue(guest.addUser("guest" + key));
		assertFalse(PermissionMgr.hasPermission(null, "guest" + key, key + ".order", Operation.MODIFY));
	}

	@Test
	public void resourceDowns() {
		String key = "d" + System.nanoTime();
		Resource root = ModelFactory.getPermissionMgr(null).addRootResource(key);
		root.addDown(key + ".a").addDown(key + ".a.b");
		// With depth 2 both .a and its child .a.b are counted, giving 2.
		assertEquals(2, root.getDowns(2).size());
	}
}
