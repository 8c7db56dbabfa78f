package com.eldanex.commerce.sdk.webcmd;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that runs the page commands a page navigates to ("guagua::...", see WebCmdParser)
 * on its WebCmdHandler instead of loading them; every other address loads as usual.
 */
public class BaseWebViewClient extends WebViewClient {

	private final WebCmdParser mParser = new WebCmdParser();

	public void setWebCmdHandler(WebCmdHandler handler) {
		mParser.setWebCmdHandler(handler);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (WebCmdParser.isCmd(url)) {
			mParser.handle(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
