/*
 * Defines turning an object into a serialized form; each implementation decides the type of that
 * form.
 */
package com.ralmedex.z1.core.util.serialize;

/**
 * 序列化接口
 */
public interface Serializer {

	Object serialize(Object obj);
}
