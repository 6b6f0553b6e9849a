/*
 * Extends Shiro's form login filter with three helpers for subclasses. One logs out whoever is
 * signed in when the login page itself is requested. Another checks the image verification code on
 * a login submission. The third builds an organization-specific login URL from a cookie.
 */
package com.ralmedex.z1.core.security.shiro.filter;

import com.ralmedex.z1.core.util.CookieUtil;
import com.ralmedex.z1.core.util.VerifyCodeUtil;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;

/**
 * 登录过滤器基类：进入登录页时注销当前用户、登录提交时校验图形验证码、按单位给出登录页
 */
public class BaseShiroFilter extends FormAuthenticationFilter {

	/**
	 * 请求的是登录页且当前用户已登录时，注销当前用户
	 *
	 * @return 是否做了注销
	 */
	protected boolean logOutCurrentUser(ServletRequest request, ServletResponse response) {
		if (!isLoginRequest(request, response)) {
			return false;
		}
		Subject subject = getSubject(request, response);
		// Remembered users are logged out too, not only those authenticated in this session.
		if (subject.isAuthenticated() || subject.isRemembered()) {
			subject.logout();
			return true;
		}
		return false;
	}

	/**
	 * 登录提交时校验图形验证码（参数 vcodekey、validCode），错误时抛出异常
	 *
	 * @return 不是登录提交或验证码正确时为 true
	 */
	protected boolean checkVCode(ServletRequest request, ServletResponse response) {
		if (!isLoginSubmission(request, response)) {
			return true;
		}
		String vcodekey = request.getParameter("vcodekey");
		String validCode = request.getParameter("validCode");
		if (!VerifyCodeUtil.checkValidCode(vcodekey, validCode, true)) {
			// Failure is signalled by throwing, so this method returns false on no path.
			throw new AuthenticationException("错误的验证码");
		}
		return true;
	}

	/**
	 * 登录页：有单位编号 cookie（orgcode）时为 登录页/单位编号，否则为配置的登录页
	 */
	public String getLoginUrl(HttpServletRequest request) {
		String loginUrl = getLoginUrl();
		String orgcode = CookieUtil.getCookieValue("orgcode", request);
		if (StringUtils.isBlank(orgcode)) {
			return loginUrl;
		}
		// For example, a loginUrl of /login with cookie A01 gives /login/A01, and /login/ also
		// gives /login/A01.
		return loginUrl.endsWith("/") ? loginUrl + orgcode : loginUrl + "/" + orgcode;
	}
}
