package com.lornelor.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密。
 */
public class EncryptionManager {
	/**
	 * One-way digest of a password for storage and comparison: SHA-256 of the UTF-8 bytes as 64
	 * lower-case hex characters. The same input always gives the same result, and the password
	 * cannot be recovered from it.
	 * 
	 * @param str
	 *            明文密码
	 * @return 摘要，str为null时返回null
	 */
	public static String encrypt(String str) {
		if (str == null) {
			return null;
		}
		try {
			return String.format("%064x", new BigInteger(1,
				MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
