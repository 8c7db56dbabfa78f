package com.eldanex.commerce.sdk.utils;

import android.content.Context;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.app.BaseApplication;

import org.json.JSONObject;

/**
 * The web page the PC rooms show their chat in (a bundled page; the room adds each message through
 * its JavaScript functions), and the parameters handed to it once loaded (setParams).
 */
public class WebManager {
	private static final String ROOM_MESSAGE_URL = "file:///android_asset/webhtml/room_message.html";
	/** JSON of oemid, version and channel; null until init(). */
	public static String webParams;

	public static void init(Context context) {
		try {
			JSONObject params = new JSONObject();
			params.put("oemid", 76);
			params.put("version", BaseApplication.version);
			params.put("channel", BaseApplication.channel);
			webParams = params.toString();
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	public static String getRoomMessageUrl() {
		return ROOM_MESSAGE_URL;
	}
}
