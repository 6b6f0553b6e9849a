/*
 * Quartz job base that carries a job's key, name, group, cron expression, next run time and
 * parameters as bean properties. execute reads the job object stored under "self" in the JobDetail
 * data map, logs its name and then calls exec. Subclasses override exec with the actual work.
 */
package com.ralmedex.z1.core.plan.base;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 计划任务基本类
 * 
 *
 */
public class JobBase implements Job{

	private static Logger log=LoggerFactory.getLogger(JobBase.class);

	/**
	 * Quartz builds job instances through this no-arg constructor.
	 */
	public  JobBase(){}
	
	public JobBase(String jobkey,String jobname,String jobGroup,String jobCronExpress){
		this.jobkey=jobkey;
		this.jobname=jobname;
		this.jobGroup=jobGroup;
		this.jobCronExpress=jobCronExpress;
	}

	/**
	 * 下次运行时间
	 */
	private Date jobNexTime;
	public Date getJobNexTime() {
		return jobNexTime;
	}

	public void setJobNexTime(Date jobNexTime) {
		this.jobNexTime = jobNexTime;
	}

	/**
	 * 表达式
	 */
	private String jobCronExpress;
	public String getJobCronExpress() {
		return jobCronExpress;
	}

	public void setJobCronExpress(String jobCronExpress) {
		this.jobCronExpress = jobCronExpress;
	}

	/**
	 * 运行时参数
	 */
	private Map<String,Object> jobparams=new HashMap<String,Object>();
	

	/**
	 * Returns the map itself, so callers change this job's parameters in place.
	 */
	public Map<String, Object> getJobparams() {
		return jobparams;
	}
	
	public void setJobparams(Map<String, Object> jobparams) {
		this.jobparams = jobparams;
	}

	/**
	 * 任务KEY
	 */
	private String jobkey;
	
	public String getJobkey() {
		return jobkey;
	}

	public void setJobkey(String jobkey) {
		this.jobkey = jobkey;
	}

	/**
	 * 显示名称
	 */
	private String jobname;
	
	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobName) {
		this.jobname = jobName;
	}

	/**
	 * 分组名称
	 */
	private String jobGroup;
	
	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// Descriptive fields come from the stored "self" object, not from this instance, which
		// Quartz creates for each run; a missing entry throws NullPointerException here.
		JobBase self = (JobBase) context.getJobDetail().getJobDataMap().get("self");
        log.info("["+self.getJobname()+"]计划任务开始执行...");
    	exec(context);
	}
	
	/**
	 * Does nothing here; subclasses override it.
	 */
	public void exec(JobExecutionContext context){
		
	}
}
