/*
 * Turns engine deployments into view objects and builds the assignee strings and log text that
 * identify a user in a workflow step. All three getUserAssign overloads funnel into
 * getFwUserAssign, taking a given role record, a given user, or the signed-in user from the shared
 * Context. generateProcessId and getUserLogStr use the separator and format from WorkFlowConst.
 */
package com.ralmedex.z1.core.workflow.util;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.workflow.entity.DeploymentVo;
import com.ralmedex.z1.core.workflow.entity.UserDeptRole;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.repository.Deployment;

public class WorkFlowUtil {
	/**
	 * Role codes are kept as three-digit strings, so their leading zeros are preserved.
	 */
	public static final String ROLE_DANWZCGLY = "004";
	public static final String ROLE_DANWLD = "005";
	public static final String ROLE_CAIWZDY = "006";
	public static final String ROLE_CUNHGLY = "010"; 
	public static final String ROLE_DANWXGLY = "016";
	
	public static List<DeploymentVo> deploymentToVo(List<Deployment> deployments) {
		// Keeps the input order; a null list throws in the loop, and an empty one yields an empty
		// list.
		List<DeploymentVo> ret = new ArrayList<DeploymentVo>();
		for (Deployment deploy : deployments) {
			ret.add(deploymentToVo(deploy));
		}
		return ret;
	}
	
	/**
	 * Deployment -> DeploymentVo
	 * @param deployment
	 * @return
	 */
	public static DeploymentVo deploymentToVo(Deployment deployment) {
		// Copies only the id, deployment time, name and tenant id.
		DeploymentVo ret = new DeploymentVo();
		ret.setId(deployment.getId());
		ret.setDeploymentTime(deployment.getDeploymentTime());
		ret.setName(deployment.getName());
		ret.setTenantId(deployment.getTenantId());
		return ret;
	}
	
	/**
	 * 获取指派人的串 
	 * @param orgId
	 * @param deptId
	 * @param roleId
	 * @param userId
	 * @return
	 */
	public static String getFwUserAssign(String orgId, String deptId, String roleId, String userId, String roleCode, Integer rolelev) {
		String ret = null;
		//如果角色为1级角色 则deptid 设置为空，可以达到 指派 处理人 到角色。
		if (rolelev.intValue() == 1) { //1级角色：取角色id 和用户id，部门令为空
				ret = orgId + "__" + roleId + "_" + userId;
		} else {
			// Other levels keep the dept, giving "O_D_R_U"; any null part is printed as "null".
			ret = orgId + "_" + deptId + '_' + roleId + "_" + userId;
		}
		return ret;
	}
	
	public static String getUserAssign(UserDeptRole user) {
		String ret = null;
		if (user == null) {
			return null;
		}
		// Passes the role record's own org, dept, role and user fields.
		ret = getFwUserAssign(user.getOrgid(), user.getDeptid(), user.getRoleid(), user.getUserid(), user.getRolecode(), user.getRolelev());
		return ret;
	}
	
	public static String getUserAssign(UserVo user) {
		String ret = null;
		if (user == null) {
			return null;
		}
		// Uses the user's current org, dept, role and level, together with the user's own id.
		ret = getFwUserAssign(user.getCurrentOrgId(), user.getCurrentDeptId(), user.getCurrentRoleId(), user.getId(), user.getCurrentRoleCode(), user.getCurrentRoleLev());
		return ret;
	}
	
	
	/**
	 * 生成ProcessID，格式为 key + "-" + orgid
	 * @param key
	 * @param orgId
	 * @return
	 */
	public static String generateProcessId(String key, String orgId) {
		// Key "K" and org "O" give "K-O".
		return key + WorkFlowConst.FLAG_BUSSKEYKEY_SPLIT + orgId;
	}
	
	public static String getUserLogStr() {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String ret = null;
		if (user != null) {
			String deptname = user.getCurrentDeptName();
			String username = user.getName();
			String roleName = user.getCurrentRoleName();
			// A missing role or dept name becomes empty text; with no current user the method
			// returns null.
			ret = String.format(WorkFlowConst.LOG_USER_FORMAT, username, null == roleName ? "" : roleName, null == deptname ? "" : deptname);
		}
		return ret;
	}
	
	/**
	 * 获取当前登录用户的指派串
	 * @return
	 */
	public static String getUserAssign() {
		// Returns null when no one is signed in.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String ret = null;
		if (user == null) {
			return null;
		}
		ret = getUserAssign(user);
		return ret;
	}
}
