/*
 * Result document that adds lookups by field name over the inherited fields list. Single lookups
 * return the first match in insertion order.
 */
package com.lornelor.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResultDocument extends InputDocument {
	
	public FieldValue getFieldValue(String fieldName) {
		for (FieldValue fv: fields) {
			if (fv.getFieldName().equals(fieldName))  
				return fv;
		}
		return null;
	}
	
	/**
	 * With allowReturnNull true, a missing field or an empty or null value gives null. Otherwise
	 * the match, or a new empty FieldValue whose type is null.
	 */
	public FieldValue getFieldValue(String fieldName, boolean allowReturnNull) {
		for (FieldValue fv: fields) {
			if (fv.getFieldName().equals(fieldName)) {
				if (allowReturnNull && 
						(fv.getValue() == null || fv.getValue().length() == 0))
					return null;
				else 
					return fv;
			}
		}
		return allowReturnNull ? null : new FieldValue();
	}
	
	public Collection<FieldValue> getFieldValues(String fieldName) {
		List<FieldValue> l = new ArrayList<FieldValue>();
		for (FieldValue fv: fields) {
			if (fv.getFieldName().equals(fieldName))  
				l.add(fv);
		}
		// Returns null rather than an empty list when nothing matches.
		return l.isEmpty() ? null: l;
	}

	/**
	 * Fields are joined with no separator, and the id is not included.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (FieldValue fv: fields) 
			sb.append(fv.getFieldName() + ":" + fv.getType() + ":" + fv.getValue());

		return sb.toString();
	}
	
}
