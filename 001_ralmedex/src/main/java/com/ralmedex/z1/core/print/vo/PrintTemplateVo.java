/*
 * A serializable value object with an id, an owning organization, and creator and modifier audit
 * fields, shared by common and organization-specific print templates.
 */
package com.ralmedex.z1.core.print.vo;

import java.io.Serializable;

/**
 * 打印模板（通用模板与单位自定义模板共用）
 */
public class PrintTemplateVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Template id, a plain string with no enforced format.
	 */
	private String rwid;

	/**
	 * 单位（自定义模板）
	 */
	private String orgid;

	private String creator;

	/**
	 * Creation and modification times are kept as strings, so their format is whatever the caller
	 * sets; no date parsing happens here.
	 */
	private String createTime;

	private String modifier;

	private String modifyTime;

	public String getRwid() {
		return rwid;
	}

	public void setRwid(String rwid) {
		this.rwid = rwid;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
