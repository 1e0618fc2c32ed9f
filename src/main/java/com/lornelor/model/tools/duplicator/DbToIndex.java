/*
 * Runs the database copy with an index as the target. initTo builds a ToIndex from the task's
 * setting node and keeps it in a field. The monitoring bean forwards queue size, queue count and
 * commit calls to that processor's own bean. main creates an instance and passes the command-line
 * arguments to process.
 */
package com.lornelor.model.tools.duplicator;

import java.io.IOException;

import org.w3c.dom.Node;

/**
 * <code>DbToIndex</code>
 * 该类用于将数据库数据复制到索引中
 */
public class DbToIndex extends DbToAbstract {
    /**
     * MBean接口，外接监控用
     */
    public interface DbToIndexMXBean extends DbToMXBean, ToIndex.ToIndexMXBean {
    }

    /**
     * MBean实现，供外接监控使用
     */
    protected class DbToIndexMBean extends DbToMBean implements DbToIndexMXBean {
        /**
         * 构造方法
         */
        public DbToIndexMBean() {
            super();
        }

        /**
         * 获取目标处理器的MBean
         *
         * @return 目标处理器的MBean，未初始化时为null
         */
        private ToIndex.ToIndexMXBean getBean() {
            // Returns null until initTo has run.
            return m_toProcessor != null ? m_toProcessor.getMBean() : null;
        }

        /**
         * @see com.lornelor.model.tools.duplicator.ToIndex.ToIndexMXBean#getQueueCount()
         */
        @Override
        public int getQueueCount() {
            // This and the two queue methods below need initTo to have run first, because getBean
            // returns null before then.
            return getBean().getQueueCount();
        }

        /**
         * @see com.lornelor.model.tools.duplicator.ToIndex.ToIndexMXBean#getQueueSize()
         */
        @Override
        public int getQueueSize() {
            return getBean().getQueueSize();
        }

        /**
         * @see com.lornelor.model.tools.duplicator.ToIndex.ToIndexMXBean#setQueueSize(int)
         */
        @Override
        public void setQueueSize(int queueSize) {
            getBean().setQueueSize(queueSize);
        }

        /**
         * @see com.lornelor.model.tools.duplicator.ToIndex.ToIndexMXBean#commit()
         */
        @Override
        public void commit() {
            // commit does nothing until a processor exists.
            if (getBean() != null) {
                getBean().commit();
            }
        }
    }

    /**
     * 目标数据处理器
     */
    private ToIndex m_toProcessor;

    /**
     * 获取MBean，供定时器事件使用
     *
     * @return 新建的MBean
     */
    @Override
    protected DuplicatorMXBean getMBean() {
        // A new bean is built on each call, but every bean reads the same m_toProcessor, so each
        // forwards to the latest processor.
        return new DbToIndexMBean();
    }

    /**
     * 初始化目标数据数据对象
     *
     * @param settingNode 配置项
     * @return 目标数据数据对象
     * @throws Exception 初始化异常
     */
    @Override
    protected ToInterface initTo(Node settingNode) throws Exception {
        // Each call replaces the stored processor, so the bean follows the task currently running.
        return m_toProcessor = new ToIndex(this, settingNode);
    }

    /**
     * 主函数
     *
     * @param args 主函数参数
     * @throws IOException 发生异常
     */
    public static void main(String[] args) throws IOException {
        new DbToIndex().process(args);
    }
}
