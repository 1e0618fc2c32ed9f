/*
 * Read-only pair of a facet term and its hit count, fixed by the constructor.
 */
package com.lornelor.search;

public class FacetValue {
	private String	term;
	private long	count;

	public FacetValue(String term, long count) {
		this.term = term;
		this.count = count;
	}

	public String getTerm() {
		return term;
	}

	public long getCount() {
		return count;
	}
}
