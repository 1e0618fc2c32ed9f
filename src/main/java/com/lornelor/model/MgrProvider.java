/*
 * Serializable interface that hands out manager objects, most scoped to a User and a transaction
 * ID; login and log managers are built from a UserMgr, so getUserMgr is called before getLogin or
 * getLogMgr.
 */
package com.lornelor.model;

import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.login.Login;
import com.lornelor.model.message.MessageMgr;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

import java.io.Serializable;

public interface MgrProvider extends Serializable {
	
	final String KEY_DATA_PROVIDER_NAME = "data";
	final String KEY_USER_PROVIDER_NAME = "user";
	
	CatalogDataRelationMgr getCatalogDataRelationMgr(User user,
			int iTransactionID);

	CatalogMgr getCatalogMgr(User user, int iTransactionID);

	DataMgr getDataMgr(User user, int iTransactionID);

	MessageMgr getMessageMgr(User user, int iTransactionID);

	RelationMgr getRelationMgr(User user, int iTransactionID);

	/**
	 * Takes a raw user ID object rather than a User, unlike the other per-transaction getters.
	 */
	UserMgr getUserMgr(Object objRealUserID, int iTransactionID);
	
	/**
	 * The UserMgr argument typically comes from getUserMgr.
	 */
	Login getLogin(UserMgr mgr);
	
	LogMgr getLogMgr(UserMgr mgr);
	
	PermissionMgr getPermissionMgr();
    
    String getProviderName();
    
    boolean isSearchFromIndex();
    /**
     * Looks up a PropertyMapping by its mapping file name.
     */
    PropertyMapping getPropertyMapping(String propertyMappingFileName);
    
    boolean autoBackup();
}
