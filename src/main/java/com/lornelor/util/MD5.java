/*
 * Wraps one MD5 MessageDigest so data can be fed in pieces through Update and read as hex at any
 * point through asHex; hash runs both steps for a single string.
 */
package com.lornelor.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，可分段计算。
 */
public class MD5 {
	private final MessageDigest m_digest;

	public MD5() {
		try {
			m_digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected; it is rethrown
			// unchecked so callers need no catch.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 加入数据
	 * 
	 * @param buf
	 *            数据
	 * @param len
	 *            buf中从0开始的有效长度
	 */
	public void Update(byte[] buf, int len) {
		m_digest.update(buf, 0, len);
	}

	/**
	 * Works on a copy of the digest state, so it can be called more than once and more data may
	 * still be added.
	 * 
	 * @return 32位小写十六进制摘要
	 */
	public String asHex() {
		try {
			// BigInteger drops leading zero bytes, so %032x pads them back. The sign argument of 1
			// keeps a high first bit from making the value negative.
			return String.format("%032x", new BigInteger(1, ((MessageDigest)m_digest.clone()).digest()));
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 返回字符串（UTF-8）的MD5，32位小写十六进制
	 */
	public static String hash(String str) {
		MD5 objMD5 = new MD5();
		byte[] arrayData = str.getBytes(StandardCharsets.UTF_8);

		objMD5.Update(arrayData, arrayData.length);
		return objMD5.asHex();
	}
}
