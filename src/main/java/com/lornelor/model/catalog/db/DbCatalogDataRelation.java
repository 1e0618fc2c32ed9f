/*
 * Stores one link between a data record and a catalog in a relational database. CPH holds the data
 * id and LBH the catalog id, keyed by the relation id in table CPLBK, with list-valued properties
 * in CPLBCSK and text properties in CPLBCSWBK. The DbObject base class drives loading and saving
 * through the protected hooks here; most of them report that there is nothing extra to do, and the
 * rest supply the SQL strings. getCatalog and getData first fill in a missing id from the main
 * row, then resolve it through managers of the same provider. Name, status and order cannot be
 * changed: their setters store nothing.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.DbObject;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类别的数据关系对象
 */
public class DbCatalogDataRelation extends DbObject implements CatalogDataRelation, Serializable  {
	public static final long serialVersionUID = 1;
	
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.catalog.db.DbCatalogDataRelation");
	///////////////////////////////////////////////////////////////////////////
	// 静态数据定义
	static final String[] TABLE_FIELDS_MAIN     = new String[]{"CP","LBH"};
	static final String[] BACKUP_TABLE_NAME     = new String[0];
	static final String[] BACKUP_TABLE_KEY_NAME = new String[]{"CPLBH"};

	static final String TABLE_NAME_MAIN	        = "CPLBK";     // 主表的名称
	static final String TABLE_NAME_PROP         = "CPLBCSK";   // 主表属性表名
	static final String TABLE_NAME_PROPTEXT     = "CPLBCSWBK"; // 主表属性文本表名
		
	static final String TABLE_KEY_NAME 	  = "CPLBH";
	static final String TABLE_USER_KEY_NAME   = "YHH";
	
	///////////////////////////////////////////////////////////////////////////
	// 成员数据定义	
	private long CPH,LBH; // 产品号,类别号
	
	///////////////////////////////////////////////////////////////////////////
	// 静态成员
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy年 MMMM dd a h:m:s",Globals.getLocale());
	
	///////////////////////////////////////////////////////////////////////////
	// 以下是与数据库相关的定义
	// 加载SQL
	private static final String LOAD_CPLBK   = "SELECT CPH,LBH FROM " + TABLE_NAME_MAIN + " WHERE " + TABLE_KEY_NAME + " = ?";
	/**
	 * Sorted by CSM so that rows for the same property name arrive next to each other, which the
	 * grouping in loadCPLBCSFromDb depends on.
	 */
	private static final String LOAD_CPLBCS  = "SELECT CSM, CSZ FROM " + TABLE_NAME_PROP + " WHERE " + TABLE_KEY_NAME + " = ? ORDER BY CSM";
	private static final String LOAD_CPLBCSWB= "SELECT CSM, CSZ FROM " + TABLE_NAME_PROPTEXT + " WHERE " + TABLE_KEY_NAME + "=? ORDER BY CSM";
	// 删除SQL
	private static final String DELETE_CPLBCS = "DELETE FROM " + TABLE_NAME_PROP + " WHERE " + TABLE_KEY_NAME + "=? AND CSM IN (";
	/**
	 * Both delete statements end open after "IN (", so the caller must append one placeholder per
	 * property name and the closing parenthesis.
	 */
	private static final String DELETE_CPLBCSWB = "DELETE FROM " + TABLE_NAME_PROPTEXT + " WHERE " + TABLE_KEY_NAME + "=? AND CSM IN (";
	// 插入
	private static final String INSERT_CPLBCS   = "INSERT INTO " + TABLE_NAME_PROP + "(" + TABLE_KEY_NAME + ",CSM,CSZ) VALUES(?,?,?)";
	/**
	 * Both insert statements take their parameters in the order relation id, property name, value.
	 */
	private static final String INSERT_CPLBCSWB = "INSERT INTO " + TABLE_NAME_PROPTEXT + "(" + TABLE_KEY_NAME + ",CSM,CSZ) VALUES(?,?,?)";
	// 更新
	private static final String UPDATE_CPLBCSWB	= "UPDATE " + TABLE_NAME_PROPTEXT + " SET CSZ=? WHERE " + TABLE_KEY_NAME + "=? AND CSM=?";
	///////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////
	
	/**类别数据关系对象构造函数
	 * @param mgr         管理接口
	 * @param lRelationID 关系编号
	 * @param lDataID     数据编号
	 * @param lCatalogID  类别编号
	 */
	protected DbCatalogDataRelation(BaseObjectMgrAbstract<?> mgr,long lRelationID,long lDataID,long lCatalogID) {
		// No name and no user are passed to the base class. The ids are stored directly, so a
		// relation built with known ids can answer getCatalog and getData without reading the main
		// row.
		super(null,mgr,null,lRelationID);
		
		CPH = lDataID;
		LBH = lCatalogID;
	}
	
	/**从数据库中装载基本属性
	 */
	private void loadCPLBKFromDb() {
		// Fills CPH and LBH from the main row of this relation id. If no row matches, both keep
		// their current values and no error is set.
		Connection        objCon   = null;
		PreparedStatement objPstmt = null;
		ResultSet	      objRs    = null;

		// A non-positive id can have no row, so the query is skipped and only an error message is
		// left.
		if(m_lID <= 0)
		{
            setErrorMessage("没有装载类别数据关系。");
			return;
		}
		try {
			objCon   = ConnectionManager.getConnection(getProviderName());
			objPstmt = objCon.prepareStatement(LOAD_CPLBK);
			objPstmt.setLong(1,m_lID);
			objRs = objPstmt.executeQuery();
			if(objRs.next()){
				CPH = objRs.getLong(1);
				LBH = objRs.getLong(2);
			}
		}catch(Exception e) {
			// Failures are reported through the error message rather than thrown, so callers only
			// see the ids unchanged.
			setErrorMessage(e.getMessage());
            log.error("获取类别与数据关系" + m_lID + "异常。",e);
		}finally{
			ConnectionManager.close(objCon,objPstmt,objRs);
		}
	}
	
	/** 装载类别属性
	 * @param lID 关系编号
	 * @return 布尔值:操作结果
	 */
	private boolean loadCPLBCSFromDb(long lID) {
		// Builds a map from each property name to an array of all its values. m_lstProp is
		// replaced only when the whole read succeeds; on any failure the previous map stays.
		Hashtable props = new Hashtable();
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			objCon = ConnectionManager.getConnection(getProviderName());
			objPstmt = objCon.prepareStatement(LOAD_CPLBCS);
			objPstmt.setLong(1,lID);
			objRs = objPstmt.executeQuery(); // 执行
			String strPropName,strOldName = "";
			StringList lstProp  = new StringList(); // 单个属性级数组
			while(objRs.next())
			{
				String propValue = null;
				
				strPropName = objRs.getString(1);
				propValue   = objRs.getString(2);
				
				// Rows with a null name or a null value are dropped entirely.
				if(strPropName == null || propValue == null) continue; // 忽略
				// Because rows arrive sorted by name, consecutive rows with the same name are
				// collected into one list. For rows (a,1),(a,2),(b,3) the map ends as a->[1,2] and
				// b->[3].
				if(strOldName.equals(strPropName)) // 属性名与上一次相同
				{
					lstProp.add(propValue);
					continue; // 保存同一属性的多个属性值
				}
				// The empty starting name means no group has been collected yet, so nothing is
				// stored before the first usable row.
				if (!strOldName.equals("")) // put属性
					props.put(strOldName,lstProp.toArray());
				
				strOldName = strPropName;
				lstProp.clear();

				lstProp.add(propValue); // 保存同一属性的多个属性值
			}
			// The last group is never stored inside the loop, so it is stored here. With no usable
			// rows the list is empty and the map stays empty.
			if(lstProp.size() >0) // 放入哈希表
				props.put(strOldName,lstProp.toArray());
			
			try{if(objRs != null) objRs.close();}catch(Exception e2) {
                log.error("读取参数时关闭数据集错误。",e2);
			}
		}catch(SQLException sqle) {
			setErrorMessage("发生意外：" + sqle.getMessage());
            log.error("装载类别参数数据库异常",sqle);
			return false;
		}catch(Exception e){
			setErrorMessage("发生意外：" + e.getMessage());
            log.error("装载类别参数异常",e);
			return false;
		}finally{
			ConnectionManager.close(objCon,objPstmt,objRs);
		}
		m_lstProp = props;
		return true;
	}
	
	/**  装载参数扩充属性(文本属性)
	 * @param lID 关系编号
	 * @return 布尔值:操作结果
	 */
	private synchronized boolean loadCPLBCSWBFromDb(long lID)
	{
		// Loads text properties as a plain map with one value per name; if a name repeats, the
		// later row overwrites the earlier one.
		Hashtable props = new Hashtable();
		Connection objCon = null;
		PreparedStatement objPstmt = null;
		ResultSet objRs = null;
		try {
			objCon   = ConnectionManager.getConnection(getProviderName());
			objPstmt = objCon.prepareStatement(LOAD_CPLBCSWB);
			objPstmt.setLong(1,lID);
			objRs = objPstmt.executeQuery(); // 执行
			while(objRs.next())
			{
				String strPropName = null, propValue = "";
				try {
					strPropName   = objRs.getString(1);
					propValue     = objRs.getString(2);
				}catch(Exception e3){} // 意外处理
				if(strPropName == null) continue;
				props.put(strPropName,propValue);
			}
			try{if(objRs != null) objRs.close();}catch(Exception e2) {
                log.error("装载产品文本参数关闭数据集错误。",e2);
			}
		}catch(SQLException sqle) {
            log.error("装载产品文本参数SQL错误。",sqle);
			setErrorMessage("发生意外：" + sqle.getMessage());
			return false;
		}catch(Exception e){
			setErrorMessage("发生意外：" + e.getMessage());
            log.error("装载产品文本参数异常。",e);
			return false;
		}finally{
			ConnectionManager.close(objCon,objPstmt,objRs);
		}
		// Assigned only after success, so a failed read leaves the old text properties in place.
		m_lstPropText = props;
		return true;
	}
///////////////////////////////////////////////////////////////////////////////////////////
// 抽象函数的实现	
	public Catalog getCatalog()
	{		
		// A missing catalog id is first fetched from the main row. If it is still not positive,
		// the lookup below is made with that value anyway.
		if(LBH <= 0)
            loadCPLBKFromDb(); // 装载数据关系
		CatalogMgr objMgr  = ModelFactory.getCatalogMgr(getProviderName());
		Catalog    objData = objMgr.get(new Long(LBH));
		// On a failed lookup the catalog manager's message is copied, so callers can read it from
		// this relation.
		if(objData == null) setErrorMessage(objMgr.getErrorMessage());
		return objData;
	}

	public Data getData()
	{
		if(CPH <= 0)
            loadCPLBKFromDb(); // 装载数据关系
		BaseObjectMgr<?> mgr = getMgr();
		// The data manager comes from this relation's own manager with its operator and
		// transaction id, whereas getCatalog asks ModelFactory by provider name only.
		DataMgr objMgr  = mgr.getProvider().getDataMgr(mgr.getOperator(), mgr.getTransactionID());
		Data objData  = objMgr.get(new Long(CPH));
		if(objData == null) setErrorMessage(objMgr.getErrorMessage());
		return objData;
	}
///////////////////////////////////////////////////////////////////////////////
// 基类自已提供的操作
	protected boolean checkData(Connection objCon){
		// The data id is checked before the catalog id, so when both are missing only the data
		// message is reported.
		if(CPH <= 0) {
			setErrorMessage("必须指定数据编号。");
			return false;
		}
		if(LBH <= 0) {
			setErrorMessage("必须指定类别编号。");
			return false;
		}
		return true;
	}

	public boolean copy(BaseObject objCopyFrom, boolean bWithID)
	{
		if(objCopyFrom instanceof CatalogDataRelation)
			return copy((CatalogDataRelation)objCopyFrom, bWithID);
		setErrorMessage("对象类型不支持。");
		return false;
	}

    public boolean copy(CatalogDataRelation objCopyFrom,boolean bWithID)
    {
        // The source must exist and be loaded.
        if(objCopyFrom == null ||!objCopyFrom.isLoad()) {
            setErrorMessage("分类不存在。");
            return false;
        }
        // Copying onto itself is refused only when both the id and the provider name match. A null
        // provider name on this side is compared as the empty string.
        if(m_lID == ((Long)objCopyFrom.getObjectId()).longValue() && (getProviderName() == null ? "" : getProviderName()).equalsIgnoreCase(objCopyFrom.getProviderName())) {
            setErrorMessage("不能对自身进行复制。");
            return false;
        }
        setName(objCopyFrom.getName());
        setStatus(objCopyFrom.getStatus());
        // The ids are taken from the resolved catalog and data objects, so both must resolve to
        // non-null objects whose ids are Long values.
        LBH = ((Long)objCopyFrom.getCatalog().getObjectId()).longValue();
        CPH = ((Long)objCopyFrom.getData().getObjectId()).longValue();
        if(objCopyFrom.getUser() != null)
            setUserID(objCopyFrom.getUser().getObjectId());

        // Each list property and then each text property of the source is copied by name through
        // setProp and setPropText.
        Map lstProp = objCopyFrom.getProp();
        String strName;
        Iterator iterName;
        if(lstProp != null)
            for(iterName = lstProp.keySet().iterator(); iterName.hasNext(); setProp(strName, (String[])lstProp.get(strName)))
                strName = (String)iterName.next();

        lstProp = objCopyFrom.getPropText();
        if(lstProp != null)
            for(iterName = lstProp.keySet().iterator(); iterName.hasNext(); setPropText(strName, (String)lstProp.get(strName)))
                strName = (String)iterName.next();

        return true;
    }

	protected void copyOther(BaseObject objCopyFrom)
	{
		// 无自已的属性需复制
	}
	
	
	public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
		// A transaction id of -1 is passed when none is given.
		return copyTo(strNewProviderName,bWithID, -1);
	}

    public BaseObject copyTo(String strNewProviderName,boolean bWithID,int nTranID)
    {
        if(strNewProviderName == null)
            strNewProviderName = getProviderName();

        // Copying with its id into the same provider would collide with itself, so it is refused.
        if(getProviderName().equals(strNewProviderName) && bWithID)
        {
            setErrorMessage("数据连接相同，不能复制。");
            return null;
        }
        BaseObjectMgrAbstract<?> objMgr = (BaseObjectMgrAbstract<?>)ModelFactory.getCatalogDataRelationMgr(strNewProviderName);
        // This relation, built with the current id under the target manager, serves only to test
        // through isLoad whether that id is already present there.
        DbCatalogDataRelation objData = new DbCatalogDataRelation(objMgr, getID(), CPH, LBH);
        boolean bExist = objData.isLoad();
        if(bWithID && bExist)
        {
            setErrorMessage("数据" + getID() + "已存在。");
            return null;
        }
        long lNewID;
        // The id is kept when bWithID asks for it or when the target has no record with it;
        // otherwise -1 is passed. Example: with bWithID false, id 42 already present gives -1,
        // while id 42 absent gives 42.
        if(bWithID || !bExist)
            lNewID = getID();
        else
            lNewID = -1L;
        objData = new DbCatalogDataRelation(objMgr, lNewID, CPH, LBH);
        // Success is judged by whether the new object is loaded after create. On failure its
        // message is copied here and null is returned.
        objData.create();
        if(objData.isLoad())
            return objData;
        setErrorMessage(objData.getErrorMessage());
        return null;
    }

///////////////////////////////////////////////////////////////////////////////
// 以下抽象函数的实现
	protected boolean deleteOtherFromDB(Connection objCon,long lID) throws SQLException{
		return true;
	}
	/**
	 * No creation or modification time is kept, so both report -1.
	 */
	public long getGenTime() {return -1;}	
	public long getModTime() {return -1;}
	protected String getSQLPropDelete(){return DELETE_CPLBCS;}
	protected String getSQLPropInsert(){return INSERT_CPLBCS;}
	/**
	 * The same query as LOAD_CPLBCS, written out in full.
	 */
	protected String getSQLPropLoad(){return "SELECT CSM, CSZ FROM CPLBCSK WHERE CPLBH=? ORDER BY CSM";}
	protected String getSQLPropTextDelete(){return DELETE_CPLBCSWB;}
	protected String getSQLPropTextInsert(){return INSERT_CPLBCSWB;}
	protected String getSQLPropTextLoad(){return LOAD_CPLBCSWB;}
	protected String getSQLPropTextUpdate(){return UPDATE_CPLBCSWB;}
    public int getStatus()
    {
        return 0;
    }
	protected boolean insertOtherToDB(Connection objCon,long lID) throws SQLException{
		return true;
	}
	protected boolean isChangeOther()
	{
		return false;
	}

	/**
	 * Reads by column name, so the column order of the main query does not matter here.
	 */
	protected void loadMainFromDB(java.sql.ResultSet objRs) throws SQLException {
		CPH = objRs.getLong("CPH");
		LBH = objRs.getLong("LBH");
	}

	protected void loadOtherFromDB(Connection objCon,long lID) throws SQLException {
		// 没有其它内容
	}

	public String getName() {
		return ""; // 没有名称
	}

	protected void resetOtherStatus() {}// 无此操作

	/**
	 * Binds CPH at nParNum and LBH at the next position, so the statement supplied by the base
	 * class must list the two columns in that order.
	 */
	protected boolean saveMainToDB(PreparedStatement objPstmt,int nParNum) throws SQLException {
		objPstmt.setLong(nParNum,CPH);
		objPstmt.setLong(nParNum+1,LBH);
		return true;
	}

	protected boolean saveOtherToDB(Connection objCon) throws SQLException {return true;} // 无其它内容
	public boolean setName(String strName) {
		return true;
	}
	
	public boolean setStatus(int nStatus) {
		return true;
	}
	
	public int getOrder() {
		return 0; // 没有顺序。
	}
	
	public boolean setOrder(int order) {
		return false; // 没有顺序。
	}

	public boolean moveOrderDown() {
		return false; // 没有顺序。
	}
	
	public boolean moveOrderUp() {
		return false; // 没有顺序。
	}
	
	protected boolean updateModifyTimeToDB(Connection objCon) throws SQLException { 
		return true; // 不记录修改时间
	}
}
