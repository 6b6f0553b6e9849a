/*
 * Checks database readiness. It tests raw connection settings, and decides whether the system is
 * initialized by looking up one table through JDBC metadata. That lookup uses either a connection
 * opened from given settings or one borrowed from the configured DataSource. Errors become return
 * values rather than exceptions.
 */
package com.ralmedex.z1.core.common.service.impl;

import com.ralmedex.z1.core.common.entity.CoreJdbcVo;
import com.ralmedex.z1.core.common.service.CoreSystemInitService;
import com.ralmedex.z1.core.context.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;

/**
 * 系统初始化服务：配置表 CORE_CONFIG 存在即视为已初始化
 */
@Service
public class CoreSystemInitServiceImpl implements CoreSystemInitService {

	private static final String INIT_TABLE = "CORE_CONFIG";

	@Autowired
	private DataSource dataSource;

	@Override
	public String testConnect(String url, String username, String password, String driverClassName) {
		try {
			Class.forName(driverClassName);
			DriverManager.getConnection(url, username, password).close();
			// null means the connection opened and closed; any failure, including an unknown
			// driver class, returns the exception message instead.
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Override
	public Boolean isSystemInit(CoreJdbcVo entity) {
		try (Connection conn = DriverManager.getConnection(entity.getUrl(), entity.getUsername(), entity.getPassword())) {
			return hasInitTable(conn);
		} catch (SQLException e) {
			// A failure to connect counts as not initialized, so the caller gets the same answer
			// as for a missing table.
			return Boolean.FALSE;
		}
	}

	@Override
	public Boolean isSystemInit() {
		// DataSourceUtils reuses a connection bound to a Spring transaction if there is one, and
		// the release in finally leaves such a connection open.
		Connection conn = DataSourceUtils.getConnection(dataSource);
		try {
			return hasInitTable(conn);
		} catch (SQLException e) {
			return Boolean.FALSE;
		} finally {
			DataSourceUtils.releaseConnection(conn, dataSource);
		}
	}

	@Override
	public String getSysInitVerFromConfig() {
		return Context.getInstance().config.getVersion("CORE");
	}

	private Boolean hasInitTable(Connection conn) throws SQLException {
		try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, INIT_TABLE, null)) {
			// true when at least one table of that exact name exists in the current catalog, under
			// any schema.
			return rs.next();
		}
	}
}
