/*
 * Covers the default data manager on MongoDB: compound find conditions with sorting and paging,
 * and a grouped aggregation through stat. It also covers creation in a missing catalog, array and
 * user-valued properties, and reload after the record was deleted through another object. props
 * builds the property map that each item in the first test is created with. A nanoTime tag keeps
 * the searches to this run's items.
 */
package com.lornelor.model.data.db;

import static org.junit.Assert.*;

import com.lornelor.model.FindProperty;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatGroup;
import com.lornelor.model.StatResult;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** 数据：MongoDBDataMgr、MongoDBData */
public class MongoDBDataMgrTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	private static Map<String, Object> props(String tag, String kind, int price) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tag", tag);
		map.put("kind", kind);
		map.put("price", price);
		return map;
	}

	@Test
	public void findSortPageStatDelete() {
		DataMgr mgr = ModelFactory.getDataMgr(null);
		String tag = "d" + System.nanoTime();
		List<Data> datas = new ArrayList<Data>();
		// Items 1 to 5 get price n*10 and kind odd or even: odd holds 10, 30 and 50, even holds 20
		// and 40.
		for (int n = 1; n <= 5; n++) {
			datas.add(mgr.create("数据" + n, null, null, props(tag, n % 2 == 0 ? "even" : "odd", n * 10)));
		}
		// Index 2 is the third item, whose price is 30.
		assertEquals(30, mgr.get(datas.get(2).getObjectId()).getPropInt("price", 0));

		// price > 10 的按价格倒序，每页2条，第2页
		FindProperty cond = new FindProperty("tag", tag, FindProperty.CompareType.COMPARE_EQU);
		// append joins the price condition to the tag condition, and 4 items have a price above
		// 10.
		cond.append(new FindProperty("price", 10, FindProperty.CompareType.COMPARE_GRT));
		List<String> names = new ArrayList<String>();
		// Sorted descending, the prices are 50, 40, 30, 20; page 2 of size 2 holds 30 and 20, that
		// is 数据3 and 数据2.
		for (Data data : mgr.find(cond, "price", false, 2, 2)) {
			names.add(data.getName());
		}
		assertEquals(java.util.Arrays.asList("数据3", "数据2"), names);
		// size reports all 4 matches, not just the 2 on the page.
		assertEquals(4, mgr.find(cond, "price", false, 2, 2).size());

		// 按kind分组求和、计数，按合计排序
		Map<String, Object> id = new HashMap<String, Object>();
		id.put("kind", "$kind");
		// total sums price per kind, and count sums the constant 1, which counts the items.
		StatGroup group = new StatGroup(id, new StatGroup.StatGroupItem[] {
				new StatGroup.StatGroupItem("total", StatGroup.StatGroupType.SUM, "$price"),
				new StatGroup.StatGroupItem("count", StatGroup.StatGroupType.SUM, "1") });
		StatResult<Map<String, Object>> stat = mgr.stat(new StageOperator[] {
				new StageOperator(new FindProperty("tag", tag, FindProperty.CompareType.COMPARE_EQU)),
				new StageOperator(group) }, "total", true, 1, 0);
		List<String> rows = new ArrayList<String>();
		for (Map<String, Object> row : stat) {
			rows.add(((Map<?, ?>) row.get("_id")).get("kind") + "=" + ((Number) row.get("total")).intValue()
					+ "/" + ((Number) row.get("count")).intValue());
		}
		assertEquals(java.util.Arrays.asList("even=60/2", "odd=90/3"), rows);

		for (Data data : datas) {
			assertTrue(data.delete());
		}
		// After all five items are deleted, the same condition finds nothing.
		assertEquals(0, mgr.find(cond, null, true, 1, 0).size());
	}

	@Test
	public void createInMissingCatalog() {
		DataMgr mgr = ModelFactory.getDataMgr(null);
		assertNull(mgr.create("数据", null, "no-such-catalog", null));
		// The missing catalog is reported by its ID, and no data is returned.
		assertEquals("类别不存在：no-such-catalog", mgr.getErrorMessage());
	}

	@Test
	public void arrayPropertiesKeepTheirElements() {
		DataMgr mgr = ModelFactory.getDataMgr(null);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sizes", new int[] { 1, 2 });
		Data data = mgr.create("数组", null, null, map);
		assertNotNull(mgr.getErrorMessage(), data);
		data.setProp("codes", new Long[] { 3L, 4L });
		assertTrue(data.getErrorMessage(), data.save());
		Data read = mgr.get(data.getObjectId());
		// The int[] and Long[] values come back as Object[] of Integer and of Long.
		assertArrayEquals(new Object[] { 1, 2 }, (Object[]) read.getProp("sizes"));
		assertArrayEquals(new Object[] { 3L, 4L }, (Object[]) read.getProp("codes"));
	}

	@Test
	public void userPropertiesResolveTheirUsers() {
		UserMgr userMgr = ModelFactory.getUserMgr(null);
		User owner = userMgr.create("主人", null);
		User other = userMgr.create("他人", null);
		Data data = ModelFactory.getDataMgr(null).create("用户属性", null, null, null);
		data.setPropUser("owner", owner);
		data.setPropUser("members", new User[] { owner, other });
		assertTrue(data.getErrorMessage(), data.save());
		assertEquals(owner.getObjectId(), data.getPropUser("owner").getObjectId());
		// A single user reads back as a one-element array, and an array of users keeps its order,
		// so other comes second.
		User[] users = data.getAllPropUser("owner");
		assertEquals(1, users.length);
		assertEquals(owner.getObjectId(), users[0].getObjectId());
		users = data.getAllPropUser("members");
		assertEquals(2, users.length);
		assertEquals(other.getObjectId(), users[1].getObjectId());
	}

	@Test
	public void reloadAfterDeletionElsewhereKeepsTheData() {
		DataMgr mgr = ModelFactory.getDataMgr(null);
		Data data = mgr.create("别处删除", null, null, null);
		// The delete goes through a separately loaded object; reload then fails, and the in-memory
		// name is kept.
		assertTrue(mgr.get(data.getObjectId()).delete());
		assertFalse(data.reload());
		assertEquals("别处删除", data.getName());
	}
}
