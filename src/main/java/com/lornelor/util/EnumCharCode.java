package com.lornelor.util;

/**
 * 以字符为代码的枚举
 */
public interface EnumCharCode {
	/**
	 * @return 枚举的代码
	 */
	public char getCode();
}
