/*
 * Drives the WeChat QR login of one org through WechatLoginController, while the OAuth side is
 * served over real HTTP by the local WeChat server. Before the class, the org's config row is
 * pointed at that server's port. Each test then calls scan, which fetches the QR parameters,
 * follows the qrconnect page to its redirect and feeds that redirect to the callback; userinfo
 * then stores the WeChat user, and bind or doLogin finish. All calls of one test share one
 * MockHttpSession, where the per-scan state lives, so clearing it acts as another browser. After
 * each test, rows with a wxtest- nickname are deleted and the request and subject are unbound.
 */
package com.ralmedex;

import static com.ralmedex.RunningApp.jdbc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.stubs.wechat.LocalWechatServer;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.wechat.controller.WechatLoginController;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * WeChat QR login of org 1001 against the WeChat stand-in over HTTP: scan, bind with an SMS code,
 * log in; an expired access token is refreshed; a wrong SMS code, or a WeChat user this session
 * did not scan, is refused at binding.
 */
public class WechatTest {

	/**
	 * Org whose WeChat config is rewritten and for which the bind codes are sent and bound.
	 */
	private static final String ORG = "5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90";

	/**
	 * CONFIGKEY of that org's WeChat settings row in CORE_CONFIG.
	 */
	private static final String CONFIG = "954FC96EC8D04AE7BB80C173BE88FB5C";

	private static String base;

	/** The browser's session */
	private final MockHttpSession session = new MockHttpSession();

	private static WechatLoginController wechat() throws Exception {
		return AopTestUtils.getTargetObject(RunningApp.mvc().getBean(WechatLoginController.class));
	}

	/** The test stand-in listens on a free port: org 1001's setting is pointed at it. */
	@BeforeClass
	public static void pointOrgAtStandIn() throws Exception {
		// The HttpServer is read by reflection from the bean's private server field. The rewritten
		// apiBaseUrl stays in place after the class.
		HttpServer server = (HttpServer) ReflectionTestUtils.getField(RunningApp.mvc().getBean(LocalWechatServer.class), "server");
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		JSONObject config = JSON.parseObject(jdbc().queryForObject(
				"SELECT CONFIGVALUE FROM CORE_CONFIG WHERE ORGID=? AND CONFIGKEY=?", String.class, ORG, CONFIG));
		// Only apiBaseUrl changes; the other settings in the JSON are written back as parsed.
		config.put("apiBaseUrl", base);
		jdbc().update("UPDATE CORE_CONFIG SET CONFIGVALUE=? WHERE ORGID=? AND CONFIGKEY=?", config.toJSONString(), ORG, CONFIG);
	}

	@After
	public void cleanUp() throws Exception {
		// Every test scans with a nickname starting wxtest-, so this removes just the WeChat users
		// the tests created.
		jdbc().update("DELETE FROM CORE_WX_USERINFO WHERE NICKNAME LIKE 'wxtest-%'");
		// Drops the request that request() bound to the thread, so the next test does not see this
		// one's request.
		RequestContextHolder.resetRequestAttributes();
		RunningApp.unbindSubject();
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Reads kv as key, value pairs: map("a", "1", "b", "2") gives {a=1, b=2}; an odd count
		// throws on the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A request of the browser's session, bound as the filter chain and the dispatcher bind it. */
	private MockHttpServletRequest request() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		// Each call binds a fresh request on the same session and replaces the request bound
		// before.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		RunningApp.bindSubject(request, new MockHttpServletResponse());
		return request;
	}

	/** The QR parameters, the stand-in's qrconnect page as the browser follows it, then the callback's answer. */
	@SuppressWarnings("unchecked")
	private Map<String, String> scan(String user) throws Exception {
		// loginUrl is sent Base64-encoded; the login scan later gets it back decoded as /1001.
		Map<String, String> qr = (Map<String, String>) wechat().index(map("orgcode", "1001", "loginUrl",
				Base64.encodeBase64String("/1001".getBytes())), request()).getObj();
		HttpURLConnection page = (HttpURLConnection) new URL(base + "/connect/qrconnect?appid=" + qr.get("appid")
				+ "&redirect_uri=" + qr.get("redirectUri") + "&response_type=code&scope=" + qr.get("scope")
				+ "&state=" + qr.get("state") + "&user=" + user).openConnection();
		// Redirects are not followed, so the Location header, fetched when the header is read, is
		// the callback URL the server answered with, and the callback is then driven in-process.
		page.setInstanceFollowRedirects(false);
		String back = page.getHeaderField("Location");
		assertTrue(back, back.startsWith("http://localhost/web/ssologin/wechat/callback?orgcode=1001&"));
		MockHttpServletRequest request = request();
		// Each query parameter of the redirect is copied in decoded form, as a servlet container
		// would hand it to the controller.
		for (Map.Entry<String, String> p : UriComponentsBuilder.fromUriString(back).build().getQueryParams().toSingleValueMap().entrySet()) {
			request.setParameter(p.getKey(), UriUtils.decode(p.getValue(), "UTF-8"));
		}
		assertEquals("web/wechat_callback", wechat().callback(request, new MockHttpServletResponse()));
		Map<String, String> callback = (Map<String, String>) request.getAttribute("callback");
		// The state must make the round trip from the QR parameters through the server to the
		// callback.
		assertEquals(qr.get("state"), callback.get("state"));
		return callback;
	}

	/** userinfo: the WeChat user is stored; returns its RWID. */
	@SuppressWarnings("unchecked")
	private String userinfo(Map<String, String> callback) throws Exception {
		// state and openid come from the callback; the returned RWID names the CORE_WX_USERINFO
		// row that the tests query and bind.
		RetVo info = wechat().userinfo(map("state", callback.get("state"), "openid", callback.get("openid")), request());
		assertEquals(info.getMsg(), RetVo.retstate.OK, info.getState());
		return ((Map<String, String>) info.getObj()).get("RWID");
	}

	/** dobind for the admin's phone with the SMS code sent to it, or with smscode when given. */
	private RetVo bind(String rwid, String openid, String smscode) throws Exception {
		// A fresh bind code is sent on each call, so smsCode reads the newest bind message for the
		// admin's phone unless smscode overrides it.
		assertEquals(RetVo.retstate.OK, SmsTest.sms().sendBindSmsCode(SmsTest.PHONE, "", "", ORG).getState());
		String[] captcha = RunningApp.captcha();
		return wechat().doBind(map("RWID", rwid, "phone", SmsTest.PHONE, "smscode",
				smscode != null ? smscode : SmsTest.smsCode(SmsTest.PHONE, "bind"), "vcodekey", captcha[0],
				"vcode", captcha[1], "orgid", ORG, "openid", openid), request());
	}

	@Test
	public void unboundScanIsBoundWithAnSmsCodeThenLogsIn() throws Exception {
		// The first scan of a new WeChat user gets methodName bind, since no account is linked
		// yet.
		Map<String, String> callback = scan("wxtest-zhang");
		assertEquals("bind", callback.get("methodName"));
		String rwid = userinfo(callback);
		assertEquals("wxtest-zhang", jdbc().queryForObject("SELECT NICKNAME FROM CORE_WX_USERINFO WHERE RWID=?", String.class, rwid));
		RetVo bound = bind(rwid, callback.get("openid"), null);
		assertEquals(bound.getMsg(), RetVo.retstate.OK, bound.getState());

		// After binding, the same WeChat user scanned again gets methodName login and an RWID, and
		// doLogin with them logs in as the seeded admin.
		callback = scan("wxtest-zhang");
		assertEquals("login", callback.get("methodName"));
		assertEquals("/1001", callback.get("loginUrl"));
		RetVo login = wechat().doLogin(new HashMap<String, Object>(map("orgcode", "1001", "loginUrl", callback.get("loginUrl"),
				"orgid", ORG, "RWID", callback.get("RWID"))), request(), new MockHttpServletResponse());
		assertEquals(login.getMsg(), RetVo.retstate.OK, login.getState());
		assertEquals("33CE0962586841F9A477020CA6FCFFED", ((UserVo) login.getObj()).getId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void expiredAccessTokenIsRefreshed() throws Exception {
		Map<String, String> callback = scan("wxtest-li");
		// The token map is kept in the session under the openid. It is read before the refresh and
		// checked again after it, so the refresh must update this same map.
		Map<String, String> tokens = (Map<String, String>) session.getAttribute(callback.get("openid"));
		String expired = tokens.get("accessToken");
		// Sets element 2 of every token entry on the local server to 0, the change this test
		// relies on to make the issued access token expired before userinfo runs.
		for (Object[] token : ((Map<String, Object[]>) ReflectionTestUtils.getField(
				RunningApp.mvc().getBean(LocalWechatServer.class), "accessTokens")).values()) {
			token[2] = 0L;
		}
		userinfo(callback);
		assertNotEquals(expired, tokens.get("accessToken"));
	}

	@Test
	public void wrongSmsCodeIsRefusedAtBind() throws Exception {
		Map<String, String> callback = scan("wxtest-wang");
		String rwid = userinfo(callback);
		assertEquals("短信验证码错误或已失效", bind(rwid, callback.get("openid"), "wrong").getMsg());
		// A refused code leaves the WeChat row unlinked, so USER_ID stays null.
		assertNull(jdbc().queryForObject("SELECT USER_ID FROM CORE_WX_USERINFO WHERE RWID=?", String.class, rwid));

		// another browser session that did not scan this WeChat user cannot bind it
		session.clearAttributes();
		// With the session cleared, what scan stored is gone, so doBind fails to get the WeChat
		// user even with a correct code, and the row stays unlinked.
		assertEquals("获取微信用户信息失败", bind(rwid, callback.get("openid"), null).getMsg());
		assertNull(jdbc().queryForObject("SELECT USER_ID FROM CORE_WX_USERINFO WHERE RWID=?", String.class, rwid));
	}
}
