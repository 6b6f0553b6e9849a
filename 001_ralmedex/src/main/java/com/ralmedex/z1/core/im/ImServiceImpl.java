/*
 * Spring-managed ManagerService for the im package; its init and unInit hooks have empty bodies,
 * so startup and shutdown do nothing here.
 */
package com.ralmedex.z1.core.im;

import com.ralmedex.z1.core.base.ManagerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ImServiceImpl implements ManagerService {
	private static Logger logger=LoggerFactory.getLogger(ImServiceImpl.class);
	
	@Override
	public void init() {
	}

	@Override
	public void unInit() {
		
	}
	
}
