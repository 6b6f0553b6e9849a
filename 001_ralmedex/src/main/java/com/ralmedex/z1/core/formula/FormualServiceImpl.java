/*
 * Spring-managed service whose init and unInit only write a log line; it keeps no state.
 */
package com.ralmedex.z1.core.formula;

import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.module.ModuleServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FormualServiceImpl implements ManagerService {
    private static Logger log = LoggerFactory
            .getLogger(ModuleServiceImpl.class);


    @Override
    public void init() {
        log.info("公式服务初始化...");

    }

    @Override
    public void unInit() {
        log.info("公式服务反初始化...");

    }


}
