package com.lornelor.util;

/**
 * 以整数为代码的枚举
 */
public interface EnumIntegerCode {
	/**
	 * @return 枚举的代码
	 */
	public int getCode();
}
