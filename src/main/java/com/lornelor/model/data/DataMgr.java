package com.lornelor.model.data;

import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindProperty;

import java.util.Map;

/**
 * 数据管理器。
 */
public interface DataMgr extends BaseObjectMgr<Data>
{
    /**
     * 对象类型名
     */
    String TYPE_NAME = "data";
    
    /**
     * These overloads add a catalog argument to the key, user and property form that DataMgr
     * inherits; the second one also takes a depth.
     */
    Data create(String key, Object userId, Object catalogId, Map<String, Object> props);
    Data create(String key, Object userId, Object catalogId, Map<String, Object> props, int depth);
    
    /**
     * 检索数据信息。
     * @param catalog 检索所在的分类
     * @param type 检索类型
     * @param key 检索的编号
     * @param props 额外的属性项
     * @param page 起始页码
     */
    long find(Object catalog, int type, Object key, FindProperty props, int page);
    
}
