/*
 * Reads rows from a source database table over JDBC and hands them, field by field, to a target
 * processor that a subclass builds in initTo. procData builds one WHERE clause from the task's
 * ID-start, filter and condition settings and counts the matching rows. It then selects them: all
 * columns, or only the ID and condition columns for a delete task. Each column is converted by
 * JDBC type in getRsData, field renames and value conversions are applied, and newData, addField
 * and saveData are called for each row. The last numeric ID is kept in m_lastId and shown, with
 * the table name, through the monitoring bean, and the last condition value is written back into
 * the task's setting node.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.PropertyDataType;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.util.StringList;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 数据复制继承抽象类
 *
 */
public abstract class DbToAbstract extends DuplicatorAbstract {
    /**
     * 日志记录
     */
    private static final Logger log = LoggerFactory.getLogger(DbToAbstract.class);
    /**
     * MBean接口，外接监控用
     */
    public interface DbToMXBean extends DuplicatorMXBean {
        /**
         * 获取源表名称
         * @return 表名称
         */
        String getTableName();

        /**
         * 获取当前跟踪ID
         * @return 当前ID
         */
        long getCurrentId();
    }

    /**
     * MBean实现，供外接监控使用
     */
    protected class DbToMBean extends GeneralDuplicatorMBean implements DbToMXBean {
        /**
         * 构造方法
         */
        protected DbToMBean() {
        }

        /**
         * 获取源表名称
         * @return 表名称
         */
        public String getTableName() {
            // m_tableName is set at the start of each procData call, so the bean reports the table
            // of the task most recently started. It is null before the first task.
            return m_tableName;
        }

        /**
         * 获取当前跟踪ID
         * @return 当前ID
         */
        public long getCurrentId() {
            // Stays -1 until a numeric ID has been read while save-config is on.
            return m_lastId;
        }
    }

    /**
     * 每个任务来源表名
     */
    protected String m_tableName;

    /**
     * 当前跟踪ID
     */
    protected long m_lastId = -1;

    /**
     * 初始化目标数据数据对象
     *
     * @param settingNode 配置项
     * @return 目标数据数据对象
     * @throws Exception 初始化异常
     */
    protected abstract ToInterface initTo(Node settingNode) throws Exception;

    /**
     * 获取MBean，供定时器事件使用
     * @return 新建的MBean
     */
    @Override
    protected DuplicatorMXBean getMBean() {
        // A new bean is built on each call. It reads this object's fields live, so every instance
        // shows the current values.
        return new DbToMBean();
    }

    /**
     * 获取字段值
     *
     * @param setting 字段转换设置
     * @param rs 数据库返回的结构集
     * @param value 需要转换的值
     * @return 转换后的值
     * @throws SQLException SQL异常
     */
    private final Object convertValue(FieldSetting setting, ResultSet rs, Object value) throws SQLException {
        // Asks the setting which column names the converted value refers to, reads each of them as
        // a string from the current row, and lets the setting substitute them. For example, two
        // referenced names lead to two getString calls and a two-element array.
        String[] varNames = setting.getValVarNames(value);
        String[] values = new String[varNames.length];
        int nLen = values.length;

        for (int n = 0; n < nLen; n++) {
            values[n] = rs.getString(varNames[n]);
        }

        return setting.convertValue(value, values);
    }

    /**
     * 获取结果集数据
     *
     * @param rs 结果集
     * @param index 字段索引号，注意从1开始
     * @param type 字段类型
     * @return 数值
     * @throws SQLException SQL异常
     * @throws IOException IO异常
     */
    private final Object getRsData(ResultSet rs, int index, int type) throws SQLException, IOException {
        // SQL NULL returns null before the type switch. Without this, primitive getters such as
        // getInt and getLong would turn NULL into 0 or false.
        if (rs.getObject(index) == null) {
            return null;
        }
        switch (type) {
            // Both this code and DATE are read as text and parsed by StringUtils.toDate. TIMESTAMP
            // is not listed, so it falls to the string default.
            case -101: // Oracle TIMESTAMP WITH TIME ZONE
            case Types.DATE:
                return StringUtils.toDate(rs.getString(index));
            case Types.BIT:
            case Types.BOOLEAN:
                return rs.getBoolean(index);
            case Types.BIGINT:
                return rs.getLong(index);
            // Example: a NUMERIC value 12.50 with scale 2 is returned as the Double 12.5, while 42
            // with scale 0 is returned as the Long 42.
            case Types.NUMERIC:
                // A column with a scale, such as an amount of money, keeps its fraction.
                return rs.getBigDecimal(index).scale() > 0 ? (Object) rs.getDouble(index) : (Object) rs.getLong(index);
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.BLOB:
                // The stream is read one byte at a time into a list of boxed bytes, then copied
                // into an array. A null stream gives an empty array.
                List<Byte> lstBytes = new ArrayList<Byte>();
                byte[] tmpBytes = new byte[1];

                InputStream inputStream = rs.getBinaryStream(index);
                if (inputStream != null) {
                    while (inputStream.read(tmpBytes) != -1) {
                        lstBytes.add(new Byte(tmpBytes[0]));
                    }
                    inputStream.close();
                }
                byte[] contents = new byte[lstBytes.size()];
                for (int n = 0; n < lstBytes.size(); n++) {
                    contents[n] = lstBytes.get(n).byteValue();
                }

                return contents;
            case Types.LONGVARCHAR:
                try {
                    return rs.getString(index);
                } catch (SQLException eSQL) {
                    // The error is logged unless SQLSTATE is "HY000", and it is rethrown in both
                    // cases.
                    if (!"HY000".equals(eSQL.getSQLState())) {
                        log.error("获取TEXT数据异常:" + eSQL.getSQLState() + "Code" + eSQL.getErrorCode() + eSQL.getMessage(), eSQL);
                    }
                    throw eSQL;
                }
            case Types.CHAR:
                // 单字符字段取第一个字符
                String value = rs.getString(index);
                // A one-character CHAR value becomes a Character. A longer or empty one is returned
                // unchanged.
                return value != null && value.length() == 1 ? Character.valueOf(value.charAt(0)) : value;
            case Types.INTEGER:
                return rs.getInt(index);
            case Types.FLOAT:
            case Types.DOUBLE:
                return rs.getDouble(index);
            case Types.CLOB:
                // CLOB读取为字符串
                Clob clob = rs.getClob(index);
                if (clob != null) {
                    // JDBC Clob positions start at 1, so this reads the whole value. A null Clob
                    // breaks out and is read again with getString below.
                    return clob.getSubString(1, (int) clob.length());
                }
                break;
            // Other types, such as VARCHAR and TIMESTAMP, come back as strings.
            default:
                break;
        }
        return rs.getString(index);
    }

    /**
     * 根据数据来源读取数据并且处理
     *
     * @param index 当前执行任务索引号
     * @param taskID 当前执行任务ID
     * @param settingNode 当前任务节点配置
     * @param from 当前任务来源数据源
     * @param fieldMap 字段设置
     * @param newField 需要增加的字段
     * @return 任务处理结果
     * @throws Exception 发生异常
     */
    @Override
    protected TaskResult procData(int index, String taskID, Node settingNode, String from, Map<String, FieldSetting> fieldMap, List<FieldSetting> newField) throws Exception {
        // conditionValue holds the condition column's value from the last processed row. The
        // finally block stores it in the setting node's "condition" child.
        String conditionColName = null;
        String conditionValue = null;
        int conditionCount = 0;

        StringBuffer sql = new StringBuffer();
        StringBuffer sqlQuery = new StringBuffer();
        StringBuffer sqlOrder = new StringBuffer();
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        ToInterface toProcessor = null;

        m_tableName = XMLProperties.getText(settingNode, "table", true);
        log.info("第{}个任务准备查询表：{}", index, m_tableName);

        try {
            connection = ConnectionManager.getConnection(from);
            // The same scroll-insensitive, read-only statement runs both the COUNT query and the
            // row query, fetching 2000 rows at a time.
            statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setFetchSize(2000);

            if (isStop()) {
                return new TaskResult(false, 0, 0, null, "停止处理！");
            }

            long startTime = System.currentTimeMillis();
            // sqlQuery holds the FROM and WHERE parts shared by COUNT and SELECT, so both queries
            // see the same conditions.
            sqlQuery.append(" FROM ").append(m_tableName);
            // 只查询指定ID之后的数据
            if (getTaskIdFrom() >= 0 && getTaskIDField() != null && getTaskIDField().length() > 0) {
                sqlQuery.append(conditionCount == 0 ? " WHERE " : " AND ");
                conditionCount++;
                sqlQuery.append(getTaskIDField()).append(" > ").append(getTaskIdFrom());
            }

            if (getTaskFilterColName() != null && getTaskFilterValue() != null) {
                // For "<>", NULLs are also matched, because "col <> v" is never true for NULL in
                // SQL. The parentheses keep the OR from mixing with later ANDs, as in "(status IS
                // NULL OR status <> 'x')".
                boolean isNotEquals = "<>".equals(getTaskFilterMatch());

                sqlQuery.append(conditionCount == 0 ? " WHERE " : " AND ");
                conditionCount++;
                if (isNotEquals) {
                    sqlQuery.append('(').append(getTaskFilterColName()).append(" IS NULL OR ");
                }
                sqlQuery.append(getTaskFilterColName()).append(' ').append(getTaskFilterMatch()).append(' ');
                try {
                    // A value that parses as a long is written unquoted. Otherwise it is quoted,
                    // with single quotes doubled, so O'Neil becomes 'O''Neil'.
                    sqlQuery.append(Long.parseLong(getTaskFilterValue()));
                } catch (NumberFormatException ex) {
                    sqlQuery.append('\'').append(getTaskFilterValue().replace("'", "''")).append('\'');
                }
                if (isNotEquals) {
                    sqlQuery.append(')');
                }
            }

            if (getTaskConditionColName() != null && getTaskConditionValue() != null) {
                conditionColName = getTaskConditionColName().trim();

                sqlQuery.append(conditionCount == 0 ? " WHERE " : " AND ");
                conditionCount++;
                sqlQuery.append(conditionColName).append(' ').append(getTaskConditionMatch()).append(' ');
                try {
                    sqlQuery.append(Long.parseLong(getTaskConditionValue()));
                } catch (NumberFormatException ex) {
                    sqlQuery.append('\'').append(getTaskConditionValue().replace("'", "''")).append('\'');
                }
                // 按条件字段排序，查询条件为<时倒序
                sqlOrder.append(" ORDER BY ").append(conditionColName);
                // Any match that starts with '<', including "<=" and "<>", sorts descending. Other
                // matches use the default ascending order.
                if (getTaskConditionMatch().charAt(0) == '<') {
                    sqlOrder.append(" DESC");
                }
            } else if (getTaskIDField() != null && getTaskIDField().length() > 0) {
                // Without a condition, rows are ordered by the ID field ascending. With neither a
                // condition nor an ID field, there is no ORDER BY.
                sqlOrder.append(" ORDER BY ").append(getTaskIDField()).append(" ASC");
            }
            sql.append("SELECT COUNT(*)").append(sqlQuery);
            rs = statement.executeQuery(sql.toString());
            int total;
            if (rs.next()) {
                total = rs.getInt(1);
            } else {
                total = 0;
            }
            // total decides whether any rows are processed. It also feeds the task total and the
            // skip-by-size check.
            setTaskTotal(total);
            rs.close();
            // sql is emptied and reused, so the SQL error log in the catch block shows whichever
            // query was being built last.
            sql.delete(0, sql.length());

            sql.append("SELECT ");
            // A delete task selects only the ID column, plus the condition column when one is set,
            // so that the condition value can still be tracked.
            if (getTaskOperation() == OPERATION.DELETE) {
                sql.append(getTaskIDField());
                if (getTaskConditionColName() != null && getTaskConditionValue() != null) {
                    sql.append(',').append(getTaskConditionColName());
                }
            } else {
                sql.append('*');
            }
            sql.append(sqlQuery).append(sqlOrder);
            log.debug("查询SQL：{}", sql.toString());
            rs = statement.executeQuery(sql.toString());

            if (isStop()) {
                return new TaskResult(false, 0, 0, null, "停止处理！");
            }

            // A local copy, so tracking can be switched off for this run when the ID is not
            // numeric, without changing the task setting.
            boolean isSaveConfig = isTaskSaveConfig();
            if (total > 0) {
                String strColumnName;
                int nColType;
                int nTotalColumn = 0;
                int idIndex = -1;
                Map<String, Integer> mapColumnNameAndType = null;
                StringList lstColumnName = null;

                // Delete tasks read no metadata. nTotalColumn stays 0, idIndex stays -1 and the
                // maps stay null, so the exists check and the column loop are skipped.
                if (getTaskOperation() != OPERATION.DELETE) {
                    ResultSetMetaData objMetaData = rs.getMetaData();
                    nTotalColumn = objMetaData.getColumnCount();
                    mapColumnNameAndType = new HashMap<String, Integer>(nTotalColumn);
                    lstColumnName = new StringList(nTotalColumn);
                    // 先把全部字段都记录下来
                    for (int nCol = 0; nCol < nTotalColumn; nCol++) {
                        strColumnName = objMetaData.getColumnName(nCol + 1);
                        nColType = objMetaData.getColumnType(nCol + 1);
                        lstColumnName.add(strColumnName);
                        mapColumnNameAndType.put(strColumnName, nColType);

                        // If several columns pass isIDField, the last one becomes idIndex.
                        if (isIDField(strColumnName)) {
                            idIndex = nCol;
                        }
                    }
                }

                if (isStop()) {
                    return new TaskResult(false, total, 0, null, "停止处理！");
                }

                // initTo runs only when total > 0, so an empty source never creates a target. A
                // null result returns before the try's finally has a processor to finish.
                toProcessor = initTo(settingNode);
                if (toProcessor == null) {
                    return new TaskResult(false, 0, 0, null, "第" + index + "个设置" + taskID + "设置不正确！");
                }

                if (isTaskSkipBySize()) {
                    long lTargetTotal = toProcessor.getTargetTotal();
                    // Only the counts are compared. For example, 1,000 rows in both source and
                    // target returns a failed result without copying anything.
                    if (total == lTargetTotal) {
                        return new TaskResult(false, total, (int) lTargetTotal, null,
                            "库：" + from + " 和库：" + getTaskTo() + " 的表" + m_tableName + " 的数据量均为：" + StringUtils.numberToStr(total) + " 跳过不处理！");
                    }
                }

                log.info("从：" + from + " 到：" + getTaskTo() + " 的表" + m_tableName + "数据共有：" + StringUtils.numberToStr(total) + " 查询耗时："
                    + StringUtils.timeToStr(System.currentTimeMillis() - startTime));

                if (isStop()) {
                    return new TaskResult(false, total, 0, null, "停止处理！");
                }

                // isStop is checked before each row. A stop leaves the earlier rows saved, and the
                // method still returns the success result below with the counts so far.
                while (!isStop() && rs.next()) {
                    // 不替换时跳过目标中已存在的数据
                    if (!isTaskReplace() && idIndex >= 0
                        && toProcessor.exists(getRsData(rs, idIndex + 1, mapColumnNameAndType.get(lstColumnName.get(idIndex)).intValue()))) {
                        // A skipped row is neither saved nor counted, and its read time is not
                        // added to m_lTotalRead.
                        continue;
                    }

                    // newData starts a fresh record for the row before any addField call.
                    toProcessor.newData();
                    if (getTaskOperation() != OPERATION.DELETE) {
                        for (int colIndex = 0; colIndex < nTotalColumn; colIndex++) {
                            String colName = lstColumnName.getString(colIndex);
                            Object value = getRsData(rs, colIndex + 1, mapColumnNameAndType.get(colName).intValue());
                            PropertyDataType newType = null;
                            boolean isId = isIDField(colName);
                            // The ID column is added here with the last argument true. It may be
                            // added again below under a FieldSetting's new name.
                            if (isId) {
                                // 记录当前跟踪ID
                                if (isSaveConfig) {
                                    // The first ID decides tracking. A non-numeric first ID turns
                                    // tracking off for the rest of the run. After that, each ID
                                    // overwrites m_lastId, so with ascending order it ends at the
                                    // last ID read.
                                    if (m_lastId < 0) {
                                        if (!(value instanceof Number)) {
                                            // 目前不支持非数字类型ID的跟踪，跳过该功能，但不影响数据的复制
                                            isSaveConfig = false;
                                        } else {
                                            m_lastId = ((Number) value).longValue();
                                        }
                                    } else {
                                        m_lastId = ((Number) value).longValue();
                                    }
                                }

                                String newColName = colName;
                                Object newVal;
                                // With ID generation on, the ID becomes a random UUID: a prefixed
                                // string when a prefix is set, otherwise a UUID object. The source
                                // value is kept in "_orig_id".
                                if (isTaskGenID()) {
                                    if (getTaskIDAddPrefix() != null) {
                                        newVal = getTaskIDAddPrefix() + UUID.randomUUID().toString();
                                    } else {
                                        newVal = UUID.randomUUID();
                                    }
                                    newType = PropertyDataType.TYPE_STRING;
                                    // 保存原ID
                                    toProcessor.addField("_orig_id", value, PropertyDataType.get(mapColumnNameAndType.get(colName)), false);
                                } else if (getTaskIDAddPrefix() != null) {
                                    // Example: prefix "u-" and ID 42 give "u-42", typed as a
                                    // string.
                                    newVal = getTaskIDAddPrefix() + value;
                                    newType = PropertyDataType.TYPE_STRING;
                                } else {
                                    newVal = value;
                                }
                                // Without an override, the target type comes from the JDBC column
                                // type through PropertyDataType.get.
                                if (newType == null || newType == PropertyDataType.TYPE_UNKNOWN) {
                                    newType = PropertyDataType.get(mapColumnNameAndType.get(colName));
                                }
                                toProcessor.addField(newColName, newVal, newType, true);
                            }

                            FieldSetting fieldSetting = fieldMap.get(colName);
                            String newColName;
                            Object newVal;
                            if (fieldSetting != null) {
                                newType = fieldSetting.getNewType();
                                if (fieldSetting.getNewName() != null) {
                                    // The identity check runs variable substitution only when the
                                    // setting returned a different object. A setting without a new
                                    // name keeps the column name but still applies its new type.
                                    Object objNewVal = fieldSetting.convertValue(value);
                                    // 值被转换时再替换其中引用的字段变量
                                    if (objNewVal != value) {
                                        objNewVal = convertValue(fieldSetting, rs, objNewVal);
                                    }
                                    newColName = fieldSetting.getNewName();
                                    newVal = objNewVal;
                                } else {
                                    newColName = colName;
                                    newVal = value;
                                }
                            } else if (isId) {
                                newVal = null;
                                newColName = null;
                            } else {
                                newColName = colName;
                                newVal = value;
                            }

                            // A null value, whether from SQL NULL or from a conversion, adds no
                            // field.
                            if (newVal != null) {
                                if (newType == null || newType == PropertyDataType.TYPE_UNKNOWN) {
                                    newType = PropertyDataType.get(mapColumnNameAndType.get(colName));
                                }
                                toProcessor.addField(newColName, newVal, newType, false);
                            }

                            // The condition column is matched case-insensitively. Each row
                            // overwrites the value, so the last processed row's value remains.
                            if (conditionColName != null && conditionColName.equalsIgnoreCase(colName)) {
                                conditionValue = value.toString();
                            }
                        }

                        // Added fields start from convertValue(null), then column references are
                        // filled in from the current row. A null start value adds nothing.
                        for (FieldSetting objSetting : newField) {
                            Object value = objSetting.convertValue(null);
                            if (value != null) {
                                toProcessor.addField(objSetting.getNewName(), convertValue(objSetting, rs, value), objSetting.getNewType(), false);
                            }
                        }
                    } else {
                        // For a delete task, the ID is read as a string and given the same prefix
                        // used when rows were copied. Its type comes from the field setting, or
                        // null without one.
                        String colName = getTaskIDField();
                        String id = rs.getString(colName);
                        FieldSetting fieldSetting = fieldMap.get(colName);

                        // The ID gets the same prefix as when it was added.
                        toProcessor.addField(colName, getTaskIDAddPrefix() != null ? getTaskIDAddPrefix() + id : id, fieldSetting != null ? fieldSetting.getNewType() : null, true);
                        if (conditionColName != null) {
                            conditionValue = rs.getString(conditionColName);
                        }
                    }

                    m_lWriteStartTime = System.currentTimeMillis();
                    // The time since m_lReadStartTime is added to m_lTotalRead before saveData,
                    // and the write start is recorded first.
                    m_lTotalRead = m_lTotalRead + (m_lWriteStartTime - m_lReadStartTime);
                    toProcessor.saveData();

                    // countTotal runs only for rows that were passed to saveData.
                    countTotal();
                }

                // m_lastId is returned only when it is greater than 0. A value of 0, or the
                // untracked -1, gives null.
                return new TaskResult(true, getTaskTotal(), toProcessor.getTargetTotal(), m_lastId > 0 ? m_lastId : null, " 的"
                    + m_tableName + "数据到" + toProcessor.getName() + "，");
            } else {
                // With no matching rows, the result is a failure with target count -1, and no
                // target is created.
                return new TaskResult(false, total, -1, null, "库：" + from + " 的表" + m_tableName + " 到库：" + getTaskTo() + " 没有数据跳过不处理！");
            }
        } catch (RuntimeException eRun) {
            throw eRun;
        } catch (SQLException ex) {
            // The log includes the SQL text that was built last, so a failing query can be seen.
            log.error("SQL异常：{}", sql.toString(), ex);
            throw ex;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (toProcessor != null) {
                // finish runs on every exit once a target exists, including the stop and
                // skip-by-size returns and exceptions.
                toProcessor.finish();
            }

            if (conditionValue != null) {
                // The value is written even after an exception, as long as at least one row set
                // it.
                XMLProperties.setChildText(settingNode, "condition", conditionValue);
            }

            // Closes the connection, the statement and the last result set. The COUNT result set
            // was closed earlier.
            ConnectionManager.close(connection, statement, rs);
        }
    }
}
