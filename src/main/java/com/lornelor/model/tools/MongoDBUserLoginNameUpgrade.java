/*
 * Command-line tool that copies each user's stored "_login_name" property values into the user
 * manager's separate login-name store. It takes a provider name as the first argument and gets a
 * user manager for it. It stops with exit code 1 unless that manager is the MongoDB
 * implementation. It then creates indexes on the login-name collection and on its backup
 * collection. Next it reads every user ordered by "_gen_time", calls addLoginName for each old
 * name and saves the user, logging failures without stopping.
 */
package com.lornelor.model.tools;

import com.lornelor.model.FindResult;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.user.User;
import com.lornelor.model.user.UserMgr;
import com.lornelor.model.user.db.MongoDBUserMgr;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MongoDB的用户登录名升级，将用户登录名的都用新的记录方式
 */
public class MongoDBUserLoginNameUpgrade {
    /**
     * 日志记录
     */
    private static final Logger log = LoggerFactory.getLogger(MongoDBUserLoginNameUpgrade.class);

    /**
     * 主函数，将用户的老格式登录名添加为新格式的登录名
     *
     * @param args 参数，第一个参数作为数据提供器
     */
    public static void main(String[] args) {
        // With no arguments the tool only prints a message, and it still exits with code 0 at the
        // end.
        if (args.length > 0) {
            String providerName = args[0];
            int pageNum = 1;
            int pageSize = 0;

            int transactionId = ModelFactory.genTran(null);
            UserMgr mgr = ModelFactory.getUserMgr(providerName, transactionId);
            if (!(mgr instanceof MongoDBUserMgr)) {
                String msg = providerName + " 非MongoDB配置";
                log.error(msg);
                System.out.println(msg);
                System.exit(1);
                return;
            }

            MongoDBUserMgr mongoMgr = (MongoDBUserMgr) mgr;

            // 创建登录名集合及其备份集合的索引
            MongoCollection<Document> collection = mongoMgr.getLoginNameCollection();
            // Both indexes are single-field ascending (value 1). MongoDB treats createIndex on an
            // existing identical index as a no-op, so the tool can be run again.
            collection.createIndex(new Document("_userId", new Integer(1)));
            collection.createIndex(new Document("_realm", new Integer(1)));
            collection = mongoMgr.getLoginNameBackupCollection();
            // One compound ascending index over user ID, login name and login ID, in that order.
            collection.createIndex(new Document().append("_userId", new Integer(1))
                    .append("_login_name", new Integer(1)).append("_loginId", new Integer(1)));

            FindResult<User> res = mgr.find(null, "_gen_time", true, pageNum, pageSize);
            log.info("用户总数：{}", res.size());
            for (User user : res) {
                String[] oldLoginNames = user.getAllPropString("_login_name");
                if (oldLoginNames != null && oldLoginNames.length > 0) {
                    // 将老格式登录名添加到新表中
                    for (String loginName : oldLoginNames) {
                        // A failed add is logged and the remaining names are still tried, so one
                        // bad name does not stop the others.
                        boolean ret = user.addLoginName(loginName);
                        if (!ret) {
                            log.error("用户：{} 添加登录名：{} 失败：{}", new Object[] { user, loginName, user.getErrorMessage() });
                        }
                    }

                    // Each user is saved once, after all its names are added, and only if it had
                    // old names. Users without old names are left untouched.
                    boolean ret = user.save();
                    if (!ret) {
                        log.error("用户：{} 保存失败：{}", user, user.getErrorMessage());
                    }
                }
            }
            // The count logged is res.size(), the number of users found, not the number changed.
            log.info("处理{}个用户完成", res.size());
            res.close();
        }
        else {
            System.out.println("必须指定数据提供的名称！");
        }
        // Exit code 0 is used even when some additions or saves failed. Only the non-MongoDB case
        // exits with 1.
        System.exit(0);
    }
}
