/*
 * Contract for RFID print operations; every method takes a mutable parameter map, and the void
 * methods can hand results back only through that map.
 */
package com.ralmedex.z1.core.print.service;

import java.sql.SQLException;
import java.util.Map;

public interface RfidPrintService {
    String generateRfidMap(Map<String, Object> map) throws Exception;
    void findRfidCards(Map<String, Object> map) throws SQLException;
    void findRfidPrints(Map<String, Object> map) throws SQLException;
    void findRfidPrintmxs(Map<String, Object> map) throws SQLException;
    String copyProgramme(Map<String, Object> map) throws Exception;
}
