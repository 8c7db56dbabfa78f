package com.eldanex.commerce.lib.widget.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, in the order they were opened. Each screen adds itself when it is created
 * and removes itself when it is destroyed; finishProgram() closes all of them.
 */
public class ActivityStack {
	private static final List<Activity> sActivities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		sActivities.remove(activity);
		sActivities.add(activity);
	}

	public static synchronized void remove(Activity activity) {
		sActivities.remove(activity);
	}

	public static synchronized boolean isActivityStackEmpty() {
		return sActivities.isEmpty();
	}

	/** The screen opened last, or null when there is none. */
	public static synchronized Activity getTopActivity() {
		return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
	}

	/** Forgets every screen (a new process starts with none). */
	static synchronized void clear() {
		sActivities.clear();
	}

	/** Finishes every screen on the stack, the top one first, and empties it. */
	public static synchronized void finishProgram() {
		List<Activity> activities = new ArrayList<Activity>(sActivities);
		sActivities.clear();
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				activities.get(i).finish();
			}
		}
	}
}
