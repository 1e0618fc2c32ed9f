/*
 * Holds the single MBeanServer wrapper and does the replace-on-register step that both dynamic
 * MBean bases use.
 */
package com.lornelor.util.management;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 取得平台MBean服务器
 */
public class MBeanServerFactory {
	private static final Logger log = LoggerFactory.getLogger(MBeanServerFactory.class);
	private static final MBeanServer g_server = new MBeanServer();

	public static MBeanServer getMBeanServer() {
		return g_server;
	}

	/**
	 * Registers the bean, replacing one already registered under the same name. Failures are only
	 * logged, so the caller goes on without JMX.
	 */
	static void registerMBean(Object mbean, String objectName) {
		try {
			// An existing bean with this name is unregistered first, so the latest registration
			// wins instead of failing as a duplicate.
			if (g_server.isRegistered(objectName)) {
				g_server.unregisterMBean(objectName);
			}
			g_server.registerMBean(mbean, objectName);
		} catch (JMException e) {
			log.warn("JMX注册失败：{}，{}", objectName, e.getMessage());
		} catch (SecurityException e) {
			// A refusal by a security manager is only logged as well.
			log.warn("JMX注册失败：{}，{}", objectName, e.getMessage());
		}
	}
}
