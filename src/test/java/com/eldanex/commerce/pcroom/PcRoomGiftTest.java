package com.eldanex.commerce.pcroom;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.ui.room.MarqueeSurfaceText;
import com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.pingguocommerce.ui.personal.RechargeActivityV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** E3: gifts, package gifts, free flowers and the quick gift in a PC room; the runway with big and world gifts. */
public class PcRoomGiftTest extends PcRoomTestBase {

	private void awaitChat(final RoomActivity room, final String... parts) throws Exception {
		until("a chat line with " + Arrays.toString(parts), 10000, new Callable<Boolean>() {
			public Boolean call() {
				String line = chatLine(room);
				return line != null && line.contains(parts[0]) && line.contains(parts[1]);
			}
		});
	}

	private void tap(View view) throws Exception {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		host.run(0);
	}

	/** How many of the package gift of that name are left, as its cell in the gift panel shows. */
	private String held(String name) {
		View cell = shown(name);
		while (cell.findViewById(R.id.packageGiftNotice) == null) {
			cell = (View) cell.getParent();
		}
		return ((TextView) cell.findViewById(R.id.packageGiftNotice)).getText().toString();
	}

	/** Waits until the view with this id in the top window (a dialog's too) shows text that starts with this. */
	private void awaitText(final String text, long maxMs, final int id) throws Exception {
		until("shown in " + id + ": " + text, maxMs, new Callable<Boolean>() {
			public Boolean call() {
				WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
				for (String name : wm.getViewRootNames()) {
					View view = wm.getRootView(name).findViewById(id);
					if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The texts the runway's marquee draws on its surface, which the host can't capture. */
	private static String runway(RoomActivity room) throws Exception {
		ViewGroup runway = (ViewGroup) room.findViewById(R.id.runWayLayout);
		if (runway.getChildCount() == 0) {
			return "";
		}
		Field texts = MarqueeSurfaceText.class.getDeclaredField("textes");
		texts.setAccessible(true);
		String[] drawn = (String[]) texts.get(runway.getChildAt(0));
		return drawn == null ? "" : Arrays.toString(drawn);
	}

	@Test
	public void giftsPackageGiftFlowersAndTheQuickGiftAreGivenAndTheRunwayShowsOtherRooms() throws Exception {
		signIn("10001", "pass10001");
		// the "88" parcel that pops up at the start fills the package (and gives 888 coins)
		click(ShadowDialog.getLatestDialog().findViewById(R.id.image_view));
		until("the parcel drawn", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return Store.get().user(10001).has("package");
			}
		});
		clickText("房间");
		final RoomActivity room = enter("音乐之声");
		awaitText("观众(5)", 10000);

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
		until("the runway", 15000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return runway(room).contains("土豪哥");
			}
		});
		String drawn = runway(room);
		assertTrue(drawn, drawn.contains("大伟") && drawn.contains("1个跑车"));
		rich.close();
	}

	@Test
	public void aGiftTheServerRefusesForWantOfMoneyLeadsToTheRoomsRechargeOrder() throws Exception {
		// 小雨 (800 coins), on the room's second mic, comes in on the phone too
		roomTab("10006", "pass10006");
		RoomActivity room = enter("音乐之声");
		awaitText("观众(4)", 10000);
		click(room, R.id.btnPopGift);
		awaitText("蛋糕", 10000);
		clickText("蛋糕");
		clickText("赠送");
		awaitText("300", 10000, R.id.guaguabi_value);
		clickText("关闭");

		// the quick gift sends the 500 coins cake again without asking the panel's balance
		tap(((ViewGroup) room.findViewById(R.id.rlQuickGift)).getChildAt(0));
		awaitText("余额不足，请先充值", 10000);
		clickText("立即充值");
		RechargeOrderActivity order = host.runUntil(RechargeOrderActivity.class, 5000);
		assertNotNull("the room's recharge order", order);
		assertEquals("6000001", order.getIntent().getStringExtra("roomid"));
	}

	@Test
	public void aWorldGiftInAnotherRoomRunsOnTheRunwayAndOneTheServerRefusesLeadsToTheRechargeOrder() throws Exception {
		// 大伟 (1200 coins), on the room's private mic, comes in on the phone too
		roomTab("10007", "pass10007");
		final RoomActivity room = enter("音乐之声");
		awaitText("观众(4)", 10000);

		// fireworks (a world gift) given in another room reach this room through CQS, with the users' stations
		RoomPeer rich = new RoomPeer(10008, 6000003);
		rich.send(CasWriteData.presentGoods(6000003, 10008, 10002, "小红", 2007, 7001, 1));
		until("the runway", 15000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return runway(room).contains("1个烟花");
			}
		});
		String drawn = runway(room);
		assertTrue(drawn, drawn.contains("站土豪哥") && drawn.contains("站小红"));
		rich.close();

		click(room, R.id.btnPopGift);
		awaitText("烟花", 10000);
		clickText("烟花");
		clickText("赠送");
		awaitText("200", 10000, R.id.guaguabi_value);
		clickText("关闭");

		// the quick gift sends the 1000 coins fireworks again: the server refuses (1066)
		tap(((ViewGroup) room.findViewById(R.id.rlQuickGift)).getChildAt(0));
		awaitText("余额不足，请先充值", 10000);
		clickText("立即充值");
		RechargeOrderActivity order = host.runUntil(RechargeOrderActivity.class, 5000);
		assertNotNull("the room's recharge order", order);
		assertEquals("6000001", order.getIntent().getStringExtra("roomid"));
	}
}
