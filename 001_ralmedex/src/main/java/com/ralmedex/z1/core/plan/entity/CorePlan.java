/*
 * Plain data holder for one scheduled Groovy-script plan. CorePlanServiceImpl reads these fields
 * to build the Quartz job and trigger, then writes STATE and NEXTTIME back after scheduling.
 */
package com.ralmedex.z1.core.plan.entity;

import com.ralmedex.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 计划任务（表 CORE_PLAN）：按 cron 表达式执行 Groovy 脚本
 */
public class CorePlan extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 单位
	 */
	private String ORGID;

	/**
	 * 任务KEY
	 */
	private String JOBKEY;

	/**
	 * 显示名称
	 */
	private String JOBNAME;

	/**
	 * 分组名称
	 */
	private String JOBGROUP;

	/**
	 * cron 表达式（Quartz 格式）
	 */
	private String JOBCRON;

	/**
	 * 运行时参数（JSON 对象，各项作为脚本变量）
	 */
	private String JOBPARAMS;

	/**
	 * Groovy 脚本
	 */
	private String SCRIPT;

	/**
	 * 状态：1 启用，其他为停用
	 */
	private Short STATE;

	/**
	 * 下次运行时间
	 */
	private Date NEXTTIME;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public String getJOBKEY() {
		return JOBKEY;
	}

	public void setJOBKEY(String jOBKEY) {
		JOBKEY = jOBKEY;
	}

	public String getJOBNAME() {
		return JOBNAME;
	}

	public void setJOBNAME(String jOBNAME) {
		JOBNAME = jOBNAME;
	}

	public String getJOBGROUP() {
		return JOBGROUP;
	}

	public void setJOBGROUP(String jOBGROUP) {
		JOBGROUP = jOBGROUP;
	}

	/**
	 * Parsed by Quartz CronScheduleBuilder when the plan is scheduled; an invalid value makes
	 * scheduling throw.
	 */
	public String getJOBCRON() {
		return JOBCRON;
	}

	public void setJOBCRON(String jOBCRON) {
		JOBCRON = jOBCRON;
	}

	/**
	 * Parsed as a JSON object when the job is built; a blank value skips the parsing.
	 */
	public String getJOBPARAMS() {
		return JOBPARAMS;
	}

	public void setJOBPARAMS(String jOBPARAMS) {
		JOBPARAMS = jOBPARAMS;
	}

	public String getSCRIPT() {
		return SCRIPT;
	}

	public void setSCRIPT(String sCRIPT) {
		SCRIPT = sCRIPT;
	}

	/**
	 * Only the value 1 counts as enabled; null and every other value are treated as disabled.
	 */
	public Short getSTATE() {
		return STATE;
	}

	public void setSTATE(Short sTATE) {
		STATE = sTATE;
	}

	/**
	 * When plans are listed, this is filled from the scheduler's trigger, not from stored data.
	 */
	public Date getNEXTTIME() {
		return NEXTTIME;
	}

	public void setNEXTTIME(Date nEXTTIME) {
		NEXTTIME = nEXTTIME;
	}
}
