/*
 * Stand-in for TalkingData's TCAgent (page and event statistics). There is no statistics account
 * here: what the app reports is written to the log (when LOG_ON) and sent nowhere.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static boolean LOG_ON = true;

	private static void log(String what) {
		if (LOG_ON) {
			Log.d("TCAgent", what);
		}
	}

	public static void init(Context context, String appId, String channel) {
		log("init " + appId + " channel " + channel);
	}

	public static void setReportUncaughtExceptions(boolean report) {
		log("report uncaught exceptions " + report);
	}

	public static void onPageStart(Context context, String page) {
		log("page start " + page);
	}

	public static void onPageEnd(Context context, String page) {
		log("page end " + page);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("event " + eventId + " " + label);
	}
}
