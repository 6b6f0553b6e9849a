/*
 * A Shiro authentication token carrying the organization, account, password, remember-me flag,
 * host, login method, client type and login page, all fixed at construction except rwid. Shiro
 * reads it through getPrincipal, getCredentials, getHost and isRememberMe; the other getters give
 * realms the extra login context.
 */
package com.ralmedex.z1.core.security.shiro.token;

import org.apache.shiro.authc.HostAuthenticationToken;
import org.apache.shiro.authc.RememberMeAuthenticationToken;

/**
 * 登录令牌：单位、账号、密码、登录方式、客户端类型和登录页。
 * 密码是字符串（前端已做 MD5），所以不继承 UsernamePasswordToken；realm 需把 authenticationTokenClass 设为本类。
 */
public class ZlUserToken implements HostAuthenticationToken, RememberMeAuthenticationToken {

	private static final long serialVersionUID = 1L;

	/**
	 * 登录方式：账号密码、单点（短信、微信，不校验密码）、客户端
	 */
	public enum ValidateType {
		ctWEB, ctSSO, ctClient
	}

	/**
	 * 客户端类型：ctwindowsPC、ctUnknow、ctWeb 视为电脑端，其余为手机端
	 */
	public enum ClientType {
		ctwindowsPC, ctUnknow, ctWeb, ctAndroid, ctIOS
	}

	private String orgid;

	private String username;

	private String password;

	private boolean rememberMe;

	private String host;

	private ValidateType validateType;

	private ClientType clientType;

	private String loginUrl;

	/**
	 * 登录成功后的 tokenId
	 */
	private String rwid;

	public ZlUserToken(String orgid, String username, String password, boolean rememberMe, String host,
			ValidateType validateType, ClientType clientType, String loginUrl) {
		this.orgid = orgid;
		this.username = username;
		this.password = password;
		this.rememberMe = rememberMe;
		this.host = host;
		this.validateType = validateType;
		this.clientType = clientType;
		this.loginUrl = loginUrl;
	}

	@Override
	public Object getPrincipal() {
		// Only the username is the principal; the organization is not part of it, so it has to be
		// read through getOrgid.
		return username;
	}

	@Override
	public Object getCredentials() {
		// The credentials are the password String as given, not a char array.
		return password;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public boolean isRememberMe() {
		return rememberMe;
	}

	public String getOrgid() {
		return orgid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public ValidateType getValidateType() {
		return validateType;
	}

	public ClientType getClientType() {
		return clientType;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getRwid() {
		return rwid;
	}

	/**
	 * The only setter; rwid stays null until it is set after a successful login.
	 */
	public void setRwid(String rwid) {
		this.rwid = rwid;
	}

	/**
	 * 不含密码
	 */
	@Override
	public String toString() {
		// For example, username u, orgid o and host h give the class name followed by " - u,
		// orgid=o, validateType=ctWEB, clientType=ctWeb, rememberMe=false (h)"; with a null host
		// the part in parentheses is dropped.
		return getClass().getName() + " - " + username + ", orgid=" + orgid + ", validateType=" + validateType
				+ ", clientType=" + clientType + ", rememberMe=" + rememberMe + (host != null ? " (" + host + ")" : "");
	}
}
