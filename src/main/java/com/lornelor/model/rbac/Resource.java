/*
 * Models a node in a resource tree that holds permissions, one per operation. The permission list
 * is loaded lazily through PermissionMgr and set back to null whenever a permission is added or
 * removed, so the next read reloads it. Lookup by operation falls back to ancestor resources when
 * this resource has none. delete removes this resource's own record, then its permissions and its
 * subtree.
 */
package com.lornelor.model.rbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * RBAC2 资源定义(RPERS) = 2NA (Resource Permissions)
 */
public abstract class Resource extends BaseTreeData<Resource> implements Serializable
{
	public static final long serialVersionUID = 1L;
	/**
	 * These names are passed to the subclass's getPropString and setPropString.
	 */
	public final static String FIELD_NAME_NAME = "name";
	public final static String FIELD_NAME_DESC = "desc";

	/**
	 * 获得权限关联ID列表
	 * @return 关联到该资源的权限ID列表
	 */
	protected abstract List<Object> getPermissionIds();

	/**
	 * 添加操作
	 * @param oper 操作
	 * @return null - 添加失败<br/>
	 * 非null - 新增的权限
	 */
	protected abstract Permission addPermissionToDb(Operation oper);

	/**
	 * 从数据库中删除当前资源
	 * @return true - 删除成功<br/>
	 * false - 删除失败
	 */
	protected abstract boolean deleteFromDb();
	
	/*
	 * 权限列表
	 */
	protected List<Permission> m_permissions;

	protected Resource(String providerName) {
		super(providerName);
	}
	
	// 当前资源无任何权限时，取最近一个有权限的上级资源中的对应权限
	protected Permission getPermission(Operation oper) {
		// The operation is compared with ==, which works because Operation is an enum. Ancestors
		// are searched only when this resource has no permissions at all. The first ancestor with
		// any permission decides the result, and the search goes no higher. For example, if this
		// resource and its parent are empty and the grandparent has only ADD, ADD returns the
		// grandparent's permission and MODIFY returns null.
		List<Permission> perms = this.getPermissions();
		for (Permission objPerm : perms ) {
			if (objPerm != null && objPerm.getOperation() == oper) {
				return objPerm;
			}
		}
		if (perms.size() == 0) {
			Resource upRes = this.getUp();
			while (upRes != null) {
				perms = upRes.getPermissions();
				if (perms.size() > 0) {
					for (Permission objPerm : perms ) {
						if (objPerm != null && objPerm.getOperation() == oper) {
							return objPerm;
						}
					}
					return null;
				}
				upRes = upRes.getUp();
			}	
		}
		return null;
	}
	
	/**
	 * 添加操作
	 * @param oper 操作
	 * @return 新增或已有的权限;null - 添加失败
	 */
	public Permission addPermission(Operation oper)
	{
		Permission perm;
		// When an ancestor already has a permission for oper, that permission is returned and
		// nothing is added here.
		if ((perm = this.getPermission(oper)) == null) {
			if ((perm = this.addPermissionToDb(oper)) != null) {
				synchronized (this) {
					// Clearing the list makes the next getPermissions reload ids from storage.
					this.m_permissions = null;// 更新
				}
				return perm;
			}
		}
		return perm;
	}
	
	/**
	 * 删除操作
	 * @param oper 操作
	 * @return true - 删除成功<br/>
	 * false - 删除失败
	 */
	public boolean removePermission(Operation oper)
	{
		Permission perm;
		// Permission.delete also unlinks the permission from each role linked to it.
		if ((perm = this.getPermission(oper)) != null && perm.delete()) {
			synchronized (this) {
				this.m_permissions = null;// 更新
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 删除资源数据
	 * @return true - 删除成功<br/>
	 * false - 删除失败
	 */
	@Override
	public final boolean delete()
	{
		// Both lists are read before the record is deleted. The method returns true once
		// deleteFromDb succeeds, whatever the cascaded deletes return.
		List<Permission> perms = this.getPermissions();
		List<Resource> downs = this.getDowns(0);
		if (this.deleteFromDb()) {
			for (Permission perm : perms) {
				if (perm != null) {
					perm.delete();
				}
			}
			for (Resource res : downs) {
				res.delete();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 获得关联的权限列表
	 * @return 权限列表
	 */
	public List<Permission> getPermissions()
	{
		synchronized (this) {
			if (this.m_permissions == null) {
				List<Object> permissionIds = this.getPermissionIds();
				PermissionMgr mgr = PermissionMgr.getInstance(this.getProviderName());
				// Ids that the manager can't resolve leave null entries, which is why
				// getPermission and delete check for null.
				this.m_permissions = new ArrayList<Permission>(permissionIds.size());
				for (Object id : permissionIds) {
					Permission perm = mgr.getPermission(id);
					this.m_permissions.add(perm);
				}
			}
		}
		// Returns the cached list itself, so callers share it with this object.
		return this.m_permissions;
	}
	
	/**
	 * 获得显示名称
	 * @return 显示名称
	 */
	public String getName()
	{
	   return this.getPropString(FIELD_NAME_NAME);
	}
	
	/**
	 * 设置显示名称
	 * @param name 显示名称
	 */
	public void setName(String name)
	{
	   this.setPropString(FIELD_NAME_NAME, name);
	}

	/**
	 * 获得备注信息
	 * @return 备注信息
	 */
	public String getDesc()
	{
	   return this.getPropString(FIELD_NAME_DESC);
	}

	/**
	 * 设置备注信息
	 * @param desc 备注信息
	 */
	public void setDesc(String desc)
	{
	   this.setPropString(FIELD_NAME_DESC, desc);
	}

	@Override
	public String toString()
	{
		final StringBuffer sbufData = new StringBuffer();
		// Prints the field as it is, "null" when not loaded, without triggering a load.
		sbufData.append(super.toString())
		.append(" Permissions=").append(this.m_permissions);
		return sbufData.toString();
	}
}
