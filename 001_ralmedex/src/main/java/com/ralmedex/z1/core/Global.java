package com.ralmedex.z1.core;

/**
 * 模板辅助类：页面中以 Global 使用它的静态成员
 */
public class Global {
}
