/*
 * Supplies the relational-database implementations of the model's managers for one configured
 * provider. Each getter builds a new manager on every call, passing this provider, the operator
 * and a transaction ID. Where no user manager is given, it is taken from the operator user's
 * object manager, or left null when there is no operator. The user manager variant is chosen by
 * provider name, and this provider offers no catalog–data relation manager.
 */
package com.lornelor.model.database;

import com.lornelor.model.MgrProvider;
import com.lornelor.model.MgrProviderAbstract;
import com.lornelor.model.ModelException;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.catalog.db.DbCatalogMgr;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.data.db.DbDataMgr;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.log.db.DbLogMgr;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.db.DbLogin;
import com.lornelor.model.message.MessageMgr;
import com.lornelor.model.message.db.DbMessageMgr;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.relation.db.DbRelationMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.DbCoreUserMgr;
import com.lornelor.model.user.db.DbUserMgr;

import org.w3c.dom.Node;

/**
 * 数据库实现管理对象提供者
 *
 *
 */
public class DbMgrProvider extends MgrProviderAbstract implements MgrProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 *
	 *
	 * @param objGlobalConfig 全局配置
	 * @param strProviderName 提供者名称
	 * @param objProviderConfig 提供者配置
	 */
	public DbMgrProvider(Node objGlobalConfig, String strProviderName, Node objProviderConfig) {
		super(objGlobalConfig, strProviderName, objProviderConfig);
	}

	/**
	 * 获取标签数据标签关联关系管理对象。
	 */
	@Override
	public CatalogDataRelationMgr getCatalogDataRelationMgr(User objOperUser, int nTranID) {
		// Throws ModelException with ERR_NOT_IMPL on every call, so code that asks this provider
		// for catalog–data relations must handle that exception.
		throw new ModelException("未实现", ModelException.ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * 获取数据文件标签管理对象。
	 */
	@Override
	public CatalogMgr getCatalogMgr(User objOperUser, int nTranID) {
		// A null operator gives a catalog manager with no user manager.
		return new DbCatalogMgr(this, objOperUser == null ? null : (UserMgr) objOperUser.getObjectMgr(), objOperUser, nTranID);
	}

	/**
	 * 获取数据文件管理对象。
	 */
	@Override
    protected DataMgr newDataMgrInstance(UserMgr userMgr, User objOperUser, int nTranID) {
		// An explicit user manager wins; otherwise the operator's object manager is cast to
		// UserMgr, which throws ClassCastException if it is some other kind of manager.
		return new DbDataMgr(this, userMgr != null ? userMgr : objOperUser == null ? null : (UserMgr) objOperUser.getObjectMgr(), objOperUser, nTranID);
	}

	/**
	 * 获取消息管理对象。
	 */
	@Override
	public MessageMgr getMessageMgr(User objOperUser, int nTranID) {
		return new DbMessageMgr(this, objOperUser == null ? null : (UserMgr) objOperUser.getObjectMgr(), objOperUser, nTranID);
	}

	/**
	 * 获取关联关系管理对象。
	 */
	@Override
	public RelationMgr getRelationMgr(User objOperUser, int nTranID) {
		return new DbRelationMgr(this, objOperUser == null ? null : (UserMgr) objOperUser.getObjectMgr(), objOperUser, nTranID);
	}

	@Override
    protected UserMgr newUserMgrInstance(Object objOperUserID, int nTranID) {
		// The provider named coreProvider, in any letter case, gets the core user manager built
		// from the name alone; every other provider gets one bound to this provider, the operator
		// ID and the transaction.
		if ("coreProvider".equalsIgnoreCase(getProviderName())) {
		    return new DbCoreUserMgr(getProviderName());
		} else {
		    return new DbUserMgr(this, objOperUserID, nTranID);
		}
	}

	@Override
	protected LogMgr newLogMgrInstance(UserMgr objUserMgr) {
		// Log and login objects are tied to the provider by its name rather than by this provider
		// instance.
		return new DbLogMgr(this.getProviderName(), objUserMgr);
	}

	@Override
	protected Login newLoginInstance(UserMgr objUserMgr) {
		return new DbLogin(this.getProviderName(), objUserMgr);
	}

	@Override
	protected PermissionMgr newPermissionMgrInstance() {
		// Returns null, so this provider supplies no permission manager.
		return null;
	}
}
