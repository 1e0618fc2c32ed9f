package com.lornelor.model.relation;

import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;

import java.util.Map;

/**
 * 关系管理对象
 */
public interface RelationMgr extends BaseObjectMgr<Relation>
{
	/**
	 * 关系类型名称
	 */
	public static final String TYPE_NAME	= "relation";
	
    /**
     * 创建关系对象
     * @param type			关系类型 
     * @param fromId        起始对象ID
     * @param toId          目标对象ID
     * @param properties    属性
     * @param status        状态码
     * @return              返回创建的关系对象
     */
    public Relation create(String type, Object fromId, Object toId, Map<String, Object> properties, int status);

	/**
	 * 关系查找
	 * @param property
	 * @param fromId
	 * @param toId
     * @param type 			关系类型 
	 * @param toObject
	 * @param start
	 * @param count
	 * @return
	 */
	public abstract FindResult<Relation> find(FindProperty property, Object fromId, Object toId, String type, boolean toObject, int start, int count);

}
