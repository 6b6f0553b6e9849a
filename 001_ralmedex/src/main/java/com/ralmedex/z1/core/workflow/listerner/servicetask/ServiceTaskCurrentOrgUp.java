/*
 * Service-task delegate that replaces orgid in the cxt process variable with the parent unit id.
 * WfContext checks such as hasRoleInCurrOrg and hasUpOrg then work on the parent unit.
 */
package com.ralmedex.z1.core.workflow.listerner.servicetask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import org.activiti.engine.delegate.DelegateExecution;
import org.apache.commons.lang3.StringUtils;

/**
 * 把流程变量cxt中的orgid换成上级单位的id,用于去上层单位查找
 * 对应的xml如下
 *             <serviceTask id="org" name="任务名称" activiti:delegateExpression="#{serviceTaskCurrentOrgUp}">
 *                 <extensionElements>
 *                 </extensionElements>
 *             </serviceTask>
 */
public class ServiceTaskCurrentOrgUp extends TaskListenerBase {
    private static final long serialVersionUID = 1L;

    public static final String DESC = "[自动任务]-把当前单位的level升一级态策略";
    public static final String HELP = "结果流程变量 orgid ->上级单位的 orgid";

    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        WfContext<String, Object> cxt = execution.getVariable("cxt", WfContext.class);
        // cxt is required; a missing variable makes this line throw NullPointerException.
        String curOrgId = (String)cxt.get("orgid");
        CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String parentOrgId = orgService.getParentOrgId(curOrgId);
        // A blank parent id leaves orgid as it was, so calling this at a unit without a parent
        // changes nothing.
        if (StringUtils.isNotBlank(parentOrgId)) {
            cxt.put("orgid", parentOrgId);
        }
        //修改 流程变量 cxt
        execution.setVariable("cxt",cxt);

    }
}
