/*
 * Spring service exposed as both a ManagerService and a PageBuilderService; init, unInit and build
 * all have empty bodies, so calls return at once.
 */
package com.ralmedex.z1.core.pagebuilder.impl;

import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.pagebuilder.PageBuilderService;

import org.springframework.stereotype.Service;

@Service
public class PageBuilderServiceImpl implements ManagerService,PageBuilderService {

	@Override
	public void init() {
		
	}

	@Override
	public void unInit() {
		
	}

	@Override
	public void build(String pageModelId) {
		
	}

}
