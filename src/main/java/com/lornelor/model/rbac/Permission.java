package com.lornelor.model.rbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限定义基类
 * P (PRMS) = 2NA (Permissions)
 */
public abstract class Permission extends BaseData<Permission> implements Serializable
{
	public static final long serialVersionUID = 1L;
	Resource m_resource;
	Operation m_operation;
	
	/**
	 * 从数据库中删除当前权限
	 * @return true - 删除成功<br/>
	 * false - 删除失败
	 */
	protected abstract boolean deleteFromDb();

	/**
	 * 获得关联角色ID列表
	 * @return null - 不关联任何角色
	 *         非null - 关联的角色ID列表
	 */
	protected abstract List<Object> getRoleIds();
	
	/**
	 * 获得关联角色ID列表
	 * @return null - 不关联任何角色
	 *         非null - 关联的角色ID列表
	 */
	public abstract List<Object> getAssociateRoleIds();

	protected Permission(String providerName) {
		super(providerName);
	}
	
	/**
	 * 删除权限
	 * 
	 * @return true - 删除成功<br/>
	 *         false - 删除失败
	 */
	@Override
	public final boolean delete()
	{
		// The id and the role ids are read before deleteFromDb, so the linked roles can still be
		// updated afterwards.
		Object permissionId = this.getObjectId();
		List<Object> roleIds = this.getRoleIds();
		if (this.deleteFromDb()) {
			PermissionMgr mgr = PermissionMgr.getInstance(getProviderName());
			// Each linked role drops the permission and is saved. Roles that cannot be loaded are
			// skipped.
			for (Object id : roleIds != null ? roleIds : new ArrayList<Object>()) {
				Role role = mgr.getRole(id);
				if (role != null) {
					role.removePermission(permissionId);
					role.save();
				}
			}
			// Clears the resource's cached permission list, so its next getPermissions call
			// reloads without this entry.
			if (m_resource != null && m_resource.isLoad()) {
				m_resource.m_permissions = null;// 更新
			}
			return true;
		}
		return false;
	}
	/**
	 * 获得操作
	 * @return 操作
	 */
	public final Operation getOperation()
	{
		return this.m_operation;
	}
	/**
	 * 设置操作
	 * @param operation 新操作
	 */
	public void setOperation(Operation operation)
	{
		this.m_operation = operation;
	}
	/**
	 * 获得该权限对应的资源
	 * @return 该权限对应的资源
	 */
	public final Resource getResource() {
		return this.m_resource;
	}
	/**
	 * 设置该权限的资源
	 * @param resource 该权限的新资源
	 */
	public void setResource(Resource resource) {
		this.m_resource = resource;
	}
	
	/**
	 * 获得关联角色列表
	 * 
	 * @return 关联角色列表
	 */
	public List<Role> getAssociateRoles()
	{
		// Roles that cannot be loaded are added as null entries.
		List<Object> roleIds = this.getAssociateRoleIds();
		List<Role> roles = new ArrayList<Role>();
		PermissionMgr mgr = PermissionMgr.getInstance(this.getProviderName());
		for (Object id : roleIds != null ? roleIds : new ArrayList<Object>()) {
			roles.add(mgr.getRole(id));
		}
		return roles;
	}
	@Override
	public String toString()
	{
		final StringBuffer sbufData = new StringBuffer();
		sbufData.append(super.toString())
		.append(" Operation=").append(this.m_operation)
		.append(" Resource=").append(this.m_resource);
		return sbufData.toString();
	}
}
