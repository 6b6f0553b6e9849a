package com.ralmedex.z1.core.security.shiro.filter;

/**
 * 创建session 过滤器
 * 
 */
public class CreateSessionFilter {

}
