/*
 * Listener on a sequence flow's take event that decides through a query whether the flow applies.
 * It evaluates the injected sql field and runs it with the process variables bound to #{name}
 * parameters. It then stores the outcome in the execution-local variable result.
 */
package com.ralmedex.z1.core.workflow.listerner.line;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;

import java.util.List;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;

/**
 * [线] 通过sql决定是否走这条连线
 * 对应的xml如下
 * 
    <extensionElements>
        <activiti:field name="sql" stringValue="select '1' from dual" ></activiti:field>
        <activiti:executionListener  event="take" delegateExpression="#{lineTaskSql}"></activiti:executionListener>
      </extensionElements>
 *
 */
public class LineTaskSql extends TaskListenerBase {
    private static final long serialVersionUID = 1L;
    public static final String DESC = "[连线]-通过sql决定是否走这连线策略";
    public static final String HELP = "通过执行sql确定是否走这条线";
    @Override
    public void doExecutionListener(DelegateExecution execution) {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        // sql must be injected before use; a null field throws NullPointerException here.
        String s = (String) sql.getValue(execution);

        // 参数绑定 #{参数名} 作为sql参数，取对应流程变量的值
        List<String> ret = service.getExecSql(s, execution.getVariables());
        // Only the first returned value matters: "1" gives true, while "0" or no rows gives false;
        // text that is not an integer throws NumberFormatException.
        Boolean result = ret.size() == 0 ? false : Integer.valueOf(ret.get(0)) != 0;
        //参数保存在本地变量中
        execution.setVariableLocal("result", result);
    }
	private FixedValue sql;
	public FixedValue getSql() {
		return sql;
	}
	public void setSql(FixedValue sql) {
		this.sql = sql;
	}
    
}
