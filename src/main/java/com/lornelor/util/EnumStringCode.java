package com.lornelor.util;

/**
 * 以字符串为代码的枚举
 */
public interface EnumStringCode {
	/**
	 * @return 枚举的代码
	 */
	public String getCode();
}
