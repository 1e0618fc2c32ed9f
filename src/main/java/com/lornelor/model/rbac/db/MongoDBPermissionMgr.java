/*
 * Implements the PermissionMgr storage hooks over MongoDB by building a throwaway MongoDBResource,
 * MongoDBRole or MongoDBPermission with a null ID for each call and delegating to it. A null ID
 * loads nothing, so each object serves only as a handle on its collection for this provider. No
 * state is kept between calls apart from the provider name.
 */
package com.lornelor.model.rbac.db;

import com.lornelor.model.rbac.Permission;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.Resource;
import com.lornelor.model.rbac.Role;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MongoDB数据访问的权限管理器。
 */
public class MongoDBPermissionMgr
extends PermissionMgr
implements Serializable {
	public static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(
			"com.lornelor.model.rbac.db.MongoDBPermissionMgr");

	public MongoDBPermissionMgr(String strProviderName) {
		super(strProviderName);
	}

	@Override
	protected Resource addResourceToDb(String strKey) {
		return (new MongoDBResource(getProviderName(), null)).addDownToDB(strKey);
	}
	@Override
	protected Role addRoleToDb(String strKey) {
		return (new MongoDBRole(getProviderName(), null)).addDownToDB(strKey);
	}
	@Override
	public Permission getPermission(Object objID){
		return (new MongoDBPermission(getProviderName(), null)).get(objID);
	}
	@Override
	public Resource getResource(Object objID){
		return (new MongoDBResource(getProviderName(), null)).get(objID);
	}
	@Override
	public Role getRole(Object objID){
		return (new MongoDBRole(getProviderName(), null)).get(objID);
	}
	@Override
	protected List<Object> getRootResourceIds() {
		// Both root queries pass null as the parent ID to getDownIdFromDB of an unloaded object.
		return (new MongoDBResource(getProviderName(), null)).getDownIdFromDB(null);
	}
	@Override
	protected List<Object> getRootRoleIds(){
		return (new MongoDBRole(getProviderName(), null)).getDownIdFromDB(null);
	}
	@Override
	protected List<Object> findRoleIdsByUserId(Object objUserID){
		// Role IDs come from the role collection's query by user ID. No user document is read
		// here.
		return (new MongoDBRole(getProviderName(), null)).findByUserID(objUserID);
	}
	@Override
	protected Object getResourceIdByKey(String strKey) {
		return (new MongoDBResource(getProviderName(), null)).getByKey(strKey);
	}
}
