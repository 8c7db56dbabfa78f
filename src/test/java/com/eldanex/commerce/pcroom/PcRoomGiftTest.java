package com.eldanex.commerce.pcroom;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.pingguocommerce.ui.personal.RechargeActivityV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** E3: gifts, package gifts, free flowers and the quick gift in a PC room; the runway. */
public class PcRoomGiftTest extends PcRoomTestBase {

	private void awaitChat(final RoomActivity room, final String... parts) throws Exception {
		until("a chat line with " + Arrays.toString(parts), 10000, new Callable<Boolean>() {
			public Boolean call() {
				String line = chatLine(room);
				return line != null && line.contains(parts[0]) && line.contains(parts[1]);
			}
		});
	}

	/** How many of the package gift of that name are left, as its cell in the gift panel shows. */
	private String held(String name) {
		View cell = shown(name);
		while (cell.findViewById(R.id.packageGiftNotice) == null) {
			cell = (View) cell.getParent();
		}
		return ((TextView) cell.findViewById(R.id.packageGiftNotice)).getText().toString();
	}

	/** Signs 10001 in, draws the "88" parcel that pops up at the start and enters 音乐之声. */
	private RoomActivity enterWithTheParcel() throws Exception {
		signIn("10001", "pass10001");
		// the parcel fills the package (and gives 888 coins)
		click(ShadowDialog.getLatestDialog().findViewById(R.id.image_view));
		until("the parcel drawn", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return Store.get().user(10001).has("package");
			}
		});
		clickText("房间");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(5)", 10000);
		return room;
	}

	@Test
	public void giftsPackageGiftFlowersAndTheQuickGiftAreGivenAndTheRunwayShowsOtherRooms() throws Exception {
		final RoomActivity room = enterWithTheParcel();

		click(room, R.id.btnPopGift);
		awaitText("棒棒糖", 10000);
		assertEquals("8", held("棒棒糖"));
		clickText("棒棒糖");
		clickText("赠送");
		awaitChat(room, "showGift(", "giftName:'棒棒糖'");
		assertEquals("7", held("棒棒糖"));

		((ViewPager) shown("赠送").getRootView().findViewById(R.id.vp_gift)).setCurrentItem(0, false);
		host.run(300);
		clickText("蛋糕");
		clickText("赠送");
		awaitChat(room, "showGift(", "giftName:'蛋糕'");
		awaitText("50388", 10000, R.id.guaguabi_value);
		clickText("充值");
		assertNotNull("the recharge chooser", host.runUntil(RechargeActivityV2.class, 5000));
		host.top().finish();
		host.runUntil(RoomActivity.class, 5000);
		clickText("关闭");

		// the quick gift gives the last gift again
		View quickGift = ((ViewGroup) room.findViewById(R.id.rlQuickGift)).getChildAt(0);
		assertEquals("1", ((TextView) quickGift.findViewById(R.id.txtQuickGiftNum)).getText().toString());
		tap(quickGift);
		click(room, R.id.btnPopGift);
		awaitText("49888", 10000, R.id.guaguabi_value);
		clickText("关闭");

		awaitText("5", 12000, R.id.txtFlowerCount);
		click(room, R.id.btnSendFlower);
		awaitChat(room, "showFlowers(", "toName:'阿杰'");
		awaitText("4", 5000, R.id.txtFlowerCount);

		// a big gift in another room runs on this room's runway
		RoomPeer rich = new RoomPeer(10008, 6000003);
		rich.send(CasWriteData.presentGoods(6000003, 10008, 10007, "大伟", 2004, 6001, 1));
		String drawn = awaitRunway(room, "土豪哥");
		assertTrue(drawn, drawn.contains("大伟") && drawn.contains("1个跑车"));
		rich.close();
	}

	@Test
	public void aGiftTheServerRefusesForWantOfMoneyLeadsToTheRoomsRechargeOrder() throws Exception {
		// 小雨 (800 coins), on the room's second mic, comes in on the phone too
		roomTab("10006", "pass10006");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(4)", 10000);
		// the quick gift sends the 500 coins cake again (CAS 1046)
		giveThenQuickGiftIsRefused(room, "蛋糕", "300");
	}

	@Test
	public void aGiftCountChosenInThePickerIsGiven() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(5)", 10000);
		click(room, R.id.btnPopGift);
		awaitText("赠送", 10000);
		// the bought gifts' page: the gift list the app keeps from the first test opens on the parcel's
		View panel = shown("赠送").getRootView();
		((ViewPager) panel.findViewById(R.id.vp_gift)).setCurrentItem(0, false);
		awaitText("掌声", 10000);
		clickText("掌声");
		tap(panel.findViewById(R.id.txtSendCount));
		host.run(500);
		GridView counts = (GridView) panel.findViewById(R.id.chooseCountGridView);
		counts.performItemClick(counts.getChildAt(9), 9, 9); // "12"
		clickText("赠送");
		awaitChat(room, "giftName:'掌声'", "giftNum:'12'");
	}

	@Test
	public void aPackageGiftGivenToTheLastLeavesTheParcelPage() throws Exception {
		RoomActivity room = enterWithTheParcel();
		click(room, R.id.btnPopGift);
		awaitText("棒棒糖", 10000);
		// all the lollipops held are given: the cell goes from the parcel page
		String all = held("棒棒糖");
		clickText("棒棒糖");
		View panel = shown("赠送").getRootView();
		((EditText) panel.findViewById(R.id.txtSendCount)).setText(all);
		clickText("赠送");
		awaitChat(room, "giftName:'棒棒糖'", "giftNum:'" + all + "'");
		assertNull(withText(panel.findViewById(R.id.vp_gift), "棒棒糖"));
	}
}
