/*
 * Supplies a default UserMgr in which each method that does not delegate either throws a
 * ModelException carrying ERR_NOT_IMPL or returns a fixed value without touching any storage. The
 * fixed values are false for boolean operations (except reloadRootUser, which returns true), 0 for
 * totals and the transaction ID, -1 for getUserCount, and an empty XMLProperties for
 * configuration; void lifecycle and setter calls do nothing. A subclass overrides only the
 * operations it supports, and the rest keep these defaults. The only state is the public
 * strErrorMessage field, which nothing here writes. The final methods getConfig() and
 * setOrderBy(String) forward to overridable overloads with fixed arguments, so overriding those
 * overloads changes both entry points.
 */
package com.lornelor.model.user;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelException;
import com.lornelor.model.ModelException.ErrorCode;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.util.XMLProperties;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * UserMgrProxy
 * User代理基类
 *
 */
public class UserMgrProxy implements UserMgr {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the public field exactly as stored; no method in this class assigns it, so the
	 * result is null unless a subclass or outside code sets it first.
	 */
	@Override
	public String getErrorMessage() {
		return strErrorMessage;
	}

	/**
	 * Public and non-final, so subclasses and any caller can write it directly; it starts as null.
	 */
	public String strErrorMessage = null;

	/**
	 * Declared final, so every subclass inherits this throwing behaviour and cannot supply an
	 * index type.
	 */
	public final String getPropIndexType(String strPropName) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Also final, so for any subclass both arguments are accepted and discarded, and a later
	 * getPropIndexType call still throws.
	 */
	public final void setPropIndexType(String strPropName, String strIndexType) {
	}

	/**
	 * Throws rather than returning null, so code that logs or compares provider names fails here
	 * unless a subclass overrides this.
	 */
	@Override
	public String getProviderName() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Every createUser overload throws before it reads an argument, so null, empty or duplicate
	 * login names raise the same ERR_NOT_IMPL as valid input.
	 */
	@Override
	public User createUser(String password, String name,
			Map<String, Object> newProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String strLoginName, String strPassword, String name) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String strLoginName, String strPassword,
			String name, boolean isPasswordDigital) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String strLoginName, String strPassword,
			String name, Map<String, Object> newProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String[] strLoginName, String strPassword,
			String name) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String[] strLoginName, String strPassword,
			String name, Map<String, Object> newProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String strLoginName, String strPassword,
			String name, String strDownNameGroup, Object objRootUserID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String strLoginName, String strPassword,
			String name, String strDownNameGroup, Object objRootUserID,
			Map<String, Object> newProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String strLoginName, String strPassword,
			String name, String strDownNameGroup, Object objRootUserID,
			Map<String, Object> newProp, boolean bPassLoginChecked) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String[] strLoginName, String strPassword,
			String name, String strDownNameGroup, Object objRootUserID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String[] strLoginName, String strPassword,
			String name, String strDownNameGroup, Object objRootUserID,
			Map<String, Object> newProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User createUser(String[] strLoginName, String strPassword,
			String name, String strDownNameGroup, Object objRootUserID,
			Map<String, Object> newProp, boolean bPassLoginChecked) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Throws instead of returning null, so a caller cannot treat null as "no such user" when using
	 * this default.
	 */
	@Override
	public User get(Object objUserID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User getUser(String strLoginName) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User getUser(String strSID, String strLoginIP) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Both deleteUser overloads return false without an exception, which a caller reads as
	 * "nothing was deleted".
	 */
	public boolean deleteUser(long lUserID) {
		return false;
	}

	public boolean deleteUser(String strLoginName) {
		return false;
	}

	/**
	 * -1 keeps "count not available" apart from a real count of zero; the getTotal overloads below
	 * return 0 instead.
	 */
	@Override
	public long getUserCount() {
		return -1;
	}

	/**
	 * Throws for any page number or page size, including zero or negative values.
	 */
	@Override
	public FindResult<User> findUser(String strCondition, boolean bOrderASC,
			int nPageNum, int nPageSize) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Each userIDs overload throws, so an ID listing never comes back empty; it fails outright.
	 */
	public long[] userIDs() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] userIDs(String strPropName, String strPropValue) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] userIDs(FindProperty objPropCondition) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * None of the filter, paging, ordering or arrayID parameters is read, so the fuller overloads
	 * below behave exactly like the plain one.
	 */
	public long[] userIDs(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] userIDs(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID,
			FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] userIDs(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID,
			FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] userIDs(String strLoginName, boolean bLoginNameEquals,
			String strName, boolean bNameEquals, long dateThisLoginFrom,
			long dateThisLoginTo, long dateLastLoginFrom, long dateLastLoginTo,
			String strLoginIP, boolean bLoginIPEquals, String strLastLoginIP,
			boolean bLastLoginIPEquals, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID,
			FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] userIDs(String strLoginName, boolean bLoginNameEquals,
			String strName, boolean bNameEquals, long dateThisLoginFrom,
			long dateThisLoginTo, long dateLastLoginFrom, long dateLastLoginTo,
			String strLoginIP, boolean bLoginIPEquals, String strLastLoginIP,
			boolean bLastLoginIPEquals, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, User objUpUser,
			String strDownName, int nAnyOrAll, int nPageNum, String strOrderBy,
			boolean bOrderASC, long[] arrayID, FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * The users overloads take the same parameter lists as userIDs and likewise throw before using
	 * any of them.
	 */
	public User[] users() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strPropName, String strPropValue) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(FindProperty objPropCondition) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID,
			FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strLoginName, String strName,
			long dateThisLoginFrom, long dateThisLoginTo,
			long dateLastLoginFrom, long dateLastLoginTo, String strLoginIP,
			String strLastLoginIP, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID,
			FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strLoginName, boolean bLoginNameEquals,
			String strName, boolean bNameEquals, long dateThisLoginFrom,
			long dateThisLoginTo, long dateLastLoginFrom, long dateLastLoginTo,
			String strLoginIP, boolean bLoginIPEquals, String strLastLoginIP,
			boolean bLastLoginIPEquals, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, int nAnyOrAll,
			int nPageNum, String strOrderBy, boolean bOrderASC, long[] arrayID,
			FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User[] users(String strLoginName, boolean bLoginNameEquals,
			String strName, boolean bNameEquals, long dateThisLoginFrom,
			long dateThisLoginTo, long dateLastLoginFrom, long dateLastLoginTo,
			String strLoginIP, boolean bLoginIPEquals, String strLastLoginIP,
			boolean bLastLoginIPEquals, int nLogout, int nStatus, int nStyle,
			long dateGenFrom, long dateGenTo,
			LinkedList<FindProperty> lstPropCondition,
			FindProperty objRelPropCondition,
			FindProperty objRelPropConditionOrderTime, User objUpUser,
			String strDownName, int nAnyOrAll, int nPageNum, String strOrderBy,
			boolean bOrderASC, long[] arrayID, FindType nFindType) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Reading the cache throws while cacheUser returns false, so storing reports failure quietly
	 * but listing fails with an exception.
	 */
	public User[] cacheUsers() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public long[] cacheUserIDs() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public boolean cacheUser(long lUserID, User objUser) {
		return false;
	}

	/**
	 * Every login overload throws before arraySID is touched, so a caller's array keeps whatever
	 * it held before the call.
	 */
	public User userLogin(long lUserID, String strPassword, String[] arraySID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User userLogin(String strLoginName, String strPassword,
			String[] arraySID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User userLoginWithIP(long lUserID, String strPassword,
			String strLoginIP, String[] arraySID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User userLoginWithIP(String strLoginName, String strPassword,
			String strLoginIP, String[] arraySID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User userLogin(long lUserID, String strPassword,
			HttpServletRequest request, String[] arraySID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public User userLogin(String strLoginName, String strPassword,
			HttpServletRequest request, String[] arraySID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Logout by ID or by name returns false, meaning no session was ended.
	 */
	public boolean userLogout(long lUserID) {
		return false;
	}

	public boolean userLogout(String strLoginName) {
		return false;
	}

	/**
	 * Accepts any login name, including null, and does nothing.
	 */
	public void removeCache(String strLoginName) {
	}

	/**
	 * The down-name queries, root-user ID lookups and title or description lookups all throw for
	 * any argument.
	 */
	@Override
	public String[] getDownName() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public String[] getDownName(long lRootUserID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public String getDownNameTitle(String strDownName, long lRootUserID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public String getDownNameDescription(String strDownName, long lRootUserID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public long[] getRootUserID(String strDownName) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User[] getRootUser(String strDownName) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Every addRootUser overload returns false, whether it is given an ID or a User and whether or
	 * not a title and description are passed.
	 */
	@Override
	public boolean addRootUser(String strDownName, long lUserID) {
		return false;
	}

	@Override
	public boolean addRootUser(String strDownName, long lUserID,
			String strTitle, String strDescription) {
		return false;
	}

	@Override
	public boolean addRootUser(String strDownName, User objUser) {
		return false;
	}

	@Override
	public boolean addRootUser(String strDownName, User objUser,
			String strTitle, String strDescription) {
		return false;
	}

	@Override
	public boolean removeRootUser(String strDownName, long lUserID) {
		return false;
	}

	@Override
	public boolean removeRootUser(String strDownName, User objUserID) {
		return false;
	}

	/**
	 * Each removeRootUser form, including this one that names only the down name, reports false
	 * and removes nothing.
	 */
	@Override
	public boolean removeRootUser(String strDownName) {
		return false;
	}

	/**
	 * The only boolean operation here that reports success, so a reload call appears to succeed
	 * although nothing is loaded.
	 */
	@Override
	public boolean reloadRootUser() {
		return true;
	}

	/**
	 * Throws, so no blank User is produced for callers that fill one in before saving.
	 */
	@Override
	public User newObject() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * All create overloads throw regardless of name, ID, property map or nStatus.
	 */
	@Override
	public User create(String strName) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User create(String strName, Map<String, Object> mapProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User create(String strName, Object objUserID,
			Map<String, Object> mapProp) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public User create(String strName, Object objUserID,
			Map<String, Object> mapProp, int nStatus) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Together with commit and rollback this does nothing, so a begin-commit or begin-rollback
	 * sequence finishes with no effect and no error.
	 */
	@Override
	public void beginTransactions() {
	}

	@Override
	public void commit() {
	}

	/**
	 * Returns false for any list, including an empty one.
	 */
	@Override
	public boolean delete(List<Object> arrayID) {
		return false;
	}

	/**
	 * Returns false whatever the user ID, including null.
	 */
	@Override
	public boolean deleteByUser(Object objUserID) {
		return false;
	}

	/**
	 * Every find overload throws, whatever ordering and paging values it is given.
	 */
	public FindResult<User> find(Object objUserID, String strOrderBy,
			boolean bOrderASC, int nPageNum, int nPageSize) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	@Override
	public FindResult<User> find(FindProperty objPropCondition,
			String strOrderBy, boolean bOrderASC, int nPageNum, int nPageSize) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public FindResult<User> find(Object objUserID, Object objCreatorUserID,
			String strName, int nStatus, FindProperty objRelPropCondition,
			FindType nFindType, String strOrderBy, boolean bOrderASC,
			int nPageNum, int nPageSize) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Throws for any ID, so this default exposes no generic BaseObject lookup.
	 */
	public BaseObject getBaseObject(Object objID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Final and always passes the name "def", so a subclass changes the default configuration only
	 * by overriding getConfig(String).
	 */
	@Override
	public final XMLProperties getConfig() {
		return getConfig("def");
	}

	/**
	 * Builds a new empty XMLProperties on each call, so changes made to a returned object are not
	 * seen by the next call.
	 */
	@Override
	public XMLProperties getConfig(String strConfigName) {
		return new XMLProperties();
	}

	/**
	 * Both operator methods throw, so no operator can be set or read through this default.
	 */
	@Override
	public User getOperator() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}
	
	@Override
	public void setOperatorUserId(Object userId) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Both getTotal overloads return 0 for any user ID, unlike getUserCount's -1.
	 */
	@Override
	public long getTotal() {
		return 0;
	}

	@Override
	public long getTotal(Object objUserID) {
		return 0;
	}

	/**
	 * Returns 0 whether or not beginTransactions was called.
	 */
	@Override
	public int getTransactionID() {
		return 0;
	}

	/**
	 * Returns false, so a loop guarded by hasNext ends at once and never reaches next, which
	 * throws.
	 */
	public boolean hasNext() {
		return false;
	}

	/**
	 * close and resetCursor hold no resources or position here, so either may be called in any
	 * order or repeatedly.
	 */
	public void close() {
	}

	public void resetCursor() {
	}

	@Override
	public void rollback() {
	}

	/**
	 * Final; passes false as bDESC, so overriding the two-argument form also changes this one.
	 */
	public final boolean setOrderBy(String strOrderBy) {
		return setOrderBy(strOrderBy, false);
	}

	/**
	 * Returns false for any column name and direction, so no ordering is ever accepted.
	 */
	public boolean setOrderBy(String strOrderBy, boolean bDESC) {
		return false;
	}

	/**
	 * Ignores both values, so a later find or next call is not affected by them.
	 */
	public void setPage(int nPageNum, int nPageSize) {
	}

	/**
	 * next and nextID both throw, so callers must check hasNext first, which returns false here.
	 */
	public User next() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	public Object nextID() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Throws for either bWithID value, so copying an existing User is not possible through this
	 * default.
	 */
	@Override
	public User create(User objFrom, boolean bWithID) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Throws rather than returning an empty iterator.
	 */
	public Iterator<User> iterator() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Does nothing, so calling it without a preceding next raises no error here.
	 */
	public void remove() {
	}

	/**
	 * Returns false for any ID, including null, matching the list form of delete.
	 */
	@Override
	public boolean delete(Object objID) {
		return false;
	}

	/**
	 * Throws rather than returning null when nothing matches.
	 */
	@Override
	public User findOne(FindProperty objRelPropCondition) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
    }

    /**
     * Returns false, so callers see the User as not persisted; the object itself is not read.
     */
    @Override
    public boolean save(User object) {
        return false;
    }

	/**
	 * Throws, unlike getConfig, which returns an empty object rather than failing.
	 */
	@Override
	public MgrProvider getProvider() {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

	/**
	 * Throws for any stage array, including an empty or null one, before ordering or paging is
	 * considered.
	 */
	@Override
	public StatResult<Map<String, Object>> stat(StageOperator[] arrayStageOp, String strOrderBy,
			boolean bOrderASC, int nPageNum, int nPageSize) {
		throw new ModelException(ErrorCode.ERR_NOT_IMPL);
	}

}
