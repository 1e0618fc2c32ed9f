package com.lornelor.model.user.db;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;

import java.io.Serializable;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a user's pending property changes for two tables: YHCSK, where a property can hold several
 * values, and YHCSWBK, where it holds one text value. For each table there are separate new,
 * modified and deleted maps. The save methods write these changes on one transaction connection
 * and drop them once the write succeeds.
 */
public class DbCoreUser implements User, Serializable {
    private static Logger log = LoggerFactory.getLogger("com.lornelor.model.user.db.DbCoreUser");
    private String m_strProviderName = null;
    /**
     * 错误信息
     */
    public String m_strErrorMessage = "";
    /**
     * Bound to the YHH column in every statement, so all rows written belong to this key. The
     * default is -1.
     */
    private long YHH = -1L;
    /**
     * 属性列表
     */
    private java.util.Hashtable m_lstPropNew = null; // 新增加的属性列表
    private java.util.Hashtable m_lstPropMod = null; // 修改了的属性列表
    private java.util.Hashtable m_lstPropDel = null; // 删除的属性列表
    /**
     * 文本列表
     */
    private java.util.Hashtable m_lstPropTextNew = null; // 新增加的文本属性列表
    private java.util.Hashtable m_lstPropTextMod = null; // 修改了的文本属性列表
    private java.util.Hashtable m_lstPropTextDel = null; // 删除的文本属性列表

    private boolean m_bCSChange = false;
    private boolean m_bCSWBChange = false;

    /**
     * Returns true when nothing is pending or every statement ran. Returns false after any
     * exception, with m_strErrorMessage set and the pending maps kept so a later call resends
     * them.
     */
    private synchronized boolean saveYHCStoDb() {
        // 如果没有更改，直接可以返回
        if (((m_lstPropDel == null) || (m_lstPropDel.isEmpty() == true)) && ((m_lstPropMod == null) || (m_lstPropMod.isEmpty() == true)) &&
                ((m_lstPropNew == null) || (m_lstPropNew.isEmpty() == true))) {
            m_strErrorMessage = "没有改变。";
            return true;
        }
        java.sql.PreparedStatement pstmt = null;
        boolean abortTransaction = false;
        boolean bResult;
        Connection con = null;
        try {
            bResult = true;
            con = ConnectionManager.getTransactionConnection(m_strProviderName);
            // 首先进行删除
            if ((m_lstPropDel != null && !m_lstPropDel.isEmpty()) || (m_lstPropMod != null && !m_lstPropMod.isEmpty()) ||
                    (m_lstPropNew != null && !m_lstPropNew.isEmpty())) {
                boolean bFirst = true;
                java.util.Enumeration keys;
                String strName;
                StringBuffer sbufNames = new StringBuffer();
                java.util.ArrayList lstNames = new java.util.ArrayList();

                // 生成删除参数语句
                sbufNames.append("DELETE FROM YHCSK WHERE YHH=? AND CSM IN (");
                // 删除的属性
                if (m_lstPropDel != null) {
                    keys = m_lstPropDel.keys();
                    while (keys.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) keys.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                // 修改了的属性
                if (m_lstPropMod != null) {
                    keys = m_lstPropMod.keys();
                    while (keys.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) keys.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                // 新增加的属性
                if (m_lstPropNew != null) {
                    keys = m_lstPropNew.keys();
                    while (keys.hasMoreElements()) {
                        if (!bFirst) {
                            sbufNames.append(',');
                        } else {
                            bFirst = false;
                        }
                        strName = (String) keys.nextElement();
                        sbufNames.append('?');
                        lstNames.add(strName);
                    }
                }
                sbufNames.append(')');
                // 执行删除语句
                pstmt = con.prepareStatement(sbufNames.toString());
                // YHH is parameter 1, so the names bind from index 2. For three names that is
                // indexes 2, 3 and 4, matching the placeholders.
                pstmt.setLong(1, YHH);
                // 绑定属性名参数
                for (int i = 0; i < lstNames.size(); i++) {
                    pstmt.setString(i + 2, (String) lstNames.get(i));
                }
                pstmt.execute();

                // 关闭语句对象
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    log.error("删除参数数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 修改
            if (m_lstPropMod != null && !m_lstPropMod.isEmpty()) {
                pstmt = con.prepareStatement("INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)");
                pstmt.setLong(1, YHH);
                String propName;
                String[] propValue;
                java.util.Enumeration keys = m_lstPropMod.keys();
                while (keys.hasMoreElements()) {
                    propName = (String) keys.nextElement();
                    if (propName != null && propName.length() > 0) {
                        propValue = (String[]) m_lstPropMod.get(propName);
                        if (propValue != null) {
                            for (int i = 0; i < propValue.length; i++) {
                                // 无值不插入数据库
                                if (propValue[i] != null && propValue[i].length() > 0) {
                                    try {
                                        pstmt.setString(2, propName);
                                        pstmt.setString(3, propValue[i]);
                                        pstmt.executeUpdate();
                                    } catch (java.sql.SQLException eProp) {
                                        String strMsg = "修改属性“" + propName + "”失败,值为:" + propValue[i];
                                        bResult = false;
                                        m_strErrorMessage = m_strErrorMessage + strMsg + eProp.getMessage();
                                        log.error(strMsg, eProp);
                                        // The rethrow stops further inserts. The outer handler
                                        // replaces m_strErrorMessage and marks the transaction for
                                        // abort.
                                        throw eProp;
                                    }
                                }
                            }
                        }
                    }
                }
                // 关闭对象
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    log.error("更新参数数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 新增
            if (m_lstPropNew != null && !m_lstPropNew.isEmpty()) {
                pstmt = con.prepareStatement("INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)");
                pstmt.setLong(1, YHH);
                String propName;
                String[] propValue;
                java.util.Enumeration keys = m_lstPropNew.keys();
                while (keys.hasMoreElements()) {
                    propName = (String) keys.nextElement();
                    if (propName != null && propName.length() > 0) {
                        propValue = (String[]) m_lstPropNew.get(propName);
                        if (propValue != null) {
                            for (int i = 0; i < propValue.length; i++) {
                                // 无值不插入数据库
                                if (propValue[i] != null && propValue[i].length() > 0) {
                                    try {
                                        pstmt.setString(2, propName);
                                        pstmt.setString(3, propValue[i]);
                                        pstmt.executeUpdate();
                                    } catch (java.sql.SQLException eProp) {
                                        String strMsg = "添加新属性“" + propName + "”失败,值为:" + propValue[i];
                                        bResult = false;
                                        m_strErrorMessage = m_strErrorMessage + strMsg + eProp.getMessage();
                                        log.error(strMsg, eProp);
                                        throw eProp;
                                    }
                                }
                            }
                        }
                    }
                }
                // 关闭对象
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                    log.error("更新参数数据时关闭文本参数数据库对象错误。", e);
                }
            }
        } catch (java.sql.SQLException sqle) {
            log.error("数据库异常：", sqle);
            abortTransaction = true;
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            return false;
        } catch (Exception e) {
            m_strErrorMessage = "发生意外：" + e.getMessage();
            log.error("保存用户属性异常", e);
            abortTransaction = true;
            return false;
        } finally {
            // Runs on success and failure alike. abortTransaction tells closeTransactionConnection
            // whether an exception occurred.
            ConnectionManager.closeTransactionConnection(m_strProviderName, con, abortTransaction);
        }
        // 如果执行完成，清除相关属性
        if (bResult) {
            m_bCSChange = false;
            m_lstPropDel = null;
            m_lstPropMod = null;
            m_lstPropNew = null;
        }
        return bResult;
    }

    /**
     * Text counterpart of saveYHCStoDb, with the same return rules. Pending maps are cleared only
     * when no exception occurred.
     */
    private synchronized boolean saveYHCSWBtoDb() {
        java.sql.PreparedStatement objPstmt = null;
        boolean abortTransaction = false;
        Connection objCon = null;
        // 如果没有更改，直接可以返回
        if (((m_lstPropTextDel == null) || (m_lstPropTextDel.isEmpty())) && ((m_lstPropTextMod == null) || (m_lstPropTextMod.isEmpty()))
                && ((m_lstPropTextNew == null) || (m_lstPropTextNew.isEmpty()))) {
            m_strErrorMessage = "没有改变。";
            return true;
        }

        // 更新数据库
        try {
            System.currentTimeMillis();
            objCon = ConnectionManager.getTransactionConnection(m_strProviderName);

            // 首先进行删除，再增加和修改
            if (m_lstPropTextDel != null && !m_lstPropTextDel.isEmpty()) {
                boolean bFirst = true;
                java.util.Enumeration keys;
                String strName;
                StringBuffer sbufNames = new StringBuffer();
                java.util.ArrayList lstNames = new java.util.ArrayList();

                // 生成删除参数语句
                sbufNames.append("DELETE FROM YHCSWBK WHERE YHH=? AND CSM IN (");
                keys = m_lstPropTextDel.keys();
                while (keys.hasMoreElements()) {
                    if (!bFirst) {
                        sbufNames.append(',');
                    } else {
                        bFirst = false;
                    }
                    strName = (String) keys.nextElement();
                    sbufNames.append('?');
                    lstNames.add(strName);
                }
                sbufNames.append(')');
                // 执行删除语句
                objPstmt = objCon.prepareStatement(sbufNames.toString());
                objPstmt.setLong(1, YHH);
                // 绑定属性名参数
                for (int i = 0; i < lstNames.size(); i++) {
                    objPstmt.setString(i + 2, (String) lstNames.get(i));
                }
                objPstmt.execute();

                // 关闭语句对象
                try {
                    if (objPstmt != null) {
                        objPstmt.close();
                    }
                } catch (Exception e) {
                    log.error("删除文本数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 执行修改
            if (m_lstPropTextMod != null && !m_lstPropTextMod.isEmpty()) {
                // UPDATE changes existing rows only: a modified name with no row writes nothing.
                // Empty values are skipped, so the row keeps its old text. YHH is parameter 2
                // here.
                objPstmt = objCon.prepareStatement("UPDATE YHCSWBK SET CSZ=? WHERE YHH=? AND CSM=?");
                objPstmt.setLong(2, YHH);
                String strName, strValue;
                java.util.Enumeration keys = m_lstPropTextMod.keys();
                while (keys.hasMoreElements()) {
                    strName = (String) keys.nextElement();
                    strValue = (String) m_lstPropTextMod.get(strName);
                    if (strValue != null && strValue.length() > 0) {
                        objPstmt.setString(1, strValue);
                        objPstmt.setString(3, strName);
                        objPstmt.executeUpdate();
                    }
                }
                // 关闭对象
                try {
                    if (objPstmt != null) {
                        objPstmt.close();
                    }
                } catch (Exception e) {
                    log.error("修改文本数据时关闭文本参数数据库对象错误。", e);
                }
            }

            // 增加
            if (m_lstPropTextNew != null && !m_lstPropTextNew.isEmpty()) {
                objPstmt = objCon.prepareStatement("INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)");
                objPstmt.setLong(1, YHH);
                String strName, strValue;
                java.util.Enumeration keys = m_lstPropTextNew.keys();
                while (keys.hasMoreElements()) {
                    strName = (String) keys.nextElement();
                    strValue = (String) m_lstPropTextNew.get(strName);
                    if (strValue != null && strValue.length() > 0) {
                        objPstmt.setString(2, strName);
                        objPstmt.setString(3, strValue);
                        objPstmt.executeUpdate();
                    }
                }

                // 关闭对象
                try {
                    if (objPstmt != null) {
                        objPstmt.close();
                    }
                } catch (Exception e) {
                    log.error("增加文本数据时关闭文本参数数据库对象错误。", e);
                }
            }
        } catch (java.sql.SQLException sqle) {
            abortTransaction = true;
            m_strErrorMessage = "发生意外：" + sqle.getMessage();
            log.error("保存类别参数数据库异常", sqle);
            return false;
        } catch (Exception e) {
            m_strErrorMessage = "发生意外：" + e.getMessage();
            abortTransaction = true;
            log.error("保存类别参数异常", e);
            return false;
        } finally {
            // Closes whatever statement is still referenced, including one left open when an
            // exception interrupted a step.
            try {
                if (objPstmt != null) {
                    objPstmt.close();
                    objPstmt = null;
                }
            } catch (Exception e) {
            }
            ConnectionManager.closeTransactionConnection(m_strProviderName, objCon, abortTransaction);
        }
        // 如果执行完成，清除相关属性
        m_bCSWBChange = false;
        m_lstPropTextDel = null;
        m_lstPropTextMod = null;
        m_lstPropTextNew = null;
        return true;
    }

}
