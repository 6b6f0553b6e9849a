package com.ralmedex.z1.core.excel.impl;

import com.ralmedex.z1.core.excel.ExcelService;

import org.springframework.stereotype.Service;

/**
 * Excel 导入导出服务（CoreOrgController 注入此 bean）
 */
@Service
public class ExcelServiceImpl implements ExcelService {
}
