/*
 * Classifies property values into one of the enum's data kinds from three sources: a configuration
 * type name, a java.sql.Types code, or a runtime Java class or value. Three static maps, filled
 * once in the class initializer, drive the lookups, and each public get overload returns
 * TYPE_UNKNOWN rather than null when nothing matches. Arrays and collections are handled by
 * classifying the element type first and then passing it through getArrayType, which picks the
 * matching collection kind.
 */
package com.lornelor.model;

import java.io.File;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum PropertyDataType
{
	//布尔型
	TYPE_BOOLEAN,
	//布尔型（集合）
	TYPE_BOOLEAN_ARRAY,
	//日期型
	TYPE_DATE,
	TYPE_DATE_TRIE,
	//日期型（集合）
	TYPE_DATE_ARRAY,
	//小数型
	TYPE_DOUBLE,
	TYPE_DOUBLE_TRIE,
	//小数型（集合）
	TYPE_DOUBLE_ARRAY,
	//整数型
	TYPE_INT,
	TYPE_INT_TRIE,
	//整数型（集合）
	TYPE_INT_ARRAY,
	//长整型
	TYPE_LONG,
	TYPE_LONG_TRIE,
	//长整型（集合）
	TYPE_LONG_ARRAY,
	//文字（定长）型
	TYPE_STRING,
	//文字（定长）型（集合）
	TYPE_STRING_ARRAY,
	//文字（非定长）型
	TYPE_TEXT,
	//文字（非定长）型（集合）
	TYPE_TEXT_ARRAY,
	//货币型
	TYPE_CURRENCY,
	//二进制
	TYPE_BINARY,
	//路径
	TYPE_PATH,
	//路径（集合）
	TYPE_PATH_ARRAY,
	//未定义
	TYPE_UNKNOWN;
	
	private static final Logger log = LoggerFactory.getLogger(PropertyDataType.class);
	
	/**
	 * Keys are case-sensitive names, and several aliases share one kind, such as "bool" and
	 * "boolean", or "float" and "double", which both give TYPE_DOUBLE.
	 */
	private static final HashMap<String, PropertyDataType> g_typeNameMaps;
	/**
	 * Keyed by java.sql.Types constants; any code not listed falls through to TYPE_UNKNOWN in
	 * get(Integer).
	 */
	private static final HashMap<Integer, PropertyDataType> g_dbTypeMaps;
	/**
	 * Matched by exact Class, so a subclass of a listed class is not found. The primitive
	 * byte.class entry is what lets a byte[] resolve, through get(Class), to TYPE_BINARY.
	 */
	private static final HashMap<Class<?>, PropertyDataType> g_classMaps;
	
	static {
		g_typeNameMaps = new HashMap<String, PropertyDataType>();
		g_typeNameMaps.put("boolean", PropertyDataType.TYPE_BOOLEAN);
		g_typeNameMaps.put("bool", PropertyDataType.TYPE_BOOLEAN);
		g_typeNameMaps.put("booleans", PropertyDataType.TYPE_BOOLEAN_ARRAY);
		g_typeNameMaps.put("bools", PropertyDataType.TYPE_BOOLEAN_ARRAY);
		g_typeNameMaps.put("date", PropertyDataType.TYPE_DATE);
		g_typeNameMaps.put("tdate", PropertyDataType.TYPE_DATE_TRIE);
		g_typeNameMaps.put("dates", PropertyDataType.TYPE_DATE_ARRAY);
		g_typeNameMaps.put("double", PropertyDataType.TYPE_DOUBLE);
		g_typeNameMaps.put("tdouble", PropertyDataType.TYPE_DOUBLE_TRIE);
		g_typeNameMaps.put("doubles", PropertyDataType.TYPE_DOUBLE_ARRAY);
		g_typeNameMaps.put("float", PropertyDataType.TYPE_DOUBLE);
		g_typeNameMaps.put("floats", PropertyDataType.TYPE_DOUBLE_ARRAY);
		g_typeNameMaps.put("int", PropertyDataType.TYPE_INT);
		g_typeNameMaps.put("tint", PropertyDataType.TYPE_INT_TRIE);
		g_typeNameMaps.put("ints", PropertyDataType.TYPE_INT_ARRAY);
		g_typeNameMaps.put("long", PropertyDataType.TYPE_LONG);
		g_typeNameMaps.put("tlong", PropertyDataType.TYPE_LONG_TRIE);
		g_typeNameMaps.put("longs", PropertyDataType.TYPE_LONG_ARRAY);
		g_typeNameMaps.put("string", PropertyDataType.TYPE_STRING);
		g_typeNameMaps.put("strings", PropertyDataType.TYPE_STRING_ARRAY);
		g_typeNameMaps.put("str", PropertyDataType.TYPE_STRING);
		g_typeNameMaps.put("strs", PropertyDataType.TYPE_STRING_ARRAY);
		g_typeNameMaps.put("text", PropertyDataType.TYPE_TEXT);
		g_typeNameMaps.put("texts", PropertyDataType.TYPE_TEXT_ARRAY);
		g_typeNameMaps.put("currency", PropertyDataType.TYPE_CURRENCY);
		g_typeNameMaps.put("bin", PropertyDataType.TYPE_BINARY);
		g_typeNameMaps.put("path", PropertyDataType.TYPE_PATH);
		g_typeNameMaps.put("paths", PropertyDataType.TYPE_PATH_ARRAY);
		
		g_dbTypeMaps = new HashMap<Integer, PropertyDataType>();
		g_dbTypeMaps.put(Types.INTEGER, PropertyDataType.TYPE_INT);
		g_dbTypeMaps.put(Types.SMALLINT, PropertyDataType.TYPE_INT);
		g_dbTypeMaps.put(Types.BIT, PropertyDataType.TYPE_BOOLEAN);
		g_dbTypeMaps.put(Types.BOOLEAN, PropertyDataType.TYPE_BOOLEAN);
		g_dbTypeMaps.put(Types.BIGINT, PropertyDataType.TYPE_LONG);
		g_dbTypeMaps.put(Types.NUMERIC, PropertyDataType.TYPE_LONG);
		g_dbTypeMaps.put(Types.DATE, PropertyDataType.TYPE_DATE);
		g_dbTypeMaps.put(Types.TIME, PropertyDataType.TYPE_DATE);
		g_dbTypeMaps.put(Types.TIMESTAMP, PropertyDataType.TYPE_DATE);
		g_dbTypeMaps.put(-101, PropertyDataType.TYPE_DATE);
		g_dbTypeMaps.put(Types.NCHAR, PropertyDataType.TYPE_STRING);
		g_dbTypeMaps.put(Types.CHAR, PropertyDataType.TYPE_STRING);
		g_dbTypeMaps.put(Types.VARCHAR, PropertyDataType.TYPE_STRING);
		g_dbTypeMaps.put(Types.BLOB, PropertyDataType.TYPE_BINARY);
		g_dbTypeMaps.put(Types.BINARY, PropertyDataType.TYPE_BINARY);
		g_dbTypeMaps.put(Types.VARBINARY, PropertyDataType.TYPE_BINARY);
		g_dbTypeMaps.put(Types.LONGVARBINARY, PropertyDataType.TYPE_BINARY);
		
		g_classMaps = new HashMap<Class<?>, PropertyDataType>();
		g_classMaps.put(Integer.class, PropertyDataType.TYPE_INT);
		g_classMaps.put(Date.class, PropertyDataType.TYPE_DATE);
		g_classMaps.put(Long.class, PropertyDataType.TYPE_LONG);
		g_classMaps.put(Float.class, PropertyDataType.TYPE_DOUBLE);
		g_classMaps.put(Double.class, PropertyDataType.TYPE_DOUBLE);
		g_classMaps.put(Boolean.class, PropertyDataType.TYPE_BOOLEAN);
		g_classMaps.put(File.class, PropertyDataType.TYPE_PATH);
		g_classMaps.put(byte.class, PropertyDataType.TYPE_BINARY);
		g_classMaps.put(String.class, PropertyDataType.TYPE_STRING);
	}
	
	/**
	 * Case-sensitive lookup of a configured type name. Null or an unlisted name such as "Int"
	 * gives TYPE_UNKNOWN, never null.
	 */
	public static PropertyDataType get(String typeName) {
		PropertyDataType type = typeName != null ? g_typeNameMaps.get(typeName) : null;
		return type != null ? type : PropertyDataType.TYPE_UNKNOWN;
	}
	
	/**
	 * Java picks this overload whenever the argument's static type is Integer, so an Integer value
	 * that should be classified by its class must be passed typed as Object. For example,
	 * Types.BIGINT gives TYPE_LONG, and an unlisted code gives TYPE_UNKNOWN.
	 */
	public static PropertyDataType get(Integer sqlDataType) {
		PropertyDataType type = sqlDataType != null ? g_dbTypeMaps.get(sqlDataType) : null;
		return type != null ? type : PropertyDataType.TYPE_UNKNOWN;
	}
	
	/**
	 * Classifies a runtime value. A collection is judged by its first element only: a List of Long
	 * gives TYPE_LONG_ARRAY, and an empty collection gives TYPE_STRING_ARRAY. A null first element
	 * reaches getArrayType as TYPE_UNKNOWN, which logs an error and also yields TYPE_STRING_ARRAY.
	 */
	public static PropertyDataType get(Object val) {
		if (val instanceof Collection) {
			Object[] arrayVal = ((Collection<?>)val).toArray();
			if (arrayVal.length > 0) {
				return PropertyDataType.getArrayType(arrayVal[0] != null
						? PropertyDataType.get(arrayVal[0].getClass()) : PropertyDataType.TYPE_UNKNOWN);
			} else {
				return PropertyDataType.TYPE_STRING_ARRAY;
			}
		} else {
			if (val != null) {
				// val.getClass() has static type Class, so this calls get(Class), not get(Object)
				// again; a String value ends up as TYPE_STRING here.
				return PropertyDataType.get(val.getClass());
			} else {
				return PropertyDataType.TYPE_UNKNOWN;
			}
		}		
	}
	
	/**
	 * cls must not be null. Arrays recurse on the component type: String[] goes String.class to
	 * TYPE_STRING to TYPE_STRING_ARRAY, while byte[] goes byte.class to TYPE_BINARY, which
	 * getArrayType keeps as TYPE_BINARY.
	 */
	public static PropertyDataType get(Class<?> cls) {
		if (cls.isArray()) {
			return PropertyDataType.getArrayType(PropertyDataType.get(cls.getComponentType()));
		} else {
			PropertyDataType type = g_classMaps.get(cls);
			if (type == null) {
				// An unmapped class is logged at error level every time it is seen, then reported
				// as TYPE_UNKNOWN.
				log.error("对象：{} 为未知的数据类型", cls.getName());
				type = PropertyDataType.TYPE_UNKNOWN;
			}
			return type;
		}
	}
	
	/**
	 * Turns an element kind into its collection kind. TYPE_BINARY and TYPE_CURRENCY come back
	 * unchanged, and each TRIE variant folds into the same array kind as its plain form. Any kind
	 * without its own case, including the array kinds themselves, defaults to TYPE_STRING_ARRAY,
	 * so String[][] also ends as TYPE_STRING_ARRAY.
	 */
	private static PropertyDataType getArrayType(PropertyDataType itemType) {
		switch (itemType) {
			case TYPE_BINARY: 
				return TYPE_BINARY;
			case TYPE_BOOLEAN: 
				return TYPE_BOOLEAN_ARRAY;
			case TYPE_CURRENCY: 
				return TYPE_CURRENCY;
			case TYPE_DATE:
			case TYPE_DATE_TRIE:
				return TYPE_DATE_ARRAY;
			case TYPE_DOUBLE:
			case TYPE_DOUBLE_TRIE:
				return TYPE_DOUBLE_ARRAY;
			case TYPE_INT:
			case TYPE_INT_TRIE:
				return TYPE_INT_ARRAY;
			case TYPE_LONG:
			case TYPE_LONG_TRIE:
				return TYPE_LONG_ARRAY;
			case TYPE_PATH: 
				return TYPE_PATH_ARRAY;
			case TYPE_STRING: 
				return TYPE_STRING_ARRAY;
			case TYPE_UNKNOWN: 
				// The exception is built only so the log carries the caller's stack trace; the
				// method still returns TYPE_STRING_ARRAY.
				log.error("发现未知的数组数据类型", new Exception());
				return TYPE_STRING_ARRAY;
			case TYPE_TEXT: 
				return TYPE_TEXT_ARRAY;
			default: 
				return TYPE_STRING_ARRAY;
		}
	}
}
