package com.ralmedex.admin.mapper;

import com.ralmedex.admin.entity.CoreRes;
import com.ralmedex.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Mapper for resources and their per-organization linkage (mx) records. Callers call size()
 * directly on the results of selectByPid and selectMxList. selectMxList takes ORGID, RES_ID and
 * VISIBILITY, where 0 hides a resource in that organization and 1 shows it. selectMaxCount feeds
 * the default SYS_SORT of new resources.
 */
@Repository
public interface CoreResMapper extends BaseMapper<CoreRes>{

    /**
     * 通过主键查询
     * @param rwid 主键ID
     * @return 系统资源数据实体
     */
    CoreRes selectWithOptionsByPrimaryKey(String rwid);

    /**
     * 获取系统资源对象
     * @param object 查询条件
     *
     * @return 系统资源对象
     */
    List<CoreRes> selectFunction(Map<String, Object> object);

    /**
     * 新增联动资源记录
     * @param res 资源对象
     *
     */
    int insertCoreresmx(CoreRes res);

    /**
     * 获取系统资源对象
     * @param map 查询条件
     *
     * @return 系统资源对象
     */
    List<CoreRes> selectMenu(Map<String, Object> map);

    /**
     * 删除联动资源
     * @param coreRes 资源
     */
    void delCoreresmx(CoreRes coreRes);

    /**
     * 查询浮动资源中数值最大值
     * @return
     */
    int selectMaxCount();

    /**
     * 更新系统资源对象
     * @param record 系统资源对象
     *
     * @return 影响行数
     */
    int updateByPrimaryKeyWithBLOBs(CoreRes record);

    /**
     * 查询当前菜单是否包含按钮资源
     * @param RWID
     * @return
     */
    int selectFunLinkMenu( @Param("RWID") String RWID);

    /**
     * 根据组织ID查询资源
     * @param orgid
     * @return
     */
    List<CoreRes> selectOrgResData(@Param("ORGID") String orgid);

    /**
     * 根据组织ID查询资源联动表
     * @param orgid
     * @return
     */
    List<CoreRes> selectOrgmxResData(@Param("ORGID") String orgid);

    /**
     * 根据父节点查询数据
     * @param SYS_PARENTID
     * @return
     */
    List<CoreRes> selectByPid(@Param("SYS_PARENTID") String SYS_PARENTID);

    /**
     * 查询资源联动表
     * @param map
     * @return
     */
    List<CoreRes> selectMxList(Map<String, Object> map);

    /**
     * 查询子系统
     * @return
     */
    List<CoreRes> selectSystem();
}
