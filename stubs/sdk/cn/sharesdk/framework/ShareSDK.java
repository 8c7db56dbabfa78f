/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): keeps one platform object per
 * platform name. Nothing is sent anywhere; see Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		sPlatforms.clear();
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments();
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else {
				return null;
			}
			sPlatforms.put(name, platform);
		}
		return platform;
	}

	/** The stand-in has no authorization web page, so there are no cookies to drop. */
	public static void removeCookieOnAuthorize(boolean remove) {
		Log.d("ShareSDK", "removeCookieOnAuthorize " + remove);
	}
}
