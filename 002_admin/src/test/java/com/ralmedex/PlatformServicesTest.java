/*
 * Exercises platform services on the application that RunningApp boots. Plugin packets are built
 * and compiled at test time, then added, installed, started and removed. The UEditor controller
 * answers config, upload and list actions, login data collection writes a row, data filter scripts
 * build SQL conditions, and the Groovy and Fel engines evaluate with their bindings. The tests
 * share the database through one JdbcTemplate and undo their changes to global config rows in
 * finally blocks.
 */
package com.ralmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.greenpineyu.fel.context.FelContext;
import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.common.aspect.AspectLogin;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.controller.CoreUeditorController;
import com.ralmedex.z1.core.framework.DynamicDatasource;
import com.ralmedex.z1.core.log.entity.JkLog;
import com.ralmedex.z1.core.plugs.Plug;
import com.ralmedex.z1.core.plugs.impl.PlugServiceImpl;
import com.ralmedex.z1.core.print.service.PrintTemplateService;
import com.ralmedex.z1.core.print.vo.PrintTemplateVo;
import com.ralmedex.z1.core.script.ScriptEngineServiceImpl;
import com.ralmedex.z1.core.security.SecurityConst;
import com.ralmedex.z1.core.security.SecurityServiceImpl;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.util.FileUitls;
import com.ralmedex.z1.core.util.SqlUtils;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartResolver;

/**
 * Plugins, the UEditor backend, login data collection, data filter scripts and Groovy bindings.
 */
public class PlatformServicesTest {

	/** The test plugin records its calls here. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * RWID written into plugin.json and used to find, check and delete the plugin's CORE_PLUGIN
	 * row.
	 */
	private static final String PLUGIN_ID = "6A1C0E9B2F4D4A7E8B3C5D7F9E1A2B4C";

	/**
	 * CONFIGKEY of the global CORE_CONFIG row that turns login data collection on ('1') or off
	 * ('0').
	 */
	private static final String COLLECT = "1FE75FB5DC5B40B6B6C2F378EA0A92DF";

	private static JdbcTemplate db;

	@BeforeClass
	public static void boot() throws Exception {
		// mvc() boots the application on first use, so this also starts it when this class runs
		// alone.
		db = RunningApp.mvc().getBean(JdbcTemplate.class);
	}

	@Test
	public void pluginPacketIsInstalledLoadedAtStartAndUninstalled() throws Exception {
		// Drops any row left by an earlier run so the sequence below starts with no plugin.
		db.update("DELETE FROM CORE_PLUGIN WHERE RWID = ?", PLUGIN_ID);
		PlugServiceImpl plugs = Context.getInstance().getBean(PlugServiceImpl.class);
		try {
			// This packet asks for platform 9.0.0, which the service refuses; the error message
			// must name that version.
			plugs.addPluginPacket(packet("newerplug", "9.0.0", "1.0"));
			fail("a plugin for a newer platform was added");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("9.0.0"));
		}
		plugs.addPluginPacket(packet("demoplug", "1.0.0", "9.0"));
		// Adding the same RWID again with version 10.0 updates the existing row's BANB instead of
		// leaving 9.0.
		plugs.addPluginPacket(packet("demoplug", "1.0.0", "10.0"));
		assertEquals("10.0", db.queryForObject("SELECT BANB FROM CORE_PLUGIN WHERE RWID = ?", String.class, PLUGIN_ID));
		String jar = db.queryForObject("SELECT CHAJLJ FROM CORE_PLUGIN WHERE RWID = ?", String.class, PLUGIN_ID);
		// CHAJLJ holds a path that getRealPath turns into a file path for installPlugin.
		plugs.installPlugin(FileUitls.getRealPath(jar));
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT SHIFAZ FROM CORE_PLUGIN WHERE RWID = ?", Integer.class, PLUGIN_ID));
		plugs.init();
		plugs.unInstallPlugin(PLUGIN_ID);
		// The expected order means installPlugin calls install and then init, plugs.init() calls
		// init once more, and unInstallPlugin calls unInit before unInstall.
		assertEquals(Arrays.asList("install", "init", "init", "unInit", "unInstall"), CALLS);
		// unInstallPlugin also deletes the CORE_PLUGIN row.
		assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(1) FROM CORE_PLUGIN WHERE RWID = ?", Integer.class, PLUGIN_ID));
	}

	/** A zip holding name.jar: plugin.json and one @Plugin class implementing Plug, compiled here. */
	private static File packet(String name, String platform, String version) throws Exception {
		// javac writes DemoPlug.class beside the source since no -d is given, which is where it is
		// read back below.
		File src = new File("target/plugin-src/demo/DemoPlug.java");
		src.getParentFile().mkdirs();
		// DemoPlug's calls reach CALLS in this class, so the test classes must be on its compile
		// classpath.
		Files.write(src.toPath(), ("package demo; @com.ralmedex.z1.core.annotation.Plugin public class DemoPlug implements com.ralmedex.z1.core.plugs.Plug {"
				+ " void call(String s) { com.ralmedex.PlatformServicesTest.CALLS.add(s); }"
				+ " public void init() { call(\"init\"); } public void unInit() { call(\"unInit\"); }"
				+ " public void install() { call(\"install\"); } public void unInstall() { call(\"unInstall\"); } }").getBytes(StandardCharsets.UTF_8));
		// Joins the locations holding Plug and this test class with the platform path separator.
		String cp = new File(Plug.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
				+ new File(PlatformServicesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// run returns 0 only when compilation succeeds.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, src.getPath()));
		String json = "{\"RWID\":\"" + PLUGIN_ID + "\",\"CHAJMC\":\"" + name + "\",\"JIANJ\":\"测试插件\",\"BANB\":\"" + version + "\",\"YAOQSJK\":\"mysql\",\"YAOQPT\":\"" + platform + "\"}";
		// ImmutableMap keeps insertion order, so plugin.json is written before the class entry.
		byte[] jar = zip(ImmutableMap.of("plugin.json", json.getBytes(StandardCharsets.UTF_8),
				"demo/DemoPlug.class", Files.readAllBytes(new File(src.getParent(), "DemoPlug.class").toPath())));
		File packet = new File("target/" + name + ".zip");
		// The packet is a zip whose one entry is name.jar, itself a zip of plugin.json and the
		// class.
		Files.write(packet.toPath(), zip(ImmutableMap.of(name + ".jar", jar)));
		return packet.getAbsoluteFile();
	}

	private static byte[] zip(Map<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the central directory, which is why the bytes are
		// taken only after the try block.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
			}
		}
		return out.toByteArray();
	}

	@Test
	public void ueditorAnswersItsConfigAndSavesItsOwnUploads() throws Exception {
		WebApplicationContext mvc = RunningApp.mvc();
		// The controller's target object is called directly, bypassing any proxy around it.
		CoreUeditorController ueditor = AopTestUtils.getTargetObject(mvc.getBean(CoreUeditorController.class));
		MockHttpServletRequest request = new MockHttpServletRequest(mvc.getServletContext(), "GET", "/static/libs/ueditor/jsp/getconfig");
		request.setParameter("action", "config");
		// The config action returns the editor configuration as JSON, naming uploadimage as the
		// image action.
		assertEquals("uploadimage", JSON.parseObject(ueditor.config(request, new MockHttpServletResponse())).getString("imageActionName"));

		MockHttpServletRequest upload = new MockHttpServletRequest(mvc.getServletContext(), "POST", "/static/libs/ueditor/jsp/getconfig");
		upload.setParameter("action", "uploadimage");
		upload.setContentType("multipart/form-data; boundary=b");
		upload.setContent("--b\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\nPNG\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		MultipartResolver resolver = mvc.getBean(MultipartResolver.class);
		// The resolver does not treat this path as multipart, yet the upload below succeeds, so
		// the controller reads the body itself; the URI change at the end shows the same request
		// counts as multipart on another path.
		assertFalse(resolver.isMultipart(upload));
		JSONObject saved = JSON.parseObject(ueditor.config(upload, new MockHttpServletResponse()));
		assertEquals("SUCCESS", saved.getString("state"));
		MockHttpServletRequest list = new MockHttpServletRequest(mvc.getServletContext(), "GET", "/static/libs/ueditor/jsp/getconfig");
		list.setParameter("action", "listimage");
		String url = JSON.parseObject(ueditor.config(list, new MockHttpServletResponse())).getJSONArray("list").getJSONObject(0).getString("url");
		// The first listed image is the one just saved.
		assertEquals(saved.getString("url"), url);
		assertTrue(url, url.startsWith("/static/upload/image/"));
		MockHttpServletResponse served = new MockHttpServletResponse();
		// Served through the dispatcher servlet, the saved file gives back the upload's body
		// bytes.
		RunningApp.servlet().service(new MockHttpServletRequest(mvc.getServletContext(), "GET", url), served);
		assertEquals("PNG", served.getContentAsString());
		upload.setRequestURI("/core/user/upload");
		assertTrue(resolver.isMultipart(upload));
	}

	@Test
	public void loginWithCollectionOnStoresARow() throws Throwable {
		UserVo user = new UserVo();
		user.setId(UtilServiceImpl.getUUID());
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The collected value is derived from this Firefox User-Agent.
		request.addHeader("User-Agent", "Mozilla/5.0 Firefox/128.0");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		// Turns collection on in the global row only; the finally block turns it off again so
		// later logins in this JVM collect nothing.
		db.update("UPDATE CORE_CONFIG SET CONFIGVALUE = '1' WHERE ORGID = '' AND CONFIGKEY = ?", COLLECT);
		try {
			// AspectLicense refuses before the login advice runs, so the advice is called as the pointcut joins it
			ProceedingJoinPoint login = (ProceedingJoinPoint) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {ProceedingJoinPoint.class}, (p, m, a) -> RetVo.getNewInstance(RetVo.retstate.OK, "", user));
			// The proxy answers any method, including proceed, with an OK RetVo holding the user,
			// so afterLogin sees a successful login.
			RunningApp.mvc().getBean(AspectLogin.class).afterLogin(login);
		} finally {
			db.update("UPDATE CORE_CONFIG SET CONFIGVALUE = '0' WHERE ORGID = '' AND CONFIGKEY = ?", COLLECT);
			// Clears the request bound to this thread above.
			RequestContextHolder.resetRequestAttributes();
		}
		String sql = "SELECT DC_VALUE FROM CORE_DATACOLLECTION WHERE SYS_CREATOR = ?";
		// The row may appear after afterLogin returns, so the query is polled up to 50 times at
		// 100 ms, about five seconds.
		for (int i = 0; i < 50 && db.queryForList(sql, String.class, user.getId()).isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Exactly one row is expected, holding the browser name in Chinese.
		assertEquals(Arrays.asList("火狐浏览器"), db.queryForList(sql, String.class, user.getId()));
	}

	@Test
	public void dataFilterGivesTheConditionForTheCurrentUser() throws Exception {
		UserVo user = new UserVo();
		user.setCurrentDeptId("DEPT-ID");
		user.setCurrentDeptCode("D01");
		CoreRightRes res = new CoreRightRes();
		res.setRESRWID("RES1");
		res.setAUTH_VALUE("1");
		// Trace: cxt.deptcode is D01, so SELECT 'D01' AS C returns one row, [0].C is D01, and the
		// script yields DEPTCODE = 'D01'.
		res.setDATAFILTER("\"DEPTCODE = '\" + cxt.exceSelectSql('SELECT :d AS C', [d: cxt.deptcode])[0].C + \"'\"");
		CoreRightRes broken = new CoreRightRes();
		broken.setRESRWID("RES2");
		broken.setAUTH_VALUE("1");
		// Calling trim on cxt.nosuch is meant to make this script throw.
		broken.setDATAFILTER("\"DEPTCODE = '\" + cxt.nosuch.trim() + \"'\"");
		user.setRightRes(Arrays.asList(res, broken));
		// setSessionAttribute works on a Shiro subject, so one is bound to this thread first.
		ThreadContext.bind(new Subject.Builder().buildSubject());
		try {
			Context.getInstance().securityService.setSessionAttribute(SecurityConst.CURRENT_USER, user);
			// The resource id selects RES1 from the rights of the user stored in the session.
			assertEquals("DEPTCODE = 'D01'", SqlUtils.getCondition("RES1"));
			// a filter script that fails gives no condition-less (unfiltered) answer
			SecurityServiceImpl.setResidThreadLocal("RES2");
			// Both overloads run for RES2, the first through the thread-local resource id set
			// above; if a call returns, fail gets the returned condition as its message.
			for (Callable<String> condition : Arrays.<Callable<String>>asList(() -> SqlUtils.getCondition(), () -> SqlUtils.getConditionByKey("RES2", "ORG"))) {
				try {
					fail(condition.call());
				} catch (IllegalStateException e) {
					assertTrue(e.getMessage(), e.getMessage().startsWith("数据过滤条件脚本执行错误"));
				}
			}
		} finally {
			// Cleared so later code on this thread does not inherit RES2.
			SecurityServiceImpl.setResidThreadLocal(null);
			// logout ends the session, which would otherwise stay among the active sessions
			ThreadContext.unbindSubject().logout();
		}
	}

	@Test
	public void cachedGroovyScriptKeepsEachThreadsBinding() throws Exception {
		ScriptEngineServiceImpl engine = Context.getInstance().scriptEngineService;
		// The script reads x, sleeps 300 ms, then reads x again, so a binding shared between
		// threads would show up as a mixed result.
		String script = "def v = x; Thread.sleep(300); v + x";
		// This first run puts the script into the engine's cache before the threads use it.
		engine.evalGroovyScript(script, Collections.<String, Object>singletonMap("x", "0"));
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			Future<Object> a = pool.submit(() -> engine.evalGroovyScript(script, Collections.<String, Object>singletonMap("x", "a")).getObj());
			// b starts while a is still asleep; if b's binding replaced a's, a would return ab
			// instead of aa.
			Thread.sleep(100);
			Future<Object> b = pool.submit(() -> engine.evalGroovyScript(script, Collections.<String, Object>singletonMap("x", "b")).getObj());
			assertEquals("aa", a.get());
			assertEquals("bb", b.get());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void felExpressionRunsInAContextBeforeAnyPlainOne() {
		ScriptEngineServiceImpl engine = Context.getInstance().scriptEngineService;
		// The engine supplies the context; with a = 2, a + 3 evaluates to 5.
		FelContext cxt = engine.getFelContext();
		cxt.set("a", 2);
		// Casting through Number compares the value whatever numeric type Fel returns.
		assertEquals(5, ((Number) engine.evalFelScript("a + 3", cxt)).intValue());
	}

	@Test
	public void servicesWithoutCallerRunWhenCalled() throws Exception {
		PrintTemplateService print = RunningApp.mvc().getBean(PrintTemplateService.class);
		UserVo user = new UserVo();
		user.setId("33CE0962586841F9A477020CA6FCFFED");
		user.setCurrentOrgId("5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90");
		// The user and the time string are passed as arguments; this test binds no request or
		// subject.
		PrintTemplateVo custom = print.saveOrUpdateForCustom(new PrintTemplateVo(), user, "2026-01-01 00:00:00");
		Map<String, Object> byId = new HashMap<String, Object>();
		byId.put("rwid", custom.getRwid());
		// Looked up by the saved rwid, exactly one custom template is found, and removing it
		// reports one row.
		assertEquals(1, print.findCustomPrintTemplates(byId, null).size());
		assertEquals(1, print.removeCustomPrintTemplates(custom));
		PrintTemplateVo shared = print.saveOrUpdate(new PrintTemplateVo(), user, "2026-01-01 00:00:00");
		// A 16-character piece from the middle of the rwid, indexes 4 to 19, must still find the
		// template with a FUZZY query.
		byId.put("rwid", shared.getRwid().substring(4, 20));
		assertEquals(1, print.findPrintTemplates(byId, PrintTemplateService.QueryType.FUZZY).size());
		// Deleted directly so the table is left as before.
		db.update("DELETE FROM PRINT_TEMPLATE WHERE RWID = ?", shared.getRwid());

		int logs = db.queryForObject("SELECT COUNT(1) FROM CORE_JKLOG", Integer.class);
		// Two empty JkLog entries must add exactly two CORE_JKLOG rows.
		Context.getInstance().logService.sysjkLog(Arrays.asList(new JkLog(), new JkLog()));
		assertEquals(logs + 2, (int) db.queryForObject("SELECT COUNT(1) FROM CORE_JKLOG", Integer.class));

		DynamicDatasource dynamic = new DynamicDatasource();
		DruidDataSource main = (DruidDataSource) RunningApp.mvc().getBean("dataSource");
		// Registers "other" with the same driver, URL and credentials as the main Druid pool, so
		// its connections reach the same database.
		dynamic.addDataSource("other", main.getDriverClassName(), main.getUrl(), main.getUsername(), main.getPassword());
		DynamicDatasource.setDataSource("other");
		try (Connection conn = dynamic.getConnection()) {
			// isValid waits at most 2 seconds for the connection to answer.
			assertTrue(conn.isValid(2));
		}
	}
}
