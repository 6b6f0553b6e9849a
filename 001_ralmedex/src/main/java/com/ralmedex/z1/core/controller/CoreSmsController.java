/*
 * Sends SMS verification codes for several purposes (login, registration, forgotten password,
 * password reset, account binding and a general case) and reports whether a phone number is
 * registered. Most send endpoints first look up users by phone through findByPhone and refuse when
 * the registration state does not suit the purpose. Each one then resolves an org id and reads the
 * SMS service class name from per-org config before calling commonSendSmsCode. That shared method
 * may check the image captcha, loads the named class as a bean from Context, and wraps the
 * service's state and message in a RetVo.
 */
package com.ralmedex.z1.core.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.sms.service.SmsService;
import com.ralmedex.z1.core.sms.vo.SendSmsResVo;
import com.ralmedex.z1.core.util.VerifyCodeUtil;
import com.ralmedex.z1.core.wechat.bean.WechatConfig;
import com.ralmedex.z1.core.wechat.utils.WechatLoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("core/sms")
public class CoreSmsController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(CoreSmsController.class);

	/**
	 * Used only by findByPhone, which queries users by the SHOUJH field.
	 */
	@Autowired
	private CoreUserService coreUserService;

	@ResponseBody
	@RequestMapping("/send/login/smscode")
	public RetVo sendLoginSmsCode(
			@RequestParam("phone") String phone,
			@RequestParam("vcodekey") String vcodekey,
			@RequestParam("vcode") String vcode,
			@RequestParam(name = "orgid", required = false) String orgid
	) throws Exception {
		// 检查手机号是否被注册
		List<CoreUser> list = findByPhone(phone);
		// findByPhone returns null for both a null and an empty result, so null here means no user
		// has this phone, and any list that comes back is non-empty.
		if (null == list) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "该手机号未注册，请先进行注册", null);
		}
		// 获取登录接口配置
		if (StringUtils.isBlank(orgid)) {
			// A blank request parameter falls back to the configured current org;
			// commonSendSmsCode tries the session only if this also yields a blank value.
			orgid = Context.getInstance().config.getCurrentOrgID();
		}
		// A missing or blank class name is not rejected here but in commonSendSmsCode; login,
		// regedit and common read this same key, while forgetpwd and resetpwd read a different
		// one.
		String smsServiceClassName = Context.getInstance().config.getConfig(orgid, "0E35E6BD4A0642A68F19C95EDA49ECA2");
		return commonSendSmsCode(phone, vcodekey, vcode, "login", smsServiceClassName, orgid);
	}

	@ResponseBody
	@RequestMapping("/send/regedit/smscode")
	public RetVo sendRegeditSmsCode(
			@RequestParam("phone") String phone,
			@RequestParam("vcodekey") String vcodekey,
			@RequestParam("vcode") String vcode,
			@RequestParam(name = "orgid", required = false) String orgid
	) throws Exception {
		// 检查手机号是否被注册
		List<CoreUser> list = findByPhone(phone);
		// Registration is refused as soon as at least one user already has this phone.
		if (null != list && list.size() > 0) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "该手机号已注册，不可重复注册", null);
		}
		// 获取登录接口配置
		if (StringUtils.isBlank(orgid)) {
			orgid = Context.getInstance().config.getCurrentOrgID();
		}
		String smsServiceClassName = Context.getInstance().config.getConfig(orgid, "0E35E6BD4A0642A68F19C95EDA49ECA2");
		return commonSendSmsCode(phone, vcodekey, vcode, "regedit", smsServiceClassName, orgid);
	}

	@ResponseBody
	@RequestMapping(value = "/send/forgetpwd/smscode", method = RequestMethod.GET)
	public RetVo sendForgetPwdSmsCode(
			@RequestParam("phone") String phone,
			@RequestParam("vcodekey") String vcodekey,
			@RequestParam("vcode") String vcode,
			@RequestParam(name = "orgid", required = false) String orgid
	) throws Exception {
		// 检查手机号是否被注册
		List<CoreUser> list = findByPhone(phone);
		if (null == list) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "发送失败：该手机号未注册", null);
		}
		// Exactly one account must own the phone: none is rejected above and two or more are
		// rejected here.
		if (list.size() > 1) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "发送失败：该手机号重复注册", null);
		}
		// 获取重置密码接口配置
		if (StringUtils.isBlank(orgid)) {
			orgid = Context.getInstance().config.getCurrentOrgID();
		}
		String smsServiceClassName = Context.getInstance().config.getConfig(orgid, "AE4BCDCF0D3F49438F2814DDD987C6F6");
		return commonSendSmsCode(phone, vcodekey, vcode, "forgetpwd", smsServiceClassName, orgid);
	}

	@RequestMapping("/send/resetpwd/smscode")
	@ResponseBody
	public RetVo sendResetPwdSmsCode(
			@RequestParam("vcodekey") String vcodekey,
			@RequestParam("vcode") String vcode,
			@RequestParam(name = "orgid", required = false) String orgid
	) throws Exception {
		// The phone is taken from the logged-in user's record, not from the request, so the code
		// can only go to the current user's own number.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if (null == user) {
			logger.info("发送重置密码的短信验证码失败：用户未登录");
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "用户未登录，请重新登录", null);
		}
		String phone = user.getUserCursor().getSHOUJH();
		// An account with no phone on record gets an error before any config is read.
		if (StringUtils.isBlank(phone)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "用户未绑定手机号", null);
		}
		// 获取重置密码接口配置
		if (StringUtils.isBlank(orgid)) {
			orgid = Context.getInstance().config.getCurrentOrgID();
		}
		String smsServiceClassName = Context.getInstance().config.getConfig(orgid, "AE4BCDCF0D3F49438F2814DDD987C6F6");
		return commonSendSmsCode(phone, vcodekey, vcode, "resetpwd", smsServiceClassName, orgid);
	}

	@RequestMapping("/send/bind/smscode")
	@ResponseBody
	public RetVo sendBindSmsCode(
			@RequestParam("phone") String phone,
			@RequestParam("vcodekey") String vcodekey,
			@RequestParam("vcode") String vcode,
			@RequestParam(name = "orgid", required = false) String orgid
	) throws Exception {
		// 检查手机号是否被注册
		List<CoreUser> list = findByPhone(phone);
		if (null == list) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "该手机号未注册，无法绑定用户", null);
		}
		// 获取登录接口配置
		if (StringUtils.isBlank(orgid)) {
			orgid = Context.getInstance().config.getCurrentOrgID();
		}
		String smsServiceClassName = null;
		// When the org's WeChat config names a non-blank implementation class, that class is used.
		// If the config is null or its class is blank, the login config key is used instead.
		WechatConfig config = WechatLoginUtil.getWechatConfigByOrgid(orgid);
		if (null != config && !StringUtils.isBlank(config.getInterfaceImplClass())) {
			smsServiceClassName = config.getInterfaceImplClass();
		} else {
			smsServiceClassName = Context.getInstance().config.getConfig(orgid, "0E35E6BD4A0642A68F19C95EDA49ECA2");
		}

		return commonSendSmsCode(phone, vcodekey, vcode, "bind", smsServiceClassName, orgid);
	}

	@RequestMapping("/send/common/smscode")
	@ResponseBody
	public RetVo sendComonSmsCode(
			@RequestParam("phone") String phone,
			@RequestParam("vcodekey") String vcodekey,
			@RequestParam("vcode") String vcode,
			@RequestParam(name = "orgid", required = false) String orgid
	) throws Exception {
		// 获取登录接口配置
		if (StringUtils.isBlank(orgid)) {
			orgid = Context.getInstance().config.getCurrentOrgID();
		}
		// No registration check is made for the common purpose, so any phone number may receive a
		// code.
		String smsServiceClassName = Context.getInstance().config.getConfig(orgid, "0E35E6BD4A0642A68F19C95EDA49ECA2");

		return commonSendSmsCode(phone, vcodekey, vcode, "common", smsServiceClassName, orgid);
	}

	// common: 通用验证码
	// login: 登录用验证码
	// regedit: 注册用验证码
	// forgetpwd: 忘记密码用验证码
	// resetpwd: 重置密码用验证码
	// bind: 绑定账号用验证码
	private RetVo commonSendSmsCode(String phone, String vcodekey, String vcode, String smsType, String smsServiceClassName, String orgid) throws Exception {
		// The org id passed in comes first; the session attribute "orgid" is only a fallback.
		if (StringUtils.isBlank(orgid)) {
			//通过session获取orgid
			orgid = (String) Context.getInstance().securityService.getCurrentSession().getAttribute("orgid");
		}
		if (StringUtils.isBlank(orgid)) {
			logger.info("短信验证码下发失败：session中无法获取到单位预算代码");
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的预算代码", null);
		}
		// The captcha is checked only when this value is exactly "1"; null or any other value
		// skips the check.
		String vcodeEnabled = Context.getInstance().config.getConfig(orgid, "798EFF7D10A2417D825E6FF457C02842");
		// 检查验证码
		if ("1".equals(vcodeEnabled)
				&& !checkVCode(vcodekey, vcode)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "图形验证码错误", null);
		}
		// 下发验证码
		if (StringUtils.isBlank(smsServiceClassName)) {
			logger.error("短信发送失败：未配置短信服务平台接口类");
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "验证码发送失败：未配置短信服务平台接口类", null);
		}
		// A name that does not resolve to a class makes Class.forName throw, and the exception
		// leaves the handler instead of becoming an error RetVo.
		Class smsServiceClass = Class.forName(smsServiceClassName);
		SmsService smsService = (SmsService) Context.getInstance().getBean(smsServiceClass);
		if (null == smsService) {
			logger.error("无法获取短信服务平台类：{}", smsServiceClassName);
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "验证码发送失败：无法获取短信服务平台接口类", null);
		}
		// smsType passes the purpose string, such as "login" or "bind", through to the service.
		SendSmsResVo smsResVo = smsService.sendSms(phone, smsType);

		// The result copies the service's state and message and carries no data object.
		return RetVo.getNewInstance(smsResVo.getState(), smsResVo.getMsg(), null);
	}

	/**
	 * A blank vcode fails at once without calling VerifyCodeUtil; otherwise the result is whatever
	 * checkValidCode returns for this key and code.
	 */
	private boolean checkVCode(String vcodekey, String vcode) throws Exception {
		if (StringUtils.isBlank(vcode)) {
			return false;
		}
		if (VerifyCodeUtil.checkValidCode(vcodekey, vcode, false)) {
			return true;
		}
		return false;
	}

	/**
	 * Normalises an empty result to null so callers can test registration with a single null
	 * check.
	 */
	private List<CoreUser> findByPhone(String phone) throws Exception {
		List<CoreUser> list = this.coreUserService.findList(ImmutableMap.of("SHOUJH", phone));
		if (null != list && list.size() > 0) {
			return list;
		}

		return null;
	}

	/**
	 * The state is OK whether or not the phone is registered. Callers read obj.hasExisted instead,
	 * which is 0 when the phone is unregistered and otherwise the number of matching users; two
	 * accounts sharing a phone give 2.
	 */
	@RequestMapping(value = "/phone/hasexisted", method = RequestMethod.GET)
	@ResponseBody
	public RetVo hasExisted(@RequestParam("phone") String phone) throws Exception {
		List<CoreUser> users = findByPhone(phone);
		Map<String, Integer> map = new HashMap<>(1);
		map.put("hasExisted", 0);
		RetVo retVo = RetVo.getNewInstance(RetVo.retstate.OK, "该手机号未注册", null);
		if (null != users && users.size() > 0) {
			retVo.setState(RetVo.retstate.OK);
			retVo.setMsg("该手机号已注册");
			map.put("hasExisted", users.size());
		}
		retVo.setObj(map);
		return retVo;
	}

	/**
	 * Builds two template description maps, each with varName "code", type "smsCode" and
	 * one-element templateIds and signNames lists, and prints them to standard output as a JSON
	 * array.
	 */
	public static void main(String[] args){
		List<Map<String,Object>> list = new ArrayList<>();
		Map<String,Object> map = null;
		List<String> items = null;
		// 验证码模板
		map = new HashMap<>(4);
		map.put("varName","code");
		map.put("type","smsCode");
		items = new ArrayList<>();
		items.add("SMS_172595379");
		map.put("templateIds",items);
		items = new ArrayList<>();
		items.add("示例签名");
		map.put("signNames",items);
		list.add(map);

		map = new HashMap<>(4);
		map.put("varName","code");
		map.put("type","smsCode");
		items = new ArrayList<>();
		items.add("SMS_172595370");
		map.put("templateIds",items);
		items = new ArrayList<>();
		items.add("示例签名");
		map.put("signNames",items);
		list.add(map);

		System.out.println(JSONObject.toJSONString(list));

	}
}
