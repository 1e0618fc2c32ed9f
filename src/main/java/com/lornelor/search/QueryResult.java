/*
 * Holds one page of search results: the start offset, the total hit count, the result documents, a
 * highlight map and facet counts grouped by field name. Facet adds go through addFacetValue, which
 * creates each field's list on first use. Date and range facets share one map.
 */
package com.lornelor.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResult {
	/**
	 * Start and total are set separately and need not match the number of documents held.
	 */
	private long start = 0;
	private long total = 0;
	private List<ResultDocument> resultDocuments = new ArrayList<ResultDocument>();
	/**
	 * Stays null until setHighlights, while the other collections start empty.
	 */
	private Map<String, Map<String, List<String>>> highlights = null;
	
    private Map<String, List<FacetValue>> fieldFacetValues = new HashMap<String, List<FacetValue>>();
    private Map<String, List<FacetValue>> rangeFacetValues = new HashMap<String, List<FacetValue>>();

	public void setTotal(long total) {
		this.total = total;
	}
	
	public void setStart(long start){
		this.start = start;
	}
	
	public long getStart(){
		return start;
	}
	
	public long getTotal() {
		return total;
	}
	
	/**
	 * The lookup-or-create step is locked on the map, so one field gets one list; the append
	 * happens after the lock is released.
	 */
	private void addFacetValue(Map<String, List<FacetValue>> facetValues, 
			String fieldName, String term, long count) {
		List<FacetValue> l = null;
		synchronized (facetValues) {
			l = facetValues.get(fieldName);
			if (l == null) {
				l = new ArrayList<FacetValue>();
				facetValues.put(fieldName, l);
			}
		}
		l.add(new FacetValue(term, count));
	}
	
	public void addFieldFacetValue(String fieldName, String term, long count) {
		addFacetValue(fieldFacetValues, fieldName, term, count);
	}
	
	/**
	 * Writes into rangeFacetValues, so date facets are read back through getRangeFacetValue(s).
	 */
	public void addDateFacetValue(String fieldName, String term, long count) {
		addFacetValue(rangeFacetValues, fieldName, term, count);
	}
	
	public void addRangeFacetValue(String fieldName, String term, long count) {
		addFacetValue(rangeFacetValues, fieldName, term, count);
	}
	
	public void addDocument(ResultDocument resultDoc) {
		resultDocuments.add(resultDoc);
	}
	
	public List<ResultDocument> getResultDocuments() {
		return resultDocuments;
	}
	
	/**
	 * Linear scan that returns the first document whose id equals the argument; null if none
	 * matches or id is null.
	 */
	public ResultDocument getResultDocument(String id) {
		for(ResultDocument rd: resultDocuments) {
			if(rd.matches(id))
				return rd;
		}
		
		return null;
	}

	public Map<String, List<FacetValue>> getFieldFacetValues() {
		return fieldFacetValues;
	}
	
	public Map<String, List<FacetValue>> getRangeFacetValues() {
		return rangeFacetValues;
	}

	/**
	 * Returns null for a field that has no facets.
	 */
	public List<FacetValue> getFieldFacetValue(String fieldName) {
		return fieldFacetValues.get(fieldName);
	}
	
	public List<FacetValue> getRangeFacetValue(String fieldName) {
		return rangeFacetValues.get(fieldName);
	}
	
	public void setHighlights(Map<String, Map<String, List<String>>> highlights){
		this.highlights = highlights;
	}
	
	public Map<String, Map<String, List<String>>> getHighlights(){
		return highlights;
	}
	
}
