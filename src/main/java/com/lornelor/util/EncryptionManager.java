/*
 * Turns a plain password into its stored form by delegating to StringUtils.hash, so stored values
 * depend on that method.
 */
package com.lornelor.util;

/**
 * 密码加密。
 */
public class EncryptionManager {
	/**
	 * One-way digest of a password for storage and comparison: the same SHA-256 hex digest as
	 * StringUtils.hash. The same input always gives the same result, and the password cannot be
	 * recovered from it.
	 * 
	 * @param str
	 *            明文密码
	 * @return 摘要，str为null时返回null
	 */
	public static String encrypt(String str) {
		return StringUtils.hash(str);
	}
}
