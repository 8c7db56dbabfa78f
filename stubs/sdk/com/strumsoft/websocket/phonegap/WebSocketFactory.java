/*
 * Stand-in for the phonegap WebSocket bridge's factory (com.strumsoft.websocket.phonegap): the object
 * a web view's pages reach as "WebSocketFactory" to open WebSockets. The connections are made by the
 * Java-WebSocket client (org.java-websocket); see WebSocket for what the page receives.
 */
package com.strumsoft.websocket.phonegap;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URI;
import java.util.Vector;

public class WebSocketFactory {
	private final Handler mHandler;
	private final WebView mWebView;
	private final Vector<WebSocket> mSockets = new Vector<WebSocket>();
	private int mNextId;

	public WebSocketFactory(Handler handler, WebView webView) {
		mHandler = handler;
		mWebView = webView;
	}

	/** Opens a WebSocket to url for the page; the page calls send/close/getId on what it gets back. */
	@JavascriptInterface
	public WebSocket getInstance(String url) {
		WebSocket socket;
		synchronized (mSockets) {
			socket = new WebSocket(mHandler, mWebView, URI.create(url), "websocket" + (++mNextId));
			mSockets.add(socket);
		}
		socket.connect();
		return socket;
	}

	/** Every WebSocket the pages opened, to close them with the page. */
	public Vector<WebSocket> getSocketList() {
		return mSockets;
	}
}
