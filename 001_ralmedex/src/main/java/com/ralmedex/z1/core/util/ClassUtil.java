/*
 * Finds classes at runtime in two ways. The first scans a classpath package for concrete types
 * assignable to a given type; all three scan methods end in the two-argument
 * getAllClassByInterface. The second walks a jar's entries, loads each top-level class through the
 * class loader held by DynamicDeployBeans, and keeps those that carry an annotation directly or
 * through a meta-annotation.
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.z1.core.framework.DynamicDeployBeans;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 类查找工具
 */
public class ClassUtil {

	/**
	 * 包 basePackage 下实现（或继承）type 的具体类，不含 type 本身、接口和抽象类
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getAllClassByInterface(Class<?> type, String basePackage) {
		// Passing false turns off the default @Component filters, so only the assignable-type
		// filter decides. The scanner's own candidate check still drops interfaces and abstract
		// classes.
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		provider.addIncludeFilter(new AssignableTypeFilter(type));
		List<Class> ret = new ArrayList<Class>();
		for (BeanDefinition bd : provider.findCandidateComponents(basePackage)) {
			Class<?> c = ClassUtils.resolveClassName(bd.getBeanClassName(), ClassUtils.getDefaultClassLoader());
			// AssignableTypeFilter also matches the type itself, so it is removed here when it is
			// concrete.
			if (c != type) {
				ret.add(c);
			}
		}
		return ret;
	}

	/**
	 * type 所在包（含子包）下的实现类
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getAllClassByInterface(Class<?> type) {
		return getAllClassByInterface(type, type.getPackage().getName());
	}

	/**
	 * com.ralmedex 下的实现类
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getRalmeDexClassByInterface(Class<?> type) {
		return getAllClassByInterface(type, "com.ralmedex");
	}

	/**
	 * jar 包中标注了 annotation（含元注解，如 @Service 之于 @Component）的类，由插件类加载器加载
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getAnnotationClass(String jarPath, Class<? extends Annotation> annotation)
			throws IOException, ClassNotFoundException {
		List<Class> ret = new ArrayList<Class>();
		try (JarFile jar = new JarFile(jarPath)) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// Directories, resources and any entry containing $, such as nested or anonymous
				// classes, are skipped.
				if (name.endsWith(".class") && !name.contains("$")) {
					// Strips the six-character .class suffix and turns slashes into dots, so
					// com/a/B.class becomes com.a.B.
					String className = name.substring(0, name.length() - 6).replace('/', '.');
					// Passing false loads the class without running static initializers. A class
					// the loader cannot find throws ClassNotFoundException and ends the whole
					// scan.
					Class<?> c = Class.forName(className, false, DynamicDeployBeans.CLASS_LOADER);
					// Meta-annotations count too, so a class marked with an annotation that is
					// itself annotated with the target is returned.
					if (AnnotatedElementUtils.hasAnnotation(c, annotation)) {
						ret.add(c);
					}
				}
			}
		}
		return ret;
	}
}
