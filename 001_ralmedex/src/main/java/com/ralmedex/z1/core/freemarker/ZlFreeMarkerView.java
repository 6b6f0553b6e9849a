/*
 * Adds app-wide variables to each FreeMarker page model before Spring exposes its own helpers. On
 * every render, setGlobalVariant puts config, the token field name, the current user's ids, a
 * static helper wrapper and the security token data into the model. It then runs every
 * ZlFreeMarkerService implementation found under com.ralmedex, and each one can add or overwrite
 * entries. setIsLoginUrl may set a per-thread flag before rendering, and exposeHelpers clears it
 * after each render.
 */
package com.ralmedex.z1.core.freemarker;

import com.ralmedex.z1.core.common.aspect.BaseAspect;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.util.ClassUtil;
import com.ralmedex.z1.core.util.FreeMarkerUtils;

import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.view.freemarker.FreeMarkerView;

public class ZlFreeMarkerView extends FreeMarkerView {

    /**
     * 反射获得的接口列表
     */
    private static List<Class> freeMarkerServiceClasses;

    /**
     * Per-thread flag that stays false until setIsLoginUrl sets it for the current thread.
     */
    private static ThreadLocal<Boolean> threadLocalLoginUrl = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    public static void setIsLoginUrl(Boolean value) {
        threadLocalLoginUrl.set(value);
    }

    /**
     * Guards against a null passed to setIsLoginUrl.
     */
    private Boolean getIsLoginUrl() {
        Object ret = threadLocalLoginUrl.get();
        return (Boolean) (ret == null ? false : ret);
    }

    @Override
    protected void exposeHelpers(Map<String, Object> model, HttpServletRequest request) throws Exception {

        try {
            setGlobalVariant(model, request);
        } finally {
            // Removed in finally so the flag cannot carry over to the next request on the same
            // pooled thread, even when a service throws.
            threadLocalLoginUrl.remove();
        }
        super.exposeHelpers(model, request);
    }

    /**
     * 使用反射映射所有的服务实现
     *
     * @param model
     * @param request
     * @throws TemplateModelException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void setGlobalVariant(Map<String, Object> model, HttpServletRequest request)
            throws TemplateModelException,
            InstantiationException,
            IllegalAccessException {

        //设置配置文件
        model.put("Config", Context.getInstance().config);
        model.put("tokenidname", BaseAspect.TOKENFLAG);
        //设置用户信息
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if (user != null) {
            model.put("uid", user.getId());
            model.put("oid", user.getCurrentOrgId());
        }
        //设置模板辅助类
        model.put("Global", FreeMarkerUtils.useStaticPacker("com.ralmedex.z1.core.Global"));

        Map<String, Object> sidDatas = Context.getInstance().securityService.getTokenDatas();
        if (sidDatas != null) {
            // Added after uid and oid, so a token entry with the same key replaces them.
            model.putAll(Context.getInstance().securityService.getTokenDatas());
        }
        if (getIsLoginUrl()) {
        }


        //得到所有的文件映射服务列表(只做一次)
        if (freeMarkerServiceClasses == null) {

            // Scanned on the first render; later renders reuse this static list.
            freeMarkerServiceClasses = ClassUtil.getAllClassByInterface(ZlFreeMarkerService.class
                    , "com.ralmedex");
        }

        //执行外部接口
        for (Class c : freeMarkerServiceClasses) {
            // A new instance is made per service on each render, so every implementation needs an
            // accessible no-arg constructor and keeps no state between renders.
            ZlFreeMarkerService service = (ZlFreeMarkerService) c.newInstance();
            service.setParamsToView(model, request);
        }
    }
}
