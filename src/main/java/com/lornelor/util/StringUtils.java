/*
 * Static text helpers: readable dumps of nested values, a hex SHA-256 digest, date parsing over a
 * fixed list of patterns, duration and number formatting, number and boolean parsing that fall
 * back to defaults, and a fixed-width base-62 encoding of bytes. Most methods stand alone.
 * toDateLong builds on toDate, timeToStr uses the zero-padding numberToStr, and toBool defers to
 * Util.isTrue and Util.isFalse.
 */
package com.lornelor.util;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 字符串工具
 */
public final class StringUtils {
	/** toDate可识别的日期格式, 按顺序尝试, 必须整串匹配 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
			"yyyy/MM/dd", "EEE MMM dd HH:mm:ss zzz yyyy" };

	/** toNumberLetterString使用的字符 */
	private static final char[] NUMBER_LETTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			.toCharArray();

	private StringUtils() {
	}

	/**
	 * 友好的字符串, 数组、集合、Map逐个元素输出, DOM节点输出为XML
	 * @param obj 任意对象, 可为null
	 * @return 字符串, null返回"null"
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return "null";
		}
		if (obj instanceof Node) {
			// DOM nodes are handed to XMLProperties.toString instead of using their own toString.
			return XMLProperties.toString((Node) obj);
		}
		StringBuilder sbuf = new StringBuilder();
		if (obj.getClass().isArray()) {
			sbuf.append('[');
			int nLen = Array.getLength(obj);
			for (int n = 0; n < nLen; n++) {
				if (n > 0) {
					sbuf.append(", ");
				}
				// Array.get boxes primitive elements, so int[] and Object[] go through the same
				// loop and nested arrays recurse.
				sbuf.append(toString(Array.get(obj, n)));
			}
			return sbuf.append(']').toString();
		}
		if (obj instanceof Iterable<?>) {
			sbuf.append('[');
			for (Iterator<?> iter = ((Iterable<?>) obj).iterator(); iter.hasNext();) {
				sbuf.append(toString(iter.next()));
				if (iter.hasNext()) {
					sbuf.append(", ");
				}
			}
			return sbuf.append(']').toString();
		}
		if (obj instanceof Map<?, ?>) {
			sbuf.append('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				// The opening brace is already in the buffer, so a length over 1 means an entry
				// has been written and a separator is due.
				if (sbuf.length() > 1) {
					sbuf.append(", ");
				}
				sbuf.append(toString(entry.getKey())).append('=').append(toString(entry.getValue()));
			}
			return sbuf.append('}').toString();
		}
		return obj.toString();
	}

	/**
	 * 密码摘要: UTF-8字节的SHA-256, 64位小写十六进制, 不可逆
	 * @param str 原文
	 * @return 摘要, null返回null
	 */
	public static String hash(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] arrayDigest = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sbuf = new StringBuilder(arrayDigest.length * 2);
			for (byte b : arrayDigest) {
				// Masking with 0xf after the shift removes the sign bits that a negative byte
				// carries, so each byte gives exactly two lower-case hex digits.
				sbuf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sbuf.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解析日期, 格式见DATE_FORMATS
	 * @param str 日期字符串
	 * @return 日期, 不是日期时返回null
	 */
	public static Date toDate(String str) {
		if (str == null || (str = str.trim()).length() == 0) {
			return null;
		}
		for (String strFormat : DATE_FORMATS) {
			// A new formatter is made for each pattern, because a SimpleDateFormat keeps parse
			// state and is not meant to be shared across threads.
			SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.US);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(str, pos);
			// parse stops at the first character it cannot use, so "yyyy-MM-dd" would accept text
			// that also carries a time and silently drop the time. Requiring the position to reach
			// the end makes each pattern consume the whole text.
			if (date != null && pos.getIndex() == str.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * 解析日期
	 * @param str 日期字符串
	 * @return 毫秒数, 不是日期时返回-1(无有效时间)
	 */
	public static long toDateLong(String str) {
		Date date = toDate(str);
		return date == null ? -1 : date.getTime();
	}

	/**
	 * 时长转为可读的字符串, 如"1天2小时3分4.005秒"、"20毫秒"
	 * @param lTime 毫秒数
	 * @return 字符串
	 */
	public static String timeToStr(long lTime) {
		StringBuilder sbuf = new StringBuilder();
		// The sign is written first and the rest works on the magnitude, so -1500 gives "-1.500秒".
		if (lTime < 0) {
			sbuf.append('-');
			lTime = -lTime;
		}
		// Example: 93784005 ms gives 1 day, 26 % 24 = 2 hours, 1563 % 60 = 3 minutes, 93784 % 60 =
		// 4 seconds and 5 ms, written "1天2小时3分4.005秒".
		long lDay = lTime / 86400000L;
		long lHour = lTime / 3600000L % 24;
		long lMinute = lTime / 60000L % 60;
		long lSecond = lTime / 1000L % 60;
		long lMillis = lTime % 1000;
		if (lDay > 0) {
			sbuf.append(lDay).append("天");
		}
		if (lHour > 0) {
			sbuf.append(lHour).append("小时");
		}
		if (lMinute > 0) {
			sbuf.append(lMinute).append("分");
		}
		if (lSecond > 0) {
			sbuf.append(lSecond);
			if (lMillis > 0) {
				// Milliseconds are padded to three digits, so 5 ms reads ".005" and not ".5".
				sbuf.append('.').append(numberToStr(lMillis, 3));
			}
			sbuf.append("秒");
		} else if (lMillis > 0 || lTime < 60000L) {
			sbuf.append(lMillis).append("毫秒");
		}
		return sbuf.toString();
	}

	public static String timeFormat(long lTime, String strPattern) {
		return timeFormat(new Date(lTime), strPattern);
	}

	/**
	 * @param date 时间
	 * @param strPattern SimpleDateFormat格式
	 * @return 格式化的时间
	 */
	public static String timeFormat(Date date, String strPattern) {
		// Uses the default locale and time zone and builds a new formatter on each call.
		return new SimpleDateFormat(strPattern).format(date);
	}

	/**
	 * @return 带千位分隔符的整数, 如"1,234"
	 */
	public static String numberToStr(long lValue) {
		// Locale.ROOT fixes comma grouping and a dot decimal point whatever the default locale is.
		return String.format(Locale.ROOT, "%,d", lValue);
	}

	/**
	 * @param nDecimals 小数位数
	 * @return 带千位分隔符的小数, 如numberToStr(1234.5, 2)为"1,234.50"
	 */
	public static String numberToStr(double dValue, int nDecimals) {
		// The format is built at run time, so nDecimals 2 gives "%,.2f".
		return String.format(Locale.ROOT, "%,." + nDecimals + "f", dValue);
	}

	/**
	 * @param nWidth 最小宽度, 不足时前补0, 如numberToStr(7, 3)为"007"
	 */
	public static String numberToStr(long lValue, int nWidth) {
		StringBuilder sbuf = new StringBuilder(String.valueOf(Math.abs(lValue)));
		while (sbuf.length() < nWidth) {
			sbuf.insert(0, '0');
		}
		// Padding is applied to the absolute value before the sign goes on, so -7 with width 3
		// gives "-007".
		return lValue < 0 ? sbuf.insert(0, '-').toString() : sbuf.toString();
	}

	/**
	 * 替换全部(非正则)
	 * @return 替换后的字符串, str为null返回null
	 */
	public static String replace(String str, String strFrom, String strTo) {
		// An empty strFrom returns str unchanged, because String.replace would insert strTo
		// between every character. A null strTo deletes each match.
		if (str == null || strFrom == null || strFrom.length() == 0) {
			return str;
		}
		return str.replace(strFrom, strTo == null ? "" : strTo);
	}

	/**
	 * @return null、空串或全为空白时为真
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @return 是否为数字, 如"3"、"-2.5"
	 */
	public static boolean isNumeric(String str) {
		// After trimming, "3", "+3.", ".5" and "-2.5" are accepted, while exponent forms such as
		// "1e5" are not.
		return str != null && str.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	/**
	 * @return true/yes/on/enable/1为真, false/no/off/disable/0为假, 其他返回默认值
	 */
	public static boolean toBool(String str, boolean bDefault) {
		if (Util.isTrue(str)) {
			return true;
		} else if (Util.isFalse(str)) {
			return false;
		}
		return bDefault;
	}

	public static int toInt(String str, int nDefault) {
		try {
			// A null str throws on trim, and that exception is caught along with parse errors, so
			// null also yields the default.
			return Integer.parseInt(str.trim());
		} catch (RuntimeException e) {
			return nDefault;
		}
	}

	public static long toLong(String str, long lDefault) {
		try {
			return Long.parseLong(str.trim());
		} catch (RuntimeException e) {
			return lDefault;
		}
	}

	public static double toDouble(String str, double dDefault) {
		try {
			return Double.parseDouble(str.trim());
		} catch (RuntimeException e) {
			return dDefault;
		}
	}

	/**
	 * 字节数组按无符号大整数转为[0-9A-Za-z]字符串, 长度固定(16字节为22位)
	 * @param arrayBytes 字节数组
	 * @return 字符串
	 */
	public static String toNumberLetterString(byte[] arrayBytes) {
		// The output length is the number of bits divided by log2 of 62: 16 bytes are 128 bits,
		// and 128 / 5.95 is about 21.5, rounded up to 22.
		int nLen = (int) Math.ceil(arrayBytes.length * 8 / (Math.log(NUMBER_LETTERS.length) / Math.log(2)));
		// Sign 1 reads the bytes as an unsigned number, so a leading byte with its high bit set
		// does not make the value negative.
		BigInteger biValue = new BigInteger(1, arrayBytes);
		BigInteger biRadix = BigInteger.valueOf(NUMBER_LETTERS.length);
		char[] arrayResult = new char[nLen];
		// Digits are filled from the right by repeated division. Once the value reaches zero, the
		// remaining places take NUMBER_LETTERS[0], '0', which keeps the length fixed.
		for (int n = nLen - 1; n >= 0; n--) {
			BigInteger[] arrayDivRem = biValue.divideAndRemainder(biRadix);
			arrayResult[n] = NUMBER_LETTERS[arrayDivRem[1].intValue()];
			biValue = arrayDivRem[0];
		}
		return new String(arrayResult);
	}

	/**
	 * @return 对象的类的简单名称, null返回"null"
	 */
	public static String getSimpleName(Object obj) {
		return obj == null ? "null" : obj.getClass().getSimpleName();
	}
}
