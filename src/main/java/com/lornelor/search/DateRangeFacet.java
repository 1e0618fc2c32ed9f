package com.lornelor.search;

import java.util.Date;

/**
 * 日期范围区域
 */
public class DateRangeFacet extends FacetField {
	/** 开始日期 */
	public Date		startDate;
	/** 结束日期 */
	public Date		endDate;
	/** 区域单位 */
	public String	gap;
}
