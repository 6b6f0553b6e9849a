/*
 * Renders FreeMarker templates from source text into a String, a Writer or a file, and exposes
 * Java classes' static members to templates. Each render builds a fresh Configuration and
 * registers the source in a StringTemplateLoader under its MD5. It then loads the template and
 * only afterwards switches the loader to a directory or class path, where included templates are
 * looked up. The other overloads first read the source from classpath resources or open a UTF-8
 * output file, then call one of the two freeMarkerPorcess(…, Writer, …) methods.
 */
package com.ralmedex.z1.core.util;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.ParseException;
import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;

import org.h2.store.fs.FileUtils;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactory;

public class FreeMarkerUtils {
	/**
	 * Returns the static-member model for clz, so a template can call the class's static methods.
	 */
	public static TemplateModel getStaticModel(Class clz) throws TemplateModelException {
		BeansWrapper wrapper = new BeansWrapperBuilder(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS)
				.build();
		return wrapper.getStaticModels().get(clz.getName());
	}

	/**
	 * 渲染FreeMarker模板
	 * 
	 * @param templateSource
	 *            模板源码
	 * @param dataModel
	 *            数据
	 * @return String 过程流
	 * @throws TemplateNotFoundException
	 * @throws MalformedTemplateNameException
	 * @throws ParseException
	 * @throws IOException
	 * @throws TemplateException
	 */
	public static String freeMarkerPorcess(String templateSource, Map<String, Object> dataModel,
			String templateLoaderPath) throws TemplateNotFoundException, MalformedTemplateNameException,
					ParseException, IOException, TemplateException {
		// Renders into memory and returns the whole output as one string.
		StringWriter out = new StringWriter();
		freeMarkerPorcess(templateSource, dataModel, out, templateLoaderPath);
		return out.toString();
	}

	/**
	 * 渲染FreeMarker模板文件
	 * 
	 * @param templateFilePath
	 *            模板文件地址
	 * @param dataModel
	 *            数据
	 * @return String 过程流
	 * @throws TemplateNotFoundException
	 * @throws MalformedTemplateNameException
	 * @throws ParseException
	 * @throws IOException
	 * @throws TemplateException
	 */
	public static String freeMarkerPorcessfile(String templateFilePath, Map<String, Object> dataModel,
			String templateLoaderPath) throws TemplateNotFoundException, MalformedTemplateNameException,
					ParseException, IOException, TemplateException {
		// Both paths are classpath resources relative to this class. The loader path is turned
		// into a file system path, so that resource must exist and resolve to a directory on disk.
		String templateSource = FileUitls
				.readFileContent(FreeMarkerUtils.class.getResourceAsStream(templateFilePath));
		String fullTemplateLoaderPath = FreeMarkerUtils.class.getResource(templateLoaderPath).getFile();
		// URL-decoding turns escapes in the resource path, such as %20, back into characters, so
		// new File finds the directory.
		fullTemplateLoaderPath = URLDecoder.decode(fullTemplateLoaderPath, "utf-8");
		return freeMarkerPorcess(templateSource, dataModel, fullTemplateLoaderPath);

	}

	/**
	 * 渲染FreeMarker模板文件
	 * 
	 * @param templateFilePath
	 *            模板文件地址
	 * @param dataModel
	 *            数据
	 * @return String 过程流
	 * @throws TemplateNotFoundException
	 * @throws MalformedTemplateNameException
	 * @throws ParseException
	 * @throws IOException
	 * @throws TemplateException
	 */
	public static String freeMarkerPorcessfile(String templateFilePath, Map<String, Object> dataModel,
			Class<?> clazz, String basePackagePath) throws TemplateNotFoundException,
					MalformedTemplateNameException, ParseException, IOException, TemplateException {
		String templateSource = FileUitls.readFileContent(clazz.getResourceAsStream(templateFilePath));
		StringWriter out = new StringWriter();
		freeMarkerPorcess(templateSource, dataModel, out, clazz, basePackagePath);
		return out.toString();

	}

	/**
	 * 渲染FreeMarker模板文件
	 * 
	 * @param outFilePath
	 *            输出文件地址
	 * @param templateSource
	 *            模板源码
	 * @param dataModel
	 *            数据
	 * @throws IOException
	 * @throws TemplateException
	 */
	public static void freeMarkerPorcessFile(String templateSource, Map<String, Object> dataModel,
			String outFilePath, String templateLoaderPath) throws TemplateException, IOException {
		// The output is written as UTF-8 and closed here.
		FileUtils.createFile(outFilePath);

		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outFilePath), "UTF-8")) {
			freeMarkerPorcess(templateSource, dataModel, out, templateLoaderPath);
		}

	}

	/**
	 * 渲染FreeMarker模板文件
	 * 
	 * @param outFilePath
	 *            输出文件地址
	 * @param templateSource
	 *            模板源码
	 * @param dataModel
	 *            数据
	 * @throws IOException
	 * @throws TemplateException
	 */
	public static void freeMarkerPorcessFile(String templateSource, Map<String, Object> dataModel,
			String outFilePath, Class<?> clazz, String basePackagePath) throws TemplateException, IOException {
		// Creates the output file through H2's FileUtils before it is opened for writing; the
		// try-with-resources closes the writer even when rendering fails.
		FileUtils.createFile(outFilePath);

		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outFilePath), "UTF-8")) {
			freeMarkerPorcess(templateSource, dataModel, out, clazz,basePackagePath);
		}

	}

	public static void freeMarkerPorcess(String templateSource, Map<String, Object> dataModel, Writer out,
			String templateLoaderPath) throws TemplateException, IOException {
		// 特殊配置
		Properties properties = new Properties();
		FreeMarkerConfigurationFactory factory = new FreeMarkerConfigurationFactory();
		StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
		// The template name is derived from its content, so the same source always registers under
		// the same name within this configuration.
		String md5 = UtilServiceImpl.md5(templateSource);
		stringTemplateLoader.putTemplate(md5, templateSource);

		// classic_compatible makes undefined or null values render as empty text instead of
		// failing the template.
		properties.put("classic_compatible", "true");

		factory.setFreemarkerSettings(properties);
		Configuration config = factory.createConfiguration();

		config.setTemplateLoader(stringTemplateLoader);
		config.setDefaultEncoding("UTF-8");
		config.setTemplateUpdateDelayMilliseconds(0);
		// The main template must be fetched before the loader is replaced, because its MD5 name
		// exists only in the string loader. Includes and imports resolved during process then come
		// from the directory, if a path is given.
		Template template = config.getTemplate(md5);
		if (org.apache.commons.lang3.StringUtils.isNotBlank(templateLoaderPath)) {
			config.setDirectoryForTemplateLoading(new File(templateLoaderPath));
		}
		template.process(dataModel, out);

	}

	/**
	 * Same flow as the directory variant, but included templates are then loaded from the class
	 * path under basePackagePath relative to clazz; a null clazz keeps the string loader.
	 */
	public static void freeMarkerPorcess(String templateSource, Map<String, Object> dataModel, Writer out,
			Class<?> clazz, String basePackagePath) throws TemplateException, IOException {
		// 特殊配置
		Properties properties = new Properties();
		FreeMarkerConfigurationFactory factory = new FreeMarkerConfigurationFactory();
		StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
		String md5 = UtilServiceImpl.md5(templateSource);
		stringTemplateLoader.putTemplate(md5, templateSource);

		properties.put("classic_compatible", "true");

		factory.setFreemarkerSettings(properties);
		Configuration config = factory.createConfiguration();

		config.setTemplateLoader(stringTemplateLoader);
		config.setDefaultEncoding("UTF-8");
		config.setTemplateUpdateDelayMilliseconds(0);
		Template template = config.getTemplate(md5);
		if (clazz != null) {
			config.setClassForTemplateLoading(clazz, basePackagePath);
		}
		template.process(dataModel, out);

	}

	/**
	 * Looks up a class by its full name among the wrapper's static models and returns it as a hash
	 * of its static members for template use.
	 */
	public static TemplateHashModel useStaticPacker(String className) throws TemplateModelException {
		TemplateHashModel fileStatics = null;
		BeansWrapper wrapper = new BeansWrapperBuilder(Configuration.VERSION_2_3_21).build();
		TemplateHashModel staticModels = wrapper.getStaticModels();
		fileStatics = (TemplateHashModel) staticModels.get(className);
		return fileStatics;
	}

}
