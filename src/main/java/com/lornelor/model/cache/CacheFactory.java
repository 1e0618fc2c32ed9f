/*
 * Chooses one process-wide cache factory when the class loads and hands out named caches from it.
 * If the cacheFactory property is set, the class it names is loaded reflectively and must extend
 * CacheFactory; otherwise a plain instance is used, whose caches store nothing. A shutdown hook
 * that calls shutdown is registered only for a configured subclass. Subclasses supply real caches
 * through createCache, optional management through getMBean, and cleanup through shutdown.
 */
package com.lornelor.model.cache;

import com.lornelor.model.ModelException;
import com.lornelor.model.util.Globals;
import com.lornelor.util.management.DynamicMBeanAbstract2;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheFactory {
	private static Logger log = LoggerFactory.getLogger(CacheFactory.class.getName());
	
	private static class ShutdownThread extends Thread
	{
		private static final Logger log = LoggerFactory.getLogger(ShutdownThread.class);
		
		/**
		 * Makes the hook thread a daemon with normal priority; errors while setting these are
		 * ignored.
		 */
		private void setThreadInfo() {
			try {
				setPriority(Thread.NORM_PRIORITY);
			} catch (NullPointerException e) {
			} catch (SecurityException e) {
			}
			try {
				setDaemon(true);
			} catch (Exception e) {
			}
			setName("缓存关闭线程");
		}
		
		@Override
		public void run() {
			log.debug("开始关闭缓存...");
			try {
				s_instance.shutdown();
			} catch (Throwable e) {
			}
		}
	}

	private static CacheFactory s_instance = null;
	private static Map<String,Cache>	m_mapNameToCache = new Hashtable<String,Cache>();
	
	static {
		String factoryName = Globals.getProperty("cacheFactory");
		if (factoryName!=null && (factoryName=factoryName.trim()).length()>0) {
			// Any failure, including the subclass check, is rethrown as a configuration
			// ModelException. It escapes the static block as ExceptionInInitializerError, which
			// leaves the class unusable.
			try {
				Class<?> cls = Class.forName(factoryName);
				if (!CacheFactory.class.isAssignableFrom(cls)) {
					ModelException ex = new ModelException(cls.getName()+"不是CacheFactory子类", ModelException.ErrorCode.ERR_CONFIG);
					log.error("{} 非CacheFactory子类", factoryName);
					throw ex;
				}
				s_instance = (CacheFactory)cls.newInstance();
		    } catch (Exception e) {
		    	ModelException ex = new ModelException(factoryName+"创建失败："+e.getMessage(), e, ModelException.ErrorCode.ERR_CONFIG);
				log.error("{} 创建异常：{}", new Object[]{factoryName, e.getMessage(), e});
		    	throw ex;
		    }
		}
		if (s_instance==null) {
			s_instance = new CacheFactory();
		} else {
			// JVM关闭前，执行释放缓存
			Runtime objRuntime = Runtime.getRuntime();
			Class<? extends Runtime> objClass = objRuntime.getClass();
			Method m = null;
			try {
				// The hook is added through reflection, and any failure is ignored; without the
				// hook, shutdown is simply not called at exit.
				m = objClass.getMethod("addShutdownHook",new Class[] { Thread.class });
				ShutdownThread objThread = new ShutdownThread();
				objThread.setThreadInfo();
				m.invoke(objRuntime, new Object[] { objThread });
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
		}
	}
	
	public static Cache getCache(String cacheName) {
		Cache cache = m_mapNameToCache.get(cacheName);
		// On a miss, the active factory builds the cache.
		if (cache==null) {
			cache = s_instance.createCache(cacheName);
		}
		return cache;
	}
	
	public CacheFactory() {
    	// This runs inside a subclass's super() call, before that subclass's fields are assigned,
    	// so getMBean overrides must not depend on them.
    	DynamicMBeanAbstract2<?> mbean = getMBean();
    	if (mbean != null) {
    		mbean.registerMBean();
    	}
	}
	
	protected DynamicMBeanAbstract2<?> getMBean() {
		return null;
	}
	
	protected Cache createCache(String cacheName) {
		return new Cache() {
			@Override
			public Object get(Object key) {
				return null;
			}

			@Override
			public boolean isKeyInCache(Object key) {
				return false;
			}

			@Override
			public boolean isValueInCache(Object value) {
				return false;
			}

			@Override
			public void put(Object key, Object value) {
			}

			@Override
			public boolean remove(Object key) {
				return false;
			}

			@Override
			public boolean removeValue(Object value) {
				return false;
			}			
		};
	}

	protected void shutdown() {
	}
}
