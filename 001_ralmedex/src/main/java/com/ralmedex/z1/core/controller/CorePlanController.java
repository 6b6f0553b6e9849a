/*
 * Serves the plan management page and the JSON endpoints that list, add, modify, delete, run and
 * disable plans. Each endpoint hands its input straight to the injected plan service and wraps the
 * outcome in an OK result. Only the query endpoint returns data. A service exception propagates
 * out of the handler; no ERROR result is built here.
 */
package com.ralmedex.z1.core.controller;

import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.plan.entity.CorePlan;
import com.ralmedex.z1.core.plan.service.CorePlanService;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/core/plan")
public class CorePlanController {
	@Autowired
	CorePlanService planService;

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String index(HttpServletRequest request) {
		// Returns a view name rather than a response body, because this method has no
		// @ResponseBody.
		return "manager/coreplan/main_coreplan";
	}

	@ResponseBody
	@RequestMapping(value = "/query", method = RequestMethod.GET)
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		//未指定ORGID时使用默认单位
		String orgidKey = "ORGID";
		// A default organization is filled in only when the ORGID key is absent. An ORGID sent
		// with an empty value is kept as is and passed through to the service.
		if(!params.containsKey(orgidKey)){
			params.put(orgidKey, "9C876276D8884BFF94DF343E2A4EED7D");
		}
		// The list returned by the service becomes the page result's data, with no message.
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, planService.findList(params));
	}

	@ResponseBody
	@RequestMapping(value = "/delete", method = RequestMethod.DELETE)
	public RetVo delete(@RequestBody ArrayList<CorePlan> list) {
		// The whole deserialized list goes to the service in one call.
		planService.remove(list);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "/modify", method = RequestMethod.POST)
	public RetVo modify(@RequestBody CorePlan corePlan) throws Exception {
		planService.modify(corePlan);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public RetVo add(@RequestBody CorePlan corePlan) throws Exception {
		planService.addEntity(corePlan);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "/run", method = RequestMethod.GET)
	public RetVo active(@RequestParam("id") String id) {
		planService.run(id);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "/disable", method = RequestMethod.GET)
	public RetVo disable(@RequestParam("id") String id) {
		planService.disable(id);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
}
