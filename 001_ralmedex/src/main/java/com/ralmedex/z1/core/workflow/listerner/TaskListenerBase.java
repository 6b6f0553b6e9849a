/*
 * Common base that Activiti can use as a task listener, execution listener or service-task
 * delegate; each entry point forwards to an empty do-method that subclasses override. The
 * task-listener path first checks the process variable cxt: when its isGetBack flag is "1", the
 * task is reassigned from people stored in cxt, the flag is reset, and the subclass hook is
 * skipped.
 */
package com.ralmedex.z1.core.workflow.listerner;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.JavaDelegate;
import org.activiti.engine.delegate.TaskListener;

/**
 * [监听器] 任务监听、执行监听和自动任务的公共基类,子类覆盖对应的do方法
 */
public class TaskListenerBase implements TaskListener,ExecutionListener,JavaDelegate {
    private static final long serialVersionUID = 1L;

    /**
     * 退回流程时按cxt中保存的人员重新分配任务,否则交给doTaskListener处理
     */
    @Override
    public void notify(DelegateTask delegateTask) {

        WfContext<String, Object> cxt = delegateTask.getVariable("cxt", WfContext.class);
        String isGetBack="1";
        // cxt may be absent, so the null check keeps ordinary tasks on the doTaskListener path.
        if(cxt!=null&&isGetBack.equals(cxt.get("isGetBack"))){
            //退回流程,无需往下执行
            String candiates=(String) cxt.get("getBackCandiates");
            if(candiates!=null){
                String[] users=candiates.split(",");
                // With "u1,u2" both become candidate users; a single entry, or an empty string
                // that splits to one element, leads to assignment from getBackAssigned instead.
                if(users.length>1){
                    for(String u:users){
                        delegateTask.addCandidateUser(u);
                    }
                }else{
                    delegateTask.setAssignee((String)cxt.get("getBackAssigned"));
                }
            }
            // Resetting to "0" and writing cxt back means the next task created runs the normal
            // doTaskListener path again.
            cxt.put("isGetBack", "0");
            delegateTask.setVariable("cxt", cxt);
            return;
        }

        doTaskListener(delegateTask,cxt);
    }

    /**
     * 子类覆盖,处理任务监听
     */
    public void doTaskListener(DelegateTask delegateTask,WfContext<String, Object> cxt){
        
    }

    @Override
    public void notify(DelegateExecution execution) {
        doExecutionListener(execution);
    }

    public void doExecutionListener(DelegateExecution execution){
        
    }
    @Override
    public void execute(DelegateExecution execution) {
        doJavaDelegate(execution);
    }

    public void doJavaDelegate(DelegateExecution execution) {
        
    }
    
}
