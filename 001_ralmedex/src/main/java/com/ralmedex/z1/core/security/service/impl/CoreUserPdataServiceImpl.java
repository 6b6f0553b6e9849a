/*
 * Stores per-user private data, keyed by user id and a usage-scene id (UPD_SHIYCJID).
 * modifyByUidAndUpdId acts as an upsert: it counts rows for the user and scene pair, inserts when
 * there are none, and otherwise updates by that pair. modify uses a primary-key update when RWID
 * is present and falls back to the upsert otherwise. A missing user id is taken from the current
 * logged-in user, and a missing scene id or expired login throws an Exception, which rolls back
 * the transaction.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreUserPdata;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.mapper.CoreUserPdataMapper;
import com.ralmedex.z1.core.security.service.CoreUserPdataService;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreUserPdataServiceImpl extends BaseServiceImpl<CoreUserPdata> implements CoreUserPdataService {
	private static final Logger logger = LoggerFactory.getLogger(CoreUserPdataServiceImpl.class);

	@Autowired
	private CoreUserPdataMapper coreUserPdataMapper;
	
	@Override
	public int modifyByUidAndUpdId(CoreUserPdata model) throws Exception {
		// The scene id is checked first. The entity is logged as JSON before throwing.
		if(StringUtils.isBlank(model.getUPD_SHIYCJID())){
			logger.error("用户私有数据使用场景id不能为空 entity = {}", JSONObject.toJSONString(model));
			throw new Exception("用户私有数据使用场景id不能为空");
		}
		
		// A missing user id falls back to the session user, which changes the caller's model.
		if(StringUtils.isBlank(model.getUPD_USERID())){
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if(null == user || StringUtils.isBlank(user.getId())){
				logger.error("用户登录已过期，无法获取用户id", JSONObject.toJSONString(model));
				throw new Exception("用户登录已过期，无法获取用户id");
			}
			model.setUPD_USERID(user.getId());
		}

		Long cnt = coreUserPdataMapper.getCountByUidAndUpdId(model.getUPD_USERID(), model.getUPD_SHIYCJID());
		// A null or zero count means no row exists yet for this user and scene. The insert path
		// then returns 1, and the update path returns the mapper's update result.
		if(null == cnt || 0 == cnt){
			// 新增数据
			model.setRWID(UtilServiceImpl.getUUID());
			// Calling through the Spring bean rather than this.addEntity goes through the proxy,
			// so transactional advice applies. The RWID set just above is kept, because addEntity
			// only fills a blank one.
			CoreUserPdataService userPdataService = Context.getInstance().getBean(CoreUserPdataServiceImpl.class);
			userPdataService.addEntity(model);
			return 1;
		}
		return coreUserPdataMapper.updateByUidAndUpdId(model);
	}

	@Override
	public int modify(CoreUserPdata entity) throws Exception {
		// Rows with an RWID are updated by primary key. Rows without one are matched by user and
		// scene.
		if(StringUtils.isNotBlank(entity.getRWID())) {
			return coreUserPdataMapper.updateByPrimaryKeySelective(entity);
		}else{
			return modifyByUidAndUpdId(entity);
		}
	}

	/**
	 * 保存用户私有数据
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@Override
	public CoreUserPdata addEntity(CoreUserPdata entity) throws Exception {
		// The RWID is generated before validation, so the entity keeps it even when a later check
		// throws.
		if(StringUtils.isBlank(entity.getRWID())){
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		
		if(StringUtils.isBlank(entity.getUPD_SHIYCJID())){
			logger.error("用户私有数据使用场景id不能为空 entity = {}", JSONObject.toJSONString(entity));
			throw new Exception("用户私有数据使用场景id不能为空");
		}
		
		// The same session fallback as in modifyByUidAndUpdId, but without an error log.
		if(StringUtils.isBlank(entity.getUPD_USERID())){
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if(null == user || StringUtils.isBlank(user.getId())){
				throw new Exception("用户登录已过期，无法获取用户id");
			}
			entity.setUPD_USERID(user.getId());
		}
		
		coreUserPdataMapper.insertSelective(entity);
		return entity;
	}

	/**
	 * 根据使用场景Id和用户ID 查询用户私有数据
	 * 
	 * @param upd_shiycjid
	 * @param upd_userid
	 * @return List<CoreUserPdata>
	 * @throws Exception
	 */
	@Override
	public List<CoreUserPdata> findListByUidAndUpdId(String upd_shiycjid, String upd_userid) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>(2);
		if(StringUtils.isBlank(upd_shiycjid)){
			throw new Exception("用户私有数据使用场景id不能为空");
		}
		if(StringUtils.isBlank(upd_userid)){
			throw new Exception("用户id不能为空");
		}
		// The keys match the column-style names the mapper query receives. Both ids were validated
		// as non-blank above.
		params.put("UPD_SHIYCJID", upd_shiycjid);
		params.put("UPD_USERID", upd_userid);
		return coreUserPdataMapper.selectList(params);
	}

	/**
	 * 根据使用场景Id 查询建议总数量
	 * 
	 * @param comment
	 * @return int
	 */
	@Override
	public int findCountByCommet(String comment) {
		
		return coreUserPdataMapper.selectCountByCommet(comment);
	}
	
}
