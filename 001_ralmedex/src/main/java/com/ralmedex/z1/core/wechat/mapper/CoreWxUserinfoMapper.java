package com.ralmedex.z1.core.wechat.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.wechat.bean.CoreWxUserinfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 微信用户信息 Mapper
 */
@Repository
public interface CoreWxUserinfoMapper extends BaseMapper<CoreWxUserinfo> {


    /**
     * 根据openid查询微信用户信息
     *
     * @param openid
     * @return
     */
    List<CoreWxUserinfo> selectByOpenid(@Param("openid") String openid);

    /**
     * 根据系统用户ID，查询绑定的微信用户信息
     *
     * @param userId 系统用户ID
     * @return
     */
    List<CoreWxUserinfo> selectByUserid(@Param("userId") String userId);

    /**
     * 根据微信unionid查询微信用户信息
     *
     * @param unionid
     * @return
     */
    List<CoreWxUserinfo> selectByUnionid(@Param("unionid") String unionid);
}
