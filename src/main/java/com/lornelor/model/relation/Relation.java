package com.lornelor.model.relation;

import com.lornelor.model.BaseObject;
import com.lornelor.model.data.Data;

/**
 * 用户对象关系
 */
public interface Relation extends BaseObject
{
	
	/**
	 * 获取相关的数据列表
	 * @return				返回数据列表，如果没有返回长度为0的数组
	 */
	public Data[] getData();
	
	/**
	 * 删除所有数据
	 * @return				返回删除是否成功
	 */
	public boolean removeData();
	
	/**
	 * 删除指定的数据
	 * @param dataId		要删除的数据对象ID
	 * @return				返回删除是否成功
	 */
	public boolean removeData(Object dataId);

	/**
	 * 添加关联数据
	 * @param dataId		添加的数据对象ID
	 * @return				返回添加是否成功
	 */
	public boolean addData(Object dataId);

    /**
     * 复制另外一个关系对象属性
     * @param source        被复制对象
     * @param metadata      是否复制元素数据
     * @return              返回复制是否成功
     */
    public boolean copy(Relation source, boolean metadata);
}
