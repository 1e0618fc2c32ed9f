/*
 * Holds a named property value as text together with a PropertyDataType, which is either given
 * directly or inferred from a Java object by the first constructor.
 */
package com.lornelor.model;

import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;

import java.util.Date;

public class Property {
	private String m_name;
	private String m_value;
	private PropertyDataType m_type;

	/**
	 * The checks run in order, so boolean-like values become TYPE_BOOLEAN before any numeric or
	 * date test. Boolean, Date and Integer instances keep String.valueOf(val) as the value.
	 * Example: "12" gives TYPE_INT with value "12".
	 */
	public Property(String name, Object val) {
		m_name = name;
		m_value = String.valueOf(val);
		if (val instanceof Boolean || Util.isBoolean(val))
			m_type = PropertyDataType.TYPE_BOOLEAN;
		else if (val instanceof Date)
			m_type = PropertyDataType.TYPE_DATE;
		else if (val instanceof Integer)
			m_type = PropertyDataType.TYPE_INT;
		else if (Util.isInteger(val)) {
			m_type = PropertyDataType.TYPE_INT;
			m_value = String.valueOf(val);
		} else if (Util.isFloat(val)) {
			m_type = PropertyDataType.TYPE_DOUBLE;
			m_value = String.valueOf(val);
		} else if (val instanceof String) {
			// Text that is neither boolean nor numeric keeps its original form. It becomes
			// TYPE_DATE if StringUtils.toDate parses it, otherwise TYPE_STRING.
			m_value = (String) val;
			// 根据字符串的内容判断是否为日期
			Date objDate = StringUtils.toDate(m_value);
			if (objDate != null)
				m_type = PropertyDataType.TYPE_DATE;
			else
				m_type = PropertyDataType.TYPE_STRING;
		} else if (val instanceof DFile) {
			// Files and users are stored by their ids and typed as strings.
			m_type = PropertyDataType.TYPE_STRING;
			m_value = ((DFile) val).getIdString();
		} else if (val instanceof User) {
			m_type = PropertyDataType.TYPE_STRING;
			m_value = String.valueOf(((User) val).getObjectId());
		} else {
			// Anything else keeps its String.valueOf form with TYPE_UNKNOWN.
			m_type = PropertyDataType.TYPE_UNKNOWN;
			m_value = String.valueOf(val);
		}
	}

	/**
	 * Stores the arguments as given, without checking the value against the type.
	 */
	public Property(String name, String value, PropertyDataType type) {
		m_name = name;
		m_value = value;
		m_type = type;
	}

	public final String getName() {
		return m_name;
	}

	public final String getValue() {
		return m_value;
	}

	public final PropertyDataType getType() {
		return m_type;
	}
}
