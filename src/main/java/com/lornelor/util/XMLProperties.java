/*
 * Keeps settings in a DOM document and reads or writes them through dot-separated element paths.
 * The constructors always leave m_objDocument holding a document with a root element: either the
 * parsed file or an empty <properties> document. load replaces the document from text, and save
 * writes it back to the file name given at construction. Instance lookups start at the root and
 * the static helpers start at any node, but all of them go through findElements, which walks one
 * child level per segment and can create missing elements. ElementList wraps the resulting lists
 * as DOM NodeLists.
 */
package com.lornelor.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML属性文件。属性用“.”分隔的元素路径表示，例如“a.b.c”为&lt;a&gt;&lt;b&gt;&lt;c&gt;的文本；
 * 路径段“x@attr=v”只选择属性attr等于v的&lt;x&gt;元素。实例方法的路径从根元素下开始，
 * 静态方法的路径从给出的节点下开始。取属性值的方法中路径的最后一段是属性名。
 */
public class XMLProperties {
	protected static final Logger log = LoggerFactory.getLogger(XMLProperties.class.getName());
	// 新建文档的根元素名
	private static final String ROOT_NAME = "properties";

	// 文件名
	private String m_strFileName;
	// XML文档
	private Document m_objDocument;
	// 是否加载成功
	private boolean m_bLoad;
	// 错误信息
	private String m_strErrorMessage;

	/**
	 * 创建空的属性对象。
	 */
	public XMLProperties() {
		// The root element is created here, so getRoot is never null for an empty object and
		// setProperty can build paths under it.
		m_objDocument = newDocument();
	}

	/**
	 * 从文件加载属性，用isLoad()检查是否成功。文件不存在时为空的属性，save()时创建文件。
	 * 
	 * @param fileName 文件名
	 */
	public XMLProperties(String fileName) {
		m_strFileName = fileName;
		try {
			File objFile = new File(fileName);
			// isFile is false both for a missing path and for a directory. Either way the object
			// starts empty with the message set and nothing logged, and a later save creates the
			// file under this name.
			if (objFile.isFile()) {
				m_objDocument = newBuilder().parse(objFile);
				m_bLoad = true;
			} else {
				m_strErrorMessage = "文件不存在：" + fileName;
			}
		} catch (Exception e) {
			// Parse and I/O failures land here, as does a factory that rejects the feature set in
			// newBuilder; m_bLoad stays false.
			m_strErrorMessage = e.toString();
			log.warn("加载{}失败：{}", fileName, m_strErrorMessage);
		}
		// This runs after every branch, so a missing or unparsable file still leaves an empty
		// <properties> document rather than null, which getRoot would dereference.
		if (m_objDocument == null) {
			m_objDocument = newDocument();
		}
	}

	/**
	 * 从XML文本加载属性，替换原有的内容。
	 * 
	 * @param xmlText XML文本
	 * @param encoding 解析文本时使用的字符编码
	 * @return 是否成功
	 */
	protected boolean load(String xmlText, String encoding) {
		try {
			// parse throws before the assignment, so a failure keeps the previous document and
			// m_bLoad unchanged. An unknown encoding name fails the same way, through getBytes.
			m_objDocument = newBuilder().parse(new ByteArrayInputStream(xmlText.getBytes(encoding)));
			m_bLoad = true;
			return true;
		} catch (Exception e) {
			m_strErrorMessage = e.toString();
			log.error("解析XML失败：{}", m_strErrorMessage);
			return false;
		}
	}

	/**
	 * 保存到加载时的文件。
	 * 
	 * @return 是否成功，失败原因见getErrorMessage()
	 */
	public boolean save() {
		// Objects made by the no-argument constructor have no file name and cannot be saved.
		if (m_strFileName == null) {
			m_strErrorMessage = "没有文件名";
			return false;
		}
		try {
			// Overwrites the whole file with an XML declaration and UTF-8 encoding.
			// m_strErrorMessage is only written on failure, so it may still hold an earlier
			// message after a successful save.
			newTransformer(false).transform(new DOMSource(m_objDocument), new StreamResult(new File(m_strFileName)));
			return true;
		} catch (Exception e) {
			m_strErrorMessage = e.toString();
			return false;
		}
	}

	public boolean isLoad() {
		return m_bLoad;
	}

	public String getFileName() {
		return m_strFileName;
	}

	public String getErrorMessage() {
		return m_strErrorMessage;
	}

	/**
	 * @param path 属性路径
	 * @return 属性的文本，没有时为null
	 */
	public String getProperty(String path) {
		return getProperty(path, false);
	}

	/**
	 * @param path 属性路径
	 * @param bTrim 是否去掉首尾空白
	 * @return 属性的文本，没有时为null
	 */
	public String getProperty(String path, boolean bTrim) {
		// Only the first element matching each segment is used, so for <a><b>1</b><b>2</b></a>
		// under the root the path "a.b" gives "1". getTextContent joins the text of all
		// descendants.
		return getText(getRoot(), path, bTrim);
	}

	/**
	 * @return 属性的整数值，没有或不是整数时为defaultValue
	 */
	public int getPropertyInt(String path, int defaultValue) {
		return getTextInt(getRoot(), path, defaultValue);
	}

	/**
	 * 设置属性的文本，路径中没有的元素自动创建。
	 */
	public void setProperty(String path, String value) {
		// With create on, getChildNode never returns null here. setTextContent replaces every
		// child of the target, so setting "a" on <a><b>1</b></a> drops <b>.
		setText(getChildNode(getRoot(), path, true), value);
	}

	public void setProperty(String path, long value) {
		setProperty(path, String.valueOf(value));
	}

	/**
	 * @param path 元素路径加属性名，例如“a.b@id=1.c.name”为a.b.c元素的name属性
	 * @param bTrim 是否去掉首尾空白
	 * @return 属性值，没有时为null
	 */
	public String getAttribute(String path, boolean bTrim) {
		int nPos = path.lastIndexOf('.');
		// For "a.b@id=1.c.name", the part before the last dot, "a.b@id=1.c", picks the element and
		// "name" is the attribute. With no dot, the whole path is an attribute of the root. A
		// missing element reaches getAttributeValue as null and gives a null result.
		Node objNode = (nPos < 0) ? getRoot() : getChildNode(getRoot(), path.substring(0, nPos));
		return getAttributeValue(objNode, path.substring(nPos + 1), bTrim);
	}

	/**
	 * @param path 同getAttribute
	 * @return 属性的布尔值，没有时为defaultValue
	 */
	public boolean getAttributeBoolean(String path, boolean defaultValue) {
		// The value is trimmed before StringUtils.toBool sees it.
		return StringUtils.toBool(getAttribute(path, true), defaultValue);
	}

	/**
	 * @param path 元素路径，最后一段的所有同名元素都取
	 * @param attrName 属性名
	 * @return 这些元素中带有该属性的属性值
	 */
	public StringList getAllAttribute(String path, String attrName) {
		StringList lstResult = new StringList();
		// Elements without the attribute add nothing, so the result can be shorter than the
		// matched element list.
		for (Element objElement : findElements(getRoot(), path, false, true)) {
			String strValue = getAttributeValue(objElement, attrName);
			if (strValue != null) {
				lstResult.add(strValue);
			}
		}
		return lstResult;
	}

	/**
	 * @param path 元素路径，最后一段的所有同名元素都取
	 * @return 这些元素的文本
	 */
	public StringList getAllProperty(String path) {
		StringList lstResult = new StringList();
		for (Element objElement : findElements(getRoot(), path, false, true)) {
			// For <a><b>1</b><b>2</b></a> the path "a.b" gives ["1", "2"]: every matching element
			// adds one entry.
			lstResult.add(getText(objElement));
		}
		return lstResult;
	}

	/**
	 * @param path 元素路径
	 * @return 路径最后一段的所有同名元素
	 */
	public NodeList getElements(String path) {
		return getElements(path, false);
	}

	/**
	 * @param path 元素路径
	 * @param bCreate 没有时是否创建
	 * @return 路径最后一段的所有同名元素
	 */
	public NodeList getElements(String path, boolean bCreate) {
		// With bCreate, a missing path is built and the single new last element is returned. The
		// list is a snapshot, so elements added to the DOM later do not show up in it.
		return new ElementList(findElements(getRoot(), path, bCreate, true));
	}

	/**
	 * @param node 开始的节点
	 * @param path 元素路径
	 * @param bCreate 没有时是否创建
	 * @return 元素，没有时为null
	 */
	public Node getChildNode(Node node, String path, boolean bCreate) {
		List<Element> lstElement = findElements(node, path, bCreate, false);
		return lstElement.isEmpty() ? null : lstElement.get(0);
	}

	/**
	 * @return XML文本
	 */
	@Override
	public String toString() {
		return toString(m_objDocument);
	}

	private Element getRoot() {
		return m_objDocument.getDocumentElement();
	}

	/**
	 * @return 节点下路径指定的元素，没有时为null
	 */
	public static Node getChildNode(Node node, String path) {
		List<Element> lstElement = findElements(node, path, false, false);
		return lstElement.isEmpty() ? null : lstElement.get(0);
	}

	/**
	 * @param node 开始的节点
	 * @param path 元素路径，为null时取所有子元素
	 * @return 路径最后一段的所有同名元素
	 */
	public static NodeList getChildNodes(Node node, String path) {
		if (path == null) {
			List<Element> lstElement = new ArrayList<Element>();
			// Only element children are kept, skipping text and comment nodes; a null node gives
			// an empty list.
			for (Node objChild = (node == null) ? null : node.getFirstChild(); objChild != null; objChild = objChild.getNextSibling()) {
				if (objChild instanceof Element) {
					lstElement.add((Element) objChild);
				}
			}
			return new ElementList(lstElement);
		}
		return new ElementList(findElements(node, path, false, true));
	}

	/**
	 * @return 节点的文本，节点为null时为null
	 */
	public static String getText(Node node) {
		return getText(node, false);
	}

	/**
	 * @param bTrim 是否去掉首尾空白
	 * @return 节点的文本，节点为null时为null
	 */
	public static String getText(Node node, boolean bTrim) {
		if (node == null) {
			return null;
		}
		String strText = node.getTextContent();
		// getTextContent returns null for some node types, such as a Document, which is why null
		// is checked before trim.
		return (bTrim && strText != null) ? strText.trim() : strText;
	}

	/**
	 * @param bTrim 是否去掉首尾空白
	 * @return 节点下路径指定元素的文本，没有时为null
	 */
	public static String getText(Node node, String path, boolean bTrim) {
		return getText(getChildNode(node, path), bTrim);
	}

	public static int getTextInt(Node node, String path, int defaultValue) {
		// The raw, untrimmed text goes to StringUtils.toInt; a missing element passes null.
		return StringUtils.toInt(getText(node, path, false), defaultValue);
	}

	public static long getTextLong(Node node, String path, long defaultValue) {
		return StringUtils.toLong(getText(node, path, false), defaultValue);
	}

	public static double getTextDouble(Node node, String path, double defaultValue) {
		return StringUtils.toDouble(getText(node, path, false), defaultValue);
	}

	/**
	 * @return 文本按StringUtils.toBool转换，没有或不是布尔值时为defaultValue
	 */
	public static boolean getTextBool(Node node, String path, boolean defaultValue) {
		return StringUtils.toBool(getText(node, path, true), defaultValue);
	}

	/**
	 * @return 节点的属性值，节点或属性不存在时为null
	 */
	public static String getAttributeValue(Node node, String attrName) {
		return getAttributeValue(node, attrName, false);
	}

	/**
	 * @param bTrim 是否去掉首尾空白
	 * @return 节点的属性值，节点或属性不存在时为null
	 */
	public static String getAttributeValue(Node node, String attrName, boolean bTrim) {
		// hasAttribute is checked first so that an absent attribute gives null rather than what
		// getAttribute returns for it. A non-element node, such as a Document, also gives null.
		if (!(node instanceof Element) || !((Element) node).hasAttribute(attrName)) {
			return null;
		}
		String strValue = ((Element) node).getAttribute(attrName);
		return bTrim ? strValue.trim() : strValue;
	}

	/**
	 * 设置子元素的文本，子元素不存在时创建。
	 */
	public static void setChildText(Node node, String childName, String text) {
		// childName is itself a path, so "a.b" creates both levels when needed. For a non-null
		// node and name, create on with bAll off always yields exactly one element, so get(0) has
		// an entry.
		setText(findElements(node, childName, true, false).get(0), text);
	}

	/**
	 * 设置节点的文本，替换原有的内容。
	 */
	public static void setText(Node node, String text) {
		node.setTextContent(text);
	}

	/**
	 * @return 节点的XML文本
	 */
	public static String toString(Node node) {
		if (node == null) {
			return "null";
		}
		try {
			StringWriter objWriter = new StringWriter();
			// The declaration is left out for anything but a whole Document, so an element prints
			// as a bare fragment. A transform failure returns the exception text instead of
			// throwing.
			newTransformer(!(node instanceof Document)).transform(new DOMSource(node), new StreamResult(objWriter));
			return objWriter.toString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * 按路径查找元素。中间的路径段取第一个匹配的元素；bAll为真时返回最后一段所有匹配的元素，否则最多一个。
	 * bCreate为真时创建没有的元素（带选择属性）。
	 */
	private static List<Element> findElements(Node node, String path, boolean bCreate, boolean bAll) {
		List<Element> lstResult = new ArrayList<Element>();
		// To every caller an empty list means not found; with create on, this early return is the
		// only way the list comes back empty.
		if (node == null || path == null) {
			return lstResult;
		}
		// Every dot splits a segment, so the value v in "x@attr=v" cannot itself contain a dot.
		String[] arrayName = path.split("\\.");
		Node objCurrent = node;
		for (int n = 0; n < arrayName.length; n++) {
			boolean bLast = (n == arrayName.length - 1);
			String strName = arrayName[n];
			String strAttr = null;
			String strValue = null;
			int nPos = strName.indexOf('@');
			// "b@id=1" is split into name "b", attribute "id" and value "1".
			if (nPos >= 0) {
				int nEq = strName.indexOf('=', nPos);
				if (nEq < 0) {
					nEq = strName.length();
				}
				strAttr = strName.substring(nPos + 1, nEq);
				strValue = (nEq < strName.length()) ? strName.substring(nEq + 1) : "";
				strName = strName.substring(0, nPos);
			}
			Element objFound = null;
			// Only direct children of the current element are searched, in document order.
			for (Node objChild = objCurrent.getFirstChild(); objChild != null; objChild = objChild.getNextSibling()) {
				if (objChild instanceof Element && strName.equals(objChild.getNodeName())
						&& (strAttr == null || strValue.equals(((Element) objChild).getAttribute(strAttr)))) {
					objFound = (Element) objChild;
					// On the last segment with bAll, every match is collected and the scan goes
					// on; otherwise the first match ends it.
					if (bLast && bAll) {
						lstResult.add(objFound);
					} else {
						break;
					}
				}
			}
			if (objFound == null) {
				// Without create, a missing segment ends the walk with an empty list, since
				// nothing is added before the last segment matches.
				if (!bCreate) {
					return lstResult;
				}
				// The new element carries the selecting attribute, so the same segment finds it
				// next time. Creating "a.b@id=1" under an empty root appends <a><b id="1"/></a>.
				objFound = objCurrent.getOwnerDocument().createElement(strName);
				if (strAttr != null) {
					objFound.setAttribute(strAttr, strValue);
				}
				objCurrent.appendChild(objFound);
				if (bLast && bAll) {
					lstResult.add(objFound);
				}
			}
			objCurrent = objFound;
		}
		// Without bAll, the result is exactly the element reached by the last segment.
		if (!bAll) {
			lstResult.add((Element) objCurrent);
		}
		return lstResult;
	}

	/**
	 * A new factory is built on every call. If the parser does not know the feature below,
	 * setFeature throws: the file constructor records that as a load failure and newDocument
	 * rethrows it as IllegalStateException.
	 */
	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		// 不延迟展开节点，以便多个线程同时读取同一个文档
		objFactory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		return objFactory.newDocumentBuilder();
	}

	private static Document newDocument() {
		try {
			Document objDocument = newBuilder().newDocument();
			// Instance paths start below this root, so "log.interval" means
			// <properties><log><interval>.
			objDocument.appendChild(objDocument.createElement(ROOT_NAME));
			return objDocument;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Transformer newTransformer(boolean bOmitDeclaration) throws Exception {
		Transformer objTransformer = TransformerFactory.newInstance().newTransformer();
		// Output is always declared as UTF-8, whatever encoding the text was loaded with.
		objTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		if (bOmitDeclaration) {
			objTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		}
		return objTransformer;
	}

	/**
	 * 元素列表
	 */
	private static class ElementList implements NodeList {
		private final List<Element> m_lstElement;

		ElementList(List<Element> lstElement) {
			m_lstElement = lstElement;
		}

		@Override
		public Node item(int index) {
			// An out-of-range index gives null, as the NodeList contract expects, rather than
			// throwing.
			return (index >= 0 && index < m_lstElement.size()) ? m_lstElement.get(index) : null;
		}

		@Override
		public int getLength() {
			return m_lstElement.size();
		}
	}
}
