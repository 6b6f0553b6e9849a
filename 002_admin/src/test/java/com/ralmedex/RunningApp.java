package com.ralmedex;

import com.ralmedex.z1.core.framework.ZlContextLoaderListener;
import com.ralmedex.z1.core.framework.ZlDispatcherServlet;

import java.io.File;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the application once per test JVM the way web.xml does: the root context through
 * ZlContextLoaderListener, then ZlDispatcherServlet "springmvc", on a copy of the webapp.
 */
public final class RunningApp {

	private static ZlDispatcherServlet servlet;

	private RunningApp() {
	}

	public static synchronized ZlDispatcherServlet servlet() throws Exception {
		if (servlet == null) {
			File webapp = new File("target/test-webapp");
			FileUtils.deleteQuietly(webapp);
			FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
			MockServletContext sc = new MockServletContext("file:" + webapp.getAbsolutePath(), new DefaultResourceLoader());
			sc.addInitParameter("contextConfigLocation", "classpath*:applicationContext*.xml");
			new ZlContextLoaderListener().contextInitialized(new ServletContextEvent(sc));
			MockServletConfig config = new MockServletConfig(sc, "springmvc");
			config.addInitParameter("contextConfigLocation", "classpath:springmvc-servlet.xml");
			ZlDispatcherServlet s = new ZlDispatcherServlet();
			s.init(config);
			servlet = s;
		}
		return servlet;
	}

	public static WebApplicationContext mvc() throws Exception {
		return servlet().getWebApplicationContext();
	}
}
