/*
 * Represents an RBAC resource stored in the MongoDB collection named by RESOURCE_TABLE_NAME. Each
 * instance wraps a ResourceData record, an inner tree-data object, and forwards loading, saving,
 * deleting, key lookup and parent/child navigation to it. Permissions for the resource live as
 * separate MongoDBPermission records that point back to it. A resource is either built from a
 * provider name and id, which creates its own record holder, or wrapped around an existing
 * ResourceData.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.rbac.Operation;
import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.Resource;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源
 */
public class MongoDBResource extends Resource implements Serializable {
    public static final long serialVersionUID = 1L;
    private static Logger log = LoggerFactory.getLogger("com.lornelor.model.rbac.db.MongoDBResource");
    /**
     * 在数据库中保存数据的表名。
     */
    public static String RESOURCE_TABLE_NAME = "RESOURCE";
    /**
     * Backing record; every persistence call below delegates to it, and both constructors set it
     * before any other use.
     */
    private ResourceData m_data;

    public MongoDBResource(String providerName, Object id) {
        super(providerName);
        m_data = new ResourceData(this, id);
    }

    public MongoDBResource(ResourceData data) {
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
    public Resource addDownToDB(String key) {
        return m_data.addDown(key);
    }

    @Override
    public boolean deleteFromDb() {
        return m_data.delete();
    }

    @Override
    protected List<Object> getDownIdFromDB(Object upID) {
        return m_data.getDownID(upID);
    }

    @Override
    protected Resource getFromDB(Object id) {
        return m_data.get(id);
    }

    @Override
    protected Permission addPermissionToDb(Operation oper) {
        // A fresh permission with a null id acts as a new record; it gets the resource and the
        // operation before create() so the stored record links both, and null is returned when the
        // insert fails.
        MongoDBPermission perm = new MongoDBPermission(getProviderName(), null);
        perm.setResource(this);
        perm.setOperation(oper);
        if (perm.create()) {
            return perm;
        } else {
            return null;
        }
    }

    @Override
    protected List<Object> getPermissionIds() {
        // The blank permission serves only as a query helper that finds the ids of permissions
        // whose resource is this one.
        MongoDBPermission perm = new MongoDBPermission(getProviderName(), null);
        return perm.findByResource(this);
    }

    @Override
    protected Object getUpId() {
        return m_data.getUpID();
    }

    /**
     * 返回资源键值。资源键值是一个字符串，可以使资源定义更具特点。通过键值可以找到其相应的资源。
     *
     * @return 资源键值，如果资源键值没有定义，则返回null。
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

    /**
     * 根据资源键值，查找该资源对象的ID。键值在资源名称上指定。
     *
     * @param key
     *          是资源键值。
     * @return 该键值对应的资源ID。
     */
    protected Object getByKey(String key) {
        return m_data.getIDByName(key);
    }

    private class ResourceData extends MongoDBBaseTreeData<MongoDBResource> {
        private static final long serialVersionUID = 1L;

        public ResourceData(MongoDBResource owner, Object id) {
            super(owner.getProviderName(), id);
        }

        @Override
        protected String getTableName() {
            return RESOURCE_TABLE_NAME;
        }

        @Override
        protected MongoDBResource get(Object id) {
            // Loads a separate resource for the id and returns it only if its record was found, so
            // a missing id yields null rather than an empty object.
            MongoDBResource data = new MongoDBResource(getProviderName(), id);
            return data.isLoad() ? data : null;
        }
    }

    @Override
    protected String getPropString(String key) {
        return m_data != null ? m_data.getPropString(key) : null;
    }

    @Override
    protected void setPropString(String key, String val) {
        if (m_data != null) m_data.setPropString(key, val);
    }
}
