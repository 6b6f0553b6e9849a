/*
 * Defines a script participant strategy. DESC and HELP describe it, and script is the FixedValue
 * the process definition injects through setScript.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;

public class ScriptListenerImpl extends TaskListenerBase {

	private static final long serialVersionUID = 1L;

	public static final String DESC = "[普通任务]-脚本策略";

	public static final String HELP ="参数 script 脚本代码";

	@Override
	public void doTaskListener(DelegateTask delegateTask,WfContext<String,Object> cxt) {

	}

	/**
	 * Injected by field name from the listener configuration, like condition in the sibling
	 * strategies.
	 */
	private FixedValue script;

	public FixedValue getScript() {
		return script;
	}

	public void setScript(FixedValue script) {
		this.script = script;
	}

}
