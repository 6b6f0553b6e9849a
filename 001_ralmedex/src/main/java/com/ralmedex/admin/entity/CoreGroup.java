/*
 * Serializable record of a permission group, holding only a key and a name with plain accessors.
 * It inherits the logging fields of BaseEntity.
 */
package com.ralmedex.admin.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 权限组
 */
public class CoreGroup extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 权限组名称
	 */
	private String OBJNAME;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME;
	}

}
