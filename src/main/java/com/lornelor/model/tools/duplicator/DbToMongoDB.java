/*
 * Runs the database copy with MongoDB as the target. initTo builds a ToMongoDB from the task's
 * setting node and keeps it, and the monitoring bean forwards the target collection name from that
 * processor's bean. main creates an instance and passes the arguments to process.
 */
package com.lornelor.model.tools.duplicator;

import java.io.IOException;

import org.w3c.dom.Node;

/**
 * <code>DbToMongoDB</code>
 * 该类用于将数据存储到MongoDB中
 */
public class DbToMongoDB extends DbToAbstract {
    /**
     * MBean接口，外接监控用
     */
    public interface DbToMongoDBMXBean extends DbToMXBean, ToMongoDB.ToMongoDBMXBean {
    }

    /**
     * MBean实现，供外接监控使用
     */
    protected class DbToMongoDBMBean extends DbToMBean implements DbToMongoDBMXBean {
        /**
         * 构造方法
         */
        public DbToMongoDBMBean() {
            super();
        }

        /**
         * 获取目标处理器的MBean
         *
         * @return 目标处理器的MBean，未初始化时为null
         */
        private ToMongoDB.ToMongoDBMXBean getBean() {
            // Returns null until initTo has run.
            return m_toProcessor != null ? m_toProcessor.getMBean() : null;
        }

        /**
         * @see com.lornelor.model.tools.duplicator.ToMongoDB.ToMongoDBMXBean#getTaskToCollection()
         */
        public String getTaskToCollection() {
            // Needs initTo to have run first, because getBean returns null before then.
            return getBean().getTaskToCollection();
        }
    }

    /**
     * 目标数据处理器
     */
    private ToMongoDB m_toProcessor;

    /**
     * MBean管理对象
     */
    private DuplicatorMXBean m_mBean;

    /**
     * 获取MBean，供定时器事件使用
     *
     * @return the m_mBean
     */
    @Override
    protected DuplicatorMXBean getMBean() {
        // Unlike the base class, one bean is created lazily and reused. It reads m_toProcessor on
        // every call, so it shows the processor of later tasks too.
        if (m_mBean == null) {
            m_mBean = new DbToMongoDBMBean();
        }
        return m_mBean;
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
        // Replaced for each task, so the bean reports the collection of the task currently
        // running.
        return m_toProcessor = new ToMongoDB(this, settingNode);
    }

    /**
     * 主函数
     *
     * @param args 主函数参数
     * @throws IOException 发生异常
     */
    public static void main(String[] args) throws IOException {
        new DbToMongoDB().process(args);
    }
}
