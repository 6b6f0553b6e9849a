/*
 * Declares data access for group-role links and adds a condition-based lookup to BaseMapper's
 * operations; the role service uses it to find the group for a role-department id.
 */
package com.ralmedex.admin.mapper;

import com.ralmedex.admin.entity.CoreGroupRole;
import com.ralmedex.z1.core.base.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreGroupRoleMapper extends BaseMapper<CoreGroupRole>{
	
	/**
	 * 根据条件查询组角色
	 * @param coreGroupRole
	 * @return
	 */
	public List<CoreGroupRole> findDataByCron(CoreGroupRole coreGroupRole);
}
