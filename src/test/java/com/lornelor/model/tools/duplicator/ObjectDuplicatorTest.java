/*
 * Creates a user, a catalog, a data item and an order relation in sqlProvider, runs
 * ObjectDuplicator on a task file that copies each of them to defaultProvider, and reads the
 * copies back by the source object ids. Tasks are duplicate elements wrapped in a root element and
 * written to a new file, whose path is the tool's only argument. In finally the source objects are
 * deleted in reverse order of creation: relation, data, catalog, user.
 */
package com.lornelor.model.tools.duplicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.db.DbCatalogMgr;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.db.DbDataMgr;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.relation.db.DbRelationMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.db.DbUserMgr;

/** ObjectDuplicator from its command line: catalogs, data, users and relations of sqlProvider into defaultProvider. */
public class ObjectDuplicatorTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	/** @param idFrom null: all objects of the type */
	private static String task(String type, Object idFrom) {
		// For example, task("data", 5) yields <duplicate
		// id="data"><from>sqlProvider</from><to>defaultProvider</to><type>data</type><idFrom>5</idFrom></duplicate>.
		// A null idFrom leaves out the idFrom element entirely.
		return "<duplicate id=\"" + type + "\"><from>sqlProvider</from><to>defaultProvider</to><type>" + type + "</type>"
				+ (idFrom != null ? "<idFrom>" + idFrom + "</idFrom>" : "") + "</duplicate>";
	}

	private static String run(String tasks) throws Exception {
		// A nanoTime file name gives each run its own task file. mkdirs creates target/tasks on
		// the first run.
		File file = new File("target/tasks/objects" + System.nanoTime() + ".xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<root>" + tasks + "</root>").getBytes(StandardCharsets.UTF_8));
		return TestMongo.runTool(ObjectDuplicator.class, file.getPath());
	}

	@Test
	public void jdbcToMongoDB() throws Exception {
		String tag = "k" + System.nanoTime();
		// Property values are String arrays; the single value is read back later through
		// getPropString.
		Map<String, Object> props = Collections.<String, Object>singletonMap("tag", new String[] { tag });
		DbUserMgr users = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		User user = users.createUser(tag, "pw", "Owner " + tag, props);
		long lUser = (Long) user.getObjectId();
		DbCatalogMgr catalogs = (DbCatalogMgr) ModelFactory.getCatalogMgr("sqlProvider");
		Catalog catalog = catalogs.create("Catalog " + tag, lUser, null, props, 0, -1);
		Data data = ((DbDataMgr) ModelFactory.getDataMgr("sqlProvider")).create(lUser, (Long) catalog.getObjectId(), "Data " + tag);
		DbRelationMgr relations = (DbRelationMgr) ModelFactory.getRelationMgr("sqlProvider");
		Relation order = relations.createOrder(lUser, (Long) data.getObjectId(), 2f, 3f);
		try {
			String out = run(task("catalog", catalog.getObjectId()) + task("data", data.getObjectId()) + task("user", lUser)
					+ task("relation", null));
			assertTrue(out, out.startsWith("exit=0"));
			// The copies are looked up by the source ids, so this only passes if the duplicator
			// keeps object ids.
			Catalog copy = ModelFactory.getCatalogMgr(null).get(catalog.getObjectId());
			assertEquals("Catalog " + tag, copy.getName());
			assertEquals(tag, copy.getPropString("tag"));
			assertEquals("Data " + tag, ModelFactory.getDataMgr(null).get(data.getObjectId()).getName());
			User userCopy = ModelFactory.getUserMgr(null).get(lUser);
			assertEquals("Owner " + tag, userCopy.getName());
			assertEquals(tag, userCopy.getPropString("tag"));
			Relation orderCopy = ModelFactory.getRelationMgr(null).get(order.getObjectId());
			// The copied order must point at the copied data by the same id.
			assertEquals(data.getObjectId(), orderCopy.getData()[0].getObjectId());
		} finally {
			relations.deleteOrder((Long) order.getObjectId());
			data.delete();
			catalog.delete();
			users.deleteUser(lUser);
		}
	}

	@Test
	public void unknownType() throws Exception {
		String out = run(task("product", 1));
		// An unknown type is reported in the output while the run still exits with 0.
		assertTrue(out, out.startsWith("exit=0") && out.contains("type不正确：product"));
	}
}
