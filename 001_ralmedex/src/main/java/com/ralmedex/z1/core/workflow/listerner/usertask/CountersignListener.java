/*
 * Recovers the participants of a countersign user task from the deployed process definition rather
 * than from the running task. getUsers fetches the BpmnModel through the repositoryService bean
 * and locates the UserTask for the execution's current activity. It then parses the string value
 * of that task's single listener field into a list of user ids.
 */
package com.ralmedex.z1.core.workflow.listerner.usertask;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;

import java.util.Arrays;
import java.util.List;

import org.activiti.bpmn.model.ActivitiListener;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FieldExtension;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.el.FixedValue;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;

public class CountersignListener extends TaskListenerBase {

  public static final String DESC = "[普通任务]-会签策略";
  public static final String HELP = "多个人一起同意才能进行下一个流程，或者自定义会签规则";
  private static final long serialVersionUID = 1L;
  private FixedValue condition;

  public FixedValue getCondition() {
    return condition;
  }

  public void setCondition(FixedValue condition) {
    this.condition = condition;
  }

  @Override
  public void doTaskListener(DelegateTask delegateTask, WfContext<String, Object> cxt) {

  }

  /**
   * 获取当前节点所有参与人
   */
  public List<String> getUsers(ActivityExecution execution) {

    List<String> userIds = null;
    BpmnModel model =
            ((RepositoryService)
                    Context.getInstance()
                            .getBean("repositoryService"))
                    .getBpmnModel(execution.getProcessDefinitionId());
    if (model != null) {
      // The cast assumes the current activity is a UserTask in the main process; any other element
      // type throws ClassCastException.
      UserTask userTask = (UserTask) model.getMainProcess().getFlowElement(execution.getActivity().getId());
      List<ActivitiListener> list = userTask.getTaskListeners();
      // Parsing happens only when the task has exactly one listener carrying exactly one field;
      // any other shape, or a missing model, returns null.
      if (list.size() == 1) {
        List<FieldExtension> listF = list.get(0).getFieldExtensions();
        if (listF.size() == 1) {
          String userid = listF.get(0).getStringValue();
          // Takes the text between the first '(' and the first ')', drops single quotes and splits
          // on commas, so "userid in ('u1','u2')" gives [u1, u2]. Spaces are kept, so "('u1',
          // 'u2')" gives "u1" and " u2". With no ')' present the substring call throws
          // StringIndexOutOfBoundsException.
          int startindex = userid.indexOf("(");
          int endindex = userid.indexOf(")");
          // Arrays.asList returns a fixed-size list, so callers cannot add or remove ids from the
          // result.
          userIds = Arrays
                  .asList(userid.substring(startindex + 1, endindex).replaceAll("'", "").split(","));
        }
      }
    }
    return userIds;
  }
}
