/*
 * Turns string names into ObjectName and forwards each call to the platform MBean server,
 * rewrapping checked JMX exceptions as this package's JMException.
 */
package com.lornelor.util.management;

import java.lang.management.ManagementFactory;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The platform MBean server, addressed by object names given as strings. JMX failures are thrown
 * as JMException; a SecurityException from the server passes through.
 */
public class MBeanServer {
	/**
	 * Package-private, so outside the package the only instance is the one MBeanServerFactory
	 * hands out.
	 */
	MBeanServer() {
	}

	public boolean isRegistered(String objectName) throws JMException {
		// A malformed name throws JMException here rather than returning false.
		return ManagementFactory.getPlatformMBeanServer().isRegistered(toObjectName(objectName));
	}

	public void registerMBean(Object mbean, String objectName) throws JMException {
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, toObjectName(objectName));
		} catch (javax.management.JMException e) {
			throw new JMException(e);
		}
	}

	public void unregisterMBean(String objectName) throws JMException {
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(toObjectName(objectName));
		} catch (javax.management.JMException e) {
			throw new JMException(e);
		}
	}

	/**
	 * All three methods go through this, so a malformed name fails the same way before the server
	 * is reached.
	 */
	private static ObjectName toObjectName(String objectName) throws JMException {
		try {
			return new ObjectName(objectName);
		} catch (MalformedObjectNameException e) {
			throw new JMException(e);
		}
	}
}
