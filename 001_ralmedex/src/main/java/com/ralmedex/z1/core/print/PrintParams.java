/*
 * Mutable bean holding print request options: a path, page content as JSON text, a group size, a
 * checked-id string and extra text. It has no logic or validation; every field starts null and
 * each getter returns what its setter last stored.
 */
package com.ralmedex.z1.core.print;

public class PrintParams {
	private String path;     //表名
	private String pageJson;  //页面内容集合
	private Integer groupSize;
	private String checkedIdStr;  //默认空  否则 打印所选复选框
	private String extra;      //不需要逗号隔开

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPageJson() {
		return pageJson;
	}

	public void setPageJson(String pageJson) {
		this.pageJson = pageJson;
	}

	public Integer getGroupSize() {
		return groupSize;
	}

	public void setGroupSize(Integer groupSize) {
		this.groupSize = groupSize;
	}

	public String getCheckedIdStr() {
		return checkedIdStr;
	}

	public void setCheckedIdStr(String checkedIdStr) {
		this.checkedIdStr = checkedIdStr;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
