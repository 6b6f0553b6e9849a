/*
 * Holds the shared key "operations", once typed as a String and once as an Object constant.
 */
package com.ralmedex.z1.core.workflow.handler;

/**
 * 
 * [监听器] 参数自定义常量定义
 */
public class ExtensionBpmnConstants {
    
    public static final String PROPERTY_OPERATIONS_DEFINITION = "operations";
    
    public static final Object ELEMENT_EXTENSION_OPERATIONS = "operations";

}
