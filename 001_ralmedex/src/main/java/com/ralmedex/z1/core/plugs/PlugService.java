package com.ralmedex.z1.core.plugs;

/**
 * 平台插件管理服务（实现：PlugServiceImpl）
 */
public interface PlugService {
}
