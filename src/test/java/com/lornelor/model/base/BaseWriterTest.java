/*
 * Exercises typed wrapper classes over the default MongoDB provider, plus background saving by
 * BaseWriter. The T* classes are minimal subclasses supplying only the factory and empty-array
 * methods the abstract bases ask for. The writer test runs this class's main in a separate process
 * through TestMongo.runTool, then checks from the test process which name the stored record ends
 * with.
 */
package com.lornelor.model.base;

import static com.lornelor.model.login.db.MongoDBLoginTest.await;
import static org.junit.Assert.*;

import com.lornelor.model.ModelException;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.data.Data;
import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.user.User;

import org.junit.Test;

/** 基于提供者的类型化对象（model/base）和BaseWriter的后台保存，在MongoDB提供者defaultProvider上 */
public class BaseWriterTest {
	static class TUser extends UserAbstract<TUser> {
		TUser(User data) { super(data); }
		/**
		 * The no-argument forms pass null data and -1, giving an unloaded instance used only to
		 * call create, get and find.
		 */
		TUser() { super(null, -1); }
		protected TUser get(User data) { return new TUser(data); }
		protected TUser[] getEmptyArray() { return new TUser[0]; }
	}

	static class TData extends DataAbstract<TData> {
		TData(Data data) { super(data); }
		TData() { super(null, -1); }
		protected TData get(Data data) { return new TData(data); }
		protected TData[] getEmptyArray() { return new TData[0]; }
	}

	static class TRelation extends RelationAbstract<TRelation> {
		TRelation(Relation data) { super(data); }
		TRelation() { super(null, -1); }
		protected TRelation get(Relation data) { return new TRelation(data); }
		protected TRelation[] getEmptyArray() { return new TRelation[0]; }
	}

	static class TCatalog extends CatalogAbstract<TCatalog, TData, TLink> {
		TCatalog(Catalog data) { super(data); }
		TCatalog() { super(null, -1); }
		protected TCatalog get(Catalog data) { return new TCatalog(data); }
		protected TCatalog[] getEmptyArray() { return new TCatalog[0]; }
		protected TLink getDataRelation(CatalogDataRelation link) { return new TLink(this, link); }
		protected TLink[] getDataRelationEmptyArray() { return new TLink[0]; }
	}

	static class TLink extends CatalogDataRelationAbstract<TLink, TCatalog, TData> {
		TLink(TCatalog catalog, CatalogDataRelation data) { super(catalog, data); }
		protected TLink get(CatalogDataRelation data) { return new TLink((TCatalog) m_catalogMgr, data); }
		protected TLink[] getEmptyArray() { return new TLink[0]; }
		protected TData get(Data data) { return new TData(data); }
	}

	@Test
	public void wrappersOverAProvider() {
		TestMongo.start();
		// nanoTime keeps the login name distinct from earlier runs against the same database.
		String name = "w" + System.nanoTime();
		TUser user = new TUser().create(null, name, "pw", "包装" + name);
		assertEquals(user.getId(), new TUser().get(new UserAbstract.LoginName(name)).getId());

		TCatalog root = new TCatalog().createRoot("根" + name, user.getId(), null, 0, -1);
		TCatalog down = root.createDown("子", user.getId(), null, 0, -1);
		assertEquals(down.getId(), root.findDown()[0].getId());
		assertEquals(root.getId(), down.getUp().getId());

		TData data = new TData().create();
		data.setName("数据" + name);
		data.setOwnerId(user.getOwnerUserId());
		assertTrue(data.save());
		TLink link = down.addData(data);
		assertEquals(data.getId(), link.getAssignData().getId());
		assertEquals(data.getId(), down.findAssignData()[0].getAssignData().getId());

		TRelation relation = new TRelation().create();
		relation.setName("关系");
		relation.setOwnerId(user.getId().toString());
		assertTrue(relation.save());
		assertEquals(relation.getId(), new TRelation().find(user.getId().toString())[0].getId());

		// Deletion runs in reverse order of creation, and the final get confirms the data record
		// is gone.
		assertTrue(relation.delete());
		assertTrue(link.delete());
		assertTrue(data.delete());
		assertTrue(down.delete());
		assertTrue(root.delete());
		assertTrue(user.delete());
		assertNull(new TData().get(data.getId().toString()));
	}

	@Test
	public void writerSavesInTheBackgroundAndAtShutdown() throws Exception {
		TestMongo.start();
		TData data = new TData().create();
		data.setName("原名");
		assertTrue(data.save());
		String id = data.getId().toString();
		// 另一个JVM：第一次保存在后台立即进行，下一次在log.interval秒后或停机时
		String output = TestMongo.runTool(BaseWriterTest.class, id);
		// The exit status is expected at the start of the output; a failed assert in main ends
		// that process with an uncaught error instead of exit(0).
		assertTrue(output, output.startsWith("exit=0"));
		// The second name is only written when the child process shuts down, so finding it here
		// shows the shutdown save happened.
		assertEquals("停机", new TData().get(id).getName());
		assertTrue(data.delete());

		// 没有数据的对象不能加入
		try {
			// A wrapper with no loaded data is refused with ERR_NOTLOAD.
			BaseWriter.add(new TData());
			fail();
		} catch (ModelException e) {
			assertEquals(ModelException.ErrorCode.ERR_NOTLOAD, e.getErrorCode());
		}
	}

	public static void main(String[] args) throws Exception {
		// Runs in the child process the writer test starts, with the record id in args[0].
		TData data = new TData().get(args[0]);
		data.setName("后台");
		// await keeps checking the stored name until the background save of this first add
		// appears.
		BaseWriter.add(data);
		await(() -> "后台".equals(new TData().get(args[0]).getName()));
		// 另一个对象：写入线程保存第一个对象后才清除它的修改标记，可能晚于这里的修改
		data = new TData().get(args[0]);
		data.setName("停机");
		BaseWriter.add(data);
		// One second is well short of log.interval, so the stored name must still be the first
		// one.
		Thread.sleep(1000);
		assertEquals("后台", new TData().get(args[0]).getName());
		// exit starts shutdown, which writes the pending change the parent test then reads back.
		System.exit(0);
	}
}
