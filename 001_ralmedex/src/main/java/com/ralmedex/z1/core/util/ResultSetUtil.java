/*
 * Converts JDBC ResultSet or Spring SqlRowSet results into a ResultVo holding row maps and column
 * descriptors. For each source type, a public row converter walks the cursor to its end and puts
 * each column's value under its column name, in column order. Timestamps are formatted with
 * DateUtils.DATETIME_PATTERN, as are dates for SqlRowSet, and SQL NULL dates become empty strings.
 * A private column converter reads only metadata and records name, display size, type name and
 * scale. resultSetToResult reads the rows before the columns, so the cursor is already exhausted
 * when the column metadata is read.
 */
package com.ralmedex.z1.core.util;

import com.ralmedex.z1.core.base.ResultVo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

public class ResultSetUtil {
	public static List<LinkedHashMap<String, Object>> resultRowstoList(ResultSet rs) throws SQLException {
		// A new SimpleDateFormat is created for each call because that class keeps mutable state;
		// it stays confined to this method.
		DateFormat dateFormat = new SimpleDateFormat(DateUtils.DATETIME_PATTERN);
	      ResultSetMetaData md = rs.getMetaData();
	      int num = md.getColumnCount();
	      List<LinkedHashMap<String, Object>> listOfRows = new ArrayList<LinkedHashMap<String, Object>>();
	      while (rs.next()) {
	          // The insertion-ordered map keeps columns in select order; a duplicated column name,
	          // such as two ID columns from a join, keeps a single key, and the later value
	          // overwrites the earlier one at its first position.
	          LinkedHashMap<String, Object> mapOfColValues = new LinkedHashMap<String, Object>(num);
	          for (int i = 1; i <= num; i++) {
	        	if(md.getColumnTypeName(i).equalsIgnoreCase("TIMESTAMP")){
	        		 Timestamp t=rs.getTimestamp(i);
	        		 // wasNull is checked after the getter, as JDBC requires, so SQL NULL
	        		 // timestamps become "" rather than null.
	        		 if(rs.wasNull()){
	        			 mapOfColValues.put(md.getColumnName(i), "");
	        		 }else{
	        			 mapOfColValues.put(md.getColumnName(i), dateFormat.format(t)); 
	        		 }
	        	}else{
	        		 // Every other column, including DATE and numeric ones, is read as a string,
	        		 // so a numeric column yields its text form and SQL NULL gives null.
	        		 Object val = rs.getString(i);
		             mapOfColValues.put(md.getColumnName(i), val); 
	        	}
	          }
	          listOfRows.add(mapOfColValues);
	      }
	      return listOfRows;
	}
	private static List<LinkedHashMap<String, Object>> resultColumnstoList(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
	      int num = md.getColumnCount();
	      List<LinkedHashMap<String, Object>> columns = new ArrayList<LinkedHashMap<String, Object>>();
	      for(int i=1;i<=num;i++){
	    	  LinkedHashMap<String, Object> column = new LinkedHashMap<String, Object>(num);
	    	  String coltype=md.getColumnTypeName(i);
	    	  String colname=md.getColumnName(i);
	    	  int colsize=md.getColumnDisplaySize(i);
	    	  int colscale=md.getScale(i);
              column.put("FName", colname);
              // Date-like columns get a fixed display size of 30, whatever the driver reports.
              if(coltype.equalsIgnoreCase("TIMESTAMP")||coltype.equalsIgnoreCase("DATE")){
            	  colsize = 30;
              }
              column.put("FSize", colsize);
              column.put("FType", coltype);
              column.put("Fscale", colscale);
              columns.add(column);
	      }
	      return columns;
	}
	
	public static List<LinkedHashMap<String, Object>> resultRowstoList(SqlRowSet rowSet) throws SQLException {
		SqlRowSetMetaData md = rowSet.getMetaData();
		DateFormat dateFormat = new SimpleDateFormat(DateUtils.DATETIME_PATTERN);
	      int num = md.getColumnCount();
	      // One Timestamp is reused for every date value; setTime copies the millis in, and each
	      // value is formatted at once, so earlier strings are not affected by later rows.
	      Timestamp ts=new Timestamp(System.currentTimeMillis());
	      List<LinkedHashMap<String, Object>> listOfRows = new ArrayList<LinkedHashMap<String, Object>>();
	      while (rowSet.next()) {
	          LinkedHashMap<String, Object> mapOfColValues = new LinkedHashMap<String, Object>(num);
	          for (int i = 1; i <= num; i++) {
	        	if(md.getColumnTypeName(i).equalsIgnoreCase("TIMESTAMP")){
	        		 Timestamp t = rowSet.getTimestamp(i);
	        		 if(rowSet.wasNull()){
	        			 mapOfColValues.put(md.getColumnName(i), "");
	        		 }else{
	        			 // Unlike the ResultSet overload, this creates a new SimpleDateFormat for
	        			 // each non-null timestamp, while the method-level dateFormat serves DATE
	        			 // columns.
	        			 ts.setTime(t.getTime());
	        			 DateFormat dateTimeFormat = new SimpleDateFormat(DateUtils.DATETIME_PATTERN);
	        			 mapOfColValues.put(md.getColumnName(i), dateTimeFormat.format(ts)); 
	        		 }
	        	}else if(md.getColumnTypeName(i).equalsIgnoreCase("DATE")){
	        		java.sql.Date d = rowSet.getDate(i);
	        		if(rowSet.wasNull()){
	        			mapOfColValues.put(md.getColumnName(i), "");
	        		}else{
	        			 // DATE values go through the full datetime pattern, so the time part of
	        			 // the date's millis also appears in the text.
	        			 ts.setTime(d.getTime());
	        			 mapOfColValues.put(md.getColumnName(i), dateFormat.format(ts));
	        		}
	        	}else{
		             // Other types keep the object returned by getObject, unlike the ResultSet
		             // overload, which converts each such column to a string.
		             mapOfColValues.put(md.getColumnName(i), rowSet.getObject(i)); 
	        	}
	          }
	          listOfRows.add(mapOfColValues);
	      }
	      return listOfRows;
	}
	/**
	 * Mirrors resultColumnstoList for SqlRowSetMetaData and returns a list of descriptor maps, one
	 * for each column in order.
	 */
	private static List<LinkedHashMap<String, Object>> resultColumnstoMap(SqlRowSet rowSet) throws SQLException {
		SqlRowSetMetaData md = rowSet.getMetaData();
	      int num = md.getColumnCount();
	      List<LinkedHashMap<String, Object>> columns = new ArrayList<LinkedHashMap<String, Object>>();
	      for(int i=1;i<=num;i++){
	    	  LinkedHashMap<String, Object> column = new LinkedHashMap<String, Object>(num);
	    	  String coltype=md.getColumnTypeName(i);
	    	  String colname=md.getColumnName(i);
	    	  int colsize=md.getColumnDisplaySize(i);
	    	  int colscale=md.getScale(i);
              column.put("FName", colname);
              if(coltype.equalsIgnoreCase("TIMESTAMP")||coltype.equalsIgnoreCase("DATE")){
            	  colsize = 30;
              }
              column.put("FSize", colsize);
              column.put("FType", coltype);
              column.put("Fscale", colscale);
              columns.add(column);
	      }
	      return columns;
	}
	
	public static ResultVo resultSetToResult(ResultSet rs) throws SQLException {
		// Rows are read first and advance rs to its end; the column descriptors use only metadata,
		// so no rewind is needed.
		List<LinkedHashMap<String, Object>> rows = resultRowstoList(rs);
	    List<LinkedHashMap<String, Object>> columns = resultColumnstoList(rs);
	    return ResultVo.getNewInstance(columns, rows);
	}
	public static ResultVo resultSetToResult(SqlRowSet rowSet) throws SQLException {
		List<LinkedHashMap<String, Object>> rows = resultRowstoList(rowSet);
	    List<LinkedHashMap<String, Object>> columns = resultColumnstoMap(rowSet);
	    return ResultVo.getNewInstance(columns, rows);
	}
}
