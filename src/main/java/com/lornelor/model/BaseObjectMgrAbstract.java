/*
 * Base for managers that load objects by id through a per-manager cache, with a database read
 * supplied by subclasses. get checks the cache first, falls back to getFromDB, stores what it
 * found, and returns a getProxy wrapper rather than the cached instance. create builds an object
 * by copying from a source. The last failure of get or create is kept as the error message. The
 * two-argument constructor fixes the property mapping and cache key from the provider and table
 * name.
 */
package com.lornelor.model;

import com.lornelor.model.cache.Cache;
import com.lornelor.model.cache.CacheFactory;
import com.lornelor.util.XMLProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseObjectMgrAbstract<DataClass extends BaseObject> implements
		BaseObjectMgr<DataClass>
{
	private static Logger log = LoggerFactory.getLogger("com.lornelor.model.ObjectMgrAbstract");
	public static final long serialVersionUID = 1L;
	protected int m_nTranID;
	private MgrProvider m_provider;
	private String m_cacheKey;

	/**
	 * Transient, so getCache rebuilds it on first use after deserialisation.
	 */
	private transient Cache m_cache;

	/**
	 * 获取用于缓存对象的缓存，首次调用时按缓存键创建
	 * 
	 * @return
	 */
	public final Cache getCache()
	{
		if (m_cache == null)
		{
			// A null key becomes the empty name. The cache found may still be null; get catches
			// the failures that follow and treats them as cache misses.
			m_cache = CacheFactory.getCache(m_cacheKey == null ? "" : m_cacheKey);
			if (m_cache == null)
			{
				log.info("{}初始化时无法获取名称为：{} 的缓存对象", this, m_cacheKey);
			}
		}
		return m_cache;
	}

	public abstract DataClass newObject();

	/**
	 * 获得一个DataClass对象的代理。
	 * 
	 * @return
	 */
	public abstract DataClass getProxy(DataClass obj);

	public abstract String getTableNameMain();

	public abstract XMLProperties getConfig(String configName);

	public BaseObjectMgrAbstract()
	{
		if (log.isInfoEnabled())
		{
			// The trailing Exception makes the logger print the constructor's call stack; both
			// logged fields are still null at this point.
			log.info("不带参数构造：{}, propMapping={} cacheKey={}",
					new Object[] { this.getClass().getName(), m_propMapping, m_cacheKey, new Exception() });
		}
	}

	/**
	 * @param mgrProvider
	 *            对象提供者
	 * @param tableNameMain
	 *            表名（对于要用到属性映射时才能是有意义）
	 */
	public BaseObjectMgrAbstract(MgrProvider mgrProvider, String tableNameMain)
	{
		try
		{
			if (mgrProvider != null)
			{
				m_propMapping = mgrProvider.getPropertyMapping(tableNameMain);
				if (m_propMapping == null)
				{
					log.info("{}没有配置{}的属性映射", new Object[] { mgrProvider, tableNameMain, new Exception() });
					m_propMapping = new PropertyMapping(null);
				}
				this.m_provider = mgrProvider;
				// For example, provider main and table users give the cache key main-users.
				m_cacheKey = mgrProvider.getProviderName() + '-' + tableNameMain;
			}
			else
			{
				this.m_propMapping = new PropertyMapping(null);
				m_cacheKey = "";
			}
		}
		catch (Throwable e)
		{
			// A failure is only logged, so the fields assigned after the failing step stay null.
			log.error("构造异常：{}", e.getMessage(), e);
		}
	}

	/**
	 * 根据id构造DataClass的新对象()
	 * 
	 * @param objFrom
	 * @param bWithID
	 *            是否带着id一起构造
	 * @return
	 */
	public DataClass create(DataClass objFrom, boolean bWithID)
	{
		if (objFrom != null)
		{
			// With bWithID, the existing object for the source's id is loaded through get and
			// overwritten. Otherwise, or when none exists, a new object is used.
			DataClass objNew = bWithID ? get(objFrom.getObjectId()) : null;
			if (objNew == null)
			{
				objNew = newObject();
			}
			if (objNew.copy(objFrom, bWithID))
			{
				return objNew;
			}
			m_errorMessage = objNew.getErrorMessage();
		}
		return null;
	}

	public final int getTransactionID()
	{
		return m_nTranID;
	}

	/**
	 * 先从缓存获取对象，缓存中没有时从数据库获取并放入缓存。
	 * 
	 * @return 与id对应的对象的代理，如果没有则返回为null。
	 */
	@Override
	public DataClass get(Object id)
	{
		if (id != null)
		{
			// Cleared first, so a message left by getFromDB can be told from none; the generic
			// not-found text is written only when getFromDB set nothing.
			m_errorMessage = null;
			DataClass dbObject;
			try
			{
				// Any cache failure, including a missing cache, counts as a miss.
				dbObject = (DataClass) getCache().get(id);
			}
			catch (Throwable e)
			{
				log.error("从缓存获取{}的{}对象：{} 异常：{}", new Object[] { m_provider == null ? null : m_provider.getProviderName(),
						this.getClass().getSimpleName(), id, e.getMessage() });
				dbObject = null;
			}

			if (dbObject == null)
			{
				dbObject = getFromDB(id);
				if (dbObject == null)
				{
					if(m_errorMessage == null)
					{
						m_errorMessage = "库" + (m_provider == null ? null : m_provider.getProviderName()) + "中无数据：" + id;
					}
					if (log.isTraceEnabled())
					{
						log.trace(m_errorMessage);
					}
					return null;
				}
				try
				{
					// The raw loaded object is cached, and callers get getProxy of it whether it
					// came from the cache or the database.
					getCache().put(id, dbObject);
				}
				catch (Throwable e)
				{
					log.error("把{}的{}对象：{} 放入缓存异常：{}", new Object[] { m_provider == null ? null : m_provider.getProviderName(),
							this.getClass().getSimpleName(), id, e.getMessage() });
				}
			}
			return getProxy(dbObject);
		}
		else
		{
			m_errorMessage = "企图获取id为空的对象";
			log.error(m_errorMessage, new Exception(m_errorMessage));
			return null;
		}
	}

	/**
	 * 只从数据库中获取对象。
	 * 
	 * @param id
	 * @return
	 */
	public abstract DataClass getFromDB(Object id);

	public boolean save(DataClass object)
	{
		if (object != null)
		{
			return object.save();
		}
		return false;
	}

	public final XMLProperties getConfig()
	{
		return getConfig("def");
	}

	private String m_errorMessage;

	public final String getErrorMessage()
	{
		return m_errorMessage;
	}

	protected final void setErrorMessage(String message)
	{
		m_errorMessage = message;
	}

	private PropertyMapping m_propMapping;

	public final String getRealPropName(String propName)
	{
		if (m_propMapping != null)
		{
			return m_propMapping.getRealPropName(propName);
		}
		else
		{
			// Reached when no mapping was set up; the name is returned unchanged.
			log.info("对象没有属性映射：{}", this, new Exception());
		}
		return propName;
	}

	public final MgrProvider getProvider()
	{
		return m_provider;
	}

	public final String getProviderName()
	{
		// Needs a provider; a manager built without one has none here.
		return m_provider.getProviderName();
	}

	@Override
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode()));
		if (m_provider != null)
		{
			sbuf.append(" ProviderName=").append(m_provider.getProviderName());
		}
		return sbuf.toString();
	}

}
