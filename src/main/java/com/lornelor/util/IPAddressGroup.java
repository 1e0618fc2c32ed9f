/*
 * Holds a set of exact addresses and a set of text prefixes. Both are built from a comma-separated
 * list and later grown or shrunk with put, remove and clear. A lookup first tries the exact set by
 * IPAddress equality, then tests each prefix with startsWith against the normalized address text.
 * isAllowIP puts one more exact address, the login address, ahead of the group. Every read and
 * write of the two sets holds the group's monitor, and clone hands out a snapshot, so another
 * group can merge it without holding both locks.
 */
package com.lornelor.util;

import java.util.LinkedHashSet;

/**
 * <pre>
 * IP地址组。由逗号分隔的IP列表生成，每项为一个IP地址，或以“.”结尾的地址前缀（如“192.168.1.”，
 * 匹配该网段的所有地址）。空项和“null”被忽略。
 * 组被监控线程和请求线程共用，所有方法都是同步的。
 * </pre>
 */
public class IPAddressGroup implements Cloneable {
	/** 单个地址 */
	private LinkedHashSet<IPAddress> m_setIP = new LinkedHashSet<IPAddress>();
	/** 地址前缀 */
	private LinkedHashSet<String> m_setPrefix = new LinkedHashSet<String>();

	/**
	 * @param strIPs
	 *            逗号分隔的IP列表，可以为null
	 */
	public IPAddressGroup(String strIPs) {
		if (strIPs != null) {
			for (String str : strIPs.split(",")) {
				str = str.trim();
				if (str.length() == 0 || str.equalsIgnoreCase("null")) {
					continue;
				}
				// A trailing dot marks a prefix, which is kept as written. Anything else goes
				// through IPAddress.get, so the same address in different spellings collapses into
				// one entry.
				if (str.endsWith(".")) {
					m_setPrefix.add(str);
				} else {
					m_setIP.add(IPAddress.get(str));
				}
			}
		}
	}

	@Override
	public synchronized Object clone() {
		try {
			IPAddressGroup objGroup = (IPAddressGroup)super.clone();

			// super.clone copies only the field references, so without fresh sets the clone and
			// this group would share and change the same sets.
			objGroup.m_setIP = new LinkedHashSet<IPAddress>(m_setIP);
			objGroup.m_setPrefix = new LinkedHashSet<String>(m_setPrefix);
			return objGroup;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * 判断IP是否在组内
	 */
	public synchronized boolean isMatch(IPAddress ip) {
		if (ip == null) {
			return false;
		}
		if (m_setIP.contains(ip)) {
			return true;
		}
		for (String strPrefix : m_setPrefix) {
			if (ip.getHostAddress().startsWith(strPrefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断IP是否在组内
	 */
	public boolean isMatch(String ip) {
		// This method is not synchronized itself; the lock is taken inside isMatch(IPAddress)
		// after the text is parsed.
		return ip != null && isMatch(IPAddress.get(ip));
	}

	/**
	 * 判断是否允许IP访问
	 * 
	 * @see #isAllowIP(IPAddress, IPAddress)
	 */
	public boolean isAllowIP(String ip, IPAddress loginIP) {
		return ip != null && isAllowIP(IPAddress.get(ip), loginIP);
	}

	/**
	 * An IP is allowed when it is the same address as loginIP, or when it is in this group. With
	 * a null loginIP only the group counts. A null ip is never allowed.
	 * 
	 * @param ip
	 *            访问者IP
	 * @param loginIP
	 *            登录时的IP，可以为null
	 */
	public boolean isAllowIP(IPAddress ip, IPAddress loginIP) {
		// equals returns false for a null loginIP, so in that case only the group decides.
		return ip != null && (ip.equals(loginIP) || isMatch(ip));
	}

	/**
	 * 增加IP
	 */
	public synchronized void put(IPAddress ip) {
		if (ip != null) {
			m_setIP.add(ip);
		}
	}

	/**
	 * 增加另一组的全部IP和前缀
	 */
	public void put(IPAddressGroup group) {
		if (group != null) {
			// The copy is taken under the other group's lock only, so two groups never wait on
			// each other.
			IPAddressGroup objCopy = (IPAddressGroup)group.clone();

			synchronized (this) {
				m_setIP.addAll(objCopy.m_setIP);
				m_setPrefix.addAll(objCopy.m_setPrefix);
			}
		}
	}

	/**
	 * 删除IP，前缀不受影响
	 * 
	 * @return 被删除的IP，组内没有该IP时返回null
	 */
	public synchronized IPAddress remove(IPAddress ip) {
		// Returns the argument rather than the stored element; the two are equal by address.
		return ip != null && m_setIP.remove(ip) ? ip : null;
	}

	/**
	 * 清空
	 */
	public synchronized void clear() {
		m_setIP.clear();
		m_setPrefix.clear();
	}

	/**
	 * 返回IP和前缀的总数
	 */
	public synchronized int size() {
		return m_setIP.size() + m_setPrefix.size();
	}
}
