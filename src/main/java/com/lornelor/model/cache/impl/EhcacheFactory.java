/*
 * Provides caches backed by an Ehcache CacheManager and is used when the cacheFactory property
 * names it. The constructor builds the manager from a configuration file or classpath resource,
 * falling back to a default manager. createCache obtains or adds a named cache from that manager
 * and wraps it in EhcacheCache. A JMX MBean, registered by the base constructor, exposes read-only
 * attributes and operations as two enums whose constants read or act on the owner's manager. The
 * inherited shutdown hook calls shutdown to stop the manager.
 */
package com.lornelor.model.cache.impl;

import com.lornelor.model.cache.Cache;
import com.lornelor.model.cache.CacheFactory;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.lornelor.util.management.DynamicMBeanAbstract2;
import com.lornelor.util.management.DynamicMBeanAttribute;
import com.lornelor.util.management.DynamicMBeanOperation;

import java.io.File;
import java.net.URL;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EhcacheFactory extends CacheFactory {
	protected static final Logger log = LoggerFactory.getLogger(EhcacheFactory.class);
	
	/**
	 * Assigned in the constructor, with a default manager used if the configured one cannot be
	 * built.
	 */
	CacheManager	m_cacheManager;
	/**
	 * Holds the absolute file path or resource URL the manager was built from, or null when the
	 * default manager is used.
	 */
	private String	m_config;

	/**
	 * Each constant is a readable, non-writable attribute whose setAttribute does nothing.
	 */
	public enum EhcacheFactoryMBeanAttribute implements DynamicMBeanAttribute<EhcacheFactory> {
		Config {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanAttributeInfo getMBeanAttributeInfo() {
				return new MBeanAttributeInfo(getName(), "java.lang.String", "配置文件路径", true, false, false);
			}
			@Override
			public Object getAttribute(EhcacheFactory owner) throws AttributeNotFoundException, MBeanException, ReflectionException {
				// Null when no configuration file or resource was found.
				return owner.m_config;
			}
			@Override
			public void setAttribute(EhcacheFactory owner, Object val) {
			}
		},
		ActiveConfigurationText {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanAttributeInfo getMBeanAttributeInfo() {
				return new MBeanAttributeInfo(getName(), "java.lang.String", "生效的配置文本", true, false, false);
			}
			@Override
			public Object getAttribute(EhcacheFactory owner) throws AttributeNotFoundException, MBeanException, ReflectionException {
				return owner.m_cacheManager.getActiveConfigurationText();
			}
			@Override
			public void setAttribute(EhcacheFactory owner, Object val) {
			}
		},
		CacheNames {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanAttributeInfo getMBeanAttributeInfo() {
				return new MBeanAttributeInfo(getName(), "java.lang.String", "缓存名称列表", true, false, false);
			}
			@Override
			public Object getAttribute(EhcacheFactory owner) throws AttributeNotFoundException, MBeanException, ReflectionException {
				return StringUtils.toString(owner.m_cacheManager.getCacheNames());
			}
			@Override
			public void setAttribute(EhcacheFactory owner, Object val) {
			}
		}
	};
	/**
	 * Each operation with an argument reads it with String.valueOf, so a null argument becomes the
	 * text "null" rather than failing.
	 */
	public enum EhcacheFactoryMBeanOperation implements DynamicMBeanOperation<EhcacheFactory> {
		cacheExists {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanOperationInfo getMBeanOperationInfo() {
				MBeanParameterInfo[] params = new MBeanParameterInfo[] {
					new MBeanParameterInfo("cacheName", "java.lang.String","缓存名称")
				};
				return new MBeanOperationInfo(getName(), "判断缓存对象是否存在", params, "boolean", MBeanOperationInfo.INFO);
			}
			@Override
			public Object invoke(EhcacheFactory owner, Object[] params, String[] signature) throws MBeanException, ReflectionException {
				return owner.m_cacheManager.cacheExists(String.valueOf(params[0]));
			}
		},
		getActiveConfigurationText {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanOperationInfo getMBeanOperationInfo() {
				MBeanParameterInfo[] params = new MBeanParameterInfo[] {
					new MBeanParameterInfo("cacheName", "java.lang.String","缓存名称")
				};
				return new MBeanOperationInfo(getName(), "获取指定缓存名称的有效配置文本", params, "java.lang.String", MBeanOperationInfo.INFO);
			}
			@Override
			public Object invoke(EhcacheFactory owner, Object[] params, String[] signature) throws MBeanException, ReflectionException {
				return owner.m_cacheManager.getActiveConfigurationText(String.valueOf(params[0]));
			}
		},
		clearAll {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanOperationInfo getMBeanOperationInfo() {
				// Takes no parameters and empties every cache of the manager.
				return new MBeanOperationInfo(getName(), "清除所有缓存对象", null, "void", MBeanOperationInfo.INFO);
			}
			@Override
			public Object invoke(EhcacheFactory owner, Object[] params, String[] signature) throws MBeanException, ReflectionException {
				owner.m_cacheManager.clearAll();
				return null;
			}
		},
		clearAllStartingWith {
			@Override
			public String getName() {
				return name();
			}
			@Override
			public MBeanOperationInfo getMBeanOperationInfo() {
				MBeanParameterInfo[] params = new MBeanParameterInfo[] {
					new MBeanParameterInfo("prefix", "java.lang.String","缓存名称前缀")
				};
				return new MBeanOperationInfo(getName(), "清除名称为指定前缀的缓存对象", params, "void", MBeanOperationInfo.INFO);
			}
			@Override
			public Object invoke(EhcacheFactory owner, Object[] params, String[] signature) throws MBeanException, ReflectionException {
				owner.m_cacheManager.clearAllStartingWith(String.valueOf(params[0]));
				return null;
			}
		}
	}
	/**
	 * Tells the base MBean class what to expose by returning every constant of the two enums.
	 */
	public class EhcacheFactoryMBean extends DynamicMBeanAbstract2<EhcacheFactory> {

		public EhcacheFactoryMBean(EhcacheFactory owner, String name, String desc) {
			super(owner, name, desc);
		}

		@Override
		protected DynamicMBeanAttribute<EhcacheFactory>[] getAttributes() {
			return EhcacheFactoryMBeanAttribute.values();
		}

		@Override
		protected DynamicMBeanOperation<EhcacheFactory>[] getOperations() {
			return EhcacheFactoryMBeanOperation.values();
		}
	}
	
	public EhcacheFactory() {
		// The ehcacheConfig property, defaulting to ehcache.xml, is tried first as a file path
		// relative to the working directory, then as a resource found by Util.getResource.
		String config = null;
		try {
			config = Globals.getProperty("ehcacheConfig");
			if (config==null || config.length()==0) {
				log.info("没有配置ehcacheConfig，从当前目录读取ehcache.xml");
				config = "ehcache.xml";
			}
			File configFile = new File(config);
			if (configFile.exists() && configFile.isFile()) {
				log.info("ehcacheConfig:{}", configFile.getAbsolutePath());
				m_config = configFile.getAbsolutePath();
				m_cacheManager = CacheManager.newInstance(m_config);
			} else {
				URL			configURL;
				configURL = Util.getResource(config, getClass(), 0L);
				if (configURL != null) {
					log.info("ehcacheConfig:{}", configURL.toString());
					m_cacheManager = CacheManager.newInstance(configURL);
					m_config = configURL.toString();
				} else {
					log.info("ehcacheConfig:{} 找不到", config);
				}
			}
		} catch (Exception e) {
			// Errors are only logged, which lets control fall through to the default manager
			// below.
			log.error("初始化缓存系统异常：{}", e.getMessage());
		}
		// Reached when configuration is missing or failed; the manager is then built without a
		// given configuration, and the Config attribute reports null.
		if (m_cacheManager == null) {
			log.info("没有配置ehcacheConfig，构造默认ehcache。");
			m_cacheManager = CacheManager.newInstance();
			m_config = null;
		}
	}
	
	@Override
	protected DynamicMBeanAbstract2<?> getMBean() {
    	// The hex hash codes of the class loader and of this instance tell object names apart per
    	// loader and per instance; for example, a loader hash of 255 gives type=base-ff.
    	String key = Integer.toHexString(getClass().getClassLoader().hashCode());
    	String name = String.format("com.lornelor:type=base-%s,path=model,provider=cache,name=%s@%s", key, getClass().getSimpleName(), Integer.toHexString(hashCode()));
    	return new EhcacheFactoryMBean(this, name, "缓存工厂对象");
	}

	@Override
	protected Cache createCache(String cacheName) {
		// An unknown name is added through addCacheIfAbsent instead of returning null. Each call
		// returns a fresh wrapper over the same Ehcache.
		Ehcache cache = m_cacheManager.getEhcache(cacheName);
		if (cache==null) {
			cache = m_cacheManager.addCacheIfAbsent(cacheName);
		}
		return new EhcacheCache(cache);
	}
	@Override
	protected void shutdown() {
		// All errors, including NoClassDefFoundError, are swallowed so shutdown never throws out
		// of the exit hook.
		try {
			m_cacheManager.shutdown();
		} catch (NoClassDefFoundError e) {
		} catch (Throwable e) {
		}
	}
}
