/*
 * Checks which of three stored records a FindProperty condition selects once the MongoDB data
 * manager turns it into a query. start() seeds the records under one per-run tag. Every find
 * overload wraps the condition under test as "tag equals that tag AND (...)", so records left by
 * other runs never match, and it prints the matching n values as a sorted set such as "[1, 3]".
 * The tests build conditions from constructors, append, block markers and FindType joins, and two
 * of them check the linked-chain behaviour of FindProperty itself. start must run before any find,
 * since g_strTag stays null until then.
 */
package com.lornelor.model.mongodb;

import static org.junit.Assert.*;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** 查询条件经Operator转换后在MongoDB中选中的数据 */
public class OperatorTest {
	private static String g_strTag;

	@BeforeClass
	public static void start() {
		TestMongo.start();
		// The "o" prefix plus nanoTime gives each run its own tag value, which find() then
		// requires on every record.
		g_strTag = "o" + System.nanoTime();
		DataMgr mgr = ModelFactory.getDataMgr(null);
		String[] names = {"apple", "banana", "cherry"};
		// This pairs apple with n=1, banana with n=2 and cherry with n=3; every expected string
		// below rests on it, so "[2]" means banana.
		for (int n = 0; n < names.length; n++) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("tag", g_strTag);
			props.put("n", n + 1);
			props.put("s", names[n]);
			mgr.create(names[n], null, null, props);
		}
	}

	// 带标签条件查找，返回选中数据的n
	private static String find(FindProperty cond) {
		// The tag condition comes first and the condition under test goes inside an AND block. An
		// OR inside cond therefore stays within the brackets: "n=1 OR s=cherry" becomes tag AND
		// (n=1 OR s=cherry), not (tag AND n=1) OR s=cherry.
		FindProperty all = new FindProperty("tag", g_strTag, CompareType.COMPARE_EQU);
		all.appendBlockStart(FindType.FIND_TYPE_AND);
		all.append(cond);
		all.appendBlockEnd();
		// A TreeSet sorts and drops duplicates, so the printed string does not depend on the order
		// in which the manager returns records.
		TreeSet<Integer> result = new TreeSet<Integer>();
		for (Data data : ModelFactory.getDataMgr(null).find(all, null, true, 1, 0)) {
			// getPropInt falls back to 0, so a record without n would show up as 0 in the result.
			result.add(data.getPropInt("n", 0));
		}
		return result.toString();
	}

	private static String find(String name, Object val, CompareType type) {
		return find(new FindProperty(name, val, type));
	}

	private static String find(String name, Object val, Object maxVal, CompareType type) {
		return find(new FindProperty(name, val, maxVal, type));
	}

	@Test
	public void compareTypes() {
		assertEquals("[2]", find("n", 2, CompareType.COMPARE_EQU));
		assertEquals("[1, 3]", find("n", 2, CompareType.COMPARE_NOT_EQU));
		// LEFT_EQU is a prefix match: "ban" starts banana, while "ana" occurs inside banana but
		// not at its start and so gives "[]".
		assertEquals("[2]", find("s", "ban", CompareType.COMPARE_LEFT_EQU));
		assertEquals("[]", find("s", "ana", CompareType.COMPARE_LEFT_EQU));
		assertEquals("[3]", find("s", "rry", CompareType.COMPARE_RIGHT_EQU));
		assertEquals("[2]", find("s", "nan", CompareType.COMPARE_MIDDLE_EQU));
		assertEquals("[3]", find("n", 2, CompareType.COMPARE_GRT));
		assertEquals("[2, 3]", find("n", 2, CompareType.COMPARE_GRT_EQU));
		assertEquals("[1]", find("n", 2, CompareType.COMPARE_LES));
		assertEquals("[1, 2]", find("n", 2, CompareType.COMPARE_LES_EQU));
		// MID excludes both bounds (1 < n < 3 leaves only 2), while MID_EQU includes them (1 ≤ n ≤
		// 2 gives 1 and 2).
		assertEquals("[2]", find("n", 1, 3, CompareType.COMPARE_MID));
		assertEquals("[1, 2]", find("n", 1, 2, CompareType.COMPARE_MID_EQU));
		// COMPARE_IN accepts a list of values or a comma-separated string, and a space after the
		// comma is allowed.
		assertEquals("[1, 3]", find("n", Arrays.asList(1, 3), CompareType.COMPARE_IN));
		assertEquals("[1, 3]", find("s", "apple, cherry", CompareType.COMPARE_IN));
		// 正则的特殊字符按普通文字比较
		assertEquals("[]", find("s", "b.n", CompareType.COMPARE_MIDDLE_EQU));
	}

	@Test
	public void andOrGroups() {
		// n = 1 OR s = cherry
		FindProperty cond = new FindProperty("n", 1, CompareType.COMPARE_EQU);
		// The FindType given to the constructor is the join to the preceding condition, here OR.
		cond.append(new FindProperty("s", "cherry", CompareType.COMPARE_EQU, FindType.FIND_TYPE_OR));
		assertEquals("[1, 3]", find(cond));

		// n >= 2 AND (s like 'a%' OR s like '%y')
		cond = new FindProperty("n", 2, CompareType.COMPARE_GRT_EQU);
		cond.appendBlockStart(FindType.FIND_TYPE_AND);
		cond.append(new FindProperty("s", "a", CompareType.COMPARE_LEFT_EQU));
		cond.append(new FindProperty("s", "y", CompareType.COMPARE_RIGHT_EQU, FindType.FIND_TYPE_OR));
		cond.appendBlockEnd();
		// Traced: n >= 2 keeps banana and cherry; "starts with a" matches only apple and "ends
		// with y" matches only cherry; the intersection is cherry, n=3.
		assertEquals("[3]", find(cond));

		// (n = 1 AND s = banana) OR (n = 2 AND s = banana)
		cond = new FindProperty();
		cond.appendBlockStart();
		cond.append(new FindProperty("n", 1, CompareType.COMPARE_EQU));
		cond.append(new FindProperty("s", "banana", CompareType.COMPARE_EQU));
		cond.appendBlockEnd();
		cond.appendBlockStart(FindType.FIND_TYPE_OR);
		cond.append(new FindProperty("n", 2, CompareType.COMPARE_EQU));
		cond.append(new FindProperty("s", "banana", CompareType.COMPARE_EQU));
		cond.appendBlockEnd();
		assertEquals("[2]", find(cond));
	}

	// 再次添加尾节点不形成自环
	@Test(timeout = 10000)
	public void appendTheTailAgain() {
		FindProperty cond = new FindProperty("n", 1, CompareType.COMPARE_EQU);
		FindProperty tail = new FindProperty("s", "apple", CompareType.COMPARE_EQU);
		cond.append(tail);
		// Appending the node that is already the tail returns null and leaves its next pointer
		// null, so the chain gains no loop. The timeout stops the test if a traversal would hang.
		assertNull(cond.append(tail));
		assertNull(tail.getNext());
	}

	// 迭代器删除刚返回的条件
	@Test
	public void iteratorRemovesTheConditionJustReturned() {
		FindProperty cond = new FindProperty("n", 3, CompareType.COMPARE_LES);
		cond.append(new FindProperty("s", "apple", CompareType.COMPARE_EQU));
		cond.append(new FindProperty("s", "banana", CompareType.COMPARE_EQU));
		Iterator<FindProperty> iter = cond.iterator();
		// The first next() returns the head (n<3) and the second returns the apple condition,
		// which remove drops. n<3 AND s=banana then gives "[2]"; dropping the head instead would
		// leave apple AND banana, giving "[]".
		iter.next();
		iter.next();
		iter.remove();
		assertEquals("[2]", find(cond));
	}
}
