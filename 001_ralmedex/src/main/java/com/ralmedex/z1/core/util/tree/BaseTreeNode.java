/*
 * A serializable tree-node bean with uppercase, column-style property names. It holds the record
 * id, display name, parent id, a path of ancestor ids, a leaf flag and a node type. TreeUtil looks
 * up keys with some of these names.
 */
package com.ralmedex.z1.core.util.tree;

import java.io.Serializable;

/**
 * 树节点
 */
public class BaseTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The record id, which TreeUtil copies to the id key.
	 */
	private String RWID;

	/**
	 * The display name, which TreeUtil copies to the text key.
	 */
	private String OBJNAME;

	private String SYS_PARENTID;

	/** 以 _ 连接的上级 id 路径 */
	private String SYS_PARENTS;

	/**
	 * TreeUtil treats the value 1 as a leaf, and any other value or null as a branch.
	 */
	private Short SYS_ISLEAF;

	/** 节点类型：org 为单位，其他为部门 */
	private String EXPANDPROPERTY;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String oBJNAME) {
		OBJNAME = oBJNAME;
	}

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String sYS_PARENTID) {
		SYS_PARENTID = sYS_PARENTID;
	}

	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String sYS_PARENTS) {
		SYS_PARENTS = sYS_PARENTS;
	}

	public Short getSYS_ISLEAF() {
		return SYS_ISLEAF;
	}

	public void setSYS_ISLEAF(Short sYS_ISLEAF) {
		SYS_ISLEAF = sYS_ISLEAF;
	}

	public String getEXPANDPROPERTY() {
		return EXPANDPROPERTY;
	}

	public void setEXPANDPROPERTY(String eXPANDPROPERTY) {
		EXPANDPROPERTY = eXPANDPROPERTY;
	}
}
