/*
 * Maps primitive long keys to objects through a wrapped HashMap, boxing the key on each call.
 * Every accessor that touches the map is synchronized on the instance, so one map can be shared
 * between threads. A key stored with a null value still counts for containsKey, and that is how
 * callers tell it apart from a missing key, because get returns null in both cases. keys and
 * values copy a snapshot into arrays while the lock is held, so callers can iterate the result
 * without locking.
 */
package com.lornelor.b2c.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * long键到Object值的映射, 值可以为null(与不存在的key不同)
 * 有静态缓存在多线程中共用, 所以方法都是同步的
 */
public final class LongHashMap implements Serializable {
	/** 为了序列化支持 */
	public static final long serialVersionUID = 1L;

	/** 数据 */
	private HashMap<Long, Object> m_mapData;

	/**
	 * 构造函数
	 */
	public LongHashMap() {
		this.m_mapData = new HashMap<Long, Object>();
	}

	/**
	 * 构造函数
	 * @param capacity 初始容量
	 */
	public LongHashMap(int capacity) {
		this.m_mapData = new HashMap<Long, Object>(capacity);
	}

	/**
	 * 清空
	 */
	public synchronized void clear() {
		this.m_mapData.clear();
	}

	/**
	 * 是否包含key(值为null的也算)
	 * @param key key
	 * @return 真假
	 */
	public synchronized boolean containsKey(long key) {
		return this.m_mapData.containsKey(key);
	}

	/**
	 * 是否包含值(用equals比较)
	 * @param value 值
	 * @return 真假
	 */
	public synchronized boolean containsValue(Object value) {
		return this.m_mapData.containsValue(value);
	}

	/**
	 * 取值
	 * @param key key
	 * @return 值, 不存在时返回null
	 */
	public synchronized Object get(long key) {
		return this.m_mapData.get(key);
	}

	/**
	 * 是否为空
	 * @return 真假
	 */
	public synchronized boolean isEmpty() {
		return this.m_mapData.isEmpty();
	}

	/**
	 * 全部key, 顺序不定
	 * @return key数组
	 */
	public synchronized long[] keys() {
		// The array is sized and filled under the same lock, so the key count cannot change
		// between size() and the loop; each Long is unboxed as it is stored.
		long[] result = new long[this.m_mapData.size()];
		int i = 0;
		for (Long key : this.m_mapData.keySet()) {
			result[i++] = key;
		}
		return result;
	}

	/**
	 * 全部值, 顺序不定
	 * @return 值数组
	 */
	public synchronized Object[] values() {
		return this.m_mapData.values().toArray();
	}

	/**
	 * 存入, 值可以为null
	 * @param key key
	 * @param value 值
	 * @return 原来的值
	 */
	public synchronized Object put(long key, Object value) {
		return this.m_mapData.put(key, value);
	}

	/**
	 * 删除, 同removeKey
	 * @param key key
	 * @return 原来的值
	 */
	public Object remove(long key) {
		// This method is not synchronized itself; the lock is taken inside removeKey.
		return this.removeKey(key);
	}

	/**
	 * 删除
	 * @param key key
	 * @return 原来的值
	 */
	public synchronized Object removeKey(long key) {
		return this.m_mapData.remove(key);
	}

	/**
	 * 数量
	 * @return 数量
	 */
	public synchronized int size() {
		return this.m_mapData.size();
	}
}
