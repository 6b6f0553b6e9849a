package com.ralmedex.z1.core.common.service;

import com.ralmedex.z1.core.common.entity.CoreJdbcVo;

/**
 * 系统初始化服务类
 */
public interface CoreSystemInitService {

    /***
     * 测试数据库连接
     * @param url 数据库url
     * @param username 数据库用户名
     * @param password 数据库密码
     * @param driverClassName 数据库驱动类
     */
    String testConnect(String url, String username, String password, String driverClassName);

    /**
     * 判断是否已初始化
     * @return true-已经初始化，false-没有初始化
     */
    Boolean isSystemInit(CoreJdbcVo entity);

    /**
     * 判断是否已初始化
     * @return true-已经初始化，false-没有初始化
     */
    Boolean isSystemInit();

    /**
     * 从配置中获取系统初始化版本
     */
    String getSysInitVerFromConfig();

}
