/*
 * Reads one request parameter and, on request, turns an empty value into null, so callers test a
 * single case for "no value".
 */
package com.lornelor.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数工具。
 */
public class ParamUtils {
	/**
	 * 读取请求参数
	 * 
	 * @param request
	 *            请求
	 * @param name
	 *            参数名
	 * @param emptyStringsOK
	 *            为false时空字符串返回null
	 * @return 参数值，没有该参数返回null
	 */
	public static String getParameter(HttpServletRequest request, String name, boolean emptyStringsOK) {
		String value = request.getParameter(name);

		// Only the empty string becomes null; a value made of whitespace is returned unchanged.
		if (value != null && value.length() == 0 && !emptyStringsOK) {
			return null;
		}
		return value;
	}
}
