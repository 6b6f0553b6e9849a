/*
 * Logs the request URL and makes sure an HTTP session exists before BaseShiroFilter decides
 * access.
 */
package com.ralmedex.z1.core.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoFormLoginFilter extends BaseShiroFilter {
	private static Logger log = LoggerFactory.getLogger(SsoFormLoginFilter.class);
	
	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		
		log.debug("[http]SsoFormLoginFilter.preHandle "
					+ "url: {" + ((HttpServletRequest) request).getRequestURL() + "}");

		((HttpServletRequest) request).getSession(true);

		return super.isAccessAllowed(request, response, mappedValue);
	}

}
