/*
 * Empties caches held by three Spring cache managers that are looked up by bean name through
 * Context: Ehcache, an in-memory SimpleCacheManager and Redis. clean wipes every cache in all
 * three but skips names containing shiro-activeSession, so Shiro sessions survive. cleanByName
 * matches one cache name case-insensitively and empties it, or removes a single key in Ehcache
 * only. init only logs.
 */
package com.ralmedex.z1.core.cache;

import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.context.Context;

import java.util.Collection;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.stereotype.Service;

/**
 * 缓存管理
 */
@Service
public class CacheServiceImpl implements ManagerService {

	private static Logger log = LoggerFactory.getLogger(CacheServiceImpl.class);

	public BaseDataCacheContainer<Object> baseDataCacheContainer = BaseDataCacheContainer.getInsance();

	/**
	 * Bean name of the Ehcache manager that clean uses; it defaults to ehCacheObjectCacheManager
	 * when the cacheManager property is absent.
	 */
	@Value("${cacheManager:ehCacheObjectCacheManager}")
	private String cacheManagerName;

	@Override
	public void init() {

		log.info("缓存管理开始初始化...");

	}

	@Override
	public void unInit() {

	}

	/**
	 * 清空缓存
	 */
	public void clean() {

		//清除ehcache中的缓存
		EhCacheCacheManager manager = (EhCacheCacheManager)Context.getInstance().getBean(cacheManagerName);
		// The bean must be an EhCacheCacheManager, or the cast throws ClassCastException before
		// any cache is touched.
		CacheManager cacheManager = manager.getCacheManager();
		String[] cacheAllNames = cacheManager.getCacheNames();
		for(String cacheName:cacheAllNames) {

			//排除session
			if(cacheName.contains("shiro-activeSession")) continue ;

			Ehcache cache = cacheManager.getEhcache(cacheName);
			cache.removeAll();
		}

		//清除memory级别的缓存
		SimpleCacheManager simpleCacheManager = (SimpleCacheManager)Context.getInstance().getBean("concurrentMapCacheManager");
		// Every in-memory cache is cleared, with no session exclusion.
		Collection<String> cacheNames = simpleCacheManager.getCacheNames();
		for(String cacheName:cacheNames) {
			simpleCacheManager.getCache(cacheName).clear();
		}

		//清除redis级别缓存
		RedisCacheManager redisCacheManager = (RedisCacheManager)Context.getInstance().getBean("redisObjectCacheManager");
		cacheNames = redisCacheManager.getCacheNames();
		for(String cacheName:cacheNames) {

			// Same exclusion as the Ehcache loop, so active Shiro sessions stored in Redis are
			// kept.
			if(cacheName.contains("shiro-activeSession")) continue ;

			redisCacheManager.getCache(cacheName).clear();
		}

	}

	/**
	 * 按名字清理缓存 
	 */
	public void cleanByName(String cacheName,String cacheKey) {

		//获取当前缓存
		String cacheManagerName = Context.getInstance().config.getConfigInfo("cacheManager");

		//清除ehcache中的缓存
		EhCacheCacheManager manager = (EhCacheCacheManager)Context.getInstance().getBean(cacheManagerName);
		// Here the Ehcache bean name comes from Context's config, not from cacheManagerName, and
		// it must name an EhCacheCacheManager.
		CacheManager cacheManager = manager.getCacheManager();
		String[] cacheAllNames = cacheManager.getCacheNames();
		for(String curCacheName:cacheAllNames) {
			// The match ignores case, so "Users" hits a cache named "users".
			if(cacheName.equalsIgnoreCase(curCacheName)) {
				Ehcache cache = cacheManager.getEhcache(curCacheName);
				// A null, empty or whitespace-only key empties the whole cache; otherwise only
				// that key is removed, and only if it is present.
				if(StringUtils.isBlank(cacheKey)) {	
					cache.removeAll();
				}else {
					if(cache.isKeyInCache(cacheKey)) {
						cache.remove(cacheKey);
					}					
				}
			}
		}

		//清除memory级别的缓存
		SimpleCacheManager simpleCacheManager = (SimpleCacheManager)Context.getInstance().getBean("concurrentMapCacheManager");
		Collection<String> cacheNames = simpleCacheManager.getCacheNames();
		for(String curCacheName:cacheNames) {
			if(cacheName.equalsIgnoreCase(curCacheName)) {
				Cache cache = simpleCacheManager.getCache(curCacheName);
				// In-memory caches are cleared only for a blank key; a non-blank key leaves them
				// untouched.
				if(StringUtils.isBlank(cacheKey)) {	
					cache.clear();
				}				
			}
		}

		//清除redis级别缓存
		RedisCacheManager redisCacheManager = (RedisCacheManager)Context.getInstance().getBean("redisObjectCacheManager");
		cacheNames = redisCacheManager.getCacheNames();
		for(String curCacheName:cacheNames) {
			if(cacheName.equalsIgnoreCase(curCacheName)) {
				// Redis follows the same rule: a non-blank key leaves the cache as it is.
				if(StringUtils.isBlank(cacheKey)) {	
					redisCacheManager.getCache(curCacheName).clear();
				}
			}
		}

	}

}
