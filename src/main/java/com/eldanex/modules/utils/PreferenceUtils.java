package com.eldanex.modules.utils;

import android.content.Context;

import com.eldanex.commerce.lib.utils.PreferencesUtils;

/**
 * String values kept in a named preferences file (the app's PreferencesUtils).
 */
public class PreferenceUtils {

	public static String getValue(Context context, String fileName, String key) {
		return PreferencesUtils.getSharePrefStr(context, fileName, key);
	}

	public static void putValue(Context context, String fileName, String key, String value) {
		PreferencesUtils.putSharePref(context, fileName, key, value);
	}
}
