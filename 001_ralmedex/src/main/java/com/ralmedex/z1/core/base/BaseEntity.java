/*
 * Serializable base for entities. It carries a main-table name and a function ID for logging;
 * subclasses such as CoreRes set the table name in their own getter.
 */
package com.ralmedex.z1.core.base;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 主表名（日志用）
	 */
	protected String MAINTABLENAME_ZLFW;

	/**
	 * 功能id（日志用）
	 */
	protected String FUNCTIONID_ZLFW;

	public String getFUNCTIONID_ZLFW() {
		return FUNCTIONID_ZLFW;
	}

	public void setFUNCTIONID_ZLFW(String fUNCTIONID_ZLFW) {
		FUNCTIONID_ZLFW = fUNCTIONID_ZLFW;
	}
}
