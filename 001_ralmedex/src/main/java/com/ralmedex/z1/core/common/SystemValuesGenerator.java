/*
 * Contract for producers of a value on demand, read through generateValue.
 */
package com.ralmedex.z1.core.common;

/**
 * 系统值自动生成器
 */
public interface SystemValuesGenerator {
	
	public Object generateValue();
	
}
