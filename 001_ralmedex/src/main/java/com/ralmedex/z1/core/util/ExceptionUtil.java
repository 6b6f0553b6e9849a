/*
 * Turns exceptions into short display messages. Activiti workflow errors get fixed or trimmed
 * texts. SQL errors on a database whose configured type is "oracel" keep only the text after the
 * error code. Everything else falls back to getMessage().
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.z1.core.context.Context;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.ActivitiTaskAlreadyClaimedException;

/**
 * 获取一些自定义异常或未知异常的显示内容
 */
public class ExceptionUtil {
	/**
	 * 异常消息只取字符之后的消息
	 */
	public static String getExceptionMessage(String message) {
		// Finds the first character above 0xFF, such as a Chinese one, and keeps the message from
		// there. For example, "java.lang.RuntimeException: 数据错误" yields "数据错误". message must not
		// be null.
		String regex = "[^\\x00-\\xff]";
		// 创建 Pattern 对象
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(message);
		if (matcher.find()) {
			return message.substring(matcher.start());
		} else {
			return message;
		}
	}

	public static String getExceptionMessage(Throwable e) {

		String ret = null;
		String oracelName = "oracel";
		String sqlserverName = "sqlserver";
		try {
			// Both flags need the configured DB type name plus an SQLException as either the
			// exception itself or its direct cause.
			boolean isOracelEpt = oracelName
					.equalsIgnoreCase(Context.getInstance().utilService.getDBType())
					&& (e instanceof SQLException || e.getCause() instanceof SQLException);
			boolean isSqlserverEpt = sqlserverName
					.equalsIgnoreCase(Context.getInstance().utilService.getDBType())
					&& (e instanceof SQLException || e.getCause() instanceof SQLException);

			// The claimed-task check must come first because that exception is itself an
			// ActivitiException; the not-found case is excluded from the generic branch for the
			// same reason.
			if (e instanceof ActivitiTaskAlreadyClaimedException) {
				ret = "流程已经被别人处理,无法重复处理";
			} else if (e instanceof ActivitiException && !(e instanceof ActivitiObjectNotFoundException)) {
				ret = e.toString().replace("org.activiti.engine.ActivitiException:", "");
			} else if (e instanceof ActivitiObjectNotFoundException) {
				ret = "无法不到对应的任务";
			} else if (isOracelEpt) {
				// Takes the text after the first "digits:" up to a newline. If nothing matches,
				// ret stays null.
				String regex = "(?<=\\d+:).*(?=\\n)";
				// 创建 Pattern 对象
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(e.getMessage());
				if (matcher.find()) {
					ret = matcher.group(0);
				}
			} else if (isSqlserverEpt) {
				ret = e.getMessage();
			} else {
				ret = e.getMessage();
			}
		} catch (SQLException e1) {
			ret = e.getMessage();
			Context.getInstance().logService.error(e1.getMessage());
		}
		return ret;
	}

	private final static Pattern P = Pattern.compile("ORA-[\\d]+:(.*)\\n");

	/**
	 * Parses only messages containing "SQLException". Group 1 is the text between the first
	 * "ORA-digits:" and the next newline, with its leading space kept; otherwise the message is
	 * returned unchanged.
	 */
	public static String paserSQLMessage(String msg) {
		String sqlException = "SQLException";
		if (msg.contains(sqlException)) {
			Matcher m = P.matcher(msg);
			if (m.find()) {
				return m.group(1);
			} else {
				return msg;
			}
		}
		return msg;
	}
}
