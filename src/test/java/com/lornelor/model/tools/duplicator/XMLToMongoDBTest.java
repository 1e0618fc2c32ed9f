/*
 * Writes XML files into a fresh folder under target/xml, runs XMLToMongoDB to turn each element
 * named by nodeName into a document of a collection, and checks the stored fields, the value types
 * and what happens to the source files. Subfolders are read, elements with other names are
 * ignored, and files not ending in .xml stay where they are. Collections are dropped in finally,
 * while the folders under target remain.
 */
package com.lornelor.model.tools.duplicator;

import static com.lornelor.model.tools.duplicator.DbToMongoDBTest.collection;
import static com.lornelor.model.tools.duplicator.DbToMongoDBTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lornelor.model.mongodb.TestMongo;
import com.mongodb.client.MongoCollection;

/** XMLToMongoDB from its command line: the XML files of a folder into a collection of defaultProvider. */
public class XMLToMongoDBTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	private static void write(File file, String xml) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void folderIntoCollection() throws Exception {
		String tag = "t" + System.nanoTime();
		// The path is made absolute so that the path given to the tool matches the expected file
		// paths. done is a sibling folder named dir-done.
		File dir = new File("target/xml/" + tag).getAbsoluteFile(), done = new File(dir + "-done");
		// a.xml holds two user elements and one other element; together with the one user in
		// sub/b.xml, and c.txt skipped, three documents are expected.
		write(new File(dir, "a.xml"), "<users><user><id>1</id><name>A</name><age>30</age></user><other><id>9</id></other>"
				+ "<user><id>2</id><name>B</name></user></users>");
		write(new File(dir, "sub/b.xml"), "<users><user><id>3</id><name>C</name></user></users>");
		write(new File(dir, "c.txt"), "<users><user><id>4</id></user></users>");
		MongoCollection<Document> docs = collection(tag);
		String task = "<from>" + dir + "</from><to>defaultProvider</to><toCollection>" + tag + "</toCollection><nodeName>user</nodeName>";
		try {
			// With prefix x- the element with id 1 gets _id "x-1" and keeps its raw id as the
			// string "1" in _orig_id. filenameField records the path after the move, and age is
			// converted to an int.
			String out = run(XMLToMongoDB.class, task + "<idField addprefix=\"x-\">id</idField><filenameField>file</filenameField>"
					+ "<sourceMovePath>" + done + "</sourceMovePath><field name=\"age\"><newName>age</newName><newType>int</newType></field>");
			assertTrue(out, out.startsWith("exit=0"));
			assertEquals(3, docs.count());
			Document doc = docs.find(new Document("_id", "x-1")).first();
			assertEquals("A", doc.get("name"));
			assertEquals(30, doc.get("age"));
			assertEquals("1", doc.get("_orig_id"));
			assertEquals(new File(done, "a.xml").getPath(), doc.get("file"));
			// b.xml came from sub but lands directly in done, not in done/sub.
			assertEquals(new File(done, "b.xml").getPath(), docs.find(new Document("_id", "x-3")).first().get("file"));
			assertFalse(new File(dir, "a.xml").exists());
			// c.txt isn't read, so it isn't moved either.
			assertTrue(new File(dir, "c.txt").exists());

			// without idField each element gets a new id; deleteSource removes the file
			write(new File(dir, "d.xml"), "<users><user><name>D</name></user></users>");
			// The earlier files have already moved out, so only d.xml is read here. Without an
			// idField the document only needs to be found by its name.
			assertTrue(run(XMLToMongoDB.class, task + "<deleteSource>true</deleteSource>").startsWith("exit=0"));
			assertEquals(1, docs.count(new Document("name", "D")));
			assertFalse(new File(dir, "d.xml").exists());
		} finally {
			docs.drop();
		}
	}

	@Test
	public void withoutToCollection() throws Exception {
		String out = run(XMLToMongoDB.class, "<from>target</from><to>defaultProvider</to>");
		// A missing toCollection only warns and still exits with 0.
		assertTrue(out, out.startsWith("exit=0") && out.contains("toCollection设置不正确"));
	}

	@Test
	public void longField() throws Exception {
		String tag = "t" + System.nanoTime();
		File dir = new File("target/xml/" + tag).getAbsoluteFile();
		// 3000000000 exceeds Integer.MAX_VALUE (2147483647), so only a long conversion can hold
		// it.
		write(new File(dir, "a.xml"), "<users><user><size>3000000000</size></user></users>");
		MongoCollection<Document> docs = collection(tag);
		try {
			String out = run(XMLToMongoDB.class, "<from>" + dir + "</from><to>defaultProvider</to><toCollection>" + tag
					+ "</toCollection><nodeName>user</nodeName><field name=\"size\"><newName>size</newName><newType>long</newType></field>");
			assertTrue(out, out.startsWith("exit=0"));
			// The expected value is a Long literal, so the stored value must be a Long and not an
			// Integer or a String.
			assertEquals(3000000000L, docs.find().first().get("size"));
		} finally {
			docs.drop();
		}
	}
}
