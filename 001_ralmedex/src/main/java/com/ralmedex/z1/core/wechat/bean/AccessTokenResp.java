/*
 * Holds the fields of an OAuth access-token or refresh-token response, filled by fastjson from
 * JSON. The error fields come from BaseResp.
 */
package com.ralmedex.z1.core.wechat.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 微信 /sns/oauth2/access_token、/sns/oauth2/refresh_token 接口的返回
 */
public class AccessTokenResp extends BaseResp {

	private static final long serialVersionUID = 1L;

	/**
	 * 接口调用凭证
	 */
	@JSONField(name = "access_token")
	private String accessToken;

	/**
	 * 刷新 access_token 用的凭证
	 */
	@JSONField(name = "refresh_token")
	private String refreshToken;

	/**
	 * 用户在本应用的唯一标识
	 */
	private String openid;

	/**
	 * 用户在开放平台的统一标识
	 */
	private String unionid;

	/**
	 * fastjson needs this no-argument constructor, and so does the reflective creation in
	 * convertResponseEntity.
	 */
	public AccessTokenResp() {
	}

	/**
	 * Builds a local failure result, such as the -9999 result returned when the session holds no
	 * token.
	 */
	public AccessTokenResp(int errcode, String errmsg) {
		super(errcode, errmsg);
	}

	/**
	 * The JSONField names map the snake_case keys access_token and refresh_token, while openid and
	 * unionid match by name.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
