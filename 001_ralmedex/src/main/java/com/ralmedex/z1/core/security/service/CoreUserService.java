package com.ralmedex.z1.core.security.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.CoreRole;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User service. Lookups by id or name declare SQLException. Several writes declare plain
 * Exception, so callers need broader handling there. resetPw requires an ArrayList, not any List.
 * removeByIds takes the org id alongside the ids. findUserDetailInfo takes the password,
 * an org id and a validate type together.
 */
public interface CoreUserService extends BaseService<CoreUser> {

	/**
	 * 根据用户编码获取角色
	 * 
	 * @param userid
	 * @return List<Role> 角色列表
	 * @throws SQLException
	 */
	List<CoreRole> findRolesByUserId(String userid) throws SQLException;

	/**
	 * 根据用户编码获取行政角色
	 * 
	 * @param userid
	 * @return List<Role>
	 * @throws SQLException
	 */
	List<CoreRole> findRolesDeprtByUserId(String userid) throws SQLException;

	/**
	 * 根据rwid查询用户信息
	 * 
	 * @param userid
	 * @return User 用户
	 * @throws SQLException
	 */
	CoreUser findUserbyId(String userid) throws SQLException;

	/**
	 * 根据name查询用户信息
	 * 
	 * @param username
	 * @return User 用户
	 * @throws SQLException
	 */
	CoreUser findUserByname(String username) throws SQLException;

	/**
	 * 根据手机号查询用户信息
	 * 
	 * @param phone
	 * @return User 用户
	 * @throws Exception 
	 */
	CoreUser findUserByPhone(String phone) throws Exception;

	/**
	 * 根据条件获取用户
	 * 
	 * @param map
	 * @return
	 * @throws SQLException
	 */
	List<CoreUser> findUsersByCon(Map<String, Object> map) throws SQLException;

	/**
	 * 验证用户名密码是否正确
	 * 
	 * @param usercode
	 * @param password
	 * @return RetVo.data -- User user
	 */
	RetVo findUserDetailInfo(String usercode, String password, String orgid, ZlUserToken.ValidateType validateType);

	/**
	 * 根据corn取人员信息
	 * @param paramap
	 * @return
	 */
	List<Map<String, Object>> findUserByCorn(Map<String, Object> paramap);

	/**
	 * 删除人员信息
	 * @param coredata
	 * @return
	 */
	RetVo delUser(List<Map<String, Object>> coredata);

	/**
	 * 添加人员数据
	 * @param coreUserMx
	 * @throws Exception
	 */
	void adduser(CoreUser coreUserMx) throws Exception;

	/**
	 * 根据组织机构、和部门id去查询人员信息
	 * @param delcormap
	 * @return
	 */
	List<CoreUser> findDeptuser(Map<String, Object> delcormap);

	/**
	 * 根据查询条件查询人员负责的单位部门集合
	 * @param map
	 * @return
	 */
	List<Map<String, Object>> selectUsersByDeptRole(Map<String, Object> map);

	/**
	 * 根据corn更新用户信息
	 * @param coreUserMx
	 * @param coriddel
	 * @throws Exception 
	 */
	void modifyWithVerifyByFlag(CoreUser coreUserMx, String coriddel) throws Exception;

	/**
	 * 修改密码
	 * @param olduser
	 * @param password
	 */
	void modifyPassword(CoreUser olduser, String password);

	/**
	 * Returns an int and declares Exception, unlike modifyExtUser, which returns nothing and
	 * declares none. The argument currrole is a CoreUser.
	 */
	int modifyEx(CoreUser currrole) throws Exception;

	/**
	 * 获取待审核人员信息
	 * @param delcormap
	 * @return
	 */
	List<CoreUser> findUnAudit(Map<String, Object> delcormap);

	/**
	 * 修改人员审核状态
	 * @param delcormap
	 * @throws Exception 
	 */
	void audituser(Map<String, Object> delcormap) throws Exception;

	/**
	 * 修改人员单位、部门相关信息
	 * @param delcormap
	 * @throws Exception 
	 */
	void modifyDept(Map<String, Object> delcormap) throws Exception;

	/**
	 * 重置密码
	 * @param resetuser
	 * @return
	 */
	RetVo resetPw(ArrayList<CoreUser> resetuser);
	
	/**
	 * @param user
	 */
	void modifyExtUser(CoreUser user);
    
	/**
	 * 获取当前用户视图信息
	 * 
	 * @return UserVo 当前用户视图信息
	 */
	UserVo getCurUser();

    
    // 通过ids删除数据
    void removeByIds(List<String> ids,String orgid) throws Exception ;

	/**
	 * 忘记密码
	 * @param param
	 * @throws Exception 
	 */
	void forgetPsw(Map<String, Object> param) throws Exception;

}
