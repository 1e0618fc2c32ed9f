/*
 * One attribute of DynamicMBeanAbstract2: getName is compared with the requested name, and the
 * getter and setter receive the owner that bean holds.
 */
package com.lornelor.util.management;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * DynamicMBeanAbstract2的一个属性，通常由枚举实现，作用于所有者对象T
 */
public interface DynamicMBeanAttribute<T> {
	String getName();

	MBeanAttributeInfo getMBeanAttributeInfo();

	Object getAttribute(T owner) throws AttributeNotFoundException, MBeanException, ReflectionException;

	void setAttribute(T owner, Object val);
}
