/*
 * Represents one search condition and, through head and next links, a singly linked chain of
 * conditions joined by AND or OR and grouped with parenthesis marker nodes. Constructors store a
 * null name as "" and pass both bounds through getValue, which replaces coded enum constants with
 * their codes and turns arrays into lists. append, appendBlockStart and appendBlockEnd add nodes
 * at the tail, and append and appendBlockStart reuse an empty node in place. clone copies the
 * whole chain, and the iterator walks from a given node to the tail. getNodeExpression renders one
 * node as text, and getExpression joins the nodes from this one to the tail into one readable
 * expression.
 */
package com.lornelor.model;

import com.lornelor.model.util.Globals;
import com.lornelor.util.EnumCharCode;
import com.lornelor.util.EnumIntegerCode;
import com.lornelor.util.EnumStringCode;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 模型的属性查找类。<br/>
 * 用于在模型数据中查找模型对象。<br/>
 * 功能：<br/>
 * <ul>
 * <li>根据属性名去比较模型对象的属性值；<br/>
 * <li>比较方式：等于、不等于、大于（含等于）、小于（含等于）、中间；<br/>
 * <li>命中方式：当查询有且只有一个属性的时候，属性是否命中是可以确认的；<br/>
 * 当查询的属性有多个的时候，设置：and或者or对多个命中情况进行组合。<br/>
 * </ul>
 * 备注：<br/>
 * 1、一个属性只能与一个比较方式和命中方式绑定；<br/>
 * </p>
 * 
 */
public class FindProperty implements Serializable, Cloneable, Iterable<FindProperty>
{

    // 序列化ID
    public static final long serialVersionUID = 1;

    /** 日志对象，提供日志功能 */
    private static Logger log = LoggerFactory.getLogger(FindProperty.class);

    /** 属性名 */
    protected String m_propertyName;

    /** 小的属性值 */
    protected Object m_value;

    /**
     * Lazily computed cache for hasMinValue, where null means not yet computed. setValue and
     * append reset it to null so it is recomputed from the new lower bound.
     */
    private Boolean m_hasMinValue;

    /** 大的属性值 */
    protected Object m_maxValue;

    /**
     * Lazily computed cache for hasMaxValue, where null means not yet computed. setMaxValue and
     * append reset it to null.
     */
    private Boolean m_hasMaxValue;

    /** 比较方式 */
    protected CompareType m_compareType;

    /** 命中方式 */
    protected FindType m_nFindType;

    /** 允许空项 */
    protected boolean m_bAllowEmpty;

    /** 名称比较方式 */
    protected CompareType m_nNameCompareType;

    // 连接的第一个节点
    private FindProperty m_first;

    // 连接的后续节点
    private FindProperty m_next;

    /**
     * 比较方式枚举
     */
    public enum CompareType{
        COMPARE_ERROR, // 无效的比较
        /**
         * Block marker nodes carry an empty name and no values. append and appendBlockStart treat
         * such a node as occupied even though its name is empty, and getNodeExpression renders it
         * as a bare parenthesis.
         */
        COMPARE_BLOCK_START, // 条件块开始 即‘(’
        COMPARE_BLOCK_END, // 条件块结束 即‘)’
        COMPARE_EQU, // 等于
        COMPARE_NOT_EQU, // 不等于
        COMPARE_LEFT_EQU, // 左相等，类似于Like 'xxx%'
        COMPARE_RIGHT_EQU, // 右相等，类似于Like '%xxx'
        COMPARE_MIDDLE_EQU, // 中间相等，类似于Like '%xx%'
        COMPARE_GRT, // 大于
        COMPARE_GRT_EQU, // 大于等于
        COMPARE_LES, // 小于
        COMPARE_LES_EQU, // 小于等于
        /**
         * In getNodeExpression either bound of this type is left out when missing, while
         * COMPARE_MID_EQU always prints both bounds.
         */
        COMPARE_MID, // 中间 >小值 并且 <大值
        COMPARE_MID_EQU, // 中间 >=小值 并且 <=大值
        COMPARE_IN;// 是否在另一个集合中
    };

    /**
     * 查找类型枚举
     */
    public enum FindType{
        /** 关系：或 */
        FIND_TYPE_OR,
        /** 关系：与 */
        FIND_TYPE_AND
    };

    /**
     * Normalizes a value before it is stored as a bound. Coded enum constants become their code,
     * and a List becomes a new ArrayList with each element normalized the same way. An array
     * becomes an ArrayList of its raw elements, and anything else, including null, is returned
     * unchanged. For example, a list of two EnumIntegerCode constants becomes a list of their two
     * codes.
     */
    public static Object getValue(Object propValue) {
        if (propValue == null)
            return null;
        // The checks run in this order, so an object implementing more than one code interface
        // yields its integer code first, then its string code, then its char code.
        if (propValue instanceof EnumIntegerCode) {
            return ((EnumIntegerCode) propValue).getCode();
        } else if (propValue instanceof EnumStringCode) {
            return ((EnumStringCode) propValue).getCode();
        } else if (propValue instanceof EnumCharCode) {
            return ((EnumCharCode) propValue).getCode();
        } else if (propValue instanceof List) {
            List<?> vals = (List<?>) propValue;
            int size;
            List<Object> newVals = new ArrayList<Object>(size =vals.size());
            for (int n = 0; n < size; n++)
                newVals.add(getValue(vals.get(n)));
            return newVals;
        } else if (propValue.getClass().isArray()) {
            // Elements are read through reflection so primitive arrays work too, each element
            // boxed. Unlike the List branch, the elements are not normalized.
            int len = Array.getLength(propValue);
            List<Object> arrVals = new ArrayList<Object>(len);
            for (int n = 0; n < len; n++)
                arrVals.add(Array.get(propValue, n));
            return arrVals;
        } else {
            return propValue;
        }
    }

    /**
     * 默认构造器
     */
    public FindProperty() {
        // An empty name plus these defaults is exactly the state getNodeExpression renders as "".
        // The empty name also lets append and appendBlockStart fill this node in place instead of
        // linking a new one.
        m_propertyName = "";
        // Every node starts as the head of its own one-node chain; append and the block methods
        // later point added nodes at another head.
        m_first = this;
        m_value = null;
        m_maxValue = null;

        // Without an explicit compare type a node uses the contains-style comparison, joins its
        // predecessor with AND and rejects empty values.
        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名，小值，大值，比较方式，名称比较方式,查找方式,允许空值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     * @param type
     *            小属性值比较方式
     * @param nameCompareType
     *            属性名称比较方式
     * @param findType
     *            命中关系方式
     * @param isAllowEmpty
     *            允许空值
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue, CompareType type,
            CompareType nameCompareType, FindType findType, boolean isAllowEmpty) {
        // A null name is stored as "" so expression building and the name checks in append and
        // appendBlockStart see an empty name instead of null.
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        // Both bounds go through getValue, so a coded enum or an array passed here is stored as
        // its code or as a list.
        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        // Callers should pass a non-null type, because getCompareTypeStr, getNodeExpression and
        // toString switch on it and switching on a null enum throws NullPointerException.
        m_compareType = type;
        m_nFindType = findType;
        m_bAllowEmpty = isAllowEmpty;

        // Only this constructor takes the name comparison from the caller, and every other
        // constructor fixes it to COMPARE_EQU. appendBlockStart and appendBlockEnd use it to set
        // the marker type here too.
        m_nNameCompareType = nameCompareType;
    }

    /**
     * 构造器 (属性名，小值，大值，比较方式，查找方式,允许空值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     * @param type
     *            小属性值比较方式
     * @param findType
     *            命中关系方式
     * @param isAllowEmpty
     *            允许空值
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue, CompareType type,
            FindType findType, boolean isAllowEmpty) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        m_compareType = type;
        m_nFindType = findType;
        m_bAllowEmpty = isAllowEmpty;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名，小值，大值，比较方式，查找方式)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     * @param type
     *            小属性值比较方式
     * @param findType
     *            命中关系方式
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue, CompareType type,
            FindType findType) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        m_compareType = type;
        m_nFindType = findType;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名，小值，大值，比较方式，允许空值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     * @param type
     *            小属性值比较方式
     * @param isAllowEmpty
     *            允许空值
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue,
            CompareType type, boolean isAllowEmpty) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        m_compareType = type;
        // Without a find type argument the node joins its predecessor with AND.
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = isAllowEmpty;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名，小值，大值，比较方式)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     * @param type
     *            小属性值比较方式
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue, CompareType type) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        m_compareType = type;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名，小值，大值，允许空值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     * @param isAllowEmpty
     *            允许空值
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue, boolean isAllowEmpty) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        
        // Each constructor that takes no compare type falls back to COMPARE_MIDDLE_EQU.
        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = isAllowEmpty;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名，小值，大值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            小属性值
     * @param propMaxValue
     *            大属性值
     */
    public FindProperty(String propName, Object propValue, Object propMaxValue) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = getValue(propMaxValue);

        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名,属性值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            属性值
     * @param isAllowEmpty
     *            允许空值
     */
    public FindProperty(String propName, Object propValue, boolean isAllowEmpty) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        // Single-value constructors leave the upper bound null, so hasMaxValue reports false and
        // getMaxValue returns the lower bound when that is set.
        m_maxValue = null;

        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = isAllowEmpty;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名,属性值)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            属性值
     */
    public FindProperty(String propName, Object propValue) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = null;

        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名,属性值,比较方式)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            属性值
     * @param compareType
     *            比较方式
     */
    public FindProperty(String propName, Object propValue, CompareType compareType) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = null;

        m_compareType = compareType;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名,属性值,比较方式, 命中方式)
     * 
     * @param propName
     *            属性名称
     * @param propValue
     *            属性值
     * @param compareType
     *            比较方式
     * @param findType
     *            命中方式
     */
    public FindProperty(String propName, Object propValue, CompareType compareType, FindType findType)
    {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = getValue(propValue);
        m_maxValue = null;

        m_compareType = compareType;
        m_nFindType = findType;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名,允许空值)
     * 
     * @param propName
     *            属性名称
     * @param isAllowEmpty
     *            允许空值
     */
    public FindProperty(String propName, boolean isAllowEmpty) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        // With both bounds null, hasMinValue and hasMaxValue report false. The node still matches
        // no default-node check in getNodeExpression once its name is non-empty.
        m_value = null;
        m_maxValue = null;

        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = isAllowEmpty;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 构造器 (属性名)
     * 
     * @param propName
     *            属性名称
     */
    public FindProperty(String propName) {
        if (propName != null)
            m_propertyName = propName;
        else
            m_propertyName = "";
        m_first = this;

        m_value = null;
        m_maxValue = null;

        m_compareType = CompareType.COMPARE_MIDDLE_EQU;
        m_nFindType = FindType.FIND_TYPE_AND;
        m_bAllowEmpty = false;

        m_nNameCompareType = CompareType.COMPARE_EQU;
    }

    /**
     * 复制整个条件链表，返回与当前节点对应的复制节点
     * 
     * @return 复制的对象
     */
    @Override
    public Object clone() {
        // Copying starts at the head, so the whole chain is copied no matter which node clone is
        // called on.
        FindProperty first = (this == m_first || m_first == null) ? this : m_first;
        // The head copy is built with the full constructor, which makes it its own head. The
        // cached hasMinValue and hasMaxValue flags are not copied and are recomputed on demand.
        first = new FindProperty(first.m_propertyName, first.m_value, first.m_maxValue,
                first.m_compareType, first.m_nNameCompareType, first.m_nFindType,
                first.m_bAllowEmpty);
        FindProperty result = first;
        // next walks the original chain from the second node while cur tracks the tail of the
        // copy, so both advance one node per pass.
        for (FindProperty next = m_first.m_next, cur = first; next != null; next = next.m_next, cur = cur.m_next)
        {
            FindProperty newObj = new FindProperty(next.m_propertyName, next.m_value,
                    next.m_maxValue, next.m_compareType, next.m_nNameCompareType,
                    next.m_nFindType, next.m_bAllowEmpty);
            // Every copied node points at the new head, so the copy shares no links with the
            // original chain.
            newObj.m_first = first;
            cur.m_next = newObj;
            // The node being cloned is found by identity. Called on the third node, clone returns
            // the copy of the third node, still linked to the copied head and to all following
            // copies.
            if (next == this)
                result = newObj;
        }

        return result;
    }

    /**
     * 根据提取指定的时间信息， 指定内容的值，在查找条件中必须是日期或是长整型类型 指定内容参考： Calendar
     */
    public final int getTime(int TimeField) {
        try {
            // The Calendar uses the locale from Globals and the default time zone, so the same
            // instant can yield different fields under a different zone.
            Calendar objCalender = Calendar.getInstance(Globals.getLocale());
            Date objDate;
            // The lower bound is used as a Date when it is one. Otherwise it goes through
            // Util.toLong with -1L as the default and is taken as milliseconds since the epoch.
            if (m_value instanceof Date)
                objDate = (Date) m_value;
            else
            {
                long lTime = Util.toLong(m_value, -1L);
                objDate = new Date(lTime);
            }

            objCalender.setTime(objDate);
            // Calendar 的月份从0开始
            if (TimeField == Calendar.MONTH) {
                // Calendar months run from 0, so a March date returns 3 rather than 2; every other
                // field is returned as Calendar gives it.
                return objCalender.get(TimeField) + 1;
            } else {
                return objCalender.get(TimeField);
            }
        } catch (Exception e) {
            // Any exception, such as an unsupported field number, is logged and reported as -1,
            // which getTimeStr turns into an empty string.
            log.error("读取查找条件的时间项：", e);
            return -1;
        }
    }

    /**
     * 获取时间值
     * 
     * @param nTimeField
     *            时间类型 指定内容参考： Calendar
     * @return 获取到的字符串，如果错误返回 空字符串
     */
    public final String getTimeStr(int nTimeField) {
        int nTime;
        nTime = getTime(nTimeField);
        // Only a negative result counts as failure, so a real field value of 0, such as hour 0,
        // still gives "0".
        if (nTime >= 0)
            return String.valueOf(nTime);
        else
            return "";
    }

    /**
     * 根据提取指定的时间信息， 指定内容的值，在查找条件中必须是日期或是长整型类型 指定内容参考： Calendar
     * 
     * @return 获得到的时间信息
     */
    public final int getMaxTime(int nTimeField) {
        // Same steps as getTime, but on the upper bound. It reads m_maxValue directly, without the
        // fallback to the lower bound that getMaxValue applies.
        try {
            Calendar objCalender = Calendar.getInstance(Globals.getLocale());
            Date objDate;
            if (m_maxValue instanceof Date)
                objDate = (Date) m_maxValue;
            else
            {
                long lTime = Util.toLong(m_maxValue, -1L);
                objDate = new Date(lTime);
            }

            objCalender.setTime(objDate);
            // Calendar 的月份从0开始
            if (nTimeField == Calendar.MONTH) {
                return objCalender.get(nTimeField) + 1;
            } else {
                return objCalender.get(nTimeField);
            }
        } catch (Exception e) {
            log.error("读取查找条件的时间项：", e);
            return -1;
        }
    }

    /**
     * 获取最大的时间值
     * 
     * @param nTimeField
     *            时间类型 指定内容参考： Calendar
     * @return 获取到的字符串，如果错误返回 空字符串
     */
    public final String getMaxTimeStr(int nTimeField) {
        int nTime;
        nTime = getMaxTime(nTimeField);
        // A negative result from getMaxTime means failure and becomes an empty string.
        if (nTime >= 0)
            return String.valueOf(nTime);
        else
            return "";
    }

    /**
     * 获取是否设置了允许空值
     * 
     * @return 是否设置了允许空值
     */
    public final boolean isAllowEmpty() {
        return m_bAllowEmpty;
    }

    /**
     * 获取比较方式
     * 
     * @return 比较方式
     */
    public final CompareType getCompareType() {
        return m_compareType;
    }

    /**
     * 获取比较方式的字符串
     * 
     * @return 比较方式字符串
     */
    public final String getCompareTypeStr() {
        String strCmpType;
        // Every case yields the constant's own name. The block markers reach the default, which
        // gives the same name through String.valueOf because CompareType does not override
        // toString.
        switch (m_compareType) {
        case COMPARE_EQU: // 等于
            strCmpType = "COMPARE_EQU";
            break;
        case COMPARE_ERROR: // 无效的比较
            strCmpType = "COMPARE_ERROR";
            break;
        case COMPARE_GRT: // 大于
            strCmpType = "COMPARE_GRT";
            break;
        case COMPARE_GRT_EQU: // 大于等于
            strCmpType = "COMPARE_GRT_EQU";
            break;
        case COMPARE_IN: // 是否在另一个集合中
            strCmpType = "COMPARE_IN";
            break;
        case COMPARE_LEFT_EQU: // 左相等，类似于Like 'xxx%'
            strCmpType = "COMPARE_LEFT_EQU";
            break;
        case COMPARE_LES: // 小于
            strCmpType = "COMPARE_LES";
            break;
        case COMPARE_LES_EQU: // 小于等于
            strCmpType = "COMPARE_LES_EQU";
            break;
        case COMPARE_MID: // 中间 >小值 并且 <大值
            strCmpType = "COMPARE_MID";
            break;
        case COMPARE_MID_EQU: // 中间 >=小值 并且 <=大值
            strCmpType = "COMPARE_MID_EQU";
            break;
        case COMPARE_MIDDLE_EQU: // 中间相等，类似于Like '%xx%'
            strCmpType = "COMPARE_MIDDLE_EQU";
            break;
        case COMPARE_NOT_EQU: // 不等于
            strCmpType = "COMPARE_NOT_EQU";
            break;
        case COMPARE_RIGHT_EQU: // 右相等，类似于Like '%xxx'
            strCmpType = "COMPARE_RIGHT_EQU";
            break;
        default:
            strCmpType = String.valueOf(m_compareType);
            break;
        }

        return strCmpType;
    }

    /**
     * 获取查找的集合类型(与，或)
     * 
     * @return m_nFindType 查找的集合类型(与，或)
     */
    public final FindType getFindType() {
        return m_nFindType;
    }

    /**
     * 获取查找方式的文字
     * 
     * @return 查找方式的文字
     */
    public final String getFindTypeStr() {
        return getFindTypeStr(m_nFindType);
    }

    /**
     * 获取查找方式的文字
     * 
     * @param nFindType
     *            查找方式
     * @return 查找方式的文字
     */
    public static final String getFindTypeStr(FindType nFindType) {
        // nFindType must not be null, since switching on a null enum throws NullPointerException.
        switch (nFindType) {
        case FIND_TYPE_AND:
            return "FIND_TYPE_AND";
        case FIND_TYPE_OR:
            return "FIND_TYPE_OR";
        default:
            return String.valueOf(nFindType);
        }
    }

    /**
     * 返回-最大值
     * 
     * @return 返回-最大值
     */
    public final Object getMaxValue() {
        // A missing upper bound, null or an empty string, falls back to the lower bound when that
        // is non-null. With min 5 and max null this returns 5, which makes COMPARE_MID_EQU
        // describe the single value 5. If both are missing the stored upper bound is returned as
        // it is.
        if ( (m_maxValue == null || (m_maxValue instanceof String && m_maxValue.toString().length() == 0))// 空值
                && m_value != null) { // 非空
            return m_value;
        } else {
            return m_maxValue;
        }
    }

    /**
     * 判断是否有最大值
     * @return 是否有最大值
     */
    public final boolean hasMaxValue() {
        // The answer is computed once and cached. After construction m_maxValue changes only
        // through setMaxValue and append, and both clear the cache.
        if (m_hasMaxValue == null) {
            boolean isString = (m_maxValue instanceof String);
            // Any non-String value counts, including 0 or an empty list. A String counts only when
            // non-empty, so "" gives false and "0" gives true.
            m_hasMaxValue = (m_maxValue != null && !isString) || (isString && m_maxValue.toString().length() > 0);
            return m_hasMaxValue;
        }
        return m_hasMaxValue;
    }

    /**
     * 判断是否有最小值
     * @return 是否有最小值
     */
    public final boolean hasMinValue() {
        if (m_hasMinValue == null) {
            boolean isString = (m_value instanceof String);
            // Same rule as hasMaxValue applied to the lower bound: null and "" give false,
            // anything else gives true.
            m_hasMinValue = (m_value != null && !isString) || (isString && m_value.toString().length() > 0);
            return m_hasMinValue;
        }
        return m_hasMinValue;
    }

    /**
     * 返回-属性名
     * 
     * @return 返回-属性名
     */
    public final String getPropertyName() {
        return m_propertyName;
    }

    /**
     * 返回-属性值
     * 
     * @return 返回-属性值
     */
    public final Object getValue() {
        return m_value;
    }

    /**
     * 设置是否允许为空值
     * @param bAllowEmpty 是否允许为空值
     */
    public final void setAllowEmpty(boolean bAllowEmpty) {
        m_bAllowEmpty = bAllowEmpty;
    }

    /**
     * 设置比较方式
     * 
     * @param nCompareType
     *            比较方式
     */
    public final void setCompareType(CompareType nCompareType) {
        m_compareType = nCompareType;
    }

    /**
     * 设置查找的关系(与、或)
     * 
     * @param nFindType
     *            查找的关系
     */
    public final void setFindType(FindType nFindType) {
        m_nFindType = nFindType;
    }

    /**
     * 设置最大值 <br/>
     * 备注：使用 COMPARE_MID 或 COMPARE_MID_EQU 比较方式的时候，最大值有效。
     * 
     * @param maxValue
     *            最大值
     */
    public final void setMaxValue(Object maxValue) {
        m_maxValue = maxValue;
        // Clearing the cache makes the next hasMaxValue call recompute from the new value.
        m_hasMaxValue = null;
    }

    /**
     * 设置属性名
     * 
     * @param strPropertyName
     *            属性名
     */
    public final void setPropertyName(String strPropertyName) {
        // A null name is ignored and the old name kept, so the name is never null after
        // construction.
        if (strPropertyName != null)
            m_propertyName = strPropertyName;
    }

    /**
     * 设置属性值
     * 
     * @param value
     *            属性值
     */
    public final void setValue(Object value) {
        m_value = value;
        // Clearing the cache makes the next hasMinValue call recompute from the new value.
        m_hasMinValue = null;
    }

    /**
     * 获取name的比较方式
     * 
     * @return name的比较方式
     */
    public final CompareType getNameCompareType() {
        return m_nNameCompareType;
    }

    /**
     * 设置name的比较方式
     * 
     * @param nNameCompareType
     *            name的比较方式
     */
    public final void setNameCompareType(CompareType nNameCompareType) {
        m_nNameCompareType = nNameCompareType;
    }

    /**
     * 向链表的尾部添加一个查询节点
     * 如果当前节点是空的，直接用添加的节点内容填充当前节点；否则把添加的节点接在链表尾部。
     * @param findProperty 添加的的查询节点
     * @return 链表的第一个节点，节点已在链表中时返回 null
     */
    public FindProperty append(FindProperty findProperty) {
        // A null argument changes nothing, and the current head is returned.
        if (findProperty != null) {
            // An empty node that is not a block marker is filled in place. It takes the argument's
            // fields and its successor, and the argument object itself is not linked into the
            // chain.
            if ((m_propertyName == null || m_propertyName.length() <= 0)
                    && m_compareType != CompareType.COMPARE_BLOCK_START
                    && m_compareType != CompareType.COMPARE_BLOCK_END) {
                m_propertyName = findProperty.m_propertyName;
                m_value = findProperty.m_value;
                m_maxValue = findProperty.m_maxValue;
                m_compareType = findProperty.m_compareType;
                m_nFindType = findProperty.m_nFindType;
                m_bAllowEmpty = findProperty.m_bAllowEmpty;
                m_nNameCompareType = findProperty.m_nNameCompareType;
                m_next = findProperty.m_next;
                m_hasMinValue = null;
                m_hasMaxValue = null;
                // This returns this node rather than m_first, and the two differ when the reused
                // empty node is not the head.
                return this;
            } else {
                // The walk to the tail checks identity on each node so that a node object already
                // in the chain after this one is not linked a second time; appending the tail to
                // itself is caught this way.
                FindProperty next = this;
                while (next.getNext() != null) {
                    if (next == findProperty) {
                        log.error("条件：{} 已经在条件：{} 的链表中！", findProperty, this);
                        return null;
                    }
                    next = next.getNext();
                }
                // The loop stops before comparing the tail itself, so the tail is checked here.
                if (next == findProperty) {
                    log.error("条件：{} 已经在条件：{} 的链表中！", findProperty, this);
                    return null;
                }
                next.m_next = findProperty;
                // The appended node is pointed at this chain's head, so getFirst, appendBlockEnd
                // and clone called on it work from that head.
                findProperty.m_first = next.m_first;
            }
        }
        return m_first;
    }

    /**
     * 向链表的尾部添加一个条件块的开始标记 即‘(’
     * @return 条件块开始的条件
     */
    public FindProperty appendBlockStart() {
        // The new marker joins its predecessor with this node's own find type.
        return appendBlockStart(getFindType());
    }

    /**
     * 向链表的尾部添加一个条件块的开始标记 即‘(’
     * @param findType 与上一个条件的关系
     * @return 条件块开始的条件
     */
    public FindProperty appendBlockStart(FindType findType) {
        // Same reuse rule as append: an empty, non-marker node becomes the '(' itself, and this
        // node is returned.
        if ((m_propertyName == null || m_propertyName.length() <= 0)
                && m_compareType != CompareType.COMPARE_BLOCK_START
                && m_compareType != CompareType.COMPARE_BLOCK_END) {
            m_compareType = CompareType.COMPARE_BLOCK_START;
            m_nNameCompareType = CompareType.COMPARE_BLOCK_START;
        } else {
            FindProperty next = this;
            // The marker gets an empty name, no values, the given find type and this node's
            // allow-empty flag, with both compare types set to the start marker.
            FindProperty lastFindProperty = new FindProperty(null, null, null,
                    CompareType.COMPARE_BLOCK_START,
                    CompareType.COMPARE_BLOCK_START,
                    findType, isAllowEmpty());
            // No identity check is needed here, because the marker is always a fresh node.
            while (next.getNext() != null) {
                next = next.getNext();
            }
            next.m_next = lastFindProperty;
            lastFindProperty.m_first = m_first;
            return lastFindProperty;
        }
        return this;
    }

    /**
     * 向链表的尾部添加一个条件块结束的标记 即‘)’
     * @return 条件块结束的条件
     */
    public FindProperty appendBlockEnd() {
        // 获取未关闭的条件块个数
        int flagNum = 0;
        // Counting runs over the whole chain from the head, not from this node, and next is left
        // on the tail so the new marker can be linked there.
        FindProperty next = m_first;
        while (next != null) {
            switch (next.m_compareType) {
            case COMPARE_BLOCK_START:
                flagNum++;
                break;
            case COMPARE_BLOCK_END:
                flagNum--;
                break;
            default:
                break;
            }
            if (next.getNext() == null)
                break;
            next = next.getNext();
        }
        // A ')' is added only while more '(' than ')' are open. For the chain ( A ( B the count is
        // 2, so one call adds ')' and a second call adds another. With none open the error is
        // logged, the chain is unchanged, and this node is returned.
        if (flagNum > 0) {
            FindProperty lastFindProperty = new FindProperty(null, null, null,
                    CompareType.COMPARE_BLOCK_END,
                    CompareType.COMPARE_BLOCK_END,
                    getFindType(), isAllowEmpty());
            next.m_next = lastFindProperty;
            lastFindProperty.m_first = m_first;
            return lastFindProperty;
        } else {
            log.error("条件前没有未闭合的条件块！");
        }
        return this;
    }

    /**
     * 获取第一个查询节点
     * @return 第一个查询节点
     */
    public final FindProperty getFirst() {
        return m_first;
    }

    /**
     * 获取下一个查询节点
     * @return 下一个查询节点
     */
    public final FindProperty getNext() {
        return m_next;
    }

    /**
     * 获取链表迭代器
     * @return 迭代器
     */
    public Iterator<FindProperty> iterator() {
        // Iteration starts at this node, not at the head, and runs to the tail.
        return new FindPropertyIterator(this);
    }

    /**
     * 链表迭代器内部类
     */
    private class FindPropertyIterator implements Iterator<FindProperty>
    {
        /**
         * 迭代器的首节点
         */
        FindProperty m_firstNode;

        /**
         * 迭代器的当前节点
         */
        FindProperty m_currentNode;

        /**
         * 迭代器最后返回的节点
         */
        FindProperty m_lastNode;

        /**
         * 内部类构造函数
         * @param first 链表的首节点
         */
        public FindPropertyIterator(FindProperty first) {
            // The starting node is kept so remove can search for predecessors from it and never
            // unlinks it.
            m_firstNode = first;
            m_currentNode = first;
        }

        public boolean hasNext() {
            return m_currentNode != null;
        }

        /**
         * hasNext must be true before calling, since the finally step reads the successor of the
         * current node. The current node is returned first, and the cursor then advances.
         */
        public FindProperty next() {
            try {
                m_lastNode = m_currentNode;
                return m_currentNode;
            } finally {
                m_currentNode = m_currentNode.m_next;
            }
        }

        /**
         * 删除当前节点条件，当前节点为首节点或者为空时不做处理
         */
        @Override
        public void remove() {
            // Unlinks m_lastNode, the node that next() returned last. The starting node is never
            // removed. The search for its predecessor starts from the iterator's starting node.
            if (m_lastNode != m_firstNode && m_lastNode != null) {
                FindProperty upNode;
                // The empty-body loop stops at the node whose successor is the one to unlink. The
                // cursor needs no change, because it already points past the removed node.
                for (upNode = m_firstNode; upNode.m_next != m_lastNode; upNode = upNode.m_next);
                upNode.m_next = m_lastNode.m_next;
                // Clearing the last node makes a second remove without a new next() do nothing.
                m_lastNode = null;
            }
        }
    }

    /**
     * 获取当前节点的规范表达式
     * @return 当前节点的规范表达式
     */
    public String getNodeExpression() {
        StringBuffer sbuf = new StringBuffer();
        // A node still in exactly the default-constructor state and alone in its chain renders as
        // an empty string.
        if (this == m_first && m_next == null && "".equals(m_propertyName) && m_value == null
                && m_maxValue == null && m_compareType == CompareType.COMPARE_MIDDLE_EQU
                && m_nFindType == FindType.FIND_TYPE_AND && m_bAllowEmpty == false
                && m_nNameCompareType == CompareType.COMPARE_EQU) {
            return "";
        }

        // Single-value types print only the lower bound, with a null value treated as empty and
        // turned to text by StringUtils.toString. For the name age, COMPARE_GRT and a value
        // rendered as 18, the result is age > 18.
        Object val = getValue();
        if (val == null)
            val = "";
        val = StringUtils.toString(val);
        switch (m_compareType) {
        case COMPARE_EQU: // 等于
            sbuf.append(getPropertyName()).append(" == ").append(val);
            break;
        case COMPARE_GRT: // 大于
            sbuf.append(getPropertyName()).append(" > ").append(val);
            break;
        case COMPARE_GRT_EQU: // 大于等于
            sbuf.append(getPropertyName()).append(" >= ").append(val);
            break;
        case COMPARE_IN: // 是否在另一个集合中
            sbuf.append(getPropertyName()).append(" in '").append(val).append('\'');
            break;
        case COMPARE_LEFT_EQU: // 左相等，类似于Like 'xxx%'
            sbuf.append(getPropertyName()).append(" like '").append(val).append("%'");
            break;
        case COMPARE_LES: // 小于
            sbuf.append(getPropertyName()).append(" < ").append(val);
            break;
        case COMPARE_LES_EQU: // 小于等于
            sbuf.append(getPropertyName()).append(" <= ").append(val);
            break;
        case COMPARE_MID: // 中间 >小值 并且 <大值
            // Each bound of COMPARE_MID is printed only when present. The lower part needs a
            // non-empty rendered value, and the upper part needs a non-null stored upper bound. So
            // an empty lower bound with upper bound 10 gives age < 10, and both set gives age > 1
            // and age < 10.
            if (val != null && val.toString().length() > 0) {
                sbuf.append(getPropertyName()).append(" > ").append(val);
                if (m_maxValue != null || (m_maxValue instanceof String && m_maxValue.toString().length() > 0)) {
                    sbuf.append(" and ");
                }
            }
            if (m_maxValue != null || (m_maxValue instanceof String && m_maxValue.toString().length() > 0)) {
                sbuf.append(getPropertyName()).append(" < ").append(getMaxValue());
            }
            break;
        case COMPARE_MID_EQU: // 中间 >=小值 并且 <=大值
            // COMPARE_MID_EQU always prints both bounds. A missing upper bound is replaced through
            // getMaxValue, so a lower bound rendered as 5 with no upper bound gives x >= 5 and x
            // <= 5.
            sbuf.append(getPropertyName()).append(" >= ").append(val).append(" and ").append(getPropertyName()).append(" <= ").append(getMaxValue());
            break;
        case COMPARE_MIDDLE_EQU: // 中间相等，类似于Like '%xx%'
            sbuf.append(getPropertyName()).append(" like '%").append(val).append("%'");
            break;
        case COMPARE_NOT_EQU: // 不等于
            sbuf.append(getPropertyName()).append(" != ").append(val);
            break;
        case COMPARE_RIGHT_EQU: // 右相等，类似于Like '%xxx'
            sbuf.append(getPropertyName()).append(" like '%").append(val).append('\'');
            break;
        // Markers return before the buffer is used, so no property name is printed for them.
        case COMPARE_BLOCK_START:
            return "(";
        case COMPARE_BLOCK_END:
            return ")";
        default:
            sbuf.append("无效");
            break;
        }
        return sbuf.toString();
    }
    
    /**
     * 获取条件的规范表达式
     * @return 条件的规范表达式
     */
    public String getExpression() {
        // The walk runs from this node, not from the head, to the tail, so calling it on a middle
        // node renders only the rest of the chain.
        StringBuffer sbuf = new StringBuffer();
        FindProperty pre = null;
        FindProperty next = this;
        int n = 0;
        while (next != null) {
            // Each node after the first is preceded by a space and, unless it is ')' or follows
            // '(', by its own find type as AND or OR. The first node's find type is never printed.
            // Nodes A, '(' with OR, B, C with OR and ')' give A  OR ( B  OR C ), with double
            // spaces around each connector.
            if (n > 0) {
                sbuf.append(' ');
                if (next.getCompareType() != CompareType.COMPARE_BLOCK_END
                        && !(pre != null && pre.getCompareType() == CompareType.COMPARE_BLOCK_START)) {
                    sbuf.append((next.getFindType() == FindType.FIND_TYPE_AND
                            ? " AND " : " OR "));
                }
            }
            sbuf.append(next.getNodeExpression());
            pre = next;
            next = (next != null ? next.getNext() : null);
            n++;
        }
        return sbuf.toString();
    }
    
    /**
     * 获取条件的字符串表达
     * @return 条件的字符串表达
     */
    @Override
    public String toString()
    {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(getClass().getSimpleName()).append('@').append(
                Integer.toHexString(hashCode()));
        // Only a head node includes the whole chain's expression, so the text for a non-head node
        // shows just its own fields.
        if (m_first == this) {
            sbuf.append(' ').append(getExpression());
        }
        // The fields follow as tab-separated labelled pairs, with the bounds turned to text by
        // StringUtils.toString.
        sbuf.append(" 属性名=").append(m_propertyName)
            .append("\t小值=").append(StringUtils.toString(m_value))
            .append("\t大值=").append(StringUtils.toString(m_maxValue))
            .append("\t比较方式=");
        switch(m_compareType) {
        case COMPARE_EQU: // 等于
            sbuf.append("COMPARE_EQU");
            break;
        case COMPARE_GRT: // 大于
            sbuf.append("COMPARE_GRT");
            break;
        case COMPARE_GRT_EQU: // 大于等于
            sbuf.append("COMPARE_GRT_EQU");
            break;
        case COMPARE_IN: // 是否在另一个集合中
            sbuf.append("COMPARE_IN");
            break;
        case COMPARE_LEFT_EQU: // 左相等，类似于Like 'xxx%'
            sbuf.append("COMPARE_LEFT_EQU");
            break;
        case COMPARE_LES: // 小于
            sbuf.append("COMPARE_LES");
            break;
        case COMPARE_LES_EQU: // 小于等于
            sbuf.append("COMPARE_LES_EQU");
            break;
        case COMPARE_MID: // 中间 >小值 并且 <大值
            sbuf.append("COMPARE_MID");
            break;
        case COMPARE_MID_EQU: // 中间 >=小值 并且 <=大值
            sbuf.append("COMPARE_MID_EQU");
            break;
        case COMPARE_MIDDLE_EQU: // 中间相等，类似于Like '%xx%'
            sbuf.append("COMPARE_MIDDLE_EQU");
            break;
        case COMPARE_NOT_EQU: // 不等于
            sbuf.append("COMPARE_NOT_EQU");
            break;
        case COMPARE_RIGHT_EQU: // 右相等，类似于Like '%xxx'
            sbuf.append("COMPARE_RIGHT_EQU");
            break;
        case COMPARE_BLOCK_START:
            sbuf.append("COMPARE_BLOCK_START");
            break;
        case COMPARE_BLOCK_END:
            sbuf.append("COMPARE_BLOCK_END");
            break;
        default:
            sbuf.append("无效");
            break;
        }
        sbuf.append("\t查找类型=");
        switch(m_nFindType) {
        case FIND_TYPE_AND:
            sbuf.append("FIND_TYPE_AND");
            break;
        case FIND_TYPE_OR:
            sbuf.append("FIND_TYPE_OR");
            break;
        default:
            sbuf.append("无效");
            break;
        }
        // The closing marks say whether this node is the head of its chain and whether it has a
        // successor.
        if (m_first != this) {
            sbuf.append("非");
        }
        sbuf.append("首条件");
        if (m_next != null) {
            sbuf.append("\t有后续条件");
        }
        return sbuf.toString();
    }
}
