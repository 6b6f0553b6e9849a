/*
 * Assigns the task to the current user described by the workflow context. WorkFlowUtil encodes
 * orgid, deptid, roleid, userid, rolecode and rolelev into one assignment key. Any comment in the
 * context is copied into the task description. When the context has no starter, the current user's
 * key is recorded as start_userid. On a return decision, the task goes back to the starter's key
 * instead.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.util.WorkFlowConst;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import org.activiti.engine.delegate.DelegateTask;

/**
 * 流程启动策略，以当前登录用户作为参与者
 */
public class StartListener extends TaskListenerBase {

	private static final long serialVersionUID = 1L;
	public static final String DESC = "[普通任务]-流程启动策略";

	public static final String HELP ="选择当前登录用户作为参与者 无参数 选择就可生效";

	private String orgid;

	private String deptid;

	private String roleid;

	private String userid;

	@Override
	public void doTaskListener(DelegateTask delegateTask, WfContext<String,Object> cxt) {
		String userId = (String)cxt.get("userid");
		String roleId = (String)cxt.get("roleid");
		String deptId = (String)cxt.get("deptid");
		String orgId = (String)cxt.get("orgid");
		// rolelev must be an Integer in cxt, or the cast throws ClassCastException.
		String userkey = WorkFlowUtil.getFwUserAssign(orgId, deptId, roleId, userId, (String)cxt.get("rolecode"), (Integer)cxt.get("rolelev"));
		String commentName = "comment";
		if(delegateTask!=null&&cxt.get(commentName)!=null){
			//是否有注释
        	delegateTask.setDescription((String)cxt.get("comment"));
        }
		//发起人的指派串
		String startuserkey = cxt.get("start_userid") == null ? null : WorkFlowUtil.getFwUserAssign((String)cxt.get("start_orgid"), (String)cxt.get("start_deptid"), (String)cxt.get("start_roleid"), (String)cxt.get("start_userid"), (String)cxt.get("start_rolecode"), (Integer)cxt.get("start_rolelev"));
        // Without start_userid in cxt, the current user's key is saved as the task variable
        // start_userid.
        if(startuserkey==null){
        	delegateTask.setVariable("start_userid", userkey);
        }
        //节点操作选择
        String confirm = (String)cxt.get("confirm");
        //退回时交给流程发起人
        if(confirm!=null && confirm.equals(String.valueOf(WorkFlowConst.ConfirmResult.cfTuih.ordinal()))){
			// confirm is compared with the decimal ordinal of ConfirmResult.cfTuih, so reordering
			// that enum changes which value sends the task back.
			delegateTask.setAssignee(startuserkey);
		}else if(delegateTask!=null){
        	// Every other decision, or a missing confirm, keeps the task with the current user's
        	// key.
        	delegateTask.setAssignee(userkey);
        }
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
