package com.lornelor.search;

/**
 * 正文搜索
 * @category 搜索引擎
 */
public class TextCriterion extends Criterion {
	/**
	 * Stored as given. It stays null when the no-argument constructor is used.
	 */
	private String condition = null;

	/**
	 * 默认的构造函数
	 */
	public TextCriterion(){
		super(Type.TEXT);
	}

	/**
	 * @param column 列名
	 * @param condition 搜索内容
	 */
	public TextCriterion(String column, String condition){
		super(Type.TEXT);

		setColumn(column);
		setCondition(condition);
	}

	/**
	 * @param condition 搜索内容
	 */
	public void setCondition(String condition){
		this.condition = condition;
	}

	/**
	 * @return 搜索内容
	 */
	public String getCondition(){
		return condition;
	}
}
