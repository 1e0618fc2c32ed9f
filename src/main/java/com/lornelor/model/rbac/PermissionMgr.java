package com.lornelor.model.rbac;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.rbac.db.EmptyPermissionMgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 权限管理器
 */
public abstract class PermissionMgr {
   /**
    * Holds one manager per normalized provider name for the life of the process.
    */
   private static transient Map<String, PermissionMgr> g_mapInstance = new Hashtable<String, PermissionMgr>();
   /**
    * Sessions are keyed by the provider name as passed plus the user id, e.g. "defaultProvider" +
    * 42 gives "defaultProvider42". Nothing here removes entries, so a stored session keeps the
    * permissions it was built with.
    */
   private static Map<Object, PermissionSession> g_mapUserPermissionSession = new Hashtable<Object, PermissionSession>();

   /**
    * 根据资源关键字添加资源
    *
    * @param key 资源关键字
    * @return null - 添加失败(关键字已存在)<br/>
    * 非null - 新增的资源对象
    */
   protected abstract Resource addResourceToDb(String key);

   /**
    * 根据角色名增加角色
    *
    * @param key 角色名
    * @return null - 角色名重复或中止当前操作<br/>
    * 非null - 新增的角色
    */
   protected abstract Role addRoleToDb(String key);

   /**
    * 获得所有根资源ID
    *
    * @return 根资源ID列表
    */
   protected abstract List<Object> getRootResourceIds();

   /**
    * 获得所有根ID
    *
    * @return 根角色ID列表
    */
   protected abstract List<Object> getRootRoleIds();

   /**
    * 根据资源关键字查找资源
    *
    * @param key 资源关键字
    * @return null - 无此资源
    */
   protected abstract Object getResourceIdByKey(String key);

   /**
    * 获得用户关联的角色ID列表
    *
    * @param userId 用户ID
    * @return null - 用户未关联任何角色
    */
   protected abstract List<Object> findRoleIdsByUserId(Object userId);

   /**
    * 获得权限对象
    *
    * @param permissionId 权限ID
    * @return null - 无ID对应的权限<br/>
    * 非null - 权限对象
    */
   public abstract Permission getPermission(Object permissionId);

   /**
    * 获得资源对象
    *
    * @param resourceId 资源ID
    * @return null - 无ID对应的资源<br/>
    * 非null - 资源对象
    */
   public abstract Resource getResource(Object resourceId);

   /**
    * 获得角色对象
    *
    * @param roleId 角色ID
    * @return null - 无ID对应的角色<br/>
    * 非null - 角色对象
    */
   public abstract Role getRole(Object roleId);

   private String m_providerName;

   protected PermissionMgr(String providerName) {
      this.m_providerName = (providerName == null || ((providerName = providerName.trim())
            .length() == 0)) ? "defaultProvider" : providerName;
   }

   /**
    * 获得指定provider的权限管理器的唯一实例
    *
    * @param providerName 用户提供者名称
    * @return 权限管理器
    */
   public static PermissionMgr getInstance(String providerName) {
      // Same normalization as the constructor, so null, blank and "defaultProvider" all map to one
      // instance.
      if (providerName == null || ((providerName = providerName.trim())
            .length() == 0)) {
         providerName = "defaultProvider";
      }
      PermissionMgr result = g_mapInstance.get(providerName);
      if (result == null) {
         // Tries ModelFactory first and falls back to an EmptyPermissionMgr when it returns null.
         result = ModelFactory.getPermissionMgr(providerName);
         if (result == null) {
            result = new EmptyPermissionMgr(providerName);
         }
         // Stored under the manager's own provider name, not the requested one.
         g_mapInstance.put(result.getProviderName(), result);
      }
      return result;
   }

   public static boolean hasPermission(String providerName, Object userId, String resourceKey,
                                       Operation oper) {
      // The name is not normalized here, so a null provider gives the key "null42" while
      // getInstance uses "defaultProvider".
      String key = providerName + userId;
      PermissionSession session = g_mapUserPermissionSession.get(key);
      if (session == null) {
         session = getInstance(providerName).getPermissionSession(userId);
         g_mapUserPermissionSession.put(key, session);
      }
      return session.hasPermission(resourceKey, oper);
   }

   /**
    * 根据角色名增加顶级角色
    *
    * @param key 角色名
    * @return null - 添加失败(角色名重复)<br/>
    * 非null - 新增的角色
    */
   public Role addRootRole(String key) {
      Role role = this.addRoleToDb(key);
      return role;
   }

   /**
    * 获得所有顶级角色
    *
    * @return 角色列表
    */
   public List<Role> getRootRoles() {
      // An entry is null when a root id cannot be loaded.
      final List<Object> ids = this.getRootRoleIds();
      final List<Role> results = new ArrayList<Role>(ids.size());
      for (final Object objID : ids) {
         results.add(this.getRole(objID));
      }
      return results;
   }

   /**
    * 根据资源关键字添加顶级资源
    *
    * @param key 资源关键字
    * @return null - 添加失败(关键字已存在)<br/>
    * 非null - 新增的资源对象
    */
   public Resource addRootResource(String key) {
      final Resource objResult = this.addResourceToDb(key);
      return objResult;
   }

   /**
    * 获得所有顶级资源
    *
    * @return 资源列表
    */
   public List<Resource> getRootResources() {
      final List<Object> ids = this.getRootResourceIds();
      final List<Resource> results = new ArrayList<Resource>(ids.size());
      for (final Object objID : ids) {
         results.add(this.getResource(objID));
      }
      return results;
   }

   /**
    * 根据资源关键字查找资源
    *
    * @param key 资源关键字
    * @return null - 无此资源
    */
   public Resource getResourceByKey(String key) {
      // A key with no resource passes a null id on to getResource.
      return this.getResource(this.getResourceIdByKey(key));
   }

   /**
    * 根据用户ID查找用户权限集
    *
    * @param userId 用户ID
    */
   public PermissionSession getPermissionSession(Object userId) {
      // A null result means the user has no roles. Role ids that cannot be loaded are dropped, so
      // the session always gets a non-null list without null entries.
      List<Object> roleIds = this.findRoleIdsByUserId(userId);
      final List<Role> roles;
      if (roleIds != null) {
         roles = new ArrayList<Role>(roleIds.size());
         for (Object id : roleIds) {
            Role role = this.getRole(id);
            if (role != null) {
               roles.add(role);
            }
         }
      } else {
         roles = new ArrayList<Role>(0);
      }
      return new PermissionSession(roles);
   }

   /**
    * 获得关联的用户ID提供者名称
    *
    * @return 用户ID提供者名称
    */
   protected final String getProviderName()
   {
      return this.m_providerName;
   }
   
   @Override
   public String toString() {
      final StringBuffer sbufData = new StringBuffer();
      sbufData.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(this.hashCode()))
      .append(" ProviderName=").append(this.m_providerName);
      return sbufData.toString();
   }
}
