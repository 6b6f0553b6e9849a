/*
 * Around-advice bodies that turn exceptions from the intercepted call into error results instead
 * of letting them propagate. The RetVo variant times the call, returns an ERROR RetVo holding the
 * exception message and writes a log entry. The String variant stores the message on the current
 * request as "exceptionInfo", logs it and returns an exception view path. Both variants write
 * their entry through the shared log service via dolog.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.util.ExceptionUtil;
import com.ralmedex.z1.core.util.WebUtils;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述说明 ：处理系统异常切面
 */
public class AspectException {

    private static final Logger logger = LoggerFactory.getLogger(AspectException.class);

    public RetVo returnRetVoSytemException(ProceedingJoinPoint joinPoint) {
        RetVo msg = null;
        String strMsg = ""; //错误说明： 正常执行就为空
        long begin = 0;
        long end = 0;
        try {
            begin = System.currentTimeMillis();
            RetVo ret = (RetVo) joinPoint.proceed();
            end = System.currentTimeMillis();
            msg = ret;
        } catch (Throwable e) {
            logger.error("returnRetVoSytemException:",e);
            end = System.currentTimeMillis();
            // Exceptions with a message are rendered through ExceptionUtil; those without one use
            // toString, which gives at least the class name.
            if (e.getMessage() != null) {
                strMsg = ExceptionUtil.getExceptionMessage(e);
            } else {
                strMsg = e.toString();
            }

            msg = RetVo.getNewInstance(RetVo.retstate.ERROR, strMsg, "");
            String errlog = "执行方法【" + joinPoint.getSignature().toString() + "】出错：原因【" + strMsg + "】";

            // A failure while writing the log entry is printed and does not replace the ERROR
            // result already built.
            try {
                dolog(errlog);
            } catch (Exception e1) {
                e1.printStackTrace();
                strMsg = strMsg + e1.toString();
            }
        }
        // Timing is printed to standard output for both successful and failed calls.
        System.out.println(joinPoint.getTarget().getClass().getSimpleName() + "." + joinPoint.getSignature().getName()
                + "() 运行耗时：" + (end - begin) + " ms");
        return msg;
    }

    private void dolog(String errlog) throws Exception {
        // Entries from this class are written with the short code 3 and empty second and third
        // arguments.
        Context.getInstance().logService.log(errlog,"","", (short) 3);
    }

    public String returnStringException(ProceedingJoinPoint joinPoint) {
        String msg = null;
        // 方法中设置请求值，可以配合这里使用
        HttpServletRequest request = WebUtils.getCurrentRequest();
        try {
            msg = (String) joinPoint.proceed();
        } catch (Throwable e) {
            logger.error("returnStringException:",e);
            String errlog = "";
            if (e.getMessage() != null) {
                request.setAttribute("exceptionInfo", ExceptionUtil.getExceptionMessage(e));
                errlog = "执行方法【" + joinPoint.getSignature().toString() + "】出错：原因【" +
                        ExceptionUtil.getExceptionMessage(e) + "】";
            } else {
                request.setAttribute("exceptionInfo", e.toString());
                errlog = "执行方法【" + joinPoint.getSignature().toString() + "】出错：原因【" +
                        e.toString() + "】";
            }

            try {
                dolog(errlog);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // On failure the caller gets this view path instead of the method's own result.
            msg = "/core/exception/exception";
        }
        return msg;
    }


}
