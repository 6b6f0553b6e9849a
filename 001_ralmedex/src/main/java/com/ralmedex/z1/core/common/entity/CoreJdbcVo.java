/*
 * Serializable carrier for database connection settings. CoreSystemInitServiceImpl.isSystemInit
 * reads its URL, user name and password to open a direct connection; the driver class name is not
 * used there.
 */
package com.ralmedex.z1.core.common.entity;

import java.io.Serializable;

/**
 * 数据库连接信息
 */
public class CoreJdbcVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String username;

	private String password;

	private String driverClassName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

}
