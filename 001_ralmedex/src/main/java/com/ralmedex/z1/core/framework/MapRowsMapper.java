/*
 * Turns a JDBC result set into a list with one insertion-ordered map per row. Each map is keyed by
 * column name and holds the value read through getString, and the whole list is then cast to the
 * caller's element type.
 */
package com.ralmedex.z1.core.framework;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class MapRowsMapper<T> implements ResultSetExtractor<List<T>>
{
    @SuppressWarnings("unchecked")
    @Override
    public List<T> extractData(ResultSet rs) throws SQLException, DataAccessException
    {
        List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String, Object>>();
        LinkedHashMap<String, Object> row;
        try
        {
            // Each row gets a fresh map, and an empty result set yields an empty list rather than
            // null.
            while (rs.next())
            {
                row = new LinkedHashMap<String, Object>();
                ResultSetMetaData rsmd = rs.getMetaData();
                int columnCount = rsmd.getColumnCount();
                for (int i = 1; i <= columnCount; i++ )
                {
                    String column = rsmd.getColumnName(i);
                    Object value = rs.getString(i);
                    // Columns sharing a name collapse into one entry with the later value winning,
                    // so a result with two columns named id keeps only the second.
                    row.put(column, value);
                }

                list.add(row);
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        // The cast is unchecked, so T must accept LinkedHashMap<String, Object> or callers hit a
        // ClassCastException when reading elements.
        return (List<T>) list;
    }
}
