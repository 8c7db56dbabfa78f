package com.eldanex.modules.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; the one showing can be taken away with dismiss().
 */
public class ToastUtils {
	private static Toast sToast;

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(Context context, String text) {
		dismiss();
		sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		sToast.show();
	}

	public static void dismiss() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
