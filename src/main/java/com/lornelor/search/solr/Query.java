/*
 * Adapts the generic search Query to Solr. It picks and caches a SolrJ client per URL and gathers
 * field, sort, highlight, facet and filter settings in one SolrQuery. It also turns Criterion
 * lists or FindProperty chains into Solr query syntax. The FindProperty overload builds a Criteria
 * and passes it to the Criteria overload, which serializes it with criteria2String and maps the
 * response the same way as the raw-string overload. Settings persist in solrQuery across calls, so
 * builder methods must run before query, and they apply to every later query on the same instance.
 */
package com.lornelor.search.solr;

import com.lornelor.model.FindProperty;
import com.lornelor.search.Criteria;
import com.lornelor.search.Criterion;
import com.lornelor.search.DateCriterion;
import com.lornelor.search.FieldValue;
import com.lornelor.search.NumberCriterion;
import com.lornelor.search.QueryResult;
import com.lornelor.search.ResultDocument;
import com.lornelor.search.SearchException;
import com.lornelor.search.TextCriterion;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.RangeFacet;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Query extends com.lornelor.search.Query {
	private static Logger log = LoggerFactory.getLogger(Query.class);
	/**
	 * Shared by all instances and keyed by the exact URL string, so each distinct URL gets one
	 * client for the process. setUrl guards it by synchronizing on the map itself.
	 */
	private static Map<String, SolrClient> solrServers = new HashMap<>();
	private SolrClient solrServer = null;
	/**
	 * Accumulates every setting from the builder methods. Each query call overwrites only the
	 * query text, rows and start, leaving fields, sorts, highlights, facets and filter queries in
	 * place.
	 */
	private SolrQuery solrQuery = new SolrQuery();

	public Query(String url) {
		setUrl(url);
	}

	/**
	 * 设置查询服务器地址
	 * 
	 * @param solrUrl
	 */
	@Override
	public void setUrl(String solrUrl) {
		// A null or empty URL is a configuration error and is rejected before the shared cache is
		// touched.
		if (solrUrl == null || solrUrl.length() == 0)
			throw new SearchException("solr查询地址为空", SearchException.ErrorCode.ERR_CONFIG);

		synchronized (solrServers) {
			solrServer = solrServers.get(solrUrl);
			if (solrServer == null) {
				log.debug("连接：{}", solrUrl);
				if (solrUrl.indexOf("://") > 0) {
					// 单实体
					solrServer = new HttpSolrClient(solrUrl);
				} else {
					// Splits at the last slash: zk1:2181,zk2:2181/solr/coll gives the cloud
					// address zk1:2181,zk2:2181/solr and the default collection coll. With no
					// slash, or a slash only at position zero, the whole string is kept as the
					// address and no default collection is set.
					int index = solrUrl.lastIndexOf('/');
					if (index > 0) {
						// 集群模式，带集合名
						CloudSolrClient client =new CloudSolrClient(solrUrl.substring(0, index));
						client.setDefaultCollection(solrUrl.substring(index+1));
						solrServer =client;
					} else {
						// 集群模式
						solrServer = new CloudSolrClient(solrUrl);
					}
				}

				// The client is cached inside the synchronized block, so concurrent callers with
				// the same URL reuse one client instead of each building their own.
				solrServers.put(solrUrl, solrServer);
			}
		}
	}

	/**
	 * 添加打印字段，只适用于打印结果
	 * 
	 * @param field
	 *            字段名
	 */
	public void addPrintField(String field) {
		solrQuery.addField(field);
	}

	/**
	 * 设置打印字段为全部打印
	 */
	public void setPrintAllFields() {
		// Replaces any earlier field list with the wildcard, undoing previous addPrintField calls.
		solrQuery.setFields(new String[]{"*"});
	}

	/**
	 * 设置打印字段
	 *
	 * @param fields
	 */
	public void setPrintFields(String... fields) {
		solrQuery.setFields(fields);
	}

	/**
	 * 添加排序字段
	 * 
	 * @param field
	 *            字段名
	 * @param asc
	 *            是否升序
	 */
	public void addSortField(String field, boolean asc) {
		// Appends to the sort list, so call order gives sort priority. setSortField replaces the
		// whole list instead.
		solrQuery.addSort(asc ? SolrQuery.SortClause.asc(field) : SolrQuery.SortClause.desc(field));
	}

	/**
	 * 设置排序字段(会清空前面设置的)
	 * 
	 * @param field
	 *            字段名
	 * @param asc
	 *            是否升序
	 */
	@Override
	public void setSortField(String field, boolean asc) {
		solrQuery.setSort(asc ? SolrQuery.SortClause.asc(field) : SolrQuery.SortClause.desc(field));
	}

	/**
	 * 添加高亮字段
	 * 
	 * @param field
	 *            字段名
	 */
	public void addHighlightField(String field) {
		solrQuery.addHighlightField(field);
	}

	/**
	 * 添加高亮字段
	 * 
	 * @param fields
	 *            字段名列表
	 */
	public void addHighlightFields(String... fields) {
		for (int i = 0; i < fields.length; i++) {
			solrQuery.addHighlightField(fields[i]);
		}
	}

	/**
	 * 设置高亮前置文本
	 * 
	 * @param pre
	 *            匹配文本前
	 */
	public void setHighlightSimplePre(String pre) {
		solrQuery.setHighlightSimplePre(pre);
	}

	/**
	 * 设置高亮后置文本
	 * 
	 * @param post
	 *            匹配文本后
	 */
	public void setHighlightSimplePost(String post) {
		solrQuery.setHighlightSimplePost(post);
		// Also resets snippets to 10, so a custom setHighlightSnippets value only takes effect if
		// it is set after this call.
		solrQuery.setHighlightSnippets(10);
	}

	/**
	 * 设置高亮文本片段长度
	 * 
	 * @param size
	 *            片段长度
	 */
	public void setHighlightFragSize(int size) {
		solrQuery.setHighlightFragsize(size);
	}

	/**
	 * 设置匹配输出项
	 * 
	 * @param num
	 *            输出匹配项数
	 */
	public void setHighlightSnippets(int num) {
		solrQuery.setHighlightSnippets(num);
	}

	/**
	 * 添加要分组的字段
	 * 
	 * @param fields
	 *            字段名列表
	 */
	public void addFacetFields(String... fields) {
		solrQuery.addFacetField(fields);
	}

	/**
	 * 添加要分组的日期段字段
	 * 
	 * @param field
	 *            要分组的字段
	 * @param bDate
	 *            起始日期
	 * @param eDate
	 *            结束日期
	 * @param gap
	 *            间隔
	 */
	public void addDateRangeFacet(String field, Date bDate, Date eDate, String gap) {
		solrQuery.addDateRangeFacet(field, bDate, eDate, gap);
	}

	/**
	 * 标识是否做数据范围分组
	 * 
	 * @param on
	 *            是否打开
	 */
	public void switchFacet(boolean on) {
		solrQuery.setFacet(on);
		// Defaults are applied only when enabling: zero-count buckets are kept, buckets are
		// ordered by count, and a bucket for documents missing the field is included. Turning
		// facets off leaves these settings on solrQuery.
		if (on) {
			solrQuery.setFacetMinCount(0);
			solrQuery.setFacetSort("count");
			solrQuery.setFacetMissing(true);
		}
	}

	/**
	 * 添加过滤条件
	 *
	 * @param filters
	 *            过滤条件
	 */
	public void addFilterQuery(Criterion... filters) {
		// Each criterion is serialized on its own and added as a separate filter query. Solr
		// intersects filter queries, so the result narrows with each one.
		for (Criterion c : filters) {
			solrQuery.addFilterQuery(criterion2String(c));
		}
	}

	/**
	 * 添加过滤条件
	 *
	 * @param filter
	 *            过滤条件
	 */
	public void addFilterQuery(Criterion filter) {
		solrQuery.addFilterQuery(criterion2String(filter));
	}

	public static String translateDate(Date date) {
		return FieldValue.translateDate(date);
	}

	/**
	 * criterion转字符串
	 * 
	 * @param criterion
	 *            查询
	 * @return 字符串
	 */
	public static String criterion2String(Criterion criterion) {
		StringBuilder solrExp = new StringBuilder();

		// Maps one criterion to a Solr fragment. Operators and parentheses yield fixed tokens,
		// padded with spaces where needed, which criteria2String concatenates with the surrounding
		// conditions.
		switch (criterion.type) {
		case TEXT:
			TextCriterion tc = (TextCriterion) criterion;
			// A text criterion with a null or empty column or condition yields an empty string,
			// which contributes nothing when concatenated.
			if (tc.getColumn() != null && tc.getCondition() != null && tc.getColumn().length() > 0
					&& tc.getCondition().length() > 0)
				solrExp.append(tc.getColumn()).append(":").append(tc.getCondition());
			break;
		case DATE:
			DateCriterion dc = (DateCriterion) criterion;
			// A single date renders as column:"<formatted date>". For a range, the inclusive flags
			// choose [ or { on the left and ] or } on the right, and a null bound becomes *.
			if (!dc.isRange())
				solrExp.append(dc.getColumn()).append(":\"").append(translateDate(dc.getBegin())).append('\"');
			else
				solrExp.append(dc.getColumn()).append(":").append(dc.isLeftEquals() ? '[' : '{')
						.append(dc.getBegin() == null ? "*" : translateDate(dc.getBegin())).append(" TO ")
						.append(dc.getEnd() == null ? "*" : translateDate(dc.getEnd())).append(dc.isRightEquals() ? ']' : '}');
			break;
		case NUMBER:
			NumberCriterion nc = (NumberCriterion) criterion;
			// Same shape as dates but using min and max. For example, column price with min 10,
			// max null, left inclusive and right exclusive gives price:[10 TO *}.
			if (!nc.isRange())
				solrExp.append(nc.getColumn()).append(":\"").append(nc.getMin()).append('\"');
			else
				solrExp.append(nc.getColumn()).append(":").append(nc.isLeftEquals() ? '[' : '{')
						.append(nc.getMin() == null ? "*" : nc.getMin()).append(" TO ")
						.append(nc.getMax() == null ? "*" : nc.getMax()).append(nc.isRightEquals() ? ']' : '}');
			break;
		case AND:
			solrExp.append(" AND ");
			break;
		case OR:
			solrExp.append(" OR ");
			break;
		case NOT:
			solrExp.append(" NOT ");
			break;
		case LEFT_PARENTHESE:
			solrExp.append("(");
			break;
		case RIGHT_PARENTHESE:
			solrExp.append(")");
			break;
		}

		return solrExp.toString();
	}

	/**
	 * 将检索条件序列化为字符串
	 * 
	 * @param criteria
	 *            检索条件
	 * @return 一条solr格式的查询语句
	 */
	public static String criteria2String(Criteria criteria) {
		StringBuilder solrExp = new StringBuilder();

		for (Criterion criterion : criteria.getExpression()) {
			solrExp.append(criterion2String(criterion));
		}

		// No criteria, or only criteria that serialize to nothing, fall back to the match-all
		// query.
		if (solrExp.length() == 0)
			return "*:*";

		return solrExp.toString();
	}

	/**
	 * 检索
	 * 
	 * @param criteria
	 *            检索的条件
	 * @param size
	 *            一页显示几条数据
	 * @param start
	 *            分页起始
	 * @return 满足所有条件的文档列表
	 */
	@Override
	public QueryResult query(Criteria criteria, int size, int start) throws SearchException {
		QueryResult result = new QueryResult();

		try {
			String queryString = criteria2String(criteria);
			if (log.isTraceEnabled())
				log.trace("Solr查询：{}", queryString);
			// Query text, rows and start overwrite the previous call's values on the shared
			// solrQuery, while all other settings carry over.
			solrQuery.setQuery(queryString);
			solrQuery.setRows(size);
			solrQuery.setStart(start);

			QueryResponse response = solrServer.query(solrQuery);
			// A null response returns an empty result with no total or documents.
			if (response == null)
				return result;

			SolrDocumentList docList = response.getResults();
			if (docList != null) {
				result.setTotal(docList.getNumFound());
				result.setStart(docList.getStart());

				// Each document is added to the result first, then every returned field is copied
				// into it under the same name.
				for (SolrDocument doc : docList) {
					ResultDocument resultDoc = new ResultDocument();
					result.addDocument(resultDoc);
					Iterator<Map.Entry<String, Object>> allFields = doc.iterator();
					while (allFields.hasNext()) {
						Map.Entry<String, Object> entry = allFields.next();
						resultDoc.addField(entry.getKey(), entry.getValue());
					}
				}
			}

			// Field, date and range facets are each flattened into name, bucket and count entries
			// on the result. A null list for any of these kinds is skipped.
			List<FacetField> lfacets = response.getFacetFields();
			if (lfacets != null) {
				for (FacetField ff : lfacets) {
					for (FacetField.Count ffc : ff.getValues()) {
						result.addFieldFacetValue(ff.getName(), ffc.getName(), ffc.getCount());
					}
				}
			}

			lfacets = response.getFacetDates();
			if (lfacets != null) {
				for (FacetField ff : lfacets) {
					for (FacetField.Count ffc : ff.getValues()) {
						result.addDateFacetValue(ff.getName(), ffc.getName(), ffc.getCount());
					}
				}
			}

			List<RangeFacet> lranges = response.getFacetRanges();
			if (lranges != null) {
				for (RangeFacet<?, ?> rf : lranges) {
					for (Object o : rf.getCounts()) {
						RangeFacet.Count rfc = (RangeFacet.Count) o;
						result.addRangeFacetValue(rf.getName(), rfc.getValue(), rfc.getCount());
					}
				}
			}

			// The highlighting map is passed through as returned: keyed by document id, then by
			// field, with snippet lists as values.
			result.setHighlights(response.getHighlighting());
		} catch (SolrServerException e) {
			// Every exception, including runtime ones, is logged and rewrapped as SearchException,
			// so callers see a single failure type.
			log.error("Solr异常：", e.getMessage(), e);
			throw new SearchException(e);
		} catch (Exception e) {
			log.error("Solr通信错误：", e.getMessage(), e);
			throw new SearchException(e);
		}

		return result;
	}

	/**
	 * 检索
	 * 
	 * @param findProperty
	 *            检索条件
	 * @param size
	 *            一页显示几条数据
	 * @param start
	 *            分页起始
	 * @return 满足所有条件的文档列表
	 * @throws SearchException
	 * 			    检索异常
	 */
	@Override
	public QueryResult query(FindProperty findProperty, int size, int start) throws SearchException {
		// Walks the FindProperty chain in order, turning each node into a condition, an operator
		// or a parenthesis on a Criteria, then delegates to the Criteria overload. last holds the
		// previous node and count the number of nodes handled; both are used to decide when a
		// connector is needed.
		Criteria criteria = new Criteria();

		FindProperty last = null;
		int count = 0;
		for (FindProperty property : findProperty) {
			if (property.getCompareType() == FindProperty.CompareType.COMPARE_BLOCK_START) {
				// Scans up to count nodes from the head and stops at the first node that is not a
				// block start. So i<count means a node other than a group opener has already been
				// processed.
				FindProperty p = findProperty;
				int i = 0;
				for (; i < count; i++) {
					if (p.getCompareType() != FindProperty.CompareType.COMPARE_BLOCK_START)
						break;
					p = p.getNext();
				}
				// A connector is added before this group only when such a node precedes it and the
				// previous node did not open a group. The lookahead skips nested block starts and
				// takes OR or AND from the first other node, so the group's connector comes from
				// its first inner entry.
				if (i < count && last.getCompareType() != FindProperty.CompareType.COMPARE_BLOCK_START) {
					p = property;
					do {
						if ((p = p.getNext()) == null)
							break;

						switch (p.getCompareType()) {
						case COMPARE_BLOCK_START:
							break;
						default:
							if (p.getFindType() == FindProperty.FindType.FIND_TYPE_OR)
								criteria.addOr();
							else
								criteria.addAnd();
							p = null;
						}
					} while (p != null);
				}

				criteria.addLeftParenthese();
				last = property;
				count++;
				continue;
			} else if (property.getCompareType() == FindProperty.CompareType.COMPARE_BLOCK_END) {
				// A block end only closes the parenthesis. Because last then stops being a block
				// start, the next condition adds its own connector.
				criteria.addRightParenthese();
				last = property;
				count++;
				continue;
			}

			// leftVal and rightVal start as value and maxValue. The compare type then decides
			// which bounds are kept and whether each bound is inclusive.
			Object leftVal = property.getValue();
			Object rightVal = property.getMaxValue();
			boolean compareRight = true;
			boolean leftEquals = true, rightEquals = true;

			switch (property.getCompareType()) {
			case COMPARE_IN:
			case COMPARE_MID_EQU:
				break;
			case COMPARE_MID:
				leftEquals = false;
				rightEquals = false;
				break;
			case COMPARE_LEFT_EQU:
				rightEquals = false;
				break;
			case COMPARE_RIGHT_EQU:
				leftEquals = false;
				break;
			case COMPARE_MIDDLE_EQU:
				leftEquals = false;
				rightEquals = false;
				break;
			// Upper bound only. For example, COMPARE_LES with value 5 moves 5 to rightVal and
			// leaves leftVal null, so a range criterion renders as column:{* TO 5}.
			case COMPARE_LES:
				leftVal = null;
				rightVal = property.getValue();
				leftEquals = false;
				rightEquals = false;
				break;
			case COMPARE_LES_EQU:
				leftVal = null;
				rightVal = property.getValue();
				leftEquals = false;
				break;
			case COMPARE_GRT:
				rightVal = null;
				leftEquals = false;
				rightEquals = false;
				break;
			// Lower bound only, inclusive on the left. Value 5 would render as column:[5 TO *} for
			// a range criterion.
			case COMPARE_GRT_EQU:
				rightVal = null;
				leftEquals = true;
				rightEquals = false;
				break;
			case COMPARE_NOT_EQU:
				compareRight = false;
				leftEquals = false;
				rightEquals = false;
				break;
			default:
				compareRight = false;
				break;
			}

			// Adds OR or AND, taken from this node's find type, before every condition except the
			// first and one directly after an opening parenthesis.
			if (last != null && last.getCompareType() != FindProperty.CompareType.COMPARE_BLOCK_START) {
				if (property.getFindType() == FindProperty.FindType.FIND_TYPE_OR)
					criteria.addOr();
				else
					criteria.addAnd();
			}

			Criterion c;
			// The criterion type follows the runtime type of either bound, checked as Date, then
			// Number, then String. Numbers are passed on as strings, and other objects fall back
			// to the toString text of the left value only.
			if (leftVal instanceof Date || rightVal instanceof Date) {
				c = new DateCriterion(property.getPropertyName(), (Date) leftVal, (Date) rightVal, compareRight);
				c.setLeftEquals(leftEquals);
				c.setRightEquals(rightEquals);
			} else if (leftVal instanceof java.lang.Number || rightVal instanceof java.lang.Number) {
				c = new NumberCriterion(property.getPropertyName(),
					leftVal != null ? leftVal.toString() : null, true,
					rightVal != null ? rightVal.toString() : null, true, compareRight);
				c.setLeftEquals(leftEquals);
				c.setRightEquals(rightEquals);
			} else if (leftVal instanceof String || rightVal instanceof String) {
				c = new TextCriterion(property.getPropertyName(), (String) leftVal);
			} else
				c = new TextCriterion(property.getPropertyName(), leftVal!=null?leftVal.toString():null);

			criteria.addCriterion(c);
			last = property;
			count++;
		}

		return query(criteria, size, start);
	}

	/**
	 * solr检索
	 * 
	 * @param queryString
	 *            Solr形式的查询字符串
	 * @param size
	 *            一页显示几条数据
	 * @param start
	 *            分页起始
	 * @return 满足所有条件的文档列表
	 */
	@Override
	public QueryResult query(String queryString, int size, int start) throws SearchException {
		// Sends a ready-made Solr query string without translating criteria. An empty string is
		// sent unchanged rather than being replaced by *:*.
		QueryResult result = new QueryResult();

		try {
			log.debug("Solr查询：{}", queryString);
			solrQuery.setQuery(queryString);
			solrQuery.setRows(size);
			solrQuery.setStart(start);

			QueryResponse response = solrServer.query(solrQuery);
			if (response == null)
				return result;

			SolrDocumentList docList = response.getResults();
			if (docList != null) {
				result.setTotal(docList.getNumFound());
				result.setStart(docList.getStart());

				for (SolrDocument doc : docList) {
					ResultDocument resultDoc = new ResultDocument();
					Iterator<Map.Entry<String, Object>> allFields = doc.iterator();

					result.addDocument(resultDoc);

					while (allFields.hasNext()) {
						Map.Entry<String, Object> entry = allFields.next();
						resultDoc.addField(entry.getKey(), entry.getValue());
					}
				}
			}

			List<FacetField> lfacets = response.getFacetFields();
			if (lfacets != null) {
				for (FacetField ff : lfacets) {
					for (FacetField.Count ffc : ff.getValues()) {
						result.addFieldFacetValue(ff.getName(), ffc.getName(), ffc.getCount());
					}
				}
			}

			lfacets = response.getFacetDates();
			if (lfacets != null) {
				for (FacetField ff : lfacets) {
					for (FacetField.Count ffc : ff.getValues()) {
						result.addDateFacetValue(ff.getName(), ffc.getName(), ffc.getCount());
					}
				}
			}

			List<RangeFacet> lranges = response.getFacetRanges();
			if (lranges != null) {
				for (RangeFacet rf : lranges) {
					for (Object obj : rf.getCounts()) {
						RangeFacet.Count rfc = (RangeFacet.Count) obj;
						result.addRangeFacetValue(rf.getName(), rfc.getValue(), rfc.getCount());
					}
				}
			}

			result.setHighlights(response.getHighlighting());
		} catch (SolrServerException e) {
			log.error("Solr异常：", e.getMessage(), e);
			throw new SearchException(e);
		} catch (Exception e) {
			log.error("Solr通信错误：", e.getMessage(), e);
			throw new SearchException(e);
		}

		return result;
	}
}
