/*
 * Exports SQL query results to CSV files and reads CSV files back into rows or beans. The select
 * methods take the DataSource bean from the application context, run the query and pass the
 * ResultSet to resultSetToCSVFile. That method writes a file named by a UUID in the given
 * directory and returns a map holding the file path and the row count. Its page variant leaves out
 * the last result column, and its Md5 variant adds a digest column. writeCsvFile writes a list of
 * maps instead, using a title-to-key column mapping and the GBK charset.
 */
package com.ralmedex.z1.core.util;

import com.univocity.parsers.common.processor.BeanListProcessor;
import com.univocity.parsers.common.processor.RowListProcessor;
import com.univocity.parsers.csv.CsvFormat;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;
import com.ralmedex.z1.core.context.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

public class CsvUtils {
	/**
	 * Header of the extra last column written when isMd5 is true; each row's value is computed
	 * from that row's already formatted cell texts.
	 */
	private final static String MD5_COLUMNNAME = "MD5";

	/**
	 * Gets the connection through DataSourceUtils, so it joins any Spring-managed transaction in
	 * progress. The connection is released in finally only if the DataSource lookup succeeded.
	 * Closing the statement also closes its ResultSet under JDBC rules.
	 */
	public static Map<String, Object> selectToCSVFile(String sql, String outFileDir, String encoding)
			throws SQLException, IOException {
		Statement stmt = null;
		Connection con = null;
		DataSource dataSource = null;
		try {
			dataSource = Context.getApplicationContext().getBean(DataSource.class);
			con = DataSourceUtils.getConnection(dataSource);
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			return resultSetToCSVFile(outFileDir, rs, encoding);
		} finally {
			JdbcUtils.closeStatement(stmt);
			if (dataSource != null) {
				DataSourceUtils.releaseConnection(con, dataSource);
			}
		}
	}

	/**
	 * Same flow as selectToCSVFile, but it writes through the page variant, so the query's last
	 * column is not exported.
	 */
	public static Map<String, Object> selectToCSVFilePage(String sql, String outFileDir, String encoding) throws SQLException, IOException {
		Statement stmt = null;
		Connection con = null;
		DataSource dataSource = null;
		try {
			dataSource = Context.getApplicationContext().getBean(DataSource.class);
			con = DataSourceUtils.getConnection(dataSource);
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			return resultSetToCSVFilePage(outFileDir, rs, encoding);
		} finally {
			JdbcUtils.closeStatement(stmt);
			if (dataSource != null) {
				DataSourceUtils.releaseConnection(con, dataSource);
			}
		}
	}

	public static Map<String, Object> resultSetToCSVFile(String outFileDir, ResultSet rs, String encoding)
			throws SQLException, IOException {
		return resultSetToCSVFile(outFileDir, rs, encoding, false, false);
	}

	public static Map<String, Object> resultSetToCSVFilePage(String outFileDir, ResultSet rs, String encoding)
			throws SQLException, IOException {
		return resultSetToCSVFile(outFileDir, rs, encoding, false, true);
	}

	public static Map<String, Object> resultSetToCSVFileMd5(String outFileDir, ResultSet rs, String encoding)
			throws SQLException, IOException {
		return resultSetToCSVFile(outFileDir, rs, encoding, true, false);
	}

	public static Map<String, Object> resultSetToCSVFile(String outFileDir, ResultSet rs, String encoding, Boolean isMd5,
			Boolean isPage) throws SQLException, IOException {
		// Every call writes a new UUID-named file, so repeated exports to one directory get
		// distinct paths.
		String path = outFileDir + FileUitls.SEPARATOR + UtilServiceImpl.getUUID() + ".csv";
		// encoding is a charset name such as "UTF-8". An unknown name throws here, after the empty
		// file has already been created.
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), encoding);
		CsvWriter writer = null;
		// "file" holds the written path and "rows" the number of data rows, header not counted.
		Map<String, Object> ret = new HashMap<String, Object>(2);
		int rows = 0;
		try {
			writer = new CsvWriter(out, new CsvWriterSettings());
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			// Paging drops the last column from both the header and the rows; for example, a
			// 5-column result exports columns 1 to 4.
			if (isPage)
				count--;
			List<String> headList = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				headList.add(rsmd.getColumnName(i + 1));
			}
			if (isMd5) {
				headList.add(MD5_COLUMNNAME);
			}
			writer.writeHeaders(headList);
			while (rs.next()) {
				List<String> rList = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					int index = i + 1;
					int dType = rsmd.getColumnType(index);
					// Cells are formatted by JDBC type so numbers, dates and strings each come out
					// in one fixed form. Integer columns are read with getLong, so SQL NULL is
					// written as 0.
					if (dType == Types.INTEGER || dType == Types.BIGINT) {
						Long v = rs.getLong(index);
						rList.add(v == null ? "0" : v.toString());
					} else if (dType == Types.FLOAT || dType == Types.DOUBLE) {
						BigDecimal b = rs.getBigDecimal(index);
						rList.add(b == null ? "0.00" : SqlUtils.format(b));
					} else if (dType == Types.NUMERIC) {
						// NUMERIC splits on display size. Up to 4 characters is read with getLong,
						// so any fraction is dropped; wider values are read as decimals with the
						// same 0.00 default.
						if (rsmd.getColumnDisplaySize(index) <= 4) {
							Long v = rs.getLong(index);
							rList.add(v == null ? "0" : v.toString());
						} else {
							BigDecimal v = rs.getBigDecimal(index);
							rList.add(v == null ? "0.00" : SqlUtils.format(v));
						}
					} else if (dType == Types.DATE || dType == Types.TIME || dType == Types.TIMESTAMP) {
						// Date, time and timestamp columns are all read as timestamps and
						// formatted by DateUtils; null gives an empty cell.
						Timestamp t = rs.getTimestamp(index);
						rList.add(t == null ? "" : DateUtils.format(t));
					} else if (dType == Types.CHAR || dType == Types.VARCHAR || dType == Types.NCHAR
							|| dType == Types.NVARCHAR) {
						// Character columns turn null into an empty string, unlike the fallback
						// branch below, which keeps null.
						String v = rs.getString(index);
						rList.add(v == null ? "" : v);
					} else {
						// Any other column type (DECIMAL, SMALLINT, BIT, ...) is written as its text;
						// null stays null.
						rList.add(rs.getString(index));
					}
				}
				if (isMd5) {
					// The digest covers the cell texts in column order, so changing any formatting
					// rule above changes every MD5 value.
					String m = UtilServiceImpl.md5(rList.toArray(new String[rList.size()]));
					rList.add(m);
				}
				String[] rStr = new String[rList.size()];
				rStr = rList.toArray(rStr);
				writer.writeRow(rStr);
				rows++;
			}
			ret.put("file", path);
			ret.put("rows", rows);
		} finally {
			if (writer != null) {
				// Closing the CsvWriter flushes the rows and closes the file stream under it.
				writer.close();
			}
		}
		return ret;
	}

	/**
	 * Writes every column as plain getString text, with no type formatting, paging or digest. It
	 * also keeps all rows in memory and returns a two-element list: the file path first, then the
	 * list of row arrays.
	 */
	public static List<Object> resultSetToCSVFileExForTest(String outFileDir, ResultSet rs, String encoding)
			throws SQLException, IOException {
		List<Object> ret = new ArrayList<>();
		List<String[]> datas = new ArrayList<>();
		String path = outFileDir + FileUitls.SEPARATOR + UtilServiceImpl.getUUID() + ".csv";
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), encoding);
		CsvWriter writer = null;
		try {
			CsvWriterSettings settings = new CsvWriterSettings();
			writer = new CsvWriter(out, settings);
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			String[] headers = new String[count];
			for (int i = 0; i < count; i++) {
				headers[i] = rsmd.getColumnName(i + 1);
			}
			writer.writeHeaders(headers);
			while (rs.next()) {
				String[] row = new String[count];
				for (int i = 0; i < count; i++) {
					row[i] = rs.getString(i + 1);
				}
				datas.add(row);
				writer.writeRow(row);
			}

		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		ret.add(path);
		ret.add(datas);
		return ret;
	}

	/**
	 * FileReader decodes with the platform default charset. The first record becomes the header,
	 * so only the data rows are returned, each as a string array.
	 */
	public static List<String[]> parserCsv(String fileName) throws IOException {
		File file = new File(fileName);
		FileReader reader = new FileReader(file);
		CsvParserSettings settings = new CsvParserSettings();
		RowListProcessor rowProcessor = new RowListProcessor();
		settings.setLineSeparatorDetectionEnabled(true);
		settings.setHeaderExtractionEnabled(true);
		settings.setProcessor(rowProcessor);
		((CsvFormat) settings.getFormat()).setLineSeparator("\n");
		CsvParser parser = new CsvParser(settings);
		parser.parse(reader);
		return rowProcessor.getRows();
	}

	/**
	 * Like parserCsv, but univocity's BeanListProcessor maps each data row onto a new instance of
	 * clazz, matching header names against the bean's annotated fields.
	 */
	public static <T> List<T> parserCsvBean(String fileName, Class<T> clazz) throws IOException {
		File file = new File(fileName);
		FileReader reader = new FileReader(file);
		CsvParserSettings settings = new CsvParserSettings();
		BeanListProcessor<T> rowProcessor = new BeanListProcessor<T>(clazz);
		settings.setLineSeparatorDetectionEnabled(true);
		settings.setHeaderExtractionEnabled(true);
		((CsvFormat) settings.getFormat()).setLineSeparator("\n");
		settings.setProcessor(rowProcessor);
		CsvParser parser = new CsvParser(settings);

		parser.parse(reader);
		return rowProcessor.getBeans();
	}
	/**
	 * Each cloumMap key is a header title, and its value is the map key read from every row.
	 * Columns follow cloumMap's iteration order: for example, {"Name" -> "name"} writes the header
	 * Name with row.get("name") below it. A missing key and a null value both pass null to the
	 * writer.
	 */
	public static void writeCsvFile(String outFile, List<Map<String,Object>> dataList, Map<String,String> cloumMap) throws SQLException, IOException {
		FileOutputStream fos  = new FileOutputStream(new File(outFile));
		OutputStreamWriter out = new OutputStreamWriter(fos, "GBK"); 
		CsvWriter writer = null;
		List<String> titleList = new ArrayList<String>();
		List<String> cList = new ArrayList<String>();
		try {
			writer = new CsvWriter(out, new CsvWriterSettings());
			for (String key : cloumMap.keySet()) {
				titleList.add(key);
				cList.add(cloumMap.get(key));
			}
			writer.writeHeaders(titleList);
			for(Map<String, Object> map:dataList){
				List<String> rList = new ArrayList<>();
				for (String key : cList) {
					if(map.containsKey(key)){
						if(map.get(key)!=null){
							rList.add(map.get(key).toString());
						}else{
							rList.add(null);
						}
					}else{
						rList.add(null);
					}
				}
				String[] rStr = new String[rList.size()];
				rStr = rList.toArray(rStr);
				writer.writeRow(rStr);
			}
		}finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
