/*
 * Translates query chains and pipeline-stage descriptions into the BasicDBObject shapes the
 * MongoDB driver expects. toQueryObject walks a FindProperty chain through one shared iterator,
 * recursing when a block opens and returning when it closes. It folds each node into the running
 * query with $or, with $and, or with a plain merge, while toNodeObject maps a single compare type
 * to a field condition. toDBObject turns one StageOperator into one or two pipeline stages, using
 * the query builder for $match and toGroupObject for $group.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.FindProperty;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatGroup;
import com.mongodb.BasicDBObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 把查询条件(FindProperty)和统计阶段(StageOperator)转换成MongoDB的查询对象和聚合管道。
 * Property names are used as given.
 */
public class Operator
{
	private static Logger log = LoggerFactory.getLogger(Operator.class);

	/**
	 * 查询条件转换为MongoDB查询对象。
	 * The chain is read from this node to its end, left to right: each node's find type joins it
	 * to everything before it, so a, b(OR), c(AND) gives (a or b) and c. A '(' ... ')' block is one
	 * operand, joined by the find type of its '(' node. Nodes without a property name and empty
	 * blocks add nothing, so an empty chain gives {} (all documents).
	 */
	public static BasicDBObject toQueryObject(FindProperty cond) {
		return toQueryObject(cond.iterator());
	}

	// 读到条件块结束或链表结束
	private static BasicDBObject toQueryObject(Iterator<FindProperty> iter) {
		BasicDBObject query = new BasicDBObject();
		while (iter.hasNext()) {
			FindProperty prop = iter.next();
			BasicDBObject node;
			if (prop.getCompareType() == FindProperty.CompareType.COMPARE_BLOCK_END) {
				break;
			} else if (prop.getCompareType() == FindProperty.CompareType.COMPARE_BLOCK_START) {
				// The nested call consumes the same iterator up to and including the matching ')',
				// so the outer loop resumes right after the block. Here prop is the '(' node.
				node = toQueryObject(iter);
			} else {
				node = toNodeObject(prop);
			}

			// Example with a, b(OR), c(AND) on different fields: a gives {a:1}, b gives
			// {$or:[{a:1},{b:2}]}, and c shares no key, so it is merged in as {$or:[...], c:3}.
			if (node.isEmpty()) {
				continue;
			} else if (query.isEmpty()) {
				query = node;
			} else if (prop.getFindType() == FindProperty.FindType.FIND_TYPE_OR) {
				query = join("$or", query, node);
			} else if (hasSameKey(query, node)) {
				query = join("$and", query, node);
			} else {
				query.putAll(node.toMap());
			}
		}
		return query;
	}

	private static boolean hasSameKey(BasicDBObject query, BasicDBObject node) {
		for (String key : node.keySet()) {
			if (query.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	// {op:[query, node]}，query已经是同一操作时直接追加
	@SuppressWarnings("unchecked")
	private static BasicDBObject join(String op, BasicDBObject query, BasicDBObject node) {
		// Only a one-key object that already holds a list under op is extended, so a, b(OR), c(OR)
		// gives one flat $or of three. An $or that sits next to other keys gets wrapped again.
		if (query.size() == 1 && query.get(op) instanceof List) {
			((List<Object>) query.get(op)).add(node);
			return query;
		}
		List<Object> lst = new ArrayList<Object>();
		lst.add(query);
		lst.add(node);
		return new BasicDBObject(op, lst);
	}

	// 单个条件节点
	private static BasicDBObject toNodeObject(FindProperty prop) {
		String name = prop.getPropertyName();
		if (name.length() == 0) {
			return new BasicDBObject();
		}
		Object val = prop.getValue();
		switch (prop.getCompareType()) {
		case COMPARE_EQU:
			return new BasicDBObject(name, val);
		case COMPARE_NOT_EQU:
			return new BasicDBObject(name, new BasicDBObject("$ne", val));
		case COMPARE_LEFT_EQU: // Like 'xxx%'
			return like(name, val, "^", "");
		case COMPARE_RIGHT_EQU: // Like '%xxx'
			return like(name, val, "", "$");
		case COMPARE_MIDDLE_EQU: // Like '%xx%'
			return like(name, val, "", "");
		case COMPARE_GRT:
			return new BasicDBObject(name, new BasicDBObject("$gt", val));
		case COMPARE_GRT_EQU:
			return new BasicDBObject(name, new BasicDBObject("$gte", val));
		case COMPARE_LES: // 没有小值时用大值
			return new BasicDBObject(name, new BasicDBObject("$lt", prop.hasMinValue() ? val : prop.getMaxValue()));
		case COMPARE_LES_EQU:
			return new BasicDBObject(name, new BasicDBObject("$lte", prop.hasMinValue() ? val : prop.getMaxValue()));
		case COMPARE_MID:
			return range(prop, "$gt", "$lt");
		case COMPARE_MID_EQU:
			return range(prop, "$gte", "$lte");
		case COMPARE_IN: {
			// 值为集合、数组或 "1,2,3" 格式的字符串
			List<Object> lst = new ArrayList<Object>();
			// The string items stay strings after trimming, so "1, 2,3" gives "1", "2" and "3",
			// not numbers.
			if (val instanceof String) {
				for (String item : ((String) val).split(",")) {
					lst.add(item.trim());
				}
			} else {
				addValues(lst, val);
			}
			return new BasicDBObject(name, new BasicDBObject("$in", lst));
		}
		default:
			log.error("属性比较类型不支持：{}，按等于处理", prop.getCompareTypeStr());
			return new BasicDBObject(name, val);
		}
	}

	// 文字用正则匹配，其他类型的值（含null）按等于处理
	private static BasicDBObject like(String name, Object val, String pre, String post) {
		if (val instanceof String) {
			// Pattern.quote makes the value match literally, so '.' or '*' in it are not regex
			// operators, while pre and post add the anchors. With LEFT_EQU, "ab" matches only
			// values that start with ab.
			return new BasicDBObject(name, Pattern.compile(pre + Pattern.quote((String) val) + post));
		}
		return new BasicDBObject(name, val);
	}

	// 区间，只使用有值的边界；两边都没有值时没有条件
	private static BasicDBObject range(FindProperty prop, String minOp, String maxOp) {
		BasicDBObject cmp = new BasicDBObject();
		if (prop.hasMinValue()) {
			cmp.put(minOp, prop.getValue());
		}
		if (prop.hasMaxValue()) {
			cmp.put(maxOp, prop.getMaxValue());
		}
		return cmp.isEmpty() ? cmp : new BasicDBObject(prop.getPropertyName(), cmp);
	}

	// 展开集合和数组，枚举转为代码
	private static void addValues(List<Object> lst, Object val) {
		if (val instanceof Collection) {
			for (Object item : (Collection<?>) val) {
				addValues(lst, item);
			}
		} else if (val != null && val.getClass().isArray()) {
			for (int n = 0, len = Array.getLength(val); n < len; n++) {
				addValues(lst, Array.get(val, n));
			}
		} else {
			lst.add(FindProperty.getValue(val));
		}
	}

	/**
	 * 统计阶段转换为聚合管道的阶段，UNKNOWN 返回 null。
	 * PAGE gives $limit then $skip, because its limit is the end position (page 3 of 10: limit
	 * 30, skip 20). A GROUP result document has the group key in _id and one field per item name.
	 */
	public static BasicDBObject[] toDBObject(StageOperator oper) {
		switch (oper.getType()) {
		case MATCH:
			return new BasicDBObject[] {new BasicDBObject("$match", toQueryObject(oper.getMatch()))};
		case GROUP:
			return new BasicDBObject[] {new BasicDBObject("$group", toGroupObject(oper.getGroup()))};
		case FIELDS:
			return new BasicDBObject[] {new BasicDBObject("$project", new BasicDBObject(oper.getIncludeFields()))};
		case PAGE:
			// When skip is 0 the $skip stage is left out, and the single $limit stage gives the
			// first page.
			if (oper.getSkip() > 0) {
				return new BasicDBObject[] {new BasicDBObject("$limit", oper.getLimit()), new BasicDBObject("$skip", oper.getSkip())};
			}
			return new BasicDBObject[] {new BasicDBObject("$limit", oper.getLimit())};
		case SORT: {
			BasicDBObject sort = new BasicDBObject();
			// BasicDBObject keeps insertion order, and that order sets the sort priority.
			// TEXT_SCORE sorts by the relevance score the server computes for a text search.
			for (StageOperator.Sort item : oper.getSorts()) {
				switch (item.getType()) {
				case DESC:
					sort.put(item.getKey(), -1);
					break;
				case TEXT_SCORE:
					sort.put(item.getKey(), new BasicDBObject("$meta", "textScore"));
					break;
				default:
					sort.put(item.getKey(), 1);
					break;
				}
			}
			return new BasicDBObject[] {new BasicDBObject("$sort", sort)};
		}
		default:
			return null;
		}
	}

	// {_id: 分组字段, 名称: {$sum: 值}, ...}
	private static BasicDBObject toGroupObject(StatGroup group) {
		Map<String, Object> id = group.getId();
		// A null _id puts all input documents into one group.
		BasicDBObject result = new BasicDBObject("_id", id == null || id.isEmpty() ? null : new BasicDBObject(id));
		if (group.getItems() != null) {
			for (StatGroup.StatGroupItem item : group.getItems()) {
				if (item.getType() == StatGroup.StatGroupType.UNKNOWN) {
					log.error("未知的统计类型：{}", item.getName());
					continue;
				}
				// ADD_TO_SET -> $addToSet, STD_DEV_POP -> $stdDevPop ...
				StringBuilder op = new StringBuilder("$");
				for (String part : item.getType().name().toLowerCase().split("_")) {
					// op holds only "$" while the first part is added, so that part stays lower
					// case and each later part gets a capital first letter.
					op.append(op.length() == 1 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
				}
				// A single-value item passes its value as the operator's argument; otherwise its
				// values map becomes a sub-document.
				result.put(item.getName(), new BasicDBObject(op.toString(),
						item.isSingleValue() ? item.getValue() : new BasicDBObject(item.getValues())));
			}
		}
		return result;
	}
}
