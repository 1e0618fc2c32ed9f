/*
 * Writes records, built field by field, into one MongoDB collection for a duplicator task. The
 * constructor reads the target collection name from the setting node and opens the collection.
 * When the task asks for cleaning, it first deletes the existing documents: all of them, or only
 * those whose _id starts with the task's ID prefix. Callers are expected to call newData, then
 * addField for each field, then saveData, because m_data exists only after newData. saveData folds
 * dotted keys into nested maps, then inserts, upserts or skips the record depending on the task's
 * clean, generate-ID and replace flags.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.PropertyDataType;
import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.util.XMLProperties;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class ToMongoDB implements ToInterface{
    private static final Logger log = LoggerFactory.getLogger(ToMongoDB.class);
    //资源类变量开始
    private transient MongoCollection<Document> m_collection;
    //资源类变量结束
    private Document m_data;                       //保存当前数据的document
    /**
     * Read from the required "toCollection" child of the setting node and also exposed through the
     * MBean.
     */
    private String m_taskToCollection;             //目标的mongodb collection
    //配置参数开始
    private String m_name;
    private DuplicatorAbstract m_dup;
    private ToMongoDBMXBean m_mBean;
    //配置参数结束
    
    public class ToMongoDBMBean implements ToMongoDBMXBean{
        /**
         * 获得目标Mongo collection的名字
         */
        @Override
        public String getTaskToCollection() { return m_taskToCollection; }
    }
    public interface ToMongoDBMXBean { String getTaskToCollection(); }
    
    public ToMongoDB(DuplicatorAbstract dup, Node settingNode){
        m_taskToCollection = XMLProperties.getText(settingNode, "toCollection", true);
        // Display name is the provider and the collection separated by a space, for example
        // provider "p1" and collection "orders" give "p1 orders".
        m_name = dup.getTaskTo() + ' ' + m_taskToCollection;
        // Cleaning happens here at construction, so old data is gone before the first saveData
        // call.
        m_collection = openMongoDB(dup.getTaskTo(), m_taskToCollection, dup.getTaskIDAddPrefix(), dup.getTaskClean());
        m_dup = dup;
    }
    
    @Override
    public void addField(String name, Object value, PropertyDataType type, boolean isID){
        // An ID field is always stored under "_id" whatever its name, and a repeated name
        // overwrites the earlier value; m_data must have been created by newData first.
        m_data.put(isID ? "_id" : name, value);
    }
    @Override
    public void finish() throws Exception {  }
    @Override
    public String getName() { return m_name; }
    @Override
    public int getTargetTotal() {
        if (m_dup.getTaskIDAddPrefix() != null){
            // Pattern.quote makes characters such as "." in the prefix match literally, and ".+"
            // needs at least one more character, so prefix "A." matches "A.17" but not "A." or
            // "AB17".
            final Pattern objPattern = Pattern.compile("^" + Pattern.quote(m_dup.getTaskIDAddPrefix()) + ".+$");
            return (int)m_collection.count(new Document("_id", objPattern));  //匹配以getTaskIDAddPrefix()开头的id，这样就忽略其他的不是一次性写入的资料
        }       
        // Without a prefix every document in the collection is counted.
        return (int)m_collection.count();
    }
    @Override
    public void newData(){
        m_data = new Document();
        if (m_dup.isTaskGenID()){
            // A random UUID string is the provisional _id; a later addField with isID replaces it.
            m_data.put("_id", UUID.randomUUID().toString());   //生成唯一标识
        }
    }
    @Override
    public void saveData() throws Exception {
        saveData(m_data);
    }
    @Override
    public boolean exists(Object id) {
        final FindIterable<Document> cur = m_collection.find(new Document("_id", id));
        // first() gives null when no document has this _id.
        return cur != null && cur.first() != null;
    }
    /**
     * 打开mongodb 数据集
     * @param strProviderName
     * @param strCollectionName
     * @param bClean - 是否清除原有数据
     * @return MongoCollection
     */
    protected final MongoCollection<Document> openMongoDB(String strProviderName, String strCollectionName, String strTaskIDAddPrefix, boolean bClean){
        final MongoCollection<Document> collection = MongoDBManager.getDB(strProviderName, MongoDBObjectMgr.DEFAULT_DB_CLASS).getCollection(strCollectionName);
        // Cleaning is skipped when the collection could not be obtained, and the null is returned
        // to the caller unchanged.
        if (bClean && collection != null){
            remove(collection, strTaskIDAddPrefix);
        }
        return collection;
    }
    /**
     * 删除数据
     * @param collection - mongodb collection
     * @param strAddPrefix - 增加id前置，为空删除所有，否则删除指定前缀的数据
     * @return true成功，false 失败
     */
    protected boolean remove(MongoCollection<Document> collection, String strAddPrefix){
        DeleteResult objResult;
        if (strAddPrefix == null){
            // An empty filter document matches, and so deletes, every document.
            objResult = collection.deleteMany(new Document());
        }else{
            final Pattern objPattern = Pattern.compile("^" + Pattern.quote(strAddPrefix) + ".+$");
            objResult = collection.deleteMany(new Document("_id", objPattern));
        }
        // True whenever the driver returned a result, regardless of how many documents were
        // deleted.
        return objResult != null;
    }
    /**
     * 保存数据
     * @param objData - 数据
     * @return 有更新返回true，无更新返回false
     * @throws Exception 
     */
    protected boolean saveData(Document objData) throws Exception{
        UpdateResult result = null;
        List<String> lstRemove = new ArrayList<>();
        Map<String, Map<String, Object>> mapAdd = new HashMap<>();
        for (String strKey : objData.keySet()){
            int nIndex;
            // Only keys with a dot after the first character are split, at the first dot, so
            // "addr.city"="X" and "addr.zip"="1" become "addr" holding {city:X, zip:1}, and
            // "a.b.c" becomes "a" holding key "b.c".
            if ((nIndex = strKey.indexOf('.')) > 0){
                final String strFieldName = strKey.substring(0, nIndex);
                Map<String, Object> mapField = mapAdd.get(strFieldName);
                if (mapField == null){
                    mapField = new HashMap<>();
                    mapAdd.put(strFieldName, mapField);
                }
                mapField.put(strKey.substring(nIndex + 1), objData.get(strKey));
                lstRemove.add(strKey);
            }
        }
        // Keys are removed after the scan so the key set is not modified while it is being
        // iterated.
        for (String strKey : lstRemove){
            objData.remove(strKey);
        }
        for (String strKey : mapAdd.keySet()){
            // A nested map replaces any plain value that already had the same top-level name.
            objData.put(strKey, mapAdd.get(strKey));
        }
        // With cleaning the old data was deleted at construction, so a plain insert is used; an
        // _id repeated within the run makes insertOne throw.
        if (m_dup.isTaskClean()){   //清空旧数据
            m_collection.insertOne(objData);
        }else if (m_dup.isTaskGenID() || m_dup.isTaskReplace()){
            // Upsert keyed by _id overwrites an existing document or inserts a new one.
            result = m_collection.replaceOne(new Document("_id", objData.get("_id")), objData, new ReplaceOptions().upsert(true));
        }else{
            // Otherwise an existing _id is reported to the task as skipped and the record is not
            // written.
            if (m_collection.count(new Document("_id", objData.get("_id"))) > 0){
                m_dup.skip();
                return false;
            }
            m_collection.insertOne(objData);
        }
        if (result == null){
            log.info("更新ID为：{}的数据失败：{}", objData.get("_id"), result != null ? result : "");
        }
        return true;
    }
    public ToMongoDBMXBean getMBean(){
        if (m_mBean == null){
            m_mBean = new ToMongoDBMBean();
        }
        return m_mBean;
    }

}
