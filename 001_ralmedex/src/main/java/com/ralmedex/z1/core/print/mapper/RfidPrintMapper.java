/*
 * Mapper for RFID print operations with five calls that each take a parameter map and return
 * nothing, so any output can reach callers only through entries written back into that same map.
 */
package com.ralmedex.z1.core.print.mapper;

import java.sql.SQLException;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface RfidPrintMapper {
    void callRFIDMAP(Map<String, Object> map) throws SQLException;
    void callRFIDACQ(Map<String, Object> map) throws SQLException;
    void callRFIDPRINTQ(Map<String, Object> map) throws SQLException;
    void callRFIDPRINTMXQ(Map<String, Object> map) throws SQLException;
    void callRfidPrintCopy(Map<String, Object> map) throws SQLException;
}
