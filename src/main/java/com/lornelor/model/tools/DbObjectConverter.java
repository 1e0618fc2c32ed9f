/*
 * Migrates object property data between tables according to an XML configuration. For each
 * configured data provider it opens one transaction connection, builds each listed DbObjectMgr
 * subclass by reflection to learn its table and key names, and copies each listed property's rows
 * to a new property name. Values can be remapped on the way, and configured converter methods can
 * compute extra target properties. convert reads the configuration and the source rows, while
 * savePropToDB writes one value into either a main-table column or a name/value property table,
 * honoring the replace flag. Per-class lists of source and target names reject a property
 * converted twice or a target already used by an earlier property, and any failure in a provider
 * sets an abort flag that is passed to that provider's connection close.
 */
package com.lornelor.model.tools;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.database.DbObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库托管对象数据转换器实现类.
 */
public class DbObjectConverter extends DbObjectMgr<BaseObject> {
  private static final long serialVersionUID = 1L;

  /**
   * Passes every argument to DbObjectMgr unchanged; main builds the converter with all nulls and a
   * transaction ID of -1.
   */
  public DbObjectConverter(MgrProvider provider,
                        String typeName, UserMgr objUserMgr,
                        User objOperUser, int nTranID) {
    super(provider, typeName, objUserMgr, objOperUser, nTranID);
  }

  /**
   * Looked up by an explicit name string rather than by the class, so logging configuration must
   * refer to that exact string.
   */
  private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.util.DbObjectConverter");

  @Override
  public final String[] getBackupTableName() {
    return null;
  }

  @Override
  public final String[] getBackupTableKeyName() {
    return null;
  }

  @Override
  public byte[] getSyncObject() {
    return null;
  }

  /**
   * Returns null like the other table-name getters here; convert takes all table and key names
   * from the manager it builds for each configured class, never from this instance.
   */
  @Override
  public String getTableKeyName() {
    return null;
  }

  @Override
  protected String[] getTableFieldsMain() {
    return null;
  }

  @Override
  public String getTableNameMain() {
    return null;
  }

  @Override
  public String getTableNameProp() {
    return null;
  }

  @Override
  public String getTableNamePropText() {
    return null;
  }

  @Override
  protected final String getTableUserKeyName() {
    return null;
  }

  /**
   * Deletes nothing and reports success for any user.
   */
  @Override
  protected final boolean deleteOtherByUserFromDB(Connection objCon,
      long lUserID) throws SQLException {
    return true;
  }

  /**
   * Does nothing for any ID.
   */
  protected void removeCache(long lID) {
  }

  /**
   * Returns 1 only when the configuration cannot be loaded, and 0 otherwise, including when
   * providers were aborted; such failures show only in the log. Classes are handled in configured
   * order, and within a class each property is read row by row and written through savePropToDB,
   * once under its newName and once under each convert entry's newName.
   */
  public int convert(String strXMLConfig) {
    XMLProperties objConfig = new XMLProperties(strXMLConfig);
    if (objConfig.isLoad() == false) {
      log.error("不能加载配置文件：" + strXMLConfig);
      return 1;
    }
    // One entry per convert element's providerName; each names a connection source that gets its
    // own transaction.
    List<?> lstProvider = objConfig.getAllAttribute("convert",
                                                  "providerName");
    // Both buffers are reused for every query and log message, so each use first clears them with
    // delete(0, length).
    StringBuffer sbufSQL = new StringBuffer();
    StringBuffer sbufMsg = new StringBuffer();
    // Converter classes named in the configuration are loaded through this class's loader.
    ClassLoader objClassLoader = this.getClass().getClassLoader();
    long lLastTime, lStartTime;
    // lStartTime feeds the total time in the final log; lLastTime is reset after each property, so
    // each completion message shows that property's own elapsed time.
    lLastTime = lStartTime = System.currentTimeMillis();

    for (int n = 0; n < lstProvider.size(); n++) {
      // Set by any failure in this provider and handed to the final close of its connection; the
      // statements and result sets are declared here so the finally block can close whatever was
      // opened.
      boolean bAbortTransaction = false;
      Connection objCon = null;
      Statement objStmtSrc = null;
      PreparedStatement objPstmtDest = null;
      Statement objStmtDest = null;
      ResultSet objRs = null;
      ResultSet objRsDest = null;
      //取得数据源名称
      String strProviderName = (String)lstProvider.get(n);
      //遍历该数据源中的所有类id
      List<?> lstClassID = objConfig.getAllAttribute(
          "convert@providerName=" + lstProvider.get(n) + ".class",
          "id");
      try {
        // All reads and writes for this provider share this one connection.
        objCon = ConnectionManager.getTransactionConnection(strProviderName);

        for (int i = 0; i < lstClassID.size(); i++) {
          // Configuration keys are paths of the form convert@providerName=P.class@id=C followed by
          // further parts, as built throughout this method.
          String strClassName = objConfig.getProperty(
              "convert@providerName=" + lstProvider.get(n) +
              ".class@id=" + lstClassID.get(i) + ".name", false);
          // ConvertException is caught at the provider level, so a class without a name aborts the
          // whole provider.
          if (strClassName == null) {
            throw new ConvertException("id为" + lstClassID.get(i) +
                                       "的类没有设置类名：convert@providerName=" +
                                       lstProvider.get(n) + ".class@id=" +
                                       lstClassID.get(i) + ".name");
          }
          /**
           * @todo 需要判断该类是否从DbObjectMgr继承
           */

          //记录该类已经处理过的属性，用于检查是否重复处理
          StringList lstPropConvert = new StringList(), lstPropConvertTo = new StringList();
          //类实例
          Class<?> objClass;
          DbObjectMgr<?> objMgr;
          //类内属性名称列表
          List<?> lstProp;
          //处理类内各个属性
          for (int j, m;;) { //每个类的各个属性
            // The enclosing for(;;) runs exactly once because of the break after the catch blocks.
            // It only provides a scope in which reflection errors are caught and turned into an
            // abort, while ConvertException and SQLException pass out to the provider-level
            // handlers.
            try {
              // Configured names may omit the Mgr suffix; for example, com.x.Doc loads
              // com.x.DocMgr.
              if (!strClassName.endsWith("Mgr")) {
                strClassName = strClassName + "Mgr";
              }
              objClass = Class.forName(strClassName);
              // The Db*Mgr classes have no no-argument constructor; their constructor takes the
              // transaction ID last. It gets -1 and the other arguments null, as main builds this
              // class. Failures are caught below and abort this provider.
              java.lang.reflect.Constructor<?> objConstructor = objClass.getConstructors()[0];
              Object[] arrayArg = new Object[objConstructor.getParameterCount()];
              arrayArg[arrayArg.length - 1] = -1;
              // Only the manager's table and key names are used below.
              objMgr = (DbObjectMgr)objConstructor.newInstance(arrayArg);
              // The name is read again without the added suffix and cut down to its simple name
              // for log messages; for example, com.x.Doc becomes Doc.
              strClassName = objConfig.getProperty(
                  "convert@providerName=" + lstProvider.get(n) +
                  ".class@id=" + lstClassID.get(i) + ".name", false);
              strClassName = strClassName.substring(strClassName.lastIndexOf(
                  '.') + 1);
              //遍历该类的所有属性
              lstProp = objConfig.getAllAttribute(
                  "convert@providerName=" + lstProvider.get(n) +
                  ".class@id=" + lstClassID.get(i) + ".prop",
                  "name");
              // Properties are processed in configured order. The duplicate checks below depend on
              // that order, because each property's names are recorded only after it finishes.
              for (j = 0; j < lstProp.size(); j++) {
                String strPropName = (String)lstProp.get(j);
                // An empty or missing property name is skipped with a log entry instead of failing
                // the class.
                if (strPropName == null || strPropName.length() <= 0) {
                  log.info("发现设置中属性名为空！convert@providerName=" +
                      lstProvider.get(n) + ".class@id=" + lstClassID.get(i) +
                      ".prop");
                  lLastTime = System.currentTimeMillis();
                  continue;
                }
                //该属性是否要先删除新属性再写入
                boolean bReplace = objConfig.getAttributeBoolean(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) +
                    ".prop@name=" + lstProp.get(j) + ".replace",
                    false);
                //该属性是否是大对象文本属性
                boolean bText = objConfig.getAttributeBoolean(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) +
                    ".prop@name=" + lstProp.get(j) + ".text",
                    false);
                // Target name for a plain copy; it may be absent when convert entries supply the
                // targets instead.
                String strNewPropName = objConfig.getProperty(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                    lstProp.get(j) + ".newName", false);
                String strNote = objConfig.getProperty(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                    lstProp.get(j) + ".note", false);
                // Used when a source value is null, or when a value map exists but has no entry
                // for the value.
                String strDefaultVal = objConfig.getProperty(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                    lstProp.get(j) + ".valueDefault", false);
                // Chooses the text property table for the plain-copy target, independently of the
                // source's text flag.
                boolean bNewIsText = objConfig.getAttributeBoolean(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                    lstProp.get(j) + ".newName.text", false);
                // value children map exact source strings to new strings; convert children name a
                // class and a one-String-argument method that compute the value for an additional
                // target property.
                List<?> lstValID = objConfig.getAllAttribute(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                    lstProp.get(j) + ".value", "id");
                //遍历转换处理方法
                List<?> lstConvertID = objConfig.getAllAttribute(
                    "convert@providerName=" + lstProvider.get(n) +
                    ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                    lstProp.get(j) + ".convert", "id");
                // These parallel lists hold one slot per valid convert entry, at the same index in
                // each; they all end up null when no entry is valid.
                List<Object> lstConvertConvertObject, lstConvertMethod;
                StringList lstConvertNewName, lstConvertNote;
                List<Boolean> lstConvertToText, lstConvertReplace;
                boolean[] arrayConvertToText, arrayConvertReplace;
                //转换方法信息
                if (lstConvertID.size() > 0) {
                  lstConvertToText = new ArrayList<Boolean> ();
                  lstConvertReplace = new ArrayList<Boolean> ();
                  lstConvertConvertObject = new ArrayList<Object> ();
                  lstConvertMethod = new ArrayList<Object> ();
                  lstConvertNewName = new StringList(lstConvertID.size());
                  lstConvertNote = new StringList(lstConvertID.size());
                  // Entries lacking a classname, method or newName are skipped with a log entry;
                  // only complete entries fill the lists.
                  for (m = 0; m < lstConvertID.size(); m++) {
                    String strConvertClassName =
                        objConfig.getProperty(
                        "convert@providerName=" + lstProvider.get(n) +
                        ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                        lstProp.get(j) + ".convert@id=" +
                        lstConvertID.get(m) + ".classname");
                    String strConvertMethod =
                        objConfig.getProperty(
                        "convert@providerName=" + lstProvider.get(n) +
                        ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                        lstProp.get(j) + ".convert@id=" +
                        lstConvertID.get(m) + ".method");
                    String strConvertNewName =
                        objConfig.getProperty(
                        "convert@providerName=" + lstProvider.get(n) +
                        ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                        lstProp.get(j) + ".convert@id=" +
                        lstConvertID.get(m) + ".newName");
                    //是否设置了有效的convert方法信息
                    if (strConvertClassName != null &&
                        strConvertClassName.length() != 0 &&
                        strConvertMethod != null &&
                        strConvertMethod.length() != 0 &&
                        strConvertNewName != null &&
                        strConvertNewName.length() != 0) {
                      strConvertNewName = strConvertNewName.trim();
                      // A convert target already written by an earlier property of this class
                      // aborts the provider.
                      if(lstPropConvertTo.contains(strConvertNewName,true)) {
                        throw new ConvertException("已经有别的属性被转换为属性：" + strConvertNewName);
                      }

                      Class<?> objConvertClass;
                      Object objConvertInstance;
                      Method objMethod;
                      try {
                        objConvertClass = Class.forName(
                            strConvertClassName,
                            true, objClassLoader);
                        // Needs a public no-argument constructor; InstantiationException and
                        // IllegalAccessException from it reach the catch blocks after the property
                        // loop and abort the provider.
                        objConvertInstance = objConvertClass.newInstance();
                      }
                      catch (ClassNotFoundException eNotFound) {
                        throw new ConvertException("providerName:" + lstProvider.get(n) +
                                                   " class id=" + lstClassID.get(i) +
                                                   " name=" + lstProp.get(j) +
                                                   ".value@id=" +
                                                   lstConvertID.get(m) + "类：" +
                                                   strConvertClassName +
                                                   "无效！");
                      }
                      try {
                        // The method must be public and take exactly one String; it is called with
                        // each raw source value.
                        objMethod = objConvertClass.getMethod(
                             strConvertMethod, new Class[] {String.class});
                      }
                      catch (NoSuchMethodException eMethodNotFound) {
                        throw new ConvertException("providerName:" + lstProvider.get(n) +
                                                   " class id=" + lstClassID.get(i) +
                                                   " name=" + lstProp.get(j) +
                                                   ".value@id=" +
                                                   lstConvertID.get(m) + "方法：" +
                                                   strConvertMethod +
                                                   "无效！");
                      }
                      //获取Note，convert方法的Note是必须的
                      String strConvertNote =
                        objConfig.getProperty(
                        "convert@providerName=" + lstProvider.get(n) +
                        ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                        lstProp.get(j) + ".convert@id=" +
                        lstConvertID.get(m) + ".note",
                        true).trim();

                      lstConvertConvertObject.add(objConvertInstance);
                      lstConvertMethod.add(objMethod);
                      lstConvertNewName.add(strConvertNewName);
                      lstConvertNote.add(strConvertNote);
                      lstConvertToText.add(new Boolean(
                          objConfig.getAttributeBoolean(
                              "convert@providerName=" + lstProvider.get(n) +
                              ".class@id=" + lstClassID.get(i) +
                              ".prop@name=" +
                              lstProp.get(j) + ".convert@id=" +
                              lstConvertID.get(m) + ".newName.text", false)));
                      // The replace flag is read with the property's own replace setting passed as
                      // the fallback, while the text flag above gets false.
                      lstConvertReplace.add(new Boolean(
                          objConfig.getAttributeBoolean(
                              "convert@providerName=" + lstProvider.get(n) +
                              ".class@id=" + lstClassID.get(i) +
                              ".prop@name=" +
                              lstProp.get(j) + ".convert@id=" +
                              lstConvertID.get(m) + ".newName.replace",
                              bReplace)));
                    }
                    else { //跳过
                      log.info("providerName:" + lstProvider.get(n) +
                               " class id=" + lstClassID.get(i) +
                               " name=" + lstProp.get(j) + ".value@id=" +
                               lstConvertID.get(m) + "没有设置有效的classname和method和newName，跳过！");
                    }
                  }
                  // Copies the Boolean lists into arrays indexed like the other lists, for use on
                  // every row.
                  if (lstConvertConvertObject.size() > 0) {
                    arrayConvertToText = new boolean[lstConvertToText.size()];
                    arrayConvertReplace = new boolean[lstConvertReplace.size()];
                    for (m = 0; m < arrayConvertToText.length; m++) {
                      arrayConvertToText[m] = lstConvertToText.get(m).booleanValue();
                      arrayConvertReplace[m] = lstConvertReplace.get(m).booleanValue();
                    }
                  }
                  else {
                    // No valid entry survived, so the property behaves as if it had no convert
                    // entries.
                    lstConvertConvertObject = lstConvertMethod = null;
                    lstConvertNote = lstConvertNewName = null;
                    arrayConvertReplace = arrayConvertToText = null;
                  }
                }
                else {
                  lstConvertConvertObject = lstConvertMethod = null;
                  lstConvertNote = lstConvertNewName = null;
                  arrayConvertReplace = arrayConvertToText = null;
                }
                //若没有设置过新属性名也没有设置convert方法，则出错
                if ( (strNewPropName == null ||
                      (strNewPropName = strNewPropName.trim())
                      .length() == 0) &&
                    lstConvertConvertObject == null) {
                  // Reached when newName is absent or blank after trimming (the condition also
                  // stores the trimmed name back) and no valid convert entry exists, which leaves
                  // nothing to write.
                  throw new ConvertException(
                      "没有设置新属性名：convert@providerName=" +
                      lstProvider.get(n) + ".class@id=" + lstClassID.get(i) +
                      ".prop@name=" + lstProp.get(j) + ".newName");
                }
                //判断该属性是否已经被转换过
                if (lstPropConvert.contains(strPropName, true)) {
                  // A source property may appear only once per class.
                  throw new ConvertException("已经转换过属性：" + strPropName);
                }
                // A property that an earlier property was copied into may not itself be used as a
                // source.
                if(lstPropConvertTo.contains(strPropName,true)) {
                  throw new ConvertException("已经有别的属性被转换为属性：" + strPropName);
                }
                // Two properties may not write to the same target name.
                if(lstPropConvertTo.contains(strNewPropName,true)) {
                  throw new ConvertException("已经有别的属性被转换为属性：" + strNewPropName);
                }
                //遍历属性值转换
                Map<String,String> mapValToNewVal;
                if (lstValID.size() > 0) {
                  mapValToNewVal = new HashMap<String,String>();
                  for (m = 0; m < lstValID.size(); m++) {
                    String strVal = objConfig.getProperty(
                        "convert@providerName=" + lstProvider.get(n) +
                        ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                        lstProp.get(j) + ".value@id=" + lstValID.get(m) +
                        ".val"),
                        strNewVal = objConfig.getProperty(
                        "convert@providerName=" + lstProvider.get(n) +
                        ".class@id=" + lstClassID.get(i) + ".prop@name=" +
                        lstProp.get(j) + ".value@id=" + lstValID.get(m) +
                        ".newVal");
                    // If the same val appears more than once, the newVal of the last such entry
                    // wins, because HashMap.put overwrites.
                    mapValToNewVal.put(strVal,strNewVal);
                  }
                }
                else {
                  mapValToNewVal = null;
                }
                sbufSQL.delete(0, sbufSQL.length());
                // Main-table properties are recognized by DbObjectMgr.isExtProp and read as one
                // column of the main table, with no WHERE and no ORDER BY; all other properties
                // are rows of the name/value table filtered on CSM.
                if (DbObjectMgr.isExtProp(strPropName)) { //原属性为主表中的属性
                  sbufSQL.append("SELECT ")
                      .append(objMgr.getTableKeyName())
                      .append(',')
                      .append(DbObjectMgr.getExtPropFieldName(strPropName))
                      .append(" FROM ")
                      .append(objMgr.getTableNameMain());
                }
                else {
                  /**
                   * @todo 需要判断strPropName的有效性？
                   */
                  if (strPropName.charAt(0) == '@') {
                    // Names starting with @ are rejected as sources here, just as savePropToDB
                    // rejects them as targets.
                    throw new ConvertException("要转换的属性名无效：" +
                                               strPropName);
                  }
                  // Rows are ordered by object key so that all values of one object arrive
                  // together; savePropToDB relies on this to delete replaced values only once per
                  // object.
                  sbufSQL.append("SELECT ")
                      .append(objMgr.getTableKeyName())
                      .append(",CSZ FROM ")
                      .append(bText ? objMgr.getTableNamePropText() :
                              objMgr.getTableNameProp())
                      .append(" WHERE CSM='")
                      .append(strPropName)
                      .append("' ORDER BY ")
                      .append(objMgr.getTableKeyName());
                  if(!bText) { //如果是大对象文本类型，则值并列不排序
                    sbufSQL.append(",CSZ"); //按属性值排序，默认是升序
                  }
                }
                sbufMsg.delete(0, sbufMsg.length())
                    .append("开始处理数据库：")
                    .append(lstProvider.get(n))
                    .append('第').append(lstClassID.get(i)).append("个类")
                    .append(strClassName).append('的');
                if(DbObjectMgr.isExtProp(strPropName)) {
                  sbufMsg.append("主表");
                }
                else if (bText) {
                  sbufMsg.append("文本");
                }
                sbufMsg.append("属性：")
                    .append(lstProp.get(j));
                if(strNote != null && strNote.length() > 0) {
                  sbufMsg.append('(').append(strNote).append(')');
                }
                log.info(sbufMsg.toString());
                // A separate statement is used for writes, so the source result set stays open
                // while rows are written on the same connection.
                objStmtSrc = objCon.createStatement();
                objStmtDest = objCon.createStatement();
                objRs = objStmtSrc.executeQuery(sbufSQL.toString());
                // Holds the previous row's key; it starts at -1 so the first row always counts as
                // a new object.
                long lLastID = -1;
                // nCount is the 1-based number of the current row; after the loop it is one past
                // the row count, hence nCount - 1 in the completion message.
                int nCount = 1;
                for (; objRs.next(); nCount++) {
                  //转换属性值
                  String strNewVal;
                  // Value mapping, traced with map {A→1} and default 0: A becomes 1, the unmapped
                  // B becomes 0, and a null value becomes 0; without a default, B stays B. Without
                  // a map the raw value is used, and null still falls back to the default.
                  if(mapValToNewVal != null) {
                    strNewVal = objRs.getString(2);
                    if(mapValToNewVal.containsKey(strNewVal)) {
                      strNewVal = mapValToNewVal.get(strNewVal);
                    }
                    else if(strDefaultVal != null) {
                      strNewVal = strDefaultVal;
                    }
                  }
                  else {
                    strNewVal = objRs.getString(2);
                  }
                  if(strNewVal == null) {
                    strNewVal = strDefaultVal;
                  }
                  sbufSQL.delete(0, sbufSQL.length());
                  // The plain copy runs only when a newName was set, since convert entries may be
                  // the only targets.
                  if (strNewPropName != null && strNewPropName.length() > 0) {
                    if(!savePropToDB(objMgr, objCon, objStmtDest,strPropName, strNewPropName,
                                strNewVal, strNote, bNewIsText, bReplace, objRs.getLong(1), lLastID, nCount)) {
                      // savePropToDB returns false only for an unsupported main-table column type.
                      // This break ends the row loop for this property only; the flag is acted on
                      // after the class's remaining properties finish.
                      bAbortTransaction = true;
                      break;
                    }
                  }
                  //转换属性名
                  if (lstConvertConvertObject != null) {
                    for (m = 0; m < lstConvertConvertObject.size(); m++) {
                      Object objConvertInstance = lstConvertConvertObject.get(m);
                      Method objMethod = (Method) lstConvertMethod.get(m);
                      try {
                        // Each converter receives the raw column value, not the mapped one.
                        // Objects.toString keeps a null result as null, and the default value is
                        // not applied to converter output.
                        strNewVal = java.util.Objects.toString(objMethod.invoke(objConvertInstance,
                                                     new Object[] {objRs.getString(2)}), null);
                      }
                      catch (InvocationTargetException eMethod) {
                        // An exception thrown inside the converter aborts the provider, and the
                        // message includes the value that caused it.
                        throw new ConvertException("providerName:" +
                                                   lstProvider.get(n)
                                                   +
                                                   " class id=" +
                                                   lstClassID.get(i) +
                                                   " name=" +
                                                   lstProp.get(j) +
                                                   ".value@id=" +
                                                   lstConvertID.get(m) +
                                                   "以参数：“" +
                                                   objRs.getString(2) +
                                                   "”调用方法异常！");
                      }
                      // Each convert target uses its own newName, note, text and replace settings
                      // at index m.
                      if(!savePropToDB(objMgr, objCon, objStmtDest, strPropName, lstConvertNewName.getString(m),
                                  strNewVal, lstConvertNote.getString(m), arrayConvertToText[m], arrayConvertReplace[m],
                                  objRs.getLong(1), lLastID, nCount)) {
                        bAbortTransaction = true;
                        break;
                      }
                    }
                  }
                  // Progress is logged every 1000 rows, with sbufSQL reused as the message buffer.
                  if (nCount % 1000 == 0) {
                    sbufSQL.delete(0, sbufSQL.length())
                        .append("数据库：")
                        .append(lstProvider.get(n))
                        .append('第').append(lstClassID.get(i)).append("个类")
                        .append(strClassName).append('的');
                    if(DbObjectMgr.isExtProp(strPropName)) {
                      sbufSQL.append("主表");
                    }
                    else if (bText) {
                      sbufSQL.append("文本");
                    }
                    sbufSQL.append("属性：")
                        .append(lstProp.get(j))
                        .append("已处理").append(nCount).append("条数据。");
                    log.info(sbufSQL.toString());
                  }
                  // Recorded after all writes for the row, so the next row can tell whether it
                  // belongs to the same object.
                  lLastID = objRs.getLong(1);
                }

                //显示属性处理完毕
                sbufMsg.delete(0, sbufMsg.length())
                    .append("数据库：")
                    .append(lstProvider.get(n))
                    .append('第').append(lstClassID.get(i)).append("个类")
                    .append(strClassName).append('的');
                if(DbObjectMgr.isExtProp(strPropName)) {
                  sbufMsg.append("主表");
                }
                else if (bText) {
                  sbufMsg.append("文本");
                }
                sbufMsg.append("属性：")
                    .append(lstProp.get(j));
                if(strNote != null && strNote.length() > 0) {
                  sbufMsg.append('(').append(strNote).append(')');
                }
                sbufMsg.append("处理完成，共处理").append(nCount - 1).append("条数据耗时：")
                    .append(StringUtils.timeToStr(System.currentTimeMillis() - lLastTime));
                log.info(sbufMsg.toString());
                // Closes this property's source result set before the next property opens a new
                // one; objRs is then set to null so the finally block does not close it again.
                ConnectionManager.close(null,objPstmtDest,objRs);
                ConnectionManager.close(null, objStmtDest, objRsDest);
                objRs = null;

                // Names are recorded only after the property's rows are written, and they feed the
                // duplicate checks of later properties in this class.
                lstPropConvert.add(strPropName);
                if(strNewPropName != null && strNewPropName.length() > 0) {
                  lstPropConvertTo.add(strNewPropName);
                }
                if(lstConvertNewName != null && lstConvertNewName.size() > 0) {
                  lstPropConvertTo.add(lstConvertNewName);
                }
          lLastTime = System.currentTimeMillis();
              }
            }
            catch (ClassNotFoundException eClass) {
              // Logs the class name as it stood when loading failed, including any added Mgr
              // suffix, next to the configured name.
              log.error(
                  "convert@providerName=" + lstProvider.get(n) +
                  ".class@id=" + lstClassID.get(i) + ".prop" + "创建类：" +
                  strClassName +
                  " 失败。请检查类名：" +
                  objConfig.getProperty(
                      "convert@providerName=" + lstProvider.get(n) +
                      ".class@id=" + lstClassID.get(i) + ".name", false) +
                  " 设置是否正确", eClass);
              // Reflection failures only set the flag; the single-pass loop then ends at the
              // break, and the provider stops at the check below.
              bAbortTransaction = true;
            }
            catch (IllegalAccessException eAcc) {
              log.error(
                  "convert@providerName=" + lstProvider.get(n) +
                  ".class@id=" + lstClassID.get(i) + ".prop" + "创建类实例失败。",
                  eAcc);
              bAbortTransaction = true;
            }
            catch (InstantiationException | InvocationTargetException eInst) {
              log.error(
                  "convert@providerName=" + lstProvider.get(n) +
                  ".class@id=" + lstClassID.get(i) + ".prop" + "创建类实例失败。",
                  eInst);
              bAbortTransaction = true;
            }
            break;
          }
          // Stops processing the provider's remaining classes once any failure has been flagged.
          if (bAbortTransaction) {
            break;
          }
        }
      }
      catch (SQLException eSQL) {
        // SQL errors from reads or writes end this provider, but later providers still run.
        bAbortTransaction = true;
        log.error("数据库处理异常。", eSQL);
      }
      catch (ConvertException eConvert) {
        bAbortTransaction = true;
        log.warn("转换失败：" + eConvert.getMessage());
      }
      finally {
        ConnectionManager.close(null,objPstmtDest, objRsDest);
        ConnectionManager.close(null,objStmtDest,null);
        // Only this close receives the provider name and the abort flag, and it runs for every
        // provider whether it succeeded or failed.
        ConnectionManager.close(strProviderName, objCon, objStmtSrc, objRs,
                                bAbortTransaction);
      }
    }
    log.info("已完成" + strXMLConfig + "的处理！总耗时：" +
             StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
    return 0;
  }

  /**
   * Writes one value for object lCurID under strNewPropName. It returns true when the value was
   * written or deliberately skipped, and false only for an unsupported main-table column type. A
   * main-table target is updated in place; any other target is inserted as a key/CSM/CSZ row into
   * the plain or text property table, chosen by bNewIsText. lLastID guards the one-time delete
   * under replace, and nCount numbers the row in messages.
   */
  private final boolean savePropToDB(DbObjectMgr<?> objMgr, Connection objCon,
                   Statement objStmtDest, String strPropName, String strNewPropName,
                   String strNewVal, String strNote, boolean bNewIsText, boolean bReplace,
                   long lCurID, long lLastID, int nCount) throws ConvertException, SQLException {
    PreparedStatement objPstmtDest = null;
    ResultSet objRsDest = null;
    StringBuffer sbufSQL = new StringBuffer();
    try {
      // Main-table target: a single UPDATE of that column for this object's key.
      if(DbObjectMgr.isExtProp(strNewPropName)) { //新属性名为主表中的属性
        sbufSQL.append("UPDATE ").append(objMgr.getTableNameMain()).append(" SET ")
            .append(DbObjectMgr.getExtPropFieldName(strNewPropName)).append("=? WHERE ")
            .append(objMgr.getTableKeyName()).append('=')
            .append(lCurID);
        // Without replace, only an empty column is overwritten; what counts as empty depends on
        // the column type code handled below.
        if(!bReplace) {
          sbufSQL.append(" AND (")
              .append(DbObjectMgr.getExtPropFieldName(strNewPropName)).append(" IS NULL OR ")
              .append(DbObjectMgr.getExtPropFieldName(strNewPropName));
          // Type code 1 treats '' as empty and binds a string; codes 2 and 3 treat -1 as empty and
          // bind an int or a long; code 4 treats 0 as empty and binds a boolean.
          switch(DbObjectMgr.getExtPropTypeByPropName(strNewPropName)) {
            case 1:
              sbufSQL.append("='')");
              objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
              objPstmtDest.setString(1, strNewVal);
              break;
            case 2:
              sbufSQL.append("=-1)");
              objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
              objPstmtDest.setInt(1, Integer.parseInt(strNewVal));
              break;
            case 3:
              sbufSQL.append("=-1)");
              objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
              objPstmtDest.setLong(1, Long.parseLong(strNewVal));
              break;
            // Only 1, or true in any letter case, binds true; every other value, including null,
            // binds false.
            case 4:
              sbufSQL.append("=0)");
              objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
              objPstmtDest.setBoolean(1, "1".equals(strNewVal) || "true".equalsIgnoreCase(strNewVal));
              break;
            // Unknown codes are logged and reported as false, which makes convert stop this
            // property's rows and later abort the provider.
            default:
              log.error(strNote + " 第" + nCount + "条数据不支持主表扩展属性名称：" + strNewPropName);
              return false;
          }
        }
        else {
          // With replace, the column is overwritten whatever its current value, using the same
          // type handling.
          objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
          switch(DbObjectMgr.getExtPropTypeByPropName(strNewPropName)) {
            case 1:
              objPstmtDest.setString(1, strNewVal);
              break;
            case 2:
              // A null or non-numeric value throws NumberFormatException here, which is turned
              // into ConvertException below.
              objPstmtDest.setInt(1, Integer.parseInt(strNewVal));
              break;
            case 3:
              objPstmtDest.setLong(1, Long.parseLong(strNewVal));
              break;
            case 4:
              objPstmtDest.setBoolean(1, "1".equals(strNewVal) || "true".equalsIgnoreCase(strNewVal));
              break;
            default:
              log.error(strNote + " 第" + nCount + "条数据不支持主表扩展属性名称：" + strNewPropName);
              return false;
          }
        }
        // Zero updated rows is not an error; it happens when the key has no main-table row, or
        // when the column already holds a value and replace is off.
        int nChange = objPstmtDest.executeUpdate();
        if (nChange <= 0) {
          if (log.isDebugEnabled()) {
            log.debug("没有更新属性数据");
          }
        }
        objPstmtDest.close();
        objPstmtDest = null;
      }
      else {
        // Target names starting with @ are rejected and abort the provider.
        if(strNewPropName.charAt(0) == '@') {
          throw new ConvertException("属性“" + strPropName + "”要转换为的新属性名无效：" + strNewPropName);
        }
        String strTableName = bNewIsText ? objMgr.getTableNamePropText() : objMgr.getTableNameProp();

        //新属性是否已经存在
        if(!bReplace) {
          // Checks whether the object already has any value for the target name in the chosen
          // table.
          sbufSQL.delete(0, sbufSQL.length());
          sbufSQL.append("SELECT CSZ")
                  .append(" FROM ").append(strTableName)
                  .append(" WHERE ")
                  .append(objMgr.getTableKeyName()).append('=').append(lCurID)
                  .append(" AND CSM='").append(strNewPropName).append('\'');
          objRsDest = objStmtDest.executeQuery(sbufSQL.toString());
          if(objRsDest.next()) { //新属性值已经存在
            // An existing value is left untouched: the new value is logged together with every
            // existing one, and the write is skipped while still returning true. For a
            // multi-valued source without replace, later values of the same object therefore find
            // the first one and are skipped.
            sbufSQL.delete(0, sbufSQL.length())
                .append("写入：").append(strNote).append(" 的第").append(nCount).append("条数据，")
                .append(objMgr.getTableKeyName()).append('为').append(lCurID).append("的值：").append(strNewVal)
                .append(" 时发现表").append(strTableName).append("中已存在").append(strNewPropName)
                .append("属性值：").append(objRsDest.getString(1));
            while(objRsDest.next()) { //把多余的属性值显示出来，供确认
              sbufSQL.append(";\t").append(objRsDest.getString(1));
            }
            log.info(sbufSQL.toString());
            objRsDest.close();
            return true;
          }
          objRsDest.close();
          objRsDest = null;
        }
        else { //先将当前对象的新属性名的属性值全部删除，相当于replace
          // Example: object 7 has source values a and b. At the first row lLastID is not 7, so the
          // old target rows are deleted and a is inserted; at the second row lLastID is 7, so b is
          // only inserted.
          if(lLastID != lCurID) { //只删除一次
            sbufSQL.delete(0, sbufSQL.length())
                .append("DELETE ")
                .append(" FROM ").append(strTableName)
                .append(" WHERE ")
                .append(objMgr.getTableKeyName()).append('=').append(lCurID)
                .append(" AND CSM='").append(strNewPropName).append('\'');
            objStmtDest.execute(sbufSQL.toString());
          }
        }

        //将转换后的属性名、属性值写入数据库
        sbufSQL.delete(0, sbufSQL.length());
        // Key, name and value are bound as parameters; the insert runs both after the replace
        // delete and when no value existed.
        sbufSQL.append("INSERT INTO ")
            .append(strTableName)
            .append(" (")
            .append(objMgr.getTableKeyName())
            .append(",CSM,CSZ) VALUES (?,?,?)");
        objPstmtDest = objCon.prepareStatement(sbufSQL.toString());
        objPstmtDest.setLong(1, lCurID);
        objPstmtDest.setString(2, strNewPropName);
        objPstmtDest.setString(3, strNewVal);
        int nChange = objPstmtDest.executeUpdate();
        if (nChange <= 0) {
          if (log.isDebugEnabled()) {
            log.debug("没有插入主表数据");
          }
        }
        objPstmtDest.close();
        objPstmtDest = null;
      }
      return true;
    }
    catch (SQLException eSQL) {
      // SQLException passes through unchanged to convert's provider-level handler.
      throw eSQL;
    }
    catch (NumberFormatException eNum) {
      // Raised when a null or non-numeric value is bound to an int or long main-table column.
      throw new ConvertException(strNote + " 第" + nCount + "条数据的值：" + strNewVal +
                                 " 不能写入主表属性：" + strNewPropName);
    }
    finally {
      // Closes whatever statement or result set is still open after an early return or an
      // exception; paths that finish normally close them and set them to null first.
      ConnectionManager.close(null, objPstmtDest, objRsDest);
    }
  }

  /**
   * 属性转换异常.
   *
   */
  private class ConvertException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * convert's provider-level handler logs the message and aborts that provider.
     */
    public ConvertException(String strMsg) {
      super(strMsg);
    }
  }

  /**
   * Runs a conversion when a non-empty configuration path is given and exits with convert's
   * result; without one it only logs and returns normally.
   */
  public static void main(String[] args) {
    if (args.length > 0 && args[0] != null && args[0].length() > 0) {
      DbObjectConverter objMgr = new DbObjectConverter(null, null, null, null,
          -1);
      System.exit(objMgr.convert(args[0]));
    }
    else {
      log.info("没有指定转换配置文件。");
    }
  }

  /**
   * Refuses every delete by returning false.
   */
  @Override
  public boolean delete(List<Object> lstID) {
    return false;
  }

  @Override
  public boolean deleteByUser(Object objUserID) {
    return false;
  }

  /**
   * The find, cursor and create methods below are inert: finds report 0, the cursor never has a
   * next element, and creates return null.
   */
  public int find(Object objUserID) {
    return 0;
  }

  public int find(FindProperty objPropCondition) {
    return 0;
  }

  public int find(Object objUserID, Object objCreatorUserID, String strName,
                  int nStatus, LinkedList<?> lstPropCondition,
                  int nFindType) {
    return 0;
  }

  @Override
  public long getTotal(Object objUserID) {
    return 0l;
  }

  public boolean hasNext() {
    return false;
  }

  public void resetCursor() {
  }

  public BaseObject next() {
    return null;
  }

  @Override
  public BaseObject getFromDB(Object objID) {
    return null;
  }

  @Override
  public BaseObject getProxy(BaseObject objObject) {
    // Returns the given object itself rather than a proxy.
    return objObject;
  }

  @Override
  public BaseObject newObject() {
    return null;
  }

  public BaseObject create(String strName) {
    return null;
  }

  public BaseObject create(String strName, Map<?, ?> mapProp) {
    return null;
  }

  public BaseObject create(String strName, Object objUserID,
                           Map<?, ?> mapProp) {
    return null;
  }

  public BaseObject create(String strName, Object objUserID,
                           Map<?, ?> mapProp, int nStatus) {
    return null;
  }
}
