package com.eldanex.commerce.start;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.logic.UserManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.http.HttpStandIn;

/** What the start and login tests share: the requests made since a point, the shown dialog, quitting the program. */
abstract class StartTestBase extends AppTestBase {
	private int mLogMark;

	/**
	 * Each test starts the app as a new process would: with no signed-in user cached (the app's
	 * statics outlive its Application between the tests of a class, its database does not).
	 */
	@Before
	public void noUserCached() {
		UserManager.clearUser();
	}

	/** Forgets the requests made so far: {@link #requested} looks at later ones only. */
	protected void markRequests() throws Exception {
		mLogMark = HttpStandIn.start().log().size();
	}

	/** Whether a request to this host/path was made since the mark. */
	protected boolean requested(String hostPath) throws Exception {
		return lastRequest(hostPath) != null;
	}

	/** The last request to this host/path since the mark, as "METHOD host/path?{params}", or null. */
	protected String lastRequest(String hostPath) throws Exception {
		List<String> log = HttpStandIn.start().log();
		String last = null;
		for (String line : log.subList(mLogMark, log.size())) {
			if (line.contains(" " + hostPath + "?")) {
				last = line;
			}
		}
		return last;
	}

	/** The texts of the dialog shown last (empty when none is showing). */
	protected static List<String> dialogTexts() {
		List<String> out = new ArrayList<String>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out;
	}

	protected void dismissDialog() throws Exception {
		ShadowDialog.getLatestDialog().dismiss();
		host.run(0);
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The user leaves the program (it closes every screen) and then starts it again from the launcher. */
	protected void quitAndStartAgain() throws Exception {
		LiveApplication.getInstance().exitApp();
		until("every screen closed", 5000, () -> host.top() == null);
		markRequests();
		host.launchLauncher(0);
	}
}
