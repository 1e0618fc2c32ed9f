/*
 * Turns address text into a value object whose equality and hash rest on one normalized string, so
 * two spellings of the same address meet as one HashMap key. get is the only way to build one: it
 * normalizes IPv4 dotted quads and IPv6 literals, and keeps anything else as trimmed, lower-cased
 * text. isMatch, equals and hashCode all compare that stored string.
 */
package com.lornelor.util;

import java.net.InetAddress;

/**
 * IP地址。按地址比较，可以作为HashMap的键。
 */
public class IPAddress implements java.io.Serializable {
	public static final long serialVersionUID = 1L;

	/** 规范化后的地址文本 */
	private final String m_strAddress;

	private IPAddress(String strAddress) {
		m_strAddress = strAddress;
	}

	/**
	 * IPv4 and IPv6 literals are normalized, so "010.0.0.1" equals "10.0.0.1", "::1" equals
	 * "0:0:0:0:0:0:0:1", and a %scope suffix is dropped. Any other text is kept trimmed and
	 * lower-cased and is never resolved through DNS.
	 * 
	 * @param ip
	 *            IP地址文本
	 * @return IP地址，ip为null时返回null
	 */
	public static IPAddress get(String ip) {
		if (ip == null) {
			return null;
		}
		String str = ip.trim().toLowerCase();

		if (str.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			String[] arrayPart = str.split("\\.");
			StringBuilder buf = new StringBuilder(15);

			for (int n = 0; n < arrayPart.length; n++) {
				int nPart = Integer.parseInt(arrayPart[n]);

				if (nPart > 255) {
					return new IPAddress(str);
				}
				if (n > 0) {
					buf.append('.');
				}
				buf.append(nPart);
			}
			str = buf.toString();
		} else if (str.indexOf(':') >= 0) {
			// In brackets InetAddress accepts only an IPv6 literal and never looks the name up.
			try {
				str = InetAddress.getByName(str.startsWith("[") ? str : "[" + str + "]").getHostAddress();
				int nIndex = str.indexOf('%');

				if (nIndex > 0) {
					str = str.substring(0, nIndex);
				}
			} catch (Exception e) {
			}
		}
		return new IPAddress(str);
	}

	/**
	 * 返回地址文本
	 */
	public String getHostAddress() {
		return m_strAddress;
	}

	/**
	 * 判断是否与指定IP为同一地址
	 * 
	 * @param ip
	 *            IP地址文本
	 */
	public boolean isMatch(String ip) {
		// get never returns null for non-null text, so the null check alone guards the field
		// access.
		return ip != null && m_strAddress.equals(get(ip).m_strAddress);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IPAddress && m_strAddress.equals(((IPAddress)obj).m_strAddress);
	}

	@Override
	public int hashCode() {
		return m_strAddress.hashCode();
	}
}
