/*
 * Base for Activiti commands that move an execution back to an earlier activity. Subclass
 * constructors fill the protected fields, and their execute methods use the helpers in a fixed
 * order. First updateComment records a comment on each open task and deleteTaskKeepComment removes
 * that task. Then iniVariables rewrites the execution's "cxt" map from the target task's assignee,
 * and the target activity is run. The helpers reach the engine through the command context, so
 * they must be called while a command is executing.
 */
package com.ralmedex.z1.core.workflow.command;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.service.WorkFlowServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.apache.commons.lang3.StringUtils;

public class JumpCmd implements Command<ExecutionEntity>{
	protected ActivityImpl currentActivity;
	protected Map<String,? extends Object> variables;	
	protected PvmActivity destActivity;
	
	protected HistoricTaskInstance destTask;
	protected HistoricTaskInstance currTask;
	protected List<TaskEntity> delTask = new ArrayList<TaskEntity>();
	
	protected String executionId;

	/**
	 * Looked up from the application context each time a command object is built, so the Spring
	 * context must be ready before any jump command is created.
	 */
	protected CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
	public static final String REASION_DELETE = "jumpdelete";

	public ExecutionEntity execute(CommandContext commandContext) {
		return null;
	}

	/**
	 * 删除任务；cascade 时连同其历史任务一并删除，但保留审批意见(comment)
	 */
	protected void deleteTaskKeepComment(TaskEntity task, String deleteReason, boolean cascade) {
		// Cascade is false here; history removal, when asked for, goes through
		// deleteHistoricTaskKeepComment, which deletes only the record kinds it names and leaves
		// comments in place.
		org.activiti.engine.impl.context.Context.getCommandContext().getTaskEntityManager().deleteTask(task, deleteReason, false);
		if (cascade) {
			deleteHistoricTaskKeepComment(task.getId());
		}
	}

	/**
	 * 删除历史任务及其明细、变量、附件和历史身份链接，保留审批意见(comment)
	 */
	protected void deleteHistoricTaskKeepComment(String taskId) {
		CommandContext commandContext = org.activiti.engine.impl.context.Context.getCommandContext();
		commandContext.getHistoricDetailEntityManager().deleteHistoricDetailsByTaskId(taskId);
		commandContext.getHistoricVariableInstanceEntityManager().deleteHistoricVariableInstancesByTaskId(taskId);
		commandContext.getAttachmentEntityManager().deleteAttachmentsByTaskId(taskId);
		commandContext.getHistoricIdentityLinkEntityManager().deleteHistoricIdentityLinksByTaskId(taskId);
		// The historic task row is deleted only when found, so a task with no history record
		// passes without error.
		HistoricTaskInstanceEntity historicTask = commandContext.getDbSqlSession().selectById(HistoricTaskInstanceEntity.class, taskId);
		if (historicTask != null) {
			commandContext.getDbSqlSession().delete(historicTask);
		}
	}
	
	protected  void updateComment(TaskEntity task) {
		@SuppressWarnings("unchecked")
		WfContext<String, Object> cxt = (WfContext<String, Object>) this.variables.get("cxt");
		// The text comes from the "comment" entry of the "cxt" map in the variables given to the
		// command, so that map must be present; the service builds the final string from it and
		// the task.
		String comment = service.getCommantStr(task,(String) cxt.get("comment"));
		service.addComment(task.getId(), task.getProcessInstanceId(), comment);
	}
	
	protected void iniVariables(ExecutionEntity executionEntity) {
		// assignee format: orgId_deptId_roleId_userId
		String userStr[] = destTask.getAssignee().split("_");
		// An assignee like "o1_d2_r3_u4" splits into 4 parts and passes the length > 3 test; one
		// like "u4" gives 1 part and leaves "cxt" unchanged, and parts after the fourth are
		// ignored.
		Integer userNameCount = 3;
		if(userStr.length > userNameCount) {
			String orgid = userStr[0];
			String deptid = userStr[1];
			String roleid = userStr[2];
			String userid = userStr[3];

			@SuppressWarnings("unchecked")
			WfContext<String, Object> cxt = (WfContext<String, Object>) executionEntity.getVariable("cxt");
			cxt.put("orgid", orgid);
			cxt.put("deptid", deptid);
			cxt.put("roleid", roleid);
			cxt.put("userid", userid);
			cxt.put("orgcode",WorkFlowServiceImpl.getOrgService().getOrgCode(orgid));
			cxt.put("deptcode",WorkFlowServiceImpl.getOrgService().getDeptCode(deptid));
			cxt.put("rolecode",WorkFlowServiceImpl.getOrgService().getRoleCode(roleid));
			cxt.put("usercode",WorkFlowServiceImpl.getOrgService().getUserCode(userid));
			// Marks the context as a return to an earlier step and keeps the full assignee string;
			// candidates are added only when the service returns a non-blank value.
			cxt.put("isGetBack","1"); // back
			cxt.put("getBackAssigned",destTask.getAssignee()); 
			String candiates = service.getIdentityLinksForTask(destTask.getId());
			if(StringUtils.isNotBlank(candiates)) {
				cxt.put("getBackCandiates",candiates);
			}
			// Written back with setVariable so the execution stores the updated map.
			executionEntity.setVariable("cxt", cxt);
		}
	}

}
