/*
 * Exercises the default (null-named) catalog manager against MongoDB, after TestMongo.start has
 * run once for the class. One test builds a root with two children and a grandchild. It then
 * checks tree navigation, sibling order, searches, the refusal to create a cycle, copying and
 * deletion. The other test checks that creating data in a catalog links the two through
 * CatalogDataRelationMgr, and that unlinking removes the relation. Names and tags built from
 * nanoTime keep records left by earlier runs from matching.
 */
package com.lornelor.model.catalog.db;

import static org.junit.Assert.*;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.Data;
import com.lornelor.model.mongodb.TestMongo;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** 目录：MongoDBCatalogMgr、MongoDBCatalog；目录与数据的关联：MongoDBCatalogDataRelationMgr */
public class MongoDBCatalogMgrTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	@Test
	public void treePropertiesFindAndDelete() {
		CatalogMgr mgr = ModelFactory.getCatalogMgr(null);
		// The tag is stored as a property on root and on both children, so findRoot below can
		// single out this run's root.
		String tag = "c" + System.nanoTime();
		Catalog root = mgr.create(tag, null, null, Collections.<String, Object>singletonMap("tag", tag));
		Catalog child = root.createDown("子目录", Collections.<String, Object>singletonMap("tag", tag));
		Catalog child2 = root.createDown("子目录2", Collections.<String, Object>singletonMap("tag", tag));
		Catalog grand = child.createDown("孙目录");
		assertNotNull(mgr.getErrorMessage(), grand);
		assertEquals(tag, child.getPropString("tag"));

		// Depth 1 returns only direct children, in creation order: child, then child2.
		assertEquals(TestMongo.ids(java.util.Arrays.asList(child, child2)), TestMongo.ids(java.util.Arrays.asList(root.findDown(1))));
		// Depth -1 walks all levels: the two children plus the grandchild.
		assertEquals(3, root.findDown(-1).length);
		assertEquals(child2.getObjectId(), child.getNextCatalog().getObjectId());
		assertEquals(child.getObjectId(), child2.getPreviousCatalog().getObjectId());
		// getAllUp lists ancestors nearest first, so the grandchild yields child, then root.
		assertEquals(java.util.Arrays.asList(child.getObjectId(), root.getObjectId()), TestMongo.ids(java.util.Arrays.asList(grand.getAllUp(false))));

		FindProperty cond = new FindProperty("_name", "子目录2", FindProperty.CompareType.COMPARE_EQU);
		// The name search is limited to root's subtree.
		assertEquals(Collections.singletonList(child2.getObjectId()), TestMongo.ids(mgr.find(null, root.getObjectId(), cond, null, true, 1, 10)));
		assertEquals(Collections.singletonList(root.getObjectId()),
				TestMongo.ids(mgr.findRoot(null, new FindProperty("tag", tag, FindProperty.CompareType.COMPARE_EQU), null, true, 1, 10)));

		// 不能把上级挂到自己的下级下面
		assertFalse(root.setUp(grand));
		// The refused move leaves a message on root, and the assertion checks how that message
		// begins.
		assertTrue(root.getErrorMessage(), root.getErrorMessage().startsWith("当前类别已包含下级"));

		// 同一提供者中复制：另起ID
		Catalog copy = (Catalog) child2.copyTo(null, false);
		assertNotNull(child2.getErrorMessage(), copy);
		assertNotEquals(child2.getObjectId(), copy.getObjectId());
		assertEquals("子目录2", mgr.get(copy.getObjectId()).getName());

		assertTrue(grand.delete());
		// After deletion the manager returns null for the old ID, and root's subtree shrinks from
		// 3 to 2.
		assertNull(mgr.get(grand.getObjectId()));
		assertEquals(2, root.findDown(-1).length);
	}

	@Test
	public void catalogDataLinks() {
		Catalog catalog = ModelFactory.getCatalogMgr(null).create("c" + System.nanoTime(), null, null, null);
		// Passing the catalog's ID at creation is what creates the relation that findByCatalog
		// finds below.
		Data data = ModelFactory.getDataMgr(null).create("数据", null, catalog.getObjectId(), null);
		assertNotNull(data);
		CatalogDataRelationMgr mgr = ModelFactory.getCatalogDataRelationMgr(null);

		FindResult<CatalogDataRelation> byCatalog = mgr.findByCatalog(catalog);
		assertEquals(1, byCatalog.size());
		CatalogDataRelation rel = byCatalog.iterator().next();
		assertEquals(data.getObjectId(), rel.getData().getObjectId());
		assertEquals(catalog.getObjectId(), rel.getCatalog().getObjectId());
		assertEquals(Collections.singletonList(rel.getObjectId()), TestMongo.ids(mgr.findByDataId(data.getObjectId(), null, null, true, 1, 10)));
		assertEquals(catalog.getObjectId(), data.getCatalogs()[0].getObjectId());

		// Unlinking succeeds once; afterwards the catalog has no relations left.
		assertTrue(data.removeCatalog(catalog.getObjectId()));
		assertEquals(0, mgr.findByCatalog(catalog).size());
		// A null catalog ID is refused with a fixed error text rather than an exception.
		assertFalse(data.removeCatalog(null));
		assertEquals("指定的类别ID为空。", data.getErrorMessage());
	}
}
