/*
 * Adapts an Ehcache instance to the Cache interface, storing each value inside an Ehcache Element
 * and unwrapping it on reads.
 */
package com.lornelor.model.cache.impl;

import com.lornelor.model.cache.Cache;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class EhcacheCache extends Cache
{
	private Ehcache m_cache;

	public EhcacheCache(Ehcache cache)
	{
		m_cache = cache;
	}

	public Object get(Object key)
	{
		// A missing entry gives null, as does a stored null value.
		Element elem = m_cache.get(key);
		return elem!=null ? elem.getObjectValue() : null;
	}

	public boolean isKeyInCache(Object key)
	{
		return m_cache.isKeyInCache(key);
	}

	public boolean isValueInCache(Object value)
	{
		return m_cache.isValueInCache(value);
	}

	public void put(Object key, Object value)
	{
		m_cache.put(new Element(key, value));
	}

	public boolean remove(Object key)
	{
		return m_cache.remove(key);
	}

	public boolean removeValue(Object value)
	{
		// Only the value is given; the key is found by scanning the cache.
		for (Object key : m_cache.getKeys())
		{
			// getQuiet reads without updating access statistics. Only the first entry equal to
			// value is removed, with null matching null.
			Element elem = m_cache.getQuiet(key);
			if (elem!=null && (value==null ? elem.getObjectValue()==null : value.equals(elem.getObjectValue())))
				return m_cache.removeElement(elem);
		}
		return false;
	}
}
