/*
 * Repository mapper for per-organisation print templates. On top of BaseMapper's generic
 * operations it adds exact and fuzzy list queries driven by a criteria map, and a delete that
 * takes a template object.
 */
package com.ralmedex.z1.core.print.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.print.vo.PrintTemplateVo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomPrintTemplateMapper extends BaseMapper<PrintTemplateVo> {
    List<PrintTemplateVo> selectCustomPrintTemplates(Map<String, Object> map);
    List<PrintTemplateVo> selectCustomPrintTemplatesWithFuzzy(Map<String, Object> map);
    int deleteCustomPrintTemplates(PrintTemplateVo vo);
}
