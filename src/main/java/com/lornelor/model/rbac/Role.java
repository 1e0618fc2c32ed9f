package com.lornelor.model.rbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 角色定义 R (ROLES)
 */
public abstract class Role extends BaseTreeData<Role> implements Serializable {
   private static Logger log = LoggerFactory.getLogger(Role.class);
   public static final long serialVersionUID = 1L;
   public final static String FIELD_NAME_NAME = "name";
   public final static String FIELD_NAME_DESC = "desc";
   /*
    * 权限列表
    */
   protected List<Permission> m_permissions;

   /**
    * 获得角色用户列表
    *
    * @return null - 不针对特定人员<br/>
    * 非null - 角色用户列表
    */
   public abstract List<Object> getUserIds();

   /**
    * 添加角色用户
    *
    * @param userId 用户ID
    * @return true - 添加成功<br/>
    * false - 添加失败或中止
    */
   public abstract boolean addUser(Object userId);

   /**
    * 删除角色用户
    *
    * @param userId 用户ID
    * @return true - 删除成功<br/>
    * false - 删除失败或中止
    */
   public abstract boolean removeUser(Object userId);

   /**
    * 角色上级关系是否继承有效
    *
    * @return true - 有效<br></br>
    * false - 无效
    */
   public abstract boolean isInherit();

   /**
    * 角色上级关系继承设置
    *
    * @param isInherit true-继承；false-不继承
    */
   public abstract void setInherit(boolean isInherit);

   /**
    * 获得权限关联ID列表
    *
    * @return 角色关联的权限ID列表
    */
   protected abstract List<Object> getPermissionIds();

   /**
    * 添加角色权限
    *
    * @param permission 权限ID
    * @return true - 添加成功<br/>
    * false - 添加失败或中止
    */
   protected abstract boolean addPermissionToDb(Object permission);

   /**
    * 添加角色权限
    *
    * @param permissions 权限ID列表
    * @return 添加的权限个数
    */
   protected abstract int addPermissionToDb(List<Object> permissions);

   /**
    * 删除角色权限
    *
    * @param permission 权限ID
    * @return true - 删除成功<br/>
    * false - 删除失败或中止
    */
   protected abstract boolean removePermissionFromDb(Object permission);

   /**
    * 从数据库中删除当前角色
    *
    * @return true - 删除成功<br/>
    * false - 删除失败
    */
   protected abstract boolean deleteFromDb();

   protected Role(String providerName) {
      super(providerName);
   }


   /**
    * Checks the stored ids, not m_permissions. A null id always gives false.
    */
   private boolean hasPermission(Object permissionId) {
      if (permissionId != null) {
         List<Object> permIds = this.getPermissionIds();
         for (Object id : permIds) {
            if (permissionId.equals(id)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * 添加角色权限
    *
    * @param permission 权限
    * @return true - 添加成功<br/>
    * false - 添加失败或中止
    */
   public boolean addPermission(Permission permission) {
      // Only loaded permissions are linked. One that is already linked counts as success without a
      // write.
      if (permission != null && permission.isLoad()) {
         if (this.hasPermission(permission.getObjectId())) {
            return true;
         }
         if (this.addPermissionToDb(permission.getObjectId())) {
            synchronized (this) {
               this.m_permissions = null;// 更新
            }
            return true;
         }
      }
      return false;
   }

   /**
    * 添加角色权限
    *
    * @param permissions 权限列表
    * @return 添加的权限个数
    */
   public int addPermission(List<Permission> permissions) {
      if (permissions != null && permissions.size() > 0) {
         // Null entries are dropped, then permissions already linked are removed by id, and the
         // rest are written in one call. E.g. A, B, null with B linked writes only A. Duplicates
         // within the input are kept.
         List<Permission> addPerms = new ArrayList<Permission>(permissions.size());
         List<Object> permIds = this.getPermissionIds();
         for (Permission perm : permissions) {
            if (perm != null) {
               addPerms.add(perm);
            }
         }
         for (Object id : permIds) {
            for (Iterator<Permission> it = addPerms.iterator(); it.hasNext();) {
               if (id.equals(it.next().getObjectId())) {
                  it.remove(); // 删除已经有的权限
               }
            }
         }
         List<Object> addIds = new ArrayList<Object>(addPerms.size());
         for (Permission perm : addPerms) {
            addIds.add(perm.getObjectId());
         }

         int result;
         // The cache is cleared only when at least one id was written. The return value counts
         // only new links.
         if ((result = this.addPermissionToDb(addIds)) > 0) {
            synchronized (this) {
               this.m_permissions = null;// 更新
            }
         }
         return result;
      }
      return 0;
   }

   /**
    * 删除角色权限
    *
    * @param permissionId 权限ID
    * @return true - 删除成功<br/>
    * false - 删除失败或中止
    */
   public boolean removePermission(Object permissionId) {
      // Removes only the link; the Permission itself stays.
      if (this.hasPermission(permissionId)) {
         if (this.removePermissionFromDb(permissionId)) {
            synchronized (this) {
               this.m_permissions = null;// 更新
            }
            return true;
         }
      }
      return false;
   }

   /**
    * 删除角色数据
    *
    * @return true - 删除成功<br/>
    * false - 删除失败
    */
   @Override
   public final boolean delete() {
      // Descendants are read before this row is deleted and deleted recursively afterwards. Linked
      // permissions are not deleted.
      List<Role> downs = this.getDowns(0);
      if (this.deleteFromDb()) {
         for (Role down : downs) {
            down.delete();
         }
         return true;
      }
      return false;
   }

   /**
    * 获得关联的权限列表
    *
    * @return 权限列表
    */
   public List<Permission> getPermissions() {
      synchronized (this) {
         // Ids that cannot be loaded are logged and skipped, so the list can be shorter than
         // getPermissionIds.
         if (this.m_permissions == null) {
            List<Object> permissionIds = this.getPermissionIds();
            PermissionMgr mgr = PermissionMgr.getInstance(this.getProviderName());
            this.m_permissions = new ArrayList<Permission>(permissionIds.size());
            for (Object id : permissionIds) {
               Permission perm = mgr.getPermission(id);
               if (perm == null) {
                  log.info("无法加载权限：{}", id);
                  continue;
               }
               this.m_permissions.add(perm);
            }
         }
      }
      return this.m_permissions;
   }

   /**
    * 获得显示名称
    *
    * @return 显示名称
    */
   public String getName() {
      return this.getPropString(FIELD_NAME_NAME);
   }

   /**
    * 设置显示名称
    *
    * @param name 显示名称
    */
   public void setName(String name) {
      this.setPropString(FIELD_NAME_NAME, name);
   }

   /**
    * 获得备注信息
    *
    * @return 备注信息
    */
   public String getDesc() {
      return this.getPropString(FIELD_NAME_DESC);
   }

   /**
    * 设置备注信息
    *
    * @param desc 备注信息
    */
   public void setDesc(String desc) {
      this.setPropString(FIELD_NAME_DESC, desc);
   }

   @Override
   public String toString() {
      final StringBuffer sbufData = new StringBuffer();
      sbufData.append(super.toString()).append(this.isInherit() ? " 继承" : " 不继承").append(" Permissions=")
            .append(this.m_permissions).append(" UserIds=").append(this.getUserIds());
      return sbufData.toString();
   }
}
