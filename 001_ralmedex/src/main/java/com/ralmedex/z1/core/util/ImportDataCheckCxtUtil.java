/*
 * Wraps common string checks and conversions as instance methods with no shared state, each
 * delegating straight to Commons Lang StringUtils, Double or String. Only isBank and isNumber
 * accept a null argument; the others throw NullPointerException on a null source.
 */
package com.ralmedex.z1.core.util;

import org.apache.commons.lang3.StringUtils;

public class ImportDataCheckCxtUtil {
	
	/**
	 *是否空白字符串
	 */
	public boolean isBank(String value){
		return StringUtils.isBlank(value);
	}
	/**
	 *是否是数字
	 */
	public boolean isNumber(String value){
			// Any parse failure, including a null value or text such as "abc", is caught and
			// reported as false; strings such as "1e3", " 7 " or "NaN" count as numbers because
			// Double.valueOf accepts them.
			try {
				Double.valueOf(value);
				return true;
			} catch (Exception e) {
				return false;
			}
		
	}
	/**
	 *转为数字 
	 */
	public Double toNumber(String value){
		// Unlike isNumber, this throws NumberFormatException on non-numeric text, so isNumber is
		// the non-throwing check to call first.
		return Double.valueOf(value);
	}
	/**
	 *是否以字符串开头
	 */
	public boolean startWith(String source,String startStr){
		return source.startsWith(startStr);
	}
	/**
	 *是否以字符串结束
	 */
	public boolean endWith(String source,String endStr){
		return source.endsWith(endStr);
	}
	/**
	 *返回字符串在源字符串中的开始位置
	 */
	public int indexOf(String source,String str){
		return source.indexOf(str);
	}
	/**
	 *是否包含字符串
	 */
	public boolean contains(String source,String str){
		return source.contains(str);
	}
	/**
	 *转为大写
	 */
	public String toUpper(String source){
		return source.toUpperCase();
	}
	/**
	 *转为小写
	 */
	public String toLow(String source){
		return source.toLowerCase();
	}
	/**
	 *相等
	 */
	public boolean equals(String source,String tagSource){
		return source.equals(tagSource);
	}
	/**
	 *相等，忽略大小写
	 */
	public boolean equalsIgnoreCase(String source,String tagSource){
		return source.equalsIgnoreCase(tagSource);
	}
}
