/*
 * Runs MongoDBToIndex as a command-line tool on a MongoDB collection the test fills, then counts
 * search-index hits through DbToIndexTest.count to see what arrived. Each test names its
 * collection after a nanoTime tag, and every count query filters on that tag, so earlier runs and
 * other tests don't skew the numbers. The copy test reruns the same task with a del operation and
 * expects every tagged entry to be gone.
 */
package com.lornelor.model.tools.duplicator;

import static com.lornelor.model.tools.duplicator.DbToIndexTest.count;
import static com.lornelor.model.tools.duplicator.DbToIndexTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lornelor.model.mongodb.TestMongo;
import com.mongodb.client.MongoCollection;

/**
 * MongoDBToIndex from its command line: a collection of the MongoDB provider defaultProvider (TestMongo) into the
 * Solr of the search provider searchProvider.
 */
public class MongoDBToIndexTest {
	@BeforeClass
	public static void start() {
		// Must run before any collection is opened or any tool uses defaultProvider.
		TestMongo.start();
	}

	@Test
	public void copyAndDelete() throws Exception {
		String tag = "t" + System.nanoTime();
		MongoCollection<Document> collection = DbToMongoDBTest.collection(tag);
		collection.insertMany(Arrays.asList(new Document("name", tag).append("n", 1).append("day", new Date(1500000000000L)),
				new Document("name", tag).append("n", 2).append("tags", Arrays.asList("a", "b"))));
		// The addprefix attribute makes each index id "m-" followed by the MongoDB _id, which the
		// id query below relies on.
		String task = "<from>defaultProvider</from><to>searchProvider</to><fromCollection>" + tag + "</fromCollection>"
				+ "<idField addprefix=\"m-\">_id</idField>";

		assertEquals(0, run(MongoDBToIndex.class, task));
		assertEquals(2, count("name_s:" + tag));
		// Each field is queried under a suffix that matches its inserted Java value: the String
		// name as name_s, the Integer n as n_i, the Date as day_dt and the list as tags_ss.
		assertEquals(1, count("name_s:" + tag + " AND n_i:1 AND day_dt:\"2017-07-14T02:40:00Z\""));
		assertEquals(1, count("name_s:" + tag + " AND tags_ss:b"));
		assertEquals(1, count("id:\"m-" + collection.find(new Document("n", 2)).first().get("_id") + "\""));

		assertEquals(0, run(MongoDBToIndex.class, task + "<operate>del</operate>"));
		assertEquals(0, count("name_s:" + tag));
	}

	@Test
	public void blankCollectionIsATaskNotDone() throws Exception {
		String tag = "t" + System.nanoTime();
		DbToMongoDBTest.collection(tag).insertOne(new Document("name", tag));
		// the task is skipped with a warning; the program still ends normally
		assertEquals(0, run(MongoDBToIndex.class, "<from>defaultProvider</from><to>searchProvider</to><fromCollection> </fromCollection>"));
		assertTrue(DbToIndexTest.s_output, DbToIndexTest.s_output.contains("fromCollection设置不正确"));
		// Exit code 0 alone can't show that the task was skipped, so the warning text and this
		// zero count are what prove it.
		assertEquals(0, count("name_s:" + tag));
	}
}
