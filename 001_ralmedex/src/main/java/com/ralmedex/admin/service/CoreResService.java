package com.ralmedex.admin.service;

import com.ralmedex.admin.entity.CoreRes;
import com.ralmedex.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * removeById throws when child nodes block the delete. delAndInsertCoreresmx deletes before
 * inserting the linkage record. findMaxFloatSort feeds the default SYS_SORT of new resources.
 */
public interface CoreResService extends BaseService<CoreRes> {

    /**
     * 获取系统资源对象
     *
     *
     * @return 系统资源对象
     */
    List<CoreRes> findMenuData(Map<String, Object> map);

    /**
     * 根据资源ID删除数据
     * @param coreRes 系统资源对象
     * @throws Exception
     */
    void removeById(CoreRes coreRes)throws Exception;

    /**
     *  插入联动资源
     * @param coreRes
     */
    void updCoreresmx(CoreRes coreRes);

    /**
     * 删除联动资源
     * @param coreRes
     */
    void delCoreresmx(CoreRes coreRes);

    /**
     * 删除并重新插入联动资源
     * @param coreRes
     */
    void delAndInsertCoreresmx(CoreRes coreRes);

    /**
     * 查询资源中最大值的数字
     * @return
     */
    int findMaxFloatSort();

    /**
     * 查询所有子系统
     * @return
     */
    List<CoreRes> findSystem();
}
