package com.lornelor.model.catalog;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.data.Data;

import java.util.Map;

/**
 * Tree node of the catalog model: data relations, one optional parent and ordered children.
 * CatalogComparator sorts instances through these getters.
 */
public interface Catalog extends BaseObject {

	/**
	 * Position among siblings; the default CatalogComparator sorts by it ascending, so lower
	 * values come first.
	 */
	public int getOrder();
	/**
	 * 设置序号.
	 * @param iOrder 目录排序.
	 */
	public boolean setOrder(int iOrder);
	
	
	// 关联数据操作
	
	/**
	 * 加入一个数据到此目录下
	 * @param dataInst 数据实现类.
	 */
	public CatalogDataRelation addData(Data dataInst);
	/**
	 * 从此目录中删除一个数据
	 * @param dataInst 数据实现类.
	 */
	public boolean removeData(Data dataInst);
	/**
	 * 根据数据ID获得在此类别下的对应数据
	 * @param id 数据id.
	 */
	public CatalogDataRelation getDataRelation(Object id);
	/**
	 * 根据数据CDRID获得在此类别下的对应数据
	 * @param id CDR编号.
	 */
	public CatalogDataRelation getCatalogDataRelation(Object id);
	/**
	 * 查找属于此目录下所有文档。
	 * @return findResult 返回CatalogDataRelation的集合
	 */
	public FindResult<CatalogDataRelation> findData();
	/**
	 * 根据条件查找此目录下的数据关联。
	 * @param property 查询条件.
	 * @return findResult 返回CatalogDataRelation的集合
	 */
	public FindResult<CatalogDataRelation> findData(FindProperty property);
	
	// 上下级目录操作
	
	/**
	 * 获取上级类别(上级不是一定存在的)
	 * @return 返回上级类别 
	 */
	public Catalog getUp();

	/**
	 * 获取所有上级类别(上级不是一定存在的)
	 * @param isSelf 是否包括自己
	 * @return 返回所有上级类别 
	 */
	public Catalog[] getAllUp(boolean isSelf);
	
	/**
	 * 返回下一个目录
	 * @return catalog 下一个目录
	 */
	public Catalog getNextCatalog();
	/**
	 * 返回上一个目录
	 * @return catalog 上一个目录
	 */
	public Catalog getPreviousCatalog();
	/**
	 * 设置上级类别
	 * @param catalogInst 关联的目录实例
	 * @return 是否成功 
	 */
	public boolean setUp(Catalog catalogInst);

	/**
	 * 添加下级类别
	 * @param downCatalogInst 子类别实例
	 * @return 是否成功.
	 */
	public boolean addDown(Catalog downCatalogInst);

	/**
	 * 添加下级类别
	 * @param downCatalogInst 子类别实例
	 * @param type 内容标识符,应用自己定义
	 * @return 是否成功.
	 */
	public boolean addDown(Catalog downCatalogInst, int type);
	/**
	 * 添加下级类别
	 * @param sName 下级类别名称
	 * @return down 返回下级类别.
	 */
	public Catalog createDown(String sName);
	/**
	 * 添加下级类别
	 * @param sName 下级类别名称
	 * @param props 新下级类别属性值
	 * @return 下级类别.
	 */
	public Catalog createDown(String sName, Map<String, Object> props);
	/**
	 * 添加下级类别
	 * @param sName 下级类别名称
	 * @param objPermUser 权限用户
	 * @param props 新下级类别属性值
	 * @return down 返回下级类别.
	 */
	public Catalog createDown(String sName, Object objPermUser, Map<String, Object> props);
	/**
	 * 添加下级类别
	 * @param sName 下级类别名称
	 * @param objPermUser 权限用户
	 * @param props 新下级类别属性值
	 * @param iOrder 新下级类别次序
	 * @return 下级类别.
	 */
	public Catalog createDown(String sName, Object objPermUser, Map<String, Object> props, int iOrder);
	/**
	 * 添加下级类别
	 * @param sName 下级类别名称
	 * @param objPermUser 权限用户
	 * @param props 新下级类别属性值
	 * @param iOrder 新下级类别次序
	 * @param iType 内容标识符,应用自己定义
	 * @return 下级类别.
	 */
	public Catalog createDown(String sName, Object objPermUser, Map<String, Object> props, int iOrder, int iType);
	/**
	 * 删除下级类别
	 * @param catalogDestroy 要删除的下级类别
	 * @return 是否成功.
	 */
	public boolean removeDown(Catalog catalogDestroy);

	
	/**
	 * Returns sub-catalog ids instead of instances; the long[][] overloads take a parameter whose
	 * layout is defined by the implementation.
	 */
	public Object[] findDownIDs(int type);
	
	public Object[] findDownIDs(long[][] param);
	
	public Object[] findDownIDs(int type, long[][] param);
	
	/**
	 * Same selection as findDownIDs, but returns Catalog instances.
	 */
	public Catalog[] findDown(int type);
	
	public Catalog[] findDown(long[][] param);

	public Catalog[] findDown(int type, long[][] param);
	
	/**
	 * Shifts this catalog among its siblings; as elsewhere in this interface, the boolean reports
	 * success.
	 */
	public boolean moveOrderDown();
	
	public boolean moveOrderUp();

	public boolean reloadDownRelation();
	

	/**
	 * Fills this catalog from sourceCatalog; the flag also selects whether data relations are
	 * included.
	 */
	public boolean copy(Catalog sourceCatalog, boolean isContainCatalogData);
	
}
