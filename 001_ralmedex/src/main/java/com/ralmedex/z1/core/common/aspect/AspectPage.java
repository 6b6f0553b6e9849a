/*
 * Around advice for paged queries: after the query runs, it copies the total and the extra result
 * map gathered by PagingPlugin into the returned RetPageVo. Any throwable becomes an ERROR
 * RetPageVo carrying its message. The paging params are cleared on both paths.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.common.PageParams;
import com.ralmedex.z1.core.mybatis.PagingPlugin;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * AspectPage 分页切面
 **/
public class AspectPage {

    public RetPageVo returnPageRetVo(ProceedingJoinPoint joinPoint) {
        RetPageVo ret = null;
        try {
            ret = (RetPageVo) joinPoint.proceed();
            PageParams param = PagingPlugin.getPageParams();
            Boolean isnotnull = (param!=null?true:false);
            //默认对RetPageVo中的total进行赋值，如果ret的mapper自身已经处理了total的赋值操作，需要赋值isAspectPage为false
            boolean shouldSetTotal =isnotnull && (ret.getisAspectPage() == null || ret.getisAspectPage());
            if(shouldSetTotal){
                ret.setTotal(param.getTotal());
            }
            if(isnotnull){
                ret.setReturnExtMap(param.getReturnExtMap());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret =  RetPageVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), null);
        }
        // Runs after success and after the catch alike, so params from this call are not returned
        // by a later getPageParams.
        PagingPlugin.clearnPageParams();
        return  ret;
    }
}
