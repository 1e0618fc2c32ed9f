/*
 * Checked exception that MBeanServer throws around JMX failures, keeping the cause.
 */
package com.lornelor.util.management;

/**
 * JMX操作失败，包装javax.management.JMException等原因
 */
public class JMException extends Exception {
	private static final long serialVersionUID = 1L;

	public JMException(Throwable cause) {
		super(cause);
	}
}
