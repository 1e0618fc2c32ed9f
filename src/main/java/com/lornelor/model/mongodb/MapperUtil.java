/*
 * Static helpers that build MongoDB query documents. One builds an ID-match condition that accepts
 * a UUID in either its binary or its string form, and one parses a sort string into a sort
 * document.
 */
package com.lornelor.model.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.UUID;

public class MapperUtil
{
	public static final BasicDBObject fillIDCondition(BasicDBObject query, String fieldName, Object id)
	{
		if (id != null)
		{
			UUID uuidVal = null;
			String strVal = null;
			// A String that does not parse as a UUID keeps uuidVal null and is matched below as a
			// plain value.
			if (id instanceof String)
			{
				try
				{
					uuidVal = UUID.fromString((String) id);
					strVal = (String) id;
				}
				catch (Exception e)
				{
				}
			}
			else if (id instanceof UUID)
			{
				uuidVal = (UUID) id;
				strVal = uuidVal.toString();
			}

			// UUID形式的ID同时按UUID和字符串两种形式匹配
			if (uuidVal != null)
			{
				// Putting $or replaces any $or condition that is already on the query.
				query.put("$or", new DBObject[] { new BasicDBObject(fieldName, uuidVal), new BasicDBObject(fieldName, strVal) });
			}
			else
			{
				query.put(fieldName, id);
			}
		}
		else
		{
			// A null id matches only documents in which the field is absent.
			query.put(fieldName, new BasicDBObject("$exists", false));
		}
		return query;
	}

	public static final BasicDBObject getSort(String orderBy)
	{
		return getSort(orderBy, true);
	}

	public static BasicDBObject getSort(String orderBy, final boolean isSortAsc)
	{
		BasicDBObject sort = new BasicDBObject();
		// Braces and quotes are stripped, so "{name:1, age:-1}" becomes name:1 and age:-1. A value
		// that is not an integer throws NumberFormatException.
		orderBy = orderBy.replaceAll("[{}'']", "");
		String[] orderBys = orderBy.split(",");
		for (int n = 0; n < orderBys.length; n++)
		{
			String strData = orderBys[n];
			String[] arrayKeyVal = strData.split(":");
			if (arrayKeyVal.length >= 2)
			{
				String strKey = arrayKeyVal[0].trim();
				String strVal = arrayKeyVal[1].trim();
				sort.put(strKey, Integer.valueOf(strVal));
			}
			else
			{
				// An entry without a colon is used untrimmed as the key, with direction 1 for
				// ascending or -1 for descending.
				sort.put(strData, new Integer(isSortAsc ? 1 : -1));
			}
		}
		return sort;
	}
}
