package com.lornelor.model.catalog;

import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;

/**
 * Manager for catalog-data relations. findByDataId pages with iStart and iCount and sorts by
 * orderBy and bOrderDesc.
 */
public interface CatalogDataRelationMgr extends BaseObjectMgr<CatalogDataRelation> {

	
	
	/**
	 * Looks up by the relation's own id.
	 */
	public CatalogDataRelation get(Object id);

	/**
	 * Looks up by the pair of catalog id and data id instead of the relation id.
	 */
	public CatalogDataRelation get(Object iCatalogID, Object iDataID);

	/**
	 * 根据条件查找指定属于一个目录下所有目录数据关联。
	 * @param catalogInst 目录实例.
	 * @return findResult 返回CatalogDataRelation的集合
	 */
	public FindResult<CatalogDataRelation> findByCatalog(Catalog catalogInst);
	/**
	 * 根据条件查找指定属于一个目录下所有自定义属性的目录数据关联。
	 * @param catalogInst 目录实例.
	 * @param param 查询条件.
	 * @return findResult 返回CatalogDataRelation的集合
	 */
	public FindResult<CatalogDataRelation> findByCatalog(Catalog catalogInst, FindProperty param);

	/**
	 * 根据条件查找指定一个数据下所有自定义属性的目录数据关联。
	 * @param iDataID 数据id.
	 * @param param 查询条件.
	 * @param orderBy 排序条件.
	 * @param bOrderDesc 是否降序.
	 * @param iStart 起始位置.
	 * @param iCount 结果数量.
	 */
	public FindResult<CatalogDataRelation> findByDataId(Object iDataID, FindProperty param, String orderBy, boolean bOrderDesc, int iStart, int iCount);

}
