package com.lornelor.search;

import com.lornelor.model.FindProperty;

import java.util.Date;

/**
 * 查询索引
 */
public abstract class Query {
	
	/**
	 * Same package that Indexer uses as the root for brand subpackages.
	 */
	public static final String PACKAGE = Query.class.getPackage().getName();

	/**
	 * 设置搜索服务URL
	 * @param solrUrl
	 */
	public abstract void setUrl(String solrUrl);
	
	/**
	 * 设置打印字段
	 * @param field
	 */
	public abstract void addPrintField(String field);
	
	/**
	 * 设置打印所有字段
	 */
	public abstract void setPrintAllFields();
	
	/**
	 * 设置打印字段
	 * @param fields
	 */
	public abstract void setPrintFields(String ...fields);
	
	
	/**
	 * 设置排序字段
	 * @param fieldName
	 * @param asc
	 */
	public abstract void addSortField(String fieldName, boolean asc);
	
	/**
	 * 设置排序字段
	 * @param fieldName
	 * @param asc
	 */
	public abstract void setSortField(String fieldName, boolean asc);
	
	/**
	 * 高亮关键字
	 * @param field
	 */
	public abstract void addHighlightField(String field);
	
	/**
	 * 高亮关键字
	 * @param fields
	 */
	public abstract void addHighlightFields(String ...fields);
	
	/**
	 * 高亮pre
	 * @param prefex
	 */
	public abstract void setHighlightSimplePre(String prefex);

	/**
	 * 高亮post
	 * @param postfix
	 */
	public abstract void setHighlightSimplePost(String postfix);

	/**
	 * 设置摘要的长度
	 * @param size
	 */
	public abstract void setHighlightFragSize(int size);

	/**
	 * 摘要的片段数
	 * @param count
	 */
	public abstract void setHighlightSnippets(int count);
	
	/**
	 * 添加过滤条件
	 * @param fieldCriterion
	 */
	public abstract void addFilterQuery(Criterion ...fieldCriterion);
	
	/**
	 * 添加过滤条件
	 * @param fieldCriterion
	 */
	public abstract void addFilterQuery(Criterion fieldCriterion);
	
	/**
	 * 添加统计字段
	 * @param fields
	 */
	public abstract void addFacetFields(String ...fields);
	
	/**
	 * 添加日期辅助
	 * @param fieldName
	 * @param start
	 * @param end
	 * @param gap
	 */
	public abstract void addDateRangeFacet(String fieldName,
			Date start, Date end, String gap);
	
	/**
	 * 是否开启辅助
	 * @param bool
	 */
	public abstract void switchFacet(boolean bool);
	
	/**
	 * 查询
	 * @param criteria
	 * @param start
	 * @param count
	 * @throws SearchException 
	 */
	public abstract QueryResult query(Criteria criteria,
			int start, int count) throws SearchException;
	
	/**
	 * Takes the same start and count paging arguments as the Criteria overload.
	 */
	public abstract QueryResult query(FindProperty findProperty,
		int start, int count) throws SearchException;
	
	public abstract QueryResult query(String expression,
			int start, int count) throws SearchException;
	
	/**
	 * 取Query对象
	 * @param brand
	 */
	public static Query getInstance(String brand) {
		// Loads <package>.<brand>.Query through Indexer's cache. Returns null if it cannot be
		// loaded, is not a Query, or cannot be instantiated.
		return Indexer.getInstance(Query.class, brand);
	}
}
