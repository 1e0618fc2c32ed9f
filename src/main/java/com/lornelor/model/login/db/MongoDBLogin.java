/*
 * Keeps online sessions as documents in a MongoDB collection, with the session id as _id.
 * getOtherLoginUser maps one document to a LoginInfo. writeLogToDB drains the shared queue: it
 * deletes the document for a logout entry, and for any other entry inserts one or, on a duplicate
 * key, updates it. The collection handle is looked up lazily by provider name. It is transient, so
 * it is fetched again after deserialization.
 */
package com.lornelor.model.login.db;

import com.lornelor.model.ModelException;
import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.mongodb.MapperUtil;
import com.lornelor.model.mongodb.MongoDBManager;
import com.lornelor.model.mongodb.MongoDBObjectMgr;
import com.lornelor.model.user.UserMgr;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoWriteException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MongoDB登录。
 */
public class MongoDBLogin
extends Login
implements Serializable
{

	/**
	 * SVU: serial Version UID
	 */
	public static final long serialVersionUID = 1L;

	private static Logger log = LoggerFactory.getLogger(
			"com.lornelor.model.login.db.MongoDBLogin");

	/**
	 * A mutable static read by getCollection only on an instance's first call, so a later change
	 * does not reach instances that already cached their collection.
	 */
	public static String ONLINE_TABLE_NAME = "ONLINE";

	public static final String FIELD_NAME_SERVER_IDENTIFY = "server_id";

	public static final String FIELD_NAME_SESSION_ID = "_id";

	public static final String FIELD_NAME_USER_ID = "userid";

	public static final String FIELD_NAME_LOGIN_Name = "login_name";

	public static final String FIELD_NAME_IP = "ip";

	public static final String FIELD_NAME_LOGIN_TIME = "logintime";

	public static final String FIELD_NAME_ACTION_TIME = "actiontime";

	public static final String FIELD_NAME_USER_AGENT = "userAgent";

	/**
	 * Set by getCollection on first use; transient, so a deserialized instance starts with null
	 * here.
	 */
	private transient MongoCollection<Document> m_collection;

	/**
	 * MongoDB登录。
	 * @param strProviderName 数据源名称
	 * @param objUserMgr 用户管理类
	 */
	public MongoDBLogin(
			String strProviderName,
			UserMgr objUserMgr)
	{
		super(strProviderName, objUserMgr);
	}

	/**
	 * No timeout check is made here. The stored times pass through, -1 when absent,
	 * getDefaultTimeOut() is handed to the LoginInfo, and the server identity comes from this
	 * instance. A ModelException is logged at info level, any other at error level; both return
	 * null.
	 */
	@Override
	protected LoginInfo getOtherLoginUser(String sid) {
		try {
			FindIterable<Document> cur = this.getCollection().find(
					MapperUtil.fillIDCondition(new BasicDBObject(), FIELD_NAME_SESSION_ID, sid));
			final Document data;
			if (cur == null || (data = cur.first()) == null) return null;
			return 	new LoginInfo(
					this.getServerIdentify(),
					sid,
					data.get(FIELD_NAME_USER_ID),
					data.getString(FIELD_NAME_LOGIN_Name),
					this.getUserMgr(),
					data.getString(FIELD_NAME_IP),
					data.getString(FIELD_NAME_USER_AGENT),
					data.get(FIELD_NAME_LOGIN_TIME) != null ? ((Date)data.get(FIELD_NAME_LOGIN_TIME)).getTime() : -1,
					data.get(FIELD_NAME_ACTION_TIME) != null ? ((Date)data.get(FIELD_NAME_ACTION_TIME)).getTime() : -1,
					this.getDefaultTimeOut(),
					2);
		} catch (ModelException e) {
			log.info("{}获取{}的登录信息失败", this.getProviderName(), sid);
		} catch (Exception e) {
			log.error("{}获取{}的登录信息异常", this.getProviderName(), sid, e);
		}
		return null;
	}

	@Override
	protected boolean writeLogToDB(List<LoginInfo> datas) throws Exception {
		LoginInfo current;
		final MongoCollection<Document> collection = this.getCollection();
		Document data;
		while (datas.size() > 0) {
			synchronized(datas) {
				current = datas.remove(0);
			}
			if (current == null) {
				log.debug(" objCurrent is null");
				continue;
			}
			// 退出的登录删除在线记录
			if (current.getActionType() == LoginInfo.ACTION_LOGOUT) {
				collection.deleteOne(MapperUtil.fillIDCondition(new BasicDBObject(), FIELD_NAME_SESSION_ID, current.getSid()));
				continue;
			}
			// An entry with neither user id nor login name is skipped with an info log.
			if (current.getUserId() == null && current.getLoginName() == null) {
				log.info("登录数据无效：{}", current);
				continue;
			}
			data = new Document();
			data.put(FIELD_NAME_SESSION_ID, current.getSid());
			data.put(FIELD_NAME_USER_ID, current.getUserId());
			data.put(FIELD_NAME_LOGIN_Name, current.getLoginName());
			data.put(FIELD_NAME_IP, current.getLoginIp());
			data.put(FIELD_NAME_USER_AGENT, current.getUserAgent());
			// A time of -1 means unset and is stored as null, which getOtherLoginUser reads back
			// as -1.
			data.put(FIELD_NAME_LOGIN_TIME, current.getLoginTime() != -1 ? new Date(current.getLoginTime()) : null);
			data.put(FIELD_NAME_ACTION_TIME, current.getActionTime() != -1 ? new Date(current.getActionTime()) : null);
			try {
				collection.insertOne(data);
			} catch (MongoWriteException e) {
				// Code 11000 is MongoDB's duplicate-key error, meaning a document for this session
				// exists. The remaining fields are applied with $set, and _id is dropped because
				// it is the filter and cannot be changed.
				if (e.getCode() == 11000) {
					//Duplicate Key
					if (log.isTraceEnabled()) {
						log.trace("已存在在线记录：{} 异常信息：{}", data.toJson(), e.getMessage());
					}
					//重复时则更新信息
					data.remove(FIELD_NAME_SESSION_ID);
					// A failed update is logged and the loop continues. Any other write error is
					// rethrown, which stops the drain and leaves later entries in the list.
					try {
						collection.updateOne(
								MapperUtil.fillIDCondition(new BasicDBObject(), FIELD_NAME_SESSION_ID, current.getSid()),
								new Document("$set", data));
					} catch (Exception ex) {
						log.error("更新在线记录：{}失败：{} 数据：{}",
								current.getSid(), ex.getMessage(), data);
					}
				} else {
					throw e;
				}
			} catch (RuntimeException e) {
				throw e;
			}
		}
		return true;
	}

	/**
	 * Looks up the ONLINE collection for this provider on the first call and reuses the cached
	 * handle afterwards.
	 */
	private final MongoCollection<Document> getCollection() {
		if (m_collection == null) {
			m_collection = MongoDBManager.getDB(this.getProviderName(), MongoDBObjectMgr.DEFAULT_DB_CLASS)
					.getCollection(ONLINE_TABLE_NAME);
		}
		return m_collection;
	}

}
