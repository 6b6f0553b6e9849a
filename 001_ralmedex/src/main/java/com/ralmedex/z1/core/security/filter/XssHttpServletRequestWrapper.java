/*
 * Wraps a servlet request and filters what callers read from it. Parameter values go through
 * SqlUtils.sqlValue and then xssEncode; header values go through xssEncode alone. xssEncode first
 * deletes text matching scriptPatterns, then HTML-escapes five characters. Parameter and header
 * names are also encoded before the lookup, and the unwrapped request stays reachable through
 * getOrgRequest.
 */
package com.ralmedex.z1.core.security.filter;

import com.ralmedex.z1.core.util.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于xss 过滤的请求包装类,可根据各自项目规则调整.
 */
public class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {


	HttpServletRequest orgRequest=null;
	public XssHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
		orgRequest=request;
	}

	/**
	 * Because the name is encoded first, a name such as "a<b" is looked up as "a&lt;b". Values
	 * that are only whitespace come back untouched.
	 */
	private String encodeParam(String name){
		String ret = super.getParameter(xssEncode(name));
		if (ret == null)
			return null;
		if(StringUtils.isNotBlank(ret)){
			ret = xssEncode(SqlUtils.sqlValue(ret));
		}
		return ret;
	}
	@Override
	public String getParameter(String name) {
		String oldValue = super.getParameter(name);
		String methodName="_method";
		if(methodName.equals(name)){//过滤掉与xss无关的内容
			return oldValue;
		}
		// The value comes from the encoded-name lookup, while the log check above uses the raw
		// name.
		String ret = encodeParam(name);
		if(oldValue != null ){
			System.out.println("XssFilter处理 [" + name + "]");
		}
		return ret;
	}

	@Override
	public String[] getParameterValues(String name) {
		String[] ret = super.getParameterValues(name);
		if(ret != null && ret.length>0){
			// Every element is filtered the way encodeParam filters a single value.
			for (int i = 0; i < ret.length; i++) {
				if (StringUtils.isNotBlank(ret[i])) {
					ret[i] = xssEncode(SqlUtils.sqlValue(ret[i]));
				}
			}
			// Logs for any non-empty array, even when every element was blank and nothing changed.
			System.out.println("XssFilter处理 [" + name + "]");
		}
		return ret;
	}

	@Override
	public String getHeader(String name) {

		String value = super.getHeader(xssEncode(name));
		if (value != null) {
			value = xssEncode(value);
		}
		return value;
	}

	/**
	 * 转义特殊字符
	 * 
	 * @param s
	 * @return
	 */
	public String escape(String s) {
		// Only > < ' " and backslash are replaced; '&' passes through. So "a<b" becomes "a&lt;b",
		// and an existing "&amp;" stays as it is. A null argument throws here, but xssEncode
		// screens out null first.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '>':
				sb.append("&gt;");//转义大于号
				break;
			case '<':
				sb.append("&lt;");//转义小于号
				break;
			case '\'':
				sb.append("&apos;");//转义单引号
				break;
			case '\"':
				sb.append("&quot;");//转义双引号
				break;
			case '\\':
				sb.append("&#92;");// 转义\
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	// 转义特殊符号
	public String xssEncode(String s) {
		if (s == null || s.isEmpty()) {
			return s;
		}

		// Patterns are stripped before escaping. Escaping first would turn '<' into "&lt;", and
		// the tag patterns would no longer match.
		String result = stripXSS(s);

		if (null != result) {
			result = escape(result);
		}

		return result;
	}


	// 匹配script的正则表达式规则
	private static List<Pattern> scriptPatterns = new ArrayList<Pattern>();
	static {
		// Built once when the class loads and shared by every wrapper. Order matters: the full
		// <script>...</script> pattern runs before the bare tag patterns, so
		// "<script>alert(1)</script>x" becomes "x" rather than "alert(1)x". This first pattern
		// lacks DOTALL, so a block that spans a line break loses only its tags.
		scriptPatterns.add(Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE));
		scriptPatterns.add(Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
		scriptPatterns.add(Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
		scriptPatterns.add(Pattern.compile("</script>", Pattern.CASE_INSENSITIVE));
		scriptPatterns.add(Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
		scriptPatterns.add(Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
		scriptPatterns.add(Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
		scriptPatterns.add(Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE));
		scriptPatterns.add(Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE));
		// Deletes from "onload" up to the first following "="; for example "onload=go()" becomes
		// "go()".
		scriptPatterns.add(Pattern.compile("onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
		//加入过滤iframe标签
		scriptPatterns.add(Pattern.compile("<iframe>(.*?)</iframe>", Pattern.CASE_INSENSITIVE));
		scriptPatterns.add(Pattern.compile("</iframe>", Pattern.CASE_INSENSITIVE));
		scriptPatterns.add(Pattern.compile("<iframe(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
	}

	private String stripXSS(String value) {
		if (value != null) {
			// 依次去除匹配到的脚本内容
			for (Pattern p : scriptPatterns) {
				value = p.matcher(value).replaceAll("");
			}
		}
		return value;
	}
	public HttpServletRequest getOrgRequest(){
		return orgRequest;
	}

	/**
	 * Unwraps one level only; any other request is returned unchanged.
	 */
	public static HttpServletRequest getOrgRequest(HttpServletRequest req){
		if(req instanceof XssHttpServletRequestWrapper){
			return ((XssHttpServletRequestWrapper)req).getOrgRequest();
		}
		return req;
	}
}
