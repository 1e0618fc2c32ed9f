/*
 * One operation of DynamicMBeanAbstract2, matched by getName and invoked with the bean's owner and
 * the caller's params and signature unchanged.
 */
package com.lornelor.util.management;

import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * DynamicMBeanAbstract2的一个操作，通常由枚举实现，作用于所有者对象T
 */
public interface DynamicMBeanOperation<T> {
	String getName();

	MBeanOperationInfo getMBeanOperationInfo();

	Object invoke(T owner, Object[] params, String[] signature) throws MBeanException, ReflectionException;
}
