package com.eldanex.commerce.broadcast;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.widget.ui.AnimLoadingDialog;
import com.eldanex.commerce.sdk.bean.CanLiveResolve;
import com.eldanex.commerce.sdk.bean.LastLiveInfo;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.ui.CreateRoomActivity;
import com.eldanex.commerce.sdk.ui.CreateRoomDialog;
import com.eldanex.commerce.sdk.ui.FlyItemLayout;
import com.eldanex.commerce.sdk.ui.LiveCountdownTextView;
import com.eldanex.commerce.sdk.ui.LiveVideoView;
import com.eldanex.commerce.sdk.ui.RoomLiveFinishedView;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.personal.HeadImgModifyActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An anchor goes live from the home screen (F1-F4): the create button or the first-boot guide,
 * the can-live check, the create dialog, the publish at the room stand-in, the anchor bar and the end view.
 */
public class BroadcastTest extends AppTestBase {
	/**
	 * The room the viewer peers join. micOf also takes it as the base of the channel numbers.
	 */
	private static final int LIVE_ROOM = 5100002;
	/**
	 * Set only by the tests that need a viewer; leave() closes it whether or not the test passed.
	 */
	private RoomPeer mViewer;

	/**
	 * JUnit runs this before AppTestBase's closeScreens. The viewer's socket drops without a
	 * logout, then the app's room manager closes, so neither outlives the test.
	 */
	@After
	public void leave() {
		if (mViewer != null) {
			mViewer.close();
		}
		LiveRoomManager.getInstance().close(true, true);
	}

	/** The home's "mine" tab, where the create button shows, and a tap on it. */
	private void tapCreate(MainActivity2 main) throws Exception {
		click(((ViewGroup) main.findViewById(R.id.tabGroup)).getChildAt(3));
		// Checking visibility before the click makes a hidden create button fail here, with a
		// clear message, instead of at a later wait.
		View create = main.findViewById(R.id.sdv_main_create_room);
		assertEquals(View.VISIBLE, create.getVisibility());
		click(create);
	}

	/** The anchor 10002 on Wi-Fi, from the launcher through the first-boot guide to the create dialog. */
	private CreateRoomDialog openCreateDialog() throws Exception {
		// Set before sign-in, so the app already sees a connected Wi-Fi network when the live
		// starts.
		onNetwork(ConnectivityManager.TYPE_WIFI);
		MainActivity2 main = signIn("10002", "pass10002");
		// The anchor's first boot shows the guide: its first tap leads to the mine tab, its second
		// to the create-room screen.
		click(main, R.id.iv_guide_to_mine);
		click(main, R.id.iv_guide_to_create_room);
		assertNotNull("the create-room screen", host.runUntil(CreateRoomActivity.class, 10000));
		// The dialog comes up some time after the screen, so the test waits until the latest
		// dialog is a CreateRoomDialog.
		until("the create dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof CreateRoomDialog);
		return (CreateRoomDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Records the texts that views of this class show while they are in parent, and "gone" when they
	 * leave (Robolectric plays the app's animations and timers out at once, so they are caught as they change).
	 */
	private static List<String> watch(ViewGroup parent, final Class<? extends View> cls) {
		// A copy-on-write list, so the until conditions can iterate it while the listeners append
		// to it.
		final List<String> seen = new CopyOnWriteArrayList<String>();
		// Only direct children of parent are seen. This replaces any hierarchy listener the parent
		// already had.
		parent.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				if (cls.isInstance(child)) {
					watchTexts(child, seen);
				}
			}

			public void onChildViewRemoved(View parent, View child) {
				if (cls.isInstance(child)) {
					// Marks the removal; startLive waits for this entry.
					seen.add("gone");
				}
			}
		});
		return seen;
	}

	private static void watchTexts(View view, final List<String> seen) {
		if (view instanceof TextView) {
			// An empty starting text is skipped, but afterTextChanged records every later change,
			// empty ones included.
			if (((TextView) view).length() > 0) {
				seen.add(((TextView) view).getText().toString());
			}
			((TextView) view).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					seen.add(s.toString());
				}
			});
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				watchTexts(((ViewGroup) view).getChildAt(i), seen);
			}
		}
	}

	/** Types the title and taps start; returns once the countdown on the first picture has run, with what it showed. */
	private List<String> startLive(CreateRoomDialog dialog, String title) throws Exception {
		// The watcher must be on the root before start is tapped, or the countdown view's addition
		// is missed. A normal run records ["3", "2", "1", "gone"].
		List<String> countdown = watch((ViewGroup) host.top().findViewById(R.id.li_room_root_view), LiveCountdownTextView.class);
		((EditText) dialog.findViewById(R.id.edit_roomname)).setText(title);
		click(dialog.findViewById(R.id.btn_start_live));
		until("the countdown on the first picture", 10000, () -> countdown.contains("gone"));
		return countdown;
	}

	private CreateRoomActivity startLive(String title) throws Exception {
		startLive(openCreateDialog(), title);
		// The live runs on the create-room screen, which is taken to be on top once the countdown
		// is over.
		return (CreateRoomActivity) host.top();
	}

	private <T extends View> T shown(Class<T> cls) {
		// Searches the whole window of the top screen, including views that are not shown.
		return first(host.top().getWindow().getDecorView(), cls);
	}

	private void tapOutside(CreateRoomActivity live) throws Exception {
		// A down and an up at (5, 5) with zero times make a tap. host.run(0) then lets what the
		// tap posted run.
		live.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		live.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		host.run(0);
	}

	/** The mic index, audio and video channel of the mic the room's mic states (1171) at the viewer show uid on. */
	private static int[] micOf(RoomPeer viewer, long uid) throws Exception {
		// Reads mic-state packets until one lists uid. If none arrives, await throws after its 250
		// polls of 20 ms (about 5 seconds).
		while (true) {
			ByteBuffer mics = viewer.await(1171);
			int count = mics.readShort();
			for (int i = 0; i < count; i++) {
				short index = mics.readShort();
				mics.readInt();
				mics.readLong();
				mics.readShort();
				long speaker = mics.readLong();
				// Each entry holds two strings, read here and after the channels, so the next
				// entry's fields line up.
				ByteBuffer.readGB2312String(mics);
				int audio = mics.readInt();
				int video = mics.readInt();
				ByteBuffer.readGB2312String(mics);
				if (speaker == uid) {
					return new int[] {index, audio, video};
				}
			}
		}
	}

	/** Every event the app posts while registered. */
	public static class Events {
		/**
		 * Filled in arrival order; first returns the earliest posted event of a class, or null.
		 */
		final List<Object> posted = new CopyOnWriteArrayList<Object>();

		@Subscribe
		public void onEvent(Object event) {
			posted.add(event);
		}

		<T> T first(Class<T> cls) {
			for (Object event : posted) {
				if (cls.isInstance(event)) {
					return cls.cast(event);
				}
			}
			return null;
		}
	}

	@Test
	public void withoutASquareHeadPictureTheAnchorChangesItFirst() throws Exception {
		// With no square head picture, the create tap should open the head picture screen, tagged
		// with the create screen as where it came from.
		Store.get().user(10006).put("imgurl2_max", "");
		onNetwork(ConnectivityManager.TYPE_WIFI);
		tapCreate(signIn("10006", "pass10006"));
		HeadImgModifyActivity modify = host.runUntil(HeadImgModifyActivity.class, 5000);
		assertNotNull("the head picture screen", modify);
		assertEquals("createRoomActivity", modify.getIntent().getStringExtra("clickActivity"));
	}

	@Test
	public void aViewerIsRefusedByTheCanLiveCheck() throws Exception {
		// A picture is set so the tap gets past the head-picture step and reaches the can-live
		// check.
		Store.get().user(10001).put("imgurl2_max", "http://portal.example/face/10001_max.png");
		onNetwork(ConnectivityManager.TYPE_WIFI);
		MainActivity2 main = signIn("10001", "pass10001");
		Events events = new Events();
		// Registered before the tap so the reply is not missed. After unregistering, host.run(0)
		// lets the app finish handling the reply before the asserts.
		EventBusManager.getInstance().register(events);
		tapCreate(main);
		until("the can-live reply", 5000, () -> events.first(CanLiveResolve.class) != null);
		EventBusManager.getInstance().unregister(events);
		host.run(0);
		assertEquals("您还不是主播，暂时不能开播", events.first(CanLiveResolve.class).getMessage());
		assertTrue(host.top() instanceof MainActivity2);
		// The refusal must leave the app not publishing.
		assertFalse(LiveRoomManager.getInstance().isUpLoad);
		// a refusal closes the loading dialog and shows no message
		assertTrue(ShadowDialog.getLatestDialog() instanceof AnimLoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aTitledLiveTakesTheMicCountsDownAndViewersSeeIt() throws Exception {
		CreateRoomDialog dialog = openCreateDialog();
		List<String> countdown = startLive(dialog, "今晚唱歌");
		assertFalse(dialog.isShowing());
		// The countdown shows 3, 2, 1, then the view is removed.
		assertEquals(Arrays.asList("3", "2", "1", "gone"), countdown);
		assertEquals("今晚唱歌", Store.get().user(10002).getString("live_title"));
		assertEquals("shared to WeChat Moments, the default target", "22402",
				Store.get().object("sdk-records.json").getJSONArray("shares").getJSONObject(0).getString("platcode"));

		// The viewer joins after the live has started, so its mic states already list the anchor.
		mViewer = new RoomPeer(10001, LIVE_ROOM);
		int[] mic = micOf(mViewer, 10002);
		// Channels follow from the mic index. For index 0 in room 5100002, audio is 5100002 × 100
		// + 0 × 2 = 510000200 and video is 510000201; index 1 gives 510000202 and 510000203.
		assertEquals("the anchor's audio channel", LIVE_ROOM * 100 + mic[0] * 2, mic[1]);
		assertEquals("the anchor's video channel", mic[1] + 1, mic[2]);
		// The anchor's screen counts the viewer, shown as "1人".
		until("the anchor sees the viewer", 5000, () -> shows("1人"));
	}

	@Test
	public void anEmptyTitleWithNoShareTargetStartsAtOnce() throws Exception {
		CreateRoomDialog dialog = openCreateDialog();
		// The Moments box starts checked (the titled test shares to it), so this tap leaves no
		// share target.
		click(dialog.findViewById(R.id.img_friendcircle));
		assertFalse(((CheckBox) dialog.findViewById(R.id.img_friendcircle)).isChecked());
		startLive(dialog, "");
		assertEquals("", Store.get().user(10002).getString("live_title"));
		assertEquals("nothing was shared", 0, Store.get().object("sdk-records.json").getJSONArray("shares").length());
	}

	@Test
	public void theAnchorBarSwitchesCameraAndFlashChatsAndSendsAHorn() throws Exception {
		CreateRoomActivity live = startLive("今晚唱歌");
		mViewer = new RoomPeer(10001, LIVE_ROOM);
		LiveVideoView video = shown(LiveVideoView.class);

		// The assertions take m_nType 1 as the front camera and 0 as the back.
		assertEquals("the front camera first", 1, video.s_lCameraInfoList.get(video.m_sCameraID).m_nType);
		// View ids 502 and 501 are the bar's buttons. The first toggles the flash, which the front
		// camera refuses with a toast. The second switches to the back camera, where the flash
		// then turns on.
		click(live, 502);
		assertEquals("不支持前置闪光灯", ShadowToast.getTextOfLatestToast());
		assertFalse(video.isFlashOpening);
		click(live, 501);
		assertEquals(0, video.s_lCameraInfoList.get(video.m_sCameraID).m_nType);
		assertTrue(video.m_oVideoCapture.IsStartVideoCapture());
		click(live, 502);
		assertTrue(video.isFlashOpening);

		// Id 4 opens the message panel that the typing and send below use.
		click(live, 4);
		type(live, R.id.et_input_message_panel, "欢迎大家");
		click(live, R.id.btn_send_message_panel);
		// The chat line's room id is skipped, then the sender is checked before chatText reads the
		// text.
		ByteBuffer message = mViewer.await(1007);
		message.readInt();
		assertEquals(10002L, message.readLong());
		assertEquals("欢迎大家", RoomPeer.chatText(message));
		until("the anchor's own message", 5000, () -> shows("欢迎大家"));
		tapOutside(live);

		host.run(1000); // the panel takes one message a second
		// Watched before the horn is sent, so the horn's runway item is caught as it is added.
		List<String> runway = watch((ViewGroup) live.findViewById(R.id.runnerLayout), FlyItemLayout.class);
		click(live, 10);
		type(live, R.id.et_input_message_panel, "来看小红唱歌");
		click(live, R.id.btn_send_message_panel);
		until("the horn on the anchor's runway", 5000, () -> runway.contains("来看小红唱歌"));
		assertEquals("a horn costs 1000", 1000, Store.get().user(10002).getDouble("money"), 0.001);
	}

	@Test
	public void closingShowsTheEndViewWithTheShowsViewersAndTakings() throws Exception {
		CreateRoomActivity live = startLive("今晚唱歌");
		mViewer = new RoomPeer(10001, LIVE_ROOM);
		until("the anchor sees the viewer", 5000, () -> shows("1人"));
		// three roses (10 each in sdk-gifts.json) from the viewer
		mViewer.send(CasWriteData.presentGoods(LIVE_ROOM, 10001, 10002, "小红", 2001, 1001, 3));
		// The test waits for the room's reply to the gift before closing, so the gift is in the
		// show's takings.
		mViewer.await(1217);
		Events events = new Events();
		EventBusManager.getInstance().register(events);

		// Id 8 ends the live; it asks for confirmation first.
		click(live, 8);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要结束直播吗", ((TextView) confirm.findViewById(R.id.g_alert_dialog_message)).getText().toString());
		click(confirm.findViewById(R.id.g_alert_dialog_positive));
		RoomLiveFinishedView end = shown(RoomLiveFinishedView.class);
		assertNotNull("the end view", end);
		assertEquals("1", ((TextView) end.findViewById(R.id.tv_audience_num)).getText().toString());
		assertEquals("ID:10002", ((TextView) end.findViewById(R.id.tv_user_id)).getText().toString());
		TextView takings = (TextView) end.findViewById(R.id.tv_coin_in_this);
		// The takings arrive after the end view shows: three roses at 10 each make 30.
		until("the show's takings", 5000, () -> "30".equals(takings.getText().toString()));
		assertTrue(((TextView) end.findViewById(R.id.tv_live_time)).getText().toString().startsWith("直播时长"));
		until("the last live's reply", 5000, () -> events.first(LastLiveInfo.class) != null);
		EventBusManager.getInstance().unregister(events);
		assertTrue(events.first(LastLiveInfo.class).isSuccess());

		// The first field of packet 1011 is the uid leaving the mic.
		ByteBuffer off = mViewer.await(1011);
		assertEquals("the viewer sees the anchor leave the mic", 10002L, off.readLong());
		click(end.findViewById(R.id.btn_go_home));
		assertNotNull("back home", host.runUntil(MainActivity2.class, 5000));
	}

	@Test
	public void aPhoneCallEndsTheShow() throws Exception {
		CreateRoomActivity live = startLive("今晚唱歌");
		mViewer = new RoomPeer(10001, LIVE_ROOM);
		// The new call state reaches the app's phone listener at once. The end view is checked
		// with no host.run in between.
		shadowOf((TelephonyManager) live.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNotNull("the end view", shown(RoomLiveFinishedView.class));
		assertEquals("the viewer sees the anchor leave the mic", 10002L, mViewer.await(1011).readLong());
	}

	@Test
	public void theCreateDialogsCloseCancelsTheLive() throws Exception {
		click(openCreateDialog().findViewById(R.id.img_close_room));
		assertNotNull("back home", host.runUntil(MainActivity2.class, 5000));
		// A room id of 0 means the app is in no room after the close.
		assertEquals(0, LiveRoomManager.roomID);
	}
}
