/*
 * Gives a PermissionMgr for local users that holds no stored data. Every hook returns null without
 * reading or writing anything, including resource and role creation, root and per-user role ID
 * lists, key lookups and lookups by ID.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.Resource;
import com.lornelor.model.rbac.Role;

import java.io.Serializable;
import java.util.List;

/**
 * 本地用户权限管理器。<BR>
 * 不提供任何数据对象的增删改查。
 */
public class LocalUserPermissionMgr extends PermissionMgr
implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public LocalUserPermissionMgr(String strProviderName) {
		// The provider name only goes to the base class. Each list hook yields null, not an empty
		// list, so callers must treat null as no data.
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
