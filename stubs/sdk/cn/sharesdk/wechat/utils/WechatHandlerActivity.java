/*
 * Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat opens with a message for the app.
 * There is no WeChat client here; an intent with the extras below plays its part:
 * "wechat.message" = "get" (WeChat asks the app for a message) or "show" (WeChat shows one of the
 * app's messages), with "wechat.title", "wechat.description" and, for app data, "wechat.extInfo".
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String kind = intent == null ? null : intent.getStringExtra("wechat.message");
		if (kind == null) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = intent.getStringExtra("wechat.title");
		msg.description = intent.getStringExtra("wechat.description");
		if (intent.hasExtra("wechat.extInfo")) {
			WXAppExtendObject app = new WXAppExtendObject();
			app.extInfo = intent.getStringExtra("wechat.extInfo");
			msg.mediaObject = app;
		}
		if ("get".equals(kind)) {
			onGetMessageFromWXReq(msg);
		} else if ("show".equals(kind)) {
			onShowMessageFromWXReq(msg);
		}
	}

	/** WeChat asks the app for a message; subclasses answer. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows one of the app's messages; subclasses show it. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
