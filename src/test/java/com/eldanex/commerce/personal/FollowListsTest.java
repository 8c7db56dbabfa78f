/*
 * Before each test, 25 extra users who follow 10002 and 10003 are added to the store. The first
 * test pages the fan list, follows the last fan and then unfollows someone from the follow list.
 * The second opens a followed user's profile page and switches between that user's follows and
 * fans. follows() reads the store directly, so those checks look at saved data and not at the
 * screen.
 */
package com.eldanex.commerce.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.ui.AttentionFansActivity;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G4 and G5: the follow and fan lists of the Mine page, and someone's profile page. */
public class FollowListsTest extends PersonalTestBase {

	/** 25 more fans of 10002 (and of 10003), so a fan list has two pages of 20. */
	@Before
	public void moreFans() throws Exception {
		// Puts go straight into the array the store returns, so the counts below include these
		// users.
		JSONArray users = Store.get().array("users.json");
		// Ids run from 20001 to 20025 and names from 粉丝1 to 粉丝25.
		for (int i = 1; i <= 25; i++) {
			users.put(new JSONObject().put("guagua_id", 20000 + i).put("guagua_name", "粉丝" + i).put("gender", "女")
					.put("follows", new JSONArray().put(10002).put(10003)));
		}
	}

	/**
	 * True when uid's follows array holds other; the user must have a follows array, since its
	 * length is read unchecked.
	 */
	private static boolean follows(long uid, long other) {
		JSONArray follows = Store.get().user(uid).optJSONArray("follows");
		for (int i = 0; i < follows.length(); i++) {
			if (follows.optLong(i) == other) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theFanListLoadsItsNextPageAtTheEndAndFollowsTheFollowListUnfollows() throws Exception {
		MainActivity2 main = openMine("10002", "pass10002");
		click(main, R.id.layout_tabmain_personal_follow);
		AttentionFansActivity fans = screen(AttentionFansActivity.class);
		final RecyclerView list = (RecyclerView) fans.findViewById(R.id.rv_attention_list);
		// A page holds 20 rows.
		until("the first page of fans", 10000, () -> list.getAdapter().getItemCount() == 20);
		list.smoothScrollToPosition(19);
		// 26 = 20 + 6: the 25 added fans plus one fan already in the store, so the second page
		// brings 6 more.
		until("the second page after scrolling to the end", 10000, () -> list.getAdapter().getItemCount() == 26);
		list.smoothScrollToPosition(25);
		until("the last fan in view", 5000, () -> shows("粉丝25"));

		// Position 25 is the last row, 粉丝25, whose id is 20025.
		View last = list.findViewHolderForAdapterPosition(25).itemView;
		click(last.findViewById(R.id.iv_follow));
		until("粉丝25 followed", 10000, () -> follows(10002, 20025));
		assertEquals(View.VISIBLE, last.findViewById(R.id.iv_followed).getVisibility());

		fans.onBackPressed();
		click(main, R.id.layout_tabmain_personal_attention);
		final RecyclerView followList = (RecyclerView) screen(AttentionFansActivity.class).findViewById(R.id.rv_attention_list);
		// The follow list now holds both the earlier 管理员 and the fan just followed.
		until("the follow list", 10000, () -> shows("管理员") && shows("粉丝25"));
		// The first row is taken to be 管理员 (10003); the wait below checks in the store that this
		// follow is gone.
		click(followList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_followed));
		until("管理员 unfollowed", 10000, () -> !follows(10002, 10003));
		// Unfollowing one user leaves the other follow in place.
		assertTrue(follows(10002, 20025));
	}

	@Test
	public void aRowOpensThatPersonsPageWithTheirFollowsAndFans() throws Exception {
		MainActivity2 main = openMine("10002", "pass10002");
		click(main, R.id.layout_tabmain_personal_attention);
		screen(AttentionFansActivity.class);
		until("the follow list", 10000, () -> shows("管理员"));
		clickText("管理员");

		PersonalMainActivity page = screen(PersonalMainActivity.class);
		// 10003 follows 小红; 小红 and the 25 fans follow 10003
		until("管理员's page and follows", 10000, () -> shows("ID：10003") && shows("26") && shows("小红"));
		assertTrue(shows("个人主页"));
		// The page opens on the follows, so no fan names show yet.
		assertFalse(shows("粉丝1"));
		click(page, R.id.layout_tabmain_personal_follow);
		until("管理员's fans", 10000, () -> shows("粉丝1"));
		click(page, R.id.layout_tabmain_personal_attention);
		until("管理员's follows again", 10000, () -> shows("主播小红") && !shows("粉丝1"));
	}
}
