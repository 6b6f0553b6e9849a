/*
 * Resource entity for one node of a tree. It holds the node's display and action data, its owning
 * unit, parent ID, parent path, leaf flag and sort order. It also carries per-unit visibility
 * columns, prefixed MX, from a linked record, and a selected-unit ID that is not stored. The MX
 * fields let one query return a resource together with its visibility for a chosen unit. The only
 * logic is the getter that pins the main table name for logging.
 */
package com.ralmedex.admin.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 系统资源（菜单、功能等）；MX* 为各单位的显隐联动记录
 */
public class CoreRes extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 资源名称
	 */
	private String OBJNAME;

	/**
	 * 资源类型
	 */
	private String RES_TYPE;

	/**
	 * 资源地址
	 */
	private String RES_ACTION;

	/**
	 * 小图标
	 */
	private String ICON_SMALL_URL;

	/**
	 * 所属单位ID
	 */
	private String ORGID;

	/**
	 * 上级资源ID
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
	 * 排序号
	 */
	private Double SYS_SORT;

	/**
	 * 界面所选单位ID（不存库）
	 */
	private String SELORGID;

	/**
	 * 联动记录主键
	 */
	private String MXRWID;

	/**
	 * 联动记录：在该单位是否可见 1是 0否
	 */
	private Short MXVISIBILITY;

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

	public String getRES_TYPE() {
		return RES_TYPE;
	}

	public void setRES_TYPE(String RES_TYPE) {
		this.RES_TYPE = RES_TYPE;
	}

	public String getRES_ACTION() {
		return RES_ACTION;
	}

	public void setRES_ACTION(String RES_ACTION) {
		this.RES_ACTION = RES_ACTION;
	}

	public String getICON_SMALL_URL() {
		return ICON_SMALL_URL;
	}

	public void setICON_SMALL_URL(String ICON_SMALL_URL) {
		this.ICON_SMALL_URL = ICON_SMALL_URL;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String SYS_PARENTID) {
		this.SYS_PARENTID = SYS_PARENTID;
	}

	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	/**
	 * Per the field's rule, a node C under B under A carries a path shaped like A_B_C, so the last
	 * segment repeats RWID and the segment before it repeats SYS_PARENTID.
	 */
	public void setSYS_PARENTS(String SYS_PARENTS) {
		this.SYS_PARENTS = SYS_PARENTS;
	}

	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	/**
	 * A Short rather than a primitive, so an unset leaf flag reads as null, not 0.
	 */
	public void setSYS_ISLEAF(Short SYS_ISLEAF) {
		this.SYS_ISLEAF = SYS_ISLEAF;
	}

	public Double getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(Double SYS_SORT) {
		this.SYS_SORT = SYS_SORT;
	}

	public String getSELORGID() {
		return SELORGID;
	}

	public void setSELORGID(String SELORGID) {
		this.SELORGID = SELORGID;
	}

	public String getMXRWID() {
		return MXRWID;
	}

	public void setMXRWID(String MXRWID) {
		this.MXRWID = MXRWID;
	}

	public Short getMXVISIBILITY() {
		return MXVISIBILITY;
	}

	public void setMXVISIBILITY(Short MXVISIBILITY) {
		this.MXVISIBILITY = MXVISIBILITY;
	}

	/**
	 * Writes the fixed table name into the inherited field before returning it, so the field holds
	 * CORE_RES whenever this getter is read, even if nothing assigned it. Neither this class nor
	 * BaseEntity has a setter for it.
	 */
	public String getMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RES";
		return this.MAINTABLENAME_ZLFW;
	}

}
