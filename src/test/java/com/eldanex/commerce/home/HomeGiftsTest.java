/*
 * Drives the home screen through the daily sign-in dialog and the gift package dialog, for user
 * 10001. Each test waits for a dialog, taps it, and then checks three things: the requests sent to
 * the portal's draw endpoints, the red dots on the mine tab, and the user JSON the Store holds.
 * package2001 reads the count of goods 2001 from that JSON, so each draw's reward can be checked
 * as a number.
 */
package com.eldanex.commerce.home;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.dialog.ParcelGiftDialog;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.MainSquare2;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.widget.SignInDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily sign-in and the "88" gift package, from the home. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeGiftsTest extends HomeTestBase {

	@Test
	public void signInShowsTheDaysAndDrawsOne() throws Exception {
		JSONObject user = Store.get().user(10001);
		// Marking pkg88 as received before sign-in keeps the gift package dialog, which the next
		// test sees for a new user, out of the way of the sign-in dialog.
		user.put("packages_received", new JSONArray().put("pkg88"));
		MainActivity2 main = signIn("10001", "pass10001");
		PageModel recommend = ((MainSquare2) main.findPagement(0)).getChildAt(1);
		View signButton = recommend.findViewById(R.id.iv_sing_btn);
		assertEquals(View.VISIBLE, signButton.getVisibility());
		click(signButton);
		until("the sign-in days", 10000, () -> shownDialog() instanceof SignInDialog);
		Dialog dialog = shownDialog();
		RecyclerView days = (RecyclerView) dialog.findViewById(R.id.rcl_sign);
		host.run(0);
		List<String> shown = textsOf(days);
		// The first eight texts pair each day's label with its reward, days one to four, in order;
		// day seven is only required to be somewhere in the list.
		assertEquals(Arrays.asList("第一天", "+5", "第二天", "+100", "第三天", "+5", "第四天", "+200"), shown.subList(0, 8));
		assertTrue(shown.contains("第七天"));

		click(days.getChildAt(1).findViewById(R.id.rl_gif_container));
		// The half-second wait gives a day-2 draw time to go out, so the empty check below means
		// it was never sent.
		host.run(500);
		assertTrue("day 2 is not to be drawn yet", requests("portal.example/activity/drawsignin.do").isEmpty());
		click(days.getChildAt(0).findViewById(R.id.rl_gif_container));
		// The mine tab's red dot turning visible is what marks the day-1 draw as finished.
		until("the draw", 10000, () -> main.findViewById(R.id.iv_mine_red_point).getVisibility() == View.VISIBLE);
		assertTrue(requests("portal.example/activity/drawsignin.do").get(0).contains("singin_id=1"));
		assertEquals(1, user.optInt("sign_streak"));
		// The count is "5" because day one's reward of +5 is added to a package that held no goods
		// 2001 before.
		assertEquals("5", package2001(user));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				PreferencesUtils.getSharePrefStr(main, "sign", "10001"));
		host.run(0);
		// Day 1's background switches to the signed drawable once the list is laid out again.
		assertEquals("day 1 drawn", R.drawable.sign_item_bg_signed,
				shadowOf(((ImageView) days.getChildAt(0).findViewById(R.id.iv_item_bg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void waitingPackageShowsAndIsDrawnWhenDismissed() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		until("the gift package", 10000, () -> shownDialog() instanceof ParcelGiftDialog);
		Dialog dialog = shownDialog();
		// Both dots stay hidden while the package is still waiting, so their later showing is
		// caused by the draw.
		assertEquals(View.GONE, main.findViewById(R.id.iv_mine_red_point).getVisibility());
		assertEquals(View.GONE, main.findPagement(3).findViewById(R.id.iv_package_red_point).getVisibility());
		click(dialog.findViewById(R.id.image_view));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.promptView).getVisibility());
		assertTrue(dialog.isShowing());
		// Tapping only shows the prompt; the draw request is sent when the dialog goes away.
		assertTrue(requests("portal.example/activity/drawpackage.do").isEmpty());

		// the prompt stays three seconds
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Three seconds on the main looper close the dialog, and that dismissal starts the draw.
		assertFalse(dialog.isShowing());
		until("the dots on mine", 10000, () -> main.findViewById(R.id.iv_mine_red_point).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findPagement(3).findViewById(R.id.iv_package_red_point).getVisibility());
		assertTrue(requests("portal.example/activity/drawpackage.do").get(0).contains("packageid=pkg88"));
		JSONObject user = Store.get().user(10001);
		assertEquals("pkg88", user.getJSONArray("packages_received").getString(0));
		// "8" is the goods 2001 count that the pkg88 package alone puts into the user's package
		// list.
		assertEquals("8", package2001(user));
	}

	@Test
	public void refusedPackageDrawIsTriedThreeTimesMore() throws Exception {
		signIn("10001", "pass10001");
		until("the gift package", 10000, () -> shownDialog() instanceof ParcelGiftDialog);
		Dialog dialog = shownDialog();
		synchronized (Store.get()) {
			// taken meanwhile on another device
			Store.get().user(10001).put("packages_received", new JSONArray().put("pkg88"));
		}
		click(dialog.findViewById(R.id.image_view));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Four requests are the first refused draw plus three more tries.
		until("the draws", 10000, () -> requests("portal.example/activity/drawpackage.do").size() == 4);
		host.run(1000);
		// One more second with still four requests shows the tries stop after the third.
		assertEquals(4, requests("portal.example/activity/drawpackage.do").size());
	}

	/**
	 * Returns goodsnum of the first entry whose goodsid is "2001", as text, or null when no entry
	 * matches; getJSONArray throws JSONException if the user has no "package" key.
	 */
	private static String package2001(JSONObject user) throws Exception {
		JSONArray gifts = user.getJSONArray("package");
		for (int i = 0; i < gifts.length(); i++) {
			if ("2001".equals(gifts.getJSONObject(i).optString("goodsid"))) {
				return gifts.getJSONObject(i).optString("goodsnum");
			}
		}
		return null;
	}
}
