package com.eldanex.pingguocommerce.stat;

import android.content.Context;

import com.eldanex.commerce.lib.statistics.UmengAgent;

/**
 * Counts a user action (the app's statistics, UmengAgent).
 */
public class StatUtils {

	public static void onEvent(Context context, String eventId, String label) {
		UmengAgent.onEvent(context, eventId, label);
	}
}
