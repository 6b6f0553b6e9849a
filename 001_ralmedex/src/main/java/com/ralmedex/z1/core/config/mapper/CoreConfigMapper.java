package com.ralmedex.z1.core.config.mapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 配置表 CORE_CONFIG
 */
@Repository
public interface CoreConfigMapper {

	/**
	 * 取单位的配置值，单位没有时取全局（ORGID 为空）的值
	 */
	String selectConfigValue(@Param("ORGID") String orgId, @Param("CONFIGKEY") String key);
}
