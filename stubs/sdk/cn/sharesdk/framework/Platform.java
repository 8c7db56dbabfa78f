/*
 * Stand-in for ShareSDK's Platform: a sign-in and share target (WeChat, Moments, QQ, QZone, Weibo).
 * showUser signs in the platform's user named in stubs/data/thirdparty.json (standin.sdk.ThirdPartyAccounts)
 * and hands back what the platform would; share reports the outcome of a successful share and sends
 * nothing anywhere. Listeners are called on the main thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import standin.sdk.ThirdPartyAccounts;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final String mName;
	/** The platform's entry in thirdparty.json ("qq", "wechat" or "weibo"). */
	private final String mAccount;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	protected Platform(String name, String account) {
		mName = name;
		mAccount = account;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public boolean isAuthValid() {
		return mDb.isValid();
	}

	public void removeAccount() {
		mDb.clear();
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	/** The stand-in has no platform client to sign in through, so SSO or not signs in the same way. */
	public void SSOSetting(boolean disable) {
		Log.d("ShareSDK", mName + " SSOSetting disable=" + disable);
	}

	/** Signs in the platform's user from the stand-in data and reports the user's fields. */
	public void showUser(String account) {
		final PlatformActionListener listener = mListener;
		JSONObject user = ThirdPartyAccounts.get(mAccount);
		if (user == null) {
			final Throwable error = new IllegalStateException(mName + ": no user to sign in");
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_USER_INFOR, error);
					}
				}
			});
			return;
		}
		mDb.clear();
		final HashMap<String, Object> result = new HashMap<String, Object>();
		for (Iterator<String> keys = user.keys(); keys.hasNext();) {
			String key = keys.next();
			mDb.put(key, user.optString(key));
			result.put(key, user.opt(key));
		}
		mDb.authorized();
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, result);
				}
			}
		});
	}

	/** Reports a successful share of these parameters; nothing leaves the device. */
	public void share(ShareParams params) {
		final PlatformActionListener listener = mListener;
		final HashMap<String, Object> result = new HashMap<String, Object>(params.mValues);
		Log.d("ShareSDK", mName + " share " + result.keySet());
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, result);
				}
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** What a share carries. */
	public static class ShareParams {
		final HashMap<String, Object> mValues = new HashMap<String, Object>();

		public void setTitle(String title) {
			mValues.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mValues.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			mValues.put("text", text);
		}

		public void setUrl(String url) {
			mValues.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			mValues.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			mValues.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			mValues.put("imageData", imageData);
		}

		public void setShareType(int shareType) {
			mValues.put("shareType", shareType);
		}
	}
}
