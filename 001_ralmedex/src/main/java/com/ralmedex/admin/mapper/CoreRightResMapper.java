/*
 * Declares data access for resource-right records: queries by user, by organization or by
 * condition, and a condition-based delete, on top of BaseMapper's generic operations.
 */
package com.ralmedex.admin.mapper;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreRightResMapper extends BaseMapper<CoreRightRes>{

	/**
	 * 查询数据
	 * @param coreRightRes
	 * @return
	 */
	List<CoreRightRes>  selectByUser(CoreRightRes coreRightRes);

	/**
	 * 根据条件删除记录
	 * @param record
	 */
	public void deleyeByCron(CoreRightRes record);
	
	/**
	 * Takes a bare organization id as its only parameter, unlike the entity-based queries around
	 * it.
	 */
	public List<CoreRightRes> selectNoAuthResByOrgid(String orgid);
	
	public List<CoreRightRes> selectOrgidRightRes(String orgid);

	/**
	 * 根据条件查询数据信息
	 * @param newCoreRightRes
	 * @return
	 */
    List<CoreRightRes> selectListByCondition(CoreRightRes newCoreRightRes);

}
