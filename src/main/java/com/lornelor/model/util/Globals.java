/*
 * Holds the program-wide settings from one XML file in the home directory, loaded the first time
 * any accessor needs it and kept for the life of the process. Loading also fixes the locale and
 * the time zone, so getLocale and getTimeZoneId call getConfig first just to make sure those
 * fields are set. Reads and writes synchronize on the class, and each setProperty saves the whole
 * file, which lets getLongKey keep its counters across restarts.
 */
package com.lornelor.model.util;

import com.lornelor.model.ModelException;
import com.lornelor.model.ModelException.ErrorCode;
import com.lornelor.util.StringUtils;
import com.lornelor.util.XMLProperties;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 全局配置。配置文件b2c_config.xml放在程序主目录中，主目录由系统属性b2c.home指定，没有时为当前目录。
 * 属性名是“.”分隔的元素路径，从根元素下开始，例如log.interval为&lt;log&gt;&lt;interval&gt;的文本。
 */
public final class Globals {
	private static final Logger log = LoggerFactory.getLogger(Globals.class.getName());
	// 配置文件名
	private static final String CONFIG_FILENAME = "b2c_config.xml";
	// 配置数据，第一次使用时加载
	private static XMLProperties g_objConfig;
	// 区域
	private static Locale g_locale;
	// 时区
	private static String g_timeZoneId;

	private Globals() {
	}

	/**
	 * @return 程序主目录
	 */
	public static String getHome() {
		// When b2c.home is absent, the JVM working directory is used, so the same build reads a
		// different file depending on where it is started.
		return System.getProperty("b2c.home", System.getProperty("user.dir"));
	}

	/**
	 * @return 配置文件的路径
	 */
	public static String getConfigFileName() {
		return getHome() + File.separatorChar + CONFIG_FILENAME;
	}

	private static synchronized XMLProperties getConfig() {
		if (g_objConfig == null) {
			XMLProperties objConfig = new XMLProperties(getConfigFileName());
			// A file that fails to load is kept anyway, so later calls do not try to load it
			// again; getDatabaseConfig is where the failure becomes an error.
			if (!objConfig.isLoad()) {
				log.warn("没有加载配置文件：{}", objConfig.getErrorMessage());
			}
			String strLocale = objConfig.getProperty("locale", true);
			// Underscores become hyphens, so a value such as zh_CN is read as the language tag
			// zh-CN.
			g_locale = StringUtils.isEmpty(strLocale) ? Locale.getDefault() : Locale.forLanguageTag(strLocale.replace('_', '-'));
			g_timeZoneId = objConfig.getProperty("timeZoneId", true);
			if (StringUtils.isEmpty(g_timeZoneId)) {
				g_timeZoneId = TimeZone.getDefault().getID();
			}
			// g_objConfig is assigned last, so once it is non-null the locale and time-zone fields
			// are already set.
			g_objConfig = objConfig;
		}
		return g_objConfig;
	}

	/**
	 * @return 配置文件的database元素
	 * @throws ModelException 配置文件或database元素不存在时，错误代码为ERR_CONFIG
	 */
	public static synchronized Node getDatabaseConfig() throws ModelException {
		XMLProperties objConfig = getConfig();
		if (!objConfig.isLoad()) {
			throw new ModelException("没有加载配置文件：" + getConfigFileName(), ErrorCode.ERR_CONFIG);
		}
		NodeList lstNode = objConfig.getElements("database");
		if (lstNode.getLength() == 0) {
			throw new ModelException("配置文件" + getConfigFileName() + "中没有database节点", ErrorCode.ERR_CONFIG);
		}
		// When there are several database elements, only the first is used.
		return lstNode.item(0);
	}

	/**
	 * @param key 属性名
	 * @return 去掉首尾空白的属性值，没有设置时为null
	 */
	public static synchronized String getProperty(String key) {
		return getConfig().getProperty(key, true);
	}

	public static int getPropertyInt(String key, int defaultValue) {
		return StringUtils.toInt(getProperty(key), defaultValue);
	}

	public static long getPropertyLong(String key, long defaultValue) {
		return StringUtils.toLong(getProperty(key), defaultValue);
	}

	public static boolean getPropertyBoolean(String key, boolean defaultValue) {
		return StringUtils.toBool(getProperty(key), defaultValue);
	}

	/**
	 * 设置属性并保存配置文件。
	 */
	public static synchronized void setProperty(String key, String value) {
		XMLProperties objConfig = getConfig();
		objConfig.setProperty(key, value);
		if (!objConfig.save()) {
			log.error("保存配置文件{}失败：{}", getConfigFileName(), objConfig.getErrorMessage());
		}
	}

	/**
	 * @return 区域，由属性locale设置（如zh_CN），没有时为系统默认
	 */
	public static Locale getLocale() {
		getConfig();
		return g_locale;
	}

	/**
	 * @return 时区ID，由属性timeZoneId设置，没有时为系统默认
	 */
	public static String getTimeZoneId() {
		getConfig();
		return g_timeZoneId;
	}

	/**
	 * @return 是否自动保存修改时间，由属性autoSaveModifyTime设置，默认为真
	 */
	public static boolean isAutoSaveModifyTime() {
		return getPropertyBoolean("autoSaveModifyTime", true);
	}

	/**
	 * 生成新的键值。每个键名最后用过的值保存在配置文件的longKey.键名中，重启后继续递增。
	 * 
	 * @param keyName 键名
	 * @return 新的键值，从1开始
	 */
	public static synchronized long getLongKey(String keyName) {
		// A missing value falls back to 0, so the first key is 1. The read and the write happen
		// under one class lock, so concurrent callers in this process get distinct values.
		long lKey = getPropertyLong("longKey." + keyName, 0) + 1;
		setProperty("longKey." + keyName, String.valueOf(lKey));
		return lKey;
	}
}
