/*
 * Declares a closable, sized, iterable result set of records.
 */
package com.lornelor.model;

public interface StatResult<T> extends Iterable<T>{
	/**
	 * 关闭结果集
	 */
	public void close();

	/**
	 * @return 结果集合中记录总记录条数
	 */
	public int size();
}
