package com.eldanex.commerce.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether this app is in the foreground, and whether it still has a task (is running in the
 * background).
 */
public class PackUtils {

	public static boolean isOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static boolean packIsRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return !am.getAppTasks().isEmpty();
	}
}
