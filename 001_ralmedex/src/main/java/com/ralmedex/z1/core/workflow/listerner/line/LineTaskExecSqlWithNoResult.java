/*
 * Execution listener for a sequence flow that reads the statement from its sql field, evaluates it
 * against the execution, and runs it through CoreOrgService with all process variables as #{name}
 * parameters, producing no result for the flow.
 */
package com.ralmedex.z1.core.workflow.listerner.line;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;

/**
 * [线] 经过连线时执行一条无返回值的sql
 */
public class LineTaskExecSqlWithNoResult extends TaskListenerBase {
    private static final long serialVersionUID = 1L;
    public static final String DESC = "[连线]-执行sql来更新数据库的策略 只能执行update语句";
    public static final String HELP = "通过执行sql 只能执行update语句 ";
    @Override
    public void doExecutionListener(DelegateExecution execution) {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String s = null;
        // When no sql field is set, s stays null and is passed on as is.
        if(sql != null) {
            s = (String) sql.getValue(execution);
        }

        // 参数绑定 #{参数名} 作为sql参数，取对应流程变量的值
        service.execSqlNoResult(s, execution.getVariables());
    }
    private FixedValue sql = null;

	public FixedValue getSql() {
		return sql;
	}
    
}
