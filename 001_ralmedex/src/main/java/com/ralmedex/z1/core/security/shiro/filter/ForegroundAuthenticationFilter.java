/*
 * Front-end authentication filter that logs the request URL on each access check and each denial,
 * and otherwise defers to BaseShiroFilter. The inherited logOutCurrentUser runs on every request
 * before the access decision.
 */
package com.ralmedex.z1.core.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 前台用 授权过滤器
 * 
 */

public class ForegroundAuthenticationFilter extends BaseShiroFilter {
	private static Logger log = LoggerFactory.getLogger(ForegroundAuthenticationFilter.class);

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		// The cast assumes an HTTP request; any other request type fails here with
		// ClassCastException.
		log.debug("[http]ForegroundAuthenticationFilter.isAccessAllowed "
						+ "url: {" + ((HttpServletRequest) request).getRequestURL() + "}");

		// Runs before super.isAccessAllowed, so its effect on the subject is already in place when
		// access is decided.
		logOutCurrentUser(request, response);

		return super.isAccessAllowed(request, response, mappedValue);
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
		log.debug("[http]ForegroundAuthenticationFilter.onAccessDenied "
						+ "url: {" + ((HttpServletRequest) request).getRequestURL() + "}");
		return super.onAccessDenied(request, response, mappedValue);
	}
	
	@Override
	public String getSuccessUrl() {
		return super.getSuccessUrl();
	}
}
