/*
 * Holds the common error part of WeChat API responses. errcode stays 0 when the response leaves it
 * out, so 0 means success.
 */
package com.ralmedex.z1.core.wechat.bean;

import java.io.Serializable;

/**
 * 微信接口返回的公共部分：errcode 为 0（或未返回）表示成功
 */
public class BaseResp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码，成功时微信不返回，保持 0
	 */
	private int errcode;

	/**
	 * 错误信息
	 */
	private String errmsg;

	/**
	 * fastjson and Class.newInstance in convertResponseEntity both need this no-argument
	 * constructor.
	 */
	public BaseResp() {
	}

	/**
	 * Lets callers build an error result directly, without parsing a response.
	 */
	public BaseResp(int errcode, String errmsg) {
		this.errcode = errcode;
		this.errmsg = errmsg;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
