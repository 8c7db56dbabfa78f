/*
 * Stand-in for ShareSDK's PlatformDb: the authorization a platform holds (user id, token, expiry and
 * the platform's other user fields such as the WeChat "unionid").
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
	private final Map<String, String> mValues = new HashMap<String, String>();
	private long mAuthTime;

	public String getUserId() {
		return mValues.get("userid");
	}

	public String getToken() {
		return mValues.get("token");
	}

	/** Seconds the token lasts from its authorization. */
	public long getExpiresIn() {
		try {
			return Long.parseLong(mValues.get("expires_in"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String get(String key) {
		return mValues.get(key);
	}

	void put(String key, String value) {
		mValues.put(key, value);
	}

	void authorized() {
		mAuthTime = System.currentTimeMillis();
	}

	boolean isValid() {
		String token = getToken();
		return token != null && !token.isEmpty() && mAuthTime + getExpiresIn() * 1000 > System.currentTimeMillis();
	}

	void clear() {
		mValues.clear();
		mAuthTime = 0;
	}
}
