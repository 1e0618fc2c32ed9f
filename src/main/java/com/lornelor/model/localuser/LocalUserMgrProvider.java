/*
 * Provides the manager set for locally stored users. It overrides the factory hooks of
 * MgrProviderAbstract so that login, permission and user managers are the local-user
 * implementations, each built with this provider's name or with the provider itself. Catalog,
 * catalog-data relation, message, relation, log and data managers are not supported; requesting
 * them throws ModelException with ERR_NOT_SUPPORT. getServiceName adds one setting read from the
 * provider configuration.
 */
package com.lornelor.model.localuser;

import com.lornelor.model.MgrProvider;
import com.lornelor.model.MgrProviderAbstract;
import com.lornelor.model.ModelException;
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

import org.w3c.dom.Node;

/**
 * 基于本地用户的MgrProvider实现。
 */
public class LocalUserMgrProvider extends MgrProviderAbstract implements MgrProvider, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * 缺省构造函数。
   */
  public LocalUserMgrProvider()
  {
  }


  /**
   * Hands the global and provider-specific configuration nodes to the superclass, which getConfig
   * and getProviderName later read.
   */
  public LocalUserMgrProvider(Node globalConfig, String providerName, Node providerConfig)
  {
    super(globalConfig, providerName, providerConfig);
  }


  /**
   * 获取CatalogDataRelationManager，此功能不支持，抛出ModelException。
   * 
   * @param objOperUser
   *          操作员
   * @param nTranID
   */
  @Override
  public CatalogDataRelationMgr getCatalogDataRelationMgr(User objOperUser, int nTranID)
  {
    throw new ModelException("不支持此方法", ModelException.ErrorCode.ERR_NOT_SUPPORT);
  }


  /**
   * 获取CatalogManager，此功能不支持，抛出ModelException。
   * 
   * @param objOperUser
   *          操作员
   * @param nTranID
   */
  @Override
  public CatalogMgr getCatalogMgr(User objOperUser,  int nTranID)
  {
    throw new ModelException("不支持此方法", ModelException.ErrorCode.ERR_NOT_SUPPORT);
  }


  /**
   * 获取MessageManager，此功能不支持，抛出ModelException。
   * 
   * @param objOperUser
   *          当前操作的用户
   * @param nTranID
   */
  @Override
  public MessageMgr getMessageMgr(User objOperUser, int nTranID)
  {
    throw new ModelException("不支持此方法", ModelException.ErrorCode.ERR_NOT_SUPPORT);
  }


  /**
   * 获取RelationManager，此功能不支持，抛出ModelException。
   * 
   * @param objOperUser
   *          当前操作的用户
   * @param nTranID
   */
  @Override
  public RelationMgr getRelationMgr(User objOperUser, int nTranID)
  {
    throw new ModelException("不支持此方法", ModelException.ErrorCode.ERR_NOT_SUPPORT);
  }


  /**
   * 返回本地用户的Login实例。
   * 
   * @param objUserMgr
   */
  @Override
  protected Login newLoginInstance(UserMgr objUserMgr)
  {
    // Binding the login to this provider's name and to the given user manager means it
    // authenticates against the same local user store.
    return new com.lornelor.model.login.db.LocalUserLogin(getProviderName(), objUserMgr);
  }


  /**
   * 返回功能模块名以管理权限的LogMgr实例，此功能没有实现，抛出ModelException。
   * 
   * @param objUserMgr
   */
  @Override
  protected LogMgr newLogMgrInstance(UserMgr objUserMgr)
  {
    throw new ModelException("不支持此方法", ModelException.ErrorCode.ERR_NOT_SUPPORT);
  }


  /**
   * 返回功能模块名以管理权限的PermissionMgr实例。
   */
  @Override
  protected PermissionMgr newPermissionMgrInstance()
  {
    // The permission manager needs only the provider name, not an operator or transaction.
    return new com.lornelor.model.rbac.db.LocalUserPermissionMgr(getProviderName());
  }


  /**
   * 返回功能模块名以管理数据的DataMgr实例。
   * 
   * @param userMgr
   * @param objOperUser
   * @param nTranID
   */
  @Override
  protected DataMgr newDataMgrInstance(UserMgr userMgr, User objOperUser, int nTranID)
  {
    // 此功能没有实现
    throw new ModelException("不支持此方法", ModelException.ErrorCode.ERR_NOT_SUPPORT);
  }


  /**
   * 返回功能模块名以管理用户的UserMgr实例。
   */
  @Override
  protected UserMgr newUserMgrInstance(Object objOperUserID, int nTranID)
  {
    // Passing this provider lets the user manager read its configuration, and the operator ID and
    // transaction ID scope what it does.
    return new com.lornelor.model.user.db.LocalUserUserMgr(this, objOperUserID, nTranID);
  }


  /**
   * 获取服务名。
   * 
   * @return String 配置的serviceName，未配置时为sshd。
   */
  public String getServiceName()
  {
    // The "serviceName" key is read from the provider configuration, and "sshd" is returned when
    // it is absent.
    return getConfig("serviceName", "sshd");
  }


  @Override
  public String toString()
  {
    StringBuffer sbufData=new java.lang.StringBuffer();
    // Produces text of the form "LocalUserMgrProvider@<hex hash> ProviderName=<name>".
    sbufData.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode()))
        .append(" ProviderName=").append(getProviderName());
    return sbufData.toString();
  }
}
