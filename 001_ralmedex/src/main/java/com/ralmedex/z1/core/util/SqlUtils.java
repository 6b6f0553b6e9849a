/*
 * Builds SQL text by hand. The public value and like helpers all funnel into parseSqlValue, which
 * renders null, blank, numeric, boolean, date and other values as quoted literals, doubling quotes
 * and, for like, escaping wildcards. The dyn variants double quotes once more and, unless given an
 * affix, wrap the value in doubled quotes. Other helpers strip quote, semicolon and comment
 * characters, run a COUNT wrapper query through the Spring-managed DataSource, and round decimals
 * to two places. Row filters come from evaluating the current user's Groovy DATAFILTER script for
 * a resource.
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.script.ScriptContext;
import com.ralmedex.z1.core.security.SecurityServiceImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

public class SqlUtils {
	/**
	 * 格式化like条件的值（前面加%），字符串类型带单引号
	 */
	public static String like(String str) {
		// Example: "ab" gives '%ab', and "a_b" gives '%a\_b'.
		return parseSqlValue(str, true, false, false, null);
	}
	
	/**
	 * 格式化值，字符串类型带单引号
	 */
	public static String value(Object v) {
		return SqlUtils.parseSqlValue(v, false, false, false, null);
	}
	
	/**
	 * 此方法用于动态sql获取dbset参数时，需要加单引号的情况
	 * 转义单引号，如果是字符串类型带单引号
	 */
	public static String dynlikeValue(String str) {
		// Passing "'" as affix keeps single outer quotes while inner quotes are still quadrupled,
		// e.g. "O'K" becomes 'O''''K'.
		return parseSqlValue(str, false, false, true, "'");
	}

	/**
	 * 此方法用于动态sql格式化like条件的值（前后加%），字符串类型带转义后的单引号
	 */
	public static String dynLike(String str) {
		// Example: "ab" gives ''%ab%'', with doubled quotes outside the wildcards.
		return parseSqlValue(str, true, true, true, null);
	}
	
	/**
	 * 此方法用于动态sql获取dbset参数时，字符串类型带转义后的单引号
	 */
	public static String dynValue(Object v) {
		// Example: "ab" gives ''ab'', and the number 5 gives 5.
		return parseSqlValue(v, false, false, true, null);
	}
	/*
	* 处理sql值
	*/
	private static String parseSqlValue(Object val, boolean isLikeStart, boolean isLikeEnd, boolean dynamic, String affix) {
		// Null, empty and whitespace-only strings all become the bare keyword null, never an empty
		// literal.
		if (val == null)
			return "null";

		if (val instanceof String && StringUtils.isBlank((String) val))
			return "null";
        // Numbers and booleans are written unquoted through String.valueOf and skip escaping, e.g.
        // 3.5 stays 3.5 and true stays true.
        if (val instanceof Number || val instanceof Boolean)
            return String.valueOf(val);
		// The affix is the quote wrapped around the literal: a non-blank affix from the caller is
		// kept, otherwise dynamic mode uses two quotes and plain mode uses one.
		if (dynamic && StringUtils.isBlank(affix)) {
			affix = "''";
		} else if (StringUtils.isBlank(affix)) {
			affix = "'";
		}
		StringBuilder buf = new StringBuilder();
		buf.append(affix);
		if (isLikeStart) {
			buf.append("%");
		}
		// Dates are rendered with DateUtils.DATETIME_PATTERN, and any other object through
		// String.valueOf.
		String str = val instanceof Date ? DateFormatUtils.format((Date) val, DateUtils.DATETIME_PATTERN) : String.valueOf(val);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			switch (c) {
				case '%':
					// 只有like条件才转义通配符
					buf.append(isLikeStart || isLikeEnd ? "\\%" : "%");
					break;
				case '_':
					// Underscore is escaped the same way as %, while a backslash in the input is
					// copied through unchanged.
					buf.append(isLikeStart || isLikeEnd ? "\\_" : "_");
					break;
				case '\'':
					// Plain literals double each quote; dynamic mode quadruples it, so one more
					// level of quoting still leaves a doubled quote.
					buf.append(dynamic ? "''''" : "''");
					break;
				default:
					buf.append(c);
			}
		}
		if (isLikeEnd) {
			buf.append("%");
		}
		buf.append(affix);
		return buf.toString();
	}
	
	/**
	 * sql语句参数校验规则：
	 * 非法参数包含：单引号（'）；分号（;）；注释符（--）
	 * 
	 */
	public static String sqlValue(String str) {
		// Removes every run of ' or ; and every run of "--", e.g. "a';--b" becomes "ab" and
		// "a---b" becomes "a-b"; a null argument throws NullPointerException.
		return str.replaceAll("([';])+|(--)+", "");
	}
	
	/**
	 * 执行获取总条数的sql语句
	 */
	public static int execTotalSql(String sql) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;
		Connection con = null;
		DataSource dataSource = null;
		try {
			dataSource = Context.getApplicationContext().getBean(DataSource.class);
			con = DataSourceUtils.getConnection(dataSource);
			stmt = con.createStatement();
			// The query is wrapped as an unaliased derived table, e.g. "select * from t" becomes
			// SELECT COUNT(1) FROM (select * from t).
			rs = stmt.executeQuery("SELECT COUNT(1) FROM ("+ sql + ")");
			if (rs == null || !rs.next())
				return 0;
			return rs.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			// Resources are released in reverse order; releaseConnection hands the connection back
			// to Spring, which keeps it open while it is bound to a running transaction.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			DataSourceUtils.releaseConnection(con, dataSource);
		}
		
	}
	
	/**
	 * 格式化浮点类型数据
	 * @param data 原始数据
	 * @return 精度调整位小数点后两位的结果
	 */
	public static String format(BigDecimal data) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Rounds half up first, e.g. 2.345 gives 2.35 and 1.005 gives 1.01; "#.00" then always
		// prints two decimals but drops a zero integer part, so 0.5 prints as ".50".
		data = data.setScale(2, BigDecimal.ROUND_HALF_UP);
		return df.format(data);
	}
	/**
	 * 获取过滤条件 方法1 根据资源id获取过滤条件
	 */
	public static String getCondition(String resid){
			// Returns null when the user has no right entry for resid, when its DATAFILTER is
			// blank, or when the script fails; unlike the other two variants, a script failure
			// here is swallowed.
			CoreRightRes rightRes = Context.getInstance().securityService.getCurrentUser().getExistRightRes(resid);
			if(rightRes==null){
				return null;
			}
			String datafilter = rightRes.getDATAFILTER();
			if(StringUtils.isBlank(datafilter)){
				return null;
			}
		 try {
				Map<String, Object> map = new HashMap<String, Object>(1);
				// The script sees a new ScriptContext named cxt and must return a String; any
				// other result throws ClassCastException, which the catch also turns into null.
				map.put("cxt",new ScriptContext());
				RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(datafilter, map);
				return (String) vo.getObj();
	    } catch (Exception e) { 
			return null;
		}	
		
	}
	/**
	 * 获取过滤条件 方法2 从线程变量中取得当前资源id，再获取过滤条件
	 */
	public static String getCondition(){
		// The resource id is read from a thread-local in SecurityServiceImpl, so a filter is found
		// only on a thread where that id was stored.
		String resid = SecurityServiceImpl.getResidThreadLocal();
		CoreRightRes rightRes = Context.getInstance().securityService.getCurrentUser().getExistRightRes(resid);
		if(rightRes==null){
			return null;
		}
		String datafilter = rightRes.getDATAFILTER();
		if(StringUtils.isBlank(datafilter)){
			return null;
		}
	 try {
			Map<String, Object> map = new HashMap<String, Object>(1);
			map.put("cxt",new ScriptContext());
			RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(datafilter, map);
			return (String) vo.getObj();
 } catch (Exception e) { 
		// 过滤脚本出错时不能当作没有过滤条件
		throw new IllegalStateException("数据过滤条件脚本执行错误：" + e.getMessage(), e);
	}	
}
	
	/**
	 * 根据key获取过滤条件
	 */
	public static String getConditionByKey(String resid,String key){
	
		CoreRightRes rightRes = Context.getInstance().securityService.getCurrentUser().getExistRightRes(resid);
		if(rightRes==null){
			return null;
		}
		String datafilter = rightRes.getDATAFILTER();
		if(StringUtils.isBlank(datafilter)){
			return null;
		}
		 try {
				Map<String, Object> map = new HashMap<String, Object>(1);
				map.put("cxt",new ScriptContext());
				// Besides cxt, the script also receives key, so one DATAFILTER script can return a
				// different condition for each key.
				map.put("key", key);
				RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(datafilter, map);
				return (String) vo.getObj();
	    } catch (Exception e) { 
			// 过滤脚本出错时不能当作没有过滤条件
			throw new IllegalStateException("数据过滤条件脚本执行错误：" + e.getMessage(), e);
		}		
	}

	
	
}
