/*
 * Value object for one operation-log entry. It stores numeric action and result codes and turns
 * them into names through the LogMgr lookup tables. The operator can be held as an ID, as a
 * resolved User, or both; getUserID prefers the User, and getUser resolves the ID on demand
 * through the supplied UserMgr or the default provider. Time is kept in epoch milliseconds and
 * stamped lazily on first read.
 */
package com.lornelor.model.log;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;

import java.io.Serializable;

/**
 * 操作日志值对象。
 */
public class LogData implements Serializable
{
  public static final long serialVersionUID = 1L;

  private long m_lLogID; // 日志记录的ID

  private int m_nActionID; // 操作编码

  private int m_nResult = 0; // 操作结果编码

  /**
   * Epoch milliseconds; 0 or less means not yet set.
   */
  private long m_lTime;

  private Object m_objUserID; // 操作者的ID

  private User m_objUser=null; // 操作者

  private String m_strSID; // 会话ID

  private String m_strNode; // 扩展信息

  private String m_strAddress; // 用户地址

  private String m_strClient; // 客户端类型

  private String m_strPageInfo;

  /**
   * Used by getUser to look up the operator from the stored ID; when null, the default provider's
   * manager is used instead.
   */
  private UserMgr m_objUserMgr=null;

  private static final java.text.SimpleDateFormat dateFormatter =
      new java.text.SimpleDateFormat("yyyy年 MMMM dd a h:m:s", Globals.getLocale()); 

  public LogData()
  {
  }

  public LogData(UserMgr objUserMgr)
  {
    m_objUserMgr=objUserMgr;
  }

  public String getActionName()
  {
    try
    {
      // Any failure, such as a code outside the table, falls through and yields an empty string.
      return LogMgr.LOG_NAME[m_nActionID];
    }
    catch (Exception ex)
    {
    }
    return "";
  }


  public String getResultName()
  {
    try
    {
      return LogMgr.LOG_RESULT[m_nResult];
    }
    catch (Exception ex)
    {
    }
    return "";
  }


  public String getTimeStr()
  {
    synchronized (dateFormatter)
    {
      // Reads the field directly rather than through getTime, so an unset time is not stamped
      // here.
      return dateFormatter.format(new java.util.Date(m_lTime));
    }
  }


  public int getActionID()
  {
    return m_nActionID;
  }


  public void setActionID(int nActionID)
  {
    m_nActionID=nActionID;
  }


  public String getAddress()
  {
    return m_strAddress;
  }


  public void setAddress(String strAddress)
  {
    this.m_strAddress=strAddress;
  }


  public String getClient()
  {
    return m_strClient;
  }


  public void setClient(String strClient)
  {
    this.m_strClient=strClient;
  }


  public long getLogID()
  {
    return m_lLogID;
  }


  public void setLogID(long lLogID)
  {
    this.m_lLogID=lLogID;
  }


  public String getNote()
  {
    return m_strNode;
  }


  public void setNote(String strNode)
  {
    this.m_strNode=strNode;
  }


  public String getPageInfo()
  {
    return m_strPageInfo;
  }


  public void setPageInfo(String strPageInfo)
  {
    this.m_strPageInfo=strPageInfo;
  }


  public int getResult()
  {
    return m_nResult;
  }


  public void setResult(int nResult)
  {
    this.m_nResult=nResult;
  }


  public String getSID()
  {
    return m_strSID;
  }


  public void setSID(String strSessionID)
  {
    this.m_strSID=strSessionID;
  }


  public long getTime()
  {
    // The first read of an unset time fixes it to the current clock, and later reads return that
    // same value.
    if (m_lTime<=0) m_lTime=System.currentTimeMillis();
    return m_lTime;
  }


  public void setTime(long lTime)
  {
    this.m_lTime=lTime;
  }


  public Object getUserID()
  {
    return (m_objUser!=null) ? m_objUser.getObjectId() : m_objUserID;
  }


  public void setUserID(Object objUserID)
  {
    // A null ID is ignored. The cached User is dropped only when the new ID is not the very same
    // object as that User's ID, since the check compares references, not equals.
    if ((objUserID!=null) && ((m_objUser==null) || (objUserID!=m_objUser.getObjectId())))
    {
      m_objUserID=objUserID;
      m_objUser=null;
    }
  }


  public User getUser()
  {
    // The looked-up User is not cached, so each call without a set User repeats the lookup.
    if (m_objUser!=null) return m_objUser;
    else if (m_objUserMgr!=null) return m_objUserMgr.get(m_objUserID);
    else return ModelFactory.getUserMgr("defaultProvider").get(m_objUserID);
  }


  public void setUser(User user)
  {
    m_objUser=user;
  }
}
