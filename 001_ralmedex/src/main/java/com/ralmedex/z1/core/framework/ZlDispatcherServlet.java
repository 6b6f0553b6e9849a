/*
 * Keeps a static reference to the most recently constructed dispatcher servlet. Callers can use it
 * to rebuild the servlet's strategies, such as handler mappings, from a given application context.
 */
package com.ralmedex.z1.core.framework;

import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class ZlDispatcherServlet extends DispatcherServlet
{
    private static final long serialVersionUID = 1L;

    public static ZlDispatcherServlet getZLDispatcherServlet()
    {
        return zlDispatcherServlet;
    }

    private static ZlDispatcherServlet zlDispatcherServlet = null;

    public ZlDispatcherServlet()
    {
        // Each construction overwrites this field, so the getter returns null until an instance
        // exists.
        zlDispatcherServlet = this;
    }

    public void resetUrl(ApplicationContext context)
    {
        this.onRefresh(context);
    }
}
