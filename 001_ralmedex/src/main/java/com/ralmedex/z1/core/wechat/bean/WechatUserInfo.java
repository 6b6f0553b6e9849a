/*
 * Holds the profile fields of a WeChat user-info response, filled by fastjson. WechatLoginUtil
 * copies them field by field into a CoreWxUserinfo record.
 */
package com.ralmedex.z1.core.wechat.bean;

/**
 * 微信 /sns/userinfo 接口的返回
 */
public class WechatUserInfo extends BaseResp {

	private static final long serialVersionUID = 1L;

	private String openid;

	private String unionid;

	private String nickname;

	/**
	 * 性别：1 男，2 女，0 未知
	 */
	private Integer sex;

	private String language;

	private String province;

	private String city;

	private String country;

	/**
	 * 头像地址
	 */
	private String headimgurl;

	/**
	 * fastjson and the reflective creation in convertResponseEntity on failure both need this
	 * no-argument constructor.
	 */
	public WechatUserInfo() {
	}

	/**
	 * Builds an error result directly from a code and a message.
	 */
	public WechatUserInfo(int errcode, String errmsg) {
		super(errcode, errmsg);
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Integer rather than int, so a missing sex key stays null instead of becoming 0.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Copied as it is into HEADIMGURL of the CoreWxUserinfo record.
	 */
	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
