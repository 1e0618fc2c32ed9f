/*
 * Base for a DynamicMBean whose subclass supplies the name, the metadata and single-attribute
 * writes. getMBeanInfo rebuilds the description on every call from the subclass arrays, using
 * getMBeanName as the description text. registerMBean passes the same name to MBeanServerFactory
 * as the object name. The bulk getter and setter loop over the single-attribute methods.
 */
package com.lornelor.util.management;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamic MBean whose subclass names itself, describes its attributes, operations and
 * notifications, and reads and writes attributes by name.
 */
public abstract class DynamicMBeanAbstract implements DynamicMBean {
	private static final Logger log = LoggerFactory.getLogger(DynamicMBeanAbstract.class);

	// 注册的对象名称
	protected abstract String getMBeanName();

	protected abstract MBeanAttributeInfo[] getMBeanAttributeInfos();

	protected abstract MBeanOperationInfo[] getMBeanOperationInfos();

	protected abstract MBeanNotificationInfo[] getMBeanNotificationInfos();

	protected abstract void setAttribute(String name, Object val);

	/**
	 * 注册到平台MBean服务器，同名的已注册对象被替换
	 */
	public void registerMBean() {
		MBeanServerFactory.registerMBean(this, getMBeanName());
	}

	public MBeanInfo getMBeanInfo() {
		// Constructors are given as null, so none are advertised; the concrete subclass's class
		// name becomes the bean's class name.
		return new MBeanInfo(getClass().getName(), getMBeanName(), getMBeanAttributeInfos(), null,
				getMBeanOperationInfos(), getMBeanNotificationInfos());
	}

	public void setAttribute(Attribute attribute) {
		setAttribute(attribute.getName(), attribute.getValue());
	}

	/**
	 * Attributes that cannot be read are left out of the result.
	 */
	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		// Each name is read on its own, so a failure drops only that entry and the result may be
		// shorter than the request.
		for (String name : attributes) {
			try {
				list.add(new Attribute(name, getAttribute(name)));
			} catch (Exception e) {
				log.debug("读取属性{}失败：{}", name, e.getMessage());
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList list = new AttributeList();
		for (Attribute attribute : attributes.asList()) {
			// Unlike the getter, nothing is caught here: the first failing write throws out, and
			// attributes already written stay set.
			setAttribute(attribute);
			list.add(attribute);
		}
		return list;
	}
}
