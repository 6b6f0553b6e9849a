/*
 * After-advice for logout: when the same config switch used by login collection is "1", it queues
 * the current user under a logout model id with no collection entity; otherwise it stops the
 * queue. Both paths return null.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.dataconllection.service.CoreDataConllectionService;
import com.ralmedex.z1.core.dataconllection.util.DcQueue;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 注销切面
 **/
public class AspectLogout {

    @Autowired
    private CoreDataConllectionService coreDataConllectionService;

    public  RetVo afterLogout(JoinPoint join) throws Exception  {

        /**
         * 注销时采集用户信息
         */
        if(!"1".equals( Context.getInstance().config.getConfig("1FE75FB5DC5B40B6B6C2F378EA0A92DF"))){
            //停止队列
            DcQueue.stopQueue();
            //队列没有开启直接返回
            return null;

        }
        // The user is read from the security service when the advice runs, not from the join
        // point.
        Map<String,Object> map = new  HashMap(3);
        //当前为空
        map.put("DC",null);
        //退出用户的信息
        map.put("USERVO",Context.getInstance().securityService.getCurrentUser());
        //只作为队列的唯一标志
        map.put("MODELID","1D929715BB6F4330838F811D979622FE");
        DcQueue.addQueue(map);
        return null;
    }
}
