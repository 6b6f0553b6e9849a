/*
 * Spring repository mapper for CORE_PLUGIN records; it declares nothing of its own, so all its
 * operations come from BaseMapper.
 */
package com.ralmedex.z1.core.plugs.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.plugs.entity.CORE_PLUGIN;

import org.springframework.stereotype.Repository;

@Repository
public interface CORE_PLUGINMapper extends BaseMapper<CORE_PLUGIN> {
	
}
