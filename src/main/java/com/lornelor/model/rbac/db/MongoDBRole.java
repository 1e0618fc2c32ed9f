/*
 * Represents an RBAC role persisted in MongoDB. The role itself is a tree record in the ROLE
 * collection, holding its permission ids in the perm field and an inheritance flag in inh. User
 * membership is kept as separate ROLEUSER documents, each pairing a roleid with a userid. RoleData
 * handles the role record and tree navigation, while RoleUserData is both a builder for new
 * membership rows and a query helper bound to this role's id. Membership rows are created and
 * deleted one by one, and deleting a role removes its rows before the role record.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.mongodb.MapperUtil;
import com.lornelor.model.rbac.Role;
import com.lornelor.util.Util;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 角色
 */
public class MongoDBRole extends Role implements Serializable {
    public static final long serialVersionUID = 1L;

    private static Logger log = LoggerFactory.getLogger("com.lornelor.model.rbac.db.MongoDBRole");

    /**
     * 在数据库中保存数据的表名。
     */
    public static String ROLE_TABLE_NAME = "ROLE";

    /**
     * 在数据库中保存角色用户关系的表名。
     */
    public static String ROLE_USER_TABLE_NAME = "ROLEUSER";

    /**
     * 角色赋权字段名称
     */
    public static final String FIELD_NAME_PERM = "perm";

    /**
     * 角色赋权：用户字段名称
     */
    public static final String FIELD_NAME_USERID = "userid";

    /**
     * 角色赋权：角色字段名称
     */
    public static final String FIELD_NAME_ROLEID = "roleid";

    /**
     * 角色是否继承上级
     */
    public static final String FIELD_NAME_INHERIT = "inh";

    private RoleData m_data;

    public MongoDBRole(String providerName, Object id) {
        super(providerName);
        m_data = new RoleData(this, id);
    }

    public MongoDBRole(RoleData data) {
        super(data.getProviderName());
        m_data = data;
    }

    @Override
    public boolean isLoad() {
        return m_data.isLoad();
    }

    @Override
    public Object getObjectId() {
        return m_data.getObjectId();
    }

    @Override
    public Role addDownToDB(String key) {
        return m_data.addDown(key);
    }

    @Override
    public boolean deleteFromDb() {
        // Membership rows go first: findByUserId(null) matches every row of this role, and the
        // first failed delete aborts with false, leaving the role record in place.
        for (RoleUserData data : new RoleUserData(this).findByUserId(null)) {
            if (!data.delete()) {
                return false;
            }
        }
        return m_data.delete();
    }

    @Override
    protected List<Object> getDownIdFromDB(Object upId) {
        return m_data.getDownID(upId);
    }

    @Override
    protected Role getFromDB(Object id) {
        return m_data.get(id);
    }

    @Override
    protected Object getUpId() {
        return m_data.getUpID();
    }

    /**
     * 获取角色的权限ID列表
     */
    @Override
    protected final List<Object> getPermissionIds() {
        return m_data.getValue(FIELD_NAME_PERM);
    }

    @Override
    protected int addPermissionToDb(List<Object> permAddIds) {
        // Appends without checking for duplicates and rewrites the whole perm list; an empty input
        // leaves the record untouched and reports 0, otherwise the count returned is the input
        // size.
        if (permAddIds.size() > 0) {
            List<Object> permIds = getPermissionIds();
            permIds.addAll(permAddIds);
            m_data.put(FIELD_NAME_PERM, permIds);
            return permAddIds.size();
        }
        return 0;
    }

    @Override
    protected boolean addPermissionToDb(Object permId) {
        List<Object> permIds = getPermissionIds();
        // When the role has no permission ids yet, the single id is written as the field value
        // itself instead of a one-element list; either way the result is true.
        if (permIds.size() > 0) {
            permIds.add(permId);
            m_data.put(FIELD_NAME_PERM, permIds);
        } else m_data.put(FIELD_NAME_PERM, permId);
        return true;
    }

    @Override
    protected boolean removePermissionFromDb(Object permId) {
        boolean result = false;
        if (permId != null) {
            List<Object> existPermIds = getPermissionIds();
            List<Object> removeIds = new ArrayList<Object>();
            // Every entry equal to permId is gathered first and removed afterwards, so all
            // duplicates go without changing the list during iteration; e.g. [a, b, a] with a
            // becomes [b].
            for (Object id : existPermIds) {
                if (permId.equals(id)) {
                    removeIds.add(id);
                    result = true;
                }
            }
            if (result) {
                for (Object id : removeIds) {
                    existPermIds.remove(id);
                }
                // An emptied list drops the perm field entirely rather than storing an empty
                // array.
                if (existPermIds.size() > 0)
                    m_data.put(FIELD_NAME_PERM, existPermIds);
                else
                    m_data.removeField(FIELD_NAME_PERM);
            }
        }
        return result;
    }

    /**
     * 返回角色键值。角色键值是一个字符串。通过键值可以找到其相应的角色。
     *
     * @return 角色键值，如果角色键值没有定义，则返回null。
     */
    @Override
    public String getKey() {
        return m_data.getKey();
    }

    /**
     * 更新对象数据到数据库
     *
     * @return 如果操作成功，就返回true，否则返回false。
     */
    @Override
    public boolean save() {
        return m_data.save();
    }

    protected List<Object> findByUserID(Object userId) {
        // Queries the ROLEUSER collection for rows of the given user and projects only roleid, so
        // the result is the ids of every role the user belongs to; the cursor is closed even if
        // reading fails.
        MongoCollection<Document> collection = new RoleUserData(this).getCollection();
        BasicDBObject query = new BasicDBObject();
        FindIterable<Document> cursor = collection.find(MapperUtil.fillIDCondition(query, FIELD_NAME_USERID, userId)).
                projection(new Document(FIELD_NAME_ROLEID, new Boolean(true)));
        List<Object> results = new ArrayList<Object>();
        MongoCursor<Document> iter = cursor.iterator();
        try {
            while (iter.hasNext()) {
                results.add(iter.next().get(FIELD_NAME_ROLEID));
            }
            return results;
        } finally {
            iter.close();
        }
    }

    protected List<Object> findByPermissionID(Object permId) {
        BasicDBObject query = new BasicDBObject();
        // Searches the ROLE collection itself; because perm holds an array, MongoDB matches roles
        // whose list contains permId, and only their _id values are returned.
        FindIterable<Document> cursor = m_data.getCollection().find(MapperUtil.fillIDCondition(query, FIELD_NAME_PERM, permId)).
                projection(new Document("_id", new Boolean(true)));
        List<Object> results = new ArrayList<Object>();
        MongoCursor<Document> iter = cursor.iterator();
        try {
            while (iter.hasNext()) {
                results.add(iter.next().get("_id"));
            }
            return results;
        } finally {
            iter.close();
        }
    }


    private class RoleData extends MongoDBBaseTreeData<MongoDBRole> {
        private static final long serialVersionUID = 1L;

        public RoleData(MongoDBRole owner, Object id) {
            super(owner.getProviderName(), id);
        }

        @Override
        protected String getTableName() {
            return ROLE_TABLE_NAME;
        }

        @Override
        protected MongoDBRole get(Object id) {
            // Returns a role only when the id resolves to a stored record, otherwise null.
            MongoDBRole objData = new MongoDBRole(getProviderName(), id);
            return objData.isLoad() ? objData : null;
        }
    }

    private class RoleUserData extends MongoDBBaseData {
        private static final long serialVersionUID = 1L;
        /**
         * Id of the role whose membership rows this helper reads or writes.
         */
        private Object m_roleId;

        /**
         * Binds to the owning role with a null row id, so the object serves for queries or as a
         * new row to create.
         */
        public RoleUserData(MongoDBRole owner) {
            super(owner.getProviderName(), null);
            this.m_roleId = owner.getObjectId();
        }

        /**
         * Loads an existing membership row and takes the role id from its stored roleid field.
         */
        public RoleUserData(String providerName, Object roleUserId) {
            super(providerName, roleUserId);
            this.m_roleId = getField(FIELD_NAME_ROLEID);
        }

        @Override
        protected String getTableName() {
            return ROLE_USER_TABLE_NAME;
        }

        protected List<RoleUserData> findByUserId(Object[] userIds) {
            // Rows are always restricted to this role; with null or no user ids every row of the
            // role matches, and a single id adds a userid condition.
            BasicDBObject condition = new BasicDBObject();
            MapperUtil.fillIDCondition(condition, FIELD_NAME_ROLEID, this.m_roleId);
            int size;
            if (userIds != null && (size = userIds.length) > 0) {
                if (size == 1) {
                    MapperUtil.fillIDCondition(condition, FIELD_NAME_USERID, userIds[0]);
                } else {
                    List<BasicDBObject> querys = new ArrayList<BasicDBObject>();
                    for (Object objID : userIds) {
                        querys.add(MapperUtil.fillIDCondition(new BasicDBObject(), FIELD_NAME_USERID, objID));
                    }
                    condition.append("$or", querys.toArray(new Document[0]));
                }
            }
            FindIterable<Document> cursor = this.getCollection().find(condition).
                    projection(new Document("_id", new Boolean(true)));
            List<RoleUserData> results = new ArrayList<RoleUserData>();
            MongoCursor<Document> iter = cursor.iterator();
            try {
                while (iter.hasNext()) {
                    // Each matched _id is reloaded as a full RoleUserData so the caller can delete
                    // it.
                    results.add(new RoleUserData(this.getProviderName(), iter.next().get("_id")));
                }
                return results;
            } finally {
                iter.close();
            }
        }
    }

    @Override
    public boolean addUser(Object userId) {
        if (userId != null) {
            // An existing link counts as success and no second row is written, keeping one row per
            // user and role.
            for (Object id : this.getUserIds()) {
                if (userId.equals(id)) {
                    return true;
                }
            }
            RoleUserData data = new RoleUserData(this);
            // Both ids are put on the new row before create() so the stored document pairs role
            // and user.
            data.put(FIELD_NAME_ROLEID, this.getObjectId());
            data.put(FIELD_NAME_USERID, userId);
            return data.create();
        }
        return false;
    }

    @Override
    public List<Object> getUserIds() {
        // Only a loaded role is queried; otherwise an empty list comes back without a database
        // call.
        if (isLoad()) {
            MongoCollection<Document> collection = new RoleUserData(this).getCollection();
            BasicDBObject query = new BasicDBObject();
            FindIterable<Document> cursor = collection.find(MapperUtil.fillIDCondition(query, FIELD_NAME_ROLEID, getObjectId())).
                    projection(new BasicDBObject(FIELD_NAME_USERID, new Boolean(true)));
            List<Object> results = new ArrayList<Object>();
            MongoCursor<Document> iter = cursor.iterator();
            try {
                while (iter.hasNext()) {
                    results.add(iter.next().get(FIELD_NAME_USERID));
                }
                return results;
            } finally {
                iter.close();
            }
        } else {
            return new ArrayList<Object>(0);
        }
    }

    /**
     * 删除用户。
     *
     * @param userId 用户ID
     * @return 如果有用户删除失败，返回false，否则返回true。
     */
    @Override
    public boolean removeUser(Object userId) {
        // Deletes every row linking this role to the user and stops at the first failed delete;
        // when no rows match, the result is still true.
        for (RoleUserData data : new RoleUserData(this).findByUserId(new Object[]{userId})) {
            if (!data.delete()) return false;
        }
        return true;
    }

    /**
     * 该角色是否继承上级角色的权限
     *
     * @return 如果继承，则返回true。否则返回false。
     */
    @Override
    public boolean isInherit() {
        // The role inherits unless the stored inh value is one that Util.isFalse treats as false.
        return !Util.isFalse(m_data.getField(FIELD_NAME_INHERIT));
    }

    /**
     * 设置该角色是否继承上级角色的权限
     *
     * @param bInherit 如果该参数为true，则表示继承，否则表示不继承。
     */
    @Override
    public void setInherit(boolean bInherit) {
        m_data.put(FIELD_NAME_INHERIT, bInherit);
    }

    @Override
    protected String getPropString(String key) {
        // The null check lets property reads and writes made while m_data is still unset, such as
        // any from the superclass constructor, which runs before m_data is assigned, return null
        // or be skipped.
        return m_data != null ? m_data.getPropString(key) : null;
    }

    @Override
    protected void setPropString(String key, String val) {
        if (m_data != null) m_data.setPropString(key, val);
    }


}
