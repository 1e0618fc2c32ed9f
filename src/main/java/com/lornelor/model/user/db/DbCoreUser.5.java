package com.lornelor.model.user.db;

import com.lornelor.b2c.util.LongTree;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserComparator;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.LongList;
import com.lornelor.util.StringList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * A user record that keeps its column values, per-part change flags and the down-trees loaded per
 * upper-cased name.
 */
public class DbCoreUser implements User, Serializable {
	// 外部定义的数据库连接名称。
	private String m_strProviderName = null;

	// 最后一次错误信息
	public String m_strErrorMessage = "";

	/**
	 * 本方法用来查找该用户的下级用户的 user IDs.
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @return 表示用户的下级的键值，如果有错误发生，返回null.
	 */
	public long[] findDown(String strDownName, int nLevel) {
		return findDown(strDownName, nLevel, (int[][]) null);
	}

	/**
	 * 本方法用来查找该用户的下级用户的 user IDs.
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数，小于等于0时表示全部下级
	 * @param arrayDepth
	 *            深度信息，外部不用管理，这里获得下级的同时将返回下级所对应的深度。
	 * @return 表示用户的下级的键值，如果有错误发生，返回null.
	 */
	public long[] findDown(String strDownName, int nLevel, int[][] arrayDepth) {
		// 查找下级树
		LongTree objTree = findDownTree(strDownName);
		if (objTree == null) {
			// 加载指定类型的下级树并将其放置于内存中
			if (!loadDownTreeFromDb(strDownName)) {
				// Returns null when the tree cannot be loaded; callers treat null as an error, not
				// as "no children".
				return null;
			}
			// Look the tree up again after loading, because the value findDownTree returned was
			// read before any load it made.
			objTree = findDownTree(strDownName);
			if (objTree == null) {
				return null;
			}
		}
		long[] arrayDownIDs = objTree.getAllChild(); // 获得下级对象
		// Sized to all children, which is the most the level filter can keep.
		LongList lstIDs = new LongList(arrayDownIDs.length);
		// 遍历所有的下级，并且根据其下级级数进行判断是否添加到下级列表数组中
		for (int i = 0; i < arrayDownIDs.length; i++) {
			// nLevel of 0 or below keeps every child. Otherwise a child is kept only if getDepth
			// is at most nLevel, so with nLevel 2 a child at depth 3 is dropped.
			if (nLevel <= 0 || objTree.getDepth(arrayDownIDs[i]) <= nLevel) {
				lstIDs.add(arrayDownIDs[i]);
			}
		}
		// Depths are written only when the caller passes an array of length at least 1. The result
		// goes into slot 0, in the same order as the returned IDs.
		if (arrayDepth != null && arrayDepth.length > 0) {
			int size = lstIDs.size();
			int[] depths = new int[size];
			for (int n = 0; n < size; n++) {
				depths[n] = objTree.getDepth(lstIDs.getLong(n));
			}
			arrayDepth[0] = depths;
		}
		return lstIDs.toLongArray();
	}

	/**
	 * 本方法用来查找该用户的下级用户对象。
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @return User [] 表示用户的下级用户对象列表，如果有错误发生，返回null.
	 */
	public User[] findDownUsers(String strDownName)// 全部下级
	{
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		// A new manager is built on every call, using this user's provider name.
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		return arrayDownUsers;
	}

	/**
	 * arrayDepth receives one depth per returned ID, in the same order.
	 */
	public User[] findDownUsers(String strDownName, int[][] arrayDepth) {
		long[] arrayDownIDs = findDown(strDownName, arrayDepth);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] downUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			downUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		return downUsers;
	}

	/**
	 * 本方法用来查找该用户指定级数内的下级用户对象。
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @return User [] 表示用户的下级用户对象列表，如果有错误发生，返回null.
	 */
	public User[] findDownUsers(String strDownName, int nLevel) // 指定下级
	{
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		return arrayDownUsers;
	}

	/**
	 * 本方法根据排序字段顺序来排列用户的下级
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param strSort
	 *            排序字段
	 * @param bSortDESC
	 *            是否降序
	 * @return User []
	 */
	public User[] findDownUsers(String strDownName, String strSort, boolean bSortDESC)// 全部下级
	{
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		// A null or empty sort key leaves the users in tree order.
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	/**
	 * Depths follow the order of findDown, so after sorting by strSort they no longer match the
	 * user order.
	 */
	public User[] findDownUsers(String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		long[] arrayDownIDs = findDown(strDownName, arrayDepth);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	/**
	 * 本方法根据排序字段顺序来排列用户指定的下级
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @param strSort
	 *            排序字段
	 * @param bSortDESC
	 *            是否降序
	 * @return User []
	 */
	public User[] findDownUsers(String strDownName, int nLevel, String strSort, boolean bSortDESC) // 指定下级
	{
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		for (int i = 0; i < arrayDownIDs.length; i++) { // user得到指定下级的对象
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	public User[] findDownUsers(int nStatus, String strDownName, String strSort, boolean bSortDESC) // 指定状态，全部下级，排序字段
	{
		long[] arrayDownIDs = findDown(strDownName);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) // user得到指定下级的对象
		{
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null) {
				nNot = nNot + 1;
			} else if (arrayDownUsers[i].getStatus() != nStatus) {
				nNot = nNot + 1;
			}
		}
		// Sorting happens only after filtering, so the comparator never sees a null entry from the
		// lookup.
		if (nNot > 0) {
			// The first pass counts null users and users with another status so the result can be
			// sized exactly. For example, 5 IDs with 2 rejected give an array of 3, filled in the
			// original order.
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null) {
					if (arrayDownUsers[i].getStatus() == nStatus) {
						downUsersTmp[j] = arrayDownUsers[i];
						j++;
					}
				}
			}
			if (strSort != null && strSort.length() > 0) {
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			}
			return downUsersTmp;
		}
		// No user was rejected, so the full array is returned. Without a sort key it keeps the
		// order given by getAllChild.
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	public User[] findDownUsers(int nStatus, String strDownName, int[][] arrayDepth, String strSort, boolean bSortDESC) {
		// A level of 0 asks findDown for every level.
		return findDownUsers(nStatus, strDownName, 0, arrayDepth, strSort, bSortDESC);
	}

	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, int[][] arrayDepth, String strSort,
			boolean bSortDESC) {
		// arrayDepth[0] is filled here from the IDs before status filtering and sorting, so its
		// entries line up index by index with the returned users only when no user is dropped and
		// no sort is applied.
		long[] arrayDownIDs = findDown(strDownName, nLevel, arrayDepth);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) // user得到指定下级的对象
		{
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null) {
				nNot = nNot + 1;
			} else if (arrayDownUsers[i].getStatus() != nStatus) {
				nNot = nNot + 1;
			}
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null) {
					if (arrayDownUsers[i].getStatus() == nStatus) {
						downUsersTmp[j] = arrayDownUsers[i];
						j++;
					}
				}
			}
			if (strSort != null && strSort.length() > 0) {
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			}
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	/**
	 * 本方法根据排序字段顺序来排列用户指定的下级的指定状态
	 * 
	 * @param nStatus
	 *            用户状态
	 * @param strDownName
	 *            用户的下级名称
	 * @param nLevel
	 *            下级级数
	 * @param strSort
	 *            排序字段
	 * @param bSortDESC
	 *            是否降序
	 * @return User []
	 */
	public User[] findDownUsers(int nStatus, String strDownName, int nLevel, String strSort, boolean bSortDESC) // 指定下级
	{
		long[] arrayDownIDs = findDown(strDownName, nLevel);
		if (arrayDownIDs == null) {
			return null;
		}
		// 成功读入之后获取下级对象的数据
		User[] arrayDownUsers = new User[arrayDownIDs.length];
		UserMgr objUserMgr = new DbCoreUserMgr(m_strProviderName);
		int nNot = 0;
		for (int i = 0; i < arrayDownIDs.length; i++) // user得到指定下级的对象
		{
			arrayDownUsers[i] = objUserMgr.get(new Long(arrayDownIDs[i]));
			if (arrayDownUsers[i] == null) {
				nNot = nNot + 1;
			} else if (arrayDownUsers[i].getStatus() != nStatus) {
				nNot = nNot + 1;
			}
		}
		if (nNot > 0) {
			User[] downUsersTmp = new User[arrayDownUsers.length - nNot];
			int j = 0;
			for (int i = 0; i < arrayDownUsers.length; i++) {
				if (arrayDownUsers[i] != null) {
					if (arrayDownUsers[i].getStatus() == nStatus) {
						downUsersTmp[j] = arrayDownUsers[i];
						j++;
					}
				}
			}
			if (strSort != null && strSort.length() > 0) {
				Arrays.sort(downUsersTmp, new UserComparator(strSort, bSortDESC));
			}
			return downUsersTmp;
		}
		if (strSort != null && strSort.length() > 0) {
			Arrays.sort(arrayDownUsers, new UserComparator(strSort, bSortDESC));
		}
		return arrayDownUsers;
	}

	/**
	 * 本方法用来查找该用户的下级用户的 user IDs and return a LongTree.
	 * 
	 * @param strDownName
	 *            用户的下级名称
	 * @return LongTree
	 */
	public LongTree findDownTree(String strDownName) {
		// 在将要查找的对象为空时返回空
		if (strDownName == null) {
			// This overwrites the previous message; only the latest error is kept.
			m_strErrorMessage = "下级统计名不能为空。";
			return null;
		}
		// 对将要查找的统计名称进行处理
		String strName = strDownName.trim().toUpperCase();
		// 对统计名进行判断
		if (strName.length() == 0) {
			m_strErrorMessage = "下级统计名不能为空字符。";
			return null;
		}
		// With no tree map yet, a load has to succeed before the map can be read.
		if (m_objDownTrees == null && !(loadDownTreeFromDb(strName)))
		{
			return null;
		}
		LongTree objResult = (LongTree) m_objDownTrees.get(strName);
		if (objResult == null && !(loadDownTreeFromDb(strName))) {
			return null;
		}
		return objResult;
	}

	/**
	 * 取得当前对象的大小。
	 * 
	 * @return 返回当前对象大小。
	 */
	public int getSize() {
		// Every user counts as size 1, whatever data it has loaded.
		int nSize = 1;

		return nSize;
	}

	/**
	 * Pending deletions of login names; together with DLMNew and DLMModify they track changes to
	 * YHSY.
	 */
	private LinkedList DLMDeleted = null;
	StringList DLMModify = null;

	private LinkedList DLMNew = null;
	private long YHH = -1;
	private String YHXM;
	private long BCDLSJ;
	private long SCDLSJ;
	private String BCDLDZ;
	private String SCDLDZ;
	private int TCBJ;
	private int ZT;
	private int YMFG;
	private long ZCSJ;
	private long MYXS;

	/**
	 * Property changes are kept in separate new, modified and deleted tables, one set for YHCSK
	 * and one for YHCSWBK.
	 */
	private Hashtable m_lstUserProp = null;
	private Hashtable m_lstPropNew = null;
	private Hashtable m_lstPropMod = null;
	private Hashtable m_lstPropDel = null;
	private Hashtable m_lstPropText = null;
	private Hashtable m_lstPropTextNew = null;
	private Hashtable m_lstPropTextMod = null;
	private Hashtable m_lstPropTextDel = null;

	/**
	 * PARENT_ID and ROOT_REF start at -1 until a value is loaded or set.
	 */
	private long PARENT_ID = -1;
	private long ROOT_REF = -1;
	private int CURRENT_LEVEL = 0;
	private boolean IS_LAST_LEVEL = true;
	private long LAST_MODIFIED_BY;
	private Date LAST_MODIFIED_DATE;
	private String DEPT_CODE;
	private boolean IS_DEPT_ENTITY;
	private long LICENSE_NUMBER;
	private String SORT_BY;
	private boolean IS_VISIBLE = true;
	/**
	 * Chooses between the statements with IS_VISIBLE and the _NO_ISVISIBLE variants.
	 */
	private boolean m_bHaveIsVisible = true; // 数据库中是否存在IS_VISIBLE字段

	private String DESCRIPTION;
	private String SEX;
	private java.sql.Date BIRTHDAY;
	private String IDENTITY_CARD_ID;
	private String EMAIL;
	private String TELEPHONE;
	private String FAX;
	private String MOBILE;
	private String ZIP;
	private String STREET;
	private String TRUE_NAME;
	private String TEL_HOME;
	private String WEB_SITE_URL;
	private String DUTY_NAME;
	private long INFOS_LAST_MODIFIED_BY;
	private Date INFOS_LAST_MODIFIED_DATE;
	private Date VALID_FROM;
	private Date VALID_TO;
	private Hashtable m_lstFriendGroup = null;

	private boolean m_bChange = false;
	private boolean m_bCSChange = false;
	private boolean m_bCSWBChange = false;
	private boolean m_bInfoChange = false;
	private boolean m_bDLMChange = false;
	private boolean m_bLoad = false;

	private Hashtable m_upUsers = null;

	private Hashtable m_objDownTrees = null;

	// 装载用户数据所使用的SQL语句

	private static final String LOAD_YHH = "SELECT YHH,YHMM FROM YHSY WHERE DLM=?";
	/**
	 * Returns the same two values as LOAD_YHH, an ID and a password, read from the USERS table.
	 */
	private static final String LOAD_YHH_FROM_BASE = "SELECT USER_ID,PASSWORD FROM USERS WHERE LOGIN_NAME=?";
	private static final String LOAD_DLM = "SELECT DLM, YHMM, YMFWQ, SJKFWQ FROM YHSY WHERE YHH=?";
	private static final String LOAD_USERS = "SELECT * FROM USERS WHERE USER_ID=?";
	/**
	 * Only the last-level flag is changed; other USERS columns stay as stored.
	 */
	private static final String UPDATE_USERS_LEVEL_FLAG = "UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?";
	private static final String LOAD_USERINFOS = "SELECT * FROM USERINFOS WHERE USER_ID=?";
	private static final String LOAD_YHCS = "SELECT CSM, CSZ FROM YHCSK WHERE YHH=? ORDER BY CSM";
	private static final String LOAD_YHCSWB = "SELECT CSM, CSZ FROM YHCSWBK WHERE YHH=? ORDER BY CSM";

	// 用来获得下一个编号所执行的SQL语句
	private static final String LOAD_MAX_YHH = "SELECT MAX(USER_ID) FROM USERS";
	/**
	 * MAX returns NULL on an empty table, so the result must be read with that case in mind.
	 */
	private static final String LOAD_MAX_INFOS = "SELECT MAX(UI_ID) FROM USERINFOS";

	private static final String LOAD_YHGX = "SELECT XJYHH FROM YHGXK WHERE YHH=? AND GXM=?";
	/**
	 * The statement ends at "IN (", so it must have a value list and ")" appended before it can
	 * run.
	 */
	private static final String LOAD_YHGX_BY_YHH_1 =
	"SELECT DISTINCT YHH FROM YHGXK WHERE GXM=? AND YHH IN (";
	private static final String LOAD_ALL_YHGX_BY_YHH =
	"SELECT GXM,YHH FROM YHGXK WHERE XJYHH=?";
	private static final String LOAD_UP_USERID =
	"SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?";

	// 用来读取下级的用户信息所执行的SQL语句
	private static final String LOAD_YHGX_USERS =
	"SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND (USER_ID=ROOT_REF OR ROOT_REF=?) ORDER BY SORT_BY";
	/**
	 * Same as LOAD_YHGX_USERS but without the ROOT_REF condition, so children of every root are
	 * returned.
	 */
	private static final String LOAD_YHGX_USERS_ALL =
	"SELECT USER_ID FROM USERS WHERE PARENT_ID=? ORDER BY SORT_BY";

	// 用来删除下级用户的缓存数据。
	private static final String DELETE_YHGXK_DOWN =
	"DELETE FROM YHGXK WHERE XJYHH=?";
	/**
	 * Removes a single relation row. DELETE_YHGXK_DOWN removes every row for that subordinate.
	 */
	private static final String DELETE_YHGXK_DOWN_SPECIAL =
	"DELETE FROM YHGXK WHERE XJYHH=? AND YHH=? AND GXM=?";
	private static final String DELETE_YHGXK_UP =
	"DELETE FROM YHGXK WHERE YHH=?";
	private static final String DELETE_YHGXMK =
	"DELETE FROM YHGXMK WHERE YHH=?";

	// 读取下级对象的数据
	private static final String LOAD_YHGXK_DOWN =
	"SELECT YHH,GXM FROM YHGXK WHERE XJYHH=?";
	private static final String LOAD_YHGX_UPUSER =
	"SELECT YHH FROM YHGXK WHERE XJYHH=? AND GXM=?";

	private static final String LOAD_YHGX_UPUSER_USERS =
	"SELECT PARENT_ID FROM USERS WHERE USER_ID=?";
	private static final String LOAD_YHGX_UP =
	"SELECT DISTINCT YHH FROM YHGXK WHERE GXM=? AND XJYHH=?";
	private static final String LOAD_YHGX_UP_USERS =
	"SELECT DISTINCT PARENT_ID FROM USERS WHERE USER_ID=?";

	// 用来读取惠友卡用户信息所使用的SQL语句
	private static final String LOAD_HYZK_YHH = "SELECT HYZH,HYZM FROM HYZK WHERE YHH=?";

	// 用来保存用户数据时所使用的用户SQL语句
	private static final String INSERT_DLM = "INSERT INTO YHSY(DLM,YHH,YHMM,YMFWQ,SJKFWQ) VALUES(?,?,?,1,1)";
	/**
	 * Changes the password only for the row matching both the user number and the login name.
	 */
	private static final String MODIFY_DLM_YHMM = "UPDATE YHSY SET YHMM=? WHERE YHH=? AND DLM=?";
	private static final String INSERT_USERS =
			"INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY, IS_VISIBLE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Same as INSERT_USERS without IS_VISIBLE: 15 placeholders instead of 16.
	 */
	private static final String INSERT_USERS_NO_ISVISIBLE =
			"INSERT INTO USERS(USER_ID,PARENT_ID,ROOT_REF,CURRENT_LEVEL,IS_LAST_LEVEL,USER_NAME,LOGIN_NAME,PASSWORD,IS_ACTIVE,LAST_MODIFIED_BY, LAST_MODIFIED_DATE, DEPT_CODE, IS_DEPT_ENTITY, LICENSE_NUMBER, SORT_BY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 18 columns with 18 placeholders; the bind order must follow this column list.
	 */
	private static final String INSERT_USERINFOS =
			"INSERT INTO USERINFOS(UI_ID,USER_ID,DESCRIPTION,SEX,BIRTHDAY,IDENTITY_CARD_ID,EMAIL,TELEPHONE,FAX,MOBILE, ZIP, STREET, TRUE_NAME, TEL_HOME, WEB_SITE_URL, DUTY_NAME, LAST_MODIFIED_BY, LAST_MODIFIED_DATE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The sequence name is fixed in the SQL; only the new number is bound.
	 */
	private static final String UPDATE_SEQUENCE_USERS = "UPDATE SEQUENCE SET SEQNUMBER=? WHERE SEQNAME='USERS'";
	private static final String UPDATE_SEQUENCE_USERINFOS = "UPDATE SEQUENCE SET SEQNUMBER=? WHERE SEQNAME='USERINFOS'";

	private static final String INSERT_YHCS = "INSERT INTO YHCSK(YHH,CSM,CSZ) VALUES(?,?,?)";
	private static final String INSERT_YHCSWB = "INSERT INTO YHCSWBK(YHH,CSM,CSZ) VALUES(?,?,?)";
	private static final String UPDATE_YHCSWB = "UPDATE YHCSWBK SET CSZ=? WHERE YHH=? AND CSM=?";
	/**
	 * Ends at "IN (" like LOAD_YHGX_BY_YHH_1; the CSM list and ")" must be appended.
	 */
	private static final String DELETE_YHCS = "DELETE FROM YHCSK WHERE YHH=? AND CSM IN (";
	/**
	 * The 15 SET values come first; USER_ID is the 16th parameter.
	 */
	private static final String SAVE_USERS =
			"UPDATE USERS SET PARENT_ID=?,ROOT_REF=?,CURRENT_LEVEL=?,IS_LAST_LEVEL=?,USER_NAME=?,LOGIN_NAME=?,PASSWORD=?,IS_ACTIVE=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?,DEPT_CODE=?,IS_DEPT_ENTITY=?,LICENSE_NUMBER=?,SORT_BY=?,IS_VISIBLE=? WHERE USER_ID=?";
	/**
	 * USER_ID is bound at position 15 here, but at position 16 in SAVE_USERS.
	 */
	private static final String SAVE_USERS_NO_ISVISIBLE =
			"UPDATE USERS SET PARENT_ID=?,ROOT_REF=?,CURRENT_LEVEL=?,IS_LAST_LEVEL=?,USER_NAME=?,LOGIN_NAME=?,PASSWORD=?,IS_ACTIVE=?,LAST_MODIFIED_BY=?,LAST_MODIFIED_DATE=?,DEPT_CODE=?,IS_DEPT_ENTITY=?,LICENSE_NUMBER=?,SORT_BY=? WHERE USER_ID=?";
}
