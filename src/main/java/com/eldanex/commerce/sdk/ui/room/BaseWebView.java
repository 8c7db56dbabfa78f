package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * The WebView the room chat panels (ChatPanelView) draw the chat in: a transparent page over the
 * room, with DOM storage on for the chat page's script.
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setDomStorageEnabled(true);
	}
}
