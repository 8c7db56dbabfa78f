package com.eldanex.commerce.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads and writes single values in a named SharedPreferences file. Writes are committed at once.
 */
public class PreferencesUtils {

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void putSharePref(Context context, String fileName, String key, String value) {
		prefs(context, fileName).edit().putString(key, value).commit();
	}

	public static void putSharePref(Context context, String fileName, String key, int value) {
		prefs(context, fileName).edit().putInt(key, value).commit();
	}

	/** The stored string, or "" when there is none. */
	public static String getSharePrefStr(Context context, String fileName, String key) {
		return prefs(context, fileName).getString(key, "");
	}

	/** The stored int, or 0 when there is none. */
	public static int getSharePrefInt(Context context, String fileName, String key) {
		return getSharePrefInt(context, fileName, key, 0);
	}

	public static int getSharePrefInt(Context context, String fileName, String key, int defValue) {
		return prefs(context, fileName).getInt(key, defValue);
	}

	/** True when the active network is Wi-Fi. */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
