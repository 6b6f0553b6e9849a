/*
 * A Spring multipart resolver that leaves requests to the UEditor backend unparsed.
 */
package com.ralmedex.z1.core.framework;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 文件上传解析：UEditor 后台（/static/libs/ueditor/jsp/）自己解析上传，不经此解析
 */
public class ZlMultipartResolver extends CommonsMultipartResolver {

	@Override
	public boolean isMultipart(HttpServletRequest request) {
		// Any URI containing that path skips multipart parsing, whatever its content type.
		return !request.getRequestURI().contains("/static/libs/ueditor/jsp/") && super.isMultipart(request);
	}
}
