/*
 * Ties the root application context to the servlet container's lifecycle: ZlContextLoader builds
 * it when the web app starts and closes it on shutdown.
 */
package com.ralmedex.z1.core.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 用 ZlContextLoader 启动根上下文
 */
public class ZlContextLoaderListener extends ZlContextLoader implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		initWebApplicationContext(event.getServletContext());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		closeWebApplicationContext(event.getServletContext());
	}
}
