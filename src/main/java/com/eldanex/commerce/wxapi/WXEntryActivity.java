/*
 * Receives callbacks from the WeChat SDK. Each incoming intent, whether at creation or on
 * redelivery, is handed to an IWXAPI instance that calls back onReq or onResp. Those objects are
 * posted unchanged onto the app's event bus. The activity finishes right after dispatching and
 * shows no screen of its own.
 */
package com.eldanex.commerce.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements
		IWXAPIEventHandler {

	private static final String Tag = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(Tag, "==========>onCreate");
		// onCreate and onNewIntent both route through handleIntent, so a redelivered intent is
		// handled the same way as the first one.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(Tag, "==========>onNewIntent");
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A fresh API instance is created for each intent. None is kept between calls.
		IWXAPI api = WXAPIFactory.createWXAPI(WXEntryActivity.this,
				"YOUR_WECHAT_APP_ID", false);
		api.handleIntent(intent, this);
		Log.e(Tag, "==========>handleIntent");
		// Finishing right after dispatch keeps this activity off the back stack.
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
		EventBusManager.getInstance().post(baseReq);
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Posted as-is, so subscribers choose what to handle by the response type.
		EventBusManager.getInstance().post(baseResp);
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Log.e(Tag, "==========>onGetMessageFromWXReq");
		// Brings up the app's own launcher activity.
		Intent iLaunchMyself = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		Log.e(Tag, "==========>onShowMessageFromWXReq");
		// Only WXAppExtendObject payloads are shown, and their extInfo appears as a toast.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
