package com.lornelor.model.user.db;

public class DbCoreUser implements com.lornelor.model.user.User, java.io.Serializable {
	/** 日志 */
    private static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("com.lornelor.model.user.db.DbCoreUser");
    /** 数据库管理器工厂的名称。*/
	private String m_strProviderName = null;

	/** 错误信息。 */
	public String m_strErrorMessage = "";
	
	/** 用户编号 */
	private long YHH = -1;
	/** 管理员用户编号 */
	private long ROOT_REF = -1;
	/** 是否是最底层 */
	private boolean IS_LAST_LEVEL = true;
	/** 数据最后修改人 */
	private long LAST_MODIFIED_BY;
	/** 最后修改日期 */
	private java.util.Date LAST_MODIFIED_DATE;
	/** 所属组织编码 */
	private String DEPT_CODE;
	/** 是否是组织实体 */
	private boolean IS_DEPT_ENTITY;
	/** 用户编码 */
	private long LICENSE_NUMBER;
	/** 数据序号 */
	private String SORT_BY;
	/** 开始时间 */
	private java.util.Date VALID_FROM;
	/** 结束时间 */
	private java.util.Date VALID_TO;

	/** 好友组 */
	private java.util.Hashtable m_lstFriendGroup = null;

	/** 是否进行了修改。*/
	private boolean m_bChange = false;
	/** 所有下级树。*/
	private java.util.Hashtable m_objDownTrees = null;

   
public boolean removeDownUser(String strDownName,
									long lDownUserID,
									boolean bAutoLoad,
									boolean bWriteDb) {
		com.lornelor.b2c.util.LongTree tree = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.Connection objCon = null;
		boolean bResult = true;

		// The tree is loaded only when bAutoLoad is set and the tree is not cached yet. A load
		// failure marks the result false but does not skip the tree or database steps.
		if(m_objDownTrees != null){
			if(!m_objDownTrees.containsKey(strDownName)){
				if(bAutoLoad){
					if(!loadDownTreeFromDb(strDownName)){
						bResult = false;
					}
				}
				else{
					bResult = true;
				}
			}
		}
		else{
			if(bAutoLoad){
				if(!loadDownTreeFromDb(strDownName)){
					bResult = false;
				}
			}
			else{
				bResult = true;
			}
		}

		if(m_objDownTrees != null){
			tree = (com.lornelor.b2c.util.LongTree)m_objDownTrees.get(strDownName);
			if(!(tree == null)){
				// The child is removed from beneath this user's own node, YHH.
				if(!tree.delChild(YHH, lDownUserID)){
					m_strErrorMessage = "删除树节点失败。";
					bResult = false;
				}
			}
		}

		// The row is deleted even when no tree was cached. A database error returns false whatever
		// the tree step gave.
		if(bWriteDb){
			try{
				objCon = com.lornelor.model.database.ConnectionManager.getConnection(
					m_strProviderName);
				// Removes the link that has this user as upper (YHH), lDownUserID as lower (XJYHH)
				// and the relation name as GXM.
				pstmt = objCon.prepareStatement(
					"DELETE FROM YHGXK WHERE XJYHH=? AND YHH=? AND GXM=?");
				pstmt.setLong(1, lDownUserID);
				pstmt.setLong(2, YHH);
				pstmt.setString(3, strDownName);

				pstmt.executeUpdate();
			}
			catch(java.sql.SQLException sqle){
				log.warn("装载用户参数时数据库异常：" + sqle.getMessage() + sqle);
				m_strErrorMessage = "发生意外：" + sqle.getMessage();
				return false;
			}
			catch(Exception e){
				log.warn("装载用户参数时异常：" + e.getMessage(), e);
				m_strErrorMessage = "发生意外：" + e.getMessage();
				return false;
			}
			finally{
				// If getting the connection failed, pstmt or objCon is still null here, and the
				// resulting exception is caught and logged.
				try{
					pstmt.close();
				}
				catch(Exception e){
					log.error("关闭数据对象异常：" + e.getMessage(), e);
				}

				try{
					objCon.close();
				}
				catch(Exception e){
					log.error("关闭数据连接异常：" + e.getMessage(), e);
				}
			}
		}

		return bResult;
	}

	public boolean removeDownUser(String strDownName,
									long lUpUserID,
									long lDownUserID,
									boolean bAutoLoad) {
		com.lornelor.b2c.util.LongTree tree = null;

		// This overload only touches the cached tree and never the database. When the tree is not
		// cached and bAutoLoad is false there is nothing to remove, so it returns true.
		if(m_objDownTrees != null){
			if(!m_objDownTrees.containsKey(strDownName)){
				if(bAutoLoad){
					if(!loadDownTreeFromDb(strDownName)){
						return false;
					}
				}
				else{
					return true;
				}
			}
		}
		else{
			if(bAutoLoad){
				if(!loadDownTreeFromDb(strDownName)){
					return false;
				}
			}
			else{
				return true;
			}
		}

		if(m_objDownTrees != null){
			tree = (com.lornelor.b2c.util.LongTree)m_objDownTrees.get(strDownName);
			if(tree == null){
				return false;
			}
			
			if(!tree.delChild(lUpUserID, lDownUserID)){
				m_strErrorMessage = "删除树节点失败。";
				return false;
			}
		}

		return true;
	}

	public boolean removeDownUser(String downName,
									Object upUserID,
									Object downUserID) {
		// -1L is the fallback passed to Util.toLong for each ID. The tree is always auto-loaded.
		return removeDownUser(
			downName,
			com.lornelor.util.Util.toLong(upUserID, -1L),
			com.lornelor.util.Util.toLong(downUserID, -1L),
			true);
	}
	
	private long[] getDownUserIDs(long lUserID, String strDownName){
		long[] arrayResult = null;
		java.sql.Connection con = null;
		java.sql.PreparedStatement pstmt = null;

		// A null relation name yields an empty array without opening a connection.
		if(strDownName == null){
			return (new long[0]);
		}

		try{
			con = com.lornelor.model.database.ConnectionManager.getConnection(
				m_strProviderName);

			// An empty name or "default" in any case reads direct children from USERS, ordered by
			// SORT_BY.
			if(strDownName.length() == 0 || "default".equalsIgnoreCase(strDownName)){
				pstmt = con.prepareStatement(
					"SELECT USER_ID FROM USERS WHERE PARENT_ID=? ORDER BY SORT_BY"
					, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
				pstmt.setLong(1, lUserID);
			}
			else if("visible".equalsIgnoreCase(strDownName)){
				// "visible" keeps only children that are their own ROOT_REF or share this user's
				// ROOT_REF.
				pstmt = con.prepareStatement(
					"SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND (USER_ID=ROOT_REF OR ROOT_REF=?) ORDER BY SORT_BY"
					, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
				pstmt.setLong(1, lUserID);
				pstmt.setLong(2, ROOT_REF);
			}
			else{
				// Any other name is a relation name stored in the GXM column of YHGXK. This query
				// has no ORDER BY.
				pstmt = con.prepareStatement(
					"SELECT XJYHH FROM YHGXK WHERE YHH=? AND GXM=?"
					, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
				pstmt.setLong(1, lUserID);
				pstmt.setString(2, strDownName);
			}

			java.sql.ResultSet rs = pstmt.executeQuery();
			
			// The result set is scrollable so the row count can be read first: last() moves to the
			// final row and getRow() gives its 1-based index, so 3 rows give an array of length 3.
			// absolute(1) then rewinds before the copy loop.
			if(rs.next()){
				rs.last();
				arrayResult = new long[rs.getRow()];
				rs.absolute(1);
				
				for(int i=0; i<arrayResult.length; i++){
					arrayResult[i] = rs.getLong(1);
					rs.next();
				}
			}
			else{
				arrayResult = new long[0];
			}

			try{
				rs.close();
			}
			catch(Exception e){
			}
		}
		catch(java.sql.SQLException sqle){
			log.error("数据库异常：", sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return arrayResult;
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("数据库异常：", e);
			return arrayResult;
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
			}

			try{
				con.close();
			}
			catch(Exception ex){
			}
		}

		if(arrayResult == null){
			return (new long[0]);
		}
		else{
			return arrayResult;
		}
	}
	
	private boolean reloadCacheUsersTree(String strDownName, long lUpUserID){
		java.sql.Connection con = null;
		java.sql.PreparedStatement pstmt = null;

		if(strDownName == null){
			return true;
		}

		try{
			new DbCoreUserMgr(m_strProviderName);

			con = com.lornelor.model.database.ConnectionManager.getConnection(
				m_strProviderName);

			if(strDownName.length() == 0
					|| "default".equalsIgnoreCase(strDownName)
					|| "visible".equalsIgnoreCase(strDownName)){
				pstmt = con.prepareStatement("SELECT DISTINCT PARENT_ID FROM USERS WHERE USER_ID=?");
			}
		}
		catch(java.sql.SQLException sqle){
			log.error("数据库异常：", sqle);
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error(m_strErrorMessage, e);
			return false;
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
			}

			try{
				con.close();
			}
			catch(Exception ex){
			}
		}

		return true;
	}
	
	private boolean reloadUp(String strDownName,
								java.sql.PreparedStatement objPstmt,
								long lCurUserID,
								long[] arrayUserID,
								com.lornelor.model.user.UserMgr objMgr,
								long lUpUserID,
								long lDownUserID){
		java.sql.ResultSet rs = null;

		if(lCurUserID < 0){
			return false;
		}

		try{
			// Default and visible statements take the user ID as parameter 1. Relation statements
			// take it as parameter 2, and parameter 1 keeps whatever the caller bound.
			if(strDownName.length() == 0
					|| "default".equalsIgnoreCase(strDownName)
					|| "visible".equalsIgnoreCase(strDownName)){
				objPstmt.setLong(1, lCurUserID);
			}
			else{
				objPstmt.setLong(2, lCurUserID);
			}

			com.lornelor.util.LongList lstID = new com.lornelor.util.LongList();
			rs = objPstmt.executeQuery();
			
			while(rs.next()){
				lstID.add(rs.getLong(1));
			}

			try{
				rs.close();
			}
			catch(Exception e){
			}

			boolean bEnd;
			int i;
			// Each parent found is matched against arrayUserID. A match gets the down user added
			// once, and its slot is set to -1 so a later parent cannot match it again.
			for(int n=0; n<lstID.size(); n++){
				bEnd = true;
				for(i=0; i<arrayUserID.length; i++){
					if(arrayUserID[i] >= 0 && arrayUserID[i] == lstID.get(n).longValue()){
						try{
							((DbCoreUser)objMgr.get(new Long(lstID.get(n).longValue()))).addDownUser(strDownName, lUpUserID, lDownUserID);
						}
						catch(Exception e){
						}
						arrayUserID[i] = -1;
						break;
					}
					else if(arrayUserID[i] > 0){
						bEnd = false;
					}
				}
				
				// When no slot matched and no positive ID is left in arrayUserID, the upward walk
				// stops with false.
				if(i >= arrayUserID.length && bEnd){
					return false;
				}

				// A parent equal to the current user is not followed, so a self-parented root does
				// not recurse forever.
				if(lstID.get(n).longValue() != lCurUserID){
					if(!reloadUp(strDownName, objPstmt, lstID.get(n), arrayUserID, objMgr, lUpUserID, lDownUserID)){
						return false;
					}
				}
			}

			return true;
		}
		catch(java.sql.SQLException esql){
			log.error("重载上级数据库异常：", esql);
			return false;
		}
		catch(Exception e){
			log.error("重载上级异常：", e);
			return true;
		}
	}
	
	private boolean removeFromCacheUsersTree(String strDownName, long lUpUserID){
		if(strDownName == null){
			return true;
		}

		try{
			new DbCoreUserMgr(m_strProviderName);
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.warn(m_strErrorMessage, e);
			return false;
		}

		return true;
	}

	/** 产生一个好友组，设置组名后保存。
	 * @param strGroupName 组名。
	 * @return 好友组，失败时返回null。
	 * */
	public com.lornelor.model.friend.FriendGroup addFriendGroup(String strGroupName){
		loadHYZFromDb();

		com.lornelor.model.friend.FriendGroup friendGroup = new com.lornelor.model.friend.FriendGroup(this);

		if(log != null){
			log.debug("创建好友组：" + strGroupName);
		}

		if(friendGroup.setName(strGroupName)
				&& friendGroup.save()){
			// The group is cached under the ID read after save() succeeds.
			m_lstFriendGroup.put(new Long(friendGroup.getID()), friendGroup);
			if(log != null){
				log.debug("创建好友组成功");
			}

			return friendGroup;
		}
		else{
			m_strErrorMessage = friendGroup.getErrorMessage();
			if(log != null){
				log.debug("创建好友组失败：" + m_strErrorMessage);
			}

			return null;
		}
	}

	/** 尚未实现，总是返回null。
	 * @param strGroupName 组名。
	 * @param strPropName 属性名称。
	 * @param strPropValue 属性值。
	 * @return null。
	 * */
	public com.lornelor.model.friend.FriendGroup addFriendGroup(String strGroupName,
		String strPropName,
		String strPropValue){
		
		return null;
	}

	/** 尚未实现，设置错误信息并返回null。
	 * @param strGroupName 组名。
	 * @param arrayPropName 属性名称。
	 * @param arrayPropValue 属性值。
	 * @return null。
	 * */
	public com.lornelor.model.friend.FriendGroup addFriendGroup(String strGroupName,
		String[] arrayPropName,
		String[] arrayPropValue){

		java.util.Hashtable prop = new java.util.Hashtable();

		for(int i=0; i<arrayPropName.length
					&& i<arrayPropValue.length; i++){
			prop.put(arrayPropName[i], arrayPropValue[i]);
		}

		m_strErrorMessage = "未实现。";
		return null;
	}

	/** 查找出所有名称包含指定文字的好友组。
	 * @param strFriendGroupName 好友组名的一部分，为空时返回全部。
	 * @return 好友组。
	 * */
	public com.lornelor.model.friend.FriendGroup[] findFriendGroups(String strFriendGroupName){
		loadHYZFromDb();
		if(m_lstFriendGroup != null){
			com.lornelor.model.friend.FriendGroup[] arrFriendGroup = null;
			com.lornelor.model.friend.FriendGroup oFriendGroup = null;
			java.util.LinkedList arrList  = new java.util.LinkedList();
			java.util.Iterator iter = m_lstFriendGroup.values().iterator();
			while(iter.hasNext()){
				oFriendGroup = (com.lornelor.model.friend.FriendGroup)iter.next();
				// A null or empty name matches every group. Otherwise the match is a
				// case-sensitive substring test.
				if(strFriendGroupName == null || strFriendGroupName.length() == 0
					|| oFriendGroup.getName().indexOf(strFriendGroupName) >= 0){

					arrList.add(oFriendGroup);
				}
			}

			arrFriendGroup = new com.lornelor.model.friend.FriendGroup[arrList.size()];
			for(int i=0; i<arrList.size(); i++){
				arrFriendGroup[i] = (com.lornelor.model.friend.FriendGroup)arrList.get(i);
			}

			return arrFriendGroup;
		}
		else{
			return null;
		}
	}

	/** 删除一个好友组。
	 * @param lFriendGroupID 好友组编号。
	 * @return true表示成功删除。
	 * */
	public boolean deleteFriendGroup(long lFriendGroupID){
		com.lornelor.model.friend.FriendGroup oFriendGroup = getFriendGroup(lFriendGroupID);

		// The group is emptied and saved before its rows are deleted. If that save fails, nothing
		// is deleted.
		if(oFriendGroup != null){
			oFriendGroup.clear();
			if(!oFriendGroup.save()){
				m_strErrorMessage = oFriendGroup.getErrorMessage();
				return false;
			}
		}

		boolean abortTransaction = false;
		java.sql.Connection con = null;
		java.sql.PreparedStatement pstmt = null;
		try{
			// Both deletes share one transaction connection. abortTransaction is passed to
			// closeTransactionConnection and is set only when an exception occurred.
			con = com.lornelor.model.database.ConnectionManager.getTransactionConnection(
				m_strProviderName);

			pstmt = con.prepareStatement("DELETE FROM HYZK WHERE YHH=" + getID() + " AND HYZH=" + lFriendGroupID);
			pstmt.executeUpdate();

			try{
				pstmt.close();
			}
			catch(Exception e){
				log.error("关闭数据对象异常：" + e.getMessage(), e);
			}

			pstmt = con.prepareStatement("DELETE FROM HYZCSK WHERE HYZH=" + lFriendGroupID);
			pstmt.executeUpdate();

			// The cached entry is dropped only after both deletes succeed.
			if( m_lstFriendGroup != null )
				m_lstFriendGroup.remove(new Long(oFriendGroup.getID()));
		}
		catch(java.sql.SQLException sqle){
			log.error("数据库异常：", sqle);
			abortTransaction = true;
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			return false;
		}
		catch(Exception e){
			m_strErrorMessage = "发生意外：" + e.getMessage();
			log.error("删除好友组异常：", e);
			abortTransaction = true;
			return false;
		}
		finally{
			try{
				pstmt.close();
			}
			catch(Exception e){
				log.error("关闭数据对象异常：" + e.getMessage(), e);
			}

			com.lornelor.model.database.ConnectionManager.closeTransactionConnection(
				m_strProviderName,
				con,
				abortTransaction);
		}

		return true;
	}
	
	/** 返回好友组的个数。
	 * @return 好友组的个数。
	 * */
	public long getFriendGroupTotal(){
		loadHYZFromDb();
		if(m_lstFriendGroup == null){

			return 0;
		}
		else{

			return m_lstFriendGroup.size();
		}
	}

	/** 返回一个好友组。
	 * @param lFriendGroupID 好友组编号。
	 * @return 好友组。
	 * */
	public com.lornelor.model.friend.FriendGroup getFriendGroup(long lFriendGroupID){
		loadHYZFromDb();
		return (com.lornelor.model.friend.FriendGroup)m_lstFriendGroup.get(
			new Long(lFriendGroupID));
	}

	/** 如果朋友存在，就返回这个朋友。
	 * @param lFriendUserID 好友编号。
	 * @return 如果朋友存在，就返回这个朋友，否则就返回null。
	 * */
	public com.lornelor.model.friend.Friend getFriend(long lFriendUserID){
		loadHYZFromDb();
		if(m_lstFriendGroup != null){
			com.lornelor.model.friend.FriendGroup oFriendGroup = null;
			com.lornelor.model.friend.Friend oFriend = null;
			java.util.Iterator iter = m_lstFriendGroup.values().iterator();
			while(iter.hasNext()){
				oFriendGroup = (com.lornelor.model.friend.FriendGroup)iter.next();
				
				oFriend = oFriendGroup.findFriend(lFriendUserID);

				// The first group holding the friend wins, and Hashtable iteration order is not
				// defined.
				if(oFriend != null){
					return oFriend;
				}
			}
		}

		return null;
	}

	/**
	 * Applies known column names to the fields and sets m_bChange. Returns null for a null map.
	 */
	private java.util.Hashtable parseProp(java.util.Map objProp){
		if(objProp != null){
			java.util.Iterator iterName = null;
			java.util.Hashtable objNew = new java.util.Hashtable();

			iterName = objProp.keySet().iterator();
			while(iterName.hasNext()){
				String strPropName = (String)iterName.next();

				// Values are String arrays. Only the first element is used, and null or empty
				// arrays are skipped.
				String[] arrayValue = (String[])objProp.get(strPropName);
				
				if(arrayValue != null && arrayValue.length > 0){
					if("IS_LAST_LEVEL".equals(strPropName)){
						// A boolean is true only for exactly "1" or "true". Any other value,
						// including "TRUE", sets false.
						IS_LAST_LEVEL = "1".equals(arrayValue[0]) || "true".equals(arrayValue[0]);
						m_bChange = true;
					}
					else if("IS_DEPT_ENTITY".equals(strPropName)){
						IS_DEPT_ENTITY = "1".equals(arrayValue[0]) || "true".equals(arrayValue[0]);
						m_bChange = true;
					}
					else if("LAST_MODIFIED_BY".equals(strPropName)){
						try{
							// A value that fails to parse leaves both the field and m_bChange
							// unchanged.
							LAST_MODIFIED_BY = Long.parseLong(arrayValue[0]);
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("LICENSE_NUMBER".equals(strPropName)){
						try{
							LICENSE_NUMBER = Long.parseLong(arrayValue[0]);
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("LAST_MODIFIED_DATE".equals(strPropName)){
						try{
							// Dates arrive as epoch milliseconds, so "86400000" is one day after
							// 1970-01-01 UTC.
							LAST_MODIFIED_DATE = new java.util.Date(Long.parseLong(arrayValue[0]));
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("VALID_FROM".equals(strPropName)){
						try{
							VALID_FROM = new java.util.Date(Long.parseLong(arrayValue[0]));
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("VALID_TO".equals(strPropName)){
						try{
							VALID_TO = new java.util.Date(Long.parseLong(arrayValue[0]));
							m_bChange = true;
						}
						catch(Exception e){
						}
					}
					else if("DEPT_CODE".equals(strPropName)){
						DEPT_CODE = arrayValue[0];
						m_bChange = true;
					}
					else if("SORT_BY".equals(strPropName)){
						SORT_BY = arrayValue[0];
						m_bChange = true;
					}
					else{
						// Unrecognized names are returned with their whole array for the caller to
						// handle.
						objNew.put(strPropName, arrayValue);
					}
				}
			}

			return objNew;
		}

		return null;
	}
}
