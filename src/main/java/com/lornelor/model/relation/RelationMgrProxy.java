/*
 * Implements RelationMgr with fixed results. Most lookup, create and find methods return null, the
 * boolean operations return false, and the counters return -1 or 0. The transaction and cursor
 * methods do nothing. The only method that builds on others is orders with user and product
 * filters: it asks the six-argument orderIDs for IDs, which forwards to the long orderIDs, then
 * loads each ID through getOrder. setOperatorUserId and stat throw a ModelException with
 * ERR_NOT_IMPL instead of returning.
 */
package com.lornelor.model.relation;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelException;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.model.user.User;
import com.lornelor.util.XMLProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RelationMgrProxy implements RelationMgr,Serializable {
	public static final long serialVersionUID = 1L;
	
	/**
	 * Only read by getErrorMessage; nothing in this class assigns it, so it stays null.
	 */
	private String strErrorMessage = null;

	@Override
	public final String getErrorMessage()
	{
		return strErrorMessage;
	}

	@Override
	public final String getProviderName()
	{
		// Returns null rather than a provider name, so code reading it here must handle null.
		return null;
	}

	/**
	 * Every createOrder overload returns null without using its arguments, so no order is built
	 * whichever overload is picked.
	 */
	public final Relation createOrder(long userID,float sum) {
		return null;
	}

	public final Relation createOrder(long userID,float sum,int status) {

		return null;
	}

	public final Relation createOrder(long userID,float sum,int status,Map<String,Object> newProp) {
		return null;
	}

	public final Relation createOrder(long userID,long productID,float amount) {
		return null;
	}

	public final Relation createOrder(long userID,long productID,float price,float amount) {
		return null;
	}

	public final Relation createOrder(long userID,long productID,float price,float amount,int status) {
		return null;
	}

	public final Relation createOrder(long userID,long productID,float price,float amount,int status,Map<String,Object> newProp) {
		return null;
	}

	public final Relation createOrder(long userID,long productID,float price,float amount,int status,long createTime,Map<String,Object> newProp) {
		return null;
	}

	public final Relation createOrder(long userID,long[] productID,float[] price,float[] amount,int status,Map<String,Object> newProp) {
		return null;
	}

	public final Relation createOrder(long userID,long[] productID,float[] price,float[] amount,int status,long createTime,Map<String,Object> newProp) {
		return null;
	}

	/**
	 * getOrder returns null for any ID, which is why orders with filter arguments collects
	 * nothing.
	 */
	public final Relation getOrder(long orderID) {
		return null;
	}

	public final boolean deleteOrder(long orderID) {
		return false;
	}

	public final boolean deleteByUser(long lUserID) {
		return false;
	}

	/**
	 * Both getOrderCount overloads return -1, while getTotal below returns 0, so the two kinds of
	 * counter do not agree on an empty answer.
	 */
	public final long getOrderCount() {
		return -1;
	}

	public final long getOrderCount(long userID) {
		return -1;
	}

	public final long[] orderIDs() {
		return null;
	}

	public final long[] orderIDs(FindProperty objPropCondition) {
		return null;
	}

	public final long[] orderIDs(long userID) {
		return null;
	}

	public final long[] orderIDs(long[] arrayUserID,long lUpUserID,String strDownName,int nDownLevel,LinkedList<FindProperty> lstCondition,long[] arrayProducts) {
		// Passes the first four arguments, lstCondition and arrayProducts through unchanged. It
		// passes -1 for both generation-time bounds, both modification-time bounds, both sum
		// bounds and the status, and FIND_TYPE_AND as the find type.
		return orderIDs(arrayUserID, lUpUserID, strDownName, nDownLevel, (long)-1, (long)-1, (long)-1, (long)-1, (float)-1.0, (float)-1.0, (int)-1, lstCondition, arrayProducts, FindProperty.FindType.FIND_TYPE_AND);
	}

	/**
	 * Returns null for any arguments; the orders method with filter arguments treats that null as
	 * no matches.
	 */
	public final long[] orderIDs(long[] userID,long upUserID,String downName,int downLevel,long genTimeFrom,long genTimeTo,long modTimeFrom,long modTimeTo,float sumFrom,float sumTo,int status,LinkedList<FindProperty> propCondition,long[] products,FindProperty.FindType findType) {
		return null;
	}

	public final long[] orderIDsProduct(long productID) {
		return null;
	}

	public final long[] findOrderIDs(Properties propFind) {
		return null;
	}

	public final Relation[] orders() {
		return null;
	}

	public final Relation[] orders(FindProperty objPropCondition) {
		return null;
	}

	public final Relation[] orders(String sort,boolean sortdesc) {
		return null;
	}

	public final Relation[] orders(long userID) {
		return null;
	}

	/**
	 * Turns matching IDs into Relation objects. IDs come from the six-argument orderIDs, each is
	 * loaded with getOrder, and only non-null results are kept, so the array can be shorter than
	 * the ID list.
	 */
	public final Relation[] orders(long[] arrayUserID,long lUpUserID,String strDownName,int nDownLevel,LinkedList<FindProperty> lstCondition,long[] arrayProducts) {
		List<Relation> lstResult = new ArrayList<Relation>();
		Relation objData = null;
		
		long[] arrayIDs = orderIDs(arrayUserID, lUpUserID, strDownName, nDownLevel, lstCondition, arrayProducts);
		// A null ID array becomes an empty array rather than null, so callers can loop over the
		// result without a null check; with the overloads here this branch is always taken.
		if(arrayIDs == null)
		{
			return new Relation[0];
		}
		for(int i = 0;i < arrayIDs.length;i++)
		{
			objData = getOrder(arrayIDs[i]);
			// IDs whose order cannot be loaded are skipped rather than stored as null entries;
			// three IDs of which one fails to load give a two-element array.
			if(objData != null)
			{
				lstResult.add(objData);
			}
		}
		
		return lstResult.toArray(new Relation[0]);
	}

	public final Relation[] orders(long userID,String sort,boolean sortdesc) {
		return null;
	}

	public final Relation[] orders(long[] userID,long upUserID,String downName,int downLevel,long genTimeFrom,long genTimeTo,long modTimeFrom,long modTimeTo,float sumFrom,float sumTo,int status,LinkedList<FindProperty> propCondition,long[] products,int range,int startPage,String sort,boolean sortdesc,long[] result,int findType) {
		return null;
	}

	public final Relation[] ordersProduct(long productID) {
		return null;
	}

	public final Relation[] ordersProduct(long productID,String sort,boolean sortdesc) {
		return null;
	}

	public final Relation[] findOrders(Properties propFind) {
		return null;
	}

	public final Relation[] findOrders(Properties propFind,String sort,boolean sortdesc) {
		return null;
	}

	public final Relation[] findOrders(Properties propFind,int range,int startPage,String sort,boolean sortdesc,long[] result) {
		return null;
	}

	/**
	 * newObject and every create overload return null, so nothing can be made through this
	 * manager.
	 */
	@Override
	public Relation newObject() {
		return null;
	}

	public Relation create(String strName) {
		return null;
	}

	public Relation create(String strName,Map<String,Object> mapProp) {
		return null;
	}

	public Relation create(String strName,Object objUserID,Map<String,Object> mapProp) {
		return null;
	}

	public Relation create(String strName,Object objUserID,Map<String,Object> mapProp,int nStatus) {
		return null;
	}

	@Override
	public Relation create(String strName,Object objUserID,Object objDataID,Map<String,Object> mapProp,int nStatus) {
		return null;
	}

	/**
	 * deleteByUser, get, next and nextID return false or null whatever ID is passed in.
	 */
	@Override
	public boolean deleteByUser(Object objUserID) {
		return false;
	}

	@Override
	public Relation get(Object objID) {
		return null;
	}

	public Relation next() {
		return null;
	}

	public Object nextID() {
		return null;
	}

	/**
	 * beginTransactions, commit and rollback do nothing, and getTransactionID reports 0, so no
	 * transaction state is kept.
	 */
	@Override
	public void beginTransactions() {
	}

	@Override
	public void commit() {
	}

	@Override
	public boolean delete(List<Object> lstID) {
		return false;
	}

	/**
	 * Every find overload returns null rather than an empty FindResult, so callers must check for
	 * null before reading a result.
	 */
	public FindResult<Relation> find(Object objUserID, String strOrderBy,
			boolean bOrderASC, int nPageNum, int nPageSize) {
		return null;
	}

	@Override
	public FindResult<Relation> find(FindProperty objPropCondition,
			String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
		return null;
	}

	public FindResult<Relation> find(Object objUserID, Object objCreatorUserID,String strName,
			int nStatus,FindProperty propCondition, int nFindType, String strOrderBy,
			boolean bOrderASC, int nPageNum, int nPageSize) {
		return null;
	}

	public BaseObject getBaseObject(Object objID) {
		return null;
	}

	@Override
	public XMLProperties getConfig() {
		return null;
	}

	@Override
	public XMLProperties getConfig(String strConfigName) {
		return null;
	}

	@Override
	public User getOperator() {
		return null;
	}

	/**
	 * Unlike the other setters here, this one throws ModelException with ERR_NOT_IMPL instead of
	 * silently ignoring the call.
	 */
	@Override
	public void setOperatorUserId(Object userId) {
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
	}

	public String getPropIndexType(String strPropName) {
		return null;
	}

	@Override
	public long getTotal() {
		return 0;
	}

	@Override
	public long getTotal(Object objUserID) {
		return 0;
	}

	@Override
	public int getTransactionID() {
		return 0;
	}

	/**
	 * No cursor position is kept: hasNext is always false and next returns null, so a hasNext/next
	 * loop ends at once.
	 */
	public boolean hasNext() {
		return false;
	}

	public void close() {
	}

	public void resetCursor() {
	}

	@Override
	public void rollback() {
	}

	public boolean setOrderBy(String strOrderBy) {
		return false;
	}

	public boolean setOrderBy(String strOrderBy, boolean bDESC) {
		return false;
	}

	public void setPage(int nPageNum, int nPageSize) {
	}

	public void setPropIndexType(String strPropName, String strIndexType) {
	}

	@Override
	public Relation create(Relation objFrom,boolean bWithID) {
		return null;
	}

	public Iterator<Relation> iterator() {
		return null;
	}

	public void remove() {
	}

	@Override
	public boolean delete(Object objectID) {
		return false;
	}

	@Override
	public Relation findOne(FindProperty propCondition) {
		return null;
	}

	@Override
	public boolean save(Relation object) {
		return false;
	}

	@Override
	public FindResult<Relation> find(FindProperty propCondition, Object ownerUserId,
			Object dataId, String orderBy, boolean isOrderASC, int pageNum,
			int pageSize) {
		return null;
	}

	@Override
	public MgrProvider getProvider() {
		return null;
	}

	/**
	 * Throws ModelException with ERR_NOT_IMPL for any operators, so no StatResult is ever
	 * returned.
	 */
	@Override
	public StatResult<Map<String, Object>> stat(StageOperator[] operators,
			String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
		throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
	}
}
