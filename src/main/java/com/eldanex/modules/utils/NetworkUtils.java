package com.eldanex.modules.utils;

import android.content.Context;

import com.eldanex.commerce.lib.utils.Utils;

/**
 * Network state, as the app's Utils reads it.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return Utils.isNetworkAvailable(context);
	}
}
