/*
 * Entity of five fields with plain accessors; only the RWID and MODEL_KEY setters normalise input.
 */
package com.ralmedex.z1.core.workflow.entity;

import com.ralmedex.z1.core.base.BaseEntity;

public class CoreWorkflowFunctions extends BaseEntity{
	private static final long serialVersionUID = 1L;

	private String RWID;

    private String MODEL_KEY;

    private String FUNCTION_ID;

    private Short QIY;

    private String ORGID;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String rwid) {
        this.RWID = rwid == null ? null : rwid.trim();
    }

    public String getMODEL_KEY() {
        return MODEL_KEY;
    }

    public void setMODEL_KEY(String modelKey) {
        // Trims surrounding blanks and keeps null, so setMODEL_KEY(" k1 ") stores "k1"; setRWID
        // does the same, while the other setters store values as given.
        this.MODEL_KEY = modelKey == null ? null : modelKey.trim();
    }

	public Object getFUNCTION_ID() {
		return this.FUNCTION_ID;
	}

	public void setFUNCTION_ID(String functionId) {
		this.FUNCTION_ID = functionId;
	}

    public Short getQIY() {
        return QIY;
    }

    public void setQIY(Short qiy) {
        this.QIY = qiy;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String oRGID) {
        ORGID = oRGID;
    }
}
