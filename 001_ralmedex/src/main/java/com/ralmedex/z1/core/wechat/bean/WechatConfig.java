/*
 * Holds one organization's settings for WeChat QR-code login, parsed by fastjson from a JSON
 * config value. WechatLoginUtil reads the app credentials, the API base URL and the callback base
 * URL from it.
 */
package com.ralmedex.z1.core.wechat.bean;

import java.io.Serializable;

/**
 * 单位的微信扫码登录配置（配置表中以 JSON 保存，见 WechatLoginUtil）
 */
public class WechatConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * "1" 为启用
	 */
	private String enabled;

	/**
	 * 开放平台网站应用的 appid
	 */
	private String appId;

	/**
	 * 开放平台网站应用的 secret
	 */
	private String appSecret;

	/**
	 * 微信接口地址，如 https://api.weixin.qq.com（不带结尾的 /）
	 */
	private String apiBaseUrl;

	/**
	 * 本系统对外地址（回调地址的前缀），为空时取当前请求的地址
	 */
	private String callbackBaseUrl;

	/**
	 * 绑定账号时使用的短信服务实现类，为空时用单位的短信配置
	 */
	private String interfaceImplClass;

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	/**
	 * The app id is URL-encoded into the access-token and refresh-token URLs.
	 */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * The secret is sent as a query parameter only in the access-token URL.
	 */
	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	/**
	 * WechatLoginUtil trims this value and removes one trailing slash before adding API paths. A
	 * blank value makes URL building throw.
	 */
	public String getApiBaseUrl() {
		return apiBaseUrl;
	}

	public void setApiBaseUrl(String apiBaseUrl) {
		this.apiBaseUrl = apiBaseUrl;
	}

	/**
	 * When this is blank, buildCallbackUrl uses the current request's context path instead.
	 */
	public String getCallbackBaseUrl() {
		return callbackBaseUrl;
	}

	public void setCallbackBaseUrl(String callbackBaseUrl) {
		this.callbackBaseUrl = callbackBaseUrl;
	}

	public String getInterfaceImplClass() {
		return interfaceImplClass;
	}

	public void setInterfaceImplClass(String interfaceImplClass) {
		this.interfaceImplClass = interfaceImplClass;
	}
}
