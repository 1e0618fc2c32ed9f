/*
 * Runs the SQL-backed catalog manager from ModelFactory under the "sqlProvider" name against a
 * live database. Each test creates a throwaway owner through DbUserMgr, builds catalogs for it,
 * and deletes that owner in a finally block; the first test then expects the owner's root catalog
 * to be gone too. The tests check parent links and sibling order, text and string properties after
 * a reload, links between catalogs and data, the catalogIDs query forms, what the caches return
 * after a create, and refusal of a catalog without an owner.
 */
package com.lornelor.model.catalog.db;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.data.db.DbDataMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.db.DbUserMgr;

public class DbCatalogMgrTest {
	@Test
	public void catalogTree() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		// The nanoTime key makes the login name unique per run and is also the colour value
		// searched for below, so only this run's root can match it.
		String strKey = "k" + System.nanoTime();
		User objUser = objUserMgr.createUser(strKey, "pw", "Catalog Owner");
		Long lUser = (Long) objUser.getObjectId();
		DbCatalogMgr objMgr = (DbCatalogMgr) ModelFactory.getCatalogMgr("sqlProvider");
		// Declared outside the try so the check after the finally block can look the root up once
		// its owner has been deleted.
		long lRoot = -1;
		try {
			Map<String, Object> mapProp = new HashMap<String, Object>();
			// Property values are passed as string arrays; getPropString later reads back the
			// single element.
			mapProp.put("color", new String[] { strKey });
			Catalog objRoot = objMgr.create("Root", lUser, null, mapProp, 0, -1);
			assertNotNull(objMgr.getErrorMessage(), objRoot);
			lRoot = (Long) objRoot.getObjectId();
			// A is created with 0 and B with 1, yet the test expects orders 1 and 2 in creation
			// order.
			Catalog objA = objMgr.create("A", lUser, objRoot.getObjectId(), null, 0, -1);
			Catalog objB = objMgr.create("B", lUser, objRoot.getObjectId(), null, 1, -1);
			assertNotNull(objMgr.getErrorMessage(), objB);
			assertEquals(1, objA.getOrder());
			assertEquals(2, objB.getOrder());
			assertEquals(objRoot.getObjectId(), objB.getUp().getObjectId());
			// findDown(1) returns only the direct children, with A first to match its lower order.
			Catalog[] arrayDown = objRoot.findDown(1);
			assertEquals(2, arrayDown.length);
			assertEquals(objA.getObjectId(), arrayDown[0].getObjectId());

			objRoot.setPropText("intro", "text " + strKey);
			assertTrue(objRoot.getErrorMessage(), objRoot.save());
			// Reading through objMgr.get checks the saved text survives a reload, not just the
			// in-memory object.
			Catalog objReread = objMgr.get(objRoot.getObjectId());
			assertEquals("text " + strKey, objReread.getPropText("intro"));
			assertEquals(strKey, objReread.getPropString("color"));

			DbDataMgr objDataMgr = (DbDataMgr) ModelFactory.getDataMgr("sqlProvider");
			// The data item is created in catalog A; B is linked to it below, so productIDs for
			// either catalog must return it.
			long lData = (Long) objDataMgr.create(lUser, (Long) objA.getObjectId(), "In A").getObjectId();
			DbCatalog objDbB = (DbCatalog) objB.getRealObject();
			// addData is called on the DbCatalog behind B, and the link is only stored by the save
			// that follows.
			assertTrue(objDbB.addData(lData));
			assertTrue(objDbB.getErrorMessage(), objDbB.save());
			assertArrayEquals(new long[] { lData }, objDataMgr.productIDs(lUser, (Long) objB.getObjectId()));
			assertArrayEquals(new long[] { lData }, objDataMgr.productIDs(lUser, (Long) objA.getObjectId()));

			// Three catalogs belong to the owner: the root, A and B.
			assertEquals(3, objMgr.catalogIDs(lUser).length);
			// The same root is expected from the owner-plus-property form and from the
			// property-only FindProperty form.
			assertArrayEquals(new long[] { (Long) objRoot.getObjectId() }, objMgr.catalogIDs(lUser, "color", strKey));
			assertArrayEquals(new long[] { (Long) objRoot.getObjectId() }, objMgr.catalogIDs(new FindProperty("color", strKey)));
			// 主表条件：用户、上级、状态
			long[] arrayID = objMgr.catalogIDs(lUser, (Long) objRoot.getObjectId(), null, null, null, null, null, null,
					-1, null, -1, null, 1, CompareType.COMPARE_EQU, null, FindType.FIND_TYPE_AND);
			// Of the root's two children only B meets the equality condition on the status
			// argument, so the result is B alone.
			assertArrayEquals(new long[] { (Long) objB.getObjectId() }, arrayID);
			// 只有一个属性条件
			LinkedList<FindProperty> lstCondition = new LinkedList<FindProperty>();
			lstCondition.add(new FindProperty("color", strKey));
			// User -1, parent -2 and empty main-table arguments leave the property list to narrow
			// the result to the root.
			arrayID = objMgr.catalogIDs(-1, -2, null, null, null, null, null, null, -1, null, -1, null, -1, null,
					lstCondition, FindType.FIND_TYPE_AND);
			assertArrayEquals(new long[] { (Long) objRoot.getObjectId() }, arrayID);

			// Deleting B must remove it from reads, from the root's children and from the owner's
			// catalog count, which falls from 3 to 2.
			assertTrue(objMgr.getErrorMessage(), objMgr.deleteCatalog((Long) objB.getObjectId()));
			assertNull(objMgr.get(objB.getObjectId()));
			assertEquals(1, objRoot.findDown(1).length);
			assertEquals(2, objMgr.catalogIDs(lUser).length);
		} finally {
			// Deleting the owner runs even when an assertion fails, so no test user is left
			// behind.
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUser));
		}
		// After the owner is deleted its root catalog is expected to be gone as well.
		assertNull(objMgr.getCatalog(null, lRoot));
	}

	@Test
	public void ownerOrderNameAndNewParent() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		Long lUser = (Long) objUserMgr.createUser("k" + System.nanoTime(), "pw", "Catalog Owner").getObjectId();
		DbCatalogMgr objMgr = (DbCatalogMgr) ModelFactory.getCatalogMgr("sqlProvider");
		try {
			Catalog objRoot = objMgr.create("Root", lUser, null, null, 0, -1);
			Catalog objA = objMgr.create("A", lUser, objRoot.getObjectId(), null, 0, -1);
			Catalog objB = objMgr.create("B", lUser, objRoot.getObjectId(), null, 0, -1);
			// A second root owned by the same user, later used as B's new parent.
			Catalog objOther = objMgr.create("Other", lUser, null, null, 0, -1);
			assertEquals(lUser, objA.getUser().getObjectId());
			// catalogIDs and catalogs with a parent both return the root's two children.
			assertEquals(2, objMgr.catalogIDs(lUser, objRoot).length);
			assertEquals(2, objMgr.catalogs(lUser, objRoot).length);
			// 用户的类别缓存后，按名称在内存中比较
			objMgr.catalogIDs(lUser);
			// 缓存中可能还有同号已删用户的类别号，只比较其中的不同类别
			assertEquals(Collections.singleton(objA.getObjectId()),
					LongStream.of(objMgr.catalogIDs(lUser, "A")).boxed().collect(Collectors.toSet()));
			// Looking up by name through catalogs returns objects; the only root named Other is
			// expected first.
			assertEquals(objOther.getObjectId(), objMgr.catalogs(lUser, "Other")[0].getObjectId());

			// Moving A down swaps it with its next sibling B, so the reloads show A at 2 and B at
			// 1; moving it up again puts A back at 1.
			assertTrue(objMgr.getErrorMessage(), objA.moveOrderDown());
			assertEquals(2, objMgr.get(objA.getObjectId()).getOrder());
			assertEquals(1, objMgr.get(objB.getObjectId()).getOrder());
			assertTrue(objMgr.getErrorMessage(), objA.moveOrderUp());
			assertEquals(1, objMgr.get(objA.getObjectId()).getOrder());

			// setUp only changes B in memory; save stores the new parent, after which the root is
			// left with one child.
			assertTrue(objB.getErrorMessage(), objB.setUp(objMgr.get(objOther.getObjectId())));
			assertTrue(objB.getErrorMessage(), objB.save());
			assertEquals(objOther.getObjectId(), objMgr.get(objB.getObjectId()).getUp().getObjectId());
			assertEquals(1, objMgr.get(objRoot.getObjectId()).findDown(1).length);
			// The root cannot be placed under its own child A: setUp returns false and the message
			// ends with A's id.
			assertFalse(objRoot.setUp(objMgr.get(objA.getObjectId())));
			assertEquals("当前类别已包含下级：" + objA.getObjectId(), objRoot.getErrorMessage());
		} finally {
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUser));
		}
	}

	@Test
	public void cachedListsAfterCreate() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		Long lUser = (Long) objUserMgr.createUser("k" + System.nanoTime(), "pw", "Catalog Owner").getObjectId();
		DbCatalogMgr objMgr = (DbCatalogMgr) ModelFactory.getCatalogMgr("sqlProvider");
		try {
			Catalog objRoot = objMgr.create("Root", lUser, null, null, 0, -1);
			// 根类别和全部类别读过（缓存）后再建下级类别
			objMgr.catalogIDs(lUser, (Catalog) null);
			// Both lists are read here so they are cached before A is created.
			objMgr.catalogIDs(0);
			long lA = (Long) objMgr.create("A", lUser, objRoot.getObjectId(), null, 0, -1).getObjectId();
			// The cached root list must not gain A, which is not a root, while the all-catalogs
			// list from catalogIDs(0) must include A although it was read before A existed.
			assertFalse(LongStream.of(objMgr.catalogIDs(lUser, (Catalog) null)).anyMatch(id -> id == lA));
			assertTrue(LongStream.of(objMgr.catalogIDs(0)).anyMatch(id -> id == lA));
		} finally {
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUser));
		}
	}

	@Test
	public void catalogWithoutOwnerIsRefused() {
		DbCatalogMgr objMgr = (DbCatalogMgr) ModelFactory.getCatalogMgr("sqlProvider");
		// A null owner makes create return null and set the owner-required message.
		assertNull(objMgr.create("No owner", null, null, null, 0, -1));
		assertEquals("必须指定用户号。", objMgr.getErrorMessage());
	}
}
