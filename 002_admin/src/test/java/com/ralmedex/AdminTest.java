/*
 * Integration tests that run the admin controllers as the logged-in administrator against the
 * running application and its database. Each test takes the unproxied controller from the MVC
 * context and drives it with entities or parameter maps. Results are checked both in the returned
 * RetVo and straight in the tables through JDBC. The admin logs in before each test and the Shiro
 * subject is unbound after it, and rows a test creates are deleted in finally blocks so every run
 * starts from the same seed data.
 */
package com.ralmedex;

import static com.ralmedex.RunningApp.jdbc;
import static com.ralmedex.RunningApp.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.ralmedex.admin.controller.CoreBdDeptController;
import com.ralmedex.admin.controller.CoreOrgController;
import com.ralmedex.admin.controller.CoreSysLogController;
import com.ralmedex.admin.controller.CoreUserController;
import com.ralmedex.admin.controller.CoreUserPdataController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.base.UploadFileVo;
import com.ralmedex.z1.core.controller.CoreSecurityController;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.CoreUserPdata;
import com.ralmedex.z1.core.security.entity.OrgDeptTreeNode;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.test.util.AopTestUtils;
import org.springframework.web.servlet.ViewResolver;

/**
 * Administration as the logged-in admin: users, registration, units, departments, private data,
 * the system log, and the pages rendering.
 */
@SuppressWarnings("unchecked")
public class AdminTest {

	/**
	 * Fixed seed ids used throughout: the general unit, ORG (the parent unit for new users and
	 * units), the admin user, a department, a role, and the CORE_CONFIG key that switches user
	 * removal to logical deletion.
	 */
	private static final String GENERAL = "9C876276D8884BFF94DF343E2A4EED7D", ORG = "5D0B2E7A1C9F4E8B8A3D6F1B2C4E7A90",
			ADMIN = "33CE0962586841F9A477020CA6FCFFED", DEPT = "0A2EB35105C443B7A32AE916EBCE608F", ROLE = "5CF2B960E5A74CCA918B1089A6883A23",
			LOGICAL_DELETE = "A0ACBE9981744B54956E6F0E42CA0A83";

	/**
	 * Unwraps any Spring AOP proxy so the test calls the controller object itself and advice
	 * around the bean does not run.
	 */
	private static <T> T target(Class<T> type) throws Exception {
		return AopTestUtils.getTargetObject(RunningApp.mvc().getBean(type));
	}

	/**
	 * Passes only when the call throws an Exception whose message equals msg exactly. If the call
	 * returns normally, fail throws an AssertionError, which is not an Exception, so it escapes
	 * the catch and fails the test.
	 */
	private static void refused(String msg, Callable<?> call) {
		try {
			call.call();
			fail(msg);
		} catch (Exception e) {
			assertEquals(msg, e.getMessage());
		}
	}

	/**
	 * Returns the first column of the first row, or null when no row matches, which lets tests
	 * assert that a row is gone.
	 */
	private static Object column(String sql, Object... args) throws Exception {
		List<Object> l = jdbc().queryForList(sql, Object.class, args);
		return l.isEmpty() ? null : l.get(0);
	}


	/**
	 * Each test starts logged in as the admin, and the subject is unbound afterwards so it does
	 * not leak into the next test.
	 */
	@Before
	public void login() throws Exception {
		RunningApp.loginAdmin();
	}

	@After
	public void unbind() {
		RunningApp.unbindSubject();
	}

	@Test
	public void userAddQueryModifyPasswordsAvatarAndRemove() throws Exception {
		CoreUserController c = target(CoreUserController.class);
		String id = UtilServiceImpl.getUUID();
		CoreUser u = new CoreUser();
		u.setRWID(id);
		u.setORGID(ORG);
		u.setZHANGHM("zhangsan");
		u.setOBJNAME("张三");
		u.setMNGDEPIDS(DEPT);
		u.setROLEIDS(ROLE);
		u.setISUSED((short) 1);
		try {
			// Adding the user resolves ROLEIDS into role names, and the new account can log in
			// with 888888. The admin is then logged in again because the user's login replaced the
			// bound subject.
			assertEquals("普通用户", ((CoreUser) c.add(u).getObj()).getROLENS());
			assertEquals(RetVo.retstate.OK, RunningApp.login(RunningApp.loginRequest("zhangsan", "888888"), new MockHttpServletResponse()).getState());
			RunningApp.loginAdmin();
			Map<String, Object> query = map("ORGID", ORG, "ZHANGHM", "zhangsan", "page", "1", "limit", "10");
			assertEquals(id, ((List<CoreUser>) c.query(query).getObj()).get(0).getRWID());

			// Counts only the log rows describing this name change, so older rows do not matter
			// and modify must add exactly one.
			String logs = "SELECT COUNT(*) FROM CORE_SYSLOG WHERE MIAOS LIKE '修改用户：%【姓名】修改为【张三丰】%'";
			int before = ((Number) column(logs)).intValue();
			u.setOBJNAME("张三丰");
			assertEquals(RetVo.retstate.OK, c.modify(u).getState());
			assertEquals("张三丰", column("SELECT OBJNAME FROM CORE_USER WHERE RWID=?", id));
			assertEquals(before + 1, ((Number) column(logs)).intValue());
			// moving the user out of a department whose name holds brackets
			c.modifyDept(map("USERID", id, "DEPTID", DEPT, "SELDEPTNAME", "研发(一)", "NEWDEPTID", "965EA1170DA24FCB8E81E2964B95884E",
					"NEWDEPTNAME", "系统管理部", "OLDDEPTID", DEPT, "OLDDEPTNAME", "研发(一)"));
			assertEquals("系统管理部", column("SELECT MNGDEPNS FROM CORE_USER WHERE RWID=?", id));
			assertEquals("965EA1170DA24FCB8E81E2964B95884E", column("SELECT DEPTID FROM CORE_USERDEPT WHERE USERID=?", id));
			CoreUser admin = new CoreUser();
			admin.setRWID(ADMIN);
			// Editing the admin account is refused with a message in the RetVo, while an empty
			// account name is refused by an exception.
			assertEquals("系统管理员不能编辑！", c.modify(admin).getMsg());
			u.setZHANGHM("");
			refused("账户名不允许为空值", () -> c.modify(u));
			u.setZHANGHM("zhangsan");

			// modifyPassword stores PSW exactly as given ('ABC' here), while resetPw stores the
			// uppercase MD5 hex of 888888.
			CoreUser pw = new CoreUser();
			pw.setRWID(id);
			pw.setPSW("ABC");
			c.modifyPassword(pw);
			assertEquals("ABC", column("SELECT PSW FROM CORE_USER WHERE RWID=?", id));
			assertEquals(RetVo.retstate.OK, c.resetPw(new ArrayList<CoreUser>(Arrays.asList(u))).getState());
			assertEquals(DigestUtils.md5Hex("888888").toUpperCase(), column("SELECT PSW FROM CORE_USER WHERE RWID=?", id));

			// The uploaded avatar is written under filesres/toux/ below target/test-webapp and
			// checked by its length of 3 bytes, then deleted.
			MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest();
			upload.addFile(new MockMultipartFile("file", "me.png", "image/png", new byte[] {1, 2, 3}));
			UploadFileVo file = ((List<UploadFileVo>) c.upload(map(), upload, new MockHttpServletResponse()).getObj()).get(0);
			File saved = new File("target/test-webapp/" + file.getNewFileName());
			assertTrue(file.getNewFileName(), file.getNewFileName().startsWith("filesres/toux/") && saved.length() == 3);
			saved.delete();

			// With the logical-delete key set to '1' for ORG, remove only sets SYS_STATUS to 1 and
			// the user disappears from queries. Once the key is deleted, the same remove deletes
			// the user for real.
			jdbc().update("REPLACE INTO CORE_CONFIG (ORGID, CONFIGKEY, CONFIGVALUE) VALUES (?, ?, '1')", ORG, LOGICAL_DELETE);
			Map<String, Object> remove = map("ids", new JSONArray(Collections.<Object>singletonList(id)), "orgid", ORG);
			c.remove(remove);
			assertEquals(1, ((Number) column("SELECT SYS_STATUS FROM CORE_USER WHERE RWID=?", id)).intValue());
			assertTrue(((List<CoreUser>) c.query(query).getObj()).isEmpty());
			jdbc().update("DELETE FROM CORE_CONFIG WHERE ORGID=? AND CONFIGKEY=?", ORG, LOGICAL_DELETE);
			c.remove(remove);
			assertEquals(0, ((Number) column("SELECT COUNT(*) FROM CORE_USER U, CORE_USERDEPT D WHERE U.RWID=? OR D.USERID=?", id, id)).intValue());
			// Removing the admin is refused by an exception, unlike the refused edit above, which
			// returned a message.
			refused("系统管理员不能删除！", () -> c.remove(map("ids", new JSONArray(Collections.<Object>singletonList(ADMIN)), "orgid", GENERAL)));
		} finally {
			// Cleanup runs even after a failed assertion, so a half-finished test leaves no config
			// entry, user, extension or department-link row behind.
			jdbc().update("DELETE FROM CORE_CONFIG WHERE ORGID=? AND CONFIGKEY=?", ORG, LOGICAL_DELETE);
			jdbc().update("DELETE FROM CORE_USER WHERE RWID=?", id);
			jdbc().update("DELETE FROM CORE_USER_EXT WHERE RWID=?", id);
			jdbc().update("DELETE FROM CORE_USERDEPT WHERE USERID=?", id);
		}
	}

	@Test
	public void registrationWithImageCodeStartsTheAuditOfAnUnauditedUser() throws Exception {
		CoreSecurityController security = target(CoreSecurityController.class);
		// The first attempt pairs a fresh captcha key with the wrong code 0 and is refused; the
		// retry uses both the key and the code of a new captcha.
		Map<String, Object> reg = map("ORGID", ORG, "ZHANGHM", "lisi", "OBJNAME", "李四", "MNGDEPIDS", DEPT, "ROLEIDS", ROLE,
				"ISUSED", "1", "ISPASSED", "0", "SYS_PID", "YONGHSH", "vcodekey", RunningApp.captcha()[0], "validCode", "0");
		try {
			assertEquals("错误的图形验证码", security.regedit(reg, new MockHttpServletRequest()).getMsg());
			String[] captcha = RunningApp.captcha();
			reg.put("vcodekey", captcha[0]);
			reg.put("validCode", captcha[1]);
			// A registered but unaudited user cannot log in yet. Once the admin finds it among the
			// unaudited users and audits it with confirm 3, the same login succeeds.
			CoreUser added = (CoreUser) security.regedit(reg, new MockHttpServletRequest()).getObj();
			assertEquals("用户正在审核!", RunningApp.login(RunningApp.loginRequest("lisi", "888888"), new MockHttpServletResponse()).getMsg());
			RunningApp.loginAdmin();
			CoreUserController users = target(CoreUserController.class);
			assertEquals(added.getRWID(), ((List<CoreUser>) users.queryunaudit(map()).getObj()).get(0).getRWID());
			users.audituser(map("processids", added.getSYS_PID(), "rwids", added.getRWID(), "confirm", "3", "comment", "同意"));
			assertEquals(RetVo.retstate.OK, RunningApp.login(RunningApp.loginRequest("lisi", "888888"), new MockHttpServletResponse()).getState());
		} finally {
			removeUser("lisi");
		}
	}

	@Test
	public void rejectedRegistrationIsToldSoAtLogin() throws Exception {
		String[] captcha = RunningApp.captcha();
		CoreUser added = (CoreUser) target(CoreSecurityController.class).regedit(map("ORGID", ORG, "ZHANGHM", "wangwu", "OBJNAME", "王五", "MNGDEPIDS", DEPT,
				"ROLEIDS", ROLE, "ISUSED", "1", "ISPASSED", "0", "SYS_PID", "YONGHSH", "vcodekey", captcha[0], "validCode", captcha[1]), new MockHttpServletRequest()).getObj();
		try {
			// Auditing with confirm 2 rejects the registration, and login then reports the
			// rejection instead of the pending audit.
			target(CoreUserController.class).audituser(map("processids", added.getSYS_PID(), "rwids", added.getRWID(), "confirm", "2", "comment", "驳回"));
			assertEquals("用户被驳回!", RunningApp.login(RunningApp.loginRequest("wangwu", "888888"), new MockHttpServletResponse()).getMsg());
		} finally {
			removeUser("wangwu");
		}
	}

	/**
	 * Child rows are found through CORE_USER by account name, so CORE_USER has to be deleted last
	 * or the two subqueries would match nothing.
	 */
	private static void removeUser(String zhanghm) throws Exception {
		jdbc().update("DELETE FROM CORE_USERDEPT WHERE USERID IN (SELECT RWID FROM CORE_USER WHERE ZHANGHM=?)", zhanghm);
		jdbc().update("DELETE FROM CORE_USER_EXT WHERE RWID IN (SELECT RWID FROM CORE_USER WHERE ZHANGHM=?)", zhanghm);
		jdbc().update("DELETE FROM CORE_USER WHERE ZHANGHM=?", zhanghm);
	}

	/**
	 * Collects each tree node's OBJNAME in the returned order, so tests can check both the
	 * contents and the order.
	 */
	private static List<String> names(RetVo ret) {
		List<String> names = new ArrayList<String>();
		for (OrgDeptTreeNode n : (List<OrgDeptTreeNode>) ret.getObj()) {
			names.add(n.getOBJNAME());
		}
		return names;
	}

	/**
	 * Adding a child unit under ORG sets ORG's SYS_ISLEAF to 0. The finally block deletes the
	 * child's rows and resets ORG to a leaf, so the seed data ends as it began.
	 */
	@Test
	public void unitsAddModifyTreesAndRemove() throws Exception {
		CoreOrgController c = target(CoreOrgController.class);
		BdOrg o = new BdOrg();
		o.setOBJCODE("9101");
		o.setOBJNAME("测试单位");
		o.setSYS_PARENTID(ORG);
		o.setSYS_PARENTS(GENERAL + "_" + ORG);
		BdOrg added = (BdOrg) c.add(o).getObj();
		try {
			assertEquals(0, ((Number) column("SELECT SYS_ISLEAF FROM BD_ORG WHERE RWID=?", ORG)).intValue());
			BdOrg dup = new BdOrg();
			dup.setOBJCODE("9101");
			// OBJCODE must be unique among units: a second unit with code 9101 is refused by
			// message.
			refused("单位预算码[9101]已经存在，请重新填写", () -> c.add(dup));
			added.setOBJNAME("测试单位二");
			c.modify(added);
			assertTrue(c.queryorgtree(ORG).contains("\"text\":\"测试单位二\""));

			// The tree by parent mixes units and departments; the keyword tree returns the
			// matching unit together with its ancestors, ordered from the root down.
			assertTrue(names(c.queryorgdepttreelistbyparentid(GENERAL, null, null, "1")).containsAll(Arrays.asList("示例单位", "系统管理部", "综合部")));
			assertEquals(Arrays.asList("通用单位", "示例单位", "测试单位二"), names(c.queryorgdepttree(null, "测试单位", null)));

			// A unit with sub-units cannot be removed, but the childless unit that was added can
			// be.
			refused("单位[示例单位]存在下属单位，请先删除下属单位！", () -> c.remove(map("ids", new JSONArray(Collections.<Object>singletonList(ORG)))));
			c.remove(map("ids", new JSONArray(Collections.<Object>singletonList(added.getRWID()))));
			assertEquals(null, column("SELECT RWID FROM BD_ORG WHERE RWID=?", added.getRWID()));
		} finally {
			jdbc().update("DELETE FROM BD_ORG WHERE RWID=?", added.getRWID());
			jdbc().update("DELETE FROM BD_ORG_EXT WHERE RWID=?", added.getRWID());
			jdbc().update("UPDATE BD_ORG SET SYS_ISLEAF=1 WHERE RWID=?", ORG);
		}
	}

	/**
	 * Builds a department in GENERAL, optionally under a parent whose SYS_PARENTS it copies
	 * unchanged. The same object is returned and its RWID is read later, so add fills that field
	 * in.
	 */
	private static BdDept dept(CoreBdDeptController c, String code, BdDept parent) throws Exception {
		BdDept d = new BdDept();
		d.setOBJCODE(code);
		d.setOBJNAME("测试部门" + code);
		d.setORGID(GENERAL);
		d.setSTARTFLAG((short) 1);
		d.setFUNCTIONID_ZLFW("E56001853FD64D3389A58395480397C8");
		if (parent != null) {
			d.setSYS_PARENTID(parent.getRWID());
			d.setSYS_PARENTS(parent.getSYS_PARENTS());
		}
		c.add(d);
		return d;
	}

	@Test
	public void departmentsAddModifyDragRemoveAndSyslog() throws Exception {
		CoreBdDeptController c = target(CoreBdDeptController.class);
		List<String> ids = new ArrayList<String>();
		// The filter matches the exact description add writes for department TA, so only that one
		// log entry is counted before and after.
		Map<String, Object> log = map("MIAOS", "新增部门:【部门编号】为【TA】,【部门名称】为【测试部门TA】,【启用】为【1】", "page", "1", "limit", "50");
		int logs = ((List<?>) target(CoreSysLogController.class).query(log).getObj()).size();
		try {
			// Builds the chain TA > TB > TC and a separate root TD.
			BdDept a = dept(c, "TA", null), b = dept(c, "TB", a), x = dept(c, "TC", b), d = dept(c, "TD", null);
			ids.addAll(Arrays.asList(a.getRWID(), b.getRWID(), x.getRWID(), d.getRWID()));
			assertEquals(0, ((Number) column("SELECT SYS_ISLEAF FROM BD_DEPT WHERE RWID=?", a.getRWID())).intValue());
			assertEquals(logs + 1, ((List<?>) target(CoreSysLogController.class).query(log).getObj()).size());

			// Disabling TA disables its descendants as well, as checked on TB.
			a.setSTARTFLAG((short) 0);
			c.modify(a);
			assertEquals(0, ((Number) column("SELECT STARTFLAG FROM BD_DEPT WHERE RWID=?", b.getRWID())).intValue());

			// Dragging TA under TD rewrites the paths of the whole subtree, so TC's SYS_PARENTS
			// becomes the ids of TD, TA, TB and TC joined by underscores.
			a.setSYS_PARENTID(d.getRWID());
			a.setSYS_PARENTS(d.getSYS_PARENTS() + "_" + a.getRWID());
			c.drag(a);
			assertEquals(String.join("_", d.getRWID(), a.getRWID(), b.getRWID(), x.getRWID()),
					column("SELECT SYS_PARENTS FROM BD_DEPT WHERE RWID=?", x.getRWID()));

			BdDept used = new BdDept();
			used.setRWID("965EA1170DA24FCB8E81E2964B95884E");
			// One department in the list still has members, so the whole removal is refused; TC
			// survives, which shows the check runs before anything is deleted.
			refused("部门【系统管理部】下还有人员，请先移除人员！", () -> c.remove(new ArrayList<BdDept>(Arrays.asList(x, used))));
			assertEquals(x.getRWID(), column("SELECT RWID FROM BD_DEPT WHERE RWID=?", x.getRWID()));
			c.remove(new ArrayList<BdDept>(Arrays.asList(x)));
			assertEquals(null, column("SELECT RWID FROM BD_DEPT WHERE RWID=?", x.getRWID()));
			// Removing TB's only child makes TB a leaf again.
			assertEquals(1, ((Number) column("SELECT SYS_ISLEAF FROM BD_DEPT WHERE RWID=?", b.getRWID())).intValue());
		} finally {
			// Ids are collected right after the departments are created, so cleanup still covers a
			// failure at any later step.
			for (String id : ids) {
				jdbc().update("DELETE FROM BD_DEPT WHERE RWID=?", id);
			}
		}
	}

	/**
	 * modify saves the data under the current user and scene: two saves leave one row with the
	 * later content, owned by the admin. remove takes its RWID under "ids", and the scene is then
	 * empty for the admin.
	 */
	@Test
	public void privateDataIsUpsertedByUserAndScene() throws Exception {
		CoreUserPdataController c = target(CoreUserPdataController.class);
		for (String content : new String[] {"1", "2"}) {
			CoreUserPdata p = new CoreUserPdata();
			p.setUPD_SHIYCJID("TESTSCENE");
			p.setUPD_CONTENT(content);
			c.modify(p);
		}
		List<CoreUserPdata> list = (List<CoreUserPdata>) c.query("TESTSCENE", null).getObj();
		assertEquals(1, list.size());
		assertEquals("2", list.get(0).getUPD_CONTENT());
		assertEquals(ADMIN, list.get(0).getUPD_USERID());
		Map<String, String> ids = new HashMap<String, String>();
		ids.put("ids", list.get(0).getRWID());
		c.remove(ids);
		assertTrue(((List<?>) c.query("TESTSCENE", ADMIN).getObj()).isEmpty());
	}

	/**
	 * Renders each view through the MVC resolver with a small model and only checks that the
	 * output reaches a closing html tag, which proves the template renders without failing.
	 */
	@Test
	public void pagesRender() throws Exception {
		ViewResolver views = RunningApp.mvc().getBean("viewResolver", ViewResolver.class);
		for (String view : new String[] {"admin/coreuser/main_coreuser", "admin/coreuser/main_coreuser_unaudit", "admin/coreorg/main_coreorg",
				"admin/bddept/main_bddept", "admin/coresyslog/main_coresyslog", "web/info", "web/password", "web/forget", "web/regedit",
				"web/message", "web/messagemx", "web/firstChangePwd", "web/about", "web/updateinfo"}) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			views.resolveViewName(view, Locale.CHINA).render(map("vcodekey", "K", "orgid", ORG),
					new MockHttpServletRequest(RunningApp.mvc().getServletContext()), response);
			assertTrue(view, response.getContentAsString().contains("</html>"));
		}
	}
}
