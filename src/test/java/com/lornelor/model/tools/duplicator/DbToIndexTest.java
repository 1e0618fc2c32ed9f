/*
 * Runs DbToIndex in a child JVM to copy CZRZK rows from sqlProvider into the searchProvider index,
 * then checks the index through queries. run wraps the task in a file through DbToMongoDBTest.task
 * and parses the exit code, and count returns a query's total hit count. Rows are tagged with a
 * unique CZXX value. A finally block removes the rows and their index documents.
 */
package com.lornelor.model.tools.duplicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.search.Criteria;
import com.lornelor.search.Indexer;
import com.lornelor.search.InputDocument;
import com.lornelor.search.SearchFactory;
import com.lornelor.search.TextCriterion;

/**
 * DbToIndex from its command line: rows of the log table CZRZK (JDBC provider sqlProvider) into the Solr of the
 * search provider searchProvider.
 */
public class DbToIndexTest {
	/** output of the last run */
	static String s_output;

	/**
	 * Runs a duplicator's main class in a JVM of its own (it ends with System.exit) on the test settings.
	 * 
	 * @return its exit code; its output is in s_output
	 */
	static int run(Class<?> mainClass, String taskXml, String... args) throws Exception {
		String[] arrayArgs = new String[args.length + 1];
		arrayArgs[0] = DbToMongoDBTest.task(taskXml).getPath();
		System.arraycopy(args, 0, arrayArgs, 1, args.length);
		s_output = TestMongo.runTool(mainClass, arrayArgs);
		// The exit code sits between exit= and the first newline, so exit=255 gives 255.
		return Integer.parseInt(s_output.substring("exit=".length(), s_output.indexOf('\n')));
	}

	static long count(String queryString) {
		// Only the total hit count is read from the result.
		return SearchFactory.getSearchProvider("searchProvider").getQuery().query(queryString, 0, 0).getTotal();
	}

	@Test
	public void copyDeleteAndClean() throws Exception {
		String tag = "t" + System.nanoTime();
		for (int n = 1; n <= 3; n++)
			DbToMongoDBTest.sql("INSERT INTO CZRZK (CZH, CZSJ, YHH, CZXX) VALUES (?, ?, ?, ?)", n, 1500000000000L + n, n, tag);
		String task = "<from>sqlProvider</from><to>searchProvider</to><table>CZRZK</table>"
				+ "<idField addprefix=\"log-\">RZH</idField><filter col=\"CZXX\">" + tag + "</filter>";
		Indexer indexer = SearchFactory.getSearchProvider("searchProvider").getIndexer();
		try {
			// The extra argument, a path under target/tasks, is passed to the tool after the task
			// file.
			assertEquals(0, run(DbToIndex.class, task, "target/tasks/db-to-index.lock"));
			assertEquals(3, count("CZXX_s:" + tag));
			// Index field names carry type suffixes matching the columns, and ids get the log-
			// prefix from addprefix.
			assertEquals(1, count("CZXX_s:" + tag + " AND CZH_i:2 AND YHH_l:2 AND CZSJ_l:1500000000002 AND id:log-*"));

			assertEquals(0, run(DbToIndex.class, task + "<operate>del</operate>"));
			assertEquals(0, count("CZXX_s:" + tag));

			// clean empties the index before the copy
			InputDocument other = new InputDocument();
			other.setId(tag);
			indexer.addDocument(other);
			// After clean, only the three copied rows remain, so the extra document is gone and
			// *:* counts 3.
			assertEquals(0, run(DbToIndex.class, task + "<clean>true</clean>"));
			assertEquals(3, count("*:*"));
		} finally {
			DbToMongoDBTest.sql("DELETE FROM CZRZK WHERE CZXX = ?", tag);
			indexer.deleteDocument(new Criteria().addCriterion(new TextCriterion("CZXX_s", tag)));
			indexer.commit();
		}
	}

	@Test
	public void rowWithoutIdEndsTheRun() throws Exception {
		String tag = "t" + System.nanoTime();
		DbToMongoDBTest.sql("INSERT INTO CZRZK (CZXX) VALUES (?)", tag);
		// The expected 255 is the tool's -1 as the parent sees it, since the exit status keeps
		// only its low eight bits.
		try {
			// YHH is NULL: ToIndex refuses a document without id and the program exits with -1
			assertEquals(255, run(DbToIndex.class, "<from>sqlProvider</from><to>searchProvider</to><table>CZRZK</table>"
					+ "<idField>YHH</idField><filter col=\"CZXX\">" + tag + "</filter>"));
			assertTrue(s_output, s_output.contains("数据中不包含<idField>中设置的ID字段"));
			// The failing run leaves nothing of this tag in the index.
			assertEquals(0, count("CZXX_s:" + tag));
		} finally {
			DbToMongoDBTest.sql("DELETE FROM CZRZK WHERE CZXX = ?", tag);
		}
	}
}
