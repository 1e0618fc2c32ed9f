/*
 * Wraps one stored record (m_data) and its manager (m_mgr) behind a typed object, where subclasses
 * supply get(DataClass) to wrap a record, getEmptyArray to type result arrays, and getMgr to
 * obtain the manager. An instance built from a provider name and transaction id holds only a
 * manager and works as a finder and factory (find, get by id, create). An instance built from a
 * record holds both, and forwards reads and writes such as name, owner, times, status, save,
 * reload and delete to that record. Every find builds a FindProperty, asks the manager for one
 * page, drops rows that checkData rejects and wraps the rest with get. Record accessors go through
 * getData, which throws ModelException when no record is loaded.
 */
package com.lornelor.model.base;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelException;
import com.lornelor.model.user.User;
import com.lornelor.util.EnumIntegerCode;
import com.lornelor.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAbstract<TargetClass extends BaseAbstract<?, ?, ?>, DataClass extends BaseObject, MgrClass extends BaseObjectMgr<DataClass>> implements Serializable {
	protected static final Logger log = LoggerFactory.getLogger(BaseAbstract.class);

	public static final long serialVersionUID = 1L;
	/**
	 * Null in manager-only instances; among the shown constructors, only the record constructor
	 * sets it.
	 */
	protected DataClass m_data;

	/**
	 * Comes from getMgr in the provider constructor, or from the record's own getObjectMgr in the
	 * record constructor.
	 */
	protected MgrClass m_mgr;

	/**
	 * 没有对象时，存储错误信息
	 */
	private String m_errorMessage;

	/** 通过数据对象构造 */
	protected abstract TargetClass get(DataClass data);

	/** 空的对象数组 */
	protected abstract TargetClass[] getEmptyArray();

	/** 对象管理类 */
	protected abstract MgrClass getMgr(String providerName, int tranID);

	/**
	 * getMgr runs here before any subclass constructor body, so overrides must not depend on
	 * subclass fields.
	 */
	public BaseAbstract(String providerName, int tranID) {
		m_mgr = getMgr(providerName, tranID);
	}

	/**
	 * A null record is logged with the concrete class name and rejected with ERR_NOTLOAD, so a
	 * wrapper built this way always has m_data.
	 */
	protected BaseAbstract(DataClass data) {
		if (data == null) {
			ModelException e = new ModelException("未加载数据", ModelException.ErrorCode.ERR_NOTLOAD);
			log.error("未加载数据！类名：{}", getClass().getName(), e);
			throw e;
		}
		m_data = data;
		// The cast is unchecked because of erasure, so a manager of the wrong type only fails
		// later, where m_mgr is used as MgrClass.
		@SuppressWarnings("unchecked")
		MgrClass t = (MgrClass) m_data.getObjectMgr();
		m_mgr = t;
	}

	/**
	 * 检查查询的数据是否有效
	 * 
	 * @param data
	 * @return true数据有效，false不理象
	 */
	protected boolean checkData(DataClass data) {
		// Hook used by the list finds to filter rows; the default accepts every row.
		return true;
	}

	/**
	 * Hook run on wrappers made by create and by get with autoCreate, before the caller sees them.
	 */
	protected void createInit(TargetClass data) {
		// 默认不做任何事
	}

	/**
	 * 创建一个新的数据对象
	 * 
	 * @return
	 * @throws ModelException
	 */
	@SuppressWarnings("unchecked")
	public TargetClass create() throws ModelException {
		try {
			// The new record is wrapped and initialised but not saved; callers must call save to
			// persist it.
			TargetClass result = get(m_mgr.<DataClass> newObject());
			createInit(result);
			return result;
		} catch (Exception e) {
			// Exceptions that are already ModelException pass through unchanged; any other
			// exception is wrapped, so callers only handle ModelException.
			throw (e instanceof ModelException) ? (ModelException) e : new ModelException(e);
		}
	}

	/**
	 * 删除当前数据
	 * 
	 * @return
	 */
	public boolean delete() {
		return getData().delete();
	}

	/**
	 * 是否存在当前数据
	 * 
	 * @return
	 */
	public boolean exist() {
		return getData().isLoad();
	}

	/**
	 * 加载看用户ID开头的数据
	 * 
	 * @param ownerUserId 用户ID
	 * @return 反回找到的数据
	 */
	public TargetClass[] find(String ownerUserId) {
		// Defaults: sort by _gen_time ascending, page 1, and a page size of -1, which is passed on
		// to the manager.
		return find(ownerUserId, "_gen_time", true, 1, -1, null);
	}

	public TargetClass[] find(String ownerUserId, String orderBy, boolean isOrderASC, int pageNum, int pageSize, long[] retTotal) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		// Equality test on the _owner field; the upper bound is unused for COMPARE_EQU and left
		// null.
		FindProperty propCondition = new FindProperty("_owner", ownerUserId, null, FindProperty.CompareType.COMPARE_EQU);
		FindResult<DataClass> findResult = m_mgr.find(propCondition, orderBy, isOrderASC, pageNum, pageSize);
		for (DataClass data : findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		// retTotal is an out-parameter: when a non-empty array is passed, slot 0 gets
		// findResult.size(), taken before checkData filtering, so it can be larger than the
		// returned array.
		if (retTotal != null && retTotal.length > 0) {
			retTotal[0] = findResult.size();
		}
		// Passing a zero-length array makes toArray build an array of the subclass's element type;
		// an empty result returns that zero-length array.
		return result.toArray(getEmptyArray());
	}

	/**
	 * 加载时间段的数据
	 * 
	 * @param timeBegin 开始时间
	 * @param timeEnd 结束时间
	 * @return 反回加载到的数据
	 */
	public TargetClass[] find(String timeBegin, String timeEnd) {
		return find(timeBegin, timeEnd, "_gen_time", true, 1, -1, null);
	}

	/**
	 * 加载时间段的数据
	 * 
	 * @param timeBegin 起始时间
	 * @param timeEnd 结束时间
	 * @param retTotal 反回符合条件的数据条数
	 * @return 反回找到的数据
	 */
	public TargetClass[] find(String timeBegin, String timeEnd, String orderBy, boolean isOrderASC, int pageNum, int pageSize, long[] retTotal) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		// Range condition on _gen_time, with both bounds parsed from strings by
		// StringUtils.toDate.
		FindProperty propCondition = new FindProperty("_gen_time", StringUtils.toDate(timeBegin), StringUtils.toDate(timeEnd), FindProperty.CompareType.COMPARE_MID);
		FindResult<DataClass> findResult = m_mgr.find(propCondition, orderBy, isOrderASC, pageNum, pageSize);
		for (DataClass data : findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		if (retTotal != null && retTotal.length > 0) {
			retTotal[0] = findResult.size();
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * Owner and time filters are combined. With an owner, the base condition is owner equality,
	 * and a time range is appended if either bound is non-empty. Without an owner, a time range is
	 * used if either bound is non-empty. With no owner and no bounds, the condition is an empty
	 * FindProperty.
	 */
	public TargetClass[] find(String ownerUserId, String timeBegin, String timeEnd, String orderBy, boolean isOrderASC, int pageNum, int pageSize, long[] retTotal) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		FindProperty propCondition = (ownerUserId != null && ownerUserId.length() > 0)
				? new FindProperty("_owner", ownerUserId, null, FindProperty.CompareType.COMPARE_EQU)
				: ((timeBegin != null && timeBegin.length() > 0) || (timeEnd != null && timeEnd.length() > 0))
						? new FindProperty("_gen_time", StringUtils.toDate(timeBegin), StringUtils.toDate(timeEnd), FindProperty.CompareType.COMPARE_MID)
						: new FindProperty();

		// Example: owner "u1" with only timeEnd set gives owner equals u1 plus a _gen_time range;
		// owner "u1" with both times empty gives the owner test alone.
		if (ownerUserId != null && ownerUserId.length() > 0 && ((timeBegin != null && timeBegin.length() > 0) || (timeEnd != null && timeEnd.length() > 0))) {
			propCondition.append(new FindProperty("_gen_time", StringUtils.toDate(timeBegin), StringUtils.toDate(timeEnd), FindProperty.CompareType.COMPARE_MID));
		}
		FindResult<DataClass> findResult = m_mgr.find(propCondition, orderBy, isOrderASC, pageNum, pageSize);
		for (DataClass data : findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		if (retTotal != null && retTotal.length > 0) {
			retTotal[0] = findResult.size();
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * Returns the manager's raw records unwrapped and without the checkData filter.
	 */
	public FindResult<DataClass> find(FindProperty propCondition, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
		return m_mgr.find(propCondition, orderBy, isOrderASC, pageNum, pageSize);
	}

	/**
	 * Same wrapping, filtering and retTotal handling as the public finds, but for a condition the
	 * subclass builds itself.
	 */
	protected TargetClass[] find(FindProperty propCondition, String orderBy, boolean isOrderASC, int pageNum, int pageSize, long[] retTotal) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		FindResult<DataClass> findResult = m_mgr.find(propCondition, orderBy, isOrderASC, pageNum, pageSize);
		for (DataClass data : findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		if (retTotal != null && retTotal.length > 0) {
			retTotal[0] = findResult.size();
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * 获取加载的数据对象
	 * 
	 * @return
	 */
	public final DataClass getData() throws ModelException {
		if (m_data == null) {
			throw new ModelException("未加载数据", ModelException.ErrorCode.ERR_NOTLOAD);
		}
		return m_data;
	}

	/**
	 * 获取指定ID的数据对象
	 * 
	 * @param id
	 * @return 数据对象
	 */
	public TargetClass get(String id) {
		// Looks up only and never creates; returns null when the id is null or not found.
		return get(id, null, false);
	}

	/**
	 * 获取指定ID和所有者的数据对象，不存在时自动创建
	 * 
	 * @param id 数据ID
	 * @param owner 所有者
	 * @return 数据对象
	 */
	public TargetClass get(String id, User owner) {
		// Creates a new record when the id is not found.
		return get(id, owner, true);
	}

	/**
	 * 获取指定ID和所有者的数据对象
	 * 
	 * @param id 数据ID
	 * @param owner 所有者
	 * @param autoCreate 自动创建
	 * @return
	 */
	public TargetClass get(String id, User owner, boolean autoCreate) {
		DataClass data;
		try {
			// A null id skips the lookup, so with autoCreate a new record is made with a null
			// object id.
			data = id != null ? m_mgr.get(id) : null;
		} catch (ModelException e) {
			// Only ERR_NOTLOAD counts as "not found"; any other manager error is logged with the
			// provider name and rethrown.
			if (e.getErrorCode() != ModelException.ErrorCode.ERR_NOTLOAD) {
				log.error("加载{}的数据：{}失败：{}", m_mgr.getProviderName(), id, e.getMessage(), e);
				throw e;
			}
			log.info("数据未加载：{}", id);
			data = null;
		}

		// The created record gets the requested id and, when given, the owner's id. It then goes
		// through createInit but is not saved here.
		if (data == null && autoCreate) {
			data = m_mgr.<DataClass> newObject();
			data.setObjectID(id);
			if (owner != null) {
				data.setUserID(owner.getObjectId());
			}
			TargetClass result = get(data);
			createInit(result);
			return result;
		}
		return data == null ? null : get(data);
	}

	/**
	 * Entries whose wrapping throws are dropped silently, so the result can be shorter than the
	 * input.
	 */
	public TargetClass[] get(DataClass[] datas) {
		List<TargetClass> result = new ArrayList<TargetClass>(datas.length);
		for (DataClass data : datas) {
			try {
				result.add(get(data));
			} catch (Exception ignore) {
			}
		}
		return result.toArray(getEmptyArray());
	}

	/**
	 * 获取异常信息
	 * 
	 * @return
	 */
	public String getErrorMessage() {
		// The message lives on the record when one is loaded, otherwise in this wrapper;
		// setErrorMessage follows the same rule.
		return (m_data != null) ? m_data.getErrorMessage() : m_errorMessage;
	}

	/**
	 * 设置异常信息
	 */
	protected void setErrorMessage(String msg) {
		if (m_data != null) {
			m_data.setErrorMessage(msg);
		} else {
			m_errorMessage = msg;
		}
	}

	/**
	 * 获取数据ID
	 * 
	 * @return
	 */
	public Object getId() {
		// Returns null instead of throwing when no record is loaded, unlike the accessors that
		// call getData directly.
		return m_data == null ? null : getData().getObjectId();
	}

	/**
	 * 获取数据名称
	 * 
	 * @return
	 */
	public String getName() {
		if (m_data != null) {
			return getData().getName();
		} else {
			// The new Exception is logged only to capture the caller's stack trace; the method
			// then returns null instead of throwing.
			log.error("数据未加载，对象：{}", this, new Exception());
			return null;
		}
	}

	/**
	 * 设置数据名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		getData().setName(name);
	}

	/**
	 * 获取拥有者
	 * 
	 * @return
	 */
	public User getOwnerUser() {
		if (m_data != null) {
			return getData().getUser();
		} else {
			log.error("数据未加载，对象：{}", this, new Exception());
			return null;
		}
	}

	/**
	 * 获取拥有者ID
	 * 
	 * @return
	 */
	public String getOwnerUserId() {
		Object id;
		if (m_data != null) {
			id = getData().getUserId();
		} else {
			id = null;
			log.error("数据未加载，对象：{}", this, new Exception());
		}
		// The owner id is returned in its string form, or null when it is absent or no record is
		// loaded.
		return id != null ? id.toString() : null;
	}

	/**
	 * 设置所有者
	 * 
	 * @param userId
	 */
	public void setOwnerId(String userId) {
		// A null id is ignored, so this cannot clear the owner.
		if (userId != null) {
			getData().setUserID(userId);
		}
	}

	/**
	 * 获取产生时间
	 * 
	 * @return 时间
	 */
	public java.util.Date getGenDate() {
		return getData().getGenDate();
	}

	/**
	 * 获取产生时间数字形式
	 * 
	 * @return 时间数
	 */
	public long getGenTime() {
		return getData().getGenTime();
	}

	/**
	 * 获取产生时间字符串形式
	 * 
	 * @return 时间字串
	 */
	public String getGenTimeStr() {
		return getData().getGenTimeStr();
	}

	/**
	 * 获取产生时间字符串形式
	 * 
	 * @return 时间字串
	 */
	public String getGenTimeStr(String timeFormat) {
		return getData().getGenTimeStr(timeFormat);
	}

	/**
	 * 获取最后修改时间
	 * 
	 * @return 时间
	 */
	public java.util.Date getModDate() {
		return getData().getModDate();
	}

	/**
	 * 获取最后修改时间数字形式
	 * 
	 * @return 时间数
	 */
	public long getModTime() {
		return getData().getModTime();
	}

	/**
	 * 获取最后修改时间字符串形式
	 * 
	 * @return 时间字串
	 */
	public String getModTimeStr() {
		return getData().getModTimeStr();
	}

	/**
	 * 获取最后修改时间字符串形式
	 * 
	 * @return 时间
	 */
	public String getModTimeStr(String timeFormat) {
		return getData().getModTimeStr(timeFormat);
	}

	/**
	 * 获取状态
	 * 
	 * @return
	 */
	public EnumIntegerCode getStatus() {
		// The returned code reads the record's status on each getCode call, so it reflects later
		// setStatus calls.
		return new EnumIntegerCode() {
			@Override
			public int getCode() {
				return getData().getStatus();
			}
		};
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 */
	public void setStatus(EnumIntegerCode status) {
		// A null status is ignored and the stored status stays unchanged.
		if (status != null) {
			getData().setStatus(status.getCode());
		}
	}

	/**
	 * 设置操作用户ID
	 */
	public void setOperatorUserId(Object id) {
		// Set on the manager, not on the record.
		m_mgr.setOperatorUserId(id);
	}

	/**
	 * 保存数据
	 * 
	 * @return
	 */
	public boolean save() {
		return getData().save();
	}

	/**
	 * 重载数据，丢弃修改
	 */
	public boolean reload() {
		return getData().reload();
	}

	/**
	 * 返回数据的加载时间。
	 * 
	 * @return 最后一次加载的时间
	 */
	public long getLoadTime() {
		return getData().getLoadTime();
	}

	@Override
	public String toString() {
		// Without a record it falls back to Object.toString. With one it appends the provider name
		// and the record's own string.
		if (m_data == null) {
			return super.toString();
		}
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode())).append(" ProviderName=").append(m_mgr.getProviderName()).append(' ').append(m_data);
		return sbuf.toString();
	}

}
