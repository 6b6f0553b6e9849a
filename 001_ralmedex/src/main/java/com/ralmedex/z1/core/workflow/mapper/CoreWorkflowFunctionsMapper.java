/*
 * MyBatis mapper for CoreWorkflowFunctions that adds a condition-based delete and an update to the
 * BaseMapper operations; both return affected row counts.
 */
package com.ralmedex.z1.core.workflow.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.workflow.entity.CoreWorkflowFunctions;

import org.springframework.stereotype.Repository;

/**
 * <p>
 *  Mapper 接口
 * </p>
 */
@Repository
public interface CoreWorkflowFunctionsMapper extends BaseMapper<CoreWorkflowFunctions> {
	int deletebyContion(CoreWorkflowFunctions condition);
	int updateQiy(CoreWorkflowFunctions entry);
}
