/*
 * Boots the shared application once, then checks how the platform behaves from outside: Context is
 * filled with beans from the MVC context, per-org config values fall back to the global row, and
 * PagingPlugin pages list queries. Paging state is read through PagingPlugin's static getter right
 * after each query and cleared before any assertion, so a failing check never leaves it set. The
 * last test inserts a pass-through interceptor at the head of MyBatis's interceptor chain. That
 * chain belongs to the shared session factory, so the interceptor is removed again in a finally
 * block.
 */
package com.ralmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralmedex.z1.core.common.PageParams;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.mybatis.PagingPlugin;
import com.ralmedex.z1.core.security.entity.CoreSyslog;
import com.ralmedex.z1.core.security.service.CoreSyslogService;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.workflow.mapper.WorkFlowMapper;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Both contexts start against MariaDB, Context.init() fills the platform services, settings
 * resolve per org with the global fallback, and list queries are paged by PagingPlugin.
 */
public class PlatformBootTest {

	/**
	 * Config key read for both the org-specific row and the global row in the fallback test.
	 */
	private static final String INIT_PASSWORD = "8E4CDFD4FFBC3BAE27533D95B6C36561";

	/**
	 * Org id that has its own row for INIT_PASSWORD, unlike the other org id used below.
	 */
	private static final String SEED_ORG = "5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90";

	@BeforeClass
	public static void boot() throws Exception {
		// The first call builds the root and MVC contexts; every later RunningApp call in this JVM
		// reuses the same servlet.
		RunningApp.servlet();
	}

	@Test
	public void contextInitFillsServicesFromTheMvcContext() throws Exception {
		Context cxt = Context.getInstance();
		assertSame(RunningApp.mvc(), Context.getApplicationContext());
		assertNotNull(cxt.securityService);
		assertNotNull(cxt.logService);
		assertNotNull(cxt.scriptEngineService);
		assertEquals("mysql", cxt.utilService.getDBType());
		assertTrue(cxt.utilService.isSystemInit());
		assertEquals("1.0.0", cxt.config.getVersion("CORE"));
	}

	@Test
	public void configReadsOrgRowThenFallsBackToGlobal() {
		Context cxt = Context.getInstance();
		// SEED_ORG's own row wins, while an org with no row gets the global value, which is the
		// same value the key-only overload returns.
		assertEquals("888888", cxt.config.getConfig(SEED_ORG, INIT_PASSWORD));
		assertEquals("123456", cxt.config.getConfig("9C71B71CD0EE2132987EC82B3164F8B6", INIT_PASSWORD));
		assertEquals("123456", cxt.config.getConfig(INIT_PASSWORD));
		// An unknown key yields null rather than any fallback value.
		assertNull(cxt.config.getConfig(SEED_ORG, "NO_SUCH_KEY"));
		assertEquals("ralmedex", cxt.config.getConfigInfo("jdbc.username"));
	}

	@Test
	public void pagingPluginReturnsTheSortedPageAndTheTotal() throws Exception {
		CoreSyslogService service = (CoreSyslogService) Context.getInstance().getBean("CoreSyslogService");
		// A fresh UUID as SUOSMKID keeps this query from matching rows left by other runs, so the
		// total is exactly 3.
		String tag = UtilServiceImpl.getUUID();
		for (int i = 0; i < 3; i++) {
			CoreSyslog log = new CoreSyslog();
			log.setMIAOS("paging " + i);
			log.setSUOSMKID(tag);
			// Creation times one, two and three days after the epoch give the three rows a fixed
			// order.
			log.setSYS_CREATETIME(new Date(86400000L * (i + 1)));
			service.addEntity(log);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SUOSMKID", tag);
		// Page 2 with limit 2: sorted newest first the rows are paging 2, paging 1 | paging 0, so
		// page 2 holds only paging 0 while the total still counts all 3.
		params.put("page", "2");
		params.put("limit", "2");
		List<CoreSyslog> page = service.findList(params);
		PageParams paging = PagingPlugin.getPageParams();
		PagingPlugin.clearnPageParams();
		assertEquals(1, page.size());
		assertEquals("paging 0", page.get(0).getMIAOS()); // newest first: the oldest is alone on page 2
		assertEquals(Integer.valueOf(3), paging.getTotal());
	}

	/** Lets every call through; ahead of PagingPlugin it hands that plugin a proxy as the target. */
	@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }))
	public static class PassThrough implements Interceptor {
		@Override
		public Object intercept(Invocation invocation) throws Throwable {
			return invocation.proceed();
		}
	}

	/** One page of the SQL text run by WorkFlowMapper.execSql, with the paging keys and any extra ones. */
	private static List<LinkedHashMap<String, Object>> page(String sql, String... kv) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sql", sql);
		params.put("page", "1");
		params.put("limit", "10");
		// kv holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at kv[i +
		// 1].
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		List<LinkedHashMap<String, Object>> rows = RunningApp.mvc().getBean(WorkFlowMapper.class).execSql(params);
		PageParams paging = PagingPlugin.getPageParams();
		PagingPlugin.clearnPageParams();
		// Each caller's condition matches a single row, so the total must be 1.
		assertEquals(Integer.valueOf(1), paging.getTotal());
		return rows;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pagingPluginFindsWhereAndOrderByOutsideColumnNamesAndSubqueries() throws Exception {
		// The extra keys pass a condition under AdqContion and, in the first call, a FIELD/ORDER
		// sort.
		String conditionKey = "AdqContion", isAdmin = "RWID = '33CE0962586841F9A477020CA6FCFFED'";
		// SYS_MODIFYBY ends in BY inside the select list, so the real ORDER BY after it must still
		// be found when the condition and sort are added.
		String byModifier = "SELECT RWID, SYS_MODIFYBY FROM CORE_USER ORDER BY SYS_MODIFYBY";
		assertEquals("33CE0962586841F9A477020CA6FCFFED", page(byModifier, conditionKey, isAdmin, "FIELD", "RWID", "ORDER", "DESC").get(0).get("RWID"));
		// Here ORDERID begins with ORDER and the IN subquery has its own WHERE; the condition has
		// to attach to the outer WHERE.
		String orderId = "SELECT RWID AS ORDERID FROM CORE_USER WHERE RWID IN (SELECT USERID FROM CORE_USERDEPT WHERE ROLEID = 'E555C6219EAD42A69C7DD216528B3F28') OR RWID = 'NONE'";
		assertEquals("33CE0962586841F9A477020CA6FCFFED", page(orderId, conditionKey, isAdmin).get(0).get("ORDERID"));

		// MyBatis applies interceptors in list order, each wrapping the previous result, so with
		// PassThrough first PagingPlugin receives a proxy rather than the plain StatementHandler.
		List<Interceptor> chain = (List<Interceptor>) ReflectionTestUtils.getField(ReflectionTestUtils.getField(
				RunningApp.mvc().getBean(SqlSessionFactory.class).getConfiguration(), "interceptorChain"), "interceptors");
		chain.add(0, new PassThrough());
		try {
			// Even with a proxy as its target, the paged query still returns the one matching row.
			assertEquals(1, page(byModifier, conditionKey, isAdmin).size());
		} finally {
			// Removing it in finally restores the shared chain for the other tests.
			chain.remove(0);
		}
	}
}
