/*
 * Contract for building (packing) the page model with the given id.
 */
package com.ralmedex.z1.core.pagebuilder;

public interface PageBuilderService {
	/**
	 * 执行打包
	 * @param pageModelId：打包页面模型ID
	 */
	public void build(String pageModelId);
}
