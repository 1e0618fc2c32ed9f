/*
 * Runs DFSConverter as a command-line tool on an XML task file and checks what lands in GridFS.
 * run wraps the given convert elements in a root element, writes them to a new file under
 * target/tasks, and returns the tool's output, which begins with "exit=" and the exit code. The
 * main test lays out a folder of files, adds SQL rows that name some of them, and converts both
 * table forms and the folder. It then checks stored ids, lengths, names and folders, and deletes
 * the rows in finally.
 */
package com.lornelor.model.mongodb;

import static com.lornelor.model.tools.duplicator.DbToMongoDBTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.Test;

/** DFSConverter from its command line: files named by rows of sqlProvider, and a folder, into GridFS of defaultProvider. */
public class DFSConverterTest {
	private static String run(String convertXml) throws Exception {
		// nanoTime in the file name gives each run its own task file.
		File file = new File("target/tasks/dfs" + System.nanoTime() + ".xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<root>" + convertXml + "</root>").getBytes(StandardCharsets.UTF_8));
		return TestMongo.runTool(DFSConverter.class, file.getPath());
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void rowsAndFolderIntoGridFS() throws Exception {
		String tag = "f" + System.nanoTime();
		long id = System.nanoTime();
		File dir = new File("target/dfs/" + tag);
		// a.txt holds the tag itself, so its stored length must equal tag.length().
		write(new File(dir, "a.txt"), tag);
		write(new File(dir, "sub/b.txt"), "b" + tag);
		write(new File(dir, "c.dat"), "c");
		// Two rows share CSM = tag, but only a.txt exists on disk; the missing.txt row yields no
		// file.
		sql("INSERT INTO CPCSK (CPH, CSM, CSZ) VALUES (?, ?, 'a.txt'), (?, ?, 'missing.txt')", id, tag, id + 1, tag);
		sql("INSERT INTO CPK (CPH, CPM1, CPM2) VALUES (?, 'sub/b.txt', '')", id);
		String fs = "<fsProvider>defaultProvider</fsProvider><db>main</db>";
		try {
			// Table 1 is read as name/value rows: rows whose CSM equals the tag name a file in
			// CSZ, and each stored file gets a new row with CSM = "i" + tag holding its id in CSZ.
			// Table 2 takes the path from CPM1 and writes the id to CPM2. The folder entry copies
			// only *.txt files under "/" + tag.
			String out = run("<convert providerName=\"sqlProvider\"><table id=\"1\">" + fs
					+ "<name prop=\"true\" propName=\"CSM\" propValue=\"CSZ\">CPCSK</name><idField>CPH</idField><field>" + tag
					+ "</field><newField>i" + tag + "</newField><filePath>" + dir + "</filePath></table>"
					+ "<table id=\"2\">" + fs + "<name>CPK</name><idField>CPH</idField><field>CPM1</field><newField>CPM2</newField><filePath>" + dir
					+ "</filePath></table></convert><convert providerName=\"localFile\"><dir id=\"1\">" + fs + "<filePath>" + dir
					+ "</filePath><dbFolderName>/" + tag + "</dbFolderName><include>*.txt</include></dir></convert>");
			assertTrue(out, out.startsWith("exit=0"));
			DFile store = new DFile("defaultProvider", MongoDBManager.DEFAULT_DB_CLASS);
			// Exactly one id row, from a.txt; missing.txt added none.
			List<String> ids = sql("SELECT CSZ FROM CPCSK WHERE CSM = ?", "i" + tag);
			assertEquals(1, ids.size());
			assertEquals(tag.length(), store.find(new ObjectId(ids.get(0))).getLength());
			// The stored name is the last path segment of sub/b.txt.
			assertEquals("b.txt", store.find(new ObjectId(sql("SELECT CPM2 FROM CPK WHERE CPH = ?", id).get(0))).getFilename());
			assertEquals("a.txt", store.findByFolder("/" + tag + "/", (String) null, 1, 10).get(0).getFilename());
			// c.dat is left out by the include pattern and b.txt sits in the sub folder, so the
			// top folder holds one file.
			assertEquals(1, store.findByFolder("/" + tag + "/", (String) null, 1, 10).size());
			assertEquals("b.txt", store.findByFolder("/" + tag + "/sub/", (String) null, 1, 10).get(0).getFilename());
		} finally {
			// Removes both the source rows and the id rows the tool added.
			sql("DELETE FROM CPCSK WHERE CSM IN (?, ?)", tag, "i" + tag);
			sql("DELETE FROM CPK WHERE CPH = ?", id);
		}
	}

	@Test
	public void tableWithoutFsProvider() throws Exception {
		String out = run("<convert providerName=\"sqlProvider\"><table id=\"1\"><db>main</db><name>CPK</name></table></convert>");
		// Without fsProvider, the tool stops with exit code 2 and this message.
		assertTrue(out, out.startsWith("exit=2") && out.contains("没有配置MongoDB连接名称"));
	}
}
