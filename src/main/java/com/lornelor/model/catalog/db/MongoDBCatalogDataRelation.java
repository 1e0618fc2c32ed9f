/*
 * Stores one link between a catalog and a data object as a MongoDB document holding the catalog
 * id, the data id and an optional position within the catalog. One constructor loads by document
 * id; the other finds the document by catalog and data id, or creates and saves it if none exists.
 * getCatalog and getData resolve the stored ids through managers of the same provider. The
 * ordering methods read every relation of the catalog via findData, adjust the order field on this
 * relation and its neighbours, and mark this document changed.
 */
package com.lornelor.model.catalog.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.BaseObjectMgrAbstract;
import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.catalog.Catalog;
import com.lornelor.model.catalog.CatalogDataRelation;
import com.lornelor.model.data.Data;
import com.lornelor.model.mongodb.MongoDBObject;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.UserMgr;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.Iterator;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBCatalogDataRelation extends MongoDBObject implements CatalogDataRelation, Serializable {

	public static final long serialVersionUID = 1;
	private static final Logger log = LoggerFactory.getLogger("com.lornelor.model.catalog.db.MongoDBCatalogDataRelation");
	
	/** MongoDB中类别ID字段名称 */
	public final static String FIELD_NAME_CATALOGID = "_cat_id";
	/** MongoDB中数据ID字段名称 */
	public final static String FIELD_NAME_DATAID = "_data_id";
	/** MongoDB中类别中数据顺序字段名称 */
	public final static String FIELD_NAME_ORDER = "_order";

	public MongoDBCatalogDataRelation(BaseObjectMgrAbstract<?> mgr, UserMgr objUserMgr, Object objID) {
		super(mgr,objUserMgr,objID);
	}

    public MongoDBCatalogDataRelation(BaseObjectMgrAbstract<?> mgr, UserMgr userMgr, Object catalogId, Object dataId, int tranId)
    {
        // A null id is passed so that the fields are filled from the query below instead.
        super(mgr, userMgr, null);
        Document query = new Document();
        query.put("_cat_id", catalogId);
        query.put("_data_id", dataId);
        FindIterable<Document> cursor = getMgr().getCollection().find(query);
        MongoCursor<Document> iter = cursor.iterator();
        try
        {
            // The first match becomes the loaded document, and its _id becomes this object's id.
            if(iter.hasNext())
            {
                m_data = (Document)iter.next();
                m_isChange = false;
                m_isLoad = true;
                m_id = m_data.get("_id");
                // Each further match is only logged and is left in the collection.
                if(iter.hasNext() && log.isWarnEnabled())
                {
                    log.warn("\u53D1\u73B0\u7C7B\u522B\uFF1A{}\u4E0E\u6570\u636E\uFF1A{}\u7684\u5173\u8054\u6570\u636E\u5B58\u5728\u591A\u4E2A\uFF01\u4F7F\u7528\u6570\u636E\uFF1A{}", new Object[] {
                        catalogId, dataId, m_data
                    });
                    for(; iter.hasNext(); log.warn("\u4E22\u5F03\u6570\u636E\uFF1A" + iter.next())) { }
                }
            } else
            {
                // With no match, the query document itself, holding just the two ids, becomes the
                // new record and is saved in the given transaction.
                m_data = query;
                m_isChange = true;
                if(save(tranId));
            }
        }
        finally
        {
            // Closing in finally releases the cursor even if save or logging throws.
            iter.close();
        }
    }
	
	@Override
	protected void copyOther(BaseObject objCopyFrom) {
		// 采用MongoDB后没有此功能
	}

	@Override
	protected boolean deleteOtherFromDB(Object objID) {
		// 采用MongoDB后没有此功能
		return true;
	}

	@Override
	protected MongoDBObjectMgr<? extends BaseObject> getMgr(String strProviderName) {
		// Each call builds a new manager for the given provider, using this object's user manager
		// and transaction -1.
		return new MongoDBCatalogDataRelationMgr(ModelFactory.getMgrProvider(strProviderName),m_userMgr,null,-1);
	}

	@Override
	protected boolean isSystemProp(String strPropName) {
		// Only the two id fields count as system properties; the order field does not.
		return FIELD_NAME_CATALOGID.equals(strPropName) || FIELD_NAME_DATAID.equals(strPropName);
	}

	@Override
	protected boolean loadOtherFromDB(Object objID) {
		return true;
	}

	@Override
	protected boolean saveOtherToDB(Object objID) {
		// 采用MongoDB后没有此功能
		return true;
	}
	
	public Catalog getCatalog() {
		// Returns null without an error message when no catalog id is stored.
		Object objPropData = m_data.get(FIELD_NAME_CATALOGID);
		if(objPropData != null) {
			return ModelFactory.getCatalogMgr(getProviderName()).get(objPropData);
		}
		return null;
	}

	@Override
	public Data getData() {
		Object objPropData = m_data.get(FIELD_NAME_DATAID);
		if(objPropData != null) {
			BaseObjectMgr<?> mgr = getMgr();
			return mgr.getProvider().getDataMgr(mgr.getOperator(),mgr.getTransactionID()).get(objPropData);
		}
		return null;
	}

	@Override
	public int getOrder() {
		// Any numeric value is truncated to int. A missing or non-numeric field gives -1, which
		// setOrder treats as an unknown position.
		Object objPropData = m_data.get(FIELD_NAME_ORDER);
		if(objPropData instanceof Long)
			return ((Long)objPropData).intValue();
		else if(objPropData instanceof Integer)
			return (Integer)objPropData;
		else if(objPropData instanceof Number) {
			return ((Number)objPropData).intValue();
		}
		return -1;
	}

	@Override
	public boolean setOrder(int order) {
		int curOrder = -1;
		// A positive order is stored as given without shifting other relations. moveOrderUp and
		// moveOrderDown rely on this to swap two values.
		if(order>0) {
			m_data.put(FIELD_NAME_ORDER, new Long(order));
		}
		else if(order==0 && (curOrder = getOrder())==1) {
			return true; // 不需改变
		}
		else {
			Catalog catalog = getCatalog();
			if(catalog==null) {
				// Without a catalog there are no other relations to shift, so this relation simply
				// becomes first.
				m_data.put(FIELD_NAME_ORDER, 1L); // 第一个数据关系
			}
			else {
				FindResult<CatalogDataRelation> relations = catalog.findData();
				if(relations==null) {
					setErrorMessage(catalog.getErrorMessage());
					return false;
				}
				else {
					if(curOrder<0)
						curOrder = getOrder();
					if(order==0)
						order = 1; // 移到第一个
					// A negative order means last place, taken as the number of relations. With 4
					// relations, order -1 becomes 4; if the relation is already 4, nothing
					// changes.
					if(order<0) {
						if(curOrder==relations.size()) { // 原来就是最后一个
							return true;
						}
						order = (int)relations.size();
					}
					
					Object id = this.getObjectId();
					// Relations between the old and new positions shift by one toward the gap.
					// Moving from 2 to 5 turns orders 3..5 into 2..4; moving from 3 to the front (0)
					// turns orders 1..2 into 2..3.
					boolean moveRight = (order>curOrder);
					int relOrder;
					for(CatalogDataRelation rel:relations) {
						relOrder = rel.getOrder();
						if(rel.getObjectId()!=id && (
								(moveRight && relOrder>curOrder && relOrder<=order) ||
								(!moveRight && relOrder>=order && relOrder<curOrder))) { // 调整位于新旧位置之间的关系的顺序
							// Each shifted relation is given a positive order, which stores
							// directly without further shifting.
							rel.setOrder(moveRight ? relOrder - 1 : relOrder + 1);
							change(rel);
						}
					}
					
					m_data.put(FIELD_NAME_ORDER, new Long(order));
				}
			}
		}
		// Only marks this document as changed; no write to the collection happens in this method.
		m_isChange = true;
		return true;
	}

	@Override
	public boolean moveOrderDown() {
		CatalogDataRelation next = getNextRelation();
		if(next!=null) {
			int nextOrder = next.getOrder();
			// The swap sets next to this relation's order first, then sets this relation to next's
			// old order. With orders 2 and 3, next becomes 2 and this becomes 3.
			if(!next.setOrder(getOrder()))
				return false;
			change(next);
			return setOrder(nextOrder); // 通过与后面的关系交换顺序实现
		}
		return false;
	}

	@Override
	public boolean moveOrderUp() {
		CatalogDataRelation prev = getPreviousRelation();
		if(prev!=null) {
			int prevOrder = prev.getOrder();
			// The same swap, done with the preceding relation.
			if(!prev.setOrder(getOrder()))
				return false;
			change(prev);
			return setOrder(prevOrder); // 通过与前面的关系交换顺序实现
		}
		return false;
	}
	
	private CatalogDataRelation getNextRelation() {
		Catalog catalog = getCatalog();
		if(catalog!=null) {
			FindResult<CatalogDataRelation> relations = catalog.findData();
			long len;
			// The position is counted along the iteration order of findData, not read from the
			// order field.
			if(relations!=null && (len=relations.size())>0) {
				int n = 0;
				Object id = getObjectId();
				Iterator<CatalogDataRelation> iter = relations.iterator();
				CatalogDataRelation relation;
				while(iter.hasNext()) {
					// Ids are compared with ==, so a match depends on findData returning the same
					// id object as this relation holds.
					if((relation=iter.next()).getObjectId()==id) {
						if((n+1)<len) { // 不是最后一个
							return iter.next();
						}
						break;
					}
					n++;
				}
			}
			// Reached when this relation is last or is not found. With no catalog, null is
			// returned without a message.
			setErrorMessage("后面没有数据关系。");
		}
		return null;
	}
	
	private CatalogDataRelation getPreviousRelation() {
		Catalog catalog = getCatalog();
		if(catalog!=null) {
			FindResult<CatalogDataRelation> relations = catalog.findData();
			if(relations!=null && relations.size()>0) {
				CatalogDataRelation last = null;
				Object id = getObjectId();
				for(CatalogDataRelation relation:relations) {
					if(relation.getObjectId()==id) {
						// If this is the first entry, last is still null, so null is returned
						// without setting the error message.
						return last; // 找到自己返回上一个
					}
					last = relation;
				}
			}
			setErrorMessage("前面没有数据关系。");
		}
		return null;
	}	
}
