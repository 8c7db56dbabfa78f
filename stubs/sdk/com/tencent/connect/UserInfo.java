/*
 * Stand-in for QQ Connect's UserInfo: the signed-in QQ user's profile (ret, nickname, figureurl_qq_1),
 * taken from stubs/data/thirdparty.json for the user whose access token the QQToken holds. The
 * listener is called on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import standin.sdk.ThirdPartyAccounts;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		JSONObject user = ThirdPartyAccounts.get("qq");
		final Object result;
		if (user == null || mToken.getAccessToken() == null
				|| !mToken.getAccessToken().equals(user.optString("access_token"))) {
			result = new UiError(100016, "access token check failed", null);
		} else {
			JSONObject profile = new JSONObject();
			try {
				profile.put("ret", 0);
				profile.put("nickname", user.optString("nickname"));
				profile.put("figureurl_qq_1", user.optString("figureurl_qq_1"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			result = profile;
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
	}
}
