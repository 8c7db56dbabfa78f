package com.eldanex.commerce;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.data.Store;
import standin.host.Host;
import standin.http.HttpStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does (standin.host.Host) against the stand-in servers, with the data set as
 * stubs/data has it. Each test class runs in a fresh process (pom: reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Host host;
	private int mRequestMark;

	@Before
	public void startStandIns() throws Exception {
		Store.get().reset();
		Host.startServers();
		host = new Host();
		markRequests();
	}

	/** Closes the screens, so that what they started (a refresh timer, a room session) ends with the test. */
	@After
	public void closeScreens() throws Exception {
		for (Activity top = host.top(); top != null; top = host.top()) {
			top.finish();
			host.run(0);
		}
	}

	/** From the launcher, through the login screen with the typed account and password, to the home. */
	protected MainActivity2 signIn(String account, String password) throws Exception {
		host.launchLauncher(0);
		LoginActivity login = host.runUntil(LoginActivity.class, 15000);
		assertNotNull("the login screen", login);
		type(login, R.id.et_account, account);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_login);
		MainActivity2 main = host.runUntil(MainActivity2.class, 15000);
		assertNotNull("the home after signing in as " + account, main);
		return main;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) throws Exception {
		click(activity.findViewById(id));
	}

	protected void click(View view) throws Exception {
		assertNotNull("a view to click", view);
		view.performClick();
		host.run(0);
	}

	/** Lets the app run until the condition holds (it is checked on the main thread). */
	protected void until(String what, long maxMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + maxMs;
		while (System.currentTimeMillis() < end) {
			host.run(50);
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting for: " + what);
	}

	protected boolean shows(String text) {
		for (String shown : host.texts()) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Forgets the requests made so far: {@link #requests} looks at later ones only (a test starts with a mark). */
	protected void markRequests() throws Exception {
		mRequestMark = HttpStandIn.start().log().size();
	}

	/** The requests to this host/path the HTTP stand-in answered since the mark, as "METHOD host/path?params". */
	protected List<String> requests(String hostPath) throws Exception {
		List<String> log = HttpStandIn.start().log();
		List<String> out = new ArrayList<String>();
		for (String line : log.subList(mRequestMark, log.size())) {
			if (line.contains(" " + hostPath + "?")) {
				out.add(line);
			}
		}
		return out;
	}

	/** The device's network is up, of this ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE). */
	protected void onNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The dialog shown last, if it is still showing. */
	protected static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts of the dialog shown last (empty when none is showing). */
	protected static List<String> dialogTexts() {
		Dialog dialog = shownDialog();
		return dialog != null ? textsOf(dialog.getWindow().getDecorView()) : new ArrayList<String>();
	}

	/** The texts shown under a view, in view order. */
	protected static List<String> textsOf(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The child of list (an item, a page) that holds the shown view with this text, or null. */
	protected static View itemWithText(View list, String text) {
		View item = withText(list, text);
		while (item != null && item.getParent() != list) {
			item = (View) item.getParent();
		}
		return item;
	}

	/** The shown view under root whose text is the given one, or null. */
	protected static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first attached view of this class under root (shown or not), or null. */
	protected static <T> T first(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view, or the nearest view around it that has a click listener (a row around its text). */
	protected void clickHolder(View view) throws Exception {
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		click(view);
	}
}
