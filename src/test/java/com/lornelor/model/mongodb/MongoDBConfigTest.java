/*
 * Tests settings documents kept in the CONFIG collection. MongoDBObjectMgr.getConfig hands out one
 * cached XMLProperties per name, and each save adds a document. MongoDBConfig loads the newest
 * document for a name, and stored text that does not parse leaves it unloaded.
 */
package com.lornelor.model.mongodb;

import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.util.XMLProperties;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** 设置文档：MongoDBObjectMgr.getConfig、MongoDBConfig（集合CONFIG） */
public class MongoDBConfigTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	@Test
	public void saveAndLoad() throws Exception {
		MongoDBObjectMgr<?> mgr = (MongoDBObjectMgr<?>) ModelFactory.getDataMgr(null);
		String name = "cfg" + System.nanoTime();
		XMLProperties config = mgr.getConfig(name);
		// Asking for the same name again returns the same object.
		assertSame(config, mgr.getConfig(name));
		config.setProperty("mail.host", "old");
		assertTrue(config.save());
		// Keeps the two saves apart in time, so the newest is not a tie.
		Thread.sleep(5);
		config.setProperty("mail.host", "smtp.local");
		assertTrue(config.save());

		// 读最新保存的一份
		XMLProperties loaded = new MongoDBConfig(name, mgr.getDB().getCollection(MongoDBObjectMgr.COLLECTION_NAME_CONFIG));
		assertTrue(loaded.isLoad());
		assertEquals("smtp.local", loaded.getProperty("mail.host"));
		// Both saves remain as separate documents with _name equal to the name.
		assertEquals(2, mgr.getDB().getCollection(MongoDBObjectMgr.COLLECTION_NAME_CONFIG).countDocuments(new Document("_name", name)));
	}

	@Test
	public void badStoredText() {
		MongoDBObjectMgr<?> mgr = (MongoDBObjectMgr<?>) ModelFactory.getDataMgr(null);
		String name = "cfg" + System.nanoTime();
		// Stores an unclosed <properties> element in data, with _gen_time set the way a saved
		// document has it.
		mgr.getDB().getCollection(MongoDBObjectMgr.COLLECTION_NAME_CONFIG).insertOne(
				new Document("_name", name).append("data", "<properties>").append("_gen_time", new java.util.Date()));
		XMLProperties loaded = new MongoDBConfig(name, mgr.getDB().getCollection(MongoDBObjectMgr.COLLECTION_NAME_CONFIG));
		// Parsing fails, so isLoad is false and no property is available.
		assertFalse(loaded.isLoad());
		assertNull(loaded.getProperty("mail.host"));
	}
}
