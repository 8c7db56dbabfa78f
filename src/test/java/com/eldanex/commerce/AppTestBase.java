package com.eldanex.commerce;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.data.Store;
import standin.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Runs the app as its host does (standin.host.Host) against the stand-in servers, with the data set as
 * stubs/data has it. Each test class runs in a fresh process (pom: reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Host host;

	@Before
	public void startStandIns() throws Exception {
		Store.get().reset();
		Host.startServers();
		host = new Host();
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
}
