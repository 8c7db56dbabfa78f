/*
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat client is installed here: requests can't be
 * sent (no payment, no sign-in), and an intent with the extras "wechat.resp.type" (1 sign-in, 5 pay),
 * "wechat.resp.errCode" and, for sign-in, "wechat.resp.code" plays WeChat's answer; one with
 * "wechat.message" (see cn.sharesdk.wechat.utils.WechatHandlerActivity) plays WeChat's request.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent != null && intent.hasExtra("wechat.message")) {
					handler.onReq(new BaseReq() {
					});
					return true;
				}
				if (intent == null || !intent.hasExtra("wechat.resp.type")) {
					return false;
				}
				final int type = intent.getIntExtra("wechat.resp.type", 0);
				BaseResp resp;
				if (type == SendAuth.TYPE) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("wechat.resp.code");
					resp = auth;
				} else {
					resp = new BaseResp() {
						@Override
						public int getType() {
							return type;
						}
					};
				}
				resp.errCode = intent.getIntExtra("wechat.resp.errCode", BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.d("WXAPI", appId + ": no WeChat client to send " + req.getClass().getSimpleName() + " to");
				return false;
			}
		};
	}
}
