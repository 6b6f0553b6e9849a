package com.ralmedex.z1.core.security.service;

import com.google.common.collect.Multimap;
import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.entity.OrgDeptTreeNode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.IdentityLink;

/**
 * 服务接口
 */
public interface CoreOrgService extends BaseService<BdOrg> {

	/**
	 * Returns user ids as strings, one per entry.
	 */
	List<String> getDeptRolesUsers(String deptId, String condition) throws SQLException;

	/**
	 * recursive is a Boolean object, so null is a third possible value besides true and false.
	 */
	List<String> getUpDeptRolesUsers(String deptId, String condition, Boolean recursive) throws SQLException;

	/**
	 * Returns a Boolean object rather than a primitive; callers unboxing it need a non-null value.
	 */
	Boolean hasRole(String orgId, String roleCode) throws SQLException;

	List<String> getUsers(String orgId) throws SQLException;

	/**
	 * condition 中的 #{变量名} 作为 sql 参数，取 params 中同名的值
	 */
	List<String> getUsers(String condition, Map<String, ?> params) throws SQLException;

	/**
	 * Each of these takes a complete SQL string built by the caller; its #{变量名} are bound as
	 * parameters from params.
	 */
	List<String> getAssignByExecSql(String sql, Map<String, ?> params);

	/**
	 * A Multimap keeps every value for a repeated key instead of overwriting earlier ones.
	 */
	Multimap<String, String> getVaAssignByExecSql(String sql, Map<String, ?> params);

	List<String> getExecSql(String sql, Map<String, ?> params);

	/**
	 * Returns nothing; use getExecSql when rows are needed.
	 */
	void execSqlNoResult(String sql, Map<String, ?> params);

	String getUserCode(String userId);

	String getRoleCode(String roleId);
	
    String getDeptCode(String deptId);
    
    String getDeptName(String deptId);


	/**
	 * 根据角色的id返回角色的名称
	 * @param roleId
	 * @return
	 */
    String getRoleName(String roleId);


	/**
	 * 根据组织机构的id返回机构的名称
	 * @param orgId
	 * @return
	 */
    String getOrgName(String orgId);

	/**
	 * 根据部门来获取组织机构
	 * @param deptId
	 * @return
	 */
     String getOrgId(String deptId);

     String getParentOrgId(String orgId);

	/**
	 * 根据组织机构的id返回组织机构的编码
	 * @param orgId
	 * @return
	 */
    String getOrgCode(String orgId);

    /**
     * Returns a list even though the name refers to a single top entry.
     */
    List<BdOrg> getTop1Org();
    //根据assignees的SQL表达式,还原为名称
    String getUserStr(List<String> arr);

    //根据assignees的SQL表达式,还原为名称
    String getUserStr(Set<IdentityLink> identityLinks);

    /**
     * Three getUserStr overloads take a list, identity links or one assignee string; the argument
     * type picks the overload.
     */
    String getUserStr(String assignee);

    /**
     * The comment text is passed in by the caller.
     */
    String getCommantStr(TaskEntity task, String comment);

    /**
     * 修改审批意见
     * @param processInstanceId    流程实例id
     * @param userId        任务审批人员
     * @param commentStr    修改审批意见
     */
    void updateComment(String processInstanceId, String userId, String commentStr);

    /**
     * 添加审批意见
     * @param processInstanceId
     * @param userId
     * @param commentStr
     */
    void addComment(String processInstanceId, String userId, String commentStr);

    String getParentDeptId(String deptId);

    /**
     * Takes one string argument.
     */
    String getIdentityLinksForTask(String taskId);
    //根据实例,返回历史任务列表
    List<HistoricTaskInstance> getHistoricInstance(String procInstId);
    
    List<String> getAllAssignes(String procInstId);


    /**
     * Argument order is parent id first, then resource id.
     */
    List<BdOrg> findOrglist(String parentId, String resid);

    BdOrg getOrgInfoById(String orgid);
    
    //查询(机构+部门) 树
    List<OrgDeptTreeNode> findorgDeptListByParentId(String parentId, String resid, String keyvalue, String startFlag);

    //根据指定节点获取后续节点
    List<String> findAssignedsByCondition(String code);

	/**
	 * Filters come in as map keys.
	 */
	List<BdOrg> findAllBdOrgsByPid(Map<String, Object> condMap);

	/**
	 * Receives the whole BdOrg after a drag in the tree.
	 */
	void modifyDeptOnDrag(BdOrg bdOrg);

	//级联查询 查询单位及下级单位
	List<OrgDeptTreeNode> findorgDeptListByKeyValue(String keyword, String resid, Boolean notAll);
	
	//查询人员负责的单位列表
	List<BdOrg> findOrgByUser(String userid);
}
