/*
 * Abstract base for one expression token: a Type tag, plus an optional column and left/right
 * inclusivity flags for field tokens. Both flags default to true.
 */
package com.lornelor.search;

public abstract class Criterion {

	public enum Type {
		TEXT,
		DATE,
		NUMBER,
		AND,
		OR,
		NOT,
		LEFT_PARENTHESE,
		RIGHT_PARENTHESE,
	}
	
	/**
	 * Public and mutable; Criteria reads it directly when validating order.
	 */
	public Type type = null;
	
	private String column = null;

	private boolean m_leftEquals = true;
	
	private boolean m_rightEquals = true;
	
	public Criterion(Type type) {
		this.type = type;
	}
	
	public void setColumn(String column) {
		this.column = column;
	}
	
	public String getColumn() {
		return column;
	}
	
	public boolean isLeftEquals() {
		return m_leftEquals;
	}

	public void setLeftEquals(boolean val) {
		m_leftEquals = val;
	}
	
	public boolean isRightEquals() {
		return m_rightEquals;
	}
	
	public void setRightEquals(boolean val) {
		m_rightEquals = val;
	}
}
