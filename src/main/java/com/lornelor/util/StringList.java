/*
 * ArrayList of strings with helper names such as getString, insert and sort that forward to the
 * standard list methods, plus a case-insensitive contains.
 */
package com.lornelor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 字符串列表
 */
public class StringList extends ArrayList<String> {
	/** 为了序列化支持 */
	private static final long serialVersionUID = 1L;

	public StringList() {
		super();
	}

	/**
	 * @param nInitial 初始容量
	 */
	public StringList(int nInitial) {
		super(nInitial);
	}

	public StringList(Collection<? extends String> values) {
		super(values);
	}

	public String getString(int nIndex) {
		return get(nIndex);
	}

	public String[] toStringArray() {
		return toArray(new String[size()]);
	}

	/** 调用者把结果当作String[]使用 */
	@Override
	public String[] toArray() {
		// The override may return String[], and an exactly sized new array is filled on each call.
		return toArray(new String[size()]);
	}

	/**
	 * 是否包含指定字符串
	 * @param strValue 字符串
	 * @param bIgnoreCase 是否忽略大小写
	 * @return 真假
	 */
	public boolean contains(String strValue, boolean bIgnoreCase) {
		// A null value cannot be compared ignoring case, so it falls back to the exact contains,
		// which finds null elements.
		if (!bIgnoreCase || strValue == null) {
			return contains(strValue);
		}
		for (String str : this) {
			if (strValue.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加另一个列表的全部元素
	 */
	public void add(StringList lstValue) {
		addAll(lstValue);
	}

	/**
	 * 在指定位置插入
	 */
	public void insert(int nIndex, String strValue) {
		add(nIndex, strValue);
	}

	/**
	 * 按自然顺序排序
	 */
	public void sort() {
		// Natural order is String.compareTo, which compares UTF-16 code units, so upper-case
		// letters sort before lower-case ones.
		Collections.sort(this);
	}
}
