package com.ralmedex.z1.core.util;

/**
 * 字符串工具，在 commons-lang3 的 StringUtils 上增加几个方法
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/**
	 * null 或者 toString() 为空串
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().isEmpty();
	}

	/**
	 * 字节数组转大写十六进制字符串
	 */
	public static String bytesToHexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
