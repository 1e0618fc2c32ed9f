/*
 * Describes one stage of a query: a match condition, a grouping, a field selection, a page window
 * or a sort list. Each constructor fills only the fields for its own kind and sets the type to
 * match. Null, empty or non-positive input yields UNKNOWN. Callers should check getType before
 * reading that kind's getter, because the other fields stay null or zero.
 */
package com.lornelor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StageOperator
{
	public static char VAR_PRE_CHAR = '$';
	
	public enum StageOperatorType
	{
		//条件
		MATCH,
		//分类统计
		GROUP,
		//选择字段
		FIELDS,
		//分页
		PAGE,
		//排序
		SORT,
		//未知
		UNKNOWN;
	}
	
	public enum SortType {
		//正序（升序）
		ASC,
		//倒序（降序）
		DESC,
		//文字符分数
		TEXT_SCORE;
	}

	public class Sort {
		private String m_key;
		private SortType m_type;
		
		public Sort(String key, SortType type) {
			m_key = key;
			m_type = type;
		}
		
		public String getKey() {
			return m_key;
		}
		
		public SortType getType() {
			return m_type;
		}
	}
	
	private StageOperatorType m_type;
	private FindProperty m_match;
	private StatGroup m_group;
	private Map<String, Object> m_includeFields;
	private long m_limit;
	private long m_skip;
	private List<Sort> m_sort;
	
	public StageOperator(FindProperty matchCondition) {
		if (matchCondition != null) {
			m_type = StageOperatorType.MATCH;
			m_match = matchCondition;
		} else {
			m_type = StageOperatorType.UNKNOWN;
		}
	}
	
	public StageOperator(StatGroup group) {
		if (group != null) {
			m_type = StageOperatorType.GROUP;
			m_group = group;
		} else {
			m_type = StageOperatorType.UNKNOWN;
		}
	}
	
	public StageOperator(Map<String, Object> fields) {
		if (fields != null && fields.size() > 0) {
			m_type = StageOperatorType.FIELDS;
			m_includeFields = fields;
		} else {
			m_type = StageOperatorType.UNKNOWN;
		}
	}
	
	/**
	 * Limit is the end offset, not the count: page 3 of size 10 gives skip 20 and limit 30. A page
	 * number below 1 is treated as 1. Both products are computed in int before widening to long,
	 * so very large values wrap.
	 */
	public StageOperator(int pageNo, int pageSize) {
		if (pageSize > 0) {
			m_type = StageOperatorType.PAGE;
			if (pageNo <= 0) {
				pageNo = 1;
			}
			m_limit = pageNo * pageSize;
			m_skip = (pageNo - 1) * pageSize;
		} else {
			m_type = StageOperatorType.UNKNOWN;
		}
	}
	
	/**
	 * Null entries are dropped. If none remain, the stage is UNKNOWN and m_sort still holds the
	 * empty list.
	 */
	public StageOperator(Sort[] sorts) {
		if (sorts != null && sorts.length > 0) {
			m_sort = new ArrayList<Sort>(sorts.length);
			for (Sort item : sorts) {
				if (item != null) {
					m_sort.add(item);
				}
			}
			if (m_sort.size() > 0) {
				m_type = StageOperatorType.SORT;
				return ;
			}
		}
		m_type = StageOperatorType.UNKNOWN;
	}
	
	public StageOperatorType getType() {
		return m_type;
	}
	
	public FindProperty getMatch() {
		return m_match;
	}
	
	public StatGroup getGroup() {
		return m_group;
	}
	
	public Map<String, Object> getIncludeFields() {
		return m_includeFields;
	}
	
	public long getLimit() {
		return m_limit;
	}
	
	public long getSkip() {
		return m_skip;
	}
	
	public List<Sort> getSorts() {
		return m_sort;
	}
}
