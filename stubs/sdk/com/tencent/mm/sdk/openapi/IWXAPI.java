/*
 * Stand-in for the WeChat SDK's IWXAPI: the app's channel to the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Hands an answer WeChat sent in this intent to the handler; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a request to the WeChat client; false when it can't be sent. */
	boolean sendReq(BaseReq req);
}
