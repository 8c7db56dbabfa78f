package com.eldanex.commerce.sdk.logic;

import com.eldanex.commerce.lib.utils.LogUtils;

/**
 * Times the steps of entering a room and starting a live: each log line carries the milliseconds
 * since the last step that started the timing.
 */
public class Monitor {
	private static final String TAG = "Monitor";
	private static long sStartTime = System.currentTimeMillis();

	public static void log(String step) {
		log(step, false);
	}

	/** @param start true when this step starts the timing again */
	public static void log(String step, boolean start) {
		long now = System.currentTimeMillis();
		if (start) {
			sStartTime = now;
		}
		LogUtils.d(TAG, step + " +" + (now - sStartTime) + "ms");
	}
}
