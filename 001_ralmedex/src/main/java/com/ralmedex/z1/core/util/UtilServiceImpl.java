/*
 * A Spring service that combines static helpers for IDs and MD5 with instance methods for database
 * and system state. The database product name is read once from connection metadata and then kept
 * in the instance.
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.z1.core.common.service.CoreSystemInitService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;

/**
 * 常用工具服务
 */
@Service
public class UtilServiceImpl {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private CoreSystemInitService coreSystemInitService;

	private String dbType;

	/**
	 * 32 位大写 uuid
	 */
	public static String getUUID() {
		// Removing the four dashes from a random UUID leaves 32 uppercase hex characters.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * 16 位大写 uuid
	 */
	public static String getUUID16() {
		// Keeps the first 16 of those 32 characters.
		return getUUID().substring(0, 16);
	}

	/**
	 * 多个字符串连起来的 md5（32 位小写十六进制）
	 */
	public static String md5(String... strs) {
		// The strings are joined with no separator, so ("ab","c") and ("a","bc") give the same
		// hash.
		return DigestUtils.md5Hex(String.join("", strs));
	}

	/**
	 * 数据库类型（小写），MariaDB 按 mysql 处理
	 */
	public String getDBType() throws SQLException {
		// The first call reads connection metadata; later calls return the stored value.
		if (dbType == null) {
			Connection conn = DataSourceUtils.getConnection(dataSource);
			try {
				String name = conn.getMetaData().getDatabaseProductName().toLowerCase();
				dbType = name.contains("mariadb") ? "mysql" : name;
			} finally {
				// Releasing through DataSourceUtils leaves a connection bound to a transaction
				// open, and closes one that was opened here.
				DataSourceUtils.releaseConnection(conn, dataSource);
			}
		}
		return dbType;
	}

	/**
	 * 系统是否已初始化
	 */
	public boolean isSystemInit() {
		return coreSystemInitService.isSystemInit();
	}
}
