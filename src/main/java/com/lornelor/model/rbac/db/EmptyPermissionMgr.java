/*
 * Implements every PermissionMgr hook as a no-op that returns null and touches no database: adding
 * resources or roles, listing root and per-user role IDs, looking up a resource by key, and
 * fetching permissions, resources and roles by ID.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.Resource;
import com.lornelor.model.rbac.Role;

import java.io.Serializable;
import java.util.List;

/**
 * 空权限管理器，不对任何对象执行数据操作。
 */
public class EmptyPermissionMgr extends PermissionMgr
implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public EmptyPermissionMgr(String strProviderName) {
		// Only the provider name is kept. The list hooks return null rather than an empty list, so
		// callers must check for null.
		super(strProviderName);
	}

	@Override
	protected Resource addResourceToDb(String strKey) {
		return null;
	}

	@Override
	protected Role addRoleToDb(String strKey) {
		return null;
	}

	@Override
	protected List<Object> getRootResourceIds() {
		return null;
	}

	@Override
	protected List<Object> getRootRoleIds() {
		return null;
	}

	@Override
	protected Object getResourceIdByKey(String strKey) {
		return null;
	}

	@Override
	protected List<Object> findRoleIdsByUserId(Object objUserID) {
		return null;
	}

	@Override
	public Permission getPermission(Object objID) {
		return null;
	}

	@Override
	public Resource getResource(Object objID) {
		return null;
	}

	@Override
	public Role getRole(Object objID) {
		return null;
	}
}
