/*
 * Takes participants straight from the condition text without any query. It uses the
 * comma-separated ids inside the first parentheses, or the whole text when there are none, and
 * removes single quotes from them. Several ids become candidates and a single id becomes the
 * assignee.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import java.util.Arrays;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;

public class PersonRoleDeptListenerImpl extends TaskListenerBase {

	private static final long serialVersionUID = 1L;

	public static final String DESC = "[普通任务]-选取指定的人的角色部门的";

	public static final String HELP ="参数 condition 可以是 sql语句 where 之后的那部分.必须是用户部门角色人的ID用_拼接起来类似 ORGID+'_' +DEPTID+ '_' + ROLEID + '_' +USERID";

	private FixedValue condition;

	public FixedValue getCondition() {
		return condition;
	}

	public void setCondition(FixedValue condition) {
		this.condition = condition;
	}

	@Override
	public void doTaskListener(DelegateTask delegateTask, WfContext<String,Object> cxt) {
		String con=condition.getExpressionText();
		// 取括号内（没有括号时取全部）以逗号分隔的参与者id
		int startindex=con.indexOf("(");
		int endindex=con.indexOf(")") < 0 ? con.length() : con.indexOf(")");
		// Example: in ('a_b_c_d', 'e_f_g_h') yields [a_b_c_d, e_f_g_h]. Quotes are removed, and
		// the regex drops spaces around each comma.
		List<String> users=Arrays.asList(con.substring(startindex+1, endindex).replaceAll("'", "").trim().split("\\s*,\\s*"));
		// split never returns an empty array here, so an empty id list still arrives as one empty
		// string and takes the assignee branch.
		if (users.size() > 1) {
			delegateTask.addCandidateUsers(users);
		} else if (users.size() == 1) {
			delegateTask.setAssignee(users.get(0));
		} else {
			throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到对应的流程参与者");
		}
	}

}
