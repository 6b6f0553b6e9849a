/*
 * Runs processes of three BPMN resources deployed before the class, mostly through
 * CoreWorkflowController, switching the logged-in user with loginAs. Before the class it also
 * inserts a level-1 role and an applicant user in one unit, plus a general-org user whose name
 * holds a quote, so tests can start as the applicant, approve as the admin and look an approver up
 * by name. Assignees and candidates are keys made of org, dept, role and user id joined by
 * underscores; tests find the single open task with task and compare those keys. The SQL test
 * inserts and deletes its own CORE_SYSLOG row, and the other tests start fresh processes.
 */
package com.ralmedex;

import static com.ralmedex.RunningApp.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralmedex.admin.controller.CoreUserController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.controller.CoreSecurityController;
import com.ralmedex.z1.core.controller.CoreWorkflowController;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.usermanager.CustomUserEntityManager;
import com.ralmedex.z1.core.workflow.entity.Workflowlog;
import com.ralmedex.z1.core.workflow.service.BaseProcessService;
import com.ralmedex.z1.core.workflow.service.WorkFlowServiceImpl;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;

/**
 * Running processes: start, approve to the assignee a listener picks, take back, return to the
 * first node, refusal, audit log, form data, image, running tasks, admin delegate / revoke /
 * finish / delete, and the registration audit YONGHSH; the SQL of the listeners binds process
 * values as parameters; the process service's calls without variables, next task and lookups.
 */
public class WorkflowRunTest {

	/**
	 * User id of the seeded admin, the last slot of its assignee key.
	 */
	private static final String ADMIN = "33CE0962586841F9A477020CA6FCFFED";
	private static final String STD_ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	/**
	 * Unit org in which the applicant and its role are created.
	 */
	private static final String UNIT = "5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90";

	/**
	 * Shared by all tests and set once in boot.
	 */
	private static CoreWorkflowController ctl;
	private static JdbcTemplate jdbc;
	private static TaskService tasks;
	/** A user with a level-1 role: its assignee key has an empty dept slot. */
	private static String starter, starterCode;
	/** A user of the general org whose name holds a quote. */
	private static String oneil, oneilName;

	@BeforeClass
	public static void boot() throws Exception {
		ctl = AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreWorkflowController.class));
		jdbc = RunningApp.mvc().getBean(JdbcTemplate.class);
		tasks = RunningApp.mvc().getBean(TaskService.class);
		RepositoryService repo = RunningApp.mvc().getBean(RepositoryService.class);
		// Duplicate filtering skips a new deployment when the resources match the last one with
		// the same name, so reruns do not pile up versions.
		repo.createDeployment().addClasspathResource("workflow/run.bpmn20.xml").enableDuplicateFiltering().name("wfrun").deploy();
		repo.createDeployment().addClasspathResource("workflow/sql.bpmn20.xml").enableDuplicateFiltering().name("wfsql").deploy();
		repo.createDeployment().addClasspathResource("workflow/next.bpmn20.xml").enableDuplicateFiltering().name("wfnext").deploy();
		String role = UtilServiceImpl.getUUID();
		starter = UtilServiceImpl.getUUID();
		starterCode = "u" + UtilServiceImpl.getUUID16();
		// Role level 1 in the unit; the applicant's key then leaves the dept slot empty, which the
		// start test checks as UNIT followed by two underscores.
		jdbc.update("INSERT INTO CORE_ROLE (RWID, OBJCODE, OBJNAME, ROLELEV, ORGID, VISIBILITY) VALUES (?, '91', '申请人', 1, ?, 1)", role, UNIT);
		// The password is stored as the uppercase MD5 hex of 123456, the password that loginAs
		// sends.
		jdbc.update("INSERT INTO CORE_USER (RWID, OBJNAME, ZHANGHM, PSW, ORGID, ERRORNUM, ISUSED, ISPASSED, SYS_STATUS) VALUES (?, '申请人', ?, ?, ?, 0, 1, 1, 0)",
				starter, starterCode, DigestUtils.md5Hex("123456").toUpperCase(), UNIT);
		jdbc.update("INSERT INTO CORE_USERDEPT (RWID, USERID, ROLEID, ORGID) VALUES (?, ?, ?, ?)", UtilServiceImpl.getUUID(), starter, role, UNIT);
		oneil = UtilServiceImpl.getUUID();
		// The random suffix makes the name unique, so a lookup by this name finds just this user.
		oneilName = "O'Neil " + UtilServiceImpl.getUUID16();
		// No PSW is set: this user is only named as an approver and never logs in.
		jdbc.update("INSERT INTO CORE_USER (RWID, OBJNAME, ZHANGHM, ORGID, ISUSED, ISPASSED, SYS_STATUS) VALUES (?, ?, ?, ?, 1, 1, 0)",
				oneil, oneilName, "u" + UtilServiceImpl.getUUID16(), STD_ORG);
		// Linked in the general org to the same role id that sits in the role slot of the admin's
		// assignee key.
		jdbc.update("INSERT INTO CORE_USERDEPT (RWID, USERID, ROLEID, ORGID) VALUES (?, ?, 'E555C6219EAD42A69C7DD216528B3F28', ?)", UtilServiceImpl.getUUID(), oneil, STD_ORG);
	}

	@After
	public void unbind() {
		RunningApp.unbindSubject();
	}

	private static void loginAs(String code) throws Exception {
		// Unbinding first means each login starts from no subject, whoever was logged in before.
		RunningApp.unbindSubject();
		RetVo ret = RunningApp.login(RunningApp.loginRequest(code, "123456"), new MockHttpServletResponse());
		assertEquals(ret.getMsg(), RetVo.retstate.OK, ret.getState());
	}


	private static Task task(String pid) {
		// singleResult expects at most one open task per process and returns null when there is
		// none.
		return tasks.createTaskQuery().processInstanceId(pid).singleResult();
	}

	private static List<String> candidates(String pid) {
		// Only candidate links count, sorted so the comparisons do not depend on the order the
		// engine returns them.
		return tasks.getIdentityLinksForTask(task(pid).getId()).stream().filter(l -> "candidate".equals(l.getType()))
				.map(IdentityLink::getUserId).sorted().collect(Collectors.toList());
	}

	@Test
	public void listenerSqlTakesProcessValuesAsParameters() throws Exception {
		loginAs("admin");
		// Quote, dollar sign and backslash break SQL spliced from strings and regex replacement
		// strings, so these values reach the database unchanged only if the listeners bind them as
		// parameters.
		String log = UtilServiceImpl.getUUID(), reason = "O'Neil's leave: $5 \\ day";
		// The listener updates this row, so it must exist before the process starts; it is deleted
		// in finally.
		jdbc.update("INSERT INTO CORE_SYSLOG (RWID, MIAOS) VALUES (?, '')", log);
		try {
			String pid = RunningApp.mvc().getBean(WorkFlowServiceImpl.class).startProcess("wfsql",
					map("reason", reason, "logid", log, "approvername", oneilName));
			assertEquals(Arrays.asList(reason, reason), Arrays.asList(jdbc.queryForObject("SELECT BEIZ FROM CORE_SYSLOG WHERE RWID = ?", String.class, log),
					jdbc.queryForObject("SELECT MIAOS FROM CORE_SYSLOG WHERE RWID = ?", String.class, log)));
			// The approver was given by name. The assignee key must be built from the matching
			// user, with the general org in the first slot and the user id in the last.
			String oneilKey = task(pid).getAssignee();
			assertTrue(oneilKey, oneilKey.startsWith(STD_ORG + "_") && oneilKey.endsWith("_" + oneil));
			RuntimeService runtime = RunningApp.mvc().getBean(RuntimeService.class);
			assertEquals(Arrays.asList(oneil), runtime.getVariable(pid, "collection"));
			String answer = "It's $10 \\ done";
			// Completing with new variables makes the listener write answer into BEIZ and set
			// result, while the same user stays assignee of the next task.
			tasks.complete(task(pid).getId(), map("answer", answer, "logid", log));
			assertEquals(answer, jdbc.queryForObject("SELECT BEIZ FROM CORE_SYSLOG WHERE RWID = ?", String.class, log));
			assertEquals(Boolean.TRUE, runtime.getVariable(pid, "result"));
			assertEquals(oneilKey, task(pid).getAssignee());
			tasks.complete(task(pid).getId());
			// PICKED holds the row id a listener selected, and the following task lists the quoted
			// user among its candidates; the task after that has just K1 and K2.
			assertEquals(Arrays.asList(log), runtime.getVariable(pid, "PICKED"));
			assertTrue(candidates(pid).contains(oneilKey));
			tasks.complete(task(pid).getId());
			assertEquals(Arrays.asList("K1", "K2"), candidates(pid));
		} finally {
			jdbc.update("DELETE FROM CORE_SYSLOG WHERE RWID = ?", log);
		}

		loginAs(starterCode);
		// The applicant starts a run process; an approver value that is no user id must fail with
		// the message naming the approval node.
		String pid = ctl.start("wfrun", "bk").getMsg();
		try {
			ctl.updateprocess(map("processid", pid, "confirm", "1", "approver", "O'Neil"));
			fail("no user has that id");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("节点[审批]无法找到对应的流程参与者"));
		}
	}

	@Test
	public void processServiceCallsWithoutVariablesNextTaskAndLookups() throws Exception {
		loginAs("admin");
		BaseProcessService processes = RunningApp.mvc().getBean(BaseProcessService.class);
		// startProcess with only a key opens the definition's first task.
		assertEquals("填写", task(processes.startProcess("wfnext")).getName());

		WfContext<String, Object> cxt = new WfContext<String, Object>();
		cxt.put("days", 5);
		// Variables go in under cxt as a WfContext with days 5; note is then set to null on the
		// running instance before the next task is worked out.
		String pid = processes.startProcess("wfnext", "wfnext", map("cxt", cxt));
		RunningApp.mvc().getBean(RuntimeService.class).setVariable(pid, "note", null);
		// With these values exactly one next task, long, is found, and findTaskDefinition returns
		// the definition with key fill.
		assertEquals(Collections.singleton("long"), processes.findNextTask(task(pid).getId()).keySet());
		assertEquals("fill", processes.findTaskDefinition(task(pid).getProcessDefinitionId()).getKey());

		// With the last argument true, the start also passes the first task, so the process waits
		// at the approval node.
		String auto = RunningApp.mvc().getBean(WorkFlowServiceImpl.class).startProcess("wfrun", "bk", map("approver", ADMIN), true);
		assertEquals("审批", task(auto).getName());

		CoreOrgService orgs = RunningApp.mvc().getBean(CoreOrgService.class);
		// Lookups of an unknown id return null rather than throw.
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(orgs.getRoleCode("NOSUCH"), orgs.getRoleName("NOSUCH"),
				orgs.getUserCode("NOSUCH"), orgs.getOrgCode("NOSUCH")));
		ProcessEngineConfigurationImpl engine = (ProcessEngineConfigurationImpl) RunningApp.mvc().getBean(ProcessEngine.class).getProcessEngineConfiguration();
		// Runs inside an engine command to read the user identity manager the engine was
		// configured with.
		assertTrue(engine.getCommandExecutor().execute(c -> c.getUserIdentityManager()) instanceof CustomUserEntityManager);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void startApproveTakeBackReturnWithLogFormImageAndTaskList() throws Exception {
		loginAs(starterCode);
		// The applicant's own key starts with UNIT and then an empty dept slot.
		String starterKey = WorkFlowUtil.getUserAssign();
		assertTrue(starterKey, starterKey.startsWith(UNIT + "__"));
		String pid = ctl.start("wfrun", "bk").getMsg();
		assertEquals("申请", task(pid).getName());
		assertEquals(starterKey, task(pid).getAssignee());
		// The start sets ROLECODE on the instance; for this applicant it is the list [1].
		assertEquals(Arrays.asList("1"), RunningApp.mvc().getBean(RuntimeService.class).getVariable(pid, "ROLECODE"));

		// confirm 1 submits the current task, approver picks the next assignee, whose key is built
		// from the admin's org, dept and role, and days is kept as form data.
		ctl.updateprocess(map("processid", pid, "confirm", "1", "comment", "请审批", "approver", ADMIN, "days", "3"));
		String adminKey = STD_ORG + "_965EA1170DA24FCB8E81E2964B95884E_E555C6219EAD42A69C7DD216528B3F28_" + ADMIN;
		assertEquals(adminKey, task(pid).getAssignee());
		try {
			// The applicant is neither assignee nor candidate of the approval task, so a second
			// submit throws.
			ctl.updateprocess(map("processid", pid, "confirm", "1", "comment", "再提交"));
			fail("neither assignee nor candidate");
		} catch (Exception e) {
			assertEquals("你的流程任务已经完成或已经被别人完成", e.getMessage());
		}
		List<Map<String, String>> form = (List<Map<String, String>>) ctl.getformdata(pid).getObj();
		// The form data pairs the submitted days value with its label under comment.
		assertEquals("3", form.get(0).get("days"));
		assertEquals("请假天数", form.get(0).get("comment"));

		// getBack returns the task to the applicant while the admin has not acted yet.
		ctl.updateprocess(map("processid", pid, "getBack", "true", "comment", "取回"));
		assertEquals("申请", task(pid).getName());
		assertEquals(starterKey, task(pid).getAssignee());
		ctl.updateprocess(map("processid", pid, "confirm", "1", "comment", "请审批", "approver", ADMIN));

		loginAs("admin");
		// goFirst sends the process back to the first node and to the starter who holds it.
		ctl.updateprocess(map("processid", pid, "goFirst", "true", "comment", "退回"));
		assertEquals("申请", task(pid).getName());
		assertEquals(starterKey, task(pid).getAssignee());

		List<Workflowlog> log = (List<Workflowlog>) ctl.findliuc(pid).getObj();
		// The log holds a row for the admin's return, with the user shown as the admin's name
		// followed by details in parentheses; the last row is the pending task.
		assertTrue(log.stream().anyMatch(l -> "审批".equals(l.getAUDITRLT()) && "退回".equals(l.getAUDITMEMO()) && l.getAUDITUSER().startsWith("系统管理员(系统管理员-")));
		Workflowlog pending = log.get(log.size() - 1);
		assertEquals("待处理 申请人(申请人 ) 申请", pending.getAUDITRLT() + " " + pending.getAUDITUSER() + " " + pending.getAUDITMEMO());
		MockHttpServletResponse image = new MockHttpServletResponse();
		ctl.getProcessImage(pid, image);
		// The image must be a PNG: its first four bytes are the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(image.getContentAsByteArray(), 4));
		// The running task list, filtered by unit and keyword, must contain this process.
		List<Map<String, Object>> running = (List<Map<String, Object>>) ctl.querytask(map("ORGID", UNIT, "KEYVALUE", "申请")).getObj();
		assertTrue(running.stream().anyMatch(r -> pid.equals(r.get("PROC_INST_ID_"))));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void logStaysReadableAfterAReturnToTheFirstNodeFromThere() throws Exception {
		for (int i = 0; i < 6; i++) {
			loginAs(starterCode);
			// Each round starts a new process with its own business key.
			String pid = ctl.start("wfrun", "bk" + i).getMsg();
			ctl.updateprocess(map("processid", pid, "confirm", "1", "comment", "请审批", "approver", ADMIN));
			loginAs("admin");
			ctl.updateprocess(map("processid", pid, "goFirst", "true", "comment", "退回"));
			loginAs(starterCode);
			// The starter returns to the first node while already at it, then resubmits. The log
			// must still hold six entries in order: the first with no memo, the last the pending
			// approval for the admin.
			ctl.updateprocess(map("processid", pid, "goFirst", "true", "comment", "再退回"));
			ctl.updateprocess(map("processid", pid, "confirm", "1", "comment", "重新提交", "approver", ADMIN));
			List<Workflowlog> log = (List<Workflowlog>) ctl.findliuc(pid).getObj();
			assertEquals(Arrays.asList(null, "请审批", "退回", "再退回", "重新提交", "审批"), log.stream().map(Workflowlog::getAUDITMEMO).collect(Collectors.toList()));
			assertEquals("待处理 系统管理员(系统管理员-系统管理部)", log.get(5).getAUDITRLT() + " " + log.get(5).getAUDITUSER());
		}
	}

	@Test
	public void adminDelegatesRevokesFinishesAndDeletes() throws Exception {
		RunningApp.loginAdmin();
		String fn = UtilServiceImpl.getUUID();
		// Binds function fn to model key wfrun in the general org with QIY 1, so the process can
		// be started by function id.
		jdbc.update("INSERT INTO CORE_WORKFLOW_FUNCTIONS (RWID, MODEL_KEY, FUNCTION_ID, QIY, ORGID) VALUES (?, 'wfrun', ?, 1, ?)", fn, fn, STD_ORG);
		WorkFlowServiceImpl wf = RunningApp.mvc().getBean(WorkFlowServiceImpl.class);
		String pid = wf.startProcessByFunctionId(fn, map("approver", starter));
		// The approver variable given at start makes the applicant, a unit user with an empty dept
		// slot, the assignee of the approval task.
		ctl.updateprocess(map("processid", pid, "confirm", "1", "comment", "请审批"));
		Task approve = task(pid);
		assertTrue(approve.getAssignee(), approve.getAssignee().startsWith(UNIT + "__") && approve.getAssignee().endsWith("_" + starter));

		String adminKey = WorkFlowUtil.getUserAssign();
		// Delegation makes the admin the assignee and keeps the original assignee as owner.
		ctl.agenttask(map("taskid", approve.getId(), "userids", Arrays.asList(adminKey)));
		assertEquals(adminKey, task(pid).getAssignee());
		assertEquals(approve.getAssignee(), task(pid).getOwner());
		// revoketask brings the process back to the application task, and finishtask completes
		// that task again to reach approval.
		ctl.revoketask(pid);
		assertEquals("申请", task(pid).getName());
		ctl.finishtask(task(pid).getId());
		assertEquals("审批", task(pid).getName());

		// Deleting removes the running instance and writes a CORE_SYSLOG row under the admin's
		// user id whose text ends with the process id.
		ctl.deletetask(Collections.singletonMap("id", pid));
		assertEquals(0, RunningApp.mvc().getBean(RuntimeService.class).createProcessInstanceQuery().processInstanceId(pid).count());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM CORE_SYSLOG WHERE MIAOS = ? AND USERID = ?", Integer.class, "管理员删除流程实例，ID为：" + pid, ADMIN));
	}

	@Test
	public void registrationWithSysPidIsAuditedThroughYonghsh() throws Exception {
		// A bare request is bound with no login, as for a visitor who registers.
		RunningApp.bindSubject(new MockHttpServletRequest(), new MockHttpServletResponse());
		// loginRequest is used only for the captcha key and value it carries.
		MockHttpServletRequest vcode = RunningApp.loginRequest("x", "x");
		Map<String, Object> reg = map("ZHANGHM", "r" + UtilServiceImpl.getUUID16(), "OBJNAME", "注册人", "ORGID", UNIT, "SYS_PID", "1",
				"MNGDEPIDS", ",", "ROLEIDS", ",", // 不选部门和角色：不读 BD_DEPT/CORE_ROLE（其映射属于用户管理）
				"vcodekey", vcode.getParameter("vcodekey"), "validCode", vcode.getParameter("validCode"));
		CoreSecurityController security = AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreSecurityController.class));
		// With SYS_PID in the form, registration starts the audit process, and the returned user
		// holds the process id in SYS_PID.
		CoreUser user = (CoreUser) security.regedit(reg, new MockHttpServletRequest()).getObj();
		String pid = user.getSYS_PID();
		assertEquals("用户审核", task(pid).getName());

		RunningApp.loginAdmin();
		BaseProcessService processes = RunningApp.mvc().getBean(BaseProcessService.class);
		// Number of open processes waiting on the admin, compared before and after the audit.
		int open = processes.findUserInPro(ADMIN);
		assertTrue(open > 0);
		CoreUserController users = AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreUserController.class));
		// confirm 3 with the process and user ids approves the registration: the admin's count
		// drops by one, the instance finishes and ISPASSED becomes 1.
		users.audituser(map("processids", pid, "rwids", user.getRWID(), "confirm", "3", "comment", "同意"));
		assertEquals(open - 1, processes.findUserInPro(ADMIN));
		assertEquals(1, RunningApp.mvc().getBean(HistoryService.class).createHistoricProcessInstanceQuery().processInstanceId(pid).finished().count());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT ISPASSED FROM CORE_USER WHERE RWID = ?", Integer.class, user.getRWID()));
	}
}
