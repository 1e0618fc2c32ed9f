/*
 * Declares the contract for a user account. The account has an object id and one or more login
 * names. It also carries login and registration times and IPs, named properties, and password data
 * that can be scoped by realm. Each user can have an upper user and lower users in every realm,
 * and owns friend groups. UserMgr creates and finds these objects. UserComparator orders them
 * through the getters declared here.
 */
package com.lornelor.model.user;

import com.lornelor.model.BaseObject;
import com.lornelor.model.friend.Friend;
import com.lornelor.model.friend.FriendGroup;
import com.lornelor.model.login.LoginInfo;

import java.util.List;
import java.util.Map;

public interface User extends BaseObject
{
  public static final int STATUS_NORMAL = 0;
  public static final int STATUS_DISABLED = 1;

  public static final char LOGIN_NAME_SEPARATOR_CHAR = ':';
  public static final String PROP_NAME_UP_PREFIX = "_up";

  public Object getObjectId();

  public String getSid();

  /**
   * A user can hold several login names. UserComparator with SORT_LOGINNAME compares only element
   * 0, so the order of this array decides how users sort by login name.
   */
  public String[] getLoginName();

  public boolean addLoginName(String loginName);

  /**
   * Removes by position in the array from getLoginName; the String overload below removes by value
   * instead.
   */
  public boolean deleteLoginName(int index);

  public boolean deleteLoginName(String loginName);

  public String[] getRealms();

  public String getName();

  public boolean setName(String name);

  public long getLoginTime();

  public String getLoginTimeStr();

  public String getLoginTimeStr(String fmt);

  public void setLoginTime(long t);

  public long getLastTime();

  public String getLastTimeStr();

  public String getLastTimeStr(String fmt);

  public String getLoginIP();

  public void setLoginIP(String ip);

  public String getLastIP();

  /**
   * Returns an int although setLogout takes a boolean, so UserComparator can subtract two users'
   * values under SORT_LOGOUT.
   */
  public int getLogout();

  public void setLogout(boolean logout);

  public int getStyle();

  public boolean setStyle(int style);

  public long getRegTime();

  public boolean setRegTime(long time);

  public String getRegTimeStr();

  public String getRegTimeStr(String fmt);

  /**
   * UserComparator under SORT_RANGE subtracts two ranges as longs and clamps the difference to the
   * int range before returning it.
   */
  public long getRange();

  public boolean setRange(long range);

  public Object getProp(String propName);

  public boolean setProp(String propName, String value);

  public boolean setProp(String propName, String[] values);

  public boolean deleteProp();

  public boolean addProp(String propName, Object value);

  public boolean deleteProp(String propName);

  public boolean deletePropAll(String propName);

  public String getPasswordData();

  /**
   * Each password method has an overload without realm and one with a realm, so password data can
   * differ per realm of the same user.
   */
  public String getPasswordData(String realm);

  public boolean setPassword(String data);

  public boolean setPassword(String data, String realm);

  public boolean setPasswordData(String data);

  public boolean setPasswordData(String data, String realm);

  public boolean checkPassword(String data);

  public boolean checkPassword(String data, String realm);

  public String login(String loginName, String password, String loginIP, String realm);

  /**
   * Unlike the String-returning overload, this one reports success as a boolean and takes a
   * LoginInfo plus a list of LoginInfo entries alongside the provider's login result code.
   */
  public boolean login(String loginName, String password, String realm, LoginInfo logininfo, int providerLoginResult, List<LoginInfo> ltLoglistInfo);

  public boolean logout();

  // 用户所属上级用户管理
  public User getUp(String realm);

  public User[] getAllUp(String prop, boolean setDown);

  public Map<String, ?> getAllUp();

  public void setUp(String realm, User up);

  /**
   * Takes a realm, so a user can be below another in one realm and not in another.
   */
  public boolean isDown(String realm, Object id, int[] code);

  public User[] findDownUsers(String realm);

  public User[] findDownUsers(String realm, int[][] info);

  public User[] findDownUsers(String realm, int status);

  public User[] findDownUsers(String realm, String sign, boolean blur);

  /**
   * The orderField and asc pair, also in the overloads below, sets the sort field and direction of
   * the returned array; overloads with num additionally take a leading int.
   */
  public User[] findDownUsers(String realm, int[][] info, String orderField, boolean asc);

  public User[] findDownUsers(String realm, int status, String orderField, boolean asc);

  public User[] findDownUsers(int num, String realm, String orderField, boolean asc);

  public User[] findDownUsers(int num, String realm, int[][] info, String orderField, boolean asc);

  public User[] findDownUsers(int num, String realm, int status, int[][] info, String orderField, boolean asc);

  public User[] findDownUsers(int num, String realm, int status, String orderField, boolean asc);

  public boolean addDownUser(String realm, User user);

  public boolean addDownUser(String realm, User user, User up);

  /**
   * Takes both the upper and the lower user ids instead of relying on this user as the upper one.
   */
  public boolean removeDownUser(String realm, Object upUserID, Object downUserID);

  public String makePassword(int level, int byteLen);

  // 好友组，好友
  public FriendGroup addFriendGroup(String name);

  public FriendGroup addFriendGroup(String name, String loginin, String realname);

  public FriendGroup addFriendGroup(String name, String[] loginNames, String[] realNames);

  public FriendGroup[] findFriendGroups(String name);

  public boolean deleteFriendGroup(long groupid);

  public long getFriendGroupTotal();

  public FriendGroup getFriendGroup(long groupid);

  public Friend getFriend(long groupid);



  /**
   * Copies from srcuser into this user; srcuserDownEnableMode is passed along with the source.
   */
  public boolean copy(User srcuser, boolean srcuserDownEnableMode);
}
