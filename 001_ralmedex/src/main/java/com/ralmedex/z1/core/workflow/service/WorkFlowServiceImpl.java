/*
 * Wraps the workflow engine's process service with the current user's identity, so the application
 * can start process instances, complete their open tasks, resolve process keys for functions,
 * build audit logs and delete instances. Starting and completing both build one WfContext map from
 * the logged-in user plus the caller's variables, and pass it to the engine under the single
 * variable "cxt". Completion reads the existing "cxt" back from the task first, so values stored
 * at start carry forward. Audit logs merge saved task comments with historic activities that have
 * no comment yet. Resolved user display strings are cached in a static map shared by all
 * instances.
 */
package com.ralmedex.z1.core.workflow.service;

import com.google.common.base.Joiner;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.script.ScriptContext;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.ralmedex.z1.core.util.ClassUtil;
import com.ralmedex.z1.core.util.DateUtils;
import com.ralmedex.z1.core.workflow.entity.CoreWorkflowFunctions;
import com.ralmedex.z1.core.workflow.entity.ListernerVo;
import com.ralmedex.z1.core.workflow.entity.WfItem;
import com.ralmedex.z1.core.workflow.entity.Workflowlog;
import com.ralmedex.z1.core.workflow.listerner.TaskListenerBase;
import com.ralmedex.z1.core.workflow.listerner.WfContext;
import com.ralmedex.z1.core.workflow.mapper.CoreWorkflowFunctionsMapper;
import com.ralmedex.z1.core.workflow.mapper.WorkFlowMapper;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 描述：流程管理
 *
 */
@Service
public class WorkFlowServiceImpl implements ManagerService {
    
    private static Logger log = LoggerFactory
            .getLogger(WorkFlowServiceImpl.class);
    /**
     * Names of the public static fields that getAllListeners reads reflectively from each listener
     * class.
     */
    private static String INTERFACE_DESC_FIELD = "DESC";
    private static String INTERFACE_HELP_FIELD = "HELP";
    
    @Autowired
    private BaseProcessService processService;
    @Autowired
    private WorkFlowMapper mapper;
    @Autowired
    private CoreWorkflowFunctionsMapper wfMapper;
    
    @Override
    public void init() {
        log.info("工作流程管理开始初始化...");
    }
    
    public static CoreOrgService getOrgService() {
        return Context.getInstance().getBean(CoreOrgServiceImpl.class);
    }
    
    /**
     * The entry for clasz.toString() must exist in wfSettings, or reading processkey throws
     * NullPointerException. The per-organisation key is used only if at least one model is stored
     * under it; otherwise the generic key is returned.
     */
    public String generateProcessId(Class<?> clasz,
            Map<String, WfItem> wfSettings) {
        String key = wfSettings.get(clasz.toString()).processkey;
        String perkey = WorkFlowUtil.generateProcessId(key,
                Context.getInstance().securityService.getCurrentUser()
                        .getCurrentOrgId());
        if (processService.getModelCountByKey(perkey) > 0) {
            return perkey;
        } else {
            return key;
        }
    }
    
    /**
     *
     * @function 初始化流程流程参数
     */
    private Map<String, Object> initProcessCommpleteVariables(
            String processInstanceId, Task task, Map<String, Object> variables,
            Boolean getBack,
            Boolean forceComplete) {
        processService.getVariable(task.getId(), "cxt");
        
        // Reads the context saved on the task by an earlier start or completion, so keys set then,
        // such as the start_ ones, survive into this step.
        WfContext<String, Object> cxt = (WfContext<String, Object>) processService
                .getVariable(task.getId(), "cxt");
        // 流程实例参数赋值
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        // No saved context exists, so only the values set below will be passed on.
        if (cxt == null) {
            cxt = new WfContext<String, Object>();
        }
        // These plain keys are overwritten with the user completing this task, while the start_
        // keys from initWorkProcessStrartVariables are left untouched.
        cxt.put("orgcode", user.getCurrentOrgCode());
        cxt.put("deptcode", user.getCurrentDeptCode());
        cxt.put("rolecode", user.getCurrentRoleCode());
        cxt.put("usercode", user.getCurrentUserCode());
        cxt.put("orgid", user.getCurrentOrgId());
        cxt.put("deptid", user.getCurrentDeptId());
        cxt.put("roleid", user.getCurrentRoleId());
        cxt.put("userid", user.getId());
        cxt.put("userid", user.getId());
        cxt.put("rolelev", user.getCurrentRoleLev());
        
        // A present "confirm" must be a String holding an integer: "1" becomes 1, while a
        // non-numeric value throws NumberFormatException.
        if (variables.get("confirm") != null) {
            cxt.put("confirm", Integer.valueOf((String) variables.get("confirm")));
        }
        if (getBack) {
        }
        
        // Non-null caller values are copied last, so they replace any user field above with the
        // same key. Null entries are skipped and leave the earlier value in place.
        for (String key : variables.keySet()) {
            if (variables.get(key) != null) {
                cxt.put(key, variables.get(key));
            }
        }
        // The engine receives one variable, "cxt", holding the whole map; the next completion
        // reads it back at the top of this method.
        Map<String, Object> ret = new HashMap<String, Object>(1);
        ret.put("cxt", cxt);
        return ret;
    }
    
    /**
     *
     * @function 工作流程开始初始化参数
     */
    private Map<String, Object> initWorkProcessStrartVariables(
            String processInstanceId, Map<String, Object> variables) {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        // Starting always uses a fresh context, so nothing from an earlier instance leaks in.
        WfContext<String, Object> cxt = new WfContext<String, Object>();
        
        // With no logged-in user, the context holds only "confirm" and the caller's variables.
        if (user != null) {
            cxt.put("start_orgid", user.getCurrentOrgId());
            cxt.put("start_deptid", user.getCurrentDeptId());
            cxt.put("start_roleid", user.getCurrentRoleId());
            cxt.put("start_userid", user.getId());
            cxt.put("start_orgcode", user.getCurrentOrgCode());
            cxt.put("start_deptcode", user.getCurrentDeptCode());
            cxt.put("start_rolecode", user.getCurrentRoleCode());
            cxt.put("start_usercode", user.getCurrentUserCode());
            cxt.put("start_rolelev", user.getCurrentRoleLev());
            cxt.put("orgcode", user.getCurrentOrgCode());
            cxt.put("deptcode", user.getCurrentDeptCode());
            cxt.put("rolecode", user.getCurrentRoleCode());
            cxt.put("usercode", user.getCurrentUserCode());
            cxt.put("orgid", user.getCurrentOrgId());
            cxt.put("deptid", user.getCurrentDeptId());
            cxt.put("roleid", user.getCurrentRoleId());
            cxt.put("userid", user.getId());
            cxt.put("rolelev", user.getCurrentRoleLev());
        }
        // "confirm" is always present after start, null when the caller gave none.
        if (variables.get("confirm") != null) {
            cxt.put("confirm", Integer.valueOf((String) variables.get("confirm")));
        }
        else {
            cxt.put("confirm", null);
        }
        for (String key : variables.keySet()) {
            if (variables.get(key) != null) {
                cxt.put(key, variables.get(key));
            }
        }
        Map<String, Object> ret = new HashMap<String, Object>(1);
        ret.put("cxt", cxt);
        
        return ret;
    }
    
    @Override
    public void unInit() {
    }
    
    public String startProcess(String processIndentifier) {
        return processService.startProcess(processIndentifier);
        
    }
    
    public String startProcess(String processIndentifier, String businessKey,
            Map<String, Object> variables) throws Exception {
        return startProcess(processIndentifier, businessKey, variables, false);
        
    }
    
    /**
     * With a dash, the business key is the part before the first dash: "leave-01" gives business
     * key "leave". Without one, the identifier doubles as the business key.
     */
    public String startProcess(String processIndentifier,
            Map<String, Object> variables) throws Exception {
        String processid;
        if (processIndentifier.contains("-")) {
            String[] sarr = processIndentifier.split("-");
            processid = startProcess(processIndentifier, sarr[0], variables,
                    false);
        }
        else {
            processid = startProcess(processIndentifier, processIndentifier,
                    variables, false);
        }
        return processid;
    }
    
    /**
     * With autoComplete, the first task is completed right after start. The completion receives
     * the already wrapped params, with goFirst, getBack and forceComplete all false.
     */
    public String startProcess(String processIndentifier, String businessKey,
            Map<String, Object> variables, Boolean autoComplete)
            throws Exception {
        Map<String, Object> params = initWorkProcessStrartVariables(
                processIndentifier, variables);
        if (autoComplete) {
            String processInstanceId = processService.startProcess(
                    processIndentifier,
                    businessKey, params);
            this.completeProcess(processInstanceId, params, false,
                    false, false);
            return processInstanceId;
        }
        else {
            return processService.startProcess(processIndentifier, businessKey,
                    params);
        }
    }
    
    public String startProcessByFunctionId(String functionId,
            Map<String, Object> variables)
            throws Exception {
        // Returns null without starting anything when no key can be resolved for the function.
        String processIndentifier = this.getProcessKeyByFunctionId(functionId);
        if (StringUtils.isNotBlank(processIndentifier)) {
            return this.startProcess(processIndentifier, variables);
        }
        return null;
    }
    
    /**
     * Resolution order: first the per-organisation function mapping, used only when exactly one
     * row matches; then the model linked to the function. Zero or several mapping rows fall
     * through, so two rows for the same function and org are ignored.
     */
    public String getProcessKeyByFunctionId(String functionId) {
        UserVo vo = Context.getInstance().securityService.getCurrentUser();
        if (vo != null) {
            String orgid = vo.getCurrentOrgId();
            Map<String, Object> map = new HashMap<String, Object>(2);
            map.put("FUNCTION_ID", functionId);
            map.put("ORGID", orgid);
            List<CoreWorkflowFunctions> listdata = wfMapper.selectList(map);
            if (listdata.size() == 1) {
                return listdata.get(0).getMODEL_KEY();
            }
        }
        ModelEntity entiy = this.getProcessModelByFunctionId(functionId);
        if (null != entiy && StringUtils.isNotBlank(entiy.getKey())) {
            return entiy.getKey();
        }
        return null;
    }
    
    /**
     * Only an unambiguous match counts: no model, or more than one, gives null.
     */
    public ModelEntity getProcessModelByFunctionId(String functionId) {
        List<ModelEntity> entiy = mapper
                .getProcessModelByFunctionId(functionId);
        if (entiy.size() == 1) {
            return entiy.get(0);
        }
        return null;
    }
    
    /**
     * processInstanceId may hold several comma-separated ids, and each is completed in order with
     * the same flags. The flags must be Strings; Boolean.parseBoolean gives false for null or
     * anything but "true" in any case. An exception on one id stops the remaining ones.
     */
    public String completeProcess(String processInstanceId,
            Map<String, Object> variables) throws Exception {
        String[] processInstanceIds = processInstanceId.split(",");
        Boolean goFirst = Boolean
                .parseBoolean((String) variables.get("goFirst"));
        Boolean getBack = Boolean
                .parseBoolean((String) variables.get("getBack"));
        Boolean forceComplete = Boolean
                .parseBoolean((String) variables.get("forceComplete"));
        for (String id : processInstanceIds) {
            completeProcess(id, variables, goFirst, getBack, forceComplete);
        }
        return null;
    }
    
    /**
     * A blank id throws. With no open tasks nothing happens. The context is built from the first
     * task only and shared by all tasks completed here.
     */
    public String completeProcess(String processInstanceId,
            Map<String, Object> variables, Boolean goFirst, Boolean getBack,
            Boolean forceComplete) throws Exception {
        if (StringUtils.isBlank(processInstanceId)) {
            throw new Exception("流程ID不能为空！");
        }
        List<Task> tasks = processService
                .findTaskByProcInstId(processInstanceId);
        if (tasks != null && tasks.size() > 0) {
            Map<String, Object> params = this.initProcessCommpleteVariables(
                    processInstanceId, tasks.get(0), variables, getBack,
                    forceComplete);
            String assigned = WorkFlowUtil.getUserAssign();
            // A single open task is completed whatever its assignee. With parallel tasks, only
            // those assigned to the current user, compared ignoring case, are completed.
            if (tasks.size() == 1) {
                processService.completeTaskBytask(tasks.get(0), params, goFirst,
                        getBack,
                        forceComplete);
            }
            else {
                for (Task task : tasks) {
                    // 用户与代理人一样才更新
                    if (assigned.equalsIgnoreCase(task.getAssignee())) {
                        processService.completeTaskBytask(task, params, goFirst,
                                getBack,
                                forceComplete);
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * The confirm argument is a key name: the value stored under it is copied to "confirm".
     * wfsetting must hold an entry for classz.toString(). A null id returns without doing
     * anything.
     */
    public void completeProcess(String processInstanceId, Class<?> classz,
            Map<String, Object> variables, String confirm,
            Map<String, WfItem> wfsetting, Boolean goFirst, Boolean getBack,
            Boolean forceComplete) throws Exception {
        if (processInstanceId == null) {
            return;
        }
        
        variables.put("confirm", variables.get(confirm));
        HashMap<String, String> confrims = wfsetting.get(classz.toString())
                .confirms;
        // A default comment is filled in only when the caller gave none. For example, with confirm
        // value "1" and confirms {"1": "approved"}, the comment becomes "approved".
        if (!variables.containsKey("comment")
                && confrims.containsKey(variables.get("confirm"))) {
            variables.put("comment", confrims.get(variables.get("confirm")));
        }
        
        this.completeProcess(processInstanceId, variables, goFirst, getBack,
                forceComplete);
    }
    
    public List<Workflowlog> getWorkLogbyProcessInstanceId(
            String processInstanceId) {
        return this.toWorkflowlog(processInstanceId);
    }
    
    public void deleteProcessInstanceByProcessInstanceId(
            String processInstanceId, String deleteReason) throws Exception {
        processService.deleteProcessInstanceByProcessInstanceId(
                processInstanceId, deleteReason);
    }
    
    /**
     * Writes the comment on every open task of the instance that is assigned to the current user;
     * tasks of other assignees are left alone.
     */
    public void setComment(String processInstanceId, String commet) {
        List<Task> tasks = processService
                .findTaskByProcInstId(processInstanceId);
        for (Task t : tasks) {
            String assign = WorkFlowUtil.getUserAssign();
            if (assign.equalsIgnoreCase(t.getAssignee())) {
                processService.setTaskCommentByTaskId(t.getId(), commet);
            }
        }
    }
    
    /**
     * Lists implementations of TaskListenerBase as choices. DESC must be a public static field,
     * because getField only sees public fields and get(null) reads a static value. HELP is
     * optional.
     */
    public List<ListernerVo> getAllListeners()
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {
        List<ListernerVo> ret = new ArrayList<ListernerVo>();
        List<Class> clazs = ClassUtil
                .getAllClassByInterface(TaskListenerBase.class);
        for (Class cls : clazs) {
            // 没有 DESC 的类不作为策略列出
            if (org.springframework.util.ReflectionUtils.findField(cls, INTERFACE_DESC_FIELD) == null) continue;
            ListernerVo vo = new ListernerVo();
            vo.setValue(cls.getName());
            vo.setTitle(cls.getField(INTERFACE_DESC_FIELD).get(null)
                    .toString());
            try {
                vo.setHelp(cls.getField(INTERFACE_HELP_FIELD).get(null)
                        .toString());
            } catch (NoSuchFieldException e) {
                // HELP 字段可选
            }
            ret.add(vo);
        }
        return ret;
    }
    
    /**
     * Copies every source model to every destination, so 2 models and 3 destinations give 6 copy
     * calls. An empty list on either side copies nothing.
     */
    public void copyTo(List<String> srcModelIds, List<String> desDwIds)
            throws Exception {
        if (srcModelIds.size() == 0 || desDwIds.size() == 0) {
            return;
        }
        for (String modelId : srcModelIds) {
            for (String desId : desDwIds) {
                processService.copyTomodel(modelId, desId, false);
            }
        }
    }
    
    /**
     * Maps user id strings to display text. It is shared across instances, has no eviction and
     * only grows.
     */
    private static Map<String, String> UserStrList = new ConcurrentHashMap<String, String>();
    
    /**
     * A comma list is resolved element by element, and the results are joined with commas; only
     * single ids are cached. A single id is split on "_", and parts 1, 2 and 3 are read as the
     * dept, role and user ids. An id such as "x_d1_r1_u1" gives "userName(roleName-deptName)", or
     * "userName(roleName )" when the dept name is blank. Fewer than four parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getUserStr(String userStr) {
        String ret = "";
        if (UserStrList.containsKey(userStr)) {
            return UserStrList.get(userStr);
        }
        if (userStr.contains(",")) {
            for (String s : userStr.split(",")) {
                ret = ret == "" ? this.getUserStr(s)
                        : ret + "," + this.getUserStr(s);
            }
            return ret;
        }
        String[] ids = userStr.split("_");
        String deptId = ids[1];
        String roleId = ids[2];
        String userId = ids[3];
        String deptname = mapper.getDeptName(deptId);
        String username = mapper.getUserName(userId);
        ret = (StringUtils.isBlank(username) ? "" : username) + "("
                + mapper.getRoleName(roleId)
                + (StringUtils.isBlank(deptname) ? " " : "-" + deptname) + ")";
        UserStrList.put(userStr, ret);
        return ret;
    }
    
    /**
     * Joins the identity links' user ids with commas, giving "" for an empty list, so the result
     * can go back through getUserStr(String).
     */
    private String getUserStr(List<HistoricIdentityLink> users) {
        String ret = "";
        for (HistoricIdentityLink u : users) {
            ret = StringUtils.isBlank(ret) ? u.getUserId()
                    : ret + "," + u.getUserId();
        }
        return ret;
    }
    
    /**
     * Builds one log row per saved comment, then appends pending rows for activities that no
     * comment matched. With no comments the result is empty, even if activities exist.
     */
    private List<Workflowlog> toWorkflowlog(String processInstanceId) {
        List<Workflowlog> rets = new ArrayList<Workflowlog>();
        List<Comment> commons = processService
                .getProcessComments(processInstanceId);
        if (commons.size() == 0) {
            return rets;
        }
        DateUtils dateUtil = new DateUtils();
        Workflowlog workflowlog;
        String comment = null;
        StringBuilder stringBuilderName = new StringBuilder();
        String taskname = null;
        List<HistoricActivityInstance> tasks = processService
                .getWorkLogByProcessInstanceId(processInstanceId);
        for (Comment c : commons) {
            // Removes the activity that belongs to this comment, so only uncommented activities
            // reach getCurComment. The break ends the loop right after the removal, which avoids
            // iterating a list just modified and removes only the first match.
            for (HistoricActivityInstance h : tasks) {
                if (StringUtils.equals(h.getTaskId(), c.getTaskId())) {
                    tasks.remove(h);
                    break;
                }
            }
            workflowlog = new Workflowlog();
            comment = null;
            stringBuilderName.setLength(0);
            taskname = null;
            // Messages are pipe-separated task name, user and comment: "Approve|userA|ok" gives
            // result Approve, user userA and memo ok. Extra fields are ignored, and missing ones
            // stay null or empty.
            String[] logs = c.getFullMessage().split("\\|");
            int i = 0;
            for (String log : logs) {
                if (i == 0) {
                    taskname = log;
                }
                else if (i == 1) {
                    stringBuilderName.append(log);
                }
                else if (i == 2) {
                    comment = log;
                }
                i++;
            }
            // A comment of "-" is shown as pending.
            if ("-".equals(comment)) {
                comment = "待处理";
            }
            workflowlog.setAUDITUSER(stringBuilderName.toString());
            workflowlog.setAUDITMEMO(comment);
            workflowlog.setAUDITTIME(dateUtil.formatDate(c.getTime()));
            workflowlog.setAUDITRLT(taskname);
            workflowlog.setAUDITPATH("");
            rets.add(workflowlog);
        }
        this.getCurComment(tasks, rets);
        return rets;
    }
    
    /**
     * Turns each remaining activity into a pending row. The user column is the assignee's display
     * text followed by the other candidate users. The memo is the activity name, and the time is
     * the end time, or the start time while the activity is unfinished.
     */
    private void getCurComment(List<HistoricActivityInstance> tasks,
            List<Workflowlog> rets) {
        StringBuilder stringBuilderName = new StringBuilder();
        DateUtils dateUtil = new DateUtils();
        for (HistoricActivityInstance h : tasks) {
            String comment = h.getActivityName();
            stringBuilderName.setLength(0);
            String taskId = h.getTaskId();
            Workflowlog workflowlog = new Workflowlog();
            if (StringUtils.isNotBlank(h.getAssignee())) {
                stringBuilderName.append(this.getUserStr(h.getAssignee()));
            }
            List<HistoricIdentityLink> users = processService
                    .getHistoricIdentityLinksForTask(taskId);
            // Drops the assignee's own identity link once, so the assignee is not listed twice.
            for (HistoricIdentityLink user : users) {
                if (user.getUserId() != null
                        && user.getUserId().equals(h.getAssignee())) {
                    users.remove(user);
                    break;
                }
            }
            // s is a comma-joined id list; getUserStr(String) resolves each id and rejoins them.
            if (users.size() > 0) {
                String s = getUserStr(users);
                if (stringBuilderName.length() > 0) {
                    stringBuilderName.append(",");
                    stringBuilderName.append(this.getUserStr(s));
                }
                else {
                    stringBuilderName.append(this.getUserStr(s));
                }
            }
            
            workflowlog.setAUDITUSER(stringBuilderName.toString());
            workflowlog.setAUDITMEMO(comment);
            workflowlog.setAUDITTIME(dateUtil
                    .formatDate(h.getEndTime() == null ? h.getStartTime()
                            : h.getEndTime()));
            workflowlog.setAUDITRLT("待处理");
            workflowlog.setAUDITPATH("");
            rets.add(workflowlog);
        }
    }
    
    public void depolyModel(File file) {
        processService.depolyBpmnFile(file);
    }
    
    /**
     * Form data comes from the first open task only. The result is null when the id is blank or no
     * task is open.
     */
    public List<Map<String, String>> getTaskFormDatasByProcessId(
            String processInstanceId) {
        List<Task> tasks = null;
        if (StringUtils.isNotBlank(processInstanceId)) {
            tasks = processService.findTaskByProcInstId(processInstanceId);
        }
        List<Map<String, String>> ret = null;
        if (tasks != null && tasks.size() > 0) {
            ret = processService.getTaskFormDatas(tasks.get(0).getId());
        }
        return ret;
    }
    
    /**
     * The empty map created here is replaced by the service's result.
     */
    public Map<String, String> getWorkFlowDatas(String processInstanceId) {
        Map<String, String> ret = new HashMap<String, String>(1);
        ret = processService.getWorkFlowDatas(processInstanceId);
        return ret;
    }
    
    /**
     * Starts 100 instances of processKey, each with an empty context, inside one transaction. Any
     * Exception rolls the transaction back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void debugStartProcessTest(String processKey) {
        
        int startCount = 100;
        for (int i = 0; i < startCount; i++) {
            WfContext<String, Object> cxt = new WfContext<String, Object>();
            Map<String, Object> ret = new HashMap<String, Object>(1);
            ret.put("cxt", cxt);
            processService.startProcess(processKey, processKey, ret);
        }
        
    }
    
    public List<Map<String, String>> findRunTaskByOrg(Map<String, Object> map) {
        return mapper.selectOrgRunTask(map);
    }
    
    /**
     * 强制流程提交
     *
     * @param taskId
     */
    public RetVo forceCompleteProcessById(String taskId) {
        return processService.forceCompleteProcessById(taskId);
    }
    
    /**
     * 根据实例多次删除流程。
     * 
     * @param processInstanceIds
     * @param reason
     */
    public RetVo deleteTaskByProcessInstanceId(List<String> processInstanceIds,
            String reason) throws Exception {
        // The audit entry is written after deletion, listing the ids joined by commas.
        processService.deleteTaskByProcessInstanceId(processInstanceIds, reason);
        String miaosString = "管理员删除流程实例，ID为：" + Joiner.on(",").join(processInstanceIds);
        Context.getInstance().logService.log(miaosString, "", "流程监控",
                (short) 1);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
    /**
     * 根据Map删除流程。
     * 
     * @param map
     * @param reason
     */
    @Transactional(rollbackFor = Exception.class)
    public RetVo deleteTaskByMap(Map<String, String> map, String reason)
            throws Exception {
        String idkey = "id";
        if (!map.containsKey(idkey) || null == map.get(idkey)) {
            // 不存在ID所以忽略删除流
            return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
        }
        String grovvykey = "groovy";
        List<String> idList = Arrays.asList(map.get(idkey).split(","));
        processService.deleteTaskByProcessInstanceId(idList, reason);
        String grovvy = map.get(grovvykey);
        // The script runs after deletion with a fresh ScriptContext and the id list as "ids".
        // Because rollbackFor covers Exception, a failing script also rolls back the surrounding
        // transaction.
        if (StringUtils.isNotBlank(grovvy)) {
            Map<String, Object> variables = new HashMap<String, Object>(2);
            variables.put("cxt", new ScriptContext());
            variables.put("ids", idList);
            Context.getInstance().scriptEngineService
                    .evalGroovyScript(grovvy, variables);
        }
        String miaosString = "管理员删除流程实例，ID为：" + Joiner.on(",").join(idList);
        Context.getInstance().logService.log(miaosString, "", "流程监控",
                (short) 1);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
}
