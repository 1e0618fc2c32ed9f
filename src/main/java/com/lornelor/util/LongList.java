/*
 * Growable array of primitive longs with index-checked access, so no Long objects are made until
 * get or toObjectArray asks for them. m_nSize marks how much of the shared array holds elements,
 * and slots past it are ignored. Each to*Array method returns a copy cut to the current size.
 */
package com.lornelor.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * long型列表, 用数组保存, 不装箱
 */
public class LongList implements Serializable {
	/** 为了序列化支持 */
	private static final long serialVersionUID = 1L;

	/** 数据数组 */
	private long m_arrayData[];

	/** 元素个数 */
	private int m_nSize = 0;

	public LongList() {
		this(16);
	}

	/**
	 * @param nInitial 初始容量
	 */
	public LongList(int nInitial) {
		// The array gets at least one slot, because growth doubles the length and a zero-length
		// array would stay at zero.
		m_arrayData = new long[Math.max(nInitial, 1)];
	}

	/**
	 * @param arrayValue 初始值, null为空列表
	 */
	public LongList(long[] arrayValue) {
		// An empty or null array still gets a one-slot array through the other constructor.
		this(arrayValue == null ? 0 : arrayValue.length);
		if (arrayValue != null) {
			System.arraycopy(arrayValue, 0, m_arrayData, 0, arrayValue.length);
			m_nSize = arrayValue.length;
		}
	}

	/**
	 * @param arrayValue 初始值(Long或其他Number), null为空列表
	 */
	public LongList(Object[] arrayValue) {
		this(arrayValue == null ? 0 : arrayValue.length);
		if (arrayValue != null) {
			for (Object objValue : arrayValue) {
				// Each element is cast to Number and narrowed with longValue, so a Double 2.9 is
				// stored as 2.
				add(((Number) objValue).longValue());
			}
		}
	}

	public void add(long lValue) {
		// Growth doubles the length: the default 16 slots become 32 on the 17th add.
		if (m_nSize >= m_arrayData.length) {
			m_arrayData = Arrays.copyOf(m_arrayData, m_arrayData.length * 2);
		}
		m_arrayData[m_nSize++] = lValue;
	}

	public Long get(int nIndex) {
		return Long.valueOf(getLong(nIndex));
	}

	public long getLong(int nIndex) {
		checkIndex(nIndex);
		return m_arrayData[nIndex];
	}

	public void set(int nIndex, long lValue) {
		checkIndex(nIndex);
		m_arrayData[nIndex] = lValue;
	}

	public int size() {
		return m_nSize;
	}

	/**
	 * 删除指定位置的元素, 后面的元素前移
	 * @param nIndex 位置
	 * @return 被删除的值
	 */
	public long remove(int nIndex) {
		checkIndex(nIndex);
		long lValue = m_arrayData[nIndex];
		// Moves the tail left by one slot. Removing index 0 from [5, 6, 7] copies two values and
		// leaves [6, 7] with size 2.
		System.arraycopy(m_arrayData, nIndex + 1, m_arrayData, nIndex, m_nSize - nIndex - 1);
		m_nSize--;
		return lValue;
	}

	/**
	 * 删除第一个等于指定值的元素
	 * @param lValue 值
	 * @return 是否找到并删除
	 */
	public boolean remove(long lValue) {
		for (int n = 0; n < m_nSize; n++) {
			if (m_arrayData[n] == lValue) {
				remove(n);
				return true;
			}
		}
		return false;
	}

	/**
	 * 清空列表
	 */
	public void empty() {
		// Only the size is reset; old values stay in the array until later adds overwrite them.
		m_nSize = 0;
	}

	public long[] toLongArray() {
		return Arrays.copyOf(m_arrayData, m_nSize);
	}

	public long[] toArray() {
		return toLongArray();
	}

	public int[] toIntArray() {
		int[] arrayResult = new int[m_nSize];
		for (int n = 0; n < m_nSize; n++) {
			// The narrowing cast keeps the low 32 bits, so values outside the int range change.
			arrayResult[n] = (int) m_arrayData[n];
		}
		return arrayResult;
	}

	/**
	 * @return Long对象数组
	 */
	public Object[] toObjectArray() {
		Object[] arrayResult = new Object[m_nSize];
		for (int n = 0; n < m_nSize; n++) {
			arrayResult[n] = Long.valueOf(m_arrayData[n]);
		}
		return arrayResult;
	}

	private void checkIndex(int nIndex) {
		if (nIndex < 0 || nIndex >= m_nSize) {
			throw new IndexOutOfBoundsException("Index: " + nIndex + ", Size: " + m_nSize);
		}
	}
}
