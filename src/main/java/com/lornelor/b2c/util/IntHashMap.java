/*
 * Maps primitive int keys to objects by boxing each key into a wrapped HashMap; get, put and
 * removeKey pass straight through. Nothing is synchronized, so callers that share an instance must
 * hold their own lock.
 */
package com.lornelor.b2c.util;

import java.util.HashMap;

/**
 * int键到Object值的映射
 * 不做同步, 调用者自己加锁
 */
public final class IntHashMap {
	/** 数据 */
	private HashMap<Integer, Object> m_mapData;

	/**
	 * 构造函数
	 * @param capacity 初始容量
	 */
	public IntHashMap(int capacity) {
		this.m_mapData = new HashMap<Integer, Object>(capacity);
	}

	/**
	 * 取值
	 * @param key key
	 * @return 值, 不存在时返回null
	 */
	public Object get(int key) {
		return this.m_mapData.get(key);
	}

	/**
	 * 存入
	 * @param key key
	 * @param value 值
	 * @return 原来的值
	 */
	public Object put(int key, Object value) {
		return this.m_mapData.put(key, value);
	}

	/**
	 * 删除
	 * @param key key
	 * @return 原来的值
	 */
	public Object removeKey(int key) {
		return this.m_mapData.remove(key);
	}
}
