/*
 * Extends the OK/ERROR response envelope with a paging total, a flag marking a response produced
 * by an aspect, and a map of extra return values.
 */
package com.ralmedex.z1.core.base;

import java.util.Map;

public class RetPageVo extends RetVo {
	
	private static final long serialVersionUID = 1L;
	
	//分页情况下使用
	private Integer total ;//总个数
	
	//是否是切面返回
	private Boolean isAspectPage ;
	
	private Map<String,Object> returnExtMap ;

	/**
	 * Fills only state, message and payload; total, the aspect flag and the extra map stay null
	 * until set.
	 */
	public static RetPageVo getNewInstance(retstate state,String msg,Object obj) {
		RetPageVo retPageVo = new RetPageVo();
		retPageVo.setState(state);
		retPageVo.setMsg(msg);
		retPageVo.setObj(obj);
		
		return retPageVo ;
		
	}
	
	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
	
	public Boolean getisAspectPage() {
		return isAspectPage;
	}

	public void setisAspectPage(Boolean isAspectPage) {
		this.isAspectPage = isAspectPage;
	}

	public Map<String, Object> getReturnExtMap() {
		return returnExtMap;
	}

	public void setReturnExtMap(Map<String, Object> returnExtMap) {
		this.returnExtMap = returnExtMap;
	}
	
}
