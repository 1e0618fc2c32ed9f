/*
 * Wraps an aggregation result so each output document comes back as a new map of the same class as
 * the prototype given to the constructor. Each iterator call opens a fresh cursor from the stored
 * AggregateIterable and closes the previous one from the second call on, so the results can be
 * walked repeatedly. close and finalize release the current cursor, and size always throws.
 */
package com.lornelor.model.mongodb;

import com.lornelor.model.ModelException;
import com.lornelor.model.StatResult;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBStatResult<T extends Map> implements StatResult<T> , Serializable {
	private static Logger log = LoggerFactory.getLogger(MongoDBStatResult.class);
	public static final long serialVersionUID = 1;

	/**
	 * Counts iterator calls, so the first call skips the cursor reset.
	 */
	private int m_nIteratorTime;
	private AggregateIterable<Document> m_out;
	/**
	 * Shared with every iterator returned, so a later iterator call switches earlier iterators
	 * over to the new cursor.
	 */
	private MongoCursor<Document> m_iter;
	private T m_result;

	protected int m_nPageSize = 0;

	public MongoDBStatResult(AggregateIterable<Document> out, int pageSize, T res) {
		m_out = out;
		m_nIteratorTime = 0;
		m_nPageSize = pageSize;
		m_result = res;
	}

	@Override
	protected void finalize() {
		close();
	}

	// 重置游标，用于重新遍历数据集合
	public void resetCursor() {
		if (m_iter != null) {
			m_iter.close();
			m_iter = null;
		}
	}

	// 关闭游标
	@Override
	public void close() {
		if (m_iter != null) {
			m_iter.close();
			m_iter = null;
		}
	}

	// 结果集合数量
	@Override
	public final int size() {
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_SUPPORT);
	}

	// 获取结果集合迭代对象
	@Override
	public Iterator<T> iterator() {
		if (m_nIteratorTime > 0) {
			// 重置游标
			resetCursor();
		}

		m_nIteratorTime ++;
		m_iter = m_out.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				if (m_iter != null) {
					return m_iter.hasNext();
				} else {
					return false;
				}
			}

			@Override
			public T next() {
				Document data = m_iter.next();
				if (data != null) {
					try {
						// Needs a public no-argument constructor; a reflection failure is logged
						// and next returns null.
						T item = (T) m_result.getClass().newInstance();
						for(String key : data.keySet()) {
							// Copies each top-level key of the document into the new map.
							item.put(key, data.get(key));
						}
						return item;
					} catch (InstantiationException e) {
						log.error("克隆对象异常");
					} catch (IllegalAccessException e) {
						log.error("克隆对象异常");
					}
				} else {
					log.error("已经没有数据。");
				}

				return null;
			}

			@Override
			public void remove() {
				log.error("方法不支持");
			}

		};
	}

	// 获取字符串形式描述对象
	@Override
    public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode())).append(" pageSize=").append(m_nPageSize).append(" data=").append(m_out);

		return sbuf.toString();
	}
}
