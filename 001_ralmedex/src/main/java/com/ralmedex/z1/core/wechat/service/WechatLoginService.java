package com.ralmedex.z1.core.wechat.service;

import com.ralmedex.z1.core.wechat.bean.AccessTokenResp;
import com.ralmedex.z1.core.wechat.bean.WechatUserInfo;

import java.util.Map;

/**
 * 微信登录服务
 */
public interface WechatLoginService {

    /**
     * 获取调用微信开放平台，拉起网站应用微信扫码登录所需参数
     *
     * @param params 前端传递的参数，如redirect_uri
     * @return 微信开放平台应用qrconnect接口几本参数
     */
    Map<String, String> getQrConnectParams(Map<String, String> params) throws Exception;

    /**
     * 获取微信接口调用凭证
     *
     * @param code 用户授权临时票据
     * @param orgcode 微信服务商编码
     * @return accessToken
     * @throws Exception fail to get access_token from wechat api
     */
    AccessTokenResp wechatAccessToken(String code, String orgcode) throws Exception;

    /**
     * 刷新微信接口调用凭证
     *
     * @param refreshToken 微信接口调用凭证刷新令牌
     * @param orgcode 微信服务商编码
     * @return
     * @throws Exception
     */
    AccessTokenResp wechatRefreshAccessToken(String refreshToken, String orgcode) throws Exception;

    /**
     * 获取微信用户信息
     *
     * @param accessToken 微信接口访问凭证
     * @param openid 微信用户在当前平台的唯一标识
     * @param refreshToken 微信接口调用凭证刷新令牌
     * @param orgcode 微信服务商编码
     * @return
     * @throws Exception fail to get userinfo from wechat api
     */
    WechatUserInfo wechatUserInfo(String accessToken, String openid, String refreshToken, String orgcode) throws Exception;
}
