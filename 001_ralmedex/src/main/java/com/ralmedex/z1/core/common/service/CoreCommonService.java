/*
 * Declares the common service contract: list the implementations of an interface with their
 * descriptive texts, and obtain SmsService instances by config key, by organisation plus key, or
 * by class name.
 */
package com.ralmedex.z1.core.common.service;

import com.ralmedex.z1.core.sms.service.SmsService;

import java.util.List;
import java.util.Map;

/**
 * In CoreCommonServiceImpl, the by-key lookups return null on a blank config value, while the
 * by-class-name lookup throws on a blank name.
 */
public interface CoreCommonService {

    /**
     * 根据类接口的全类名称，获取该接口下已实现的接口类列表
     *
     * @param fullInterfaceName 类接口的全类名称
     * @return 以Map的方式（name实现类的全类名称 ，desc实现类的描述信息， help实现类的帮助信息）返回结果
     */
    List<Map<String, String>> getInterfaceImplClass(String fullInterfaceName) throws Exception;

    /**
     * 根据z1配置表中的相应的key获取该KEY对应的值，接着通过Class.forName
     * 的方式，根据该值反射获取到该接口实现类的Class对象，返回类型就是
     * SmsService类型
     */
    SmsService getSmsServiceImplByConfigKey(String key) throws Exception;


    /**
     * 根据分公司或集团公司和z1配置表中的相应的key获取该KEY对应的值，接着通过Class.forName
     * 的方式，根据该值反射获取到该接口实现类的Class对象，返回类型就是
     * SmsService类型
     */
    SmsService getSmsServiceImplByConfigKey(String key,String orgid)throws Exception;


    /**
     * 根据类路径的全类名，反射获取到该类的Class对象，返回类型就是
     * SmsService类型
     */
    SmsService getSmsServiceImplByClassName(String clazzName) throws Exception;
}
