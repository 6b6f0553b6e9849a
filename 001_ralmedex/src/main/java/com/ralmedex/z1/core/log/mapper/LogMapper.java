/*
 * Data-access interface for log writes: log records one operation from a parameter map, and
 * saveErrorUserLog stores a list of JkLog entries.
 */
package com.ralmedex.z1.core.log.mapper;

import com.ralmedex.z1.core.log.entity.JkLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 日志记录
 *
 */
@Repository
public interface LogMapper {
    /**
     * 记录某操作
     *
     * @param params
     * @throws SQLException
     */
    void log(Map<String, Object> params) throws SQLException;

    void saveErrorUserLog(List<JkLog> jkLogs);
}
