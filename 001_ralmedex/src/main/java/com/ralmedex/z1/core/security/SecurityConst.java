/*
 * Constants for security code: login kinds, the session key for the current user, and a key for
 * login log info.
 */
package com.ralmedex.z1.core.security;

public class SecurityConst {
	
	public static enum LOGINTYPE {
		userAndPass, /* 用户 密码登录*/
		other  		 /* 二维码，硬件key登录*/
	}
	
	/** 当前用户缓存名称*/
	public final static String CURRENT_USER  ="currentUser";
	
	/** 返回消息中,日志信息key*/
	public static final String RET_LOGINFO  ="logininfo";
 
	
}
