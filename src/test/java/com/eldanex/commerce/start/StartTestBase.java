package com.eldanex.commerce.start;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.logic.UserManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the start and login tests share: whether and how a request was made since the mark, closing the shown dialog, quitting the program. */
abstract class StartTestBase extends AppTestBase {

	/**
	 * Each test starts the app as a new process would: with no signed-in user cached (the app's
	 * statics outlive its Application between the tests of a class, its database does not).
	 */
	@Before
	public void noUserCached() {
		UserManager.clearUser();
	}

	/** Whether a request to this host/path was made since the mark. */
	protected boolean requested(String hostPath) throws Exception {
		return !requests(hostPath).isEmpty();
	}

	/** The last request to this host/path since the mark, as "METHOD host/path?{params}", or null. */
	protected String lastRequest(String hostPath) throws Exception {
		List<String> found = requests(hostPath);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	protected void dismissDialog() throws Exception {
		ShadowDialog.getLatestDialog().dismiss();
		host.run(0);
	}

	/** The user leaves the program (it closes every screen) and then starts it again from the launcher. */
	protected void quitAndStartAgain() throws Exception {
		LiveApplication.getInstance().exitApp();
		until("every screen closed", 5000, () -> host.top() == null);
		markRequests();
		host.launchLauncher(0);
	}
}
