package com.lornelor.model;

import com.lornelor.model.mongodb.DFile;
import com.lornelor.model.user.User;
import com.lornelor.search.InputDocument;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 对象
 * 
 */
public interface BaseObject extends Serializable
{
	/**
	 * STATUS_UNKNOW is -1, outside the stored pair STATUS_NORMAL (0) and STATUS_DISABLED (1), so
	 * it can never be mistaken for either state. Note that 0 is also Java's default int value, so
	 * an int status never assigned reads as STATUS_NORMAL.
	 */
	static final int STATUS_UNKNOW = -1;
	/**
	 * 状态 禁用
	 */
	static final int STATUS_DISABLED = 1;
	/**
	 * 状态 正常
	 */
	static final int STATUS_NORMAL = 0;
	

	/**
	 * Marker that begins every extension property key. Every EXT_PROP_*_PREFIX constant below is
	 * built by concatenating this string, so changing it renames all of them. EXT_PROP_PREFIX_CHAR
	 * must stay the same single character.
	 */
	static final String EXT_PROP_PREFIX_STRING = "@";
	/**
	 * Char form of EXT_PROP_PREFIX_STRING, for single-character tests such as charAt(0). Keep the
	 * two equal or the two kinds of test will disagree.
	 */
	static final char EXT_PROP_PREFIX_CHAR = '@';

	/** 扩展属性 名字前戳 */
	static final String EXT_PROP_PREFIX_NAME = "ext";

	/** 扩展属性 前戳 */
	static final String EXT_PROP_PREFIX = EXT_PROP_PREFIX_STRING + EXT_PROP_PREFIX_NAME;

	static final String EXT_PROP_STR_PREFIX_NAME = EXT_PROP_PREFIX_NAME + "str";

	/** 扩展属性 字符串 前戳 */
	static final String EXT_PROP_STR_PREFIX = EXT_PROP_PREFIX_STRING + EXT_PROP_STR_PREFIX_NAME;

	/** 扩展属性 字符串 字段名后戳 */
	static final String EXT_PROP_STR_FIELD_NAME = "ZFC";
	/** 扩展属性 字符串 字段名后戳 */
	static final String EXT_PROP_STR_FIELD_NAME_LCASE = "zfc";

	static final String EXT_PROP_INT_PREFIX_NAME = EXT_PROP_PREFIX_NAME + "int";
	/** 扩展属性 数值 前戳 */
	static final String EXT_PROP_INT_PREFIX = EXT_PROP_PREFIX_STRING + EXT_PROP_INT_PREFIX_NAME;
	/** 扩展属性 数值 字段名后戳 */
	static final String EXT_PROP_INT_FIELD_NAME = "SZ";
	/** 扩展属性 数值 字段名后戳 */
	static final String EXT_PROP_INT_FIELD_NAME_LCASE = "sz";


	static final String EXT_PROP_LONG_PREFIX_NAME = EXT_PROP_PREFIX_NAME + "long";
	/** 扩展属性 长整型 前戳 */
	static final String EXT_PROP_LONG_PREFIX = EXT_PROP_PREFIX_STRING + EXT_PROP_LONG_PREFIX_NAME;
	/** 扩展属性 长整型 字段名后戳 */
	static final String EXT_PROP_LONG_FIELD_NAME = "BH";
	/** 扩展属性 长整型 字段名后戳 */
	static final String EXT_PROP_LONG_FIELD_NAME_LCASE = "bh";


	static final String EXT_PROP_BOOL_PREFIX_NAME = EXT_PROP_PREFIX_NAME + "bool";
	/** 扩展属性 布尔型 前戳 */
	static final String EXT_PROP_BOOL_PREFIX = EXT_PROP_PREFIX_STRING + EXT_PROP_BOOL_PREFIX_NAME;
	/** 扩展属性 布尔型 字段名后戳 */
	static final String EXT_PROP_BOOL_FIELD_NAME = "BE";
	/** 扩展属性 布尔型 字段名后戳 */
	static final String EXT_PROP_BOOL_FIELD_NAME_LCASE = "be";

	/** 扩展属性 无 */
	static final int EXT_PROP_TYPE_NONE = 0;
	/** 扩展属性 文本 */
	static final int EXT_PROP_TYPE_STR = 1;
	/** 扩展属性 数值 */
	static final int EXT_PROP_TYPE_INT = 2;
	/** 扩展属性 长整型 */
	static final int EXT_PROP_TYPE_LONG = 3;
	/** 扩展属性 布尔型 */
	static final int EXT_PROP_TYPE_BOOL = 4;

	/** 生成（创建）时间属性名 */
	static final String PROP_NAME_GEN_TIME = "_gen_time";
	/** 修改时间属性名 */
	static final String PROP_NAME_MOD_TIME = "_mod_time";
	/** 对象ID属性名 */
	static final String PROP_NAME_ID = "_id";
	/** 对象名称属性名 */
	static final String PROP_NAME_NAME = "_name";
	/** 对象所有者属性名 */
	static final String PROP_NAME_OWNER = "_owner";
	/** 对象创建者属性名 */
	static final String PROP_NAME_CREATOR = "_creator";
	/** 对象最后修改者属性名 */
	static final String PROP_NAME_LAST_MODIFIED_BY = "_lastmod";
	/** 对象状态属性名 */
	static final String PROP_NAME_STATUS = "_status";

	/**
	 * Text describing the last failure on this object. BaseObjectMgrAbstract.create copies it into
	 * the manager when copy returns false.
	 */
	String getErrorMessage();

	/**
	 * BaseObjectAbstract stores the text exactly as given, null included, and declares both
	 * accessors final.
	 */
	void setErrorMessage(String errorMessage);

	/**
	 * 所依存的对象管理器名
	 * 
	 * @return 所依存的对象管理器名
	 */
	String getProviderName();

	/**
	 * 获取当前对象的id属性值
	 * 
	 * @return 当前对象的id属性值
	 */
	Object getObjectId();

	/**
	 * 设ID
	 * 
	 * @param id
	 * @throws ModelException
	 */
	void setObjectID(Object id) throws ModelException;

	/**
	 * 获取当前对象的管理类接口
	 * 
	 * @return 当前对象的管理类接口
	 */
	BaseObjectMgr<? extends BaseObject> getObjectMgr();

	/**
	 * 获取名字
	 * 
	 * @return 名字
	 */
	String getName();

	/**
	 * 设置对象名（文件名）<br>
	 * 
	 * @param sName
	 *            要设置的值
	 * @return 是否成功
	 */
	boolean setName(String sName);

	/**
	 * 获取当前对象的所有者用户<br>
	 */
	User getUser();

	/**
	 * 获取当前对象的所有者用户ID<br>
	 */
	Object getUserId();

	/**
	 * 设置本对象的所有者为指定的用户<br>
	 * 
	 * @param objUserID
	 *            所有者用户ID
	 * @return 是否设置成功
	 */
	boolean setUserID(Object objUserID);

	/**
	 * 获取当前对象的创建者用户<br>
	 */
	User getCreator();

	/**
	 * 设置本对象的创建者为指定的用户<br>
	 * 
	 * @param objUserID
	 *            创建者用户ID
	 * @return 是否设置成功
	 */
	boolean setCreatorUserID(Object objUserID);

	/**
	 * 获取最后修该者
	 * 
	 * @return 最后修该者
	 */
	User getLastModifiedBy();

	/**
	 * 设置本对象的最后修改者为指定的用户<br>
	 * 
	 * @param objUserID
	 *            最后修改者用户ID
	 * @return 是否设置成功
	 */
	boolean setLastModifiedByUserID(Object objUserID);

	/**
	 * 获得对象（文件）的生成时间
	 * 
	 * @return 对象（文件）的生成时间
	 */
	Date getGenDate();
	/**
	 * 获得对象（文件）的生成时间
	 * 
	 * @return 对象（文件）的生成时间
	 */
	long getGenTime();

	/**
	 * 获得该对象（文件）的生成时间<br>
	 * 格式为：yyyyMMddHHmmss<br>
	 * 示例：20060413052140
	 * 
	 * @return 该对象（文件）的生成时间
	 */
	String getGenTimeStr();

	/**
	 * 获取对象（文件）生成时间字符串 <br>
	 * 
	 * @param sDateFormat
	 *            日期显示形式
	 * @return 对象（文件）生成时间字符串
	 */
	String getGenTimeStr(String sDateFormat);

	/**
	 * 获得该对象（文件）的上次修改的时间
	 * 
	 * @return 该对象（文件）的上次修改的时间
	 */
	Date getModDate();
	/**
	 * 获得该对象（文件）的上次修改的时间
	 * 
	 * @return 该对象（文件）的上次修改的时间
	 */
	long getModTime();

	/**
	 * 获得该对象（文件）的上次修改的时间
	 * 
	 * @return 该对象（文件）的上次修改的时间
	 */
	String getModTimeStr();

	/**
	 * 获得该对象（文件）的上次修改的时间<br>
	 * 
	 * @param sDateFormat
	 *            日期显示形式
	 * @return 该对象（文件）的修改时间
	 */
	String getModTimeStr(String sDateFormat);

	/**
	 * 获取实际对象<br>
	 */
	BaseObject getRealObject();

	/**
	 * 对象状态
	 */
	int getStatus();

	/**
	 * 设对象状态
	 */
	boolean setStatus(int status);

	/**
	 * 追加指定属性的属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean addProp(String sKey, Object objValue);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	DFile[] getAllPropFile(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	DFile getPropFile(String sKey);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	String[] getAllPropString(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	String getPropString(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param bClone
	 *            是否克隆副本
	 * @return 指定属性的第一个属性值
	 */
	String getPropString(String sKey, boolean bClone);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	String[] getAllPropText(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	String getPropText(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param bClone
	 *            是否克隆副本
	 * @return 指定属性的第一个属性值
	 */
	String getPropText(String sKey, boolean bClone);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	int[] getAllPropInt(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param default_value
	 *            默认值，如果在取值中出现异常则使用默认值
	 * @return 指定属性的第一个属性值
	 */
	int getPropInt(String sKey, int default_value);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	long[] getAllPropLong(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param default_value
	 *            默认值，如果在取值中出现异常则使用默认值
	 * @return 指定属性的第一个属性值
	 */
	long getPropLong(String sKey, long default_value);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	double[] getAllPropDouble(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param default_value
	 *            默认值，如果在取值中出现异常则使用默认值
	 * @return 指定属性的第一个属性值
	 */
	double getPropDouble(String sKey, double default_value);

	/**
	 * 获取所有属性的所有属性值<br>
	 */
	Property[] getAllProp();

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	boolean[] getAllPropBoolean(String sKey);

	/**
	 * 获取指定属性的第一个属性对象<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	Object getProp(String sKey);

	/**
	 * 获取所有属性<br>
	 * 
	 * @return 所有属性的列表
	 */
	Map<String, Object> getProp();

	/**
	 * 获取所有属性的文本值<br>
	 * 
	 * @return 所有属性的列表
	 */
	Map<String, String> getPropText();

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param default_value
	 *            默认值，如果在取值中出现异常则使用默认值
	 * @return 指定属性的第一个属性值
	 */
	boolean getPropBoolean(String sKey, boolean default_value);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	Date[] getAllPropDate(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	Date getPropDate(String sKey);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	long[] getAllPropTime(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	long getPropTime(String sKey);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	String[] getAllPropTimeStr(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	String getPropTimeStr(String sKey);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param sTimeFormat
	 *            时间格式化样式，如：yyyyMMdd HHmmss
	 * @return 指定属性的所有属性值
	 */
	String[] getAllPropTimeStr(String sKey, String sTimeFormat);

	/**
	 * 获取指定属性所保存的日期属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param sTimeFormat
	 *            时间格式化样式，如：yyyyMMdd HHmmss
	 * @return 指定属性的第一个属性值
	 */
	String getPropTimeStr(String sKey, String sTimeFormat);

	/**
	 * 获取指定属性所保存的日期属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param bClone
	 *            是否克隆副本
	 * @return 指定属性的第一个属性值
	 */
	String getPropTimeStr(String sKey, boolean bClone);

	/**
	 * 获取指定属性所保存的日期属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param sTimeFormat
	 *            时间格式化样式，如：yyyyMMdd HHmmss
	 * @param bClone
	 *            是否克隆副本
	 * @return 指定属性的第一个属性值
	 */
	String getPropTimeStr(String sKey, String sTimeFormat, boolean bClone);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	int getPropTimeYear(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	int getPropTimeMonth(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	int getPropTimeDay(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	int getPropTimeHour(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	int getPropTimeMinute(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	int getPropTimeSecond(String sKey);

	/**
	 * 获取指定属性的所有属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的所有属性值
	 */
	User[] getAllPropUser(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 指定属性的第一个属性值
	 */
	User getPropUser(String sKey);

	/**
	 * 获取指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param bClone
	 *            是否克隆副本
	 * @return 指定属性的第一个属性值
	 */
	User getPropUser(String sKey, boolean bClone);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param mapValues
	 *            设置的属性列表
	 * @return 是否成功
	 */
	boolean setProp(Map<String, Object> mapValues);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setProp(String sKey, Object objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropFile(String sKey, DFile objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropFile(String sKey, DFile[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropString(String sKey, String objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropString(String sKey, String[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropText(String sKey, String objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropText(String sKey, String[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropInt(String sKey, int objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropInt(String sKey, int[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropInt(String sKey, Integer[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropLong(String sKey, long objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropLong(String sKey, long[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropLong(String sKey, Long[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropDouble(String sKey, double objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropDouble(String sKey, double[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropDouble(String sKey, Double[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropBoolean(String sKey, boolean objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropBoolean(String sKey, boolean[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropBoolean(String sKey, Boolean[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropTime(String sKey, long objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropTime(String sKey, long[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropTime(String sKey, String objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropTime(String sKey, String[] objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropUser(String sKey, User objValue);

	/**
	 * 设置指定属性的值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @param objValue
	 *            属性值
	 * @return 是否成功
	 */
	boolean setPropUser(String sKey, User[] objValue);

	/**
	 * 删除指定属性的第一个 Boolean 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropBoolean(String sKey);

	/**
	 * 删除指定属性的第一个 Double 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropDouble(String sKey);

	/**
	 * 删除指定属性的第一个 File 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropFile(String sKey);

	/**
	 * 删除指定属性的第一个 Integer 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropInt(String sKey);

	/**
	 * 删除指定属性的第一个 Long 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropLong(String sKey);

	/**
	 * 删除指定属性的第一个 String 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropString(String sKey);

	/**
	 * 删除指定属性的第一个 String 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropText(String sKey);

	/**
	 * 删除指定属性的第一个 Time 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropTime(String sKey);

	/**
	 * 删除指定属性的第一个 User 属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropUser(String sKey);

	/**
	 * 删除所有属性，但不包括name属性
	 * 
	 * @return 是否成功
	 */
	boolean deleteProp();

	/**
	 * 删除指定属性的第一个属性值<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deleteProp(String sKey);

	/**
	 * 删除指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	boolean deletePropAll(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllBoolean(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllDouble(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllFile(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllInt(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllLong(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllString(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllText(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllTime(String sKey);

	/**
	 * 删除所有指定属性<br>
	 * 
	 * @param sKey
	 *            属性名称
	 * @return 是否成功
	 */
	int deletePropAllUser(String sKey);

	/**
	 * Builds a search document from getProp(). In BaseObjectAbstract each field is named as the
	 * property name plus an index-type suffix, for example "title" becomes "title_s". A collection
	 * value adds one field per element under the same name.
	 */
	InputDocument getInputDocument();

	/**
	 * 删除本对象的属性元数据
	 * 
	 * @return 是否成功
	 */
	boolean delete();

	/**
	 * 删除本对象的属性元数据
	 * 
	 * @return 是否成功
	 */
	boolean delete(int tid);

	/**
	 * 属性是否有变动
	 * 
	 * @return 属性是否有变动
	 */
	boolean isChange();

	/**
	 * 是否已加载
	 * 
	 * @return
	 */
	boolean isLoad();

	/**
	 * 本对象的加载时间戳
	 * 
	 * @return
	 */
	long getLoadTime();

	/**
	 * 重新加载对象
	 * 
	 * @return
	 */
	boolean reload();

	/**
	 * BaseObjectMgrAbstract.save(object) calls this form and returns false without calling it when
	 * the object is null. Failures may surface either as false or as ModelException.
	 */
	boolean save() throws ModelException;

	/**
	 * Overload of save() taking tid, in line with delete(int tid) and the copyTo overloads ending
	 * in int tid.
	 */
	boolean save(int tid) throws ModelException;

	/**
	 * 把传入对象的所有属性复制到另一个对象<br>
	 * 
	 * @param objFrom
	 *            要复制的对象
	 * @param bBaseInfo
	 *            是否同时复制基础信息（如对象id和所属对象关系表名）
	 * @return 是否成功
	 */
	boolean copy(BaseObject objFrom, boolean bBaseInfo) throws ModelException;

	/**
	 * Copies this object into the manager named providerName and returns the copy. bBaseInfo in
	 * the longer overloads has the meaning given for copy: whether the id and owning table
	 * relation are copied too.
	 */
	BaseObject copyTo(String providerName);

	/**
	 * As copyTo(providerName), with the same tid argument that save(int) and delete(int) take.
	 */
	BaseObject copyTo(String providerName, int tid);

	/**
	 * bBaseInfo false copies only the properties and user and status fields, not the id.
	 */
	BaseObject copyTo(String providerName, boolean bBaseInfo);

	/**
	 * Fullest form; the other copyTo overloads differ only in which of bBaseInfo and tid they
	 * pass.
	 */
	BaseObject copyTo(String providerName, boolean bBaseInfo, int tid);

	
}
