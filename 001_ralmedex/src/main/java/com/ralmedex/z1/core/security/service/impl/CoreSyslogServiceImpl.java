/*
 * A syslog service registered under the bean name CoreSyslogService; beyond the inherited base
 * operations, it only forwards table-model and table-name lookups to CoreSyslogMapper.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.security.entity.CoreSyslog;
import com.ralmedex.z1.core.security.mapper.CoreSyslogMapper;
import com.ralmedex.z1.core.security.service.CoreSyslogService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统日志服务，按名称 "CoreSyslogService" 取用
 */
@Service("CoreSyslogService")
@Transactional(rollbackFor = Exception.class)
public class CoreSyslogServiceImpl extends BaseServiceImpl<CoreSyslog> implements CoreSyslogService {

	@Autowired
	private CoreSyslogMapper coreSyslogMapper;

	/**
	 * Returns the mapper's rows unchanged, with no caching.
	 */
	@Override
	public List<Map<String, String>> findTableModel(String typecode) {
		return coreSyslogMapper.findTableModel(typecode);
	}

	/**
	 * Also a direct pass-through; the result is whatever the mapper query gives, which is null
	 * when no row matches.
	 */
	@Override
	public String findTableName(String tablekey) {
		return coreSyslogMapper.findTableName(tablekey);
	}
}
