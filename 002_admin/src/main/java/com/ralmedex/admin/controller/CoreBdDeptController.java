/*
 * Serves the department admin page under admin/bddept and its JSON endpoints. Each endpoint hands
 * the form parameters or JSON body straight to BdDeptService and wraps the outcome in an OK RetVo
 * or RetPageVo. The query endpoints return lists. modify, add, remove and drag return no data, so
 * a caller learns of a failure only through an exception thrown by the service.
 */
package com.ralmedex.admin.controller;

import com.ralmedex.admin.service.BdDeptService;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.BdDept;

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
@RequestMapping("admin/bddept")
public class CoreBdDeptController extends BaseController {
    @Autowired
    private BdDeptService bdDeptService;

    @RequestMapping(value = "/", method = {RequestMethod.GET})
    public String main(HttpServletRequest request) {
        return "admin/bddept/main_bddept";
    }

    @ResponseBody
    @RequestMapping(value = "query", method = {RequestMethod.POST})
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        return RetPageVo.getNewInstance(RetVo.retstate.OK, "", bdDeptService.findList(params));
    }
    
    @ResponseBody
	@RequestMapping(value = "queryuse", method = {RequestMethod.POST})
	public RetPageVo queryuse(@RequestParam Map<String, Object> params) throws Exception {
		// Puts isused = 1 into the incoming form map, overwriting any value the client sent, so
		// the same findList call used by query returns only departments flagged as in use.
		params.put("isused", 1);
    	return RetPageVo.getNewInstance(RetVo.retstate.OK, "", bdDeptService.findList(params));
	}

    @ResponseBody
    @RequestMapping(value = "modify", method = {RequestMethod.POST})
    public RetVo modify(@RequestBody BdDept bdDept) throws Exception {
        bdDeptService.modify(bdDept);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "add", method = {RequestMethod.PUT})
    public RetVo add(@RequestBody BdDept bdDept) throws Exception {
        bdDeptService.addEntity(bdDept);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "remove", method = {RequestMethod.DELETE})
    public RetVo remove(@RequestBody ArrayList<BdDept> listBdDEPT) throws Exception {
        bdDeptService.removeByObjs(listBdDEPT);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
    @ResponseBody
    @RequestMapping(value = "drag", method = {RequestMethod.POST})
    public RetVo drag(@RequestBody BdDept bdDept) throws Exception {
        bdDeptService.modifyDeptOnDrag(bdDept);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
    @ResponseBody
    @RequestMapping(value = "querydeptuser", method = {RequestMethod.POST})
    public RetVo querydeptuser(@RequestParam Map<String, Object> params) throws Exception {
        // Unlike the other queries in this controller, the result is wrapped in a plain RetVo, not
        // a RetPageVo.
        return RetVo.getNewInstance(RetVo.retstate.OK, "", bdDeptService.findDeptsByCorn(params));
    }
}
