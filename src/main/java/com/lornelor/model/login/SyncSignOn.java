package com.lornelor.model.login;

import com.lornelor.util.IPAddress;
import com.lornelor.util.StringList;

/**
 * 将登录信息同步到其他服务器上的工具类
 */
public interface SyncSignOn
{
	/**
	 * 设置同步的URL地址
	 * 
	 * @param url
	 */
	public void setURL(StringList url);

	/**
	 * 同步
	 * 
	 * @param providerName
	 * @param loginName
	 * @param sid
	 * @param loginIp
	 * @return
	 */
	boolean sync(String providerName, String loginName, String sid, IPAddress loginIp);
}
