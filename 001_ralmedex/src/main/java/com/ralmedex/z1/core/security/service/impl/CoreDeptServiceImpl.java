/*
 * Exposes department lookup as a transactional Spring service over the department mapper, rolling
 * back on any exception; the filter map given to findDeptsByCorn goes unchanged to the mapper's
 * selectList.
 */
package com.ralmedex.z1.core.security.service.impl;

import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.mapper.BdDeptMapper;
import com.ralmedex.z1.core.security.service.CoreDeptService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreDeptServiceImpl extends BaseServiceImpl<BdDept> implements CoreDeptService{


	@Autowired
	private BdDeptMapper bdDeptMapper;

	@Override
	public List<BdDept> findDeptsByCorn(Map<String, Object> map){
		return  bdDeptMapper.selectList(map);
	}




}
