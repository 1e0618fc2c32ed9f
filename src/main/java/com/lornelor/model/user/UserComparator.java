package com.lornelor.model.user;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 用于用户之间的比较
 */
public class UserComparator
    implements Comparator<User>
{
  private static final Logger log = LoggerFactory.getLogger("com.lornelor.b2c.yh.UserComparator");
  /**
   * Set only when an argument is not a User and never cleared, so it holds the most recent such
   * failure across all comparisons.
   */
  public String strErrorMessage = null;

  public String getErrorMessage()
  {
    return strErrorMessage;
  }

  /** 排序依据：用户的成员或属性值
   */
  public static final int SORT_PROP = -1 ; // 以属性值比较，属性名由 orderView 参数给出
  public static final int SORT_ID = 1 ;
  public static final int SORT_LOGINNAME = 2 ;
  public static final int SORT_NAME = 3 ;
  public static final int SORT_LOGINTIME = 4 ;
  public static final int SORT_LASTLOGINTIME = 5 ;
  public static final int SORT_LOGINIP = 6 ;
  public static final int SORT_LASTLOGINIP = 7 ;
  public static final int SORT_LOGOUT = 8 ;
  public static final int SORT_STATUS = 9 ;
  public static final int SORT_STYLE = 10 ;
  public static final int SORT_REGTIME = 11 ;
  public static final int SORT_RANGE = 12 ;

  // 属性值的类型用这个前缀为标识的前缀字符串，符合属性名规则的字符串，区分属性值是整形还是字符串
  public static final int SORT_TYPE_STRING = 0 ;
  /**
   * Picked by the "_int_" prefix on the property name; without the prefix the property values
   * compare as strings.
   */
  public static final int SORT_TYPE_INT = 1 ;

  private int iOrderBy;
  private boolean bOrderDesc;
  private String strPropName;
  private int iOrderType;

  /** 自定义方式实例化
   *  @param orderBy 排序的依据，可以是用户的成员，也可以是用户的属性值
   *    此为成员的话，取值如下
   *      public static final int SORT_ID = 1 ;
   *      public static final int SORT_LOGINNAME = 2 ;
   *      public static final int SORT_NAME = 3 ;
   *      public static final int SORT_LOGINTIME = 4 ;
   *      public static final int SORT_LASTLOGINTIME = 5 ;
   *      public static final int SORT_LOGINIP = 6 ;
   *      public static final int SORT_LASTLOGINIP = 7 ;
   *      public static final int SORT_LOGOUT = 8 ;
   *      public static final int SORT_STATUS = 9 ;
   *      public static final int SORT_STYLE = 10 ;
   *      public static final int SORT_REGTIME = 11 ;
   *      public static final int SORT_RANGE = 12 ;
   *   此为用户的属性值的话，取值为 -1
   *  @param orderDesc 是否为逆序
   *  @param orderView 按用户的名值表属性排序时，指定按哪一个属性排序，以及该属性值的类型
   *    属性名称用字符串表示，属性值若是整形的说，名称前需加 "_int_" 标识
   */
  public UserComparator(int orderBy, boolean orderDesc, String orderView)
  {
    iOrderBy = orderBy ;
    bOrderDesc = orderDesc;
    if ( orderView!=null && orderView.startsWith("_int_") )
    {
      // "_int_" is 5 characters long, so "_int_age" becomes the property "age" compared as a
      // number.
      strPropName = orderView.substring(5);
      iOrderType = SORT_TYPE_INT;
    }
    else
    {
      strPropName = orderView;
      iOrderType = SORT_TYPE_STRING;
    }
  }

  /** 自定义方式实例化
   *  @param orderBy 排序的依据，此时仅可以是用户的成员
   *    此为成员的话，取值如下
   *      public static final int SORT_ID = 1 ;
   *      public static final int SORT_LOGINNAME = 2 ;
   *      public static final int SORT_NAME = 3 ;
   *      public static final int SORT_LOGINTIME = 4 ;
   *      public static final int SORT_LASTLOGINTIME = 5 ;
   *      public static final int SORT_LOGINIP = 6 ;
   *      public static final int SORT_LASTLOGINIP = 7 ;
   *      public static final int SORT_LOGOUT = 8 ;
   *      public static final int SORT_STATUS = 9 ;
   *      public static final int SORT_STYLE = 10 ;
   *      public static final int SORT_REGTIME = 11 ;
   *      public static final int SORT_RANGE = 12 ;
   *  @param orderDesc 是否为逆序
   */
  public UserComparator(int orderBy, boolean orderDesc)
  {
    iOrderBy = orderBy ;
    bOrderDesc = orderDesc;
    strPropName = null ;
    iOrderType = SORT_TYPE_STRING;
  }

  /** 自定义方式实例化
   *  @param orderBy 排序的依据
   *  @param sort 按用户的名值表属性排序，此属性名字符串
   *    属性名称用字符串表示，属性值若是整形的说，名称前需加 "_int_" 标识
   */
  public UserComparator(int orderBy, String sort)
  {
    iOrderBy = orderBy ;
    bOrderDesc = false;
    if ( sort!=null && sort.startsWith("_int_") )
    {
      strPropName = sort.substring(5);
      iOrderType = SORT_TYPE_INT;
    }
    else
    {
      strPropName = sort;
      iOrderType = SORT_TYPE_STRING;
    }
  }

  /** 自定义方式实例化
   *  @param sort 按用户的名值表属性排序，此属性名字符串；若为数字，则作为排序的依据
   *    属性名称用字符串表示，属性值若是整形的说，名称前需加 "_int_" 标识
   *  @param orderDesc 是否为逆序
   */
  public UserComparator(String sort, boolean orderDesc)
  {
    // A numeric string such as "3" selects that member field (SORT_NAME). Any other string,
    // including null, fails to parse and leaves -1, which means SORT_PROP.
    iOrderBy = -1 ;
    try
    {
      iOrderBy = new Integer( sort ).intValue() ;
    }
    catch(Exception e)
    {
    }

    bOrderDesc = orderDesc;
    if ( sort!=null && sort.startsWith("_int_") )
    {
      strPropName = sort.substring(5);
      iOrderType = SORT_TYPE_INT;
    }
    else
    {
      strPropName = sort;
      iOrderType = SORT_TYPE_STRING;
    }
  }

  /** 采用用户的成员变量后进行排序
   */
  public UserComparator(int orderBy)
  {
    iOrderBy = orderBy ;
    bOrderDesc = false;
    strPropName = null ;
    iOrderType = SORT_TYPE_STRING;
  }

  /** 采用用户的名值表属性排序
   *  @param sort 在用户的名值表属性排序时，指定的属性名称
   */
  public UserComparator(String sort)
  {
    iOrderBy = -1 ;
    try
    {
      iOrderBy = new Integer( sort ).intValue() ;
    }
    catch(Exception e)
    {
    }

    bOrderDesc = false ;
    if ( sort!=null && sort.startsWith("_int_") )
    {
      strPropName = sort.substring(5);
      iOrderType = SORT_TYPE_INT;
    }
    else
    {
      strPropName = sort;
      iOrderType = SORT_TYPE_STRING;
    }
  }

  /** 最简单的实例化
   *  没有指定排序依据，比较结果总为 0
   */
  public UserComparator()
  {
    // 0 matches no case, so every pair compares equal and a stable sort keeps the input order.
    iOrderBy = 0 ;
    bOrderDesc = false ;
    strPropName = null ;
    iOrderType = SORT_TYPE_STRING;
  }

  /** 比较函数
   *  @return  返回值：
   *       1  第1个用户排在第2个用户后
   *       0  顺序不变
   *      -1  第1个用户排在第2个用户前
   *  @see  UserComparator#UserComparator(String)
   */
  public int compare(User o1, User o2)
  {
    User objUser1, objUser2 ;
    long lResult = 0L ;
    try
    {
      // Every case computes objUser2 minus objUser1. Ascending this is o1 minus o2; descending it
      // is o2 minus o1. Login times 100 and 250, ascending, give -150, so o1 sorts first.
      if ( !bOrderDesc )
      {
        objUser1 = o2;
        objUser2 = o1;
      }
      else
      {
        objUser1 = o1;
        objUser2 = o2;
      }
      // This runs after the swap, so only the operands are checked. A null argument fails
      // instanceof and compares equal to anything.
      if ( !(o1 instanceof User) || !(o2 instanceof User) )
      {
        strErrorMessage = "比较的项目不是用户类型。";
        return 0;
      }

      switch( iOrderBy )
      {
        // 自定义属性的比较
        case SORT_PROP:
          if ( iOrderType==SORT_TYPE_INT )
          {
            // The values are compared as doubles, so values less than 1 apart, such as 2.3 and 2.9,
            // still order.
            lResult = Double.compare( objUser2.getPropDouble(strPropName,-1), objUser1.getPropDouble(strPropName,-1) );
          }
          else // 默认为字符串
          {
            // Returned directly without clamping. If either property value is null, the exception
            // is caught below and the pair compares equal.
            return objUser2.getPropString(strPropName).compareTo(objUser1.getPropString(strPropName));
          }
          break;

        // 以用户的各种成员来比较
        case SORT_ID:
          try
          {
            // Numeric ids compare by value, so 9 sorts before 10. If either id is not a long, the
            // fallback string order puts "10" before "9".
            lResult = Long.parseLong( objUser2.getObjectId().toString() ) -Long.parseLong( objUser1.getObjectId().toString() ) ;
          }
          catch( Exception e )
          {
            return objUser2.getObjectId().toString().compareTo(objUser1.getObjectId().toString()) ;
          }
          break;
        case SORT_LOGINNAME:
          // Only the first login name decides the order; users sharing it compare equal.
          return objUser2.getLoginName()[0].compareTo(objUser1.getLoginName()[0]) ;
        case SORT_NAME:
          return objUser2.getName().compareTo(objUser1.getName()) ;
        case SORT_LOGINTIME: lResult = objUser2.getLoginTime() -objUser1.getLoginTime(); break;
        case SORT_LASTLOGINTIME: lResult = objUser2.getLastTime() -objUser1.getLastTime(); break;
        case SORT_LOGINIP:
            return objUser2.getLoginIP().compareTo(objUser1.getLoginIP());
        case SORT_LASTLOGINIP:
            return objUser2.getLastIP().compareTo(objUser1.getLastIP());
        case SORT_LOGOUT: lResult = objUser2.getLogout() -objUser1.getLogout(); break;
        case SORT_STATUS: lResult = objUser2.getStatus()-objUser1.getStatus(); break;
        case  SORT_STYLE: lResult = objUser2.getStyle() -objUser1.getStyle(); break;
        case SORT_REGTIME: lResult = objUser2.getRegTime() -objUser1.getRegTime(); break;
        case SORT_RANGE: lResult = objUser2.getRange() -objUser1.getRange(); break;

        default:
          return 0;
      }
      // Clamping keeps the sign that casting a long to int could lose. A difference of 2147483648
      // would cast to -2147483648, and 4294967296 would cast to 0.
      if ( lResult>=Integer.MAX_VALUE )
        return Integer.MAX_VALUE;
      if ( lResult<=Integer.MIN_VALUE )
        return Integer.MIN_VALUE;
    }
    catch( Exception e )
    {
      // Any exception here, for example a null name or an empty login-name array, happens before
      // lResult is assigned. lResult is therefore still 0 and the pair counts as equal.
      log.debug("用户比较时出错："+o1+" 与 "+o2, e);
    }
    return ( int )lResult;
  }
}
