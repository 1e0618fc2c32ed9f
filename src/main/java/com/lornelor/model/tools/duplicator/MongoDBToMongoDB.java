/*
 * Copies every document of one MongoDB collection into a target collection, or rewrites the
 * collection in place, applying per-field rename, conversion and removal rules and appending
 * configured new fields. procData first resolves the source collection and the target from the
 * task setting. It then reads the whole source through one cursor and transforms each document.
 * Each result is either handed to saveData of the base class or written back by _id into the same
 * collection. The convertValue helper fills a converted value's variables from the fields of the
 * current document.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.util.StringList;
import com.lornelor.util.XMLProperties;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.result.UpdateResult;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 将MongoDB库中的数据复制到另一个MongoDB库中。
 */
public class MongoDBToMongoDB extends ToMongoDBAbstract  {

    private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.util.DbToMongoDB");

    /**
     * Trimmed source collection name of the task being processed; set anew on each procData call
     * and used for the target defaults, the in-place test and the result text.
     */
    private String m_strTaskFromCollection;

    /**
     * Gets the variable names the setting finds in objVal, reads each one from the document as
     * text, and passes them in the same order to the setting's two-argument conversion. A field
     * that is missing or null leaves its slot null; for names a and b with only a=5 present, the
     * array is {"5", null}.
     */
    private final Object convertValue(FieldSetting objSetting, Document objData, Object objVal) {
        String[] arrayVarName = objSetting.getValVarNames(objVal);
        String[] arrayVal = new String[arrayVarName.length];
        int nLen = arrayVal.length;
        for (int n = 0; n < nLen; n++) {
            Object objCurVal = objData.get(arrayVarName[n]);
            if (objCurVal != null) {
                arrayVal[n] = String.valueOf(objCurVal);
            }
        }

        return objSetting.convertValue(objVal, arrayVal);
    }


    /**
     * 根据配置进行数据复制操作。
     * 
     * @param nIndex       第几个设置
     * @param strTaskID    设置ID
     * @param objSettingNode 设置节点
     * @param strFrom      复制前库名
     * @param mapField     字段设置
     * @param lstNewField  新字段设置
     * @return 复制结果描述
     * 
     * @throws Exception 复制过程中出现异常
     */
    @Override
    protected TaskResult procData(int nIndex, String strTaskID, Node objSettingNode, String strFrom, Map<String, FieldSetting> mapField, List<FieldSetting> lstNewField) throws Exception {
        setTaskGenID(false);
        
        m_strTaskFromCollection = XMLProperties.getText(objSettingNode, "fromCollection", false);
        // The assignment inside the condition keeps the trimmed name, so a setting made only of
        // blanks fails here just like a missing one.
        if (m_strTaskFromCollection == null || (m_strTaskFromCollection = m_strTaskFromCollection.trim()).length() == 0) {
            return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的fromCollection设置不正确！");
        }

        // A target collection may be left out only when the target database is unset or equals the
        // source; a different database without toCollection is rejected. Unset values default to
        // the source database and the source collection.
        if (getTaskTo() == null || getTaskTo().equals(getTaskFrom()) || getTaskToCollection() != null) {
            if (getTaskTo() == null) {
                setTaskTo(getTaskFrom());
            }
            if (getTaskToCollection() == null) {
                setTaskToCollection(m_strTaskFromCollection);
            }
        }
        else {
            return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的toCollection设置不正确！");
        }

        MongoCollection<Document> fromCollection;
        // Same database and same collection means an in-place rewrite, for which cleaning is
        // turned off and replace is turned on for the rest of the task.
        boolean isSelf = getTaskTo().equals(getTaskFrom()) && getTaskToCollection().equals(m_strTaskFromCollection);
        if (isSelf) {
            setTaskClean(false);
            setTaskReplace(true);
        }
        
        // In place, the collection opened by openMongoDB is read directly; otherwise the source
        // comes from MongoDBManager and the target is opened on its own.
        if (isSelf) {
            openMongoDB(false);
            fromCollection = getDB();
        }
        else {
            fromCollection = MongoDBManager.getDB(getTaskFrom(), MongoDBObjectMgr.DEFAULT_DB_CLASS).getCollection(m_strTaskFromCollection);

            // 打开复制目的的数据库
            openMongoDB(true);
        }
        FindIterable<Document> cursor = fromCollection.find();
        // Progress is measured against a count of the whole collection taken before iteration
        // starts.
        setTaskTotal(fromCollection.count());
        MongoCursor<Document> iter = cursor.iterator();
        try {
            while(iter.hasNext() && !isStop()) {
                Document objData = iter.next();

                boolean bChange = false;
                // Column names are copied into a list first because the loop adds and removes keys
                // of this same document.
                StringList lstColName = new StringList(objData.keySet());
                int nLen = lstColName.size();
                for (int n = 0; n < nLen; n++) {
                    String strColName = lstColName.getString(n);
                    FieldSetting objSetting = mapField.get(strColName);
                    if (objSetting != null) {
                        if (objSetting.getNewName() != null) {
                            Object objVal = objData.get(strColName);
                            // Only a conversion that returns a different object, compared by
                            // identity, goes through variable substitution; an unchanged value is
                            // stored under the new name as it is.
                            Object objNewVal = objSetting.convertValue(objVal);
                            if (objNewVal != objVal) {
                                objNewVal = convertValue(objSetting, objData, objNewVal);
                            }
                            objData.put(objSetting.getNewName(), objNewVal);
                        }
                        // The old field is dropped unless the setting keeps it; either way the
                        // document counts as changed, even when no new name is set.
                        if (!objSetting.isKeep()) {
                            objData.remove(strColName);
                        }
                        bChange = true;
                    }
                }

                for (FieldSetting objSetting : lstNewField) {
                    // New fields take their value from converting null; a null result means the
                    // field is not added.
                    Object objVal = objSetting.convertValue(null);
                    if (objVal != null) {
                        objData.put(objSetting.getNewName(), convertValue(objSetting, objData, objVal));
                        bChange = true;
                    }
                }

                // A copy to another collection saves every document; an in-place run writes back
                // only documents that a rule touched, replacing the stored one matched by _id.
                if (!isSelf) {
                    saveData(objData);
                }
                else if (bChange) {
                    // 开始写入
                    m_lWriteStartTime = System.currentTimeMillis();
                    // Time since the read mark is added to the accumulated read time before the
                    // write.
                    m_lTotalRead += m_lWriteStartTime - m_lReadStartTime;

                    UpdateResult objResult = fromCollection.replaceOne(new Document("_id", objData.get("_id")), objData);
                    if (objResult == null) {
                        log.warn("更新记录：{}失败：{}", objData.get("_id"), objResult);
                    }
                }
                countTotal();

            }
        }
        finally {
            // The cursor is closed even when a conversion or a write throws.
            iter.close();
        }

        // Success reports the source count together with a fresh count of the target collection.
        return new TaskResult(true, getTaskTotal(), (int)count(getDB(), null), " 的" + m_strTaskFromCollection + "数据到" + getTaskToCollection() + "，");
    }

    /**
     * 入口方法。
     * 
     * @param arrayArg 命令行参数
     * 
     * @throws IOException 读取配置文件错误
     */
    public static void main(String[] arrayArg) throws IOException {

        new MongoDBToMongoDB().process(arrayArg);
    }
}
