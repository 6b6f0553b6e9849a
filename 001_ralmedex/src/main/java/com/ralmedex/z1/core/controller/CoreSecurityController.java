/*
 * Handles login, registration, permission lookups and online-user management. The login method
 * chooses between an SMS-code check and a captcha-guarded username and password check, based on
 * request flags and settings for the organization. It then delegates to innerlogin, which
 * authenticates a token through the context's security service and records the organization in the
 * session and in cookies. Registration checks a captcha, or a captcha plus an SMS code, depending
 * on a global setting, then saves a user built from the request map. The remaining endpoints read
 * the current user's permissions, or list and end online sessions.
 */
package com.ralmedex.z1.core.controller;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.common.service.CoreCommonService;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.SecurityServiceImpl;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;
import com.ralmedex.z1.core.sms.service.SmsService;
import com.ralmedex.z1.core.util.CookieUtil;
import com.ralmedex.z1.core.util.VerifyCodeUtil;
import com.ralmedex.z1.core.util.WebUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/core/security")
public class CoreSecurityController extends BaseController {
	@Autowired
	private CoreOrgService coreOrgService;
	@Autowired
	private CoreUserService coreUserService;
	@Autowired
	private CoreCommonService coreCommonService;
	@Autowired
	private SecurityServiceImpl securityServiceImpl;
	@Autowired
	private SessionManager sessionManager;

	/**
	 * Reports ctClient to BaseController as this controller's validation type.
	 */
	@Override
	public ZlUserToken.ValidateType getValidateType() {
		return ZlUserToken.ValidateType.ctClient;
	}

	/**
	 * 登录：短信验证码登录或用户名+密码登录
	 * @param coreUser
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "login", method = RequestMethod.POST)
	public RetVo login(CoreUser coreUser, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// All four values are raw request parameters. A blank orgCode skips every check and
		// returns the wrong-unit error in the final else.
		String orgCode = request.getParameter("orgCode");
		String loginUrl = request.getParameter("loginUrl");
		String vcode = request.getParameter("validCode");
		String vcodekey = request.getParameter("vcodekey");

		String orgId = null;

		if (StringUtils.isNotBlank(orgCode)) {
			// The resolved org id is written onto the user because innerlogin builds the token
			// from coreUser.getORGID(), and every later config lookup is per organization.
			orgId = coreOrgService.getOrgId(orgCode);
			coreUser.setORGID(orgId);

			Context cxt = Context.getInstance();
			//是否是短信登录
			String isSms = request.getParameter("isSms");
			String openSms = "1";//打开短信登录
			// Only an isSms value of exactly "1" selects the SMS path. Any other value, including
			// a missing one, takes the password path.
			if(openSms.equals(isSms)){
				//短信登录时是否需要图形验证码
				String vcodeEnabled = Context.getInstance().config.getConfig(orgId, "798EFF7D10A2417D825E6FF457C02842");
				// The graphic captcha is enforced on the SMS path only when this organization's
				// setting is "1". When the setting is missing or has any other value, only the SMS
				// code is checked.
				if("1".equals(vcodeEnabled) && !VerifyCodeUtil.checkValidCode(vcodekey, vcode, true)){
					return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的验证码", null);
				}

				//实例化短信服务类
				SmsService smsService = coreCommonService.getSmsServiceImplByConfigKey(
						"0E35E6BD4A0642A68F19C95EDA49ECA2");
				if(null == smsService){
					return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取短信服务平台实现类", null);
				}
				String phone = request.getParameter("ZHANGHM");//手机号码
				String smsCode = request.getParameter("smsCode");//验证码
				// The phone number comes from the ZHANGHM parameter and is checked with purpose
				// "login". A failed check returns the service's own RetVo, so its message reaches
				// the client. A passing check falls through to the ctSSO login below.
				RetVo retVo = smsService.checkSmsCode(phone, smsCode, "login");
				if(RetVo.retstate.ERROR == retVo.getState())
					return retVo;
			}else{
				//用户名+密码登录
				String managerUrl = "/manager/";
				String noValidCode = "none";
				// The captcha is skipped only when the setting is "none" and loginUrl does not
				// contain "/manager/". For example, with "none" and loginUrl "/manager/index", the
				// captcha is still checked. A null loginUrl does not count as containing the path,
				// so the captcha is skipped.
				if(noValidCode.equals(cxt.config.getConfig(orgId, "6F6BEDDD65A04FAB8255A1AEE5B345F7")) && !StringUtils.contains(loginUrl, managerUrl)){
					return innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctWEB);
				}else{
					if(!VerifyCodeUtil.checkValidCode(vcodekey, vcode, true)){
						return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的验证码", null);
					}else{
						return innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctWEB);
					}
				}
			}
			//短信验证登录
			return innerlogin(coreUser, request, response, ZlUserToken.ValidateType.ctSSO);
		} else
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误单位编号", null);
	}

	private RetVo innerlogin(CoreUser coreUser,  HttpServletRequest request, HttpServletResponse response, ZlUserToken.ValidateType vtType) throws SQLException {
		String orgCode = request.getParameter("orgCode");
		String loginUrl = request.getParameter("loginUrl");
		String orgId = coreUser.getORGID();
		Context cxt = Context.getInstance();
		// The token carries the org id, account and password from the bound user, together with
		// the caller's address, client type and login URL taken from the request.
		ZlUserToken userToken = new ZlUserToken(coreUser.getORGID(), coreUser.getZHANGHM(), coreUser.getPSW(), false,
				WebUtils.getRemoteAddr(request), vtType, WebUtils.getClientType(request), loginUrl);
		String stret = "";
		Subject subject = null;

		try {
			subject = cxt.securityService.login(userToken);
		} catch (AuthenticationException uae) {
			// An authentication failure is turned into its message rather than rethrown. A
			// non-blank stret therefore marks the login as failed.
			stret = uae.getMessage();
		}
		if (StringUtils.isBlank(stret)) {
			// Success needs both no exception message and an authenticated subject. Otherwise the
			// method returns ERROR with stret, which can be empty when login returns without
			// throwing.
			if (subject != null && subject.isAuthenticated()) {
				UserVo user = (UserVo) subject.getPrincipal();
				// The org code is read again from the request, while the org id comes from the
				// user. Both are stored in the session and in cookies so that later requests can
				// recover the organization.
				cxt.securityService.getCurrentSession().setAttribute("orgcode", orgCode);
				cxt.securityService.getCurrentSession().setAttribute("orgid", orgId);

				CookieUtil.setCookie("orgcode", orgCode, request, response);
				CookieUtil.setCookie("orgid", orgId, request, response);

				// This runs only after the new session attributes are set. When the organization's
				// setting is "1", the logged-in user's id is passed to killSessionByUserid.
				if("1".equals(cxt.config.getConfig(orgId, "8A460D4358AF486AB91494ECB3CBC5E0"))){
					cxt.securityService.killSessionByUserid(user.getId());
				}

				return RetVo.getNewInstance(RetVo.retstate.OK, stret, user);
			}
		}
		return RetVo.getNewInstance(RetVo.retstate.ERROR, stret, null);
	}

	/**
	 * 用户注册
	 * @param params
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value="regedit", method = RequestMethod.PUT)
	public RetVo regedit(@RequestBody Map<String, Object> params,HttpServletRequest request) throws Exception{

		Context cxt = Context.getInstance();
		// This lookup is global rather than per organization. A value of "vcode" checks only the
		// captcha, "sms" checks the captcha and then the SMS code, and any other value registers
		// without either check.
		String conf = cxt.config.getConfig("95B8961A59F8461FAB780FE4FDDD5EB8");
		String vcodeName = "vcode";
		if (vcodeName.equals(conf)){
			String vcode = (String) params.get("validCode");
			String vcodekey = (String) params.get("vcodekey");
			if(!VerifyCodeUtil.checkValidCode(vcodekey, vcode, true)) {
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的图形验证码", null);
			}
		}

		String smsName = "sms";
		if (smsName.equals(conf)){
			String vcode = (String) params.get("validCode");
			String vcodekey = (String) params.get("vcodekey");
			if(!VerifyCodeUtil.checkValidCode(vcodekey, vcode, true)) {
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的图形验证码", null);
			}
			SmsService smsService = coreCommonService.getSmsServiceImplByConfigKey(
					"0E35E6BD4A0642A68F19C95EDA49ECA2");
			if(null == smsService){
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取短信服务平台实现类", null);
			}
			// The phone number is taken from SHOUJH and the code from smscode, and they are
			// checked with purpose "regedit" so that a code sent for login is not reused here.
			String phone = (String) params.get("SHOUJH");
			String smscode = (String) params.get("smscode");
			RetVo retVo = smsService.checkSmsCode(phone, smscode, "regedit");
			if(RetVo.retstate.ERROR == retVo.getState())
				return retVo;
		}

		CoreUser user = new CoreUser();
		// BeanUtils.populate copies each map entry onto the user property of the same name,
		// converting types as needed. The entity returned by addEntity is sent back as the result
		// data.
		BeanUtils.populate(user, params);

		CoreUser ret = coreUserService.addEntity(user);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}

	/**
	 * 当前的用户 只取其按钮权限和url权限
	 * @param request
	 * @return
	 * @throws SQLException
	 */
	@ResponseBody
	@RequestMapping(value = "/querymenuauth", method = RequestMethod.POST)
	public RetVo querymenuauth(HttpServletRequest request) throws SQLException {
		// The client type derived from the request decides which menu permissions the security
		// service returns.
		ZlUserToken.ClientType clientType = WebUtils.getClientType(request);
		List<Map<String, Object>> auth = Context.getInstance().securityService.getMenuAuth(clientType);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", auth);
	}

	/**
	 * 当前的用户 只取其手机权限
	 * @return
	 * @throws SQLException
	 */
	@ResponseBody
	@RequestMapping(value = "/queryphoneauth", method = RequestMethod.POST)
	public RetVo queryphoneauth() throws SQLException {
		// Returns the phone right resources held on the current user object.
		List<CoreRightRes> auth = Context.getInstance().securityService.getCurrentUser().getPhoneRightRes();
		return RetVo.getNewInstance(RetVo.retstate.OK, "", auth);
	}

	/**
	 * 当前的用户 只取其手机权限菜单权限
	 * @param request
	 * @return
	 * @throws SQLException
	 */
	@ResponseBody
	@RequestMapping(value = "/queryphonemenuauth", method = RequestMethod.POST)
	public RetVo queryphonemenuauth(HttpServletRequest request) throws SQLException {
		List<Map<String, Object>> auth = Context.getInstance().securityService.getPhoneMenuAuth();
		return RetVo.getNewInstance(RetVo.retstate.OK, "", auth);
	}

	/**
	 * 查询在线用户
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/queryOnlineUser", method = RequestMethod.POST)
	public RetVo queryOnlineUser(@RequestParam Map<String, Object> map) throws SQLException {
		// ORGID comes from the form parameters and is null when omitted; that null is passed to
		// the service as is.
		return RetVo.getNewInstance(RetVo.retstate.OK, "", securityServiceImpl.findOnlineUser((String)map.get("ORGID")));
	}

	@ResponseBody
	@RequestMapping(value = "kill", method = RequestMethod.DELETE)
	public RetVo kill(@RequestBody ArrayList<CoreUser> coreUsers) throws Exception {
		// The whole list of users is handed over in one call, and the sessions it ends are
		// determined by that method.
		securityServiceImpl.killUserBySessionId(coreUsers);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

	@RequestMapping(value = "coreonlineuser/", method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/coreonlineuser/main_coreonlineuser";
	}
}
