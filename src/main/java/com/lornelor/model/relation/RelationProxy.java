/*
 * Wraps a Relation together with its manager through BaseObjectProxy and forwards each
 * relation-specific call unchanged to the wrapped object in m_data, returning its result.
 */
package com.lornelor.model.relation;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectProxy;
import com.lornelor.model.data.Data;

import java.io.Serializable;

public class RelationProxy extends BaseObjectProxy<Relation, BaseObjectMgr<? extends BaseObject>> implements Relation,Serializable
{
	public static final long serialVersionUID = 1L;

	public RelationProxy(Relation objData,BaseObjectMgr<? extends BaseObject> objMgr)
	{
		super(objData,objMgr);
	}
	
	@Override
	public final Data[] getData()
	{
		return m_data.getData();
	}
	
	@Override
	public final boolean removeData()
	{
		return m_data.removeData();
	}
	
	/**
	 * The long product ID is boxed to Long, so this reaches removeData(Object) on the wrapped
	 * relation, not the no-argument removeData that clears every link.
	 */
	public final boolean deleteData(long productID)
	{
		return m_data.removeData(productID);
	}
	
	@Override
	public final boolean copy(Relation objCopyFrom,boolean bWithID)
	{
		return m_data.copy(objCopyFrom, bWithID);
	}
	
	@Override
	public final boolean addData(Object objID)
	{
		return m_data.addData(objID);
	}
	
	@Override
	public final boolean removeData(Object objID)
	{
		return m_data.removeData(objID);
	}
}
