/*
 * Drives the DbToMongoDB and DbToMongoDBDup tools through their main classes with generated XML
 * task files. The tools copy CZRZK rows, or one temporary table, from sqlProvider into MongoDB
 * collections, and the tests check the documents and the task file the tool rewrites. Each test
 * uses one nanoTime tag both as the CZXX value of its rows and as the collection name, and its
 * finally block deletes those rows and drops the collection. task writes a file, run executes a
 * tool on a new file, collection opens the target, and sql runs statements on the JDBC side.
 */
package com.lornelor.model.tools.duplicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.TestMongo;
import com.mongodb.client.MongoCollection;

/**
 * DbToMongoDB and DbToMongoDBDup from their command lines: rows of the log table CZRZK (JDBC provider sqlProvider)
 * into a collection of the MongoDB provider defaultProvider (TestMongo's server).
 */
public class DbToMongoDBTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	/** a task file of one duplicate element */
	static File task(String taskXml) throws Exception {
		// The nanoTime file name keeps task files apart, and mkdirs creates target/tasks on first
		// use.
		File task = new File("target/tasks/" + System.nanoTime() + ".xml");
		task.getParentFile().mkdirs();
		// The single duplicate element has the id "test", which the setting-error messages checked
		// below refer to.
		Files.write(task.toPath(), ("<root><duplicate id=\"test\">" + taskXml + "</duplicate></root>").getBytes(StandardCharsets.UTF_8));
		return task;
	}

	/** @return "exit=code" and the tool's output */
	static String run(Class<?> mainClass, String taskXml) throws Exception {
		return TestMongo.runTool(mainClass, task(taskXml).getPath());
	}

	static MongoCollection<Document> collection(String name) {
		return MongoDBManager.getDB("defaultProvider", MongoDBManager.DEFAULT_DB_CLASS).getCollection(name);
	}

	/** runs a statement on sqlProvider; @return the first column of a query's rows */
	public static List<String> sql(String sql, Object... params) throws Exception {
		List<String> lst = new ArrayList<String>();
		// The connection is closed through ConnectionManager in finally, while try-with-resources
		// closes the statement.
		Connection con = ConnectionManager.getConnection("sqlProvider");
		try (PreparedStatement pstmt = con.prepareStatement(sql)) {
			for (int n = 0; n < params.length; n++)
				pstmt.setObject(n + 1, params[n]);
			// execute returns true only when there is a result set, so INSERT, UPDATE, DELETE and
			// DDL leave the list empty.
			if (pstmt.execute())
				for (ResultSet rs = pstmt.getResultSet(); rs.next();)
					lst.add(rs.getString(1));
		} finally {
			ConnectionManager.close(con, null, null);
		}
		return lst;
	}

	private static void log(int n, String tag) throws Exception {
		// CZSJ is 1500000000000 + n, so rows 1 to 3 get ...001 to ...003. The incremental
		// condition and the saved value checked below depend on these values.
		sql("INSERT INTO CZRZK (CZH, CZSJ, YHH, CZXX) VALUES (?, ?, ?, ?)", n, 1500000000000L + n, n, tag);
	}

	@Test
	public void dbToMongoDB() throws Exception {
		String tag = "t" + System.nanoTime();
		for (int n = 1; n <= 3; n++)
			log(n, tag);
		MongoCollection<Document> docs = collection(tag);
		// The task filters on CZXX, builds _id as "log-" plus RZH and renames CZH to a string op,
		// mapping 2 to "login". It also adds a new field src from the pattern user-%YHH%, so YHH 2
		// gives "user-2".
		String task = "<from>sqlProvider</from><to>defaultProvider</to><table>CZRZK</table><toCollection>" + tag + "</toCollection>"
				+ "<idField addprefix=\"log-\">RZH</idField><filter col=\"CZXX\">" + tag + "</filter>"
				+ "<field name=\"CZH\"><newName>op</newName><newType>str</newType><value><val>2</val><newVal>login</newVal></value></field>"
				+ "<field new=\"true\"><newName>src</newName><newType>str</newType><defaultValue>user-%YHH%</defaultValue></field>";
		// With the condition on CZSJ at ...001, the first run copies only rows 2 and 3, giving a
		// count of 2. saveConfig then writes the largest copied CZSJ, ...003, back into the file.
		File incremental = task(task + "<condition col=\"CZSJ\">1500000000001</condition><saveConfig>true</saveConfig>");
		try {
			assertTrue(TestMongo.runTool(DbToMongoDB.class, incremental.getPath()).startsWith("exit=0"));
			assertEquals(2, docs.count());
			Document doc = docs.find(new Document("op", "login")).first();
			assertEquals("user-2", doc.get("src"));
			assertTrue(doc.getString("_id").startsWith("log-"));
			assertNull(doc.get("CZH"));
			// CZH 3 has no value mapping, so op holds "3" as text; YHH is read back as a Long.
			assertEquals("3", docs.find(new Document("YHH", 3L)).first().get("op"));
			String saved = new String(Files.readAllBytes(incremental.toPath()), StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains(">1500000000003</condition>"));

			// the next run takes only the rows after the saved condition
			log(4, tag);
			// Row 2 now has CZH 9, but its CZSJ ...002 is not past the saved ...003. The run
			// copies only the new row 4, so the count is 3 and row 2 keeps "login".
			sql("UPDATE CZRZK SET CZH = 9 WHERE CZXX = ? AND YHH = 2", tag);
			assertTrue(TestMongo.runTool(DbToMongoDB.class, incremental.getPath()).startsWith("exit=0"));
			assertEquals(3, docs.count());
			assertEquals("login", docs.find(new Document("YHH", 2L)).first().get("op"));
			// a changed row of an id below the last copied one: the task keeps no idFrom
			sql("UPDATE CZRZK SET CZH = 2, CZSJ = ? WHERE CZXX = ? AND YHH = 3", 1500000000010L, tag);
			assertTrue(TestMongo.runTool(DbToMongoDB.class, incremental.getPath()).startsWith("exit=0"));
			assertEquals("login", docs.find(new Document("YHH", 3L)).first().get("op"));
			saved = new String(Files.readAllBytes(incremental.toPath()), StandardCharsets.UTF_8);
			assertFalse(saved, saved.contains("idFrom"));

			// without replace the documents there stay; by default they are replaced
			assertTrue(run(DbToMongoDB.class, task + "<replace>false</replace>").startsWith("exit=0"));
			assertEquals(4, docs.count());
			assertEquals("login", docs.find(new Document("YHH", 2L)).first().get("op"));
			// The default replace overwrites the documents, so YHH 2 now shows op "9".
			assertTrue(run(DbToMongoDB.class, task).startsWith("exit=0"));
			assertEquals("9", docs.find(new Document("YHH", 2L)).first().get("op"));

			// clean deletes the documents of the id prefix first
			docs.insertOne(new Document("_id", "log-x"));
			docs.insertOne(new Document("_id", "other"));
			// clean removes log-x, which has the id prefix, but keeps "other": 4 copied rows +
			// "other" = 5.
			assertTrue(run(DbToMongoDB.class, task + "<clean>true</clean>").startsWith("exit=0"));
			assertEquals(0, docs.count(new Document("_id", "log-x")));
			assertEquals(5, docs.count());
		} finally {
			sql("DELETE FROM CZRZK WHERE CZXX = ?", tag);
			docs.drop();
		}
	}

	@Test
	public void dbToMongoDBWithoutFrom() throws Exception {
		String tag = "t" + System.nanoTime();
		// Without <from>, the tool still exits with 0 but reports the setting error and writes
		// nothing.
		String out = run(DbToMongoDB.class, "<to>defaultProvider</to><table>CZRZK</table><toCollection>" + tag + "</toCollection>");
		assertTrue(out, out.startsWith("exit=0") && out.contains("第1个设置test不正确"));
		assertEquals(0, collection(tag).count());
	}

	@Test
	public void dbToMongoDBDup() throws Exception {
		String tag = "t" + System.nanoTime();
		log(1, tag);
		log(2, tag);
		// The RZH values of the two rows, as strings in ascending order.
		List<String> ids = sql("SELECT RZH FROM CZRZK WHERE CZXX = ? ORDER BY RZH", tag);
		MongoCollection<Document> docs = collection(tag);
		String task = "<from>sqlProvider</from><to>defaultProvider</to><table>CZRZK</table><toCollection>" + tag + "</toCollection>"
				+ "<field name=\"CZXX\"><newName>tag</newName></field>"
				+ "<field name=\"CZH\"><newName>op</newName><newType>str</newType><value><val>2</val><newVal>login</newVal></value></field>"
				+ "<field new=\"true\"><newName>src</newName><newType>str</newType><defaultValue>user-%YHH%</defaultValue></field>";
		String keep = task + "<idField addprefix=\"log-\">RZH</idField><idFrom>";
		try {
			// the rows from idFrom on
			assertTrue(run(DbToMongoDBDup.class, keep + ids.get(1) + "</idFrom>").startsWith("exit=0"));
			assertEquals(1, docs.count(new Document("tag", tag)));
			Document doc = docs.find(new Document("_id", "log-" + ids.get(1))).first();
			assertEquals("login", doc.get("op"));
			assertEquals("user-2", doc.get("src"));
			assertFalse(doc.containsKey("CZXX"));

			// a document there is replaced
			sql("UPDATE CZRZK SET CZH = 9 WHERE RZH = ?", ids.get(1));
			// idFrom set to the first RZH copies both rows, and the document that already exists
			// is replaced with op "9".
			assertTrue(run(DbToMongoDBDup.class, keep + ids.get(0) + "</idFrom>").startsWith("exit=0"));
			assertEquals(2, docs.count(new Document("tag", tag)));
			assertEquals("9", docs.find(new Document("_id", "log-" + ids.get(1))).first().get("op"));

			// new ids after clean, the row's id kept in _orig_id
			assertTrue(run(DbToMongoDBDup.class, task + "<genID>true</genID><clean>true</clean><idField>RZH</idField><idFrom>" + ids.get(0)
					+ "</idFrom>").startsWith("exit=0"));
			assertEquals(0, docs.count(new Document("_id", "log-" + ids.get(0))));
			assertEquals(1, docs.count(new Document("tag", tag).append("_orig_id", Long.valueOf(ids.get(0)))));
			assertEquals(2, docs.count(new Document("tag", tag)));
		} finally {
			sql("DELETE FROM CZRZK WHERE CZXX = ?", tag);
			docs.drop();
		}
	}

	@Test
	public void dbToMongoDBDupWithoutToCollection() throws Exception {
		// A missing toCollection is reported as a setting error while the exit code stays 0.
		String out = run(DbToMongoDBDup.class, "<from>sqlProvider</from><to>defaultProvider</to><table>CZRZK</table>");
		assertTrue(out, out.startsWith("exit=0") && out.contains("toCollection设置不正确"));
	}

	@Test
	public void cleanTakesThePrefixLiterally() throws Exception {
		String tag = "t" + System.nanoTime();
		log(1, tag);
		MongoCollection<Document> docs = collection(tag);
		docs.insertOne(new Document("_id", "logX1"));
		try {
			// The prefix "log." is matched as plain text, not as a pattern in which "." would
			// match "X", so clean leaves logX1 in place.
			assertTrue(run(DbToMongoDBDup.class, "<from>sqlProvider</from><to>defaultProvider</to><table>CZRZK</table><toCollection>" + tag
					+ "</toCollection><clean>true</clean><idField addprefix=\"log.\">RZH</idField>").startsWith("exit=0"));
			assertEquals(1, docs.count(new Document("_id", "logX1")));
		} finally {
			sql("DELETE FROM CZRZK WHERE CZXX = ?", tag);
			docs.drop();
		}
	}

	@Test
	public void fixedLengthTextKeepsAllItsCharacters() throws Exception {
		String tag = "t" + System.nanoTime();
		// The CHAR(6) and CHAR(1) values fill their full width, and the test checks that they
		// arrive unchanged. The finally block drops the table.
		sql("CREATE TABLE " + tag + " (ID BIGINT PRIMARY KEY, CODE CHAR(6), FLAG CHAR(1))");
		MongoCollection<Document> docs = collection(tag);
		try {
			sql("INSERT INTO " + tag + " VALUES (1, 'AB12CD', 'Y')");
			assertTrue(run(DbToMongoDB.class, "<from>sqlProvider</from><to>defaultProvider</to><table>" + tag + "</table><toCollection>"
					+ tag + "</toCollection><idField>ID</idField>").startsWith("exit=0"));
			Document doc = docs.find().first();
			assertEquals("AB12CD", doc.get("CODE"));
			assertEquals("Y", doc.get("FLAG"));
		} finally {
			sql("DROP TABLE " + tag);
			docs.drop();
		}
	}
}
