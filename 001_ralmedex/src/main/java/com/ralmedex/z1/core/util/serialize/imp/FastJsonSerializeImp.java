/*
 * Implements Serializer by turning the object into a JSON string with fastjson's default settings.
 */
package com.ralmedex.z1.core.util.serialize.imp;

import com.alibaba.fastjson.JSON;
import com.ralmedex.z1.core.util.serialize.Serializer;

/**
 * fastjson 序列化为 JSON 文本
 */
public class FastJsonSerializeImp implements Serializer {

	@Override
	public Object serialize(Object obj) {
		return JSON.toJSONString(obj);
	}
}
