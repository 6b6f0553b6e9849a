/*
 * Splits one user task into several, one for each user matched by a SQL condition. doTaskListener
 * fills #{key} placeholders in the condition from the workflow context and queries
 * CoreOrgService.getUsers. It keeps the first user on the original task and calls newTask for each
 * further user. newTask clones the stored task and its execution under fresh UUIDs and writes the
 * clones plus a history record through the active Activiti CommandContext.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.service.BaseProcessService;
import com.ralmedex.z1.core.workflow.service.impl.BaseProcessServiceImpl;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.Task;
import org.springframework.beans.BeanUtils;

/**
 * <p>分裂任务策略
 */
public class ForkTaskListenerImpl extends TaskListenerBase {

  private static final long serialVersionUID = 1L;

  public static final String DESC = "[分裂任务]-分裂任务策略";
  public static final String HELP = "节点事件【完成】时候使用; 参数 condition 可以是 sql语句 where 之后的那部分."
          + "可以是以下字段 ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME"
          + " 例如: and orgid='v' and deptid='A' and roleid='c'";
  private FixedValue condition;

  public FixedValue getCondition() {
    return condition;
  }

  public void setCondition(FixedValue condition) {
    this.condition = condition;
  }

  /**
   * Returns the inserted copy. Assignee and owner are set only when exactly one name is passed, so
   * a longer array leaves the values copied from the original task.
   */
  public Task newTask(String orgTaskId, String[] assignee) {
    String newExecutionId = UtilServiceImpl.getUUID();
    String newTaskId = UtilServiceImpl.getUUID();
    BaseProcessService wfService = Context.getApplicationContext().getBean(BaseProcessServiceImpl.class);

    try {
      TaskEntity taskEntity = wfService.findTaskById(orgTaskId);

      ExecutionEntity executionEntity = null;
      if (taskEntity.getExecution() != null) {
        executionEntity = taskEntity.getExecution();
      } else {
        executionEntity = (ExecutionEntity) wfService.findExecutionById(taskEntity.getExecutionId());
      }

      //copy execution
      ExecutionEntity newExecution = new ExecutionEntity();
      // copyProperties is a shallow copy, so object-valued properties are shared by reference
      // rather than cloned; only the id is replaced.
      BeanUtils.copyProperties(executionEntity, newExecution);
      newExecution.setId(newExecutionId);

      //copy task
      TaskEntity newTask = new TaskEntity();
      BeanUtils.copyProperties(taskEntity, newTask);
      newTask.setId(newTaskId);
      newTask.setExecutionId(newExecutionId);
      newTask.setCreateTime(new Date());

      if (assignee.length == 1) {
        newTask.setAssignee(assignee[0]);
        newTask.setOwner(assignee[0]);
      }

      //copy task history
      HistoricTaskInstanceEntity newTaskHistory = new HistoricTaskInstanceEntity();
      // The history row is copied from the new task rather than the original, so it inherits the
      // new assignee, owner and create time before its own start time and id are set.
      BeanUtils.copyProperties(newTask, newTaskHistory);
      newTaskHistory.setStartTime(new Date());
      newTaskHistory.setId(newTaskId);

      // Context.getCommandContext() is non-null only inside a running Activiti command; outside
      // one this line fails, and the catch rethrows the error as an ActivitiException.
      CommandContext cmdCxt = org.activiti.engine.impl.context.Context.getCommandContext();
      cmdCxt.getTaskEntityManager().insert(newTask);
      cmdCxt.getExecutionEntityManager().insert(newExecution);
      cmdCxt.getHistoricTaskInstanceEntityManager().insert(newTaskHistory);

      return newTask;

    } catch (Exception e) {
      throw new ActivitiException("节点[" + orgTaskId + "]无法复制 原因：" + e.toString());
    }
  }

  @Override
  public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
    String taskId = delegateTask.getId();

    CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
    List<String> users = null;
    try {
      String con = condition.getExpressionText();
      // For example, condition "deptid='#{deptid}'" with deptid "D'1" in the context becomes
      // "deptid='D''1'". Keys that do not appear in the text are skipped, and no "and" is
      // prefixed.
      for (String key : cxt.keySet()) {
        String varname = "#{" + key + "}";
        if (con.contains(varname)) {
          // 单引号加倍，防止值跳出 SQL 字符串字面量
          String value = (String) cxt.get(key);
          con = con.replace(varname, value.replace("'", "''"));
        }
      }
      users = service.getUsers(con);
      // 第一个用户办理原任务，其余用户各复制一个任务
      for (int i = 1; i < users.size(); i++) {
        newTask(taskId, new String[]{users.get(i)});
      }
      // Both branches assign the first user; when there is more than one user, the others already
      // hold their own copies.
      if (users.size() > 1) {
        delegateTask.setAssignee(users.get(0));
      } else if (users.size() == 1) {
        delegateTask.setAssignee(users.get(0));
      } else {
        throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到对应的流程参与者");
      }
    } catch (SQLException e) {
      throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
    }
  }


}
