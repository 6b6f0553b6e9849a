/*
 * Listener for an Activiti user task with no assignee: it assigns the task to the process starter,
 * whose user, role, department, organisation, role code and role level are read from the workflow
 * context and combined by WorkFlowUtil into one assignee key.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;

/**
 * @Description 审核流程启动者 参数
 */
public class StartUserToAssigned extends TaskListenerBase{
	public static final String DESC = "[普通任务]-选择发起者为参与者策略";
	public static final String HELP = "无参数选择即可生效 ";
	private static final long serialVersionUID = 1L;
	
	@Override
	
	public void doTaskListener(DelegateTask delegateTask,WfContext<String, Object> cxt) {
		//如果当前流程未设置参与者
		if(delegateTask.getAssignee()==null){
			String userid=(String)cxt.get("start_userid");
			String roleid=(String)cxt.get("start_roleid");
			String deptid=(String)cxt.get("start_deptid");
			String orgid=(String)cxt.get("start_orgid");
			String rolecode=(String)cxt.get("start_rolecode");
			// Unlike the other keys, rolelev has no start_ prefix; a non-Integer value there
			// throws ClassCastException, while a missing one passes null on.
			Integer rolelev=(Integer)cxt.get("rolelev");
			String userkey=WorkFlowUtil.getFwUserAssign(orgid, deptid, roleid, userid, rolecode, rolelev);
			boolean setAssignee = (delegateTask.getAssignee() == null || 
					(delegateTask.getAssignee() != null && !delegateTask.getAssignee().equals(userkey)));
			if(setAssignee){			
				delegateTask.setAssignee(userkey);
			}else{
				throw new ActivitiException("节点["+delegateTask.getName()+"]无法设置流程参与者");
			}
		}
	}
}
