/*
 * Orders BaseObject instances by the value of one named property, read with getProp. Values are
 * compared by a supplied Comparator if there is one. Otherwise they use a compareTo method found
 * by reflection on the first value's class and cached for later calls. The descending flag works
 * by swapping the two arguments, and any exception during a comparison is logged and the pair
 * counts as equal.
 */
package com.lornelor.model;

import java.lang.reflect.Method;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseObjectComparator implements Comparator<Object>, java.lang.Comparable<Object>
{

	private static final Logger log = LoggerFactory.getLogger(BaseObjectComparator.class);

	private String m_propName;
	private boolean m_isDesc;
	private Comparator<Object> m_comparator;

	public BaseObjectComparator(Comparator<?> comparator, String propertyName)
	{
		this(comparator, propertyName, false);
	}

	@SuppressWarnings("unchecked")
	public BaseObjectComparator(Comparator<?> comparator, String propertyName, boolean isSortDesc)
	{
		m_propName = propertyName;
		m_isDesc = isSortDesc;
		m_comparator = (Comparator<Object>) comparator;
	}

	/**
	 * 构造比较对象
	 * 
	 * @param propertyName
	 *            用于比较的属性名
	 */
	public BaseObjectComparator(String propertyName)
	{
		this(null, propertyName, false);
	}

	/**
	 * 构造比较对象
	 * 
	 * @param getValueMethodName
	 *            用于比较的属性名
	 * @param isSortDesc
	 *            是否降序
	 */
	public BaseObjectComparator(String getValueMethodName, boolean isSortDesc)
	{
		this(null, getValueMethodName, isSortDesc);
	}

	@Override
	public int compare(Object data1, Object data2)
	{
		Object result1 = null;
		Object result2 = null;

		BaseObject obj1;
		BaseObject obj2;
		// Ascending swaps the inputs here and the calls below swap them back, so ascending
		// compares data1's value with data2's.
		if (!m_isDesc)
		{
			obj1 = (BaseObject) data2;
			obj2 = (BaseObject) data1;
		}
		else
		{
			obj1 = (BaseObject) data1;
			obj2 = (BaseObject) data2;
		}
		// Null objects rank above all others, so they sort last when ascending and first when
		// descending.
		if (obj1 == null && obj2 == null)
		{
			return 0;
		}
		else if (obj1 == null && obj2 != null)
		{
			return -1;
		}
		else if (obj1 != null && obj2 == null)
		{
			return 1;
		}

		result1 = obj1.getProp(m_propName);
		result2 = obj2.getProp(m_propName);

		if (result1 == null && result2 == null)
		{
			return 0;
		}

		try
		{
			if (m_comparator != null)
			{
				// The supplied comparator is called before the null check, so it can receive a
				// null value.
				return m_comparator.compare(result2, result1);
			}
			else if (result1 == null || result2 == null)
			{
				if (result2 != null)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
			// Looked up once as compareTo(valueClass), e.g. String.compareTo(String). A value of
			// another class makes the invoke fail, and the pair then compares as 0.
			if (m_methodCompareTo == null)
			{
				Class<?> valueClass = result2.getClass();
				try
				{
					Class<?>[] callClasses = new Class[1];
					callClasses[0] = valueClass;
					m_methodCompareTo = valueClass.getMethod("compareTo", callClasses);
				}
				catch (NoSuchMethodException eNoMethod)
				{
					log.error("对象比较返回值没有函数：" + eNoMethod.getMessage(), eNoMethod);
				}
				catch (Exception e)
				{
					log.error("对象比较异常：" + e.getMessage(), e);
				}
			}
			try
			{
				return (Integer) m_methodCompareTo.invoke(result2, result1);
			}
			catch (java.lang.IllegalArgumentException eArg)
			{
				log.error("构造比较对象时指定的返回值类型：" + m_methodCompareTo.getClass() + "与实际返回值类型："
						+ result2.getClass() + "与比较方法：不匹配，无法排序！", eArg);
			}
		}
		catch (Exception e)
		{
			log.error("对象比较时异常:{}", e.getMessage(), e);
		}
		return 0;
	}

	@Override
	public int compareTo(Object data2)
	{
		return this.compare(this, data2);
	}

	private Method m_methodCompareTo = null;

}
