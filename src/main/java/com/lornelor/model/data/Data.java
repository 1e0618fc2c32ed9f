package com.lornelor.model.data;

import com.lornelor.model.BaseObject;
import com.lornelor.model.catalog.Catalog;

/**
 * 关联着二进制数据对象接口。
 */
public interface Data extends BaseObject
{
    /**
     * 获取分类列表。
     * @return 如果没有任何分类，则返回一个无任何内容的分类数组 {@code (Catalog[0])}
     */
    Catalog[] getCatalogs();
    
    /**
     * 追加一个分类
     * @param catalog 要追加的分类
     */
    boolean addCatalog(Catalog catalog);
    
    /**
     * 删除指定的分类标识
     * @param catalog
     */
    boolean removeCatalog(Object catalog);
    
    /**
     * Copies content from the given object into this one; DataProxy forwards the call with the
     * flag unchanged.
     */
    boolean copy(Data data, boolean copyId);

}
