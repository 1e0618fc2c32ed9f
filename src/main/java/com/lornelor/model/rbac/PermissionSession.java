/*
 * Answers a user's permission checks from the roles the user holds. The constructor fills a map
 * from each role's own permissions and from the permissions of ancestor roles that it inherits.
 * hasPermission reads that map first. On a miss it asks PermissionMgr for the resource's
 * permission and stores the result, so each key is resolved through the manager at most once per
 * session.
 */
package com.lornelor.model.rbac;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 角色权限会话类
 */
public class PermissionSession implements Serializable
{
	private static Logger log = LoggerFactory.getLogger(PermissionSession.class); 
   public static final long serialVersionUID = 1L;

   /*
    * 权限定义(包含所有继承)
    * key = Resource.key或Resource.key+"|"+Operation.code;value = 1-有权限   0-无权限
    */
   private Map<String, Integer> m_mapPermission;
   /*
    * 角色关联(用户的关联角色)
    * key = RoleId.toString();value = 1-有关联
    */
   private Map<String, Integer> m_mapRole;
   /**
    * Taken from the first role; with an empty role list it stays null, and
    * PermissionMgr.getInstance maps null to "defaultProvider".
    */
   private String m_providerName;
   /**
    * 构造函数
    *
    * @param roles 用户的角色列表
    */
   public PermissionSession(List<Role> roles) {
      this.m_mapPermission = new Hashtable<String, Integer>();
      this.m_mapRole = new Hashtable<String, Integer>();
      Role objRole;
      for (int i = 0, t = roles.size(); i < t; i++) {
         objRole = roles.get(i);
         this.fillPermission(objRole);
         this.m_mapRole.put(objRole.getObjectId().toString(), 1);
         if (this.m_providerName == null || this.m_providerName.length() == 0) {// 记录Provider
         	this.m_providerName = objRole.getProviderName();
         }
      }
   }

   /**
    * Each permission stores two keys, the resource key plus "|" plus the operation code, and the
    * bare resource key for "any permission" checks. For example, "order" with MODIFY (code 4)
    * stores "order|4" and "order".
    */
   private void fillPermission(Role role) {
      final List<Permission> perms = role.getPermissions();
      Resource objRes;
      Permission objPerm;
      String key;
      for (int j = 0, tt = perms.size(); j < tt; j++) {
         objPerm = perms.get(j);
         // Null entries in the role's list are logged and skipped.
         if (objPerm == null) {
         	log.error("角色：{} 无法加载的权限", role);
         	continue;
         }
         objRes = objPerm.getResource();
         key = objRes.getKey();
         this.m_mapPermission.put(key + '|' + objPerm.getOperation().getCode(), 1);
         this.m_mapPermission.put(key, 1);// 是否有的任何权限的检查
      }
      Role upRole;

      upRole = role;
      // Climbs while the current role inherits, stopping at the first role that doesn't inherit or
      // has no parent.
      while (upRole.isInherit()) {
         upRole = upRole.getUp();
         if (upRole == null) {
            break;
         }
         this.fillPermission(upRole);
      }
   }

   /**
    * 判定是否有指定资源的指定操作权限
    *
    * @param resourceKey 资源关键字
    * @param oper        操作:null - 只判断是否有对应资源的任何权限
    * @return true - 有权限<br></br>
    * false - 无权限
    */
   public boolean hasPermission(String resourceKey, Operation oper) {
      // A null oper looks up the bare resource key. A stored 1 means granted and 0 means denied,
      // including denials cached by earlier misses.
      Integer allow = this.m_mapPermission.get(resourceKey + (oper != null ? "|" + oper.getCode() : ""));
      if (allow != null) {
         return allow == 1;
      }
      boolean result = false;
      final PermissionMgr mgr = PermissionMgr.getInstance(this.m_providerName);
      if (mgr != null) {
         Resource resource;
         // On a miss the permission may come from the nearest ancestor resource (see
         // Resource.getPermission). Access is granted if any role linked to it is one of this
         // session's roles, compared by id string.
         if ((resource = mgr.getResourceByKey(resourceKey)) != null) {
            Permission perm;
            if ((perm = resource.getPermission(oper)) != null) {
               List<Object> roleIds = perm.getAssociateRoleIds();
               for (Object id : roleIds != null ? roleIds : new java.util.ArrayList<Object>()) {
                  if (this.m_mapRole.containsKey(id.toString())) {
                     result = true;
                     break;
                  }
               }
            }
         }
      }
      // This class never removes entries, so role or permission changes made after a key is cached
      // don't show in this session.
      this.m_mapPermission.put(resourceKey + (oper != null ? "|" + oper.getCode() : ""), result ? 1 : 0);
      return result;
   }

   @Override
   public String toString() {
      final StringBuffer sbufData = new StringBuffer();
      sbufData.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(this.hashCode()))
      .append(" Permission=").append(this.m_mapPermission != null ? this.m_mapPermission.size() : -1)
      .append(" Role=").append(this.m_mapRole != null ? this.m_mapRole.size() : -1);
      return sbufData.toString();
   }
}
