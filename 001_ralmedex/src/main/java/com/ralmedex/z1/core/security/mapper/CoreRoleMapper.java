/*
 * MyBatis mapper for CoreRole rows and their detail records: role listings by org or code, a
 * key-value listing, and insert, update and conditional delete of detail rows.
 */
package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseKeyValue;
import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.CoreRole;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreRoleMapper extends BaseMapper<CoreRole> {

	List<CoreRole> findRoles();

	List<CoreRole> findHighRoles();
    // 查询单位组织下的角色信息
	List<CoreRole> getAllRoles(@Param("orgid") String orgid, @Param("isall") boolean isall,
			@Param("condition") String condition);

	/**
	 * Returns the inserted row count.
	 */
	int insertRolemx(CoreRole coreRole);

	// 获取所有角色信息
	List<BaseKeyValue> selectKeyValuesByMap();

	// 根据条件删除明细
	void delecoremxbycon(Map<String, String> delcormap);

	List<CoreRole> selectOrgmxRole(String orgid);

	List<CoreRole> selectAllRoles();

	List<CoreRole> selectEnableRoles(String orgid);

	/**
	 * Returns the updated row count for the detail record.
	 */
	int updateMxByPrimaryKeySelective(CoreRole record);

	List<CoreRole> selectRoleByObjcode(String typecode);

}
