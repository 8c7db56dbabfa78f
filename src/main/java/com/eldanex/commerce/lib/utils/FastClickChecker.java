package com.eldanex.commerce.lib.utils;

import android.util.SparseArray;

/**
 * Throttles taps on the views it is given: a second tap on the same view within 500 ms is a fast
 * click.
 */
public class FastClickChecker {
	private static final long INTERVAL_MS = 500;
	private final SparseArray<Long> mLastClicks = new SparseArray<Long>();

	public void setView(int[] viewIds) {
		for (int id : viewIds) {
			mLastClicks.put(id, 0L);
		}
	}

	/** True when the view was tapped less than 500 ms ago; views not set are never throttled. */
	public boolean isFastClick(int viewId) {
		Long last = mLastClicks.get(viewId);
		if (last == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		if (now - last < INTERVAL_MS) {
			return true;
		}
		mLastClicks.put(viewId, now);
		return false;
	}
}
