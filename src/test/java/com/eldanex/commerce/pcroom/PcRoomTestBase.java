package com.eldanex.commerce.pcroom;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.ui.room.MarqueeSurfaceText;
import com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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

	protected void tap(View view) throws Exception {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		host.run(0);
	}

	/** Waits until the view with this id in the top window (a dialog's too) shows text that starts with this. */
	protected void awaitText(final String text, long maxMs, final int id) throws Exception {
		until("shown in " + id + ": " + text, maxMs, new Callable<Boolean>() {
			public Boolean call() {
				WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
				for (String name : wm.getViewRootNames()) {
					View view = wm.getRootView(name).findViewById(id);
					if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The texts the runway's marquee draws on its surface, which the host can't capture. */
	protected static String runway(RoomActivity room) throws Exception {
		ViewGroup runway = (ViewGroup) room.findViewById(R.id.runWayLayout);
		if (runway.getChildCount() == 0) {
			return "";
		}
		Field texts = MarqueeSurfaceText.class.getDeclaredField("textes");
		texts.setAccessible(true);
		String[] drawn = (String[]) texts.get(runway.getChildAt(0));
		return drawn == null ? "" : Arrays.toString(drawn);
	}

	/** Waits for the runway to draw this text; all it draws. */
	protected String awaitRunway(final RoomActivity room, final String text) throws Exception {
		until("the runway", 15000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return runway(room).contains(text);
			}
		});
		return runway(room);
	}

	/**
	 * Gives the gift from the panel, leaving that balance, then sends it again with the quick gift,
	 * which doesn't ask the panel's balance: the server refuses, and the recharge offer leads to the
	 * room's recharge order.
	 */
	protected void giveThenQuickGiftIsRefused(RoomActivity room, String gift, String left) throws Exception {
		click(room, R.id.btnPopGift);
		awaitText(gift, 10000);
		clickText(gift);
		clickText("赠送");
		awaitText(left, 10000, R.id.guaguabi_value);
		clickText("关闭");

		tap(((ViewGroup) room.findViewById(R.id.rlQuickGift)).getChildAt(0));
		awaitText("余额不足，请先充值", 10000);
		clickText("立即充值");
		RechargeOrderActivity order = host.runUntil(RechargeOrderActivity.class, 5000);
		assertNotNull("the room's recharge order", order);
		assertEquals("6000001", order.getIntent().getStringExtra("roomid"));
	}
}
