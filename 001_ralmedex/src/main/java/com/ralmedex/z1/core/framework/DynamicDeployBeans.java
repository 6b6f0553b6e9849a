/*
 * Deploys plugin jars at run time. registerJar first adds the jar to the shared plugin class
 * loader. It then scans the jar for @Component and @Plugin classes and registers a bean definition
 * for each in the factory behind Context.getApplicationContext(), replacing any definition or
 * singleton with the same name. registerBean does the same replacement for one named class.
 */
package com.ralmedex.z1.core.framework;

import com.ralmedex.z1.core.annotation.Plugin;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.util.ClassUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.springframework.beans.factory.annotation.AnnotatedGenericBeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.stereotype.Component;

/**
 * 运行时部署 bean：插件 jar 加入插件类加载器，其中标注 @Component（含 @Service 等）或 @Plugin 的类
 * 注册到 Context.getApplicationContext() 对应的上下文（mvc 上下文已设置时是它，否则是根上下文）。
 */
public class DynamicDeployBeans {

	/**
	 * 插件类加载器：插件 jar 及其 lib 下的 jar 都加入它，父加载器是平台的类加载器（Jetty 下即 WebAppClassLoader）
	 */
	public static final PluginClassLoader CLASS_LOADER = new PluginClassLoader();

	public static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader() {
			super(new URL[0], DynamicDeployBeans.class.getClassLoader());
		}

		/**
		 * Widens URLClassLoader's protected addURL to public, so jars can be appended after the
		 * loader is built.
		 */
		@Override
		public void addURL(URL url) {
			super.addURL(url);
		}
	}

	/**
	 * 加载 jar 并注册其中的 bean，已有同名定义的先移除
	 */
	@SuppressWarnings("rawtypes")
	public void registerJar(String jarPath) throws Exception {
		addJarToClassPath(jarPath);
		DefaultListableBeanFactory factory = getBeanFactory();
		// The two scan results are merged into one list; a class matched by both is processed
		// twice, and the second pass replaces the first definition.
		List<Class> classes = ClassUtil.getAnnotationClass(jarPath, Component.class);
		classes.addAll(ClassUtil.getAnnotationClass(jarPath, Plugin.class));
		for (Class cls : classes) {
			AnnotatedGenericBeanDefinition definition = new AnnotatedGenericBeanDefinition(cls);
			// The name comes from the annotation's value if one is given, otherwise from the
			// decapitalized simple class name, which is the same rule component scanning uses.
			String name = AnnotationBeanNameGenerator.INSTANCE.generateBeanName(definition, factory);
			removeBean(factory, name);
			factory.registerBeanDefinition(name, definition);
		}
	}

	/**
	 * 注册（替换）一个 bean 定义：已有同名定义或单例时先移除
	 */
	public void registerBean(String name, Class<?> cls) {
		DefaultListableBeanFactory factory = getBeanFactory();
		removeBean(factory, name);
		GenericBeanDefinition definition = new GenericBeanDefinition();
		definition.setBeanClass(cls);
		factory.registerBeanDefinition(name, definition);
	}

	/**
	 * 把 jar 加入插件类加载器
	 */
	public static void addJarToClassPath(String jarPath) throws Exception {
		CLASS_LOADER.addURL(new File(jarPath).toURI().toURL());
	}

	private static DefaultListableBeanFactory getBeanFactory() {
		return (DefaultListableBeanFactory) ((ConfigurableApplicationContext) Context.getApplicationContext()).getBeanFactory();
	}

	/**
	 * The else branch covers singletons that were registered directly without a definition, which
	 * containsBeanDefinition would not report.
	 */
	private static void removeBean(DefaultListableBeanFactory factory, String name) {
		if (factory.containsBeanDefinition(name)) {
			factory.removeBeanDefinition(name);
		} else if (factory.containsSingleton(name)) {
			factory.destroySingleton(name);
		}
	}
}
