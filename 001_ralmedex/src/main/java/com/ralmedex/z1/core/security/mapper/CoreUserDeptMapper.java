/*
 * MyBatis mapper for user-department-role links, used to list links per user, filter them, delete
 * by condition, and check whether a role or department still has users.
 */
package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.CoreUserDept;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreUserDeptMapper extends BaseMapper<CoreUserDept> {

	List<CoreUserDept> selectUserDeptByUserid(String userid);

	/**
	 * All five filters are bound by name, and each row comes back as a column-to-value map instead
	 * of a CoreUserDept.
	 */
	List<Map<String,Object>> selectUserDeptByCond(@Param("userId") String userId, @Param("roleId") String roleId,
			@Param("roleCode")String roleCode, @Param("orgId")String orgId, @Param("deptId")String deptId);

	//根据条件对数据进行删除
	int deleteByCorn(Map<String , Object> map);

	//根据corn取数据
	List<CoreUserDept> selectDataByCorn(CoreUserDept item);

	/**
	 * 校核当前角色对应的人员信息，用于判断当前人员是否还被占用
	 * userId    用户id
	 * roleId    角色id
	 */
	List<CoreUserDept> selectRoleIsUsed(CoreUserDept coreUserDept);

	/**
	 * Takes one id string.
	 */
	List<CoreUserDept> selectUsedInResData(String id);

	//根据条件查询数据
	List<CoreUserDept> selectDataByCon(CoreUserDept item);

	/**
	 * The probe entity carries the filter values; an empty result means no match.
	 */
	List<CoreUserDept> selectDeptHasUser(CoreUserDept item);

}
