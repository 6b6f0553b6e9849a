/*
 * Service-task delegate that picks assignees through a query. It evaluates the injected sql field,
 * binds #{name} parameters from the process variables, and receives a multimap from variable name
 * to values. Each key then becomes a process variable holding a list of its values.
 */
package com.ralmedex.z1.core.workflow.listerner.servicetask;

import com.google.common.collect.Multimap;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;

/**
 * 通过执行一条sql来查出需要选择的用户.
 * 对应的xml如下
 *             <serviceTask id="sql" name="带办任务2" activiti:delegateExpression="#{serviceTaskSql}">
 *                 <extensionElements>
 *                     <activiti:field name="sql" stringValue="select userlist from xxx" ></activiti:field>
 *                 </extensionElements>
 *             </serviceTask>
 */
public class ServiceTaskSql extends TaskListenerBase {

    private static final long serialVersionUID = 1L;

    public static final String DESC = "[自动任务]-通过sql选择会签人员的策略";
    public static final String HELP = "通过sql选择会签人员的策略";
    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String s = (String) sql.getValue(execution);

        // 参数绑定 #{参数名} 作为sql参数，取对应流程变量的值
        Multimap<String, String> assigneds = service.getVaAssignByExecSql(s, execution.getVariables());
        // Example: if the multimap holds approvers to u1 and u2, approvers is set to the list [u1,
        // u2]; an empty multimap sets no variables.
        for (String variableName : assigneds.keySet()) {
            //设置的是一个集合变量,后面使用该变量时需要按集合处理
            execution.setVariable(variableName, new java.util.ArrayList<String>(assigneds.get(variableName)));
        }
    }
    private FixedValue sql;
	public FixedValue getSql() {
		return sql;
	}
	public void setSql(FixedValue sql) {
		this.sql = sql;
	}

}
