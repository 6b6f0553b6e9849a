/*
 * Turns a list of entities into a flat JSON array. Each entity's RWID, OBJNAME and SYS_ISLEAF
 * values are copied into id, text and leaf keys next to its own fields.
 */
package com.ralmedex.z1.core.util.tree;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的 JSON：每个节点是 [{id, text, leaf, 以及实体的各字段}]
 */
public class TreeUtil {

	public static <T> String buildTreeJson(List<T> list, Class<T> clazz) throws Exception {
		List<JSONObject> nodes = new ArrayList<JSONObject>();
		for (T item : list) {
			// clazz.cast throws for items that are not of clazz. A bean item becomes a JSONObject.
			JSONObject node = (JSONObject) JSON.toJSON(clazz.cast(item));
			node.put("id", node.get("RWID"));
			node.put("text", node.get("OBJNAME"));
			Object leaf = node.get("SYS_ISLEAF");
			// SYS_ISLEAF must be numeric: 1 gives leaf true, while 0 or a missing value gives
			// false.
			node.put("leaf", leaf != null && ((Number) leaf).intValue() == 1);
			nodes.add(node);
		}
		return JSON.toJSONString(nodes);
	}
}
