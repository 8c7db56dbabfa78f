/*
 * Stand-in for QQ Connect's Tencent (com.tencent.tauth.Tencent). There is no QQ client here: login
 * signs in the QQ user named in stubs/data/thirdparty.json (standin.sdk.ThirdPartyAccounts, entry
 * "qq") and hands the listener what QQ would (ret, openid, access_token, expires_in); with no such
 * user it reports an error. The listener is called on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import standin.sdk.ThirdPartyAccounts;

public class Tencent {
	private final QQToken mToken;

	private Tencent() {
		mToken = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		JSONObject user = ThirdPartyAccounts.get("qq");
		final Object result;
		if (user == null) {
			result = new UiError(-1, "no QQ user to sign in", null);
		} else {
			JSONObject response = new JSONObject();
			try {
				response.put("ret", 0);
				response.put("openid", user.getString("openid"));
				response.put("access_token", user.getString("access_token"));
				response.put("expires_in", user.getLong("expires_in"));
			} catch (Exception e) {
				response = null;
			}
			if (response == null) {
				result = new UiError(-1, "the QQ user's data is incomplete", user.toString());
			} else {
				mToken.setAccessToken(response.optString("access_token"));
				result = response;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result instanceof UiError) {
					listener.onError((UiError) result);
				} else {
					listener.onComplete(result);
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken.setAccessToken(null);
	}
}
