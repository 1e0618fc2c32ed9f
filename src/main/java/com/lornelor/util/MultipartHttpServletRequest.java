/*
 * Two static helpers over a servlet request: the peer address for IP checks, and a short
 * per-request tag for log lines.
 */
package com.lornelor.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求相关的工具方法。
 */
public class MultipartHttpServletRequest {
	/**
	 * The address of the peer connection. Proxy headers such as X-Forwarded-For are not read,
	 * because a client can set them freely and the result feeds IP blocking.
	 * 
	 * @return 客户端IP
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	/**
	 * 返回请求标识，作为日志行的前缀，如“[0a1b2c3d] ”。同一请求对象的标识不变。
	 */
	public static String getRequestIdLogInfo(HttpServletRequest request) {
		// The identity hash is printed as eight zero-padded hex digits, so every tag has the same
		// width.
		return String.format("[%08x] ", System.identityHashCode(request));
	}
}
