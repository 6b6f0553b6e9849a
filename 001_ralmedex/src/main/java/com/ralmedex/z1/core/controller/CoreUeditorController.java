/*
 * Serves the UEditor backend endpoint for GET and POST requests. It resolves the real filesystem
 * path of the webapp's WEB-INF directory, ensures it ends with a separator, runs UEditor's
 * ActionEnter against that root and returns its string output as the response body.
 */
package com.ralmedex.z1.core.controller;

import com.baidu.ueditor.ActionEnter;
import com.ralmedex.z1.core.base.BaseController;
import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang3.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("static/libs/ueditor/jsp")
public class CoreUeditorController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(CoreUeditorController.class);

    @ResponseBody
    @RequestMapping(value = "/getconfig", method = {RequestMethod.GET, RequestMethod.POST})
    public String config(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // UEditor 把文件路径中的根路径换成 "/" 得出 URL，根路径须以分隔符结尾
        String rootPath = StringUtils.appendIfMissing(request.getSession().getServletContext().getRealPath("/WEB-INF/"), File.separator);
        // ActionEnter picks the action from the request itself, so this single mapping answers
        // every UEditor call sent to it.
        String strUeditor = new ActionEnter(request, rootPath).exec();
        logger.debug("ueditor返回值 = " + strUeditor);
        return strUeditor;
    }
}
