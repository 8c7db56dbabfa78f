package com.eldanex.commerce.lib.widget.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eldanex.commerce.lib.R;

/**
 * Shows toasts from any thread (they are posted to the main thread). The boolean of the two-argument
 * forms asks for the long duration.
 */
public class ToastUtils {

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), false);
	}

	public static void showToast(Context context, int resId, boolean longTime) {
		showToast(context, context.getString(resId), longTime);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, false);
	}

	public static void showToast(final Context context, final String text, final boolean longTime) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** The "no network" toast. */
	public static void noNetwork(Context context) {
		showToast(context, R.string.network_unreachable);
	}
}
