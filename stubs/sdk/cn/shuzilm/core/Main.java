/*
 * Stand-in for the shuzilm device-identification SDK (cn.shuzilm.core.Main). There is no account
 * here: the report is written to the log and sent nowhere.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.util.Log;

public class Main {

	public static void go(Context context, String channel, String message) {
		Log.d("shuzilm", "device report, channel " + channel + (message == null ? "" : " " + message));
	}
}
