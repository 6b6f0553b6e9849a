package com.ralmedex.z1.core.security.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.security.entity.CoreUserPdata;

import java.util.List;

/**
 * 服务接口
 *
 */
public interface CoreUserPdataService extends BaseService<CoreUserPdata> {
	/**
	 * 根据用户、指标进行修改
	 * @param vo
	 * @throws Exception
	 */
	int modifyByUidAndUpdId(CoreUserPdata vo) throws Exception;

	/**
	 * 根据用户主键、指标主键获取用户指标信息
	 * @param userid   用户主键
	 * @param updid    指标主键
	 * @return
	 * @throws Exception
	 */
	List<CoreUserPdata> findListByUidAndUpdId(String updid, String userid) throws Exception;

	/**
	 * 通过评语(批示)获取已经存在的记录数
	 * @param comment
	 * @return
	 */
	int findCountByCommet(String comment);

}
