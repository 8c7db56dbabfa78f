package com.eldanex.commerce.pcroom;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PC room from the start: signed in, on the square's room tab, on Wi-Fi (the room list opens a
 * room only on Wi-Fi or with the "network_flow" setting on). Views are found by their text in the
 * windows of the top screen (the screen, its dialogs and pop-ups), the topmost first.
 */
public abstract class PcRoomTestBase extends AppTestBase {

	@Before
	public void onWifi() {
		onNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Leaves the room, as its back button does: the room's connections and players close. */
	@After
	public void leaveRoom() throws Exception {
		if (host.top() instanceof RoomActivity) {
			host.top().finish();
			host.run(500);
		}
	}

	/** Signs in and opens the square's room tab with its list loaded. */
	protected void roomTab(String account, String password) throws Exception {
		signIn(account, password);
		clickText("房间");
		awaitText("全部房间", 10000);
	}

	/** Taps the room of that name in the room list and waits until the room screen shows. */
	protected RoomActivity enter(String roomName) throws Exception {
		awaitText(roomName, 10000);
		clickText(roomName);
		RoomActivity room = host.runUntil(RoomActivity.class, 10000);
		assertNotNull("the room screen of " + roomName, room);
		return room;
	}

	/** The shown view with exactly this text in the top screen's windows, or null. */
	protected View shown(String text) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		String screen = "/" + host.top().getClass().getName() + "/";
		for (int i = names.length - 1; i >= 0; i--) {
			View root = wm.getRootView(names[i]);
			if (root != null && (names[i].contains(screen) || !names[i].contains("/" + host.top().getPackageName() + "."))) {
				View found = withText(root, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the shown view with this text (or the nearest parent that takes clicks). */
	protected void clickText(String text) throws Exception {
		View view = shown(text);
		assertNotNull("shown: " + text, view);
		clickHolder(view);
	}

	protected void awaitText(final String text, long maxMs) throws Exception {
		until("shown: " + text, maxMs, new Callable<Boolean>() {
			public Boolean call() {
				return shown(text) != null;
			}
		});
	}

	/** Types into the edit field of the dialog that shows this text. */
	protected void typeInDialog(String dialogText, String text) {
		View view = shown(dialogText);
		assertNotNull("shown: " + dialogText, view);
		first(view.getRootView(), EditText.class).setText(text);
	}

	/** The last thing the room's chat page was told to show (the chat is a web page). */
	protected static String chatLine(RoomActivity room) {
		return shadowOf(room.public_panel_view.msgWebView).getLastLoadedUrl();
	}
}
