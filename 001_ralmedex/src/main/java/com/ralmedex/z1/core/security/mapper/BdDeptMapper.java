/*
 * MyBatis mapper for BdDept rows: the generic BaseMapper operations plus a per-org maximum sort
 * lookup, a filtered list and an org-department tree query.
 */
package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.entity.OrgDeptTreeNode;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BdDeptMapper extends BaseMapper<BdDept> {

    /**
     * A single-value select like this yields null when no row matches, so callers must handle null
     * before parsing it.
     */
    String selectMaxSortByOrgid(String orgid);

    List<BdDept> selectListBdDept(Map<String, Object> condMap);

    /**
     * Both values are bound by name as single Strings.
     */
    List<OrgDeptTreeNode> selectDeptTreeByOrgids(@Param("orgids")String orgids, @Param("rwids")String rwids);

}
