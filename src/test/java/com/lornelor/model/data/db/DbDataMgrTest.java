/*
 * Runs the SQL-backed data manager of the provider "sqlProvider" against its database. It covers
 * creating and reading data, saving prices and properties, and searching product IDs by owner,
 * catalog, name, unit and property conditions. Each test creates its own user with a
 * nanoTime-based key and deletes that user in a finally block. The check after the first test's
 * finally shows that the user's data goes with the user. The long productIDs overload takes many
 * positional arguments; most are passed as -1, 0 or null, and only the positions a test varies
 * carry values.
 */
package com.lornelor.model.data.db;

import static org.junit.Assert.*;

import java.util.LinkedList;

import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataComparator;
import com.lornelor.model.user.User;
import com.lornelor.model.user.db.DbUserMgr;

public class DbDataMgrTest {
	@Test
	public void dataInACatalog() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String strKey = "k" + System.nanoTime();
		User objUser = objUserMgr.createUser(strKey, "pw", "Data Owner");
		// Object IDs of this provider are Long, so the cast unboxes them for the primitive
		// parameters below.
		long lUser = (Long) objUser.getObjectId();
		DbDataMgr objMgr = (DbDataMgr) ModelFactory.getDataMgr("sqlProvider");
		try {
			// The catalog is created under the test user, and its ID is given to the first product
			// only.
			Catalog objCatalog = ModelFactory.getCatalogMgr("sqlProvider").create("Shelf", lUser, null, null, 0, -1);
			long lCatalog = (Long) objCatalog.getObjectId();
			long lNow = System.currentTimeMillis();
			Data objTea = objMgr.create(lUser, lCatalog, new String[] { "Tea " + strKey }, new String[] { "green" },
					1.5f, 0, 0, 0, 12.5f, "box", lNow, lNow + 1000, 0);
			// The manager's error text is the assertion message, so a failed create reports its
			// reason.
			assertNotNull(objMgr.getErrorMessage(), objTea);
			// Cup is created with the unit "pcs" and without the catalog ID; the unit search and
			// the catalog searches below rely on both.
			Data objCup = objMgr.create(lUser, "Cup " + strKey, 3f, "pcs", lNow, lNow + 1000, 1);
			assertNotNull(objMgr.getErrorMessage(), objCup);
			long lTea = (Long) objTea.getObjectId();
			// The nanoTime value makes the size property unique to this run, so property searches
			// match only this Tea.
			String strSize = String.valueOf(System.nanoTime());
			objTea.setPropString("size", strSize);
			objTea.setPropText("desc", "text " + strKey);
			// Property changes are written only on save; the fresh get below proves they reached
			// the database.
			assertTrue(objTea.getErrorMessage(), objTea.save());

			DbData objRead = (DbData) objMgr.get(lTea);
			assertEquals("Tea " + strKey, objRead.getName());
			// 12.5 is exact in float, so a delta of 0 works.
			assertEquals(12.5f, objRead.getPrice(), 0);
			assertEquals(strSize, objRead.getPropString("size"));
			assertEquals("text " + strKey, objRead.getPropText("desc"));
			// Creating with lCatalog already linked the data to the catalog.
			assertEquals(lCatalog, objRead.getCatalogs()[0].getObjectId());
			objRead.setPrice(13f);
			assertTrue(objRead.getErrorMessage(), objRead.save());
			assertEquals(13f, ((DbData) objMgr.get(lTea)).getPrice(), 0);

			// The user owns two products, but only Tea belongs to the catalog, so both catalog
			// searches return Tea alone.
			assertEquals(2, objMgr.productIDs(lUser).length);
			assertArrayEquals(new long[] { lTea }, objMgr.productIDs(lUser, lCatalog));
			assertArrayEquals(new long[] { lTea }, objMgr.productIDs(lCatalog, "Tea"));
			assertArrayEquals(new long[] { lTea }, objMgr.productIDs(new FindProperty("size", strSize)));
			// 主表条件与一个属性条件在一次查询中完成
			LinkedList<FindProperty> lstCondition = new LinkedList<FindProperty>();
			// COMPARE_IN takes a comma-separated list; the unmatched "1" next to strSize shows
			// that one matching element is enough.
			lstCondition.add(new FindProperty("size", "1, " + strSize, CompareType.COMPARE_IN));
			long[] arrayID = objMgr.productIDs(new long[] { lUser }, -1, null, 0, -1, -1, -1, -1,
					null, null, null, null, null, null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0,
					10f, 0, null, null, -1, -1, -1, -1, -1, lstCondition, FindType.FIND_TYPE_AND);
			assertArrayEquals(new long[] { lTea }, arrayID);
			// 单位条件
			assertArrayEquals(new long[] { (Long) objCup.getObjectId() }, objMgr.productIDs(new long[] { lUser }, -1,
					null, 0, -1, -1, -1, -1, null, null, null, null, null, null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, "pcs", CompareType.COMPARE_EQU, -1, -1, -1, -1, -1, null, FindType.FIND_TYPE_AND));

			assertTrue(objCup.getErrorMessage(), objCup.delete());
			// After the delete the manager returns null for Cup's ID, and Tea is left for the
			// cleanup through the user deletion.
			assertNull(objMgr.get((Long) objCup.getObjectId()));
		} finally {
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUser));
		}
		// Deleting the user also removed Tea, so the owner now has no products.
		assertEquals(0, objMgr.productIDs(lUser).length);
	}

	@Test
	public void propertySearchesAndDeletion() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String strKey = "k" + System.nanoTime();
		long lUser = (Long) objUserMgr.createUser(strKey, "pw", "Data Owner").getObjectId();
		DbDataMgr objMgr = (DbDataMgr) ModelFactory.getDataMgr("sqlProvider");
		try {
			Data objTea = objMgr.create(lUser, "Tea " + strKey);
			Data objCup = objMgr.create(lUser, "Cup " + strKey);
			long lTea = (Long) objTea.getObjectId();
			String strSize = "1" + System.nanoTime(); // 大于9，按文本比较却小于"9"
			// Masking to 30 bits keeps the value a non-negative int, so the cast cannot turn it
			// negative.
			int nExt = (int) (System.nanoTime() & 0x3fffffff);
			objTea.setPropString("size", strSize);
			// setPropInt reports success at once; the value is stored only by the save that
			// follows.
			assertTrue(objTea.setPropInt("@extint1", nExt));
			assertTrue(objTea.getErrorMessage(), objTea.save());

			// 一次查询完成的单个属性条件：按数值比较
			for (CompareType type : new CompareType[] { CompareType.COMPARE_GRT, CompareType.COMPARE_GRT_EQU,
					CompareType.COMPARE_LES_EQU }) {
				LinkedList<FindProperty> lstCondition = new LinkedList<FindProperty>();
				lstCondition.add(new FindProperty("size", "9", type));
				assertArrayEquals(type.toString(), type != CompareType.COMPARE_LES_EQU ? new long[] { lTea } : new long[0],
						objMgr.productIDs(new long[] { lUser }, -1, null, 0, -1, -1, -1, -1, null, null, null, null, null,
								null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, -1, -1, -1, -1, -1,
								lstCondition, FindType.FIND_TYPE_AND));
			}
			// 没有 SZn 列时扩展属性存在属性表中
			assertArrayEquals(new long[] { lTea },
					objMgr.productIDs(new FindProperty("@extint1", String.valueOf(nExt), CompareType.COMPARE_EQU)));

			// n counts matches, and the break after more than two stops a runaway loop. Closing in
			// finally releases the result even when an assertion fails.
			FindResult<Data> objResult = objMgr.find(new FindProperty("size", strSize, CompareType.COMPARE_EQU), null,
					true, 1, 10);
			int n = 0;
			try {
				for (Data objData : objResult) {
					assertEquals(lTea, objData.getObjectId());
					if (++n > 2) break;
				}
			} finally {
				objResult.close();
			}
			assertEquals(1, n);
			// Appending "0" gives a value that no product has, so the result is empty.
			objResult = objMgr.find(new FindProperty("size", strSize + "0", CompareType.COMPARE_EQU), null, true, 1, 10);
			try {
				assertFalse(objResult.iterator().hasNext());
			} finally {
				objResult.close();
			}

			// The rank values are set in memory only; the comparator reads them without a save and
			// orders Tea (2.7) after Cup (2.2).
			objTea.setPropString("rank", "2.7");
			objCup.setPropString("rank", "2.2");
			assertTrue(new DataComparator("_int_rank").compare(objTea, objCup) > 0);

			DbData objRead = (DbData) objMgr.get(lTea);
			// deleteProp followed by save clears the stored properties, so size reads back as
			// null.
			assertTrue(objRead.deleteProp());
			assertTrue(objRead.getErrorMessage(), objRead.save());
			assertNull(((DbData) objMgr.get(lTea)).getAllPropString("size"));
		} finally {
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUser));
		}
	}

	@Test
	public void dataOfDownUsers() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String strKey = "k" + System.nanoTime();
		Long lUp = (Long) objUserMgr.createUser(strKey, "pw", "Up").getObjectId();
		// The second user is created with "DEPT" and with lUp as its upper user.
		Long lDown = (Long) objUserMgr.createUser(strKey + "d", "pw", "Down", "DEPT", lUp).getObjectId();
		DbDataMgr objMgr = (DbDataMgr) ModelFactory.getDataMgr("sqlProvider");
		try {
			objMgr.create(lUp, "Up data");
			long lData = (Long) objMgr.create(lDown, "Down data").getObjectId();
			// Searching by lUp and "DEPT" returns only the lower user's data, not the data that
			// lUp owns itself.
			long[] arrayID = objMgr.productIDs(null, lUp, "DEPT", 0, -1, -1, -1, -1,
					null, null, null, null, null, null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, null, null, -1, -1, -1, -1, -1, null, FindType.FIND_TYPE_AND);
			assertArrayEquals(new long[] { lData }, arrayID);
		} finally {
			// The lower user is deleted before the upper user it refers to.
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lDown));
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUp));
		}
	}

	@Test
	public void dataWithoutNameIsRefused() {
		DbDataMgr objMgr = (DbDataMgr) ModelFactory.getDataMgr("sqlProvider");
		// The cast selects the overload that takes a String name; a null name yields null and a
		// fixed error message.
		assertNull(objMgr.create(1, (String) null));
		assertEquals("数据名不能为空。", objMgr.getErrorMessage());
	}
}
