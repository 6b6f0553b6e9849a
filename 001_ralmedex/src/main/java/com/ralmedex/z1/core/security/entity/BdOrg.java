/*
 * An organization record in a tree, with a unique budget code, a name and a short name.
 * SYS_PARENTID and SYS_PARENTS hold the parent and the underscore-joined ancestor path, and a
 * SYS_STATUS of 1 marks a logical delete. It maps to table BD_ORG.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 单位（机构）
 */
public class BdOrg extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 单位编号（预算代码，唯一）
	 */
	private String OBJCODE;

	/**
	 * 单位名称
	 */
	private String OBJNAME;

	/**
	 * 简称
	 */
	private String JIANC;

	/**
	 * 上级单位ID
	 */
	private String SYS_PARENTID;

	/**
	 * 上级路径，ID 以 _ 连接，末尾为自身ID
	 */
	private String SYS_PARENTS;

	/**
	 * 是否末级 1是 0否
	 */
	private Short SYS_ISLEAF;

	/**
	 * 状态 1为逻辑删除
	 */
	private Short SYS_STATUS;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getOBJCODE() {
		return OBJCODE;
	}

	public void setOBJCODE(String OBJCODE) {
		this.OBJCODE = OBJCODE;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME;
	}

	public String getJIANC() {
		return JIANC;
	}

	public void setJIANC(String JIANC) {
		this.JIANC = JIANC;
	}

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String SYS_PARENTID) {
		this.SYS_PARENTID = SYS_PARENTID;
	}

	/**
	 * For example, organization B directly under A stores A_B.
	 */
	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String SYS_PARENTS) {
		this.SYS_PARENTS = SYS_PARENTS;
	}

	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	public void setSYS_ISLEAF(Short SYS_ISLEAF) {
		this.SYS_ISLEAF = SYS_ISLEAF;
	}

	public Short getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Short SYS_STATUS) {
		this.SYS_STATUS = SYS_STATUS;
	}

	/**
	 * Like the department entity, this writes BD_ORG into the inherited field on each call before
	 * returning it.
	 */
	public String getMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "BD_ORG";
		return this.MAINTABLENAME_ZLFW;
	}

}
