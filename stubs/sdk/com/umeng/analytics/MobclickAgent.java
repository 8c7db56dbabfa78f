/*
 * Stand-in for Umeng's MobclickAgent (event and session statistics). There is no account here: what
 * the app reports is written to the log and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("MobclickAgent", "event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}
}
