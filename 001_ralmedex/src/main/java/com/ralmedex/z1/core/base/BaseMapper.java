/*
 * Generic CRUD contract keyed by string IDs. BaseServiceImpl picks the bean whose type argument
 * matches its entity and sends every call through it.
 */
package com.ralmedex.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * 数据访问基础接口，每个 mapper 的 XML 提供这些语句
 */
public interface BaseMapper<T> {

	T selectByPrimaryKey(String id);

	int deleteByPrimaryKey(String id);

	int insert(T record);

	int insertSelective(T record);

	int updateByPrimaryKey(T record);

	int updateByPrimaryKeySelective(T record);

	List<T> selectList(Map<String, Object> params);

	List<T> selectAll();
}
