/*
 * Keeps the context Spring hands this component in a static field, so code without injection can
 * reach it through getApplicationContext.
 */
package com.ralmedex.z1.core.framework;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存根上下文（root context）
 */
@Component
public class ApplicationContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		applicationContext = ctx;
	}

	/**
	 * Returns null until Spring has created this bean.
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
