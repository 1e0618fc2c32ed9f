package com.lornelor.model;

import com.lornelor.model.user.User;
import com.lornelor.util.XMLProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 基本数据对象管理类
 */
public interface BaseObjectMgr<DataClass extends BaseObject> extends Serializable {
	/**
	 * 配置中心名称
	 */
	public static final String DEFAULT_CONFIG_NAME = "def";

	/**
	 * 启动一个事务
	 * 
	 */
	public void beginTransactions();

	/**
	 * 回退事务
	 */
	public void rollback();

	/**
	 * 提交事务
	 *  
	 */
	public void commit();

	/**
	 * 获取事务ID
	 * 
	 * @return
	 */
	public int getTransactionID();

	/**
	 * 实例化一个新的数据对象
	 * 
	 * @return
	 */
	public DataClass newObject();

	/**
	 * 创建一个数据对象
	 * 
	 * @param obj 数据对象
	 * @param isErase 是否清除对应的垃圾桶中的记录，如果存在的话
	 * @return 新的数据对象
	 */
	public DataClass create(DataClass obj, boolean isErase);

	/**
	 * 删除指定的数据，注：删除后无法恢复
	 * 
	 * @param id 对象ID
	 * @return True/False
	 */
	public boolean delete(Object id);

	/**
	 * 删除指定的数据，注：删除后无法恢复
	 * 
	 * @param ids 对象ID组
	 * @return True/False
	 */
	public boolean delete(List<Object> ids);

	/**
	 * 删除指定用户下面的所有对象
	 * 
	 * @param userId 用户ID
	 * @return True/False
	 */
	public boolean deleteByUser(Object userId);

	/**
	 * 保存数据对象
	 * 
	 * @param obj
	 *            对象
	 * @return True/False
	 */
	public boolean save(DataClass obj);

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrorMessage();

	/**
	 * 获取当前操作用户
	 * @return 用户对象
	 */
	public User getOperator();

	/**
	 * Sets the operator by id, while getOperator returns it as a User. This matches the id-based
	 * user setters on BaseObject.
	 */
	public void setOperatorUserId(Object userId);

	/**
	 * 获取实现提供者
	 * 
	 * @return
	 */
	public MgrProvider getProvider();

	/**
	 * 获取实现提供者名称
	 * 
	 * @return
	 */
	public String getProviderName();

	/**
	 * 获取指定ID的数据对象
	 * 
	 * @param id
	 *            对象ID
	 * @return 数据对象
	 */
	public DataClass get(Object id);

	/**
	 * 获取配置文件
	 * 
	 * @return
	 */
	public XMLProperties getConfig();

	/**
	 * 获取配置文件中的一个节点
	 * 
	 * @param configName
	 *            配置名称，可用.分隔
	 * @return
	 */
	public XMLProperties getConfig(String configName);

	/**
	 * 获取所有的对象数量
	 * @return 对象数量
	 */
	public long getTotal();

	/**
	 * 获取指定用户的对象数量
	 * @param userId
	 * @return
	 */
	public long getTotal(Object userId);

	/**
	 * 查找对象
	 * 
	 * @param findProp
	 *            查找条件
	 * @param sortName
	 *            排序字段
	 * @param reverseSort
	 *            是否反向排序
	 * @param offset
	 *            起始索引
	 * @param limit
	 *            总共返回结果数量
	 * @return 查找结果
	 */
	public FindResult<DataClass> find(FindProperty findProp, String sortName, boolean reverseSort, int offset, int limit);

	/**
	 * 获取一条记录
	 * @param findProp
	 * @return
	 */
	public DataClass findOne(FindProperty findProp);

	/**
	 * 统计
	 * 
	 * @param stages
	 * @param groupBy
	 * @param isReverse
	 * @param offset
	 * @param limit
	 * @return
	 */
	public StatResult<Map<String, Object>> stat(StageOperator[] stages,
			String groupBy, boolean isReverse, int offset, int limit);
}
