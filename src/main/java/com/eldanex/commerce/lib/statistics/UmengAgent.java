/*
 * Static pass-throughs to Umeng's MobclickAgent for custom events, with or without a label, and
 * for page resume and pause, each forwarding its arguments unchanged.
 */
package com.eldanex.commerce.lib.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's statistics calls, reported through Umeng.
 */
public class UmengAgent {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
