/*
 * Runs at startup as a ManagerService: scanImplClass lets a subclass fill modules, then each
 * Module's init runs in list order. The base scanImplClass adds nothing, so the list stays empty
 * unless a subclass overrides it.
 */
package com.ralmedex.z1.core.module;

import com.ralmedex.z1.core.base.ManagerService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 业务模块管理服务
 * 依次调用modules中所有Module的init
 *
 */
@Service
public class ModuleServiceImpl implements ManagerService {

	private static Logger log=LoggerFactory.getLogger(ModuleServiceImpl.class);

	@Override
    public void init() {
		log.info("业务模块管理初始化...");
		try{
			scanImplClass();
			for(Module m:modules){
				m.init();
			}
    	}
    	catch(Exception e){
    		// Logged, not rethrown: an exception stops the loop, so modules after the failing one
    		// are not initialized and startup continues.
    		log.error("业务模块管理初始化失败:"+e.toString());
    	}
    }
	
	@Override
    public void unInit() {
		log.info("业务模块管理反初始化...");
		
    }
	
	
	/**
	 * 所有Module列表：
	 * 	由scanImplClass填充
	 */
	public List<Module> modules=new ArrayList<Module>();
	
	/**
	 * 子类重写：
	 * 	继承后使此方法内可以大批量的放入某个接口的实现类列表
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	protected void scanImplClass() throws InstantiationException, IllegalAccessException{
		
	}
}
