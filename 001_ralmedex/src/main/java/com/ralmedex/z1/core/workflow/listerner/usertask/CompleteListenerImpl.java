/*
 * Assigns the current user to a user task that has no assignee yet. It reads the user, role,
 * department and organisation values from the workflow context and combines them through
 * WorkFlowUtil.getFwUserAssign into one assignee key, which it sets on the task. A task that
 * already has an assignee is left unchanged.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import org.activiti.engine.delegate.DelegateTask;

/**
 * <p>使点击"完成"按钮的用户为该节点的参于者
 */
public class CompleteListenerImpl extends TaskListenerBase {

  private static final long serialVersionUID = 1L;

  public static final String DESC = "[普通任务]-节点完成并把当前用户设置为参与者策略";
  public static final String HELP = "无参数,选着即可生效";

  @Override
  public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
    if (delegateTask.getAssignee() == null) {
      String userId = (String) cxt.get("userid");
      String roleId = (String) cxt.get("roleid");
      String deptId = (String) cxt.get("deptid");
      String orgId = (String) cxt.get("orgid");

      // The rolelev context entry must be an Integer and the other entries Strings, otherwise
      // these casts throw ClassCastException.
      String userkey = WorkFlowUtil.getFwUserAssign(orgId, deptId, roleId, userId, (String) cxt.get("rolecode"), (Integer) cxt.get("rolelev"));
      boolean setAssignee =
              delegateTask.getAssignee() == null
                      || delegateTask.getAssignee() != null
                      && !delegateTask.getAssignee().equals(userkey);
      if (setAssignee) {
        delegateTask.setAssignee(userkey);
      }
    }
  }
}
