package com.ralmedex.z1.core.base;

/**
 * 管理服务：系统启动时由 Context.init() 调用 init()
 */
public interface ManagerService {

	void init();

	void unInit();
}
