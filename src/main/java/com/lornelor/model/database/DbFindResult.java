/*
 * Pages over a JDBC result set of IDs and turns them into managed objects on demand. The
 * constructor takes over the connection, statement and result set, counts the rows by jumping to
 * the last one, and then places the cursor just before the first row of the requested page. Both
 * iterator() and getIDIterable() read the same cursor, so only one traversal can be active at a
 * time, and each later call rewinds to the page start. close() releases all three resources, after
 * which size() is 0 and iteration stops.
 */
package com.lornelor.model.database;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象管理查询数据库结果集。
 *
 */
public class DbFindResult<DataClass extends BaseObject> implements FindResult<DataClass> {

	/**
	 * 日志对象
	 */
	private static Logger log = LoggerFactory.getLogger(DbFindResult.class);
	
	/**
     * 数据对象管理对象
     */
    private BaseObjectMgr<DataClass> m_objMgr;

	/**
	 * 页码
	 */
	private int m_nPageNum;

	/**
	 * 每页数量
	 */
	private int m_nPageSize;

	/**
	 * 数据库连接
	 */
	private Connection m_objFindCon;

	/**
	 * 数据库执行语句
	 */
	private PreparedStatement m_objFindStmt;

	/**
	 * 数据库执行结果集
	 */
	private ResultSet m_objFindRs;


	/**
	 * 总记录数量
	 */
	int m_nFindCount;

	/**
	 * 迭代器计数
	 */
	private int m_nIteratorTime = 0;

	/**
	 * 构造函数
	 * 
	 * @param objMgr 对象管理对象
	 * @param objFindCon 数据库连接
	 * @param objFindStmt 数据库执行语句
	 * @param objFindRs 数据库执行结果集
	 * @param nPageNum 查询页码
	 * @param nPageSize 查询每页数量
	 * 
	 * @throws SQLException 数据库操作异常
	 */
	public DbFindResult(
			BaseObjectMgr<DataClass> objMgr,
			Connection objFindCon,
			PreparedStatement objFindStmt,
			ResultSet objFindRs,
			int nPageNum,
			int nPageSize) throws SQLException
	{
		m_objMgr = objMgr;
		m_objFindCon = objFindCon;
		m_objFindStmt = objFindStmt;
		m_objFindRs = objFindRs;
		m_nPageNum = nPageNum;
		m_nPageSize = nPageSize;
		// last() and absolute() need a scrollable result set; getRow() on the last row gives the
		// total count, or 0 when the set is empty.
		m_objFindRs.last();
		m_nFindCount = m_objFindRs.getRow();
		// absolute(0) puts the cursor before the first row. For example, page 3 with size 10 moves
		// to row 20, so the first next() reads row 21; page numbers 0 and 1 both start at the top.
		m_objFindRs.absolute(nPageNum > 1 ? (nPageNum - 1) * nPageSize : 0);
		m_nIteratorTime = 0;
	}

	/**
	 * 重置游标
	 */
	public void resetCursor() {
		if (m_objFindRs == null) return;
		try {
			m_objFindRs.absolute(m_nPageNum > 1 ? (m_nPageNum - 1) * m_nPageSize : 0);
		} catch (SQLException e) {
			log.warn("重置结果集游标异常：" + e);
		}
	}

	/**
	 * 是否还有下一条记录（受总数量与分页限制）
	 */
	private boolean hasNextRow() throws SQLException {
		// Stops when the cursor is on or past the last row, or when the current row reaches the
		// page end. With page 3, size 10 and 45 rows, rows 21 to 30 are returned, because at row
		// 30 the test 30 < 20 + 10 fails. A page size of 0 or less removes the page limit.
		if (m_objFindRs == null || m_objFindRs.isLast() || m_objFindRs.isAfterLast()) return false;
		int nRow = m_objFindRs.getRow();
		return nRow < m_nFindCount && (m_nPageSize <= 0
				|| nRow < (m_nPageNum > 1 ? (m_nPageNum - 1) * m_nPageSize : 0) + m_nPageSize);
	}

	/**
	 * 对象回收
	 */
	@Override
	protected void finalize() {
		// Releases the database resources if the object is collected without close() having been
		// called.
		close();
	}

	/**
	 * 关闭对象，资源回收
	 */
	public void close() {
	    ConnectionManager.close(m_objFindCon, m_objFindStmt, m_objFindRs);
	    // Once the fields are null, hasNextRow returns false and next() returns null instead of
	    // touching closed resources.
	    m_objFindCon = null;
        m_objFindStmt = null;
        m_objFindRs = null;
        m_nFindCount = 0;
	}

	/**
	 * 返回IDIterable。
	 */
	@Override
	public Iterable<Object> getIDIterable() {
		// The first traversal uses the cursor where the constructor left it, and any later one
		// rewinds to the page start. The counter is shared with iterator(), so mixing the two also
		// rewinds.
		if (m_nIteratorTime > 0) resetCursor();
		m_nIteratorTime++;
		return new Iterable<Object>() {
			@Override
			public Iterator<Object> iterator() {
				return new Iterator<Object>() {
					@Override
					public boolean hasNext() {
						try {
							if (!hasNextRow()) return false;
							return true;
						} catch (SQLException e) {
							return false;
						}
					}

					@Override
					public Object next() {
						try {
							// When no row can be read, this logs and returns null rather than
							// throwing, so a caller that skips hasNext() gets null at the end.
							if (m_objFindRs == null || !m_objFindRs.next()) {
							} else {
								// Column 1 holds the object ID, read as a string.
								return m_objFindRs.getString(1);
							}
						} catch (SQLException e) {
							log.warn("获取结果集下一条记录异常：" + e);
						}
						log.error("无法获取下一条数据ID");
						return null;
					}

					@Override
					public void remove() {
						log.error("方法不支持");
					}
				};
			}
		};
	}

	/**
	 * 设置排序属性
	 *
	 *
	 * @param strOrderBy
	 *            排序属性
	 */
	@Override
    public final boolean setOrderBy(String strOrderBy) {
		// Passes true for bDESC.
		return setOrderBy(strOrderBy, true);
	}

	@Override
	public boolean setOrderBy(String strOrderBy, boolean bDESC) {
		return false;
	}

	@Override
	public void setPage(int nPageNum, int nPageSize) {
		
	}

	/**
	 * 返回记录数量
	 */
	@Override
	public final long size() {
		// Gives the row count of the whole query, not of the current page, and 0 after close().
		return m_nFindCount;
	}

	/**
	 * 返回迭代器
	 */
	@Override
	public Iterator<DataClass> iterator() {
		if (m_nIteratorTime > 0) resetCursor();
		m_nIteratorTime++;
		return new Iterator<DataClass>() {
			@Override
			public boolean hasNext() {
				try {
					if (!hasNextRow()) return false;
					return true;
				} catch (SQLException e) {
					return false;
				}
			}

			@Override
			public DataClass next() {
				try {
					if (m_objFindRs == null || !m_objFindRs.next()) {
					} else {
					    // Each next() loads one object through the manager, using the ID in column
					    // 1.
					    return m_objMgr.get(m_objFindRs.getString(1));
					}
				} catch (SQLException e) {
					log.warn("获取结果集下一条记录异常：" + e);
				}
				log.error("无法获取下一条数据");
				return null;
			}

			@Override
			public void remove() {
				log.error("方法不支持");
			}};
	}
}
