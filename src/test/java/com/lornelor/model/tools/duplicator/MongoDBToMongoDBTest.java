/*
 * Runs MongoDBToMongoDB on collections of defaultProvider and checks the results directly through
 * the MongoDB driver. Here run returns the tool's output text, whose "exit=0" prefix marks a
 * normal end. The first test copies into a second collection while renaming, retyping, mapping and
 * adding fields, then rewrites the source collection in place. Both collections are dropped in
 * finally, even when an assertion fails.
 */
package com.lornelor.model.tools.duplicator;

import static com.lornelor.model.tools.duplicator.DbToMongoDBTest.collection;
import static com.lornelor.model.tools.duplicator.DbToMongoDBTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lornelor.model.mongodb.TestMongo;
import com.mongodb.client.MongoCollection;

/** MongoDBToMongoDB from its command line: one collection of defaultProvider into another, and in place. */
public class MongoDBToMongoDBTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	@Test
	public void copyAndRewrite() throws Exception {
		String tag = "t" + System.nanoTime();
		MongoCollection<Document> from = collection(tag), to = collection(tag + "c");
		from.insertMany(Arrays.asList(new Document("name", "a").append("n", 1), new Document("name", "b").append("n", 2)));
		try {
			// n becomes the string field m, with value 1 mapped to "one", and keep="false" drops
			// n. The new field src fills %name%-%m% from the document, so the first document gives
			// "a-one": the template sees m after it has been renamed and mapped.
			String out = run(MongoDBToMongoDB.class, "<from>defaultProvider</from><to>defaultProvider</to><fromCollection>" + tag
					+ "</fromCollection><toCollection>" + tag + "c</toCollection>"
					+ "<field name=\"n\" keep=\"false\"><newName>m</newName><newType>str</newType><value><val>1</val><newVal>one</newVal></value></field>"
					+ "<field new=\"true\"><newName>src</newName><newType>str</newType><defaultValue>%name%-%m%</defaultValue></field>");
			assertTrue(out, out.startsWith("exit=0"));
			assertEquals(2, to.count());
			// The copy is looked up by the source document's _id, so the test requires copies to
			// keep their _id.
			Document doc = to.find(new Document("_id", from.find(new Document("n", 1)).first().get("_id"))).first();
			assertEquals("one", doc.get("m"));
			assertEquals("a-one", doc.get("src"));
			assertFalse(doc.containsKey("n"));
			// A copy must leave the source document untouched.
			assertEquals(1, from.count(new Document("n", 1)));

			// without to and toCollection the collection itself is rewritten
			out = run(MongoDBToMongoDB.class, "<from>defaultProvider</from><fromCollection>" + tag + "</fromCollection>"
					+ "<field name=\"name\" keep=\"false\"><newName>title</newName></field>");
			assertTrue(out, out.startsWith("exit=0"));
			// After the in-place rename to title the count is still 2, no document keeps name "b",
			// and the one titled "b" still holds n 2.
			assertEquals(2, from.count());
			assertEquals(0, from.count(new Document("name", "b")));
			assertEquals(2, from.find(new Document("title", "b")).first().get("n"));
		} finally {
			from.drop();
			to.drop();
		}
	}

	@Test
	public void withoutFromCollection() throws Exception {
		String out = run(MongoDBToMongoDB.class, "<from>defaultProvider</from><toCollection>x</toCollection>");
		// A missing fromCollection only warns, so the exit code stays 0.
		assertTrue(out, out.startsWith("exit=0") && out.contains("fromCollection设置不正确"));
	}
}
