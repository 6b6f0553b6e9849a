package com.ralmedex.z1.core.dataconllection.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.dataconllection.entity.CoreDataCollection;

/**
 * 数据采集服务
 */
public interface CoreDataConllectionService extends BaseService<CoreDataCollection> {

}
