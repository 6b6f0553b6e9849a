package com.ralmedex.admin.service;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.CoreUserDept;

import java.util.List;

/**
 * findUserAuth may insert missing role-department records while resolving ids. saveUserAuth
 * reports duplicates as an ERROR RetVo instead of throwing.
 */
public interface CoreRoleAuthService {
    /**
     * 查询用户权限
     *
     * @param coreAuthRes 系统资源授权关系对象
     *
     * @return 查询结果
     */
    RetVo findUserAuth(CoreRightRes coreAuthRes);

    /**
     * 保存用户权限
     *
     * @param coreRightRess 系统资源授权关系对象
     *
     * @return 保存结果
     */
    RetVo saveUserAuth(List<CoreRightRes> coreRightRess)throws Exception;

    /**
     * 删除权限
     * @param coreUserDept
     */
    void removeauth(CoreUserDept coreUserDept);
}
