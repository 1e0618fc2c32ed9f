/*
 * Keeps a user record in MongoDB, with its login names held in a separate collection and a tree of
 * subordinate users built from an up-link property on each user document. Login names live in a
 * current list plus pending-insert and pending-delete lists; the add and delete methods only edit
 * these lists, and saveOtherToDB, run during a save, writes them out through saveLoginName and
 * then clears the pending lists. Subordinates are found by querying users whose "_up" plus
 * relation-name property equals an id, recursively, into an ObjectTree cached per relation name.
 * setUp rewrites that property and patches the cached trees of every cached ancestor, so trees
 * already built stay in step without a reload. Passwords are stored as a hash in a plain property.
 */
package com.lornelor.model.user.db;

import com.lornelor.b2c.util.ObjectTree;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.cache.Cache;
import com.lornelor.model.friend.Friend;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.mongodb.MapperUtil;
import com.lornelor.model.mongodb.MongoDBObject;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserComparator;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.UserProxy;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.DeleteResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login-name bookkeeping and tree caches are per-instance state that the base object's load and
 * save steps reach through the loadOtherFromDB and saveOtherToDB hooks.
 */
public class MongoDBUser extends MongoDBObject implements User, Serializable {

	/**
	 * 给 <code>serialVersionUID</code> 赋值
	 */
	public static final long serialVersionUID = 1L;

	private static Logger log = LoggerFactory
			.getLogger("com.lornelor.model.user.db.MongoDBUser");

	/**
	 * Used both as the bare name field in login-name documents and as the props key under which
	 * the creating constructor receives initial login names.
	 */
	public static final String FIELD_NAME_LOGIN_NAME = "_login_name";

	/**
	 * 登录域
	 */
	public final static String FIELD_NAME_REALM = "_realm";

	/**
	 * 登录名关联的用户ID
	 */
	public static final String FIELD_NAME_LOGIN_USERID = "_userId";

	/**
	 * In a backup document, holds the _id (full login name) the entry had before deletion.
	 */
	public static final String FIELD_NAME_LOGIN_ID = "_loginId";

	/**
	 * Time at which a login name was moved to the backup collection.
	 */
	public static final String FIELD_NAME_LOGIN_DEL_TIME = "_del_time";

	/**
	 * Property holding the hashed password that checkPassword compares against.
	 */
	public static final String FIELD_NAME_PASSWORD = "_password";

	/**
	 * Set once when the object is constructed; checkPassword reloads from the database when this
	 * is more than 10 seconds old.
	 */
	private long m_lLoadTime = System.currentTimeMillis();

	/**
	 * Current normalized login names, as loaded from the login-name collection plus any names
	 * added since; null until loaded or first added.
	 */
	private StringList m_loginNames;

	/**
	 * Names added since the last save that must be inserted; set to null by saveLoginName once
	 * written.
	 */
	private StringList m_newLoginNames;

	/**
	 * Names removed since the last save that still exist in the collection and must be backed up
	 * and deleted.
	 */
	private StringList m_delLoginNames;

	/**
	 * Subordinate trees keyed by trimmed, lower-cased relation name, rooted at this user's id.
	 */
	private Map<String, ObjectTree> m_downTrees;

	public MongoDBUser() {

	}

	public MongoDBUser(BaseObjectMgrAbstract<?> mgr, Object objID) {
		super(mgr, null, objID);
	}

	/**
	 * Creates a user and saves it under tranID; each null argument and a status of -1 or lower
	 * leaves that field unset.
	 */
	public MongoDBUser(BaseObjectMgrAbstract<?> mgr, Object newUserID,
			String name, Object ownerID, Object creatorUserId,
			Map<String, Object> props, int status, int tranID) {
		super(mgr, null, newUserID);
		if (name != null) {
			setName(name);
		}
		if (ownerID != null) {
			setUserID(ownerID);
		}
		if (creatorUserId != null) {
			setCreatorUserID(creatorUserId);
		}
		if (props != null && props.size() > 0) {
			setProp(props);
		}
		if (status > -1) {
			setStatus(status);
		}
		// The props were already copied in by setProp above, so the login names are read back as
		// property values and moved into the pending-insert list.
		if (props != null && props.containsKey(FIELD_NAME_LOGIN_NAME)) {
			String[] loginNames = getAllPropString(FIELD_NAME_LOGIN_NAME);
			UserMgr userMgr = (UserMgr) getMgr();
			m_loginNames = new StringList(loginNames.length);
			for (String loginName : loginNames) {
				// If any name already maps to a user, the constructor returns here with an error
				// message and never reaches save, so nothing is written.
				if (userMgr.getUser(loginName) != null) {
					setErrorMessage("登录名已被使用：" + loginName);
					return;
				}
				addLoginName(loginName);
			}
			// Removes the key from the caller's map.
			props.remove(FIELD_NAME_LOGIN_NAME);
		}
		if (!save(tranID)) {

		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());
		if (m_loginNames != null && m_loginNames.size() > 0) {
			buf.append(" 登录名：").append(m_loginNames);
		}
		return buf.toString();
	}

	/**
	 * Only _id is projected because it holds the full login name, realm prefix included; no
	 * matching documents yield an empty list. The cursor is closed in finally even if iteration
	 * throws.
	 */
	private StringList loadLoginName(MongoDBUserMgr mgr, Object dataId) {
		Document query = new Document(FIELD_NAME_LOGIN_USERID, dataId);
		FindIterable<Document> cursor = mgr.getLoginNameCollection().find(query)
				.projection(new Document("_id", new Boolean(true)));
		MongoCursor<Document> iter = cursor.iterator();
		StringList loginNames = new StringList();
		try {
			while (iter.hasNext()) {
				Document data = iter.next();
				loginNames.add(data.get("_id").toString());
			}
		} finally {
			iter.close();
		}
		return loginNames;
	}

	/**
	 * Splits each name at the first ':' into realm and bare name; all documents share one creation
	 * time. For example "wx:Abc" gives _id "wx:Abc", realm "wx", name "Abc"; ":abc" gives realm
	 * null and name "abc"; "abc" gives realm null.
	 */
	private List<Document> toLoginNameDatas(List<String> names, Object userId) {
		Date time = new Date();
		List<Document> datas = new ArrayList<Document>(names.size());
		for (String loginName : names) {
			Document data = new Document();
			int index = loginName.indexOf(':');
			String realm;
			String realLoginName;
			if (index >= 0) {
				realm = (index > 0) ? loginName.substring(0, index).trim()
						: null;
				realLoginName = loginName.substring(index + 1).trim();
			} else {
				realm = null;
				realLoginName = loginName.trim();
			}

			data.put("_id", loginName);
			data.put(FIELD_NAME_REALM, realm);
			data.put(FIELD_NAME_LOGIN_NAME, realLoginName);
			data.put(FIELD_NAME_LOGIN_USERID, userId);
			data.put("_gen_time", time);
			datas.add(data);
		}
		return datas;
	}

	/**
	 * 保存新的登录名，删除要删除的登录名
	 */
	private boolean saveLoginName(MongoDBUserMgr mgr, Object dataId) {
		int newSize = (m_newLoginNames != null) ? m_newLoginNames.size() : 0;
		int delSize = (m_delLoginNames != null) ? m_delLoginNames.size() : 0;
		if (newSize > 0 || delSize > 0) {
			MongoCollection<Document> collection = mgr.getLoginNameCollection();
			if (newSize > 0) {
				List<Document> datas = toLoginNameDatas(m_newLoginNames, dataId);
				if (datas.size() > 0) {
					try {
						// All new names go in one batch; if the bulk write fails with the
						// condition below, each document is written again singly.
						collection.insertMany(datas);
					} catch (MongoBulkWriteException e) {
						if ((e.getWriteErrors() != null)
								&& e.getWriteErrors().size() > 0
								&& e.getWriteErrors().get(0).getCode() == 11000
								|| e.getMessage().indexOf("") >= 0) {
							// Each entry is replaced by its login name with upsert, so a name
							// whose _id already exists is reassigned to this user and a missing
							// one is inserted. _id is removed from the replacement because the
							// filter carries it.
							for (Document data : datas) {
								Document filter = new Document();
								filter.put("_id", data.get("_id"));
								data.remove("_id");
								collection.replaceOne(filter, data,
										new ReplaceOptions().upsert(true));
							}
						}
					} catch (RuntimeException e) {
						// Other failures propagate to saveOtherToDB, which logs them and reports
						// false; the pending lists are then left intact for a later save.
						throw e;
					}

				}
			}
			// Matching entries are copied to the backup collection before being deleted. If the
			// backup insert throws, the delete never runs and the names stay pending.
			if (delSize > 0) {
				MongoCollection<Document> backupCollection = mgr
						.getLoginNameBackupCollection();
				List<Document> datas = new ArrayList<Document>(delSize);
				Date time = new Date();
				for (String loginName : m_delLoginNames) {
					datas.add(new Document("_id", loginName));
				}
				// The clauses are copied into a new list because datas is cleared and reused for
				// the backup documents while the query is still needed for deleteMany.
				Document query = new Document("$or", new ArrayList<Document>(datas));
				FindIterable<Document> cursor = collection.find(query);
				datas.clear();
				MongoCursor<Document> iter = cursor.iterator();
				try {
					while (iter.hasNext()) {
						Document data = iter.next();
						data.put(FIELD_NAME_LOGIN_ID, data.get("_id"));
						data.put(FIELD_NAME_LOGIN_DEL_TIME, time);
						// Dropping _id lets the backup collection assign its own, so deleting the
						// same name twice does not collide; the old id is kept in _loginId.
						data.remove("_id");
						datas.add(data);
					}
				} finally {
					iter.close();
				}
				if (datas.size() > 0) {
					backupCollection.insertMany(datas);
				}
				DeleteResult res = collection.deleteMany(query);
				if (res == null) {
					log.error("删除登录信息：{}\r\n失败：{}", query, res);
				}
			}

			// Reached only when every write above succeeded, so the pending lists are cleared only
			// after a complete flush.
			m_newLoginNames = null;
			m_delLoginNames = null;
		}
		return true;
	}

	@Override
	protected boolean deleteOtherFromDB(Object objID) {
		return true;
	}

	@Override
	protected MongoDBObjectMgr<? extends BaseObject> getMgr(
			String strProviderName) {
		// Builds a new manager for the named provider on every call.
		return new MongoDBUserMgr(ModelFactory.getMgrProvider(strProviderName),
				null, -1);
	}

	@Override
	protected boolean isSystemProp(String strPropName) {
		return false;
	}

	@Override
	protected boolean loadOtherFromDB(Object dataId) {
		// Replaces the current list wholesale with what the collection holds; the pending lists
		// are not touched.
		m_loginNames = loadLoginName((MongoDBUserMgr) getMgr(), dataId);
		return true;
	}

	@Override
	protected boolean saveOtherToDB(Object dataId) {
		try {
			return saveLoginName((MongoDBUserMgr) getMgr(), dataId);
		} catch (Exception e) {
			log.error("保存用户：{}的登录名失败：{}", this, e.getMessage());
			setErrorMessage(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean addDownUser(String downName, User downUser) {
		if ((downUser != null) && downUser.isLoad() && m_isLoad) {
			downUser.setUp(downName, this);
			change(downUser);
			return true;
		}
		if (!m_isLoad) {
			log.error("用户信息未加载", new Exception("用户信息未加载"));
		}
		return false;
	}

	@Override
	public boolean addDownUser(String downName, User upUser, User downUser) {
		if ((upUser != null) && (downUser != null) && upUser.isLoad()
				&& downUser.isLoad()) {
			if ((upUser == this)
					|| isDown(downName, upUser.getObjectId(), null)) {
				downUser.setUp(downName, upUser);
				change(downUser);
				return true;
			}
			setErrorMessage("用户：" + upUser.getObjectId() + " 非当前用户："
					+ getObjectId() + "的下级");
			return false;
		}
		// Reasons for rejection are only logged at debug level; no error message is set on this
		// path.
		if (log.isDebugEnabled()) {
			if (upUser == null) {
				log.debug("上级用户未空");
			} else if (!upUser.isLoad()) {
				log.debug("上级用户未加载：{}", upUser);
			}
			if (downUser == null) {
				log.debug("下级用户未空");
			} else if (!downUser.isLoad()) {
				log.debug("下级用户未加载：{}", downUser);
			}
		}

		return false;
	}

	@Override
	public FriendGroup addFriendGroup(String strGroupName) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public FriendGroup addFriendGroup(String strGroupName, String strPropName,
			String strPropValue) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public FriendGroup addFriendGroup(String strGroupName,
			String[] arrayPropName, String[] arrayPropValue) {
		// TODO 自动生成的方法存根
		return null;
	}

	/**
	 * 修复登录名<br>
	 * 域前缀为wx的，其域前缀转为小写，其余整体转为小写
	 * 
	 * @param loginName
	 * @return
	 */
	public static String fixLoginName(String loginName) {
		// Normalizes a login name: with a "wx" prefix in any case only the prefix is lower-cased,
		// otherwise the whole string is. "WX:FooBar" gives "wx:FooBar", "QQ:Foo" gives "qq:foo",
		// and ":Foo" (prefix at index 0) gives ":foo". A null name throws NullPointerException.
		int index = loginName.indexOf(':');
		if (index > 0) {
			String realm = loginName.substring(0, index);
			if ("wx".equalsIgnoreCase(realm)) {
				return realm.toLowerCase() + ':' + loginName.substring(index+1);
			}
		}
		return loginName.toLowerCase();
	}

	@Override
	public boolean addLoginName(String loginName) {
		// Trims and normalizes first, so duplicate checks and lookups all use the stored form.
		if (loginName != null && (loginName = loginName.trim()).length() != 0) {
			loginName = fixLoginName(loginName);
			if (m_loginNames != null && m_loginNames.contains(loginName)) {
				// 已存在此登录名
				return true;
			}
			User user;
			// Rejects a name that the manager already maps to any user, setting a message naming
			// that user.
			if ((user = ((UserMgr) getMgr()).getUser(loginName)) != null) {
				setErrorMessage("登录名：" + loginName + " 已被“" + user.getName()
						+ "”（" + user.getObjectId() + "）使用");
				return false;
			}
			if (m_loginNames == null) {
				m_loginNames = new StringList();
			}
			// A name waiting for deletion still exists in the collection, so re-adding it cancels
			// the deletion instead of queuing an insert.
			if (m_delLoginNames != null && m_delLoginNames.contains(loginName)) {
				// 新增的登录名之前别删除了，取消删除
				m_delLoginNames.remove(loginName);
				m_loginNames.add(loginName);
				return true;
			}
			if (m_newLoginNames == null) {
				m_newLoginNames = new StringList();
			}
			m_newLoginNames.add(loginName);
			m_loginNames.add(loginName);
			return true;
		} else {
			// Null or blank names set an error and return false.
			setErrorMessage("登录名不能为空");
		}
		return false;
	}

	@Override
	public boolean checkPassword(String strPassword) {
		// Compares the hash of the given password with the stored hash; with no stored hash the
		// check fails at once.
		String strPasswordData = getPasswordData();
		if (strPasswordData == null) {
			return false;
		}
		String strEncryptData = StringUtils.hash(strPassword);
		boolean bResult = strPasswordData.equals(strEncryptData);
		if (!bResult) {
			// On a mismatch, an object loaded more than 10 * 1000 ms ago is reloaded and compared
			// once more. For example, one loaded 15 seconds earlier is reloaded; one loaded 3
			// seconds earlier is not.
			if ((System.currentTimeMillis() - m_lLoadTime) > 10 * 1000) {
				// 超过10秒
				reload();// 重载入一次，防止同步延迟
				bResult = getPasswordData().equals(strEncryptData);
			}
		}
		if (!bResult) {
			// As a last resort, compares against the password data stored for each of the user's
			// login names, in list order.
			String[] arrayLoginName = getLoginName();
			for (int n = 0; n < arrayLoginName.length; n++) {
				if (strEncryptData.equals(getPasswordData(arrayLoginName[n]))) {
					return true;
				}
			}
		}
		return bResult;
	}

	@Override
	public boolean checkPassword(String strLoginName, String strPassword) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean copy(User objCopyFrom, boolean bWithID) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	protected void copyOther(BaseObject objCopyFrom) {
	}

	@Override
	public boolean deleteFriendGroup(long lFriendGroupID) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean deleteLoginName(int index) {
		if (m_loginNames != null) {
			int size = 0;
			if (m_delLoginNames == null) {
				m_delLoginNames = new StringList(m_loginNames.size());
			}
			if (index >= 0 && index < (size = m_loginNames.size())) {
				String loginName = m_loginNames.remove(index);
				if (m_newLoginNames != null && m_newLoginNames.contains(loginName)) {
					m_newLoginNames.remove(loginName);
				} else {
					m_delLoginNames.add(loginName);
				}
				return true;
			}
			setErrorMessage(index + "超出最大序号：" + (size - 1));
		}
		return false;
	}

	@Override
	public boolean deleteLoginName(String loginName) {
		if (m_loginNames != null && m_loginNames.contains(loginName)) {
			m_loginNames.remove(loginName);
			if (m_newLoginNames != null && m_newLoginNames.contains(loginName)) {//新增的登录名删除了，减去
				m_newLoginNames.remove(loginName);
			} else {//非新增
				if (m_delLoginNames == null) {
					m_delLoginNames = new StringList(m_loginNames.size());
				}
				m_delLoginNames.add(loginName);
			}
			return true;
		}
		return false;
	}

	@Override
	public String[] getRealms() {
		StringList loginNames = new StringList(2);
		for (String loginName : getLoginName()) {
			int index = loginName.indexOf(':');
			if (index > 0) {
				String realm = loginName.substring(0, index);
				if ((realm.length() > 0) && !loginNames.contains(realm)) {
					loginNames.add(realm);
				}
			}
		}

		return loginNames.toStringArray();
	}

	/**
	 * These overloads fill in status -1 (any status), level 0, no depth output and no sort, then
	 * delegate to the six-argument form.
	 */
	@Override
	public User[] findDownUsers(String strDownName) {
		return findDownUsers(-1, strDownName, 0, (int[][]) null, null, false);
	}

	@Override
	public User[] findDownUsers(String strDownName, int[][] arrayDepth) {
		return findDownUsers(-1, strDownName, 0, arrayDepth, null, false);
	}

	@Override
	public User[] findDownUsers(String strDownName, int iLevel) {
		return findDownUsers(-1, strDownName, iLevel, (int[][]) null, null,
				false);
	}

	@Override
	public User[] findDownUsers(String strDownName, String strSort,
			boolean bSortDESC) {
		return findDownUsers(-1, strDownName, 0, (int[][]) null, strSort,
				bSortDESC);
	}

	@Override
	public User[] findDownUsers(String strDownName, int[][] arrayDepth,
			String strSort, boolean bSortDESC) {
		return findDownUsers(-1, strDownName, 0, arrayDepth, strSort, bSortDESC);
	}

	@Override
	public User[] findDownUsers(String strDownName, int nLevel, String strSort,
			boolean bSortDESC) {
		return findDownUsers(-1, strDownName, nLevel, (int[][]) null, strSort,
				bSortDESC);
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName, String strSort,
			boolean bSortDESC) {
		return findDownUsers(nStatus, strDownName, 0, (int[][]) null, strSort,
				bSortDESC);
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName,
			int[][] arrayDepth, String strSort, boolean bSortDESC) {
		return findDownUsers(nStatus, strDownName, 0, arrayDepth, strSort,
				bSortDESC);
	}

	/**
	 * Uses the cached tree for downName or builds it, asks it for ids by level, loads each user,
	 * filters by status, and sorts by the given property if one is named.
	 */
	@Override
	public User[] findDownUsers(int status, String downName, int level,
			int[][] retDepths, String sort, boolean isSortDesc) {
		ObjectTree idTree;
		// The relation name is trimmed and lower-cased to match the cache key; a null name throws
		// NullPointerException.
		if ((m_downTrees != null)
				&& ((idTree = m_downTrees.get(downName.trim().toLowerCase())) != null)
				|| ((idTree = loadDownTreeFromDb(downName)) != null)) {
			Object[] ids = idTree.getChild(level, retDepths);
			int size;
			User[] downUsers = new User[size = ids.length];
			if (size > 0) {
				UserMgr userMgr = (UserMgr) getMgr();
				List<User> users = new ArrayList<User>(size);
				for (int n = 0; n < size; n++) {
					User user = userMgr.get(ids[n]);
					// A negative status keeps every user; otherwise only users whose status equals
					// it are kept.
					if ((status < 0) || (status == user.getStatus())) {
						users.add(user);
					}
				}
				if (sort != null && sort.length() > 0) {
					Collections.sort(users, new UserComparator(sort, isSortDesc));
				}
				// The depths getChild gave follow the ids; they are taken again for the users kept.
				if (retDepths != null && retDepths.length > 0 && retDepths[0] != null) {
					// Depths are looked up per kept user, so the array lines up with the filtered
					// and sorted result.
					int[] depths = new int[users.size()];
					for (int n = 0; n < depths.length; n++) {
						depths[n] = idTree.getDepth(users.get(n).getObjectId());
					}
					retDepths[0] = depths;
				}
				return users.toArray(new User[0]);
			}
			// An empty array is returned when the tree yields no ids.
			return downUsers;
		}

		return null;
	}

	@Override
	public User[] findDownUsers(int nStatus, String strDownName, int nLevel,
			String strSort, boolean bSortDESC) {
		return findDownUsers(nStatus, strDownName, nLevel, (int[][]) null,
				strSort, bSortDESC);
	}

	/**
	 * Derives the up-link property name, for example " Agent " gives "_upagent" and null gives
	 * "_up".
	 */
	private static final String getUpPropName(String downName) {
		return "_up" + ((downName != null) ? downName.trim().toLowerCase() : "");
	}

	/**
	 * Queries the direct children of this user, then expands each one depth-first through
	 * addDownTree. The result is cached under the normalized name in the finally block.
	 */
	private ObjectTree loadDownTreeFromDb(String downName) {
		MongoCollection<Document> collection = getMgr().getCollection();
		ObjectTree idTree = null;
		downName = downName.trim().toLowerCase();
		String key = getUpPropName(downName);
		Object id = getObjectId();
		FindIterable<Document> cur = getDownUserIds(collection, key, id);
		long total = collection.count(new Document(key, id));
		MongoCursor<Document> iter = cur.iterator();
		try {
			if ((iter != null) && iter.hasNext()) {
				// The count of direct children only sizes the tree; 5 direct children give a
				// capacity of 10.
				idTree = new ObjectTree(id, (int) (total * 2));
				while (iter.hasNext()) {
					Document data = iter.next();
					addDownTree(collection, key, idTree, id, data.get("_id"));
				}
			} else {
				// With no children the tree holds only the root, and it is still cached so the
				// query is not repeated.
				idTree = new ObjectTree(id, 1);// 空树
			}
		} finally {
			if (iter != null) {
				iter.close();
			}
			if (idTree != null) {
				if (m_downTrees == null) {
					m_downTrees = new HashMap<String, ObjectTree>();
				}
				m_downTrees.put(downName, idTree);
			}
		}

		return idTree;
	}

	/**
	 * Finds users whose up-link property equals upId, returning only their ids.
	 */
	private static final FindIterable<Document> getDownUserIds(
			MongoCollection<Document> collection, String key, Object upId) {
		return collection.find(new Document(key, upId)).projection(
				new Document("_id", new Boolean(true)));
	}

	/**
	 * Adds the edge, then recurses into the new child's own children; recursion depth equals the
	 * depth of the hierarchy.
	 */
	private void addDownTree(MongoCollection<Document> collection, String key,
			ObjectTree idTree, Object upUserId, Object downUserId) {
		idTree.addChild(upUserId, downUserId);
		FindIterable<Document> cur = getDownUserIds(collection, key, downUserId);
		if (cur == null) {
			log.debug("查询ID：{} 的下级失败", downUserId);
			return;
		}
		MongoCursor<Document> iter = cur.iterator();
		try {
			while (iter.hasNext()) {
				Document data = iter.next();
				Object curDownId = data.get("_id");
				// An id already in the tree is skipped and logged, which stops a cycle in the
				// up-links from recursing forever.
				if (idTree.contains(curDownId)) {
					log.error("发现用户：{} 的下级：{} 是重复的，不再加载", downUserId, curDownId);
					continue;
				}
				addDownTree(collection, key, idTree, downUserId, curDownId);
			}
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	@Override
	public FriendGroup[] findFriendGroups(String strFriendGroupName) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public User[] getAllUp(String strDownName, boolean bAddSelf) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public Map<String, ?> getAllUp() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public Friend getFriend(long lFriendUserID) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public FriendGroup getFriendGroup(long lFriendGroupID) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public long getFriendGroupTotal() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public String getLastIP() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public long getLastTime() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public String getLastTimeStr() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public String getLastTimeStr(String strFormat) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public String getLoginIP() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public String[] getLoginName() {
		return (m_loginNames != null) ? m_loginNames.toStringArray()
				: new String[0];
	}

	@Override
	public long getLoginTime() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public String getLoginTimeStr() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public String getLoginTimeStr(String strFormat) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public int getLogout() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public String getPasswordData() {
		return getPropString(FIELD_NAME_PASSWORD);
	}

	@Override
	public String getPasswordData(String strLoginName) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public long getRange() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public long getRegTime() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public String getRegTimeStr() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public String getRegTimeStr(String strFormat) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public String getSid() {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public int getStyle() {
		// TODO 自动生成的方法存根
		return 0;
	}

	@Override
	public User getUp(String downName) {
		Object upId = getProp(getUpPropName(downName));
		User upUser = (upId != null) ? ((User) getMgr().get(upId)) : null;
		if (upUser == null) {
			setErrorMessage(getMgr().getErrorMessage());
		}
		return upUser;
	}

	@Override
	public boolean isDown(String downName, Object userId, int[] retDepths) {
		ObjectTree idTree;
		if ((m_downTrees == null)
				|| ((idTree = m_downTrees.get((downName = downName.trim()).toLowerCase())) == null)) {
			idTree = loadDownTreeFromDb(downName);
		}
		int depth = idTree.getDepth(userId);
		if (retDepths != null && retDepths.length > 0) {
			retDepths[0] = depth;
		}
		return depth >= 0;
	}

	@Override
	public String login(String realm, String loginName, String strPassword,
			String strLoginIP) {
		// TODO 自动生成的方法存根
		return null;
	}

	@Override
	public boolean login(String realm, String loginName, String strPassword,
			LoginInfo loginInfo, int nLimit, List<LoginInfo> lstLogoutInfo) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean logout() {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public String makePassword(int nType, int nLength) {
		// TODO 自动生成的方法存根
		return null;
	}

	public boolean removeDownUser(String strDownName, long lDownUserID,
			boolean bAutoLoad, boolean bWriteDb) {
		// TODO 自动生成的方法存根
		return false;
	}

	public boolean removeDownUser(String strDownName, long lUpUserID,
			long lDownUserID, boolean bAutoLoad) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean removeDownUser(String downName, Object upUserID,
			Object downUserID) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public void setLoginIP(String strIP) {
		// TODO 自动生成的方法存根

	}

	@Override
	public void setLoginTime(long lTime) {
		// TODO 自动生成的方法存根

	}

	@Override
	public void setLogout(boolean bLogout) {
		// TODO 自动生成的方法存根

	}

	@Override
	public boolean setPassword(String strPassword) {
		// Stores only the hash produced by StringUtils.hash, the same function checkPassword
		// applies.
		return setPasswordData(StringUtils.hash(strPassword));
	}

	@Override
	public boolean setPassword(String strLoginName, String strPassword) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean setPasswordData(String strPasswordData) {
		return setPropString(FIELD_NAME_PASSWORD, strPasswordData);
	}

	@Override
	public boolean setPasswordData(String strLoginName, String strPasswordData) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean setRange(long lRange) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean setRegTime(long lRegTime) {
		// TODO 自动生成的方法存根
		return false;
	}

	@Override
	public boolean setStyle(int nStyle) {
		// TODO 自动生成的方法存根
		return false;
	}

	/**
	 * Walks the up chain starting at upId and adds or removes downId in the cached down tree of
	 * every ancestor that is cached as a MongoDBUser. An ancestor missing from the cache is looked
	 * up in the collection only for its up field. The walk ends when the chain runs out, a
	 * document is not found, or an id is reached a second time.
	 */
	private void updateLocalTree(Cache cache,
			MongoCollection<Document> collection, String downName,
			String propName, Object upId, Object downId, boolean isAddNew) {
		// Ids already walked are recorded so a cycle in the up-links ends the walk.
		List<Object> visitedIds = new ArrayList<Object>();
		for (Object curUpId = upId; curUpId != null;) {
			if (visitedIds.contains(curUpId)) {
				return;
			}
			visitedIds.add(curUpId);
			User up = (User) cache.get(curUpId);
			// Cached entries may be proxies; the real object is needed to reach its tree cache.
			if (up instanceof UserProxy) {
				up = (User) ((UserProxy) up).getRealObject();
			}
			if (up instanceof MongoDBUser) {
				MongoDBUser curUpUser = (MongoDBUser) up;
				ObjectTree idTree;
				if (curUpUser.m_downTrees != null
						&& (idTree = curUpUser.m_downTrees.get(downName)) != null) {
					try {
						if (isAddNew) {
							// Every ancestor's tree receives the same edge, from the direct up
							// user upId to downId.
							idTree.addChild(upId, downId);
						} else {
							idTree.delChild(upId, downId);
						}
					} catch (Exception e) {
						log.error("更新用户：{} 的内存树对象异常：{}\r\n{}",
								curUpUser.getObjectId(), e.getMessage(), idTree);
						// A tree that fails to update is dropped from the cache, so the next query
						// rebuilds it from the database.
						curUpUser.m_downTrees.remove(downName);
					}
				}
			} else if (up != null) {
				log.error("发现缓存的对象类型非：{} 为：{}", this.getClass(),
						up.getClass());
			}

			if (up != null) {
				// The next ancestor is the current one's up-link value; a null value ends the
				// loop.
				curUpId = up.getProp(propName);
			} else {
				// For an ancestor not in the cache, only its up-link field is read from the
				// collection; a missing document ends the walk.
				FindIterable<Document> cur = collection.find(
						MapperUtil.fillIDCondition(new BasicDBObject(), "_id",
								curUpId)).projection(
						new Document(propName, new Boolean(true)));
				Document data;
				if (cur != null && (data = cur.first()) != null) {
					curUpId = data.get(propName);
				} else {
					return;
				}
			}
		}
	}

	@Override
	public void setUp(String downName, User upUser) {
		if (upUser != null && upUser.isLoad()) {
			String propName = getUpPropName(downName = downName.trim()
					.toLowerCase());
			Object upId = getProp(propName);
			// A user with no current up-link always counts as a change, since the new id never
			// equals null.
			if (!upUser.getObjectId().equals(upId)) {// 更改了上级
				if (log.isTraceEnabled() && upId != null) {
					log.trace("用户：{} 的上级ID由：{} 更改为：{}", this, upId,
							upUser.getObjectId());
				}
				MongoDBUserMgr mgr = (MongoDBUserMgr) getMgr();
				MongoCollection<Document> collection = mgr.getCollection();
				Cache cache = mgr.getCache();
				Object downId = getObjectId();
				// The edge to the old up user is first removed from the trees cached along the old
				// chain.
				if (upId != null) {// 非新增的上级
					updateLocalTree(cache, collection, downName, propName,
							upId, downId, false);
				}

				upId = upUser.getObjectId();
				log.debug("设置用户：{} 的上级为：{}", downId, upId);
				setProp(propName, upId);

				// The new edge is then added to every cached tree along the new chain, starting at
				// the new up user.
				updateLocalTree(cache, collection, downName, propName, upId,
						downId, true);
			}
		} else {
			// A null or unloaded up user sets an error and changes nothing.
			setErrorMessage("上级无效");
			if (log.isDebugEnabled()) {
				log.debug("{}：{}", getErrorMessage(), upUser, new Exception(
						getErrorMessage()));
			}
		}
	}
}
