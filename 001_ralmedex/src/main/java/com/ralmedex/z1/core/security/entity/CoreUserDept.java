/*
 * Holds one row linking USERID to DEPTID with the role held there, as a plain bean whose setters
 * store every value exactly as passed, without the trimming CoreUser does. getMAINTABLENAME_ZLFW
 * pins the inherited table-name field to "CORE_USERDEPT" each time it is read.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 用户部门关系
 */
public class CoreUserDept extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String RWID;

	private String USERID; // 用户ID
	private String DEPTID; // 部门ID
	private String ROLEID; // 角色ID
	private String ORGID; // 机构
	private Short ISZFZ; // 是否主副职1：主职 0：副职
	private String DEPTNAME; // 部门名称
	private String ROLECODE; // 角色编码
	private String ROLENAME; // 角色名称
	/**
	 * Integer, so an unset level reads as null rather than 0, and callers comparing levels must
	 * handle null.
	 */
	private Integer ROLELEV;
	private String DEPTCODE;

	public String getRWID() {
		return this.RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getUSERID() {
		return this.USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}

	public String getDEPTID() {
		return this.DEPTID;
	}

	public void setDEPTID(String DEPTID) {
		this.DEPTID = DEPTID;
	}

	public String getROLEID() {
		return this.ROLEID;
	}

	public void setROLEID(String ROLEID) {
		this.ROLEID = ROLEID;
	}

	public String getORGID() {
		return this.ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

	public Short getISZFZ() {
		return this.ISZFZ;
	}

	public void setISZFZ(Short ISZFZ) {
		// The existing comment gives 1 and 0, but the setter does not enforce them, so any short
		// value or null is stored.
		this.ISZFZ = ISZFZ;
	}

	public String getDEPTNAME() {
		return this.DEPTNAME;
	}

	public void setDEPTNAME(String DEPTNAME) {
		this.DEPTNAME = DEPTNAME;
	}

	public String getROLECODE() {
		return this.ROLECODE;
	}

	public void setROLECODE(String ROLECODE) {
		this.ROLECODE = ROLECODE;
	}

	public String getROLENAME() {
		return this.ROLENAME;
	}

	public void setROLENAME(String ROLENAME) {
		this.ROLENAME = ROLENAME;
	}

	public String getMAINTABLENAME_ZLFW() {
		// Reassigned on every read, so the returned name is always "CORE_USERDEPT".
		this.MAINTABLENAME_ZLFW = "CORE_USERDEPT";
		return this.MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_USERDEPT";
	}

	public Integer getROLELEV() {
		return ROLELEV;
	}

	public void setROLELEV(Integer ROLELEV) {
		this.ROLELEV = ROLELEV;
	}

	public String getDEPTCODE() {
		return DEPTCODE;
	}

	public void setDEPTCODE(String DEPTCODE) {
		this.DEPTCODE = DEPTCODE;
	}

}
