/*
 * Keeps CORE_PLAN rows and an in-memory Quartz schedule in step. Every write path ends in sync,
 * which deletes the plan's job and, for an enabled plan, schedules a fresh GroovyScriptJob with a
 * cron trigger. It then stores STATE and NEXTTIME back into the row. Jobs and triggers are keyed
 * by the plan RWID in group CORE_PLAN, so findList, run, remove and disable need only the id. init
 * rebuilds the schedule from the table at startup.
 */
package com.ralmedex.z1.core.plan.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.plan.base.GroovyScriptJob;
import com.ralmedex.z1.core.plan.entity.CorePlan;
import com.ralmedex.z1.core.plan.mapper.CorePlanMapper;
import com.ralmedex.z1.core.plan.service.CorePlanService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 计划任务服务：启用（STATE=1）的计划按 cron 表达式在 Quartz（内存存储）中调度为 GroovyScriptJob，
 * 任务与触发器标识为（RWID，CORE_PLAN）；JobDataMap 中 "self" 为任务对象，运行时参数各项为脚本变量。
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CorePlanServiceImpl extends BaseServiceImpl<CorePlan> implements CorePlanService, ManagerService {

	private static Logger log = LoggerFactory.getLogger(CorePlanServiceImpl.class);

	private static final String GROUP = "CORE_PLAN";

	@Autowired
	private Scheduler scheduler;

	@Autowired
	private CorePlanMapper corePlanMapper;

	/**
	 * 启动时调度所有启用的计划
	 */
	@Override
	public void init() {
		// Each plan is scheduled inside its own try block, so a bad cron expression in one row is
		// logged and the remaining rows still get scheduled.
		for (CorePlan plan : corePlanMapper.selectAll()) {
			try {
				if (isEnabled(plan)) {
					sync(plan);
				}
			} catch (Exception e) {
				log.error("计划【" + plan.getJOBNAME() + "】调度失败：" + e.getMessage(), e);
			}
		}
	}

	@Override
	public void unInit() {
	}

	@Override
	public CorePlan addEntity(CorePlan entity) throws Exception {
		if (StringUtils.isBlank(entity.getORGID())) {
			// A blank ORGID is filled with a fixed default organization id before the insert.
			entity.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
		}
		super.addEntity(entity);
		// Runs after the insert, so sync's updateByPrimaryKey finds the row to write NEXTTIME
		// into.
		sync(entity);
		return entity;
	}

	@Override
	public int modify(CorePlan entity) throws Exception {
		int count = super.modify(entity);
		// Re-reads the stored row, so scheduling uses the full saved record rather than the
		// submitted object.
		sync(corePlanMapper.selectByPrimaryKey(entity.getRWID()));
		return count;
	}

	/**
	 * 下次运行时间取调度器中的实际值
	 */
	@Override
	public List<CorePlan> findList(Map<String, Object> params) throws Exception {
		List<CorePlan> list = super.findList(params);
		for (CorePlan plan : list) {
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(plan.getRWID(), GROUP));
			// No trigger means the plan is not scheduled, which shows as a null next run time.
			plan.setNEXTTIME(trigger == null ? null : trigger.getNextFireTime());
		}
		return list;
	}

	@Override
	public void remove(List<CorePlan> list) {
		try {
			for (CorePlan plan : list) {
				scheduler.deleteJob(JobKey.jobKey(plan.getRWID(), GROUP));
				corePlanMapper.deleteByPrimaryKey(plan.getRWID());
			}
		} catch (SchedulerException e) {
			// Wrapped as an unchecked exception, which the class-level @Transactional treats as a
			// rollback cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 立即执行一次：已调度的计划直接触发，否则以一次性触发器调度
	 */
	@Override
	public void run(String id) {
		CorePlan plan = corePlanMapper.selectByPrimaryKey(id);
		try {
			JobKey key = JobKey.jobKey(id, GROUP);
			// An existing job is fired once now; a plan with no job gets one built from its row,
			// with a trigger that fires immediately.
			if (scheduler.checkExists(key)) {
				scheduler.triggerJob(key);
			} else {
				scheduler.scheduleJob(buildJob(plan), TriggerBuilder.newTrigger().startNow().build());
			}
		} catch (SchedulerException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public void disable(String id) {
		CorePlan plan = corePlanMapper.selectByPrimaryKey(id);
		plan.setSTATE((short) 0);
		try {
			sync(plan);
		} catch (SchedulerException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static boolean isEnabled(CorePlan plan) {
		// Compares the unboxed Short, so STATE 1 gives true, while null or 0 gives false.
		return plan.getSTATE() != null && plan.getSTATE() == 1;
	}

	/**
	 * 按计划的整行重新调度（停用则只取消调度），并保存状态与下次运行时间；cron 表达式不正确时抛出异常
	 */
	private void sync(CorePlan plan) throws SchedulerException {
		// The trigger is built before deleteJob, so an invalid cron expression throws while the
		// old job is still scheduled.
		Trigger trigger = isEnabled(plan) ? TriggerBuilder.newTrigger().withIdentity(plan.getRWID(), GROUP)
				.withSchedule(CronScheduleBuilder.cronSchedule(plan.getJOBCRON())).build() : null;
		scheduler.deleteJob(JobKey.jobKey(plan.getRWID(), GROUP));
		// scheduleJob returns the first fire time, which becomes NEXTTIME; a disabled plan ends
		// with no job and a null NEXTTIME.
		plan.setNEXTTIME(trigger == null ? null : scheduler.scheduleJob(buildJob(plan), trigger));
		corePlanMapper.updateByPrimaryKey(plan);
	}

	private static JobDetail buildJob(CorePlan plan) {
		GroovyScriptJob self = new GroovyScriptJob();
		self.setJobkey(plan.getJOBKEY());
		self.setJobname(plan.getJOBNAME());
		self.setJobGroup(plan.getJOBGROUP());
		self.setJobCronExpress(plan.getJOBCRON());
		self.setScript(plan.getSCRIPT());
		if (StringUtils.isNotBlank(plan.getJOBPARAMS())) {
			self.setJobparams(JSON.parseObject(plan.getJOBPARAMS()));
		}
		JobDataMap data = new JobDataMap(self.getJobparams());
		// Added after the parameters, so a JSON parameter named self is overwritten; for example,
		// JOBPARAMS {"a":1} yields data {a=1, self=job}.
		data.put("self", self);
		return JobBuilder.newJob(GroovyScriptJob.class).withIdentity(plan.getRWID(), GROUP).usingJobData(data).build();
	}
}
