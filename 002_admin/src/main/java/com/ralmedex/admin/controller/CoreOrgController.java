/*
 * Backs the organisation admin page under admin/coreorg by turning form parameters or JSON bodies
 * into CoreOrgService calls and wrapping the results in RetVo or RetPageVo. The tree endpoints
 * come in two shapes. The POST variants return node lists inside a RetPageVo, while queryorgtree
 * is a GET that returns a JSON string built by TreeUtil. Most handlers let service exceptions
 * propagate, and queryorgtree alone catches them and turns them into an ERROR response.
 */
package com.ralmedex.admin.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.excel.ExcelService;
import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.entity.OrgDeptTreeNode;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.util.tree.TreeUtil;

import java.util.List;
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
@RequestMapping("admin/coreorg")
public class CoreOrgController extends BaseController {
    @Autowired
    CoreOrgService coreOrgService;
    
    @Autowired
    ExcelService excelService;

    @RequestMapping(value = "/", method = {RequestMethod.GET})
    public String index(HttpServletRequest request) {
        return "admin/coreorg/main_coreorg";
    }

    @ResponseBody
    @RequestMapping(value = "modify", method = {RequestMethod.POST})
    public RetVo modify(@RequestBody BdOrg table) throws Exception {
        coreOrgService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "add", method = {RequestMethod.PUT})
    public RetVo add(@RequestBody BdOrg table) throws Exception {
        // Unlike modify, add returns the service's result in the data slot, so the client receives
        // the organisation object that addEntity handed back.
        BdOrg ret = this.coreOrgService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "remove", method = {RequestMethod.DELETE})
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        // The DELETE body must hold an ids JSON array; the cast assumes fastjson parsed it as a
        // JSONArray, which is then re-serialised and parsed into a list of strings. If ids is
        // absent, get returns null and the toJSONString call throws a NullPointerException.
        List<String> list = JSONObject.parseArray(((JSONArray) params.get("ids")).toJSONString(), String.class);
        coreOrgService.removeByIds(list);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "query", method = {RequestMethod.POST})
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        List<BdOrg> ret = this.coreOrgService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "queryorgdepttreelistbyparentid", method = {RequestMethod.POST})
    public RetVo queryorgdepttreelistbyparentid(@RequestParam(value="RWID", required=false) String parentId, @RequestParam(value="resid", required=false) String resid, @RequestParam(value="keyvalue", required=false) String keyvalue, @RequestParam(value="startflag", required=false) String startFlag) throws Exception {
        // All four parameters are optional, so any of them may reach the service as null; the RWID
        // parameter is used as the parent id.
        List<OrgDeptTreeNode> ret = this.coreOrgService.findorgDeptListByParentId(parentId, resid, keyvalue, startFlag);
        // A RetPageVo is returned through the RetVo signature, which compiles only because
        // RetPageVo is assignable to RetVo, so the client still gets the page-style wrapper.
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "queryorgdepttree", method = {RequestMethod.POST})
    public RetVo queryorgdepttree(@RequestParam(value="resid", required=false) String resid, @RequestParam(value="keyvalue", required=false) String keyvalue, @RequestParam(value="isnotuseddept", required=false) Boolean isnotuseddept) throws Exception {
        // The service takes keyvalue before resid, the reverse of the request parameter order.
        // isnotuseddept is a boxed Boolean, so an omitted parameter arrives as null rather than
        // false.
        List<OrgDeptTreeNode> ret = this.coreOrgService.findorgDeptListByKeyValue(keyvalue, resid, isnotuseddept);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "queryorgtreelistbyparentid", method = {RequestMethod.POST})
    public RetVo queryorgtreelistbyparentid(@RequestParam(value="RWID", required=false) String parentId, @RequestParam(value="resid", required=false) String resid) throws Exception {
        List<BdOrg> ret = this.coreOrgService.findOrglist(parentId, resid);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "querydetail", method = {RequestMethod.POST})
    public RetPageVo querydetail(@RequestParam Map<String, Object> params) throws Exception {
        List<BdOrg> list = this.coreOrgService.findAllBdOrgsByPid(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    @ResponseBody
    @RequestMapping(value = "queryorgtree", method = {RequestMethod.GET})
    public String queryorgtree(@RequestParam("node") String node) {
        try {
            // Passes null for resid, so this lookup is driven by the node id alone.
            List<BdOrg> lis = this.coreOrgService.findOrglist(node, null);
            return TreeUtil.buildTreeJson(lis, BdOrg.class);
        } catch (Exception e) {
            // The return type is String, so the error RetVo is rendered with toString rather than
            // serialised as JSON; the client receives whatever RetVo.toString produces.
            return RetVo.getNewInstance(RetVo.retstate.ERROR, e.toString(), null).toString();
        }
    }
    
    @ResponseBody
    @RequestMapping(value = "drag", method = {RequestMethod.POST})
    public RetVo drag(@RequestBody BdOrg bdOrg) throws Exception {
        this.coreOrgService.modifyDeptOnDrag(bdOrg);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
    @ResponseBody
    @RequestMapping(value = "queryorgbyuser", method = { RequestMethod.POST })
    public RetVo queryOrgByUser(@RequestParam String param) throws Exception{
    	return RetVo.getNewInstance(RetVo.retstate.OK, null, coreOrgService.findOrgByUser(param));
    }
}
