/*
 * Base facet carrying just the field name, which date range facets extend.
 */
package com.lornelor.search;

public class FacetField {
	/** 字段名称 */
	public String fieldName;
}
