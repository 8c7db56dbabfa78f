package com.eldanex.commerce.http;

import android.os.Build;

import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.lib.net.http.HttpConfig;
import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.commerce.logic.UserManager;

import java.util.HashMap;

/**
 * The headers of every request: the signed-in user's session (guagua_id, meck, authtoken; absent
 * when nobody is signed in) and the device's (did, network, mobile, oemid 76, version, sv,
 * language, channel), the same values CustomWebView puts in the web pages' cookies.
 */
public class LiveHttpConfig implements HttpConfig {

	@Override
	public HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		AppLiveUserInfo user = UserManager.isLogin() ? UserManager.getUser() : null;
		if (user != null) {
			header.put("guagua_id", String.valueOf(user.guagua_id));
			header.put("meck", user.meck);
			header.put("authtoken", user.authtoken);
		}
		String mobile = Build.MANUFACTURER + " " + Build.MODEL;
		header.put("did", BaseApplication.IMEI);
		header.put("network", BaseApplication.netType);
		header.put("mobile", mobile.length() > 20 ? mobile.substring(0, 20) : mobile);
		header.put("oemid", "76");
		header.put("version", BaseApplication.version);
		header.put("sv", Build.VERSION.RELEASE);
		header.put("language", BaseApplication.language);
		header.put("channel", BaseApplication.channel);
		return header;
	}
}
