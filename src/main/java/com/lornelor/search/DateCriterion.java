/*
 * Date field token holding optional begin and end dates for a column, and whether it is treated as
 * a range.
 */
package com.lornelor.search;

import java.util.Date;

public class DateCriterion extends Criterion {
	
	private Date begin = null;
	private Date end = null;
	private boolean m_isRange;
	
	public DateCriterion() {
		super(Type.DATE);
	}
	
	public DateCriterion(String column, Date begin, Date end, boolean isRange) {
		super(Type.DATE);
		setColumn(column);
		setRange(begin, end);
		
		// A non-null end forces range mode even when isRange is false; the no-arg constructor
		// leaves it false.
		m_isRange = isRange || end != null;
	}
	
	public void setRange(Date begin, Date end) {
		this.begin = begin;
		this.end = end;
	}
	
	public Date getBegin() {
		return begin;
	}
	
	public Date getEnd() {
		return end;
	}

	public boolean isRange() {
		return m_isRange;
	}
}
