/*
 * Supplies Activiti with ids: each getNextId call returns a fresh value from
 * UtilServiceImpl.getUUID rather than a sequence number.
 */
package com.ralmedex.z1.core.workflow.id;

import com.ralmedex.z1.core.util.UtilServiceImpl;

import org.activiti.engine.impl.cfg.IdGenerator;

/**
 * [工作流] 用uuid生成流程id
 */
public class WfIdGenerator implements IdGenerator{

    @Override
    public String getNextId() {        
        return UtilServiceImpl.getUUID();
    }

}
