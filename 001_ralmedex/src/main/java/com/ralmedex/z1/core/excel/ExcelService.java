package com.ralmedex.z1.core.excel;

/**
 * Excel 导入导出服务
 */
public interface ExcelService {
}
