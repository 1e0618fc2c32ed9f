/*
 * Keeps one product-style record in the database: the main row in table CPK, links to catalogs in
 * CPLBK, and property and text-property rows in CPCSK and CPCSWBK. Constructors either wrap an
 * existing ID without touching the database, or check their arguments, fill the fields and call
 * create(). Setters change the in-memory fields and set m_isChange. The protected load, save,
 * insert, delete and modify-time methods hold the SQL for the main row and the catalog links.
 * Catalog links are read once into m_lstCatalog and kept in step with the Catalog objects by
 * addCatalog and removeCatalog.
 */
package com.lornelor.model.data.db;

import com.lornelor.b2c.util.LongHashMap;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.catalog.db.DbCatalog;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.ConnectionProvider;
import com.lornelor.model.database.DbObject;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbData extends DbObject implements Data, Serializable
{
  /**
   * The logger is looked up by a fixed string rather than by this class, so logging settings must
   * target that exact name.
   */
  private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.data.db.DbData");
  
	public static final long serialVersionUID = 1L;
	
  /** 存放多个分类ID(非数据库) */
  private long[] m_arrayCatalogID;
  

  // ////////////////////////////////////////////////////
  // DbObject接口方法
  
  /** 主体数据字段列表 */
  protected static final String[] TABLE_FIELDS_MAIN = {
         "YHH", "CSSJ", "XGSJ", "CPM1", "CPM2", "CPSM1", "CPSM2", "CPSM3",
         "CPZL", "CPCD", "CPKD", "CPGD", "CPDJ", "CPDW", "KSSJ", "JSSJ", "ZT"};
  /** 备份数据的表名 */
  protected static final String[] BACKUP_TABLE_NAME ={"CPLBK", "DDCPK"};
  /** 备份数据关键字段名 */
  protected static final String[] BACKUP_TABLE_KEY_NAME = {"CPH", "CPH"};
  
  /** 主体数据表名 */
  protected static final String TABLE_NAME_MAIN = "CPK";
  /** 属性值表名 */
  protected static final String TABLE_NAME_PROP = "CPCSK";
  /** 文本属性值表名 */
  protected static final String TABLE_NAME_PROPTEXT = "CPCSWBK";
  /** 关键字段 */
  protected static final String TABLE_KEY_NAME = "CPH";
  /** 用户关键字段名称 */
  protected static final String TABLE_USER_KEY_NAME = "YHH";
  
  /** 缺省产品单位 */
  final static String DEFAULT_UNIT = "个";
  
  
  /**
   * @return 关键字段，返回null表示只有一个关键字并且是自动生成的
   */
  public String[] getKeys()
  {
    // Each instance returns null, so no key column names are given; the SQL in this class binds
    // CPH from m_lID alone.
    return null;
  }
    
  
  // ////////////////////////////////////////////////////
  // Data接口方法

  private long YHH;    //YHH 本支持用户号
  /**
   * Stays 0 until checkData fills it with the current time. After that it is kept, so later saves
   * do not overwrite it.
   */
  private long CSSJ;   //CSSJ 创建时间
  /**
   * checkData fills it only when it is missing and Globals.isAutoSaveModifyTime() is on.
   * saveMainToDB then overwrites it with the save time whenever that flag is on.
   */
  private long XGSJ;   //XGSJ 修改时间
  /**
   * Element 0 is what getName() returns, and checkData requires it to be non-blank. saveMainToDB
   * writes only the first two elements, into CPM1 and CPM2.
   */
  private String[] CPM;  //CPM1 产品名
  /**
   * Written to the three columns CPSM1 to CPSM3. loadMainFromDB skips null columns, so a row with
   * only CPSM2 set loads back as a one-element array.
   */
  private String[] CPSM; //CPSM 产品说明
  private float CPZL;  //CPZL 产品重量
  private float CPCD;  //CPCD 产品长度
  private float CPKD;  //CPKD 产品宽度
  private float CPGD;  //CPGD 产品高度
  private float CPDJ;  //CPDJ 产品定价
  /**
   * Every constructor sets it to DEFAULT_UNIT first, and setUnit rejects null. loadMainFromDB can
   * still leave it null, which saveMainToDB replaces with DEFAULT_UNIT.
   */
  private String CPDW; //CPDW 产品单位
  /**
   * Constructors that take a start time replace 0 with the current time. Any other value,
   * including a negative one, is kept as given.
   */
  private long KSSJ;   //KSSJ 开始时间
  private long JSSJ;   //JSSJ 结束时间
  /**
   * No range is checked anywhere in this class; setStatus and the constructors store any int.
   */
  private int ZT;      //ZT 状态
  
  /**
   * 构造函数
   *
   * @param mgr 管理者
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, UserMgr objUserMgr)
  {
    // An ID of -1 means no row yet. This constructor never calls create(), so nothing is written
    // until the fields are filled and the object is saved.
    super(null, mgr, objUserMgr, -1);
    
    // Set after super() so the default unit holds even when no other field is assigned.
    CPDW = DEFAULT_UNIT;
    
    // When this is null, checkData, getUser and setUserID fetch a user manager from this object's
    // manager's provider instead.
    m_userMgr = objUserMgr;
  }
  
  /**
   * 构造函数。
   * @param mgr 管理者。
   * @param lUserID 用户号
   * @param strName 数据名称
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lUserID, String strName,
                                                 UserMgr objUserMgr)
  {
    super(null, mgr, objUserMgr, -1);
    
    CPDW = DEFAULT_UNIT;
    
    m_userMgr = objUserMgr;
    
    // A null name leaves the object with only an error message and no row written. The user ID is
    // not checked here; that happens in checkData.
    if(strName == null)
    {
      setErrorMessage("数据名不能为空。");
      return;
    }
    else
    {
      YHH = lUserID;
      CPM = new String[1];
      CPM[0] = strName;
        
      // Both times get the same instant, so start and end are equal until one of them is changed.
      long lNow = System.currentTimeMillis();
      KSSJ = lNow;
      JSSJ = lNow;
      ZT = 0;
        
      // This is the only branch that writes a row; its boolean result is not examined here.
      create();
    }
  }
  
  /**
   * 构造函数
   *
   * @param mgr 管理者
   * @param lID 产品号
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lID, UserMgr objUserMgr)
  {
    // Only records the given ID. No SQL runs, so the fields keep their defaults until something
    // loads them.
    super(null, mgr, objUserMgr, lID);
    
    CPDW = DEFAULT_UNIT;
    
    m_userMgr = objUserMgr;
  }
  
  /**
   * 构造函数。
   * @param mgr 管理者。
   * @param lUserID 用户号
   * @param lCatalogID 类别号，可以为0。
   * @param strName 数据名称
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lUserID,
                          long lCatalogID, String strName, UserMgr objUserMgr)
  {
    super(null, mgr, objUserMgr, -1);
    
    CPDW = DEFAULT_UNIT;
    
    m_userMgr = objUserMgr;
    
    if(strName == null)
    {
      setErrorMessage("数据名不能为空。");
      return;
    }
    else
    {
      Catalog objCatalog = null;
      // A catalog ID of 0 or less means no catalog. A positive ID is looked up before create(), so
      // an unknown catalog stops construction before any row is written.
      if(lCatalogID > 0)
      {
        CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
        objCatalog = objMgr.get(new Long(lCatalogID));
        if(objCatalog == null)
        {
          setErrorMessage(objMgr.getErrorMessage());
          return;
        }
      }
      
      YHH = lUserID;
      CPM = new String[1];
      CPM[0] = strName;
        
      long lNow = System.currentTimeMillis();
      KSSJ = lNow;
      JSSJ = lNow;
      ZT = 0;
      
      // insertOtherToDB reads this array to write the CPLBK link rows. A single value of 0 or less
      // is skipped there.
      m_arrayCatalogID = new long[]{lCatalogID};
      // The catalog side is updated only after the row exists, and addData receives m_lID as it
      // stands after create().
      if(create())
      {
        if(objCatalog != null)
        {
          // Only the DbCatalog implementation is told about the new data in memory; any other
          // implementation is only logged. save() is called in both cases.
          if(objCatalog.getRealObject() instanceof DbCatalog)
          {
            ((DbCatalog)objCatalog.getRealObject()).addData(m_lID, false);
          }
          else
          {
            log.error("不支持类别的实现实例：" + objCatalog.getClass());
          }
          objCatalog.save();
        }
      }
    }
  }
  
  /**
   * 构造函数。
   * @param mgr 管理者。
   * @param lUserID 用户号
   * @param strName 数据名称
   * @param fPrice 价格
   * @param strUnit 单位
   * @param lStartTime 开始时间。如果为0则自动取得当前时间。
   * @param lEndTime 结束时间。如果为0则自动取得当前时间。
   * @param nStatus 状态
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lUserID, String strName,
                          float fPrice, String strUnit, long lStartTime,
                          long lEndTime, int nStatus, UserMgr objUserMgr)
  {
    super(null, mgr, objUserMgr, -1);
    
    CPDW = DEFAULT_UNIT;
    
    m_userMgr = objUserMgr;
    
    if(strName == null)
    {
      setErrorMessage("数据名不能为空。");
      return;
    }
    else if(strUnit == null)
    {
      setErrorMessage("数据单位不能为空。");
      return;
    }
    else
    {
      YHH = lUserID;
      CPM = new String[1];
      CPM[0] = strName;
        
      CPDJ = fPrice;
      CPDW = strUnit;
        
      long lNow = System.currentTimeMillis();
      // A start time of 0 means "now". For example, passing 0 and 5000 gives KSSJ equal to the
      // current time and JSSJ equal to 5000.
      if(lStartTime == 0)
        KSSJ = lNow;
      else
        KSSJ = lStartTime;
      if(lEndTime == 0)
        JSSJ = lNow;
      else
        JSSJ = lEndTime;
      ZT = nStatus;
        
      create();
    }
  }
  
  /**
   * 构造函数。
   * @param mgr 管理者。
   * @param lUserID 用户号
   * @param arrayNames 数据名称，最多设置两个
   * @param arrayNotes 说明
   * @param fLength 长度
   * @param fWidth 宽度
   * @param fHigh 高度
   * @param fPrice 价格
   * @param strUnit 单位
   * @param lStartTime 开始时间。如果为0则自动取得当前时间。
   * @param lEndTime 结束时间。如果为0则自动取得当前时间。
   * @param nStatus 状态
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lUserID,  String[] arrayNames,
                     String[] arrayNotes, float fWeight, float fLength, float fWidth, float fHigh, 
                     float fPrice, String strUnit, long lStartTime,
                     long lEndTime, int nStatus, UserMgr objUserMgr)
  {
    super(null, mgr, objUserMgr, -1);
    
    CPDW = DEFAULT_UNIT;
    
    m_userMgr = objUserMgr;
    
    // Only null is rejected here. An empty array passes, but checkData rejects it as having no
    // name.
    if(arrayNames == null)
    {
      setErrorMessage("数据名不能为空。");
      return;
    }
    else if(strUnit == null)
    {
      setErrorMessage("数据单位不能为空。");
      return;
    }
    else
    {
      YHH = lUserID;
      // The arrays are kept by reference, not copied, so later changes the caller makes to them
      // show up in this object. Unlike setName(String[]), no length limit is checked here.
      CPM = arrayNames;
      CPSM = arrayNotes;
        
      CPZL = fWeight;      
      CPCD = fLength;
      CPKD = fWidth;
      CPGD = fHigh;
      CPDJ = fPrice;
      CPDW = strUnit;
        
      long lNow = System.currentTimeMillis();
      if(lStartTime == 0)
        KSSJ = lNow;
      else
        KSSJ = lStartTime;
      if(lEndTime == 0)
        JSSJ = lNow;
      else
        JSSJ = lEndTime;
      ZT = nStatus;
        
      create();
    }
  }
  
  /**
   * 构造函数。
   * @param mgr 管理者。
   * @param lUserID 用户号
   * @param lCatalogID 类别号，可以为0
   * @param arrayName 名称
   * @param arrayNote 说明
   * @param fLength 长度
   * @param fWidth 宽度
   * @param fHigh 高度
   * @param fPrice 价格
   * @param strUnit 单位
   * @param lStartTime 开始时间。如果为0则自动取得当前时间。
   * @param lEndTime 结束时间。如果为0则自动取得当前时间。
   * @param nStatus 状态
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lUserID,
                     long lCatalogID, String[] arrayName, String[] arrayNote, 
                   float fWeight, float fLength, float fWidth, float fHigh, 
                   float fPrice, String strUnit, long lStartTime,
                   long lEndTime, int nStatus, UserMgr objUserMgr)
  {
    // Delegates to the full constructor with -1 as the product ID, the one catalog ID wrapped in
    // an array, and null property maps.
    this(mgr, -1, lUserID, new long[]{lCatalogID}, arrayName, arrayNote, 
                   fWeight, fLength, fWidth, fHigh, fPrice, strUnit, 
                   lStartTime, lEndTime, 
                   nStatus, null, null, objUserMgr);
  }
  
  /**
   * 构造函数。
   * @param mgr 管理者。
   * @param lProductID 产品号
   * @param lUserID 用户号
   * @param arrayCatalogID 类别列表，可以为null
   * @param arrayName 名称
   * @param arrayNote 说明
   * @param fProductLength 长度
   * @param fWidth 宽度
   * @param fHigh 高度
   * @param fPrice 价格
   * @param strUnit 单位
   * @param lStartTime 开始时间。如果为0则自动取得当前时间。
   * @param lEndTime 结束时间。如果为0则自动取得当前时间。
   * @param nStatus 状态
   * @param mapProp 属性列表
   * @param mapPropText 文本属性列表
   * @param objUserMgr 用户管理器，可以为null
   */
  public DbData(BaseObjectMgrAbstract<?> mgr, long lProductID, long lUserID,
                                               long[] arrayCatalogID, 
                                               String[] arrayName, String[] arrayNote, float fWeight, 
                                               float fProductLength,
                                               float fWidth, float fHigh, float fPrice, 
                                               String strUnit, long lStartTime,
                                               long lEndTime, int nStatus, Map mapProp,
                                               Map mapPropText, UserMgr objUserMgr)
  {
    super(null, mgr, objUserMgr, -1);
    
    CPDW = DEFAULT_UNIT;
    
    m_userMgr = objUserMgr;
    
    if(arrayName == null)
    {
      setErrorMessage("数据名不能为空。");
      return;
    }
    else if(strUnit == null)
    {
      setErrorMessage("数据单位不能为空。");
      return;
    }
    else
    {
      Catalog[] arrayCatalog = null;
      // Every catalog is fetched before anything is written. The first one that cannot be found
      // sets the error and returns, so no row or link is created.
      if(arrayCatalogID != null && arrayCatalogID.length > 0)
      {
        CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
        arrayCatalog = new Catalog[arrayCatalogID.length];
        for(int n=0; n<arrayCatalogID.length; n++)
        {
          arrayCatalog[n] = objMgr.get(new Long(arrayCatalogID[n]));
          if(arrayCatalog[n] == null)
          {
            setErrorMessage(objMgr.getErrorMessage());
            return;
          }
        }
      }
          
      // copyTo passes either the source ID or -1 here, depending on whether the ID must be kept
      // and whether it is already in use.
      m_lID = lProductID;
      YHH = lUserID;
      CPM = arrayName;
      CPSM = arrayNote;
      
      CPZL = fWeight;
      CPCD = fProductLength;      
      CPKD = fWidth;
      CPGD = fHigh;
      CPDJ = fPrice;
      CPDW = strUnit;
        
      long lNow = System.currentTimeMillis();
      if(lStartTime == 0)
        KSSJ = lNow;
      else
        KSSJ = lStartTime;
      if(lEndTime == 0)
        JSSJ = lNow;
      else
        JSSJ = lEndTime;
      ZT = nStatus;
       
      if(mapProp != null)
      {
        parseProp(mapProp);
        // Copying into a Hashtable detaches this object from the caller's map. Hashtable throws
        // NullPointerException on a null key or null value.
        m_lstProp = new Hashtable<String, String[]>(mapProp);
      }
      if(mapPropText != null)
      {
        // The text-property map is copied the same way and has the same ban on null keys and
        // values.
        m_lstPropText = new Hashtable<String, String>(mapPropText);
      }
      
      // Kept so that insertOtherToDB can write one CPLBK row per positive catalog ID during
      // create().
      m_arrayCatalogID = arrayCatalogID;
      if(create())
      {
        // Marks the object as loaded; copyTo checks isLoad() on the result to decide whether the
        // copy worked.
        m_isLoad = true;
        if(arrayCatalog != null)
        {
          for(int n=0; n<arrayCatalog.length; n++)
          {
            // Every entry is non-null at this point, because any null entry made the constructor
            // return earlier.
            if(arrayCatalog[n] != null)
            {
              ((DbCatalog)arrayCatalog[n].getRealObject()).addData(m_lID, false);
              arrayCatalog[n].save();
            }
          }
        }
      }
    }
  }
  
  /**
   * 检查数据正确性。
   *
   * @param objCon 数据库连接
   * @return 数据正常返回true，否则返回false
   */
  protected final boolean checkData(Connection objCon)
  {
    // Checks run in this order: user ID, name array, first name, user existence. Only after all of
    // them pass are the missing timestamps filled in.
    if(YHH <= 0)
    {
      setErrorMessage("必须指定用户号。");
      return false;
    }
    
    if(CPM == null)
    {
      setErrorMessage("必须指定数据名。");
      return false;
    }
    else if(CPM.length <= 0)
    {
      setErrorMessage("缺少数据名。");
      return false;
    }
    else if(CPM[0] == null || CPM[0].trim().length() == 0)
    {
      setErrorMessage("不能设置空白的数据名。");
      return false;
    }
    else
    {
      // 增加用户是否存在验证
      UserMgr objUserMgr;
      // Prefers the user manager given to the constructor and falls back to the provider's
      // manager, built for the same operator and transaction.
      if(m_userMgr != null)
        objUserMgr = m_userMgr;
      else
      {
        BaseObjectMgr<?> mgr = getMgr();
        objUserMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), 
                                                       mgr.getTransactionID());
      }
      
      // A user ID that is positive but unknown still fails here; the user manager's error message
      // becomes this object's message.
      if(objUserMgr.get(new Long(YHH)) == null)
      {
        log.warn("获取用户失败：" + getProviderName() + " ID:" + YHH);
        setErrorMessage(objUserMgr.getErrorMessage());
        return false;
      }
      
      // The creation time is set only once; a value that was loaded or set earlier is kept.
      if(CSSJ <= 0)
        CSSJ = System.currentTimeMillis();
      if(XGSJ <= 0)
      {
        if(Globals.isAutoSaveModifyTime())
          XGSJ = System.currentTimeMillis();
      }
    
      return true;
    }
  }
  
  /**
   * 取得删除属性的SQL语句，不包括IN语句。
   *
   * @return 返回占位符为1的SQL
   */
  protected final String getSQLPropDelete()
  {
    // The text ends with an open "IN (", so the caller must add the CSM placeholders and the
    // closing parenthesis. Only CPH is bound as the first parameter.
    return "DELETE FROM CPCSK WHERE CPH=? AND CSM IN (";
  }
  
  /**
   * 取得增加属性的SQL语句。
   *
   * @return 返回占位符为3的SQL
   */
  protected final String getSQLPropInsert()
  {
    // Parameters are bound in the order CPH, property name CSM, value CSZ.
    return "INSERT INTO CPCSK(CPH,CSM,CSZ) VALUES(?,?,?)";
  }
  
  /**
   * 取得装入属性的SQL语句，不包括IN语句。
   *
   * @return 返回占位符为1的SQL
   */
  protected final String getSQLPropLoad()
  {
    // Rows come back ordered by CSM, so the values for one property name arrive together.
    return "SELECT CSM, CSZ FROM CPCSK WHERE CPH=? ORDER BY CSM";
  }
  
  /**
   * 取得删除文本属性的SQL语句，不包括IN语句。
   *
   * @return 返回占位符为1的SQL
   */
  protected final String getSQLPropTextDelete()
  {
    // Same open IN-list form as getSQLPropDelete, but on the text-property table.
    return "DELETE FROM CPCSWBK WHERE CPH=? AND CSM IN (";
  }
  
  /**
   * 取得增加文本属性的SQL语句。
   *
   * @return 返回占位符为3的SQL
   */
  protected final String getSQLPropTextInsert()
  {
    // Same bind order as getSQLPropInsert: CPH, CSM, CSZ.
    return "INSERT INTO CPCSWBK(CPH,CSM,CSZ) VALUES(?,?,?)";
  }
  
  /**
   * 取得装入文本属性的SQL语句，不包括IN语句。
   *
   * @return 返回占位符为1的SQL
   */
  protected final String getSQLPropTextLoad()
  {
    // Reads all text properties of one product, ordered by name.
    return "SELECT CSM, CSZ FROM CPCSWBK WHERE CPH=? ORDER BY CSM";
  }
  
  /**
   * 取得更新文本属性的SQL语句。
   *
   * @return 返回占位符为3的SQL
   */
  protected final String getSQLPropTextUpdate()
  {
    // The bind order differs from the insert: the value CSZ comes first, then CPH, then CSM.
    return "UPDATE CPCSWBK SET CSZ=? WHERE CPH=? AND CSM=?";
  }
  
  
  // ////////////////////////////////////////////////////
  // Data接口方法
  
  /**
   * 取得用户号。
   * @return 用户号
   */
  public long getUserID()
  {
    return YHH;
  }
  
  public final long getGenTime()
  {
    // Returns 0 until checkData or a load fills CSSJ.
    return CSSJ;
  }
  
  public final long getModTime()
  {
    return XGSJ;
  }
  
  /**
   * Looks the user up again on every call, with no caching; returns null when no user has the ID
   * YHH.
   */
  public User getUser()
  {
    UserMgr objUserMgr = m_userMgr;
    if(objUserMgr == null)
    {
      BaseObjectMgr<?> mgr = getMgr();
      objUserMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), 
                                                     mgr.getTransactionID());
    }
    return objUserMgr.get(new Long(YHH));
  }
  
  /**
   * 设置用户号。
   * @param lUserID 用户号，不能小于等于0
   */
  public boolean setUserID(long lUserID)
  {
    // Both the positive check and the existence check run before YHH changes, so a failed call
    // leaves the old user ID in place.
    if(lUserID <= 0)
    {
      setErrorMessage("用户号不能小于等于0。");
      return false;
    }
    
    UserMgr objUserMgr;
    if(m_userMgr != null)
      objUserMgr = m_userMgr;
    else
    {
      BaseObjectMgr<?> mgr = getMgr();
      objUserMgr = mgr.getProvider().getUserMgr(mgr.getOperator(), 
                                                     mgr.getTransactionID());
    }
    User objUser = objUserMgr.get(new Long(lUserID));
    if(objUser != null)
    {
      YHH = lUserID; 
      m_isChange = true;
      
      return true;
    }
    else
    {
      setErrorMessage(objUserMgr.getErrorMessage());
      return false;
    }
  }
  
  /**
   * 取得名称。
   * @return 名称
   */
  public String getName()
  {
    // Returns "" rather than null when there is no name, unlike getName(int), which returns null
    // and sets an error.
    return (CPM != null && CPM.length > 0)?CPM[0]:"";
  }
  
  /**
   * 取得名称。
   * @param nIndex 名称索引
   * @return 名称
   */
  public String getName(int nIndex)
  {
    // Any index at or past the array length sets an error and returns null.
    if(CPM != null && CPM.length > nIndex)
      return CPM[nIndex];
    else
    {
      setErrorMessage("不存在名称" + nIndex);
      return null;
    }
  }
  
  /**
   * 设置名称。
   * @param names 名称列表，不能为null且只可以设置两个名称
   */
  public boolean setName(String[] names)
  {
    if(names == null)
    {
      setErrorMessage("数据名称不能为空。");
      return false;
    }
    
    // The limit of two matches the two name columns CPM1 and CPM2.
    if(names.length > 2)
    {
      setErrorMessage("现数据名称最多可以设置2个。");
      return false;
    }
    
    if(names.length == 1)
    {
      // For a single name, an array of length 1 is reused; a longer array is replaced. For
      // example, {"a","b"} with names {"c"} becomes {"c"}, dropping the second name.
      if(CPM == null || CPM.length > 1)
        CPM = new String[1];
      CPM[0] = names[0];
    }
    else
    {
      // For two names, any array with at least two slots is reused and only slots 0 and 1 are
      // overwritten. Elements are copied, so the caller's array is not kept.
      if(CPM == null || CPM.length < 2)
        CPM = new String[2];
      CPM[0] = names[0];
      CPM[1] = names[1];
    }
    
    m_isChange = true;
    return true;
  }
  
  /**
   * 设置名称。
   * @param nIndex 名称索引
   * @param strName 名称
   */
  public boolean setName(int nIndex, String strName)
  {
    // Grows the array to nIndex+1 and keeps the existing entries. For example, {"a"} with index 2
    // and "c" becomes {"a", null, "c"}, but saveMainToDB stores only the first two.
    if(nIndex >= 0 && (CPM == null || nIndex >= CPM.length))
    {
      String[] arrayNewCPM = new String[nIndex + 1];
      if(CPM != null)
        System.arraycopy(CPM, 0, arrayNewCPM, 0, CPM.length);
      CPM = arrayNewCPM;
    }
    else if(nIndex < 0)
    {
      setErrorMessage("名称序号不合法：" + nIndex);
      return false;
    }
    
    CPM[nIndex] = strName;
    m_isChange = true;
    
    return true;
  }
  
  /**
   * 取得说明。
   * @return 说明
   */
  public String[] getNote()
  {
    // Returns the internal array itself. Changes the caller makes to it alter this object without
    // setting m_isChange.
    return CPSM;
  }
  
  /**
   * 取得说明。
   * @param nIndex 说明索引
   * @return 说明
   */
  public String getNote(int nIndex)
  {
    if(CPSM != null && CPSM.length > nIndex)
      return CPSM[nIndex];
    else
    {
      setErrorMessage("不存在说明" + nIndex);
      return null;
    }
  }
  
  /**
   * 设置说明。
   * @param notes 数据说明，不能为null且只可以设置3个
   */
  public boolean setNote(String[] notes)
  {
    if(notes == null)
    {
      setErrorMessage("数据说明不能为空。");
      return false;
    }
    
    // The limit of three matches the columns CPSM1 to CPSM3. The array is then stored by
    // reference, unlike setName(String[]), which copies the elements.
    if(notes.length > 3)
    {
      setErrorMessage("现数据说明最多可以设置3个。");
      return false;
    }
    
    CPSM = notes;
    m_isChange = true;
    
    return true;
  }
  
  /**
   * 设置说明。
   * @param nIndex 说明索引
   * @param strNote 说明
   */
  public boolean setNote(int nIndex, String strNote)
  {
    // Grows the array in the same way as setName(int, String). A negative index is reported with
    // the same message that setName uses.
    if(nIndex >= 0 && (CPSM == null || nIndex >= CPSM.length))
    {
      String[] arrayNewCPSM = new String[nIndex + 1];
      if(CPSM != null)
        System.arraycopy(CPSM, 0, arrayNewCPSM, 0, CPSM.length);
      CPSM = arrayNewCPSM;
    }
    else if(nIndex < 0)
    {
      setErrorMessage("名称序号不合法：" + nIndex);
      return false;
    }
    
    CPSM[nIndex] = strNote;
    m_isChange = true;
    
    return true;
  }
  
  /**
   * 取得重量。
   * @return 重量
   */
  public float getWeight()
  {
    return CPZL;
  }
  
  /**
   * 设置重量。
   * @param weight 重量
   */
  public boolean setWeight(float weight)
  {
    // Like the other numeric setters, there is no range check; it always marks the object as
    // changed and returns true.
    CPZL = weight;
    
    m_isChange = true;
    return true;
  }
  
  /**
   * 取得长度。
   * @return 长度
   */
  public float getLength()
  {
    return CPCD;
  }
  
  /**
   * 设置长度。
   * @param productLength 长度
   */
  public boolean setLength(float productLength)
  {
    CPCD = productLength;
    
    m_isChange = true;
    return true;
  }
  
  /**
   * 取得宽度。
   * @return 宽度
   */
  public float getWidth()
  {
    return CPKD;
  }
  
  /**
   * 设置宽度。
   * @param width 宽度
   */
  public boolean setWidth(float width)
  {
    CPKD = width;
    
    m_isChange = true;
    return true;
  }
  
  /**
   * 取得高度。
   * @return 高度
   */
  public float getHigh()
  {
    return CPGD;
  }
  
  /**
   * 设置高度。
   * @param high 高度
   */
  public boolean setHigh(float high)
  {
    CPGD = high;
    
    m_isChange = true;
    return true;
  }
  
  /**
   * 取得价格。
   * @return 价格
   */
  public float getPrice()
  {
    return CPDJ;
  }
  
  /**
   * 设置价格。
   * @param price 价格
   * @return 设置正常时返回true，否则返回false
   */
  public boolean setPrice(float price)
  {
    // Any float is accepted, including negative values and NaN.
    CPDJ = price;
    
    m_isChange = true;
    return true;
  }
  
  /**
   * 取得单位。
   * @return 单位
   */
  public String getUnit()
  {
    return CPDW;
  }
  
  /**
   * 设置单位。
   * @param unit 单位
   * @return 设置正常时返回true，否则返回false
   */
  public boolean setUnit(String unit)
  {
    // Rejecting null keeps CPDW non-null for every later save made after this call.
    if(unit == null)
    {
      setErrorMessage("数据单位不能为空");
      return false;
    }
    else
    {
      CPDW = unit;
      m_isChange = true;
    }
    
    return true;
  }
  
  /**
   * 取得开始时间。
   * @return 开始时间
   */
  public long getStartTime()
  {
    return KSSJ;
  }
  
  /**
   * 取得格式化日期字串。
   * @return 格式化日期字串
   */
  public String getStartTimeStr()
  {
    return formatDate(new Date(KSSJ));
  }
  
  /**
   * 取得格式化日期字串。
   * @param strFormat 格式
   * @return 格式化日期字串
   */
  public String getStartTimeStr(String strFormat)
  {
    // A new formatter is built on each call, so no SimpleDateFormat is shared between threads. An
    // invalid pattern makes the constructor throw IllegalArgumentException.
    SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                                                         Globals.getLocale());
    return objFormatter.format(new Date(KSSJ));
  }
  
  /**
   * 设置开始时间。
   * @param lTime 开始时间
   * @return 设置正常时返回true，否则返回false
   */
  public boolean setStartTime(long lTime)
  {
    // Nothing checks that the start time is before the end time.
    KSSJ = lTime;
    m_isChange = true;
    
    return true;
  }
  
  /**
   * 取得结束时间。
   * @return 结束时间
   */
  public long getEndTime()
  {
    return JSSJ;
  }
  
  /**
   * 取得格式化日期字串。
   * @return 格式化日期字串
   */
  public String getEndTimeStr()
  {
    return formatDate(new Date(JSSJ));
  }
  
  /**
   * 取得格式化日期字串。
   * @param strFormat 格式
   * @return 格式化日期字串
   */
  public String getEndTimeStr(String strFormat)
  {
    // Same per-call formatter as getStartTimeStr(String), applied to JSSJ.
    SimpleDateFormat objFormatter = new SimpleDateFormat(strFormat,
                                                         Globals.getLocale());
    return objFormatter.format(new Date(JSSJ));
  }
  
  /**
   * 设置结束时间。
   * @param lTime 结束时间
   * @return 设置正常时返回true，否则返回false
   */
  public boolean setEndTime(long lTime)
  {
    // Any value is stored as given, including one earlier than KSSJ.
    JSSJ = lTime;
    m_isChange = true;
    
    return true;
  }
  
  /**
   * 取得状态。
   * @return 状态
   */
  public int getStatus() 
  {
    return ZT;
  }
  
  /**
   * 设置状态。
   * @param status 状态
   * @return 设置正常时返回true，否则返回false
   */
  public boolean setStatus(int status)
  {
    // The status is stored without validation.
    ZT = status;
    m_isChange = true;
    
    return true;
  }
  
  /**
   * 添加关联的类别。
   * @param objCatalog 关联的类别
   * @return 加入成功返回true，否则返回false
   */
  public boolean addCatalog(Catalog objCatalog)
  {
    if(objCatalog == null)
    {
      setErrorMessage("关联的类别为空。");
      return false;
    }
    
    // Reads the link set on first use. m_lstCatalog stays null when m_lID is 0 or less or when the
    // query fails, and then this method returns false.
    loadCatalogFromDb();
    
    if(m_lstCatalog != null)
    {
      Object objCatalogID = objCatalog.getObjectId();
      // Only catalogs whose real object is a DbCatalog are accepted, and their ID is cast to Long.
      if(objCatalog.getRealObject() instanceof DbCatalog)
      {
        long lCatalogID = ((Long)objCatalogID).longValue();
        // A catalog that is already linked returns true without calling addData again, so repeated
        // calls add nothing.
        if(m_lstCatalog.containsKey(lCatalogID))
        {
          return true;
        }
        else
        {
          // The Catalog's addData decides success by returning non-null. Only then is the catalog
          // recorded, with the Catalog object as the map value. Entries read from the database
          // have null values.
          if(objCatalog.addData(this) != null)
          {
            m_lstCatalog.put(lCatalogID, objCatalog);
            return true;
          }
          else
            setErrorMessage(objCatalog.getErrorMessage());
        }
      }
      else
        log.error("不支持非数据库实现的类别对象ID:" + objCatalogID);
    }
    
    return false;
  }
  
  /**
   * 取得产品的分类。
   * @return 分类列表
   */
  public Catalog[] getCatalogs()
  {
    Catalog[] arrayCatalog = null;
    // The result is null when the link set could not be loaded. It is an empty array when the
    // product has no links.
    loadCatalogFromDb();
    if(m_lstCatalog != null)
    {
      CatalogMgr mgr = ModelFactory.getCatalogMgr(getProviderName());
      long[] lstID = m_lstCatalog.keys();
      List<Catalog> lstResult = new ArrayList<Catalog>();
      for(int n=0; n<lstID.length; n++)
      {
        // Each ID is looked up again through the catalog manager, and an ID with no matching
        // catalog is dropped without an error. For example, links {3, 9} where catalog 9 is gone
        // give a one-element array.
        Catalog objCur = mgr.get(new Long(lstID[n]));
        if(objCur != null)
          lstResult.add(objCur);
      }
      
      arrayCatalog = new Catalog[lstResult.size()];
      for(int n=0; n<arrayCatalog.length; n++)
      {
        arrayCatalog[n] = lstResult.get(n);
      }
    }
    
    return arrayCatalog;
  }
  
  /**
   * 删除关联的类别。
   * @param objCatalogID 关联的类别ID
   * @return 删除成功返回true，否则返回false
   */
  public boolean removeCatalog(Object objCatalogID)
  {
    loadCatalogFromDb();
    
    if(m_lstCatalog != null)
    {
      // Only Long IDs are handled; any other type is logged, and the method returns false.
      if(objCatalogID instanceof Long)
      {
        long lCatalogID = ((Long)objCatalogID).longValue();
        // Removing a catalog that is not linked counts as success.
        if(!m_lstCatalog.containsKey(lCatalogID))
        {
          return true;
        }
        else
        {
          CatalogMgr objCatalogMgr = ModelFactory.getCatalogMgr(getProviderName());
          Catalog objCatalog = (Catalog)objCatalogMgr.get(objCatalogID);
          if(objCatalog != null)
          {
            // The catalog's own removeData must succeed before the local entry is dropped, so both
            // sides stay in step.
            if(objCatalog.removeData(this))
            {
              m_lstCatalog.remove(lCatalogID);
              return true;
            }
            else
              setErrorMessage(objCatalog.getErrorMessage());
          }
          else
            setErrorMessage(objCatalogMgr.getErrorMessage());
        }
      }
      else
      {
        log.error("不支持非数据库实现的类别对象ID:" + objCatalogID);
      }
    }
    
    return false;
  }
  
  /**
   * 取得数据规模。
   * @return 数据规模
   */
  public int getSize()
  {
    // Every instance reports a size of 1.
    int nSize = 1;
    
    return nSize;
  }
  
  /**
   * 复制对象。
   *
   * @param objCopyFrom 复制源
   * @param bWithID 是否带ID
   * @return 成功返回true，否则返回false
   */
  public boolean copy(BaseObject objCopyFrom, boolean bWithID)
  {
    // Anything that is not a Data is rejected with an error instead of a ClassCastException.
    if(objCopyFrom instanceof Data)
      return copy((Data)objCopyFrom, bWithID);
    else
    {
      setErrorMessage("对象类型不支持。");
      return false;
    }
  }
  
  /**
   * 复制数据
   *
   * @param objCopyFrom 复制源
   * @param bWithID 是否带ID
   * @return 成功返回true，否则返回false
   */
  public boolean copy(Data objCopyFrom, boolean bWithID)
  {
    // The source must be loaded; a null source fails the same way.
    if(objCopyFrom == null || !objCopyFrom.isLoad())
    {
      setErrorMessage("数据未初始化。");
      return false;
    }
    else if(objCopyFrom.getObjectId() instanceof Long 
                  && m_lID == ((Long)objCopyFrom.getObjectId()).longValue()
                  && (getProviderName() == null ? "" : getProviderName()).equalsIgnoreCase(
                                                  objCopyFrom.getProviderName()))
    {
      setErrorMessage("不能对自身进行复制。");
      return false;
    }
    else
    {
      // Only the property and text-property maps are copied, entry by entry, through setProp and
      // setPropText. Keys must be Strings, and the values must be String[] and String, or the
      // casts throw ClassCastException.
      Map lstProp = objCopyFrom.getProp();
      String strName;
      if(lstProp != null)
      {
        String[] arrayValue;
        for(Iterator<String> iterName=lstProp.keySet().iterator(); iterName.hasNext();)
        {
          strName = iterName.next();
          arrayValue = (String[])lstProp.get(strName);
          setProp(strName, arrayValue);
        }
      }
      
      lstProp = objCopyFrom.getPropText();
      if(lstProp != null)
      {
        String strValue;
        for(Iterator<String> iterName=lstProp.keySet().iterator(); iterName.hasNext();)
        {
          strName = iterName.next();
          strValue = (String)lstProp.get(strName);
          setPropText(strName, strValue);
        }
      }
    }
    
    return true;
  }
  
  /**
   * 复制其他数据。
   *
   * @param objCopyFrom 复制源
   */
  protected void copyOther(BaseObject objCopyFrom)
  {
  }
  
  /**
   * 复制对象。
   *
   * @param strNewProviderName 新的服务商名称
   * @param bWithID 是否带ID
   * @return 非null表示复制成功，否则复制失败
   */
  public BaseObject copyTo(String strNewProviderName, boolean bWithID)
  {
    // Delegates with -1 as the transaction number.
    return copyTo(strNewProviderName, bWithID, -1);
  }
  
  /**
   * 复制对象。
   *
   * @param strNewProviderName 新的服务商名称
   * @param bWithID 是否带ID
   * @param nTranID 事务号
   * @return 非null表示复制成功，否则复制失败
   */
  public BaseObject copyTo(String strNewProviderName, boolean bWithID, int nTranID)
  {
    // A null provider name means a copy within the same provider.
    if(strNewProviderName == null)
      strNewProviderName = getProviderName();
    
    // Within one provider, keeping the ID would clash with this record, so that combination is
    // refused. A same-provider copy without the ID goes ahead.
    if(getProviderName().equals(strNewProviderName) && bWithID)
    {
      setErrorMessage("数据连接相同，不能复制。");
      return null;
    }
    else
    {
      DataMgr objMgr = ModelFactory.getDataMgr(strNewProviderName);
      
      // Checks whether the target provider already has a record with this ID.
      Data objData = objMgr.get(new Long(getID()));
      boolean bExist = (objData != null);
      if(bWithID && bExist)
      {
        setErrorMessage("数据" + getID() + "已存在。");
        return null;
      }
      
      long lNewID;
      // Keeps the ID unless it is taken and bWithID is false. For example, copying ID 42 to a
      // provider that already has 42, without bWithID, passes -1 so a new ID is used.
      if(!bWithID && bExist)  // 自动产生一个新的ID
        lNewID = -1;
      else
        lNewID = getID();
      
      // Catalog IDs are taken from this record but looked up again by the constructor in the
      // target provider. A catalog missing there makes the copy fail.
      Catalog[] arrayCatalog = getCatalogs();
      long[] arrayCatalogID;
      if(arrayCatalog != null && arrayCatalog.length > 0)
      {
        arrayCatalogID = new long[arrayCatalog.length];
        for(int n=0; n<arrayCatalogID.length; n++)
          arrayCatalogID[n] = ((Long)arrayCatalog[n].getObjectId()).longValue();
      }
      else
        arrayCatalogID = null;
        
      // The full constructor writes the row, the catalog links and the catalog updates. Only the
      // first name is passed to it, through getName().
      objData = new DbData((BaseObjectMgrAbstract<?>)objMgr, lNewID, getUserID(), arrayCatalogID,
                                   new String[]{getName()}, getNote(), 
                                   getWeight(), getLength(), getWidth(), 
                                   getHigh(), getPrice(), getUnit(), 
                                   getStartTime(), getEndTime(), getStatus(), 
                                   getProp(), getPropText(), m_userMgr);
      // isLoad() is true only when the constructor's create() succeeded.
      if(objData.isLoad())
        return objData;
      else
      {
        setErrorMessage(objData.getErrorMessage());
        return null;
      }
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  //  内部类别
  private LongHashMap m_lstCatalog = null;    //加载的类别列表
  
  /**
   * DISTINCT makes a catalog linked twice appear once in m_lstCatalog.
   */
  private static final String CATALOGS_BY_DATA = 
             "SELECT DISTINCT LBH FROM CPLBK WHERE CPH = ?";
  
  private static final String SAVE_XGSJ = "UPDATE CPK SET XGSJ=? WHERE CPH=?";                                             
  
  /**
   * insertOtherToDB adds 1 to this maximum to number new link rows.
   */
  private static final String LOAD_MAX_CPLBH = "SELECT MAX(CPLBH) FROM CPLBK";
  private static final String INSERT_CPLB = 
    "INSERT INTO CPLBK(CPLBH,CPH,LBH) VALUES(?,?,?)";
  /**
   * Removes every catalog link of one product at once.
   */
  private static final String DELETE_CPLB = "DELETE FROM CPLBK WHERE CPH = ?";
  
  protected void loadMainFromDB(ResultSet objRs) throws SQLException
  {
    // The connection provider converts times between the database columns and long milliseconds,
    // for both reading and writing.
    ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(
                                                                getProviderName());
                                                                
    YHH = objRs.getLong("YHH");   //YHH 本支持用户号
    CSSJ = objProvider.getTimeLong(objRs, "CSSJ");   //CSSJ 创建时间
    XGSJ = objProvider.getTimeLong(objRs, "XGSJ");   //XGSJ 修改时间
    // Null name columns are skipped, so CPM has 0 to 2 elements. For example, CPM1 null and CPM2
    // "x" gives {"x"}, and getName() returns "x".
    StringList lstData = new StringList(4);
    for(int n=1; n<=2; n++)
    {
      String strData = objRs.getString("CPM" + n);  //CPM1 产品名
      if(strData != null)
        lstData.add(strData);
    }
    CPM = lstData.toStringArray(); 
    // The same list is reused for the notes, so it is cleared first.
    lstData.clear();
    
    for(int n=1; n<=3; n++)
    {
      String strData= objRs.getString("CPSM" + n);  //CPSM 产品说明
      if(strData != null)
        lstData.add(strData);
    }
    CPSM = lstData.toStringArray(); //CPSM 产品说明
    CPZL = objRs.getFloat("CPZL");  //CPZL 产品重量
    
    CPCD = objRs.getFloat("CPCD");  //CPCD 产品长度
    CPKD = objRs.getFloat("CPKD");  //CPKD 产品宽度
    CPGD = objRs.getFloat("CPGD");  //CPGD 产品高度
    
    CPDJ = objRs.getFloat("CPDJ");  //CPDJ 产品定价
    // Can be null when the column is null; saveMainToDB writes DEFAULT_UNIT in that case.
    CPDW = objRs.getString("CPDW");  //CPDW 产品单位
    
    KSSJ = objProvider.getTimeLong(objRs, "KSSJ");   //KSSJ 开始时间
    JSSJ = objProvider.getTimeLong(objRs, "JSSJ");   //JSSJ 结束时间
    ZT = objRs.getInt("ZT");      //ZT 状态
  }
  protected void loadOtherFromDB(Connection objCon, long lID) throws SQLException
  {
  }
  
  /**
   * 加载数据所属类别。
   *
   * @return 加载成功返回true，否则返回false
   */
  private synchronized boolean loadCatalogFromDb()
  {
    // Loads only once per object; the set is not re-read anywhere in this class. An object without
    // an ID skips the query and returns true, leaving the map null.
    if(m_lstCatalog == null && m_lID > 0)
    {
      Connection objCon = null;
      PreparedStatement objPstmt = null;
      ResultSet objRs = null;
      
      try
      {
        objCon = ConnectionManager.getConnection(getProviderName());
        objPstmt = objCon.prepareStatement(CATALOGS_BY_DATA);
        objPstmt.setLong(1, m_lID);
        objRs = objPstmt.executeQuery();        
        // Created before the rows are read, so a failure partway can leave a partly filled map.
        m_lstCatalog = new LongHashMap();
        while(objRs.next())
        {
          m_lstCatalog.put(objRs.getLong(1), null);
        }
      }
      catch(SQLException sqle)
      {
        setErrorMessage("发生意外：" + sqle.getMessage());
        log.error("从库加载类别异常", sqle);
        // After a failure, the map is discarded only if it is empty; IDs already read stay cached.
        if(m_lstCatalog != null && m_lstCatalog.isEmpty())
          m_lstCatalog = null;
        return false;
      }
      catch(Exception e)
      {
        setErrorMessage("发生意外：" + e.getMessage());
        log.error(getErrorMessage(), e);
        if(m_lstCatalog != null && m_lstCatalog.isEmpty())
          m_lstCatalog = null;
        return false;
      }
      finally
      {
        // The connection was opened here, so it is closed here along with the statement and the
        // result set.
        ConnectionManager.close(objCon, objPstmt, objRs);
      }
    }
    else
    {
      return true;
    }
    
    return true;
  }
  
  /**
   * 插入其他数据相关数据到库中。
   *
   * @param objCon 数据库连接
   * @param lID 数据ID
   * @return 成功返回true，否则返回false
   */
  protected boolean insertOtherToDB(Connection objCon, long lID) throws SQLException
  {
    // Nothing to link when the array is null or empty, or holds a single ID of 0 or less.
    if(m_arrayCatalogID == null || m_arrayCatalogID.length <= 0
                                    || (m_arrayCatalogID.length == 1 
                                                && m_arrayCatalogID[0] <= 0))
    {
      return true;
    }
    
    PreparedStatement objPstmt = null;
    ResultSet objRs = null;
    
    try
    {
      // 取得关系表ID
      objPstmt = objCon.prepareStatement(LOAD_MAX_CPLBH);
      objRs = objPstmt.executeQuery();
      long lRelationID = 0;
      // MAX on an empty table returns one NULL row, which getLong reads as 0, so the first link ID
      // is 1. The else branch covers a result with no row at all.
      if(objRs.next())
        lRelationID = objRs.getLong(1) + 1;
      else
        lRelationID = 1;
      
      objRs.close();
      objRs = null;
      objPstmt.close();
      
      objPstmt = objCon.prepareStatement(INSERT_CPLB);
      for(int n=0; n<m_arrayCatalogID.length; n++)
      {
        // IDs of 0 or less are skipped and use up no link ID. For example, IDs {5, 0, 7} with a
        // maximum of 10 insert (11, lID, 5) and (12, lID, 7).
        if(m_arrayCatalogID[n] > 0)
        {
          objPstmt.setLong(1, lRelationID++);
          objPstmt.setLong(2, lID);
          objPstmt.setLong(3, m_arrayCatalogID[n]);
          objPstmt.executeUpdate();
        }
      }
    }
    catch(SQLException eSQL)
    {
      // SQL errors go up to the caller that owns the connection; any other error is logged and
      // reported as false.
      throw eSQL;
    }
    catch(Exception e)
    {
      log.error("插入数据类别信息异常。", e);
      
      return false;
    }
    finally
    {
      // A null connection is passed because the connection belongs to the caller and must stay
      // open.
      ConnectionManager.close(null, objPstmt, objRs);
    }
    
    return true;
  }

  /**
   * 其他数据是否改变了。
   *
   * @return 改变返回true，否则返回false
   */
  protected final boolean isChangeOther()
  {
    // addCatalog and removeCatalog hand their changes to the Catalog objects at once, so nothing
    // here is left waiting to be saved.
    return false;
  }
  
  /**
   * 重置其他状态。
   */
  protected final void resetOtherStatus()
  {
  }
  
  /**
   * 删除其他数据。
   *
   * @param objCon 数据库连接
   * @param lID 数据ID
   * @return 成功返回true，否则返回false
   */
  protected boolean deleteOtherFromDB(Connection objCon, long lID) throws SQLException
  {
    // Deletes all CPLBK rows for the ID. Non-SQL errors are rethrown as SQLException, so the
    // caller sees a single failure type.
    PreparedStatement objPstmt = null;
    try
    {
      objPstmt = objCon.prepareStatement(DELETE_CPLB);
      objPstmt.setLong(1, lID);
      objPstmt.executeUpdate();
    }
    catch(SQLException eSQL)
    {
      throw eSQL;
    }
    catch(Exception e)
    {
      log.error("删除其他数据异常。", e);
      throw new SQLException(e.getMessage());
    }
    finally
    {
      // Only the statement is closed; the connection belongs to the caller.
      if(objPstmt != null)
        objPstmt.close();
    }
    
    return true;
  }
  
  /**
   * Binds 17 values starting at nParNum, in the order of TABLE_FIELDS_MAIN. With nParNum 1: YHH is
   * 1, CSSJ 2, XGSJ 3, CPM1-2 are 4-5, CPSM1-3 are 6-8, CPZL through CPDJ are 9-13, CPDW 14, KSSJ
   * 15, JSSJ 16 and ZT 17.
   */
  protected boolean saveMainToDB(PreparedStatement objPstmt, int nParNum) throws SQLException
  {
    long lNow = System.currentTimeMillis();
    ConnectionProvider objProvider = ConnectionManager.getConnectionProvider(
                                                                getProviderName());
    objPstmt.setLong(nParNum, YHH);                  //YHH 本支持用户号
    objProvider.setTimeLong(objPstmt, nParNum + 1, CSSJ > 0?CSSJ:lNow);        //CSSJ 创建时间
    // With the auto flag on, the save time replaces XGSJ; otherwise the stored value, which may be
    // 0, is written.
    objProvider.setTimeLong(objPstmt, nParNum + 2, Globals.isAutoSaveModifyTime()?
                                                    lNow:XGSJ);        //XGSJ 修改时间
    // Parameter n takes name index n-nParNum-3; missing names are bound as SQL NULL.
    for(int n=nParNum + 3; n<nParNum + 5; n++)
    {
      if(CPM != null && (n - nParNum - 3) < CPM.length)
        objPstmt.setString(n, CPM[n - nParNum - 3]);                     //CPM1 产品名
      else
        objPstmt.setString(n, null);
    }
    // The three note parameters map to note indexes 0 to 2 in the same way, with NULL for missing
    // notes.
    for(int n=nParNum + 5; n<nParNum + 8; n++)
    {
      if(CPSM != null && (n - nParNum - 5) < CPSM.length)
        objPstmt.setString(n, CPSM[n - nParNum - 5]);               //CPSM 产品说明
      else
        objPstmt.setString(n, null);
    }
    
    objPstmt.setFloat(nParNum + 8, CPZL);                    //CPZL 产品重量
    objPstmt.setFloat(nParNum + 9, CPCD);                    //CPCD 产品长度
    objPstmt.setFloat(nParNum + 10, CPKD);                    //CPKD 产品宽度
    objPstmt.setFloat(nParNum + 11, CPGD);                    //CPGD 产品高度
    objPstmt.setFloat(nParNum + 12, CPDJ);                    //CPDJ 产品定价
    if(CPDW != null)
    {
      objPstmt.setString(nParNum + 13, CPDW);     //CPDW 产品单位
    }
    else
    {
      objPstmt.setString(nParNum + 13, DEFAULT_UNIT);
    }
    objProvider.setTimeLong(objPstmt, nParNum + 14, KSSJ);       //KSSJ 开始时间
    objProvider.setTimeLong(objPstmt, nParNum + 15, JSSJ);       //JSSJ 结束时间
    objPstmt.setInt(nParNum + 16, ZT);                       //ZT 状态
    
    // Keeps the in-memory XGSJ equal to the value just bound. It is set before the caller runs the
    // statement.
    if(Globals.isAutoSaveModifyTime())
      XGSJ = lNow;
    
    return true;
  }
  protected final boolean saveOtherToDB(Connection objCon) throws SQLException
  {
    // Nothing else is saved here; catalog links are written by insertOtherToDB and deleted by
    // deleteOtherFromDB.
    return true;
  }
  
  /**
   * Writes the current time to XGSJ in CPK without changing the in-memory field. Then it calls
   * save() on each linked catalog so the change reaches them too.
   */
  protected final boolean updateModifyTimeToDB(Connection objCon) throws SQLException
  {
    PreparedStatement objPstmt = null;
    ResultSet objRs = null;
    CatalogMgr objMgr = ModelFactory.getCatalogMgr(getProviderName());
    try
    {
      try
      {
        objPstmt = objCon.prepareStatement(SAVE_XGSJ);
        ConnectionManager.getConnectionProvider(getProviderName()).setTimeLong(
                                          objPstmt, 1, System.currentTimeMillis());
        objPstmt.setLong(2, m_lID);
        objPstmt.executeUpdate();
        // A failure to close the first statement is only logged, so the catalog pass still runs.
        try
        {
          objPstmt.close();
        }
        catch(Exception e)
        {
          log.error("更新修改时间时关闭数据库对象错误。", e);
        }
        
        // This query has no DISTINCT, so a catalog linked twice is saved twice.
        objPstmt = objCon.prepareStatement("SELECT LBH FROM CPLBK WHERE CPH = ?");
        objPstmt.setLong(1, m_lID);
        objRs = objPstmt.executeQuery();
        long lCatalogID;
        Catalog objCatalog;
        while(objRs.next())
        {
          lCatalogID = objRs.getLong(1);
          // Link rows with a catalog ID of 0 or less are skipped, and catalogs that cannot be
          // found are passed over without an error.
          if(lCatalogID > 0)
          {
            objCatalog = objMgr.get(new Long(lCatalogID));
            if(objCatalog != null)
            {
              objCatalog.save();
            }
          }
        }
      }
      catch(SQLException eSQL)
      {
        // The error is logged here and then rethrown so the caller's transaction sees it.
        log.error("更新数据修改时间出错。", eSQL);
        throw eSQL;
      }
      return true;
    }
    finally
    {
      // Closes the statement and the result set but leaves the caller's connection open.
      ConnectionManager.close(null, objPstmt, objRs);
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////////////
  //  过度方法
  
  /**
   * 设置名称。
   * @param strName 名称
   */
  public boolean setName(String strName)
  {
    // Same as setName(0, strName), so it also creates the name array when it is null.
    return setName(0, strName);
  }
}
