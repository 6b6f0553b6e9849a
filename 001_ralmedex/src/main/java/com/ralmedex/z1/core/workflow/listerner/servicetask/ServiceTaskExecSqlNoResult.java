/*
 * Service-task delegate that evaluates its injected sql field and runs the statement without a
 * result. It binds #{name} parameters from the cxt map rather than from all process variables.
 */
package com.ralmedex.z1.core.workflow.listerner.servicetask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;

/**
 * 通过执行一条sql来执行更新数据,参数取自流程变量cxt
 */
public class ServiceTaskExecSqlNoResult extends TaskListenerBase {

    private static final long serialVersionUID = 1L;

    public static final String DESC = "[自动任务]-通过sql执行用于更新数据库状态策略";
    public static final String HELP = "通过sql执行用于更新数据库";

    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String s = (String) sql.getValue(execution);
        // 参数绑定 #{参数名} 作为sql参数，取cxt中对应的值
        WfContext<String, Object> cxt = execution.getVariable("cxt", WfContext.class);
        // Unlike the line listeners, only cxt entries can supply parameter values here, not other
        // process variables.
        service.execSqlNoResult(s, cxt);
    }
    private FixedValue sql;
	public FixedValue getSql() {
		return sql;
	}
	public void setSql(FixedValue sql) {
		this.sql = sql;
	}

}
