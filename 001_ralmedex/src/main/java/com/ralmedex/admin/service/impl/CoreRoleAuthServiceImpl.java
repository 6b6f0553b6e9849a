/*
 * Resolves and stores per-resource rights for a role. A CoreUserDept record ties a role to the
 * head organization, an organization, a department or a user, and its id is the ROLE_DEP_ID that
 * CoreRightRes rows are keyed by; getuserdeptid finds such a record or creates it when it is
 * missing. findUserAuth sets those ids on the query entity through getSqlCondition before calling
 * selectByUser. saveUserAuth inserts or updates one right per role-department id and resource, and
 * removeauth deletes rights by role-department id. Each call is one transaction that rolls back on
 * any Exception.
 */
package com.ralmedex.admin.service.impl;

import com.ralmedex.admin.entity.CoreGroupRole;
import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.admin.mapper.CoreGroupRoleMapper;
import com.ralmedex.admin.mapper.CoreResMapper;
import com.ralmedex.admin.mapper.CoreRightResMapper;
import com.ralmedex.admin.service.CoreRoleAuthService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.mapper.CoreRoleMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserDeptMapper;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRoleAuthServiceImpl implements CoreRoleAuthService{

	@Autowired
	private CoreRightResMapper coreRightResMapper;
	
	@Autowired
	private CoreUserDeptMapper coreUserDeptMapper;
	@Autowired
	private CoreGroupRoleMapper coreGroupRoleMapper;

	@Autowired
    private CoreResMapper coreResMapper;

	@Autowired
	private CoreRoleMapper coreRoleMapper;
	/**
	 * 查询所选角色权限类型
	 */
	@Override
	public RetVo findUserAuth(CoreRightRes coreAuthRes) {

		String orgid = coreAuthRes.getORGID();
		String userid = coreAuthRes.getUSERID();
		String deptid = coreAuthRes.getDEPTID();
		String roleid = coreAuthRes.getROLEID();
		String usedeptid = coreAuthRes.getROLE_DEP_ID();
		//角色id不能为空
		if(StringUtils.isBlank(roleid)){
			// This is checked before any lookup, so a blank role id returns an error without
			// creating CoreUserDept records.
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"错误的查询参数，请检查角色id是否为空或者权限组的id是否为空",null);
		}

		// Fills the role-department ids on coreAuthRes that selectByUser filters on. These lookups
		// may insert missing records; a failed lookup is returned as is.
		RetVo condition = getSqlCondition(orgid,userid,deptid,roleid,usedeptid,coreAuthRes);
		if(condition.getState() == RetVo.retstate.ERROR){
			return condition;
		}

		List<CoreRightRes> listCurUserAuth = coreRightResMapper.selectByUser(coreAuthRes);
		return RetVo.getNewInstance(RetVo.retstate.OK,"",listCurUserAuth);

	}
	
	/**
	 *	获取sql查询条件
	 * @param orgid
	 * @param userid
	 * @param deptid
	 * @param roleid
	 * @return
	 */
	private RetVo getSqlCondition(String orgid, String userid, String deptid, String roleid,String usedeptid,CoreRightRes coreAuthRes) {
		String headOrgid = "9C876276D8884BFF94DF343E2A4EED7D";  
		//1.声明变量
		String orgroleid = null;
		String orgdeptroleid = null;
		String orgdeptuserroleid = null;
		String normalorgroleid=null;//角色标签
		RetVo retVo = null;
		// A single CoreUserDept is reused and each level adds fields to it, so the lookups narrow
		// step by step: with org O, dept D and user U they run on (head, role), (O, role), (O, D,
		// role) and (O, D, U, role). When orgid is blank or is the head id, ORGID stays the head
		// id for the department and user lookups.
		CoreUserDept coreUserdept  =  new CoreUserDept();
		//默认角色标签
		coreUserdept.setORGID(headOrgid);
		coreUserdept.setROLEID(roleid);
		retVo = getuserdeptid(coreUserdept);
		if(retVo.getState() == RetVo.retstate.ERROR){
			return retVo;
		}
		// This is the role's record at the head organization; it serves both as NORORGROLEID and
		// as the key for finding the role's group.
		normalorgroleid = (String)retVo.getObj();

		//设置角色标签模板,查询组织
		if(StringUtils.isNotBlank(normalorgroleid)){
			coreAuthRes.setNORORGROLEID(normalorgroleid);
		}
		
		//查询角色标签所属的权限组
		if(StringUtils.isNotBlank(normalorgroleid)){
			CoreGroupRole coreGroupRole =  new CoreGroupRole();
			coreGroupRole.setROLE_DEP_ID(normalorgroleid);
			List<CoreGroupRole> list = coreGroupRoleMapper.findDataByCron(coreGroupRole);
			// GROUPID is set only when exactly one group-role row matches; zero or several matches
			// leave it unset.
			if( list.size()==1 ){
				coreAuthRes.setGROUPID(list.get(0).getGROUP_ID());
			}
		}


				// No organization-level id is resolved for the head organization or for a blank
				// orgid, so ORGROLEID stays null in both cases.
				if(headOrgid.equals(orgid)){
					orgroleid = null;
				}else{
					if(StringUtils.isNotBlank(orgid)){
						coreUserdept.setORGID(coreAuthRes.getORGID());
						retVo = getuserdeptid(coreUserdept);
						if(retVo.getState() == RetVo.retstate.ERROR){
							return retVo;
						}
						orgroleid = (String)retVo.getObj();
					}
				}

		
		coreAuthRes.setORGROLEID(orgroleid);
		
		if (StringUtils.isBlank(deptid)) {
			orgdeptroleid = null;
		}else {
			coreUserdept.setDEPTID(deptid);
			retVo = getuserdeptid(coreUserdept);
			if(retVo.getState() == RetVo.retstate.ERROR){
				return retVo;
			}
			orgdeptroleid =(String)retVo.getObj();
		}
		coreAuthRes.setORGDEPTROLEID(orgdeptroleid);
		

		
		if (StringUtils.isBlank(userid)) {
			orgdeptuserroleid = null;
		}else {
			//未传入角色部门id时按用户查询
			if(StringUtils.isBlank(usedeptid)){
				coreUserdept.setUSERID(userid);
				retVo = getuserdeptid(coreUserdept);
				if(retVo.getState() == RetVo.retstate.ERROR){
					return retVo;
				}
					orgdeptuserroleid =(String)retVo.getObj();
			}else{
				//直接使用传入的角色部门id
				orgdeptuserroleid = usedeptid;
			}
		}
		coreAuthRes.setORGDEPTUSERROLEID(orgdeptuserroleid);
		// A blank orgid is replaced with the head id only after the lookups, so the rights query
		// runs against the head organization.
		if(StringUtils.isBlank(orgid)){
			coreAuthRes.setORGID(headOrgid);
		}
		// Returns the last lookup's result; when no department or user is given, that is the head
		// or organization lookup, whose OK state the caller checks.
		return retVo;

	}
	
	
	/**
	 * 保存权限
	 * @throws Exception 
	 */
	@Override
	public RetVo saveUserAuth(List<CoreRightRes> coreRightRess) throws Exception {
		// A null or empty list is a successful no-op.
		if(coreRightRess==null||coreRightRess.size()==0){
			return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
		}
		//获取list 中的第一条数据
		CoreRightRes coreRightResFrist = coreRightRess.get(0);
		//roledeptid为角色部门权限id
        //1.声明权限类型变量
		short authtype;
		String roledeptid;
		// Only the first item decides the role-department id and authtype for the whole list.
		roledeptid = coreRightResFrist.getROLE_DEP_ID();
			if(StringUtils.isBlank(roledeptid)){
				String orgid = coreRightResFrist.getORGID();
				if(StringUtils.isBlank(orgid)){
					orgid="9C876276D8884BFF94DF343E2A4EED7D";
				}
				//用户id
				String userid = coreRightResFrist.getUSERID();
				//角色id
				String roleid = coreRightResFrist.getROLEID();
				//部门id
				String deptid = coreRightResFrist.getDEPTID();
				//权限类型
				if(StringUtils.isNotBlank(userid)){
					// AUTH_TYPE follows the most specific level given: user 4, department 3,
					// non-head organization 2, otherwise 1; for example, a blank orgid has become
					// the head id above and, with no user or department, yields 1.
					authtype = 4;
				}else if(StringUtils.isNotBlank(deptid)){
					authtype = 3;
				}else if(StringUtils.isNotBlank(orgid)&&!orgid.equals("9C876276D8884BFF94DF343E2A4EED7D")){
					authtype = 2;
				}else{
					authtype = 1;
				}
				CoreUserDept coreUserDept = new CoreUserDept();
				coreUserDept.setORGID(orgid);
				coreUserDept.setDEPTID(deptid);
				coreUserDept.setUSERID(userid);
				coreUserDept.setROLEID(roleid);
				List<CoreUserDept> listUserdept = coreUserDeptMapper.selectDataByCorn(coreUserDept);
				// This is the same find-or-create as getuserdeptid, except that duplicates return
				// an error instead of a thrown exception; nothing has been written yet at that
				// point.
				if(listUserdept.size()==0){
					roledeptid = UtilServiceImpl.getUUID();
					coreUserDept.setRWID(roledeptid);
					coreUserDeptMapper.insertSelective(coreUserDept);
				}else if(listUserdept.size()>1){
					return RetVo.getNewInstance(RetVo.retstate.ERROR,"部门人员数据重复",null);
				}else{
					roledeptid = listUserdept.get(0).getRWID();
				}
			} else {
				// An explicit ROLE_DEP_ID is treated as user level (4) and may hold several
				// comma-separated ids.
				authtype = 4;
			}

			String[] roledeptids;
			// For example, "a,b" yields two ids, and every resource in the list is saved under
			// each of them.
			if(roledeptid.indexOf(",")>-1) {
				roledeptids = roledeptid.split(",");
			}else{
				roledeptids = new
						String[]{roledeptid};
			}
				  //权限不存在则新增，存在则更新权限值
				  for (String roleDeptId : roledeptids) {
					  for (CoreRightRes coreRightRes : coreRightRess) {
						  CoreRightRes newCoreRightRes = new CoreRightRes();
						  newCoreRightRes.setROLE_DEP_ID(roleDeptId);
						  newCoreRightRes.setRES_ID(coreRightRes.getRES_ID());
						  List<CoreRightRes> newCoreRightResList= coreRightResMapper.selectListByCondition(newCoreRightRes);
						  // No right exists yet for this id and resource, so the caller's own item
						  // is stamped with the id, a new RWID and the authtype, then inserted;
						  // its fields change in place, and for the next id it is inserted again
						  // with those fields overwritten.
						  if (newCoreRightResList.size() == 0) {
							  String rwid = UtilServiceImpl.getUUID();
							  coreRightRes.setROLE_DEP_ID(roleDeptId);
							  coreRightRes.setRWID(rwid);
							  coreRightRes.setAUTH_TYPE(authtype);

							  coreRightResMapper.insertSelective(coreRightRes);
						  } else {
							  // For an existing right, only AUTH_VALUE is copied onto the first
							  // match; AUTH_TYPE and the stored row's other fields are kept.
							  CoreRightRes updCoreRightRes = newCoreRightResList.get(0);
							  updCoreRightRes.setAUTH_VALUE(coreRightRes.getAUTH_VALUE());
							  coreRightResMapper.updateByPrimaryKeySelective(updCoreRightRes);
						  }
					  }
			  }
		return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}
	
	/**
	 * Finds the single CoreUserDept matching the fields set on coreUserdept, or creates one with a
	 * new RWID when none exists, and returns its id in an OK result. More than one match, or any
	 * exception from the mapper, becomes an ERROR result instead of a thrown exception. After an
	 * insert the argument keeps the new RWID, so callers that reuse the object carry it into later
	 * lookups.
	 */
	private RetVo getuserdeptid(CoreUserDept coreUserdept) {
		String userdeptid = null;
		try{
			List<CoreUserDept> listcoreUserdept = coreUserDeptMapper.selectDataByCorn(coreUserdept);
			if(listcoreUserdept.size()>1){
				return RetVo.getNewInstance(RetVo.retstate.ERROR,"错误的用户部门参数，请检查参数配置！",null);
			}
			if(listcoreUserdept.size()==1){
				userdeptid = listcoreUserdept.get(0).getRWID();
			}else{
				userdeptid = UtilServiceImpl.getUUID();
				coreUserdept.setRWID(userdeptid);
				coreUserDeptMapper.insertSelective(coreUserdept);
			}
			return RetVo.getNewInstance(RetVo.retstate.OK,"",userdeptid);
		}catch(Exception e){
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"请检查参数配置,"+e.getMessage(),null);
		}

	}

	/**
	 * 根据条件删除权限表数据
	 * @param coreUserDept
	 */
	@Override
	public void removeauth(CoreUserDept coreUserDept) {
		// With an RWID, only that record's rights are deleted; otherwise every CoreUserDept
		// matching the given fields has its rights deleted, and no match deletes nothing. The
		// CoreUserDept rows themselves are left in place.
		if(StringUtils.isNotBlank(coreUserDept.getRWID())){
			//删除权限表数据
			CoreRightRes record = new CoreRightRes();
			record.setROLE_DEP_ID(coreUserDept.getRWID());
			coreRightResMapper.deleyeByCron(record);
		}else{
			List<CoreUserDept> listCoreUserDept = coreUserDeptMapper.selectDataByCorn(coreUserDept);
			for (CoreUserDept newcoreUserDept : listCoreUserDept) {
				CoreRightRes record = new CoreRightRes();
				record.setROLE_DEP_ID(newcoreUserDept.getRWID());
				coreRightResMapper.deleyeByCron(record);
			}

		}

	}

}
