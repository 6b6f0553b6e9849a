/*
 * Checks the license before controller methods run, with CoreLicenseController excluded from both
 * pointcuts. Methods returning String get a redirect to the license page, with the organisation
 * code appended when one can be found. Methods returning RetVo or RetPageVo get an ERROR result
 * carrying a decoded message. The license state is cached in the static LicenseService.bLicense,
 * computed on first use and then reused by both advices. Any exception during the check is treated
 * like an invalid license.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.SecurityServiceImpl;
import com.ralmedex.z1.core.security.license.LicenseService;
import com.ralmedex.z1.core.util.CookieUtil;
import com.ralmedex.z1.core.util.EncrptUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 描述：license验证切面(控制层)
 */
@Aspect
@Component
@Order(1)
public class AspectLicense {

    private static final Logger logger = LoggerFactory.getLogger(AspectLicense.class);

    /**
     * 描述：验证license AROUND普通注解切面
     */
    @Around("execution(String com.ralmedex..*.controller.*Controller.*(..)) "
            + "and !execution(* com.ralmedex.z1.core.controller.CoreLicenseController.*(..))")
    public String checkLicense(ProceedingJoinPoint joinPoint) throws Throwable {
        String msg = null;
        StringBuffer redirectUrl = new StringBuffer();
        redirectUrl.append("redirect:/core/security/license/");
        try {
            // Only a null cache triggers checkLicenseB; once the field is set, its value is reused
            // on later calls.
            if (LicenseService.bLicense == null) {
                LicenseService.bLicense = LicenseService.checkLicenseB();
            }
            // A check that still yields null counts as unlicensed, giving for example
            // "redirect:/core/security/license/?orgcode=A01" when the org code is A01.
            if (LicenseService.bLicense == null || !LicenseService.bLicense) {
                String orgCode = getOrgCode();
                if (StringUtils.isNotBlank(orgCode)) {
                    redirectUrl.append("?orgcode=").append(orgCode);
                }
                return redirectUrl.toString();
            }
        } catch (Throwable e) {
            // The Base64 text is decoded at runtime for the log message; the exception is logged
            // and the user is redirected as if unlicensed.
            msg = "bGljZW5zZeaOiOadg+agoemqjOW8guW4uA==";
            logger.error(EncrptUtils.decryptByBase64(msg), e);
            String orgCode = getOrgCode();
            if (StringUtils.isNotBlank(orgCode)) {
                redirectUrl.append("?orgcode=").append(orgCode);
            }
            return redirectUrl.toString();
        }
        // Only a license confirmed as true lets the controller method run.
        return (String) joinPoint.proceed();
    }

    /**
     * 描述：验证license AROUND普通注解切面
     *
     */
    @Around(
            "(execution(com.ralmedex.z1.core.base.RetVo com.ralmedex..*.controller.*Controller.*(..)) "
                    + "or execution(com.ralmedex.z1.core.base.RetPageVo com.ralmedex..*.controller.*Controller.*(..))) "
                    + "and !execution(* com.ralmedex.z1.core.controller.CoreLicenseController.*(..))")
    public RetVo checkLicenseAjax(ProceedingJoinPoint joinPoint) throws Throwable {
        String msg = null;
        try {
            if (LicenseService.bLicense == null) {
                LicenseService.bLicense = LicenseService.checkLicenseB();
            }
            if (LicenseService.bLicense == null || !LicenseService.bLicense) {
                msg = "bGljZW5zZeaOiOadg+S4jemAmui/hw==";
                // A RetPageVo error instance is returned for both RetVo and RetPageVo methods.
                return RetPageVo.getNewInstance(RetVo.retstate.ERROR,
                        EncrptUtils.decryptByBase64(msg), null);
            }
        } catch (Throwable e) {
            msg = "bGljZW5zZeaOiOadg+agoemqjOW8guW4uA==";
            msg = EncrptUtils.decryptByBase64(msg);
            logger.error(msg, e);
            return RetPageVo.getNewInstance(RetVo.retstate.ERROR, msg, null);
        }
        return (RetVo) joinPoint.proceed();
    }

    /**
     * 描述： 获取机构编码
     */
    public String getOrgCode() {
        String orgCode = null;
        HttpServletRequest request =
                ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // The token taken from the request parameter named by BaseAspect.TOKENFLAG is registered
        // before the current user is looked up.
        SecurityServiceImpl.setTokenId(request.getParameter(BaseAspect.TOKENFLAG));
        // A logged-in user's current org code is returned even when blank. Otherwise the "orgcode"
        // cookie is tried, then the "orgcode" request parameter, and null is returned if both are
        // blank.
        if (Context.getInstance().securityService.getCurrentUser() != null) {
            orgCode = Context.getInstance().securityService.getCurrentUser().getCurrentOrgCode();
            return orgCode;
        } else {
            orgCode = CookieUtil.getCookieValue("orgcode", request);
            if (StringUtils.isNotBlank(orgCode)) {
                return orgCode;
            }
            orgCode = request.getParameter("orgcode");
            if (StringUtils.isNotBlank(orgCode)) {
                return orgCode;
            }
        }

        return null;
    }
}
