/*
 * Manages role records whose role code (OBJCODE) must be unique, checked through
 * selectRoleByObjcode before every add and modify. When the org id is blank or equals one fixed
 * org id, changes go straight to the shared role row. Any other org gets its own detail ("mx")
 * row, written by deleting the old row and inserting a new one with a fresh UUID and an
 * MXVISIBILITY flag. Removal is refused while the user-dept mapper reports the role as assigned.
 * The class is transactional and rolls back on any Exception, so a delete and its insert are
 * undone together if either fails.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.ralmedex.z1.core.base.BaseKeyValue;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.CoreRole;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.mapper.CoreRoleMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserDeptMapper;
import com.ralmedex.z1.core.security.service.CoreRoleService;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色相关操作
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRoleServiceImpl extends BaseServiceImpl<CoreRole> implements CoreRoleService {

    /**
     * Reads and writes both the shared role rows and the per-org detail rows.
     */
    @Autowired
    private CoreRoleMapper coreRoleMapper;
    /**
     * Used only by removeByCon, to check whether a role is still assigned before it is removed.
     */
    @Autowired
    private CoreUserDeptMapper coreUserDeptMapper;


    @Override
    public List<CoreRole> findRoleByCron(Map<String, Object> map) {
        return null;
    }

    /**
     * modify role by id
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @Override
    public int modify(CoreRole entity) throws Exception {

        String orgid = entity.getORGID();
        String objcode = entity.getOBJCODE();
        List<CoreRole> listRole = coreRoleMapper.selectRoleByObjcode(objcode);
        // A single match with the same RWID is the role being edited, so it is not a conflict. Two
        // or more matches always conflict. For example, code "A" matching only this role's own
        // RWID passes.
        Boolean rolecodeIsExist = (listRole.size() > 1) ||
                (listRole.size() == 1 && !listRole.get(0).getRWID().equals(entity.getRWID()));
        if (rolecodeIsExist) {
            throw new Exception("角色编号【" + objcode + "】已经存在，请重新填写角色编号！");
        }
        // The fixed org id is handled like a blank one: only the shared row is updated and no
        // detail row is touched.
        if (StringUtils.isBlank(orgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
            coreRoleMapper.updateByPrimaryKeySelective(entity);

        } else {
            // The shared row changes only for roles with VISIBILITY 0, which addEntity gives to
            // roles created under a specific org. Either way, the org's detail row is replaced
            // next.
            if (entity.getVISIBILITY() == 0) {
                coreRoleMapper.updateByPrimaryKeySelective(entity);
            }
            //update childorg role info
            Map<String, String> map = new HashMap<String, String>(2);
            map.put("ORGID", entity.getORGID());
            map.put("ROLEID", entity.getRWID());
            // The delete runs before the insert so the insert replaces the old detail row for this
            // ORGID/ROLEID pair. The transaction undoes the delete if the insert throws.
            coreRoleMapper.delecoremxbycon(map); //delect old date
            entity.setMXRWID(UtilServiceImpl.getUUID());
            entity.setMXVISIBILITY((short) 1);
            coreRoleMapper.insertRolemx(entity); //insert new date
        }


        // Every successful path returns 0. Failures surface only as exceptions.
        return 0;
    }

    @Override
    public List<CoreRole> findAllRole(String orgid, boolean isall, String condition) {

        // A blank org is replaced by the fixed org id, so the query always has an org filter.
        // isall and condition are passed through unchanged.
        if (StringUtils.isBlank(orgid)) {
            orgid = "9C876276D8884BFF94DF343E2A4EED7D";
        }
        return coreRoleMapper.getAllRoles(orgid, isall, condition);
    }

    /**
     * insert CoreRole Obj.
     *
     * @param coreRole
     * @return
     */
    @Override
    public CoreRole addEntity(CoreRole coreRole) throws Exception {

        String orgid = coreRole.getORGID();
        String objcode = coreRole.getOBJCODE();
        // Any existing row with this code rejects the add. Unlike modify, there is no self-match
        // to allow.
        List<CoreRole> listRole = coreRoleMapper.selectRoleByObjcode(objcode);
        if (listRole.size() > 0) {
            throw new Exception("角色编号【" + objcode + "】已经存在，请重新填写角色编号！");
        }
        // Visibility 1 is the default. Only the org-specific branch below overrides it to 0.
        coreRole.setVISIBILITY((short) 1);//set visibility=on


        // The empty branch means blank or fixed orgs get only the shared row insert.
        if (StringUtils.isBlank(orgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {

        } else {

            // The detail row is inserted before the shared row and is visible (MXVISIBILITY 1) for
            // this org.
            coreRole.setMXRWID(UtilServiceImpl.getUUID());
            coreRole.setMXVISIBILITY((short) 1);
            coreRole.setVISIBILITY((short) 0);
            coreRoleMapper.insertRolemx(coreRole);// insert rolemx bean
        }
        // The shared row is inserted in both branches.
        coreRoleMapper.insertSelective(coreRole);
        return coreRole;
    }


    @Override
    public List<BaseKeyValue> findKeyValuesByMap() {
        return coreRoleMapper.selectKeyValuesByMap();
    }

    @Override
    public RetVo removeByCon(Map<String, String> map) throws Exception {
        // ORGID and ROLEID come from the same map that is later passed to delecoremxbycon.
        String orgid = map.get("ORGID");
        String roleid = map.get("ROLEID");
        CoreUserDept coreUserDept = new CoreUserDept();
        // For blank or fixed orgs, ORGID stays unset on the probe, so the lookup filters by role
        // only.
        if (StringUtils.isBlank(orgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {

        } else {

            coreUserDept.setORGID(orgid);
        }
        coreUserDept.setROLEID(roleid);
        List<CoreUserDept> list = coreUserDeptMapper.selectRoleIsUsed(coreUserDept);
        if (list.size() > 0) {
            // Returns an error result instead of throwing. Nothing has been changed at this point,
            // so no rollback is needed.
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "该角色已经在使用中，不能删除", null);
        }
        // Blank or fixed org deletes the shared role row itself. Other orgs keep the shared row
        // and only hide the role through a new detail row with MXVISIBILITY 0.
        if (StringUtils.isBlank(orgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
            coreRoleMapper.deleteByPrimaryKey(roleid);
        } else {

            coreRoleMapper.delecoremxbycon(map); //delect old date
            CoreRole coreRole = new CoreRole();

            coreRole.setMXRWID(UtilServiceImpl.getUUID());
            coreRole.setMXVISIBILITY((short) 0);
            coreRole.setRWID(roleid);
            coreRole.setORGID(orgid);
            coreRoleMapper.insertRolemx(coreRole);//insert mx date
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * find not default role by orgid
     *
     * @param orgid
     * @return
     */
    @Override
    public List<CoreRole> findUnuseRoleByOrgid(String orgid) {
        // Unlike findAllRole, a blank orgid is passed as is, with no default substitution.
        return coreRoleMapper.selectEnableRoles(orgid);
    }

    /**
     * update coreRole mx info
     *
     * @param coreRole
     */
    @Override
    public void modifyMx(CoreRole coreRole) {

        // Only the detail row key and MXVISIBILITY 1 reach the mapper. Every other field of the
        // argument is ignored.
        CoreRole mxRole = new CoreRole();
        mxRole.setMXRWID(coreRole.getMXRWID());
        mxRole.setMXVISIBILITY((short) 1);
        coreRoleMapper.updateMxByPrimaryKeySelective(mxRole);
    }
}
