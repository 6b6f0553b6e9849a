/*
 * Formats dates as year-month-day hour:minute:second text, with a new formatter created for each
 * call.
 */
package com.ralmedex.z1.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date) {
		return new SimpleDateFormat(DATETIME_PATTERN).format(date);
	}

	/**
	 * This instance variant returns null for a null date instead of formatting it.
	 */
	public String formatDate(Date date) {
		return date == null ? null : format(date);
	}
}
