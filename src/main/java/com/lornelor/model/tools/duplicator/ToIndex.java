/*
 * Writes records into the search index named after the task target, or after the task source when
 * no target is set, as one destination of the duplicator. A caller builds each record with
 * newData, then addField for the ID and each field, then saveData. saveData adds the document to
 * the index or, for delete tasks, removes it by ID, and finish commits whatever is still pending.
 * Saves are committed in batches, counted in m_count against m_queueSize, and both saving and the
 * final commit retry failures after a one-second pause. A management bean shares those two fields
 * and can trigger a commit, while a separate query object serves exists and getTargetTotal.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.PropertyDataType;
import com.lornelor.search.Criteria;
import com.lornelor.search.Indexer;
import com.lornelor.search.InputDocument;
import com.lornelor.search.Query;
import com.lornelor.search.QueryResult;
import com.lornelor.search.SearchException;
import com.lornelor.search.SearchFactory;
import com.lornelor.search.TextCriterion;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 将数据复制到索引服务器。
 */
public class ToIndex implements ToInterface {

    private static final Logger log = LoggerFactory.getLogger(ToIndex.class);

    public static final int DEFAULT_QUEUE_SIZE = 10000;

    /**
     * Created on the first getMBean call and reused afterwards.
     */
    private ToIndexMXBean m_mBean;

    // 目标名
    private String m_name;


    // 是否删除
    private boolean m_delete;

    /**
     * Indexer of the named search provider; all writes and commits go through it.
     */
    private Indexer m_indexer;
    

    /**
     * MBean实现。
     */
    public class ToIndexMBean implements ToIndexMXBean {

        @Override
        public int getQueueSize() {
            return m_queueSize;
        }

        /**
         * The bean is an inner class, so it changes the live field of its ToIndex, and a new queue
         * size applies from the next save.
         */
        @Override
        public void setQueueSize(int queueSize) {
            m_queueSize = queueSize;
        }

        /**
         * Reports the saves made since the last batched commit.
         */
        @Override
        public int getQueueCount() {
            return m_count;
        }

        /**
         * Commits pending index changes on demand without resetting m_count.
         */
        @Override
        public void commit() {
            if (m_indexer != null) {
                m_indexer.commit();
            }
        }
    }

    public static interface ToIndexMXBean {

        public int getQueueSize();

        public void setQueueSize(int queueSize);

        public int getQueueCount();

        public void commit();
    }

    /**
     * Query object of the same provider, used only to count and look up documents.
     */
    private Query m_query;


    /**
     * Saves since the last batched commit; saveData resets it to 0 when it commits.
     */
    private int m_count = 0;

    /**
     * Batch threshold; zero or a negative value turns off batched commits in saveData.
     */
    private int m_queueSize;

    /**
     * Record being built; it stays null until newData runs, so addField and saveData need newData
     * first.
     */
    private InputDocument m_data;

    public ToIndex(DuplicatorAbstract dup, Node settingNode) {
        m_name = dup.getTaskTo();
        if (m_name == null) {
            m_name = dup.getTaskFrom();
        }
        // Delete tasks make saveData remove documents by the record ID instead of adding them.
        m_delete = (dup.getTaskOperation() == DuplicatorAbstract.OPERATION.DELETE);
        m_indexer = SearchFactory.getSearchProvider(m_name).getIndexer();

        // Taken from the queueSize setting, with DEFAULT_QUEUE_SIZE when none is given.
        m_queueSize = XMLProperties.getTextInt(settingNode, "queueSize", DEFAULT_QUEUE_SIZE);

        // A clean task deletes every document with empty criteria and commits before any record is
        // written.
        if (dup.getTaskClean()) {
            m_indexer.deleteDocument(new Criteria());
            m_indexer.commit();
        }

        m_query = SearchFactory.getSearchProvider(m_name).getQuery();
    }

    /**
     * 设置字段数据。
     * 
     * @param name 字段名
     * @param value 字段值
     * @param type 字段类型
     * @param isID 是否为ID字段
     */
    @Override
    public void addField(String name, Object value, PropertyDataType type, boolean isID) {
        // The ID goes into the document ID rather than a field, and delete tasks remove by it.
        if (isID) {
            m_data.setId(value);
        }
        else {
            // The index field name uses string type when the type is null or unknown, while the
            // value is converted with the type as given.
            m_data.addField(m_indexer.getIndexFieldName(name, (type != null && type != PropertyDataType.TYPE_UNKNOWN) ? type : PropertyDataType.TYPE_STRING), toTypedValue(value, type));
        }
    }

    @Override
    public void finish() throws Exception {
        if (m_indexer != null) {
            // n counts down from 3 to 0, giving up to four commit attempts one second apart. After
            // the last failure the error is wrapped in SearchException, and an interrupt during
            // the pause ends the retries without an exception.
            int n = 3;
            for(; n >= 0; n--) {
                try {
                    m_indexer.commit();
                    break;
                }
                catch(Exception e) {
                    if (n <= 0) {
                        log.error("任务结束时提交索引服务器多次仍然异常：{}", e.getMessage());
                        throw new SearchException(e);
                    }
                    try {
                        log.info("提交索引服务器异常：{}", e.getMessage());
                        Thread.sleep(1000);
                    }
                    catch(InterruptedException ex) {
                        break;
                    }
                }
            }

        }
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public int getTargetTotal() {
        // Commits first so that documents still waiting in the batch are included in the count.
        if (m_indexer != null) {
            m_indexer.commit();
        }
        // Only the total of a match-all query is used.
        QueryResult result = m_query.query(new Criteria(), 1, 1);
        return (int) result.getTotal();
    }

    @Override
    public void newData() {
        // Starts a fresh record; the previous one is dropped.
        m_data = new InputDocument();
    }

    @Override
    public void saveData() throws Exception {
        if (m_indexer != null) {
            // Up to four attempts as in finish; each retry repeats the add or delete, including
            // when only the batched commit failed.
            int n = 3;
            for(; n >= 0; n--) {
                try {
                    if (m_delete) {
                        m_indexer.deleteDocument(String.valueOf(m_data.getId()));
                    }
                    else {
                        m_indexer.addDocument(m_data);
                    }
                    // Trace with queueSize 10000: m_count rises by one per save, and the save that
                    // finds it at 10001 commits and resets it to 0, so each commit covers 10002
                    // saves.
                    if (m_queueSize > 0 && m_count > m_queueSize) {
                        m_indexer.commit();
                        m_count = 0;
                        break;
                    }
                    m_count++;
                    break;
                }
                catch(Exception e) {
                    // A missing ID, a configuration error or an invalid search expression is
                    // rethrown at once without retry; other errors go on to the retry logic.
                    if (e instanceof SearchException) {
                        SearchException ex = (SearchException) e;
                        if (ex.getErrorCode() == SearchException.ErrorCode.ERR_DATA_NO_ID) {
                            log.error("数据中不包含<idField>中设置的ID字段！索引数据：{}", m_data);
                            throw ex;
                        }
                        else if (ex.getErrorCode() == SearchException.ErrorCode.ERR_CONFIG || ex.getErrorCode() == SearchException.ErrorCode.ERR_INVALID_SEARCH_EXPRESSION) {
                            throw ex;
                        }
                    }

                    if (n <= 0) {
                        log.error("提交索引服务器多次仍然异常：{}", e.getMessage(), e);
                        throw new SearchException(e);
                    }
                    // An interrupt during the one-second pause ends the loop without an exception,
                    // and the record is left unsaved.
                    try {
                        log.info("索引服务器操作异常：{}", e.getMessage());
                        Thread.sleep(1000);
                    }
                    catch(InterruptedException ex) {
                        break;
                    }
                }
            }

        }
    }

    /**
     * 获取MBean对象。
     * 
     * @return MBean对象
     */
    public ToIndexMXBean getMBean() {
        // Created lazily, so repeated calls share one bean.
        if (m_mBean == null) {
            m_mBean = new ToIndexMBean();
        }
        return m_mBean;
    }

    @Override
    public boolean exists(Object id) {
        // Matches the id field against the ID's string form; any hit counts as present.
        QueryResult result = m_query.query(new Criteria().addCriterion(new TextCriterion("id", String.valueOf(id))), 1, 1);
        return result.getTotal() > 0;
    }

    /**
     * Converts a field value to the Java type matching the index type; numeric and date text is
     * parsed, and a null type leaves the value untouched.
     */
    private Object toTypedValue(Object value, PropertyDataType type) {
        // 未指定类型时保持原值
        if (type == null) {
            return value;
        }
        switch (type) {
            // A Boolean passes through. Text 1, true or enable becomes true, and 0, false or
            // disable becomes false, with the words compared case-insensitively; any other text
            // becomes null.
            case TYPE_BOOLEAN:
                if (value instanceof Boolean) {
                    break;
                }
                else if (value != null) {
                    String str = value.toString();
                    return ("1".equals(str) || "true".equalsIgnoreCase(str) || "enable".equalsIgnoreCase(str)) ? Boolean.valueOf(true) : ("0".equals(str) || "false".equalsIgnoreCase(str) || "disable".equalsIgnoreCase(str)) ? Boolean.valueOf(false)
                        : null;
                }
                break;

            case TYPE_DATE:
                if (value instanceof Date) {
                    break;
                }
                else if (value != null) {
                    // A non-Date value is parsed from its text by StringUtils.toDate.
                    return StringUtils.toDate(value.toString());
                }
                break;

            // For the numeric types a Number is converted with the Number methods and text is
            // parsed. Text that does not parse, such as 12.5 for an int, is returned unchanged
            // rather than as null.
            case TYPE_DOUBLE:
            case TYPE_DOUBLE_TRIE:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                else if (value != null) {
                    try {
                        return Double.parseDouble(value.toString());
                    }
                    catch(Exception e) {}
                }
                break;

            case TYPE_INT:
            case TYPE_INT_TRIE:
                // intValue truncates, so 3.9 becomes 3.
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                else if (value != null) {
                    try {
                        return Integer.parseInt(value.toString());
                    }
                    catch(Exception e) {}
                }
                break;

            case TYPE_LONG:
            case TYPE_LONG_TRIE:
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                else if (value != null) {
                    try {
                        return Long.parseLong(value.toString());
                    }
                    catch(Exception e) {}
                }
                break;

            // Types without a case, string among them, keep the value as it is.
            default:
                break;
        }

        return value;
    }

}
