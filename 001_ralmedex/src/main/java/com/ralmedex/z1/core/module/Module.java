/*
 * Business module contract; ModuleServiceImpl calls init on each registered module.
 */
package com.ralmedex.z1.core.module;

/**
 * 模块接口定义
 *
 */
public interface Module {
    void init();
    String getName();
}
