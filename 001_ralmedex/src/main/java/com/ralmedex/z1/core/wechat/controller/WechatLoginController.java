/*
 * Runs WeChat QR-code login and account binding as a chain of HTTP endpoints that share state
 * through the HTTP session. index checks the org code and returns QR-connect parameters. callback
 * exchanges WeChat's code for an access token, stores the token data in the session under the
 * openid, and renders a page told either to log in (openid already bound) or to bind. bind renders
 * the binding form, userinfo fetches and syncs the WeChat profile, doBind verifies phone, image
 * code and SMS code before linking the WeChat record to a system user, and doLogin signs that user
 * in. userinfo, doBind and doLogin each need the openid session entry, so callback must run first
 * in the same session.
 */
package com.ralmedex.z1.core.wechat.controller;

import com.google.common.base.Charsets;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.common.aspect.BaseAspect;
import com.ralmedex.z1.core.common.service.CoreCommonService;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;
import com.ralmedex.z1.core.sms.service.SmsService;
import com.ralmedex.z1.core.util.CookieUtil;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.util.VerifyCodeUtil;
import com.ralmedex.z1.core.util.WebUtils;
import com.ralmedex.z1.core.wechat.bean.AccessTokenResp;
import com.ralmedex.z1.core.wechat.bean.CoreWxUserinfo;
import com.ralmedex.z1.core.wechat.bean.WechatConfig;
import com.ralmedex.z1.core.wechat.bean.WechatUserInfo;
import com.ralmedex.z1.core.wechat.service.CoreWxUserinfoService;
import com.ralmedex.z1.core.wechat.service.WechatLoginService;
import com.ralmedex.z1.core.wechat.utils.WechatLoginUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 第三方接口：微信扫码登录
 */
@Controller
@RequestMapping(value="/web/ssologin/wechat")
public class WechatLoginController extends BaseController{

	private static final Logger logger = LoggerFactory.getLogger(WechatLoginController.class);
	
    @Autowired
    private WechatLoginService wechatLoginService;
    
    @Autowired
    private CoreWxUserinfoService coreWxUserinfoService;
    
    @Autowired
    private CoreOrgService coreOrgService;
    
    @Autowired
    private CoreUserService coreUserService;
    
    @Autowired
    private CoreCommonService coreCommonService;
    
    /**
     * 获取生成二维码的请求参数
     * @return RetVo
     */
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    @ResponseBody
    public RetVo index(@RequestParam Map<String, String> params, 
    		HttpServletRequest request) throws Exception {
    	
    	// The org code must be present and must also resolve to an org id. Both failures give the
    	// same message, and only after both checks are the QR parameters built.
    	String orgcode = params.get("orgcode");
    	if(StringUtils.isBlank(orgcode)){
    		return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的单位预算码", null);
    	} 
    	String orgid = coreOrgService.getOrgId(orgcode);
    	if(StringUtils.isBlank(orgid)) {
    		return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的单位预算码", null);
    	}
    	
    	// The whole request parameter map, not only orgcode, goes to the service, and its result
    	// is returned as the response data.
    	Map<String, String> map = wechatLoginService.getQrConnectParams(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "ok", map);
    }
    
    /**
     * Every path renders web/wechat_callback with a "callback" request attribute. Its methodName
     * tells the page what to do: showMsg with msg on a missing code or token error, login with
     * RWID when the openid is already bound, and bind otherwise.
     */
    @RequestMapping(value = "/callback")
    public String callback(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	//回调时参数
    	String code = request.getParameter("code");
    	String state = request.getParameter("state");
    	String orgcode = request.getParameter("orgcode");
    	String loginUrl = request.getParameter("loginUrl");
    	
    	//回调组装的参数、返回前端的参数
    	Map<String, String> map = new HashMap<>(8);  	
    	
    	//处理流程发生异常，以弹窗方式返回前端异常信息
    	try {
    		String orgid = coreOrgService.getOrgId(orgcode);		
    		
        	//session内保存参数
        	Map<String, String> params = new HashMap<>(8);
        	// params is the copy kept in the session for userinfo, doBind and doLogin, while map
        	// is what the page sees. loginUrl is stored here still Base64-encoded.
        	params.put("state", state);
        	params.put("orgcode", orgcode);
        	params.put("orgid", orgid);
        	params.put("loginUrl", loginUrl);
        	
        	map.put("state", state);
        	map.put("methodName", "showMsg");
        	map.put("orgcode", orgcode);
        	map.put("orgid", orgid);
        	
        	String msg = null;
        	// Without a code no token exchange is possible, so the page only shows the message and
        	// nothing is written to the session.
        	if(StringUtils.isBlank(code)) {
        		map.put("msg", "无法获取微信登录参数code");
        		request.setAttribute("callback", map);
        		return "web/wechat_callback";
        	}
        	
        	//根据入参code和orgcode获取access_token,解析返回结果
        	AccessTokenResp accessToken = wechatLoginService.wechatAccessToken(code, orgcode);
        	logger.info("accessToken errcode = {}, openid = {}", accessToken.getErrcode(), accessToken.getOpenid());
        	// Only errcode 0 counts as success. Any other value stops the flow with WeChat's
        	// errmsg shown, before the openid entry is stored.
        	if(0 != accessToken.getErrcode()) {
        		msg = MessageFormat.format("获取微信接口调用凭证access_token失败：{0}", accessToken.getErrmsg());
        		logger.error(msg);   
        		map.put("msg", msg);
        		request.setAttribute("callback", map);
        		return "web/wechat_callback";
        	}
        	
        	params.put("accessToken", accessToken.getAccessToken());
        	params.put("openid", accessToken.getOpenid());
        	params.put("refreshToken", accessToken.getRefreshToken());
        	params.put("unionid", accessToken.getUnionid());
        	
        	logger.info("code = {}, state = {}, openid = {}", code, state, accessToken.getOpenid());
        	
        	//返回前端openid
        	map.put("openid", accessToken.getOpenid());
        	
        	//openid是否已经绑定用户账号
        	CoreWxUserinfo wxUserinfo = coreWxUserinfoService.findBindedUserinfoByOpenid(accessToken.getOpenid());
        	//已经绑定
        	if(null != wxUserinfo) {
        		// The page posts this RWID back to dologin, so a bound user skips the binding
        		// steps entirely.
        		map.put("methodName", "login");
        		map.put("RWID", wxUserinfo.getRWID());        		
        		// loginUrl arrives Base64-encoded and is decoded as UTF-8 before going to the
        		// page. A blank value is left out of the map.
        		if(StringUtils.isNotBlank(loginUrl)) {
        			//登录url经过base64编码，解码后返回前端
        			map.put("loginUrl", new String(Base64.decodeBase64(loginUrl), Charsets.UTF_8));
        		}        	
        	} else {
        		//未绑定
        		map.put("methodName", "bind");
        	}
        	//session内保存临时参数
        	request.getSession().setAttribute(accessToken.getOpenid(), params);
        	// The session entry written just above, keyed by openid, is written for bound and
        	// unbound users alike, and the later endpoints check for it as proof that this session
        	// performed the scan.
        	request.setAttribute("callback", map);
    	} catch (Exception e) {
    		// Any exception, including from getOrgId or the WeChat calls, is logged and becomes a
    		// generic message on the same view. methodName is present only if it was set before
    		// the failure.
    		logger.error("微信扫码登录异常:", e);
    		map.put("msg", "微信扫码登录异常");
    		request.setAttribute("callback", map);
    	}

        return "web/wechat_callback";
    }
    
    /**
     * 微信扫码成功后跳转绑定页
     */
    @RequestMapping(value = "/bind", method = RequestMethod.GET)
    public String bind(@RequestParam Map<String, String> params, HttpServletRequest request) throws Exception {
    	
    	//state、openid、orgcode
    	String state = params.get("state");
    	// No session check happens here; the page is built from query parameters only.
    	String openid = params.get("openid");
    	String orgcode = params.get("orgcode");
    	String orgid = coreOrgService.getOrgId(orgcode);		 
    	
    	Map<String, String> result = new HashMap<>(2);
    	result.put("state", state);
    	result.put("openid", openid);
    	result.put("orgcode", orgcode);
    	result.put("orgid", orgid);
		// The vcodekey UUID is the key the page later sends to doBind, where VerifyCodeUtil checks
		// the image code against it.
		request.setAttribute("bind", result);
		//用作生成图形验证码的参数
		request.setAttribute("vcodekey", UtilServiceImpl.getUUID());
		//跳转到绑定页
		return "web/wechat_bind";
    }
    
    /**
     * 前端绑定页验证微信用户信息
     * @return
     * @throws Exception 
     */
    @RequestMapping(value = "/userinfo", method = RequestMethod.GET)
    @ResponseBody
    public RetVo userinfo(@RequestParam Map<String, String> params, HttpServletRequest request) throws Exception {

    	String state = params.get("state");
    	String openid = params.get("openid");
    	String msg = null;
    	
    	//根据openid从session中获取微信侧返回参数，包括access_token、openid等参数
    	Object sessionObj = request.getSession().getAttribute(openid);
    	logger.info("session object found = {}", null != sessionObj);
    	// A missing entry, or one that is not a Map, means this session did not run callback for
    	// that openid, so WeChat is not called.
    	if(null == sessionObj || !(sessionObj instanceof Map)) {
    		return RetVo.getNewInstance(RetVo.retstate.ERROR, "获取微信用户信息失败", null);
    	}
    	
    	Map<String, String> map = new HashMap<>(10);
    	// The session map holds accessToken, refreshToken, orgcode and orgid as written by
    	// callback. The cast is unchecked.
    	map = (Map<String, String>)sessionObj;
    		
    	//根据access_token等入参调用微信接口获取微信用户完整信息
    	WechatUserInfo userInfo = wechatLoginService.wechatUserInfo(map.get("accessToken"), openid, 
    																map.get("refreshToken"),
    																map.get("orgcode"));
    	// As in callback, a non-zero errcode aborts with WeChat's errmsg, before anything is
    	// synced.
    	if(0 != userInfo.getErrcode()) {
    		msg = MessageFormat.format("获取微信用户信息失败：{0}", userInfo.getErrmsg());
    		logger.error(msg);
    		return RetVo.getNewInstance(RetVo.retstate.ERROR, msg, null);
    	}
    	
    	//同步微信用户信息
		CoreWxUserinfo wxUserinfo = coreWxUserinfoService.syncWechatUserinfo(userInfo);
    	
    	//用户信息回显到前端用户页
    	Map<String, String> result = BeanUtils.describe(userInfo);
    	// BeanUtils.describe turns every readable property of the WeChat user into a string map.
    	// State, org code and id, the synced record's RWID and BaseAspect.TOKENFLAG are then added
    	// for the page.
    	result.put("state", state);
    	result.put("orgcode", map.get("orgcode"));
    	result.put("orgid", map.get("orgid"));
    	result.put("RWID", wxUserinfo.getRWID());
    	result.put("tokenidname", BaseAspect.TOKENFLAG);
    	return RetVo.getNewInstance(RetVo.retstate.OK, "绑定成功", result);
    }
    
    /**
     * 保存微信用户和系统用户的绑定关系
     * @throws Exception 
     */
    @RequestMapping(value = "/dobind", method = RequestMethod.POST)
    @ResponseBody
    public RetVo doBind(@RequestBody Map<String, String> params, HttpServletRequest request) throws Exception {
    	
    	logger.info("请求参数：{}", params);
		
    	// RWID is the record synced in userinfo, and openid must name a session entry written by
    	// callback, which is checked first.
    	String rwid = params.get("RWID");
    	String phone = params.get("phone");
    	String smscode = params.get("smscode");
    	String vcodekey = params.get("vcodekey");
    	String vcode = params.get("vcode");
    	String orgid = params.get("orgid");
    	String openid = params.get("openid");
    	
    	//只绑定本会话扫码得到的openid
    	if(!(request.getSession().getAttribute(openid) instanceof Map)) {
    		return RetVo.getNewInstance(RetVo.retstate.ERROR, "获取微信用户信息失败", null);
    	}
    	
    	//phone获取系统用户信息
    	CoreUser user = coreUserService.findUserByPhone(phone);
	    // The checks run in order: session entry, phone lookup, image code, then SMS code. Any
	    // failure returns before bindWxUserInfo, so no binding is written.
	    if(null == user) {
	    	return RetVo.getNewInstance(RetVo.retstate.ERROR, "根据手机号无法获取系统用户信息", null);
	    }
	    
	    //验证图片验证码
	    if(!VerifyCodeUtil.checkValidCode(vcodekey, vcode, true))
	    	return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的验证码", null);
	    
	    //验证短信码
	    //session内保存orgid
	    Context.getInstance().securityService.getCurrentSession().setAttribute("orgid", orgid);
	    // The SMS implementation class comes from the org's WeChat config when that config names
	    // one, and otherwise from the org's general config under a fixed key. orgid was stored in
	    // the security session just before.
	    String smsServiceClassName = null;
	    WechatConfig config = WechatLoginUtil.getWechatConfigByOrgid(orgid);
	    if(null != config && !StringUtils.isBlank(config.getInterfaceImplClass())) {
	    	smsServiceClassName = config.getInterfaceImplClass();
	    } else {
	    	smsServiceClassName = Context.getInstance().config.getConfig(orgid, "0E35E6BD4A0642A68F19C95EDA49ECA2");
	    }
	    // If no SMS service can be built from the class name, the request fails here.
	    SmsService smsService = coreCommonService.getSmsServiceImplByClassName(smsServiceClassName);
	    if( null == smsService ) {
	    	return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取短信服务平台实现类", null);
	    } 
	    // The SMS code is checked for the "bind" purpose. An ERROR RetVo from the SMS service is
	    // returned to the caller unchanged.
	    RetVo retVo = smsService.checkSmsCode(phone, smscode, "bind");
	    if(RetVo.retstate.ERROR == retVo.getState()) {
	    	return retVo;
	    }	    
	    
	    //绑定微信用户信息		
	    CoreWxUserinfo wxUserinfo = coreWxUserinfoService.bindWxUserInfo(rwid, user.getRWID(), openid);
	    
	    //返回前端的登录参数
	    Map<String, String> map = new HashMap<>(3);
	    // The response carries the bound record's RWID and the orgid so the page can call dologin
	    // next.
	    map.put("RWID", wxUserinfo.getRWID());
	    map.put("orgid", orgid);
	    // loginUrl is not part of this request, so it is read back from the callback's session
	    // entry, still Base64-encoded, and decoded here.
	    Object attribute = request.getSession().getAttribute(openid);
	    if(null != attribute && attribute instanceof Map) {
	    	@SuppressWarnings("unchecked")
	    	Map<String, Object> sessionAttr = (Map<String, Object>)attribute;
    	        String loginUrl = (String)sessionAttr.get("loginUrl");
    	        if(StringUtils.isNotBlank(loginUrl)) {
    	        	loginUrl = new String(Base64.decodeBase64(loginUrl), Charsets.UTF_8);
    	        	map.put("loginUrl", loginUrl);
    	        }
	    }
	    return RetVo.getNewInstance(RetVo.retstate.OK, "绑定成功", map);
    	
    }
    
    /**
     * 用户确认登录系统
     * @throws Exception 
     */
    @RequestMapping(value = "/dologin", method = RequestMethod.POST)
    @ResponseBody
    public RetVo doLogin(@RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String orgcode = (String)params.get("orgcode");
    	String loginUrl = (String)params.get("loginUrl");
    	String orgid = (String)params.get("orgid");
		String rwid = (String) params.get("RWID");
		// Login is keyed by RWID alone. The record must exist and carry a USER_ID, meaning it is
		// bound.
		CoreWxUserinfo userinfo = coreWxUserinfoService.getEntity(rwid);
		if(null == userinfo || StringUtils.isBlank(userinfo.getUSER_ID())) {
			logger.error("登录失败：无法获取系统用户信息，request params = {}", params);
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "登录失败：无法获取系统用户信息", null);
		}
		
		//微信扫码回调时按openid保存在session内的参数，用于确认当前会话完成了该微信用户的扫码
		if(StringUtils.isBlank(userinfo.getOPEN_ID())
				|| !(request.getSession().getAttribute(userinfo.getOPEN_ID()) instanceof Map)) {
			logger.error("登录失败：当前会话未完成微信扫码，coreWxUserinfo = {}", userinfo.getRWID());
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "登录失败：无法获取微信用户信息", null);
		}
		
		// The bound id must still resolve to a system user; otherwise the same failure message as
		// for an unbound record is returned.
		CoreUser user = coreUserService.findUserbyId(userinfo.getUSER_ID());
		if (null == user) {
			logger.error("登录失败：无法获取系统用户信息，request params = {}, coreWxUserinfo = {}", params, userinfo.getRWID());
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "登录失败：无法获取系统用户信息", null);
		}
		
		Context cxt = Context.getInstance();
		String stret = "";
		Subject subject = null;
		ZlUserToken userToken;
		UserVo userVo;
		// The token carries the user's stored org id, account name and password, validate type
		// ctSSO, the client address and type, and loginUrl. How it is verified is left to the
		// security service.
		userToken = new ZlUserToken(user.getORGID(), user.getZHANGHM(), user.getPSW(), false,
				WebUtils.getRemoteAddr(request), ZlUserToken.ValidateType.ctSSO, WebUtils.getClientType(request), loginUrl);
		
		// An AuthenticationException does not propagate. Its message becomes stret, and the method
		// falls through to the ERROR response.
		try {
			subject = cxt.securityService.login(userToken);
		} catch (AuthenticationException uae) {
			stret = uae.getMessage();
		}
		// Success needs all three conditions: no exception message, a non-null subject, and
		// isAuthenticated. Otherwise ERROR is returned with stret, which is empty when login
		// returned without throwing.
		if (StringUtils.isBlank(stret) && subject != null && subject.isAuthenticated()) {
			userVo = (UserVo) subject.getPrincipal(); 
			
			// Org code and id are kept both in the new security session and in cookies. Both
			// values come from the request body.
			cxt.securityService.getCurrentSession().setAttribute("orgcode", orgcode);
			cxt.securityService.getCurrentSession().setAttribute("orgid", orgid);
			
			CookieUtil.setCookie("orgcode", orgcode, request, response);     
			CookieUtil.setCookie("orgid", orgid, request, response);
	        
	        // When the org's config under this key equals "1", killSessionByUserid runs for the
	        // logged-in user's id right after login.
	        if( "1".equals(cxt.config.getConfig(orgid, "8A460D4358AF486AB91494ECB3CBC5E0")) ) {
		        cxt.securityService.killSessionByUserid(userVo.getId());
	        }
	        
			// stret is empty here, so the OK response has an empty message and the UserVo
			// principal as data.
			return RetVo.getNewInstance(RetVo.retstate.OK, stret, userVo);
		}
		return RetVo.getNewInstance(RetVo.retstate.ERROR, stret, null);
	}
}
