package com.eldanex.commerce.pcroom;


import com.eldanex.commerce.RoomPeer;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * E3: the runway shows world gifts. In a JVM of its own: the room gift list the app keeps for the
 * process would outlive an earlier test's database, which holds the gifts the quick gift sends.
 */
public class PcRoomWorldGiftTest extends PcRoomTestBase {

	@Test
	public void aWorldGiftInAnotherRoomRunsOnTheRunwayAndOneTheServerRefusesLeadsToTheRechargeOrder() throws Exception {
		// 大伟 (1200 coins), on the room's private mic, comes in on the phone too
		roomTab("10007", "pass10007");
		final RoomActivity room = enter("音乐之声");
		awaitText("观众(4)", 10000);

		// fireworks (a world gift) given in another room reach this room through CQS, with the users' stations
		RoomPeer rich = new RoomPeer(10008, 6000003);
		rich.send(CasWriteData.presentGoods(6000003, 10008, 10002, "小红", 2007, 7001, 1));
		String drawn = awaitRunway(room, "1个烟花");
		assertTrue(drawn, drawn.contains("站土豪哥") && drawn.contains("站小红"));
		rich.close();

		// the quick gift sends the 1000 coins fireworks again (CAS 1066)
		giveThenQuickGiftIsRefused(room, "烟花", "200");
	}
}
