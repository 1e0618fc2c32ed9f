/*
 * Holds one named field value in two forms, a string and a typed object, with type recording which
 * kind it is. Each setValue overload sets all three together. The Object overload picks the kind
 * from the value's runtime class. getTypedValue switches on type to the matching typed getter.
 * Dates become strings through one shared formatter, which is locked on each use.
 */
package com.lornelor.search;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FieldValue implements Serializable {

	public static final long serialVersionUID = 282341234234L;
	
	/**
	 * Field name that InputDocument treats as the document identifier.
	 */
	public static final String id = "id";

	public static enum Type {
		TEXT,
		DATE,
		INT,
		FLOAT,
	}
	
	private String fieldName;
	private String value;
	/**
	 * Long for INT, Double for FLOAT, Date for DATE; setValue(String) leaves it unchanged.
	 */
	private Object typedValue;
	private Type type;
	
	/**
	 * SimpleDateFormat is not thread-safe, hence the lock in translateDate; the quoted Z is a
	 * literal, so times are in the JVM default zone.
	 */
	private static final SimpleDateFormat sdf = 
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	/**
	 * Leaves type null, so getTypedValue would throw a NullPointerException from switching on
	 * null.
	 */
	public FieldValue(){}
	
	public FieldValue(String fieldName, Object value) {
		setFieldName(fieldName);
		setValue(value);
	}
	public FieldValue(String fieldName, String value) {
		setFieldName(fieldName);
		setValue(value);
	}
	
	public FieldValue(String fieldName, long value) {
		setFieldName(fieldName);
		setValue(value);
	}
	
	public FieldValue(String fieldName, double value) {
		setFieldName(fieldName);
		setValue(value);
	}
	
	/**
	 * No int overload of setValue exists, so the int widens to long and the value becomes INT.
	 */
	public FieldValue(String fieldName, int value) {
		setFieldName(fieldName);
		setValue(value);
	}
	
	/**
	 * The float widens to double, so 0.1f is stored and printed as 0.10000000149011612.
	 */
	public FieldValue(String fieldName, float value) {
		setFieldName(fieldName);
		setValue(value);
	}
	
	public FieldValue(String fieldName, Date value) {
		setFieldName(fieldName);
		setValue(value);
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * 获得按类型转换后的值
	 */
	public Object getTypedValue() {
		switch(type){
		case DATE:
			return getDateValue();
		case INT:
			return getLongValue();
		case FLOAT:
			return getDoubleValue();
		case TEXT:
			return getValue();
		}
		return typedValue != null ? typedValue : value;
	}
	
	public Type getType() {
		return type;
	}
	
	public Date getDateValue() {
		return type == Type.DATE ? (Date)typedValue : null;
	}
	
	/**
	 * Unboxes the stored Long; any other type throws, whereas getDateValue returns null instead.
	 */
	public long getLongValue() {
		if(type == Type.INT)
			return (Long)typedValue;
		
		throw new RuntimeException("wrong type");
	}
	
	public double getDoubleValue() {
		if(type == Type.FLOAT)
			return (Double)typedValue;
		
		throw new RuntimeException("wrong type");
	}
	
	public void setValue(String value) {
		this.value = value;
		type = Type.TEXT;
	}
	
	public void setValue(long value) {
		this.value = String.valueOf(value);
		typedValue = value;
		type = Type.INT;
	}
	
	public void setValue(double value) {
		this.value = String.valueOf(value);
		typedValue = value;
		type = Type.FLOAT;
	}
	
	public void setValue(Date value) {
		this.value = translateDate(value);
		typedValue = value;
		type = Type.DATE;
	}
	
	/**
	 * Integer and Long are both stored as Long, and Float and Double as Double; any other object
	 * is stored as TEXT via toString. A null argument fails at toString.
	 */
	public void setValue(Object objValue) {
		if(objValue instanceof Date) {
			type = Type.DATE;
			value = translateDate((Date)objValue);
			typedValue = objValue;
		} else if(objValue instanceof Integer ||
				objValue instanceof Long) {
			type = Type.INT;
			// The string keeps the original form: Float 1.5f gives "1.5" while typedValue holds
			// the double 1.5.
			value = objValue.toString();
			typedValue = ((Number)objValue).longValue();
		} else if(objValue instanceof Float ||
				objValue instanceof Double) {
			type = Type.FLOAT;
			value = objValue.toString();
			typedValue = ((Number)objValue).doubleValue();
		} else {
			type = Type.TEXT;
			value = objValue.toString();
			typedValue = objValue.toString();
		}
	}
	
	public static String translateDate(Date date) {
		synchronized (sdf) {
			return sdf.format(date);
		}
	}
	
	public String toString() {
		return String.format("%s %s:%s", type, fieldName, value);
	}
}
