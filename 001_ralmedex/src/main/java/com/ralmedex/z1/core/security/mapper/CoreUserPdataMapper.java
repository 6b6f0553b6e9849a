package com.ralmedex.z1.core.security.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.security.entity.CoreUserPdata;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Mapper for per-user records keyed by user and indicator.
 */
@Repository
public interface CoreUserPdataMapper extends BaseMapper<CoreUserPdata> {
	/**
	 * 根据用户、指标进行修改
	 * @param vo
	 * @throws Exception
	 */
	int updateByUidAndUpdId(CoreUserPdata vo) throws Exception;

	/**
	 * 根据用户、指标主键获得记录数
	 * @param userid   用户主键
	 * @param updid    指标主键
	 * @return
	 * @throws Exception
	 */
	long getCountByUidAndUpdId(@Param("UPD_USERID") String userid, @Param("UPD_SHIYCJID") String updid) throws Exception;


	/**
	 * The text is bound as UPD_CONTENT; this count is an int while the user and indicator count
	 * above is a long.
	 */
	int selectCountByCommet(@Param("UPD_CONTENT") String commet);
}
