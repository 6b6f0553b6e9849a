/*
 * MyBatis mapper for CoreUser rows. It covers role lookups per user, single-user lookups by id,
 * name or phone, map-driven login and search queries, lock and department-role updates, and a
 * parallel set of Ext write methods. Only the four lookups declared with SQLException force
 * callers to handle a checked exception. The other methods declare nothing checked.
 */
package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.CoreRole;
import com.ralmedex.z1.core.security.entity.CoreUser;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreUserMapper extends BaseMapper<CoreUser> {

    /** 根据用户编码获取角色 */
    List<CoreRole> findRolesByUserId(String user_code) throws SQLException;

    /** 查询人员辖属单位的角色 */
    List<CoreRole> findRolesDeprtByUserId(String user_code) throws SQLException;

    /** 根据rwid查询用户信息 */
    CoreUser findUserByid(String userid) throws SQLException;

    /** 根据name查询用户信息 */
    CoreUser findUserByname(String username) throws SQLException;

    /** 根据手机查询 */
    CoreUser selectByPhone(@Param("phone") String phone);
    
    /**
     * Filter values travel as map entries, so the keys must match the names the statement reads.
     */
    List<CoreUser> findUsersByCon(Map<String, Object> map);

    /** 用户锁定 */
    void upduserlock(Map<String, Object> delmap);

    /** 验证用户信息 */
    List<CoreUser> userLogin(Map<String, Object> conmap);

    /**
     * Rows are returned as maps, not CoreUser objects.
     */
    List<Map<String, Object>> selectUsersByCorn(Map<String, Object> user);

    List<CoreUser> selectDeptuser(Map<String, Object> delcormap);

    List<Map<String, Object>> selectUsersByDeptRole(Map<String, Object> map);

    /**
     * Returns void, so the caller gets no affected-row count.
     */
    void updateUserRoleDept(CoreUser user);

    List<CoreUser> selectUnAudit(Map<String, Object> delcormap);

    /**
     * The key is bound under the name RWID; the int result is the deleted row count.
     */
    int deleteByPrimaryKeyExt(@Param("RWID") String RWID);

	int insertExt(CoreUser record);

	int insertSelectiveExt(CoreUser record);

	int updateByPrimaryKeySelectiveExt(CoreUser record);

	int updateByPrimaryKeyExt(CoreUser record);

}
