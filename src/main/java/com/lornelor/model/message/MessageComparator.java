/*
 * Orders Message objects for sorting, ascending by default and descending when the desc flag is
 * set, by one fixed field (ID, user ID, title, send time, end time or status) or by a named
 * message property. The constructors only fix three settings: which key to use, the direction,
 * and, for property sorts, the property name and whether its values compare as numbers or as
 * strings. compare reads those settings on every call and changes nothing except the error
 * message, which it sets when it is given a null element.
 */
package com.lornelor.model.message;

import java.util.Comparator;

public class MessageComparator implements Comparator
{
	/**
	 * Set only by compare when either argument is null, and never cleared, so it keeps the last
	 * such message through later comparisons.
	 */
	public String strErrorMessage = null;
		
	public String getErrorMessage()
	{
		return strErrorMessage;
	}

	/**
	 * Chosen by the String constructors when the name does not parse as an integer; compare then
	 * reads the named property through getPropDouble or getPropString.
	 */
	public static final int	SORT_PROP				= -1;
		
	public static final int	SORT_ID					= 1;
	public static final int	SORT_USERID				= 2;
	public static final int	SORT_TITLE				= 3;
	public static final int	SORT_SENDTIME			= 4;
	public static final int	SORT_ENDTIME			= 5;
	public static final int	SORT_STATUS				= 6;
		
	public static final int	SORT_TYPE_STRING		= 0;
	public static final int	SORT_TYPE_INT			= 1;

  	/**
  	 * Key selector: one of the SORT_ constants, or any other value, which makes compare report
  	 * every pair as equal.
  	 */
  	private int		iOrderBy;
	private boolean	bOrderDesc;
	private String	strPropName;
	private int		iOrderType;

	public MessageComparator(int orderBy, boolean desc, String propName)
	{
		iOrderBy = orderBy;
		bOrderDesc = desc;
		// 以_int_开头的属性名按数值比较
		if (propName!=null&&propName.startsWith("_int_"))
		{
			strPropName = propName.substring(5);
			iOrderType = SORT_TYPE_INT;
		}
		else
		{
			strPropName = propName;
			iOrderType = SORT_TYPE_STRING;
		}
	}

	public MessageComparator(int orderBy, boolean desc)
	{
		iOrderBy = orderBy;
		bOrderDesc = desc;
		strPropName = null;
		iOrderType = SORT_TYPE_STRING;
	}

	/**
	 * The property name only matters when orderBy is SORT_PROP; with any other key it is stored
	 * but never read.
	 */
	public MessageComparator(int orderBy, String propName)
	{
		iOrderBy = orderBy;
		bOrderDesc = false;
		if (propName!=null&&propName.startsWith("_int_"))
		{
			strPropName = propName.substring(5);
			iOrderType = SORT_TYPE_INT;
		}
		else
		{
			strPropName = propName;
			iOrderType = SORT_TYPE_STRING;
		}
	}

	public MessageComparator(String propName, boolean desc)
	{
		iOrderBy = SORT_PROP;
		try
		{
			// A numeric name picks a fixed field: "3" gives SORT_TITLE. "_int_price" fails to
			// parse, so the key stays SORT_PROP and the price property is compared as a number.
			iOrderBy = Integer.parseInt(propName);
		}
		catch (Exception e)
		{
		}
		bOrderDesc = desc;
		if (propName!=null&&propName.startsWith("_int_"))
		{
			strPropName = propName.substring(5);
			iOrderType = SORT_TYPE_INT;
		}
		else
		{
			strPropName = propName;
			iOrderType = SORT_TYPE_STRING;
		}
	}

	public MessageComparator(int orderBy)
	{
		iOrderBy = orderBy;
		bOrderDesc = false;
		strPropName = null;
		iOrderType = SORT_TYPE_STRING;
	}

	public MessageComparator(String propName)
	{
		iOrderBy = SORT_PROP;
		try
		{
			iOrderBy = Integer.parseInt(propName);
		}
		catch (Exception e)
		{
		}
		bOrderDesc = false;
		if (propName!=null&&propName.startsWith("_int_"))
		{
			strPropName = propName.substring(5);
			iOrderType = SORT_TYPE_INT;
		}
		else
		{
			strPropName = propName;
			iOrderType = SORT_TYPE_STRING;
		}
	}

	/**
	 * Key 0 matches no case in compare, so every pair compares equal and a stable sort such as
	 * Collections.sort keeps the input order.
	 */
	public MessageComparator()
	{
		iOrderBy = 0;
		bOrderDesc = false;
		strPropName = null;
		iOrderType = SORT_TYPE_STRING;
	}

	public int compare(Object o1, Object o2)
	{
		Message r1, r2;
		// Swapping the arguments here lets every case below use the single form r2 minus r1.
		// Example, ascending by ID with o1 having ID 5 and o2 having ID 3: r1 is o2 and r2 is o1,
		// so the result is 5 minus 3, which is 2, and o1 sorts after o2.
		if (!bOrderDesc)
		{
			r1 = (Message) o2;
			r2 = (Message) o1;
		}
		else
		{
			r1 = (Message) o1;
			r2 = (Message) o2;
		}

		// A null cast to Message is still null, so this test only catches null arguments; an
		// object of another type already failed at the cast with ClassCastException.
		if (r1!=null&&r2!=null)
		{
			long result;
			switch (iOrderBy)
			{
				case SORT_ID:
					result = r2.getID()-r1.getID();
					break;
					
				case SORT_USERID:
					result = r2.getUserID()-r1.getUserID();
					break;
					
				case SORT_TITLE:
				{
					String sa1 = r1.getTitle();
					String sa2 = r2.getTitle();
					// A null title counts as the empty string: x.compareTo("") is the length of x,
					// so a null title sorts before any non-empty title.
					if (sa2==null)
					{
						if (sa1==null)
							return 0;
						else
							return -1*sa1.compareTo("");
					}
					else
					{
						if (sa1==null)
							return sa2.compareTo("");
						else
							return sa2.compareTo(sa1);
					}
				}
				case SORT_SENDTIME:
					result = r2.getSendTime()-r1.getSendTime();
					break;
					
				case SORT_ENDTIME:
					result = r2.getEndTime()-r1.getEndTime();
					break;
					
				case SORT_STATUS:
					result = r2.getStatus()-r1.getStatus();
					break;

				case SORT_PROP:
					// A missing property counts as -1. The values are compared as doubles, so
					// values less than 1 apart still order, e.g. 2.5 and 2.0 do not give 0.
					if (iOrderType==SORT_TYPE_INT)
						result = Double.compare(r2.getPropDouble(strPropName,-1), r1.getPropDouble(strPropName,-1));
					else
						return r2.getPropString(strPropName).compareTo(r1.getPropString(strPropName));
					break;
					
				default:
					return 0;
			}
			// The long difference is clamped to the int range so that large time or ID gaps keep
			// their sign when cast.
			if (result>=Integer.MAX_VALUE)
				return Integer.MAX_VALUE;
			if (result<=Integer.MIN_VALUE)
				return Integer.MIN_VALUE;
			return (int)result;
		}
		else
		{
			strErrorMessage = "比较的项目不是消息类型。";
			return 0;
		}
	}
}
