/*
 * Tests DFile, a GridFS-backed file store with folders, on defaultProvider. It covers creating
 * folders and files, finding them by name, id and folder, renaming, moving, and reading back by
 * writeTo and by stream. It also covers importing a local tree and the delete marking of content
 * shared with an imported copy. Further tests check a file held in a Data property and how a
 * nested folder path is resolved.
 */
package com.lornelor.model.mongodb;

import static org.junit.Assert.*;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** GridFS文件库：DFile */
public class DFileTest {
	@BeforeClass
	public static void start() {
		TestMongo.start();
	}

	/**
	 * Collects filenames in list order, so the result can be compared directly with a
	 * single-element list.
	 */
	private static List<String> names(List<DFile> files) {
		List<String> lst = new ArrayList<String>();
		for (DFile file : files) {
			lst.add(file.getFilename());
		}
		return lst;
	}

	@Test
	public void filesAndFolders() throws Exception {
		DFile fs = new DFile("defaultProvider", MongoDBManager.DEFAULT_DB_CLASS);
		String tag = "t" + System.nanoTime();
		File dir = Files.createTempDirectory(tag).toFile();
		// 600 * 1024 = 614400 random bytes, larger than the GridFS default 255 KiB chunk, so the
		// round trips cover a multi-chunk file.
		byte[] bytes = new byte[600 * 1024];
		new Random().nextBytes(bytes);
		File local = new File(dir, "a.bin");
		Files.write(local.toPath(), bytes);

		DFile folder = fs.createFolder("/docs/" + tag);
		assertTrue(folder.isDirectory());
		// Folder names come back with a trailing slash, which every findByFolder call below
		// includes.
		assertEquals("/docs/" + tag + "/", folder.getFolderName());
		DFile file = fs.createFile(local, tag + ".bin", "/docs/" + tag);
		assertNotNull(fs.getErrorMessage(), file);
		assertEquals(bytes.length, file.getLength());
		assertEquals(file.getId(), fs.findOne(tag + ".bin").getId());
		assertEquals(tag + ".bin", fs.findOne(file.getId()).getFilename());
		assertEquals(tag + ".bin", fs.find(file.getId()).getFilename());
		assertEquals(1, fs.find(tag + ".bin").size());
		assertEquals(java.util.Collections.singletonList(tag + ".bin"), names(fs.findByFolder("/docs/" + tag + "/", (String) null, 1, 10)));

		// Renaming changes the lookup name, so the old name finds nothing afterwards.
		assertTrue(file.rename(tag + ".dat"));
		assertNull(fs.findOne(tag + ".bin"));
		DFile other = fs.createFolder("/other/" + tag);
		assertTrue(fs.findOne(tag + ".dat").move(other));
		assertEquals(0, fs.findByFolder("/docs/" + tag + "/", (String) null, 1, 10).size());
		DFile moved = fs.findByFolder("/other/" + tag + "/", (String) null, 1, 10).get(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writeTo returns the number of bytes written, here all 614400.
		assertEquals(bytes.length, moved.writeTo(out));
		assertArrayEquals(bytes, out.toByteArray());
		try (InputStream in = moved.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] data = new byte[8192];
			// Reads until read returns -1 at the end of the stream, appending each block in order.
			for (int n; (n = in.read(data)) > 0;) {
				buf.write(data, 0, n);
			}
			assertArrayEquals(bytes, buf.toByteArray());
		}

		// 导入本地目录（含子目录）
		File sub = new File(dir, "sub");
		sub.mkdir();
		Files.write(new File(sub, "b.txt").toPath(), tag.getBytes("UTF-8"));
		// Imports a.bin and sub/b.txt, hence 2; the subdirectory becomes a sub folder of the
		// target.
		assertEquals(2, fs.importDIR(dir.getPath(), "/imp/" + tag, null, null, false));
		assertEquals(java.util.Collections.singletonList("a.bin"), names(fs.findByFolder("/imp/" + tag + "/", (String) null, 1, 10)));
		assertEquals(java.util.Collections.singletonList("b.txt"), names(fs.findByFolder("/imp/" + tag + "/sub/", (String) null, 1, 10)));

		// 导入的同内容文件引用它，删除时只做删除标记；最后的引用删除后才真正删除
		assertTrue(moved.remove());
		// The removed file is still found by name and only flagged, because the imported a.bin has
		// the same content.
		assertTrue(fs.findOne(tag + ".dat").isDeleted());
		DFile imported = fs.findByFolder("/imp/" + tag + "/", (String) null, 1, 10).get(0);
		assertArrayEquals(bytes, readAll(imported));
		assertTrue(imported.remove());
		// Removing the last holder of that content makes the flagged file disappear as well.
		assertNull(fs.findOne(tag + ".dat"));
		assertEquals(0, fs.findByFolder("/imp/" + tag + "/", (String) null, 1, 10).size());

		// 文件夹名称不能为空
		assertNull(fs.createFolder(" "));
		// A name made only of a space counts as empty.
		assertEquals("文件夹名称不能为空。", fs.getErrorMessage());
	}

	private static byte[] readAll(DFile file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		file.writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void dataPropertyHoldsFile() throws Exception {
		DFile fs = new DFile("defaultProvider", MongoDBManager.DEFAULT_DB_CLASS);
		String tag = "p" + System.nanoTime();
		// Created straight from bytes, with no folder argument.
		DFile file = fs.createFile(tag.getBytes("UTF-8"), tag + ".txt");
		DataMgr mgr = ModelFactory.getDataMgr(null);
		Data data = mgr.create("带附件", null, null, null);
		assertTrue(data.setPropFile("doc", file));
		assertTrue(data.save());
		// Reloading the Data by its id and reading the property gives the same GridFS file and
		// content.
		DFile loaded = mgr.get(data.getObjectId()).getPropFile("doc");
		assertEquals(file.getId(), loaded.getId());
		assertEquals(tag, new String(readAll(loaded), "UTF-8"));
	}

	@Test
	public void createFolderUnderTheFoundSegment() {
		DFile fs = new DFile("defaultProvider", MongoDBManager.DEFAULT_DB_CLASS);
		String base = "/f" + System.nanoTime();
		DFile folder = fs.createFolder(base);
		folder.createFolder("y");
		folder.createFolder("x");
		// Segments are resolved from the folder's own path: "x/y" becomes base/x/y/, not the y
		// made directly under base.
		assertEquals(base + "/x/y/", folder.createFolder("x/y").getFolderName());
	}
}
