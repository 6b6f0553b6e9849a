/*
 * Holds a response state (OK or ERROR), a message and an arbitrary payload, and renders itself as
 * text through a pluggable Serializer. getNewInstance fills all three fields at once. toString
 * uses the shared static fastjson-backed serializer unless one is passed in, and logs the output
 * at debug level.
 */
package com.ralmedex.z1.core.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralmedex.z1.core.util.serialize.Serializer;
import com.ralmedex.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetVo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static Logger log = LoggerFactory.getLogger(RetVo.class);
	
	private retstate state;
	
	private String msg;
	
	/**
	 * Fastjson's ordinal sets where obj appears in the JSON output relative to the other fields.
	 */
	@JSONField(ordinal=3)
	private Object obj; 

	public enum retstate {

		OK,
		
		ERROR

	}
	
	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public retstate getState() {
		return state;
	}

	public void setState(retstate state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {	
		// Delegates to the static defaultSerizlizer, so replacing that field changes how every
		// instance prints.
		return toString(defaultSerizlizer);
	}
	
	/**
	 * The serializer must return a String, or the cast throws ClassCastException.
	 */
	public String toString(Serializer serializer) {	
		String ret = (String) serializer.serialize(this);
		log.debug(ret);
		return (String) serializer.serialize(this);
	}
	
	public static RetVo getNewInstance(retstate state,String msg,Object obj) {
		
		RetVo retVo = new RetVo() ;
		retVo.setState(state);
		retVo.setMsg(msg);
		retVo.setObj(obj);
		
		return retVo ;
		
	}
	
	//默认的序列化方式
	public static Serializer defaultSerizlizer = new FastJsonSerializeImp();
	
}
