/*
 * Holds a grouping specification: a group id map plus statistic items. Each item names an output,
 * gives an accumulator kind and lists its operand values.
 */
package com.lornelor.model;

import com.lornelor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class StatGroup
{
	public enum StatGroupType
	{
		SUM,
		AVG,
		FIRST,
		LAST,
		MAX,
		MIN,
		PUSH,
		ADD_TO_SET,
		STD_DEV_POP,
		STD_DEV_SAMP,
		UNKNOWN;
	}
	
	public static class StatGroupItem {
		private String m_name;
		private StatGroupType m_type;
		private Map<String, String> m_vals;

		/**
		 * Stores the single operand as a key with a null value; getValue and isSingleValue rely on
		 * this null marker to tell it apart from map-style operands.
		 */
		public StatGroupItem(String name, StatGroupType type, String val) {
			m_name = name;
			m_type = type;
			m_vals = new HashMap<String, String>();
			m_vals.put(val, null);
		}
		
		public StatGroupItem(String name, StatGroupType type, Map<String, String> vals) {
			m_name = name;
			m_type = type;
			m_vals = vals;
		}
		
		public String getName() {
			return m_name;
		}
		
		public StatGroupType getType() {
			return m_type;
		}
		
		public Map<String, String> getValues() {
			return m_vals;
		}
		
		/**
		 * Returns the first key with a null value, in HashMap iteration order. Keys that
		 * StringUtils.isNumeric accepts become Double, so "3" gives 3.0 and "2.5" gives 2.5; other
		 * keys come back as the string. Returns null when no key has a null value.
		 */
		public Object getValue() {
			for (String key : m_vals.keySet()) {
				if (m_vals.get(key) == null) {
					if (StringUtils.isNumeric(key)) {
						return key.indexOf('.') >= 0 ? 
								StringUtils.toDouble(key, 0.0) : 
								(double)StringUtils.toLong(key, 0L);
					} else {
						return key;
					}
				}
			}
			return null;
		}
		
		/**
		 * True only for exactly one key whose value is null, which is the shape the single-value
		 * constructor makes.
		 */
		public boolean isSingleValue() {
			if (m_vals.size() == 1) {
				for (String key : m_vals.keySet()) {
					if (m_vals.get(key) == null) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	private Map<String, Object> m_id;
	private StatGroupItem[] m_items;

	public StatGroup(Map<String, Object> id, StatGroupItem[] items) {
		m_id = id;
		m_items = items;
	}
	
	public Map<String, Object> getId() {
		return m_id;
	}
	
	public StatGroupItem[] getItems() {
		return m_items;
	}
}
