/*
 * Signs user 10001 in, enters a single-mic room and checks two routes out of it. The "more" panel
 * holds one item, and that item opens the recharge chooser with this room's id. After returning to
 * the room, the game button opens a web page for that user.
 */
package com.eldanex.commerce.pcroom;

import android.widget.GridView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.pingguocommerce.ui.personal.RechargeActivityV2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** E5: the "more" panel of a single-mic PC room (recharge) and the room's game page (car drift). */
public class PcRoomMoreTest extends PcRoomTestBase {

	@Test
	public void theMorePanelRechargesAndTheGameButtonOpensTheCarDrift() throws Exception {
		roomTab("10001", "pass10001");
		RoomActivity room = enter("开黑小队");
		awaitText("观众(1)", 10000);

		clickText("更多");
		GridView more = (GridView) room.findViewById(R.id.gridview);
		// The panel has exactly one item, so the recharge entry is the only thing the grid offers
		// here.
		assertEquals(1, more.getCount());
		awaitText("充值", 5000);
		// Routes through the grid's item-click listener with the adapter's own id, as a real tap
		// on the first cell would.
		more.performItemClick(more.getChildAt(0), 0, more.getItemIdAtPosition(0));
		RechargeActivityV2 recharge = host.runUntil(RechargeActivityV2.class, 5000);
		assertNotNull("the recharge chooser", recharge);
		assertEquals("6000005", recharge.getIntent().getStringExtra("roomid"));
		recharge.finish();
		// The room must be back on top before its game button is clicked; otherwise the click
		// would go to another screen.
		assertNotNull(host.runUntil(RoomActivity.class, 5000));

		click(room, R.id.iv_game);
		WebViewActivity game = host.runUntil(WebViewActivity.class, 5000);
		assertNotNull("the game page", game);
		String url = game.getIntent().getStringExtra(WebViewActivity.URL);
		// Only the start of the address is compared, up to and including the user id and the
		// mcheck= key; whatever follows is not checked.
		assertTrue(url, url.startsWith("http://forward.example/pcvs/vc/mcar?uid=10001&mcheck="));
	}
}
