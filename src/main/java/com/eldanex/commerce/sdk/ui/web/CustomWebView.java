/*
 * Extends WebView so that each loadUrl call first writes cookies for the target url. Account
 * cookies from LiveSDKManager.userInfo go only to pages whose host ends with OWN_DOMAIN, while
 * device, version, language and channel cookies go to every url. appendCookie reuses one
 * StringBuilder to set one key=value pair per CookieManager call, and CookieSyncManager is created
 * before use and synced after.
 */
package com.eldanex.commerce.sdk.ui.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.UserInfo;

/**
 * webview
 * 加载url时自动设置cookie
 */
public class CustomWebView extends WebView {

	/** 本应用网页所在的域名，只有这些网页拿到账号cookie和网页接口 */
	private static final String OWN_DOMAIN = ".example";


	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void loadUrl(String url) {
		// Cookies are written before super.loadUrl so the first request for the page already
		// carries them.
		setCookies(getContext(), url);
		super.loadUrl(url);
	}

	/**
	 * 设置上传的cookie
	 */
	private void setCookies(Context context, String url) {
		// CookieSyncManager.getInstance() at the end of this method needs createInstance to have
		// run first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		StringBuilder sb = new StringBuilder();
		UserInfo info = LiveSDKManager.userInfo;
		// A null userInfo or a foreign host skips only the account cookies; the device cookies
		// below are still set.
		if (info != null && isOwnPage(url)) {
			// U | 账号	authtoken | 权限验证令牌
			appendCookie(sb, cookieManager, url, "guagua_id", String.valueOf(info.guagua_id));		
			appendCookie(sb, cookieManager, url, "authtoken", info.authtoken);
			// U | 账号	meck
			appendCookie(sb, cookieManager, url, "meck", info.meck);
			// U | 账号	guagua_authtoken
		    appendCookie(sb, cookieManager, url, "guagua_authtoken", info.guagua_authtoken);
			

		}
		// 手机型号，最长20个字符
		String MOBILE = Build.MANUFACTURER + " " + Build.MODEL;
		// For example, a 24-character manufacturer and model string keeps only its first 20
		// characters.
		if (MOBILE.length() > 20) {
			MOBILE = MOBILE.substring(0, 20);		
		}
		
		String SV = Build.VERSION.RELEASE;
		// U | 设备唯一标记 IMEI
		appendCookie(sb, cookieManager, url, "did", BaseApplication.IMEI);
		// U网络类型String 客户端网络环境标记	 
		appendCookie(sb, cookieManager, url, "network", BaseApplication.netType);
		// U 手机型号
		appendCookie(sb, cookieManager, url, "mobile", MOBILE);
		// U | 渠道标记 | int | 76
		appendCookie(sb, cookieManager, url, "oemid", String.valueOf(76));		
		// U | 主程序版本 String
		appendCookie(sb, cookieManager, url, "version", BaseApplication.version);
		// U | sv | string| 系统版本
		appendCookie(sb, cookieManager, url, "sv", SV);
		// U | 语言环境 | string
		appendCookie(sb, cookieManager, url, "language", BaseApplication.language);
		// U | 渠道标记 | String
		appendCookie(sb, cookieManager, url, "channel", BaseApplication.channel);
		
		CookieSyncManager.getInstance().sync();

	}
	/** Whether url is a page of the app's own sites (a host under OWN_DOMAIN). */
	public static boolean isOwnPage(String url) {
		String host = Uri.parse(url).getHost();
		// A relative or malformed url has a null host and gives false; "shop.example" matches,
		// while "example" alone does not, because the dot is part of the suffix.
		return host != null && host.endsWith(OWN_DOMAIN);
	}

     /**
      * buf 共用buf
      * key value cookie通用字段
      */
	private void appendCookie(StringBuilder buf, CookieManager cookieManager, String url, String key, String value) {
		
		// Clearing the shared buffer keeps each setCookie call to a single pair such as "sv=10;";
		// a null value is written as "null".
		buf.delete(0, buf.length());
		buf.append(key).append("=")
				.append(value)
				.append(";");
		cookieManager.setCookie(url, buf.toString());
	}

	/**
	 * 清除所有cookie
	 */
	public void clearAllCookies() {
		// Removes cookies for every site, not just the ones this class set, then syncs so the
		// removal is stored.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
	}

}
