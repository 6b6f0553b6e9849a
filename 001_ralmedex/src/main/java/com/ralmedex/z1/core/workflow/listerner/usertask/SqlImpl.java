/*
 * Runs a configured SQL statement to get participant ids and stores them on the task as the
 * process variable collection, instead of assigning the task directly. The sql field is resolved
 * against the task and then executed by the org service, with the workflow context supplying
 * #{name} parameters.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import java.util.List;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;

/**
 * 通过执行sql返回结果做为节点参与者策略 
 */
public class SqlImpl extends TaskListenerBase {

	@Override
	public void doTaskListener(DelegateTask delegateTask,WfContext<String,Object> cxt) {
		CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
		// FixedValue returns its configured text whatever the variable scope; the cast expects
		// that text to be a String.
		String s = (String)sql.getValue(delegateTask);
		//#{变量名} 作为sql参数，取cxt中对应的值
		List<String> assigneds = service.getAssignByExecSql(s, cxt);
		//参与者列表存入流程变量 collection
		delegateTask.setVariable("collection", assigneds);
	}

	private static final long serialVersionUID = 1L;
	public static final String DESC = "[普通任务]-通过执行sql返回的参与者策略";

	public static final String HELP ="sql参数   只能是 select orgid_deptid_roleid_userid from core_user where userid=#{userid} 这类型返回的语句";

	/**
	 * Per HELP, each result row should be one orgid_deptid_roleid_userid string.
	 */
	private FixedValue sql;

	public FixedValue getSql() {
		return sql;
	}

	public void setSql(FixedValue sql) {
		this.sql = sql;
	}



}
