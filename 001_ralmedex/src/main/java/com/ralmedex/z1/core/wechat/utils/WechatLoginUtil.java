/*
 * Builds the URLs for WeChat QR-code login and keeps the tokens obtained along the way in the HTTP
 * session. Config lookup runs from orgcode to orgid through CoreOrgService, then to the JSON
 * config value, then to WechatConfig. The callback, access-token and refresh URLs throw when no
 * config exists, while the user-info URL takes its orgid from the session attribute stored under
 * the user's openid. That per-openid string map, with accessToken, refreshToken, openid and
 * unionid keys, is read by getAccessTokenFromSession and written by setAccessTokenToSession; orgid
 * is only read from it. All HTTP calls share one lazily built RestTemplate, and
 * convertResponseEntity turns every reply into a BaseResp subclass, using errcode -9999 for
 * transport or parse failures.
 */
package com.ralmedex.z1.core.wechat.utils;

import com.alibaba.fastjson.JSON;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.util.WebUtils;
import com.ralmedex.z1.core.wechat.bean.AccessTokenResp;
import com.ralmedex.z1.core.wechat.bean.BaseResp;
import com.ralmedex.z1.core.wechat.bean.CoreWxUserinfo;
import com.ralmedex.z1.core.wechat.bean.WechatConfig;
import com.ralmedex.z1.core.wechat.bean.WechatUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * 微信开放平台扫码登录工具
 * <p>
 * 单位的微信配置以 JSON 保存在配置项 {@value #WECHAT_CONFIG_KEY} 中（单位没有时取全局），字段见 WechatConfig，例如
 * {"enabled":"1","appId":"..","appSecret":"..","apiBaseUrl":"http://127.0.0.1:8790","callbackBaseUrl":"http://host:8080"}。
 * 微信接口地址只取 apiBaseUrl（未配置时报错）。
 */
public class WechatLoginUtil {

	/**
	 * 网站应用扫码登录的授权作用域
	 */
	public static final String WECHAT_LOGIN_SCOPE = "snsapi_login";

	/**
	 * 微信扫码登录配置的配置项
	 */
	private static final String WECHAT_CONFIG_KEY = "954FC96EC8D04AE7BB80C173BE88FB5C";

	/**
	 * The path under the callback base that WeChat is sent back to after the scan.
	 */
	private static final String CALLBACK_PATH = "/web/ssologin/wechat/callback";

	/**
	 * volatile, so the double-checked locking in restTemplate() hands other threads a fully built
	 * instance.
	 */
	private static volatile RestTemplate restTemplate;

	/**
	 * 按单位编码取微信配置，没有时返回 null
	 */
	public static WechatConfig getWechatConfig(String orgcode) {
		// A blank orgcode returns before any bean lookup, with the same null result as an unknown
		// organization.
		if (StringUtils.isBlank(orgcode)) {
			return null;
		}
		// Resolves the org id through CoreOrgService taken from Context; a blank id means no
		// config.
		String orgid = Context.getInstance().getBean(CoreOrgService.class).getOrgId(orgcode);
		if (StringUtils.isBlank(orgid)) {
			return null;
		}
		return getWechatConfigByOrgid(orgid);
	}

	/**
	 * 按单位 id 取微信配置（单位没有时取全局），没有时返回 null
	 */
	public static WechatConfig getWechatConfigByOrgid(String orgid) {
		// buildUserInfoUrl can pass a null orgid here when the session holds none.
		String json = Context.getInstance().config.getConfig(orgid, WECHAT_CONFIG_KEY);
		if (StringUtils.isBlank(json)) {
			return null;
		}
		// Malformed JSON makes parseObject throw rather than return null.
		return JSON.parseObject(json, WechatConfig.class);
	}

	/**
	 * 扫码后微信回调本系统的地址：&lt;回调前缀&gt;/web/ssologin/wechat/callback?orgcode=..&amp;loginUrl=..
	 */
	public static String buildCallbackUrl(Map<String, String> params) throws Exception {
		String orgcode = params.get("orgcode");
		String loginUrl = params.get("loginUrl");
		// Throws before any URL is built when the organization has no config.
		WechatConfig config = requireConfig(orgcode);
		String base = config.getCallbackBaseUrl();
		if (StringUtils.isBlank(base)) {
			// Without a configured base, the scheme, host, port and context path come from the
			// current request. This branch therefore only works on a thread that is handling a
			// request.
			base = ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString();
		}
		// One trailing slash is removed so the path is not doubled. A base ending in /app/ with
		// orgcode A1 gives .../app/web/ssologin/wechat/callback?orgcode=A1.
		StringBuilder url = new StringBuilder(StringUtils.removeEnd(base, "/")).append(CALLBACK_PATH)
				.append("?orgcode=").append(encode(orgcode));
		// loginUrl is URL-encoded, so a value containing ? or & stays a single parameter.
		if (StringUtils.isNotBlank(loginUrl)) {
			url.append("&loginUrl=").append(encode(loginUrl));
		}
		return url.toString();
	}

	/**
	 * 用授权 code 换取 access_token 的地址
	 */
	public static String buildAccessTokenUrl(String code, String orgcode) throws Exception {
		WechatConfig config = requireConfig(orgcode);
		// Every query value is URL-encoded, and a null code becomes an empty value rather than the
		// text null.
		return apiBaseUrl(config) + "/sns/oauth2/access_token?appid=" + encode(config.getAppId()) + "&secret="
				+ encode(config.getAppSecret()) + "&code=" + encode(code) + "&grant_type=authorization_code";
	}

	/**
	 * 刷新 access_token 的地址
	 */
	public static String buildRefreshAccessTokenUrl(String refreshToken, String orgcode) throws Exception {
		WechatConfig config = requireConfig(orgcode);
		// Only the app id is needed here, not the secret. The refresh token is encoded like the
		// other values.
		return apiBaseUrl(config) + "/sns/oauth2/refresh_token?appid=" + encode(config.getAppId())
				+ "&grant_type=refresh_token&refresh_token=" + encode(refreshToken);
	}

	/**
	 * 取用户信息的地址；单位取回调时按 openid 存在会话中的 orgid
	 */
	public static String buildUserInfoUrl(String accessToken, String openid) throws Exception {
		// orgid stays null when there is no session or no stored map. apiBaseUrl then throws if no
		// config is found.
		String orgid = null;
		Map<String, String> sessionParams = getSessionParams(openid);
		if (sessionParams != null) {
			orgid = sessionParams.get("orgid");
		}
		WechatConfig config = getWechatConfigByOrgid(orgid);
		return apiBaseUrl(config) + "/sns/userinfo?access_token=" + encode(accessToken) + "&openid=" + encode(openid);
	}

	/**
	 * 调微信接口用的 RestTemplate（HttpURLConnection，UTF-8，非 2xx 不抛异常，地址按原样发送）
	 */
	public static RestTemplate restTemplate() {
		// Double-checked locking: the unlocked read serves the common case, and the second check
		// under the lock stops two threads from both building a template.
		if (restTemplate == null) {
			synchronized (WechatLoginUtil.class) {
				if (restTemplate == null) {
					SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
					// Connecting times out after 5 s and reading after 10 s, so a stalled endpoint
					// cannot hold the calling thread for long.
					factory.setConnectTimeout(5000);
					factory.setReadTimeout(10000);
					RestTemplate template = new RestTemplate(factory);
					// The default String converter is replaced by a UTF-8 one at the front of the
					// list, because the default decodes bodies that declare no charset as
					// ISO-8859-1.
					template.getMessageConverters().removeIf(c -> c instanceof StringHttpMessageConverter);
					template.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
					DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
					// NONE sends the URL string as it was built. The query values are already
					// encoded by encode, so template encoding would encode their percent signs a
					// second time.
					uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
					template.setUriTemplateHandler(uriFactory);
					// Because no status counts as an error, non-2xx replies reach
					// convertResponseEntity and become errcode -9999 instead of an exception.
					template.setErrorHandler(new DefaultResponseErrorHandler() {
						@Override
						public boolean hasError(ClientHttpResponse response) {
							return false;
						}
					});
					// The field is set only after the template is fully configured, so readers
					// never see it half built.
					restTemplate = template;
				}
			}
		}
		return restTemplate;
	}

	/**
	 * 把微信接口的返回解析为 clazz，从不返回 null：非 2xx 或空返回时 errcode 为 -9999
	 */
	public static <T extends BaseResp> T convertResponseEntity(ResponseEntity<String> response, Class<T> clazz)
			throws Exception {
		String body = response == null ? null : response.getBody();
		// Three cases give a -9999 result: no response, a status outside 200–299 (503 / 100 = 5,
		// for example), or a blank body.
		if (response == null || response.getStatusCodeValue() / 100 != 2 || StringUtils.isBlank(body)) {
			// newInstance needs a public no-argument constructor, which every BaseResp subclass
			// shown here declares.
			T result = clazz.newInstance();
			result.setErrcode(-9999);
			result.setErrmsg(response == null ? "微信接口无返回"
					: "微信接口返回异常：HTTP " + response.getStatusCodeValue() + (body == null ? "" : " " + body));
			return result;
		}
		// A 2xx body can still carry a non-zero errcode, which lands in the inherited fields, so
		// callers must check errcode as well as the status.
		T result = JSON.parseObject(body, clazz);
		// parseObject can return null, for example for a body that is the literal null, and that
		// case also becomes -9999.
		if (result == null) {
			result = clazz.newInstance();
			result.setErrcode(-9999);
			result.setErrmsg("无法解析微信接口返回：" + body);
		}
		return result;
	}

	/**
	 * 从会话中（回调时按 openid 保存的参数）取 access_token 信息；没有时 errcode 为 -9999
	 */
	public static AccessTokenResp getAccessTokenFromSession(String openid) {
		// This needs an existing session with a map stored under this openid. Otherwise a -9999
		// result is returned instead of null.
		Map<String, String> params = getSessionParams(openid);
		if (params == null) {
			return new AccessTokenResp(-9999, "会话中没有微信用户【" + openid + "】的接口调用凭证");
		}
		// Only the string map is read, so the result's errcode stays 0.
		AccessTokenResp resp = new AccessTokenResp();
		resp.setAccessToken(params.get("accessToken"));
		resp.setRefreshToken(params.get("refreshToken"));
		resp.setOpenid(params.get("openid"));
		resp.setUnionid(params.get("unionid"));
		return resp;
	}

	/**
	 * 刷新后的 access_token 信息写回会话（按 openid 保存的参数）
	 */
	public static void setAccessTokenToSession(AccessTokenResp accessToken) {
		HttpSession session = currentSession();
		// Does nothing when there is no existing session or no openid; no session is ever created
		// here.
		if (session == null || StringUtils.isBlank(accessToken.getOpenid())) {
			return;
		}
		Map<String, String> params = getSessionParams(accessToken.getOpenid());
		if (params == null) {
			// Starts a new map when nothing is stored under this openid yet; a capacity of 8
			// covers the few keys stored.
			params = new HashMap<>(8);
		}
		params.put("accessToken", accessToken.getAccessToken());
		params.put("refreshToken", accessToken.getRefreshToken());
		params.put("openid", accessToken.getOpenid());
		// When the reply has a blank unionid, any unionid already stored is kept.
		if (StringUtils.isNotBlank(accessToken.getUnionid())) {
			params.put("unionid", accessToken.getUnionid());
		}
		// The map is set again so that session stores which save attributes on setAttribute see
		// the change.
		session.setAttribute(accessToken.getOpenid(), params);
	}

	/**
	 * 微信用户信息转为本系统的微信用户记录（不含 RWID、USER_ID）
	 */
	public static CoreWxUserinfo convertWechatUserinfoToSysUserinfo(WechatUserInfo userInfo) {
		// A null userInfo throws NullPointerException at the first getter.
		CoreWxUserinfo wxUserinfo = new CoreWxUserinfo();
		wxUserinfo.setOPEN_ID(userInfo.getOpenid());
		wxUserinfo.setUNION_ID(userInfo.getUnionid());
		wxUserinfo.setNICKNAME(userInfo.getNickname());
		wxUserinfo.setSEX(userInfo.getSex());
		wxUserinfo.setLANGUAGE(userInfo.getLanguage());
		wxUserinfo.setCITY(userInfo.getCity());
		wxUserinfo.setPROVINCE(userInfo.getProvince());
		wxUserinfo.setCOUNTRY(userInfo.getCountry());
		wxUserinfo.setHEADIMGURL(userInfo.getHeadimgurl());
		return wxUserinfo;
	}

	private static WechatConfig requireConfig(String orgcode) throws Exception {
		WechatConfig config = getWechatConfig(orgcode);
		if (config == null) {
			throw new Exception("无法获取微信扫码登录配置");
		}
		return config;
	}

	private static String apiBaseUrl(WechatConfig config) throws Exception {
		if (config == null || StringUtils.isBlank(config.getApiBaseUrl())) {
			throw new Exception("微信扫码登录配置缺少接口地址 apiBaseUrl");
		}
		// Trimmed, then one trailing slash removed, so " base/ " becomes "base".
		return StringUtils.removeEnd(config.getApiBaseUrl().trim(), "/");
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// Null encodes to an empty string. URLEncoder turns spaces into + and non-ASCII characters
		// into UTF-8 percent escapes.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static HttpSession currentSession() {
		HttpServletRequest request = WebUtils.getCurrentRequest();
		// getSession(false) returns null instead of creating a session when none exists.
		return request == null ? null : request.getSession(false);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> getSessionParams(String openid) {
		HttpSession session = currentSession();
		if (session == null || StringUtils.isBlank(openid)) {
			return null;
		}
		Object value = session.getAttribute(openid);
		// Any attribute under that name that is not a Map counts as absent. The unchecked cast
		// assumes string keys and values.
		return value instanceof Map ? (Map<String, String>) value : null;
	}
}
