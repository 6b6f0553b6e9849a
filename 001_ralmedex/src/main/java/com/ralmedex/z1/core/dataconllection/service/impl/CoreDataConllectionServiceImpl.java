package com.ralmedex.z1.core.dataconllection.service.impl;

import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.dataconllection.entity.CoreDataCollection;
import com.ralmedex.z1.core.dataconllection.service.CoreDataConllectionService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据采集服务
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreDataConllectionServiceImpl extends BaseServiceImpl<CoreDataCollection>
		implements CoreDataConllectionService {

}
