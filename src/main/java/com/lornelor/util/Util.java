/*
 * Static helpers that turn loosely typed values into numbers and booleans, run external commands,
 * list local IP addresses, map file extensions to MIME types and locate resources. The numeric and
 * boolean checks share two private converters. toNumber is built on the INTEGER and NUMBER
 * patterns. toBoolean takes a flag that decides whether "1"/"0" and Number values count. The class
 * keeps no state beyond the compiled patterns and the logger, so the methods can be called in any
 * order.
 */
package com.lornelor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用工具
 */
public final class Util {
	/** 日志 */
	private static final Logger log = LoggerFactory.getLogger(Util.class);

	/** 整数文本 */
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");

	/** 数字文本(整数、小数、科学计数法) */
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	/**
	 * Only static members are offered; the private constructor keeps the class from being
	 * instantiated.
	 */
	private Util() {
	}

	/**
	 * 转为long
	 * @param obj Number或数字文本
	 * @param lDefault 无法转换时的默认值
	 */
	public static long toLong(Object obj, long lDefault) {
		// A number text that is not an integer becomes a Double first: "1e3" gives 1000.0, so the
		// result is 1000, and "2.9" gives 2 because longValue truncates toward zero.
		Number num = toNumber(obj);
		return num == null ? lDefault : num.longValue();
	}

	/**
	 * 转为int
	 * @param obj Number或数字文本
	 * @param nDefault 无法转换时的默认值
	 */
	public static int toInteger(Object obj, int nDefault) {
		Number num = toNumber(obj);
		// A value outside int range is narrowed by intValue instead of falling back to nDefault;
		// for example, Long 4294967297 gives 1.
		return num == null ? nDefault : num.intValue();
	}

	/**
	 * Boolean.TRUE或文本true/yes/on/enable/1(不分大小写)为真, null为假
	 */
	public static boolean isTrue(Object obj) {
		// Numbers are accepted here, so Integer 1 and the text "1" are true, while 2 or "abc" map
		// to null and give false.
		return Boolean.TRUE.equals(toBoolean(obj, true));
	}

	/**
	 * Boolean.FALSE或文本false/no/off/disable/0(不分大小写)为真, null为假
	 */
	public static boolean isFalse(Object obj) {
		// A value that is not recognised as false gives false, including null and "abc", so isTrue
		// and isFalse can both be false for one value.
		return Boolean.FALSE.equals(toBoolean(obj, true));
	}

	/**
	 * 是否为布尔值: Boolean或true/false/yes/no/on/off/enable/disable文本, 数字不算
	 */
	public static boolean isBoolean(Object obj) {
		// Numbers are refused here, so "1" and Integer 1 are not booleans even though isTrue
		// accepts them.
		return toBoolean(obj, false) != null;
	}

	/**
	 * 同isBoolean(Object), 是布尔值时存入arrayResult[0]
	 */
	public static boolean isBoolean(Object obj, boolean[] arrayResult) {
		Boolean bValue = toBoolean(obj, false);
		if (bValue == null) {
			return false;
		}
		// arrayResult needs at least one slot; it is left untouched when the value is not a
		// boolean.
		arrayResult[0] = bValue.booleanValue();
		return true;
	}

	/**
	 * 是否为整数: 整数类型或整数文本
	 */
	public static boolean isInteger(Object obj) {
		// Only these integral wrappers and BigInteger qualify; any other Number subclass falls
		// through to the String test and gives false.
		if (obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte
				|| obj instanceof BigInteger) {
			return true;
		}
		// Surrounding whitespace is ignored, so " -42 " counts; there is no range check, so digits
		// beyond long range still count.
		return obj instanceof String && INTEGER.matcher(((String) obj).trim()).matches();
	}

	/**
	 * 是否为小数: 浮点类型或带小数点/指数的数字文本
	 */
	public static boolean isFloat(Object obj) {
		if (obj instanceof Float || obj instanceof Double || obj instanceof BigDecimal) {
			return true;
		}
		if (obj instanceof String) {
			String str = ((String) obj).trim();
			// A number text that is not a plain integer: "12.", ".5" and "1e3" pass, "12" does
			// not.
			return NUMBER.matcher(str).matches() && !INTEGER.matcher(str).matches();
		}
		return false;
	}

	/**
	 * 是否为数字: Number或数字文本
	 */
	public static boolean isNumber(Object obj) {
		return toNumber(obj) != null;
	}

	/**
	 * 通过 /bin/sh -c 执行命令行(可含管道), 标准错误并入输出
	 * @param strCmd 命令行
	 * @return 退出码为0时 "true:输出", 否则 "false:退出码:输出", 无法执行时 "false:异常信息"
	 */
	public static String execCmd(String strCmd) {
		// The text goes through the shell so that pipes work; nothing is written to standard
		// input.
		return execCmd(null, "/bin/sh", "-c", strCmd);
	}

	/**
	 * 按参数列表执行命令(不经shell), 标准错误并入输出
	 * @param strInput 写入标准输入的文本, 可为null
	 * @param arrayCmd 命令及其参数
	 * @return 同 execCmd(String)
	 */
	public static String execCmd(String strInput, String... arrayCmd) {
		try {
			ProcessBuilder builder = new ProcessBuilder(arrayCmd);
			// Merging standard error lets the single read loop below collect both streams.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			// Standard input is closed before any output is read, so a command that reads stdin
			// sees end of input instead of waiting for more.
			try (OutputStream out = process.getOutputStream()) {
				if (strInput != null) {
					out.write(strInput.getBytes(Charset.defaultCharset()));
				}
			}
			ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				byte[] arrayBuf = new byte[4096];
				int nRead;
				// Output is read until end of stream and is kept whole in memory.
				while ((nRead = in.read(arrayBuf)) > 0) {
					bufOut.write(arrayBuf, 0, nRead);
				}
			}
			// The exit code is taken only after the output has reached end of stream.
			int nExit = process.waitFor();
			String strOut = new String(bufOut.toByteArray(), Charset.defaultCharset());
			// Example: exit code 2 with output "x" gives "false:2:x"; callers tell the outcomes
			// apart by the leading "true:" or "false:".
			return nExit == 0 ? "true:" + strOut : "false:" + nExit + ":" + strOut;
		} catch (Exception e) {
			log.error("执行命令失败：{}", String.join(" ", arrayCmd), e);
			// Covers both a command that cannot start and an interrupted wait; a null message
			// gives "false:null".
			return "false:" + e.getMessage();
		}
	}

	/**
	 * 本机全部IP地址, 顺序为: 非回环IPv4、非回环IPv6、回环地址; 至少有一个
	 * @return IP地址数组
	 */
	public static String[] getAllIP() {
		List<String> lstIP = new ArrayList<String>();
		List<String> lstIPv6 = new ArrayList<String>();
		List<String> lstLoopback = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					(addr.isLoopbackAddress() ? lstLoopback : addr instanceof Inet4Address ? lstIP : lstIPv6)
							.add(addr.getHostAddress());
				}
			}
		} catch (Exception e) {
			// On failure the addresses collected so far are kept, and the method still returns
			// normally.
			log.warn("获取本机IP失败：{}", e.toString());
		}
		// Appending to lstIP gives the documented order: non-loopback IPv4, then IPv6, then
		// loopback.
		lstIP.addAll(lstIPv6);
		lstIP.addAll(lstLoopback);
		if (lstIP.isEmpty()) {
			// This fallback keeps the result non-empty when no interface is reported or
			// enumeration failed.
			lstIP.add("127.0.0.1");
		}
		return lstIP.toArray(new String[lstIP.size()]);
	}

	/**
	 * 根据文件扩展名取MIME类型
	 * @param strExt 扩展名, 可带"."
	 * @return MIME类型, 未知时返回null
	 */
	public static String getContentType(String strExt) {
		if (strExt == null) {
			return null;
		}
		if (strExt.startsWith(".")) {
			strExt = strExt.substring(1);
		}
		// The JDK map looks up file names, so the extension is wrapped into a dummy name; ".PNG"
		// becomes "a.png".
		return URLConnection.getFileNameMap().getContentTypeFor("a." + strExt.toLowerCase());
	}

	/**
	 * 查找资源: 先找文件, 再从base所在的类路径找
	 * @param strName 文件路径或资源名
	 * @param base 用于查找类路径资源的类
	 * @param lFlags 保留, 未使用
	 * @return 资源URL, 找不到返回null
	 */
	public static URL getResource(String strName, Class<?> base, long lFlags) {
		try {
			File file = new File(strName);
			// Only an existing regular file wins; a directory with that name falls through to the
			// classpath search.
			if (file.isFile()) {
				return file.toURI().toURL();
			}
		} catch (Exception e) {
			log.warn("资源：{} 转换URL失败：{}", strName, e.toString());
		}
		// Class.getResource resolves a name without a leading "/" relative to base's package, and
		// a name with one from the classpath root.
		URL url = base.getResource(strName);
		if (url == null && base.getClassLoader() != null) {
			// ClassLoader resource names take no leading "/", so it is stripped; the loader is
			// null for bootstrap classes, hence the check.
			url = base.getClassLoader().getResource(strName.startsWith("/") ? strName.substring(1) : strName);
		}
		return url;
	}

	/**
	 * @param bNumber 是否接受1/0
	 * @return 对应的Boolean, 不是布尔值时返回null
	 */
	private static Boolean toBoolean(Object obj, boolean bNumber) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		// With bNumber false, a Number is refused before its text could match "1" or "0".
		if (obj == null || (obj instanceof Number && !bNumber)) {
			return null;
		}
		// Any other object is judged by its trimmed, lower-cased toString, so " YES " matches.
		String str = obj.toString().trim().toLowerCase();
		if ("true".equals(str) || "yes".equals(str) || "on".equals(str) || "enable".equals(str)
				|| (bNumber && "1".equals(str))) {
			return Boolean.TRUE;
		}
		if ("false".equals(str) || "no".equals(str) || "off".equals(str) || "disable".equals(str)
				|| (bNumber && "0".equals(str))) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * @return Number原样返回, 数字文本转为Long或Double, 否则null
	 */
	private static Number toNumber(Object obj) {
		if (obj instanceof Number) {
			return (Number) obj;
		}
		if (obj == null) {
			return null;
		}
		String str = obj.toString().trim();
		try {
			// Plain integer text is tried first so that it stays exact as a Long; "007" gives 7.
			if (INTEGER.matcher(str).matches()) {
				// A value too large for long makes Long.valueOf throw, and the catch retries it as
				// a Double, so "99999999999999999999" still converts.
				return Long.valueOf(str);
			}
			if (NUMBER.matcher(str).matches()) {
				// Any other text matching NUMBER becomes a Double: "1e3" gives 1000.0 and ".5"
				// gives 0.5.
				return Double.valueOf(str);
			}
		} catch (NumberFormatException e) {
			// 超出long范围
			return Double.valueOf(str);
		}
		// Text matching neither pattern, such as "1,000" or "0x10", yields null, which callers
		// turn into their default or false.
		return null;
	}
}
