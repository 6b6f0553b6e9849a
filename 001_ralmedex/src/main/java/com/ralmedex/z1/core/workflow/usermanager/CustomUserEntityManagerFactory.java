/*
 * Supplies the engine with one injected CustomUserEntityManager as the session for the user
 * identity type, in the same way as the group factory. The manager must be set before any session
 * opens.
 */
package com.ralmedex.z1.core.workflow.usermanager;

import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.entity.UserIdentityManager;

public class CustomUserEntityManagerFactory implements SessionFactory {
	
	private CustomUserEntityManager customUserEntityManager;

	public CustomUserEntityManager getCustomUserEntityManager() {
		return customUserEntityManager;
	}

	public void setCustomUserEntityManager(CustomUserEntityManager customUserEntityManager) {
		this.customUserEntityManager = customUserEntityManager;
	}

	/**
	 * Keyed by UserIdentityManager, the type the engine asks for, like the group factory.
	 */
	public Class<?> getSessionType() {
		//用这个类去覆盖原有的UserEntityManager
		return UserIdentityManager.class;
	}
	
	public Session openSession() {
        // Every call hands back the one instance given to the setter rather than building a new
        // session.
        return customUserEntityManager;
    }
}
