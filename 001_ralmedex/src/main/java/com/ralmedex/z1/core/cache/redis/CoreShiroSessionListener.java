/*
 * Receives Shiro session lifecycle callbacks; stop and expiration print the session id to standard
 * output, while start does nothing.
 */
package com.ralmedex.z1.core.cache.redis;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;

public class CoreShiroSessionListener implements SessionListener {

	@Override
	public void onStart(Session session) {//会话创建时触发
		
	}

	@Override
	public void onStop(Session session) {//会话停止/退出时触发
		
		System.out.println("onStop==="+session.getId());
		
	}

	@Override
	public void onExpiration(Session session) {//会话过期时触发
		
		// Expiration is reported apart from an explicit stop or logout.
		System.out.println("onExpiration==="+session.getId());
		
	}

}
