/*
 * Link record that ties one permission group to one role-department entry by storing both IDs as
 * strings under its own key. It has no logic beyond getters and setters, and nothing checks that
 * either ID exists.
 */
package com.ralmedex.admin.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 权限组与角色部门的关系
 */
public class CoreGroupRole extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 角色部门ID（CORE_USERDEPT.RWID）
	 */
	private String ROLE_DEP_ID;

	/**
	 * 权限组ID
	 */
	private String GROUP_ID;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getROLE_DEP_ID() {
		return ROLE_DEP_ID;
	}

	public void setROLE_DEP_ID(String ROLE_DEP_ID) {
		this.ROLE_DEP_ID = ROLE_DEP_ID;
	}

	public String getGROUP_ID() {
		return GROUP_ID;
	}

	public void setGROUP_ID(String GROUP_ID) {
		this.GROUP_ID = GROUP_ID;
	}

}
