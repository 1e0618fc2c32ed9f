package com.lornelor.model.user.db;
import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.search.InputDocument;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A user stored in the database and keyed by YHH, which is the USER_ID in USERS and USERINFOS.
 * PARENT_ID below 0 means delete does not maintain a parent's IS_LAST_LEVEL.
 */
public class DbCoreUser implements User, Serializable {
  private static Logger log = LoggerFactory.getLogger(DbCoreUser.class);
  
  private String m_strProviderName = null;
  public String m_strErrorMessage = "";
  private StringList DLM;
  private long YHH = -1;
  private long PARENT_ID = -1;  //父用户ID
  private long ROOT_REF = -1;  //本级用户的根ID，即子ID
  private Hashtable m_upUsers = null;

  public InputDocument getInputDocument() {
    log.error("未实现getInputDocument()");
    return new InputDocument();
  }

  public boolean delete() {
    return delete(-1);
  }

  public boolean delete(int nTranID) {
    boolean abortTransaction = false;
    Connection con = null;
    PreparedStatement pstmt = null;
    StringList lstDownName = new StringList();
    LongList lstUpUserID = new LongList();
    try {
      con = ConnectionManager.getTransactionConnection(m_strProviderName);
      pstmt = con.prepareStatement("DELETE FROM YHCSK WHERE YHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHCSWBK WHERE YHH=?");
      pstmt.setLong(1, YHH);
      // A failure on YHCSWBK is only logged. The transaction goes on and is not aborted.
      try {
        pstmt.executeUpdate();
      } catch (SQLException exSQL) {
        log.error(getProviderName() + "的数据库中可能缺少表YHCSWBK或没有DELETE权限：" + exSQL.getMessage());
      }
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM USERINFOS WHERE USER_ID=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM USERS WHERE USER_ID=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();

      if (PARENT_ID >= 0) {
        pstmt.close();
        // Looks for any other child of PARENT_ID that is either its own root or shares this user's
        // ROOT_REF. Only the first row is read, because it only needs to know whether one exists.
        pstmt = con.prepareStatement("SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND (USER_ID=ROOT_REF OR ROOT_REF=?) ORDER BY SORT_BY");
        pstmt.setLong(1, PARENT_ID);
        pstmt.setLong(2, ROOT_REF);
        ResultSet rs = pstmt.executeQuery();
        if (rs.next()) {
          lstUpUserID.add(rs.getLong(1));
        }
        try {
          rs.close();
        } catch (Exception e) {
        }
        // Runs after the USERS row is deleted, so this user is no longer counted. If no sibling
        // under the same parent and root is left, the parent is marked IS_LAST_LEVEL=1.
        if (lstUpUserID.size() <= 0) { //父用户已没有下级
          lstUpUserID.empty();
          pstmt.close();
          pstmt = con.prepareStatement("UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?");
          pstmt.setInt(1, 1);
          pstmt.setLong(2, PARENT_ID);
          pstmt.executeUpdate();
        }
      }

      pstmt.close();
      // The upper relations are read before they are deleted, so the cached user trees can be
      // cleared after the commit.
      pstmt = con.prepareStatement("SELECT YHH,GXM FROM YHGXK WHERE XJYHH=?");
      pstmt.setLong(1, YHH);
      ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        lstUpUserID.add(rs.getLong(1));
        lstDownName.add(rs.getString(2));
      }
      try {
        rs.close();
      } catch (Exception e) {
      }
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHGXK WHERE XJYHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = con.prepareStatement("DELETE FROM YHGXK WHERE YHH=?");
      pstmt.setLong(1, YHH);
      pstmt.executeUpdate();
      // A failure on YHGXMK is logged and does not abort the delete either.
      try { //删除根用户关系表
        pstmt.close();
        pstmt = con.prepareStatement("DELETE FROM YHGXMK WHERE YHH=?");
        pstmt.setLong(1, YHH);
        pstmt.executeUpdate();
      }
      catch (Exception sqle1) {
        log.error("删除根用户信息失败。" + sqle1.getMessage(), sqle1);
      }
    }
    catch (SQLException sqle) {
      log.error("删除用户时数据库异常", sqle);
      abortTransaction = true;
      m_strErrorMessage = "发生意外：" + sqle.getMessage();
      return false;
    }
    catch (Exception e) {
      log.error("删除用户时异常", e);
      m_strErrorMessage = "发生意外：" + e.getMessage();
      abortTransaction = true;
      return false;
    } finally {
      try {
        pstmt.close();
      } catch (Exception e) {
        log.error("关闭数据库对象时异常", e);
      }
      // Commits or rolls back depending on abortTransaction, which is set by any exception above.
      // On failure the method has already chosen to return false, so caches stay untouched.
      ConnectionManager.closeTransactionConnection(m_strProviderName, con, abortTransaction);
    }

    if (DLM != null) {
      new DbCoreUserMgr(m_strProviderName);
    }
    for (int n = 0; n < lstDownName.size(); n++) {
      removeFromCacheUsersTree(lstDownName.getString(n), lstUpUserID.get(n));
    }
    boolean bCheckDefault = false;
    if (m_upUsers != null) {
      Enumeration elm = m_upUsers.keys();
      String strName = null;
      User objUpUser = null;
      while (elm.hasMoreElements()) {
        strName = (String) elm.nextElement();
        objUpUser = (User) m_upUsers.get(strName);
        if (objUpUser != null) {
          // The upper user's object ID is converted to long through its string form.
          removeFromCacheUsersTree(strName, Long.parseLong(objUpUser.getObjectId().toString()));
        }
        if ("default".equalsIgnoreCase(strName) || "visible".equalsIgnoreCase(strName)) {
          bCheckDefault = true;
        }
      }
    }
    // If the cached upper relations already included "default" or "visible", those trees were
    // cleared in the loop above. Otherwise the parent's two trees are cleared here, but only when
    // a parent exists.
    if (!bCheckDefault) {
      if (PARENT_ID >= 0) {
        removeFromCacheUsersTree("default", PARENT_ID);
        removeFromCacheUsersTree("visible", PARENT_ID);
      }
    }
    return true;
  }

  /**
   *
   * @param objCopyFrom BaseObject
   * @param bWithID boolean
   * @return boolean
   */
  public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
    if (objCopyFrom instanceof User) {
      User objUser = (User) objCopyFrom;
      return copy(objUser, bWithID);
    }
    else {
      m_strErrorMessage = "对象类型不支持。";
      return false;
    }
  }

  /**
   * 从属性来源用户复制属性
   * @param objUser User 属性来源
   * @param bWithID boolean 保持目标ID
   * @return boolean
   */
  public boolean copy(User objUser, boolean bWithID) {
    if (objUser == null || objUser.getObjectId() == null) {
      m_strErrorMessage = "用户不存在。";
      return false;
    }
    else if ( (YHH == Long.parseLong(objUser.getObjectId().toString()) &&
               (m_strProviderName == null ? "" : m_strProviderName).equalsIgnoreCase(
        objUser.getProviderName()))) {
      m_strErrorMessage = "不能对自身进行复制。";
      return false;
    }
    else {
      // Name, password, range, status, style, props and prop texts are copied. The login name and
      // the ID are not.
      setName(objUser.getName());
      setPasswordData(objUser.getPasswordData());
      setRange(objUser.getRange());
      setStatus(objUser.getStatus());
      setStyle(objUser.getStyle());
      Map lstProp = objUser.getProp();
      if (lstProp != null) {
        String strName = "";
        for (Iterator iterName = lstProp.keySet().iterator(); iterName.hasNext(); ) {
          strName = (String) iterName.next();
          setProp(strName, (String[]) lstProp.get(strName));
        }
      }
      lstProp = objUser.getPropText();
      if (lstProp != null) {
        String strName = null;
        for (Iterator iterName = lstProp.keySet().iterator(); iterName.hasNext(); ) {
          strName = (String) iterName.next();
          setPropText(strName, (String) lstProp.get(strName));
        }
      }
      return true;
    }
  }

  public BaseObject copyTo(String strNewProviderName) {
    return copyTo(strNewProviderName, true, -1);
  }

  public BaseObject copyTo(String strNewProviderName, int nTranID) {
    return copyTo(strNewProviderName, true, nTranID);
  }

  public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
    return copyTo(strNewProviderName, bWithID, -1);
  }

  public BaseObject copyTo(String strNewProviderName, boolean bWithID, int nTranID) {
    User objData = null;
    long lNewID;
    StringList lstDownName = new StringList();
    LongList lstUpUser = new LongList();

    // A null target provider means this user's own provider.
    if (strNewProviderName == null) {
      strNewProviderName = m_strProviderName;
    }
    // Copying within the same provider while keeping the ID is refused, because the ID would
    // collide with this user.
    if (m_strProviderName.equals(strNewProviderName) && bWithID) {
      m_strErrorMessage = "数据连接相同，不能复制。";
      return null;
    }
    else {
      UserMgr objMgr = new DbCoreUserMgr(strNewProviderName);
      objData = objMgr.get(new Long(getID()));
      boolean bExist = objData != null;
      if (bWithID && bExist) {
        m_strErrorMessage = "数据" + getID() + "已存在。";
        return null;
      }
      else {
        // Only when the ID is not kept and already exists in the target does -2L replace the
        // current ID. In every other case the current ID is reused.
        if (!bWithID && bExist) {
          lNewID = -2L;
        }
        else {
          lNewID = getID();
        }
      }
      // getAllUp maps each relation name to the upper user's ID as a string. The first entry in
      // map order is passed to the constructor, and the rest are attached below.
      Map objRelation = getAllUp();
      if (objRelation.size() > 0) {
        Set lstKey = objRelation.keySet();
        Iterator iter = lstKey.iterator();
        String strDownName = null;
        while (iter.hasNext()) {
          strDownName = (String) iter.next();
          lstDownName.add(strDownName);
          lstUpUser.add(Long.parseLong( (String) objRelation.get(strDownName)));
        }
      }
      objData = new DbCoreUser(strNewProviderName, lNewID, getLoginName(),
                               getPasswordData(), getName(),
                               (lstDownName.size() > 0 ? lstDownName.getString(0) : null), (lstUpUser.size() > 0 ? lstUpUser.get(0).longValue() : -1L), getProp(), getPropText());
      if (objData.isLoad()) {
        // Starts at 1 because relation 0 was given to the constructor. Upper users missing from
        // the target provider are skipped without an error.
        for (int n = 1; n < lstDownName.size(); n++) {
          User objUpUser = (User) objMgr.get(new Long(lstUpUser.get(n).longValue()));
          if (objUpUser != null) {
            objUpUser.addDownUser(lstDownName.getString(n), objData);
          }
        }
        return objData;
      }
      else {
        m_strErrorMessage = objData.getErrorMessage();
        return null;
      }
    }
  }

  //检查用户关系，并删除除第一条以外的重复关系记录
  private boolean checkRelation(String strDownName, long lUpUserID, long lDownUserID) {
    Connection con = null;
    PreparedStatement pstmt = null;
    boolean bResult;

    try {
      con = ConnectionManager.getConnection(m_strProviderName);
      pstmt = con.prepareStatement("SELECT * FROM YHGXK WHERE YHH=? AND GXM=? AND XJYHH=?");
      pstmt.setLong(1, lUpUserID);
      pstmt.setString(2, strDownName);
      pstmt.setLong(3, lDownUserID);
      ResultSet rs = pstmt.executeQuery();
      // The first matching row is kept. Every later row's GXH is collected and deleted. For
      // example, rows with GXH 5, 8 and 9 give "DELETE FROM YHGXK WHERE GXH IN (8,9)". With no
      // ORDER BY, the row kept is whichever the database returns first.
      if (rs.next()) {
        Statement stmt = null;
        LongList lstID = new LongList();
        try {
          while (rs.next()) {
            lstID.add(rs.getLong("GXH"));
          }
          // The IN list is built only from long values, so nothing is quoted. It is built only
          // when there are duplicates.
          if (lstID.size() > 0) {
            StringBuffer sbufSQL = new StringBuffer();
            rs.close();
            pstmt.close();
            sbufSQL.append("DELETE FROM YHGXK WHERE GXH IN (");
            for (int n = 0; n < lstID.size(); n++) {
              if (n > 0) {
                sbufSQL.append(',');
              }
              sbufSQL.append(lstID.get(n));
            }
            sbufSQL.append(')');
            stmt = con.createStatement();
            log.info("删除重复：" + sbufSQL.toString());
            stmt.execute(sbufSQL.toString());
            stmt.close();
          }
        }
        catch (SQLException esql) {
          log.info("用户关系表结构未升级。");
        }
        finally {
          try {
            if (stmt != null) {
              stmt.close();
            }
          } catch (Exception e) {
          }
        }
      }
      try {
        rs.close();
      } catch (Exception e) {
      }
      bResult = true;
    }
    catch (SQLException sqle) {
      log.error("数据库异常：", sqle);
      m_strErrorMessage = "发生意外：" + sqle.getMessage();
      bResult = false;
    } catch (Exception e) {
      m_strErrorMessage = "发生意外：" + e.getMessage();
      log.error("数据库异常：", e);
      bResult = false;
    } finally {
      try {
        pstmt.close();
      } catch (Exception e) {
      }
      try {
        con.close();
      } catch (Exception e) {
      }
    }
    return bResult;
  }

  public static void main(String[] args) {
    UserMgr objMgr = new DbCoreUserMgr();
    User objUser = null;
    User objNewUser = null;
    objUser = (User) objMgr.get(new Long(245));
    if (objUser != null) {
      int[][] arrayLevel = new int[1][];
      User[] arrayDown = objUser.findDownUsers("default", arrayLevel);
      for (int n = 0; n < arrayDown.length; n++) {
        log.info( (n + 1) + " ID=" + arrayDown[n].getObjectId() + " 登录名=" +
                          arrayDown[n].getLoginName()[0] + " 用户名=" + arrayDown[n].getName() + (arrayLevel.length > 0 ? arrayLevel[0][n] : -1) + " ROOT_REF:" + arrayDown[n].getPropLong("ROOT_REF", -2L) + "\r\n");
      }
      log.info("共有下级：" + arrayDown.length);
    }

    if (objUser != null && objUser.getObjectId() != null && Long.parseLong(objUser.getObjectId().toString()) < -2) {
      objUser = (User) objMgr.get(new Long(18777));
      if (objUser != null) {
        User[] arrayDown = objUser.findDownUsers("dataex");
        for (int n = 0; arrayDown != null && n < arrayDown.length; n++) {
          log.debug("下级" + (n + 1) + " ID:" + arrayDown[n].getObjectId() + " Name:" + arrayDown[n].getName());
        }
        if (arrayDown != null && arrayDown.length > 0) {
          arrayDown = objUser.findDownUsers("dataex");
          for (int n = 0; arrayDown != null && n < arrayDown.length; n++) {
            log.debug("删除后下级" + (n + 1) + " ID:" + arrayDown[n].getObjectId() + " Name:" + arrayDown[n].getName());
          }
          log.debug("删除用户失败：" + objMgr.getErrorMessage());
        }
        objNewUser = objMgr.createUser((String[])null, "password", "name2", "dataex", new Long(Long.parseLong(objUser.getObjectId().toString())), new Hashtable(), true);
        if (objNewUser != null) {
          log.debug("添加用户" + objNewUser.getObjectId() + "成功。");
        }
        arrayDown = objUser.findDownUsers("dataex");
        for (int n = 0; arrayDown != null && n < arrayDown.length; n++) {
          log.debug("添加后下级" + (n + 1) + " ID:" + arrayDown[n].getObjectId() + " Name:" + arrayDown[n].getName());
        }
      }
      return;
    }
    System.exit(1);
  }

  public boolean setProp(Map mapProp) {
    return false;
  }

  public boolean setProp(String strPropName, Object objPropValue) {
    return false;
  }

  public User getCreator() {
    return null;
  }

  public User getLastModifiedBy() {
    return null;
  }

  public boolean setLastModifiedByUserID(Object objUserID) {
    return false;
  }

  public BaseObject getRealObject() {
    return this;
  }

  public boolean setCreatorUserID(Object objUserID) {
    return false;
  }

  public BaseObjectMgr getObjectMgr() {
    return null;
  }
  
  public long getLoadTime() {
    return 0;
  }
}
