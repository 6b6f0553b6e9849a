/*
 * Exposes two Spring contexts through static accessors. The root context is fetched from
 * ApplicationContextHolder on each call, while the MVC context is whatever was last stored and is
 * null before any store.
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.z1.core.framework.ApplicationContextHolder;

import org.springframework.context.ApplicationContext;

public class SpringContextUtil {
	 private static ApplicationContext applicationContext;
	 
	 public static ApplicationContext getSpringApplicationContext(){
		 return ApplicationContextHolder.getApplicationContext();
	 }
	 
	 public static ApplicationContext getSpringMvcApplicationMvcContext(){
		 return SpringContextUtil.applicationContext;
	 }
	 /**
	  * A later call replaces the stored context for all callers.
	  */
	 public static void setSpringMvcApplicationContext(ApplicationContext cxt){
		  SpringContextUtil.applicationContext=cxt;
	 }
	

}
