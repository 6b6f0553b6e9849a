/*
 * Integration tests for scheduled plans whose Groovy script inserts a CORE_SYSLOG row tagged
 * PLANTEST, so a plan's run is seen by polling for that row. The controller and JdbcTemplate are
 * fetched once per class. Every plan a test adds is recorded and deleted after the test, together
 * with its log rows. The tests depend on timing: waits poll for up to ten seconds, and sleeps
 * separate firings.
 */
package com.ralmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.controller.CorePlanController;
import com.ralmedex.z1.core.mybatis.PagingPlugin;
import com.ralmedex.z1.core.plan.entity.CorePlan;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;

/**
 * Plans through CorePlanController and CorePlanService: a Groovy script plan runs now or by its
 * cron and writes a row, disable stops it, a bad cron is refused, the list is paged per org.
 */
public class CorePlanTest {

	private static final String GENERAL_ORG = "9C876276D8884BFF94DF343E2A4EED7D";

	private static CorePlanController controller;

	private static JdbcTemplate jdbc;

	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's plans
	 * for cleanUp.
	 */
	private final ArrayList<CorePlan> added = new ArrayList<CorePlan>();

	@BeforeClass
	public static void boot() throws Exception {
		controller = AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CorePlanController.class));
		jdbc = RunningApp.mvc().getBean(JdbcTemplate.class);
	}

	@After
	public void cleanUp() {
		controller.delete(added);
		jdbc.update("DELETE FROM CORE_SYSLOG WHERE SUOSMKID = 'PLANTEST'");
	}

	private CorePlan add(String tag, String cron, int state) throws Exception {
		return add(tag, cron, state, "TAG");
	}

	/** A plan whose script stores the value of the Groovy expression row under MIAOS. */
	private CorePlan add(String tag, String cron, int state, String row) throws Exception {
		CorePlan plan = new CorePlan();
		plan.setJOBNAME("plan " + tag);
		plan.setJOBCRON(cron);
		plan.setSTATE((short) state);
		// JOBPARAMS supplies TAG as a script variable, and row is spliced into the script as
		// Groovy source, so by default the inserted MIAOS equals the tag.
		plan.setJOBPARAMS("{\"TAG\":\"" + tag + "\"}");
		plan.setSCRIPT("new com.ralmedex.z1.core.script.ScriptContext().excelSql(\"INSERT INTO CORE_SYSLOG (RWID, MIAOS, SUOSMKID)"
				+ " VALUES (:ID, :TAG, 'PLANTEST')\", [ID: com.ralmedex.z1.core.util.UtilServiceImpl.getUUID(), TAG: " + row + "])");
		controller.add(plan);
		added.add(plan);
		return plan;
	}

	/**
	 * Counts the log rows whose MIAOS equals the tag exactly.
	 */
	private static int rows(String tag) {
		return jdbc.queryForObject("SELECT COUNT(1) FROM CORE_SYSLOG WHERE MIAOS = ?", Integer.class, tag);
	}

	/**
	 * Polls every 100 ms and fails once 10 seconds pass without a row.
	 */
	private static void waitForRow(String tag) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; rows(tag) == 0; Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				fail("no row from plan " + tag);
			}
		}
	}

	@Test
	public void runWritesTheRowAndQueryIsPagedForTheGeneralOrg() throws Exception {
		String tag = UtilServiceImpl.getUUID();
		// The cron's only firing lies far in the future and state 0 leaves the plan inactive, so
		// the row can only come from the direct run by active.
		CorePlan plan = add(tag, "0 0 0 1 1 ? 2099", 0);
		add(UtilServiceImpl.getUUID(), null, 0);
		controller.active(plan.getRWID());
		waitForRow(tag);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", "1");
		params.put("limit", "1");
		// With page size 1 and at least two plans, the page holds one plan of the general org
		// while the total counts them all. PagingPlugin keeps the page params and they are cleared
		// right after reading, so later queries are not paged.
		RetPageVo page = controller.query(params);
		int total = PagingPlugin.getPageParams().getTotal();
		PagingPlugin.clearnPageParams();
		List<?> list = (List<?>) page.getObj();
		assertEquals(1, list.size());
		assertTrue(total >= 2);
		assertEquals(GENERAL_ORG, ((CorePlan) list.get(0)).getORGID());
	}

	@Test
	public void plansWithTheSameScriptRunTogetherWithTheirOwnParameters() throws Exception {
		String w = UtilServiceImpl.getUUID(), a = UtilServiceImpl.getUUID(), b = UtilServiceImpl.getUUID();
		// The script reads TAG, sleeps one second and reads TAG again. If two runs of the cached
		// script shared variables, the second start within that second would change the first
		// run's TAG, and the row would not be its own tag written twice.
		String row = "({ String t = TAG; Thread.sleep(1000); t + TAG })()";
		controller.active(add(w, "0 0 0 1 1 ? 2099", 0, row).getRWID());
		waitForRow(w + w); // the script is compiled and cached
		CorePlan first = add(a, "0 0 0 1 1 ? 2099", 0, row), second = add(b, "0 0 0 1 1 ? 2099", 0, row);
		controller.active(first.getRWID());
		Thread.sleep(300);
		controller.active(second.getRWID());
		waitForRow(a + a);
		waitForRow(b + b);
	}

	@Test
	public void cronFiresUntilDisabled() throws Exception {
		String tag = UtilServiceImpl.getUUID();
		// State 1 with an every-second cron fires without calling active.
		CorePlan plan = add(tag, "* * * * * ?", 1);
		waitForRow(tag);
		controller.disable(plan.getRWID());
		// The short wait lets a firing already under way finish before counting. After 2.5 more
		// seconds the count must be unchanged, and NEXTTIME must be null on the disabled plan.
		Thread.sleep(500);
		int count = rows(tag);
		Thread.sleep(2500);
		assertEquals(count, rows(tag));
		assertNull(jdbc.queryForObject("SELECT NEXTTIME FROM CORE_PLAN WHERE RWID = ? AND STATE = 0", Object.class, plan.getRWID()));
	}

	@Test
	public void badCronIsRefusedAndNothingSaved() throws Exception {
		// An unparsable cron throws with the cron text in the message, and no plan row is
		// inserted.
		try {
			add("bad", "not a cron", 1);
			fail("bad cron accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not a cron"));
		}
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(1) FROM CORE_PLAN WHERE JOBNAME = 'plan bad'", Integer.class));
	}
}
