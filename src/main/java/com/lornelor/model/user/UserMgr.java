/*
 * Creates, looks up and counts User objects through BaseObjectMgr typed to User. The create and
 * createUser overloads build a user in a realm from one or several login names. Each overload adds
 * to that some optional mix of display name, password, type and a property map. The manager also
 * keeps root users per realm, each registered by numeric id or by User, optionally with a title
 * and description. reloadRootUser refreshes that root-user set.
 */
package com.lornelor.model.user;

import com.lornelor.model.BaseObjectMgr;
import com.lornelor.model.FindResult;

import java.util.Map;

public interface UserMgr extends BaseObjectMgr<User>
{
	public static final String TYPE_NAME = "user";

	public User newObject();
	public User create(String realm);
	public User create(String realm, Map<String, Object> props);
	public User create(String realm, Object objectId, Map<String, Object> props);
	public User create(String realm, Object objectId, Map<String, Object> props, int flags);


  public String getErrorMessage();

  public String getProviderName();

  public User createUser(String loginName, String password, Map<String, Object> properties);
  public User createUser(String loginName, String realm, String name);
  /**
   * With useLoginNameEvenAsRealName the login name can serve as the user's name; overloads without
   * the flag leave that choice to the implementation.
   */
  public User createUser(String loginName, String realm, String name, boolean useLoginNameEvenAsRealName);
  public User createUser(String loginName, String realm, String name, Map<String, Object> properties);
  public User createUser(String[] loginNames, String realm, String name);
  public User createUser(String[] loginNames, String realm, String name, Map<String, Object> properties);
  public User createUser(String loginName, String realm, String name, String password, Object type);
  public User createUser(String loginName, String realm, String name, String password, Object type, Map<String, Object> properties);
  public User createUser(String loginName, String realm, String name, String password, Object type, Map<String, Object> properties, boolean useLoginNameEvenAsRealName);
  public User createUser(String[] loginNames, String realm, String name, String password, Object type);
  public User createUser(String[] loginNames, String realm, String name, String password, Object type, Map<String, Object> properties);
  public User createUser(String[] loginNames, String realm, String name, String password, Object type, Map<String, Object> properties, boolean useLoginNameEvenAsRealName);

	public User get(Object id);
  public User getUser(String loginName);
  public User getUser(String loginName, String realm);
	public long getUserCount();
  /**
   * Pages the search result: startIndex is where the page starts and itemCount how many users it
   * holds, while enableBlur toggles the kind of matching applied to sign.
   */
  public FindResult<User> findUser(String sign, boolean enableBlur, int startIndex, int itemCount);

  public String[] getDownName();

  public String[] getDownName(long rootUserID);

  public String getDownNameTitle(String realm, long rootUserID);
  public String getDownNameDescription(String realm, long rootUserID);
  /**
   * Returns only ids, while getRootUser below returns the User objects for the same realm.
   */
  public long[] getRootUserID(String realm);

  public User[] getRootUser(String realm);
  public boolean addRootUser(String realm, long upuserid);
  public boolean addRootUser(String realm, long upuserid, String strTitle, String strDesc);
  public boolean addRootUser(String realm, User up);
  public boolean addRootUser(String realm, User up, String strTitle, String strDesc);
  public boolean removeRootUser(String realm, long upuserid);
  public boolean removeRootUser(String realm, User up);
  /**
   * The realm-only overload takes no user, unlike the two above that pick one root user by id or
   * object.
   */
  public boolean removeRootUser(String realm);


  public boolean reloadRootUser();

}
