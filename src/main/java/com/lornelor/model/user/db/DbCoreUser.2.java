package com.lornelor.model.user.db;
import com.lornelor.model.ModelException;
import com.lornelor.model.Property;
import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.model.util.Globals;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one user record for a provider. Getters of stored fields return -1 or null and set
 * m_strErrorMessage until m_bLoad is set. Setters mark m_bChange. Login-name edits are tracked in
 * DLMNew, DLMDeleted and DLMModify, and flagged with m_bDLMChange.
 */
public class DbCoreUser implements User, Serializable {
    private static Logger log = LoggerFactory.getLogger(DbCoreUser.class.getName());
    private String m_strProviderName = null;

    public String m_strErrorMessage = "";
    private StringList DLM;
    private StringList YHMM;
    private String m_strPassword;

    private LinkedList DLMDeleted = null;
    StringList DLMModify = null;
    private LinkedList DLMNew = null;
    private long YHH = -1L;
    private String YHXM = null;
    private long BCDLSJ = 0;
    private long SCDLSJ = 0;
    private String BCDLDZ = null;
    private String SCDLDZ = null;
    private int TCBJ = 0;
    private int ZT = 0;
    private int YMFG = 0;
    private long ZCSJ = 0;
    private long MYXS = 0;
    private Hashtable<String, Object> m_lstUserProp = null;

    private long PARENT_ID = -1;

    private long ROOT_REF = -1;

    private boolean IS_LAST_LEVEL = true;
    private long LAST_MODIFIED_BY;
    private Date LAST_MODIFIED_DATE;
    private String DEPT_CODE;
    private boolean IS_DEPT_ENTITY;
    private long LICENSE_NUMBER;
    private String SORT_BY;
    private boolean IS_VISIBLE = true;
    private Date VALID_FROM;
    private Date VALID_TO;
    private boolean m_bChange = false;
    private boolean m_bDLMChange = false;
    private boolean m_bLoad = false;

    /**
     * Shared by all instances. The pattern includes the literal 年, with month names from
     * Globals.getLocale().
     */
    static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy年 MMMM dd a h:m:s",Globals.getLocale());

    /**
     * An index out of range returns false and changes nothing. A name still in DLMNew is just
     * dropped. Otherwise the name is queued in DLMDeleted and removed from DLM together with its
     * YHMM entry.
     */
    public boolean deleteLoginName(int nIndex) {
        if (nIndex >= 0 && nIndex < DLM.size()) {
            // DLM and YHMM are parallel lists: entry n of YHMM pairs with login name n. Every
            // removal therefore takes the same index from both.
            if (DLMNew != null && DLMNew.contains(DLM.get(nIndex))) {
                DLMNew.remove(DLM.get(nIndex));
                DLM.remove(nIndex);
                YHMM.remove(nIndex);
                return true;
            }
            if (DLMDeleted == null) {
                DLMDeleted = new LinkedList<>();
            }
            // A name is queued for deletion at most once, however often it is deleted.
            if (!DLMDeleted.contains(DLM.get(nIndex))) {
                DLMDeleted.add(DLM.get(nIndex));
            }
            String strLoginName = DLM.getString(nIndex);
            if (DLMModify != null && DLMModify.contains(strLoginName, true)) {
                DLMModify.remove(strLoginName);
            }
            new DbCoreUserMgr(m_strProviderName);
            if (DLM != null) {
                DLM.remove(nIndex);
                YHMM.remove(nIndex);
            }
            else {
                DLM = new StringList();
            }
            // a user always keeps one (possibly empty) login name entry
            if (DLM.size() <= 0) {
                DLM.add("");
                YHMM.add(m_strPassword);
                m_bChange = true;
            }
            m_bDLMChange = true;
            // Removing the first login name also marks the main record changed, not only the
            // login-name list.
            if (nIndex == 0) {
                m_bChange = true;
            }
            return true;
        }
        return false;
    }

    /**
     * A null or empty name returns false without setting m_strErrorMessage. An unknown name
     * returns false with a message.
     */
    public boolean deleteLoginName(String strLoginName) {
        if (strLoginName != null && strLoginName.length() != 0) {
            if (DLM == null) {
                DLM = new StringList();
            }
            if (YHMM == null) {
                YHMM = new StringList();
            }
            int n;
            // Membership is checked with equals, so a name that differs only in case returns false
            // as not belonging to the user. The removals below match with equalsIgnoreCase and
            // drop the first entry that is equal ignoring case.
            for (n = 0; n < DLM.size() && !strLoginName.equals(DLM.get(n)); n++) {
            }
            if (n >= DLM.size()) {
                m_strErrorMessage = "登录名不属于用户。";
                return false;
            }
            if (DLMModify != null && DLMModify.contains(strLoginName, true)) {
                DLMModify.remove(strLoginName);
            }
            // a name added but not yet saved is simply dropped
            if (DLMNew != null && DLMNew.contains(strLoginName)) {
                DLMNew.remove(strLoginName);
                for (int nIndex = 0; nIndex < DLM.size(); nIndex++) {
                    if (strLoginName.equalsIgnoreCase(DLM.getString(nIndex))) {
                        DLM.remove(nIndex);
                        YHMM.remove(nIndex);
                        break;
                    }
                }
                return true;
            }
            if (DLMDeleted == null) {
                DLMDeleted = new LinkedList<>();
            }
            // m_bDLMChange is raised here only for a newly queued name. A name already in
            // DLMDeleted is still removed from DLM below.
            if (!DLMDeleted.contains(strLoginName)) {
                DLMDeleted.add(strLoginName);
                m_bDLMChange = true;
            }
            int nIndex = 0;
            while (nIndex < DLM.size()) {
                if (!strLoginName.equalsIgnoreCase(DLM.getString(nIndex))) {
                    nIndex++;
                    continue;
                }
                if (DLM.remove(nIndex) != null) {
                    new DbCoreUserMgr(m_strProviderName);
                    m_bDLMChange = true;
                }
                YHMM.remove(nIndex);
                break;
            }
            // Same rule as the index form: an emptied list is refilled with "" paired with
            // m_strPassword.
            if (DLM.size() <= 0) {
                DLM.add("");
                YHMM.add(m_strPassword);
                m_bChange = true;
            }
            return true;
        }
        return false;
    }

    public String[] getRealms() {
        throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
    }

    public String getName() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return YHXM;
    }

    public boolean setName(String name) {
        // Surrounding whitespace is trimmed. A null or all-whitespace name is rejected with a
        // message, and YHXM keeps its old value.
        if (name == null) {
            m_strErrorMessage = "用户姓名不能为空。";
            return false;
        }
        String strName = name.trim();
        if (strName != null && strName.length() != 0) {
            YHXM = strName;
            m_bChange = true;
            return true;
        }
        m_strErrorMessage = "用户姓名不能为空白字符。";
        return false;
    }

    public long getLoginTime() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return BCDLSJ;
    }

    public String getLoginTimeStr() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return DATE_FORMATER.format(new Date(BCDLSJ));
    }

    public String getLoginTimeStr(String strFormat) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals
                .getLocale());
        return objFormatter.format(new Date(BCDLSJ));
    }

    /**
     * When the new time differs from SCDLSJ, the current login time moves into the previous one.
     * For example, BCDLSJ 100, SCDLSJ 50 and setLoginTime(200) give SCDLSJ 100 and BCDLSJ 200.
     * m_bChange is not set.
     */
    public void setLoginTime(long lTime) {
        if (lTime != SCDLSJ) {
            SCDLSJ = BCDLSJ;
            BCDLSJ = lTime;
        }
    }

    public long getLastTime() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return SCDLSJ;
    }

    public String getLastTimeStr() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return DATE_FORMATER.format(new Date(SCDLSJ));
    }

    public String getLastTimeStr(String strFormat) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals
                .getLocale());
        return objFormatter.format(new Date(SCDLSJ));
    }

    public String getLoginIP() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return BCDLDZ;
    }

    /**
     * Unlike setLoginTime, the current address is not moved into SCDLDZ, and m_bChange is not set.
     */
    public void setLoginIP(String strIP) {
        BCDLDZ = strIP;
    }

    public String getLastIP() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return SCDLDZ;
    }

    public int getLogout() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return TCBJ;
    }

    public void setLogout(boolean bLogout) {
        TCBJ = (bLogout) ? 1 : 0;
    }

    public int getStatus() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return ZT;
    }

    /**
     * Stores any value without a range check, always returns true and marks m_bChange.
     */
    public boolean setStatus(int status) {
        ZT = status;
        m_bChange = true;
        return true;
    }

    public int getStyle() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return YMFG;
    }

    public boolean setStyle(int style) {
        YMFG = style;
        m_bChange = true;
        return true;
    }

    public long getRegTime() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return ZCSJ;
    }

    public String getRegTimeStr() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        return DATE_FORMATER.format(new Date(ZCSJ));
    }

    public String getRegTimeStr(String strFormat) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals
                .getLocale());
        return objFormatter.format(new Date(ZCSJ));
    }

    public boolean setRegTime(long lNewTime) {
        ZCSJ = lNewTime;
        m_bChange = true;
        return true;
    }

    public long getRange() {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return -1;
        }
        return MYXS;
    }

    public boolean setRange(long range) {
        MYXS = range;
        m_bChange = true;
        return true;
    }

    public DFile[] getAllPropFile(String strPropName) {
        String[] arrayID = getAllPropString(strPropName);
        if (arrayID != null) {
            DFile objMgr = new DFile(getProviderName(),
                    "USERS");
            // One DFile per stored ID, looked up through DFile with "USERS", in stored order.
            DFile[] arrayResult = new DFile[arrayID.length];
            for (int n = 0; n < arrayResult.length; n++) {
                arrayResult[n] = objMgr.getFileByID(arrayID[n]);
            }
            return arrayResult;
        }
        return null;
    }

    public DFile getPropFile(String strPropName) {
        String strID = getPropString(strPropName);
        // A null or empty ID sets m_strErrorMessage and returns null without a DFile lookup.
        if ((strID != null) && strID.length() > 0) {
            DFile objMgr = new DFile(getProviderName(),
                    "USERS");
            return objMgr.getFileByID(strID);
        }
        else {
            m_strErrorMessage = "文件ID无效：" + strID;
            return null;
        }
    }

    public Object getProp(String propName) {
        if (!m_bLoad) {
            m_strErrorMessage = "用户信息未装载。";
            return null;
        }
        if (propName == null) {
            m_strErrorMessage = "属性名不能为空。";
            return null;
        }
        // The property table is loaded on the first lookup. If loading fails, null is returned,
        // and later calls try again while the table is still null.
        if (m_lstUserProp == null) {
            if (!loadYHCSFromDb(YHH)) {
                return null;
            }
        }
        // Keys are looked up trimmed, so " NAME " and "NAME" reach the same entry.
        return m_lstUserProp.get(propName.trim());
    }

    public String[] getAllPropString(String strPropName) {
        // Property values are stored as String[], so each name can hold several values.
        return (String[]) getProp(strPropName);
    }

    public String getPropString(String propName, boolean bAllowEmpty) {
        // Clears the previous message, so any message left afterwards comes from this lookup.
        m_strErrorMessage = "";
        String[] arrayValue = null;
        // DEPT_CODE and SORT_BY come from fields, not the property table. They are answered
        // without the loaded check or a table load.
        if ("DEPT_CODE".equals(propName)){

            arrayValue = new String[1];
            arrayValue[0] = DEPT_CODE;

        }else
            if ("SORT_BY".equals(propName)){
                arrayValue = new String[1];
                arrayValue[0] = SORT_BY;
            }else{
               arrayValue = (String[]) getProp(propName);
            }
        // A missing property, an empty array, and a null or empty first value all give the same
        // result: "" when bAllowEmpty is set, else null. Only the first value is ever returned.
        if (arrayValue == null) {

            if (bAllowEmpty) {
                return "";
            }
            return null;
        }
        if (arrayValue.length <= 0) {
            if (bAllowEmpty) {
                return "";
            }
            return null;
        }
        if ((arrayValue[0] == null) || (arrayValue[0].length() == 0)) {
            if (bAllowEmpty) {
                return "";
            }
            return null;
        }
        return arrayValue[0];
    }

    public String getPropString(String propName) {
        return getPropString(propName, true);
    }

    public int[] getAllPropInt(String strPropName) {
        log.error("String[] getAllPropInt()未实现");
        return null;
    }

    public int getPropInt(String propName, int defaultValue) {
        m_strErrorMessage = "";
        // With bAllowEmpty false, a missing or empty value comes back as null and maps to
        // defaultValue. A value that fails to parse also yields defaultValue, with the cause
        // appended to m_strErrorMessage.
        String strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(strValue);
        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public long[] getAllPropLong(String strPropName) {
        log.error("String[] getAllPropLong()未实现");
        return null;
    }

    public long getPropLong(String propName, long defaultValue) {
        m_strErrorMessage = "";
        String strValue = "";
        // These names are served from fields and ignore defaultValue. The Date fields are the
        // exception and fall back to defaultValue when unset. PARENT_ID and ROOT_REF return -1
        // until assigned.
        if ("LAST_MODIFIED_BY".equals(propName)) { return LAST_MODIFIED_BY;}
        if ("LICENSE_NUMBER".equals((propName))){
            return LICENSE_NUMBER;

        }
        if ("LAST_MODIFIED_DATE".equals(propName)) {
            if (LAST_MODIFIED_DATE != null) {
                return LAST_MODIFIED_DATE.getTime();
            }
            return defaultValue;
        }
        if ("VALID_FROM".equals(propName)) {
            if (VALID_FROM != null) {
                return VALID_FROM.getTime();
            }
            return defaultValue;
        }
        if ("VALID_TO".equals(propName)) {
            if (VALID_TO != null) {
                return VALID_TO.getTime();
            }
            return defaultValue;
        }
        if ("PARENT_ID".equals(propName)) { return PARENT_ID; }
        if ("ROOT_REF".equals(propName)) { return ROOT_REF; }
        strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(strValue);
        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public double[] getAllPropDouble(String strPropName) {
        log.error("String[] getAllPropDouble()未实现");
        return null;
    }

    public double getPropDouble(String propName, double defaultValue) {
        m_strErrorMessage = "";
        String strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(strValue);
        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public Property[] getAllProp() {
        Map mapAllProp = getProp();

        if ((mapAllProp != null) && (mapAllProp.size() > 0)) {
            // Each name's String[] is flattened into one Property per value. For example, {"A":
            // ["x","y"]} gives Property("A","x") and Property("A","y").
            List lstResult = new ArrayList(mapAllProp.size() + 20);
            Set lstData = mapAllProp.entrySet();
            Iterator iter = lstData.iterator();

            while (iter.hasNext()) {
                Map.Entry objItem = (Map.Entry) iter.next();
                String strName = (String) objItem.getKey();
                String[] arrayVal = (String[]) objItem.getValue();
                int nLen = arrayVal.length;
                for (int n = 0; n < nLen; n++) {
                    lstResult.add(new Property(strName, arrayVal[n]));
                }
            }
            return (Property[]) lstResult.toArray(new Property[0]);
        }
        // Never null: no properties yields an empty array.
        return new Property[0];
    }

    public boolean[] getAllPropBoolean(String strPropName) {
        log.error("String[] getAllPropBoolean()未实现");
        return null;
    }

    public boolean getPropBoolean(String propName, boolean defaultValue) {
        m_strErrorMessage = "";
        if ("IS_LAST_LEVEL".equals(propName)) { return IS_LAST_LEVEL; }
        if ("IS_DEPT_ENTITY".equals(propName)) { return IS_DEPT_ENTITY; }
        if ("IS_VISIBLE".equals(propName)) { return IS_VISIBLE; }
        String strValue = getPropString(propName, false);
        if (strValue == null) {
            return defaultValue;
        }
        try {
            // Boolean.valueOf does not throw. "true" in any case gives true, and any other text,
            // e.g. "yes", gives false rather than defaultValue.
            return Boolean.valueOf(strValue).booleanValue();

        }
        catch (Exception exception) {
            m_strErrorMessage += "parse " + strValue + " Error! "
                    + exception.getMessage();
        }
        return defaultValue;
    }

    public Date[] getAllPropDate(String strPropName) {
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            Date[] arrayResult = new Date[arrayTime.length];
            for (int n = 0; n < arrayResult.length; n++) {
                arrayResult[n] = new Date(arrayTime[n]);
            }
            return arrayResult;
        }
        return null;
    }

    public Date getPropDate(String strPropName) {
        long lTime = getPropTime(strPropName);
        // Only positive times make a Date. A missing value (default -1), 0 and any time before
        // 1970 all give null.
        if (lTime > 0) {
            return new Date(lTime);
        }
        else {
            return null;
        }
    }

    public long[] getAllPropTime(String strPropName) {
        long[] arrayVal = getAllPropLong(strPropName);
        if (arrayVal != null) {
            LongList lstResult = new LongList(arrayVal.length);
            for (int n = 0; n < arrayVal.length; n++) {
                // Non-positive times are dropped, so the result can be shorter than the stored
                // list.
                if (arrayVal[n] > 0) {
                    lstResult.add(arrayVal[n]);
                }
            }
            return lstResult.toLongArray();
        }
        return null;
    }

    public long getPropTime(String strPropName) {
        return getPropLong(strPropName, -1);
    }

    public String[] getAllPropTimeStr(String strPropName) {
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            StringList lstResult = new StringList(arrayTime.length);
            for (int n = 0; n < arrayTime.length; n++) {
                if (arrayTime[n] > 0) {
                    lstResult.add(DATE_FORMATER.format(new Date(arrayTime[n])));
                }
            }
            return lstResult.toStringArray();
        }
        return null;
    }

    public String getPropTimeStr(String propName, boolean bAllowEmpty) {
        // With a default of 0, a missing value falls through to the empty result below.
        long lTime = getPropLong(propName, 0);
        Date objDate = new Date(lTime);
        if (lTime > 0) {
            return DATE_FORMATER.format(objDate);
        }
        if (bAllowEmpty) {
            return "";
        }
        return null;
    }

    public String getPropTimeStr(String propName) {
        return getPropTimeStr(propName, true);
    }

    public String[] getAllPropTimeStr(String strPropName, String strFormat) {
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            StringList lstResult = new StringList(arrayTime.length);
            SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                    Globals.getLocale());
            for (int n = 0; n < arrayTime.length; n++) {
                if (arrayTime[n] > 0) {
                    lstResult.add(objFormatter.format(new Date(arrayTime[n])));
                }
            }
            return lstResult.toStringArray();
        }
        return null;
    }

    public String getPropTimeStr(String propName, String strFormat) {
        return getPropTimeStr(propName, strFormat, true);
    }

    public String getPropTimeStr(String propName, String strFormat,
            boolean bAllowEmpty) {
        long lTime = getPropLong(propName, 0);
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                Globals.getLocale());
        Date objDate = new Date(lTime);
        if (lTime > 0) {
            return objFormatter.format(objDate);
        }
        if (bAllowEmpty) {
            return "";
        }
        return null;
    }
}
