package com.ralmedex.z1.core.security.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.security.entity.CoreUserDept;

import java.util.List;
import java.util.Map;

/**
 * 服务接口
 */
public interface CoreUserDeptService extends BaseService<CoreUserDept>{

	/**
	 * 根据人员主键获得人员角色关联列表
	 * @param userid
	 * @return
	 */
	List<CoreUserDept> findUserDeptByUserid(String userid);

	/**
	 * 根据人员id，角色id，角色类型获得人员角色相关数据
	 * @param userid
	 * @param roleid
	 * @param rolecode
	 * @param orgId
	 * @param deptId
	 * @return
	 */
	List<Map<String, Object>> findUserDeptByCond(String userid, String roleid,String rolecode, String orgId, String deptId)  throws Exception;

	/**
	 * 进行基于corn的修改
	 * @param currrole
	 * @param coriddept   更新表单提交的department id
	 * @param corname     当前操作的user的name
	 * @throws Exception
	 */
	CoreUserDept addEntity(CoreUserDept currrole, String coriddept, String corname) throws Exception;

}
