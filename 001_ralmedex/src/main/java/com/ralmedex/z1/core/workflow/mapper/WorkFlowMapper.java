/*
 * MyBatis mapper for the workflow module's own queries. It looks up names and codes of users,
 * organisations, departments and roles by id, builds organisation and department tree nodes, and
 * reads workflow logs, assignees and task counts. It also rewrites task comments. Several queries
 * take a free-form condition string next to their key arguments, and execSql and execSqlNoResult
 * run SQL text passed in at call time.
 */
package com.ralmedex.z1.core.workflow.mapper;

import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.entity.OrgDeptTreeNode;
import com.ralmedex.z1.core.workflow.entity.UserDeptRole;
import com.ralmedex.z1.core.workflow.entity.Workflowlog;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface WorkFlowMapper {

	/**
	 * 根据部门ID和角色名称(模糊)获取部门角色
	 * 
	 * @param detpid
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	List<UserDeptRole> getDeptRole(@Param("detpid") String detpid, @Param("condition") String condition) throws SQLException;
	
	List<Workflowlog> getWorkflowlog(String processInstanceId) throws SQLException;
	
	/**
	 * params 中 condition 为条件，其中的 #{变量名} 取 params 中同名的值
	 */
	List<UserDeptRole> getUsers(Map<String, Object> params) throws SQLException;
	
	
	
	String getParentDeptid(String deptID);
	
	String getUserName(String userid);
	
	String getOrgName(String orgid);	
	
	String getOrgId(String orgcode);
	
	String getParentOrgId(String orgid);
	
	String getDeptName(String deptid);
	
	String getRoleName(String roleid);
	
	String getOrgCode(String orgId);
	
	String getDeptCode(String deptid);
	
	String getRoleCode(String roleid);
	
	String getUserCode(String userId);
	
	/**
	 * Runs the SQL text in params under "sql", its #{变量名} bound from params; each row is a
	 * LinkedHashMap, so columns keep their select order.
	 */
	List<LinkedHashMap<String, Object>> execSql(Map<String, Object> params);
	
	/**
	 * Uses the same params contract as execSql, for statements whose rows are not returned.
	 */
	void execSqlNoResult(Map<String, Object> params);
	
	List<BdOrg> getOrgs(@Param("RWID")String rwID, @Param("condition") String condition);
	
	List<OrgDeptTreeNode> getOrgDeptTreeByParentId(
			@Param("sysParendId")String parentSysDeptId, 
			@Param("keyvalue")String keyValue, 
			@Param("startFlag")String startFlag, @Param("condition") String condition);

	List<OrgDeptTreeNode> selectOrgDeptTreeByRWID(
			@Param("rwid")String rwId);

	/**
	 * Integer rather than int, so the result is null when the statement returns no row.
	 */
	Integer getRoleCount(
			@Param("orgId")String orgId, 
			@Param("roleCode")String roleCode);
	
	void updateComment(@Param("taskId")String taskId, 
			@Param("processid")String processid, @Param("comment")String comment);
	
	void updateCommentById(@Param("id")String id, @Param("comment")String comment);

	List<String> getAllAssignes(@Param("processid") String processid);
	
	List<ModelEntity> getProcessModelByFunctionId(@Param("functionId")String functionId);
	
	List<Map<String, Object>> selectDaib(@Param("userid")String userid);
	
	List<Map<String, String>> selectOrgRunTask(Map<String, Object> orgIds);
	
    List<Map<String, Object>> selectModelBykey(String key);
    
    List<String> selectAssigneds(@Param("condition")String condition);
    
    List<OrgDeptTreeNode> selectOrgDept(
			@Param("keyvalue")String keyValue, 
			@Param("isnotuseddept")Boolean isnotuseddept, @Param("condition") String condition);
    /**
     * 查询用户任务数量
     * @param userid
     * @return
     */
    int selectTaskCountByUserid(@Param("userid")String userid);
}
