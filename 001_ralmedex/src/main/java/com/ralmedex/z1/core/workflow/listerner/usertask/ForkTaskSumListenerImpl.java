/*
 * Holds a FixedValue condition reachable through its getter and setter, and declares
 * deleteRepeatJoinTask, which takes a process instance id.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;

import org.activiti.engine.impl.el.FixedValue;

/**
 * <p>分裂任务汇总策略</p>
 */
public class ForkTaskSumListenerImpl extends TaskListenerBase {

  private static final long serialVersionUID = 1L;

  private FixedValue condition;

  public FixedValue getCondition() {
    return condition;
  }

  public void setCondition(FixedValue condition) {
    this.condition = condition;
  }

  public void deleteRepeatJoinTask(String processInstanceId) {

  }
}
