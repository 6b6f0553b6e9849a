/*
 * Repository mapper for shared print templates; it adds exact and fuzzy list queries that take
 * their criteria as a map, and gets insert and update from BaseMapper.
 */
package com.ralmedex.z1.core.print.mapper;

import com.ralmedex.z1.core.base.BaseMapper;
import com.ralmedex.z1.core.print.vo.PrintTemplateVo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface PrintTemplateMapper extends BaseMapper<PrintTemplateVo> {
    List<PrintTemplateVo> selectPrintTemplates(Map<String, Object> map);
    List<PrintTemplateVo> selectPrintTemplatesWithFuzzy(Map<String, Object> map);
}
