/*
 * Orders Relation objects for sorting by a property value, id, user id, generation or modification
 * time, status, number of attached data records or user name, ascending unless descending is
 * requested. Constructors choose the sort key, direction and property name; a property name
 * starting with _int_ switches to numeric comparison on the rest of the name. compare() swaps its
 * arguments for ascending order so that every branch can compute second minus first, then clamps
 * the long result into int range. A null argument is not compared: it yields 0 and leaves a
 * message in m_strErrorMessage.
 */
package com.lornelor.model.relation;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;

import java.util.Comparator;

/**
 * 关系排序方法
 */
public class RelationComparator implements Comparator<Relation> {
    /**
     * Set by compare() when either argument is null; no method here clears it, so it reports that
     * at least one such comparison happened.
     */
    public String m_strErrorMessage = null;  // 错误信息
    /**
     * Used only by SORT_USERNAME to look up the user manager; constructors without a provider name
     * leave it null.
     */
    public String m_strProviderName = null;  // 数据提供者

    public String getErrorMessage() {
        return m_strErrorMessage;
    }

    // --------------------------------------------------
    // 静态变量
    // --------------------------------------------------
    /**
     * 按属性字段值排序
     */
    public static final int SORT_PROP = -1;
    /**
     * 按ID排序
     */
    public static final int SORT_ID = 1;
    /**
     * 按用户排序
     */
    public static final int SORT_USERID = 2;
    /**
     * 按发起时间排序
     */
    public static final int SORT_GENTIME = 3;
    /**
     * 按修改时间排序
     */
    public static final int SORT_MODTIME = 4;
    /**
     * 不处理
     */
    public static final int SORT_TOTAL = 5;
    /**
     * 按状态排序
     */
    public static final int SORT_STATUS = 6;
    /**
     * 按关系下记录数排序
     */
    public static final int SORT_COUNT = 7;
    /**
     * 按用户名排序
     */
    public static final int SORT_USERNAME = 8;
    /**
     * 字符串类型比较，缺省的比较方式。
     */
    public static final int SORT_TYPE_STRING = 0;
    /**
     * 数字类型比较，属性名以"_int_"开头时使用。
     */
    public static final int SORT_TYPE_INT = 1;

    /**
     * Sort key, one of the SORT_ constants; values outside them make compare() return 0.
     */
    private int iOrderBy;
    private boolean bOrderDesc;
    /**
     * Property name used by SORT_PROP, already stripped of any _int_ prefix.
     */
    private String strPropName;
    private int iOrderType; // 比较类型。缺省是字符串类型比较，即普通的比较法。
    // --------------------------------------------------
    // 函数
    // -------------------------------------------------

    /**
     * 根据属性字段排序
     */
    public RelationComparator(String strProviderName, int orderBy, boolean desc, String propName) {
        m_strProviderName = strProviderName;
        iOrderBy = orderBy;
        bOrderDesc = desc;

        // E.g. "_int_age" sorts numerically by property age; any other name, including null, is
        // compared as text.
        if (propName != null && propName.startsWith("_int_")) {
            strPropName = propName.substring(5);
            iOrderType = SORT_TYPE_INT;
        } else {
            strPropName = propName;
            iOrderType = SORT_TYPE_STRING;
        }
    }

    /**
     * 构造程序，并指定排列方式.
     *
     * @param orderBy 指定字段的排列方式
     * @param desc    是否降序排列
     */
    public RelationComparator(String strProviderName, int orderBy, boolean desc) {
        m_strProviderName = strProviderName;
        iOrderBy = orderBy;
        bOrderDesc = desc;
        strPropName = null;
        iOrderType = SORT_TYPE_STRING;
    }

    /*
     * 根据相应的属性字段进行排列，构造程序，并指定排列方式.
     * @param orderBy 指定按属性字段排列方式
     * @param propName 指定按哪一个属性字段排列方式
     */
    public RelationComparator(String strProviderName, int orderBy, String propName) {
        m_strProviderName = strProviderName;
        iOrderBy = orderBy;
        bOrderDesc = false;

        if (propName != null && propName.startsWith("_int_")) {
            strPropName = propName.substring(5);
            iOrderType = SORT_TYPE_INT;
        } else {
            strPropName = propName;
            iOrderType = SORT_TYPE_STRING;
        }
    }

    /**
     * 按自定义字段排序
     */
    public RelationComparator(String strProviderName, String propName, boolean desc) {
        m_strProviderName = strProviderName;
        // A numeric propName selects the sort key directly, e.g. "3" gives SORT_GENTIME; anything
        // unparsable, including null, leaves -1, which means sort by property.
        iOrderBy = -1;
        try {
            iOrderBy = new Integer(propName).intValue();
        } catch (Exception e) {
        }
        bOrderDesc = desc;

        if (propName != null && propName.startsWith("_int_")) {
            strPropName = propName.substring(5);
            iOrderType = SORT_TYPE_INT;
        } else {
            strPropName = propName;
            iOrderType = SORT_TYPE_STRING;
        }
    }

    /*
     * 构造程序，并指定排列方式，按升序排列.
     * @param orderBy 指定字段的排列方式
     */
    public RelationComparator(String strProviderName, int orderBy) {
        m_strProviderName = strProviderName;
        iOrderBy = orderBy;
        bOrderDesc = false;
        strPropName = null;
        iOrderType = SORT_TYPE_STRING;
    }

    /*
     * 根据相应的属性字段进行排列，构造程序.
     * @param propName 排列方式的数字，或者指定按哪一个属性字段排列
     */
    public RelationComparator(String propName) {
        iOrderBy = -1;
        try {
            iOrderBy = new Integer(propName).intValue();
        } catch (Exception e) {
        }
        bOrderDesc = false;

        if (propName != null && propName.startsWith("_int_")) {
            strPropName = propName.substring(5);
            iOrderType = SORT_TYPE_INT;
        } else {
            strPropName = propName;
            iOrderType = SORT_TYPE_STRING;
        }
    }

    public RelationComparator() {
        // Order key 0 matches no case, so this comparator reports every pair as equal.
        iOrderBy = 0;
        bOrderDesc = false;
        strPropName = null;
        iOrderType = SORT_TYPE_STRING;
    }

    /*
     * Comparator重写的比较函数.
     */
    public int compare(Relation o1, Relation o2) {
        Relation r1;
        Relation r2;

        // For ascending order the operands are swapped, so r2 - r1 below equals o1 - o2;
        // descending keeps them and gives o2 - o1.
        if (!bOrderDesc) {// 升序，默认的
            r1 = o2;
            r2 = o1;
        } else {
            r1 = o1;
            r2 = o2;
        }

        if (r1 != null && r2 != null) {
            long result;
            switch (iOrderBy) {
                case SORT_PROP:// 按字段排序

                    long iVal;
                    if (iOrderType == SORT_TYPE_INT) {// 按数字值比较，避免按字符串比较时大数排在小数前面
                        // The values are compared as doubles, so values less than 1 apart are
                        // still ordered. A missing property reads as -1.0.
                        iVal = Double.compare(r2.getPropDouble(strPropName, -1.0), r1.getPropDouble(strPropName, -1.0));
                    } else {
                        iVal = r2.getPropString(strPropName).compareTo(r1.getPropString(strPropName));
                    }
                    result = iVal;

                    break;
                case SORT_ID:// 按ID排序

                    iVal = r2.getObjectId().toString().compareTo(r1.getObjectId().toString());
                    result = iVal;

                    break;
                case SORT_USERID:// 按用户排序

                    // When only one relation has a user, the userless one ranks lower, so
                    // ascending order puts relations without a user first; two userless relations
                    // are equal.
                    result = 0;
                    if (r2 != null && r1 != null) {
                        if (r1.getUser() != null && r2.getUser() != null) {
                            result = r2.getUser().getObjectId().toString().compareTo(r1.getUser().getObjectId().toString());
                        } else if (r1.getUser() == null && r2.getUser() != null) {
                            result = 1;
                        } else if (r1.getUser() != null) {
                            result = -1;
                        }
                    }
                    break;
                case SORT_GENTIME:// 按发起时间排序

                    // The difference is kept in a long and clamped at the end, e.g. 5,000,000,000
                    // becomes Integer.MAX_VALUE, so its sign survives the int return.
                    result = r2.getGenTime() - r1.getGenTime();
                    break;
                case SORT_MODTIME:// 按修改时间排序

                    result = r2.getModTime() - r1.getModTime();
                    break;
                case SORT_TOTAL:// 不处理
                    result = 0;
                    break;
                case SORT_STATUS:// 按状态排序

                    result = r2.getStatus() - r1.getStatus();
                    break;
                case SORT_COUNT:// 按关系下记录数排序

                    // Null and empty data arrays count as zero records; e.g. r1 with none and r2
                    // with 3 gives 3, the same as 3 - 0 in the general branch.
                    Data[] p1 = r1.getData();
                    Data[] p2 = r2.getData();
                    if ((p1 == null) || (p1.length == 0)) {
                        if ((p2 == null) || (p2.length == 0))
                            return 0; // 两个都为空

                        result = p2.length;
                    } else if ((p2 == null) || (p2.length == 0)) // p1不为空
                    {
                        result = 0 - p1.length;
                    } else // 两个都不为空
                    {
                        result = p2.length - p1.length;
                    }

                    break;
                case SORT_USERNAME:// 按用户名排列

                    // With no user manager for m_strProviderName, every pair compares as equal.
                    UserMgr objUserMgr = ModelFactory.getUserMgr(m_strProviderName);
                    if (objUserMgr == null) return 0;
                    User u1 = r1.getUser();
                    User u2 = r2.getUser();
                    // Missing users rank lower, as in SORT_USERID; these early returns skip the
                    // clamp, which their values of -1, 0 and 1 never need.
                    if (u1 != null && u2 != null) {
                        result = u2.getName().compareTo(u1.getName());
                    } else if (u1 == null && u2 == null) return 0;
                    else if (u1 == null) return 1;
                    else return -1;
                    break;
                default:
                    result = 0;
                    break;
            }

            // Clamping instead of casting keeps the sign, since casting 2147483648 to int gives a
            // negative value.
            if (result >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
            else if (result <= Integer.MIN_VALUE) return Integer.MIN_VALUE;
            else return (int) result;
        } else {
            // Null relations are treated as equal and leave the message for getErrorMessage.
            m_strErrorMessage = "比较的项目不是用户类型。";
            return 0;
        }
    }

}
