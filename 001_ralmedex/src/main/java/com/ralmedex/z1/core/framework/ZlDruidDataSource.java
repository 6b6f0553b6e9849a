/*
 * Extends the Druid pool so that restart reloads its connection settings from the Context
 * configuration. restart recycles the active connections, clears the inited flag, and reads the
 * driver, URL, username, validation query and encrypted password. It then decrypts the password,
 * applies all five settings and only then hands over to the parent restart.
 * recycleActiveConnection can also be called on its own.
 */
package com.ralmedex.z1.core.framework;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.ralmedex.z1.core.context.Context;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源的关闭和开启。
 */
public class ZlDruidDataSource extends DruidDataSource
{
    private static Logger log = LoggerFactory.getLogger(ZlDruidDataSource.class);

    private static final long serialVersionUID = 1L;

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void restart() throws SQLException
    {
        //释放活跃链接
        recycleActiveConnection();
        //设置未初始化
        inited = false;
        //设置数据源配置
        Context cxt = Context.getInstance();
        String driver = cxt.config.getConfigInfo("jdbc.driver");
        String url = cxt.config.getConfigInfo("jdbc.url");
        String username = cxt.config.getConfigInfo("jdbc.username");
        String validationQuery = cxt.config.getConfigInfo("jdbc.validationQuery");
        //读取配置的密码，然后解密
        String password = null;
        try
        {
            // If decryption throws, the error is logged and the password stays null, and that null
            // is still passed to setPassword below.
            password = DecryptPropertyPlaceholderConfigurer.decncryptString(cxt.config.getConfigInfo("jdbc.password"));
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
            e.printStackTrace();
        }
        setDriverClassName(driver);
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setValidationQuery(validationQuery);
        //调用父类的重启
        super.restart();
    }

    /**
     * 回收活跃连接
     */
    public void recycleActiveConnection()
    {
        Set<DruidPooledConnection> activeConnections = getActiveConnections();
        Iterator<DruidPooledConnection> iterator = activeConnections.iterator();
        while (iterator.hasNext())
        {
            DruidPooledConnection connection = iterator.next();
            // A SQLException from one connection is printed and the loop moves on, so one failure
            // does not stop the remaining connections from being recycled.
            try
            {
                recycle(connection);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }
}
