package com.ralmedex;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.controller.CoreSecurityController;
import com.ralmedex.z1.core.framework.ZlContextLoaderListener;
import com.ralmedex.z1.core.framework.ZlDispatcherServlet;
import com.ralmedex.z1.core.security.SecurityServiceImpl;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.util.VerifyCodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContextEvent;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.subject.WebSubject;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.AopTestUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the application once per test JVM the way web.xml does: the root context through
 * ZlContextLoaderListener, then ZlDispatcherServlet "springmvc", on a copy of the webapp.
 */
public final class RunningApp {

	private static ZlDispatcherServlet servlet;

	private RunningApp() {
	}

	public static synchronized ZlDispatcherServlet servlet() throws Exception {
		if (servlet == null) {
			File webapp = new File("target/test-webapp");
			FileUtils.deleteQuietly(webapp);
			FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
			MockServletContext sc = new MockServletContext("file:" + webapp.getAbsolutePath(), new DefaultResourceLoader());
			sc.addInitParameter("contextConfigLocation", "classpath*:applicationContext*.xml");
			new ZlContextLoaderListener().contextInitialized(new ServletContextEvent(sc));
			MockServletConfig config = new MockServletConfig(sc, "springmvc");
			config.addInitParameter("contextConfigLocation", "classpath:springmvc-servlet.xml");
			ZlDispatcherServlet s = new ZlDispatcherServlet();
			s.init(config);
			servlet = s;
		}
		return servlet;
	}

	public static WebApplicationContext mvc() throws Exception {
		return servlet().getWebApplicationContext();
	}

	/**
	 * Does for a mock request what the Shiro filter and BaseAspect do for a real one: binds a
	 * WebSubject (its session comes from the request's session cookie) and the tokenId parameter.
	 */
	public static void bindSubject(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
		ThreadContext.bind(new WebSubject.Builder(mvc().getBean(SecurityManager.class), request, response).buildWebSubject());
		SecurityServiceImpl.setTokenId(request.getParameter("tokenId"));
	}

	/** Ends what bindSubject began, as the end of a request does; call it after each test that binds. */
	public static void unbindSubject() {
		ThreadContext.remove();
		SecurityServiceImpl.cleanTakenThreadLocal();
	}

	/** A new captcha as its image endpoint makes it: {vcodekey, code}. */
	@SuppressWarnings("unchecked")
	public static String[] captcha() throws Exception {
		String key = UUID.randomUUID().toString();
		VerifyCodeUtil.outputImage(key, new ByteArrayOutputStream());
		Field codes = VerifyCodeUtil.class.getDeclaredField("codes");
		codes.setAccessible(true);
		return new String[] { key, (String) ((Map<String, Object[]>) codes.get(null)).get(key)[0] };
	}

	/** A login request for org 1001 with the MD5 of the password and the right captcha code. */
	public static MockHttpServletRequest loginRequest(String zhanghm, String password) throws Exception {
		String[] captcha = captcha();
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/core/security/login");
		request.setParameter("orgCode", "1001");
		request.setParameter("loginUrl", "/1001");
		request.setParameter("ZHANGHM", zhanghm);
		request.setParameter("PSW", DigestUtils.md5Hex(password).toUpperCase());
		request.setParameter("vcodekey", captcha[0]);
		request.setParameter("validCode", captcha[1]);
		return request;
	}

	/** Logs in through CoreSecurityController's target in a new session; the session cookie lands in response. */
	public static RetVo login(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
		bindSubject(request, response);
		CoreUser user = new CoreUser();
		user.setZHANGHM(request.getParameter("ZHANGHM"));
		user.setPSW(request.getParameter("PSW"));
		CoreSecurityController controller = AopTestUtils.getTargetObject(mvc().getBean(CoreSecurityController.class));
		return controller.login(user, request, response);
	}

	/** Logs the seeded admin in and returns its UserVo (with tokenId). */
	public static UserVo loginAdmin() throws Exception {
		return (UserVo) login(loginRequest("admin", "123456"), new MockHttpServletResponse()).getObj();
	}

	public static JdbcTemplate jdbc() throws Exception {
		return mvc().getBean(JdbcTemplate.class);
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
