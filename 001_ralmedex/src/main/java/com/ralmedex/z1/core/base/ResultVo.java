/*
 * Pairs a column description with row data as two untyped values, set either through setters or
 * through the two-argument constructor and its factory.
 */
package com.ralmedex.z1.core.base;

import java.io.Serializable;

public class ResultVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Object cols;
	
	private Object data;
		
	public ResultVo(){
		
	}
	
	public ResultVo(Object cols,Object data){
		this.cols = cols ;
		this.data= data ;
	}

	public Object getCols() {
		return cols;
	}

	public void setCols(Object cols) {
		this.cols = cols;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * Same result as calling the two-argument constructor.
	 */
	public static ResultVo getNewInstance(Object cols,Object data) {
		
		return new ResultVo(cols,data);

	}
}
