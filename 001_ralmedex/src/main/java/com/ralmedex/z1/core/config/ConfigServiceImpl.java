/*
 * Serves configuration from two sources. Per-unit and global values come from the database through
 * CoreConfigMapper on every call. A classpath properties file is loaded on first use and then kept
 * in memory. The service also resolves the current unit from the logged-in user or the session. As
 * a ManagerService, its init only logs the platform version, which loads the properties file at
 * startup.
 */
package com.ralmedex.z1.core.config;

import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.config.mapper.CoreConfigMapper;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Service;

/**
 * 配置服务：CORE_CONFIG 表中的单位和全局配置，以及配置文件 ralmedex.properties
 */
@Service
public class ConfigServiceImpl implements ManagerService {

	private static Logger log = LoggerFactory.getLogger(ConfigServiceImpl.class);

	public static final String PROPERTIES_FILE = "ralmedex.properties";

	@Autowired
	private CoreConfigMapper coreConfigMapper;

	private Properties properties;

	@Override
	public void init() {
		log.info("配置服务已启动，平台版本 " + getVersion("CORE"));
	}

	@Override
	public void unInit() {
	}

	/**
	 * 单位的配置，没有时取全局配置
	 */
	public String getConfig(String orgId, String key) {
		return coreConfigMapper.selectConfigValue(orgId, key);
	}

	/**
	 * 全局配置
	 */
	public String getConfig(String key) {
		return coreConfigMapper.selectConfigValue(null, key);
	}

	/**
	 * 配置文件中的值（jdbc.password 仍是密文）
	 */
	public String getConfigInfo(String name) {
		// Lazy load without locking; two racing threads each load the file and the last assignment
		// wins. If loading fails, properties stays null, so every later call retries and throws
		// UncheckedIOException until a load succeeds.
		if (properties == null) {
			try {
				properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource(PROPERTIES_FILE));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return properties.getProperty(name);
	}

	/**
	 * 当前用户的单位，未登录时取会话中的 orgid
	 */
	public String getCurrentOrgID() {
		// Relies on Context.init having set securityService; before that the field is null.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if (user != null) {
			return user.getCurrentOrgId();
		}
		// Shiro's getSession() creates a session when none exists, so this call can start one. The
		// result is null when no orgid attribute was stored.
		return (String) SecurityUtils.getSubject().getSession().getAttribute("orgid");
	}

	/**
	 * 模块版本，取配置文件的 version.模块
	 */
	public String getVersion(String module) {
		// Example: getVersion("CORE") reads the key version.CORE and returns null if the file
		// lacks it.
		return getConfigInfo("version." + module);
	}
}
