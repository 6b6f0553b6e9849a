/*
 * Reads the current Shiro subject's session and the logged-in user stored in it. init and unInit
 * are empty lifecycle hooks from ManagerService.
 */
package com.ralmedex.z1.core.security.shiro;

import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.security.SecurityConst;
import com.ralmedex.z1.core.security.entity.UserVo;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;

/**
 * 用户安全 session service 实现类
 * 
 */
public class SecurityServiceImpl implements ManagerService{
	/**
	 * 获取session
	 */
	public Session getCurrentSession() {
		return SecurityUtils.getSubject().getSession();
	}

	/**
	 * 获取当前登录用户信息
	 */
	public UserVo getCurrentUser() {
		// Casts whatever is stored under SecurityConst.CURRENT_USER to UserVo. A missing attribute
		// gives null.
		return (UserVo) getCurrentSession().getAttribute(SecurityConst.CURRENT_USER);
	}

	@Override
	public void init() {
	}

	@Override
	public void unInit() {
	}
}
