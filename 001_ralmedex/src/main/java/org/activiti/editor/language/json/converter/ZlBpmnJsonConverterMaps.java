/*
 * Lives in the Activiti converter package so it can reach BpmnJsonConverter's protected static
 * maps. Both fields refer to the same map objects, so an entry put here changes which converter
 * class is used.
 */
package org.activiti.editor.language.json.converter;

import java.util.Map;

import org.activiti.bpmn.model.BaseElement;

/**
 * 项目自有类：公开 BpmnJsonConverter 的 protected 静态转换器表，供注册自定义转换器
 */
public class ZlBpmnJsonConverterMaps {
	public static final Map<Class<? extends BaseElement>, Class<? extends BaseBpmnJsonConverter>> convertersToJsonMap = BpmnJsonConverter.convertersToJsonMap;
	public static final Map<String, Class<? extends BaseBpmnJsonConverter>> convertersToBpmnMap = BpmnJsonConverter.convertersToBpmnMap;
}
