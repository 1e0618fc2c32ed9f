/*
 * Manages a user's named group of friends, stored as a row of HYZK whose members are HYK rows
 * sharing its HYZH. Members are loaded once, lazily, by loadHYFromDb into m_lstFriend keyed by
 * friend ID, and the lookup, add, delete and clear methods each call it first. Adding a friend
 * saves that Friend at once. Deleting only moves it to m_lstDelFriend, and the next save() writes
 * the group row and removes the queued rows inside one transaction connection. Failures are
 * reported through getErrorMessage rather than thrown.
 */
package com.lornelor.model.friend;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.util.Globals;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendGroup implements Serializable
{
   public final static long serialVersionUID = 1;

   private static Logger log = LoggerFactory.getLogger("com.lornelor.b2c.hy.FriendGroup");

   private final static String KEYNAME= "FriendGroupID";

	/**
	 * -1 marks an unsaved group; loadHYFromDb refuses to load when the ID is 0 or less, so such a
	 * group has no member list and lookups find nothing.
	 */
	private long m_lFriendGroupID = -1;	//好友组编号
    private String m_strName = "";	//名字
    private User m_oOwnerUser = null;	//所属用户
	private boolean m_bChange = false;	//是否有更改
	private String m_strErrorMessage = null;	//错误信息
	private String m_strProviderName = null;

	/**
	 * Null means the members are not loaded yet, or the last load failed; keys are Long friend IDs
	 * and values are Friend objects.
	 */
	private Hashtable m_lstFriend = null; //当前包含
	private Hashtable m_lstAddFriend = null;	//需要增加的好友
	/**
	 * Friends queued for deletion, keyed by Long friend ID; save() deletes them and then empties
	 * this table.
	 */
	private Hashtable m_lstDelFriend = null;	//需要删除的好友

   /**
	* 构造函数
	* @param lFriendGroupID long 好友组编号
	*/
   public FriendGroup(long lFriendGroupID)
   {
   }

   /**
	* 构造函数
	* @param lFriendGroupID long 好友组编号，如果没有传入负数
	* @param oOwnerUser User 所属用户不能为空
	* @param strFriendGroupName String
	*/
   public FriendGroup(long lFriendGroupID,User oOwnerUser,String strFriendGroupName)
   {
	   // The owner must not be null, because its provider name is read here.
	   m_lFriendGroupID = lFriendGroupID;
	   m_oOwnerUser = oOwnerUser;
	   m_strProviderName = oOwnerUser.getProviderName();
	   m_strName = strFriendGroupName;
   }

   /**
    * Creates a new group: it is marked changed and keeps ID -1, so save() inserts it.
    */
   public FriendGroup(User oOwnerUser)
   {
	   m_oOwnerUser = oOwnerUser;
	   m_strProviderName = oOwnerUser.getProviderName();
	   m_bChange = true;
   }



/**
 *
 * @return String
 */
 public String getProviderName(){return m_strProviderName;}

   /**
	 * 设置名字
	 * @param strName String
	 * @return boolean
	 */
   public boolean setName(String strName)
   {
	   // Setting the current name again succeeds without a database check.
	   if(m_strName!=null)
	   {
		   if(m_strName.equals(strName))
			   return true;
	   }

	   //同一个用户所属的同名好友组只能有一个
	   if(m_oOwnerUser!=null)
	   {
		   // Any existing group of the owner with this name rejects the rename and leaves the old
		   // name in place.
		   FriendGroup[] arrFriendGroup = m_oOwnerUser.findFriendGroups(strName);
		   if(arrFriendGroup!=null && arrFriendGroup.length>0)
		   {
			   m_strErrorMessage = "好友组已经存在";
			   if(log!=null)
			   {
				   log.debug("设置好友组名称:"+strName + " 数目"+arrFriendGroup.length + m_strErrorMessage);
			   }
			   return false;
		   }
	   }

	   m_strName = strName;
	   m_bChange = true;
	   return true;
   }

   /**
	 * 按用户编号增加一个好友
	 * @param strFriendName String
	 * @param lFriendUserID long
	 * @return Friend
	 */
   public Friend addFriend(String strFriendName,long lFriendUserID)
		{
			//不能添加自己为好友
			if(m_oOwnerUser==null || lFriendUserID==Long.parseLong(m_oOwnerUser.getObjectId().toString()))
			{
				// Reached when there is no owner or the ID equals the owner's object id; for
				// example, owner 7 adding user 7.
				m_strErrorMessage = "不能添加自己为好友。";
				return null;
			}

			// Loads the members so the duplicate check below sees the stored friends; if loading
			// fails, m_lstFriend stays null and the check finds nothing.
			loadHYFromDb();

            //同一个组中不能含有同一个用户的好友
            if(findFriend(lFriendUserID)!=null)
			{
				m_strErrorMessage = "好友已存在。";
				return null;
			}

			// If no UserMgr exists for the provider, the method returns null without setting an
			// error message.
			UserMgr oUserMgr = ModelFactory.getUserMgr(m_strProviderName);
			if(oUserMgr!=null)
			{
				User oFriendUser = oUserMgr.get(new Long(lFriendUserID));

				if(oFriendUser==null)
				{
					m_strErrorMessage = oUserMgr.getErrorMessage();
					return null;
				}

				// The Friend is written to HYK right away by its own save(), not queued for this
				// group's save(); that needs this group to have a positive ID.
				Friend oNewFriend = new Friend(this);
				oNewFriend.setName(strFriendName);
				oNewFriend.setUser(oFriendUser);
				if(oNewFriend.save())
				{
					// The new friend is cached only if the members are already loaded.
					if(m_lstFriend!=null)
						m_lstFriend.put(new Long(oNewFriend.getID()),oNewFriend);
					m_bChange = true;
					return oNewFriend;
				}

			    m_strErrorMessage = oNewFriend.getErrorMessage();
			    return null;
			}
			return null;
		}

		/**
		 * 增加一个好友
		 * @param strFriendName String
		 * @param oFriendUser User
		 * @return Friend
		 */
		public Friend addFriend(String strFriendName,User oFriendUser)
		{
			// Compares object ids with equals(); this rejection sets no error message.
			if(oFriendUser==null || m_oOwnerUser==null || oFriendUser.getObjectId().equals(m_oOwnerUser.getObjectId()))
			{
				return null;
			}

            loadHYFromDb();

            //同一个组中不能含有同一个用户的好友
            if(findFriend(oFriendUser)!=null)
			{
				m_strErrorMessage = "好友已存在。";
				return null;
			}

			Friend oNewFriend = new Friend(this);
			oNewFriend.setName(strFriendName);
			oNewFriend.setUser(oFriendUser);
			if(oNewFriend.save())
			{
				// Does nothing once m_lstFriend is loaded; it only retries a load that failed
				// earlier.
				loadHYFromDb();
				if(m_lstFriend!=null)
					m_lstFriend.put(new Long(oNewFriend.getID()),oNewFriend);
				m_bChange = true;
				return oNewFriend;
			}

			return null;
		}

		/**
		 * 取得好友组编号
		 * @return long
		 */
		public long getID(){return m_lFriendGroupID;}

		/**
		 * 查找好友
		 * @param strKey String 为空时返回全部
		 * @param bEqual boolean
		 * @return Friend[]
		 */
		public Friend[] findFriends(String strKey,boolean bEqual)
		{
            loadHYFromDb();

            //如果未装载
			if(m_lstFriend == null)
				return null;

			// Only a null or empty key is handled, and it returns every loaded friend; any other
			// key returns null.
			if(strKey!=null && strKey.length()!=0)
			{
				return null;
			}

			Iterator iter = m_lstFriend.values().iterator();
			// The array is filled in Hashtable iteration order, so the order is not fixed.
			Friend[] arrFriend = new Friend[m_lstFriend.size()];
			int n = 0;
			while(iter.hasNext())
			{
				arrFriend[n] = (Friend)iter.next();
				n++;
			}
			return arrFriend;
		}

		/**
		 * 查找指定朋友
		 * @param oFriendUser User
		 * @return Friend
		 */
		public Friend findFriend(User oFriendUser)
		{
			if(oFriendUser==null)
				return null;
			// The user's object id is parsed to a long, so it must be numeric.
			return findFriend(Long.parseLong(oFriendUser.getObjectId().toString()));
		}

		/**
		 * 查找指定朋友
		 * @param lFriendUserID long
		 * @return Friend
		 */
		public Friend findFriend(long lFriendUserID)
		{
            loadHYFromDb();

            //如果已装载
            if(m_lstFriend != null)
			{
                Friend oFriend;
				Iterator iter = m_lstFriend.values().iterator();
				while(iter.hasNext())
				{
					oFriend = (Friend) iter.next();
					// Linear scan that resolves each friend's user, which may call UserMgr for
					// loaded friends not yet resolved.
					if(Long.parseLong(oFriend.getUser().getObjectId().toString())==lFriendUserID)
						return oFriend;

				}
			}

			return null;
		}

		/**
		 * 取得朋友
		 * @param lFriendID long
		 * @return Friend
		 */
		public Friend getFriend(long lFriendID)
		{
            loadHYFromDb();

            if(m_lstFriend!=null && m_lstFriend.containsKey(new Long(lFriendID)))
			{
				return (Friend) m_lstFriend.get(new Long(lFriendID));
			}
			return null;
		}

		/**
		 * 取得名字
		 * @return String
		 */
        public String getName()
		{
			return m_strName;
		}

		/**
		 * 如果失败返回失败原因
		 * @return String
		 */
		public String getErrorMessage()
		{
			if(m_strErrorMessage != null)
				return m_strErrorMessage;
			return "";
		}

		/**
		 * 取得所属用户
		 * @return User
		 */
		public User getUser()
		{
			return m_oOwnerUser;
		}

		/**
		 * 删除一个好友
		 * @param oFriend Friend
		 * @return boolean
		 */
		public boolean deleteFriend(Friend oFriend)
		{
			if(oFriend == null)
				return false;

			//如果好友未被创建则不需要删除
			if(oFriend.getID() <= 0)
				return false;

            // Loads the members so a friend stored but not yet cached can be found below.
            loadHYFromDb();

			if(m_lstDelFriend!=null)
			{
				// Hashtable.contains checks the values, and Friend does not override equals, so
				// this matches only the same instance.
				if(m_lstDelFriend.contains(oFriend))
					return true;
			}

			//判断要删除的好友是否为添加的 如果是删除掉
			if(m_lstAddFriend!=null)
			{
				if(m_lstAddFriend.contains(oFriend))
				{
					m_lstAddFriend.remove(new Long(oFriend.getID()));
					return true;
				}
			}

			if(m_lstFriend!=null)
			{
				// Same identity rule: a different Friend object with the same ID is not found
				// here, while deleteFriend(long) matches by ID.
				if(m_lstFriend.contains(oFriend))
				{
					if(m_lstDelFriend==null)
						m_lstDelFriend = new Hashtable();
					// The friend leaves the visible list at once, but its row is removed only by
					// the next save().
					m_lstDelFriend.put(new Long(oFriend.getID()),oFriend);
					m_lstFriend.remove(new Long(oFriend.getID()));
					m_bChange = true;
					return true;
				}
			}

			return false;
		}

		/**
		 * 删除好友
		 * @param lFriendID long
		 * @return boolean
		 */
		public boolean deleteFriend(long lFriendID)
		{
			// The key-based checks below match by friend ID whatever the instance.
			Long lKey = new Long(lFriendID);

			//判断要删除的好友是否已经标记删除
            loadHYFromDb();
            if(m_lstDelFriend!=null)
			{
				if(m_lstDelFriend.containsKey(lKey))
				{
					return true;
				}
			}

			//判断要删除的好友是否为添加的 如果是删除掉
			if(m_lstAddFriend!=null)
			{
				if(m_lstAddFriend.containsKey(lKey))
				{
					m_lstAddFriend.remove(lKey);
					return true;
				}
			}


            if(m_lstFriend!=null)
			{
				if(m_lstFriend.containsKey(lKey))
				{
					if(m_lstDelFriend==null)
						m_lstDelFriend = new Hashtable();
					m_lstDelFriend.put(lKey,m_lstFriend.get(lKey));
					m_lstFriend.remove(lKey);
					m_bChange = true;
					return true;
				}
			}
			return false;
		}

	/**
	 * The selected columns follow the order of the loading Friend constructor's arguments.
	 */
	private static final String LOAD_HY = "SELECT HYH,HYM,ZT,LX,YHH FROM HYK WHERE HYZH=?";   //好友数据库读取语句
	private boolean loadHYFromDb(){
           // These checks come before the cache test, so an unsaved group or one without an owner
           // always fails and sets a message.
           if(m_lFriendGroupID <= 0){
                m_strErrorMessage = "未指定好友组编号。";
                return false;
            }

            if(m_oOwnerUser == null){
                m_strErrorMessage = "未指定所属用户。";
                return false;
            }

            // Loading happens once; the cached list is kept and is not refreshed from the
            // database.
            if(m_lstFriend!=null)
                return true;

            Connection con = null;

            PreparedStatement pstmt = null;
            try
            {
                con = ConnectionManager.getConnection(getProviderName());
                pstmt = con.prepareStatement(LOAD_HY);
                pstmt.setLong(1,m_lFriendGroupID);
                ResultSet rs = pstmt.executeQuery();
                // On any exception the table is reset to null below, so the next call tries the
                // load again.
                m_lstFriend = new Hashtable();
                while(rs.next()){
                   long lNewFriendID = rs.getLong(1);
	               Friend oNewFriend = new Friend(lNewFriendID,this,rs.getString(2),rs.getInt(3),rs.getInt(4),rs.getLong(5));
                   m_lstFriend.put(new Long(lNewFriendID),oNewFriend);
                }

                try{rs.close();}catch(Exception e){}
            }
            catch(SQLException sqle)
            {
                m_strErrorMessage = "发生意外：" + sqle.getMessage();
                m_lstFriend = null;
                log.error("装载好友组数据库异常", sqle);
                return false;
            }
            catch(Exception e)
            {
                m_strErrorMessage = "发生意外："+e.getMessage();
                m_lstFriend = null;
                log.error("装载好友组异常",e);
                return false;
            }
            finally
            {
                // Close failures here are only logged and do not change the result.
                try{pstmt.close();}catch(Exception e){
                    log.error("装载好友组关闭数据异常",e);
                }
                try{con.close();}catch(Exception e){
                    log.error("装载好友组关闭数据库连接异常",e);
                }
            }

	        return true;
	}

	private static final String INSERT_HYZ = "INSERT INTO HYZK(HYZH,YHH,HYZM) VALUES(?,?,?)";
	private static final String UPDATE_HYZ = "UPDATE HYZK SET HYZM=? WHERE HYZH=?";
	private static final String DELETE_HY = "DELETE FROM HYK WHERE HYZH=?";
	/**
	 * 保存到数据库
	 * @return boolean
	 */

	public synchronized boolean save()
	{
		// Unchanged groups report success without a database call.
		if(m_bChange == false)
		{
			m_strErrorMessage = "无改变。";
			return true;
		}

		if(m_oOwnerUser==null)
		{
			m_strErrorMessage = "未设置所属用户。";
			return false;
		}

		if(m_strName==null || m_strName.equals(""))
		{
			m_strErrorMessage = "未设置好友组名。";
			return false;
		}

       boolean abortTransaction = false;
		Connection con = null;

		PreparedStatement pstmt = null;
		try
		{
			long lNewID = -1;

			// A transaction connection: the group write and the friend deletions are closed
			// together, with abortTransaction passed on.
			con = ConnectionManager.getTransactionConnection(m_strProviderName);

			if(m_lFriendGroupID > 0)
			{
				pstmt = con.prepareStatement(UPDATE_HYZ);
				pstmt.setString(1,m_strName);
				pstmt.setLong(2,m_lFriendGroupID);
			}
			else
			{
				lNewID = Globals.getLongKey(KEYNAME);
				pstmt = con.prepareStatement(INSERT_HYZ);
				pstmt.setLong(1,lNewID);
				pstmt.setLong(2,Long.parseLong(m_oOwnerUser.getObjectId().toString()));
				pstmt.setString(3,m_strName);
			}

			pstmt.executeUpdate();
			//处理删除的好友
			if(m_lstDelFriend!=null && m_lstDelFriend.isEmpty() == false)
			{
				// The group statement is closed before pstmt is reused for the delete.
				try
				{
					pstmt.close();
				}
				catch (Exception e)
				{
					if (log != null)
					{
						log.warn("关闭PreparedStatement错误", e);
					}
				}
				// If friends remain, only the queued IDs are deleted; for example, IDs 5 and 9
				// give DELETE FROM HYK WHERE HYH IN (5,9). If none remain, as after clear(), every
				// row with this HYZH is deleted.
				if(m_lstFriend!=null && m_lstFriend.isEmpty() == false)
				{
					//按编号删除标记删除的好友
					Iterator iter = m_lstDelFriend.values().iterator();
					String strSQL = "DELETE FROM HYK WHERE HYH IN (";
	           if(iter.hasNext())
	           {
		           strSQL += ((Friend)iter.next()).getID();

	           }
	           while(iter.hasNext())
	           {
			           strSQL += "," + ((Friend)iter.next()).getID();
	           }
					strSQL += ")";
					log.debug("SQL:" + strSQL);
					pstmt = con.prepareStatement(strSQL);

				}
				else
				{
					pstmt = con.prepareStatement(DELETE_HY);
					pstmt.setLong(1,m_lFriendGroupID);
				}

				pstmt.executeUpdate();
				// The queue is emptied only after the delete runs; on failure it is kept for a
				// later save().
				m_lstDelFriend.clear();
			}
			// A new group's ID is kept only after every statement has succeeded.
			if(lNewID>0)
				m_lFriendGroupID = lNewID;
		}
		catch(SQLException sqle)
		{
            // Flags the failure so the finally block closes the transaction connection with abort
            // set.
            abortTransaction = true;
			m_strErrorMessage = "发生意外：" + sqle.getMessage();
			if (log != null)
			{
				log.warn("SQL错误", sqle);
			}
			return false;
		}
		catch(Exception e)
		{
			m_strErrorMessage = "发生意外："+e.getMessage();
			abortTransaction = true;
			if (log != null)
			{
				log.warn("其他异常 ", e);
			}
			return false;
		}
		finally
		{
			try
			{
				pstmt.close();
			}
			catch(Exception e)
			{
				m_strErrorMessage = "发生意外：" + e.getMessage();
				if (log != null)
				{
					log.warn("关闭PreparedStatement异常 ", e);
				}

			}
			ConnectionManager.closeTransactionConnection(con, abortTransaction);
		}

		// Reached only on success, so a failed save stays pending.
		m_bChange = false;
		return true;
	}

		/**
		 * 清空好友组中的所有朋友
		 * @return boolean
		 */
		public boolean clear()
		{
            loadHYFromDb();

            // Returns false when the members cannot be loaded, for example for an unsaved group.
            if(m_lstFriend==null)
				return false;
			if(m_lstDelFriend==null)
				m_lstDelFriend = new Hashtable();
			// Every loaded friend is queued and removed from m_lstFriend, so lookups no longer
			// see them. save() then deletes the group's rows by HYZH.
			m_lstDelFriend.putAll(m_lstFriend);
			m_lstFriend.clear();
			m_bChange = true;
			return true;
		}
}
