/*
 * Execution listener whose notify body is empty, so attaching it to a process changes nothing;
 * DESC and HELP carry the same descriptive text.
 */
package com.ralmedex.z1.core.workflow.listerner;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

public class GlobalListernerImpl implements ExecutionListener {
    public static final String DESC = "全局流程监听器";
    public static final String HELP = "全局流程监听器";
    private static final long serialVersionUID = 1L;
    
    @Override
    public void notify(DelegateExecution execution) throws Exception {
    }
}
