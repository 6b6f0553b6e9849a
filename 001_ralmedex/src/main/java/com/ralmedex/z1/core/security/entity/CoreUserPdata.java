/*
 * Holds one record tied to a user id in UPD_USERID, plus create, modify, sort, parent, audit and
 * status columns, as a plain bean whose setters store arguments untouched. Unlike CoreUser, it
 * pins no table name. It also keeps SYS_SORT and SYS_STATUS as Integer rather than BigDecimal and
 * Short. toString prints every field in declaration order.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.base.BaseEntity;

import java.util.Date;

public class CoreUserPdata extends BaseEntity {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	private String RWID;

	/**
	 * 数据下拉框编码
	 */
	private String UPD_SHIFQY;

	/**
	 * 数据下拉框名字
	 */
	private String UPD_CONTENT;

	/**
	 * 数据名字
	 */
	private String UPD_NAME;

	/**
	 * 选中的数据
	 */
	private String UPD_SHIYCJID;

	/**
	 * 用户id
	 */
	private String UPD_USERID;

	/**
	 * 创建者
	 */
	private String SYS_CREATOR;

	/**
	 * 创建时间
	 */
	private Date SYS_CREATETIME;

	/**
	 * 最后修改者
	 */
	private String SYS_MODIFYBY;

	/**
	 * 修改时间
	 */
	private Date SYS_MODIFYTIME;

	/**
	 * 排序序号
	 */
	private Integer SYS_SORT;

	/**
	 * 上级ID
	 */
	private String SYS_PID;

	/**
	 * 审批状态
	 */
	private Integer SYS_AUDFLAG;

	/**
	 * 状态
	 */
	private Integer SYS_STATUS;

	public String getRWID() {
		return RWID;
	}

	/**
	 * Assigns through the parameter rWID with no trimming, so spaces in the key are kept.
	 */
	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getUPD_SHIFQY() {
		return UPD_SHIFQY;
	}

	public void setUPD_SHIFQY(String uPD_SHIFQY) {
		UPD_SHIFQY = uPD_SHIFQY;
	}

	public String getUPD_CONTENT() {
		return UPD_CONTENT;
	}

	public void setUPD_CONTENT(String uPD_CONTENT) {
		UPD_CONTENT = uPD_CONTENT;
	}

	public String getUPD_NAME() {
		return UPD_NAME;
	}

	public void setUPD_NAME(String uPD_NAME) {
		UPD_NAME = uPD_NAME;
	}

	public String getUPD_SHIYCJID() {
		return UPD_SHIYCJID;
	}

	public void setUPD_SHIYCJID(String uPD_SHIYCJID) {
		UPD_SHIYCJID = uPD_SHIYCJID;
	}

	public String getUPD_USERID() {
		return UPD_USERID;
	}

	public void setUPD_USERID(String uPD_USERID) {
		UPD_USERID = uPD_USERID;
	}

	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String sYS_CREATOR) {
		SYS_CREATOR = sYS_CREATOR;
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date sYS_CREATETIME) {
		SYS_CREATETIME = sYS_CREATETIME;
	}

	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String sYS_MODIFYBY) {
		SYS_MODIFYBY = sYS_MODIFYBY;
	}

	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date sYS_MODIFYTIME) {
		SYS_MODIFYTIME = sYS_MODIFYTIME;
	}

	/**
	 * Integer here, whereas CoreUser uses BigDecimal for the same column name, so values do not
	 * copy across without conversion.
	 */
	public Integer getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(Integer sYS_SORT) {
		SYS_SORT = sYS_SORT;
	}

	public String getSYS_PID() {
		return SYS_PID;
	}

	public void setSYS_PID(String sYS_PID) {
		SYS_PID = sYS_PID;
	}

	public Integer getSYS_AUDFLAG() {
		return SYS_AUDFLAG;
	}

	/**
	 * Integer flag stored as given; which values mean which approval state is not defined here.
	 */
	public void setSYS_AUDFLAG(Integer sYS_AUDFLAG) {
		SYS_AUDFLAG = sYS_AUDFLAG;
	}

	public Integer getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Integer sYS_STATUS) {
		SYS_STATUS = sYS_STATUS;
	}

	/**
	 * Builds the text by plain concatenation, so null fields print as "null" and dates use
	 * Date.toString. For example, RWID "a" with everything else unset gives "CoreUserPdata
	 * [RWID=a, UPD_SHIFQY=null, ...]". No escaping is applied, so a value containing ", " or "]"
	 * makes the text ambiguous to split.
	 */
	@Override
	public String toString() {
		return "CoreUserPdata [RWID=" + RWID + ", UPD_SHIFQY=" + UPD_SHIFQY + ", UPD_CONTENT=" + UPD_CONTENT
				+ ", UPD_NAME=" + UPD_NAME + ", UPD_SHIYCJID=" + UPD_SHIYCJID + ", UPD_USERID=" + UPD_USERID
				+ ", SYS_CREATOR=" + SYS_CREATOR + ", SYS_CREATETIME=" + SYS_CREATETIME + ", SYS_MODIFYBY="
				+ SYS_MODIFYBY + ", SYS_MODIFYTIME=" + SYS_MODIFYTIME + ", SYS_SORT=" + SYS_SORT + ", SYS_PID="
				+ SYS_PID + ", SYS_AUDFLAG=" + SYS_AUDFLAG + ", SYS_STATUS=" + SYS_STATUS + "]";
	}

}
