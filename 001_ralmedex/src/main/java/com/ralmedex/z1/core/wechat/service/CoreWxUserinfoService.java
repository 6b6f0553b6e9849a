package com.ralmedex.z1.core.wechat.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.wechat.bean.CoreWxUserinfo;
import com.ralmedex.z1.core.wechat.bean.WechatUserInfo;

/**
 * 微信用户信息服务
 */
public interface CoreWxUserinfoService extends BaseService<CoreWxUserinfo> {

    /**
     * 根据openid查询微信用户信息
     *
     * @param openid
     * @return
     * @throws Exception
     */
    CoreWxUserinfo findEntityByOpenid(String openid) throws Exception;

    /**
     * 根据系统用户ID，获取微信用户信息
     *
     * @param userId 系统用户ID
     * @return
     * @throws Exception
     */
    CoreWxUserinfo findEntityByUserid(String userId) throws Exception;

    /**
     * 根据unionid查询微信用户信息，如果应用未绑定开放平台，则该方法返回null 
     *
     * @param unionid 一个微信用户，对同一个微信服务商下的不同应用，该unionid相同
     * @return
     * @throws Exception
     */
    CoreWxUserinfo findEntityByUnionid(String unionid) throws Exception;

    /**
     * 根据openid查询已经绑定系统用户的微信用户信息
     *
     * @param openid 一个平台应用的为一个openid
     * @return 如果该openid已经绑定系统用户，则返回微信用户信息；否则，返回null
     * @throws Exception
     */
    CoreWxUserinfo findBindedUserinfoByOpenid(String openid) throws Exception;

    /**
     * 词微信用户信息绑定指定的系统用户，并刷新到本地
     *
     * @param rwid 微信用户信息记录ID
     * @param userId 指定的系统用户ID
     * @param openid
     * @return
     * @throws Exception
     */
    CoreWxUserinfo bindWxUserInfo(String rwid, String userId, String openid) throws Exception;

    /**
     * 从微信接口获取用户信息并同步到本地
     *
     * @param accessToken 微信接口调用凭证
     * @param openid 微信用户在当前平台的唯一标识
     * @param orgcode 微信服务商编码
     * @return
     * @throws Exception fail to query userinfo from wechat api or update db
     */
    CoreWxUserinfo syncWechatUserinfo(String accessToken, String openid, String orgcode) throws Exception;

    /**
     * 从微信接口获取用户信息后，同步到本地
     *
     * @param userinfo 微信返回的用户信息
     * @return
     * @throws Exception fail to query userinfo from wechat api or update db
     */
    CoreWxUserinfo syncWechatUserinfo(WechatUserInfo userinfo) throws Exception;
}
