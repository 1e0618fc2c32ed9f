/*
 * A Login variant that stores no sessions: writeLogToDB reports success without writing anything,
 * and getOtherLoginUser never finds a session. toString reports the class, hash, provider name and
 * the OS name, architecture and version.
 */
package com.lornelor.model.login.db;

import com.lornelor.model.login.Login;
import com.lornelor.model.login.LoginInfo;
import com.lornelor.model.user.UserMgr;

import java.io.Serializable;
import java.util.List;

/**
 * 本地用户数据库登录。
 */
public class LocalUserLogin
extends Login
implements Serializable
{

	/**
	 * SVU: serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	public LocalUserLogin() {
		super();
	}

	public LocalUserLogin(String strProviderName) {
		super(strProviderName);
	}

	/**
	 * 本地用户数据库登录。
	 * @param providerName 数据源名称
	 * @param userMgr 用户管理类
	 */
	public LocalUserLogin(String providerName, UserMgr userMgr)
	{
		super(providerName, userMgr);
	}

	/**
	 * Returns true without removing any entry, so the passed list is left as it was.
	 */
	@Override
	protected boolean writeLogToDB(List<LoginInfo> loginInfos) throws Exception {
		return true;
	}

	@Override
	protected LoginInfo getOtherLoginUser(String sid) {
		return null;
	}

	/**
	 * 返回登录模块信息。
	 */
	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(this.getClass().getSimpleName()).append('@').append(Integer.toHexString(this.hashCode()));
		sbuf.append(" ProviderName=").append(this.getProviderName());
		sbuf.append(' ').append(System.getProperty("os.name"));
		sbuf.append(' ').append(System.getProperty("os.arch"));
		sbuf.append(' ').append(System.getProperty("os.version"));
		return sbuf.toString();
	}

}
