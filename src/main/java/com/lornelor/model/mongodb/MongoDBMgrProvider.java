package com.lornelor.model.mongodb;

import com.lornelor.model.MgrProvider;
import com.lornelor.model.MgrProviderAbstract;
import com.lornelor.model.ModelException;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.catalog.db.MongoDBCatalogDataRelationMgr;
import com.lornelor.model.catalog.db.MongoDBCatalogMgr;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.data.db.MongoDBDataMgr;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.log.db.MongoDBLogMgr;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.db.MongoDBLogin;
import com.lornelor.model.message.MessageMgr;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.rbac.db.MongoDBPermissionMgr;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.relation.db.MongoDBRelationMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.MongoDBUserMgr;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * 代表MongoDB数据管理。
 * 
 *<p>
 * Title: 数据库数据管理
 *</p>
 *<p>
 * Description: 抽象"业务对象"的管理者提供者，根据不同的实现提供者，
 *              需要对	数据对象进行数据库操作的派生类实现该接口
 *</p>
 */
public class MongoDBMgrProvider extends MgrProviderAbstract implements MgrProvider, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数。
	 */
	public MongoDBMgrProvider()
	{
	}

	/**
	 * 构造函数。
	 * 
	 * @param globalConfig 全局配置
	 * @param providerName 提供者名称
	 * @param providerConfig 提供者配置
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	public MongoDBMgrProvider(Node globalConfig, String providerName, Node providerConfig)
	{
		// All config handling is left to the superclass.
		super(globalConfig, providerName, providerConfig);
	}
	
	/**
	 * 获取目录数据关联管理者。
	 * 
	 * @param objOperUser 操作用户对象
	 * @param nTranID 事务编号
	 * @return CatalogDataRelationMgr 目录数据关联管理者
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	public CatalogDataRelationMgr getCatalogDataRelationMgr(User objOperUser, int nTranID)
	{
		// A null operator user gives the manager a null UserMgr. getObjectMgr() is cast to
		// UserMgr, so a user whose manager is of another type throws ClassCastException.
		return new MongoDBCatalogDataRelationMgr(this, ((objOperUser != null) ? (UserMgr) objOperUser.getObjectMgr() : null), objOperUser, nTranID);
	}

	/**
	 * 获取目录管理者。
	 * 
	 * @param objOperUser 操作用户对象
	 * @param nTranID 事务编号
	 * @return CatalogMgr 目录管理者
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	public CatalogMgr getCatalogMgr(User objOperUser, int nTranID)
	{
		return new MongoDBCatalogMgr(this, ((objOperUser != null) ? (UserMgr) objOperUser.getObjectMgr() : null), objOperUser, nTranID);
	}

	/**
	 * 获取数据管理者（由子类实现创建）。
	 * 
	 * @param userMgr 用户管理者，如为null，由objOperUser获得
	 * @param objOperUser 操作用户对象
	 * @param nTranID 事务编号
	 * @return DataMgr 数据管理者
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	protected DataMgr newDataMgrInstance(UserMgr userMgr, User objOperUser, int nTranID)
	{
		// An explicit userMgr wins. Otherwise it is taken from objOperUser, and it is null when
		// both are null.
		return new MongoDBDataMgr(this,
				((userMgr != null) ? userMgr : ((objOperUser != null) ? (UserMgr) objOperUser.getObjectMgr() : null)),
			objOperUser, nTranID);
	}

	/**
	 * 取消息管理者。
	 * 
	 * @param objOperUser 操作用户对象
	 * @param nTranID 事务编号
	 * @return MessageMgr 消息管理者
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	public MessageMgr getMessageMgr(User objOperUser, int nTranID)
	{
		// Always throws ERR_NOT_IMPL. Callers asking this provider for a message manager must
		// handle ModelException.
		throw new ModelException("未实现", ModelException.ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * 取关联关系管理者。
	 * 
	 * @param objOperUser 操作用户对象
	 * @param nTranID 事务编号
	 * @return RelationMgr 关联关系管理者
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	public RelationMgr getRelationMgr(User objOperUser, int nTranID)
	{
		// Same null handling and cast as the catalog managers.
		return new MongoDBRelationMgr(this, ((objOperUser != null) ? ((UserMgr) objOperUser.getObjectMgr()) : null), objOperUser, nTranID);
	}

	/**
	 * 获取用户管理者的实例（由子类实现创建）。
	 * 
	 * @param objOperUserID 操作用户的ID
	 * @param nTranID 事务编号
	 * @return UserMgr 用户管理者的实例
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	protected UserMgr newUserMgrInstance(Object objOperUserID, int nTranID)
	{
		return new MongoDBUserMgr(this, objOperUserID, nTranID);
	}

	/**
	 * 取日志管理者的实例（由子类实现创建）。
	 * 
	 * @param objUserMgr UserMgr
	 * @return LogMgr
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	protected LogMgr newLogMgrInstance(com.lornelor.model.user.UserMgr objUserMgr)
	{
		// Log, login and permission managers receive only the provider name, not this provider
		// instance.
		return new MongoDBLogMgr(this.getProviderName(), objUserMgr);
	}

	/**
	 * 取登录对象的实例（由子类实现创建）。
	 * 
	 * @param objUserMgr 用户管理者的实例
	 * @return Login
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	protected Login newLoginInstance(com.lornelor.model.user.UserMgr objUserMgr)
	{
		return new MongoDBLogin(this.getProviderName(), objUserMgr);
	}

	/**
	 * 取权限管理者的实例（由子类实现创建）。
	 * 
	 * @return PermissionMgr
	 * @throws ModelException {@link com.lornelor.model.ModelException}
	 */
	protected PermissionMgr newPermissionMgrInstance()
	{
		return new MongoDBPermissionMgr(this.getProviderName());
	}

	/**
	 * 方便调试。
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuffer sbufData = new StringBuffer();
		// Follows the Object.toString format plus the provider name, e.g.
		// "MongoDBMgrProvider@1b6d3586 ProviderName=main".
		sbufData.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(this.hashCode()));
		sbufData.append(" ProviderName=").append(this.getProviderName());

		return sbufData.toString();
	}	
}
