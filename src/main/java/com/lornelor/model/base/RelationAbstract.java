/*
 * Binds the wrapper to Relation records, whose manager comes from ModelFactory.getRelationMgr, and
 * adds findByData to list relations by owner and data id.
 */
package com.lornelor.model.base;

import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.relation.RelationMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class RelationAbstract<TargetClass extends BaseAbstract<?, ?, ?>> extends BaseAbstract<TargetClass, Relation, RelationMgr> implements Serializable {
	public static final long	serialVersionUID	= 1L;

	public RelationAbstract(String providerName, int tranID) {
		super(providerName, tranID);
	}

	@Override
	protected RelationMgr getMgr(String providerName, int tranID) {
		return ModelFactory.getRelationMgr(providerName, tranID);
	}

	protected RelationAbstract(Relation data) {
		super(data);
	}

	@Override
	protected boolean checkData(Relation data) {
		return true;
	}

	@Override
	protected void createInit(TargetClass data) {
		// 默认不做任何事
	}

	@SuppressWarnings("unchecked")
	public TargetClass[] findByData(String ownerId, String dataId) {
		List<TargetClass> result = new ArrayList<TargetClass>();
		// Passes null first, then the owner and data id, sorted by _gen_time ascending, page 1,
		// size -1. Rows are filtered by checkData and wrapped with get.
		FindResult<Relation> findResult = (FindResult<Relation>) m_mgr.find(null, ownerId, dataId, "_gen_time", true, 1, -1);
		for (Relation data : findResult) {
			if (checkData(data)) {
				result.add(get(data));
			}
		}
		return result.toArray(getEmptyArray());
	}
}
