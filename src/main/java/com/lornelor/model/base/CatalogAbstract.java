/*
 * Binds the wrapper to catalog records held by CatalogMgr, which form a tree: roots are found by
 * owner, children via findDown, the parent via getUp, and siblings keep an order number. A catalog
 * can also be assigned data records. Each assignment is a CatalogDataRelation that subclasses wrap
 * through getDataRelation, and wrapping via get(CatalogDataRelation) links the relation wrapper
 * back to this catalog wrapper.
 */
package com.lornelor.model.base;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.catalog.CatalogMgr;
import com.lornelor.model.data.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CatalogAbstract<TargetClass extends BaseAbstract<?, ?, ?>, DataClass extends DataAbstract<?>, DataRelationClass extends CatalogDataRelationAbstract<?, ?, ?>>
		extends BaseAbstract<TargetClass, Catalog, CatalogMgr> implements Serializable {
	public static final long		serialVersionUID	= 1L;

	/**
	 * Subclass hook that wraps one catalog-data relation record in the subclass's relation type.
	 */
	protected abstract DataRelationClass getDataRelation(CatalogDataRelation dataRelation);

	/** 空的数据和分类的关联关系数组 */
	protected abstract DataRelationClass[] getDataRelationEmptyArray();

	public CatalogAbstract(String providerName, int tranID) {
		super(providerName, tranID);
	}

	@Override
	protected CatalogMgr getMgr(String providerName, int tranID) {
		return ModelFactory.getCatalogMgr(providerName, tranID);
	}

	/**
	 * 通过数据与分类的关联对象创建数据与分类关联对象
	 * 
	 * @param data
	 * @return
	 */
	protected DataRelationClass get(CatalogDataRelation data) {
		// Setting m_catalogMgr lets the relation wrapper's getCatalog wrap its catalog. addData
		// and findAssignData call getDataRelation directly, so their results carry only what
		// getDataRelation itself sets.
		DataRelationClass dataRelation = getDataRelation(data);
		if (dataRelation != null) {
			dataRelation.m_catalogMgr = this;
		}
		return dataRelation;
	}

	protected CatalogAbstract(Catalog data) {
		super(data);
	}

	@Override
	protected boolean checkData(Catalog data) {
		return true;
	}

	@Override
	protected void createInit(TargetClass data) {
		// 默认不做任何事
	}

	/**
	 * 查找当前类别里的子类别
	 * 
	 * @return 子类别
	 */
	@SuppressWarnings("unchecked")
	public TargetClass[] findDown() {
		// Children come from the record's findDown(1). Each is wrapped with get, and checkData is
		// not applied.
		Catalog[] downs = getData().findDown(1);
		List<TargetClass> result = new ArrayList<TargetClass>(downs.length);
		for (Catalog down : downs) {
			result.add(get(down));
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * 查找ownerId拥有的全部顶级类别
	 * 
	 * @param ownerId 所有者的用户ID
	 * @return 顶级类别
	 */
	@SuppressWarnings("unchecked")
	public TargetClass[] findRoot(String ownerId) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		// Nulls and paging of page 1, size -1 are passed to the manager. Roots are wrapped without
		// the checkData filter.
		FindResult<Catalog> findResult = (FindResult<Catalog>) m_mgr.findRoot(ownerId, null, null, true, 1, -1);
		for (Catalog data : findResult) {
			result.add(get(data));
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * 添加一个子类别
	 * 
	 * @param down 子类别
	 * @return true添加成功
	 */
	@SuppressWarnings("unchecked")
	public boolean addDown(TargetClass down, int orderBefore) {
		// Reads the child wrapper's m_data directly; an unloaded child therefore passes null to
		// the record instead of throwing.
		return getData().addDown(((CatalogAbstract<TargetClass, DataClass, DataRelationClass>) down).m_data, orderBefore);
	}

	/**
	 * 在当前类别中产生子类别，并设置其所有者
	 * 
	 * @param orderBefore 显示顺序
	 * @return 子类别
	 */
	@SuppressWarnings("unchecked")
	public TargetClass createDown(String name, Object ownerUserID, Map<String, Object> props, int status, int orderBefore) {
		// The child is made by the record, then wrapped, initialised with createInit and saved. It
		// returns null if the record or the wrapper comes back null.
		Catalog down = getData().createDown(name, ownerUserID, props, status, orderBefore);
		if (down != null) {
			TargetClass result = get(down);
			if (result != null) {
				createInit(result);
				result.save();
				return result;
			}
		}
		return null;
	}

	/**
	 * 创建顶级分类
	 * 
	 * @param name 分类名称
	 * @param ownerUserID 所有者ID
	 * @param props 属性
	 * @param status 状态
	 * @param orderBefore 显示位置（当前分类显示在哪个分类前）
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public TargetClass createRoot(String name, Object ownerUserID, Map<String, Object> props, int status, int orderBefore) {
		// Unlike createDown, the root is neither passed to createInit nor saved here.
		Catalog root = m_mgr.create(name, ownerUserID, null, props, status, orderBefore);
		return root != null ? get(root) : null;
	}

	/************************* 数据分配 ******************************/

	/**
	 * 给当前类别添加数据
	 * 
	 * @param data
	 * @return 返回数据与分类的关联对象
	 */
	@SuppressWarnings("unchecked")
	public DataRelationClass addData(DataClass data) {
		// The assigned record is read from the data wrapper's m_data field, not through getData,
		// so an unloaded wrapper passes null.
		CatalogDataRelation relation = getData().addData((Data) data.m_data);
		return relation != null ? getDataRelation(relation) : null;
	}

	/**
	 * 查找当前类别分配的数据
	 * 
	 * @return 分配的数据
	 */
	@SuppressWarnings("unchecked")
	public DataRelationClass[] findAssignData() {
		List<DataRelationClass> result = new ArrayList<DataRelationClass>();
		FindResult<CatalogDataRelation> findResult = getData().findData();
		for (CatalogDataRelation data : findResult) {
			// Relations whose data record cannot be loaded are logged with provider, catalog id
			// and relation id, and left out of the result.
			if (data.getData() != null) {
				result.add(getDataRelation(data));
			} else {
				Catalog catalog = data.getCatalog();
				log.info("库{}中类别：{}关联的数据关联关系：{}的数据无法加载", data.getProviderName(), catalog != null ? catalog.getObjectId() : "", data.getObjectId());
			}
		}
		return result.toArray(getDataRelationEmptyArray());
	}

	/**
	 * 查找当前类别分配的数据
	 * 
	 * @param condition 查找条件
	 * @return 分配的数据
	 */
	@SuppressWarnings("unchecked")
	public DataRelationClass[] findAssignData(FindProperty condition) {
		List<DataRelationClass> result = new ArrayList<DataRelationClass>();
		FindResult<CatalogDataRelation> findResult = getData().findData(condition);
		for (CatalogDataRelation data : findResult) {
			// Unlike the overload without a condition, rows are not checked for loadable data
			// before wrapping.
			result.add(getDataRelation(data));
		}
		return result.toArray(getDataRelationEmptyArray());
	}

	/**
	 * 获取上级类别
	 * 
	 * @return 上级对象
	 */
	@SuppressWarnings("unchecked")
	public TargetClass getUp() {
		// Returns null when no record is loaded; otherwise the parent record is wrapped with get.
		return m_data != null ? get(getData().getUp()) : null;
	}

	/**
	 * 获取显示顺序排序号
	 * 
	 * @return
	 */
	public int getOrder() {
		// Returns -1 instead of throwing when no record is loaded.
		return m_data != null ? getData().getOrder() : -1;
	}

	/**
	 * 设置显示顺序
	 * 
	 * @param order 要更新的显示顺序
	 */
	public boolean setOrder(int order) {
		return getData().setOrder(order);
	}

	/**
	 * 向下移动排序，与显示排序较大的，相邻的交换排序号。
	 */
	public boolean moveOrderDown() {
		return getData().moveOrderDown();
	}

	/**
	 * 向上移动排序，与显示排序较小的，相邻的交换排序号。
	 */
	public boolean moveOrderUp() {
		return getData().moveOrderUp();
	}
}
