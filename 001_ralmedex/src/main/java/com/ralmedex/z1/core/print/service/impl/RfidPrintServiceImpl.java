/*
 * Thin transactional wrapper that forwards each parameter map unchanged to the matching
 * RfidPrintMapper call, so any output reaches the caller only through that map. Exceptions
 * propagate, and any exception, checked or not, rolls the transaction back.
 */
package com.ralmedex.z1.core.print.service.impl;

import com.ralmedex.z1.core.print.mapper.RfidPrintMapper;
import com.ralmedex.z1.core.print.service.RfidPrintService;

import java.sql.SQLException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class RfidPrintServiceImpl implements RfidPrintService {

    @Autowired
    private RfidPrintMapper rfidPrintMapper;

    /**
     * Returns null in every case; the String result carries nothing, so callers must read the map
     * instead.
     */
    @Override
    public String generateRfidMap(Map<String, Object> map) throws Exception {
        rfidPrintMapper.callRFIDMAP(map);
        return null;
    }

    @Override
    public void findRfidCards(Map<String, Object> map) throws SQLException {
        rfidPrintMapper.callRFIDACQ(map);
    }

    @Override
    public void findRfidPrints(Map<String, Object> map) throws SQLException {
        rfidPrintMapper.callRFIDPRINTQ(map);
    }

    @Override
    public void findRfidPrintmxs(Map<String, Object> map) throws SQLException {
        rfidPrintMapper.callRFIDPRINTMXQ(map);
    }

    /**
     * Like generateRfidMap, this returns null in every case.
     */
    @Override
    public String copyProgramme(Map<String, Object> map) throws Exception {
        rfidPrintMapper.callRfidPrintCopy(map);
        return null;
    }
}
