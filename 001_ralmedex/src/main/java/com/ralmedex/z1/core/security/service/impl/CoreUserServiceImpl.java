/*
 * Manages user accounts: login checks with a lock after repeated wrong passwords, creating,
 * editing, auditing and deleting users, moving them between departments, and resetting or
 * recovering passwords. Each user row keeps comma-joined role and department id and name lists,
 * while a separate user-department table holds one row per department and role pair. The methods
 * keep both in step, rebuilding the pair rows on create and edit and trimming the joined lists
 * when pairs are removed. Methods run in transactions that roll back on any thrown exception, and
 * several of them refuse to touch one fixed user id.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.google.common.collect.ImmutableMap;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.common.service.CoreCommonService;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.entity.CoreRole;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.mapper.BdDeptMapper;
import com.ralmedex.z1.core.security.mapper.CoreRoleMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserDeptMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserMapper;
import com.ralmedex.z1.core.security.service.CoreSyslogService;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;
import com.ralmedex.z1.core.sms.service.SmsService;
import com.ralmedex.z1.core.util.UtilServiceImpl;
import com.ralmedex.z1.core.util.VerifyCodeUtil;
import com.ralmedex.z1.core.workflow.service.BaseProcessService;
import com.ralmedex.z1.core.workflow.service.WorkFlowServiceImpl;
import com.ralmedex.z1.core.workflow.util.WorkFlowConst;
import com.ralmedex.z1.core.workflow.util.WorkFlowUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户实现类
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreUserServiceImpl extends BaseServiceImpl<CoreUser> implements CoreUserService {
    protected static final String PREFIX_PATH = "prefixPath";

    @Autowired
    private CoreUserMapper coreUserMapper;
    @Autowired
    private CoreUserDeptMapper coreUserDeptMapper;
    @Autowired
    CoreRoleMapper coreRoleMapper;
    @Autowired
    BdDeptMapper bdDeptMapper;
    @Autowired
    WorkFlowServiceImpl workFlowServiceImpl;
    @Autowired
    private BaseProcessService baseProcessService;
    @Autowired
    CoreCommonService coreCommonService;
    /**
     * Config key, not a password: it is looked up per organization to get the initial plain
     * password, which is then MD5-hashed and upper-cased before being stored as PSW.
     */
    private final static String INITPASSWORD_INIT = "8E4CDFD4FFBC3BAE27533D95B6C36561";




    /**
     * findRolesByUserId:(获取所有角色)
     *
     * @param userid
     * @return
     */
    @Override
    public List<CoreRole> findRolesByUserId(String userid) throws SQLException {
        return coreUserMapper.findRolesByUserId(userid);
    }

    /**
     * findUserbyId:(获取用户信息)
     *
     * @param userid
     * @return
     */
    @Override
    public CoreUser findUserbyId(String userid) throws SQLException {
        return coreUserMapper.findUserByid(userid);
    }

    @Override
    public CoreUser findUserByname(String username) throws SQLException {
        return coreUserMapper.findUserByname(username);
    }

    @Override
    public CoreUser findUserByPhone(String phone) throws Exception {
        // A blank phone returns null without querying, so callers get the same result for blank
        // and unknown numbers.
        if(StringUtils.isBlank(phone)){
            return null;
        }else{
            return  coreUserMapper.selectByPhone(phone);
        }
    }

    @Override
    public List<CoreUser> findUsersByCon(Map<String, Object> map) throws SQLException {
        return coreUserMapper.findUsersByCon(map);
    }

    /**
     * findRolesDeprtByUserId:(获取所有部门)
     *
     * @param userid
     * @return
     */
    @Override
    public List<CoreRole> findRolesDeprtByUserId(String userid) throws SQLException {
        return coreUserMapper.findRolesDeprtByUserId(userid);
    }

    /**
     * findUserDetailInfo:(登录验证)
     *
     * @param username
     * @return
     */
    @Override
    public RetVo findUserDetailInfo(String username, String password,String orgid,ZlUserToken.ValidateType validateType) {
        Map<String, Object> map = new HashMap<>(3);
        // The account is matched upper-cased; the ADMIN account is looked up without an
        // organization filter, all others only inside the given orgid.
        map.put("zhanghm", username.toUpperCase());
        if (!"ADMIN".equals(username.toUpperCase())) {
            map.put("orgid", orgid);
        }
        RetVo retVo = new RetVo();
         // This first query has no password condition, so it only decides whether exactly one
         // account matches; zero or several matches end the login before the lock and password
         // steps.
         List<CoreUser> listCoreUsers = coreUserMapper.userLogin(map);

        if (listCoreUsers == null || listCoreUsers.size() == 0) {
            retVo.setState(RetVo.retstate.ERROR);
            retVo.setMsg("用户不存在");
            return retVo;
        }else if(listCoreUsers.size()>1){
            retVo.setState(RetVo.retstate.ERROR);
            retVo.setMsg("姓名重复，请尝试用手机号或账户名登录！");
            return retVo;
        }

        //先判断锁定
        String userid = listCoreUsers.get(0).getRWID();
        // A null error counter counts as zero failures.
        int lockcount = listCoreUsers.get(0).getERRORNUM()==null?0:listCoreUsers.get(0).getERRORNUM().intValue();
        Date lockTime = listCoreUsers.get(0).getLOCKTIME();
        if (lockTime != null) {
            Date now = new Date();
            // A lock lasts 300000 ms (300 s) from LOCKTIME. Example: locked at T and now at
            // T+120000 gives (T+300000-(T+120000))/1000 = 180 seconds left in the message.
            long lockMillis = 300000L;
            if (now.compareTo(new Date(lockTime.getTime() + lockMillis)) < 0) {
                retVo.setState(RetVo.retstate.ERROR);
                retVo.setMsg("用户已被锁定,请" +  ((lockTime.getTime() + lockMillis - now.getTime())/1000)   + "秒后再登录");
                return retVo;
            }
        }

        //判断密码有错
        if (validateType.equals(ZlUserToken.ValidateType.ctClient)||validateType.equals(ZlUserToken.ValidateType.ctWEB)) {
            map.put("psw", password);
             // The same map now also filters on psw, so an empty result means the password did not
             // match; the list is replaced and later steps read this second query's row.
             listCoreUsers = coreUserMapper.userLogin(map);
            if (listCoreUsers.size() == 0) {
                Map<String, Object> lockMap = new HashMap<>(3);
                retVo.setState(RetVo.retstate.ERROR);
                // The config value is parsed as the failure count that triggers a lock. Example:
                // with a value of 5, counters going 4 to 5 and 9 to 10 set LOCKTIME, while other
                // failures only raise ERRORNUM.
                String conf = Context.getInstance().config.getConfig("4F51DAAD392C4619BB1AF377A7F728FC");
                // 锁定到期后错误次数继续累计，每满 conf 次再锁定
                if ((lockcount + 1) % Integer.parseInt(conf) == 0) {
                    retVo.setMsg("连续"+conf+"次密码输入错误，请300秒后再登录！");
                    lockMap.put("locktime", new Date());
                } else {
                    retVo.setMsg("用户名或密码错误！");
                }
                lockMap.put("errornum", lockcount + 1);
                lockMap.put("rwid", userid);
                coreUserMapper.upduserlock(lockMap);
                return retVo;
            }else{
                //无错误则清除锁定count（errorunm）和locktime
                Map<String, Object> lockMap = new HashMap<>(3);
                // A correct password resets ERRORNUM to 0 and clears LOCKTIME before the status
                // checks, so a disabled or pending user still gets the counter reset.
                lockMap.put("errornum", 0);
                lockMap.put("rwid", userid);
                lockMap.put("locktime",null);
                coreUserMapper.upduserlock(lockMap);
                }
        }else{
            map.put("psw",null);
        }

        //是否在用
        CoreUser coreUser = listCoreUsers.get(0);
        // ISPASSED null or 0 means pending and 2 means rejected; any other value passes. The
        // checks run in order and only the first matching message is kept.
        int notpassFlag = 2;
        if(coreUser.getISUSED()==null||coreUser.getISUSED().shortValue()==0){
            retVo.setMsg("用户已经被停用!");
        }else if(coreUser.getISPASSED()==null||coreUser.getISPASSED().shortValue()==0){
            retVo.setMsg("用户正在审核!");
        }else if(coreUser.getISPASSED().shortValue()==notpassFlag){
            retVo.setMsg("用户被驳回!");
        }

        // The state is derived from whether any status message was set; the user object is
        // attached even when the state is ERROR.
        if (StringUtils.isBlank(retVo.getMsg())) {
            retVo.setState(RetVo.retstate.OK);
        } else {
            retVo.setState(RetVo.retstate.ERROR);
        }
        retVo.setObj(listCoreUsers.get(0));

        return retVo;
    }

    /**
     * findUserByCorn:(查询用户)
     *
     * @param map
     * @return
     */
    @Override
    public List<Map<String, Object>> findUserByCorn(Map<String, Object> map) {
        return coreUserMapper.selectUsersByCorn(map);
    }

    /**
     * delUser:(删除用户)
     *
     * @param listmap
     * @return
     */
    @Override
    public RetVo delUser(List<Map<String, Object>> listmap) {
        // Each map describes one user-role entry, optionally with a user-department row, to
        // remove; the first refused entry returns an error at once, after earlier entries have
        // already been processed.
        for (Map<String, Object> map : listmap) {
            Map<String, Object> userdeptMap = new HashMap<>(1);
            // One fixed pair of user and role cannot be removed; both RWID and ROLEID must be
            // present or toString throws.
            if ("33CE0962586841F9A477020CA6FCFFED".equals(map.get("RWID").toString()) && "E555C6219EAD42A69C7DD216528B3F28".equals(map.get("ROLEID").toString())) {
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "不能移除系统管理员角色", null);
            }
            if (map.containsKey("ROLELEV")) {
                String rolelev = map.get("ROLELEV").toString();
                // Maps without ROLELEV are skipped, as are level "0" entries with no USERDEPTID;
                // level "0" removes a single department row, any other level removes the role
                // across the organization.
                if (map.containsKey("USERDEPTID") || !"0".equals(rolelev)) {
                    if ("0".equals(rolelev)) {
                        //1)删除用户部门中间表数据;2)判定用户是否还在其它部门，没有，更新core_user的管理部门和角色ids和names,有,就不管
                        modifyExUserDept(map, userdeptMap);
                    } else {
                        //1)删除用户在此机构下该角色的数据;2)判定用户是否还在此机构，没有，清空角色和部门;有，从角色中移除该角色
                        modifyUserOrg(map);
                    }
                }
            }
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * Deletes the user's rows for this organization and role, then either clears all four role and
     * department fields when nothing is left in the organization, or strips only this role from
     * the ROLEIDS and ROLENS taken from the map.
     */
    private void modifyUserOrg(Map<String, Object> map) {
        String roleid = map.get("ROLEID").toString();
        String rolename = map.get("ROLENAME").toString();
        Map<String, Object> userdeptMap = new HashMap<>(3);
        userdeptMap.put("ORGID", map.get("ORGID").toString());
        userdeptMap.put("ROLEID", map.get("ROLEID").toString());
        userdeptMap.put("USERID", map.get("RWID").toString());
        coreUserDeptMapper.deleteByCorn(userdeptMap);
        CoreUserDept record = new CoreUserDept();
        record.setORGID(map.get("ORGID").toString());
        record.setUSERID(map.get("RWID").toString());
        List<CoreUserDept> list = coreUserDeptMapper.selectDataByCon(record);
        CoreUser coreUser = new CoreUser();
        if (list.size() == 0) {
            //用户在该机构已无数据，清空用户的角色和部门
            coreUser.setRWID(map.get("RWID").toString());
            coreUser.setROLEIDS("");
            coreUser.setROLENS("");
            coreUser.setMNGDEPIDS("");
            coreUser.setMNGDEPNS("");
            coreUserMapper.updateUserRoleDept(coreUser);
        } else {
            String roleids = map.get("ROLEIDS").toString();
            String role = map.get("ROLENS").toString();
            // Removing an id from a comma list: for ROLEIDS "A,B,C", roleid "A" matches the start
            // and "A," is removed, giving "B,C"; roleid "B" removes ",B", giving "A,C". The names
            // list follows the same rule.
            if (roleids.startsWith(roleid)) {
                roleids = roleids.replace(roleid + ",", "");
            } else {
                roleids = roleids.replace("," + roleid, "");
            }
            if (role.startsWith(rolename)) {
                role = role.replace(rolename + ",", "");
            } else {
                role = role.replace("," + rolename, "");
            }
            coreUser.setRWID(map.get("RWID").toString());
            coreUser.setROLEIDS(roleids);
            coreUser.setROLENS(role);
            coreUserMapper.updateUserRoleDept(coreUser);
        }
    }

    /**
     * Deletes the single user-department row named by USERDEPTID, then looks at the user's rows
     * left in the organization: a role or department drops out of the joined lists only when no
     * remaining row still uses it, and with no rows left all four fields are cleared.
     */
    private void modifyExUserDept(Map<String, Object> map, Map<String, Object> userdeptMap) {
        userdeptMap.put("RWID", map.get("USERDEPTID").toString());
        coreUserDeptMapper.deleteByCorn(userdeptMap);
        CoreUserDept record = new CoreUserDept();
        record.setORGID(map.get("ORGID").toString());
        record.setUSERID(map.get("RWID").toString());
        String roleid = map.get("ROLEID").toString();
        String deptid = map.get("DEPTID").toString();
        String rolename = map.get("ROLENAME").toString();
        String deptname = map.get("DEPTNAME").toString();
        List<CoreUserDept> list = coreUserDeptMapper.selectDataByCon(record);
        CoreUser coreUser = new CoreUser();
        if (list.size() != 0) {
            int rolecount = 0;
            int deptcount = 0;
            boolean postrecord = false;
            // Counts remaining rows that still use the removed role and department; the loop stops
            // once both have at least one, since only zero versus non-zero matters.
            for (Iterator<CoreUserDept> it = list.iterator(); it.hasNext(); ) {
                CoreUserDept coreUserdept = it.next();
                String roleidtemp = coreUserdept.getROLEID();
                String deptidtemp = coreUserdept.getDEPTID();
                if (roleidtemp.equals(map.get("ROLEID").toString())) {
                    rolecount++;
                }
                // DEPTID may be null on a row, so it is checked before comparing.
                if (deptidtemp != null && deptidtemp.equals(map.get("DEPTID").toString())) {
                    deptcount++;
                }
                if (rolecount > 0 && deptcount > 0) {
                    break;
                }
            }
            if (rolecount == 0) {
                String roleids = map.get("ROLEIDS").toString();
                String role = map.get("ROLENS").toString();
                if (roleids.startsWith(roleid)) {
                    roleids = roleids.replace(roleid + ",", "");
                } else {
                    roleids = roleids.replace("," + roleid, "");
                }
                if (role.startsWith(rolename)) {
                    role = role.replace(rolename + ",", "");
                } else {
                    role = role.replace("," + rolename, "");
                }
                coreUser.setRWID(map.get("RWID").toString());
                coreUser.setROLEIDS(roleids);
                coreUser.setROLENS(role);
                postrecord = true;
            }
            if (deptcount == 0) {
                // The department id list is read from DEPTIDS while the names come from MNGDEPNS;
                // both are trimmed with the same start-or-comma rule as the roles.
                String deptids = map.get("DEPTIDS").toString();
                String dept = map.get("MNGDEPNS").toString();
                if (deptids.startsWith(deptid)) {
                    deptids = deptids.replace(deptid + ",", "");
                } else {
                    deptids = deptids.replace("," + deptid, "");
                }
                if (dept.startsWith(deptname)) {
                    dept = dept.replace(deptname + ",", "");
                } else {
                    dept = dept.replace("," + deptname, "");
                }
                coreUser.setRWID(map.get("RWID").toString());
                coreUser.setMNGDEPIDS(deptids);
                coreUser.setMNGDEPNS(dept);
                postrecord = true;
            }
            // The user row is written only if a role or department was actually dropped.
            if (postrecord)
                coreUserMapper.updateUserRoleDept(coreUser);
        } else {
            coreUser.setRWID(map.get("RWID").toString());
            coreUser.setROLEIDS("");
            coreUser.setROLENS("");
            coreUser.setMNGDEPIDS("");
            coreUser.setMNGDEPNS("");
            coreUserMapper.updateUserRoleDept(coreUser);
        }
    }

    /**
     * adduser:(新增用户)
     *
     * @param coreUser
     */
    @Override
    public void adduser(CoreUser coreUser) {
        // Inserts one user-department row for every role and department pair, e.g. roles "r1,r2"
        // and depts "d1" give two rows. Unlike addEntity, no verification or name lookup runs
        // here.
        String[] roleids = coreUser.getROLEIDS().split(",");
        String[] deptids = coreUser.getMNGDEPIDS().split(",");
        for (String roleid : roleids) {
            for (String deptid : deptids) {
                CoreUserDept coreUserDept = new CoreUserDept();
                coreUserDept.setRWID(UtilServiceImpl.getUUID());
                coreUserDept.setORGID(coreUser.getORGID());
                coreUserDept.setUSERID(coreUser.getRWID());
                coreUserDept.setDEPTID(deptid);
                coreUserDept.setROLEID(roleid);
                coreUserDeptMapper.insertSelective(coreUserDept);
            }
        }
        // Users added here start active and already passed audit, with the organization's initial
        // password hash.
        coreUser.setISPASSED((short) 1);
        coreUser.setISUSED((short) 1);
        String initpasw = Context.getInstance().config.getConfig(coreUser.getORGID(), INITPASSWORD_INIT);
        coreUser.setPSW(DigestUtils.md5Hex(initpasw).toUpperCase());
        coreUserMapper.insertSelective(coreUser);
        // The user is stored in both the main and the extension table.
        coreUserMapper.insertSelectiveExt(coreUser);
    }

    @Override
    public CoreUser addEntity(CoreUser entity) throws Exception {
        // A fresh id is generated but used only when the entity has no RWID; a pre-set id is kept.
        String userId = UtilServiceImpl.getUUID();
        String processid = entity.getSYS_PID();
        if (StringUtils.isBlank(entity.getRWID())) {
            entity.setRWID(userId);
        }
        if (StringUtils.isBlank(entity.getPSW())){
            String initpasw = Context.getInstance().config.getConfig(entity.getORGID(), INITPASSWORD_INIT);
            entity.setPSW(DigestUtils.md5Hex(initpasw).toUpperCase());
        }
        //检验是否允许保存
        verifyEntity(entity);

        // Name lists are rebuilt from the id lists, so any names supplied by the caller are
        // replaced.
        entity.setMNGDEPNS(getDeptNames(entity.getMNGDEPIDS()));
        entity.setROLENS(getRoleNames(entity.getROLEIDS()));
        coreUserMapper.insertSelective(entity);
        coreUserMapper.insertSelectiveExt(entity);
        // A new user has no pair rows yet, so they are only inserted, without the clean-up step.
        updateUserDept(entity, false);
        // The row is reloaded so the workflow text below uses the stored values.
        entity = coreUserMapper.selectByPrimaryKey(entity.getRWID());
        // A non-blank SYS_PID on input only signals that an approval process should start; the
        // process id returned by the workflow service replaces it and is saved.
        if(StringUtils.isNotBlank(processid)){
            Map<String,Object> map = new HashMap<>(3);
            map.put("operate", "【"+entity.getOBJNAME()+"】提交注册申请");
            map.put("user",String.format(WorkFlowConst.LOG_USER_FORMAT, entity.getOBJNAME(), entity.getROLENS(), entity.getMNGDEPNS()));
            map.put("orgid",entity.getORGID());
            String key = "YONGHSH";
            processid = workFlowServiceImpl.startProcess(key, key, map);
            entity.setSYS_PID(processid);
            coreUserMapper.updateByPrimaryKeySelective(entity);
        }
        return entity;
    }

    /**
     * Writes one row per department and role pair, e.g. depts "d1,d2" and roles "r1,r2,r3" give
     * six rows; with isClean all the user's existing rows are deleted first, so an edit replaces
     * the whole set.
     */
    private void updateUserDept(CoreUser entity, Boolean isClean) {
        if (isClean) {
            coreUserDeptMapper.deleteByCorn(new HashMap<String, Object>(1) {{
                put("USERID", entity.getRWID());
            }});
        }
        String[] deptIds = entity.getMNGDEPIDS().split(",");
        String[] roleIds = entity.getROLEIDS().split(",");
        for (String deptId : deptIds) {
            for (String roleId : roleIds) {
                CoreUserDept userdept = new CoreUserDept();
                userdept.setRWID(UtilServiceImpl.getUUID());
                userdept.setDEPTID(deptId);
                userdept.setORGID(entity.getORGID());
                userdept.setROLEID(roleId);
                userdept.setUSERID(entity.getRWID());
                coreUserDeptMapper.insertSelective(userdept);
            }
        }
    }

    /**
     * Turns a comma list of ids into a comma list of names, skipping blank ids and ids with no
     * record. Example: "d1,,d2" where only d1 exists, named A, gives "A".
     */
    private String getDeptNames(String deptIds) {
        String[] ids = deptIds.split(",");
        String ret = "";

        for (String id : ids) {
            if(StringUtils.isBlank(id)){continue;}
            BdDept dept = bdDeptMapper.selectByPrimaryKey(id);
            if (null != dept) {
                ret = "".equals(ret) ? dept.getOBJNAME() : ret + "," + dept.getOBJNAME();
            }
        }
        return ret;
    }

    private String getRoleNames(String roleIds) {
        String[] ids = roleIds.split(",");
        String ret = "";

        for (String id : ids) {
            if(StringUtils.isBlank(id)){continue;}
            CoreRole role = coreRoleMapper.selectByPrimaryKey(id);
            if (null != role) {
                ret = "".equals(ret) ? role.getOBJNAME() : ret + "," + role.getOBJNAME();
            }
        }
        return ret;
    }

    @Override
    public int removeById(String id) throws Exception {
        // Pair rows are removed through the stored RWID only if the user exists; the extension row
        // and the base row are deleted by the given id either way.
        CoreUser user = coreUserMapper.selectByPrimaryKey(id);

        if (user != null) {
            coreUserDeptMapper.deleteByCorn(ImmutableMap.of("USERID", user.getRWID()));
        }
        coreUserMapper.deleteByPrimaryKeyExt(id);

        return super.removeById(id);
    }

    @Override
    public int removeByIds(List<String> ids) throws Exception {
        // All ids are checked before anything is deleted, so one refused id (the fixed protected
        // id or a user the process service still counts) stops the whole batch.
        for (String id : ids) {
            if("33CE0962586841F9A477020CA6FCFFED".equals(id)){
                throw  new Exception("系统管理员不能删除！");
            }
            int count = baseProcessService.findUserInPro(id);
            if(count>0){
                throw new Exception("选择删除的用户存在需要审核的流程，无法删除");
            }
        }
        return super.removeByIds(ids);
    }

    private void verifyEntity(CoreUser entity) throws Exception {
        //保存时检查
      //判断【】access的filed是否为空，不为空时，比对数据库中数据是否一致，不一致时，判断重复注册
      CoreUser oldUser = coreUserMapper.selectByPrimaryKey(entity.getRWID());
      // With no stored user an empty object is used, so every non-blank field counts as changed
      // and goes through the uniqueness checks.
      if(null== oldUser){
          oldUser = new CoreUser();
      }

      if("33CE0962586841F9A477020CA6FCFFED".equals(entity.getRWID())){
          throw new Exception("[admin]用户不允许修改");
      }
      if(StringUtils.isBlank(entity.getZHANGHM())){
          throw new Exception("账户名不允许为空值");
      }
        if(StringUtils.isBlank(entity.getOBJNAME())){
            throw new Exception("姓名不允许为空值");
        }
      String adminName = "ADMIN";
        if(adminName.equals(entity.getZHANGHM().toUpperCase())){
            throw new Exception("账户名不允许为admin");
        }
        if(adminName.equals(entity.getOBJNAME().toUpperCase())){
            throw new Exception("姓名不允许为admin");
        }
        // Phone, email and ID card must be unique across all organizations, the account name only
        // within the entity's organization. Each query runs only when the value differs from the
        // stored one, so saving an unchanged value never conflicts with itself.
        if(StringUtils.isNotBlank(entity.getSHOUJH()) && !entity.getSHOUJH().equals(oldUser.getSHOUJH()) && coreUserMapper.selectList(ImmutableMap.of("SHOUJH",entity.getSHOUJH())).size()>0){//如果手机号不等于原值   更新后也不允许重复、
            throw new Exception("手机号["+entity.getSHOUJH()+"]重复注册");
      }
        if(!entity.getZHANGHM().equals(oldUser.getZHANGHM())&& coreUserMapper.selectList(ImmutableMap.of("ZHANGHM",entity.getZHANGHM(),"ORGID",entity.getORGID())).size()>0){//如果账户名不等于原值   同机构内不允许重复
            throw new Exception("登录账户已存在，请修改！");
        }
        //判断邮箱存不存在
        if(null!= entity.getYOUX() && StringUtils.isNotBlank(entity.getYOUX()) && !entity.getYOUX().equals(oldUser.getYOUX()) && coreUserMapper.selectList(ImmutableMap.of("YOUX",entity.getYOUX())).size()>0){//如果邮箱不等于原值   更新后也不允许重复
            throw new Exception("邮箱已存在，请修改！");
        }
        //判断身份证存不存在
        if(StringUtils.isNotBlank(entity.getSHENFZH()) && !entity.getSHENFZH().equals(oldUser.getSHENFZH()) && coreUserMapper.selectList(ImmutableMap.of("SHENFZH",entity.getSHENFZH())).size()>0){//如果身份证不等于原值   更新后也不允许重复
            throw new Exception("身份证已存在，请修改！");
        }
        //  部门和角色必选验证
        if(StringUtils.isBlank(entity.getMNGDEPIDS())){
            throw new Exception("所属部门不允许为空！");
        }
        if(StringUtils.isBlank(entity.getROLEIDS())){
            throw new Exception("角色不允许为空！");
        }

    }

    /**
     * modifyEx:(修改用户)
     *
     * @param entity
     * @return
     */
    @Override
    public int modifyEx(CoreUser entity) throws Exception {
        // Order matters: verification first, then the name lists, then the pair rows are rebuilt
        // with clean-up before the main row is updated.
        verifyEntity(entity);

        entity.setMNGDEPNS(getDeptNames(entity.getMNGDEPIDS()));
        entity.setROLENS(getRoleNames(entity.getROLEIDS()));
        updateUserDept(entity, true);
        super.modify((entity));
        // Update-or-insert on the extension table: zero rows updated means no extension row exists
        // yet, so one is inserted, with creator and time filled from the current user when
        // missing.
        int nRet = coreUserMapper.updateByPrimaryKeySelectiveExt(entity);
        if (0 == nRet) {
            if (entity.getSYS_CREATOR() == null) {
                entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
                entity.setSYS_CREATETIME(new Date());
            }
            coreUserMapper.insertSelectiveExt(entity);
        }
        //记录修改信息
        dolog(entity);
        // Always returns 1 once no exception was thrown.
        return 1;
    }

    /**
     * Builds one log message naming each field that has a label in the CORE_USER table model and a
     * non-null value, as 【label】修改为【value】; success is logged at level 1, while any exception is
     * logged at level 3 instead of failing the save.
     */
    private void dolog(CoreUser entity){
        CoreSyslogService coreSyslogService = (CoreSyslogService) Context.getInstance().getBean("CoreSyslogService");
        List<Map<String,String>> listMap = coreSyslogService.findTableModel("CORE_USER");//获取表的描述信息
        Map<String, String> fieldLabelMap = new HashMap<>(16);
        for (Map<String,String> temp:listMap){
            fieldLabelMap.put(temp.get("MXZD_BIANH"),temp.get("MXZD_MINGC"));
        }
        @SuppressWarnings("unchecked")
        Class<? extends CoreUser> userClass = entity.getClass();
        // getDeclaredFields returns only fields declared on the runtime class itself, not
        // inherited ones.
        Field[] fields = userClass.getDeclaredFields();
        StringBuffer miaos = new StringBuffer("修改用户：");
        try{
            for (Field field : fields) {
                // 对于private私有成员变量，利用setAccessible()获取访问权限
                field.setAccessible(true);
                // 获取属性名
                String name = field.getName();
                // 获取属性值
                Object value = field.get(entity);
                if(fieldLabelMap.containsKey(name)){
                    if(value!=null) {
                        miaos.append("【" + fieldLabelMap.get(name) + "】" + "修改为" + "【" + value + "】,");
                    }
                }
            }
            Context.getInstance().logService.log(miaos.toString(),"用户管理","用户管理", (short)1);
        }catch (Exception e){
            try {
                Context.getInstance().logService.log("记录用户修改信息出错："+e.getMessage(), "用户管理","用户管理", (short) 3);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }

    }

    /**
     * findDeptuser:(部门名称模糊查询)
     *
     * @param map
     * @return
     */
    @Override
    public List<CoreUser> findDeptuser(Map<String, Object> map) {
        return coreUserMapper.selectDeptuser(map);
    }

    @Override
    public List<Map<String, Object>> selectUsersByDeptRole(Map<String, Object> map) {
        return coreUserMapper.selectUsersByDeptRole(map);
    }

    @Override
    public void modifyWithVerifyByFlag(CoreUser coreUser, String flag) throws Exception {
        // toUpperCase makes the protected-id check case-insensitive; a null RWID throws here.
        if("33CE0962586841F9A477020CA6FCFFED".equals(coreUser.getRWID().toUpperCase())){
            throw  new Exception("[admin]用户不允许修改");
        }
        String checkFlag = "1";
        // Flag "1" marks an edit of the logged-in user's own record: TOUX, OBJNAME, XINGB, SHOUJH
        // and YOUX are copied into the session user and the session is refreshed before
        // verification and saving.
        if(checkFlag.equals(flag)){
            UserVo userVo = Context.getInstance().securityService.getCurrentUser();
            userVo.getUserCursor().setTOUX(coreUser.getTOUX());
            userVo.getUserCursor().setOBJNAME(coreUser.getOBJNAME());
            userVo.getUserCursor().setXINGB(coreUser.getXINGB());
            userVo.getUserCursor().setSHOUJH(coreUser.getSHOUJH());
            userVo.getUserCursor().setYOUX(coreUser.getYOUX());
            Context.getInstance().securityService.updateSessionUserVo();
        }
        verifyEntity(coreUser);
        super.modify(coreUser);

    }

    @Override
    public List<CoreUser> findUnAudit(Map<String, Object> map) {
        UserVo userVo = Context.getInstance().securityService.getCurrentUser();
        String orgid = userVo.getCurrentOrgId();
        String deptid = userVo.getCurrentDeptId();
        String roleid = userVo.getCurrentRoleId();
        String userid = userVo.getId();
        // Users in one fixed organization see unaudited users of every organization; everyone else
        // is limited to the current one. USERID carries the workflow assignee value for the
        // current user.
        if(!"9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
            map.put("ORGID", orgid);
        }
        map.put("USERID",WorkFlowUtil.getUserAssign(userVo));
        return coreUserMapper.selectUnAudit(map);
    }

    @Override
    public void audituser(Map<String, Object> params) throws Exception {
        // processids and rwids are parallel comma lists paired by position; rwids needs at least
        // as many entries as processids.
        String[] processids = params.get("processids").toString().split(",");
        String[] rwids = params.get("rwids").toString().split(",");

        //是否审核通过，3为同意，否则驳回(2)
        int ispassed = Integer.valueOf(params.get("confirm").toString())==3?1:2;

        int i = 0;
        for (String processid : processids) {
            CoreUser user = new CoreUser();
            user.setRWID(rwids[i]);
            user.setSYS_PID(processid);
            user.setISPASSED((short)ispassed);
            super.modify(user);
            workFlowServiceImpl.completeProcess(processid,params,false,false,false);
            i++;
        }
    }

    @Override
    public void modifyPassword(CoreUser coreUser, String newPassword) {
        // The password is stored exactly as passed in, with the change time set to now.
        coreUser.setPSW(newPassword);
        coreUser.setZUIHXGMMSJ(new Date());
        coreUserMapper.updateByPrimaryKeySelective(coreUser);
    }

    @Override
    public void modifyDept(Map<String, Object> params) throws Exception {
        // USERID is a comma list of users; OLDDEPTID and OLDDEPTNAME hold each user's current
        // lists separated by "&", matched to the users by position.
        String[] usersid = ((String)params.get("USERID")).split(",");
        String selDeptid = (String)params.get("DEPTID");
        String selDeptName = (String)params.get("SELDEPTNAME");
        String newDeptid = (String)params.get("NEWDEPTID");
        String newDeptName = (String)params.get("NEWDEPTNAME");
        String[] oldDeptid = ((String)params.get("OLDDEPTID")).split("&");
        String[] oldDeptName = ((String)params.get("OLDDEPTNAME")).split("&");
        String tempDeptid;
        String tempDeptName;
        int index = 0;
        for (String userid : usersid) {
            if("33CE0962586841F9A477020CA6FCFFED".equals(userid)){
                throw new Exception("选择的用户包含有系统管理员,不允许修改系统管理员的部门！");
            }
            tempDeptid = newDeptid;
            tempDeptName = newDeptName;
            // With no selected department, each user's lists become the new department alone.
            if(StringUtils.isNotBlank(selDeptid)) {
                // If the user already has the new department, the selected one is removed rather
                // than replaced. Example: old names "X,Y", selected X, new Y gives ",Y", and the
                // leading comma is stripped to "Y". Otherwise the selected name and id are swapped
                // for the new ones, so "X,Z" becomes "Y,Z".
                if (oldDeptName[index].contains(newDeptName)) {
                    if (!selDeptName.equals(oldDeptName[index])) {
                        tempDeptName = oldDeptName[index].replace(selDeptName, "");
                        tempDeptid = oldDeptid[index].replaceAll(selDeptid, "");
                    }
                    if (tempDeptName.endsWith(",")) {
                        tempDeptName = tempDeptName.substring(0, tempDeptName.length() - 1);
                        tempDeptid = tempDeptid.substring(0, tempDeptid.length() - 1);
                    }

                    if (tempDeptName.startsWith(",")) {
                        tempDeptName = tempDeptName.substring(1, tempDeptName.length());
                        tempDeptid = tempDeptid.substring(1, tempDeptid.length());
                    }
                } else {
                    tempDeptName = oldDeptName[index].replace(selDeptName, newDeptName);
                    tempDeptid = oldDeptid[index].replaceAll(selDeptid, newDeptid);
                }
            }
            CoreUser coreUser = new CoreUser();
            coreUser.setRWID(userid);
            coreUser.setMNGDEPIDS(tempDeptid);
            coreUser.setMNGDEPNS(tempDeptName);
            coreUserMapper.updateByPrimaryKeySelective(coreUser);
            CoreUserDept coreUserDept = new CoreUserDept();
            coreUserDept.setUSERID(userid);
            if(StringUtils.isNotBlank(selDeptid)){
                coreUserDept.setDEPTID(selDeptid);
            }

            // Every pair row of the user, or only those in the selected department when one is
            // given, is moved to the new department id.
            List<CoreUserDept> dataList = coreUserDeptMapper.selectDataByCon(coreUserDept);
            for (CoreUserDept data: dataList) {
                data.setDEPTID(newDeptid);
                coreUserDeptMapper.updateByPrimaryKeySelective(data);
            }
            index++;
        }
    }

    @Override
    public RetVo resetPw(ArrayList<CoreUser> listUser) {
        // An empty list succeeds without reading config.
        if(listUser.size()==0){
            return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
        }else{
            // The initial password comes from the first user's organization and is applied to
            // every user in the list.
            String orgid = listUser.get(0).getORGID();
            String initpasw = Context.getInstance().config.getConfig(orgid,INITPASSWORD_INIT);

            for(CoreUser coreUser:listUser){
                String rwid = coreUser.getRWID();
                // Hitting the protected id returns an error; users earlier in the list have
                // already been modified by then.
                if("33CE0962586841F9A477020CA6FCFFED".equals(rwid)){
                    return RetVo.getNewInstance(RetVo.retstate.ERROR, "选择重置密码的用户包含有系统管理员，系统管理员不能重置密码。", null);
                }
                coreUser.setPSW(DigestUtils.md5Hex(initpasw).toUpperCase());
                try {
                    super.modify(coreUser);
                }catch (Exception e){
                    return RetVo.getNewInstance(RetVo.retstate.ERROR, "重置用户密码出错，原因："+e.toString(), null);
                }

            }
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    @Override
    public void modifyExtUser(CoreUser coreUser) {
        // Update-or-insert: when no extension row was updated, one is inserted.
        int nRet = coreUserMapper.updateByPrimaryKeySelectiveExt(coreUser);
        if (0 == nRet) {
            coreUserMapper.insertSelectiveExt(coreUser);
        }
    }

    @Override
    public UserVo getCurUser() {
        UserVo returnUserVo = new UserVo();
        UserVo curUserVo = Context.getInstance().securityService.getCurrentUser();
        if(curUserVo !=null){
            // The copy gets an empty right-resource list; with no current user an empty UserVo is
            // returned.
            BeanUtils.copyProperties(curUserVo,returnUserVo);
            returnUserVo.setRightRes(new ArrayList<>());
        }
        return returnUserVo;
    }

    @Override
    public void removeByIds(List<String> list,String orgid) throws Exception {
        for (String id : list) {
            if("33CE0962586841F9A477020CA6FCFFED".equals(id)){
                throw  new Exception("系统管理员不能删除！");
            }
            int count = baseProcessService.findUserInPro(id);
            if(count>0){
                throw new Exception("选择删除的用户存在需要审核的流程，无法删除");
            }
        }
        // A config value of "1" marks users as deleted by setting SYS_STATUS to 1; any other value
        // deletes the rows through the base class.
        String value = Context.getInstance().config.getConfig(orgid,"A0ACBE9981744B54956E6F0E42CA0A83");
        if("1".equals(value)) {
            for (String id : list) {
                CoreUser coreUser = new CoreUser();
                coreUser.setRWID(id);
                coreUser.setSYS_STATUS((short)1);
                super.modify(coreUser);
            }
        }else{
           super.removeByIds(list);
        }
    }

    @Override
    public void forgetPsw(Map<String, Object> map) throws Exception {
        // The new password is written only after every check in verifyMap passes, and is stored as
        // supplied in the map.
        String rwid = verifyMap(map);
        CoreUser coreUser = new CoreUser();
        coreUser.setRWID(rwid);
        coreUser.setPSW((String) map.get("PSW"));
        coreUserMapper.updateByPrimaryKeySelective(coreUser);
    }

    /**
     * Checks run in a fixed order and the first failure throws its message: phone present and
     * registered to exactly one user, new password and confirmation present and equal, image code
     * correct, then SMS code correct. Returns that user's RWID.
     */
    private String verifyMap(Map<String, Object> map) throws Exception {
        String phoneKey = "cellphone";
        if(!map.containsKey(phoneKey)||map.get(phoneKey)==null){
            throw new Exception("手机号不能为空！");
        }else{
            String phone = (String) map.get(phoneKey);
            List<CoreUser> usersList = coreUserMapper.selectList(ImmutableMap.of("SHOUJH", phone));
            if(usersList==null||usersList.size()==0){
                throw new Exception("手机号未注册！");
            }else if(usersList.size()>1){
                throw new Exception("手机好重复注册！");
            }else{
                String pswKey = "PSW";
                if(!map.containsKey(pswKey)||map.get(pswKey)==null){
                    throw new Exception("新密码不能为空！");
                }else{
                    String repswKey = "repass";
                    if(!map.containsKey(repswKey)||map.get(repswKey)==null){
                        throw new Exception("确认新密码不能为空！");
                    }else{
                        String psw = (String) map.get(pswKey);
                        String repsw = (String) map.get(repswKey);
                        if(!psw.equals(repsw)){
                            throw new Exception("两次密码输入不一致！");
                        }else{
                            //验证图片验证码
                            String yanzmKey = "vercode";
                            String yanzmkeyKey = "vcodekey";
                            if(!map.containsKey(yanzmKey)||map.get(yanzmKey)==null){
                                throw new Exception("验证码不能为空！");
                            }else{
                                // The image code is checked against the key under vcodekey;
                                // vcodekey itself is not checked for presence.
                                if(!VerifyCodeUtil.checkValidCode((String)map.get(yanzmkeyKey),(String)map.get(yanzmKey),true)){
                                    throw new Exception("错误的验证码!");
                                }else{
                                    String phonecodeKey = "phonecode";
                                    if(!map.containsKey(phonecodeKey)||map.get(phonecodeKey)==null){
                                        throw new Exception("短信验证码不能为空！");
                                    }else{
                                        //验证手机验证码
                                        String phonecode = (String) map.get(phonecodeKey);
                                        // The SMS provider is chosen by configuration for the
                                        // orgid in the map, and the code is checked under the
                                        // forgetpwd purpose.
                                        SmsService smsService = coreCommonService.getSmsServiceImplByConfigKey("AE4BCDCF0D3F49438F2814DDD987C6F6", (String) map.get("orgid"));
                                        if(null ==smsService){
                                            throw new Exception("无法获取短信服务平台实现类");
                                        }
                                        RetVo retVo = smsService.checkSmsCode(phone,phonecode,"forgetpwd");
                                        if(retVo.getState()!= RetVo.retstate.OK){
                                            throw new Exception(retVo.getMsg());
                                        }else{
                                            return  usersList.get(0).getRWID();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
