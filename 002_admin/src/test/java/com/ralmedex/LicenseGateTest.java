/*
 * Tests the licence gate through the whole servlet with no licence files present. Page handlers
 * are redirected to the licence page, carrying orgcode over from a cookie or a parameter. JSON and
 * paged handlers answer state ERROR. The licence page itself shows a machine code and the same
 * refusal that LicenseService gives.
 */
package com.ralmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.security.license.LicenseService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Without licence files every gated handler is refused, and the licence page shows the machine
 * code and the refusal message.
 */
public class LicenseGateTest {

	/**
	 * Sends a mock request through RunningApp's servlet rather than calling a controller, so
	 * request mapping and the gate in front of handlers both apply.
	 */
	private static MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		RunningApp.servlet().service(request, response);
		return response;
	}

	@Test
	public void viewHandlerIsRedirectedToTheLicencePage() throws Exception {
		// Without an orgcode the redirect has no query; an orgcode cookie or request parameter is
		// appended to it.
		assertEquals("/core/security/license/", call(new MockHttpServletRequest("GET", "/")).getRedirectedUrl());

		MockHttpServletRequest withCookie = new MockHttpServletRequest("GET", "/about");
		withCookie.setCookies(new Cookie("orgcode", "1001"));
		assertEquals("/core/security/license/?orgcode=1001", call(withCookie).getRedirectedUrl());

		MockHttpServletRequest withParam = new MockHttpServletRequest("GET", "/info");
		withParam.setParameter("orgcode", "2002");
		assertEquals("/core/security/license/?orgcode=2002", call(withParam).getRedirectedUrl());
	}

	@Test
	public void jsonHandlerAnswersLicenceError() throws Exception {
		MockHttpServletResponse response = call(new MockHttpServletRequest("GET", "/dircetlogout"));
		JSONObject body = JSON.parseObject(response.getContentAsString());
		assertEquals("ERROR", body.getString("state"));
		assertTrue(body.getString("msg").length() > 0);
		// a paged (RetPageVo) handler is refused the same way
		MockHttpServletResponse paged = call(new MockHttpServletRequest("GET", "/core/plan/query"));
		assertEquals("ERROR", JSON.parseObject(paged.getContentAsString()).getString("state"));
	}

	@Test
	public void licencePageShowsMachineCodeAndRefusal() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/core/security/license/");
		request.setParameter("orgcode", "1001");
		String page = call(request).getContentAsString();
		Matcher code = Pattern.compile("<code id=\"machineCode\">([^<]*)</code>").matcher(page);
		assertTrue(page, code.find());
		// The machine code must be eight dash-separated groups of four uppercase hex digits.
		assertTrue(code.group(1), code.group(1).matches("[0-9A-F]{4}(-[0-9A-F]{4}){7}"));
		// checkLicense with null yields the refusal that the page must embed word for word.
		String refusal = LicenseService.checkLicense(null).getMsg();
		assertTrue(page.contains("<span id=\"msg\">" + refusal + "</span>"));
		// The page links back to the path of the orgcode it was given.
		assertTrue(page.contains("href=\"/1001\""));
	}
}
