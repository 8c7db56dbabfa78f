/*
 * Covers the home shell after sign-in: the requests, SDK setup and alarm at start-up; switching
 * the bottom tabs and the square's tabs, with the texts each page shows; paging, refreshing and
 * opening a category in the room list; the quit question on back; and the upgrade prompt.
 * awaitShown checks page texts by polling a page for up to ten seconds until inOrder, with
 * indexFrom, finds the expected texts as an ordered subsequence. Edits to the Store before signIn
 * add rooms or change the offered version.
 */
package com.eldanex.commerce.home;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.dialog.PromptDialog;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.logic.GiftManager;
import com.eldanex.commerce.service.SensitiveUpdateService;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.MainSquare2;
import com.eldanex.commerce.ui.home.RoomTypeListActivity;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.ui.page.TabDisplay;
import com.eldanex.commerce.widget.PullToRefreshView;
import com.eldanex.commerce.widget.TabBarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home shell from the start: its start-up requests, its tabs and lists, and back. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest extends HomeTestBase {

	@Test
	public void startUpRequestsRun() throws Exception {
		signIn("10001", "pass10001");
		// All six start-up requests are awaited together, so the order they go out in does not
		// matter.
		until("the user info, channel, package, gift list, version and offline message requests", 10000, () ->
				!requests("portal.example/user/v2/getuserinfo.do").isEmpty()
						&& !requests("portal.example/index/getchannel.do").isEmpty()
						&& !requests("portal.example/activity/showpackage.do").isEmpty()
						&& !requests("portal.example/gift/giftlist.do").isEmpty()
						&& !requests("portal.example/system/checkversion.do").isEmpty()
						&& !requests("portal.example/message/getofflinemsg.do").isEmpty());
		assertTrue(requests("portal.example/index/getchannel.do").get(0).contains("userid=10001"));
		// The live SDK must hold the same mcheck as UserManager once setup finishes.
		until("the live SDK set up with the signed-in user", 10000,
				() -> UserManager.getMeck().equals(LiveSDKManager.getInstance().getMeck()));
		until("the gifts listed", 10000, () -> !GiftManager.getInstance().getGiftList().isEmpty());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull("the sensitive-word update alarm", alarm);
		// An interval of 3600 * 1000 ms repeats the sensitive-word update every hour.
		assertEquals(3600 * 1000L, alarm.interval);
		assertEquals(SensitiveUpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchAndListsShowTheStandInsItems() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		TabBarLayout tabs = (TabBarLayout) main.findViewById(R.id.tabGroup);
		// Visiting 3, 1, 2 and then 0 leaves each tab from a different one and ends on the square.
		for (int i : new int[] {3, 1, 2, 0}) {
			click(tabs.getChildAt(i));
			assertEquals(i, main.getTabDisplay().getCurrentItem());
			assertTrue(tabs.getChildAt(i).isSelected());
			assertTrue(main.findPagement(i).isResumed());
		}
		MainSquare2 square = (MainSquare2) main.findPagement(0);
		assertTrue("the square opens on recommend", square.getChildAt(1).isResumed());
		TabBarLayout squareTabs = (TabBarLayout) square.findViewById(R.id.barLayout);
		for (int i : new int[] {0, 2, 3, 1}) {
			click(squareTabs.getChildAt(i));
			assertTrue(squareTabs.getChildAt(i).isSelected());
			assertTrue(square.getChildAt(i).isResumed());
			// (i + 1) % 4 is the next page, so each pass also checks one page is paused; for the
			// order 0, 2, 3, 1 these are pages 1, 3, 0 and 2.
			assertFalse(square.getChildAt((i + 1) % 4).isResumed());
		}

		// follow: nobody followed yet, the recommended anchors below
		awaitShown(square.getChildAt(0), R.id.refreshView, "你还没有关注任何主播", "推荐关注", "小红", "阿杰");
		// recommend: the banner, the live anchors by audience with the recommended rooms after the second
		awaitShown(square.getChildAt(1), R.id.refreshView, "阿杰", "512在看", "点歌时间", "小红", "328在看", "音乐", "聊天", "游戏", "小雨");
		// live: by score, the category strip above
		awaitShown(square.getChildAt(2), R.id.refreshView, "全部", "最火主播", "人气主播", "新人", "328", "小红", "512", "阿杰", "46", "小雨");
		// rooms: the recommended first, then the others by audience
		awaitShown(square.getChildAt(3), R.id.refreshView, "全部房间", "音乐之声", "1200人在线", "天南地北", "880人在线", "开黑小队", "150人在线",
				"午夜电台", "640人在线", "交友大厅", "310人在线");
		// The game page, the activities page and the mine page, whose profile shows the name and
		// ID 10001.
		awaitShown(main.findPagement(1), R.id.beginGame, "飞车漂移", "开始游戏");
		awaitShown(main.findPagement(2), R.id.refreshView, "新人主播招募", "小红生日专场", "好声音决赛", "赛车小游戏");
		awaitShown(main.findPagement(3), R.id.dzsv_scrollView, "小明", "ID：10001");
	}

	@Test
	public void roomListPagesAndRefreshesAndOpensACategory() throws Exception {
		// more rooms than a page holds
		JSONArray rooms = Store.get().object("portal-rooms.json").getJSONArray("rooms");
		// Adds rooms 6100001 to 6100020 in category 2, with online counts from 99 for room 1 down
		// to 80 for room 20, so more rooms exist than the first page of 20 can hold.
		for (int i = 1; i <= 20; i++) {
			rooms.put(new JSONObject().put("room_id", 6100000 + i).put("room_name", "小房间" + i).put("guagua_id", 10003)
					.put("cate_id", 2).put("online", 100 - i));
		}
		MainActivity2 main = signIn("10001", "pass10001");
		MainSquare2 square = (MainSquare2) main.findPagement(0);
		click(((TabBarLayout) square.findViewById(R.id.barLayout)).getChildAt(3));
		PageModel roomTab = square.getChildAt(3);
		awaitShown(roomTab, R.id.refreshView, "全部房间", "音乐之声", "天南地北", "开黑小队", "午夜电台", "交友大厅", "小房间1");
		RecyclerView list = (RecyclerView) roomTab.findViewById(R.id.recyclerView);
		until("the first page of 20 rooms", 5000, () -> list.getAdapter().getItemCount() >= 20);
		// The first load asks for page=1.
		assertTrue(requests("portal.example/room/v2/recroomlist.do").get(0).contains("page=1"));

		// Scrolling far past the end reaches the bottom, which makes the list ask for page 2.
		list.scrollBy(0, 100000);
		until("the second page asked for", 5000, () -> requests("portal.example/room/v2/recroomlist.do").toString().contains("page=2"));
		until("the last room shown", 5000, () -> {
			// The list scrolls to its last item on each poll because items from page 2 are added
			// after the first scroll.
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return textsOf(list).contains("小房间20");
		});

		// pulling down loads the reservations and the categories too
		list.scrollToPosition(0);
		// The list is scrolled back to its top before the pull, since pullDown drags from the top.
		host.run(0);
		pullDown((PullToRefreshView) roomTab.findViewById(R.id.refreshView));
		// Two page=1 requests mean the first load plus the refresh from the pull.
		until("the list asked again from its first page", 5000, () -> requests("portal.example/room/v2/recroomlist.do")
				.stream().filter(r -> r.contains("page=1")).count() == 2);
		until("the categories", 5000, () -> textsOf(list).contains("聊天"));
		View chat = withText(list, "聊天");
		// Climbs from the category text to its cell, the view with id rl_room_type, which takes
		// the click.
		while (chat.getId() != R.id.rl_room_type) {
			chat = (View) chat.getParent();
		}
		click(chat);
		RoomTypeListActivity category = host.runUntil(RoomTypeListActivity.class, 5000);
		assertNotNull(category);
		RecyclerView categoryList = (RecyclerView) category.findViewById(R.id.recyclerView);
		// 22 chat rooms are the two category-2 rooms already in the Store plus the 20 added above.
		until("the chat rooms", 5000, () -> categoryList.getAdapter().getItemCount() == 22);
		List<String> shown = textsOf(categoryList);
		// Sorted by audience: 880, then 310, then the added room 1 with 99.
		assertEquals(Arrays.asList("天南地北", "880", "交友大厅", "310", "小房间1", "99"), shown.subList(0, 6));
		assertFalse(shown.contains("音乐之声"));
		assertTrue("the category's name as title", textsOf(category.getWindow().getDecorView()).contains("聊天"));
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		main.onBackPressed();
		Dialog ask = shownDialog();
		assertNotNull("a question", ask);
		assertTrue(textsOf(ask.getWindow().getDecorView()).contains(main.getString(R.string.live_home_quit_app_confirm)));
		click(ask.findViewById(R.id.g_alert_dialog_negative));
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		// Choosing the negative button closes the question, and the activity and process both stay
		// alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		main.onBackPressed();
		click(shownDialog().findViewById(R.id.g_alert_dialog_positive));
		assertTrue(main.isFinishing());
		// Confirming finishes the activity and also kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void upgradePromptWhenANewerVersionIsOffered() throws Exception {
		// Version 1.1 is offered as newer; with "1.0" in the test below, no prompt appears.
		Store.get().object("portal-settings.json").getJSONObject("version").put("ver", "1.1");
		MainActivity2 main = signIn("10001", "pass10001");
		until("the upgrade prompt", 10000, () -> dialogTexts().contains(main.getString(R.string.tips_have_new_version_release)));
		// The apk is downloaded once before the prompt asks to install it.
		assertTrue(requests("portal.example/download/live.apk").size() == 1);
		Intent install = tapToScreen(shownDialog().findViewById(R.id.button));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent points at the downloaded package file, which must not be empty.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void noUpgradePromptForTheSameVersion() throws Exception {
		Store.get().object("portal-settings.json").getJSONObject("version").put("ver", "1.0");
		signIn("10001", "pass10001");
		until("the version check", 10000, () -> !requests("portal.example/system/checkversion.do").isEmpty());
		// One more second after the version check leaves time for any late prompt before the
		// dialogs are checked.
		host.run(1000);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof PromptDialog);
		}
		assertTrue(requests("portal.example/download/live.apk").isEmpty());
	}

	/** Waits until the page (the one holding the view of that id) shows these texts in this order. */
	private void awaitShown(PageModel page, int viewId, String... texts) throws Exception {
		// Climbs from the view with that id to the page's root, the child of the TabDisplay, so
		// texts from the whole page are read.
		View view = page.findViewById(viewId);
		while (!(view.getParent() instanceof TabDisplay)) {
			view = (View) view.getParent();
		}
		List<String> shown = null;
		// Reads the page's texts every 50 ms of host time until ten seconds of wall time pass; the
		// failure message reports the last texts seen.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; host.run(50)) {
			shown = textsOf(view);
			if (inOrder(shown, texts)) {
				return;
			}
		}
		fail(page.getClass().getSimpleName() + " shows " + shown + ", not " + String.join(", ", texts));
	}

	private static boolean inOrder(List<String> shown, String... texts) {
		// Each text is searched for only after the previous match. For example, A then B in [B, A,
		// B] matches A at 1 and B at 2, so the check is true; a text repeated in the list of
		// expected texts needs separate occurrences on the page.
		int at = -1;
		for (String text : texts) {
			at = indexFrom(shown, text, at + 1);
			if (at < 0) {
				return false;
			}
		}
		return true;
	}

	private static int indexFrom(List<String> list, String text, int from) {
		// A linear search that starts at from; it returns -1 when the text is absent or from is
		// past the end.
		for (int i = from; i < list.size(); i++) {
			if (list.get(i).equals(text)) {
				return i;
			}
		}
		return -1;
	}
}
