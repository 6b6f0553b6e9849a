/*
 * Replaces the engine's group lookups with versions that return a new empty list for every user
 * and every query.
 */
package com.ralmedex.z1.core.workflow.usermanager;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.GroupQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.persistence.entity.GroupEntityManager;

public class CustomGroupEntityManager extends GroupEntityManager {
	public List<Group> findGroupsByUser(String userCode) {
		//用户角色
        return new ArrayList<Group>();
    }

	public List<Group> findGroupByQueryCriteria(GroupQueryImpl query, Page page) {
        // Ignores the query and the page, so any filter or paging yields no groups.
        return new ArrayList<Group>();
    }
	
}
