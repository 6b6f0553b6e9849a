/*
 * Builds the parameters for WeChat QR-code website login and calls the WeChat OAuth endpoints for
 * access tokens, token refresh and user profiles. Configuration and URLs come from
 * WechatLoginUtil, looked up per orgcode. Failures reported by WeChat come back in the errcode and
 * errmsg of the returned object, and a blank required argument gives a local response with errcode
 * -9999. wechatUserInfo combines the other calls: it makes one attempt, refreshes the token on
 * errcode 42001 and then makes up to three more attempts.
 */
package com.ralmedex.z1.core.wechat.service.impl;

import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.wechat.bean.AccessTokenResp;
import com.ralmedex.z1.core.wechat.bean.BaseResp;
import com.ralmedex.z1.core.wechat.bean.WechatConfig;
import com.ralmedex.z1.core.wechat.bean.WechatUserInfo;
import com.ralmedex.z1.core.wechat.service.WechatLoginService;
import com.ralmedex.z1.core.wechat.utils.WechatLoginUtil;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * 微信登录服务
 */
@Service
public class WechatLoginServiceImpl implements WechatLoginService {
    private static final Logger logger = LoggerFactory.getLogger(WechatLoginServiceImpl.class);
    /**
     * Throws unless a config exists for the orgcode and its enabled flag equals "1". The map holds
     * appid, scope, responseType fixed to code, a lower-cased UUID as state and the encoded
     * callback.
     */
    @Override
    public Map<String, String> getQrConnectParams(Map<String, String> params) throws Exception {
        // params must not be null; a missing orgcode is passed on as null to the config lookup.
        String orgcode = params.get("orgcode");
        // 获取微信服务商维护的微信配置信息
        WechatConfig config = WechatLoginUtil.getWechatConfig(orgcode);
        if (null != config && StringUtils.equals("1", config.getEnabled())) {

            // 拼接qrconnect接口所需参数
            Map<String, String> map = new HashMap<>(5);
            map.put("appid", config.getAppId());
            map.put("scope", WechatLoginUtil.WECHAT_LOGIN_SCOPE);
            map.put("responseType", "code");
            // state is only placed in the returned map, not kept by this method.
            map.put("state", UtilServiceImpl.getUUID16().toLowerCase());

            String callbackUrl = WechatLoginUtil.buildCallbackUrl(params);
            // Encoded once with UTF-8 so the callback can travel as a single query value.
            callbackUrl = URLEncoder.encode(callbackUrl, Charsets.UTF_8.name());
            map.put("redirectUri", callbackUrl);

            return map;
        } else {
            throw new Exception("无法获取微信扫码登录配置");
        }
    }

    /**
     * A blank code returns errcode -9999 without calling WeChat. Otherwise a non-zero errcode from
     * the token endpoint is only logged, and the response is still returned.
     */
    @Override
    public AccessTokenResp wechatAccessToken(String code, String orgcode) throws Exception {
        if (StringUtils.isBlank(code)) {
            logger.debug("获取微信接口凭证access_token时，code参数不能为空");
            return new AccessTokenResp(-9999, "无法获取微信接口凭证access_token:code参数为空");
        } else {
            // 调用微信服务商token接口，获取access_token
            String url = WechatLoginUtil.buildAccessTokenUrl(code, orgcode);
            ResponseEntity<String> response = WechatLoginUtil.restTemplate().getForEntity(url, String.class);

            AccessTokenResp accessToken = WechatLoginUtil.convertResponseEntity(response, AccessTokenResp.class);
            if (0 != accessToken.getErrcode()) {
                logExceptonMsg(accessToken);
            }

            return accessToken;
        }
    }

    /**
     * Mirrors wechatAccessToken for the refresh endpoint, including the -9999 return for a blank
     * refresh token.
     */
    @Override
    public AccessTokenResp wechatRefreshAccessToken(String refreshToken, String orgcode) throws Exception {
        if (StringUtils.isBlank(refreshToken)) {
            return new AccessTokenResp(-9999, "刷新接口调用凭证access_token失败：refresh_token不能为空");
        }

        String url = WechatLoginUtil.buildRefreshAccessTokenUrl(refreshToken, orgcode);
        ResponseEntity<String> response = WechatLoginUtil.restTemplate().getForEntity(url, String.class);

        AccessTokenResp accessToken = WechatLoginUtil.convertResponseEntity(response, AccessTokenResp.class);
        if (0 != accessToken.getErrcode()) {
            logExceptonMsg(accessToken);
        }

        return accessToken;
    }

    @Override
    public WechatUserInfo wechatUserInfo(String accessToken, String openid, String refreshToken, String orgcode) throws Exception {
        // openid is checked before accessToken, so with both blank the openid message is returned.
        if (StringUtils.isBlank(openid)) {
            return new WechatUserInfo(-9999, "获取微信用户信息失败：用户唯一标识openid不能为空");
        }
        if (StringUtils.isBlank(accessToken)) {
            return new WechatUserInfo(-9999, "获取微信用户信息失败：接口调用凭证access_token不能为空");
        }

        // Stays null until a call returns, so the catch blocks can build a -9999 response when no
        // response exists yet.
        WechatUserInfo userInfo = null;

        // 第1次尝试，调用微信接口获取用户信息
        try {
            userInfo = getWechatUserInfo(accessToken, openid);
            if (0 == userInfo.getErrcode()) {
                return userInfo;
            }
        } catch (Exception e) {
            logger.error("调微信接口获取用户信息异常：", e);

            if (null == userInfo) {
                userInfo = new WechatUserInfo();
                userInfo.setErrcode(-9999);
                userInfo.setErrmsg(e.getMessage());
            }
        }

        // 如果access_token超时，刷新access_token后再次尝试调用微信接口
        if (42001 == userInfo.getErrcode()) {
            // Errcode 42001 is handled as an expired access token and gets a single refresh before
            // the retries.
            AccessTokenResp accessTokenResp = null;
            // An exception from the session lookup or from the refresh is caught below, and the
            // retries then run with the old access token.
            try {
                // 如果refresh_token为空
                if (StringUtils.isBlank(refreshToken)) {
                    // 从session中取得超时的access_token，获取refresh_token
                    accessTokenResp = WechatLoginUtil.getAccessTokenFromSession(openid);
                    refreshToken = accessTokenResp.getRefreshToken();
                }

                // 刷新access_token
                accessTokenResp = wechatRefreshAccessToken(refreshToken, orgcode);
                if (0 != accessTokenResp.getErrcode()) {
                    logExceptonMsg(accessTokenResp);

                    // A refresh that WeChat reports as failed ends the method at once with the
                    // refresh's errcode and errmsg, and no retries are made.
                    return new WechatUserInfo(accessTokenResp.getErrcode(), accessTokenResp.getErrmsg());
                } else {
                    // The new token replaces the local accessToken used by the retries and is
                    // written back to the session for later calls.
                    accessToken = accessTokenResp.getAccessToken();

                    // 刷新access_token后，重新放到session中
                    WechatLoginUtil.setAccessTokenToSession(accessTokenResp);
                }
            } catch (Exception e) {
                logger.error("刷新access_token异常：", e);

                // Logs the original 42001 response, not the refresh failure.
                logExceptonMsg(userInfo);
            }
        }

        // 最多调3次刷新用户信息接口
        for (int i = 1; i <= 3; i++) {
            // Runs after any failed first attempt with no pause between calls, so a failing
            // profile request is sent up to four times in all.
            try {
                userInfo = getWechatUserInfo(accessToken, openid);
                if (0 == userInfo.getErrcode()) {
                    return userInfo;
                } else {
                    logger.warn("第{}次调微信接口获取用户信息失败：errcode = {}, errmsg = {}", i, userInfo.getErrcode(), userInfo.getErrmsg());
                }
            } catch (Exception e) {
                logger.error("第{}次调微信接口获取用户信息时发生异常：", e);

                // userInfo is replaced only when still null, so an exception on a retry keeps the
                // previous attempt's error response.
                if (null == userInfo) {
                    userInfo = new WechatUserInfo();
                    userInfo.setErrcode(-9999);
                    userInfo.setErrmsg(e.getMessage());
                }
            }

            // 仍然失败，记录日志信息
            if (3 == i) {
                logExceptonMsg(userInfo);
            }
        }

        // Reached only when every attempt failed; the caller gets the last error response instead
        // of an exception.
        return userInfo;
    }

    /**
     * A single GET to the user info URL built from the token and openid, converted into
     * WechatUserInfo; exceptions from the request propagate into the callers' try blocks.
     */
    private WechatUserInfo getWechatUserInfo(String accessToken, String openid) throws Exception {
        String url = WechatLoginUtil.buildUserInfoUrl(accessToken, openid);
        ResponseEntity<String> response = WechatLoginUtil.restTemplate().getForEntity(url, String.class);

        return WechatLoginUtil.convertResponseEntity(response, WechatUserInfo.class);
    }

    /**
     * MessageFormat formats a numeric errcode with locale grouping, so 42001 can appear as 42,001
     * in the log line.
     */
    private void logExceptonMsg(BaseResp entity) throws Exception {
        String msg = MessageFormat.format("微信接口调用失败：errcode = {0}, errmsg = {1}", entity.getErrcode(), entity.getErrmsg());
        logger.error(msg);
    }
}
