/*
 * Chooses participants for a user task through the organisation service, but only when the
 * submitted confirm result matches cfTij. It passes the context department, the configured SQL
 * condition and the flag true to CoreOrgService.getUpDeptRolesUsers. Several users become
 * candidate users, exactly one becomes the assignee, and an empty or absent result aborts with an
 * ActivitiException. A SQLException from the lookup is also rethrown as an ActivitiException
 * carrying the node name.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.util.WorkFlowConst;

import java.sql.SQLException;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;

public class ConfirmByDepartLeaderListenerCreateImpl extends TaskListenerBase {

  private static final long serialVersionUID = 1L;
  public static final String DESC = "[普通任务]-组织树逐级选取人员每级都是多人并行策略";
  public static final String HELP =
          "参数 condition 可以是 sql语句 where 之后的那部分."
                  + "可以是以下字段 ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME";
  private FixedValue condition;

  @Override
  public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
    CoreOrgService service =
            Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
    String deptId = (String) cxt.get("deptid");
    Object confirmobj = cxt.get("confirm");
    Integer confirm = null;
    if (confirmobj != null) {
      // The confirm entry arrives as a String such as "1"; a non-numeric value throws
      // NumberFormatException, which the catch below does not handle.
      confirm = Integer.parseInt((String) confirmobj);
    }
    List<String> users = null;
    try {
      String conditionStr = condition.getExpressionText();
      // Compared against the enum constant's ordinal, so when confirm holds any other number users
      // stays null and the else branch throws.
      if ((confirm != null) && (confirm == WorkFlowConst.ConfirmResult.cfTij.ordinal())) {
        users = service.getUpDeptRolesUsers(deptId, conditionStr, true);
      }
      if (users != null && users.size() > 1) {
        delegateTask.addCandidateUsers(users);
      } else if (users != null && users.size() == 1) {
        delegateTask.setAssignee(users.get(0));
      } else {
        throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到对应的流程参与者");
      }
    } catch (SQLException e) {
      throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
    }
  }

  public FixedValue getCondition() {
    return condition;
  }

  /**
   * Despite its name, this setter fills the condition field that supplies the WHERE fragment.
   */
  public void setRoleCode(FixedValue condition) {
    this.condition = condition;
  }
}
