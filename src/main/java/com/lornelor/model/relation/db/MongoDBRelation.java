/*
 * Keeps a MongoDB-backed relation whose linked data IDs live in m_data under the _data_id key,
 * either as one ID or as a collection. addData and removeData(Object) change that key through
 * base-class helpers, and removeData() drops it. getData turns the stored IDs back into Data
 * objects through a DataMgr, skipping IDs that no longer resolve. The full constructor applies the
 * given fields and saves at once in the given transaction.
 */
package com.lornelor.model.relation.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;
import com.lornelor.model.mongodb.MongoDBObject;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.user.UserMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBRelation extends MongoDBObject implements Relation,Serializable
{
	public static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(MongoDBRelation.class.getName());

	public static final String FIELD_NAME_DATAID = "_data_id";
	
	public MongoDBRelation(BaseObjectMgrAbstract<?> mgr,UserMgr objUserMgr,Object objDataID) {
		super(mgr,objUserMgr,objDataID);
	}

	/**
	 * Only given values are applied: null arguments are skipped, and nStatus is set only when it
	 * is 0 or more, so -1 keeps the default. The object is saved in transaction nTranID before
	 * returning; MongoDBRelationMgr.create checks isLoad afterwards to learn whether this worked.
	 */
	public MongoDBRelation(BaseObjectMgrAbstract<?> mgr,UserMgr objUserMgr,Object objRelationID,String strName,Object objUserID,Object objCreatorUserID,Object objDataID,Map<String,Object> mapProp,int nStatus,int nTranID) {
		super(mgr,objUserMgr,objRelationID);
		
		if (objUserID != null) setUserID(objUserID);
		if (strName != null) setName(strName);
		if (objCreatorUserID != null) setCreatorUserID(objCreatorUserID);
		if(objDataID != null)
		{
			if(!addData(objDataID))
			{
			}
		}
		if(mapProp != null && mapProp.size() > 0)
		{
			setProp(mapProp);
		}
		if(nStatus > -1) setStatus(nStatus);
		
		if(!save(nTranID))
		{
		}
	}

	@Override
	protected boolean loadOtherFromDB(Object objID)
	{
		return true;
	}

	@Override
	protected boolean saveOtherToDB(Object objID)
	{
		return true;
	}

	@Override
	protected boolean deleteOtherFromDB(Object objID)
	{
		return true;
	}

	@Override
	protected MongoDBObjectMgr<? extends BaseObject> getMgr(String strProviderName)
	{
		return null;
	}
	
	@Override
	protected boolean isSystemProp(String strPropName)
	{
		return FIELD_NAME_DATAID.equals(strPropName);
	}
	
	@Override
	public boolean addData(Object objDataID)
	{
		return addIDData(FIELD_NAME_DATAID, objDataID);
	}
	
	@Override
	public boolean copy(Relation objCopyFrom,boolean bWithID)
	{
		// Fails with an error message when the source is null or not loaded. It also refuses a
		// copy onto itself, detected by the same object ID (compared with ==) and provider names
		// equal ignoring case, where a null own name counts as empty.
		if (objCopyFrom == null || !objCopyFrom.isLoad()) {
			setErrorMessage("数据未初始化。");
			return false;
		}
		if (getObjectId() == objCopyFrom.getObjectId() && (getProviderName() == null ? "" : getProviderName()).equalsIgnoreCase(objCopyFrom.getProviderName())) {//过滤自己
			setErrorMessage("不能对自身进行复制。");
			return false;
		}
		
		// Only regular and text properties are copied. Each regular value is cast to String[] and
		// each text value to String, so a value of another type throws ClassCastException.
		Map<String, ?> lstProp = objCopyFrom.getProp();
		if(lstProp != null)
		{
			Iterator<String> iterName = lstProp.keySet().iterator();
			String strName = null;
			while(iterName.hasNext())
			{
				strName = iterName.next();
				setProp(strName, (String[])lstProp.get(strName));
			}
		}

		lstProp = objCopyFrom.getPropText();
		if(lstProp != null)
		{
			Iterator<String> iterName = lstProp.keySet().iterator();
			String strName = null;
			while(iterName.hasNext())
			{
				strName = iterName.next();
				setPropText(strName, (String)lstProp.get(strName));
			}
		}
		
		return true;
	}
	
	/**
	 * Stores the IDs of the source's non-null Data entries as a list under FIELD_NAME_DATAID,
	 * replacing any earlier value.
	 */
	@Override
	protected void copyOther(BaseObject objCopyFrom)
	{
		if(objCopyFrom instanceof Relation)
		{
			List<Object> lstID = new ArrayList<Object>();
			// The source's getData resolves its IDs through a DataMgr, so links whose data no
			// longer exists are left out of the copied list.
			for(Data objData : ((Relation)objCopyFrom).getData())
			{
				if(objData != null)
				{
					lstID.add(objData.getObjectId());
				}
			}
			m_data.put(FIELD_NAME_DATAID, lstID);
		}
	}
	
	@Override
	public boolean removeData()
	{
		m_data.remove(FIELD_NAME_DATAID);
		// Flags the object as changed; the call reports true even when no _data_id value was
		// present.
		m_isChange = true;
		return true;
	}
	
	@Override
	public boolean removeData(Object objDataID)
	{
		return removeIDData(FIELD_NAME_DATAID, objDataID);
	}
	
	@Override
	public Data[] getData()
	{
		List<Data> lstResult = new ArrayList<Data>();
		
		Object objPropData = m_data.get(FIELD_NAME_DATAID);
		if(objPropData != null)
		{
			// A collection holds several IDs, each loaded through a DataMgr from the manager's
			// provider with the same operator and transaction. Any other non-null value is taken
			// as one ID and loaded through ModelFactory's DataMgr for this object's provider name.
			if(objPropData instanceof Collection<?>)
			{
				BaseObjectMgr<?> mgr = getMgr();
				Data objData = null;
				Iterator<Object> iter = ((Collection<Object>)objPropData).iterator();
				DataMgr objMgr = mgr.getProvider().getDataMgr(mgr.getOperator(), mgr.getTransactionID());
				
				while(iter.hasNext())
				{
					Object objID = iter.next();
					objData = objMgr.get(objID);
					// Missing data are logged at info level and skipped, so for stored IDs a and b
					// where b is gone, the result holds one Data.
					if(objData != null)
					{
						lstResult.add(objData);
					}
					else
					{
						log.info("关联的数据已不存在："+objID);
					}
				}
			}	
			else
			{
				DataMgr objMgr = ModelFactory.getDataMgr(getProviderName());
				Data objData = objMgr.get(objPropData);
				if(objData != null)
				{
					lstResult.add(objData);
				}
				else
				{
					log.info("关联的数据已不存在："+objPropData);
				}
			}	
		}
		
		return lstResult.toArray(new Data[0]);
	}
	
	public String[] getKeys() {
		return null;
	}

	public int getSize() {
		return 0;
	}
}
