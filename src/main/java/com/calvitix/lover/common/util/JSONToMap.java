package com.calvitix.lover.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 JSONObject 转成 Map，值都是字符串，JSON 的 null 记为 "null"。
 */
public class JSONToMap {

	private static final JSONToMap jsonToMap = new JSONToMap();

	public static JSONToMap getJsonToMap() {
		return jsonToMap;
	}

	public Map<String, Object> getMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.getString(key));
		}
		return map;
	}
}
