/*
 * Entity holding five audit values as strings, each with a getter and setter that store and return
 * the value unchanged.
 */
package com.ralmedex.z1.core.workflow.entity;

import com.ralmedex.z1.core.base.BaseEntity;

public class Workflowlog extends BaseEntity{

	private static final long serialVersionUID = 1L;
	private String AUDITUSER;

    private String AUDITMEMO;

    private String AUDITRLT;

    private String AUDITPATH;

    /**
     * The time is kept as a String, so its format is whatever callers set; no parsing or trimming
     * happens here.
     */
    private String AUDITTIME;

	public String getAUDITUSER() {
		return AUDITUSER;
	}

	public void setAUDITUSER(String aUDITUSER) {
		AUDITUSER = aUDITUSER;
	}

	public String getAUDITMEMO() {
		return AUDITMEMO;
	}

	public void setAUDITMEMO(String aUDITMEMO) {
		AUDITMEMO = aUDITMEMO;
	}

	public String getAUDITRLT() {
		return AUDITRLT;
	}

	public void setAUDITRLT(String aUDITRLT) {
		AUDITRLT = aUDITRLT;
	}

	public String getAUDITPATH() {
		return AUDITPATH;
	}

	public void setAUDITPATH(String aUDITPATH) {
		AUDITPATH = aUDITPATH;
	}

	public String getAUDITTIME() {
		return AUDITTIME;
	}

	public void setAUDITTIME(String aUDITTIME) {
		AUDITTIME = aUDITTIME;
	}
}
