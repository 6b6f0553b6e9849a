/*
 * Serializable pair of a string key and value with plain accessors. Nothing checks either side, so
 * both may be null.
 */
package com.ralmedex.z1.core.base;

import java.io.Serializable;

/**
 * 键值对
 */
public class BaseKeyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String KEY;

	private String VALUE;

	public String getKEY() {
		return KEY;
	}

	public void setKEY(String kEY) {
		KEY = kEY;
	}

	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}
}
