/*
 * Finds the users of the current organisation and department and puts them on a user task. It
 * builds a WHERE fragment from the context's orgid and deptid plus the configured condition, then
 * hands it to CoreOrgService.getUsers. One match is assigned directly and several are offered as
 * candidate users. When nothing matches, or the query throws SQLException, it fails with an
 * ActivitiException.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import java.sql.SQLException;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import org.apache.commons.lang3.StringUtils;

public class DepartPersonListernerImpl extends TaskListenerBase {

  public static final String DESC = "[普通任务]-获取本部门的人员策略";
  public static final String HELP = "参数 condition 可以是 sql语句 where 之后的那部分." + "可以是以下字段 ORGID,USERID,USERNAME,DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME" + " 例如: and orgid='v' and deptid='A' and roleid='c'";
  private static final long serialVersionUID = 1L;
  private FixedValue condition;

  public FixedValue getCondition() {
    return condition;
  }

  public void setCondition(FixedValue condition) {
    this.condition = condition;
  }

  @Override
  public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {
    CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
    List<String> users = null;

    // 源部门id
    String deptId = (String) cxt.get("deptid");
    String orgid = (String) cxt.get("orgid");

    // 单引号加倍，防止值跳出 SQL 字符串字面量
    String con = "";
    // A blank orgid is matched as NULL rather than skipped, so users that have an organisation are
    // excluded. For example, orgid "O1" and deptid "D'2" produce " and orgid='O1' and
    // deptid='D''2'".
    if (StringUtils.isBlank(orgid)) {
      con += " and orgid is null ";
    } else {
      con += " and orgid='" + orgid.replace("'", "''") + "'";
    }

    if (StringUtils.isNotBlank(deptId)) {
      con += " and deptid='" + deptId.replace("'", "''") + "'";
    }

    // The configured text is appended unchanged after an added "and", so roleid='c' yields " and
    // roleid='c'". condition must be set, or this line throws NullPointerException.
    if (StringUtils.isNotBlank(condition.getExpressionText())) {
      con += " and " + condition.getExpressionText();
    }

    try {
      users = service.getUsers(con);
      if (users.size() > 1) {
        delegateTask.addCandidateUsers(users);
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
