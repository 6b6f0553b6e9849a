/*
 * Evaluates JavaScript, FEL expressions and Groovy scripts for the rest of the application. Groovy
 * text is compiled once and found again by the MD5 hash of its source. The static scriptCache map
 * is shared by all instances and keyed by that hash. The Groovy methods store parsed Script
 * objects in it, and the JavaScript method uses an entry only when it is a CompiledScript. The
 * File, stream and URL overloads read the text into a String and then call the String method, so
 * caching depends on content, not on where the text came from.
 */
package com.ralmedex.z1.core.script;

import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.FelEngineImpl;
import com.greenpineyu.fel.context.FelContext;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.util.FileUitls;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ScriptEngineServiceImpl implements ManagerService {
	
	private static Logger log = LoggerFactory.getLogger(ScriptEngineServiceImpl.class);
	 
	/**
	 * Passed as the source encoding to each CompilerConfiguration that evalGroovyScript and
	 * evalGroovyScriptMethod build.
	 */
	private final String UTF8 = "UTF-8";
	
	/**
	 * evalFelScript(String) replaces this engine on every call, so getFelContext returns the
	 * context of whichever engine was set last.
	 */
	private FelEngine  felEngine = new FelEngineImpl();
	
	
	@Override
	public void init() {
		log.info("脚本引擎管理 初始化...");
	}

	@Override
	public void unInit() {
		log.info("脚本引擎管理反初始化...");
	}
	
	/**
	 * 执行多个JavaScript
	 * 1)请不要使用var申明变量. js engine将通过script的变量名在params 查找对应的对象。如果不存在将提示错误.
	 */
	public Object evalJavaScript(String script, Map<String, Object> params) throws ScriptException {
		// The hash of the text is the cache key, so identical script text shares one entry
		// whichever Groovy or JavaScript method sees it.
		String md5Code = UtilServiceImpl.md5(script);
		CompiledScript compiled = null;
		ScriptEngine javaScriptEngine=null;
		// 同一文本也可能缓存着 Groovy 脚本，只取编译好的 JavaScript
		if (scriptCache.get(md5Code) instanceof CompiledScript){
			compiled = (CompiledScript)scriptCache.get(md5Code);
			javaScriptEngine = compiled.getEngine();
		}else {
			// The cast needs the engine found under "JavaScript" to implement Compilable;
			// otherwise it throws ClassCastException.
			javaScriptEngine  = new ScriptEngineManager().getEngineByName("JavaScript");
			Compilable compilable =(Compilable) javaScriptEngine;
			 compiled = compilable.compile(script);
		}
		
		// Each parameter is put into the engine's own scope before eval, so top-level names in the
		// script resolve to these objects. A null or empty map binds nothing. When a cached
		// CompiledScript is used, its engine is reused, so values put by earlier calls stay in
		// that scope.
		if (null != params && params.size()>0){
			for (String key:params.keySet()){
				javaScriptEngine.put(key,params.get(key));
			}
		}
		 
		return  compiled.eval();
		
	}
	
	public Object evalJavaScript(String script) throws ScriptException {
		return evalJavaScript(script,null);
	}

	/**
	 * 计算FEL表达式
	 * @param script
	 * @return
	 */
	public Object evalFelScript(String script){
		felEngine = new FelEngineImpl();
		return felEngine.eval(script);
		
	}
	
	/**
	 * Uses the current engine with a context supplied by the caller, such as one obtained from
	 * getFelContext.
	 */
	public Object evalFelScript(String script,FelContext cxt){
		return felEngine.eval(script,cxt);
	}
	
	public FelContext getFelContext(){
		return felEngine.getContext();
	}
	
	/**
	 * Static, so every instance of the service reads and writes the same map. ConcurrentHashMap
	 * lets concurrent callers look up and insert without external locking.
	 */
	private static Map<String,Object> scriptCache =  new ConcurrentHashMap<String,Object>();  //脚本缓存
	/**
	 * execute Groovy script
	 * @param script
	 * @return
	 */
	public RetVo evalGroovyScript(String script,Map<String, Object> variables) throws Exception{
		String md5Code = UtilServiceImpl.md5(script);
		Script shell = null;
		// A new Binding on each call holds that call's variables, so values from one call do not
		// appear in another.
		Binding binding = new Binding();
		if (variables!=null && variables.size()>0){
			binding.getVariables().putAll(variables);
		}
		if (scriptCache.containsKey(md5Code)){
			shell = (Script) scriptCache.get(md5Code);
		}else {
			CompilerConfiguration config = new CompilerConfiguration();
			config.setSourceEncoding(UTF8);
			GroovyShell groovyShell = new GroovyShell(config);
			 
		     // The parsed instance is kept mainly as a template: only its class is used below to
		     // create the script that actually runs.
		     shell = groovyShell.parse(script);
		     scriptCache.put(md5Code, shell);
		}
		// 缓存的是编译结果，每次调用新建实例并设置参数，绑定不在线程间共享
		shell = InvokerHelper.createScript(shell.getClass(), binding);
		// Runs the script body against the fresh binding. The value of the script's last
		// expression becomes the payload of the OK RetVo.
		Object ret = shell.run();
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	/**
	 * 执行脚本文件
	 */
	public RetVo evalGroovyScript(File file , Map<String, Object> variables) throws Exception{
		// The whole file is read into a String first, so an edited file hashes differently and is
		// compiled again.
		String script = FileUitls.readFileContent(file);
		return evalGroovyScript(script, variables);
		
	}
	
	/**
	 * 执行Stream
	 */
	public RetVo evalGroovyScript(InputStream is, Map<String, Object> variables) throws Exception{
		String script = FileUitls.readFileContent(is);
		return evalGroovyScript(script, variables);
	}
	
	/**
	 * 执行URLGet的脚本文件
	 */
	public RetVo evalGroovyScript(URL url, Map<String, Object> variables) throws Exception{
		 
		// Opens the URL's stream and hands it to the stream overload, which reads it into text.
		return evalGroovyScript(url.openStream(), variables);
	}
	
	/**
	 * 执行Groovy某个方法
	 */
	public RetVo evalGroovyScriptMethod(File file , String method,Object args) throws Exception{
		String script = FileUitls.readFileContent(file);
		String md5Code = UtilServiceImpl.md5(script);
		Script shell = null;
		
		if (scriptCache.containsKey(md5Code)){
			shell =(Script) scriptCache.get(md5Code);
		}else {
			CompilerConfiguration config = new CompilerConfiguration();
			config.setSourceEncoding(UTF8);
			GroovyShell groovyShell = new GroovyShell(config);
			
			shell = groovyShell.parse(script);
			scriptCache.put(md5Code, shell);
		}
		
		// Unlike evalGroovyScript, this calls the method on the cached Script instance itself and
		// binds no variables. Any script-level state is therefore shared by all calls made with
		// the same file text.
		Object ret = shell.invokeMethod(method, args);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}

	/**
	 * Compiles only to check syntax. A successful parse is also cached, so a later
	 * evalGroovyScript of the same text skips compilation. A compile failure is reported as an
	 * ERROR RetVo carrying the exception message instead of being thrown.
	 */
	public RetVo checkGroovyScript(String script) {
		String md5Code = UtilServiceImpl.md5(script);
		Script shell = null;
		if (scriptCache.containsKey(md5Code)){
			shell = (Script)scriptCache.get(md5Code);
		}else {
			try {
				CompilerConfiguration config=new  CompilerConfiguration();
				config.setSourceEncoding(UTF8);
				GroovyShell groovyShell = new GroovyShell();
			    shell = groovyShell.parse(script);
			    scriptCache.put(md5Code, shell);
				
			} catch (Exception e) {
				// 编译出错
				return RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), null);
			} 
		}
		// OK with no payload, whether the script was already cached or has just parsed without
		// error.
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	
}
