/*
 * Case-insensitive map stored as the cxt process variable, whose boolean methods answer questions
 * about departments, units and roles. The "current" variants read the department and unit from its
 * deptid and orgid entries, which ServiceTaskCurrentDepartUp and ServiceTaskCurrentOrgUp move one
 * level up. Each check fetches CoreOrgServiceImpl from the application context on every call. The
 * sql helpers run statements through the same service, and sqlNoResult passes this map as the
 * parameter source.
 */
package com.ralmedex.z1.core.workflow.listerner;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.impl.CoreOrgServiceImpl;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

/**
 * [工作流] 流程中的变量初始化对象
 */
public class WfContext<A,B> extends CaseInsensitiveMap<A,B> {
    private static final long serialVersionUID = 1L;

    /**
     *  判断指定部门及其上级是否能找到满足条件的用户
     */
    public boolean hasUpUserByContidion(String deptId,String condition) throws SQLException {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        // True when getUpDeptRolesUsers returns at least one user for this department and
        // condition; an empty list gives false.
        return service.getUpDeptRolesUsers(deptId,condition,true).size()>0;
    }
    public boolean hasUpRole(String deptId, String rolecode) throws SQLException {
        // Builds the condition fragment: rolecode ADMIN yields " rolecode='ADMIN'".
        return this.hasUpUserByContidion(deptId, " rolecode='"+rolecode+"'");
    }
    public boolean hasUpRoleCurrDept( String rolecode) throws SQLException {
        // Takes the department from this map's deptid entry; a missing entry passes null as the
        // department id.
        return this.hasUpUserByContidion((String)this.get("deptid"), " rolecode='"+rolecode+"'");
    }
    
    /**
     * 判断指定部门是否能找到该角色
     */
    public boolean hasRoleInDept( String deptId, String rolecode) throws SQLException {
        // Same fragment with a trailing space, checked only against the given department through
        // hasUserByCondition.
        return this.hasUserByCondition(deptId, " rolecode='"+rolecode+"' ");
    }
    public boolean hasRoleCurrDept( String rolecode) throws SQLException {
        return this.hasUserByCondition(((String)this.get("deptid")), " rolecode='"+rolecode+"' ");
    }
    
    /**
     * 判断指定单位里面是否包含某个角色,包括子单位
     */
    public boolean hasRoleInOrg( String orgId,String roleCode) throws SQLException {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        return service.hasRole(orgId, roleCode);
    }
    /**
     * 判断当前单位里面是否包含某个角色,包括子单位
     */
    public boolean hasRoleInCurrOrg( String roleCode) throws SQLException {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        return service.hasRole((String)this.get("orgid"), roleCode);
    }
    
    /**
     * 判断当前层级单位是否有上级单位
     */
    public boolean hasUpOrg() throws SQLException {
        // A null or blank parent id from the service yields false; any non-blank id yields true.
        boolean bRet = false;
        CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String curOrgId = (String)this.get("orgid");
        String parentOrgId = orgService.getParentOrgId(curOrgId);
        if (StringUtils.isNotBlank(parentOrgId)) {
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * 判断当前层级单位的上级单位是否存在某个角色,包括子单位
     */
    public boolean hasRoleInUpOrg( String roleCode) throws SQLException {
        boolean bRet = false;
        CoreOrgService orgService = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        String curOrgId = (String)this.get("orgid");
        String parentOrgId = orgService.getParentOrgId(curOrgId);
        // Without a parent unit there is nothing to check, so the role lookup is skipped.
        if (StringUtils.isBlank(parentOrgId)) {
            return false;
        }
        bRet = orgService.hasRole(parentOrgId,roleCode);
        return bRet;
    }

    /**
     * 判断指定部门是否能找到满足条件的用户
     */
    public boolean hasUserByCondition(String deptId,String condition) throws SQLException {
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        return service.getDeptRolesUsers(deptId, condition).size()>0;
    }

    /**
     * 执行一个sql,第一行结果不为0时返回true,无结果或为0时返回false
     */
    public boolean sql(String sql){
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        List<String> rets = service.getExecSql(sql, null);
        // Only the first row is read and parsed as an integer: "0" gives false, "2" gives true, no
        // rows gives false, and non-numeric text throws NumberFormatException.
        return rets.size() == 0 ? false : Integer.valueOf(rets.get(0)) != 0;
    }
    
    /**
     * 通过上下文,执行一个sql,无返回值
     */
    public boolean sqlNoResult(String sql){
        CoreOrgService service = Context.getApplicationContext().getBean(CoreOrgServiceImpl.class);
        //只允许使用#{变量名}方式来声明参数，按上下文中的值绑定
        service.execSqlNoResult(sql, (Map<String, ?>) this);
        // Returns true unconditionally; a failing statement surfaces as an exception from the
        // service rather than as false.
        return true;
    }
    
    /**
     * 设置一个名为 varName 的流程字段
     */
    public boolean setVar(A varName,B value){
        // Returns true unconditionally after storing the value under varName.
        this.put(varName, value);
        return true;
    }
    
}
