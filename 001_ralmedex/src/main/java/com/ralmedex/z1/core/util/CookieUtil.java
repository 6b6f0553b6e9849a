/*
 * Writes a cookie scoped to the web application's context path, and reads a cookie value by name
 * from the request.
 */
package com.ralmedex.z1.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cookie 工具
 */
public class CookieUtil {

	public static void setCookie(String name, String value, HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = new Cookie(name, value);
		String path = request.getContextPath();
		// An application deployed at the root has an empty context path, so the cookie falls back
		// to /.
		cookie.setPath(path == null || path.isEmpty() ? "/" : path);
		response.addCookie(cookie);
	}

	public static String getCookieValue(String name, HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The first cookie with a matching name wins. Null is returned when none match or
				// the request has no cookies.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
