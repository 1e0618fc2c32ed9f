/*
 * Reads the current process id from the runtime name reported by the JVM's management bean.
 */
package com.lornelor.util;

import java.lang.management.ManagementFactory;

/**
 * 进程工具。
 */
public class ProcessUtil {
	/**
	 * The runtime name has the form "pid@host" on the usual JVMs.
	 * 
	 * @return 当前进程号，取不到时返回-1
	 */
	public static long getPid() {
		String strName = ManagementFactory.getRuntimeMXBean().getName();
		int nIndex = strName.indexOf('@');

		try {
			// Without an '@' the whole name is parsed, and any non-numeric text gives -1.
			return Long.parseLong(nIndex > 0 ? strName.substring(0, nIndex) : strName);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
