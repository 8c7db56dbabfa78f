/*
 * Stand-in for GeTui's PushManager. There is no push account or server here: initialize starts the
 * app's push service and gives this device a client id (kept in the "getui_standin" preferences), the
 * registered GTIntentService is sent that id, and the push switch is kept in the same preferences.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String PREFS = "getui_standin";
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void initialize(Context context, Class<? extends Service> pushService) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("clientid")) {
			prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
		}
		context.startService(new Intent(context, pushService));
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
		Intent intent = new Intent(context, intentService);
		intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context));
		context.startService(intent);
	}

	/** The client id initialize gave this device, or null before it. */
	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("on", true).apply();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("on", false).apply();
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("on", true);
	}
}
