/*
 * Tests per-provider property aliases set under propMap. A value written under one alias is stored
 * under the canonical name in MongoDB and can be read under every alias. One alias mapped to two
 * names makes the provider's configuration invalid. Each test registers its own MongoDB provider
 * name in Globals before asking ModelFactory for it.
 */
package com.lornelor.model;

import static org.junit.Assert.*;

import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.util.Globals;

import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** 属性别名：提供者的propMap设置（PropertyMapping） */
public class PropertyMappingTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	// 设置中加一个MongoDB提供者
	private static void addProvider(String name) {
		Globals.setProperty("database." + name + ".dbProviderClass", "mongodb");
		// The value TestMongo.start returns becomes this provider's serverURL.
		Globals.setProperty("database." + name + ".mongodb.serverURL", TestMongo.start());
		Globals.setProperty("database." + name + ".mongodb.encrypt", "false");
	}

	@Test
	public void readAndWriteUnderAlias() {
		addProvider("aliasProvider");
		// The segment prop@name=price creates <prop name="price"> with the text "cost, fee",
		// making cost and fee aliases of price.
		Globals.setProperty("database.aliasProvider.propMap.data.prop@name=price", "cost, fee");
		DataMgr mgr = ModelFactory.getDataMgr("aliasProvider");
		Data data = mgr.create("商品", null, null, null);
		assertTrue(data.setPropInt("cost", 12));
		assertTrue(data.save());

		Data loaded = mgr.get(data.getObjectId());
		assertEquals(12, loaded.getPropInt("fee", 0));
		assertEquals(12, loaded.getPropInt("price", 0));
		// Reading the raw stored document checks the storage name directly, bypassing the alias
		// mapping.
		Document doc = ((MongoDBObjectMgr<?>) mgr).getCollection().find(new Document("_id", data.getObjectId())).first();
		assertEquals(12, doc.get("price"));
		assertFalse(doc.containsKey("cost"));

		// 创建时属性表中用别名
		Map<String, Object> mapProp = new HashMap<String, Object>();
		mapProp.put("fee", 15);
		Data created = mgr.create("商品", null, null, mapProp);
		assertEquals(15, mgr.get(created.getObjectId()).getPropInt("price", 0));
	}

	@Test
	public void duplicateAlias() {
		addProvider("badAliasProvider");
		Globals.setProperty("database.badAliasProvider.propMap.data.prop@name=a", "x");
		// The two selectors differ, so two elements exist and the alias x points to two names.
		Globals.setProperty("database.badAliasProvider.propMap.data.prop@name=b", "x");
		try {
			ModelFactory.getDataMgr("badAliasProvider");
			fail();
		} catch (ModelException e) {
			assertEquals(ModelException.ErrorCode.ERR_CONFIG, e.getErrorCode());
		}
	}
}
