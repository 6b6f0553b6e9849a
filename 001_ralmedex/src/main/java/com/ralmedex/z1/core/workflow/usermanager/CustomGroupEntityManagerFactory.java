/*
 * Session factory that gives the engine one injected CustomGroupEntityManager whenever it opens a
 * session of the group identity type. The setter must run before the first session opens.
 */
package com.ralmedex.z1.core.workflow.usermanager;

import org.activiti.engine.impl.interceptor.Session;
import org.activiti.engine.impl.interceptor.SessionFactory;
import org.activiti.engine.impl.persistence.entity.GroupIdentityManager;

public class CustomGroupEntityManagerFactory implements SessionFactory {
	
	private CustomGroupEntityManager customGroupEntityManager;

	public CustomGroupEntityManager getCustomGroupEntityManager() {
		return customGroupEntityManager;
	}

	public void setCustomGroupEntityManager(CustomGroupEntityManager customGroupEntityManager) {
		this.customGroupEntityManager = customGroupEntityManager;
	}

	public Class<?> getSessionType() {
		//用这个类去覆盖原有的GroupEntityManager
		return GroupIdentityManager.class;
	}
	
	public Session openSession() {
        // Returns the same shared instance on every call, not a new one; it is null if the setter
        // was never called.
        return customGroupEntityManager;
    }
}
