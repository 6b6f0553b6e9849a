/*
 * Plain holder for one entry of the handler-strategy dropdown, with value, title and help text
 * passed through unchecked getters and setters.
 */
package com.ralmedex.z1.core.workflow.entity;

/**
 * 处理人策略（监听器）下拉项：value 为类全名，title 为说明，help 为帮助
 */
public class ListernerVo {

	private String value;

	private String title;

	private String help;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}
}
