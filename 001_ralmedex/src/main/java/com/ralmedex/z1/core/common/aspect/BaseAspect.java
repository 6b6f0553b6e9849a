/*
 * Before-advice run at the start of each advised request. It resets the token and resource-id
 * holders in SecurityServiceImpl and refills them from the request parameters named by TOKENFLAG
 * and RESFLAG. It then exposes the current user's token, or an empty string, as a request
 * attribute under the same name.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.SecurityServiceImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * BaseAspect
 **/
public class BaseAspect {

    /**
     * Serves both as the request parameter name that is read and as the request attribute name
     * that is written.
     */
    public static String TOKENFLAG = "tokenId";

    public static String RESFLAG = "resid";

    public void requestBefore(JoinPoint joinPoint){
        //初始化
        SecurityServiceImpl.cleanTakenThreadLocal();
        SecurityServiceImpl.removeResidThreadLocal();
        HttpServletResponse response = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getResponse();
        HttpServletRequest request =((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        // setHeader replaces any Set-Cookie header already on the response rather than adding
        // another one.
        response.setHeader("Set-Cookie", "name=value; HttpOnly");
        //获得请求参数中的tokenId
        SecurityServiceImpl.setTokenId(request.getParameter(TOKENFLAG));
        //获得请求参数中的resid
        SecurityServiceImpl.setResidThreadLocal(request.getParameter(RESFLAG));
        //放到request的属性里面,如果为空则写入空
        if(Context.getInstance().securityService.getCurrentUser()!=null){
            request.setAttribute(TOKENFLAG, Context.getInstance().securityService.getCurrentUser().getTokenId());
        }else {
            request.setAttribute(TOKENFLAG, "");
        }
    }

}
