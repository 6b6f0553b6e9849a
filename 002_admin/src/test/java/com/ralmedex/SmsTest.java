/*
 * Exercises the SMS code flows end to end: codes are sent through CoreSmsController, read back
 * from the local SMS service's outbox file by smsCode, then submitted to the SMS login or to the
 * forgotten password reset. WechatTest reuses sms, smsCode and PHONE for its binding step.
 * Controllers are unwrapped with AopTestUtils, so calls go to the controller object itself rather
 * than through its Spring proxy, and the subject is unbound after each test.
 */
package com.ralmedex;

import static org.junit.Assert.assertEquals;

import com.ralmedex.admin.controller.CoreUserController;
import com.ralmedex.stubs.sms.LocalSmsService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.controller.CoreSmsController;
import com.ralmedex.z1.core.security.entity.UserVo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;

/**
 * SMS codes from the SMS stand-in: SMS login (the code once), sending for an unregistered phone,
 * and the forgotten password reset with a code.
 */
public class SmsTest {

	/** The seeded admin's phone */
	static final String PHONE = "13900001001";

	/**
	 * Org id passed as the last argument of each send call here; the password reset form also
	 * sends it as orgid.
	 */
	private static final String HEAD_ORG = "9C876276D8884BFF94DF343E2A4EED7D";

	static CoreSmsController sms() throws Exception {
		return AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreSmsController.class));
	}

	/** The code of the last message for phone and type in the stand-in's outbox, as the phone's owner reads it. */
	static String smsCode(String phone, String type) throws Exception {
		// The pattern takes the phone, the type in brackets, any non-digits, then exactly six
		// digits, so a line such as 13900001001 [login] code 123456 yields 123456. The whole
		// outbox is reread on every call.
		Matcher m = Pattern.compile(phone + " \\[" + type + "\\] \\D*(\\d{6})")
				.matcher(FileUtils.readFileToString(LocalSmsService.OUTBOX, StandardCharsets.UTF_8));
		String code = null;
		// Every match is walked and the last one kept, so the newest message beats older codes for
		// the same phone and type; null comes back when none matches.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	@After
	public void unbind() {
		RunningApp.unbindSubject();
	}

	/**
	 * Builds the SMS variant of the login form: isSms 1, the phone as the account and the code in
	 * smsCode, for org code 0000.
	 */
	private static RetVo smsLogin(String code) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/core/security/login");
		request.setParameter("orgCode", "0000");
		request.setParameter("isSms", "1");
		request.setParameter("ZHANGHM", PHONE);
		request.setParameter("smsCode", code);
		return RunningApp.login(request, new MockHttpServletResponse());
	}

	@Test
	public void smsCodeLogsInOnceAndAWrongCodeIsRefused() throws Exception {
		assertEquals(RetVo.retstate.OK, sms().sendLoginSmsCode(PHONE, "", "", HEAD_ORG).getState());
		String code = smsCode(PHONE, "login");
		// A wrong code is refused before the real one is used, and the real code used again after
		// a successful login gets the same refusal, which shows each code works once.
		assertEquals("短信验证码错误或已失效", smsLogin("wrong").getMsg());
		RetVo ret = smsLogin(code);
		assertEquals(ret.getMsg(), RetVo.retstate.OK, ret.getState());
		assertEquals("33CE0962586841F9A477020CA6FCFFED", ((UserVo) ret.getObj()).getId());
		assertEquals("短信验证码错误或已失效", smsLogin(code).getMsg());
	}

	@Test
	public void loginCodeForAnUnregisteredPhoneIsRefused() throws Exception {
		RetVo ret = sms().sendLoginSmsCode("13900009999", "", "", HEAD_ORG);
		assertEquals(RetVo.retstate.ERROR, ret.getState());
		assertEquals("该手机号未注册，请先进行注册", ret.getMsg());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		JdbcTemplate jdbc = RunningApp.mvc().getBean(JdbcTemplate.class);
		// The new password as an uppercase MD5 hex digest, the form in which PSW is compared
		// below.
		String psw = DigestUtils.md5Hex("654321").toUpperCase();
		try {
			String[] captcha = RunningApp.captcha();
			assertEquals(RetVo.retstate.OK, sms().sendForgetPwdSmsCode(PHONE, captcha[0], captcha[1], HEAD_ORG).getState());
			Map<String, Object> form = new HashMap<String, Object>();
			form.put("cellphone", PHONE);
			form.put("PSW", psw);
			form.put("repass", psw);
			form.put("vcodekey", captcha[0]);
			form.put("vercode", captcha[1]);
			form.put("phonecode", smsCode(PHONE, "forgetpwd"));
			form.put("orgid", HEAD_ORG);
			// The reset needs the captcha pair, the code from the forgetpwd message and matching
			// PSW and repass; success is checked in the database, not in a return value.
			AopTestUtils.<CoreUserController>getTargetObject(RunningApp.mvc().getBean(CoreUserController.class)).forgetPsw(form);
			assertEquals(psw, jdbc.queryForObject("SELECT PSW FROM CORE_USER WHERE SHOUJH=?", String.class, PHONE));
		} finally {
			// Runs even when an assertion fails, writing a fixed hash back to PSW so later tests
			// find the same value whatever happened here.
			jdbc.update("UPDATE CORE_USER SET PSW='E10ADC3949BA59ABBE56E057F20F883E' WHERE SHOUJH=?", PHONE);
		}
	}
}
