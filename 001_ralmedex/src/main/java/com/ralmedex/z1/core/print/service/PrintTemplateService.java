/*
 * Contract for print template access: queries against the shared and the custom template stores,
 * each run exactly or fuzzily as QueryType selects; save-or-update calls that stamp the acting
 * user and a caller-supplied time string; and removal of custom templates.
 */
package com.ralmedex.z1.core.print.service;

import com.ralmedex.z1.core.base.BaseService;
import com.ralmedex.z1.core.print.vo.PrintTemplateVo;
import com.ralmedex.z1.core.security.entity.UserVo;

import java.util.List;
import java.util.Map;

public interface PrintTemplateService extends BaseService<PrintTemplateVo> {
    public enum QueryType {
        EXACT, FUZZY
    }

    List<PrintTemplateVo> findPrintTemplates(Map<String, Object> map, QueryType queryType);
    List<PrintTemplateVo> findCustomPrintTemplates(Map<String, Object> map, QueryType queryType);
    PrintTemplateVo saveOrUpdate(PrintTemplateVo vo, UserVo user, String timeStr) throws Exception;
    PrintTemplateVo saveOrUpdateForCustom(PrintTemplateVo vo, UserVo user, String timeStr) throws Exception;
    int removeCustomPrintTemplates(PrintTemplateVo printTemplateVo);
}
