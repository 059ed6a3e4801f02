/*
 * Thin readers over org.json's opt methods that return a default instead of throwing.
 */
package com.android.util;

import org.json.JSONObject;

public class JSONUtil {

	public static int getInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}

	/**
	 * The value's JSON text: an array or object as JSON, a string as itself.
	 */
	public static String getJSONStr(JSONObject json, String key, String defaultValue) {
		Object value = json.opt(key);
		// A JSON null comes back as the text "null", not the default.
		return value == null ? defaultValue : value.toString();
	}
}
