/*
 * Wraps one assignment of a data record to a catalog and forwards order changes to it. The
 * relation keeps the catalog wrapper in m_catalogMgr, which getCatalog uses to wrap the relation's
 * catalog. Subclasses supply get(Data) so getAssignData can wrap the assigned record. findByDataId
 * lists the relations of one data record through the relation manager.
 */
package com.lornelor.model.base;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogDataRelationMgr;
import com.lornelor.model.data.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CatalogDataRelationAbstract<TargetClass extends BaseAbstract<?, ?, ?>, CatalogClass extends CatalogAbstract<?, ?, ?>, DataClass extends DataAbstract<?>>
		extends BaseAbstract<TargetClass, CatalogDataRelation, CatalogDataRelationMgr> implements Serializable {
	/**
	 * Hides the base class logger, so messages from this class are logged under this class's name.
	 */
	protected static Logger	log					= LoggerFactory.getLogger(CatalogDataRelationAbstract.class);
	public static final long	serialVersionUID	= 1L;

	/**
	 * 通过数据创建相应的对象
	 * 
	 * @param data
	 * @return
	 */
	protected abstract DataClass get(Data data);

	/** 构造类别管理类对象 */
	protected CatalogAbstract<?, ?, ?>	m_catalogMgr;

	/**
	 * 构造
	 * 
	 * @param catalog 类别管理对象
	 * @param data 数据对象
	 */
	protected CatalogDataRelationAbstract(CatalogAbstract<?, ?, ?> catalog, CatalogDataRelation data) {
		super(data);
		m_catalogMgr = catalog;
	}
	
	public CatalogDataRelationAbstract(CatalogAbstract<?, ?, ?> catalogMgr, String providerName, int tranID) {
		super(providerName, tranID);
		m_catalogMgr = catalogMgr;
	}

	@Override
	protected boolean checkData(CatalogDataRelation data) {
		return true;
	}

	@Override
	protected void createInit(TargetClass data) {
		// 默认不做任何事
	}

	@Override
	protected CatalogDataRelationMgr getMgr(String providerName, int tranID) {
		return ModelFactory.getCatalogDataRelationMgr(providerName, tranID);
	}

	protected CatalogAbstract<?, ?, ?> getCatalogMgr() {
		return m_catalogMgr;
	}

	/**
	 * 通过数据查找其所拥有的关联对象数组
	 * 
	 * @param dataId 数据ID
	 * @param propCondition 条件
	 * @param orderBy 排序方式
	 * @param orderASC 是否升序排序
	 * @param pageNum 查找第几页
	 * @param pageSize 每页大小
	 * @return 找到的数据
	 */
	@SuppressWarnings("unchecked")
	public TargetClass[] findByDataId(Object dataId, FindProperty propCondition, String orderBy, boolean orderASC, int pageNum, int pageSize) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		// Rows go through checkData and are wrapped with get; unlike the base list finds, no total
		// is reported.
		FindResult<CatalogDataRelation> findResult = (FindResult<CatalogDataRelation>) m_mgr.findByDataId(dataId, propCondition, orderBy, orderASC, pageNum, pageSize);
		for (CatalogDataRelation data : findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * 获取类别
	 * 
	 * @return 类别对象
	 */
	@SuppressWarnings("unchecked")
	public CatalogClass getCatalog() {
		// Wraps the relation's catalog record through the stored catalog wrapper; the cast follows
		// the class's type parameter and is unchecked.
		if (m_catalogMgr != null) {
			return (CatalogClass) m_catalogMgr.get(getData().getCatalog());
		}
		// Without a catalog wrapper, this logs an error and returns null instead of throwing.
		log.error("代码未实现构造类别管理对象");
		return null;
	}

	/**
	 * 获取数据对象
	 * 
	 * @return 数据对象
	 */
	public DataClass getAssignData() {
		// Throws via getData when no relation record is loaded.
		return get(getData().getData());
	}

	/**
	 * 获取排序号
	 * 
	 * @return 排序号
	 */
	public int getOrder() {
		return getData().getOrder();
	}

	/**
	 * 设置排序号
	 * 
	 * @param order
	 * @return
	 */
	public boolean setOrder(int order) {
		return getData().setOrder(order);
	}

	/**
	 * 向下移动排序
	 * 
	 * @return
	 */
	public boolean moveOrderDown() {
		return getData().moveOrderDown();
	}

	/**
	 * 向上移动排序
	 * 
	 * @return
	 */
	public boolean moveOrderUp() {
		return getData().moveOrderUp();
	}
}
