package com.lornelor.model;

/**
 * 分页查询接口，查询的结果封装在一个对象内，通过此对象可获得分页结果数据，它是Iterable接口实现，可以使用iterator来遍历全部结果，但实际上不建议使用此方法，因为
 * 当结果集很大时，将会占用服务器非常大的资源，因此应该使用分页来分段显示，每次只获取分页数据到内存，这样占用服务器资源不会很大，效率也比较高。
 * 
 * @param <DataClass>
 *            要查询的数据类型
 */
public interface FindResult<DataClass extends BaseObject> extends Iterable<DataClass> {

	/**
	 * 关闭查询结果，并释放其结果资源
	 */
	void close();

	/**
	 * 获取符合查询条件的数据的ID，适合只要ID的场合
	 * 
	 * @return {@link Iterable}
	 */
	Iterable<Object> getIDIterable();

	/**
	 * 设置此结果只返回当前请求的分页结果数据
	 * 
	 * @param iSkip
	 *            {@link int} 前面跳过的记录数目，从0开始
	 * @param iLimit
	 *            {@link int} 本次要获取的数据条数，需要大于0
	 */
	void setPage(int iSkip, int iLimit);

	/**
	 * 变更排序字段
	 * 
	 * @param strORDER_BY
	 *            {@link String} 排序字段名称
	 * @return {@link boolean} 是否变更成功
	 */
	boolean setOrderBy(String strORDER_BY);

	/**
	 * 变更排序字段
	 * 
	 * @param strORDER_BY
	 *            {@link String} 排序字段名称
	 * @param isAsc
	 *            {@link boolean} 是否是升序
	 * @return {@link boolean} 是否变更成功
	 */
	boolean setOrderBy(String strORDER_BY, boolean isAsc);

	/**
	 * 获取符合查询条件的全部数目结果
	 * 
	 * @return {@link long} 符合查询条件的全部数目结果
	 */
	long size();
}
