/*
 * Stand-in for the HeePay payment plugin (com.heepay.plugin.api.HeepayPlugin). It pretends no
 * payment: pay hands the calling activity's onActivityResult the plugin's result code 0x1020 with
 * respCode "-1" (not paid). Only a test may make it answer otherwise, through sRespCode (package
 * private, so only code in this package among the tests can set it).
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class HeepayPlugin {
	/** The request and result code of the plugin's pay screen. */
	private static final int PAY_CODE = 0x1020;

	/** The answer pay gives: "-1" not paid; a test may set "01" (paid) or "00" (in process). */
	static String sRespCode = "-1";

	/** params: "tokenId,merchantId,orderNo,payType". */
	public static void pay(final Activity activity, String params) {
		String[] parts = params == null ? new String[0] : params.split(",");
		final Intent result = new Intent();
		result.putExtra("respCode", parts.length == 4 ? sRespCode : "-1");
		Log.d("HeepayPlugin", "pay " + params + " -> respCode " + result.getStringExtra("respCode"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, PAY_CODE, PAY_CODE, result);
				} catch (Exception e) {
					throw new IllegalStateException("HeePay result not delivered", e);
				}
			}
		});
	}
}
