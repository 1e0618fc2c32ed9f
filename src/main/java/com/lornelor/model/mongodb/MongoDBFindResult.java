/*
 * Wraps a MongoDB find so callers can sort, page, count and walk the results, either as objects
 * fetched through a BaseObjectMgr by id or as bare id values. The constructors apply order and
 * paging to the FindIterable once; later setOrderBy or setPage calls update the fields but do not
 * rebuild m_cursor. Iterators from iterator and getIDIterable read the shared m_docCursor field,
 * so every live iterator advances the same cursor. A second or later call closes that cursor and
 * opens a fresh one from the start. size counts filter matches and caches the total.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindResult;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.Iterator;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBFindResult<DataClass extends BaseObject> implements FindResult<DataClass>, Serializable
{
	private static Logger log = LoggerFactory.getLogger(MongoDBFindResult.class);

	public static final long serialVersionUID = 1L;
	
	
	private BaseObjectMgr<DataClass> m_mgr;
	private MongoCollection<Document> m_collection;
	private Bson m_filter;
	/**
	 * Counts calls to iterator and getIDIterable; any value above zero makes the next call close
	 * the current cursor before reopening it.
	 */
	private int m_iteratorTime;
	/**
	 * Null until the first iteration, and again after close or resetCursor.
	 */
	private MongoCursor<Document> m_docCursor;
	private FindIterable<Document> m_cursor;
	/**
	 * The first constructor always uses _id; the second falls back to _id when given null or a
	 * blank name.
	 */
	private String m_idFieldName;

	protected BasicDBObject m_orderBy;
	protected int m_pageSize = 0, m_pageNum;
	/**
	 * The value -1 means not yet counted; size fills it once and reuses it afterwards.
	 */
	protected long m_total = -1;
	
	public class IdIterable implements Iterable<Object>
	{
		@Override
		public Iterator<Object> iterator()
		{
			return new Iterator<Object>()
			{
				@Override
				public boolean hasNext()
				{
					if (m_docCursor != null)
					{
						return m_docCursor.hasNext();
					}
					else
					{
						return false;
					}
				}

				@Override
				public Object next()
				{
					Document data = m_docCursor.next();
					if (data != null)
					{
						// Returns only the id value, without loading the object through the
						// manager.
						return data.get(m_idFieldName);
					}
					else
					{
						log.error("已经没有数据。");
						return null;
					}
				}

				@Override
				public void remove()
				{
					log.error("方法不支持");
				}
			};
		}
	}

	public MongoDBFindResult(BaseObjectMgr<DataClass> mgr, MongoCollection<Document> collection, Bson filter, FindIterable<Document> cursor,
			String orderBy, boolean isOrderASC, int pageNum, int pageSize)
	{
		m_mgr = mgr;
		m_collection = collection;
		m_filter = filter;
		
		// Order and page must be set first, because setPageAndOrderBy reads m_orderBy, m_pageSize
		// and m_pageNum.
		setOrderBy(orderBy, isOrderASC);
		setPage(pageNum, pageSize);
		
		m_cursor = setPageAndOrderBy(cursor);
		
		m_iteratorTime = 0;
		m_idFieldName = "_id";

		// The count runs only when trace logging is on, and it also fills the m_total cache, so a
		// later size returns this value without another count.
		if (log.isTraceEnabled())
		{
			@SuppressWarnings("unused")
			long count = 0;
			try
			{
				count = size();
				log.trace("{}查询结果：{} 语句：{}", m_collection.getNamespace(), count, m_filter);
			}
			catch(Throwable e)
			{
				log.error("获取记录数异常：{}", e.getMessage());
			}
		}
	}
	
	public MongoDBFindResult(BaseObjectMgr<DataClass> mgr, MongoCollection<Document> collection, Bson filter, FindIterable<Document> cursor,
			String idFieldName, String orderBy, boolean isOrderASC, int pageNum, int pageSize)
	{
		m_mgr = mgr;
		m_collection = collection;
		m_filter = filter;
		
		setOrderBy(orderBy, isOrderASC);
		setPage(pageNum, pageSize);
		
		m_cursor = setPageAndOrderBy(cursor);
		
		m_iteratorTime = 0;
		// Names are trimmed: "  " becomes empty and falls back to _id, while " id " is stored as
		// "id".
		if (idFieldName == null || ((idFieldName = idFieldName.trim()).length() == 0))
		{
			idFieldName = "_id"; 
		}
		m_idFieldName = idFieldName;
	}

	@Override
	protected void finalize()
	{
		close();
	}
	
	protected final FindIterable<Document> setPageAndOrderBy(FindIterable<Document> cursor)
	{
		FindIterable<Document> result;    
		
		if (m_orderBy != null)
		{
			result = cursor.sort(m_orderBy);
		}
		else
		{
			result = cursor;
		}
		
		// Example: page 3 with size 20 skips (3-1)*20 = 40 documents and then limits to 20; page 1
		// skips nothing; a page size of 0 or less applies neither skip nor limit.
		if (m_pageSize > 0)
		{
			if (m_pageNum > 1)
			{
				result = result.skip((m_pageNum - 1) * m_pageSize);
			}
			result = result.limit(m_pageSize);
		}
		return result;
	}	
	
	public void resetCursor()
	{
		if (m_docCursor != null)
		{
			m_docCursor.close();
			m_docCursor = null;
		}
	}
	
	protected final Document nextData()
	{
		return m_docCursor != null ? m_docCursor.next() : null;
	}
	
	@Override
	public void close()
	{
		if (m_docCursor != null)
		{
			m_docCursor.close();
		}
		m_docCursor = null;
	}
	
	@Override
	public Iterable<Object> getIDIterable()
	{
		// A repeat call restarts from the first result by closing the cursor left over from the
		// earlier iteration.
		if (m_iteratorTime > 0)
		{
			resetCursor();
		}
		m_iteratorTime += 1;
		
		if (m_docCursor == null)
		{
			m_docCursor = m_cursor.iterator();
		}
		return new IdIterable();
	}

	public final boolean setOrderBy(String strOrderBy)
	{
		return setOrderBy(strOrderBy, true);
	}
	
	@Override
	public boolean setOrderBy(String orderByName, boolean isSortAsc)
	{
		if (orderByName != null && orderByName.length() != 0)
		{
			BasicDBObject orderBy = MapperUtil.getSort(orderByName, isSortAsc);
			
			// If getSort returns null, the previous order stays in place and false is returned.
			if (orderBy != null)
			{
				m_orderBy = orderBy;
				return true;
			}
			return false;
		}
		else
		{
			m_orderBy = null;
			return true;
		}
	}

	@Override
	public void setPage(int nPageNum, int nPageSize)
	{
		if (nPageSize == 0)
		{
			m_pageSize = 0;
		}
		else
		{
			m_pageSize = nPageSize;
		}
		
		// Page numbers below 1 become 1, so the skip computed later is never negative.
		if (nPageNum > 0)
		{
			m_pageNum = nPageNum;
		}
		else
		{
			m_pageNum = 1;
		}
	}
	
	@Override
	public final long size()
	{
		if (m_collection != null)
		{
			long result;
			// The count uses only the filter, not skip or limit, so it gives the full match count
			// rather than the size of one page.
			if (m_total >= 0)
			{
				result = m_total;
			}
			else
			{
				m_total = m_collection.count(m_filter);
				result = m_total;
			}
			return result;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Iterator<DataClass> iterator()
	{
		if (m_iteratorTime > 0)
		{
			resetCursor();
		}
		m_iteratorTime += 1;
		if (m_docCursor == null)
		{
			try
			{
				// If opening fails, the error is logged and m_docCursor stays null, so the
				// returned iterator reports no elements.
				m_docCursor = m_cursor.iterator();
			}
			catch(Exception e)
			{
				log.error("获取查询结果异常：{} 库：{} 条件：{}", e.getMessage(),
						m_collection != null ? m_collection.getNamespace() : "<无效>",
						m_filter != null ? m_filter.toString() : "<无效>", e);
			}
		}
		return new Iterator<DataClass>()
		{
			@Override
			public boolean hasNext()
			{
				if (m_docCursor != null)
				{
					return m_docCursor.hasNext();
				}
				else
				{
					return false;
				}
			}

			@Override
			public DataClass next()
			{
				Document data = nextData();
				if (data != null)
				{
					// Each document supplies only its id; the object itself comes from the
					// manager's get, one lookup per result.
					return m_mgr.get(data.get(m_idFieldName));
				}
				else
				{
					log.error("已经没有数据。");
					return null;
				}
			}

			@Override
			public void remove()
			{
				log.error("方法不支持");
			}
		};
	}
	
	@Override
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer();
		
		// Calling size here may run a count on the collection if no total is cached yet.
		sbuf.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode()))
			.append(" size=").append(size())
			.append(" pageNum=").append(m_pageNum)
			.append(" pageSize=").append(m_pageSize)
			.append(" orderBy=").append(m_orderBy);
		return sbuf.toString();
	}
}
