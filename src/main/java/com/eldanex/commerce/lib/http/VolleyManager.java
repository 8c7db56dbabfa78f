package com.eldanex.commerce.lib.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue. Every HTTP request of the app goes through it.
 */
public class VolleyManager {
	private static VolleyManager sInstance;
	private final RequestQueue mRequestQueue;

	private VolleyManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/** Creates the queue; a second call (a new Application start) replaces it. */
	public static synchronized void initialize(Context context) {
		if (sInstance != null) {
			sInstance.mRequestQueue.stop();
		}
		sInstance = new VolleyManager(context);
	}

	public static VolleyManager getInstance() {
		return sInstance;
	}

	public <T> Request<T> request(Request<T> request) {
		return mRequestQueue.add(request);
	}

	public void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
