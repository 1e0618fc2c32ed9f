/*
 * Orders Data objects for sorting by a named property, by modification time or by creation time,
 * ascending or descending. Each constructor fixes the mode, the direction and the property. A
 * property name that starts with "_int_" switches to a numeric comparison on the rest of the name.
 * compare swaps its arguments for ascending order, so every branch can compute o2 against o1. Any
 * mode other than SORT_PROP, SORT_MODTIME or SORT_GENTIME compares as equal, as does a null
 * argument, which also records an error message.
 */
package com.lornelor.model.data;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Data类的数据排序的比较。
 *
 */
public class DataComparator implements Comparator<Data>, Serializable
{
    public static final long serialVersionUID = 1L;

    //--------------------------------------------------------------------------------
    public String m_strErrorMessage = null;

    /**
     * 返回类错误的原因。
     * 
     * @return 错误原因
     */
    public String getErrorMessage(){
        return m_strErrorMessage;
    }
    /**
     * 按属性值排序。
     */
    public final static int SORT_PROP = -1;
    /**
     * 按编号排序。
     */
    public final static int SORT_ID = 1;
    /**
     * 按用户编号排序。
     */
    public final static int SORT_USERID = 2;
    /**
     * 按产生时间排序。
     */
    public final static int SORT_GENTIME = 3;
    /**
     * 按修改时间排序。
     */
    public final static int SORT_MODTIME = 4;
    /**
     * 按名称1排序。
     */
    public final static int SORT_NAME1 = 5;
    /**
     * 按名称2排序。
     */
    public final static int SORT_NAME2 = 6;
    /**
     * 按备注1排序。
     */
    public final static int SORT_NOTE1 = 7;
    /**
     * 按备注2排序。
     */
    public final static int SORT_NOTE2 = 8;
    /**
     * 按备注3排序。
     */
    public final static int SORT_NOTE3 = 9;
    /**
     * 按重量排序。
     */
    public final static int SORT_WEIGHT = 10;
    /**
     * 按长排序。
     */
    public final static int SORT_LENGTH = 11;
    /**
     * 按宽排序。
     */
    public final static int SORT_WIDTH = 12;
    /**
     * 按高排序。
     */
    public final static int SORT_HIDTH = 13;
    /**
     * 按价格排序。
     */
    public final static int SORT_PRICE = 14;
    /**
     * 按单位排序。
     */
    public final static int SORT_UNIT = 15;
    /**
     * 按促销开始时间排序。
     */
    public final static int SORT_STARTTIME = 16;
    /**
     * 按促销结束时间排序。
     */
    public final static int SORT_ENDTIME = 17;
    /**
     * 按状态排序。
     */
    public final static int SORT_STATUS = 18;

    /**
     * 按属性表示的值的类型排序 - 字符串。
     */
    public final static int SORT_TYPE_STRING = 0;

    /**
     * 按属性表示的值的类型排序 - 数字。
     */
    public final static int SORT_TYPE_INT = 1;

    //--------------------------------------------------------------------------------
    /**
     * 排序的标志。
     */
    private int iOrderBy;

    /**
     * 是否为降序排列。默认为升序。
     */
    private boolean bOrderDesc;

    /**
     * 比较的属性的名字。
     */
    private String strPropName;

    /**
     * 比较的属性的类型。
     */
    private int iOrderType;

    //--------------------------------------------------------------------------------
    /**
     * 指定排列顺序的比较器。构造函数。
     * 
     * @param orderBy 排列的顺序。
     * @param desc 排列的顺序。true：降序，false：升序。默认为升序。
     * @param prop 比较的属性的名字。如果为“_int_”开头，则表示比较数字，
     */
    public DataComparator(int orderBy, boolean desc, String prop){
        iOrderBy = orderBy;
        bOrderDesc = desc;
        // The prefix "_int_" is five characters long, so substring(5) drops it: "_int_price"
        // compares the property "price" as a number, while "price" compares it as a string.
        if(prop == null || !prop.startsWith("_int_")){
            strPropName = prop;
            iOrderType = SORT_TYPE_STRING;
        }
        else{
            strPropName = prop.substring(5);
            iOrderType = SORT_TYPE_INT;
        }
    }
    /**
     * 指定排列顺序的比较器。传入比较的方式。构造函数。
     * 
     * @param orderBy 排列的顺序。
     * @param desc 排列的顺序。true：降序，false：升序。默认为升序。
     */
    public DataComparator(int orderBy, boolean desc){
        iOrderBy = orderBy;
        bOrderDesc = desc;
        strPropName = null;
        iOrderType = SORT_TYPE_STRING;
    }
    /**
     * 指定排列顺序的比较器。构造函数。按照升序排列。
     * 
     * @param orderBy 排列的顺序。
     * @param prop 比较的属性的名字。如果为“_int_”开头，则表示比较数字，
     */
    public DataComparator(int orderBy, String prop){
        iOrderBy = orderBy;
        bOrderDesc = false;
        if(prop == null || !prop.startsWith("_int_")){
            strPropName = prop;
            iOrderType = SORT_TYPE_STRING;
        }
        else{
            strPropName = prop.substring(5);
            iOrderType = SORT_TYPE_INT;
        }
    }
    /**
     * 指定排列顺序的比较器。构造函数。
     * 
     * @param prop 比较的属性的名字。
     * @param desc 排列的顺序。true：降序，false：升序。默认为升序。
     */
    public DataComparator(String prop, boolean desc){
        // Starts as SORT_PROP and is replaced only if prop parses as an integer: "4" selects
        // SORT_MODTIME, while "name" or null throws inside the try and keeps SORT_PROP.
        iOrderBy = SORT_PROP;
        try{
            iOrderBy = new Integer(prop);
        }
        catch(Exception ignore){
        }
        bOrderDesc = desc;
        if(prop == null || !prop.startsWith("_int_")){
            strPropName = prop;
            iOrderType = SORT_TYPE_STRING;
        }
        else{
            strPropName = prop.substring(5);
            iOrderType = SORT_TYPE_INT;
        }
    }
    /**
     * 指定排列顺序的比较器。传入比较的方式。构造函数。按照升序排列。
     * 
     * @param orderBy 排列的顺序。
     */
    public DataComparator(int orderBy){
        iOrderBy = orderBy;
        bOrderDesc = false;
        strPropName = null;
        iOrderType = SORT_TYPE_STRING;
    }
    /**
     * 指定排列顺序的比较器。按照升序排列。
     * 
     * @param prop 比较的属性的名字。
     */
    public DataComparator(String prop){
        iOrderBy = SORT_PROP;
        try{
            iOrderBy = new Integer(prop);
        }
        catch(Exception ignore){
        }
        bOrderDesc = false;
        if(prop == null || !prop.startsWith("_int_")){
            strPropName = prop;
            iOrderType = SORT_TYPE_STRING;
        }
        else{
            strPropName = prop.substring(5);
            iOrderType = SORT_TYPE_INT;
        }
    }
    /**
     * 默认的比较器。构造函数。
     */
    public DataComparator(){
        // Mode 0 matches no branch in compare, so this comparator ranks every pair as equal.
        iOrderBy = 0;
        bOrderDesc = false;
        strPropName = null;
        iOrderType = SORT_TYPE_STRING;
    }

    //--------------------------------------------------------------------------------
    /**
     * 执行的比较。
     * 
     * @param object1 需要比较的第一个对象。
     * @param object2 需要比较的第二个对象。
     */
    public int compare(Data object1, Data object2){
        Data o1, o2;

        // Swapping the arguments for ascending order lets each branch compute o2 minus o1. For
        // example, with ascending order and modification times 100 and 300, the result is 100 -
        // 300 = -200, so object1 sorts first.
        if(!bOrderDesc){
            o1 = object2;
            o2 = object1;
        }
        else{
            o1 = object1;
            o2 = object2;
        }
        if(o1 == null || o2 == null){
            m_strErrorMessage = "比较的项目不是数据类型。";
            return (0);
        }
        // 检验可不可以比较
        long lResult = 0;
        if(iOrderBy == SORT_PROP){
            // Numeric properties default to -1.0 when absent. The doubles are compared directly,
            // so values less than 1 apart still order: 2.7 against 2.2 does not give 0.
            if(iOrderType == SORT_TYPE_INT)
                return Double.compare(o2.getPropDouble(strPropName, -1.0), o1.getPropDouble(strPropName, -1.0));
            else
                return o2.getPropString(strPropName).compareTo(o1.getPropString(strPropName));
        }
        else if(iOrderBy == SORT_MODTIME){
            // The difference is computed in long so that large timestamp gaps do not overflow
            // before the clamp below.
            lResult = o2.getModTime() - o1.getModTime();
        }
        else if(iOrderBy == SORT_GENTIME){
            lResult = o2.getGenTime() - o1.getGenTime();
        }
        else
            return (0);
        // Casting the long straight to int could flip the sign: a gap of 3,000,000,000 would
        // become -1,294,967,296. Clamping keeps it at Integer.MAX_VALUE, so the order stays
        // correct.
        if(lResult >= Integer.MAX_VALUE)
            lResult = Integer.MAX_VALUE;
        else
            if(lResult <= Integer.MIN_VALUE)
                lResult = Integer.MIN_VALUE;
        return ((int)lResult);
    }

}
