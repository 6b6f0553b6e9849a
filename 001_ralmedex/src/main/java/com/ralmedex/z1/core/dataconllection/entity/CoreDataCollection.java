/*
 * Serializable record of one collected event, such as a login, with its value, type, object,
 * model, creator and creation time. It has plain accessors and no checks.
 */
package com.ralmedex.z1.core.dataconllection.entity;

import com.ralmedex.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 数据采集记录（登录、注销等）
 */
public class CoreDataCollection extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * If left blank, BaseServiceImpl.addEntity fills it with a generated key, since
	 * CoreDataConllectionServiceImpl inherits that method.
	 */
	private String RWID;

	/**
	 * 采集值
	 */
	private String DC_VALUE;

	/**
	 * 采集类型
	 */
	private String DC_TYPE;

	/**
	 * 采集对象名称
	 */
	private String OBJNAME;

	/**
	 * 采集模型 id
	 */
	private String DC_MODELID;

	private String SYS_CREATOR;

	private Date SYS_CREATETIME;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getDC_VALUE() {
		return DC_VALUE;
	}

	public void setDC_VALUE(String dC_VALUE) {
		DC_VALUE = dC_VALUE;
	}

	public String getDC_TYPE() {
		return DC_TYPE;
	}

	public void setDC_TYPE(String dC_TYPE) {
		DC_TYPE = dC_TYPE;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String oBJNAME) {
		OBJNAME = oBJNAME;
	}

	public String getDC_MODELID() {
		return DC_MODELID;
	}

	public void setDC_MODELID(String dC_MODELID) {
		DC_MODELID = dC_MODELID;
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

	/**
	 * java.util.Date is mutable, and both accessors share the stored instance, so changing a
	 * returned or passed-in Date changes this record.
	 */
	public void setSYS_CREATETIME(Date sYS_CREATETIME) {
		SYS_CREATETIME = sYS_CREATETIME;
	}
}
