/*
 * Manages the link records that tie a user to a department and a role. Both addEntity variants
 * skip the insert when selectDataByCorn already finds a matching link, give the link a UUID if it
 * has no RWID, and then insert it. The three-argument variant also updates the user record. It
 * fills the management department from the link's department when the user has none, and appends
 * the link's role id and name to the comma-separated lists the caller passes in. Being
 * transactional, the link insert and the user update commit or roll back together.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.mapper.BdDeptMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserDeptMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserMapper;
import com.ralmedex.z1.core.security.service.CoreUserDeptService;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 组织结构操作类
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreUserDeptServiceImpl extends BaseServiceImpl<CoreUserDept> implements CoreUserDeptService {

    @Autowired
    private CoreUserDeptMapper coreUserDeptMapper;
    /**
     * Read and updated only by the three-argument addEntity.
     */
    @Autowired
    private CoreUserMapper coreUserMapper;
    /**
     * Looks up the link's department to fill an empty management department on the user.
     */
    @Autowired
    private BdDeptMapper bdDeptMapper;


    /**
     * findUserDeptByUserid
     *
     * @param userid
     * @return
     */
    @Override
    public List<CoreUserDept> findUserDeptByUserid(String userid) {


        return coreUserDeptMapper.selectUserDeptByUserid(userid);
    }


    /**
     * insert CoreUserDept
     *
     * @param coreUserDept
     * @return
     */
    @Override
    public CoreUserDept addEntity(CoreUserDept coreUserDept) throws Exception {


        // If a matching link exists, the argument is returned without an insert, so callers cannot
        // tell an existing link from a new one.
        List<CoreUserDept> list = coreUserDeptMapper.selectDataByCorn(coreUserDept);
        if (list.size() > 0) {
            return coreUserDept;
        }

        String rwid = coreUserDept.getRWID();
        // A caller-supplied RWID is kept. Only a blank one gets a generated UUID.
        if (StringUtils.isBlank(rwid)) {


            rwid = UtilServiceImpl.getUUID();
            coreUserDept.setRWID(rwid);//set core user dept id

        }


        coreUserDeptMapper.insertSelective(coreUserDept);

        return coreUserDept;
    }


    /**
     * add user dept relation entity.
     *
     * @param coreUserDept  user dept relation.
     * @param roleid        old role idset
     * @param rolename      old role ns. comma separated.
     * @return
     * @throws Exception
     */
    @Override
    public CoreUserDept addEntity(CoreUserDept coreUserDept, String roleid, String rolename) throws Exception {
        // The early return here also skips the user update below, so role lists are left untouched
        // for an existing link.
        List<CoreUserDept> list = coreUserDeptMapper.selectDataByCorn(coreUserDept);
        if (list.size() > 0) {
            return coreUserDept;
        }

        String rwid = coreUserDept.getRWID();
        if (StringUtils.isBlank(rwid)) {
            rwid = UtilServiceImpl.getUUID();
            coreUserDept.setRWID(rwid);//set core user dept id
        }
        coreUserDeptMapper.insertSelective(coreUserDept);

        // A sparse update object carrying only the user id, the optional management department and
        // the rebuilt role lists.
        CoreUser coreUser = new CoreUser();

        coreUser.setRWID(coreUserDept.getUSERID());// set coreuser id

        // The stored user is read only to see whether management departments are already set.
        CoreUser oldCoreUser = coreUserMapper.selectByPrimaryKey(coreUserDept.getUSERID());

        // Existing management departments are never overwritten. If the department is not found,
        // those fields stay unset.
        if (StringUtils.isBlank(oldCoreUser.getMNGDEPIDS())) {
            BdDept bdDept = bdDeptMapper.selectByPrimaryKey(coreUserDept.getDEPTID());
            if (bdDept != null) {

                coreUser.setMNGDEPIDS(bdDept.getRWID());  // set management dept ids
                coreUser.setMNGDEPNS(bdDept.getOBJNAME());//set management dept ns
            }

        }

        // The caller's old list is extended, not the stored one. For example, roleid "r1,r2" plus
        // link role "r3" gives "r1,r2,r3", and a blank roleid gives just "r3". Role names are
        // joined the same way.
        coreUser.setROLEIDS((StringUtils.isBlank(roleid) ? "" : (roleid + ",")) + coreUserDept.getROLEID());//set role ids
        coreUser.setROLENS((StringUtils.isBlank(rolename) ? "" : (rolename + ",")) + coreUserDept.getROLENAME());//set rolens

        coreUserMapper.updateUserRoleDept(coreUser); //update user dept relation.
        return coreUserDept;
    }

    @Override
    public List<Map<String, Object>> findUserDeptByCond(String userId, String roleId, String roleCode, String orgId, String deptId) throws Exception {
        return coreUserDeptMapper.selectUserDeptByCond(userId, roleId, roleCode, orgId, deptId);
    }
}
