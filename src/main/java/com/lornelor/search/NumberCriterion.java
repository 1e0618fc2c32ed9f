/*
 * Numeric field token whose min and max bounds are kept as strings, with open flags for each side
 * that default to true.
 */
package com.lornelor.search;

public class NumberCriterion extends Criterion {
	
	private String min = null;
	private String max = null;
	/**
	 * These open flags are separate from the inherited leftEquals/rightEquals flags; setRange
	 * changes only these.
	 */
	private boolean leftOpen = true;
	private boolean rightOpen = true;
	
	private boolean m_isRange = false;
	
	public NumberCriterion() {
		super(Type.NUMBER);
	}
	
	public NumberCriterion(String column) {
		super(Type.NUMBER);
		setColumn(column);
	}
	
	public NumberCriterion(String column,
			String min, boolean leftOpen, String max, boolean rightOpen, boolean isRange) {
		super(Type.NUMBER);
		
		setColumn(column);
		setRange(min, leftOpen ,max, rightOpen);
		// A non-empty max forces range mode; a min alone does not, so min "5" with max "" and
		// isRange false stays non-range.
		m_isRange = isRange || (max != null && max.length() > 0);
	}
	
	public void setRange(String min, boolean leftOpen, String max, boolean rightOpen) {
		this.min = min;
		this.max = max;
		
		this.leftOpen = leftOpen;
		this.rightOpen = rightOpen;
	}
	
	public String getMin() {
		return min;
	}
	
	public String getMax() {
		return max;
	}
	
	public boolean leftOpen() {
		return leftOpen;
	}
	
	public boolean rightOpen() {
		return rightOpen;
	}
	
	public boolean isRange() {
		return m_isRange;
	}
}
