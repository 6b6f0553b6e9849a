/*
 * Serves org and department lookups for workflow steps and for org maintenance. Workflow helpers
 * pass SQL condition fragments or whole statements to the workflow mapper and turn the rows into
 * assignment strings. Codes and names are cached per id in concurrent maps that fill on first
 * lookup. Log display strings are built from underscore-separated assignment strings and cached in
 * a static map shared by all instances. Org maintenance keeps each org's SYS_PARENTS id path in
 * step on insert and drag, checks OBJCODE uniqueness before writes, and refuses deletes while
 * child orgs or departments exist.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.entity.OrgDeptTreeNode;
import com.ralmedex.z1.core.security.mapper.BdDeptMapper;
import com.ralmedex.z1.core.security.mapper.BdOrgMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserMapper;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.util.SqlUtils;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.workflow.entity.UserDeptRole;
import com.ralmedex.z1.core.workflow.mapper.WorkFlowMapper;
import com.ralmedex.z1.core.workflow.util.WorkFlowConst;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.activiti.engine.HistoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.IdentityLink;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreOrgServiceImpl
  extends BaseServiceImpl<BdOrg>
  implements CoreOrgService
{
  @Autowired
  private BdOrgMapper bdOrgMapper;
  @Autowired
  WorkFlowMapper workFlowMapper;
  @Autowired
  private JdbcTemplate jdbcTemplate;
  @Autowired
  private BdDeptMapper bdDeptMapper;
  @Autowired
  private CoreUserMapper coreUserMapper;
  /**
   * Per-instance caches keyed by id; nothing in this class removes entries, so a value stays
   * cached for the life of the bean once found.
   */
  private Map<String, String> users = new ConcurrentHashMap();
  private Map<String, String> roles = new ConcurrentHashMap();
  private Map<String, String> depts = new ConcurrentHashMap();
  private Map<String, String> orgs = new ConcurrentHashMap();
  private Map<String, String> roleNames = new ConcurrentHashMap();
  /**
   * Prefix tested before a condition fragment is used; the test is case-sensitive, so a fragment
   * beginning with "AND" still gets " and " put in front.
   */
  private static String SQLSTART = "and";
  
  /**
   * Looked up from the application context on every call rather than injected.
   */
  private TaskService getTaskService()
  {
    return (TaskService)Context.getInstance().getBean("taskService");
  }
  
  private HistoryService getHistoryService()
  {
    return (HistoryService)Context.getInstance().getBean("historyService");
  }
  
  /**
   * Static cache of getUserStr results, shared by every instance and keyed by the exact single
   * assignment string.
   */
  private static Map<String, String> UserStrList = new ConcurrentHashMap();
  
  /**
   * Builds one assignment string per user/department/role row matched in deptid; e.g.
   * "ROLEID='R1'" is sent as " and ROLEID='R1'", while a fragment already starting with "and" is
   * sent as is.
   */
  public List<String> getDeptRolesUsers(String deptid, String condition)
    throws SQLException
  {
    List<String> ret = new ArrayList();
    if (!condition.trim().startsWith(SQLSTART)) {
      condition = " and " + condition;
    }
    List<UserDeptRole> users = this.workFlowMapper.getDeptRole(deptid, condition);
    for (UserDeptRole u : users)
    {
      ret.add(WorkFlowUtil.getUserAssign(u));
    }
    return ret;
  }
  
  /**
   * Looks one level up from deptId. If the parent has no matching rows, ret is taken from the same
   * query again and, only when that is still empty and recursion is true, from the grandparent and
   * so on. The walk stops at a department with no parent and returns an empty list. The condition
   * is prefixed once here, so recursive calls pass it through unchanged.
   */
  public List<String> getUpDeptRolesUsers(String deptId, String condition, Boolean recursion)
    throws SQLException
  {
    if (!condition.trim().startsWith(SQLSTART)) {
      condition = " and " + condition;
    }
    List<String> ret = new ArrayList();
    String parentId = this.workFlowMapper.getParentDeptid(deptId);
    if (parentId == null) {
      return ret;
    }
    List<UserDeptRole> users = this.workFlowMapper.getDeptRole(parentId, condition);
    if (users.size() == 0)
    {
      ret = getDeptRolesUsers(parentId, condition);
      if ((ret.size() == 0) && (recursion.booleanValue())) {
        ret = getUpDeptRolesUsers(parentId, condition, Boolean.valueOf(true));
      }
    }
    // Reached with a non-empty users list only when the first parent query matched; otherwise
    // users is empty and ret comes from the fallback above.
    for (UserDeptRole u : users)
    {
      ret.add(WorkFlowUtil.getUserAssign(u));
    }
    return ret;
  }
  
  public List<String> getUsers(String condition)
    throws SQLException
  {
    return getUsers(condition, null);
  }
  
  /**
   * Duplicate assignment strings are dropped and the first occurrence keeps its place in the list.
   */
  public List<String> getUsers(String condition, Map<String, ?> params)
    throws SQLException
  {
    List<String> ret = new ArrayList();
    if (!condition.trim().startsWith(SQLSTART)) {
      condition = " and " + condition;
    }
    List<UserDeptRole> users = this.workFlowMapper.getUsers(sqlParams("condition", condition, params));
    for (UserDeptRole u : users)
    {
      String str = WorkFlowUtil.getUserAssign(u);
      if (ret.indexOf(str) == -1) {
        ret.add(str);
      }
    }
    return ret;
  }
  
  /**
   * Returns the first entry in insertion order; an empty map makes next() throw
   * NoSuchElementException.
   */
  public <K, V> Map.Entry<K, V> getHead(LinkedHashMap<K, V> map)
  {
    return map.entrySet().iterator().next();
  }
  
  /**
   * 交给 mapper 的参数：name 为 sql 文本，其中的 #{变量名} 由 MyBatis 按 params 中的值绑定
   */
  private static Map<String, Object> sqlParams(String name, String sql, Map<String, ?> params)
  {
    Map<String, Object> ret = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
    ret.put(name, sql);
    return ret;
  }
  
  /**
   * Keeps only the first column of each row, taken as the first key in the row's iteration order
   * and cast to String; rows with no columns add nothing.
   */
  public List<String> getAssignByExecSql(String sql, Map<String, ?> params)
  {
    List<LinkedHashMap<String, Object>> result = this.workFlowMapper.execSql(sqlParams("sql", sql, params));
    List<String> rets = new ArrayList();
    for (LinkedHashMap<String, Object> row : result)
    {
      Iterator iterator = row.keySet().iterator();
      if (iterator.hasNext())
      {
        String key = (String)iterator.next();
        rets.add((String)row.get(key));
      }
    }
    return rets;
  }
  
  /**
   * Same first-column extraction as getAssignByExecSql.
   */
  public List<String> getExecSql(String sql, Map<String, ?> params)
  {
    List<LinkedHashMap<String, Object>> result = this.workFlowMapper.execSql(sqlParams("sql", sql, params));
    List<String> rets = new ArrayList();
    for (LinkedHashMap<String, Object> row : result)
    {
      Iterator iterator = row.keySet().iterator();
      if (iterator.hasNext())
      {
        String key = (String)iterator.next();
        rets.add((String)row.get(key));
      }
    }
    return rets;
  }
  
  public Boolean hasRole(String orgId, String roleCode)
    throws SQLException
  {
    return Boolean.valueOf(this.workFlowMapper.getRoleCount(orgId, roleCode).intValue() > 0);
  }
  
  /**
   * Runs the SQL through JDBC rather than MyBatis, so "#{orgId}" is rewritten to ":orgId" for
   * NamedParameterJdbcTemplate. Each row contributes its first column value under that column's
   * label, so all values usually collect under one key, and duplicates are kept.
   */
  public Multimap<String, String> getVaAssignByExecSql(String sql, Map<String, ?> params)
  {
    final Multimap<String, String> ret = ArrayListMultimap.create();
    
    // #{变量名} 换成命名参数 :变量名，取 params 中的值
    new NamedParameterJdbcTemplate(this.jdbcTemplate).query(sql.replaceAll("#\\{(\\w+)\\}", ":$1"), params, new RowCallbackHandler()
    {
      public void processRow(ResultSet rs)
        throws SQLException
      {
        ResultSetMetaData md = rs.getMetaData();
        ret.put(md.getColumnLabel(1), rs.getString(1));
      }
    });
    return ret;
  }
  
  public void execSqlNoResult(String sql, Map<String, ?> params)
  {
    this.workFlowMapper.execSqlNoResult(sqlParams("sql", sql, params));
  }
  
  /**
   * Missing codes are not cached, so each later call for an unknown id queries the mapper again.
   */
  public String getRoleCode(String roleId)
  {
    if (this.roles.containsKey(roleId)) {
      return this.roles.get(roleId);
    }
    String ret = this.workFlowMapper.getRoleCode(roleId);
    //查不到的不缓存（ConcurrentHashMap 不收 null）
    if (ret != null) {
      this.roles.put(roleId, ret);
    }
    return ret;
  }
  
  public String getOrgName(String orgId)
  {
    return this.workFlowMapper.getOrgName(orgId);
  }
  
  public String getDeptName(String deptId)
  {
    return this.workFlowMapper.getDeptName(deptId);
  }
  
  public String getRoleName(String roleId)
  {
    if (this.roleNames.containsKey(roleId)) {
      return this.roleNames.get(roleId);
    }
    String ret = this.workFlowMapper.getRoleName(roleId);
    if (ret != null) {
      this.roleNames.put(roleId, ret);
    }
    return ret;
  }
  
  /**
   * Unlike the other caches, a missing code is stored as "", so the first call returns null and
   * later calls for the same id return "".
   */
  public String getDeptCode(String deptId)
  {
    if (this.depts.containsKey(deptId)) {
      return this.depts.get(deptId);
    }
    String ret = this.workFlowMapper.getDeptCode(deptId);
    this.depts.put(deptId, ret == null ? "" : ret);
    return ret;
  }
  
  public String getUserCode(String userId)
  {
    if (this.users.containsKey(userId)) {
      return this.users.get(userId);
    }
    String ret = this.workFlowMapper.getUserCode(userId);
    if (ret != null) {
      this.users.put(userId, ret);
    }
    return ret;
  }
  
  public String getOrgCode(String orgId)
  {
    if (this.orgs.containsKey(orgId)) {
      return this.orgs.get(orgId);
    }
    String ret = this.workFlowMapper.getOrgCode(orgId);
    if (ret != null) {
      this.orgs.put(orgId, ret);
    }
    return ret;
  }
  
  /**
   * A comma-separated input is split and each part resolved on its own; the joined result is not
   * cached, but each part is. A single assignment is split on "_" and needs at least four parts:
   * index 1 is the department, 2 the role and 3 the user, while index 0 is unused. For
   * "x_D1_R1_U1" the names of user U1, role R1 and department D1 go into LOG_USER_FORMAT. A
   * missing name becomes "", and a missing department also drops its leading "-".
   */
  public String getUserStr(String assigneds)
  {
    String ret = "";
    if (UserStrList.containsKey(assigneds)) {
      return UserStrList.get(assigneds);
    }
    if (assigneds.contains(","))
    {
      for (String s : assigneds.split(",")) {
        ret = ret == "" ? getUserStr(s) : ret + "," + getUserStr(s);
      }
      return ret;
    }
    String[] ids = assigneds.split("_");
    String deptId = ids[1];
    String roleId = ids[2];
    String userId = ids[3];
    String deptname = this.workFlowMapper.getDeptName(deptId);
    String username = this.workFlowMapper.getUserName(userId);
    String roleName = this.workFlowMapper.getRoleName(roleId);
    ret = String.format(WorkFlowConst.LOG_USER_FORMAT, new Object[] { username == null ? "" : username, roleName == null ? "" : roleName, deptname == null ? "" : "-" + deptname });
    
    UserStrList.put(assigneds, ret);
    return ret;
  }
  
  /**
   * Joins the display string of each assignment with commas, in list order.
   */
  public String getUserStr(List<String> assigneds)
  {
    String ret = "";
    for (String u : assigneds) {
      ret = ret == "" ? getUserStr(u) : ret + "," + getUserStr(u);
    }
    return ret;
  }
  
  /**
   * Uses each identity link's user id as the assignment string.
   */
  public String getUserStr(Set<IdentityLink> assigneds)
  {
    String ret = "";
    for (IdentityLink u : assigneds) {
      ret = ret == "" ? getUserStr(u.getUserId()) : ret + "," + getUserStr(u.getUserId());
    }
    return ret;
  }
  
  /**
   * A null task gives "". The display string comes from the assignee when it is not blank,
   * otherwise from the candidate links, and is formatted with the task name and the comment.
   */
  public String getCommantStr(TaskEntity task, String comment)
  {
    String ret = "";
    String assignedName = "-";
    if (task == null) {
      return ret;
    }
    if (StringUtils.isNotBlank(task.getAssignee())) {
      assignedName = getUserStr(task.getAssignee());
    } else {
      assignedName = getUserStr(task.getCandidates());
    }
    ret = String.format(WorkFlowConst.LOG_FORMAT, new Object[] { task == null ? "-" : task.getName(), assignedName, comment });
    return ret;
  }
  
  /**
   * Overwrites the text of the first comment the task service returns for the task through the
   * mapper; a task without comments gets a new one instead.
   */
  public void updateComment(String taskId, String processInstanceId, String comment)
  {
    List<Comment> comments = getTaskService().getTaskComments(taskId);
    if (comments.size() > 0) {
      this.workFlowMapper.updateCommentById(comments.get(0).getId(), comment);
    } else {
      getTaskService().addComment(taskId, processInstanceId, comment);
    }
  }
  
  public void addComment(String taskId, String processInstanceId, String comment)
  {
    getTaskService().addComment(taskId, processInstanceId, comment);
  }
  
  public String getParentDeptId(String deptId)
  {
    return this.workFlowMapper.getParentDeptid(deptId);
  }
  
  /**
   * Joins distinct user ids from the task's historic identity links with commas. An id is skipped
   * when it already occurs anywhere in the joined text, including inside a longer id.
   */
  public String getIdentityLinksForTask(String taskId)
  {
    List<HistoricIdentityLink> users = getHistoryService().getHistoricIdentityLinksForTask(taskId);
    String ret = "";
    for (HistoricIdentityLink u : users) {
      if (!ret.contains(u.getUserId())) {
        ret = ret + (ret == "" ? u.getUserId() : new StringBuilder().append(",").append(u.getUserId()).toString());
      }
    }
    return ret;
  }
  
  /**
   * Historic tasks of the process instance, newest task id first.
   */
  public List<HistoricTaskInstance> getHistoricInstance(String processInstanceId)
  {
    return getHistoryService().createHistoricTaskInstanceQuery().processInstanceId(processInstanceId).orderByTaskId().desc().list();
  }
  
  public List<String> getAllAssignes(String processInstanceId)
  {
    return this.workFlowMapper.getAllAssignes(processInstanceId);
  }
  

  public String getOrgId(String orgCode)
  {
    return this.workFlowMapper.getOrgId(orgCode);
  }
  



  public String getParentOrgId(String orgId)
  {
    if (null == orgId) {
      return null;
    }
    return this.workFlowMapper.getParentOrgId(orgId);
  }

/**
 * A parent id of "root" in any letter case becomes null before the query; the resource's filter
 * condition is passed alongside it.
 */
public List<BdOrg> findOrglist(String parentId,String resid){

	 String rootName = "root";
	 	if (null != parentId && parentId.equalsIgnoreCase(rootName)){ 
	 		parentId = null;
	 	
		 	
	 	
	  }
	  
	 	return  this.workFlowMapper.getOrgs(parentId, getOrgCondition(resid));
	
}

/**
 * 资源的数据过滤条件：资源的过滤脚本，没有时取 ORG 键的
 */
private String getOrgCondition(String resid) {
	if (StringUtils.isBlank(resid)) {
		return null;
	}
	String condition = SqlUtils.getCondition(resid);
	return StringUtils.isBlank(condition) ? SqlUtils.getConditionByKey(resid, "ORG") : condition;
}

public BdOrg getOrgInfoById(String id) {
	return bdOrgMapper.selectByPrimaryKey(id);
}

@Override
public List<BdOrg> getTop1Org() {
	return  null;
}
//Org及其部门集合
@Override
public List<OrgDeptTreeNode> findorgDeptListByParentId(String parentId, String resid, String keyvalue, String startFlag) {
	return workFlowMapper.getOrgDeptTreeByParentId(parentId,keyvalue,startFlag,getOrgCondition(resid));
}

/**
 * A blank RWID gets a new UUID first. Without a parent, the path is just the org's own id. With a
 * parent, one fixed parent id is refused, the parent is marked non-leaf (SYS_ISLEAF 0), and the
 * new id is appended to the SYS_PARENTS the caller set; e.g. "P1" with id "N1" becomes "P1_N1".
 * The parent update comes before the OBJCODE check, so a failed check relies on the transaction's
 * rollback for any exception to undo it. The main row is inserted before the extension row.
 */
@Override
public BdOrg addEntity(BdOrg bdOrg) throws Exception {
    String rwid = bdOrg.getRWID();
    if (StringUtils.isBlank(rwid)) {
      rwid = UtilServiceImpl.getUUID();
      bdOrg.setRWID(rwid);
    }
    String pid = bdOrg.getSYS_PARENTID();
    if (StringUtils.isBlank(pid)) {
      bdOrg.setSYS_PARENTS(rwid);
    } else {
      if (pid.equals("9C876276D8884BFF94DF343E2A4EED7D")) {
        throw new Exception("通用单位下不允许增加子单位");
      }
      BdOrg parentBdOrg = new BdOrg();
      parentBdOrg.setRWID(pid);
      parentBdOrg.setSYS_ISLEAF(((short) 0));
      this.bdOrgMapper.updateByPrimaryKeySelective(parentBdOrg);
      bdOrg.setSYS_PARENTS(bdOrg.getSYS_PARENTS() + "_" + rwid);
    }
    	checkforyusuanm(bdOrg);
    	this.bdOrgMapper.insertSelective(bdOrg);
    	this.bdOrgMapper.insertSelectiveExt(bdOrg);
    return bdOrg;
}

/**
 * Throws when OBJCODE is non-null, differs from the stored row's code, and some org already has
 * it. An org not yet stored is compared against an empty org, so any non-null code is checked. A
 * null OBJCODE skips the check.
 */
private void checkforyusuanm(BdOrg bdOrg) throws Exception
{
    BdOrg oldbdOrg = this.bdOrgMapper.selectByPrimaryKey(bdOrg.getRWID());
    if (null == oldbdOrg) {
      oldbdOrg = new BdOrg();
    }
    if (null != bdOrg.getOBJCODE()) {
      if (!bdOrg.getOBJCODE().equals(oldbdOrg.getOBJCODE())) {
        if (this.bdOrgMapper.selectList(ImmutableMap.of("OBJCODE", bdOrg.getOBJCODE())).size() > 0) {
          throw new Exception("单位预算码[" + bdOrg.getOBJCODE() + "]已经存在，请重新填写");
        }
      }
    }
}


public List<String> findAssignedsByCondition(String condition) {
    return this.workFlowMapper.selectAssigneds(condition);
  }

/**
 * Wraps RWID in % for a LIKE match, e.g. "A1" becomes "%A1%", and writes it into the caller's map
 * as "parentid".
 */
public List<BdOrg> findAllBdOrgsByPid(Map<String, Object> params) {
    
    if (params.containsKey("RWID"))
    {
      String parentid = "%" + params.get("RWID").toString() + "%";
      params.put("parentid", parentid);
    }
    return this.bdOrgMapper.selectAllBdOrgsByPid(params);
}

/**
 * Checks OBJCODE first, then updates the extension row and the main row; only the main row's
 * update count is returned.
 */
public int modify(BdOrg entity) throws Exception 
{
  checkforyusuanm(entity);
    this.bdOrgMapper.updateByPrimaryKeySelectiveExt(entity);
      return this.bdOrgMapper.updateByPrimaryKeySelective(entity);
}

/**
 * The config value for this id under a fixed key chooses the mode. Any value other than "1",
 * including null, deletes the extension row and then the main row; "1" keeps both rows and sets
 * SYS_STATUS to 1.
 */
public int removeById(String id) throws Exception 
{
String value = Context.getInstance().config.getConfig(id, "A0ACBE9981744B54956E6F0E42CA0A83");
if (!"1".equals(value))
{
  this.bdOrgMapper.deleteByPrimaryKeyExt(id);
  return this.bdOrgMapper.deleteByPrimaryKey(id);
}
BdOrg org = new BdOrg();
org.setRWID(id);
org.setSYS_STATUS(Short.valueOf((short)1));
return this.bdOrgMapper.updateByPrimaryKeySelective(org);
}
/**
 * Saves the moved org, then rewrites the path of each org returned for parentid = its RWID,
 * skipping the moved org itself. The part of a child's path after the moved org's id (taken as 32
 * characters) is appended to the moved org's new path. For example, child path "A_B_C" with B now
 * at "X_B" becomes "X_B" + "_C" = "X_B_C".
 */
public void modifyDeptOnDrag(BdOrg bdOrg)
{
    this.bdOrgMapper.updateByPrimaryKeySelective(bdOrg);
    
  
    Map<String, Object> params = new HashMap(1);
    
    params.put("parentid", bdOrg.getRWID());
    
    List<BdOrg> childBdOrgs = this.bdOrgMapper.selectAllBdOrgsByPid(params);
    
    for (BdOrg childBdOrg : childBdOrgs)
    {
      if (childBdOrg.getRWID().equals(bdOrg.getRWID()))
      {
      }
      else
      {
        String sysParents = childBdOrg.getSYS_PARENTS();
        int position = sysParents.indexOf(bdOrg.getRWID());
        sysParents = bdOrg.getSYS_PARENTS() + sysParents.substring(position + 32, sysParents.length());
        childBdOrg.setSYS_PARENTS(sysParents);
        this.bdOrgMapper.updateByPrimaryKeySelective(childBdOrg);
      }
    }
  }

/**
 * Returns null rather than an empty list when nothing matches; a non-blank keyword is matched as
 * "%keyword%".
 */
public List<OrgDeptTreeNode> findorgDeptListByKeyValue(String keyvalue, String resid, Boolean isnotuseddept) {
	List<OrgDeptTreeNode> newdataList=new ArrayList<OrgDeptTreeNode>();
    if (StringUtils.isBlank(keyvalue)) {
      keyvalue = null;
    } else {

      keyvalue = new StringBuilder().append("%").append(keyvalue).append("%").toString();
    }
    List<OrgDeptTreeNode> dataList = this.workFlowMapper.selectOrgDept(keyvalue, isnotuseddept, getOrgCondition(resid));
    String rwids = "";
    String orgids = "";
    if (dataList.size() == 0) {
      return null;
    }
    // Collects every id on each matched node's path as a quoted, comma-joined list, e.g.
    // "'A','B',". For department nodes the owning org's path is added too, while org nodes are
    // also listed in orgids. An id is skipped when it already occurs in the text.
    for (OrgDeptTreeNode node : dataList)
    { String sysparents = node.getSYS_PARENTS();
      String[] sysparentslist = sysparents.split("_");
      for (String rwid : sysparentslist)
      {
        if (!rwids.contains(rwid)) {
          rwids = rwids + "'" + rwid + "'" + ",";
        }
      }
      String orgid = node.getORGID();
      if (!node.getEXPANDPROPERTY().equals("org"))
      {
        BdOrg bdOrg = this.bdOrgMapper.selectByPrimaryKey(orgid);
        if (bdOrg != null)
        {
          sysparents = bdOrg.getSYS_PARENTS();
          sysparentslist = sysparents.split("_");
          for (String rwid : sysparentslist)
          {
            if (!rwids.contains(rwid)) {
              rwids = rwids + "'" + rwid + "'" + ",";
            }
          }
        }
      }
      else
      {
        orgids = orgids + "'" + orgid + "'" + ",";
      }
    }
    if (rwids.length() > 0) {
      rwids = rwids.substring(0, rwids.length() - 1);
    }
    // Department nodes are loaded only when at least one org matched, and come before the org
    // nodes in the result.
    if (orgids.length() > 0)
    {
      orgids = orgids.substring(0, orgids.length() - 1);
      List<OrgDeptTreeNode> deptTreeNodesList = this.bdDeptMapper.selectDeptTreeByOrgids(orgids, rwids);
      newdataList.addAll(deptTreeNodesList);
    }
    List<OrgDeptTreeNode> orgTreeNodesList = this.workFlowMapper.selectOrgDeptTreeByRWID(rwids);
    newdataList.addAll(orgTreeNodesList);
	return newdataList;
}

/**
 * Every id is checked before any deletion, so one failing id stops the whole batch.
 */
@Override
public int removeByIds(List<String> ids)  throws Exception  {
    for (String id : ids) {
      checkfordel(id);
    }
	return super.removeByIds(ids);
}

/**
 * An id with no stored org passes. The fixed id is refused, and so is an org that still has child
 * orgs or any department whose ORGID is its id.
 */
private void checkfordel(String id) throws Exception
{
    BdOrg org = this.bdOrgMapper.selectByPrimaryKey(id);
    if (org == null) {
      return;
    }
    if ("9C876276D8884BFF94DF343E2A4EED7D".equals(id)) {
      throw new Exception("选择的记录中包含有通用单位不能一起删除！");
    }
    List<BdOrg> list = this.workFlowMapper.getOrgs(org.getRWID(), null);
    if (list.size() > 0) {
      throw new Exception("单位[" + org.getOBJNAME() + "]存在下属单位，请先删除下属单位！");
    }
    Map<String, Object> map = new HashMap(2);
    map.put("ORGID", org.getRWID());
    map.put("ORGID", org.getRWID());
    List<BdDept> bdeptlist = this.bdDeptMapper.selectList(map);
    if (bdeptlist.size() > 0) {
      throw new Exception("单位[" + org.getOBJNAME() + "]已经存在部门，请先删除部门再删除该单位！");
    }
}

@Override
public List<BdOrg> findOrgByUser(String userId) {
	return bdOrgMapper.selectOrgByUser(userId);
}
}
