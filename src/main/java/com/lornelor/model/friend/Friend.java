/*
 * Represents one friend entry, a row of HYK that links a friend group to a friend user and holds a
 * name, a status and a type. A Friend is either created new from its group, which marks it
 * changed, or rebuilt from loaded column values by FriendGroup.loadHYFromDb. The friend user is
 * looked up lazily through the provider's UserMgr. Setters raise m_bChange, and save() inserts
 * when the entry has no ID yet or updates it otherwise, reporting failures through getErrorMessage
 * instead of throwing.
 */
package com.lornelor.model.friend;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Friend  implements Serializable
{
   public final static long serialVersionUID = 1;
   private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.hy.Friend");

   private final static String KEYNAME= "FriendID";

   public final static int STATUS_NORMAL = 0;
   public final static int STATUS_DISABLE = 1;
   public final static int STATUS_NOT_CONFIRM = 2;

   /**
    * -1 marks an entry not yet stored; save() treats any value of 0 or less as new and inserts it.
    */
   private long m_lFriendID = -1;	//好友编号

   private String m_strName = null;	//好友名称
   private String m_strErrorMessage = null;	//错误信息
   private String m_strProviderName = null;

   private FriendGroup m_oOwnerFriendGroup = null;	//所属好友组
   private User m_oFriendUser = null;	//好友用户
   /**
    * Used only to look up the user when m_oFriendUser is still null; save() writes the resolved
    * user's object id, not this field.
    */
   private long m_lFriendUserID = -1;	//朋友用户编号
   /**
    * When false, save() returns true without touching the database.
    */
   private boolean m_bChange = false;	//是否有更改
   private int m_nStatus = 0;	//状态类型 0:正常
   //1:禁用
   //2:未确认
   private int m_nType = 0; //类型

   /**
    * 新建好友构建函数 欲向数据库存储时应采用这个构造函数
    * @param oOwnerFriendGroup FriendGroup  一个FriederGroup结构，好友所属组的FriendGroup，不能为空
    */
   public Friend(FriendGroup oOwnerFriendGroup)
   {
      // The group must not be null, since its provider name is read at once.
      m_oOwnerFriendGroup = oOwnerFriendGroup;
      m_strProviderName = oOwnerFriendGroup.getProviderName();
      m_bChange = true;
   }

   public Friend(long lFriendID)
   {

   }

 /**
  * Used when loading rows; m_bChange stays false, so save() on an unedited loaded entry does
  * nothing.
  */
 public Friend(long lFriendID,FriendGroup oOwnerFriendGroup,String strFriendName,int nStatus,int nType,long lFriendUserID)
 {
	 m_lFriendID = lFriendID;
	 m_oOwnerFriendGroup = oOwnerFriendGroup;
	 m_strProviderName = oOwnerFriendGroup.getProviderName();
	 m_strName = strFriendName;
	 m_nStatus = nStatus;
	 m_nType = nType;
	 m_lFriendUserID = lFriendUserID;
 }


/**
 * 取得本对象ID
 * @return long
 */
public long getID(){return m_lFriendID;}

/**
 *
 * @return String
 */
 public String getProviderName(){return m_strProviderName;}

/**
 * 如果失败返回失败原因
 * @return String
 */
public String getErrorMessage(){if(m_strErrorMessage!=null) return m_strErrorMessage;return "";}

/**
 * 取得好友用户
 * @return User
 */
public User getUser()
{
    // Lazy lookup: for example, a row loaded with user ID 42 calls get(42). If the manager or the
    // user is missing, the field stays null and the lookup is tried again on the next call.
    if(m_oFriendUser==null)
	{
		UserMgr oUserMgr = ModelFactory.getUserMgr(m_strProviderName);
		if(oUserMgr!=null)
			m_oFriendUser = oUserMgr.get(new Long(m_lFriendUserID));
	}
    return m_oFriendUser;
}

 public long getUserID()
 {
	 return m_lFriendUserID;
 }

/**
 * 设定好友用户
 * @param oFriendUser User
 * @return boolean
 */
public boolean setUser(User oFriendUser)
{
	// Does not raise m_bChange, so setting only the user does not make save() write.
	if(oFriendUser!=null)
	{
		m_oFriendUser = oFriendUser;
		return true;
	}
	return false;

}

/**
 * 设定本好友对象好友名称
 * @param strName String
 * @return boolean
 */
public boolean setName(String strName)
{
	if(strName!=null)
	{
			m_strName = strName;
			m_bChange = true;
		return true;
	}
	return false;
}

/**
 * 取得本好友对象好友名称
 * @return String
 */
public String getName(){return m_strName;}

/**
 * 设定状态
 * @param nStatus int
 * @return boolean
 */
public boolean setStatus(int nStatus) {
	// No range check; any int is stored, not just the three STATUS_ constants.
	m_nStatus = nStatus;
	m_bChange = true;
	return true;
}

/**
 * 取得好友状态
 * @return int
 */
public int getStatus() {
	return m_nStatus;
}


/**
  * 设定类型
  * @param nType int
  * @return boolean
  */
 public boolean setType(int nType) {
	 m_nType = nType;
	 m_bChange = true;
	 return true;
 }

 /**
  * 取得好友类型
  * @return int
  */
 public int getType() {
	 return m_nType;
 }

 private static final String INSERT_HY = "INSERT INTO HYK(HYH,HYZH,HYM,ZT,LX,YHH) VALUES(?,?,?,?,?,?)";
 private static final String UPDATE_HY = "UPDATE HYK SET HYM=?,ZT=?,LX=?,YHH=? WHERE HYH=?";

 /**
 * 保存对象到数据
 * @return boolean
 */
public synchronized boolean save()
{
	// An unchanged entry still counts as a successful save.
	if(m_bChange == false)
	{
		m_strErrorMessage = "无改变。";
        return true;
	}

    // getUser() runs first so the lazy lookup fills m_oFriendUser before its object id is read.
    if(getUser()==null || m_oFriendUser.getObjectId()==null )
	{
		m_strErrorMessage = "必须指定用户为好友。";
        return false;
    }

	if(m_oOwnerFriendGroup == null)
	{
		m_strErrorMessage = "未设置所属好友组。";
        return false;
	}

	// The group must already be saved, because its ID becomes HYZH in the inserted row.
	if(m_oOwnerFriendGroup.getID() <= 0)
	{
		m_strErrorMessage = "未设置所属好友组。";
        return false;
	}

	Connection con = null;

    PreparedStatement pstmt = null;
    try
    {

		long lNewID = -1;

        con = ConnectionManager.getConnection(getProviderName());

		// A positive ID means the row exists, so it is updated; otherwise a new key is drawn and a
		// row is inserted.
		if(m_lFriendID > 0)
		{
			pstmt = con.prepareStatement(UPDATE_HY);
			pstmt.setString(1,m_strName);
			pstmt.setInt(2,m_nStatus);
			pstmt.setInt(3, m_nType);
			// The user's object id is turned into a long through its string form; a non-numeric id
			// throws and lands in the generic catch, which returns false.
			pstmt.setLong(4,Long.parseLong(m_oFriendUser.getObjectId().toString()));
			pstmt.setLong(5,m_lFriendID);
		}
		else
		{
			lNewID = Globals.getLongKey(KEYNAME);
			pstmt = con.prepareStatement(INSERT_HY);
			pstmt.setLong(1,lNewID);
			pstmt.setLong(2,m_oOwnerFriendGroup.getID());
			pstmt.setString(3,m_strName);
			pstmt.setInt(4,m_nStatus);
			pstmt.setInt(5, m_nType);
			pstmt.setLong(6,Long.parseLong(m_oFriendUser.getObjectId().toString()));
		}

       pstmt.executeUpdate();

	   // The new ID is kept only after executeUpdate succeeds, so a failed insert leaves the entry
	   // new.
	   if(lNewID>0)
		   m_lFriendID = lNewID;
    }
    catch(SQLException sqle)
    {
        m_strErrorMessage = "发生意外：" + sqle.getMessage();
		log.error("保存好友数据库异常", sqle);
        return false;
    }
    catch(Exception e)
	{
		m_strErrorMessage = "发生意外："+e.getMessage();
		log.error("保存好友异常",e);
		 return false;
	}
	finally
    {
        // Close failures are logged and stored in the error message, but they do not change the
        // result.
        try
        {
            pstmt.close();
        }
		catch(Exception e)
		{
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("保存好友关闭数据异常",e);

        }
        try
        {
            con.close();
        }
        catch(Exception e)
        {
        }
    }

	// Reached only on success, since each catch returns early, so a failed save stays pending.
	m_bChange = false;

    return true ;
}
}
