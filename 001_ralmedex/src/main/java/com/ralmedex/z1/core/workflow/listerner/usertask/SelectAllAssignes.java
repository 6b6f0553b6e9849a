/*
 * Makes every user who already took part in the process instance a candidate for this task. A
 * configured condition can add users from the current organisation. Extra ids from getUsers are
 * appended only when they are not already in the list. The merged list is always added as
 * candidate users, even when it holds one id, and an empty result throws ActivitiException.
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

/**
 *把所有参与流程的人都做为该节点的参与策略
 */
public class SelectAllAssignes extends TaskListenerBase {
	public static final String DESC = "[普通任务]-把所有参与流程的人做为该节点的参与者策略";

	public static final String HELP ="参数 condition 附加的参与人  可以是 sql语句 where 之后的那部分.可以是以下字段 ORGID,USERID,USERNAME,"
	            + "DEPTID,DEPTCODE,ROLEID,ROLECODE,ROLENAME 例如: and orgid='v' and deptid='A' and roleid='c'";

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
			// The returned list is extended in place below, so it has to accept add.
			List<String> ret=service.getAllAssignes(delegateTask.getProcessInstanceId());
			// A missing or blank condition skips the extra query, leaving only prior participants.
			if(condition!=null&&StringUtils.isNotBlank(condition.getExpressionText())) {
				List<String>users=null;
				try {
					//本单位作为sql参数，取cxt中的orgid
					String con = "and orgid=#{orgid} and " + condition.getExpressionText();
					users = service.getUsers(con, cxt);
				} catch (SQLException e) {
					throw new ActivitiException("节点[" + delegateTask.getName() + "]查询流程参与者错误:" + e.getMessage());
				}
				if(users!=null) {
					// Example: prior [u1, u2] plus query [u2, u3] gives [u1, u2, u3]; contains
					// stops ids already present from being added again.
					for(String u:users) {
						if(!ret.contains(u)) {
							ret.add(u);
						}
					}
				}
			}
			if(ret.size()==0) {
				throw new ActivitiException("节点[" + delegateTask.getName() + "]无法找到对应的流程参与者");
			}
			// Unlike the sibling strategies, a single id still becomes a candidate, not the
			// assignee.
			delegateTask.addCandidateUsers(ret);
		}

}
