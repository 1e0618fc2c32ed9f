/*
 * Builds, from an XML configuration node, a lookup from property names to their mapping settings,
 * and answers per-name queries about the real name and the indexing flags. Each prop child becomes
 * one entry, registered under its real name and under every alias listed in its text, so all those
 * keys share one entry object. Any duplicate among real names and aliases stops construction with
 * a ModelException. When the node has no prop children, the map stays null and every query returns
 * its default.
 */
package com.lornelor.model;

import com.lornelor.model.util.Globals;
import com.lornelor.util.StringList;
import com.lornelor.util.Util;
import com.lornelor.util.XMLProperties;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyMapping implements Serializable
{
	private static Logger log = LoggerFactory.getLogger(PropertyMapping.class);
	public static final long serialVersionUID = 1L;
	
	/**
	 * A shared zero-length array used for absent name lists, so the alias and other-index arrays
	 * are never null.
	 */
	private static final String[] EMPTY_INDEX_NAME = new String[0];
	
	private class PropertyMappingEntry implements Serializable
	{
		public static final long serialVersionUID = 1L;

		//真实的属性名称
		private String m_realPropName;
		//映射的名称
		private String[] m_mapNames;
		//是否为数据库的索引字段。
		private boolean m_isDBIndex;
		//是否为搜索引擎索引
		private boolean m_isIndex;
		//其他的索引名称
		private String[] m_otherIndexNames;

		/**
		 * Aliases come from the node text, split on comma, semicolon, space or vertical bar and
		 * then trimmed, with blanks dropped; "a, b;;c" yields a, b and c. dbIndex is on only when
		 * Util.isTrue accepts its attribute, while index stays on unless Util.isFalse accepts its
		 * attribute.
		 */
		public PropertyMappingEntry(Node configNode)
		{
			m_realPropName = XMLProperties.getAttributeValue(configNode, "name");
			String value = XMLProperties.getText(configNode, false);
			if (value == null || (value = value.trim()).length() == 0) {
				m_mapNames = EMPTY_INDEX_NAME;
			} else {
				m_mapNames = value.split(",|;| |\\|");
			}
			StringList valueList = new StringList(m_mapNames.length);
			for (String val : m_mapNames) {
				if (val != null && (val = val.trim()).length() > 0) {
					valueList.add(val);
				}
			}
			// The array is replaced only when blank pieces were dropped; otherwise the split
			// result is kept.
			if (valueList.size() !=  m_mapNames.length) {
				m_mapNames = valueList.toStringArray();
			}
			m_isDBIndex = Util.isTrue(XMLProperties.getAttributeValue(configNode, "dbIndex"));
			m_isIndex = !Util.isFalse(XMLProperties.getAttributeValue(configNode, "index"));
			value = XMLProperties.getAttributeValue(configNode, "otherIndexName");
			if (value == null || (value = value.trim()).length() == 0) {
				m_otherIndexNames = EMPTY_INDEX_NAME;
			} else {
				m_otherIndexNames = value.split(",|;| |\\|");
			}
			
			// The same list is reused for the other index names, so it must be cleared first or
			// the aliases would carry over into them.
			valueList.clear();
			for (String val : m_otherIndexNames) {
				if (val != null && (val = val.trim()).length() > 0) {
					valueList.add(val);
				}
			}
			if (valueList.size() !=  m_otherIndexNames.length) {
				m_otherIndexNames = valueList.toStringArray();
			}
		}
		
		public final String getRealPropName() {
			return m_realPropName;
		}
		
		public String[] getMapNames() {
			return m_mapNames;
		}
		
		public final boolean isDBIndex() {
			return m_isDBIndex;
		}
		
		public final boolean isIndex() {
			return m_isIndex;
		}
		
		public final String[] getOtherIndexName() {
			return m_otherIndexNames;
		}
	}
	
	private Map<String, PropertyMappingEntry> m_propertyMapping;
	
	public PropertyMapping(Node configNode) {
		NodeList prop = XMLProperties.getChildNodes(configNode, "prop");
		int len = prop.getLength();
		if (len > 0) {
			m_propertyMapping = new Hashtable<String, PropertyMappingEntry>();
			
			for (int n = 0; n < len; n++) {
				PropertyMappingEntry entry = new PropertyMappingEntry(prop.item(n));
				// Real names and aliases share one key space. A real name that matches any earlier
				// key is rejected, and so is an alias that matches any earlier key, including the
				// entry's own real name (name "a" with text "a").
				if (m_propertyMapping.containsKey(entry.getRealPropName())) {
					throw new ModelException(Globals.getConfigFileName() + 
							"配置文件中属性名：" + entry.getRealPropName() + 
							" 的映射设置已经存在或已经被映射。", 
							ModelException.ErrorCode.ERR_CONFIG);
				} else {
					m_propertyMapping.put(entry.getRealPropName(), entry);
					for (String mapPropName : entry.getMapNames()) {
						if (m_propertyMapping.containsKey(mapPropName)) {
							throw new ModelException(Globals.getConfigFileName() + 
									"配置文件中属性名：" + entry.getRealPropName() + 
									" 试图映射为属性名（别名）：" + mapPropName + " 但此属性名已存在或已经被其他属性映射。", 
									ModelException.ErrorCode.ERR_CONFIG);
						} else {
							m_propertyMapping.put(mapPropName, entry);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resolves an alias to its real name; a real name resolves to itself through its own entry,
	 * and an unmapped name is returned unchanged. A null name is logged with a stack trace and
	 * returned as null.
	 */
	public final String getRealPropName(String propName) {
		if (m_propertyMapping != null) {
			if (propName != null) {
				PropertyMappingEntry mapping = m_propertyMapping.get(propName);
				if (mapping != null) {
					return mapping.getRealPropName();
				}
			} else {
				log.info("属性名称为空！", new Exception());
			}
		}

		return propName;
	}
	
	public final boolean isDBIndex(String propName) {
		if (m_propertyMapping != null) {
			// Hashtable rejects null keys, so when a mapping exists a null propName throws
			// NullPointerException here, unlike getRealPropName.
			PropertyMappingEntry mapping = m_propertyMapping.get(propName);
			if (mapping != null) {
				return mapping.isDBIndex();
			}
		}
		// Unmapped names, or no mapping at all, give false, while isIndex below defaults the
		// opposite way.
		return false;
	}
	
	public final boolean isIndex(String propName) {
		if (m_propertyMapping != null) {
			PropertyMappingEntry mapping = m_propertyMapping.get(propName);
			if (mapping != null) {
				return mapping.isIndex();
			}
		}
		// Unmapped names default to true.
		return true;
		
	}
	
	public String[] getOtherIndexName(String propName) {
		if (m_propertyMapping != null) {
			PropertyMappingEntry mapping = m_propertyMapping.get(propName);
			if (mapping != null) {
				// Returns the array held by the entry itself, so callers must not modify it.
				return mapping.getOtherIndexName();
			}
		}
		return EMPTY_INDEX_NAME;
	}
}
