/*
 * Syslog service built on BaseService that builds table-model rows for a type code and resolves
 * table names.
 */
package com.ralmedex.z1.core.security.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.security.entity.CoreSyslog;

import java.util.List;
import java.util.Map;

/**
 * 服务接口
 *
 */
public interface CoreSyslogService extends BaseService<CoreSyslog> {

	/**
	 * 创建tableModel
	 * @param typecode
	 * @return
	 */
	List<Map<String, String>> findTableModel(String typecode);
	
	/**
	 * Maps a table key to a name.
	 */
	String findTableName(String tablekey);

}
