/*
 * Presents a MongoDB GridFS bucket plus a "<bucket>.folders" collection as an owner-scoped tree of
 * files and folders, with content deduplication and a local disk cache. An instance is either a
 * manager with no current record, or is bound through m_fsFile to one record; records that carry
 * an up_id field are folders. createFile copies its input to a cache file while computing MD5 and
 * length. It then either inserts a reference record (ref_id, ref count) pointing at identical
 * stored content, or uploads through GridFS. Queries park a cursor in m_cursor for hasNext, next,
 * count and closeCursor, and each next wraps a record in a new DFile that shares this connection.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.util.Globals;
import com.lornelor.util.FileOperation;
import com.lornelor.util.MD5;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.WriteResult;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.BSONObject;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <ul>
 * <li>数据合法性由业务应用自行判断
 * <li>每个存储空间的比如 "fs" 的空间，下有.files.folders.chunks
 * <li>.folders，文件夹，字段定义{_id:ObjectId, up_id:{文件夹id}, name:{文件夹名称}, last:{最后修改日期}, [owner:{拥有者ID}]}
 * <li>.files，文件，主要字段 _id:ObjectId, folder_id:{所属文件夹id}, owner:{拥有者ID}, filename: {文件名
 * }, uploadDate: {修改日期}, md5, length, ref_id:{指向的存储文件id}, del:{逻辑删除标记}, ref:{引用文件计数}, chunkSize,
 * contentType, metadata
 * <li>根文件夹的上级文件夹编号为空，文件夹名称是空字符串 “”，文件夹路径以左斜杠'/'结束
 * </ul>
 * 
 */
public class DFile implements Serializable {
	public static final long serialVersionUID = 1L;

	private static Logger log = LoggerFactory.getLogger(DFile.class);
	// 默认bucket名称
	public static final String DEFAULT_BUCKET = "fs";
	// 默认块大小
	public static final int DEFAULT_CHUNKSIZE = 1024 * 255;
	// 默认显示格式
	protected static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy年 MMMM dd a h:m:s",
			Globals.getLocale());

	// GRIDFS常量
	public static final String FILENAME = "filename";
	/**
	 * Field names of the GridFS .files document. This MD5 field coexists with the imported MD5
	 * class because Java reads a bare MD5 in an expression as the field and new MD5() as the
	 * class.
	 */
	public static final String MD5 = "md5";
	public static final String LENGTH = "length";
	public static final String UPLOADDATE = "uploadDate";
	public static final String ALIASES = "aliases";
	public static final String CHUNKSIZE = "chunkSize";
	public static final String CONTENTTYPE = "contentType";
	public static final String METADATA = "metadata";
	// 自定义常量
	private static final String FIELD_NAME_REF_ID = "ref_id";
	/**
	 * ref counts the reference records that point at a stored file. ref_id is set only on
	 * reference records and holds the _id of the stored file whose chunks they share; a record
	 * without it holds content itself.
	 */
	private static final String FIELD_NAME_REF_NUM = "ref";
	private static final String FIELD_NAME_OWNER = "owner";
	/**
	 * Logical-delete flag. isDeleted accepts Boolean true or a positive Long or Integer, and
	 * getFiles and isExistsFile skip records where it is true.
	 */
	private static final String FIELD_NAME_DELETED = "del";
	/**
	 * Relative path of the local cache copy under <cacheDIR>/<bucket>/; reference records reuse
	 * the value stored on the file they point to.
	 */
	private static final String FIELD_NAME_CACHE_FILENAME = "cacheFilename";
	// 文件夹
	private static final String FIELD_NAME_FOLDER_ID = "folder_id";
	/**
	 * Folder name; the root folder stores the empty string.
	 */
	private static final String FIELD_NAME_FOLDER_NAME = "name";
	/**
	 * Parent folder _id. Its mere presence makes isDirectory true, and the root keeps the field
	 * with a null value so it still counts as a folder.
	 */
	private static final String FIELD_NAME_UP_FOLDER_ID = "up_id";
	/**
	 * Folder last-modified time, set with $set when a file or subfolder inside it is created,
	 * renamed or removed.
	 */
	private static final String FIELD_NAME_LAST_MODIFIED = "last";

	// 全局变量
	// 附件缓存目录
	private static String g_defaultCacheDIR;

	// 实例变量
	// 错误息
	private String m_errorMessage;
	// 连接对象名称
	private String m_providerName;
	// 数据库名
	private String m_dbName;
	// 拥有者
	private Object m_owner;
	// 保存的目录名
	private String m_bucketName;
	// 附件缓存目录
	private String m_cacheDIR;
	// 存储的块大小
	private int m_chunkSize;

	// 连接对象
	protected transient DB m_db;
	/**
	 * GridFS handle for m_bucketName; getGridFS rebuilds it, together with both collection
	 * handles, when it is null.
	 */
	protected GridFS m_fs;
	// 文件表
	protected transient DBCollection m_filesCollection;
	// 文件夹表
	protected transient DBCollection m_foldersCollection;
	// 当前的记录
	private DBObject m_fsFile;
	/**
	 * GridFS file that actually owns the chunks for m_fsFile, resolved lazily by getFSDBFile:
	 * either the record itself or the stored file its ref_id names.
	 */
	private GridFSDBFile m_fsdbFile;
	// 当前查询的结果
	protected transient DBCursor m_cursor;

	static {
		// Cache root resolution order: the mongodb.defaultCacheDIR property, then java.io.tmpdir,
		// then "/tmp/". Blank values count as missing because each candidate is trimmed before its
		// length is tested.
		g_defaultCacheDIR = Globals.getProperty("mongodb.defaultCacheDIR");
		if (g_defaultCacheDIR == null || (g_defaultCacheDIR = g_defaultCacheDIR.trim()).length() == 0) {
			g_defaultCacheDIR = System.getProperty("java.io.tmpdir");
			if (g_defaultCacheDIR == null || (g_defaultCacheDIR = g_defaultCacheDIR.trim()).length() == 0) {
				g_defaultCacheDIR = "/tmp/";
			}
		}
		// A trailing separator is appended so the value can be prefixed directly to relative
		// names.
		if (!g_defaultCacheDIR.endsWith(File.separator)) {
			g_defaultCacheDIR = g_defaultCacheDIR + File.separatorChar;
		}
		File dir = new File(g_defaultCacheDIR);
		log.info("分布式文件系统默认本地缓存目录：{}", dir.getAbsolutePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 */
	public DFile(String providerName, String dbName) {
		// Delegates with no owner, the "fs" bucket, the default cache directory and 255 KiB
		// chunks. Every public constructor ends in the six-argument one, which alone opens the
		// connection.
		this(providerName, dbName, null, DEFAULT_BUCKET, null, DEFAULT_CHUNKSIZE);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param owner
	 *            归属ID
	 */
	public DFile(String providerName, String dbName, Object owner) {
		this(providerName, dbName, owner, DEFAULT_BUCKET, null, DEFAULT_CHUNKSIZE);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 */
	public DFile(String providerName, String dbName, String bucketName) {
		this(providerName, dbName, null, bucketName, null, DEFAULT_CHUNKSIZE);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param owner
	 *            归属ID
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 */
	public DFile(String providerName, String dbName, Object owner, String bucketName) {
		this(providerName, dbName, owner, bucketName, null, DEFAULT_CHUNKSIZE);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 * @param cacheDIR
	 *            保存附件缓存的目录
	 */
	public DFile(String providerName, String dbName, String bucketName, String cacheDIR) {
		this(providerName, dbName, null, bucketName, cacheDIR, DEFAULT_CHUNKSIZE);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param owner
	 *            归属ID
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 * @param cacheDIR
	 *            保存附件缓存的目录
	 */
	public DFile(String providerName, String dbName, Object owner, String bucketName, String cacheDIR) {
		this(providerName, dbName, owner, bucketName, cacheDIR, DEFAULT_CHUNKSIZE);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param chunkSize
	 *            存储块的大小
	 */
	public DFile(String providerName, String dbName, int chunkSize) {
		this(providerName, dbName, null, DEFAULT_BUCKET, null, chunkSize);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param owner
	 *            拥有者ID
	 * @param chunkSize
	 *            存储块的大小
	 */
	public DFile(String providerName, String dbName, Object owner, int chunkSize) {
		this(providerName, dbName, owner, DEFAULT_BUCKET, null, chunkSize);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 * @param chunkSize
	 *            存储块的大小
	 */
	public DFile(String providerName, String dbName, String bucketName, int chunkSize) {
		this(providerName, dbName, null, bucketName, null, chunkSize);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param owner
	 *            归属人ID
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 * @param chunkSize
	 *            存储块的大小
	 */
	public DFile(String providerName, String dbName, Object owner, String bucketName, int chunkSize) {
		this(providerName, dbName, owner, bucketName, null, chunkSize);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 * @param cacheDIR
	 *            保存附件缓存的目录
	 * @param chunkSize
	 *            存储块的大小
	 */
	public DFile(String providerName, String dbName, String bucketName, String cacheDIR, int chunkSize) {
		this(providerName, dbName, null, bucketName, cacheDIR, chunkSize);
	}

	/**
	 * 指定服务器连接名称和数据库名称
	 * 
	 * @param providerName
	 *            服务器连接名称
	 * @param dbName
	 *            数据库名称
	 * @param owner
	 *            归属ID
	 * @param bucketName
	 *            保存文件的分类名，默认为"fs"
	 * @param cacheDIR
	 *            保存附件缓存的目录
	 * @param chunkSize
	 *            存储块的大小
	 */
	public DFile(String providerName, String dbName, Object owner, String bucketName, String cacheDIR, int chunkSize) {
		// Opens the database, builds the GridFS handle and both collections, and leaves the
		// instance as a manager with no current record. On connection failure it returns early
		// with m_db and the handles null and the reason in m_errorMessage, so getErrorMessage
		// tells whether construction worked.
		m_providerName = providerName;
		m_dbName = dbName;
		if (owner != null) {
			// Owner strings are normalized so that later equality matches stored values. A
			// 24-hex-digit ObjectId string becomes an ObjectId, a decimal string such as "42"
			// becomes Long 42, and anything else stays a String; non-String owners are kept as
			// given.
			if (owner instanceof String) {
				String strVal = (String) owner;
				if (ObjectId.isValid(strVal)) {
					m_owner = new ObjectId(strVal);
				} else {
					try {
						long lVal = Long.parseLong(strVal);
						m_owner = new Long(lVal);
					} catch (Exception e) {
						m_owner = owner;
					}
				}
			} else {
				m_owner = owner;
			}
		}
		// A null or empty bucket and cache directory fall back to "fs" and the static default; a
		// non-positive chunk size falls back to DEFAULT_CHUNKSIZE.
		if (bucketName == null || bucketName.length() <= 0) {
			m_bucketName = DEFAULT_BUCKET;
		} else {
			m_bucketName = bucketName;
		}
		if (cacheDIR == null || cacheDIR.length() <= 0) {
			m_cacheDIR = g_defaultCacheDIR;
		} else {
			m_cacheDIR = cacheDIR;
		}
		m_chunkSize = (chunkSize > 0) ? chunkSize : DEFAULT_CHUNKSIZE;
		// The client is looked up by provider and database name, and the database handle is opened
		// under the name getRealDbName returns for that pair.
		MongoClient conn = MongoDBManager.getMongo(providerName, dbName);
		if (conn != null) {
			m_db = conn.getDB(MongoDBManager.getRealDbName(providerName, dbName));
		}
		if (m_db == null) {
			m_errorMessage = "连接服务器失败，连接名称：" + providerName + " 库名：" + dbName;
			log.warn(m_errorMessage);
			return;
		}
		try {
			// The files collection is the same "<bucket>.files" collection GridFS uses, so
			// reference records sit alongside ordinary GridFS file documents.
			m_fs = new GridFS(m_db, m_bucketName);
			m_filesCollection = m_db.getCollection(m_bucketName + ".files");
			// Indexes are requested only while a collection holds fewer than 1000 documents. The
			// length/ref_id/md5 index serves the duplicate-content lookup in createFile, and the
			// owner/folder_id/del index serves folder listings.
			if (m_filesCollection.count() < 1000) {
				m_filesCollection.createIndex(BasicDBObjectBuilder.start().add(LENGTH, new Integer(1))
						.add(FIELD_NAME_REF_ID, new Integer(1)).add(MD5, new Integer(1)).get());
				m_filesCollection.createIndex(BasicDBObjectBuilder.start().add(FIELD_NAME_OWNER, new Integer(1))
						.add(FIELD_NAME_FOLDER_ID, new Integer(1)).add(FIELD_NAME_DELETED, new Integer(1)).get());
			}
			m_foldersCollection = m_db.getCollection(m_bucketName + ".folders");
			// The owner/up_id index serves getFolder's root lookup and its child-by-parent
			// lookups.
			if (m_foldersCollection.count() < 1000) {
				m_foldersCollection.createIndex(BasicDBObjectBuilder.start().add(FIELD_NAME_OWNER, new Integer(1))
						.add(FIELD_NAME_UP_FOLDER_ID, new Integer(1)).get());
			}
		} catch (Exception e) {
			m_errorMessage = "连接MongoDB库失败：" + e.getMessage();
			log.warn(m_errorMessage, e);
		}
		// No current record, so isDirectory is false and path lookups start from the owner's root
		// folder.
		m_fsFile = null;
	}

	/**
	 * 查询,克隆或多文件使用，直接复用已有的连接对象
	 * 
	 * @param owner
	 *            文件拥有者
	 * @param bucketName
	 * @param cacheDIR
	 * @param chunkSize
	 * @param db
	 * @param fs
	 * @param filesCollection
	 * @param foldersCollection
	 */
	private DFile(String providerName, String dbName, Object owner, String bucketName, String cacheDIR, int chunkSize,
			DB db, GridFS fs, DBCollection filesCollection, DBCollection foldersCollection, DBObject fsFile) {
		// Builds a result instance that reuses the caller's connection, collection handles and
		// settings without normalizing them again, and binds it to one record.
		m_providerName = providerName;
		m_dbName = dbName;
		m_owner = owner;
		m_bucketName = bucketName;
		m_cacheDIR = cacheDIR;
		m_chunkSize = chunkSize;
		// 连接对象
		m_db = db;
		m_fs = fs;
		m_filesCollection = filesCollection;
		m_foldersCollection = foldersCollection;
		// 当前的文件信息
		m_fsFile = fsFile;
		// Only a GridFSDBFile without ref_id already owns its chunks and can be used directly.
		// Reference records and other DBObjects, such as a GridFSInputFile from an upload or a
		// folder record, are resolved later by getFSDBFile.
		if (m_fsFile != null && !m_fsFile.containsField(FIELD_NAME_REF_ID)) {
			if (m_fsFile instanceof GridFSDBFile) {
				m_fsdbFile = (GridFSDBFile) m_fsFile;
			}
		}
	}

	/**
	 * 获取底层的GridFS对象
	 * 
	 * @return
	 */
	protected final GridFS getGridFS() {
		// Lazily recreates the GridFS handle and both collection handles after a failed setup. On
		// failure it records the message and returns whatever handle exists, which is null if
		// GridFS could not be built.
		if (m_fs == null) {
			try {
				m_fs = new GridFS(m_db, m_bucketName);
				m_filesCollection = m_db.getCollection(m_bucketName + ".files");
				m_foldersCollection = m_db.getCollection(m_bucketName + ".folders");
			} catch (Exception e) {
				m_errorMessage = "连接MongoDB库失败：" + e.getMessage();
				log.warn(m_errorMessage, e);
			}
		}
		return m_fs;
	}

	/**
	 * 获取 文件对应的物理文件对象，不处理不是文件的情况
	 * 
	 * @return
	 */
	private final GridFSDBFile getFSDBFile() {
		// Resolution order: a ref_id is followed to the stored file; otherwise a record that is
		// already a GridFSDBFile is used as is; otherwise the record is looked up by its own _id.
		// The result is cached in m_fsdbFile, and a NullPointerException from a missing GridFS
		// handle yields null.
		if (m_fsdbFile == null && m_fsFile != null) {
			ObjectId objID;
			if (!m_fsFile.containsField(FIELD_NAME_REF_ID)) {
				if (m_fsFile instanceof GridFSDBFile) {
					m_fsdbFile = (GridFSDBFile) m_fsFile;
					return m_fsdbFile;
				} else {
					objID = (ObjectId) m_fsFile.get("_id");
				}
			} else {
				objID = (ObjectId) m_fsFile.get(FIELD_NAME_REF_ID);
			}
			try {
				m_fsdbFile = getGridFS().findOne(objID);
			} catch (NullPointerException e) {
				return null;
			}
		}
		return m_fsdbFile;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return 错误信息
	 */
	public final String getErrorMessage() {
		// Holds only the latest failure. Errors raised inside instances returned by this one are
		// stored on those instances, not here.
		return m_errorMessage;
	}

	/**
	 * 通过数据保存数据
	 * 
	 * @param arrayData
	 *            数据
	 * @param strFileName
	 *            名称
	 * @return 保存的文件
	 */
	public final DFile createFile(byte[] arrayData, String strFileName) {
		return createFile(arrayData, strFileName, null, null);
	}

	/**
	 * 通过数据保存数据
	 * 
	 * @param arrayData
	 *            数据
	 * @param strFileName
	 *            名称
	 * @param strFolderName
	 *            文件夹名称，可以包含路径，在此目录进行操作时可以不带路径斜杠
	 * @return 保存的文件
	 */
	public final DFile createFile(byte[] arrayData, String strFileName, String strFolderName) {
		return createFile(arrayData, strFileName, strFolderName, null);
	}

	/**
	 * 通过数据保存数据
	 * 
	 * @param arrayData
	 *            数据
	 * @param strFileName
	 *            名称
	 * @param strFolderName
	 *            文件夹名称，可以包含路径，在此目录进行操作时可以不带路径斜杠
	 * @param mapParam
	 *            存储的参数
	 * @return 保存的文件
	 */
	public final DFile createFile(byte[] arrayData, String strFileName, String strFolderName,
			Map<String, Object> mapParam) {
		// Wraps the array in a stream and delegates; the stream overload closes it.
		InputStream objInputStream = new ByteArrayInputStream(arrayData);
		return createFile(objInputStream, strFileName, strFolderName, mapParam);
	}

	/**
	 * 添加新文件
	 * 
	 * @param objFile
	 *            新文件对象
	 * @return 添加的文件
	 */
	public final DFile createFile(File objFile) {
		if (objFile == null) {
			m_errorMessage = "文件为空。";
			return null;
		}
		return createFile(objFile, objFile.getName(), null, null);
	}

	/**
	 * 添加新文件
	 * 
	 * @param objFile
	 *            新文件对象
	 * @param strFileName
	 *            保存的名称
	 * @return 添加的文件
	 */
	public final DFile createFile(File objFile, String strFileName) {
		if (objFile == null) {
			m_errorMessage = "文件为空。";
			return null;
		}
		// A null or empty name falls back to the local file's own name.
		return createFile(objFile, (strFileName != null && strFileName.length() > 0) ? strFileName : objFile.getName(),
				null, null);
	}

	/**
	 * 添加新文件
	 * 
	 * @param objFile
	 *            新文件对象
	 * @param strFileName
	 *            保存的名称
	 * @param strFolderName
	 *            要放的到目录
	 * @return 添加的文件
	 */
	public final DFile createFile(File objFile, String strFileName, String strFolderName) {
		if (objFile == null) {
			m_errorMessage = "文件为空。";
			return null;
		}
		return createFile(objFile, (strFileName != null && strFileName.length() > 0) ? strFileName : objFile.getName(),
				strFolderName, null);
	}

	/**
	 * 添加新文件
	 * 
	 * @param objFile
	 *            新文件对象
	 * @param strFileName
	 *            保存的名称
	 * @param strFolderName
	 *            要放的到目录
	 * @param mapParam
	 *            存储的参数
	 * @return 添加的文件
	 */
	public final DFile createFile(File objFile, String strFileName, String strFolderName, Map<String, Object> mapParam) {
		try {
			// The FileInputStream opened here is closed by the stream overload's finally block,
			// including on failure.
			return createFile(new FileInputStream(objFile), (strFileName != null && strFileName.length() > 0)
					? strFileName : objFile.getName(), strFolderName, mapParam);
		} catch (FileNotFoundException e) {
			m_errorMessage = "文件“" + objFile.getAbsolutePath() + "”不存在：" + e.getMessage();
			return null;
		}
	}

	/**
	 * 通过输入流保存数据
	 * 
	 * @param objInputStream
	 *            输入流，方法处理完成后会被关闭
	 * @param strFileName
	 *            文件名
	 * @return 保存的文件
	 */
	public final DFile createFile(InputStream objInputStream, String strFileName) {
		return createFile(objInputStream, strFileName, null, null);
	}

	/**
	 * 通过输入流保存数据
	 * 
	 * @param objInputStream
	 *            输入流，方法处理完成后会被关闭
	 * @param strFileName
	 *            文件名
	 * @param strFolderName
	 *            文件夹名称，可以包含路径，在此目录进行操作时可以不带路径斜杠
	 * @return 保存的文件
	 */
	public final DFile createFile(InputStream objInputStream, String strFileName, String strFolderName) {
		return createFile(objInputStream, strFileName, strFolderName, null);
	}

	/**
	 * 通过输入流保存数据
	 * 
	 * @param objInputStream
	 *            输入流，方法处理完成后会被关闭
	 * @param strFileName
	 *            文件名
	 * @param strFolderName
	 *            文件夹名称，可以包含路径，在此目录进行操作时可以不带路径斜杠
	 * @param mapParam
	 *            存储的参数
	 * @return 保存的文件
	 */
	public DFile createFile(InputStream objInputStream, String strFileName, String strFolderName,
			Map<String, Object> mapParam) {
		// Returns a new DFile bound to the created record, or null with m_errorMessage set or a
		// warning logged. Steps: normalize the name and folder, write a cache copy while hashing,
		// resolve or create the folder, then store either a reference record or a new GridFS
		// upload.
		File objFile;
		FileOutputStream objOutputStream;
		byte[] arrayData;
		long lLength;
		int nBytesRead;
		MD5 objMD5;
		ObjectId objFolderID = null;

		// Works on a copy so that added keys such as contentType never reach the caller's map;
		// null parameters give an empty map.
		Map<String, Object> mapFSParam = new HashMap<String, Object>();
		if (mapParam != null) {
			mapFSParam.putAll(mapParam);
		}

		// Without a files collection nothing can be stored, so null is returned.
		if (m_filesCollection == null) {
			getGridFS();
			if (m_filesCollection == null) {
				return null;
			}
		}
		if (strFileName != null) {
			// 处理文件夹
			if (strFolderName != null) {
				// When the folder path ends with the file name, that suffix is cut off, so a full
				// path can be passed as the folder. Example: folder "/docs/b.txt" and name " b.txt
				// " trim to "b.txt" and leave folder "/docs/". The name is trimmed only when a
				// folder is given.
				if (strFolderName.endsWith(strFileName = strFileName.trim())) {
					strFolderName = strFolderName.substring(0, strFolderName.length() - strFileName.length());
				}
			}
			// The name is passed through FileOperation.getValidFileName before being stored. A
			// contentType is then added from the extension, but only when the caller gave none and
			// Util maps the extension to a non-empty type.
			strFileName = FileOperation.getValidFileName(strFileName);
			// 自动设置文件格式
			if (!mapFSParam.containsKey(CONTENTTYPE)) {
				String strExt = FileOperation.getFileExtFromStr(strFileName);
				if (strExt.length() > 0) {
					String strContentType = Util.getContentType(strExt);
					if (strContentType != null && strContentType.length() > 0) {
						mapFSParam.put(CONTENTTYPE, strContentType);
					}
				}
			}
		} else {
			// A null name is stored as the empty string.
			strFileName = "";
		}
		// 计算缓存的子目录中的文件名
		String strCacheFileName = getCacheFileName(null, strFileName, mapParam != null
				? (Date) mapParam.get(UPLOADDATE) : null);
		// The cache path is <cacheDIR><sep><bucket><sep><generated name>. With a null record,
		// getCacheFileName always generates a fresh name from the caller's uploadDate, which must
		// then be a Date, or from the current time.
		objFile = new File(m_cacheDIR + File.separatorChar + m_bucketName + File.separatorChar
				+ strCacheFileName);
		String strPath = objFile.getAbsolutePath();
		// The generated name contains date directories, so the parent directories are created
		// first.
		objFile.getParentFile().mkdirs();
		// 创建服务器端的文件
		objMD5 = new MD5();
		try {
			objOutputStream = new FileOutputStream(strPath, false);
			arrayData = new byte[m_chunkSize];
			lLength = 0;
			// Reads until read returns zero or less; an empty stream produces an empty cache file
			// with length 0.
			for (nBytesRead = objInputStream.read(arrayData); nBytesRead > 0; nBytesRead = objInputStream
					.read(arrayData)) {
				objOutputStream.write(arrayData, 0, nBytesRead);
				objOutputStream.flush();
				objMD5.Update(arrayData, nBytesRead);
				lLength += nBytesRead;
			}
			objOutputStream.close();
		} catch (FileNotFoundException eNotFount) {
			m_errorMessage = "缓存文件“" + strPath + "”不能访问:" + eNotFount.getMessage();
			return null;
		} catch (IOException eIO) {
			m_errorMessage = "写缓存文件“" + strPath + "”失败:" + eIO.getMessage();
			return null;
		} finally {
			// The input stream is closed on every path, as the method contract promises.
			if (objInputStream != null) {
				try {
					objInputStream.close();
				} catch (IOException e) {
				}
			}
		}

		// Relative folder names resolve against this folder's path when this instance is a folder,
		// otherwise against the root. Example: on folder "/a/", "b\c" becomes "/a/b/c/"; on a
		// manager it becomes "/b/c/".
		if (strFolderName != null && strFolderName.length() > 0) {
			// 将路径斜杠全部转换成'/'
			strFolderName = StringUtils.replace(strFolderName.replace('\\', '/'), "//", "/");
			// 判断是否是完整路径
			if (strFolderName.charAt(0) != '/') {
				// 没有左斜杠，不是完整路径
				if (isDirectory()) {
					strFolderName = getFolderName() + strFolderName;
				} else {
					strFolderName = '/' + strFolderName;
				}
			}
			// 判断右边是否有斜杠，为了统一判断，必须以斜杠结束
			if (strFolderName.charAt(strFolderName.length() - 1) != '/') {
				// 右边没有斜杠，加上
				strFolderName += '/';
			}
			// 避免指定当前文件夹名的问题
			if (isDirectory() && strFolderName.equals(getFolderName())) {
				// Naming this very folder reuses its _id and skips the lookup.
				objFolderID = getId();
			}
		} else if (isDirectory()) {
			// With no folder given, a folder instance stores the file inside itself, while a
			// manager stores it without folder_id.
			strFolderName = getFolderName();
			objFolderID = getId();
		}
		if (strFolderName != null && strFolderName.length() == 0) {
			strFolderName = null;
		}
		// Missing folders are created on the fly with the same parameters. If creation fails, the
		// file is still stored, but without folder_id.
		if (objFolderID == null && strFolderName != null) {
			DFile objFolder = getFolder(strFolderName);
			if (objFolder == null) {
				// 文件夹不存在则自动创建
				objFolder = createFolder(strFolderName, mapFSParam);
				if (objFolder != null) {
					objFolderID = (ObjectId) objFolder.getId();
				} else {
					log.warn("自动创建文件夹失败：" + getErrorMessage());
				}
			} else {
				objFolderID = (ObjectId) objFolder.getId();
			}
		}
		// 根据文件md5和长度查询相同的文件
		BasicDBObject objCondition = new BasicDBObject();
		// Duplicate content means equal length and MD5 on a record without ref_id, that is, one
		// that holds chunks itself. The query has no del or owner condition, so a stored file
		// marked deleted or with a different owner can still be shared.
		objCondition.put(LENGTH, new Long(lLength));
		objCondition.put(FIELD_NAME_REF_ID, new BasicDBObject("$exists", new Boolean(false)));
		objCondition.put(MD5, objMD5.asHex());
		DBCursor objCursor = m_filesCollection.find(objCondition);
		// Identical content exists: only a reference record is stored, and it reuses the stored
		// file's chunks and cache file.
		if (objCursor.hasNext()) {
			boolean bUpdateRef = true;
			DBObject objData = objCursor.next();
			if (log.isDebugEnabled()) {
				log.debug((objFolderID != null ? "在文件夹" + objFolderID.toString() + "下" : "") + "创建已存在数据的文件："
						+ strFileName);
			}
			DBObject objFSFile = new BasicDBObject();
			// Caller parameters go in first, so the filename, md5, length, folder_id, owner and
			// ref_id set below override any same-named keys; uploadDate defaults to now.
			if (mapFSParam.size() > 0) {
				objFSFile.putAll(mapFSParam);
				if (!mapFSParam.containsKey(UPLOADDATE)) {
					objFSFile.put(UPLOADDATE, new Date());
				}
			} else {
				objFSFile.put(UPLOADDATE, new Date());
			}
			objFSFile.put(FILENAME, strFileName);
			objFSFile.put(MD5, objMD5.asHex());
			objFSFile.put(LENGTH, new Long(lLength));
			if (objFolderID != null) {
				objFSFile.put(FIELD_NAME_FOLDER_ID, objFolderID);
			}
			if (m_owner != null) {
				objFSFile.put(FIELD_NAME_OWNER, m_owner);
			}
			objFSFile.put(FIELD_NAME_REF_ID, objData.get("_id"));
			try {
				// ref is normally advanced by $inc. Only a negative stored ref triggers a recount:
				// getRefFiles counts the existing references and replaces m_cursor, hence
				// closeCursor. ref is then set to that count plus one for the record about to be
				// inserted, and the $inc is skipped. Example: 4 references found gives ref 5.
				long lRefNum = getRefNum(objData);
				if (lRefNum < 0) {
					lRefNum = getRefFiles(objData);
					closeCursor();
					bUpdateRef = false;
					m_filesCollection.findAndModify(new BasicDBObject("_id", objData.get("_id")),
							new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_REF_NUM,
									new Integer((int) lRefNum + 1))));
				}
				// If the stored file already names a cache file, the copy just written is deleted
				// and the existing name is reused, so every reference shares one cache file.
				// Otherwise the new name is recorded on the stored file by saving its whole
				// document.
				String strExistCacheFileName = (String) objData.get(FIELD_NAME_CACHE_FILENAME);
				if (strExistCacheFileName == null || strExistCacheFileName.length() == 0) {
					objData.put(FIELD_NAME_CACHE_FILENAME, strCacheFileName);
					m_filesCollection.save(objData);
				} else {
					objFile.delete();
					strCacheFileName = strExistCacheFileName;
				}
				objFSFile.put(FIELD_NAME_CACHE_FILENAME, strCacheFileName);
				// The stored ref goes up by one for the new reference, for example from 2 to 3.
				if (bUpdateRef) {
					m_filesCollection.findAndModify(new BasicDBObject("_id", objData.get("_id")),
							new BasicDBObject("$inc", new BasicDBObject(FIELD_NAME_REF_NUM, new Integer(1))));
				}
				WriteResult objInsertResult = m_filesCollection.insert(objFSFile, m_filesCollection.getWriteConcern());
				if (objInsertResult == null && log.isTraceEnabled()) {
					log.trace("插入数据返回空值。");
				}
				if (objFolderID != null) {
					// 修改文件夹的最后修改时间
					m_foldersCollection.findAndModify(new BasicDBObject("_id", objFolderID),
							new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
				}
			} catch (Exception e) {
				// On any failure the cache copy is deleted and null is returned.
				log.warn("创建记录异常。", e);
				objFile.delete();
				return null;
			} finally {
				objCursor.close();
			}
			if (log.isTraceEnabled()) {
				log.trace("创建已存在文件：" + objFSFile);
			}
			// The returned instance is bound to the in-memory reference record that was just
			// inserted.
			return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db,
					m_fs, m_filesCollection, m_foldersCollection, objFSFile);
		} else {
			try {
				// New content: GridFS uploads the cache file itself, so the cache copy and the
				// stored chunks start out identical.
				GridFSInputFile objInputFile = getGridFS().createFile(objFile);
				if (log.isDebugEnabled()) {
					log.debug((objFolderID != null ? "在文件夹" + objFolderID.toString() + "下" : "") + "创建新文件："
							+ strFileName);
				}
				objInputFile.setChunkSize(m_chunkSize);
				objInputFile.setFilename(strFileName);
				// Each parameter becomes a top-level field of the GridFS file document, next to
				// the standard fields.
				if (mapFSParam.size() > 0) {
					Iterator<Map.Entry<String, Object>> iterItem = mapFSParam.entrySet().iterator();
					while (iterItem.hasNext()) {
						Map.Entry<String, Object> objItem = iterItem.next();
						objInputFile.put(objItem.getKey(), objItem.getValue());
					}
				}
				// cacheFilename, folder_id and owner are written after the parameters, so they win
				// over same-named parameter keys.
				objInputFile.put(FIELD_NAME_CACHE_FILENAME, strCacheFileName);
				if (objFolderID != null) {
					objInputFile.put(FIELD_NAME_FOLDER_ID, objFolderID);
				}
				if (m_owner != null) {
					objInputFile.put(FIELD_NAME_OWNER, m_owner);
				}
				objInputFile.save();
				if (objFolderID != null) {
					m_foldersCollection.findAndModify(new BasicDBObject("_id", objFolderID),
							new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
				}
				if (log.isTraceEnabled()) {
					log.trace("新上传文件：" + objInputFile);
				}
				// The returned instance wraps the GridFSInputFile, which is not a GridFSDBFile, so
				// later reads resolve the stored file by _id through getFSDBFile.
				return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db,
						m_fs, m_filesCollection, m_foldersCollection, objInputFile);

			} catch (IOException eIO) {
				// An IOException from the upload records the cache path in the message; in both
				// failure branches the cache copy is removed.
				m_errorMessage = "上传文件“" + objFile.getAbsolutePath() + "”到MongoDB异常：" + eIO.getMessage();
				objFile.delete();
				return null;
			} catch (Exception e) {
				log.warn("创建记录异常。", e);
				objFile.delete();
				return null;
			} finally {
				objCursor.close();
			}
		}
	}

	/**
	 * 创建一个文件夹
	 * 
	 * @param strFolderName
	 *            文件夹名，可以包含路径
	 * @return
	 */
	public final DFile createFolder(String strFolderName) {
		return createFolder(strFolderName, null);
	}

	/**
	 * 创建一个文件夹
	 * 
	 * @param strFolderName
	 *            文件夹名，可以包含路径
	 * @param mapParam
	 *            存储的参数
	 * @return
	 */
	public DFile createFolder(String strFolderName, Map<String, Object> mapParam) {
		// Returns the folder for the path, creating every missing level; an existing folder is
		// returned unchanged. Blank names return null with a message.
		if (strFolderName == null || (strFolderName = strFolderName.trim()).length() == 0) {
			m_errorMessage = "文件夹名称不能为空。";
			return null;
		}
		Map<String, Object> mapFSParam = new HashMap<String, Object>();
		if (mapParam != null) {
			mapFSParam.putAll(mapParam);
			// createFile passes its own parameter map, which may hold a derived contentType, so
			// that key is dropped for folders. Beyond that, the map only decides whether new
			// folder records get a fresh uploadDate.
			if (mapFSParam.containsKey(CONTENTTYPE)) {
				mapFSParam.remove(CONTENTTYPE);
			}
		}
		// 将路径斜杠全部转换成'/'
		strFolderName = StringUtils.replace(strFolderName.replace('\\', '/'), "//", "/");
		// 判断右边是否有斜杠，为了统一判断，必须以斜杠结束
		if (strFolderName.length() > 0 && strFolderName.charAt(strFolderName.length() - 1) != '/') {
			// 右边没有斜杠，加上
			strFolderName += '/';
		}
		// Absolute path: return the folder if it already exists, otherwise find the deepest
		// existing ancestor.
		if (strFolderName.charAt(0) == '/') {
			// 判断该目录下是否有指定的子目录
			DFile objFolder = getFolder(strFolderName);
			if (objFolder != null) {
				return objFolder;
			}
			// After normalization only "/" itself has length 2 or less. The else branch is
			// therefore reached when no root folder exists, and it returns null.
			if (strFolderName.length() > 2) {
				// 不是"/"这样的根目录
				int nIndex = strFolderName.lastIndexOf('/', strFolderName.length() - 2);
				StringBuffer sbufPathFind = new StringBuffer(strFolderName.substring(0, nIndex + 1));
				StringBuffer sbufPathCreate = new StringBuffer(strFolderName.substring(nIndex + 1));
				while (objFolder == null && nIndex >= 0) {
					objFolder = getFolder(sbufPathFind.toString());
					if (objFolder == null) {
						nIndex = sbufPathFind.lastIndexOf("/", nIndex - 1);
						if (nIndex >= 0) {
							sbufPathCreate.insert(0, sbufPathFind.substring(nIndex + 1));
							sbufPathFind.delete(nIndex + 1, sbufPathFind.length());
						} else {
							sbufPathCreate.insert(0, sbufPathFind);
							sbufPathFind.delete(0, sbufPathFind.length());
						}
					}
				}
				// An ancestor exists, so it creates the remaining relative levels.
				if (objFolder != null) {
					return objFolder.createFolder(sbufPathCreate.toString(), mapFSParam);
				}
				BasicDBObject objFSFile = new BasicDBObject();
				if (!mapFSParam.containsKey(UPLOADDATE)) {
					objFSFile.put(UPLOADDATE, new Date());
				}
				objFSFile.put(FIELD_NAME_FOLDER_NAME, "");
				if (m_owner != null) {
					objFSFile.put(FIELD_NAME_OWNER, m_owner);
				}
				// No root exists for this owner, so one is created with an empty name and an
				// explicitly null up_id. This keeps the field present for isDirectory and matches
				// getFolder's root query.
				objFSFile.put(FIELD_NAME_UP_FOLDER_ID, null);
				WriteResult objResult = m_foldersCollection.insert(objFSFile, m_foldersCollection.getWriteConcern());
				if (objResult == null && log.isTraceEnabled()) {
					log.trace("插入数据返回空值。");
				}
				// The levels below are created through the new root and take their up_id from this
				// record's _id.
				objFolder = new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize,
						m_db, m_fs, m_filesCollection, m_foldersCollection, objFSFile);
				// The to-create part still carries the leading '/', so it is stripped to make the
				// path relative to the new root; for example, "/a/b/c/" becomes "a/b/c/".
				return objFolder.createFolder((sbufPathCreate.charAt(0) != '/') ? sbufPathCreate.toString() : sbufPathCreate
						.delete(0, 1).toString(), mapFSParam);
			} else {
				log.error("程序逻辑错误！文件夹名称：" + strFolderName);
				return null;
			}
		}
		// Relative path below this folder; each segment from the front is looked up with getFolder
		// on the folder found before it.
		if (isDirectory()) {
			// 需要在当前目录下创建子目录
			DFile objFolder = this;
			// First walks the levels that already exist below this folder. Example: on "/a/" with
			// "b/c/", if "b/" exists the loop moves to b. If "c/" is then missing, the remaining
			// "c/" is handed to b; if "c/" also exists, the whole path existed and c is returned.
			int nIndex = strFolderName.indexOf('/');
			boolean bSubExist = false;
			int nLast = 0;
			while (objFolder != null && nIndex > 0) {
				DFile objCurFolder = objFolder.getFolder(strFolderName.substring(nLast, nIndex + 1));
				if (objCurFolder == null) {
					strFolderName = strFolderName.substring(nLast);
					break;
				} else {
					objFolder = objCurFolder;
					nLast = nIndex + 1;
					nIndex = strFolderName.indexOf('/', nLast);
					if (nIndex < nLast) {
						return objCurFolder;
					}
					bSubExist = true;
				}
			}
			// Part of the path exists, so the work continues from the deepest existing folder,
			// which runs this method again with the remainder.
			if (bSubExist) {
				return objFolder.createFolder(strFolderName);
			}
			DBObject objFSFile = null;
			StringBuffer sbufPathCreate = new StringBuffer(strFolderName);
			DBObject objUpFSFile = m_fsFile;
			// Creates each remaining segment as a child of the previous one, starting under this
			// folder, and stamps the parent's last time each time. It returns the deepest new
			// folder. Example: "b/c/" inserts b under this folder and c under b.
			while (sbufPathCreate.length() > 0) {
				nIndex = sbufPathCreate.indexOf("/");
				String strName = sbufPathCreate.substring(0, nIndex);
				objFSFile = new BasicDBObject();
				if (!mapFSParam.containsKey(UPLOADDATE)) {
					objFSFile.put(UPLOADDATE, new Date());
				}
				objFSFile.put(FIELD_NAME_FOLDER_NAME, strName);
				if (m_owner != null) {
					objFSFile.put(FIELD_NAME_OWNER, m_owner);
				}
				objFSFile.put(FIELD_NAME_UP_FOLDER_ID, objUpFSFile.get("_id"));
				WriteResult objResult = m_foldersCollection.insert(objFSFile, m_foldersCollection.getWriteConcern());
				if (objResult == null && log.isTraceEnabled()) {
					log.trace("插入数据返回空值。");
				}
				// 修改上级文件夹的最后修改时间
				m_foldersCollection.findAndModify(new BasicDBObject("_id", objUpFSFile.get("_id")),
						new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
				sbufPathCreate.delete(0, nIndex + 1);
				objUpFSFile = objFSFile;
			}
			return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db, m_fs,
					m_filesCollection, m_foldersCollection, objFSFile);
		} else {
			// A manager or file instance treats a relative path as absolute.
			return createFolder("/" + strFolderName);
		}
	}

	/**
	 * 获取所有文件DFile对象
	 * 
	 * @return
	 */
	public final DFile[] getAllFiles() {
		// Sizes the array with the count getFiles reports, fills it by calling next that many
		// times, and then releases the cursor; a non-folder yields an empty array.
		if (isDirectory()) {
			DFile[] arrayResult = new DFile[getFiles()];
			for (int n = 0; n < arrayResult.length; n++) {
				arrayResult[n] = next();
			}
			closeCursor();
			return arrayResult;
		}
		return new DFile[0];
	}

	/**
	 * 查询当前文件夹下文件列表
	 * 
	 * @return
	 */
	public int getFiles() {
		// Puts a cursor over files whose folder_id is this folder and whose del is not true,
		// sorted by filename, into m_cursor, and returns the count. The owner filter is off, so
		// every owner's files in this folder are included. A non-folder returns 0 and leaves
		// m_cursor untouched.
		if (isDirectory()) {
			BasicDBObject objCondition = new BasicDBObject(FIELD_NAME_FOLDER_ID, m_fsFile.get("_id"));
			// 没有删除标记的记录
			objCondition.put(FIELD_NAME_DELETED, new BasicDBObject("$ne", new Boolean(true)));
			return findAll(objCondition, false, new BasicDBObject(FILENAME, new Integer(1)));
		}
		return 0;
	}

	/**
	 * 获取所有子文件夹DFile对象
	 * 
	 * @return
	 */
	public final DFile[] getAllSubFolders() {
		if (isDirectory()) {
			DFile[] arrayResult = new DFile[getSubFolders()];
			for (int n = 0; n < arrayResult.length; n++) {
				arrayResult[n] = next();
			}
			closeCursor();
			return arrayResult;
		}
		return new DFile[0];
	}

	/**
	 * 查询当前文件夹下子文件夹列表
	 * 
	 * @return
	 */
	public synchronized int getSubFolders() {
		// Same pattern for child folders: any previous cursor is closed and replaced by one over
		// records whose up_id is this folder, with no owner filter.
		if (isDirectory()) {
			BasicDBObject objCondition = new BasicDBObject(FIELD_NAME_UP_FOLDER_ID, m_fsFile.get("_id"));
			DBCursor objCursor = m_foldersCollection.find(objCondition);
			// Sorting by name is requested only when there are at least two children.
			if (objCursor.count() > 1) {
				objCursor.sort(new BasicDBObject(FIELD_NAME_FOLDER_NAME, new Integer(1)));
			}
			closeCursor();
			m_cursor = objCursor;
			return m_cursor.count();
		}
		return 0;
	}

	/**
	 * <ul>
	 * 指定 where，order by查找后缓存的文件列表
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中类似JSON数据的操作中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的
	 * <li>通过JSON的$exists关键字获取指定标签为null的数据，如：{ q: { date: { $exists:false }}}可以通过put(FIELD_NAME_REF_ID,
	 * new BasicDBObject("$exists",new Boolean(false))放置数据，null数据与不存在相同。
	 * <li>orderBy中值应为1或-1,1为升序，-1为降序
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件
	 * @param objOrderBy
	 *            排序方式
	 * @return 返回的记录数
	 */
	public int findAll(DBObject objQuery, DBObject objOrderBy) {
		// Owner filtering on, no paging.
		return findAll(objQuery, true, objOrderBy);
	}

	/**
	 * <ul>
	 * 指定 where，order by查找后缓存的文件列表
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中类似JSON数据的操作中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的
	 * <li>通过JSON的$exists关键字获取指定标签为null的数据，如：{ q: { date: { $exists:false }}}可以通过put(FIELD_NAME_REF_ID,
	 * new BasicDBObject("$exists",new Boolean(false))放置数据，null数据与不存在相同。
	 * <li>orderBy中值应为1或-1,1为升序，-1为降序
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件
	 * @param bCheckOwner
	 *            是否指定归属人
	 * @param objOrderBy
	 *            排序方式
	 * @return 返回的记录数
	 */
	public int findAll(DBObject objQuery, boolean bCheckOwner, DBObject objOrderBy) {
		// Page 1 with size -1 means all matches.
		return findAll(objQuery, bCheckOwner, objOrderBy, 1, -1);
	}

	/**
	 * <ul>
	 * 指定 where，order by 分页查找后缓存的文件列表
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中类似JSON数据的操作中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的
	 * <li>通过JSON的$exists关键字获取指定标签为null的数据，如：{ q: { date: { $exists:false }}}可以通过put(FIELD_NAME_REF_ID,
	 * new BasicDBObject("$exists",new Boolean(false))放置数据，null数据与不存在相同。
	 * <li>orderBy中值应为1或-1,1为升序，-1为降序
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件
	 * @param bCheckOwner
	 *            是否指定归属人
	 * @param objOrderBy
	 *            排序方式
	 * @param nPageNum
	 *            第如页
	 * @param nPageSize
	 *            每页的记录数，小于0表示返回所有
	 * @return 返回的记录数，小于0表示不正常
	 */
	public synchronized int findAll(DBObject objQuery, boolean bCheckOwner, DBObject objOrderBy, int nPageNum,
			int nPageSize) {
		DBCursor objCursor;

		// Any previous cursor is closed first, even when the query is null.
		closeCursor();

		if (objQuery != null)// 不允许objQuery指定为NULL
		{
			// A page number without a positive page size cannot be honoured, so all matches are
			// returned from page 1; page numbers below 1 also become 1.
			if (nPageSize <= 0 && nPageNum > 1) {
				log.error("指定每页记录数：" + nPageSize + "却要求返回第" + nPageNum + "页数据，返回所有匹配数据。");
				nPageNum = 1;
			}
			if (nPageNum <= 0) {
				nPageNum = 1;
			}
			if (m_filesCollection == null) {
				getGridFS();
				if (m_filesCollection == null) {
					return -1;
				}
			}
			try {
				// The owner is added to a copy of the query. It overrides any owner key in the
				// query and leaves the caller's object untouched.
				if (bCheckOwner && m_owner != null) {
					BasicDBObject objCondition = new BasicDBObject();
					objCondition.putAll(objQuery);
					objCondition.put(FIELD_NAME_OWNER, m_owner);
					objCursor = m_filesCollection.find(objCondition);
				} else {
					objCursor = m_filesCollection.find(objQuery);
				}
				if (objOrderBy != null) {
					objCursor = objCursor.sort(objOrderBy);
				}
				// Paging example: page 3 with size 20 skips 40 records and limits the result to
				// 20.
				if (nPageSize > 0) {
					if (nPageNum > 1) {
						objCursor = objCursor.skip((nPageNum - 1) * nPageSize);
					}
					objCursor = objCursor.limit(nPageSize);
				}
				m_cursor = objCursor;
				// DBCursor.count ignores skip and limit, so the return value is the total number
				// of matches, not the page size.
				return objCursor.count();
			} catch (NullPointerException e) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * <ul>
	 * 指定where，order by分页查找后缓存的文件并以java对象列表返回
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的
	 * <li>通过JSON的$exists关键字获取指定标签为null的数据，如：{ q: { date: { $exists:false }}}可以通过put(FIELD_NAME_REF_ID,
	 * new BasicDBObject("$exists",new Boolean(false))放置数据，null数据与不存在相同。
	 * <li>orderBy中值应为1或-1,1为升序，-1为降序
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件
	 * @param objOrderBy
	 *            排序方式
	 * @param nPageNum
	 *            第如页
	 * @param nPageSize
	 *            每页的记录数，小于0表示返回所有
	 * @return 查询到的文件列表
	 */
	public final List<DFile> find(DBObject objQuery, DBObject objOrderBy, int nPageNum, int nPageSize) {
		return find(objQuery, true, objOrderBy, nPageNum, nPageSize);
	}

	/**
	 * <ul>
	 * 指定where，order by分页查找后缓存的文件并以java对象列表返回
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的
	 * <li>通过JSON的$exists关键字获取指定标签为null的数据，如：{ q: { date: { $exists:false }}}可以通过put(FIELD_NAME_REF_ID,
	 * new BasicDBObject("$exists",new Boolean(false))放置数据，null数据与不存在相同。
	 * <li>orderBy中值应为1或-1,1为升序，-1为降序
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件
	 * @param bCheckOwner
	 *            是否指定归属人
	 * @param objOrderBy
	 *            排序方式
	 * @param nPageNum
	 *            第如页
	 * @param nPageSize
	 *            每页的记录数，小于0表示返回所有
	 * @return 查询到的文件列表
	 */
	public final List<DFile> find(DBObject objQuery, boolean bCheckOwner, DBObject objOrderBy, int nPageNum,
			int nPageSize) {
		// Runs findAll on this instance, then drains up to nPageSize records from m_cursor into
		// new DFile objects. The cursor stays set on this instance until the next query or
		// closeCursor.
		List<DFile> lstResult = new ArrayList<DFile>();
		findAll(objQuery, bCheckOwner, objOrderBy, nPageNum, nPageSize);
		while ((nPageSize <= 0 || lstResult.size() < nPageSize) && hasNext()) {
			lstResult.add(next());
		}
		return lstResult;
	}

	/**
	 * 查找文件夹下文件并缓存
	 * 
	 * @param folderName
	 *            文件夹名
	 * @param orderBy
	 *            排序字符串， {"name":1,"aa":-1}这种JSOM格式
	 * @param pageNum
	 *            第如页
	 * @param pageSize
	 *            每页的记录数，小于0表示返回所有
	 * @return 文件夹下的文件列表
	 */
	public final List<DFile> findByFolder(String folderName, String orderBy, int pageNum, int pageSize) {
		DBObject sort;
		// getFiles already sorts by filename, so no order or "filename" keeps that sort; any
		// other order replaces it.
		if (orderBy == null || orderBy.length() <= 0
				|| FILENAME.equals(orderBy)) {
			// 去掉默认的filename排序
			sort = null;
		} else {
			// getSort is called with ascending as the default direction for keys that have no
			// explicit direction.
			sort = getSort(orderBy, true);
		}
		return findByFolder(folderName, sort, pageNum, pageSize);
	}

	/**
	 * 将字符串字段串构建成DBObject，格式如：filename,length: -1 或 filename,length
	 * 
	 * @param orderBy
	 *            字符串命令
	 * @param isSortAsc
	 *            未指定方向的字段是否升序
	 * @return 命令对象
	 */
	public static DBObject getSort(String orderBy, boolean isSortAsc) {
		// Parses comma-separated "key[:dir]" pairs into an ordered sort object. Example:
		// "filename,length:-1" gives {filename:1, length:-1} when isSortAsc is true.
		DBObject sort = new BasicDBObject();
		// Only braces and single quotes are removed; double quotes stay part of the key.
		orderBy = orderBy.replaceAll("[{}'']", "");
		String[] orderBys = orderBy.split(",");
		for (int n = 0; n < orderBys.length; n++) {
			String strData = orderBys[n];
			String[] arrayKeyVal = strData.split(":");
			// Keys with a direction are trimmed, and the direction must parse as an integer,
			// otherwise Integer.valueOf throws NumberFormatException.
			if (arrayKeyVal.length >= 2) {
				String strKey = arrayKeyVal[0].trim();
				String strVal = arrayKeyVal[1].trim();
				sort.put(strKey, Integer.valueOf(strVal));
			} else {
				// A bare key is used untrimmed, with the default direction.
				sort.put(strData, new Integer(isSortAsc ? 1 : -1));
			}
		}
		return sort;
	}

	/**
	 * 查找文件夹下文件并缓存
	 * 
	 * @param strFolderName
	 *            文件夹名
	 * @param objOrderBy
	 *            排序方式
	 * @param nPageNum
	 *            第如页
	 * @param nPageSize
	 *            每页的记录数
	 * @return 文件夹下的文件列表
	 */
	public final List<DFile> findByFolder(String strFolderName, DBObject objOrderBy, int nPageNum, int nPageSize) {
		// Lists files in the named folder, resolved with owner checking, through that folder's own
		// cursor, so this instance's m_cursor is not touched.
		DFile objFolder = getFolder(strFolderName);
		if (objFolder == null) {
			m_errorMessage = "文件夹不存在：" + strFolderName;
			return new ArrayList<DFile>();
		}
		List<DFile> lstResult = new ArrayList<DFile>();
		if (objFolder.getFiles() > 0) {
			// The caller's sort is applied only when the folder holds more than one file; with one
			// file the filename sort from getFiles stands.
			if (objFolder.count() > 1) {
				if (objOrderBy != null) {
					objFolder.m_cursor = objFolder.m_cursor.sort(objOrderBy);
				}
			}
			// Paging as in findAll: skip (page-1)*size records, then limit to size; pages below 2
			// skip nothing.
			if (nPageSize > 0) {
				if (nPageNum > 1) {
					objFolder.m_cursor = objFolder.m_cursor.skip((nPageNum - 1) * nPageSize);
				}
				objFolder.m_cursor = objFolder.m_cursor.limit(nPageSize);
			}
			while ((nPageSize <= 0 || lstResult.size() < nPageSize) && objFolder.hasNext()) {
				lstResult.add(objFolder.next());
			}
			objFolder.closeCursor();
			return lstResult;
		}
		return lstResult;
	}

	/**
	 * 判断当前文件下是否存在相同对应数据库文件
	 * 
	 * @param objFile
	 * @return
	 */
	private final boolean isExistsFile(File objFile) {
		// 根据文件名、长度和md5查询相同的文件
		BasicDBObject objCondition = new BasicDBObject();
		// A local file counts as already present when this folder holds a non-deleted record with
		// the same name, length and owner and, checked last, the same MD5.
		objCondition.put(LENGTH, new Long(objFile.length()));
		objCondition.put(FILENAME, objFile.getName());
		objCondition.put(FIELD_NAME_DELETED, new BasicDBObject("$ne", new Boolean(true)));
		objCondition.put(FIELD_NAME_FOLDER_ID, getId());
		if (m_owner != null) {
			objCondition.put(FIELD_NAME_OWNER, m_owner);
		}
		DBCursor objCursor = m_filesCollection.find(objCondition);
		try {
			// The local file is read for hashing only when at least one candidate record exists.
			if (objCursor.count() <= 0) {
				return false;
			}
			FileInputStream objInput = null;
			MD5 objMD5 = new MD5();
			try {
				objInput = new FileInputStream(objFile);
				byte[] arrayData = new byte[m_chunkSize];
				int nBytesRead;
				for (nBytesRead = objInput.read(arrayData); nBytesRead > 0; nBytesRead = objInput.read(arrayData)) {
					objMD5.Update(arrayData, nBytesRead);
				}
			} catch (FileNotFoundException eNotFount) {
				m_errorMessage = "计算文件“" + objFile.getAbsolutePath() + "”MD5不能访问:" + eNotFount.getMessage();
				return false;
			} catch (IOException eIO) {
				m_errorMessage = "计算文件“" + objFile.getAbsolutePath() + "”MD5失败:" + eIO.getMessage();
				return false;
			} finally {
				if (objInput != null) {
					try {
						objInput.close();
					} catch (IOException e) {
					}
				}
			}
			// The MD5 string is compared case-insensitively against every candidate.
			String strMD5 = objMD5.asHex();
			while (objCursor.hasNext()) {
				DBObject objData = objCursor.next();
				if (strMD5.equalsIgnoreCase((String) objData.get("md5"))) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			log.error("查找文件夹中是否存在文件异常", e);
			return false;
		} finally {
			objCursor.close();
		}
	}

	/**
	 * 将目录及其子目录整体导入到文件服务器的指定目录下
	 * 
	 * @param strDIRImport
	 *            需要导入的目录
	 * @param strFolderName
	 *            文件服务器上的目标文件夹名，可以包含路径
	 * @param mapParam
	 *            目录保存的参数
	 * @param objFilter
	 *            文件过滤器，只有符合条件的文件才入库，null不过滤
	 * @param bWithEmptyDIR
	 *            是否包含空目录
	 * @return 导入的文件和文件夹数
	 */
	public int importDIR(String strDIRImport, String strFolderName, Map<String, Object> mapParam,
			FileFilter objFilter, boolean bWithEmptyDIR) {
		// Imports a local file or directory tree under a target folder path. It returns how many
		// files and folders were imported or were already present, and collects messages from
		// failed items into m_errorMessage.
		if (strDIRImport == null || (strDIRImport = strDIRImport.trim()).length() == 0) {
			m_errorMessage = "没有指定有效的本地目录路径。";
			return 0;
		}
		File objDIR = new File(strDIRImport);
		if (log.isDebugEnabled()) {
			log.debug("导入目录：" + objDIR.getAbsolutePath() + " 到文件库的文件夹：" + strFolderName
					+ (bWithEmptyDIR ? "，创建空目录" : "") + (objFilter != null ? "，带文件过滤" : ""));
		}
		// 路径名称处理
		if (strFolderName != null && (strFolderName = strFolderName.trim()).length() != 0) {
			// Normalizes the target to forward slashes, collapses doubled slashes and ends it with
			// '/', so "docs\img" becomes "docs/img/"; a blank target means "/".
			strFolderName = strFolderName.replace('\\', '/');
			strFolderName = StringUtils.replace(strFolderName, "//", "/");
			if (strFolderName.charAt(strFolderName.length() - 1) != '/') {
				strFolderName += '/';
			}
		} else {
			strFolderName = "/";
		}
		// 判断目录是否正确
		if (!objDIR.exists()) {
			m_errorMessage = objDIR.getAbsolutePath() + "不存在。";
			return 0;
		}
		// 导入根目录，就是文件导入
		if (objDIR.isFile()) {
			DFile objFolder = getFolder(strFolderName);
			Map<String, Object> mapFSParam = new HashMap<String, Object>();
			if (mapParam != null) {
				mapFSParam.putAll(mapParam);
			}
			if (objFolder == null) {
				// 文件夹不存在则自动创建
				if (!mapFSParam.containsKey(UPLOADDATE)) {
					// A newly created target folder takes the parent directory's modification time
					// unless uploadDate was given.
					mapFSParam.put(UPLOADDATE, new Date(objDIR.getAbsoluteFile().getParentFile().lastModified()));
				}
				if ((objFolder = createFolder(strFolderName, mapFSParam)) == null) {
					log.warn("创建文件夹失败：" + m_errorMessage);
					return 0;
				}
			}
			// A file already present with the same content counts as imported without being stored
			// again.
			if (objFolder.isExistsFile(objDIR)) {
				return 1;
			}
			// Here the file's own modification time always replaces uploadDate.
			mapFSParam.put(UPLOADDATE, new Date(objDIR.lastModified()));
			DFile objFS = objFolder.createFile(objDIR, null, strFolderName, mapFSParam);
			return objFS != null ? 1 : 0;
		}
		StringBuffer sbufMsg = new StringBuffer();
		int nCount = 0;
		File[] arrayFile;
		if (objFilter == null) {
			// The same filter is passed to every listFiles call, so it also decides which
			// subdirectories are descended into. A null result from listFiles imports nothing.
			arrayFile = objDIR.listFiles();
		} else {
			arrayFile = objDIR.listFiles(objFilter);
		}
		if (arrayFile != null) {
			long lStartTime = System.currentTimeMillis();
			for (int n = 0; n < arrayFile.length; n++) {
				nCount += importDIR(arrayFile[n], strFolderName, mapParam, objFilter, bWithEmptyDIR, sbufMsg);
			}
			if (log.isDebugEnabled()) {
				log.debug("导入目录：" + objDIR.getAbsolutePath() + " 完成，共导入文件和文件夹：" + nCount
						+ "耗时：" + StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
			}
		}
		// The message is overwritten even on success, and becomes an empty string when no item
		// failed.
		m_errorMessage = sbufMsg.toString();
		return nCount;
	}

	private int importDIR(File objImport, String strFolderName, Map<String, Object> mapParam, FileFilter objFilter,
			boolean bWithEmptyDIR, StringBuffer sbufMsg) {
		// Each call copies the parameters, so uploadDate values added here do not leak back to the
		// caller or to sibling items.
		Map<String, Object> mapFSParam = new HashMap<String, Object>();
		if (mapParam != null) {
			mapFSParam.putAll(mapParam);
		}
		// 判断导入内容是否是文件
		if (objImport.isFile()) {
			DFile objFolder = getFolder(strFolderName);
			if (objFolder == null) {
				// 文件夹不存在则自动创建
				if (!mapFSParam.containsKey(UPLOADDATE)) {
					mapFSParam.put(UPLOADDATE, new Date(objImport.getParentFile().lastModified()));
				}
				if ((objFolder = createFolder(strFolderName, mapFSParam)) == null) {
					log.warn("创建文件夹失败：" + m_errorMessage);
					return 0;
				}
			}
			if (objFolder.isExistsFile(objImport)) {
				return 1;
			}
			// 没有文件修改时间才默认使用导入文件的时间
			if (!mapFSParam.containsKey(UPLOADDATE)) {
				// Unlike the single-file case, a caller-given uploadDate is kept, and the file's
				// own time is only a default.
				mapFSParam.put(UPLOADDATE, new Date(objImport.lastModified()));
			}
			DFile objFS = objFolder.createFile(objImport, null, strFolderName, mapFSParam);
			if (objFS == null) {
				sbufMsg.append(m_errorMessage);
				return 0;
			}
			return 1;
		} else {
			File[] arrayFile;
			if (objFilter == null) {
				arrayFile = objImport.listFiles();
			} else {
				arrayFile = objImport.listFiles(objFilter);
			}
			if (arrayFile != null && arrayFile.length > 0) {
				int nCount = 0;
				for (int n = 0; n < arrayFile.length; n++) {
					// Recurses with the directory name appended to the target path; for example,
					// "/docs/" and "img" give "/docs/img/".
					nCount += importDIR(arrayFile[n], strFolderName + objImport.getName() + '/', mapFSParam,
							objFilter, bWithEmptyDIR, sbufMsg);
				}
				return nCount;
			} else {
				// An empty directory becomes a folder only when bWithEmptyDIR is set; an existing
				// folder counts as 1 without changes.
				if (bWithEmptyDIR) {
					// 判断文件夹是否已经存在，如果存在，则直接返回，不存在则创建空目录
					DFile objFolder = getFolder(strFolderName + objImport.getName() + '/');
					if (objFolder != null) {
						return 1;
					}
					if ((objFolder = getFolder(strFolderName)) == null) {
						// 上级文件夹不存在则自动创建
						if (!mapFSParam.containsKey(UPLOADDATE)) {
							mapFSParam.put(UPLOADDATE, new Date(objImport.getParentFile().lastModified()));
						}
						if ((objFolder = createFolder(strFolderName, mapFSParam)) == null) {
							log.warn("创建文件夹失败：" + m_errorMessage);
							return 0;
						}
					}
					// 没有文件修改时间才默认使用导入文件的时间
					if (!mapFSParam.containsKey(UPLOADDATE)) {
						mapFSParam.put(UPLOADDATE, new Date(objImport.lastModified()));
					}
					// The absolute path is passed, so createFolder resolves it from the root and
					// creates only what is missing.
					DFile objFS = objFolder.createFolder(strFolderName + objImport.getName() + '/', mapFSParam);
					if (objFS == null) {
						sbufMsg.append(m_errorMessage);
						return 0;
					}
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * 获取文件库引用的文件
	 * 
	 * @param objFSFile
	 *            文件或者克隆的文件
	 * @return 引用的文件
	 */
	private final GridFSDBFile getRealFile(DBObject objFSFile) {
		// Only reference records resolve here. A record without ref_id, including a stored file
		// itself, gives null.
		if (objFSFile != null) {
			ObjectId objID = (ObjectId) objFSFile.get(FIELD_NAME_REF_ID);
			if (objID != null) {
				try {
					return getGridFS().findOne(objID);
				} catch (NullPointerException e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 获取当前文件引用的文件
	 * 
	 * @return 引用的文件
	 */
	public final DFile getRealFile() {
		// Returns the stored file that a reference record points to as a DFile, or null for
		// records that hold their own content.
		ObjectId objID = getRefID();
		if (objID != null) {
			return findOne(objID);
		}
		return null;
	}

	/**
	 * 获取当前文件引用的文件数量
	 * 
	 * @return 引用的文件
	 */
	public final int getRefFiles() {
		return getRefFiles(m_fsFile);
	}

	/**
	 * 获取指定文件引用的文件数量
	 * 
	 * @param objFSFile
	 *            原文件或者克隆的文件
	 * @return 引用的文件
	 */
	private int getRefFiles(DBObject objFSFile) {
		// Counts records whose ref_id is this record's _id, without owner filtering. It goes
		// through findAll, so it leaves that query's cursor in this instance's m_cursor.
		if (objFSFile != null) {
			ObjectId objID = (ObjectId) objFSFile.get("_id");
			if (objID != null) {
				BasicDBObject objCondition = new BasicDBObject(FIELD_NAME_REF_ID, objID);
				return findAll(objCondition, false, null, 1, -1);
			}
		}
		return 0;
	}

	/**
	 * 获取当前文件指向的物理文件的ID
	 * 
	 * @return 引用的文件
	 */
	private final ObjectId getRefID() {
		if (m_fsFile != null) {
			return (ObjectId) m_fsFile.get(FIELD_NAME_REF_ID);
		}
		return null;
	}

	/**
	 * 获取原文件的引用数
	 * 
	 * @return 引用的文件
	 */
	public final long getRefNum() {
		return getRefNum(m_fsFile);
	}

	/**
	 * 获取原文件的引用数
	 * 
	 * @param objFSFile
	 *            原文件或者克隆的文件
	 * @return 引用的文件
	 */
	protected final long getRefNum(DBObject objFSFile) {
		// Accepts ref stored as Long, Integer or Double; a missing field or any other type reads
		// as 0.
		if (objFSFile != null) {
			Object objRefNum = objFSFile.get(FIELD_NAME_REF_NUM);
			if (objRefNum != null) {
				if (objRefNum instanceof Long) {
					return ((Long) objRefNum).longValue();
				}
				if (objRefNum instanceof Integer) {
					return ((Integer) objRefNum).longValue();
				}
				if (objRefNum instanceof Double) {
					return ((Double) objRefNum).longValue();
				}
			}
		}
		return 0;
	}

	/**
	 * 根据文件记录删除缓存文件
	 * 
	 * @param objFSFile
	 */
	private final void deleteCacheFile(DBObject objFSFile) {
		// Cache files are deleted only when the mongodb.deleteCache property is true.
		if (Globals.getPropertyBoolean("mongodb.deleteCache", false)) {
			// Computing the path may itself generate and store a cacheFilename when the record has
			// none.
			File objCacheFile = new File(m_cacheDIR + File.separatorChar + m_bucketName + File.separatorChar
					+ getCacheFileName(objFSFile, getFilename(objFSFile), null));
			if (objCacheFile.exists()) {
				objCacheFile.delete();
			}
		}
	}

	/**
	 * 将数据转存到本地缓存文件
	 * 
	 * @return 本地缓存文件
	 */
	public final File getCacheFile() {
		// Materializes the content as a local file and returns it. The copy is rewritten whenever
		// it is missing or its size differs from the record's length.
		if (m_fsFile != null) {
			File objCacheFile = new File(m_cacheDIR + File.separatorChar + m_bucketName + File.separatorChar
					+ getCacheFileName(m_fsFile, getFilename(m_fsFile), null));
			if (!objCacheFile.exists() || objCacheFile.length() != getLength()) {
				GridFSDBFile objFSDBFile = getFSDBFile();
				if (objFSDBFile == null) {
					log.warn("无法获取实际文件对象：" + m_fsFile);
					m_errorMessage = "无法获取实际文件对象。";
					return null;
				}
				objCacheFile.getParentFile().mkdirs();
				OutputStream objOutputStream;
				try {
					objOutputStream = new FileOutputStream(objCacheFile, false);
				} catch (FileNotFoundException eNotFound) {
					log.warn("无法写入缓存文件：" + eNotFound.getMessage());
					m_errorMessage = "无法写入缓存文件。";
					return null;
				}
				try {
					objFSDBFile.writeTo(objOutputStream);
					objOutputStream.close();
				} catch (IOException eIO) {
					log.warn("写入文件异常：" + eIO.getMessage());
					m_errorMessage = "写入文件异常。";
					return null;
				}
			}
			return objCacheFile;
		}
		return null;
	}

	/**
	 * 根据文件信息ID，文件名和日期获取缓存文件名
	 * 
	 * @param fsFile
	 *            文件信息
	 * @param fileName
	 *            默认文件名
	 * @param defDate
	 *            默认日期
	 * @return 缓存文件名
	 */
	private final String getCacheFileName(DBObject fsFile, String fileName, Date defDate) {
		// Returns the cache name stored on the record, or for a reference the one on the stored
		// file it points to. If there is none, it generates and persists a new one.
		String strCacheFileName;
		Date uploadDate;

		if (fsFile != null) {
			DBObject objRealFile = getRealFile(fsFile);
			if (objRealFile != null) {
				fsFile = objRealFile;
			}
			// 已经生成了缓存文件名称，直接使用
			strCacheFileName = (String) fsFile.get(FIELD_NAME_CACHE_FILENAME);
			// No stored name yet: one is built from the stored record's filename and uploadDate
			// instead of the given arguments.
			if (strCacheFileName == null || strCacheFileName.length() == 0) {
				fileName = FileOperation.getValidFileName((String) fsFile.get(FILENAME));
				uploadDate = (Date) fsFile.get(UPLOADDATE);
			} else {
				// 指定缓存路径处理
				if (File.separatorChar != '\\') {
					// On systems whose separator is not a backslash, stored backslashes are turned
					// into the local separator.
					strCacheFileName = strCacheFileName.replace('\\', File.separatorChar);
				}
				uploadDate = defDate;
			}
		} else {
			strCacheFileName = null;
			uploadDate = defDate;
		}

		if (strCacheFileName == null || strCacheFileName.length() == 0) {
			// The pattern's slashes create year, month-day and hour directories, giving names like
			// "<yyyy>/<MM-dd>/<HH>/<mmss>-<n>-<name>". Here n is Math.round(random*10000), which
			// lies between 0 and 10000 inclusive. Two same-named files in the same second share a
			// directory and differ only by n.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM-dd/HH/mmss", Globals.getLocale());
			double dbRan = Math.random();
			if (uploadDate == null) {
				uploadDate = new Date();
			}
			strCacheFileName = String.format("%s-%s-%s", fmt.format(uploadDate), Long.valueOf(Math.round(dbRan
					* 10000)), fileName);
			// The generated name is written back to the record so that later calls resolve the
			// same cache file. With a null record nothing is written, and createFile stores the
			// name itself.
			if (fsFile != null) {
				// 只修改缓存文件名字段
				m_filesCollection.findAndModify(new BasicDBObject("_id", fsFile.get("_id")), new BasicDBObject("$set",
						new BasicDBObject(FIELD_NAME_CACHE_FILENAME, strCacheFileName)));
			}
		}
		return strCacheFileName;
	}

	/**
	 * 返回拥有人
	 * 
	 * @return
	 */
	public final Object getOwner() {
		if (m_fsFile != null) {
			Object objID = m_fsFile.get(FIELD_NAME_OWNER);
			return objID;
		}
		return null;
	}

	/**
	 * 返回拥有人数字ID
	 * 
	 * @return -1没有owner域，-2：owner不是合法数值，否则正常数值
	 */
	public final long getOwnerLongID() {
		// Example: an ObjectId owner returns -2, a missing owner returns -1, and an Integer 7
		// returns 7.
		Object objID = getOwner();
		if (objID instanceof Long) {
			return ((Long) objID).longValue();
		}
		if (objID instanceof Integer) {
			return ((Integer) objID).longValue();
		}
		if (objID != null) {
			return -2;
		}
		return -1;
	}

	/**
	 * 返回拥有人字符串ID
	 * 
	 * @return null:没有owner域，否则正常数值
	 */
	public final String getOwnerStringID() {
		Object objID = getOwner();
		if (objID != null) {
			return objID.toString();
		}
		return null;
	}

	/**
	 * 返回拥有人ObjectID
	 * 
	 * @return null:没有owner域，或者owner不是ObjectId，否则正常ObjectId
	 */
	public final ObjectId getOwnerID() {
		Object objID = getOwner();
		if (objID instanceof ObjectId) {
			return (ObjectId) objID;
		}
		return null;
	}

	/**
	 * 获取当前文件夹路径
	 * 
	 * @return 路径名称，/为分割符
	 */
	public final String getFolderName() {
		// Builds the path by following up_id links up to the root. A file uses its containing
		// folder, and a file without folder_id gives "".
		DBObject objUpData;
		ObjectId objUpID;

		if (m_fsFile != null) {
			if (isDirectory()) {
				objUpData = m_fsFile;
			} else {
				objUpID = (ObjectId) m_fsFile.get(FIELD_NAME_FOLDER_ID);
				if (objUpID == null) {
					return "";
				}
				objUpData = m_foldersCollection.findOne(objUpID);
			}
			StringBuffer sbufFolderName = new StringBuffer();
			// Trace for root→a→b starting at b: "/" is added, then "b/"; at a the result becomes
			// "/b/", then "a/b/". At the root only "/" is added, giving "/a/b/", because the
			// root's null up_id stops the loop before its empty name is inserted.
			while (objUpData != null) {
				sbufFolderName.insert(0, '/');
				objUpID = (ObjectId) objUpData.get(FIELD_NAME_UP_FOLDER_ID);
				if (objUpID == null) {
					break;
				}
				sbufFolderName.insert(0, (String) objUpData.get(FIELD_NAME_FOLDER_NAME));
				objUpData = m_foldersCollection.findOne(objUpID);
			}
			return sbufFolderName.toString();
		}
		return "";
	}

	/**
	 * 根据路径获取子文件
	 * 
	 * @param strFolderName
	 *            路径名称，/为分隔符
	 * @return 文件信息
	 */
	public final DFile getFolder(String strFolderName) {
		return getFolder(strFolderName, true);
	}

	/**
	 * 根据路径获取子文件
	 * 
	 * @param strFolderName
	 *            路径名称，/为分隔符
	 * @param bCheckOwner
	 * @return 文件信息
	 */
	public final DFile getFolder(String strFolderName, boolean bCheckOwner) {
		// An empty path means the root; otherwise slashes are normalized and a trailing '/' is
		// added.
		if (strFolderName == null || strFolderName.length() == 0) {
			strFolderName = "/";
		} else {
			strFolderName = StringUtils.replace(strFolderName.replace('\\', '/'), "//", "/");
			if (strFolderName.charAt(strFolderName.length() - 1) != '/') {
				strFolderName += '/';
			}
		}
		DBObject objUpFSFile;
		// The walk starts at this folder when it is the root or the path is relative. Otherwise it
		// starts at the root folder, found by a null up_id and, when owner checking applies, by
		// the owner.
		if (isDirectory() && (m_fsFile.get(FIELD_NAME_UP_FOLDER_ID) == null || strFolderName.charAt(0) != '/')) {
			objUpFSFile = m_fsFile;
		} else {
			BasicDBObject objCondition = new BasicDBObject();
			objCondition.put(FIELD_NAME_UP_FOLDER_ID, null);
			if (bCheckOwner && m_owner != null) {
				objCondition.put(FIELD_NAME_OWNER, m_owner);
			}
			DBCursor objCursor = m_foldersCollection.find(objCondition);
			if (!objCursor.hasNext()) {
				objCursor.close();
				m_errorMessage = (m_owner != null ? m_owner.toString() : "") + "没有根文件夹。";
				return null;
			}
			objUpFSFile = objCursor.next();
			// Several roots for one owner only produce a warning; the first one returned by the
			// query is used.
			if (m_owner != null) {
				if (objCursor.hasNext()) {
					log.warn("归属人：" + m_owner + "的数据中存在" + objCursor.count() + "个根文件夹！");
				}
			}
			objCursor.close();
		}

		StringBuffer sbufPathFind;
		if (strFolderName.charAt(0) == '/') {
			sbufPathFind = new StringBuffer(strFolderName.substring(1));
		} else {
			sbufPathFind = new StringBuffer(strFolderName);
		}
		// Each segment is matched by name under the previous folder; same-named siblings are
		// logged and the first one wins. A missing segment returns null with a message naming the
		// parent _id.
		while (sbufPathFind.length() > 0) {
			int nIndex = sbufPathFind.indexOf("/");
			String strName = sbufPathFind.substring(0, nIndex);
			BasicDBObject objCondition = new BasicDBObject();
			objCondition.put(FIELD_NAME_UP_FOLDER_ID, objUpFSFile.get("_id"));
			objCondition.put(FIELD_NAME_FOLDER_NAME, strName);
			DBCursor objCursor = m_foldersCollection.find(objCondition);
			if (!objCursor.hasNext()) {
				m_errorMessage = objUpFSFile.get("_id") + "下没有子文件夹：" + strName;
				objCursor.close();
				return null;
			}
			DBObject objFSFile = objCursor.next();
			if (log.isInfoEnabled() && objCursor.hasNext()) {
				log.info(objUpFSFile.get("_id") + "下有" + objCursor.count() + "个同名的文件夹：" + strName);
			}
			objCursor.close();
			objUpFSFile = objFSFile;
			sbufPathFind.delete(0, nIndex + 1);
		}

		// For "/" the loop does nothing, and the starting folder itself is returned.
		return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db, m_fs,
				m_filesCollection, m_foldersCollection, objUpFSFile);
	}

	/**
	 * 根据ID获取文件夹
	 * 
	 * @param strID
	 *            文件ID
	 * @return 文件信息
	 */
	public final DFile getFolderByID(String strID) {
		if (ObjectId.isValid(strID) == false) {
			m_errorMessage = "文件ID无效。";
			return null;
		}
		if (m_foldersCollection == null) {
			getGridFS();
			if (m_foldersCollection == null) {
				return null;
			}
		}
		DBObject objData = m_foldersCollection.findOne(new ObjectId(strID));
		if (objData != null) {
			return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db, m_fs,
					m_filesCollection, m_foldersCollection, objData);
		}
		return null;
	}

	/**
	 * 获取上级文件夹
	 * 
	 * @return 父文件信息
	 */
	public final DFile getParent() {
		// A folder's parent comes from up_id and a file's from folder_id; the root and files
		// without a folder return null.
		ObjectId objID;
		if (isDirectory()) {
			objID = (ObjectId) m_fsFile.get(FIELD_NAME_UP_FOLDER_ID);
		} else if (m_fsFile == null) {
			return null;
		} else {
			objID = (ObjectId) m_fsFile.get(FIELD_NAME_FOLDER_ID);
		}
		if (objID != null) {
			DBObject objFSFile = m_foldersCollection.findOne(objID);
			if (objFSFile != null) {
				return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db,
						m_fs, m_filesCollection, m_foldersCollection, objFSFile);
			}
		}
		return null;
	}

	/**
	 * 判断是不是文件夹
	 * 
	 * @return true是文件夹
	 */
	public final boolean isDirectory() {
		// Folder detection depends only on whether up_id is present, not on its value.
		if (m_fsFile != null) {
			return m_fsFile.containsField(FIELD_NAME_UP_FOLDER_ID);
		}
		return false;
	}

	/**
	 * 判断文件是否已经删除，只针对文件
	 * 
	 * @return true表示已经删除
	 */
	public final boolean isDeleted() {
		return isDeleted(m_fsFile);
	}

	/**
	 * 判断文件是否已经删除，只针对文件
	 * 
	 * @param objFSFile
	 *            原文件或者克隆的文件
	 * @return true表示已经删除
	 */
	protected final boolean isDeleted(DBObject objFSFile) {
		if (objFSFile != null) {
			Object objRefDel = objFSFile.get(FIELD_NAME_DELETED);
			if (objRefDel != null) {
				if (objRefDel instanceof Boolean) {
					return ((Boolean) objRefDel).booleanValue();
				}
				if (objRefDel instanceof Long) {
					return ((Long) objRefDel).longValue() > 0;
				}
				if (objRefDel instanceof Integer) {
					return ((Integer) objRefDel).longValue() > 0;
				}
			}
		}
		return false;
	}

	/**
	 * 修改名称
	 * 
	 * @param strNewName
	 *            新的名称
	 * @return 修改是否成功
	 */
	public boolean rename(String strNewName) {
		// Names that contain either slash, or that FileOperation.getValidFileName would alter, are
		// rejected.
		if (strNewName == null || strNewName.indexOf('/') >= 0 || strNewName.indexOf('\\') >= 0
				|| !strNewName.equals(FileOperation.getValidFileName(strNewName))) {
			m_errorMessage = "新名称不合法：" + strNewName;
			return false;
		}
		// Folders: the root has no parent and cannot be renamed, and a sibling that already has
		// the new name blocks the change.
		if (isDirectory()) {
			DFile objUpFolder = getParent();
			if (objUpFolder == null) {
				m_errorMessage = "不允许修改：" + getFolderName();
				return false;
			}
			// getFolder on the parent resolves the bare name relative to the parent.
			DFile objFolder = objUpFolder.getFolder(strNewName);
			if (objFolder != null) {
				m_errorMessage = "文件夹已存在：" + objFolder.getFolderName();
				return false;
			}
			// The whole folder record is saved, then the parent's last time is refreshed.
			m_fsFile.put(FIELD_NAME_FOLDER_NAME, strNewName);
			m_foldersCollection.save(m_fsFile);
			m_foldersCollection.findAndModify(new BasicDBObject("_id", objUpFolder.getId()),
					new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
			return true;
		} else {
			// Files: no duplicate-name check is made; the in-memory record gets the new name and
			// the whole document is saved.
			if (m_fsFile != null) {
				m_fsFile.put(FILENAME, strNewName);
				if (m_filesCollection == null) {
					getGridFS();
					if (m_filesCollection == null) {
						return false;
					}
				}
				ObjectId objUpFolderID = (ObjectId) m_fsFile.get(FIELD_NAME_FOLDER_ID);
				if (objUpFolderID != null) {
					WriteResult objResult = m_filesCollection.save(m_fsFile);
					if (objResult == null && log.isTraceEnabled()) {
						log.trace("保存数据返回空值。");
					}
					// 修改文件夹的最后修改时间
					m_foldersCollection.findAndModify(new BasicDBObject("_id", objUpFolderID),
							new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
				} else {
					m_filesCollection.save(m_fsFile);
				}
				return true;
			} else {
				m_errorMessage = "未加载文件信息。";
				return false;
			}
		}
	}

	/**
	 * 指定 where 查找后缓存的文件列表
	 * <ul>
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中类似JSON数据的操作中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的</li>
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件，JSON对象
	 * @return 查询到的文件列表
	 */
	public final List<DFile> find(DBObject objQuery) {
		return find(objQuery, true);
	}

	/**
	 * 指定 where 查找后缓存的文件列表
	 * <ul>
	 * <li>JSON 中的日期时间格式示例： { "name" : "kagami", "date" :
	 * {"$gt":{"$date":1347514846189}}}，java程序中类似JSON数据的操作中按上面示例的方法使用</li>
	 * <li>指定owner成员，则返回的数据是该人员的</li>
	 * </ul>
	 * 
	 * @param objQuery
	 *            查询条件，JSON对象
	 * @param bCheckOwner
	 *            是否指定归属人
	 * @return 查询到的文件列表
	 */
	public List<DFile> find(DBObject objQuery, boolean bCheckOwner) {
		// Runs the query through GridFS, which returns every match as a GridFSDBFile, and wraps
		// each one in a new DFile; an empty result also sets m_errorMessage.
		List<GridFSDBFile> lstFSFile;
		List<DFile> lstResult = new ArrayList<DFile>();
		if (objQuery == null) {
			return lstResult;
		}
		try {
			if (bCheckOwner && m_owner != null) {
				BasicDBObject objCondition = new BasicDBObject();
				objCondition.putAll(objQuery);
				objCondition.put(FIELD_NAME_OWNER, m_owner);
				lstFSFile = getGridFS().find(objCondition);
			} else {
				lstFSFile = getGridFS().find(objQuery);
			}
		} catch (NullPointerException e) {
			return lstResult;
		}
		if (lstFSFile == null || lstFSFile.size() == 0) {
			m_errorMessage = "找不到文件查询条件：" + objQuery;
			return lstResult;
		}
		for (int n = 0; n < lstFSFile.size(); n++) {
			lstResult.add(new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db,
					m_fs, m_filesCollection, m_foldersCollection, lstFSFile.get(n)));
		}
		return lstResult;
	}

	/**
	 * 根据ID查找文件
	 * 
	 * @param objID
	 *            文件ID
	 * @return 查找到的文件
	 */
	public final DFile find(ObjectId objID) {
		return findOne(objID);
	}

	/**
	 * 根据文件名获取所有该名称的文件
	 * 
	 * @param strFileName
	 *            文件名，可以包含路径
	 * @return 查找到的文件
	 */
	public final List<DFile> find(String strFileName) {
		return find(strFileName, true);
	}

	/**
	 * 根据文件名获取所有该名称的文件
	 * 
	 * @param strFileName
	 *            文件名，可以包含路径
	 * @param bCheckOwner
	 *            是否检查归属人
	 * @return 查找到的文件
	 */
	public final List<DFile> find(String strFileName, boolean bCheckOwner) {
		// Splits an optional folder path from the name at the last '/'. Example on a manager:
		// "a/b.txt" searches folder "/a/" for "b.txt"; on a folder instance, the same relative
		// prefix resolves under that folder. A null name returns null rather than an empty list.
		BasicDBObject objCondition = new BasicDBObject();

		if (strFileName == null) {
			m_errorMessage = "没有指定文件名。";
			return null;
		}
		// 判断是否包含路径
		String strFolderName;
		strFileName = StringUtils.replace(strFileName.replace('\\', '/'), "//", "/");
		int nIndex;
		if ((nIndex = strFileName.lastIndexOf('/')) >= 0) {
			strFolderName = strFileName.substring(0, nIndex + 1);
			if (strFolderName.charAt(0) != '/') {
				if (!isDirectory()) {
					strFolderName = '/' + strFolderName;
				}
			}
			strFileName = strFileName.substring(nIndex + 1);
		} else {
			strFolderName = null;
		}
		if (strFolderName != null) {
			DFile objFolder = getFolder(strFolderName, bCheckOwner);
			if (objFolder == null) {
				m_errorMessage = "文件夹不存在：" + strFolderName;
				return new ArrayList<DFile>();
			}
			objCondition.put(FIELD_NAME_FOLDER_ID, objFolder.getId());
		} else if (isDirectory()) {
			// 所在文件夹
			objCondition.put(FIELD_NAME_FOLDER_ID, getId());
		}
		// 文件名
		objCondition.put(FILENAME, strFileName);
		// 指定归属人
		if (bCheckOwner && m_owner != null) {
			objCondition.put(FIELD_NAME_OWNER, m_owner);
		}
		return find(objCondition, bCheckOwner);
	}

	/**
	 * 指定where查找文件
	 * 
	 * @param objQuery
	 *            查询条件
	 * @return 查找到的第一个文件
	 */
	public final DFile findOne(DBObject objQuery) {
		return findOne(objQuery, true);
	}

	/**
	 * 指定where查找文件
	 * 
	 * @param objQuery
	 *            查询条件
	 * @param bCheckOwner
	 *            是否检查归属人
	 * @return 查找到的第一个文件
	 */
	public DFile findOne(DBObject objQuery, boolean bCheckOwner) {
		// Returns the first match from GridFS, with the owner added to a copy of the query when
		// owner checking applies.
		GridFSDBFile objFSFile;
		try {
			if (bCheckOwner && m_owner != null) {
				BasicDBObject objCondition = new BasicDBObject();
				objCondition.putAll(objQuery);
				objCondition.put(FIELD_NAME_OWNER, m_owner);
				objFSFile = getGridFS().findOne(objCondition);
			} else {
				objFSFile = getGridFS().findOne(objQuery);
			}
		} catch (NullPointerException e) {
			return null;
		}
		if (objFSFile == null) {
			m_errorMessage = "找不到文件查询条件：" + objQuery;
			return null;
		}
		return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db, m_fs,
				m_filesCollection, m_foldersCollection, objFSFile);
	}

	/**
	 * 根据ID字符串查找文件
	 * 
	 * @param strID
	 *            文件ID
	 * @return 查找到的文件
	 */
	public final DFile getFileByID(String strID) {
		if (ObjectId.isValid(strID) == false) {
			m_errorMessage = "文件ID无效。";
			return null;
		}

		return findOne(new ObjectId(strID));
	}

	/**
	 * 根据ID查找文件，找不到时查找文件夹
	 * 
	 * @param objID
	 *            文件ID
	 * @return 查找到的文件
	 */
	public DFile findOne(ObjectId objID) {
		// Looks in .files first and falls back to .folders, so one id lookup serves both kinds of
		// record.
		GridFSDBFile objFSFile;
		try {
			objFSFile = getGridFS().findOne(objID);
		} catch (NullPointerException e) {
			return null;
		}
		if (objFSFile == null) {
			if (m_foldersCollection == null) {
				getGridFS();
				if (m_foldersCollection == null) {
					m_errorMessage = "找不到文件id为：" + objID;
					return null;
				}
			}
			DBObject objData = m_foldersCollection.findOne(objID);
			if (objData != null) {
				return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db,
						m_fs, m_filesCollection, m_foldersCollection, objData);
			} else {
				m_errorMessage = "找不到文件id为：" + objID;
				return null;
			}
		}
		return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db, m_fs,
				m_filesCollection, m_foldersCollection, objFSFile);
	}

	/**
	 * 根据文件名获取第一个该名称的文件
	 * 
	 * @param strFileName
	 *            文件名，可以包含路径
	 * @return 查找到的第一个文件
	 */
	public final DFile findOne(String strFileName) {
		return findOne(strFileName, true);
	}

	/**
	 * 根据文件名获取第一个该名称的文件
	 * 
	 * @param strFileName
	 *            文件名，可以包含路径
	 * @param bCheckOwner
	 *            是否检查归属人
	 * @return 查找到的第一个文件
	 */
	public DFile findOne(String strFileName, boolean bCheckOwner) {
		// Paths resolve as in find(String). With a folder part, the search is delegated to that
		// folder's findOne with the bare name, which then adds the folder's folder_id.
		String strFolderName;

		if (strFileName == null || strFileName.length() == 0) {
			m_errorMessage = "没有指定文件名。";
			return null;
		}
		// 判断是否包含路径
		strFileName = StringUtils.replace(strFileName.replace('\\', '/'), "//", "/");
		int nIndex;
		if ((nIndex = strFileName.lastIndexOf('/')) >= 0) {
			strFolderName = strFileName.substring(0, nIndex + 1);
			if (strFolderName.charAt(0) != '/') {
				if (!isDirectory()) {
					strFolderName = '/' + strFolderName;
				}
			}
			strFileName = strFileName.substring(nIndex + 1);
		} else {
			strFolderName = null;
		}
		GridFSDBFile objFSFile;
		try {
			if (strFolderName != null) {
				DFile objFolder = getFolder(strFolderName, bCheckOwner);
				if (objFolder == null) {
					m_errorMessage = "目录不存在：" + strFolderName;
					return null;
				}
				return objFolder.findOne(strFileName, bCheckOwner);
			} else {
				BasicDBObject objCondition = new BasicDBObject(FILENAME, strFileName);
				if (bCheckOwner && m_owner != null) {
					objCondition.append(FIELD_NAME_OWNER, m_owner);
				}
				// On a folder instance the match is restricted to files directly inside it; on a
				// manager a file in any folder matches.
				if (isDirectory()) {
					objCondition.append(FIELD_NAME_FOLDER_ID, getId());
				}
				objFSFile = getGridFS().findOne(objCondition);
			}
		} catch (NullPointerException e) {
			return null;
		}

		if (objFSFile == null) {
			m_errorMessage = "找不到文件：" + strFileName;
			return null;
		}
		return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db, m_fs,
				m_filesCollection, m_foldersCollection, objFSFile);
	}

	/**
	 * 查询所有文件在缓存中，按文件名升序排列
	 * 
	 * @return 文件个数，小于0表示不正常
	 */
	public synchronized int getFileList() {
		// Lists every record in .files, including references and deleted-marked ones, sorted by
		// filename and without an owner filter, and returns size().
		if (m_filesCollection == null) {
			getGridFS();
			if (m_filesCollection == null) {
				return -1;
			}
		}
		m_cursor = m_filesCollection.find().sort(new BasicDBObject(FILENAME, new Integer(1)));
		if (m_cursor != null) {
			return m_cursor.size();
		}
		return -1;
	}

	/**
	 * 查询所有文件在缓存中
	 * 
	 * @return 文件个数，小于0表示不正常
	 */
	public synchronized int getFileList(DBObject objQuery) {
		// Same as above, restricted by the given query.
		if (m_filesCollection == null) {
			getGridFS();
			if (m_filesCollection == null) {
				return -1;
			}
		}
		m_cursor = m_filesCollection.find(objQuery).sort(new BasicDBObject(FILENAME, new Integer(1)));
		if (m_cursor != null) {
			return m_cursor.size();
		}
		return -1;
	}

	/**
	 * 查询是否有下一个文件
	 * 
	 * @return 是否有下一个文件
	 */
	public synchronized boolean hasNext() {
		if (m_cursor != null) {
			return m_cursor.hasNext();
		}
		return false;
	}

	/**
	 * 返回下一个文件，自动同步操作
	 * 
	 * @return 文件
	 */
	public final synchronized DFile next() {
		// Callers check hasNext first. Each returned instance starts with no cursor of its own.
		if (m_cursor != null) {
			DBObject objFSFile = m_cursor.next();
			if (objFSFile != null) {
				return new DFile(m_providerName, m_dbName, m_owner, m_bucketName, m_cacheDIR, m_chunkSize, m_db,
						m_fs, m_filesCollection, m_foldersCollection, objFSFile);
			}
		}
		return null;
	}

	/**
	 * 返回数量，自动同步操作
	 * 
	 * @return 结果数量
	 */
	public final synchronized int count() {
		if (m_cursor != null) {
			return m_cursor.count();
		}
		return 0;
	}

	/**
	 * 关闭查询
	 */
	public synchronized void closeCursor() {
		// Closes and clears the cursor; with no cursor it does nothing.
		if (m_cursor != null) {
			m_cursor.close();
			m_cursor = null;
		}
	}

	/**
	 * 如果当前存在文件则调用DBObject类的containsField函数
	 */
	public boolean containsField(String strKey) {
		if (m_fsFile != null) {
			return m_fsFile.containsField(strKey);
		}
		return false;
	}

	/**
	 * 如果当前存在文件则调用DBObject类的get函数
	 */
	public Object get(String strKey) {
		if (m_fsFile != null) {
			return m_fsFile.get(strKey);
		}
		return null;
	}

	/**
	 * 获取 "aliases" 域
	 * 
	 * @return "aliases" 域
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public final List<?> getAliases() {
		if (m_fsFile != null) {
			return (List) m_fsFile.get(ALIASES);
		}
		return null;
	}

	/**
	 * 获取 "chunkSize" 域
	 * 
	 * @return "chunkSize" 域
	 */
	public final long getChunkSize() {
		// Only Long or Integer values count; anything else, including a missing field, gives 0.
		if (m_fsFile != null) {
			Object objVal = m_fsFile.get(CHUNKSIZE);
			if (objVal instanceof Long) {
				return ((Long) objVal).longValue();
			}
			if (objVal instanceof Integer) {
				return ((Integer) objVal).longValue();
			}
		}
		return 0;
	}

	/**
	 * 获取 "contentType" 域
	 * 
	 * @return "contentType" 域
	 */
	public final String getContentType() {
		if (m_fsFile != null) {
			return (String) m_fsFile.get(CONTENTTYPE);
		}
		return null;
	}

	/**
	 * 获取 "filename" 域，文件夹返回文件夹名称
	 * 
	 * @return "filename" 域
	 */
	public final String getFilename() {
		// Folders return their name, which is "" for the root.
		if (!isDirectory()) {
			return getFilename(m_fsFile);
		}
		return (String) m_fsFile.get(FIELD_NAME_FOLDER_NAME);
	}

	/**
	 * 获取 文件名
	 * 
	 * @param objFSFile
	 *            原文件或者克隆的文件
	 * @return "filename" 域
	 */
	public final String getFilename(DBObject objFSFile) {
		if (objFSFile != null) {
			return (String) objFSFile.get(FILENAME);
		}
		return null;
	}

	/**
	 * 获取 "_id" 域
	 * 
	 * @return "_id" 域
	 */
	public final ObjectId getId() {
		if (m_fsFile != null) {
			return (ObjectId) m_fsFile.get("_id");
		}
		return null;
	}

	/**
	 * 获取编号作为字符串
	 * 
	 * @return 编号作为字符串
	 */
	public final String getIdString() {
		if (m_fsFile != null) {
			ObjectId objID = (ObjectId) m_fsFile.get("_id");
			if (objID != null) {
				return objID.toString();
			}
		}
		return "";
	}

	/**
	 * 获取 文件长度
	 * 
	 * @return 文件长度
	 */
	public final long getLength() {
		if (m_fsFile != null) {
			Object objVal = m_fsFile.get(LENGTH);
			if (objVal instanceof Long) {
				return ((Long) objVal).longValue();
			}
			if (objVal instanceof Integer) {
				return ((Integer) objVal).longValue();
			}
		}
		return 0;
	}

	/**
	 * 获取 "md5" 域
	 * 
	 * @return "md5" 域
	 */
	public final String getMD5() {
		if (m_fsFile != null) {
			return (String) m_fsFile.get(MD5);
		}
		return null;
	}

	/**
	 * 获取 "metadata" 域
	 * 
	 * @return 返回 "metadata" 域
	 */
	public final DBObject getMetaData() {
		if (m_fsFile != null) {
			return (DBObject) m_fsFile.get(METADATA);
		}
		return null;
	}

	/**
	 * 获取 "uploadDate" 域
	 * 
	 * @return 返回 "uploadDate" 域
	 */
	public final Date getUploadDate() {
		if (m_fsFile != null) {
			return (Date) m_fsFile.get(UPLOADDATE);
		}
		return null;
	}

	/**
	 * 获取 上传日期
	 * 
	 * @return 上传日期
	 */
	public final long getUploadTime() {
		Date objDate = getUploadDate();
		if (objDate != null) {
			return objDate.getTime();
		}
		return 0;
	}

	/**
	 * 获取 上传日期的格式化显示字符串
	 * 
	 * @return 上传日期的格式化显示字符串
	 */
	public final String getUploadTimeStr() {
		Date objDate = getUploadDate();
		if (objDate != null) {
			// SimpleDateFormat is not thread-safe, so the shared formatter is used under its own
			// lock.
			synchronized (DATE_FORMATER) {
				return DATE_FORMATER.format(objDate);
			}
		}
		return "";
	}

	/**
	 * 获取 上传日期的格式化显示字符串
	 * 
	 * @param strFormat
	 *            格式化字符串
	 * @return 上传日期的格式化显示字符串
	 */
	public final String getUploadTimeStr(String strFormat) {
		Date objDate = getUploadDate();
		if (objDate != null) {
			SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
			return objFormatter.format(objDate);
		}
		return "";
	}

	/**
	 * 获取文件或者文件夹的最后修改日期
	 * 
	 * @return 获取文件或者文件夹最后修改日期
	 */
	public final Date getLastModifiedDate() {
		// Folders get last when their contents change; records without it fall back to uploadDate.
		if (m_fsFile != null) {
			Date objDate = (Date) m_fsFile.get(FIELD_NAME_LAST_MODIFIED);
			if (objDate != null) {
				return objDate;
			}
			return getUploadDate();
		}
		return null;
	}

	/**
	 * 获取文件或者文件夹的最后修改日期
	 * 
	 * @return 获取文件或者文件夹最后修改日期
	 */
	public final long getLastModified() {
		Date objDate = getLastModifiedDate();
		if (objDate != null) {
			return objDate.getTime();
		}
		return 0;
	}

	/**
	 * 获取文件或者文件夹的最后修改日期
	 * 
	 * @return 文件或者文件夹最后修改日期的格式化显示字符串
	 */
	public final String getLastModifiedStr() {
		Date objDate = getLastModifiedDate();
		if (objDate != null) {
			synchronized (DATE_FORMATER) {
				return DATE_FORMATER.format(objDate);
			}
		}
		return "";
	}

	/**
	 * 获取文件或者文件夹的最后修改日期
	 * 
	 * @param strFormat
	 *            格式化字符串
	 * @return 文件或者文件夹最后修改日期的格式化显示字符串
	 */
	public final String getLastModifiedStr(String strFormat) {
		Date objDate = getLastModifiedDate();
		if (objDate != null) {
			SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
			return objFormatter.format(objDate);
		}
		return "";
	}

	/**
	 * 如果当前存在文件则调用DBObject类的keySet函数
	 * 
	 * @return DBObject类的keySet函数返回的对象
	 */
	public Set<String> keySet() {
		if (m_fsFile != null) {
			return m_fsFile.keySet();
		}
		return null;
	}

	/**
	 * 读取当前文件的块数
	 * 
	 * @return 当前文件的块数
	 */
	public int numChunks() {
		// A reference record has no chunks of its own, so the stored file's chunk count is used.
		// Otherwise the count is ceil(length / chunkSize); for example, 600000 bytes with
		// 261120-byte chunks gives 3.
		GridFSDBFile objRealFile = getRealFile(m_fsFile);
		if (objRealFile != null) {
			return objRealFile.numChunks();
		}
		long lChunkSize = getChunkSize();
		if (lChunkSize > 0) {
			double fLength = getLength();
			fLength /= lChunkSize;
			return (int) Math.ceil(fLength);
		}
		return 0;
	}

	/**
	 * @see org.bson.BasicBSONObject#put(java.lang.String, Object)
	 */
	public Object put(String key, Object val) {
		// Changes made through put, putAll and setMetaData stay in memory until save.
		if (m_fsFile != null) {
			return m_fsFile.put(key, val);
		}
		return null;
	}

	/**
	 * @see org.bson.BasicBSONObject#putAll(java.util.Map)
	 */
	public void putAll(Map<String, Object> map) {
		if (m_fsFile != null) {
			m_fsFile.putAll(map);
		}
	}

	/**
	 * @see org.bson.BasicBSONObject#putAll(org.bson.BSONObject)
	 */
	public void putAll(BSONObject obj) {
		if (m_fsFile != null) {
			m_fsFile.putAll(obj);
		}
	}

	/**
	 * 将当前指定的文件数据保存到数据库中
	 */
	public void save() {
		// Writes the whole current record into .files, replacing the document with the same _id.
		if (m_filesCollection == null) {
			getGridFS();
			if (m_filesCollection == null) {
				return;
			}
		}
		m_filesCollection.save(m_fsFile);
	}

	/**
	 * 设置 metadata 域
	 * 
	 * @param objMetadata
	 *            metadata域值
	 */
	public void setMetaData(DBObject objMetadata) {
		if (m_fsFile != null) {
			m_fsFile.put(METADATA, objMetadata);
		}
	}

	/**
	 * 获取当前文件对应的二进制输入流
	 * 
	 * @return 返回当前文件的数据流
	 */
	public InputStream getInputStream() {
		// Serves the local cache copy when it exists with the expected length, otherwise a stream
		// straight from GridFS. Returns null when the stored file cannot be resolved.
		if (m_fsFile != null) {
			File objCacheFile = new File(m_cacheDIR + File.separatorChar + m_bucketName + File.separatorChar
					+ getCacheFileName(m_fsFile, getFilename(m_fsFile), null));
			if (objCacheFile.exists() && objCacheFile.length() == getLength()) {
				try {
					return new FileInputStream(objCacheFile);
				} catch (FileNotFoundException eNotFound) {
					m_errorMessage = "打开缓存文件失败：" + eNotFound.getMessage();
				}
			}
			try {
				return getFSDBFile().getInputStream();
			} catch (NullPointerException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 删除文件
	 * 
	 * @return 删除是否成功
	 */
	public boolean remove() {
		// Removes a file, a reference or a folder tree, keeping shared content alive while
		// references to it exist. Returns false with m_errorMessage on refusal or failure.
		ObjectId objFolderID;
		long lRefNum;

		if (m_fsFile != null) {
			// The owner check applies only when both this instance and the record have an owner; a
			// mismatch refuses the deletion.
			if (m_owner != null) {
				Object objOwnerID = getOwner();
				if (objOwnerID != null) {
					if (!m_owner.equals(objOwnerID)) {
						m_errorMessage = "文件不在归属范围内，不允许删除。";
						log.info("归属人：" + m_owner + "试图删除归属人为：" + objOwnerID + "的文件：" + getId());
						return false;
					}
				}
			}
			if (!isDirectory()) {
				objFolderID = (ObjectId) m_fsFile.get(FIELD_NAME_FOLDER_ID);
				boolean bIsDeleted;
				// A reference record: the stored file's count is adjusted, and its content is
				// deleted only if it is marked deleted and this was its last reference. Then the
				// reference record is removed.
				GridFSDBFile objRealFile = getRealFile(m_fsFile);
				if (m_filesCollection == null) {
					getGridFS();
					if (m_filesCollection == null) {
						return false;
					}
				}
				if (objRealFile != null) {
					lRefNum = getRefNum(objRealFile);
					bIsDeleted = isDeleted(objRealFile);
					boolean bUpdateRef = true;
					// A missing or zero ref triggers a recount that includes this reference, and
					// ref is set to count-1; for example, 3 references found sets ref to 2. When
					// the stored file is marked deleted and this is its only reference, the count
					// is not written, because the content is removed next.
					if (lRefNum < 1) {
						lRefNum = getRefFiles(objRealFile);
						closeCursor();
						bUpdateRef = false;
						if (lRefNum > 1 || !bIsDeleted) {
							m_filesCollection.findAndModify(new BasicDBObject("_id", objRealFile.getId()),
									new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_REF_NUM,
											new Integer((int) lRefNum - 1))));
						}
					}
					// 原文件已标记删除且没有其他引用时删除物理文件
					if (bIsDeleted && lRefNum <= 1) {
						try {
							deleteCacheFile(objRealFile);
							getGridFS().remove((ObjectId) objRealFile.getId());
						} catch (NullPointerException e) {
							return false;
						}
					} else {
						// When ref was already positive, it is decremented by one.
						if (bUpdateRef) {
							m_filesCollection.findAndModify(new BasicDBObject("_id", objRealFile.getId()),
									new BasicDBObject("$inc", new BasicDBObject(FIELD_NAME_REF_NUM, new Integer(-1))));
						}
					}
					// The reference record itself is always removed in this branch.
					WriteResult objResult = m_filesCollection
							.remove(new BasicDBObject("_id", m_fsFile.get("_id")));
					if (objResult == null && log.isTraceEnabled()) {
						log.trace("删除数据返回空值。");
					}
					if (objFolderID != null) {
						// 修改文件夹的最后修改时间
						m_foldersCollection.findAndModify(new BasicDBObject("_id", objFolderID),
								new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
					}
					return true;
				} else {
					// A stored file with references is only marked deleted, with a recounted ref
					// when none was stored. Its chunks stay for the references, and listings hide
					// it. Without references, the cache copy and the GridFS file are removed.
					lRefNum = getRefNum(m_fsFile);
					BasicDBObject objData = new BasicDBObject(FIELD_NAME_DELETED, new Boolean(true));
					if (lRefNum <= 0) {
						lRefNum = getRefFiles();
						if (lRefNum > 0) {
							objData.put(FIELD_NAME_REF_NUM, new Integer((int) lRefNum));
						}
					}
					if (lRefNum > 0) {
						// 有被其他文件引用，不能删除，只做删除标记
						m_filesCollection.findAndModify(new BasicDBObject("_id", getId()),
								new BasicDBObject("$set", objData));
						if (objFolderID != null) {
							// 修改文件夹的最后修改时间
							m_foldersCollection.findAndModify(new BasicDBObject("_id", objFolderID),
									new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
						}
						return true;
					}
					try {
						deleteCacheFile(m_fsFile);
						getGridFS().remove((ObjectId) getId());
						if (objFolderID != null) {
							// 修改文件夹的最后修改时间
							m_foldersCollection.findAndModify(new BasicDBObject("_id", objFolderID),
									new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
						}
						return true;
					} catch (NullPointerException e) {
						return false;
					}
				}
			} else {
				// A folder: subfolders are removed recursively, then its files, and the first
				// failure stops the walk and takes that child's message; the folder record goes
				// last. Children are separate instances, so their own queries do not disturb this
				// instance's cursor.
				objFolderID = (ObjectId) m_fsFile.get(FIELD_NAME_UP_FOLDER_ID);
				DFile objSubFolder, objFile;
				getSubFolders();
				while (hasNext()) {
					objSubFolder = next();
					if (!objSubFolder.remove()) {
						m_errorMessage = objSubFolder.getErrorMessage();
						return false;
					}
				}
				getFiles();
				while (hasNext()) {
					objFile = next();
					if (!objFile.remove()) {
						m_errorMessage = objFile.getErrorMessage();
						return false;
					}
				}
				closeCursor();
				// 下级文件删除完，才删除文件夹
				m_foldersCollection.remove(new BasicDBObject("_id", getId()));
				if (objFolderID != null) {
					// 修改文件夹的最后修改时间
					m_foldersCollection.findAndModify(new BasicDBObject("_id", objFolderID),
							new BasicDBObject("$set", new BasicDBObject(FIELD_NAME_LAST_MODIFIED, new Date())));
				}
				return true;
			}
		}
		m_errorMessage = "文件信息未加载。";
		return false;
	}

	/**
	 * 移动当前文件到目标位置
	 * 
	 * @param objFolder
	 *            目标文件夹
	 * @return 移动是否成功
	 */
	public boolean move(DFile objFolder) {
		// Moves a file or folder by changing only its folder_id or up_id; the same owner rule as
		// in remove applies.
		if (m_owner != null) {
			Object objOwnerID = getOwner();
			if (objOwnerID != null) {
				if (!m_owner.equals(objOwnerID)) {
					m_errorMessage = "文件不在归属范围内，不允许移动。";
					log.info("归属人：" + m_owner + "试图移动归属人为：" + objOwnerID + "的文件：" + getId());
					return false;
				}
			}
		}
		ObjectId objID;
		if (objFolder == null) {
			m_errorMessage = "没有指定移动到的文件夹。";
		} else if (!objFolder.isDirectory()) {
			m_errorMessage = "移动到的对象不是文件夹对象。";
		} else if (Objects.equals(objFolder.getId(), objID = getId())) {
			m_errorMessage = "移动到的文件夹相同。";
		} else if (isDirectory()) {
			// Walks up from the target; meeting this folder means the target lies inside it.
			// Example: moving "/a/" into "/a/b/" meets a on the way up and is refused.
			DFile objUp = objFolder;
			while (objUp != null) {
				if (Objects.equals(objUp.getId(), objID)) {
					m_errorMessage = "当前文件夹是目标文件夹的父文件夹 ，不能移动。";
					return false;
				}
				objUp = objUp.getParent();
			}
			m_foldersCollection.findAndModify(new BasicDBObject("_id", objID), new BasicDBObject("$set",
					new BasicDBObject(FIELD_NAME_UP_FOLDER_ID, objFolder.getId())));
			return true;
		} else if (m_fsFile != null) {
			m_filesCollection.findAndModify(new BasicDBObject("_id", objID), new BasicDBObject("$set",
					new BasicDBObject(FIELD_NAME_FOLDER_ID, objFolder.getId())));
			return true;
		} else {
			m_errorMessage = "数据未初始化。";
		}
		return false;
	}

	/**
	 * 将内容写入指定文件
	 * 
	 * @param objFile
	 *            指定文件
	 * @return 数据转存的长度
	 */
	public long writeTo(File objFile) {
		// Returns the number of bytes written, or -1 on failure; the stream is closed here as
		// well.
		if (objFile == null) {
			m_errorMessage = "指定的文件为空。";
		} else {
			FileOutputStream objOut = null;
			try {
				objOut = new FileOutputStream(objFile);
				return writeTo(objOut);
			} catch (FileNotFoundException eNotFound) {
				log.warn("写文件“" + objFile.getAbsolutePath() + "”异常：" + eNotFound);
			} finally {
				if (objOut != null) {
					try {
						objOut.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 将数据转存到的数据流
	 * 
	 * @param objOutput
	 *            数据流
	 * @return 数据转存的长度
	 */
	public long writeTo(OutputStream objOutput) {
		// Refreshes the cache copy if needed, copies it to the given stream and closes that
		// stream. Returns the byte count, or -1 on failure.
		InputStream objInput;
		byte[] arrayData;
		long lLength;
		OutputStream objOutputStream;
		int nBytesRead;

		if (objOutput == null) {
			m_errorMessage = "输出流为空。";
			return -1;
		}
		if (m_fsFile == null) {
			m_errorMessage = "文件信息未加载。";
			return -1;
		}
		File objCacheFile = new File(m_cacheDIR + File.separatorChar + m_bucketName + File.separatorChar
				+ getCacheFileName(m_fsFile, getFilename(m_fsFile), null));
		if (!objCacheFile.exists() || objCacheFile.length() != getLength()) {
			GridFSDBFile objFSDBFile = getFSDBFile();
			if (objFSDBFile == null) {
				log.warn("无法获取实际文件对象：" + m_fsFile);
				m_errorMessage = "无法获取实际文件对象。";
				return -1;
			}
			objCacheFile.getParentFile().mkdirs();
			// If the cache file cannot be opened, the content is written straight to the caller's
			// stream and the stored length is returned.
			boolean bDirect = false;
			try {
				objOutputStream = new FileOutputStream(objCacheFile, false);
			} catch (FileNotFoundException eNotFound) {
				log.warn("无法写入缓存文件：" + eNotFound.getMessage());
				objOutputStream = objOutput; // 直接输出
				bDirect = true;
			}
			try {
				objFSDBFile.writeTo(objOutputStream);
				objOutputStream.close();
				// 如果直接输出，下面的读取代码不再执行
				if (bDirect) {
					return objFSDBFile.getLength();
				}
			} catch (IOException eIO) {
				log.warn((bDirect ? "直接输出数据" : "写入文件") + "异常：" + eIO.getMessage());
				m_errorMessage = (bDirect ? "直接输出数据" : "写入文件") + "异常。";
				return -1;
			}
		}
		// Even after a refresh, a cache size that disagrees with the record's length is refused.
		if (!objCacheFile.exists() || objCacheFile.length() != getLength()) {
			log.warn("缓存文件大小为" + objCacheFile.length() + "与库信息不一致：" + m_fsFile);
			m_errorMessage = "缓存文件大小为" + objCacheFile.length() + "与库信息不一致。";
			return -1;
		}
		// 读取缓存文件输出数据
		objInput = null;
		try {
			objInput = new FileInputStream(objCacheFile);
			// Copies in buffers of the configured chunk size and flushes after each write.
			arrayData = new byte[m_chunkSize];
			lLength = 0;
			for (nBytesRead = objInput.read(arrayData); nBytesRead > 0; nBytesRead = objInput.read(arrayData)) {
				objOutput.write(arrayData, 0, nBytesRead);
				objOutput.flush();
				lLength += nBytesRead;
			}
			// The caller's stream is closed here, so it cannot be written to afterwards.
			objOutput.close();
		} catch (FileNotFoundException eNotFount) {
			m_errorMessage = "缓存文件“" + objCacheFile.getAbsolutePath() + "”不能访问:" + eNotFount.getMessage();
			return -1;
		} catch (IOException eIO) {
			m_errorMessage = "写数据失败:" + eIO.getMessage();
			return -1;
		} finally {
			if (objInput != null) {
				try {
					objInput.close();
				} catch (IOException e) {
				}
			}
		}
		return lLength;
	}

	/**
	 * 将内容写入指定文件
	 * 
	 * @param strFileName
	 *            文件名
	 * @return 数据转存的长度
	 */
	public final long writeTo(String strFileName) {
		return writeTo(new File(strFileName));
	}

	/**
	 * 输出当前连接名称、数据库、bucket、归属人和文件信息
	 * 
	 * @return 输出参数
	 */
	@Override
	public String toString() {
		// Format: provider -> db -> bucket, then " - owner" when an owner is set, then a line with
		// the record kind and the record, then the default class@hash text.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(m_providerName).append(" -> ").append(m_dbName).append(" -> ").append(m_bucketName);
		if (m_owner != null) {
			sbuf.append(" - ").append(m_owner);
		}
		sbuf.append("\r\n");
		if (m_fsFile != null) {
			if (isDirectory()) {
				sbuf.append("文件夹：");
			} else {
				sbuf.append("文件：");
			}
			sbuf.append(m_fsFile.toString()).append("\r\n");
		}
		sbuf.append(getClass().getName()).append('@').append(Integer.toHexString(hashCode()));
		return sbuf.toString();
	}

	/**
	 * 测试程序
	 * 
	 * @param args
	 *            参数
	 */
	public static void main(String[] args) {
		String strFileName;
		ObjectId objID;

		// Manual exercise against provider "attachmentProvider" and database "test": lookups by
		// path and id, a rename, a full listing and two uploads.
		DFile objMgr = new DFile("attachmentProvider", "test");
		strFileName = "E:\\通过命令上传.zip";
		DFile objFile = objMgr.findOne(strFileName);
		if (objFile == null) {
			log.info(objMgr.getErrorMessage());
		} else {
			log.info("文件ID：" + objFile.getId() + "\t文件名：" + objFile.getFilename());
		}
		strFileName = "link-to file10.zip";
		objFile = objMgr.findOne(strFileName);
		if (objFile == null) {
			log.info(objMgr.getErrorMessage());
		} else {
			log.info("文件ID：" + objFile.getId() + "\t文件名：" + objFile.getFilename());
		}
		objID = new ObjectId("50245a4bb4a0d5a64facfb6d");
		objFile = objMgr.findOne(objID);
		if (objFile == null) {
			log.info(objMgr.getErrorMessage());
		} else {
			log.info("文件ID：" + objFile.getId() + "\t文件名：" + objFile.getFilename());
		}
		objID = new ObjectId("5024b6f64ddd1afd893cde07");
		objFile = objMgr.findOne(objID);
		if (objFile == null) {
			log.info(objMgr.getErrorMessage());
		} else {
			log.info("文件ID：" + objFile.getId() + "\t文件名：" + objFile.getFilename());
			// The new name contains a backslash, so rename returns false, and its message explains
			// why.
			log.info("重命名：" + objFile.rename("E:\\通过命令上传.zip") + " :" + objFile.getErrorMessage());
		}
		objID = new ObjectId("5024b780d2b3bbe474b342ba");
		objFile = objMgr.findOne(objID);
		if (objFile == null) {
			log.info(objMgr.getErrorMessage());
		} else {
			log.info("文件ID：" + objFile.getId() + "\t文件名：" + objFile.getFilename());
		}

		// getFileList fills this manager's cursor, which the loop drains and closeCursor releases.
		log.info("文件总数：" + objMgr.getFileList());
		int nCount = 1;
		while (objMgr.hasNext()) {
			objFile = objMgr.next();
			log.info(nCount + "\t文件ID：" + objFile.getId() + " 时间：" + objFile.getUploadTimeStr() + " 大小："
					+ objFile.getLength() + "\t文件名：" + objFile.getFilename());
			nCount++;
		}
		objMgr.closeCursor();
		objID = new ObjectId("5034ffc23bbb72800f765264");
		objFile = objMgr.findOne(objID);
		if (objFile != null) {
			log.info("保存文件到：E:\\test 大小：" + objFile.writeTo("E:\\test") + " " + objMgr.getErrorMessage());
		}
		objFile = objMgr.createFile(new File("e:\\NciicServicesPortType.class"));
		if (objFile != null) {
			log.info("添加文件：" + objFile.getId());
		}
		objFile = objMgr.createFile(new File("e:\\all_packages-x86-5.19.zip"));
		if (objFile != null) {
			log.info("添加文件：" + objFile.getId());
		}
	}
}
