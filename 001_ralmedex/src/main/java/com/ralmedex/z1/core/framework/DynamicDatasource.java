/*
 * Routes JDBC work to a DataSource chosen per thread: setDataSource stores a key in a ThreadLocal,
 * and determineTargetDataSource looks that key up in a static map shared by all instances.
 * addDataSource adds entries to the map at runtime from connection settings. A thread calls
 * setDataSource before using a connection.
 */
package com.ralmedex.z1.core.framework;

import com.alibaba.druid.pool.DruidDataSource;
import com.ralmedex.z1.core.context.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDatasource extends AbstractRoutingDataSource {

	private static Map<String, DataSource> dataSourceMap = Collections.synchronizedMap(new HashMap<String, DataSource>());

	private static final ThreadLocal<String> LOCAL = new ThreadLocal<String>();

	public static void setDataSourceMap(Map<String, DataSource> dataSourceMap) {
		DynamicDatasource.dataSourceMap = dataSourceMap;
	}

	public static void setDataSource(String dbkey) {
		LOCAL.set(dbkey);
	}

	@Override
	protected String determineCurrentLookupKey() {
		return LOCAL.get();
	}

	/**
	 * Left empty, so the parent's check of configured target data sources is skipped; targets come
	 * only from dataSourceMap.
	 */
	@Override
	public void afterPropertiesSet() {

	}

	@Override
	protected DataSource determineTargetDataSource() {
		String dsKey = determineCurrentLookupKey();
		// A key with no entry in the map yields null.
		return dataSourceMap.get(dsKey);
	}

	/**
	 * Synchronized, like the map itself; an existing dbkey is replaced.
	 */
	public synchronized String addDataSource(String dbkey, String driver,
			String url, String username, String password) {

		DataSource ds = createDataSource(driver, url, username, password);
		dataSourceMap.put(dbkey, ds);
		return dbkey;
	}

    private DataSource createDataSource(String driver,
			String url, String username, String password) {
		// Takes the "dataSource2" bean from the application context and sets the given driver, URL
		// and credentials on it before returning it.
		DruidDataSource dds = (DruidDataSource)Context.getApplicationContext().getBean("dataSource2");
        if(dds !=null){
            DynamicDeployBeans dynamicDeployBean = new DynamicDeployBeans();
            dynamicDeployBean.registerBean("dataSource2", DruidDataSource.class);
            dds.setDriverClassName(driver);
            dds.setUrl(url);
            dds.setUsername(username);
            dds.setPassword(password);
        }
		return dds;
	}

	private void removeLocal(){
		LOCAL.remove();
	}
}
