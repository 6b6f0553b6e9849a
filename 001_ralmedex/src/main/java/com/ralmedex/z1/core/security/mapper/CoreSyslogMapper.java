package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.CoreSyslog;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 系统日志 mapper；另有表模型（字段说明）查询
 */
@Repository
public interface CoreSyslogMapper extends BaseMapper<CoreSyslog> {

	/**
	 * 表的字段说明，每行含 MXZD_BIANH（字段编号）、MXZD_MINGC（字段名称）
	 */
	List<Map<String, String>> findTableModel(String tableCode);

	/**
	 * 表的中文名称
	 */
	String findTableName(String tableCode);
}
