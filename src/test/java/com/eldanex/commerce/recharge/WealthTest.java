/*
 * Opens My wealth from the Mine tab for an anchor and for a viewer. It waits for the balance views
 * to settle before and after the single action button. For the anchor that button withdraws,
 * lowering the bean balance and adding an entry to the withdraw record. For the viewer it
 * exchanges beans for gold, and the server's money rises by the gold shown.
 */
package com.eldanex.commerce.recharge;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.personal.PersonalDiamondActivity;
import com.eldanex.commerce.ui.personal.PersonalWithdrawRecordActivity;

import org.junit.Test;

import java.util.Arrays;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

/** My wealth (G6) from the Mine tab: an anchor withdraws and sees the record, a viewer exchanges beans for gold. */
public class WealthTest extends AppTestBase {

	@Test
	public void anchorWithdraws() throws Exception {
		PersonalDiamondActivity wealth = openWealth("10005", "pass10005");
		until("the balance", 10000, () -> text(wealth, R.id.tixian_dou).equals("260000聚豆"));
		assertEquals("100元", text(wealth, R.id.tixian_rmb_edu));

		click(wealth, R.id.btn_immediate_exchange);
		// The withdrawal takes 200000 of the 260000 beans, leaving 60000, as the record below
		// lists. The 100元 quota drops to 0元.
		until("the balance after the withdrawal", 10000, () -> text(wealth, R.id.tixian_dou).equals("60000聚豆"));
		assertEquals("0元", text(wealth, R.id.tixian_rmb_edu));

		click(wealth, R.id.right_btn);
		assertNotNull("the withdraw record", host.runUntil(PersonalWithdrawRecordActivity.class, 5000));
		until("the withdrawal listed", 10000, () -> shows("100元（200000聚豆）") && shows("审核中"));
	}

	@Test
	public void anchorWithdrawalShowsNoExchangeSuccess() throws Exception {
		// the balance refresh after a withdrawal updates the display and shows no exchange-success dialog
		PersonalDiamondActivity wealth = openWealth("10005", "pass10005");
		until("the balance", 10000, () -> text(wealth, R.id.tixian_dou).equals("260000聚豆"));
		click(wealth, R.id.btn_immediate_exchange);
		until("the balance after the withdrawal", 10000, () -> text(wealth, R.id.tixian_dou).equals("60000聚豆"));
		// Lets any dialog the balance refresh might open appear before the dialog texts are read.
		host.run(500);
		assertEquals("0元", text(wealth, R.id.tixian_rmb_edu));
		// The only dialog text is the order-confirm success, with no exchange-success dialog.
		assertEquals(Arrays.asList(wealth.getString(R.string.tips_order_conform_success)), dialogTexts());
	}

	@Test
	public void viewerExchangesBeansForGold() throws Exception {
		PersonalDiamondActivity wealth = openWealth("10001", "pass10001");
		until("the balance", 10000, () -> text(wealth, R.id.tixian_dou).equals("12000聚豆"));
		// 10800 gold is 90% of the 12000 beans.
		assertEquals("10800聚币", text(wealth, R.id.tixian_bi));
		assertFalse("no withdrawal for a viewer", shows("可提现额度"));

		click(wealth, R.id.btn_immediate_exchange);
		until("the balance after the exchange", 10000, () -> text(wealth, R.id.tixian_dou).equals("0聚豆"));
		// The stored money rises by exactly the 10800 gold shown.
		assertEquals(50000 + 10800, Store.get().user(10001).getLong("money"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PersonalDiamondActivity openWealth(String account, String password) throws Exception {
		MainActivity2 main = signIn(account, password);
		// Child 3 of the tab bar opens the Mine tab, where the wealth row sits.
		click(((ViewGroup) main.findViewById(R.id.tabGroup)).getChildAt(3));
		click(main, R.id.layout_tabmain_personal_qiqicoin);
		PersonalDiamondActivity wealth = host.runUntil(PersonalDiamondActivity.class, 5000);
		assertNotNull("my wealth", wealth);
		return wealth;
	}
}
