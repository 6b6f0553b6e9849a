/*
 * Fills audit fields on the first argument of an intercepted call by reflection. Each key of a
 * generator map names a field. The setter "set" plus the key is looked up using the runtime class
 * of the generated value, then invoked with a newly generated value. The add variant uses the
 * creator and creation-time generators, and the modify variant uses the modifier and
 * modification-time ones.
 */
package com.ralmedex.z1.core.common.aspect;

import com.google.common.collect.ImmutableMap;
import com.ralmedex.z1.core.common.CurrentUserSystemValuesGenerator;
import com.ralmedex.z1.core.common.DateTimeSystemValuesGenerator;
import com.ralmedex.z1.core.common.SystemValuesGenerator;

import java.lang.reflect.Method;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AspectDefalutValues {
	
	private static Logger log = LoggerFactory.getLogger(AspectDefalutValues.class);
	
	public static String[] DefaulNewValues = new String[]{"SYS_CREATOR","SYS_CREATETIME"};
	
	public static Map<String, SystemValuesGenerator> newSystemGenerator = ImmutableMap.of(
			"SYS_CREATOR", new CurrentUserSystemValuesGenerator(), 
			"SYS_CREATETIME", new DateTimeSystemValuesGenerator());
	
	public static Map<String, SystemValuesGenerator> modifysystemGenerator = ImmutableMap.of(
			"SYS_MODIFYBY", new CurrentUserSystemValuesGenerator(), 
			"SYS_MODIFYTIME", new DateTimeSystemValuesGenerator());

	
	public void setDefaultAddValues(JoinPoint joinPoint){
		Object[] objs=joinPoint.getArgs();
		if(objs.length>0){
			Class<?> targetClass = objs[0].getClass();
			Object obj = objs[0];
			
			for (String key : newSystemGenerator.keySet()) {
				try {
					// The setter must take exactly the value's runtime class; for SYS_CREATETIME
					// that is setSYS_CREATETIME(java.util.Date). The generator runs twice: once
					// for the lookup and once for the value that is passed.
					Method method = targetClass.getMethod("set" + key,
							newSystemGenerator.get(key).generateValue().getClass());
					method.invoke(obj, newSystemGenerator.get(key).generateValue());
				} catch (Exception e) {
					// A missing setter or a failed call is only logged at debug level, and the
					// loop moves on to the next key.
					log.debug(e.getMessage());
				}
			}
		}
	}
	
	public void setDefaultModifyValues(JoinPoint joinPoint){
		Object[] objs=joinPoint.getArgs();
		if(objs.length>0){
			Class<?> targetClass = objs[0].getClass();
			Object obj = objs[0];
			
			for (String key : modifysystemGenerator.keySet()) {
				try {
					Method method = targetClass.getMethod("set" + key,
							modifysystemGenerator.get(key).generateValue().getClass());
					method.invoke(obj, modifysystemGenerator.get(key).generateValue());
				} catch (Exception e) {
					log.debug(e.getMessage());
				}
			}
		}
	}
}
