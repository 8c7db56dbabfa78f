/*
 * Wraps one private SharedPreferences file. Reads go straight to the file, while puts share one
 * lazily created Editor that commit writes synchronously and then drops.
 */
package com.eldanex.commerce.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file: reads at once, collects writes until commit().
 */
public class SharedPrefUtil {
	private final SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	public SharedPrefUtil(Context context, String name) {
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	private SharedPreferences.Editor editor() {
		if (mEditor == null) {
			mEditor = mPrefs.edit();
		}
		return mEditor;
	}

	public void putBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	public void putString(String key, String value) {
		editor().putString(key, value);
	}

	public boolean commit() {
		// With no pending puts this returns true without writing. The editor is cleared even when
		// its commit fails, so those values are discarded.
		boolean done = mEditor == null || mEditor.commit();
		mEditor = null;
		return done;
	}
}
