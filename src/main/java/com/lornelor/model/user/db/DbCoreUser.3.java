package com.lornelor.model.user.db;

import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * A user record in two parts: fixed core fields, and a property table of named string arrays whose
 * changes are tracked for a later save.
 */
public class DbCoreUser implements User,java.io.Serializable
{
    public String m_strErrorMessage = "";

    private long YHH = -1;//用户号
    private long PARENT_ID = -1;
    private long ROOT_REF = -1;
    private String DEPT_CODE;//所属部门号
    private boolean IS_LAST_LEVEL = true;
    private long LAST_MODIFIED_BY;
    private java.util.Date LAST_MODIFIED_DATE;
    private long LICENSE_NUMBER;
    private java.util.Date VALID_FROM;
    private java.util.Date VALID_TO;
    private boolean IS_DEPT_ENTITY;
    private String SORT_BY; 
    private boolean IS_VISIBLE = true;

    /**
     * m_bChange tracks edits to the core fields above, and m_bCSChange tracks edits to the
     * property table. Each is set on its own.
     */
    private boolean m_bChange = false;
    private boolean m_bCSChange = false;
    private boolean m_bLoad = false;

    /**
     * Loaded properties keyed by name, each value a String[]. Null until first loaded from the
     * database.
     */
    private Hashtable m_lstUserProp = null;
    /**
     * Pending changes not yet written: names to insert, update and delete. The set and delete
     * methods move a name between these so it sits in one of them at a time.
     */
    private Hashtable m_lstPropNew = null;
    private Hashtable m_lstPropMod = null;
    private Hashtable m_lstPropDel = null;

    public int getPropTimeYear(String propName) {
        long lTime = getPropLong(propName,0);
        // The calendar uses the locale from Globals and the default time zone, so the fields
        // depend on the server's zone.
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        // A value of zero or below reads as unset and gives -1, so a time at or before the epoch
        // cannot be read back.
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.YEAR);
        }
        return -1;
    }

    public int getPropTimeMonth(String propName) {

        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            // Calendar months start at 0, so a time in March returns 2.
            return objCalender.get(Calendar.MONTH);
        }
        return -1;
    }

    public int getPropTimeDay(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.DATE);
        }
        return -1;
    }

    public int getPropTimeHour(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.HOUR_OF_DAY);
        }
        return -1;
    }

    public int getPropTimeMinute(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.MINUTE);
        }
        return -1;
    }

    public int getPropTimeSecond(String propName) {
        long lTime = getPropLong(propName,0);
        Calendar objCalender=Calendar.getInstance(Globals.getLocale());
        if(lTime > 0){
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.SECOND);
        }
        return -1;
    }

    /**
     * Ids of zero or below are skipped, so the result can be shorter than the stored array. -1 is
     * what setPropUser writes for a null entry.
     */
    public User[] getAllPropUser(String strPropName) {
        long[] arrayUserID = getAllPropLong(strPropName);
        if(arrayUserID != null){
            java.util.List lstUser = new ArrayList();
            UserMgr objMgr = new DbCoreUserMgr(getProviderName());
            for(int n = 0; n < arrayUserID.length; n ++){
                if(arrayUserID[n] > 0){
                    lstUser.add(objMgr.get(new Long(arrayUserID[n])));
                }
            }
            return (User[])(User[])lstUser.toArray(new User[0]);
        }
        return null;
    }

    public final User getPropUser(String propName) {
        return getPropUser(propName,false);
    }

    public final User getPropUser(String strPropName, boolean bAllowEmpty) {
        long lUserID = getPropLong(strPropName,0);
        UserMgr objMgr = new DbCoreUserMgr(getProviderName());
        // An id of zero or below gives null whatever bAllowEmpty says.
        if(lUserID > 0){
            return (User)objMgr.get(new Long(lUserID));
        }
        else if(bAllowEmpty){
            return null;
        }
        return null;
    }

    /**
     * Returns the live table, not a copy. Edits made through it bypass the new, modified and
     * deleted sets. Returns null with an error message when the user is not loaded.
     */
    public Map getProp() {
        if (m_bLoad == false) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        if (m_lstUserProp == null) {
            loadYHCSFromDb(this.YHH);
        }
        return this.m_lstUserProp;
    }

    public boolean setPropFile(String strPropName, DFile objFile) {
        if (objFile != null) {
            return setPropString(strPropName, objFile.getIdString());
        }
        m_strErrorMessage = "文件对象无效。";
        return false;
    }

    public boolean setPropFile(String strPropName, DFile[] arrayFile) {
        if(arrayFile != null){
            // A null file keeps its slot as an empty string, so positions still match the input
            // array.
            String[] arrayID = new String[arrayFile.length];
            for(int n = 0; n < arrayID.length; n ++){
                if(arrayFile[n] != null){
                    arrayID[n] = arrayFile[n].getIdString();
                }
                else{
                    arrayID[n] = "";
                }
            }
            return setPropString(strPropName, arrayID);
        }
        return false;
    }

    /**
     * Stores one trimmed value as a one-element array. The name is trimmed too, so " a " and "a"
     * are the same property.
     */
    public boolean setProp(String propName, String propValue) {
       if (propName != null && propValue != null) {
          String strName = propName.trim();
          if (strName.equals("")) {
             m_strErrorMessage = "属性名不能为空字符。";
             return false;
          }
          String[] arrayValue = new String[1];
          arrayValue[0] = propValue.trim();
          // Unlike the array overload, a failed load does not stop this call. The table falls back
          // to an empty one and the value is still recorded.
          if (m_lstUserProp == null) {
             loadYHCSFromDb(this.YHH);
             if (m_lstUserProp == null) {
                m_lstUserProp = new Hashtable();
             }
          }
          if (m_lstUserProp == null) {
             m_lstUserProp = new Hashtable();
          }
          // A name still pending as new stays new and only its value is replaced, so it is
          // inserted once. A name that was loaded or is pending deletion becomes a modification
          // and leaves the delete set, so a delete followed by a set turns into an update.
          if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
             m_lstPropNew.remove(strName);
             m_lstPropNew.put(strName, arrayValue);
          }
          else {
             if ((m_lstPropDel != null && m_lstPropDel.containsKey(strName)) ||
                 m_lstUserProp.containsKey(strName)) {
                if (m_lstPropDel != null) {
                   m_lstPropDel.remove(strName);
                }
                if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                   m_lstPropMod.remove(strName);
                }
                else if (m_lstPropMod == null) {
                   m_lstPropMod = new Hashtable();
                }
               m_lstPropMod.put(strName, arrayValue);
            }
            else {
               if (m_lstPropNew == null) {
                  m_lstPropNew = new Hashtable();
               }
               m_lstPropNew.put(strName, arrayValue);
            }
         }
         if (m_lstUserProp.containsKey(strName)) {
            m_lstUserProp.remove(strName);

         }
         // The visible table always shows the new value at once, whichever change set took the
         // name.
         m_lstUserProp.put(strName, arrayValue);
         m_bCSChange = true;
         return true;
      }
      m_strErrorMessage = "属性名或属性值不能为空。";
      return false;
   }

   public boolean setProp(String propName, String[] arrayValue) {
      if (propName != null && arrayValue != null) {
         String strName = propName.trim();
         if (strName.equals("")) {
            m_strErrorMessage = "属性名不能为空字符。";
            return false;
         }
         // Null entries are dropped, so {"a", null, "b"} is stored as two values. Empty strings
         // are kept, which keeps the placeholder slots written by setPropFile and setPropUser.
         StringList lstValue = new StringList();
         for (int n = 0; n < arrayValue.length; n++) {
            if (arrayValue[n] != null && arrayValue.length > 0) {
               lstValue.add(arrayValue[n]);
            }
         }
         arrayValue = lstValue.toStringArray();
         if (m_lstUserProp == null) {
            if (loadYHCSFromDb(this.
                               YHH) == false) {
               return false;
            }
         }
         if (m_lstUserProp == null) {
            m_lstUserProp = new Hashtable();
         }
         if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
            m_lstPropNew.remove(strName);
            m_lstPropNew.put(strName, arrayValue);
         }
         else {
            if ( (m_lstPropDel != null && m_lstPropDel.containsKey(strName)) ||
                m_lstUserProp.containsKey(strName)) {
               if (m_lstPropDel != null) {
                  m_lstPropDel.remove(strName);
               }
               if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                  m_lstPropMod.remove(strName);
               }
               else if (m_lstPropMod == null) {
                  m_lstPropMod = new Hashtable();
               }
               m_lstPropMod.put(strName, arrayValue);
            }
            else {
               if (m_lstPropNew == null) {
                  m_lstPropNew = new Hashtable();
               }
               m_lstPropNew.put(strName, arrayValue);
            }
         }
         if (m_lstUserProp.containsKey(strName)) {
            m_lstUserProp.remove(strName);

         }
         m_lstUserProp.put(strName, arrayValue);
         m_bCSChange = true;
         return true;
      }
      m_strErrorMessage = "属性名或属性值不能为空。";
      return false;
   }

    public boolean setPropString(String propName,String propValue){
        // DEPT_CODE and SORT_BY are core fields. They set m_bChange and never touch the property
        // table or m_bCSChange.
        if("DEPT_CODE".equals(propName)){
            this.DEPT_CODE = propValue;
            m_bChange = true;
            return true;
        }
        else if("SORT_BY".equals(propName)){
            this.SORT_BY = propValue;
            m_bChange = true;
            return true;
        }
        // String.valueOf turns a null value into the text "null", so it is stored rather than
        // rejected by setProp.
        return setProp(propName,String.valueOf(propValue));
    }

    public boolean setPropString(String strPropName, String[] arrayPropValue) {
        return setProp(strPropName,arrayPropValue);
    }

    public final boolean setPropInt(String strPropName, int nValue) {
        return setProp(strPropName,String.valueOf(nValue));
    }

    public boolean setPropInt(String propName, int[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    /**
     * A null element is stored as the text "null".
     */
    public boolean setPropInt(String propName, Integer[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropLong(String propName,long lPropValue){
        // These names are core fields and bypass the property table. Any other name is stored as
        // its decimal text, for example 42 becomes "42".
        if("LAST_MODIFIED_BY".equals(propName)){
            this.LAST_MODIFIED_BY = lPropValue;
            m_bChange = true;
            return true;
        }
        else if("LICENSE_NUMBER".equals(propName)){
            this.LICENSE_NUMBER = lPropValue;
            m_bChange = true;
            return true;
        }
        else if("LAST_MODIFIED_DATE".equals(propName)){
            // Date fields take milliseconds since the epoch. setPropTime also lands here, so a
            // time stored under VALID_FROM or VALID_TO sets the core field.
            this.LAST_MODIFIED_DATE = new Date(lPropValue);
            m_bChange = true;
            return true;
        }
        else if("VALID_FROM".equals(propName)){
            this.VALID_FROM = new Date(lPropValue);
            m_bChange = true;
            return true;
        }
        else if("VALID_TO".equals(propName)){
            this.VALID_TO = new Date(lPropValue);
            m_bChange = true;
            return true;
        }
        else if("PARENT_ID".equals(propName)){
            this.PARENT_ID = lPropValue;
            m_bChange = true;
            return true;
        }
        else if("ROOT_REF".equals(propName)){
            this.ROOT_REF = lPropValue;
            m_bChange = true;
            return true;
        }
        return setProp(propName,String.valueOf(lPropValue));
    }

    public boolean setPropLong(String propName, long[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropLong(String propName, Long[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropDouble(String propName,double propValue){
        return setProp(propName,String.valueOf(propValue));
    }

    public boolean setPropDouble(String propName, double[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropDouble(String propName, Double[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropBoolean(String propName,boolean propValue){
        if("IS_LAST_LEVEL".equals(propName)){
            this.IS_LAST_LEVEL = propValue;
            m_bChange = true;
            return true;
        }
        else if("IS_DEPT_ENTITY".equals(propName)){
                     this.IS_DEPT_ENTITY = propValue;
                     m_bChange = true;
                     return true;
        }
        else if("IS_VISIBLE".equals(propName)){
                           this.IS_VISIBLE = propValue;
                           m_bChange = true;
                           return true;
              }
        return setProp(propName,String.valueOf(propValue));
    }

    public boolean setPropBoolean(String propName, boolean[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public boolean setPropBoolean(String propName, Boolean[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        }
        return false;
    }

    public final boolean setPropTime(String strPropName, long lTime) {
        return setPropLong(strPropName, lTime);
    }

    public final boolean setPropTime(String strPropName, long[] arrayTime) {
        return setPropLong(strPropName, arrayTime);
    }

    public final boolean setPropTime(String strPropName, String strTime) {
        return setPropLong(strPropName, StringUtils.toDateLong(strTime));
    }

    public final boolean setPropTime(String strPropName, String[] arrayTime) {
        if(arrayTime != null){
            long[] arrayVal = new long[arrayTime.length];
            for(int n = 0; n < arrayVal.length; n ++){
                arrayVal[n] = StringUtils.toDateLong(arrayTime[n]);
            }
            return setPropLong(strPropName,arrayVal);
        }
        m_strErrorMessage = "时间值为空。";
        return false;
    }

    public boolean setPropUser(String strPropName, User objUser) {
        if(objUser != null){
            Object objID = objUser.getObjectId();
            // A Long id goes through setPropLong. A user stored under a core field name such as
            // PARENT_ID therefore sets that field.
            if(objID instanceof Long){
                return setPropLong(strPropName,((Long)objID).longValue());
            }
            return setPropString(strPropName,objID.toString());
        }
        else{
            m_strErrorMessage = "用户对象为空。";
            return false;
        }
    }

    public boolean setPropUser(String strPropName, User[] arrayUser) {
        if(arrayUser != null){
            // An empty array stores the property with no values rather than removing it.
            if(arrayUser.length == 0){
                return setPropLong(strPropName,new long[0]);
            }
            // The first user's id type decides storage for the whole array. In the long path,
            // every non-null entry must have a Long id.
            Object objID = arrayUser[0].getObjectId();
            if(objID instanceof Long){
                long[] arrayID = new long[arrayUser.length];
                for(int n = 0; n < arrayID.length; n ++){
                    if(arrayUser[n] != null){
                        arrayID[n] = ((Long)arrayUser[n].getObjectId()).longValue();
                    }
                    else{
                        // -1 marks a null entry, and getAllPropUser skips it when reading back.
                        arrayID[n] = -1;
                    }
                }
                return setPropLong(strPropName,arrayID);
            }
            String[] arrayID = new String[arrayUser.length];
            for(int n = 0; n < arrayID.length; n ++){
                if(arrayUser[n] != null){
                    arrayID[n] = arrayUser[n].getObjectId().toString();
                }
                else{
                    arrayID[n] = "";
                }
            }
            return setPropString(strPropName,arrayID);
        }
        return false;
    }

    public boolean deleteProp() {
        if (m_lstUserProp == null) {
            if (loadYHCSFromDb(this.YHH) == false) {
                return false;
            }
        }
        if (m_lstPropDel == null) {
            m_lstPropDel = new Hashtable();
        }
        Enumeration enuKeys = m_lstUserProp.keys();
        while (enuKeys.hasMoreElements()) {
            String strPropName = (String) enuKeys.nextElement();
            // Names pending as new were never stored, so they are not queued for deletion. For the
            // others, the delete set keeps their stored values.
            if (!(m_lstPropNew != null && m_lstPropNew.containsKey(strPropName))) {
                m_lstPropDel.put(strPropName, m_lstUserProp.get(strPropName));
            }
        }
        // Pending inserts and updates are discarded, and only the deletions remain to be written.
        m_lstUserProp = new Hashtable();
        m_lstPropMod = null;
        m_lstPropNew = null;
        m_bCSChange = true;
        return true;
    }

    public boolean deleteProp(String strPropName) {
        if (m_lstUserProp == null) {
            if (loadYHCSFromDb(this.
                               YHH) == false) {
                return false;
            }
        }
        // The table is loaded before the name is checked, so a load failure is reported ahead of a
        // blank name.
        if (strPropName == null ||
            (strPropName = strPropName.trim()).length() == 0) {
            m_strErrorMessage = "必须指定参数名称和参数值。";
            return false;
        }
        // A name pending only as new is withdrawn from the new set, and nothing is queued for
        // deletion.
        if (m_lstPropNew != null && m_lstPropNew.containsKey(strPropName)) {
            m_lstPropNew.remove(strPropName);
            return true;
        }
        // Deleting an unknown name is not an error and marks nothing as changed.
        if (m_lstUserProp.containsKey(strPropName) == false) {
            return true;
        }
        if (m_lstPropMod != null && m_lstPropMod.containsKey(strPropName)) {
            m_lstPropMod.remove(strPropName);
        }
        if (m_lstPropDel == null) {
            m_lstPropDel = new Hashtable();
        }
        m_lstPropDel.put(strPropName, m_lstUserProp.get(strPropName));
        m_lstUserProp.remove(strPropName);
        m_bCSChange = true;
        return true;
    }

    public final boolean deletePropBoolean(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropDouble(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropFile(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropInt(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropLong(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropString(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropTime(String strPropName) {
        return deleteProp(strPropName);
    }

    public final boolean deletePropUser(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * The prefix match is case sensitive, and an empty prefix matches every name. Returns true
     * even when nothing matched.
     */
    public boolean deletePropAll(String strPropNamePrefix) {
        if (strPropNamePrefix == null) {
            return false;
        }
        if (m_lstUserProp == null && loadYHCSFromDb(this.YHH) == false) {
            return false;
        }
        Enumeration keys = m_lstUserProp.keys();
        while (keys.hasMoreElements()) {
            String strPropName = (String) keys.nextElement();
            if (strPropName != null && strPropName.startsWith(strPropNamePrefix)) {
                if (m_lstPropNew != null &&
                    m_lstPropNew.containsKey(strPropName)) {
                    m_lstPropNew.remove(strPropName);
                    continue;
                }
                if (m_lstUserProp.containsKey(strPropName) == false) {
                    continue;
                }
               if (m_lstPropMod != null &&
                   m_lstPropMod.containsKey(strPropName)) {
                  m_lstPropMod.remove(strPropName);
               }
               if (m_lstPropDel == null) {
                  m_lstPropDel = new Hashtable();
               }
               m_lstPropDel.put(strPropName, m_lstUserProp.get(strPropName));
               m_lstUserProp.remove(strPropName);
               m_bCSChange = true;
            }
         }
         return true;
    }

    /**
     * 1 means the call succeeded and 0 that it failed. It is not a count of removed properties.
     */
    public final int deletePropAllBoolean(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllDouble(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllFile(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllInt(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllLong(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

    public final int deletePropAllString(String strPropNamePrefix) {
        return deletePropAll(strPropNamePrefix) ? 1 : 0;
    }

}
