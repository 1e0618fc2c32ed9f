/*
 * Collects the field values of a document to be indexed, holding the "id" field separately as the
 * identifier. The addField overloads wrap values in FieldValue. The Object overload drops nulls
 * and adds each element of a collection separately.
 */
package com.lornelor.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class InputDocument {

	protected List<FieldValue> fields = new ArrayList<FieldValue>();
	private Object id = null;
	
	public InputDocument(){}
	
	/**
	 * An "id" here only sets the identifier and is not stored as a field; a null string is still
	 * added.
	 */
	public void addField(String fieldName, String fieldValue){
		if(FieldValue.id.equals(fieldName))
			id = fieldValue;
		else
			fields.add(new FieldValue(fieldName, fieldValue));
	}
	
	/**
	 * Resolves to the Object overload, so nulls are dropped and collections flattened.
	 */
	public void addField(Enum<?> name, Object value) {
		addField(name.toString(), value);
	}
	
	/**
	 * Null dates are dropped.
	 */
	public void addField(String fieldName, Date fieldValue){
		if(fieldValue != null)
			fields.add(new FieldValue(fieldName, fieldValue));
	}
	
	public void addField(String fieldName, long fieldValue){
		fields.add(new FieldValue(fieldName, fieldValue));
	}
	
	public void addField(String fieldName, double fieldValue){
		fields.add(new FieldValue(fieldName, fieldValue));
	}
	
	public void addField(String name, Object value) {
		if (value == null)
			return;

		if (value instanceof Collection<?>) {
			for (Object obj : (Collection<?>)value)
				addField(name, obj);
			return;
		}
		// Unlike the String overload, the id is set as a string and also kept as a field.
		if (FieldValue.id.equals(name))
			setId(value.toString());
		
		fields.add(new FieldValue(name, value));
	}

	public void addField(String fieldName, int fieldValue){
		fields.add(new FieldValue(fieldName, fieldValue));
	}
	
	public void addField(String fieldName, float fieldValue){
		fields.add(new FieldValue(fieldName, fieldValue));
	}
	
	/**
	 * Returns the live list, which ResultDocument searches directly.
	 */
	public List<FieldValue> getFields() {
		return fields;
	}
	
	public Object getId(){
		return id;
	}
	
	public void setId(Object id) {
		this.id = id;
	}
	
	/**
	 * Uses String.equals, so an id set as a non-String object never matches.
	 */
	public boolean matches(String id) {
		return id != null ? id.equals(this.id): false;
	}
	
	public String toString() {
		StringBuilder sb =new StringBuilder();
		sb.append("id:").append(id).append('\n');
		for (FieldValue fv: fields) 
			sb.append(fv.getFieldName()).append(':').append(fv.getValue()).append('\n');

		return sb.toString();
	}
}
