/*
 * Back-office form-login filter. It logs the request URL, calls the inherited logOutCurrentUser
 * before each access check, and on denial runs checkVCode before the base login handling.
 */
package com.ralmedex.z1.core.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 后台用登录授权实现类
 * 
 */
public class ManagerFormLoginFilter extends BaseShiroFilter {
	private static Logger log = LoggerFactory.getLogger(ManagerFormLoginFilter.class);

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {	

		log.debug("[http]ManagerFormLoginFilter.isAccessAllowed "
						+ "url: {" + ((HttpServletRequest) request).getRequestURL() + "}");

		logOutCurrentUser(request, response);

		return super.isAccessAllowed(request, response, mappedValue);
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		log.debug("[http]ManagerFormLoginFilter.onAccessDenied "
						+ "url: {" + ((HttpServletRequest) request).getRequestURL() + "}");
		// checkVCode runs ahead of super.onAccessDenied; any exception it throws propagates and
		// skips the base denial handling.
		checkVCode(request, response);
		return super.onAccessDenied(request, response);
	}
}
