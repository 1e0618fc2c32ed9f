package com.lornelor.model.catalog;

import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;

import java.util.Map;

/**
 * Factory and query entry for catalogs. find and findRoot page with iStart and iCount and sort by
 * orderBy and bOrderDesc.
 */
public interface CatalogMgr extends BaseObjectMgr<Catalog> {

	/**
	 * Type name for catalog objects.
	 */
	public static final String TYPE_NAME = "catalog";

	/**
	 * 创建一个类目实例
	 * @param sName 类目名称
	 * @param iUpCatalogID 上级类目ID,null表示根类目
	 * @param props 类目属性
	 * @return catalog 创建的类目实例
	 */
	public Catalog create(String sName, Object iUpCatalogID, Object iUserID, Map<String, Object> props);

	/**
	 * 创建一个类目实例
	 * @param sName 类目名称
	 * @param iUpCatalogID 上级类目ID,null表示根类目
	 * @param props 类目属性
	 * @param iOrder 类目排序
	 * @param iType 类目内容标识符,用于应用开发定义
	 * @return catalog 创建的类目实例
	 */
	public Catalog create(String sName, Object iUpCatalogID, Object iUserID,
			Map<String, Object> props, int iOrder, int iType);


	/**
	 * Looks up a relation by its own id without going through a Catalog instance first.
	 */
	public CatalogDataRelation getCatalogDataRelation(Object iCDRID);

	/**
	 * 根据条件查找类别。
	 * @param upCatalogId 上级类型ID.
	 * @param orderBy 排序条件.
	 * @param bOrderDesc 是否降序.
	 * @param iStart 起始位置.
	 * @param iCount 结果数量.
	 */
	public FindResult<Catalog> find(Object upCatalogId, Object iUserID, FindProperty param, String orderBy, boolean bOrderDesc, int iStart, int iCount);

	/**
	 * 查找根下所有目录。
	 * @param iUserID 管理用户.
	 * @param orderBy 排序条件.
	 * @param bOrderDesc 是否降序.
	 * @param iStart 起始位置.
	 * @param iCount 结果数量.
	 */
	public FindResult<Catalog> findRoot(Object iUserID, FindProperty param, String orderBy, boolean bOrderDesc, int iStart, int iCount);
}
