package com.eldanex.commerce.lib.widget.utils;

import android.content.Context;

/** Sizes for views built in code. */
public class Utils {

	public static int convertDpToPixel(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
