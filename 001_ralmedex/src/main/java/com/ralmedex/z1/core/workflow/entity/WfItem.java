/*
 * Pairs a process key with a string map created empty on construction.
 */
package com.ralmedex.z1.core.workflow.entity;

import java.util.HashMap;

public class WfItem {

	public String processkey;
	public HashMap<String,String> confirms;
	public WfItem() {
		confirms = new HashMap<String,String>();
	}
}
