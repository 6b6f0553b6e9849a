/*
 * Listener that assigns a user task from the String[] under the context key "users": several ids
 * become candidate users and one id becomes the assignee. A missing, null, empty or non-array
 * value stops the task with an ActivitiException.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import java.util.Arrays;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateTask;

/**
 * @Description 自定义审核人
 */
public class UserDefListenerImpl extends TaskListenerBase{
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doTaskListener(DelegateTask delegateTask,WfContext<String, Object> cxt) {
		//取自定义用户参数[users]
		if(cxt.containsKey("users")&&cxt.get("users")!=null){
			// The instanceof check guards the cast, so a List of ids is rejected rather than
			// converted.
			if(cxt.get("users") instanceof String[]){
				String[] users=(String[])cxt.get("users");
				if(users.length>1)
					delegateTask.addCandidateUsers(Arrays.asList(users));
				else if(users.length==1)
					delegateTask.setAssignee(users[0]);
				else
					throw new ActivitiException("节点["+delegateTask.getName()+"]无法找到流程审核人");
				
			}else{
				throw new ActivitiException("自定义用户参数[users]不是String[]类型");
			}
		}else{
			throw new ActivitiException("未找到自定义用户参数[users]");
			
		}
	}

	
}
