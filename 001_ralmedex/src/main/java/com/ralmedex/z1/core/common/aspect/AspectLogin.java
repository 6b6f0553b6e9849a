/*
 * Around advice for login: it lets the login call run and passes its result back unchanged. When
 * data collection is switched on in config, it also records the client the user signed in with,
 * queuing a CoreDataCollection entry and the logged-in user on DcQueue. getClientType turns the
 * User-Agent header into that label by ordered substring tests.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.dataconllection.entity.CoreDataCollection;
import com.ralmedex.z1.core.dataconllection.service.CoreDataConllectionService;
import com.ralmedex.z1.core.dataconllection.util.DcQueue;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 *  登录认证后的切面
 **/
public class AspectLogin  {

    @Autowired
    private CoreDataConllectionService coreDataConllectionService;


    /**
     * 登录信息的数据采集记录登录信息
     */
    public RetVo afterLogin(ProceedingJoinPoint join)throws Throwable  {
        /**
         * 认证后信息增加到有序队列，采集
         */
        RetVo vo = (RetVo)join.proceed();
        if(vo.getState() == RetVo.retstate.ERROR){
            return vo;
        }
        // Collection runs only when this config value is exactly "1"; any other value, null
        // included, stops the queue on each login that reaches this point.
        if(!"1".equals( Context.getInstance().config.getConfig("1FE75FB5DC5B40B6B6C2F378EA0A92DF"))){
            //停止队列
            DcQueue.stopQueue();
            //队列没有开启直接返回
            return vo;
        }
        // Requires an HTTP request bound to the current thread, since the User-Agent header is
        // read from it.
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String clientType = getClientType(request);
        CoreDataCollection entity = new CoreDataCollection();
        entity.setRWID(UtilServiceImpl.getUUID());
        entity.setDC_VALUE(clientType);
        entity.setDC_TYPE("Aspect");
        entity.setOBJNAME("登录之后的切面");
        entity.setDC_MODELID("2EA64FFE83514ABB95614361A8861267");
        // The result object must be a UserVo; its id becomes the creator of the collection record.
        entity.setSYS_CREATOR(((UserVo)vo.getObj()).getId());
        // AspectLogout queues the same three keys, with a different MODELID and a null DC.
        Map<String,Object> map = new  HashMap(3);
        //当前的采集对象
        map.put("DC",entity);
        //已登录用户的信息
        map.put("USERVO",vo.getObj());
        //只作为队列的唯一标志
        map.put("MODELID","2EA64FFE83514ABB95614361A8861267");
        DcQueue.addQueue(map);
        return vo;
    }

    /**
     * 获得浏览器的方式
     */
    private String getClientType(HttpServletRequest request){
        // A missing header becomes the text "null", which matches no token below and falls through
        // to returning "window".
        String useragent = String.valueOf(request.getHeader("User-Agent")).toLowerCase();
        String ucName = "ubrowser";
        String chromeName = "chrome";
        String firefoxName = "firefox";
        String ieName = "msie";
        String edgeName = "edge";
        String windowsName = "window";
        String androidName = "android";
        String iphoneName = "iphone";
        String winphoneName = "winphone";
        String managerName = "manager";
        String qqBrowserName = "qqbrowser";
        String jrName = "compatible";
        String quickName = "applewebkit";
        String operaName = "opera";
        String appleName ="safari";

        // The first matching token wins, so order matters where tokens overlap: "edge" is tested
        // before "chrome", and "applewebkit" before "safari".
        if (useragent.contains(ucName)) {
            return "UC浏览器";
        } else if (useragent.contains(edgeName)) {
            return "Edge浏览器";
        } else if (useragent.contains(chromeName)) {
            return "谷歌浏览器";
        } else if (useragent.contains(firefoxName)) {
            return "火狐浏览器";
        } else if ((useragent.contains("trident") && useragent.contains("rv:11.0"))) {
            return "IE浏览器,版本为11";
        } else if (useragent.contains(ieName)) {
            // Takes the second ';' segment and the text after "msie ". For "mozilla/4.0
            // (compatible; msie 8.0; windows nt 6.1)" the segment is " msie 8.0", indexOf gives 1,
            // and the substring from 6 is "8.0".
            String[] stringList=useragent.split(";");
            String msieSegment=stringList[1];
            String version=msieSegment.substring(msieSegment.indexOf("msie")+5);
            return "IE浏览器,版本为"+version;
        } else if (useragent.contains(qqBrowserName)) {
            return "qq浏览器";
        } else if (useragent.contains(jrName)) {
            return "360浏览器，兼容模式";
        } else if (useragent.contains(quickName)) {
            return "360浏览器，急速模式";
        } else if (useragent.contains(operaName)) {
            return "opera浏览器";
        } else if (useragent.contains(appleName)) {
            return "苹果浏览器";
        } else if (useragent.contains(androidName)) {
            return "安卓手机";
        } else if (useragent.contains(iphoneName)) {
            return "苹果手机";
        } else if (useragent.contains(winphoneName)) {
            return "Mac";
        } else if (useragent.contains(managerName)){
            return "管理端";
        } else {
            return windowsName;
        }
    }
}
