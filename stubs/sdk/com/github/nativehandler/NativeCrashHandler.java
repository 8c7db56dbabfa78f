/*
 * Stand-in for NativeCrashHandler (com.github.nativehandler), which reports crashes of native code.
 * The app's native parts are Java stand-ins here, so there is no native crash to catch.
 */
package com.github.nativehandler;

import android.content.Context;
import android.util.Log;

public class NativeCrashHandler {

	public void registerForNativeCrash(Context context) {
		Log.d("NativeCrashHandler", "registered for " + context.getPackageName() + ": no native code to watch");
	}
}
