/*
 * Single-method contract for producing key strings; BaseServiceImpl uses it to fill empty RWID
 * values.
 */
package com.ralmedex.z1.core.base;

/**
 * 对象主键生成器
 */
public interface DbKeyIdGenerator {

	String generateId();
}
