/*
 * Manages relations stored in the RELA collection, building MongoDBRelation objects and handing
 * them out wrapped in RelationProxy. The create overloads all lead into the five-argument create,
 * which builds and saves a relation with the operator as creator in the current transaction.
 * getFromDB loads one relation by ID and getProxy wraps it. find narrows a FindProperty condition
 * by owner and data ID before running the general find.
 */
package com.lornelor.model.relation.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.relation.Relation;
import com.lornelor.model.relation.RelationMgr;
import com.lornelor.model.relation.RelationProxy;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.mongodb.BasicDBObject;

import java.io.Serializable;
import java.util.Map;

public class MongoDBRelationMgr extends MongoDBObjectMgr<Relation> implements RelationMgr, Serializable {
	public static final long serialVersionUID = 1L;

	public static final String TYPE_NAME = "relation";
	public static final String COLLECTION_NAME = "RELA";

	public MongoDBRelationMgr(MgrProvider provider, UserMgr objUserMgr, User objOperUser, int nTranID) {
		super(provider, TYPE_NAME, objUserMgr, objOperUser, nTranID);
	}

	@Override
	protected BasicDBObject fillConditionFind(BasicDBObject query, Object userId) {
		return query;
	}

	@Override
	public FindResult<Relation> find(FindProperty propCondition, Object ownerUserId, Object dataId, String orderBy,
			boolean isOrderASC, int pageNum, int pageSize) {
		// Conditions are appended to propCondition's clone, or to a fresh FindProperty when it is
		// null. A null or empty-string ownerUserId or dataId adds nothing: for ownerUserId "u1"
		// and dataId null, only "_owner equals u1" is appended.
		FindProperty condition = propCondition != null ? (FindProperty) propCondition.clone() : new FindProperty();
		if (ownerUserId != null && !"".equals(ownerUserId)) {
			condition.append(new FindProperty("_owner", ownerUserId, null, FindProperty.CompareType.COMPARE_EQU));
		}
		if (dataId != null && !"".equals(dataId)) {
			condition.append(new FindProperty("_data_id", dataId, null, FindProperty.CompareType.COMPARE_EQU));
		}
		return find(condition, orderBy, isOrderASC, pageNum, pageSize);
	}

	@Override
	public BaseObject getBaseObject(Object objID) {
		return get(objID);
	}

	@Override
	public String getTableNameMain() {
		return COLLECTION_NAME;
	}

	@Override
	public Relation newObject() {
		// When an operator is present, that user becomes both creator and owner of the new
		// relation.
		Relation objData = new MongoDBRelation(this, getUserMgr(), null);
		User user = getOperator();
		if (user != null) {
			Object userID = user.getObjectId();
			objData.setCreatorUserID(userID);
			objData.setUserID(userID);
		}
		return new RelationProxy(objData, this);
	}

	public Relation create(String strName) {
		// The shorter overloads pass a null owner, a null data ID and status 0; since 0 is above
		// -1, the constructor sets the status to 0.
		return create(strName, null, (Object) null, null, (int) 0);
	}

	public Relation create(String strName, Map<String, Object> mapProp) {
		return create(strName, null, (Object) null, mapProp, (int) 0);
	}

	public Relation create(String strName, Object objUserID, Map<String, Object> mapProp) {
		return create(strName, objUserID, (Object) null, mapProp, (int) 0);
	}

	public Relation create(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus) {
		return create(strName, objUserID, (Object) null, mapProp, nStatus);
	}

	@Override
	public Relation create(String strName, Object objUserID, Object objDataID, Map<String, Object> mapProp, int nStatus) {
		Relation objData = new MongoDBRelation(this, getUserMgr(), null, strName, objUserID, getOperatorUserID(),
				objDataID, mapProp, nStatus, getTransactionID());
		// A relation that did not end up loaded yields null, with its error message copied onto
		// the manager.
		if (!objData.isLoad()) {
			setErrorMessage(objData.getErrorMessage());
			return null;
		}
		return new RelationProxy(objData, this);
	}

	@Override
	public Relation getFromDB(Object objID) {
		Relation objData = new MongoDBRelation(this, getUserMgr(), objID);
		if (!objData.isLoad()) {
			setErrorMessage(objData.getErrorMessage());
			return null;
		}
		// Returned unwrapped; getProxy below adds the RelationProxy layer.
		return objData;
	}

	@Override
	public final Relation getProxy(Relation dbObject) {
		return new RelationProxy(dbObject, this);
	}
}
