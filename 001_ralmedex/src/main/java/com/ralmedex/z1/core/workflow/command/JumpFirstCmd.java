/*
 * Jumps an execution to a target activity while pruning the process history to the target task's
 * people. It first deletes identity links of users who are neither the target's assignee nor its
 * candidates, then historic tasks of other assignees. Next, each open task on the execution gets
 * its comment recorded and is deleted with its history. Finally the "cxt" map is refilled from the
 * target assignee and the target activity is run.
 */
package com.ralmedex.z1.core.workflow.command;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ExecutionEntityManager;
import org.activiti.engine.impl.persistence.entity.HistoricIdentityLinkEntity;
import org.activiti.engine.impl.persistence.entity.IdentityLinkEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntityManager;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.apache.commons.lang3.StringUtils;

public class JumpFirstCmd extends JumpCmd{

	public JumpFirstCmd(String executionId,ActivityImpl desActivity,Map<String,Object> variables,ActivityImpl currentActivity,HistoricTaskInstance desTask){
		this.executionId = executionId;
		this.destActivity = desActivity;
		this.variables = variables;
		this.currentActivity = currentActivity;
		this.destTask = desTask;
	}
	
	public ExecutionEntity execute(CommandContext commandContext) {
		ExecutionEntityManager executionEntityManager = Context.getCommandContext().getExecutionEntityManager();
		ExecutionEntity executionEntity = executionEntityManager.findExecutionById(executionId);
		// Positions the execution on the current activity before its tasks are removed and the
		// target activity is executed.
		executionEntity.setEventSource(currentActivity);
		executionEntity.setActivity(currentActivity);
		deleteIdentityLinkEntity();
		deleteTrailHistoricTaskInstance();

		TaskEntityManager taskEntityManager = Context.getCommandContext().getTaskEntityManager();
	      List<TaskEntity> taskEntities = taskEntityManager.findTasksByExecutionId(executionId);
	      for (TaskEntity taskEntity : taskEntities) {
				// A count above 1 is lowered to 1 on the task before it is deleted; 0, 1 or a
				// missing value is left alone.
				Integer	nrOfInstances = (Integer)taskEntity.getVariable("nrOfInstances");
				if ((nrOfInstances != null) && (nrOfInstances.intValue() > 1)) {
						taskEntity.setVariable("nrOfInstances", Integer.valueOf(1));
				}
			updateComment(taskEntity);
			// Deleting with cascade true also removes this task's history through
			// deleteHistoricTaskKeepComment, so only its comment remains.
			deleteTaskKeepComment(taskEntity, REASION_DELETE, true);
	      }
	      this.iniVariables(executionEntity);
	      executionEntity.executeActivity(this.destActivity);
		return null;
	}

	//删除其他处理人的历史任务；目标处理人的任务保留，只清除其明细、变量和附件
	private void deleteTrailHistoricTaskInstance() {
		// For a target assignee "o1_d1_r1_u1", a historic task by that same assignee keeps its row
		// and loses only details, variables and attachments, while a task with a blank or
		// different assignee is removed entirely except for its comment.
		List<HistoricTaskInstance> tasks= this.service.getHistoricInstance(destTask.getProcessInstanceId());
		for(HistoricTaskInstance task:tasks) {
			if(StringUtils.isNotBlank(task.getAssignee()) && task.getAssignee().equals(destTask.getAssignee())) {
				Context.getCommandContext().getHistoricDetailEntityManager().deleteHistoricDetailsByTaskId(task.getId());
	              Context.getCommandContext().getHistoricVariableInstanceEntityManager().deleteHistoricVariableInstancesByTaskId(task.getId());
	              Context.getCommandContext().getAttachmentEntityManager().deleteAttachmentsByTaskId(task.getId());
			}else {
				deleteHistoricTaskKeepComment(task.getId());
			}
		}
	}

	private void deleteIdentityLinkEntity() {
		 List<HistoricIdentityLinkEntity> identityLinks = Context.getCommandContext()
	                .getHistoricIdentityLinkEntityManager()
	                .findHistoricIdentityLinksByProcessInstanceId(destTask.getProcessInstanceId());
		 
		// This is a single comma-joined string. A link is kept when its user is the assignee or one
		// of these candidates.
		String candiates = this.service.getIdentityLinksForTask(destTask.getId());
		String assignee = destTask.getAssignee();
		for(HistoricIdentityLinkEntity identityLink:identityLinks) {
			// With candidates "u2,u3" and assignee "u1", links for u1, u2 and u3 survive and a
			// link for u5 is deleted; the string is split again for every link.
			if(!(identityLink.getUserId().equals(assignee))&&!(Arrays.asList(candiates.split(",")).contains(identityLink.getUserId()))){
				Context.getCommandContext()
                .getHistoricIdentityLinkEntityManager()
                .deleteHistoricIdentityLink(identityLink);
			}
		}
		
		 // The runtime identity links of the same process instance get the same keep-or-delete
		 // test.
		 List<IdentityLinkEntity> runidentityLinks = Context.getCommandContext()
	                .getIdentityLinkEntityManager()
	                .findIdentityLinksByProcessInstanceId(destTask.getProcessInstanceId());
		 
		for(IdentityLinkEntity identityLink:runidentityLinks) {
			if(!(identityLink.getUserId().equals(assignee))&&!(Arrays.asList(candiates.split(",")).contains(identityLink.getUserId()))){
				Context.getCommandContext()
                .getIdentityLinkEntityManager()
                .deleteIdentityLink(identityLink, true);
			}
		}
	}

}
