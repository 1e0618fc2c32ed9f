package com.lornelor.search;

/**
 * 搜索引擎
 */
public interface SearchProvider {
	/**
	 * 获取索引引擎
	 */
	public Indexer getIndexer();

	/**
	 * 获取查询引擎
	 */
	public Query getQuery();
}
