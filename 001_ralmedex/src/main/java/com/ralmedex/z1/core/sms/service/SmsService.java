package com.ralmedex.z1.core.sms.service;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.sms.vo.SendSmsResVo;

/**
 * 短信服务平台接口
 * <p>
 * 实现类按类名配置（配置项 0E35E6BD4A0642A68F19C95EDA49ECA2、AE4BCDCF0D3F49438F2814DDD987C6F6），
 * 按类从 Spring 上下文取得。smsType：common、login、regedit、forgetpwd、resetpwd、bind。
 */
public interface SmsService {

	/**
	 * 向手机号下发某类验证码
	 */
	SendSmsResVo sendSms(String phone, String smsType) throws Exception;

	/**
	 * 校验手机号收到的某类验证码，通过时返回 OK，否则返回 ERROR 及原因
	 */
	RetVo checkSmsCode(String phone, String code, String smsType) throws Exception;
}
