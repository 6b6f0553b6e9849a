package com.ralmedex.z1.core.freemarker;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板引擎临时变量容器定义
 *
 */
public interface ZlFreeMarkerService {

    /**
     * 覆盖改方法以扩展全局模板变量（临时）
     */
    void setParamsToView(Map<String, Object> model, HttpServletRequest request);

}
