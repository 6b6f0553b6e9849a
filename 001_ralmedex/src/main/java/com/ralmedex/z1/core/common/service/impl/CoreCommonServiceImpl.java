/*
 * Implements CoreCommonService by reflection. Class names come from the caller or from platform
 * config values; they are loaded with Class.forName, resolved to Spring beans through Context and
 * cast to SmsService. getInterfaceImplClass instead lists the classes ClassUtil finds for an
 * interface. It describes each class by its public DESC and HELP fields, or by its simple name
 * when those cannot be read.
 */
package com.ralmedex.z1.core.common.service.impl;

import com.ralmedex.z1.core.common.service.CoreCommonService;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.sms.service.SmsService;
import com.ralmedex.z1.core.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 公共服务实现类
 */
@Service
public class CoreCommonServiceImpl implements CoreCommonService {
    private static final Logger logger = LoggerFactory.getLogger(CoreCommonServiceImpl.class);

    /**
     * 描述字段
     */
    private static final String DESC_FIELD = "DESC";

    /**
     * 帮助字段
     */
    private static final String HELP_FIELD = "HELP";

    @Override
    public List<Map<String, String>> getInterfaceImplClass(String fullInterfaceName) throws Exception {
        if(StringUtils.isBlank(fullInterfaceName)){
            throw new IllegalArgumentException("无效参数：全接口名称不能为空");
        }
        List<Map<String,String>> list = new ArrayList<>();
        Class interfaceClass = Class.forName(fullInterfaceName);
        // A null list from ClassUtil yields an empty result rather than an error.
        List<Class> classList = ClassUtil.getRalmeDexClassByInterface(interfaceClass);
        if(null != classList) {
            for (Class c : classList) {
                String name = c.getName();
                int index = name.lastIndexOf(".");
                // Both texts default to the simple name. For "a.b.FooSms", lastIndexOf gives 3 and
                // the substring from 4 is "FooSms"; a name with no dot is kept whole.
                String desc = name.substring( index>=0?index+1:0);
                String help = name.substring(index>=0?index+1:0);
                try {
                    // getField sees only public fields, inherited ones included, and throws
                    // NoSuchFieldException instead of returning null, so an absent field is logged
                    // and the default kept. Passing the Class to get works for a static field,
                    // since the instance argument is then ignored.
                    Field field =c.getField(DESC_FIELD);
                    if(null != field){
                        Object obj = field.get(c);
                        desc = obj.toString();
                    }
                }catch (Exception e){
                    logger.error("无法获取接口实现类的{}字段值", DESC_FIELD, e);
                }

                try {
                    Field field =c.getField(HELP_FIELD);
                    if(null != field){
                        Object obj = field.get(c);
                        help = obj.toString();
                    }
                }catch (Exception e){
                    logger.error("无法获取接口实现类的{}字段值",HELP_FIELD, e);
                }

                Map<String,String> map = new HashMap(3);
                map.put("name", name);
                map.put("desc", desc);
                map.put("help", help);
                list.add(map);
            }
        }
        return list;
    }

    @Override
    public SmsService getSmsServiceImplByConfigKey(String key) throws Exception {
        // The config value must be a fully qualified class name registered as a bean; a bean that
        // is not an SmsService fails at the cast with ClassCastException.
        String implClassName = Context.getInstance().config.getConfig(key);
        if(StringUtils.isBlank(implClassName)){
            logger.warn("根据key = [{}],无法再平台配置中获取的相应的配置值", key);
            return null;
        }
        Class implClass = Class.forName(implClassName);
        return (SmsService) Context.getInstance().getBean(implClass);
    }


    @Override
    public SmsService getSmsServiceImplByConfigKey(String key,String orgid) throws Exception {
        // The config lookup takes the organisation id first, then the key.
        String implClassName = Context.getInstance().config.getConfig(orgid,key);
        if(StringUtils.isBlank(implClassName)){
            logger.warn("根据key = [{}],无法再平台配置中获取的相应的配置值", key);
            return null;
        }
        Class implClass = Class.forName(implClassName);
        return (SmsService) Context.getInstance().getBean(implClass);
    }

    @Override
    public SmsService getSmsServiceImplByClassName(String clazzName) throws Exception {
        // Unlike the by-key lookups, a blank name throws here instead of returning null.
        if(StringUtils.isBlank(clazzName)){
            throw new Exception("接口实现类全类名clazzName不能为空");
        }
        Class implClass = Class.forName(clazzName);
        return (SmsService) Context.getInstance().getBean(implClass);
    }

}
