/*
 * Subclasses the Activiti BPMN ExtensionElement so an extension element can be created with its
 * name already set, or left unnamed.
 */
package com.ralmedex.z1.core.workflow.handler;

import org.activiti.bpmn.model.ExtensionElement;

public class ExtensionOperation extends ExtensionElement {

    public ExtensionOperation(String name) {
        setName(name);

    }

    public ExtensionOperation() {
    }

}
