/*
 * Orders Catalog objects by one field chosen with a SORT_ code, or by a named property under
 * SORT_PROP. The constructors fix the field code, the direction and, for properties, numeric or
 * string comparison. compare reads only these settings, so one instance gives a consistent order.
 * Fields without a comparison, and any exception thrown while comparing, yield 0, and a numeric
 * difference is clamped into the int range before it is returned.
 */
package com.lornelor.model.catalog;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogComparator implements Comparator<Catalog>
{
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.b2c.catalog.CatalogComparator");
	/**
	 * Set only when compare meets a null argument and never cleared, so it keeps the last such
	 * message.
	 */
	public String strErrorMessage = null;
	public String getErrorMessage(){return strErrorMessage;}
    public static final int SORT_PROP = -1;
    public static final int SORT_ID = 1;
    public static final int SORT_NAME = 2;
    public static final int SORT_NOTE = 3;
    public static final int SORT_UPID = 4;
    public static final int SORT_DOWN = 5;
    public static final int SORT_GENTIME = 6;
    public static final int SORT_STARTTIME = 7;
    public static final int SORT_ENDTIME = 8;
    public static final int SORT_STATUS = 9;
    public static final int SORT_MANAGER = 10;
    public static final int SORT_MODTIME = 11;
    public static final int SORT_USERID = 12;
    public static final int SORT_CATALOGTYPE = 13;
    public static final int SORT_ORDER = 14;

    public static final int SORT_TYPE_STRING = 0;
    public static final int SORT_TYPE_INT = 1;

    private int nOrderBy;
    private boolean bOrderDesc;
    private String strPropName;
    /**
     * SORT_TYPE_INT when the property name carried the _int_ prefix, else SORT_TYPE_STRING; read
     * only under SORT_PROP.
     */
    private int iOrderType;

    /**
     * A name such as "_int_price" is stored as "price" and compared numerically; any other name,
     * null included, is kept as given and compared as a string.
     */
    public CatalogComparator(int orderBy, boolean desc, String propName){
        nOrderBy = orderBy;
        bOrderDesc = desc;
        if(propName!=null && propName.startsWith("_int_")){
            strPropName = propName.substring(5);
            iOrderType = 1;
        }else{
            strPropName = propName;
            iOrderType = 0;
        }
    }

    public CatalogComparator(int orderBy, boolean desc){
        nOrderBy = orderBy;
        bOrderDesc = desc;
        strPropName = null;
        iOrderType = 0;
    }

    public CatalogComparator(int orderBy, String propName){
        nOrderBy = orderBy;
        bOrderDesc = false;
        if(propName!=null && propName.startsWith("_int_")){
            strPropName = propName.substring(5);
            iOrderType = 1;
        }else{
            strPropName = propName;
            iOrderType = 0;
        }
    }

    /**
     * The name doubles as the field code: "9" parses to SORT_STATUS, while a non-integer name or
     * null leaves nOrderBy at -1, so compare sorts by that property.
     */
    public CatalogComparator( String propName, boolean desc){
        nOrderBy = -1;
        try{
            nOrderBy = new Integer(propName).intValue();
        }catch(Exception e){}
        
        bOrderDesc = desc;
        if(propName!=null && propName.startsWith("_int_")){
            strPropName = propName.substring(5);
            iOrderType = 1;
        }else{
            strPropName = propName;
            iOrderType = 0;
        }
    }

    public CatalogComparator(int orderBy){
        nOrderBy = orderBy;
        bOrderDesc = false;
        strPropName = null;
        iOrderType = 0;
    }

    public CatalogComparator(String propName){
        nOrderBy = -1;
        try{
            nOrderBy = new Integer(propName).intValue();
        }catch(Exception e){}

        bOrderDesc = false;
        if(propName!=null && propName.startsWith("_int_")){
            strPropName = propName.substring(5);
            iOrderType = 1;
        }else{
            strPropName = propName;
            iOrderType = 0;
        }
    }

    /**
     * Sorts ascending by getOrder(); the int type setting is not read for that field.
     */
    public CatalogComparator(){
        nOrderBy = CatalogComparator.SORT_ORDER;
        bOrderDesc = false;
        strPropName = null;
        iOrderType = CatalogComparator.SORT_TYPE_INT;
    }

    public int compare(Catalog o1, Catalog o2)
    {
        long   lResult = 0;

        try
        {
            Catalog r1, r2;
            // Ascending order swaps the arguments so every case below can compute r2 minus r1:
            // with desc false the sign follows o1 - o2, and with desc true it follows o2 - o1.
            if(!bOrderDesc)
            {
                r1 = o2;
                r2 = o1;
            }else{
                r1 = o1;
                r2 = o2;
            }

            // A null on either side compares equal to anything.
            if (r1==null || r2==null){
                strErrorMessage = "比较的项目不是类别类型。";
                return 0;
            }

            switch(nOrderBy)
            {
            case SORT_PROP:
                if (iOrderType==SORT_TYPE_INT)
                {
                    // Missing properties count as -1. The values are compared as doubles, so 2.9
                    // and 2.0 do not compare equal.
                    lResult = Double.compare(r2.getPropDouble(strPropName, -1), r1.getPropDouble(strPropName, -1));
                }else{
                    // String results are returned directly, skipping the clamp; if the lookup or
                    // compareTo throws, the catch below gives 0.
                    return r2.getPropString(strPropName).compareTo(r1.getPropString(strPropName));
                }
                break;                
            case SORT_ID:
                Object objKey1 = r1.getObjectId();
                Object objKey2 = r2.getObjectId();
                // Only Long ids, or null taken as -1, are subtracted; ascending, ids 5 and null
                // give 5 - (-1) = 6, so the catalog without an id sorts first. Other id types
                // compare equal and are logged.
                if ((objKey1==null ||objKey1 instanceof Long) && (objKey2==null ||objKey2 instanceof Long))
                {
                	lResult = (objKey2!=null?(Long)objKey2:-1) - (objKey1!=null?(Long)objKey1:-1);
                }else{
                    lResult = 0;
                	log.error("为支持类别实现："+r1.getClass()+"与类别实现："+r2.getClass()+"的"+"SORT_ID"+"比较。");
                }
                break;
            case SORT_STATUS:
                lResult = r2.getStatus() - r1.getStatus();
                break;
            case SORT_GENTIME:
                lResult = r2.getGenTime() - r1.getGenTime();
                break;
            case SORT_MODTIME:
                lResult = r2.getModTime() - r1.getModTime();
                break;
            case SORT_ORDER:
                lResult = r2.getOrder() - r1.getOrder();
                break;
            case SORT_USERID:
             
                // Keyed by the owning user's id; no user, or a user without an id, counts as -1.
                Object objKey3 = r1.getUser()!=null?r1.getUser().getObjectId():null;
                Object objKey4 = r2.getUser()!=null?r2.getUser().getObjectId():null;
                if ((objKey3==null||objKey3 instanceof Long) && (objKey4==null||objKey4 instanceof Long))
                {
                	lResult = (objKey4!=null?(Long)objKey4:-1) - (objKey3!=null?(Long)objKey3:-1);
                }else{
                    lResult = 0;
                    log.error("为支持类别实现："+r1.getClass()+"与类别实现："+r2.getClass()+"的"+"SORT_USERID"+"比较。");
                }
                break;
            // These codes have no comparison: every pair is equal and each call logs an error.
            case SORT_ENDTIME:
            case SORT_STARTTIME:
            case SORT_DOWN:
            case SORT_UPID:
            case SORT_NOTE:
            case SORT_NAME:
            case SORT_MANAGER:
            case SORT_CATALOGTYPE:
                lResult = 0;
                log.error("为支持类别实现："+r1.getClass()+"与类别实现："+r2.getClass()+"的"+nOrderBy+"类型比较。");
                break;
            // Unknown codes compare equal without logging.
            default:
                return 0;
            }

            // Long ids can differ by more than an int holds, e.g. 3000000000 - 1; a plain cast
            // would wrap that to a negative value and flip the order, so it is clamped to the
            // nearest bound, keeping the sign.
            if( lResult >= Integer.MAX_VALUE )
                return Integer.MAX_VALUE;
            else if( lResult <= Integer.MIN_VALUE )
                return Integer.MIN_VALUE;
            return (int)lResult;

        }catch(Exception e){
        	// Logged only at debug level; lResult is still 0 here, since an exception above stops
        	// its assignment.
        	log.debug("类别比较时出错：", e);
        }
        return (int)lResult;
    }
}
