/*
 * Exposes an owner object through JMX. Each attribute read, attribute write and operation call is
 * delegated to the entry of the same name from the subclass's getAttributes or getOperations
 * array. The arrays are fetched again and searched in order on every call, so the first entry with
 * a matching name wins. getMBeanInfo builds its description from the same entries. registerMBean
 * publishes the bean through MBeanServerFactory under the object name given at construction,
 * replacing any earlier bean with that name.
 */
package com.lornelor.util.management;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamic MBean over an owner object. Its attributes and operations are the constants that the
 * subclass returns (usually enum values); each is found by its name and applied to the owner.
 */
public abstract class DynamicMBeanAbstract2<T> implements DynamicMBean {
	private static final Logger log = LoggerFactory.getLogger(DynamicMBeanAbstract2.class);

	private T		m_owner;
	private String	m_objectName;
	private String	m_description;

	public DynamicMBeanAbstract2(T owner, String objectName, String description) {
		m_owner = owner;
		m_objectName = objectName;
		m_description = description;
	}

	// 属性列表，null表示没有
	protected abstract DynamicMBeanAttribute<T>[] getAttributes();

	// 操作列表，null表示没有
	protected abstract DynamicMBeanOperation<T>[] getOperations();

	/**
	 * 注册到平台MBean服务器，同名的已注册对象被替换
	 */
	public void registerMBean() {
		MBeanServerFactory.registerMBean(this, m_objectName);
	}

	/**
	 * A null array and an unknown name both end in AttributeNotFoundException.
	 */
	private DynamicMBeanAttribute<T> findAttribute(String name) throws AttributeNotFoundException {
		DynamicMBeanAttribute<T>[] attributes = getAttributes();
		if (attributes != null) {
			for (DynamicMBeanAttribute<T> attribute : attributes) {
				if (attribute.getName().equals(name)) {
					return attribute;
				}
			}
		}
		throw new AttributeNotFoundException(name);
	}

	public MBeanInfo getMBeanInfo() {
		DynamicMBeanAttribute<T>[] attributes = getAttributes();
		DynamicMBeanOperation<T>[] operations = getOperations();
		// A null array becomes an empty info array, so the description holds no null attribute or
		// operation lists; constructors and notifications are given as null.
		MBeanAttributeInfo[] attributeInfos = new MBeanAttributeInfo[attributes != null ? attributes.length : 0];
		for (int n = 0; n < attributeInfos.length; n++) {
			attributeInfos[n] = attributes[n].getMBeanAttributeInfo();
		}
		MBeanOperationInfo[] operationInfos = new MBeanOperationInfo[operations != null ? operations.length : 0];
		for (int n = 0; n < operationInfos.length; n++) {
			operationInfos[n] = operations[n].getMBeanOperationInfo();
		}
		return new MBeanInfo(getClass().getName(), m_description, attributeInfos, null, operationInfos, null);
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// Exceptions thrown by the entry pass straight through to the caller.
		return findAttribute(attribute).getAttribute(m_owner);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		findAttribute(attribute.getName()).setAttribute(m_owner, attribute.getValue());
	}

	/**
	 * Attributes that cannot be read are left out of the result.
	 */
	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String name : attributes) {
			try {
				list.add(new Attribute(name, getAttribute(name)));
			} catch (Exception e) {
				log.debug("读取属性{}失败：{}", name, e.getMessage());
			}
		}
		return list;
	}

	/**
	 * Unknown attributes are skipped and left out of the result.
	 */
	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList list = new AttributeList();
		for (Attribute attribute : attributes.asList()) {
			try {
				// Only unknown names are caught; a runtime exception from an entry propagates and
				// leaves earlier attributes set.
				setAttribute(attribute);
				list.add(attribute);
			} catch (AttributeNotFoundException e) {
				log.debug("设置属性{}失败：{}", attribute.getName(), e.getMessage());
			}
		}
		return list;
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		DynamicMBeanOperation<T>[] operations = getOperations();
		if (operations != null) {
			for (DynamicMBeanOperation<T> operation : operations) {
				if (operation.getName().equals(actionName)) {
					// Matching is by name only; params and signature reach the entry unchanged,
					// and it must check them itself.
					return operation.invoke(m_owner, params, signature);
				}
			}
		}
		// An unknown operation name is reported as a ReflectionException around
		// NoSuchMethodException.
		throw new ReflectionException(new NoSuchMethodException(actionName), "没有操作：" + actionName);
	}
}
