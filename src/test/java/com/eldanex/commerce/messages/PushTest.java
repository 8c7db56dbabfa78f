/*
 * Exercises push handling end to end. push() starts GeXinMessageService with a JSON payload, waits
 * until the service is no longer running, and returns the notification that was not there before,
 * or null. The tests fire that notification's content intent as a tap would, then check where each
 * action id leads: a web page, a browser intent, a PC room, a new home, or a live room. A cold
 * start is also checked: a tap with no screens open must pass through the splash.
 */
package com.eldanex.commerce.messages;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.service.GeXinMessageService;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.igexin.sdk.PushManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1/J2: a GeTui push becomes a notification, and tapping it opens what its action names. */
public class PushTest extends AppTestBase {

	@Test
	public void pushNotifiesAndOpensThePage() throws Exception {
		signIn("10001", "pass10001");
		// The client id GeTui gave this device is reported as the push token (vertype 2).
		final String clientId = PushManager.getInstance().getClientid(host.app());
		// Polls until the stored push token equals the client id PushManager reports for this app.
		until("the push token reported", 5000, () -> clientId.equals(Store.get().user(10001).optString("push_token")));
		assertEquals(2, Store.get().user(10001).optInt("push_vertype"));
		// Action 1 carries a page address in params; shake 1 with ring 0 must give vibrate alone
		// as the notification defaults.
		Notification n = push("{\"guagua\":{\"actionId\":1,\"params\":\"http://page.live.example/app/level.html\","
				+ "\"pushId\":\"71\",\"content\":\"等级活动开始啦\",\"shake\":\"1\",\"ring\":\"0\"}}");
		assertEquals("等级活动开始啦", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("shake, no ring", Notification.DEFAULT_VIBRATE, n.defaults);
		n.contentIntent.send();
		// The web activity may start after the intent is sent, so it is awaited.
		WebViewActivity web = host.runUntil(WebViewActivity.class, 5000);
		assertNotNull("the pushed page", web);
		// The loaded address is the pushed one with uid and oemid appended as query parameters.
		assertEquals("http://page.live.example/app/level.html?uid=10001&oemid=76",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void eachActionOpensItsScreen() throws Exception {
		signIn("10001", "pass10001");
		// No notification for the user's own broadcast.
		assertNull(push("{\"guagua\":{\"actionId\":5,\"params\":\"5100001\",\"guagua_id\":\"10001\",\"content\":\"你开播了\"}}"));
		// Beyond the null return, the manager holds no notification at all.
		assertTrue(notifications().isEmpty());

		// Action 4 hands the address to another app through ACTION_VIEW.
		tap(push("{\"guagua\":{\"actionId\":4,\"params\":\"http://www.example/news\",\"content\":\"新闻\"}}"));
		Intent browser = host.otherApp(Intent.ACTION_VIEW);
		assertEquals("http://www.example/news", browser.getDataString());

		tap(push("{\"guagua\":{\"actionId\":2,\"params\":\"6000001\",\"guagua_id\":\"10005\",\"content\":\"上麦了\"}}"));
		// Action 2 opens the PC room, whose room detail extra carries the room id from params.
		Activity room = host.runUntil(com.eldanex.commerce.sdk.ui.room.RoomActivity.class, 5000);
		assertNotNull("the PC room", room);
		assertEquals(6000001, ((RoomDetailInfo) room.getIntent().getSerializableExtra("roomDetail")).room_id);
		room.finish();
		// The room is closed and the home awaited so the next tap starts from the home.
		host.runUntil(MainActivity2.class, 5000);

		Activity home = host.top();
		tap(push("{\"guagua\":{\"actionId\":3,\"content\":\"好久不见\"}}"));
		// Action 3 puts a new home instance on top instead of reusing the existing one.
		assertTrue("another home on top", host.top() instanceof MainActivity2 && host.top() != home);

		tap(push("{\"guagua\":{\"actionId\":5,\"params\":\"5100002\",\"guagua_id\":\"10002\",\"nickname\":\"小红\",\"content\":\"小红开播了\"}}"));
		// Action 5 for another user's live opens the live RoomActivity, with the room id from
		// params and the anchor id from guagua_id.
		Activity live = host.runUntil(com.eldanex.commerce.sdk.ui.RoomActivity.class, 5000);
		assertNotNull("the live", live);
		RoomParams params = (RoomParams) live.getIntent().getSerializableExtra("room_params");
		assertEquals(5100002, params.roomId);
		assertEquals(10002, params.anchorId);
	}

	@Test
	public void notRunningGoesThroughTheSplash() throws Exception {
		signIn("10001", "pass10001");
		// The user leaves every screen: the program no longer runs in front nor has a task.
		while (host.top() != null) {
			host.top().finish();
			// Running the looper after each finish lets it complete before the next top activity
			// is read.
			host.run(0);
		}
		final List<String> created = new ArrayList<String>();
		// Records each activity created from here on, so the order in which the tap rebuilds the
		// stack can be checked.
		host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				created.add(activity.getClass().getSimpleName());
			}

			@Override public void onActivityStarted(Activity activity) { }
			@Override public void onActivityResumed(Activity activity) { }
			@Override public void onActivityPaused(Activity activity) { }
			@Override public void onActivityStopped(Activity activity) { }
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
			@Override public void onActivityDestroyed(Activity activity) { }
		});
		tap(push("{\"guagua\":{\"actionId\":5,\"params\":\"5100002\",\"guagua_id\":\"10002\",\"content\":\"小红开播了\"}}"));
		// This path runs through the splash, so up to 15000 ms is allowed.
		assertNotNull("the live", host.runUntil(com.eldanex.commerce.sdk.ui.RoomActivity.class, 15000));
		// The home, then the splash, which hands the room on to the home on top, which opens the live.
		assertEquals("[MainActivity2, SplashActivity, MainActivity2]", created.subList(0, 3).toString());
	}

	private List<Notification> notifications() {
		// All notifications posted so far, read from the shadow of the notification manager.
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** The push service hands GeXinMessageService a message, as GeTui would; the notification it posts, or null. */
	private Notification push(String payload) throws Exception {
		// A copy of the current list, so a notification this push adds can be told apart.
		final List<Notification> before = new ArrayList<Notification>(notifications());
		// The payload is passed as UTF-8 bytes under getui.payload.
		host.app().startService(new Intent(host.app(), GeXinMessageService.class).putExtra("getui.payload", payload.getBytes("UTF-8")));
		host.run(0);
		// The push counts as handled once host.service no longer returns a GeXinMessageService.
		until("the push is handled", 5000, () -> host.service(GeXinMessageService.class) == null);
		for (Notification n : notifications()) {
			// The first notification missing from the copy is returned; if a push posts several,
			// the rest are ignored.
			if (!before.contains(n)) {
				return n;
			}
		}
		return null;
	}

	private void tap(Notification n) throws Exception {
		n.contentIntent.send();
		// Runs 300 ms of looper time so the activity or intent started by the tap is in place.
		host.run(300);
	}
}
