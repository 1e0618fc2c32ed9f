/*
 * Runs DbObjectConverter in a child JVM on a generated task file that targets one property of
 * DbUser rows in table YHCSK, then checks the rows directly with SQL. Each test inserts rows under
 * a unique property name and runs the tool. A finally block removes every property name the tool
 * could have produced.
 */
package com.lornelor.model.tools;

import static com.lornelor.model.tools.duplicator.DbToMongoDBTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.lornelor.model.mongodb.TestMongo;

/** DbObjectConverter from its command line: a property of the users (DbUser, table YHCSK) of sqlProvider. */
public class DbObjectConverterTest {
	/** the convert method of the test's file */
	public String upper(String value) {
		return value.toUpperCase();
	}

	private static String run(String propXml) throws Exception {
		File file = new File("target/tasks/convert" + System.nanoTime() + ".xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<root><convert providerName=\"sqlProvider\"><class id=\"1\"><name>com.lornelor.model.user.db.DbUser</name>"
				+ propXml + "</class></convert></root>").getBytes(StandardCharsets.UTF_8));
		return TestMongo.runTool(DbObjectConverter.class, file.getPath());
	}

	private static String rename(String tag) {
		// The prop element is left open so callers can append more children or close it. It
		// renames the property to g plus the tag, maps m to male and gives every other value the
		// default unknown.
		return "<prop name=\"" + tag + "\"><newName>g" + tag + "</newName><valueDefault>unknown</valueDefault>"
				+ "<value id=\"1\"><val>m</val><newVal>male</newVal></value>";
	}

	@Test
	public void renameAndConvert() throws Exception {
		String tag = "s" + System.nanoTime();
		long id = System.nanoTime();
		// Two users carry the property, one with value m and one with value x.
		sql("INSERT INTO YHCSK (YHH, CSM, CSZ) VALUES (?, ?, 'm'), (?, ?, 'x')", id, tag, id + 1, tag);
		try {
			String out = run(rename(tag) + "<convert id=\"1\"><classname>" + DbObjectConverterTest.class.getName()
					+ "</classname><method>upper</method><newName>u" + tag + "</newName><note>upper case</note></convert></prop>");
			assertTrue(out, out.startsWith("exit=0"));
			// m maps to male and x has no mapping, so x gets the default; ordered by user id the
			// results are male, unknown.
			assertEquals(Arrays.asList("male", "unknown"), sql("SELECT CSZ FROM YHCSK WHERE CSM = ? ORDER BY YHH", "g" + tag));
			// The convert step writes uppercase copies of the original values m and x under u plus
			// the tag.
			assertEquals(Arrays.asList("M", "X"), sql("SELECT CSZ FROM YHCSK WHERE CSM = ? ORDER BY YHH", "u" + tag));
			// The rows under the original property name stay in place.
			assertEquals(2, sql("SELECT CSZ FROM YHCSK WHERE CSM = ?", tag).size());
		} finally {
			sql("DELETE FROM YHCSK WHERE CSM IN (?, ?, ?)", tag, "g" + tag, "u" + tag);
		}
	}

	@Test
	public void propWithoutNewNameUndoesTheProvider() throws Exception {
		String tag = "s" + System.nanoTime();
		sql("INSERT INTO YHCSK (YHH, CSM, CSZ) VALUES (?, ?, 'm')", System.nanoTime(), tag);
		try {
			String out = run(rename(tag) + "</prop><prop name=\"x" + tag + "\"><note>no new name</note></prop>");
			// The second prop has no newName: the tool still exits 0 and reports it, and the
			// rename of the first prop is not left in the table.
			assertTrue(out, out.startsWith("exit=0") && out.contains("没有设置新属性名"));
			assertEquals(Collections.emptyList(), sql("SELECT CSZ FROM YHCSK WHERE CSM = ?", "g" + tag));
		} finally {
			sql("DELETE FROM YHCSK WHERE CSM IN (?, ?)", tag, "g" + tag);
		}
	}
}
