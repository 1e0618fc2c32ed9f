/*
 * Abstract base for managers that keep one object type in a MongoDB collection named by
 * getTableNameMain, offering counts, paged finds, first-match lookup, aggregation stats and backup
 * copies. getDB fetches a database handle from MongoDBManager per provider and DB class; when the
 * transaction ID is above 0 the handle is shared through the static g_mapTranDB. beginTransactions
 * and commit keep a nesting count per transaction in g_mapTranCount, and cleanupTransaction clears
 * both maps once commit brings the count to zero, or on rollback. getCollection and
 * getBackupCollection are built lazily on getDB, and the find methods add subclass conditions
 * through fillConditionFind before handing an _id-only cursor to MongoDBFindResult.
 */
package com.lornelor.model.mongodb;

import com.lornelor.b2c.util.IntHashMap;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;
import com.lornelor.util.management.DynamicMBeanAbstract2;
import com.lornelor.util.management.DynamicMBeanAttribute;
import com.lornelor.util.management.DynamicMBeanOperation;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.BSONObject;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MongoDBObjectMgr <DataClass extends BaseObject> extends BaseObjectMgrAbstract<DataClass> implements Serializable, BaseObjectMgr<DataClass> {
	private static Logger log = LoggerFactory.getLogger(MongoDBObjectMgr.class);
	public static final long serialVersionUID = 1;
	public static final String COLLECTION_NAME_CONFIG = "CONFIG";
	/**
	 * Static and shared by every manager: keyed by provider name plus '-' plus DEFAULT_DB_CLASS,
	 * each value maps a transaction ID to its MongoDatabase. Access is guarded by synchronizing on
	 * this map.
	 */
	private static HashMap<String,IntHashMap> g_mapTranDB = new HashMap<String,IntHashMap>();	// 事务对应的对象
	/**
	 * Same key as g_mapTranDB; each value maps a transaction ID to an Integer nesting depth.
	 * Access is guarded by synchronizing on this map.
	 */
	private static HashMap<String,IntHashMap> g_mapTranCount = new HashMap<String,IntHashMap>();	// 事务对应的数量
	
	/**
	 * Cache of provider name to config name to XMLProperties, filled on demand by getConfig.
	 */
	private static Map<String,Map<String,XMLProperties>> g_mapConfig = new Hashtable<String,Map<String,XMLProperties>>();

	// 提供给子类设置数据库
	public static String DEFAULT_DB_CLASS = MongoDBManager.DEFAULT_DB_CLASS;

	// 删除数据进行备份的collection的名称后缀
	public static final String BACKUP_DEL_COLLECTION_NAME_SUFFIX = "_DEL";
	// 修改数据进行备份的collection名称后缀
	public static final String BACKUP_MODIFY_COLLECTION_NAME_SUFFIX = "_BACKUP";

	/**
	 * Management bean whose attribute and operation arrays are both null, so it exposes neither
	 * attributes nor operations.
	 */
	public class MongoDBObjectMgrMBean extends DynamicMBeanAbstract2<MongoDBObjectMgr<?>>  {
		public MongoDBObjectMgrMBean(MongoDBObjectMgr<?> owner, String objectName, String description) {
			super(owner, objectName, description);
		}
		protected DynamicMBeanAttribute<MongoDBObjectMgr<?>>[] getAttributes() {
			return null;
		}
		protected DynamicMBeanOperation<MongoDBObjectMgr<?>>[] getOperations() {
			return null;
		}
	}

	private UserMgr	m_userMgr;	// 用户管理对象
	protected User	m_operUser;	// 操作用户对象

	/**
	 * Transient handles are null after deserialization and are rebuilt on the next getter call.
	 */
	private transient MongoDatabase	m_db;
	private transient DFile	m_dfsMgr;
	private transient MongoCollection<Document>	m_collection;
	private transient MongoCollection<Document>	m_backupCollection;

	public abstract BaseObject getBaseObject(Object id);

	public MongoDBObjectMgr() {
		super();
		// An ID of -1 keeps beginTransactions, commit and getDB away from the shared transaction
		// maps, which they only use for IDs above 0.
		m_nTranID = -1;
	}

	public MongoDBObjectMgr(MgrProvider provider, String typeName, UserMgr objUserMgr, User objOperUser, int nTranID) {
		super(provider,typeName);
		m_userMgr		= objUserMgr;
		m_operUser		= objOperUser;
		m_nTranID		= nTranID;
	}

	protected DynamicMBeanAbstract2<?> getMBean() {
		return new MongoDBObjectMgrMBean(this, String.format("com.lornelor:type=model,provider=provider,providerName=%s,name=%s@%s",
				getProviderName(), getClass().getSimpleName(), Integer.toHexString(hashCode())), "数据管理对象");
	}

	public XMLProperties getConfig(String strConfigName) {
		// Configs are cached per provider first, then per name, so managers of one provider share
		// a single config object per name.
		Map<String,XMLProperties> mapConfig = g_mapConfig.get(getProviderName());
		if (mapConfig == null) {
			mapConfig = new Hashtable<String,XMLProperties>();
			g_mapConfig.put(getProviderName(), mapConfig);
		}
		XMLProperties objConfig = mapConfig.get(strConfigName);
		if (objConfig == null) {
			// The database is only touched on a cache miss; the config is bound to the CONFIG
			// collection.
			objConfig = new MongoDBConfig(strConfigName, getDB().getCollection(COLLECTION_NAME_CONFIG));
			mapConfig.put(strConfigName, objConfig);
		}
		
		return objConfig;
	}

	// 获取当前操作的用户对象
	public User getOperator() {
		return m_operUser;
	}

	public Object getOperatorUserID() {
		return m_operUser != null ? m_operUser.getObjectId() : null;
	}

	// 设置当前操作者ID
	public void setOperatorUserId(Object userId) {
		// Skips the lookup when the ID is null or already matches the current operator.
		if (userId != null && !userId.equals(getOperatorUserID())) {
			// Prefers the injected user manager; otherwise asks the provider for one scoped to the
			// current operator and transaction.
			User user = m_userMgr != null ? m_userMgr.get(userId) : getProvider().getUserMgr(getOperatorUserID(), getTransactionID()).get(userId);
			// An unknown ID leaves the current operator unchanged.
			if (user != null) m_operUser = user;
		}
	}

	/**
	 * 开始事务的申请，由于MongoDB没有事务控制，此处只在内存中记录事务的叠加次数
	 */
	@Override
	public void beginTransactions() {
		// Transaction IDs of 0 or below are not counted.
		if (m_nTranID > 0) {
			// 首先增加次数
			String strKey = getProviderName() + '-' + DEFAULT_DB_CLASS;
			synchronized (g_mapTranCount) {	// just for beginTransactions、rollback、commit互斥
				IntHashMap mapTranIDToCount = g_mapTranCount.get(strKey);
				if (mapTranIDToCount != null) {
					Integer nCount = (Integer)mapTranIDToCount.get(m_nTranID);
					// Example: the first begin stores 1; a nested begin reads 1, stores 2 and
					// returns early, so only the outermost begin gets past this point.
					if (nCount != null) {
						int nNewCount = nCount.intValue() + 1;
						mapTranIDToCount.put(m_nTranID, new Integer(nNewCount));
						// 如果计数大于1，则不做进一步的处理
						if (nNewCount  > 1) {
							log.debug("第" + nCount + "个事务叠加，不做启动事务处理");
							return;
						}
					} else {
						mapTranIDToCount.put(m_nTranID, new Integer(1));
					}
				} else {
					mapTranIDToCount = new IntHashMap(1000);
					mapTranIDToCount.put(m_nTranID, new Integer(1));
					g_mapTranCount.put(strKey, mapTranIDToCount);
				}
				
			}
		}
	}

	// 回滚操作，做为全体活动事务的回滚操作，将影响整个系统，所以暂时不实现
	@Override
	public void rollback() {
		log.error("未实现");
		// Drops this transaction's shared database handle and nesting count no matter how deeply
		// it was nested.
		cleanupTransaction(m_nTranID);
	}

	/**
	 * 提交当前事务，会将事务相关的全部申请全部提交
	 */
	@Override
	public void commit() {
		if (m_nTranID > 0) {
			// 先减少计数，然后判断是否进一步处理
			String strKey = getProviderName() + '-' + DEFAULT_DB_CLASS;
			synchronized (g_mapTranCount) {	// just for beginTransactions、rollback、commit互斥
				IntHashMap mapTranIDToCount = g_mapTranCount.get(strKey);
				if (mapTranIDToCount != null) {
					Integer nCount = (Integer)mapTranIDToCount.get(m_nTranID);
					if (nCount != null) {
						// Example: a count of 2 becomes 1 and commit returns; a count of 1 becomes
						// 0 and commit falls through to cleanup. With no stored count, cleanup
						// runs at once.
						int nNewCount = nCount.intValue() - 1;
						mapTranIDToCount.put(m_nTranID, new Integer(nNewCount));
						// 如果计数大于0，则不做进一步的处理
						if (nNewCount > 0) {
							log.debug("还有" + nCount + "个事务叠加，不做提交处理");
							return;
						}
					}
				}
			}
			
			// 清除事务支持相关数据
			cleanupTransaction(m_nTranID);
		}
	}

	/**
	 * 获取集合中对象的总数量
	 * @return -1：执行异常
	 */
	public final long getTotal() {
		// 查询数据
		try {
			// A null collection from an empty table name also ends up here as an exception, so the
			// caller gets -1 with the error message set.
			return getCollection().count();
		} catch (Exception e) {
			this.setErrorMessage(("获取总数失败：" + e));
			log.warn(this.getErrorMessage(), e);
			return -1;
		}
	}

	/**
	 * 获取用户下数据的数量
	 * @param objUserID	用户ID
	 * @return 数据数量
	 */
	public final long getTotal(Object objUserID) {
		// Counts documents whose _owner equals the given ID; errors are not caught here and reach
		// the caller.
		Document objQuery = new Document("_owner", objUserID);
		return getCollection().count(objQuery);
	}

	// 获取用户管理对象
	public final UserMgr getUserMgr() {
		if (m_userMgr != null) return m_userMgr;

		// Without an injected manager, a new lookup through the provider happens on every call.
		return getProvider().getUserMgr(getOperatorUserID(), getTransactionID());
	}

	/**
	 * The two locks are taken one after the other and never nested, each guarding the map it is
	 * named after.
	 */
	private void cleanupTransaction(int nTranID) {
		if (nTranID > 0) {
			String strKey = getProviderName() + '-' + DEFAULT_DB_CLASS;
			synchronized (g_mapTranDB) {	// just for cleanupTransaction
				IntHashMap mapTranIDToDB;
				// 删除数据库对象
				if ((mapTranIDToDB = g_mapTranDB.get(strKey)) != null) {
					mapTranIDToDB.removeKey(nTranID);
				}
			}
			
			synchronized (g_mapTranCount) {	// just for beginTransactions、rollback、commit互斥
				IntHashMap mapTranIDToCount;
				// 删除计数
				if ((mapTranIDToCount = g_mapTranCount.get(strKey)) != null) {
					mapTranIDToCount.removeKey(nTranID);
				}
			}
		}
	}

	// 获取 MongoDatabase 对象
	public final MongoDatabase getDB() {
		// Cached per instance. For a transaction ID above 0, every manager with the same provider,
		// DB class and transaction ID shares one MongoDatabase. The first lookup runs under the
		// lock too and is repeated inside it before a new handle is fetched.
		if (m_db == null) {
			// 获取当前事务处理对应的数据库对象
			if (m_nTranID > 0) {
				// Must match the key built by beginTransactions, commit and cleanupTransaction so
				// all of them address the same transaction entries.
				String strKey = getProviderName() + '-' + DEFAULT_DB_CLASS;
				IntHashMap mapTranIDToDB = null;
				// 先查找事务已经对应的数据库对象
				synchronized (g_mapTranDB) {
				if (g_mapTranDB.containsKey(strKey)) {
					mapTranIDToDB = g_mapTranDB.get(strKey);
					m_db = (MongoDatabase)mapTranIDToDB.get(m_nTranID);
					if (m_db != null) {
						return m_db;
					}
				}
				}
				synchronized (g_mapTranDB) {	// just for getDB
					// Repeats the lookup under the lock in case another thread stored a handle for
					// this transaction between the two blocks.
					if (mapTranIDToDB != null && (m_db = (MongoDatabase)mapTranIDToDB.get(m_nTranID)) != null) {
						return m_db;
					}
					
					if (mapTranIDToDB != null) {
						// 事务列表中有数据库对应列表，而该事务的数据库没找到
						m_db = MongoDBManager.getDB(getProviderName(), DEFAULT_DB_CLASS);
						mapTranIDToDB.put(m_nTranID, m_db);
					} else {
						// 事务列表中没有数据库对应列表
						m_db = MongoDBManager.getDB(getProviderName(), DEFAULT_DB_CLASS);
						// No map exists yet for this provider and DB class, so one is created with
						// room for 1000 transactions and registered.
						mapTranIDToDB = new IntHashMap(1000);
						mapTranIDToDB.put(m_nTranID, m_db);
						g_mapTranDB.put(strKey, mapTranIDToDB);
					}
				}
			} else {
				// Outside a transaction the handle is cached only in this instance.
				m_db = MongoDBManager.getDB(getProviderName(), DEFAULT_DB_CLASS);
			}	
		}
		
		return m_db;
	}

	// 获取 DFileMgr 对象
	protected final DFile getDFSMgr() {
		if (m_dfsMgr == null) {
			// Built once per instance from the same provider name and DB class as the database
			// handle.
			m_dfsMgr = new DFile(getProviderName(), DEFAULT_DB_CLASS);
		}

		return m_dfsMgr;
	}

	// 获取collection表对象
	public final MongoCollection<Document> getCollection() {
		if (m_collection == null) {
			String collectionName = getTableNameMain();
			// Logs and returns null without caching, so a later call tries again; a null database
			// also leaves the result null.
			if (collectionName == null || collectionName.length() == 0) {
				log.error("管理对象返回的集合名称为空！");
				return null;
			}
			MongoDatabase db = getDB();
			if (db != null) {
				m_collection = db.getCollection(collectionName);
			}
		}

		return m_collection;
	}

	// 获取备份collection表对象
	public final MongoCollection<Document> getBackupCollection() {
		if (m_backupCollection == null) {
			String strCollectionName = getTableNameMain();
			if (strCollectionName == null || strCollectionName.length() == 0) {
				log.error("管理对象返回的备份集合名称为空！");
				return null;
			}
			// Example: a main table named items gives the backup collection items_BACKUP.
			m_backupCollection = getDB().getCollection(strCollectionName + BACKUP_MODIFY_COLLECTION_NAME_SUFFIX);
		}

		return m_backupCollection;
	}

	/**
	 * 备份指定ID的数据到_DEL集合中
	 * @param id		数据ID
	 * @return 是否成功
	 */
	protected final boolean backup(Object id) {
		// Reads the full current document by _id before anything is written, so a missing document
		// returns false with no backup written.
		FindIterable<Document> cur = getCollection().find(MapperUtil.fillIDCondition(new BasicDBObject(), "_id", id));
		if (cur != null) {
			Document data = cur.first();
			if (data != null) {
				// Deleted copies go to the main name plus _DEL, separate from the _BACKUP
				// collection used for modified data.
				MongoCollection<Document> backupCollection = getDB().getCollection(getTableNameMain() + BACKUP_DEL_COLLECTION_NAME_SUFFIX);
				if (backupCollection != null) {
					// 插入到_DEL表中，ID重复时修改数据ID
					try {
						backupCollection.insertOne(data);
					} catch(MongoException e) {
						switch(e.getCode()) {
						case 11000:	// 重复Key插入异常
							// On a duplicate key the copy gets a fresh ObjectId and keeps the
							// original ID under del-data-id, so repeated backups of one ID are all
							// kept.
							Document newData = new Document();
							newData.putAll(data);
							newData.put("del-data-id", data.get("_id"));
							newData.put("_id", new ObjectId());
							backupCollection.insertOne(newData);
							break;
						default:
							log.info("插入删除备份数据异常Code：{} {}", e.getCode(), e.getMessage());
							// Rethrown from inside a catch block, so the sibling catch below does
							// not handle it and the exception reaches the caller.
							throw e;
						}
					} catch(Exception e) {
						// 异常日志
						log.error("备份数据：{}异常：{}", id, e.getMessage());
						return false;
					}

					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * 删除指定ID的数据对象
	 * @param lstID     数据ID列表
	 * @return 是否成功
	 */
	public boolean delete(List<Object> lstID) {
		return false;
	}

	/**
	 * 删除数据项
	 * @param objectID		数据项对应的ID
	 * @return 是否成功
	 */
	public boolean delete(Object objectID) {
		return false;
	}

	/**
	 * 删除指定UserID的数据对象
	 * @param objUserID     用户ID
	 * @return 是否成功
	 */
	public boolean deleteByUser(Object objUserID) {
		return false;
	}

	/**
	 * 查找数据列表
	 * @param userId			所属用户ID
	 * @param orderBy			排序字段
	 * @param isOrderAsc		是否升序
	 * @param pageNum			取第几页的记录
	 * @param pageSize			分页数量
	 * @return					查询列表结果
	 */
	public synchronized FindResult<DataClass> find(Object userId, String orderBy, boolean isOrderAsc, int pageNum, int pageSize) {
		// Synchronized on the manager, like the other find overload that takes a FindProperty.
		BasicDBObject query = new BasicDBObject();
		MongoCollection<Document> collection = getCollection();
		if (userId != null) {
			// The owner condition is added only for a non-null user; fillConditionFind still
			// receives the user ID either way.
			query = MapperUtil.fillIDCondition(query, "_owner", userId);
		}

		query = fillConditionFind(query, userId);

		// Only _id is projected; the result object also receives the collection, query and paging
		// arguments.
		return new MongoDBFindResult<DataClass>(this, collection, query, collection.find(query).projection(new Document("_id", new Boolean(true))), orderBy, isOrderAsc, pageNum, pageSize);
	}

	/**
	 * 查找数据列表
	 * @param propCondition		查询条件
	 * @param orderBy			排序字段
	 * @param isOrderAsc		是否升序
	 * @param pageNum			取第几页的记录
	 * @param pageSize			分页数量
	 * @return					查询列表结果
	 */
	@Override
	public synchronized FindResult<DataClass> find(FindProperty propCondition, String orderBy, boolean isOrderAsc, int pageNum, int pageSize) {
		BasicDBObject query;
		MongoCollection<Document> collection = getCollection();

		if (propCondition != null) {
			BasicDBObject condition = Operator.toQueryObject(propCondition);
			// The subclass conditions are applied only when a condition is given; a null condition
			// matches every document.
			query = fillConditionFind(condition, null);
			if (log.isDebugEnabled()) log.debug("查询条件：{}\r\n填充其他条件后：{}", condition, query);
		} else {
			if (log.isDebugEnabled()) log.debug("获取所有数据");
			query = new BasicDBObject();
		}

		return new MongoDBFindResult<DataClass>(this, collection, query, collection.find(query).projection(new BasicDBObject("_id", new Boolean(true))), orderBy, isOrderAsc, pageNum, pageSize);
	}
	protected abstract BasicDBObject fillConditionFind(BasicDBObject query, Object userId);

	/**
	 * 查找数据列表
	 * @param userId			所属用户ID
	 * @param creatorUserId		创建用户ID
	 * @param name				名称
	 * @param status			状态
	 * @param propCondition		查询条件
	 * @param findType			查询条件和其他查询条件的关系，且|或
	 * @param orderBy			排序字段
	 * @param isOrderAsc		是否升序
	 * @param pageNum			取第几页的记录
	 * @param pageSize			分页数量
	 * @return					查询列表结果
	 */
	public FindResult<DataClass> find(Object userId, Object creatorUserId,
									String name, int status, FindProperty propCondition,
									FindProperty.FindType findType, String orderBy, boolean isOrderAsc, int pageNum, int pageSize) {
		// Criteria are folded in one at a time: an AND appends a top-level field, anything else
		// wraps the query built so far together with the new criterion in an $or. Example: owner
		// u, creator c and status 1 with an OR type give
		// {$or:[{$or:[{_owner:u},{_creator:c}]},{_status:1}]}.
		BasicDBObject query = new BasicDBObject();
		MongoCollection<Document> collection = getCollection();
		// Counts the criteria already added; the first one always goes in as a plain field.
		int count = 0;
		if (userId != null) {
			query.put("_owner", userId);
			count ++;
		}
		if (creatorUserId != null) {
			if (count > 0) {
				if (findType == FindProperty.FindType.FIND_TYPE_AND) {
					query.append("_creator", creatorUserId);
				} else {
					query = new BasicDBObject("$or", new BasicDBObject[]{query, new BasicDBObject("_creator", creatorUserId)});
				}
			} else {
				query.put("_creator", creatorUserId);
			}

			count ++;
		}
		// A status below 0 means the status is not filtered.
		if (status > -1) {
			if (count > 0) {
				if (findType == FindProperty.FindType.FIND_TYPE_AND) {
					query.append("_status", new Integer(status));
				} else {
					query = new BasicDBObject("$or", new BasicDBObject[]{query, new BasicDBObject("_status", new Integer(status))});
				}
			} else {
				query.put("_status", new Integer(status));
			}

			count ++;
		}
		if (name != null) {
			if (count > 0) {
				if (findType == FindProperty.FindType.FIND_TYPE_AND) {
					query.append("_name", name);
				} else {
					query = new BasicDBObject("$or", new BasicDBObject[]{query, new BasicDBObject("_name", name)});
				}
			} else {
				query.put("_name", name);
			}

			count ++;
		}
		if (propCondition != null) {
			Iterator<FindProperty> iterFindCondition = propCondition.iterator();
			while(iterFindCondition.hasNext()) {
				FindProperty currentCondition = iterFindCondition.next();
				if (count > 0) {
					// Each sub-condition uses its own find type, not the findType argument; putAll
					// overwrites a field that is already present.
					if (currentCondition.getFindType() == FindProperty.FindType.FIND_TYPE_AND) {
						query.putAll((BSONObject) Operator.toQueryObject(currentCondition));
					} else {
						query = new BasicDBObject("$or", new BasicDBObject[]{query, Operator.toQueryObject(currentCondition)});
					}
				} else {
					query.putAll((BSONObject) Operator.toQueryObject(currentCondition));
				}

				count ++;
			}

		}

		query = fillConditionFind(query, userId);

		return new MongoDBFindResult<DataClass>(this, collection, query, collection.find(query).projection(new BasicDBObject("_id", new Boolean(true))), orderBy, isOrderAsc, pageNum, pageSize);
	}

	/**
	 * 获取符合条件的第一个数据，无排序
	 * @param propCondition		查询条件
	 * @return 数据对象
	 */
	@Override
	public DataClass findOne(FindProperty propCondition) {
		if (propCondition != null) {
			// A null condition returns null without querying.
			BasicDBObject query = Operator.toQueryObject(propCondition);

			// Takes the first match in natural order, fetching only its _id.
			FindIterable<Document> cur = getCollection().find(fillConditionFind(query, null)).projection(new BasicDBObject("_id", new Boolean(true)));
			Document result = cur != null ? cur.first() : null;
			// The full object is then loaded through get with that ID.
			return result != null ? this.get(result.get("_id")) : null;
		} else {
			return null;
		}
	}

	/**
	 * 统计数据
	 * @param operators			统计阶段操作
	 * @param orderBy			排序字段
	 * @param isOrderASC		是否升序
	 * @param pageNum			取第几页的记录
	 * @param pageSize			分页数量
	 * @return					统计结果
	 */
	@Override
	public StatResult<Map<String,Object>> stat(StageOperator[] operators,
                                               String orderBy, boolean isOrderASC, int pageNum,
                                               int pageSize) {
		// Room is reserved for the optional sort and skip stages added after the operator stages.
		List<BasicDBObject> pipelines = new ArrayList<BasicDBObject>(operators.length + 2);
		for(StageOperator oper : operators)
		{
			// One operator may expand into several pipeline stages; a null result adds none.
			BasicDBObject[] pipeline = Operator.toDBObject(oper);
			if (pipeline != null) {
				for(BasicDBObject obj : pipeline) {
					pipelines.add(obj);
				}
			}
		}

		if (orderBy != null && orderBy.length() > 0) {
			// Example: orderBy total with ascending set adds {$sort:{total:1}}.
			pipelines.add(new BasicDBObject("$sort", new Document(orderBy, Integer.valueOf(isOrderASC ? 1 : -1))));
		}

		if (pageNum > 1 && pageSize > 0) {
			// Example: page 3 with page size 20 adds {$skip:40}; page 1 or below adds no skip
			// stage.
			pipelines.add(new BasicDBObject("$skip", Integer.valueOf((pageNum - 1) * pageSize)));
		}

		if (log.isTraceEnabled()) {
			log.trace("统计：{}", StringUtils.toString(pipelines));
		}
		AggregateIterable<Document> out = getCollection().aggregate(pipelines);
		// The empty HashMap serves only as a prototype whose class is instantiated for each result
		// row.
		return new MongoDBStatResult<Map<String,Object>>(out, pageSize, new HashMap<String,Object>());
	}
}
