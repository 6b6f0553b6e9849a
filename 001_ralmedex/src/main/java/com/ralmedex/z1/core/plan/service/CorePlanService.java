package com.ralmedex.z1.core.plan.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.plan.entity.CorePlan;

import java.util.List;

/**
 * 计划任务服务：增改时按状态调度，删除、停用时取消调度
 */
public interface CorePlanService extends BaseService<CorePlan> {

	/**
	 * 删除计划（按 RWID）并取消调度
	 */
	void remove(List<CorePlan> list);

	/**
	 * 立即执行一次
	 */
	void run(String id);

	/**
	 * 停用并取消调度
	 */
	void disable(String id);
}
