/*
 * Data holder for one platform plugin. It carries the plugin's id, name, description, jar path and
 * version, its install and restart-needed flags, and its environment requirements. These
 * requirements are the database type, operating system, minimum platform version and a check
 * script. The same type describes both table rows and the plugin.json descriptor inside a plugin
 * jar.
 */
package com.ralmedex.z1.core.plugs.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 平台插件（表 CORE_PLUGIN；插件 jar 内的 plugin.json 也解析为此类）
 */
public class CORE_PLUGIN extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 插件 id
	 */
	private String RWID;

	/**
	 * 插件名称
	 */
	private String CHAJMC;

	/**
	 * 简介
	 */
	private String JIANJ;

	/**
	 * 插件 jar 路径（相对应用根目录）
	 */
	private String CHAJLJ;

	/**
	 * 版本
	 */
	private String BANB;

	/**
	 * 是否安装：1 已安装
	 */
	private Short SHIFAZ;

	/**
	 * 安装或卸载后是否需要重启：1 需要
	 */
	private Short SHIFAZCQ;

	/**
	 * 要求的数据库类型
	 */
	private String YAOQSJK;

	/**
	 * 要求的操作系统
	 */
	private String YAOQCZXT;

	/**
	 * 要求的最低平台版本
	 */
	private String YAOQPT;

	/**
	 * 安装校验脚本（Groovy，须返回 true）
	 */
	private String YAOQZDYJB;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getCHAJMC() {
		return CHAJMC;
	}

	public void setCHAJMC(String cHAJMC) {
		CHAJMC = cHAJMC;
	}

	public String getJIANJ() {
		return JIANJ;
	}

	public void setJIANJ(String jIANJ) {
		JIANJ = jIANJ;
	}

	/**
	 * The path is kept as text; this class does not resolve it against the application root or
	 * check that the file exists.
	 */
	public String getCHAJLJ() {
		return CHAJLJ;
	}

	public void setCHAJLJ(String cHAJLJ) {
		CHAJLJ = cHAJLJ;
	}

	public String getBANB() {
		return BANB;
	}

	public void setBANB(String bANB) {
		BANB = bANB;
	}

	/**
	 * A Short flag returned as stored; this class applies no check to its value.
	 */
	public Short getSHIFAZ() {
		return SHIFAZ;
	}

	public void setSHIFAZ(Short sHIFAZ) {
		SHIFAZ = sHIFAZ;
	}

	public Short getSHIFAZCQ() {
		return SHIFAZCQ;
	}

	public void setSHIFAZCQ(Short sHIFAZCQ) {
		SHIFAZCQ = sHIFAZCQ;
	}

	public String getYAOQSJK() {
		return YAOQSJK;
	}

	public void setYAOQSJK(String yAOQSJK) {
		YAOQSJK = yAOQSJK;
	}

	public String getYAOQCZXT() {
		return YAOQCZXT;
	}

	public void setYAOQCZXT(String yAOQCZXT) {
		YAOQCZXT = yAOQCZXT;
	}

	public String getYAOQPT() {
		return YAOQPT;
	}

	public void setYAOQPT(String yAOQPT) {
		YAOQPT = yAOQPT;
	}

	/**
	 * Returns the Groovy check script as text; nothing in this class runs it.
	 */
	public String getYAOQZDYJB() {
		return YAOQZDYJB;
	}

	public void setYAOQZDYJB(String yAOQZDYJB) {
		YAOQZDYJB = yAOQZDYJB;
	}
}
