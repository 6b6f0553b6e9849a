/*
 * Stands in for the engine's user lookups: any user id finds no user (null), and any user has an
 * empty group list.
 */
package com.ralmedex.z1.core.workflow.usermanager;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.persistence.entity.UserEntity;
import org.activiti.engine.impl.persistence.entity.UserEntityManager;

public class CustomUserEntityManager extends UserEntityManager {
	@Override
	public UserEntity findUserById(String userCode) {
        return null;
    }
	
	public List<Group> findGroupsByUser(String userCode) {
        //用户角色
        return new ArrayList<Group>();
    }
}
