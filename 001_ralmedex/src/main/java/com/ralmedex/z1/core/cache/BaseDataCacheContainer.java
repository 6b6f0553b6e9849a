/*
 * Holds one shared instance behind a private constructor. getInsance hands it out cast to any type
 * argument, which works because generics are erased at runtime.
 */
package com.ralmedex.z1.core.cache;

/**
 * 基础数据缓存容器（单例）
 */
public class BaseDataCacheContainer<T> {

	private static final BaseDataCacheContainer<Object> INSTANCE = new BaseDataCacheContainer<Object>();

	private BaseDataCacheContainer() {
	}

	@SuppressWarnings("unchecked")
	public static <T> BaseDataCacheContainer<T> getInsance() {
		return (BaseDataCacheContainer<T>) INSTANCE;
	}
}
