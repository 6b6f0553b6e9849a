/*
 * A role record joined with one row of its per-organization detail. RWID, number, name, level,
 * owning organization and overall visibility come from the role, while MXRWID and MXVISIBILITY
 * carry the detail row for one organization. It maps to table CORE_ROLE.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 角色（各单位可见性在角色明细表）
 */
public class CoreRole extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 角色编号（数字）
	 */
	private String OBJCODE;

	/**
	 * 角色名称
	 */
	private String OBJNAME;

	/**
	 * 角色级别（1为不分部门）
	 */
	private Integer ROLELEV;

	/**
	 * 所属单位ID
	 */
	private String ORGID;

	/**
	 * 是否可见 1是 0否
	 */
	private Short VISIBILITY;

	/**
	 * 角色明细主键
	 */
	private String MXRWID;

	/**
	 * 角色明细：在该单位是否可见 1是 0否
	 */
	private Short MXVISIBILITY;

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

	public Integer getROLELEV() {
		return ROLELEV;
	}

	public void setROLELEV(Integer ROLELEV) {
		this.ROLELEV = ROLELEV;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

	public Short getVISIBILITY() {
		return VISIBILITY;
	}

	public void setVISIBILITY(Short VISIBILITY) {
		this.VISIBILITY = VISIBILITY;
	}

	public String getMXRWID() {
		return MXRWID;
	}

	public void setMXRWID(String MXRWID) {
		this.MXRWID = MXRWID;
	}

	/**
	 * Visibility in one organization is held apart from VISIBILITY, so the two flags can differ
	 * for the same role.
	 */
	public Short getMXVISIBILITY() {
		return MXVISIBILITY;
	}

	public void setMXVISIBILITY(Short MXVISIBILITY) {
		this.MXVISIBILITY = MXVISIBILITY;
	}

	/**
	 * Fills the inherited table-name field with CORE_ROLE on each call and returns it.
	 */
	public String getMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_ROLE";
		return this.MAINTABLENAME_ZLFW;
	}

}
