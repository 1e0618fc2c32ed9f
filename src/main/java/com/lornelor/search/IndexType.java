/*
 * Defines the kinds of index field, each with a name suffix and a bit-flag type. Full names are
 * built as "prop_" + name + suffix, and original names are recovered by stripping the prefix and
 * the last "_" segment. A meta suffix can also be chosen from a value's Java class. Constants are
 * looked up by case-insensitive constant name, and the bit flags answer the logic, date, text and
 * range questions.
 */
package com.lornelor.search;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 定义索引文件的属性名后缀及其类型标志。
 */
public enum IndexType {

	/**
	 * Constants without an explicit type get the default 4 (TEXT_TYPE).
	 */
	SINGLE_CHAR("_t"),
	COMPLEX("_complex"),
	STRING("_s"),
	WHITESPACE("_ws"),
	/**
	 * 8 is RANGE_TYPE; DATE's 10 is DATE_TYPE plus RANGE_TYPE; LOGIC's 1 is LOGIC_TYPE.
	 */
	INT("_l", 8),
	FLOAT("_d", 8),
	DATE("_dt", 10),
	PATH("_path"),

	LOGIC("", 1);

	
	private static final int LOGIC_TYPE = 1;
	private static final int DATE_TYPE = 1<<1;
	private static final int TEXT_TYPE = 1<<2;
	private static final int RANGE_TYPE = 1<<3;
	
	public static final String GI_FIELD_SINGLE_CHAR = "text";
	public static final String GI_FIELD_COMPLEX = "text_complex";
	public static final String GI_FIELD_DATE = "date";
	public static final String PREFIX = "prop_";

	/**
	 * The greedy group runs to the last underscore: "prop_first_name_s" yields "first_name".
	 */
	public static final Pattern propFieldNamePattern = Pattern.compile("^"+ PREFIX + "(.*)_.*?$");
	/**
	 * "created_dt" yields "created"; a name with no underscore does not match.
	 */
	public static final Pattern metaFieldNamePattern = Pattern.compile("^(.*)_.*?$");

	
	private String suffix;
	private int type = 4;
	
	IndexType(String suffix) {
		this.suffix = suffix;
	}

	IndexType(String suffix, int type) {
		this.suffix = suffix;
		this.type = type;
	}
	
	public static String getFullFieldName(String originalFieldName, IndexType it) {
		return PREFIX + originalFieldName + it.suffix;
	}
	
	/**
	 * A name with no trailing segment fails its pattern and comes back whole, e.g. "prop_x"
	 * returns "prop_x".
	 */
	public static String getOriginalFieldName(String fullFieldName) {
		Matcher matcher = null;
		if (fullFieldName.startsWith(PREFIX)) 
			matcher = propFieldNamePattern.matcher(fullFieldName);
		else
			matcher = metaFieldNamePattern.matcher(fullFieldName);
		
		if (matcher.matches())
			return matcher.group(1);
		else
			return fullFieldName;
	}
	
	/**
	 * Unlike getFullFieldName, no prefix is added: ("age", 5) gives "age_l"; an unsupported class
	 * returns null.
	 */
	public static String getMetaFieldName(String originalFieldName, Object value) {
		IndexType it = null;
		
		if (value instanceof Long || value instanceof Integer)
			it = INT;
		else if (value instanceof Float || value instanceof Double) 
			it = FLOAT;
		else if (value instanceof Date)
			it = DATE;
		else if (value instanceof String)
			it = STRING;
		else
			return null;
		
		return originalFieldName + it.suffix;
	}
	
	/**
	 * Looks up the constant by its name, not its suffix: ("age", "int") gives "prop_age_l"; an
	 * unknown name gives null and then a NullPointerException.
	 */
	public static String getFullFieldName(String originalFieldName, String it) {
		return getFullFieldName(originalFieldName, getIndexType(it));
	}
	
	public static IndexType getIndexType(String indexType){
		for(IndexType it: IndexType.values())
			if(IndexType.identical(indexType, it))
				return it;
		
		return null;
	}
	
	
	public boolean isLogicType() {
		return (type & LOGIC_TYPE) != 0;
	}
	
	public boolean isDateType() {
		return (type & DATE_TYPE) != 0;
	}
	
	public boolean isTextType() {
		return (type & TEXT_TYPE) != 0;
	}
	
	public boolean isRangeType() {
		return (type & RANGE_TYPE) != 0;
	}

	/**
	 * These static forms throw NullPointerException when the name matches no constant.
	 */
	public static boolean isLogicType(String indexType) {
		return getIndexType(indexType).isLogicType();
	}
	
	public static boolean isDateType(String indexType) {
		return getIndexType(indexType).isDateType();
	}
	
	public static boolean isTextType(String indexType) {
		return getIndexType(indexType).isTextType();
	}
	
	public static boolean isRangeType(String indexType) {
		return getIndexType(indexType).isRangeType();
	}

	private static boolean identical(String name, IndexType it){
		return it.name().equalsIgnoreCase(name);
	}
	

}
