/*
 * Provides the admin endpoints for users under admin/coreuser: create, edit and delete, department
 * and role lookups, auditing of not-yet-passed users, password changes and resets, and file
 * upload. Each handler converts form or JSON input and delegates to CoreUserService, returning OK
 * unless the service throws. modify and resetPw are the cases where the response is chosen by
 * something other than that default.
 */
package com.ralmedex.admin.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.base.UploadFileVo;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.util.FileUitls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("admin/coreuser")
public class CoreUserController extends BaseController {
	@Autowired
	CoreUserService coreUserService;

	@RequestMapping(value = "/", method = { RequestMethod.GET })
	public String index(HttpServletRequest request) {
		return "admin/coreuser/main_coreuser";
	}

	@ResponseBody
	@RequestMapping(value = "modify", method = { RequestMethod.POST })
	public RetVo modify(@RequestBody CoreUser coreUser) throws Exception {
		// A body whose RWID equals this fixed id is refused with an ERROR result before modifyEx
		// runs, so that user cannot be changed through this endpoint whatever else the body holds.
		if ("33CE0962586841F9A477020CA6FCFFED".equals(coreUser.getRWID())) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "系统管理员不能编辑！", null);
		}
		coreUserService.modifyEx(coreUser);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "add", method = { RequestMethod.PUT })
	public RetVo add(@RequestBody CoreUser user) throws Exception {
		// 管理员新增的用户无需审核
		user.setISPASSED((short) 1);
		// The ISPASSED value set just above is stored with the new user, and the created entity
		// comes back in the data slot.
		CoreUser ret = coreUserService.addEntity(user);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}

	@ResponseBody
	@RequestMapping(value = "remove", method = { RequestMethod.DELETE })
	public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
		List<String> list = JSONObject.parseArray(((JSONArray) params.get("ids")).toJSONString(), String.class);
		// orgid is null when the key is absent, and a non-string value would make the cast throw
		// ClassCastException; the ids list is built the same way as in the organisation remove
		// endpoint.
		String orgid = (String) params.get("orgid");
		coreUserService.removeByIds(list,orgid);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "query", method = { RequestMethod.POST })
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		List<CoreUser> ret = coreUserService.findList(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "querydeptuser", method = { RequestMethod.POST })
	public RetPageVo querydeptuser(@RequestParam Map<String,Object> params) throws Exception{
		List<CoreUser> ret = coreUserService.findDeptuser(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "queryusersbydeptrole", method = { RequestMethod.POST })
	public RetPageVo selectUsersByDeptRole(@RequestParam Map<String,Object> params) throws Exception{
		List<Map<String, Object>> ret = coreUserService.selectUsersByDeptRole(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
    @ResponseBody
    @RequestMapping(value = "querycuruserinfo", method = {RequestMethod.POST})
    public RetVo querycuruserinfo() {
		UserVo vo = coreUserService.getCurUser();
		return RetVo.getNewInstance(RetVo.retstate.OK, "", vo);
	}
	
	@ResponseBody
	@RequestMapping(value = "modifycheckbyflag", method = { RequestMethod.POST })
	public RetVo modifycheckbyflag(@RequestBody CoreUser coreUser,
			@RequestParam(value="flag", defaultValue="0") String flag) throws Exception {
		// flag falls back to the string "0" when the request omits it and is passed to the service
		// unchanged.
		coreUserService.modifyWithVerifyByFlag(coreUser, flag);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	
	@ResponseBody
	@RequestMapping(value = "upload", method = { RequestMethod.POST })
	public RetVo upload(@RequestParam Map<String, Object> params, HttpServletRequest request,HttpServletResponse response) throws Exception {
		String catlog="toux";
		// catlog was just set to a literal, so the null test always takes the first branch and the
		// folder is always filesres, the separator, then toux. With "/" as the separator that
		// gives filesres/toux.
		catlog= ((catlog !=null)?"filesres"+FileUitls.SEPARATOR+catlog:"filesres");
		// commonsUploadEx is inherited from BaseController; it receives the application's relative
		// path and that subfolder, and its list of UploadFileVo is returned as data.
		List<UploadFileVo> ret=commonsUploadEx(FileUitls.getRelativeAppPath(),catlog,request,response);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
    @ResponseBody
    @RequestMapping(value = "modifypassword", method = { RequestMethod.POST } )
    public RetVo modifyPassword(@RequestBody CoreUser coreUser) throws Exception {
    	// The new password is read from the same body as the user, so the JSON must carry both the
    	// user's identity and the PSW field.
    	coreUserService.modifyPassword(coreUser, coreUser.getPSW());
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
    @RequestMapping(value = "/unaudit", method = {RequestMethod.GET})
    public String unaudit(HttpServletRequest request) {
        // Returns the view name for the page that lists users awaiting audit, whose data comes
        // from queryunaudit.
        return "admin/coreuser/main_coreuser_unaudit";
    }
    
    @ResponseBody
    @RequestMapping(value = "queryunaudit", method = {RequestMethod.POST})
    public RetPageVo queryunaudit(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreUser> ret =coreUserService.findUnAudit(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }
    
    @ResponseBody
	@RequestMapping(value = "audituser", method = { RequestMethod.POST })
	public RetVo audituser(@RequestBody Map<String,Object> params) throws Exception {
    	coreUserService.audituser(params);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
    
    @ResponseBody
	@RequestMapping(value = "modifydept", method = { RequestMethod.POST })
	public RetVo modifyDept(@RequestBody Map<String,Object> params) throws Exception {
    	coreUserService.modifyDept(params);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
    
    @ResponseBody
	@RequestMapping(value = "resetPw", method = { RequestMethod.POST })
	public RetVo resetPw(@RequestBody ArrayList<CoreUser> listUser) {
    	// The service's RetVo is returned directly, so resetPw alone decides whether the client
    	// sees OK or ERROR. This handler declares no checked exception.
    	return coreUserService.resetPw(listUser);
	}
    
    @ResponseBody
	@RequestMapping(value = "forgetpsw", method = { RequestMethod.POST })
	public RetVo forgetPsw(@RequestBody Map<String,Object> map) throws Exception {
		coreUserService.forgetPsw(map);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
}
