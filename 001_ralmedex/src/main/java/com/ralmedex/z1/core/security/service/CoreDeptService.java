/*
 * Department service built on BaseService, adding a map-filtered department listing.
 */
package com.ralmedex.z1.core.security.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.security.entity.BdDept;

import java.util.List;
import java.util.Map;

public interface CoreDeptService extends BaseService<BdDept>{

	/**
	 * Filter values travel as map entries.
	 */
	List<BdDept> findDeptsByCorn(Map<String, Object> conMap);

}
