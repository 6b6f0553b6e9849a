/*
 * Reacts to Spring context refresh events, but only for the context whose display name matches the
 * Spring MVC servlet namespace. It stores that context in SpringContextUtil and then initializes
 * the Context singleton.
 */
package com.ralmedex.z1.core.framework;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.util.SpringContextUtil;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class InitializationContext implements ApplicationListener<ContextRefreshedEvent>
{
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event)
    {
        // Refresh events can come from other contexts too. The null checks and the exact name
        // match keep init from running for those.
        if (event.getApplicationContext() != null && event.getApplicationContext().getDisplayName() != null && event.getApplicationContext().getDisplayName()
            .equals("WebApplicationContext for namespace 'springmvc-servlet'"))
        {
            SpringContextUtil.setSpringMvcApplicationContext(event.getApplicationContext());
            // Ordered after the store call, so the MVC context is already set when init runs.
            Context.getInstance().init();
        }
    }
}
