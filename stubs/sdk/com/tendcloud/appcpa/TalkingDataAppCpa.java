/*
 * Stand-in for TalkingData's channel tracking (TalkingDataAppCpa). There is no account here: what the
 * app reports is written to the log and sent nowhere.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {

	public static void init(Context context, String appId, String channel) {
		Log.d("TalkingDataAppCpa", "init " + appId + " channel " + channel);
	}

	public static void onLogin(String account) {
		Log.d("TalkingDataAppCpa", "login " + account);
	}

	public static void onPay(String account, String orderId, int amount, String currency, String payType) {
		Log.d("TalkingDataAppCpa", "pay " + account + " order " + orderId + " " + amount + " " + currency + " " + payType);
	}

	public static void onCustEvent1() {
		Log.d("TalkingDataAppCpa", "custom event 1");
	}
}
