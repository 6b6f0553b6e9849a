/*
 * Pages MyBatis SELECT statements by rewriting their SQL just before MyBatis prepares them.
 * intercept reads paging and sort settings from the parameter object. When paging is on, it merges
 * any server-side condition and runs a count query on the same connection. It then wraps the SQL
 * in database-specific paging and binds the offsets to the two extra placeholders it appends. The
 * filled-in PageParams is stored in a per-thread slot, so the caller can read it after the query
 * through getPageParams and should remove it through clearnPageParams.
 */
package com.ralmedex.z1.core.mybatis;

import com.ralmedex.z1.core.common.NotSupportedDbException;
import com.ralmedex.z1.core.common.PageParams;
import com.ralmedex.z1.core.context.Context;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.core.NamedThreadLocal;

/**
 * 分页插件
 */
@Intercepts({ @Signature(method = "prepare", type = StatementHandler.class, args = {Connection.class, Integer.class }) })
public class PagingPlugin implements Interceptor {

	// Holds the PageParams of the last paged query run on the current thread. It is written only
	// on the paging path of intercept, and it stays set until clearnPageParams removes it, even
	// across reuse of a pooled thread.
	private static final ThreadLocal<PageParams> PAGEPARAMSTHREADLOCAL = new NamedThreadLocal<PageParams>(
			"PAGEPARAMS");
	// The default* fields stay null until setProperties runs. The unwrapping to boolean and int in
	// intercept and checkPage depends on them being set.
	private Integer defaultPage;
	private Integer defaultPageSize;
	private Boolean defaultUseFlag;
	private Boolean defaultCheckFlag;
	private Boolean defaultCleanOrderBy;
	private static final String DB_TYPE_MYSQL = "mysql";
	private static final String DB_TYPE_ORACLE = "oracle";
	private static final String DB_TYPE_SQLSERVER = "sqlServer";
	private static final String DB_TYPE_DM = "dm" ;
	private static final String DB_TYPE_JC = "jc" ;
	// A sort field may hold only letters, digits, underscore and dot, for example "t.create_time".
	// Anything else means no ORDER BY is added.
	private static final Pattern SORT_FIELD_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// Plugin.wrap can nest proxies, so the innermost real handler is needed for MetaObject to
		// reach its delegate's boundSql and mappedStatement.
		StatementHandler stmtHandler = (StatementHandler) this.getUnProxyObject(invocation.getTarget());
		MetaObject metaStatementHandler = SystemMetaObject.forObject(stmtHandler);
		String sql = (String) metaStatementHandler.getValue("delegate.boundSql.sql");
		// Only SQL whose trimmed text begins with "select", in any case, is rewritten. A statement
		// starting with "with" or "(" passes through untouched.
		if (!this.checkSelect(sql)) {
			return invocation.proceed();
		} else {
			BoundSql boundSql = (BoundSql) metaStatementHandler.getValue("delegate.boundSql");
			Object parameterObject = boundSql.getParameterObject();

			// A one-element array serves as an out parameter. getPageParamsForParamObj puts the
			// map's "AdqContion" value into it, alongside the PageParams it returns.
			String[] condition = new String[1];
			PageParams pageParams = this.getPageParamsForParamObj(parameterObject, condition);
			MappedStatement mappedStatement = (MappedStatement) metaStatementHandler.getValue("delegate.mappedStatement");
			// The database type picks the dialect for the condition rewrite, the sort rewrite, the
			// count wrapper and the paging wrapper. An unknown type throws before any SQL is
			// changed.
			String dbType = getDataSourceType(mappedStatement);
			// Without paging settings, only the optional FIELD/ORDER sort and the len/length swap
			// are applied.
			if (pageParams == null) {
				String orderSql = this.getSortSql(parameterObject, boundSql.getSql(), dbType);
				metaStatementHandler.setValue("delegate.boundSql.sql", orderSql);
				return invocation.proceed();
			} else {
				// A null flag on the request falls back to default.useFlag, which is false unless
				// configured. So paging must be switched on explicitly.
				Boolean useFlag = pageParams.getUseFlag() == null ? this.defaultUseFlag : pageParams.getUseFlag();
				if (!useFlag) {
					//如果没有将分页停用主要排序内容
					String orderSql = this.getSortSql(parameterObject, boundSql.getSql(), dbType);
					metaStatementHandler.setValue("delegate.boundSql.sql", orderSql);
					return invocation.proceed();
				}

				Integer pageNum = pageParams.getPage() == null ? this.defaultPage : pageParams.getPage();
				Integer pageSize = pageParams.getPageSize() == null ? this.defaultPageSize : pageParams.getPageSize();
				Boolean checkFlag = pageParams.getCheckFlag() == null ? this.defaultCheckFlag : pageParams.getCheckFlag();
				Boolean cleanOrderBy = pageParams.getCleanOrderBy() == null ? this.defaultCleanOrderBy : pageParams.getCleanOrderBy();
				String extSumSqlField = pageParams.getExtSumSqlField();
				
				//将合并条件加入sql中
				String adqContion = condition[0];
				// The merged condition is applied only on the paging path, and only when it is not
				// blank.
				if (StringUtils.isNotBlank(adqContion)) {
					adqContion = setValueWithDbType(adqContion, dbType);
					// 进行合并条件的处理：只看括号外的 WHERE，合并条件放在 GROUP BY、ORDER BY 等之前
					int whereposition = indexOfTopLevel(sql, "WHERE", 0);
					int tailposition = indexOfTopLevel(sql, "GROUP\\s+BY|HAVING|ORDER\\s+BY|LIMIT", Math.max(whereposition, 0));
					tailposition = tailposition == -1 ? sql.length() : tailposition;
					// "WHERE" is 5 characters long. For example, "select * from t where a=1 or b=2
					// order by c" with condition x=1 becomes "select * from t where x=1 AND ( a=1
					// or b=2) order by c".
					if (whereposition > -1) {
						// 查询条件里带where，原条件加括号，避免其中的 OR 越过合并条件
						sql = sql.substring(0, whereposition + 5) + " " + adqContion + " AND ("
								+ sql.substring(whereposition + 5, tailposition) + ") " + sql.substring(tailposition);
					} else {
						// 查询条件里不带where
						sql = sql.substring(0, tailposition) + "  WHERE " + adqContion + " " + sql.substring(tailposition);
					}
				}
				// The merged SQL is stored back before counting. getTotal and preparedSQL then
				// both read this version.
				metaStatementHandler.setValue("delegate.boundSql.sql", sql);
				Map<String, Object> returnmap = new HashMap<>(16);
				// The count runs now on the same connection, before the page query is prepared.
				// Any extra sums go into returnmap.
				int total = this.getTotal(invocation, metaStatementHandler, boundSql, cleanOrderBy, dbType, extSumSqlField, returnmap);
				pageParams.setTotal(total);
				
				if(returnmap.size() > 0){
					pageParams.setReturnExtMap(returnmap);

				}

				// This is rounded-up division. For example, 101 rows at 50 per page gives 2 with
				// remainder 1, so 3 pages; 0 rows gives 0 pages.
				int totalPage = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
				pageParams.setTotalPage(totalPage);
				
				// The page-range check runs after the count, because it needs totalPage.
				this.checkPage(checkFlag, pageNum, totalPage);

				// The thread-local slot is set only after the count and page check succeed. A
				// failure leaves the previous value in place.
				PAGEPARAMSTHREADLOCAL.set(pageParams);

				// preparedSQL re-reads the merged SQL from boundSql, adds sorting and paging, then
				// proceeds.
				return this.preparedSQL(invocation, metaStatementHandler, boundSql, pageNum, pageSize, dbType);
			}
		}
	}
	
	// Rewrites date expressions in the merged condition for the target database. TO_CHAR ... @END
	// is the neutral form: the @END marker is dropped for MySQL, Oracle and dm. For MySQL, TO_CHAR
	// and the case-sensitive tokens YYYY, MM, DD and HH:mm:ss are also mapped to DATE_FORMAT
	// specifiers. jc gets no change.
	private String setValueWithDbType(String adqContion, String dbType) {
		String dateStartName = "TO_CHAR";
		String dateEndName = "@END";
		if (DB_TYPE_MYSQL.equals(dbType)) {
			adqContion = adqContion.replaceAll("@END", "");
			adqContion = adqContion.replaceAll(dateStartName, "DATE_FORMAT");
			adqContion = adqContion.replaceAll("YYYY", "%Y");
			adqContion = adqContion.replaceAll("MM", "%m");
			adqContion = adqContion.replaceAll("DD", "%d");
			adqContion = adqContion.replaceAll("HH:mm:ss", "%T");
		} else if (DB_TYPE_ORACLE.equals(dbType) || DB_TYPE_DM.equals(dbType)) {
			adqContion = adqContion.replaceAll("@END", "");
		} else if (DB_TYPE_SQLSERVER.equals(dbType)) {
			// Each pass replaces the first TO_CHAR through the first "@END" with CONVERT. It loops
			// until no TO_CHAR is left.
			while (adqContion.indexOf(dateStartName) >= 0) {
				int startIndex = adqContion.indexOf(dateStartName);
				int endIndex = adqContion.indexOf(dateEndName) + 4;
				// 获取需要修改的日期该字段和格式
				String dateValue = adqContion.substring(startIndex, endIndex);
				// The field is the text between "(" and the first comma. The format runs from two
				// characters after that comma to one character before the first ")".
				String sqlField = dateValue.substring(dateValue.indexOf("(") + 1, dateValue.indexOf(","));
				String format = dateValue.substring(dateValue.indexOf(",") + 2, dateValue.indexOf(")") - 1);
				// The format length sets the VARCHAR size. A format of up to 10 characters uses
				// CONVERT style 23; a longer one uses style 20.
				int formatlength = format.length();
				int length = 23;
				if (formatlength > 10) {
					length = 20;
				}
				String newDateValue = " CONVERT(VARCHAR(" + formatlength + ")," + sqlField + "," + String.valueOf(length)
						+ ")";
				// The slice also drops one character before TO_CHAR and one character after
				// "@END".
				adqContion = adqContion.substring(0, startIndex - 1) + newDateValue
						+ adqContion.substring(endIndex + 1, adqContion.length());
			}
		}
		return adqContion;
	}

	// Returns the PageParams stored by the most recent paged query on this thread, or null if none
	// has been stored or it was cleared.
	public static PageParams getPageParams() {
		return PAGEPARAMSTHREADLOCAL.get();

	}
	
	/**
	 * 从参数对象中获取PageParams
	 * @param parameterObject 原始参数对象
	 * @param condition 服务端合并条件
	 * @return
	 * @throws Exception
	 */
	public PageParams getPageParamsForParamObj(Object parameterObject, String[] condition) throws Exception{
		// Only a Map, a PageParams, or an object with a PageParams field can yield settings; any
		// other case returns null.
		PageParams pageParams = null;
		if (parameterObject == null) {
			return null;
		} else if (parameterObject instanceof Map) {
			Map<String, Object> paramMap = (Map) parameterObject;
			String adqContionName = "AdqContion";
			if (paramMap.containsKey(adqContionName)) {
				// The condition is copied with toString, whether or not the map also carries
				// paging keys.
				condition[0] = paramMap.get(adqContionName).toString();
			}

			Set<String> keySet = paramMap.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				Object value = paramMap.get(key);

				// A "page" key, in any case, builds new settings. Its value and the "limit" value
				// must both be String numbers. Check and use flags are forced to false and true.
				if (key.equalsIgnoreCase("page")) {
					pageParams = new PageParams();
					pageParams.setPageSize(Integer.parseInt((String) (paramMap.get("limit"))));
					pageParams.setPage(Integer.parseInt((String) value));
					pageParams.setCheckFlag(false);
					pageParams.setUseFlag(true);
					if (paramMap.get("extSumSqlField") != null) {
						pageParams.setExtSumSqlField((String) paramMap.get("extSumSqlField"));
					}
					return pageParams;
				} else if (value instanceof PageParams) {
					return (PageParams) value;
				}
			}
		} else if (parameterObject instanceof PageParams) {
			return (PageParams) parameterObject;
		} else {
			// 反射寻找PageParam的属性值
			Field[] fields = parameterObject.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getType() == PageParams.class) {
					PropertyDescriptor pd = new PropertyDescriptor(field.getName(), parameterObject.getClass());
					Method method = pd.getReadMethod();
					return (PageParams) method.invoke(parameterObject);
				}
			}
		}
		return pageParams;
	}

	/**
	 * sql 中从 from 起第一处在所有括号之外、整词匹配 regex（不分大小写）的位置，没有时为 -1
	 */
	private static int indexOfTopLevel(String sql, String regex, int from) {
		// The \b boundaries make a column such as "somewhere" not match WHERE.
		Matcher m = Pattern.compile("(?i)\\b(" + regex + ")\\b").matcher(sql);
		while (m.find()) {
			String before = sql.substring(0, m.start());
			// A match counts as top level when the text before it has equal numbers of "(" and ")"
			// characters. Text matches before from are skipped.
			if (m.start() >= from && StringUtils.countMatches(before, "(") == StringUtils.countMatches(before, ")")) {
				return m.start();
			}
		}
		return -1;
	}

	private boolean checkSelect(String sql) {
		String trimSql = sql.trim();
		int idx = trimSql.toLowerCase().indexOf("select");
		return idx == 0;
	}

	// The check applies only when checkFlag is true. Page 4 of 3 pages throws; any page of a
	// 0-page result above 0 also throws.
	private void checkPage(Boolean checkFlag, Integer pageNum, Integer pageTotal) throws Throwable {
		if (checkFlag.booleanValue() && pageNum.intValue() > pageTotal.intValue()) {
			throw new Exception("查询失败，查询页码【" + pageNum + "】大于总总页【" + pageTotal + "】！！");
		}

	}

	/**
	 * 仅取出查询结果的sql语句
	 * @param invocation
	 * @param metaStatementHandler
	 * @param boundSql
	 * @param pageNum 页码
	 * @param pageSize 每页行数
	 * @param dbType sql的类型
	 * @return
	 * @throws Exception
	 */
	private Object preparedSQL(Invocation invocation, MetaObject metaStatementHandler, BoundSql boundSql, int pageNum,
			int pageSize, String dbType) throws Exception {
		// At this point boundSql's SQL already holds the merged condition stored by intercept.
		String sql = boundSql.getSql();
		Object parameterObject = boundSql.getParameterObject();

		sql = this.getSortSql(parameterObject, sql, dbType);

		String newSql = this.getPageDataSQL(sql, dbType);

		metaStatementHandler.setValue("delegate.boundSql.sql", newSql);

		// Proceeding creates the PreparedStatement from the paged SQL. The page bounds are then
		// set at the two final indexes. The regular mapped parameters are bound later by MyBatis
		// through their own indexes, which leaves the two appended placeholders untouched.
		Object statementObj = invocation.proceed();
		this.preparePageDataParams((PreparedStatement) statementObj, pageNum, pageSize, dbType);
		return statementObj;
	}

	/**
	 * 获取排序SQL语句
	 * @param parameterObject 参数对象
	 * @param sql 原始查询sql
	 * @param dbType sql的类型
	 * @return
	 * @throws Exception
	 */
	private String getSortSql(Object parameterObject, String sql, String dbType) throws Exception {
		// A null sort means the SQL keeps its existing ordering. Only the len/length swap below
		// still applies.
		String orderSql = this.getSortOrderForParamObj(parameterObject);
		if (orderSql != null) {
			// 得到括号外 order by 的位置
			int orderposition = indexOfTopLevel(sql, "ORDER\\s+BY", 0);
			if (orderposition > -1) {
				// sql包含order by
				int byposition = StringUtils.indexOfIgnoreCase(sql, "BY", orderposition);
				sql = sql.substring(0, byposition - 1) + " BY " + orderSql + " ,"
						+ sql.substring(byposition + 2, sql.length());
			} else {
				// sql不包含order
				sql = sql + "  ORDER BY " + orderSql;
			}
		}
		// The function spelling is normalised to the dialect: length( becomes len( on sqlServer,
		// and len( becomes length( elsewhere. "length(" itself never matches the len\( pattern.
		if (DB_TYPE_SQLSERVER.equals(dbType)) {
			String key = "length(";
			if (StringUtils.indexOfIgnoreCase(sql, key) > -1) {
				sql = sql.replaceAll("(?i)length\\(", "len(");
			}
		} else {
			String key = "len(";
			if (StringUtils.indexOfIgnoreCase(sql, key) > -1) {
				sql = sql.replaceAll("(?i)len\\(", "length(");
			}
		}
		return sql;
	}

	/**
	 * 从参数对象中获取排序的sql语句
	 * @param parameterObject
	 * @return
	 * @throws IntrospectionException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private String getSortOrderForParamObj(Object parameterObject)
			throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// FIELD and ORDER are read from a map's exact-case keys, from a PageParams, or from every
		// PageParams-typed declared field. For fields, a later non-null one overrides earlier
		// ones.
		String sortOrder = null;
		String field = null;
		String order = null;
		if (parameterObject == null) {
			return null;
		} else if (parameterObject instanceof Map) {
			Map<String, Object> paramMap = (Map) parameterObject;
			Set<String> keySet = paramMap.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				if ("FIELD".equals(key)) {
					field = (String) paramMap.get("FIELD");
				}
				if ("ORDER".equals(key)) {
					order = (String) paramMap.get("ORDER");
				}
			}
		} else if (parameterObject instanceof PageParams) {
			field = ((PageParams) parameterObject).getFIELD();
			order = ((PageParams) parameterObject).getORDER();
		} else {
			// 反射寻找PageParam的属性值
			Field[] fields = parameterObject.getClass().getDeclaredFields();
			for (Field sfield : fields) {
				if (sfield.getType() == PageParams.class) {
					PropertyDescriptor pd = new PropertyDescriptor(sfield.getName(), parameterObject.getClass());
					Method method = pd.getReadMethod();
					PageParams pageParams = (PageParams) method.invoke(parameterObject);
					if (pageParams != null) {
						field = pageParams.getFIELD();
						order = pageParams.getORDER();
					}
				}
			}
		}
		// Both values must be non-blank, and the direction must be ASC or DESC in any case. This
		// gives, for example, " t.name desc".
		if (StringUtils.isNotBlank(field) && StringUtils.isNotBlank(order)) {
			String sortField = field.trim();
			String sortDirection = order.trim();
			if (SORT_FIELD_PATTERN.matcher(sortField).matches()
					&& ("ASC".equalsIgnoreCase(sortDirection) || "DESC".equalsIgnoreCase(sortDirection))) {
				sortOrder = " " + sortField + " " + sortDirection;
			}
		}
		return sortOrder;
	}

	/**
	 * 自定义查询语句获取总数
	 * @param invocation
	 * @param metaStatementHandler
	 * @param boundSql
	 * @param cleanOrderBy 是否需要清除orderby的排序条件
	 * @param dbType sql的类型
	 * @param extSumSqlField
	 * @param map
	 * @return
	 * @throws Throwable
	 */
	private int getTotal(Invocation invocation, MetaObject metaStatementHandler, BoundSql boundSql, Boolean cleanOrderBy, String dbType, String extSumSqlField, Map<String, Object> map)
			throws Throwable {
		// parameterize on the real handler binds the same mapped parameters to the count
		// statement. This works because the count query wraps the original SQL, keeping its
		// placeholders in the same order.
		StatementHandler stmtHandler = (StatementHandler) this.getUnProxyObject(invocation.getTarget());

		String sql = (String) metaStatementHandler.getValue("delegate.boundSql.sql");
		// Stripping cuts everything from the top-level ORDER BY to the end of the SQL, so anything
		// after it is gone from the count.
		if(cleanOrderBy) {
			sql = this.cleanOrderByForSql(sql);
		}
		// 采用预编译方式执行统计SQL语句
		String countSql = this.getTotalSQL(sql, dbType,extSumSqlField);
		Connection connection = (Connection) invocation.getArgs()[0];
		PreparedStatement ps = null;
		int total = 0;

		try {
			ps = connection.prepareStatement(countSql);
			stmtHandler.parameterize(ps);
			ResultSet rs = ps.executeQuery();

			// The count query returns one row. "total" is read from it, together with each extra
			// sum column named in extSumSqlField.
			while (rs.next()) {
				total = rs.getInt("total");
				if (StringUtils.isNotBlank(extSumSqlField)) {
					String[] sqlFields = extSumSqlField.split(",");
					for (String sqlField : sqlFields) {
						map.put(sqlField, rs.getObject(sqlField));
					}
				}
			}
		} finally {
			// Closing the statement also closes its ResultSet under JDBC.
			if (ps != null && !ps.isClosed()) {
				ps.close();
			}

		}
		return total;
	}

	private String cleanOrderByForSql(String sql) {
		int idx = indexOfTopLevel(sql, "ORDER\\s+BY", 0);
		if (idx == -1) {
			return sql;
		} else {
			return sql.substring(0, idx);
		}
	}

	// Returns the top-level ORDER BY clause to the end of the SQL, with every "word." prefix
	// removed. For example, "ORDER BY t.a" becomes "ORDER BY a", so it fits the outer ROW_NUMBER
	// over alias A.
	private String getOrderByForSql(String sql) {
		int idx = indexOfTopLevel(sql, "ORDER\\s+BY", 0);
		if (idx == -1) {
			return "";
		} else {
			String ret = sql.substring(idx, sql.length());
			String orderSplit = ".";
			if (ret.indexOf(orderSplit) != -1) {
				ret = ret.replaceAll("[\\w\\d]+\\.", "");
			}
			return ret;
		}
	}

	// A JDK proxy exposes its handler as field "h". Each level's Plugin handler is replaced by its
	// "target" until an object without "h" is reached. A target that is not proxied is returned as
	// is.
	private Object getUnProxyObject(Object target) {
		MetaObject metaStatementHandler = SystemMetaObject.forObject(target);
		Object object = null;
		String hnameString = "h";
		while (metaStatementHandler.hasGetter(hnameString)) {
			// h 是代理的 Plugin，其 target 才是被代理的对象
			object = SystemMetaObject.forObject(Proxy.getInvocationHandler(metaStatementHandler.getOriginalObject())).getValue("target");
			metaStatementHandler = SystemMetaObject.forObject(object);
		}
		if (object == null) {
			return target;
		}
		return object;
	}

	@Override
	public Object plugin(Object statementHandler) {
		return Plugin.wrap(statementHandler, this);

	}

	@Override
	public void setProperties(Properties props) {
		// Unset properties default to page 1, page size 50, paging off, no page check, and ORDER
		// BY cleaning on.
		String strDefaultPage = props.getProperty("default.page", "1");
		String strDefaultPageSize = props.getProperty("default.pageSize", "50");
		String strDefaultUseFlag = props.getProperty("default.useFlag", "false");
		String strDefaultCheckFlag = props.getProperty("default.checkFlag", "false");
		String strDefaultCleanOrderBy = props.getProperty("default.cleanOrderBy", "true");

		this.defaultPage = Integer.parseInt(strDefaultPage);
		this.defaultPageSize = Integer.parseInt(strDefaultPageSize);
		this.defaultUseFlag = Boolean.parseBoolean(strDefaultUseFlag);
		this.defaultCheckFlag = Boolean.parseBoolean(strDefaultCheckFlag);
		this.defaultCleanOrderBy = Boolean.parseBoolean(strDefaultCleanOrderBy);
	}

	// For example, extSumSqlField "amt,qty" gives "select count(1) as total  , sum(amt) as amt ,
	// sum(qty) as qty from ( ...". The closing parenthesis and the alias depend on the database
	// type.
	private String getTotalSQL(String currSql, String dbType,String extSumSqlField) throws NotSupportedDbException {
		if (StringUtils.isBlank(extSumSqlField)) {
			currSql = "select count(1) as total from ( " + currSql;
		} else {
			String[] sqlFields = extSumSqlField.split(",");
			StringBuilder sql = new StringBuilder();
			for (String sqlField : sqlFields) {
				sql.append(" , sum(" + sqlField + ") as " + sqlField);
			}
			currSql = "select count(1) as total " + sql.toString() + " from ( " + currSql;
		}
		if (DB_TYPE_MYSQL.equals(dbType)) {
			return currSql + ") $_paging";
		} else if (DB_TYPE_ORACLE.equals(dbType) || DB_TYPE_JC.equals(dbType)) {
			return currSql + ")";
		} else if (DB_TYPE_DM.equals(dbType)) {
			return currSql + ") __A";
		} else if (DB_TYPE_SQLSERVER.equals(dbType)) {
			return currSql + ") __A";
		} else {
			throw new NotSupportedDbException("未支持此类型数据库");
		}
	}

	private String getPageDataSQL(String currSql, String dbType) throws NotSupportedDbException {
		if (DB_TYPE_MYSQL.equals(dbType)) {
			// MariaDB ignores an ORDER BY inside a derived table, so the limit goes on the query itself
			return currSql + " limit ?, ?";
		} else if (DB_TYPE_ORACLE.equals(dbType) || DB_TYPE_JC.equals(dbType)) {
			// The inner rownum limit takes the upper bound and the outer rn test the lower one.
			// preparePageDataParams binds them in that order.
			return " select * from (select cur_sql_result.*, rownum rn from (" + currSql + ") cur_sql_result "
					+ " where rownum <= ?) where rn > ?";
		} else if (DB_TYPE_DM.equals(dbType)) {
			return " select * from (select cur_sql_result.*, rownum rn from (" + currSql + ") cur_sql_result "
					+ " where rownum <= ?) where rn > ?";
		} else if (DB_TYPE_SQLSERVER.equals(dbType)) {
			// ROW_NUMBER needs an ORDER BY, so the query's own top-level ORDER BY is moved into
			// OVER, and the inner SQL is stripped of it.
			String orderBySql = this.getOrderByForSql(currSql);
			orderBySql = StringUtils.isNotBlank(orderBySql) ? orderBySql : " ORDER BY RWID ";
			currSql = this.cleanOrderByForSql(currSql);
			return "select * from ( select *, ROW_NUMBER() OVER(" + orderBySql + " ) AS ROWID FROM (" + currSql
					+ ") AS A) AS B WHERE ROWID BETWEEN ? AND ? ";
		} else {
			throw new NotSupportedDbException("未支持此类型数据库");
		}
	}

	private void preparePageDataParams(PreparedStatement ps, int pageNum, int pageSize, String dbType)
			throws Exception {
		// The paging placeholders are the last two in the SQL, so their indexes are the count
		// minus one and the count.
		int idx = ps.getParameterMetaData().getParameterCount();
		if (DB_TYPE_MYSQL.equals(dbType)) {
			// For MySQL, page 3 at size 50 binds offset 100 and row count 50.
			ps.setInt(idx - 1, (pageNum - 1) * pageSize);
			ps.setInt(idx, pageSize);
		} else if (DB_TYPE_ORACLE.equals(dbType) || DB_TYPE_JC.equals(dbType)) {
			// For Oracle and jc, page 3 at size 50 binds rownum <= 150 and rn > 100, which gives
			// rows 101 to 150.
			ps.setInt(idx - 1, pageNum * pageSize);
			ps.setInt(idx, (pageNum - 1) * pageSize);
		} else if (DB_TYPE_DM.equals(dbType)) {
			ps.setInt(idx - 1, pageNum * pageSize);
			ps.setInt(idx, (pageNum - 1) * pageSize);
		} else if (DB_TYPE_SQLSERVER.equals(dbType)) {
			// ROW_NUMBER 从1开始，BETWEEN 含两端
			ps.setInt(idx - 1, (pageNum - 1) * pageSize + 1);
			ps.setInt(idx, pageNum * pageSize);
		} else {
			throw new NotSupportedDbException("未支持此类型数据库");
		}
	}

	private String getDataSourceType(MappedStatement mappedStatement) throws Exception {
		// The type comes from the application Context, not from the mapped statement. It is
		// matched without regard to case and returned in the constant's spelling.
		String dbConnectionStr = Context.getInstance().utilService.getDBType();

		if (dbConnectionStr.equalsIgnoreCase(DB_TYPE_MYSQL)) {
			return DB_TYPE_MYSQL;
		}
		if (dbConnectionStr.equalsIgnoreCase(DB_TYPE_ORACLE)) {
			return DB_TYPE_ORACLE;
		}
		if (dbConnectionStr.equalsIgnoreCase(DB_TYPE_SQLSERVER)) {
			return DB_TYPE_SQLSERVER;
		}
		if (dbConnectionStr.equalsIgnoreCase(DB_TYPE_DM)) {
			return DB_TYPE_DM;
		}
		if (dbConnectionStr.equalsIgnoreCase(DB_TYPE_JC)) {
			return DB_TYPE_JC;
		}
		throw new NotSupportedDbException("未支持此类型数据库");
	}

	// Removes this thread's stored PageParams, so later code on a reused thread cannot see a stale
	// page result.
	public static void clearnPageParams() {
		PAGEPARAMSTHREADLOCAL.remove();

	}

}
