/*
 * Each scalar getter first returns its default when the object is null, lacks the key, or holds
 * JSON null, then converts what opt returns: numbers are narrowed directly, anything else is
 * parsed from its trimmed text, and a failed parse gives the default.
 */
package com.eldanex.commerce.lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient readers for reply JSON: a missing key or a null gives the default ("" , 0, false, null),
 * and numbers or booleans sent as strings are converted.
 */
public class ProtocolParser {

	public static String getJsonStr(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int getJsonInt(JSONObject json, String key) {
		return getJsonInt(json, key, 0);
	}

	public static int getJsonInt(JSONObject json, String key, int def) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			// intValue truncates, so 3.9 gives 3, and a long outside int range wraps around.
			return ((Number) value).intValue();
		}
		try {
			// Parsing as a double lets "3.5" give 3; a cast from a huge value such as "1e10"
			// saturates to Integer.MAX_VALUE, and "abc" gives def.
			return (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getJsonLong(JSONObject json, String key) {
		return getJsonLong(json, key, 0);
	}

	public static long getJsonLong(JSONObject json, String key, long def) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// Long.parseLong is tried first so long ids stay exact; only text like "12.0" falls
			// through to the double parse, which loses precision past 2^53.
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** true, "true", and any non-zero number (also as a string) read as true. */
	public static boolean getJsonBool(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return false;
		}
		Object value = json.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String s = value.toString().trim();
		if ("true".equalsIgnoreCase(s)) {
			return true;
		}
		try {
			return Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		// No key or a value that is not an object gives null, so callers must check it.
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
