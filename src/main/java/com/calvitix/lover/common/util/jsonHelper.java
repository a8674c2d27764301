/*
 * Reads a string from a JSONObject and returns an empty string when the key is absent, instead of
 * throwing.
 */
package com.calvitix.lover.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class jsonHelper {
	public static String hasAndGetString(JSONObject tempJson,String key) throws JSONException{
		String result = "";
		if(tempJson.has(key))
			return tempJson.getString(key);
		return result;
	}
}
