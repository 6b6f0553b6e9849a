/*
 * Keeps a user task's operations text when a diagram passes between the editor JSON and the BPMN
 * model. On the way in, the base converter builds the task first, and a non-blank operations
 * property is then attached to it as one extension element in the activiti namespace. On the way
 * out, the base converter fills the properties first, and the text of the first extension element
 * stored under the operations key is then copied back into them.
 */
package com.ralmedex.z1.core.workflow.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralmedex.z1.core.workflow.handler.ExtensionBpmnConstants;
import com.ralmedex.z1.core.workflow.handler.ExtensionOperation;

import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.ExtensionElement;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.editor.language.json.converter.UserTaskJsonConverter;
import org.apache.commons.lang3.StringUtils;

/**
 * 用户任务转换器：在 JSON 与 BPMN 模型之间保留用户任务的 operations 属性，
 * 模型中存为扩展元素 activiti:operations
 */
public class ZlUserTaskJsonConverter extends UserTaskJsonConverter {

	private static final String ACTIVITI_NAMESPACE = "http://activiti.org/bpmn";
	private static final String ACTIVITI_PREFIX = "activiti";

	@Override
	protected FlowElement convertJsonToElement(JsonNode elementNode, JsonNode modelNode, Map<String, JsonNode> shapeMap) {
		FlowElement task = super.convertJsonToElement(elementNode, modelNode, shapeMap);
		String operations = getPropertyValueAsString(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION, elementNode);
		// A blank or missing property adds nothing, so the task never carries an empty operations
		// element.
		if (StringUtils.isNotBlank(operations)) {
			ExtensionOperation operation = new ExtensionOperation((String) ExtensionBpmnConstants.ELEMENT_EXTENSION_OPERATIONS);
			operation.setNamespace(ACTIVITI_NAMESPACE);
			operation.setNamespacePrefix(ACTIVITI_PREFIX);
			operation.setElementText(operations);
			task.addExtensionElement(operation);
		}
		return task;
	}

	@Override
	protected void convertElementToJson(ObjectNode propertiesNode, BaseElement baseElement) {
		super.convertElementToJson(propertiesNode, baseElement);
		List<ExtensionElement> operations = baseElement.getExtensionElements().get(ExtensionBpmnConstants.ELEMENT_EXTENSION_OPERATIONS);
		// Only the first element's text is written back; any further elements under the same key
		// are left out of the JSON.
		if (operations != null && !operations.isEmpty()) {
			propertiesNode.put(ExtensionBpmnConstants.PROPERTY_OPERATIONS_DEFINITION, operations.get(0).getElementText());
		}
	}
}
