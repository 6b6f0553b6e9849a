/*
 * Bean for one link between a user, a unit, a department and a role, used when workflow handlers
 * are assigned. It extends BaseEntity, adds the four ids, the role code and the role level, and no
 * setter checks its input.
 */
package com.ralmedex.z1.core.workflow.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 用户-单位-部门-角色 关系（工作流指派处理人用）
 */
public class UserDeptRole extends BaseEntity {

	/**
	 * Fixed serial version, so serialized instances stay readable while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String orgid;

	private String deptid;

	private String roleid;

	private String userid;

	private String rolecode;

	/** 角色级别，1 为一级角色 */
	private Integer rolelev;

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRolecode() {
		return rolecode;
	}

	public void setRolecode(String rolecode) {
		this.rolecode = rolecode;
	}

	public Integer getRolelev() {
		return rolelev;
	}

	public void setRolelev(Integer rolelev) {
		this.rolelev = rolelev;
	}
}
