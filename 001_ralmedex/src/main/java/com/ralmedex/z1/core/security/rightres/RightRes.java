/*
 * Implements a FreeMarker directive that renders its body only when the id parameter is blank or
 * when the current user holds that resource right. The check reads the logged-in user from the
 * Context singleton's security service. With no user the body is hidden. A directive without a
 * body raises a TemplateException.
 */
package com.ralmedex.z1.core.security.rightres;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * freemarker标签：用户是否拥有指定"资源"权限
*/
public class RightRes implements TemplateDirectiveModel {

	@Override
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
			throws TemplateException, IOException {
		if(body != null){
			
			// The cast throws ClassCastException if id is passed as a value that is not a scalar
			// model.
			TemplateScalarModel dataModel = (TemplateScalarModel) params.get("id");
			String rwid = dataModel == null ? null : dataModel.getAsString();
			// A missing or blank id skips the permission check, so the body always renders.
			if(StringUtils.isBlank(rwid))//如果资源主键未提供，显示内容
				body.render(env.getOut());
			else if(hasRightRes(rwid))
				body.render(env.getOut()); //执行标签内的内容
		}else{
			// A directive used without nested content fails template processing here.
			throw new TemplateException("标签内无内容", env);
		}
	}
	
	/**
	 * 功能检验，用户拥有指定 "资源" 的权限
	 * @param rwid
	 * @return
	 */
	private boolean hasRightRes(String rwid){
		
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// With no logged-in user the body is suppressed, not rendered.
		if(null == user){
			return false;
		}
			
		// A non-null entry is treated as proof of the right.
		CoreRightRes coreRightRes = user.getExistRightRes(rwid);
		return coreRightRes != null;//用户拥有指定 "资源" 的权限
	}

	
}
