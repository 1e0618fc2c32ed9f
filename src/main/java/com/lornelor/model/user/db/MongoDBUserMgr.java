/*
 * Manages users kept in MongoDB. User records live in the USER collection through the inherited
 * object manager, while a separate LOGIN collection maps each normalized login name, stored as its
 * _id, to a _userId. Creation builds a MongoDBUser, checks that it loaded, and hands callers a
 * UserProxy around it. Lookups by login name or realm first read the LOGIN collection and then
 * resolve the stored _userId through the inherited get. The login collections are opened lazily
 * and kept in transient fields, so a deserialized instance reopens them on first use; in creation
 * and lookup, a failure returns null after recording a message with setErrorMessage.
 */
package com.lornelor.model.user.db;

import com.lornelor.model.BaseObject;
import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.mongodb.MongoDBFindResult;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.UserProxy;
import com.lornelor.util.StringUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable, yet every instance field declared here is transient and the rest are static, so
 * whatever survives serialization comes from the base class state.
 */
public class MongoDBUserMgr extends MongoDBObjectMgr<User> implements UserMgr, Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Static, so it is not part of the serialized state; it is used only for guarded trace output
     * in getUser and debug output in findUser.
     */
    private static Logger log = LoggerFactory.getLogger(MongoDBUserMgr.class);
    
    /**
     * Main user collection name, returned by getTableNameMain.
     */
    public static final String COLLECTION_NAME = "USER";
    
    /**
     * 根据登录名 构造集合 
     */
    public static final String LOGIN_COLLECTION_NAME = "LOGIN";
    
    /**
     * Handle to the LOGIN collection. It is transient, so it is null after construction or
     * deserialization until getLoginNameCollection fills it.
     */
    private transient MongoCollection<Document> m_loginNameCollection;
    
    /**
     * Handle to the LOGIN_DEL collection, filled lazily by getLoginNameBackupCollection; nothing
     * else in this class reads it.
     */
    private transient MongoCollection<Document> m_loginNameBackupCollection;
    
    /**
     * No-argument form: no provider, transaction ID -1, and no operator user resolved.
     */
    public MongoDBUserMgr() {
        super(null, "user", null, null, -1);
    }

    /**
     * The operator user is looked up through get during construction, so the provider must already
     * be able to serve lookups; a null objOperUserID leaves m_operUser unset.
     */
    public MongoDBUserMgr(MgrProvider root, Object objOperUserID, int nTranID) {
        super(root, "user", null, null, nTranID);

        if(objOperUserID != null) {
            m_operUser = this.get(objOperUserID);
        }
    }
    
    /**
     * Returns an empty user with a null ID, already wrapped in a UserProxy tied to this manager;
     * unlike create, no load check is made.
     */
    @Override
    public User newObject() {
        User objData = new MongoDBUser(this, null);
        return new UserProxy(objData, this);
    }
    
    /**
     * Convenience overloads: each forwards to the four-argument create, with a null user ID where
     * none is given and status 0.
     */
    public final User create(String strName) {
        return create(strName, null, null, 0);
    }

    public final User create(String strName, Map<String, Object> mapProp) {
        return create(strName, null, mapProp, 0);
    }
    
    public final User create(String strName, Object objUserID, Map<String, Object> mapProp) {
        return create(strName, objUserID, mapProp, 0);
    }
    
    /**
     * Builds the user with the current operator ID and transaction ID. If the MongoDBUser reports
     * it did not load, its error message is copied onto this manager and null is returned, so
     * callers must check for null and read the manager's error message.
     */
    public User create(String strName, Object objUserID, Map<String, Object> mapProp, int nStatus) {
        User objData = new MongoDBUser(this, null, strName, objUserID, getOperatorUserID(), mapProp, nStatus, getTransactionID());
        if(!objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());
            return null;
        }
        
        return new UserProxy(objData, this);
    }

    /**
     * No extra filter is added: the query is returned as given and userId is ignored.
     */
    @Override
    protected BasicDBObject fillConditionFind(BasicDBObject query, Object userId) {
        return query;
    }

    /**
     * Being final, this fixes user records to the USER collection for subclasses too.
     */
    @Override
    public final String getTableNameMain() {
        return COLLECTION_NAME;
    }

    public boolean addRootUser(String strDownName, long lUserID)                                                {
        return false;
    }
    public boolean addRootUser(String strDownName, long lUserID, String strTitle, String strDescription)        {
        return false;
    }
    public boolean addRootUser(String strDownName, User objUser)                                {
        return false;
    }
    public boolean addRootUser(String strDownName, User objUser, String strTitle, String strDescription)        {
        return false;
    }
    public boolean cacheUser(long lUserID, User objUser)                                        {
        return false;
    }
    public long[] cacheUserIDs()                                                                {
        return null;
    }
    public User[] cacheUsers()                                                                {
        return null;
    }
    
    /**
     * With a password, the hash from StringUtils.hash is stored under _password. A caller-supplied
     * map is modified in place, and a new Hashtable is made only when the map is null. With a null
     * password, the map goes to create untouched and may be null.
     */
    public User createUser(String strPassword, String strName, Map<String, Object> mapProp) {
        if(strPassword != null) {
            if(mapProp == null) {
                mapProp = new Hashtable<String, Object>();
            }
            mapProp.put("_password", StringUtils.hash(strPassword));
            return create(strName, mapProp);
        } else {
            return create(strName, mapProp);
        }
    }
    
    /**
     * The map stays null only when both login name and password are null. For example,
     * createUser(null, "pw", "x") yields a map holding only the hashed _password, while
     * createUser(null, null, "x") passes a null map to create.
     */
    public User createUser(String strLoginName, String strPassword, String strName)                {
        Map<String, Object> mapProp = (strPassword == null && strLoginName == null) ? null : new Hashtable<String, Object>();
        if(strPassword != null) {
            mapProp.put("_password", StringUtils.hash(strPassword));
        }
        if(strLoginName != null) {
            mapProp.put("_login_name", strLoginName);
        }
        
        return create(strName, mapProp);
    }
    
    /**
     * Same as the three-argument form, except that when bIsPasswordEncrypted is true the password
     * is stored exactly as given instead of being hashed.
     */
    public User createUser(String strLoginName, String strPassword, String strName, boolean bIsPasswordEncrypted)                {
        Map<String, Object> mapProp = (strPassword == null && strLoginName == null) ? null : new Hashtable<String, Object>();
        if(strPassword != null) {
            mapProp.put("_password", bIsPasswordEncrypted ? strPassword : StringUtils.hash(strPassword));
        }
        if(strLoginName != null) {
            mapProp.put("_login_name", strLoginName);
        }
        
        return create(strName, mapProp);
    }
    
    /**
     * A new map is created only if a login name or password must be added; otherwise a null
     * mapProp stays null. A supplied map is written into directly, replacing any existing
     * _password or _login_name entries.
     */
    public User createUser(String strLoginName, String strPassword, String strName, Map<String, Object> mapProp)    {
        if(strPassword != null || strLoginName != null) {
            if(mapProp == null) {
                mapProp = new Hashtable<String, Object>();
            }
        }
        if(strPassword != null) {
            mapProp.put("_password", StringUtils.hash(strPassword));
        }
        if(strLoginName != null) {
            mapProp.put("_login_name", strLoginName);
        }
        
        return create(strName, mapProp);
    }
    public User createUser(String[] arrayLoginName, String strPassword, String strName)    {
        return null;
    }
    public User createUser(String[] arrayLoginName, String strPassword, String strName, Map<String, Object> lstProp)    {
        return null;
    }
    public User createUser(String strLoginName, String strPassword, String strName, String strDownName, Object lUpUserID)    {
        return null;
    }
    public User createUser(String strLoginName, String strPassword, String strName, String strDownName, Object lUpUserID, Map<String, Object> lstProp)    {
        return null;
    }
    public User createUser(String strLoginName, String strPassword, String strName, String strDownName, Object lUpUserID, Map<String, Object> lstProp, boolean bIsAutoLoginName)    {
        return null;
    }
    public User createUser(String[] arrayLoginName, String strPassword, String strName, String strDownName, Object lUpUserID)    {
        return null;
    }
    public User createUser(String[] arrayLoginName, String strPassword, String strName, String strDownName, Object lUpUserID, Map<String, Object> lstProp)    {
        return null;
    }
    public User createUser(String[] arrayLoginName, String strPassword, String strName, String strDownName, Object lUpUserID, Map<String, Object> lstProp, boolean bIsAutoLoginName)    {
        return null;
    }
    
    public boolean deleteUser(long lUserID)                                                            {
        return false;
    }
    public boolean deleteUser(String strLoginName)                                                    {
        return false;
    }
    public String[] getDownName()                                                                    {
        return null;
    }
    public String[] getDownName(long lRootUserID)                                    {
        return null;
    }
    public String getDownNameDescription(String strDownName, long lRootUserID)                                {
        return null;
    }
    public String getDownNameTitle(String strDownName, long lRootUserID)                                {
        return null;
    }
    public User[] getRootUser(String strDownName)                                    {
        return null;
    }
    public long[] getRootUserID(String strDownName)                                    {
        return null;
    }
    /**
     * Loads the raw MongoDBUser by ID without wrapping it. On a failed load, the user's error
     * message is copied here and null is returned.
     */
    @Override
    public User getFromDB(Object objUserID) {
        User objData = new MongoDBUser(this, objUserID);
        if(!objData.isLoad()) {
            setErrorMessage(objData.getErrorMessage());
            return null;
        }
        
        return objData;
    }

    /**
     * Wraps a loaded user in a UserProxy bound to this manager, matching the wrapper that create
     * and newObject return.
     */
    @Override
    public User getProxy(User dbObject) {
        return new UserProxy(dbObject, this); 
    }

    /**
     * Routes the generic BaseObject lookup through get, so it follows the same path as other ID
     * lookups.
     */
    @Override
    public final BaseObject getBaseObject(Object objID) {
        return this.get(objID);
    }

    public User getUser(String loginName) {
    	// The login name is normalized with MongoDBUser.fixLoginName before it is used as the _id
    	// key, so only entries stored under the normalized form can match.
    	Document query = new Document("_id", MongoDBUser.fixLoginName(loginName));
    	// Only _userId is requested from the LOGIN document; MongoDB still returns _id unless it
    	// is excluded explicitly.
    	FindIterable<Document> cur = getLoginNameCollection().find(query).projection(new Document("_userId", new Boolean(true)));
    	MongoCursor<Document> iter = null;
    	// Assigns and checks the iterator in one step; the else branch covers a null find result
    	// or a null iterator.
    	if(cur != null && (iter = cur.iterator()) != null) {
    		try {
	            // _id is unique within a collection, so at most one document matches. Its _userId
	            // is resolved through get, and a null from get is returned as is, without a
	            // message being set here.
	            if(iter.hasNext()) {
	            	Document data = iter.next();
	            	return get(data.get("_userId"));
	            }
                if(log.isTraceEnabled()) {
                    log.trace("{}库用户不存在：{}", getProviderName(), loginName);
                }
    		} finally {
    			// Closes the cursor on every exit from the try, including the early return with a
    			// found user.
    			iter.close();
    		}
    	} else {
            if(log.isTraceEnabled()) {
                log.trace("{} 库不存在登录名：{}", getProviderName(), query);
            }
    	}
        // Reached when no LOGIN entry matched or the cursor could not be opened. The message
        // records the login name as passed, not its normalized form.
        setErrorMessage(String.format("用户不存在：%s", loginName));
        return null;
    }
    public User getUser(String strSID, String strLoginIP)                                            {
        return null;
    }
    public long getUserCount()                                                    {
        return 0;
    }
    public boolean reloadRootUser()                                            {
        return false;
    }
    public void removeCache(String strLoginName)                                            { }
    public boolean removeRootUser(String strDownName, long lUserID)                                {
        return false;
    }
    public boolean removeRootUser(String strDownName, User objUser)                        {
        return false;
    }
    public boolean removeRootUser(String strDownName)                                            {
        return false;
    }
    
    /**
     * Pages over LOGIN entries rather than the USER collection, so only users that have a
     * login-name entry appear in the result.
     */
    public FindResult<User> findUser(String realm, boolean isOrderASC, int pageNum, int pageSize) {

    	MongoCollection<Document> collection = getLoginNameCollection();
    	Document query;
        // The realm is trimmed before testing. For example, "  sales " becomes "sales" and filters
        // on _realm, while null or all-blank input such as "   " yields an empty document that
        // matches every entry.
        if(realm != null && (realm = realm.trim()).length() > 0) {
        	query = new Document("_realm", realm);
            if(log.isDebugEnabled()) {
            	log.debug("查询条件：{}", query);
            }
        } else {
            if(log.isDebugEnabled()) {
            	log.debug("获取所有数据");
            }
        	query = new Document();
        }
        // The cursor is built with only _userId projected. MongoDBFindResult receives the
        // collection and query as well as the _userId and _id field names; sort direction and
        // paging values pass through unchanged.
        return new MongoDBFindResult<User>(this, 
                                                    collection,
                                                    query, 
                                                    collection.find(query).projection(new Document("_userId", new Boolean(true))),
                                                    "_userId",
                                                    "_id",
                                                    isOrderASC, 
                                                    pageNum,
                                                    pageSize);
    }

    public long[] userIDs()                                                                        {
        return null;
    }
    public long[] userIDs(String strPropName, String strPropValue)                                    {
        return null;
    }
    public long[] userIDs(FindProperty objPropCondition)                                        {
        return null;
    }
    public long[] userIDs(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult)    {
        return null;
    }
    public long[] userIDs(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)    {
        return null;
    }
    public long[] userIDs(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)    {
        return null;
    }
    public long[] userIDs(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)    {
        return null;
    }
    public long[] userIDs(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, User objUpUser, String strDownName, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)    {
        return null;
    }
    public User userLogin(long lUserID, String strPassword, String[] arraySID)                        {
        return null;
    }
    public User userLogin(String strLoginName, String strPassword, String[] arraySID)                {
        return null;
    }
    public User userLoginWithIP(long lUserID, String strPassword, String strLoginIP, String[] arraySID)    {
        return null;
    }
    public User userLoginWithIP(String strLoginName, String strPassword, String strLoginIP, String[] arraySID)    {
        return null;
    }
    public boolean userLogout(long lUserID)                                                        {
        return false;
    }
    public boolean userLogout(String strLoginName)                                                {
        return false;
    }
    public User[] users()                                                                        {
        return null;
    }
    public User[] users(String strPropName, String strPropValue)                                {
        return null;
    }
    public User[] users(FindProperty objPropCondition)                                        {
        return null;
    }
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult)                                {
        return null;
    }
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)        {
        return null;
    }
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult)        {
        return null;
    }
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)    {
        return null;
    }
    public User[] users(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)         {
        return null;
    }
    public User[] users(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName, long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP, int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo, LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime, User objUpUser, String strDownName, int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType)    {
        return null;
    }

    /**
     * Fetches the LOGIN collection from getDB on the first call and caches it in the transient
     * field for later calls.
     */
    public final MongoCollection<Document> getLoginNameCollection() {
        if(m_loginNameCollection == null) {
            m_loginNameCollection = getDB().getCollection(LOGIN_COLLECTION_NAME);
        }
        return m_loginNameCollection;
    }
    
    /**
     * Same lazy pattern for the collection whose name is the login collection name with _DEL
     * appended.
     */
    public final MongoCollection<Document> getLoginNameBackupCollection() {
        if(m_loginNameBackupCollection == null) {
            m_loginNameBackupCollection = getDB().getCollection(LOGIN_COLLECTION_NAME + "_DEL");
        }
        return m_loginNameBackupCollection;
    }
}
