package com.ralmedex.z1.core.plan.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.plan.entity.CorePlan;

import org.springframework.stereotype.Repository;

/**
 * 计划任务（CORE_PLAN）
 */
@Repository
public interface CorePlanMapper extends BaseMapper<CorePlan> {

}
