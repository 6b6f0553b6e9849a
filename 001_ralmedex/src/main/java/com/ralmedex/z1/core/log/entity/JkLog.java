/*
 * A log entity that adds no fields; all of its state comes from BaseEntity.
 */
package com.ralmedex.z1.core.log.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 接口日志（LogMapper.saveErrorUserLog 批量保存）
 */
public class JkLog extends BaseEntity {

	private static final long serialVersionUID = 1L;
}
