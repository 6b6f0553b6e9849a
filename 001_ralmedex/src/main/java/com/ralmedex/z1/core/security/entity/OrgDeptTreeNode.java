/*
 * Extends the shared tree node type with one extra field, ORGID, exposed through a plain getter
 * and setter.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.util.tree.BaseTreeNode;

public class OrgDeptTreeNode extends BaseTreeNode {

	private static final long serialVersionUID = 1L;

	private String ORGID; // 机构ID

	public String getORGID() {
		return this.ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

}
