/*
 * Role service built on BaseService that adds filtered role listings, key-value listing,
 * conditional removal and detail updates.
 */
package com.ralmedex.z1.core.security.service;

import com.ralmedex.z1.core.base.BaseKeyValue;
import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.CoreRole;

import java.util.List;
import java.util.Map;

/**
 * 服务接口
 *
 */
public interface CoreRoleService extends BaseService<CoreRole> {

    /**
     * Filters travel as map entries.
     */
    List<CoreRole> findRoleByCron(Map<String, Object> conmap);
    // 查询单位组织下的角色信息
    List<CoreRole> findAllRole(String orgid, boolean isall, String condition);

    /**
     * 获取所有角色信息
     * 
     * @return List<BaseKeyValue>
     */
    List<BaseKeyValue> findKeyValuesByMap();

    /**
     * Reports its outcome through the returned RetVo and may also throw.
     */
    RetVo removeByCon(Map<String, String> delcormap) throws Exception;

    /**
     * Returns roles for the given org id.
     */
    List<CoreRole> findUnuseRoleByOrgid(String orgid);

    /**
     * Returns nothing.
     */
    void modifyMx(CoreRole coreRole);

}
