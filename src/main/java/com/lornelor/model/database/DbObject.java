/*
 * Maps an object onto a main-table row with numbered extension columns (ZFC, SZ, BH and BE slots
 * for string, int, long and boolean values), a multi-valued property table and a single-valued
 * text property table. Loading runs the subclass row reader, then loadExtFromDB, then the subclass
 * other-table loader. Property maps load lazily on first access. Setters update the in-memory
 * cache and record each change, as per-slot flags for extension columns or as new, modified and
 * deleted maps for properties. create() and save() replay that state as SQL on one transactional
 * connection, with subclasses supplying the SQL text and the main-column bindings.
 */
package com.lornelor.model.database;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectAbstract;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelException;
import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title:内容管理系统
 * </p>
 * <p>
 * Description:抽象对象,为所有映射到数据库的对象提供一个父类,包括主表字段、扩展字段、属性和文本属性的装载与保存.
 * </p>
 */

public abstract class DbObject extends BaseObjectAbstract implements Serializable, BaseObject {
    /**
     * 序列化标识
     */
    public static final long serialVersionUID = 1L;

    /**
     * All logging goes to one fixed category name, so messages logged through these methods on
     * behalf of subclasses appear under it too.
     */
    private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.util.DbObject");

    /**
     * 日期格式化工具
     */
    protected static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy年 MMMM dd a h:m:s", Globals
            .getLocale());

    /**
     * SimpleDateFormat keeps mutable internal state, so the single static DATE_FORMATER shared by
     * every instance is locked for each call. Minutes and seconds are unpadded, so nine hours,
     * five minutes and three seconds print as 9:5:3 after the am/pm marker.
     */
    protected static String formatDate(Date objDate) {
        synchronized (DATE_FORMATER) {
            return DATE_FORMATER.format(objDate);
        }
    }
    /**
     * 映射到数据库中的主键ID号,只有当装载成功后才认为它有效
     */
    protected long m_lID;

    /** 扩展属性是否更新到数据库中 */
    private boolean m_bCSChange = false;

    /** 扩展文本是否更新到数据库中 */
    private boolean m_bCSWBChange = false;

    /** 扩展字段内容是否已加载到内存中了 */
    private boolean m_bLoadExtData = false;

    /** 扩展字符串属性值列表。<br>
     * 索引号从0开始 */
    private StringList m_lstExtString;

    /** 扩展字符串属性的改变情况.改变一个置1. */
    private LongList m_lstChangeExtString;

    /** 扩展整形属性值列表。<br>
     * 索引号从0开始 */
    private List m_lstExtInt;

    /** 扩展整形属性的改变情况.改变一个置1. */
    private LongList m_lstChangeExtInt;

    /** 扩展长整形属性值列表。<br>
     * 索引号从0开始 */
    private List m_lstExtLong;

    /** 扩展长整形属性的改变情况.改变一个置1. */
    private LongList m_lstChangeExtLong;

    /** 扩展布尔型属性值列表。<br>
     * 索引号从0开始 */
    private List m_lstExtBool;

    /** 扩展布尔型属性的改变情况.改变一个置1. */
    private LongList m_lstChangeExtBool;

    /** 类的所有属性内容 */
    protected Hashtable m_lstProp = null;

    /** 新增属性 */
    private Hashtable m_lstPropNew = null;

    /** 修改属性 */
    private Hashtable m_lstPropMod = null;

    /** 删除 属性 */
    private Hashtable m_lstPropDel = null;

    /** 类的所有文本属性内容 */
    protected Hashtable m_lstPropText = null;

    /** 新增文本属性 */
    private Hashtable m_lstPropTextNew = null;

    /** 修改文本属性 */
    private Hashtable m_lstPropTextMod = null;

    /** 删除文本属性 */
    private Hashtable m_lstPropTextDel = null;

    /**
     * Narrows the manager stored by the base class. init() calls this during construction, so a
     * manager that is not a DbObjectMgr fails with ClassCastException before any load.
     */
    @Override
    public DbObjectMgr getMgr() {
        return (DbObjectMgr) super.getMgr();
    }

    /**
     * 从另一个对象复制数据.
     * 
     * @param objSrc 源对象
     * @param bForce 是否强制复制
     * @return boolean
     */
    public abstract boolean copy(BaseObject objSrc, boolean bForce);

    /**
     * 复制对象到指定的数据库.
     * 
     * @param strNewProviderName java.lang.String 目标数据库名
     * @param bForce 是否强制复制
     * @param nTranID 事务ID
     * @return BaseObject
     */
    public abstract BaseObject copyTo(String strNewProviderName, boolean bForce, int nTranID);

    /**
     * 检查数据成功与否.<br>
     * 
     * @param curCon Connection 已有的连接
     * @return boolean
     */
    protected abstract boolean checkData(Connection curCon);

    /**
     * 获取相应表删除属性的SQL语句.<br>
     * 第一个参数为对象ID,其后会追加要删除的属性名列表及右括号.
     * 
     * @return String
     */
    protected abstract String getSQLPropDelete();

    /**
     * 获取插入属性的SQL语句.<br>
     * 参数依次为对象ID、属性名、属性值.
     * 
     * @return String
     */
    protected abstract String getSQLPropInsert();

    /**
     * 获取装载属性的SQL语句.<br>
     * 参数为对象ID,结果第一列为属性名,第二列为属性值.
     * 
     * @return String
     */
    protected abstract String getSQLPropLoad();

    /**
     * 获取相应表删除文本属性的SQL语句.<br>
     * 第一个参数为对象ID,其后会追加要删除的属性名列表及右括号.
     * 
     * @return String
     */
    protected abstract String getSQLPropTextDelete();

    /**
     * 获取插入文本属性的SQL语句.<br>
     * 参数依次为对象ID、属性名、属性值.
     * 
     * @return String
     */
    protected abstract String getSQLPropTextInsert();

    /**
     * 获取装载文本属性的SQL语句.<br>
     * 参数为对象ID,结果第一列为属性名,第二列为属性值.
     * 
     * @return String
     */
    protected abstract String getSQLPropTextLoad();

    /**
     * 获取相应表更新文本属性的SQL语句.<br>
     * 参数依次为属性值、对象ID、属性名.
     * 
     * @return String
     */
    protected abstract String getSQLPropTextUpdate();

    /**
     * 插入其它表记录内容.<br>
     * 子类必须重写此方法
     * 
     * @param curCon Connection 已有的连接
     * @return boolean
     */
    protected abstract boolean insertOtherToDB(Connection curCon, long lID) throws SQLException;

    /**
     * 判断加载的从表子对象对象是否改变.
     * 
     * @return
     */
    protected abstract boolean isChangeOther();

    /**
     * 从数据库装载主表数据.<br>
     * 子类必须重写此方法
     * 
     * @param curRs 已经查询好数据的ResultSet结果对象
     */
    protected abstract void loadMainFromDB(ResultSet curRs) throws SQLException;

    /**
     * 从数据库装载其它表的数据.<br>
     * 子类必须重写此方法
     */
    protected abstract void loadOtherFromDB(Connection curCon, long lID) throws SQLException;

    /**
     * 重置其它表修改标记.
     */
    protected abstract void resetOtherStatus();

    /**
     * 删除其它表中的数据.<br>
     * 子类必须重写此方法
     * 
     * @return boolean
     */
    protected abstract boolean deleteOtherFromDB(Connection curCon, long lID) throws SQLException;

    /**
     * 保存更新主表数据.
     * 
     * <br>
     * 请特别注意的是此方法需要处理字段类型不同所引起的writeXXXX()转化问题.<br>
     * 
     * @param objPstmt 要执行SQL语句用的PreparedStatement对象
     * @param nParNum 起始参数位置号
     * @return boolean 执行的SQL语句有无错误
     * @throws SQLException 数据库异常
     */
    protected abstract boolean saveMainToDB(PreparedStatement objPstmt, int nParNum) throws SQLException;

    /**
     * 保存更新其它表数据.<br>
     * 当且仅当isChangeOther()返回true时调用.<br>
     * <br>
     * 子类必须重写此方法
     * 
     * @param curCon Connection 传入的一个事务连接
     * @return boolean 是否成功,true为成功,false为失败
     * @throws SQLException
     */
    protected abstract boolean saveOtherToDB(Connection curCon) throws SQLException;

    /**
     * 更新功能模块修改时间.<br>
     * 
     * @param curCon
     * @return
     * @throws SQLException
     */
    protected abstract boolean updateModifyTimeToDB(Connection curCon) throws SQLException;

    /**
     * 创建构造对象并从数据库装载指定ID的数据.
     * 
     * @param objCurCon 已有的连接,可为null
     * @param mgr 管理对象
     * @param objUserMgr 用户管理对象
     * @param lID 数据ID
     */
    public DbObject(Connection objCurCon, BaseObjectMgrAbstract<?> mgr, UserMgr objUserMgr, long lID) {
        // The base constructor must run first because init() reads the field counts through
        // getMgr().
        super(mgr);

        // Kept so that getAllPropUser and getPropUser can look users up through this manager
        // instead of the one reachable from getMgr().
        m_userMgr = objUserMgr;
        // Extension slots must exist before loading, because loadExtFromDB clears and refills
        // these same lists.
        init();
        // The subclass hooks loadMainFromDB(ResultSet) and loadOtherFromDB run here, inside the
        // superclass constructor and before any subclass field initializer, so a subclass field
        // with an explicit initializer is reset after a hook wrote it. On failure the method
        // returns early, leaving m_lID at its default of 0 and m_isLoad unchanged.
        if (!loadMainFromDB(objCurCon, lID)) {
            return;
        }
        // The ID and the loaded state are recorded only after a row was found, so only a
        // successful load makes getID() return it.
        m_lID = lID;
        m_isLoad = true;
    }

    /**
     * 初始化扩展属性.
     */
    private void init() {
        // Each manager count is the number of extension columns for one prefix. Slots are
        // pre-filled with null and change flags with 0, so for a count of 3, getExtString(1) to
        // getExtString(3) read null slots, and setExtString(2, x) can flag slot 2 before anything
        // is loaded.
        DbObjectMgr objMgr = getMgr();
        int nMaxFieldNum = objMgr.getFieldNumber("ZFC");
        m_lstExtString = new StringList(nMaxFieldNum + 1);
        m_lstChangeExtString = new LongList(nMaxFieldNum + 1);

        for (int n = 0; n < nMaxFieldNum; n++) {
            m_lstExtString.add((String) null);
            m_lstChangeExtString.add(0L);
        }

        nMaxFieldNum = objMgr.getFieldNumber("SZ");
        m_lstExtInt = new ArrayList(nMaxFieldNum + 1);
        m_lstChangeExtInt = new LongList(nMaxFieldNum + 1);

        for (int n = 0; n < nMaxFieldNum; n++) {
            m_lstExtInt.add(null);
            m_lstChangeExtInt.add(0L);
        }

        nMaxFieldNum = objMgr.getFieldNumber("BH");
        m_lstExtLong = new ArrayList(nMaxFieldNum + 1);
        m_lstChangeExtLong = new LongList(nMaxFieldNum + 1);

        for (int n = 0; n < nMaxFieldNum; n++) {
            m_lstExtLong.add(null);
            m_lstChangeExtLong.add(0L);
        }

        nMaxFieldNum = objMgr.getFieldNumber("BE");
        m_lstExtBool = new ArrayList(nMaxFieldNum + 1);
        m_lstChangeExtBool = new LongList(nMaxFieldNum + 1);

        for (int n = 0; n < nMaxFieldNum; n++) {
            m_lstExtBool.add(null);
            m_lstChangeExtBool.add(0L);
        }
    }

    /*
     * @see com.lornelor.model.BaseObjectAbstract#getMgrAbstract()
     */
    @Override
    protected BaseObjectMgrAbstract getMgrAbstract() {
        // Returns the same manager as getMgr(), letting base-class code reach it without the
        // DbObjectMgr cast.
        return getMgr();
    }

    /**
     * 再装载当前对象到内存中.<br>
     * 只能在对象已经存在于数据库中时使用
     * 
     * @return 是否装载成功
     */
    public boolean reload() {
        // Rereads the main row, the extension columns and the other tables on a fresh connection
        // using the current m_lID. An ID of 0 or less fails inside loadMainFromDB.
        if (!loadMainFromDB(null, m_lID)) {
            return false;
        }
        // Cached properties and text properties are dropped together with their pending new,
        // modified and deleted maps, so the next access rereads them and any unsaved property
        // edits are discarded.
        cleanPropInfo();
        return true;
    }

    /**
     * 获取关键字的值.<br>
     * 
     * @return 无有效ID时返回null
     */
    public final Object getObjectId() {
        // Zero or negative IDs mean there is no key yet, so an object built with an unknown ID, or
        // given setObjectID(null), reports null.
        if (m_lID <= 0) {
            return null;
        } else {
            return new Long(m_lID);
        }
    }

    /**
     * 设置关键字的值.<br>
     * <br>
     * 已装载的对象不允许修改ID.
     * 
     * @param id
     * @throws ModelException
     */
    public final void setObjectID(Object id) throws ModelException {
        // A loaded object's key is fixed. Trying to change it throws ModelException with ERR_DENY
        // and a message naming the old and new IDs.
        if (m_isLoad) {
            throw new ModelException("对象ID不能从" + m_lID + "改为" + id, ModelException.ErrorCode.ERR_DENY);
        }
        // The argument is parsed from its toString(), so Long 42 and the text "42" both give 42,
        // while "4a" raises NumberFormatException wrapped in ModelException. A null argument
        // stores -1, which create() treats as a request to allocate MAX+1.
        if (id != null) {
            try {
                m_lID = Long.parseLong(id.toString());
            } catch (NumberFormatException e) {
                throw new ModelException(e);
            }
        } else {
            m_lID = -1;
        }
        // Marks the main row dirty, so a later save() issues an UPDATE for this object.
        m_isChange = true;
    }

    public BaseObjectMgr getObjectMgr() {
        return getMgr();
    }

    /**
     * 获取在数据库中实际映射的ID号.<br>
     * 如果当前没有装载数据返回错误而且自动给出错误信息
     * 
     * @return long ID号
     */
    public final long getID() {
        // The loaded flag decides here, not the ID value. An ID assigned with setObjectID() before
        // create() still yields -1 together with the error message.
        if (!m_isLoad) {
            setErrorMessage("数据未装载。");
            return -1;
        }
        return m_lID;
    }

    /**
     * 获取所有者对象.
     * 
     * @return
     */
    public User getUser() {
        // Returns null. The related getter and setters below likewise only return null or false,
        // and the setters also log an error.
        return null;
    }

    /**
     * 获取所有者用户ID号.<br>
     * 
     * @return userID
     */
    public Object getUserId() {
        log.error("User getUserId() 未实现");
        return null;
    }

    /**
     * 设置所有者用户ID.
     * 
     * @param objUserID Object
     */
    public boolean setUserID(Object objUserID) {
        log.error("boolean setUserID() 未实现");
        return false;
    }

    /**
     * 获取创建者.
     * 
     * @return
     */
    public User getCreator() {
        return null;
    }

    /**
     * 设置创建者用户ID,该方法为输入参数为Object的方法.<br>
     * 
     * @param objUserID Object 用户ID
     * @return boolean 当前未实现,总是返回false
     */
    public boolean setCreatorUserID(Object objUserID) {
        log.error("boolean setCreatorUserID() 未实现");
        return false;
    }

    /**
     * 获取最后修改者.
     * 
     * @return
     */
    public User getLastModifiedBy() {
        return null;
    }

    /**
     * 设置最后修改者.
     * 
     * @param objUserID Object
     * @return boolean
     * @see #setUserID(Object)
     */
    public boolean setLastModifiedByUserID(Object objUserID) {
        log.error("boolean setLastModifiedByUserID() 未实现");
        return false;
    }

    /**
     * 获取对象生成时的毫秒时间.<br>
     * 
     * @return long
     */
    public abstract long getGenTime();

    /**
     * 返回日期类型的发布时间.
     * 
     * @return java.util.Date
     */
    public Date getGenDate() {
        // Times of 0 or less mean unset and produce null instead of a Date at or before the epoch.
        long lTime = getGenTime();
        if (lTime > 0) {
            return new Date(lTime);
        } else {
            return null;
        }
    }

    /**
     * 获取对象生成时间的格式化字符串.
     * 
     * @return String
     */
    public String getGenTimeStr() {
        // There is no positivity check here, so an unset time of 0 is formatted as the epoch
        // instant in the default time zone.
        return formatDate(new Date(getGenTime()));
    }

    /**
     * 获取对象生成时间的格式化字符串.
     * 
     * @param strFormat String
     * @return String
     */
    public String getGenTimeStr(String strFormat) {
        // A new formatter is built per call because each caller may pass a different pattern, so
        // the shared formatter's lock is not needed. An invalid pattern throws
        // IllegalArgumentException from the SimpleDateFormat constructor.
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
        return objFormatter.format(new Date(getGenTime()));
    }

    /**
     * 获取对象修改时的毫秒时间.
     * 
     * @return long
     */
    public abstract long getModTime();

    /**
     * 返回日期类型的修改时间.
     * 
     * @return java.util.Date
     */
    public Date getModDate() {
        // Same rule as getGenDate: modification times that are not positive give null.
        long lTime = getModTime();
        if (lTime > 0) {
            return new Date(lTime);
        } else {
            return null;
        }
    }

    /**
     * 获取对象修改时间的格式化字符串.
     * 
     * @return String
     */
    public String getModTimeStr() {
        // Same shared formatter and epoch behaviour as getGenTimeStr().
        return formatDate(new Date(getModTime()));
    }

    /**
     * 获取对象修改时间的格式化字符串.
     * 
     * @param strFormat 传入的格式化字符串
     * @return String 格式化后的字符串
     */
    public String getModTimeStr(String strFormat) {
        SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
        return objFormatter.format(new Date(getModTime()));
    }

    /**
     * 返回真正的关联对象.<br>
     * 
     * @return BaseObject
     */
    public BaseObject getRealObject() {
        // The object itself is the real object, so no lookup happens.
        return this;
    }

    /**
     * 获取扩展字符串属性值之一。<br>
     * 如果在数据库中不存在对应的字段，则尝试去获取属性extstr%I%<br>
     * 注意：索引号从1开始。
     * 
     * @param nIndex int
     * @return String
     */
    public final String getExtString(int nIndex) {
        // Indexes are 1-based over a 0-based list. With three string slots, getExtString(2) reads
        // slot 1. An index of 0, a negative index or 4 falls back to the ordinary property named
        // "extstr" plus the index, e.g. getPropString("extstr4").
        if (nIndex > 0 && nIndex <= m_lstExtString.size()) {
            return m_lstExtString.getString(nIndex - 1);
        } else {
            return getPropString("extstr" + String.valueOf(nIndex));
        }
    }

    private final String getExtString(String strPropName, boolean bAllowEmpty) {
        int nIndex = Integer.parseInt(strPropName.substring("@extstr".length(), strPropName.length()));
        if (nIndex > 0 && nIndex <= m_lstExtString.size()) {
            return getExtString(nIndex);
        } else {
            return bAllowEmpty ? "" : null;
        }
    }

    /**
     * 设置扩展字符串属性值之一。 索引号从1开始。
     * 
     * @param nIndex int 属性索引号
     * @param strValue String 属性值
     * @return boolean
     */
    public final boolean setExtString(int nIndex, String strValue) {
        // Growth only happens before extension data was loaded from a row. The list is padded up
        // to nIndex when the manager allows that many columns, or without limit when its count is
        // negative. With 3 slots and a count of 5, setExtString(5, x) adds slots 4 and 5.
        if (!m_bLoadExtData && nIndex > m_lstExtString.size()) {
            int nMaxFieldNum = getMgr().getFieldNumber("ZFC");
            if (nMaxFieldNum < 0 || nIndex <= nMaxFieldNum) {
                for (int n = m_lstExtString.size(); n < nIndex; n++) {
                    m_lstExtString.add((String) null);
                    // The flag list is padded in step, so each value slot has a matching change
                    // flag.
                    if (m_lstChangeExtString != null) {
                        m_lstChangeExtString.add(0L);
                    }
                }
            }
        }
        // Indexes still outside the list go to the plain property instead. This includes 0 and any
        // index beyond the size that loadExtFromDB fixed.
        if (nIndex > 0 && nIndex <= m_lstExtString.size()) {
            String strOldValue = m_lstExtString.getString(nIndex - 1);
            // The comparison handles null. Setting the same text, or null over null, returns false
            // and flags nothing, so save() does not rewrite the column.
            if ((strValue == null && strOldValue != null) || (strValue != null && !strValue.equals(strOldValue))) {
                m_lstExtString.set(nIndex - 1, strValue);
                // If the flag list is missing, it is recreated with all zeros and sized to the
                // value list, so the index below is valid.
                if (m_lstChangeExtString == null) {
                    m_lstChangeExtString = new LongList(m_lstExtString.size() + 1);
                    for (int n = 0; n < m_lstExtString.size(); n++) {
                        m_lstChangeExtString.add(0L);
                    }
                }
                // A flag of 1 makes appendExtUpdateSQL and setExtUpdatePreparedStatement include
                // this column in the next UPDATE. m_isChange makes save() run that UPDATE at all.
                m_lstChangeExtString.set(nIndex - 1, 1L);
                m_isChange = true;
                return true;
            } else {
                return false;
            }
        } else {
            // The property fallback stores the value under "extstr" plus the index and reports
            // that call's result.
            return setPropString("extstr" + String.valueOf(nIndex), strValue);
        }
    }

    /**
     * 获取扩展整形属性值之一，如果失败返回-1
     * 如果数据库中不存在对应的字段，则尝试去获取属性extint%I%，注意：索引号从1开始。<br>
     * 
     * @param nIndex int 属性索引号
     * @return int 属性值
     */
    public final int getExtInt(int nIndex) {
        // A null slot reads as -1, so a stored -1 and an unset column look the same to callers.
        // Out-of-range indexes fall back to the "extint" property with default -1.
        if (nIndex > 0 && nIndex <= m_lstExtInt.size()) {
            Integer objExt = (Integer) m_lstExtInt.get(nIndex - 1);
            if (objExt != null) {
                return objExt.intValue();
            } else {
                return -1;
            }
        } else {
            return getPropInt("extint" + String.valueOf(nIndex), -1);
        }
    }

    private final int getExtInt(String strPropName, int nDefault) {
        int nIndex = Integer.parseInt(strPropName.substring("@extint".length(), strPropName.length()));
        if (nIndex > 0 && nIndex <= m_lstExtInt.size()) {
            return getExtInt(nIndex);
        } else {
            return nDefault;
        }
    }

    /**
     * 设置扩展整形属性值之一。 索引号从1开始。
     * 
     * @param nIndex int 属性索引号
     * @param nValue int 属性值
     * @return boolean
     */
    public final boolean setExtInt(int nIndex, int nValue) {
        // Same growth rule as setExtString, bounded by the SZ column count.
        if (!m_bLoadExtData && nIndex > m_lstExtInt.size()) {
            int nMaxFieldNum = getMgr().getFieldNumber("SZ");
            if (nMaxFieldNum < 0 || nIndex <= nMaxFieldNum) {
                for (int n = m_lstExtInt.size(); n < nIndex; n++) {
                    m_lstExtInt.add(null);
                    if (m_lstChangeExtInt != null) {
                        m_lstChangeExtInt.add(0L);
                    }
                }
            }
        }
        if (nIndex > 0 && nIndex <= m_lstExtInt.size()) {
            Integer objExt = (Integer) m_lstExtInt.get(nIndex - 1);
            // An empty slot always takes the value, even -1, so setExtInt(n, -1) on a null slot
            // still flags the column.
            if (objExt == null || nValue != objExt.intValue()) {
                m_lstExtInt.set(nIndex - 1, new Integer(nValue));
                if (m_lstChangeExtInt == null) {
                    m_lstChangeExtInt = new LongList(m_lstExtInt.size() + 1);
                    for (int n = 0; n < m_lstExtInt.size(); n++) {
                        m_lstChangeExtInt.add(0L);
                    }
                }
                // Flags the column for the next UPDATE and marks the main row changed.
                m_lstChangeExtInt.set(nIndex - 1, 1L);
                m_isChange = true;
                return true;
            } else {
                return false;
            }
        } else {
            // Falls back to the property named "extint" plus the index, stored as decimal text.
            return setPropInt("extint" + String.valueOf(nIndex), nValue);
        }
    }

    /**
     * 获取扩展长整形属性值之一，如果失败返回-1。<br>
     * 如果数据库中不存在对应的字段，则尝试去获取属性extlong%I%，注意：索引号从1开始。
     * 
     * @param nIndex int 索引号，从1开始。
     * @return long
     */
    public final long getExtLong(int nIndex) {
        // Null slots read as -1. Indexes outside the slot list read the "extlong" property with
        // default -1.
        if (nIndex > 0 && nIndex <= m_lstExtLong.size()) {
            Long objExt = (Long) m_lstExtLong.get(nIndex - 1);
            if (objExt != null) {
                return objExt.longValue();
            } else {
                return -1;
            }
        } else {
            return getPropLong("extlong" + String.valueOf(nIndex), -1);
        }
    }

    private final long getExtLong(String strPropName, long lDefault) {
        int nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
        if (nIndex > 0 && nIndex <= m_lstExtLong.size()) {
            return getExtLong(nIndex);
        } else {
            return lDefault;
        }
    }

    /**
     * <p>
     * 设置扩展长整形属性值之一。
     * </p>
     * <p>
     * 索引号从1开始。
     * </p>
     * <br>
     * 
     * @param nIndex int 索引号，从1开始
     * @param lValue long 属性值
     * @return boolean 设置是否成功
     */
    public final boolean setExtLong(int nIndex, long lValue) {
        // Same growth rule as setExtString, bounded by the BH column count.
        if (!m_bLoadExtData && nIndex > m_lstExtLong.size()) {
            int nMaxFieldNum = getMgr().getFieldNumber("BH");
            if (nMaxFieldNum < 0 || nIndex <= nMaxFieldNum) {
                for (int n = m_lstExtLong.size(); n < nIndex; n++) {
                    m_lstExtLong.add(null);
                    if (m_lstChangeExtLong != null) {
                        m_lstChangeExtLong.add(0L);
                    }
                }
            }
        }
        if (nIndex > 0 && nIndex <= m_lstExtLong.size()) {
            Long objExt = (Long) m_lstExtLong.get(nIndex - 1);
            // Compares primitive values, so setting an equal long again returns false and leaves
            // the flag alone.
            if (objExt == null || lValue != objExt.longValue()) {
                m_lstExtLong.set(nIndex - 1, new Long(lValue));
                if (m_lstChangeExtLong == null) {
                    m_lstChangeExtLong = new LongList(m_lstExtLong.size() + 1);
                    for (int n = 0; n < m_lstExtLong.size(); n++) {
                        m_lstChangeExtLong.add(0L);
                    }
                }
                m_lstChangeExtLong.set(nIndex - 1, 1L);
                m_isChange = true;
                return true;
            } else {
                return false;
            }
        } else {
            // Falls back to the property named "extlong" plus the index.
            return setPropLong("extlong" + String.valueOf(nIndex), lValue);
        }
    }

    /**
     * <p>
     * 获取扩展布尔型属性值之一，如果失败返回false。
     * </p>
     * 如果数据库中不存在对应的字段，则尝试去获取属性extbool%I%，注意：索引号从1开始。<br>
     * 
     * @param nIndex int 索引号，从1开始。
     * @return boolean
     */
    public final boolean getExtBoolean(int nIndex) {
        // An unset boolean slot reads as false, the same as a stored false.
        if (nIndex > 0 && nIndex <= m_lstExtBool.size()) {
            Boolean objExt = (Boolean) m_lstExtBool.get(nIndex - 1);
            if (objExt != null) {
                return objExt.booleanValue();
            } else {
                return false;
            }
        } else {
            return getPropBoolean("extbool" + String.valueOf(nIndex), false);
        }
    }

    private final boolean getExtBoolean(String strPropName, boolean bDefault) {
        int nIndex = Integer.parseInt(strPropName.substring("@extbool".length(), strPropName.length()));
        if (nIndex > 0 && nIndex <= m_lstExtBool.size()) {
            return getExtBoolean(nIndex);
        } else {
            return bDefault;
        }
    }

    /**
     * <p>
     * 设置扩展布尔型属性值之一。
     * </p>
     * <p>
     * 索引号从1开始。
     * </p>
     * <br>
     * 
     * @param nIndex int 索引号，从1开始
     * @param bValue boolean 属性值
     * @return boolean 设置是否成功
     */
    public final boolean setExtBoolean(int nIndex, boolean bValue) {
        // Same growth rule as setExtString, bounded by the BE column count.
        if (!m_bLoadExtData && nIndex > m_lstExtBool.size()) {
            int nMaxFieldNum = getMgr().getFieldNumber("BE");
            if (nMaxFieldNum < 0 || nIndex <= nMaxFieldNum) {
                for (int n = m_lstExtBool.size(); n < nIndex; n++) {
                    m_lstExtBool.add(null);
                    if (m_lstChangeExtBool != null) {
                        m_lstChangeExtBool.add(0L);
                    }
                }
            }
        }
        if (nIndex > 0 && nIndex <= m_lstExtBool.size()) {
            Boolean objExt = (Boolean) m_lstExtBool.get(nIndex - 1);
            // A null slot always accepts the value, so setting false on it still flags the column.
            if (objExt == null || bValue != objExt.booleanValue()) {
                m_lstExtBool.set(nIndex - 1, new Boolean(bValue));
                if (m_lstChangeExtBool == null) {
                    m_lstChangeExtBool = new LongList(m_lstExtBool.size() + 1);
                    for (int n = 0; n < m_lstExtBool.size(); n++) {
                        m_lstChangeExtBool.add(0L);
                    }
                }
                m_lstChangeExtBool.set(nIndex - 1, 1L);
                m_isChange = true;
                return true;
            } else {
                return false;
            }
        } else {
            // Falls back to the property named "extbool" plus the index.
            return setPropBoolean("extbool" + String.valueOf(nIndex), bValue);
        }
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为上传的文件.
     * <p>
     * 本方法得到的DFile对象是由本方法自行加载得到的,<br>
     * 所以只能用于获取不需要对用户类型与权限进行限制的文件对象,比如头像的文件对象.<br>
     * 
     * @param strPropName String 属性名称
     * @return com.lornelor.model.mongodb.DFile[]
     * @see #getPropFile(String)
     */
    public DFile[] getAllPropFile(String strPropName) {
        // Each stored value is taken as a file ID and resolved through a DFile bound to this
        // provider and the main table name. The result has one entry per stored value, in stored
        // order, and is null when the property has no entry.
        String[] arrayID = getAllPropString(strPropName);

        if (arrayID != null) {
            DFile objMgr = new DFile(getProviderName(), getMgr().getTableNameMain());
            DFile[] arrayResult = new DFile[arrayID.length];

            for (int n = 0; n < arrayResult.length; n++) {
                arrayResult[n] = objMgr.getFileByID(arrayID[n]);
            }
            return arrayResult;
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为上传的文件.
     * <p>
     * 本方法得到的DFile对象是由本方法自行加载得到的,<br>
     * 所以只能用于获取不需要对用户类型与权限进行限制的文件对象,比如头像的文件对象.<br>
     * 
     * @param strPropName String 属性名称
     * @return com.lornelor.model.mongodb.DFile
     * @see #getAllPropFile(String)
     */
    public DFile getPropFile(String strPropName) {
        // Reads only the first stored ID. An empty result records the offending ID in the error
        // message and returns null.
        String strID = getPropString(strPropName);

        if (strID != null && strID.length() > 0) {
            DFile objMgr = new DFile(getProviderName(), getMgr().getTableNameMain());
            return objMgr.getFileByID(strID);
        } else {
            setErrorMessage("文件ID无效：" + strID);
            return null;
        }
    }

    /**
     * 根据属性名称返回属性值.
     * 
     * @param strPropName 属性名称
     * @return 属性值,失败时返回null,可以根据getErrorMessage()获取其它信息.
     * @see #deleteProp
     * @see #setProp
     */
    public final Object getProp(String strPropName) {
        // Requires a loaded object. The property cache is filled on first use, and a failed load
        // returns null with the loader's error message.
        if (!m_isLoad) {
            setErrorMessage("数据未装载。");
            return null;
        }
        if (m_lstProp == null && !loadPropFromDB(m_lID)) {
            return null;
        }
        String strPropMapName = null;
        // The manager may map the requested name to a stored name; unmapped names stay as given.
        if ((strPropMapName = getMgr().getRealPropName(strPropName)) != null) {
            strPropName = strPropMapName;
        }
        // Extension names are answered from the live slot lists, not from the copies put into
        // m_lstProp at load time, so later slot changes are reflected. The type code from
        // getExtPropTypeByPropName is 1 for string, 2 for int, 3 for long and 4 for boolean, and
        // each case returns a one-element String[].
        if (DbObjectMgr.isExtProp(strPropName)) {
            // The lowercased name is used only for the type lookup and as the map key in the
            // default case. The index is parsed from the name as passed.
            String strName = strPropName.trim().toLowerCase();
            int nIndex = -1;
            nIndex = DbObjectMgr.getExtPropTypeByPropName(strName);
            switch (nIndex) {
            case 1:
                // For example, "@extstr2" returns an array holding getExtString(2), which is null
                // for a slot that was never set or loaded.
                nIndex = Integer.parseInt(strPropName.substring("@extstr".length(), strPropName.length()));
                return new String[] { getExtString(nIndex) };
            case 2:
                nIndex = Integer.parseInt(strPropName.substring("@extint".length(), strPropName.length()));
                return new String[] { String.valueOf(getExtInt(nIndex)) };
            case 3:
                nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                return new String[] { String.valueOf(getExtLong(nIndex)) };
            case 4:
                // "@extlong" and "@extbool" are both eight characters long, so this offset also
                // lands right after "@extbool", and "@extbool1" gives index 1.
                nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                return new String[] { String.valueOf(getExtBoolean(nIndex)) };
            default:
                return m_lstProp.get(strName);
            }
        }
        // Ordinary names are trimmed but keep their case, so lookups outside the extension branch
        // are case-sensitive.
        return m_lstProp.get(strPropName.trim());
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为字符串型.
     * 
     * @param strPropName String 属性名称
     * @return String[]
     */
    public String[] getAllPropString(String strPropName) {
        // The setters and the loader store values as String[]. Any other stored type makes this
        // cast throw ClassCastException.
        return (String[]) getProp(strPropName);
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为字符串型.
     * 
     * @see #getAllPropString(String)
     * @param strPropName String 属性名称
     * @return String
     */
    public final String getPropString(String strPropName) {
        return getPropString(strPropName, true);
    }

    /**
     * <p>
     * 获取指定的属性名称对应的属性值，属性值为字符串型。
     * </p>
     * <p>
     * 当bAllowEmpty为true时，如果属性值为空，则返回空字符串，否则属性值有效。
     * </p>
     * <p>
     * 当bAllowEmpty为false时，如果属性值为空时，返回null，否则属性值有效。
     * </p>
     * 
     * @see #getAllPropString(String)
     * @see #getPropString(String)
     * @param strPropName String
     * @param bAllowEmpty boolean
     * @return String
     */
    public final String getPropString(String strPropName, boolean bAllowEmpty) {
        // The error message is cleared first, so after the call a caller can tell a fresh parse
        // failure from a stale message.
        setErrorMessage("");
        // Extension names skip getProp() and its loaded check, reading the slot lists directly.
        // For a non-string type an error is logged and the value is still converted, so "@extint2"
        // holding 7 returns "7", and an empty int slot returns "-1".
        if (DbObjectMgr.isExtProp(strPropName)) {
            int nIndex = DbObjectMgr.getExtPropTypeByPropName(strPropName);

            if (nIndex != 1) {
                log.error("扩展类型不正确：" + strPropName);
            }
            switch (nIndex) {
            case 1:
                return getExtString(strPropName, bAllowEmpty);
            case 2:
                return String.valueOf(getExtInt(strPropName, -1));
            case 3:
                return String.valueOf(getExtLong(strPropName, -1));
            case 4:
                return String.valueOf(getExtBoolean(strPropName, false));
            default:
            }
        }

        // Only the first value is returned. A missing property, an empty array and an empty first
        // value all map to "" when bAllowEmpty is true, or to null otherwise.
        String[] arrayValue = (String[]) getProp(strPropName);
        if (arrayValue == null) {
            return bAllowEmpty ? "" : null;
        } else if (arrayValue.length <= 0) {
            return bAllowEmpty ? "" : null;
        } else if (arrayValue[0] == null || arrayValue[0].length() == 0) {
            return bAllowEmpty ? "" : null;
        }
        return arrayValue[0];
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为整形型.
     * 
     * @param strPropName String 属性名称
     * @return int[]
     */
    public int[] getAllPropInt(String strPropName) {
        // Entries are parsed as long, and non-numeric ones are skipped with an info log, so the
        // result may be shorter than the stored list: {"3","x","5"} gives {3,5}.
        String[] arrayPropStr = getAllPropString(strPropName);
        if (arrayPropStr == null) {
            return null;
        }
        LongList lstResult = new LongList(arrayPropStr.length);
        for (int n = 0; n < arrayPropStr.length; n++) {
            try {
                lstResult.add(Long.parseLong(arrayPropStr[n]));
            } catch (NumberFormatException e) {
                log.info(strPropName + "的属性值不是整型：" + arrayPropStr[n]);
            }
        }
        return lstResult.toIntArray();
    }

    /**
     * <p>
     * 获取指定的属性名称对应的属性值，属性值为整形型。
     * </p>
     * <p>
     * 可以根据getErrorMessage()获取其它信息。 <br>
     * <br>
     * 注意：如果属性值不为整形型，则返回默认值。
     * </p>
     * 
     * @param strPropName 属性名称
     * @param nDefaultValue 缺省值
     * @return int
     */
    public final int getPropInt(String strPropName, int nDefaultValue) {
        // Int slots are returned directly. Long slots are narrowed with an int cast, so values
        // outside the int range wrap. Other extension types log an error and continue below.
        setErrorMessage("");
        if (DbObjectMgr.isExtProp(strPropName)) {
            int nIndex = DbObjectMgr.getExtPropTypeByPropName(strPropName);

            switch (nIndex) {
            case 2:
                return getExtInt(strPropName, nDefaultValue);
            case 3:
                return (int) getExtLong(strPropName, (long) nDefaultValue);
            default:
                log.error("扩展类型不正确：" + strPropName);
            }
        }

        // bAllowEmpty is false, so an absent or empty value arrives as null and yields the
        // default. For "@extbool1" the string is "true", parseInt fails, the default is returned
        // and the parse error is appended to the error message.
        String strValue = getPropString(strPropName, false);

        if (strValue == null) {
            return nDefaultValue;
        }
        try {
            return Integer.parseInt(strValue);
        } catch (Exception exception) {
            setErrorMessage(getErrorMessage() + "parse " + strValue + " Error! " + exception.getMessage());
            return nDefaultValue;
        }
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为长整型.
     * 
     * @param strPropName 属性名称
     * @return long[]
     */
    public long[] getAllPropLong(String strPropName) {
        // Same as getAllPropInt but keeps full long values.
        String[] arrayPropStr = getAllPropString(strPropName);
        if (arrayPropStr == null) {
            return null;
        }
        LongList lstResult = new LongList(arrayPropStr.length);
        for (int n = 0; n < arrayPropStr.length; n++) {
            try {
                lstResult.add(Long.parseLong(arrayPropStr[n]));
            } catch (NumberFormatException e) {
                log.info(strPropName + "的属性值不是长整型：" + arrayPropStr[n]);
            }
        }
        return lstResult.toLongArray();
    }

    /**
     * <p>
     * 获取指定的属性名称对应的属性值，属性值为长整型。
     * </p>
     * <p>
     * 可以根据getErrorMessage()获取其它信息。 <br>
     * <br>
     * 注意：如果属性值不为长整型，则返回默认值。
     * </p>
     * 
     * @param strPropName String
     * @param lDefaultValue long
     * @return long
     */
    public final long getPropLong(String strPropName, long lDefaultValue) {
        setErrorMessage("");
        // Int slots widen to long. The default is narrowed to int only for that lookup, so a
        // default above the int range wraps there.
        if (DbObjectMgr.isExtProp(strPropName)) {
            int nIndex = DbObjectMgr.getExtPropTypeByPropName(strPropName);

            switch (nIndex) {
            case 2:
                return getExtInt(strPropName, (int) lDefaultValue);
            case 3:
                return getExtLong(strPropName, lDefaultValue);
            default:
                log.error("扩展类型不正确：" + strPropName);
            }
        }

        // Absent values return lDefaultValue. Unparsable text appends the parse error to the error
        // message and also returns the default.
        String strValue = getPropString(strPropName, false);
        if (strValue == null) {
            return lDefaultValue;
        }
        try {
            return Long.parseLong(strValue);
        } catch (Exception exception) {
            setErrorMessage(getErrorMessage() + "parse " + strValue + " Error! " + exception.getMessage());
            return lDefaultValue;
        }
    }

    /**
     * @param strPropName
     * @return double[]
     */
    public double[] getAllPropDouble(String strPropName) {
        String[] arrayPropStr = getAllPropString(strPropName);
        if (arrayPropStr == null) {
            return null;
        }
        // Unlike the int and long variants, the array keeps its length: an unparsable entry stays
        // 0.0 in its place, so {"1.5","x"} gives {1.5, 0.0}.
        double[] arrayResult = new double[arrayPropStr.length];
        for (int n = 0; n < arrayPropStr.length; n++) {
            try {
                arrayResult[n] = Double.parseDouble(arrayPropStr[n]);
            } catch (NumberFormatException e) {
                log.info(strPropName + "的属性值不是浮点型值：" + arrayPropStr[n]);
            }
        }
        return arrayResult;
    }

    /**
     * @param strPropName
     * @param fDefaultValue
     * @return double
     */
    public final double getPropDouble(String strPropName, double fDefaultValue) {
        // There is no extension shortcut here. Extension names still resolve through
        // getPropString's type switch, so an int slot holding 5 reads as 5.0.
        setErrorMessage("");
        String strValue = getPropString(strPropName, false);
        if (strValue == null) {
            return fDefaultValue;
        }
        try {
            return Double.parseDouble(strValue);
        } catch (Exception exception) {
            setErrorMessage(getErrorMessage() + "parse " + strValue + " Error! " + exception.getMessage());
            return fDefaultValue;
        }
    }

    /**
     * @param strPropName
     * @return boolean[]
     */
    public boolean[] getAllPropBoolean(String strPropName) {
        String[] arrayPropStr = getAllPropString(strPropName);
        if (arrayPropStr == null) {
            return null;
        }
        boolean[] arrayResult = new boolean[arrayPropStr.length];
        for (int n = 0; n < arrayPropStr.length; n++) {
            // Only "true" and "enable" in any case, and the exact text "1", count as true.
            // Everything else, including "yes" and "true " with a trailing space, is false. The
            // result keeps one entry per stored value.
            if ("true".equalsIgnoreCase(arrayPropStr[n]) || "1".equals(arrayPropStr[n])
                    || "enable".equalsIgnoreCase(arrayPropStr[n])) {
                arrayResult[n] = true;
            } else {
                arrayResult[n] = false;
            }
        }
        return arrayResult;
    }

    /**
     * @param strPropName
     * @param bDefaultValue
     * @return boolean
     */
    public final boolean getPropBoolean(String strPropName, boolean bDefaultValue) {
        setErrorMessage("");
        if (DbObjectMgr.isExtProp(strPropName)) {
            int nIndex = DbObjectMgr.getExtPropTypeByPropName(strPropName);

            switch (nIndex) {
            case 2:
                // Numeric slots are true when greater than 0. The default is passed as 1 or 0, so
                // an out-of-range index reproduces it.
                return getExtInt(strPropName, bDefaultValue ? 1 : 0) > 0;
            case 3:
                return getExtLong(strPropName, bDefaultValue ? 1 : 0) > 0;
            case 4:
                return getExtBoolean(strPropName, bDefaultValue);
            default:
                log.error("扩展类型不正确：" + strPropName);
            }
        }

        String strValue = getPropString(strPropName, false);
        if (strValue == null) {
            return bDefaultValue;
        }
        try {
            // Boolean.valueOf accepts only "true" ignoring case, so a stored "1" or "enable" reads
            // as false here, although getAllPropBoolean treats them as true.
            return Boolean.valueOf(strValue).booleanValue();
        } catch (Exception exception) {
            setErrorMessage(getErrorMessage() + "parse " + strValue + " Error! " + exception.getMessage());
            return bDefaultValue;
        }
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为日期型
     * 
     * @param strPropName 属性名称
     * @return java.util.Date[] 有效的日期值
     */
    public Date[] getAllPropDate(String strPropName) {
        // Built on getAllPropTime, so only positive times become Dates and the array may be
        // shorter than the stored values.
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            Date[] arrayResult = new Date[arrayTime.length];
            for (int n = 0; n < arrayResult.length; n++) {
                arrayResult[n] = new Date(arrayTime[n]);
            }
            return arrayResult;
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型
     * 
     * @param strPropName 属性名称
     * @return 属性的日期值,无有效值时返回null。
     * @see #getAllPropTime
     * @see #getPropTime(String)
     * @see #getPropTimeStr(String)
     */
    public Date getPropDate(String strPropName) {
        // getPropTime defaults to -1, so absent, unparsable or non-positive values all give null.
        long lTime = getPropTime(strPropName);
        if (lTime > 0) {
            return new Date(lTime);
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为日期型（long）
     * <p>
     * 只返回大于0的有效时间值.
     * 
     * @param strPropName String 属性名称
     * @return long[] 一个或多个有效值的时间数组
     */
    public long[] getAllPropTime(String strPropName) {
        // Keeps only values greater than 0, so {0, 1000, -5} gives {1000}.
        long[] arrayVal = getAllPropLong(strPropName);
        if (arrayVal != null) {
            LongList lstResult = new LongList(arrayVal.length);
            for (int n = 0; n < arrayVal.length; n++) {
                if (arrayVal[n] > 0) {
                    lstResult.add(arrayVal[n]);
                }
            }
            return lstResult.toLongArray();
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型（long）
     * 
     * @param strPropName String 属性名称
     * @return long -1 表示无有效值
     * @see #getPropLong(String,long)
     */
    public long getPropTime(String strPropName) {
        // -1 is the "no value" marker that getPropDate relies on.
        return getPropLong(strPropName, -1);
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为日期型.
     * 
     * @param strPropName String 属性名称
     * @return 有效的时间字符串数组
     * @see #getAllPropTime
     */
    public String[] getAllPropTimeStr(String strPropName) {
        // Every remaining time is formatted with the shared DATE_FORMATER under its lock.
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            StringList lstResult = new StringList(arrayTime.length);
            for (int n = 0; n < arrayTime.length; n++) {
                if (arrayTime[n] > 0) {
                    lstResult.add(formatDate(new Date(arrayTime[n])));
                }
            }
            return lstResult.toStringArray();
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，返回字符串.
     * 
     * @param strPropName String 属性名称
     * @param bAllowEmpty 无有效时间时是否返回空字符串
     * @return java.lang.String
     * @see #getPropTimeStr(String,java.lang.String)
     */
    public final String getPropTimeStr(String strPropName, boolean bAllowEmpty) {
        // With a default of 0, an absent value, a non-numeric value and a time of 0 or less all
        // take the empty branch.
        long lTime = getPropLong(strPropName, 0);
        if (lTime > 0) {
            return formatDate(new Date(lTime));
        } else if (bAllowEmpty) {
            return "";
        }
        return null;
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，返回字符串.
     * 
     * @param strPropName String 属性名称
     * @return java.lang.String
     * @see #getPropTimeStr(String,String)
     */
    public final String getPropTimeStr(String strPropName) {
        return getPropTimeStr(strPropName, true);
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为日期型，返回字符串
     * 
     * @param strPropName String 属性名称
     * @param strFormat 传入的格式化字符串
     * @return 有效时间值对应的字符串。
     * @see #getAllPropTime(String)
     */
    public String[] getAllPropTimeStr(String strPropName, String strFormat) {
        // One formatter is created for the whole batch instead of one per value.
        long[] arrayTime = getAllPropTime(strPropName);
        if (arrayTime != null) {
            StringList lstResult = new StringList(arrayTime.length);
            SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
            for (int n = 0; n < arrayTime.length; n++) {
                if (arrayTime[n] > 0) {
                    lstResult.add(objFormatter.format(new Date(arrayTime[n])));
                }
            }
            return lstResult.toStringArray();
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，返回字符串
     * <p>
     * 当日期无效时返回空字符串。
     * 
     * @param strPropName String 属性名称
     * @param strFormat 传入的格式化字符串
     * @return java.lang.String 返回字符串对应的有效时间值。
     * @see #getPropTimeStr(String,java.lang.String,boolean)
     */
    public final String getPropTimeStr(String strPropName, String strFormat) {
        return getPropTimeStr(strPropName, strFormat, true);
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，返回字符串。
     * 
     * @param strPropName String 属性名称
     * @param strFormat 传入的格式化字符串
     * @param bAllowEmpty 无有效时间时是否返回空字符串
     * @return java.lang.String 返回字符串对应的有效时间值。
     * @see #getPropTimeStr(String,String)
     */
    public final String getPropTimeStr(String strPropName, String strFormat, boolean bAllowEmpty) {
        // Uses a fresh formatter with the caller's pattern. Non-positive or absent times produce
        // "" or null according to bAllowEmpty.
        long lTime = getPropLong(strPropName, 0);
        if (lTime > 0) {
            SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat, Globals.getLocale());
            Date objTime = new Date(lTime);
            if (objTime.getTime() == lTime) {
                return objFormatter.format(objTime);
            }
        }
        return bAllowEmpty ? "" : null;
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，年份.
     * 
     * @param strPropName String 属性名称
     * @return int 年份
     */
    public final int getPropTimeYear(String strPropName) {
        // The Calendar uses the Globals locale and the default time zone, so the year is computed
        // for that zone. Absent or non-positive times give -1.
        long lTime = getPropLong(strPropName, 0);
        Calendar objCalender = Calendar.getInstance(Globals.getLocale());

        if (lTime > 0) {
            objCalender.setTime(new Date(lTime));
            return objCalender.get(Calendar.YEAR);
        } else {
            return -1;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，月份.
     * 
     * @param strPropName 属性名称
     * @return 月份
     */
    public final int getPropTimeMonth(String strPropName) {
        long lTime = getPropLong(strPropName, 0);
        Calendar objCalender = Calendar.getInstance(Globals.getLocale());

        if (lTime > 0) {
            objCalender.setTime(new Date(lTime));
            // Calendar.MONTH is zero-based, so a January time returns 0 and a December time 11,
            // while -1 still means no value.
            return objCalender.get(Calendar.MONTH);
        } else {
            return -1;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，号数.
     * 
     * @param strPropName 属性名称
     * @return 号数
     */
    public final int getPropTimeDay(String strPropName) {
        long lTime = getPropLong(strPropName, 0);
        Calendar objCalender = Calendar.getInstance(Globals.getLocale());

        if (lTime > 0) {
            objCalender.setTime(new Date(lTime));
            // The day of the month starts at 1.
            return objCalender.get(Calendar.DAY_OF_MONTH);
        } else {
            return -1;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，小时.
     * 
     * @param strPropName 属性名称
     * @return 小时
     */
    public final int getPropTimeHour(String strPropName) {
        long lTime = getPropLong(strPropName, 0);
        Calendar objCalender = Calendar.getInstance(Globals.getLocale());

        if (lTime > 0) {
            objCalender.setTime(new Date(lTime));
            // HOUR_OF_DAY runs from 0 to 23, so 3 p.m. returns 15.
            return objCalender.get(Calendar.HOUR_OF_DAY);
        } else {
            return -1;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，分钟.
     * 
     * @param strPropName String 属性名称
     * @return int 分钟,无有效值时为-1
     */
    public final int getPropTimeMinute(String strPropName) {
        long lTime = getPropLong(strPropName, 0);
        Calendar objCalender = Calendar.getInstance(Globals.getLocale());

        if (lTime > 0) {
            objCalender.setTime(new Date(lTime));
            // Minutes run from 0 to 59. -1 means no positive time was stored.
            return objCalender.get(Calendar.MINUTE);
        } else {
            return -1;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为日期型，秒
     * 
     * @param strPropName String 属性名称
     * @return int 秒,无有效值时为-1
     */
    public final int getPropTimeSecond(String strPropName) {
        long lTime = getPropLong(strPropName, 0);
        Calendar objCalender = Calendar.getInstance(Globals.getLocale());

        if (lTime > 0) {
            objCalender.setTime(new Date(lTime));
            // Seconds run from 0 to 59. -1 means no positive time was stored.
            return objCalender.get(Calendar.SECOND);
        } else {
            return -1;
        }
    }

    /**
     * 获取指定的属性名称对应的多个属性值，属性值为用户.
     * <p>
     * 此方法是由long值应用到user对象所得到的.<br>
     * 
     * @param strPropName String 属性名称
     * @return User[] 用户对象数组
     */
    public User[] getAllPropUser(String strPropName) {
        // Stored values are parsed as longs, and IDs of 0 or less are skipped, so the array holds
        // one lookup result per positive ID.
        long[] arrayUserID = getAllPropLong(strPropName);

        if (arrayUserID != null) {
            List lstUser = new ArrayList();
            // The user manager passed to the constructor takes precedence over the one reachable
            // from the object manager.
            UserMgr objMgr = (m_userMgr != null) ? m_userMgr : getMgr().getUserMgr();
            for (int n = 0; n < arrayUserID.length; n++) {
                if (arrayUserID[n] > 0) {
                    lstUser.add(objMgr.get(new Long(arrayUserID[n])));
                }
            }
            return (User[]) lstUser.toArray(new User[0]);
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的属性值，属性值为用户.
     * 
     * @param propName 属性名称
     * @return 用户对象,无有效值时返回null
     */
    public final User getPropUser(String propName) {
        return getPropUser(propName, false);
    }

    /**
     * <p>
     * 获取指定的属性名称对应的属性值，属性值为用户。
     * </p>
     * <p>
     * 此方法是由long值应用到user对象所得到的。
     * </p>
     * 
     * @param strPropName String 属性名称
     * @return 用户对象,无有效值时返回null
     * @see #getAllPropUser(String)
     */
    public final User getPropUser(String strPropName, boolean bAllowEmpty) {
        // The default of 0 treats absent and unparsable values alike; only positive IDs trigger a
        // lookup.
        long lUserID = getPropLong(strPropName, 0);
        if (lUserID > 0) {
            if (m_userMgr != null) {
                return (User) m_userMgr.get(new Long(lUserID));
            } else {
                return getMgr().getUserMgr().get(new Long(lUserID));
            }
        } else if (!bAllowEmpty) {
            return null;
        }
        return null;
    }

    /**
     * 获取对象的所有属性.返回结果不是深度的复制.<br>
     * 即仅仅获取其属性内的引用.
     * 
     * @return 属性{“属性名称”,“属性值”}散列对，<br>
     *         可以根据getErrorMessage()获取其它信息。
     * @see BaseObjectAbstract#getProp()
     */
    @Override
    public final Map<String, Object> getProp() {
        // Loads properties lazily. If the load fails, m_lstProp stays null and null is returned.
        // Hashtable.clone copies only the table, so the String[] values are shared with the cache,
        // and editing an element in place changes the cache without recording a change. Unlike
        // getProp(String), this does not check the loaded flag.
        if (m_lstProp == null) {
            loadPropFromDB(m_lID);
        }
        if (m_lstProp != null) {
            return (Map<String, Object>) m_lstProp.clone();
        }
        return null;
    }

    /**
     * 保存属性为文件对象的数据.
     * 
     * @param strPropName String 属性名称
     * @param objFile DFile 一个文件对象
     * @return 如果操作成功则为true
     */
    public boolean setPropFile(String strPropName, DFile objFile) {
        // The property keeps only the file's ID string, which getPropFile resolves back to a file.
        if (objFile != null) {
            return setPropString(strPropName, objFile.getIdString());
        } else {
            setErrorMessage("文件对象无效。");
            return false;
        }
    }

    /**
     * 保存属性为文件对象的数据数组.<br>
     * 
     * @param strPropName String 属性名称
     * @param arrayFile DFile 一组文件对象
     * @return true 操作成功
     */
    public boolean setPropFile(String strPropName, DFile[] arrayFile) {
        // Null files become "" entries. setProp keeps them in the list, but savePropToDB skips
        // empty values, so {fileA, null} saves one row holding fileA's ID.
        if (arrayFile != null) {
            String[] arrayID = new String[arrayFile.length];
            for (int n = 0; n < arrayID.length; n++) {
                if (arrayFile[n] != null) {
                    arrayID[n] = arrayFile[n].getIdString();
                } else {
                    arrayID[n] = "";
                }
            }
            return setPropString(strPropName, arrayID);
        }
        return false;
    }

    /**
     * 设置对象的属性.<br>
     * 当前仅标记对象已改变.
     * 
     * @param mapProp 应设置的属性散列表
     * @return 总是返回true
     */
    public boolean setProp(Map<String, Object> mapProp) {
        // Raising m_isChange makes the next save() rewrite the main-table row, even though nothing
        // from mapProp is stored.
        m_isChange = true;
        return true;
    }

    /**
     * 设置对象的属性.<br>
     * 当前仅标记对象已改变.
     * 
     * @param strPropName String 属性名称
     * @param objPropValue Object 设置的属性值
     * @return 总是返回true
     */
    public boolean setProp(String strPropName, Object objPropValue) {
        // Nothing is stored. Only the main-row flag is raised, so save() will issue its UPDATE.
        m_isChange = true;
        return true;
    }

    /**
     * <p>
     * 设置指定的属性名称对应的属性值，属性值为字符串型。
     * </p>
     * <p>
     * 属性名和属性值都不能为null。
     * </p>
     * 
     * @param strPropName 属性名称
     * @param strPropValue 属性值
     * @return boolean
     */
    public boolean setProp(String strPropName, String strPropValue) {
        // Both arguments must be non-null; otherwise the error message below is set and false is
        // returned.
        if (strPropName != null && strPropValue != null) {
            String strName = null;
            // A name mapped by the manager is used as it is; otherwise the trimmed name is used.
            if ((strName = getMgr().getRealPropName(strPropName)) == null) {
                strName = strPropName.trim();
            }
            if (strName.length() == 0) {
                setErrorMessage("属性名不能为空字符。");
                return false;
            } else if (DbObjectMgr.isExtProp(strName)) {
                strName = strName.toLowerCase();
                try {
                    int nIndex = -1;
                    nIndex = DbObjectMgr.getExtPropTypeByPropName(strName);
                    switch (nIndex) {
                    case 1:
                        // The index comes from the name as passed, not from the lowercased copy. A
                        // non-numeric suffix or value, such as "abc" for "@extint2", throws, and
                        // the catch below logs it and returns false.
                        nIndex = Integer.parseInt(strPropName.substring("@extstr".length(), strPropName.length()));
                        setExtString(nIndex, strPropValue); // 设置扩展字段的属性
                        break;
                    case 2:
                        nIndex = Integer.parseInt(strPropName.substring("@extint".length(), strPropName.length()));
                        setExtInt(nIndex, Integer.parseInt(strPropValue)); // 设置扩展字段的属性
                        break;
                    case 3:
                        nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                        setExtLong(nIndex, Long.parseLong(strPropValue)); // 设置扩展字段的属性
                        break;
                    case 4:
                        // Same eight-character offset as "@extbool". The value is trimmed, and
                        // then "true" or "enable" in any case, or "1", counts as true.
                        nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                        strPropValue = strPropValue.trim();
                        setExtBoolean(nIndex, "true".equalsIgnoreCase(strPropValue) || "1".equals(strPropValue)
                                || "enable".equalsIgnoreCase(strPropValue)); // 设置扩展字段的属性
                        break;
                    default:
                        log.error("不支持主表扩展属性名称：" + strName);
                        setErrorMessage("不支持主表扩展属性名称：" + strName);
                        return false;
                    }
                    // The cached copy is refreshed only if properties were already loaded;
                    // otherwise loadPropFromDB builds it from the slots later.
                    if (m_lstProp != null) {
                        String[] arrayValue = new String[1];
                        arrayValue[0] = strPropValue.trim();
                        m_lstProp.put(strName, arrayValue);
                    }
                    return true;
                } catch (Exception e) {
                    log.error("设置属性异常。", e);
                    return false;
                }
            } else {
                // Ordinary values are stored trimmed, as a one-element array.
                String[] arrayValue = new String[1];
                arrayValue[0] = strPropValue.trim();
                // Properties are loaded first so that an existing name can be told apart from a
                // new one.
                if (m_lstProp == null && !loadPropFromDB(m_lID)) {
                    return false;
                }
                if (m_lstProp == null) {
                    m_lstProp = new Hashtable();
                }
                // There are three cases. A name still pending insertion just gets its new value. A
                // name that exists in the database, whether cached or pending deletion, leaves the
                // delete map and goes to the modified map. Any other name joins the new map. For
                // example, a saved "color" set to "red" ends as modified {color:[red]}, which
                // savePropToDB turns into a delete of the color rows followed by one insert.
                if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
                    m_lstPropNew.remove(strName);
                    m_lstPropNew.put(strName, arrayValue);
                } else if ((m_lstPropDel != null && m_lstPropDel.containsKey(strName))
                        || m_lstProp.containsKey(strName)) {
                    if (m_lstPropDel != null) {
                        m_lstPropDel.remove(strName);
                    }
                    if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                        m_lstPropMod.remove(strName);
                    } else if (m_lstPropMod == null) {
                        m_lstPropMod = new Hashtable();
                    }
                    m_lstPropMod.put(strName, arrayValue);
                } else {
                    if (m_lstPropNew == null) {
                        m_lstPropNew = new Hashtable();
                    }
                    m_lstPropNew.put(strName, arrayValue);
                }
                // The cache is updated too, so reads see the value before save().
                if (m_lstProp.containsKey(strName)) {
                    m_lstProp.remove(strName);
                }
                m_lstProp.put(strName, arrayValue);
                // m_bCSChange makes save() call savePropToDB.
                m_bCSChange = true;
                return true;
            }
        }
        setErrorMessage("属性名或属性值不能为空。");
        return false;
    }

    /**
     * 设置指定的属性名称对应的属性值组。
     * <p>
     * 属性名和属性值数组都不能为null,数组中的null值会被忽略。
     * 
     * @param strPropName 属性名称
     * @param arrayValue 属性值数组
     */
    public boolean setProp(String strPropName, String[] arrayValue) {
        // Same contract as the single-value form, except that null entries in the array are
        // dropped rather than rejected.
        if (strPropName != null && arrayValue != null) {
            String strName = null;
            if ((strName = getMgr().getRealPropName(strPropName)) == null) {
                strName = strPropName.trim();
            }
            if (strName.length() == 0) {
                setErrorMessage("属性名不能为空字符。");
                return false;
            } else if (DbObjectMgr.isExtProp(strName)) {
                // Extension names use only the first array element. In each typed case an empty
                // array throws when that element is read, and the catch turns this into false.
                strName = strName.toLowerCase();
                // 处理扩展字段
                try {
                    int nIndex = -1;
                    nIndex = DbObjectMgr.getExtPropTypeByPropName(strName);
                    switch (nIndex) {
                    case 1:
                        nIndex = Integer.parseInt(strPropName.substring("@extstr".length(), strPropName.length()));
                        // Empty text clears a string slot to null, and an empty number sets -1,
                        // the value the getters report for unset slots.
                        if (!StringUtils.isEmpty(arrayValue[0])) {
                            setExtString(nIndex, arrayValue[0]); // 设置扩展字段的属性
                        } else {
                            setExtString(nIndex, null);// 设置扩展字段的属性
                        }
                        break;
                    case 2:
                        nIndex = Integer.parseInt(strPropName.substring("@extint".length(), strPropName.length()));
                        if (!StringUtils.isEmpty(arrayValue[0])) {
                            setExtInt(nIndex, Integer.parseInt(arrayValue[0])); // 设置扩展字段的属性
                        } else {
                            setExtInt(nIndex, -1);// 设置扩展字段的属性
                        }
                        break;
                    case 3:
                        nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                        if (!StringUtils.isEmpty(arrayValue[0])) {
                            setExtLong(nIndex, Long.parseLong(arrayValue[0])); // 设置扩展字段的属性
                        } else {
                            setExtLong(nIndex, -1);// 设置扩展字段的属性
                        }
                        break;
                    case 4:
                        nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                        // The trim writes back into the caller's array. A null first element
                        // throws, and the catch returns false.
                        arrayValue[0] = arrayValue[0].trim();
                        setExtBoolean(nIndex, "true".equalsIgnoreCase(arrayValue[0]) || "1".equals(arrayValue[0])
                                || "enable".equalsIgnoreCase(arrayValue[0])); // 设置扩展字段的属性
                        break;
                    // Other type codes change no slot, but the cache is still refreshed and true
                    // is returned.
                    default:
                    }
                    // The cache gets the trimmed first value, or an empty array when that value
                    // was empty.
                    if (m_lstProp != null) {
                        String[] arrayNewValue = null;
                        if (!StringUtils.isEmpty(arrayValue[0])) {
                            arrayNewValue = new String[1];
                            arrayNewValue[0] = arrayValue[0].trim();
                        } else {
                            arrayNewValue = new String[0];
                        }
                        m_lstProp.put(strName, arrayNewValue);
                    }
                    return true;
                } catch (Exception e) {
                    log.error("设置属性异常。", e);
                    return false;
                }
            } else {
                // Nulls are removed but empty strings are kept, so {"a", null, ""} becomes {"a",
                // ""}. Unlike the single-value form, values are not trimmed.
                StringList lstValue = new StringList();
                for (int n = 0; n < arrayValue.length; n++) {
                    if (arrayValue[n] != null && arrayValue.length > 0) {
                        lstValue.add(arrayValue[n]);
                    }
                }
                arrayValue = lstValue.toStringArray();
                if (m_lstProp == null && !loadPropFromDB(m_lID)) {
                    return false;
                }
                if (m_lstProp == null) {
                    m_lstProp = new Hashtable();
                }
                // Same new, modified and delete classification as setProp(String, String). An
                // existing name given an empty array becomes a modified entry with no values, so
                // saving deletes its rows and inserts none.
                if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
                    m_lstPropNew.remove(strName);
                    m_lstPropNew.put(strName, arrayValue);
                } else if ((m_lstPropDel != null && m_lstPropDel.containsKey(strName))
                        || m_lstProp.containsKey(strName)) {
                    if (m_lstPropDel != null) {
                        m_lstPropDel.remove(strName);
                    }
                    if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                        m_lstPropMod.remove(strName);
                    } else if (m_lstPropMod == null) {
                        m_lstPropMod = new Hashtable();
                    }
                    m_lstPropMod.put(strName, arrayValue);
                } else {
                    if (m_lstPropNew == null) {
                        m_lstPropNew = new Hashtable();
                    }
                    m_lstPropNew.put(strName, arrayValue);
                }
                if (m_lstProp.containsKey(strName)) {
                    m_lstProp.remove(strName);
                }
                m_lstProp.put(strName, arrayValue);
                m_bCSChange = true;
                return true;
            }
        }
        setErrorMessage("属性名或属性值不能为空。");
        return false;
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为字符串型。
     * 
     * @param strPropName String 属性名称
     * @param strPropValue String 属性值
     * @return boolean
     */
    public final boolean setPropString(String strPropName, String strPropValue) {
        // String.valueOf turns a null value into the four-letter text "null", so this call never
        // fails setProp's null check.
        return setProp(strPropName, String.valueOf(strPropValue));
    }

    /**
     * 设置指定属性名称和对应的属性值组。
     * 
     * @param strPropName 属性名称
     * @param arrayPropValue 属性值数组
     * @return 操作完成返回true
     */
    public boolean setPropString(String strPropName, String[] arrayPropValue) {
        return setProp(strPropName, arrayPropValue);
    }

    /**
     * <p>
     * 设置指定的属性名称对应的属性值，属性值为整形型。
     * </p>
     * 
     * @param strPropName String
     * @param nValue int
     * @return boolean
     */
    public final boolean setPropInt(String strPropName, int nValue) {
        // Stored as decimal text through String.valueOf.
        return setProp(strPropName, String.valueOf(nValue));
    }

    /**
     * 设置指定属性名称和对应的整形属性值组。
     * 
     * @param propName 属性名称
     * @param propValues 属性值数组
     * @return 操作完成返回true
     */
    public boolean setPropInt(String propName, int[] propValues) {
        // Each int becomes its decimal text, and the whole array replaces the stored values.
        if (propValues != null) {
            String[] vals = null;
            vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        } else {
            return false;
        }
    }

    /**
     * 设置指定属性名称和对应的整形属性值组。
     * 
     * @param propName 属性名称
     * @param propValues 属性值数组
     * @return 当且仅当==true时执行操作成功
     */
    public boolean setPropInt(String propName, Integer[] propValues) {
        if (propValues != null) {
            String[] vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                // String.valueOf on a null Integer yields the text "null", which is stored as a
                // value.
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        } else {
            return false;
        }
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为长整型。
     * 
     * @param strPropName 属性名称
     * @param lPropValue 指定的属性值
     * @return boolean 当且仅当= true 时执行操作完成，可以根据getErrorMessage()获取其它信息
     */
    public final boolean setPropLong(String strPropName, long lPropValue) {
        return setProp(strPropName, String.valueOf(lPropValue));
    }

    /**
     * @param propName
     * @param propValues
     * @return
     */
    public boolean setPropLong(String propName, long[] propValues) {
        if (propValues != null) {
            String[] vals = null;
            vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        } else {
            return false;
        }
    }

    /**
     * 设置指定属性名称和对应的长整型属性值组。
     * 
     * @return 操作完成返回true
     */
    public boolean setPropLong(String propName, Long[] propValues) {
        if (propValues != null) {
            String[] vals = null;
            vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        } else {
            return false;
        }
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为双浮点型。
     * 
     * @param strPropName 属性名称
     * @param fPropValue 指定的属性值
     * @return boolean 当且仅当= true 时执行操作完成，可以根据getErrorMessage()获取其它信息
     */
    public final boolean setPropDouble(String strPropName, double fPropValue) {
        // String.valueOf(double) always writes a decimal point, so 1.0 becomes "1.0", which
        // getPropInt cannot parse back.
        return setProp(strPropName, String.valueOf(fPropValue));
    }

    /**
     * @param propName
     * @param propValues
     * @return
     */
    public boolean setPropDouble(String propName, double[] propValues) {
        if (propValues != null) {
            String[] vals = null;
            vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        } else {
            return false;
        }
    }

    /**
     * 设置指定属性名称和对应的双浮点型属性值组。
     * 
     * @return 操作完成返回true
     */
    public boolean setPropDouble(String propName, Double[] propValues) {
        if (propValues != null) {
            String[] vals = null;
            vals = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                vals[n] = String.valueOf(propValues[n]);
            }
            return setPropString(propName, vals);
        } else {
            return false;
        }
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为布尔型。
     * 
     * @param strPropName 属性名称
     * @param bPropValue 指定的属性值
     * @return boolean 当且仅当= true 时执行操作完成，可以根据getErrorMessage()获取其它信息
     */
    public final boolean setPropBoolean(String strPropName, boolean bPropValue) {
        // Stored as "true" or "false".
        return setProp(strPropName, String.valueOf(bPropValue));
    }

    /**
     * @param propName
     * @param propValues
     * @return
     */
    public boolean setPropBoolean(String propName, boolean[] propValues) {
        if (propValues != null) {
            String[] arrayVal = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                arrayVal[n] = String.valueOf(propValues[n]);
            }

            return setPropString(propName, arrayVal);
        } else {
            return false;
        }
    }

    /**
     * 设置指定属性名称和对应的布尔型属性值组。
     * 
     * @return 操作完成返回true
     */
    public boolean setPropBoolean(String propName, Boolean[] propValues) {
        if (propValues != null) {
            String[] arrayVal = new String[propValues.length];
            for (int n = 0; n < propValues.length; n++) {
                arrayVal[n] = String.valueOf(propValues[n]);
            }

            return setPropString(propName, arrayVal);
        } else {
            return false;
        }
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为日期型。
     * 
     * @param strPropName 属性名称
     * @param lTime 指定的属性值
     * @return boolean 当且仅当= true 时执行操作完成，可以根据getErrorMessage()获取其它信息
     * @see #setPropLong(String,long)
     */
    public final boolean setPropTime(String strPropName, long lTime) {
        return setPropLong(strPropName, lTime);
    }

    /**
     * 设置指定的属性名称对应的多个日期型属性值。
     * 
     * @return boolean
     * @param strPropName java.lang.String
     * @param arrayTime long[]
     */
    public final boolean setPropTime(String strPropName, long[] arrayTime) {
        return setPropLong(strPropName, arrayTime);
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为日期型。
     * 
     * @param strPropName 属性名称
     * @param strTime 指定的属性值
     * @return boolean
     */
    public final boolean setPropTime(String strPropName, String strTime) {
        // The text is turned into a long by StringUtils.toDateLong and stored like any other time.
        return setPropLong(strPropName, StringUtils.toDateLong(strTime));
    }

    /**
     * <p>
     * 设置指定的属性名称对应的多个属性值，属性值为日期型。
     * </p>
     * 
     * @param strPropName 属性名称
     * @param arrayTime 指定的属性值
     * @return boolean
     */
    public final boolean setPropTime(String strPropName, String[] arrayTime) {
        // Each entry is converted separately. A null array sets an error message and returns
        // false.
        if (arrayTime != null) {
            long[] arrayVal = null;
            arrayVal = new long[arrayTime.length];
            for (int n = 0; n < arrayVal.length; n++) {
                arrayVal[n] = StringUtils.toDateLong(arrayTime[n]);
            }
            return setPropLong(strPropName, arrayVal);
        } else {
            setErrorMessage("时间值为空。");
            return false;
        }
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为用户型。
     * 
     * @param strPropName String 属性名称
     * @param objUser User 一个用户类的实例
     * @return boolean 当且仅当= true 时执行操作完成，可以根据getErrorMessage()获取其它信息
     */
    public boolean setPropUser(String strPropName, User objUser) {
        // Long IDs are stored as numbers, so getPropUser can read them back through getPropLong.
        // Other ID types are stored as text.
        if (objUser != null) {
            Object objID = objUser.getObjectId();
            if (objID instanceof Long) {
                return setPropLong(strPropName, ((Long) objID).longValue());
            } else {
                return setPropString(strPropName, objID.toString());
            }
        }
        setErrorMessage("用户对象为空。");
        return false;
    }

    /**
     * 设置指定的属性名称对应的属性值，属性值为用户型。
     * 
     * @param strPropName 属性名称
     * @param arrayUser 指定的用户值数组
     * @return boolean 当且仅当== true时执行操作完成，可以根据getErrorMessage()获取其它信息
     */
    public boolean setPropUser(String strPropName, User[] arrayUser) {
        if (arrayUser != null) {
            if (arrayUser.length == 0) {
                // An empty array is stored as an empty value list.
                return setPropLong(strPropName, new long[0]);
            }
            // The first user's ID type picks the path for all users, so arrayUser[0] must be
            // non-null. On the Long path, every other non-null user must also have a Long ID, or
            // the cast throws ClassCastException.
            Object objID = arrayUser[0].getObjectId();
            if (objID instanceof Long) {
                long[] arrayID = new long[arrayUser.length];
                for (int n = 0; n < arrayID.length; n++) {
                    if (arrayUser[n] != null) {
                        arrayID[n] = ((Long) arrayUser[n].getObjectId()).longValue();
                    } else {
                        // Null users become -1, which getAllPropUser skips.
                        arrayID[n] = -1;
                    }
                }
                return setPropLong(strPropName, arrayID);
            } else {
                String[] arrayID = new String[arrayUser.length];
                for (int n = 0; n < arrayID.length; n++) {
                    if (arrayUser[n] != null) {
                        arrayID[n] = arrayUser[n].getObjectId().toString();
                    } else {
                        // Null users become "", which savePropToDB does not insert.
                        arrayID[n] = "";
                    }
                }
                return setPropString(strPropName, arrayID);
            }
        }
        return false;
    }

    /**
     * 删除自身包括所有引用.
     * 
     * @return true 操作完成 false 操作未完成，此时可以根据getErrorMessage()获取错误信息
     */
    public boolean delete() {
        return delete(-1);
    }

    /**
     * 删除自身包括所有引用.
     * 
     * @param nTranID 事务ID,但无实际处理
     * @return true 操作完成 false 操作未完成，此时可以根据getErrorMessage()获取错误信息
     */
    public boolean delete(int nTranID) {
        // Only positive IDs are deleted; otherwise an error message is set. The manager's backup
        // table is checked before the transaction connection is obtained.
        if (m_lID > 0) {
            Connection objCon = null;
            boolean bAbortTransaction = false;
            getMgr().checkBackupTable();
            try {
                objCon = ConnectionManager.getTransactionConnection(getProviderName());
                // 删除对象的记录
                if (delete(objCon, m_lID)) {
                    return true;
                }
                bAbortTransaction = true;
            } catch (SQLException eSQL) {
                bAbortTransaction = true;
                setErrorMessage("发生意外：" + eSQL.getMessage());
                log.error("删除时数据库异常", eSQL);
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                bAbortTransaction = true;
                log.error("删除时异常", e);
            } finally {
                ConnectionManager.close(getProviderName(), objCon, null, null, bAbortTransaction);
            }
            return false;
        }
        setErrorMessage("数据未加载。");
        return false;
    }

    /**
     * 删除数据.<br>
     * <br>
     * 当前实现为：<br>
     * 1.备份数据. <br>
     * 2.删除其它表数据.<br>
     * 3.删除属性表、文本属性表及主表对应的数据.<br>
     * <br>
     * 
     * @param objCon Connection
     * @param lID long
     * @return boolean
     * @throws SQLException
     */
    protected boolean delete(Connection objCon, long lID) throws SQLException {
        // The order matters. The manager backs up the record before anything is removed, the
        // subclass then clears its other tables, and only afterwards are the property, text
        // property and main rows deleted. If deleteOtherFromDB returns false, none of the three
        // DELETEs run. The connection belongs to the caller, and only the statement is closed
        // here.
        if (lID > 0) {
            DbObjectMgr objMgr = getMgr();
            int nChange = 0;
            Statement objStmt = null;
            StringBuffer sbufSQL = new StringBuffer();
            try {
                try {
                    objMgr.backup(objCon, (String) null, lID);
                    // 删除其它表数据
                    if (!deleteOtherFromDB(objCon, lID)) {
                        return false;
                    }
                    objStmt = objCon.createStatement();
                    // 删除属性
                    sbufSQL.delete(0, sbufSQL.length()).append("DELETE FROM ").append(objMgr.getTableNameProp())
                            .append(" WHERE ").append(objMgr.getTableKeyName()).append('=').append(lID);
                    nChange = objStmt.executeUpdate(sbufSQL.toString());
                    // Deleting zero rows is not an error. It is only logged at debug level, and
                    // the method still returns true.
                    if (nChange <= 0 && log.isDebugEnabled()) {
                        log.debug("没有删除匹配的属性数据");
                    }
                    // 删除文本属性
                    sbufSQL.delete(0, sbufSQL.length()).append("DELETE FROM ").append(objMgr.getTableNamePropText())
                            .append(" WHERE ").append(objMgr.getTableKeyName()).append('=').append(lID);
                    nChange = objStmt.executeUpdate(sbufSQL.toString());
                    if (nChange <= 0 && log.isDebugEnabled()) {
                        log.debug("没有删除匹配的文本属性数据");
                    }
                    // 删除主表
                    sbufSQL.delete(0, sbufSQL.length()).append("DELETE FROM ").append(objMgr.getTableNameMain())
                            .append(" WHERE ").append(objMgr.getTableKeyName()).append('=').append(lID);
                    nChange = objStmt.executeUpdate(sbufSQL.toString());
                    if (nChange <= 0 && log.isDebugEnabled()) {
                        log.debug("没有删除匹配的主表数据");
                    }
                    return true;
                } catch (java.sql.SQLException eSQL) {
                    throw eSQL;
                }
            } finally {
                ConnectionManager.close(null, objStmt, null);
            }
        }
        // A non-positive ID leaves the database untouched and reports success.
        return true;
    }

    /**
     * 删除所有属性. 如果方法执行失败,可以根据方法返回的错误信息查询错误原因.
     * 
     * @return 操作成功则为true
     */
    public boolean deleteProp() {
        // Every cached name is queued for deletion except names still pending insertion, which
        // have no rows yet. The cache and the new and modified maps are then dropped, so the next
        // read reloads from the database.
        if (m_lstProp == null && !loadPropFromDB(m_lID)) {
            return false;
        }
        if (m_lstPropDel == null) {
            m_lstPropDel = new Hashtable();
        }
        Enumeration enuKey = m_lstProp.keys();
        String strPropName = null;
        while (enuKey.hasMoreElements()) {
            strPropName = (String) enuKey.nextElement();
            if (m_lstPropNew != null && m_lstPropNew.containsKey(strPropName)) {
                continue;
            }
            m_lstPropDel.put(strPropName, m_lstProp.get(strPropName));
        }
        m_lstProp = null;
        m_lstPropMod = null;
        m_lstPropNew = null;
        m_bCSChange = true;
        return true;
    }

    /**
     * 删除指定名称的属性.
     * <p>
     * 如果方法执行失败,可以根据方法返回的错误信息查询错误原因.
     * 
     * @param strPropName 属性名称
     * @return 当且仅当== true时执行操作完成,可以根据getErrorMessage()获取其它信息
     */
    public boolean deleteProp(String strPropName) {
        // Properties are loaded first so that an existing name can be recognised.
        if (m_lstProp == null && !loadPropFromDB(m_lID)) {
            return false;
        }
        String strName = null;

        if (strPropName == null || (strName = strPropName.trim()).length() == 0) {
            setErrorMessage("必须指定参数名称和参数值。");
            return false;
        }

        String strPropMapName = null;
        // A name mapped by the manager replaces the trimmed name.
        if ((strPropMapName = getMgr().getRealPropName(strPropName)) != null) {
            strName = strPropMapName;
        }
        // A name that was only pending insertion has no row, so removing it from the new map is
        // enough.
        if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
            m_lstPropNew.remove(strName);
            return true;
        } else if (!m_lstProp.containsKey(strName)) {
            return true;
        } else {
            // Any pending modification is discarded, and the cached value moves to the delete map,
            // so save() removes the rows.
            if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                m_lstPropMod.remove(strName);
            }
            if (m_lstPropDel == null) {
                m_lstPropDel = new Hashtable();
            }
            m_lstPropDel.put(strName, m_lstProp.get(strName));
            m_lstProp.remove(strName);
            m_bCSChange = true;
            return true;
        }
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropBoolean(String strPropName) {
        // The type-named variants all delegate to deleteProp(String) and never check the type of
        // the stored value.
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropDouble(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropFile(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropInt(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropLong(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropString(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropTime(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除指定名称的从表属性.
     * 
     * @param strPropName String 属性名
     * @return boolean 操作成功则为true
     * @see #deleteProp(String strPropName)
     */
    public final boolean deletePropUser(String strPropName) {
        return deleteProp(strPropName);
    }

    /**
     * 删除以指定前缀开头的所有从表属性.
     * <p>
     * 如果方法执行失败,可以根据方法返回的错误信息查询错误原因.
     * 
     * @param strPropNamePrefix 属性名前缀
     * @return 当且仅当== true时执行操作完成,可以根据getErrorMessage()获取其它信息
     */
    public boolean deletePropAll(String strPropNamePrefix) {
        // A null prefix returns false without loading anything.
        if (strPropNamePrefix == null) {
            return false;
        }
        if (m_lstProp == null && !loadPropFromDB(m_lID)) {
            return false;
        }
        Enumeration enuKey = m_lstProp.keys();
        String strPropName = null;
        while (enuKey.hasMoreElements()) {
            strPropName = (String) enuKey.nextElement();
            // Prefix matching is case-sensitive: "addr" matches "addr1" and "address" but not
            // "Addr1".
            if (strPropName != null && strPropName.startsWith(strPropNamePrefix)) {
                // Names pending insertion are just removed from the new map. Saved names are
                // queued for deletion and taken out of the cache.
                if (m_lstPropNew != null && m_lstPropNew.containsKey(strPropName)) {
                    m_lstPropNew.remove(strPropName);
                } else if (m_lstProp.containsKey(strPropName)) {
                    if (m_lstPropMod != null && m_lstPropMod.containsKey(strPropName)) {
                        m_lstPropMod.remove(strPropName);
                    }
                    if (m_lstPropDel == null) {
                        m_lstPropDel = new Hashtable();
                    }
                    m_lstPropDel.put(strPropName, m_lstProp.get(strPropName));
                    m_lstProp.remove(strPropName);
                    m_bCSChange = true;
                }
            }
        }
        // Returns true after a successful load, even when no name matched.
        return true;
    }

    /**
     * 删除以指定前缀开头的所有布尔型属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllBoolean(String a_PropName) {
        // Maps the boolean result to 1 or 0; the int-returning prefix variants below do the same.
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有浮点数属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllDouble(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有文件型属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllFile(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有整数值的属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllInt(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有长整数值的属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllLong(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有字符型属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllString(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有文本属性
     * 
     * @param a_PropName 属性名前缀
     * @return 从新增或修改列表中移除的条数
     */
    public int deletePropAllText(String a_PropName) {
        // The count covers only entries removed from the new or modified text maps. With "t1"
        // pending insertion and a saved, unchanged "t2", the result is 1, while t2 is still queued
        // for deletion.
        if (a_PropName == null) {
            return 0;
        }
        // Unlike getPropText, no loaded check comes before the lazy load.
        if (m_lstPropText == null && !loadPropTextFromDB(m_lID)) {
            return 0;
        }
        int nCount = 0;
        Enumeration enuKey = m_lstPropText.keys();
        String strPropName = null;
        while (enuKey.hasMoreElements()) {
            strPropName = (String) enuKey.nextElement();
            if (strPropName != null && strPropName.startsWith(a_PropName)) {
                if (m_lstPropTextNew != null && m_lstPropTextNew.containsKey(strPropName)) {
                    m_lstPropTextNew.remove(strPropName);
                    nCount++;
                } else if (m_lstPropText.containsKey(strPropName)) {
                    if (m_lstPropTextMod != null && m_lstPropTextMod.containsKey(strPropName)) {
                        m_lstPropTextMod.remove(strPropName);
                        nCount++;
                    }
                    if (m_lstPropTextDel == null) {
                        m_lstPropTextDel = new Hashtable();
                    }
                    m_lstPropTextDel.put(strPropName, m_lstPropText.get(strPropName));
                    m_lstPropText.remove(strPropName);
                    m_bCSWBChange = true;
                }
            }
        }
        return nCount;
    }

    /**
     * 删除以指定前缀开头的所有时间型属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllTime(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 删除以指定前缀开头的所有User型属性
     * 
     * @param a_PropName 属性名前缀
     * @return 删除成功为1,否则为0
     */
    public final int deletePropAllUser(String a_PropName) {
        return deletePropAll(a_PropName) ? 1 : 0;
    }

    /**
     * 添加指定的属性名称对应的属性值.
     * 
     * @param strPropName 属性名
     * @param objPropValue 属性值
     * @return 当且仅当== true时执行操作完成,可以根据getErrorMessage()获取其它信息
     */
    public boolean addProp(String strPropName, Object objPropValue) {
        // Appends one value to a property instead of replacing its value list.
        String strName = null;

        if (strPropName == null || objPropValue == null) {
            setErrorMessage("属性名或属性值不能为空。");
            return false;
        }
        // A name mapped by the manager is used, otherwise the trimmed name; a blank result is
        // rejected.
        if ((strName = getMgr().getRealPropName(strPropName)) == null) {
            strName = strPropName.trim();
        }
        if (strName.length() == 0) {
            setErrorMessage("属性名不能为空字符。");
            return false;
        }
        String strPropMapName = null;
        if ((strPropMapName = getMgr().getRealPropName(strPropName)) != null) {
            strPropName = strPropMapName;
        }
        if (m_lstProp == null && !loadPropFromDB(m_lID)) {
            return false;
        }
        if (m_lstProp == null) {
            m_lstProp = new Hashtable();
        }

        String[] arrayValue = null;
        // The existing array is copied with the trimmed new value appended, and the old entry is
        // removed from the cache before classification. Because of that removal, a saved name that
        // is not pending deletion lands in the new map: an existing "x" of {"a"} plus "b" gives
        // new {x:{"a","b"}}. savePropToDB also deletes new-map names before inserting, so saving
        // replaces x's rows with a and b.
        if (m_lstProp.containsKey(strName)) {
            String[] arrayOldValue = (String[]) m_lstProp.get(strName);
            arrayValue = new String[arrayOldValue.length + 1];
            int n = 0;
            for (; n < arrayOldValue.length; n++) {
                arrayValue[n] = arrayOldValue[n];
            }
            arrayValue[n] = objPropValue.toString().trim();
            m_lstProp.remove(strName);
        } else {
            // A name that is not yet cached starts a one-element array.
            arrayValue = new String[1];
            arrayValue[0] = objPropValue.toString().trim();
        }
        if (m_lstPropNew != null && m_lstPropNew.containsKey(strName)) {
            m_lstPropNew.remove(strName);
            m_lstPropNew.put(strName, arrayValue);
        } else if ((m_lstPropDel != null && m_lstPropDel.containsKey(strName)) || m_lstProp.containsKey(strName)) {
            if (m_lstPropDel != null) {
                m_lstPropDel.remove(strName);
            }
            if (m_lstPropMod != null && m_lstPropMod.containsKey(strName)) {
                m_lstPropMod.remove(strName);
            } else if (m_lstPropMod == null) {
                m_lstPropMod = new Hashtable();
            }
            m_lstPropMod.put(strName, arrayValue);
        } else {
            if (m_lstPropNew == null) {
                m_lstPropNew = new Hashtable();
            }
            m_lstPropNew.put(strName, arrayValue);
        }
        if (m_lstProp.containsKey(strName)) {
            m_lstProp.remove(strName);
        }
        m_lstProp.put(strName, arrayValue);
        // m_bCSChange makes save() write the property changes.
        m_bCSChange = true;
        return true;
    }

    /**
     * 获取指定的属性名称对应的文本属性值.
     * 
     * @param strPropName String 属性名称
     * @param bAllowEmpty boolean 当为true时允许返回空字符串
     * @return String 属性值
     * @see #getAllPropText(String)
     * @see #setPropText(String,String)
     */
    public final String getPropText(String strPropName, boolean bAllowEmpty) {
        // Clears any earlier message, then requires a loaded object and lazily loads the text
        // properties.
        setErrorMessage("");

        if (!m_isLoad) {
            setErrorMessage("数据未装载。");
            return null;
        }
        if (m_lstPropText == null && !loadPropTextFromDB(m_lID)) {
            return null;
        }

        String strName = null;
        // Names are trimmed but, unlike ordinary properties, not mapped through the manager.
        if (strPropName == null || (strName = strPropName.trim()).length() == 0) {
            setErrorMessage("必须指定参数名称和参数值。");
            return null;
        }

        if (m_lstPropText.containsKey(strName)) {
            String strValue = (String) m_lstPropText.get(strName);
            // A stored null becomes "" only when empty values are allowed. Absent names give "" or
            // null by the same rule.
            if (bAllowEmpty && strValue == null) {
                return "";
            }
            return strValue;
        } else {
            return bAllowEmpty ? "" : null;
        }
    }

    /**
     * 获取指定的属性名称对应的多个文本属性值.
     * <p>
     * 注意：当前版本本方法还未完全实现,仅仅返回单个属性的内容.
     * 
     * @param strPropName String 属性名称
     * @return String[] 一组有效的属性值
     * @see #getPropText(String,boolean)
     */
    public String[] getAllPropText(String strPropName) {
        log.info("String[] getAllPropText()未完全实现");
        // Wraps the single text value, which is "" when nothing is stored, because this overload
        // allows empty values.
        return new String[] { getPropText(strPropName) };
    }

    /**
     * 获取所有文本属性内容.
     *
     * @return
     * @see #getAllPropText(String)
     * @see #getPropText(String,boolean)
     */
    public Map<String, String> getPropText() {
        // Loads text properties lazily without the loaded check. The clone shares the String
        // values, which cannot be altered, so callers cannot change the cache through it.
        if (m_lstPropText == null) {
            loadPropTextFromDB(m_lID);
        }
        if (m_lstPropText != null) {
            return (Map<String, String>) m_lstPropText.clone();
        } else {
            return null;
        }
    }

    /**
     * 获取指定的属性名称对应的文本属性值.
     * 
     * @see #getAllPropText(String)
     * @see #getPropText(String,boolean)
     * @see #setPropText(String,String)
     */
    public final String getPropText(String strPropName) {
        return getPropText(strPropName, true);
    }

    /**
     * 设置指定的属性名称对应的文本属性值.
     * <p>
     * 当strPropValue为空时调用deletePropText(strPropName)<br>
     * 
     * @param strPropName String 属性名称
     * @param strPropValue String 属性值
     * @return boolean 当且仅当== true时执行操作完成,可以根据getErrorMessage()获取其它信息
     * @see #getAllPropText(String)
     * @see #getPropText(String,boolean)
     * @see #setPropText(String,String[])
     */
    public boolean setPropText(String strPropName, String strPropValue) {
        // A null or blank value turns the call into deletePropText, so blank text is never stored.
        // A non-blank value is stored untrimmed.
        if (strPropValue == null || strPropValue.trim().length() == 0) {
            return deletePropText(strPropName);
        }
        setErrorMessage("");

        if (!m_isLoad) {
            setErrorMessage("数据未装载。");
            return false;
        }
        if (m_lstPropText == null && !loadPropTextFromDB(m_lID)) {
            return false;
        }
        String strName = null;

        // After the earlier value test, only a null or blank name can fail this check.
        if (strPropName == null || strPropValue == null || (strName = strPropName.trim()).length() == 0) {
            setErrorMessage("必须指定参数名称和参数值。");
            return false;
        }

        // Same new, modified and delete classification as for properties, but savePropTextToDB
        // writes modified entries with an UPDATE rather than a delete followed by an insert.
        if (m_lstPropTextNew != null && m_lstPropTextNew.containsKey(strName)) {
            m_lstPropTextNew.remove(strName);
            m_lstPropTextNew.put(strName, strPropValue);
        } else if ((m_lstPropTextDel != null && m_lstPropTextDel.containsKey(strName))
                || m_lstPropText.containsKey(strName)) {
            if (m_lstPropTextDel != null) {
                m_lstPropTextDel.remove(strName);
            }
            if (m_lstPropTextMod != null && m_lstPropTextMod.containsKey(strName)) {
                m_lstPropTextMod.remove(strName);
            } else if (m_lstPropTextMod == null) {
                m_lstPropTextMod = new Hashtable();
            }
            m_lstPropTextMod.put(strName, strPropValue);
        } else {
            if (m_lstPropTextNew == null) {
                m_lstPropTextNew = new Hashtable();
            }
            m_lstPropTextNew.put(strName, strPropValue);
        }
        if (m_lstPropText.containsKey(strName)) {
            m_lstPropText.remove(strName);
        }
        m_lstPropText.put(strName, strPropValue);
        // m_bCSWBChange makes save() call savePropTextToDB.
        m_bCSWBChange = true;
        return true;
    }

    /**
     * 设置指定的属性名称对应的多个文本属性值.<br>
     * <p>
     * 注意：当前版本本方法还未实现,总是返回false.
     * 
     * @param strPropName String 属性名称
     * @param arrayPropValue String[] 属性值数组
     * @return boolean
     * @see #setPropText(String,String)
     */
    public boolean setPropText(String strPropName, String[] arrayPropValue) {
        log.error("setPropText() 未实现");
        return false;
    }

    /**
     * 删除指定的属性名称对应的文本属性值.
     * 
     * @param strPropName String 属性名称
     * @return boolean 当且仅当== true时执行操作完成,可以根据getErrorMessage()获取其它信息
     * @see #getAllPropText(String)
     * @see #getPropText(String)
     * @see #setPropText(String,String)
     */
    public boolean deletePropText(String strPropName) {
        // Requires a loaded object and loads the text properties first.
        setErrorMessage("");

        if (!m_isLoad) {
            setErrorMessage("数据未装载。");
            return false;
        }
        if (m_lstPropText == null && !loadPropTextFromDB(m_lID)) {
            return false;
        }

        String strName = null;
        if (strPropName == null || (strName = strPropName.trim()).length() == 0) {
            setErrorMessage("必须指定参数名称和参数值。");
            return false;
        }

        // A pending insertion is simply dropped, and a missing name is a successful no-op. An
        // existing name loses any pending modification and is queued for deletion.
        if (m_lstPropTextNew != null && m_lstPropTextNew.containsKey(strName)) {
            m_lstPropTextNew.remove(strName);
            return true;
        } else if (!m_lstPropText.containsKey(strName)) {
            return true;
        } else {
            if (m_lstPropTextMod != null && m_lstPropTextMod.containsKey(strName)) {
                m_lstPropTextMod.remove(strName);
            }
            if (m_lstPropTextDel == null) {
                m_lstPropTextDel = new Hashtable();
            }
            m_lstPropTextDel.put(strName, m_lstPropText.get(strName));
            m_lstPropText.remove(strName);
            m_bCSWBChange = true;
            return true;
        }
    }

    /**
     * 分析属性内容,扩展属性写入扩展字段,其余有效属性放入新的散列表返回。
     * <p>
     * 属性值为NULL时忽略。
     * 
     * @param mapProp 应分析的属性散列表
     * @return 非扩展属性的散列表,输入为空时返回null
     */
    protected final Hashtable parseProp(Map mapProp) {
        // create() calls this on the property cache before insertion. Extension entries are
        // written into the slot lists and left out of the returned table, so insertAllPropToDB
        // receives ordinary properties only. For example, {"@extint1":"5", "color":{"red"}} sets
        // int slot 1 to 5 and returns {color:{"red"}}. A null or empty input returns null.
        if (mapProp != null && mapProp.size() > 0) {
            Iterator iterName = mapProp.keySet().iterator();
            Hashtable mapNew = new Hashtable();
            String strPropName = null;
            Object objValue = null;
            String[] arrayValue = null;
            int nIndex = -1;

            while (iterName.hasNext()) {
                strPropName = (String) iterName.next();
                objValue = mapProp.get(strPropName);
                // Values are normalised to a String[] for the extension cases: a String[] is used
                // as it is, a String is wrapped, a null value is skipped, and anything else is
                // converted through toString().
                if (objValue instanceof String[]) {
                    arrayValue = (String[]) objValue;
                } else if (objValue instanceof String) {
                    arrayValue = new String[] { (String) objValue };
                } else {
                    if (objValue == null) {
                        continue;
                    }
                    arrayValue = new String[] { objValue.toString() };
                }
                // The type lookup uses the name as stored, not a lowercased copy.
                switch (DbObjectMgr.getExtPropTypeByPropName(strPropName)) {
                case 4:
                    // Parse failures for boolean, int and long values are ignored, so a bad value
                    // leaves its slot as it was.
                    try {
                        nIndex = Integer.parseInt(strPropName.substring("@extbool".length(), strPropName.length()));
                        setExtBoolean(nIndex, "true".equalsIgnoreCase(arrayValue[0]) || "1".equals(arrayValue[0])
                                || "enable".equalsIgnoreCase(arrayValue[0])); // 设置扩展字段的属性
                        m_isChange = true;
                    } catch (Exception e) {
                        // 无效的值忽略
                    }
                    break;
                case 2:
                    try {
                        nIndex = Integer.parseInt(strPropName.substring("@extint".length(), strPropName.length()));
                        setExtInt(nIndex, Integer.parseInt(arrayValue[0])); // 设置扩展字段的属性
                        m_isChange = true;
                    } catch (Exception e) {
                        // 无效的值忽略
                    }
                    break;
                case 3:
                    try {
                        nIndex = Integer.parseInt(strPropName.substring("@extlong".length(), strPropName.length()));
                        setExtLong(nIndex, Long.parseLong(arrayValue[0])); // 设置扩展字段的属性
                        m_isChange = true;
                    } catch (Exception e) {
                        // 无效的值忽略
                    }
                    break;
                case 1:
                    // The string case has no catch, so a non-numeric suffix throws out to
                    // create(), which then fails.
                    nIndex = Integer.parseInt(strPropName.substring("@extstr".length(), strPropName.length()));
                    setExtString(nIndex, arrayValue[0]); // 设置扩展字段的属性
                    m_isChange = true;
                    break;
                default:
                    // Ordinary entries keep their original value object, not the normalised array,
                    // and are kept only when that array is non-empty.
                    if (arrayValue != null && arrayValue.length > 0) {
                        mapNew.put(strPropName, objValue);
                    }
                }
            }
            return mapNew;
        }
        return null;
    }

    /**
     * 在插入主表数据时供子类调用,向SQL语句中添加扩展字段名称,每个名称前加逗号.
     * 
     * @param sbufSQL 用于接收生成的SQL语句
     */
    protected final void appendExtInsertSQL1(StringBuffer sbufSQL) {
        // 生成扩展字段
        int n = 1;

        // Every string slot is listed, even a null one, while int, long and boolean slots appear
        // only when non-null. appendExtInsertSQL2 and setExtInsertPreparedStatement follow the
        // same rules, so names, placeholders and bound values line up. For example, two string
        // slots and ints {5, null, 7} give ",ZFC1,ZFC2,SZ1,SZ3".
        for (; n <= m_lstExtString.size(); n++) {
            sbufSQL.append(',').append("ZFC").append(n);
        }
        for (n = 1; n <= m_lstExtInt.size(); n++) {
            if (m_lstExtInt.get(n - 1) != null) {
                sbufSQL.append(',').append("SZ").append(n);
            }
        }
        for (n = 1; n <= m_lstExtLong.size(); n++) {
            if (m_lstExtLong.get(n - 1) != null) {
                sbufSQL.append(',').append("BH").append(n);
            }
        }
        for (n = 1; n <= m_lstExtBool.size(); n++) {
            if (m_lstExtBool.get(n - 1) != null) {
                sbufSQL.append(',').append("BE").append(n);
            }
        }
    }

    /**
     * 在插入主表数据时供子类调用,向SQL语句中添加扩展字段对应的参数占位符.
     * 
     * @param sbufSQL 用于接收生成的SQL语句
     */
    protected final void appendExtInsertSQL2(StringBuffer sbufSQL) {
        // 生成扩展字段
        int n = 1;

        // Emits one ",?" per column named by appendExtInsertSQL1, using the same null tests in the
        // same order.
        for (; n <= m_lstExtString.size(); n++) {
            sbufSQL.append(",?");
        }
        for (n = 1; n <= m_lstExtInt.size(); n++) {
            if (m_lstExtInt.get(n - 1) != null) {
                sbufSQL.append(",?");
            }
        }
        for (n = 1; n <= m_lstExtLong.size(); n++) {
            if (m_lstExtLong.get(n - 1) != null) {
                sbufSQL.append(",?");
            }
        }
        for (n = 1; n <= m_lstExtBool.size(); n++) {
            if (m_lstExtBool.get(n - 1) != null) {
                sbufSQL.append(",?");
            }
        }
    }

    /**
     * 在保存主表数据时供子类调用,向SQL语句中添加更新扩展字段名称.
     * 
     * @param sbufSQL 用于接收生成的SQL语句
     */
    protected final void appendExtUpdateSQL(StringBuffer sbufSQL) {
        // 更新扩展字段
        int n = 1;

        // Only slots whose change flag is set are added, in the order strings, ints, longs,
        // booleans, which is the order setExtUpdatePreparedStatement binds them. Each entry starts
        // with a comma because save() has already written the main fields. Flags ZFC {0,1} and SZ
        // {1} give ",ZFC2=?,SZ1=?".
        for (; m_lstChangeExtString != null && n <= m_lstChangeExtString.size(); n++) {
            if (m_lstChangeExtString.get(n - 1) > 0) {
                sbufSQL.append(',').append("ZFC").append(n).append("=?");
            }
        }
        for (n = 1; m_lstChangeExtInt != null && n <= m_lstChangeExtInt.size(); n++) {
            if (m_lstChangeExtInt.get(n - 1) > 0) {
                sbufSQL.append(',').append("SZ").append(n).append("=?");
            }
        }
        for (n = 1; m_lstChangeExtLong != null && n <= m_lstChangeExtLong.size(); n++) {
            if (m_lstChangeExtLong.get(n - 1) > 0) {
                sbufSQL.append(',').append("BH").append(n).append("=?");
            }
        }
        for (n = 1; m_lstChangeExtBool != null && n <= m_lstChangeExtBool.size(); n++) {
            if (m_lstChangeExtBool.get(n - 1) > 0) {
                sbufSQL.append(',').append("BE").append(n).append("=?");
            }
        }
    }

    /**
     * 获取扩展字段更新的数据.
     * 
     * @param strSplit 各值之前的分隔符
     */
    protected final StringBuffer getExtDataMsg(String strSplit) {
        // 更新扩展字段
        StringBuffer sbuf = new StringBuffer();
        // Produces the changed extension values as text, each preceded by strSplit, in the same
        // order as the UPDATE columns; null slots print as "null". With the split "|", a changed
        // string "abc" and a changed int 5 give "|abc|5".
        int n = 0;

        for (; m_lstChangeExtString != null && n < m_lstChangeExtString.size(); n++) {
            if (m_lstChangeExtString.get(n) > 0) {
                sbuf.append(strSplit).append(m_lstExtString.get(n));
            }
        }

        for (n = 0; m_lstChangeExtInt != null && n < m_lstChangeExtInt.size(); n++) {
            if (m_lstChangeExtInt.get(n) > 0) {
                Integer objExt = (Integer) m_lstExtInt.get(n);
                if (objExt != null) {
                    sbuf.append(strSplit).append(objExt.intValue());
                } else {
                    sbuf.append(strSplit).append("null");
                }
            }
        }
        for (n = 0; m_lstChangeExtLong != null && n < m_lstChangeExtLong.size(); n++) {
            if (m_lstChangeExtLong.get(n) > 0) {
                Long objExt = (Long) m_lstExtLong.get(n);
                if (objExt != null) {
                    sbuf.append(strSplit).append(objExt.longValue());
                } else {
                    sbuf.append(strSplit).append("null");
                }
            }
        }
        for (n = 0; m_lstChangeExtBool != null && n < m_lstChangeExtBool.size(); n++) {
            if (m_lstChangeExtBool.get(n) > 0) {
                Boolean objExt = (Boolean) m_lstExtBool.get(n);
                if (objExt != null) {
                    sbuf.append(strSplit).append(objExt.booleanValue());
                } else {
                    sbuf.append(strSplit).append("null");
                }
            }
        }
        return sbuf;
    }

    /**
     * 在保存主表数据时供子类调用,向SQL语句中添加更新扩展字段的值.
     * 
     * @param nParNum int 起始参数编号
     * @return 下一个参数编号
     */
    protected final int setExtUpdatePreparedStatement(int nParNum, PreparedStatement objPstmt) throws SQLException {
        // 更新扩展字段
        int n = 0;

        // Binds values for the columns that appendExtUpdateSQL named, starting at nParNum, and
        // returns the next free index, which save() uses for the key. With four main fields,
        // binding starts at 5, and two changed slots return 7.
        for (; m_lstChangeExtString != null && n < m_lstChangeExtString.size(); n++) {
            if (m_lstChangeExtString.get(n) > 0) {
                objPstmt.setString(nParNum, m_lstExtString.getString(n));
                nParNum++;
            }
        }
        for (n = 0; m_lstChangeExtInt != null && n < m_lstChangeExtInt.size(); n++) {
            if (m_lstChangeExtInt.get(n) > 0) {
                Integer objExt = (Integer) m_lstExtInt.get(n);
                if (objExt != null) {
                    objPstmt.setInt(nParNum, objExt.intValue());
                } else {
                    // Null int, long and boolean slots are bound with setObject(index, null),
                    // which clears the column.
                    objPstmt.setObject(nParNum, null);
                }
                nParNum++;
            }
        }
        for (n = 0; m_lstChangeExtLong != null && n < m_lstChangeExtLong.size(); n++) {
            if (m_lstChangeExtLong.get(n) > 0) {
                Long objExt = (Long) m_lstExtLong.get(n);
                if (objExt != null) {
                    objPstmt.setLong(nParNum, objExt.longValue());
                } else {
                    objPstmt.setObject(nParNum, null);
                }
                nParNum++;
            }
        }
        for (n = 0; m_lstChangeExtBool != null && n < m_lstChangeExtBool.size(); n++) {
            if (m_lstChangeExtBool.get(n) > 0) {
                Boolean objExt = (Boolean) m_lstExtBool.get(n);
                if (objExt != null) {
                    objPstmt.setBoolean(nParNum, objExt.booleanValue());
                } else {
                    objPstmt.setObject(nParNum, null);
                }
                nParNum++;
            }
        }
        return nParNum;
    }

    /**
     * 在插入主表数据时供子类调用,向SQL语句中添加插入扩展字段的值.
     * 
     * @param nParNum int 起始参数编号
     * @return 下一个参数编号
     */
    protected final int setExtInsertPreparedStatement(int nParNum, PreparedStatement objPstmt) throws SQLException {
        // 插入扩展字段
        int n = 0;

        // Binds every string slot, null ones included, and only the non-null int, long and boolean
        // slots, mirroring appendExtInsertSQL1. create() starts at the field count plus 2 because
        // parameter 1 is the key.
        for (; n < m_lstExtString.size(); n++) {
            objPstmt.setString(nParNum, m_lstExtString.getString(n));
            nParNum++;
        }
        for (n = 0; n < m_lstExtInt.size(); n++) {
            Integer objExt = (Integer) m_lstExtInt.get(n);
            if (objExt != null) {
                objPstmt.setInt(nParNum, objExt.intValue());
                nParNum++;
            }
        }
        for (n = 0; n < m_lstExtLong.size(); n++) {
            Long objExt = (Long) m_lstExtLong.get(n);
            if (objExt != null) {
                objPstmt.setLong(nParNum, objExt.longValue());
                nParNum++;
            }
        }
        for (n = 0; n < m_lstExtBool.size(); n++) {
            Boolean objExt = (Boolean) m_lstExtBool.get(n);
            if (objExt != null) {
                objPstmt.setBoolean(nParNum, objExt.booleanValue());
                nParNum++;
            }
        }
        return nParNum;
    }

    /**
     * 清除属性信息.
     */
    protected final void cleanPropInfo() {
        // Drops both caches and every pending map, so the next access reloads from the database.
        // The m_bCSChange and m_bCSWBChange flags are left as they are.
        m_lstProp = null;
        m_lstPropDel = null;
        m_lstPropMod = null;
        m_lstPropNew = null;
        m_lstPropText = null;
        m_lstPropTextDel = null;
        m_lstPropTextMod = null;
        m_lstPropTextNew = null;
    }

    /**
     * 在创建对象时将所有属性和文本属性插入数据库,扩展属性除外.
     * 
     * @param objCon
     * @param lID
     * @throws SQLException
     */
    protected final void insertAllPropToDB(Connection objCon, long lID) throws SQLException {
        // Writes every cached property and text property for a freshly created row with ID lID.
        // The connection belongs to create().
        PreparedStatement objPstmt = null;

        try {
            if (m_lstProp != null && m_lstProp.size() > 0) {
                // One statement is reused: the ID is bound once as parameter 1, and only the name
                // and value change per row.
                objPstmt = objCon.prepareStatement(getSQLPropInsert());
                objPstmt.setLong(1, lID);
                Enumeration enuKey = m_lstProp.keys();
                String strPropName = null;
                Object objValue = null;
                String[] arrayPropValue = null;
                while (enuKey.hasMoreElements()) {
                    strPropName = (String) enuKey.nextElement();
                    // Names starting with "@ext" are skipped because their values live in the
                    // main-table extension columns.
                    if (strPropName == null || strPropName.length() <= 0 || strPropName.startsWith("@ext")) {
                        continue;
                    }
                    objValue = m_lstProp.get(strPropName);
                    if (objValue instanceof String[]) {
                        arrayPropValue = (String[]) objValue;
                    } else if (objValue == null) {
                        arrayPropValue = null;
                        log.error("发现扩展属性“" + strPropName + "”的值为null");
                    } else {
                        if (objValue instanceof String) {
                            arrayPropValue = new String[] { (String) objValue };
                        } else {
                            arrayPropValue = new String[] { objValue.toString() };
                        }
                        log.error("发现扩展属性“" + strPropName + "”的类型不正确:" + objValue.getClass());
                    }
                    if (arrayPropValue != null) {
                        // Writes one row per value. Unlike savePropToDB, empty strings are
                        // inserted here.
                        for (int i = 0; i < arrayPropValue.length; i++) {
                            objPstmt.setString(2, strPropName);
                            objPstmt.setString(3, arrayPropValue[i]);
                            objPstmt.executeUpdate();
                        }
                    }
                }
            }
            if (m_lstPropText != null && m_lstPropText.size() > 0) {
                // 文本属性
                ConnectionManager.close(null, objPstmt, null);
                objPstmt = objCon.prepareStatement(getSQLPropTextInsert());
                objPstmt.setLong(1, lID);
                Enumeration enuKey = m_lstPropText.keys();
                String strPropName = null;
                String strPropValue = null;
                while (enuKey.hasMoreElements()) {
                    strPropName = (String) enuKey.nextElement();
                    if (strPropName == null || strPropName.length() <= 0) {
                        continue;
                    }
                    strPropValue = (String) m_lstPropText.get(strPropName);
                    // Null text values are not inserted.
                    if (strPropValue != null) {
                        objPstmt.setString(2, strPropName);
                        objPstmt.setString(3, strPropValue);
                        objPstmt.executeUpdate();
                    }
                }
            }
        } catch (java.sql.SQLException eSQL) {
            throw eSQL;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }
    }

    /**
     * 从数据库中装载扩展字段内容.<br>
     * <br>
     * 按编号依次读取各类扩展字段,直到对应的字段不存在为止.
     * 
     * @param objRs ResultSet
     */
    protected final synchronized void loadExtFromDB(ResultSet objRs) throws SQLException {
        // The value lists are emptied and refilled from the current row; their change flag lists
        // are not touched here.
        m_lstExtString.clear();
        m_lstExtInt.clear();
        m_lstExtLong.clear();
        m_lstExtBool.clear();

        Object objExt = null;
        int n = 1;

        try {
            // Reads ZFC1, ZFC2 and so on until a missing column makes getString throw, which ends
            // the loop. With ZFC1 to ZFC3 in the row, the list holds three entries. Null strings
            // become "", so loaded string slots are never null.
            for (;; n++) {
                String strExtString = objRs.getString("ZFC" + n);
                if (strExtString == null) {
                    strExtString = "";
                }
                m_lstExtString.add(strExtString);
            }
        } catch (Exception ers) {
            // 字段不存在,字符串扩展字段读取结束
        }
        try {
            for (n = 1;; n++) {
                // Integers are kept, Long and BigDecimal values are narrowed to int, and other
                // types are logged and parsed from their text. The loop ends at the first missing
                // SZ column.
                objExt = objRs.getObject("SZ" + n);
                if (objExt == null) {
                    m_lstExtInt.add(null);
                } else if (objExt instanceof Integer) {
                    m_lstExtInt.add(objExt);
                } else if (objExt instanceof Long) {
                    m_lstExtInt.add(new Integer((int) ((Long) objExt).longValue()));
                } else if (objExt instanceof BigDecimal) {
                    m_lstExtInt.add(new Integer((int) ((BigDecimal) objExt).intValue()));
                } else {
                    log.error(getProviderName() + "的CPK表中字段：" + "SZ" + n + "的类型为：" + objExt.getClass()
                            + "非有效的整型！请修正数据库表结构错误！");
                    m_lstExtInt.add(new Integer(objExt.toString()));
                }
            }
        } catch (Exception ers) {
            // 字段不存在,整型扩展字段读取结束
        }
        try {
            for (n = 1;; n++) {
                // Longs are kept, Integer and BigDecimal values are converted to long, and other
                // types are logged and parsed from their text.
                objExt = objRs.getObject("BH" + n);
                if (objExt == null) {
                    m_lstExtLong.add(null);
                } else if (objExt instanceof Long) {
                    m_lstExtLong.add(objExt);
                } else if (objExt instanceof Integer) {
                    m_lstExtLong.add(new Long(((Integer) objExt).intValue()));
                } else if (objExt instanceof BigDecimal) {
                    m_lstExtLong.add(new Long(((BigDecimal) objExt).longValue()));
                } else {
                    log.error(getProviderName() + "的CPK表中字段：" + "BH" + n + "的类型：" + objExt.getClass()
                            + "非有效的长整型！请修正数据库表结构错误！");
                    m_lstExtLong.add(new Long(objExt.toString()));
                }
            }
        } catch (Exception ers) {
            // 字段不存在,长整型扩展字段读取结束
        }
        try {
            for (n = 1;; n++) {
                objExt = objRs.getObject("BE" + n);
                if (objExt == null) {
                    m_lstExtBool.add(null);
                } else if (!(objExt instanceof Boolean || objExt instanceof Long || objExt instanceof Integer)) {
                    log.error(getProviderName() + "的CPK表中字段：" + "BE" + n + "的类型非有效的布尔型！请修正数据库表结构错误！");
                    m_lstExtBool.add(null);
                } else {
                    if (objExt instanceof Boolean) {
                        m_lstExtBool.add(objExt);
                    } else if (objExt instanceof Long) {
                        m_lstExtBool.add(new Boolean(((Long) objExt).longValue() > 0));
                    } else if (objExt instanceof Integer) {
                        m_lstExtBool.add(new Boolean(((Integer) objExt).intValue() > 0));
                    }
                }
            }
        } catch (Exception ers) {
            // 字段不存在,布尔型扩展字段读取结束
        }
        // From now on the setExt methods stop growing the lists, so the slot counts match the
        // columns found.
        m_bLoadExtData = true;
    }

    /**
     * 从数据库中装载主表数据、扩展字段及其它表的数据.<br>
     * 
     * @param curConn 已有的连接,为null时自行获取
     * @param toLoadID 要装载的数据ID
     * @return 是否装载成功
     */
    protected final synchronized boolean loadMainFromDB(Connection curConn, long toLoadID) {
        // In trace mode, a reload within 500 ms of the previous successful load is logged together
        // with a stack trace.
        if (log.isTraceEnabled()) {
            if (System.currentTimeMillis() - m_loadTime < 500) {
                log.trace("0.5秒内重复加载数据:{}", toLoadID, new Exception("频繁加载数据"));
            }
        }
        // IDs of 0 or less are rejected with a logged stack trace and an error message.
        if (toLoadID <= 0) {
            log.error("ID号错误：" + toLoadID, new Exception());
            setErrorMessage("数据ID无效！");
            return false;
        } else {
            Connection objCon = curConn;
            PreparedStatement objPstmt = null;
            ResultSet objRs = null;
            StringBuffer sbufSQL = new StringBuffer();

            try {
                // A connection is obtained only when the caller passed none, and the finally block
                // closes it only in that case, so a caller's connection stays open.
                if (objCon == null) {
                    objCon = ConnectionManager.getConnection(getProviderName());
                }
                // 加载当前表数据
                sbufSQL.append("SELECT * FROM ").append(getMgr().getTableNameMain()).append(" WHERE ")
                        .append(getMgr().getTableKeyName()).append(" = ?");
                objPstmt = objCon.prepareStatement(sbufSQL.toString());
                objPstmt.setLong(1, toLoadID);
                objRs = objPstmt.executeQuery();
                // 主表数据装载
                if (objRs.next()) {
                    // The subclass's main columns are read first, then the extension columns. The
                    // result set and statement are closed and nulled before the other tables are
                    // read, so the finally block does not close them again.
                    loadMainFromDB(objRs);
                    loadExtFromDB(objRs);
                    objRs.close();
                    objRs = null;
                    objPstmt.close();
                    objPstmt = null;
                    // 装载其他表数据
                    loadOtherFromDB(objCon, toLoadID);
                    // m_loadTime is updated only after all three loads have succeeded.
                    m_loadTime = System.currentTimeMillis();
                    return true;
                } else {
                    // If no row exists for the ID, an error is reported and false is returned.
                    setErrorMessage("无此数据：" + toLoadID);
                    return false;
                }
            } catch (SQLException eSQL) {
                // Any failure, including one thrown by a subclass hook, is logged and returns
                // false instead of propagating.
                setErrorMessage("加载数据异常：" + eSQL.getMessage());
                log.error("装载数据时异常", eSQL);
                return false;
            } catch (Exception e) {
                setErrorMessage("加载数据异常：" + e.getMessage());
                log.error("装载数据时异常", e);
                return false;
            } finally {
                ConnectionManager.close(curConn == null ? objCon : null, objPstmt, objRs);
            }
        }
    }

    /**
     * 从数据库中装载对象的所有属性,并加入扩展字段的值.
     */
    private final synchronized boolean loadPropFromDB(long toLoadID) {
        // Builds a fresh map and assigns it to m_lstProp only after reading succeeded, so a failed
        // load leaves the previous cache in place.
        Hashtable mapProps = new Hashtable(); // 属性数据
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        // 从其它属性表读取属性
        String strPropName = null;
        String strPropValue = null;
        String strOldName = "";
        StringList lstjProp = null;

        try {
            // Uses its own connection from getConnection, separate from any transaction connection
            // in use by save().
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(getSQLPropLoad());
            objPstmt.setLong(1, toLoadID);
            objRs = objPstmt.executeQuery();

            // 装载数据
            lstjProp = new StringList();
            // Consecutive rows with the same name are grouped into one array: (a,1), (a,2), (b,3)
            // gives {a:{1,2}, b:{3}}. If a name's rows are not adjacent, its later group replaces
            // the earlier one in the map. Rows with a null name or value are skipped.
            while (objRs.next()) {
                strPropName = objRs.getString(1);
                strPropValue = objRs.getString(2);
                if (strPropName == null || strPropValue == null) {
                    continue;
                }
                if (strOldName.equals(strPropName)) {
                    lstjProp.add(strPropValue);
                } else {
                    if (!strOldName.equals("")) {
                        mapProps.put(strOldName, lstjProp.toArray());
                    }
                    strOldName = strPropName;
                    lstjProp.clear();
                    lstjProp.add(strPropValue);
                }
            }
            // Stores the last group, which the loop itself never stores.
            if (lstjProp.size() > 0) {
                mapProps.put(strOldName, lstjProp.toArray());
            }
        } catch (SQLException eSQL) {
            log.error("装载属性SQL错误。", eSQL);
            setErrorMessage("发生意外：" + eSQL.getMessage());
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("装载属性异常。", e);
            return false;
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }

        m_lstProp = mapProps;

        // Extension slots are copied into the cache under "@extstr1", "@extint1" and so on, as
        // one-element arrays. String.valueOf makes a null int, long or boolean slot appear as the
        // text "null".
        for (int n = 0; n < m_lstExtString.size(); n++) {
            String[] arrayVal = new String[1];
            arrayVal[0] = m_lstExtString.getString(n);
            m_lstProp.put("@extstr" + (n + 1), arrayVal);
        }
        for (int n = 0; n < m_lstExtInt.size(); n++) {
            String[] arrayVal = new String[1];
            arrayVal[0] = String.valueOf(m_lstExtInt.get(n));
            m_lstProp.put("@extint" + (n + 1), arrayVal);
        }
        for (int n = 0; n < m_lstExtLong.size(); n++) {
            String[] arrayVal = new String[1];
            arrayVal[0] = String.valueOf(m_lstExtLong.get(n));
            m_lstProp.put("@extlong" + (n + 1), arrayVal);
        }
        for (int n = 0; n < m_lstExtBool.size(); n++) {
            String[] arrayVal = new String[1];
            arrayVal[0] = String.valueOf(m_lstExtBool.get(n));
            m_lstProp.put("@extbool" + (n + 1), arrayVal);
        }
        return true;
    }

    /**
     * 从数据库中装载对象的所有文本属性.
     */
    private final synchronized boolean loadPropTextFromDB(long toLoadID) {
        // Text properties hold one value per name, and a repeated name keeps the last row read.
        Hashtable mapProps = new Hashtable(); // 数据
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        // 从文本属性表读取属性
        String strPropName = null;
        String strPropValue = null;

        try {
            objCon = ConnectionManager.getConnection(getProviderName());
            objPstmt = objCon.prepareStatement(getSQLPropTextLoad());
            objPstmt.setLong(1, toLoadID);
            objRs = objPstmt.executeQuery();
            // 装载数据
            while (objRs.next()) {
                strPropName = null;
                // If reading the name fails, the row is skipped. If only reading the value fails,
                // the name is kept with "".
                strPropValue = "";
                try {
                    strPropName = objRs.getString(1);
                    strPropValue = objRs.getString(2);
                } catch (Exception e) {
                    // 读取失败的记录忽略
                }
                if (strPropName == null) {
                    continue;
                }
                mapProps.put(strPropName, strPropValue);
            }
        } catch (SQLException eSQL) {
            log.error("装载文本属性SQL错误。", eSQL);
            setErrorMessage("发生意外：" + eSQL.getMessage());
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("装载文本属性异常。", e);
            return false;
        } finally {
            ConnectionManager.close(objCon, objPstmt, objRs);
        }
        // Assigned only after a successful read, as in loadPropFromDB.
        m_lstPropText = mapProps;
        return true;
    }

    /**
     * 保存更新属性数据.
     * 
     * @param objCon Connection 传入的一个事务连接
     * @throws SQLException
     */
    private final boolean savePropToDB(Connection objCon) throws SQLException {
        // Writes pending property changes as deletes followed by inserts, on the caller's
        // transaction connection, which stays open.
        PreparedStatement objPstmt = null;
        String strMsg = null;

        // With nothing pending, an informational error message is set and true is returned.
        if ((m_lstPropDel == null || m_lstPropDel.isEmpty()) && (m_lstPropMod == null || m_lstPropMod.isEmpty())
                && (m_lstPropNew == null || m_lstPropNew.isEmpty())) {
            setErrorMessage("没有改变。");
            return true;
        }
        boolean bResult = true;
        try {
            if ((m_lstPropDel != null && !m_lstPropDel.isEmpty()) || (m_lstPropMod != null && !m_lstPropMod.isEmpty())
                    || (m_lstPropNew != null && !m_lstPropNew.isEmpty())) {
                boolean bFirst = true;
                StringBuffer sbufNames = new StringBuffer();
                // 要删除的属性名,以参数方式绑定
                StringList lstNames = new StringList();
                // The subclass SQL ends with an open list after the ID parameter. One placeholder
                // per name from the delete, modified and new maps is appended, and the list is
                // closed. With delete {a}, modified {b} and new {c}, three placeholders follow the
                // ID, and the names bind at 2 to 4 in enumeration order, so modified and new names
                // lose any old rows before the inserts below.
                sbufNames.append(getSQLPropDelete());
                // 2.删除
                if (m_lstPropDel != null) {
                    Enumeration enuKey = m_lstPropDel.keys();
                    String strName = null;
                    while (enuKey.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) enuKey.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                // 3.修改前删除
                if (m_lstPropMod != null) {
                    Enumeration enuKey = m_lstPropMod.keys();
                    String strName = null;
                    while (enuKey.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) enuKey.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                if (m_lstPropNew != null) {
                    Enumeration enuKey = m_lstPropNew.keys();
                    String strName = null;
                    while (enuKey.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) enuKey.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                sbufNames.append(')');
                // 3.执行删除
                objPstmt = objCon.prepareStatement(sbufNames.toString());
                objPstmt.setLong(1, m_lID);
                for (int k = 0; k < lstNames.size(); k++) {
                    objPstmt.setString(k + 2, lstNames.getString(k));
                }
                objPstmt.execute();
                try {
                    objPstmt.close();
                } catch (Exception e) {
                    log.error("删除参数数据时关闭文本参数数据库对象错误。", e);
                }
            }
            // 4.修改更新数据
            if (m_lstPropMod != null && !m_lstPropMod.isEmpty()) {
                // Modified names get one insert per non-empty value. A name whose values are all
                // empty ends up with no rows, which is how an empty list removes a property.
                objPstmt = objCon.prepareStatement(getSQLPropInsert());
                objPstmt.setLong(1, m_lID);
                Enumeration enuKey = m_lstPropMod.keys();
                String strPropName = null;
                String[] arrayPropValue = null;
                int i = 0;
                while (enuKey.hasMoreElements()) {
                    strPropName = (String) enuKey.nextElement();
                    if (strPropName == null || strPropName.length() <= 0) {
                        continue;
                    }
                    arrayPropValue = (String[]) m_lstPropMod.get(strPropName);
                    if (arrayPropValue == null) {
                        continue;
                    }
                    for (i = 0; i < arrayPropValue.length; i++) {
                        if (arrayPropValue[i] == null || arrayPropValue[i].length() <= 0) {
                            continue;
                        }
                        try {
                            objPstmt.setString(2, strPropName);
                            objPstmt.setString(3, arrayPropValue[i]);
                            objPstmt.executeUpdate();
                        } catch (SQLException eProp) {
                            strMsg = "修改属性“" + strPropName + "”失败,值为:" + arrayPropValue[i];
                            bResult = false;
                            setErrorMessage(getErrorMessage() + strMsg + eProp.getMessage());
                            log.error(strMsg, eProp);
                            // The first failing insert stops the whole save, and the exception
                            // propagates so the caller aborts the transaction.
                            throw eProp;
                        }
                    }
                }
                try {
                    objPstmt.close();
                } catch (Exception e) {
                    log.error("更新参数数据时关闭文本参数数据库对象错误。", e);
                }
            }
            // 5. 添加新属性
            if (m_lstPropNew != null && !m_lstPropNew.isEmpty()) {
                // New names are inserted the same way, skipping null and empty values.
                objPstmt = objCon.prepareStatement(getSQLPropInsert());
                objPstmt.setLong(1, m_lID);
                Enumeration enuKey = m_lstPropNew.keys();
                String propName = null;
                String[] propValue = null;
                int i = 0;
                while (enuKey.hasMoreElements()) {
                    propName = (String) enuKey.nextElement();
                    if (propName == null || propName.length() <= 0) {
                        continue;
                    }
                    propValue = (String[]) m_lstPropNew.get(propName);
                    if (propValue == null) {
                        continue;
                    }
                    for (i = 0; i < propValue.length; i++) {
                        if (propValue[i] == null || propValue[i].length() <= 0) {
                            continue;
                        }
                        try {
                            objPstmt.setString(2, propName);
                            objPstmt.setString(3, propValue[i]);
                            objPstmt.executeUpdate();
                        } catch (SQLException eProp) {
                            strMsg = "添加新属性“" + propName + "”失败,值为:" + propValue[i];
                            bResult = false;
                            setErrorMessage(getErrorMessage() + strMsg + eProp.getMessage());
                            log.error(strMsg, eProp);
                            throw eProp;
                        }
                    }
                }
                try {
                    objPstmt.close();
                } catch (Exception e) {
                    log.error("更新参数数据时关闭文本参数数据库对象错误。", e);
                }
            }
        } catch (SQLException eSQL) {
            setErrorMessage("发生意外：" + eSQL.getMessage());
            log.error("保存参数数据库异常", eSQL);
            throw eSQL;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("保存参数异常", e);
            return false;
        } finally {
            // Closes the last statement prepared; the connection stays with the caller.
            ConnectionManager.close(null, objPstmt, null);
        }
        return bResult;
    }

    /**
     * 保存更新文本属性数据.
     * 
     * @param objCon Connection 传入的一个事务连接
     * @throws SQLException
     */
    private final boolean savePropTextToDB(Connection objCon) throws SQLException {
        // Follows the same pattern for text properties, except that only deleted names are removed
        // by the DELETE and modified names are written with an UPDATE.
        PreparedStatement objPstmt = null;

        if ((m_lstPropTextDel == null || m_lstPropTextDel.isEmpty())
                && (m_lstPropTextMod == null || m_lstPropTextMod.isEmpty())
                && (m_lstPropTextNew == null || m_lstPropTextNew.isEmpty())) {
            setErrorMessage("没有改变。");
            return true;
        }
        try {
            if (m_lstPropTextDel != null && !m_lstPropTextDel.isEmpty()) {
                boolean bFirst = true;
                StringBuffer sbufNames = new StringBuffer();
                // 要删除的属性名,以参数方式绑定
                StringList lstNames = new StringList();
                sbufNames.append(getSQLPropTextDelete());
                // 2.删除
                Enumeration enuKey = m_lstPropTextDel.keys();
                String strName = null;
                while (enuKey.hasMoreElements()) {
                    if (!bFirst) {
                        sbufNames.append(',');
                    } else {
                        bFirst = false;
                    }
                    strName = (String) enuKey.nextElement();
                    sbufNames.append('?');
                    lstNames.add(strName);
                }
                sbufNames.append(')');
                // 3.执行删除
                objPstmt = objCon.prepareStatement(sbufNames.toString());
                objPstmt.setLong(1, m_lID);
                for (int k = 0; k < lstNames.size(); k++) {
                    objPstmt.setString(k + 2, lstNames.getString(k));
                }
                objPstmt.execute();
                try {
                    objPstmt.close();
                } catch (Exception e) {
                    log.error("删除文本数据时关闭文本参数数据库对象错误。", e);
                }
            }
            // 4.修改更新数据
            if (m_lstPropTextMod != null && !m_lstPropTextMod.isEmpty()) {
                // The update SQL binds the value, the ID and the name, in that order. The ID is
                // set once as parameter 2, and the other two are set per row. Empty or null
                // modified values are skipped, which leaves the old row unchanged.
                objPstmt = objCon.prepareStatement(getSQLPropTextUpdate());
                objPstmt.setLong(2, m_lID);
                Enumeration enuKey = m_lstPropTextMod.keys();
                String strName = null;
                String strValue = null;
                while (enuKey.hasMoreElements()) {
                    strName = (String) enuKey.nextElement();
                    strValue = (String) m_lstPropTextMod.get(strName);
                    if (strValue == null || strValue.length() <= 0) {
                        continue;
                    }
                    objPstmt.setString(1, strValue);
                    objPstmt.setString(3, strName);
                    objPstmt.executeUpdate();
                }
                try {
                    objPstmt.close();
                } catch (Exception e) {
                    log.error("修改文本数据时关闭文本参数数据库对象错误。", e);
                }
            }
            // 5. 添加新属性
            if (m_lstPropTextNew != null && !m_lstPropTextNew.isEmpty()) {
                // New text rows bind the ID, the name and the value; empty values are skipped.
                objPstmt = objCon.prepareStatement(getSQLPropTextInsert());
                objPstmt.setLong(1, m_lID);
                Enumeration enuKey = m_lstPropTextNew.keys();
                String strName = null;
                String strValue = null;
                while (enuKey.hasMoreElements()) {
                    strName = (String) enuKey.nextElement();
                    strValue = (String) m_lstPropTextNew.get(strName);
                    if (strValue == null || strValue.length() <= 0) {
                        continue;
                    }
                    objPstmt.setString(2, strName);
                    objPstmt.setString(3, strValue);
                    objPstmt.executeUpdate();
                }
                try {
                    objPstmt.close();
                } catch (Exception e) {
                    log.error("增加文本数据时关闭文本参数数据库对象错误。", e);
                }
            }
        } catch (SQLException eSQL) {
            setErrorMessage("发生意外：" + eSQL.getMessage());
            log.error("保存文本参数数据库异常", eSQL);
            throw eSQL;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("保存数据参数异常", e);
            return false;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }
        return true;
    }

    /**
     * 当且仅当数据或其关联表/对象改变时返回真.<br>
     * 即执行save操作之后返回false,而其后有修改时将返回true
     * 
     * @return
     */
    public boolean isChange() {
        // True when the main row, the properties, the text properties or the subclass's other data
        // have pending changes.
        return m_isChange || m_bCSChange || m_bCSWBChange || isChangeOther();
    }

    /**
     * 创建对象.<br>
     * <br>
     * 插入主表、扩展字段、属性及其它表数据,事务处理在本方法中.
     */
    public boolean create() {
        Connection objCon = null;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;
        boolean bAbortTransaction = false;

        // 1.分析属性
        m_lstProp = parseProp(m_lstProp);
        DbObjectMgr objMgr = getMgr();
        try {
            // One transactional connection carries the main insert, the property inserts and the
            // subclass inserts. A failure sets the abort flag, which the finally block passes to
            // close.
            objCon = ConnectionManager.getTransactionConnection(getProviderName());
            // 获取全局锁
            synchronized (objMgr.getSyncObject()) {
                if (!checkData(objCon)) {
                    bAbortTransaction = true;
                    return false;
                }
                // 保存主表数据
                String[] arrayField = objMgr.getTableFieldsMain();
                long lID = m_lID;
                // 0.如果无有效的ID号,则先取当前的最大ID号
                if (lID <= 0) {
                    StringBuffer sbufSQL = new StringBuffer().append("SELECT MAX(").append(objMgr.getTableKeyName())
                            .append(") FROM ").append(objMgr.getTableNameMain());
                    objPstmt = objCon.prepareStatement(sbufSQL.toString());
                    objRs = objPstmt.executeQuery();
                    if (objRs.next()) {
                        lID = objRs.getLong(1);
                    } else {
                        lID = 0;
                    }
                    lID = lID + 1;
                    ConnectionManager.close(null, objPstmt, objRs);
                    objRs = null;
                    objPstmt = null;
                }
                // 1.生成主表插入SQL语句
                StringBuffer sbufSQL = new StringBuffer().append("INSERT INTO ").append(objMgr.getTableNameMain())
                        .append('(').append(objMgr.getTableKeyName());
                int n = 0;
                for (; n < arrayField.length; n++) {
                    sbufSQL.append(',').append(arrayField[n]);
                }
                appendExtInsertSQL1(sbufSQL);
                sbufSQL.append(") VALUES(?");
                for (n = 0; n < arrayField.length; n++) {
                    sbufSQL.append(',').append("?");
                }
                appendExtInsertSQL2(sbufSQL);
                sbufSQL.append(')');
                // 2.保存数据
                objPstmt = objCon.prepareStatement(sbufSQL.toString());
                // Parameter 1 is the ID. The subclass binds the main fields from parameter 2 in
                // getTableFieldsMain() order.
                objPstmt.setLong(1, lID);
                if (!saveMainToDB(objPstmt, 2)) {
                    bAbortTransaction = false;
                    return false;
                }
                // Extension values start right after the main fields, at the field count plus 2.
                // If none were bound, the returned index is unchanged, which the debug line
                // reports.
                n = setExtInsertPreparedStatement(arrayField.length + 2, objPstmt);
                if (log.isDebugEnabled() && n <= arrayField.length + 2) {
                    log.debug("没有替换参数");
                }
                n = objPstmt.executeUpdate();
                objPstmt.close();
                objPstmt = null;
                // 3.保存属性
                insertAllPropToDB(objCon, lID);
                // 4.插入其它对象数据
                if (!insertOtherToDB(objCon, lID)) {
                    bAbortTransaction = true;
                    return false;
                }
                // 5.完成初始化
                m_isChange = m_bCSChange = m_bCSWBChange = false;
                m_isLoad = true;
                m_loadTime = System.currentTimeMillis();
                m_bLoadExtData = true;
                m_lID = lID;
                return true;
            }
        } catch (SQLException eSQL) {
            bAbortTransaction = true;
            setErrorMessage("发生意外：" + eSQL.getMessage());
            log.error("创建数据时异常", eSQL);
            return false;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            bAbortTransaction = true;
            log.error("创建时异常", e);
            return false;
        } finally {
            ConnectionManager.close(getProviderName(), objCon, objPstmt, objRs, bAbortTransaction);
        }
    }

    /**
     * 如果有修改，保存数据
     */
    public final boolean save() {
        // Passes -1 as the transaction ID.
        return save(-1);
    }

    /**
     * 如果有修改，保存数据
     * 
     * @param nTranID 事务ID,但无实际处理
     */
    public boolean save(int nTranID) {
        // The null literal cannot be an int, so this calls save(Connection), which obtains a fresh
        // transaction connection.
        return save(null);
    }

    /**
     * 保存数据.<br>
     * <br>
     * 当主表、属性、文本属性或其它表数据有修改时才更新数据库.<br>
     * 
     * @param objCurCon 已有的事务连接,为null时自行获取
     */
    public synchronized boolean save(Connection objCurCon) {
        // isChangeOther() is asked once, so the same answer decides both the save and the reset of
        // the other data.
        boolean bChangeOther = isChangeOther();
        // 1.如果数据或属性有修改,则更新数据库
        if (m_isChange || m_bCSChange || m_bCSWBChange || bChangeOther) {
            // 2.更新数据
            Connection objCon = objCurCon;
            boolean bAbortTransaction = false;
            PreparedStatement objPstmt = null;
            try {
                // A connection is obtained only when none was passed; a caller's connection is
                // neither closed nor ended here.
                if (objCon == null) {
                    objCon = ConnectionManager.getTransactionConnection(getProviderName());
                }
                // 3.保存主表数据
                if (m_isChange) {
                    int n = 0;
                    String[] arrayField = getMgr().getTableFieldsMain();
                    // An empty field list is logged and the main UPDATE is skipped. The rest of
                    // the save still continues, and m_isChange is cleared at the end.
                    if (arrayField == null || arrayField.length == 0) {
                        log.error("请通过方法getTableFieldsMain()返回正确的主表字段名。", new Exception("主表字段名错误。"));
                    } else {
                        // 3.1.生成SQL语句
                        StringBuffer sbufSQL = new StringBuffer();
                        // With fields A and B and changed string slot 2, the statement reads
                        // UPDATE, the table, SET A=?,B=?,ZFC2=? and then WHERE with the key
                        // column.
                        sbufSQL.append("UPDATE ").append(getMgr().getTableNameMain()).append(" SET ");
                        for (n = 0; n < arrayField.length; n++) {
                            if (n > 0) {
                                sbufSQL.append(',');
                            }
                            sbufSQL.append(arrayField[n]).append("=?");
                        }
                        appendExtUpdateSQL(sbufSQL);// 增加扩展字段
                        sbufSQL.append(" WHERE ").append(getMgr().getTableKeyName()).append("=?");
                        // 3.2.保存数据
                        objPstmt = objCon.prepareStatement(sbufSQL.toString());
                        // The subclass binds the main fields from parameter 1. A false return
                        // aborts the transaction and closes the statement.
                        if (!saveMainToDB(objPstmt, 1)) {
                            bAbortTransaction = true;
                            objPstmt.close();
                            objPstmt = null;
                            return false;
                        } else {
                            // Extension values start after the main fields, and the returned index
                            // binds the key. Two fields and one changed slot put the slot at 3 and
                            // the key at 4.
                            n = setExtUpdatePreparedStatement(arrayField.length + 1, objPstmt); // 更新扩展字段
                            objPstmt.setLong(n, m_lID);
                            n = objPstmt.executeUpdate();
                            objPstmt.close();
                            objPstmt = null;
                        }
                    }
                }
                // 6.保存属性
                if (m_bCSChange) {
                    if (!savePropToDB(objCon)) {
                        bAbortTransaction = true;
                        return false;
                    }
                }
                if (m_bCSWBChange) {
                    if (!savePropTextToDB(objCon)) {
                        bAbortTransaction = true;
                        return false;
                    }
                }
                // 7.保存其它数据
                if (bChangeOther) {
                    if (!saveOtherToDB(objCon)) {
                        bAbortTransaction = true;
                        return false;
                    }
                }
                // With automatic modify time enabled, the separate modify-time update runs only
                // when the main row was not rewritten and something else changed.
                if (Globals.isAutoSaveModifyTime() && !m_isChange) {
                    if ((m_bCSChange || m_bCSWBChange || bChangeOther) && !updateModifyTimeToDB(objCon)) {
                        bAbortTransaction = true;
                        return false;
                    }
                }
                // 8.重置所有修改标记
                if (bChangeOther) {
                    resetOtherStatus();
                }
                if (m_bCSChange) {
                    m_bCSChange = false;
                    m_lstPropDel = null;
                    m_lstPropMod = null;
                    m_lstPropNew = null;
                }
                if (m_bCSWBChange) {
                    m_bCSWBChange = false;
                    m_lstPropTextDel = null;
                    m_lstPropTextMod = null;
                    m_lstPropTextNew = null;
                }
                m_isChange = false;
                return true;
            } catch (SQLException eSQL) {
                bAbortTransaction = true;
                setErrorMessage("发生意外：" + eSQL.getMessage());
                log.error("保存时数据库异常", eSQL);
                return false;
            } catch (Exception e) {
                setErrorMessage("发生意外：" + e.getMessage());
                bAbortTransaction = true;
                log.error("保存时异常", e);
                return false;
            } finally {
                // The abort flag is passed to close. A caller-supplied connection is passed as
                // null, so its transaction stays with the caller.
                ConnectionManager.close(getProviderName(), objCurCon == null ? objCon : null, objPstmt, null,
                        bAbortTransaction);
            }
        } else {
            // With no pending change, true is returned without touching the database.
            return true;
        }
    }

    /**
     * 复制对象/实体并指明目标数据库名,失败时返回null.
     * <p>
     * 调用了copyTo(strNewProviderName, true, -1)
     * 
     * @param strNewProviderName 目标数据库名
     * @see #copyTo(String, boolean, int)
     */
    public BaseObject copyTo(String strNewProviderName) {
        // Always forces the copy and passes -1 as the transaction ID.
        return copyTo(strNewProviderName, true, -1);
    }

    /**
     * @see com.lornelor.model.BaseObject#copyTo(java.lang.String strNewProviderName, int nTranID)
     */
    public BaseObject copyTo(String strNewProviderName, int nTranID) {
        // Forces the copy with the given transaction ID.
        return copyTo(strNewProviderName, true, nTranID);
    }
}
