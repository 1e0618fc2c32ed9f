/*
 * Keeps one relation in a database: a main row in DDK holding user number, modification time,
 * total and status, item rows in DDCPK keyed by relation number and data number, and named
 * properties in DDCSK and DDCSWBK. DbRelation supplies the hooks its DbObject base calls:
 * checkData validates the user, saveMainToDB binds the main-row values, loadMainFromDB and
 * loadOtherFromDB read a row and its items, and insertOtherToDB, saveOtherToDB and
 * deleteOtherFromDB write or remove item rows. Items are held in a Hashtable of DDCP entries keyed
 * by the data number as a String; each item edit recomputes the total DDJE and raises m_bCPChange,
 * which isChangeOther reports and resetOtherStatus clears. Creating constructors fill the fields
 * first and call create() last, returning before create() when a user or item check fails.
 */
package com.lornelor.model.relation.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.database.DbObject;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.LongList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 关系对象的数据库实现，关系所含的数据保存在DDCPK表中。
 */
public class DbRelation extends DbObject implements Relation, Serializable {

    /**
     * 对象序列化版本ID
     */
    public static final long serialVersionUID = 0x00000001;

    /**
     * 日志对象
     */
    private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.relation.db.DbRelation");

    /**
     * 主表字段。
     */
    protected static final String[] TABLE_FIELDS_MAIN = {"YHH", "XGSJ", "DDJE", "ZT"};

    /**
     * Paired by index with BACKUP_TABLE_KEY_NAME: DDCPK rows belong to a relation through their
     * DDH column, the same key name the main table uses.
     */
    protected static final String[] BACKUP_TABLE_NAME = {"DDCPK"};

    protected static final String[] BACKUP_TABLE_KEY_NAME = {"DDH"};

    /**
     * 主表表名。
     */
    protected static final String TABLE_NAME_MAIN = "DDK";

    /**
     * 属性表名。
     */
    protected static final String TABLE_NAME_PROP = "DDCSK";

    /**
     * Text-property table, the one named by the getSQLPropText* statements below.
     */
    protected static final String TABLE_NAME_PROPTEXT = "DDCSWBK";

    /**
     * 主表主键列名。
     */
    protected static final String TABLE_KEY_NAME = "DDH";

    /**
     * 主表关系用户列名。
     */
    protected static final String TABLE_USER_KEY_NAME = "YHH";

    /**
     * 用户号。
     */
    private long YHH;

    /**
     * Creation time. Set only by the constructors that take lCreateTime and by loadMainFromDB; it
     * is not in TABLE_FIELDS_MAIN, so saveMainToDB never binds it.
     */
    private long CSSJ;

    /**
     * Modification time, bound by saveMainToDB and replaced by the current time there when
     * Globals.isAutoSaveModifyTime() is on.
     */
    private long XGSJ;

    /**
     * 按关系号构造关系对象。
     *
     * @param lOrderID
     * [关系号]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lOrderID) {
        // Only the id is set here; YHH, DDJE, ZT and the items are filled by loadMainFromDB and
        // loadOtherFromDB, not by this constructor.
        super(null, mgr, null, lOrderID);
        return;
    }

    /**
     * 生成一个新的关系对象，主键自动生成。默认状态为0。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, float fSum) {
        super(null, mgr, null, -1);

        // On a bad user the constructor returns before create(), leaving setUserID's error message
        // on the object for the caller to read.
        if (!setUserID(lUserID)) {
            return;
        }

        // Assigned directly rather than through setSum, so setSum's checks (no items, not
        // negative) do not apply here.
        DDJE = fSum;

        ZT = 0;

        // Must come last, after every field the main row and items need has been set.
        create();
        return;
    }

    /**
     * 生成一个新的关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, float fSum, int nStatus){
        super(null, mgr, null, -1);
        if (!setUserID(lUserID)) {
            return;
        }
        DDJE = fSum;
        ZT = nStatus;
        create();
        return;
    }

    /**
     * 生成一个带自定义属性的新关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, float fSum, int nStatus, Map mapProp) {
        super(null, mgr, null, -1);

        if (!setUserID(lUserID)) {
            return;
        }

        DDJE = fSum;

        ZT = nStatus;

        if (mapProp != null) {
            // m_lstProp is replaced only when a map is given; otherwise it keeps whatever the base
            // constructor left.
            m_lstProp = parseProp(mapProp);
        }
        create();
        return;
    }

    /**
     * 生成一个含单个数据的新关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, long lProductID, float fAmount) {
        super(null, mgr, null, -1);

        if (!setUserID(lUserID)) {
            return;
        }

        // Price -1 means no price, so DJ stays 0 and the item adds nothing to the total:
        // addData(7, -1, 3) gives DJ 0, SL 3, DDJE 0.
        if (!addData(lProductID, -1, fAmount)) {
            return;
        }

        ZT = 0;

        create();
        return;
    }

    /**
     * 生成一个含单个数据的新关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, long lProductID, float fPrice, float fAmount) {
        super(null, mgr, null, -1);

        if (!setUserID(lUserID)) {
            return;
        }

        // The total comes from the single item: price 2.5 and amount 4 give DDJE 10.
        if (!addData(lProductID, fPrice, fAmount)) {
            return;
        }

        ZT = 0;

        create();
        return;
    }

    /**
     * 生成一个含单个数据的新关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, long lProductID, float fPrice, float fAmount, int nStatus) {
        super(null, mgr, null, -1);

        if (!setUserID(lUserID)) {
            return;
        }

        if (!addData(lProductID, fPrice, fAmount)) {
            return;
        }

        ZT = nStatus;

        create();
        return;
    }

    /**
     * 生成一个含单个数据和自定义属性的新关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, long lProductID, float fPrice, float fAmount, int nStatus, Map mapProp) {
        super(null, mgr, null, -1);

        if (!setUserID(lUserID)) {
            return;
        }

        if (!addData(lProductID, fPrice, fAmount)) {
            return;
        }

        ZT = nStatus;

        if (mapProp != null) {
            m_lstProp = parseProp(mapProp);
        }

        create();
        return;
    }

    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, long lProductID, float fPrice, float fAmount, int nStatus, long lCreateTime, Map mapProp){
        super(null, mgr, null, -1);
        if (!setUserID(lUserID)) {
            return;
        }

        // A creation time of zero or less is replaced by the current time.
        if (lCreateTime <= 0) {
            CSSJ = System.currentTimeMillis();
        } else {
            CSSJ = lCreateTime;
        }

        if (!addData(lProductID, fPrice, fAmount)) {
            return;
        }

        ZT = nStatus;

        if (mapProp != null) {
            m_lstProp = parseProp(mapProp);
        }

        create();
        return;
    }

    /**
     * 生成一个含多个数据的新关系对象，主键自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lUserID, long[] arrayProductID, float[] arrayPrice, float[] arrayAmount, int nStatus, long lCreateTime, Map mapProp) {
    	// Delegates with id -1 so the key is generated, and with no text properties.
    	this(mgr, -1, lUserID, arrayProductID, arrayPrice, arrayAmount, nStatus, lCreateTime, mapProp, null);
        return;
    }

    /**
     * 生成一个含多个数据的新关系对象，关系号小于等于0时自动生成。
     *
     * @param lUserID
     * [the User ID]
     */
    public DbRelation(BaseObjectMgrAbstract<?> mgr, long lOrderID, long lUserID, long[] arrayProductID, float[] arrayPrice, float[] arrayAmount, int nStatus, long lCreateTime, Map mapProp, Map mapPropText) {
        super(null, mgr, null, -1);

        // A user number of zero or less skips setUserID, leaving YHH at 0, which checkData refuses
        // with its "user number required" message.
        if (lUserID > 0) {
        	if (!setUserID(lUserID)) {
        		return;
        	}
        }

        if (lCreateTime <= 0) {
        	CSSJ = System.currentTimeMillis();
        } else {
        	CSSJ = lCreateTime;
        }

        // The loop stops at the shorter of the id and amount arrays; prices are used only while
        // the price array is long enough. With 3 ids, 3 amounts and 2 prices, the third item is
        // added with no price (DJ 0). A repeated id with a different price makes addData fail,
        // which returns before create().
        if (arrayProductID != null && arrayAmount != null) {
            for (int n = 0; n < arrayProductID.length && n < arrayAmount.length; n++) {
                if (arrayPrice != null && n < arrayPrice.length) {
                    if (!addData(arrayProductID[n], arrayPrice[n], arrayAmount[n])) {
                        return;
                    }
                } else {
                    if (!addData(arrayProductID[n], -1f, arrayAmount[n])) {
                        return;
                    }
                }
            }
        }

        ZT = nStatus;

        if (mapProp != null) {
        	m_lstProp = parseProp(mapProp);
        }

        // The caller's map is copied into a new Hashtable, so later changes to that map do not
        // reach this object; a null key or value in it throws here.
        m_lstPropText = (mapPropText != null ? new Hashtable(mapPropText) : null);

        // Set only now, just before create(), so the item and user steps above ran with id -1.
        m_lID = lOrderID;

        create();
        return;
    }

    /**
     * Refuses a missing user number and a user that the UserMgr of the same operator and
     * transaction can no longer load.
     */
    protected final boolean checkData(Connection objCon) {
        // 验证用户。
        if (YHH <= 0) {
            setErrorMessage("必须指定用户号。");
            return false;
        }

        BaseObjectMgr<?> mgr = getMgr();
        UserMgr objUserMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), mgr.getTransactionID());
        if (objUserMgr.get(new Long(YHH)) == null) {
            log.warn("获取用户失败：" + getProviderName() + " ID:" + YHH);
            setErrorMessage(objUserMgr.getErrorMessage());
            return false;
        }
        return true;
    }

    /**
     * The statement is left open at "IN (", so the caller must append the placeholder list and the
     * closing parenthesis.
     */
    protected final String getSQLPropDelete() {
        return "DELETE FROM DDCSK WHERE DDH=? AND CSM IN ("; //返回SQL
    }

    protected final String getSQLPropInsert() {
        return "INSERT INTO DDCSK(DDH,CSM,CSZ) VALUES(?,?,?)"; //返回SQL
    }

    protected final String getSQLPropLoad() {
        return "SELECT CSM, CSZ FROM DDCSK WHERE DDH=? ORDER BY CSM"; //返回SQL
    }

    protected final String getSQLPropTextDelete() {
        return "DELETE FROM DDCSWBK WHERE DDH=? AND CSM IN ("; //返回SQL
    }

    protected final String getSQLPropTextInsert() {
        return "INSERT INTO DDCSWBK(DDH,CSM,CSZ) VALUES(?,?,?)"; //返回SQL
    }

    protected final String getSQLPropTextLoad() {
        return "SELECT CSM, CSZ FROM DDCSWBK WHERE DDH=? ORDER BY CSM"; //返回SQL
    }

    protected final String getSQLPropTextUpdate() {
        return "UPDATE DDCSWBK SET CSZ=? WHERE DDH=? AND CSM=?"; //返回SQL
    }

    /**
     * Inserts one DDCPK row per item for the id passed in, reusing one statement with DDH bound
     * once; with no items it writes nothing and succeeds. SQLExceptions are rethrown so the
     * caller's transaction sees them, while other exceptions are logged and reported as false.
     */
    protected boolean insertOtherToDB(Connection objCon, long lID) throws SQLException {
        if (m_lstOrderProduct != null && m_lstOrderProduct.size() > 0) {
            PreparedStatement objPstmt = null;
            ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
            try {
                objPstmt = objCon.prepareStatement("INSERT INTO DDCPK(DDH,CPH,DJ,SL,CSSJ,XGSJ) VALUES(?,?,?,?,?,?)");
                objPstmt.setLong(1, lID);

                Object obj;
                DDCP objDDCP;
                for (Enumeration enuKey = m_lstOrderProduct.keys(); enuKey.hasMoreElements(); ) {
                    obj = enuKey.nextElement();
                    objDDCP = (DDCP)m_lstOrderProduct.get(obj);
                    if (objDDCP != null) {
                        objPstmt.setLong(2, objDDCP.CPH);
                        objPstmt.setFloat(3, objDDCP.DJ);
                        objPstmt.setFloat(4, objDDCP.SL);
                        // Times go through the provider's setTimeLong, which converts the long to
                        // that database's time column form.
                        objProvider.setTimeLong(objPstmt, 5, objDDCP.CSSJ);
                        objProvider.setTimeLong(objPstmt, 6, objDDCP.XGSJ);

                        objPstmt.executeUpdate();
                    }
                }
            } catch (SQLException eSQL) {
                throw eSQL;
            } catch (Exception e) {
                log.error("写关系与数据的关联数据异常。", e);
                return false;
            } finally {
                // Only the statement is closed; the connection belongs to the caller.
                ConnectionManager.close(null, objPstmt, null);
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Tells the base whether item rows need rewriting, as opposed to m_isChange for the main row.
     */
    protected final boolean isChangeOther() {
        return m_bCPChange;
    }

    /**
     * Columns are read by name; CSSJ is read here even though saveMainToDB never writes it.
     */
    protected void loadMainFromDB(ResultSet objRs) throws SQLException {
        ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
        YHH = objRs.getLong("YHH");
        CSSJ = objProvider.getTimeLong(objRs, "CSSJ");
        XGSJ = objProvider.getTimeLong(objRs, "XGSJ");
        DDJE = objRs.getFloat("DDJE");
        ZT = objRs.getInt("ZT");
        return;
    }

    /**
     * Rebuilds the items from DDCPK into a fresh map keyed by String.valueOf(CPH), the same key
     * form getData, addData and deleteData use. Rows with CPH of zero or less are skipped. Times
     * are read with getLong, matching saveOtherToDB's setLong.
     */
    protected void loadOtherFromDB(Connection objCon, long lID) throws SQLException {
        Hashtable mapOrderProduct = new Hashtable();
        DDCP objDDCP;
        long lCPH;
        float fDJ;
        float fSL;
        long lCSSJ;
        long lXGSJ;
        PreparedStatement objPstmt = null;
        ResultSet objRs = null;

        objPstmt = objCon.prepareStatement("SELECT CPH, DJ, SL, CSSJ, XGSJ FROM DDCPK WHERE DDH=?");
        objPstmt.setLong(1, lID);
        objRs = objPstmt.executeQuery();
        while (objRs.next()) {
            lCPH = objRs.getLong(1);
            fDJ = objRs.getFloat(2);
            fSL = objRs.getFloat(3);
            lCSSJ = objRs.getLong(4);
            lXGSJ = objRs.getLong(5);

            if (lCPH > 0) {
                objDDCP = new DDCP();
                objDDCP.CPH = lCPH;
                objDDCP.DJ = fDJ;
                objDDCP.SL = fSL;
                objDDCP.CSSJ = lCSSJ;
                objDDCP.XGSJ = lXGSJ;

                mapOrderProduct.put(String.valueOf(lCPH), objDDCP);
            }
        }
        ConnectionManager.close(null, objPstmt, objRs);
        objPstmt = null;
        objRs = null;

        // No rows leaves the map null rather than empty, so getData then reports that no relation
        // data is set and setSum is accepted again.
        if (!mapOrderProduct.isEmpty()) {
            m_lstOrderProduct = mapOrderProduct;
        } else {
            if (m_lstOrderProduct != null) {
                m_lstOrderProduct = null;
            }
        }
        mapOrderProduct = null;
        return;
    }

    protected final void resetOtherStatus() {
        if (m_bCPChange) {
            m_bCPChange = false;
        }
        return;
    }

    /**
     * Deletes every item row of the given relation. Non-SQL exceptions are wrapped into
     * SQLException, so the caller only ever sees one exception type.
     */
    protected boolean deleteOtherFromDB(Connection objCon, long lID) throws SQLException {
        PreparedStatement objPstmt = null;
        try {
            objPstmt = objCon.prepareStatement("DELETE FROM DDCPK WHERE DDH=?");
            objPstmt.setLong(1, lID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            throw eSQL;
        } catch (Exception e) {
            log.error("删除其他数据异常。", e);
            throw new SQLException(e.getMessage());
        } finally {
            if (objPstmt != null) {
                objPstmt.close();
            }
        }
        return true;
    }

    /**
     * Binds the four TABLE_FIELDS_MAIN values in that order from nParNum: with nParNum 1, YHH goes
     * to 1, XGSJ to 2, DDJE to 3 and ZT to 4. The order must match TABLE_FIELDS_MAIN.
     */
    protected boolean saveMainToDB(PreparedStatement objPstmt, int nParNum) throws SQLException {
        long lNow = System.currentTimeMillis();

        ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(getProviderName());
        objPstmt.setLong(nParNum, YHH);
        // The same lNow is written to the statement and to XGSJ, so the field matches the stored
        // value.
        objProvider.setTimeLong(objPstmt, nParNum + 1, (Globals.isAutoSaveModifyTime() ? lNow : XGSJ));
        objPstmt.setFloat(nParNum + 2, DDJE);
        objPstmt.setInt(nParNum + 3, ZT);

        if (Globals.isAutoSaveModifyTime()) {
            XGSJ = lNow;
        }

        return true;
    }

    //将关系所含的数据重新保存到数据库中。
    protected final boolean saveOtherToDB(Connection objCon) throws SQLException {
        // Replaces all item rows: delete every DDCPK row for m_lID, then insert the current items.
        // With a null map only the delete runs, which is how removeData's clearing reaches the
        // database. m_lID must already hold the relation's real id.
        PreparedStatement objPstmt = null;
        try {
            objPstmt = objCon.prepareStatement("DELETE FROM DDCPK WHERE DDH=?");
            objPstmt.setLong(1, m_lID);
            objPstmt.execute();

            if (m_lstOrderProduct != null) {
                // The delete statement is closed before the variable is reused for the insert.
                ConnectionManager.close(null, objPstmt, null);
                objPstmt = objCon.prepareStatement("INSERT INTO DDCPK(DDH,CPH,DJ,SL,CSSJ,XGSJ) VALUES(?,?,?,?,?,?)");
                objPstmt.setLong(1, m_lID);

                Object obj;
                DDCP objDDCP;
                for (Enumeration enuKey = m_lstOrderProduct.keys(); enuKey.hasMoreElements(); ) {
                    obj = enuKey.nextElement();
                    objDDCP = (DDCP)m_lstOrderProduct.get(obj);
                    if (objDDCP != null) {
                        objPstmt.setLong(2, objDDCP.CPH);
                        objPstmt.setFloat(3, objDDCP.DJ);
                        objPstmt.setFloat(4, objDDCP.SL);
                        objPstmt.setLong(5, objDDCP.CSSJ);
                        objPstmt.setLong(6, objDDCP.XGSJ);

                        objPstmt.executeUpdate();
                    }
                }
            }
        } catch (SQLException eSQL) {
            setErrorMessage("发生意外：" + eSQL.getMessage());
            // On a truncation error the logged message also carries the main-row values from
            // getMainTableDataMsg.
            log.error("保存数据与关系的关联数据异常：" + (eSQL.getMessage().indexOf("truncation") >= 0 ? "\r\n数据：" + getMainTableDataMsg() : ""), eSQL);
            throw eSQL;
        } catch (Exception e) {
            setErrorMessage("发生意外：" + e.getMessage());
            log.error("保存数据与关系的关联数据异常", e);

            return false;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }
        return true;
    }

    /**
     * Stamps DDK.XGSJ with the current time; the in-memory XGSJ field is not changed.
     */
    protected final boolean updateModifyTimeToDB(Connection objCon) throws SQLException {
        PreparedStatement objPstmt = null;
        try {
            objPstmt = objCon.prepareStatement("UPDATE DDK SET XGSJ = ? WHERE DDH=?");
            ConnectionManager.getConnectionProvider(getProviderName()).setTimeLong(objPstmt, 1, System.currentTimeMillis());
            objPstmt.setLong(2, m_lID);
            objPstmt.executeUpdate();
        } catch (SQLException eSQL) {
            log.error("更新数据修改时间出错。", eSQL);
            throw eSQL;
        } finally {
            ConnectionManager.close(null, objPstmt, null);
        }
        return true;
    }

    /**
     * Builds a tab-separated dump in the order YHH, current time, DDJE, ZT, extension data from
     * getExtDataMsg, then the id.
     */
    private String getMainTableDataMsg() {
        StringBuffer sbufMsg = new StringBuffer();
        sbufMsg.append(YHH).append('\t').append(System.currentTimeMillis()).append('\t').append(DDJE).append('\t').append(ZT).append(getExtDataMsg("\t")).append('\t').append(m_lID); //返回SQL参数列表字符串
        return sbufMsg.toString();
    }

    /**
     * <br/>
     * （请覆盖如果需要带多个主键，如果返回null表示只有一个主键）
     */
    public String[] getKeys() {
        return null;
    }

    /**
     * 获取用户号。
     *
     * @return [the userid]
     */
    public long getUserID() {
        return YHH;
    }

    /**
     * 获取关系所属用户。
     */
    public User getUser() {
        // Returns null when the UserMgr cannot load YHH.
        BaseObjectMgr<?> mgr = getMgr();
        UserMgr objMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), mgr.getTransactionID());
        return objMgr.get(new Long(YHH));

    }

    /**
     * 设置用户号。
     *
     * @param  lUserID
     * [用户号]
     * @return
     * [设置结果]
     */
    public boolean setUserID(long lUserID) {
        // Assigns only after the user is found through the manager's UserMgr; on failure YHH and
        // m_isChange stay unchanged and the UserMgr's error text is included.
        if (lUserID <= 0) {
            setErrorMessage("用户号不能小于等于0。");
            return false;
        }
        BaseObjectMgr<?> mgr = getMgr();
        UserMgr objUserMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), mgr.getTransactionID());
        User objUser = objUserMgr.get(new Long(lUserID));
        if (objUser == null) {
            setErrorMessage("设置用户号为" + lUserID + "失败：" + objUserMgr.getErrorMessage());
            log.error(getErrorMessage());
            return false;
        }

        YHH = lUserID;

        m_isChange = true;
        return true;
    }

    public final long getGenTime() {
        return CSSJ;
    }

    public final long getModTime() {
        return XGSJ;
    }

    public float getSum() {
        return DDJE;
    }

    /**
     * The total is refused whenever items exist, since it is then derived from them: with one
     * item, setSum(5) returns false and DDJE stays. Negative totals are refused too.
     */
    public boolean setSum(float fSum) {
        if (m_lstOrderProduct != null && !m_lstOrderProduct.isEmpty()) {
            setErrorMessage("关系指定了数据就不能指定总金额。");
            return false;
        }
        if (fSum < 0) {
            setErrorMessage("关系总金额不能小于0。");
            return false;
        }

        DDJE = fSum;
        m_isChange = true;
        return true;
    }

    public int getStatus() {
        return ZT;
    }

    /**
     * Any status value is accepted and marks the main row changed.
     */
    public boolean setStatus(int nStatus) {
        ZT = nStatus;
        m_isChange = true;
        return true;
    }

    /**
     * Total. With items present it is recomputed by getDDJE after every edit; without items it
     * holds whatever was set directly.
     */
    private float DDJE;

    private int ZT;

    /**
     * Map from String.valueOf(data number) to DDCP; null when the relation has no items, possibly
     * empty after deleteData removes the last one.
     */
    private Hashtable m_lstOrderProduct;

    /**
     * Returns null for a null map and an empty array for an empty one; the order follows Hashtable
     * enumeration and is not defined.
     */
    private long[] getProductID() {
        if (m_lstOrderProduct == null) {
            return null;
        }

        LongList lstID = new LongList(m_lstOrderProduct.size());
        Object obj;
        DDCP objDDCP;
        for (Enumeration enuKeys = m_lstOrderProduct.keys(); enuKeys.hasMoreElements(); ){
            obj = enuKeys.nextElement();
            objDDCP = (DDCP)m_lstOrderProduct.get(obj);
            if (objDDCP != null) {
                lstID.add(objDDCP.CPH);
            }
        }
        return lstID.toLongArray();
    }

    /**
     * Loads each item's Data through the DataMgr of the same operator and transaction; an entry is
     * null where that load fails. An empty array, never null, means no items.
     */
    public Data[] getData() {
        long[] arrayID = getProductID();
        if (arrayID != null && arrayID.length != 0) {
            Data[] arrayProduct = new Data[arrayID.length];

            BaseObjectMgr<?> mgr = getMgr();
            DataMgr objMgr = mgr.getProvider().getDataMgr(mgr.getOperator(), mgr.getTransactionID());
            for (int n = 0; n < arrayID.length; n++) {
                arrayProduct[n] = objMgr.get(new Long(arrayID[n]));
            }
            return arrayProduct;
        }
        return new Data[0];
    }

    /**
     * Returns the DDCP entry as Object for callers to cast; null with an error message when there
     * are no items or this number is absent.
     */
    public Object getData(long lProductID) {
        if (m_lstOrderProduct == null) {
            setErrorMessage("没有设置关系数据。");
            return null;
        }

        String strCPH = String.valueOf(lProductID);
        if (!m_lstOrderProduct.containsKey(strCPH)) {
            setErrorMessage("关系中没有该数据。");
            return null;
        }

        return m_lstOrderProduct.get(strCPH);
    }

    /**
     * -1 marks a missing item; an item added without a price reports 0.
     */
    public float getPrice(long lProductID) {
        DDCP objDDCP = (DDCP)getData(lProductID);
        if (objDDCP == null) {
            return -1;
        } else {
            return objDDCP.DJ;
        }
    }

    public float getAmount(long lProductID) {
        DDCP objDDCP = (DDCP)getData(lProductID);
        if (objDDCP == null) {
            return -1;
        } else {
            return objDDCP.SL;
        }
    }

    /**
     * Works only on existing items and accepts any price value.
     */
    public boolean setPrice(long lProductID, float fPrice) {
        DDCP objDDCP = (DDCP)getData(lProductID);
        if (objDDCP == null) {
            return false;
        } else {
            objDDCP.DJ = fPrice;
            if (Globals.isAutoSaveModifyTime()) {
                objDDCP.XGSJ = System.currentTimeMillis();
            }
            // The total is recomputed after every price or amount change, and the main row that
            // holds it is saved with the items.
            DDJE = getDDJE();
            // m_bCPChange is read through isChangeOther; m_isChange marks the main row, which
            // carries the new total.
            m_bCPChange = true;
            m_isChange = true;
            return true;
        }
    }

    public boolean setAmount(long lProductID, float fAmount) {
        DDCP objDDCP = (DDCP)getData(lProductID);
        if (objDDCP == null) {
            return false;
        } else {
            objDDCP.SL = fAmount;
            if (Globals.isAutoSaveModifyTime()) {
                objDDCP.XGSJ = System.currentTimeMillis();
            }
            DDJE = getDDJE();
            m_bCPChange = true;
            m_isChange = true;
            return true;
        }
    }

    /**
     * Raised by every item edit and by removeData; cleared only by resetOtherStatus.
     */
    private boolean m_bCPChange = false;

    /**
     * Drops all items at once but keeps the current DDJE and does not set m_isChange; with the map
     * null, setSum is accepted again.
     */
    public boolean removeData() {
        m_lstOrderProduct = null;
        m_bCPChange = true;
        return true;
    }

    /**
     * Removes one item and keeps the total in step.
     */
    public boolean deleteData(long lProductID) {
        DDCP objDDCP = (DDCP)getData(lProductID);
        if (objDDCP == null) {
            return false;
        } else {
            if (m_lstOrderProduct.remove(String.valueOf(lProductID)) == null) {
                setErrorMessage("删除数据失败。");
                return false;
            } else {
                if (m_lstOrderProduct.isEmpty()) {
                    // Needed because getDDJE returns the old DDJE on an empty map: deleting the
                    // only item priced 2 with amount 3 would otherwise leave the total at 6. The
                    // map stays empty, not null.
                    DDJE = 0;
                } else {
                    DDJE = getDDJE();
                }
                m_bCPChange = true;
                m_isChange = true;
                return true;
            }
        }
    }

    /**
     * An existing item only gains amount, and only when the price is exactly equal as a float:
     * adding 2 more of an item stored with DJ 1.5 and SL 3 gives SL 5. An item first added with
     * price -1 stores DJ 0, so repeating it with -1 fails the comparison. A new item must be
     * loadable through the DataMgr.
     */
    public boolean addData(long lDataID, float fPrice, float fAmount) {
        DDCP objDDCP = (DDCP)getData(lDataID);
        if (objDDCP != null) {//存在则增加数量，单价必须与现有的一致。
            if (fPrice == objDDCP.DJ) {
                objDDCP.SL += fAmount;
                DDJE = getDDJE();
                m_bCPChange = true;
                m_isChange = true;
                return true;
            } else {
                setErrorMessage("数据已存在，但单价和先前增加的不相等。");
                return false;
            }
        } else {
            BaseObjectMgr<?> mgr = getMgr();
            DataMgr objProductMgr = mgr.getProvider().getDataMgr(mgr.getOperator(), mgr.getTransactionID());
            Data objProduct = objProductMgr.get(new Long(lDataID));
            if (objProduct == null) {
                setErrorMessage("装载数据失败：" + objProductMgr.getErrorMessage());
                return false;
            }

            long lNow = System.currentTimeMillis();

            objDDCP = new DDCP();
            // If the data object's id is not a Long, CPH stays 0 but the entry is still kept under
            // lDataID; loadOtherFromDB skips such rows when they are read back.
            if (objProduct.getObjectId() instanceof Long) {
                objDDCP.CPH = ((Long)objProduct.getObjectId()).longValue();
            } else {
                log.error("数据对象非数据库实现：" + objProduct);
            }
            // 单价为负时不设置单价。
            if (!(fPrice < 0)) {
                objDDCP.DJ = fPrice;
            }
            objDDCP.SL = fAmount;
            objDDCP.CSSJ = lNow;
            // With automatic modify times off, the item takes the relation's current XGSJ.
            objDDCP.XGSJ = (Globals.isAutoSaveModifyTime() ? lNow : XGSJ);

            if (m_lstOrderProduct == null)
                m_lstOrderProduct = new Hashtable();
            m_lstOrderProduct.put(String.valueOf(lDataID), objDDCP);

            DDJE = getDDJE();

            m_bCPChange = true;
            m_isChange = true;
            return true;
        }

    }

    /**
     * Adds without a price, so the item's DJ stays 0.
     */
    public boolean addData(long lDataID, float fAmount) {
        return this.addData(lDataID, -1, fAmount);
    }

    /**
     * Always reports a size of 1, whatever the number of items.
     */
    public int getSize() {
        int nSize = 1;
        return nSize;
    }

    /**
     * Only relations can be copied; any other type fails with an error message.
     */
    public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
        if (objCopyFrom instanceof Relation) {
            return copy((Relation)objCopyFrom, bWithID);
        } else {
            setErrorMessage("对象类型不支持。");
            return false;
        }
    }

    /**
     * Copies items, status, total and properties from another relation. Copying onto itself is
     * refused when the ids match and the provider names match ignoring case, a null provider name
     * counting as empty.
     */
    public boolean copy(Relation objCopyFrom, boolean bWithID) {
        if (objCopyFrom == null || objCopyFrom.getObjectId() == null) {
            setErrorMessage("关系不存在。");
            return false;
        } else if (Long.valueOf(m_lID).equals(objCopyFrom.getObjectId()) && (getProviderName() == null ? "" : getProviderName()).equalsIgnoreCase(objCopyFrom.getProviderName())) {
            setErrorMessage("不能对自身进行复制。");
            return false;
        }

        // A proxy is copied through the relation that it wraps.
        if (objCopyFrom.getRealObject() instanceof Relation) {
            objCopyFrom = (Relation) objCopyFrom.getRealObject();
        }
        // For a DbRelation the numbers come straight from its item map; for other kinds each
        // Data's Long id is taken, and a non-Long id leaves 0, which the copy loop below skips.
        long[] arrayProductID;
        if (objCopyFrom instanceof DbRelation) {
            arrayProductID = ((DbRelation)objCopyFrom).getProductID();
        } else {
            Data[] arrayProduct = objCopyFrom.getData();
            if (arrayProduct != null) {
                arrayProductID = new long[arrayProduct.length];
                for (int n = 0; n < arrayProduct.length; n++) {
                    Object objID = arrayProduct[n].getObjectId();
                    if (objID instanceof Long) {
                        arrayProductID[n] = ((Long)objID).longValue();
                    } else {
                        log.error("数据对象非数据库实现：" + arrayProduct[n]);
                    }
                }
            } else {
                arrayProductID = null;
            }
        }

        if (arrayProductID != null) {
            // Existing items are cleared only when the source supplies a number array; a
            // DbRelation source with no items returns null here, so this relation keeps its own
            // items.
            removeData();
            DDCP objDDCP;
            for (int n = 0; n < arrayProductID.length; n++) {
                // Another kind of relation has no price or amount, so its items are added once each.
                objDDCP = (objCopyFrom instanceof DbRelation) ? (DDCP)((DbRelation)objCopyFrom).getData(arrayProductID[n]) : null;
                if (objDDCP != null) {
                    addData(arrayProductID[n], objDDCP.DJ, objDDCP.SL);
                } else if (!(objCopyFrom instanceof DbRelation) && arrayProductID[n] > 0) {
                    addData(arrayProductID[n], 1f);
                }
            }
        }

        // Status goes through setStatus, which accepts any value and marks the main row changed.
        setStatus(objCopyFrom.getStatus());

        // setSum is refused when items were copied, so the total then stays the one computed from
        // the items. Another kind of relation has no total.
        if (objCopyFrom instanceof DbRelation) {
            setSum(((DbRelation)objCopyFrom).getSum());
        }

        // Properties are merged through setProp, not replaced; a value that is not String[] is
        // stored as its String.valueOf text and logged.
        Map lstProp = objCopyFrom.getProp();
        if (lstProp != null) {
            String strName;
            Object objValue;
            for (Iterator iterName = lstProp.keySet().iterator(); iterName.hasNext(); ){
                strName = (String)iterName.next();
                objValue = lstProp.get(strName);
                if (objValue instanceof String[]) {
                    setProp(strName, (String[])objValue);
                } else {
                    setProp(strName, String.valueOf(objValue));
                    log.error("发现属性保存非String[]的值" + objValue);
                }
            }
        }
        return true;
    }

    protected void copyOther(BaseObject objCopyFrom) {
    }

    /**
     * Passes -1 as the transaction number.
     */
    public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
        return copyTo(strNewProviderName, bWithID, -1);
    }

    /**
     * Creates a copy of this relation in another provider. A null provider name means this
     * relation's own provider; the same provider with bWithID is refused. If the id already exists
     * in the target, bWithID is refused and otherwise the copy gets a generated id (-1); if it is
     * absent, the copy keeps this id.
     */
    public BaseObject copyTo(String strNewProviderName, boolean bWithID,
                             int nTranID) {

        if (strNewProviderName == null) {
            strNewProviderName = getProviderName();
        }
        if (getProviderName().equals(strNewProviderName) && bWithID) {
            setErrorMessage("数据连接相同，不能复制。");
            return null;
        }

        RelationMgr objMgr = ModelFactory.getRelationMgr(strNewProviderName);

        // The target manager is cast to DbRelationMgr, so the target provider must be
        // database-backed.
        Relation objData = ((DbRelationMgr)objMgr).get(getID());
        boolean bExist = objData != null;

        if (bWithID && bExist) {
            setErrorMessage("数据" + getID() + "已存在。");
            return null;
        }

        long lNewID;
        if (!bWithID && bExist) {
            lNewID = -1;
        } else {
            lNewID = getID();
        }

        long[] arrayProductID = getProductID();
        float[] arrayPrice;
        float[] arrayAmount;
        DDCP objDDCP;
        if (arrayProductID != null) {
            arrayPrice = new float[arrayProductID.length];
            arrayAmount = new float[arrayProductID.length];
            for (int n = 0; n < arrayProductID.length; n++) {
                objDDCP = (DDCP)getData(arrayProductID[n]);
                if (objDDCP == null) {
                    arrayPrice[n] = -1;
                    arrayAmount[n] = -1;
                } else {
                    arrayPrice[n] = objDDCP.DJ;
                    arrayAmount[n] = objDDCP.SL;
                }
            }
        } else {
            arrayPrice = null;
            arrayAmount = null;
        }

        // The ten-argument constructor adds the items, sets user, status, creation time and
        // properties and calls create() in the target. The total is not passed, so the copy's DDJE
        // comes only from its items; text properties are not copied.
        objData = new DbRelation((BaseObjectMgrAbstract<?>)objMgr,
                                 lNewID,
                                 getUserID(),
                                 arrayProductID,
                                 arrayPrice,
                                 arrayAmount,
                                 getStatus(),
                                 getGenTime(),
                                 getProp(),
                                 null);

        // A copy whose constructor failed is not returned; its error message is moved onto this
        // object.
        if (objData.isLoad()) {
            return objData;
        } else {
            setErrorMessage(objData.getErrorMessage());
            return null;
        }

    }

    /**
     * Sums DJ times SL over all items: items (2.5, 4) and (1, 3) give 10 + 3 = 13. With no map or
     * an empty one the current DDJE is returned unchanged, which is why deleteData sets 0 itself.
     */
    private float getDDJE() {
        if (m_lstOrderProduct == null) {
            return DDJE;
        }
        if (m_lstOrderProduct.isEmpty()) {
            return DDJE;
        }
        float fSum = 0;
        Object obj;
        DDCP objDDCP;
        for (Enumeration enuKey = m_lstOrderProduct.keys(); enuKey.hasMoreElements(); ) {
            obj = enuKey.nextElement();
            objDDCP = (DDCP)m_lstOrderProduct.get(obj);
            if (objDDCP != null) {
                fSum += objDDCP.DJ * objDDCP.SL;
            }
        }
        return fSum;
    }

    /**
     * One item's values: data number, price, amount, creation and modification times. Fields are
     * package-private and read and written directly by the enclosing class; as a non-static inner
     * class each instance is tied to its DbRelation.
     */
    public class DDCP implements Serializable {
        long CPH;

        float DJ;

        float SL;

        long CSSJ;

        long XGSJ;

        public DDCP() {
        }
    }
    /* (non-Javadoc)
     * @see com.lornelor.model.relation.Relation#getName()
     */
    public String getName() {
        // Names are not supported: always null.
        return null;
    }
    /* (non-Javadoc)
     * @see com.lornelor.model.relation.Relation#setName(java.lang.String)
     */
    public boolean setName(String strName) {
        // Always refuses, and sets no error message.
        return false;
    }
    /* (non-Javadoc)
     * @see com.lornelor.model.relation.Relation#addData(java.lang.Object)
     */
    public boolean addData(Object objID) {
        // Only Long ids are accepted, added with amount 1 and no price; any other type returns
        // false without an error message.
        if(objID instanceof Long){
            return this.addData(((Long)objID).longValue(), 1f);
        }
        return false;
    }
    /* (non-Javadoc)
     * @see com.lornelor.model.relation.Relation#removeData(java.lang.Object)
     */
    public boolean removeData(Object objID) {
        // Only Long ids are accepted, removed through deleteData so the total is updated; any
        // other type returns false.
        if(objID instanceof Long){
            return this.deleteData(((Long)objID).longValue());
        }
        return false;
    }

}
