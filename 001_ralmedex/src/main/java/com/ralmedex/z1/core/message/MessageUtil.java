package com.ralmedex.z1.core.message;

/**
 * 消息定义
 *
 */
public class MessageUtil {

    /**
     * 初始化某数据表
     */
    public static Integer WM_INIT_PROCESS = 50001;
    /**
     * 更新某数据表
     */
    public static Integer WM_UPDATE_PROCESS = 50002;

    /**
     * 打包某数据表
     */
    public static Integer WM_PACK_PROCESS = 50003;

    /**
     * 更新一次系统缓存的排序
     */
    public static Integer WM_UPDATE_SYSSORT_PROCESS = 51001;

}
