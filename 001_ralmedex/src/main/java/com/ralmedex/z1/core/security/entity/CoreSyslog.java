/*
 * A system log entry with a description and remark, the module and log type, and the client IP. It
 * also records the organization, user, department and role that were current, plus the time of
 * recording. Unlike the department, organization and role entities, it has no
 * getMAINTABLENAME_ZLFW override.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 系统日志
 */
public class CoreSyslog extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 描述
	 */
	private String MIAOS;

	/**
	 * 备注
	 */
	private String BEIZ;

	/**
	 * 所属模块
	 */
	private String SUOSMKID;

	/**
	 * 日志类型
	 */
	private Short LEIX;

	/**
	 * 操作IP
	 */
	private String CAOZIP;

	/**
	 * 单位ID
	 */
	private String ORGID;

	/**
	 * 用户ID
	 */
	private String USERID;

	/**
	 * 部门ID
	 */
	private String DEPTID;

	/**
	 * 角色ID
	 */
	private String ROLEID;

	/**
	 * 记录时间
	 */
	private Date SYS_CREATETIME;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getMIAOS() {
		return MIAOS;
	}

	public void setMIAOS(String MIAOS) {
		this.MIAOS = MIAOS;
	}

	public String getBEIZ() {
		return BEIZ;
	}

	public void setBEIZ(String BEIZ) {
		this.BEIZ = BEIZ;
	}

	public String getSUOSMKID() {
		return SUOSMKID;
	}

	public void setSUOSMKID(String SUOSMKID) {
		this.SUOSMKID = SUOSMKID;
	}

	public Short getLEIX() {
		return LEIX;
	}

	public void setLEIX(Short LEIX) {
		this.LEIX = LEIX;
	}

	/**
	 * The operation IP is stored as text, so IPv4 and IPv6 forms fit alike.
	 */
	public String getCAOZIP() {
		return CAOZIP;
	}

	public void setCAOZIP(String CAOZIP) {
		this.CAOZIP = CAOZIP;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

	/**
	 * The user, department and role ids are separate plain strings; this class checks no link
	 * between them.
	 */
	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}

	public String getDEPTID() {
		return DEPTID;
	}

	public void setDEPTID(String DEPTID) {
		this.DEPTID = DEPTID;
	}

	public String getROLEID() {
		return ROLEID;
	}

	public void setROLEID(String ROLEID) {
		this.ROLEID = ROLEID;
	}

	/**
	 * SYS_CREATETIME is declared as this class's own Date field.
	 */
	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

}
