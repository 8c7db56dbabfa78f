/*
 * Drives the app from its launcher to the login screen and checks each way of signing in. Each
 * test types into fields, clicks buttons and then checks the toast or dialog text, the requests
 * made since the mark, the screen on top and what UserManager holds. The cases are the password
 * paths on both screens, the checks made before any request, the id prefix, a forbidden account,
 * three platform logins, the terms page and quitting.
 */
package com.eldanex.commerce.start;

import android.os.Process;
import android.webkit.WebView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.AccountLoginActivity;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: account and password (inline and on the account screen), QQ / WeChat / Weibo, the terms, back. */
public class LoginTest extends StartTestBase {

	/**
	 * The mark is set only once the login screen is shown, so requested and lastRequest count only
	 * what the test's own clicks cause, not the splash's startup requests.
	 */
	private LoginActivity loginScreen() throws Exception {
		host.launchLauncher(0);
		LoginActivity login = host.runUntil(LoginActivity.class, 15000);
		assertNotNull("the login screen", login);
		markRequests();
		return login;
	}

	/** Waits for the login.do reply the typed credentials asked for, and for its toast. */
	private void untilToast(String text) throws Exception {
		until("the toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rightPasswordReachesTheHome() throws Exception {
		signIn("10001", "pass10001");
		// The typed account 10001 is expected back as the signed-in user id.
		assertEquals(10001, UserManager.getUserID());
	}

	@Test
	public void wrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.et_account, "10001");
		// This is the password that works for 10002 on the account screen, so the pair is refused
		// even though both values exist.
		type(login, R.id.et_pwd, "pass10002");
		click(login, R.id.btn_login);
		untilToast("账号或密码错误");
		// Identity check: the same LoginActivity instance is still on top, so no other screen
		// opened after the refusal.
		assertTrue(host.top() == login);
		assertFalse(UserManager.isLogin());
	}

	@Test
	public void emptyFieldsAreAskedForBeforeAnyRequest() throws Exception {
		LoginActivity login = loginScreen();
		// With both fields empty, the account prompt comes first.
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.text_input_guaguaid), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_account, "10001");
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.text_input_pwd), ShadowToast.getTextOfLatestToast());
		// Neither click sent login.do, because the field checks stopped both.
		assertFalse(requested("account.example/user/login.do"));
	}

	/** Numeric ids below 8,000,000 or from 9,000,000 to 1,000,000,000 go out with the JUHE prefix, others as typed. */
	@Test
	public void numericIdsInTheRangesGetThePrefix() throws Exception {
		LoginActivity login = loginScreen();
		// A password is typed first so that the password check does not stop the request; only the
		// account's form matters here.
		type(login, R.id.et_pwd, "x");
		type(login, R.id.et_account, "10001");
		click(login, R.id.btn_login);
		until("login.do", 10000, () -> requested("account.example/user/login.do"));
		// Worked case: 10001 is below 8,000,000, so it goes out as guagua_id=10000010001, which is
		// the typed id after 100000.
		assertTrue(lastRequest("account.example/user/login.do"), lastRequest("account.example/user/login.do").contains("guagua_id=10000010001"));
		type(login, R.id.et_account, "8500000");
		click(login, R.id.btn_login);
		// 8500000 lies between 8,000,000 and 9,000,000, so it goes out as typed. The wait reads
		// lastRequest because the earlier login.do would already satisfy requested.
		until("login.do of 8500000", 10000, () -> lastRequest("account.example/user/login.do").contains("guagua_id=8500000"));
	}

	@Test
	public void forbiddenAccountIsRefused() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.et_account, "10004");
		type(login, R.id.et_pwd, "pass10004");
		click(login, R.id.btn_login);
		String refusal = login.getString(R.string.tips_account_forbidden);
		// This refusal comes as a dialog, not a toast.
		until("the refusal", 10000, () -> dialogTexts().contains(refusal));
		assertTrue(host.top() == login);
		assertFalse(UserManager.isLogin());
	}

	@Test
	public void accountScreenRefusesThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_to_account_login);
		AccountLoginActivity account = host.runUntil(AccountLoginActivity.class, 5000);
		assertNotNull("the account login screen", account);
		type(account, R.id.account_login_account, "10002");
		click(account, R.id.account_login_botton);
		assertEquals(account.getString(R.string.text_input_pwd), ShadowToast.getTextOfLatestToast());
		type(account, R.id.account_login_pwd, "wrong");
		click(account, R.id.account_login_botton);
		untilToast("账号或密码错误");
		// After a wrong password the account screen stays on top instead of going back to the
		// login screen.
		assertTrue(host.top() == account);
		type(account, R.id.account_login_pwd, "pass10002");
		click(account, R.id.account_login_botton);
		assertNotNull("the home", host.runUntil(MainActivity2.class, 15000));
		assertEquals(10002, UserManager.getUserID());
	}

	/** A third-party login: the SDK stand-in signs in the platform's user, bindinfo.do decides, the home opens. */
	private void thirdPartyLogin(int button) throws Exception {
		LoginActivity login = loginScreen();
		click(login, button);
		assertNotNull("the home", host.runUntil(MainActivity2.class, 15000));
		assertTrue(requested("account.example/user/bindinfo.do"));
	}

	@Test
	public void qqLogin() throws Exception {
		thirdPartyLogin(R.id.btn_login_qq);
		assertTrue("the unionid asked of QQ", requested("graph.qq.com/oauth2.0/me"));
		assertEquals(10001, UserManager.getUserID());
	}

	@Test
	public void weChatLoginOfANewUser() throws Exception {
		thirdPartyLogin(R.id.btn_login_wx);
		assertEquals("微信小红", UserManager.getUserName());
	}

	@Test
	public void weiboLogin() throws Exception {
		thirdPartyLogin(R.id.btn_login_wb);
		assertEquals(10006, UserManager.getUserID());
	}

	@Test
	public void termsPageShowsTheBundledTerms() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.service_rule);
		WebViewActivity page = host.runUntil(WebViewActivity.class, 5000);
		assertNotNull("the terms page", page);
		// The URL is checked by prefix, so anything after cause.html still passes.
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/webhtml/cause.html"));
		try (InputStream in = page.getAssets().open("webhtml/cause.html")) {
			// With the \A delimiter, Scanner reads the whole asset as one token, so the check
			// covers the entire bundled file.
			assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("用户服务协议"));
		}
	}

	@Test
	public void backOnTheLoginScreenQuits() throws Exception {
		LoginActivity login = loginScreen();
		// Back is called on the activity itself rather than sent as a key event.
		login.onBackPressed();
		host.run(0);
		assertNull("every screen closed", host.top());
		// ShadowProcess records killProcess calls, so this shows the app ended its own process and
		// did more than close its screens.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
