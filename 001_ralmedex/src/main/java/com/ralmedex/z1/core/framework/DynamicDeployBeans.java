package com.ralmedex.z1.core.framework;

import com.ralmedex.z1.core.annotation.Plugin;
import com.ralmedex.z1.core.context.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.AnnotatedGenericBeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.AnnotationScopeMetadataResolver;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.AbstractHandlerMethodMapping;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 运行时部署 bean：把 jar 加入类路径，并把其中的 Spring 组件和 @Plugin 类注册到
 * Context.getApplicationContext() 对应的上下文（mvc 上下文已设置时是它，否则是根上下文）。
 */
public class DynamicDeployBeans {

	private static Logger log = LoggerFactory.getLogger(DynamicDeployBeans.class);

	private static final Object LOCK = new Object();

	private static final String CLASS_SUFFIX = ".class";

	public DynamicDeployBeans() {
	}

	/**
	 * 加载 jar：加入类路径，注册其中标注 @Component（含 @Service、@Repository、@Controller 等）或 @Plugin 的类，
	 * 创建其中的单例，并把其中控制器的请求映射加入 mvc。已有同名定义的先移除。
	 */
	public void registerJar(String jarPath) throws Exception {
		synchronized (LOCK) {
			addJarToClassPath(jarPath);
			ApplicationContext ctx = Context.getApplicationContext();
			DefaultListableBeanFactory factory = getBeanFactory(ctx);
			ClassLoader loader = ClassUtils.getDefaultClassLoader();
			AnnotationScopeMetadataResolver scopeResolver = new AnnotationScopeMetadataResolver();
			List<String> beanNames = new ArrayList<>();
			try (JarFile jar = new JarFile(jarPath)) {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String entryName = entries.nextElement().getName();
					if (!entryName.endsWith(CLASS_SUFFIX) || entryName.endsWith("module-info.class")
							|| entryName.endsWith("package-info.class")) {
						continue;
					}
					String className = entryName.substring(0, entryName.length() - CLASS_SUFFIX.length()).replace('/', '.');
					Class<?> cls;
					try {
						cls = Class.forName(className, false, loader);
					} catch (Throwable e) {
						log.warn("插件 jar【" + jarPath + "】中的类 " + className + " 无法加载：" + e);
						continue;
					}
					if (!isBeanClass(cls)) {
						continue;
					}
					AnnotatedGenericBeanDefinition definition = new AnnotatedGenericBeanDefinition(cls);
					definition.setScope(scopeResolver.resolveScopeMetadata(definition).getScopeName());
					AnnotationConfigUtils.processCommonDefinitionAnnotations(definition);
					String beanName = AnnotationBeanNameGenerator.INSTANCE.generateBeanName(definition, factory);
					removeBean(factory, beanName);
					factory.registerBeanDefinition(beanName, definition);
					beanNames.add(beanName);
					log.info("注册 bean【" + beanName + "】：" + className);
				}
			}
			for (String beanName : beanNames) {
				if (factory.getBeanDefinition(beanName).isSingleton() && !factory.getBeanDefinition(beanName).isLazyInit()) {
					factory.getBean(beanName);
				}
			}
			registerRequestMappings(ctx, factory, beanNames);
		}
	}

	/**
	 * 注册（替换）一个 bean 定义：已有同名定义或单例时先移除
	 */
	public void registerBean(String name, Class<?> cls) {
		synchronized (LOCK) {
			DefaultListableBeanFactory factory = getBeanFactory(Context.getApplicationContext());
			removeBean(factory, name);
			GenericBeanDefinition definition = new GenericBeanDefinition();
			definition.setBeanClass(cls);
			factory.registerBeanDefinition(name, definition);
		}
	}

	/**
	 * 把 jar 加入默认类加载器（线程上下文类加载器，与 ClassUtil.getAnnotationClass 所用的相同；
	 * Jetty 的 WebAppClassLoader 用其 addClassPath，其他 URLClassLoader 用 addURL）
	 */
	public static void addJarToClassPath(String jarPath) throws Exception {
		File file = new File(jarPath);
		if (!file.isFile()) {
			throw new FileNotFoundException("jar 文件不存在：" + jarPath);
		}
		ClassLoader loader = ClassUtils.getDefaultClassLoader();
		Method addClassPath = ClassUtils.getMethodIfAvailable(loader.getClass(), "addClassPath", String.class);
		if (addClassPath != null && Modifier.isPublic(addClassPath.getModifiers())) {
			addClassPath.invoke(loader, file.getCanonicalPath());
			return;
		}
		if (loader instanceof URLClassLoader) {
			Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			try {
				addURL.setAccessible(true);
			} catch (RuntimeException e) {
				throw new IllegalStateException("无法把 jar 加入类加载器 " + loader.getClass().getName() + "：" + e.getMessage(), e);
			}
			addURL.invoke(loader, file.toURI().toURL());
			return;
		}
		throw new IllegalStateException("类加载器 " + loader.getClass().getName() + " 不支持动态加入 jar：" + jarPath);
	}

	private static DefaultListableBeanFactory getBeanFactory(ApplicationContext ctx) {
		return (DefaultListableBeanFactory) ((ConfigurableApplicationContext) ctx).getBeanFactory();
	}

	private static void removeBean(DefaultListableBeanFactory factory, String name) {
		if (factory.containsBeanDefinition(name)) {
			factory.removeBeanDefinition(name);
		} else if (factory.containsSingleton(name)) {
			factory.destroySingleton(name);
		}
	}

	private static boolean isBeanClass(Class<?> cls) {
		if (cls.isInterface() || cls.isAnnotation() || cls.isEnum() || Modifier.isAbstract(cls.getModifiers())
				|| cls.isAnonymousClass() || cls.isLocalClass() || ClassUtils.isInnerClass(cls)) {
			return false;
		}
		return cls.isAnnotationPresent(Plugin.class) || AnnotatedElementUtils.hasAnnotation(cls, Component.class);
	}

	/**
	 * 新注册的控制器：先去掉同名 bean 的旧映射，再检测其请求映射；然后让 ZlDispatcherServlet 重新取处理策略
	 */
	private static void registerRequestMappings(ApplicationContext ctx, DefaultListableBeanFactory factory,
			List<String> beanNames) {
		Map<String, RequestMappingHandlerMapping> mappings = BeanFactoryUtils.beansOfTypeIncludingAncestors(ctx,
				RequestMappingHandlerMapping.class);
		Method detect = ReflectionUtils.findMethod(AbstractHandlerMethodMapping.class, "detectHandlerMethods", Object.class);
		ReflectionUtils.makeAccessible(detect);
		for (String beanName : beanNames) {
			Class<?> type = factory.getType(beanName);
			if (type == null || !(AnnotatedElementUtils.hasAnnotation(type, Controller.class)
					|| AnnotatedElementUtils.hasAnnotation(type, RequestMapping.class))) {
				continue;
			}
			for (RequestMappingHandlerMapping mapping : mappings.values()) {
				for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : new ArrayList<>(
						mapping.getHandlerMethods().entrySet())) {
					if (beanName.equals(entry.getValue().getBean())) {
						mapping.unregisterMapping(entry.getKey());
					}
				}
				ReflectionUtils.invokeMethod(detect, mapping, beanName);
			}
		}
		ZlDispatcherServlet servlet = ZlDispatcherServlet.getZLDispatcherServlet();
		if (servlet != null && servlet.getWebApplicationContext() != null) {
			servlet.resetUrl(servlet.getWebApplicationContext());
		}
	}
}
