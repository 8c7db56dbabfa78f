/*
 * Tests a viewer's actions in 小红's live, with a second client, user 10008, in the same room
 * reading the packets the app sends out. Each test enters through enterLive, acts on the live
 * screen, then checks the app's own views and what the action produced: packets at the peer, a web
 * page Intent, or a record in the Store. In packet type 1223 the leading short tells the kinds
 * apart: 3 with the user id on the first tap, 4 for each heart, 2 for a share.
 */
package com.eldanex.commerce.live;

import android.view.View;
import android.view.ViewGroup;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.ui.LiveViewBuilder;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.LivePageActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** D6, D7, D10: likes, following the anchor, the anchor's contribution rank, sharing the live. */
public class LiveAnchorTest extends LiveTestBase {

	@Test
	public void tapsLightTheAnchorAndSendHearts() throws Exception {
		// The peer joins before the app enters, so it is in the room when the packets are sent.
		RoomPeer other = new RoomPeer(10008, LIVE_ROOM, false);
		LivePageActivity live = enterLive("10001", "pass10001", "小红");
		// Heart views only cross the screen, so they are caught as they are added to praise_view.
		List<View> hearts = recordAdded((ViewGroup) live.findViewById(R.id.praise_view));
		click(live, R.id.room_root_layout);
		assertEquals("a heart flies up", 1, hearts.size());
		untilShown("为主播点亮了");
		// The first tap sends two packets in order: kind 3 carrying the viewer id 10001, then a
		// heart of kind 4.
		ByteBuffer lit = receive(other, 1223);
		assertEquals(3, lit.readShort());
		assertEquals(10001L, lit.readLong());
		ByteBuffer heart = receive(other, 1223);
		assertEquals(4, heart.readShort());

		// A second tap adds one more heart view and sends only kind 4.
		click(live, R.id.room_root_layout);
		assertEquals(2, hearts.size());
		heart = receive(other, 1223);
		assertEquals("later taps only send hearts", 4, heart.readShort());
		other.leave();
	}

	@Test
	public void followTheAnchorAndOpenTheContributionRank() throws Exception {
		final LivePageActivity live = enterLive("10001", "pass10001", "小红");
		followAnchor(live, "小红");
		// Once the anchor is followed, the follow button is no longer shown.
		assertFalse(live.findViewById(R.id.li_btn_follow).isShown());

		click(live, R.id.li_room_layout_gxb);
		WebViewActivity rank = host.runUntil(WebViewActivity.class, 10000);
		assertNotNull("the contribution rank page", rank);
		String url = rank.getIntent().getStringExtra("url");
		// The rank page is opened with the anchor's id 10002 as recv_uid.
		assertTrue(url, url.startsWith("http://service.mobile.example/static/contribution/pslist2.html?recv_uid=10002&"));
	}

	@Test
	public void aShareIsToldToTheRoomAndLogged() throws Exception {
		RoomPeer other = new RoomPeer(10008, LIVE_ROOM, false);
		LivePageActivity live = enterLive("10001", "pass10001", "小红");
		click(live.findViewById(LiveViewBuilder.BOTTOM_BAR_SHARE));
		click(shown("share_wchat"));
		// Packet 1178 carries the viewer id and then the anchor id.
		ByteBuffer view = receive(other, 1178);
		assertEquals(10001L, view.readLong());
		assertEquals(ANCHOR, view.readLong());
		ByteBuffer shared = receive(other, 1223);
		assertEquals("a share", 2, shared.readShort());
		// Closing the share dialog lets the room's own message line show again.
		backOnDialog();
		untilShown("小明 分享了直播");
		until("the share is logged", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The share record is read under the Store's monitor, and the check passes only
				// when exactly one share names anchor 10002, room 5100002 and platform code 22401.
				synchronized (Store.get()) {
					JSONArray shares = Store.get().object("sdk-records.json").getJSONArray("shares");
					return shares.length() == 1 && shares.getJSONObject(0).getString("anchorid").equals("10002")
							&& shares.getJSONObject(0).getString("roomid").equals("5100002")
							&& shares.getJSONObject(0).getString("platcode").equals("22401");
				}
			}
		});
		other.leave();
	}
}
