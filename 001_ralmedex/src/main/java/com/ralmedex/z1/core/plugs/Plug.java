package com.ralmedex.z1.core.plugs;

/**
 * 平台插件：插件 jar 中标注 @Plugin 的类实现此接口
 */
public interface Plug {

	/**
	 * 初始化（每次加载插件时）
	 */
	void init() throws Exception;

	/**
	 * 反初始化（卸载前）
	 */
	void unInit() throws Exception;

	/**
	 * 安装（只在安装时执行一次）
	 */
	void install() throws Exception;

	/**
	 * 卸载
	 */
	void unInstall() throws Exception;
}
