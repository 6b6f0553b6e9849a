package com.ralmedex.z1.core.workflow.service;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.workflow.entity.DeploymentVo;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.FlowNode;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;

/**
 * Process operations on the Activiti engine; the RetVo methods return their outcome in a result
 * object, the others return engine objects or nothing.
 */
public interface BaseProcessService {
	public ProcessDefinition findLatestProcessDefinitionByPrcDefKey(String ProcDefKey);

	public ProcessDefinitionEntity findProcessDefinitionEntityByProcDefId(String procDefId);

	public ProcessInstance findProcessInstanceByProcInst(String procInstId);

	public Execution findExecutionByProcInst(String procInstId);

	public List<Task> findTaskByProcInstId(String procInstId);

	public Task findTaskByExecutionId(String ExecutionId);

	public TaskDefinition findTaskDefinitionByActivityImpl(ActivityImpl actImpl);

	/**
	 * Walks back from the activity identified by taskKey within the given process definition.
	 */
	public TaskDefinition beforeTaskDefinition(ActivityImpl actImpl, String taskKey, String ProcDefId);

	/**
	 * The forward counterpart of beforeTaskDefinition, using the same arguments.
	 */
	public TaskDefinition nextTaskDefinition(ActivityImpl actImpl, String taskKey, String ProcDefId);

	public PvmActivity findPvmActivity(ActivityImpl procImpl, String taskKey);

	public TaskDefinition findTaskDefinition(String processDefinitionId);

	public void addTaskComment(String taskId, String processid, String comment);

	/**
	 * Returns nothing, unlike claimBytaskId, which returns its outcome as a RetVo.
	 */
	public void claimTask(String taskId, String userId);

	/**
	 * 更加流程定义ID找到流程定义
	 * 
	 * @param PrcDefid
	 * @return
	 */
	public ProcessDefinition findProcessDefinitionByPrcDefId(String PrcDefid);

	public List<HistoricIdentityLink> getHistoricIdentityLinksForTask(String taskId);

	public List<HistoricIdentityLink> getHistoricIdentityLinksForProc(String processId);

	public Object getVariable(String taskId, String key);

	/**
	 * Every entry in the map is set as a variable on the process instance.
	 */
	public void setVariable(String taskId, Map<String, Object> vutils);

	/**
	 * 数组model列表 key like model
	 * 
	 * @param key
	 * @return
	 */
	public List<Model> modelList(String key, Integer limit, Integer page);

	/**
	 * Uses the same key filter as modelList and gives the total for paging with limit and page.
	 */
	public int modelListTotalCount(String key);

	public RetVo depolyList();

	public RetVo addModel(ModelEntity md, String functionId);

	public RetVo modifyModel(Model model, String functionId);

	public String getFunctionId(Model model);

	/**
	 * Takes a list, so several models can be deleted in one call.
	 */
	public RetVo deleteModel(List<String> id);

	/**
	 * Deploys the saved model with this id and may throw a checked exception.
	 */
	public RetVo depolyModel(String modelId) throws Exception;

	public void depolyBpmnFile(File filePath);

	/**
	 * 根据一个通道类型生成任务
	 * 
	 * @param prcDefKey //
	 *                  流程类型定义key
	 * @param busid     //
	 *                  业务id
	 * @param vutils
	 * @return
	 */
	public String startProcess(String prcDefKey, String busid, Map<String, Object> vutils);
	//开始不走扩展引擎的流程
		public String startProcess(String prcDefKey);
	/**
	 * 根据流程实例ID完成一个任务
	 * 
	 * @param processInstanceId
	 * @throws Exception 
	 */
	public String completeTaskByprocessInstanceId(String processInstanceId,Boolean goFirst, Boolean getBack) throws Exception;

	/**
	 * 根据任务的实例，流转任务
	 * 
	 * @param processInstanceId
	 * @param vutils
	 * @throws Exception 
	 */
	public String completeTaskByprocessInstanceId(String processInstanceId, Map<String, Object> vutils,Boolean goFirst, Boolean getBack) throws Exception;
	
	/**
	 * 根据任务的实例，流转任务
	 * 
	 * @param task
	 * @param vutils
	 * @throws Exception 
	 */
	public String completeTaskBytask(Task task,
			Map<String, Object> vutils,Boolean isGoFirst,Boolean isGetBack, Boolean isForceComplete) throws Exception;
	/**
	 * 模拟撤销流程
	 * 
	 * @param porcessInstId
	 * @param comment
	 */
	public void deleteProcessInstanceByProcessInstanceId(String porcessInstId, String comment);

	/**
	 * 认领任务
	 * 
	 * @param taskId
	 */
	public RetVo claimBytaskId(String taskId, String userId);
	
	
	/**
	 * 查询个人任务
	 * @param asignee
	 * @return
	 */
	public RetVo findPersionTasks(String asignee);
	
	/**
	 * 查询组任务
	 * @param candidates
	 * @return
	 */
	public RetVo findGroupTasks(String candidates);

	/**
	 * 获取流程评论
	 * 
	 * @param processInstId
	 * @return
	 */
	public List<Comment> getProcessComments(String processInstId);

	/**
	 * Needs the process id as well; setTaskCommentByTaskId needs only the task id.
	 */
	public void setTaskComments(String processInstanceId, String taskId, String message);

	public void setTaskCommentByTaskId(String taskId, String message);
	/**
	 * 
	 * @param taskId
	 * @return
	 */
	public Map<String, FlowNode> findNextTask(String taskId) throws Exception;
	
	//模型导入导出
	/**
	 * 导出模型
	 * @param modelId
	 * @return
	 */
	public RetVo exportModel(String modelId);
	/**
	 * 导入模型
	 * @param modelId
	 * @param modelXml
	 * @return
	 */
	public RetVo importModel(String modelId,InputStream modelXml);
	/**
	 * 返回流程图
	 * @param processInstanceId
	 * @return
	 */
	public InputStream generateProcessImage(String processInstanceId);
	
	/**
	 * 流程退回
	 * @param processInstanceId
	 * @param targetKey
	 * @param variable
	 * @return
	 */
	public RetVo backProcess(String processInstanceId, String targetKey, Map<String, Object> variable);
	
	
	public List<HistoricActivityInstance> getWorkLogByProcessInstanceId(String processInstanceId);
	
	/**
	 * 复制流程
	 * @param srcModelIds
	 * @param desDwId
	 * @throws Exception 
	 */
	public void copyTo(String srcModelIds, String desDwId) throws Exception;
	/**
	 * 查询model数量
	 * @param key
	 * @return
	 */
	public long getModelCountByKey(String key);
	
	/**
	 * iscopybusinkey chooses whether the business key is copied along with the model.
	 */
	public void copyTomodel(String modelId, String copypreffix, Boolean iscopybusinkey) throws Exception;
	
	/**
	 * 流程部署列表
	 * @param keys
	 * @return
	 */
	List<DeploymentVo> deploymentList(String keys);
	/**
	 * 查询我参与的流程
	 * @param asignee
	 * @return
	 */
	List<Task> runingList(String asignee);
	
	List<Map<String, String>> getTaskFormDatas(String taskId);
	
	Map<String, String> getWorkFlowDatas(String processInstanceId);
	
	/**
	 * Returns the engine entity, not the Task interface, and may throw a checked exception.
	 */
	TaskEntity findTaskById(String taskId) throws Exception;
	
	Execution findExecutionById(String executionId);
	
	/**
	 * Takes a list of user ids for the task given by taskId.
	 */
	RetVo agentTask(String taskId, List<String> userIds);
	
	/**
	 * Accepts several process instances, and all of them get the same comment.
	 */
	RetVo deleteTaskByProcessInstanceId(List<String> porcessInstIds, String comment);
	
	RetVo forceCompleteProcessById(String taskId);
	
	/**
	 * Returns a count for the user, not the matching rows.
	 */
	int findUserInPro(String userid);
}
