/*
 * Stand-in for the phonegap WebSocket bridge's socket (com.strumsoft.websocket.phonegap.WebSocket): one
 * WebSocket a page opened through WebSocketFactory, a Java-WebSocket client. The page calls send, close
 * and getId on it; its events reach the page as a call of the page's global function
 *   onWebSocketEvent(id, type, data)   type: "open", "message", "close" or "error"
 * made on the web view's thread.
 */
package com.strumsoft.websocket.phonegap;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;

public class WebSocket extends WebSocketClient {
	private final Handler mHandler;
	private final WebView mWebView;
	private final String mId;

	WebSocket(Handler handler, WebView webView, URI uri, String id) {
		super(uri);
		mHandler = handler;
		mWebView = webView;
		mId = id;
	}

	@JavascriptInterface
	public String getId() {
		return mId;
	}

	@JavascriptInterface
	@Override
	public void send(String text) {
		super.send(text);
	}

	@JavascriptInterface
	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		fire("open", "");
	}

	@Override
	public void onMessage(String message) {
		fire("message", message);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		fire("close", reason);
	}

	@Override
	public void onError(Exception e) {
		fire("error", String.valueOf(e.getMessage()));
	}

	private void fire(String type, String data) {
		final String script = "javascript:window.onWebSocketEvent && onWebSocketEvent(" + JSONObject.quote(mId) + ","
				+ JSONObject.quote(type) + "," + JSONObject.quote(data) + ")";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(script);
			}
		});
	}
}
