/*
 * Tests model management in CoreWorkflowController against the Activiti repository. One test
 * carries a model through its whole life in two fresh random orgs and, after each step, checks
 * both the controller's list and the repository. The second test checks that the general org keeps
 * a key as given and refuses to deploy a model with no function. The third checks the strategy
 * list. add, list and ids build the controller's input maps.
 */
package com.ralmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.base.RetVo.retstate;
import com.ralmedex.z1.core.controller.CoreWorkflowController;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.workflow.entity.DeploymentVo;
import com.ralmedex.z1.core.workflow.entity.ListernerVo;
import com.ralmedex.z1.core.workflow.listerner.usertask.StartListener;
import com.ralmedex.z1.core.workflow.service.BaseProcessService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.test.util.AopTestUtils;

/**
 * Process models through CoreWorkflowController: add, list, modify, import, deploy, export, copy,
 * remove, with the function binding kept in CORE_WORKFLOW_FUNCTIONS; and the strategy list.
 */
public class WorkflowModelTest {

	/**
	 * The general org: models added here keep their key without a suffix.
	 */
	private static final String STD_ORG = "9C876276D8884BFF94DF343E2A4EED7D";

	/**
	 * The controller, unwrapped from its proxy, and the repository service are set once in boot
	 * and shared by all tests.
	 */
	private static CoreWorkflowController ctl;

	private static RepositoryService repo;

	@BeforeClass
	public static void boot() throws Exception {
		ctl = AopTestUtils.getTargetObject(RunningApp.mvc().getBean(CoreWorkflowController.class));
		repo = RunningApp.mvc().getBean(RepositoryService.class);
	}

	/**
	 * The body fields that add reads; category carries the org id. On success, getMsg holds the
	 * new model id.
	 */
	private static RetVo add(String org, String key, String functionId) {
		JSONObject body = new JSONObject();
		body.put("name", "请假");
		body.put("key", key);
		body.put("category", org);
		body.put("metaInfo", "请假流程");
		body.put("functionId", functionId);
		return ctl.add(body);
	}

	/**
	 * First page of up to 10 models of the org; the state is asserted OK, so callers get only the
	 * rows.
	 */
	private static JSONArray list(String org) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ORGID", org);
		params.put("limit", "10");
		params.put("page", "1");
		RetPageVo ret = ctl.query(params);
		assertEquals(retstate.OK, ret.getState());
		return (JSONArray) ret.getObj();
	}

	/**
	 * Wraps the ids as a list under key, the shape that deploy, remove and copyTo take: ids("ids",
	 * a, b) gives {ids=[a, b]}.
	 */
	private static Map<String, Object> ids(String key, String... ids) {
		return Collections.<String, Object>singletonMap(key, Arrays.asList(ids));
	}

	@Test
	public void modelFromAddToDeployExportCopyAndRemove() throws Exception {
		// Fresh org ids keep rows from other runs out of the lists, so the one-row counts hold.
		String org = UtilServiceImpl.getUUID(), org2 = UtilServiceImpl.getUUID();
		String fn = UtilServiceImpl.getUUID(), fn2 = UtilServiceImpl.getUUID();
		RetVo added = add(org, "leave", fn);
		assertEquals(retstate.OK, added.getState());
		String id = added.getMsg();
		// The same function may not be bound twice in one org, so the second add is refused.
		assertEquals(retstate.ERROR, add(org, "other", fn).getState());

		JSONArray rows = list(org);
		assertEquals(1, rows.size());
		JSONObject row = rows.getJSONObject(0);
		// In an org other than the general one, the key gets a hyphen and the org id appended.
		assertEquals("leave-" + org, row.getString("key"));
		assertEquals(fn, row.getString("functionId"));

		row.put("name", "请假单");
		row.put("functionId", fn2);
		// modify takes the listed row back with its changes, and the new function id replaces the
		// old binding.
		assertEquals(retstate.OK, ctl.modify(row).getState());
		row = list(org).getJSONObject(0);
		assertEquals("请假单", row.getString("name"));
		assertEquals(fn2, row.getString("functionId"));

		MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest();
		upload.addFile(new MockMultipartFile("file", getClass().getResourceAsStream("/workflow/leave.bpmn20.xml")));
		assertEquals(retstate.OK, ctl.importXml(id, upload, new MockHttpServletResponse()).getState());
		// The imported XML lands in the model's editor source, and the operations text is searched
		// for as it appears in the file.
		assertTrue(new String(repo.getModelEditorSource(id), "UTF-8").contains("canTuih,canTongy"));

		assertEquals(retstate.OK, ctl.deploy(ids("ids", id)).getState());
		ProcessDefinition def = repo.createProcessDefinitionQuery().processDefinitionKey("leave-" + org).singleResult();
		List<DeploymentVo> deployments = (List<DeploymentVo>) ctl.deployMemtQuery(null).getObj();
		// The deployment takes the model's name as modified, not as added.
		assertTrue(deployments.stream().anyMatch(d -> d.getId().equals(def.getDeploymentId()) && d.getName().equals("请假单")));

		MockHttpServletResponse exported = new MockHttpServletResponse();
		ctl.export(id, new MockHttpServletRequest(), exported);
		String xml = exported.getContentAsString();
		// The export must carry the suffixed key as the process id and write the operations as
		// CDATA inside activiti:operations; the deployed resource holds the same operations.
		assertTrue(xml, xml.contains("id=\"leave-" + org + "\"") && xml.contains("<![CDATA[canTuih,canTongy]]></activiti:operations>"));
		String deployed = IOUtils.toString(repo.getResourceAsStream(def.getDeploymentId(), def.getResourceName()), "UTF-8");
		assertTrue(deployed.contains("canTuih,canTongy"));

		Map<String, Object> copyTo = new HashMap<String, Object>(ids("srcids", id));
		copyTo.putAll(ids("descids", org2));
		// Copying to org2 gives the copy org2's suffix, carries over the function binding, and
		// turns the plain metaInfo text into the description field of a JSON object.
		ctl.copyTo(copyTo);
		JSONObject copy = list(org2).getJSONObject(0);
		assertEquals("leave-" + org2, copy.getString("key"));
		assertEquals(fn2, copy.getString("functionId"));
		assertEquals("请假流程", JSON.parseObject(copy.getString("metaInfo")).getString("description"));

		ctl.remove(ids("ids", id, copy.getString("id")));
		assertEquals(0, list(org).size());
		Model removed = repo.newModel();
		removed.setKey("leave-" + org);
		// Removal also deletes the function binding, so a model with the removed key resolves to
		// no function id.
		assertNull(RunningApp.mvc().getBean(BaseProcessService.class).getFunctionId(removed));
	}

	@Test
	public void generalOrgKeepsTheKeyAndDeployNeedsAFunction() throws Exception {
		String key = "k" + UtilServiceImpl.getUUID16();
		// No function id is passed, so deploy must throw the empty-function message; the model is
		// removed afterwards.
		String id = add(STD_ORG, key, null).getMsg();
		assertEquals(key, repo.getModel(id).getKey());
		try {
			ctl.deploy(ids("ids", id));
			fail("deployed without a function");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("关联的功能为空"));
		}
		ctl.remove(ids("ids", id));
	}

	@Test
	public void strategiesAreListedWithTheirDescription() throws Exception {
		List<ListernerVo> strategies = (List<ListernerVo>) ctl.strategylist().getObj();
		// Every strategy has a non-empty title, and StartListener is listed by its class name with
		// its DESC constant as the title.
		assertTrue(strategies.stream().allMatch(s -> s.getTitle().length() > 0));
		assertTrue(strategies.stream().anyMatch(s -> s.getValue().equals(StartListener.class.getName()) && s.getTitle().equals(StartListener.DESC)));
	}
}
