/*
 * Checks how a live room survives connection events: a push opening a live, the same account
 * logging in from a second socket, a kick by a manager, cut connections, and a second push
 * replacing a refused room. pushed feeds a push model straight into NotifyOnClickAgentService and
 * waits for RoomActivity. playing waits until the anchor's name shows and the loading view is
 * gone. Room recovery is judged from packets read by a second client, using afterRoomId to skip
 * the leading int before the user id.
 */
package com.eldanex.commerce.live;

import android.content.Intent;

import com.eldanex.commerce.R;
import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.sdk.room.pack.PackConstants;
import com.eldanex.player.RtpMobilePlayer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.ui.RoomActivity;
import com.eldanex.commerce.sdk.ui.RoomLoadingView;
import com.eldanex.commerce.service.GeXinMessageService;
import com.eldanex.commerce.service.NotifyOnClickAgentService;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.ui.home.MainActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.room.RoomStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * D2, D3, D13: a live opened from a push, stopped when the account signs in elsewhere; a kicked viewer is
 * put out and refused on return; the room comes back after its connections are cut; a push for another live
 * closes a room that shows a refusal.
 */
public class LiveConnectionTest extends LiveTestBase {

	@Test
	public void aPushOpensTheLiveASignInElsewhereStopsIt() throws Exception {
		signIn("10001", "pass10001");
		// Opens the live by push and waits until it plays.
		playing(pushed(LIVE_ROOM));

		// the same account signs in to the logic server on another device: the live here stops playing
		TcpSocketClient otherDevice = new TcpSocketClient(RoomStandIn.HOST, RoomStandIn.start().cqsPort);
		otherDevice.packBuffer = TcpPackBuffer.newCProtocolsInstance("CQS_AES_KEY_PLACEHOLDER".getBytes("GB2312"), CipherType.AES_C);
		// A login request carries user 10001 and an empty string, as another device would send it.
		otherDevice.send(otherDevice.packBuffer.pack(new ByteBuffer().writeShort(PackConstants.RLSP_LOGIN_RQ).writeLong(10001)
				.writeGB2312String("").toByteArray()));
		// The live counts as stopped once the player reports it is not created.
		until("the live stops", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return !RtpMobilePlayer.getInstance().isCreate();
			}
		});
		otherDevice.close();
	}

	@Test
	public void aKickedViewerIsPutOutAndRefusedOnReturn() throws Exception {
		RoomPeer manager = new RoomPeer(10003, LIVE_ROOM, false);
		enterLive("10001", "pass10001", "小红");
		// Manager 10003 acts on viewer 10001 in this room with a reason text, and the app must
		// leave for the home.
		manager.send(CasWriteData.managerOnUserV4(LIVE_ROOM, ANCHOR, 10003, 10001, 23, 0, "扰乱秩序"));
		assertNotNull("put out of the live", host.runUntil(MainActivity2.class, 10000));

		// Tapping the anchor again from the home's list re-enters the live, which must then show
		// the kick refusal.
		click(find(host.top().getWindow().getDecorView(), "tv_name", "小红"));
		assertNotNull(host.runUntil(LivePageActivity.class, 10000));
		untilShown("您已被管理员踢出该房间");
		manager.leave();
	}

	@Test
	public void theRoomLogsInAgainAfterItsConnectionsAreCut() throws Exception {
		RoomPeer other = new RoomPeer(10008, LIVE_ROOM, false);
		LivePageActivity live = enterLive("10001", "pass10001", "小红");

		// Each cut is judged the same way: the peer must see packets 1006 and then 1005, each
		// naming 10001 after the room id. A chat line from the app must then reach the peer.
		other.forget();
		// cutCas names user 10001, while cutCqs takes no user.
		RoomStandIn.start().cutCas(10001);
		assertEquals(10001L, afterRoomId(receive(other, 1006)));
		assertEquals("back in the room", 10001L, afterRoomId(receive(other, 1005)));
		say(live, other, "又回来了");

		other.forget();
		RoomStandIn.start().cutCqs();
		assertEquals(10001L, afterRoomId(receive(other, 1006)));
		assertEquals("back in the room", 10001L, afterRoomId(receive(other, 1005)));
		say(live, other, "再次回来");
		other.leave();
	}

	@Test
	public void aPushForAnotherLiveClosesARoomShowingARefusal() throws Exception {
		signIn("10001", "pass10001");
		// Room 2100001 refuses entry and shows its message. The push for LIVE_ROOM then opens
		// another RoomActivity.
		RoomActivity refused = pushed(2100001);
		untilShown("无法进入直播间");
		RoomActivity room = pushed(LIVE_ROOM);
		playing(room);
		// Once the second live plays, the refused room must have been destroyed.
		assertTrue(refused.isDestroyed());
	}

	/** Taps a push for 小红's live in this room, as GeTui hands it over: the live screen it opens. */
	private RoomActivity pushed(int roomId) throws Exception {
		Intent click = new Intent(host.app(), NotifyOnClickAgentService.class);
		// The push's params field is the room id, and the payload names anchor 10002 (小红).
		click.putExtra("model", new GeXinMessageService.PushModel("{\"guagua\":{\"actionId\":5,\"params\":\"" + roomId + "\","
				+ "\"guagua_id\":\"10002\",\"nickname\":\"小红\",\"content\":\"小红开播了\"}}"));
		// The service is created and given the click directly, as if the notification had been
		// tapped.
		Robolectric.buildService(NotifyOnClickAgentService.class, click).create().startCommand(0, 1);
		RoomActivity room = host.runUntil(RoomActivity.class, 15000);
		assertNotNull("the live", room);
		return room;
	}

	private void playing(final RoomActivity room) throws Exception {
		until("playback", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return shows("小红") && first(room.getWindow().getDecorView(), RoomLoadingView.class) == null;
			}
		});
	}

	private static long afterRoomId(ByteBuffer packet) throws Exception {
		// Skips the leading int so that the long after it, the user id, is returned.
		packet.readInt();
		return packet.readLong();
	}

	/** A chat line from the app reaches the other viewer. */
	private void say(LivePageActivity live, RoomPeer other, String text) throws Exception {
		click(live.findViewById(com.eldanex.commerce.sdk.ui.LiveViewBuilder.BOTTOM_BAR_MESSAGE));
		type(live, R.id.et_input_message_panel, text);
		click(live, R.id.btn_send_message_panel);
		// Packet 1007 at the peer must come from user 10001.
		ByteBuffer line = receive(other, 1007);
		assertEquals(10001L, afterRoomId(line));
	}
}
