/*
 * Renders the system log page and answers its query under admin/coresyslog by passing the form
 * parameters to CoreSyslogService.findList and wrapping the list in a RetPageVo.
 */
package com.ralmedex.admin.controller;

import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreSyslog;
import com.ralmedex.z1.core.security.service.CoreSyslogService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("admin/coresyslog")
public class CoreSysLogController extends BaseController {
    /**
     * The service is looked up by bean name from Context in a static initialiser instead of being
     * injected. Context must therefore already hold a bean named CoreSyslogService when this class
     * is first loaded, and every instance shares the one reference.
     */
    private static CoreSyslogService coreSyslogService = (CoreSyslogService) Context.getInstance().getBean("CoreSyslogService");

    @RequestMapping(value = "/", method = {RequestMethod.GET})
    public String index(HttpServletRequest request) {
        return "admin/coresyslog/main_coresyslog";
    }

    @ResponseBody
    @RequestMapping(value = "query", method = {RequestMethod.POST})
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreSyslog> ret = coreSyslogService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }
}
