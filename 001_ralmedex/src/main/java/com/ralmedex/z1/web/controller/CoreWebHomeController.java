/*
 * Serves the front-end web pages: login pages with a fresh captcha key, logout with a redirect,
 * profile and message pages, role switching, and PNG images for captchas and QR codes. Most
 * handlers only name a view. The login-type handlers also put a random vcodekey on the request,
 * and the vcode handler later draws the image for that key. Per-org settings come from the Context
 * config by org id, and the current user comes from the Context security service.
 */
package com.ralmedex.z1.web.controller;

import com.google.zxing.WriterException;
import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.SecurityServiceImpl;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.shiro.filter.ForegroundAuthenticationFilter;
import com.ralmedex.z1.core.util.CookieUtil;
import com.ralmedex.z1.core.util.QrCodeUtil;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.util.VerifyCodeUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CoreWebHomeController extends BaseController
{
	private static Logger log = LoggerFactory.getLogger(CoreWebHomeController.class);
	
	/**
	 * Handles logout, role switching and the rights lookup in queryIndex.
	 */
	@Autowired
	private SecurityServiceImpl securityServiceImpl;
	/**
	 * Maps an org code taken from the URL to its org id.
	 */
	@Autowired
	private CoreOrgService coreOrgService;
	
	@RequestMapping("/index")
	public String index(HttpServletRequest request)
	{
		return "web/index";
	}
	
	/**
	 * 公开的跳转方法
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/", method = RequestMethod.GET)
	public String main(HttpServletRequest request)
	{
		//生成一个验证码KEY
		request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
		return "web/login";
	}
	
	/**
	 * 公开的跳转方法
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/{orgCode:^[0-9].*$}", method = RequestMethod.GET)
	public String mainOrgCode(@PathVariable("orgCode")String orgCode,HttpServletRequest request,HttpServletResponse response)
	{
        String orgId = null;
		// The path pattern accepts only segments that start with a digit, so fixed paths such as
		// /index or /logout never land here.
		orgId = coreOrgService.getOrgId(orgCode);
		// For an unknown or blank code, shows the exception page and sets no cookies.
		if (StringUtils.isBlank(orgId))
		{
			request.setAttribute("exceptionInfo","错误的预算代码");
			return "base/exception";
		}
		request.setAttribute("orgid", orgId);
        request.setAttribute("orgcode", orgCode);
		//生成一个验证码KEY
		request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
		// Passes a fixed version string to the login view.
		request.setAttribute("version", "3.0");
		
		// Cookies keep the org code and id for later requests.
		CookieUtil.setCookie("orgcode", orgCode, request, response);
		CookieUtil.setCookie("orgid", orgId, request, response);
		
		return "web/login";
	}
	
	/**
	 * 退出到前台登录
	 * @param request
	 * @return
	 */
	@RequestMapping("/logout")
	public String logOutToLogin(HttpServletRequest request)
	{
		UserVo user = null;
		try
		{
			// Reads the user before logOut so the user's login URL is still available afterwards.
			user = Context.getInstance().securityService.getCurrentUser();
			securityServiceImpl.logOut();
		}
		catch(Exception e){log.error("登出发生错误：",e);}
		
		// A failure above is only logged; if it happened before the user was read, user stays null
		// and the fallback runs. Users with their own login URL return there; otherwise the
		// foregroundFilter bean supplies the login URL for this request.
		if(user != null && StringUtils.isNotBlank(user.getLoginUrl()))
		{
			return "redirect:"+user.getLoginUrl();
		}
		else
		{
			ForegroundAuthenticationFilter filter = (ForegroundAuthenticationFilter)Context.getInstance().getBean("foregroundFilter");
			String loginUrl = filter.getLoginUrl(request);
			
			return "redirect:"+loginUrl;
		}
	}

	/**
	 * 只是清除该用户的安全信息，而不跳转到登录页
	 * @param request
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="/dircetlogout", method = RequestMethod.GET)
	public RetVo dircetLogout(HttpServletRequest request)
	{
		try
		{
			securityServiceImpl.logOut();
		}
		catch(Exception e){log.error("登出发生错误：",e);}
		// Reports OK even when logOut threw, because that exception is only logged.
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

	/**
	 * 个人信息
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/info", method = RequestMethod.GET)
	public String info(HttpServletRequest request)
	{
		return "web/info";
	}
	
	/**
	 * 修改密码页面
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/password", method = RequestMethod.GET)
	public String password(HttpServletRequest request)
	{
		return "web/password";
	}
	
	/**
	 * 忘记密码页面
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/forget", method = RequestMethod.GET)
	public String forget(HttpServletRequest request)
	{
		// Creates a fresh captcha key on each render; orgid is passed through from the query
		// string unchanged.
		request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
		request.setAttribute("orgid", request.getParameter("orgid"));
		return "web/forget";
	}

	/**
	 * 注册页面
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/regedit", method = RequestMethod.GET)
	public String regedit(HttpServletRequest request)
	{
		request.setAttribute("orgid", request.getParameter("orgid"));
		request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
		return "web/regedit";
	}
	
	/**
	 * 消息提醒页面
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/message",method = RequestMethod.GET)
	public String message(HttpServletRequest request)
	{
		return "web/message";
	}

	/**
	 * 消息明细页面
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/messagemx" ,method = RequestMethod.GET)
	public String messagemx(HttpServletRequest request)
	{
		return "web/messagemx";
	}

	/**
	 * 第一次登录修改密码页面
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/firstChangePwd" ,method = RequestMethod.GET)
	public String firstChangePwd(HttpServletRequest request){
		return "web/firstChangePwd";
	}

	/**
	 * 切换角色
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="/switchRole", method = RequestMethod.GET)
	public RetVo switchRole(@RequestParam Map<String, Object> params){
		// Both roleid and deptid must be present, since a missing one makes toString throw; on
		// success the result is OK with no data.
		securityServiceImpl.switchRole(params.get("roleid").toString(),params.get("deptid").toString());
			return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}


	/**
	 * app扫码
	 * @param
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="core/appsetQr", method = RequestMethod.GET)
	public RetVo appsetQr(HttpServletRequest request,HttpServletResponse response) throws com.google.zxing.WriterException, IOException {
		// Encodes the raw content parameter into a 100-pixel PNG that is written to the response.
		String qrcontentString =request.getParameter("content");
		response.setContentType("image/png");
		response.setHeader("Pragma", "no-cahce");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		QrCodeUtil.createQrCode(response.getOutputStream(), qrcontentString, 100, "PNG");
		// Returns null because the body is already the image.
		return null;
	}

	/**
	 * 图片验证码：为 vcodekey 生成验证码并输出 PNG
	 */
	@ResponseBody
	@RequestMapping(value="core/vcode", method = RequestMethod.GET)
	public RetVo vcode(@RequestParam("vcodekey") String vcodekey, HttpServletResponse response) throws IOException {
		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-cache");
		// Draws the code kept for this key, which comes from a login, forget or regedit page.
		VerifyCodeUtil.outputImage(vcodekey, response.getOutputStream());
		// PNG 已写出，不再有 JSON 正文
		return null;
	}

	/**
	 * app 下载二维码
	 * @param
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="core/appdownQr", method = RequestMethod.GET)
	public RetVo appdowdQr(HttpServletRequest request,HttpServletResponse response) throws com.google.zxing.WriterException, IOException {
		String orgid = request.getParameter("orgid");
		String key ="4221FECB02DD4E778CE2A80B11A7935C";
		// The download URL is a per-org setting read by a fixed key and becomes the QR content.
		String url = Context.getInstance().config.getConfig(orgid,key);
		response.setContentType("image/png");
		response.setHeader("Pragma", "no-cahce");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		QrCodeUtil.createQrCode(response.getOutputStream(), url, 100, "PNG");
		return null;
	}


	/**
	 * 修改个人信息
	 * @param
	 * @return
	 */
	@RequestMapping(value="core/updateinfo", method = RequestMethod.GET)
	public String updateInfo(HttpServletRequest request)
	{
	   return "web/updateinfo";

	}


	/**
	 * 预算内默认显示哪个画面
	 * @param
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="core/queryindex", method = RequestMethod.POST)
	public RetVo queryIndex(HttpServletRequest request)
	{
		String orgid = request.getParameter("orgid");
		// A setting value of "1" allows the project page; any other value, including null, goes to
		// /index.
		String value = Context.getInstance().config.getConfig(orgid, "4E2D96C6E8D64A978DDB31E63DFDC8D9");
		if("1".equals(value)){
			List<CoreRightRes> list =securityServiceImpl.getsysAuth();
			// An empty rights list also falls back to /index. Each URL carries the current user's
			// tokenId, so a signed-in user is needed.
			if(list.size()>0){
				return RetVo.getNewInstance(RetVo.retstate.OK,null,"/manager/coreproject/show?tokenId="+Context.getInstance().securityService.getCurrentUser().getTokenId());

			}else{
				return RetVo.getNewInstance(RetVo.retstate.OK,null,"/index?tokenId="+Context.getInstance().securityService.getCurrentUser().getTokenId());
			}
		}else{
			return RetVo.getNewInstance(RetVo.retstate.OK,null,"/index?tokenId="+Context.getInstance().securityService.getCurrentUser().getTokenId());
		}
	}


	/**
	 * 关于我们
	 * @param
	 * @return
	 */
	@RequestMapping(value="/about", method = RequestMethod.GET)
	public String about(HttpServletRequest request)
	{
		return "web/about";
	}
}
