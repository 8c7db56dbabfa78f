/*
 * Stand-in for GeTui's GTIntentService: the app's service that receives what the push service
 * delivers. Each intent carries one delivery in its extras:
 *   "getui.clientid" (String)  the client id the push service registered;
 *   "getui.payload"  (byte[])  a pushed message;
 *   "getui.online"   (boolean) the push connection's state;
 *   "getui.pid"      (int)     the push service's process id.
 * PushManager sends the client id; there is no push server, so a message arrives only when something
 * (a test) starts the service with a payload.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
	static final String EXTRA_CLIENT_ID = "getui.clientid";

	public GTIntentService() {
		super("GTIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (intent.hasExtra(EXTRA_CLIENT_ID)) {
			onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID));
		}
		if (intent.hasExtra("getui.payload")) {
			onReceiveMessageData(context, new GTTransmitMessage(intent.getByteArrayExtra("getui.payload")));
		}
		if (intent.hasExtra("getui.online")) {
			onReceiveOnlineState(context, intent.getBooleanExtra("getui.online", false));
		}
		if (intent.hasExtra("getui.pid")) {
			onReceiveServicePid(context, intent.getIntExtra("getui.pid", 0));
		}
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
