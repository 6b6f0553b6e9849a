/*
 * Keeps local records of WeChat user profiles keyed by openid, links them to system users and
 * refreshes them from the WeChat API. The write paths (add, addEntity, bindWxUserInfo and the
 * second syncWechatUserinfo) first look up rows with the same openid and delete the duplicates.
 * add and addEntity delete all such rows before inserting. bindWxUserInfo keeps only the target
 * row, and syncWechatUserinfo keeps only the first one. The finders return the mapper's first
 * match, or null for a blank argument or no rows. The class-level transaction rolls back on any
 * Exception, so the deletions and the following insert or update succeed or fail together. The
 * token-based syncWechatUserinfo fetches the profile through WechatLoginService and hands it to
 * the overload that stores it.
 */
package com.ralmedex.z1.core.wechat.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.wechat.bean.CoreWxUserinfo;
import com.ralmedex.z1.core.wechat.bean.WechatUserInfo;
import com.ralmedex.z1.core.wechat.mapper.CoreWxUserinfoMapper;
import com.ralmedex.z1.core.wechat.service.CoreWxUserinfoService;
import com.ralmedex.z1.core.wechat.service.WechatLoginService;
import com.ralmedex.z1.core.wechat.utils.WechatLoginUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 微信用户信息 Service impl.
 * @see  BaseServiceImpl have all common method by CRUD
 */
@Service
@Transactional(rollbackFor = {Exception.class})
public class CoreWxUserinfoServiceImpl extends BaseServiceImpl<CoreWxUserinfo> implements CoreWxUserinfoService {
    private static final Logger logger = LoggerFactory.getLogger(CoreWxUserinfoServiceImpl.class);

    @Autowired
    private CoreWxUserinfoMapper coreWxUserinfoMapper;

    @Autowired
    private CoreUserService coreUserService;

    // Used only by the token-based syncWechatUserinfo to call the WeChat user info API.
    @Autowired
    private WechatLoginService wechatLoginService;

    // Replaces rather than duplicates: every existing row with the entity's openid is deleted
    // before the insert, so calling add twice with the same openid leaves one row; returns the
    // mapper's insert count.
    @Override
    public int add(CoreWxUserinfo entity) throws Exception {
        // 保存前先删除已存在的相同openid的记录
        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByOpenid(entity.getOPEN_ID());
        if (null != list && list.size() > 0) {
            for (CoreWxUserinfo u : list) {
                removeById(u.getRWID());
                logger.info("移除已存在的微信用户信息：{}", JSONObject.toJSONString(u));
            }
        }

        return coreWxUserinfoMapper.insert(entity);
    }

    // Same replace-by-openid rule as add, but inserts with insertSelective and returns the passed
    // entity itself instead of a count, which is what syncWechatUserinfo hands back for a new
    // record.
    @Override
    public CoreWxUserinfo addEntity(CoreWxUserinfo entity) throws Exception {
        // 保存前先删除已存在的相同openid的记录
        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByOpenid(entity.getOPEN_ID());
        if (null != list && list.size() > 0) {
            for (CoreWxUserinfo u : list) {
                removeById(u.getRWID());
                logger.info("移除已存在的微信用户信息：{}", JSONObject.toJSONString(u));
            }
        }

        coreWxUserinfoMapper.insertSelective(entity);

        return entity;
    }

    // A blank openid is logged and gives null without a query; when several rows share the openid,
    // the first row the mapper returns wins.
    @Override
    public CoreWxUserinfo findEntityByOpenid(String openid) throws Exception {
        if (StringUtils.isBlank(openid)) {
            logger.warn("openid不能为空");
            return null;
        }

        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByOpenid(openid);
        if (null != list && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    // Same blank check and first-row rule as findEntityByOpenid, applied to the system user ID.
    @Override
    public CoreWxUserinfo findEntityByUserid(String userId) throws Exception {
        if (StringUtils.isBlank(userId)) {
            logger.warn("系统用户userId不能为空");
            return null;
        }

        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByUserid(userId);
        if (null != list && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    // Same blank check and first-row rule, applied to the unionid.
    @Override
    public CoreWxUserinfo findEntityByUnionid(String unionid) throws Exception {
        if (StringUtils.isBlank(unionid)) {
            logger.warn("微信unionid不能为空");
            return null;
        }

        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByUnionid(unionid);
        if (null != list && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    // Returns the first row whose USER_ID is non-blank and resolves through findUserbyId; rows
    // whose user ID cannot be resolved are skipped. Unlike the finders above, a blank openid is
    // not rejected here but passed to the mapper.
    @Override
    public CoreWxUserinfo findBindedUserinfoByOpenid(String openid) throws Exception {
        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByOpenid(openid);
        if (null != list && list.size() > 0) {
            for (CoreWxUserinfo userinfo : list) {
                if (null != userinfo && !StringUtils.isBlank(userinfo.getUSER_ID())) {
                    CoreUser user = coreUserService.findUserbyId(userinfo.getUSER_ID());
                    if (null != user) {
                        return userinfo;
                    }
                }
            }
            return null; // 已存在微信用户信息，但是都未绑定系统用户
        } else {
            return null;
        }
    }

    @Override
    public CoreWxUserinfo bindWxUserInfo(String rwid, String userId, String openid) throws Exception {
        // The lock on the class object makes binds run one at a time within this JVM.
        synchronized (CoreWxUserinfoServiceImpl.class) {
            logger.info("绑定用户：rwid = {}, userId = {}, openid = {}", rwid, userId, openid);
            CoreWxUserinfo userinfo = coreWxUserinfoMapper.selectByPrimaryKey(rwid);
            // A blank rwid or a missing row both end in an exception before anything is changed.
            if (StringUtils.isBlank(rwid) || null == userinfo) {
                throw new Exception("绑定失败：无法获取相应的绑定信息");
            }

            // The system user must exist; otherwise the bind is aborted with nothing written yet.
            CoreUser user = coreUserService.getEntity(userId);
            if (StringUtils.isBlank(userId) || null == user) {
                throw new Exception("绑定失败：无法获取需要绑定的系统用户信息");
            }

            // 保存前先删除其他相同openid的记录
            if (StringUtils.isNotBlank(openid)) {
                // Only runs for a non-blank openid; rows with an equal RWID are kept, so the
                // target row stays and becomes the only one with this openid.
                List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByOpenid(openid);
                if (null != list && list.size() > 0) {
                    for (CoreWxUserinfo u : list) {
                        if (null != u && !StringUtils.equals(rwid, u.getRWID())) {
                            removeById(u.getRWID());

                            logger.info("移除已存在的微信用户信息：{}", JSONObject.toJSONString(u));
                        }
                    }
                }
            }

            // 更新绑定信息
            userinfo.setOPEN_ID(openid);
            userinfo.setUSER_ID(userId);

            userinfo.setSYS_MODIFYTIME(new Date());
            // The modifier is recorded as the fixed value ADMIN, not as the bound user.
            userinfo.setSYS_MODIFYBY("ADMIN");

            // The update count is only logged; the in-memory entity is returned whatever it
            // reports.
            int count = coreWxUserinfoMapper.updateByPrimaryKeySelective(userinfo);
            logger.info("绑定微信用户信息：{}, count = {}", JSONObject.toJSONString(userinfo), count);

            return userinfo;
        }
    }

    // Both arguments must be non-blank. No refresh token is passed on, so if WeChat reports an
    // expired token, wechatUserInfo looks for the refresh token in the session.
    @Override
    public CoreWxUserinfo syncWechatUserinfo(String accessToken, String openid, String orgcode) throws Exception {
        if (StringUtils.isBlank(accessToken)) {
            throw new Exception("同步微信用户信息失败：accessToken is null");
        }
        if (StringUtils.isBlank(openid)) {
            throw new Exception("同步微信用户信息失败：openid is null");
        }

        // 根据access_token从微信获取用户信息
        WechatUserInfo userinfo = wechatLoginService.wechatUserInfo(accessToken, openid, null, orgcode);
        // Any non-zero errcode, including the -9999 that wechatUserInfo builds for local failures,
        // becomes an exception here.
        if (null == userinfo || 0 != userinfo.getErrcode()) {
            logger.error("调微信接口获取用户信息失败：userinfo = {}", JSON.toJSONString(userinfo));
            throw new Exception("同步微信用户信息失败：无法获取微信用户信息");
        }

        return syncWechatUserinfo(userinfo);
    }

    // Upserts by openid. If rows exist, the first row's RWID is reused, the others are removed,
    // the record is modified and then reread. Otherwise a new UUID is assigned and the record is
    // added.
    @Override
    public CoreWxUserinfo syncWechatUserinfo(WechatUserInfo userinfo) throws Exception {
        CoreWxUserinfo wxUserinfo = WechatLoginUtil.convertWechatUserinfoToSysUserinfo(userinfo);
        // The calls below go through the instance that Context returns for this class rather than
        // through this.
        CoreWxUserinfoService wxUserinfoService = Context.getInstance().getBean(CoreWxUserinfoServiceImpl.class);
        List<CoreWxUserinfo> list = coreWxUserinfoMapper.selectByOpenid(userinfo.getOpenid());
        if (null != list && list.size() > 0) {
            // Example: rows A and B share the openid; wxUserinfo takes A's RWID, B is removed and
            // A is overwritten with the fresh profile.
            wxUserinfo.setRWID(list.get(0).getRWID());

            // 保留第一条记录，删除其他相同openid的记录
            for (CoreWxUserinfo u : list) {
                if (null != u && !StringUtils.equals(wxUserinfo.getRWID(), u.getRWID())) {
                    wxUserinfoService.removeById(u.getRWID());
                    logger.info("移除已存在的微信用户信息：{}", JSONObject.toJSONString(u));
                }
            }

            int count = wxUserinfoService.modify(wxUserinfo);
            logger.info("将微信用户信息同步到本地：count = {}, userinfo = {}", count, JSON.toJSONString(wxUserinfo));


            // Reread by key so the caller gets the row as stored after the update rather than the
            // converted entity.
            return coreWxUserinfoMapper.selectByPrimaryKey(wxUserinfo.getRWID());
        } else {
            wxUserinfo.setRWID(UtilServiceImpl.getUUID());
            // addEntity searches the openid again, finds no rows and inserts.
            wxUserinfoService.addEntity(wxUserinfo);

            return wxUserinfo;
        }
    }
}
