/*
 * Generic service contract over one entity type. The write and list methods declare checked
 * exceptions; getEntity declares none.
 */
package com.ralmedex.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * 服务基础接口
 */
public interface BaseService<T> {

	T addEntity(T entity) throws Exception;

	int add(T entity) throws Exception;

	int modify(T entity) throws Exception;

	int removeById(String id) throws Exception;

	int removeByIds(List<String> ids) throws Exception;

	List<T> findList(Map<String, Object> params) throws Exception;

	T getEntity(String id);
}
