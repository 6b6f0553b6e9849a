package com.ralmedex.admin.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.security.entity.BdDept;

import java.util.List;
import java.util.Map;

public interface BdDeptService extends BaseService<BdDept> {

	/**
	 * 批量删除部门（按配置逻辑删除或物理删除）
	 * @param listbdpet
	 * @throws Exception
	 */
	public void removeByObjs(List<BdDept> listbdpet) throws Exception;

	/**
	 * Returns the highest sort value among the org's departments. The implementation returns 0
	 * when there is none.
	 */
	public Double getMaxSortByOrgid(String orgid);

	/**
	 * 部门拖拽
	 * @param bdDept
	 * @throws Exception
	 */
	public void modifyDeptOnDrag(BdDept bdDept) throws Exception;
	
	/**
	 * 根据条件查找部门
	 * @param params
	 * @return
	 */
	public List<BdDept> findDeptsByCorn(Map<String, Object> params);
}
