/*
 * Plain holder for one row of the deployment history list: id, name, deployment time and tenant,
 * each with a getter and setter and no checks.
 */
package com.ralmedex.z1.core.workflow.entity;

import java.util.Date;

/**
 * 流程发布记录（发布历史列表用）
 */
public class DeploymentVo {

	private String id;

	private String name;

	private Date deploymentTime;

	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDeploymentTime() {
		return deploymentTime;
	}

	public void setDeploymentTime(Date deploymentTime) {
		this.deploymentTime = deploymentTime;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
