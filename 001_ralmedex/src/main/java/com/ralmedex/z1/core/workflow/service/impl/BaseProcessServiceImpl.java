/*
 * Provides the workflow layer over the Activiti engine: queries of definitions, instances, tasks
 * and history, editor-model management (create, copy, import, export, deploy), task completion
 * with jumps back to the previous or first task, process comments and diagram rendering. Engine
 * services are looked up by bean name through Context on each call, while two mappers handle name
 * lookups and the rows that bind a model key to a function id and org id. Deployment rewrites the
 * stored editor JSON so its process id equals the model key, converts it to BPMN, validates and
 * deploys it, then saves the model and marks its binding. Completion first decides whether the
 * current user may act on the task, then jumps back, jumps to the first task or completes it. The
 * custom user-task converter is registered in the static ZlBpmnJsonConverterMaps before every JSON
 * conversion, and resolved user labels are kept in a static cache.
 */
package com.ralmedex.z1.core.workflow.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.workflow.command.JumpFirstCmd;
import com.ralmedex.z1.core.workflow.command.JumpPrvCmd;
import com.ralmedex.z1.core.workflow.converter.ZlUserTaskJsonConverter;
import com.ralmedex.z1.core.workflow.entity.CoreWorkflowFunctions;
import com.ralmedex.z1.core.workflow.entity.DeploymentVo;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.mapper.CoreWorkflowFunctionsMapper;
import com.ralmedex.z1.core.workflow.mapper.WorkFlowMapper;
import com.ralmedex.z1.core.workflow.service.BaseProcessService;
import com.ralmedex.z1.core.workflow.util.WorkFlowConst;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.ExclusiveGateway;
import org.activiti.bpmn.model.FlowNode;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.UserTask;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.editor.language.json.converter.ZlBpmnJsonConverterMaps;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.form.FormProperty;
import org.activiti.engine.form.StartFormData;
import org.activiti.engine.form.TaskFormData;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.RuntimeServiceImpl;
import org.activiti.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.activiti.engine.impl.javax.el.ValueExpression;
import org.activiti.engine.impl.juel.ExpressionFactoryImpl;
import org.activiti.engine.impl.juel.SimpleContext;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.DelegationState;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskInfo;
import org.activiti.image.impl.DefaultProcessDiagramGenerator;
import org.activiti.validation.ProcessValidator;
import org.activiti.validation.ProcessValidatorFactory;
import org.activiti.validation.ValidationError;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in one Spring transaction that rolls back on any exception, checked
 * ones included; methods that catch their exception and return an ERROR RetVo let the transaction
 * commit, because nothing reaches the proxy.
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class BaseProcessServiceImpl implements BaseProcessService {
    /**
     * Matches the "type" property of parsed PVM activities, and is also the activity-type filter
     * in the work-log history queries.
     */
    private final String USER_TASK ="userTask";

    /**
     * Key of the activity property read to tell user tasks, exclusive gateways and start events
     * apart.
     */
    private final String PROPERY_TYPE ="type";

    private final String START_EVENT ="startEvent";

    private static Logger log = LoggerFactory.getLogger(BaseProcessServiceImpl.class);

    /**
     * Resolves department, user and role names for getUserStr and counts a user's tasks for
     * findUserInPro.
     */
    @Autowired
    private WorkFlowMapper mapper;

    /**
     * Reads and writes CoreWorkflowFunctions rows, each binding a model key to a function id
     * within an org id.
     */
    @Autowired
    private CoreWorkflowFunctionsMapper wfMapper;


    /**
     * Each engine service is fetched from Context by bean name on every call, so those bean names
     * must exist in the container when any method runs.
     */
    private RepositoryService getRepositoryService(){
        return (RepositoryService) Context.getInstance().getBean("repositoryService");
    }

    private RuntimeService getRuntimeService(){
        return (RuntimeService) Context.getInstance().getBean("runtimeService");
    }

    private TaskService getTaskService(){
        return (TaskService) Context.getInstance().getBean("taskService");
    }

    private HistoryService getHistoryService(){
        return (HistoryService) Context.getInstance().getBean("historyService");
    }

    private FormService getFormService(){
        return (FormService) Context.getInstance().getBean("formService");
    }


    /**
     * 查询流程信息
     *
     * @param processDefinitionKey 流程标识
     * @return
     */
    @Override
    public ProcessDefinition findLatestProcessDefinitionByPrcDefKey(String processDefinitionKey) {
        // At most one definition per key is the latest version, so singleResult yields it, or null
        // when the key was never deployed.
        return getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionKey(processDefinitionKey)
                .latestVersion()
                .singleResult();
    }

    @Override
    public ProcessDefinition findProcessDefinitionByPrcDefId(String processDefinitionId) {
        // Definition ids are unique, so at most one row matches and null means the id is unknown.
        return getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionId(processDefinitionId)
                .orderByProcessDefinitionVersion().desc()
                .singleResult();
    }

    /**
     * 查询流程定义实体
     * @param processDefinitionId
     * @return
     */
    @Override
    public ProcessDefinitionEntity findProcessDefinitionEntityByProcDefId(String processDefinitionId) {
        // Casts to RepositoryServiceImpl to reach getDeployedProcessDefinition, which returns the
        // parsed PVM definition whose activities and transitions the backward and forward searches
        // below walk.
        return (ProcessDefinitionEntity) ((RepositoryServiceImpl) getRepositoryService())
                .getDeployedProcessDefinition(processDefinitionId);
    }

    @Override
    public ProcessInstance findProcessInstanceByProcInst(String processInstanceId) {
        // Queries running instances only, so an ended instance gives null.
        return getRuntimeService().createProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
    }


    @Override
    public Execution findExecutionByProcInst(String processInstanceId) {
        // singleResult throws an ActivitiException when more than one execution matches, as
        // happens for an instance that has several concurrent executions.
        return getRuntimeService().createExecutionQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
    }


    @Override
    public Execution findExecutionById(String executionId) {
        return getRuntimeService().createExecutionQuery()
                .executionId(executionId)
                .singleResult();
    }

    @Override
    public List<Task> findTaskByProcInstId(String processInstanceId) {
        // Returns every active task of the instance; completeTaskByprocessInstanceId acts only on
        // the first of them.
        return getTaskService().createTaskQuery()
                .processInstanceId(processInstanceId).list();
    }




    @Override
    public Task findTaskByExecutionId(String executionId) {
        // Null when the execution currently has no task.
        return getTaskService().createTaskQuery()
                .executionId(executionId).singleResult();
    }



    @Override
    public TaskDefinition findTaskDefinitionByActivityImpl(ActivityImpl activityImpl) {
        // The cast needs an activity whose behavior is a user-task behavior; any other activity
        // makes it throw ClassCastException.
        return  ((UserTaskActivityBehavior) activityImpl.getActivityBehavior()).getTaskDefinition();
    }

    @Override
    public List<HistoricIdentityLink> getHistoricIdentityLinksForTask( String taskId){
        // History-level identity links stay available after the task or instance has ended.
        return getHistoryService().getHistoricIdentityLinksForTask(taskId);
    }
    @Override
    public List<HistoricIdentityLink> getHistoricIdentityLinksForProc(String processInstanceId){
        return getHistoryService().getHistoricIdentityLinksForProcessInstance(processInstanceId);
    }




    /**
     * 查询任务实例
     * @param taskId
     * @return
     * @throws Exception
     */
    @Override
    public TaskEntity findTaskById(String taskId) throws Exception {
        // Only running tasks are found, so a completed task id ends in this exception rather than
        // a null result.
        TaskEntity task = (TaskEntity) getTaskService().createTaskQuery()
                .taskId(taskId)
                .singleResult();
        if (task == null)
            throw new Exception("任务实例未找到!");
        return task;
    }

    private ProcessInstance findProcessInstanceByTaskId(String taskId)  throws Exception {
        // Both lookups must succeed: the task must still be active and its instance still running,
        // otherwise an Exception is thrown.
        ProcessInstance processInstance = getRuntimeService().createProcessInstanceQuery()
                .processInstanceId(findTaskById(taskId).getProcessInstanceId())
                .singleResult();
        if (processInstance == null)
            throw new Exception("流程实例未找到!");
        return processInstance;
    }

    private HistoricTaskInstance findHistricTaskById(String taskId,String processInstanceId)  throws Exception {
        // The lookup uses the task id alone and throws when history holds no such task.
        HistoricTaskInstance historicTaskInstance = getHistoryService().createHistoricTaskInstanceQuery()
                .taskId(taskId).singleResult();
        if (historicTaskInstance == null)
            throw new Exception("历史流程实例未找到!");
        return historicTaskInstance;
    }

    @Override
    public Map<String, FlowNode> findNextTask(String taskId)  throws Exception {
        // Receives at most the nodes found by iteratorNextNodes, keyed by flow node id; it stays
        // empty when no next user task is reached.
        Map<String, FlowNode> nodeMap =new HashMap<String, FlowNode>(1);
        ProcessInstance processInstance =this.findProcessInstanceByTaskId(taskId);
        HistoricTaskInstance histask=this.findHistricTaskById(taskId,processInstance.getProcessInstanceId());
        // Uses the BPMN model of the exact definition version the instance runs on.
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(processInstance.getProcessDefinitionId());

        FlowNode sourceFlowElement;
        List<Process> listp = bpmnModel.getProcesses();
        // Only the first process of the model is searched.
        Process process = listp.get(0);
        // The current task's definition key is the id of its BPMN element, which is the starting
        // point of the search.
        sourceFlowElement = (FlowNode) process.getFlowElement(histask.getTaskDefinitionKey());
        // The instance's recorded variables become the bindings for the JUEL conditions evaluated
        // on outgoing flows.
        List<HistoricVariableInstance> listVar = getHistoryService().createHistoricVariableInstanceQuery().processInstanceId(processInstance.getId()).list();

        iteratorNextNodes(process, sourceFlowElement, nodeMap,listVar);
        return nodeMap;
    }

    /**
     * 计算下个任务
     * @param process
     * @param sourceFlowElement
     * @param nodeMap
     * @param listVar
     * @throws Exception
     */
    private void  iteratorNextNodes(Process  process,FlowNode sourceFlowElement,Map<String, FlowNode> nodeMap,List<HistoricVariableInstance> listVar)throws Exception {
        // Walks the outgoing flows of a node to find the next user task. A flow with a condition
        // is evaluated as JUEL against the instance's historic variables, and the first flow that
        // evaluates true is recorded and ends the loop; a flow that evaluates false is skipped.
        // Otherwise the flow's target decides: a user task is recorded and ends the loop, and an
        // exclusive gateway is searched again from its own outgoing flows. Example: with days=5,
        // the flow "${days > 3}" is true, so its target is put in nodeMap.
        List<SequenceFlow> list = sourceFlowElement.getOutgoingFlows();
        // sourceFlowElement is reused to hold each flow's target, so the recursive call receives
        // the gateway itself as its new source.
        for (SequenceFlow sf : list) {
            sourceFlowElement = (FlowNode) process.getFlowElement(sf.getTargetRef());
            boolean off = false;
            if (StringUtils.isNotEmpty(sf.getConditionExpression())) {
                // A fresh factory and context are built for each conditional flow, so bindings
                // never carry over between flows.
                ExpressionFactoryImpl impl = new ExpressionFactoryImpl();
                SimpleContext context = new SimpleContext();
                for (HistoricVariableInstance var : listVar) {
                    // Each variable is bound as a literal typed by its runtime class; a null value as
                    // an Object.
                    context.setVariable(var.getVariableName(), impl.createValueExpression(var.getValue(), var.getValue() == null ? Object.class : var.getValue().getClass()));
                }
                // The condition is coerced to boolean; a true result records the target whatever
                // its node type.
                ValueExpression e = impl.createValueExpression(context, sf.getConditionExpression(), boolean.class);
                off = (boolean) e.getValue(context);
                if (off) {
                    nodeMap.put(sourceFlowElement.getId(), sourceFlowElement);
                    break;
                }
                // 条件不成立的连线不走
                continue;
            }
            // A nested gateway search does not end this loop, so later outgoing flows of the same
            // node are still examined; targets that are neither user tasks nor exclusive gateways
            // are passed over.
            if (sourceFlowElement instanceof UserTask) {
                nodeMap.put(sourceFlowElement.getId(), sourceFlowElement);
                break;
            } else if (sourceFlowElement instanceof ExclusiveGateway) {
                this.iteratorNextNodes(process, sourceFlowElement, nodeMap, listVar);
            }
        }


    }

    /**
     * 查询当前节点的前一个任务节点
     * @param activityImpl
     * @param activityId
     * @param elString
     * @return
     */
    @Override
    public TaskDefinition beforeTaskDefinition (ActivityImpl activityImpl, String activityId, String elString){
        // Walks backwards from activityImpl through exclusive gateways to the nearest preceding
        // user task; activityId names the activity the search started from, so that activity is
        // never returned as its own predecessor.
        if( activityImpl == null)
            return null;
        if(USER_TASK.equals(activityImpl.getProperty(PROPERY_TYPE)) && !activityId.equals(activityImpl.getId())){
            TaskDefinition taskDefinition = null;
            if(activityImpl != null)
                taskDefinition = findTaskDefinitionByActivityImpl(activityImpl);
            return taskDefinition;
        }else{
            // Only predecessors that are exclusive gateways are followed; any other incoming
            // source is passed over, and null is returned when nothing matches.
            List<PvmTransition> inTransitions = activityImpl.getIncomingTransitions();
            if(!CollectionUtils.isEmpty(inTransitions)){
                List<PvmTransition> inTransitionsTemp = null;

                for(PvmTransition tr : inTransitions){
                    PvmActivity ac = tr.getSource();
                    //判断是否为分支
                    if("exclusiveGateway".equals(ac.getProperty(PROPERY_TYPE))){
                        inTransitionsTemp = ac.getIncomingTransitions();
                        // A gateway with one incoming transition is crossed to its single source.
                        if(inTransitionsTemp.size() == 1){
                            return beforeTaskDefinition((ActivityImpl) inTransitionsTemp.get(0).getSource(), activityId, elString);
                        }else if(inTransitionsTemp.size() > 1){
                            for(PvmTransition tr1 : inTransitionsTemp){
                                Object s = tr1.getProperty("conditionText");
                                if(s != null && elString.equals(StringUtils.replacePattern(StringUtils.trim(s.toString()), " ", ""))){
                                    return beforeTaskDefinition((ActivityImpl)tr1.getSource(), activityId, elString);
                                }
                            }
                        }
                    }
                }
            }
        }
        return  null;
    }

    /**
     * 查询下一个任务节点,正向查询
     * @param activityImpl
     * @param activityId
     * @param elString
     * @return
     */
    @Override
    public TaskDefinition nextTaskDefinition(ActivityImpl activityImpl, String activityId, String elString) {
        // Mirror of beforeTaskDefinition, walking forwards along outgoing transitions to the first
        // user task.
        if( activityImpl == null)
            return null;
        if(USER_TASK.equals(activityImpl.getProperty(PROPERY_TYPE)) && !activityId.equals(activityImpl.getId())){
            return findTaskDefinitionByActivityImpl(activityImpl);
        }
        else{
            // Outgoing transitions are tried in order and the first one that yields a result ends
            // the search.
            List<PvmTransition> outTransitions = activityImpl.getOutgoingTransitions();
            if(!CollectionUtils.isEmpty(outTransitions)){
                List<PvmTransition> outTransitionsTemp = null;

                for(PvmTransition tr : outTransitions){
                    PvmActivity ac = tr.getDestination();
                    //判断是否为分支(排他网关)
                    if("exclusiveGateway".equals(ac.getProperty(PROPERY_TYPE))){
                        outTransitionsTemp = ac.getOutgoingTransitions();
                        // A gateway with a single outgoing transition is crossed directly to its
                        // destination.
                        if(outTransitionsTemp.size() == 1){
                            return nextTaskDefinition((ActivityImpl) outTransitionsTemp.get(0).getDestination(), activityId, elString);
                        }
                        else if(outTransitionsTemp.size() > 1){
                            for(PvmTransition tr1 : outTransitionsTemp){
                                Object s = tr1.getProperty("conditionText");
                                if(s !=null && elString.equals(StringUtils.replacePattern(StringUtils.trim(s.toString()), " ", ""))){
                                    return nextTaskDefinition((ActivityImpl)tr1.getDestination(), activityId, elString);
                                }
                            }
                        }
                    }
                    else if(USER_TASK.equals(ac.getProperty(PROPERY_TYPE))){
                        return findTaskDefinitionByActivityImpl((ActivityImpl)ac);
                    }
                    else if (START_EVENT.equals(ac.getProperty(PROPERY_TYPE))){
                        return findTaskDefinitionByActivityImpl((ActivityImpl)ac);
                    }
                    else {
                        // Any other destination type is only logged and the loop goes on; null is
                        // returned when no branch produces a result.
                        log.info(ac.getProperty(PROPERY_TYPE).toString());
                    }
                }
            }
        }

        return  null;
    }

    /**
     * 获取下一个任务结点
     * @param activityImpl
     * @param transitions
     * @return
     */
    @Override
    public PvmActivity findPvmActivity(ActivityImpl activityImpl, String transitions) {
        // Picks the destination whose "name" property, not its id, equals transitions; the first
        // match wins and null means no outgoing transition leads to such a name.
        PvmActivity activity = null;
        //获取当前节点所有流向线路
        List<PvmTransition> pvmTransitions = activityImpl.getOutgoingTransitions();
        Iterator iterator = pvmTransitions.iterator();
        while(iterator.hasNext()){
            PvmTransition pvmTransition = (PvmTransition) iterator.next();
            PvmActivity pvmActivity = pvmTransition.getDestination(); //获取线路终点节点
            String transitionsVal = (String) pvmActivity.getProperty("name");
            if(transitions.equals(transitionsVal)){  //根据方向查找节点
                activity = pvmActivity;
                break;
            }
        }
        return activity;
    }
    /**
     * 查询任务的任务节点
     * @param processDefinitionId
     * @return
     */
    @Override
    public TaskDefinition findTaskDefinition(String processDefinitionId){
        // Null when the id has no deployed definition.
        ProcessDefinitionEntity processDefinitionEntity = findProcessDefinitionEntityByProcDefId(processDefinitionId);
        TaskDefinition tdf = null;
        if( processDefinitionEntity != null ){
            List<ActivityImpl> activityImpls = processDefinitionEntity.getActivities();
            // Because each start event found overwrites tdf, the hit with the lowest index is kept.
            for (int i = activityImpls.size()-1; i >= 0; i-- ) {
                ActivityImpl activityImpl = activityImpls.get(i);
                String initStartEvenetType = (String) activityImpl.getProperty(PROPERY_TYPE);
                if (START_EVENT.equals(initStartEvenetType)) {//判断节点是否为startEvent
                    // Starts the forward search at each start event, giving the start event's own
                    // id as activityId and null as elString.
                    tdf = nextTaskDefinition(activityImpl,activityImpl.getId(),null);
                }
            }

        }
        return tdf;
    }


    /**
     * 对指定的任务进行备注
     * @param taskId
     * @param processInstanceId
     * @param comment
     */
    @Override
    public void  addTaskComment(String taskId,String processInstanceId,String comment){
        // The comment is stored against the given task and instance ids as given.
        getTaskService().addComment(taskId, processInstanceId, comment);
    }

    /**
     * 签收指定人
     * @param taskId
     */
    @Override
    public void  claimTask(String taskId,String operator){
        // The engine rejects a claim on a task already claimed by another user.
        getTaskService().claim(taskId, operator);
    }

    private String innerAddModel(Model model, String functionId) throws UnsupportedEncodingException{
        // Builds the JSON of an empty editor canvas: id and resourceId "canvas" plus the BPMN 2.0
        // stencil set namespace, exactly three top-level fields.
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode editorNode = objectMapper.createObjectNode();
        editorNode.put("id", "canvas");
        editorNode.put("resourceId", "canvas");
        ObjectNode stencilSetNode = objectMapper.createObjectNode();
        stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
        editorNode.set("stencilset", stencilSetNode);
        ModelEntity modelData = (ModelEntity)getRepositoryService().newModel();
        // Meta info holds the model name, revision 1 and a description taken from the incoming
        // model's metaInfo, empty when that is null.
        ObjectNode modelObjectNode = objectMapper.createObjectNode();
        modelObjectNode.put("name", model.getName());
        modelObjectNode.put("revision", 1);
        String description = StringUtils.defaultString(model.getMetaInfo());
        modelObjectNode.put("description", description);
        modelData.setMetaInfo(modelObjectNode.toString());
        modelData.setName(model.getName());
        modelData.setKey(model.getKey());
        modelData.setCategory(model.getCategory());
        // Keys must be unique across all categories, so any existing model with this key blocks
        // creation.
        if(getRepositoryService().createModelQuery().modelKey(model.getKey()).count() > 0){
            throw new ActivitiException("已经存在流程key["+model.getKey()+"]无法新增流程");
        }
        // checkforDouble may insert a binding row for the key as a side effect; when it reports a
        // conflict nothing is saved.
        if(checkforDouble(model.getKey(),functionId,model.getCategory())){
            throw new ActivitiException("选择的功能已经关联其它的工作流，请重新选择关联的功能");
        }
        // The model must be saved first so it has an id to which the canvas bytes can be attached.
        getRepositoryService().saveModel(modelData);
        getRepositoryService().addModelEditorSource(modelData.getId(), editorNode.toString().getBytes(WorkFlowConst.FWENCODING));
        return modelData.getId();
    }

    /**
     * 新增流程
     * @param model
     * @return
     */
    @Override
    public RetVo addModel(ModelEntity model, String functionId){
        try{
            // Models outside the fixed category id get the category appended to their key, so
            // "leave" in category "D01" becomes "leave-D01"; copyTomodel splits on "-" to recover
            // the base key.
            if(! model.getCategory().equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D")){
                model.setKey(model.getKey()+"-"+model.getCategory());
            }
            String modelId = innerAddModel(model, functionId);
            return RetVo.getNewInstance(RetVo.retstate.OK,modelId,null);
        }catch (Exception e){
            log.error("创建模型失败：", e);
            return RetVo.getNewInstance(RetVo.retstate.ERROR,e.toString(),null);
        }

    }

    /**
     * 校验流程
     * @param bpmnModel
     * @throws Exception
     */
    private void validateProcess(BpmnModel bpmnModel) throws Exception{

        // Uses the engine's default validator set; any returned entry makes the whole model fail
        // with the list in the message.
        ProcessValidatorFactory processValidatorFactory = new ProcessValidatorFactory();
        ProcessValidator defaultProcessValidator = processValidatorFactory.createDefaultProcessValidator();
        List<ValidationError> validate = defaultProcessValidator.validate(bpmnModel);
        if(validate.size()>0){
            throw  new Exception("流程存在错误:"+validate.toString());
        }
    }


    /**
     * 删除流程(直接强制删除)
     * @param modelIds
     * @return
     */
    @Override
    public RetVo deleteModel(List<String> modelIds){
        try{
            // An empty id list is rejected before anything is deleted.
            if(modelIds.size()==0){
                return RetVo.getNewInstance(RetVo.retstate.ERROR,"流程模型ID不能为空",null);
            }


            for(String id : modelIds){
                // The model is read before deletion so its key is still known for removing the
                // binding rows afterwards.
                Model model = getRepositoryService().getModel(id);
                getRepositoryService().deleteModel(id);
                if( model != null){
                    CoreWorkflowFunctions record= new CoreWorkflowFunctions();
                    record.setMODEL_KEY(model.getKey());
                    // Removes every binding row that carries this model key, whatever function it
                    // points to.
                    wfMapper.deletebyContion(record);
                }

            }
            return RetVo.getNewInstance(RetVo.retstate.OK, "", modelIds);
        }catch (Exception e){
            log.error("删除模型失败：", e);
            return RetVo.getNewInstance(RetVo.retstate.ERROR,e.toString(),null);
        }
    }
    /**
     * 发布流程
     * @param modelId
     * @return
     * @throws Exception
     */
    @Override
    public RetVo depolyModel(String modelId)  throws  Exception{
        // Must run before the editor source is read below, so the deployed process id equals the
        // model key.
        updateModelProcessid(modelId);

        Model modelData = getRepositoryService().getModel(modelId);
        // A model without a bound function cannot be deployed.
        String functionId = getFunctionId(modelData);
        if( StringUtils.isBlank(functionId)){
            throw new Exception("流程["+modelData.getName()+"] 的关联的功能为空不能发布流程");
        }

        BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
        ObjectNode editorNode = (ObjectNode) new ObjectMapper().readTree(readEditSource(modelId));
        byte[] bpmnBytes = null;
        BpmnModel model;
        /*注入自定义用户任务转换器*/

        ZlBpmnJsonConverterMaps.convertersToJsonMap.put(UserTask.class,ZlUserTaskJsonConverter.class);
        ZlBpmnJsonConverterMaps.convertersToBpmnMap.put("UserTask",ZlUserTaskJsonConverter.class);
        try {
            // Conversion failures are logged and replaced by a generic design-error exception.
            model = jsonConverter.convertToBpmnModel(editorNode);
        } catch (Exception e) {
            log.info(e.toString());
            throw  new Exception("流程设计有错误，请重新设计");
        }

        // The ".bpmn20.xml" suffix lets the engine recognise the resource as a process definition
        // when deploying.
        String processName = modelData.getName() + ".bpmn20.xml";
        BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
        bpmnBytes = xmlConverter.convertToXML(model);

        // Validation runs before deploy, so an invalid model throws and no deployment is created.
        validateProcess(model);

        Deployment deployment = getRepositoryService().createDeployment()
                .name(modelData.getName())
                .addString(processName, new String(bpmnBytes, WorkFlowConst.FWENCODING))
                .deploy();
        // The new deployment id is stored on the model through modifyModel, which also rechecks
        // the function binding.
        modelData.setDeploymentId(deployment.getId());
        modifyModel(modelData, functionId);
        CoreWorkflowFunctions record = new CoreWorkflowFunctions();
        record.setFUNCTION_ID(functionId);
        record.setMODEL_KEY(modelData.getKey());
        // QIY is set to 1 on the binding row matched by this function id and model key.
        record.setQIY((short)1);
        wfMapper.updateQiy(record);
        return RetVo.getNewInstance(RetVo.retstate.OK, deployment.getId(), modelData);
    }

    @Override
    public void depolyBpmnFile(File file) {

    }

    private String  readEditSource(String modelId)  throws UnsupportedEncodingException{
        // Editor bytes are decoded with the same WorkFlowConst.FWENCODING used when they are
        // written.
        return new String(getRepositoryService().getModelEditorSource(modelId), WorkFlowConst.FWENCODING);
    }

    /**
     * 更新model的流程id 使用model key
     * @param modelId
     * @throws JsonProcessingException
     * @throws IOException
     */
    private void updateModelProcessid(String modelId) throws JsonProcessingException, IOException {
        Model modelData = getRepositoryService().getModel(modelId);
        ObjectNode editorNode = (ObjectNode) new ObjectMapper().readTree(readEditSource(modelId));
        // Editor JSON with more than three top-level fields counts as holding a diagram; the blank
        // canvas from innerAddModel has exactly three (id, resourceId, stencilset) and is left
        // untouched.
        Integer nodeCount = 3;
        if(editorNode.size()>nodeCount){
            BpmnJsonConverter  jsonConverter = new BpmnJsonConverter();
            ZlBpmnJsonConverterMaps.convertersToJsonMap.put(UserTask.class,ZlUserTaskJsonConverter.class);
            ZlBpmnJsonConverterMaps.convertersToBpmnMap.put("UserTask",ZlUserTaskJsonConverter.class);
            BpmnModel bpmnModel = jsonConverter.convertToBpmnModel(editorNode);
            BpmnJsonConverter jsonConver = new BpmnJsonConverter();
            // The first process's id is forced to the model key before the JSON is rebuilt and
            // written back over the editor source.
            bpmnModel.getProcesses().get(0).setId(modelData.getKey());
            com.fasterxml.jackson.databind.node.ObjectNode jsonNode =jsonConver.convertToJson(bpmnModel);
            getRepositoryService().addModelEditorSource(modelId, jsonNode.toString()
                    .getBytes(WorkFlowConst.FWENCODING) );
        }
    }

    /**
     * 查询model list
     * @param dwid
     * @param limit
     * @param page
     * @return
     */
    @Override
    public List<Model> modelList(String dwid, Integer limit, Integer page){
        // Pages are 1-based: page 3 with limit 10 skips 20 rows, and page 0 or below starts at
        // offset 0.
        return getRepositoryService().createModelQuery().modelCategory(dwid)
                .listPage(page-1 >=0? (page-1)*limit : 0, limit);
    }

    /**
     * 查询model 总数
     * @param dwid
     * @return
     */
    @Override
    public int modelListTotalCount(String dwid){
        // The long count is narrowed to int.
        return (int) getRepositoryService().createModelQuery().modelCategory(dwid).count();
    }

    /**
     * 流程发布历史
     * @param dwid
     * @return
     */
    @Override
    public List<DeploymentVo> deploymentList(String dwid){
        return WorkFlowUtil.deploymentToVo(getRepositoryService().createDeploymentQuery().list() );
    }

    /**
     * 启动流程实例
     * @param processDefinitionKey 流程标识
     * @return
     */
    @Override
    public String startProcess(String processDefinitionKey, String businessKey, Map<String,Object> variables) {
        // Starts the latest deployed version for the key, then writes a start comment with no
        // task, so its task name comes from the "operate" entry of the context variable.
        ProcessInstance processInstance = getRuntimeService()
                .startProcessInstanceByKey(processDefinitionKey, businessKey, variables);
        updateComment(null, processInstance.getProcessInstanceId(),variables);
        // Returns the new instance's id.
        return processInstance.getId();
    }

    /*流程初始化参数*/
    public Map<String, Object> getStartProcessVar() {
        // Each call returns a new, empty, mutable map used as the start variables of
        // startProcess(key).
        return new HashMap<String, Object>(1);
    }

    /*流程流转参数*/
    public Map<String, Object> setCompleteProcessVar() {
        // Each call returns a new, empty, mutable map used as the completion variables.
        return new HashMap<String, Object>(1);
    }


    /**
     *
     * @param processDefinitionKey 流程标识 对应 BUSINESS_KEY
     * @return
     */
    @Override
    public String startProcess(String processDefinitionKey) {
        Map<String,Object> variables = getStartProcessVar();
        // The business key is the same string as the definition key.
        return startProcess(processDefinitionKey, processDefinitionKey, variables);
    }

    /**
     * 根据流程实例id完成任务
     * @param processInstanceId
     * @return
     */
    @Override
    public String completeTaskByprocessInstanceId(String processInstanceId,Boolean goFirst,Boolean getBack) throws Exception {
        Map<String, Object> variables = setCompleteProcessVar();
        return completeTaskByprocessInstanceId(processInstanceId,variables,goFirst,getBack);
    }

    /**
     * 根据流程实例id完成任务
     * @param processInstanceId
     * @return
     */
    @Override
    public String completeTaskByprocessInstanceId(String processInstanceId, Map<String,Object> variables,Boolean goFirst,Boolean getBack) throws Exception {
        // Only the first active task is completed; null is returned when the instance has none.
        List<Task> tasks = findTaskByProcInstId(processInstanceId);
        if(tasks.size()>0){
            return completeTaskBytask(tasks.get(0),variables,goFirst,getBack,false);
        }
        return null;
    }

    private Boolean jumpPrv(Task task,Map<String, Object>variables) throws Exception {
        // Historic tasks are ordered by creation time, oldest first, and include the current task
        // as the last entry.
        String assigned = WorkFlowUtil.getUserAssign();
        List<HistoricTaskInstance> hais = getHistoryService().createHistoricTaskInstanceQuery()
                .processInstanceId(task.getProcessInstanceId()).orderByTaskCreateTime().asc().list();
        Integer haiscount = 2;
        // With at least two entries the second-to-last is taken as the previous task: for A, B, C
        // with C current, B is chosen, and it must have been assigned to the caller.
        if(hais.size()>= haiscount){
            HistoricTaskInstance prvTask = hais.get(hais.size()-2);
            if (!prvTask.getAssignee().equals(assigned)) {
                throw new ActivitiException("无法取回不是自己提交的流程或者该流程已经被审核");
            }else{
                // Jumps back through JumpPrvCmd, since getBack is true.
                jump(prvTask.getId(),variables,true,false);
                return true;
            }

        }
        // With fewer than two tasks no jump is possible, so one of the two exceptions is always
        // thrown.
        if(hais.size() >0 && hais.get(0).getAssignee().equals(assigned)){
            throw new ActivitiException("无法退回自己发起的流程");
        }
        throw new ActivitiException("无法回退完成节点小于节点的流程");
    }

    /**
     *
     * @param task
     * @param variables
     * @param isGoFirst
     * @param isGetBack
     * @param isForceComplete
     * @return
     * @throws Exception
     */
    @Override
    public String completeTaskBytask(Task task,Map<String, Object>variables,Boolean isGoFirst,Boolean isGetBack,Boolean isForceComplete) throws Exception{
        // Task null means it was already completed, so the caller gets the completed-or-taken
        // message.
        String assigned = WorkFlowUtil.getUserAssign();
        if(task == null){
            throw new ActivitiException("你的流程任务已经完成或已经被别人完成");
        }
        // cliamcount is non-zero when the caller is a candidate user of this task.
        int cliamcount = getTaskService().createTaskQuery()
                .taskId(task.getId())
                .taskCandidateUser(assigned).list().size();
        // weitcount is non-zero when the caller owns the task; failing that, any instance identity
        // link that ties the caller to this task id counts.
        int weitcount = getTaskService().createTaskQuery()
                .taskId(task.getId())
                .taskOwner(assigned).list().size();
        if (weitcount == 0){
            List<IdentityLink> list = getRuntimeService().getIdentityLinksForProcessInstance(task.getProcessInstanceId());
            for(IdentityLink indIdentityLink : list){
                if (assigned.equals(indIdentityLink.getUserId()) && (task.getId().equals(indIdentityLink.getTaskId()))){
                    weitcount = 1;
                    break;
                }

            }
        }
        // A candidate caller claims the task first so it becomes the assignee; the claim fails if
        // another user already holds it.
        if (cliamcount > 0) {
            claimBytaskId(task.getId(), assigned);
            }
        // A get-back request returns before any permission check; jumpPrv itself requires the
        // previous task to have been the caller's.
        if (isGetBack) {
            jumpPrv(task,variables);
            return task.getId();
        }
        // The caller may act when they are the assignee (case-insensitive), owner, linked,
        // candidate, or when isForceComplete is set; all flags must be non-null because they are
        // unboxed.
        boolean updateTask = (task != null && ( assigned.equalsIgnoreCase(task.getAssignee()) || weitcount > 0 || cliamcount > 0 || isForceComplete  ))  || (task != null && isGetBack);
        if (isGoFirst) {
            if (!updateTask) {
                throw new ActivitiException("你的流程任务已经完成或已经被别人完成");
            }
            // Jump-to-first needs the same permission as a normal completion.
            jumpFirst(task.getProcessInstanceId(),variables);
            return task.getId();
        }


        if(updateTask
        ){
            // The comment is written while the task still exists, so it carries the task's name
            // and id.
            updateComment(task, task.getProcessInstanceId(),variables);
            // The engine refuses to complete a task whose delegation is PENDING, so a delegated
            // task is resolved back to its owner first.
            if(task.getDelegationState() == DelegationState.PENDING){
                getTaskService().resolveTask(task.getId());
            }
            getTaskService().complete(task.getId(), variables);
            return task.getId();
        }else{
            throw new ActivitiException("你的流程任务已经完成或已经被别人完成");
        }
    }

    private  void  jumpFirst(String processInstanceId,Map<String, Object>variables){
        // The earliest-created historic task is taken as the first node of the instance.
        List<HistoricTaskInstance> hais = getHistoryService().createHistoricTaskInstanceQuery()
                .processInstanceId(processInstanceId).orderByTaskCreateTime().asc().list();
        String assigned = WorkFlowUtil.getUserAssign();
        if(hais.size()==0){
            throw new ActivitiException("没有节点可以跳转");
        }
        // An instance whose only task so far was the caller's own cannot be sent back to that
        // task.
        if(hais.size()==1 && hais.get(0).getAssignee().equals(assigned) ){
            throw new ActivitiException("无法退回自己发起的流程");
        }
        HistoricTaskInstance task = hais.get(0);
        // Jumps through JumpFirstCmd, since getBack is false and jumpfirst is true.
        jump(task.getId(),variables,false,true);


    }

    /**
     * 以"任务名|用户|意见"格式写入流程备注
     * @param task
     * @param processInstanceId
     * @param variables
     */
    private void updateComment( TaskInfo task, String processInstanceId, Map<String, Object> variables) {
        // variables may hold a WfContext under "cxt"; without one the comment and user are empty.
        // Comments take the form task|user|comment, for example "Approve|u01|agreed".
        WfContext<String, Object> cxt = (WfContext<String, Object>) variables.get("cxt");
        if (cxt == null) cxt = new WfContext<String, Object>();
        String comment = "";
        if (cxt.containsKey("comment"))  comment = (String) cxt.get("comment");

        String userName = "";
        // The logged-in user's string takes precedence; the context's "user" entry is used only
        // when it is blank.
        userName = WorkFlowUtil.getUserLogStr();
        if(StringUtils.isBlank(userName)){
            String userNameKey= "user";
            if (cxt.containsKey(userNameKey)) userName = cxt.get("user").toString();
        }

        String taskNameString = "";
        String taskid = null;
        // With no task, as at process start, the comment is a process-level one with a null task
        // id and its name taken from "operate".
        if( task != null){
            taskNameString = task.getName();
            taskid = task.getId();
        }else{
            if ( cxt.containsKey("operate"))
                taskNameString = (String) cxt.get("operate");
        }
        String logs = String.format("%s|%s|%s", taskNameString,userName,comment);
        getTaskService().addComment(taskid,processInstanceId,logs);


    }

    /**
     * 根据key查询模型
     * @param key
     * @return
     */
    @Override
    public long getModelCountByKey(String key) {
        // Counts matching keys across all categories.
        return getRepositoryService().createModelQuery().modelKey(key).count();
    }


    /**
     * 查询个人任务
     * @param userId
     * @return
     */
    @Override
    public RetVo findPersionTasks(String userId) {
        // Only tasks whose assignee is this user; tasks they are merely a candidate for are
        // excluded.
        List<Task> list=getTaskService().createTaskQuery()
                .taskAssignee(userId) // 根据用户查询
                .list();
        return RetVo.getNewInstance(RetVo.retstate.OK,"",list);
    }

    /**
     * 根据任务归属用户组id获取任务
     *
     * @param groupId
     * @return java.util.List<org.activiti.engine.task.Task>
     */
    @Override
    public RetVo findGroupTasks(String groupId) {
        // Tasks offered to the group as a candidate.
        List<Task> list = getTaskService().createTaskQuery()
                .taskCandidateGroup(groupId)
                .list();
        return RetVo.getNewInstance(RetVo.retstate.OK,"",list);
    }

    /**
     * 查询部署历史
     * @return
     */
    @Override
    public RetVo depolyList() {
        List<Deployment> list = getRepositoryService().createDeploymentQuery().asc().list();
        return RetVo.getNewInstance(RetVo.retstate.OK,"",list);
    }


    /**
     * 流程输出XML
     * @param modelId
     * @return
     */
    @Override
    public RetVo exportModel(String modelId){
        try{
            // Reads the editor JSON, converts it to BPMN and validates it before producing XML, so
            // an invalid model yields an ERROR result and no stream.
            Model modelData = getRepositoryService().getModel(modelId);
            BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
            JsonNode editorNode = new ObjectMapper().readTree(readEditSource(modelData.getId()));
            ZlBpmnJsonConverterMaps.convertersToJsonMap.put(UserTask.class,ZlUserTaskJsonConverter.class);
            ZlBpmnJsonConverterMaps.convertersToBpmnMap.put("UserTask",ZlUserTaskJsonConverter.class);
            BpmnModel bpmnModel = jsonConverter.convertToBpmnModel(editorNode);

            validateProcess(bpmnModel);

            BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
            byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel);
            ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
            // The message carries the download file name and the data carries the XML stream.
            return RetVo.getNewInstance(RetVo.retstate.OK,modelData.getName() + ".bpmn20.xml",in);
        }catch (Exception e){
            // On failure the exception object itself is returned as the data.
            return RetVo.getNewInstance(RetVo.retstate.ERROR,e.toString(),e);
        }

    }

    /**
     * 流程导入XML格式文件
     * @param modelId 流程ID
     * @param in XML文件输入流
     * @return 返回结果
     */
    @Override
    public RetVo importModel(String modelId, InputStream in) {
        try{

            // The target model must already exist; its key replaces the process id from the XML.
            Model m = getRepositoryService().createModelQuery().modelId(modelId).singleResult();
            BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            // 禁止DTD与外部实体,防止XXE
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(in);
            // Parses the XML stream; the stream is not closed here and stays with the caller.
            BpmnModel bpmnModel = xmlConverter.convertToBpmnModel(reader);
            // Setting the process id to the model key keeps a later deploy under this model's key
            // whatever id the file declared.
            bpmnModel.getProcesses().get(0).setId(m.getKey());
            // Only the to-JSON map is registered because only the BPMN-to-JSON direction runs
            // here.
            ZlBpmnJsonConverterMaps.convertersToJsonMap.put(UserTask.class,ZlUserTaskJsonConverter.class);
            BpmnJsonConverter jsonConver = new BpmnJsonConverter();
            com.fasterxml.jackson.databind.node.ObjectNode jsonNode =jsonConver.convertToJson(bpmnModel);
            // Replaces the model's editor source with the JSON built from the imported file.
            getRepositoryService().addModelEditorSource(modelId, jsonNode.toString()
                    .getBytes(WorkFlowConst.FWENCODING) );

            getRepositoryService().saveModel(m);
            return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
        }catch (Exception e){
            return RetVo.getNewInstance(RetVo.retstate.ERROR,e.toString(),e);
        }
    }

    /**
     * 流程复制
     * @param srcModelIds
     * @param desDwId
     * @throws Exception
     */
    @Override
    public void copyTo(String srcModelIds, String desDwId) throws Exception{
        // Source ids are comma-separated and copied one by one without overwriting existing
        // targets.
        String[] ids = srcModelIds.split(",");
        for(String id : ids){
            copyTomodel(id,desDwId, false);
        }
    }

    /**
     * 流程复制
     * @param desModelId
     * @param desDwId
     * @param  overWrite 是否覆盖已经存在的流程
     * @throws Exception
     */
    @Override
    public void copyTomodel(String desModelId, String desDwId,Boolean overWrite) throws Exception {
        // The fixed category id can never be a copy target.
        if(desDwId.equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D")){
            throw new ActivitiException("不能把个性化流程复制到通用流程,这样会覆盖通用流程");
        }


        // desModelId first holds the source model's id and is later reassigned to the target
        // model's id.
        Model srcModel = getRepositoryService().createModelQuery().modelId(desModelId).singleResult();
        if(srcModel == null){
            throw new ActivitiException("无法找到流程模型:"+desModelId);
        }
        String srcDwId = srcModel.getCategory();
        // Copying within the same category is rejected.
        if(srcDwId.equalsIgnoreCase(desDwId)){
            throw new ActivitiException("不能自己复制到自己");
        }
        String desKey = "";
        if( srcDwId.equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D")){
            desKey = WorkFlowUtil.generateProcessId(srcModel.getKey(),desDwId) ;
        }
        else{
            // A suffixed key is cut at the first "-" to get its base, so "leave-D01" gives
            // "leave", before the target key is generated for desDwId.
            desKey = WorkFlowUtil.generateProcessId(srcModel.getKey().split("-")[0],desDwId) ;
        }
        // An existing target is looked up by both category and generated key.
        Model desModel  = getRepositoryService().createModelQuery().modelCategory(desDwId).modelKey(desKey).singleResult();
        if(desModel == null ){
            // The function id is read while srcModel still has its original key, because the
            // lookup is by key.
            String functionId = getFunctionId(srcModel);
            // metaInfo is reduced to its "description" text, since innerAddModel puts metaInfo
            // into the description; blank metaInfo parses as "{}" and gives "".
            srcModel.setMetaInfo(new ObjectMapper().readTree(StringUtils.defaultIfBlank(srcModel.getMetaInfo(), "{}")).path("description").asText());
            // srcModel is changed in memory only to act as the template for the new model; its id
            // still points at the source for the read below.
            srcModel.setCategory(desDwId);
            srcModel.setKey(desKey);
            desModelId = innerAddModel(srcModel, functionId);
        }
        else{
            // An existing target is left untouched unless overWrite is true.
            if( ! overWrite){
                return ;
            }
            desModelId = desModel.getId();
        }

        BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
        JsonNode editorNode = null  ;
        try{
            // A source without editor source makes this read fail, reported as a message asking
            // whether it was published.
            editorNode = new ObjectMapper().readTree(readEditSource(srcModel.getId()));
        }catch (Exception e){
            throw new Exception("无法读取流程的流程图信息,请求确认被复制的流程是否成功发布");
        }

        Integer nodeCount = 3;
        // Same three-field rule as updateModelProcessid: a blank source canvas copies no diagram.
        if(editorNode.size()>nodeCount){
            /*注入自定义用户任务转换器*/

            ZlBpmnJsonConverterMaps.convertersToJsonMap.put(UserTask.class,ZlUserTaskJsonConverter.class);
            ZlBpmnJsonConverterMaps.convertersToBpmnMap.put("UserTask",ZlUserTaskJsonConverter.class);
            BpmnModel bpmnModel = jsonConverter.convertToBpmnModel(editorNode);
            BpmnJsonConverter jsonConver = new BpmnJsonConverter();
            // The copy's process id becomes the generated target key.
            bpmnModel.getProcesses().get(0).setId(desKey);
            com.fasterxml.jackson.databind.node.ObjectNode jsonNode =jsonConver.convertToJson(bpmnModel);
            getRepositoryService().addModelEditorSource(desModelId, jsonNode.toString()
                    .getBytes(WorkFlowConst.FWENCODING) );
        }
    }

    /**
     * 根据taskid签收任务
     *
     * @param taskId 任务ID
     * @param userId 用户Id
     * @return com.ralmedex.z1.core.base.RetVo
     */
    @Override
    public RetVo claimBytaskId(String taskId, String userId) {
        // Claims without checking candidacy; the engine rejects tasks already claimed by someone
        // else.
        getTaskService().claim(taskId,userId);
        return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
    }

    /**
     * 获取任务实例参数值
     *
     * @param taskId
     * @return
     */
    @Override
    public Object getVariable(String taskId, String key) {
        // The engine resolves the key on the task and then on its execution scopes.
        return getTaskService().getVariable(taskId, key);
    }



    @Override
    public  InputStream  generateProcessImage(String processInstanceId){
        // Uses history so that finished instances can be drawn as well.
        HistoricProcessInstance processInstance = getHistoryService().createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId).singleResult();
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(processInstance.getProcessDefinitionId());
        ProcessDefinitionEntity definitionEntity = (ProcessDefinitionEntity) getRepositoryService()
                .getProcessDefinition(processInstance.getProcessDefinitionId());

        //获取已执行的节点
        List<HistoricActivityInstance> highLightedActivitList = getHistoryService().
                createHistoricActivityInstanceQuery().processInstanceId(processInstanceId).orderByHistoricActivityInstanceStartTime().asc().list();
        List<String> highLightedActivitis = new ArrayList<String>();
        List<String> highLightedFlows = getHighLightedFlows(definitionEntity, highLightedActivitList);
        for(HistoricActivityInstance tempActivity : highLightedActivitList){
            String activityId =tempActivity.getActivityId();
            highLightedActivitis.add(activityId);
        }

        // Renders PNG with the same font name for activity and label text, no custom class loader
        // and scale 1.0.
        return new DefaultProcessDiagramGenerator().generateDiagram(bpmnModel,"png",highLightedActivitis,highLightedFlows,"宋体","宋体",null,1.0);
    }

    /**
     * 获取需要高亮显示的线
     * @param processDefinitionEntity
     * @param historicActivityInstances
     * @return
     */
    private List<String> getHighLightedFlows(ProcessDefinitionEntity processDefinitionEntity,List<HistoricActivityInstance> historicActivityInstances) {
        List<String> highFlows = new ArrayList<String>();// 用以保存高亮的线flowId
        // For each activity but the last, its targets are the next activity plus the later
        // activities that start at the same time as each other; e.g. history A, G, B(t3), C(t3)
        // gives G the targets B and C, so G's flows to both are highlighted.
        for (int i = 0; i < historicActivityInstances.size() - 1; i++) {// 对历史流程节点进行遍历
            ActivityImpl activityImpl = processDefinitionEntity.findActivity(historicActivityInstances.get(i).getActivityId());// 得到节点定义的详细信息
            List<ActivityImpl> sameStartTimeNodes = new ArrayList<ActivityImpl>();// 用以保存后需开始时间相同的节点
            ActivityImpl sameActivityImpl1 = processDefinitionEntity.findActivity(historicActivityInstances.get(i + 1).getActivityId());
            // 将后面第一个节点放在时间相同节点的集合里
            sameStartTimeNodes.add(sameActivityImpl1);
            for (int j = i + 1; j < historicActivityInstances.size() - 1; j++) {
                HistoricActivityInstance activityImpl1 = historicActivityInstances.get(j);// 后续第一个节点
                HistoricActivityInstance activityImpl2 = historicActivityInstances.get(j + 1);// 后续第二个节点
                // Start times are compared between consecutive later activities, not against
                // activity i, and the run stops at the first difference.
                if (!activityImpl1.getStartTime().equals(activityImpl2.getStartTime())) {// 开始时间不同则停止,相同则保存
                    break;
                }
                ActivityImpl sameActivityImpl2 = processDefinitionEntity.findActivity(activityImpl2.getActivityId());
                sameStartTimeNodes.add(sameActivityImpl2);
            }
            List<PvmTransition> pvmTransitions = activityImpl.getOutgoingTransitions();// 取出节点的所有出去的线
            for (PvmTransition pvmTransition : pvmTransitions) {// 对所有的线进行遍历
                ActivityImpl pvmActivityImpl = (ActivityImpl) pvmTransition.getDestination();// 如果取出的线的目标节点存在时间相同的节点里，保存该线的id，进行高亮显示
                // Only transitions leaving activity i towards one of the collected targets are
                // highlighted.
                if (sameStartTimeNodes.contains(pvmActivityImpl)) {
                    highFlows.add(pvmTransition.getId());
                }
            }
        }
        return highFlows;
    }
    @Override
    public RetVo backProcess(String taskId, String activityId,
                             Map<String, Object> variables) {
        return null;
    }
    @Override
    public void setVariable(String taskId, Map<String, Object> variables) {
        getTaskService().setVariables(taskId,variables);
    }

    @Override
    public List<Comment> getProcessComments(String processInstanceId){
        // Comments are copied into a new list and sorted oldest first by time.
        List<Comment> historyCommnets = new ArrayList<Comment>();
        historyCommnets.addAll(getTaskService().getProcessInstanceComments(processInstanceId));
        Collections.sort(historyCommnets, new Comparator<Comment>() {
            @Override
            public int compare(Comment o1, Comment o2) {
                return o1.getTime().compareTo(o2.getTime());
            }
        });
        return historyCommnets;
    }

    /**
     * 处理任务备注
     * @param processInstanceId
     * @param taskId
     * @param commet
     */
    @Override
    public void setTaskComments(String processInstanceId, String taskId, String commet){

        getTaskService().addComment(taskId, processInstanceId, commet);
    }

    /**
     * 给某个任务添加备注
     * @param taskId
     * @param commet
     */
    @Override
    public void setTaskCommentByTaskId(String taskId, String commet) {
        // The task must still be active, since its instance id is read from the runtime task.
        Task task= getTaskService().createTaskQuery().taskId(taskId).singleResult();

        setTaskComments(task.getProcessInstanceId(),taskId,commet);
    }

    public void jump(String taskId,Map<String, Object> variables,Boolean getBack,Boolean jumpfirst){
        // destTask is the historic task to return to; its definition key names the destination
        // activity.
        HistoricTaskInstance destTask = getHistoryService().createHistoricTaskInstanceQuery()
                .taskId(taskId).singleResult();
        ProcessDefinitionEntity definition = (ProcessDefinitionEntity) getRepositoryService()
                .getProcessDefinition(destTask.getProcessDefinitionId());

        // The instance must have exactly one active task; singleResult throws when several match.
        Task currTask = getTaskService().createTaskQuery()
                .processInstanceId(destTask.getProcessInstanceId()).active().singleResult();
        ActivityImpl destActivity = definition.findActivity(destTask.getTaskDefinitionKey());

        ActivityImpl currActivity = definition.findActivity(currTask.getTaskDefinitionKey());

        RuntimeServiceImpl service = (RuntimeServiceImpl) getRuntimeService();
        // getBack takes priority over jumpfirst; when both are false no command runs. Commands run
        // through the engine's command executor.
        if(getBack){
            service.getCommandExecutor().execute(
                    new JumpPrvCmd(currTask.getExecutionId(), destActivity,variables,currActivity,destTask));
        }
        else if(jumpfirst){
            service.getCommandExecutor().execute(
                    new JumpFirstCmd(currTask.getExecutionId(), destActivity,variables,currActivity,destTask));
        }

    }

    /**
     * Static cache shared by all threads and instances, keyed by the raw assignment string and
     * never cleared.
     */
    private static Map<String,String> UserStrList = new ConcurrentHashMap<String,String>() ;
    public  String getUserStr(String userStr){
        String ret = "";
        if( UserStrList.containsKey(userStr)) return UserStrList.get(userStr);
        // A comma-separated list is resolved part by part and joined with commas; each part is
        // cached but the joined string is not.
        if(userStr.contains(",")){
            for(String s : userStr.split(",")){
                ret = StringUtils.isBlank(ret) ? getUserStr(s) : ret+","+getUserStr(s);
            }
            return ret;
        }
        // A single entry is split on "_" with parts 1, 2 and 3 taken as dept, role and user ids,
        // so "x_D1_R1_U1" gives "UserName(RoleName-DeptName)"; fewer than four parts throws
        // ArrayIndexOutOfBoundsException.
        String[] ids = userStr.split("_");
        String deptId = ids[1];
        String roleId = ids[2];
        String userId = ids[3];
        String deptname =  mapper.getDeptName(deptId);
        String username = mapper.getUserName(userId);
        // A missing user name becomes empty and a missing department drops the "-dept" part.
        ret = (username == null?"":username )+ "("
                +mapper.getRoleName(roleId)+ (deptname == null ? "" : "-"+deptname) +")";
        UserStrList.put(userStr,ret);
        return ret;
    }

    @Override
      public  void deleteProcessInstanceByProcessInstanceId(String processInstanceId,String deleteReason  ){
        // Deletes only a running instance; ended or unknown ids are silently ignored.
        if (getRuntimeService().createProcessInstanceQuery().processInstanceId(processInstanceId).count() > 0 ){
            getRuntimeService().deleteProcessInstance(processInstanceId,deleteReason);
        }

    }

    public String historicIdentityLinkToUserNames(List<HistoricIdentityLink> identityLinks){
        String ret = "";
        // Joins the links' user ids with commas in list order.
        for(HistoricIdentityLink identityLink : identityLinks){
            ret =(ret == ""? identityLink.getUserId() : ret + ","+ identityLink.getUserId());
        }
        return ret;
    }

    /**
     * 查询流程工作日志
     * @param processInstanceId
     * @return
     */
    @Override
    public List<HistoricActivityInstance> getWorkLogByProcessInstanceId(String processInstanceId) {

        List<HistoricActivityInstance> ret = null;
        // With no instance id the user-task activities of every instance are returned, oldest
        // first.
        if (processInstanceId == null) {
            ret = getHistoryService().createHistoricActivityInstanceQuery().activityType(USER_TASK)
                    .orderByHistoricActivityInstanceStartTime().asc().list();
        }else{
            ret = getHistoryService().createHistoricActivityInstanceQuery()
                    .processInstanceId(processInstanceId).activityType(USER_TASK)
                    .orderByHistoricActivityInstanceStartTime().asc().list();
        }
        return ret;
    }


    /**
     * 查询流程正在运行任务列表
     *
     * @param dwid 单位id
     * @return 始终返回null
     */
    @Override
    public List<Task> runingList(String dwid) {
        return null;
    }

    @Override
    public List<Map<String, String>> getTaskFormDatas(String taskId ){
        TaskFormData fomdata =getFormService().getTaskFormData(taskId);
        List<Map<String, String>> list =new ArrayList<>();
        // Each property becomes a map holding its id mapped to its value, plus fixed "name",
        // "comment", "id" and "value" entries.
        List<FormProperty> formProperties = fomdata.getFormProperties();
        for(FormProperty formProperty : formProperties){
            Map<String, String> ret =  new HashMap<>(5);
            ret.put(formProperty.getId(),formProperty.getValue());
            String name = formProperty.getName();
            String comment= null;
            // A name is split at its first "-": "Approve-check amount" gives name "Approve" and
            // comment "check amount"; without a dash the comment is null.
            if( name.indexOf("-") >-1){
                comment = name.substring(name.indexOf('-')+1, name.length())
                           ;
                name =name.substring(0, name.indexOf('-'));
            }
            ret.put("name",name);
            ret.put("comment",comment);
            ret.put("id",formProperty.getId());
            ret.put("value",formProperty.getValue());
            list.add(ret);
        }
        return list;
    }

    /**
     * 流程修改
     * @param model
     * @return
     */
    @Override
    public RetVo modifyModel(Model model, String functionId){
        // The old function id is read before checkforDouble, which may insert a new binding for
        // this key.
        String oldFunctionId = getFunctionId(model);
        // A false result means no conflict; any new binding has already been inserted by then.
        if (!checkforDouble(model.getKey(),functionId,model.getCategory())){
            // 换了功能：删除本 key 原来的绑定
            if (oldFunctionId != null && StringUtils.isNotBlank(functionId) && !oldFunctionId.equals(functionId)){
                CoreWorkflowFunctions record = new CoreWorkflowFunctions();
                record.setMODEL_KEY(model.getKey());
                record.setFUNCTION_ID(oldFunctionId);
                wfMapper.deletebyContion(record);
            }
            getRepositoryService().saveModel(model);
            // The model is re-read so the caller receives the stored state after saving.
            Model m = getRepositoryService().getModel(model.getId());
            return RetVo.getNewInstance(RetVo.retstate.OK,"",m);
        }
        return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的功能已经关联工作流，不能再继续关联其他工作流",null);
    }

    /**
     * 模型关联的功能id：从 CORE_WORKFLOW_FUNCTIONS 按 MODEL_KEY 取，无绑定时返回 null
     */
    @Override
    public String getFunctionId(Model model){
        Map<String,Object> map = new HashMap<String,Object>(1);
        map.put("MODEL_KEY", model.getKey());
        // When several rows share the key, the first returned row's function id is used.
        List<CoreWorkflowFunctions> listdata = wfMapper.selectList(map);
        return listdata.isEmpty() ? null : (String) listdata.get(0).getFUNCTION_ID();
    }

    /**
     * Returns true when the function is already bound to a different model in the org; false means
     * no conflict, possibly after recording a new binding.
     */
    private boolean checkforDouble(String key, String functionId, String orgid){
        // A blank function id or key counts as no conflict and writes nothing.
        if( StringUtils.isBlank(functionId) || StringUtils.isBlank(key))
            return false;
        if(StringUtils.isBlank(orgid)) orgid = "9C876276D8884BFF94DF343E2A4EED7D";
        Map<String,Object> map =new HashMap<String,Object>(2);
        map.put("FUNCTION_ID",functionId);
        map.put("ORGID",orgid);
        List<CoreWorkflowFunctions> listdata = wfMapper.selectList(map);
        // No binding for this function in this org yet: a new row with a fresh UUID binds it to
        // the key.
        if (listdata.size() ==0 ){
            CoreWorkflowFunctions record = new CoreWorkflowFunctions();
            record.setRWID(UtilServiceImpl.getUUID());
            record.setFUNCTION_ID(functionId);
            record.setMODEL_KEY(key);
            record.setORGID(orgid);
            wfMapper.insertSelective(record);
        }
        else {
            // One existing row conflicts unless it already belongs to this key; e.g. function F
            // bound to "leave-O" rejects "trip-O" but accepts "leave-O" again.
            if (listdata.size() ==1){
                if( key.equals(listdata.get(0).getMODEL_KEY())) return false;
                return true;
            }
            else{
                // Two or more rows for the function always count as a conflict.
                return true;
            }
        }
        return false;
    }
    @Override
    public Map<String, String> getWorkFlowDatas(String processInstanceId){
        HistoricProcessInstance processInstance = getHistoryService().createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId).singleResult();
        String processDefinitionId= processInstance.getProcessDefinitionId();
        // The instance id only leads to its definition; values come from the definition's start
        // form data.
        StartFormData startFormData = getFormService().getStartFormData(processDefinitionId);

        Map<String,String> ret =new HashMap<>(10);
        List<FormProperty> formProperties =startFormData.getFormProperties();
        for(FormProperty formProperty : formProperties){
            // A repeated property id keeps the value of its last occurrence.
            ret.put(formProperty.getId(), formProperty.getValue());
        }
        return ret;
    }


    /**
     * 任务代理
     *
     * @param taskId
     * @param listusersid
     * @return
     */
    @Override
    public RetVo agentTask(String taskId, List<String> listusersid) {
        // Only an active task is delegated.
        Task task = getTaskService().createTaskQuery().taskId(taskId).active().singleResult();
        for(String userid : listusersid){
            // Each delegation makes that user the assignee, so with several ids the last one is
            // left as assignee.
            getTaskService().delegateTask(task.getId(),userid);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }

    @Override
    public RetVo deleteTaskByProcessInstanceId(List<String> processInstanceIds, String reason){
        for(String processInstanceId : processInstanceIds) {
            // An unknown id makes the engine throw, and the transaction then rolls back the
            // deletions already done.
            getRuntimeService().deleteProcessInstance(processInstanceId,reason);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }

    /**
     * 强制完成任务
     *
     * @param taskId
     */
    @Override
    public RetVo forceCompleteProcessById(String taskId){
        // Completes without permission checks, variables or a comment.
        getTaskService().complete(taskId);
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }

    /**
     * 查询用户参与的任务数
     * @param userid
     * @return
     */
    @Override
    public int findUserInPro(String userid) {
        // The count comes from the mapper's own query, not from the engine services.
        return mapper.selectTaskCountByUserid(userid);
    }
}
