/*
 * Customizes the Spring context loader so the web context it builds rejects any bean definition
 * reusing an existing bean name.
 */
package com.ralmedex.z1.core.framework;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class ZlContextLoader extends ContextLoader
{
    @Override
    protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext)
    {
        // This cast assumes an XML-based web context, and any other context class throws
        // ClassCastException here.
        XmlWebApplicationContext context = (XmlWebApplicationContext) applicationContext;
        context.setAllowBeanDefinitionOverriding(false);
    }
}
