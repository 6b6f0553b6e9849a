/*
 * Service layer over the two template mappers. Finders route to an exact or a fuzzy query. The
 * save methods choose between insert and update, give new rows an uppercase 32-character hex key
 * made from a UUID with its hyphens removed, and fill the creator or modifier fields from the
 * given user and time string. Shared templates are inserted when rwid is blank, custom templates
 * when orgid is blank. Each public method runs in a Spring transaction that also rolls back on
 * checked exceptions.
 */
package com.ralmedex.z1.core.print.service.impl;

import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.print.mapper.CustomPrintTemplateMapper;
import com.ralmedex.z1.core.print.mapper.PrintTemplateMapper;
import com.ralmedex.z1.core.print.service.PrintTemplateService;
import com.ralmedex.z1.core.print.vo.PrintTemplateVo;
import com.ralmedex.z1.core.security.entity.UserVo;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class PrintTemplateServiceImpl extends BaseServiceImpl<PrintTemplateVo> implements PrintTemplateService {

    @Autowired
    private PrintTemplateMapper printTemplateMapper;
    @Autowired
    private CustomPrintTemplateMapper customPrintTemplateMapper;

    /**
     * Only FUZZY selects the fuzzy query; EXACT and a null queryType both fall through to the
     * exact one.
     */
    @Override
    public List<PrintTemplateVo> findPrintTemplates(Map<String, Object> map, QueryType queryType) {
        if (queryType == QueryType.FUZZY) {
            return printTemplateMapper.selectPrintTemplatesWithFuzzy(map);
        }
        return printTemplateMapper.selectPrintTemplates(map);
    }

    /**
     * Same routing as findPrintTemplates, against the custom template mapper.
     */
    @Override
    public List<PrintTemplateVo> findCustomPrintTemplates(Map<String, Object> map, QueryType queryType) {
        if (queryType == QueryType.FUZZY) {
            return customPrintTemplateMapper.selectCustomPrintTemplatesWithFuzzy(map);
        }
        return customPrintTemplateMapper.selectCustomPrintTemplates(map);
    }

    /**
     * A blank rwid (null, empty or whitespace) marks a new template: it gets a fresh key, the user
     * as creator and empty modifier fields before the insert. Otherwise the row is updated with
     * the user as modifier, and creator and create time are passed on exactly as the caller sent
     * them, so they should be carried over from the loaded record.
     */
    @Override
    public PrintTemplateVo saveOrUpdate(PrintTemplateVo printTemplateVo, UserVo userVo, String timeStr) throws Exception {
        String rwid = printTemplateVo.getRwid();
        String userid = userVo.getId();
        if (StringUtils.isBlank(rwid)) {
            String uuid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            printTemplateVo.setRwid(uuid);
            printTemplateVo.setCreator(userid);
            printTemplateVo.setCreateTime(timeStr);
            printTemplateVo.setModifier("");
            printTemplateVo.setModifyTime("");
            printTemplateMapper.insert(printTemplateVo);
        } else {
            printTemplateVo.setRwid(rwid);
            printTemplateVo.setCreator(printTemplateVo.getCreator());
            printTemplateVo.setCreateTime(printTemplateVo.getCreateTime());
            printTemplateVo.setModifier(userid);
            printTemplateVo.setModifyTime(timeStr);
            printTemplateMapper.updateByPrimaryKey(printTemplateVo);
        }
        return printTemplateVo;
    }

    /**
     * Insert versus update is decided by a blank orgid, not a blank rwid. A template with no
     * orgid, even one that already has an rwid, is inserted as a new row with a fresh key and the
     * user's current organisation. An update also replaces orgid with the editing user's current
     * organisation.
     */
    @Override
    public PrintTemplateVo saveOrUpdateForCustom(PrintTemplateVo printTemplateVo, UserVo userVo, String timeStr) throws Exception {
        String rwid = printTemplateVo.getRwid();
        String orgid = userVo.getCurrentOrgId();
        String userid = userVo.getId();
        if (StringUtils.isBlank(printTemplateVo.getOrgid())) {
            String uuid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            printTemplateVo.setRwid(uuid);
            printTemplateVo.setOrgid(orgid);
            printTemplateVo.setCreator(userid);
            printTemplateVo.setCreateTime(timeStr);
            printTemplateVo.setModifier("");
            printTemplateVo.setModifyTime("");
            customPrintTemplateMapper.insert(printTemplateVo);
        } else {
            printTemplateVo.setRwid(rwid);
            printTemplateVo.setOrgid(orgid);
            printTemplateVo.setCreator(printTemplateVo.getCreator());
            printTemplateVo.setCreateTime(printTemplateVo.getCreateTime());
            printTemplateVo.setModifier(userid);
            printTemplateVo.setModifyTime(timeStr);
            customPrintTemplateMapper.updateByPrimaryKey(printTemplateVo);
        }
        return printTemplateVo;
    }

    /**
     * Returns the mapper's int result unchanged.
     */
    @Override
    public int removeCustomPrintTemplates(PrintTemplateVo customPrintTemplateVo) {
        return customPrintTemplateMapper.deleteCustomPrintTemplates(customPrintTemplateVo);
    }
}
