package com.lornelor.util;

/**
 * 可以按用户输入的字符串匹配的枚举
 */
public interface EnumMatchString {
	/**
	 * @param val 输入的字符串
	 * @return 字符串是否表示本枚举值
	 */
	public boolean isMatch(String val);
}
