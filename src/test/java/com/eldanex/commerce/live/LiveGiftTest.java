/*
 * Tests gifts from the gift panel and from another viewer. User 10001 starts with 50000 coins, and
 * a rose leaves 49990 while the anchor's total shows 88010. The room's chat line and gift banner
 * word the gift differently. User 10003 cannot afford a cake and is led to the recharge screen. A
 * rose from a viewer who leaves at once must still show that viewer's name on the banner.
 */
package com.eldanex.commerce.live;

import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.ui.LiveViewBuilder;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** D5, D11: gifts to the anchor show in the room and are paid from the balance; too little money offers recharge. */
public class LiveGiftTest extends LiveTestBase {

	@Test
	public void aGiftShowsAndTheBalanceDrops() throws Exception {
		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		click(live.findViewById(LiveViewBuilder.BOTTOM_BAR_GIFT));
		until("the gift panel with the balance", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return showsAnywhere("玫瑰") && "50000".equals(((TextView) shown("userCoinText")).getText().toString());
			}
		});
		clickText("玫瑰");
		click(shown("sendGiftBttn"));
		until("the balance after the rose", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The balance drops from 50000 to 49990 for one rose.
				return "49990".equals(((TextView) shown("userCoinText")).getText().toString());
			}
		});
		assertEquals("the anchor's total with the rose", "88010", ((TextView) live.findViewById(R.id.tv_coin)).getText().toString());
		// the room shows its messages again once the panel is closed
		backOnDialog();
		untilShown("送了1个玫瑰");
		// The banner writes the count as a word, while the chat line uses the digit.
		assertEquals("送了一个玫瑰", ((TextView) live.findViewById(R.id.gift_show1).findViewById(R.id.gift_name)).getText().toString());
	}

	@Test
	public void tooLittleMoneyOffersRecharge() throws Exception {
		// User 10003's balance is too small for a cake, so sending offers recharge.
		enterLive("10003", "pass10003", "小红");
		click(host.top().findViewById(LiveViewBuilder.BOTTOM_BAR_GIFT));
		untilShown("蛋糕");
		clickText("蛋糕");
		click(shown("sendGiftBttn"));
		untilShown("去充值");
		clickText("去充值");
		assertNotNull("the recharge screen", host.runUntil(WXPayEntryActivity.class, 10000));
	}

	@Test
	public void aGiftFromAViewerWhoLeftRightAfterShowsWithTheirName() throws Exception {
		RoomPeer rich = new RoomPeer(10008, LIVE_ROOM);
		LivePageActivity live = enterLive("10001", "pass10001", "小红");
		// a rose from 土豪哥, who leaves before the room screen gets to it: the banner takes the gift's sender name
		rich.send(CasWriteData.presentGoods(LIVE_ROOM, 10008, ANCHOR, "小红", 2001, 1001, 1));
		// Waits until the peer has seen packet 1217 before leaving, so the gift has gone out
		// first.
		rich.await(1217);
		rich.leave();
		// Polls up to 250 times every 20 ms, about 5 s, until the room list drops user 10008. The
		// banner must then name 土豪哥 from the gift itself.
		for (int i = 0; i < 250 && LiveRoomManager.getInstance().getRoomUser(10008) != null; i++) {
			Thread.sleep(20);
		}
		assertNull("土豪哥 left the room list", LiveRoomManager.getInstance().getRoomUser(10008));
		untilShown("送了1个玫瑰");
		assertEquals("土豪哥", ((TextView) live.findViewById(R.id.gift_show1).findViewById(R.id.user_name)).getText().toString());
	}
}
