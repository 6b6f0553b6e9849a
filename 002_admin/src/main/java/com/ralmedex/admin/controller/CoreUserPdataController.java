/*
 * Handles per-user private data records under admin/coreupd by delegating add, modify, query and
 * remove to CoreUserPdataService. A query without a userId falls back to the id of the logged-in
 * user taken from the security service. remove accepts the ids as one comma-separated string and
 * logs how many rows the service reports as deleted.
 */
package com.ralmedex.admin.controller;

import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreUserPdata;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreUserPdataService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户私有数据相关操作，通过user id 获取user pdata
 */
@Controller
@RequestMapping("admin/coreupd")
public class CoreUserPdataController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(CoreUserPdataController.class);

    @Autowired
    private CoreUserPdataService coreUserPdataService;

    /**
     * 添加用户私有数据
     *
     * @param upd CoreUserPdata
     * @return RetVo
     * @throws Exception 抛出异常
     */
    @ResponseBody
    @RequestMapping(value = "add", method = {RequestMethod.PUT})
    public RetVo add(@RequestBody CoreUserPdata upd) throws Exception {
        CoreUserPdata entity = coreUserPdataService.addEntity(upd);
        return RetVo.getNewInstance(RetVo.retstate.OK, "添加成功", entity);

    }

    /**
     * 修改用户私有数据
     *
     * @param upd CoreUserPdata
     * @return RetVo
     * @throws Exception 抛出异常
     */
    @ResponseBody
    @RequestMapping(value = "modify", method = {RequestMethod.POST})
    public RetVo modify(CoreUserPdata upd) throws Exception {
        // modify has no @RequestBody, so Spring binds the entity from form or query parameters,
        // whereas add expects a JSON body.
        coreUserPdataService.modify(upd);
        return RetVo.getNewInstance(RetVo.retstate.OK, "修改成功", null);
    }

    @ResponseBody
    @RequestMapping(value = "query", method = {RequestMethod.POST})
    public RetVo query(@RequestParam(name = "updId", required = true) String updId, @RequestParam(name = "userId", required = false) String userId) throws Exception {
        // isBlank treats a null, empty or whitespace-only userId alike, so any of these triggers
        // the fallback to the current user. When nobody is logged in, the method throws instead of
        // querying with a null id.
        if (StringUtils.isBlank(userId)) {
            UserVo currentUser = Context.getInstance().securityService.getCurrentUser();
            if (null == currentUser) {
                throw new Exception("用户登录已过期，无法获取用户id");
            }
            userId = currentUser.getId();
        }
        // The service takes updId first and userId second, so both are always set by this point.
        List<CoreUserPdata> list = coreUserPdataService.findListByUidAndUpdId(updId, userId);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, list);
    }


    @ResponseBody
    @RequestMapping(value = "remove", method = {RequestMethod.DELETE})
    public RetVo remove(@RequestParam Map<String, String> params) throws Exception {
        String ids = params.get("ids");
        if (StringUtils.isBlank(ids)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "请选择需要删除的用户私有数据，ids 不能为空", null);
        }
        // ids = "r1,r2" becomes the list [r1, r2]. split drops trailing empty pieces but keeps
        // empty ones in the middle, so "r1,,r2" yields three entries, one of them empty.
        String[] rwids = ids.split(",");
        int nRet = coreUserPdataService.removeByIds(Arrays.asList(rwids));
        // The count returned by the service is only logged, together with the raw id string, and
        // the response body does not include it.
        logger.info("删除用户记录数total = {}, ids = {}", nRet, ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, "删除成功", null);
    }
}
