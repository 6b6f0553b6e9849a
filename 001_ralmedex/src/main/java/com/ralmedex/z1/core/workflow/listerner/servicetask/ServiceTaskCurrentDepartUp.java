/*
 * Service-task delegate that moves the deptid entry of the cxt process variable one department up.
 * Later role and user lookups on the current department then search the parent instead.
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
 * 把流程变量cxt中的deptid换成上级部门的id,用于去上层部门查找
 * 对应的xml如下
 *             <serviceTask id="dpt" name="任务名称" activiti:delegateExpression="#{serviceTaskCurrentDepartUp}">
 *                 <extensionElements>
 *                 </extensionElements>
 *             </serviceTask>
 */
public class ServiceTaskCurrentDepartUp extends TaskListenerBase {
	private static final long serialVersionUID = 1L;

	public static final String DESC = "[自动任务]-把当前部门的level升一级态策略";
	public static final String HELP = "结果流程变量 deptid->上级部门 depid";

	@Override
	public void doJavaDelegate(DelegateExecution execution) {
		WfContext<String, Object> cxt = execution.getVariable("cxt", WfContext.class);
		// cxt must exist; without it the get call throws NullPointerException.
		String currDeptId = (String)cxt.get("deptid");
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		String parentDeptId = service.getParentDeptId(currDeptId);
		// When the parent id is blank, deptid stays unchanged, so repeated calls stop at the
		// highest department found.
		if (StringUtils.isNotBlank(parentDeptId)) {
			cxt.put("deptid", parentDeptId);
		}
		// Writing cxt back makes the changed deptid part of the stored process variables.
		execution.setVariable("cxt",cxt);
	}
}
