/*
 * Base for model providers. The constructor reads a provider's XML config node, can point data and
 * user management at other named providers obtained from ModelFactory, loads per-type property
 * mappings, and registers a JMX bean. Subclasses supply the factory methods that build Login,
 * LogMgr, PermissionMgr, DataMgr and UserMgr objects. getDataMgr and getUserMgr forward to a
 * delegate provider when one is configured and otherwise call those factory methods. Login and
 * LogMgr objects are cached lazily, one per UserMgr class, and the PermissionMgr once per
 * provider; getConfig looks a key up in the provider node, then the provider-class node, then a
 * default.
 */
package com.lornelor.model;

import com.lornelor.model.data.DataMgr;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.login.Login;
import com.lornelor.model.rbac.PermissionMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;
import com.lornelor.util.management.DynamicMBeanAbstract2;
import com.lornelor.util.management.DynamicMBeanAttribute;
import com.lornelor.util.management.DynamicMBeanOperation;

import java.util.Hashtable;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MgrProviderAbstract implements MgrProvider {
	private static final Logger log = LoggerFactory.getLogger(MgrProviderAbstract.class);

	public static final long serialVersionUID = 1L;
	private String m_providerName;
	/**
	 * Keyed by UserMgr implementation class name and created on the first getLogin call.
	 */
	private Map<String, Login> m_mapLoginInstance;
	/**
	 * Keyed by UserMgr implementation class name and created on the first getLogMgr call.
	 */
	private Map<String, LogMgr> m_mapLogMgrInstance;
	/**
	 * Built on the first getPermissionMgr call; being transient, it is not written if the object
	 * is serialized, and the getter rebuilds it when next asked.
	 */
	private transient PermissionMgr m_objPermissionMgrInstance;
	private boolean m_isSearchFromIndex;
	private boolean m_autoBackup;
	/**
	 * Maps each propMap child node name to its PropertyMapping; filled once in the config
	 * constructor.
	 */
	private Map<String, PropertyMapping> m_allPropertyMapping;
	/**
	 * Shared fallback that getPropertyMapping returns for any type name without a mapping, so
	 * callers never receive null.
	 */
	private static final PropertyMapping EMPTY_PROPERTY_MAPPING = new PropertyMapping(null);
	// 数据管理对象的提供者和用户管理对象的提供者
	protected MgrProvider m_dataProvider, m_userProvider;
	// 如果没有配置相关内容，则获取全局的配置项目，或者采用默认值
	private Node m_globalConfig;
	private Node m_providerConfig;

	/**
	 * Read-only JMX attributes of a provider; ProviderName is the only constant and returns the
	 * owner's provider name.
	 */
	public static enum ProviderMBeanAttribute implements DynamicMBeanAttribute<MgrProviderAbstract> {
		ProviderName {
			public String getName() {
				return name();
			}

			public MBeanAttributeInfo getMBeanAttributeInfo() {
				return new MBeanAttributeInfo(getName(), String.class.getName(), "提供者名称", true, false, false);
			}

			public Object getAttribute(MgrProviderAbstract owner)
					throws AttributeNotFoundException, MBeanException, ReflectionException {
				return owner.m_providerName;
			}

			// Writes are ignored, matching the attribute info that marks it as not writable.
			public void setAttribute(MgrProviderAbstract owner, Object val) {
			}
		};
	}

	public class MgrProviderMBean extends DynamicMBeanAbstract2<MgrProviderAbstract> {
		public MgrProviderMBean(MgrProviderAbstract owner, String name, String desc) {
			super(owner, name, desc);
		}

		protected DynamicMBeanAttribute<MgrProviderAbstract>[] getAttributes() {
			return ProviderMBeanAttribute.values();
		}

		protected DynamicMBeanOperation<MgrProviderAbstract>[] getOperations() {
			// Returns null because the bean declares no operations.
			return null;
		}
	}

	protected abstract Login newLoginInstance(UserMgr objUserMgr);

	protected abstract LogMgr newLogMgrInstance(UserMgr objUserMgr);

	protected abstract PermissionMgr newPermissionMgrInstance();

	protected abstract DataMgr newDataMgrInstance(UserMgr objUserMgr, User objOperUser, int nTranID);

	protected abstract UserMgr newUserMgrInstance(Object objOperUserID, int nTranID);

	/**
	 * No config is read here, so the bean is registered with a null provider name and its object
	 * name contains providerName=null.
	 */
	public MgrProviderAbstract() {
		getMBean().registerMBean();
	}

	public MgrProviderAbstract(Node globalConfig, String providerName, Node providerConfig) {
		// globalConfig:dbProviderClass.providerClassName
		// providerConfig:providerName
		m_globalConfig = globalConfig;
		m_providerConfig = providerConfig;
		m_providerName = providerName;
		// 是否从索引搜索
		m_isSearchFromIndex = XMLProperties.getTextBool(providerConfig, "searchFromIndex", false);
		// 节点名称到属性映射的对应关系
		m_allPropertyMapping = new Hashtable<String, PropertyMapping>();
		// 是否有其他的provider提供数据和用户
		String othProviderName = XMLProperties.getText(providerConfig, "providerName.data", false);
		// The name check keeps a provider from naming itself: the factory caches a provider only
		// after its constructor returns, so asking for the own name here would make it construct
		// this provider again.
		if (othProviderName != null && othProviderName.length() > 0
				&& !othProviderName.equalsIgnoreCase(providerName)) {
			// Resolved through the factory, so the delegate is built and cached there if needed,
			// and any ModelException it throws aborts this constructor.
			m_dataProvider = ModelFactory.getMgrProvider(othProviderName);
		}
		othProviderName = XMLProperties.getText(providerConfig, "providerName.user", false);
		if (othProviderName != null && othProviderName.length() > 0
				&& !othProviderName.equalsIgnoreCase(providerName)) {
			m_userProvider = ModelFactory.getMgrProvider(othProviderName);
		}
		// 是否自动备份
		m_autoBackup = XMLProperties.getTextBool(providerConfig, "autoBackup", true);
		// 如果没有propMap子节点则忽略
		Node propMapNode = XMLProperties.getChildNode(providerConfig, "propMap");
		if (propMapNode != null) {
			// Every child of propMap becomes one mapping keyed by its node name; a repeated name
			// replaces the earlier mapping because put overwrites.
			NodeList mappingNodeList = XMLProperties.getChildNodes(propMapNode, null);
			for (int n = 0, nLen = mappingNodeList.getLength(); n < nLen; n++) {
				Node mappingNode = mappingNodeList.item(n);
				try {
					String name = mappingNode.getNodeName();
					PropertyMapping val = new PropertyMapping(mappingNode);
					if (name != null) {
						m_allPropertyMapping.put(name, val);
					} else {
						log.error("第{}个名字为空：{}", n, StringUtils.toString(mappingNode));
					}
				} catch (ModelException e) {
					log.error("{}的{}属性映射加载失败：{}", new Object[] { providerName, mappingNode.getNodeName(), e.getMessage() });
					// Rethrowing aborts construction, so one bad mapping makes the whole provider
					// fail to load.
					throw e;
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("Provider:{},数据Provider：{},用户Provider：{},{}从索引搜索,{}自动备份,属性映射数量：{}",
					new Object[] { m_providerName, m_dataProvider != null ? m_dataProvider.getProviderName() : "默认",
							m_userProvider != null ? m_userProvider.getProviderName() : "默认",
							m_isSearchFromIndex ? "" : "不", m_autoBackup ? "" : "不", m_allPropertyMapping.size() });
		}
		// Registered last so the bean name carries the provider name read above.
		getMBean().registerMBean();
	}

	/**
	 * Builds a new bean on each call. Its object name combines the class loader's hash, the
	 * provider name, the concrete class's simple name and this object's hash code in hex, so
	 * same-named providers from different loaders or instances get distinct names.
	 */
	protected DynamicMBeanAbstract2<?> getMBean() {
		return new MgrProviderMBean(this, String.format(
				"com.lornelor:type=base-%s,path=model,provider=provider,providerName=%s,name=%s@%s",
				Integer.toHexString(getClass().getClassLoader().hashCode()), m_providerName, getClass().getSimpleName(),
				Integer.toHexString(hashCode())), String.format("数据提供%s管理对象", m_providerName));
	}

	/**
	 * 取登录对象，为每一个UserMgr实现类提供一个单例
	 * 
	 * @return Login
	 */
	public Login getLogin(UserMgr objUserMgr) {
		if (m_mapLoginInstance == null)
			m_mapLoginInstance = new Hashtable<String, Login>();
		// 如果参数为空则创建一个
		if (objUserMgr == null)
			objUserMgr = getUserMgr(null, -1);
		Login objLogin;
		String strKey;
		// 以UserMgr.getClass().getName()为Key从Hashtable中取Login对象，如果
		// 为空则创建
		strKey = objUserMgr.getClass().getName();
		objLogin = (Login) m_mapLoginInstance.get(strKey);
		// Keyed by class, not instance, so only the first UserMgr of each class reaches
		// newLoginInstance and later instances of that class share its Login.
		if (objLogin == null) {
			objLogin = newLoginInstance(objUserMgr);
			m_mapLoginInstance.put(strKey, objLogin);
		}
		return objLogin;
	}

	@Override
	public DataMgr getDataMgr(User objOperUser, int nTranID) {
		// With a data provider configured, the whole request, operator included, goes to it and
		// this provider's factory method is not used.
		if (m_dataProvider != null)
			return m_dataProvider.getDataMgr(objOperUser, nTranID);
		// Otherwise the DataMgr gets a UserMgr only from a configured user provider, looked up by
		// the operator's object id (null when there is no operator); with no user provider it
		// receives null.
		return newDataMgrInstance(m_userProvider != null
				? m_userProvider.getUserMgr(objOperUser != null ? objOperUser.getObjectId() : null, nTranID) : null,
				objOperUser, nTranID);
	}

	@Override
	public UserMgr getUserMgr(Object objOperUserID, int nTranID) {
		if (m_userProvider != null)
			return m_userProvider.getUserMgr(objOperUserID, nTranID);
		return newUserMgrInstance(objOperUserID, nTranID);
	}

	/**
	 * 取LogMgr的实例，为每一UserMgr实现类提供一个LogMgr对象
	 * 
	 * @return LogMgr
	 */
	public LogMgr getLogMgr(UserMgr objUserMgr) {
		if (m_mapLogMgrInstance == null)
			m_mapLogMgrInstance = new Hashtable<String, LogMgr>();
		// 如果参数为空则创建一个
		if (objUserMgr == null)
			objUserMgr = getUserMgr(null, -1);
		LogMgr logMgr;
		String strKey;
		// 以UserMgr.getClass().getName()为Key从Hashtable中取LogMgr对象，
		// 如果为空则创建
		strKey = objUserMgr.getClass().getName();
		logMgr = m_mapLogMgrInstance.get(strKey);
		// As with getLogin, only the first UserMgr of a class is passed to newLogMgrInstance;
		// later ones of the same class reuse its LogMgr.
		if (logMgr == null) {
			logMgr = newLogMgrInstance(objUserMgr);
			m_mapLogMgrInstance.put(strKey, logMgr);
		}
		return logMgr;
	}

	public PermissionMgr getPermissionMgr() {
		if (m_objPermissionMgrInstance == null)
			m_objPermissionMgrInstance = newPermissionMgrInstance();
		return m_objPermissionMgrInstance;
	}

	public final String getProviderName() {
		return m_providerName;
	}

	public final boolean isSearchFromIndex() {
		return m_isSearchFromIndex;
	}

	public final PropertyMapping getPropertyMapping(String typeName) {
		PropertyMapping mapping = m_allPropertyMapping.get(typeName);
		return mapping != null ? mapping : EMPTY_PROPERTY_MAPPING;
	}

	public boolean autoBackup() {
		return m_autoBackup;
	}

	protected Node getGlobalConfig() {
		return m_globalConfig;
	}

	protected Node getProviderConfig() {
		return m_providerConfig;
	}

	protected String getConfig(String key, String def) {
		// Blank values count as missing. For example, a provider value of "  " and a global value
		// of " 30 " give "30"; if both are blank or absent, def is returned untrimmed.
		String val = XMLProperties.getText(m_providerConfig, key, false);
		if (val == null || (val = val.trim()).length() == 0)
			val = XMLProperties.getText(m_globalConfig, key, false);
		if (val == null || (val = val.trim()).length() == 0)
			val = def;
		return val;
	}

	protected int getConfig(String key, int def) {
		try {
			// The cast selects the String overload. A missing value (null) or non-numeric text
			// such as "abc" makes parseInt throw, and def is returned.
			return Integer.parseInt(getConfig(key, (String) null));
		} catch (Exception e) {
		}
		return def;
	}
}
