package com.ralmedex.z1.core.dataconllection.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.dataconllection.entity.CoreDataCollection;

import org.springframework.stereotype.Repository;

/**
 * 数据采集记录
 */
@Repository
public interface CoreDataCollectionMapper extends BaseMapper<CoreDataCollection> {

}
