/*
 * Supplies database key ids by returning a fresh UUID string from UtilServiceImpl on every call.
 */
package com.ralmedex.z1.core.base;

import com.ralmedex.z1.core.util.UtilServiceImpl;

/**
 * 对象的关键字的id的主键，内部通过uuid来实现
 * @see  DbKeyIdGenerator
 * 
 */
public class UuidDbKeyIdgenerator implements DbKeyIdGenerator {
	
	@Override
	public String generateId() {
		return UtilServiceImpl.getUUID();
	}

}
