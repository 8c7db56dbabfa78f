/*
 * Signs in as user 10001 and taps each home entry that leads to another screen: banner pages,
 * activity pictures, the game tab's button, the rank strip and the follow list. The tapped screen
 * is never opened. tapToScreen returns the Intent the app asked for, and the assertions read its
 * target class and the extra that carries a URL, an anchor, a room or a user id. Edits to the
 * Store before sign-in shape what the lists show, such as whom 10001 follows or which anchors are
 * forbidden.
 */
package com.eldanex.commerce.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.MainSquare2;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.lib.widget.PageAutoView;
import com.eldanex.commerce.widget.PullToRefreshView;
import com.eldanex.commerce.widget.TabBarLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What a banner, an activity, the game tab, the rank strip and a follow open: a web page, a live, a PC room or a profile. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTargetsTest extends HomeTestBase {

	@Test
	public void bannerOpensItsWebPageLiveOrRoom() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		PageModel recommend = ((MainSquare2) main.findPagement(0)).getChildAt(1);
		PageAutoView banner = (PageAutoView) recommend.findViewById(R.id.pageView);
		// Three banner pages must be loaded because the taps below use indices 0 to 2.
		until("the banners", 10000, () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);

		Intent web = tapToScreen(bannerPage(banner, 0));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://page.live.example/app/recruit.html", web.getStringExtra(WebViewActivity.URL));

		Intent live = tapToScreen(bannerPage(banner, 1));
		assertEquals(LivePageActivity.class.getName(), live.getComponent().getClassName());
		// The live screen gets the anchor as a HomeAnchor extra under "main"; 10002 is the live
		// anchor behind the second banner.
		assertEquals("10002", ((HomeAnchor) live.getExtras().get("main")).guagua_id);

		assertRoom(tapToScreen(bannerPage(banner, 2)), 6000001, "音乐之声");
	}

	@Test
	public void activityOpensItsWebPageLiveOrRoom() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		click(((TabBarLayout) main.findViewById(R.id.tabGroup)).getChildAt(2));
		RecyclerView list = (RecyclerView) main.findPagement(2).findViewById(R.id.recyclerView);
		until("the activities", 10000, () -> withText(list, "赛车小游戏") != null);

		Intent game = tapToScreen(activityImage(list, "赛车小游戏"));
		assertEquals(WebViewActivity.class.getName(), game.getComponent().getClassName());
		// The expected URL embeds the current mcheck from UserManager, read at run time, next to
		// uid 10001.
		assertEquals("http://game.service.example/pcvs/vc/mcar?uid=10001&mcheck=" + UserManager.getMeck() + "&mid=1",
				game.getStringExtra(WebViewActivity.URL));

		Intent live = tapToScreen(activityImage(list, "小红生日专场"));
		assertEquals(LivePageActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("10002", ((HomeAnchor) live.getExtras().get("main")).guagua_id);

		assertRoom(tapToScreen(activityImage(list, "好声音决赛")), 6000001, "音乐之声");
	}

	@Test
	public void gameTabOpensTheGamePage() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		click(((TabBarLayout) main.findViewById(R.id.tabGroup)).getChildAt(1));
		Intent game = tapToScreen(main.findPagement(1).findViewById(R.id.beginGame));
		assertEquals(WebViewActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://game.service.example/pcvs/vc/mcar?uid=10001&mcheck=" + UserManager.getMeck() + "&mid=1",
				game.getStringExtra(WebViewActivity.URL));
		// The default of true makes a missing extra fail, so the game page must be asked for with
		// its title hidden.
		assertFalse(game.getBooleanExtra("show_title", true));
	}

	/** Opens the square's tab and waits for its rank strip. */
	private PageModel openRankTab(MainSquare2 square, int tab) throws Exception {
		click(((TabBarLayout) square.findViewById(R.id.barLayout)).getChildAt(tab));
		PageModel page = square.getChildAt(tab);
		// The square's page index matches its tab's index in the bar, so getChildAt(tab) is the
		// page just opened.
		until("the rank strip", 10000, () -> withText(page.findViewById(R.id.recyclerView), "主播榜") != null);
		return page;
	}

	@Test
	public void rankStripOpensTheRankPage() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		MainSquare2 square = (MainSquare2) main.findPagement(0);
		// Square tabs 2 and 3 both carry the rank strip, and each must lead to the same rank page.
		for (int tab : new int[] {2, 3}) {
			PageModel page = openRankTab(square, tab);
			Intent rank = tapToScreen(itemWithText(page.findViewById(R.id.tc_rank), "主播榜"));
			assertEquals(WebViewActivity.class.getName(), rank.getComponent().getClassName());
			assertEquals("http://service.mobile.example/static/zhouxing_qixi/index.html?type=receiveBean", rank.getStringExtra(WebViewActivity.URL));
		}
	}

	@Test
	public void rankStripShowsWithTwoRankedAnchors() throws Exception {
		// a rank reply of only two anchors (the others forbidden) leaves the strip shown, without a crash
		Store.get().user(10006).put("accountStatus", 200);
		Store.get().user(10007).put("accountStatus", 200);
		MainActivity2 main = signIn("10001", "pass10001");
		MainSquare2 square = (MainSquare2) main.findPagement(0);
		for (int tab : new int[] {2, 3}) {
			PageModel page = openRankTab(square, tab);
			// The request count below has to be exactly one, so the new listAnchorIcon request
			// from the pull is kept apart from the one sent when the tab opened.
			markRequests();
			pullDown((PullToRefreshView) page.findViewById(R.id.refreshView));
			until("the anchor rank asked again", 5000, () -> requests("stats.example/acsReader_rank/listAnchorIcon.do").size() == 1);
			View strip = page.findViewById(R.id.tc_rank);
			// The strip turns from the anchor rank to the user rank and back, each within seven
			// seconds, even with only two anchors ranked.
			until("the strip turned to the user rank", 7000, () -> withText(strip, "富豪榜") != null);
			until("and back to the anchor rank", 7000, () -> withText(strip, "主播榜") != null);
		}
	}

	@Test
	public void followTabOpensALiveAnchorAndTheProfileOfAnOfflineOne() throws Exception {
		// 10007 is followed before 10002, but the expected list puts the live 10002 with its
		// audience text "328在看" above the offline 10007.
		Store.get().user(10001).put("follows", new JSONArray().put(10007).put(10002));
		MainActivity2 main = signIn("10001", "pass10001");
		MainSquare2 square = (MainSquare2) main.findPagement(0);
		click(((TabBarLayout) square.findViewById(R.id.barLayout)).getChildAt(0));
		View list = square.getChildAt(0).findViewById(R.id.recyclerView);
		until("the live follow with its audience, then the offline one, then the recommended", 10000, () -> {
			List<String> shown = textsOf(list);
			// Holds only once the live follow's audience text, then the offline anchor after it,
			// and the recommended anchor are all on screen.
			return shown.contains("328在看") && shown.indexOf("大伟") > shown.indexOf("328在看") && shown.contains("小雨");
		});

		Intent live = tapToScreen(itemWithText(list, "小红"));
		assertEquals(LivePageActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("10002", ((HomeAnchor) live.getExtras().get("main")).guagua_id);

		Intent profile = tapToScreen(itemWithText(list, "大伟"));
		assertEquals(PersonalMainActivity.class.getName(), profile.getComponent().getClassName());
		// The profile gets the user id as a long extra; the default 0 makes a missing extra fail.
		assertEquals(10007, profile.getLongExtra("userId", 0));

		View recommended = itemWithText(list, "小雨");
		// Among the recommended anchors, the live one shows its live mark, and tapping its head
		// opens the live of 10006.
		assertEquals("a recommended live anchor's live mark", View.VISIBLE, recommended.findViewById(R.id.iv_live).getVisibility());
		Intent recommendedLive = tapToScreen(recommended.findViewById(R.id.sdv_anchor_head));
		assertEquals(LivePageActivity.class.getName(), recommendedLive.getComponent().getClassName());
		assertEquals("10006", ((HomeAnchor) recommendedLive.getExtras().get("main")).guagua_id);
	}

	/**
	 * Checks that the Intent opens RoomActivity and that its RoomDetailInfo extra "roomDetail" has
	 * the given id and name.
	 */
	private static void assertRoom(Intent room, int roomId, String name) {
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		RoomDetailInfo detail = (RoomDetailInfo) room.getExtras().get("roomDetail");
		assertEquals(roomId, detail.room_id);
		assertEquals(name, detail.room_name);
	}

	/** Turns the banner to a page and gives the page shown. */
	private View bannerPage(PageAutoView banner, int index) throws Exception {
		// The ViewPager is the banner's first child; jumping to the page without smooth scrolling
		// sets its scroll straight away.
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		pager.setCurrentItem(index, false);
		host.run(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page shown is the child whose left edge equals the pager's scrollX; for example,
			// with pages w wide, page 2 starts at 2w and the scroll is 2w.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no child lines up with the scroll, for example when the pager has not laid
		// out yet.
		throw new AssertionError("no banner page shown");
	}

	/** The picture of the activity with this title. */
	private static View activityImage(RecyclerView list, String title) {
		// The picture, not the title, is the tap target that opens the activity.
		return itemWithText(list, title).findViewById(R.id.image);
	}
}
