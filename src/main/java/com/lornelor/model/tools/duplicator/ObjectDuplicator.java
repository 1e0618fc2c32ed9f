/*
 * Copies objects of one kind (catalog, data, user or relation) from a source library to the task's
 * target library through managers obtained from ModelFactory. procData reads the type, skipBySize
 * and idFrom settings and picks matching source and target managers. It then walks the source ID
 * list page by page, loads each object and creates it in the target. With skipBySize, equal source
 * and target totals end the task early, and idFrom filters IDs numerically or as text. The source
 * find result is closed however procData leaves.
 */
package com.lornelor.model.tools.duplicator;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.util.StringUtils;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 将一个库中的对象数据复制到另一个库中。
 */
public class ObjectDuplicator extends ToMongoDBAbstract  {

    private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.util.ObjectDuplicator");

    /**
     * Codes for the type setting; TYPE_UNKNOW marks text that matches none of the four names.
     */
    private static final int TYPE_UNKNOW = 0;

    private static final int TYPE_CATALOG = 1;

    private static final int TYPE_DATA = 2;

    private static final int TYPE_USER = 3;

    private static final int TYPE_RELATION = 4;

    /**
     * 入口方法。
     * 
     * @param arrayArg 命令行参数
     * 
     * @throws IOException 读取配置文件错误
     */
    public static void main(String[] arrayArg) throws IOException {

        new ObjectDuplicator().process(arrayArg);
    }

    /**
     * 根据配置进行数据复制操作。
     * 
     * @param nIndex       第几个设置
     * @param strTaskID    设置ID
     * @param objNode      设置节点
     * @param strFrom      复制前库名
     * @param mapField     字段设置
     * @param lstNewField  新字段设置
     * @return 复制结果描述
     * 
     * @throws Exception 复制过程中出现异常
     */
    @Override
    protected TaskResult procData(int nIndex, String strTaskID, Node objNode, String strFrom, Map<String, FieldSetting> mapField, List<FieldSetting> lstNewField) throws Exception {
        FindResult<BaseObject> objResultFrom = null;
        String strType = XMLProperties.getText(objNode, "type", false);
        // skipBySize is on only when Util.isTrue accepts the setting text.
        boolean bSkipBySize = Util.isTrue(XMLProperties.getText(objNode, "skipBySize", false));
        String strIDFrom = XMLProperties.getText(objNode, "idFrom", true);
        // -1 means no numeric lower bound; it stays when idFrom is absent or not a whole number,
        // because Long.parseLong throws NumberFormatException for both null and non-numeric text.
        long lIDFrom = -1;
        try {
            lIDFrom = Long.parseLong(strIDFrom);
        }
        catch(NumberFormatException e) {}

        int nType;
        if (strType == null) {
            return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的type不正确！");
        }
        else {
            // Names match case-insensitively, so Data and DATA both select data objects; any other
            // text ends the task with a failure result.
            if ("catalog".equalsIgnoreCase(strType)) {
                nType = TYPE_CATALOG;
            }
            else if ("data".equalsIgnoreCase(strType)) {
                nType = TYPE_DATA;
            }
            else if ("user".equalsIgnoreCase(strType)) {
                nType = TYPE_USER;
            }
            else if ("relation".equalsIgnoreCase(strType)) {
                nType = TYPE_RELATION;
            }
            else {
                nType = TYPE_UNKNOW;
                return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的type不正确：" + strType);
            }
        }

        BaseObjectMgr objMgrFrom;
        BaseObjectMgr objMgrTo;
        // Each type pairs a source manager for strFrom with a target manager for the task target.
        switch(nType) {
            case TYPE_CATALOG:
                objMgrFrom = ModelFactory.getCatalogMgr(strFrom);
                objMgrTo = ModelFactory.getCatalogMgr(getTaskTo());
                break;

            case TYPE_DATA:
                objMgrFrom = ModelFactory.getDataMgr(strFrom);
                objMgrTo = ModelFactory.getDataMgr(getTaskTo());
                break;

            case TYPE_USER:
                objMgrFrom = ModelFactory.getUserMgr(strFrom);
                objMgrTo = ModelFactory.getUserMgr(getTaskTo());
                break;

            case TYPE_RELATION:
                objMgrFrom = ModelFactory.getRelationMgr(strFrom);
                objMgrTo = ModelFactory.getRelationMgr(getTaskTo());
                break;

            default:
                return new TaskResult(false, 0, 0, "第" + nIndex + "个设置" + strTaskID + "的type不支持：" + nType);
        }

        try {
            long lStartTime = System.currentTimeMillis();
            // Searches the source with no find property; size() of the result is then used as the
            // number of objects to copy.
            objResultFrom = objMgrFrom.find((FindProperty) null, null, true, 1, 1000);

            // 获取来源库的总数
            long nTotal = objResultFrom.size();
            setTaskTotal(nTotal);

            if (nTotal > 0) {
                int nPageNum = 1;
                Iterator<Object> iter = objResultFrom.getIDIterable().iterator();
                // With skipBySize, a target already holding as many objects as the source, for
                // example 5000 and 5000, is skipped with a non-success result. A negative target
                // total is reported as a failed count, and differing totals go on to a full copy.
                if (bSkipBySize) {
                    long lTargetTotal = objMgrTo.getTotal();
                    if (nTotal == lTargetTotal) {
                        return new TaskResult(false, nTotal, (int)lTargetTotal, "库：" + strFrom + " 和库：" + getTaskTo() + " 的" + strType + "数据量均为：" + StringUtils.numberToStr(nTotal) + " 跳过不处理！");
                    }
                    else if (lTargetTotal < 0) {
                        return new TaskResult(false, nTotal, (int)lTargetTotal, "获取" + getTaskTo() + "总数失败：" + objMgrTo.getErrorMessage());
                    }
                }

                log.info("从：" + strFrom + " 到：" + getTaskTo() + " 的" + strType + "数据共有：" + StringUtils.numberToStr(nTotal) + " 查询耗时：" + StringUtils.timeToStr(System.currentTimeMillis() - lStartTime));
                lStartTime = System.currentTimeMillis();
                // The process and read timers start here, after the query time has been logged.
                m_lProcStartTime = lStartTime;
                m_lReadStartTime = lStartTime;
                long lID;
                String strID;

                // Runs once per counted source object rather than until the IDs run out, so the
                // total from the first query bounds the work; isStop lets the task end early.
                for (int nCur = 0; nCur < nTotal && !isStop(); nCur++) {
                    // When the current page's IDs are used up, the next page is set on the same
                    // result and the same iterator is read again.
                    if (!iter.hasNext()) {
                        nPageNum++;
                        objResultFrom.setPage(nPageNum, -1);
                    }
                    Object objID = iter.next();
                    lID = -1;
                    // A null ID is logged and skipped without counting progress.
                    if (objID == null) {
                        log.warn("获取" + strFrom + "的第" + (nCur + 1) + "条数据ID失败：" + objMgrFrom.getErrorMessage());
                    }
                    else {

                        strID = objID.toString();
                        // 判断ID范围
                        if (lIDFrom > 0) {
                            try {
                                lID = Long.parseLong(strID);
                                if (lID < lIDFrom) {
                                    continue;
                                }
                            }
                            catch(NumberFormatException e) {}
                        }
                        // Records reach the text test when no numeric bound applies, either
                        // because idFrom is not a positive number or because the ID is not
                        // numeric. They are then kept when there is no idFrom or the ID is not
                        // below idFrom in case-insensitive text order.
                        if (lID != -1 || strIDFrom == null || strID.compareToIgnoreCase(strIDFrom) >= 0) {

                            // The object is loaded by ID only after it passes the filter.
                            BaseObject objFrom = objMgrFrom.get(objID);

                            // 开始写入
                            m_lWriteStartTime = System.currentTimeMillis();
                            // Read time accumulates up to the moment writing starts, whether or
                            // not the load succeeded.
                            m_lTotalRead += m_lWriteStartTime - m_lReadStartTime;

                            if (objFrom == null) {
                                log.warn("获取" + strFrom + "的第" + (nCur + 1) + "条数据失败：" + objMgrFrom.getErrorMessage());
                            }
                            else {
                                BaseObject objTo;
                                // In replace mode every source object is created in the target
                                // with the create flag true. Otherwise an object already present
                                // under the same object ID is left as it is, and only missing ones
                                // are created.
                                if (isTaskReplace()) {
                                    objTo = objMgrTo.create(objFrom, true);
                                }
                                else {
                                    objTo = objMgrTo.get(objFrom.getObjectId());
                                    if (objTo == null) {
                                        objTo = objMgrTo.create(objFrom, true);
                                    }
                                }

                                // A failed copy is logged with the target manager's error and is
                                // still counted as processed.
                                if (objTo == null) {
                                    log.warn("复制第" + nCur + "个数据，ID为：" + (objFrom != null ? objFrom.getObjectId() : "") + "的数据失败：" + objMgrTo.getErrorMessage());
                                }

                                countTotal();
                            }
                        }
                    }

                }

                // The success result sets the source total against a fresh target total taken
                // after the loop.
                long lTargetTotal = objMgrTo.getTotal();
                return new TaskResult(true, nTotal, (int)lTargetTotal, " 的" + strType + "数据，");
            }
            // A source total of zero or less gives a non-success result with that total in both
            // places.
            return new TaskResult(false, nTotal, (int)nTotal, " 类型" + strType + "没有数据。");
        }
        finally {
            // objResultFrom is still null if find threw, hence the check.
            if (objResultFrom != null) {
                objResultFrom.close();
            }
        }
    }
}
