/*
 * Imports XML files into a MongoDB collection. procData reads one task's settings from its
 * configuration node into the fields. It then lists the .xml files under the source path and, for
 * each file, decides which file to read: the original, a moved copy, or a copy under the data
 * path. Each file is parsed with external entities and DTD loading turned off. Every matching
 * child element of the root becomes one BSON document, which is passed to saveData; the file is
 * afterwards optionally deleted or moved. The fields are shared with XMLDuplicatorMBean, which
 * reports progress and settings for monitoring while the task runs.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.util.FileOperation;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class XMLToMongoDB extends ToMongoDBAbstract {
    private final static Logger log = LoggerFactory.getLogger("com.lornelor.model.util.XMLToMongoDB");
    //配置参数开始
    private String m_strCurrentFileName;   //当前读取的文件
    /**
     * Milliseconds spent parsing, summed over all files, including those that failed to parse.
     */
    private long m_lTaskParseFile;    //任务解析文件总时间
    /**
     * Set to the index plus one of the last file that reached parsing, so skipped missing files do
     * not advance it.
     */
    private int m_nCurrentFileNum;     //当前完成的文件个数
    /**
     * -1 until the file list is known, then the number of files to process.
     */
    private int m_nTaskFileNum;        //任务文件总个数
    /**
     * When set, only root children with this element name (case-insensitive) become records; when
     * null, every element child does.
     */
    private String m_strTaskNodeName;    //业务信息节点
    private String m_strTaskFileNameField;  //文件名字段
    private String m_strTaskSourceMovePath; //源文件移动到路径
    private String m_strTaskDataPath;     //数据路径
    private String m_strTaskDataMovePath; //数据文件移动到路径
    /**
     * When set, field values are child elements with this name, and the field name comes from
     * their attribute named by m_strTaskFieldNameAtt; when null, each child element's tag name is
     * the field name.
     */
    private String m_strTaskDataNodeName; //数据节点名
    private String m_strTaskFieldNameAtt; //字段名属性名
    /**
     * Forced to false when a source move path is configured.
     */
    private boolean m_bDeleteSource;       //删除源文件
    //配置参数结束
    
    public interface XMLDuplicatorMXBean extends ToMongoDBAbstract.DuplicatorMXBean{
        String getCurrentFileName();
        int getCurrentFileNum();
        String getTaskDataMovePath();
        String getTaskDataNodeName();
        String getTaskDataPath();
        String getTaskFieldNameAttribute();
        String getTaskFileNameField();
        int getTaskFileNum();
        long getTaskFileParseTime();
        String getTaskNodeName();
        String getTaskSourceMovePath();
        boolean isDeleteSource();
    }
    
    /**
     * XML数据转换器工作状态监控
     */
    protected class XMLDuplicatorMBean extends ToMongoDBAbstract.GeneralDuplicatorMBean implements XMLDuplicatorMXBean{
        /**
         * Nested in the duplicator, so every getter reads the live fields of the running task.
         */
        protected XMLDuplicatorMBean(){
            super();
        }
        /**
         * 获得当前文件名
         */
        @Override
        public String getCurrentFileName(){ return m_strCurrentFileName;}
        /**
         * 获得当前完成文件个数
         */
        @Override
        public int getCurrentFileNum(){ return m_nCurrentFileNum; }
        /**
         * 获得转换完的数据文件保存目录
         */
        @Override
        public String getTaskDataMovePath() { return m_strTaskDataMovePath; }   
        /**
         * 获得业务数据的父结点，为空每个节点算一条记录
         */
        @Override
        public String getTaskDataNodeName() { return m_strTaskDataNodeName; }
        /**
         * 获得业务数据文件目录
         */
        @Override
        public String getTaskDataPath() { return m_strTaskDataPath; }
        /**
         * 获得结点字段名属性名
         */
        @Override
        public String getTaskFieldNameAttribute() { return m_strTaskFieldNameAtt; }
        /**
         * 获得文件路径字段名，为空不保存
         */
        @Override
        public String getTaskFileNameField() { return m_strTaskFileNameField; }
        /**
         * 获得任务文件总个数
         */
        @Override
        public int getTaskFileNum() { return m_nTaskFileNum; }
        /**
         * 获得解析文件的平均时间
         */
        @Override
        public long getTaskFileParseTime() { return m_nCurrentFileNum > 0 ? m_lTaskParseFile / m_nCurrentFileNum : 0; }
        /**
         * 获得业务信息节点
         */
        @Override
        public String getTaskNodeName() { return m_strTaskNodeName; }
        /**
         * 获得转换完的源文件保存目录
         */
        @Override
        public String getTaskSourceMovePath() { return m_strTaskSourceMovePath; }
        /**
         * 获得是否删除源文件
         */
        @Override
        public boolean isDeleteSource() { return m_bDeleteSource; }
    }

    public static void main(String[] arrayArg) throws IOException {
        // Command-line entry point that hands all arguments to the inherited process method.
        new XMLToMongoDB().process(arrayArg);
    }
    /**
     * 对数据进行转换
     * @param objSetting - 字段配置
     * @param objDataNode
     * @param objVal
     * @return 
     */
    private final Object convertValue(FieldSetting objSetting, Node objDataNode, Object objVal){
        // Gathers the values of the converter's variables from the current record, leaving a
        // variable null when it is not found. Without data nodes each value is the text of the
        // child element named after the variable. With data nodes the first child whose name
        // attribute equals the variable (case-insensitive) supplies it, for example <col
        // name="price">12</col> gives "12" for variable "price".
        final String[] arrayVarName = objSetting.getValVarNames(objVal);
        final String[] arrayVal = new String[arrayVarName.length];
        if (this.m_strTaskDataNodeName == null){
            for (int n = 0, nLen = arrayVal.length; n < nLen; n++){           //取参与转换的数据值
                arrayVal[n] = XMLProperties.getText(objDataNode, arrayVarName[n], false);
            }
        }else{
            final NodeList lstNodeVal = objDataNode.getChildNodes();
            final int nValLen = lstNodeVal.getLength();

            for (int n = 0, nLen = arrayVal.length; n < nLen; n++){
                for (int j = 0; j < nValLen; j++){
                    final Node objValNode = lstNodeVal.item(j);
                    if (objValNode instanceof Element){
                        String strColName = objValNode.getNodeName();
                        if (m_strTaskDataNodeName.equalsIgnoreCase(strColName)){
                            strColName = XMLProperties.getAttributeValue(objValNode, m_strTaskFieldNameAtt);    
                            if (arrayVarName[n].equalsIgnoreCase(strColName)){                //转换器需要的变量
                                arrayVal[n] = XMLProperties.getText(objValNode);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The setting combines the already converted value with the gathered variable values.
        return objSetting.convertValue(objVal, arrayVal);      //转换数据 
    }
    @Override
    protected DuplicatorMXBean getMBean(){
        // A new monitoring bean is built on every call.
        return new XMLDuplicatorMBean();
    }
    /**
     * 处理转换任务
     * @param nIndex - 任务序号，以1开始
     * @param strTaskID - 任务标识
     * @param objNode - 任务配置节点
     * @param strFrom - 源数据路径，目录或者文件
     * @param mapField - 字段设置
     * @param lstNewField - 新增字段设置
     * @return TaskResult - 任务结果
     * @throws Exception 
     */
    @Override
    protected TaskResult procData(int nIndex, String strTaskID, Node objNode, String strFrom, Map<String, FieldSetting> mapField, List<FieldSetting> lstNewField) throws Exception{
        int nTotal = 0;                                 //已转换数据总个数
        FileInputStream objStream = null;
        this.m_strCurrentFileName = null;
        // Settings are reset at the start of each task because the same instance may run several
        // tasks in turn.
        this.m_nTaskFileNum = -1;
        //重置任务成员变量
        this.m_strTaskNodeName = XMLProperties.getText(objNode, "nodeName", false);         //业务信息节点
        // A blank node name is treated as null, meaning no filtering by element name.
        if (this.m_strTaskNodeName != null && (this.m_strTaskNodeName = this.m_strTaskNodeName.trim()).length() == 0) this.m_strTaskNodeName = null;
        this.m_strTaskFileNameField = XMLProperties.getText(objNode, "filenameField", false);  //文件名字段
        this.m_strTaskSourceMovePath = XMLProperties.getText(objNode, "sourceMovePath", false);           //源文件转换成功后移动的目录
        if (this.m_strTaskSourceMovePath != null && (this.m_strTaskSourceMovePath = this.m_strTaskSourceMovePath.trim()).length() == 0) this.m_strTaskSourceMovePath = null;
        else if (this.m_strTaskSourceMovePath != null && this.m_strTaskSourceMovePath.charAt(this.m_strTaskSourceMovePath.length() - 1) != File.separatorChar) this.m_strTaskSourceMovePath += File.separatorChar;
        // Data path is read as required. When it is set, the file actually read, and the path
        // stored in the file-name field, is this directory plus the source file name.
        this.m_strTaskDataPath = XMLProperties.getText(objNode, "dataPath", true);          //数据路径，为空并源文件不删除和移动则不改变文件字段
        if (this.m_strTaskDataPath != null && (this.m_strTaskDataPath = this.m_strTaskDataPath.trim()).length() == 0) this.m_strTaskDataPath = null;
        else if (this.m_strTaskDataPath != null && this.m_strTaskDataPath.charAt(this.m_strTaskDataPath.length() - 1) != File.separatorChar) this.m_strTaskDataPath += File.separatorChar;
        this.m_strTaskDataMovePath = XMLProperties.getText(objNode, "dataMovePath", true);  //数据转换完后移动的目录(本地数据文件改成指定数据路径m_strTaskDataPath)
        if (this.m_strTaskDataMovePath != null && (this.m_strTaskDataMovePath = this.m_strTaskDataMovePath.trim()).length() == 0) this.m_strTaskDataMovePath = null;
        else if (this.m_strTaskDataMovePath != null && this.m_strTaskDataMovePath.charAt(this.m_strTaskDataMovePath.length() - 1) != File.separatorChar) this.m_strTaskDataMovePath += File.separatorChar;
        this.m_strTaskDataNodeName = XMLProperties.getText(objNode, "dataNode", false);                     //业务数据的父结点名，为空每个节点算一条记录
        if (this.m_strTaskDataNodeName != null && (this.m_strTaskDataNodeName = this.m_strTaskDataNodeName.trim()).length() == 0) this.m_strTaskDataNodeName = null;
        // The field-name attribute is taken from the "name" attribute of the dataNode setting
        // element, and defaults to "name" when data nodes are used but it is missing or blank.
        this.m_strTaskFieldNameAtt = XMLProperties.getAttributeValue(XMLProperties.getChildNode(objNode, "dataNode"), "name");
        if ( this.m_strTaskDataNodeName != null && ( this.m_strTaskFieldNameAtt == null || (this.m_strTaskFieldNameAtt = this.m_strTaskFieldNameAtt.trim()).length() == 0)) this.m_strTaskFieldNameAtt = "name";
        this.m_bDeleteSource = Util.isTrue(XMLProperties.getText(objNode, "deleteSource", false));
        // Moving the source takes precedence over deleting it.
        if (this.m_bDeleteSource && this.m_strTaskSourceMovePath != null) this.m_bDeleteSource = false;
        if (getTaskToCollection() == null) return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的toCollection设置不正确！");
        // The source path may be a single file or a directory.
        final File objFileFrom = new File(strFrom);
        if (!objFileFrom.exists()) return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "路径：" + objFileFrom.getAbsolutePath() + "不存在！");
        final String[] arrayFile;
        if (objFileFrom.isDirectory()){      //是目录
            final FileOperation objOper = new FileOperation();
            if (this.isStop()){ return new TaskResult(false, nTotal, 0, "停止处理！"); }
            final long lStartTime = System.currentTimeMillis();
            // Only entries whose extension is "xml", in any letter case, are kept.
            arrayFile = objOper.listAllFile(objFileFrom.getAbsolutePath(), true, new FileFilter() {
                @Override
                public boolean accept(File objPath) {
                    return "xml".equalsIgnoreCase(FileOperation.getFileExtFromStr(objPath.getName()));
                }
            });
            if (arrayFile == null || arrayFile.length == 0)    return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "路径：" + objFileFrom.getAbsolutePath() + "中不存在xml数据！");
            log.info("目录：{} 下共有{}个xml文件，列文件耗时：{}。", objFileFrom.getAbsolutePath(), arrayFile.length, StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
            this.m_nTaskFileNum = arrayFile.length;
        }else{                                           //是文件
            arrayFile = new String[]{objFileFrom.getAbsolutePath()};
            this.m_nTaskFileNum = 1;
        }
        if (this.isStop()){ return new TaskResult(false, nTotal, 0, "停止处理！"); }
        try{
            // The target collection is opened once before any file is processed.
            openMongoDB(true);
            long lStartTime = System.currentTimeMillis();
            this.m_lProcStartTime = lStartTime;
            this.m_lReadStartTime = lStartTime;
            // The stop flag is checked before each file, so a stop request ends the task between
            // files rather than during one.
            for (int n = 0, nLen = arrayFile.length; n < nLen && !this.isStop(); n++){
                this.m_strCurrentFileName = arrayFile[n];
                String strFileFullName, strFileName = FileOperation.getFileNameFromStr(arrayFile[n]);
                /***解析移动后文件的路径*****************************************************************************************************************************/
                if (this.m_bDeleteSource && this.m_strTaskDataPath != null){   //删除文件
                    if (!new java.io.File(arrayFile[n]).delete()){
                        log.info("删除源文件：{} 失败！", arrayFile[n]);
                    }
                    strFileFullName = this.m_strTaskDataPath + strFileName;
                }else if (this.m_strTaskSourceMovePath != null){                                           //有移动源文件路径 
                    // The move path is resolved through DataType.TYPE_PATH before use, and the
                    // directory is created when absent.
                    final String strPath = (String) DataType.TYPE_PATH.getValue(this.m_strTaskSourceMovePath);    //类解析
                    File objSrc = new File(arrayFile[n]);
                    File objTarget = new File(strPath + strFileName);
                    new java.io.File(strPath).mkdirs(); //不存在则创建目录
                    boolean bResult = objSrc.renameTo(objTarget);
                    if (!bResult){
                        log.info("移动源文件：{} 到：{} 失败！ ", objSrc.getAbsolutePath(), objTarget.getAbsolutePath());
                    }
                    // The file to read is the data-path copy when a data path is set; otherwise it
                    // is the moved file if the rename succeeded, else the original.
                    strFileFullName = this.m_strTaskDataPath == null ? (bResult ? objTarget.getAbsolutePath() : objSrc.getAbsolutePath()) : (this.m_strTaskDataPath + strFileName);
                }else{                                                 //仅改变数据库中文件路径，不移动源文件
                    strFileFullName = this.m_strTaskDataPath == null ? arrayFile[n] : (this.m_strTaskDataPath + strFileName);
                }
                final File objSrcFile;
                // Missing files are only logged, so one absent file does not abort the task.
                if (!(objSrcFile = new File(strFileFullName)).exists()){
                    log.warn("数据文件：{} 已不存在！", objSrcFile.getAbsolutePath());
                    continue;
                }
                try {
                    lStartTime = System.currentTimeMillis();
                    final NodeList lstDown;
                    try {
                        objStream = new FileInputStream(objSrcFile);
                        final DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
                        // External general and parameter entities, external DTD loading and entity
                        // expansion are all disabled before parsing.
                        objFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);    //不解析外部实体
                        objFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        objFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        objFactory.setExpandEntityReferences(false);
                        Document objXML = objFactory.newDocumentBuilder().parse(objStream);
                        final Element objElement = objXML.getDocumentElement();
                        lstDown = objElement.getChildNodes();
                    }catch(SAXParseException e){
                        log.info("文件：{}解析错误：{}", objSrcFile.getAbsolutePath(), e.getMessage());
                        continue;
                    }finally{
                        this.m_lTaskParseFile += System.currentTimeMillis() - lStartTime;
                        this.m_nCurrentFileNum = n + 1;
                    }
                    resetProgress();
                    for (int i = 0, nDodeLen = lstDown.getLength(); i < nDodeLen; i++){
                        final Node objDataNode = lstDown.item(i);
                        // Text, comment and other non-element nodes are ignored, as are elements
                        // whose name differs from the configured node name.
                        if (!(objDataNode instanceof Element) || (this.m_strTaskNodeName != null && !this.m_strTaskNodeName.equalsIgnoreCase(objDataNode.getNodeName()))) continue;  //不是XML节点或节点名不匹配时不处理
                        nTotal++;
                        final NodeList lstNodeVal = objDataNode.getChildNodes();
                        // The file-name field is put first, so a record field with the same name
                        // overwrites it.
                        org.bson.Document objData = new org.bson.Document();
                        if (this.m_strTaskFileNameField != null){
                            objData.put(this.m_strTaskFileNameField, strFileFullName);      //加文件名字段
                        }
                        for (int j = 0, nValLen = lstNodeVal.getLength(); j < nValLen; j++){
                            final Node objValNode = lstNodeVal.item(j);
                            if (!(objValNode instanceof Element)) continue;
                            String strColName = objValNode.getNodeName();
                            if (this.m_strTaskDataNodeName != null){
                                if (!this.m_strTaskDataNodeName.equalsIgnoreCase(strColName))  continue;
                                strColName = XMLProperties.getAttributeValue(objValNode, this.m_strTaskFieldNameAtt);
                            }
                            // The ID element decides _id: a random UUID when IDs are generated,
                            // otherwise the prefix plus the text, otherwise the text alone. With
                            // prefix "X-" and text "42", _id is "X-42" and _orig_id is "42".
                            if (isIDField(strColName)){                 //ID字段判断，特殊处理
                               if (isTaskGenID() || getTaskIDAddPrefix() != null){           //需要自增id或加前置，则保留当前id为原始id
                                   objData.put("_orig_id", XMLProperties.getText(objValNode, false));            //保存原始id
                               }
                               objData.put("_id", isTaskGenID() ? UUID.randomUUID().toString() :  (getTaskIDAddPrefix() != null ? getTaskIDAddPrefix() + XMLProperties.getText(objValNode, false) :  XMLProperties.getText(objValNode, false))); //生成唯一标识
                            }else{
                                // A mapped field with a null new name is dropped; unmapped fields
                                // are stored as text under their own name.
                                final FieldSetting objSetting = mapField.get(strColName);
                                if (objSetting != null){                                                //转换器处理
                                    if (objSetting.getNewName() != null){                               //只有新的字段名不为空时才处理
                                        Object objVal = XMLProperties.getText(objValNode, true);
                                        Object objNewVal = objSetting.convertValue(objVal);             //旧值转换成字段类型的新值
                                        // Reference comparison: the variable-based second
                                        // conversion runs only when the first conversion returned
                                        // a different object.
                                        if (objNewVal != objVal){                                       //字段值有修改
                                            objNewVal = this.convertValue(objSetting, objDataNode, objNewVal);     //字段类型数据再次转换     
                                        }
                                        objData.put(objSetting.getNewName(), objNewVal);                //保存字段数据
                                    }
                                }else{                                                                  //字符串数据直接保存
                                    objData.put(strColName, XMLProperties.getText(objValNode, true));
                                }
                            }
                        }
                        // Added fields are computed from a null input, kept only when non-null,
                        // and then resolved with variables taken from the same record.
                        for (FieldSetting objSetting : lstNewField){
                            final Object objVal = objSetting.convertValue(null);
                            if (objVal != null){
                                objData.put(objSetting.getNewName(), this.convertValue(objSetting, objDataNode, objVal));
                            }
                        }
                        if (!saveData(objData)){
                        }
                        // The record is counted after saveData whatever saveData returned.
                        countTotal();
                    }
                }finally{
                    // The stream is closed after each file and set to null, so the outer finally
                    // does not close it twice.
                    if (objStream != null) { objStream.close(); objStream = null; }
                }
                // Without a data path the source is read in place, so it can only be deleted after
                // its records are saved.
                if (this.m_bDeleteSource && this.m_strTaskDataPath == null){       
                    if (!new File(arrayFile[n]).delete()){      //源文件不变化，转换完后删除文件
                        log.warn("删除文件：{} 失败！", arrayFile[n]);              
                    }
                }
                // The file that was actually read is moved, which may be the already moved source
                // or the data-path copy.
                if (this.m_strTaskDataMovePath != null){           //移动数据转换后的文件路径
                    final String strPath = (String) DataType.TYPE_PATH.getValue(this.m_strTaskDataMovePath);        //类解析
                    final File objDest = new File(strPath + strFileName);
                    new File(strPath).mkdirs(); //不存在则创建目录
                    if (!objSrcFile.renameTo(objDest)){
                        log.warn("移动文件：{} 为：{} 失败！", objSrcFile.getAbsolutePath(), objDest.getAbsolutePath());
                    }
                } 
            }
            // The result carries the number of records read and the collection's count from
            // count().
            return new TaskResult(true, nTotal, (int)count(), " 的节点" + this.m_strTaskNodeName + "数据，");    
        }catch(RuntimeException e){
            throw e;
        } catch(Exception e){
            throw e;
        } finally{
            // This close only matters when an exception escaped before the per-file finally had
            // run.
            if (objStream != null) { objStream.close(); objStream = null; }  //关闭流
        }
    }

}
