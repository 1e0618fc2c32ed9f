package com.lornelor.model.tools.duplicator;

import com.lornelor.model.PropertyDataType;

/**
 * 从数据表复制的目标接口。
 */
public interface ToInterface {

    /**
     * 生成一条新的数据记录。
     */
    public void newData();

    /**
     * 设置字段数据。
     * 
     * @param name 字段名
     * @param value 字段值
     * @param type 字段类型
     * @param isID 是否为ID字段
     */
    public void addField(String name, Object value, PropertyDataType type, boolean isID);

    /**
     * 写完一条数据记录。
     * 
     * @throws Exception 写入数据失败
     */
    public void saveData() throws Exception;

    /**
     * 任务完成后做一些扫尾的操作。
     * 
     * @throws Exception 实现类出现异常
     */
    public void finish() throws Exception;

    /**
     * 获取目标的名字。
     * 
     * @return 目标名字
     */
    public String getName();

    /**
     * 获取目标中的数据总数。
     * 
     * @return 数据总数
     */
    public int getTargetTotal();

    /**
     * 判断指定的ID的记录是否存在。
     * 
     * @param id ID
     * 
     * @return 是否存在
     */
    public boolean exists(Object id);

}
