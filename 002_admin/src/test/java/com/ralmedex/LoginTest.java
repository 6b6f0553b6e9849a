/*
 * Login and session tests through Shiro. RunningApp performs the logins and binds subjects to mock
 * requests, and a later request reuses a session through the RALMEDEXSID cookie plus a tokenId
 * choosing the user in it. Results are checked in the RetVo, in the security service's current
 * user and in the database through JDBC. Tests that change shared state, such as the admin's error
 * count or the single-login config entry, restore it in finally, and the subject is unbound after
 * each test.
 */
package com.ralmedex;

import static com.ralmedex.RunningApp.jdbc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.controller.CoreSecurityController;
import com.ralmedex.z1.core.security.SecurityConst;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.web.controller.CoreWebHomeController;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.mgt.SessionsSecurityManager;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Login through Shiro with the seeded admin, the lock after wrong passwords, the captcha, the
 * session and token of later requests, menus, role switch, online users, kill, logout and
 * single login.
 */
public class LoginTest {

	private static final String ADMIN = "33CE0962586841F9A477020CA6FCFFED";

	/**
	 * Each call takes the controller from the MVC context and unwraps its proxy.
	 */
	private static CoreSecurityController security() throws Exception {
		return AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreSecurityController.class));
	}

	private static CoreWebHomeController home() throws Exception {
		return AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreWebHomeController.class));
	}

	@After
	public void unbind() {
		RunningApp.unbindSubject();
	}

	/** A later request of the session whose cookie is in login, choosing the user by tokenId. */
	private static MockHttpServletRequest later(MockHttpServletResponse login, String tokenId) throws Exception {
		// Only the session cookie is copied from the login response; binding the subject makes the
		// security service answer for this request.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(login.getCookie("RALMEDEXSID"));
		request.setParameter("tokenId", tokenId);
		RunningApp.bindSubject(request, new MockHttpServletResponse());
		return request;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void adminLogsInAndLaterRequestsSeeUserAndMenus() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		RetVo ret = RunningApp.login(RunningApp.loginRequest("admin", "123456"), response);
		assertEquals(ret.getMsg(), RetVo.retstate.OK, ret.getState());
		UserVo user = (UserVo) ret.getObj();
		assertEquals(ADMIN, user.getId());
		assertEquals("E555C6219EAD42A69C7DD216528B3F28", user.getCurrentRoleId());
		assertNotNull(user.getTokenId());
		// The login response also sets an orgcode cookie, here 1001.
		assertEquals("1001", response.getCookie("orgcode").getValue());

		// The token finds the same user in a later request. The admin's menus are one top entry
		// with five children, and an Android User-Agent switches to a different top menu.
		MockHttpServletRequest request = later(response, user.getTokenId());
		assertEquals(user.getTokenId(), Context.getInstance().securityService.getCurrentUser().getTokenId());
		List<Map<String, Object>> menus = (List<Map<String, Object>>) security().querymenuauth(request).getObj();
		assertEquals(1, menus.size());
		assertEquals("系统管理", menus.get(0).get("title"));
		assertEquals(5, ((List<?>) menus.get(0).get("children")).size());
		request.addHeader("User-Agent", "Android");
		menus = (List<Map<String, Object>>) security().querymenuauth(request).getObj();
		assertEquals("手机端", menus.get(0).get("title"));
	}

	@Test
	public void wrongPasswordIsCountedAndLocksAfterTheConfiguredCount() throws Exception {
		try {
			// Each of the first four wrong passwords raises ERRORNUM by one and gives the plain
			// error. The fifth returns the lock message (5 attempts, 300 seconds), after which
			// even the right password is refused as locked.
			for (int i = 1; i < 5; i++) {
				assertEquals("用户名或密码错误！", RunningApp.login(RunningApp.loginRequest("admin", "bad"), new MockHttpServletResponse()).getMsg());
				assertEquals(Integer.valueOf(i), jdbc().queryForObject("SELECT ERRORNUM FROM CORE_USER WHERE RWID=?", Integer.class, ADMIN));
			}
			assertEquals("连续5次密码输入错误，请300秒后再登录！", RunningApp.login(RunningApp.loginRequest("admin", "bad"), new MockHttpServletResponse()).getMsg());
			RetVo locked = RunningApp.login(RunningApp.loginRequest("admin", "123456"), new MockHttpServletResponse());
			assertTrue(locked.getMsg(), locked.getMsg().startsWith("用户已被锁定"));

			// the lock has run out: five more wrong passwords lock the account again
			jdbc().update("UPDATE CORE_USER SET LOCKTIME=DATE_SUB(NOW(), INTERVAL 10 MINUTE) WHERE RWID=?", ADMIN);
			for (int i = 1; i < 5; i++) {
				assertEquals("用户名或密码错误！", RunningApp.login(RunningApp.loginRequest("admin", "bad"), new MockHttpServletResponse()).getMsg());
			}
			assertEquals("连续5次密码输入错误，请300秒后再登录！", RunningApp.login(RunningApp.loginRequest("admin", "bad"), new MockHttpServletResponse()).getMsg());
		} finally {
			// Clears the count and the lock so later tests can log in as the admin.
			jdbc().update("UPDATE CORE_USER SET ERRORNUM=0, LOCKTIME=NULL WHERE RWID=?", ADMIN);
		}
	}

	@Test
	public void wrongCaptchaIsRefused() throws Exception {
		MockHttpServletRequest request = RunningApp.loginRequest("admin", "123456");
		// A wrong captcha code is refused with the captcha message, even with the right password.
		request.setParameter("validCode", "0");
		RetVo ret = RunningApp.login(request, new MockHttpServletResponse());
		assertEquals(RetVo.retstate.ERROR, ret.getState());
		assertEquals("错误的验证码", ret.getMsg());
	}

	/** The PNG that a CoreWebHomeController image handler answers through the MVC context's handler adapter. */
	private static BufferedImage image(String method, Class<?> first, String param, String value) throws Exception {
		// The HandlerMethod is built for method(first, HttpServletResponse), so the controller
		// must have exactly that signature. The adapter then binds the request parameter and
		// writes the image into the response.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/core/" + method);
		request.setParameter(param, value);
		MockHttpServletResponse response = new MockHttpServletResponse();
		HandlerMethod handler = new HandlerMethod(home(), method, first, HttpServletResponse.class);
		RunningApp.mvc().getBean(RequestMappingHandlerAdapter.class).handle(request, response, handler);
		assertEquals(200, response.getStatus());
		assertEquals("image/png", response.getContentType());
		return ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
	}

	private static String qr(BufferedImage image) throws Exception {
		// Reads a QR code from the image with ZXing; decode throws when none is found.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
	}

	@Test
	public void captchaAndQrCodesArriveAsWholePngs() throws Exception {
		assertNotNull(image("vcode", String.class, "vcodekey", "K"));
		// appsetQr encodes its content parameter unchanged, while appdowdQr encodes an address
		// looked up for the given unit, here the local server root.
		assertEquals("ralmedex://set?a=1", qr(image("appsetQr", HttpServletRequest.class, "content", "ralmedex://set?a=1")));
		assertEquals("http://localhost:8080/", qr(image("appdowdQr", HttpServletRequest.class, "orgid", "5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90")));
	}

	@Test
	public void switchRoleChangesRoleAndDept() throws Exception {
		// Adds a second department-role link for the admin, so there is a record to switch to. The
		// finally block removes it and the admin's CORE_USER_EXT row.
		jdbc().update("INSERT INTO CORE_USERDEPT (RWID, USERID, DEPTID, ROLEID, ORGID, ISZFZ) VALUES ('TESTSWITCHROLE', ?, "
				+ "'0A2EB35105C443B7A32AE916EBCE608F', '5CF2B960E5A74CCA918B1089A6883A23', '9C876276D8884BFF94DF343E2A4EED7D', 0)", ADMIN);
		try {
			MockHttpServletResponse response = new MockHttpServletResponse();
			UserVo user = (UserVo) RunningApp.login(RunningApp.loginRequest("admin", "123456"), response).getObj();
			later(response, user.getTokenId());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("roleid", "5CF2B960E5A74CCA918B1089A6883A23");
			// With an empty deptid, the department comes from the link record: the current
			// department becomes the inserted one with code 02, and the new role has no rights.
			params.put("deptid", "");
			assertEquals(RetVo.retstate.OK, home().switchRole(params).getState());
			UserVo current = Context.getInstance().securityService.getCurrentUser();
			assertEquals("普通用户", current.getCurrentRoleName());
			assertEquals("0A2EB35105C443B7A32AE916EBCE608F", current.getCurrentDeptId());
			assertEquals("02", current.getCurrentDeptCode());
			assertTrue(current.getRightRes().isEmpty());
		} finally {
			jdbc().update("DELETE FROM CORE_USERDEPT WHERE RWID='TESTSWITCHROLE'");
			jdbc().update("DELETE FROM CORE_USER_EXT WHERE RWID=?", ADMIN);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void onlineUserIsListedAndKilled() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		UserVo user = (UserVo) RunningApp.login(RunningApp.loginRequest("admin", "123456"), response).getObj();
		later(response, user.getTokenId());
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("ORGID", "9C876276D8884BFF94DF343E2A4EED7D");
		CoreUser online = null;
		// The session's own entry among the online users is picked by tokenId; after kill, the
		// same cookie and token resolve to no current user.
		for (CoreUser u : (List<CoreUser>) security().queryOnlineUser(query).getObj()) {
			if (user.getTokenId().equals(u.getTOKENID())) {
				online = u;
			}
		}
		assertNotNull(online);
		ArrayList<CoreUser> kill = new ArrayList<CoreUser>();
		kill.add(online);
		security().kill(kill);
		later(response, user.getTokenId());
		assertNull(Context.getInstance().securityService.getCurrentUser());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sessionHoldingOneUserVoIsListedAndEndedBySingleLogin() throws Exception {
		// Stores a lone UserVo as the session's current user without a login, then unbinds, so the
		// session exists only in the session DAO.
		RunningApp.bindSubject(new MockHttpServletRequest(), new MockHttpServletResponse());
		UserVo bare = new UserVo();
		bare.setId(ADMIN);
		bare.setTokenId("BARETOKEN");
		bare.setCurrentOrgId("9C876276D8884BFF94DF343E2A4EED7D");
		bare.setUserCursor(new CoreUser());
		Context.getInstance().securityService.setSessionAttribute(SecurityConst.CURRENT_USER, bare);
		Serializable id = SecurityUtils.getSubject().getSession().getId();
		RunningApp.unbindSubject();
		// The session DAO is reached through the Shiro security manager, so the session can be
		// read back by id after the login.
		SessionDAO sessions = ((DefaultWebSessionManager) ((SessionsSecurityManager) RunningApp.mvc().getBean(SecurityManager.class)).getSessionManager()).getSessionDAO();
		// Sets to 1 the same config entry that singleLoginEndsTheOtherSession uses.
		jdbc().update("REPLACE INTO CORE_CONFIG (ORGID, CONFIGKEY, CONFIGVALUE) VALUES ('5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90', '8A460D4358AF486AB91494ECB3CBC5E0', '1')");
		try {
			Map<String, Object> query = new HashMap<String, Object>();
			query.put("ORGID", "9C876276D8884BFF94DF343E2A4EED7D");
			assertTrue(((List<CoreUser>) security().queryOnlineUser(query).getObj()).stream().anyMatch(u -> "BARETOKEN".equals(u.getTOKENID())));
			RetVo login = RunningApp.login(RunningApp.loginRequest("admin", "123456"), new MockHttpServletResponse());
			assertEquals(login.getMsg(), RetVo.retstate.OK, login.getState());
			// With that entry on, a login ends the stored session by setting its timeout to 0.
			assertEquals(0, sessions.readSession(id).getTimeout());
		} finally {
			jdbc().update("DELETE FROM CORE_CONFIG WHERE ORGID='5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90' AND CONFIGKEY='8A460D4358AF486AB91494ECB3CBC5E0'");
			// Deleting the session keeps it out of the online-user lists of later tests.
			sessions.delete(sessions.readSession(id));
		}
	}

	@Test
	public void duplicateRoleDeptRecordsGiveNoRights() throws Exception {
		// Counts the department-level role records for the admin's role, which have no USERID.
		String roleDept = "SELECT COUNT(*) FROM CORE_USERDEPT WHERE ROLEID='E555C6219EAD42A69C7DD216528B3F28' AND ORGID='9C876276D8884BFF94DF343E2A4EED7D'"
				+ " AND DEPTID='965EA1170DA24FCB8E81E2964B95884E' AND USERID IS NULL";
		assertFalse(RunningApp.loginAdmin().getRightRes().isEmpty()); // makes the department's role record when it is missing
		assertEquals(Integer.valueOf(1), jdbc().queryForObject(roleDept, Integer.class));
		// A second identical record under a fixed RWID makes the rights lookup fail; finally
		// removes it.
		jdbc().update("INSERT INTO CORE_USERDEPT (RWID, ROLEID, ORGID, DEPTID) VALUES ('TESTDUPROLEDEPT', 'E555C6219EAD42A69C7DD216528B3F28', "
				+ "'9C876276D8884BFF94DF343E2A4EED7D', '965EA1170DA24FCB8E81E2964B95884E')");
		try {
			// Unbinding makes the next login start a fresh session instead of reusing the current
			// one.
			RunningApp.unbindSubject();
			RetVo ret = RunningApp.login(RunningApp.loginRequest("admin", "123456"), new MockHttpServletResponse());
			// the rights lookup fails, so the user gets no rights rather than those of a partial lookup
			assertTrue(((UserVo) ret.getObj()).getRightRes().isEmpty());
		} finally {
			jdbc().update("DELETE FROM CORE_USERDEPT WHERE RWID='TESTDUPROLEDEPT'");
		}
	}

	@Test
	public void logoutRedirectsToLoginPageEndsSessionAndWritesSyslog() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		UserVo user = (UserVo) RunningApp.login(RunningApp.loginRequest("admin", "123456"), response).getObj();
		// Counts the admin's logout log entries, so exactly one new entry is expected.
		String count = "SELECT COUNT(*) FROM CORE_SYSLOG WHERE USERID=? AND BEIZ='用户【系统管理员】登出'";
		int logs = jdbc().queryForObject(count, Integer.class, ADMIN);
		// Logout redirects to the login path of orgcode 1001 and ends the session, so the old
		// cookie and token give no user. An anonymous request with only the orgcode cookie gets
		// the same redirect.
		assertEquals("redirect:/1001", home().logOutToLogin(later(response, user.getTokenId())));
		assertEquals(logs + 1, (int) jdbc().queryForObject(count, Integer.class, ADMIN));
		later(response, user.getTokenId());
		assertNull(Context.getInstance().securityService.getCurrentUser());

		MockHttpServletRequest anonymous = new MockHttpServletRequest();
		anonymous.setCookies(new Cookie("orgcode", "1001"));
		RunningApp.bindSubject(anonymous, new MockHttpServletResponse());
		assertEquals("redirect:/1001", home().logOutToLogin(anonymous));
	}

	@Test
	public void singleLoginEndsTheOtherSession() throws Exception {
		// With the single-login entry on, a second admin login ends the first session: the first
		// cookie and token no longer give a user, and the two tokens differ.
		jdbc().update("REPLACE INTO CORE_CONFIG (ORGID, CONFIGKEY, CONFIGVALUE) VALUES ('5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90', '8A460D4358AF486AB91494ECB3CBC5E0', '1')");
		try {
			MockHttpServletResponse first = new MockHttpServletResponse();
			UserVo user = (UserVo) RunningApp.login(RunningApp.loginRequest("admin", "123456"), first).getObj();
			UserVo second = RunningApp.loginAdmin();
			assertNotNull(Context.getInstance().securityService.getCurrentUser());
			later(first, user.getTokenId());
			assertNull(Context.getInstance().securityService.getCurrentUser());
			assertFalse(user.getTokenId().equals(second.getTokenId()));
		} finally {
			jdbc().update("DELETE FROM CORE_CONFIG WHERE ORGID='5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90' AND CONFIGKEY='8A460D4358AF486AB91494ECB3CBC5E0'");
		}
	}
}
