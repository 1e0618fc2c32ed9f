/*
 * Keeps one MongoDB document in memory as the state of a model object and maps a typed property
 * API onto it. A subclass constructor passes an id, loadFromDB finds the document by _id in the
 * manager's collection, and then the subclass hook loadOtherFromDB loads its extra data. Setters
 * write into m_data under the name the manager's getRealPropName gives and raise m_isChange. save
 * then replaces the stored document when the object was loaded, or inserts it through create
 * otherwise, and afterwards saves the related objects registered through change. Getters accept a
 * single value, a Collection or a String[] under a key and coerce it to the requested type,
 * returning the first usable element or all of them.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectAbstract;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.FindProperty;
import com.lornelor.model.ModelException;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.MongoDBUser;
import com.lornelor.model.util.Globals;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MongoDBObject extends BaseObjectAbstract implements
		Serializable, BaseObject {
	public static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory
			.getLogger("com.lornelor.model.mongodb.MongoDBObject");
	/**
	 * 分布式文件存储参数名前缀
	 */
	public final static String KEY_PREFIX_DFS = "DFS";
	/**
	 * 用户参数名前缀
	 */
	public final static String KEY_PREFIX_USER = "USER";
	/**
	 * Reserved document keys for system data; checkPropName refuses to delete any of them, and
	 * create and save maintain the two time fields.
	 */
	public final static String FIELD_NAME_GEN_TIME = "_gen_time";
	public final static String FIELD_NAME_MOD_TIME = "_mod_time";
	public final static String FIELD_NAME_NAME = "_name";
	public final static String FIELD_NAME_OWNER = "_owner";
	public final static String FIELD_NAME_CREATOR = "_creator";
	public final static String FIELD_NAME_LAST_MODIFIED_BY = "_lastmod";
	public final static String FIELD_NAME_STATUS = "_status";
	/**
	 * SimpleDateFormat is not thread-safe, so formatDate locks this shared instance. The pattern
	 * gives the year, the month name, the day, an AM/PM marker and 12-hour time with unpadded
	 * minutes and seconds, in the locale from Globals.
	 */
	protected final static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat(
			"yyyy年 MMMM dd a h:m:s", Globals.getLocale());

	/**
	 * Callers with their own pattern build a fresh formatter instead, as getPropTimeStr(String,
	 * String) does, so only this shared instance needs the lock.
	 */
	protected static String formatDate(Date objDate) {
		synchronized (DATE_FORMATER) {
			return DATE_FORMATER.format(objDate);
		}
	}
	/**
	 * Id used to address the stored document in delete, save, copy and reload. It is set after a
	 * successful load or create, and it can differ in type from m_data's _id, because setObjectID
	 * stores the converted form in the document but the raw argument here.
	 */
	protected Object m_id;
	/**
	 * The whole stored document. Every property getter and setter works on it directly, and save
	 * writes it back as a full replacement rather than as a per-field update.
	 */
	protected Document m_data;
	/**
	 * 已修改的相关对象
	 */
	private Map<String, BaseObject> m_changeObjects;

	/**
	 * Hook for subclass data kept outside the main document. loadFromDB calls it after m_data is
	 * set, and its result becomes the load result.
	 */
	protected abstract boolean loadOtherFromDB(Object id);

	/**
	 * Called by create after the insert, and by save after the replace or even when nothing
	 * changed. A false result leaves m_isChange set, so the object still counts as changed.
	 */
	protected abstract boolean saveOtherToDB(Object id);

	/**
	 * Called by delete(int) after the backup and before the main document is removed. On false the
	 * main document stays stored.
	 */
	protected abstract boolean deleteOtherFromDB(Object id);

	/**
	 * Narrows the superclass manager to the MongoDB manager; the cast fails if the object was
	 * built with a manager of another kind.
	 */
	public MongoDBObjectMgr<? extends BaseObject> getMgr() {
		return (MongoDBObjectMgr<?>) super.getMgr();
	}

	/**
	 * Used by copyTo to get a manager for another provider, so that the copied document can be
	 * loaded back as an object there.
	 */
	protected abstract MongoDBObjectMgr<? extends BaseObject> getMgr(
			String strProviderName);

	/**
	 * 指定参数名是否为系统参数
	 * 
	 * @param strPropName
	 *            参数名称
	 * @return 如果为系统参数返回true,否则返回false
	 */
	protected abstract boolean isSystemProp(String strPropName);

	/**
	 * Leaves m_data unset. The getters dereference m_data, so an object built this way needs data
	 * from a load before they are used.
	 */
	public MongoDBObject() {
	}

	/**
	 * Picks the user manager in order: the given one, else the manager itself when it is a
	 * UserMgr, else one from the manager's provider for the same operator and transaction. It then
	 * tries to load objID. On success m_id and m_isLoad are set; otherwise a fresh document
	 * holding only status 0 is started, so a later save inserts it.
	 */
	public MongoDBObject(BaseObjectMgrAbstract<?> mgr, UserMgr userMgr,
			Object objID) {
		super(mgr);
		if (userMgr != null) {
			m_userMgr = userMgr;
		} else {
			if (mgr instanceof UserMgr) {
				m_userMgr = (UserMgr) mgr;
			} else {
				m_userMgr = mgr.getProvider().getUserMgr(
						mgr != null ? mgr.getOperator() : null,
						mgr != null ? mgr.getTransactionID() : -1);
			}
		}
		// Cleared before loading, so a just-loaded object starts unchanged.
		m_isChange = false;
		if (objID != null) {
			if (loadFromDB(objID)) {
				m_id = objID;
				m_isLoad = true;
				return;
			}
		}
		m_isLoad = false;
		m_data = new Document();
		// Status is the one field every new object carries from the start; getStatus returns -1
		// only when this field is missing.
		m_data.put(getMgr().getRealPropName(FIELD_NAME_STATUS), new Integer(0));
	}

	/**
	 * Appends an id to a field, turning it into a list when needed. An absent field gets the bare
	 * id, not a one-element list. Duplicates in a collection or a single value are detected by
	 * equals, while String[] entries are compared by string form. Finding the id already present
	 * returns true without marking a change.
	 */
	protected boolean addIDData(String strFieldName, Object objDataID) {
		if (objDataID != null) {
			// Built only for the case where the id must be appended; the early returns discard it.
			BasicDBList lstResult = new BasicDBList();
			Object objPropData = m_data.get(strFieldName);
			if (objPropData != null) {
				if (objPropData instanceof Collection<?>) {
					Iterator<?> iter = ((Collection<?>) objPropData).iterator();
					while (iter.hasNext()) {
						Object objID = iter.next();
						if (objDataID.equals(objID)) {
							return true;
						}
					}
					lstResult.addAll((Collection<?>) objPropData);
				} else if (objPropData instanceof String[]) {
					String[] vals = (String[]) objPropData;
					for (String str : vals) {
						if ((str != null) && (str.length() > 0)) {
							if (str.equals(objDataID.toString())) {
								return true;
							}
						}
						((List<Object>) lstResult).add(str);
					}
				} else {
					if (objDataID.equals(objPropData)) {
						return true;
					}
					((List<Object>) lstResult).add(objPropData);
				}
				((List<Object>) lstResult).add(objDataID);
				// Example: a field holding 'a', given 'b', becomes ['a','b']; given 'a' again, it
				// is left as it is.
				m_data.put(strFieldName, lstResult);
			} else {
				m_data.put(strFieldName, objDataID);
			}
			m_isChange = true;
		} else {
			setErrorMessage("数据ID为空。");
			return false;
		}
		return true;
	}

	/**
	 * Removes an id from a field. Collection entries match by equals or by equal string form. A
	 * single value must be equal. If a collection lost nothing, it returns without
	 * writing or marking a change. The String[] branch always rewrites the field as a list and
	 * marks a change. An absent field returns false.
	 */
	protected boolean removeIDData(String fieldName, Object dataId) {
		if (dataId != null) {
			boolean result = false;
			Object propData = m_data.get(fieldName);
			if (propData != null) {
				if (propData instanceof Collection<?>) {
					BasicDBList lstResult = new BasicDBList();
					Iterator<Object> iter = ((Collection<Object>) propData)
							.iterator();
					while (iter.hasNext()) {
						Object objID = iter.next();
						// Comparing by toString lets a stored ObjectId or Long match the same id
						// passed as a String.
						if ((objID.equals(dataId))
								|| (objID.toString().equals(dataId.toString()))) {
							result = true;
						} else {
							((List<Object>) lstResult).add(objID);
						}
					}
					// Equal sizes mean no entry matched, so result is still false here.
					if (lstResult.size() == ((Collection<?>) propData).size()) {
						return result;
					}
					m_data.put(fieldName, lstResult);
				} else if (propData instanceof String[]) {
					String[] vals = (String[]) propData;
					BasicDBList lstResult = new BasicDBList();
					for (String str : vals) {
						if ((str != null) && (str.length() > 0)) {
							if (str.equals(dataId.toString())) {
								result = true;
								continue;
							}
						}
						lstResult.add(str);
					}
					m_data.put(fieldName, lstResult);
				} else {
					if (dataId.equals(propData)) {
						result = true;
						m_data.remove(fieldName);
					} else {
						return false;
					}
				}
				m_isChange = true;
			}
			return result;
		} else {
			setErrorMessage("指定的类别ID为空。");
			return false;
		}
	}

	protected BaseObjectMgrAbstract<? extends BaseObject> getMgrAbstract() {
		return getMgr();
	}

	/**
	 * Returns false and sets an error message for any reserved field name or any name the subclass
	 * marks as system. It checks the name exactly as given, before the getRealPropName mapping
	 * that the delete methods apply afterwards.
	 */
	private final boolean checkPropName(String strPropName) {
		if (FIELD_NAME_GEN_TIME.equals(strPropName)
				|| FIELD_NAME_MOD_TIME.equals(strPropName)
				|| FIELD_NAME_NAME.equals(strPropName)
				|| FIELD_NAME_OWNER.equals(strPropName)
				|| FIELD_NAME_CREATOR.equals(strPropName)
				|| FIELD_NAME_LAST_MODIFIED_BY.equals(strPropName)
				|| FIELD_NAME_STATUS.equals(strPropName)
				|| isSystemProp(strPropName)) {
			setErrorMessage(strPropName + "为保留的参数名称。");
			return false;
		}
		return true;
	}

	/**
	 * Normalizes a string id by trying a UUID, then a valid ObjectId string, then a long, and
	 * otherwise returns it unchanged; non-strings pass through. Example: '42' becomes Long 42,
	 * while a UUID string stays a String in canonical lowercase form.
	 */
	private final Object convertID(Object objID) {
		if (objID instanceof String) {
			try {
				return UUID.fromString((String) objID).toString();
			} catch (Exception ex1) {
				if (ObjectId.isValid((String) objID)) {
					return new ObjectId((String) objID);
				}
				try {
					return new Long(Long.parseLong((String) objID));
				} catch (NumberFormatException ex2) {
					return objID;
				}
			}
		} else {
			return objID;
		}
	}

	/**
	 * On a miss, m_data keeps what it held, which is null before the first load. m_loadTime is
	 * only updated after a document is found. Any exception becomes an error message and a false
	 * result.
	 */
	private boolean loadFromDB(Object id) {
		// Trace-only check that logs with a stack trace when a load follows the last successful
		// one within 500 ms, so the caller path of repeated loads shows in the log.
		if (log.isTraceEnabled()) {
			long time = System.currentTimeMillis() - m_loadTime;
			if (time < 500) {
				log.trace("{}毫秒内重复加载数据:{}", time, id, new Exception(
						"频繁加载数据"));
			}
		}
		if (id != null) {
			MongoCollection<Document> col;
			try {
				BasicDBObject condition = MapperUtil.fillIDCondition(
						new BasicDBObject(), "_id", id);
				col = getMgr().getCollection();
				FindIterable<Document> cur = col.find(condition);
				Document data;
				// Only the first matching document is used; a miss returns false without touching
				// m_data.
				if ((cur == null) || ((data = cur.first()) == null)) {
					if (log.isTraceEnabled()) {
						log.trace(
								"加载数据：{}基本信息失败查询条件：{} Collection：{} DB：{}", id,
								condition, col.getNamespace().getFullName(),
								getMgr().getDB().getName());
					}
					return false;
				}
				// m_data is replaced before the subclass hook runs, so loadOtherFromDB can read
				// the fresh document.
				m_data = data;
				try {
					return loadOtherFromDB(getObjectId());
				} finally {
					m_loadTime = System.currentTimeMillis();
				}
			} catch (Exception ex) {
				setErrorMessage(getProviderName() + "从库加载：" + id + " 的数据异常："
						+ ex);
				log.error(getErrorMessage(), ex);
			}
		}
		return false;
	}

	/**
	 * Registers a related object for save and reload to handle afterwards. The key is the class
	 * string plus the object id, so registering the same object again replaces its entry, and
	 * objects whose id is still null share one key per class.
	 */
	protected void change(BaseObject objData) {
		if (objData != null) {
			if (m_changeObjects == null) {
				m_changeObjects = new Hashtable<String, BaseObject>();
			}
			m_changeObjects.put(objData.getClass().toString()
					+ objData.getObjectId(), objData);
		}
	}

	/**
	 * Follows one of two paths. From another MongoDBObject it copies the raw document, optionally
	 * without _id, and writes it straight to the database, replacing this object's stored document
	 * when m_id is set and inserting a new one otherwise. From any other BaseObject it copies
	 * through copyBaseObject and copyOther, then saves with isUpdateTime false so the source's
	 * times are kept.
	 */
	public boolean copy(BaseObject objCopyFrom, boolean bWithID)
			throws ModelException {
		if (objCopyFrom instanceof MongoDBObject) {
			Document data = new Document();
			// putAll makes a shallow copy, so nested lists are shared with the source's in-memory
			// document.
			data.putAll(((MongoDBObject) objCopyFrom).m_data);
			if (!bWithID) {
				data.remove("_id");
			}
			if (m_id != null) {
				// The stored document is written first; reload then refreshes m_data from the
				// database and reloads any registered related objects.
				getMgr()
						.getCollection()
						.updateOne(
								MapperUtil.fillIDCondition(new BasicDBObject(),
										"_id", m_id), data);
				reload();
				return true;
			} else {
				MongoCollection<Document> collection = getMgr().getCollection();
				// insertOne adds a generated _id to data when it has none, and the load below
				// reads that _id.
				collection.insertOne(data);
				if (loadFromDB(data.get("_id"))) {
					m_id = data.get("_id");
					m_data = data;
					m_isLoad = true;
					m_isChange = false;
					return true;
				}
				setErrorMessage("重新加载数据失败。");
			}
		} else if (objCopyFrom != null) {
			copyBaseObject(this, objCopyFrom);
			copyOther(objCopyFrom);
			if (bWithID) {
				m_data.put("_id", objCopyFrom.getObjectId());
				if (m_id == null) {
					m_id = m_data.get("_id");
				}
			}
			// The source's creation and modification times are written under the raw field names.
			// The save below keeps them, because with isUpdateTime false neither create nor the
			// replace path overwrites a time that is present.
			m_data.put(FIELD_NAME_GEN_TIME, objCopyFrom.getGenDate());
			m_data.put(FIELD_NAME_MOD_TIME, objCopyFrom.getModDate());
			return save(getObjectMgr().getTransactionID(), false);
		} else {
			setErrorMessage("对象为空！");
		}
		return false;
	}

	public final BaseObject copyTo(String strNewProviderName) {
		return copyTo(strNewProviderName, true, -1);
	}

	public BaseObject copyTo(String strNewProviderName, int nTranID) {
		return copyTo(strNewProviderName, true, nTranID);
	}

	/**
	 * 复制对象
	 * 
	 * @param strNewProviderName
	 *            新的数据提供者名称,不能为空
	 * @return 复制成功返回复制后的对象,发生异常返回null
	 */
	public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
		return copyTo(strNewProviderName, bWithID, -1);
	}

	/**
	 * Inserts this object's document into the same main table of another provider's database and
	 * loads it back through that provider's manager. Without bWithID a shallow copy minus _id is
	 * inserted, so the driver assigns a new id; with it the m_data document itself is inserted.
	 * The result is null when this object has no m_id, when the collection lookup gives null, or
	 * when m_data is null.
	 */
	public BaseObject copyTo(String strNewProviderName, boolean bWithID,
			int nTranID) {
		MongoDBObjectMgr<?> mgr;
		MongoCollection<Document> collectNew;
		if ((m_id != null)
				&& (collectNew = MongoDBManager.getDB(strNewProviderName,
						MongoDBObjectMgr.DEFAULT_DB_CLASS).getCollection(
						(mgr = this.getMgr()).getTableNameMain())) != null) {
			if (m_data != null) {
				Document newDoc;
				if (!bWithID) {
					newDoc = new Document();
					newDoc.putAll(m_data);
					newDoc.remove("_id");
				} else {
					newDoc = m_data;
				}
				collectNew.insertOne(newDoc);
				return getMgr(strNewProviderName).getBaseObject(
						newDoc.get("_id"));
			} else {
				log.error("数据为空");
			}
		}
		return null;
	}

	/**
	 * Inserts m_data as a new document. A missing m_id gets a random UUID string, which is also
	 * written as _id. With bUpdateTime both time fields get the current time; without it existing
	 * times are kept and only missing ones are filled, which is how copy preserves the source's
	 * times. Any exception is logged and rethrown as ERR_CREATE, and a false from saveOtherToDB
	 * returns false after the insert has already happened.
	 */
	protected boolean create(boolean bUpdateTime) throws ModelException {
		MongoCollection<Document> collection = getMgr().getCollection();
		// One Date serves both fields, so a new record has equal creation and modification times.
		Date date = new Date();
		try {
			if (m_id == null) {
				m_id = UUID.randomUUID().toString();
			}
			m_data.put("_id", m_id);

			if (bUpdateTime || !m_data.containsKey(FIELD_NAME_GEN_TIME)) {
				m_data.put(FIELD_NAME_GEN_TIME, date);// 建立时间
			}
			if (bUpdateTime || !m_data.containsKey(FIELD_NAME_MOD_TIME)) {
				m_data.put(FIELD_NAME_MOD_TIME, date);// 修改时间
			}
			collection.insertOne(m_data);
			if (saveOtherToDB(m_id)) {
				m_isChange = false;
				m_isLoad = true;
				return true;
			}
		} catch (Exception ex) {
			setErrorMessage("创建数据" + ((m_id != null) ? m_id.toString() : "") + "失败："
					+ ex);
			log.warn(getErrorMessage(), ex);
			throw new ModelException(ex, ModelException.ErrorCode.ERR_CREATE);
		}
		return false;
	}

	/**
	 * 删除数据
	 * 
	 * @return 成功返回true,否则返回false
	 */
	public boolean delete() {
		// Logs an error with a stack trace on every call, so the log shows which caller used it,
		// then deletes with transaction -1.
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		return delete(-1);
	}

	/**
	 * 删除数据
	 * 
	 * @param tranId
	 *            事务ID
	 * @return 成功返回true,否则返回false
	 */
	public boolean delete(int tranId) {
		// Steps run in order: the manager's backup of m_id must succeed first, then subclass data
		// is removed, and only then the main document. A failure at either step leaves the main
		// document stored and returns false. An object with no m_id returns false at once.
		MongoDBObjectMgr<? extends BaseObject> mgr;
		if ((m_id != null) && ((mgr = getMgr()).backup(m_id))) {
			setErrorMessage(null);
			// The error message is cleared just before this call, so a message the hook sets is
			// kept and only an empty one is replaced by the generic text.
			if (deleteOtherFromDB(m_id)) {
				BasicDBObject condition = new BasicDBObject();
				MapperUtil.fillIDCondition(condition, "_id", m_id);
				mgr.getCollection().deleteOne(condition);
				m_isLoad = false;
				m_isChange = false;
				return true;
			} else {
				if (getErrorMessage() == null) {
					setErrorMessage("删除其他数据失败。");
				}
			}
		}
		return false;
	}

	/**
	 * 给数据添加参数,如果存在同名参数，则改为存储参数数组。<br>
	 * 如果添加已有参数后，可以通过getAllProp..系列函数获取。
	 * 
	 * @param propName
	 *            参数名称
	 * @param propValue
	 *            参数值
	 * @return 成功返回true,否则返回false
	 */
	public boolean addProp(String propName, Object propValue) {
		// The trimmed name is used as it is, without getRealPropName. Repeated adds build a list:
		// 'a', then 'b', then 'c' gives 'a', then ['a','b'], then ['a','b','c']. An existing
		// BasicDBList is appended in place, while any other Collection is first copied into a new
		// BasicDBList.
		if ((propName != null) && (propValue != null)) {
			String name = propName.trim();
			if (name.length() == 0) {
				setErrorMessage("属性名不能为空字符。");
				return false;
			}
			Object val = m_data.get(name);
			if (val == null) {
				m_data.put(name, propValue);
			} else if (val instanceof BasicDBList) {
				BasicDBList lstData = (BasicDBList) val;
				lstData.add(propValue);
				m_data.put(name, lstData);
			} else if (val instanceof Collection<?>) {
				BasicDBList lstData = new BasicDBList();
				lstData.addAll((Collection<?>) val);
				lstData.add(propValue);
				m_data.put(name, lstData);
			} else {
				BasicDBList lstData = new BasicDBList();
				lstData.add(val);
				lstData.add(propValue);
				m_data.put(name, lstData);
			}
			m_isChange = true;
		} else {
			setErrorMessage("属性名或属性值不能为空。");
			return false;
		}
		return true;
	}

	/**
	 * 删除非系统属性
	 * 
	 * @return 成功返回true,否则返回false
	 */
	public boolean deleteProp() {
		// Removes every key that checkPropName accepts. Names are collected first and removed
		// afterwards, so the key set is not changed while it is iterated. Each reserved key met
		// along the way also sets the error message, yet the result is always true.
		boolean bRet = true;
		Set<String> names = m_data.keySet();
		StringList delNames = new StringList(names.size());
		Iterator<String> iterName = names.iterator();
		String name;
		while (iterName.hasNext()) {
			name = (String) iterName.next();
			if (checkPropName(name)) {
				delNames.add(name);
			}
		}
		int len = delNames.size();
		if (len > 0) {
			for (int n = 0; n < len; n++) {
				m_data.remove(delNames.getString(n));
			}
			m_isChange = true;
		}
		return bRet;
	}

	/**
	 * 删除参数
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回true,否则返回false
	 */
	public boolean deleteProp(String propName) {
		String name;
		if ((propName != null) && ((name = propName.trim()).length() != 0)) {
			if (checkPropName(name)) {
				m_data.remove(getMgr().getRealPropName(name));
				m_isChange = true;
				return true;
			}
		} else {
			setErrorMessage("必须指定参数名称。");
		}
		return false;
	}

	/**
	 * 删除含有指定前缀的参数
	 * 
	 * @param propNamePrefix
	 *            参数名前缀
	 * @return 成功返回true,否则返回false
	 */
	public boolean deletePropAll(String propNamePrefix) {
		// A null or blank prefix sets an error message and falls back to deleting all non-system
		// properties. The prefix is matched against the stored key names as they are, without
		// getRealPropName; for example, prefix 'ext' removes 'extint1' and 'extstr2' but never a
		// reserved field.
		if ((propNamePrefix == null) || (propNamePrefix.trim().length() == 0)) {
			setErrorMessage("参数名称前缀为空。");
			return deleteProp();
		}
		Set<String> names = m_data.keySet();
		StringList delNames = new StringList(names.size());
		Iterator<String> iterName = names.iterator();
		String propName;
		while (iterName.hasNext()) {
			propName = (String) iterName.next();
			if (propName.startsWith(propNamePrefix)) {
				if (checkPropName(propName)) {
					delNames.add(propName);
				}
			}
		}
		int len = delNames.size();
		if (len > 0) {
			for (int n = 0; n < len; n++) {
				m_data.remove(delNames.getString(n));
			}
			m_isChange = true;
		}
		return true;
	}

	/**
	 * 删除含有指定前缀的指定类型参数
	 * 
	 * @param propNamePrefix
	 *            参数名前缀
	 * @param cls
	 *            参数类型
	 * @return 成功删除的数量
	 */
	private int deletePropAllByClass(String propNamePrefix, Class<?> cls) {
		// Removes keys that start with the prefix, pass checkPropName and hold a value whose class
		// is exactly cls, so subclasses and list values never match. iter.remove on the key-set
		// iterator removes the entry from the document itself. Returns the number removed and sets
		// the change flag only when that number is positive.
		if (m_data != null) {
			int count = 0;
			Iterator<String> iter = m_data.keySet().iterator();
			Object val;
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.startsWith(propNamePrefix) && checkPropName(key)) {
					val = m_data.get(key);
					if (val != null && (val.getClass() == cls)) {
						iter.remove();
						count++;
					}
				}
			}
			if (count > 0) {
				m_isChange = true;
			}
			return count;
		} else {
			setErrorMessage("数据未初始化。");
		}
		return 0;
	}

	public final int deletePropAllBoolean(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, Boolean.class);
	}

	public final int deletePropAllDouble(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, Double.class);
	}

	/**
	 * The type prefix goes before the caller's prefix: 'img' searches keys starting with 'DFSimg'.
	 * The same holds for users with 'USER'.
	 */
	public final int deletePropAllFile(String propNamePrefix) {
		return deletePropAllByClass(KEY_PREFIX_DFS + propNamePrefix,
				ObjectId.class);
	}

	public final int deletePropAllInt(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, Integer.class);
	}

	public final int deletePropAllLong(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, Long.class);
	}

	public final int deletePropAllString(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, String.class);
	}

	/**
	 * Text and string properties are both held as String, so this removes the same keys as
	 * deletePropAllString.
	 */
	public final int deletePropAllText(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, String.class);
	}

	public final int deletePropAllTime(String propNamePrefix) {
		return deletePropAllByClass(propNamePrefix, Date.class);
	}

	public final int deletePropAllUser(String propNamePrefix) {
		return deletePropAllByClass(KEY_PREFIX_USER + propNamePrefix,
				ObjectId.class);
	}

	/**
	 * 删除指定类型参数
	 * 
	 * @param propName
	 *            参数名称
	 * @param cls
	 *            参数类型
	 * @return 成功返回true,否则返回false
	 */
	private boolean deletePropByClass(String propName, Class<?> cls) {
		// Checks the reserved-name rule on the name as given, maps it with getRealPropName, and
		// removes it only when the stored value's class is exactly cls. A value of another type
		// leaves the property in place and returns false without an error message.
		if (m_data != null) {
			if (checkPropName(propName)) {
				propName = getMgr().getRealPropName(propName);
				Object val = m_data.get(propName);
				if (val != null && val.getClass() == cls) {
					m_isChange = true;
					return m_data.remove(propName) != null;
				}
			}
		} else {
			setErrorMessage("数据未初始化。");
		}
		return false;
	}

	public final boolean deletePropBoolean(String propName) {
		return deletePropByClass(propName, Boolean.class);
	}

	public final boolean deletePropDouble(String propName) {
		return deletePropByClass(propName, Double.class);
	}

	/**
	 * The key checked is 'DFS' plus the name, e.g. 'logo' becomes 'DFSlogo' before the real-name
	 * mapping.
	 */
	public final boolean deletePropFile(String propName) {
		return deletePropByClass(KEY_PREFIX_DFS + propName, ObjectId.class);
	}

	public final boolean deletePropInt(String propName) {
		return deletePropByClass(propName, Integer.class);
	}

	public final boolean deletePropLong(String propName) {
		return deletePropByClass(propName, Long.class);
	}

	public final boolean deletePropString(String propName) {
		return deletePropByClass(propName, String.class);
	}

	public final boolean deletePropText(String propName) {
		return deletePropByClass(propName, String.class);
	}

	public final boolean deletePropTime(String propName) {
		return deletePropByClass(propName, Date.class);
	}

	public final boolean deletePropUser(String propName) {
		return deletePropByClass(KEY_PREFIX_USER + propName, ObjectId.class);
	}

	/**
	 * 获取所有指定名称的参数值，参数名为null返回空数组
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public boolean[] getAllPropBoolean(String propName) {
		// Util.isBoolean reports through the one-element array whether a value converts and to
		// what. A single convertible value returns that array itself. Collections and String[]
		// keep only the elements that convert, and an absent property or one of another type gives
		// an empty array.
		if (propName != null) {
			Object val = m_data.get(getMgr()
					.getRealPropName(propName.trim()));
			boolean[] boolVals = new boolean[1];
			if (Util.isBoolean(val, boolVals)) {
				return boolVals;
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<Boolean> ress = new ArrayList<Boolean>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (Util.isBoolean(val, boolVals)) {
						ress.add(new Boolean(boolVals[0]));
					}
				}
				int nLen = ress.size();
				boolVals = new boolean[nLen];
				for (int n = 0; n < nLen; n++) {
					boolVals[n] = ((Boolean) ress.get(n)).booleanValue();
				}
				return boolVals;
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<Boolean> result = new ArrayList<Boolean>(vals.length);
				for (String str : vals) {
					if (Util.isBoolean(str, boolVals)) {
						result.add(new Boolean(boolVals[0]));
					}
				}
				int len = result.size();
				boolVals = new boolean[len];
				for (int n = 0; n < len; n++) {
					boolVals[n] = ((Boolean) result.get(n)).booleanValue();
				}
				return boolVals;
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new boolean[] {};
	}

	/**
	 * 获取所有指定名称的参数值,参数不存在返回0长数组
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public Date[] getAllPropDate(String propName) {
		// Accepts a Date, a date string that StringUtils.toDate parses, or a Long of epoch
		// milliseconds, alone or inside a collection. Other elements and unparsable strings are
		// dropped, and a single unparsable string falls through to an empty array.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Date) {
				return new Date[] { (Date) val };
			} else if (val instanceof String) {
				Date date = StringUtils.toDate((String) val);
				if (date != null) {
					return new Date[] { date };
				}
			} else if (val instanceof Long) {
				return new Date[] { new Date(((Long) val).longValue()) };
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<Date> dates = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Date) {
						dates.add((Date) val);
					} else if (val instanceof String) {
						Date date = StringUtils.toDate((String) val);
						if (date != null) {
							dates.add(date);
						}
					} else if (val instanceof Long) {
						dates.add(new Date(((Long) val).longValue()));
					}
				}
				return dates.toArray(new Date[0]);
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<Date> result = new ArrayList<>(vals.length);
				for (String str : vals) {
					Date date = StringUtils.toDate(str);
					if (date != null) {
						result.add(date);
					}
				}
				return result.toArray(new Date[0]);
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new Date[] {};
	}

	/**
	 * 获取所有指定名称的参数值
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public double[] getAllPropDouble(String propName) {
		// Numbers of any kind are widened to double. A string held alone or in a collection goes
		// through Double.parseDouble with no guard, so one bad string throws
		// NumberFormatException, while String[] entries that fail to parse are skipped.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Double) {
				return new double[] { ((Double) val).doubleValue() };
			} else if (val instanceof Float) {
				return new double[] { ((Float) val).doubleValue() };
			} else if (val instanceof Long) {
				return new double[] { ((Long) val).doubleValue() };
			} else if (val instanceof Integer) {
				return new double[] { ((Integer) val).doubleValue() };
			} else if (val instanceof Number) {
				return new double[] { ((Number) val).doubleValue() };
			} else if (val instanceof String) {
				return new double[] { Double.parseDouble((String) val) };
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<Double> ress = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Double) {
						ress.add((Double) val);
					} else if (val instanceof Float) {
						ress.add(new Double(((Float) val).doubleValue()));
					} else if (val instanceof Long) {
						ress.add(new Double(((Long) val).doubleValue()));
					} else if (val instanceof Integer) {
						ress.add(new Double(((Integer) val).doubleValue()));
					} else if (val instanceof Number) {
						ress.add(new Double(((Number) val).doubleValue()));
					} else if (val instanceof String) {
						ress.add(new Double(Double.parseDouble((String) val)));
					}
				}
				int len = ress.size();
				double[] vals = new double[len];
				for (int n = 0; n < len; n++) {
					vals[n] = ((Double) ress.get(n)).doubleValue();
				}
				return vals;
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<Double> result = new ArrayList<>(vals.length);
				for (String str : vals) {
					try {
						result.add(new Double(Double.parseDouble(str)));
					} catch (Exception ex) {
					}
				}
				int len = result.size();
				double[] dous = new double[len];
				for (int n = 0; n < len; n++) {
					dous[n] = ((Double) result.get(n)).doubleValue();
				}
				return dous;
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new double[] {};
	}

	/**
	 * 获取所有指定名称的文件参数值
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public DFile[] getAllPropFile(String propName) {
		// Values are ObjectIds resolved through getMgr().getDFSMgr().find, and ids with no file
		// are dropped. String[] entries are turned into ObjectIds first; the ObjectId constructor
		// throws IllegalArgumentException for a string that is not a valid id.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			DFile dfsMgr = getMgr().getDFSMgr();
			if (val instanceof ObjectId) {
				DFile dfs = dfsMgr.find((ObjectId) val);
				if (dfs != null) {
					return new DFile[] { dfs };
				}
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<DFile> dfss = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof ObjectId) {
						DFile dfs = dfsMgr.find((ObjectId) val);
						if (dfs != null) {
							dfss.add(dfs);
						}
					}
				}
				return dfss.toArray(new DFile[0]);
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<DFile> result = new ArrayList<>(vals.length);
				for (String str : vals) {
					DFile dfs = dfsMgr.find(new ObjectId(str));
					if (dfs != null) {
						result.add(dfs);
					}
				}
				return result.toArray(new DFile[0]);
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new DFile[] {};
	}

	/**
	 * 获取所有指定名称的参数值
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public int[] getAllPropInt(String propName) {
		// Doubles, floats and longs are narrowed with intValue, so 3.9 gives 3 and a long beyond
		// the int range wraps. Strings outside a String[] are parsed with no guard and throw on
		// bad input; String[] entries that fail are skipped.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Double) {
				return new int[] { ((Double) val).intValue() };
			} else if (val instanceof Float) {
				return new int[] { ((Float) val).intValue() };
			} else if (val instanceof Long) {
				return new int[] { ((Long) val).intValue() };
			} else if (val instanceof Integer) {
				return new int[] { ((Integer) val).intValue() };
			} else if (val instanceof Number) {
				return new int[] { ((Number) val).intValue() };
			} else if (val instanceof String) {
				return new int[] { Integer.parseInt((String) val) };
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<Integer> ress = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Double) {
						ress.add(new Integer(((Double) val).intValue()));
					} else if (val instanceof Float) {
						ress.add(new Integer(((Float) val).intValue()));
					} else if (val instanceof Long) {
						ress.add(new Integer(((Long) val).intValue()));
					} else if (val instanceof Integer) {
						ress.add((Integer) val);
					} else if (val instanceof Number) {
						ress.add(new Integer(((Number) val).intValue()));
					} else if (val instanceof String) {
						ress.add(new Integer(Integer.parseInt((String) val)));
					}
				}
				int len = ress.size();
				int[] vals = new int[len];
				for (int n = 0; n < len; n++) {
					vals[n] = ((Integer) ress.get(n)).intValue();
				}
				return vals;
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<Integer> result = new ArrayList<>(vals.length);
				for (String str : vals) {
					try {
						result.add(Integer.valueOf(Integer.parseInt(str)));
					} catch (Exception ex) {
					}
				}
				int len = result.size();
				int[] ints = new int[len];
				for (int n = 0; n < len; n++) {
					ints[n] = ((Integer) result.get(n)).intValue();
				}
				return ints;
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new int[] {};
	}

	/**
	 * 获取所有指定名称的参数值
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public long[] getAllPropLong(String propName) {
		// Same conversions as getAllPropInt but to long, so fractions are truncated toward zero,
		// e.g. 2.5 gives 2 and -2.5 gives -2.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Double) {
				return new long[] { ((Double) val).longValue() };
			} else if (val instanceof Float) {
				return new long[] { ((Float) val).longValue() };
			} else if (val instanceof Long) {
				return new long[] { ((Long) val).longValue() };
			} else if (val instanceof Integer) {
				return new long[] { ((Integer) val).longValue() };
			} else if (val instanceof Number) {
				return new long[] { ((Number) val).longValue() };
			} else if (val instanceof String) {
				return new long[] { Long.parseLong((String) val) };
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<Long> ress = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Double) {
						ress.add(new Long(((Double) val).longValue()));
					} else if (val instanceof Float) {
						ress.add(new Long(((Float) val).longValue()));
					} else if (val instanceof Long) {
						ress.add((Long) val);
					} else if (val instanceof Integer) {
						ress.add(new Long(((Integer) val).longValue()));
					} else if (val instanceof Number) {
						ress.add(new Long(((Number) val).longValue()));
					} else if (val instanceof String) {
						ress.add(new Long(Long.parseLong((String) val)));
					}
				}
				int len = ress.size();
				long[] longs = new long[len];
				for (int n = 0; n < len; n++) {
					longs[n] = ((Long) ress.get(n)).longValue();
				}
				return longs;
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<Long> ress = new ArrayList<>(vals.length);
				for (String str : vals) {
					try {
						ress.add(Long.valueOf(Long.parseLong(str)));
					} catch (Exception ex) {
					}
				}
				int len = ress.size();
				long[] longs = new long[len];
				for (int n = 0; n < len; n++) {
					longs[n] = ((Long) ress.get(n)).longValue();
				}
				return longs;
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new long[] {};
	}

	/**
	 * Every non-collection element is turned into text with toString, so numbers and dates come
	 * back as strings; nested collections are skipped. A stored String[] is returned as the same
	 * array object.
	 */
	public String[] getAllPropString(String propName) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				StringList ress = new StringList(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Collection<?>) {
						continue;
					}
					ress.add(val.toString());
				}
				return ress.toStringArray();
			} else if (val instanceof String[]) {
				return (String[]) val;
			} else if (val != null) {
				return new String[] { val.toString() };
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new String[] {};
	}

	/**
	 * Only String values are returned, so a number stored under the name gives an empty array,
	 * whereas getAllPropString would give its text.
	 */
	public String[] getAllPropText(String propName) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				StringList ress = new StringList(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Collection<?>) {
						continue;
					}
					if (val instanceof String) {
						ress.add(val.toString());
					}
				}
				return ress.toStringArray();
			} else if (val instanceof String[]) {
				return (String[]) val;
			} else if (val instanceof String) {
				return new String[] { (String) val };
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new String[] {};
	}

	/**
	 * Returns epoch milliseconds. Dates and parsable date strings are converted and Longs pass
	 * through; String[] entries are read with Long.parseLong, so they must already be millisecond
	 * numbers to count.
	 */
	public long[] getAllPropTime(String propName) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Date) {
				return new long[] { ((Date) val).getTime() };
			} else if (val instanceof String) {
				Date date = StringUtils.toDate((String) val);
				if (date != null) {
					return new long[] { date.getTime() };
				}
			} else if (val instanceof Long) {
				return new long[] { ((Long) val).longValue() };
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<Long> ress = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Date) {
						ress.add(new Long(((Date) val).getTime()));
					} else if (val instanceof String) {
						Date date = StringUtils.toDate((String) val);
						if (date != null) {
							ress.add(new Long(date.getTime()));
						}
					} else if (val instanceof Long) {
						ress.add((Long) val);
					}
				}
				int len = ress.size();
				long[] longs = new long[len];
				for (int n = 0; n < len; n++) {
					longs[n] = ((Long) ress.get(n)).longValue();
				}
				return longs;
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				LongList result = new LongList(vals.length);
				for (String str : vals) {
					try {
						result.add(Long.parseLong(str));
					} catch (Exception ex) {
					}
				}
				return result.toLongArray();
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new long[] {};
	}

	/**
	 * One string per date that getAllPropDate recognized, each formatted with the shared pattern.
	 */
	public String[] getAllPropTimeStr(String propName) {
		Date[] dates = getAllPropDate(propName);
		int len = dates.length;
		String[] vals = new String[len];
		for (int n = 0; n < len; n++) {
			vals[n] = formatDate(dates[n]);
		}
		return vals;
	}

	/**
	 * A new formatter is built for each call, so no lock is needed; an invalid pattern makes the
	 * SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public String[] getAllPropTimeStr(String propName, String format) {
		Date[] dates = getAllPropDate(propName);
		int len = dates.length;
		String[] vals = new String[len];
		SimpleDateFormat formatter = new SimpleDateFormat(format, Globals
				.getLocale());
		for (int n = 0; n < len; n++) {
			vals[n] = formatter.format(dates[n]);
		}
		return vals;
	}

	/**
	 * 获取所有指定名称的用户参数值
	 * 
	 * @param propName
	 *            参数名称
	 * @return 成功返回指定名称参数值
	 */
	public User[] getAllPropUser(String propName) {
		// ObjectId, Long and String values are looked up through getUser, which also copies the
		// user manager's error message onto this object, and users not found are dropped. String[]
		// entries go straight to mgr.get without that copy.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			UserMgr mgr = getMgr().getUserMgr();
			if (val instanceof ObjectId || val instanceof Long || val instanceof String) {
				User data = getUser(mgr, val);
				if (data != null) {
					return new User[] { data };
				}
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				List<User> ress = new ArrayList<>(datas.size());
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof ObjectId || val instanceof Long || val instanceof String) {
						User data = getUser(mgr, val);
						if (data != null) {
							ress.add(data);
						}
					}
				}
				return ress.toArray(new User[0]);
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				List<User> ress = new ArrayList<>();
				for (String str : vals) {
					User user = mgr.get(str);
					if (user != null) {
						ress.add(user);
					}
				}
				return ress.toArray(new User[0]);
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return new User[] {};
	}

	/**
	 * Ext properties are numbered slots under keys such as 'extbool' plus the index, so index 2
	 * reads 'extbool2'. Missing slots read as false here, -1 for int and long, and null for
	 * strings.
	 */
	public final boolean getExtBoolean(int index) {
		return getPropBoolean("extbool" + String.valueOf(index), false);
	}

	public final boolean setExtBoolean(int index, boolean val) {
		return setPropBoolean("extbool" + String.valueOf(index), val);
	}

	public final int getExtInt(int index) {
		return getPropInt("extint" + String.valueOf(index), -1);
	}

	public final boolean setExtInt(int index, int val) {
		return setPropInt("extint" + String.valueOf(index), val);
	}

	public final long getExtLong(int index) {
		return getPropLong("extlong" + String.valueOf(index), -1);
	}

	public final boolean setExtLong(int index, long val) {
		return setPropLong("extlong" + String.valueOf(index), val);
	}

	public final String getExtString(int index) {
		return getPropString("extstr" + String.valueOf(index));
	}

	public final boolean setExtString(int index, String val) {
		return setPropString("extstr" + String.valueOf(index), val);
	}

	/**
	 * Reads the raw field without getRealPropName and casts, so a value stored as anything but a
	 * Date throws ClassCastException; an unset field gives null.
	 */
	public final Date getGenDate() {
		return (Date) m_data.get(FIELD_NAME_GEN_TIME);
	}

	/**
	 * -1 stands for an object with no creation time yet, such as one never saved.
	 */
	public final long getGenTime() {
		Date date = getGenDate();
		return (date != null) ? date.getTime() : -1;
	}

	public final String getGenTimeStr() {
		Date date = getGenDate();
		return (date != null) ? formatDate(date) : "";
	}

	public String getGenTimeStr(String strFormat) {
		Date date = getGenDate();
		if (date != null) {
			return new SimpleDateFormat(strFormat, Globals.getLocale())
					.format(date);
		}
		return "";
	}

	/**
	 * Returns -1 for every object; the identity used by this class is the _id value from
	 * getObjectId.
	 */
	public long getID() {
		return -1;
	}

	public final Date getModDate() {
		return (Date) m_data.get(FIELD_NAME_MOD_TIME);
	}

	public final long getModTime() {
		Date date = getModDate();
		return (date != null) ? date.getTime() : -1;
	}

	public final String getModTimeStr() {
		Date date = getModDate();
		return (date != null) ? formatDate(date) : "";
	}

	public final String getModTimeStr(String format) {
		Date date = getModDate();
		if (date != null) {
			return new SimpleDateFormat(format, Globals.getLocale())
					.format(date);
		}
		return "";
	}

	public final BaseObject getRealObject() {
		return this;
	}

	/**
	 * 获取名字
	 * 
	 * @return 成功返回名称字符串,否则返回空字符串
	 */
	public String getName() {
		// Passes true for isAllowEmpty, so a missing or empty name gives the empty string, not
		// null.
		return getPropString(FIELD_NAME_NAME, true);
	}

	/**
	 * 设置数据名称
	 * 
	 * @param name
	 *            数据名称
	 * @return 成功返回true,否则返回false
	 */
	public boolean setName(String name) {
		// A null or empty name is refused with false and no error message.
		return ((name != null) && (name.length() > 0)) ? setPropString(
				FIELD_NAME_NAME, name) : false;
	}

	/**
	 * Reads _id from the document, not m_id, so it returns the form that setObjectID converted.
	 */
	public final Object getObjectId() {
		return m_data.get("_id");
	}

	/**
	 * Allowed only before the object is loaded or created; once m_isLoad is set, a change throws
	 * ERR_DENY. The document gets the converted id, so a valid ObjectId string becomes an
	 * ObjectId, while m_id keeps the argument as given.
	 */
	public final void setObjectID(Object id) throws ModelException {
		if (m_isLoad) {
			throw new ModelException("对象ID不能从" + getObjectId() + "改为" + id,
					ModelException.ErrorCode.ERR_DENY);
		}
		if (id != null) {
			m_data.put("_id", convertID(id));
			m_id = id;
		} else {
			m_data.remove("_id");
			m_id = null;
		}
		m_isChange = true;
	}

	public BaseObjectMgr<? extends BaseObject> getObjectMgr() {
		return getMgr();
	}

	/**
	 * Returns a new map of every field except _id. The values are the document's own objects, so
	 * lists in it are shared with m_data.
	 */
	public final Map<String, Object> getProp() {
		Set<Map.Entry<String, Object>> ents = m_data.entrySet();
		Map<String, Object> props = new HashMap<String, Object>(ents.size());
		for (Map.Entry<String, Object> ent : ents) {
			if (!"_id".equals(ent.getKey())) {
				props.put(ent.getKey(), ent.getValue());
			}
		}
		return props;
	}

	/**
	 * A list comes back as an Object[] snapshot; other values are returned as stored, and an
	 * absent one as null. The name is not trimmed here, unlike in the typed getters.
	 */
	public final Object getProp(String propName) {
		Object val = m_data.get(getMgr().getRealPropName(propName));
		if (val instanceof Collection<?>) {
			return ((Collection<Object>) val).toArray();
		}
		return val;
	}

	/**
	 * 获取指定名称的布尔参数
	 * 
	 * @param propName
	 *            参数名
	 * @param def
	 *            默认值
	 * @return 成功返回参数值,否则返回默认值
	 */
	public boolean getPropBoolean(String propName, boolean def) {
		// def comes back when the value is missing or when Util.isBoolean does not accept it.
		boolean[] vals = new boolean[1];
		if (Util.isBoolean(m_data.get(getMgr().getRealPropName(propName)),
				vals)) {
			return vals[0];
		}
		return def;
	}

	/**
	 * Returns the first usable date: a Date, a string that StringUtils.toDate parses, or a Long of
	 * milliseconds, checking list or String[] elements in order. A single string returns whatever
	 * toDate gives for it, and no match gives null.
	 */
	public Date getPropDate(String propName) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Date) {
				return (Date) val;
			} else if (val instanceof String) {
				return StringUtils.toDate((String) val);
			} else if (val instanceof Long) {
				return new Date(((Long) val).longValue());
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Date) {
						return (Date) val;
					} else if (val instanceof String) {
						Date date = StringUtils.toDate((String) val);
						if (date != null) {
							return date;
						}
					} else if (val instanceof Long) {
						return new Date(((Long) val).longValue());
					}
				}
			} else if (val instanceof String[]) {
				String[] vals = (String[]) val;
				for (String str : vals) {
					Date date = StringUtils.toDate(str);
					if (date != null) {
						return date;
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return null;
	}

	/**
	 * Takes the first number or string in a list. A string there, or held alone, is parsed with no
	 * guard, so 'abc' throws, while in a String[] unparsable entries are skipped until one parses.
	 * def comes back for an absent value, another type, or a list with no number or string.
	 */
	public double getPropDouble(String propName, double def) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Double) {
				return ((Double) val).doubleValue();
			} else if (val instanceof Float) {
				return ((Float) val).doubleValue();
			} else if (val instanceof Long) {
				return ((Long) val).doubleValue();
			} else if (val instanceof Integer) {
				return ((Integer) val).doubleValue();
			} else if (val instanceof Number) {
				return ((Number) val).doubleValue();
			} else if (val instanceof String) {
				return Double.parseDouble((String) val);
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Double) {
						return ((Double) val).doubleValue();
					} else if (val instanceof Float) {
						return ((Float) val).doubleValue();
					} else if (val instanceof Long) {
						return ((Long) val).doubleValue();
					} else if (val instanceof Integer) {
						return ((Integer) val).doubleValue();
					} else if (val instanceof Number) {
						return ((Number) val).doubleValue();
					} else if (val instanceof String) {
						return Double.parseDouble((String) val);
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					try {
						return Double.parseDouble(str);
					} catch (Exception ex) {
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return def;
	}

	/**
	 * Returns the first stored ObjectId that getDFSMgr().find resolves to a file; ids with no file
	 * are passed over, and null comes back when none resolves.
	 */
	public DFile getPropFile(String propName) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof ObjectId) {
				DFile dfs = getMgr().getDFSMgr().find((ObjectId) val);
				if (dfs != null) {
					return dfs;
				}
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof ObjectId) {
						DFile dfs = getMgr().getDFSMgr().find((ObjectId) val);
						if (dfs != null) {
							return dfs;
						}
					}
				}
			} else if (val instanceof String[]) {
				DFile dfsMgr = getMgr().getDFSMgr();
				for (String str : ((String[]) val)) {
					DFile dfs = dfsMgr.find(new ObjectId(str));
					if (dfs != null) {
						return dfs;
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return null;
	}

	/**
	 * Same search order as getPropDouble, narrowed with intValue; a Long of 3000000000 becomes
	 * -1294967296.
	 */
	public int getPropInt(String propName, int def) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Double) {
				return ((Double) val).intValue();
			} else if (val instanceof Float) {
				return ((Float) val).intValue();
			} else if (val instanceof Long) {
				return ((Long) val).intValue();
			} else if (val instanceof Integer) {
				return ((Integer) val).intValue();
			} else if (val instanceof Number) {
				return ((Number) val).intValue();
			} else if (val instanceof String) {
				return Integer.parseInt((String) val);
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Double) {
						return ((Double) val).intValue();
					} else if (val instanceof Float) {
						return ((Float) val).intValue();
					} else if (val instanceof Long) {
						return ((Long) val).intValue();
					} else if (val instanceof Integer) {
						return ((Integer) val).intValue();
					} else if (val instanceof Number) {
						return ((Number) val).intValue();
					} else if (val instanceof String) {
						return Integer.parseInt((String) val);
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					try {
						return Integer.parseInt(str);
					} catch (Exception ex) {
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return def;
	}

	/**
	 * Same search order as getPropDouble; doubles are truncated toward zero, e.g. -2.7 gives -2.
	 */
	public long getPropLong(String propName, long def) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Double) {
				return ((Double) val).longValue();
			} else if (val instanceof Float) {
				return ((Float) val).longValue();
			} else if (val instanceof Long) {
				return ((Long) val).longValue();
			} else if (val instanceof Integer) {
				return ((Integer) val).longValue();
			} else if (val instanceof Number) {
				return ((Number) val).longValue();
			} else if (val instanceof String) {
				return Long.parseLong((String) val);
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Double) {
						return ((Double) val).longValue();
					} else if (val instanceof Float) {
						return ((Float) val).longValue();
					} else if (val instanceof Long) {
						return ((Long) val).longValue();
					} else if (val instanceof Integer) {
						return ((Integer) val).longValue();
					} else if (val instanceof Number) {
						return ((Number) val).longValue();
					} else if (val instanceof String) {
						return Long.parseLong((String) val);
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					try {
						return Long.parseLong(str);
					} catch (Exception ex) {
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return def;
	}

	/**
	 * 获取属性
	 * 
	 * @param propName
	 *            属性名
	 * @return 成功返回属性值,否则返回null
	 */
	public String getPropString(String propName) {
		// Returns the first non-null, non-collection element as text. For a String[] it returns
		// element 0 as it is, even when it is null or empty, while the two-argument form skips
		// empty entries.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Collection<?>) {
				Collection<Object> lstData = (Collection<Object>) val;
				for (Iterator<Object> iter = lstData.iterator(); iter.hasNext();) {
					val = iter.next();
					if ((!(val instanceof Collection<?>)) && (val != null)) {
						return val.toString();
					}
				}
			} else if (val instanceof String[]) {
				return ((String[]) val)[0];
			} else if (val != null) {
				return val.toString();
			}
		} else {
			log.error("属性名称不能为空！", new Exception("属性名称不能为空"));
		}
		return null;
	}
	
	/**
	 * A null or empty result becomes '' when isAllowEmpty is true and null otherwise; a stored ''
	 * read through getName therefore gives ''.
	 */
	public String getPropString(String propName, boolean isAllowEmpty) {
		String res = null;
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (!(val instanceof Collection<?>) && val != null) {
						res = val.toString();
						break;
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					if (str != null && str.length() > 0) {
						res = str;
						break;
					}
				}
			} else if (val != null) {
				res = val.toString();
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return ((res != null) && (res.length() > 0)) ? res : (isAllowEmpty) ? "" : null;
	}
	
	/**
	 * 获取属性值是文本的名称与属性值
	 * 
	 * @return 属性值Map
	 */
	public Map<String, String> getPropText() {
		// Collects only top-level String fields under their stored names; lists and other types
		// are left out. The result is a new Hashtable.
		Hashtable<String, String> res = new Hashtable<String, String>();
		Iterator<String> iter = m_data.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			Object val = m_data.get(name);
			if (val instanceof String) {
				res.put(name, val.toString());
			}
		}
		return res;
	}

	/**
	 * 获取指定名称的文本属性值
	 * 
	 * @param propName
	 *            属性名称
	 * @return 成功返回属性值,否则返回null
	 */
	public String getPropText(String propName) {
		// Only String values count: in a list the first String wins, and in a String[] the first
		// non-empty entry.
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (!(val instanceof Collection<?>)) {
						if (val instanceof String) {
							return (String) val;
						}
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					if (str != null && str.length() > 0) {
						return str;
					}
				}
			} else if (val instanceof String) {
				return (String) val;
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return null;
	}

	/**
	 * Here a list is scanned to its end, and the last String, or the first element of a nested
	 * list, is kept, so ['a','b'] yields 'b'. A String[] returns its first non-empty entry at
	 * once.
	 */
	public String getPropText(String propName, boolean isAllowEmpty) {
		String res = null;
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Collection) {
						Collection<Object> vals = (Collection<Object>) val;
						if ((vals.size() > 0) && (vals.toArray()[0] != null)) {
							res = vals.toArray()[0].toString();
						}
					} else if (val instanceof String) {
						res = (String) val;
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					if (str != null && str.length() > 0) {
						return str;
					}
				}
			} else if (val instanceof String) {
				res = (String) val;
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return ((res != null) && (res.length() > 0)) ? res : (isAllowEmpty) ? "" : null;
	}

	/**
	 * Gives epoch milliseconds. A single unparsable string gives -1, while an absent value,
	 * another type, or a list or String[] with no date gives 0.
	 */
	public long getPropTime(String propName) {
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val instanceof Date) {
				return ((Date) val).getTime();
			} else if (val instanceof String) {
				Date date = StringUtils.toDate((String) val);
				if (date != null) {
					return date.getTime();
				}
				return -1;
			} else if (val instanceof Long) {
				return ((Long) val).longValue();
			} else if (val instanceof Collection<?>) {
				Collection<Object> datas = (Collection<Object>) val;
				Iterator<Object> iter = datas.iterator();
				while (iter.hasNext()) {
					val = iter.next();
					if (val instanceof Date) {
						return ((Date) val).getTime();
					} else if (val instanceof String) {
						Date date = StringUtils.toDate((String) val);
						if (date != null) {
							return date.getTime();
						}
					} else if (val instanceof Long) {
						return ((Long) val).longValue();
					}
				}
			} else if (val instanceof String[]) {
				for (String str : ((String[]) val)) {
					Date date = StringUtils.toDate(str);
					if (date != null) {
						return date.getTime();
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		return 0;
	}

	/**
	 * The Calendar uses the default time zone with the Globals locale; -1 means no date.
	 */
	public int getPropTimeDay(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			Calendar cal = Calendar.getInstance(Globals.getLocale());
			cal.setTime(date);
			return cal.get(Calendar.DAY_OF_MONTH);
		}
		return -1;
	}

	public int getPropTimeHour(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			Calendar cal = Calendar.getInstance(Globals.getLocale());
			cal.setTime(date);
			return cal.get(Calendar.HOUR_OF_DAY);
		}
		return -1;
	}

	public int getPropTimeMinute(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			Calendar cal = Calendar.getInstance(Globals.getLocale());
			cal.setTime(date);
			return cal.get(Calendar.MINUTE);
		}
		return -1;
	}

	/**
	 * Calendar.MONTH is zero-based, so January returns 0 and December 11.
	 */
	public int getPropTimeMonth(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			Calendar cal = Calendar.getInstance(Globals.getLocale());
			cal.setTime(date);
			return cal.get(Calendar.MONTH);
		}
		return -1;
	}

	public int getPropTimeSecond(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			Calendar cal = Calendar.getInstance(Globals.getLocale());
			cal.setTime(date);
			return cal.get(Calendar.SECOND);
		}
		return -1;
	}

	public String getPropTimeStr(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			return formatDate(date);
		}
		return "";
	}

	public String getPropTimeStr(String propName, String format) {
		Date date = getPropDate(propName);
		if (date != null) {
			return new SimpleDateFormat(format, Globals.getLocale())
					.format(date);
		}
		return "";
	}

	/**
	 * Like getPropTimeStr(String), but a missing date gives null unless isAllowEmpty is true.
	 */
	public String getPropTimeStr(String propName, boolean isAllowEmpty) {
		Date date = getPropDate(propName);
		if (date != null) {
			return formatDate(date);
		}
		return (isAllowEmpty) ? "" : null;
	}

	public String getPropTimeStr(String propName, String format,
			boolean isAllowEmpty) {
		Date date = getPropDate(propName);
		if (date != null) {
			return new SimpleDateFormat(format, Globals.getLocale())
					.format(date);
		}
		return (isAllowEmpty) ? "" : null;
	}

	public int getPropTimeYear(String propName) {
		Date date = getPropDate(propName);
		if (date != null) {
			Calendar cal = Calendar.getInstance(Globals.getLocale());
			cal.setTime(date);
			return cal.get(Calendar.YEAR);
		}
		return -1;
	}

	public final User getPropUser(String propName) {
		return getPropUser(propName, false);
	}

	/**
	 * Calls the UserMgr overload that matches the id's runtime type; strings and any other type
	 * use the Object overload. The finally copies the manager's error message onto this object
	 * whether the lookup succeeded or threw.
	 */
	private final User getUser(UserMgr userMgr, Object userId){
		try{
			if (userId instanceof UUID)
				return userMgr.get((UUID)userId);
			else if (userId instanceof ObjectId)
				return userMgr.get((ObjectId)userId);
			else if (userId instanceof Long)
				return userMgr.get(((Long)userId).longValue());
			else
				return userMgr.get(userId);
		}finally{
			setErrorMessage(userMgr.getErrorMessage());
		}
	}
	
	/**
	 * Takes the first list element that resolves to a user, while a String[] tries only its first
	 * non-empty entry. With allowEmpty a miss returns a new blank MongoDBUser instead of null.
	 */
	public User getPropUser(String propName, boolean allowEmpty) {
		User user = null;
		if (propName != null) {
			Object val = m_data.get(getMgr().getRealPropName(propName.trim()));
			if (val != null) {
				UserMgr mgr = getMgr().getUserMgr();
				if (val instanceof Collection<?>) {
					Collection<Object> datas = (Collection<Object>) val;
					Iterator<Object> iter = datas.iterator();
					while (iter.hasNext()) {
						val = iter.next();
						if ((user = getUser(mgr, val)) != null){
							break;
						}
					}
				} else if (val instanceof String[]) {
					// 只按第一个非空的用户ID加载
					for (String str : (String[]) val) {
						if (str != null && str.length() > 0){
							user = getUser(mgr, str);
							break;
						}
					}
				} else {
					user = getUser(mgr, val);
				}
				// When no user is found and this object is not itself a User, an info message is
				// logged if this object's provider matches the user manager's, otherwise a debug
				// message.
				if (user == null && (log.isInfoEnabled()) && !(this instanceof User)) {
					String providerName = getProviderName();
					if (providerName != null && providerName.equalsIgnoreCase(mgr.getProviderName())) {
						log.info("无法加载用户：{} 请确认b2c_config.xml中是否需要通过配置database.{}.providerName.user定位用户数据库", val, providerName);
					}else {
						log.debug("无法加载用户：{}", val);
					}
				}
			}
		} else {
			log.error("发现属性名为空", new Exception("发现属性名为空"));
		}
		if (user != null) {
			return user;
		}
		return (allowEmpty) ? new MongoDBUser() : null;
	}

	/**
	 * -1 when the status field is missing.
	 */
	public final int getStatus() {
		return getPropInt(FIELD_NAME_STATUS, -1);
	}

	public final User getUser() {
		return getPropUser("_owner");
	}

	/**
	 * Returns the raw owner id, or an Object[] when a list is stored.
	 */
	public Object getUserId() {
		return getProp(FIELD_NAME_OWNER);
	}

	public boolean isChange() {
		return m_isChange;
	}

	/**
	 * Related objects registered through change are reloaded and dropped first, and their error
	 * messages are appended to this one's without affecting the result. Then this object's own
	 * document is loaded again by m_id; with no m_id it returns false, so an object never stored
	 * cannot reload.
	 */
	public boolean reload() {
		setErrorMessage("");
		if ((m_changeObjects != null) && (m_changeObjects.size() > 0)) {
			Iterator<BaseObject> iter = m_changeObjects.values().iterator();
			while (iter.hasNext()) {
				BaseObject data = iter.next();
				if (!data.reload()) {
					String msg = data.getErrorMessage();
					log.warn("重载相关对象失败：" + msg);
					setErrorMessage(getErrorMessage() + msg);
				}
			}
			m_changeObjects.clear();
		}
		if (m_id != null) {
			return loadFromDB(m_id);
		}
		return false;
	}

	/**
	 * Logs an error with a stack trace on every call, then saves with transaction -1 and a
	 * refreshed modification time.
	 */
	public boolean save() throws ModelException {
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		return save(-1);
	}

	/**
	 * Public saves always refresh the modification time; copy calls the protected form with false
	 * instead.
	 */
	public final boolean save(int tranId) throws ModelException {
		return save(tranId, true);
	}

	/**
	 * 将数据存入库中
	 * 
	 * @param isUpdateTime
	 *            更新修改时间
	 * @return 成功返回true,否则返回false
	 * @throws ModelException
	 */
	protected boolean save(int tranID, boolean isUpdateTime)
			throws ModelException {
		// An unchanged object skips the database write but still runs saveOtherToDB. A loaded
		// object is replaced whole through findOneAndReplace on m_id, and a new one is inserted by
		// create. Related objects from change are saved only when this save succeeded; their
		// failures are logged and appended to the error message but leave the result true.
		boolean result = true;
		setErrorMessage("");
		if (m_isChange) {
			MongoDBObjectMgr<?> mgr = getMgr();
			MongoCollection<Document> collection = mgr.getCollection();
			if (collection != null) {
				if (isLoad()) {
					try {
						// With isUpdateTime false an existing modification time is kept, but a
						// missing one is still filled.
						if (isUpdateTime || !m_data.containsKey(FIELD_NAME_MOD_TIME)) {
							m_data.put(FIELD_NAME_MOD_TIME, new Date());
						}
						Document newData = collection
								.findOneAndReplace(MapperUtil.fillIDCondition(
										new BasicDBObject(), "_id",
										m_id), m_data);
						// findOneAndReplace returns the document as it was before the replace by
						// default, so null means no document had that _id.
						if (newData == null) {
							result = false;
							setErrorMessage(String.format("更新：%s失败", m_id));
						} else {
							Object newId = newData.get("_id");
							if ((newId == null) && (log.isTraceEnabled())) {
								log.trace("MongoDB更新后没有设置Id，返回更新后Id：{}", newId);
							}
							// ->自动备份
							if (mgr.getProvider().autoBackup()) {
								// When the provider enables automatic backup, a copy of the saved
								// document goes to the backup collection with a new _id of its
								// own, the object id under _object_id and the backup time. Any
								// failure here is only logged and never fails the save.
								try {
									MongoCollection<Document> backupCollection = mgr
											.getBackupCollection();
									Document backupData = new Document();
									backupData.putAll(m_data);
									backupData.put("_object_id", newId);
									backupData.put("_backup_time", new Date());
									backupData.remove("_id");
									try {
										backupCollection.insertOne(backupData);
									} catch (Exception ex) {
										log.error("自动备份数据：{}失败：{}", newId, ex.getMessage(), ex);
									}
								} catch (Exception ex) {
									log.error("自动备份异常：{}", ex.getMessage(), ex);
								}
							}
							// <-自动备份
							if (!saveOtherToDB(m_id)) {
								result = false;
							} else {
								if (newId != null) {
									m_id = newId;
								}
								m_isChange = false;
								result = true;
							}
						}
					} catch (Exception ex) {
						setErrorMessage("保存数据" + m_id + "失败：" + ex);
						log.warn("{} 数据：{}", getErrorMessage(), m_data, ex);
						// m_isChange stays set on this path, so a later save tries the write
						// again.
						throw new ModelException(ex,
								ModelException.ErrorCode.ERR_SAVE);
					}

				} else {
					result = create(isUpdateTime);
				}
			} else {
				// A null collection from the manager fails the save without an error message.
				result = false;
			}
		} else {
			if (!saveOtherToDB(m_id)) {
				result = false;
			}
		}
		if (result && (m_changeObjects != null) && (m_changeObjects.size() > 0)) {
			Iterator<BaseObject> iter = m_changeObjects.values().iterator();
			while (iter.hasNext()) {
				BaseObject data = iter.next();
				if (!data.save()) {
					String msg = data.getErrorMessage();
					log.warn("保存相关对象失败：" + msg);
					setErrorMessage(getErrorMessage() + msg);
				}
			}
			m_changeObjects.clear();
		}
		return result;
	}

	/**
	 * The value is read under the key as given, and stored under the name that getRealPropName
	 * maps the key to, so a property given under its alias is stored under its real name. A single
	 * empty string is stored as null with the key kept. The change flag is always set, even for an
	 * empty map.
	 */
	public boolean setProp(Map<String, Object> mapProp) {
		Iterator<String> iterName = mapProp.keySet().iterator();
		MongoDBObjectMgr<?> mgr = getMgr();
		while (iterName.hasNext()) {
			String key = iterName.next();
			String name = mgr.getRealPropName(key);
			Object val = mapProp.get(key);
			if (val == null) {
				continue;
			}
			if (val instanceof String[]) {
				String[] vals = (String[]) val;
				if ((vals == null) || (vals.length == 0)) {
					continue;
				}
				// A one-element array is stored as a plain string, or as a null value when that
				// string is empty; longer arrays become a list through setPropString.
				if (vals.length == 1) {
					if (!StringUtils.isEmpty(vals[0])) {
						m_data.put(name, vals[0]);
					} else {
						m_data.put(name, null);
					}
				} else {
					setPropString(name, vals);
				}
			} else if (val.getClass().isArray()) {
				// Other arrays are converted by FindProperty.getValue before being stored.
				m_data.put(name, FindProperty.getValue(val));
			} else {
				m_data.put(name, val);
			}
		}
		m_isChange = true;
		return true;
	}

	/**
	 * 给数据添加参数,如果存在同名参数，则新参数复盖旧参数。<br>
	 * 如果添加数组参数，可以通过getProp函数获取。
	 * 
	 * @param propName
	 *            参数名称
	 * @param propValue
	 *            参数值
	 * @return 成功返回true,否则返回false
	 */
	public boolean setProp(String propName, Object propValue) {
		// The change flag is set first, whatever happens next. A null value removes the property,
		// arrays go through FindProperty.getValue, and other values are stored as given.
		m_isChange = true;
		if (propValue == null) {
			m_data.remove(getMgr().getRealPropName(propName));
		} else if (propValue.getClass().isArray()) {
			m_data.put(getMgr().getRealPropName(propName),
					FindProperty.getValue(propValue));
		} else {
			m_data.put(getMgr().getRealPropName(propName), propValue);
		}
		return true;
	}

	/**
	 * 给数据添加参数
	 * 
	 * @param propName
	 *            参数名称
	 * @param propValue
	 *            参数值
	 * @return 成功返回true,否则返回false
	 */
	public boolean setProp(String propName, String propValue) {
		// This overload is picked for a String argument, so a null String is stored as a null
		// field rather than removing the key as the Object overload does.
		return setPropString(propName, propValue);
	}

	/**
	 * 给数据添加参数,如果存在同名参数，则新参数复盖旧参数。 如果添加数组参数，可以通过getProp函数获取。
	 * 
	 * @param propName
	 *            参数名称
	 * @param vals
	 *            参数值
	 * @return 成功返回true,否则返回false
	 */
	public boolean setProp(String propName, String[] vals) {
		// Null entries are dropped before storing, e.g. {'a', null, 'b'} is stored as ['a','b'].
		// The trimmed name is only used for the empty check; the name as passed is what gets
		// stored.
		if ((propName != null) && (vals != null)) {
			String name = propName.trim();
			if (name.equals("")) {
				setErrorMessage("属性名不能为空字符。");
				return false;
			}
			StringList lst = new StringList();
			for (int n = 0; n < vals.length; n++) {
				if ((vals[n] != null) && (vals.length > 0)) {
					lst.add(vals[n]);
				}
			}
			vals = lst.toStringArray();
			return setPropString(propName, vals);
		}
		setErrorMessage("属性名或属性值不能为空。");
		return false;
	}

	/**
	 * 给数据添加指定名称的布尔参数，如果参数已经存在，则替换成新的数据
	 * 
	 * @param propName
	 *            参数名称
	 * @param val
	 *            参数值
	 * @return 成功返回true,否则返回false
	 */
	public boolean setPropBoolean(String propName, boolean val) {
		m_data.put(getMgr().getRealPropName(propName), new Boolean(val));
		m_isChange = true;
		return true;
	}

	/**
	 * Primitive values are boxed into a new ArrayList; a null array returns false and leaves the
	 * property alone.
	 */
	public boolean setPropBoolean(String propName, boolean[] vals) {
		if (vals != null) {
			int len = vals.length;
			List<Boolean> res = new ArrayList<Boolean>(len);
			for (int n = 0; n < vals.length; n++) {
				res.add(new Boolean(vals[n]));
			}
			m_data.put(getMgr().getRealPropName(propName), res);
			m_isChange = true;
			return true;
		}
		return false;
	}

	/**
	 * Object arrays are wrapped with Arrays.asList, which keeps null entries and is backed by the
	 * caller's array rather than a copy.
	 */
	public boolean setPropBoolean(String propName, Boolean[] vals) {
		m_data.put(getMgr().getRealPropName(propName), Arrays.asList(vals));
		m_isChange = true;
		return true;
	}

	public boolean setPropDouble(String propName, double val) {
		m_data.put(getMgr().getRealPropName(propName), new Double(val));
		m_isChange = true;
		return true;
	}

	public boolean setPropDouble(String propName, double[] vals) {
		if (vals != null) {
			int len = vals.length;
			List<Double> res = new ArrayList<Double>(len);
			for (double val : vals) {
				res.add(new Double(val));
			}
			m_data.put(getMgr().getRealPropName(propName), res);
			m_isChange = true;
			return true;
		}
		return false;
	}

	public boolean setPropDouble(String propName, Double[] vals) {
		m_data.put(getMgr().getRealPropName(propName), Arrays.asList(vals));
		m_isChange = true;
		return true;
	}

	/**
	 * Stores only the file's id; a null file returns false and changes nothing.
	 */
	public boolean setPropFile(String propName, DFile dfs) {
		if (dfs != null) {
			m_data.put(getMgr().getRealPropName(propName), dfs.getId());
			m_isChange = true;
			return true;
		}
		return false;
	}

	/**
	 * Null files are skipped, and an array with none left returns false without changing the
	 * property.
	 */
	public boolean setPropFile(String propName, DFile[] dfss) {
		if (dfss != null) {
			int len = dfss.length;
			List<ObjectId> ids = new ArrayList<ObjectId>(len);
			for (int n = 0; n < len; n++) {
				if (dfss[n] != null) {
					ids.add(dfss[n].getId());
				}
			}
			if (ids.size() > 0) {
				m_data.put(getMgr().getRealPropName(propName), ids);
				m_isChange = true;
				return true;
			}
		}
		return false;
	}

	public boolean setPropInt(String propName, int val) {
		m_data.put(getMgr().getRealPropName(propName), new Integer(val));
		m_isChange = true;
		return true;
	}

	public boolean setPropInt(String propName, int[] vals) {
		if (vals != null) {
			int len = vals.length;
			List<Integer> res = new ArrayList<Integer>(len);
			for (int val : vals) {
				res.add(new Integer(val));
			}
			m_data.put(getMgr().getRealPropName(propName), res);
			m_isChange = true;
			return true;
		}
		return false;
	}

	public boolean setPropInt(String propName, Integer[] vals) {
		m_data.put(getMgr().getRealPropName(propName), Arrays.asList(vals));
		m_isChange = true;
		return true;
	}

	public boolean setPropLong(String propName, long val) {
		m_data.put(getMgr().getRealPropName(propName), new Long(val));
		m_isChange = true;
		return true;
	}

	public boolean setPropLong(String propName, long[] vals) {
		if (vals != null) {
			int len = vals.length;
			List<Long> res = new ArrayList<Long>(len);
			for (long val : vals) {
				res.add(new Long(val));
			}
			m_data.put(getMgr().getRealPropName(propName), res);
			m_isChange = true;
			return true;
		}
		return false;
	}

	public boolean setPropLong(String propName, Long[] vals) {
		m_data.put(getMgr().getRealPropName(propName), Arrays.asList(vals));
		m_isChange = true;
		return true;
	}

	/**
	 * A null value is stored as a null field rather than removing the key.
	 */
	public boolean setPropString(String propName, String propValue) {
		m_data.put(getMgr().getRealPropName(propName), propValue);
		m_isChange = true;
		return true;
	}

	public boolean setPropString(String propName, String[] propValues) {
		m_data.put(getMgr().getRealPropName(propName),
				Arrays.asList(propValues));
		m_isChange = true;
		return true;
	}

	/**
	 * 批量设置文本参数
	 * 
	 * @param mapProp
	 *            参数列表（String-String.String[]或Collection<String>）
	 */
	protected void setPropText(Map<String, ?> mapProp) {
		// Copies the map's entries into the document under their given keys, without
		// getRealPropName or any conversion; a null or empty map changes nothing.
		if (mapProp != null) {
			if (mapProp.size() > 0) {
				m_data.putAll(mapProp);
				m_isChange = true;
			}
		}
	}

	public boolean setPropText(String propName, String val) {
		m_data.put(getMgr().getRealPropName(propName), val);
		m_isChange = true;
		return true;
	}

	public boolean setPropText(String propName, String[] vals) {
		m_data.put(getMgr().getRealPropName(propName), Arrays.asList(vals));
		m_isChange = true;
		return true;
	}

	/**
	 * val is in epoch milliseconds and is stored as a Date, so getPropTime returns it unchanged.
	 */
	public boolean setPropTime(String propName, long val) {
		m_data.put(getMgr().getRealPropName(propName), new Date(val));
		m_isChange = true;
		return true;
	}

	public boolean setPropTime(String propName, long[] vals) {
		if (vals != null) {
			int len = vals.length;
			List<Date> dates = new ArrayList<Date>(len);
			for (int n = 0; n < len; n++) {
				dates.add(new Date(vals[n]));
			}
			m_data.put(getMgr().getRealPropName(propName), dates);
			m_isChange = true;
			return true;
		}
		return false;
	}

	/**
	 * An unparsable string returns false and keeps the old value.
	 */
	public boolean setPropTime(String propName, String val) {
		Date date = StringUtils.toDate(val);
		if (date != null) {
			m_data.put(getMgr().getRealPropName(propName), date);
			m_isChange = true;
			return true;
		}
		return false;
	}

	/**
	 * Unparsable strings are dropped, so an array with no valid date still stores an empty list
	 * and returns true.
	 */
	public boolean setPropTime(String propName, String[] vals) {
		if (vals != null) {
			int len = vals.length;
			List<Date> dates = new ArrayList<Date>(len);
			for (int n = 0; n < len; n++) {
				Date objDate = StringUtils.toDate(vals[n]);
				if (objDate != null) {
					dates.add(objDate);
				}
			}
			m_data.put(getMgr().getRealPropName(propName), dates);
			m_isChange = true;
			return true;
		}
		return false;
	}

	/**
	 * Stores only the user's object id; getPropUser resolves it back through the user manager.
	 */
	public boolean setPropUser(String propName, User user) {
		if (user != null) {
			Object id = (Object) user.getObjectId();
			m_data.put(getMgr().getRealPropName(propName), id);
			m_isChange = true;
			return true;
		}
		return false;
	}

	/**
	 * Each user's id is stored in array order; a null user in the array throws
	 * NullPointerException.
	 */
	public boolean setPropUser(String propName, User[] users) {
		if (users != null) {
			int len = users.length;
			List<Object> datas = new ArrayList<Object>(len);
			for (int n = 0; n < len; n++) {
				User user = users[n];
				Object id = user.getObjectId();
				datas.add(id);
			}
			m_data.put(getMgr().getRealPropName(propName), datas);
			m_isChange = true;
			return true;
		}
		return false;
	}

	public final boolean setStatus(int status) {
		return setPropInt(FIELD_NAME_STATUS, status);
	}

	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 *            用户ID
	 * @return 成功返回true,否则返回false
	 */
	public boolean setUserID(Object userId) {
		// The id is normalized with convertID, e.g. '42' is stored as Long 42, and written under
		// the raw owner key without getRealPropName.
		if (userId != null) {
			Object id = convertID(userId);
			if (id != null) {
				m_data.put(FIELD_NAME_OWNER, id);
				m_isChange = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the creator
	 */
	public final User getCreator() {
		return getPropUser(FIELD_NAME_CREATOR);
	}

	/**
	 * @param userId
	 *            the creator's user ID to set
	 */
	public boolean setCreatorUserID(Object userId) {
		// Same normalization as setUserID, stored under the creator key.
		if (userId != null) {
			Object id = convertID(userId);
			if (id != null) {
				m_data.put(FIELD_NAME_CREATOR, id);
				m_isChange = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the lastModifiedBy
	 */
	public User getLastModifiedBy() {
		return getPropUser(FIELD_NAME_LAST_MODIFIED_BY);
	}

	/**
	 * @param userId
	 *            the lastModifiedBy user ID to set
	 */
	public boolean setLastModifiedByUserID(Object userId) {
		// Same normalization as setUserID, stored under the last-modified-by key.
		if (userId != null) {
			Object id = convertID(userId);
			if (id != null) {
				m_data.put(FIELD_NAME_LAST_MODIFIED_BY, id);
				m_isChange = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * 输出数据
	 * 
	 * @return 数据字符串
	 */
	public String toString() {
		// Prefers m_id and falls back to the document's _id. getCreator and getLastModifiedBy are
		// each called twice, and each call runs getPropUser, so building the string can make up to
		// four user lookups through the user manager.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(getClass().getSimpleName()).append('@')
				.append(Integer.toHexString(hashCode())).append(" ID=");
		if (m_id != null) {
			sbuf.append(m_id);
		} else if (m_data != null) {
			sbuf.append(m_data.get("_id"));
		}
		sbuf.append(" 名称=").append(getName());
		sbuf.append(" 状态=").append(getStatus());
		sbuf.append(" 所属者=");
		if (m_data != null) {
			Object owner = m_data.get(FIELD_NAME_OWNER);
			if (owner != null) {
				sbuf.append(owner);
			}
		}
		sbuf.append(" 创建时间=").append(getGenTimeStr());
		sbuf.append(" 创建人=");
		if (getCreator() != null) {
			User user = getCreator();
			sbuf.append(user.getName()).append('(').append(user.getObjectId())
					.append(')');
		}
		sbuf.append(" 修改时间=").append(getModTimeStr());
		sbuf.append(" 修改人=");
		if (getLastModifiedBy() != null) {
			User user = getLastModifiedBy();
			sbuf.append(user.getName()).append('(').append(user.getObjectId())
					.append(')');
		}
		return sbuf.toString();
	}
}
