package com.eldanex.pingguocommerce;

import android.app.Application;

import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.modules.utils.PreferenceUtils;
import com.igexin.sdk.PushManager;

/**
 * The Application class of the other version of the app, as its screens reach it: the install
 * channel and the push switch. This app's Application is LiveApplication, so the channel is the
 * app's own (BaseApplication.channel, read once the app has started).
 */
public class GuaGuaApplication extends Application {
	public static String channelId = BaseApplication.channel;

	/**
	 * Turns the push service off when the push settings PushMessageSettingActivity stores (four
	 * switches "0" selected or "1" not, '|' separated, the first being the master switch that mutes
	 * all) have the master switch selected, and on otherwise.
	 */
	public void applyPushSettings() {
		String settings = PreferenceUtils.getValue(this, "guagua", "key_push_setting");
		if (settings.startsWith("0|")) {
			PushManager.getInstance().turnOffPush(this);
		} else {
			PushManager.getInstance().turnOnPush(this);
		}
	}
}
