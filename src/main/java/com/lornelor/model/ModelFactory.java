/*
 * Static entry point to the model. It keeps one MgrProvider per provider name, building each by
 * reflection from the database config node loaded once at class initialization, and offers
 * shortcuts that fetch a manager from a named provider. Transaction ids come from genTran, which
 * may bind an operator User to the id. The tranId overloads look that user up and pass it, or its
 * object id, along with the id; the other overloads pass no user and -1. Logins handed out through
 * getLogin are also recorded in a table that getAllLogin and the read-only JMX bean read.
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
import com.lornelor.model.util.Globals;
import com.lornelor.util.XMLProperties;
import com.lornelor.util.management.DynamicMBeanAbstract;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Model的简单封装，通过本类的静态方法取得各种Manager，例如：<br>
 * <li>{@code m_objCatalogMgr = ModelFactory.getCatalogMgr(COREUSERPROVIDERNAME);}</li>
 */
public class ModelFactory {
	private static final Logger log = LoggerFactory.getLogger(ModelFactory.class.getName());
	public static final String COREUSERPROVIDERNAME = "coreProvider";
	// 配置文件
	private static Node g_objDatabaseSetting;
	// 下一个事务ID
	private static int g_currentTranID = 1;
	// 事务ID对应的用户
	private static Map<Integer, User> g_mapTranIDToUser = new Hashtable<Integer, User>();
	// 管理对象提供器
	private static Map<String, MgrProvider> g_mapMgrProvider = new Hashtable<String, MgrProvider>();
	// 错误信息
	private static String g_errorMessage = null;
	// 登录对象
	private static Hashtable<String, Login> g_lstLogin = new Hashtable<String, Login>();

	static {
		// A load failure is only logged and the setting stays null, which getMgrProvider reports
		// as an unloaded config when it finds no dbProviderClass.
		try {
			g_objDatabaseSetting = Globals.getDatabaseConfig();
		} catch (Throwable e) {
			log.error("数据库配置加载失败，数据库无法使用：{}", e.getMessage());
		}
		// The bean is registered whether or not the config loaded.
		new ModelFactoryMBean().registerMBean();
	}

	/**
	 * getAttribute answers the five attributes listed in getMBeanAttributeInfos and returns null
	 * for any other name.
	 */
	private static class ModelFactoryMBean extends DynamicMBeanAbstract {
		@Override
		public Object getAttribute(String attribute)
				throws AttributeNotFoundException, MBeanException, ReflectionException {
			if ("ErrorMessage".equals(attribute)) {
				return g_errorMessage;
			} else if ("CurrentTranID".equals(attribute)) {
				// Reports the next id genTran will hand out, not the last one issued.
				return g_currentTranID;
			} else if ("Logins".equals(attribute)) {
				// Lists the logins handed out by getLogin.
				return g_lstLogin != null ? g_lstLogin.keySet().toString() : "";
			} else if ("MgrProviders".equals(attribute)) {
				return g_mapMgrProvider.keySet().toString();
			} else if ("TransactionNum".equals(attribute)) {
				// Counts only transactions started with a user and not yet released.
				return g_mapTranIDToUser.size();
			}
			return null;
		}

		@Override
		public Object invoke(String actionName, Object[] params, String[] signature)
				throws MBeanException, ReflectionException {
			if ("reload".equals(actionName)) {
			}
			return null;
		}

		protected MBeanOperationInfo[] getMBeanOperationInfos() {
			return new MBeanOperationInfo[] {
					new MBeanOperationInfo("reload", "重载配置文件", null, "void", MBeanOperationInfo.INFO) };
		}

		@Override
		protected MBeanAttributeInfo[] getMBeanAttributeInfos() {
			return new MBeanAttributeInfo[] {
					new MBeanAttributeInfo("ErrorMessage", String.class.getName(), "错误信息", true, false, false),
					new MBeanAttributeInfo("CurrentTranID", int.class.getName(), "当前事务ID", true, false, false),
					new MBeanAttributeInfo("Logins", String.class.getName(), "登录对象名称列表", true, false, false),
					new MBeanAttributeInfo("MgrProviders", String.class.getName(), "管理提供名称列表", true, false, false),
					new MBeanAttributeInfo("TransactionNum", int.class.getName(), "有效事务数", true, false, false) };
		}

		@Override
		protected MBeanNotificationInfo[] getMBeanNotificationInfos() {
			return null;
		}

		@Override
		protected void setAttribute(String name, Object val) {
		}

		@Override
		protected String getMBeanName() {
			// The class loader's hash keeps the names of factories loaded by different class
			// loaders apart.
			String key = Integer.toHexString(getClass().getClassLoader().hashCode());
			String name = String.format("com.lornelor:type=base-%s,path=model,name=%s", key,
					ModelFactory.class.getSimpleName());
			return name;
		}
	}

	/**
	 * 根据providerName获取MgrProvider的对象
	 * <p>
	 * providerName对应xml配置内容如下：
	 * <li>providerName.dbProviderClass:数据提供者对应的配置节:dbProviderClass.${dbProviderClass}</li>
	 * <li>dbProviderClass.${dbProviderClass}.className：数据提供者的实现类</li>
	 * <li>dbProviderClass.${dbProviderClass}.*：提供者对象构造时需要的参数</li>
	 * <li>providerName.*：提供者对象构造时需要的参数</li>
	 * 
	 * @param providerName
	 *            提供者名称
	 * @return 此数据提供
	 * @throws ModelException
	 */
	public static final MgrProvider getMgrProvider(String providerName) throws ModelException {
		// 如果是空，则采用默认的provider
		if (providerName == null || (providerName = providerName.trim()).length() == 0)
			providerName = "defaultProvider";
		// Lookup uses the trimmed name exactly. Only providers that were built successfully are
		// cached, so a failed build is tried again on the next call.
		MgrProvider objResult = g_mapMgrProvider.get(providerName);
		// 结果为空则需要根据参数创建需要的MgrProvider对象
		if (objResult == null) {
			/*
			 * 根据providerName找到dbProviderClass的键值，结果值为空则抛异常
			 */
			String strProvider = XMLProperties.getText(g_objDatabaseSetting, providerName + ".dbProviderClass", false);
			// The three messages separate a missing config, a missing provider node, and a
			// provider node without a dbProviderClass value.
			if (strProvider == null) {
				String msg;
				if (g_objDatabaseSetting == null) {
					msg = "没有加载b2c_config.xml配置文件，无法使用数据库：" + providerName;
				} else if (XMLProperties.getChildNode(g_objDatabaseSetting, providerName) == null) {
					msg = "b2c_config.xml的database节点中没有配置数据库：" + providerName;
				} else {
					msg = "b2c_config.xml的database节点下数据库配置：" + providerName + " 中没有正确配置dbProviderClass的值";
				}
				log.error(msg);
				throw new ModelException(msg, ModelException.ErrorCode.ERR_CONFIG);
			}
			/*
			 * dbProviderClass.${dbProviderClass}.className
			 */
			String strClassName = XMLProperties.getText(g_objDatabaseSetting,
					"dbProviderClass." + strProvider + ".className", true);
			if (strClassName == null) {
				throw new ModelException(
						"没有配置database.dbProviderClass." + strProvider + ".className", ModelException.ErrorCode.ERR_CONFIG);
			}
			// Example: for a provider p whose p.dbProviderClass is x, the class name comes from
			// dbProviderClass.x.className, node dbProviderClass.x becomes the global config, and
			// node p becomes the provider config passed to the constructor.
			Node objGlobalConfig = XMLProperties.getChildNode(g_objDatabaseSetting, "dbProviderClass." + strProvider);// 数据库类型配置
			Node objProviderConfig = XMLProperties.getChildNode(g_objDatabaseSetting, providerName);// 数据库名称配置
			try {
				// 必须此接口的对象
				@SuppressWarnings("rawtypes")
				Class objClass = Class.forName(strClassName.trim());
				// 如果没有实现MgrProvider接口
				if (!MgrProvider.class.isAssignableFrom(objClass)) {
					log.error("管理对象 {} 类：{} 没有实现MgrProvider接口", objClass.getName());
					throw new ModelException(objClass.getName() + "没有实现MgrProvider接口", ModelException.ErrorCode.ERR_CONFIG);
				}
				// The class must have a public (Node, String, Node) constructor. The provider
				// reads its own settings there and may request its delegate providers from this
				// method in turn.
				Constructor<?> objConst = objClass.getConstructor(Node.class, String.class, Node.class);
				objResult = (MgrProvider) objConst.newInstance(objGlobalConfig, providerName, objProviderConfig);
			} catch (Exception e) {
				log.error("管理对象 {} 创建失败：{} {}", new Object[] { strClassName, e.getClass(), e.getMessage() });
				throw new ModelException(strClassName + "创建失败：" + e.getMessage(), e, ModelException.ErrorCode.ERR_CONFIG);
			}
			// Cached only after construction succeeds.
			g_mapMgrProvider.put(providerName, objResult);
		}
		return objResult;
	}

	/**
	 * 创建事务，并返回创建的事务ID
	 * 
	 * @param operUser
	 *            事务操作人
	 * @return 事务ID
	 */
	public static synchronized int genTran(User operUser) {
		// Synchronized so concurrent callers get distinct ids; ids start at 1 and grow by one per
		// call.
		int nTranID = g_currentTranID++;
		// Without a user no entry is made, so the tranId lookups then pass a null operator.
		if (operUser != null)
			g_mapTranIDToUser.put(nTranID, operUser);
		return nTranID;
	}

	/**
	 * 释放一个事务
	 * 
	 * @param tranId
	 *            事务ID
	 */
	public static void releaseTran(int tranId) {
		// An id that was never bound to a user, or is already released, is ignored.
		g_mapTranIDToUser.remove(Integer.valueOf(tranId));
	}

	/**
	 * 取得关联对象
	 * 
	 * @param providerName
	 *            需要取的providerName
	 * @return CatalogDataRelationMgr
	 */
	public static CatalogDataRelationMgr getCatalogDataRelationMgr(String providerName) {
		// The one-argument overloads pass a null operator and -1 as the transaction id.
		return ModelFactory.getMgrProvider(providerName).getCatalogDataRelationMgr((User) null, -1);
	}

	/**
	 * 根据事务ID取得关联对象
	 * 
	 * @param providerName
	 *            需要取的providerName
	 * @param tranId
	 *            事务ID
	 * @return 满足条件的对象
	 */
	public static CatalogDataRelationMgr getCatalogDataRelationMgr(String providerName, int tranId) {
		// An unknown or released id yields a null operator, but the id itself is still passed on.
		return ModelFactory.getMgrProvider(providerName).getCatalogDataRelationMgr(g_mapTranIDToUser.get(tranId), tranId);
	}

	/**
	 * 根据dbProviderName取CatalogMgr对象
	 * 
	 * @param providerName
	 *            需要取的dbProviderName
	 * @return CatalogMgr
	 */
	public static final CatalogMgr getCatalogMgr(String providerName) {
		return ModelFactory.getMgrProvider(providerName).getCatalogMgr(null, -1);
	}

	/**
	 * 取事务操作人对应的CatalogMgr对象
	 * 
	 * @param providerName
	 *            需要取的dbProviderName
	 * @param tranId
	 *            事务ID
	 * @return CatalogMgr
	 */
	public static final CatalogMgr getCatalogMgr(String providerName, int tranId) {
		return ModelFactory.getMgrProvider(providerName).getCatalogMgr(g_mapTranIDToUser.get(tranId), tranId);
	}

	/**
	 * 取不带操作人的dataMgr
	 */
	public static DataMgr getDataMgr(String providerName) {
		return ModelFactory.getMgrProvider(providerName).getDataMgr(null, -1);
	}

	/**
	 * 根据事务ID获取dataMgr，事务ID可以确定操作人
	 */
	public static DataMgr getDataMgr(String providerName, int tranId) {
		return ModelFactory.getMgrProvider(providerName).getDataMgr(g_mapTranIDToUser.get(tranId), tranId);
	}

	public static MessageMgr getMessageMgr(String providerName) {
		return ModelFactory.getMgrProvider(providerName).getMessageMgr(null, -1);
	}

	public static MessageMgr getMessageMgr(String providerName, int tranId) {
		return ModelFactory.getMgrProvider(providerName).getMessageMgr(g_mapTranIDToUser.get(tranId), tranId);
	}

	public static PermissionMgr getPermissionMgr(String providerName) {
		return ModelFactory.getMgrProvider(providerName).getPermissionMgr();
	}

	public static RelationMgr getRelationMgr(String providerName) {
		return ModelFactory.getMgrProvider(providerName).getRelationMgr(null, -1);
	}

	public static RelationMgr getRelationMgr(String providerName, int tranId) {
		return ModelFactory.getMgrProvider(providerName).getRelationMgr(g_mapTranIDToUser.get(tranId), tranId);
	}

	/**
	 * 取不带操作人的userMgr
	 */
	public static UserMgr getUserMgr(String providerName) {
		return ModelFactory.getMgrProvider(providerName).getUserMgr(null, -1);
	}

	/**
	 * 根据事务ID获取userMgr，事务ID可以确定操作人
	 */
	public static UserMgr getUserMgr(String providerName, int tranId) {
		User objOperUser = g_mapTranIDToUser.get(tranId);
		// UserMgr takes the operator's object id rather than the User. It is null when the id has
		// no bound user.
		return ModelFactory.getMgrProvider(providerName).getUserMgr(objOperUser != null ? objOperUser.getObjectId() : null, tranId);
	}

	/**
	 * 取得错误信息
	 */
	public static final String getErrorMessage() {
		return g_errorMessage;
	}

	/**
	 * 取登录对象，使用不带操作人的UserMgr
	 * 
	 * @return Login
	 */
	public static final Login getLogin(String providerName) {
		MgrProvider objMgrProvider = ModelFactory.getMgrProvider(providerName);
		// The provider's default UserMgr is fetched first, so the key recorded in g_lstLogin names
		// its class.
		return addLogin(objMgrProvider, objMgrProvider.getUserMgr(null, -1));
	}

	public static final Login getLogin(String providerName, UserMgr userMgr) {
		return addLogin(ModelFactory.getMgrProvider(providerName), userMgr);
	}

	/**
	 * Gets the provider's login and keeps it in the login table, under the provider's name and the
	 * user manager's class, as the provider keeps it.
	 */
	private static Login addLogin(MgrProvider objMgrProvider, UserMgr userMgr) {
		Login objLogin = objMgrProvider.getLogin(userMgr);
		// Example: provider p with a UserMgr of class C is stored under "p:C"; a null userMgr
		// gives "p:" even though the provider may substitute its own. The same key again
		// overwrites the entry.
		g_lstLogin.put(objMgrProvider.getProviderName() + ':' + (userMgr != null ? userMgr.getClass().getName() : ""), objLogin);
		return objLogin;
	}

	/**
	 * 取所有的登录对象
	 * 
	 * @return Login数组
	 */
	public static final Login[] getAllLogin() {
		// Returns an empty array while getLogin has handed out no login.
		List<Login> lstData = new ArrayList<Login>();
		if (g_lstLogin != null)
			lstData.addAll(g_lstLogin.values());
		// The order follows the Hashtable's iteration and is unspecified.
		return (Login[]) lstData.toArray(new Login[0]);
	}

	/**
	 * 取LogMgr的实例
	 * 
	 * @return LogMgr
	 */
	public static final LogMgr getLogMgr(String providerName) {
		// A null UserMgr leaves the choice of user manager to the provider. Errors propagate here,
		// unlike in the two-argument overload.
		return ModelFactory.getMgrProvider(providerName).getLogMgr(null);
	}

	public static final LogMgr getLogMgr(String providerName, UserMgr userMgr) {
		// Any failure, including an unknown provider, is logged at debug level and turned into
		// null, so callers must check for null.
		try {
			return ModelFactory.getMgrProvider(providerName).getLogMgr(userMgr);
		} catch (Exception e) {
			log.debug("{} 无日志管理实例：{}", providerName, e.getMessage());
			return null;
		}
	}
}
