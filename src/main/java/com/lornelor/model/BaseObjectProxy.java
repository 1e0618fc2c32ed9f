/*
 * Wraps one BaseObject, held in m_data, and forwards almost every BaseObject call to it, adding
 * context taken from the manager m_objMgr. Transactional calls (save, delete, copyTo) take the
 * transaction id from m_objMgr.getTransactionID(). Their overloads that take an explicit
 * transaction id still forward the call, but first log an error with a stack trace. save() and
 * delete() also record the manager's current operator as last modifier before forwarding. Only
 * getErrorMessage, setErrorMessage and toString check whether m_data is null. Every other
 * forwarding method dereferences it directly, so on a proxy built from null they throw
 * NullPointerException.
 */
package com.lornelor.model;

import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.search.InputDocument;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseObject 的代理对象, 所有方法都委托给被代理的真实对象 data 处理.
 * 带事务号的方法使用 Mgr 的事务号, 直接传入事务号的方法会记录错误日志.
 */
public class BaseObjectProxy<ObjectClass extends BaseObject, MgrClass extends BaseObjectMgr<? extends BaseObject>>
		implements BaseObject, Serializable {

    /**
     * Static, so all proxies and subclasses share it. It is looked up by a fixed string rather
     * than by class, so subclasses also log under this one name.
     */
    protected static Logger log = LoggerFactory.getLogger("com.lornelor.model.BaseObjectProxy");
	
	/**
	 * The proxy is Serializable, but its non-transient fields m_data and m_objMgr are written too.
	 * Serializing therefore fails with NotSerializableException unless both of their runtime
	 * classes are serializable as well.
	 */
	public static final long serialVersionUID = 1L;
	
	/**
	 * data 为空时保存错误信息
	 */
	private String m_strErrorMessage = null;
	
	/**
	 * The manager that supplies the transaction id and the operator used by save, delete and
	 * copyTo. getObjectMgr also returns it. It is never null-checked, so those calls throw if it
	 * is null.
	 */
	protected MgrClass m_objMgr;
	
	/**
	 * The delegate that receives the forwarded calls. Within this class it is assigned only in the
	 * constructor, and it is null only when the constructor received null.
	 */
	protected ObjectClass	m_data;
	
	/**
	 * 注意构造方法中对 objData.getRealObject() 的调用,
	 * data 保存的是 getRealObject() 后的对象
	 */
	public BaseObjectProxy(ObjectClass objData, MgrClass objMgr) {
		// A null objData is kept as null, and the reason can later be stored through
		// setErrorMessage. Otherwise getRealObject() is stored, not objData itself. If objData is
		// another proxy, its getRealObject forwards to its own m_data, so wrapping a proxy stores
		// what that inner delegate reports. The cast is unchecked and erased to BaseObject here,
		// so a mismatched type surfaces only where a subclass uses m_data as its concrete
		// ObjectClass.
		m_data = objData != null ? (ObjectClass)objData.getRealObject() : null;
		// The manager is stored even when the data is null, so getObjectMgr still works on an
		// empty proxy.
		m_objMgr = objMgr;
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#addProp(java.lang.String, java.lang.Object)
	 */
	@Override
	final public boolean addProp(String strPropName, Object objPropValue) {
		// Plain forwarding with no manager context; the delegate's return value passes through
		// unchanged.
		return m_data.addProp(strPropName, objPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#copy(com.lornelor.model.BaseObject, boolean)
	 */
	@Override
	final public boolean copy(BaseObject objCopyFrom, boolean bWithID) {
		// objCopyFrom is passed as given, so copying from a proxy hands the delegate the proxy
		// object, not its real object.
		return m_data.copy(objCopyFrom, bWithID);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#copyTo(java.lang.String)
	 */
	@Override
	final public BaseObject copyTo(String strNewProviderName) {
		// Uses the manager's transaction id, so the copy is made inside whatever transaction the
		// manager currently holds.
		return m_data.copyTo(strNewProviderName, m_objMgr.getTransactionID());
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#copyTo(java.lang.String, int)
	 */
	@Override
	final public BaseObject copyTo(String strNewProviderName, int nTranID) {
		// Logs at error level with a fresh Exception only to capture the caller's stack; nothing
		// is thrown. The call then proceeds with the caller's nTranID rather than the manager's.
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		
		return m_data.copyTo(strNewProviderName, nTranID);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#copyTo(java.lang.String, boolean)
	 */
	@Override
	final public BaseObject copyTo(String strNewProviderName, boolean bWithID) {
		// Same as copyTo(String), with bWithID passed through; the transaction id still comes from
		// the manager.
		return m_data.copyTo(strNewProviderName, bWithID, m_objMgr.getTransactionID());
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#copyTo(java.lang.String, boolean, int)
	 */
	@Override
	final public BaseObject copyTo(String strNewProviderName, boolean bWithID, int nTranID) {
		// Logs the caller's stack without throwing, then forwards with the caller-supplied
		// nTranID.
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		
		return m_data.copyTo(strNewProviderName, bWithID, nTranID);
	}

	/**
	 * Unlike the final forwarding methods, this one is not final, so subclasses may override how
	 * the search document is produced.
	 */
	public InputDocument getInputDocument() {
		
		return m_data.getInputDocument();
	}
	
	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#delete()
	 */
	@Override
	final public boolean delete() {
		// Stamps the manager's operator as last modifier before deleting. The setter is called on
		// m_data directly because the proxy's own setLastModifiedByUserID logs an error. A null
		// operator leaves the last-modifier value as it was.
		User objOperator = this.m_objMgr.getOperator();
		if (objOperator!=null){
			m_data.setLastModifiedByUserID(objOperator.getObjectId());
		}
		
		// Deletes inside the manager's transaction; the boolean result comes straight from the
		// delegate.
		return m_data.delete(m_objMgr.getTransactionID());
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#delete(int)
	 */
	@Override
	final public boolean delete(int nTranID) {
		// Unlike delete(), this overload does not stamp the operator; it only logs the caller's
		// stack and forwards with the given nTranID.
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		
		return m_data.delete(nTranID);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deleteProp()
	 */
	@Override
	final public boolean deleteProp() {
		// Forwarded as is; what a no-argument delete covers is decided by the delegate.
		return m_data.deleteProp();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deleteProp(java.lang.String)
	 */
	@Override
	final public boolean deleteProp(String strPropName) {
		return m_data.deleteProp(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAll(java.lang.String)
	 */
	@Override
	final public boolean deletePropAll(String strPropNamePrefix) {
		// Returns boolean, while the typed prefix deletes below return the delegate's int; both
		// results are passed back unchanged.
		return m_data.deletePropAll(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllBoolean(java.lang.String)
	 */
	@Override
	final public int deletePropAllBoolean(String strPropNamePrefix) {
		// Each typed deletePropAll variant forwards the prefix and returns the delegate's int
		// unchanged.
		return m_data.deletePropAllBoolean(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllDouble(java.lang.String)
	 */
	@Override
	final public int deletePropAllDouble(String strPropNamePrefix) {
		return m_data.deletePropAllDouble(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllFile(java.lang.String)
	 */
	@Override
	final public int deletePropAllFile(String strPropNamePrefix) {
		return m_data.deletePropAllFile(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllInt(java.lang.String)
	 */
	@Override
	final public int deletePropAllInt(String strPropNamePrefix) {
		return m_data.deletePropAllInt(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllLong(java.lang.String)
	 */
	@Override
	final public int deletePropAllLong(String strPropNamePrefix) {
		return m_data.deletePropAllLong(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllString(java.lang.String)
	 */
	@Override
	final public int deletePropAllString(String strPropNamePrefix) {
		return m_data.deletePropAllString(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllText(java.lang.String)
	 */
	@Override
	final public int deletePropAllText(String strPropNamePrefix) {
		return m_data.deletePropAllText(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllTime(java.lang.String)
	 */
	@Override
	final public int deletePropAllTime(String strPropNamePrefix) {
		return m_data.deletePropAllTime(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropAllUser(java.lang.String)
	 */
	@Override
	final public int deletePropAllUser(String strPropNamePrefix) {
		return m_data.deletePropAllUser(strPropNamePrefix);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropBoolean(java.lang.String)
	 */
	@Override
	final public boolean deletePropBoolean(String strPropName) {
		return m_data.deletePropBoolean(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropDouble(java.lang.String)
	 */
	@Override
	final public boolean deletePropDouble(String strPropName) {
		return m_data.deletePropDouble(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropFile(java.lang.String)
	 */
	@Override
	final public boolean deletePropFile(String strPropName) {
		return m_data.deletePropFile(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropInt(java.lang.String)
	 */
	@Override
	final public boolean deletePropInt(String strPropName) {
		return m_data.deletePropInt(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropLong(java.lang.String)
	 */
	@Override
	final public boolean deletePropLong(String strPropName) {
		return m_data.deletePropLong(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropString(java.lang.String)
	 */
	@Override
	final public boolean deletePropString(String strPropName) {
		return m_data.deletePropString(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropText(java.lang.String)
	 */
	@Override
	final public boolean deletePropText(String strPropName) {
		return m_data.deletePropText(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropTime(java.lang.String)
	 */
	@Override
	final public boolean deletePropTime(String strPropName) {
		return m_data.deletePropTime(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#deletePropUser(java.lang.String)
	 */
	@Override
	final public boolean deletePropUser(String strPropName) {
		return m_data.deletePropUser(strPropName);
	}

	/**
	 * Not final, unlike the typed array getters, so a subclass may override how all properties are
	 * listed.
	 */
	@Override
	public Property[] getAllProp() {
		return m_data.getAllProp();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropBoolean(java.lang.String)
	 */
	@Override
	final public boolean[] getAllPropBoolean(String strPropName) {
		// The typed array getters return the delegate's arrays directly; the proxy adds no
		// conversion or copying.
		return m_data.getAllPropBoolean(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropDate(java.lang.String)
	 */
	@Override
	final public Date[] getAllPropDate(String strPropName) {
		return m_data.getAllPropDate(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropDouble(java.lang.String)
	 */
	@Override
	final public double[] getAllPropDouble(String strPropName) {
		return m_data.getAllPropDouble(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropFile(java.lang.String)
	 */
	@Override
	final public DFile[] getAllPropFile(String strPropName) {
		return m_data.getAllPropFile(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropInt(java.lang.String)
	 */
	@Override
	final public int[] getAllPropInt(String strPropName) {
		return m_data.getAllPropInt(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropLong(java.lang.String)
	 */
	@Override
	final public long[] getAllPropLong(String strPropName) {
		return m_data.getAllPropLong(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropString(java.lang.String)
	 */
	@Override
	final public String[] getAllPropString(String strPropName) {
		return m_data.getAllPropString(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropText(java.lang.String)
	 */
	@Override
	final public String[] getAllPropText(String strPropName) {
		return m_data.getAllPropText(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropTime(java.lang.String)
	 */
	@Override
	final public long[] getAllPropTime(String strPropName) {
		return m_data.getAllPropTime(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropTimeStr(java.lang.String)
	 */
	@Override
	final public String[] getAllPropTimeStr(String strPropName) {
		return m_data.getAllPropTimeStr(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropTimeStr(java.lang.String, java.lang.String)
	 */
	@Override
	final public String[] getAllPropTimeStr(String strPropName, String strFormat) {
		return m_data.getAllPropTimeStr(strPropName, strFormat);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getAllPropUser(java.lang.String)
	 */
	@Override
	final public User[] getAllPropUser(String strPropName) {
		return m_data.getAllPropUser(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getCreator()
	 */
	@Override
	final public User getCreator() {
		// The user objects returned by getCreator and getLastModifiedBy come from the delegate;
		// the manager's operator is not consulted here.
		return m_data.getCreator();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getErrorMessage()
	 */
	@Override
	final public String getErrorMessage() {
		// With no delegate, the message kept on the proxy is returned; it stays null until
		// setErrorMessage is called.
		if (m_data==null){
			return m_strErrorMessage;
		}
		
		return m_data.getErrorMessage();
	}
	
	final public Date getGenDate() {
		return m_data.getGenDate();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getGenTime()
	 */
	@Override
	final public long getGenTime() {
		return m_data.getGenTime();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getGenTimeStr()
	 */
	@Override
	final public String getGenTimeStr() {
		return m_data.getGenTimeStr();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getGenTimeStr(java.lang.String)
	 */
	@Override
	final public String getGenTimeStr(String strFormat) {
		return m_data.getGenTimeStr(strFormat);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getLastModifiedBy()
	 */
	@Override
	final public User getLastModifiedBy() {
		return m_data.getLastModifiedBy();
	}

	final public Date getModDate() {
		return m_data.getModDate();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getModTime()
	 */
	@Override
	final public long getModTime() {
		return m_data.getModTime();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getModTimeStr()
	 */
	@Override
	final public String getModTimeStr() {
		return m_data.getModTimeStr();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getModTimeStr(java.lang.String)
	 */
	@Override
	final public String getModTimeStr(String strFormat) {
		return m_data.getModTimeStr(strFormat);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getName()
	 */
	@Override
	final public String getName() {
		return m_data.getName();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getObjectId()
	 */
	@Override
	final public Object getObjectId() {
		return m_data.getObjectId();
	}

	/**
	 * Any ModelException thrown by the delegate propagates to the caller.
	 */
	final public void setObjectID(Object id) throws ModelException{
		this.m_data.setObjectID(id);
	}
	
	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getObjectMgr()
	 */
	@Override
	final public BaseObjectMgr<? extends BaseObject> getObjectMgr() {
		// Returns the proxy's own manager, not m_data.getObjectMgr(), so the two can differ when
		// the delegate was created under another manager.
		return m_objMgr;
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getProp(java.lang.String)
	 */
	@Override
	final public Object getProp(String strPropName) {
		// The no-argument getProp below returns the delegate's map as is; the proxy itself makes
		// no copy.
		return m_data.getProp(strPropName);
	}
	
	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getProp()
	 */
	@Override
	final public Map<String, Object> getProp() {
		return m_data.getProp();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropBoolean(java.lang.String, boolean)
	 */
	@Override
	final public boolean getPropBoolean(String strPropName, boolean bDefaultValue) {
		return m_data.getPropBoolean(strPropName, bDefaultValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropDate(java.lang.String)
	 */
	@Override
	final public Date getPropDate(String strPropName) {
		return m_data.getPropDate(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropDouble(java.lang.String, double)
	 */
	@Override
	final public double getPropDouble(String strPropName, double bDefaultValue) {
		// The parameter named bDefaultValue is a double and is passed through as the fallback
		// value.
		return m_data.getPropDouble(strPropName, bDefaultValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropFile(java.lang.String)
	 */
	@Override
	final public DFile getPropFile(String strPropName) {
		return m_data.getPropFile(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropInt(java.lang.String, int)
	 */
	@Override
	final public int getPropInt(String strPropName, int nDefaultValue) {
		return m_data.getPropInt(strPropName, nDefaultValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropLong(java.lang.String, long)
	 */
	@Override
	final public long getPropLong(String strPropName, long lDefaultValue) {
		return m_data.getPropLong(strPropName, lDefaultValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropString(java.lang.String)
	 */
	@Override
	final public String getPropString(String strPropName) {
		return m_data.getPropString(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropString(java.lang.String, boolean)
	 */
	@Override
	final public String getPropString(String strPropName, boolean bAllowEmpty) {
		return m_data.getPropString(strPropName, bAllowEmpty);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropText(java.lang.String)
	 */
	@Override
	final public String getPropText(String strPropName) {
		return m_data.getPropText(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropText(java.lang.String, boolean)
	 */
	@Override
	final public String getPropText(String strPropName, boolean bAllowEmpty) {
		return m_data.getPropText(strPropName, bAllowEmpty);
	}

	final public Map<String, String> getPropText(){
		return m_data.getPropText();
	}
	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTime(java.lang.String)
	 */
	@Override
	final public long getPropTime(String strPropName) {
		return m_data.getPropTime(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeDay(java.lang.String)
	 */
	@Override
	final public int getPropTimeDay(String strPropName) {
		return m_data.getPropTimeDay(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeHour(java.lang.String)
	 */
	@Override
	final public int getPropTimeHour(String strPropName) {
		return m_data.getPropTimeHour(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeMinute(java.lang.String)
	 */
	@Override
	final public int getPropTimeMinute(String strPropName) {
		return m_data.getPropTimeMinute(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeMonth(java.lang.String)
	 */
	@Override
	final public int getPropTimeMonth(String strPropName) {
		return m_data.getPropTimeMonth(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeSecond(java.lang.String)
	 */
	@Override
	final public int getPropTimeSecond(String strPropName) {
		return m_data.getPropTimeSecond(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeStr(java.lang.String)
	 */
	@Override
	final public String getPropTimeStr(String strPropName) {
		return m_data.getPropTimeStr(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeStr(java.lang.String, java.lang.String)
	 */
	@Override
	final public String getPropTimeStr(String strPropName, String strFormat) {
		return m_data.getPropTimeStr(strPropName, strFormat);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeStr(java.lang.String, boolean)
	 */
	@Override
	final public String getPropTimeStr(String strPropName, boolean bAllowEmpty) {
		return m_data.getPropTimeStr(strPropName, bAllowEmpty);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeStr(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	final public String getPropTimeStr(String strPropName, String strFormat, boolean bAllowEmpty) {
		return m_data.getPropTimeStr(strPropName, strFormat, bAllowEmpty);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropTimeYear(java.lang.String)
	 */
	@Override
	final public int getPropTimeYear(String strPropName) {
		return m_data.getPropTimeYear(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropUser(java.lang.String)
	 */
	@Override
	final public User getPropUser(String strPropName) {
		return m_data.getPropUser(strPropName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getPropUser(java.lang.String, boolean)
	 */
	@Override
	final public User getPropUser(String strPropName, boolean bAllowEmpty) {
		return m_data.getPropUser(strPropName, bAllowEmpty);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getProviderName()
	 */
	@Override
	final public String getProviderName() {
		return m_data.getProviderName();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getRealObject()
	 */
	@Override
	final public BaseObject getRealObject() {
		// Forwards rather than returning m_data, so a chain of proxies resolves to whatever the
		// innermost delegate reports.
		return m_data.getRealObject();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getStatus()
	 */
	@Override
	final public int getStatus() {
		return m_data.getStatus();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getUser()
	 */
	@Override
	final public User getUser() {
		return m_data.getUser();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#getUserId()
	 */
	@Override
	final public Object getUserId() {
		return m_data.getUserId();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#isChange()
	 */
	@Override
	final public boolean isChange() {
		return m_data.isChange();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#isLoad()
	 */
	@Override
	final public boolean isLoad() {
		return m_data.isLoad();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#reload()
	 */
	@Override
	final public boolean reload() {
		// Reloading goes to the delegate without a transaction id or operator, unlike save and
		// delete.
		return m_data.reload();
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#save()
	 */
	@Override
	final public boolean save() {
		// Same order as delete(): stamp the operator directly on m_data, bypassing the logging
		// setter, then save in the manager's transaction.
		User objOperator = this.m_objMgr.getOperator();
		if (objOperator!=null){
			m_data.setLastModifiedByUserID(objOperator.getObjectId());
		}
		
		return m_data.save(m_objMgr.getTransactionID());
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#save(int)
	 */
	@Override
	final public boolean save(int nTranID) {
		// Stamps the operator before logging, so even this discouraged overload records the last
		// modifier. It then saves with the caller's nTranID instead of the manager's.
		User objOperator = this.m_objMgr.getOperator();
		if (objOperator!=null){
			m_data.setLastModifiedByUserID(objOperator.getObjectId());
		}
		
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		
		return m_data.save(nTranID);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setCreatorUserID(java.lang.Object)
	 */
	@Override
	final public boolean setCreatorUserID(Object objUserID) {
		// Logs the caller's stack and still sets the creator. The proxy itself never calls this
		// setter.
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		
		return m_data.setCreatorUserID(objUserID);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setLastModifiedByUserID(java.lang.Object)
	 */
	@Override
	final public boolean setLastModifiedByUserID(Object objUserID) {
		// Logs whenever outside code calls it. save() and delete() avoid this log by calling
		// m_data's setter directly.
		log.error("不应调用此方法", new Exception("不应调用此方法"));
		
		return m_data.setLastModifiedByUserID(objUserID);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setName(java.lang.String)
	 */
	@Override
	final public boolean setName(String strName) {
		// Setters change only the delegate's state. Nothing is persisted until save() runs.
		return m_data.setName(strName);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setProp(java.util.Map)
	 */
	@Override
	final public boolean setProp(Map<String, Object> mapProp) {
		return m_data.setProp(mapProp);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setProp(java.lang.String, java.lang.Object)
	 */
	@Override
	final public boolean setProp(String strPropName, Object objPropValue) {
		// The boolean result of every setProp* overload is the delegate's, unchanged.
		return m_data.setProp(strPropName, objPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropBoolean(java.lang.String, boolean)
	 */
	@Override
	final public boolean setPropBoolean(String strPropName, boolean bPropValue) {
		return m_data.setPropBoolean(strPropName, bPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropBoolean(java.lang.String, boolean[])
	 */
	@Override
	final public boolean setPropBoolean(String strPropName, boolean[] arrayPropValue) {
		return m_data.setPropBoolean(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropBoolean(java.lang.String, java.lang.Boolean[])
	 */
	@Override
	final public boolean setPropBoolean(String strPropName, Boolean[] arrayPropValue) {
		return m_data.setPropBoolean(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropDouble(java.lang.String, double)
	 */
	@Override
	final public boolean setPropDouble(String strPropName, double fPropValue) {
		return m_data.setPropDouble(strPropName, fPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropDouble(java.lang.String, double[])
	 */
	@Override
	final public boolean setPropDouble(String strPropName, double[] arrayPropValue) {
		return m_data.setPropDouble(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropDouble(java.lang.String, java.lang.Double[])
	 */
	@Override
	final public boolean setPropDouble(String strPropName, Double[] arrayPropValue) {
		return m_data.setPropDouble(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropFile(java.lang.String, com.lornelor.model.mongodb.DFile)
	 */
	@Override
	final public boolean setPropFile(String strPropName, DFile objFile) {
		return m_data.setPropFile(strPropName, objFile);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropFile(java.lang.String, com.lornelor.model.mongodb.DFile[])
	 */
	@Override
	final public boolean setPropFile(String strPropName, DFile[] arrayFile) {
		return m_data.setPropFile(strPropName, arrayFile);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropInt(java.lang.String, int)
	 */
	@Override
	final public boolean setPropInt(String strPropName, int nPropValue) {
		return m_data.setPropInt(strPropName, nPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropInt(java.lang.String, int[])
	 */
	@Override
	final public boolean setPropInt(String strPropName, int[] arrayPropValue) {
		return m_data.setPropInt(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropInt(java.lang.String, java.lang.Integer[])
	 */
	@Override
	final public boolean setPropInt(String strPropName, Integer[] arrayPropValue) {
		return m_data.setPropInt(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropLong(java.lang.String, long)
	 */
	@Override
	final public boolean setPropLong(String strPropName, long lPropValue) {
		return m_data.setPropLong(strPropName, lPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropLong(java.lang.String, long[])
	 */
	@Override
	final public boolean setPropLong(String strPropName, long[] arrayPropValue) {
		return m_data.setPropLong(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropLong(java.lang.String, java.lang.Long[])
	 */
	@Override
	final public boolean setPropLong(String strPropName, Long[] arrayPropValue) {
		return m_data.setPropLong(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropString(java.lang.String, java.lang.String)
	 */
	@Override
	final public boolean setPropString(String strPropName, String strPropValue) {
		return m_data.setPropString(strPropName, strPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropString(java.lang.String, java.lang.String[])
	 */
	@Override
	final public boolean setPropString(String strPropName, String[] arrayPropValue) {
		return m_data.setPropString(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropText(java.lang.String, java.lang.String)
	 */
	@Override
	final public boolean setPropText(String strPropName, String strPropValue) {
		return m_data.setPropText(strPropName, strPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropText(java.lang.String, java.lang.String[])
	 */
	@Override
	final public boolean setPropText(String strPropName, String[] arrayPropValue) {
		return m_data.setPropText(strPropName, arrayPropValue);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropTime(java.lang.String, long)
	 */
	@Override
	final public boolean setPropTime(String strPropName, long lTime) {
		return m_data.setPropTime(strPropName, lTime);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropTime(java.lang.String, long[])
	 */
	@Override
	final public boolean setPropTime(String strPropName, long[] arrayTime) {
		return m_data.setPropTime(strPropName, arrayTime);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropTime(java.lang.String, java.lang.String)
	 */
	@Override
	final public boolean setPropTime(String strPropName, String strTime) {
		// Parsing the time string, and whatever is returned for unparseable input, are left to the
		// delegate.
		return m_data.setPropTime(strPropName, strTime);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropTime(java.lang.String, java.lang.String[])
	 */
	@Override
	final public boolean setPropTime(String strPropName, String[] arrayTime) {
		return m_data.setPropTime(strPropName, arrayTime);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropUser(java.lang.String, com.lornelor.model.user.User)
	 */
	@Override
	final public boolean setPropUser(String strPropName, User objUser) {
		return m_data.setPropUser(strPropName, objUser);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setPropUser(java.lang.String, com.lornelor.model.user.User[])
	 */
	@Override
	final public boolean setPropUser(String strPropName, User[] arrayUser) {
		return m_data.setPropUser(strPropName, arrayUser);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setStatus(int)
	 */
	@Override
	final public boolean setStatus(int nStatus) {
		// The status value is passed through without any range check in the proxy.
		return m_data.setStatus(nStatus);
	}

	/* (non-Javadoc)
	 * @see com.lornelor.model.BaseObject#setUserID(java.lang.Object)
	 */
	@Override
	final public boolean setUserID(Object objUserID) {
		return m_data.setUserID(objUserID);
	}
	
    @Override
    public String toString() {
        // With a delegate, the result is the runtime class's simple name, '@', the hex of
        // hashCode(), a space, then m_data.toString(). For example, a hash of 255 gives
        // "BaseObjectProxy@ff " followed by the delegate text. With no delegate it falls back to
        // Object.toString, which uses the fully qualified class name instead.
        return m_data != null ? getClass().getSimpleName() + '@' + Integer.toHexString(hashCode()) + ' ' + m_data.toString() : super.toString();
    }

    public long getLoadTime(){
    	// Not final and not null-checked, so it throws on a proxy created from null.
    	return m_data.getLoadTime();
    }

	@Override
	public void setErrorMessage(String msg) {
		// The message goes to the local field only while there is no delegate, which matches
		// getErrorMessage. Once a delegate exists, the delegate stores the message and the local
		// field is never read.
		if (m_data==null) {
			m_strErrorMessage = msg;
		} else {
			m_data.setErrorMessage(msg);
		}
	}
	
}
