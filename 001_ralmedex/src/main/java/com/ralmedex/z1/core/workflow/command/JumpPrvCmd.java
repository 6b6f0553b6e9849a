/*
 * Returns an execution to a target activity with lighter cleanup than the first-step jump. Each
 * open task on the execution has its comment recorded and is deleted with its history. Then the
 * target task's own historic row is deleted, "cxt" is refilled from the target assignee and the
 * target activity is run. No identity links or other historic tasks are touched.
 */
package com.ralmedex.z1.core.workflow.command;

import java.util.List;
import java.util.Map;

import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.db.DbSqlSession;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ExecutionEntityManager;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntityManager;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

public class JumpPrvCmd extends JumpCmd{

	
	public JumpPrvCmd(String executionId,ActivityImpl desActivity,Map<String,Object> variables,ActivityImpl currentActivity,HistoricTaskInstance desTask){
		this.executionId = executionId;
		this.destActivity = desActivity;
		this.variables = variables;
		this.currentActivity = currentActivity;
		this.destTask = desTask;
	}
	
	public ExecutionEntity execute(CommandContext commandContext) {
		ExecutionEntityManager executionEntityManager = Context.getCommandContext().getExecutionEntityManager();
		ExecutionEntity executionEntity = executionEntityManager.findExecutionById(executionId);
		executionEntity.setEventSource(currentActivity);
		executionEntity.setActivity(currentActivity);
		TaskEntityManager taskEntityManager = Context.getCommandContext().getTaskEntityManager();
	      List<TaskEntity> taskEntities = taskEntityManager.findTasksByExecutionId(executionId);
	      for (TaskEntity taskEntity : taskEntities) {
				Integer	nrOfInstances = (Integer)taskEntity.getVariable("nrOfInstances");
				// Counts above 1 are cut to 1 before the task is deleted.
				if ((nrOfInstances != null) && (nrOfInstances.intValue() > 1)) {
					taskEntity.setVariable("nrOfInstances", Integer.valueOf(1));
				}
			updateComment(taskEntity);
			deleteTaskKeepComment(taskEntity, JumpCmd.REASION_DELETE, true);
	      }
		//删除目标任务的历史记录
		HistoricTaskInstanceEntity historicTaskInstance = (HistoricTaskInstanceEntity) getDbSqlSession().selectOne("selectHistoricTaskInstance", destTask.getId());
		getDbSqlSession().delete(historicTaskInstance);
	      this.iniVariables(executionEntity);
	      executionEntity.executeActivity(this.destActivity);
		return null;
	}
	
    private DbSqlSession getDbSqlSession() {
        // Returns the SQL session of the command currently running.
        return Context.getCommandContext().getSession(DbSqlSession.class);
      }

}
