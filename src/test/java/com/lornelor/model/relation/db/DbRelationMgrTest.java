/*
 * Exercises the JDBC-backed relation manager on sqlProvider for orders: creating orders with
 * per-data prices and amounts, reading, changing and saving them, copying one order into another,
 * searching through several orderIDs forms and findOrderIDs, and deleting. @Before gives every
 * test a fresh user with a nanoTime-unique name and two data items, Tea and Cup. @After deletes
 * that user and asserts that the deletion worked. The managers come from ModelFactory and are cast
 * to their Db classes to reach the order-specific methods.
 */
package com.lornelor.model.relation.db;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.db.DbDataMgr;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.user.db.DbUserMgr;

public class DbRelationMgrTest {
	private DbUserMgr m_objUserMgr;
	/**
	 * These hold the ids of the per-test user and its two data items, set anew before each test.
	 */
	private long m_lUser, m_lTea, m_lCup;

	@Before
	public void createUserAndData() {
		m_objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		m_lUser = (Long) m_objUserMgr.createUser("k" + System.nanoTime(), "pw", "Buyer").getObjectId();
		DbDataMgr objDataMgr = (DbDataMgr) ModelFactory.getDataMgr("sqlProvider");
		m_lTea = (Long) objDataMgr.create(m_lUser, "Tea").getObjectId();
		m_lCup = (Long) objDataMgr.create(m_lUser, "Cup").getObjectId();
	}

	@After
	public void deleteUser() {
		assertTrue(m_objUserMgr.getErrorMessage(), m_objUserMgr.deleteUser(m_lUser));
	}

	@Test
	public void orderWithDataLines() {
		DbRelationMgr objMgr = (DbRelationMgr) ModelFactory.getRelationMgr("sqlProvider");
		String strShip = "air" + System.nanoTime();
		Hashtable<String, Object> mapProp = new Hashtable<String, Object>();
		mapProp.put("ship", new String[] { strShip });
		// The first float array holds prices and the second holds amounts, as getAmount below
		// shows: Tea is priced 2 with amount 1, and Cup is priced 3 with amount 4. Property values
		// are passed as String arrays.
		Relation objOrder = objMgr.createOrder(m_lUser, new long[] { m_lTea, m_lCup }, new float[] { 2f, 3f },
				new float[] { 1f, 4f }, 1, mapProp);
		assertNotNull(objMgr.getErrorMessage(), objOrder);
		long lOrder = (Long) objOrder.getObjectId();

		DbRelation objRead = (DbRelation) objMgr.get(lOrder);
		// The sum is price times amount added over the lines: 2×1 + 3×4 = 14.
		assertEquals(14f, objRead.getSum(), 0);
		assertEquals(2, objRead.getData().length);
		assertEquals(4f, objRead.getAmount(m_lCup), 0);
		assertEquals(strShip, objRead.getPropString("ship"));
		assertTrue(objRead.setAmount(m_lTea, 5f));
		objRead.setPropText("memo", "text " + strShip);
		// The new amount and memo are written only by save, which the fresh read that follows
		// confirms.
		assertTrue(objRead.getErrorMessage(), objRead.save());
		objRead = (DbRelation) objMgr.get(lOrder);
		assertEquals(5f, objRead.getAmount(m_lTea), 0);
		// With the Tea amount changed to 5, the sum becomes 2×5 + 3×4 = 22.
		assertEquals(22f, objRead.getSum(), 0);
		assertEquals("text " + strShip, objRead.getPropText("memo"));

		// 从代理复制到另一个订单
		DbRelation objCopy = (DbRelation) objMgr.createOrder(m_lUser, new long[] { m_lTea }, new float[] { 9f },
				new float[] { 1f }, 0, null).getRealObject();
		assertTrue(objCopy.getErrorMessage(), objCopy.copy(objMgr.getProxy(objRead), false));
		assertEquals(4f, objCopy.getAmount(m_lCup), 0);
		// The copy is deleted here so that the per-user search below finds only lOrder.
		assertTrue(objMgr.deleteOrder((Long) objCopy.getObjectId()));

		assertArrayEquals(new long[] { lOrder }, objMgr.orderIDs(m_lUser));
		assertArrayEquals(new long[] { lOrder }, objMgr.orderIDs(new FindProperty("ship", strShip)));
		assertArrayEquals(new long[] { lOrder }, objMgr.orderIDsProduct(m_lCup));
		LinkedList<FindProperty> lstCondition = new LinkedList<FindProperty>();
		lstCondition.add(new FindProperty("ship", strShip));
		// This combines the user, the ship condition and the Tea data under AND, and it is
		// expected to return only this order.
		long[] arrayID = objMgr.orderIDs(new long[] { m_lUser }, -1, null, 0, -1, -1, -1, -1, 10f, 0, 1, lstCondition,
				new long[] { m_lTea }, FindType.FIND_TYPE_AND);
		assertArrayEquals(new long[] { lOrder }, arrayID);

		assertTrue(objMgr.getErrorMessage(), objMgr.deleteOrder(lOrder));
		// After deletion, get returns null and Cup no longer belongs to any order.
		assertNull(objMgr.get(lOrder));
		assertEquals(0, objMgr.orderIDsProduct(m_lCup).length);
	}

	@Test
	public void ordersOfDownUsersAndAddedData() {
		DbRelationMgr objMgr = (DbRelationMgr) ModelFactory.getRelationMgr("sqlProvider");
		// The down user hangs under m_lUser with the name "DEPT". The finally block deletes it
		// before @After deletes m_lUser, even when an assertion fails.
		Long lDown = (Long) m_objUserMgr.createUser("k" + System.nanoTime(), "pw", "Down", "DEPT", m_lUser)
				.getObjectId();
		try {
			// This order belongs to the upper user itself; the down-user searches below must not
			// return it.
			objMgr.createOrder(m_lUser, new long[] { m_lTea }, new float[] { 2f }, new float[] { 1f }, 0, null);
			Relation objOrder = objMgr.createOrder(lDown, new long[] { m_lTea }, new float[] { 2f },
					new float[] { 1f }, 0, null);
			long lOrder = (Long) objOrder.getObjectId();
			// Searching by upper user m_lUser and down name "DEPT" returns only the down user's
			// order; findOrderIDs gives the same result from Properties keys.
			assertArrayEquals(new long[] { lOrder }, objMgr.orderIDs(null, m_lUser, "DEPT", 0, -1, -1, -1, -1, 0, 0,
					-1, null, null, FindType.FIND_TYPE_AND));
			Properties propFind = new Properties();
			propFind.setProperty("UpUserID", String.valueOf(m_lUser));
			propFind.setProperty("DownName", "DEPT");
			assertArrayEquals(new long[] { lOrder }, objMgr.findOrderIDs(propFind));

			// 一个单位、未定单价的数据
			assertTrue(objOrder.getErrorMessage(), objOrder.addData((Object) m_lCup));
			assertTrue(objOrder.getErrorMessage(), objOrder.save());
			assertEquals(1f, ((DbRelation) objMgr.get(lOrder)).getAmount(m_lCup), 0);
			// No data has the id Long.MAX_VALUE, so loading fails and the error message carries
			// the load-failure prefix.
			assertFalse(objOrder.addData((Object) Long.MAX_VALUE));
			assertTrue(objOrder.getErrorMessage().startsWith("装载数据失败："));
		} finally {
			assertTrue(m_objUserMgr.getErrorMessage(), m_objUserMgr.deleteUser(lDown));
		}
	}

	@Test
	public void searchesForAQuotedValueAndWithoutDownUsers() {
		DbRelationMgr objMgr = (DbRelationMgr) ModelFactory.getRelationMgr("sqlProvider");
		String strProp = "buyer" + System.nanoTime();
		Hashtable<String, Object> mapProp = new Hashtable<String, Object>();
		mapProp.put(strProp, new String[] { "O'Neil" });
		long lOrder = (Long) objMgr.createOrder(m_lUser, new long[] { m_lTea }, new float[] { 2f },
				new float[] { 1f }, 0, mapProp).getObjectId();
		// The value contains a single quote and still compares correctly: "O'Neil" > "O'Neal"
		// because 'i' > 'a' at the fifth character.
		assertArrayEquals(new long[] { lOrder },
				objMgr.orderIDs(new FindProperty(strProp, "O'Neal", CompareType.COMPARE_GRT)));
		// 没有下级用户时没有订单
		assertArrayEquals(new long[0], objMgr.orderIDs(null, m_lUser, "DEPT", 0, -1, -1, -1, -1, 0, 0, 0, null,
				null, FindType.FIND_TYPE_AND));
		assertArrayEquals(new long[0], objMgr.orderIDs(null, m_lUser, "DEPT", 0, -1, -1, -1, -1, 0, 0, -1, null,
				null, FindType.FIND_TYPE_AND));
	}

	@Test
	public void sameDataAtTwoPricesIsRefused() {
		DbRelationMgr objMgr = (DbRelationMgr) ModelFactory.getRelationMgr("sqlProvider");
		// The same data id with prices 2 and 3 is refused as a whole: createOrder returns null,
		// and no order for the user remains.
		assertNull(objMgr.createOrder(m_lUser, new long[] { m_lTea, m_lTea }, new float[] { 2f, 3f },
				new float[] { 1f, 1f }, 0, null));
		assertEquals("数据已存在，但单价和先前增加的不相等。", objMgr.getErrorMessage());
		assertEquals(0, objMgr.orderIDs(m_lUser).length);
	}

	@Test
	public void listAndInclusiveComparesInBothSearchForms() {
		DbRelationMgr objMgr = (DbRelationMgr) ModelFactory.getRelationMgr("sqlProvider");
		String strProp = "color" + System.nanoTime();
		Hashtable<String, Object> mapProp = new Hashtable<String, Object>();
		mapProp.put(strProp, new String[] { "blue" });
		long[] arrayOrder = { (Long) objMgr.createOrder(m_lUser, new long[] { m_lTea }, new float[] { 2f },
				new float[] { 1f }, 0, mapProp).getObjectId() };
		// 一个条件：一次查询
		assertArrayEquals(arrayOrder, find(objMgr, new FindProperty(strProp, "red, blue", CompareType.COMPARE_IN)));
		assertArrayEquals(arrayOrder, find(objMgr, new FindProperty(strProp, "blue", CompareType.COMPARE_GRT_EQU)));
		assertArrayEquals(new long[0], find(objMgr, new FindProperty(strProp, "blue", CompareType.COMPARE_NOT_EQU)));
		// 两个“与”条件：逐个条件查询
		assertArrayEquals(arrayOrder, find(objMgr, new FindProperty(strProp, "'red',blue", CompareType.COMPARE_IN),
				new FindProperty(strProp, "blue", CompareType.COMPARE_LES_EQU)));
		// GRT_EQU blue and NOT_EQU blue cannot both hold for blue, so the AND gives nothing.
		assertArrayEquals(new long[0], find(objMgr, new FindProperty(strProp, "blue", CompareType.COMPARE_GRT_EQU),
				new FindProperty(strProp, "blue", CompareType.COMPARE_NOT_EQU)));
		// 属性名按“小于等于”比较
		FindProperty objByName = new FindProperty(strProp + "z", "blue", null, CompareType.COMPARE_EQU,
				CompareType.COMPARE_LES_EQU, FindType.FIND_TYPE_AND, false);
		assertArrayEquals(arrayOrder, find(objMgr, objByName));
		assertArrayEquals(arrayOrder, find(objMgr, objByName, new FindProperty(strProp, "blue", CompareType.COMPARE_EQU)));
	}

	/**
	 * Wraps the conditions as an AND-joined list restricted to the test user; the other arguments
	 * take the values used elsewhere in this class for "no limit".
	 */
	private long[] find(DbRelationMgr objMgr, FindProperty... arrayCondition) {
		return objMgr.orderIDs(new long[] { m_lUser }, -1, null, 0, -1, -1, -1, -1, 0, 0, -1,
				new LinkedList<FindProperty>(Arrays.asList(arrayCondition)), null, FindType.FIND_TYPE_AND);
	}
}
