package com.ralmedex.z1.core.plan.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.plan.base.GroovyScriptJob;
import com.ralmedex.z1.core.plan.entity.CorePlan;
import com.ralmedex.z1.core.plan.mapper.CorePlanMapper;
import com.ralmedex.z1.core.plan.service.CorePlanService;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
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
 * 计划任务服务：启用的计划按 cron 表达式在 Quartz（内存存储）中调度，任务为 GroovyScriptJob，
 * JobDataMap 中 "self" 为配置好的任务对象，运行时参数的各项也放入 JobDataMap（即脚本变量）。
 * Quartz 中任务和触发器的标识为（RWID，CORE_PLAN）。
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CorePlanServiceImpl extends BaseServiceImpl<CorePlan> implements CorePlanService, ManagerService {

	private static Logger log = LoggerFactory.getLogger(CorePlanServiceImpl.class);

	private static final String QUARTZ_GROUP = "CORE_PLAN";

	private static final String DEFAULT_ORGID = "9C876276D8884BFF94DF343E2A4EED7D";

	private static final short STATE_ENABLED = 1;

	private static final short STATE_DISABLED = 0;

	@Autowired
	private Scheduler scheduler;

	@Autowired
	private CorePlanMapper corePlanMapper;

	/**
	 * 启动时调度所有启用的计划
	 */
	@Override
	public void init() {
		log.info("计划任务初始化...");
		for (CorePlan plan : corePlanMapper.selectAll()) {
			if (!isEnabled(plan)) {
				continue;
			}
			try {
				check(plan);
				sync(plan);
			} catch (Exception e) {
				log.error("计划【" + plan.getJOBNAME() + "】调度失败：" + e.getMessage(), e);
			}
		}
	}

	@Override
	public void unInit() {
		log.info("计划任务反初始化...");
	}

	@Override
	public CorePlan addEntity(CorePlan entity) throws Exception {
		if (StringUtils.isBlank(entity.getORGID())) {
			entity.setORGID(DEFAULT_ORGID);
		}
		check(entity);
		super.addEntity(entity);
		CorePlan row = corePlanMapper.selectByPrimaryKey(entity.getRWID());
		sync(row);
		entity.setNEXTTIME(row.getNEXTTIME());
		return entity;
	}

	@Override
	public int modify(CorePlan entity) throws Exception {
		if (StringUtils.isBlank(entity.getRWID()) || corePlanMapper.selectByPrimaryKey(entity.getRWID()) == null) {
			throw new Exception("计划【" + entity.getRWID() + "】不存在");
		}
		int count = super.modify(entity);
		CorePlan row = corePlanMapper.selectByPrimaryKey(entity.getRWID());
		check(row);
		sync(row);
		return count;
	}

	/**
	 * 下次运行时间取调度器中的实际值（未调度为空）
	 */
	@Override
	public List<CorePlan> findList(Map<String, Object> params) throws Exception {
		List<CorePlan> list = super.findList(params);
		for (CorePlan plan : list) {
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(plan.getRWID(), QUARTZ_GROUP));
			plan.setNEXTTIME(trigger == null ? null : trigger.getNextFireTime());
		}
		return list;
	}

	@Override
	public void remove(List<CorePlan> list) {
		for (CorePlan plan : list) {
			if (StringUtils.isBlank(plan.getRWID())) {
				continue;
			}
			try {
				scheduler.deleteJob(JobKey.jobKey(plan.getRWID(), QUARTZ_GROUP));
			} catch (SchedulerException e) {
				throw new IllegalStateException("取消计划【" + plan.getRWID() + "】的调度失败：" + e.getMessage(), e);
			}
			corePlanMapper.deleteByPrimaryKey(plan.getRWID());
		}
	}

	@Override
	public void run(String id) {
		CorePlan plan = getExisting(id);
		if (StringUtils.isBlank(plan.getSCRIPT())) {
			throw new IllegalStateException("计划【" + plan.getJOBNAME() + "】没有脚本");
		}
		try {
			JobKey jobKey = JobKey.jobKey(id, QUARTZ_GROUP);
			if (scheduler.checkExists(jobKey)) {
				scheduler.triggerJob(jobKey);
			} else {
				// 未调度的计划：一次性任务，执行后由 Quartz 删除
				JobDetail job = buildJob(plan);
				Trigger trigger = TriggerBuilder.newTrigger()
						.withIdentity(id + "_RUN_" + System.currentTimeMillis(), QUARTZ_GROUP).startNow().build();
				scheduler.scheduleJob(job, trigger);
			}
		} catch (SchedulerException e) {
			throw new IllegalStateException("执行计划【" + plan.getJOBNAME() + "】失败：" + e.getMessage(), e);
		}
	}

	@Override
	public void disable(String id) {
		CorePlan plan = getExisting(id);
		plan.setSTATE(STATE_DISABLED);
		try {
			sync(plan);
		} catch (SchedulerException e) {
			throw new IllegalStateException("停用计划【" + plan.getJOBNAME() + "】失败：" + e.getMessage(), e);
		}
	}

	private CorePlan getExisting(String id) {
		CorePlan plan = StringUtils.isBlank(id) ? null : corePlanMapper.selectByPrimaryKey(id);
		if (plan == null) {
			throw new IllegalArgumentException("计划【" + id + "】不存在");
		}
		return plan;
	}

	private static boolean isEnabled(CorePlan plan) {
		return plan.getSTATE() != null && plan.getSTATE().shortValue() == STATE_ENABLED;
	}

	/**
	 * 校验：参数须为 JSON 对象；cron 表达式须正确；启用的计划须有 cron 表达式、脚本，且以后会运行
	 */
	private static void check(CorePlan plan) throws Exception {
		parseParams(plan.getJOBPARAMS());
		String cron = plan.getJOBCRON();
		if (StringUtils.isNotBlank(cron)) {
			CronExpression expression;
			try {
				expression = new CronExpression(cron);
			} catch (ParseException e) {
				throw new Exception("Cron表达式【" + cron + "】不正确：" + e.getMessage());
			}
			if (isEnabled(plan) && expression.getNextValidTimeAfter(new Date()) == null) {
				throw new Exception("Cron表达式【" + cron + "】以后不会再运行");
			}
		} else if (isEnabled(plan)) {
			throw new Exception("启用的计划须有Cron表达式");
		}
		if (isEnabled(plan) && StringUtils.isBlank(plan.getSCRIPT())) {
			throw new Exception("启用的计划须有脚本");
		}
	}

	private static Map<String, Object> parseParams(String text) throws Exception {
		Map<String, Object> params = new HashMap<>(16);
		if (StringUtils.isNotBlank(text)) {
			JSONObject json;
			try {
				json = JSON.parseObject(text);
			} catch (RuntimeException e) {
				throw new Exception("运行时参数须为JSON对象：" + e.getMessage());
			}
			if (json != null) {
				params.putAll(json);
			}
		}
		return params;
	}

	/**
	 * 按计划（完整的行）调度或取消调度，并保存下次运行时间
	 */
	private void sync(CorePlan plan) throws SchedulerException {
		JobKey jobKey = JobKey.jobKey(plan.getRWID(), QUARTZ_GROUP);
		scheduler.deleteJob(jobKey);
		Date next = null;
		if (isEnabled(plan)) {
			JobDetail job = buildJob(plan);
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(TriggerKey.triggerKey(plan.getRWID(), QUARTZ_GROUP))
					.withDescription(plan.getJOBNAME())
					.withSchedule(CronScheduleBuilder.cronSchedule(plan.getJOBCRON()).withMisfireHandlingInstructionDoNothing())
					.build();
			next = scheduler.scheduleJob(job, trigger);
			((GroovyScriptJob) job.getJobDataMap().get("self")).setJobNexTime(next);
			log.info("计划【" + plan.getJOBNAME() + "】已调度，下次运行时间 " + next);
		}
		plan.setNEXTTIME(next);
		corePlanMapper.updateByPrimaryKey(plan);
	}

	private static JobDetail buildJob(CorePlan plan) {
		Map<String, Object> params;
		try {
			params = parseParams(plan.getJOBPARAMS());
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		GroovyScriptJob self = new GroovyScriptJob();
		self.setJobkey(StringUtils.defaultIfBlank(plan.getJOBKEY(), plan.getRWID()));
		self.setJobname(plan.getJOBNAME());
		self.setJobGroup(plan.getJOBGROUP());
		self.setJobCronExpress(plan.getJOBCRON());
		self.setJobparams(params);
		self.setScript(plan.getSCRIPT());
		JobDataMap data = new JobDataMap();
		data.putAll(params);
		data.put("self", self);
		return JobBuilder.newJob(GroovyScriptJob.class).withIdentity(JobKey.jobKey(plan.getRWID(), QUARTZ_GROUP))
				.withDescription(plan.getJOBNAME()).usingJobData(data).build();
	}
}
