/*
 * Logs messages through SLF4J and writes audit records to the database. log builds a CoreSyslog
 * from the caller's text, module id and type. It fills user, org, department, role and IP from the
 * current user when one is available, gives the record a fresh UUID and passes it to the
 * CoreSyslogService bean. sysjkLog passes JkLog lists to LogMapper.
 */
package com.ralmedex.z1.core.log;

import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.log.entity.JkLog;
import com.ralmedex.z1.core.log.mapper.LogMapper;
import com.ralmedex.z1.core.security.entity.CoreSyslog;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreSyslogService;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 日志管理
 *
 */
@Service
public class LogServiceImpl implements ManagerService {
    private static Logger log = LoggerFactory.getLogger(LogServiceImpl.class);

    @Autowired
    private LogMapper logMapper;

    @Override
    public void init() {
        log.info("日志管理开始初始化...");
    }

    @Override
    public void unInit() {
    }

    /**
     * 记录调试信息（非必要）
     *
     * @param message
     */
    public void debug(Object message) {
        // Written at info level; a message that is not a String throws ClassCastException.
        log.info((String) message);
    }


    /**
     * 记录系统信息
     */
    public void info(Object message) {
        log.info((String) message);
    }

    /**
     * 记录错误日志
     */
    public void error(Object message) {
        log.error((String) message);
    }


    /**
     * 记录内容到数据库内
     *
     * @param miaos
     * @param beiz
     * @param suosmkId
     * @param logType  （日志分类）
     * @throws Exception
     */
    public void log(String miaos, String beiz, String suosmkId, short logType) throws Exception {
        UserVo userVo = null;
        try {
            // Any failure looking up the user is treated as an anonymous call: the record is still
            // saved, just without user fields.
            userVo = Context.getInstance().securityService.getCurrentUser();
        } catch (Exception e) {
            userVo = null;
        }
        // Looked up by bean name on every call rather than injected.
        CoreSyslogService coreSyslogService = (CoreSyslogService) Context.getInstance().getBean("CoreSyslogService");
        CoreSyslog coreSyslog = new CoreSyslog();
        if (userVo != null) {
            // A missing cursor or org id becomes an empty string; dept and role ids are copied as
            // they are and may be null.
            coreSyslog.setCAOZIP(userVo.getUserCursor() == null ? "" : userVo.getUserCursor().getIP());
            coreSyslog.setORGID(userVo.getCurrentOrgId() == null ? "" : userVo.getCurrentOrgId());
            coreSyslog.setUSERID(userVo.getId());
            coreSyslog.setDEPTID(userVo.getCurrentDeptId());
            coreSyslog.setROLEID(userVo.getCurrentRoleId());
        }
        // Each call gets a new random key, so repeated identical messages make separate rows.
        coreSyslog.setRWID(UtilServiceImpl.getUUID());
        coreSyslog.setMIAOS(miaos);
        coreSyslog.setBEIZ(beiz);
        coreSyslog.setSUOSMKID(suosmkId);
        coreSyslog.setLEIX(logType);
        if (isSavetoDb()) {
            coreSyslogService.addEntity(coreSyslog);
        } else {
            Object jsonObject = JSONObject.toJSON(coreSyslog);
            log.info(jsonObject.toString());
        }

    }

    private boolean isSavetoDb() {
        return true;
    }

    public void sysLog(String orgId, String miaos, String beiz) {

    }


    public void sysjkLog(List<JkLog>  jkLog)
    {
        // The whole list goes to the mapper in one call.
        logMapper.saveErrorUserLog(jkLog);
    }
}
