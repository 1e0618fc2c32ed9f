/*
 * Wraps a copied array of model objects as a pageable, sortable find result. setPage narrows the
 * index window [m_startIndex, m_endIndex) that both the object iterator and the ID iterator walk,
 * while size still reports the whole array. setOrderBy sorts the copied array in place. Because
 * the window is index-based, a page always shows the objects at those positions in the current
 * sort order. close has nothing to release.
 */
package com.lornelor.model.impl;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectComparator;
import com.lornelor.model.FindResult;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 将基本的数组查找的结果封装为FindResult。
 */
public class BaseObjectArrayFindResult<DataClass extends BaseObject> implements FindResult<DataClass>, Serializable
{
  //序列化常量
  public static final long serialVersionUID = 1L;

  /**
   * Private clone of the caller's array, or null when none was given; every read checks for null
   * first.
   */
  private DataClass[] m_datas;

  private int m_startIndex=0;
  private int m_endIndex;

  /**
   * 缺省构造器。
   */
  public BaseObjectArrayFindResult()
  {
    this(null);
  }

  /**
   * 根据数组生成FindResult，数组会被复制。
   * @param datas 数据数组，可为null
   */
  @SuppressWarnings("unchecked")
  public BaseObjectArrayFindResult(DataClass[] datas)
  {
    if (datas!=null)
    {
      // Cloning means later sorting reorders only this copy, never the caller's array.
      m_datas=(DataClass[])datas.clone();
      m_endIndex=m_datas.length;
    } else m_endIndex=0;
  }

  @Override
  public Iterator<DataClass> iterator()
  {
    return new Iterator<DataClass>()
    {
      // The start index is captured when the iterator is made, so a later setPage call does not
      // move an iterator that already exists.
      private int m_index=m_startIndex;

      @Override
      public boolean hasNext()
      {
        // If setPage puts the start at or past the end, no element is yielded.
        if ((m_datas!=null) && (m_index<m_endIndex)) return true;
        else return false;
      };

      @Override
      public DataClass next()
      {
        if (!hasNext()) throw new java.util.NoSuchElementException();
        return m_datas[m_index++];
      };

      @Override
      public void remove()
      {
        throw new UnsupportedOperationException("removal is not allowed"); 
      };
    };
  }


  @Override
  public void close()
  {
    // 在数组中查找时，不需要关闭资源
  }


  @Override
  public Iterable<Object> getIDIterable()
  {
    return new Iterable<Object>()
    {
      @Override
      public Iterator<Object> iterator()
      {
        return new Iterator<Object>()
        {
          private int m_index=m_startIndex;

          @Override
          public boolean hasNext()
          {
            if ((m_datas!=null) && (m_index<m_endIndex)) return true;
            else return false;
          };

          @Override
          public Object next()
          {
            if (!hasNext()) throw new java.util.NoSuchElementException();
            // Yields each object's ID in the same window and order as iterator().
            return m_datas[m_index++].getObjectId();
          };

          @Override
          public void remove()
          {
            throw new UnsupportedOperationException("removal is not allowed"); 
          };
        };
      }
    };
  }


  @Override
  public void setPage(int pageNum, int pageSize)
  {
    // Worked example with 25 objects: (2,10) gives start 10 and end 20; (3,10) gives start 20, and
    // since 30>25 the end is clamped to 25. A pageNum of 1 or less, or a pageSize of 0 or less,
    // starts at 0; a non-positive pageSize also makes the end the full length.
    m_startIndex=((pageNum>1) && (pageSize>0)) ? ((pageNum-1)*pageSize) : 0;
    m_endIndex=(m_datas!=null) ?
        (((pageSize>0) && (pageNum*pageSize<=m_datas.length)) ?
            (pageNum*pageSize) : m_datas.length) : 0;
  }



  @Override
  public boolean setOrderBy(String orderByPropName)
  {
    if ((m_datas!=null) && (m_datas.length>0))
      Arrays.sort(m_datas, new BaseObjectComparator(orderByPropName));
    // Always reports success; an empty or null array is simply left as it is.
    return true;
  }


  @Override
  public boolean setOrderBy(String orderByPropName, boolean sortAsc)
  {
    if ((m_datas!=null) && (m_datas.length>0))
      Arrays.sort(m_datas, new BaseObjectComparator(orderByPropName, !sortAsc));
    return true;
  }


  @Override
  public long size()
  {
    // Ignores the page window and counts all objects held.
    return (m_datas!=null) ? m_datas.length : 0;
  }
}
