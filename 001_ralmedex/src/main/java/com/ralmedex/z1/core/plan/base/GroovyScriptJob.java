/*
 * Quartz job that runs a Groovy script taken from the job object stored under "self". Compiled
 * scripts are cached in a static map keyed by content hash. Each run gets a fresh script instance
 * bound to the entries of the job's data map.
 */
package com.ralmedex.z1.core.plan.base;

import com.ralmedex.z1.core.util.UtilServiceImpl;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.quartz.JobExecutionContext;

/**
 * Groovy运行计划任务接口
 *
 */
public class GroovyScriptJob extends JobBase {

    private String script;

    private GroovyScriptJob self;

    private static Map<String, Script> scriptCache = new ConcurrentHashMap<String, Script>();

    public void exec(JobExecutionContext context) {
        // The script comes from the stored job, not from this instance; a different type stored
        // under "self" throws ClassCastException.
        self = (GroovyScriptJob) context.getJobDetail().getJobDataMap().get("self");

        Map<String, Object> variables = context.getJobDetail().getJobDataMap();
        Script shell = null;
        Binding binding = new Binding();
        // Every data map entry, including "self", becomes a script variable.
        binding.getVariables().putAll(variables);
        // 按脚本内容的MD5缓存已编译的脚本
        String scriptMd5Code = UtilServiceImpl.md5(self.getScript());
        // The cache key is the MD5 of the script text, so edited text compiles anew, while
        // identical text in different jobs shares one compiled class. Entries are never evicted.
        if (scriptCache.containsKey(scriptMd5Code)) {
            shell = scriptCache.get(scriptMd5Code);
        } else {
            GroovyShell groovyShell = new GroovyShell();
            shell = groovyShell.parse(self.getScript());
            scriptCache.put(scriptMd5Code, shell);
        }

        // 每次运行新建脚本实例，避免多线程共用一个实例时互换 binding
        shell = InvokerHelper.createScript(shell.getClass(), binding);
        shell.run();
        // Cleared only after a normal run; an exception from the script propagates out of exec
        // first.
        binding.getVariables().clear();
        binding = null;
    }

    public String getScript() {
        return script;
    }


    public void setScript(String script) {
        this.script = script;
    }

}
