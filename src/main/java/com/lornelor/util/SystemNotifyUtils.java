/*
 * Reports a system error by writing its title and message to the error log, swallowing anything
 * the logger throws.
 */
package com.lornelor.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统错误通知。
 */
public class SystemNotifyUtils {
	private static Logger log = LoggerFactory.getLogger(SystemNotifyUtils.class);

	/**
	 * There is no notification service, so the message is written to the error log. It never
	 * throws, because callers report on their error paths just before rethrowing.
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param isWait
	 *            是否等待发送完成；只写日志，不起作用
	 */
	public static void sendSystemErrorMessage(String title, String message, boolean isWait) {
		try {
			// The two placeholders take title and message, in that order.
			log.error("系统错误通知：{}：{}", title, message);
		} catch (Throwable e) {
		}
	}
}
