/*
 * Covers the in-app web page. Opened from the game tab, it gets the account's cookies, has a
 * script URL loaded on showing, and exposes a WebSocket bridge whose sockets close with the page;
 * a guagua:: URL opens a user's page. A local WebSocketServer on a system-chosen port is the
 * socket's far end and records only closes; it is stopped after each test. A page of another host
 * must get only the device cookie and no bridge.
 */
package com.eldanex.commerce.messages;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.strumsoft.websocket.phonegap.WebSocket;
import com.strumsoft.websocket.phonegap.WebSocketFactory;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1/K2: the game page from the game tab: its address and cookies, a page command, and a page's WebSocket closing with the page. */
public class WebPageTest extends AppTestBase {
	/**
	 * A copy-on-write list, because the server's callbacks run on its own thread while the test
	 * polls the list.
	 */
	private final List<String> mServerSaw = new CopyOnWriteArrayList<String>();
	/**
	 * Port 0 lets the system pick a free port, read through getPort once the server has bound.
	 */
	private final WebSocketServer mEcho = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
		@Override
		public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onMessage(org.java_websocket.WebSocket conn, String message) {
		}

		@Override
		public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
			// Only closes are recorded; the test waits for one after the page is finished.
			mServerSaw.add("closed");
		}

		@Override
		public void onError(org.java_websocket.WebSocket conn, Exception ex) {
		}

		@Override
		public void onStart() {
		}
	};

	@After
	public void stopEcho() throws Exception {
		// Stops the server after each test, waiting up to 1000 ms.
		mEcho.stop(1000);
	}

	@Test
	public void gamePageCookiesCommandAndWebSocket() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		// Child 1 of the tab group is the game tab, whose begin-game button opens the page.
		click(((ViewGroup) main.findViewById(R.id.tabGroup)).getChildAt(1));
		click(main, R.id.beginGame);
		WebViewActivity page = host.runUntil(WebViewActivity.class, 5000);
		assertNotNull("the game page", page);
		final WebView web = (WebView) page.findViewById(R.id.webview);
		// The game page (activity 59) asks the page for the coins on showing; the user's cookies go with it.
		assertEquals("javascript:getCoin()", shadowOf(web).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie("http://game.service.example/pcvs/vc/mcar");
		for (String cookie : new String[] {"uid=10001", "guagua_id=10001", "meck=" + UserManager.getMeck(), "oemid=76",
				"version=1.0", "network=mobile"}) {
			// Padding the header with "; " and ";" makes each cookie match only as a whole pair,
			// so uid=10001 cannot match inside uid=100011 or guagua_id=10001.
			assertTrue(cookie + " in " + cookies, ("; " + cookies + ";").contains("; " + cookie + ";"));
		}

		// The page opens a WebSocket to a socket on this machine through the bridge.
		mEcho.start();
		// The port is non-zero only once the server has bound.
		until("the echo server", 5000, () -> mEcho.getPort() != 0);
		// The bridge registered as WebSocketFactory is fetched and called the way the page's
		// script would call it.
		WebSocketFactory factory = (WebSocketFactory) shadowOf(web).getJavascriptInterface("WebSocketFactory");
		WebSocket socket = factory.getInstance("ws://127.0.0.1:" + mEcho.getPort() + "/game");
		// The bridge reports socket events by loading a JavaScript call ending in the socket id,
		// the event open and empty data.
		until("the socket opens", 5000, () -> shadowOf(web).getLastLoadedUrl().endsWith("(\"" + socket.getId() + "\",\"open\",\"\")"));

		// A page command: a click on a user opens that user's page; closing the page closes its socket.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "guagua::8::10002::小红::0::0");
		PersonalMainActivity user = host.runUntil(PersonalMainActivity.class, 5000);
		assertNotNull("the user's page", user);
		// The user id travels as a long extra; 0 is returned if it is missing.
		assertEquals(10002, user.getIntent().getLongExtra(PersonalMainActivity.USER_ID, 0));
		page.finish();
		// Finishing the activity must close its socket, which the server sees as a close.
		until("the socket closed with the page", 5000, () -> mServerSaw.contains("closed"));
	}

	@Test
	public void aPageOfAnotherSiteGetsNeitherTheAccountCookiesNorTheBridge() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		main.startActivity(new Intent(main, WebViewActivity.class).putExtra(WebViewActivity.URL, "http://other.test/page"));
		WebViewActivity page = host.runUntil(WebViewActivity.class, 5000);
		assertNotNull("the page", page);
		String cookies = CookieManager.getInstance().getCookie("http://other.test/page");
		// The device-level oemid cookie is still set for other hosts.
		assertTrue("the device's cookies: " + cookies, ("; " + cookies + ";").contains("; oemid=76;"));
		// The account cookies guagua_id, authtoken and meck must be absent.
		assertFalse(cookies, cookies.contains("guagua_id=") || cookies.contains("authtoken=") || cookies.contains("meck="));
		// No WebSocketFactory bridge is registered for this page.
		assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("WebSocketFactory"));
	}
}
