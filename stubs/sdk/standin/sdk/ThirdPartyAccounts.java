/*
 * Stand-in support for the sign-in SDK stand-ins (QQ Connect, ShareSDK's WeChat and Weibo): the
 * third-party accounts of stubs/data/thirdparty.json, one per platform ("qq", "wechat", "weibo").
 * These SDKs hand the app what the platform would for that user; the HTTP stand-in's bindinfo.do
 * reads the same file and decides the login.
 */
package standin.sdk;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ThirdPartyAccounts {

	private ThirdPartyAccounts() {
	}

	/** The account the data names for a platform, or null when it names none. */
	public static JSONObject get(String platform) {
		File file = new File(System.getProperty("stubs.dir", "stubs"), "data/thirdparty.json");
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return new JSONObject(text).optJSONObject(platform);
		} catch (Exception e) {
			Log.w("ThirdPartyAccounts", "no third-party account data: " + file + " " + e);
			return null;
		}
	}
}
