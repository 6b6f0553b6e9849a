/*
 * Declares data access for CoreGroup records and adds nothing beyond BaseMapper's generic
 * operations.
 */
package com.ralmedex.admin.mapper;

import com.ralmedex.admin.entity.CoreGroup;
import com.ralmedex.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreGroupMapper extends BaseMapper<CoreGroup>{
	
	
}
