/*
 * Carries the result of sending an SMS; all instance state comes from RetVo.
 */
package com.ralmedex.z1.core.sms.vo;

import com.ralmedex.z1.core.base.RetVo;

/**
 * 短信下发结果（state、msg）
 */
public class SendSmsResVo extends RetVo {

	private static final long serialVersionUID = 1L;
}
