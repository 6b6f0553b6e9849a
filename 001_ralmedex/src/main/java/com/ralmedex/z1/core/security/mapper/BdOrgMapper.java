/*
 * MyBatis mapper for BdOrg rows that adds a top-level org lookup, child lookups by parent,
 * per-user org lookups and a parallel set of Ext write methods.
 */
package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.BdOrg;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BdOrgMapper extends BaseMapper<BdOrg> {

    /**
     * Overridden so the key is bound under the name RWID for the mapped statement.
     */
    @Override
    int deleteByPrimaryKey(@Param("RWID") String RWID);

    List<BdOrg> getTop1Org();

	List<BdOrg> selectAllBdOrgsByPid(Map<String, Object> condMap);

	/**
	 * Each int return is the row count MyBatis reports for the write.
	 */
	int deleteByPrimaryKeyExt(@Param("RWID") String RWID);

	int insertExt(BdOrg record);

	int insertSelectiveExt(BdOrg record);

	int updateByPrimaryKeySelectiveExt(BdOrg record);

	int updateByPrimaryKeyExt(BdOrg record);

	/**
	 * Matched by position to the statement's single parameter.
	 */
	List<BdOrg> selectOrgByUser(String userid);

}
