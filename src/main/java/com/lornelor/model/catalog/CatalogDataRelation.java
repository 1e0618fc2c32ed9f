package com.lornelor.model.catalog;

import com.lornelor.model.BaseObject;
import com.lornelor.model.data.Data;

/**
 * 类别与数据的关联
 */
public interface CatalogDataRelation extends BaseObject {
	/**
	 * 获得关联的目录
	 * @return 关联的目录 
	 */
	public Catalog getCatalog();

	/**
	 * 获得关联的数据
	 * @return 关联的数据.
	 */
	public Data getData();

	/**
	 * Order of this relation within its catalog, kept apart from the catalog's own order among
	 * siblings.
	 */
	public int getOrder();
	/**
	 * 设置序号.
	 * @param iOrder 目录排序.
	 * @return 是否成功
	 */
	public boolean setOrder(int iOrder);

	
	
	
	public boolean moveOrderDown();
	
	public boolean moveOrderUp();
	
}
