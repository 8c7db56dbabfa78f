/*
 * Starts the app from the launcher with different data set up first and follows where the splash
 * screen leads: to login, to the home, or through a renewal of the session. Before the launch, the
 * tests change entries in Store, such as a user's fields, the forbidden devices or an advert. They
 * then read the requests made since the mark, the top screen and values the app kept. The advert
 * tests share showAdvert, which waits until the skip label and the countdown ring are visible.
 */
package com.eldanex.commerce.start;

import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.constant.ChangeURLConstant;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.AccountLoginActivity;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen: what it asks the servers, where it goes on, and the advert picture init.do may
 * name (drawn in the native graphics mode, whose bitmaps take the decoded picture as Fresco asks).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends StartTestBase {

	@Test
	public void firstStartAsksTheServersAndOpensLogin() throws Exception {
		// Unlike loginScreen, this sets the mark before the launch, so the splash's startup
		// requests are the ones counted.
		markRequests();
		host.launchLauncher(0);
		assertNotNull("the login screen", host.runUntil(LoginActivity.class, 15000));
		assertTrue(requested("portal.example/system/init.do"));
		assertTrue(requested("portal.example/index/getsetupchannel.do"));
		assertTrue(requested("portal.example/system/v2/getserver.do"));
		// With no user signed in there is no session to renew.
		assertFalse("no session to renew", requested("account.example/user/loginperiod.do"));
		assertFalse("the room servers of getserver.do", LiveRoomManager.getInstance().cqsList.isEmpty());
		// The pay order address is expected to be taken from init.do's reply.
		assertEquals("the pay address of init.do", "http://order.live.example/pay/heepay/order.do", ChangeURLConstant.URL_GET_WXPAY_ORDER);
	}

	@Test
	public void signedInUserStartsAtTheHome() throws Exception {
		signIn("10001", "pass10001");
		// quitAndStartAgain sets a new mark once every screen has closed, so the login.do of the
		// sign-in is not counted below.
		quitAndStartAgain();
		assertNotNull("the home", host.runUntil(MainActivity2.class, 15000));
		assertFalse(requested("account.example/user/login.do"));
		assertFalse("init.do found the session alive", requested("account.example/user/loginperiod.do"));
	}

	@Test
	public void staleSessionIsRenewedOnTheWayHome() throws Exception {
		signIn("10001", "pass10001");
		// With meck_expire set to 0 in the stored user, the next start must send loginperiod.do
		// before it reaches the home.
		Store.get().user(10001).put("meck_expire", 0);
		quitAndStartAgain();
		assertNotNull("the home", host.runUntil(MainActivity2.class, 15000));
		assertTrue(requested("account.example/user/loginperiod.do"));
	}

	@Test
	public void refusedRenewalLeadsToLogin() throws Exception {
		signIn("10001", "pass10001");
		// Without meck the renewal is refused, and the login screen returns with the last account
		// filled in.
		Store.get().user(10001).remove("meck");
		quitAndStartAgain();
		LoginActivity login = host.runUntil(LoginActivity.class, 15000);
		assertNotNull("the login screen", login);
		assertTrue(requested("account.example/user/loginperiod.do"));
		assertEquals("the account last signed in", "10001", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
	}

	@Test
	public void forbiddenDeviceMayNotLogIn() throws Exception {
		// The device's IMEI goes into the forbidden list before the launch, so it is in place for
		// the startup requests.
		Store.get().object("portal-settings.json").getJSONArray("forbidden_devices").put(BaseApplication.IMEI);
		host.launchLauncher(0);
		LoginActivity login = host.runUntil(LoginActivity.class, 15000);
		assertNotNull("the login screen", login);
		String refusal = login.getString(R.string.tips_device_forbidden);
		type(login, R.id.et_account, "10001");
		type(login, R.id.et_pwd, "pass10001");
		// All four login buttons must show the same refusal; it is dismissed before the next
		// button is tried.
		for (int button : new int[] { R.id.btn_login, R.id.btn_login_qq, R.id.btn_login_wx, R.id.btn_login_wb }) {
			click(login, button);
			// getResourceEntryName puts the failing button's name, such as btn_login_qq, in the
			// message.
			assertTrue("refused: " + login.getResources().getResourceEntryName(button), dialogTexts().contains(refusal));
			dismissDialog();
		}
		click(login, R.id.tv_to_account_login);
		AccountLoginActivity account = host.runUntil(AccountLoginActivity.class, 5000);
		type(account, R.id.account_login_account, "10001");
		type(account, R.id.account_login_pwd, "pass10001");
		click(account, R.id.account_login_botton);
		assertTrue(dialogTexts().contains(refusal));
	}

	private static final String ADVERT_PAGE = "http://portal.example/static/startpage.html";

	/** init.do names an advert picture (the stand-in serves it) and the page it leads to; the splash shows the picture. */
	private SplashActivity showAdvert() throws Exception {
		Store.get().object("portal-settings.json").put("startpage", new JSONObject()
				.put("imgurl", "http://portal.example/static/startpage.png").put("gourl", ADVERT_PAGE));
		// The cast relies on launchLauncher returning the launched screen, and the advert tests
		// act on the splash itself.
		SplashActivity splash = (SplashActivity) host.launchLauncher(0);
		until("the countdown ring and skip", 15000, () -> splash.findViewById(R.id.tv_skip).getVisibility() == View.VISIBLE
				&& splash.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
		return splash;
	}

	@Test
	public void advertCountsDownThenGoesOn() throws Exception {
		SplashActivity splash = showAdvert();
		long shown = SystemClock.uptimeMillis();
		assertTrue(host.top() == splash);
		assertNotNull("the login screen after the countdown", host.runUntil(LoginActivity.class, 6000));
		// 2500 rather than 3000 leaves room for time already spent while showAdvert waited; a
		// login screen reached after 2400 ms would fail.
		assertTrue("the 3 s countdown ran", SystemClock.uptimeMillis() - shown >= 2500);
	}

	@Test
	public void skipLeavesTheAdvertAtOnce() throws Exception {
		SplashActivity splash = showAdvert();
		click(splash, R.id.tv_skip);
		// No run follows the click, because the login screen must be on top at once.
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void tapOpensTheAdvertPageThenGoesOn() throws Exception {
		SplashActivity splash = showAdvert();
		click(splash, R.id.sv_activity_pic);
		WebViewActivity page = host.runUntil(WebViewActivity.class, 5000);
		assertNotNull("the advert's page", page);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(ADVERT_PAGE));
		// 3500 ms goes past the 3 s countdown, so a page still on top shows that the countdown
		// does not move on while the page is open.
		host.run(3500);
		assertTrue("the page stays while it is read", host.top() == page);
		// Only finishing the page lets the splash go on to the login screen.
		page.finish();
		assertNotNull("the login screen after the page", host.runUntil(LoginActivity.class, 5000));
	}
}
