package com.lornelor.model.user.db;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindResult;
import com.lornelor.model.MgrProvider;
import com.lornelor.model.ModelException;
import com.lornelor.model.StageOperator;
import com.lornelor.model.StatResult;
import com.lornelor.model.impl.BaseObjectArrayFindResult;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jvnet.libpam.UnixUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages operating-system accounts through UnixUser lookups and shell commands; most persistence,
 * ID and hierarchy methods of UserMgr return null, false or 0 here. m_errorMessage holds the
 * outcome of the most recent create or findUser call on this instance.
 */
public class LocalUserUserMgr implements UserMgr, Serializable {
    private static final long serialVersionUID = 1L;

    // 日志记录器
    private static Logger log = LoggerFactory.getLogger(LocalUserUserMgr.class);

    // 可安全拼入 shell 命令的用户名/组名
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9._-]*\\$?");

    // 提供者对象
    private MgrProvider m_provider;
    // 错误消息
    private String m_errorMessage;

    /**
     * 构造器
     */
    public LocalUserUserMgr() {
    }

    /**
     * 带参数构造器
     *
     * @param provider    提供者对象
     * @param objOperUserID 操作者ID或操作信息
     * @param nTranID     事务ID
     */
    public LocalUserUserMgr(MgrProvider provider, Object objOperUserID, int nTranID) {
        // Only the provider is kept; the operator and transaction ID are not stored, and the
        // transaction methods below do nothing.
        m_provider = provider;
    }

    /**
     * 判断名称是否可安全用于 shell 命令
     *
     * @param name 用户名或组名
     * @return 是否安全
     */
    private static boolean isSafeName(String name) {
        // A name passes only if its first character is a letter, digit or underscore and the rest
        // are letters, digits, dots, underscores or hyphens, with one optional trailing dollar
        // sign. Spaces, quotes, semicolons, pipes and a leading hyphen all fail, so "-rf" or "a;b"
        // is rejected while "web-01" or "host$" passes. Null always fails. Every name this class
        // concatenates into a shell command goes through this check first.
        return name != null && SAFE_NAME.matcher(name).matches();
    }

    /**
     * 事务开始
     **/
    public void beginTransactions() {
    }

    /**
     * 事务回滚
     **/
    public void rollback() {
    }

    /**
     * 事务提交
     **/
    public void commit() {
    }

    /**
     * 获取事务ID
     *
     * @return 事务ID
     **/
    public int getTransactionID() {
        // With no transactions, the ID is always 0.
        return 0;
    }

    /**
     * 创建用户对象
     *
     * @param copyFrom 复制的源对象
     * @param isWithID 是否包含ID
     * @return 返回创建的对象
     **/
    public User create(User copyFrom, boolean isWithID) {
        return null;
    }

    /**
     * 删除指定用户对象
     *
     * @param objectID 用户对象ID
     **/
    public boolean delete(Object objectID) {
        return false;
    }

    /**
     * 批量删除用户对象
     *
     * @param deleteIDs 用户对象
     **/
    public boolean delete(List<Object> deleteIDs) {
        return false;
    }

    /**
     * 删除指定用户的对象
     *
     * @param userID 用户ID
     **/
    public boolean deleteByUser(Object userID) {
        return false;
    }

    /**
     * 保存用户对象
     *
     * @param object 用户对象
     **/
    public boolean save(User object) {
        return false;
    }

    /**
     * 获取操作用户
     *
     * @return 返回用户对象
     **/
    public User getOperator() {
        return null;
    }

    /**
     * 根据用户ID设置操作用户
     *
     * @param userId 用户ID
     **/
    public void setOperatorUserId(Object userId) {
        // Setting the operator always throws ERR_NOT_IMPL, while the other unsupported methods
        // return a default value.
        throw new ModelException(ModelException.ErrorCode.ERR_NOT_IMPL);
    }

    /**
     * 获取提供者对象
     *
     * @return 提供者对象
     **/
    public MgrProvider getProvider() {
        return m_provider;
    }

    /**
     * 获取配置信息
     *
     * @return 返回配置信息
     */
    public XMLProperties getConfig() {
        // The default configuration is looked up under the name "def".
        return getConfig("def");
    }

    /**
     * 根据名称获取配置信息
     *
     * @param configName 配置名称
     * @return 返回配置信息
     */
    public XMLProperties getConfig(String configName) {
        return null;
    }

    /**
     * 获取记录总数
     *
     * @return 记录总数
     **/
    public long getTotal() {
        return 0;
    }

    /**
     * 获取指定条件的记录总数
     *
     * @return 指定条件的记录总数
     **/
    public long getTotal(Object objUserID) {
        // String.valueOf turns a null ID into the text "null", which is then looked up as an
        // account name. The count is 1 when the account exists and 0 otherwise.
        return UnixUser.exists(String.valueOf(objUserID)) ? 1 : 0;
    }

    /**
     * 查找用户对象
     *
     * @param propCondition 查找条件
     * @param orderBy       排序字段
     * @param isOrderASC    是否升序排序
     * @param pageNum       当前页码
     * @param pageSize      每页大小
     * @return 返回结果
     **/
    public FindResult<User> find(FindProperty propCondition, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
        return null;
    }

    /**
     * 根据查询条件查找唯一记录
     *
     * @param propCondition 查询条件
     * @return 返回唯一记录
     **/
    public User findOne(FindProperty propCondition) {
        return null;
    }

    /**
     * 创建一个新的对象
     *
     * @return 返回新对象
     */
    public User newObject() {
        return null;
    }

    /**
     * 根据用户名创建一个用户对象
     *
     * @param name 用户名
     * @return 返回用户对象
     **/
    public User create(String name) {
        // An existing user is returned as is, and no command is run.
        User user = getUser(name);
        if (user == null) {
            String loginName = LocalUserUser.fixLoginName(name);
            String realm = LocalUserUser.getRealm(name);
            // The check runs after fixLoginName and getRealm have split the input, so what is
            // validated is exactly what reaches the command. On rejection the reason is stored as
            // the error message and the method returns before any command is built.
            if (!isSafeName(loginName)) {
                m_errorMessage = "非法的用户名：" + loginName;
                return user;
            }
            // The command is useradd with a nologin shell, an optional -g group, then the login
            // name last, e.g. "useradd -s /sbin/nologin -g staff alice".
            StringBuffer cmd = new StringBuffer();
            cmd.append("useradd -s /sbin/nologin ");
            // The group name is trimmed and lower-cased inside the condition, so the "root" test
            // and the later name check both see the normalized value. A realm of "root", in any
            // case and with any surrounding spaces, adds no -g option, and the user gets the
            // default group.
            if (realm != null && !"root".equals((realm = realm.trim().toLowerCase()))) {
                if (!isSafeName(realm)) {
                    m_errorMessage = "非法的组名：" + realm;
                    return user;
                }
                cmd.append("-g ").append(realm).append(' ');
            }
            cmd.append(loginName);

            String res = Util.execCmd(cmd.toString());
            // Only a result beginning with "true:", in any case, counts as success, and only then
            // is the user looked up again. The raw result is stored as the error message whether
            // or not it succeeded, so getErrorMessage reflects the last command run.
            if (res != null && res.toLowerCase().startsWith("true:")) {
                user = getUser(name);
                // If the account still cannot be found after a reported success, the command
                // output is logged and the null user is returned.
                if (user == null) {
                    log.info("创建操作系统本地用户失败：{}", res);
                }
            }
            m_errorMessage = res;
        }
        return user;
    }

    /**
     * 根据用户名创建一个用户对象，同时处理额外的参数
     *
     * @param name     用户名
     * @param newProps 额外的参数
     * @return 返回创建的用户对象
     */
    public User create(String name, Map<String, Object> newProps) {
        // Extra properties are ignored, so this is the same as create(name).
        return create(name);
    }

    /**
     * 根据用户名和用户ID创建一个用户对象
     *
     * @param name   用户名
     * @param userId 用户ID
     * @param props  额外的参数
     * @return 返回创建的用户对象
     **/
    public User create(String name, Object userId, Map<String, Object> props) {
        // The user ID and properties are ignored; only the name is used.
        return create(name);
    }

    /**
     * 根据用户名和用户ID创建一个用户对象
     *
     * @param name   用户名
     * @param userId 用户ID
     * @param props  额外的参数
     * @param state  用户状态
     * @return 返回创建的用户对象
     **/
    public User create(String name, Object userId, Map<String, Object> props, int state) {
        // The user ID, properties and state are all ignored; only the name is used.
        return create(name);
    }

    /**
     * 获取错误消息
     *
     * @return 返回错误消息
     **/
    public String getErrorMessage() {
        return m_errorMessage;
    }

    /**
     * 获取提供者名称
     *
     * @return 返回提供者名称
     **/
    public String getProviderName() {
        // This needs a provider; the no-argument constructor leaves it null.
        return m_provider.getProviderName();
    }

    /**
     * 创建用户对象
     *
     * @param password 密码
     * @param name     名称
     * @param props    额外属性
     * @return 返回用户对象
     **/
    public User createUser(String password, String name, Map<String, Object> props) {
        // The first argument here is the password, not the login name, and only name reaches
        // create.
        return create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginName 登录名
     * @param password  密码
     * @param name      名称
     * @return 返回用户对象
     **/
    public User createUser(String loginName, String password, String name) {
        return create(loginName);
    }

    /**
     * 创建用户对象
     *
     * @param loginName           登录名
     * @param password            密码
     * @param name                名称
     * @param isPasswordEncrypted 密码是否加密
     * @return 返回用户对象
     **/
    public User createUser(String loginName, String password, String name, boolean isPasswordEncrypted) {
        return create(loginName);
    }

    /**
     * 创建用户对象
     *
     * @param loginName 登录名
     * @param password  密码
     * @param name      名称
     * @param props     额外属性
     * @return 返回用户对象
     **/
    public User createUser(String loginName, String password, String name, Map<String, Object> props) {
        return create(loginName);
    }

    /**
     * 创建用户对象
     *
     * @param loginNames 登录名
     * @param password   密码
     * @param name       名称
     * @return 返回用户对象
     **/
    public User createUser(String[] loginNames, String password, String name) {
        // Only the first login name is used, and a null or empty array falls back to the display
        // name. The password and the remaining arguments are not used; the other array overloads
        // below behave the same way.
        return loginNames != null && loginNames.length > 0 ? create(loginNames[0]) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginNames 登录名
     * @param password   密码
     * @param name       名称
     * @param props      额外属性
     * @return 返回用户对象
     **/
    public User createUser(String[] loginNames, String password, String name, Map<String, Object> props) {
        return loginNames != null && loginNames.length > 0 ? create(loginNames[0]) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginName 登录名
     * @param password  密码
     * @param name      名称
     * @param downName  下级用户名
     * @param upUserID  上级用户ID
     * @return 返回用户对象
     **/
    public User createUser(String loginName, String password, String name, String downName, Object upUserID) {
        // A null or empty login name falls back to the display name. The password and the
        // remaining arguments are not used; the two overloads below behave the same way.
        return loginName != null && loginName.length() > 0 ? create(loginName) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginName 登录名
     * @param password  密码
     * @param name      名称
     * @param downName  下级用户名
     * @param upUserID  上级用户ID
     * @param props     额外属性
     * @return 返回用户对象
     **/
    public User createUser(String loginName, String password, String name, String downName, Object upUserID, Map<String, Object> props) {
        return loginName != null && loginName.length() > 0 ? create(loginName) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginName          登录名
     * @param password           密码
     * @param name               名称
     * @param downName           下级用户名
     * @param upUserID           上级用户ID
     * @param props              额外属性
     * @param isAutoLoginName    是否自动生成登录名
     * @return 返回用户对象
     **/
    public User createUser(String loginName, String password, String name, String downName, Object upUserID, Map<String, Object> props, boolean isAutoLoginName) {
        return loginName != null && loginName.length() > 0 ? create(loginName) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginNames 登录名
     * @param password   密码
     * @param name       名称
     * @param downName   下级用户名
     * @param upUserID   上级用户ID
     * @return 返回用户对象
     **/
    public User createUser(String[] loginNames, String password, String name, String downName, Object upUserID) {
        return loginNames != null && loginNames.length > 0 ? create(loginNames[0]) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginNames 登录名
     * @param password   密码
     * @param name       名称
     * @param downName   下级用户名
     * @param upUserID   上级用户ID
     * @param props      额外属性
     * @return 返回用户对象
     **/
    public User createUser(String[] loginNames, String password, String name, String downName, Object upUserID, Map<String, Object> props) {
        return loginNames != null && loginNames.length > 0 ? create(loginNames[0]) : create(name);
    }

    /**
     * 创建用户对象
     *
     * @param loginNames         登录名
     * @param password           密码
     * @param name               名称
     * @param downName           下级用户名
     * @param upUserID           上级用户ID
     * @param props              额外属性
     * @param ssAutoLoginName    是否自动生成登录名
     * @return 返回用户对象
     **/
    public User createUser(String[] loginNames, String password, String name, String downName, Object upUserID, Map<String, Object> props, boolean ssAutoLoginName) {
        return loginNames != null && loginNames.length > 0 ? create(loginNames[0]) : create(name);
    }

    /**
     * 根据loginName获取操作系统用户
     *
     * @param objUserID 操作系统用户ID
     * @return 返回操作系统用户对象
     **/
    public User get(Object objUserID) {
        // A number is a UID, as getObjectId gives it: getent prints the account's line, login
        // name first ("true:alice:x:1001:..."). Any other ID is a login name; null becomes the
        // text "null" through String.valueOf.
        if (objUserID instanceof Number) {
            String res = Util.execCmd("getent passwd " + ((Number) objUserID).longValue());
            if (res == null || !res.startsWith("true:")) {
                m_errorMessage = "用户不存在：" + objUserID;
                return null;
            }
            return getUser(res.split(":")[1]);
        }
        return getUser(String.valueOf(objUserID));
    }

    /**
     * 根据loginName获取操作系统用户
     *
     * @param loginName 操作系统用户loginName
     * @return 返回操作系统用户对象
     **/
    public User getUser(String loginName) {
        // A new wrapper is built on every call, and nothing is cached in this manager. An unknown
        // account gives null, as create and findUser expect, with the reason as the error message.
        try {
            return new LocalUserUser(this, loginName);
        } catch (ModelException e) {
            m_errorMessage = e.getMessage();
            return null;
        }
    }

    /**
     * 根据会话ID获取操作系统用户
     *
     * @param sid         会话ID
     * @param strLoginIP  登录IP
     * @return 返回操作系统用户对象
     **/
    public User getUser(String sid, String strLoginIP) {
        return null;
    }

    /**
     * 根据操作系统用户ID删除操作系统用户
     *
     * @param lUserID 操作系统用户ID
     * @return 是否删除成功
     **/
    public boolean deleteUser(long lUserID) {
        return false;
    }

    /**
     * 根据操作系统用户名删除操作系统用户
     *
     * @param strLoginName 操作系统用户名
     * @return 是否删除成功
     **/
    public boolean deleteUser(String strLoginName) {
        return false;
    }

    /**
     * 获取操作系统用户总数
     *
     * @return 操作系统用户总数
     **/
    public long getUserCount() {
        return 0;
    }

    /**
     * 查找组中用户
     *
     * @param realm 组名
     * @param isOrderASC 是否升序排列
     * @param pageNum 页码
     * @param pageSize 页大小
     * @return 返回用户查找结果
     **/
    public FindResult<User> findUser(String realm, boolean isOrderASC, int pageNum, int pageSize) {
        String[] userNames;
        if (realm != null && realm.length() > 0) {
            // A non-empty realm that fails the name check returns null and records the reason. A
            // null or empty realm lists local accounts from /etc/passwd instead.
            if (!isSafeName(realm)) {
                m_errorMessage = "非法的组名：" + realm;
                return null;
            }
            // The realm has passed the name check, so it holds no spaces, quotes or shell
            // metacharacters when placed into the awk program, which compares it with the first
            // field exactly.
            String cmd = "cat /etc/group | awk -F : '$1 == \"" + realm + "\" {print $4}'";
            String res = Util.execCmd(cmd);
            // Null or blank command output ends the search with null rather than an empty result,
            // and the trimmed output, null or empty, becomes the error message.
            if (res == null || (res = res.trim()).length() <= 0) {
                m_errorMessage = res;
                return null;
            }
            // awk prints only the fourth field, the member list, so the output normally holds no
            // colon. indexOf then returns -1, the substring starts at 0 and the whole string is
            // kept. Members are comma-separated, e.g. "alice,bob" gives two names.
            userNames = res.substring(res.indexOf(':') + 1, res.length()).split(",");
        } else {
            // This drops entries whose shell ends in "sh" or in a shutdown, sync, halt or false
            // program, plus the listed system accounts; awk keeps the first field, the login name,
            // one per line. Accounts made by create use /sbin/nologin, which none of these
            // patterns remove, so they stay in the list.
            String cmd = "cat /etc/passwd | grep -v -E '(sh$|/shutdown$|/sync$|/halt$|/false" //
                    + "|^bin:|^daemon:|^adm:|^lp:|^mail:|^uucp:|^operator:|^games:|^gopher:|^ftp:|^nobody" //
                    + "|^dbus:|^vcsa:|^saslauth:|^postfix:|^sshd:|^nginx:|^ntp:)'" //
                    + " | awk -F : '{print $1}'";
            String res = Util.execCmd(cmd);
            if (res == null || (res = res.trim()).length() <= 0) {
                m_errorMessage = res;
                return null;
            }
            // Splitting on either CR or LF also accepts Windows line ends; the empty pieces that
            // "\r\n" leaves are dropped by the trim check in the loop.
            userNames = res.substring(res.indexOf(':') + 1, res.length()).split("\r|\n");
        }
        List<User> users = new ArrayList<User>(userNames.length);
        User user = null;
        for (String loginName : userNames) {
            // Blank pieces from splitting are skipped, and names are trimmed before lookup.
            if (loginName == null || (loginName = loginName.trim()).length() <= 0) {
                continue;
            }
            user = getUser(loginName);
            if (user != null) {
                users.add(user);
                // The group's member field lists only explicit members, so a user named exactly
                // like the group may be missing from it. When such a user does show up here, realm
                // is cleared so the step after the loop does not add it twice.
                if (realm != null && realm.length() > 0//
                        && user.getLoginName().length > 0//
                        && realm.equalsIgnoreCase(user.getLoginName()[0])) {
                    realm = null;
                }
            }
        }
        // Realm is still set here only when no listed user's first login name matched it, and the
        // user with the group's name is then appended last. With no realm given, this step is
        // skipped.
        if (realm != null && realm.length() > 0) {
            user = getUser(realm);
            if (user != null) {
                users.add(user);
            }
        }
        // The result keeps the order of the command output, with the group-named user, if added,
        // at the end.
        return new BaseObjectArrayFindResult<User>(users.toArray(new User[0]));
    }

    /**
     * 获取所有操作系统用户ID
     *
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs() {
        return null;
    }

    /**
     * 根据操作系统用户属性获取操作系统用户ID
     *
     * @param strPropName  操作系统用户属性名
     * @param strPropValue 操作系统用户属性值
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(String strPropName, String strPropValue) {
        return null;
    }

    /**
     * 根据操作系统用户属性获取操作系统用户ID
     *
     * @param objPropCondition 操作系统用户属性条件
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(FindProperty objPropCondition) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户ID
     * 
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, int nRange, int nStartPage,
            String strSort, boolean bSortDesc, long[] arrayResult) {
        return null;
    }


    /**
     * 根据操作系统用户查询条件获取操作系统用户ID
     * 
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, int nRange, int nStartPage,
            String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户ID
     * 
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            int nRange, int nStartPage, String strSort,  boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户ID
     * 
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName,
            long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo,
            String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户ID
     * 
     * @return 操作系统用户ID的列表
     **/
    public long[] userIDs(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName,
            long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo,
            String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            User objUpUser, String strDownName, int nRange, int nStartPage, String strSort,
            boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 获取所有操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users() {
        return null;
    }

    /**
     * 根据操作系统用户属性获取操作系统用户
     *
     * @param strPropName  操作系统用户属性名
     * @param strPropValue 操作系统用户属性值
     * @return 操作系统用户的列表
     **/
    public User[] users(String strPropName, String strPropValue) {
        return null;
    }

    /**
     * 根据操作系统用户属性获取操作系统用户
     *
     * @param objPropCondition 操作系统用户属性条件
     * @return 操作系统用户的列表
     **/
    public User[] users(FindProperty objPropCondition) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, int nRange, int nStartPage,
            String strSort, boolean bSortDesc, long[] arrayResult) {
        return null;
    }


    /**
     * 根据操作系统用户查询条件获取操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, int nRange, int nStartPage,
            String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            int nRange, int nStartPage, String strSort,  boolean bSortDesc, long[] arrayResult) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users(String strLoginName, String strName, long lThisLoginTimeFrom, long lThisLoginTimeTo,
            long lLastLoginTimeFrom, long lLastLoginTimeTo, String strLoginIP, String strLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            int nRange, int nStartPage, String strSort,  boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName,
            long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo,
            String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            int nRange, int nStartPage, String strSort, boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 根据操作系统用户查询条件获取操作系统用户
     * 
     * @return 操作系统用户的列表
     **/
    public User[] users(String strLoginName, boolean bEquLoginName, String strName, boolean bEquName,
            long lThisLoginTimeFrom, long lThisLoginTimeTo, long lLastLoginTimeFrom, long lLastLoginTimeTo,
            String strLoginIP, boolean bEquLoginIP, String strLastLoginIP, boolean bEquLastLoginIP,
            int nLogout, int nStatus, int nStyle, long lGenTimeFrom, long lGenTimeTo,
            LinkedList<FindProperty> lstCondition, FindProperty objBuyProduct, FindProperty objOrderTime,
            User objUpUser, String strDownName, int nRange, int nStartPage, String strSort,
            boolean bSortDesc, long[] arrayResult, FindProperty.FindType nFindType) {
        return null;
    }

    /**
     * 获取下级操作系统用户名
     * 
     * @return 下级操作系统用户名
     **/
    public String[] getDownName() {
        return null;
    }

    /**
     * 根据操作系统根用户获取下级操作系统用户名
     *
     * @param lRootUserID 根操作系统用户ID
     * @return 下级操作系统用户名
     **/
    public String[] getDownName(long lRootUserID) {
        return null;
    }

    /**
     * 获取下级用户名的标题
     *
     * @param strDownName 下级操作系统用户名
     * @param lRootUserID 根操作系统用户ID
     * @return 下级用户名标题
     **/
    public String getDownNameTitle(String strDownName, long lRootUserID) {
        return null;
    }

    /**
     * 根据操作系统下级用户名获取下级操作系统用户名的描述
     *
     * @param strDownName 下级操作系统用户名
     * @param lRootUserID 根操作系统用户ID
     * @return 下级操作系统用户名的描述
     **/
    public String getDownNameDescription(String strDownName, long lRootUserID) {
        return null;
    }

    /**
     * 根据操作系统下级用户名获取根操作系统用户ID
     *
     * @param strDownName 下级操作系统用户名
     * @return 根操作系统用户ID的列表
     **/
    public long[] getRootUserID(String strDownName) {
        return null;
    }

    /**
     * 根据操作系统下级用户名获取根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @return 根操作系统用户对象的列表
     **/
    public User[] getRootUser(String strDownName) {
        return null;
    }

    /**
     * 添加根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @param lUserID 操作系统用户ID
     * @return 是否添加成功
     **/
    public boolean addRootUser(String strDownName, long lUserID) {
        return false;
    }

    /**
     * 添加根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @param lUserID 操作系统用户ID
     * @param strTitle 下级用户名标题
     * @param strDescription 下级用户名描述
     * @return 是否添加成功
     **/
    public boolean addRootUser(String strDownName, long lUserID, String strTitle, String strDescription) {
        return false;
    }

    /**
     * 添加根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @param objUser 操作系统用户
     * @return 是否添加成功
     **/
    public boolean addRootUser(String strDownName, User objUser) {
        return false;
    }

    /**
     * 添加根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @param objUser 操作系统用户
     * @param strTitle 下级用户名标题
     * @param strDescription 下级用户名描述
     * @return 是否添加成功
     **/
    public boolean addRootUser(String strDownName, User objUser, String strTitle, String strDescription) {
        return false;
    }

    /**
     * 删除根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @param lUserID 操作系统用户ID
     * @return 是否删除成功
     **/
    public boolean removeRootUser(String strDownName, long lUserID) {
        return false;
    }

    /**
     * 删除根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @param objUser 操作系统用户
     * @return 是否删除成功
     **/
    public boolean removeRootUser(String strDownName, User objUser) {
        return false;
    }

    /**
     * 删除根操作系统用户
     *
     * @param strDownName 下级操作系统用户名
     * @return 是否删除成功
     **/
    public boolean removeRootUser(String strDownName) {
        return false;
    }

    /**
     * 加载根操作系统用户
     *
     * @return 是否加载成功
     **/
    public boolean reloadRootUser() {
        return false;
    }

    /**
     * 统计（未实现，总是返回null）
     *
     * @param operators  统计操作
     * @param orderBy    排序字段
     * @param isOrderASC 是否升序排序
     * @param pageNum    当前页码
     * @param pageSize   每页大小
     * @return 统计结果
     */
    public StatResult<Map<String, Object>> stat(StageOperator[] operators, String orderBy, boolean isOrderASC, int pageNum, int pageSize) {
        // The exception is created only so the log shows the caller's stack trace; nothing is
        // thrown and null is returned.
        log.error("未实现！", new Exception("未实现"));
        return null;
    }

    /**
     * 转换成字符串
     *
     * @return 转换后的字符串
     */
    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        // The provider name prints as empty when no provider is set. The OS name, architecture and
        // version come from JVM system properties.
        sbuf.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode()))
            .append(" ProviderName=").append(m_provider != null ? m_provider.getProviderName() : "")
            .append(' ').append(System.getProperty("os.name"))
            .append(' ').append(System.getProperty("os.arch"))
            .append(' ').append(System.getProperty("os.version"));
        return sbuf.toString();
    }
}
