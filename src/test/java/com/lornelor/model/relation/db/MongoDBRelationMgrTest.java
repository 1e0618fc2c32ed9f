/*
 * Runs the life cycle of relations against the MongoDB relation manager. A user and two data
 * records feed an "order" relation holding both records and a "favorite" relation holding one. The
 * test then checks get, find by type, from and data with sorting, removeData on fresh and re-read
 * relations, and delete. TestMongo.ids turns results into id lists so that whole lists can be
 * compared in order.
 */
package com.lornelor.model.relation.db;

import static org.junit.Assert.*;

import com.lornelor.model.FindProperty;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.relation.RelationMgr;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** 关联关系：MongoDBRelationMgr、MongoDBRelation */
public class MongoDBRelationMgrTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	@Test
	public void createFindDelete() {
		DataMgr dataMgr = ModelFactory.getDataMgr(null);
		Data d1 = dataMgr.create("商品1", null, null, null);
		Data d2 = dataMgr.create("商品2", null, null, null);
		Object from = ModelFactory.getUserMgr(null).create("买家" + System.nanoTime(), null).getObjectId();
		RelationMgr mgr = ModelFactory.getRelationMgr(null);
		// The order starts with d1 and gets d2 through addData; save stores the change.
		Relation order = mgr.create("order", from, d1.getObjectId(), null, 0);
		assertTrue(order.addData(d2.getObjectId()));
		assertTrue(order.save());
		Relation fav = mgr.create("favorite", from, d2.getObjectId(), null, 0);

		// A re-read relation returns its data in the order it was added, d1 then d2.
		assertEquals(Arrays.asList(d1.getObjectId(), d2.getObjectId()), TestMongo.ids(Arrays.asList(mgr.get(order.getObjectId()).getData())));
		assertEquals(Collections.singletonList(order.getObjectId()), TestMongo.ids(mgr.find(null, from, d1.getObjectId(), null, true, 1, 10)));
		// Sorted on "_name" with false, "order" comes before "favorite", the reverse of
		// alphabetical order.
		assertEquals(Arrays.asList(order.getObjectId(), fav.getObjectId()), TestMongo.ids(mgr.find(null, from, d2.getObjectId(), "_name", false, 1, 10)));
		FindProperty type = new FindProperty("_name", "favorite", FindProperty.CompareType.COMPARE_EQU);
		assertEquals(Collections.singletonList(fav.getObjectId()), TestMongo.ids(mgr.find(type, from, null, null, true, 1, 10)));

		// 没有关联的数据不能去掉
		assertFalse(fav.removeData(d1.getObjectId()));
		assertTrue(order.removeData(d2.getObjectId()));
		assertTrue(order.save());
		assertEquals(Collections.singletonList(fav.getObjectId()), TestMongo.ids(mgr.find(null, from, d2.getObjectId(), null, true, 1, 10)));

		// 重新读出的关系：已有的数据不重复添加，唯一的数据可以去掉
		Relation read = mgr.get(order.getObjectId());
		// d1 is already in the order, so addData succeeds without adding it a second time, and the
		// count stays 1.
		assertTrue(read.addData(dataMgr.get(d1.getObjectId()).getObjectId()));
		assertEquals(1, read.getData().length);
		read = mgr.get(fav.getObjectId());
		// The only data item of a re-read relation can be removed.
		assertTrue(read.removeData(dataMgr.get(d2.getObjectId()).getObjectId()));

		assertTrue(order.delete());
		assertTrue(fav.delete());
		// After both deletes, nothing linked to this user is left.
		assertEquals(0, mgr.find(null, from, null, null, true, 1, 10).size());
	}
}
