/*
 * Process-wide singleton that exposes the main services as public fields and looks up other beans
 * in whichever Spring context is available. The fields stay null until init runs, so code that
 * reads Context.getInstance().config or securityService must run after it. init then starts every
 * ManagerService found in the context and its ancestors.
 */
package com.ralmedex.z1.core.context;

import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.config.ConfigServiceImpl;
import com.ralmedex.z1.core.log.LogServiceImpl;
import com.ralmedex.z1.core.script.ScriptEngineServiceImpl;
import com.ralmedex.z1.core.security.SecurityServiceImpl;
import com.ralmedex.z1.core.util.SpringContextUtil;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * 系统上下文：常用服务与 Spring bean 的入口
 */
public class Context {

	private static Logger log = LoggerFactory.getLogger(Context.class);

	private static final Context instance = new Context();

	public SecurityServiceImpl securityService;

	public ConfigServiceImpl config;

	public LogServiceImpl logService;

	public UtilServiceImpl utilService;

	public ScriptEngineServiceImpl scriptEngineService;

	private Context() {
	}

	public static Context getInstance() {
		return instance;
	}

	/**
	 * mvc 上下文已设置时返回它，否则返回根上下文
	 */
	public static ApplicationContext getApplicationContext() {
		// Lookup order: the MVC context, then the stored root context, then the current web
		// application's context. The result is null when none is set, and getBean then throws
		// NullPointerException.
		ApplicationContext ctx = SpringContextUtil.getSpringMvcApplicationMvcContext();
		if (ctx == null) {
			ctx = SpringContextUtil.getSpringApplicationContext();
		}
		if (ctx == null) {
			ctx = ContextLoader.getCurrentWebApplicationContext();
		}
		return ctx;
	}

	public Object getBean(String name) {
		return getApplicationContext().getBean(name);
	}

	public <T> T getBean(Class<T> clz) {
		return getApplicationContext().getBean(clz);
	}

	/**
	 * 填充服务字段，然后初始化所有管理服务
	 */
	public void init() {
		// The fields are filled before any service starts, so a service's init can already reach
		// them through getInstance.
		securityService = getBean(SecurityServiceImpl.class);
		config = getBean(ConfigServiceImpl.class);
		logService = getBean(LogServiceImpl.class);
		utilService = getBean(UtilServiceImpl.class);
		scriptEngineService = getBean(ScriptEngineServiceImpl.class);
		// Services start in no explicit order. Beans from ancestor contexts are included, so both
		// the MVC and root services are started; calling init again starts them all again.
		for (ManagerService service : BeanFactoryUtils
				.beansOfTypeIncludingAncestors(getApplicationContext(), ManagerService.class).values()) {
			log.info("初始化管理服务 " + service.getClass().getName());
			service.init();
		}
	}
}
