/*
 * Gives access to the request bound to the current thread. It also derives the client address and
 * a rough client type from request headers.
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * web 请求工具
 */
public class WebUtils {

	/**
	 * 当前线程的请求，没有时为 null
	 */
	public static HttpServletRequest getCurrentRequest() {
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// Returns null when no request is bound to the current thread, such as on a background
		// thread.
		return attrs == null ? null : attrs.getRequest();
	}

	/**
	 * 客户端 ip，经过代理时取 X-Forwarded-For 的第一个
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// A blank header or the literal value unknown falls back to the socket's remote address.
		if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
			// Only the first entry of a comma-separated list is kept, so "a, b" gives "a".
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * 按 User-Agent 判断客户端类型，从不返回 null
	 */
	public static ZlUserToken.ClientType getClientType(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if (StringUtils.isBlank(agent)) {
			return ZlUserToken.ClientType.ctUnknow;
		}
		String ua = agent.toLowerCase();
		// The checks run in order, so an agent containing both android and windows counts as
		// Android. iPhone and iPad both map to iOS, and anything else is treated as web.
		if (ua.contains("android")) {
			return ZlUserToken.ClientType.ctAndroid;
		}
		if (ua.contains("iphone") || ua.contains("ipad")) {
			return ZlUserToken.ClientType.ctIOS;
		}
		if (ua.contains("windows")) {
			return ZlUserToken.ClientType.ctwindowsPC;
		}
		return ZlUserToken.ClientType.ctWeb;
	}
}
