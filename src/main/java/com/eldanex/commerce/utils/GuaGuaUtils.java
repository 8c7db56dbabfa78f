package com.eldanex.commerce.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.eldanex.commerce.lib.utils.LogUtils;

/** Facts about the installed app. */
public class GuaGuaUtils {

	/** The app's versionCode, or 0 when the package can't be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printStackTrace(e);
			return 0;
		}
	}
}
