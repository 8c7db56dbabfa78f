/*
 * Drives the search screen from a signed-in home through real clicks, then checks both the rows
 * shown and the result-list requests the app recorded. The first test adds twelve users to the
 * Store's users.json so that a search for "小" spans two pages. It also writes another user's
 * history file, pages through the results to the end, and reopens search to check which saved keys
 * appear. The second test checks where each search icon and a tapped row lead, using the Intents
 * that tapToScreen returns. The third test sends two keywords back to back and checks that only
 * the later one's rows remain.
 */
package com.eldanex.commerce.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.SearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Search from the home: the user's own history, the stand-in's results page by page, and where a result leads. */
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTest extends HomeTestBase {

	@Test
	public void searchKeepsHistoryPerUserAndPagesResults() throws Exception {
		// Adding these twelve matches to the three existing ones gives 15 results for "小". That is
		// 10 rows on page 0 and the remaining 5 on page 1, which is what the item-count waits
		// below expect.
		for (int i = 1; i <= 12; i++) {
			Store.get().array("users.json").put(new JSONObject().put("guagua_id", 20000 + i).put("guagua_name", "小号" + i)
					.put("gender", "男").put("follows", new org.json.JSONArray()));
		}
		MainActivity2 main = signIn("10001", "pass10001");
		// another user's history on this device
		writeHistory(new File(main.getFilesDir(), "search_history10002"), "别人的搜索");

		SearchActivity search = openSearch(main);
		View history = search.findViewById(R.id.rl_search_history_container);
		// The container stays GONE because user 10001 has no saved keys, so the history file
		// written for 10002 must not be read.
		assertEquals(View.GONE, history.getVisibility());
		type(search, R.id.et_search, "小");
		click(search, R.id.tv_search);
		RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_list);
		until("the first page", 10000, () -> results.getAdapter().getItemCount() == 10);
		// requests(...) lists the recorded calls to this path in order, so index 0 is the first
		// page.
		assertTrue(requests("portal.example/index/v2/resultlist.do").get(0).contains("page=0"));
		// The recorded entry ends with the scheme it used, so this checks that the first page went
		// over https.
		assertTrue("the key and token over TLS", requests("portal.example/index/v2/resultlist.do").get(0).endsWith(" https"));
		List<String> shown = textsOf(results);
		assertEquals(Arrays.asList("小红", "主播小红", "小雨"), shown.subList(0, 3));

		// A drag that reaches the list's bottom makes the app ask for the next page, page=1.
		dragUp(results);
		until("the second page", 10000, () -> results.getAdapter().getItemCount() == 15);
		assertTrue(requests("portal.example/index/v2/resultlist.do").get(1).contains("page=1"));
		// Scroll to the last row (index 14) and run the looper once, so that row is bound and its
		// text can be read.
		results.scrollToPosition(14);
		host.run(0);
		assertTrue(textsOf(results).contains("小号12"));
		// All 15 rows are in, so a further drag must send no request for page 2. The 500 ms run
		// gives any such request time to appear.
		dragUp(results);
		host.run(500);
		assertEquals("no page after the last", 2, requests("portal.example/index/v2/resultlist.do").size());

		// back to the home, and search again: the key is in this user's history, not the other's
		click(search, R.id.tv_search_cancel);
		search = openSearch(main);
		View keys = search.findViewById(R.id.recycler_search_history);
		assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_history_container).getVisibility());
		// Only "小" shows: the other user's key is absent.
		assertEquals(Arrays.asList("小"), textsOf(keys));
		// Tapping a saved key runs the search again, which makes the third request.
		click(itemWithText(keys, "小"));
		until("the results again", 10000, () -> requests("portal.example/index/v2/resultlist.do").size() == 3);
	}

	@Test
	public void tappedResultOpensTheProfileOrTheLive() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		// the game and discover tabs search too
		assertEquals(SearchActivity.class.getName(),
				tapToScreen(main.findPagement(1).findViewById(R.id.searchImage)).getComponent().getClassName());
		// The discover page uses the id iv_search where the game page uses searchImage.
		assertEquals(SearchActivity.class.getName(),
				tapToScreen(main.findPagement(2).findViewById(R.id.iv_search)).getComponent().getClassName());
		SearchActivity search = openSearch(main);
		type(search, R.id.et_search, "小");
		click(search, R.id.tv_search);
		RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_list);
		until("the results", 10000, () -> withText(results, "小明") != null);

		// 小明 is the signed-in user 10001, so the row opens the personal page with userId 10001 as
		// a long extra.
		Intent profile = tapToScreen(itemWithText(results, "小明"));
		assertEquals(PersonalMainActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(10001L, profile.getLongExtra("userId", 0));

		// 小红 is anchor 10002, so her row opens the live page with a HomeAnchor under "main" that
		// names room 5100002.
		Intent live = tapToScreen(itemWithText(results, "小红"));
		assertEquals(LivePageActivity.class.getName(), live.getComponent().getClassName());
		HomeAnchor anchor = (HomeAnchor) live.getExtras().get("main");
		assertEquals("10002", anchor.guagua_id);
		assertEquals("5100002", anchor.roomId);
	}

	@Test
	public void aNewKeywordWhileTheLastIsPendingShowsOnlyItsOwnResults() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		SearchActivity search = openSearch(main);
		type(search, R.id.et_search, "小");
		// the stand-in holds its answers until the second key has gone too
		synchronized (Store.get()) {
			click(search, R.id.tv_search);
			type(search, R.id.et_search, "阿杰");
			click(search, R.id.tv_search);
		}
		RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_list);
		// Two requests mean both keywords were sent, and the extra 500 ms lets both answers reach
		// the screen in whatever order.
		until("both answered", 10000, () -> requests("portal.example/index/v2/resultlist.do").size() == 2);
		host.run(500);
		assertEquals(View.VISIBLE, results.getVisibility());
		// Exactly one row means none of the "小" rows from the earlier answer survived.
		assertEquals(1, results.getAdapter().getItemCount());
		assertNotNull(withText(results, "阿杰"));
	}

	/**
	 * Taps the search icon on home page 0 and runs the app for up to 5 s until SearchActivity is
	 * on top.
	 */
	private SearchActivity openSearch(MainActivity2 main) throws Exception {
		click(main.findPagement(0).findViewById(R.id.iv_square_search));
		SearchActivity search = host.runUntil(SearchActivity.class, 5000);
		assertNotNull(search);
		return search;
	}

	/**
	 * The history file is one serialized ArrayList<String>, named "search_history" plus the user
	 * id.
	 */
	private static void writeHistory(File file, String... keys) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new ArrayList<String>(Arrays.asList(keys)));
		}
	}

	/** A slow finger dragging the list up by most of its height, then resting before it lifts. */
	private void dragUp(RecyclerView list) throws Exception {
		// All events share one down time t, and each event time is offset from it.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag starts 10 px above the bottom edge and moves up by from/12 per step. With a
		// height of 1210, from is 1200, so it moves 100 px per step and ends at 200 after ten
		// moves.
		float from = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, from - i * from / 12, 0));
		}
		// The finger lifts 1000 ms after the last move at the same spot, so its speed is about
		// zero and no fling follows. This is why the list must be IDLE afterwards.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, from - 10 * from / 12, 0));
		host.run(0);
		assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
	}
}
