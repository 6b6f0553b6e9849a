/*
 * Runs SQL for scripts through a NamedParameterJdbcTemplate built from the injected DataSource.
 * Queries without parameters go straight to the underlying JdbcTemplate. Parameterized calls bind
 * :name placeholders through toSource, from a Map or from a bean's properties. The template exists
 * only after Spring has called setDataSource.
 */
package com.ralmedex.z1.core.util;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Component;

/**
 * 脚本用的 sql 执行器：参数以 :name 命名，取自 Map 或对象属性
 */
@Component
public class SqlExecutor {

	private NamedParameterJdbcTemplate template;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		template = new NamedParameterJdbcTemplate(dataSource);
	}

	/**
	 * 查询列表，rowType 为 Map 时每行一个 Map，否则每行取第一列
	 */
	public Object selectList(String sql, Class<?> rowType) {
		// A Map row type gives a list of maps keyed by column name. Any other type uses
		// single-column mapping, which throws if the query returns more than one column.
		if (Map.class.isAssignableFrom(rowType)) {
			return template.getJdbcTemplate().queryForList(sql);
		}
		return template.getJdbcTemplate().queryForList(sql, rowType);
	}

	/**
	 * 带参数查询，每行一个 Map
	 */
	public Object selectList(String sql, Object params) {
		return template.queryForList(sql, toSource(params));
	}

	/**
	 * 查询单个值
	 */
	public Object selectOneResult(String sql, Class<?> type) {
		// queryForObject throws when the query returns no row or more than one row.
		return template.getJdbcTemplate().queryForObject(sql, type);
	}

	/**
	 * 带参数执行
	 */
	public int execSql(String sql, Object params) {
		return template.update(sql, toSource(params));
	}

	@SuppressWarnings("unchecked")
	private SqlParameterSource toSource(Object params) {
		// Null params give an empty source, so SQL without placeholders still runs.
		if (params == null) {
			return new MapSqlParameterSource();
		}
		if (params instanceof Map) {
			return new MapSqlParameterSource((Map<String, ?>) params);
		}
		// Any other object binds each :name to the bean property of that name.
		return new BeanPropertySqlParameterSource(params);
	}
}
