/*
 * Walks the paying flows of account 10001: the recharge screen from the Mine tab, and the VIP
 * screen opened through the room callback. It also covers the pay-method chooser, reached from a
 * banner added to the discover page's activity data. Each payment goes through HeepayAnswer, which
 * a test switches to paid. Orders are then read back from the billing data in the Store to check
 * what the app asked for. A fail screen's retry must land on the very screen the payment started
 * from. A server amount that differs from the app's leaves the user on the VIP screen.
 */
package com.eldanex.commerce.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.personal.RechargeFailActivity;
import com.eldanex.commerce.ui.personal.RechargeOKActivity;
import com.eldanex.commerce.ui.personal.RechargeVipFailActivity;
import com.eldanex.commerce.ui.personal.RechargeVipOkActivity;
import com.eldanex.commerce.wxapi.OpenVipActivity;
import com.eldanex.commerce.wxapi.WXPayEntryActivity;
import com.eldanex.pingguocommerce.ui.personal.RechargeActivityV2;
import com.heepay.plugin.api.HeepayAnswer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Recharge (H1, H2), open VIP (H3) and the pay-method chooser (H4), from the home after signing in. */
public class RechargeTest extends AppTestBase {

	@After
	public void unpaid() {
		// Puts payment back to unpaid after each test, since some tests switch it to paid and the
		// others expect unpaid.
		HeepayAnswer.unpaid();
	}

	@Test
	public void rechargeFromMine() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		click(((ViewGroup) main.findViewById(R.id.tabGroup)).getChildAt(3));
		click(main, R.id.layout_tabmain_personal_gold_coin);
		WXPayEntryActivity pay = host.runUntil(WXPayEntryActivity.class, 5000);
		assertNotNull("the recharge screen", pay);
		// The six fixed tiers of the recharge screen.
		for (String tier : new String[] {"￥6", "￥18", "￥58", "￥128", "￥298", "￥598"}) {
			assertTrue(tier, shows(tier));
		}

		type(pay, R.id.et_recharge_pay, "5");
		click(pay, R.id.btn_recharge_pay);
		// 5 is under the 10 yuan minimum, so the toast shows and no order is created.
		assertEquals("充值金额至少为10元", ShadowToast.getTextOfLatestToast());
		assertEquals(0, orders().length());

		type(pay, R.id.et_recharge_pay, "12");
		// Typing the amount updates the count before paying. 12 yuan shows 24,000, the same 2000
		// per yuan that turns 598 into 1196000 below.
		assertTrue("the beans 12 yuan buy", shows("24,000聚币"));
		click(pay, R.id.btn_recharge_pay);
		assertNotNull("unpaid: the fail screen", host.runUntil(RechargeFailActivity.class, 10000));
		JSONObject order = orders().getJSONObject(0);
		assertEquals(10001, order.getLong("guagua_id"));
		assertEquals(12, order.getInt("rmbAmount"));
		assertFalse(order.getBoolean("paid"));
		// Retry must bring back the same recharge screen instance, not a new one.
		click(host.top(), R.id.layout_recharge_countinue);
		assertSame("retry: back on the same recharge screen", pay, host.top());

		HeepayAnswer.paid();
		// The sixth row of the tier list is the ￥598 tier, as the OK screen's 598元 confirms.
		click(((RecyclerView) pay.findViewById(R.id.listview_recharge_gradient)).getChildAt(5));
		assertNotNull("paid: the OK screen", host.runUntil(RechargeOKActivity.class, 10000));
		assertTrue(shows("598元") && shows("1196000"));
	}

	@Test
	public void openVipFromRoom() throws Exception {
		signIn("10001", "pass10001");
		// the multi-mic room's VIP icon (MessageView iv_vip) asks the home this way
		LiveSDKManager.getInstance().getmRoomCallBack().openVip(6000001);
		OpenVipActivity vip = host.runUntil(OpenVipActivity.class, 5000);
		assertNotNull("the VIP screen", vip);

		click(vip, R.id.btn_recharge_red);
		assertNotNull("unpaid: the fail screen", host.runUntil(RechargeVipFailActivity.class, 10000));
		JSONObject order = orders().getJSONObject(0);
		assertEquals("vip", order.getString("kind"));
		// The VIP order is 200 yuan and carries, as a string, the room id that openVip was given.
		assertEquals(200, order.getInt("rmbAmount"));
		assertEquals("6000001", order.getString("roomId"));
		click(host.top(), R.id.layout_vip_retry);
		assertSame("retry: back on the VIP screen", vip, host.top());

		HeepayAnswer.paid();
		click(vip, R.id.btn_recharge_red);
		assertNotNull("paid: the OK screen", host.runUntil(RechargeVipOkActivity.class, 10000));
	}

	@Test
	public void orderOfAnotherAmountIsNotPaid() throws Exception {
		// Raises the server's VIP price to 300 while the app still asks for its own amount, so the
		// order's answer is the amount error.
		Store.get().object("portal-billing.json").getJSONObject("vip").put("price", 300);
		HeepayAnswer.paid();
		signIn("10001", "pass10001");
		LiveSDKManager.getInstance().getmRoomCallBack().openVip(6000001);
		OpenVipActivity vip = host.runUntil(OpenVipActivity.class, 5000);
		click(vip, R.id.btn_recharge_red);
		until("the order's answer", 10000, () -> ShadowToast.showedToast("服务器金额有误"));
		// Gives a late result screen time to open before checking that none did.
		host.run(300);
		assertSame("no payment, no result screen", vip, host.top());
	}

	@Test
	public void chooserFromDiscoverBanner() throws Exception {
		// first on the discover page, a banner with the web command to recharge 30 yuan
		JSONArray acts = Store.get().array("portal-activities.json");
		// JSONArray has no insert, so each entry moves up one index. The copy runs from the end so
		// no entry is overwritten before it is copied, which leaves slot 0 free for the banner.
		for (int i = acts.length(); i > 0; i--) {
			acts.put(i, acts.get(i - 1));
		}
		acts.put(0, new JSONObject().put("activity_id", "104").put("title", "充值有礼").put("desc", "充值送礼")
				.put("act_type", "guagua::4::30091::1::::104::30").put("type", "1")
				.put("places", new JSONArray().put("square")));
		MainActivity2 main = signIn("10001", "pass10001");
		click(((ViewGroup) main.findViewById(R.id.tabGroup)).getChildAt(2));
		until("the banner", 10000, () -> banner(main.getWindow().getDecorView()) != null);
		click(banner(main.getWindow().getDecorView()));
		assertNotNull("the chooser", host.runUntil(RechargeActivityV2.class, 5000));

		click(host.top(), R.id.button_wechat_pay);
		RechargeOrderActivity order = host.runUntil(RechargeOrderActivity.class, 5000);
		assertNotNull("the order screen", order);
		// The chooser passes the amount on, showing 45000 for the 30 yuan charge checked below.
		until("the amount asked filled in", 5000, () -> shows("45000金币"));
		click(order, R.id.btn_recharge);
		assertNotNull("unpaid: the fail screen", host.runUntil(RechargeFailActivity.class, 10000));
		JSONObject made = Store.get().object("sdk-records.json").getJSONArray("orders").getJSONObject(0);
		assertEquals(30, made.getInt("charge"));
		assertEquals("unpaid", made.getString("state"));
		// The incorrect-amount tip was not shown for this order.
		assertFalse("the chooser takes no other order for its own",
				ShadowToast.showedToast(host.app().getString(R.string.tips_service_incorrect_amount_fail)));
	}

	private static JSONArray orders() throws Exception {
		return Store.get().object("portal-billing.json").getJSONArray("orders");
	}

	/** The picture of the "充值有礼" banner item. */
	private static View banner(View view) {
		// Searches depth-first for the text view titled 充值有礼. From there it climbs parents to the
		// nearest one holding an R.id.image view and returns that view. Any other view yields null
		// unless a child's subtree finds the title.
		if (view instanceof TextView && "充值有礼".contentEquals(((TextView) view).getText())) {
			View item = view;
			while (item.findViewById(R.id.image) == null) {
				item = (View) item.getParent();
			}
			return item.findViewById(R.id.image);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = banner(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
